package app.solitaire;

import app.arcade.fireworksShow;
import app.arcade.startTypes;
import app.ui.alert;

import audio.core.audioCore;
import rendering.core.camera;
import rendering.core.lighting;
import rendering.core.renderer;
import rendering.core.shaderSetup;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.math.vector3;
import rendering.model.mdlMaterial;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;
import rendering.model.mdlSkeleton;
import rendering.model.mdlText;
import rendering.platform.myFile;
import rendering.platform.myRandom;
import rendering.platform.myTask;
import rendering.shapes.cylinder;
import rendering.shapes.icosphere;
import rendering.shapes.shape;
import rendering.tools.swipeMotion;

import tools.common.localize;
import tools.platform.myPrefs;
import tools.platform.mySystem;

public class solitaireGame
{
	// These are the sounds that are used in the game.
	private enum soundEffects
	{
		/**
		 * The order of these constants matters: getSoundIndex indexes soundIndexes by ordinal(),
		 * so each position must line up with the file, priority and volume arrays in
		 * classSwitchOn. newGame and shuffle use the same file there.
		 */
		newGame,
		shuffle,
		cardMove,
		cardFlip,
		gameWin,
		gameLose
	}

	/**
	 * At -1, doDemoPlay weighs every movable card; any other value restricts it to the card whose
	 * valueMaster matches, and that card's move is then treated as an exception with weight 1, so
	 * it wins over any ordinary move.
	 */
	public int invokeThisCard=-1;

	/**
	 * Full-strength colour of the primary light. setLighting passes it straight to the light, or
	 * scales a copy by one minus fireworksDim while the fireworks dim the table.
	 */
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

	/**
	 * Scratch arrays for the dimmed primary colour, so the constant arrays are never changed.
	 * Example: fireworksDim 0.25 gives 0.8 × 0.75 = 0.6 in each channel.
	 */
	private float[] primaryDiffuse=new float[3];
	private float[] primarySpecular=new float[3];

	// Each game may have up to four fireflies.
	private firefly[] fireflyArray=new firefly[kFireflyMaxNum];
	/**
	 * Caps how many fireflies are animated, lit and drawn; with fast graphics only the first one
	 * is lit and drawn.
	 */
	private static final int kFireflyMaxNum=4;
	/**
	 * Next free light slot, from 0 up to 32. setLighting resets it when asked, fills slots from it
	 * and returns it, and it never assigns a slot at or past 32.
	 */
	private int lightIndex;

	// The Poker-specific variables track the user's poker hands.
	private int[] pokerHands=new int[10];

	// The Cribbage hands and scores are stored here for rendering.
	private int[][] cribbageHands=new int[9][];
	/**
	 * Point totals of the nine cribbage hands: 0 to 3 are the grid rows, 4 to 7 the columns and 8
	 * the starter card alone. renderFrame shows a hand's label only when its score is nonzero or
	 * the tableau is full.
	 */
	private int[] cribbageScores=new int[9];
	/**
	 * Label text for each hand, built by calcCribbageHand and copied into cribbageModels by
	 * createCribbageModels.
	 */
	private String[] cribbageText=new String[9];
	private mdlText[] cribbageModels=new mdlText[9];

	// Game-specific state.
	private card accordionCard;
	/**
	 * With accordionCard and accordionPrevCard, holds the cards of a running accordion move:
	 * renderFrame reorders the covered card next to its neighbour, and processFrame clears all
	 * three once the moving and covered cards have stopped animating.
	 */
	private card accordionNextCard;
	private card accordionPrevCard;
	/**
	 * Both set only by calcCrosswordScore. processFrame uses crosswordIsWon as the crossword win
	 * test, and determineScore copies crosswordScore into the statistics.
	 */
	private boolean crosswordIsWon;
	private int crosswordScore;
	/**
	 * Index of a Duchess of Luynes waste pile gathered by performRedeal, or -1. processFrame puts
	 * that pile back to top-card play with a recent spread and then resets this to -1.
	 */
	private int luynesWasteIndex;
	/**
	 * Pile type whose cards count as progress in determineScore. dealNewGame picks foundation over
	 * discard over waste; none makes determineScore count in-sequence cards on each tableau
	 * instead.
	 */
	private pile.pileTypes scoringPileType;

	// The Fifteens demo uses up to 8 cards, taken in the following rank order.
	private int[] demoFifteensCards=new int[8];
	/**
	 * One-based ranks in the order doDemoPlayFifteens collects tableau cards, so sevens and nines
	 * are tried before smaller cards. Ranks 10 to 13 are recoded to 16 there, so they never help
	 * make fifteen.
	 */
	private static int[] kFifteensDemoRankOrder={7,9,8,6,5,4,3,2,1,10,11,12,13};

	/**
	 * Seconds left of the opening animation, starting at kGetReadyDuration. While nonzero the
	 * clock is held, setUpFrame zooms and spins the camera in, and renderFrame restores one extra
	 * light scale.
	 */
	private double getReadyTime;
	private static final double kGetReadyDuration=1.1;

	// The solitaire app includes a master pseudo-random number generator for game play.
	public myRandom randomGen;

	// This is the message text that is shown over the game.
	private mdlText messageModel;
	/**
	 * Counts down in processFrame. A value of 999999 keeps a score or selection sum on screen
	 * until replaced, and renderFrame passes at most 1 of it to the text model.
	 */
	private double messageTimeRemaining;
	/**
	 * True for messages such as the layout name, which sit centred near the bottom edge of the
	 * layout; false lets renderFrame choose a rule-specific spot.
	 */
	private boolean messageIsGeneric;
	
	/**
	 * Seconds between demo moves. Fifteens and triplets use the longer interval because each of
	 * their plays is spread over several ticks, one highlighted card per tick.
	 */
	private static final double kDemoInterval=0.25;
	private static final double kDemoIntervalLong=0.75;
	/**
	 * Scratch buffer for state layouts: saveCurrentState writes into it, loadCurrentState and
	 * fetchRedoType read preferences into it, and it is reset after each write.
	 */
	private fileString dataFile;
	
	// This is the index of the current game.
	public int gameListIndex;
	/**
	 * Index in solGames of the game that owns the plain saved-state keys. gameIndexOfHouseState
	 * plays the same role for the house keys and is -1 after classStartup until a house game
	 * starts.
	 */
	private static int gameIndexOfSaveState;
	public static int gameIndexOfHouseState;
	/**
	 * Parsed parts two to four of the game list. classStartup merges them into solGames once all
	 * four files have loaded and then drops the references.
	 */
	private static gameList gamesList2;
	private static gameList gamesList3;
	private static gameList gamesList4;

	/**
	 * Stays true from the first switch-on until classDispose, so sounds are registered at most
	 * once per class lifetime.
	 */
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
	/**
	 * Each file is loaded in the background by classInit; its completion callback copies the text,
	 * parses it and sets the matching loaded flag that classStartup polls.
	 */
	private static myFile gamesFile1;
	private static myFile gamesFile2;
	private static myFile gamesFile3;
	private static myFile gamesFile4;

	// Preference identifiers.
	private static int kTagStartPrefs=fileString.tagToInt("s");
	/**
	 * Messiness is written with a number. The show-moves, auto-play, auto-flip and pro-mode tags
	 * are written only when on, so prefsRead treats a missing tag as off.
	 */
	private static int kTagMessiness=fileString.tagToInt("me");
	private static int kTagShowMoves=fileString.tagToInt("sm");
	private static int kTagAutoPlay=fileString.tagToInt("ap");
	private static int kTagAutoFlip=fileString.tagToInt("af");
	private static int kTagProMode=fileString.tagToInt("pm");
	
	/**
	 * Ten hands: the five rows and five columns of the poker grid, each stored in pokerHands and
	 * labelled by pokerModels.
	 */
	private static final int kPokerNumHands=10;
	/**
	 * Width of each cribbage count row, one slot per kCribbageHands entry; the constructor
	 * allocates kCribbageNumHands-2 = 9 such rows, one per hand.
	 */
	private static final int kCribbageNumHands=11;

	private static final double kMathDegreesToRadian=Math.PI/180.0;

	/**
	 * Used by invokeStock to tell the user why a deal from the stock is refused.
	 */
	private alert userAlert;
	
	// These are the indexes of the six sounds registered with audioCore.
	private static final int kNumSounds=6;
	/**
	 * Slot numbers returned by audioCore.registerSound, indexed by soundEffects ordinal; classInit
	 * sets them all to zero.
	 */
	private static int[] soundIndexes=new int[kNumSounds];
	/**
	 * classIsInitialized guards classInit and classDispose; classIsPrepared latches once
	 * classStartup finds every resource ready.
	 */
	private static boolean classIsInitialized=false;
	private static boolean classIsPrepared=false;
	private static final soundEffects[] soundEffects_values=soundEffects.values();
	/**
	 * Set by the app for screenshots: no saving, no new-game sound or opening animation, no demo
	 * or automatic play, and dealNewGame ends every animation and plays a few moves for some
	 * rules.
	 */
	public static boolean screenshotMode;
	/**
	 * Selects the house_ preference keys and gameIndexOfHouseState instead of the plain ones, and
	 * getProMode always reports false while it is set.
	 */
	public boolean houseOfCards;
	/**
	 * Balances classSwitchOn and classSwitchOff calls from all instances; sounds are switched off
	 * only when it falls back to zero.
	 */
	private static int switchedOnCount;
	private static localize localizer=null;
	/**
	 * Shared label models for the ten poker hands, null until createPokerModels first runs;
	 * classSetLanguage re-texts them in place.
	 */
	private static mdlText[] pokerModels=new mdlText[kPokerNumHands];
	
	// These are the ten supported poker hands and their scores.
	private static String[] kPokerHands={"Nothing","One Pair","Two Pair","Three of a Kind","Straight","Flush","Full House","Four of a Kind","Straight Flush","Royal Flush"};
	/**
	 * Points per hand, indexed like kPokerHands. calcPokerScore sums them over the ten hands, and
	 * processFrame needs at least 200 with a full grid to win.
	 */
	private static int[] kPokerScores={0,2,5,10,15,20,25,50,75,100};
	/**
	 * Pile that anchors each hand label: rows use the middle pile of each row (1+2+5r gives 3, 8,
	 * 13, 18, 23) and columns the bottom-row piles 21 to 25, so renderFrame needs more than 25
	 * piles.
	 */
	private static int[] kPokerPiles={3,8,13,18,23,21,22,23,24,25};
	
	// These are the Cribbage scoring combinations and their scores.
	private static String[] kCribbageHands={"15","pair","3 of a kind","4 of a kind","3-card run","4-card run","5-card run","4-card flush","5-card flush","his nobs","his heels"};
	/**
	 * Points per combination, indexed like kCribbageHands; three and four of a kind score 6 and
	 * 12, the value of the pairs they contain.
	 */
	private static int[] kCribbageScores={2,2,6,12,3,4,5,4,5,1,2};
	/**
	 * Pile that anchors each cribbage label: rows use piles 2, 6, 10 and 14 together with the pile
	 * after each, columns the bottom-row piles 13 to 16, and the starter hand pile 0.
	 */
	private static int[] kCribbagePiles={2,6,10,14,13,14,15,16,0};

	// This value can suppress the demonstration mode.
	public static boolean suppressDemo;

	/**
	 * Scales each card's random offset and tilt, from 0 (neat) to 1; kept equal in gameLayout and
	 * in all 208 card slots.
	 */
	public double messyFactor;

	public boolean uiLightingOn;
	public boolean uiGameNameOnLeft;
	public boolean uiSuppressHints;
	public boolean uiSuppressStats;

	/**
	 * Target centre and half-size of the drawing area in projected units. setUpFrame shifts the
	 * camera until the layout's projected centre lands on this centre, and gives up if the offset
	 * exceeds the radius.
	 */
	public double twoDCenterX;
	public double twoDCenterY;
	public double twoDRadiusX;
	public double twoDRadiusY;

	// These are the user's play options.
	public boolean showMovesOn;
	/**
	 * showMovesOn and modifierIsOn light up movable cards in renderCard; autoPlayOn and autoFlipOn
	 * let processFrame make automatic moves and flips; proModeOn selects separate statistics and
	 * turns those highlights off.
	 */
	public boolean autoPlayOn;
	public boolean autoFlipOn;
	public boolean proModeOn;

	// The game can run in demonstration mode.
	private boolean demoModeOn;
	/**
	 * Countdown to the next demo move, reloaded with kDemoInterval or kDemoIntervalLong after each
	 * tick.
	 */
	private double demoPlayTime;
	/**
	 * Nonzero once a demo game can make no more moves; processFrame counts it down and then deals
	 * a fresh demo game.
	 */
	private double demoWaitTime;
	/**
	 * Card indexes of a Decade or Seven Up run chosen by doDemoPlayDecade and highlighted over
	 * later ticks; -1 when none is pending.
	 */
	private int demoDecadeCard1;
	private int demoDecadeCard2;
	/**
	 * Set when a demo move or top-up happens. doDemoPlay passes it to invokeStock as acceptRedeal,
	 * so a redeal is only tried after a pass that did something.
	 */
	private boolean demoDidSomething;
	/**
	 * Maze demo moves made in this game; doDemoPlay stops at 200.
	 */
	private int demoMazeNumMoves;
	
	/**
	 * True while a drag in The Fort lifted an unmovable card under the one-time grace;
	 * processTouchRelease then marks grace as used and shows a message.
	 */
	private boolean graceBeingUsed;

	// The solitaire class holds the help object for the game.
	private solitaireHelp gameHelp;
	private boolean helpIsActive;

	/**
	 * Allows processFrame to run doAutoPlay. User moves, deals and redeals set it; undo, redo and
	 * a fresh deal clear it.
	 */
	public boolean canAutoPlayNow;
	/**
	 * Set after an automatic move, so further automatic moves overwrite the same undo state
	 * instead of adding a new state each.
	 */
	private boolean lastStateWasAutoPlay;

	private fireworksShow theFireworks;
	/**
	 * Copied from theFireworks each frame; 0 is undimmed and 1 fully dark, and setUpFrame and
	 * setLighting scale the tilt and the primary light by it.
	 */
	public double fireworksDim;
	public boolean fireworksActive;

	/**
	 * animationActive is recomputed each processFrame from piles and cards; dealIsAnimating and
	 * layoutAnimating clear on the first frame with nothing moving.
	 */
	public boolean animationActive;
	private boolean dealIsAnimating;
	private boolean layoutAnimating;

	// Frame-rate tracking.
	private double fpsElapsedTime;
	/**
	 * Frames and seconds counted while fireworks run; once a second processFrame lowers the
	 * fireworks level when the rate is below 14 frames per second.
	 */
	private int fpsElapsedFrames;
	private boolean fpsFastGraphics;

	/**
	 * Set by the caller; it lights movable cards exactly as showMovesOn does.
	 */
	public boolean modifierIsOn;

	// The statistics for the games.
	public stats gameStats;
	
	/**
	 * Last start action given to startNewGame other than unchanged; the two preview types switch
	 * demo mode on.
	 */
	private startTypes gameType;
	/**
	 * masterVolume multiplies every effect volume in playSound; audioOn must be true for any
	 * effect to play.
	 */
	private double masterVolume;
	private boolean audioOn;
	
	// The game contains many states that can be undone and redone.
	private int numberOfStates;
	/**
	 * Index of the state on screen, -1 when none. States 0 to numberOfStates-1 are stored, and
	 * state 0 is the deal, which canUndo never steps before.
	 */
	private int currentStateIndex;
	/**
	 * Type of the stored state after the current one, used by doRedo to pick its sound; none when
	 * nothing lies ahead.
	 */
	private layout.stateTypes redoType;

	/**
	 * Set when the user taps the end-game pile; games with such a pile count as won only after
	 * this.
	 */
	private boolean gameHasBeenEnded;

	// This is the current layout for all card piles.
	public layout gameLayout;
	
	/**
	 * Whether this game reads and writes saved states; false for demo deals and when the caller
	 * disallows saving.
	 */
	private boolean useSaveState;

	public boolean gameHasBeenWon;

	// Drag handling.
	private int dragPileIndex;
	/**
	 * Index of the temporary pile holding dragged cards, or -1. processTouchPress adds it, and
	 * release or abort removes it by decrementing numberOfPiles, so it must stay the last pile.
	 */
	private int dragPileSource;
	/**
	 * Layout index of the pile the drag came from and the index of its first dragged card; the
	 * card index is where a lone card is put back.
	 */
	private int dragCardSource;
	/**
	 * Pile and card under the drag. dragCardDrop stays -1 unless the drop aims at a card inside
	 * the pile, as in accordion or brigade reserves.
	 */
	private int dragPileDrop;
	private int dragCardDrop;
	/**
	 * Starting position of the dragged card, passed to findDropCard.
	 */
	private double dragCardOrigX;
	private double dragCardOrigY;

	/**
	 * Suppresses Show Moves highlights once a drag points anywhere but its starting card, until
	 * the release.
	 */
	private boolean disableShowMoves;

	/**
	 * A pending choice raised by a tap when the cards could go to either a foundation or another
	 * pile; touching one of the two destinations completes the move, and any other touch cancels
	 * it.
	 */
	private int querySourcePile;
	private int querySourceCard;
	private int queryNumCards;
	private int queryDestPile1;
	private int queryDestPile2;
	private boolean queryMove;

	// Touch location.
	private double touchLocX;
	/**
	 * Last touch point unprojected onto the card plane; during a drag the pile moves by the change
	 * in this point each frame.
	 */
	private double touchLocY;

	// Swipe input for this game.
	private swipeMotion userSwipe;
	
	// When the UI needs to be updated, this Boolean is set to true.
	public boolean uiChanged;

	//==========================================================================================================================================
	// The sounds are registered the first time the class is switched on.
	private static void classSwitchOn() {
		// Counts every switch-on, but only the first of a run goes on to register sounds.
		++switchedOnCount;
		if (switchedOnCount>1)
			return;
		
		// Registration happens once per class lifetime; a switch-on after the count has returned
		// to zero returns here without calling audioCore.
		if (soundsAreRegistered==true)
			return;
		soundsAreRegistered=true;
		
		int idx;
		// These three arrays run parallel to the soundEffects constants, giving each effect its
		// file, priority and volume fraction.
		String[] soundFiles={"shuffle.wav","shuffle.wav","card-move.wav","card-flip.wav","game-win.wav","game-lose.wav"};
		int[] soundPriorities={1,1,4,2,1,1};
		double[] soundVolumes={0.4,0.4,0.18,0.38,0.6,0.6};
		for (idx=0; idx<kNumSounds; idx++)
			soundIndexes[idx]=audioCore.registerSound("[APP_DATA]/solitaire/audio/",soundFiles[idx],soundPriorities[idx],soundVolumes[idx]);
	}

	//==========================================================================================================================================
	// The sounds are switched off once the last switch-on is undone.
	private static void classSwitchOff() {
		// Stops more switch-offs than switch-ons from pushing the count below zero.
		if (switchedOnCount==0)
			return;
		--switchedOnCount;
		// Only the last remaining switch-on switches the sounds off.
		if (switchedOnCount>0)
			return;
		
		int idx;
		for (idx=0; idx<kNumSounds; idx++)
			audioCore.switchOff(soundIndexes[idx]);
	}
	
	//==========================================================================================================================================
	// This method resolves the sound effect to its index in audioCore.
	private static int getSoundIndex(soundEffects sound) {
		// Relies on the enum order matching the registration order in classSwitchOn.
		return soundIndexes[sound.ordinal()];
	}

	//==========================================================================================================================================
	// This method clears the saved game state from the preferences.
	private static void classDeleteGameState(boolean useHouseState) {
		// Removes every state key of the chosen kind, plus its counters and flags, and flushes
		// once at the end; a missing count reads as -1, so the per-state loop then does nothing.
		int idx;
		int numSaved;
		
		if (useHouseState==true)
		{
			// The count is read before its key is deleted because the loop below needs it to find
			// each house_state_N key.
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
			// The plain branch also removes the pro flag, which is never written for house games.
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
		// Runs as the load callback. The first part is parsed straight into the solGames master
		// list, while parts two to four go into separate lists merged later by classStartup.
		gamesData1.copyFromFile(gamesFile1);
		solGames.readMasterList(gamesData1);
		gamesAreLoaded1=true;
	}

	//==========================================================================================================================================
	// The second game list is read from its data file.
	private static void postProcessGames2() {
		// Parsed into gamesList2, which classStartup merges into solGames and then releases.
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
		
		// Only the first slot is checked above, since all ten models are built together in this
		// one pass.
		int scoreIdx;
		mdlMaterial textMaterial;
		// Each label is the score, a space and a style tag, then the translated name; the
		// zero-score first hand keeps just the tag. Example: index 2 gives "5 ", the tag and the
		// translation of "Two Pair".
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
			// Slot 0 gets a green colour, slot 1 yellow, slot 8 a dark tint and slot 9 black at
			// alpha 0.25; all four skip culling and depth so the labels draw over the cards.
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
			// Finishes each model so renderFrame can draw it directly.
			pokerModels[scoreIdx].setReadyState();
		}
	}

	//==========================================================================================================================================
	// The constructor prepares the game and reads the user's preferences.
	public solitaireGame(alert alertPtr) {
		// Prepare the class if it has not been done yet.
		classInit();
		
		// Instance generator used for shuffles, repeatable messiness, and demo tie-breaks,
		// separate from the class-wide random source that dealNewGame uses for messy offsets.
		randomGen=new myRandom(false,false);

		// This class starts out in normal mode.
		houseOfCards=false;

		// The message text uses fill, stroke and shadow styles.
		messageModel=new mdlText(null,true);
		// The message starts with no text, and renderFrame skips it while the text is empty. Its
		// four style slots repeat the poker label colours with a slightly different shadow tint
		// and alpha.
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
		// Registers the text model with the renderer once, so later setText calls only change its
		// contents.
		renderer.prepareTextForRender(messageModel);

		// All of the Cribbage strings start out empty.
		int idx;
		// Nine hands, each with eleven count slots, one per kCribbageHands entry.
		for (idx=0; idx<kCribbageNumHands-2; idx++)
		{
			cribbageText[idx]="";
			cribbageModels[idx]=null;
			cribbageHands[idx]=new int[kCribbageNumHands];
		}

		// A new instance assumes the title-screen preview until startNewGame is given another
		// start type.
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
		// Positions the still-empty layout once so its size fields are defined before a game is
		// applied.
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
		// No stored state yet: index -1 makes both canUndo and canRedo false.
		currentStateIndex=-1;
		redoType=layout.stateTypes.none;
		gameHasBeenEnded=false;
		gameHasBeenWon=false;
		// -1 in every drag and query field means no drag or query is active.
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
		// Remembered so processFrame can notice a switch to fast graphics during fireworks and
		// reset the fireworks level.
		fpsFastGraphics=graphics.fastGraphics;
		fireworksDim=0.0;
		fireworksActive=false;
		animationActive=false;
		dealIsAnimating=false;
		// After these defaults, prefsRead overrides messiness and the option flags from the stored
		// record; it needs gameLayout to exist, because it copies messiness into every card slot.
		layoutAnimating=false;

		// Read the user's preferences.
		prefsRead();
	}

    //set the local language
    public static void classSetLanguage(String lanIn, String varIn) {
        // Loads the localization text once, or again when the localizer still has no data, then
        // switches language. If the poker labels already exist they are re-texted in place;
        // cribbage labels and score messages are rebuilt when the instance calls determineScore.
        String tipStr;

        //make sure we have data
        if (localizer == null || localizer.noDataSetYet) {
            // The file is read synchronously and released right after its text is copied into
            // dataStr.
            myFile tempFile = new myFile("[APP_DATA]/local/", "local-solitaire.local.txt");
            tempFile.loadTextFromFile();
            fileString dataStr = new fileString();
            dataStr.copyFromFile(tempFile);
            tempFile.dispose();

            //set data and defaults
            if (localizer == null) {
                // classInit may already have created an empty localizer, in which case only its
                // data is replaced.
                localizer = new localize(dataStr);
            } else {
                localizer.setDataFile(dataStr);
            }
        }

        //set language
        localizer.setLanguage(lanIn, varIn);

        //try retranslating
        if (classIsInitialized && classIsPrepared) {
            //retranslate poker hand names
            if (pokerModels[0] != null) {
                // Same label format as createPokerModels, so a retranslated label matches a
                // freshly built one.
                tipStr = mdlText.makeTagString(1);
                for (int ptr = 0; ptr < kPokerNumHands; ptr++) {
                    //apply a tip-string to the target model
                    if (kPokerScores[ptr] != 0) {
                        tipStr = Integer.toString(kPokerScores[ptr]) + " " + mdlText.makeTagString(1);
                    }
                    pokerModels[ptr].setText(tipStr + localizer.translate(kPokerHands[ptr]));
                }
            }
        }
    }

    //run at class initialization time
    public static void classInit() {
        // Idempotent class set-up: starts four background loads, readies the help class and builds
        // the shared firefly, arrow and line models. classStartup must then be polled until it
        // returns true before games are used.
        int ptr;

        //run only once for the class
        if (classIsInitialized) {
            return;
        }
        classIsInitialized = true;

        //reset the localizer
        if (localizer == null) {
            // Creating an empty localizer here means localizer is never null after classInit, even
            // before classSetLanguage supplies data.
            localizer = new localize(null);
        }

        //reset variables
        switchedOnCount = 0;
        soundsAreRegistered = false;

        //reset sound indexes, as a guide that values have not been loaded yet
        for (ptr = 0; ptr < kNumSounds; ptr++) {
            // Zero marks every slot as not yet registered.
            soundIndexes[ptr] = 0;
        }

        //reset the initial list of built-in games
        gamesAreLoaded1 = false;
        gamesData1 = new fileString();
        gamesData1.reset();

        //create a file to load in the games
        gamesFile1 = new myFile("[APP_DATA]/solitaire/", "games01.sol.txt");
        // The callback runs when loading finishes; until then gamesAreLoaded1 stays false and
        // classStartup keeps returning false.
        gamesFile1.beginLoadingText(new myTask.taskWrapper() {

            public void execute() {
                postProcessGames1();
            }
        }, true);

        //reset the second part of the games list
        gamesAreLoaded2 = false;
        gamesList2 = new gameList();
        gamesData2 = new fileString();
        gamesData2.reset();

        //create a file to load in the games
        gamesFile2 = new myFile("[APP_DATA]/solitaire/", "games02.sol.txt");
        gamesFile2.beginLoadingText(new myTask.taskWrapper() {

            public void execute() {
                postProcessGames2();
            }
        }, true);

        //reset the third part of the games list
        gamesAreLoaded3 = false;
        gamesList3 = new gameList();
        gamesData3 = new fileString();
        gamesData3.reset();

        //create a file to load in the games
        gamesFile3 = new myFile("[APP_DATA]/solitaire/", "games03.sol.txt");
        gamesFile3.beginLoadingText(new myTask.taskWrapper() {

            public void execute() {
                postProcessGames3();
            }
        }, true);

        //reset the fourth part of the games list
        gamesAreLoaded4 = false;
        gamesList4 = new gameList();
        gamesData4 = new fileString();
        gamesData4.reset();

        //create a file to load in the games
        gamesFile4 = new myFile("[APP_DATA]/solitaire/", "games04.sol.txt");
        gamesFile4.beginLoadingText(new myTask.taskWrapper() {

            public void execute() {
                postProcessGames4();
            }
        }, true);

        //initialize the help system
        solitaireHelp.classInit(false);

        //create the firefly rendering meshes
        {
            //create a firefly model
            fireflyModel = new mdlModel();
            // A low-detail sphere with one laser-shader material at alpha 0.15 that ignores depth,
            // drawn at each firefly's position.
            int meshIndex = fireflyModel.addShape(new icosphere(1, false, false), 1, -1);

            //add diffuse material
            int materialIndex = fireflyModel.addNewMaterial();
            mdlMaterial myMaterial = fireflyModel.materialArray[materialIndex];
            myMaterial.shaderType = shaderSetup.shaderRequest.laser;
            myMaterial.suppressDepth = true;
            myMaterial.materialAmbient[0] = myMaterial.materialDiffuse[0] = 1.0f;
            myMaterial.materialAmbient[1] = myMaterial.materialDiffuse[1] = 1.0f;
            myMaterial.materialAmbient[2] = myMaterial.materialDiffuse[2] = 1.0f;
            myMaterial.materialAlpha = 0.15f;

            //finish defining the model
            fireflyModel.groupArray[meshIndex].materialIndex = materialIndex;
            fireflyModel.setReadyState();
        }

        //create the arrow rendering meshes
        {
            //create an arrow-shaped model
            arrowModel = new mdlModel();
            // The arrow merges two shapes, a thin capped cylinder and a wider tapered one with
            // extra rings; headLimit records how many coordinates belong to the first shape before
            // the merge appends the second.
            shape workShape = new cylinder(shape.axis.x, 0.0, 0.0, 0.0, 0.5, 1.0, 16, shape.capTypes.roundFull, shape.capTypes.none, false);
            // Three floats per vertex, so this is the number of x, y and z values of the first
            // shape alone.
            int headLimit = workShape.numVertices * 3;
            cylinder tempShape = new cylinder(shape.axis.x, 0.0, 0.0, 0.0, 6.0, 3.0, 16, shape.capTypes.roundFull, shape.capTypes.roundQuarter, false);
            tempShape.insertIntervals(3);
            tempShape.taperEnds(1.0, 0.25);
            workShape.merge(tempShape, true);
            int meshIndex = arrowModel.addShape(workShape, 0, -1);

            //add a bone-set
            arrowModel.skeleton = new mdlSkeleton();
            // Two bones: renderArrow places bone 0 at the start point and bone 1 at the end point,
            // both turned along the arrow.
            arrowModel.skeleton.addNewBone();
            arrowModel.skeleton.addNewBone();

            //link all vertices to bone 1, then vertices of the first shape at negative x to bone 0
            mdlMesh myMesh = arrowModel.meshArray[0];
            myMesh.setBoneIndex(1);
            // Visits the x value of each vertex of the first shape; those with negative x follow
            // bone 0 and all others keep bone 1, so moving the bones apart stretches the model
            // between them.
            for (ptr = 0; ptr < headLimit; ptr += 3) {
                if (myMesh.locArray[ptr] < 0.0f) {
                    // Four bone slots per vertex; only the first slot of this vertex is changed.
                    myMesh.boneIndexArray[(ptr / 3) * 4] = 0;
                }
            }

            //add diffuse material
            int materialIndex = arrowModel.addNewMaterial();
            mdlMaterial myMaterial = arrowModel.materialArray[materialIndex];
            myMaterial.materialAmbient[0] = myMaterial.materialDiffuse[0] = 0.1f;
            myMaterial.materialAmbient[1] = myMaterial.materialDiffuse[1] = 0.7f;
            myMaterial.materialAmbient[2] = myMaterial.materialDiffuse[2] = 0.05f;
            // Emission is one eighth of the diffuse colour, so the arrow keeps some colour in dim
            // light.
            myMaterial.materialEmission[0] = myMaterial.materialDiffuse[0] * 0.125f;
            myMaterial.materialEmission[1] = myMaterial.materialDiffuse[1] * 0.125f;
            myMaterial.materialEmission[2] = myMaterial.materialDiffuse[2] * 0.125f;
            myMaterial.materialSpecular[0] = myMaterial.materialSpecular[1] = myMaterial.materialSpecular[2] = 0.2f;
            myMaterial.materialShininess = 12.0f;

            //finish defining the model
            arrowModel.groupArray[meshIndex].materialIndex = materialIndex;
            arrowModel.setReadyState();
        }

        //create a line rendering model
        {
            //create a line-shaped model
            lineModel = new mdlModel();
            // Open-ended cylinder for crossword lines, boned like the arrow but with every vertex
            // eligible for bone 0.
            cylinder workShape = new cylinder(shape.axis.x, 0.0, 0.0, 0.0, 0.5, 1.0, 16, shape.capTypes.none, shape.capTypes.none, false);
            int meshIndex = lineModel.addShape(workShape, 0, -1);

            //add a bone-set
            lineModel.skeleton = new mdlSkeleton();
            lineModel.skeleton.addNewBone();
            lineModel.skeleton.addNewBone();

            //link all vertices to bone 1, then vertices at negative x to bone 0
            mdlMesh myMesh = lineModel.meshArray[0];
            myMesh.setBoneIndex(1);
            // numLocs counts floats, so a step of three visits each vertex's x value.
            for (ptr = 0; ptr < myMesh.numLocs; ptr += 3) {
                if (myMesh.locArray[ptr] < 0.0f) {
                    myMesh.boneIndexArray[(ptr / 3) * 4] = 0;
                }
            }

            //add diffuse material
            int materialIndex = lineModel.addNewMaterial();
            mdlMaterial myMaterial = lineModel.materialArray[materialIndex];
            myMaterial.materialAmbient[0] = myMaterial.materialDiffuse[0] = 0.1f;
            myMaterial.materialAmbient[1] = myMaterial.materialDiffuse[1] = 0.7f;
            myMaterial.materialAmbient[2] = myMaterial.materialDiffuse[2] = 0.05f;
            myMaterial.materialEmission[0] = myMaterial.materialDiffuse[0] * 0.125f;
            myMaterial.materialEmission[1] = myMaterial.materialDiffuse[1] * 0.125f;
            myMaterial.materialEmission[2] = myMaterial.materialDiffuse[2] * 0.125f;
            myMaterial.materialSpecular[0] = myMaterial.materialSpecular[1] = myMaterial.materialSpecular[2] = 0.2f;
            myMaterial.materialShininess = 12.0f;
            // Material 0 is green; material 1, added next, is red. calcCrosswordScore switches
            // group 0 between them for even and odd sums.
            lineModel.groupArray[meshIndex].materialIndex = materialIndex;

            //add a second material
            materialIndex = lineModel.addNewMaterial();
            myMaterial = lineModel.materialArray[materialIndex];
            myMaterial.materialAmbient[0] = myMaterial.materialDiffuse[0] = 0.75f;
            myMaterial.materialAmbient[1] = myMaterial.materialDiffuse[1] = 0.1f;
            myMaterial.materialAmbient[2] = myMaterial.materialDiffuse[2] = 0.1f;
            myMaterial.materialEmission[0] = myMaterial.materialDiffuse[0] * 0.125f;
            myMaterial.materialEmission[1] = myMaterial.materialDiffuse[1] * 0.125f;
            myMaterial.materialEmission[2] = myMaterial.materialDiffuse[2] * 0.125f;
            myMaterial.materialSpecular[0] = myMaterial.materialSpecular[1] = myMaterial.materialSpecular[2] = 0.2f;
            myMaterial.materialShininess = 12.0f;

            // Applied after the bone split, which was decided on the unscaled x values.
            lineModel.scale(0.0, 1.0, 1.0, false);

            //finish defining the model
            lineModel.setReadyState();
        }

        //reset models
        for (ptr = 0; ptr < kPokerNumHands; ptr++) {
            // Leaves the poker labels unbuilt so createPokerModels makes them on first use.
            pokerModels[ptr] = null;
        }
    }

    //prepare class resources and pick the active game; returns true once everything is ready
    public static boolean classStartup() {
        //stop there if not initialized
        if (!classIsInitialized) {
            // Polling entry: false before classInit, true at once after a successful run, and
            // otherwise a fresh check of every pending resource.
            return false;
        }
        if (classIsPrepared) {
            return true;
        }

        //assume ready, then clear the flag if anything is still pending
        classIsPrepared = true;
        // classIsPrepared starts out true and each unready resource clears it, so every check runs
        // on each call.
        if (!solitaireHelp.classStartup()) {
            classIsPrepared = false;
        }
        if (!renderer.prepareModelForRender(fireflyModel)) {
            classIsPrepared = false;
        }
        if (!renderer.prepareModelForRender(arrowModel)) {
            classIsPrepared = false;
        }
        if (!renderer.prepareModelForRender(lineModel)) {
            classIsPrepared = false;
        }
        // All four background loads must have finished before the parts can be merged.
        if (!gamesAreLoaded1 || !gamesAreLoaded2 || !gamesAreLoaded3 || !gamesAreLoaded4) {
            classIsPrepared = false;
        }

        if (classIsPrepared) {
            //merge the loaded parts of the games list
            solGames.mergeList(gamesList2);
            gamesList2 = null;
            solGames.mergeList(gamesList3);
            gamesList3 = null;
            solGames.mergeList(gamesList4);
            gamesList4 = null;

            //fall back to a built-in Klondike definition if no games were loaded
            if (solGames.getNumEntries(false) == 0) {
                // Fallback when no list entries loaded: a built-in definition is written and
                // parsed so there is always a playable game.
                gamesData1.reset();
                gamesData1.writeString("[g\"Klondike\" nd1[l\"Right Handed\" xx7 yy4.5][p3 de4 rt1 rf4 [l pa8 xx0.1]][p4 be1 bs1 br1 bx5 bx6 pf5 [l pa8 xx1.2]][p5 be2 bs2 br2 pf5 pt1 [l pa6 xx0]][p5 be2 bs2 br2 pf5 pt1 [l pa6 xx1]][p5 be2 bs2 br2 pf5 pt1 [l pa6 xx2]][p5 be2 bs2 br2 pf5 pt1 [l pa6 xx3]][p6 be3 bs5 br3 pf2 pt2     fu1 [l xx0 st2 sd-90]][p6 be3 bs5 br3 pf2 pt2 fd1 fu1 [l xx1 st2 sd-90]][p6 be3 bs5 br3 pf2 pt2 fd2 fu1 [l xx2 st2 sd-90]][p6 be3 bs5 br3 pf2 pt2 fd3 fu1 [l xx3 st2 sd-90]][p6 be3 bs5 br3 pf2 pt2 fd4 fu1 [l xx4 st2 sd-90]][p6 be3 bs5 br3 pf2 pt2 fd5 fu1 [l xx5 st2 sd-90]][p6 be3 bs5 br3 pf2 pt2 fd6 fu1 [l xx6 st2 sd-90]]]");
                solGames.readMasterList(gamesData1);
                if (solGames.getNumEntries(false) > 0) {
                    gameIndexOfSaveState = 0;
                }
            }

            //find the game that was last active
            String activeName = myPrefs.newReadString("active_game", "");
            fileReader reader = new fileReader();
            gameIndexOfHouseState = -1;
            gameIndexOfSaveState = solGames.getEntryIndex(reader, activeName);
            if (gameIndexOfSaveState < 0) {
                //the stored game is unknown, so drop its saved state and pick a default
                if (activeName.length() != 0) {
                    classDeleteGameState(false);
                }
                gameIndexOfSaveState = solGames.getEntryIndex(reader, "Klondike");
                if (gameIndexOfSaveState < 0 && solGames.getNumEntries(true) > 0 && !solGames.isParent(0)) {
                    gameIndexOfSaveState = 0;
                }
                if (gameIndexOfSaveState < 0 && solGames.getNumEntries(true) > 1 && !solGames.isParent(1)) {
                    gameIndexOfSaveState = 1;
                }
            }
            reader.dispose();
        }
        return classIsPrepared;
    }

    //run at class shutdown time
    public static void classDispose() {
        //stop there if not initialized
        if (!classIsInitialized) {
            return;
        }

        //release sounds from the audioCore class
        if (soundsAreRegistered) {
            for (int ptr = 0; ptr < kNumSounds; ptr++) {
                audioCore.unregisterSound(soundIndexes[ptr]);
            }
            soundsAreRegistered = false;
        }

        //release the games files
        if (gamesData1 != null) {
            gamesData1.dispose();
            gamesData1 = null;
        }
        if (gamesFile1 != null) {
            gamesFile1.dispose();
            gamesFile1 = null;
        }
        gamesAreLoaded1 = false;
        if (gamesData2 != null) {
            gamesData2.dispose();
            gamesData2 = null;
        }
        if (gamesFile2 != null) {
            gamesFile2.dispose();
            gamesFile2 = null;
        }
        gamesAreLoaded2 = false;
        if (gamesData3 != null) {
            gamesData3.dispose();
            gamesData3 = null;
        }
        if (gamesFile3 != null) {
            gamesFile3.dispose();
            gamesFile3 = null;
        }
        gamesAreLoaded3 = false;
        if (gamesData4 != null) {
            gamesData4.dispose();
            gamesData4 = null;
        }
        if (gamesFile4 != null) {
            gamesFile4.dispose();
            gamesFile4 = null;
        }
        gamesAreLoaded4 = false;

        //shut down the help system and statistical information system
        solitaireHelp.classDispose();
        stats.classDispose();

        //release models
        if (fireflyModel != null) {
            fireflyModel.dispose();
            fireflyModel = null;
        }
        if (arrowModel != null) {
            arrowModel.dispose();
            arrowModel = null;
        }
        if (lineModel != null) {
            lineModel.dispose();
            lineModel = null;
        }

        //app-lifetime resources are gone now
        classIsInitialized = false;
        classIsPrepared = false;
    }

    //return the currently active game index
    public static int getGameIndex(boolean useHouse) {
        return useHouse ? gameIndexOfHouseState : gameIndexOfSaveState;
    }

    //return the index of the game for a saved state
    public static int getGameIndexOfSavedState(boolean useHouse) {
        //check that we have a current state
        if (!useHouse) {
            if (myPrefs.readInt("num_states", -1) <= 0) {
                return -1;
            }
            return gameIndexOfSaveState;
        }
        if (myPrefs.readInt("house_num_states", -1) <= 0) {
            return -1;
        }
        return gameIndexOfHouseState;
    }

    //return true if the saved state for a game was won
    public static boolean savedStateGameIsWon(boolean useHouse) {
        //check that we have a current state and get the full value
        if (!useHouse) {
            if (myPrefs.readInt("num_states", -1) <= 0) {
                return false;
            }
            return myPrefs.readBoolean("game_is_won", false);
        }
        if (myPrefs.readInt("house_num_states", -1) <= 0) {
            return false;
        }
        return myPrefs.readBoolean("house_game_is_won", false);
    }

    //return true if the saved state for a game is a pro-version game
    public static boolean savedStateGameIsPro() {
        return myPrefs.readBoolean("game_is_pro", false);
    }

    //play a sound effect at the given fraction of the master volume
    private void playSound(soundEffects effect, double volume) {
        if (audioOn && soundsAreRegistered) {
            audioCore.playSound(getSoundIndex(effect), masterVolume * volume);
        }
    }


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
				double dimInverse;
				float dimFactor;


				// if dimming the layout for fireworks
				dimInverse = 1.0f - fireworksDim;
				dimFactor = (float)dimInverse;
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


			stopIndex = (graphics.fastGraphics) ? 1 : kFireflyMaxNum;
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
	int index,otherIndex;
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
		for (otherIndex = index + 1 ; otherIndex < 5 ; otherIndex++)
			{
			if (pokerHand[otherIndex] == null)
				continue;
			valueCount += (pokerHand[otherIndex].cardRank == pokerHand[index].cardRank) ? 1 : 0;
			suitCount += (pokerHand[otherIndex].cardSuit == pokerHand[index].cardSuit) ? 1 : 0;
			}
		// a rank already counted by an earlier card is not counted again
		for (otherIndex = 0 ; otherIndex < index ; otherIndex++)
			{
			if (pokerHand[otherIndex] == null)
				continue;
			if (pokerHand[otherIndex].cardRank == pokerHand[index].cardRank)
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

  private int calcCribbageHand(card hand[], int index)
  {
    // fifth card in hand is the starter card
    int rankCount[] = new int[13];
    int suitCount[] = new int[4];
    int yIndex, result;
    for(yIndex=0;yIndex<13;++yIndex)
      rankCount[yIndex] = 0;
    for(yIndex=0;yIndex<4;++yIndex)
      suitCount[yIndex] = 0;
    for(yIndex=0;yIndex<4+1;++yIndex)
    {  // include the starter card
      if (hand[yIndex]!=null)
      {
        rankCount[hand[yIndex].valueRank]++;
        suitCount[hand[yIndex].valueSuit]++;
      }
    }
    // count 15 -- every possible combination of 2,3,4,5 cards in a 5-card set
    cribbageHands[index][0] = 0;
    for(int yMask=3;yMask<2*2*2*2*2;++yMask)
    {
      result = 0;
      for(yIndex=0;yIndex<5;++yIndex)
      {
        if (((1<<yIndex) & yMask) != 0)
        {
          if(hand[yIndex]==null)
          {
            result=16;
            break;
          }
          else
          {
            int subResult=hand[yIndex].valueRank+1;
            if (subResult>=11 && subResult<=13) subResult=10;
            result+=subResult;
          }
        }
      }
      if (result==15)
        cribbageHands[index][0]++;
    }
    // count pairs (3 and 4 of a kind are counted separately)
    cribbageHands[index][1] = 0;
    for(yIndex=0;yIndex<13;++yIndex)
      if (rankCount[yIndex]==2)
        cribbageHands[index][1]++;
    // count 3 of a kind
    cribbageHands[index][2] = 0;
    for(yIndex=0;yIndex<13;++yIndex)
      if (rankCount[yIndex]==3)
        cribbageHands[index][2]++;
    // count 4 of a kind
    cribbageHands[index][3] = 0;
    for(yIndex=0;yIndex<13;++yIndex)
      if (rankCount[yIndex]==4)
        cribbageHands[index][3]++;
    // count 3 card run
    cribbageHands[index][4] = 0;
    for(yIndex=0;yIndex<13-2;++yIndex)
      if (  (rankCount[yIndex+0]!=0)
         && (rankCount[yIndex+1]!=0)
         && (rankCount[yIndex+2]!=0)
         && ( yIndex==0                   || rankCount[yIndex-1]==0)
         && ((yIndex==(13-3)) || rankCount[yIndex+3]==0))
      {
        cribbageHands[index][4]+=rankCount[yIndex  ]
                                               *rankCount[yIndex+1]
                                               *rankCount[yIndex+2];
      }
    // count 4 card run
    cribbageHands[index][5] = 0;
    for(yIndex=0;yIndex<13-3;++yIndex)
      if (  (rankCount[yIndex+0]!=0)
         && (rankCount[yIndex+1]!=0)
         && (rankCount[yIndex+2]!=0)
         && (rankCount[yIndex+3]!=0)
         && ( yIndex==0                   || rankCount[yIndex-1]==0)
         && ((yIndex==(13-4)) || rankCount[yIndex+4]==0))
          cribbageHands[index][5]+=rankCount[yIndex+0]
                                                *rankCount[yIndex+1]
                                                *rankCount[yIndex+2]
                                                *rankCount[yIndex+3];
    // count 5 card run
    cribbageHands[index][6] = 0;
    for(yIndex=0;yIndex<13-4;++yIndex)
      if (  (rankCount[yIndex+0]!=0)
         && (rankCount[yIndex+1]!=0)
         && (rankCount[yIndex+2]!=0)
         && (rankCount[yIndex+3]!=0)
         && (rankCount[yIndex+4]!=0)
         && ( yIndex==0                   || rankCount[yIndex-1]==0)
         && ((yIndex==(13-5)) || rankCount[yIndex+5]==0))
          cribbageHands[index][6]+=rankCount[yIndex+0]
                                                *rankCount[yIndex+1]
                                                *rankCount[yIndex+2]
                                                *rankCount[yIndex+3]
                                                *rankCount[yIndex+4];
    // count 4 and 5 card flush
    cribbageHands[index][7] = 0;
    cribbageHands[index][8] = 0;
    for(yIndex=0;yIndex<4;++yIndex)
    {
      if (suitCount[yIndex]==5)
        cribbageHands[index][8]++;
      else if (suitCount[yIndex]==4 && (hand[4]==null || hand[4].valueSuit!=yIndex))
        cribbageHands[index][7]++;
    }
    // count 'nobs: jack in player's hand matching suit of starter
    cribbageHands[index][9]=0;
    if (hand[4]!=null && hand[4].cardRank!=card.ranks.jack)
    {
      for(int yWhichFour=0;yWhichFour<4;++yWhichFour)
        if (hand[yWhichFour]!=null && hand[yWhichFour].cardRank==card.ranks.jack && hand[yWhichFour].cardSuit==hand[4].cardSuit)
          cribbageHands[index][9]++;
    }
    // count 'heels: jack starter, only for the last hand
    cribbageHands[index][10]=0;
    if (index==8 && (hand[4]!=null && hand[4].cardRank==card.ranks.jack))
      cribbageHands[index][10]++;
    // build up description text
    cribbageText[index]="";
    result = 0;
    for(yIndex=0;yIndex<11;yIndex++)
    {
      if (cribbageHands[index][yIndex]!=0)
      {
        result+=cribbageHands[index][yIndex]*kCribbageScores[yIndex];
        if (cribbageText[index].length()!=0)
          cribbageText[index]=cribbageText[index]+", "+ mdlText.makeTagString(0);
        cribbageText[index]+=Integer.toString(kCribbageScores[yIndex]);
        if (cribbageHands[index][yIndex]>1)
          cribbageText[index]+="x"+Integer.toString(cribbageHands[index][yIndex]);
        cribbageText[index]+=mdlText.makeTagString(1)+" "+ localizer.translate(kCribbageHands[yIndex]);
      }
    }
    if (cribbageText[index].length() == 0 && index != 8)
      cribbageText[index] = mdlText.makeTagString(1)+
                 localizer.translate("nothing");
    if (cribbageText[index].length()!=0)
      cribbageText[index]+=mdlText.makeTagString(0)+" ("+Integer.toString(result)+")";
    return result;
  }
  private int calcCribbageScore()
  {
    card hand[] = new card[5];
    int total = 0;
    int yPile;
    if (gameLayout.customRule!=layout.customRules.cribbageSquare)
      return 0;
    if (gameLayout.numberOfPiles<17)
      return 0;
    // starter card: top of stock, if face up
    hand[4] = null;
    if (gameLayout.stockIndex1>=0)
    {
      pile statePile=gameLayout.pileArray[gameLayout.stockIndex1];
      if (statePile.numberOfCards<=36 && statePile.numberOfCards!=0)
      {
        hand[4]=statePile.cardArray[statePile.numberOfCards-1];
        if (!hand[4].isFaceUp) hand[4]=null;
      }
    }
    total = 0;
    // rows give hands 0-3, columns give hands 4-7
    for(int yWhichFour=0;yWhichFour<4;++yWhichFour)
    {
      for(yPile=0;yPile<4;++yPile)
        hand[yPile]=(gameLayout.pileArray[1+4*yWhichFour+yPile].cardArray[0]);
      cribbageScores[0+yWhichFour]=calcCribbageHand(hand, 0+yWhichFour);
      total+=cribbageScores[0+yWhichFour];
      for(yPile=0;yPile<4;++yPile)
        hand[yPile]=(gameLayout.pileArray[1+yWhichFour+4*yPile].cardArray[0]);
      cribbageScores[4+yWhichFour]=calcCribbageHand(hand, 4+yWhichFour);
      total+=cribbageScores[4+yWhichFour];
    }
    // last hand
    if (hand[4]!=null && hand[4].cardRank==card.ranks.jack)
    {
      for(yPile=0;yPile<4;++yPile)
        hand[yPile]=null;
      cribbageScores[8]=calcCribbageHand(hand, 8);
      total+=cribbageScores[8];
    }
    else
    {
      cribbageScores[8]=0;
      cribbageText[8]="";
    }
    // copy the cribbage hand description to models
    createCribbageModels();
    return total;
  }

  private void determineScore()
  {
    if (gameLayout.customRule == layout.customRules.crossword || gameLayout.customRule == layout.customRules.crosswordEasy)
    {
      calcCrosswordScore(null);
      gameStats.currentCards=crosswordScore;
    }
    else if (gameLayout.customRule == layout.customRules.pokerSolitaire)
    {
      gameStats.currentCards = calcPokerScore();
      if (gameStats.currentCards==0)
      {
              messageModel.setText(null);
              messageTimeRemaining = 0.0f;
      }
      else
      {
          messageModel.setText
            (
             mdlText.makeTagString(1)+
                localizer.translate("Total")+"\r\n"+
                mdlText.makeTagString(0)+
                Integer.toString(gameStats.currentCards)
            );
        messageTimeRemaining = 999999.0f;
      }
      messageIsGeneric = false;
    }
    else if (gameLayout.customRule==layout.customRules.cribbageSquare)
    {
      gameStats.currentCards=calcCribbageScore();
      if (gameLayout.tableauHasEmpty)
      {
        messageModel.setText(null);
        messageTimeRemaining = 0.0f;
      }
      else
      {
          messageModel.setText
            (
             mdlText.makeTagString(1)+
                localizer.translate("Total")+"\r\n"+
                mdlText.makeTagString(0)+
                Integer.toString(gameStats.currentCards)
            );
        messageTimeRemaining = 999999.0f;
      }
      messageIsGeneric = false;
    }
    else
    {
      card.suits buildSuit = card.suits.heart;
      int buildCount;
      boolean gameSolved;

      gameStats.currentCards=0;
      if (gameLayout.customRule !=layout.customRules.gaps
          && gameLayout.customRule !=layout.customRules.montana)
      {
        if (gameLayout.customRule == layout.customRules.maze)
        {
          gameStats.currentCards = 4;
          card lastCard;

          int x = gameLayout.numberOfPiles - 1;
          while (x >= 0 && gameLayout.pileArray[x].pileType != pile.pileTypes.tableau)
          {
            x--;
          }
          pile tableau =  x >= 0 ? gameLayout.pileArray[x] : null;
          if (tableau!=null && tableau.numberOfCards!=0)
            lastCard=tableau.cardArray[tableau.numberOfCards-1];
          else
            lastCard=null;
          pile statePile;
          for (x=0; x < gameLayout.numberOfPiles; ++x )
          {
            statePile=gameLayout.pileArray[x];
            if (statePile.pileType==pile.pileTypes.tableau)
            {
              card testCard;
              if (statePile.numberOfCards!=0)
              {
                testCard=statePile.cardArray[statePile.numberOfCards-1];
                if (testCard.cardRank==card.ranks.ace)
                {
                  if (lastCard==null || lastCard.cardRank==card.ranks.queen)
                    ++gameStats.currentCards;
                }
                else
                {
                  if ( lastCard!=null
                       && testCard.valueSuit == lastCard.valueSuit
                       && testCard.valueRank == lastCard.valueRank+1)
                    ++gameStats.currentCards;
                }
              }
              else
                testCard=null;
              lastCard=testCard;
            }
          }
        }
        else
        {
          pile statePile;
          for (int x = 0; x < gameLayout.numberOfPiles; ++x )
          {
            statePile=gameLayout.pileArray[x];
            if (statePile.pileType==scoringPileType)
              gameStats.currentCards+=statePile.numberOfCards;

            if (gameLayout.customRule==layout.customRules.kingsWay)
            {
              if (statePile.pileType==pile.pileTypes.tableau && statePile.numberOfCards==1 && statePile.cardArray[0].isFaceUp && statePile.cardArray[0].cardRank==card.ranks.king)
                gameStats.currentCards+=1;
              else if (statePile.pileType==pile.pileTypes.reserve)
                gameStats.currentCards+=statePile.numberOfCards;
            }

            if (gameLayout.customRule==layout.customRules.octave)
              if (statePile.pileType==pile.pileTypes.tableau && statePile.numberOfCards!=0 && statePile.cardArray[0].isFaceUp && statePile.cardArray[0].cardRank==card.ranks.king)
                gameStats.currentCards+=((statePile.numberOfCards<3) ? statePile.numberOfCards : 3);
            if ( gameLayout.customRule==layout.customRules.salicLaw
                 && statePile.pileType==pile.pileTypes.tableau
                 && statePile.numberOfCards!=0)
              ++gameStats.currentCards;
            if ( gameLayout.customRule==layout.customRules.accordion
                 && statePile.pileType==pile.pileTypes.tableau
                 && statePile.numberOfCards!=0)
              ++gameStats.currentCards;
            if ( gameLayout.customRule==layout.customRules.acesUp
                 && statePile.pileType==pile.pileTypes.tableau
                 && statePile.numberOfCards!=0
                 && statePile.cardArray[0].valueRank==gameLayout.antiBaseRank)
              ++gameStats.currentCards;
          }
          // count number of cards in sequence for each tableau
          if (scoringPileType==pile.pileTypes.none)
          {
            for (int y = 0; y < gameLayout.numberOfPiles; ++y )
            {
              pile tableau = gameLayout.pileArray[y];
              if (tableau.pileType==pile.pileTypes.tableau && tableau.numberOfCards!=0)
              {
                card testCard,lastCard;
                int yCount;
                lastCard=tableau.cardArray[0];
                if (tableau.buildWraps)
                  ++gameStats.currentCards;
                else if (lastCard.valueRank==gameLayout.antiBaseRank)
                  ++gameStats.currentCards;
                for (yCount = 1; yCount < tableau.numberOfCards; ++yCount)
                {
                  testCard=tableau.cardArray[yCount];
                  if (tableau.cardsAreInSequence(lastCard,testCard, gameLayout.baseRank,gameLayout.numberOfSuits,false))
                    ++gameStats.currentCards;
                  lastCard=testCard;
                }
              }
            }
          }

          if (gameLayout.customRule==layout.customRules.triplets)
          {
            if (gameLayout.numberOfDecks==1 && gameStats.currentCards==51)
              ++gameStats.currentCards;
            if (gameLayout.numberOfDecks==2 && gameStats.currentCards==51*2)
              gameStats.currentCards+=2;
          }
        }
      }
      else
      {
        // count cards in order from the start of each row of 13
        buildCount = 0;
        gameSolved = true;
        pile statePile;
        for (int x = 0; x < gameLayout.numberOfPiles; ++x )
        {
          statePile=gameLayout.pileArray[x];
          if (statePile.pileType == pile.pileTypes.tableau)
          {
            ++buildCount;
            if (buildCount == 13)
            {
              if(gameSolved && statePile.numberOfCards!=0 && statePile.cardArray[0].valueRank == 0)
                ++gameStats.currentCards;
              buildCount = 0;
              gameSolved = true;
            }
            else
            {
              if(statePile.numberOfCards!=0 && statePile.cardArray[0].valueRank == buildCount)
              {
                if (buildCount == 1)
                  buildSuit = statePile.cardArray[0].cardSuit;
                if(statePile.cardArray[0].cardSuit != buildSuit)
                  gameSolved = false;
              }
              else
                gameSolved = false;
              if(gameSolved)
                ++gameStats.currentCards;
            }
          }
        }
      }

    }
  }

  private void curGameStateToStats(double elapsed, boolean updateScore, boolean gameOver, boolean won)
  {
    if (updateScore)
      determineScore();
    gameStats.currentMoves = gameLayout.numberOfMoves;
    if (!gameHasBeenWon && getReadyTime == 0.0)
    {
      gameStats.currentTime += elapsed;
      gameLayout.numberOfSeconds = gameStats.currentTime;
    }
    if (gameOver && !demoModeOn)
    {
      gameStats.endGame(won);
      if (houseOfCards)
        solGames.setStatistics(gameIndexOfHouseState, gameStats, getProMode());
      else
        solGames.setStatistics(gameIndexOfSaveState, gameStats, getProMode());
    }
    if (currentStateIndex < numberOfStates - 1)
    {
      // an undone state is shown: process the frame as not won
      boolean wasWon = gameStats.currentGameWon;
      gameStats.currentGameWon = false;
      gameStats.processFrame(elapsed);
      gameStats.currentGameWon = wasWon;
    }
    else
      gameStats.processFrame(elapsed);
  }

  private void fetchRedoType()
  {
    redoType = layout.stateTypes.none;
    if (useSaveState && !demoModeOn && currentStateIndex < numberOfStates - 1)
    {
      if (houseOfCards)
      {
        if (myPrefs.readFileString("house_state_" + Integer.toString(currentStateIndex + 1), dataFile))
          redoType = solState.getStateType(dataFile);
      }
      else if (myPrefs.readFileString("state_" + Integer.toString(currentStateIndex + 1), dataFile))
        redoType = solState.getStateType(dataFile);
    }
  }

  private void createUndo(layout.stateTypes stateType)
  {
    if (!demoModeOn && useSaveState)
    {
      gameLayout.stateType = stateType;
      if (stateType == layout.stateTypes.cardMove || stateType == layout.stateTypes.cardMoveFlip)
        gameLayout.numberOfMoves++;
      ++currentStateIndex;
      // drop any redo states past the new one
      if (currentStateIndex + 1 < numberOfStates)
      {
        if (houseOfCards)
        {
          for (int y = currentStateIndex + 1; y < numberOfStates; ++y)
            myPrefs.deletePref("house_state_" + Integer.toString(y));
        }
        else
        {
          for (int y = currentStateIndex + 1; y < numberOfStates; ++y)
            myPrefs.deletePref("state_" + Integer.toString(y));
        }
        myPrefs.flush();
      }
      numberOfStates = currentStateIndex + 1;
      redoType = layout.stateTypes.none;
      saveCurrentState(true);
      uiChanged = true;
      return;
    }
    determineScore();
  }

  private void deleteCurrentState()
  {
    classDeleteGameState(houseOfCards);
    numberOfStates = 0;
    currentStateIndex = -1;
    redoType = layout.stateTypes.none;
  }

  private void saveCurrentState(boolean saveLayout)
  {
    if (!gameHasBeenWon && !demoModeOn && useSaveState)
    {
      if (houseOfCards)
      {
        myPrefs.writeInt("house_num_states", numberOfStates);
        myPrefs.writeInt("house_current_state", currentStateIndex);
        curGameStateToStats(0.0, true, false, false);
        myPrefs.writeInt("house_stat_cur_cards", gameStats.currentCards);
        myPrefs.writeInt("house_stat_cur_moves", gameStats.currentMoves);
        myPrefs.writeDouble("house_stat_cur_time", gameStats.currentTime);
        if (saveLayout)
        {
          dataFile.reset();
          solState.writeStateLayout(dataFile, gameLayout);
          myPrefs.writeFileString("house_state_" + Integer.toString(currentStateIndex), dataFile);
          dataFile.reset();
        }
      }
      else
      {
        myPrefs.writeInt("num_states", numberOfStates);
        myPrefs.writeInt("current_state", currentStateIndex);
        curGameStateToStats(0.0, true, false, false);
        myPrefs.writeInt("stat_cur_cards", gameStats.currentCards);
        myPrefs.writeInt("stat_cur_moves", gameStats.currentMoves);
        myPrefs.writeDouble("stat_cur_time", gameStats.currentTime);
        if (saveLayout)
        {
          dataFile.reset();
          solState.writeStateLayout(dataFile, gameLayout);
          myPrefs.writeFileString("state_" + Integer.toString(currentStateIndex), dataFile);
          dataFile.reset();
        }
      }
      return;
    }
    determineScore();
  }

  private boolean loadCurrentState(int stateIndex, boolean reposition, boolean loadStats)
  {
    if (!useSaveState)
      return false;
    if (houseOfCards)
    {
      if (!myPrefs.readFileString("house_state_" + Integer.toString(stateIndex), dataFile))
        return false;
    }
    else if (!myPrefs.readFileString("state_" + Integer.toString(stateIndex), dataFile))
      return false;
    if (!solState.verifyDataFile(dataFile, gameLayout))
      return false;
    int numberOfMoves = gameLayout.numberOfMoves;
    if (!solState.readDataFile(dataFile, gameLayout))
      return false;
    // in pro mode the move count is kept across undo/redo
    if (getProMode())
      gameLayout.numberOfMoves = numberOfMoves;
    if (gameHasBeenWon)
      gameStats.currentTime = gameLayout.numberOfSeconds;
    gameLayout.repositionLayout(reposition);
    if (loadStats)
    {
      if (houseOfCards)
      {
        gameStats.currentCards = myPrefs.readInt("house_stat_cur_cards", 0);
        gameStats.currentMoves = myPrefs.readInt("house_stat_cur_moves", 0);
        gameStats.currentTime = myPrefs.readDouble("house_stat_cur_time", 0.0);
      }
      else
      {
        gameStats.currentCards = myPrefs.readInt("stat_cur_cards", 0);
        gameStats.currentMoves = myPrefs.readInt("stat_cur_moves", 0);
        gameStats.currentTime = myPrefs.readDouble("stat_cur_time", 0.0);
      }
      gameLayout.numberOfSeconds = gameStats.currentTime;
      if (getProMode())
        gameLayout.numberOfMoves = gameStats.currentMoves;
    }
    return true;
  }

    private boolean setTailbone(boolean testOnly) {
        if (gameLayout.customRule != layout.customRules.backbone) return false;
        if (gameLayout.numberOfPiles < 2) return false;
        pile aux = gameLayout.pileArray[gameLayout.numberOfPiles - 1];
        pile res = gameLayout.pileArray[gameLayout.numberOfPiles - 2];
        if (aux.pileType != pile.pileTypes.auxiliary || res.pileType != pile.pileTypes.reserve) {
            if (gameLayout.numberOfPiles < 3) return false;
            aux = gameLayout.pileArray[gameLayout.numberOfPiles - 2];
            res = gameLayout.pileArray[gameLayout.numberOfPiles - 3];
            if (aux.pileType != pile.pileTypes.auxiliary || res.pileType != pile.pileTypes.reserve) return false;
        }
        boolean _tailbone = (aux.numberOfCards == aux.dealEntryValue[0]);
        boolean _change = res.spreadTailbone != _tailbone;
        res.spreadTailbone = _tailbone; aux.spreadTailbone = _tailbone;
        if (testOnly && _change) {
            aux.calculateSpread(true);
            res.calculateSpread(true);
        }
        return _tailbone;
    }

    private void dealNewGame(renderer myAnim, boolean callRecursively) {
        abortDragCards(myAnim);
        solGames.applyGame(this, gameListIndex);
        gameLayout.prepGameDef();
        accordionNextCard = null; accordionPrevCard = null;
        accordionCard = null;
        for (int i = 0; i < 8; i++) demoFifteensCards[i] = -1;
        demoDecadeCard1 = -1; demoDecadeCard2 = -1;
        demoMazeNumMoves = 0;
        gameStats.reset();                                                                              //> a new game begins, so the score is reset
        gameStats.pokerScoring = (gameLayout.customRule == layout.customRules.pokerSolitaire);
        gameStats.cribbageScoring = (gameLayout.customRule == layout.customRules.cribbageSquare);
        crosswordScore = 0; crosswordIsWon = false;
        solGames.getStatistics(gameListIndex, gameStats, getProMode());
        scoringPileType = pile.pileTypes.none;
        pile dealPile = null, stockPile = null;
        for (int i = 0; i < gameLayout.numberOfPiles; i++) {
            pile myPile = gameLayout.pileArray[i];
            if (dealPile == null && myPile.pileType == pile.pileTypes.deal) dealPile = myPile;
            if (stockPile == null && myPile.pileType == pile.pileTypes.stock) stockPile = myPile;
            if (myPile.pileType == pile.pileTypes.foundation) scoringPileType = myPile.pileType;
            else if (myPile.pileType == pile.pileTypes.discard && scoringPileType != pile.pileTypes.foundation)
                scoringPileType = myPile.pileType;
            else if (myPile.pileType == pile.pileTypes.waste && scoringPileType != pile.pileTypes.foundation &&
                    scoringPileType != pile.pileTypes.discard) scoringPileType = myPile.pileType;
        }
        if (dealPile == null) dealPile = stockPile;
        if (dealPile == null) dealPile = gameLayout.pileArray[0];                                       //> otherwise, deal to pileArray[0]
        for (int i = 0; i < gameLayout.numberOfCards; i++) {                                            //> start by dumping all cards on to the dealPile...
            card myCard = gameLayout.cardArray[i];
            dealPile.addCardToPile(myCard, false, false, card.animationTypes.none);
            //> small random offsets so the cards lie a little messily on the table
            myCard.locationMessyX = myRandom.classRandomDouble() * 0.1 - 0.05;
            myCard.locationMessyY = myRandom.classRandomDouble() * 0.1 - 0.05;
            myCard.angleMessyZ = myRandom.classRandomDouble() * 20.0 - 10.0;
        }
        dealPile.shuffleCards(randomGen);
        if (gameLayout.separateDecks && gameLayout.numberOfDecks > 1) {
            int putCard = 0;
            for (int deckIndex = 0; deckIndex < gameLayout.numberOfDecks; deckIndex++) {
                for (int i = 0; i < dealPile.numberOfCards; i++) {
                    if (dealPile.cardArray[i].valueDeck == deckIndex) {
                        dealPile.moveCardWithinPile(i, putCard);
                        putCard++;
                    }
                }
            }
        }
        gameLayout.repositionLayout(false);
        boolean didStartNewGame = true;
        //> a saved game is only restored on the first attempt, never after a failed restore
        int testIndex = (houseOfCards ? gameIndexOfHouseState : gameIndexOfSaveState);
        int savedNumStates = ((gameListIndex == testIndex && useSaveState && !callRecursively && !screenshotMode) ?
                (houseOfCards ? myPrefs.readInt("house_num_states", -1) : myPrefs.readInt("num_states", -1)) : -1);
        if (savedNumStates >= 0) {
            numberOfStates = savedNumStates;
            currentStateIndex = (houseOfCards ? myPrefs.readInt("house_current_state", -1) : myPrefs.readInt("current_state", -1));
            boolean numStatesIsValid = (numberOfStates >= 1 && numberOfStates <= 2000 && currentStateIndex >= 0 && currentStateIndex < numberOfStates);
            if (numStatesIsValid) {
                if (!loadCurrentState(currentStateIndex, true, true)) numStatesIsValid = false;
            }
            if (numStatesIsValid) {
                didStartNewGame = false;
                gameHasBeenWon = (houseOfCards ? myPrefs.readBoolean("house_game_is_won", false) : myPrefs.readBoolean("game_is_won", false));
                if (!houseOfCards) setProMode(myPrefs.readBoolean("game_is_pro", false));
                fetchRedoType();
            } else {
                deleteCurrentState();
                myPrefs.flush();
                dealNewGame(myAnim, true);
                return;
            }
        } else if (!demoModeOn && useSaveState && !houseOfCards) myPrefs.writeBoolean("game_is_pro", getProMode());
        if (didStartNewGame) {
            numberOfStates = 0; currentStateIndex = -1; redoType = layout.stateTypes.none;
            gameHasBeenEnded = false; gameHasBeenWon = false;
            gameLayout.dealToPiles(dealPile, false);
        }
        setTailbone(false);                                                                             //> we don't call calculateSpread
        gameLayout.processStateChange();
        gameLayout.repositionLayout(true);
        luynesWasteIndex = -1;
        if (gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets)
            demoPlayTime = kDemoIntervalLong;                                                           //> a tad slower
        else demoPlayTime = kDemoInterval;
        demoWaitTime = 0.0;
        demoDidSomething = false;
        dealIsAnimating = true;
        //> if screenshotMode is on, we want this new game not to be animating
        if (screenshotMode) {
            for (int i = 0; i < gameLayout.numberOfCards; i++) gameLayout.cardArray[i].endAnimation();
            //> some games get a few moves played before the screenshot
            if (gameLayout.customRule == layout.customRules.queenOfItaly || gameLayout.customRule == layout.customRules.generals) {
                doDemoPlay(false); doDemoPlay(false);
                for (int i = 0; i < gameLayout.numberOfCards; i++) gameLayout.cardArray[i].endAnimation();
            }
            if (gameLayout.customRule == layout.customRules.accordion || gameLayout.customRule == layout.customRules.decade ||
                    gameLayout.customRule == layout.customRules.sevenUp) {
                for (int i = 0; i < 12; i++) invokeStock(null, null, false, false);
                for (int i = 0; i < gameLayout.numberOfCards; i++) gameLayout.cardArray[i].endAnimation();
            }
        }
        canAutoPlayNow = !didStartNewGame;
        lastStateWasAutoPlay = false;
        if (didStartNewGame) createUndo(layout.stateTypes.deal);
        else determineScore();
        gameStats.processFrame(0.0);
    }

    private boolean performRedeal(pile fromPile, boolean initializeOnly) {
        pile toPile = fromPile;
        if (gameLayout.customRule == layout.customRules.numberFourteen || gameLayout.customRule == layout.customRules.monteCarlo) {
            boolean shouldMoveCard = true;
            boolean didMoveCard = false;
            //> keep moving tableau cards into empty tableau piles until nothing moves
            while (shouldMoveCard) {
                int emptyPile = 0, leastCards = 0;
                while (emptyPile < gameLayout.numberOfPiles) {
                    if (gameLayout.pileArray[emptyPile].pileType == pile.pileTypes.tableau) {
                        if (gameLayout.pileArray[emptyPile].numberOfCards == 0) break;
                    }
                    emptyPile++;
                }
                if (gameLayout.customRule == layout.customRules.numberFourteen) {
                    leastCards = gameLayout.numberOfPiles - 1;
                    while (leastCards >= 0) {
                        if (gameLayout.pileArray[leastCards].pileType == pile.pileTypes.tableau && gameLayout.pileArray[leastCards].numberOfCards != 0) break;
                        leastCards--;
                    }
                } else {
                    leastCards = emptyPile + 1;
                    while (leastCards < gameLayout.numberOfPiles) {
                        if (gameLayout.pileArray[leastCards].pileType == pile.pileTypes.tableau && gameLayout.pileArray[leastCards].numberOfCards != 0) break;
                        leastCards++;
                    }
                }
                if (leastCards > emptyPile && leastCards < gameLayout.numberOfPiles) {
                    gameLayout.pileArray[emptyPile].transferCards(gameLayout.pileArray[leastCards], 0, card.animationTypes.drift, false);
                    shouldMoveCard = true;
                    didMoveCard = true;
                } else shouldMoveCard = false;
            }
            //> if nothing was moved, there is no need for calculateSpread and the rest
            if (!didMoveCard) return false;
            if (!initializeOnly) {
                if (gameLayout.customRule == layout.customRules.numberFourteen || gameLayout.customRule == layout.customRules.monteCarlo)
                    playSound(soundEffects.cardMove, 1.0);
                else playSound(soundEffects.shuffle, 1.0);
            }
            gameLayout.numberOfMoves++;
            fromPile.calculateSpread(true);
            gameLayout.doAutoTopUp();
            gameLayout.processStateChange();
            if (!initializeOnly) createUndo(layout.stateTypes.redeal);
            canAutoPlayNow = true; lastStateWasAutoPlay = false;
            return true;
        }
        if (fromPile.redealType == pile.redealTypes.none) return false;
        if (fromPile.redealFrom == pile.pileTypes.none) return false;
        if (fromPile.redealNum > 0 && fromPile.redealsRemaining <= 0) return false;
        if (fromPile.pileType == pile.pileTypes.redeal)                                                 //> a redeal pile gathers into the stock pile
            for (int i = 0; i < gameLayout.numberOfPiles; i++) {
                if (gameLayout.pileArray[i].pileType == pile.pileTypes.stock) {
                    toPile = gameLayout.pileArray[i];
                    break;
                }
            }
        boolean isShift = (fromPile.redealType == pile.redealTypes.shiftBottomToTop || fromPile.redealType == pile.redealTypes.shiftTopToBottom);
        boolean callRedeal = (fromPile.redealType == pile.redealTypes.redeal || fromPile.redealType == pile.redealTypes.shuffleAndRedeal);
        //> make sure there is actually something to gather or shift
        int numberWeNeed = toPile.numberOfCards;
        if (!isShift) {
            for (int i = 0; i < gameLayout.numberOfPiles; i++) if (gameLayout.pileArray[i].indexWithinLayout != fromPile.indexWithinLayout && gameLayout.pileArray[i].indexWithinLayout != toPile.indexWithinLayout) {
                if (gameLayout.customRule == layout.customRules.kingsWay) {
                    if (gameLayout.pileArray[i].pileType == pile.pileTypes.reserve) numberWeNeed += gameLayout.pileArray[i].numberOfCards;
                } else if (gameLayout.pileArray[i].pileType == fromPile.redealFrom) numberWeNeed += gameLayout.pileArray[i].numberOfCards;
                else if (((gameLayout.customRule == layout.customRules.grandDuchess) || (gameLayout.customRule == layout.customRules.duchessOfLuynes)) && ((gameLayout.pileArray[i].pileType == pile.pileTypes.waste)))
                    numberWeNeed += gameLayout.pileArray[i].numberOfCards;
            }
            if (numberWeNeed == 0) return false;
        } else if (fromPile.redealType == pile.redealTypes.shiftTopToBottom) {
            boolean cannotShift = true;
            for (int i = 0; i < gameLayout.numberOfPiles; i++) {
                if (gameLayout.pileArray[i].indexWithinLayout != fromPile.indexWithinLayout && gameLayout.pileArray[i].indexWithinLayout != toPile.indexWithinLayout &&
                        gameLayout.pileArray[i].pileType == fromPile.redealFrom && !gameLayout.pileArray[i].doneShifting) { cannotShift = false; break; }
            }
            if (cannotShift) return false;
        }
        if (fromPile.redealNum > 0) fromPile.redealsRemaining--;
        double insertX = 0.0, nudgeX = (isShift ? 0.07 : 0.05);
        //> the total animation delay is capped at half a second
        if (callRedeal && gameLayout.dealPileAlwaysEmpty) nudgeX = 0.0;
        else if (numberWeNeed * nudgeX > 0.5) nudgeX = 0.5 / numberWeNeed;
        for (int i = gameLayout.numberOfPiles - 1; i >= 0; i--) {
            boolean validPile = false;
            if (gameLayout.pileArray[i].pileType == fromPile.redealFrom) validPile = true;
            else if (((gameLayout.customRule == layout.customRules.grandDuchess) || (gameLayout.customRule == layout.customRules.duchessOfLuynes)) && ((gameLayout.pileArray[i].pileType == pile.pileTypes.waste))) {
                if (gameLayout.customRule == layout.customRules.duchessOfLuynes) luynesWasteIndex = i;
                validPile = true;
            }
            if (validPile && gameLayout.pileArray[i].indexWithinLayout != fromPile.indexWithinLayout && gameLayout.pileArray[i].indexWithinLayout != toPile.indexWithinLayout) {
                boolean didShift = false;
                if ((fromPile.redealType == pile.redealTypes.shiftTopToBottom)) {
                    if (!gameLayout.pileArray[i].doneShifting && gameLayout.pileArray[i].numberOfCards != 0) {
                        card myCard = gameLayout.pileArray[i].removeCardFromPile(gameLayout.pileArray[i].numberOfCards - 1, false);
                        //> lower the card slightly so it doesn't float above the rest of the pile
                        if (gameLayout.pileArray[i].numberOfCards < 2 && myCard.isFaceUp)
                            myCard.setLocation(myCard.renderLocationX, myCard.renderLocationY, myCard.renderLocationZ - 0.00001, myCard.renderAngleX, myCard.renderAngleY, myCard.renderAngleZ, myCard.isFaceUp, card.animationTypes.none);
                        gameLayout.pileArray[i].insertCard(myCard, false, true, card.animationTypes.fancy, 0, insertX);
                        insertX += nudgeX;
                        if (!gameLayout.pileArray[i].cardArray[gameLayout.pileArray[i].numberOfCards - 1].isFaceUp)
                            gameLayout.pileArray[i].doneShifting = true;
                    }
                    didShift = true;
                } else if (isShift) {
                    if (gameLayout.pileArray[i].numberOfCards != 0) {
                        card myCard = gameLayout.pileArray[i].removeCardFromPile(0, false);
                        //> lower the card slightly so it doesn't float above the rest of the pile
                        if (gameLayout.pileArray[i].numberOfCards < 2 && myCard.isFaceUp)
                            myCard.setLocation(myCard.renderLocationX, myCard.renderLocationY, myCard.renderLocationZ - 0.00001, myCard.renderAngleX, myCard.renderAngleY, myCard.renderAngleZ, myCard.isFaceUp, card.animationTypes.none);
                        gameLayout.pileArray[i].addCardToPile(myCard, true, true, card.animationTypes.fancy, null, insertX);
                        insertX += nudgeX;
                    }
                    didShift = true;
                } else if ((gameLayout.customRule == layout.customRules.gaps || gameLayout.customRule == layout.customRules.montana) && gameLayout.pileArray[i].numberOfCards != 0) {
                    //> cards already in a same-suit run along their row stay in place
                    int _indexOfPile = gameLayout.pileArray[i].indexWithinLayout;
                    int _rankOfCard = gameLayout.pileArray[i].cardArray[0].valueRank;
                    int _suitOfCard = gameLayout.pileArray[i].cardArray[0].valueSuit;
                    boolean inSequence = (_rankOfCard != 0);
                    if (_rankOfCard == 1 && _indexOfPile != 0 && (gameLayout.pileArray[_indexOfPile - 1].locationX == gameLayout.pileArray[i].locationX || gameLayout.pileArray[_indexOfPile - 1].locationY == gameLayout.pileArray[i].locationY))
                        inSequence = false;
                    while (inSequence && _indexOfPile > 0 && _rankOfCard > 1) {
                        _indexOfPile--; _rankOfCard--;
                        if (gameLayout.pileArray[_indexOfPile].numberOfCards == 0 || gameLayout.pileArray[_indexOfPile].cardArray[0].valueRank != _rankOfCard ||
                                gameLayout.pileArray[_indexOfPile].cardArray[0].valueSuit != _suitOfCard || (gameLayout.pileArray[_indexOfPile].locationX != gameLayout.pileArray[i].locationX && gameLayout.pileArray[_indexOfPile].locationY != gameLayout.pileArray[i].locationY))
                            inSequence = false;
                        else if (_rankOfCard == 1 && --_indexOfPile >= 0) {
                            if (gameLayout.pileArray[_indexOfPile].locationX == gameLayout.pileArray[i].locationX || gameLayout.pileArray[_indexOfPile].locationY == gameLayout.pileArray[i].locationY)
                                inSequence = false;
                        }
                    }
                    didShift = inSequence;
                }
                //> everything that wasn't shifted or left in sequence is gathered into toPile
                if (!didShift) {
                    int numberToMove = gameLayout.pileArray[i].numberOfCards;                   //> King's Way gathers at most the counted number of cards
                    if ((gameLayout.customRule == layout.customRules.kingsWay) && (numberWeNeed < numberToMove)) numberToMove = numberWeNeed;
                    for (int j = numberToMove; j > 0; j--) {
                        toPile.addCardToPile(gameLayout.pileArray[i].removeCardFromPile(j - 1, false), false, false, (callRedeal ? card.animationTypes.toBeContinued : card.animationTypes.fancy), null, insertX);
                        insertX += nudgeX;
                    }
                    //> with King's Way the pile may keep some cards, so its spread is recalculated
                    if (gameLayout.customRule == layout.customRules.kingsWay) gameLayout.pileArray[i].calculateSpread(true);
                    gameLayout.pileArray[i].spreadRecentStart = 0;
                }
            }
        }
        if (toPile.spreadType == pile.spreadTypes.spreadRecent) toPile.spreadRecentStart = toPile.numberOfCards;
        if (fromPile.redealType == pile.redealTypes.gatherAndShuffle || fromPile.redealType == pile.redealTypes.shuffleAndRedeal)
            toPile.shuffleCards(randomGen);
        if (callRedeal) {
            gameLayout.dealToPiles(fromPile, true);
            insertX = 0.0;
            for (int i = 0; i < toPile.numberOfCards; i++) {
                card myCard = toPile.cardArray[i];
                myCard.setLocation(myCard.locationX, myCard.locationY, myCard.locationZ, myCard.angleX, myCard.angleY, myCard.angleZ, myCard.isFaceUp, card.animationTypes.fancy, null, insertX);
                insertX += nudgeX;
            }
            gameLayout.calculateSpread(true);
        } else toPile.calculateSpread(true);
        playSound(soundEffects.shuffle, 1.0);
        gameLayout.doAutoTopUp();
        gameLayout.processStateChange();
        if (!initializeOnly) createUndo(isShift ? layout.stateTypes.shift : layout.stateTypes.redeal);
        canAutoPlayNow = true; lastStateWasAutoPlay = false;
        gameLayout.doAutoPlay(-1.0, false, false);
        return true;
    }

    private void setUpFrame(renderer renderInst, double screenSizeX, double screenSizeY, boolean twoDMode) {

        camera cam = renderInst.activeCamera;
        boolean useUserCam = !twoDMode;
        if ((gameType == startTypes.gameSelectPreview) && (uiLightingOn == false)) {
            useUserCam = true;
        }

        //// set up aspect based scaling

        double aspectRatio, sizeFactor;
        aspectRatio = screenSizeX / gameLayout.radiusLayoutX;
        sizeFactor = screenSizeY / gameLayout.radiusLayoutY;
        if (aspectRatio < sizeFactor) {
            sizeFactor = aspectRatio;
        }
        // from here on aspectRatio holds the tilt angle around X
        if ((twoDMode == false) && (aspectRatio > sizeFactor)) {
            if (aspectRatio < 1.075 * sizeFactor) {
                aspectRatio =
                        -15.0 * (aspectRatio / sizeFactor - 1.0) / 0.075;
            } else {
                aspectRatio = -15.0;
            }
        } else {
            aspectRatio = 0.0;
        }

        //// centre the layout on screen for non-twoD mode

        if (twoDMode == false) {
            boolean giveUp;
            double xScaler, yScaler, x, y, lx, rx, by, ty, offsetX, offsetY;
            giveUp = false;
            x = y = 0.0;
            xScaler = screenSizeX / twoDRadiusX * sizeFactor * 0.5;
            yScaler = screenSizeY / twoDRadiusY * sizeFactor * 0.5;
            for (int iter = 0; iter < 4; iter++) {
                cam.push();
                cam.pushUserMatrix();
                cam.setLoc(x, y, 0.0);
                if (aspectRatio != 0.0) {
                    cam.setAngle(aspectRatio, 1.0, 0.0, 0.0);
                }
                if (useUserCam) {
                    renderInst.activeUserCam.rotationMatrix.quaternionToMatrix(renderInst.activeUserCam.rotationQuat);
                    cam.appendUserMatrix(renderInst.activeUserCam.rotationMatrix);
                }
                cam.setScale(sizeFactor);
                cam.projectPoint(-gameLayout.radiusLayoutX, 0, 0, reusableVector3);
                if (reusableVector3.z >= 1.0) {
                    giveUp = true;
                }
                lx = reusableVector3.x;
                cam.projectPoint(gameLayout.radiusLayoutX, 0, 0, reusableVector3);
                if (reusableVector3.z >= 1.0) {
                    giveUp = true;
                }
                rx = reusableVector3.x;
                cam.projectPoint(0, -gameLayout.radiusLayoutY, 0, reusableVector3);
                if (reusableVector3.z >= 1.0) {
                    giveUp = true;
                }
                by = reusableVector3.y;
                cam.projectPoint(0, gameLayout.radiusLayoutY, 0, reusableVector3);
                if (reusableVector3.z >= 1.0) {
                    giveUp = true;
                }
                ty = reusableVector3.y;
                cam.popUserMatrix();
                cam.pop();
                offsetX = (lx + rx) * 0.5 - twoDCenterX;
                offsetY = (by + ty) * 0.5 - twoDCenterY;
                if ((offsetX > twoDRadiusX) || (offsetX < (-twoDRadiusX))) {
                    giveUp = true;
                }
                if ((offsetY > twoDRadiusY) || (offsetY < (-twoDRadiusY))) {
                    giveUp = true;
                }
                x -= offsetX * xScaler;
                y -= offsetY * yScaler;
                if (giveUp) {
                    break;
                }
            }
            if (giveUp == false) {
                cam.setLoc(x, y, 0.0);
            }
        }

        //// lighting with the user zoom applied

        cam.push();
        if (useUserCam) {
            cam.setScale(renderInst.activeUserCam.zoomFactor);
        }
        setLighting(renderInst, screenSizeX, screenSizeY,
                true, true, false);
        cam.pop();

        //// handle fireworks

        double yAngle = 0.0;
        if (fireworksActive) {
            cam.setLoc(0.0, -0.4 * screenSizeY * fireworksDim, 0.0);
            aspectRatio += (-70.0 - aspectRatio) * fireworksDim;
            yAngle = 0.0 + fireworksDim * 0.0;
        }
        if (aspectRatio != 0.0) {
            cam.setAngle(aspectRatio, 1.0, 0.0, 0.0);
        }
        if (yAngle != 0.0) {
            cam.setAngle(yAngle, 0.0, 1.0, 0.0);
        }

        //// set up the rest

        if (useUserCam) {
            renderInst.activeUserCam.apply(cam);
        }
        if (getReadyTime != 0.0) {
            double lx, rx, by, ty;
            lx = getReadyTime;
            if (lx < kGetReadyDuration) {
                lx = 1.0 - lx / kGetReadyDuration;
            } else {
                lx = 0.0;
            }
            lx = 1.0 - lx * lx;
            ty = getReadyTime;
            if (ty < kGetReadyDuration) {
                ty = 1.0 - ty / kGetReadyDuration;
            } else {
                ty = 0.0;
            }
            ty = 1.0 - ty * ty;
            by = getReadyTime;
            if (by < kGetReadyDuration) {
                by = 1.0 - by / kGetReadyDuration;
            } else {
                by = 0.0;
            }
            by = 1.0 - by * by;
            rx = 1.0 - by * 0.5;
            renderInst.activeLights.attenuationSetScale(rx);
            cam.setScale(rx);
            cam.setAngle((0.0 - yAngle) * ty, 0.0, 1.0, 0.0);
            cam.setAngle((-75.0 - aspectRatio) * ty, 1.0, 0.0, 0.0);
            cam.setAngle(lx * 30.0, 0.0, 0.0, 1.0);
        }
        cam.setScale(sizeFactor);
        renderInst.activeLights.attenuationSetScale(sizeFactor);
        setLighting(renderInst, screenSizeX, screenSizeY,
                false, false, true);
        renderInst.activeLights.setLightsForLocation(renderInst.activeCamera, 8);

        //// precalc unproject matrix

        if (twoDMode == false) {
            cam.createUnprojectMatrix();
        }
    }

    private void renderArrow(renderer renderInst, double size, double lxStart, double lxEnd, double sx, double sy, double sz, double dx, double dy, double dz) {

        mdlModel model = arrowModel;
        if ((gameLayout.customRule == layout.customRules.crossword) || (gameLayout.customRule == layout.customRules.crosswordEasy)) {
            model = lineModel;
        }
        if ((lxStart != 0.0) || (lxEnd != 0.0)) {
            // pull both ends in
            double vx, vy, vz, vMag, vMagMaxTrim;
            vx = dx - sx;
            vy = dy - sy;
            vz = dz - sz;
            vMag = Math.sqrt(vx * vx + vy * vy + vz * vz);
            vMagMaxTrim = vMag * 0.45; // trim each end by at most 45% of the length
            if (lxStart > vMagMaxTrim) {
                lxStart = vMagMaxTrim;
            }
            lxStart /= vMag;
            sx += lxStart * vx;
            sy += lxStart * vy;
            sz += lxStart * vz;
            if (lxEnd > vMagMaxTrim) {
                lxEnd = vMagMaxTrim;
            }
            lxEnd /= vMag;
            dx -= lxEnd * vx;
            dy -= lxEnd * vy;
            dz -= lxEnd * vz;
        }
        vector3 vDelta = new vector3(1.0, 0.0, 0.0); // arrow points along X at default
        vector3 v = new vector3(dx - sx, dy - sy, dz - sz);
        model.skeleton.boneArray[0].rotation.createFromVectorDelta(vDelta, v);
        model.skeleton.boneArray[1].rotation.copy(model.skeleton.boneArray[0].rotation);
        double invSize = 1.0 / size;
        model.skeleton.boneArray[0].setOffset(sx * invSize, sy * invSize, sz * invSize);
        model.skeleton.boneArray[1].setOffset(dx * invSize, dy * invSize, dz * invSize);

        camera cam = renderInst.activeCamera;
        cam.push(); // scale
        cam.setScale(size);
        model.skeleton.finishBones(cam.envModelviewMatrix, false);
        model.render(renderInst);
        cam.pop();
    }

    private void renderCard(renderer renderInst, card c, boolean isShadow, boolean isBG) {

        camera k = renderInst.activeCamera;
        if (isBG) {
            if (graphics.fastGraphics) {
                k.push(); // scale
                k.setLoc(512.0, 512.0, 0.0);
                k.setScale(0.0);
                graphics.prepareCardForDeck(renderInst, gameLayout, c, false, true, false);
                k.pop();
            }
            return;
        }
        pile p = gameLayout.pileArray[c.indexOfPile];
        boolean isHilighted = false;
        if ((isShadow == false)
                && (fireworksActive == false)
                && (gameHasBeenWon == false)) {
            if ((demoModeOn == false)
                    && (disableShowMoves == false)
                    && (getProMode() == false)
                    && (showMovesOn || modifierIsOn)
                    && (c.canMove)
                    && (gameLayout.noHint == false)) {
                isHilighted = true;
            }
            if (c.isHilighted) {
                isHilighted = true;
            } else if ((gameLayout.customRule != layout.customRules.accordion) && (dragCardDrop == -1)) {
                if ((dragPileIndex != -1)
                        && (p.indexWithinLayout == dragPileDrop)
                        && (p.indexWithinLayout != dragPileSource)) {
                    if (c.indexWithinPile == p.numberOfCards - 1) {
                        isHilighted = true;
                    }
                } else if (gameLayout.customRule == layout.customRules.theFort) {
                    if (graceBeingUsed) {
                        if (dragPileIndex != -1) {
                            if (p.indexWithinLayout == dragPileDrop) {
                                if (p.indexWithinLayout == dragPileSource) {
                                    if (c.indexWithinPile == p.numberOfCards - 1) {
                                        isHilighted = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (dragPileIndex != -1) {
                    if (p.indexWithinLayout == dragPileDrop) {
                        if (c.indexWithinPile == dragCardDrop) {
                            isHilighted = true;
                        }
                    }
                }
            }
            if (queryMove) {
                if ((p.indexWithinLayout == queryDestPile1)
                        || (p.indexWithinLayout == queryDestPile2)) {
                    if (c.indexWithinPile == p.numberOfCards - 1) {
                        isHilighted = true;
                    } else {
                        isHilighted = false;
                    }
                } else {
                    isHilighted = false;
                }
            }
        }
        k.push();
        if (isShadow) {
            k.setScale(1.0, 1.0, 0.0);
        }
        k.setLoc((c.renderLocationX + c.locationMessyX * messyFactor * gameLayout.cardScale),
                (c.renderLocationY + c.locationMessyY * messyFactor * gameLayout.cardScale),
                (isShadow) ? gameLayout.depthShadow : c.renderLocationZ + gameLayout.depthCard);

        if (gameLayout.customRule == layout.customRules.accordion) {
            k.setAngle(c.renderAngleZ + c.angleMessyZ * messyFactor, 0.0, 0.0, 1.0);
        } else if (c.renderAngleZ != 0.0) {
            k.setAngle(c.renderAngleZ, 0.0, 0.0, 1.0);
        }
        if (c.renderAngleX != 0.0) {
            k.setAngle(c.renderAngleX, 1.0, 0.0, 0.0);
        }
        if (c.isFaceUp == false) {
            k.setAngle(c.renderAngleY + 180.0, 0.0, 1.0, 0.0);
        } else if (c.renderAngleY != 0.0) {
            k.setAngle(c.renderAngleY, 0.0, 1.0, 0.0);
        }
        if (gameLayout.customRule != layout.customRules.accordion) {
            k.setAngle(c.angleMessyZ * messyFactor, 0.0, 0.0, 1.0);
        }
        k.setScale(gameLayout.cardScale);

        boolean halfLight = true;
        if (isShadow == false) {
            if (c.isFaceUp || c.isFlipping()) {
                if (!(((p.spreadType == pile.spreadTypes.stack)
                        && (c.indexWithinPile < (p.numberOfCards - 2))
                        && (c.isAnimating(false) == false)
                        && (p.cardArray[c.indexWithinPile + 1].isAnimating(false) == false)
                        && (p.cardArray[c.indexWithinPile + 2].isAnimating(false) == false))
                        || ((p.spreadType == pile.spreadTypes.spreadRecent)
                        && (c.indexWithinPile < (p.numberOfCards - 2))
                        && (c.indexWithinPile < p.spreadRecentStart - 1)
                        && (c.isAnimating(false) == false)
                        && (p.cardArray[c.indexWithinPile + 1].isAnimating(false) == false)
                        && (p.cardArray[c.indexWithinPile + 2].isAnimating(false) == false))
                        || ((p.spreadType == pile.spreadTypes.spread3)
                        && (c.indexWithinPile < (p.numberOfCards - 4))
                        && (c.isAnimating(false) == false)
                        && (p.cardArray[c.indexWithinPile + 1].isAnimating(false) == false)
                        && (p.cardArray[c.indexWithinPile + 2].isAnimating(false) == false)))) {
                    halfLight = false;
                }
            }
        }
        if (graphics.fastGraphics) {
            graphics.prepareCardForDeck(renderInst, gameLayout, c, isHilighted, halfLight, false);
        } else if (isShadow) {
            graphics.active.renderCardShadow(renderInst);
        } else if (gameLayout.numberOfSuits == 2) {
            graphics.active.renderCard(renderInst, c.valueSuit & 1, c.valueRank, isHilighted, halfLight);
        } else if (gameLayout.numberOfSuits == 1) {
            graphics.active.renderCard(renderInst, 0, c.valueRank, isHilighted, halfLight);
        } else {
            graphics.active.renderCard(renderInst, c.valueSuit, c.valueRank, isHilighted, halfLight);
        }
        k.pop();
    }

    private void transferCards(pile sourcePile, pile destPile, int numCards, card.animationTypes animType, boolean justDoNow) {

        if ((gameLayout.customRule == layout.customRules.limited)
                && (sourcePile.pileType == pile.pileTypes.tableau)
                && ((sourcePile.numberOfCards + (destPile.numberOfCards - numCards)) >= 2)) {
            if (dragPileSource != sourcePile.indexWithinLayout) {
                sourcePile.limited = true;
            } else {
                sourcePile.limited = destPile.limited;
            }
        }
        sourcePile.transferCards(destPile, numCards, animType, justDoNow);
        if ((gameLayout.customRule == layout.customRules.limited)
                && destPile.limited
                && (sourcePile.pileType == pile.pileTypes.foundation)) {
            if (dragPileSource != -1) {
                destPile = gameLayout.pileArray[dragPileSource];
            }
            destPile.limited = false;
            sourcePile.transferCards(destPile, destPile.numberOfCards - 1, card.animationTypes.fancy, false);
        }
    }

    private boolean processQuery(renderer renderInst, pile p) {

        if (queryMove == false) {
            return false;
        }
        if ((p.indexWithinLayout != queryDestPile1)
                && (p.indexWithinLayout != queryDestPile2)) {
            abortDragCards(renderInst);
        } else {
            pile sourcePile = gameLayout.pileArray[querySourcePile];
            if ((queryNumCards == 1)
                    && (querySourceCard != (sourcePile.numberOfCards - queryNumCards))) {
                card movingCard = sourcePile.removeCardFromPile(querySourceCard, true);
                p.addCardToPile(movingCard, movingCard.isFaceUp, true, card.animationTypes.fancy);
            } else {
                transferCards(p, sourcePile, querySourceCard, card.animationTypes.fancy, false);
            }
            abortDragCards(renderInst);
            setTailbone(true);
            gameLayout.doAutoTopUp();
            gameLayout.processStateChange();
            createUndo(layout.stateTypes.cardMove);
            canAutoPlayNow = true;
            lastStateWasAutoPlay = false;
            gameLayout.doAutoPlay(-1.0, false, false);
        }
        return true;
    }

   private int invokeStock(pile onlyPile, pile soleReplacement, boolean acceptRedeal, boolean proceedWithRedeal)
   // First tries a Top-Up from the Stock, then a flip of Stock cards, and then (only if acceptRedeal is true) a Redeal. If onlyPile is set, only that pile is tried.
   // If proceedWithRedeal is true, the user is told why the Tableau must be filled before dealing.
   // Returns 1 for a Top-Up, 2 for a flip, 3 for a Redeal, 0 if nothing was done, and -1 if the deal is not allowed now.
   {
      if ((gameLayout.baseRank < 0) && ((gameLayout.customRule == layout.customRules.queenOfItaly) || (gameLayout.customRule == layout.customRules.generals) || (gameLayout.customRule == layout.customRules.doubleFives) || (gameLayout.customRule == layout.customRules.dutchess)))
         return 0;

      pile sourcePile = onlyPile;
      int firstPileInLoop = 0, finalPileInLoop = gameLayout.numberOfPiles - 1;

      if (onlyPile != null)
         firstPileInLoop = finalPileInLoop = onlyPile.indexWithinLayout;

      if ((gameLayout.customRule == layout.customRules.doubleFives) && (onlyPile == null))
      {
         for (int pileIndex = 0; pileIndex < gameLayout.numberOfPiles; pileIndex++)
         {
            if (gameLayout.pileArray[pileIndex].pileType == pile.pileTypes.stock)
            {
               sourcePile = gameLayout.pileArray[pileIndex];
               break;
            }
         }
      }

      if ((gameLayout.customRule == layout.customRules.doubleFives) && (sourcePile != null) && (sourcePile.redealsRemaining != 0))
      { // Move all Waste cards to the first Discard pile.
         for (int pileIndex = 0; pileIndex < gameLayout.numberOfPiles; pileIndex++)
         {
            if (gameLayout.pileArray[pileIndex].pileType == pile.pileTypes.discard)
            {
               for (int fetchIndex = 0; fetchIndex < gameLayout.numberOfPiles; fetchIndex++)
               {
                  pile waste = gameLayout.pileArray[fetchIndex];
                  if (waste.pileType == pile.pileTypes.waste)
                     gameLayout.pileArray[pileIndex].transferCards(waste, 0, waste.numberOfCards, card.animationTypes.fancy, true);
               }

               break;
            }
         }
      }

      for (int pileIndex = firstPileInLoop; pileIndex <= finalPileInLoop; pileIndex++) // don't allow multiple Top-Ups.
      {
         pile thisPile = gameLayout.pileArray[pileIndex];
         if ((thisPile.topUpDestination != pile.pileTypes.none) && (thisPile.topUpNum > 0) && (thisPile.pileType == pile.pileTypes.stock) && ((thisPile.numberOfCards != 0) || (soleReplacement != null)))
         {
            if (gameLayout.doTopUp(thisPile, true))
            {
               if (soleReplacement != null)
               {
                  thisPile.transferCards(soleReplacement, 0, card.animationTypes.toBeContinued, false);
                  gameLayout.numberOfPiles--;
               }

               if (gameLayout.customRule == layout.customRules.monteCarlo)
                  performRedeal(thisPile, true);

               gameLayout.doTopUp(thisPile, false);

               playSound(soundEffects.cardMove, 1.0);

               thisPile.calculateSpread(true);

               gameLayout.doAutoTopUp();

               gameLayout.processStateChange();
               createUndo(layout.stateTypes.cardMoveFlip);

               canAutoPlayNow = true;
               lastStateWasAutoPlay = false;
               gameLayout.doAutoPlay(-1.0, false, false);

               return 1;
            }
         }
      }

      boolean dumpOverSelf = (sourcePile == null) && (soleReplacement == null) && acceptRedeal && proceedWithRedeal;

      for (int pileIndex = firstPileInLoop; pileIndex <= finalPileInLoop; pileIndex++)
      {
         pile thisPile = gameLayout.pileArray[pileIndex];
         pile.pileTypes flipTo = ((thisPile.flipDestination == pile.pileTypes.waste) && (gameLayout.stockIndex1 >= 0) && (gameLayout.pileArray[gameLayout.stockIndex1].redealsRemaining == 0) && ((gameLayout.customRule == layout.customRules.octave) || (gameLayout.customRule == layout.customRules.limited) || (gameLayout.customRule == layout.customRules.indian) || (gameLayout.customRule == layout.customRules.generals) || (gameLayout.customRule == layout.customRules.emperor) || (gameLayout.customRule == layout.customRules.czarina))) ? pile.pileTypes.none : thisPile.flipDestination;
         boolean doingFlip = (soleReplacement != null) ? (soleReplacement.numberOfCards == 1) && (!soleReplacement.cardArray[soleReplacement.numberOfCards - 1].isFaceUp) : (thisPile.numberOfCards != 0) && (!thisPile.cardArray[thisPile.numberOfCards - 1].isFaceUp);

         if ((thisPile.pileType != pile.pileTypes.stock) || ((thisPile.numberOfCards == 0) && (soleReplacement == null)) || ((soleReplacement != null) ? (soleReplacement.numberOfCards != 1) || (soleReplacement.cardArray[soleReplacement.numberOfCards - 1].isFaceUp) : (thisPile.cardArray[thisPile.numberOfCards - 1].isFaceUp)))
            doingFlip = false;

         if (doingFlip && (((gameLayout.customRule == layout.customRules.crosswordEasy) && (thisPile.pileType == pile.pileTypes.reserve)) || ((flipTo == pile.pileTypes.none) && ((!dumpOverSelf) || (thisPile.pileType != pile.pileTypes.stock) || (thisPile.rulePlayFrom == pile.playFromTypes.none) || (thisPile.cardArray[thisPile.numberOfCards - 1].isFaceUp)))))
            doingFlip = false;

         if (doingFlip)
         {
            if (soleReplacement != null)
            {
               thisPile.transferCards(soleReplacement, 0, card.animationTypes.toBeContinued, false);
               soleReplacement = null;
               gameLayout.numberOfPiles--;
            }

            if ((thisPile.rulePlayFrom == pile.playFromTypes.fillTableau) && (gameLayout.tableauHasEmpty))
            {
               int numberTableau = 0, numberFilled = 0, numberCards = 0;
               boolean canDeal = true;
               for (int fetchIndex = 0; fetchIndex < gameLayout.numberOfPiles; fetchIndex++)
               {
                  pile fetchPile = gameLayout.pileArray[fetchIndex];
                  if (fetchPile.pileType == pile.pileTypes.tableau)
                  {
                     if (fetchPile.numberOfCards == 0)
                        canDeal = false;
                     else
                        numberFilled++;

                     numberTableau++;
                     numberCards += fetchPile.numberOfCards;
                  }
               }

               if ((!canDeal) && (numberCards < numberTableau))
               { // too few cards to fill every Tableau pile, so each card must lie in a pile of its own.
                  if (numberFilled < numberCards)
                  {
                     if (proceedWithRedeal)
                     {
                        userAlert.alertOpen(localizer.translate("Fill as many empty piles in the layout as possible before dealing new cards."), alert.alertTypes.dismiss);
                        uiChanged = true;
                     }

                     return -1;
                  }
               }
               else if (!canDeal)
               {
                  if (proceedWithRedeal)
                  {
                     userAlert.alertOpen(localizer.translate("Empty piles in the layout must be filled before dealing new cards."), alert.alertTypes.dismiss);
                     uiChanged = true;
                  }

                  return -1;
               }
            }

            boolean flippedOverSelf = false;

            if ((thisPile.pileType == flipTo) || (dumpOverSelf && (thisPile.pileType == pile.pileTypes.stock) && (flipTo == pile.pileTypes.none)))
            {
               if ((gameLayout.customRule == layout.customRules.pokerSolitaire) && (!gameLayout.tableauHasEmpty))
                  return -1;

               int numberOfDividers = thisPile.flipNum;

               if (thisPile.numberOfCards < numberOfDividers)
                  numberOfDividers = thisPile.numberOfCards;

               if (thisPile.spreadType == pile.spreadTypes.spreadRecent)
                  thisPile.spreadRecentStart = thisPile.numberOfCards - numberOfDividers;

               for (int fetchDivider = 0; fetchDivider < numberOfDividers; fetchDivider++)
                  thisPile.addCardToPile(thisPile.removeCardFromPile(thisPile.numberOfCards - fetchDivider - 1, false), true, false, card.animationTypes.toBeContinued, null, 0.0); // require it to spring to top of pile.

               thisPile.calculateSpread(true);

               if (gameLayout.customRule == layout.customRules.cribbageSquare)
                  determineScore();

               flippedOverSelf = true;
            }

            boolean moreThanSixCards = thisPile.numberOfCards > 6;
            boolean gaveCards = false;
            double gapBetweenFlips = 0.0;
            for (int dealCount = 0; dealCount < thisPile.flipNum; dealCount++)
            {
               int destCount = 0;
               for (int fetchIndex = 0; fetchIndex < gameLayout.numberOfPiles; fetchIndex++)
               {
                  pile fetchPile = gameLayout.pileArray[fetchIndex];
                  if (((fetchPile.pileType == flipTo) || ((((gameLayout.customRule == layout.customRules.grandDuchess) || (gameLayout.customRule == layout.customRules.duchessOfLuynes)) && (fetchPile.pileType == pile.pileTypes.waste) && (thisPile.redealsRemaining != 0)))) && (fetchIndex != pileIndex)) // Then we have found a pile into which we can deal the card.
                  {

                     if ((gameLayout.customRule == layout.customRules.slyFox) && (dealCount == 0) && (fetchPile.pileType == pile.pileTypes.waste) && (fetchPile.numberOfCards != 0))
                        return -1; // Sly Fox can't deal while a Waste pile still holds cards.

                     if ((gameLayout.customRule == layout.customRules.theSpark) && (destCount != gameLayout.flipDestCount))
                     {
                        if (destCount > gameLayout.flipDestCount) // The next deal goes on to a further destination pile.
                           gaveCards = true;
                     }

                     else
                     {
                        boolean dealFacedown = ((fetchPile.spreadType == pile.spreadTypes.stack) && (fetchPile.numDealEntries != 0) && (fetchPile.dealEntryType[0] == pile.dealCardTypes.faceDown) && (dealCount < (thisPile.flipNum - 1))) || ((gameLayout.customRule == layout.customRules.slyFox) && (dealCount < (thisPile.flipNum - 1))) || ((gameLayout.customRule == layout.customRules.grandDuchess) && (fetchPile.pileType == pile.pileTypes.waste) && (moreThanSixCards));

                        if ((fetchPile.spreadType == pile.spreadTypes.spreadRecent) && (dealCount == 0))
                            fetchPile.spreadRecentStart = fetchPile.numberOfCards;

                        if (thisPile.numberOfCards != 0)
                        {
                           fetchPile.addCardToPile(thisPile.removeCardFromPile(thisPile.numberOfCards - 1, false), !dealFacedown, false, card.animationTypes.toBeContinued, null, gapBetweenFlips); // becomes *top* card of the destination pile

                           if (fetchPile.pileType == pile.pileTypes.waste)
                              gameLayout.topWasteIsFromStock = thisPile.pileType == pile.pileTypes.stock;
                           else if (thisPile.pileType == pile.pileTypes.waste)
                              gameLayout.topWasteIsFromStock = false;

                           if (((gameLayout.customRule == layout.customRules.grandDuchess) || (gameLayout.customRule == layout.customRules.duchessOfLuynes)) && (fetchPile.pileType == pile.pileTypes.waste) && (thisPile.numberOfCards != 0)) // a Waste pile with no Waste neighbours takes a second card.
                           {
                              pile topWaste = ((fetchIndex != 0) && (gameLayout.pileArray[fetchIndex - 1].pileType == pile.pileTypes.waste)) ? gameLayout.pileArray[fetchIndex - 1] : null;
                              pile bottomWaste = ((fetchIndex != (gameLayout.numberOfPiles - 1)) && (gameLayout.pileArray[fetchIndex + 1].pileType == pile.pileTypes.waste)) ? gameLayout.pileArray[fetchIndex + 1] : null;

                              if ((topWaste == null) && (bottomWaste == null))
                              {
                                 gapBetweenFlips += 0.18;
                                 fetchPile.addCardToPile(thisPile.removeCardFromPile(thisPile.numberOfCards - 1, false), !dealFacedown, false, card.animationTypes.toBeContinued, null, gapBetweenFlips);
                              }
                           }
                        }
                        else if ((fetchPile.numberOfCards != 0) && (!fetchPile.cardArray[fetchPile.numberOfCards - 1].isFaceUp) && (fetchPile.cardArray[fetchPile.numberOfCards - 1].isAnimating(true)))
                           fetchPile.cardArray[fetchPile.numberOfCards - 1].setFaceUp(true, true);

                        if (dealCount == (thisPile.flipNum - 1))
                           fetchPile.calculateSpread(true);

                        if ((gameLayout.customRule == layout.customRules.doubleFives) && ((thisPile.redealsRemaining) == 0))
                           break;
                     }

                     destCount++;
                  }
               }

               gapBetweenFlips += (gameLayout.customRule == layout.customRules.slyFox) ? 0.09 : 0.18;
            }

            if (gaveCards)
               gameLayout.flipDestCount++;
            else
               gameLayout.flipDestCount = 0;

            if ((gameLayout.customRule == layout.customRules.agnes) && (thisPile.numberOfCards == 2) && (gameLayout.wasteIndex1 >= 0))
            {
               pile targetPile = gameLayout.pileArray[gameLayout.wasteIndex1];
               targetPile.addCardToPile(thisPile.removeCardFromPile(thisPile.numberOfCards - 1, false), true, false, card.animationTypes.toBeContinued, null, gapBetweenFlips);
               targetPile.calculateSpread(true);
               thisPile.addCardToPile(thisPile.removeCardFromPile(thisPile.numberOfCards - 1, false), true, false, card.animationTypes.toBeContinued, null, gapBetweenFlips);
            }

            if (((gameLayout.customRule == layout.customRules.grandDuchess) || (gameLayout.customRule == layout.customRules.duchessOfLuynes)) && (thisPile.numberOfCards == 0))
               for (int forceIndex = 0; forceIndex < gameLayout.numberOfPiles; forceIndex++)
               {
                  pile forcePile = gameLayout.pileArray[forceIndex];
                  if (forcePile.pileType == pile.pileTypes.waste)
                  {
                     if (gameLayout.customRule == layout.customRules.duchessOfLuynes)
                     {
                        forcePile.rulePlayFrom = pile.playFromTypes.anySingleCard;
                        forcePile.spreadType = pile.spreadTypes.linear;
                     }
                     for (int forceCard = 0; forceCard < forcePile.numberOfCards; forceCard++)
                        if (!forcePile.cardArray[forceCard].isAnimating(true))
                           forcePile.insertCard(forcePile.removeCardFromPile(forceCard, false), true, false, card.animationTypes.fancy, forceCard, 0.0);
                     gameLayout.repositionLayout(false);

                     forcePile.calculateSpread(true);
                  }
               }

            playSound(soundEffects.cardMove, 1.0);

            thisPile.calculateSpread(true);

            gameLayout.doAutoTopUp();

            gameLayout.processStateChange();
            if (flippedOverSelf)
               createUndo(layout.stateTypes.cardFlip);
            else
               createUndo(layout.stateTypes.cardMoveFlip);

            canAutoPlayNow = true;
            lastStateWasAutoPlay = false;
            gameLayout.doAutoPlay(-1.0, false, false);

            return 2;
         }
      }

      if (acceptRedeal)
         for (int pileIndex = firstPileInLoop; pileIndex <= finalPileInLoop; pileIndex++)
         {
            pile thisPile = gameLayout.pileArray[pileIndex];
            if (thisPile.numberOfCards == 0)
            {
               if (((gameLayout.customRule != layout.customRules.numberFourteen) && (gameLayout.customRule != layout.customRules.monteCarlo)) || (thisPile.pileType != pile.pileTypes.stock))
               {
                  if ((thisPile.redealType != pile.redealTypes.none) && (thisPile.redealFrom != pile.pileTypes.none))
                     if (performRedeal(thisPile, false))
                     {
                        gameLayout.doAutoPlay(-1.0, false, false);

                        return 3;
                     }
               }
               else if (performRedeal(thisPile, false))
                  return 3;
            }
         }

      return 0;
   }

   private void fissionSplitPile(int checkPile)
   // Splits a Tableau pile of six cards into two piles of three, and a pile of two cards into two single cards.
   {
      if (gameLayout.customRule != layout.customRules.fission)
         return;

      pile sourcePile = gameLayout.pileArray[checkPile];
      if (sourcePile.pileType != pile.pileTypes.tableau)
         return;

      if (sourcePile.numberOfCards == 6)
      {
         gameLayout.pileArray[checkPile + 7].transferCards(sourcePile, 3, card.animationTypes.fancy, false);
         return;
      }
      else if (sourcePile.numberOfCards == 2)
      {
         pile destPile1, destPile2;

         if ((checkPile >= 29) && (checkPile <= 35))
         {
            destPile1 = gameLayout.pileArray[checkPile - 21];
            destPile2 = gameLayout.pileArray[checkPile - 28];
         }
         else
         {
            destPile1 = gameLayout.pileArray[checkPile - 14];
            destPile2 = gameLayout.pileArray[checkPile - 21];
         }

         destPile1.transferCards(sourcePile, 1, card.animationTypes.fancy, false);
         destPile2.transferCards(sourcePile, 0, card.animationTypes.fancy, false);
      }
   }

   private boolean doDemoPlayDecade()
   // Computer player move for Decade-style games: removes a run of Tableau cards whose values sum to 10, 20 or 30 (or to a multiple of 7 in Seven Up).
   {
      int tableauPileIndex, stockPileIndex;
      boolean canDeal = false;
      int[] CardsAndValues = new int[52];
      int decadeValue = 0;

      messageIsGeneric = false;

      for (stockPileIndex = 0; stockPileIndex < gameLayout.numberOfPiles; stockPileIndex++)
         if (gameLayout.pileArray[stockPileIndex].pileType == pile.pileTypes.stock)
            break;

      if (stockPileIndex >= gameLayout.numberOfPiles)
         return false;

      canDeal = gameLayout.pileArray[stockPileIndex].numberOfCards != 0;

      for (tableauPileIndex = 0; tableauPileIndex < gameLayout.numberOfPiles; tableauPileIndex++)
         if (gameLayout.pileArray[tableauPileIndex].pileType == pile.pileTypes.tableau)
            break;

      if (tableauPileIndex >= gameLayout.numberOfPiles)
         return false;

      pile thisPile = gameLayout.pileArray[tableauPileIndex];

      if ((thisPile.numberOfCards == 0) && (!canDeal))
         return false;

      if (thisPile.numCardsToDiscard != 0) // already removing some cards...
         return true; // i.e. we'll be back

      if (demoDecadeCard1 != -1) // if in this timer-move...
      {
         gameLayout.selectedCard2 = gameLayout.selectedCard1 = demoDecadeCard1;
         thisPile.cardArray[demoDecadeCard1].isHilighted = true;
         thisPile.cardArray[demoDecadeCard1].setLocation();

         playSound(soundEffects.cardMove, 1.0);

         if (demoDecadeCard2 == demoDecadeCard1)
         {
            demoDecadeCard2 = -1;
            thisPile.numCardsToDiscard = 1;
         }

         demoDecadeCard1 = -1;
      }
      else if (demoDecadeCard2 != -1)
      {
         gameLayout.selectedCard2 = demoDecadeCard2;

         for (int fetchCard = gameLayout.selectedCard1; fetchCard <= gameLayout.selectedCard2; fetchCard++)
            thisPile.cardArray[fetchCard].isHilighted = true;
         thisPile.cardArray[demoDecadeCard2].setLocation();

         playSound(soundEffects.cardMove, 1.0);

         demoDecadeCard2 = -1;
         thisPile.numCardsToDiscard = gameLayout.selectedCard2 - gameLayout.selectedCard1 + 1;
      }

      if (gameLayout.selectedCard1 != -1) // show the sum of the selected cards
      {
         for (int fetchCard = gameLayout.selectedCard1; fetchCard <= gameLayout.selectedCard2; fetchCard++)
         {
            if ((thisPile.cardArray[fetchCard].valueRank > 9) && (gameLayout.customRule != layout.customRules.sevenUp))
               decadeValue += 10;
            else
               decadeValue += (thisPile.cardArray[fetchCard].valueRank + 1);
         }

         messageModel.setText(Integer.toString(decadeValue));

         return true;
      }

      for (int valueCheck = 0; valueCheck < thisPile.numberOfCards; valueCheck++)
      {
         CardsAndValues[valueCheck] = thisPile.cardArray[valueCheck].valueRank + 1;
         if ((CardsAndValues[valueCheck] > 10) && (gameLayout.customRule != layout.customRules.sevenUp))
            CardsAndValues[valueCheck] = 10;
      }

      if (thisPile.numberOfCards != 0)
         for (int loopEnd = thisPile.numberOfCards - 1; loopEnd >= 0; loopEnd--)
            for (int loopBegin = 0; loopBegin <= loopEnd; loopBegin++)
               {
                  int sum = 0;
                  for (int sumCard = loopBegin; sumCard <= loopEnd; sumCard++)
                     sum += CardsAndValues[sumCard];
                  if ((gameLayout.customRule == layout.customRules.sevenUp) ? ((sum % 7 == 0) && ((loopEnd - loopBegin) < 7)) : ((loopBegin != loopEnd) && ((sum == 10) || (sum == 20) || (sum == 30)) && ((!canDeal) || (sum >= 30) || (loopEnd != (thisPile.numberOfCards - 1))))) // if canDeal, it is better to deal a card or if lucky, see if new card can further contribute to sum, than to remove 20 or less.
                     {
                        demoDecadeCard1 = loopBegin;
                        demoDecadeCard2 = loopEnd;
                        return doDemoPlayDecade(); // recursion!
                     }
               }

      return invokeStock(null, null, false, false) > 0;
   }

  private boolean doDemoPlayFifteens() {
    boolean promptTimeSucceeded;

    int i, j, k, p1, p2, p3, p4, p5, p6;
    int sumAccumulator;
    int ranksArray[];
    int suitsArray[];
    int masterCardArray[];
    String demoPictureCardStrings[];

    messageIsGeneric = false;

    // if cards are already chosen, highlight the next one or discard them all
    if(demoFifteensCards[0] != -1) {
      gameLayout.selectedCard1 = 0;
      for(i = 0; demoFifteensCards[i] != -1 && gameLayout.cardArray[demoFifteensCards[i]].isHilighted;
        i++);
      if(demoFifteensCards[i] == -1) {
        messageTimeRemaining = 2.0;
        for(j = 0; demoFifteensCards[j] != -1; j++)
          gameLayout.pileArray[gameLayout.cardArray[demoFifteensCards[j]].indexOfPile]
            .numCardsToDiscard = gameLayout.pileArray[gameLayout.cardArray[demoFifteensCards[j]].indexOfPile].numberOfCards;
        for(j = 0; j < 8; j++) demoFifteensCards[j] = -1;
        promptTimeSucceeded = true;
      } else {
        sumAccumulator = 0;
        for(j = 0; demoFifteensCards[j] != -1 && gameLayout.cardArray[demoFifteensCards[j]].isHilighted; j++)
          sumAccumulator += gameLayout.cardArray[demoFifteensCards[j]].valueRank + 1;
        gameLayout.cardArray[demoFifteensCards[j]].isHilighted = true;

        // update the card location and issue a card move sound effect
        gameLayout.cardArray[demoFifteensCards[j]].setLocation();
        playSound(soundEffects.cardMove, 1.0);

        // sets of tens or face cards show a count instead of a running sum
        demoPictureCardStrings = new String[] { "10x", "Jx", "Qx", "Kx" };
        if(gameLayout.cardArray[demoFifteensCards[0]].valueRank >= 9) {
          messageModel.setText(demoPictureCardStrings[gameLayout.cardArray[demoFifteensCards[j]].valueRank - 9] +
            Integer.toString(j + 1));
        } else {
          messageModel.setText(Integer.toString(sumAccumulator + gameLayout.cardArray[demoFifteensCards[j]].valueRank + 1));
        }
        messageTimeRemaining = 999999.0;
        promptTimeSucceeded = true;
      }
    } else {
      // else, need to search for a play option
      // pick a card/cards to play

      // first, play all four cards of a ten or face rank if they are all in the tableau
      for(j = 9; j < 13; j++) {
        for(i = 0; i < 4; i++) {
          demoFifteensCards[i] = card.convertValuesToMaster(0, i, j);
          if(gameLayout.pileArray[gameLayout.cardArray[demoFifteensCards[i]].indexOfPile].pileType !=
            pile.pileTypes.tableau) // not all four are in the tableau
            break;
        }
        if(i == 4) {  // all four found, so play them
          return doDemoPlayFifteens();
        }
      }
      // gather set of playable tableau cards in the order of kFifteensDemoRankOrder
      ranksArray = new int[52];
      suitsArray = new int[52];
      masterCardArray = new int[52];
      for(j = k = 0; k < 13; k++) {
        for(i = 0; i < 4; i++) {
          ranksArray[j] = kFifteensDemoRankOrder[k];
          suitsArray[j] = i;
          masterCardArray[j] = card.convertValuesToMaster(0, suitsArray[j], ranksArray[j] - 1);
          if(gameLayout.pileArray[gameLayout.cardArray[masterCardArray[j]].indexOfPile].pileType ==
            pile.pileTypes.tableau) {
            if(ranksArray[j] >= 10) ranksArray[j] = 16; // tens and face cards never count toward fifteen
            j++;
          }
        }
      }
      // brute-force search for a set of cards summing to fifteen
      for(p1 = 0; p1 < j; p1++) {
        demoFifteensCards[0] = masterCardArray[p1];
        for(p2 = p1 + 1; p2 < j; p2++) {
          demoFifteensCards[1] = masterCardArray[p2];
          if(ranksArray[p1] + ranksArray[p2] == 15) {
            demoFifteensCards[2] = -1;
            return doDemoPlayFifteens();
          }
          for(p3 = p2 + 1; p3 < j; p3++) {
            demoFifteensCards[2] = masterCardArray[p3];
            if(ranksArray[p1] + ranksArray[p2] + ranksArray[p3] == 15) {
              demoFifteensCards[3] = -1;
              return doDemoPlayFifteens();
            }
            for(p4 = p3 + 1; p4 < j; p4++) {
              demoFifteensCards[3] = masterCardArray[p4];
              if(ranksArray[p1] + ranksArray[p2] + ranksArray[p3] + ranksArray[p4] == 15) {
                demoFifteensCards[4] = -1;
                return doDemoPlayFifteens();
              }
              for(p5 = p4 + 1; p5 < j; p5++) {
                demoFifteensCards[4] = masterCardArray[p5];
                if(ranksArray[p1] + ranksArray[p2] + ranksArray[p3] + ranksArray[p4] + ranksArray[p5] ==
                  15) {
                  demoFifteensCards[5] = -1;
                  return doDemoPlayFifteens();
                }
                if(j == 6) {
                  for(p6 = p5 + 1; p6 < j; p6++) {
                    demoFifteensCards[5] = masterCardArray[p6];
                    if(ranksArray[p1] + ranksArray[p2] + ranksArray[p3] + ranksArray[p4] + ranksArray[p5] +
                      ranksArray[p6] == 15) {
                      demoFifteensCards[6] = -1;
                      return doDemoPlayFifteens();
                    }
                  }
                }
              }
            }
          }
        }
      }
      promptTimeSucceeded = false;
    }
    return promptTimeSucceeded;
  }

  private boolean doDemoPlayTriplets() {
    int i, j, m, p1, p2, p3;
    int locationCardMasters[];
    boolean promptTimeSucceeded;

    promptTimeSucceeded = true;

    if(demoFifteensCards[0] != -1) {
      // highlight the next chosen card
      for(i = 0; demoFifteensCards[i] != -1 && gameLayout.cardArray[demoFifteensCards[i]].isHilighted;
        i++);
      if(demoFifteensCards[i] == -1) { // discard the chosen cards and clear list
        for(j = 0; demoFifteensCards[j] != -1; j++) {
          gameLayout.pileArray[gameLayout.cardArray[demoFifteensCards[j]].indexOfPile]
            .numCardsToDiscard = 1;
        }
        for(j = 0; j < 8; j++) demoFifteensCards[j] = -1;
        promptTimeSucceeded = true;
      } else {
        gameLayout.cardArray[demoFifteensCards[i]].isHilighted = true;

        // update the card location and issue a card move sound effect
        gameLayout.cardArray[demoFifteensCards[i]].setLocation();
        playSound(soundEffects.cardMove, 1.0);
        promptTimeSucceeded = true;
      }
    } else {
      // else, need to search for a play option
      // top cards of the non-empty tableau piles, -1 elsewhere
      locationCardMasters = new int[gameLayout.numberOfPiles];
      for(i = m = 0; i < gameLayout.numberOfPiles; i++) {
        locationCardMasters[i] = -1;
        if(gameLayout.pileArray[i].pileType == pile.pileTypes.tableau &&
          gameLayout.pileArray[i].numberOfCards != 0) {
          locationCardMasters[i] = gameLayout.pileArray[i].cardArray[gameLayout.pileArray[i]
            .numberOfCards - 1].valueMaster;
        }
      }
      // brute-force search for valid plays
      for(p1 = 0; p1 < locationCardMasters.length - 2; p1++) {
        if(locationCardMasters[p1] == -1) continue;
        for(p2 = p1 + 1; p2 < locationCardMasters.length - 1; p2++) {
          if(locationCardMasters[p2] == -1) continue;
          for(p3 = p2 + 1; p3 < locationCardMasters.length; p3++) {
            if(locationCardMasters[p3] == -1) continue;
            int r1 = gameLayout.cardArray[locationCardMasters[p1]].valueRank;
            int r2 = gameLayout.cardArray[locationCardMasters[p2]].valueRank;
            int r3 = gameLayout.cardArray[locationCardMasters[p3]].valueRank;
            if(r3 != -1 && r1 != r2 && r1 != r3 && r2 != r3) { // skip sets with repeated ranks
              // sort so r1 is the highest rank, r2 the lowest and r3 the middle
              if(r3 < r2) {
                i = r3;
                r3 = r2;
                r2 = i;
              }
              if(r2 >= r1) {
                i = r2;
                r2 = r1;
                r1 = i;
              }
              if(r3 >= r1) {
                i = r3;
                r3 = r1;
                r1 = i;
              }
              // valid when the three ranks are consecutive, ace and king counting as neighbours
              if(r2 == 0 && r1 == 12) {
                if(r3 != 1 && r3 != 11) {
                  r1 = -1;
                }
              } else {
                r2 += 2;
                if(r1 != r2) {
                  r1 = -1;
                }
              }
              if(r1 != -1) {
                m++;
                if(myRandom.classRandomInt(m) == 0) { // random selection among matches
                  demoFifteensCards[0] = locationCardMasters[p1];
                  demoFifteensCards[1] = locationCardMasters[p2];
                  demoFifteensCards[2] = locationCardMasters[p3];
                }
              }
            }
          }
        }
      }
      // m is number of matching triplets
      if(m != 0) {
        promptTimeSucceeded = doDemoPlayTriplets();
      } else
        promptTimeSucceeded = false;
    }
    return promptTimeSucceeded;
  }
	
	private boolean doDemoPlay (boolean foundationsOnly) {
		//foundationsOnly==true restricts the search to drops onto foundations
		
		if (gameLayout.customRule==layout.customRules.fifteens) return (doDemoPlayFifteens());
		if (gameLayout.customRule==layout.customRules.decade || gameLayout.customRule==layout.customRules.sevenUp) return (doDemoPlayDecade());
		if (gameLayout.customRule==layout.customRules.triplets) return (doDemoPlayTriplets());
		if (gameLayout.customRule==layout.customRules.maze && ++demoMazeNumMoves>=200) return(false);
		layout.dropTypes dTypes=layout.dropTypes.demoPlay;
		if (foundationsOnly) dTypes=layout.dropTypes.foundationOnly;
		pile moveTo=null;
		card moveCard=null;
		card destCard;
		pile movePile;
		pile destPile;
		int index;
		boolean gotException=false;
		int numEquivs=1;
		int moveWeight=-1;  //lower number means we will move!
		int newWeight;
		int numCardsInSequence;
		boolean mustMoveAce;
		for (int index1=0;index1<gameLayout.numberOfPiles;index1++) {
			movePile=gameLayout.pileArray[index1];
			if (gameLayout.customRule==layout.customRules.acesUp && gameLayout.acesUpCanDiscard(movePile,null)) {
				movePile.numCardsToDiscard=1;
				demoDidSomething=true;
				return(true);
				}
			if (movePile.pileType!=pile.pileTypes.foundation) {
				for (int ic3=0;ic3<movePile.numberOfCards;ic3++) {
					mustMoveAce=gameLayout.customRule==layout.customRules.theFort && !gameLayout.graceUsed && !movePile.cardArray[ic3].canMove && movePile.pileType==pile.pileTypes.tableau && ic3<movePile.numberOfCards-1;
					if ((movePile.cardArray[ic3].canMove || mustMoveAce) && (invokeThisCard==-1 || invokeThisCard==movePile.cardArray[ic3].valueMaster)) {
						destPile=gameLayout.findDropPile(movePile,ic3,dTypes);
						if (invokeThisCard==-1) {
							gotException=false;
							//a drop pile equal to the move pile means "don't move"
							if (destPile.indexWithinLayout!=movePile.indexWithinLayout || mustMoveAce) {
								if (((gameLayout.customRule==layout.customRules.pokerSolitaire || gameLayout.customRule==layout.customRules.cribbageSquare) && destPile.pileType==pile.pileTypes.tableau && destPile.numberOfCards!=0) || (gameLayout.fullSequences && ic3==0 && movePile.cardArray[ic3].cardRank==card.ranks.king && destPile.numberOfCards!=0)) destPile=movePile;  //in poker solitaire, cards can be dropped only on empty tableau piles; full sequences: only move kings to empty
								else if (gameLayout.fullSequences && ic3!=0 && movePile.cardArray[ic3].cardRank==card.ranks.king && destPile.numberOfCards==0) {
									//full sequences: a king from within a pile keeps its drop to an empty pile
								}
								else if (gameLayout.fullSequences && movePile.cardArray[ic3].cardRank==card.ranks.king && ic3!=0 && destPile.numberOfCards!=0 && movePile.cardArray[ic3-1].cardRank==card.ranks.ace && destPile.cardArray[destPile.numberOfCards-1].cardRank==card.ranks.ace) {
									//king on a stack of aces dropping onto a stack of aces: only move if all the aces in the stack can be reslotted
									if (ic3<=destPile.numberOfCards) destPile=movePile;
									}
								else if (destPile.pileType!=movePile.pileType && (destPile.rulePlayFrom!=movePile.rulePlayFrom || destPile.rulePlayTo!=movePile.rulePlayTo || destPile.buildRank!=movePile.buildRank || destPile.buildSuit!=movePile.buildSuit || destPile.buildEmpty!=movePile.buildEmpty)) {
									if (destPile.pileType==pile.pileTypes.foundation);  //drops to foundations are always kept
									else if (gameLayout.customRule==layout.customRules.brigade && destPile.pileType==pile.pileTypes.reserve) {
										if (movePile.numCardsInSequence(gameLayout.baseRank,gameLayout.numberOfSuits,false)>movePile.numberOfCards-ic3) destPile=movePile;
										}
									else if (destPile.numberOfCards==0 && movePile.buildEmpty==pile.buildEmptyTypes.any && destPile.buildEmpty==pile.buildEmptyTypes.any) {
										//any->any
										if (ic3==0) {
											boolean moveCanBuild=(movePile.buildRank !=pile.buildRankTypes.none || movePile.buildSuit !=pile.buildSuitTypes.none);
											if ((destPile.buildRank !=pile.buildRankTypes.none || destPile.buildSuit !=pile.buildSuitTypes.none) && !moveCanBuild); else destPile=movePile;  //whole pile only moves from an unbuildable pile to a buildable space
										} else {
											//any->any with ic3>0: don't break up a sequence that runs to the end of the pile
											if (movePile.numCardsInSequence(gameLayout.baseRank,gameLayout.numberOfSuits,false)>movePile.numberOfCards-ic3) destPile=movePile;
										}
									} else if (ic3==movePile.numberOfCards-1 && destPile.numberOfCards==0 && (((destPile.rulePlayTo==pile.playToTypes.anySingleCard && destPile.buildRank==pile.buildRankTypes.none && destPile.buildSuit==pile.buildSuitTypes.none)) || destPile.buildMaxCards==1) && (ic3==0 ?movePile.buildEmpty==pile.buildEmptyTypes.any || movePile.buildEmpty==pile.buildEmptyTypes.anySingleCard || movePile.buildEmpty==pile.buildEmptyTypes.anyForeign || (movePile.buildEmpty==pile.buildEmptyTypes.antibaseRank && movePile.cardArray[ic3].valueRank==gameLayout.antiBaseRank) || (movePile.buildEmpty==pile.buildEmptyTypes.baseRank && movePile.cardArray[ic3].valueRank==gameLayout.baseRank) :movePile.cardsAreInSequence(movePile.cardArray[ic3-1],movePile.cardArray[ic3],gameLayout.baseRank,gameLayout.numberOfSuits,false))) {
										//moving a single card to an empty single-card space gains nothing
										destPile=movePile;
									}
								}
								else if ((ic3!=0 || destPile.numberOfCards!=0 || gameLayout.customRule==layout.customRules.maze) && (gameLayout.customRule!=layout.customRules.blindPatience || destPile.numberOfCards==0 || destPile.cardArray[destPile.numberOfCards-1].isFaceUp || (ic3!=0 && movePile.cardArray[ic3-1].isFaceUp)) && (gameLayout.customRule!=layout.customRules.salicLaw || destPile.numberOfCards!=1 || destPile.cardArray[0].valueRank!=gameLayout.antiBaseRank || (ic3!=0 && movePile.cardArray[ic3-1].valueRank!=gameLayout.antiBaseRank))) {
									if ((gameLayout.customRule==layout.customRules.gaps || gameLayout.customRule==layout.customRules.montana) && movePile.cardArray[ic3].cardRank==card.ranks.deuce) {
										pile prevPile=gameLayout.pileArray[index1-1];  //in gaps and montana, a deuce is only moved if it is not already in line with the previous pile
										if (prevPile.locationX!=movePile.locationX && prevPile.locationY!=movePile.locationY) destPile=movePile;
									} else if (gameLayout.halfFoundations && movePile.buildWraps && ic3!=0 && movePile.pileType==pile.pileTypes.tableau && gameLayout.cardCanReachFoundation(movePile.cardArray[ic3-1], true)) {
										//exception: uncovering a card that can reach a half foundation gets top priority
										gotException=true;
									}
									else if (ic3!=0 && destPile.numberOfCards==0 && movePile.numCardsInSequence(gameLayout.baseRank,gameLayout.numberOfSuits,false)>movePile.numberOfCards-ic3) {
										//don't move part of a sequence that runs to the end of the pile into an empty pile
										destPile=movePile;
									} else if (ic3!=0 && (numCardsInSequence=movePile.numCardsInSequence(gameLayout.baseRank,gameLayout.numberOfSuits,true))>movePile.numberOfCards-ic3) {
										//moving up from within a sequence only pays if the sequence left behind is at least as long as the destination's
										if (gameLayout.fullSequences && destPile.cardsAreInSequence(destPile.cardArray[destPile.numberOfCards-1],movePile.cardArray[ic3],gameLayout.baseRank,gameLayout.numberOfSuits,destPile.rulePlayFrom==pile.playFromTypes.suitSequence)) {
											int destPile_numCards=destPile.numCardsInSequence(gameLayout.baseRank,gameLayout.numberOfSuits,true);
											if (numCardsInSequence-(movePile.numberOfCards-ic3)>=destPile_numCards) destPile=movePile;
											}
										else destPile=movePile;
									} else if ((movePile.rulePlayFrom==pile.playFromTypes.anyPlus && ic3!=0 && movePile.cardsAreInSequence(movePile.cardArray[ic3-1],movePile.cardArray[ic3],gameLayout.baseRank,gameLayout.numberOfSuits,false,true)) || ((movePile.rulePlayFrom==pile.playFromTypes.suitSequence && movePile.buildSuit!=pile.buildSuitTypes.sameSuit && ic3!=0 && destPile.numberOfCards!=0 && destPile.cardArray[destPile.numberOfCards-1].cardSuit!=movePile.cardArray[ic3].cardSuit) && movePile.numCardsInSequence(gameLayout.baseRank,gameLayout.numberOfSuits,false)>movePile.numberOfCards-ic3)) destPile=movePile;
								}
								else destPile=movePile;
							}
						}  //end if normal play
						else gotException=true;
						if (gameLayout.customRule==layout.customRules.leapfrog && destPile.numberOfCards!=0 && destPile.cardArray[destPile.numberOfCards-1].canMove && destPile.indexWithinLayout==movePile.indexWithinLayout && destPile.pileType==pile.pileTypes.tableau) {
							destPile.numCardsToDiscard=destPile.numberOfCards;
							return(true);
							}
						//staying in the same pile is only a move for a lone king in a sum-13 pile, for accordion, or for a forced move in the fort
						if (destPile.indexWithinLayout==movePile.indexWithinLayout && !((destPile.buildRank==pile.buildRankTypes.sum && destPile.buildSum==13 && movePile.cardArray[ic3].cardRank==card.ranks.king && ic3==destPile.numberOfCards-1) || gameLayout.customRule==layout.customRules.accordion || mustMoveAce)) continue;
						newWeight=20; //default, also for reserve
						if (gotException) newWeight=1;  //exceptions are always done
						else if (gameLayout.customRule==layout.customRules.crosswordEasy) {
							if (movePile.pileType==pile.pileTypes.stock && randomGen.randomInt(3)!=0) newWeight=10;
						}
						else if (movePile.pileType!=pile.pileTypes.tableau) {
							if (movePile.pileType==pile.pileTypes.reserve);  //reserve comes after the tableau moves
							else if (movePile.pileType==pile.pileTypes.waste) newWeight=30;  //waste below reserve
							else if (movePile.pileType==pile.pileTypes.stock) newWeight=40;
							else newWeight=50;
						}
						else newWeight=10;  //moving from tableau
						
						if (gameLayout.customRule==layout.customRules.laBelleLucie && ic3!=movePile.numberOfCards-1) newWeight=99;  //in la belle lucie, prefer moving the last card of a pile
						else if (mustMoveAce && !movePile.cardArray[ic3].canMove) newWeight=99+movePile.cardArray[ic3].valueRank;
						
						if (gameLayout.customRule==layout.customRules.brigade && destPile.pileType==pile.pileTypes.reserve) newWeight=99;
						if (gameLayout.customRule==layout.customRules.acesUp && moveCard!=null) {
							//prefer moving aces over anything else
							if (moveCard.valueRank != gameLayout.antiBaseRank && movePile.cardArray[ic3].valueRank == gameLayout.antiBaseRank) moveCard = null;
							else if (moveCard.valueRank == gameLayout.antiBaseRank && movePile.cardArray[ic3].valueRank != gameLayout.antiBaseRank) newWeight=99;
							}
						numEquivs++;
						if (moveCard==null || newWeight<moveWeight || (newWeight==moveWeight && randomGen.randomInt(numEquivs)==0)) {  //if tie, pick at random
							//record and remember the move
							moveTo=destPile;
							moveCard=movePile.cardArray[ic3];
							moveWeight=newWeight;
							}
						if (newWeight<50 && movePile.rulePlayFrom!=pile.playFromTypes.anySingleCard && !(gameLayout.halfFoundations && movePile.buildWraps)) break;  //skip the cards above a good move in this pile; except for halfFoundations && buildWraps
						continue;
						} //end we-can-process-card
					if (gameLayout.customRule==layout.customRules.blindPatience && ic3==movePile.numberOfCards-1) {
						//occasionally flip a face-down top card
						if (!movePile.cardArray[ic3].isFaceUp && movePile.flipDestination==pile.pileTypes.none && movePile.rulePlayFrom!=pile.playFromTypes.none && randomGen.randomInt(16)==0) {
							movePile.addCardToPile(movePile.removeCardFromPile(ic3,false),true,true,card.animationTypes.fancy);
							playSound(soundEffects.cardFlip,1.0);
							setTailbone(true);
							gameLayout.processStateChange();
							demoDidSomething=true;
							return(true);
							}
						}
					} //end for ic3
				}
			} //end for index1
		if (moveCard!=null) {
			movePile=gameLayout.pileArray[moveCard.indexOfPile];
			index=moveCard.indexWithinPile;
			boolean doTopUp=false;
			if (gameLayout.baseRank<0 && moveTo.pileType==pile.pileTypes.foundation) {
				gameLayout.setBaseRank(moveCard.cardRank,moveTo.buildRank==pile.buildRankTypes.downOne);
				if (gameLayout.customRule==layout.customRules.generals) doTopUp=true;
			}
			if (gameLayout.customRule==layout.customRules.accordion && moveTo.indexWithinLayout==movePile.indexWithinLayout) {
				destCard=gameLayout.findDropCard(moveCard,movePile,index,moveCard.locationX,moveCard.locationY,layout.dropTypes.demoPlay);
				if (destCard!=null) {
					moveCard=movePile.removeCardFromPile(index,true);
					moveTo.insertCard(moveCard,moveCard.isFaceUp,true,card.animationTypes.fancy,destCard.indexWithinPile,0.0);
					int p;  //find the discard pile
					for (p=0;p<gameLayout.numberOfPiles && gameLayout.pileArray[p].pileType!=pile.pileTypes.discard;p++);
					if (p<gameLayout.numberOfPiles) {
						if (destCard.indexWithinPile>1) accordionPrevCard=moveTo.cardArray[destCard.indexWithinPile-2];
						accordionNextCard=moveCard;
						accordionCard=moveTo.removeCardFromPile(destCard.indexWithinPile,true);
						gameLayout.pileArray[p].addCardToPile(accordionCard);
						accordionCard.setLocation(accordionNextCard.locationX+gameLayout.cardScale*(accordionNextCard.locationMessyX-accordionCard.locationMessyX)*messyFactor,accordionNextCard.locationY+gameLayout.cardScale*(accordionNextCard.locationMessyY-accordionCard.locationMessyY)*messyFactor,accordionNextCard.locationZ-gameLayout.cardScale*.005,accordionNextCard.angleX,accordionNextCard.angleY,accordionNextCard.angleZ+(accordionNextCard.angleMessyZ-accordionCard.angleMessyZ)*messyFactor,accordionCard.isFaceUp,card.animationTypes.drift);
						}
					}
				}
			else if (movePile.rulePlayFrom==pile.playFromTypes.anySingleCard) {
				moveCard=movePile.removeCardFromPile(index,true);
				moveTo.addCardToPile(moveCard,true,true,card.animationTypes.fancy);
				if (moveTo.buildRank == pile.buildRankTypes.sum || moveTo.buildRank == pile.buildRankTypes.same) {
					if ((moveTo.buildFromStock && movePile.pileType == pile.pileTypes.stock) || moveTo.numberOfCards < 2) {
						if (moveTo.buildRank==pile.buildRankTypes.sum && moveTo.buildSum==13 && moveCard.cardRank==card.ranks.king) moveTo.numCardsToDiscard=1;
						}
					else moveTo.numCardsToDiscard=2;
					}
				}
			else if (gameLayout.customRule==layout.customRules.laBelleLucie && !gameLayout.graceUsed && gameLayout.pileArray[0].redealsRemaining==0 && index!=movePile.numberOfCards-1) {
				//one-time grace move of a card from within a pile
				moveTo.addCardToPile(movePile.removeCardFromPile(index,true),true,true,card.animationTypes.fancy);
				gameLayout.graceUsed=true;
				}
			else if (gameLayout.customRule==layout.customRules.theFort && !gameLayout.graceUsed && !moveCard.canMove) {
				moveTo.addCardToPile(movePile.removeCardFromPile(index,true),true,true,card.animationTypes.fancy);
				gameLayout.graceUsed=true;
				}
			else if (gameLayout.customRule==layout.customRules.brigade && !gameLayout.graceUsed && moveTo.pileType==pile.pileTypes.reserve) {
				for (int i2=0;i2<moveTo.numberOfCards;i2++) {
					if (moveTo.cardArray[i2].valueRank==moveCard.valueRank+1) {
						card psrc=movePile.removeCardFromPile(index,true);
						moveTo.insertCard(psrc,psrc.isFaceUp,true,card.animationTypes.fancy,i2+1,0.0);
						gameLayout.graceUsed=true;
						break;
						}
					}
				}
			else {
				boolean crosswordHighCard=(gameLayout.customRule==layout.customRules.crossword && movePile.pileType==pile.pileTypes.stock && moveCard.isFaceUp && moveCard.valueRank>=10);
				if (gameLayout.customRule==layout.customRules.leapfrog && movePile.pileType==pile.pileTypes.tableau) transferCards(moveTo,movePile,0,card.animationTypes.fancy,crosswordHighCard);
				else transferCards(moveTo,movePile,index,card.animationTypes.fancy,crosswordHighCard);
				if (moveTo.pileType==pile.pileTypes.waste) gameLayout.topWasteIsFromStock=(movePile.pileType==pile.pileTypes.stock);
				else if (movePile.pileType==pile.pileTypes.waste) gameLayout.topWasteIsFromStock=false;
				if (gameLayout.customRule==layout.customRules.gaps || gameLayout.customRule==layout.customRules.montana) movePile.addCardToPile(moveTo.removeCardFromPile(0,false),false,false,card.animationTypes.none);  //the gap moves back to where the card came from
				card tcard=moveTo.cardArray[moveTo.numberOfCards-1];
				if (moveTo.indexWithinLayout!=movePile.indexWithinLayout && (moveTo.buildRank== pile.buildRankTypes.sum || moveTo.buildRank== pile.buildRankTypes.same) && gameLayout.customRule!= layout.customRules.aboveAndBelow && gameLayout.customRule!= layout.customRules.kingsWay && gameLayout.customRule!= layout.customRules.britishSquare)
					if ( (moveTo.buildFromStock && movePile.pileType == pile.pileTypes.stock) || moveTo.numberOfCards < 2) {
						if (moveTo.buildRank== pile.buildRankTypes.sum && moveTo.buildSum==13 && tcard.cardRank== card.ranks.king) moveTo.numCardsToDiscard=1;
						}
					else moveTo.numCardsToDiscard=2;
				else if (moveTo.indexWithinLayout==movePile.indexWithinLayout && (moveTo.buildRank== pile.buildRankTypes.sum && moveTo.buildSum==13) && tcard.cardRank== card.ranks.king) { moveCard.setLocation(); moveTo.numCardsToDiscard=1; }
				fissionSplitPile(movePile.indexWithinLayout);
				}
			if (gameLayout.customRule==layout.customRules.interregnum && moveTo.pileType==pile.pileTypes.foundation && moveTo.numberOfCards==13) moveTo.addCardToPile(moveTo.removeCardFromPile(0,false),true,true,card.animationTypes.fancy);
			if (gameLayout.customRule==layout.customRules.leapfrog && moveTo.indexWithinLayout!=movePile.indexWithinLayout && movePile.pileType==pile.pileTypes.tableau) {
				//discard every pile jumped over on the 5-wide grid
				int srcY=(movePile.indexWithinLayout-2)/5, srcX=(movePile.indexWithinLayout-2)-srcY*5, destY=(moveTo.indexWithinLayout-2)/5, destX=(moveTo.indexWithinLayout-2)-destY*5;
				while (srcY!=destY || srcX!=destX) {
					int pindex2=srcY*5+srcX+2;
					gameLayout.pileArray[pindex2].numCardsToDiscard=gameLayout.pileArray[pindex2].numberOfCards;
					if (srcY!=destY) srcY+=(srcY<destY?1:-1);
					if (srcX!=destX) srcX+=(srcX<destX?1:-1);
					}
				}
			if (gameLayout.customRule==layout.customRules.windmill && moveTo.indexWithinLayout!=movePile.indexWithinLayout) {
				if (movePile.pileType==pile.pileTypes.foundation && moveTo.pileType==pile.pileTypes.foundation) moveTo.didWindmill=true;
				else moveTo.didWindmill=false;
				}
			if (doTopUp) gameLayout.doTopUp(null,false);
			playSound(soundEffects.cardMove,1.0);
			setTailbone(true);
			gameLayout.processStateChange();
			demoDidSomething=true;
			return(true);
			}
		if (!foundationsOnly) {
			index=invokeStock(null,null,demoDidSomething,false);
			if (index>0) {
				if (index==1) demoDidSomething=true;
				else if (index==3) {
					demoDidSomething=false;
					if (gameLayout.stockIndex1>=0 && gameLayout.pileArray[gameLayout.stockIndex1].redealType==pile.redealTypes.shiftTopToBottom && gameLayout.pileArray[gameLayout.stockIndex1].redealNum==0 && !gameLayout.doneShifting) demoDidSomething=true;  //keep going while shifting the stock
					}
				return(true);
				}
			}
		if (!foundationsOnly) {
			return(doDemoPlay(true));
			}
		else return(false);
		}


	// determine how detailed we can have the fireworks
	private void setMaxFireworks()
	{
		mySystem.platforms currPlatform = mySystem.platform;

		// determine number of fireworks to display on screen based on platform
		if (currPlatform == mySystem.platforms.android || currPlatform == mySystem.platforms.kindle ||
				currPlatform == mySystem.platforms.ios) {
			theFireworks.setLevel(3);
		}
		else theFireworks.setLevel(6);
	}

	// destructor
	public void dispose()
	{
		if (gameLayout != null)
		{
			gameLayout.dispose();
			gameLayout = null;
		}
		if (gameStats != null)
		{
			gameStats.dispose();
			gameStats = null;
		}
		if (randomGen != null)
		{
			randomGen = null;
		}
		if (gameHelp != null)
		{
			gameHelp.dispose();
			gameHelp = null;
		}
		if (theFireworks != null)
		{
			theFireworks.dispose();
			theFireworks = null;
		}
		if (dataFile != null)
		{
			dataFile.dispose();
			dataFile = null;
		}
		if (userSwipe != null)
		{
			userSwipe = null;
		}
		userAlert = null;
	}

	// set all relevant text models
	public void setLanguage(String language, String languageIso)
	{
		// update score text for solitaire games with scoring
		if (gameLayout.customRule == layout.customRules.pokerSolitaire)
			determineScore();
		else if (gameLayout.customRule == layout.customRules.cribbageSquare)
			determineScore();
	}

	// switch on effects
	public void switchOn(renderer render, boolean restoreState)
	{
		classSwitchOn();

		setAudioEnabled(render, restoreState);
		theFireworks.switchOn(render, restoreState);
	}

	// switch off effects
	public void switchOff(renderer render)
	{
		setAudioEnabled(render, false);
		classSwitchOff();

		theFireworks.switchOff(render);
	}

	// handle sound toggling
	public void setAudioEnabled(renderer render, boolean audioIsOn)
	{
		audioOn = audioIsOn;
		if (!soundsAreRegistered)
			return;

		// stop all sounds
		if (!audioOn)
		{
			for (int i = 0; i < kNumSounds; i++)
				audioCore.stopSound(soundIndexes[i]);
		}

		// allow fireworks show to update state
		theFireworks.setAudioEnabled(render, audioIsOn);
	}

	// pause sounds
	public void setAudioPause(renderer render)
	{
		if (audioOn && soundsAreRegistered)
		{
			for (int i = 0; i < kNumSounds; i++)
				audioCore.pauseSound(soundIndexes[i], render.paused);

			// pause fireworks, too
			theFireworks.setAudioPause(render);
		}
	}

	// sets the volume scaler
	public void setAudioVolume(double scaler)
	{
		// check if we don't need to update volume
		if (scaler == masterVolume)
			return;
		masterVolume = scaler;

		// allow fireworks show to update state
		theFireworks.setAudioVolume(scaler);
		if (!soundsAreRegistered)
			return;

		// update volume for each of the sound files
		for (int i = 0; i < kNumSounds; i++)
			audioCore.setVolume(soundIndexes[i], masterVolume);
	}

	// repositions all cards and other items on screen when screen size changes
	public void repositionLayout(boolean newLayoutOrientation)
	{
		gameLayout.repositionLayout(newLayoutOrientation);
	}

	// start a new game
	public void startNewGame(renderer render, startTypes newGameAction, boolean allowSave)
	{
		// determine the type of action to take
		if (newGameAction != startTypes.unchanged)
			gameType = newGameAction;
		demoModeOn = (gameType == startTypes.gameSelectPreview) || (gameType == startTypes.titleScreenPreview);
		useSaveState = allowSave;

		// reset all relevant variables
		fireworksDim = 0.0;
		fireworksActive = false;
		theFireworks.fireworksActive = fireworksActive;
		theFireworks.fireworksDim = fireworksDim;
		gameHasBeenEnded = false;
		gameHasBeenWon = false;

		// play new game sound
		if (audioOn && soundsAreRegistered)
		{
			for (int i = 0; i < kNumSounds; i++)
				audioCore.stopSound(soundIndexes[i]);
		}
		if (!demoModeOn && !screenshotMode)
			playSound(soundEffects.newGame, 1.0);

		// check if we now have a different game with a saved state
		int gameWithState = (houseOfCards ? gameIndexOfHouseState : gameIndexOfSaveState);
		if (!demoModeOn && useSaveState && gameListIndex != gameWithState && !screenshotMode)
		{
			// delete current game state without flushing myPrefs data
			deleteGameState(false);

			// update current game with state
			if (houseOfCards)
				gameIndexOfHouseState = gameListIndex;
			else
			{
				gameIndexOfSaveState = gameListIndex;

				// update active game state in user preferences
				fileReader srcFile = new fileReader();
				if (solGames.getEntryName(srcFile, gameIndexOfSaveState))
					myPrefs.writeString("active_game", srcFile.readData);
				else
					myPrefs.deletePref("active_game");
				srcFile.dispose();
			}

			// update user preferences data
			myPrefs.flush();
		}

		// make sure alert messages is not displayed
		messageModel.setText(null);

		// setup for a new game
		dealNewGame(render, false);

		// check if we are allowing time for a get ready screen
		boolean startOrPreview = (newGameAction == startTypes.start) || (newGameAction == startTypes.gameSelectPreview);
		getReadyTime = (!demoModeOn && !screenshotMode && startOrPreview ? kGetReadyDuration : 0.0);
	}

	// save game state to user preferences
	public void saveGameState(boolean flushAtEnd)
	{
		// we do not save certain games (e.g. in demo mode, etc.)
		if (demoModeOn || screenshotMode || !useSaveState)
			return;

		// cannot save a game that has been won
		if (gameHasBeenWon)
			return;

		// write state of statistics to user preferences
		if (houseOfCards)
			myPrefs.writeDouble("house_stat_cur_time", gameStats.currentTime);
		else
			myPrefs.writeDouble("stat_cur_time", gameStats.currentTime);

		// write data to user preferences in-file
		if (flushAtEnd)
			myPrefs.flush();
	}

	// delete game state variables and reset the statistics
	public void deleteGameState(boolean flushAtEnd)
	{
		// read saved game state from user preferences
		boolean gameIsPro = false;
		int gameWithNumStates = -1;
		int gameWithState = -1;
		if (houseOfCards)
		{
			gameHasBeenWon = myPrefs.readBoolean("house_game_is_won", false);
			gameWithState = gameIndexOfHouseState;
			if (!gameHasBeenWon && (gameWithState >= 0))
				gameWithNumStates = myPrefs.readInt("house_num_states", -1);
		}
		else
		{
			gameHasBeenWon = myPrefs.readBoolean("game_is_won", false);
			gameWithState = gameIndexOfSaveState;
			if (!gameHasBeenWon && (gameWithState >= 0))
				gameWithNumStates = myPrefs.readInt("num_states", -1);
		}

		// read in previous game statistics and end the game based on the saved state
		// we can preserve the the time spent, number of cards removed and number of moves made
		if (gameWithNumStates > 0)
		{
			if (!houseOfCards)
				gameIsPro = myPrefs.readBoolean("game_is_pro", false);
			solGames.getStatistics(gameWithState, gameStats, gameIsPro);
			if (houseOfCards)
			{
				gameStats.currentCards = myPrefs.readInt("house_stat_cur_cards", 0);
				gameStats.currentMoves = myPrefs.readInt("house_stat_cur_moves", 0);
				gameStats.currentTime = myPrefs.readDouble("house_stat_cur_time", 0.0);
			}
			else
			{
				gameStats.currentCards = myPrefs.readInt("stat_cur_cards", 0);
				gameStats.currentMoves = myPrefs.readInt("stat_cur_moves", 0);
				gameStats.currentTime = myPrefs.readDouble("stat_cur_time", 0.0);
			}

			// the current game is over and written to statistics on user preferences
			gameStats.endGame(gameHasBeenWon);
			solGames.setStatistics(gameWithState, gameStats, gameIsPro);
		}

		// delete state information saved to user preferences
		deleteCurrentState();

		// save data to user preferences in-file
		if (flushAtEnd)
			myPrefs.flush();
	}

	// reset stats
	public void resetStats()
	{
		// clear statistics for current game and game mode
		solGames.setStatistics(gameListIndex, null, getProMode());

		// get statistics for new game
		solGames.getStatistics(gameListIndex, gameStats, getProMode());
	}

	// render animated stats frame
	public void renderStats(renderer render, double hSize, double vSize, boolean easeAlpha)
	{
		// render the stats frame
		gameStats.renderFrame(render, hSize, vSize, getProMode(), easeAlpha);
	}

	// render the card table
	public void renderCardTable(renderer render, double gameCenterX, double gameCenterY)
	{
		// save camera position
		camera cameraRef = render.activeCamera;
		cameraRef.push();
		cameraRef.pushUserMatrix();

		// setup new frame in Open GL
		setUpFrame(render, gameCenterX, gameCenterY, true);

		// render the card table
		graphics.active.renderCardTable(render, gameLayout.radiusLayoutX, gameLayout.radiusLayoutY, false);

		// restore attenuation of lights
		render.activeLights.attenuationRestoreScale();

		// restore camera position
		cameraRef.popUserMatrix();
		cameraRef.pop();
	}

public void renderFrame(renderer activeRenderer, double layoutScaleX, double layoutScaleY, boolean doShadow)
{
    //Variables
    double rotateAngle;
    int auxIndex;
    double layoutRadiusX;
    double samplePointX, samplePointY, samplePointZ;
    graphics.cardSymbols permPlaceSymbol, backPlaceSymbol;
    graphics.cardSymbols placeSymbol;
    card boardCard;
    pile curPile, prevPile;
    boolean hasAuxPiles;
    int handNum;

    //Camera
    camera activeCamera=activeRenderer.activeCamera;

    //Determine whether aux piles are visible
    hasAuxPiles=false;
    if (gameLayout.numberOfPiles>=13)
    {
        if ((gameLayout.pileArray[gameLayout.numberOfPiles-2].pileType==pile.pileTypes.auxiliary) &&
            (gameLayout.pileArray[gameLayout.numberOfPiles-2].numDealEntries==0) &&
            (gameLayout.pileArray[gameLayout.numberOfPiles-2].rulePlayFrom==pile.playFromTypes.none) &&
            (gameLayout.pileArray[gameLayout.numberOfPiles-2].rulePlayTo==pile.playToTypes.none) &&
            (gameLayout.pileArray[gameLayout.numberOfPiles-2].buildRank==pile.buildRankTypes.none) &&
            (gameLayout.pileArray[gameLayout.numberOfPiles-2].buildSuit==pile.buildSuitTypes.none) &&
            (gameLayout.pileArray[gameLayout.numberOfPiles-2].buildEmpty==pile.buildEmptyTypes.none))
            hasAuxPiles=true;
    }

    //Determine card order
    gameLayout.determineCardOrder();

    //Accordian effect
    if (accordionCard!=null)
        gameLayout.changeCardOrder(accordionCard, accordionPrevCard);

    //Push, load saved user matrix and set graphics
    activeCamera.push();
    activeCamera.pushUserMatrix();

    setUpFrame(activeRenderer, layoutScaleX, layoutScaleY, doShadow);

    //Reverse card order if camera is looking at the back
    samplePointX=activeRenderer.activeUserCam.scrollOffset.x; samplePointY=activeRenderer.activeUserCam.scrollOffset.y; samplePointZ=gameLayout.depthCard;

    if (activeCamera.lookingAtBack(samplePointX+0.01, samplePointY+0.01, samplePointZ,
                                   samplePointX-0.01, samplePointY+0.01, samplePointZ,
                                   samplePointX, samplePointY-0.01, samplePointZ))
    {
        int tempInt, otherIndex;

        for (int i=0; i<(gameLayout.numberOfCards/2); i++)
        {
            otherIndex=(gameLayout.numberOfCards-1)-i;

            tempInt=gameLayout.cardOrder[i];
            gameLayout.cardOrder[i]=gameLayout.cardOrder[otherIndex];
            gameLayout.cardOrder[otherIndex]=tempInt;

            gameLayout.cardOrderReverse[gameLayout.cardOrder[i]]=i;
            gameLayout.cardOrderReverse[gameLayout.cardOrder[otherIndex]]=otherIndex;
        }
    }

    //Best-score display on game select preview
    if ((gameType==startTypes.gameSelectPreview) && uiSuppressHints)
    {
        if (doShadow && !uiSuppressStats)
        {
            double scoreRadius, scoreX, timeRadius, timeX;

            //Score
            if (stats.modelLabelScore.fullRadiusX>gameStats.modelBestScore.fullRadiusX)
                layoutRadiusX=stats.modelLabelScore.fullRadiusX;
            else
                layoutRadiusX=gameStats.modelBestScore.fullRadiusX;

            scoreRadius=layoutRadiusX*0.135;
            scoreX=scoreRadius-gameLayout.radiusLayoutX+0.027000000000000003;

            activeCamera.push();
            activeCamera.setLoc(scoreX, gameLayout.radiusLayoutY+0.189, 0.0);
            activeCamera.setScale(0.135);
            stats.modelLabelScore.render(activeRenderer);

            activeCamera.setLoc(0.0, -0.9, 0.0);
            gameStats.modelBestScore.render(activeRenderer);

            activeCamera.setLoc(0.0, 1.4, 0.0);
            activeCamera.setScale(0.600);
            stats.modelLabelBest.render(activeRenderer);

                if (getProMode())
                {
                activeCamera.setLoc(-1.5, 0.1, 0.0);
                activeCamera.setScale(0.800);
                stats.modelLabelPro.render(activeRenderer);
                }

            activeCamera.pop();

            //Time
            if (stats.modelLabelTime.fullRadiusX>gameStats.modelBestTime.fullRadiusX)
                layoutRadiusX=stats.modelLabelTime.fullRadiusX;
            else
                layoutRadiusX=gameStats.modelBestTime.fullRadiusX;

            timeRadius=layoutRadiusX*0.135;
            timeX=gameLayout.radiusLayoutX-timeRadius-0.027000000000000003;

            activeCamera.push();
            activeCamera.setLoc(timeX, gameLayout.radiusLayoutY+0.189, 0.0);
            activeCamera.setScale(0.135);
            stats.modelLabelTime.render(activeRenderer);

            activeCamera.setLoc(0.0, -0.9, 0.0);
            gameStats.modelBestTime.render(activeRenderer);

            activeCamera.setLoc(0.0, 1.4, 0.0);
            activeCamera.setScale(0.600);
            stats.modelLabelBest.render(activeRenderer);

                if (getProMode())
                {
                activeCamera.setLoc(-1.5, 0.1, 0.0);
                activeCamera.setScale(0.800);
                stats.modelLabelPro.render(activeRenderer);
                }

            activeCamera.pop();

            //Moves, centered between score and time
            activeCamera.push();
            activeCamera.setLoc((scoreX+scoreRadius+(timeX-timeRadius))*0.5, gameLayout.radiusLayoutY+0.189, 0.0);
            activeCamera.setScale(0.135);
            stats.modelLabelMoves.render(activeRenderer);

            activeCamera.setLoc(0.0, -0.9, 0.0);
            gameStats.modelBestMoves.render(activeRenderer);

            activeCamera.setLoc(0.0, 1.4, 0.0);
            activeCamera.setScale(0.600);
            stats.modelLabelBest.render(activeRenderer);

                if (getProMode())
                {
                activeCamera.setLoc(-1.5, 0.1, 0.0);
                activeCamera.setScale(0.800);
                stats.modelLabelPro.render(activeRenderer);
                }

            activeCamera.pop();
        }
    }

    //Table
    activeCamera.push();
    graphics.active.renderCardTable(activeRenderer, gameLayout.radiusLayoutX, gameLayout.radiusLayoutY, false);
    activeCamera.pop();

    //Variables for rank-based place holders
    permPlaceSymbol=graphics.cardSymbols.none;
    backPlaceSymbol=graphics.cardSymbols.none;

    if (gameLayout.baseRank>=0)
    {
        handNum=graphics.convertCardSymbolToValue(graphics.cardSymbols.rankA);
        permPlaceSymbol=graphics.convertValueToCardSymbol(handNum+gameLayout.baseRank);
        backPlaceSymbol=graphics.convertValueToCardSymbol(handNum+gameLayout.antiBaseRank);
    }

    //Place holders
    pile curDragPile;

    //Determine if there is a dragpile
    if (dragPileIndex!=-1)
        curDragPile=gameLayout.pileArray[dragPileIndex];
    else
        curDragPile=null;

    //Place holders
    pile.pileTypes flippingBackTo, toppingUpBackTo;
    boolean placeHolderRendered;

    flippingBackTo=pile.pileTypes.none;
    toppingUpBackTo=pile.pileTypes.none;
    auxIndex=0;
    handNum=0;

    for (int i=0; i<gameLayout.numberOfPiles; i++)
    {
        placeHolderRendered=true;

        //Ensure placeholders are not rendered for dragging pile
        if ((i!=dragPileIndex) || (curDragPile==null) || (curDragPile.numberOfCards==0))
        {
            curPile=gameLayout.pileArray[i];

            //Flip destinations
            if (curPile.flipDestination!=pile.pileTypes.none)
                flippingBackTo=curPile.flipDestination;
            if (curPile.topUpDestination!=pile.pileTypes.none)
                toppingUpBackTo=curPile.topUpDestination;

            //Decision to fill placeholder instead of card
            if ((curPile.pileType==pile.pileTypes.deal) || curPile.isHidden)
                placeHolderRendered=false;
            else if ((gameLayout.customRule==layout.customRules.fission) && ((curPile.pileType==pile.pileTypes.foundation) || (curPile.pileType==pile.pileTypes.tableau))
                    && (curPile.numberOfCards==0) && (i!=dragPileSource))
                placeHolderRendered=false;
            else if ((gameLayout.customRule==layout.customRules.missMilligan) && (curPile.pileType==pile.pileTypes.reserve) && (gameLayout.stockIndex1>=0)
                    && (gameLayout.pileArray[gameLayout.stockIndex1].numberOfCards!=0))
                placeHolderRendered=false;
            else if ((curPile.pileType==pile.pileTypes.reserve) && (gameLayout.stockIndex1>=0) && (gameLayout.pileArray[gameLayout.stockIndex1].redealsRemaining>0) &&
                     ((gameLayout.customRule==layout.customRules.octave) || (gameLayout.customRule==layout.customRules.limited)))
                placeHolderRendered=false;
            else if ((curPile.pileType==pile.pileTypes.waste) && (gameLayout.stockIndex1>=0) && (gameLayout.pileArray[gameLayout.stockIndex1].redealsRemaining==0) &&
                     ((gameLayout.customRule==layout.customRules.octave) || (gameLayout.customRule==layout.customRules.limited) || (gameLayout.customRule==layout.customRules.indian) ||
                      (gameLayout.customRule==layout.customRules.generals) || (gameLayout.customRule==layout.customRules.emperor)))
                placeHolderRendered=false;
            else if ((gameLayout.customRule==layout.customRules.agnes) && (curPile.pileType==pile.pileTypes.waste) && (gameLayout.stockIndex1>=0) &&
                     (gameLayout.pileArray[gameLayout.stockIndex1].numberOfCards>1) && (gameLayout.pileArray[gameLayout.stockIndex1].numCardsToDiscard==0))
                placeHolderRendered=false;
            else if ((gameLayout.customRule==layout.customRules.doubleFives) && (curPile.pileType==pile.pileTypes.waste) && (i!=gameLayout.wasteIndex1) &&
                     (gameLayout.stockIndex1>=0) && (gameLayout.pileArray[gameLayout.stockIndex1].redealsRemaining==0))
                placeHolderRendered=false;
            else if ((gameLayout.customRule==layout.customRules.doubleFives) && (curPile.pileType==pile.pileTypes.discard) &&
                     (gameLayout.stockIndex1>=0) && (gameLayout.pileArray[gameLayout.stockIndex1].redealsRemaining==0))
                placeHolderRendered=false;
            else if ((curPile.numberOfCards>0) && !curPile.cardArray[0].isHidden)
            {
                if (curPile.cardArray[0].isAnimating(false))
                {
                    //Bottom card still covers the pile location
                    if ((curPile.cardArray[0].renderLocationX==curPile.renderLocationX) &&
                        (curPile.cardArray[0].renderLocationY==curPile.renderLocationY) &&
                        ((curPile.cardArray[0].renderLocationZ==curPile.renderLocationZ) || (!curPile.cardArray[0].isAnimating(true) &&
                          ((curPile.cardArray[0].renderLocationZ-curPile.renderLocationZ)<gameLayout.depthCard))))
                        placeHolderRendered=false;
                }
                else if (((curPile.spreadType!=pile.spreadTypes.arcCentered) || !curPile.cardArray[curPile.numberOfCards/2].isAnimating(false)) &&
                         (((gameLayout.customRule!=layout.customRules.decade) && (gameLayout.customRule!=layout.customRules.sevenUp) && (gameLayout.customRule!=layout.customRules.accordion)) || (dragCardSource!=0) || (curPile.pileType!=pile.pileTypes.tableau)))
                    placeHolderRendered=false;
            }

            //Render place holder
            if (placeHolderRendered)
            {
                //Place holder symbol
                placeSymbol=graphics.cardSymbols.none;

                if (curPile.pileType==pile.pileTypes.endGame)
                    placeSymbol=graphics.cardSymbols.end;

                else if (hasAuxPiles && (curPile.pileType==pile.pileTypes.auxiliary))
                {
                    //Next auxiliary pile
                    auxIndex++;
                    prevPile=gameLayout.pileArray[auxIndex];

                    //Base symbol, according to top card of the matching pile
                    if (prevPile.numberOfCards!=0)
                        handNum=prevPile.cardArray[prevPile.numberOfCards-1].valueRank;
                    else
                        handNum=0;

                    //If the matching pile is not full, shift symbol by the pile index
                    if (prevPile.numberOfCards!=prevPile.buildMaxCards)
                        handNum+=auxIndex;

                    //Shift back to valid range if incremented beyond K
                    if (handNum>=13)
                        handNum-=13;

                    //Correct handNum to reflect graphic offset
                    handNum=(graphics.convertCardSymbolToValue(graphics.cardSymbols.rankA)+handNum);

                    placeSymbol=graphics.convertValueToCardSymbol(handNum);
                }
                else if ((curPile.redealType!=pile.redealTypes.none) && (curPile.redealFrom!=pile.pileTypes.none))
                {
                    //Redeal symbol, or number of redeals remaining if it fits in a single digit
                    if (curPile.redealNum==0)
                    {
                        if (curPile.redealType==pile.redealTypes.shiftTopToBottom)
                        {
                            if (gameLayout.doneShifting)
                                placeSymbol=graphics.cardSymbols.forbidden;
                            else
                                placeSymbol=graphics.cardSymbols.rearrange;
                        }
                        else
                            placeSymbol=graphics.cardSymbols.redeal;
                    }
                    else if ((curPile.redealsRemaining<0) || (curPile.redealsRemaining>=10))
                        placeSymbol=graphics.cardSymbols.redeal;
                    else
                    {
                        handNum=graphics.convertCardSymbolToValue(graphics.cardSymbols.num0);
                        placeSymbol=graphics.convertValueToCardSymbol(handNum+curPile.redealsRemaining);
                    }
                }
                else if ((gameLayout.customRule==layout.customRules.gaps) || (gameLayout.customRule==layout.customRules.montana) || (gameLayout.customRule==layout.customRules.maze))
                    placeSymbol=graphics.cardSymbols.none;
                else if (((gameLayout.customRule==layout.customRules.decade) || (gameLayout.customRule==layout.customRules.sevenUp) || (gameLayout.customRule==layout.customRules.accordion)) &&
                         (curPile.pileType==pile.pileTypes.tableau))
                    placeSymbol=graphics.cardSymbols.none;
                else if (((gameLayout.customRule==layout.customRules.numberFourteen) || (gameLayout.customRule==layout.customRules.monteCarlo)) && (curPile.pileType==pile.pileTypes.stock))
                    placeSymbol=graphics.cardSymbols.rearrange;
                else if ((gameLayout.customRule==layout.customRules.microbe) && gameLayout.stockAllEmpty && gameLayout.wasteAllEmpty && (curPile.pileType==pile.pileTypes.tableau))
                    placeSymbol=graphics.cardSymbols.forbidden;
                else if (curPile.buildEmpty==pile.buildEmptyTypes.none)
                    placeSymbol=((curPile.pileType==flippingBackTo) && (curPile.flipDestination!=flippingBackTo)) ? graphics.cardSymbols.indirect :
                                (curPile.pileType==toppingUpBackTo) ? graphics.cardSymbols.indirect :
                                ((gameLayout.customRule==layout.customRules.headsAndTails)&& (curPile.pileType==pile.pileTypes.tableau)) ? graphics.cardSymbols.indirect : graphics.cardSymbols.forbidden;
                else if (curPile.buildEmpty==pile.buildEmptyTypes.baseRank)
                {
                    if (curPile.buildFromStock)
                        //If player is dragging from stock or waste pile, symbol is no visible
                        placeSymbol=(dragCardSource==-1) || (gameLayout.pileArray[dragPileSource].pileType==pile.pileTypes.stock)
                                ||  (gameLayout.pileArray[dragPileSource].pileType==pile.pileTypes.waste) ? graphics.cardSymbols.none : backPlaceSymbol;
                    else
                        placeSymbol=permPlaceSymbol;
                }
                else if (curPile.buildEmpty==pile.buildEmptyTypes.antibaseRank)
                {
                    if (curPile.rulePlayTo==pile.playToTypes.fullSequence)
                        placeSymbol=graphics.cardSymbols.rankK2A;
                    else if (curPile.buildFromStock)
                        //If player is dragging from stock or waste pile, symbol is no visible
                        placeSymbol=(dragCardSource==-1) || (gameLayout.pileArray[dragPileSource].pileType==pile.pileTypes.stock)
                                ||  (gameLayout.pileArray[dragPileSource].pileType==pile.pileTypes.waste) ? graphics.cardSymbols.none : backPlaceSymbol;
                    else
                        placeSymbol=backPlaceSymbol;
                }
                else if (curPile.buildEmpty==pile.buildEmptyTypes.specificRank)
                    placeSymbol=graphics.convertValueToCardSymbol(curPile.buildEmptyRank+graphics.convertCardSymbolToValue(graphics.cardSymbols.rankA));
                else if ((curPile.buildEmpty==pile.buildEmptyTypes.basePlusOne) && (gameLayout.baseRank>=0))
                {
                    //Base rank plus one (aces-high)
                    handNum=gameLayout.baseRank+1;
                    if (handNum>=13)
                        handNum-=13;

                    placeSymbol=graphics.convertValueToCardSymbol(handNum+graphics.convertCardSymbolToValue(graphics.cardSymbols.rankA));
                }

                //Determine drop status
                boolean placeDrop=false;

                if (i==dragPileDrop)
                    placeDrop=(curPile.indexWithinLayout!=dragPileSource) || (curDragPile.numberOfCards==0);
                else if (queryMove)
                    placeDrop=((curPile.indexWithinLayout==queryDestPile1) || (curPile.indexWithinLayout==queryDestPile2)) && (curPile.numberOfCards==0);

                //Render place holder
                activeCamera.push();

                activeCamera.setLoc(curPile.renderLocationX, curPile.renderLocationY, curPile.renderLocationZ+gameLayout.depthPlaceHolder);

                if ((curPile.spokeRadiusViaX==0.0) && (curPile.spokeRadiusViaY==0.0))
                {
                    if (curPile.renderCardAngle!=0.0)
                        activeCamera.setAngle(curPile.renderCardAngle, 0.0, 0.0, 1.0);
                }
                else
                    activeCamera.setAngle(curPile.renderCardAngle+curPile.spokeDirection-90.0, 0.0, 0.0, 1.0);

                //Half-size place holders for auxiliary piles with no play rules
                if ((curPile.pileType==pile.pileTypes.auxiliary) && (curPile.rulePlayTo==pile.playToTypes.none) && (curPile.rulePlayFrom==pile.playFromTypes.none))
                    activeCamera.setScale(gameLayout.cardScale*0.5);
                else
                    activeCamera.setScale(gameLayout.cardScale);

                graphics.active.renderPlaceHolder(activeRenderer, placeSymbol, placeDrop);

                activeCamera.pop();
            }
        }
    }

    //Card shadows through the stencil buffer, unless paused
    if (!activeRenderer.paused || fireworksActive || uiLightingOn)
    {
        //Set rendering state (clear stnecil buffer)
        activeRenderer.setStencilMode(renderer.stencilModes.reset);
        activeRenderer.setStencilMode(renderer.stencilModes.creation);
        activeRenderer.setColorMode(false);
        activeRenderer.setDepthMode(false);
        activeRenderer.setDepthTestMode(renderer.depthTestModes.disabled);

        //Card stencil buffer
        for (int i=0; i<gameLayout.numberOfCards; i++)
        {
            boardCard=gameLayout.cardArray[gameLayout.cardOrder[i]];
            curPile=gameLayout.pileArray[boardCard.indexOfPile];

            boolean showFace=(accordionCard==null) || (boardCard.valueMaster!=accordionCard.valueMaster);

            //Visibility status
            if (showFace && ((curPile.numberOfCards==0) || curPile.cardArray[0].isHidden || (curPile.isHidden && !boardCard.isAnimating(true))))
                renderCard(activeRenderer, boardCard, true, true);
            else
                renderCard(activeRenderer, boardCard, true, false);
        }

        //Stock pile, if necessary
        if (graphics.fastGraphics)
            graphics.active.renderCardDeck(activeRenderer, gameLayout, true);

        //Set rendering state (colour and depth buffer)
        activeRenderer.setDepthTestMode(renderer.depthTestModes.closerOrEqual);
        activeRenderer.setColorMode(true);
        activeRenderer.setStencilMode(renderer.stencilModes.renderInside);

        //Table inside stencil buffer
        activeCamera.push();
        activeCamera.setLoc(0.0, 0.0, gameLayout.depthShadow);
            graphics.active.renderCardTable(activeRenderer, gameLayout.radiusLayoutX, gameLayout.radiusLayoutY, true);
        activeCamera.pop();

        //Set rendering state (restore)
        activeRenderer.setStencilMode(renderer.stencilModes.disabled);
        activeRenderer.setDepthMode(true);
    }

    calcCrosswordScore(activeRenderer);

    //Cards
    for (int i=0; i<gameLayout.numberOfCards; i++)
    {
        boardCard=gameLayout.cardArray[gameLayout.cardOrder[i]];
        curPile=gameLayout.pileArray[boardCard.indexOfPile];

        boolean showFace=(accordionCard==null) || (boardCard.valueMaster!=accordionCard.valueMaster);

        //Visibility status
        if (showFace && ((curPile.numberOfCards==0) || curPile.cardArray[0].isHidden || (curPile.isHidden && !boardCard.isAnimating(true))))
            renderCard(activeRenderer, boardCard, false, true);
        else
            renderCard(activeRenderer, boardCard, false, false);
    }

    //Stock pile, if necessary
    if (graphics.fastGraphics)
        graphics.active.renderCardDeck(activeRenderer, gameLayout, false);

    //Arrow, if appropriate
    if (queryMove)
    {
        //Dimensions
        double arrowWidth, arrowLength, arrowStep, shaftLength;
        double depthDragPile, pingPongAnimation;
        double destX, destY, destZ;
        double destX2, destY2, destZ2;

        arrowWidth=gameLayout.cardScale*0.05;
        arrowLength=gameLayout.radiusCardDiagonal*0.75;
        arrowStep=arrowLength*0.125;

        pingPongAnimation=activeRenderer.timingCycle(1.0, renderer.cycles.pingPong);
        pingPongAnimation=1.0-pingPongAnimation;

        //Render arrow
        depthDragPile=gameLayout.depthDragPile;
        curPile=gameLayout.pileArray[queryDestPile1];

        if (curPile.numberOfCards!=0)
        {
            boardCard=curPile.cardArray[curPile.numberOfCards-1];

            destX=boardCard.locationX;
            destY=boardCard.locationY;
            destZ=boardCard.locationZ;
        }
        else
        {
            destX=curPile.locationX;
            destY=curPile.locationY;
            destZ=curPile.locationZ;
        }

        curPile=gameLayout.pileArray[queryDestPile2];

        if (curPile.numberOfCards!=0)
        {
            boardCard=curPile.cardArray[curPile.numberOfCards-1];

            destX2=boardCard.locationX;
            destY2=boardCard.locationY;
            destZ2=boardCard.locationZ;
        }
        else
        {
            destX2=curPile.locationX;
            destY2=curPile.locationY;
            destZ2=curPile.locationZ;
        }

        boardCard=gameLayout.pileArray[querySourcePile].cardArray[querySourceCard];

        shaftLength=arrowLength+(arrowStep*pingPongAnimation);
        renderArrow(activeRenderer, arrowWidth, arrowLength, shaftLength,
                    boardCard.locationX, boardCard.locationY, boardCard.locationZ+depthDragPile,
                    destX, destY, destZ+depthDragPile);

        shaftLength=arrowLength+(arrowStep*(1.0-pingPongAnimation));
        renderArrow(activeRenderer, arrowWidth, arrowLength, shaftLength,
                    boardCard.locationX, boardCard.locationY, boardCard.locationZ+depthDragPile,
                    destX2, destY2, destZ2+depthDragPile);
    }

    //Poker hands, if appropriate
    if ((gameLayout.customRule==layout.customRules.pokerSolitaire) && (gameLayout.numberOfPiles>kPokerPiles[9]))
    {
        double modelRadius, modelDepth;
        pile curPile1;

        createPokerModels();

        modelRadius=gameLayout.radiusCardDiagonal*0.35;
        modelDepth=gameLayout.depthCard*2.75;

        for (int i=0; i<10; i++)
            if ((pokerHands[i]!=0) || !gameLayout.tableauHasEmpty)
            {
                curPile1=gameLayout.pileArray[kPokerPiles[i]];

                activeCamera.push();

                if (i<5)
                    activeCamera.setLoc(curPile1.renderLocationX, curPile1.renderLocationY+(gameLayout.radiusCardY*0.75), modelDepth);
                else
                    activeCamera.setLoc(curPile1.renderLocationX, curPile1.renderLocationY-(gameLayout.radiusCardY*0.75), modelDepth);

                activeCamera.setScale(modelRadius);

                if (i>=5)
                    activeCamera.setAngle(15.0, 0.0, 0.0, 1.0);

                pokerModels[pokerHands[i]].render(activeRenderer);

                activeCamera.pop();
            }
    }

    //Cribbage hands, if appropriate
    if ((gameLayout.customRule==layout.customRules.cribbageSquare) && (gameLayout.numberOfPiles>kCribbagePiles[7]))
    {
        double modelRadius, modelDepth;
        pile curPile1, curPile2;

        modelRadius=gameLayout.radiusCardDiagonal*0.30;
        modelDepth=gameLayout.depthCard*2.75;

        for (int i=0; i<9; i++)
            if ((cribbageScores[i]!=0) || !gameLayout.tableauHasEmpty)
            {
                curPile1=gameLayout.pileArray[kCribbagePiles[i]];

                activeCamera.push();

                if (i<4)
                {
                    curPile2=gameLayout.pileArray[kCribbagePiles[i]+1];
                    activeCamera.setLoc((curPile1.renderLocationX+curPile2.renderLocationX)*0.5, curPile1.renderLocationY+(gameLayout.radiusCardY*0.75), modelDepth);
                }
                else if (i<8)
                {
                    activeCamera.setLoc(curPile1.renderLocationX, curPile1.renderLocationY-(gameLayout.radiusCardY*0.75), modelDepth);
                    activeCamera.setAngle(12.0, 0.0, 0.0, 1.0);
                }
                else
                    activeCamera.setLoc(curPile1.renderLocationX, curPile1.renderLocationY-(gameLayout.radiusCardY*0.75), modelDepth);

                activeCamera.setScale(modelRadius);

                cribbageModels[i].render(activeRenderer);

                activeCamera.pop();
            }
    }

    //Message, if appropriate
    if (messageModel.textString.length()!=0)
    {
        double modelRadius;

        modelRadius=gameLayout.radiusCardDiagonal*0.50;

        activeCamera.push();

        if (messageIsGeneric)
            activeCamera.setLoc(0.0, modelRadius-gameLayout.radiusLayoutY, gameLayout.depthCard*4.0);
        else if ((gameLayout.customRule==layout.customRules.decade) || (gameLayout.customRule==layout.customRules.sevenUp))
            activeCamera.setLoc(0.0, gameLayout.radiusCardAndMarginY+modelRadius, gameLayout.depthCard*1.25);
        else if ((gameLayout.customRule==layout.customRules.fifteens) && (gameLayout.numberOfPiles>=2))
        {
            //Values are used multiple times below, assist in code readability
            double layout1LocationX, layout2LocationX;
            double layout1LocationY, layout2LocationY;

            layout1LocationX=gameLayout.pileArray[0].locationX;
            layout2LocationX=gameLayout.pileArray[1].locationX;

            layout1LocationY=gameLayout.pileArray[0].locationY;
            layout2LocationY=gameLayout.pileArray[1].locationY;

            //Center message between the first two piles
            activeCamera.setLoc((layout1LocationX+layout2LocationX)*0.5, (layout1LocationY+layout2LocationY)*0.5, gameLayout.depthCard*1.25);
        }
        else if (gameLayout.customRule==layout.customRules.theFort)
        {
            //Bottom right corner of the layout
            activeCamera.setLoc(gameLayout.radiusLayoutX-((messageModel.fullRadiusX+0.25)*modelRadius),
                                (messageModel.fullRadiusY*modelRadius)-gameLayout.radiusLayoutY, gameLayout.depthCard*1.25);
        }
        else if ((gameLayout.customRule==layout.customRules.pokerSolitaire) || (gameLayout.customRule==layout.customRules.cribbageSquare))
        {
            pile curPile1;

            //End game pile, unless the stock is to be used instead
            curPile1=(gameLayout.endGameIndex>=0) ? gameLayout.pileArray[gameLayout.endGameIndex] : null;

            if (((curPile1==null) || !curPile1.isHidden || (gameLayout.reserveIndex1>=0) ||
                 (gameLayout.customRule==layout.customRules.cribbageSquare)) && (gameLayout.stockIndex1>=0))
                curPile1=gameLayout.pileArray[gameLayout.stockIndex1];

            if (curPile1!=null)
                activeCamera.setLoc(curPile1.renderLocationX, curPile1.renderLocationY, gameLayout.depthCard*2.75);
        }
        else
            activeCamera.setLoc(0.0, modelRadius-gameLayout.radiusLayoutY, gameLayout.depthCard*4.0);

        //Render and reset
        activeCamera.setScale(modelRadius);

        double realValue;

        //Cap time remaining at one
        realValue=messageTimeRemaining;
        if (realValue>1.0)
            realValue=1.0;

        messageModel.render(activeRenderer, realValue);

        activeCamera.pop();
    }

    //Firefly effect for pause menu, if necessary
    if (activeRenderer.paused && !fireworksActive && !uiLightingOn)
    {
        int numFireflies;

        //Draw as many fireflies as are required
        numFireflies=graphics.fastGraphics ? 1 : kFireflyMaxNum;
        rotateAngle=gameLayout.radiusLayoutDiagonal*0.014;

        for (int i=0; i<numFireflies; i++)
        {
            //Matrix stack and user matrix
            activeCamera.push();

            //Animation location
            activeCamera.setLoc(fireflyArray[i].locationsX[0]*gameLayout.radiusLayoutX*1.2, fireflyArray[i].locationsY[0]*gameLayout.radiusLayoutY*1.2,
                                (fireflyArray[i].locationsZ[0]+0.75)*gameLayout.radiusLayoutDiagonal*0.1);

            //Animation scale
            activeCamera.setScale(rotateAngle);

            //Render
            fireflyModel.render(activeRenderer);

            activeCamera.pop();
        }
    }

    //Fireworks show, if active
    theFireworks.renderFrame(activeRenderer);

    //Attenuation restore
    activeRenderer.activeLights.attenuationRestoreScale();

    if (getReadyTime!=0.0)
        activeRenderer.activeLights.attenuationRestoreScale();

    //Pop
    activeCamera.popUserMatrix();
    activeCamera.pop();
}

    /** this method processes the current frame at the given time. */
    public void processFrame(renderer appRenderer, double touchXSign, double touchYSign,
                             double motionX, double motionY)
    {
        int touchMotionIndex, pileIndex, cardIndex;
        double diffX, diffY;
        pile touchedPile, newPile, dropPile;
        card touchedCard, dropCard;
        boolean newGameWon;

        animationActive = false;

        // the tutorial passes -8, -8 instead of a touch location
        final boolean inTutorial = motionX == -8 && motionY == -8;

        for (touchMotionIndex = 0; touchMotionIndex < kFireflyMaxNum; touchMotionIndex++) fireflyArray[touchMotionIndex].processFrame(appRenderer.elapsedTime);

        if (helpIsActive && !inTutorial) gameHelp.processFrame(appRenderer, motionX, motionY);

        // dynamically change the number of firework bursts to eliminate lag
        if (fireworksActive) {
            if (fpsFastGraphics != graphics.fastGraphics) {
                fpsFastGraphics = graphics.fastGraphics;
                if (fpsFastGraphics) setMaxFireworks();
            }
            fpsElapsedFrames++;
            fpsElapsedTime += appRenderer.elapsedTime;
            if (fpsElapsedTime >= 1.0) {
                final double elapsedSeconds = fpsElapsedTime;
                touchMotionIndex = fpsElapsedFrames;
                fpsElapsedTime = 0.0;
                fpsElapsedFrames = 0;

                // once a second, lower the fireworks level if the frame rate is too low
                if ((touchMotionIndex / elapsedSeconds) < 14 && theFireworks.fireworksLevel > 0) theFireworks.setLevel(theFireworks.fireworksLevel - 1);
            }
        }
        theFireworks.processFrame(appRenderer, gameLayout.radiusLayoutDiagonal);
        fireworksDim = theFireworks.fireworksDim;

        if (messageTimeRemaining != 0.0) {
            messageTimeRemaining -= appRenderer.elapsedTime;
            if (messageTimeRemaining <= 0.0) {
                messageTimeRemaining = 0.0;
                messageIsGeneric = false;
            }
        }

        if (appRenderer.paused && !layoutAnimating) return;

        if (getReadyTime != 0.0 && !appRenderer.paused) {
            getReadyTime -= appRenderer.elapsedTime;
            if (getReadyTime < 0.0) getReadyTime = 0.0;
        }

        if (gameLayout.customRule == layout.customRules.duchessOfLuynes && luynesWasteIndex >= 0 && !animationActive) {
            newPile = gameLayout.pileArray[luynesWasteIndex];
            luynesWasteIndex = -1;
            newPile.rulePlayFrom = pile.playFromTypes.topCard;
            newPile.spreadType = pile.spreadTypes.spreadRecent;
            gameLayout.repositionLayout(false);
        }

        boolean allCardsStacked = false;

        if (!inTutorial) {
            gameLayout.processFrame(appRenderer.elapsedTime, true);

            for (pileIndex = 0; pileIndex < gameLayout.numberOfPiles; pileIndex++) {
                newPile = gameLayout.pileArray[pileIndex];
                newPile.processFrame(appRenderer.elapsedTime);
                if (newPile.isAnimating()) animationActive = true;

                if (newPile.numCardsToDiscard != 0) {
                    touchMotionIndex = newPile.numberOfCards - newPile.numCardsToDiscard;

                    if (gameLayout.customRule == layout.customRules.decade || gameLayout.customRule == layout.customRules.sevenUp) {
                        // find them in wherever they are
                        touchMotionIndex = gameLayout.selectedCard1;
                    }
                    if (touchMotionIndex < 0) touchMotionIndex = 0;

                    // wait until the drag and the discarded cards' animations have finished
                    if (dragPileIndex != -1) diffX = 1.0; else diffX = 0;

                    for (cardIndex = 0; diffX == 0 && cardIndex < newPile.numCardsToDiscard; cardIndex++) {
                        if (touchMotionIndex + cardIndex >= 0) {
                            if (newPile.cardArray[touchMotionIndex + cardIndex].isAnimating(false)) diffX = 1.0;
                        }
                    }

                    if (diffX == 0) {
                        // look for the discard pile, remembering the last waste pile before it
                        for (cardIndex = 0, diffY = -1; cardIndex < gameLayout.numberOfPiles; cardIndex++) {
                            if (gameLayout.pileArray[cardIndex].pileType == pile.pileTypes.discard) break;
                            if (gameLayout.pileArray[cardIndex].pileType == pile.pileTypes.waste) diffY = cardIndex;
                        }
                        if (cardIndex == gameLayout.numberOfPiles && diffY >= 0) cardIndex = (int) diffY;
                        else if (cardIndex == gameLayout.numberOfPiles) cardIndex = 0;

                        if (gameLayout.customRule == layout.customRules.decade || gameLayout.customRule == layout.customRules.sevenUp
                            || gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets) {
                            for (int hilightIndex = 0; hilightIndex < newPile.numCardsToDiscard; hilightIndex++) newPile.cardArray[touchMotionIndex + hilightIndex].isHilighted = false;
                            gameLayout.selectedCard1 = gameLayout.selectedCard2 = -1;
                        }

                        gameLayout.pileArray[cardIndex].transferCards(newPile, touchMotionIndex, newPile.numCardsToDiscard, card.animationTypes.fancy, !newPile.isHidden);
                        newPile.numCardsToDiscard = 0;

                        playSound(soundEffects.cardMove, 1.0);

                        gameLayout.processStateChange();
                        if (gameLayout.doAutoTopUp()) gameLayout.processStateChange();
                        if (!demoModeOn) saveCurrentState(true); else determineScore();
                    }
                }
            }

            // demo mode plays and flips on its own; eagle wing always flips automatically
            boolean autoPlayRestricted = demoModeOn || autoPlayOn;
            boolean autoFlipRestricted;
            if (demoModeOn || autoFlipOn || gameLayout.customRule == layout.customRules.eagleWing) autoFlipRestricted = true;
            else autoFlipRestricted = false;

            // demo play runs unless the demo is showing the saved state of the current game
            final int savedStateGameIndex = houseOfCards ? gameIndexOfHouseState : gameIndexOfSaveState;
            boolean aboutToRunDemoPlay = demoModeOn && (!useSaveState || gameListIndex != savedStateGameIndex || numberOfStates == 0);
            boolean notAnimating = !dealIsAnimating && accordionCard == null && !appRenderer.paused && dragPileIndex == -1;

            // while help is active, only demo play may continue
            if (!aboutToRunDemoPlay && helpIsActive) notAnimating = false;

            if (screenshotMode || suppressDemo) autoFlipRestricted = autoPlayRestricted = aboutToRunDemoPlay = false;

            touchMotionIndex = 0;

            // look for automatic moves only when nothing is moving and auto play is allowed now
            if (notAnimating && canAutoPlayNow && (autoPlayRestricted || autoFlipRestricted)) {
                touchMotionIndex = gameLayout.doAutoPlay(appRenderer.elapsedTime, autoPlayRestricted, autoFlipRestricted);

                if (touchMotionIndex != 0) {
                    // a negative result is a flip, a positive one a move
                    playSound((touchMotionIndex < 0) ? soundEffects.cardFlip : soundEffects.cardMove, 1.0);

                    demoDidSomething = true;
                    setTailbone(true);

                    if (touchMotionIndex > 0) gameLayout.numberOfMoves++;
                    else if (gameLayout.customRule == layout.customRules.cribbageSquare) determineScore();

                    if (gameLayout.doAutoTopUp()) gameLayout.processStateChange();

                    if (dragPileIndex == -1) {
                        if (!demoModeOn) {
                            // a run of automatic moves shares one undo state
                            if (!lastStateWasAutoPlay && touchMotionIndex >= 0) createUndo(layout.stateTypes.autoPlay); else saveCurrentState(true);

                            lastStateWasAutoPlay = touchMotionIndex > 0;
                        } else if (demoModeOn) determineScore();
                    }
                }
            } else touchMotionIndex = 0;

            // demo play waits until nothing is moving
            if (aboutToRunDemoPlay && (!notAnimating || touchMotionIndex != 0 || animationActive)) aboutToRunDemoPlay = false;
            else if (aboutToRunDemoPlay) {
                for (cardIndex = 0; cardIndex < gameLayout.numberOfCards; cardIndex++) {
                    if (gameLayout.cardArray[cardIndex].isAnimating(false)) {
                        animationActive = true;
                        aboutToRunDemoPlay = false;
                        break;
                    }
                }
            }

            if (aboutToRunDemoPlay) {
                // after a finished demo game, wait a while before dealing the next one
                if (demoWaitTime != 0.0) {
                    demoWaitTime -= appRenderer.elapsedTime;
                    if (demoWaitTime <= 0.0) {
                        startNewGame(appRenderer, startTypes.unchanged, false);
                        playSound(soundEffects.shuffle, 1.0);
                        return;
                    }
                } else {
                    // if it is time to do a new move...
                    demoPlayTime -= appRenderer.elapsedTime;
                    if (demoPlayTime <= 0.0) {
                        // fifteens and triplets are played more slowly
                        if (gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets) demoPlayTime = kDemoIntervalLong;
                        else demoPlayTime = kDemoInterval;

                        if (gameHasBeenWon || !doDemoPlay(false)) {
                            // no move was made: wait, then deal a new game
                            if (!animationActive) {
                                demoWaitTime = 4;
                                return;
                            }
                        } else {
                            gameLayout.numberOfMoves++;
                            if (gameLayout.doAutoTopUp()) gameLayout.processStateChange();
                            determineScore();
                        }
                    }
                }
            } else if (gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets)
                demoPlayTime = kDemoIntervalLong; else demoPlayTime = kDemoInterval;

            // check whether the game is won
            allCardsStacked = (gameStats.currentCards == gameLayout.numberOfCards);
            if (gameLayout.customRule == layout.customRules.crossword || gameLayout.customRule == layout.customRules.crosswordEasy) {
                allCardsStacked = crosswordIsWon;
            }
            if (gameLayout.customRule == layout.customRules.pokerSolitaire) {
                // the tableau must be full and the score at least 200
                allCardsStacked = !gameLayout.tableauHasEmpty && gameStats.currentCards >= 200;

                // show the end game pile only while the game can be ended
                if (gameLayout.endGameIndex >= 0 && !demoModeOn) {
                    gameLayout.pileArray[gameLayout.endGameIndex].isHidden = !(allCardsStacked && !gameHasBeenWon);
                }
            }

            // cribbage square: full tableau, at least 61 points and the stock's top card face up
            if (gameLayout.customRule == layout.customRules.cribbageSquare && gameLayout.stockIndex1 >= 0) {
                newPile = gameLayout.pileArray[gameLayout.stockIndex1];
                allCardsStacked = !gameLayout.tableauHasEmpty && gameStats.currentCards >= 61 &&
                    newPile.cardArray[newPile.numberOfCards - 1].isFaceUp;

                // show the end game pile only while the game can be ended
                if (gameLayout.endGameIndex >= 0 && !demoModeOn) {
                    gameLayout.pileArray[gameLayout.endGameIndex].isHidden = !(allCardsStacked && !gameHasBeenWon);
                }
            }

            // with an end game pile, the player's game only counts as won once it has been ended
            if (allCardsStacked && gameLayout.endGameIndex >= 0 && !gameHasBeenEnded && !demoModeOn) allCardsStacked = false;
        }

        if (dragPileIndex != -1) {
            touchedPile = gameLayout.pileArray[dragPileIndex];
        } else touchedPile = null;

        if (touchedPile != null && touchedPile.numberOfCards == 0) {
            // an empty dragged pile can only be dropped back onto its own place
            if (!inTutorial && appRenderer.activeCamera.unprojectPoint(motionX, motionY, gameLayout.depthPlaceHolder, reusableVector3)) {
                touchLocX = reusableVector3.x;
                touchLocY = reusableVector3.y;
                dragPileDrop = gameLayout.pointToEmptyPile(touchLocX, touchLocY, false);
                if (dragPileDrop != dragPileIndex) dragPileDrop = -1;
            }
        } else if (touchedPile != null
            && (inTutorial || appRenderer.activeCamera.unprojectPoint(motionX, motionY, gameLayout.depthCard, reusableVector3))) {
            if (inTutorial) {
                // in the tutorial, move the pile by the swipe velocity
                diffX = userSwipe.swipeVelocityX * 0.4;
                diffY = userSwipe.swipeVelocityY * 0.4;
            } else {
                diffX = reusableVector3.x - touchLocX;
                diffY = reusableVector3.y - touchLocY;
                touchLocX = reusableVector3.x;
                touchLocY = reusableVector3.y;
                if (userSwipe.swipeIsTracking) userSwipe.swipeProcess(touchLocX, touchLocY, appRenderer.elapsedTime);
            }

            touchedPile.locationX += diffX;
            touchedPile.locationY += diffY;
            touchedPile.hubX += diffX;
            touchedPile.hubY += diffY;

            touchedPile.calculateSpread(false);

            // while the drag card has not been dropped, do a detection pass every frame
            if (!gameHasBeenWon) {
                if (gameLayout.customRule == layout.customRules.accordion) {
                    dropCard = gameLayout.findDropCard(touchedPile.cardArray[0],
                        gameLayout.pileArray[dragPileSource], dragCardSource, dragCardOrigX, dragCardOrigY, layout.dropTypes.closest);
                    if (dropCard != null) {
                        dragCardDrop = dropCard.indexWithinPile;
                        dragPileDrop = gameLayout.pileArray[dropCard.indexOfPile].indexWithinLayout;
                    } else {
                        dragCardDrop = dragCardSource;
                        dragPileDrop = dragPileSource;
                    }
                } else {
                    dropPile = gameLayout.findDropPile(touchedPile,
                        0, gameLayout.pileArray[dragPileSource], dragCardSource, layout.dropTypes.closest);
                    if (dropPile != null) dragPileDrop = dropPile.indexWithinLayout;
                    else dragPileDrop = dragPileSource;
                    dragCardDrop = -1;
                    if (gameLayout.customRule == layout.customRules.brigade && dropPile != null && dropPile.pileType == pile.pileTypes.reserve) {
                        dropCard = gameLayout.findDropCard(touchedPile.cardArray[0],
                            gameLayout.pileArray[dragPileSource], dragCardSource, dragCardOrigX, dragCardOrigY, layout.dropTypes.autoMove);
                        if (dropCard != null) dragCardDrop = dropCard.indexWithinPile;
                    }
                }
            }

            // in the tutorial the pile is moved only for the drop test, so put it back
            if (inTutorial) {
                touchedPile.locationX -= diffX;
                touchedPile.locationY -= diffY;
                touchedPile.hubX -= diffX;
                touchedPile.hubY -= diffY;
                touchedPile.calculateSpread(false);
            } else {
                if (dragPileDrop == dragPileSource) {
                    if (dragCardDrop != dragCardSource && dragCardDrop != -1) {
                        disableShowMoves = true;
                    }
                } else disableShowMoves = true;
            }
        }

        if (inTutorial) return;

        // advance every card's animation and see whether any is still moving
        for (touchMotionIndex = 0; touchMotionIndex < gameLayout.numberOfCards; touchMotionIndex++) {
            touchedCard = gameLayout.cardArray[touchMotionIndex];

            touchedCard.processFrame(appRenderer.elapsedTime);

            if (touchedCard.isAnimating(false)) animationActive = true;
            else if (accordionCard != null && touchedCard.valueMaster == accordionNextCard.valueMaster) {
                if (!accordionCard.isAnimating(false)) accordionCard = accordionPrevCard = accordionNextCard = null;
            }
        }

        if (!animationActive) dealIsAnimating = layoutAnimating = false;

        if (appRenderer.paused) return;

        if (allCardsStacked && !gameHasBeenWon) {
            newGameWon = true;
        } else {
            newGameWon = false;
        }

        // save the won state only for a user playing the actual game
        if (newGameWon) {
            gameHasBeenWon = true;
            if (!demoModeOn && useSaveState) {
                if (houseOfCards) myPrefs.writeBoolean("house_game_is_won", gameHasBeenWon); else myPrefs.writeBoolean("game_is_won", gameHasBeenWon);
            }
        }

        diffX = 0;
        boolean userCanPlay = !gameHasBeenWon && getReadyTime == 0.0 && !helpIsActive && !demoModeOn;
        if (userCanPlay) diffX = appRenderer.elapsedTime;

        if (!demoModeOn) {
            curGameStateToStats(diffX, false, newGameWon, newGameWon);
        }

        if (gameHasBeenWon && !fireworksActive && getReadyTime == 0.0 && !demoModeOn && !animationActive) {
            theFireworks.fireworksDim = 0.0;
            fireworksDim = 0.0;
            theFireworks.fireworksActive = true;
            fireworksActive = true;
            fpsElapsedTime = 0.0;
            fpsElapsedFrames = 0;
            fpsFastGraphics = graphics.fastGraphics;
            setMaxFireworks();
            uiChanged = true;
        }
    }
	
	public boolean processTouchPress(renderer glRenderer, double posX, double posY, double floorX, double floorY, int touchID, boolean touchConsumed)
	{	
		if(touchConsumed) return false;
		
		if(helpIsActive)
		{
			return gameHelp.processTouchPress(glRenderer, floorX, floorY); 
		}
		
		if(glRenderer.paused) return false;
		
		if(dragPileIndex != -1)
		{
			processTouchRelease(glRenderer, touchConsumed, false);
		}
		
		// now prepare to pick up new drag card
		if(glRenderer.activeCamera.unprojectPoint(floorX, floorY, gameLayout.depthCard, reusableVector3) == false) return false;
		
		touchLocX = reusableVector3.x;
		touchLocY = reusableVector3.y;
		
		graceBeingUsed = false;
		
		int cardIndex = gameLayout.pointToCard(touchLocX, touchLocY, false);
		if(cardIndex != -1)
		{
			card cardClicked = gameLayout.cardArray[cardIndex];
			pile pileClicked = gameLayout.pileArray[cardClicked.indexOfPile];
			
			if(processQuery(glRenderer, pileClicked)) return true;

			// pressing the face-down top card of a flipping stock releases it at once
			boolean doCellQuery = false;
			if(pileClicked.pileType == pile.pileTypes.stock)
			{
				if(pileClicked.flipNum != 0 && cardClicked.isFaceUp == false  && cardClicked.indexWithinPile == pileClicked.numberOfCards - 1)
				{
					doCellQuery = true;
				}
			}

			userSwipe.swipeBegin(touchLocX, touchLocY);
				
			// in leapfrog a tableau press picks up the pile's master card
			if(gameLayout.customRule == (layout.customRules.leapfrog) && pileClicked.pileType == pile.pileTypes.tableau)
			{
				int masterIndex = pileClicked.cardArray[0].valueMaster;
				cardClicked = gameLayout.cardArray[masterIndex];
				pileClicked = gameLayout.pileArray[cardClicked.indexOfPile];
			}
			
			// add card drag pile				
			dragPileSource = pileClicked.indexWithinLayout;
			dragCardSource = cardClicked.indexWithinPile;
			dragCardOrigX = cardClicked.locationX;
			dragCardOrigY = cardClicked.locationY;
			
			dragPileIndex = gameLayout.addPile(pileClicked.pileType, pileClicked.spreadType, cardClicked.locationX, cardClicked.locationY);
			pile dragPile = gameLayout.pileArray[dragPileIndex];
			
			pileClicked.dragPile = dragPile;
			dragPile.isBeingDragged = true;
			dragPile.locationZ = gameLayout.depthDragPile;
			dragPile.rulePlayFrom = pileClicked.rulePlayFrom;
			dragPile.radiusCardDiagonal = pileClicked.radiusCardDiagonal;
			dragPile.limited = pileClicked.limited;
			pileClicked.limited = false;
			dragPile.buildSuit = pileClicked.buildSuit;
			dragPile.buildRank = pileClicked.buildRank;
			dragPile.cardAngle = pileClicked.cardAngle;			
			dragPile.spreadDirection = pileClicked.spreadDirection;
			dragPile.spreadLengthMax = gameLayout.radiusCardDiagonal * 5;
			dragPile.spreadLengthFaceUp = pileClicked.spreadLengthFaceUp;
			dragPile.spreadLengthFaceDown = pileClicked.spreadLengthFaceDown;
			dragPile.spreadDepthStack = pileClicked.spreadDepthStack;
			dragPile.spreadMaxArc = pileClicked.spreadMaxArc;
			dragPile.spreadWeave = pileClicked.spreadWeave;
			dragPile.spreadFlipWeave = ((cardClicked.indexWithinPile & 1) != 0) ? true : false;	// odd index grabbed flips the weave of the drag pile
			if(dragPile.spreadType == pile.spreadTypes.arcCentered) dragPile.spreadType = pile.spreadTypes.arcClockwise;
			
			dragPile.spokeDirection = cardClicked.angleZ - dragPile.cardAngle + 90;
			dragPile.spokeRadiusViaX = pileClicked.spokeRadiusViaX; 
			dragPile.spokeRadiusViaY = pileClicked.spokeRadiusViaY;
			dragPile.hubX = pileClicked.hubX;
			dragPile.hubY = pileClicked.hubY;
			dragPile.hubRadius = pileClicked.hubRadius;
							
			// move cards into drag pile; removing a card shifts the next one into travIndex
			int travIndex = cardClicked.indexWithinPile;
			while(travIndex < pileClicked.numberOfCards)
			{
				card movingCard = pileClicked.cardArray[travIndex]; 
				pileClicked.removeCardFromPile(movingCard.indexWithinPile, false);
				dragPile.addCardToPile(movingCard, movingCard.isFaceUp, false, card.animationTypes.quick);
				
				// only one card is dragged for single-card play, or in La Belle Lucie without grace and no redeals left
				boolean lucieSingleCardOnly =  gameLayout.customRule == layout.customRules.laBelleLucie && gameLayout.graceUsed == false && gameLayout.pileArray[0].redealsRemaining == 0;
				if(pileClicked.rulePlayFrom == pile.playFromTypes.anySingleCard || lucieSingleCardOnly)
				{
					break;
				}
	
				// the Fort: an unmovable tableau card takes the rest of the pile as grace
				if(gameLayout.customRule == layout.customRules.theFort && gameLayout.graceUsed == false && movingCard.canMove == false && pileClicked.pileType == pile.pileTypes.tableau)
				{
					travIndex = pileClicked.numberOfCards;
					graceBeingUsed = true;
					disableShowMoves = true;
				}
			}
			
			if(										// these rules don't recompute the source pile's spread
				(gameLayout.customRule == layout.customRules.decade == false) && 
				(gameLayout.customRule == layout.customRules.sevenUp == false) && 
				(gameLayout.customRule == layout.customRules.accordion == false)
			)
			{
				pileClicked.calculateSpread(true);
			}
			
			gameLayout.calculateMaxSpread(dragPile);
			dragPile.calculateSpread(true);					
			setTailbone(true);
									
			if(doCellQuery == true)
			{
				processTouchRelease(glRenderer, touchConsumed, true);
			}

			return true;
		}
		
		dragPileIndex = gameLayout.pointToEmptyPile(touchLocX, touchLocY, false);
		dragPileDrop = dragPileIndex;
		dragPileSource = dragPileIndex;
		
		if(dragPileIndex != -1)
		{
			if(processQuery(glRenderer, gameLayout.pileArray[dragPileIndex]))
			{
				if(dragPileSource != -1) gameLayout.pileArray[dragPileSource].dragPile = null;
				dragPileIndex = -1;
				dragPileDrop = -1;
				dragPileSource = -1;
			}					
			return true;
		}
		
		if(queryMove) abortDragCards(glRenderer);
		
		return false;
	}


  public void processTouchRelease(renderer renderer, boolean cancelRelease, boolean didMouse) {
    // if specifically asked to cancel processing
    if (cancelRelease) {
      return;
    }


    // if help is active, grant it the event to process also
    if (helpIsActive && gameHelp.processTouchRelease(renderer, didMouse)) {
      uiChanged = true;
    }


    // deactivate swipe, if enabled
    if (userSwipe.swipeIsTracking) {
      userSwipe.swipeEnd();

      processFrame(renderer, 0.0, 0.0, -8.0, -8.0);
    }


    // initialize other local variables
    disableShowMoves = false;

    if (gameHasBeenWon) {
      dragPileDrop = -1;
      dragCardDrop = -1;
      didMouse = false;
    }


    // drop the card in another pile, if applicable
    pile sourcePile = dragPileIndex != -1 ? gameLayout.pileArray[dragPileIndex] : null;
    if ((sourcePile != null) && (sourcePile.numberOfCards == 0)) {
      if (dragPileDrop == dragPileIndex) {
        // handle redeal
        if (sourcePile.pileType == pile.pileTypes.endGame) {
          gameHasBeenEnded = true;
        } else if (((gameLayout.customRule == layout.customRules.numberFourteen) || (gameLayout.customRule == layout.customRules.monteCarlo)) && (sourcePile.pileType == pile.pileTypes.stock)) {
          invokeStock(sourcePile, null, true, true);
        } else {
          // only redeal if it is a redeal pile
          if (sourcePile.redealType != pile.redealTypes.none) {
            if (sourcePile.redealFrom != pile.pileTypes.none) {
              invokeStock(sourcePile, null, true, true);
            }
          }
        }
      }
    } else if (sourcePile != null) {
      // set drag velocities (allow "throwing" drag piles around to increase speed)
      for (int index1 = 0; index1 < sourcePile.numberOfCards; index1++) {
        sourcePile.cardArray[index1].velocityX = userSwipe.swipeVelocityX;
        sourcePile.cardArray[index1].velocityY = userSwipe.swipeVelocityY;
        sourcePile.cardArray[index1].velocityZ = 0.0;
      }

      // set when the cards were already moved using the grace
      boolean graceTransferred = false;

      // for accordion
      if (didMouse && ((gameLayout.customRule == layout.customRules.accordion))) {
        card newTarget = gameLayout.findDropCard(sourcePile.cardArray[0], gameLayout.pileArray[dragPileSource], dragCardSource, dragCardOrigX, dragCardOrigY, layout.dropTypes.autoMove);
        if (newTarget != null) {
          dragPileDrop = newTarget.indexOfPile;
          dragCardDrop = newTarget.indexWithinPile;
        }
      } else if (didMouse) {
        // determine where to auto move
        pile targetPile;
        if ((gameLayout.customRule == layout.customRules.acesUp) && gameLayout.acesUpCanDiscard(sourcePile, gameLayout.pileArray[dragPileSource])) {
          targetPile = gameLayout.pileArray[dragPileSource];
          targetPile.numCardsToDiscard = 1;
        } else {
          targetPile = gameLayout.findDropPile(sourcePile, 0, gameLayout.pileArray[dragPileSource], dragCardSource, layout.dropTypes.autoMove);
        }

        if ((targetPile != null) && (targetPile.indexWithinLayout != dragPileSource)) {
          dragPileDrop = targetPile.indexWithinLayout;

          if ((gameLayout.customRule == layout.customRules.brigade) && (targetPile.pileType == pile.pileTypes.reserve)) {
            card newTarget = gameLayout.findDropCard(sourcePile.cardArray[0], gameLayout.pileArray[dragPileSource], dragCardSource, dragCardOrigX, dragCardOrigY, layout.dropTypes.autoMove);
            if (newTarget != null)
              dragCardDrop = newTarget.indexWithinPile;
          } else if ((targetPile.pileType != pile.pileTypes.foundation) && (sourcePile.pileType != pile.pileTypes.foundation)) {
            // if the cards could also go to a foundation, ask instead of moving
            pile foundationPile = gameLayout.findDropPile(sourcePile, 0, gameLayout.pileArray[dragPileSource], dragCardSource, layout.dropTypes.foundationOnly);
            if ((foundationPile != null) && (foundationPile.indexWithinLayout != dragPileSource)) {
              querySourcePile = dragPileSource;
              querySourceCard = dragCardSource;
              queryNumCards = sourcePile.numberOfCards;
              queryDestPile1 = targetPile.indexWithinLayout;
              queryDestPile2 = foundationPile.indexWithinLayout;
              queryMove = true;
              dragPileDrop = -1;
            }
          }
        }
      } else if ((gameLayout.customRule == layout.customRules.numberFourteen) && !gameLayout.graceUsed && (sourcePile.pileType == pile.pileTypes.tableau)) {
        // automatically allow grace to be used
        if ((dragPileDrop == -1) || (dragPileDrop == dragPileSource)) {
          int buildSumSaved = gameLayout.pileArray[dragPileSource].buildSum;
          gameLayout.pileArray[dragPileSource].buildSum = -1;
          pile targetPile = gameLayout.findDropPile(sourcePile, 0, gameLayout.pileArray[dragPileSource], dragCardSource, layout.dropTypes.closest);
          gameLayout.pileArray[dragPileSource].buildSum = buildSumSaved;

          if ((targetPile != null) && (targetPile.indexWithinLayout != dragPileSource)) {
            dragPileDrop = targetPile.indexWithinLayout;
            gameLayout.graceUsed = true;
            transferCards(gameLayout.pileArray[dragPileSource], targetPile, 0, card.animationTypes.fancy, false);
            graceTransferred = true;
          }
        }
      }

      // always go back where you came from if there is no destination
      pile destPile = (dragPileDrop != -1) ? gameLayout.pileArray[dragPileDrop] : gameLayout.pileArray[dragPileSource];

      // determine where within the destination pile the card is inserted (-1 to add on top)
      int insertIndex;
      if ((gameLayout.customRule != layout.customRules.accordion) && (dragCardDrop == -1)) {
        if ((destPile.indexWithinLayout == dragPileSource) && (destPile.rulePlayFrom == pile.playFromTypes.anySingleCard)) {
          insertIndex = dragCardSource;
        } else if ((destPile.indexWithinLayout == dragPileSource) && (gameLayout.customRule == layout.customRules.laBelleLucie) && !gameLayout.graceUsed && (gameLayout.pileArray[0].redealsRemaining == 0)) {
          insertIndex = dragCardSource;
        } else {
          insertIndex = -1;
        }
      } else if (dragCardDrop == -1) {
        insertIndex = dragCardSource;
      } else if (gameLayout.customRule == layout.customRules.accordion) {
        insertIndex = dragCardDrop;
      } else {
        insertIndex = dragCardDrop + 1;
      }

      // determine if auto-flip needs to be done
      boolean doFlip = false;
      if (didMouse) {
        if ((sourcePile.numberOfCards == 1) && !sourcePile.cardArray[0].isFaceUp) {
          doFlip = true;
        }
      }
      if (doFlip) {
        if ((gameLayout.customRule == layout.customRules.gaps) ||
            (gameLayout.customRule == layout.customRules.montana) ||
            ((gameLayout.baseRank < 0) &&
                ((gameLayout.customRule == layout.customRules.queenOfItaly) ||
                (gameLayout.customRule == layout.customRules.generals) ||
                (gameLayout.customRule == layout.customRules.doubleFives) ||
                (gameLayout.customRule == layout.customRules.dutchess))) ||
            ((gameLayout.customRule == layout.customRules.crosswordEasy) && (sourcePile.pileType == pile.pileTypes.reserve)) ||
            ((gameLayout.customRule == layout.customRules.missingLink) && (sourcePile.pileType == pile.pileTypes.reserve) && (gameLayout.stockIndex1 >= 0) && (gameLayout.pileArray[gameLayout.stockIndex1].numberOfCards != 0)) ||
            ((gameLayout.customRule == layout.customRules.pokerSolitaire) && !gameLayout.tableauHasEmpty)) {
          doFlip = false;
        }
      } else if ((gameLayout.customRule == layout.customRules.crossword) && (sourcePile.pileType == pile.pileTypes.stock) && (sourcePile.numberOfCards == 1) && sourcePile.cardArray[0].isFaceUp && (sourcePile.cardArray[0].valueRank >= 10)) {
        doFlip = true;
      }

      // a flip on the original pile is handled by the stock
      int stockResult = 0;
      boolean skipUndo = false;
      if (doFlip && (destPile.indexWithinLayout == dragPileSource)) {
        stockResult = invokeStock(destPile, sourcePile, false, true);
        if (stockResult != 0) {
          sourcePile = null;
          skipUndo = true;
        }
      }

      // ignore auto-flip command if the card cannot be flipped
      if (doFlip && (destPile.indexWithinLayout == dragPileSource) && (destPile.flipDestination == pile.pileTypes.none) && (destPile.rulePlayFrom == pile.playFromTypes.none)) {
        doFlip = false;
      }

      // move the card if the stock did not handle it instead
      boolean doTopUp = false;
      boolean forceUpdate = false;
      if (stockResult == 0) {
        playSound((doFlip) ? soundEffects.cardFlip : soundEffects.cardMove, 1.0);

        if ((gameLayout.baseRank < 0) && (destPile.pileType == pile.pileTypes.foundation)) {
          gameLayout.setBaseRank(sourcePile.cardArray[0].cardRank, destPile.buildRank == pile.buildRankTypes.downOne);
          doTopUp = (gameLayout.customRule == layout.customRules.generals);
        }

        // count the moves needed to transit a sequence of several cards
        boolean doTransits = false;
        if (sourcePile.numberOfCards > 1) {
          if ((dragPileDrop != -1) && (dragPileDrop != dragPileSource)) {
            if (sourcePile.rulePlayFrom == pile.playFromTypes.topCard)
              doTransits = true;
            else if (sourcePile.rulePlayFrom == pile.playFromTypes.topOrAll) {
              pile currPile = gameLayout.pileArray[dragPileSource];
              boolean canMove;
              if (gameLayout.customRule == layout.customRules.eightAway)
                canMove = (currPile.numberOfCards == 0) || (!currPile.cardArray[currPile.numberOfCards - 1].isFaceUp) ||
                    (!currPile.cardsAreInSequence(currPile.cardArray[currPile.numberOfCards - 1], sourcePile.cardArray[0], gameLayout.baseRank, gameLayout.numberOfSuits, false));
              else
                canMove = (currPile.numberOfCards == 0) || (!currPile.cardArray[currPile.numberOfCards - 1].isFaceUp);

              if (!canMove)
                doTransits = true;
            }
          }
        }


        if (doTransits) {
          int numberOfMoves = destPile.transitNumMoves(sourcePile.numberOfCards, gameLayout.transitNumPiles, gameLayout.transitNumCells);
          gameLayout.numberOfMoves += numberOfMoves - 1;

          gameStats.displayPlusMoves(numberOfMoves);
        }

        // for gaps and montana, the card in the destination goes back to the source
        if (gameLayout.customRule == layout.customRules.gaps || gameLayout.customRule == layout.customRules.montana) {
          card tempCard = destPile.removeCardFromPile(0, false);
          gameLayout.pileArray[dragPileSource].addCardToPile(tempCard, false, false, card.animationTypes.none);
        }

        if (insertIndex != -1) {
          card movedCard = sourcePile.removeCardFromPile(0, false);
          destPile.insertCard(movedCard, movedCard.isFaceUp, true, card.animationTypes.fancy, insertIndex, 0.0);

          // do specific work for accordion
          if ((gameLayout.customRule == layout.customRules.accordion) && (insertIndex != dragCardSource)) {
            int discardIndex = 0;
            while ((discardIndex < gameLayout.numberOfPiles) && (gameLayout.pileArray[discardIndex].pileType != pile.pileTypes.discard)) {
              discardIndex++;
            }

            if (discardIndex < gameLayout.numberOfPiles) {
              if (insertIndex != 0)
                accordionPrevCard = destPile.cardArray[insertIndex - 1];
              accordionNextCard = movedCard;
              movedCard = destPile.removeCardFromPile(insertIndex + 1, true);
              accordionCard = movedCard;
              gameLayout.pileArray[discardIndex].addCardToPile(movedCard);
              movedCard.setLocation(accordionNextCard.locationX + (gameLayout.cardScale * (accordionNextCard.locationMessyX - movedCard.locationMessyX) * messyFactor),
                  accordionNextCard.locationY + (gameLayout.cardScale * (accordionNextCard.locationMessyY - movedCard.locationMessyY) * messyFactor),
                  accordionNextCard.locationZ - (gameLayout.cardScale * 0.005),
                  accordionNextCard.angleX, accordionNextCard.angleY, accordionNextCard.angleZ + ((accordionNextCard.angleMessyZ - movedCard.angleMessyZ) * messyFactor), movedCard.isFaceUp, card.animationTypes.drift);
            }
            forceUpdate = true;
          }

          if ((destPile.numCardsToDiscard != 0) && ((gameLayout.customRule == layout.customRules.decade) || (gameLayout.customRule == layout.customRules.sevenUp))) {
            skipUndo = true;
          } else if (didMouse && ((gameLayout.customRule == layout.customRules.decade) || (gameLayout.customRule == layout.customRules.sevenUp))) {
            // extend or clear the selected range of cards
            if (gameLayout.selectedCard1 == -1) {
              gameLayout.selectedCard1 = gameLayout.selectedCard2 = movedCard.indexWithinPile;
              movedCard.isHilighted = true;
            } else {
              for (int index2 = gameLayout.selectedCard1; index2 <= gameLayout.selectedCard2; index2++) {
                destPile.cardArray[index2].isHilighted = false;
              }

              if ((movedCard.indexWithinPile != gameLayout.selectedCard1) && (movedCard.indexWithinPile != gameLayout.selectedCard2)) {
                // for seven up, the selection can span at most seven cards
                if ((gameLayout.customRule == layout.customRules.sevenUp) && ((movedCard.indexWithinPile < gameLayout.selectedCard1) || (movedCard.indexWithinPile > gameLayout.selectedCard2))) {
                  if (movedCard.indexWithinPile < gameLayout.selectedCard1) {
                    if (gameLayout.selectedCard2 - movedCard.indexWithinPile >= 7)
                      movedCard = destPile.cardArray[gameLayout.selectedCard2 - 7 + 1];
                  } else if (movedCard.indexWithinPile - gameLayout.selectedCard1 >= 7) {
                    movedCard = destPile.cardArray[gameLayout.selectedCard1 + 7 - 1];
                  }
                }

                if (movedCard.indexWithinPile <= gameLayout.selectedCard1) {
                  gameLayout.selectedCard1 = movedCard.indexWithinPile;
                } else if (movedCard.indexWithinPile >= gameLayout.selectedCard2) {
                  gameLayout.selectedCard2 = movedCard.indexWithinPile;
                } else if (movedCard.indexWithinPile - gameLayout.selectedCard1 < gameLayout.selectedCard2 - movedCard.indexWithinPile) {
                  gameLayout.selectedCard1 = movedCard.indexWithinPile;
                } else {
                  gameLayout.selectedCard2 = movedCard.indexWithinPile;
                }

                for (int index2 = gameLayout.selectedCard1; index2 <= gameLayout.selectedCard2; index2++) {
                  destPile.cardArray[index2].isHilighted = true;
                }
              } else {
                gameLayout.selectedCard2 = -1;
                gameLayout.selectedCard1 = -1;
              }
            }

            // show the sum of the selection, and discard it if it is complete
            messageIsGeneric = false;
            if (gameLayout.selectedCard1 == -1) {
              messageModel.setText(null);
              messageTimeRemaining = 0.0;
            } else {
              int selectionSum = 0;
              for (int index2 = gameLayout.selectedCard1; index2 <= gameLayout.selectedCard2; index2++) {
                if ((destPile.cardArray[index2].valueRank > 9) && (gameLayout.customRule != layout.customRules.sevenUp))
                  selectionSum += 10;
                else
                  selectionSum += destPile.cardArray[index2].valueRank + 1;
              }

              messageModel.setText(Integer.toString(selectionSum));
              messageTimeRemaining = 999999.0;
              if (gameLayout.selectedCard2 != gameLayout.selectedCard1) {
                if (gameLayout.customRule == layout.customRules.sevenUp) {
                  if (selectionSum % 7 == 0) {
                    destPile.numCardsToDiscard = gameLayout.selectedCard2 - gameLayout.selectedCard1 + 1;
                    messageTimeRemaining = 2.0;
                  }
                } else if ((selectionSum == 10) || (selectionSum == 20) || (selectionSum == 30)) {
                  destPile.numCardsToDiscard = gameLayout.selectedCard2 - gameLayout.selectedCard1 + 1;
                  messageTimeRemaining = 2.0;
                }
              } else if ((gameLayout.customRule == layout.customRules.sevenUp) && (movedCard.cardRank == card.ranks.seven)) {
                destPile.numCardsToDiscard = 1;
                messageTimeRemaining = 2.0;
              }
            }
          }
        } else {
          transferCards(destPile, sourcePile, 0, card.animationTypes.fancy, doFlip);

          card destCard = destPile.cardArray[destPile.numberOfCards - 1];
          if (destPile.pileType == pile.pileTypes.waste) {
            gameLayout.topWasteIsFromStock = (sourcePile.pileType == pile.pileTypes.stock);
          } else if (sourcePile.pileType == pile.pileTypes.waste) {
            gameLayout.topWasteIsFromStock = false;
          }

          // check for builds by sum or same rank
          if ((dragPileDrop != dragPileSource) && ((destPile.buildRank == pile.buildRankTypes.sum) || (destPile.buildRank == pile.buildRankTypes.same)) && !(gameLayout.customRule == layout.customRules.aboveAndBelow) && !(gameLayout.customRule == layout.customRules.kingsWay) && !(gameLayout.customRule == layout.customRules.britishSquare)) {
            if (!graceTransferred) {
              if ((destPile.buildFromStock && (sourcePile.pileType == pile.pileTypes.stock)) || (destPile.numberOfCards < 2)) {
                if ((destPile.buildRank == pile.buildRankTypes.sum) && (destPile.buildSum == 13) && (destCard.cardRank == card.ranks.king)) {
                  destPile.numCardsToDiscard = 1;
                }
              } else {
                destPile.numCardsToDiscard = 2;
              }
            }
          } else if ((dragPileDrop == dragPileSource) && (destPile.buildRank == pile.buildRankTypes.sum) && (destPile.buildSum == 13) && (destCard.cardRank == card.ranks.king)) {
            destPile.numCardsToDiscard = 1;
          } else if ((gameLayout.customRule == layout.customRules.leapfrog) && didMouse && destCard.canMove && (dragPileDrop == dragPileSource) && (destPile.pileType == pile.pileTypes.tableau)) {
            destPile.numCardsToDiscard = destPile.numberOfCards;
          } else if ((gameLayout.customRule == layout.customRules.fifteens) && didMouse && (destPile.pileType == pile.pileTypes.tableau)) {
            // select cards until they add up to fifteen, or four of the same ten-valued rank
            destCard.isHilighted = !destCard.isHilighted;
            int selectedCount = 0, pipSum = 0, faceRank = -1;
            for (int index2 = 0; index2 < gameLayout.numberOfPiles; index2++) {
              pile checkPile = gameLayout.pileArray[index2];
              if ((checkPile.pileType == pile.pileTypes.tableau) && (checkPile.numberOfCards != 0) && checkPile.cardArray[checkPile.numberOfCards - 1].isHilighted) {
                selectedCount++;
                int valueRank = checkPile.cardArray[checkPile.numberOfCards - 1].valueRank;
                if (valueRank < 9) {
                  valueRank++;
                  pipSum += valueRank;
                } else if ((faceRank != -1) && (valueRank != faceRank)) {
                  faceRank = 99;
                } else {
                  faceRank = valueRank;
                }
              }
            }

            gameLayout.selectedCard1 = 0;
            messageIsGeneric = false;
            messageTimeRemaining = 999999.0;
            if (selectedCount == 0) {
              messageModel.setText(null);
            } else if (((pipSum != 0) && (faceRank != -1)) || (faceRank == 99)) {
              messageModel.setText("~");
            } else if (pipSum != 0) {
              messageModel.setText(Integer.toString(pipSum));
            } else {
              String[] faceLabels = {"10x", "Jx", "Qx", "Kx"};
              messageModel.setText(faceLabels[faceRank - 9] + Integer.toString(selectedCount));
            }

            if (((pipSum == 15) && (faceRank == -1)) || ((pipSum == 0) && (faceRank != -1) && (faceRank != 99) && (selectedCount == 4))) {
              messageTimeRemaining = 2.0;
              for (int index2 = 0; index2 < gameLayout.numberOfPiles; index2++) {
                pile checkPile = gameLayout.pileArray[index2];
                if ((checkPile.pileType == pile.pileTypes.tableau) && (checkPile.numberOfCards != 0) && checkPile.cardArray[checkPile.numberOfCards - 1].isHilighted)
                  checkPile.numCardsToDiscard = checkPile.numberOfCards;
              }
              forceUpdate = true;
            }
          } else if ((gameLayout.customRule == layout.customRules.triplets) && didMouse && (destPile.pileType == pile.pileTypes.tableau)) {
            // select three cards of consecutive rank
            destCard.isHilighted = !destCard.isHilighted;
            int rank1 = -1, rank2 = -1, rank3 = -1;
            for (int index2 = 0; index2 < gameLayout.numberOfPiles; index2++) {
              pile checkPile = gameLayout.pileArray[index2];
              if ((checkPile.pileType == pile.pileTypes.tableau) && (checkPile.numberOfCards != 0) && checkPile.cardArray[checkPile.numberOfCards - 1].isHilighted) {
                int valueRank = checkPile.cardArray[checkPile.numberOfCards - 1].valueRank;
                if (rank1 == -1) {
                  rank1 = valueRank;
                } else if (rank2 == -1) {
                  rank2 = valueRank;
                } else {
                  if (rank3 != -1) {
                    rank3 = -1;
                    break;
                  }
                  rank3 = valueRank;
                }
              }
            }

            if ((rank3 != -1) && (rank1 != rank2) && (rank1 != rank3) && (rank2 != rank3)) {
              // sort so that rank2 is the lowest, rank1 the middle and rank3 the highest
              int swapRank;
              if (rank3 < rank2) {
                swapRank = rank3;
                rank3 = rank2;
                rank2 = swapRank;
              }
              if (rank2 >= rank1) {
                swapRank = rank2;
                rank2 = rank1;
                rank1 = swapRank;
              }
              if (rank3 < rank1) {
                swapRank = rank3;
                rank3 = rank1;
                rank1 = swapRank;
              }

              // runs may wrap around from king to ace
              boolean isRun = ((rank2 == 0) && (rank3 == 12)) ? ((rank1 == 1) || (rank1 == 11)) : (rank3 == rank2 + 2);
              if (isRun) {
                for (int index2 = 0; index2 < gameLayout.numberOfPiles; index2++) {
                  pile checkPile = gameLayout.pileArray[index2];
                  if ((checkPile.pileType == pile.pileTypes.tableau) && (checkPile.numberOfCards != 0) && checkPile.cardArray[checkPile.numberOfCards - 1].isHilighted)
                    checkPile.numCardsToDiscard = 1;
                }
                forceUpdate = true;
              }
            }
          }

          fissionSplitPile(dragPileSource);
          if ((gameLayout.customRule == layout.customRules.cribbageSquare) && doFlip) {
            determineScore();
          }
        }

        gameLayout.numberOfPiles--;
      }

      // check for grace usage
      if ((gameLayout.customRule == layout.customRules.laBelleLucie) && !gameLayout.graceUsed && (gameLayout.pileArray[0].redealsRemaining == 0) && (dragPileDrop != dragPileSource) && (dragCardSource != gameLayout.pileArray[dragPileSource].numberOfCards)) {
        gameLayout.graceUsed = true;
      } else if ((gameLayout.customRule == layout.customRules.theFort) && !gameLayout.graceUsed && graceBeingUsed) {
        gameLayout.graceUsed = true;
        messageModel.setText(localizer.translate("Grace used"));
        messageTimeRemaining = 5.0;
        messageIsGeneric = false;
        forceUpdate = true;
      } else if ((gameLayout.customRule == layout.customRules.brigade) && !gameLayout.graceUsed) {
        if ((dragPileDrop != dragPileSource) && (dragPileDrop != -1) && (gameLayout.pileArray[dragPileDrop].pileType == pile.pileTypes.reserve)) {
          gameLayout.graceUsed = true;
        }
      }

      if (((gameLayout.customRule == layout.customRules.pokerSolitaire) || (gameLayout.customRule == layout.customRules.cribbageSquare)) && (destPile.numberOfCards == 2) && (dragPileDrop != dragPileSource)) {
        card tempCard = destPile.removeCardFromPile(0, true);
        gameLayout.pileArray[dragPileSource].addCardToPile(tempCard, true, true, card.animationTypes.fancy);
      }

      if ((gameLayout.customRule == layout.customRules.interregnum) && (destPile.pileType == pile.pileTypes.foundation) && (destPile.numberOfCards == 13)) {
        destPile.addCardToPile(destPile.removeCardFromPile(0, false), true, true, card.animationTypes.fancy);
      }

      if ((gameLayout.customRule == layout.customRules.leapfrog) && (dragPileDrop != dragPileSource) && (gameLayout.pileArray[dragPileSource].pileType == pile.pileTypes.tableau)) {
        pile jumpPile = gameLayout.pileArray[dragPileSource];
        int sourceRow = (jumpPile.indexWithinLayout - 2) / 5;
        int sourceCol = jumpPile.indexWithinLayout - 2 - sourceRow * 5;
        int destRow = (destPile.indexWithinLayout - 2) / 5;
        int destCol = destPile.indexWithinLayout - 2 - destRow * 5;

        // discard the piles along the path of the jump
        while ((sourceRow != destRow) || (sourceCol != destCol)) {
          int pathIndex = sourceRow * 5 + sourceCol + 2;
          gameLayout.pileArray[pathIndex].numCardsToDiscard = gameLayout.pileArray[pathIndex].numberOfCards;

          if (sourceRow != destRow)
            sourceRow += (sourceRow < destRow) ? 1 : -1;
          if (sourceCol != destCol)
            sourceCol += (sourceCol < destCol) ? 1 : -1;
        }
      }

      if ((gameLayout.customRule == layout.customRules.windmill) && (dragPileDrop != dragPileSource) && (dragPileDrop != -1)) {
        if ((gameLayout.pileArray[dragPileSource].pileType == pile.pileTypes.foundation) && (gameLayout.pileArray[dragPileDrop].pileType == pile.pileTypes.foundation)) {
          gameLayout.pileArray[dragPileDrop].didWindmill = true;
        } else {
          gameLayout.pileArray[dragPileDrop].didWindmill = false;
        }
      }

      if (doTopUp) {
        gameLayout.doTopUp(null, false);
      }

      setTailbone(true);

      // save the undo state if anything changed
      if (!skipUndo) {
        boolean doUpdate = doFlip || forceUpdate || ((dragPileDrop != -1) && ((dragPileDrop != dragPileSource) || (destPile.numCardsToDiscard != 0)));
        if (doUpdate) {
          gameLayout.doAutoTopUp();
          gameLayout.processStateChange();

          createUndo(doFlip ? layout.stateTypes.cardFlip : layout.stateTypes.cardMove);

          canAutoPlayNow = ((gameLayout.pileArray[dragPileSource].pileType != pile.pileTypes.foundation) || (destPile.pileType == pile.pileTypes.foundation));
          lastStateWasAutoPlay = false;
        }
      }

      // at this point, everything is in position, so check for auto-play
      gameLayout.doAutoPlay(-1.0, false, false);
    }

    // kill the drag pile
    if (dragPileSource != -1) {
      gameLayout.pileArray[dragPileSource].dragPile = null;
    }

    dragPileIndex = -1;
    dragPileDrop = -1;
    dragPileSource = -1;
    dragCardDrop = -1;
    dragCardSource = -1;
  }



  /*******************************************/
  /**** methods called directly by the UI ****/
  /*******************************************/
  // Card Move Methods


  public boolean doMoveUsingAI(boolean doAnimations)
    {
    int moveCount = gameLayout.doAutoPlay(1.0, true, false);
    if (moveCount == 0)
      moveCount = gameLayout.doAutoPlay(1.0, false, true);
    else
      gameLayout.numberOfMoves++;


    // demo mode
    int demoCheck =0;
    if (!gameHasBeenWon)
      if (moveCount == 0)
        {
        // don't let demo mode moves count as user moves
        int saveMoves = gameLayout.numberOfMoves;
        demoCheck = this.doDemoPlay(false) ? 1 : 0;
        gameLayout.numberOfMoves = saveMoves;
        }
    if (demoCheck == 1)
      {
      gameLayout.numberOfMoves++;
      if (gameLayout.doAutoTopUp()) gameLayout.processStateChange();
      this.curGameStateToStats(0.0, true, false, false);
      }


    // fast forward simple autoplay animations
    if (doAnimations)
      {
      for (int c = 0; c < gameLayout.numberOfCards; c++)
        gameLayout.cardArray[c].endAnimation();
      }


    return demoCheck == 1 || moveCount != 0;
    }


  public void setCardRenderLocation(int destination, int source, double offsetWidths, double offsetHeights, double offsetStacks)
    {
    card destCard = gameLayout.cardArray[destination];
    card sourceCard = gameLayout.cardArray[source];
    
    destCard.renderLocationX = sourceCard.renderLocationX;
    destCard.renderLocationY = sourceCard.renderLocationY;
    destCard.renderLocationZ = sourceCard.renderLocationZ;
    destCard.renderLocationX += 2.0 * offsetWidths * gameLayout.radiusCardX;
    destCard.renderLocationY += 2.0 * offsetHeights * gameLayout.radiusCardY;
    destCard.renderLocationZ += 2.0 * offsetStacks * gameLayout.radiusCardDiagonal;

    return;
    }
    

  public void randomizeCardMessiness(boolean repeatable)
    {
    if (repeatable)
      {
      // repeatable randomization from the game's generator
      for (int i = 0; i < gameLayout.numberOfCards; i++)
        {
        gameLayout.cardArray[i].locationMessyX = randomGen.randomDouble() * 0.1 - 0.05;
        gameLayout.cardArray[i].locationMessyY = randomGen.randomDouble() * 0.1 - 0.05;
        gameLayout.cardArray[i].angleMessyZ = randomGen.randomDouble() * 20.0 - 10.0;
        }
      curGameStateToStats(0.0, true, false, false);
      }
    
    else
      {
      // true random mode
      for (int i = 0; i < gameLayout.numberOfCards; i++)
        {
        gameLayout.cardArray[i].locationMessyX = myRandom.classRandomDouble() * 0.1 - 0.05;
        gameLayout.cardArray[i].locationMessyY = myRandom.classRandomDouble() * 0.1 - 0.05;
        gameLayout.cardArray[i].angleMessyZ = myRandom.classRandomDouble() * 20.0 - 10.0;
        }
      }

    return;
    }


  public boolean abortDragCards(renderer gl2)
    {


    // a pending query move is cancelled instead of a drag
    if (queryMove)
      {
      // reset query data
      querySourcePile = -1;
      querySourceCard = -1;
      queryNumCards = 0;
      queryDestPile1 = -1;
      queryDestPile2 = -1;

      // reset queryMove flag
      queryMove = false;

      return true;
      }


    // are we dragging a card?
    if (dragPileIndex == -1) return false;

    // turn Show Moves back on
    if (disableShowMoves) disableShowMoves = false;

    pile toPtr = gameLayout.pileArray[dragPileIndex];

    if (toPtr.numberOfCards != 0)
      {
      pile fromPtr = gameLayout.pileArray[dragPileSource];

      // if sending just one card back, return the card to its spot
      if (dragCardSource >= 0 && dragCardSource < fromPtr.numberOfCards && toPtr.numberOfCards == 1)
        {
        card tempCardPtr = toPtr.removeCardFromPile(0, false);
        fromPtr.insertCard(tempCardPtr, tempCardPtr.isFaceUp, true, card.animationTypes.drift, dragCardSource, 0.0);
        }

      // otherwise, send cards as a bunch
      else
        transferCards(fromPtr, toPtr, 0, card.animationTypes.drift, false);

      // remove the drag pile
      --gameLayout.numberOfPiles;
      }

    if (dragPileSource != -1)
      {
      pile tempPtr = gameLayout.pileArray[dragPileSource];
      tempPtr.dragPile = null;
      }

    dragPileIndex = -1;
    dragPileDrop = -1;
    dragPileSource = -1;
    dragCardDrop = -1;
    dragCardSource = -1;

    setTailbone(true);


    return true;
    }


  public int invokeStock()
    {
    // exit early if in demo mode or dragging
    if (demoModeOn) return 0;
    if (dragPileIndex != -1) return 0;

    // invoke the Stock, animating the move
    return invokeStock(null, null, true, true);
    }



  /***************************************/
  /**** methods called by the UI Menu ****/
  /***************************************/
  // Game Menu Methods


  public void setGame(renderer gl2, int newGameIndex, boolean resumingGame)
    {
    useSaveState = resumingGame;

    // restart current game
    if (newGameIndex == gameListIndex)
      {
      solGames.getStatistics(gameListIndex, gameStats, this.getProMode());
      gameStats.processFrame(0.0);
      }

    // load requested Game
    else
      {
      gameListIndex = newGameIndex;
      startNewGame(gl2, demoModeOn ? startTypes.gameSelectPreview : startTypes.restart, resumingGame);
      }

    return;
    }



  /****************************************/
  /**** methods called by the UI Layouts ****/
  /****************************************/
  // Layout Menu Methods


  public void setLayout(int newLayoutIndex)
    {
    // don't reset same layout
    if (newLayoutIndex == solGames.getActiveLayout(gameListIndex)) return;


    // save current layout
    gameLayout.takeSnapshot();
    
    
    // load new layout, if possible
    if (!solGames.setActiveLayout(gameListIndex, newLayoutIndex)) return;


    // load new layout
    solGames.applyLayout(this);
    if (gameLayout.customRule == layout.customRules.interregnum) gameLayout.processStateChange();
    this.setTailbone(false);

    
    // animate layout change
    gameLayout.repositionLayout(true);

    this.calcCrosswordScore(null);
    
    gameLayout.animateFromSnapshot(0.33333333);
    layoutAnimating = true;
    
    
    // show layout name
    if (gameType == startTypes.start || gameType == startTypes.restart)
      {
      fileReader helpReader = new fileReader();
      boolean layoutNamePresent = solGames.getLayoutName(helpReader, gameListIndex, newLayoutIndex, true);
      if (layoutNamePresent)
        {
        messageModel.setText(helpReader.readData);
        messageTimeRemaining = 3.0;
        messageIsGeneric = true;
        }
      helpReader.dispose();
      }

    
    return;
    }



  /*******************************************/
  /**** methods called by the UI Settings ****/
  /*******************************************/
  // Settings Menu Methods


  public void setMessiness(double newMessiness)
    {
    // no change
    if (newMessiness == messyFactor) return;

    
    // save new messiness
    messyFactor = newMessiness;
    gameLayout.messyFactor = messyFactor;

    for (int i = 0; i < 208; i++)
      gameLayout.cardArray[i].messyFactor = messyFactor;

    gameLayout.repositionLayout(false);


    // put into prefs buffer
    prefsWrite(false);


    return;
    }

  
  public void setShowMoves(boolean newSetting)
    {
    // no change
    if (newSetting == showMovesOn) return;
    

    // save new showmoves
    showMovesOn = newSetting;


    // put into prefs buffer
    prefsWrite(false);


    return;
    }

  
  public void setAutoPlay(boolean newSetting)
    {
    // no change
    if (newSetting == autoPlayOn) return;
    
    
    // save new autoplay
    autoPlayOn = newSetting;


    // put into prefs buffer
    prefsWrite(false);
    
    
    // trigger autoplay immediately if active
    if (autoPlayOn)
      {
      canAutoPlayNow = true;
      lastStateWasAutoPlay = false;
      }
    
    
    return;
    }

  
  public void setAutoFlip(boolean newSetting)
    {
    // no change
    if (newSetting == autoFlipOn) return;
    
    
    // save new autoflip
    autoFlipOn = newSetting;


    // put into prefs buffer
    prefsWrite(false);
    
    
    return;
    }


  public void setProMode(boolean newSetting)
    {
    // no change
    if (newSetting == proModeOn) return;
    
    
    // save new promode
    proModeOn = newSetting;

    
    // put into prefs buffer
    prefsWrite(false);

    
    // reset statistics
    solGames.getStatistics(gameListIndex, gameStats, proModeOn);
    gameStats.processFrame(0.0);
    

    return;
    }


  public boolean getProMode()
    {
    // always force House of Cards promode off
    return houseOfCards ? false : proModeOn;
    }



  /****************************************/
  /**** methods called by the UI Pane ****/
  /****************************************/
  // Undo/Redo Methods


  public void doUndo(renderer gl2)
    {
    // if nothing to undo, return
    if (!canUndo()) return;


    // terminate any current sliding move
    abortDragCards(gl2);


    // clear any card highlights
    if (gameLayout.customRule == layout.customRules.decade || gameLayout.customRule == layout.customRules.sevenUp ||
            gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets)
      {
      for (int i = 0; i <= gameLayout.numberOfCards; i++)
        gameLayout.cardArray[i].isHilighted = false;
      gameLayout.selectedCard2 = -1;
      gameLayout.selectedCard1 = -1;
      }


    // get current state to undo and play appropriate sound effect
    layout.stateTypes stateCur = gameLayout.stateType;
    final soundEffects soundToUse = stateCur == layout.stateTypes.cardFlip ? soundEffects.cardFlip : (stateCur == layout.stateTypes.redeal || stateCur == layout.stateTypes.shift ? soundEffects.shuffle : soundEffects.cardMove);
    playSound(soundToUse, 1.0);


    // flush prefs
    myPrefs.flush();

    
    // get grace state
    boolean oldGrace = gameLayout.graceUsed;

    
    // load back state
    if (loadCurrentState(currentStateIndex - 1, true, false))
      {
      // --index, save old state
      currentStateIndex--;
      redoType = stateCur;

      // do housekeeping
      this.setTailbone(true);
      gameLayout.processStateChange();
      }

    // save current state
    saveCurrentState(false);
    
 
    // disable active autoplay
    canAutoPlayNow = false;

    
    // flag the UI for refresh
    uiChanged = true;


    // display message if grace state changed
    if (gameLayout.customRule == layout.customRules.theFort && oldGrace != gameLayout.graceUsed)
      {
      messageModel.setText(localizer.translate("Grace available"));
      messageTimeRemaining = 5.0;
      messageIsGeneric = false;
      }


    return;
    }


  public void doRedo(renderer gl2)
    {
    // if nothing to redo, return
    if (!canRedo()) return;


    // clear any card highlights
    if (gameLayout.customRule == layout.customRules.decade || gameLayout.customRule == layout.customRules.sevenUp ||
            gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets)
      {
      for (int i = 0; i <= gameLayout.numberOfCards; i++)
        gameLayout.cardArray[i].isHilighted = false;
      gameLayout.selectedCard2 = -1;
      gameLayout.selectedCard1 = -1;
      }


    // terminate any current sliding move
    abortDragCards(gl2);


    // play appropriate sound effect
    final soundEffects soundToUse = redoType == layout.stateTypes.cardFlip ? soundEffects.cardFlip : (redoType == layout.stateTypes.redeal || redoType == layout.stateTypes.shift ? soundEffects.shuffle : soundEffects.cardMove);
    playSound(soundToUse, 1.0);


    // flush prefs
    myPrefs.flush();

    
    // get grace state
    boolean oldGrace = gameLayout.graceUsed;

    
    // load forward state
    if (loadCurrentState(currentStateIndex + 1, true, false))
      {
      // ++index
      ++currentStateIndex;

      // get redoable stateType
      this.fetchRedoType();

      // do housekeeping
      this.setTailbone(true);
      gameLayout.processStateChange();
      }

    // save current state
    saveCurrentState(false);
    
 
    // disable active autoplay
    canAutoPlayNow = false;

    
    // flag the UI for refresh
    uiChanged = true;


    // display message if grace state changed
    if (gameLayout.customRule == layout.customRules.theFort && oldGrace != gameLayout.graceUsed)
      {
      messageModel.setText(localizer.translate("Grace used"));
      messageTimeRemaining = 5.0;
      messageIsGeneric = false;
      }

    
    return;
    }


  public void doUndoAll(renderer gl2)
    {
    // if nothing to undo, return
    if (!canUndo()) return;


    // terminate any current sliding move
    abortDragCards(gl2);


    // clear any card highlights
    if (gameLayout.customRule == layout.customRules.decade || gameLayout.customRule == layout.customRules.sevenUp ||
            gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets)
      {
      for (int i = 0; i <= gameLayout.numberOfCards; i++)
        gameLayout.cardArray[i].isHilighted = false;
      gameLayout.selectedCard2 = -1;
      gameLayout.selectedCard1 = -1;
      }


    // load front state
    if (this.loadCurrentState(0, true, false))
      {
      currentStateIndex = 0;

      // get redoable stateType
      this.fetchRedoType();

      // do housekeeping
      this.setTailbone(true);
      gameLayout.processStateChange();
      }

    // save current state
    saveCurrentState(false);
    
 
    // disable active autoplay
    canAutoPlayNow = false;

    
    return;
    }


  public void doRedoAll(renderer gl2)
    {
    // if nothing to redo, return
    if (!canRedo()) return;


    // terminate any current sliding move
    abortDragCards(gl2);


    // clear any card highlights
    if (gameLayout.customRule == layout.customRules.decade || gameLayout.customRule == layout.customRules.sevenUp ||
            gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets)
      {
      for (int i = 0; i <= gameLayout.numberOfCards; i++)
        gameLayout.cardArray[i].isHilighted = false;
      gameLayout.selectedCard2 = -1;
      gameLayout.selectedCard1 = -1;
      }


    // load last state
    if (loadCurrentState(numberOfStates - 1, true, false))
      {
      currentStateIndex = numberOfStates - 1;
      redoType = layout.stateTypes.none;

      // do housekeeping
      this.setTailbone(true);
      gameLayout.processStateChange();
      }

    // save current state
    saveCurrentState(false);
    
 
    // disable active autoplay
    canAutoPlayNow = false;

    
    return;
    }


  public boolean canUndo()
    {
    return currentStateIndex > 0;
    }


  public boolean canRedo()
    {
    return currentStateIndex < numberOfStates - 1;
    }

  
  
  /**************************************/
  /**** methods called by the Help UI ****/
  /**************************************/
  // Help Methods


  public void helpBegin(renderer gl2)
    {
    this.helpIsActive = true;
    this.gameHelp.beginHelp(gl2, this.gameListIndex);

    return;
    }


  public void helpEnd(renderer gl2)
    {
    this.helpIsActive = false;
    this.gameHelp.endHelp(gl2);

    return;
    }


  public void helpRender(renderer gl2, double clickLocationX, double clickLocationY)
    {
    if (this.helpIsActive) this.gameHelp.renderFrame(gl2, clickLocationX, clickLocationY);

    return;
    }


  public void helpToggleInfo()
    {
    if (this.helpIsActive) this.gameHelp.toggleMoreInfo();

    return;
    }


  public boolean helpHasMoreInfo()
    {
    return this.gameHelp.moreInfoExists;
    }


  public boolean helpInfoIsActive()
    {
    return this.gameHelp.moreInfoActive;
    }


  public boolean helpCanStepBack()
    {
    if (!this.helpIsActive)
      return false;

    return this.gameHelp.canStepBack();
    }


  public boolean helpCanStepForward()
    {
    if (!this.helpIsActive)
      return false;

    return this.gameHelp.canStepForward();
    }


  public void helpStepBack(renderer gl2)
    {
    if (this.helpIsActive) this.gameHelp.stepBack(gl2);

    return;
    }


  public void helpStepForward(renderer gl2)
    {
    if (this.helpIsActive) this.gameHelp.stepForward(gl2);

    return;
    }
}
