package app.core;

import app.arcade.ambientAudio;
import app.arcade.fireworksShow;
import app.arcade.skybox;
import app.arcade.startTypes;
import app.solitaire.graphics;
import app.solitaire.solGames;
import app.solitaire.solitaireGame;
import app.solitaire.stats;
import app.ui.alert;
import app.ui.control;
import app.ui.fpsDisplay;
import app.ui.gamepadTools;
import app.ui.inputString;
import app.ui.textBox;

import audio.core.audioCore;

import rendering.core.camera;
import rendering.core.renderer;

import tools.platform.myIAP;

// The app's core: it starts, runs and ends the classes the game needs, owns the renderer,
// the game and the user interface, and turns input into commands.
public class appCore
{
    private static final float[] kColorBlack = {0.0f, 0.0f, 0.0f, 1.0f};
    private static final double kEyeDistance = 8.0;

    private static volatile boolean classIsInitialized = false;
    private static boolean classIsPrepared = false;

    public boolean mightBeInOtherThread = false;

    private renderer mainRenderer;
    private alert userAlert;
    private solitaireGame game;

    private double[] screenBounds = {0.0, 0.0, 320.0, 320.0};
    private double[] usableBounds = {0.0, 0.0, 320.0, 320.0};
    private double uiRadiusX = 1.0;            // the UI is drawn from -uiRadiusX to uiRadiusX, and -1 to 1
    private double uiUnitPixels = 160.0;       // pixels in one unit of the UI
    private double uiCenterX = 160.0, uiCenterY = 160.0;
    private double gameRadiusX = 1.0, gameRadiusY = 1.0;
    private double touchX1, touchY1;

    //------------------------------------------------------------------------------------------
    // class life cycle

    public static void classSetLanguage(String language, String region)
    {
        solitaireGame.classSetLanguage(language, region);
        solGames.classSetLanguage(language, region);
        graphics.classSetLanguage(language, region);
        stats.classSetLanguage(language, region);
        textBox.classSetLanguage(language, region);
    }

    // called on a worker thread: no rendering calls here
    public static void classInit()
    {
        if (classIsInitialized)
            return;

        control.classInit();
        textBox.classInit();
        alert.classInit(true);
        inputString.classInit(true);
        fpsDisplay.classInit(true);
        gamepadTools.classInit();
        stats.classInit(true);
        graphics.classInit();
        solitaireGame.classInit();
        fireworksShow.classInit();
        ambientAudio.classInit();
        audioCore.classInit();
        myIAP.classInit();

        classIsInitialized = true;
    }

    // called every frame until it returns true: each class readies what it needs for rendering
    public static boolean classStartup()
    {
        boolean isReady;

        if (!classIsInitialized)
            return(false);
        if (classIsPrepared)
            return(true);

        isReady = control.classStartup();
        isReady &= textBox.classStartup();
        isReady &= alert.classStartup();
        isReady &= inputString.classStartup();
        isReady &= fpsDisplay.classStartup();
        isReady &= gamepadTools.classStartup();
        isReady &= stats.classStartup();
        isReady &= graphics.classStartup();
        isReady &= skybox.classStartup();
        isReady &= solitaireGame.classStartup();
        isReady &= fireworksShow.classStartup();
        if (!isReady)
            return(false);

        // the game lists are merged now, so a purchase already made can unlock the games
        if (myIAP.prefsGetOwned(myIAP.iapProducts.moreGames))
            solGames.setGameIsOwned(0, true);

        classIsPrepared = true;
        return(true);
    }

    public static void classDispose()
    {
        if (!classIsInitialized)
            return;

        fireworksShow.classDispose();
        solitaireGame.classDispose();
        skybox.classDispose();
        graphics.classDispose();
        gamepadTools.classDispose();
        textBox.classDispose();
        control.classDispose();
        ambientAudio.classDispose();
        audioCore.classDispose();

        classIsInitialized = false;
        classIsPrepared = false;
    }

    //------------------------------------------------------------------------------------------
    // instance life cycle

    public appCore()
    {
        mainRenderer = new renderer(false);
        userAlert = new alert();

        game = new solitaireGame(userAlert);
        game.switchOn(mainRenderer, true);
        game.startNewGame(mainRenderer, startTypes.start, true);
    }

    public void dispose()
    {
        if (game != null)
        {
            game.saveGameState(true);
            game.switchOff(mainRenderer);
            game.dispose();
            game = null;
        }
        if (mainRenderer != null)
        {
            mainRenderer.dispose();
            mainRenderer = null;
        }
        userAlert = null;
    }

    // bounds are {x, y, width, height} in pixels, from the bottom left
    public void setBounds(double[] screen, double[] usable)
    {
        System.arraycopy(screen, 0, screenBounds, 0, 4);
        System.arraycopy(usable, 0, usableBounds, 0, 4);

        uiUnitPixels = usableBounds[3] * 0.5;
        uiRadiusX = usableBounds[2] / usableBounds[3];
        uiCenterX = usableBounds[0] + usableBounds[2] * 0.5;
        uiCenterY = usableBounds[1] + usableBounds[3] * 0.5;

        // the game takes the usable area
        gameRadiusX = uiRadiusX;
        gameRadiusY = 1.0;
        game.twoDCenterX = uiCenterX;
        game.twoDCenterY = uiCenterY;
        game.twoDRadiusX = usableBounds[2] * 0.5;
        game.twoDRadiusY = usableBounds[3] * 0.5;
        game.repositionLayout(false);
    }

    //------------------------------------------------------------------------------------------
    // frames

    public boolean noHiccupsPlease()
    {
        return(game.animationActive);
    }

    public void processFrame(double curTime, double x1, double y1, double x2, double y2,
                             boolean isQuickTouch1, boolean isQuickTouch2, boolean isLongTouch1, boolean isLongTouch2)
    {
        touchX1 = x1;
        touchY1 = y1;

        mainRenderer.setCurrentTime(curTime);
        userAlert.processFrame(mainRenderer);
        game.processFrame(mainRenderer, 0.0, 0.0, x1, y1);
        ambientAudio.processFrame(mainRenderer.elapsedTime);
    }

    public void renderFrame()
    {
        camera cam = mainRenderer.activeCamera;

        mainRenderer.setViewPort(screenBounds);
        mainRenderer.clearScreen(kColorBlack, true);

        // the background fills the screen
        setCameraFlat(cam);
        skybox.renderBackground(mainRenderer, 1.0, 1.0, uiRadiusX, 1.0, usableBounds[2], usableBounds[3], null, false);

        // the game, seen in perspective
        cam.matrixFrustum(-gameRadiusX / kEyeDistance, gameRadiusX / kEyeDistance,
                -gameRadiusY / kEyeDistance, gameRadiusY / kEyeDistance, 1.0, kEyeDistance * 4.0);
        cam.reset(true);
        cam.setLoc(0.0, 0.0, -kEyeDistance);
        game.renderFrame(mainRenderer, gameRadiusX, gameRadiusY, false);

        // the user interface on top
        setCameraFlat(cam);
        if (userAlert.uiIsOpen)
            userAlert.renderFrame(mainRenderer, uiRadiusX, 1.0);
    }

    private void setCameraFlat(camera cam)
    {
        cam.matrixOrtho(-uiRadiusX, uiRadiusX, -1.0, 1.0, -kEyeDistance, kEyeDistance);
        cam.reset(true);
    }

    //------------------------------------------------------------------------------------------
    // input

    public void processTouchPress(double x, double y, int numTaps, boolean isRight, boolean modifier)
    {
        if (userAlert.uiIsOpen)
        {
            processCommand(commands.commandTypes.closeAlertDismiss);
            return;
        }
        if (isRight)
            return;
        game.processTouchPress(mainRenderer, (x - uiCenterX) / uiUnitPixels, (y - uiCenterY) / uiUnitPixels, x, y, 0, false);
    }

    public void processTouchRelease(double x, double y, boolean isRight, boolean isQuickTouch)
    {
        if (isRight)
            return;
        game.processTouchRelease(mainRenderer, false, isQuickTouch);
    }

    public void processTouchSwap()
    {
    }

    public void processMouseWheel(double deltaY, double x, double y, boolean modifier)
    {
    }

    public void processWheelClick(double x, double y, int numTaps, boolean modifier)
    {
    }

    public void processWheelRelease(boolean isQuickTouch)
    {
    }

    public void processKeyPress(char theKey, boolean modifier)
    {
        game.modifierIsOn = modifier;
        if ((theKey == 0x1b) && userAlert.uiIsOpen)
            processCommand(commands.commandTypes.closeAlertBack);
    }

    public void processKeyRelease(char theKey, boolean modifier)
    {
        game.modifierIsOn = modifier;
    }

    public void notifyDeviceChange()
    {
    }

    public String clipboardCopy()
    {
        return(null);
    }

    public void clipboardPaste(String str)
    {
    }

    public void setLanguage(String language, String region)
    {
        game.setLanguage(language, region);
    }

    //------------------------------------------------------------------------------------------
    // commands

    public boolean canDoCommand(commands.commandTypes theCommand)
    {
        switch (theCommand)
        {
            case appSuspend:
            case appResume:
            case restartGame:
            case closeAlertDismiss:
            case closeAlertAction:
            case closeAlertBack:
                return(true);
            default:
                return(false);
        }
    }

    public void processCommand(commands.commandTypes theCommand)
    {
        switch (theCommand)
        {
            case appSuspend:
                game.saveGameState(true);
                ambientAudio.stopAll(true);
                break;
            case appResume:
                ambientAudio.playAll();
                break;
            case restartGame:
                game.startNewGame(mainRenderer, startTypes.restart, true);
                break;
            case closeAlertDismiss:
            case closeAlertAction:
            case closeAlertBack:
                userAlert.alertClose();
                break;
            default:
                break;
        }
    }
}
