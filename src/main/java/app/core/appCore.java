/*
 * Drives the solitaire app's screen. Static class methods load translations and ready or release
 * the shared subsystems in a fixed order. An instance owns one renderer, alert, text input and
 * game, plus a flat list of controls whose positions in three parallel lists tie each one to a
 * panel and an English text. Each frame, processFrame advances the game and shop, decides which
 * controls show, and then invokes any control that asked for it; renderFrame draws the background,
 * the game in perspective, then the open panel and controls flat on top. Touches go first to a
 * control, then to the text input or the game. Most actions end in processCommand, which checks
 * canDoCommand first and sends commands that lose data through a Yes/Cancel alert before running
 * them again.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.arcade.ambientAudio;
import app.arcade.fireworksShow;
import app.arcade.skybox;
import app.arcade.startTypes;
import app.solitaire.graphics;
import app.solitaire.solGames;
import app.solitaire.solitaireGame;
import app.solitaire.stats;
import app.solitaire.theme;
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
import rendering.core.sample3D;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.platform.myFile;

import tools.common.localize;
import rendering.math.quat4;
import rendering.math.vector3;

import tools.common.colorDef;
import tools.platform.myIAP;
import tools.platform.myPrefs;
import tools.platform.mySystem;

// The app's core: it starts, runs and ends the classes the game needs, owns the renderer,
// the game and the user interface, and turns input into commands.
public class appCore
{
    /**
     * The colour the whole viewport is cleared to before each frame, as red, green, blue and
     * alpha, fully opaque.
     */
    private static final float[] kColorBlack = {0.0f, 0.0f, 0.0f, 1.0f};
    /**
     * The perspective camera stands this far back from the game's plane, and the flat camera's
     * depth range is plus or minus this. With the frustum's near plane at 1 and its extents
     * divided by this value, the plane 8 units away shows exactly the game's UI extents. The far
     * plane is 32 units away.
     */
    private static final double kEyeDistance = 8.0;
    private static final double kIconRadius = 0.07;         // in UI units: the screen's height is 2
    private static final double kBarHeight = 0.2;           // the tool bar across the top
    private static final double kLineHeight = 0.17;         // rows of a panel
    /**
     * clockSpeedSlower halves the renderer's clock and clockSpeedFaster doubles it, clamped to
     * these bounds. From 1, three halvings reach 0.125 and three doublings reach 8, and neither
     * goes further.
     */
    private static final double kSlowestClock = 0.125, kFastestClock = 8.0;
    /**
     * The first six game-panel controls (undo, redo, restart, previous layout, layout, next
     * layout) are placed from the left edge of the tool bar. The game-panel controls after them
     * are placed from the right edge, going left.
     */
    private static final int kNumLeftIcons = 6;                // the tool bar's icons of play, on the left
    private static final double kSmallUIScale = 0.75;       // the controls' size when small (large is 1)
    /**
     * Opened by the openAppStore command through mySystem.launchURL.
     */
    private static final String kAppStoreURL = "https://play.google.com/store/apps/details?id=com.solitaireforever.solitaireforeverii";
    /**
     * A topic's file name is its text lowercased with spaces turned into hyphens. For example,
     * "How to Play" loads app-how-to-play.txt from [APP_DATA]/solitaire/info/. The appInfoTopic
     * value indexes this array, so it must be 0 to 2.
     */
    private static final String[] kInfoTopics = {"About", "How to Play", "Credits"};   // files solitaire/info/app-<topic>.txt

    // what the screen shows besides the game
    private enum panels
    {
        /**
         * Each control belongs to exactly one panel, and updateControls hides every control that
         * is not on the panel showing. While the alert is open it shows in place of activePanel
         * without changing it, so closing the alert returns to the same screen.
         */
        game, alert, options, help, highScores, chooseLayout,
        settings, graphics, textInput, audio, ambientSound, appInfo,
        gameSelect, shop,
        title, unlock,
        chooseGraphic, color, background
    }

    /**
     * Volatile because classInit is meant to run on a worker thread, while classStartup reads this
     * flag from the frame loop. The write must be visible across threads once every class's
     * classInit has finished.
     */
    private static volatile boolean classIsInitialized = false;
    /**
     * Set once every classStartup step has reported ready. After that, classStartup returns true
     * at once without calling any class again.
     */
    private static boolean classIsPrepared = false;
    /**
     * Shared by all instances and loaded once by the first classSetLanguage. addControl, openAlert
     * and the settings menus call it, so classSetLanguage must run before an appCore is
     * constructed.
     */
    private static localize localizer = null;

    public boolean mightBeInOtherThread = false;

    private renderer mainRenderer;
    private alert userAlert;
    private solitaireGame game;

    /**
     * Pixel rectangles {x, y, width, height}. These defaults hold only until the platform's first
     * setBounds call replaces them.
     */
    private double[] screenBounds = {0.0, 0.0, 320.0, 320.0};
    private double[] usableBounds = {0.0, 0.0, 320.0, 320.0};
    private double uiRadiusX = 1.0;            // the UI is drawn from -uiRadiusX to uiRadiusX, and -1 to 1
    private double uiUnitPixels = 160.0;       // pixels in one unit of the UI
    private double uiCenterX = 160.0, uiCenterY = 160.0;
    /**
     * The game's half-width, half-height and vertical centre in UI units, set in setBounds to the
     * usable area below the tool bar. renderFrame uses them for the perspective view.
     */
    private double gameRadiusX = 1.0, gameRadiusY = 1.0, gameCenterY = 0.0;
    private double touchX, touchY;             // the first touch, in UI units

    /**
     * controls, controlPanels and controlTexts are parallel: index i in each describes the same
     * control, and addControl appends to all three. placeControls walks the list in creation order
     * and restarts its rows whenever the panel changes, so the order of creation is the layout,
     * and each panel's controls must be created together.
     */
    private ArrayList<control> controls = new ArrayList<control>();
    private ArrayList<panels> controlPanels = new ArrayList<panels>();
    private ArrayList<String> controlTexts = new ArrayList<String>();     // the texts in English, translated when shown
    /**
     * trackedControl is the control that claimed the current touch press. It receives the release
     * and is cleared then. While it is set, controls are told a touch is being tracked.
     */
    private control trackedControl = null, layoutChooser;
    /**
     * touchIsOnGame routes the next release to the game. trackedLongTouch is cleared on each new
     * control press and set in processFrame when a long touch is reported on the tracked control;
     * invokeControl then turns undo into undoAll and redo into redoAll.
     */
    private boolean touchIsOnGame = false, trackedLongTouch = false;
    private panels activePanel = panels.game;
    /**
     * pendingCommand waits behind an open Yes/Cancel alert. pendingConfirmed is true only during
     * the one re-run of that command after Yes, so askFirst lets it through exactly once.
     */
    private commands.commandTypes pendingCommand = commands.commandTypes.none;
    private boolean pendingConfirmed = false;
    private double uiScale = 1.0;              // the size of the controls, from 0.5 to 1
    private boolean fpsShown = false;
    private control frameRateChooser, topicChooser, infoBox;
    /**
     * One popup menu for each ambient audio player. Each menu chooses the sound for player i,
     * whose value type is ambientAudio1 plus i.
     */
    private control[] ambientChoosers = new control[ambientAudio.kMaxPlayers];

    // choosing a game and the shop
    private static final String[] kRatingNames = {"Not Rated", "Poor", "Fair", "Good", "Very Good", "Excellent"};
    /**
     * gameChooser lists the games and ratingChooser shows and sets the stars of the game shown.
     * lockMessage names the locked game, and shopName and shopDetail are rewritten every frame by
     * processShop.
     */
    private control gameChooser, ratingChooser, lockMessage, shopName, shopDetail;
    private boolean previewing = false;        // the game shown plays itself while the user chooses
    /**
     * playedGame is the game the user was playing before previews began, restored when the game
     * screen opens again. lockedGame is the game the lock screen names.
     */
    private int playedGame = 0, lockedGame = 0;
    /**
     * The panel the shop's close icon returns to. The lock screen's Unlock button sets it to the
     * game list; otherwise it is the panel that was open when the shop was entered.
     */
    private panels shopFrom = panels.game;

    // the graphics and themes
    private static final int kMaxThemeName = 24;
    private static final double kSpecsRange = 4.0;         // pattern density and weight go from a quarter to four times their default
    /**
     * Indexed by colour number 0 to 6, in the same order as themeColor and the setCardFrontColor
     * to setBackgroundColor2 commands. openColor uses it for the colour panel's title.
     */
    private static final String[] kColorNames = {"Card Front", "Card Back", "Card Back 2", "Table", "Table Grid", "Background", "Background 2"};
    /**
     * kChooserCommands, kChooserValues and kChooserNames are parallel, looked up by the command's
     * index. For example, chooseCardBack sits at index 2, so its list is themeCardBack and its
     * button reads "Card Back" followed by the name in use.
     */
    private static final commands.commandTypes[] kChooserCommands = {commands.commandTypes.chooseTheme, commands.commandTypes.chooseCardFront,
            commands.commandTypes.chooseCardBack, commands.commandTypes.chooseCardTable, commands.commandTypes.chooseBackground, commands.commandTypes.setBackgroundEffect};
    private static final commands.valueiTypes[] kChooserValues = {commands.valueiTypes.theme, commands.valueiTypes.themeCardFront,
            commands.valueiTypes.themeCardBack, commands.valueiTypes.themeCardTable, commands.valueiTypes.themeBackground, commands.valueiTypes.backgroundEffect};
    private static final String[] kChooserNames = {"Theme", "Card Front", "Card Back", "Table", "Background", "Effect"};
    /**
     * Maps each control made by addGraphicsControl to its {x, row}. placeControls checks this map
     * before its general rules, so these controls ignore the panel-wide row counter.
     */
    private HashMap<control, double[]> gridPlaces = new HashMap<control, double[]>();
    /**
     * colorSliders and colorResets are the colour panel's three hue, saturation and lightness
     * rows. openColor retargets their value types and commands at whichever of the seven colours
     * was chosen.
     */
    private control graphicsChooser, cardDesignChooser, colorTitle;
    private control[] colorSliders = new control[3], colorResets = new control[3];
    private inputString textInput;
    /**
     * Either saveTheme or renameTheme, set by openInput. It tells nameTheme what to do with the
     * typed name.
     */
    private commands.commandTypes inputCommand = commands.commandTypes.none;

    //------------------------------------------------------------------------------------------
    // class life cycle

    public static void classSetLanguage(String language, String region)
    {
        // Only the first call reads the local translation file. Later calls just switch the
        // language of the localizer they already have.
        if (localizer == null)
        {
            myFile localData = new myFile("[APP_DATA]/local/", "local-app.local.txt");
            fileString data = new fileString();
            localData.loadTextFromFile();
            // The file's text is copied into a fileString, so the myFile can be disposed before
            // the localizer is built from that copy.
            data.copyFromFile(localData);
            localData.dispose();
            localizer = new localize(data);
        }
        // Switches this class's localizer, then passes the same language to each class that
        // translates its own text. Controls already built keep their words until an instance's
        // setLanguage retranslates them from controlTexts.
        localizer.setLanguage(language, region);
        solitaireGame.classSetLanguage(language, region);
        solGames.classSetLanguage(language, region);
        graphics.classSetLanguage(language, region);
        stats.classSetLanguage(language, region);
        textBox.classSetLanguage(language, region);
    }

    // called on a worker thread: no rendering calls here
    public static void classInit()
    {
        // A second call returns at once, so each class's classInit runs once per initialization.
        // The flag is set only at the end.
        if (classIsInitialized)
            return;

        // No rendering calls are made here, in keeping with the worker-thread rule. The classes
        // that need a renderer get ready later, in classStartup.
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

        // Until classInit has finished on its worker thread, the caller keeps getting false and
        // calls again next frame.
        if (!classIsInitialized)
            return(false);
        if (classIsPrepared)
            return(true);

        // Java's &= on booleans does not short-circuit, so every class's classStartup is called on
        // each attempt, even after an earlier one has returned false. All of them make progress in
        // the same frame, and this method returns false until all report ready.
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

        // Reached only after every class is ready and a prior More Games purchase has been applied
        // to the merged game lists. From here on, calls return true at once.
        classIsPrepared = true;
        return(true);
    }

    public static void classDispose()
    {
        if (!classIsInitialized)
            return;

        // The classes are released in roughly the reverse of their startup order: the game-level
        // classes first, the controls and audio last.
        fireworksShow.classDispose();
        solitaireGame.classDispose();
        skybox.classDispose();
        graphics.classDispose();
        gamepadTools.classDispose();
        textBox.classDispose();
        control.classDispose();
        ambientAudio.classDispose();
        audioCore.classDispose();

        // Both flags are cleared, so classInit and classStartup would run their full sequences
        // again.
        classIsInitialized = false;
        classIsPrepared = false;
    }

    //------------------------------------------------------------------------------------------
    // instance life cycle

    public appCore()
    {
        // A constructor precondition: classSetLanguage and classInit must already have run,
        // because the controls and the game use the localizer and the classes set up there.
        mainRenderer = new renderer(false);
        userAlert = new alert();
        textInput = new inputString();

        // The game shows its messages through the same alert the controls answer, so its questions
        // use the Yes, No and Cancel buttons of the alert panel.
        game = new solitaireGame(userAlert);
        game.switchOn(mainRenderer, true);
        // A game is started before readSettings runs, because the mute setting read there calls
        // game.setAudioEnabled. The controls get positions only later, when the platform calls
        // setBounds.
        game.startNewGame(mainRenderer, startTypes.start, true);

        readSettings();
        // Built after the settings are read. The last step, setSettingsMenus, fills the popup
        // menus in the language that readSettings may just have set from the device.
        createControls();
    }

    public void dispose()
    {
        // Controls are released before the game. The game's state is saved before it is switched
        // off, so the play in progress is written out while it still exists.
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
        // Nulling the game and renderer makes a second dispose skip their release, since both are
        // checked for null.
        userAlert = null;
    }

    // bounds are {x, y, width, height} in pixels, from the bottom left
    public void setBounds(double[] screen, double[] usable)
    {
        // The caller's arrays are copied into this instance's own arrays.
        System.arraycopy(screen, 0, screenBounds, 0, 4);
        System.arraycopy(usable, 0, usableBounds, 0, 4);

        // One UI unit is half the usable height, so the usable area spans -1 to 1 vertically and
        // -uiRadiusX to uiRadiusX horizontally. For example, a usable area of 1920 by 1080 gives
        // 540 pixels per unit and uiRadiusX of about 1.78.
        uiUnitPixels = usableBounds[3] * 0.5;
        uiRadiusX = usableBounds[2] / usableBounds[3];
        uiCenterX = usableBounds[0] + usableBounds[2] * 0.5;
        uiCenterY = usableBounds[1] + usableBounds[3] * 0.5;

        // the game takes the usable area below the tool bar
        gameRadiusX = uiRadiusX;
        // The tool bar takes the top 0.2 units, so the game has a half-height of 0.9 centred at
        // -0.1, spanning -1 to 0.8.
        gameRadiusY = 1.0 - kBarHeight * 0.5;
        gameCenterY = -kBarHeight * 0.5;
        // The game also gets its rectangle in pixels. For a 1080-pixel-high area starting at 0,
        // its centre y is 540 - 0.1 * 540 = 486 and its half-height is 0.9 * 540 = 486, so it
        // covers pixels 0 to 972.
        game.twoDCenterX = uiCenterX;
        game.twoDCenterY = uiCenterY + gameCenterY * uiUnitPixels;
        game.twoDRadiusX = gameRadiusX * uiUnitPixels;
        game.twoDRadiusY = gameRadiusY * uiUnitPixels;
        // The game's layout is repositioned for the new rectangle first. The controls are then
        // placed against the new uiRadiusX, so a change of aspect moves the tool bar's right-hand
        // icons too.
        game.repositionLayout(false);

        placeControls();
    }

    //------------------------------------------------------------------------------------------
    // controls

    private control addControl(panels panel, control.controlTypes type, control.iconTypes icon, commands.commandTypes command, String text)
    {
        // The text is translated once here. The English original goes to controlTexts, so
        // setLanguage can translate it again later.
        control theControl = new control();
        theControl.setType(type);
        theControl.icon = icon;
        theControl.command = command;
        theControl.text = localizer.translate(text);
        // All three lists are appended together, keeping index i pointing at the same control in
        // each.
        controls.add(theControl);
        controlPanels.add(panel);
        controlTexts.add(text);
        return(theControl);
    }

    /**
     * The order of creation is the order of placement, hit testing and drawing. A control created
     * earlier wins a touch over a later one, and placeControls' rows and columns follow this
     * sequence within each panel.
     */
    private void createControls()
    {
        // the tool bar: play on the left, the screens on the right
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.undo, commands.commandTypes.undo, null).disableMsg = "There is nothing to undo.";
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.redo, commands.commandTypes.redo, null).disableMsg = "There is nothing to redo.";
        // Restart runs without a confirmation alert, unlike Delete Game and Give Up in the options
        // panel.
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.restart, commands.commandTypes.restartGame, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.back, commands.commandTypes.prevLayout, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.layout, commands.commandTypes.toggleChooseLayout, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.forward, commands.commandTypes.nextLayout, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.pause, commands.commandTypes.togglePause, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.options, commands.commandTypes.toggleOptions, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.help, commands.commandTypes.toggleHelp, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.trophy, commands.commandTypes.toggleHighScores, null);
        // the tool bar's way to the game list and the settings, which lead to the other screens
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.stages, commands.commandTypes.goToSolGameSelect, null);
        addControl(panels.game, control.controlTypes.icon, control.iconTypes.menu, commands.commandTypes.toggleSettings, null);
        // The FPS display sits at the centre of the bar and is hidden unless fpsShown is true.
        // Tapping it steps to the next frame rate.
        addControl(panels.game, control.controlTypes.fpsDisplay, control.iconTypes.none, commands.commandTypes.cycleFPS, null);

        // the play options
        addControl(panels.options, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "Options");
        addControl(panels.options, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleShowMoves, "Show Moves");
        addControl(panels.options, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleAutoPlay, "Auto Play");
        addControl(panels.options, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleAutoFlip, "Auto Flip");
        addControl(panels.options, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleProMode, "Pro Mode");
        addControl(panels.options, control.controlTypes.icon, control.iconTypes.help, commands.commandTypes.proModeHelp, null);
        // The messiness slider has no command. updateControls reads game.messyFactor into it, and
        // invokeControl passes its value to game.setMessiness.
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
        // Filled by fillGameList each time the game list, the shop's Unlock or a purchase change
        // it. Choosing an entry goes through chooseGame, which may open the lock screen.
        gameChooser = addControl(panels.gameSelect, control.controlTypes.popupMenu, control.iconTypes.none, commands.commandTypes.none, "Games");
        gameChooser.valueiType = commands.valueiTypes.solGame;
        ratingChooser = addControl(panels.gameSelect, control.controlTypes.popupMenu, control.iconTypes.none, commands.commandTypes.none, "Rating");
        ratingChooser.valueiType = commands.valueiTypes.userRating;
        // Rating menu item i carries i stars, so "Not Rated" is 0 and "Excellent" is 5. The value
        // chosen is stored as the game's rating by solGames.setRating.
        ratingChooser.popupMenu.setMenuItems(kRatingNames, 0, kRatingNames.length, true, null);
        for (int i = 0; i < kRatingNames.length; i++)
            ratingChooser.popupMenu.menuItems[i].rating = i;
        addControl(panels.gameSelect, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.beginGame, "Play");
        addControl(panels.gameSelect, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.goToSolGameSelect, null);
        // Empty until goToSolGameUnlock writes the locked game's name into it.
        lockMessage = addControl(panels.unlock, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "");
        addControl(panels.unlock, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.unlockGame, "Unlock");
        addControl(panels.unlock, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.beginFreeGame, "Free Game");
        addControl(panels.unlock, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.goToSolGameSelect, null);
        // Both texts are rewritten every frame by processShop from the product list's state.
        shopName = addControl(panels.shop, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "");
        shopDetail = addControl(panels.shop, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "");
        addControl(panels.shop, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.purchase, "Buy");
        addControl(panels.shop, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.refreshPurchases, "Restore");
        addControl(panels.shop, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.buyGameHelp, "Help");
        addControl(panels.shop, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.toggleShop, null);

        // the graphics and themes: the panel, by rows, with a chooser for its lists, a colour, the background's
        // pattern and angles, and the text input of a theme's name
        addGraphicsControl(panels.graphics, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.chooseTheme, "Theme", -1.0, 0);
        addGraphicsControl(panels.graphics, control.controlTypes.icon, control.iconTypes.plus, commands.commandTypes.saveTheme, null, -0.2, 0);
        addGraphicsControl(panels.graphics, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.renameTheme, "Rename", 0.2, 0);
        addGraphicsControl(panels.graphics, control.controlTypes.icon, control.iconTypes.trash, commands.commandTypes.trashTheme, null, 0.55, 0);
        addGraphicsControl(panels.graphics, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "Card Design", -1.0, 1);
        // Filled with the card shapes whenever the graphics panel opens or Advanced Graphics is
        // switched.
        cardDesignChooser = addGraphicsControl(panels.graphics, control.controlTypes.popupMenu, control.iconTypes.none, commands.commandTypes.none, null, 0.0, 1);
        addGraphicsControl(panels.graphics, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleCard3D, "3D Cards", 0.6, 1);
        addGraphicsControl(panels.graphics, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.chooseCardFront, "Card Front", -1.0, 2);
        addGraphicsControl(panels.graphics, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleColorizeCardFront, "Colorize", -0.2, 2);
        // The colour swatches' commands are ordered like kColorNames. The ordinal distance from
        // setCardFrontColor gives the colour number: this one is 0, the card back's second colour
        // is 2, and the second background colour is 6.
        addGraphicsControl(panels.graphics, control.controlTypes.color, control.iconTypes.none, commands.commandTypes.setCardFrontColor, null, 0.35, 2);
        addGraphicsControl(panels.graphics, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleCardEmboss, "Emboss", 0.6, 2);
        addGraphicsControl(panels.graphics, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.chooseCardBack, "Card Back", -1.0, 3);
        addGraphicsControl(panels.graphics, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleColorizeCardBack, "Colorize", -0.2, 3);
        addGraphicsControl(panels.graphics, control.controlTypes.color, control.iconTypes.none, commands.commandTypes.setCardBackColor, null, 0.35, 3);
        addGraphicsControl(panels.graphics, control.controlTypes.color, control.iconTypes.none, commands.commandTypes.setCardBackColor2, null, 0.55, 3);
        addGraphicsControl(panels.graphics, control.controlTypes.icon, control.iconTypes.swap, commands.commandTypes.swapColorsCardBack, null, 0.75, 3);
        addGraphicsControl(panels.graphics, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.chooseCardTable, "Table", -1.0, 4);
        addGraphicsControl(panels.graphics, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleColorizeTable, "Colorize", -0.2, 4);
        addGraphicsControl(panels.graphics, control.controlTypes.color, control.iconTypes.none, commands.commandTypes.setCardTableColor, null, 0.35, 4);
        addGraphicsControl(panels.graphics, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleTableGrid, "Grid", 0.6, 4);
        addGraphicsControl(panels.graphics, control.controlTypes.color, control.iconTypes.none, commands.commandTypes.setTableGridColor, null, 1.05, 4);
        addGraphicsControl(panels.graphics, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.chooseBackground, "Background", -1.0, 5);
        addGraphicsControl(panels.graphics, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleColorizeBackground, "Colorize", -0.2, 5);
        addGraphicsControl(panels.graphics, control.controlTypes.color, control.iconTypes.none, commands.commandTypes.setBackgroundColor, null, 0.35, 5);
        addGraphicsControl(panels.graphics, control.controlTypes.color, control.iconTypes.none, commands.commandTypes.setBackgroundColor2, null, 0.55, 5);
        addGraphicsControl(panels.graphics, control.controlTypes.icon, control.iconTypes.swap, commands.commandTypes.swapColorsBackground, null, 0.75, 5);
        addGraphicsControl(panels.graphics, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.setBackgroundEffect, "Effect", -1.0, 6);
        addGraphicsControl(panels.graphics, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.setBackgroundSpecs, "Pattern and Angles", 0.1, 6);
        addGraphicsControl(panels.graphics, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleFastGraphics, "Advanced Graphics", -1.4, 7);
        addGraphicsControl(panels.graphics, control.controlTypes.icon, control.iconTypes.help, commands.commandTypes.advGraphicsHelp, null, -0.55, 7);
        // Added with addControl rather than addGraphicsControl, so it has no grid place and falls
        // to placeControls' rule that puts close icons at the top right of the bar.
        addControl(panels.graphics, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.toggleChooseGraphics, null);

        // One chooser shared by the six list buttons. fillChooser sets its valueiType to the list
        // just chosen, which is how invokeControl knows what the choice applies to.
        graphicsChooser = addControl(panels.chooseGraphic, control.controlTypes.popupMenu, control.iconTypes.none, commands.commandTypes.none, null);
        addControl(panels.chooseGraphic, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.toggleChooseGraphics, null);

        colorTitle = addGraphicsControl(panels.color, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "Color", -0.6, 0);
        control.iconTypes[] partIcons = {control.iconTypes.hue, control.iconTypes.saturation, control.iconTypes.lightness};
        String[] partNames = {"Hue", "Saturation", "Lightness"};
        // The three sliders and resets get no value type or command here. openColor assigns them
        // for the colour chosen, each time the colour panel opens.
        for (int part = 0; part < 3; part++)
        {
            colorSliders[part] = addGraphicsControl(panels.color, control.controlTypes.slider, partIcons[part], commands.commandTypes.none, partNames[part], -0.4, part + 1);
            colorResets[part] = addGraphicsControl(panels.color, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.none, "Reset", 0.5, part + 1);
        }
        addControl(panels.color, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.toggleChooseGraphics, null);

        addGraphicsControl(panels.background, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "Pattern and Angles", -0.6, 0);
        addGraphicsControl(panels.background, control.controlTypes.slider, control.iconTypes.none, commands.commandTypes.none, "Density", -0.4, 1).valuefType = commands.valuefTypes.backgroundDensity;
        addGraphicsControl(panels.background, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.resetBackgroundDensity, "Reset", 0.5, 1);
        addGraphicsControl(panels.background, control.controlTypes.slider, control.iconTypes.none, commands.commandTypes.none, "Weight", -0.4, 2).valuefType = commands.valuefTypes.backgroundWeight;
        addGraphicsControl(panels.background, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.resetBackgroundWeight, "Reset", 0.5, 2);
        addGraphicsControl(panels.background, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleBackgroundFlag, "Alternate Pattern", -0.8, 3);
        control.iconTypes[] axisIcons = {control.iconTypes.axisX, control.iconTypes.axisY, control.iconTypes.axisZ};
        for (int axis = 0; axis < 3; axis++)
        {
            // The slider's text is built as "Angle X", "Angle Y" or "Angle Z" from the loop index,
            // then translated by addControl.
            control angle = addGraphicsControl(panels.background, control.controlTypes.slider, axisIcons[axis], commands.commandTypes.none, "Angle " + "XYZ".charAt(axis), -0.4, axis + 4);
            // The value types backgroundAngleX, Y and Z, and below them the reset commands
            // resetBackgroundAngleX, Y and Z, are found by ordinal offset. Each trio must stay
            // consecutive and in axis order in its enum.
            angle.valuefType = commands.valuefTypes.values()[commands.valuefTypes.backgroundAngleX.ordinal() + axis];
            // Bidirectional because the angle sliders run from -1 to 1, centred on no rotation
            // (see graphicsValuef).
            angle.bidirectional = true;
            addGraphicsControl(panels.background, control.controlTypes.button, control.iconTypes.none,
                    commands.commandTypes.values()[commands.commandTypes.resetBackgroundAngleX.ordinal() + axis], "Reset", 0.5, axis + 4);
        }
        addGraphicsControl(panels.background, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.resetBackgroundAngle, "Reset Angles", -0.4, 7);
        addControl(panels.background, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.toggleChooseGraphics, null);

        // The text input's buttons lead to closeInputAction and closeInputDismiss, the same
        // commands that the Enter and cancel results of the input itself reach through
        // processInputResult.
        addControl(panels.textInput, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.closeInputAction, "OK");
        addControl(panels.textInput, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.closeInputDismiss, "Cancel");

        // the alert's answers
        addControl(panels.alert, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.closeAlertAction, "Yes");
        addControl(panels.alert, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.closeAlertDismiss, "No");
        addControl(panels.alert, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.closeAlertBack, "Cancel");

        // the settings: frame rate, size of the controls, language; they lead to the sound and the app info
        addControl(panels.settings, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "Settings");
        // Its valueiType sends a chosen rate through setSettingsValuei, which sets the rate and
        // stores it in prefs.
        frameRateChooser = addControl(panels.settings, control.controlTypes.popupMenu, control.iconTypes.none, commands.commandTypes.none, null);
        frameRateChooser.valueiType = commands.valueiTypes.frameRate;
        addControl(panels.settings, control.controlTypes.icon, control.iconTypes.help, commands.commandTypes.fpsHelp, null);
        addControl(panels.settings, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleFPS, "Show FPS");
        // This slider's 0 to 1 value maps to a uiScale of 0.5 to 1 through getSettingsValuef and
        // setSettingsValuef.
        addControl(panels.settings, control.controlTypes.slider, control.iconTypes.none, commands.commandTypes.none, "Size of Controls").valuefType = commands.valuefTypes.uiScale;
        addControl(panels.settings, control.controlTypes.checkbox, control.iconTypes.none, commands.commandTypes.toggleSmallUI, "Small Controls");
        addControl(panels.settings, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.uiSizeLarge, "Large");
        addControl(panels.settings, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.uiSizeSmall, "Small");
        addControl(panels.settings, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.uiSizeNone, "Default Size");
        addControl(panels.settings, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.toggleAudioUI, "Sound");
        addControl(panels.settings, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.translate, "Device Language");
        addControl(panels.settings, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.toggleAppInfo, "About");
        addControl(panels.settings, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.toggleChooseGraphics, "Graphics");
        addControl(panels.settings, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.goToTitleScreen, "Title Screen");
        addControl(panels.settings, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.toggleShop, "Shop");
        addControl(panels.settings, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.toggleSettings, null);

        // the sound effects: the icon mutes them, its bar sets their volume
        addControl(panels.audio, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "Sound");
        // One control does three jobs: a tap toggles mute, its bar sets the volume through
        // valuefType, and dragging the bar to zero mutes through valueiType. volumeStaysOpen is
        // set on it.
        control volume = addControl(panels.audio, control.controlTypes.icon, control.iconTypes.soundOn, commands.commandTypes.toggleMute, null);
        volume.valuefType = commands.valuefTypes.masterVolume;
        volume.valueiType = commands.valueiTypes.masterMute;
        volume.volumeStaysOpen = true;
        addControl(panels.audio, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.toggleAmbientAudioUI, "Ambient Sound");
        addControl(panels.audio, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.toggleAudioUI, null);

        // the ambient sounds: all of them, then each player's sound and volume
        addControl(panels.ambientSound, control.controlTypes.staticText, control.iconTypes.none, commands.commandTypes.none, "Ambient Sound");
        volume = addControl(panels.ambientSound, control.controlTypes.icon, control.iconTypes.soundOn, commands.commandTypes.toggleAmbientMute, null);
        volume.valuefType = commands.valuefTypes.masterAmbientVolume;
        volume.valueiType = commands.valueiTypes.masterAmbientMute;
        volume.volumeStaysOpen = true;
        // Each ambient player gets a sound chooser followed by its volume slider. Because the
        // slider comes right after a popup menu, placeControls sets it beside the chooser on the
        // same row.
        for (int i = 0; i < ambientAudio.kMaxPlayers; i++)
        {
            ambientChoosers[i] = addControl(panels.ambientSound, control.controlTypes.popupMenu, control.iconTypes.none, commands.commandTypes.none, null);
            ambientChoosers[i].valueiType = commands.valueiTypes.values()[commands.valueiTypes.ambientAudio1.ordinal() + i];
            addControl(panels.ambientSound, control.controlTypes.slider, control.iconTypes.none, commands.commandTypes.none, null).valuefType =
                    commands.valuefTypes.values()[commands.valuefTypes.ambientVolume1.ordinal() + i];
        }
        addControl(panels.ambientSound, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.toggleAmbientAudioUI, null);

        // the app info: a topic's text, and the app's page in the store
        topicChooser = addControl(panels.appInfo, control.controlTypes.popupMenu, control.iconTypes.none, commands.commandTypes.none, null);
        topicChooser.valueiType = commands.valueiTypes.appInfoTopic;
        addControl(panels.appInfo, control.controlTypes.button, control.iconTypes.none, commands.commandTypes.openAppStore, "Rate the App");
        // Its text is loaded from the info file of the topic chosen, in setSettingsValuei.
        infoBox = addControl(panels.appInfo, control.controlTypes.textBox, control.iconTypes.none, commands.commandTypes.none, null);
        addControl(panels.appInfo, control.controlTypes.icon, control.iconTypes.close, commands.commandTypes.toggleAppInfo, null);
        // Must come last: it fills the popup menus of frameRateChooser, topicChooser and
        // ambientChoosers, which exist only from this point.
        setSettingsMenus();
    }

    // the tool bar runs across the top; a panel's controls stand in rows, with its buttons in a row
    // below them and its close icon top right
    private void placeControls()
    {
        // Every size scales with uiScale. At 1 an icon's radius is 0.07, a row is 0.17 high and
        // icons stand 0.196 apart; at 0.75 these become 0.0525, 0.1275 and 0.147.
        double iconRadius = kIconRadius * uiScale, lineHeight = kLineHeight * uiScale;
        double barY = 1.0 - kBarHeight * 0.5, spacing = iconRadius * 2.8;
        // row counts a panel's stacked rows from y 0.75 downward. column counts icons in the bar,
        // or buttons flowing into rows below the stacked ones.
        int row = 0, column = 0;
        panels panel = null;

        for (int i = 0; i < controls.size(); i++)
        {
            control theControl = controls.get(i);
            // Both counters restart when the panel changes. A panel whose controls were not
            // created together would restart its rows partway through.
            if (controlPanels.get(i) != panel)
            {
                panel = controlPanels.get(i);
                row = column = 0;
            }
            // Game bar example: the post-increment in the game branch puts the first icon at
            // column 1, so x = -uiRadiusX + spacing * 0.75, and the sixth at -uiRadiusX + spacing
            // * 5.75. The seventh still increments the column to 7, so it lands at uiRadiusX -
            // spacing * 0.75, with the rest stepping leftward. The FPS display is matched first
            // and never moves the column. Alert buttons at columns 0, 1 and 2 sit at x -0.5, 0 and
            // 0.5, at y -0.75.
            if (theControl.type == control.controlTypes.fpsDisplay)
                theControl.setDimensions(0.0, barY, iconRadius, iconRadius * 1.3);
            else if ((panel == panels.game) && (column++ < kNumLeftIcons))
                theControl.setDimensions(-uiRadiusX + spacing * (column - 0.25), barY, iconRadius, iconRadius * 1.3);
            else if (panel == panels.game)
                theControl.setDimensions(uiRadiusX - spacing * (column - kNumLeftIcons - 0.25), barY, iconRadius, iconRadius * 1.3);
            else if (gridPlaces.containsKey(theControl))
                placeGraphicsControl(theControl, gridPlaces.get(theControl));
            else if (theControl.icon == control.iconTypes.close)
                theControl.setDimensions(uiRadiusX - spacing * 0.75, barY, iconRadius, iconRadius * 1.3);
            else if (panel == panels.alert)
                theControl.setDimensions((column++ - 1) * 0.5, -0.75, iconRadius, iconRadius * 1.3);
            else if ((panel == panels.help) || (panel == panels.highScores))
                theControl.setDimensions(-uiRadiusX + spacing * (column++ + 0.75), barY, iconRadius, iconRadius * 1.3);
            // the settings: a row for each control, a control after a popup menu beside it, buttons three to a
            // row below the rows, a text box in the space below them
            else if (isSettingsPanel(panel))
            {
                // A control right after a popup menu goes at x 0.5 on the popup's own row, which
                // is row - 1 because the popup already advanced the counter. Settings example: the
                // title takes row 0 and the frame-rate popup row 1, so its help icon also lands on
                // row 1.
                if (controls.get(i - 1).type == control.controlTypes.popupMenu)
                    theControl.setDimensions(0.5, 0.75 - lineHeight * (row - 1), iconRadius, iconRadius * 1.3, 2.5);
                else if (theControl.type == control.controlTypes.button)
                    theControl.setDimensions(-0.8 + (column % 3) * 0.8, 0.75 - lineHeight * (row + column++ / 3), iconRadius, iconRadius * 1.3);
                else if (theControl.type == control.controlTypes.textBox)
                {
                    // The text box fills from half a row above the current row down to y -0.95. At
                    // uiScale 1 and row 2, the top is 0.75 - 0.17 * 1.5 = 0.495, the half-height
                    // is (0.495 + 0.95) / 2 = 0.7225, and the centre is 0.495 - 0.7225 = -0.2275.
                    double top = 0.75 - lineHeight * (row - 0.5), halfHeight = (top + 0.95) * 0.5;
                    theControl.setDimensions(0.0, top - halfHeight, iconRadius, 0.0, (uiRadiusX - 0.25) / iconRadius - 1.0, halfHeight / iconRadius - 1.0);
                }
                else
                    theControl.setDimensions(-0.5, 0.75 - lineHeight * row++, iconRadius, iconRadius * 1.3,
                            (theControl.type == control.controlTypes.popupMenu) ? 4.0 : 2.5);
                // An open settings menu may use the whole width and everything below the tool bar.
                if (theControl.popupMenu != null)
                    theControl.popupMenu.setBounds(-uiRadiusX, uiRadiusX, -1.0, 1.0 - kBarHeight);
            }
            else if (theControl.type == control.controlTypes.popupMenu)
            {
                // Outside the settings, the rating chooser sits near the right edge and every
                // other popup is centred at y 0.5. The remaining branches put buttons four to a
                // row at x -0.9, -0.3, 0.3 and 0.9, the Pro Mode help beside the row above, and
                // any other control down the left column at x -0.5.
                theControl.setDimensions((theControl.valueiType == commands.valueiTypes.userRating) ? uiRadiusX - 0.5 : 0.0, 0.5, iconRadius, iconRadius * 1.3, 4.0);
                theControl.popupMenu.setBounds(-uiRadiusX, uiRadiusX, -1.0, 1.0 - kBarHeight);
            }
            else if (theControl.type == control.controlTypes.button)
                theControl.setDimensions(-0.9 + (column % 4) * 0.6, 0.75 - lineHeight * (row + column++ / 4), iconRadius, iconRadius * 1.3);
            else if (theControl.command == commands.commandTypes.proModeHelp)
                theControl.setDimensions(0.5, 0.75 - lineHeight * (row - 1), iconRadius, iconRadius * 1.3);
            else
                theControl.setDimensions(-0.5, 0.75 - lineHeight * row++, iconRadius, iconRadius * 1.3, 2.5);
        }
    }

    // which controls show, and their state
    private void updateControls()
    {
        // While the alert is open its panel is the one showing, whatever activePanel holds.
        panels showing = userAlert.uiIsOpen ? panels.alert : activePanel;
        control openMenu = null;        // while a menu that closes on a choice is open, the rest of its panel but the close icon hides

        // First pass: find a visible popup menu that is open and closes on a choice. If several
        // are open, the last one in the list is kept.
        for (control theControl : controls)
            if (!theControl.hidden && (theControl.popupMenu != null) && theControl.popupMenu.menuIsOpen && !theControl.popupMenu.stayOpen)
                openMenu = theControl;
        for (int i = 0; i < controls.size(); i++)
        {
            control theControl = controls.get(i);
            commands.commandTypes command = theControl.command;

            // Each control's hidden flag is recomputed from scratch every frame, starting from
            // whether it belongs to the panel showing.
            theControl.hidden = (controlPanels.get(i) != showing);
            // A dismiss alert shows only the closeAlertDismiss button. An okayCancel alert hides
            // that button, leaving Yes and Cancel. Any other type shows all three.
            if (showing == panels.alert)
                theControl.hidden |= (userAlert.alertType == alert.alertTypes.dismiss) ? (command != commands.commandTypes.closeAlertDismiss) :
                        ((userAlert.alertType == alert.alertTypes.okayCancel) && (command == commands.commandTypes.closeAlertDismiss));
            // While such a menu is open, every other control is hidden except close icons, so the
            // user can only choose from the menu or close the panel.
            if (openMenu != null)
                theControl.hidden |= (theControl != openMenu) && (theControl.icon != control.iconTypes.close);
            if (theControl.hidden)
                continue;
            // Controls without a command are never disabled by this line. Some are disabled
            // further down, such as the density and weight sliders.
            theControl.disabled = !canDoCommand(command) && (command != commands.commandTypes.none);
            switch (command)
            {
                case togglePause:
                    // The icon shows the action a tap will take: play while the renderer is
                    // paused, pause otherwise.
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
                    // The middle button reads "No" in a yes/no/cancel alert and "OK" in any other,
                    // since it is the only answer a dismiss alert shows.
                    theControl.text = localizer.translate((userAlert.alertType == alert.alertTypes.yesNoCancel) ? "No" : "OK");
                    break;

                // the settings
                case cycleFPS:
                    // This is reached only when the game panel is showing, because hidden controls
                    // skipped ahead above. There it stays hidden unless the user turned the FPS
                    // display on.
                    theControl.hidden = !fpsShown;
                    break;
                case toggleFPS:
                    theControl.highlighted = fpsShown;
                    break;
                case toggleSmallUI:
                    theControl.highlighted = (uiScale < 1.0);
                    break;
                case toggleMute:
                case toggleAmbientMute:
                    // Muted shows the sound-off icon. The main icon reads the renderer's mute and
                    // the ambient icon reads ambientAudio's master mute.
                    theControl.icon = ((command == commands.commandTypes.toggleMute) ? mainRenderer.audioMuted : ambientAudio.getMasterMute()) ?
                            control.iconTypes.soundOff : control.iconTypes.soundOn;
                    if (!theControl.invokeRequired)         // a volume dragged to zero gives back the one it had, to be kept
                        theControl.setValuef(getSettingsValuef(theControl.valuefType));
                    break;
                // the graphics and themes
                case toggleFastGraphics:
                    // Highlighted means Advanced Graphics is on, which is when fast graphics is
                    // off.
                    theControl.highlighted = !graphics.fastGraphics;
                    break;
                case toggleCard3D:
                    theControl.highlighted = graphics.cardReal3D;
                    break;
                case toggleColorizeCardFront:
                    theControl.highlighted = graphics.active.settings.colorizeCardFront;
                    break;
                case toggleColorizeCardBack:
                    theControl.highlighted = graphics.active.settings.colorizeCardBack;
                    break;
                case toggleColorizeTable:
                    theControl.highlighted = graphics.active.settings.colorizeCardTable;
                    break;
                case toggleColorizeBackground:
                    theControl.highlighted = graphics.active.settings.colorizeBackground;
                    break;
                case toggleCardEmboss:
                    theControl.highlighted = graphics.active.settings.cardEmbossOn;
                    break;
                case toggleTableGrid:
                    theControl.highlighted = graphics.active.settings.tableGridOn;
                    break;
                case toggleBackgroundFlag:
                    theControl.highlighted = graphics.active.settings.backgroundFlag;
                    break;
                case chooseTheme:
                case chooseCardFront:
                case chooseCardBack:
                case chooseCardTable:
                case chooseBackground:
                case setBackgroundEffect:
                    // The button's text is rebuilt every frame from the current entry, so it
                    // follows changes made elsewhere, such as choosing a theme.
                    theControl.text = chooserLabel(command);
                    break;
                case setCardFrontColor:
                case setCardBackColor:
                case setCardBackColor2:
                case setCardTableColor:
                case setTableGridColor:
                case setBackgroundColor:
                case setBackgroundColor2:
                    // The command's ordinal distance from setCardFrontColor gives the colour
                    // number, and the swatch copies that colour from the active graphics every
                    // frame.
                    theControl.editColor.duplicate(themeColor(graphics.active.settings, command.ordinal() - commands.commandTypes.setCardFrontColor.ordinal()));
                    break;

                default:
                    // Slider values are pulled from the live state every frame. Messiness comes
                    // from the game, settings sliders from getSettingsValuef, and colour, pattern
                    // and angle sliders from graphicsValuef.
                    if (theControl.valuefType == commands.valuefTypes.messiness)
                        theControl.setValuef(game.messyFactor);
                    else if (isSettingsPanel(controlPanels.get(i)) && (theControl.type == control.controlTypes.slider))
                        theControl.setValuef(getSettingsValuef(theControl.valuefType));
                    else if (isGraphicsValuef(theControl.valuefType))
                    {
                        theControl.setValuef(graphicsValuef(theControl.valuefType));
                        // Set after the general disabled test above and overriding it: density and
                        // weight cannot change unless the background can be customized.
                        theControl.disabled = ((theControl.valuefType == commands.valuefTypes.backgroundDensity)
                                || (theControl.valuefType == commands.valuefTypes.backgroundWeight)) && !skybox.backgroundUsesCustomize();
                    }
                    break;
            }
        }
    }

    // an entry of a grouped list as a menu item: userValueInt is the entry, and an entry whose group (the
    // entry of its parent, or < 0 for none) is given goes in the group's submenu
    private static menu.menuItem addListItem(menu theMenu, int[] itemIndexes, int entry, int group, String name)
    {
        // A group's own entry must come before its children, because a child reads
        // itemIndexes[group] to find its submenu. Entries whose group is -2 (a group) or -1 (none)
        // have a negative group and become top-level items.
        menu.menuItem item = (group >= 0) ? theMenu.addSubMenuItem(name, itemIndexes[group]) : theMenu.addMenuItem(name);
        item.userValueInt = entry;
        // Records where this entry landed in the menu, so later entries naming it as their group
        // can attach to it.
        itemIndexes[entry] = item.itemIndex;
        return(item);
    }

    private void openPanel(panels panel)
    {
        // Help mode is paired: leaving the help panel ends it, and entering begins it, so the game
        // never stays in help after its panel closes.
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
        // Plain messages pass commandTypes.none, so answering them runs nothing.
        pendingCommand = command;
        userAlert.alertOpen(localizer.translate(message), type);
    }

    // a command that loses data runs once the user has said yes
    private boolean askFirst(commands.commandTypes command, String question)
    {
        // Trace for Delete Game: the first call opens the alert and returns true, and
        // processCommand breaks. Yes leads to closeAlertAction, which sets pendingConfirmed and
        // runs the command again. This second call clears the flag and returns false, so the
        // deletion goes ahead.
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
        // Cleared first so each request is handled once. The branches are tried in order:
        // disabled, value-driven controls, long touches on undo and redo (which become undoAll and
        // redoAll), volume bars, settings values, and last the control's own command.
        theControl.invokeRequired = false;
        // A disabled control does nothing, but if it has a disableMsg the tap explains why in a
        // dismiss alert.
        if (theControl.disabled)
        {
            if (theControl.disableMsg != null)
                openAlert(theControl.disableMsg, alert.alertTypes.dismiss, commands.commandTypes.none);
        }
        else if (theControl.valuefType == commands.valuefTypes.messiness)
            game.setMessiness(theControl.getValuef());
        else if (theControl.valueiType == commands.valueiTypes.solLayout)
        {
            // A layout choice applies and closes the chooser panel, going straight back to the
            // game.
            game.setLayout(theControl.getValuei());
            openPanel(panels.game);
        }
        else if (theControl.valueiType == commands.valueiTypes.solGame)
            chooseGame(theControl.getValuei());
        else if (theControl.valueiType == commands.valueiTypes.userRating)
        {
            // The rating is stored, the game list's item is updated to show the new stars, and the
            // menu closes.
            solGames.setRating(game.gameListIndex, theControl.getValuei());
            gameChooser.popupMenu.getItemWithUserValue(game.gameListIndex).setRating(theControl.getValuei());
            theControl.closePopup();
        }
        else if (isGraphicsValuef(theControl.valuefType))
            setGraphicsValuef(theControl.valuefType, theControl.getValuef());
        else if (theControl.valueiType.compareTo(commands.valueiTypes.cardDesign) >= 0 && theControl.valueiType.compareTo(commands.valueiTypes.backgroundEffect) <= 0)
        {
            // The value types from cardDesign to backgroundEffect are the graphics lists, so they
            // must stay contiguous in that enum. After a choice the graphics panel reopens.
            setGraphicsValuei(theControl.valueiType, theControl.getValuei());
            openPanel(panels.graphics);
        }
        else if (trackedLongTouch && (theControl.command == commands.commandTypes.undo))
            processCommand(commands.commandTypes.undoAll);
        else if (trackedLongTouch && (theControl.command == commands.commandTypes.redo))
            processCommand(commands.commandTypes.redoAll);
        // the settings: a sound icon's bar sets the volume, and mutes when dragged to zero; the sliders' and popup menus' values
        else if ((theControl.trackSection == control.sections.volume) || (theControl.trackSection == control.sections.volumeMute))
        {
            // The volume is applied in every case. Dragging to zero also sets the matching mute
            // type to 1.
            setSettingsValuef(theControl.valuefType, theControl.getValuef());
            if (theControl.trackSection == control.sections.volumeMute)
                setSettingsValuei(theControl.valueiType, 1);
        }
        else if ((theControl.command == commands.commandTypes.none) && isSettingsPanel(controlPanels.get(controls.indexOf(theControl))))
        {
            // Both setters get called. Each one ignores the value types it does not handle, so a
            // slider's unset valueiType, or a popup's unset valuefType, changes nothing.
            setSettingsValuef(theControl.valuefType, theControl.getValuef());
            setSettingsValuei(theControl.valueiType, theControl.getValuei());
        }
        else
            processCommand(theControl.command);
    }

    //------------------------------------------------------------------------------------------
    // frames

    public boolean noHiccupsPlease()
    {
        // True while the game is animating or a finger is on the game.
        return(game.animationActive || touchIsOnGame);
    }

    public void processFrame(double curTime, double x1, double y1, double x2, double y2,
                             boolean isQuickTouch1, boolean isQuickTouch2, boolean isLongTouch1, boolean isLongTouch2)
    {
        // The first touch is converted from pixels to UI units. For example, with a centre at x
        // 320 and 160 pixels per unit, pixel x 400 becomes 0.5.
        touchX = (x1 - uiCenterX) / uiUnitPixels;
        touchY = (y1 - uiCenterY) / uiUnitPixels;
        // A long touch counts only while a control is tracked. The flag stays set until the next
        // control press clears it.
        if ((trackedControl != null) && isLongTouch1)
            trackedLongTouch = true;

        // The time is set first, so the alert, the game and the ambient sounds all work from this
        // frame's elapsed time.
        mainRenderer.setCurrentTime(curTime);
        userAlert.processFrame(mainRenderer);
        game.processFrame(mainRenderer, 0.0, 0.0, x1, y1);
        ambientAudio.processFrame(mainRenderer.elapsedTime);
        // Run every frame: it updates the shop's texts, applies billing results and sends an
        // unowned game to the lock screen.
        processShop();
        if (activePanel == panels.textInput)
            processInputResult(textInput.processFrame(mainRenderer, null, x1, y1, x2, y2));

        // Visibility and enabled state are settled before the controls process touches, so hidden
        // controls don't react and disabled ones invoke as disabled.
        updateControls();
        for (control theControl : controls)
            theControl.processFrame(mainRenderer, null, touchX, touchY, trackedControl != null);
        // Invocations run in a separate pass after every control has processed the frame, so a
        // command that changes panels doesn't affect how other controls handled this frame.
        for (control theControl : controls)
            if (theControl.invokeRequired)
                invokeControl(theControl);
    }

    public void renderFrame()
    {
        camera cam = mainRenderer.activeCamera;

        // The viewport covers the whole screen, not just the usable area, so the black clear and
        // the background reach behind any system insets.
        mainRenderer.setViewPort(screenBounds);
        mainRenderer.clearScreen(kColorBlack, true);

        // the background fills the screen
        setCameraFlat(cam);
        // The background is drawn first with the flat camera over the full UI extents, so
        // everything after it draws on top.
        skybox.renderBackground(mainRenderer, 1.0, 1.0, uiRadiusX, 1.0, usableBounds[2], usableBounds[3], null, false);

        // the game, seen in perspective
        cam.matrixFrustum(-gameRadiusX / kEyeDistance, gameRadiusX / kEyeDistance,
                (gameCenterY - 1.0) / kEyeDistance, (gameCenterY + 1.0) / kEyeDistance, 1.0, kEyeDistance * 4.0);
        cam.reset(true);
        // The frustum set just above has extents of gameRadiusX/8 and (gameCenterY +/- 1)/8 at
        // near plane 1. With the camera 8 units back, the game's plane shows exactly its UI area,
        // one world unit per UI unit.
        cam.setLoc(0.0, gameCenterY, -kEyeDistance);
        game.renderFrame(mainRenderer, gameRadiusX, gameRadiusY, false);

        // the screens and controls on top
        setCameraFlat(cam);
        // Panels draw over the game, in the flat camera again. Help draws below the bar, and the
        // statistics screen draws the totals small at the upper left and this game's statistics
        // below.
        if (activePanel == panels.help)
            game.helpRender(mainRenderer, uiRadiusX, 1.0 - kBarHeight);
        else if (activePanel == panels.highScores)
        {
            // push and pop restore the camera after each block is moved and scaled, so the second
            // block and the controls are not offset by the first.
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
        else if (activePanel == panels.textInput)
            textInput.renderFrame(mainRenderer, uiRadiusX, 1.0, false);
        // The alert is drawn after any panel, and the controls after the alert, so the buttons
        // stay on top.
        if (userAlert.uiIsOpen)
            userAlert.renderFrame(mainRenderer, uiRadiusX, 1.0);
        for (control theControl : controls)
            theControl.renderFrame(mainRenderer, false, false);
    }

    private void setCameraFlat(camera cam)
    {
        // One unit of the flat camera is one UI unit, with a depth range of plus or minus
        // kEyeDistance.
        cam.matrixOrtho(-uiRadiusX, uiRadiusX, -1.0, 1.0, -kEyeDistance, kEyeDistance);
        cam.reset(true);
    }

    //------------------------------------------------------------------------------------------
    // input

    public void processTouchPress(double x, double y, int numTaps, boolean isRight, boolean modifier)
    {
        // Converted the same way as in processFrame. The game and text input also receive the raw
        // pixel coordinates.
        double uiX = (x - uiCenterX) / uiUnitPixels, uiY = (y - uiCenterY) / uiUnitPixels;

        // Right-button presses are ignored here, and processTouchRelease ignores right-button
        // releases the same way.
        if (isRight)
            return;
        // A press can arrive between frames, so hidden and disabled states are refreshed before
        // hit testing.
        updateControls();
        for (control theControl : controls)
        {
            // The first control in creation order that claims the press takes the touch, and the
            // text input and game then get nothing.
            if (theControl.processTouchPress(mainRenderer, uiX, uiY))
            {
                trackedControl = theControl;
                trackedLongTouch = false;
                return;
            }
        }
        if ((activePanel == panels.textInput) && !userAlert.uiIsOpen)
            textInput.processTouchPress(mainRenderer, x, y, numTaps, false);
        // On the game panel the touch counts as on the game even when the game does not take it.
        // The release then goes to the game, and noHiccupsPlease reports true while the finger is
        // down.
        if (((activePanel == panels.game) || (activePanel == panels.help)) && !userAlert.uiIsOpen)
            touchIsOnGame = game.processTouchPress(mainRenderer, uiX, uiY, x, y, 0, false) || (activePanel == panels.game);
    }

    public void processTouchRelease(double x, double y, boolean isRight, boolean isQuickTouch)
    {
        if (isRight)
            return;
        // Releases go to whatever took the press: first a tracked control, then the game, then the
        // text input.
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
        else if (activePanel == panels.textInput)
            textInput.processTouchRelease(mainRenderer, false, true);
    }

    public void processTouchSwap()
    {
        if (activePanel == panels.textInput)
            textInput.processTouchSwap();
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

    // keys go to the text input while it is open; Escape closes the alert or the open screen; the modifier
    // shows the moves while it is held
    public void processKeyPress(char theKey, boolean modifier)
    {
        // The modifier state is passed to the game on every press and release, including keys that
        // go to the text input.
        game.modifierIsOn = modifier;
        if ((activePanel == panels.textInput) && !userAlert.uiIsOpen)
        {
            processInputResult(textInput.processKeyPress(mainRenderer, theKey, false));
            return;
        }
        // 0x1b is the Escape character. Outside the text input every other key is ignored.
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
        return(textInput.clipboardCopy());
    }

    public void clipboardPaste(String str)
    {
        if (activePanel == panels.textInput)
            textInput.clipboardPaste(str);
    }

    public void setLanguage(String language, String region)
    {
        game.setLanguage(language, region);
        // Each control is retranslated from its English original. Texts set directly later, such
        // as the shop's or the lock message, are rewritten by their own code.
        for (int i = 0; i < controls.size(); i++)
            controls.get(i).text = localizer.translate(controlTexts.get(i));
        // Menus are rebuilt in the new language, then closed and set to the values in use, and the
        // controls are placed again.
        setSettingsMenus();
        showSettings();
        placeControls();
    }

    //------------------------------------------------------------------------------------------
    // commands

    public boolean canDoCommand(commands.commandTypes theCommand)
    {
        // Colour resets work only when the graphics' name matches a listed theme, since that theme
        // supplies the value to reset to.
        if (isColorReset(theCommand))
            return(sourceTheme() >= 0);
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
                // Previous, next and the chooser make sense only when the current game has more
                // than one layout.
                return(solGames.getNumLayouts(game.gameListIndex) > 1);
            case stepBack:
                return(game.helpCanStepBack());
            case stepForward:
                return(game.helpCanStepForward());
            case toggleMoreHelp:
                return(game.helpHasMoreInfo());
            case deleteStatistics:
                return(solGames.statisticsExist(game.gameListIndex, game.getProMode()));

            // the graphics and themes
            case toggleChooseGraphics:
            case toggleFastGraphics:
            case advGraphicsHelp:
            case toggleCard3D:
            case chooseTheme:
            case setBackgroundSpecs:
            case resetBackgroundAngle:
            case resetBackgroundAngleX:
            case resetBackgroundAngleY:
            case resetBackgroundAngleZ:
            case closeInputAction:
            case closeInputDismiss:
                return(true);
            case chooseCardFront:
                return(graphics.active.getNumCardFronts() > 0);
            case chooseCardBack:
                return(graphics.active.getNumCardBacks() > 0);
            case chooseCardTable:
                return(graphics.active.getNumCardTables() > 0);
            case chooseBackground:
                return(graphics.active.getNumBackgrounds() > 0);
            case setBackgroundEffect:
                return(skybox.backgroundUsesEffects(graphics.fastGraphics));
            case toggleColorizeCardFront:
                return(graphics.active.cardFrontCanBeColored() && !graphics.active.cardFrontIsColored());
            case setCardFrontColor:
                return(graphics.active.cardFrontCanBeColored() || graphics.active.cardFrontIsColored());
            case toggleCardEmboss:
                return(!graphics.fastGraphics);
            case toggleColorizeCardBack:
                return(graphics.active.cardBackCanBeColored() && !graphics.active.cardBackIsColored());
            case setCardBackColor:
                return(graphics.active.cardBackCanBeColored() || graphics.active.cardBackIsColored());
            case setCardBackColor2:
            case swapColorsCardBack:
                return(graphics.active.cardBackIs2Color());
            case toggleColorizeTable:
                return(graphics.active.cardTableCanBeColored() && !graphics.active.cardTableIsColored());
            case setCardTableColor:
                return(graphics.active.cardTableCanBeColored() || graphics.active.cardTableIsColored());
            case toggleTableGrid:
            case setTableGridColor:
                return(graphics.active.canDoTableGrid());
            case toggleColorizeBackground:
                return(graphics.active.backgroundCanBeColored() && (graphics.active.backgroundNumColors() == 0));
            case setBackgroundColor:
                return(graphics.active.backgroundCanBeColored() || (graphics.active.backgroundNumColors() > 0));
            case setBackgroundColor2:
            case swapColorsBackground:
                return(graphics.active.backgroundNumColors() > 1);
            case toggleBackgroundFlag:
                return(skybox.backgroundUsesCustomize());
            case saveTheme:
                return(graphics.active.themes.canSaveTheme());
            case renameTheme:
            case trashTheme:
                // Only a user-saved theme that the graphics still carry the name of can be renamed
                // or deleted.
                return((sourceTheme() >= 0) && (graphics.active.themes.fullList[sourceTheme()].themeType == theme.themeTypes.userSaved));
            case resetBackgroundDensity:
            case resetBackgroundWeight:
                return((sourceTheme() >= 0) && skybox.backgroundUsesCustomize());
            case exportActiveTheme:
            case exportUserThemes:
            case importThemeFile:
                return(false);          // this platform's mySystem offers no file dialog: queryFileSave and queryFileOpen never give a file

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
                // Buying needs the product list ready, More Games not yet owned, and no purchase
                // already in progress.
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

            // the settings (no Facebook page is named, so openFacebookPage cannot be done)
            case toggleSettings:
            case toggleSmallUI:
            case uiSizeLarge:
            case uiSizeSmall:
            case uiSizeNone:
            case toggleAudioUI:
            case toggleMute:
            case toggleAmbientAudioUI:
            case toggleAmbientMute:
            case cycleFPS:
            case toggleFPS:
            case fpsHelp:
            case translate:
            case toggleAppInfo:
            case toggleInfo:
            case openAppStore:
                return(true);

            // Any command not listed is refused, and processCommand then returns without doing
            // anything.
            default:
                return(false);
        }
    }

    public void processCommand(commands.commandTypes theCommand)
    {
        // Read before the check, for the layout cases below, which wrap around this count.
        int numLayouts = solGames.getNumLayouts(game.gameListIndex);

        // Every command passes this check, including the re-run after an alert's Yes, so a command
        // that became impossible while the alert was open does nothing.
        if (!canDoCommand(theCommand))
            return;
        // Colour resets have no case in the switch and fall to its default. The ordinal offset is
        // colour * 3 + part, so resetCardBackColor2Sat at offset 7 resets colour 2, part 1.
        if (isColorReset(theCommand))
            resetColorPart(theCommand.ordinal() - commands.commandTypes.resetCardFrontColorHue.ordinal());
        switch (theCommand)
        {
            case appSuspend:
                // The game state and prefs are written, and ambient sound stops, when the app goes
                // to the background.
                game.saveGameState(true);
                myPrefs.flush();
                ambientAudio.stopAll(true);
                break;
            case appResume:
                if (!ambientAudio.getMasterMute())
                    ambientAudio.playAll();
                break;

            case restartGame:
                game.deleteGameState(true);
                game.startNewGame(mainRenderer, startTypes.restart, true);
                openPanel(panels.game);
                break;
            case deleteGameState:
                // Asks first; the break ends this pass, and the code below runs on the confirmed
                // re-run.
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
                // The game state is deleted, then the title screen opens with its preview.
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
                // Adding numLayouts keeps the sum non-negative before the modulo. With 3 layouts,
                // layout 0 steps back to (0 + 3 - 1) % 3 = 2.
                game.setLayout((solGames.getActiveLayout(game.gameListIndex) + numLayouts - 1) % numLayouts);
                break;
            case nextLayout:
                game.setLayout((solGames.getActiveLayout(game.gameListIndex) + 1) % numLayouts);
                break;
            case toggleChooseLayout:
                // The same command closes the chooser when it is open.
                if (activePanel == panels.chooseLayout)
                {
                    openPanel(panels.game);
                    break;
                }
                String[] names = new String[numLayouts];
                fileReader reader = new fileReader();
                for (int i = 0; i < numLayouts; i++)
                    names[i] = solGames.getLayoutName(reader, game.gameListIndex, i, true) ? reader.readData : "";
                reader.dispose();
                layoutChooser.popupMenu.setMenuItems(names, 0, numLayouts, true, null);
                layoutChooser.setValuei(solGames.getActiveLayout(game.gameListIndex));
                // The menu opens at once on the current layout.
                layoutChooser.popupMenu.toggleOpenClose(true);
                openPanel(panels.chooseLayout);
                break;

            case togglePause:
                // The game is told about the pause, so its audio pauses or resumes with the clock.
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
                // The speed halves down to 0.125. From 1 it goes 0.5, 0.25, 0.125 and then stays
                // there.
                mainRenderer.clockSpeed = Math.max(mainRenderer.clockSpeed * 0.5, kSlowestClock);
                break;
            case clockSpeedFaster:
                // The max lifts a stopped clock of 0 to 0.125 before doubling, so Faster from Stop
                // gives 0.25. Doubling stops at 8.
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

            // the graphics and themes
            case toggleChooseGraphics:
                if (activePanel == panels.graphics)
                {
                    openPanel(panels.game);
                    break;
                }
                // The graphics panel opens with its card-design chooser refilled from the current
                // graphics mode.
                graphics.active.themes.setActiveTheme(-1, false);
                fillChooser(cardDesignChooser, commands.valueiTypes.cardDesign);
                openPanel(panels.graphics);
                break;
            case toggleFastGraphics:
                graphics.setFastGraphics(!graphics.fastGraphics, true);
                graphics.active.themes.setActiveTheme(-1, false);
                fillChooser(cardDesignChooser, commands.valueiTypes.cardDesign);
                break;
            case advGraphicsHelp:
                openAlert("Advanced Graphics draws card fronts, embossed symbols, richer tables and background effects. Turn it off on a slow device.",
                        alert.alertTypes.dismiss, commands.commandTypes.none);
                break;
            case toggleCard3D:
                graphics.setCard3D(!graphics.cardReal3D, true);
                break;
            case chooseTheme:
            case chooseCardFront:
            case chooseCardBack:
            case chooseCardTable:
            case chooseBackground:
            case setBackgroundEffect:
                graphics.active.themes.setActiveTheme(-1, false);
                // The command's index in kChooserCommands picks the list. For example,
                // chooseBackground at index 4 fills the chooser with themeBackground entries.
                fillChooser(graphicsChooser, kChooserValues[Arrays.asList(kChooserCommands).indexOf(theCommand)]);
                graphicsChooser.popupMenu.toggleOpenClose(true);
                openPanel(panels.chooseGraphic);
                break;
            case toggleColorizeCardFront:
                graphics.active.setCardFrontColored(!graphics.active.settings.colorizeCardFront, true);
                break;
            case toggleColorizeCardBack:
                graphics.active.setCardBackColored(!graphics.active.settings.colorizeCardBack, true);
                break;
            case toggleColorizeTable:
                graphics.active.setCardTableColored(!graphics.active.settings.colorizeCardTable, true);
                break;
            case toggleColorizeBackground:
                graphics.active.setBackgroundColored(!graphics.active.settings.colorizeBackground, true);
                break;
            case toggleCardEmboss:
                graphics.active.setCardEmboss(!graphics.active.settings.cardEmbossOn, true);
                break;
            case toggleTableGrid:
                graphics.active.setTableGridOn(!graphics.active.settings.tableGridOn, true);
                break;
            case toggleBackgroundFlag:
                // The flag is flipped while density and weight are passed back unchanged.
                graphics.active.setBackgroundSpecs(graphics.active.settings.backgroundDensity, graphics.active.settings.backgroundWeight,
                        !graphics.active.settings.backgroundFlag, true);
                break;
            case swapColorsCardBack:
                graphics.active.swapCardBackColors(true);
                break;
            case swapColorsBackground:
                graphics.active.swapBackgroundColors(true);
                break;
            case setCardFrontColor:
            case setCardBackColor:
            case setCardBackColor2:
            case setCardTableColor:
            case setTableGridColor:
            case setBackgroundColor:
            case setBackgroundColor2:
                // The colour number, 0 to 6, is the offset from setCardFrontColor.
                openColor(theCommand.ordinal() - commands.commandTypes.setCardFrontColor.ordinal());
                break;
            case setBackgroundSpecs:
                openPanel(panels.background);
                break;
            case resetBackgroundDensity:
                // Density goes back to the listed theme's value and weight is kept, and the
                // reverse for weight. canDoCommand has already made sure a source theme exists.
                graphics.active.setBackgroundSpecs(graphics.active.themes.fullList[sourceTheme()].backgroundDensity,
                        graphics.active.settings.backgroundWeight, graphics.active.settings.backgroundFlag, true);
                break;
            case resetBackgroundWeight:
                graphics.active.setBackgroundSpecs(graphics.active.settings.backgroundDensity,
                        graphics.active.themes.fullList[sourceTheme()].backgroundWeight, graphics.active.settings.backgroundFlag, true);
                break;
            case resetBackgroundAngle:
                graphics.active.setBackgroundRotation(null, false, true);
                break;
            case resetBackgroundAngleX:
            case resetBackgroundAngleY:
            case resetBackgroundAngleZ:
                // The current rotation is copied, one axis is reset on the copy, and the copy is
                // applied. The index is 0, 1 or 2 from the X, Y and Z reset commands.
                quat4 rotation = new quat4(graphics.active.settings.backgroundRotation);
                rotation.resetOneAxis(theCommand.ordinal() - commands.commandTypes.resetBackgroundAngleX.ordinal(), true);
                graphics.active.setBackgroundRotation(rotation, true, true);
                break;
            case saveTheme:
                // Saving starts from an empty name and renaming from the current one. nameTheme
                // later reads inputCommand to tell the two apart.
                openInput(theCommand, "Save the theme as:", "");
                break;
            case renameTheme:
                openInput(theCommand, "Rename the theme to:", graphics.active.settings.name);
                break;
            case trashTheme:
                if (askFirst(theCommand, "Delete the theme " + graphics.active.settings.name + "?"))
                    break;
                // The source theme is removed from the list.
                graphics.active.themes.removeFromList(sourceTheme(), false);
                graphics.active.themes.setActiveTheme(-1, false);
                break;
            case closeInputAction:
                // Surrounding spaces are trimmed, so a name of only spaces is empty and refused by
                // nameTheme.
                nameTheme(textInput.uiString.trim());
                break;
            case closeInputDismiss:
                textInput.close();
                openPanel(panels.graphics);
                break;

            case closeAlertAction:
                // The alert is closed before the pending command re-runs, so that command may open
                // a new alert of its own.
                userAlert.alertClose();
                theCommand = pendingCommand;
                pendingCommand = commands.commandTypes.none;
                pendingConfirmed = (theCommand != commands.commandTypes.none);
                // The re-run goes through processCommand again, so canDoCommand is checked a
                // second time.
                if (pendingConfirmed)
                    processCommand(theCommand);
                break;
            case closeAlertDismiss:
            case closeAlertBack:
                userAlert.alertClose();
                // No and Cancel both drop the pending command, so nothing runs later.
                pendingCommand = commands.commandTypes.none;
                break;

            // choosing a game and the shop
            case goToTitleScreen:
                // The title screen shows a self-playing preview. startPreview saves the game in
                // progress first.
                startPreview(startTypes.titleScreenPreview);
                openPanel(panels.title);
                break;
            case goToGameSelect:
            case goToSolGameSelect:
                // Selecting the game list while it is open closes it to the game screen.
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
                // The lock screen plays a preview behind it, started here only if none is running
                // yet.
                if (!previewing)
                    startPreview(startTypes.gameSelectPreview);
                // the game to go back to is one the user owns
                if (!solGames.getGameIsOwned(playedGame))
                {
                    // Steps to the first entry that is not a group and is owned, so Free Game and
                    // leaving the lock screen go to a playable game.
                    for (playedGame = 0; solGames.isParent(playedGame) || !solGames.getGameIsOwned(playedGame); playedGame++)
                        ;
                    game.setGame(mainRenderer, playedGame, false);
                }
                // Names the game that refuseLocked recorded.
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
                // Coming from the lock screen, the game list is refilled, because the shop returns
                // there when closed.
                if (theCommand == commands.commandTypes.unlockGame)
                    fillGameList();
                // The product list is fetched only when it is not ready. processShop shows
                // "Looking up the products..." until a name arrives.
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

            // the settings
            case toggleSettings:
                openSettingsPanel((activePanel == panels.settings) ? panels.game : panels.settings);
                break;
            case toggleAudioUI:
                openSettingsPanel((activePanel == panels.audio) ? panels.settings : panels.audio);
                break;
            case toggleAmbientAudioUI:
                openSettingsPanel((activePanel == panels.ambientSound) ? panels.audio : panels.ambientSound);
                break;
            case toggleAppInfo:
            case toggleInfo:
                openSettingsPanel((activePanel == panels.appInfo) ? panels.game : panels.appInfo);
                break;
            case toggleSmallUI:
                // Any size below 1 counts as small, so this switches between 1 and 0.75.
                setUIScale((uiScale < 1.0) ? 1.0 : kSmallUIScale);
                break;
            case uiSizeLarge:
                setUIScale(1.0);
                break;
            case uiSizeSmall:
                setUIScale(kSmallUIScale);
                break;
            case uiSizeNone:
                // setUIScale stores the pref, and deleting it afterwards means later starts fall
                // back to the device's recommended scale. The order matters: deleting first would
                // leave the pref written.
                setUIScale(mySystem.recommendedUIScale());
                myPrefs.deletePref("ui_scale");
                break;
            case toggleMute:
                // Mute is set to the opposite of the renderer's current state. setSettingsValuei
                // applies it to the game and stores it.
                setSettingsValuei(commands.valueiTypes.masterMute, mainRenderer.audioMuted ? 0 : 1);
                break;
            case toggleAmbientMute:
                setSettingsValuei(commands.valueiTypes.masterAmbientMute, ambientAudio.getMasterMute() ? 0 : 1);
                break;
            case cycleFPS:
                // Steps to the next frame-rate value and wraps from the last one back to 0.
                setSettingsValuei(commands.valueiTypes.frameRate, (mySystem.convertFPSToValue(mySystem.getFPS()) + 1) % mySystem.frameRates.numEntries.ordinal());
                break;
            case toggleFPS:
                fpsShown = !fpsShown;
                // The choice is stored, and readSettings restores it on the next start.
                myPrefs.writeBoolean("fps_display", fpsShown);
                break;
            case fpsHelp:
                openAlert("The frame rate is how often the screen is drawn: 30, 60 or 120 times a second. Minimum CPU draws it 20 times a second "
                        + "to save the battery, Full Throttle as often as the device can. Tap the FPS display to switch between them.",
                        alert.alertTypes.dismiss, commands.commandTypes.none);
                break;
            case translate:
                // The device's language and region are passed to appEntry.classSetLanguage.
                appEntry.classSetLanguage(mySystem.getSystemLanguage(), mySystem.getSystemRegion());
                break;
            case openAppStore:
                mySystem.launchURL(kAppStoreURL);
                break;

            default:
                break;
        }
    }

    //------------------------------------------------------------------------------------------
    // the settings: size of the controls, sound, frame rate, language and app info

    private static boolean isSettingsPanel(panels panel)
    {
        // These four panels share the settings layout in placeControls and the settings setters in
        // invokeControl.
        return((panel == panels.settings) || (panel == panels.audio) || (panel == panels.ambientSound) || (panel == panels.appInfo));
    }

    // the settings kept in prefs, as the app starts; the first start takes the device's language
    private void readSettings()
    {
        // A first start has no stored language, so it takes the device's.
        if (!myPrefs.prefExists("language"))
            processCommand(commands.commandTypes.translate);
        // Each setting falls back to a default when it has no pref: the recommended UI scale, FPS
        // display off, the current frame rate, unmuted, full volume.
        uiScale = myPrefs.readDouble("ui_scale", mySystem.recommendedUIScale());
        fpsShown = myPrefs.readBoolean("fps_display", false);
        setSettingsValuei(commands.valueiTypes.frameRate, myPrefs.readInt("frame_rate", mySystem.convertFPSToValue(mySystem.getFPS())));
        // Mute is applied before the volume, matching the order of the other settings.
        setSettingsValuei(commands.valueiTypes.masterMute, myPrefs.readBoolean("audio_muted", false) ? 1 : 0);
        setSettingsValuef(commands.valuefTypes.masterVolume, myPrefs.readDouble("audio_volume", 1.0));
        // Ambient sounds start playing as the app opens, unless their master mute is on.
        if (!ambientAudio.getMasterMute())
            ambientAudio.playAll();
    }

    // the items of the settings' popup menus, in the app's language; a group of ambient sounds is a submenu
    private void setSettingsMenus()
    {
        fileReader reader = new fileReader();

        // These menus close on a choice, so while one is open updateControls hides the rest of its
        // panel.
        frameRateChooser.popupMenu.setMenuItems(mySystem.kFPSNames, 0, mySystem.frameRates.numEntries.ordinal(), true, localizer);
        frameRateChooser.popupMenu.stayOpen = false;
        topicChooser.popupMenu.setMenuItems(kInfoTopics, 0, kInfoTopics.length, true, localizer);
        topicChooser.popupMenu.stayOpen = false;
        for (control chooser : ambientChoosers)
        {
            // Each ambient chooser gets the same list of sounds, with its own map from sound index
            // to menu item.
            int[] itemIndexes = new int[ambientAudio.getNumSounds()];
            // Cleared first, so rebuilding after a language change doesn't add the sounds a second
            // time.
            chooser.popupMenu.clearMenu();
            chooser.popupMenu.stayOpen = false;
            for (int i = 0; i < itemIndexes.length; i++)
                addListItem(chooser.popupMenu, itemIndexes, i, ambientAudio.getParentSound(i),
                        localizer.translate(ambientAudio.getSoundName(reader, i) ? reader.readData : ""));
        }
        reader.dispose();
    }

    private void openSettingsPanel(panels panel)
    {
        openPanel(panel);
        showSettings();
    }

    // the popup menus closed, on the values in use, and the app info's topic
    private void showSettings()
    {
        // Each chooser is closed and set to the value in use, so a settings panel always opens
        // with its menus shut.
        frameRateChooser.closePopup();
        frameRateChooser.setValuei(mySystem.convertFPSToValue(mySystem.getFPS()));
        for (int i = 0; i < ambientAudio.kMaxPlayers; i++)
        {
            ambientChoosers[i].closePopup();
            ambientChoosers[i].setValuei(ambientAudio.playerSounds[i]);
        }
        topicChooser.closePopup();
        // Reloads the current topic's text, so changing language also rereads the info file.
        setSettingsValuei(commands.valueiTypes.appInfoTopic, topicChooser.getValuei());
    }

    private void setUIScale(double scale)
    {
        uiScale = scale;
        // The scale is stored and the controls are placed again at once.
        myPrefs.writeDouble("ui_scale", uiScale);
        placeControls();
    }

    private double getSettingsValuef(commands.valuefTypes type)
    {
        switch (type)
        {
            case uiScale:
                // Maps the 0.5 to 1 scale onto the slider's 0 to 1: a scale of 0.75 shows as 0.5.
                return((uiScale - 0.5) * 2.0);
            case masterVolume:
                return(audioCore.getMasterVolume());
            case masterAmbientVolume:
                return(ambientAudio.getMasterVolume());
            default:
                // Any other type is an ambient player's volume, indexed by its offset from
                // ambientVolume1.
                return(ambientAudio.playerVolume[type.ordinal() - commands.valuefTypes.ambientVolume1.ordinal()]);
        }
    }

    // a value of the settings, from a control or a command
    private void setSettingsValuef(commands.valuefTypes type, double value)
    {
        switch (type)
        {
            case uiScale:
                // The inverse of getSettingsValuef: a slider value of 0.5 sets a scale of 0.75.
                setUIScale(value * 0.5 + 0.5);
                break;
            case masterVolume:
                audioCore.setMasterVolume(value, true);
                // The master volume is stored directly in prefs here. The ambient volumes are
                // passed to ambientAudio with true.
                myPrefs.writeDouble("audio_volume", value);
                break;
            case masterAmbientVolume:
                ambientAudio.setMasterVolume(value, true);
                break;
            case ambientVolume1:
            case ambientVolume2:
            case ambientVolume3:
                // ambientVolume1 to 3 map to players 0 to 2.
                ambientAudio.setVolume(type.ordinal() - commands.valuefTypes.ambientVolume1.ordinal(), value, true);
                break;
            default:
                break;
        }
    }

    private void setSettingsValuei(commands.valueiTypes type, int value)
    {
        switch (type)
        {
            case frameRate:
                // The rate is applied and its value index stored. readSettings reads that stored
                // index back.
                mySystem.setFPS(mySystem.convertValueToFPS(value));
                myPrefs.writeInt("frame_rate", value);
                break;
            case appInfoTopic:
                topicChooser.setValuei(value);
                // Example: "About" loads [APP_DATA]/solitaire/info/app-about.txt. The value
                // indexes kInfoTopics, so it must be 0 to 2.
                infoBox.boxedText.setTextViaFile("[APP_DATA]/solitaire/info/", "app-" + kInfoTopics[value].toLowerCase().replace(' ', '-') + ".txt", true);
                break;
            case masterMute:
                // The renderer's flag is set, the game's audio follows it, and the flag is stored.
                mainRenderer.audioMuted = (value != 0);
                game.setAudioEnabled(mainRenderer, !mainRenderer.audioMuted);
                myPrefs.writeBoolean("audio_muted", mainRenderer.audioMuted);
                break;
            case masterAmbientMute:
                ambientAudio.setMasterMute(value != 0, true);
                break;
            case ambientAudio1:
            case ambientAudio2:
            case ambientAudio3:
                // A new sound plays at once only when ambient sound is not muted.
                ambientAudio.setSound(type.ordinal() - commands.valueiTypes.ambientAudio1.ordinal(), value, !ambientAudio.getMasterMute(), true);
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
        // An entry whose name cannot be read gives an empty string.
        String name = solGames.getEntryName(reader, index) ? reader.readData : "";
        reader.dispose();
        return(name);
    }

    // the game shown plays itself until the user begins one; the game being played is kept
    private void startPreview(startTypes type)
    {
        // Only the first preview in a row saves the game and records playedGame. Moving from the
        // title to the game list keeps the game the user was really playing.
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
        // An owned game passes. Otherwise it is recorded and the lock screen opens, and the caller
        // must stop.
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
        // Cleared before openPanel, which would otherwise restart playedGame instead of this game.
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
        // The chosen game becomes the preview shown behind the list, and the rating chooser shows
        // its stars.
        game.setGame(mainRenderer, index, false);
        ratingChooser.setValuei(solGames.getRating(index));
    }

    // the games of the list in their groups, with the user's stars; those not owned are locked
    private void fillGameList()
    {
        // Every entry is listed, groups included, and each group comes before its games so
        // addListItem can find its submenu.
        int[] itemIndexes = new int[solGames.getNumEntries(true)];

        gameChooser.popupMenu.clearMenu();
        for (int i = 0; i < itemIndexes.length; i++)
        {
            menu.menuItem item = addListItem(gameChooser.popupMenu, itemIndexes, i, solGames.getParent(i), gameName(i));
            // Groups get no stars and no lock.
            if (solGames.isParent(i))
                continue;
            item.rating = solGames.getRating(i);
            if (!solGames.getGameIsOwned(i))
                item.message = "Locked";
        }
        // The menu opens on the game shown, with its rating.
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

        // The name is null until the product list arrives. Until then the texts show the list's
        // status and whether More Games is already owned.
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

        // No billing action is taken while an alert is open, so a new message never replaces one
        // the user is reading.
        myIAP.iapAction action = userAlert.uiIsOpen ? null : myIAP.getPendingAction();
        if (action != null)
        {
            switch (action.action)
            {
                case purchaseFromUI:
                case restoreFromUI:
                case restoreFromOther:
                    // A purchase or restore marks entry 0 owned, as classStartup does, and refills
                    // the list so the lock marks go.
                    solGames.setGameIsOwned(0, true);
                    fillGameList();
                    // A restore that did not come from the user's tap is applied without a
                    // thank-you alert.
                    if (action.action != myIAP.iapActions.restoreFromOther)
                        openAlert("Thank you: More Games is yours, every game in the list is unlocked.", alert.alertTypes.dismiss, commands.commandTypes.none);
                    break;
                case revokeOwnership:
                    // A revoked purchase locks the games again. The check at the end of this
                    // method then moves an unowned game off the screen.
                    solGames.setGameIsOwned(0, false);
                    fillGameList();
                    break;
                case purchaseCancelled:
                    // the user chose not to buy: nothing changes
                    break;
                case purchaseError:
                    // A failure with no product means the lookup of purchases failed. The
                    // service's description, when given, is added to the message.
                    openAlert(((action.product == myIAP.iapProducts.none) ? "The purchases could not be looked up." : "The purchase did not go through.")
                            + ((action.description != null) ? " " + action.description : ""), alert.alertTypes.dismiss, commands.commandTypes.none);
                    break;
                case messageToUser:
                    openAlert(action.description, alert.alertTypes.dismiss, commands.commandTypes.none);
                    break;
            }
        }

        // Checked every frame outside previews. goToSolGameUnlock starts a preview, so the lock
        // screen opens once rather than every frame.
        if (!previewing)
            refuseLocked(game.gameListIndex);
    }

    // the graphics and themes

    // a control of the graphics screens, at x in a row of its panel
    private control addGraphicsControl(panels panel, control.controlTypes type, control.iconTypes icon, commands.commandTypes command, String text, double x, int row)
    {
        // Registers the control's grid place, which placeControls uses instead of the panel's
        // rows.
        control theControl = addControl(panel, type, icon, command, text);
        gridPlaces.put(theControl, new double[] {x, row});
        return(theControl);
    }

    private void placeGraphicsControl(control theControl, double[] place)
    {
        // Rows step down from y 0.62. At uiScale 1, row 3 sits at 0.62 - 0.17 * 3 = 0.11.
        double y = 0.62 - kLineHeight * uiScale * place[1], iconRadius = kIconRadius * uiScale;

        if (theControl.type == control.controlTypes.slider)
            theControl.setDimensions(place[0], y, iconRadius, iconRadius * 1.3, 6.0);
        else if (theControl.type == control.controlTypes.popupMenu)
        {
            theControl.setDimensions(place[0], y, iconRadius, iconRadius * 1.3, 4.0);
            theControl.popupMenu.setBounds(-uiRadiusX, uiRadiusX, -1.0, 1.0 - kBarHeight);
        }
        else
            theControl.setDimensions(place[0], y, iconRadius, iconRadius * 1.3);
    }

    // the button of a list's chooser says what is chosen; the theme is the one whose name the graphics carry
    private static String chooserLabel(commands.commandTypes command)
    {
        int chooser = Arrays.asList(kChooserCommands).indexOf(command);
        fileReader reader = new fileReader();
        // Reads the current entry's name into the reader; the theme's name is taken from the
        // settings instead.
        graphicsListEntry(kChooserValues[chooser], graphicsValuei(kChooserValues[chooser]), reader);
        String name = (command == commands.commandTypes.chooseTheme) ? graphics.active.settings.name : reader.readData;
        reader.dispose();
        // Without a name the button reads just the list's name; otherwise, for example, "Card
        // Back: " followed by the name.
        return((name.length() == 0) ? kChooserNames[chooser] : kChooserNames[chooser] + ": " + name);
    }

    // the number of entries in a list that a value chooses from
    private static int graphicsListSize(commands.valueiTypes type)
    {
        graphics active = graphics.active;

        switch (type)
        {
            case cardDesign:
                return(active.getNumCardShapes());
            case theme:
                return(active.themes.getNumEntries(true));
            case themeCardFront:
                return(active.getNumCardFronts());
            case themeCardBack:
                return(active.getNumCardBacks());
            case themeCardTable:
                return(active.getNumCardTables());
            case themeBackground:
                return(active.getNumBackgrounds());
            default:
                // Any other type is the background effects, counted by converting the effect
                // enum's entry count to a menu value.
                return(sample3D.convertEffectToValue(sample3D.effects.numEntries));
        }
    }

    // the name of an entry (in reader.readData, empty if there is none) and its group: the entry of its parent,
    // -1 for none, -2 for a group itself and -3 for a group without entries
    private static int graphicsListEntry(commands.valueiTypes type, int entry, fileReader reader)
    {
        graphics active = graphics.active;
        boolean found = false;
        int group = -1;

        switch (type)
        {
            case cardDesign:
                found = active.getCardShapeName(reader, entry, true);
                group = active.isParentCardShape(entry) ? -2 : active.getParentCardShape(entry);
                break;
            case theme:
                reader.readData = active.getThemeName(entry, true);
                found = true;
                // A theme group with no themes returns -3, and fillChooser leaves it out of the
                // menu.
                group = !active.themes.isParent(entry) ? active.themes.getParent(entry) : ((active.themes.getNumChildren(entry) > 0) ? -2 : -3);
                break;
            case themeCardFront:
                found = active.getCardFrontName(reader, entry, true);
                group = active.isParentCardFront(entry) ? -2 : active.getParentCardFront(entry);
                break;
            case themeCardBack:
                found = active.getCardBackName(reader, entry, true);
                group = active.isParentCardBack(entry) ? -2 : active.getParentCardBack(entry);
                break;
            case themeCardTable:
                found = active.getCardTableName(reader, entry, true);
                group = active.isParentCardTable(entry) ? -2 : active.getParentCardTable(entry);
                break;
            case themeBackground:
                found = active.getBackgroundName(reader, entry, true);
                group = active.isParentBackground(entry) ? -2 : active.getParentBackground(entry);
                break;
            default:
                // Effects are checked against the list's size before their name is looked up.
                found = (entry >= 0) && (entry < graphicsListSize(type));
                if (found)
                    reader.readData = sample3D.kEffectNames[entry];
                break;
        }
        // An entry without a name leaves readData empty, never stale from an earlier entry.
        if (!found)
            reader.readData = "";
        return(group);
    }

    // the entry in use
    private static int graphicsValuei(commands.valueiTypes type)
    {
        theme settings = graphics.active.settings;

        switch (type)
        {
            case cardDesign:
                return(graphics.active.cardShape);
            case theme:
                return(graphics.active.themes.activeTheme);
            case themeCardFront:
                return(settings.cardFront);
            case themeCardBack:
                return(settings.cardBack);
            case themeCardTable:
                return(settings.cardTable);
            case themeBackground:
                return(settings.background);
            default:
                // The effect in use is converted to its position in the effect list, matching
                // graphicsListEntry's indexes.
                return(sample3D.convertEffectToValue(settings.backgroundEffect));
        }
    }

    // a popup menu of a list's entries, in their groups
    private static void fillChooser(control chooser, commands.valueiTypes type)
    {
        fileReader reader = new fileReader();
        int numEntries = graphicsListSize(type);
        int[] menuIndex = new int[numEntries];

        // Setting the value type here is what lets invokeControl send the choice to
        // setGraphicsValuei.
        chooser.valueiType = type;
        chooser.popupMenu.clearMenu();
        chooser.popupMenu.setActiveItem(-1, false);
        for (int i = 0; i < numEntries; i++)
        {
            int group = graphicsListEntry(type, i, reader);
            // Skipped groups leave their slot in menuIndex unused, and no entry names them as its
            // group.
            if (group == -3)
                continue;
            addListItem(chooser.popupMenu, menuIndex, i, group, reader.readData);
        }
        reader.dispose();
        // The menu opens on the entry in use.
        chooser.setValuei(graphicsValuei(type));
    }

    private static void setGraphicsValuei(commands.valueiTypes type, int value)
    {
        graphics active = graphics.active;

        switch (type)
        {
            case cardDesign:
                active.setCardShape(value, true);
                break;
            case theme:
                active.themes.setActiveTheme(value, true);
                break;
            case themeCardFront:
                active.setCardFront(value, true);
                break;
            case themeCardBack:
                active.setCardBack(value, true);
                break;
            case themeCardTable:
                active.setCardTable(value, true);
                break;
            case themeBackground:
                active.setBackground(value, true);
                break;
            default:
                // Any other type is a background effect, converted from its menu value back to the
                // effect.
                active.setBackgroundEffect(sample3D.convertValueToEffect(value), true);
                break;
        }
    }

    // the colours of a theme, in the order of their commands
    private static colorDef themeColor(theme theTheme, int color)
    {
        // Indexes 0 to 6 match kColorNames, the colour commands and the colour value types, three
        // parts per colour.
        colorDef[] colors = {theTheme.cardFrontColor, theTheme.cardBackColor, theTheme.cardBackColor2, theTheme.cardTableColor,
                theTheme.tableGridColor, theTheme.backgroundColor, theTheme.backgroundColor2};
        return(colors[color]);
    }

    // the colour panel's sliders and resets work on the colour chosen
    private void openColor(int color)
    {
        colorTitle.text = kColorNames[color] + " Color";
        for (int part = 0; part < 3; part++)
        {
            // Colour c's hue, saturation and lightness are the value types and reset commands at
            // offsets c * 3, c * 3 + 1 and c * 3 + 2. The card back's second colour, c = 2, uses
            // offsets 6 to 8.
            colorSliders[part].valuefType = commands.valuefTypes.values()[commands.valuefTypes.cardFrontColorHue.ordinal() + color * 3 + part];
            colorResets[part].command = commands.commandTypes.values()[commands.commandTypes.resetCardFrontColorHue.ordinal() + color * 3 + part];
        }
        // The same three sliders serve all seven colours; openColor retargets them each time.
        openPanel(panels.color);
    }

    // part 0 of a colour is its hue, 1 its saturation and 2 its lightness
    private static double colorPart(colorDef color, int part)
    {
        return((part == 0) ? color.hue : ((part == 1) ? color.saturation : color.lightness));
    }

    private static void setColorPart(int color, int part, double value)
    {
        graphics active = graphics.active;
        colorDef newColor = new colorDef();

        // The change is made on a copy. The new colour is then applied through the setter for its
        // slot, which receives true.
        newColor.duplicate(themeColor(active.settings, color));
        if (part == 0)
            newColor.hue = value;
        else if (part == 1)
            newColor.saturation = value;
        else
            newColor.lightness = value;
        // Colours 1 and 2 share the card-back setter, and 5 and 6 the background setter; the flag
        // says whether the second colour is meant.
        switch (color)
        {
            case 0:
                active.setCardFrontColor(newColor, true);
                break;
            case 1:
            case 2:
                active.setCardBackColor(newColor, color == 2, true);
                break;
            case 3:
                active.setCardTableColor(newColor, true);
                break;
            case 4:
                active.setTableGridColor(newColor, true);
                break;
            default:
                active.setBackgroundColor(newColor, color == 6, true);
                break;
        }
    }

    // a colour's part goes back to the value of the theme the graphics come from
    private static boolean isColorReset(commands.commandTypes command)
    {
        // Relies on the reset commands being contiguous from resetCardFrontColorHue to
        // resetBackgroundColor2Lit, 21 in all.
        return((command.compareTo(commands.commandTypes.resetCardFrontColorHue) >= 0) && (command.compareTo(commands.commandTypes.resetBackgroundColor2Lit) <= 0));
    }

    private static void resetColorPart(int colorPart)
    {
        // The part is set back to the source theme's value. For example, 7 is colour 2, part 1:
        // the card back's second saturation.
        setColorPart(colorPart / 3, colorPart % 3, colorPart(themeColor(graphics.active.themes.fullList[sourceTheme()], colorPart / 3), colorPart % 3));
    }

    // the listed theme whose name the graphics carry, or -1
    private static int sourceTheme()
    {
        // Graphics changed but not saved still carry their theme's name, so this finds the theme
        // they came from.
        return(graphics.active.themes.getThemeWithName(graphics.active.settings.name, true));
    }

    private static boolean isGraphicsValuef(commands.valuefTypes type)
    {
        // Relies on the enum running from cardFrontColorHue through the colour parts, density,
        // weight and the three angles to backgroundAngleZ.
        return((type.compareTo(commands.valuefTypes.cardFrontColorHue) >= 0) && (type.compareTo(commands.valuefTypes.backgroundAngleZ) <= 0));
    }

    // a slider's value: a colour's part from 0 to 1, the pattern's density and weight with their default in the middle,
    // and the angles from -1 to 1 (-180 to 180 degrees, -90 to 90 around y)
    private static double graphicsValuef(commands.valuefTypes type)
    {
        theme settings = graphics.active.settings;
        int colorPart = type.ordinal() - commands.valuefTypes.cardFrontColorHue.ordinal();
        vector3 angles = new vector3();

        switch (type)
        {
            case backgroundDensity:
                // The scale is logarithmic, base 4, with the default at 0.5. Four times the
                // default gives 1, a quarter gives 0, and twice gives 0.5 + 0.5 * 0.5 = 0.75.
                return(0.5 + Math.log(settings.backgroundDensity / theme.kDefaultBackgroundDensity) / Math.log(kSpecsRange) * 0.5);
            case backgroundWeight:
                return(0.5 + Math.log(settings.backgroundWeight / theme.kDefaultBackgroundWeight) / Math.log(kSpecsRange) * 0.5);
            case backgroundAngleX:
            case backgroundAngleY:
            case backgroundAngleZ:
                settings.backgroundRotation.getEulerAngles(angles);
                // X and Z divide by pi and Y by pi/2, so each maps its range onto -1 to 1.
                return((type == commands.valuefTypes.backgroundAngleX) ? angles.x / Math.PI :
                        ((type == commands.valuefTypes.backgroundAngleY) ? angles.y / Math.PI * 2.0 : angles.z / Math.PI));
            default:
                return(colorPart(themeColor(settings, colorPart / 3), colorPart % 3));
        }
    }

    private static void setGraphicsValuef(commands.valuefTypes type, double value)
    {
        graphics active = graphics.active;
        theme settings = active.settings;
        int colorPart = type.ordinal() - commands.valuefTypes.cardFrontColorHue.ordinal();
        vector3 angles = new vector3();
        quat4 rotation = new quat4();

        switch (type)
        {
            case backgroundDensity:
                // The inverse of graphicsValuef: a value of 0.75 gives 4 to the power 0.5, twice
                // the default.
                active.setBackgroundSpecs(theme.kDefaultBackgroundDensity * Math.pow(kSpecsRange, value * 2.0 - 1.0), settings.backgroundWeight, settings.backgroundFlag, true);
                break;
            case backgroundWeight:
                active.setBackgroundSpecs(settings.backgroundDensity, theme.kDefaultBackgroundWeight * Math.pow(kSpecsRange, value * 2.0 - 1.0), settings.backgroundFlag, true);
                break;
            case backgroundAngleX:
            case backgroundAngleY:
            case backgroundAngleZ:
                // The other two angles are read back from the current rotation, so moving one
                // slider keeps them.
                settings.backgroundRotation.getEulerAngles(angles);
                if (type == commands.valuefTypes.backgroundAngleX)
                    angles.x = value * Math.PI;
                else if (type == commands.valuefTypes.backgroundAngleY)
                    angles.y = value * Math.PI * 0.5;
                else
                    angles.z = value * Math.PI;
                rotation.createFromEuler(angles.x, angles.y, angles.z);
                active.setBackgroundRotation(rotation, true, true);
                break;
            default:
                setColorPart(colorPart / 3, colorPart % 3, value);
                break;
        }
    }

    // a theme's name is typed in the text input
    private void openInput(commands.commandTypes command, String message, String name)
    {
        // The typed name is limited to kMaxThemeName characters.
        inputCommand = command;
        textInput.open(message, name, kMaxThemeName);
        openPanel(panels.textInput);
    }

    private void processInputResult(inputString.results result)
    {
        // Enter and Cancel in the text input lead to the same commands as its OK and Cancel
        // buttons.
        if (result == inputString.results.invoke)
            processCommand(commands.commandTypes.closeInputAction);
        else if (result == inputString.results.cancel)
            processCommand(commands.commandTypes.closeInputDismiss);
    }

    // saves the graphics as a theme, or renames the theme they come from; its file is named after it
    private void nameTheme(String name)
    {
        graphics active = graphics.active;

        // An empty or existing name keeps the input open behind an alert, so the user can type
        // again.
        if (name.length() == 0)
        {
            openAlert("Type a name for the theme.", alert.alertTypes.dismiss, commands.commandTypes.none);
            return;
        }
        if (active.themes.getThemeWithName(name, true) >= 0)
        {
            openAlert("There is already a theme named " + name + ".", alert.alertTypes.dismiss, commands.commandTypes.none);
            return;
        }
        // Saves under the new name, or renames the source theme. Only on success do the graphics
        // take the name and save their prefs.
        if ((inputCommand == commands.commandTypes.saveTheme) ? active.themes.saveTheme(active.settings, name, false) : active.themes.renameTheme(sourceTheme(), name))
        {
            active.settings.name = name;
            active.savePrefs(false);
        }
        // Whatever the outcome, the input closes and the graphics panel reopens.
        active.themes.setActiveTheme(-1, false);
        textInput.close();
        openPanel(panels.graphics);
    }
}
