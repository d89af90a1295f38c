package app.solitaire;

import app.arcade.fireworksShow;
import app.arcade.startTypes;
import app.ui.alert;

import audio.core.audioCore;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.model.mdlText;
import rendering.platform.myRandom;
import rendering.tools.swipeMotion;
import tools.platform.myPrefs;
import tools.platform.mySystem;


public class solitaireGame
{
	// game index used when loading/saving stats and autosave state
	public int gameListIndex;
	private static int gameIndexOfSaveState;        // index of last game with saved state
	public static int gameIndexOfHouseState;        // index of last house of cards game with saved state

	// main objects
	public stats gameStats;                         // deal with game statistics
	public layout gameLayout;                       // deal with game layout and models
	private solitaireHelp gameHelp;                 // deal with game tutorials
	private fireworksShow theFireworks;             // display fireworks
	public myRandom randomGen;                      // random number generator

	// fireworks
	public boolean fireworksActive;                 // whether fireworks are active or off
	public double fireworksDim;                     // fade fireworks when they end

	// modes
	public boolean houseOfCards;                    // house of cards is on
	private boolean demoModeOn;                     // preview mode

	// variables for game loop and rendering
	private boolean gameHasBeenEnded;               // move on to end screen
	public boolean gameHasBeenWon;                  // the user has won the game
	private double getReadyTime;                    // pause for user to get ready before the game begins

	// user alert
	private alert userAlert;                        // handle alerts to display message to the user
	private mdlText messageModel;                   // the message display text model

	// sound effects
	private static boolean soundsAreRegistered;     // whether the sounds have been registered
	private static int[] soundIndexes = new int[6]; // the sounds that will be played
	public static boolean screenshotMode;           // screenshot mode
	private double masterVolume;                    // user specified volume level scaler
	private boolean audioOn;                        // user turns sound on and off

	// user controls
	private swipeMotion userSwipe;                  // allow simple swipe controls to be used by the user
	private startTypes gameType;                    // what kind of new game/action did the user select

	// handling saved game state
	private boolean useSaveState;                   // allow current game state to be used for autosave feature
	private fileString dataFile;                    // data file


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
			for (int i = 0; i < 6; i++)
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
			for (int i = 0; i < 6; i++)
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
		for (int i = 0; i < 6; i++)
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
			for (int i = 0; i < 6; i++)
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
		getReadyTime = (!demoModeOn && !screenshotMode && startOrPreview ? 1.1 : 0.0);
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

	/**
	 * Different sound effects to play during the games.
	 */

	private enum soundEffects
	{
		newGame,
		shuffle,
		cardMove,
		cardFlip,
		gameWin,
		gameLose
	}

}
