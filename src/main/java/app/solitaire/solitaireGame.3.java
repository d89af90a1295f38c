package app.solitaire;

import app.arcade.fireworksShow;

import rendering.core.camera;
import rendering.core.lighting;
import rendering.core.renderer;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.model.mdlMaterial;
import rendering.model.mdlModel;
import rendering.model.mdlText;
import tools.platform.myPrefs;

/* solitaireGame.java
	class for solitaire game
*/
public class solitaireGame
{
	public layout gameLayout;

	// lighting
	private float[] kPrimaryDiffuse =		{ 0.8f, 0.8f, 0.8f };
	private float[] kPrimarySpecular =		{ 0.8f, 0.8f, 0.8f };
	private float[] kFireflyDiffuse =		{ 1.0f, 1.0f, 1.0f };
	private float[] kFireflySpecular =		{ 1.0f, 1.0f, 1.0f };
	private
	int lightIndex;
	private
	float[] primaryDiffuse = new float[3];
	private
	float[] primarySpecular = new float[3];
	private
	firefly[] fireflyArray = new firefly[4];
	public
	boolean uiLightingOn; // 1 -> UI lighting is on

	// cribbage score/hand
	private
	String[] cribbageText = new String[9]; // text for each scoring line
	private
	mdlText[] cribbageModels = new mdlText[9]; // models for each text item

	// crossword score
	private
	int crosswordScore;
	private
	boolean crosswordIsWon;

	// poker solitaire score/hands
	private static int[] kPokerScores = { 0, 2, 5, 10, 15, 20, 25, 50, 75, 100 };
	private
	int[] pokerHands = new int[10];

	// line model
	private static mdlModel lineModel;

	// fireworks
	private
	fireworksShow theFireworks;
	public
	double fireworksDim; // amount to dim display
	public
	boolean fireworksActive; // 1 -> fireworks currently active

	// prefs tags
	private static int kTagStartPrefs = fileString.tagToInt("s");
	private static int kTagMessiness = fileString.tagToInt("me");
	private static int kTagShowMoves = fileString.tagToInt("sm");
	private static int kTagAutoPlay = fileString.tagToInt("ap");
	private static int kTagAutoFlip = fileString.tagToInt("af");
	private static int kTagProMode = fileString.tagToInt("pm");

	// options
	public
	boolean showMovesOn; // 1 -> show moves is on
	public
	double messyFactor; // messiness of layout
	public
	boolean autoPlayOn; // 1 -> auto play is on
	public
	boolean autoFlipOn; // 1 -> auto flip is on
	public
	boolean proModeOn; // 1 -> pro mode is on
	private
	int dragPileIndex; // index of pile cards being dragged from


/*
	setLighting()
	Set up lighting for the scene.
	Returns the next available slot.
*/
private int setLighting(renderer renderer,double layoutCenterZ,double maxCenterZ,boolean resetLights,boolean primaryLightOn,boolean dynamicLightsOn)
{
	camera activeCamera;
	lighting activeLights;


	// initialize
	activeCamera = renderer.activeCamera;
	activeLights = renderer.activeLights;
	if (!(layoutCenterZ < maxCenterZ))
		layoutCenterZ = maxCenterZ;

	// reset the lights if requested
	if (resetLights)
		{
		activeLights.reset();
		lightIndex = 0;
		}

	// set the primary light (in game or fireworks and not dimmed to black, or UI lighting)
	if ((((!renderer.paused) && ((!fireworksActive) || (fireworksDim != 1.0f))) || uiLightingOn) && primaryLightOn)
		{
		if ((lightIndex)<32)
			{
			if ((fireworksActive) && (fireworksDim != 1.0f))
				{
				double dimDiverse;
				float dimFactor;


				// if dimming the layout for fireworks
				dimDiverse = 1.0f - fireworksDim;
				dimFactor = (float)dimDiverse;
				primaryDiffuse[0] = kPrimaryDiffuse[0] * dimFactor;
				primaryDiffuse[1] = kPrimaryDiffuse[1] * dimFactor;
				primaryDiffuse[2] = kPrimaryDiffuse[2] * dimFactor;
				primarySpecular[0] = kPrimarySpecular[0] * dimFactor;
				primarySpecular[1] = kPrimarySpecular[1] * dimFactor;
				primarySpecular[2] = kPrimarySpecular[2] * dimFactor;
				activeLights.setLightSource(activeCamera,lightIndex,0.0,1.5 * layoutCenterZ,2.0 * layoutCenterZ,
															10.0 * layoutCenterZ,primaryDiffuse,primarySpecular);
				}
			else
				{
				// not dimming the layout for fireworks
				activeLights.setLightSource(activeCamera,lightIndex,0.0,1.5 * layoutCenterZ,2.0 * layoutCenterZ,
															10.0 * layoutCenterZ,kPrimaryDiffuse,kPrimarySpecular);
				}
			activeLights.setLightAttenuation(lightIndex,0.4,1.0e-3,1.0e-4,layoutCenterZ);
			lightIndex++;
			}
		}

	// set the dynamic light sources (if requested), fireworks or fireflies
	// --show fireworks if active, fireflies if just paused without showing ui
	if ((dynamicLightsOn) && (fireworksActive))
		lightIndex = theFireworks.setLighting(renderer,(graphics.fastGraphics && (theFireworks.fireworksLevel <= 3) ? 1 : 4),lightIndex);
		else if ((dynamicLightsOn) && (renderer.paused) && (!uiLightingOn) && (lightIndex < 32))
			{
			int offset,stopIndex;
			double minorRadius;


			stopIndex = (graphics.fastGraphics) ? 1 : 4;
			minorRadius = gameLayout.radiusLayoutDiagonal * 0.2;
			for (offset = 0 ; offset < stopIndex ; offset++)
				{
				activeLights.setLightSource(activeCamera,lightIndex,fireflyArray[offset].locationsX[0] * gameLayout.radiusLayoutX * 1.2,
															fireflyArray[offset].locationsY[0] * gameLayout.radiusLayoutY * 1.2,(fireflyArray[offset].locationsZ[0] + .65) * gameLayout.radiusLayoutDiagonal * .15,
															minorRadius,kFireflyDiffuse,kFireflySpecular);
				activeLights.setLightAttenuation(lightIndex,1.0,0.0,5.0e-2);
				lightIndex++;
				if (lightIndex == 32)
					break;
				}
			}

	// return next unused slot for caller to use
	return(lightIndex);
}


/*
	createCribbageModels()
	Create models for fifteen/pair scoring display for cribbage game.
*/
private void createCribbageModels()
{
	int index;


	// initialize
	for (index = 0 ; index < 9 ; index++)
		{
		if (cribbageModels[index] == null)
			{
			// model does not exist yet
			cribbageModels[index] = new mdlText(cribbageText[index],true);
			cribbageModels[index].displayType = mdlText.displayTypes.fillStrokeShadow;
			cribbageModels[index].displayStrokeSize = 4.0e-2;
			cribbageModels[index].displayShadowOffsetX = -2.0e-2;
			cribbageModels[index].displayShadowOffsetY = -4.0e-2;
			cribbageModels[index].displayShadowOffsetZ = -4.0e-2;
			mdlMaterial fillMat = cribbageModels[index].getStyleMat(0,true);
			fillMat.materialAmbient[0] = fillMat.materialDiffuse[0] = 0.6f;
			fillMat.materialAmbient[1] = fillMat.materialDiffuse[1] = 0.9f;
			fillMat.materialAmbient[2] = fillMat.materialDiffuse[2] = 0.3f;
			fillMat.materialShininess = 12.0f;
			fillMat.materialSpecular[0] = fillMat.materialSpecular[1] = fillMat.materialSpecular[2] = 0.25f;
			fillMat.culling = mdlMaterial.cullType.noCull;
			fillMat.suppressDepth = true;
			mdlMaterial strokeMat = cribbageModels[index].getStyleMat(1,true);
			strokeMat.materialAmbient[0] = strokeMat.materialDiffuse[0] = 1.0f;
			strokeMat.materialAmbient[1] = strokeMat.materialDiffuse[1] = 0.9f;
			strokeMat.materialAmbient[2] = strokeMat.materialDiffuse[2] = 0.25f;
			strokeMat.materialShininess = 12.0f;
			strokeMat.materialSpecular[0] = strokeMat.materialSpecular[1] = strokeMat.materialSpecular[2] = 0.25f;
			strokeMat.culling = mdlMaterial.cullType.noCull;
			strokeMat.suppressDepth = true;
			mdlMaterial shadowMat = cribbageModels[index].getStyleMat(8,true);
			shadowMat.materialAmbient[0] = shadowMat.materialDiffuse[0] = 0.07f;
			shadowMat.materialAmbient[1] = shadowMat.materialDiffuse[1] = 0.09f;
			shadowMat.materialAmbient[2] = shadowMat.materialDiffuse[2] = 0.05f;
			shadowMat.materialShininess = 12.0f;
			shadowMat.materialSpecular[0] = shadowMat.materialSpecular[1] = shadowMat.materialSpecular[2] = 0.15f;
			shadowMat.culling = mdlMaterial.cullType.noCull;
			shadowMat.suppressDepth = true;
			mdlMaterial clearMat = cribbageModels[index].getStyleMat(9,true);
			clearMat.materialAmbient[0] = clearMat.materialDiffuse[0] = 0.0f;
			clearMat.materialAmbient[1] = clearMat.materialDiffuse[1] = 0.0f;
			clearMat.materialAmbient[2] = clearMat.materialDiffuse[2] = 0.0f;
			clearMat.materialAlpha = 0.25f;
			clearMat.culling = mdlMaterial.cullType.noCull;
			clearMat.suppressDepth = true;
			cribbageModels[index].setReadyState();
			}
		else
			{
			// model already exists, update text in it
			cribbageModels[index].setText(cribbageText[index]);
			}
		}
}


/*
	prefsRead()
	Read solitaire prefs.
*/
private void prefsRead()
{
	int cardIndex;
	fileString stringPrefs;
	fileReader fileToRead;


	// initialize
	messyFactor = 0.5;
	showMovesOn = false;
	autoPlayOn = true;
	autoFlipOn = true;
	proModeOn = false;
	gameLayout.messyFactor = messyFactor;
	for (cardIndex = 0 ; cardIndex < 208 ; cardIndex++)
		gameLayout.cardArray[cardIndex].messyFactor = messyFactor;

	// allocate memory
	stringPrefs = new fileString();

	// read prefs (if any)
	if (myPrefs.readFileString("solitaire",stringPrefs))
		{
		fileToRead = new fileReader();
		autoPlayOn = false;
		autoFlipOn = false;
		// loop until finished
		fileToRead.readNextTag(stringPrefs);
		while (fileToRead.readNextTag(stringPrefs))
			{
			// ]
			if (fileToRead.readTag == fileString.kIntEndTag)
				break;
			// me
			if (fileToRead.readTag == kTagMessiness)
				{
				messyFactor = fileToRead.readDataAsDouble(messyFactor);
				messyFactor = fileToRead.readDataAsDouble(messyFactor);
				if ((messyFactor) < 0.0)
					messyFactor = 0.0;
					else if (messyFactor > 1.0)
						messyFactor = 1.0;
				continue;
				}
			// sm
			if (fileToRead.readTag == kTagShowMoves)
				{
				showMovesOn = true;
				continue;
				}
			// ap
			if (fileToRead.readTag == kTagAutoPlay)
				{
				autoPlayOn = true;
				continue;
				}
			// af
			if (fileToRead.readTag == kTagAutoFlip)
				{
				autoFlipOn = true;
				continue;
				}
			// pm
			if (fileToRead.readTag == kTagProMode)
				{
				proModeOn = true;
				continue;
				}
			// unknown tag, so skip it
			fileToRead.skipScopeOfTag(stringPrefs);
			}
		// copy values to layout
		gameLayout.messyFactor = messyFactor;
		for (cardIndex = 0 ; cardIndex < 208 ; cardIndex++)
			gameLayout.cardArray[cardIndex].messyFactor = messyFactor;
		// dispose
		fileToRead.dispose();
		}

	// free any memory
	stringPrefs.dispose();
}

/*
	prefsWrite
	Write solitaire prefs.
*/
private void prefsWrite(boolean flush)
{
	fileString stringPrefs;


	// initialize
	stringPrefs = new fileString();

	// write prefs
	// [
	stringPrefs.writeTag(kTagStartPrefs,'[');

	// me
	stringPrefs.writeTagWithDouble(kTagMessiness,messyFactor,' ');

	// write options
	// <options>
	if (showMovesOn) stringPrefs.writeTag(kTagShowMoves,' ');
	if (autoPlayOn) stringPrefs.writeTag(kTagAutoPlay,' ');
	if (autoFlipOn) stringPrefs.writeTag(kTagAutoFlip,' ');
	if (proModeOn) stringPrefs.writeTag(kTagProMode,' ');

	// ]
	stringPrefs.writeEndTag();

	// write and free memory
	myPrefs.writeFileString("solitaire",stringPrefs);
	if (flush)
		myPrefs.flush();
	stringPrefs.dispose();
}

/**
	calcCrosswordScore()
	Calculate score for crossword solitaire.  Optionally draw arrows.
*/
private void calcCrosswordScore(renderer renderer)
{
	int pileIndex,offset,cardValues;
	int row,column,rowLength,columnLength;
	int score,dataIndex,emptyCount;
	boolean isWon;
	card firstCard,lastCard;
	double arrowRadius;


	// initialize
	if ((gameLayout.customRule != layout.customRules.crossword) && (gameLayout.customRule != layout.customRules.crosswordEasy))
		return;
	if (gameLayout.numberOfPiles < 50)
		return;
	arrowRadius = gameLayout.cardScale * 0.05;
	emptyCount = 0;
	score = 0;
	column = 0;
	isWon = true;
	row = 0;

	// score/draw any cards that are live
	for (pileIndex = 1 ; pileIndex < 50 ; pileIndex++)
		{
		if ((gameLayout.pileArray[pileIndex].numberOfCards != 0) && (gameLayout.pileArray[pileIndex].cardArray[0].valueRank < 10))
			{
			// not empty and not face down
			dataIndex = pileIndex - 1;
			row = dataIndex / 7;
			column = dataIndex - row * 7;
			// on left side or no valid card to left starts a row
			if ((column == 0) || (gameLayout.pileArray[dataIndex].numberOfCards == 0) || (gameLayout.pileArray[dataIndex].cardArray[0].valueRank >= 10))
				rowLength = 1;
				else
				rowLength = 0;
			// on top side or no valid card above starts a column
			if (row != 0)
				{
				dataIndex = pileIndex - 7;
				if ((gameLayout.pileArray[dataIndex].numberOfCards != 0) && (gameLayout.pileArray[dataIndex].cardArray[0].valueRank < 10))
					columnLength = 0;
					else
					columnLength = 1;
				}
				else
				columnLength = 1;
			}
			else
			{
			if (gameLayout.pileArray[pileIndex].numberOfCards == 0)
				{
				// this card was empty
				emptyCount++;
				isWon = false;
				}
			rowLength = 0;
			columnLength = 0;
			}

		// process a row of linear cards
		if (rowLength != 0)
			{
			cardValues = gameLayout.pileArray[pileIndex].cardArray[0].valueRank + 1;
			dataIndex = pileIndex + 1;
			// stop at the right side or any face down/empty
			while ((column < 6) && (gameLayout.pileArray[dataIndex].numberOfCards != 0) && (gameLayout.pileArray[dataIndex].cardArray[0].valueRank < 10))
				{
				cardValues += gameLayout.pileArray[dataIndex].cardArray[0].valueRank + 1;
				dataIndex++;
				column++;
				rowLength++;
				}
			if ((cardValues & 1) == 0)
				{
				lineModel.groupArray[0].materialIndex = 0;
				score += rowLength;
				}
				else
				{
				lineModel.groupArray[0].materialIndex = 1;
				isWon = false;
				}

			// draw arrows
			if (renderer != null)
				{
				dataIndex = pileIndex;
				for (offset = 0 ; offset < rowLength - 1 ; offset++)
					{
					firstCard = gameLayout.pileArray[dataIndex].cardArray[0];
					lastCard = gameLayout.pileArray[++dataIndex].cardArray[0];
					renderArrow(renderer,arrowRadius,0.0,0.0,firstCard.locationX,firstCard.locationY,0.0,lastCard.locationX,lastCard.locationY,0.0);
					}
				if (rowLength == 1)
					{
					firstCard = gameLayout.pileArray[dataIndex].cardArray[0];
					renderArrow(renderer,arrowRadius,0.0,0.0,firstCard.locationX-gameLayout.radiusCardAndMarginX,firstCard.locationY,0.0,
																firstCard.locationX+gameLayout.radiusCardAndMarginX,firstCard.locationY,0.0);
					}
				}
			}

		// process a column of linear cards
		if (columnLength != 0)
			{
			cardValues = gameLayout.pileArray[pileIndex].cardArray[0].valueRank + 1;
			dataIndex = pileIndex + 7;
			// stop at the bottom side or any face down/empty
			while ((row < 6) && (gameLayout.pileArray[dataIndex].numberOfCards != 0) && (gameLayout.pileArray[dataIndex].cardArray[0].valueRank < 10))
				{
				cardValues += gameLayout.pileArray[dataIndex].cardArray[0].valueRank + 1;
				dataIndex += 7;
				row++;
				columnLength++;
				}
			if ((cardValues & 1) == 0)
				{
				lineModel.groupArray[0].materialIndex = 0;
				score += columnLength;
				}
				else
				{
				lineModel.groupArray[0].materialIndex = 1;
				isWon = false;
				}

			// draw arrows
			if (renderer != null)
				{
				dataIndex = pileIndex;
				for (offset = 0 ; offset < columnLength - 1 ; offset++)
					{
					firstCard = gameLayout.pileArray[dataIndex].cardArray[0];
					dataIndex += 7;
					lastCard = gameLayout.pileArray[dataIndex].cardArray[0];
					renderArrow(renderer,arrowRadius,0.0,0.0,firstCard.locationX,firstCard.locationY,0.0,lastCard.locationX,lastCard.locationY,0.0);
					}
				if (columnLength == 1)
					{
					firstCard = gameLayout.pileArray[dataIndex].cardArray[0];
					renderArrow(renderer,arrowRadius,0.0,0.0,firstCard.locationX,firstCard.locationY-gameLayout.radiusCardAndMarginY,0.0,
																firstCard.locationX,firstCard.locationY+gameLayout.radiusCardAndMarginY,0.0);
					}
				}
			}
		}

	// automatically toggle stock type between linear spread and stack
	if ((renderer == null) && ((dragPileIndex == -1) || (dragPileIndex == gameLayout.numberOfPiles)))
		{
		pile stockPile;


		offset = (gameLayout.stockIndex1 >= 0) ? gameLayout.stockIndex1 : 0;
		stockPile = gameLayout.pileArray[offset];
		if (emptyCount <= 1)
			{
			// set to do linear spread
			if (stockPile.spreadType != pile.spreadTypes.linear)
				{
				// set to face up/spread from top
				for (dataIndex = 0 ; dataIndex < stockPile.numberOfCards ; dataIndex++)
					stockPile.cardArray[dataIndex].isFaceUp = true;
				stockPile.rulePlayFrom = pile.playFromTypes.anySingleCard;
				stockPile.spreadType = pile.spreadTypes.linear;
				stockPile.spreadDirection = (gameLayout.layoutWidth > 7.0) ? -90.0 : 0.0;
				gameLayout.processStateChange();
				gameLayout.repositionLayout(true);
				}
			}
			else
			{
			// set for stack spread
			if (stockPile.spreadType != pile.spreadTypes.stack)
				{
				// set all but the top card to not face up
				for (dataIndex = 0 ; dataIndex < stockPile.numberOfCards-1 ; dataIndex++)
					stockPile.cardArray[dataIndex].isFaceUp = false;
				stockPile.rulePlayFrom = pile.playFromTypes.topCard;
				stockPile.spreadType = pile.spreadTypes.stack;
				stockPile.spreadDirection = 0.0;
				gameLayout.processStateChange();
				gameLayout.repositionLayout(true);
				}
			}
		}

	// store score/won status in object
	crosswordScore = score;
	crosswordIsWon = isWon;
}


/**
	calcPokerHand()
	Given an array of 5 layout cards (entries may be null), return the index of the poker hand they form.
*/
private int calcPokerHand(card[] pokerHand)
{
	int index,hackIndex;
	int numOfEmpties,minValue,maxValue,value;
	int valueCount,suitCount;
	int fourKindCount,threeKindCount,twoKindCount;
	boolean isFlush;


	isFlush = false;
	fourKindCount = 0;
	maxValue = -1;
	minValue = 13;
	numOfEmpties = 0;
	threeKindCount = 0;
	twoKindCount = 0;

	// find flush/exact matches
	for (index = 0 ; index < 5 ; index++)
		{
		if (pokerHand[index] == null)
			{
			numOfEmpties++;
			continue;
			}
		value = pokerHand[index].valueRank - 1;
		if (value < 0)
			value += 13;
		minValue = (value < minValue) ? value : minValue;
		maxValue = (value > maxValue) ? value : maxValue;
		valueCount = 1;
		suitCount = 1;
		for (hackIndex = index + 1 ; hackIndex < 5 ; hackIndex++)
			{
			if (pokerHand[hackIndex] == null)
				continue;
			valueCount += (pokerHand[hackIndex].cardRank == pokerHand[index].cardRank) ? 1 : 0;
			suitCount += (pokerHand[hackIndex].cardSuit == pokerHand[index].cardSuit) ? 1 : 0;
			}
		// a rank already counted by an earlier card is not counted again
		for (hackIndex = 0 ; hackIndex < index ; hackIndex++)
			{
			if (pokerHand[hackIndex] == null)
				continue;
			if (pokerHand[hackIndex].cardRank == pokerHand[index].cardRank)
				valueCount = 0;
			}
		if (valueCount == 4)
			fourKindCount++;
			else if (valueCount == 3)
				threeKindCount++;
			else if (valueCount == 2)
				twoKindCount++;
		if (suitCount == 5)
			isFlush = true;
		}

	// check for various valid hand types
	if (isFlush)
		{
		if (maxValue - minValue == 4)
			{
			if (maxValue == 12)
				{
				// straight flush to ace
				return(9);
				}
			// straight flush
			return(8);
			}
		// flush
		return(5);
		}
	if (fourKindCount != 0)
		{
		// four of a kind hand
		return(7);
		}
	if (threeKindCount != 0)
		{
		// three of a kind or a full house
		return((twoKindCount != 0) ? 6 : 3);
		}
	if (twoKindCount > 1)
		{
		// two pair
		return(2);
		}
	if (twoKindCount != 0)
		{
		// one pair
		return(1);
		}

	// look for a straight
	if ((maxValue - minValue == 4) && (numOfEmpties == 0))
		return(4);

	// no hand
	return(0);
}


/**
	calcPokerScore()
	Calculate score for poker solitaire.
*/
private int calcPokerScore()
{
	int rowIndex,columnIndex;
	int score;
	card[] pokerHand;


	// initialize
	if (gameLayout.customRule != layout.customRules.pokerSolitaire)
		return(0);
	if (gameLayout.numberOfPiles < 26)
		return(0);
	pokerHand = new card[5];

	// build poker hand
	score = 0;
	for (rowIndex = 0 ; rowIndex < 5 ; rowIndex++)
		{
		// get poker hand for row
		for (columnIndex = 0 ; columnIndex < 5 ; columnIndex++)
			pokerHand[columnIndex] = gameLayout.pileArray[1 + columnIndex + rowIndex * 5].cardArray[0];
		pokerHands[rowIndex] = calcPokerHand(pokerHand);
		score += kPokerScores[pokerHands[rowIndex]];

		// get poker hand for column
		for (columnIndex = 0 ; columnIndex < 5 ; columnIndex++)
			pokerHand[columnIndex] = gameLayout.pileArray[1 + rowIndex + columnIndex * 5].cardArray[0];
		pokerHands[rowIndex+5] = calcPokerHand(pokerHand);
		score += kPokerScores[pokerHands[rowIndex+5]];
		}

	// return total score based on the ten 5 card hands(5 rows + 5 cols)
	return(score);
}

}
