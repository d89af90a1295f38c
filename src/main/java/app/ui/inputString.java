package app.ui;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.core.textures;
import rendering.math.vector2;
import rendering.math.vector3;
import rendering.model.mdlMaterial;
import rendering.model.mdlModel;
import rendering.model.mdlText;
import rendering.platform.myGamepad;
import rendering.shapes.rectangle;

/** provides 2-D UI which displays the contents of internal messageModel and offers capture of on screen keypad input to capture
 typed chars in uiString
 */
public class inputString {
	//-----------------------------------------------------------------------------------------
	// public static declarations
	//-----------------------------------------------------------------------------------------

	// define enums which can be returned from various public functions to inform caller of any special processing
	public enum results { none, processed, invoke, cancel } // nothing done, input consumed, user confirmed, user cancelled

	//-----------------------------------------------------------------------------------------
	// private static declarations
	//-----------------------------------------------------------------------------------------

	// define consts for timing & sizing
	private static final double kIntroDuration = 0.4;

	private static final results[] resultValues = results.values();

	// declare class-wide variables
	private static boolean classIsInitialized = false;

	/**
	 * These models are shared by every instance and built at most once.
	 */
	private static mdlModel paperModel = null, cursorModel = null;

	//-----------------------------------------------------------------------------------------
	// public object declarations
	//-----------------------------------------------------------------------------------------

	public boolean uiIsOpen;

	public String uiString;

	//-----------------------------------------------------------------------------------------
	// private object declarations
	//-----------------------------------------------------------------------------------------

	private int maxNumOfChars, cursorIndex;
	private double prevRadiusX, prevRadiusY, alertFontSize, cursorTimeRemaining;
	private double introTimeRemaining;

	private mdlText messageModel;

	private virtualKeys keyboard;

	private String originalMessage;

	private camera textCamera;

	/** class creation
	 */
	public inputString() {
		// start off by initializing the class on the assumption that there is no opengl context just yet
		classInit(false);

		// start off with nothing happening
		keyboard = new virtualKeys();

		uiIsOpen = false;

		messageModel = null;

		// Both stay null until open() is called.
		originalMessage = uiString = null;

		cursorIndex = 0;

		cursorTimeRemaining = introTimeRemaining = alertFontSize = 0;

		// create the camera we will use if any touch input is used later
		textCamera = new camera();
	}

	/** create model for background
	 */
	private static void createModelPaper() {
		// if it is already created do nothing, else create
		if (paperModel != null) return;

		// create the backdrop
		paperModel = new mdlModel();

		paperModel.filePath = "[APP_DATA]/solitaire/";

		int matNum = paperModel.addNewMaterial();
		mdlMaterial mat = paperModel.materialArray[matNum];

		mat.materialAmbient[0] = mat.materialDiffuse[0] = 0.90f;
		mat.materialAmbient[1] = mat.materialDiffuse[1] = 0.875f;
		mat.materialAmbient[2] = mat.materialDiffuse[2] = 0.80f;

		mat.materialSpecular[0] = 0.3f;
		mat.materialSpecular[1] = 0.15f;
		mat.materialSpecular[2] = 0.04f;
		mat.materialShininess = 10f;
		mat.materialReflect = -0.35f;
		mat.materialAlpha = 0.9f;

		mat.culling = mdlMaterial.cullType.noCull;
		mat.suppressDepth = true;

		mat.setTexture(mdlMaterial.targetMap.diffuse, paperModel.filePath, "paper.png");
		mat.setTexture(mdlMaterial.targetMap.specular, paperModel.filePath, "paper.png");
		mat.setTexture(mdlMaterial.targetMap.normals, paperModel.filePath, "paper-normal.png");

		mat.setTexture(mdlMaterial.targetMap.reflect, "[APP_DATA]/", "reflections/desert/desert.png",
			textures.mapTypes.cubeMap);

		// A unit square, scaled at render time to the text radii.
		int groupNum = paperModel.addShape(new rectangle(1, 1, 1, true), 0, -1);
		paperModel.groupArray[groupNum].materialIndex = matNum;

		paperModel.setReadyState();
	}

	/** create model for cursor
	 */
	private static void createModelCursor() {
		// if it is already created do nothing, else create
		if (cursorModel != null) return;

		cursorModel = new mdlModel();

		int matNum = cursorModel.addNewMaterial();
		mdlMaterial mat = cursorModel.materialArray[matNum];

		mat.materialAmbient[0] = mat.materialDiffuse[0] = 0.50f;
		mat.materialAmbient[1] = mat.materialDiffuse[1] = 0.00f;
		mat.materialAmbient[2] = mat.materialDiffuse[2] = 0.00f;

		mat.materialSpecular[0] = 0.3f;
		mat.materialSpecular[1] = 0.008f;
		mat.materialSpecular[2] = 0.004f;
		mat.materialShininess = 10f;
		mat.materialReflect = -0.35f;
		mat.materialAlpha = 0.9f;

		mat.culling = mdlMaterial.cullType.noCull;
		mat.suppressDepth = true;

		mat.setTexture(mdlMaterial.targetMap.reflect, "[APP_DATA]/", "reflections/desert/desert.png",
			textures.mapTypes.cubeMap);

		// A thin bar 0.025 wide and 0.5 tall in font units.
		int groupNum = cursorModel.addShape(new rectangle(0.025, 0.5, 1, true), 0, -1);
		cursorModel.groupArray[groupNum].materialIndex = matNum;

		cursorModel.setReadyState();
	}

	/** initialize the class (only run once)
	 */
	public static void classInit(boolean rendererIsActive) {
		// run the initialization only once
		if (classIsInitialized) return;

		// The flag is set even when no models are built; open() then creates them lazily.
		classIsInitialized = true;

		// allocate shared resources
		if (rendererIsActive) {
			createModelPaper();
			createModelCursor();
		}
	}
	/** after a change in renderer state, recreate any OpenGl objects that were created before that change
	 @return true if successfully restarted
	 */
	public static boolean classStartup() {
		// recreate class-side 3-D models
		if (!classIsInitialized) return false;

		// Only models already built are prepared again after a renderer change.
		if (paperModel != null) renderer.prepareModelForRender(paperModel);
		if (cursorModel != null) renderer.prepareModelForRender(cursorModel);

		return true;
	}
	/** start up the UI a with message and optionally a previous contents of the user's input
	 @param message in the message to the user
	 @param uiInput is the uiString to start with
	 @param numOfChars is the max number of chars UI can accept
	 */
	public void open(String message, String uiInput, int numOfChars) {
		// sanity check user input
		if ((numOfChars > 0) && (numOfChars <= 256)) maxNumOfChars = numOfChars;
		else maxNumOfChars = 32;

		// establish keypad UI
		keyboard.open();

		// The full length of this prefix, tag and newlines included, is the offset that maps
		// cursorIndex to a char position in messageModel, so any change to the prefix shifts
		// cursor drawing and touch picking alike.
		originalMessage = message + mdlText.makeTagString(1) + "\n\n";

		if (uiInput != null) uiString = uiInput;
		else uiString = "";

		// Editing starts with the cursor after any supplied text.
		cursorIndex = uiString.length();

		String startingString;

		// Empty input is shown as a single space so that position originalMessage.length() still
		// names a char for the cursor.
		if (uiString.length() == 0) startingString = originalMessage + " ";
		else startingString = originalMessage + uiString;

		keyboard.autoKeyboard(uiString, cursorIndex, true);

		// get ready to start the intro animation now
		introTimeRemaining = kIntroDuration;

		alertFontSize = 0;

		// establish the models that we will use for rendering
		createModelPaper();
		createModelCursor();

		// The text model is built and styled only on the first open of this instance; later opens
		// just replace its text.
		if (messageModel == null) {
			// create new the primary message & fillin models
			messageModel = new mdlText(startingString, true);

			mdlMaterial mat = messageModel.getStyleMat(0, true);

			mat.materialAmbient[0] = mat.materialDiffuse[0] = 0.090f;
			mat.materialAmbient[1] = mat.materialDiffuse[1] = 0.080f;
			mat.materialAmbient[2] = mat.materialDiffuse[2] = 0.070f;

			mat.materialSpecular[0] = 0.50f;
			mat.materialSpecular[1] = 0.05f;
			mat.materialSpecular[2] = 0.05f;
			mat.materialShininess = 40f;
			mat.materialReflect = -0.22f;

			mat.setTexture(mdlMaterial.targetMap.reflect, "[APP_DATA]/", "reflections/desert/desert.png",
				textures.mapTypes.cubeMap);

			mat = messageModel.getStyleMat(1, true);

			mat.materialAmbient[0] = mat.materialDiffuse[0] = 0.060f;
			mat.materialAmbient[1] = mat.materialDiffuse[1] = 0.090f;
			mat.materialAmbient[2] = mat.materialDiffuse[2] = 0.040f;

			mat.materialSpecular[0] = 0.075f;
			mat.materialSpecular[1] = 0.225f;
			mat.materialSpecular[2] = 0.0375f;
			mat.materialShininess = 24f;
			mat.materialReflect = -0.22f;

			mat.setTexture(mdlMaterial.targetMap.reflect, "[APP_DATA]/", "reflections/desert/desert.png",
				textures.mapTypes.cubeMap);

			messageModel.setReadyState();
		}
		else messageModel.setText(startingString);

		// flag that we are now open
		uiIsOpen = true;
	}
	/** close down UI
	 */
	public void close() {
		// flag that we are now closed
		uiIsOpen = false;

		// release our VKB
		keyboard.close();
	}
	/** render the UI
	 @param radiusX is the max x
	 @param radiusY is the max y
	 @param showSelections is passed on to the keypad rendering
	 */
	public void renderFrame(renderer theRenderer, double radiusX, double radiusY, boolean showSelections) {
		if ((messageModel == null) && (paperModel == null)) return;

		camera activeCam = theRenderer.activeCamera;

		// each time the screen orientation or size changes the text might end up with a different number of lines because of
		// wrapping, so if that occurs alert funt size needs to be reevaluated
		if ((prevRadiusX != radiusX) || (prevRadiusY != radiusY)) {
			// keep up with orientation we are calculated for
			prevRadiusX = radiusX;
			prevRadiusY = radiusY;

			// flag that our alert size needs to be reevaluated
			alertFontSize = 0.0;
		}

		double totalRadius = Math.sqrt((radiusX * radiusX) + (radiusY * radiusY)), fontSize = alertFontSize, scale;

		// A zero alertFontSize means it must be recomputed; a nonzero one is reused until the
		// radii change.
		if (fontSize != 0.0) {
			// adjust alert splash to fit in the camera area allocated to it
			scale = radiusY * 0.5 / ((messageModel.fullRadiusY + 0.0) * fontSize);
		}
		else {
			// alert font sizes will be based on a percentage of the smaller camera dimension, in any case if low res
			// display the text makes the message box ascend over the top of the user screen, so the message box can not be
			// allowed its true size in that case. It will be properly bounded by the camera so it will just show clipped
			// edges of dialog box.  Change size by just sacleing camera.
			final double kMaxTextFractionOfScreen = 1.8;

			int fontLoop = 1;

			double maxWidth = radiusX * kMaxTextFractionOfScreen, fontPercent, maxFont, minFont;

			fontPercent = 0.1;
			maxFont = totalRadius * fontPercent;

			minFont = totalRadius * 0.035;

			// Shrinks the font 1% per pass until the wrapped text fits half of radiusY or the 3.5%
			// floor is reached. For radiusX 4, radiusY 3: diagonal 5, start 0.5, floor 0.175, line
			// width 7.2 / 0.5 = 14.4 font units. From 10% down to 3.5% takes about 105 passes at
			// most, each rewrapping the text.
			do {
				messageModel.setMaxLineWidth(maxWidth / maxFont);

				scale = radiusY * 0.5 / ((messageModel.fullRadiusY + 0.0) * maxFont);

				if ((scale < 1.0) && (maxFont > minFont)) maxFont *= 0.99;
				else fontLoop = 0;
			} while (fontLoop != 0);

			alertFontSize = fontSize = maxFont;
		}
		// Both pushes are popped in reverse order after the text is drawn, and the keypad layout
		// depends on that balance.
		activeCam.push();
		activeCam.pushUserMatrix();

		// Scale is applied only when it shrinks; text that already fits is never enlarged.
		if (scale < 1.0) activeCam.setScale(scale);

		theRenderer.activeUserCam.apply(activeCam);

		// if intro is still playing then adjust camera
		if (introTimeRemaining > 0.0) {
			// Squaring eases the intro out. With 0.2 s of 0.4 s left, the fraction is 0.5, squared
			// 0.25, giving a 12.5 degree tilt and a scale of 0.75.
			double introFract = introTimeRemaining / kIntroDuration;

			introFract *= introFract;

			activeCam.setAngle(introFract * 50, -1.0, 0.0, 1.0);

			activeCam.setScale(1.0 - introFract);
		}

		// adjust the nominal camera position so that we can render the dialog box where we want it
		activeCam.setLoc(0, 0.3 * radiusY, 0.0);

		// wobble it a bit
		double wobbler = theRenderer.timingAngle(15, 24);

		// Rotating, tilting 3 degrees about x, then rotating back swings the tilt axis with the
		// timing angle instead of spinning the box.
		activeCam.setAngle(wobbler, 0, 0, 1);
		activeCam.setAngle(3.0, 1.0, 0.0, 0.0);
		activeCam.setAngle(-wobbler, 0, 0, 1);

		// start up the camera which will reposition our text relative to where it would be with the baseline camera
		activeCam.setAngle(10.0, -1.0, 0.0, 0.2);

		// After this scale, model units are font units, so the text radii and cursor size below
		// are measured in characters.
		activeCam.setScale(fontSize);

		// set up the BG box and paper texture paint
		if (paperModel != null) {
			mdlMaterial mat = paperModel.materialArray[0];

			mat.uvMatrix.createTranslateMatrix(0, -0.0);
			// The texture is stretched vertically in step with the text height so the paper grain
			// keeps its size as lines are added.
			mat.uvMatrix.scaleMatrix(1.0, (messageModel.fullRadiusY + 0.0) * 2.0);

			activeCam.push();
			// The extra 0.5 is a horizontal margin around the text.
			activeCam.setScale(messageModel.fullRadiusX + 0.5, messageModel.fullRadiusY + 0.0, 1.0);

			paperModel.render(theRenderer);

			activeCam.pop();
		}

		// render the text message
		if (messageModel != null) {
			// setup thecurrent camera so that sub cameras can be derived and used to pick
			textCamera.copyCamera(activeCam);
			textCamera.createUnprojectMatrix();

			// render the text
			messageModel.render(theRenderer);

			// render the cursor so that user knows where they are in string
			if ((theRenderer.timingCycle(1.0, renderer.cycles.loop) < 0.55) || (cursorTimeRemaining != 0)) {
				vector2 cursorPosition = new vector2();

				messageModel.getCharPosition(originalMessage.length() + cursorIndex, cursorPosition);

				activeCam.push();
				activeCam.setLoc(cursorPosition.x, cursorPosition.y, 0);

				cursorModel.render(theRenderer);

				activeCam.pop();
			}
		}
		activeCam.popUserMatrix();
		activeCam.pop();

		// layout the keypad
		activeCam.push();
		// The keypad sits below the dialog and gets 0.4 of radiusY.
		activeCam.setLoc(0, -0.6 * radiusY, 0);

		// render the keypad
		keyboard.renderFrame(theRenderer, radiusX, radiusY * 0.4, showSelections);

		activeCam.pop();
	}
	/** process per-frame timing and any keypad input
	 @param theGamePad is the gamepad passed on to the keypad
	 @param cursorX is the cursor x passed on to the keypad
	 @param cursorY is the cursor y passed on to the keypad
	 @param radiusX is the max x
	 @param radiusY is the max y
	 @return a result on how to disposition the entire message, process, close or ignore
	 */
	public results processFrame(renderer theRenderer, myGamepad theGamePad, double cursorX, double cursorY,
										 double radiusX, double radiusY) {
		// process an intro running
		introTimeRemaining -= theRenderer.elapsedTime;
		// Clamping to zero keeps the intro check in renderFrame exact once the intro ends.
		if (introTimeRemaining < 0.0) introTimeRemaining = 0.0;

		// process cursor flashing
		cursorTimeRemaining -= theRenderer.elapsedTime;
		if (cursorTimeRemaining < 0) cursorTimeRemaining = 0;

		// give the keyboard some cycles to process any time based events from gamepad presses
		keyboard.processFrame(theRenderer, theGamePad, cursorX, cursorY, radiusX, radiusY);

		// process any oustanding char events from pad
		results result = results.processed;

		char ch = keyboard.pullCharFromQueue();
		// The loop stops at the first result other than processed, and the rest of the queue is
		// dropped; an unsupported char returning none also discards what follows. An empty queue
		// still reports processed.
		while ((ch != 0) && (result == results.processed)) {
			// try processing this char
			result = processKeyPress(theRenderer, ch, false);

			// deal with special cases
			if (result == results.processed) {
				ch = keyboard.pullCharFromQueue();
			}
			else {
				// whenever we return a result we should quite processing any backlogged input
				keyboard.clearQueue();
			}
		}
		return result;
	}
	/** process any touches done to the ui
	 @param touchX is the x position of the touch
	 @param touchY is the y position of the touch
	 @param theEvent is the supplied event to system for touch
	 @return a code for what if any action was taken by this touch
	 */
	public results processTouchPress(renderer theRenderer, double touchX, double touchY, int theEvent, boolean repeating) {
		// see if we can process any input on the virtual kb
		if (keyboard.processTouchPress(theRenderer, touchX, touchY, theEvent, repeating))
			return results.processed;

		// map the touch into the text's space
		vector3 touchPoint = new vector3();

		textCamera.unprojectPoint(touchX, touchY, 0, touchPoint);

		// find which char is aligned with screen position
		int newCursor = messageModel.pointToChar(touchPoint.x, touchPoint.y, true);

		// update the cursor position the user picked
		newCursor -= originalMessage.length();

		// adjust the uiString insertion point to the char closest to the press
		if ((newCursor >= 0) && (newCursor <= uiString.length())) {
			cursorIndex = newCursor;

			keyboard.autoKeyboard(uiString, cursorIndex, true);

			return results.processed;
		}
		return results.none;
	}
	/** process any releases done to the ui
	 @return a code for what if any action was taken by touch
	 */
	public results processTouchRelease(renderer theRenderer, boolean keepTouch, boolean dropTouch) {
		// start by having the keyboard process any outstanding releases
		keyboard.processTouchRelease(theRenderer, keepTouch, dropTouch);

		return results.none;
	}
	/** if the user is picking a new Keyboard then switch to the next one
	 */
	public void processTouchSwap() {
		keyboard.processTouchSwap();
	}
	/** process a key press for this UI
	 @param theRenderer is the current renderer
	 @param ch is the key type
	 @param canTouch is not used here
	 @return a result on how to disposition the entire message, process, close or ignore
	 */
	public results processKeyPress(renderer theRenderer, char ch, boolean canTouch) {
		// if the model is not yet up we can't process input
		if (messageModel == null) return results.none;

		// update the model text with any changes
		boolean updateText = false;

		if ((ch == 0x0d) || (ch == 0x03)) {
			// player is done
			return results.invoke;
		}
		else if (ch == 0x1b) {
			// player is cancelling dialog
			return results.cancel;
		}
		else if (ch == 0x1c) {
			// move to left one if we can
			if (cursorIndex > 0) {
				cursorIndex--;
			}
		}
		else if (ch == 0x1d) {
			// move to right one if we can
			if (cursorIndex < uiString.length()) {
				cursorIndex++;
			}
		}
		else if (ch == 0x08) {
			// rubout char before cursor if there is one
			if (cursorIndex > 0) {
				uiString = uiString.substring(0, cursorIndex - 1) + uiString.substring(cursorIndex);

				cursorIndex--;

				updateText = true;
			}
		}
		else if (ch == 0x7f) {
			// delete char at cursor if there one
			if (cursorIndex < uiString.length()) {
				uiString = uiString.substring(0, cursorIndex) + uiString.substring(cursorIndex + 1);

				updateText = true;
			}
		}
		else if ((ch < 32) || !mdlText.isSupported(ch)) {
			// ignore non-printable or unsupported chars
			return results.none;
		}
		else if (uiString.length() >= maxNumOfChars) {
			// chars beyond the max length are swallowed
			return results.processed;
		}
		else {
			// insert char at cursor
			uiString = uiString.substring(0, cursorIndex) + ch + uiString.substring(cursorIndex);

			cursorIndex++;

			updateText = true;
		}
		if (updateText) {
			if (uiString.length() == 0) messageModel.setText(originalMessage + " ");
			else messageModel.setText(originalMessage + uiString);
		}
		// keep the keypad in step with the string and cursor
		keyboard.autoKeyboard(uiString, cursorIndex, true);

		// flash the change
		cursorTimeRemaining = 0.5;

		return results.processed;
	}
	/** insert pasted text at the cursor
	 @param theData is the raw text to paste
	 */
	public void clipboardPaste(String theData) {
		// filter out any unsupported or non-printable chars
		if (theData == null) return;
		if (messageModel == null) return;

		// Paste is cut to the remaining capacity: with a limit of 32 and 30 chars typed, at most 2
		// are inserted.
		int charsAvailable = maxNumOfChars - uiString.length();
		if (charsAvailable <= 0) return;

		String newString = "";

		for (int ii = 0; (ii < theData.length()) && ((uiString.length() + newString.length()) < maxNumOfChars); ii++)
		{
			// Newlines, tabs and other chars below 32 are dropped, so pasted text stays on one
			// line.
			if ((theData.charAt(ii) >= 32) && mdlText.isSupported(theData.charAt(ii))) {
				newString += theData.charAt(ii);
			}
		}
		if (newString.length() == 0) return;

		// post this change directly into uiString
		uiString = uiString.substring(0, cursorIndex) + newString + uiString.substring(cursorIndex);

		cursorIndex += newString.length();

		// Unlike key presses, paste does not resync the keypad or flash the cursor.
		if (uiString.length() == 0) messageModel.setText(originalMessage + " ");
		else messageModel.setText(originalMessage + uiString);
	}
	/** return the clipboard contents
	 @return always null, copying is not offered
	 */
	public String clipboardCopy() {
		// Copying is not offered, so this is always null.
		return null;
	}
}
