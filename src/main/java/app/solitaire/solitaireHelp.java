/*
 * Builds and draws a help page for one solitaire game: a translucent paper sheet carrying either
 * the game's rules text or a "more info" text in which other game names become tappable links.
 * beginHelp loads both texts for a game index from the rules and info folders under the app data
 * path, marks headings and links with embedded style tags, and records the index in a bounded
 * back/forward history. renderFrame fits the active text to the screen by shrinking a cached font
 * size, draws paper then text through the renderer's active camera, and keeps a copy of that
 * camera. processFrame and the touch handlers use that copy to map touch points to characters, so
 * renderFrame must run before them. classInit must run before classStartup, which otherwise
 * returns false, and classDispose releases the paper model that all instances share.
 */
package app.solitaire;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.math.matrix3x3;
import rendering.math.vector3;
import rendering.model.mdlMaterial;
import rendering.model.mdlModel;
import rendering.model.mdlText;
import rendering.platform.myFile;
import rendering.shapes.rectangle;

public class solitaireHelp {


	// static vars
	private static boolean classIsInitialized;
	/**
	 * Shared by every instance, built lazily by createModelPaper and released only by
	 * classDispose.
	 */
	private static mdlModel paperModel;
	/**
	 * Capacity of historyIndexes; once it is full, pushing a new entry drops the oldest one.
	 */
	private static final int kMaxHistory = 64;
	/**
	 * Length of the fly-in animation in the same units as rend.elapsedTime, which processFrame
	 * subtracts from introTimeRemaining.
	 */
	private static final double kIntroDuration = 0.4;
	/**
	 * When true, the body under the "Rules source:" heading in the info text is folded onto one
	 * line.
	 */
	public static boolean compactRulesSource = true;
	/**
	 * The delimiter includes the newline, so only a heading on its own line is found by the split.
	 */
	private static final String kCompactDelimiter = "Rules source:\n";


	// instance vars
	private mdlText rulesModel, infoModel, gameNameModel;
	/**
	 * A font size of 0.0 means the text needs refitting on the next renderFrame; prevRadiusX and
	 * prevRadiusY detect screen size changes.
	 */
	private double rulesFontSize, infoFontSize, prevRadiusX, prevRadiusY;
	/**
	 * rulesGameIndex starts at -1, so the first beginHelp always loads text; historyIndex is the
	 * current slot and historyNum counts the valid slots.
	 */
	private int rulesGameIndex, historyIndex, historyNum;
	private double introTimeRemaining;
	/**
	 * moreInfoExists is true only while the loaded game has a non-empty info file; moreInfoActive
	 * chooses the info text over the rules text.
	 */
	public boolean moreInfoExists, moreInfoActive;
	/**
	 * trackingOn is true while a pressed link is held; trackingGood says whether the touch is
	 * still over that same link.
	 */
	private boolean trackingOn, trackingGood;
	/**
	 * Start and end of the held link's run as filled by getStyleRun; the end is used as an
	 * exclusive substring bound.
	 */
	private int trackingRange[] = new int[2];
	/**
	 * Holds the fully transformed camera from the last renderFrame, so touches can be unprojected
	 * into text coordinates.
	 */
	private camera textCamera;
	/**
	 * History fields start at zero, so historyNum stays 0 and both step checks fail until the
	 * first beginHelp.
	 */
	private int historyIndexes[] = new int[kMaxHistory];


	// constructor for the help renderer
	public solitaireHelp() {
		// Only marks the class initialized; without a full preload, the paper is created on the
		// first beginHelp.
		classInit(false);
		rulesModel = infoModel = null;
		rulesFontSize = infoFontSize = 0.0;
		rulesGameIndex = -1;
		introTimeRemaining = 0.0;
		prevRadiusX = prevRadiusY = 0.0;
		moreInfoExists = false;
		moreInfoActive = false;
		textCamera = new camera();
	}


	/**
	 * Returns early once the paper exists, so every instance shares one model; renderFrame scales
	 * its unit rectangle to the text size each frame.
	 */
	private static void createModelPaper() {
		mdlMaterial mat;
		int matNum, grpNum;

		// create paper if needed
		if (paperModel != null)
			return;
		paperModel = new mdlModel();
		paperModel.filePath = "[APP_DATA]/solitaire/";

		// set the paper's properties
		matNum = paperModel.addNewMaterial();
		mat = paperModel.materialArray[matNum];
		// Ambient copies diffuse on each channel, giving a 0.9, 0.9, 0.35 tint, and alpha 0.925
		// lets some of the scene show through.
		mat.materialDiffuse[0] = 1.0f * 0.9f; mat.materialAmbient[0] = mat.materialDiffuse[0];
		mat.materialDiffuse[1] = 1.0f * 0.9f; mat.materialAmbient[1] = mat.materialDiffuse[1];
		mat.materialDiffuse[2] = 1.0f * 0.35f; mat.materialAmbient[2] = mat.materialDiffuse[2];
		mat.materialSpecular[0] = 1.0f * 0.20f;
		mat.materialSpecular[1] = 1.0f * 0.20f;
		mat.materialSpecular[2] = 1.0f * 0.20f;
		mat.materialShininess = 10.0f;
		mat.materialAlpha = 0.925f;
		mat.culling = mdlMaterial.cullType.noCull;
		mat.suppressDepth = true;
		mat.setTexture(mdlMaterial.targetMap.diffuse, paperModel.filePath, "paper.png");
		mat.setTexture(mdlMaterial.targetMap.specular, paperModel.filePath, "paper.png");
		mat.setTexture(mdlMaterial.targetMap.normals, paperModel.filePath, "paper-normal.png");

		// make rectangle shape to display the paper
		grpNum = paperModel.addShape(new rectangle(1.0, 1.0, 1.0, true), 0, -1);
		paperModel.groupArray[grpNum].materialIndex = matNum;

		// set model to ready state
		paperModel.setReadyState();
	}


	/**
	 * Returns the style number of the tag in effect at startIndex by scanning back to the nearest
	 * end marker, then to the start marker before it, and parsing the characters between them. For
	 * example, with the start marker at 5, '2' at 6 and the end marker at 7, a call with 10 stops
	 * at 7, finds 5, reads subString(6, 1) and returns 2. It returns 0 when no complete tag is
	 * found or when the text between the markers is not a number.
	 */
	private int getStyleIndex(fileString text, int startIndex) {
		int stackTop, tagStart;

		// scan backwards from the cursor to the tag end marker
		stackTop = startIndex;
		// The scan includes startIndex itself, but index 0 is never tested, so an end marker there
		// counts as absent.
		while (stackTop > 0) {
			if (text.getChar(stackTop) == (char)0xfff1)
				break;
			--stackTop;
		}

		// no tags to match? return 0
		if (stackTop < 2)
			return 0;

		// find a lead tag, if any
		tagStart = stackTop - 1;
		while (tagStart > 0) {
			if (text.getChar(tagStart) == (char)0xfff0)
				break;
			--tagStart;
		}

		// if we didn't find a start tag return 0
		if (text.getChar(tagStart) != (char)0xfff0)
			return 0;

		// parse the style number between the markers
		String styleNumber;
		// The second argument is a length, giving the characters strictly between the two markers.
		styleNumber = text.subString(tagStart + 1, stackTop - tagStart - 1);
		try {
			return Integer.parseInt(styleNumber);
		} catch (NumberFormatException e) {
		}
		return 0;
	}


	/**
	 * addToHistory is true when following a link, and isWalkingHistory is true for back and
	 * forward; both false means a fresh open, which closes more info and resets history. Texts are
	 * rebuilt only when gameIndex differs from the loaded one; otherwise only the intro restarts
	 * and history is updated.
	 */
	private void beginHelp(
		renderer rend,
		int gameIndex,
		boolean addToHistory,
		boolean isWalkingHistory) {
		myFile source;
		fileReader reader;
		fileString infoCopy;
		String gameNameString, urlSource, baseStr;
		int infoStringPos, rulesStringPos, tStartPos, tEndPos, tString, sortIndex, braceAdjust, entryIndex;
		boolean isOkay;

		// Every call restarts the fly-in, except in screenshot mode, where the page appears in
		// place at once.
		introTimeRemaining = kIntroDuration;
		if (solitaireGame.screenshotMode)
			introTimeRemaining = 0.0;
		if (!addToHistory && !isWalkingHistory)
			moreInfoActive = false;

		// create paper
		createModelPaper();

		// create the new text and set it to the new model
		if (gameIndex != this.rulesGameIndex) {
			this.rulesGameIndex = gameIndex;
			reader = new fileReader();

			// Clearing both sizes makes renderFrame refit the new texts on its next call.
			infoFontSize = 0.0;
			rulesFontSize = 0.0;

			// read the game name from the text file
			urlSource = null;
			if (solGames.getEntryName(reader, this.rulesGameIndex)) {
				baseStr = reader.readData;
				// File name key: lower case, spaces become hyphens, apostrophes and periods are
				// dropped, so "Baker's Dozen" becomes "bakers-dozen".
				urlSource = baseStr.toLowerCase().replace(' ', '-').replace("'", "").replace(".", "");

				// get the number of decks
				braceAdjust = solGames.getNumDecks(reader, this.rulesGameIndex);
				// Header line: the name in style 1, then the deck count in style 0; a count of 0
				// adds no suffix.
				gameNameString = mdlText.makeTagString(1) + baseStr;
				if (braceAdjust == 1)
					gameNameString += mdlText.makeTagString(0) + "    1 deck";
				else if ((braceAdjust != 0) && solGames.getSeparateDecks(reader, this.rulesGameIndex))
					gameNameString += mdlText.makeTagString(0) + "    " + Integer.toString(braceAdjust) + " separated decks";
				else if (braceAdjust != 0)
					gameNameString += mdlText.makeTagString(0) + "    " + Integer.toString(braceAdjust) + " decks";

			} else {
				// For an unknown index the name model receives null text and the rules page shows
				// only "UNKNOWN"; no files are read.
				baseStr = null;
				gameNameString = "UNKNOWN";
			}

			// The name model holds the bare name without the deck suffix and is drawn only under
			// the info page; its materials are set only when it is first built.
			if (gameNameModel != null) {
				gameNameModel.setText(baseStr);
			} else {
				gameNameModel = new mdlText(baseStr, true);
				gameNameModel.displayType = mdlText.displayTypes.fillStroke;
				gameNameModel.displayStrokeSize = 0.02;
				mdlMaterial mat;
				mat = gameNameModel.getStyleMat(0, true);
				mat.culling = mdlMaterial.cullType.noCull;
				mat.materialDiffuse[0] = 1.0f * 0.30f; mat.materialAmbient[0] = mat.materialDiffuse[0];
				mat.materialDiffuse[1] = 1.0f * 0.70f; mat.materialAmbient[1] = mat.materialDiffuse[1];
				mat.materialDiffuse[2] = 1.0f * 0.10f; mat.materialAmbient[2] = mat.materialDiffuse[2];
				mat.materialSpecular[0] = mat.materialDiffuse[0];
				mat.materialSpecular[1] = mat.materialDiffuse[1];
				mat.materialSpecular[2] = mat.materialDiffuse[2];
				mat.materialShininess = 20.0f;
				mat.suppressDepth = true;

				mat = gameNameModel.getStyleMat(8, true);
				mat.materialDiffuse[0] = 1.0f * 0.04f; mat.materialAmbient[0] = mat.materialDiffuse[0];
				mat.materialDiffuse[1] = 1.0f * 0.10f; mat.materialAmbient[1] = mat.materialDiffuse[1];
				mat.materialDiffuse[2] = 1.0f * 0.03f; mat.materialAmbient[2] = mat.materialDiffuse[2];
				mat.materialSpecular[0] = mat.materialDiffuse[0];
				mat.materialSpecular[1] = mat.materialDiffuse[1];
				mat.materialSpecular[2] = mat.materialDiffuse[2];
				mat.materialSpecular[2] = 0.10f;
				mat.materialSpecular[1] = 0.10f;
				mat.materialSpecular[0] = 0.10f;
				mat.materialShininess = 20.0f;
				mat.suppressDepth = true;

				gameNameModel.setReadyState();
			}

			// read the rules text
			if (urlSource != null) {
				// The rules file follows the header after a blank line; a missing or empty file
				// leaves just the header.
				source = new myFile("[APP_DATA]/solitaire/rules/", urlSource + ".txt");
				source.loadTextFromFile();
				if (!source.textIsEmpty()) {
					source.fileText = gameNameString + "\n\n" + source.fileText;
				} else {
					source.fileText = gameNameString;
				}
			} else {
				source = new myFile(null, "");
				source.fileText = gameNameString;
			}
			if (!source.textIsEmpty()) {
				if (rulesModel != null) {
					rulesModel.setText(source.fileText);
				} else {
					rulesModel = new mdlText(source.fileText, true);
					mdlMaterial mat;
					mat = rulesModel.getStyleMat(0, true);
					mat.materialDiffuse[0] = 1.0f * 0.15f; mat.materialAmbient[0] = mat.materialDiffuse[0];
					mat.materialDiffuse[1] = 1.0f * 0.19f; mat.materialAmbient[1] = mat.materialDiffuse[1];
					mat.materialDiffuse[2] = 1.0f * 0.11f; mat.materialAmbient[2] = mat.materialDiffuse[2];
					mat.materialSpecular[0] = 1.0f * 0.15f;
					mat.materialSpecular[1] = 1.0f * 0.22f;
					mat.materialSpecular[2] = 1.0f * 0.08f;
					mat.materialShininess = 20.0f;

					mat = rulesModel.getStyleMat(1, true);
					mat.materialDiffuse[0] = 1.0f * 0.30f; mat.materialAmbient[0] = mat.materialDiffuse[0];
					mat.materialDiffuse[1] = 1.0f * 0.15f; mat.materialAmbient[1] = mat.materialDiffuse[1];
					mat.materialDiffuse[2] = 1.0f * 0.10f; mat.materialAmbient[2] = mat.materialDiffuse[2];
					mat.materialSpecular[0] = 1.0f * 0.30f;
					mat.materialSpecular[1] = 1.0f * 0.15f;
					mat.materialSpecular[2] = 1.0f * 0.10f;
					mat.materialShininess = 20.0f;

					rulesModel.setReadyState();
				}
			} else {
				if (rulesModel != null)
					rulesModel.setText(null);
			}
			source.dispose();

			// read the more info text
			if (urlSource != null) {
				// Info text is read only for a known game; a null source falls through to the
				// branch that marks no info.
				source = new myFile("[APP_DATA]/solitaire/info/", urlSource + ".txt");
				source.loadTextFromFile();
			} else
				source = null;
			if ((source != null) && !source.textIsEmpty()) {
				// Line breaks are normalized to "\n" first, so the heading patterns below, which
				// end in "\n", match files saved with any line ending. Long publication titles and
				// credits are then shortened, each replace guarded by a contains check on part of
				// the phrase.
				moreInfoExists = true;

				// normalize mac/win line breaks
				if (source.fileText.contains("\r"))
					source.fileText = source.fileText.replace("\r\n", "\n").replace("\r", "\n");

				// abbreviate publication titles
				if (source.fileText.contains("Games of Solitaire or Patience"))
					source.fileText = source.fileText.replace("Lady Cadogan's Illustrated Games of Solitaire or Patience", "Lady Cadogan's Illustrated Games of Solitaire");
				if (source.fileText.contains("Solitaire & Patience Games"))
					source.fileText = source.fileText.replace("The Complete Book of Solitaire & Patience Games", "Complete Book of Solitaire Games");
				if (source.fileText.contains("Morehead & Geoffrey"))
					source.fileText = source.fileText.replace("Albert H. Morehead & Geoffrey Mott-Smith", "Morehead & Mott-Smith");
				if (source.fileText.contains("with Examples Played Through"))
					source.fileText = source.fileText.replace("Patience Games with Examples Played Through", "Patience Games");
				if (source.fileText.contains("The Illustrated Book"))
					source.fileText = source.fileText.replace("The Illustrated Book of Patience Games", "Illustrated Book of Patience Games");
				if (source.fileText.contains("Dick and Fitzgerald"))
					source.fileText = source.fileText.replace("Dick and Fitzgerald", "Dick & Fitzgerald");
				if (source.fileText.contains("Second Series"))
					source.fileText = source.fileText.replace("Second Series", "2nd Series");
				if (source.fileText.contains("The Penguin Book"))
					source.fileText = source.fileText.replace("The Penguin Book of Patience", "Penguin Book of Patience");

				// put titled headings in style 1 and join them with their bodies
				if (source.fileText.contains("Also known as:\n"))
					source.fileText = source.fileText.replace("Also known as:\n", mdlText.makeTagString(1) + "Also known as: " + mdlText.makeTagString(0));
				// Each heading line becomes a style 1 label followed by a style 0 body on the same
				// line, because its trailing newline is consumed. The lower-case "variations:"
				// check matches only the "own variations" sentence, since the capitalized heading
				// is handled separately.
				if (source.fileText.contains("Variations:\n"))
					source.fileText = source.fileText.replace("Variations:\n", mdlText.makeTagString(1) + "Variations: " + mdlText.makeTagString(0));
				if (source.fileText.contains("Variation of:\n"))
					source.fileText = source.fileText.replace("Variation of:\n", mdlText.makeTagString(1) + "Variation of: " + mdlText.makeTagString(0));
				if (source.fileText.contains("Difference:\n"))
					source.fileText = source.fileText.replace("Difference:\n", mdlText.makeTagString(1) + "Difference: " + mdlText.makeTagString(0));
				if (source.fileText.contains("own variation:\n"))
					source.fileText = source.fileText.replace("This also has its own variation:\n", mdlText.makeTagString(1) + "This also has its own variation: " + mdlText.makeTagString(0));
				if (source.fileText.contains("variations:\n"))
					source.fileText = source.fileText.replace("This also has its own variations:\n", mdlText.makeTagString(1) + "This also has its own variations: " + mdlText.makeTagString(0));
				if (source.fileText.contains("complete rules:\n"))
					source.fileText = source.fileText.replace("This variation uses complete rules:\n", mdlText.makeTagString(1) + "This variation uses complete rules: " + mdlText.makeTagString(0));
				if (source.fileText.contains("original rules:\n"))
					source.fileText = source.fileText.replace("This variation uses the original rules:\n", mdlText.makeTagString(1) + "This variation uses the original rules: " + mdlText.makeTagString(0));
				if (source.fileText.contains("alternate rules:\n"))
					source.fileText = source.fileText.replace("This variation uses alternate rules:\n", mdlText.makeTagString(1) + "This variation uses alternate rules: " + mdlText.makeTagString(0));

				// condense "Rules source" and its titled body
				if (compactRulesSource) {
					// With the heading present, strArray[0] is the text before it and strArray[1]
					// the body; the body's blank-line breaks become style 1 " ~ " separators, so
					// "A\n\nB" reads as "A ~ B". If the heading is absent or ends the text, split
					// leaves fewer than two parts and only the heading is styled.
					String strArray[] = source.fileText.split(kCompactDelimiter);
					if (strArray.length < 2) {
						source.fileText = source.fileText.replace("Rules source:", mdlText.makeTagString(1) + "Rules source:" + mdlText.makeTagString(0));
					} else {
						source.fileText = strArray[1].replace("\n\n", mdlText.makeTagString(1) + " ~ " + mdlText.makeTagString(0));
						source.fileText = strArray[0] + mdlText.makeTagString(1) + "Rules source: " + mdlText.makeTagString(0) + source.fileText;
					}
				} else {
					source.fileText = source.fileText.replace("Rules source:", mdlText.makeTagString(1) + "Rules source:" + mdlText.makeTagString(0));
				}

				// copy from the file
				infoCopy = new fileString();
				infoCopy.copyFromFile(source);
				if (source != null)
					source.dispose();

				// find the info string bounds
				infoStringPos = infoCopy.indexOf("Also known as:");
				while ((infoStringPos > 0) && (infoCopy.getChar(infoStringPos) != '\n'))
					infoStringPos++;
				if (infoStringPos < 0)
					infoStringPos = 0;
				// The window ends at the start of the line holding "Rules source:", or at the end
				// of the text, so the cited sources are left untagged.
				rulesStringPos = infoCopy.indexOf("Rules source:");
				while ((rulesStringPos > 0) && (infoCopy.getChar(rulesStringPos) != '\n'))
					rulesStringPos--;
				if (rulesStringPos < 0)
					rulesStringPos = infoCopy.getLength();
				tStartPos = -1;
				tEndPos = -1;

				// linkify every game title
				solGames.fullList.sortByNameLength();
				// Names are visited in the order sortByNameLength leaves; once one is tagged,
				// getStyleIndex makes any later name found inside it be skipped.
				int numEntries = solGames.getNumEntries(true);
				for (sortIndex = 0; sortIndex < numEntries; sortIndex++) {

					// skip the current game and parent entries
					entryIndex = solGames.fullList.sortedByNameLength[sortIndex];
					// The current game and parent entries are never linked; the current game's own
					// title span is recorded so matches inside it are rejected below.
					if ((entryIndex == this.rulesGameIndex) || solGames.isParent(entryIndex)) {

						// remember where the current game's own title is
						if (entryIndex == this.rulesGameIndex) {
							solGames.getEntryName(reader, entryIndex);
							// The third argument is the window length measured from the start
							// position, which ends the search at rulesStringPos.
							tStartPos = infoCopy.indexOf(reader.readData, infoStringPos, rulesStringPos - infoStringPos);
							if (tStartPos >= 0)
								tEndPos = tStartPos + reader.readDataLength;
						}
						continue;
					}

					// look for the current game name in the info string
					solGames.getEntryName(reader, entryIndex);
					tString = infoStringPos;
					// Each pass finds the next occurrence in the window until indexOf returns a
					// negative value.
					while (tString >= 0) {
						tString = infoCopy.indexOf(reader.readData, tString, rulesStringPos - tString);
						if (tString < 0)
							break;

						// skip if already inside a styled run
						isOkay = true;
						if (getStyleIndex(infoCopy, tString) != 0)
							isOkay = false;

						// skip partial words, possessives, the author name and the game's own title
						if (isOkay && (tString + reader.readDataLength < infoCopy.getLength())) {
							// A match is rejected when a lower-case letter follows it (a longer
							// word), when an apostrophe follows it (a possessive), when one
							// specific name is followed by a space and an ampersand, or when it
							// lies inside the current game's own title span.
							if (((infoCopy.getChar(tString + reader.readDataLength) >= 'a') &&
								(infoCopy.getChar(tString + reader.readDataLength) <= 'z')) ||
								(infoCopy.getChar(tString + reader.readDataLength) == '\'') ||
								(reader.readData.equals("Morehead") && (tString + reader.readDataLength + 1 < infoCopy.getLength()) && (infoCopy.getChar(tString + reader.readDataLength + 1) == '&')) ||
								((tString >= tStartPos) && (tString < tEndPos))
							)
								isOkay = false;
						}

						// make a tag around it
						if (isOkay) {
							// The closing tag is inserted first, so tString still points at the
							// name when the opening tag goes in before it.
							infoCopy.insert(tString + reader.readDataLength, mdlText.makeTagString(0));
							infoCopy.insert(tString, mdlText.makeTagString(2));
							// The two tags add six characters in all, so the next search starts
							// just after the closing tag, and rulesStringPos moves by the same six
							// to keep the window's end in place.
							tString += 2 + reader.readDataLength;
							tString += 4; // adjust for 2 tags length
							rulesStringPos += 6; // adjust for 2 tags length

						// or not...
						} else
							tString += reader.readDataLength;
					}
				}

				// Style 0 is body text, 1 is headings, 2 is a link, and 3 is the pressed-link
				// color that the touch handlers swap in.
				if (infoModel != null) {
					infoModel.setText(infoCopy.getFullData());
				} else {
					infoModel = new mdlText(infoCopy.getFullData(), true);
					mdlMaterial mat;
					mat = infoModel.getStyleMat(0, true);
					mat.materialDiffuse[0] = 1.0f * 0.15f; mat.materialAmbient[0] = mat.materialDiffuse[0];
					mat.materialDiffuse[1] = 1.0f * 0.19f; mat.materialAmbient[1] = mat.materialDiffuse[1];
					mat.materialDiffuse[2] = 1.0f * 0.11f; mat.materialAmbient[2] = mat.materialDiffuse[2];
					mat.materialSpecular[0] = 1.0f * 0.15f;
					mat.materialSpecular[1] = 1.0f * 0.22f;
					mat.materialSpecular[2] = 1.0f * 0.08f;
					mat.materialShininess = 20.0f;

					mat = infoModel.getStyleMat(1, true);
					mat.materialDiffuse[0] = 1.0f * 0.30f; mat.materialAmbient[0] = mat.materialDiffuse[0];
					mat.materialDiffuse[1] = 1.0f * 0.15f; mat.materialAmbient[1] = mat.materialDiffuse[1];
					mat.materialDiffuse[2] = 1.0f * 0.10f; mat.materialAmbient[2] = mat.materialDiffuse[2];
					mat.materialSpecular[0] = 1.0f * 0.30f;
					mat.materialSpecular[1] = 1.0f * 0.15f;
					mat.materialSpecular[2] = 1.0f * 0.10f;
					mat.materialShininess = 20.0f;

					mat = infoModel.getStyleMat(2, true);
					mat.materialDiffuse[0] = 1.0f * 0.20f; mat.materialAmbient[0] = mat.materialDiffuse[0];
					mat.materialDiffuse[1] = 1.0f * 0.34f; mat.materialAmbient[1] = mat.materialDiffuse[1];
					mat.materialDiffuse[2] = 1.0f * 0.11f; mat.materialAmbient[2] = mat.materialDiffuse[2];
					mat.materialSpecular[0] = 1.0f * 0.15f;
					mat.materialSpecular[1] = 1.0f * 0.22f;
					mat.materialSpecular[2] = 1.0f * 0.08f;
					mat.materialShininess = 20.0f;

					mat = infoModel.getStyleMat(3, true);
					mat.materialDiffuse[0] = 1.0f * 0.10f; mat.materialAmbient[0] = mat.materialDiffuse[0];
					mat.materialDiffuse[1] = 1.0f * 0.49f; mat.materialAmbient[1] = mat.materialDiffuse[1];
					mat.materialDiffuse[2] = 1.0f * 0.01f; mat.materialAmbient[2] = mat.materialDiffuse[2];
					mat.materialSpecular[0] = 1.0f * 0.15f;
					mat.materialSpecular[1] = 1.0f * 0.22f;
					mat.materialSpecular[2] = 1.0f * 0.08f;
					mat.materialShininess = 20.0f;

					infoModel.setReadyState();
				}
			} else {
				// Without info text, the stale info model is cleared so it cannot show another
				// game's text.
				moreInfoExists = false;
				if (infoModel != null)
					infoModel.setText(null);
			}
			reader.dispose();
		}
		// Opening a game without info falls back to its rules page.
		if (!moreInfoExists)
			moreInfoActive = false;

		// push the game index onto history
		if (!isWalkingHistory) {
			// Walking history leaves the entries alone, because stepBack and stepForward have
			// already moved historyIndex.
			if (addToHistory) {
				// When the last slot is current, entries shift left by one, dropping the oldest,
				// and the new index fills the last slot, so historyIndex and historyNum stay at 63
				// and 64.
				if (historyIndex == kMaxHistory - 1) {
					for(braceAdjust = 1; braceAdjust < kMaxHistory; braceAdjust++)
						historyIndexes[braceAdjust - 1] = historyIndexes[braceAdjust];
					historyIndexes[kMaxHistory - 1] = gameIndex;
				} else {
					// Pushing after stepping back discards the forward entries: with entries A, B,
					// C at index 0, a link to D leaves A, D with historyNum 2.
					historyIndex++;
					historyIndexes[historyIndex] = gameIndex;
					historyNum = historyIndex + 1;
				}
			} else {
				// A fresh open restarts history with this game as its only entry.
				historyIndexes[0] = gameIndex;
				historyNum = 1;
				historyIndex = 0;
			}
		}
	}


	// routine to call during app startup
	public static void classInit(boolean fullPreload) {

		// skip if done
		if (classIsInitialized)
			return;
		// The flag is set before any preload, so later calls, including the one in each
		// constructor, return at once.
		classIsInitialized = true;

		// fully preload
		if (fullPreload)
			createModelPaper();
	}


	// routine to call during app startup after assets are loaded. return true if all good
	public static boolean classStartup() {

		// skip if bad
		if (!classIsInitialized)
			return false;

		// prepare paper model
		if (paperModel != null)
			renderer.prepareModelForRender(paperModel);

		// Returns true even when no paper exists yet; without a full preload, this method does not
		// prepare the paper that beginHelp creates later.
		return true;
	}


	// routine called to clean up after the app is done
	public static void classDispose() {
		// Returns at once when the class was never initialized; clearing the flag at the end lets
		// classInit run again.
		if (!classIsInitialized)
			return;
		if (paperModel != null) {
			paperModel.dispose();
			paperModel = null;
		}
		classIsInitialized = false;
	}


	// routine called to clean up after the class is done
	public void dispose() {

		// release camera
		if (textCamera != null)
			textCamera = null;

		// release text models
		if (rulesModel != null) {
			// Each instance releases its own text models; the shared paper is left for
			// classDispose.
			rulesModel.dispose();
			rulesModel = null;
		}
		if (infoModel != null) {
			infoModel.dispose();
			infoModel = null;
		}
		if (gameNameModel != null) {
			gameNameModel.dispose();
			gameNameModel = null;
		}
	}


	// start using this
	public void beginHelp(renderer rend, int gameIndex) {
		// An outside open is a fresh open: it resets history and returns to the rules page.
		beginHelp(rend, gameIndex, false, false);
	}


	// function to turn more info on and off
	public void toggleMoreInfo() {
		// Toggling does nothing when the game has no info text, so moreInfoActive is never true
		// without an info model.
		if (!moreInfoExists)
			return;
		moreInfoActive = !moreInfoActive;
	}


	// use this normally after clearing the background and before clearing the z-buffer
	public void renderFrame(
		renderer rend,
		double radiusX,
		double radiusY) {
		mdlText activeModel;
		camera appCam;
		double zoomAmount, scaleY, paperRadiusX, paperRadiusY, distance, maxHeight;

		// Nothing is drawn only when both the rules text and the paper are absent.
		if ((rulesModel == null) && (paperModel == null))
			return;
		appCam = rend.activeCamera;

		// redo font scale if screen size changed
		if ((prevRadiusX != radiusX) || (prevRadiusY != radiusY)) {
			// Cached font sizes depend on the screen radii, so any change clears both and forces a
			// refit.
			prevRadiusX = radiusX;
			prevRadiusY = radiusY;
			rulesFontSize = infoFontSize = 0.0;
		}

		// get the active model and its font size
		distance = Math.sqrt(radiusX * radiusX + radiusY * radiusY);
		if (moreInfoActive) {
			activeModel = infoModel;
			zoomAmount = infoFontSize;
		} else {
			activeModel = rulesModel;
			zoomAmount = rulesFontSize;
		}
		// The page may use 96 percent of the half height.
		maxHeight = 0.96f * radiusY;
		paperRadiusX = 6.0;
		// With no text, a 6 by 6 paper is drawn at the starting size, with scaleY = maxHeight / (6
		// × zoom).
		if (activeModel == null) {
			zoomAmount = 0.065 * distance;
			scaleY = maxHeight / (6.0 * zoomAmount);
			paperRadiusY = 6.0;
		} else {

			// scale smaller
			if (zoomAmount != 0.0) {
				// With a cached size the line wrapping is already done, so only the vertical fit
				// is recomputed.
				scaleY = maxHeight / ((activeModel.fullRadiusY + 0.0) * zoomAmount);

			// calculate a new font scale
			} else {
				// The fit starts at 0.065 × distance and shrinks by 1 percent per step until the
				// text fits (scaleY ≥ 1) or reaches 0.035 × distance. With distance 1000, it runs
				// from 65 toward 35, at most about 62 shrink steps; if text still overflows,
				// scaleY stays below 1 and the whole page is shrunk.
				double maxWidth = 1.725 * radiusX;
				double minSize = 0.035 * distance;
				zoomAmount = 0.065 * distance;

				boolean goodSize = true;
				scaleY = 0.0;
				while (goodSize) {
					// Line width is given in text units, so each smaller size rewraps the text and
					// changes fullRadiusY.
					activeModel.setMaxLineWidth(maxWidth / zoomAmount);
					scaleY = maxHeight / ((activeModel.fullRadiusY + 0.0) * zoomAmount);
					if ((scaleY >= 1.0) || (zoomAmount <= minSize))
						goodSize = false;
					else
						zoomAmount *= 0.99;
				}

				// The size is cached only for the text just fitted; the other text is fitted when
				// it becomes active.
				if (moreInfoActive)
					infoFontSize = zoomAmount;
				else
					rulesFontSize = zoomAmount;
			}
			// The paper takes the text's extents, so the sheet grows with the wrapped text.
			paperRadiusX = activeModel.fullRadiusX;
			paperRadiusY = activeModel.fullRadiusY;
		}

		// apply the user camera, shrinking to fit if needed
		appCam.push();
		// Shrinking is applied only when the text overflows even at the smallest size; the pop at
		// the end restores the renderer's camera.
		if (scaleY < 1.0)
			appCam.setScale(scaleY);
		rend.activeUserCam.apply(appCam);

		// adjust camera if doing an intro
		double fraction, fraction2;
		// fraction runs from 1 to 0 over the intro and is squared for easing. Halfway through the
		// time, fraction2 is 0.25, giving a quarter of the offset toward the upper left, a 12.5
		// degree tilt and scale 0.75.
		if (introTimeRemaining > 0.0) {
			fraction = introTimeRemaining / kIntroDuration;
			fraction2 = fraction * fraction;

			// move in from one side of the screen
			appCam.setLoc(
				-radiusX * fraction2,
				radiusY * fraction2,
				0.0);
			appCam.setAngle(50.0 * fraction2, -1.0, 0.0, 1.0);
			appCam.setScale(1.0 - fraction2);
		}

		// shift the view up slightly
		appCam.setLoc(
			0.0,
			0.05 * radiusY,
			0.0);

		// wobble the view around a slowly rotating axis
		double timingAngle = rend.timingAngle(15.0, 24.0);
		// In screenshot mode with a stopped clock the wobble angle is pinned to 0, so captured
		// frames repeat.
		if (solitaireGame.screenshotMode && (rend.clockSpeed == 0.0)) {
			timingAngle = 0.0;
		}
		// Rotating about z, tilting 3 degrees about x and rotating back makes a small tilt whose
		// axis turns with timingAngle.
		appCam.setAngle(timingAngle, 0.0, 0.0, 1.0);
		appCam.setAngle(3.0, 1.0, 0.0, 0.0);
		appCam.setAngle(-timingAngle, 0.0, 0.0, 1.0);

		// reangle a bit for readability
		appCam.setAngle(10.0, -1.0, 0.0, 0.2);

		// scale down to font size
		appCam.setScale(zoomAmount);

		// draw the paper sized to the text
		if (paperModel != null) {
			// The paper texture's vertical coordinate is scaled by the sheet's full height of
			// twice paperRadiusY.
			matrix3x3 mat3x3 = paperModel.materialArray[0].uvMatrix;
			mat3x3.createTranslateMatrix(0.0, -0.0);
			distance = paperRadiusY + 0.0;
			mat3x3.scaleMatrix(1.0, 2.0 * distance);
			appCam.push();
			// The unit rectangle is stretched to the text radii, with an extra half unit on each
			// side horizontally.
			appCam.setScale(paperRadiusX + 0.5, distance, 1.0);
			paperModel.render(rend);
			appCam.pop();
		}

		// retain the processed camera and render the text normally on it
		textCamera.copyCamera(appCam);
		textCamera.createUnprojectMatrix();
		if (activeModel != null) {
			activeModel.render(rend);
			if (moreInfoActive && (gameNameModel != null)) {
				if (radiusX < radiusY)
					distance = radiusX;
				else
					distance = radiusY;
				// The camera is already scaled by zoomAmount, so dividing by it makes the name
				// 0.08 × the smaller screen radius: with radius 400 and zoom 20, the scale is 1.6.
				// The offset puts the name below the text, flush with its right edge.
				zoomAmount = 0.08 * distance / zoomAmount;
				appCam.setLoc(
					activeModel.fullRadiusX - gameNameModel.fullRadiusX * zoomAmount,
					-(activeModel.fullRadiusY + gameNameModel.fullRadiusY * zoomAmount),
					0.0);
				appCam.setScale(zoomAmount);
				gameNameModel.render(rend);
			}
		}
		appCam.pop();
	}


	// continue to use this after render frame
	public void processFrame(
		renderer rend,
		double touchX,
		double touchY) {
		boolean wasGood;
		vector3 vec3;

		// continue intro
		introTimeRemaining -= rend.elapsedTime;
		if (introTimeRemaining < 0.0)
			introTimeRemaining = 0.0;

		// check if still on the tracked link
		if (trackingOn) {

			// check if in range
			wasGood = trackingGood;
			// Tracking starts only through processTouchPress, which requires infoModel, so the
			// info model exists here.
			vec3 = new vector3();
			textCamera.unprojectPoint(touchX, touchY, 0.0, vec3);
			int tString = infoModel.pointToChar(vec3.x, vec3.y, false);
			if ((tString < 0) || (tString >= infoModel.textString.length()))
				trackingGood = false;
			else {
				int range[] = new int[2];
				infoModel.getStyleRun(tString, range);
				// The link stays good only while the touch remains over the exact same run.
				if ((range[0] == trackingRange[0]) && (range[1] == trackingRange[1]))
					trackingGood = true;
				else
					trackingGood = false;
			}

			// if changed, update highlight
			if (wasGood != trackingGood) {
				// The character two positions before the run start is treated as the tag's style
				// digit and swapped between "3" for pressed and "2" for normal; the text is reset
				// only when the state changes.
				infoModel.setText(
					infoModel.textString.substring(0, trackingRange[0] - 2) +
					(trackingGood ? "3" : "2") +
					infoModel.textString.substring(trackingRange[0] - 1, infoModel.textString.length()));
			}
		}
	}


	// use this during touch event when touched down
	public boolean processTouchPress(
		renderer rend,
		double touchX,
		double touchY) {
		vector3 vec3;

		// check if a link is under the touch
		if (moreInfoActive && (infoModel != null)) {
			vec3 = new vector3();
			textCamera.unprojectPoint(touchX, touchY, 0.0, vec3);
			int tString = infoModel.pointToChar(vec3.x, vec3.y, false);
			if ((tString >= 0) && (tString <= infoModel.textString.length())) {
				// getStyleRun returns the run's style and fills trackingRange; only a style 2 link
				// starts tracking, and returning true consumes the touch.
				int tType = infoModel.getStyleRun(tString, trackingRange);
				if (tType == 2) {
					infoModel.setText(
						infoModel.textString.substring(0, trackingRange[0] - 2) +
						"3" +
						infoModel.textString.substring(trackingRange[0] - 1, infoModel.textString.length()));
					trackingGood = true;
					trackingOn = true;
					return true;
				}
			}
		}

		return false;
	}


	// use this during touch event when touched up. return true if event is consumed
	public boolean processTouchRelease(
		renderer rend,
		boolean didCancel) {
		String textName;
		fileReader source;
		int score;

		// check if hit any link
		if (trackingOn) {
			// Releasing always ends tracking; the link leaves the page only when the touch ended
			// on it and its text names a known game.
			trackingOn = false;

			// if in range, switch to new game
			if (trackingGood) {
				// The run's text is the game name, which getEntryIndex maps back to an index; a
				// negative result means no match.
				textName = infoModel.textString.substring(trackingRange[0], trackingRange[1]);
				source = new fileReader();
				score = solGames.getEntryIndex(source, textName);
				source.dispose();
				if (score >= 0) {
					// Following a link pushes onto history and replaces the info text, so the old
					// highlight needs no restore.
					beginHelp(rend, score, true, false);
					return true;
				}
			}

			// otherwise restore the link color
			infoModel.setText(
				infoModel.textString.substring(0, trackingRange[0] - 2) +
				"2" +
				infoModel.textString.substring(trackingRange[0] - 1, infoModel.textString.length()));
		}
		return false;
	}


	// use this to check if history has game index before it
	public boolean canStepBack() {
		// True when an entry exists before the current history slot.
		if (historyIndex > 0)
			return true;
		return false;
	}


	// use this to check if history has game index after it
	public boolean canStepForward() {
		if (historyIndex < historyNum - 1)
			return true;
		return false;
	}


	// use this to step back in game index history
	public void stepBack(renderer rend) {

		// ignore if none left
		if (historyIndex <= 0)
			return;

		// read the new game index
		historyIndex--;
		// Walking history reopens the stored game without changing the entries, keeping the
		// current page view.
		beginHelp(rend, historyIndexes[historyIndex], false, true);
	}


	// use this to step forward in game index history
	public void stepForward(renderer rend) {

		// ignore if none left
		if (historyIndex >= historyNum - 1)
			return;

		// read the new game index
		historyIndex++;
		// Mirrors stepBack, moving to the next entry when one exists.
		beginHelp(rend, historyIndexes[historyIndex], false, true);
	}


	// finish using this
	public void endHelp(renderer rend) {
	}
}
