/*
 * Defines constants for the app's commands: bit flags that describe a command's state, and three
 * enumerations that name the commands and two families of adjustable values. Each enumeration
 * starts with none at ordinal 0 and ends with a numEntries sentinel. Each also keeps a private
 * cached copy of its values() array, indexed by ordinal. Declaration order therefore fixes every
 * ordinal, so adding or reordering entries shifts the ordinals of all later ones.
 */
package app.core;

public class commands {
    /**
     * The state with no flag bits set. The flags below are distinct powers of two, so they combine
     * with bitwise OR and are tested with AND. For example, active plus disabled gives 1|2 = 3,
     * and 3 & kStateFlagDisabled is nonzero.
     */
    public final static int kStateNormal = 0;
    public final static int kStateFlagActive = (1<<0);
    public final static int kStateFlagDisabled = (1<<1);
    /**
     * Bit 2, value 4; all three flags together give 7, the largest combined state.
     */
    public final static int kStateFlagUnsupported = (1<<2);
    /**
     * Command identifiers. numEntries must stay last so its ordinal equals the number of entries
     * before it, counting none at ordinal 0.
     */
    public enum commandTypes {
        none, 
        setInputMouse, setInputTouch,
        closeAlertDismiss, closeAlertAction, closeAlertBack, 
        closeInputDismiss,  closeInputAction,
        closeUserMessage,
        toggleAppInfo, toggleShop, toggleChooseLayout, 
        toggleOptions, toggleSettings, toggleGamepadConfig, toggleHelp, 
        toggleMoreHelp, toggleInfo, toggleHighScores,
        toggleSubControls, toggleControlsHelp,
        cycleFPS, toggleFPS,
        toggleFullscreen, toggleFullPreview, togglePause, 
        toggleSmallUI, toggleHandedness, toggleFirstPerson,
        toggleRearview, toggleShowMoves, 
        toggleAutoPlay, toggleAutoFlip, toggleProMode, 
        clockSpeedNormal, clockSpeedZero, clockSpeedSlower, clockSpeedFaster, 
        uiSizeLarge, uiSizeSmall, uiSizeNone, assign, 
        prevLayout, nextLayout,
        fpsHelp, proModeHelp, advGraphicsHelp, buyGameHelp,
        deleteGameState, deleteStatistics,
        purchase, refreshPurchases,
        unlockGame, exportActiveTheme, exportUserThemes, importThemeFile,
        translate,
        openAppStore, openFacebookPage,
        goToTitleScreen, goToGameSelect, 
        goToSolGameSelect, 
        goToSolGameUnlock, 
        beginGame, beginFreeGame, abortGame, restartGame,
        appSuspend, appResume, quitApp,
        undo, redo,
        undoAll, redoAll,
        stepBack, stepForward,
        toggleAudioUI, toggleAmbientAudioUI, toggleMute, toggleAmbientMute, 
        toggleChooseGraphics, toggleFastGraphics,
        setCardFrontColor, setCardBackColor, setCardBackColor2, setCardTableColor, setTableGridColor,
        setBackgroundColor, setBackgroundColor2,
        setBackgroundEffect,
        setBackgroundSpecs,
        setColorHue, setColorSaturation, setColorLightness,
        setBackgroundAngle,
        renameTheme, saveTheme, trashTheme, 
        chooseTheme, chooseBackground, chooseCardTable, chooseCardFront, chooseCardBack,
        resetCardFrontColorHue, resetCardFrontColorSat, resetCardFrontColorLit,
        resetCardBackColorHue, resetCardBackColorSat, resetCardBackColorLit,
        resetCardBackColor2Hue, resetCardBackColor2Sat, resetCardBackColor2Lit,
        resetTableColorHue, resetTableColorSat, resetTableColorLit,
        resetTableGridColorHue, resetTableGridColorSat, resetTableGridColorLit,
        resetBackgroundColorHue, resetBackgroundColorSat, resetBackgroundColorLit,
        resetBackgroundColor2Hue, resetBackgroundColor2Sat, resetBackgroundColor2Lit,
        resetBackgroundDensity, resetBackgroundWeight, 
        resetBackgroundAngle,
        resetBackgroundAngleX, resetBackgroundAngleY, resetBackgroundAngleZ,
        swapColorsCardBack, swapColorsBackground,
        toggleCard3D, toggleColorizeCardFront, toggleColorizeCardBack, 
        toggleColorizeTable, toggleColorizeBackground,
        toggleCardEmboss, toggleTableGrid, toggleBackgroundFlag,
        numEntries
    }
    
    /**
     * values() returns a new array on every call, so keeping one copy lets an ordinal be mapped
     * back to its constant by indexing, without that allocation. Index numEntries.ordinal() holds
     * the sentinel itself, not a real command.
     */
    private final static commandTypes[] commandTypes_values = commandTypes.values();

    /**
     * Same layout as commandTypes: none first, and numEntries last as a count sentinel.
     */
    public static enum valuefTypes {
        none,
        uiScale,
        masterVolume, masterAmbientVolume,
        ambientVolume1, ambientVolume2, ambientVolume3,
        cardFrontColorHue, cardFrontColorSat, cardFrontColorLit,
        cardBackColorHue, cardBackColorSat, cardBackColorLit,
        cardBackColor2Hue, cardBackColor2Sat, cardBackColor2Lit,
        cardTableColorHue, cardTableColorSat, cardTableColorLit,
        cardTableGridColorHue, cardTableGridColorSat, cardTableGridColorLit,
        backgroundColorHue, backgroundColorSat, backgroundColorLit,
        backgroundColor2Hue, backgroundColor2Sat, backgroundColor2Lit,
        backgroundDensity, backgroundDensityRatio,
        backgroundWeight,
        backgroundAngleX, backgroundAngleY, backgroundAngleZ,
        messiness,
        numEntries
    };
    /**
     * Cached values() array for valuefTypes, indexed by ordinal like the command array.
     */
    private final static valuefTypes[] valuefTypes_values = valuefTypes.values();

    /**
     * Same layout again, with none first and numEntries last; its ordinals are independent of the
     * other two enumerations.
     */
    public static enum valueiTypes {
        none,
        frameRate,
        appInfoTopic, 
        masterMute, masterAmbientMute, 
        ambientAudio1, ambientAudio2, ambientAudio3, 
        cardDesign,
        theme, themeCardFront, themeCardBack, themeCardTable, themeBackground,
        backgroundEffect, backgroundFlag, solGame, solLayout, userRating, 
        products,
        numEntries
    };
    /**
     * Cached values() array for valueiTypes. Like the other two caches it is private, so only code
     * inside this class can read it.
     */
    private final static valueiTypes[] valueiTypes_values = valueiTypes.values();
}
