package app.core;

import java.util.ArrayList;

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
import app.ui.menu;
import app.ui.textBox;

import audio.core.audioCore;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.file.fileReader;

import tools.platform.myIAP;

// The app's core: it starts, runs and ends the classes the game needs, owns the renderer,
// the game and the user interface, and turns input into commands.
public class appCore
{
    private static final float[] kColorBlack = {0.0f, 0.0f, 0.0f, 1.0f};
    private static final double kEyeDistance = 8.0;
    private static final double kIconRadius = 0.07;         // in UI units: the screen's height is 2
    private static final double kBarHeight = 0.2;           // the tool bar across the top
    private static final double kLineHeight = 0.17;         // rows of a panel
    private static final double kSlowestClock = 0.125, kFastestClock = 8.0;
    private static final int kNumLeftIcons = 6;                // the tool bar's icons of play, on the left

    // what the screen shows besides the game
    private enum panels
    {
        game, alert, options, help, highScores, chooseLayout,
        settings, graphics, textInput, audio, appInfo,
        gameSelect, shop,
        title, unlock
    }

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
    private double gameRadiusX = 1.0, gameRadiusY = 1.0, gameCenterY = 0.0;
    private double touchX, touchY;             // the first touch, in UI units

    private ArrayList<control> controls = new ArrayList<control>();
    private ArrayList<panels> controlPanels = new ArrayList<panels>();
    private control trackedControl = null, layoutChooser;
    private boolean touchIsOnGame = false, trackedLongTouch = false;
    private panels activePanel = panels.game;
    private commands.commandTypes pendingCommand = commands.commandTypes.none;
    private boolean pendingConfirmed = false;

    // choosing a game and the shop
    private static final String[] kRatingNames = {"Not Rated", "Poor", "Fair", "Good", "Very Good", "Excellent"};
    private control gameChooser, ratingChooser, lockMessage, shopName, shopDetail;
    private boolean previewing = false;        // the game shown plays itself while the user chooses
    private int playedGame = 0, lockedGame = 0;
    private panels shopFrom = panels.game;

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

        createControls();
    }

    public void dispose()
    {
        for (control theControl : controls)
            theControl.dispose();
        controls.clear();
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

        // the game takes the usable area below the tool bar
        gameRadiusX = uiRadiusX;
        gameRadiusY = 1.0 - kBarHeight * 0.5;
        gameCenterY = -kBarHeight * 0.5;
        game.twoDCenterX = uiCenterX;
        game.twoDCenterY = uiCenterY + gameCenterY * uiUnitPixels;
        game.twoDRadiusX = gameRadiusX * uiUnitPixels;
        game.twoDRadiusY = gameRadiusY * uiUnitPixels;
        game.repositionLayout(false);

        placeControls();
    }

    //------------------------------------------------------------------------------------------
    // controls

    private control addControl(panels panel, control.controlTypes type, control.iconTypes icon, commands.commandTypes command, String text)
    {
        control theControl = new control();
        theControl.setType(type);
        theControl.icon = icon;
        theControl.command = command;
        theControl.text = text;
        controls.add(theControl);
        controlPanels.add(panel);
        return(theControl);
    }

    private void createControls()
    {
        // the tool bar: play on the left, the screens on the right
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.undo, commands.commandTypes.undo, null).disableMsg = "There is nothing to undo.";
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.redo, commands.commandTypes.redo, null).disableMsg = "There is nothing to redo.";
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.restart, commands.commandTypes.restartGame, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.back, commands.commandTypes.prevLayout, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.layout, commands.commandTypes.toggleChooseLayout, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.forward, commands.commandTypes.nextLayout, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.pause, commands.commandTypes.togglePause, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.options, commands.commandTypes.toggleOptions, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.help, commands.commandTypes.toggleHelp, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.trophy, commands.commandTypes.toggleHighScores, null);
        // the tool bar's way to the title screen, the game list and the shop
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.menu, commands.commandTypes.goToTitleScreen, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.stages, commands.commandTypes.goToSolGameSelect, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.cart, commands.commandTypes.toggleShop, null);

        // the play options
        addControl(panels.options, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "Options");
        addControl(panels.options, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleShowMoves, "Show Moves");
        addControl(panels.options, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleAutoPlay, "Auto Play");
        addControl(panels.options, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleAutoFlip, "Auto Flip");
        addControl(panels.options, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleProMode, "Pro Mode");
        addControl(panels.options, control.controlTypes.icon, control.iconTypes.help, commands.commandTypes.proModeHelp, null);
        addControl(panels.options, control.controlTypes.slider, control.iconTypes.messiness, commands.commandTypes.none, "Messiness").valuefType = commands.valuefTypes.messiness;
        addControl(panels.options, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.clockSpeedZero, "Stop");
        addControl(panels.options, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.clockSpeedSlower, "Slower");
        addControl(panels.options, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.clockSpeedNormal, "Normal");
        addControl(panels.options, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.clockSpeedFaster, "Faster");
        addControl(panels.options, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.deleteGameState, "Delete Game");
        addControl(panels.options, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.abortGame, "Give Up");
        addControl(panels.options, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.toggleOptions, null);

        // the rules
        addControl(panels.help, control.controlTypes.icon, control.iconTypes.back, commands.commandTypes.stepBack, null);
        addControl(panels.help, control.controlTypes.icon, control.iconTypes.forward, commands.commandTypes.stepForward, null);
        addControl(panels.help, control.controlTypes.icon, control.iconTypes.info, commands.commandTypes.toggleMoreHelp, null);
        addControl(panels.help, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.toggleHelp, null);

        // the statistics
        addControl(panels.highScores, control.controlTypes.icon, control.iconTypes.trash, commands.commandTypes.deleteStatistics, null);
        addControl(panels.highScores, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.toggleHighScores, null);

        // the layouts of the game
        layoutChooser = addControl(panels.chooseLayout, control.controlTypes.popupMenu, control.iconTypes.none, commands.commandTypes.none, null);
        layoutChooser.valueiType = commands.valueiTypes.solLayout;
        addControl(panels.chooseLayout, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.toggleChooseLayout, null);

        // the title screen, the game list with the user's rating, the lock screen and the shop
        addControl(panels.title, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "Solitaire Forever II");
        addControl(panels.title, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.beginGame, "Play");
        addControl(panels.title, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.goToSolGameSelect, "Games");
        addControl(panels.title, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.toggleShop, "Shop");
        gameChooser = addControl(panels.gameSelect, control.controlTypes.popupMenu, control.iconTypes.none, commands.commandTypes.none, "Games");
        gameChooser.valueiType = commands.valueiTypes.solGame;
        ratingChooser = addControl(panels.gameSelect, control.controlTypes.popupMenu, control.iconTypes.none, commands.commandTypes.none, "Rating");
        ratingChooser.valueiType = commands.valueiTypes.userRating;
        ratingChooser.popupMenu.setMenuItems(kRatingNames, 0, kRatingNames.length, true, null);
        for (int i = 0; i < kRatingNames.length; i++)
            ratingChooser.popupMenu.menuItems[i].rating = i;
        addControl(panels.gameSelect, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.beginGame, "Play");
        addControl(panels.gameSelect, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.goToSolGameSelect, null);
        lockMessage = addControl(panels.unlock, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "");
        addControl(panels.unlock, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.unlockGame, "Unlock");
        addControl(panels.unlock, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.beginFreeGame, "Free Game");
        addControl(panels.unlock, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.goToSolGameSelect, null);
        shopName = addControl(panels.shop, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "");
        shopDetail = addControl(panels.shop, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "");
        addControl(panels.shop, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.purchase, "Buy");
        addControl(panels.shop, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.refreshPurchases, "Restore");
        addControl(panels.shop, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.buyGameHelp, "Help");
        addControl(panels.shop, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.toggleShop, null);

        // the alert's answers
        addControl(panels.alert, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.closeAlertAction, "Yes");
        addControl(panels.alert, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.closeAlertDismiss, "No");
        addControl(panels.alert, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.closeAlertBack, "Cancel");
    }

    // the tool bar runs across the top; a panel's controls stand in rows, with its buttons in a row
    // below them and its close icon top right
    private void placeControls()
    {
        double barY = 1.0 - kBarHeight * 0.5, spacing = kIconRadius * 2.8;
        int row = 0, column = 0;
        panels panel = null;

        for (int i = 0; i < controls.size(); i++)
        {
            control theControl = controls.get(i);
            if (controlPanels.get(i) != panel)
            {
                panel = controlPanels.get(i);
                row = column = 0;
            }
            if ((panel == panels.game) && (column++ < kNumLeftIcons))
                theControl.setDimensions(-uiRadiusX + spacing * (column - 0.25), barY, kIconRadius, kIconRadius * 1.3);
            else if (panel == panels.game)
                theControl.setDimensions(uiRadiusX - spacing * (column - kNumLeftIcons - 0.25), barY, kIconRadius, kIconRadius * 1.3);
            else if (theControl.icon == control.iconTypes.close)
                theControl.setDimensions(uiRadiusX - spacing * 0.75, barY, kIconRadius, kIconRadius * 1.3);
            else if (panel == panels.alert)
                theControl.setDimensions((column++ - 1) * 0.5, -0.75, kIconRadius, kIconRadius * 1.3);
            else if ((panel == panels.help) || (panel == panels.highScores))
                theControl.setDimensions(-uiRadiusX + spacing * (column++ + 0.75), barY, kIconRadius, kIconRadius * 1.3);
            else if (theControl.type == control.controlTypes.popupMenu)
            {
                theControl.setDimensions((theControl.valueiType == commands.valueiTypes.userRating) ? uiRadiusX - 0.5 : 0.0, 0.5, kIconRadius, kIconRadius * 1.3, 4.0);
                theControl.popupMenu.setBounds(-uiRadiusX, uiRadiusX, -1.0, 1.0 - kBarHeight);
            }
            else if (theControl.type == control.controlTypes.button)
                theControl.setDimensions(-0.9 + (column % 4) * 0.6, 0.75 - kLineHeight * (row + column++ / 4), kIconRadius, kIconRadius * 1.3);
            else if (theControl.command == commands.commandTypes.proModeHelp)
                theControl.setDimensions(0.5, 0.75 - kLineHeight * (row - 1), kIconRadius, kIconRadius * 1.3);
            else
                theControl.setDimensions(-0.5, 0.75 - kLineHeight * row++, kIconRadius, kIconRadius * 1.3, 2.5);
        }
    }

    // which controls show, and their state
    private void updateControls()
    {
        panels showing = userAlert.uiIsOpen ? panels.alert : activePanel;

        for (int i = 0; i < controls.size(); i++)
        {
            control theControl = controls.get(i);
            commands.commandTypes command = theControl.command;

            theControl.hidden = (controlPanels.get(i) != showing);
            if (showing == panels.alert)
                theControl.hidden |= (userAlert.alertType == alert.alertTypes.dismiss) ? (command != commands.commandTypes.closeAlertDismiss) :
                        ((userAlert.alertType == alert.alertTypes.okayCancel) && (command == commands.commandTypes.closeAlertDismiss));
            if (theControl.hidden)
                continue;
            theControl.disabled = !canDoCommand(command) && (command != commands.commandTypes.none);
            switch (command)
            {
                case togglePause:
                    theControl.icon = mainRenderer.paused ? control.iconTypes.play : control.iconTypes.pause;
                    break;
                case toggleShowMoves:
                    theControl.highlighted = game.showMovesOn;
                    break;
                case toggleAutoPlay:
                    theControl.highlighted = game.autoPlayOn;
                    break;
                case toggleAutoFlip:
                    theControl.highlighted = game.autoFlipOn;
                    break;
                case toggleProMode:
                    theControl.highlighted = game.getProMode();
                    break;
                case toggleMoreHelp:
                    theControl.highlighted = game.helpInfoIsActive();
                    break;
                case closeAlertDismiss:
                    theControl.text = (userAlert.alertType == alert.alertTypes.yesNoCancel) ? "No" : "OK";
                    break;
                default:
                    if (theControl.valuefType == commands.valuefTypes.messiness)
                        theControl.setValuef(game.messyFactor);
                    break;
            }
        }
    }

    private void openPanel(panels panel)
    {
        if (activePanel == panels.help)
            game.helpEnd(mainRenderer);
        activePanel = panel;
        if (panel == panels.help)
            game.helpBegin(mainRenderer);
        // the game screen plays: a preview gives way to the game the user was playing
        if ((panel == panels.game) && previewing)
            beginGame(playedGame);
    }

    private void openAlert(String message, alert.alertTypes type, commands.commandTypes command)
    {
        pendingCommand = command;
        userAlert.alertOpen(message, type);
    }

    // a command that loses data runs once the user has said yes
    private boolean askFirst(commands.commandTypes command, String question)
    {
        if (pendingConfirmed)
        {
            pendingConfirmed = false;
            return(false);
        }
        openAlert(question, alert.alertTypes.okayCancel, command);
        return(true);
    }

    private void invokeControl(control theControl)
    {
        theControl.invokeRequired = false;
        if (theControl.disabled)
        {
            if (theControl.disableMsg != null)
                openAlert(theControl.disableMsg, alert.alertTypes.dismiss, commands.commandTypes.none);
        }
        else if (theControl.valuefType == commands.valuefTypes.messiness)
            game.setMessiness(theControl.getValuef());
        else if (theControl.valueiType == commands.valueiTypes.solLayout)
        {
            game.setLayout(theControl.getValuei());
            openPanel(panels.game);
        }
        else if (theControl.valueiType == commands.valueiTypes.solGame)
            chooseGame(theControl.getValuei());
        else if (theControl.valueiType == commands.valueiTypes.userRating)
        {
            solGames.setRating(game.gameListIndex, theControl.getValuei());
            gameChooser.popupMenu.getItemWithUserValue(game.gameListIndex).setRating(theControl.getValuei());
            theControl.closePopup();
        }
        else if (trackedLongTouch && (theControl.command == commands.commandTypes.undo))
            processCommand(commands.commandTypes.undoAll);
        else if (trackedLongTouch && (theControl.command == commands.commandTypes.redo))
            processCommand(commands.commandTypes.redoAll);
        else
            processCommand(theControl.command);
    }

    //------------------------------------------------------------------------------------------
    // frames

    public boolean noHiccupsPlease()
    {
        return(game.animationActive || touchIsOnGame);
    }

    public void processFrame(double curTime, double x1, double y1, double x2, double y2,
                             boolean isQuickTouch1, boolean isQuickTouch2, boolean isLongTouch1, boolean isLongTouch2)
    {
        touchX = (x1 - uiCenterX) / uiUnitPixels;
        touchY = (y1 - uiCenterY) / uiUnitPixels;
        if ((trackedControl != null) && isLongTouch1)
            trackedLongTouch = true;

        mainRenderer.setCurrentTime(curTime);
        userAlert.processFrame(mainRenderer);
        game.processFrame(mainRenderer, 0.0, 0.0, x1, y1);
        ambientAudio.processFrame(mainRenderer.elapsedTime);
        processShop();

        updateControls();
        for (control theControl : controls)
            theControl.processFrame(mainRenderer, null, touchX, touchY, trackedControl != null);
        for (control theControl : controls)
            if (theControl.invokeRequired)
                invokeControl(theControl);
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
                (gameCenterY - 1.0) / kEyeDistance, (gameCenterY + 1.0) / kEyeDistance, 1.0, kEyeDistance * 4.0);
        cam.reset(true);
        cam.setLoc(0.0, gameCenterY, -kEyeDistance);
        game.renderFrame(mainRenderer, gameRadiusX, gameRadiusY, false);

        // the screens and controls on top
        setCameraFlat(cam);
        if (activePanel == panels.help)
            game.helpRender(mainRenderer, uiRadiusX, 1.0 - kBarHeight);
        else if (activePanel == panels.highScores)
        {
            cam.push();
            cam.setLoc(-uiRadiusX * 0.4, 0.35, 0.0);
            cam.setScale(0.25);
            stats.renderTotalStats(mainRenderer, game.getProMode(), false);
            cam.pop();
            cam.push();
            cam.setLoc(0.0, -0.35, 0.0);
            game.renderStats(mainRenderer, uiRadiusX, 0.5, true);
            cam.pop();
        }
        if (userAlert.uiIsOpen)
            userAlert.renderFrame(mainRenderer, uiRadiusX, 1.0);
        for (control theControl : controls)
            theControl.renderFrame(mainRenderer, false, false);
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
        double uiX = (x - uiCenterX) / uiUnitPixels, uiY = (y - uiCenterY) / uiUnitPixels;

        if (isRight)
            return;
        updateControls();
        for (control theControl : controls)
        {
            if (theControl.processTouchPress(mainRenderer, uiX, uiY))
            {
                trackedControl = theControl;
                trackedLongTouch = false;
                return;
            }
        }
        if (((activePanel == panels.game) || (activePanel == panels.help)) && !userAlert.uiIsOpen)
            touchIsOnGame = game.processTouchPress(mainRenderer, uiX, uiY, x, y, 0, false) || (activePanel == panels.game);
    }

    public void processTouchRelease(double x, double y, boolean isRight, boolean isQuickTouch)
    {
        if (isRight)
            return;
        if (trackedControl != null)
        {
            trackedControl.processTouchRelease(mainRenderer, true);
            trackedControl = null;
        }
        else if (touchIsOnGame)
        {
            touchIsOnGame = false;
            game.processTouchRelease(mainRenderer, false, isQuickTouch);
        }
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

    // Escape closes the alert or the open screen; the modifier shows the moves while it is held
    public void processKeyPress(char theKey, boolean modifier)
    {
        game.modifierIsOn = modifier;
        if (theKey != 0x1b)
            return;
        if (userAlert.uiIsOpen)
            processCommand(commands.commandTypes.closeAlertBack);
        else if (activePanel != panels.game)
            openPanel(panels.game);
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
            case undo:
            case undoAll:
                return(game.canUndo());
            case redo:
            case redoAll:
                return(game.canRedo());
            case prevLayout:
            case nextLayout:
            case toggleChooseLayout:
                return(solGames.getNumLayouts(game.gameListIndex) > 1);
            case stepBack:
                return(game.helpCanStepBack());
            case stepForward:
                return(game.helpCanStepForward());
            case toggleMoreHelp:
                return(game.helpHasMoreInfo());
            case deleteStatistics:
                return(solGames.statisticsExist(game.gameListIndex, game.getProMode()));
            case appSuspend:
            case appResume:
            case restartGame:
            case abortGame:
            case deleteGameState:
            case togglePause:
            case clockSpeedNormal:
            case clockSpeedZero:
            case clockSpeedSlower:
            case clockSpeedFaster:
            case toggleOptions:
            case toggleShowMoves:
            case toggleAutoPlay:
            case toggleAutoFlip:
            case toggleProMode:
            case proModeHelp:
            case toggleHelp:
            case toggleHighScores:
            case closeAlertDismiss:
            case closeAlertAction:
            case closeAlertBack:
                return(true);

            // choosing a game and the shop
            case purchase:
                return((myIAP.getListStatus() == myIAP.listStatus.ready) && !myIAP.prefsGetOwned(myIAP.iapProducts.moreGames)
                        && !myIAP.purchaseIsInProgress());
            case goToTitleScreen:
            case goToGameSelect:
            case goToSolGameSelect:
            case goToSolGameUnlock:
            case beginGame:
            case beginFreeGame:
            case unlockGame:
            case toggleShop:
            case refreshPurchases:
            case buyGameHelp:
                return(true);
            default:
                return(false);
        }
    }

    public void processCommand(commands.commandTypes theCommand)
    {
        int numLayouts = solGames.getNumLayouts(game.gameListIndex);

        if (!canDoCommand(theCommand))
            return;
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
                game.deleteGameState(true);
                game.startNewGame(mainRenderer, startTypes.restart, true);
                openPanel(panels.game);
                break;
            case deleteGameState:
                if (askFirst(theCommand, "End this game and deal a new one? It counts as a game lost."))
                    break;
                game.deleteGameState(true);
                game.startNewGame(mainRenderer, startTypes.restart, true);
                openPanel(panels.game);
                break;
            case abortGame:
                if (askFirst(theCommand, "Give up this game? It counts as a game lost."))
                    break;
                game.deleteGameState(true);
                processCommand(commands.commandTypes.goToTitleScreen);
                break;

            case undo:
                game.doUndo(mainRenderer);
                break;
            case redo:
                game.doRedo(mainRenderer);
                break;
            case undoAll:
                game.doUndoAll(mainRenderer);
                break;
            case redoAll:
                game.doRedoAll(mainRenderer);
                break;

            case prevLayout:
                game.setLayout((solGames.getActiveLayout(game.gameListIndex) + numLayouts - 1) % numLayouts);
                break;
            case nextLayout:
                game.setLayout((solGames.getActiveLayout(game.gameListIndex) + 1) % numLayouts);
                break;
            case toggleChooseLayout:
                if (activePanel == panels.chooseLayout)
                {
                    openPanel(panels.game);
                    break;
                }
                String[] names = new String[numLayouts];
                fileReader reader = new fileReader();
                for (int i = 0; i < numLayouts; i++)
                    names[i] = solGames.getLayoutName(reader, game.gameListIndex, i) ? reader.readData : "";
                reader.dispose();
                layoutChooser.popupMenu.setMenuItems(names, 0, numLayouts, true, null);
                layoutChooser.setValuei(solGames.getActiveLayout(game.gameListIndex));
                layoutChooser.popupMenu.toggleOpenClose(true);
                openPanel(panels.chooseLayout);
                break;

            case togglePause:
                mainRenderer.paused = !mainRenderer.paused;
                game.setAudioPause(mainRenderer);
                break;
            case clockSpeedNormal:
                mainRenderer.clockSpeed = 1.0;
                break;
            case clockSpeedZero:
                mainRenderer.clockSpeed = 0.0;
                break;
            case clockSpeedSlower:
                mainRenderer.clockSpeed = Math.max(mainRenderer.clockSpeed * 0.5, kSlowestClock);
                break;
            case clockSpeedFaster:
                mainRenderer.clockSpeed = Math.min(Math.max(mainRenderer.clockSpeed, kSlowestClock) * 2.0, kFastestClock);
                break;

            case toggleOptions:
                openPanel((activePanel == panels.options) ? panels.game : panels.options);
                break;
            case toggleShowMoves:
                game.setShowMoves(!game.showMovesOn);
                break;
            case toggleAutoPlay:
                game.setAutoPlay(!game.autoPlayOn);
                break;
            case toggleAutoFlip:
                game.setAutoFlip(!game.autoFlipOn);
                break;
            case toggleProMode:
                game.setProMode(!game.proModeOn);
                break;
            case proModeHelp:
                openAlert("Pro Mode keeps its own statistics and shows no hints: the moves are not shown.", alert.alertTypes.dismiss, commands.commandTypes.none);
                break;

            case toggleHelp:
                openPanel((activePanel == panels.help) ? panels.game : panels.help);
                break;
            case toggleMoreHelp:
                game.helpToggleInfo();
                break;
            case stepBack:
                game.helpStepBack(mainRenderer);
                break;
            case stepForward:
                game.helpStepForward(mainRenderer);
                break;

            case toggleHighScores:
                openPanel((activePanel == panels.highScores) ? panels.game : panels.highScores);
                break;
            case deleteStatistics:
                if (askFirst(theCommand, "Delete the statistics of this game?"))
                    break;
                game.resetStats();
                break;

            case closeAlertAction:
                userAlert.alertClose();
                theCommand = pendingCommand;
                pendingCommand = commands.commandTypes.none;
                pendingConfirmed = (theCommand != commands.commandTypes.none);
                if (pendingConfirmed)
                    processCommand(theCommand);
                break;
            case closeAlertDismiss:
            case closeAlertBack:
                userAlert.alertClose();
                pendingCommand = commands.commandTypes.none;
                break;

            // choosing a game and the shop
            case goToTitleScreen:
                startPreview(startTypes.titleScreenPreview);
                openPanel(panels.title);
                break;
            case goToGameSelect:
            case goToSolGameSelect:
                if (activePanel == panels.gameSelect)
                {
                    openPanel(panels.game);
                    break;
                }
                startPreview(startTypes.gameSelectPreview);
                fillGameList();
                openPanel(panels.gameSelect);
                break;
            case goToSolGameUnlock:
                if (!previewing)
                    startPreview(startTypes.gameSelectPreview);
                // the game to go back to is one the user owns
                if (!solGames.getGameIsOwned(playedGame))
                {
                    for (playedGame = 0; solGames.isParent(playedGame) || !solGames.getGameIsOwned(playedGame); playedGame++)
                        ;
                    game.setGame(mainRenderer, playedGame, false);
                }
                lockMessage.text = gameName(lockedGame) + " is locked: More Games, in the shop, unlocks it.";
                openPanel(panels.unlock);
                break;
            case beginGame:
                beginGame(game.gameListIndex);
                break;
            case beginFreeGame:
                beginGame(playedGame);
                break;
            case toggleShop:
            case unlockGame:
                if (activePanel == panels.shop)
                {
                    openPanel(shopFrom);
                    break;
                }
                // the lock screen's way to the shop comes back to the game list
                shopFrom = (theCommand == commands.commandTypes.unlockGame) ? panels.gameSelect : activePanel;
                if (theCommand == commands.commandTypes.unlockGame)
                    fillGameList();
                if (myIAP.getListStatus() != myIAP.listStatus.ready)
                    myIAP.beginFetchingProducts();
                openPanel(panels.shop);
                break;
            case purchase:
                myIAP.beginPurchase(myIAP.iapProducts.moreGames);
                break;
            case refreshPurchases:
                myIAP.beginGetPurchases(true);
                break;
            case buyGameHelp:
                openAlert("More Games is bought once and unlocks every game in the list. Restore looks up a purchase made before, for example on another device.",
                        alert.alertTypes.dismiss, commands.commandTypes.none);
                break;
            default:
                break;
        }
    }

    //------------------------------------------------------------------------------------------
    // choosing a game and the shop

    private String gameName(int index)
    {
        fileReader reader = new fileReader();
        String name = solGames.getEntryName(reader, index) ? reader.readData : "";
        reader.dispose();
        return(name);
    }

    // the game shown plays itself until the user begins one; the game being played is kept
    private void startPreview(startTypes type)
    {
        if (!previewing)
        {
            game.saveGameState(true);
            playedGame = game.gameListIndex;
        }
        previewing = true;
        game.startNewGame(mainRenderer, type, false);
    }

    // a game the user does not own can't be played: the lock screen opens instead
    private boolean refuseLocked(int index)
    {
        if (solGames.getGameIsOwned(index))
            return(false);
        lockedGame = index;
        processCommand(commands.commandTypes.goToSolGameUnlock);
        return(true);
    }

    // the game the user was playing goes on; another one takes its place with a new deal
    private void beginGame(int index)
    {
        if (refuseLocked(index))
            return;
        previewing = false;
        game.setGame(mainRenderer, index, false);
        game.startNewGame(mainRenderer, startTypes.start, true);
        openPanel(panels.game);
    }

    // a game chosen from the list shows itself, unless it is locked
    private void chooseGame(int index)
    {
        if (refuseLocked(index))
            return;
        game.setGame(mainRenderer, index, false);
        ratingChooser.setValuei(solGames.getRating(index));
    }

    // the games of the list in their groups, with the user's stars; those not owned are locked
    private void fillGameList()
    {
        menu.menuItem[] items = new menu.menuItem[solGames.getNumEntries(true)];

        gameChooser.popupMenu.clearMenu();
        for (int i = 0; i < items.length; i++)
        {
            int parent = solGames.getParent(i);
            if (parent < 0)
                items[i] = gameChooser.popupMenu.addMenuItem(gameName(i));
            else
                items[i] = items[parent].owner.addSubMenuItem(gameName(i), items[parent].itemIndex);
            items[i].userValueInt = i;
            if (solGames.isParent(i))
                continue;
            items[i].rating = solGames.getRating(i);
            if (!solGames.getGameIsOwned(i))
                items[i].message = "Locked";
        }
        gameChooser.setValuei(game.gameListIndex);
        gameChooser.popupMenu.toggleOpenClose(true);
        ratingChooser.setValuei(solGames.getRating(game.gameListIndex));
    }

    // each frame: the shop's texts, the answers of the billing service, and no game is played that
    // the user does not own (a purchase refunded, or one not yet restored)
    private void processShop()
    {
        String name = myIAP.getDisplayName(myIAP.iapProducts.moreGames);
        boolean owned = myIAP.prefsGetOwned(myIAP.iapProducts.moreGames);

        if (name != null)
        {
            shopName.text = name + ", " + myIAP.getPrice(myIAP.iapProducts.moreGames) + (owned ? ": owned" : "");
            shopDetail.text = myIAP.getDescription(myIAP.iapProducts.moreGames);
        }
        else
        {
            shopName.text = (myIAP.getListStatus() == myIAP.listStatus.error) ? "The shop can't be reached now." : "Looking up the products...";
            shopDetail.text = owned ? "More Games is owned: every game is unlocked." : "";
        }

        myIAP.iapAction action = userAlert.uiIsOpen ? null : myIAP.getPendingAction();
        if (action != null)
        {
            switch (action.action)
            {
                case purchaseFromUI:
                case restoreFromUI:
                case restoreFromOther:
                    solGames.setGameIsOwned(0, true);
                    fillGameList();
                    if (action.action != myIAP.iapActions.restoreFromOther)
                        openAlert("Thank you: More Games is yours, every game in the list is unlocked.", alert.alertTypes.dismiss, commands.commandTypes.none);
                    break;
                case revokeOwnership:
                    solGames.setGameIsOwned(0, false);
                    fillGameList();
                    break;
                case purchaseCancelled:
                    // the user chose not to buy: nothing changes
                    break;
                case purchaseError:
                    openAlert(((action.product == myIAP.iapProducts.none) ? "The purchases could not be looked up." : "The purchase did not go through.")
                            + ((action.description != null) ? " " + action.description : ""), alert.alertTypes.dismiss, commands.commandTypes.none);
                    break;
                case messageToUser:
                    openAlert(action.description, alert.alertTypes.dismiss, commands.commandTypes.none);
                    break;
            }
        }

        if (!previewing)
            refuseLocked(game.gameListIndex);
    }
}
