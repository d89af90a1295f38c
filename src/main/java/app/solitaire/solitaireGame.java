package app.solitaire;

import app.arcade.fireworksShow;
import app.arcade.startTypes;
import app.ui.alert;

import audio.core.audioCore;
import rendering.core.renderer;
import rendering.file.fileString;
import rendering.math.vector3;
import rendering.model.mdlMaterial;
import rendering.model.mdlModel;
import rendering.model.mdlText;
import rendering.platform.myFile;
import rendering.platform.myRandom;
import rendering.tools.swipeMotion;

import tools.common.localize;
import tools.platform.myPrefs;

public class solitaireGame
{
	// These are the sounds that are used in the game.
	private enum soundEffects
	{
		newGame,
		shuffle,
		cardMove,
		cardFlip,
		gameWin,
		gameLose
	}

	public int invokeThisCard=-1;

	private float[] kPrimaryDiffuse=new float[] {0.8f,0.8f,0.8f};
	private float[] kPrimarySpecular=new float[] {0.8f,0.8f,0.8f};

	// This model contains the arrow model.
	private static mdlModel arrowModel;

	// This model contains the firefly model.
	private static mdlModel fireflyModel;

	// This model contains the line model.
	private static mdlModel lineModel;

	// This holds the white material properties for the fireflies.
	private float[] kFireflyDiffuse=new float[] {1.0f,1.0f,1.0f};
	private float[] kFireflySpecular=new float[] {1.0f,1.0f,1.0f};

	// This reusable vector is used for various calculations.
	private vector3 reusableVector3=new vector3();

	private float[] primaryDiffuse=new float[3];
	private float[] primarySpecular=new float[3];

	// Each game may have up to four fireflies.
	private firefly[] fireflyArray=new firefly[4];
	private static final int kFireflyMaxNum=4;
	private int lightIndex;

	// The Poker-specific variables track the user's poker hands.
	private int[] pokerHands=new int[10];

	// The Cribbage hands and scores are stored here for rendering.
	private int[][] cribbageHands=new int[9][];
	private int[] cribbageScores=new int[9];
	private String[] cribbageText=new String[9];
	private mdlText[] cribbageModels=new mdlText[9];

	// Game-specific state.
	private card accordionCard;
	private card accordionNextCard;
	private card accordionPrevCard;
	private boolean crosswordIsWon;
	private int crosswordScore;
	private int luynesWasteIndex;
	private pile.pileTypes scoringPileType;

	// The Fifteens demo uses up to 8 cards, taken in the following rank order.
	private int[] demoFifteensCards=new int[8];
	private static int[] kFifteensDemoRankOrder={7,9,8,6,5,4,3,2,1,10,11,12,13};

	private double getReadyTime;
	private static final double kGetReadyDuration=1.1;

	// The solitaire app includes a master pseudo-random number generator for game play.
	public myRandom randomGen;

	// This is the message text that is shown over the game.
	private mdlText messageModel;
	private double messageTimeRemaining;
	private boolean messageIsGeneric;
	
	private static final double kDemoInterval=0.25;
	private static final double kDemoIntervalLong=0.75;
	private fileString dataFile;
	
	// This is the index of the current game.
	public int gameListIndex;
	private static int gameIndexOfSaveState;
	public static int gameIndexOfHouseState;
	private static gameList gamesList2;
	private static gameList gamesList3;
	private static gameList gamesList4;

	private static boolean soundsAreRegistered;

	// The game list data and files, and whether each list has been loaded.
	private static fileString gamesData1;
	private static fileString gamesData2;
	private static fileString gamesData3;
	private static fileString gamesData4;
	private static boolean gamesAreLoaded1;
	private static boolean gamesAreLoaded2;
	private static boolean gamesAreLoaded3;
	private static boolean gamesAreLoaded4;
	private static myFile gamesFile1;
	private static myFile gamesFile2;
	private static myFile gamesFile3;
	private static myFile gamesFile4;

	// Preference identifiers.
	private static int kTagStartPrefs=fileString.tagToInt("s");
	private static int kTagMessiness=fileString.tagToInt("me");
	private static int kTagShowMoves=fileString.tagToInt("sm");
	private static int kTagAutoPlay=fileString.tagToInt("ap");
	private static int kTagAutoFlip=fileString.tagToInt("af");
	private static int kTagProMode=fileString.tagToInt("pm");
	
	private static final int kPokerNumHands=10;
	private static final int kCribbageNumHands=11;

	private static final double kMathDegreesToRadian=Math.PI/180.0;

	private alert userAlert;
	
	// These are the indexes of the six sounds registered with audioCore.
	private static final int kNumSounds=6;
	private static int[] soundIndexes=new int[6];
	private static boolean classIsInitialized=false;
	private static boolean classIsPrepared=false;
	private static final soundEffects[] soundEffects_values=soundEffects.values();
	public static boolean screenshotMode;
	public boolean houseOfCards;
	private static int switchedOnCount;
	private static localize localizer=null;
	private static mdlText[] pokerModels=new mdlText[kPokerNumHands];
	
	// These are the ten supported poker hands and their scores.
	private static String[] kPokerHands={"Nothing","One Pair","Two Pair","Three of a Kind","Straight","Flush","Full House","Four of a Kind","Straight Flush","Royal Flush"};
	private static int[] kPokerScores={0,2,5,10,15,20,25,50,75,100};
	private static int[] kPokerPiles={3,8,13,18,23,21,22,23,24,25};
	
	// These are the Cribbage scoring combinations and their scores.
	private static String[] kCribbageHands={"15","pair","3 of a kind","4 of a kind","3-card run","4-card run","5-card run","4-card flush","5-card flush","his nobs","his heels"};
	private static int[] kCribbageScores={2,2,6,12,3,4,5,4,5,1,2};
	private static int[] kCribbagePiles={2,6,10,14,13,14,15,16,0};

	// This value can suppress the demonstration mode.
	public static boolean suppressDemo;

	public double messyFactor;

	public boolean uiLightingOn;
	public boolean uiGameNameOnLeft;
	public boolean uiSuppressHints;
	public boolean uiSuppressStats;

	public double twoDCenterX;
	public double twoDCenterY;
	public double twoDRadiusX;
	public double twoDRadiusY;

	// These are the user's play options.
	public boolean showMovesOn;
	public boolean autoPlayOn;
	public boolean autoFlipOn;
	public boolean proModeOn;

	// The game can run in demonstration mode.
	private boolean demoModeOn;
	private double demoPlayTime;
	private double demoWaitTime;
	private int demoDecadeCard1;
	private int demoDecadeCard2;
	private boolean demoDidSomething;
	private int demoMazeNumMoves;
	
	private boolean graceBeingUsed;

	// The solitaire class holds the help object for the game.
	private solitaireHelp gameHelp;
	private boolean helpIsActive;

	public boolean canAutoPlayNow;
	private boolean lastStateWasAutoPlay;

	private fireworksShow theFireworks;
	public double fireworksDim;
	public boolean fireworksActive;

	public boolean animationActive;
	private boolean dealIsAnimating;
	private boolean layoutAnimating;

	// Frame-rate tracking.
	private double fpsElapsedTime;
	private int fpsElapsedFrames;
	private boolean fpsFastGraphics;

	public boolean modifierIsOn;

	// The statistics for the games.
	public stats gameStats;
	
	private startTypes gameType;
	private double masterVolume;
	private boolean audioOn;
	
	// The game contains many states that can be undone and redone.
	private int numberOfStates;
	private int currentStateIndex;
	private layout.stateTypes redoType;

	private boolean gameHasBeenEnded;

	// This is the current layout for all card piles.
	public layout gameLayout;
	
	private boolean useSaveState;

	public boolean gameHasBeenWon;

	// Drag handling.
	private int dragPileIndex;
	private int dragPileSource;
	private int dragCardSource;
	private int dragPileDrop;
	private int dragCardDrop;
	private double dragCardOrigX;
	private double dragCardOrigY;

	private boolean disableShowMoves;

	private int querySourcePile;
	private int querySourceCard;
	private int queryNumCards;
	private int queryDestPile1;
	private int queryDestPile2;
	private boolean queryMove;

	// Touch location.
	private double touchLocX;
	private double touchLocY;

	// Swipe input for this game.
	private swipeMotion userSwipe;
	
	// When the UI needs to be updated, this Boolean is set to true.
	public boolean uiChanged;

	//==========================================================================================================================================
	// The sounds are registered the first time the class is switched on.
	private static void classSwitchOn() {
		++switchedOnCount;
		if (switchedOnCount>1)
			return;
		
		if (soundsAreRegistered==true)
			return;
		soundsAreRegistered=true;
		
		int idx;
		String[] soundFiles={"shuffle.wav","shuffle.wav","card-move.wav","card-flip.wav","game-win.wav","game-lose.wav"};
		int[] soundPriorities={1,1,4,2,1,1};
		double[] soundVolumes={0.4,0.4,0.18,0.38,0.6,0.6};
		for (idx=0; idx<kNumSounds; idx++)
			soundIndexes[idx]=audioCore.registerSound("[APP_DATA]/solitaire/audio/",soundFiles[idx],soundPriorities[idx],soundVolumes[idx]);
	}

	//==========================================================================================================================================
	// The sounds are switched off once the last switch-on is undone.
	private static void classSwitchOff() {
		if (switchedOnCount==0)
			return;
		--switchedOnCount;
		if (switchedOnCount>0)
			return;
		
		int idx;
		for (idx=0; idx<kNumSounds; idx++)
			audioCore.switchOff(soundIndexes[idx]);
	}
	
	//==========================================================================================================================================
	// This method resolves the sound effect to its index in audioCore.
	private static int getSoundIndex(soundEffects sound) {
		return soundIndexes[sound.ordinal()];
	}

	//==========================================================================================================================================
	// This method clears the saved game state from the preferences.
	private static void classDeleteGameState(boolean useHouseState) {
		int idx;
		int numSaved;
		
		if (useHouseState==true)
		{
			numSaved=myPrefs.readInt("house_num_states",-1);
			
			// The number of saved states is limited to 2,000.
			if (numSaved>2000)
				numSaved=2000;
			
			// The state-related values are deleted from the preferences.
			myPrefs.deletePref("house_num_states");
			myPrefs.deletePref("house_current_state");
			myPrefs.deletePref("house_game_is_won");
			myPrefs.deletePref("house_stat_cur_cards");
			myPrefs.deletePref("house_stat_cur_moves");
			myPrefs.deletePref("house_stat_cur_time");

			// Each of the saved states must also be deleted.
			if (numSaved>0)
				for (idx=0; idx<numSaved; idx++)
					myPrefs.deletePref("house_state_"+Integer.toString(idx));
		}
		else
		{
			numSaved=myPrefs.readInt("num_states",-1);
			
			// The number of saved states is limited to 2,000.
			if (numSaved>2000)
				numSaved=2000;
			
			// The state-related values are deleted from the preferences.
			myPrefs.deletePref("num_states");
			myPrefs.deletePref("current_state");
			myPrefs.deletePref("game_is_won");
			myPrefs.deletePref("game_is_pro");
			myPrefs.deletePref("stat_cur_cards");
			myPrefs.deletePref("stat_cur_moves");
			myPrefs.deletePref("stat_cur_time");

			// Each of the saved states must also be deleted.
			for (idx=0; idx<numSaved; idx++)
				myPrefs.deletePref("state_"+Integer.toString(idx));
		}
	
		myPrefs.flush();
	}

	//==========================================================================================================================================
	// The first game list is read from its data file.
	private static void postProcessGames1() {
		gamesData1.copyFromFile(gamesFile1);
		solGames.readMasterList(gamesData1);
		gamesAreLoaded1=true;
	}

	//==========================================================================================================================================
	// The second game list is read from its data file.
	private static void postProcessGames2() {
		gamesData2.copyFromFile(gamesFile2);
		gamesList2.readMasterList(gamesData2);
		gamesAreLoaded2=true;
	}

	//==========================================================================================================================================
	// The third game list is read from its data file.
	private static void postProcessGames3() {
		gamesData3.copyFromFile(gamesFile3);
		gamesList3.readMasterList(gamesData3);
		gamesAreLoaded3=true;
	}

	//==========================================================================================================================================
	// The fourth game list is read from its data file.
	private static void postProcessGames4() {
		gamesData4.copyFromFile(gamesFile4);
		gamesList4.readMasterList(gamesData4);
		gamesAreLoaded4=true;
	}

	//==========================================================================================================================================
	// The following method models all ten poker hand texts.
	private static void createPokerModels() {
		// If the models are prepared already, don't bother re-preparing them.
		if (pokerModels[0]!=null)
			return;
		
		int scoreIdx;
		mdlMaterial textMaterial;
		String leadingValue=mdlText.makeTagString(1);
		for (scoreIdx=0; scoreIdx<kPokerNumHands; scoreIdx++)
		{
			if (kPokerScores[scoreIdx]!=0)
				leadingValue=Integer.toString(kPokerScores[scoreIdx])+" "+mdlText.makeTagString(1);
			pokerModels[scoreIdx]=new mdlText(leadingValue+localizer.translate(kPokerHands[scoreIdx]),true);
			pokerModels[scoreIdx].displayType=mdlText.displayTypes.fillStrokeShadow;
			pokerModels[scoreIdx].displayStrokeSize=0.04;
			pokerModels[scoreIdx].displayShadowOffsetX=-0.02;
			pokerModels[scoreIdx].displayShadowOffsetY=-0.04;
			pokerModels[scoreIdx].displayShadowOffsetZ=-0.04;
			textMaterial=pokerModels[scoreIdx].getStyleMat(0,true);
			textMaterial.materialAmbient[0]=0.6f;
			textMaterial.materialAmbient[1]=0.9f;
			textMaterial.materialAmbient[2]=0.3f;
			textMaterial.materialDiffuse[0]=0.6f;
			textMaterial.materialDiffuse[1]=0.9f;
			textMaterial.materialDiffuse[2]=0.3f;
			textMaterial.materialSpecular[0]=0.25f;
			textMaterial.materialSpecular[1]=0.25f;
			textMaterial.materialSpecular[2]=0.25f;
			textMaterial.materialShininess=12.0f;
			textMaterial.culling=mdlMaterial.cullType.noCull;
			textMaterial.suppressDepth=true;
			textMaterial=pokerModels[scoreIdx].getStyleMat(1,true);
			textMaterial.materialAmbient[0]=1.0f;
			textMaterial.materialAmbient[1]=0.9f;
			textMaterial.materialAmbient[2]=0.25f;
			textMaterial.materialDiffuse[0]=1.0f;
			textMaterial.materialDiffuse[1]=0.9f;
			textMaterial.materialDiffuse[2]=0.25f;
			textMaterial.materialSpecular[0]=0.25f;
			textMaterial.materialSpecular[1]=0.25f;
			textMaterial.materialSpecular[2]=0.25f;
			textMaterial.materialShininess=12.0f;
			textMaterial.culling=mdlMaterial.cullType.noCull;
			textMaterial.suppressDepth=true;
			textMaterial=pokerModels[scoreIdx].getStyleMat(8,true);
			textMaterial.materialAmbient[0]=0.07f;
			textMaterial.materialAmbient[1]=0.09f;
			textMaterial.materialAmbient[2]=0.05f;
			textMaterial.materialDiffuse[0]=0.07f;
			textMaterial.materialDiffuse[1]=0.09f;
			textMaterial.materialDiffuse[2]=0.05f;
			textMaterial.materialSpecular[0]=0.15f;
			textMaterial.materialSpecular[1]=0.15f;
			textMaterial.materialSpecular[2]=0.15f;
			textMaterial.materialShininess=12.0f;
			textMaterial.culling=mdlMaterial.cullType.noCull;
			textMaterial.suppressDepth=true;
			textMaterial=pokerModels[scoreIdx].getStyleMat(9,true);
			textMaterial.materialAmbient[0]=0.0f;
			textMaterial.materialAmbient[1]=0.0f;
			textMaterial.materialAmbient[2]=0.0f;
			textMaterial.materialDiffuse[0]=0.0f;
			textMaterial.materialDiffuse[1]=0.0f;
			textMaterial.materialDiffuse[2]=0.0f;
			textMaterial.materialAlpha=0.25f;
			textMaterial.culling=mdlMaterial.cullType.noCull;
			textMaterial.suppressDepth=true;
			pokerModels[scoreIdx].setReadyState();
		}
	}

	//==========================================================================================================================================
	// The constructor prepares the game and reads the user's preferences.
	public solitaireGame(alert alertPtr) {
		// Prepare the class if it has not been done yet.
		classInit();
		
		randomGen=new myRandom(false,false);

		// This class starts out in normal mode.
		houseOfCards=false;

		// The message text uses fill, stroke and shadow styles.
		messageModel=new mdlText(null,true);
		messageModel.displayType=mdlText.displayTypes.fillStrokeShadow;
		messageModel.displayStrokeSize=0.025;
		messageModel.displayShadowOffsetX=-0.013;
		messageModel.displayShadowOffsetY=-0.026;
		messageModel.displayShadowOffsetZ=-0.026;
		mdlMaterial textMaterial=messageModel.getStyleMat(0,true);
		textMaterial.materialAmbient[0]=0.6f;
		textMaterial.materialAmbient[1]=0.9f;
		textMaterial.materialAmbient[2]=0.3f;
		textMaterial.materialDiffuse[0]=0.6f;
		textMaterial.materialDiffuse[1]=0.9f;
		textMaterial.materialDiffuse[2]=0.3f;
		textMaterial.materialSpecular[0]=0.25f;
		textMaterial.materialSpecular[1]=0.25f;
		textMaterial.materialSpecular[2]=0.25f;
		textMaterial.materialShininess=12.0f;
		textMaterial.culling=mdlMaterial.cullType.noCull;
		textMaterial.suppressDepth=true;
		textMaterial=messageModel.getStyleMat(1,true);
		textMaterial.materialAmbient[0]=1.0f;
		textMaterial.materialAmbient[1]=0.9f;
		textMaterial.materialAmbient[2]=0.25f;
		textMaterial.materialDiffuse[0]=1.0f;
		textMaterial.materialDiffuse[1]=0.9f;
		textMaterial.materialDiffuse[2]=0.25f;
		textMaterial.materialSpecular[0]=0.25f;
		textMaterial.materialSpecular[1]=0.25f;
		textMaterial.materialSpecular[2]=0.25f;
		textMaterial.materialShininess=12.0f;
		textMaterial.culling=mdlMaterial.cullType.noCull;
		textMaterial.suppressDepth=true;
		textMaterial=messageModel.getStyleMat(8,true);
		textMaterial.materialAmbient[0]=0.07f;
		textMaterial.materialAmbient[1]=0.1f;
		textMaterial.materialAmbient[2]=0.04f;
		textMaterial.materialDiffuse[0]=0.07f;
		textMaterial.materialDiffuse[1]=0.1f;
		textMaterial.materialDiffuse[2]=0.04f;
		textMaterial.materialSpecular[0]=0.15f;
		textMaterial.materialSpecular[1]=0.15f;
		textMaterial.materialSpecular[2]=0.15f;
		textMaterial.materialShininess=12.0f;
		textMaterial.culling=mdlMaterial.cullType.noCull;
		textMaterial.suppressDepth=true;
		textMaterial=messageModel.getStyleMat(9,true);
		textMaterial.materialAmbient[0]=0.0f;
		textMaterial.materialAmbient[1]=0.0f;
		textMaterial.materialAmbient[2]=0.0f;
		textMaterial.materialDiffuse[0]=0.0f;
		textMaterial.materialDiffuse[1]=0.0f;
		textMaterial.materialDiffuse[2]=0.0f;
		textMaterial.materialAlpha=0.2f;
		textMaterial.culling=mdlMaterial.cullType.noCull;
		textMaterial.suppressDepth=true;
		messageModel.setReadyState();
		renderer.prepareTextForRender(messageModel);

		// All of the Cribbage strings start out empty.
		int idx;
		for (idx=0; idx<kCribbageNumHands-2; idx++)
		{
			cribbageText[idx]="";
			cribbageModels[idx]=null;
			cribbageHands[idx]=new int[kCribbageNumHands];
		}

		gameType=startTypes.titleScreenPreview;

		userAlert=alertPtr;

		// Audio defaults.
		masterVolume=1.0;
		audioOn=false;

		// The help class is on the solitaire level.
		gameHelp=new solitaireHelp();

		theFireworks=new fireworksShow();

		for (idx=0; idx<kFireflyMaxNum; idx++)
			fireflyArray[idx]=new firefly(1.0,1.0,1.0,8.0,0,0.0);

		gameStats=new stats(true);
		dataFile=new fileString();

		// Create the swipe-entry class for this game.
		userSwipe=new swipeMotion();

		// Until the current game is set, use the index of the save-state.
		gameListIndex=gameIndexOfSaveState;

		gameLayout=new layout();
		gameLayout.repositionLayout(false);

		// UI and play option defaults.
		uiLightingOn=false;
		uiSuppressHints=false;
		uiSuppressStats=false;
		uiGameNameOnLeft=false;
		messyFactor=0.5;
		showMovesOn=false;
		autoPlayOn=true;
		autoFlipOn=true;
		proModeOn=false;

		// The demo is off by default.
		demoModeOn=false;
		helpIsActive=false;
		
		numberOfStates=0;
		currentStateIndex=-1;
		redoType=layout.stateTypes.none;
		gameHasBeenEnded=false;
		gameHasBeenWon=false;
		dragPileIndex=-1;
		dragPileSource=-1;
		dragCardSource=-1;
		dragPileDrop=-1;
		dragCardDrop=-1;
		disableShowMoves=false;
		querySourcePile=-1;
		querySourceCard=-1;
		queryNumCards=0;
		queryDestPile1=-1;
		queryDestPile2=-1;
		queryMove=false;
		touchLocX=0.0;
		touchLocY=0.0;
		uiChanged=false;
		modifierIsOn=false;
		fpsElapsedTime=0.0;
		fpsElapsedFrames=0;
		fpsFastGraphics=graphics.fastGraphics;
		fireworksDim=0.0;
		fireworksActive=false;
		animationActive=false;
		dealIsAnimating=false;
		layoutAnimating=false;

		// Read the user's preferences.
		prefsRead();
	}
}
