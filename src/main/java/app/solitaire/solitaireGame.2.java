package app.solitaire;

import audio.core.audioCore;
import rendering.core.renderer;
import rendering.core.shaderSetup;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.model.mdlMaterial;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;
import rendering.model.mdlSkeleton;
import rendering.model.mdlText;
import rendering.platform.myFile;
import rendering.platform.myTask;
import rendering.shapes.cylinder;
import rendering.shapes.icosphere;
import rendering.shapes.shape;

import tools.common.localize;
import tools.platform.myPrefs;

public class solitaireGame {

    //enumeration of sound effects
    private enum soundEffects {
        newGame,
        shuffle,
        cardMove,
        cardFlip,
        gameWin,
        gameLose
    };

    //a class-level list of sound IDs, one per soundEffects enum
    private static int[] soundIndexes = new int[6];

    //whether sounds have been registered with the audioCore class
    private static boolean soundsAreRegistered;

    //keeps track of how many instances of this class are switched on
    private static int switchedOnCount;

    /*
    class-level models for fireflies, arrows and lines
     */
    private static mdlModel fireflyModel;
    private static mdlModel arrowModel;
    private static mdlModel lineModel;

    /*
    class-level flags indicating whether the game list files have loaded
     */
    private static boolean gamesAreLoaded1;
    private static boolean gamesAreLoaded2;
    private static boolean gamesAreLoaded3;
    private static boolean gamesAreLoaded4;

    /*
    class-level fileStrings and myFiles for loading in the initial list of
    built-in games. The list is split into four chunks that are loaded
    separately. As soon as all parts have loaded, they are merged together
     */
    private static fileString gamesData1;
    private static myFile gamesFile1;
    private static fileString gamesData2;
    private static myFile gamesFile2;
    private static gameList gamesList2;
    private static fileString gamesData3;
    private static myFile gamesFile3;
    private static gameList gamesList3;
    private static fileString gamesData4;
    private static myFile gamesFile4;
    private static gameList gamesList4;

    //static models and values for Poker hand names and scores
    private static String[] kPokerHands = new String[]{"Nothing", "One Pair", "Two Pair", "Three of a Kind", "Straight", "Flush", "Full House", "Four of a Kind", "Straight Flush", "Royal Flush"};

    private static int[] kPokerScores = new int[]{0, 2, 5, 10, 15, 20, 25, 50, 75, 100};

    private static mdlText[] pokerModels = new mdlText[10];

    //boolean indicating whether the game objects have all their app-lifetime resources
    private static boolean classIsInitialized = false;
    //boolean indicating whether the class resources are prepared for rendering and play
    private static boolean classIsPrepared = false;

    //index of the game for the saved state
    private static int gameIndexOfSaveState;
    //another index for the current house game
    public static int gameIndexOfHouseState;

    private static localize localizer = null;

    //master volume for playing sound effects
    private double masterVolume;

    //true to play sound effects, false to be silent
    private boolean audioOn;

    //set the local language
    public static void classSetLanguage(String lanIn, String varIn) {
        String tipStr;

        //make sure we have data
        if (localizer == null || localizer.noDataSetYet) {
            myFile tempFile = new myFile("[APP_DATA]/local/", "local-solitaire.local.txt");
            tempFile.loadTextFromFile();
            fileString dataStr = new fileString();
            dataStr.copyFromFile(tempFile);
            tempFile.dispose();

            //set data and defaults
            if (localizer == null) {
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
                tipStr = mdlText.makeTagString(1);
                for (int ptr = 0; ptr < 10; ptr++) {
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
        int ptr;

        //run only once for the class
        if (classIsInitialized) {
            return;
        }
        classIsInitialized = true;

        //reset the localizer
        if (localizer == null) {
            localizer = new localize(null);
        }

        //reset variables
        switchedOnCount = 0;
        soundsAreRegistered = false;

        //reset sound indexes, as a guide that values have not been loaded yet
        for (ptr = 0; ptr < 6; ptr++) {
            soundIndexes[ptr] = 0;
        }

        //reset the initial list of built-in games
        gamesAreLoaded1 = false;
        gamesData1 = new fileString();
        gamesData1.reset();

        //create a file to load in the games
        gamesFile1 = new myFile("[APP_DATA]/solitaire/", "games01.sol.txt");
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
            shape workShape = new cylinder(shape.axis.x, 0.0, 0.0, 0.0, 0.5, 1.0, 16, shape.capTypes.roundFull, shape.capTypes.none, false);
            int headLimit = workShape.numVertices * 3;
            cylinder tempShape = new cylinder(shape.axis.x, 0.0, 0.0, 0.0, 6.0, 3.0, 16, shape.capTypes.roundFull, shape.capTypes.roundQuarter, false);
            tempShape.insertIntervals(3);
            tempShape.taperEnds(1.0, 0.25);
            workShape.merge(tempShape, true);
            int meshIndex = arrowModel.addShape(workShape, 0, -1);

            //add a bone-set
            arrowModel.skeleton = new mdlSkeleton();
            arrowModel.skeleton.addNewBone();
            arrowModel.skeleton.addNewBone();

            //link all vertices to bone 1, then vertices of the first shape at negative x to bone 0
            mdlMesh myMesh = arrowModel.meshArray[0];
            myMesh.setBoneIndex(1);
            for (ptr = 0; ptr < headLimit; ptr += 3) {
                if (myMesh.locArray[ptr] < 0.0f) {
                    myMesh.boneIndexArray[(ptr / 3) * 4] = 0;
                }
            }

            //add diffuse material
            int materialIndex = arrowModel.addNewMaterial();
            mdlMaterial myMaterial = arrowModel.materialArray[materialIndex];
            myMaterial.materialAmbient[0] = myMaterial.materialDiffuse[0] = 0.1f;
            myMaterial.materialAmbient[1] = myMaterial.materialDiffuse[1] = 0.7f;
            myMaterial.materialAmbient[2] = myMaterial.materialDiffuse[2] = 0.05f;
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
            cylinder workShape = new cylinder(shape.axis.x, 0.0, 0.0, 0.0, 0.5, 1.0, 16, shape.capTypes.none, shape.capTypes.none, false);
            int meshIndex = lineModel.addShape(workShape, 0, -1);

            //add a bone-set
            lineModel.skeleton = new mdlSkeleton();
            lineModel.skeleton.addNewBone();
            lineModel.skeleton.addNewBone();

            //link all vertices to bone 1, then vertices at negative x to bone 0
            mdlMesh myMesh = lineModel.meshArray[0];
            myMesh.setBoneIndex(1);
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

            lineModel.scale(0.0, 1.0, 1.0, false);

            //finish defining the model
            lineModel.setReadyState();
        }

        //reset models
        for (ptr = 0; ptr < 10; ptr++) {
            pokerModels[ptr] = null;
        }
    }

    //prepare class resources and pick the active game; returns true once everything is ready
    public static boolean classStartup() {
        //stop there if not initialized
        if (!classIsInitialized) {
            return false;
        }
        if (classIsPrepared) {
            return true;
        }

        //assume ready, then clear the flag if anything is still pending
        classIsPrepared = true;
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
            for (int ptr = 0; ptr < 6; ptr++) {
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

}
