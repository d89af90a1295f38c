/*
 * Builds the 3D models for a card game's table, placeholders, shadows, symbol overlays, single
 * cards and batched decks, and keeps their materials in step with the chosen theme. Two instances
 * share the static models: one drives full shaders and one a reduced "fast" path, and the static
 * active points at whichever is in use. classInit must run first: it creates both instances, each
 * loading graphic lists and stored prefs, resolves the card shape, and then builds every model.
 * classStartup is then polled until all of them are ready to render. Setters change theme
 * settings, may save them, and rewrite the shared materials; the flagInternal static forces
 * re-application and blocks cascades between setters.
 */
package app.solitaire;

import app.arcade.skybox;

import rendering.core.renderer;
import rendering.core.sample3D;
import rendering.core.shaderSetup;
import rendering.core.textures;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.math.matrix3x3;
import rendering.math.matrix4x4;
import rendering.math.quat4;
import rendering.model.mdlMaterial;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;
import rendering.model.mdlText;
import rendering.paths.linePath;
import rendering.platform.myFile;
import rendering.platform.myRandom;
import rendering.platform.myRender;
import rendering.platform.myTexture;
import rendering.shapes.disc;
import rendering.shapes.rectangle;
import rendering.shapes.roundRect;
import rendering.shapes.shape;

import tools.common.colorDef;
import tools.common.localize;
import tools.platform.myPrefs;

//*******************************************************************
//**	************************** graphics **************************
//*******************************************************************

public class graphics {


//**********************************
//*	constants
//**********************************

//	some color defs
private static float[] kPlaceholderHilite             = { 1.0f, 0.70f, 0.2f };	//placeholder highlight
/**
 * Used wherever a background channel must show uncolored, both outside solitaire mode and when the
 * current background reports too few color slots.
 */
private static float[] kColorWhite                    = { 1.0f, 1.0f, 1.0f };

/**
 * Folders for the suit, court-art and rank images. createModelCards, createModelSymbols and
 * setCardEmboss join file names onto these to texture materials.
 */
private static final String kPathSuits              = "[APP_DATA]/solitaire/suits/";
private static final String kPathFaces              = "[APP_DATA]/solitaire/faces/";
private static final String kPathRanks              = "[APP_DATA]/solitaire/ranks/";

//	tags
private static int kTagStartColor             = fileString.tagToInt("c");

//	card symbols shown on placeholders
public enum cardSymbols { none, end, forbidden, indirect,															//0 - 3
							redeal, rearrange,  rankA, rank2, rank3, rank4, rank5, rank6, rank7, rank8, rank9, rank10, rankJ, rankQ, rankK, rankK2A,		//4 - 19
							num0, num1, num2, num3, num4, num5, num6, num7, num8, num9 };			//20 - 29
/**
 * Symbol values are plain ordinals, so the enum's order is part of the contract. renderPlaceHolder
 * subtracts one to pick a group in the symbol model: end (1) maps to group 0 and num0 (20) maps to
 * group 19. Inserting a constant shifts every later symbol onto the wrong overlay.
 */
public static int convertCardSymbolToValue( cardSymbols theSymbols ) { return theSymbols.ordinal(); }
/**
 * This is the inverse of the ordinal mapping. A value outside 0–29 makes the values() lookup throw
 * ArrayIndexOutOfBoundsException, so callers must pass a value that came from
 * convertCardSymbolToValue.
 */
public static cardSymbols convertValueToCardSymbol( int theValue ) {
	final cardSymbols[] cardSymbols_values = cardSymbols.values();
	return cardSymbols_values[theValue];
	}


//**********************************
//*	class variables
//**********************************

private static boolean classIsInitialized = false;
/**
 * classStartup sets this once both theme lists are ready and every static model except the decks
 * has been prepared for rendering. classDispose clears it together with classIsInitialized.
 */
private static boolean classIsPrepared = false;

/**
 * Chooses whether the skybox shows the active theme's background values or the separate outside
 * settings; setSolitaireMode and setBackground branch on it.
 */
private static boolean solitaireMode;
/**
 * Background index used outside solitaire mode. classInit seeds it from the name "Space", and
 * setBackground replaces it when it is called in neither solitaire mode nor with forSolitaire set.
 */
private static int backgroundOther;
private static localize localizer = null;
/**
 * True while the reduced path is in use. It is stored inverted as the "advanced_graphics"
 * preference, and classInit and setFastGraphics both point active at grFast when it is true and at
 * grNormal otherwise.
 */
public static boolean fastGraphics;
/**
 * When true, cards get thickness, a bevelled side wall and rounded outlines. When false, they are
 * flat rectangles drawn by the card shader categories. The value is stored as "card_3d".
 */
public static boolean cardReal3D;

private static mdlModel modelCardTable;													//table
private static mdlModel modelCard, modelPlaceHolder, modelCardShadow, modelSymbols;		//cards
private static mdlModel modelDeck1, modelDeck2;											//card decks
private static mdlModel modelDeckShadow1, modelDeckShadow2;								//card deck shadows
/**
 * Per-card texture offsets and animation time shifts, indexed by a 0–51 master value in
 * renderCard. randomizeCardUV refills them whenever the shape or the front changes.
 */
private static double[] randomCardOffsetX = new double[ 52 ];
private static double[] randomCardOffsetY = new double[ 52 ];
private static double[] randomCardTiming = new double[ 52 ];
/**
 * Per-card flags indexed by valueMaster. prepareCardForDeck writes them and prepareCardDeckModel
 * reads them to choose each card's shader mode. A flag keeps its value until that card is prepared
 * again.
 */
private static boolean[] cardIsHighlighted = new boolean[ 208 ];						//highlight this card?
private static boolean[] cardIsBlank = new boolean[ 208 ];								//show blank card instead of front?
private static boolean[] cardIsShadow = new boolean[ 208 ];								//show shadow instead of front?
/**
 * Descriptions returned by the lists' applyGraphic for the current shape, front, back and table.
 * They are static and shared by both instances, so they reflect whichever instance applied a
 * graphic last.
 */
private static graphicMat matCardShape, matCardFront, matCardBack, matCardTable;			//materials
public static double cardAspectX, cardAspectY;
/**
 * Frame time at which renderCard last rotated the front or back reflection matrix. Comparing
 * against it makes the rebuild happen at most once per distinct currentTime, however many cards
 * are drawn.
 */
private static double cardFrontTime, cardBackTime;					//reflected timings
/**
 * While this is true, setters re-apply a value even if it is unchanged and skip their own cascades
 * into other setters. Each caller sets it, makes its calls, and clears it again.
 */
private static boolean flagInternal;									//true while updating graphics with flag = false for all

/**
 * Every static builder reads settings through this pointer, so it must be set before any create
 * method runs.
 */
public static graphics active;					//point to active graphics: fast or normal?
public static graphics grFast;					//"fast" card shaders
public static graphics grNormal;				//full-strength shaders

//	groups/materials per card graphic
private static int cardGroupBack;				//card group index to back of card
private static int cardGroupFront;				//group to front of card
/**
 * These are indices into modelCard set by createModelCards. The suit, rank and court groups are
 * each built as one consecutive run (13, 13 and 3), and the suit and court materials as runs of 4.
 * renderCard reaches any one of them by adding the rank or suit to the first index.
 */
private static int cardGroupSuits;				//card suit symbols
private static int cardGroupRanks;				//rank symbols
private static int cardGroupFaces;				//court card art per suit
private static int cardMatSuits;				//materials for suits
private static int cardMatRanksRed;				//material for red ranks
private static int cardMatRanksBlk;				//black as a material
private static int cardMatFaces;				//court card art per suit
/**
 * Number of base materials in modelCard. Every base material m has a highlight copy at m +
 * cardMatHilites, and renderCard and setCardEmboss both depend on that pairing.
 */
private static int cardMatHilites;				//first highlighted material


//**********************************
//*	instance variables
//**********************************

//	essence
public boolean fastInstance;				//"fast" card shaders
/**
 * setCardShape sets this when it swaps the card-shape textures. isWaitingForTextures polls and
 * clears it, and placeholders and single cards are skipped while it stays true.
 */
private boolean waitingForTextures;			//true when card textures are loading

/**
 * Index into matsCardShape. setCard3D briefly stores -27, a value no real entry holds, so that
 * setCardShape cannot return early on an unchanged shape.
 */
public int cardShape;						//currently active card shape

/**
 * Theme list built from this instance in the constructor. The live theme below is what every
 * setter reads and writes and what prefsWrite serializes.
 */
public themeList themes;
public theme settings;						//active graphic settings

//	data files, etc.
private graphicList matsCardFront;
private graphicList matsCardBack;
private graphicList matsCardTable;
private graphicList matsCardShape;
/**
 * Raw text of the built-in lists, kept after parsing into the graphicList fields. The front text
 * stays null for the fast instance.
 */
private fileString matFileCardShape;
private fileString matFileCardFront;
private fileString matFileCardBack;
private fileString matFileCardTable;


//**********************************
//*	class access
//**********************************

public static boolean getSolitaireMode() { return solitaireMode; }
/**
 * Switching into solitaire mode applies every background value from the active theme and re-colors
 * both color slots. Switching out uses fixed specs, white, no rotation and backgroundOther.
 * skybox.setBackground is called only when the index differs from the skybox's current one, so an
 * unchanged background is not loaded again.
 */
public static void setSolitaireMode( boolean isSolitaire ) {
	solitaireMode = isSolitaire;
	int currBack = skybox.getBackground();
	if ( solitaireMode ) {
		skybox.setBackgroundEffect( active.settings.backgroundEffect );
		skybox.setBackgroundSpecs( active.settings.backgroundDensity, active.settings.backgroundWeight, active.settings.backgroundFlag );
		if ( currBack != active.settings.background ) skybox.setBackground( active.settings.background, fastGraphics );
		active.setBackgroundColor( null, false, false);
		active.setBackgroundColor( null, true, false);
		skybox.setBackgroundRotation( active.settings.backgroundRotation );
	} else {
		skybox.setBackgroundEffect( sample3D.effects.none );
		skybox.setBackgroundSpecs( 38.0, 0.025, false);
		if ( currBack != backgroundOther ) skybox.setBackground( backgroundOther, fastGraphics );
		skybox.setBackgroundColor( kColorWhite, false );
		skybox.setBackgroundColor( kColorWhite, true );
		skybox.setBackgroundRotation( null );
	}
}


//*******************************************************************
//**	************************** card shaders ***********************
//*******************************************************************


/*	call prepareCardForDeck after updating card states and before rendering
*/
static public void prepareCardForDeck( renderer draw, layout theLayout, card theCard, boolean isHilited, boolean isBlank, boolean isShadow ) {
	// The flags are stored by master value for prepareCardDeckModel. The current modelview, which
	// places this card, is then copied as 16 floats into the slot chosen by the card's draw
	// position. Callers must do this for each card before renderCardDeck draws the batch.
	cardIsHighlighted[ theCard.valueMaster ] = isHilited;
	cardIsBlank[ theCard.valueMaster ] = isBlank;
	cardIsShadow[ theCard.valueMaster ] = isShadow;
	// cardOrderReverse gives the card's position in the draw order. Each position owns 16
	// consecutive floats of the bone array, one 4x4 matrix.
	int curOrder = theLayout.cardOrderReverse[ theCard.valueMaster ];

	// When the renderer needs the arrays split, positions from 52 up are rebased to zero for the
	// second array. Position 60 writes floats 128–143 of cardBones2, while position 5 writes
	// floats 80–95 of cardBones.
	if ( myRender.customMustBeSplit && curOrder >= 52 ) curOrder = ( curOrder - 52 ) * 16;
	else curOrder *= 16;		//4 x 4 matrix for each card

	//  current modelview places the card
	matrix4x4 activeWorld = draw.activeCamera.envModelviewMatrix;

	// This repeats the split test from above. The rebased offset is only valid in cardBones2;
	// written into cardBones it would overwrite an earlier card's matrix.
	if ( myRender.customMustBeSplit && theLayout.cardOrderReverse[ theCard.valueMaster ] >= 52 ) {
		for ( int r = 0; r < 16; r++ ) shaderSetup.cardBones2[ curOrder + r ] = (float) activeWorld.matrix[ r ];
	} else {
		for ( int r = 0; r < 16; r++ ) shaderSetup.cardBones[ curOrder + r ] = (float) activeWorld.matrix[ r ];
	}

	}		// end of prepareCardForDeck


//*******************************************************************
//**	************************** load models ************************
//*******************************************************************


private static void createModelSymbols() {
	// The old overlay model is disposed first, so this can run again. renderPlaceHolder enables
	// one group by symbol ordinal minus one, so groups are appended in enum order: END, X, three
	// button plates, thirteen rank cells, the K-to-A pair, then the digits 0–9.
	if (modelSymbols != null) { modelSymbols.dispose(); modelSymbols = null; }
	modelSymbols = new mdlModel();

	int tempMat;
	//  END
	mdlText tempText = new mdlText( "END", true);
	tempText.model.scale( 0.6 );
	tempText.model.rotate( 45.0, 0.0, 0.0, 1.0 );
	tempText.model.offset( 0.09, 0.0, 0.0);

	//  put into model
	modelSymbols.mergeModel( tempText.model, -1 );
	// The first text merge passes -1 and creates the text material. Its index is kept so the X and
	// digit merges reuse it instead of adding new materials.
	tempMat = modelSymbols.numMaterials - 1;
	tempText.model = null;  tempText.dispose();

	//  X
	tempText = new mdlText( "X", true);
	modelSymbols.mergeModel( tempText.model, tempMat );
	if ( tempMat < 0 ) tempMat = modelSymbols.numMaterials - 1;			//first merge, save this material index
	tempText.model = null;  tempText.dispose();

	//  button images for the next symbols
	int tempplatesMat = modelSymbols.addNewMaterial();
	// All three button plates share this one material. Each rectangle picks its own cell of the
	// button sheet through the last four UV bounds it is given.
	modelSymbols.materialArray[ tempplatesMat].setTexture( mdlMaterial.targetMap.diffuse, "[APP_DATA]/ui/", "buttons.png" );

	int tempplateSq = 0;
	tempplateSq = modelSymbols.addShape( new rectangle( -0.5, -0.5, 0.5, 0.5, 0.0, 0.875, 0.25, 1.0, true), 0, -1 );
	modelSymbols.groupArray[ tempplateSq ].materialIndex = tempplatesMat;

	tempplateSq = modelSymbols.addShape( new rectangle( -0.5, -0.5, 0.5, 0.5, 0.75, 0.25, 1.0, 0.375, true), 0, -1 );
	modelSymbols.groupArray[ tempplateSq ].materialIndex = tempplatesMat;

	tempplateSq = modelSymbols.addShape( new rectangle( -0.5, -0.5, 0.5, 0.5, 0.25, 0.0, 0.5, 0.125, true), 0, -1 );
	modelSymbols.groupArray[ tempplateSq ].materialIndex = tempplatesMat;

	//  add the 13 rank symbols
	int ranksMat = modelSymbols.addNewMaterial();
	modelSymbols.materialArray[ ranksMat].setTexture( mdlMaterial.targetMap.diffuse, kPathRanks, "ranks-ar-essence.png" );

	for ( int r = 0; r < 13; r++ ) {
		int tempplateSq2 = 0;
		// Ranks sit in a 4x4 atlas: r % 4 picks the v band and r / 4 picks the u band counting
		// from the right. For r = 5 the cell is u 0.5–0.75, v 0.25–0.5; for r = 12 it is u 0–0.25,
		// v 0–0.25.
		tempplateSq2 = modelSymbols.addShape( new rectangle( -0.5, -0.5, 0.5, 0.5, 1.0 - 0.25 * ( r / 4 ) - 0.25, 0.25 * ( r % 4 ), 1.0 - 0.25 * ( r / 4 ), 0.25 * ( r % 4 ) + 0.25, true), 0, -1 );
		modelSymbols.groupArray[ tempplateSq2 ].materialIndex = ranksMat;
		}

	//  K to A: both ranks in one group
	int tempplateZ = 0;
	// Two small rectangles in opposite corners go into one group. The first uses the r = 12 cell
	// and the second, passed that group index, uses the r = 0 cell, so the K and the A are shown
	// together for one symbol.
	tempplateZ = modelSymbols.addShape( new rectangle( -0.1, -0.5, 0.5, 0.1, 1.0 - 0.25 * 3 - 0.25, 0.25 * 0, 1.0 - 0.25 * 3, 0.25 * 0 + 0.25, true), 0, -1 );
	tempplateZ = modelSymbols.addShape( new rectangle( -0.5, -0.1, 0.1, 0.5, 1.0 - 0.25 * 0 - 0.25, 0.25 * 0, 1.0 - 0.25 * 0, 0.25 * 0 + 0.25, true), 0, tempplateZ );
	modelSymbols.groupArray[ tempplateZ ].materialIndex = ranksMat;

	//  number overlays

	for ( int v = 0; v < 10; v++ ) {
		mdlText tempText2 = new mdlText( Integer.toString( v ), true);
		modelSymbols.mergeModel( tempText2.model, tempMat );
		if ( tempMat < 0 ) tempMat = modelSymbols.numMaterials - 1;			//first merge, save this material index
		tempText2.model = null;  tempText2.dispose();
		}

	//  fix all materials
	for ( int m = 0; m < modelSymbols.numMaterials; m++ ) {
		mdlMaterial theMat = modelSymbols.materialArray[ m ];
		// Every symbol material, text and image alike, is reset to the same lighting with depth
		// writes off. This loop must stay after the last material is added, or a later material
		// would keep its defaults.
		theMat.materialAmbient[ 0 ] = theMat.materialAmbient[ 1 ] = theMat.materialAmbient[ 2 ] = 0.8f;
		theMat.materialDiffuse[ 0 ] = theMat.materialDiffuse[ 1 ] = theMat.materialDiffuse[ 2 ] = 0.8f;
		theMat.materialSpecular[ 0 ] = theMat.materialSpecular[ 1 ] = theMat.materialSpecular[ 2 ] = 0.35f;
		theMat.materialShininess = 6.0f;
		theMat.suppressDepth = true;
		}
	// The overlay is lifted slightly in z so it sits above the placeholder it is drawn over.
	modelSymbols.offset( 0.0, 0.0, 0.0001 );			//  push a bit

	//  disable all
	for ( int g = 0; g < modelSymbols.numGroups; g++ ) modelSymbols.groupArray[ g ].disabled = true;

	// All groups start disabled. renderPlaceHolder enables one for a single draw and disables it
	// again afterwards.
	modelSymbols.setReadyState();

	}		// end of createModelSymbols


private static void createModelTable() {
	//  (re)create model
	if (modelCardTable != null) { modelCardTable.dispose(); modelCardTable = null; }
	// One unit rectangle with three materials: 0 for the table surface, 1 for a dark, translucent
	// placeholder fill, and 2 for the grid overlay. renderCardTable switches the single group
	// between these indices for each draw, and setTableGridColor writes material 2, so the order
	// here is fixed.
	modelCardTable = new mdlModel();
	int tempShape = modelCardTable.addShape( new rectangle( 1.0, 1.0, 1.0, true ), 0, -1 );
	int tempMat = modelCardTable.addNewMaterial();
	modelCardTable.groupArray[ tempShape ].materialIndex = tempMat;
	mdlMaterial theMat = modelCardTable.materialArray[ tempMat ];			//  the table
	theMat.culling = mdlMaterial.cullType.noCull;
	theMat.waitForTextures = true;

	//  1: dark and semi-transparent for the placeholders
	tempMat = modelCardTable.addNewMaterial();
	theMat = modelCardTable.materialArray[ tempMat ];
	theMat.culling = mdlMaterial.cullType.noCull;
	theMat.suppressDepth = true;
	theMat.materialAmbient[ 0 ] = theMat.materialDiffuse[ 0 ] = 0.0f;
	theMat.materialAmbient[ 1 ] = theMat.materialDiffuse[ 1 ] = 0.0f;
	theMat.materialAmbient[ 2 ] = theMat.materialDiffuse[ 2 ] = 0.0f;
	theMat.materialAlpha = 0.35f;

	//  2: table grid
	tempMat = modelCardTable.addNewMaterial();
	theMat = modelCardTable.materialArray[ tempMat ];
	theMat.culling = mdlMaterial.cullType.noCull;
	theMat.suppressDepth = true;
	theMat.materialAmbient[ 0 ] = theMat.materialDiffuse[ 0 ] = 0.0f;
	theMat.materialAmbient[ 1 ] = theMat.materialDiffuse[ 1 ] = 0.750f;
	theMat.materialAmbient[ 2 ] = theMat.materialDiffuse[ 2 ] = 0.0f;
	theMat.materialSpecular[ 0 ] = 0.1f;
	theMat.materialSpecular[ 1 ] = 0.3f;
	theMat.materialSpecular[ 2 ] = 0.1f;
	theMat.materialShininess = 32.0f;
	theMat.materialAlpha = 0.3333f;
	theMat.materialReflect = -3.0f / 10.0f;
	theMat.setTexture( mdlMaterial.targetMap.diffuse, "[APP_DATA]/solitaire/", "grid.png" );
	modelCardTable.createTangents( false);

	//  apply current settings
	flagInternal = true;
	active.setTableGridColor( active.settings.tableGridColor, false);
	active.setCardTable( active.settings.cardTable, false);
	flagInternal = false;

	modelCardTable.setReadyState();

	}		// end of createModelTable


/**
 * Derives every card layout size from the card aspect and the shape's layout type, then rebuilds
 * the placeholder, shadow and card models. It needs matCardShape, cardAspectX/Y and
 * active.settings, all of which setCardShape provides. The card model holds a back, a front, 13
 * pip groups, 13 rank groups and 3 court groups, plus a highlight copy of every material.
 */
private static void createModelCards() {

//**	settings
	String[] suitNumberImages = { "suits-heart.png", "suits-spade.png", "suits-diamond.png", "suits-club.png" };
	String[] faceImages = { "faces-heart.png", "faces-spade.png", "faces-diamond.png", "faces-club.png" };

	// With the default layout and a 0.7 x 1.0 card this gives: sqEdge 0.7, sqInset 0.07, sqNumRect
	// 0.168, sqCornerX 0.672, sqNumX 0.504, sqCornerY 0.93, sqRankPos 0.762, sqNumFont 0.126 and
	// sqNumY 0.468.
	double sqEdge = ( cardAspectX < cardAspectY ) ? cardAspectX : cardAspectY;						//  square card needs this variable
	double sqThickness = cardReal3D ? 0.0125 : 0.0;				//  half thickness of 3D cards
	double sqInset = sqEdge * 0.1;
	double sqNumRect = sqEdge * 0.24;
	double sqCornerX = cardAspectX - sqEdge * 0.04;
	double sqNumX = sqCornerX - sqNumRect;
	double sqCornerY = cardAspectY - sqInset;
	double sqRankPos = sqCornerY - sqNumRect;
	double sqNumFont = sqEdge * 0.18;
	double sqNumY = sqRankPos - sqNumRect - sqNumFont;
	double sqLayoutX = cardAspectX * 0.33, sqLayoutY = cardAspectY * 0.4;				//  pip layout spread
	double sqFaceH = sqEdge * 0.5, sqFaceW = sqEdge * 0.8, sqFaceC = sqEdge * 0.15;		//  face art half-size, corner suit size
	double sqFaceCornerX = sqFaceH - sqFaceC * 1.2, sqFaceCornerY = sqFaceW - sqFaceC * 1.25;
	// These four have no default value. Every branch below, including the final else, assigns
	// them, so a new layout type must set all four as well.
	double sqFaceCornerS, sqPipW, sqPipH, sqRankOff;
	double addX = 0.0, addY = 0.0;		//  offsets for face art
	int sqFaceType = 0;					//  0 = full face art with both corner suits, 1 = half face art

	// Offset for every symbol mesh. It shifts the mesh by the shape's offsets and lifts it 0.001
	// above the face; a repeat value other than 0 or 1 also scales x and y.
	matrix4x4 offMatrix = new matrix4x4();
	offMatrix.createTranslateMatrix( matCardShape.offsetX, matCardShape.offsetY, 0.001 );
	if ( matCardShape.numRepeat != 0.0 && matCardShape.numRepeat != 1.0 ) offMatrix.scaleMatrix( matCardShape.numRepeat, matCardShape.numRepeat, 1.0 );

	// Corners layout: index cells grow to 0.3·sqEdge, the suit index y is placed inside the rank
	// cell (sqRankPos + cell − font), the face art and its corner marks shrink to 0.9, and pips
	// are fixed at 0.16·sqEdge.
	if ( matCardShape.cardLayout == graphicMat.cardLayouts.corners ) {
		sqNumRect = sqEdge * 0.3;
		sqNumFont = sqEdge * 0.25;
		sqRankOff = sqCornerX - sqNumRect;
		sqRankPos = sqCornerY - sqNumRect;
		sqNumY = sqRankPos + ( sqNumRect - sqNumFont );
		sqFaceH *= 0.9;
		sqFaceW *= 0.9;
		sqFaceC *= 0.9;
		sqFaceCornerX *= 0.9;
		sqFaceCornerY *= 0.9;
		sqPipW = sqPipH = sqEdge * 0.16;
		sqNumX = -sqRankOff;
		sqLayoutY = cardAspectY * 0.36;
		sqFaceCornerS = sqFaceC;
		}
	else if ( matCardShape.cardLayout == graphicMat.cardLayouts.large ) {
		// Large layout: sqPipW is 0.95 of sqNumFont while it still holds its default, because
		// sqNumFont is reassigned only on the next lines. With sqEdge 0.7 the pips are 0.95 ×
		// 0.126 ≈ 0.12. The face art is scaled by 1.6 and drawn as half art (sqFaceType 1). Pips
		// are moved by addY and the art by addX + addY, and only the upper-left indices are added
		// below.
		sqNumRect = sqEdge * 0.48;
		sqRankOff = sqNumRect * 0.9;
		sqRankPos = cardAspectY - sqFaceC - sqNumRect;
		sqPipW = sqPipH = sqNumFont * 0.95;
		sqNumFont = sqEdge * 0.4;
		sqNumY = sqRankPos + ( sqNumRect - sqNumFont );
		sqLayoutX *= 1.25;
		sqLayoutY *= 0.95;
		addY = 0.0 - sqNumRect;
		sqFaceH *= 1.6;
		sqFaceW *= 1.6;
		sqFaceCornerS = sqFaceC * 1.6;
		sqFaceCornerX *= 1.6;
		sqFaceCornerY *= 1.6;
		sqNumX = -sqRankOff;
		addX = -0.5 * sqFaceW;
		sqFaceType = 1;
		}
	else if ( matCardShape.cardLayout == graphicMat.cardLayouts.skinny ) {
		// Skinny layout: it shares the large layout's big index cells and rank placement but keeps
		// full art and both corner indices, and spreads pips wider (0.4 of the width) and shorter
		// (0.3 of the height).
		sqNumRect = sqEdge * 0.48;
		sqNumFont = sqEdge * 0.4;
		sqRankOff = sqNumRect * 0.9;
		sqRankPos = cardAspectY - sqFaceC - sqNumRect;
		sqNumX = -sqRankOff;
		sqNumY = sqRankPos + ( sqNumRect - sqNumFont );
		sqLayoutX = cardAspectX * 0.4;
		sqPipW = sqPipH = sqEdge * 0.2;
		sqLayoutY = cardAspectY * 0.30;
		sqFaceCornerS = sqFaceC;
		}
	else if ( matCardShape.cardLayout == graphicMat.cardLayouts.wide ) {
		// Wide layout: index cells of 0.36·sqEdge, and pip columns spread over 0.6 of the card
		// height, so ranks with four pips per column stretch taller than in the default.
		sqNumRect = sqEdge * 0.36;
		sqNumFont = sqEdge * 0.27;
		sqNumX = sqCornerX - sqNumRect;
		sqRankPos = sqCornerY - sqNumRect;
		sqNumY = sqRankPos - sqNumRect - sqNumFont;
		sqPipW = sqPipH = sqEdge * 0.19;
		sqLayoutX = cardAspectX * 0.3;
		sqLayoutY = cardAspectY * 0.6;
		sqRankOff = sqNumX;
		sqFaceCornerS = sqFaceC;
		}
	else if ( matCardShape.cardLayout == graphicMat.cardLayouts.square ) {
		// Square layout: only the pip size, vertical spread and rank offset change; the index
		// sizes keep their defaults.
		sqPipW = sqPipH = sqEdge * 0.16;
		sqLayoutY = cardAspectY * 0.5;
		sqRankOff = sqNumX;
		sqFaceCornerS = sqFaceC;
		}
	else if ( matCardShape.cardLayout == graphicMat.cardLayouts.round ) {
		// Round layout: the face art and its corner marks shrink to 0.8. Pips take the corner-mark
		// size sqFaceC, and ranks are placed by the inset from the card edge, so they stay inside
		// the disc.
		sqNumRect = sqEdge * 0.22;
		sqNumFont = sqEdge * 0.165;
		sqRankPos = cardAspectY - sqEdge * 0.6 - sqNumRect;
		sqFaceW *= 0.8;
		sqFaceCornerX *= 0.8;
		sqLayoutY = cardAspectY * 0.5;
		sqFaceCornerS = sqFaceC * 0.8;
		sqRankOff = cardAspectX - sqInset - sqNumRect;
		sqNumY = sqRankPos - sqNumRect - sqNumFont;
		sqLayoutX = cardAspectX * 0.275;
		sqFaceH *= 0.8;
		sqPipW = sqPipH = sqFaceC;
		sqFaceCornerY *= 0.8;
		sqNumX = sqRankOff;
		}
	else {
		// Default layout: the rank offset equals the suit index x, and pips are as large as the
		// index font.
		sqRankOff = sqNumX;
		sqPipW = sqPipH = sqNumFont;
		sqFaceCornerS = sqFaceC;
		}		// end of card shape data


//**	placeholder model
	if (modelPlaceHolder != null) { modelPlaceHolder.dispose(); modelPlaceHolder = null; }
	modelPlaceHolder = new mdlModel();

	//  placeholder shapes
	shape placeholderShape;
	// In 3D the placeholder is a flat disc for round shapes and a rounded rectangle for the rest.
	// In 2D it is a plain rectangle that the card-placeholder shader cuts to the card outline.
	if ( cardReal3D ) {
		if ( matCardShape.cardLayout == graphicMat.cardLayouts.round ) placeholderShape = new disc( cardAspectX, 48, true, false );			//  circle
		else placeholderShape = new roundRect( cardAspectX, cardAspectY, cardAspectX * 0.25, 0.0, 9, true );							//  flat for deck
		}
	else placeholderShape = new rectangle( cardAspectX, cardAspectY, 1.0, true );

//**	placeholder shapes
	int tempShape = modelPlaceHolder.addShape( placeholderShape, 0, -1 );
	int tempMat = modelPlaceHolder.addNewMaterial();
	modelPlaceHolder.groupArray[ tempShape ].materialIndex = tempMat;
	mdlMaterial theMat = modelPlaceHolder.materialArray[ tempMat ];			//  the placeholder
	if ( !cardReal3D ) theMat.shaderCat = shaderSetup.shaderCategory.cardPlace;
	theMat.materialAmbient[ 0 ] = theMat.materialDiffuse[ 0 ] = 1.0f;
	theMat.materialAmbient[ 1 ] = theMat.materialDiffuse[ 1 ] = 1.0f;
	theMat.materialAmbient[ 2 ] = theMat.materialDiffuse[ 2 ] = 1.0f;
	theMat.materialSpecular[ 0 ] = theMat.materialSpecular[ 1 ] = theMat.materialSpecular[ 2 ] = 0.15f;
	theMat.materialShininess = 6.0f;
	theMat.materialAlpha = 0.65f;
	theMat.culling = mdlMaterial.cullType.noCull;
	theMat.suppressDepth = true;
	theMat.textureRepeat = false;

	//  1: special for hilighted placeholder
	tempMat = modelPlaceHolder.addNewMaterial();
	theMat = modelPlaceHolder.materialArray[ tempMat ];
	// Material 1 copies material 0 and changes only its color and alpha, so material 0 must be
	// complete before this copy. renderPlaceHolder picks 1 for an active placeholder and 0
	// otherwise.
	theMat.copyMaterial( modelPlaceHolder.materialArray[ 0 ] );
	theMat.materialAmbient[ 0 ] = theMat.materialDiffuse[ 0 ] = kPlaceholderHilite[ 0 ];				//  bright yellow-orange
	theMat.materialAmbient[ 1 ] = theMat.materialDiffuse[ 1 ] = kPlaceholderHilite[ 1 ];
	theMat.materialAmbient[ 2 ] = theMat.materialDiffuse[ 2 ] = kPlaceholderHilite[ 2 ];
	theMat.materialAlpha = 0.9f;
	// Tangents are built only for the 2D placeholder shader category. In 3D this code leaves
	// shaderCat unset.
	if ( theMat.shaderCat == shaderSetup.shaderCategory.cardPlace ) modelPlaceHolder.createTangents( false);

	modelPlaceHolder.setReadyState();


//**	card shadow model
	if (modelCardShadow != null) { modelCardShadow.dispose(); modelCardShadow = null; }
	// The shadow uses the same outline choice as the placeholder: a dark, mostly transparent fill
	// drawn with depth writes suppressed.
	modelCardShadow = new mdlModel();

	shape cardShadowShape;
	if ( cardReal3D ) {
		if ( matCardShape.cardLayout == graphicMat.cardLayouts.round ) cardShadowShape = new disc( cardAspectX, 48, true, false );			//  circle
		else cardShadowShape = new roundRect( cardAspectX, cardAspectY, cardAspectX * 0.25, 0.0, 9, true );							//  flat for deck
		}
	else cardShadowShape = new rectangle( cardAspectX, cardAspectY, 1.0, false );
	tempShape = modelCardShadow.addShape( cardShadowShape, 0, -1 );
	modelCardShadow.groupArray[ tempShape ].materialIndex = modelCardShadow.addNewMaterial();
	theMat = modelCardShadow.materialArray[ modelCardShadow.groupArray[ tempShape ].materialIndex ];
	theMat.materialAmbient[ 0 ] = theMat.materialDiffuse[ 0 ] = 0.125f;		//  dark
	theMat.materialAmbient[ 1 ] = theMat.materialDiffuse[ 1 ] = 0.15f;
	theMat.materialAmbient[ 2 ] = theMat.materialDiffuse[ 2 ] = 0.175f;
	theMat.materialAlpha = 0.25f;
	theMat.culling = mdlMaterial.cullType.noCull;
	theMat.suppressDepth = true;
	theMat.textureRepeat = false;
	theMat.waitForTextures = true;

	//  add card shadow image on top if 2D cards
	if ( !cardReal3D ) theMat.setTexture( mdlMaterial.targetMap.diffuse, shaderSetup.cardTextureIndexAlpha );

	// In 2D the shadow takes the card shape's alpha texture, registered by setCardShape, and draws
	// with its own shader category, so the shadow follows the card outline.
	if ( !cardReal3D ) theMat.shaderCat = shaderSetup.shaderCategory.cardShadow;

	modelCardShadow.setReadyState();


//**	card model
	if (modelCard != null) { modelCard.dispose(); modelCard = null; }
	modelCard = new mdlModel();
	modelCard.waitForTextures = true;

	shape cardFrontShape = null;		//  front-only on 2D, front with bevel on 3D
	shape cardBackShape = null;			//  back-only on 2D, back top on 3D
	// In 3D the front outline, either a disc or a rounded rectangle, is traced into a line path.
	// That path later yields the back border, the back top and the side wall.
	linePath theBevelLine = null; if ( cardReal3D ) {
		if ( matCardShape.cardLayout == graphicMat.cardLayouts.round ) {
			cardFrontShape = new disc( cardAspectX, 48, false, true );
			}
		else cardFrontShape = new roundRect( cardAspectX, cardAspectY, cardAspectX * 0.25, 1.0, 12, false );
		theBevelLine = new linePath();
		theBevelLine.createPathFromShape( cardFrontShape );
		}

	//  add card back edge border then card back top
	if ( cardReal3D ) {
		double sqBorder = cardAspectX * 0.1f;
		linePath backTraceLine = new linePath( theBevelLine);
		// The back border is a stroke 0.1·cardAspectX wide traced from the bevel path. It becomes
		// a group of its own just before the back group, which is why makeMatCardBackTrim and
		// renderCard reach the edge material as cardGroupBack − 1.
		cardBackShape = backTraceLine.newMeshOfStroke( -sqBorder, sqBorder / cardAspectX * -0.5, sqBorder / cardAspectY * -0.5, true );
		cardBackShape.createNormals( 0.5f );
		cardBackShape.mergeDuplicateVertices();
		cardBackShape.reverseFaces( true, true);			//  flip normals for the back
		cardBackShape.offset( 0.0, 0.0, -sqThickness );
		tempShape = modelCard.addShape( cardBackShape, 0, -1 );
		modelCard.groupArray[ tempShape ].materialIndex = modelCard.addNewMaterial();
		modelCard.materialArray[ modelCard.groupArray[ tempShape ].materialIndex ].suppressAlpha = true;

		//  now make card back top
		cardBackShape = new shape();
		// The back top starts as a copy of the front outline, is mapped onto the border's path,
		// and gets the same flip and depth as the border.
		cardBackShape.merge( cardFrontShape, false);
		theBevelLine.mapShape( cardBackShape, backTraceLine );
		cardBackShape.createNormals( 0.5f );
		cardBackShape.reverseFaces( true, true);			//  flip normals for the back
		cardBackShape.offset( 0.0, 0.0, -sqThickness );

		backTraceLine.dispose();  backTraceLine = null;
		}
	else cardBackShape = new rectangle( -cardAspectX, cardAspectY, 1.0, true );			//  flip x for the back

	//  card back group needs card back material
	tempShape = modelCard.addShape( cardBackShape, 0, -1 );
	// This must be recorded here: in 3D the back is the second group, after the border, and in 2D
	// it is the first.
	cardGroupBack = tempShape;
	modelCard.groupArray[ tempShape ].materialIndex = modelCard.addNewMaterial();
	mdlMaterial backMaterial = modelCard.materialArray[ modelCard.groupArray[ cardGroupBack ].materialIndex ];
	if ( cardReal3D ) backMaterial.suppressAlpha = true;
	else backMaterial.shaderCat = shaderSetup.shaderCategory.cardBack;

	//  add front with bevel, height * 2
	if ( cardReal3D ) {
		// The front face and the back face sit at +0.0125 and −0.0125 when cards are 3D. The side
		// wall is extruded by the full 0.025 between them and raised by the half thickness before
		// being merged into the front.
		shape cardBevelMesh = theBevelLine.newMeshOfExtrude( sqThickness * 2.0, 1.0, 1.0, sqThickness / cardAspectX, sqThickness / cardAspectY );
		cardBevelMesh.offset( 0.0, 0.0, sqThickness );
		theBevelLine.dispose();  theBevelLine = null;
		cardFrontShape.offset( 0.0, 0.0, sqThickness );				//  push plain card up
		cardFrontShape.merge( cardBevelMesh, true);
		cardFrontShape.createNormals( 0.5f );
		cardFrontShape.mergeDuplicateVertices();
		}
	else cardFrontShape = new rectangle( cardAspectX, cardAspectY, 1.0, true );

	//  add front group
	tempShape = modelCard.addShape( cardFrontShape, 0, -1 );
	cardGroupFront = tempShape;
	modelCard.groupArray[ cardGroupFront ].materialIndex = modelCard.addNewMaterial();
	mdlMaterial frontMaterial = modelCard.materialArray[ modelCard.groupArray[ cardGroupFront ].materialIndex ];
	if ( cardReal3D ) frontMaterial.suppressAlpha = true;
	else frontMaterial.shaderCat = shaderSetup.shaderCategory.cardFront;

	//  add 4 suit materials
	for ( int v = 0; v < 4; v++ ) {
		tempMat = modelCard.addNewMaterial();
		mdlMaterial adjMaterial = modelCard.materialArray[ tempMat ];
		adjMaterial.suppressDepth = true;
		adjMaterial.setTexture( mdlMaterial.targetMap.diffuse, kPathSuits, suitNumberImages[ v ] );
		// Four suit materials are added in the image order heart, spade, diamond, club, and only
		// the first index is kept, so they must stay back to back. renderCard uses red ranks for
		// suits 0 and 2, which matches hearts and diamonds in this order.
		if ( v == 0 ) cardMatSuits = tempMat;
		}

	//  red rank symbols
	cardMatRanksRed = modelCard.addNewMaterial();
	// Red and black ranks share one rank atlas. setCardFront later copies the heart and spade suit
	// materials' lighting into these two.
	mdlMaterial adjMaterial = modelCard.materialArray[ cardMatRanksRed ];
	adjMaterial.suppressDepth = true;
	adjMaterial.setTexture( mdlMaterial.targetMap.diffuse, kPathRanks, "ranks-ar-essence.png" );

	//  black rank symbols
	cardMatRanksBlk = modelCard.addNewMaterial();
	adjMaterial = modelCard.materialArray[ cardMatRanksBlk ];
	adjMaterial.setTexture( mdlMaterial.targetMap.diffuse, kPathRanks, "ranks-ar-essence.png" );
	adjMaterial.suppressDepth = true;

	//  add 4 face materials
	for ( int v = 0; v < 4; v++ ) {
		tempMat = modelCard.addNewMaterial();
		mdlMaterial adjMaterial2 = modelCard.materialArray[ tempMat ];
		adjMaterial2.suppressDepth = true;
		adjMaterial2.setTexture( mdlMaterial.targetMap.diffuse, kPathFaces, faceImages[ v ] );
		if ( v == 0 ) cardMatFaces = tempMat;
		}


//**	add 13 suit symbol groups
	for ( int r = 0; r < 13; r++ ) {
		// Each rank's index marks, court marks and pips all go into one group. addShape returns
		// that group and is passed it again to extend it, so tempShape2 ends as the group to
		// configure.
		int tempShape2 = 0;
		// The upper-left index sits at (−sqNumX, sqNumY). Except in the large layout, a copy with
		// negative size at (sqNumX, −sqNumY) goes to the lower right, which draws it inverted.
		shape tempRect = new rectangle( -sqNumX, sqNumY, sqNumFont, sqNumFont, 1.0, true);				//  upper left
		if ( cardReal3D ) tempRect.offset( 0.0, 0.0, sqThickness );
		tempShape2 = modelCard.addShape( tempRect, 0, -1 );
		if ( matCardShape.cardLayout != graphicMat.cardLayouts.large ) {
			tempRect = new rectangle( sqNumX, -sqNumY, -sqNumFont, -sqNumFont, 1.0, true);				//  lower right
			if ( cardReal3D ) tempRect.offset( 0.0, 0.0, sqThickness );
			tempShape2 = modelCard.addShape( tempRect, 0, tempShape2 );
			}
		// Ranks 10–12 are the court cards. They get suit marks beside the art: two marks for full
		// art, one for half art (sqFaceType 1).
		if ( r >= 10 && r <= 12 ) {		//  suit marks beside the court art
			double faceCenter = addY + addX;
			tempRect = new rectangle( 0.0 - sqFaceCornerX, faceCenter + sqFaceCornerY, sqFaceCornerS, sqFaceCornerS, 1.0, true);
			if ( cardReal3D ) tempRect.offset( 0.0, 0.0, sqThickness );
			tempShape2 = modelCard.addShape( tempRect, 0, tempShape2 );
			if ( sqFaceType == 0 ) {
				tempRect = new rectangle( 0.0 + sqFaceCornerX, faceCenter - sqFaceCornerY, -sqFaceCornerS, -sqFaceCornerS, 1.0, true);
				if ( cardReal3D ) tempRect.offset( 0.0, 0.0, sqThickness );
				tempShape2 = modelCard.addShape( tempRect, 0, tempShape2 );
				}
			}

		//  pips in 3 columns
		double addSY = matCardShape.cardLayout == graphicMat.cardLayouts.large ? 3.0 : 2.0;		//  ace pip scale
		// The pip columns sit at x = −sqLayoutX, 0 and +sqLayoutX. The counts below give r + 1
		// pips for r = 0–9: for example r = 7 puts 3 pips in each side column and 2 in the center,
		// 8 in all. Ranks 10–12 get no pips.
		for ( int b = 0; b < 3; b++ ) {
			double curX = ( sqLayoutX + sqLayoutX ) * b / 2.0 - sqLayoutX;
			int numB = 0;			//  number of pips in this column
			double layoutJ = sqLayoutY;			//  half spread of the column
			if ( b == 1 ) {
				// Center pairs use two thirds of the spread, or one half for r = 7, so they fall
				// between the side pips.
				if ( r == 0 || r == 4 || r == 6 || r == 8 ) { numB = 1; layoutJ = 0.0; }
				else if ( r == 1 || r == 7 || r == 9 ) { numB = 2; layoutJ = ( r == 7 ? 0.5 : 0.66666667 ) * sqLayoutY; }
				else if ( r == 2 ) { numB = 3; }
				}
			else {
				if ( r == 3 || r == 4 ) { numB = 2; }
				else if ( r == 5 || r == 6 || r == 7 ) { numB = 3; }
				else if ( r == 8 || r == 9 ) { numB = 4; }
				}

			for ( int s = 0; s < numB; s++ ) {
				// Pips are spread evenly from −layoutJ to +layoutJ: with 3 pips and layoutJ 0.4
				// they sit at −0.4, 0 and 0.4. A single pip sits at 0, and for r = 6 the center
				// pip is then raised by half of sqLayoutY.
				double curY = ( numB == 1 ) ? 0.0 : ( layoutJ + layoutJ ) * s / ( numB - 1 ) - layoutJ;
				if ( r == 6 && b == 1 ) curY += sqLayoutY * 0.5;
				// Pips below the middle get a negative size, so they draw inverted. The ace's
				// single center pip is enlarged instead, by 2 or by 3 in the large layout.
				if ( r == 0 && b == 1 ) tempRect = new rectangle( 0.0 + curX, addY + curY, sqPipW * addSY, sqPipH * addSY, 1.0, true);				//  big center pip on ace
				else if ( curY < 0.0 ) tempRect = new rectangle( 0.0 + curX, addY + curY, -sqPipW, -sqPipH, 1.0, true);				//  rotate symbols if in lower half
				else tempRect = new rectangle( 0.0 + curX, addY + curY, sqPipW, sqPipH, 1.0, true);
				if ( cardReal3D ) tempRect.offset( 0.0, 0.0, sqThickness );
				tempShape2 = modelCard.addShape( tempRect, 0, tempShape2 );
				}

			}
		// The offset matrix is applied through the group's one mesh, so every piece added to this
		// rank moves together.
		modelCard.meshArray[ modelCard.groupArray[ tempShape2 ].meshIndex ].applyMatrix( offMatrix, false);
		// Groups start disabled with the heart material. renderCard enables one rank's group, sets
		// the suit's material for the draw, and disables it again afterwards.
		if ( r == 0 ) cardGroupSuits = tempShape2;
		modelCard.groupArray[ tempShape2 ].disabled = true;
		modelCard.groupArray[ tempShape2 ].materialIndex = cardMatSuits;
		}

	//  add the 13 rank symbol groups
	for ( int r = 0; r < 13; r++ ) {
		int tempShape2 = 0;
		// This is the same 4x4 atlas as the symbol model: r = 5 gives v 0.25–0.5 and u 0.5–0.75.
		double v0 = 0.25 * ( r % 4 ), u1 = 1.0 - 0.25 * ( r / 4 );
		double u0 = u1 - 0.25, v1 = v0 + 0.25;
		double rankY = -sqRankOff;
		// The first box is centered at (sqRankPos, −sqRankOff) with half size sqNumRect. The
		// second is centered at (−sqRankPos, sqRankOff) with its UV corners swapped, so the lower
		// index reads inverted.
		shape tempRect = new rectangle( sqRankPos - sqNumRect, rankY - sqNumRect, sqRankPos + sqNumRect, rankY + sqNumRect, u0, v0, u1, v1, true);
		if ( cardReal3D ) tempRect.offset( 0.0, 0.0, sqThickness );
		tempShape2 = modelCard.addShape( tempRect, 0, -1 );
		if ( matCardShape.cardLayout != graphicMat.cardLayouts.large ) {
			double rankX = -sqRankPos;
			tempRect = new rectangle( rankX - sqNumRect, sqRankOff - sqNumRect, rankX + sqNumRect, sqRankOff + sqNumRect, u1, v1, u0, v0, true);
			if ( cardReal3D ) tempRect.offset( 0.0, 0.0, sqThickness );
			tempShape2 = modelCard.addShape( tempRect, 0, tempShape2 );
			}

		modelCard.meshArray[ modelCard.groupArray[ tempShape2 ].meshIndex ].applyMatrix( offMatrix, true);
		if ( r == 0 ) cardGroupRanks = tempShape2;
		modelCard.groupArray[ tempShape2 ].disabled = true;
		modelCard.groupArray[ tempShape2 ].materialIndex = cardMatRanksRed;
		}

	//  add the court card art
	for ( int r = 0; r < 3; r++ ) {
		double faceCenter = addY + addX;
		shape tempRect;
		// Each court rank uses one third of its face image's v range: r = 1 uses 0.333–0.667. Half
		// art uses only u 0.5–1 and spans one face width from faceCenter; full art spans ±sqFaceW
		// around it.
		if ( sqFaceType != 0 ) tempRect = new rectangle( faceCenter, 0.0 - sqFaceH, faceCenter + sqFaceW, 0.0 + sqFaceH, 0.5, 0.33333333 * r, 1.0, 0.33333333 * ( r + 1 ), true);	//  half face
		else tempRect = new rectangle( faceCenter - sqFaceW, 0.0 - sqFaceH, faceCenter + sqFaceW, 0.0 + sqFaceH, 0.0, 0.33333333 * r, 1.0, 0.33333333 * ( r + 1 ), true);	//  full face
		if ( cardReal3D ) tempRect.offset( 0.0, 0.0, sqThickness );
		tempShape = modelCard.addShape( tempRect, 0, -1 );
		modelCard.meshArray[ modelCard.groupArray[ tempShape ].meshIndex ].applyMatrix( offMatrix, true);
		if ( r == 0 ) cardGroupFaces = tempShape;
		modelCard.groupArray[ tempShape ].disabled = true;
		modelCard.groupArray[ tempShape ].materialIndex = cardMatFaces;
		}

	//  duplicate all materials for highlighting
	cardMatHilites = modelCard.numMaterials;
	// Every base material, the back and front included, gets a copy at m + cardMatHilites.
	// renderCard shifts every group's index by this count to draw a card highlighted, so any
	// material added after this loop would break the pairing.
	for ( int m = 0; m < cardMatHilites; m++ ) {
		tempMat = modelCard.addNewMaterial();
		adjMaterial = modelCard.materialArray[ tempMat ];
		mdlMaterial toDupeMaterial = modelCard.materialArray[ m ];
		adjMaterial.copyMaterial( toDupeMaterial );
		}

	modelCard.createTangents( false);
	
	//  now set card back, front, etc.
	if ( !fastGraphics ) {
		// Front, back and emboss are applied here only on the normal path. For the fast path,
		// classInit applies the back after the deck models exist, since the fast back lives on the
		// deck materials.
		flagInternal = true;
		active.setCardFront( active.settings.cardFront, false);
		active.setCardBack( active.settings.cardBack, false);
		active.setCardEmboss( active.settings.cardEmbossOn, false);
		flagInternal = false;
		}

	modelCard.setReadyState();

	}		// end of createModelCards


private static void createModelCardDeck( boolean twoDecks, boolean shadowOnly ) {

	// One model holds a whole deck, so all cards draw in a single call. It holds 52 cards, or 104
	// for two decks unless the renderer needs the arrays split; in that case the two-deck model
	// also holds 52 and carries the second half.
	int numCards = ( twoDecks && !myRender.customMustBeSplit ) ? 104 : 52;

	mdlModel tempDeck;
	if ( shadowOnly ) {
		if ( twoDecks ) tempDeck = modelDeckShadow2;
		else tempDeck = modelDeckShadow1;
		}
	else {
		if ( twoDecks ) tempDeck = modelDeck2;
		else tempDeck = modelDeck1;
		}
	if (tempDeck != null) {
		tempDeck.dispose();
		if ( shadowOnly && twoDecks ) modelDeckShadow2 = null;
		else if ( shadowOnly ) modelDeckShadow1 = null;
		else if ( twoDecks ) modelDeck2 = null;
		else modelDeck1 = null;
		}


	tempDeck = new mdlModel();
	int verticesPerCard = 0;

	int tempShape = -1, lastShape = -1;
	// Each card is a front rectangle and a back rectangle with y reversed, all appended to one
	// group. verticesPerCard is read once the first card is added, so it counts the vertices of
	// both rectangles.
	for ( int r = 0; r < numCards; r++ ) {
		tempShape = tempDeck.addShape( new rectangle( -1.0, -0.7142857142857143, 1.0, 0.7142857142857143, 0.0, 0.0, 1.0, 1.0, !shadowOnly), 0, lastShape );
		lastShape = tempDeck.addShape( new rectangle( -1.0, 0.7142857142857143, 1.0, -0.7142857142857143, 0.0, 0.0, 1.0, 1.0, !shadowOnly), 0, tempShape );
		if ( verticesPerCard == 0 ) verticesPerCard = tempDeck.meshArray[ 0 ].numLocs / 3;
		}

	//  build bone index array (since all one group)
	tempDeck.meshArray[ 0 ].numBoneIndexes = 0;
	// Every vertex of card m gets index m, which ties each card's vertices to its own matrix slot,
	// the slot prepareCardForDeck fills.
	tempDeck.meshArray[ 0 ].boneIndexArray = new int[ numCards * verticesPerCard ];
	for ( int m = 0; m < numCards; m++ ) {
		for ( int v = 0; v < verticesPerCard; v++ ) tempDeck.meshArray[ 0 ].boneIndexArray[ tempDeck.meshArray[ 0 ].numBoneIndexes++ ] = m;
		}

	tempDeck.meshArray[ 0 ].dynamicUVs = !shadowOnly;				//  only front gets dynamic UVs

	//  set shapes per mat
	int tempMat = tempDeck.addNewMaterial();
	tempDeck.groupArray[ lastShape ].materialIndex = tempMat;
	mdlMaterial theMat = tempDeck.materialArray[ tempMat ];
	theMat.shaderCat = shaderSetup.shaderCategory.cardBones;
	theMat.materialAmbient[ 0 ] = theMat.materialDiffuse[ 0 ] = 1.0f;
	theMat.materialAmbient[ 1 ] = theMat.materialDiffuse[ 1 ] = 1.0f;
	theMat.materialAmbient[ 2 ] = theMat.materialDiffuse[ 2 ] = 1.0f;
	theMat.waitForTextures = true;
	// Shadow decks get only the shape's alpha deck image. Full decks also get specular settings
	// and the shape's deck texture in the normals slot, which setCardShape replaces when the shape
	// changes.
	if ( shadowOnly ) theMat.setTexture( mdlMaterial.targetMap.diffuse, matCardShape.pathName, "solitaire/cards/card-deck-5x7-alpha.tga" );
	else {
		theMat.materialSpecular[ 0 ] = theMat.materialSpecular[ 1 ] = theMat.materialSpecular[ 2 ] = 0.15f;
		theMat.materialShininess = 12.0f;
		theMat.setTexture( mdlMaterial.targetMap.diffuse, matCardShape.pathName, "solitaire/cards/card-deck-5x7-alpha.tga" );
		theMat.setTexture( mdlMaterial.targetMap.normals, matCardShape.pathName, matCardShape.cardDeckTexture );
		}

	if ( shadowOnly && twoDecks ) modelDeckShadow2 = tempDeck;
	else if ( shadowOnly ) modelDeckShadow1 = tempDeck;
	else if ( twoDecks ) modelDeck2 = tempDeck;
	else modelDeck1 = tempDeck;

	tempDeck.setReadyState();

	}		// end of createModelCardDeck


/**
 * Rewrites the deck mesh's UVs and the renderer's per-card custom values from the layout's draw
 * order, before each deck draw. Per card it writes 16 UV floats, 8 for a front cell of the deck
 * atlas and 8 for the full 0–1 back, and 8 custom values: four front modes, then four back values.
 */
private static void prepareCardDeckModel( int[] theCardOrder, layout theLayout ) {
	boolean twoDecks = ( theLayout.numberOfDecks == 2 );
	int numCards = twoDecks ? 104 : 52;
	// The mesh choice matches createModelCardDeck: modelDeck2 holds all 104 cards only when no
	// split is needed. Otherwise the first 52 go to modelDeck1 and the loop switches to modelDeck2
	// at card 52.
	mdlModel tempDeck = ( twoDecks && !myRender.customMustBeSplit ) ? modelDeck2 : modelDeck1;
	if ( tempDeck == null ) return;

	mdlMesh theMesh = tempDeck.meshArray[ 0 ];

	//  0 = plain back, 1 = colored back, 2 = two-color back
	int backColorsMode = ( active.cardBackIsColored() || ( active.cardBackCanBeColored() && active.settings.colorizeCardBack ) ) ? ( active.cardBackIs2Color() ? 2 : 1 ) : 0;

	// curCard counts UV floats and curO2 counts custom values; both restart at zero when writing
	// moves to the second deck.
	int curCard = 0;
	int curO2 = 0;
	boolean useSecondHalf = false;
	for ( int c = 0; c < numCards; c++ ) {
		//  split renderers draw the second deck from its own model and custom array
		if ( twoDecks && myRender.customMustBeSplit && c == 52 ) {
			// At card 52 the first mesh is finished: its UVs are flagged and, on bottom-to-top
			// textures, inverted. Writing then restarts at zero in modelDeck2's mesh and in
			// customArray2.
			theMesh.uvIsInverted = true;
			if ( !myTexture.kTextureTopToBottom ) theMesh.invertUVs();
			theMesh = modelDeck2.meshArray[ 0 ];
			curCard = 0;
			useSecondHalf = true;
			curO2 = 0;
			}

		int curCardIndex = theCardOrder[ c ];
		card theCard = theLayout.cardArray[ curCardIndex ];
		int curMaster = 0;
		// With two suits only the low suit bit is kept, and with one suit every card uses suit 0.
		// Otherwise the card index mod 52 is used: index 70 gives master 18, which is suit 1, rank
		// 5.
		if ( theLayout.numberOfSuits == 2 ) { curMaster = card.convertValuesToMaster( 0, theCard.valueSuit & 1, theCard.valueRank ); }		// 2 colors -- take last bit for alt 2 colors
		else if ( theLayout.numberOfSuits == 1 ) { curMaster = card.convertValuesToMaster( 0, 0, theCard.valueRank ); }		// one suit
		else { curMaster = curCardIndex % 52; }
		// The front cell for rank 2, suit 1 spans u 626/4096 ≈ 0.153 to 939/4096 ≈ 0.229 and v
		// 435/2048 ≈ 0.212 to 870/2048 ≈ 0.425.
		int curSuit = curMaster / 13;
		int curRank = curMaster % 13;
		//  front side of card from the deck texture
		theMesh.uvArray[ curCard++ ] = 313 * curRank / 4096.0f;						//  left
		theMesh.uvArray[ curCard++ ] = 435 * curSuit / 2048.0f;						//  bottom
		theMesh.uvArray[ curCard++ ] = 313 * ( curRank + 1 ) / 4096.0f;				//  right
		theMesh.uvArray[ curCard++ ] = 435 * curSuit / 2048.0f;						//  bottom
		theMesh.uvArray[ curCard++ ] = 313 * ( curRank + 1 ) / 4096.0f;				//  right
		theMesh.uvArray[ curCard++ ] = 435 * ( curSuit + 1 ) / 2048.0f;				//  top
		theMesh.uvArray[ curCard++ ] = 313 * curRank / 4096.0f;						//  left
		theMesh.uvArray[ curCard++ ] = 435 * ( curSuit + 1 ) / 2048.0f;				//  top

		//  back side of card
		theMesh.uvArray[ curCard++ ] = 0.0f;
		theMesh.uvArray[ curCard++ ] = 0.0f;
		theMesh.uvArray[ curCard++ ] = 1.0f;
		theMesh.uvArray[ curCard++ ] = 0.0f;
		theMesh.uvArray[ curCard++ ] = 1.0f;
		theMesh.uvArray[ curCard++ ] = 1.0f;
		theMesh.uvArray[ curCard++ ] = 0.0f;
		theMesh.uvArray[ curCard++ ] = 1.0f;

		int doMode;
		// Shadow wins over blank, and blank over highlight.
		if ( cardIsShadow[ curCardIndex ] ) doMode = 8;					//shadow
		else if ( cardIsBlank[ curCardIndex ] ) doMode = 11;			//blank card
		else if ( cardIsHighlighted[ curCardIndex ] ) doMode = 10;		//highlighted
		else doMode = 9;												//normal

		// A shadow card also writes 7 into its back values, in place of the back color mode.
		int doT = cardIsShadow[ curCardIndex ] ? 7 : backColorsMode;
		if ( useSecondHalf ) {
			myRender.customArray2[ curO2++ ] = doMode;
			myRender.customArray2[ curO2++ ] = doMode;
			myRender.customArray2[ curO2++ ] = doMode;
			myRender.customArray2[ curO2++ ] = doMode;
			myRender.customArray2[ curO2++ ] = doT;
			myRender.customArray2[ curO2++ ] = doT;
			myRender.customArray2[ curO2++ ] = doT;
			myRender.customArray2[ curO2++ ] = doT;
			}
		else {
			myRender.customArray[ curO2++ ] = doMode;
			myRender.customArray[ curO2++ ] = doMode;
			myRender.customArray[ curO2++ ] = doMode;
			myRender.customArray[ curO2++ ] = doMode;
			myRender.customArray[ curO2++ ] = doT;
			myRender.customArray[ curO2++ ] = doT;
			myRender.customArray[ curO2++ ] = doT;
			myRender.customArray[ curO2++ ] = doT;
			}

		}
	// The UVs are flagged and flipped once, for whichever mesh was written last, after all cards
	// are done.
	theMesh.uvIsInverted = true;
	if ( !myTexture.kTextureTopToBottom ) { theMesh.invertUVs(); }
	}		// end of prepareCardDeckModel


//*******************************************************************
//**	************************** set materials **********************
//*******************************************************************


/*	build the highlighted copies of the card materials
*/
private static void makeMatCardHighlights() {
	// Each highlight copy is first reset from its base material, so the highlight is rebuilt from
	// current colors and not from a previous tint.
	int cardMatBack = modelCard.groupArray[ cardGroupBack ].materialIndex;
	int cardMatFront = modelCard.groupArray[ cardGroupFront ].materialIndex;
	mdlMaterial frontMat = modelCard.materialArray[ cardMatFront ];			//  the card front
	// This is a weighted brightness of the front's diffuse color. A diffuse of 1, 1, 1 gives 1.0,
	// so the copy's green is scaled by 0.9 and blue by 0.6. A diffuse of 0.3, 0.3, 0.3 gives 0.3,
	// so its channels are scaled by 1.8, 1.7 and 1.4.
	double frontBrightness = 0.2126 * frontMat.materialDiffuse[ 0 ] + 0.7152 * frontMat.materialDiffuse[ 1 ] + 0.0722 * frontMat.materialDiffuse[ 2 ];

	for ( int m = 0; m < cardMatHilites; m++ ) {
		mdlMaterial theMat = modelCard.materialArray[ m + cardMatHilites ];
		mdlMaterial toDupeMaterial = modelCard.materialArray[ m ];
		theMat.copyMaterial( toDupeMaterial );
		if ( m == cardMatFront ) {
			if ( frontBrightness < 0.275 ) {		//  dark front: orange
				theMat.materialAmbient[ 0 ] = theMat.materialDiffuse[ 0 ] = 0.8f;
				theMat.materialAmbient[ 1 ] = theMat.materialDiffuse[ 1 ] = 0.6f;
				theMat.materialAmbient[ 2 ] = theMat.materialDiffuse[ 2 ] = 0.0f;
				}
			else if ( frontBrightness < 0.475 ) {		//  medium front: brighten
				// The compound assignment scales the copy's diffuse, and the same result becomes
				// its ambient.
				theMat.materialAmbient[ 0 ] = theMat.materialDiffuse[ 0 ] *= 1.8f;
				theMat.materialAmbient[ 1 ] = theMat.materialDiffuse[ 1 ] *= 1.7f;
				theMat.materialAmbient[ 2 ] = theMat.materialDiffuse[ 2 ] *= 1.4f;
				}
			else {		//  light front: tint yellow
				theMat.materialAmbient[ 1 ] = theMat.materialDiffuse[ 1 ] *= 0.9f;
				theMat.materialAmbient[ 2 ] = theMat.materialDiffuse[ 2 ] *= 0.6f;
				}
			}
		else if ( m != cardMatBack ) {
			// On a dark front (below 0.275), the copy's spade and club suit materials (offsets 1
			// and 3) and the black rank material are set near black with a 0.35 specular, but only
			// for the three listed front types.
			if ( frontBrightness < 0.275 && ( m == cardMatSuits + 1 || m == cardMatSuits + 3 || m == cardMatRanksBlk ) ) {		//  black symbols on a dark front
				if ( matCardFront.cardGraphics == graphicMat.cardGraphicTypes.shinyWhite ||
													matCardFront.cardGraphics == graphicMat.cardGraphicTypes.mirrorWhite ||
													matCardFront.cardGraphics == graphicMat.cardGraphicTypes.dull ) {
					theMat.materialAmbient[ 0 ] = theMat.materialDiffuse[ 0 ] = 0.05f;
					theMat.materialAmbient[ 1 ] = theMat.materialDiffuse[ 1 ] = 0.05f;
					theMat.materialAmbient[ 2 ] = theMat.materialDiffuse[ 2 ] = 0.05f;
					theMat.materialSpecular[ 0 ] = theMat.materialSpecular[ 1 ] = theMat.materialSpecular[ 2 ] = 0.35f;
					}
				}
			}
		}
	}		// end of makeMatCardHighlights


/*	apply trim and multipliers to card back
*/
private static void makeMatCardBackTrim() {
	// In fast mode the trim goes into the first three custom values of both deck materials. In 3D,
	// the edge group's material copies the back material and multiplies its brightness by trim +
	// 1.25, so trim 0.25 gives 1.5.
	if ( fastGraphics ) {
		mdlMaterial theMat = modelDeck1.materialArray[ 0 ];
		theMat.customData[ 0 ] = theMat.customData[ 1 ] = theMat.customData[ 2 ] = (float) ( matCardBack.cardTrim );
		theMat = modelDeck2.materialArray[ 0 ];
		theMat.customData[ 0 ] = theMat.customData[ 1 ] = theMat.customData[ 2 ] = (float) ( matCardBack.cardTrim );
		}
	else {
		//  for 2D it's a trim and color... for 3D, the edge copies the back with a multiplier
		mdlMaterial theMat = modelCard.materialArray[ modelCard.groupArray[ cardGroupBack ].materialIndex ];			//  the card back
		if ( cardReal3D ) {
			double backMultiply = matCardBack.cardTrim + 1.25;
			mdlMaterial theMat2 = modelCard.materialArray[ modelCard.groupArray[ cardGroupBack - 1 ].materialIndex ];		//  the card edge
			theMat2.copyMaterial( theMat );
			theMat2.materialMultiplier *= (float) backMultiply;
			}
		else {
			// In 2D the back carries the trim in its custom values. For a colored back each
			// channel is divided by that channel's diffuse, skipping zero: trim 0.5 over diffuse
			// 0.25 gives 2.0.
			theMat.customData[ 0 ] = theMat.customData[ 1 ] = theMat.customData[ 2 ] = (float) matCardBack.cardTrim;
			theMat.customData[ 3 ] = 1.0f;
			if ( active.cardBackIsColored() ) {
				if ( theMat.materialDiffuse[ 0 ] != 0.0f ) theMat.customData[ 0 ] /= theMat.materialDiffuse[ 0 ];
				if ( theMat.materialDiffuse[ 1 ] != 0.0f ) theMat.customData[ 1 ] /= theMat.materialDiffuse[ 1 ];
				if ( theMat.materialDiffuse[ 2 ] != 0.0f ) theMat.customData[ 2 ] /= theMat.materialDiffuse[ 2 ];
				}
			}
		}
	}		// end of makeMatCardBackTrim


/*	randomize card UV per card
*/
private static void randomizeCardUV() {
	// With four-way random placement, each card shifts by either zero or half a repeat cell on
	// each axis. numRepeat 2 on a 1 x 0.7 card gives 0.25 in x and 0.25 / 0.7 ≈ 0.357 in y.
	if ( matCardFront != null && matCardFront.randomPlacement4 ) {
		double adjAmount = matCardFront.numRepeat;
		adjAmount = 0.5 / ( ( matCardShape.cardLayout == graphicMat.cardLayouts.square ) ? adjAmount * 0.857 : adjAmount );
		double addX = adjAmount / cardAspectX, addY = adjAmount / cardAspectY;
		for ( int r = 0; r < 52; r++ ) {
			randomCardOffsetX[ r ] = myRandom.classRandomBool() ? addX : 0.0;
			randomCardOffsetY[ r ] = myRandom.classRandomBool() ? addY : 0.0;
			randomCardTiming[ r ] = myRandom.classRandomDouble() * 256.0;
			}
		}
	else {
		// Otherwise the offsets are arbitrary random floats. In both branches every card also gets
		// a time shift below 256, which renderCard adds to the clock.
		for ( int r = 0; r < 52; r++ ) {
			randomCardOffsetX[ r ] = myRandom.classRandomFloat();
			randomCardOffsetY[ r ] = myRandom.classRandomFloat();
			randomCardTiming[ r ] = myRandom.classRandomDouble() * 256.0;
			}
		}
	}		// end of randomizeCardUV


/*	copy the read me file to user data if it is missing
*/
private static void createReadMe() {
	// The bundled read-me is copied into user data only when the user copy is missing and the
	// bundled text is not empty.
	if ( myFile.fileExists( "[USER_DATA]/", "Read Me.txt" ) ) return;
	myFile tempReadFile = new myFile( "[APP_DATA]/solitaire/", "read-me.txt" );
	tempReadFile.loadTextFromFile();
	if ( !tempReadFile.textIsEmpty() ) {
		myFile tempWriteFile = new myFile( "[USER_DATA]/", "Read Me.txt" );
		tempWriteFile.createTextFile( tempReadFile );
		tempWriteFile.dispose();
		}
	tempReadFile.dispose();
	}		// end of createReadMe


/**
 * Finds the front image's aspect once. The first texture present among diffuse, emission, normals
 * and specular is read when it is ready or has failed. While it is still loading, aspectRatio
 * stays 0 and renderCard calls this again. No texture, a failed load or a zero size all give 1.0.
 */
private void setUVMatrixCardFront() {
	mdlMaterial frontMat = modelCard.materialArray[ modelCard.groupArray[ cardGroupFront ].materialIndex ];
	if ( matCardFront.aspectRatio == 0.0 ) {
		int theTexture = frontMat.getTexture( mdlMaterial.targetMap.diffuse );
		if ( theTexture < 0 ) theTexture = frontMat.getTexture( mdlMaterial.targetMap.emission );
		if ( theTexture < 0 ) theTexture = frontMat.getTexture( mdlMaterial.targetMap.normals );
		if ( theTexture < 0 ) theTexture = frontMat.getTexture( mdlMaterial.targetMap.specular );
		if ( theTexture < 0 ) matCardFront.aspectRatio = 1.0;
		else {
			textures.textureState newState = textures.getState( theTexture );
			if ( newState == textures.textureState.readyToRender || newState == textures.textureState.failed ) {
				matCardFront.aspectRatio = 1.0;
				myTexture texture = textures.getTexture( theTexture );
				if ( texture != null && texture.specWidth != 0 && texture.specHeight != 0 ) {
					matCardFront.aspectRatio = texture.specWidth / (double)texture.specHeight;
					}
				}
			}
		}

	// The UV matrix is built in steps: move to the center unless zeroCenter, apply the offsets,
	// correct for the image aspect, scale by the repeats on the chosen axis, then move back by
	// half. On a 0.7 x 1 card with numRepeat 1 and the x branch, the final scale is 1 in u and
	// 1/0.7 ≈ 1.43 in v.
	frontMat.uvMatrix.loadIdentity();
	if ( matCardFront.numRepeat != 0.0 ) {
		double numRepeat = matCardFront.numRepeat;
		// The same 0.857 factor randomizeCardUV uses for square cards, so the random offsets stay
		// aligned with the repeat cells.
		if ( matCardFront.randomPlacement4 && matCardShape.cardLayout == graphicMat.cardLayouts.square ) numRepeat *= 0.857;
		if ( !matCardFront.zeroCenter ) frontMat.uvMatrix.translateMatrix( 0.5, 0.5 );
		if ( matCardFront.offsetX != 0.0 || matCardFront.offsetY != 0.0 ) frontMat.uvMatrix.translateMatrix( matCardFront.offsetX, matCardFront.offsetY );
		double cardRatio = cardAspectX / cardAspectY;
		double aspectRatio = ( matCardFront.aspectRatio == 0.0 ) ? 1.0 : matCardFront.aspectRatio;
		// Repeats follow y when asked directly, or when the smaller/larger rule picks y by
		// comparing the image ratio with the card ratio: a 2.0-wide image on a 0.7 card with the
		// larger rule takes the y branch.
		if ( matCardFront.repeatAxis == graphicMat.axis.y || ( matCardFront.repeatAxis == graphicMat.axis.smaller && aspectRatio < cardRatio ) || ( matCardFront.repeatAxis == graphicMat.axis.larger && aspectRatio > cardRatio ) ) {
			if ( matCardFront.aspectRatio != 0.0 && matCardFront.aspectRatio != 1.0 ) {
				frontMat.uvMatrix.scaleMatrix( 1.0 / matCardFront.aspectRatio, 1.0 );
				}
			frontMat.uvMatrix.scaleMatrix( cardAspectX * numRepeat / cardAspectY, numRepeat );
			}
		else {
			if ( matCardFront.aspectRatio != 0.0 && matCardFront.aspectRatio != 1.0 ) {
				frontMat.uvMatrix.scaleMatrix( 1.0, matCardFront.aspectRatio );
				}
			frontMat.uvMatrix.scaleMatrix( numRepeat, cardAspectY * numRepeat / cardAspectX );
			}
		frontMat.uvMatrix.translateMatrix( -0.5, -0.5 );
		}
	}		// end of setUVMatrixCardFront


private void setUVMatrixCardBack() {
	mdlMaterial backMat;
	// The fast instance uses the deck material and reads its aspect from the specular slot,
	// because setCardBack stores the back image there.
	if ( fastInstance ) backMat = modelDeck1.materialArray[ 0 ];
	else backMat = modelCard.materialArray[ modelCard.groupArray[ cardGroupBack ].materialIndex ];
	if ( matCardBack.aspectRatio == 0.0 ) {
		int theTexture;
		if ( fastInstance ) theTexture = backMat.getTexture( mdlMaterial.targetMap.specular );
		else {
			theTexture = backMat.getTexture( mdlMaterial.targetMap.diffuse );
			if ( theTexture < 0 ) theTexture = backMat.getTexture( mdlMaterial.targetMap.emission );
			if ( theTexture < 0 ) theTexture = backMat.getTexture( mdlMaterial.targetMap.normals );
			if ( theTexture < 0 ) theTexture = backMat.getTexture( mdlMaterial.targetMap.specular );
			}
		if ( theTexture < 0 ) matCardBack.aspectRatio = 1.0;
		else {
			textures.textureState newState = textures.getState( theTexture );
			if ( newState == textures.textureState.readyToRender || newState == textures.textureState.failed ) {
				matCardBack.aspectRatio = 1.0;
				myTexture texture = textures.getTexture( theTexture );
				if ( texture != null && texture.specWidth != 0 && texture.specHeight != 0 ) {
					matCardBack.aspectRatio = texture.specWidth / (double)texture.specHeight;
					}
				}
			}
		}

	backMat.uvMatrix.loadIdentity();
	if ( matCardBack.numRepeat != 0.0 ) {
		if ( !matCardBack.zeroCenter ) backMat.uvMatrix.translateMatrix( 0.5, 0.5 );
		if ( matCardBack.offsetX != 0.0 || matCardBack.offsetY != 0.0 ) backMat.uvMatrix.translateMatrix( matCardBack.offsetX, matCardBack.offsetY );
		double cardRatio = cardAspectX / cardAspectY;
		double aspectRatio = ( matCardBack.aspectRatio == 0.0 ) ? 1.0 : matCardBack.aspectRatio;
		if ( matCardBack.repeatAxis == graphicMat.axis.y || ( matCardBack.repeatAxis == graphicMat.axis.smaller && aspectRatio < cardRatio ) || ( matCardBack.repeatAxis == graphicMat.axis.larger && aspectRatio > cardRatio ) ) {
			if ( matCardBack.aspectRatio != 0.0 && matCardBack.aspectRatio != 1.0 ) {
				backMat.uvMatrix.scaleMatrix( 1.0 / matCardBack.aspectRatio, 1.0 );
				}
			backMat.uvMatrix.scaleMatrix( matCardBack.numRepeat * cardAspectX / cardAspectY, matCardBack.numRepeat );
			}
		else {
			if ( matCardBack.aspectRatio != 0.0 && matCardBack.aspectRatio != 1.0 ) {
				backMat.uvMatrix.scaleMatrix( 1.0, matCardBack.aspectRatio );
				}
			backMat.uvMatrix.scaleMatrix( matCardBack.numRepeat, matCardBack.numRepeat * cardAspectY / cardAspectX );
			}
		backMat.uvMatrix.translateMatrix( -0.5, -0.5 );
		}
	// The second deck copies the matrix, so both decks show the back identically.
	if ( fastInstance ) modelDeck2.materialArray[ 0 ].uvMatrix.copyMatrix( backMat.uvMatrix );
	}		// end of setUVMatrixCardBack


//*******************************************************************
//**	************************** obj life cycle *********************
//*******************************************************************


/*	load the built-in graphic lists
*/
private void loadGraphics() {

	// Each built-in list file is read into a fileString and parsed. The fast instance reads its
	// own shape and back files and skips fronts, leaving an empty front list.
	matsCardShape = new graphicList(); matFileCardShape = new fileString();
	myFile tempReadFile = new myFile( "[APP_DATA]/solitaire/graphics/", fastInstance ? "card-designs-fast.design.txt" : "card-designs.design.txt" );
	tempReadFile.loadTextFromFile( true);			// load. . .	
	matFileCardShape.copyFromFile( tempReadFile );
	tempReadFile.dispose();
	matsCardShape.readMasterList( matFileCardShape, "[APP_DATA]/");
		
	//  fronts are skipped for fast graphics
	if ( fastInstance ) { matsCardFront = new graphicList(); matFileCardFront = null; }
	else {
		matsCardFront = new graphicList(); matFileCardFront = new fileString();
		tempReadFile = new myFile( "[APP_DATA]/solitaire/graphics/", "card-fronts.front.txt" );
		tempReadFile.loadTextFromFile( true);			// load. . .	
		matFileCardFront.copyFromFile( tempReadFile );
		tempReadFile.dispose();
		matsCardFront.readMasterList( matFileCardFront, "[APP_DATA]/");
		}
	
	matsCardBack = new graphicList(); matFileCardBack = new fileString();
	tempReadFile = new myFile( "[APP_DATA]/solitaire/graphics/", fastInstance ? "card-backs-fast.back.txt" : "card-backs.back.txt" );
	tempReadFile.loadTextFromFile( true);			// load. . .	
	matFileCardBack.copyFromFile( tempReadFile );
	tempReadFile.dispose();
	matsCardBack.readMasterList( matFileCardBack, "[APP_DATA]/");

	matsCardTable = new graphicList(); matFileCardTable = new fileString();
	tempReadFile = new myFile( "[APP_DATA]/solitaire/graphics/", "card-tables.table.txt" );
	tempReadFile.loadTextFromFile( true);			// load. . .	
	matFileCardTable.copyFromFile( tempReadFile );
	tempReadFile.dispose();
	matsCardTable.readMasterList( matFileCardTable, "[APP_DATA]/");
	}		// end of loadGraphics


/*	check user folders for extra graphic files and images
*/
private void loadUserGraphics() {
	//  check Fronts folder -- not run for the fast instance
	if ( !fastInstance ) {
		// Each user folder is found or created under user data. Every list file in it is merged
		// into the matching list, and then every image file becomes a generated entry under an
		// "Images" header, named by the file name minus its last four characters.
		String pathCardFronts = myFile.fetchSubDirToUserData( "Card Fronts", null, true);
		String[] theFiles = myFile.directoryFiles( pathCardFronts, ".front.txt", false);				//  false returns just file names
		if ( theFiles != null ) {
			for ( int c = 0; c < theFiles.length; c++ ) {
				myFile tempReadFile = new myFile( pathCardFronts, theFiles[ c ] );
				tempReadFile.loadTextFromFile( true);			// load. . .	
				if ( !tempReadFile.textIsEmpty() ) {
					fileString tempString = new fileString();
					tempString.copyFromFile( tempReadFile );
					tempReadFile.dispose();
					// resetParent is called before every merge into a list, user files and
					// generated image entries alike.
					matsCardFront.resetParent();
					matsCardFront.readMasterList( tempString, "[USER_DATA]/");
					}
				}
			}
		
		//  add all image files, too -- auto add to list
		String[] imageFiles = myFile.directoryFiles( pathCardFronts, "<IMG>", false);				//  false returns just file names
		if ( imageFiles != null ) {
			fileString tempString = new fileString();
			// The generated entries store the image path relative to user data and share one fixed
			// set of attribute tags.
			tempString.setFullData( "[h\"Images\"]\r\n" );
			for ( int c = 0; c < imageFiles.length; c++ ) {
				tempString.writeString( "[g\"" + imageFiles[ c ].substring( 0, imageFiles[ c ].length() - 4 ) + "\"" );
				tempString.writeString( " cs\"0.2 0.2 0.2\" se12 sl1 nr" );
				tempString.writeString( " td\"" + pathCardFronts.replace( "[USER_DATA]/", "" ) + imageFiles[ c ] + "\"]\r\n" );
				}
			tempString.flush();
			matsCardFront.resetParent();
			matsCardFront.readMasterList( tempString, "[USER_DATA]/");
			}
		}
	
	//  check Backs folder
	String pathCardBacks = myFile.fetchSubDirToUserData( "Card Backs", null, true);
	String[] theFiles = myFile.directoryFiles( pathCardBacks, ".back.txt", false);				//  false returns just file names
	if ( theFiles != null ) {
		for ( int c = 0; c < theFiles.length; c++ ) {
			myFile tempReadFile = new myFile( pathCardBacks, theFiles[ c ] );
			tempReadFile.loadTextFromFile( true);			// load. . .	
			if ( !tempReadFile.textIsEmpty() ) {
				fileString tempString = new fileString();
				tempString.copyFromFile( tempReadFile );
				tempReadFile.dispose();
				matsCardBack.resetParent();
				matsCardBack.readMasterList( tempString, "[USER_DATA]/");
				}
			}
		}
		
	//  add all image files, too -- auto add to list
	String[] imageFiles = myFile.directoryFiles( pathCardBacks, "<IMG>", false);				//  false returns just file names
	if ( imageFiles != null ) {
		fileString tempString = new fileString();
		tempString.setFullData( "[h\"Images\"]\r\n" );
		for ( int c = 0; c < imageFiles.length; c++ ) {
			tempString.writeString( "[g\"" + imageFiles[ c ].substring( 0, imageFiles[ c ].length() - 4 ) + "\"" );
			// Back entries carry one more attribute than the front and table entries.
			tempString.writeString( " cs\"0.2 0.2 0.2\" se12 sl1 fr0.075 nr" );
			tempString.writeString( " td\"" + pathCardBacks.replace( "[USER_DATA]/", "" ) + imageFiles[ c ] + "\"]\r\n" );
			}
		tempString.flush();
		matsCardBack.resetParent();
		matsCardBack.readMasterList( tempString, "[USER_DATA]/");
		}

	//  check Tables folder
	String pathTables = myFile.fetchSubDirToUserData( "Card Tables", null, true);
	theFiles = myFile.directoryFiles( pathTables, ".table.txt", false);				//  false returns just file names
	if ( theFiles != null ) {
		for ( int c = 0; c < theFiles.length; c++ ) {
			myFile tempReadFile = new myFile( pathTables, theFiles[ c ] );
			tempReadFile.loadTextFromFile( true);			// load. . .	
			if ( !tempReadFile.textIsEmpty() ) {
				fileString tempString = new fileString();
				tempString.copyFromFile( tempReadFile );
				tempReadFile.dispose();
				matsCardTable.resetParent();
				matsCardTable.readMasterList( tempString, "[USER_DATA]/");
				}
			}
		}
		
	//  add all image files, too -- auto add to list
	imageFiles = myFile.directoryFiles( pathTables, "<IMG>", false);				//  false returns just file names
	if ( imageFiles != null ) {
		fileString tempString = new fileString();
		tempString.setFullData( "[h\"Images\"]\r\n" );
		for ( int c = 0; c < imageFiles.length; c++ ) {
			tempString.writeString( "[g\"" + imageFiles[ c ].substring( 0, imageFiles[ c ].length() - 4 ) + "\"" );
			tempString.writeString( " cs\"0.2 0.2 0.2\" se12 sl1 nr" );
			tempString.writeString( " td\"" + pathTables.replace( "[USER_DATA]/", "" ) + imageFiles[ c ] + "\"]\r\n" );
			}
		tempString.flush();
		matsCardTable.resetParent();
		matsCardTable.readMasterList( tempString, "[USER_DATA]/");
		}

	}		// end of loadUserGraphics


/**
 * Reads this instance's stored theme record; if none is stored, a built-in default record is
 * written into the buffer. If the first tag is missing or themeFromFile rejects the record, every
 * setting is filled from fixed values, with names resolved through this instance's lists so the
 * indices match.
 */
private void prefsRead() {
	//  apply stored prefs or the defaults
	fileString tempFile2 = new fileString();
	fileReader outReader = new fileReader();
	if ( fastInstance ) {
		if ( !myPrefs.readFileString( "graphics_fast", tempFile2 )) tempFile2.writeString( "[t\"Voodoo Candy\" bk\"Checkerboard\" cb\"Seashell Pattern\" ct\"Voodoo Roots\" [ccb hu0.2 sa1 li0.3][ccb2 hu0.18 sa0.7 li0.925][cct hu0.25 sa0.54 li0.39][cctg hu0.25 sa1 li0.37][cbk hu0.333 sa0.333 li0.375][cbk2 hu0.321 sa0.333 li0.328] br\"0 0 0.1736 0.9848\" bf]" );
		}
	else {
		if ( !myPrefs.readFileString( "graphics", tempFile2 )) tempFile2.writeString( "[t\"Voodoo Candy\" bk\"Checkerboard\" cf\"Normal\" cb\"Candy Glass\" ct\"Voodoo Roots\" [ccb hu0.2 sa1 li0.3][ccb2 hu0.18 sa0.7 li0.925][cct hu0.25 sa0.54 li0.39][cctg hu0.25 sa1 li0.37][cbk hu0.333 sa0.333 li0.375][cbk2 hu0.321 sa0.333 li0.328] br\"0 0 0.1736 0.9848\" bf em]" );
		}

	// Both checks must pass for the stored theme to be used; a failure in either one leads to the
	// full set of fixed values.
	if ( !(outReader.readNextTag( tempFile2 )) || !settings.themeFromFile( tempFile2, outReader, this)) {
		settings.name = "Voodoo Candy";
		settings.themeType = app.solitaire.theme.themeTypes.preset;
		settings.background = skybox.convertNameToBackground( outReader, "Checkerboard", fastInstance );
		settings.cardFront = convertNameToCardFront( outReader, "Normal" );
		settings.cardBack = convertNameToCardBack( outReader, fastInstance ? "Seashell Pattern" : "Candy Glass" );
		settings.cardTable = convertNameToCardTable( outReader, "Voodoo Roots" );
		settings.cardBackColor.hue = 0.2;
		settings.cardBackColor.saturation = 1.0;
		settings.cardBackColor.lightness = 0.3;
		settings.cardBackColor2.hue = 0.18;
		settings.cardBackColor2.saturation = 0.7;
		settings.cardBackColor2.lightness = 0.925;
		settings.cardTableColor.hue = 0.25;
		settings.cardTableColor.saturation = 0.54;
		settings.cardTableColor.lightness = 0.39;
		settings.tableGridColor.hue = 0.25;
		settings.tableGridColor.saturation = 1.0;
		settings.tableGridColor.lightness = 0.37;
		settings.backgroundColor.hue = 0.333;
		settings.backgroundColor.saturation = 0.333;
		settings.backgroundColor.lightness = 0.375;
		settings.backgroundColor2.hue = 0.321;
		settings.backgroundColor2.saturation = 0.333;
		settings.backgroundColor2.lightness = 0.328;
		// The fallback rotation is 20 degrees about z, with each quaternion component rounded to
		// four decimals.
		settings.backgroundRotation.loadIdentity();
		settings.backgroundRotation.rotate( 20.0, 0.0, 0.0, 1.0 );
		settings.backgroundRotation.x = fileString.roundDouble( settings.backgroundRotation.x, 4 );
		settings.backgroundRotation.y = fileString.roundDouble( settings.backgroundRotation.y, 4 );
		settings.backgroundRotation.z = fileString.roundDouble( settings.backgroundRotation.z, 4 );
		settings.backgroundRotation.w = fileString.roundDouble( settings.backgroundRotation.w, 4 );
		settings.backgroundFlag = true;
		settings.tableGridOn = false;
		settings.cardEmbossOn = !fastInstance;
		}

	outReader.dispose();

	tempFile2.dispose();

	}		// end of prefsRead


/**
 * Serializes active.settings under the key for this instance's mode, and flushes all prefs only
 * when asked.
 */
private void prefsWrite( boolean andFlush ) {
	fileString tempFile2 = new fileString();
	active.settings.themeToFile( tempFile2, this);			// save names
	myPrefs.writeFileString( fastInstance ? "graphics_fast" : "graphics", tempFile2 );
	tempFile2.dispose();

	if ( andFlush ) myPrefs.flush();
	}		// end of prefsWrite


/**
 * Polls only after setCardShape has raised the flag. Both shape textures must be ready or failed
 * before it clears. The normal map is checked only once the alpha texture is done, and a negative
 * index counts as loaded.
 */
private boolean isWaitingForTextures() {
	if ( !waitingForTextures ) return ( false );
	waitingForTextures = false;
	boolean shadowLoaded = true, bumpLoaded = true;
	if ( shaderSetup.cardTextureIndexAlpha >= 0 ) {
		textures.textureState newState = textures.getState( shaderSetup.cardTextureIndexAlpha );
		shadowLoaded = ( ( newState == textures.textureState.readyToRender ) || ( newState == textures.textureState.failed ) ) ? true : false;
		}
	if ( shadowLoaded && shaderSetup.cardTextureIndexNormal >= 0 ) {
		textures.textureState newState = textures.getState( shaderSetup.cardTextureIndexNormal );
		bumpLoaded = ( ( newState == textures.textureState.readyToRender ) || ( newState == textures.textureState.failed ) ) ? true : false;
		}
	waitingForTextures = ( shadowLoaded && bumpLoaded ) ? false : true;
	return ( waitingForTextures );
	}		// end of isWaitingForTextures


/**
 * Loads the graphics localization file only when no localizer exists or it has no data yet, then
 * sets the language. Both instances translate names through this shared localizer.
 */
public static void classSetLanguage( String theLanguage, String theRegion ) {
	if ( localizer == null || localizer.noDataSetYet ) {
		myFile tempReadFile = new myFile( "[APP_DATA]/local/", "local-graphics.local.txt" );
		tempReadFile.loadTextFromFile();
		fileString tempDataFile = new fileString( );
		tempDataFile.copyFromFile( tempReadFile );
		tempReadFile.dispose();
		if ( localizer == null ) {localizer = new localize( tempDataFile );}
		else localizer.setDataFile( tempDataFile );
		}
	localizer.setLanguage( theLanguage, theRegion );
}		// end of classSetLanguage


/**
 * Runs once. Skybox lists load before the instances, whose prefs name backgrounds. The texture
 * indices are set to −2 so that setCard3D and setCardShape see a first run and skip their own
 * model builds. The models are then built explicitly, decks before the fast back is applied, and
 * table and symbols last.
 */
public static void classInit() {
	if ( classIsInitialized ) return;
	solitaireMode = true;
	flagInternal = false;

	skybox.loadGraphics();
	skybox.loadUserGraphics();
	skybox.finishStartup();

	matCardShape = matCardFront = matCardBack = matCardTable = null;

	//  both instances are created, then one is made active
	grNormal = new graphics( false);
	// Both instances are built before fastGraphics is read, so switching later only swaps active
	// and re-applies settings.
	grFast = new graphics( true);

	createReadMe();			//  add a readme file if user-data is fresh

	// The stored flag is "advanced", so a missing preference means fast graphics.
	fastGraphics = !myPrefs.readBoolean( "advanced_graphics", false);
	active = fastGraphics ? grFast : grNormal;
	classIsInitialized = true;

	fileReader outReader = new fileReader();

	//  card shape and 3D
	cardReal3D = myPrefs.readBoolean( "card_3d", false);
	String theCardShape = myPrefs.newReadString( "card_shape_fast", "");
	grFast.cardShape = grFast.convertNameToCardShape( outReader, theCardShape );
	// An unknown stored shape name falls back to "Large", and to entry 0 if that name is missing
	// too.
	if ( grFast.cardShape < 0 ) { grFast.cardShape = grFast.convertNameToCardShape( outReader, "Large" ); if ( grFast.cardShape < 0 ) grFast.cardShape = 0; }

	theCardShape = myPrefs.newReadString( "card_shape", "");
	grNormal.cardShape = grNormal.convertNameToCardShape( outReader, theCardShape );
	if ( grNormal.cardShape < 0 ) { grNormal.cardShape = grNormal.convertNameToCardShape( outReader, "Large" ); if ( grNormal.cardShape < 0 ) grNormal.cardShape = 0; }

	//  background outside solitaire
	backgroundOther = skybox.convertNameToBackground( outReader, "Space", fastGraphics );

	outReader.dispose();

	// −2 in both indices marks a first run. setCardShape replaces them with real indices or −1,
	// which ends the first-run state.
	shaderSetup.cardTextureIndexNormal = shaderSetup.cardTextureIndexAlpha = -2;
	setCard3D( cardReal3D, false);
	active.setCardShape( active.cardShape, false);

	createModelCards();
	createModelCardDeck( false, false);
	createModelCardDeck( true, false);
	createModelCardDeck( false, true);
	createModelCardDeck( true, true);
	// Fast backs go into the deck materials, so they can only be applied after the decks are
	// built.
	if ( fastGraphics ) {
		flagInternal = true;
		active.setCardBack( active.settings.cardBack, false);
		flagInternal = false;
		}
	
	createModelTable();
	createModelSymbols();

	skybox.classInit( active.settings.background, fastGraphics );
	active.setBackgroundColor( null, false, false);
	active.setBackgroundColor( null, true, false);
	if ( solitaireMode ) skybox.setBackgroundRotation( active.settings.backgroundRotation );
	else skybox.setBackgroundRotation( null);
	skybox.setBackgroundEffect( active.settings.backgroundEffect );
	skybox.setBackgroundSpecs( active.settings.backgroundDensity, active.settings.backgroundWeight, active.settings.backgroundFlag );
	return;
	}		// end of classInit


/**
 * Poll until this returns true. Each call retries while the class is not prepared yet; any theme
 * list not ready, or any model not prepared for rendering, leaves it false for the next call.
 */
public static boolean classStartup() {
	if ( !classIsInitialized ) return ( false );
	if ( classIsPrepared ) return ( true );
	classIsPrepared = true;

	//  theme lists in place yet?
	if ( !grNormal.themes.isReady() ) classIsPrepared = false;
	// Every check runs even after one fails, so each model keeps advancing its preparation on
	// every call.
	if ( !grFast.themes.isReady() ) classIsPrepared = false;
	if ( !renderer.prepareModelForRender( modelCardTable) ) classIsPrepared = false;
	if ( !renderer.prepareModelForRender( modelCard) ) classIsPrepared = false;
	if ( !renderer.prepareModelForRender( modelPlaceHolder) ) classIsPrepared = false;
	if ( !renderer.prepareModelForRender( modelCardShadow) ) classIsPrepared = false;
	if ( !renderer.prepareModelForRender( modelSymbols) ) classIsPrepared = false;

	return ( classIsPrepared );
	}		// end of classStartup


/**
 * Releases both instances and the shared models and clears both flags, so classInit can run again.
 */
public static void classDispose() {
	if ( !classIsInitialized ) return;
	if ( grNormal != null ) { grNormal.dispose(); grNormal = null; }
	if ( grFast != null ) { grFast.dispose(); grFast = null; }
	if (modelCardTable != null) { modelCardTable.dispose(); modelCardTable = null; }
	if (modelCard != null) { modelCard.dispose(); modelCard = null; }
	if (modelPlaceHolder != null) { modelPlaceHolder.dispose(); modelPlaceHolder = null; }
	if (modelCardShadow != null) { modelCardShadow.dispose(); modelCardShadow = null; }
	if (modelSymbols != null) { modelSymbols.dispose(); modelSymbols = null; }
	classIsInitialized = classIsPrepared = false;
	}		// end of classDispose


public static void setFastGraphics( boolean isFast, boolean andWritePrefs ) {
	// While classInit's −2 markers remain, the switch still runs even when the choice is
	// unchanged.
	boolean mustRecreate = ( shaderSetup.cardTextureIndexAlpha == -2 && shaderSetup.cardTextureIndexNormal == -2 );
	if ( isFast == fastGraphics && !mustRecreate ) return;
	fastGraphics = isFast;
	if ( andWritePrefs ) myPrefs.writeBoolean( "advanced_graphics", !fastGraphics );
	active = fastGraphics ? grFast : grNormal;
	// The chosen instance's whole theme and shape are re-applied with flagInternal set, because
	// the static models and materials still hold the other instance's state.
	flagInternal = true;
	active.settings.apply( false);
	active.setCardShape( active.cardShape, false);
	flagInternal = false;
	active.setUVMatrixCardFront();
	active.setUVMatrixCardBack();
	}		// end of setFastGraphics


public static void setCard3D( boolean is3D, boolean andWritePrefs ) {
	// During classInit (−2 markers) this only records the flag and the preference. Later calls set
	// the shape index to −27 so setCardShape cannot return early, which re-registers textures and
	// rebuilds the models for the new mode.
	boolean mustRecreate = ( shaderSetup.cardTextureIndexAlpha == -2 && shaderSetup.cardTextureIndexNormal == -2 );
	if ( is3D == cardReal3D && !mustRecreate ) return;
	cardReal3D = is3D;
	if ( andWritePrefs ) myPrefs.writeBoolean( "card_3d", cardReal3D );
	if ( !mustRecreate ) {
		int theShape = active.cardShape;
		active.cardShape = -27;			//  forces the shape to be applied again
		active.setCardShape( theShape, false);
		createModelCards();
		}
	}		// end of setCard3D


//*******************************************************************
//**	************************** graphics life cycle ****************
//*******************************************************************


public graphics( boolean isForFast ) {
	// Lists load first, then tables are stripped for the fast instance and empty groups dropped;
	// the theme list and settings follow. prefsRead must come last because it resolves names
	// through these lists.
	fastInstance = isForFast;
	waitingForTextures = false;
	loadGraphics();			// data and any textures to load
	loadUserGraphics();
	if ( fastInstance ) matsCardTable.stripForFastGraphics();
	matsCardShape.removeEmptyParents();
	matsCardFront.removeEmptyParents();
	matsCardBack.removeEmptyParents();
	matsCardTable.removeEmptyParents();

	themes = new themeList( this);
	settings = new theme();

	prefsRead();
	}		// end of init


public void dispose() {
	if (themes != null) { themes.dispose(); themes = null; }
	if (settings != null) { settings.dispose(); settings = null; }
	}		// end of dispose


//*******************************************************************
//**	************************** access *****************************
//*******************************************************************


//	name to index
public int convertNameToCardShape( fileReader outReader, String theName ) { return ( matsCardShape.getMaterialIndex( outReader, theName ) ); }
/**
 * A name lookup returns a list index; classInit treats a negative result as not found.
 */
public int convertNameToCardFront( fileReader outReader, String theName ) { return ( matsCardFront.getMaterialIndex( outReader, theName ) ); }
public int convertNameToCardBack( fileReader outReader, String theName ) { return ( matsCardBack.getMaterialIndex( outReader, theName ) ); }
public int convertNameToCardTable( fileReader outReader, String theName ) { return ( matsCardTable.getMaterialIndex( outReader, theName ) ); }

//	access to lists
public int getNumCardShapes() { return ( matsCardShape.getNumEntries( true) ); }
public int getParentCardShape( int theEntry ) { return ( matsCardShape.getParent( theEntry) ); }
public boolean isParentCardShape( int theEntry ) { return ( matsCardShape.isParent( theEntry) ); }
public int getNumCardFronts() { return ( matsCardFront.getNumEntries( true) ); }
public int getParentCardFront( int theEntry ) { return ( matsCardFront.getParent( theEntry) ); }
public boolean isParentCardFront( int theEntry ) { return ( matsCardFront.isParent( theEntry) ); }
public int getNumCardBacks() { return ( matsCardBack.getNumEntries( true) ); }
public int getParentCardBack( int theEntry ) { return ( matsCardBack.getParent( theEntry) ); }
public boolean isParentCardBack( int theEntry ) { return ( matsCardBack.isParent( theEntry) ); }
public int getNumCardTables() { return ( matsCardTable.getNumEntries( true) ); }
public int getParentCardTable( int theEntry ) { return ( matsCardTable.getParent( theEntry) ); }
public boolean isParentCardTable( int theEntry ) { return ( matsCardTable.isParent( theEntry) ); }
public int getNumBackgrounds() { return ( skybox.getNumBackgrounds( fastInstance ) ); }
public int getParentBackground( int theEntry ) { return ( skybox.getParentBackground( theEntry, fastInstance ) ); }
public boolean isParentBackground( int theEntry ) { return ( skybox.isParentBackground( theEntry, fastInstance ) ); }

//	names access -- optionally can get localized names
public boolean getCardShapeName( fileReader outReader, int index, boolean translate ) {
	// The index is checked against the full entry count. The name is placed in outReader,
	// translated through the shared localizer when asked.
	if ( index < 0 || index >= matsCardShape.getNumEntries( true) ) return ( false);
	return ( matsCardShape.getEntryName( outReader, index, translate ? localizer : null ) );
	}		// end of getCardShapeName
public boolean getCardFrontName( fileReader outReader, int index, boolean translate ) {
	if ( index < 0 || index >= matsCardFront.getNumEntries( true) ) return ( false);
	return ( matsCardFront.getEntryName( outReader, index, translate ? localizer : null ) );
	}		// end of getCardFrontName
public boolean getCardBackName( fileReader outReader, int index, boolean translate ) {
	if ( index < 0 || index >= matsCardBack.getNumEntries( true) ) return ( false);
	return ( matsCardBack.getEntryName( outReader, index, translate ? localizer : null ) );
	}		// end of getCardBackName
public boolean getCardTableName( fileReader outReader, int index, boolean translate ) {
	if ( index < 0 || index >= matsCardTable.getNumEntries( true) ) return ( false);
	return ( matsCardTable.getEntryName( outReader, index, translate ? localizer : null ) );
	}		// end of getCardTableName
public boolean getBackgroundName( fileReader outReader, int index, boolean translate ) {
	if ( skybox.getBackgroundName( outReader, index, translate ? localizer : null, fastInstance ) ) return ( true);
	return ( false);
	}		// end of getBackgroundName

/*	theme name, optionally localized
*/
public String getThemeName( int index, boolean localize ) {
	if ( index < 0 || index >= themes.numEntries ) return ( "");
	// An untranslated name is returned when localizing is off, no localizer exists, or the name is
	// empty.
	if ( !localize || localizer == null || themes.fullList[ index ].name.length() == 0 ) return ( themes.fullList[ index ].name);
	// For a name starting with the 11-character prefix, the rest is spliced into the translated
	// pattern: "Theme Pack 3" gives the translation of "Theme Pack #" with # replaced by "3".
	if ( themes.fullList[ index ].name.startsWith( "Theme Pack " ) ) return ( localizer.translate( "Theme Pack #" ).replace( "#", themes.fullList[ index ].name.substring( 11 ) ) );		//  need to replace #

	return ( localizer.translate( themes.fullList[ index ].name) );
	}		// end of getThemeName

/*	can colors be set and showing color effect?
*/
public boolean cardFrontCanBeColored() { return ( fastInstance ? false : matCardFront.canBeColored ); }
/**
 * The fast instance has no front list, so both front color queries report false there.
 */
public boolean cardFrontIsColored() { return ( fastInstance ? false : matCardFront.isColored ); }
public boolean cardBackCanBeColored() { return ( matCardBack.canBeColored ); }
public boolean cardBackIsColored() { return ( matCardBack.isColored ); }
public boolean cardBackIs2Color() { return ( matCardBack.twoColor ); }
/**
 * A table material whose alpha is zero counts as not colorable.
 */
public boolean cardTableCanBeColored() { return ( matCardTable.canBeColored && modelCardTable.materialArray[ 0 ].materialAlpha != 0.0f ); }
public boolean cardTableIsColored() { return ( matCardTable.isColored ); }
public boolean canDoTableGrid() { return ( matCardTable.tableGrid ); }

public boolean backgroundCanBeColored() { return ( true ); }
public boolean canDoBackgroundAngle() { return ( true ); }
public int backgroundNumColors() { return ( skybox.backgroundNumColors() ); }


/*	reload stored settings and apply them
*/
public void restoreGraphics() {
	// Settings are re-applied with flagInternal set, so values read back equal to the current ones
	// are still pushed into the materials.
	prefsRead();
	flagInternal = true;
	settings.apply( false);
	flagInternal = false;
	}		// end of restoreGraphics


//*******************************************************************
//**	************************** adjust *****************************
//*******************************************************************

public void setCardShape( int theCard, boolean andWritePrefs ) {
	// Applies shape entry theCard: it saves the shape's name when asked, applies the graphic to a
	// temporary material to read its textures, swaps the registered shape textures when they
	// change, updates the fast deck normals, derives the card aspect, and rebuilds the models
	// outside the first run and the −27 case.
	boolean mustRecreate = ( shaderSetup.cardTextureIndexAlpha == -2 && shaderSetup.cardTextureIndexNormal == -2 ) ? true : false;
	if ( theCard == cardShape && !mustRecreate && !flagInternal ) return;
	// Only a direct call with −27 is treated as blank. setCard3D passes the real index after
	// storing −27, so its call does rebuild.
	boolean isBlank = theCard == -27;
	cardShape = theCard;
	if ( andWritePrefs ) {
		fileReader outReader = new fileReader();
		// The name is saved instead of the index, so stored prefs survive list order changes.
		boolean shapeNameFound = getCardShapeName( outReader, cardShape, false);					//save the name instead of the index
		if ( shapeNameFound ) myPrefs.writeString( fastInstance ? "card_shape_fast" : "card_shape", outReader.readData );
		outReader.dispose();
		}

	mdlMaterial tempMat = new mdlMaterial();
	matCardShape = matsCardShape.applyGraphic( tempMat, theCard );

	//  card shape and bump textures used by the card shaders
	int alphaTexIndx = -1, bumpTexIndx = -1;
	// In 3D both indices stay −1, so the old shape textures are unregistered and none are
	// registered for the shaders.
	if ( !cardReal3D ) {
		alphaTexIndx = tempMat.getTexture( mdlMaterial.targetMap.diffuse );
		bumpTexIndx = tempMat.getTexture( mdlMaterial.targetMap.normals );
		}
	// When the indices change, the old pair is released and the new pair registered, and the wait
	// flag makes placeholders and cards hold off until the textures arrive.
	if ( alphaTexIndx != shaderSetup.cardTextureIndexAlpha || bumpTexIndx != shaderSetup.cardTextureIndexNormal ) {
		textures.unregisterTexture( shaderSetup.cardTextureIndexAlpha );
		textures.unregisterTexture( shaderSetup.cardTextureIndexNormal );
		shaderSetup.cardTextureIndexAlpha = alphaTexIndx;
		shaderSetup.cardTextureIndexNormal = bumpTexIndx;
		textures.registerTexture( shaderSetup.cardTextureIndexAlpha );
		textures.registerTexture( shaderSetup.cardTextureIndexNormal );
		waitingForTextures = true;
		}
	if ( fastInstance && modelDeck1 != null ) {
		modelDeck1.materialArray[ 0 ].setTexture( mdlMaterial.targetMap.normals, matCardShape.pathName, matCardShape.cardDeckTexture );
		modelDeck2.materialArray[ 0 ].setTexture( mdlMaterial.targetMap.normals, matCardShape.pathName, matCardShape.cardDeckTexture );
		}
	tempMat.dispose();

	// aspectRatio 1.4 gives X 1.0, Y ≈ 0.714; 0.7 gives X 0.7, Y 1.0; zero, negative or 1.0 give a
	// square 1 x 1.
	if ( matCardShape.aspectRatio <= 0.0 || matCardShape.aspectRatio == 1.0 ) { cardAspectX = cardAspectY = 1.0; }
	else if ( matCardShape.aspectRatio > 1.0 ) { cardAspectX = 1.0; cardAspectY = 1.0 / matCardShape.aspectRatio; }
	else { cardAspectX = matCardShape.aspectRatio; cardAspectY = 1.0; }
	// On the first run, classInit builds the models itself after this.
	if ( !mustRecreate && !isBlank ) { createModelCards(); }		//  rebuild model
	randomizeCardUV();
	}		// end of setCardShape


public void setCardFront( int theCard, boolean andWritePrefs ) {
	// Normal instance only. The front graphic is applied, its reflection oriented and its UV
	// matrix rebuilt. Then the suit, rank and court materials are reset for the front's graphic
	// type, and finally the color and highlights are applied. makeMatCardHighlights runs last
	// because it copies the finished materials.
	if ( fastInstance ) return;
	if ( theCard == settings.cardFront && !flagInternal ) return;
	settings.cardFront = theCard;
	if ( andWritePrefs && settings.cardFront >= 0 ) prefsWrite( false);

	mdlMaterial tempMat = modelCard.materialArray[ modelCard.groupArray[ cardGroupFront ].materialIndex ];
	matCardFront = matsCardFront.applyGraphic( tempMat, theCard );
	modelCard.waitingForTextures = true;
	randomizeCardUV();
	int reflectIndex = tempMat.getTexture( mdlMaterial.targetMap.reflect );
	// The reflection matrix is rotated only when a reflection texture was applied.
	if ( reflectIndex >= 0 ) {
		if ( matCardFront.reflectAngleX != 0.0 ) tempMat.reflectMatrix.rotateMatrix( matCardFront.reflectAngleX, 1.0, 0.0, 0.0 );
		if ( matCardFront.reflectAngleY != 0.0 ) tempMat.reflectMatrix.rotateMatrix( matCardFront.reflectAngleY, 0.0, 1.0, 0.0 );
		}
	setUVMatrixCardFront();

	//  suit symbol materials
	for ( int s = 0; s < 4; s++ ) {
		card.suits theSuits = card.convertValueToSuit( s );
		mdlMaterial symbolsMat = modelCard.materialArray[ cardMatSuits + s ];
		symbolsMat.shader.setNullShader();
		// Red suits start at 0.8, 0.02, 0.02 and black suits at 0.05 gray; every other property is
		// reset so nothing from the previous front remains.
		if ( theSuits == card.suits.heart || theSuits == card.suits.diamond ) {
			symbolsMat.materialAmbient[ 0 ] = symbolsMat.materialDiffuse[ 0 ] = 0.8f;
			symbolsMat.materialAmbient[ 1 ] = symbolsMat.materialDiffuse[ 1 ] = 0.02f;
			symbolsMat.materialAmbient[ 2 ] = symbolsMat.materialDiffuse[ 2 ] = 0.02f;
			}
		else {
			symbolsMat.materialAmbient[ 0 ] = symbolsMat.materialDiffuse[ 0 ] = 0.05f;
			symbolsMat.materialAmbient[ 1 ] = symbolsMat.materialDiffuse[ 1 ] = 0.05f;
			symbolsMat.materialAmbient[ 2 ] = symbolsMat.materialDiffuse[ 2 ] = 0.05f;
			}
		symbolsMat.materialSpecular[ 0 ] = symbolsMat.materialSpecular[ 1 ] = symbolsMat.materialSpecular[ 2 ] = 0.35f;
		symbolsMat.materialAlpha = 1.0f;
		symbolsMat.materialShininess = 12.0f;
		symbolsMat.materialReflect = 0.0f;
		symbolsMat.materialRefractiveIndex = 0.0f;
		symbolsMat.materialMultiplier = 1.0f;
		// The graphic type then adjusts the symbols. For example, shiny red suits get a 4.0 red
		// specular and shininess 30, while both mirror types add reflection 0.75 with a 1.5
		// multiplier.
		switch ( matCardFront.cardGraphics ) {
			case translucent: symbolsMat.materialAlpha = 0.75f; break;
			case slightlyDull:
				if ( theSuits == card.suits.heart || theSuits == card.suits.diamond ) symbolsMat.materialAmbient[ 0 ] = symbolsMat.materialDiffuse[ 0 ] = 0.7f;
				symbolsMat.materialSpecular[ 0 ] = symbolsMat.materialSpecular[ 1 ] = symbolsMat.materialSpecular[ 2 ] = 0.25f;
				break;
			case dull:
				if ( theSuits == card.suits.heart || theSuits == card.suits.diamond ) {
					symbolsMat.materialAmbient[ 0 ] = symbolsMat.materialDiffuse[ 0 ] = 0.7f;
					symbolsMat.materialAmbient[ 1 ] = symbolsMat.materialDiffuse[ 1 ] = 0.15f;
					symbolsMat.materialAmbient[ 2 ] = symbolsMat.materialDiffuse[ 2 ] = 0.15f;
					}
				else {
					symbolsMat.materialAmbient[ 0 ] = symbolsMat.materialDiffuse[ 0 ] = 0.5f;
					symbolsMat.materialAmbient[ 1 ] = symbolsMat.materialDiffuse[ 1 ] = 0.5f;
					symbolsMat.materialAmbient[ 2 ] = symbolsMat.materialDiffuse[ 2 ] = 0.5f;
					}
				symbolsMat.materialSpecular[ 0 ] = symbolsMat.materialSpecular[ 1 ] = symbolsMat.materialSpecular[ 2 ] = 0.25f;
				symbolsMat.materialAlpha = 0.85f;
				break;
			case shiny:
				if ( theSuits == card.suits.heart || theSuits == card.suits.diamond ) {
					symbolsMat.materialAmbient[ 0 ] = symbolsMat.materialDiffuse[ 0 ] = 0.6f;
					symbolsMat.materialAmbient[ 1 ] = symbolsMat.materialDiffuse[ 1 ] = 0.015f;
					symbolsMat.materialAmbient[ 2 ] = symbolsMat.materialDiffuse[ 2 ] = 0.015f;
					symbolsMat.materialSpecular[ 0 ] = 4.0f;
					symbolsMat.materialSpecular[ 1 ] = 0.1f;
					symbolsMat.materialSpecular[ 2 ] = 0.1f;
					symbolsMat.materialShininess = 30.0f;
					}
				else {
					symbolsMat.materialAmbient[ 0 ] = symbolsMat.materialDiffuse[ 0 ] = 0.035f;
					symbolsMat.materialAmbient[ 1 ] = symbolsMat.materialDiffuse[ 1 ] = 0.035f;
					symbolsMat.materialAmbient[ 2 ] = symbolsMat.materialDiffuse[ 2 ] = 0.035f;
					symbolsMat.materialSpecular[ 0 ] = symbolsMat.materialSpecular[ 1 ] = symbolsMat.materialSpecular[ 2 ] = 0.8f;
					symbolsMat.materialShininess = 45.0f;
					}
				break;
			case shinyWhite:
				if ( theSuits == card.suits.heart || theSuits == card.suits.diamond ) {
					symbolsMat.materialAmbient[ 0 ] = symbolsMat.materialDiffuse[ 0 ] = 0.6f;
					symbolsMat.materialAmbient[ 1 ] = symbolsMat.materialDiffuse[ 1 ] = 0.02f;
					symbolsMat.materialAmbient[ 2 ] = symbolsMat.materialDiffuse[ 2 ] = 0.02f;
					symbolsMat.materialSpecular[ 0 ] = 1.0f;
					symbolsMat.materialSpecular[ 1 ] = 0.03f;
					symbolsMat.materialSpecular[ 2 ] = 0.03f;
					}
				else {
					symbolsMat.materialAmbient[ 0 ] = symbolsMat.materialDiffuse[ 0 ] = 0.5f;
					symbolsMat.materialAmbient[ 1 ] = symbolsMat.materialDiffuse[ 1 ] = 0.5f;
					symbolsMat.materialAmbient[ 2 ] = symbolsMat.materialDiffuse[ 2 ] = 0.5f;
					symbolsMat.materialSpecular[ 0 ] = 0.8f;
					symbolsMat.materialSpecular[ 1 ] = 0.8f;
					symbolsMat.materialSpecular[ 2 ] = 0.8f;
					}
				symbolsMat.materialShininess = 6.0f;
				break;
			case shinyReflective:
				symbolsMat.materialAlpha = 0.75f;
				if ( theSuits == card.suits.heart || theSuits == card.suits.diamond ) {
					symbolsMat.materialAmbient[ 0 ] = symbolsMat.materialDiffuse[ 0 ] = 1.0f;
					symbolsMat.materialAmbient[ 1 ] = symbolsMat.materialDiffuse[ 1 ] = 0.025f;
					symbolsMat.materialAmbient[ 2 ] = symbolsMat.materialDiffuse[ 2 ] = 0.025f;
					symbolsMat.materialSpecular[ 0 ] = 0.5f;
					symbolsMat.materialSpecular[ 1 ] = 0.25f;
					symbolsMat.materialSpecular[ 2 ] = 0.25f;
					}
				else {
					symbolsMat.materialAmbient[ 0 ] = symbolsMat.materialDiffuse[ 0 ] = 0.0625f;
					symbolsMat.materialAmbient[ 1 ] = symbolsMat.materialDiffuse[ 1 ] = 0.0625f;
					symbolsMat.materialAmbient[ 2 ] = symbolsMat.materialDiffuse[ 2 ] = 0.0625f;
					symbolsMat.materialSpecular[ 0 ] = symbolsMat.materialSpecular[ 1 ] = symbolsMat.materialSpecular[ 2 ] = 0.4f;
					}
				symbolsMat.materialReflect = 0.5f;
				break;
			case mirror:
				symbolsMat.materialReflect = 0.75f;
				symbolsMat.materialMultiplier = 1.5f;
				break;
			case mirrorWhite:
				if ( theSuits == card.suits.spade || theSuits == card.suits.club ) {
					symbolsMat.materialAmbient[ 0 ] = symbolsMat.materialDiffuse[ 0 ] = 0.5f;
					symbolsMat.materialAmbient[ 1 ] = symbolsMat.materialDiffuse[ 1 ] = 0.5f;
					symbolsMat.materialAmbient[ 2 ] = symbolsMat.materialDiffuse[ 2 ] = 0.5f;
					}
				symbolsMat.materialReflect = 0.75f;
				symbolsMat.materialMultiplier = 1.5f;
				break;
			default:
				break;
			}
		}
	// Red ranks copy every lighting value of the heart suit material and black ranks those of
	// spades, so after this method ranks match their suit symbols.
	mdlMaterial brightRedMat = modelCard.materialArray[ cardMatSuits + card.convertSuitToValue( card.suits.heart ) ];
	mdlMaterial symbolsMat = modelCard.materialArray[ cardMatRanksRed ];
	symbolsMat.shader.setNullShader();
	symbolsMat.materialAmbient[ 0 ] = brightRedMat.materialAmbient[ 0 ];
	symbolsMat.materialAmbient[ 1 ] = brightRedMat.materialAmbient[ 1 ];
	symbolsMat.materialAmbient[ 2 ] = brightRedMat.materialAmbient[ 2 ];
	symbolsMat.materialDiffuse[ 0 ] = brightRedMat.materialDiffuse[ 0 ];
	symbolsMat.materialDiffuse[ 1 ] = brightRedMat.materialDiffuse[ 1 ];
	symbolsMat.materialDiffuse[ 2 ] = brightRedMat.materialDiffuse[ 2 ];
	symbolsMat.materialSpecular[ 0 ] = brightRedMat.materialSpecular[ 0 ];
	symbolsMat.materialSpecular[ 1 ] = brightRedMat.materialSpecular[ 1 ];
	symbolsMat.materialSpecular[ 2 ] = brightRedMat.materialSpecular[ 2 ];
	symbolsMat.materialAlpha = brightRedMat.materialAlpha;
	symbolsMat.materialShininess = brightRedMat.materialShininess;
	symbolsMat.materialReflect = brightRedMat.materialReflect;
	symbolsMat.materialRefractiveIndex = brightRedMat.materialRefractiveIndex;
	symbolsMat.materialMultiplier = brightRedMat.materialMultiplier;

	brightRedMat = modelCard.materialArray[ cardMatSuits + card.convertSuitToValue( card.suits.spade ) ];
	symbolsMat = modelCard.materialArray[ cardMatRanksBlk ];
	symbolsMat.shader.setNullShader();
	symbolsMat.materialAmbient[ 0 ] = brightRedMat.materialAmbient[ 0 ];
	symbolsMat.materialAmbient[ 1 ] = brightRedMat.materialAmbient[ 1 ];
	symbolsMat.materialAmbient[ 2 ] = brightRedMat.materialAmbient[ 2 ];
	symbolsMat.materialDiffuse[ 0 ] = brightRedMat.materialDiffuse[ 0 ];
	symbolsMat.materialDiffuse[ 1 ] = brightRedMat.materialDiffuse[ 1 ];
	symbolsMat.materialDiffuse[ 2 ] = brightRedMat.materialDiffuse[ 2 ];
	symbolsMat.materialSpecular[ 0 ] = brightRedMat.materialSpecular[ 0 ];
	symbolsMat.materialSpecular[ 1 ] = brightRedMat.materialSpecular[ 1 ];
	symbolsMat.materialSpecular[ 2 ] = brightRedMat.materialSpecular[ 2 ];
	symbolsMat.materialAlpha = brightRedMat.materialAlpha;
	symbolsMat.materialShininess = brightRedMat.materialShininess;
	symbolsMat.materialReflect = brightRedMat.materialReflect;
	symbolsMat.materialRefractiveIndex = brightRedMat.materialRefractiveIndex;
	symbolsMat.materialMultiplier = brightRedMat.materialMultiplier;

	// Court art is reset to a neutral 0.8 gray before the graphic type adjusts it.
	for ( int f = 0; f < 4; f++ ) {
		mdlMaterial symbolsMat2 = modelCard.materialArray[ cardMatFaces + f ];
		symbolsMat2.shader.setNullShader();
		symbolsMat2.shaderType = shaderSetup.shaderRequest.normal;
		symbolsMat2.materialAmbient[ 0 ] = symbolsMat2.materialDiffuse[ 0 ] = 0.80f;
		symbolsMat2.materialAmbient[ 1 ] = symbolsMat2.materialDiffuse[ 1 ] = 0.80f;
		symbolsMat2.materialAmbient[ 2 ] = symbolsMat2.materialDiffuse[ 2 ] = 0.80f;
		symbolsMat2.materialSpecular[ 0 ] = symbolsMat2.materialSpecular[ 1 ] = symbolsMat2.materialSpecular[ 2 ] = 0.35f;
		symbolsMat2.materialAlpha = 1.0f;
		symbolsMat2.materialShininess = 12.0f;
		symbolsMat2.materialReflect = 0.0f;
		symbolsMat2.materialRefractiveIndex = 0.0f;
		symbolsMat2.materialMultiplier = 1.0f;
		// The specular texture is cleared first; only the shiny and shiny-white cases then reuse
		// the art's diffuse image as specular.
		symbolsMat2.setTexture( mdlMaterial.targetMap.specular, -1 );	//  clear from here
		switch ( matCardFront.cardGraphics ) {
			case translucent: symbolsMat2.materialAlpha = 0.75f; break;
			case dull: symbolsMat2.materialAlpha = 0.85f; break;
			case slightlyDull: symbolsMat2.materialAmbient[ 0 ] = symbolsMat2.materialDiffuse[ 0 ] = 0.7f;
												symbolsMat2.materialAmbient[ 1 ] = symbolsMat2.materialDiffuse[ 1 ] = 0.7f;
												symbolsMat2.materialAmbient[ 2 ] = symbolsMat2.materialDiffuse[ 2 ] = 0.7f;
												symbolsMat2.materialSpecular[ 0 ] = symbolsMat2.materialSpecular[ 1 ] = symbolsMat2.materialSpecular[ 2 ] = 0.25f; break;
			case mirror: symbolsMat2.materialReflect = 0.75f; symbolsMat2.materialMultiplier = 1.5f; break;
			case shinyReflective: symbolsMat2.materialAlpha = 0.75f;
												symbolsMat2.materialAmbient[ 0 ] = symbolsMat2.materialDiffuse[ 0 ] = 1.0f;
												symbolsMat2.materialAmbient[ 1 ] = symbolsMat2.materialDiffuse[ 1 ] = 1.0f;
												symbolsMat2.materialAmbient[ 2 ] = symbolsMat2.materialDiffuse[ 2 ] = 1.0f;
												symbolsMat2.materialReflect = 0.5f; break;
			case shiny:	symbolsMat2.materialAmbient[ 0 ] = symbolsMat2.materialDiffuse[ 0 ] = 0.6f;
												symbolsMat2.materialAmbient[ 1 ] = symbolsMat2.materialDiffuse[ 1 ] = 0.6f;
												symbolsMat2.materialAmbient[ 2 ] = symbolsMat2.materialDiffuse[ 2 ] = 0.6f;
												symbolsMat2.materialSpecular[ 0 ] = symbolsMat2.materialSpecular[ 1 ] = symbolsMat2.materialSpecular[ 2 ] = 3.0f;
												symbolsMat2.materialShininess = 30.0f;
												symbolsMat2.setTexture( mdlMaterial.targetMap.specular, symbolsMat2.getTexture( mdlMaterial.targetMap.diffuse ) ); break;
			case shinyWhite:	symbolsMat2.materialAmbient[ 0 ] = symbolsMat2.materialDiffuse[ 0 ] = 0.6f;
												symbolsMat2.materialAmbient[ 1 ] = symbolsMat2.materialDiffuse[ 1 ] = 0.6f;
												symbolsMat2.materialAmbient[ 2 ] = symbolsMat2.materialDiffuse[ 2 ] = 0.6f;
												symbolsMat2.materialSpecular[ 0 ] = symbolsMat2.materialSpecular[ 1 ] = symbolsMat2.materialSpecular[ 2 ] = 2.0f;
												symbolsMat2.setTexture( mdlMaterial.targetMap.specular, symbolsMat2.getTexture( mdlMaterial.targetMap.diffuse ) );
												symbolsMat2.materialShininess = 6.0f; break;
			case mirrorWhite: symbolsMat2.materialReflect = 0.75f; symbolsMat2.materialMultiplier = 1.5f; break;
			default: break;
			}		//  face card specular as a copy of its diffuse
		}

	setCardFrontColor( null, false);

	//  clear custom data of the last face material
	symbolsMat = modelCard.materialArray[ cardMatFaces + 3 ];
	// Only the last court material's custom values are zeroed here.
	symbolsMat.customData[ 0 ] = symbolsMat.customData[ 1 ] = symbolsMat.customData[ 2 ] = 0.0f;
	symbolsMat.customData[ 3 ] = 0.0f;

	// Highlights are rebuilt after setCardFrontColor, so they also copy the applied front color.
	makeMatCardHighlights();
	
	}		// end of setCardFront


public void setCardBack( int theCard, boolean andWritePrefs ) {
	// When the back is unchanged and flagInternal is off, nothing is updated.
	if ( theCard == settings.cardBack && !flagInternal ) return;
	settings.cardBack = theCard;
	if ( andWritePrefs && settings.cardBack >= 0 ) prefsWrite( false);

	// The fast back is applied to a temporary material, and its diffuse image is moved into the
	// specular slot of both deck materials.
	if ( fastInstance ) {
		mdlMaterial tempMat = new mdlMaterial();
		matCardBack = matsCardBack.applyGraphic( tempMat, theCard );

		// Before the decks exist, early in classInit, only matCardBack is updated; classInit calls
		// this again once the decks are built.
		if ( modelDeck2 != null ) {
			//	card back texture goes in the deck's specular slot
			mdlMaterial deckMat = modelDeck1.materialArray[ 0 ];
			deckMat.setTexture( mdlMaterial.targetMap.specular, tempMat.getTexture( mdlMaterial.targetMap.diffuse ) );
			// 0 marks a back using the two-color shader, 1 any other back.
			deckMat.customData[ 3 ] = ( tempMat.shaderType == shaderSetup.shaderRequest.twoColor ) ? 0.0f : 1.0f;
			deckMat = modelDeck2.materialArray[ 0 ];
			deckMat.setTexture( mdlMaterial.targetMap.specular, tempMat.getTexture( mdlMaterial.targetMap.diffuse ) );
			deckMat.customData[ 3 ] = ( tempMat.shaderType == shaderSetup.shaderRequest.twoColor ) ? 0.0f : 1.0f;
			setUVMatrixCardBack();
			setCardBackColor( null, false, false);
			setCardBackColor( null, true, false);
			}
		tempMat.dispose();
		return;
		}


	mdlMaterial tempMat = modelCard.materialArray[ modelCard.groupArray[ cardGroupBack ].materialIndex ];
	// On the normal path the graphic goes straight onto the card's back material, and the card
	// model is flagged to wait for its textures.
	matCardBack = matsCardBack.applyGraphic( tempMat, theCard );
	modelCard.waitingForTextures = true;
	int reflectIndex = tempMat.getTexture( mdlMaterial.targetMap.reflect );
	if ( reflectIndex >= 0 ) {
		if ( matCardBack.reflectAngleX != 0.0 ) tempMat.reflectMatrix.rotateMatrix( matCardBack.reflectAngleX, 1.0, 0.0, 0.0 );
		if ( matCardBack.reflectAngleY != 0.0 ) tempMat.reflectMatrix.rotateMatrix( matCardBack.reflectAngleY, 0.0, 1.0, 0.0 );
		}
	setUVMatrixCardBack();

	// Both color slots are re-applied through their setters, which also re-apply the trim; the
	// highlights are rebuilt afterwards.
	setCardBackColor( null, false, false);
	setCardBackColor( null, true, false);
	makeMatCardHighlights();
	}		// end of setCardBack


public void setCardTable( int theCard, boolean andWritePrefs ) {
	if ( theCard == settings.cardTable && !flagInternal ) return;
	settings.cardTable = theCard;
	if ( andWritePrefs && settings.cardTable >= 0 ) prefsWrite( false);

	// Material 0 is the table surface; the placeholder and grid materials are left unchanged.
	mdlMaterial tempMat = modelCardTable.materialArray[ 0 ];
	matCardTable = matsCardTable.applyGraphic( tempMat, theCard );
	int reflectIndex = tempMat.getTexture( mdlMaterial.targetMap.reflect );
	if ( reflectIndex >= 0 ) {
		if ( matCardTable.reflectAngleX != 0.0 ) tempMat.reflectMatrix.rotateMatrix( matCardTable.reflectAngleX, 1.0, 0.0, 0.0 );
		if ( matCardTable.reflectAngleY != 0.0 ) tempMat.reflectMatrix.rotateMatrix( matCardTable.reflectAngleY, 0.0, 1.0, 0.0 );
		}
	setCardTableColor( null, false);

	}		// end of setCardTable


public void setBackground( int theCard, boolean forSolitaire, boolean andWritePrefs ) {
	// The branch decides which stored value changes. In solitaire mode, or with forSolitaire, it
	// is the theme's background; otherwise it is backgroundOther.
	if ( solitaireMode || forSolitaire ) {
		if ( theCard == settings.background && !flagInternal ) return;
		settings.background = theCard;
		if ( andWritePrefs ) prefsWrite( false);
		}
	else {
		if ( theCard == backgroundOther && !flagInternal ) return;
		backgroundOther = theCard;
		}

	// The skybox changes only when the changed value is the one on screen: in solitaire mode, or
	// outside it when forSolitaire is not set.
	if ( solitaireMode || !forSolitaire ) {
		skybox.setBackground( theCard, fastInstance );
		setBackgroundColor( null, false, false);
		setBackgroundColor( null, true, false);
		}

	// A user background change in solitaire mode re-applies the front, back and table with
	// flagInternal set, so their materials are rebuilt.
	if ( solitaireMode && !flagInternal && !forSolitaire ) {
		flagInternal = true;
		setCardFront( settings.cardFront, false);
		setCardBack( settings.cardBack, false);
		setCardTable( settings.cardTable, false);
		flagInternal = false;
		}

	}		// end of setBackground


/**
 * This form never targets the theme's background outside solitaire mode, because forSolitaire is
 * false.
 */
public void setBackground( int theCard, boolean andWritePrefs ) { setBackground( theCard, false, andWritePrefs ); }



public void setCardFrontColored( boolean onOff, boolean andWritePrefs ) {
	if ( onOff == settings.colorizeCardFront && !flagInternal ) return;
	settings.colorizeCardFront = onOff;
	if ( andWritePrefs ) prefsWrite( false);

	// The front is re-applied only when it can be colored but is not colored by design, so turning
	// the option off restores the graphic's own colors. flagInternal blocks re-entry.
	if ( cardFrontCanBeColored() && !cardFrontIsColored() && !flagInternal ) {		//  easy color re-do
		flagInternal = true;
		setCardFront( settings.cardFront, false);
		flagInternal = false;
		}

	}		// end of setCardFrontColored


//  Apply material settings
public void setCardFrontColor( colorDef newColor, boolean andWritePrefs ) {
	if ( fastInstance ) return;
	// A new color is stored and optionally saved, even when it will not be shown.
	if ( newColor != null ) {
		settings.cardFrontColor.duplicate( newColor );
		if ( andWritePrefs ) prefsWrite( false);
		}
	// Nothing changes unless the front is colored by design, or can be colored and the option is
	// on.
	if ( !cardFrontIsColored() && ( !cardFrontCanBeColored() || !settings.colorizeCardFront ) ) return;

	mdlMaterial tempMat = modelCard.materialArray[ modelCard.groupArray[ cardGroupFront ].materialIndex ];
	settings.cardFrontColor.getRGB( tempMat.materialDiffuse );
	settings.cardFrontColor.getSpecular( tempMat.materialSpecular, matCardFront.specularType );
	// A pure black result is lifted to 0.0005 on every channel, so the diffuse is never exactly
	// zero.
	if ( tempMat.materialDiffuse[ 0 ] == 0.0f && tempMat.materialDiffuse[ 1 ] == 0.0f && tempMat.materialDiffuse[ 2 ] == 0.0f ) {
		tempMat.materialDiffuse[ 0 ] = tempMat.materialDiffuse[ 1 ] = tempMat.materialDiffuse[ 2 ] = 0.0005f;
		}
	tempMat.materialAmbient[ 0 ] = tempMat.materialDiffuse[ 0 ];
	tempMat.materialAmbient[ 1 ] = tempMat.materialDiffuse[ 1 ];
	tempMat.materialAmbient[ 2 ] = tempMat.materialDiffuse[ 2 ];

	makeMatCardHighlights();

	}		// end of setCardFrontColor


public void setCardEmboss( boolean onOff, boolean andWritePrefs ) {
	// Emboss adds normal maps to every suit, rank and court material and to each highlight copy;
	// the shaders are cleared first.
	if ( fastInstance ) return;
	if ( onOff == settings.cardEmbossOn && !flagInternal ) return;
	settings.cardEmbossOn = onOff;
	if ( andWritePrefs ) prefsWrite( false);

	String[] suitNumberNormals = { "suits-heart-normal.png", "suits-spade-normal.png", "suits-diamond-normal.png", "suits-club-normal.png" };
	String[] faceNormals = { "faces-heart-normal.png", "faces-spade-normal.png", "faces-diamond-normal.png", "faces-club-normal.png" };

	for ( int s = 0; s < 4; s++ ) {
		mdlMaterial symbolsMat = modelCard.materialArray[ cardMatSuits + s ];
		mdlMaterial symbolsMat2 = modelCard.materialArray[ cardMatSuits + s + cardMatHilites ];
		symbolsMat.shader.setNullShader();
		symbolsMat2.shader.setNullShader();
		if ( settings.cardEmbossOn ) {
			symbolsMat.setTexture( mdlMaterial.targetMap.normals, kPathSuits, suitNumberNormals[ s ] );
			symbolsMat2.setTexture( mdlMaterial.targetMap.normals, kPathSuits, suitNumberNormals[ s ] );
			}
		else {
			symbolsMat.setTexture( mdlMaterial.targetMap.normals, -1 );
			symbolsMat2.setTexture( mdlMaterial.targetMap.normals, -1 );
			}
	}

	mdlMaterial symbolsMat = modelCard.materialArray[ cardMatRanksRed + 0 ];
	mdlMaterial symbolsMat2 = modelCard.materialArray[ cardMatRanksRed + 0 + cardMatHilites ];
	symbolsMat.shader.setNullShader();
	symbolsMat2.shader.setNullShader();
	if ( settings.cardEmbossOn ) {
		symbolsMat.setTexture( mdlMaterial.targetMap.normals, kPathRanks, "ranks-ar-essence-normal.png" );
		symbolsMat2.setTexture( mdlMaterial.targetMap.normals, kPathRanks, "ranks-ar-essence-normal.png" );
		}
	else {
		symbolsMat.setTexture( mdlMaterial.targetMap.normals, -1 );
		symbolsMat2.setTexture( mdlMaterial.targetMap.normals, -1 );
		}

	symbolsMat = modelCard.materialArray[ cardMatRanksBlk + 0 ];
	symbolsMat2 = modelCard.materialArray[ cardMatRanksBlk + 0 + cardMatHilites ];
	symbolsMat.shader.setNullShader();
	symbolsMat2.shader.setNullShader();
	if ( settings.cardEmbossOn ) {
		symbolsMat.setTexture( mdlMaterial.targetMap.normals, kPathRanks, "ranks-ar-essence-normal.png" );
		symbolsMat2.setTexture( mdlMaterial.targetMap.normals, kPathRanks, "ranks-ar-essence-normal.png" );
		}
	else {
		symbolsMat.setTexture( mdlMaterial.targetMap.normals, -1 );
		symbolsMat2.setTexture( mdlMaterial.targetMap.normals, -1 );
		}

	for ( int f = 0; f < 4; f++ ) {
		mdlMaterial symbolsMat3 = modelCard.materialArray[ cardMatFaces + f ];
		mdlMaterial symbolsMat4 = modelCard.materialArray[ cardMatFaces + f + cardMatHilites ];
		symbolsMat3.shader.setNullShader();
		symbolsMat4.shader.setNullShader();
		if ( settings.cardEmbossOn ) {
			symbolsMat3.setTexture( mdlMaterial.targetMap.normals, kPathFaces, faceNormals[ f ] );
			symbolsMat4.setTexture( mdlMaterial.targetMap.normals, kPathFaces, faceNormals[ f ] );
			}
		else {
			symbolsMat3.setTexture( mdlMaterial.targetMap.normals, -1 );
			symbolsMat4.setTexture( mdlMaterial.targetMap.normals, -1 );
			}
	}

	}		//end of setCardEmboss


public void setCardBackColored( boolean onOff, boolean andWritePrefs ) {
	// Same pattern as the front: only a colorable, not-yet-colored back is re-applied, with
	// flagInternal blocking re-entry.
	if ( onOff == settings.colorizeCardBack && !flagInternal ) return;
	settings.colorizeCardBack = onOff;
	if ( andWritePrefs ) prefsWrite( false);

	if ( cardBackCanBeColored() && !cardBackIsColored() && !flagInternal ) {		//  easy color re-do
		flagInternal = true;
		setCardBack( settings.cardBack, false);
		flagInternal = false;
		}

	}		// end of setCardBackColored


public void setCardBackColor( colorDef newColor, boolean secondColor, boolean andWritePrefs ) {
	// The second color exists only for two-color backs and is carried in the emission color, on
	// both deck materials in fast mode or on the card back otherwise.
	if ( secondColor ) {
		if ( newColor != null ) {
			settings.cardBackColor2.duplicate( newColor );
			if ( andWritePrefs ) prefsWrite( false);
			}
		if ( !cardBackIsColored() && ( !cardBackCanBeColored() || !settings.colorizeCardBack ) ) return;
		if ( cardBackIs2Color() ) {
			if ( fastInstance ) {
				//  second color goes in emission
				mdlMaterial tempMat = modelDeck1.materialArray[ 0 ];
				settings.cardBackColor2.getRGB( tempMat.materialEmission );
				modelDeck2.materialArray[ 0 ].materialEmission[ 0 ] = tempMat.materialEmission[ 0 ];
				modelDeck2.materialArray[ 0 ].materialEmission[ 1 ] = tempMat.materialEmission[ 1 ];
				modelDeck2.materialArray[ 0 ].materialEmission[ 2 ] = tempMat.materialEmission[ 2 ];
				}
			else {
				//  second color goes in emission
				mdlMaterial tempMat = modelCard.materialArray[ modelCard.groupArray[ cardGroupBack ].materialIndex ];
				settings.cardBackColor2.getRGB( tempMat.materialEmission );
				}
			}
		}
	else {
		if ( newColor != null ) {
			settings.cardBackColor.duplicate( newColor );
			if ( andWritePrefs ) prefsWrite( false);
			}
		// When coloring is off, the trim is still re-applied, so an uncolored back keeps its trim.
		if ( !cardBackIsColored() && ( !cardBackCanBeColored() || !settings.colorizeCardBack ) ) { makeMatCardBackTrim(); return; }

		//  set diffuse color
		if ( fastInstance ) {
			mdlMaterial tempMat = modelDeck1.materialArray[ 0 ];
			settings.cardBackColor.getRGB( tempMat.materialDiffuse );
			modelDeck2.materialArray[ 0 ].materialDiffuse[ 0 ] = tempMat.materialDiffuse[ 0 ];
			modelDeck2.materialArray[ 0 ].materialDiffuse[ 1 ] = tempMat.materialDiffuse[ 1 ];
			modelDeck2.materialArray[ 0 ].materialDiffuse[ 2 ] = tempMat.materialDiffuse[ 2 ];
			}
		else {
			mdlMaterial tempMat = modelCard.materialArray[ modelCard.groupArray[ cardGroupBack ].materialIndex ];
			settings.cardBackColor.getRGB( tempMat.materialDiffuse );
			settings.cardBackColor.getSpecular( tempMat.materialSpecular, matCardBack.specularType );
			// Same near-black lift as the front color.
			if ( tempMat.materialDiffuse[ 0 ] == 0.0f && tempMat.materialDiffuse[ 1 ] == 0.0f && tempMat.materialDiffuse[ 2 ] == 0.0f ) {
				tempMat.materialDiffuse[ 0 ] = tempMat.materialDiffuse[ 1 ] = tempMat.materialDiffuse[ 2 ] = 0.0005f;
				}
			tempMat.materialAmbient[ 0 ] = tempMat.materialDiffuse[ 0 ];
			tempMat.materialAmbient[ 1 ] = tempMat.materialDiffuse[ 1 ];
			tempMat.materialAmbient[ 2 ] = tempMat.materialDiffuse[ 2 ];
			}
		}

	// Trim runs after coloring because the 2D trim divides by the diffuse just set; the highlights
	// are rebuilt last.
	makeMatCardBackTrim();
	makeMatCardHighlights();

	}		// end of setCardBackColor


public void swapCardBackColors( boolean andWritePrefs ) {
	// The swap goes through a temporary copy, then both slots are re-applied so the materials show
	// the new order.
	colorDef tempColor = new colorDef();
	tempColor.duplicate( settings.cardBackColor );
	settings.cardBackColor.duplicate( settings.cardBackColor2 );
	settings.cardBackColor2.duplicate( tempColor );
	if ( andWritePrefs ) prefsWrite( false);
	setCardBackColor( settings.cardBackColor, false, false);
	setCardBackColor( settings.cardBackColor2, true, false);
	}		// end of swapCardBackColors


public void setCardTableColored( boolean onOff, boolean andWritePrefs ) {
	// Same pattern as the front and back: only a colorable, not-yet-colored table is re-applied.
	if ( onOff == settings.colorizeCardTable && !flagInternal ) return;
	settings.colorizeCardTable = onOff;
	if ( andWritePrefs ) prefsWrite( false);

	if ( cardTableCanBeColored() && !cardTableIsColored() && !flagInternal ) {		//  easy color re-do
		flagInternal = true;
		setCardTable( settings.cardTable, false);
		flagInternal = false;
		}

	}		// end of setCardTableColored


public void setCardTableColor( colorDef newColor, boolean andWritePrefs ) {
	if ( newColor != null ) {
		settings.cardTableColor.duplicate( newColor );
		if ( andWritePrefs ) prefsWrite( false);
		}
	// Only the surface material is colored; a table that is neither colored by design nor enabled
	// keeps its graphic's colors.
	if ( !cardTableIsColored() && ( !cardTableCanBeColored() || !settings.colorizeCardTable ) ) return;

	mdlMaterial tempMat = modelCardTable.materialArray[ 0 ];
	settings.cardTableColor.getRGB( tempMat.materialDiffuse );
	settings.cardTableColor.getSpecular( tempMat.materialSpecular, matCardTable.specularType );
	tempMat.materialAmbient[ 0 ] = tempMat.materialDiffuse[ 0 ];
	tempMat.materialAmbient[ 1 ] = tempMat.materialDiffuse[ 1 ];
	tempMat.materialAmbient[ 2 ] = tempMat.materialDiffuse[ 2 ];

	// For the translucent plasma shader, colors are pulled halfway toward 0.25 and reused as
	// emission: 0.65 becomes 0.45, and 0.05 becomes 0.15.
	if ( matCardTable.graphicShader == graphicMat.graphicShaders.translucentPlasma ) {
		//  pull colors halfway toward 0.25 and glow with them
		tempMat.materialSpecular[ 0 ] = tempMat.materialSpecular[ 1 ] = tempMat.materialSpecular[ 2 ] = 0.65f;
		tempMat.materialAmbient[ 0 ] = 0.25f + ( tempMat.materialAmbient[ 0 ] - 0.25f ) * 0.5f;
		tempMat.materialAmbient[ 1 ] = 0.25f + ( tempMat.materialAmbient[ 1 ] - 0.25f ) * 0.5f;
		tempMat.materialAmbient[ 2 ] = 0.25f + ( tempMat.materialAmbient[ 2 ] - 0.25f ) * 0.5f;
		tempMat.materialDiffuse[ 0 ] = 0.25f + ( tempMat.materialDiffuse[ 0 ] - 0.25f ) * 0.5f;
		tempMat.materialDiffuse[ 1 ] = 0.25f + ( tempMat.materialDiffuse[ 1 ] - 0.25f ) * 0.5f;
		tempMat.materialDiffuse[ 2 ] = 0.25f + ( tempMat.materialDiffuse[ 2 ] - 0.25f ) * 0.5f;
		tempMat.materialEmission[ 0 ] = tempMat.materialDiffuse[ 0 ];
		tempMat.materialEmission[ 1 ] = tempMat.materialDiffuse[ 1 ];
		tempMat.materialEmission[ 2 ] = tempMat.materialDiffuse[ 2 ];
		}
	}		// end of setCardTableColor


public void setTableGridOn( boolean onOff, boolean andWritePrefs ) {
	// Only the flag is stored; renderCardTable reads it on each draw.
	if ( onOff == settings.tableGridOn && !flagInternal ) return;
	settings.tableGridOn = onOff;
	if ( andWritePrefs ) prefsWrite( false);
	}		// end of setTableGridOn


public void setTableGridColor( colorDef newColor, boolean andWritePrefs ) {
	if ( newColor != null ) {
		settings.tableGridColor.duplicate( newColor );
		if ( andWritePrefs ) prefsWrite( false);
		}

	// Material 2 is the grid overlay built in createModelTable; its alpha and reflection are
	// re-set every time.
	mdlMaterial tempMat = modelCardTable.materialArray[ 2 ];
	settings.tableGridColor.getRGB( tempMat.materialDiffuse );
	settings.tableGridColor.getSpecular( tempMat.materialSpecular, colorDef.specularTypes.semiBright );
	tempMat.materialAmbient[ 0 ] = tempMat.materialDiffuse[ 0 ];
	tempMat.materialAmbient[ 1 ] = tempMat.materialDiffuse[ 1 ];
	tempMat.materialAmbient[ 2 ] = tempMat.materialDiffuse[ 2 ];

	//  alpha about a third
	tempMat.materialAlpha = 0.3333f;
	tempMat.materialReflect = -3.0f / 10.0f;
	}		// end of setTableGridColor


public void setBackgroundColored( boolean onOff, boolean andWritePrefs ) {
	// The background is re-applied only when the skybox reports no color slots, since then
	// colorizing changes how it draws.
	if ( onOff == settings.colorizeBackground && !flagInternal ) return;
	settings.colorizeBackground = onOff;
	if ( andWritePrefs ) prefsWrite( false);

	// flagInternal blocks re-entry while the background is re-applied.
	if ( backgroundCanBeColored() && backgroundNumColors() == 0 && !flagInternal ) {		//  easy color re-do
		flagInternal = true;
		setBackground( settings.background, false);
		flagInternal = false;
		}

	}		// end of setBackgroundColored


public void setBackgroundColor( colorDef newColor, boolean secondColor, boolean andWritePrefs ) {
	// The second slot shows the stored color only when the background has at least two color
	// slots, and white otherwise.
	float[] tempColor = new float[ 3 ];
	if ( secondColor ) {
		if ( newColor != null ) {
			settings.backgroundColor2.duplicate( newColor );
			if ( andWritePrefs ) prefsWrite( false);
			}
		if ( backgroundNumColors() >= 2 ) {
			settings.backgroundColor2.getRGB( tempColor );
			skybox.setBackgroundColor( tempColor, true);
			}
		else skybox.setBackgroundColor( kColorWhite, true);
		}
	else {
		if ( newColor != null ) {
			settings.backgroundColor.duplicate( newColor );
			if ( andWritePrefs ) prefsWrite( false);
			}

		// The first slot is white when the background has no color slot and cannot be colored, or
		// coloring is off.
		if ( backgroundNumColors() < 1 && ( !backgroundCanBeColored() || !settings.colorizeBackground ) ) skybox.setBackgroundColor( kColorWhite, false);
		else {
			settings.backgroundColor.getRGB( tempColor );
			skybox.setBackgroundColor( tempColor, false);
			}
		}

	}		// end of setBackgroundColor


//	swap 2 color
public void swapBackgroundColors( boolean andWritePrefs ) {
	// After swapping, each slot shows its color only if the background has enough color slots,
	// otherwise white.
	colorDef tempColor = new colorDef();
	tempColor.duplicate( settings.backgroundColor );
	settings.backgroundColor.duplicate( settings.backgroundColor2 );
	settings.backgroundColor2.duplicate( tempColor );
	if ( andWritePrefs ) prefsWrite( false);
	float[] newColor = new float[ 3 ];
	if ( backgroundNumColors() >= 1 ) {
		settings.backgroundColor.getRGB( newColor );
		skybox.setBackgroundColor( newColor, false);
		}
	else skybox.setBackgroundColor( kColorWhite, false);
	if ( backgroundNumColors() >= 2 ) {
		settings.backgroundColor2.getRGB( newColor );
		skybox.setBackgroundColor( newColor, true);
		}
	else skybox.setBackgroundColor( kColorWhite, true);
	}		// end of swapBackgroundColors


public void setBackgroundRotation( quat4 theRot, boolean createIfMissing, boolean andWritePrefs ) {
	// Outside flagInternal, a null rotation returns when the stored one is already the identity,
	// and any other rotation when it matches the stored one.
	if ( !flagInternal ) {
		if ( theRot == null ) { if ( settings.backgroundRotation.isIdentity() ) return; }
		else if ( settings.backgroundRotation.isSameAs( theRot ) ) return;
		}
	// Null resets to the identity; with createIfMissing the given rotation is normalized into the
	// setting, otherwise it is copied.
	if ( theRot == null ) settings.backgroundRotation.loadIdentity();
	else if ( createIfMissing ) settings.backgroundRotation.normalize( theRot );
	else settings.backgroundRotation.copy( theRot );
	if ( andWritePrefs ) prefsWrite( false);

	// The skybox gets the caller's rotation as given, null included, and only in solitaire mode.
	if ( solitaireMode ) skybox.setBackgroundRotation( theRot );
	}		// end of setBackgroundRotation


public void setBackgroundEffect( sample3D.effects theEffect, boolean andWritePrefs ) {
	// The effect reaches the skybox only in solitaire mode; outside it, setSolitaireMode applies
	// it on the next switch.
	if ( !flagInternal && theEffect == settings.backgroundEffect ) return;
	settings.backgroundEffect = theEffect;
	if ( andWritePrefs ) prefsWrite( false);
	if ( solitaireMode ) skybox.setBackgroundEffect( settings.backgroundEffect );
	}		// end of setBackgroundEffect


public void setBackgroundSpecs( double theDensity, double theWeight, boolean theFlag, boolean andWritePrefs ) {
	// Returns early only when all three values match and flagInternal is off.
	if ( !flagInternal && theDensity == settings.backgroundDensity && theWeight == settings.backgroundWeight && theFlag == settings.backgroundFlag ) return;
	settings.backgroundDensity = theDensity;
	settings.backgroundWeight = theWeight;
	settings.backgroundFlag = theFlag;
	if ( andWritePrefs ) prefsWrite( false);
	// Unlike the other background setters, the specs go to the skybox even outside solitaire mode.
	skybox.setBackgroundSpecs( settings.backgroundDensity, settings.backgroundWeight, settings.backgroundFlag );
	}		// end of setBackgroundSpecs


public void savePrefs( boolean andFlushAllPrefs ) {
	// Flushing all prefs is optional.
	prefsWrite( andFlushAllPrefs );
	}		// end of savePrefs


//*******************************************************************
//**	************************** render *****************************
//*******************************************************************


public void renderCardTable( renderer draw, double theWidth, double theHeight, boolean isPlaceholder ) {
	// Draws a width x height table, or a placeholder fill when asked, then the grid if enabled.
	// The single group's material index is switched on each call: 1 for a placeholder, 0 for the
	// table, 2 for the grid.
	mdlMaterial tableMat = modelCardTable.materialArray[ 0 ];
	// Nothing is drawn when the surface is fully transparent and no grid will be shown.
	if ( !isPlaceholder && tableMat.materialAlpha == 0.0f && ( !settings.tableGridOn || !canDoTableGrid() ) ) return;
	draw.activeCamera.setScale( theWidth, theHeight, 1.0);

	modelCardTable.groupArray[ 0 ].materialIndex = isPlaceholder ? 1 : 0;

	if ( !isPlaceholder ) {
		//  rotating reflections
		if ( matCardTable.rotatingReflection ) {
			// Reflections turn with time, about y and then about z; the scale flips depending on
			// texture row order.
			if ( myTexture.kTextureTopToBottom ) tableMat.reflectMatrix.createScaleMatrix( -1.0, 1.0, 0.5 );
			else tableMat.reflectMatrix.createScaleMatrix( -1.0, -1.0, 0.5 );
			tableMat.reflectMatrix.createRotateMatrix( draw.timingAngle( 36.0, 10.0 ), 0.0, 1.0, 0.0 );
			tableMat.reflectMatrix.rotateMatrix( draw.timingAngle( 22.5, 16.0 ), 0.0, 0.0, 1.0 );
			}

		// Like the card faces, the table image's aspect is resolved lazily and stays 0 while the
		// texture is loading.
		if ( matCardTable.aspectRatio == 0.0 ) {
			int theTexture = tableMat.getTexture( mdlMaterial.targetMap.diffuse );
			if ( theTexture < 0 ) theTexture = tableMat.getTexture( mdlMaterial.targetMap.emission );
			if ( theTexture < 0 ) theTexture = tableMat.getTexture( mdlMaterial.targetMap.normals );
			if ( theTexture < 0 ) theTexture = tableMat.getTexture( mdlMaterial.targetMap.specular );
			if ( theTexture < 0 ) matCardTable.aspectRatio = 1.0;
			else {
				textures.textureState newState = textures.getState( theTexture );
				if ( newState == textures.textureState.readyToRender || newState == textures.textureState.failed ) {		//  "failed" counts as 1.0
					matCardTable.aspectRatio = 1.0;
					myTexture texture = textures.getTexture( theTexture );
					if ( texture != null && texture.specWidth != 0 && texture.specHeight != 0 ) {
						matCardTable.aspectRatio = texture.specWidth / (double)texture.specHeight;
						}
					}
				}
			}

		// Smoke shaders only get a half-unit shift; the repeat and aspect logic below is skipped
		// for them.
		if ( matCardTable.graphicShader == graphicMat.graphicShaders.smoke || matCardTable.graphicShader == graphicMat.graphicShaders.translucentSmoke ) {
			tableMat.uvMatrix.createTranslateMatrix( -0.5, -0.5 );
			}
		else {

			if ( matCardTable.numRepeat != 0.0 ) {
				if ( matCardTable.zeroCenter ) tableMat.uvMatrix.loadIdentity();
				else tableMat.uvMatrix.createTranslateMatrix( 0.5, 0.5 );
				if ( matCardTable.offsetX != 0.0 || matCardTable.offsetY != 0.0 ) tableMat.uvMatrix.translateMatrix( matCardTable.offsetX, matCardTable.offsetY );
				// The ratio here is the table's drawn width over height, not the card's: 1.6 x 1.0
				// with an x repeat of 2 scales 2 in u and 1.25 in v.
				double cardRatio = theWidth / theHeight;
				double aspectRatio = ( matCardTable.aspectRatio == 0.0 ) ? 1.0 : matCardTable.aspectRatio;
				if ( matCardTable.repeatAxis == graphicMat.axis.y || ( matCardTable.repeatAxis == graphicMat.axis.smaller && aspectRatio < cardRatio ) || ( matCardTable.repeatAxis == graphicMat.axis.larger && aspectRatio > cardRatio ) ) {
					if ( matCardTable.aspectRatio != 0.0 && matCardTable.aspectRatio != 1.0 ) {
						tableMat.uvMatrix.scaleMatrix( 1.0 / matCardTable.aspectRatio, 1.0 );
						}
					tableMat.uvMatrix.scaleMatrix( matCardTable.numRepeat * theWidth / theHeight, matCardTable.numRepeat );
					}
				else {
					if ( matCardTable.aspectRatio != 0.0 && matCardTable.aspectRatio != 1.0 ) {
						tableMat.uvMatrix.scaleMatrix( 1.0, matCardTable.aspectRatio );
						}
					tableMat.uvMatrix.scaleMatrix( matCardTable.numRepeat, matCardTable.numRepeat * theHeight / theWidth );
					}
				tableMat.uvMatrix.translateMatrix( -0.5, -0.5 );
				}
			else tableMat.uvMatrix.loadIdentity();
			}

		}

	// The surface is skipped when fully transparent, but the grid below may still draw.
	if ( isPlaceholder || tableMat.materialAlpha != 0.0f ) modelCardTable.render( draw );

	//  check grid flag
	if ( !isPlaceholder && settings.tableGridOn && canDoTableGrid() ) {
		modelCardTable.groupArray[ 0 ].materialIndex = 2;
		// Grid tiles stay square, with 16 tiles across the shorter side: 1.6 x 1.0 gives a scale
		// of 25.6 by 16.
		mdlMaterial tempTileMat = modelCardTable.materialArray[ 2 ];

		//  keep grid tiles square
		if ( theWidth > theHeight ) { tempTileMat.uvMatrix.createScaleMatrix( theWidth * 16.0 / theHeight, 16.0 ); }
		else { tempTileMat.uvMatrix.createScaleMatrix( 16.0, theHeight * 16.0 / theWidth ); }

		tempTileMat.uvMatrix.translateMatrix( -0.5, -0.5 );
		modelCardTable.render( draw );
		}

	}		// end of renderCardTable


public void renderPlaceHolder( renderer draw, cardSymbols theSymbol, boolean isActive ) {
	// Nothing is drawn while the card-shape textures are loading.
	if ( isWaitingForTextures() ) return;
	modelPlaceHolder.groupArray[ 0 ].materialIndex = isActive ? 1 : 0;
	modelPlaceHolder.render( draw );

	if ( theSymbol != cardSymbols.none ) {
		// The symbol group is the ordinal minus one, so the enum order must match the build order
		// in createModelSymbols.
		int theIndex = convertCardSymbolToValue( theSymbol ) - 1;
		modelSymbols.groupArray[ theIndex ].disabled = false;
		if ( isActive ) {
			int matIndex = modelSymbols.groupArray[ theIndex ].materialIndex;
			mdlMaterial tempMat = modelSymbols.materialArray[ matIndex ];
			float ambR = tempMat.materialAmbient[ 0 ], ambG = tempMat.materialAmbient[ 1 ], ambB = tempMat.materialAmbient[ 2 ];
			float difR = tempMat.materialDiffuse[ 0 ], difG = tempMat.materialDiffuse[ 1 ], difB = tempMat.materialDiffuse[ 2 ];
			// The symbol's material is tinted by the highlight color for this draw only and then
			// restored, because other symbol groups share it: an ambient of 0.8 becomes 0.8, 0.56,
			// 0.16.
			tempMat.materialAmbient[ 0 ] *= kPlaceholderHilite[ 0 ];
			tempMat.materialAmbient[ 1 ] *= kPlaceholderHilite[ 1 ];
			tempMat.materialAmbient[ 2 ] *= kPlaceholderHilite[ 2 ];
			tempMat.materialDiffuse[ 0 ] *= kPlaceholderHilite[ 0 ];
			tempMat.materialDiffuse[ 1 ] *= kPlaceholderHilite[ 1 ];
			tempMat.materialDiffuse[ 2 ] *= kPlaceholderHilite[ 2 ];
			modelSymbols.render( draw );
			tempMat.materialAmbient[ 0 ] = ambR;
			tempMat.materialAmbient[ 1 ] = ambG;
			tempMat.materialAmbient[ 2 ] = ambB;
			tempMat.materialDiffuse[ 0 ] = difR;
			tempMat.materialDiffuse[ 1 ] = difG;
			tempMat.materialDiffuse[ 2 ] = difB;
			}
		else modelSymbols.render( draw );
		// The group is disabled again so the next draw shows only its own symbol.
		modelSymbols.groupArray[ theIndex ].disabled = true;
		}
	}		// end of renderPlaceHolder


/**
 * The shadow is skipped while the card model is still waiting for its textures.
 */
public void renderCardShadow( renderer draw ) {
	//  no shadow until card textures are ready
	if ( !modelCard.isWaitingForTextures() ) modelCardShadow.render( draw );
	}		// end of renderCardShadow


/*	render all cards of the layout in one pass, or only their shadows
*/
public void renderCardDeck( renderer draw, layout theLayout, boolean justShadows ) {
	// The back's UV matrix is rebuilt until its image aspect has been resolved.
	if ( matCardBack.aspectRatio == 0.0 ) setUVMatrixCardBack();

	// When the arrays are split, each half is drawn from its own model, and customUsingLastHalf
	// selects the second custom array only for the second draw; it is reset to false afterwards.
	if ( myRender.customMustBeSplit && theLayout.numberOfDecks == 2 ) {
		if ( justShadows ) {
			myRender.customUsingLastHalf = false;
			modelDeckShadow1.render( draw );
			myRender.customUsingLastHalf = true;
			modelDeckShadow2.render( draw );
			myRender.customUsingLastHalf = false;
			}
		else {
			prepareCardDeckModel( theLayout.cardOrder, theLayout );
			myRender.customUsingLastHalf = false;
			modelDeck1.render( draw );
			myRender.customUsingLastHalf = true;
			modelDeck2.render( draw );
			myRender.customUsingLastHalf = false;
			}

		return;
		}

	// Shadows use the prepared matrices as they stand; only the full deck needs its UVs and modes
	// rewritten first.
	mdlModel tempDeck;
	if ( justShadows ) {
		tempDeck = ( theLayout.numberOfDecks == 2 ) ? modelDeckShadow2 : modelDeckShadow1;
		}
	else {
		tempDeck = ( theLayout.numberOfDecks == 2 ) ? modelDeck2 : modelDeck1;
		prepareCardDeckModel( theLayout.cardOrder, theLayout );
		}
	tempDeck.render( draw );
	}		// end of renderCardDeck


/**
 * Draws one card from the shared model. It enables the rank's pip, index and court groups for the
 * given suit, can shift every group to its highlight material, animates reflections once per
 * frame, and offsets the front texture and the clock per card. After rendering it undoes each
 * change so the model is left as found.
 */
public void renderCard( renderer draw, int theSuit, int theRank, boolean renderHilited, boolean blankBack ) {
	if ( isWaitingForTextures() ) return;
	if ( matCardFront.aspectRatio == 0.0 ) setUVMatrixCardFront();
	if ( matCardBack.aspectRatio == 0.0 ) setUVMatrixCardBack();
	if ( !blankBack ) {
		// The rank picks the group and the suit picks the material, because each rank group is
		// shared by all four suits.
		modelCard.groupArray[ cardGroupSuits + theRank ].disabled = false;
		modelCard.groupArray[ cardGroupSuits + theRank ].materialIndex = cardMatSuits + theSuit;
		modelCard.groupArray[ cardGroupRanks + theRank ].disabled = false;
		// Suits 0 and 2 use red ranks, matching the heart and diamond positions of the suit
		// materials.
		modelCard.groupArray[ cardGroupRanks + theRank ].materialIndex = ( theSuit == 0 || theSuit == 2 ) ? cardMatRanksRed : cardMatRanksBlk;
		if ( theRank >= 10 && theRank <= 12 ) {
			modelCard.groupArray[ cardGroupFaces + theRank - 10 ].disabled = false;
			modelCard.groupArray[ cardGroupFaces + theRank - 10 ].materialIndex = cardMatFaces + theSuit;
			}
		}

	// Adding cardMatHilites moves every group, back and front included, onto its highlight copy;
	// the same loop after rendering subtracts it again.
	if ( renderHilited ) {
		for ( int g = 0; g < modelCard.numGroups; g++ ) modelCard.groupArray[ g ].materialIndex += cardMatHilites;
		}

	// The master value 0–51 indexes the per-card random offsets and time shifts.
	int curMaster = card.convertValuesToMaster( 0, theSuit, theRank );

	mdlMaterial frontMat = modelCard.materialArray[ modelCard.groupArray[ cardGroupFront ].materialIndex ];
	mdlMaterial backMat = modelCard.materialArray[ modelCard.groupArray[ cardGroupBack ].materialIndex ];

	// The reflection matrix is rebuilt only when the frame time changes, so many cards in one
	// frame share one rotation.
	if ( matCardFront.rotatingReflection ) {
		if ( draw.currentTime != cardFrontTime ) {
			cardFrontTime = draw.currentTime;
			if ( myTexture.kTextureTopToBottom ) frontMat.reflectMatrix.createScaleMatrix( -1.0, 1.0, 0.5 );
			else frontMat.reflectMatrix.createScaleMatrix( -1.0, -1.0, 0.5 );
			frontMat.reflectMatrix.createRotateMatrix( draw.timingAngle( 36.0, 10.0 ), 0.0, 1.0, 0.0 );
			frontMat.reflectMatrix.rotateMatrix( draw.timingAngle( 22.5, 16.0 ), 0.0, 0.0, 1.0 );
			}
		}
	if ( matCardBack.rotatingReflection ) {
		if ( draw.currentTime != cardBackTime ) {
			cardBackTime = draw.currentTime;
			if ( myTexture.kTextureTopToBottom ) backMat.reflectMatrix.createScaleMatrix( -1.0, 1.0, 0.5 );
			else backMat.reflectMatrix.createScaleMatrix( -1.0, -1.0, 0.5 );
			backMat.reflectMatrix.createRotateMatrix( draw.timingAngle( 36.0, 10.0 ), 0.0, 1.0, 0.0 );
			backMat.reflectMatrix.rotateMatrix( draw.timingAngle( 22.5, 16.0 ), 0.0, 0.0, 1.0 );
			// In 3D the edge material gets the same rotation as the back.
			if ( cardReal3D ) modelCard.materialArray[ modelCard.groupArray[ cardGroupBack - 1 ].materialIndex ].reflectMatrix.copyMatrix( backMat.reflectMatrix );
			}
		}


	//  offset the front texture per card, restored after rendering
	matrix3x3 theIcon = null;
	double backupX = 0.0, backupY = 0.0, backupZ = 0.0;
	// Elements 6–8 of the front UV matrix are saved, then shifted by the first two columns
	// weighted by this card's offsets, which moves the image in texture units before the repeat
	// scale.
	if ( matCardFront.randomPlacement || matCardFront.randomPlacement4 ) {
		theIcon = frontMat.uvMatrix;
		backupX = theIcon.matrix[ 6 ];
		backupY = theIcon.matrix[ 7 ];
		backupZ = theIcon.matrix[ 8 ];
		theIcon.matrix[ 6 ] += theIcon.matrix[ 0 ] * randomCardOffsetX[ curMaster ] + theIcon.matrix[ 3 ] * randomCardOffsetY[ curMaster ];
		theIcon.matrix[ 7 ] += theIcon.matrix[ 1 ] * randomCardOffsetX[ curMaster ] + theIcon.matrix[ 4 ] * randomCardOffsetY[ curMaster ];
		theIcon.matrix[ 8 ] += theIcon.matrix[ 2 ] * randomCardOffsetX[ curMaster ] + theIcon.matrix[ 5 ] * randomCardOffsetY[ curMaster ];
		}
	double backupTime = draw.clockTime;
	// Shifting the clock per card makes time-animated shaders differ from card to card; the clock
	// is restored right after.
	draw.clockTime += randomCardTiming[ curMaster ];
	modelCard.render( draw );
	draw.clockTime = backupTime;

	// The highlight shift is undone before anything else reads the shared group indices.
	if ( renderHilited ) {
		for ( int g = 0; g < modelCard.numGroups; g++ ) modelCard.groupArray[ g ].materialIndex -= cardMatHilites;
		}

	if ( theIcon != null ) {
		theIcon.matrix[ 6 ] = backupX;
		theIcon.matrix[ 7 ] = backupY;
		theIcon.matrix[ 8 ] = backupZ;
		}

	// Groups are disabled only for non-negative suit and rank, since those were used as group
	// offsets above.
	if ( theSuit >= 0 && theRank >= 0 ) {
		modelCard.groupArray[ cardGroupSuits + theRank ].disabled = true;
		modelCard.groupArray[ cardGroupRanks + theRank ].disabled = true;
		if ( theRank >= 10 && theRank <= 12 ) modelCard.groupArray[ cardGroupFaces + theRank - 10 ].disabled = true;
		}

	}		// end of renderCard


}		// end of graphics class
