/*
 * Bridges a platform host and the application core. The host pushes touch, mouse-wheel and key
 * input into a fixed ring buffer and calls processFrame and renderFrame each frame; processFrame
 * drains that buffer into an appCore instance. Until startup finishes, renderFrame draws only a
 * splash screen, a logo and a turning gear, with a private renderer, while classInit runs
 * appCore.classInit on a separate task thread. The first frame where that thread is done and
 * texture loading reports done disposes the splash resources and creates the appCore, and only
 * from then on is input queued. The volatile isProcessing and isRendering flags keep the two frame
 * calls from overlapping, and quitApp waits on them before it disposes anything.
 */
package app.core;

import audio.core.audioCore;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.core.textures;
import rendering.model.mdlMaterial;
import rendering.model.mdlModel;
import rendering.model.mdlText;
import rendering.platform.myTask;
import rendering.shapes.rectangle;

import tools.platform.myIAP;
import tools.platform.myPrefs;
import tools.platform.mySystem;

public class appEntry
{
    /**
     * Ring buffer capacity. One slot always stays free so a full queue can be told apart from an
     * empty one, so at most 15 events can be pending.
     */
    private static final int kMaxEvents = 16;

    /**
     * RGBA clear colour, used only for the splash screen in renderFrame.
     */
    private static float kColorWhite[] = {1.0f, 1.0f, 1.0f, 1.0f};

    /**
     * Last values passed to classSetLanguage; classInit fills them from saved preferences, with
     * "en" and "US" as defaults.
     */
    public static String targetLanguage = "";
    public static String targetRegion = "";

    /**
     * Kinds of queued input; processFrame dispatches each one to the matching doQueue method.
     */
    private enum eventTypes
    {
        touchMove,
        touchPress,
        touchRelease,
        touchSwap,
        wheelScroll,
        keyPress,
        keyRelease
    }

    public enum mouseButton
    {
        left, right, middle, extra1, extra2
    }

    /**
     * Slots are created once in classInit and reused for the life of the app. Producers write at
     * nextEventIndex and processFrame reads from nextEventToProcess; the two indices are equal
     * when nothing is pending.
     */
    private static userEvent[] eventQueue = new userEvent[kMaxEvents];
    private static int nextEventIndex = 0, nextEventToProcess = 0;
    private static boolean classIsInitialized = false;
    private static boolean mainKeyModifier;
    private static renderer renderEngine = null;

    /**
     * Set by the background startup thread after appCore.classInit returns; processFrame stays in
     * the splash phase until this is true.
     */
    private static boolean classIsPrepared = false;
    /**
     * Volatile so writes are seen across threads. After classAppHasQuit is set, both frame calls
     * return at once; the next two flags mark a frame call that is in progress.
     */
    private static volatile boolean classAppHasQuit = false;
    private static volatile boolean isProcessing = false;
    private static volatile boolean isRendering = false;

    /**
     * Splash-screen models; they live only until the first completed startup frame or quitApp.
     */
    private static mdlModel modelLogo = null;
    private static mdlModel modelProgress = null;

    private static appCore gameInstance = null;

    /**
     * Per-pointer state: suffix 1 is the left or primary button, suffix 2 the right button, and
     * Wheel the middle button. The times are mainCurTime at the moment of the press.
     */
    private static double touchTime1 = 0.0, touchTime2 = 0.0, touchTimeWheel = 0.0;

    private static double touchTrackX1 = 0.0, touchTrackY1 = 0.0;
    private static double touchTrackX2 = 0.0, touchTrackY2 = 0.0;
    private static double touchTrackWheelX = 0.0, touchTrackWheelY = 0.0;

    private static double touchInitialX1 = 0.0, touchInitialY1 = 0.0;
    private static double touchInitialX2 = 0.0, touchInitialY2 = 0.0;
    private static double touchInitialWheelX = 0.0, touchInitialWheelY = 0.0;
    /**
     * Movement threshold in bounds units, set by setScreenBounds. Until then it is zero, so any
     * nonzero movement cancels a quick touch.
     */
    private static double touchMinMove = 0.0;

    /**
     * A quick touch stays true only while the pointer has not moved past touchMinMove and is under
     * 0.5 s old. A long touch becomes true after 1.0 s of holding within 0.4 of that threshold,
     * while the matching canBeLongTouch flag is still true.
     */
    private static boolean isQuickTouch1 = false, isQuickTouch2 = false, isQuickTouchWheel = false;
    private static boolean isLongTouch1 = false, isLongTouch2 = false, isLongTouchWheel = false;
    private static boolean canBeLongTouch1 = false, canBeLongTouch2 = false, canBeLongTouchWheel = false;

    private static double mainCurTime = 0.0;
    /**
     * Bounds are [x, y, width, height], as renderFrame adds index 2 to index 0. Both stay 320 by
     * 320 until the host calls setScreenBounds.
     */
    private static double mainScreenBounds[] = {0.0, 0.0, 320.0, 320.0};
    private static double mainUsableBounds[] = {0.0, 0.0, 320.0, 320.0};
    /**
     * mainNumRefreshesNeeded counts forced redraws and is set to 12 by appResume. The prev flags
     * hold the refresh request of earlier frames, so drawing goes on for a frame or two after the
     * last request.
     */
    private static int mainNumRefreshesNeeded = 0;
    private static boolean mainRefreshNeeded = false, mainPrevRefreshNeeded = false;
    private static boolean mainPrevPrevRefreshNeeded = false, mainStartupComplete = false, mainAutoFetchPurchases = false;

    /**
     * One reusable queue record. Each producer writes only the fields its eventType uses, so the
     * other fields keep whatever an earlier event left there.
     */
    private static class userEvent
    {
        public eventTypes eventType;
        public mouseButton whichButton;
        public boolean processed, modifier;
        public double touchX, touchY, touchX2, touchY2;
        public double wheelDeltaY;
        public int numTaps;

        public char theKey;
    }

    /**
     * Runs on the task thread started by classInit. classIsPrepared is set only after
     * appCore.classInit has returned, which lets processFrame leave the splash phase.
     */
    private static void classStartup()
    {
        appCore.classInit();
        classIsPrepared = true;
    }

    /**
     * Synchronized so that concurrent producers get distinct slots. The caller fills the returned
     * slot after this returns.
     */
    private static synchronized int obtainEventIndex(boolean allowMerge)
    {
        int retEventIndex, lastIndex;

        // consecutive moves are merged into the still pending move event
        if (allowMerge && (nextEventIndex != nextEventToProcess))
        {
            // Steps back one slot with wraparound to find the most recently queued slot; for
            // example, nextEventIndex 0 gives slot 15.
            lastIndex = nextEventIndex;
            if (lastIndex == 0)
                lastIndex = kMaxEvents;
            --lastIndex;

            // A still-pending move is overwritten with the newer coordinates instead of taking a
            // new slot, so a burst of moves costs one queue entry.
            if (eventQueue[lastIndex].eventType == eventTypes.touchMove)
            {
                eventQueue[lastIndex].processed = false;
                return(lastIndex);
            }
        }

        // when the queue is full the same slot is handed out again
        retEventIndex = nextEventIndex;
        nextEventIndex++;
        if (nextEventIndex == kMaxEvents)
            nextEventIndex = 0;
        // Full case: with nextEventToProcess 3 and nextEventIndex 2, advancing would reach 3, so
        // the index is rolled back. Slot 2 is handed out without joining the pending range, and
        // the next call returns it again.
        if (nextEventIndex == nextEventToProcess)
            nextEventIndex = retEventIndex;

        // A cleared processed flag marks the slot as not yet dispatched; processFrame skips slots
        // whose flag is already set.
        eventQueue[retEventIndex].processed = false;
        return(retEventIndex);
    }

    /**
     * Called from processFrame on the frame thread. It records the press position and time as the
     * start of a quick or long touch for that button, then forwards the press to the core.
     */
    private static void doQueueTouchPress(userEvent curEvent)
    {
        boolean isRightButton;

        if (!mainStartupComplete)
            return;
        isRightButton = (curEvent.whichButton == mouseButton.right);

        // A middle-button press starts the wheel touch, also moves the primary tracking point, and
        // goes to processWheelClick instead of processTouchPress.
        if (curEvent.whichButton == mouseButton.middle)
        {
            touchTimeWheel = mainCurTime;
            touchTrackWheelX = touchTrackX1 = curEvent.touchX;
            touchTrackWheelY = touchTrackY1 = curEvent.touchY;
            touchInitialWheelX = touchTrackWheelX = curEvent.touchX;
            touchInitialWheelY = touchTrackWheelY = curEvent.touchY;
            isQuickTouchWheel = true;
            canBeLongTouchWheel = true;
            isLongTouchWheel = false;
            gameInstance.processWheelClick(curEvent.touchX, curEvent.touchY, curEvent.numTaps, curEvent.modifier);
            return;
        }
        if (isRightButton)
        {
            touchTime2 = mainCurTime;
            touchTrackX2 = curEvent.touchX;
            touchTrackY2 = curEvent.touchY;
            touchInitialX2 = touchTrackX2 = curEvent.touchX;
            touchInitialY2 = touchTrackY2 = curEvent.touchY;
            isQuickTouch2 = true;
            canBeLongTouch2 = true;
            isLongTouch2 = false;
        }
        else
        {
            touchTime1 = mainCurTime;
            touchTrackX1 = curEvent.touchX;
            touchTrackY1 = curEvent.touchY;
            touchInitialX1 = touchTrackX1 = curEvent.touchX;
            touchInitialY1 = touchTrackY1 = curEvent.touchY;
            isQuickTouch1 = true;
            canBeLongTouch1 = true;
            isLongTouch1 = false;
        }
        gameInstance.processTouchPress(curEvent.touchX, curEvent.touchY, curEvent.numTaps, isRightButton, curEvent.modifier);
    }

    /**
     * The quick flag is read before it is reset, so the core learns whether this press and release
     * counted as a tap. Release also ends any long-touch state for that button.
     */
    private static void doQueueTouchRelease(userEvent curEvent)
    {
        boolean isRightButton, isQuickTouch;

        if (!mainStartupComplete)
            return;
        isRightButton = (curEvent.whichButton == mouseButton.right);
        if (curEvent.whichButton == mouseButton.middle)
        {
            isQuickTouch = isQuickTouchWheel;
            isQuickTouchWheel = false;
            isLongTouchWheel = false;
            canBeLongTouchWheel = false;
            gameInstance.processWheelRelease(isQuickTouch);
            return;
        }
        if (isRightButton)
        {
            isQuickTouch = isQuickTouch2;
            isQuickTouch2 = false;
            isLongTouch2 = false;
            canBeLongTouch2 = false;
        }
        else
        {
            isQuickTouch = isQuickTouch1;
            isQuickTouch1 = false;
            isLongTouch1 = false;
            canBeLongTouch1 = false;
        }
        // Both tracking points jump to the release position, whichever button was released.
        touchTrackX1 = touchTrackX2 = curEvent.touchX;
        touchTrackY1 = touchTrackY2 = curEvent.touchY;
        gameInstance.processTouchRelease(curEvent.touchX, curEvent.touchY, isRightButton, isQuickTouch);
    }

    private static void doQueueTouchSwap(userEvent curEvent)
    {
        if (!mainStartupComplete)
            return;
        gameInstance.processTouchSwap();
    }

    /**
     * Updates the tracking points, then cancels quick and long touches that have moved too far
     * from their press point. The wheel point follows the primary coordinates.
     */
    private static void doQueueMouseMoved(userEvent curEvent)
    {
        if (!mainStartupComplete)
            return;
        touchTrackWheelX = touchTrackX1 = curEvent.touchX;
        touchTrackWheelY = touchTrackY1 = curEvent.touchY;
        touchTrackX2 = curEvent.touchX2;
        touchTrackY2 = curEvent.touchY2;

        if (isQuickTouch1)
        {
            double xMove = touchTrackX1 - touchInitialX1;
            double yMove = touchTrackY1 - touchInitialY1;

            // Each axis is checked on its own against a square threshold. With touchMinMove 12,
            // moving 13 in x cancels the quick touch even if y is unchanged.
            if ((xMove > touchMinMove) || (xMove < -touchMinMove) ||
                    (yMove > touchMinMove) || (yMove < -touchMinMove))
                isQuickTouch1 = false;
        }
        if (isQuickTouch2)
        {
            double xMove = touchTrackX2 - touchInitialX2;
            double yMove = touchTrackY2 - touchInitialY2;

            if ((xMove > touchMinMove) || (xMove < -touchMinMove) ||
                    (yMove > touchMinMove) || (yMove < -touchMinMove))
                isQuickTouch2 = false;
        }
        if (isQuickTouchWheel)
        {
            double xMove = touchTrackWheelX - touchInitialWheelX;
            double yMove = touchTrackWheelY - touchInitialWheelY;

            if ((xMove > touchMinMove) || (xMove < -touchMinMove) ||
                    (yMove > touchMinMove) || (yMove < -touchMinMove))
                isQuickTouchWheel = false;
        }

        // Long presses allow only 0.4 of the quick-touch threshold; with touchMinMove 12, a drift
        // of more than 4.8 on either axis rules out a long touch.
        if (canBeLongTouch1)
        {
            double maxSizeForLongPress = touchMinMove * 0.4;
            double xMove = touchTrackX1 - touchInitialX1;
            double yMove = touchTrackY1 - touchInitialY1;

            if ((xMove > maxSizeForLongPress) || (xMove < -maxSizeForLongPress) ||
                    (yMove > maxSizeForLongPress) || (yMove < -maxSizeForLongPress))
            {
                canBeLongTouch1 = false;
                isLongTouch1 = false;
            }
        }
        if (canBeLongTouch2)
        {
            double maxSizeForLongPress = touchMinMove * 0.4;
            double xMove = touchTrackX2 - touchInitialX2;
            double yMove = touchTrackY2 - touchInitialY2;

            if ((xMove > maxSizeForLongPress) || (xMove < -maxSizeForLongPress) ||
                    (yMove > maxSizeForLongPress) || (yMove < -maxSizeForLongPress))
            {
                canBeLongTouch2 = false;
                isLongTouch2 = false;
            }
        }
        if (canBeLongTouchWheel)
        {
            double maxSizeForLongPress = touchMinMove * 0.4;
            double xMove = touchTrackWheelX - touchInitialWheelX;
            double yMove = touchTrackWheelY - touchInitialWheelY;

            if ((xMove > maxSizeForLongPress) || (xMove < -maxSizeForLongPress) ||
                    (yMove > maxSizeForLongPress) || (yMove < -maxSizeForLongPress))
            {
                canBeLongTouchWheel = false;
                isLongTouchWheel = false;
            }
        }
    }

    private static void doQueueMouseWheel(userEvent curEvent)
    {
        if (!mainStartupComplete)
            return;
        gameInstance.processMouseWheel(curEvent.wheelDeltaY, curEvent.touchX, curEvent.touchY, curEvent.modifier);
    }

    /**
     * The latest modifier state is kept in mainKeyModifier before the key goes to the core.
     */
    private static void doQueueKeyPress(userEvent curEvent)
    {
        if (!mainStartupComplete)
            return;
        mainKeyModifier = curEvent.modifier;
        gameInstance.processKeyPress(curEvent.theKey, curEvent.modifier);
    }

    private static void doQueueKeyRelease(userEvent curEvent)
    {
        if (!mainStartupComplete)
            return;
        mainKeyModifier = curEvent.modifier;
        gameInstance.processKeyRelease(curEvent.theKey, curEvent.modifier);
    }

    /**
     * Sets up everything the splash phase needs, then starts the background core initialization. A
     * second call returns at once.
     */
    public static void classInit()
    {
        if (classIsInitialized)
            return;

        // This runs while classIsInitialized is still false, so classSetLanguage applies the saved
        // values without writing them back to preferences.
        classSetLanguage(myPrefs.newReadString("language", "en"), myPrefs.newReadString("region", "US"));

        for (int z = 0; z < kMaxEvents; z++)
            eventQueue[z] = new userEvent();
        nextEventIndex = nextEventToProcess = 0;

        classIsInitialized = true;

        renderer.classInit();
        // This renderer and its camera serve only the splash screen; processFrame disposes them
        // when startup completes.
        renderEngine = new renderer(false);

        renderEngine.activeCamera = new camera();
        mainKeyModifier = false;

        // The logo is a textured rectangle with a white diffuse colour, no culling, suppressed
        // depth and no mipmaps. addShape returns the group index that receives the material.
        modelLogo = new mdlModel();
        int materialLogoIndex = modelLogo.addNewMaterial();
        mdlMaterial tempMaterial = modelLogo.materialArray[materialLogoIndex];
        tempMaterial.materialDiffuse[0] = tempMaterial.materialDiffuse[1] = tempMaterial.materialDiffuse[2] = 1.0f;
        tempMaterial.culling = mdlMaterial.cullType.noCull;
        tempMaterial.suppressDepth = true;
        tempMaterial.textureMipmap = false;
        tempMaterial.setTexture(mdlMaterial.targetMap.diffuse, "[APP_DATA]/", "ui/logo.png");
        int shapeIndex = modelLogo.addShape(new rectangle(1.0, 1.0, 1.0), 0, -1);
        modelLogo.groupArray[shapeIndex].materialIndex = materialLogoIndex;
        // The return value of this second addNewMaterial call replaces the logo material index,
        // but nothing reads it before modelProgress reassigns the variable.
        materialLogoIndex = modelLogo.addNewMaterial();
        modelLogo.setReadyState();
        modelLogo.prepareForRender();

        // The progress gear is built the same way as the logo, with its own texture.
        modelProgress = new mdlModel();
        materialLogoIndex = modelProgress.addNewMaterial();
        tempMaterial = modelProgress.materialArray[materialLogoIndex];
        tempMaterial.materialDiffuse[0] = tempMaterial.materialDiffuse[1] = tempMaterial.materialDiffuse[2] = 1.0f;
        tempMaterial.culling = mdlMaterial.cullType.noCull;
        tempMaterial.suppressDepth = true;
        tempMaterial.textureMipmap = false;
        tempMaterial.setTexture(mdlMaterial.targetMap.diffuse, "[APP_DATA]/", "ui/gear.png");
        shapeIndex = modelProgress.addShape(new rectangle(1.0, 1.0, 1.0), 0, -1);
        modelProgress.groupArray[shapeIndex].materialIndex = materialLogoIndex;
        modelProgress.setReadyState();
        modelProgress.prepareForRender();

        mdlText.classInit();
        // Begins texture work with argument 0; processFrame later calls process(3) and waits for
        // it to report true before startup can finish.
        textures.process(0);

        // appCore.classInit runs off the calling thread, so classInit returns while the splash
        // screen can already be drawn.
        myTask.beginTaskInNewThread(new myTask.taskWrapper()
        {
            @Override
            public void execute()
            {
                classStartup();
            }
        });
    }

    /**
     * classAppHasQuit is set first so that no new frame call starts. The loop then yields until
     * any frame call already running has cleared its flag, and only then are resources disposed.
     */
    public static void quitApp()
    {
        classAppHasQuit = true;
        while ((isProcessing) || (isRendering))
        {
            // busy wait until the current frame is done
            Thread.yield();
        }
        // Without classInit there is nothing to release; the quit flag stays set either way.
        if (!classIsInitialized)
            return;

        if (modelLogo != null)
        {
            modelLogo.dispose();
            modelLogo = null;
        }
        if (modelProgress != null)
        {
            modelProgress.dispose();
            modelProgress = null;
        }
        if (gameInstance != null)
        {
            gameInstance.dispose();
            gameInstance = null;
        }

        appCore.classDispose();
        classIsInitialized = false;
        classIsPrepared = false;
    }

    /**
     * mightBeInOtherThread is forced to true for the duration of the command and then restored to
     * its earlier value.
     */
    public static void appSuspend(double curTime)
    {
        if (gameInstance != null)
        {
            // flag the instance as possibly used from another thread while the command runs
            boolean useSemaphore = gameInstance.mightBeInOtherThread;
            gameInstance.mightBeInOtherThread = true;
            gameInstance.processCommand(commands.commandTypes.appSuspend);
            gameInstance.mightBeInOtherThread = useSemaphore;
        }
    }

    /**
     * Resuming forces the next 12 rendered frames to redraw and makes the next completed frame ask
     * about purchases again.
     */
    public static void appResume(double curTime)
    {
        mainCurTime = curTime;
        mainAutoFetchPurchases = true;
        mainNumRefreshesNeeded = 12;
        if (gameInstance != null)
        {
            // flag the instance as possibly used from another thread while the command runs
            boolean useSemaphore = gameInstance.mightBeInOtherThread;
            gameInstance.mightBeInOtherThread = true;
            gameInstance.processCommand(commands.commandTypes.appResume);
            gameInstance.mightBeInOtherThread = useSemaphore;
        }
    }

    /**
     * Marks a refresh even when the bounds are then ignored.
     */
    public static void setScreenBounds(double screenBounds[], double usableBounds[])
    {
        mainRefreshNeeded = true;
        // A zero width and height is taken as no size and leaves the stored bounds and the
        // threshold unchanged.
        if ((screenBounds[2] == 0.0) && (screenBounds[3] == 0.0))
            return;
        // Identical bounds return early, so the core is not notified again and touchMinMove is not
        // recomputed.
        if ((screenBounds[0] == mainScreenBounds[0]) &&
                (screenBounds[1] == mainScreenBounds[1]) &&
                (screenBounds[2] == mainScreenBounds[2]) &&
                (screenBounds[3] == mainScreenBounds[3]) &&
                (usableBounds[0] == mainUsableBounds[0]) &&
                (usableBounds[1] == mainUsableBounds[1]) &&
                (usableBounds[2] == mainUsableBounds[2]) &&
                (usableBounds[3] == mainUsableBounds[3]))
            return;

        mainScreenBounds[0] = screenBounds[0];
        mainScreenBounds[1] = screenBounds[1];
        mainScreenBounds[2] = screenBounds[2];
        mainScreenBounds[3] = screenBounds[3];
        mainUsableBounds[0] = usableBounds[0];
        mainUsableBounds[1] = usableBounds[1];
        mainUsableBounds[2] = usableBounds[2];
        mainUsableBounds[3] = usableBounds[3];

        // Before startup there is no instance; processFrame passes the stored bounds when it
        // creates one.
        if (gameInstance != null)
            gameInstance.setBounds(mainScreenBounds, mainUsableBounds);

        // touchMinMove is 3.75% of the smaller usable side; for a 320 by 480 usable area that is
        // 320 * 0.0375 = 12.
        touchMinMove = (mainUsableBounds[2] < mainUsableBounds[3]) ? mainUsableBounds[2] : mainUsableBounds[3];
        touchMinMove *= 0.0375;
    }

    /**
     * Always updates the statics, mySystem and appCore. The instance and the saved preferences are
     * touched only after both initialization steps are done; a null value deletes the saved
     * preference.
     */
    public static void classSetLanguage(String language, String region)
    {
        appEntry.targetLanguage = language;
        appEntry.targetRegion = region;

        mySystem.classSetLanguage(language, region);
        appCore.classSetLanguage(language, region);
        if ((classIsInitialized) && (classIsPrepared))
        {
            if (gameInstance != null)
                gameInstance.setLanguage(language, region);

            if (language == null)
                myPrefs.deletePref("language");
            else
                myPrefs.writeString("language", language);
            if (region == null)
                myPrefs.deletePref("region");
            else
                myPrefs.writeString("region", region);
        }
    }

    public static boolean isDoneStartup()
    {
        return(mainStartupComplete);
    }

    /**
     * Skips the frame if the app has quit or another frame call is running. Until startup
     * completes, it waits for the core, the textures and the background thread. It then drains the
     * input queue, updates the touch timers and runs one core frame.
     */
    public static void processFrame(double curTime)
    {
        boolean timeToProceed, didTextures;

        if (classAppHasQuit)
            return;
        if (isProcessing || isRendering)
            return;
        isProcessing = true;

        audioCore.currentTime = curTime;

        // Textures are processed every frame, and during startup the result counts as one of the
        // readiness conditions.
        didTextures = textures.process(3);
        if (!mainStartupComplete)
        {
            if ((!appCore.classStartup()) || (!didTextures))
                timeToProceed = false;
            else
                timeToProceed = true;
        }
        else
            timeToProceed = true;

        if (!classIsPrepared)
            timeToProceed = false;

        // A frame that cannot proceed still advances mainCurTime, which keeps the splash gear
        // turning in renderFrame.
        if (!timeToProceed)
        {
            mainCurTime = curTime;
            isProcessing = false;
            return;
        }

        // One-time switch from splash to running. The splash models, camera and renderer are
        // released, the appCore is created with the current bounds, and input producers start
        // queueing from this point.
        if (!mainStartupComplete)
        {
            mainCurTime = 0.0;
            if (modelLogo != null)
            {
                modelLogo.dispose();
                modelLogo = null;
            }
            if (modelProgress != null)
            {
                modelProgress.dispose();
                modelProgress = null;
            }
            if (renderEngine.activeCamera != null)
                renderEngine.activeCamera = null;
            if (renderEngine != null)
            {
                renderEngine.dispose();
                renderEngine = null;
            }

            gameInstance = new appCore();
            gameInstance.setBounds(mainScreenBounds, mainUsableBounds);
            mainAutoFetchPurchases = true;
            mainStartupComplete = true;
        }
        mainCurTime = curTime;

        // Runs on the first running frame and after each resume; the fetch starts only when myIAP
        // recommends it.
        if (mainAutoFetchPurchases)
        {
            mainAutoFetchPurchases = false;
            if (myIAP.recommendAutoFetch())
                myIAP.beginGetPurchases(false);
        }

        // Drains everything queued up to this point. The processed flag is set before dispatch, so
        // a slot reached again is not sent twice.
        while (nextEventToProcess != nextEventIndex)
        {
            if (eventQueue[nextEventToProcess].processed == false)
            {
                eventQueue[nextEventToProcess].processed = true;
                switch (eventQueue[nextEventToProcess].eventType)
                {
                    case touchPress:
                        doQueueTouchPress(eventQueue[nextEventToProcess]);
                        break;
                    case touchRelease:
                        doQueueTouchRelease(eventQueue[nextEventToProcess]);
                        break;
                    case touchSwap:
                        doQueueTouchSwap(eventQueue[nextEventToProcess]);
                        break;
                    case touchMove:
                        doQueueMouseMoved(eventQueue[nextEventToProcess]);
                        break;
                    case wheelScroll:
                        doQueueMouseWheel(eventQueue[nextEventToProcess]);
                        break;
                    case keyPress:
                        doQueueKeyPress(eventQueue[nextEventToProcess]);
                        break;
                    case keyRelease:
                        doQueueKeyRelease(eventQueue[nextEventToProcess]);
                        break;
                }
            }

            if (++nextEventToProcess == kMaxEvents)
                nextEventToProcess = 0;
        }

        // The quick flags expire after 0.5 s; a press at time 10.0 stops being quick on the first
        // frame after 10.5 even if the pointer has not moved.
        if ((isQuickTouch1) && ((mainCurTime - touchTime1) > 0.5))
            isQuickTouch1 = false;
        if ((isQuickTouch2) && ((mainCurTime - touchTime2) > 0.5))
            isQuickTouch2 = false;
        if ((isQuickTouchWheel) && ((mainCurTime - touchTimeWheel) > 0.5))
            isQuickTouchWheel = false;

        // A press still eligible after 1.0 s becomes a long touch, and eligibility ends so that
        // this happens once per press.
        if ((canBeLongTouch1) && ((mainCurTime - touchTime1) >= 1.0))
        {
            canBeLongTouch1 = false;
            isLongTouch1 = true;
        }
        if ((canBeLongTouch2) && ((mainCurTime - touchTime2) >= 1.0))
        {
            canBeLongTouch2 = false;
            isLongTouch2 = true;
        }
        if ((canBeLongTouchWheel) && ((mainCurTime - touchTimeWheel) >= 1.0))
        {
            canBeLongTouchWheel = false;
            isLongTouchWheel = true;
        }

        // A long press on the wheel button is reported the same way as a long press on the primary
        // button.
        gameInstance.processFrame(mainCurTime, touchTrackX1, touchTrackY1, touchTrackX2, touchTrackY2,
                isQuickTouch1, isQuickTouch2, (isLongTouch1 || isLongTouchWheel), isLongTouch2);
        // Preference processing is skipped on frames where the core asks for no interruptions.
        if (!gameInstance.noHiccupsPlease())
            myPrefs.classProcess(mainCurTime);

        isProcessing = false;
    }

    /**
     * Returns true when something was drawn and false when the frame was skipped. Before startup
     * it draws the splash screen; after that it draws the core frame only when a refresh is
     * needed.
     */
    public static boolean renderFrame()
    {
        double[] tempBounds;
        double trueMinWidth, trueMaxWidth, trueMinHeight, trueMaxHeight, leftSpread, rightSpread, topSpread, bottomSpread, gearRadius, gearDistFromEdge;
        double tempX, tempY, trueHeight, logoScale;

        if (classAppHasQuit)
            return(false);
        if (isProcessing || isRendering)
            return(false);
        isRendering = true;

        if (!mainStartupComplete)
        {
            camera camera = renderEngine.activeCamera;
            // tempX and tempY give the usable area's aspect ratio, with the shorter side as 1; a
            // 320 by 480 usable area gives tempX 1 and tempY 1.5.
            tempX = tempY = 1.0;
            if (mainUsableBounds[2] >= mainUsableBounds[3])
                tempX = (mainUsableBounds[2] / mainUsableBounds[3]);
            else
                tempY = (mainUsableBounds[3] / mainUsableBounds[2]);
            trueHeight = tempY;

            // Spreads are the margins between the usable area and the full screen. The larger
            // margin on each axis is applied to both sides, so the usable area stays centred in
            // the viewport.
            leftSpread = mainUsableBounds[0] - mainScreenBounds[0];
            topSpread = mainUsableBounds[1] - mainScreenBounds[1];
            rightSpread = (mainScreenBounds[0] + mainScreenBounds[2]) - (mainUsableBounds[0] + mainUsableBounds[2]);
            bottomSpread = (mainScreenBounds[1] + mainScreenBounds[3]) - (mainUsableBounds[1] + mainUsableBounds[3]);
            if (leftSpread > rightSpread)
                rightSpread = leftSpread;
            if (topSpread > bottomSpread)
                bottomSpread = topSpread;

            tempBounds = new double[4];
            tempBounds[0] = mainUsableBounds[0] - rightSpread;
            tempBounds[1] = mainUsableBounds[1] - bottomSpread;
            tempBounds[2] = mainUsableBounds[2] + rightSpread + rightSpread;
            tempBounds[3] = mainUsableBounds[3] + bottomSpread + bottomSpread;

            // The ortho extents grow with the viewport. For a 320 by 480 screen with usable area
            // 0, 20, 320, 440, tempY is 1.375 and the viewport is 480 high, so trueMinHeight is
            // 1.375 / 440 * 480 = 1.5.
            trueMinWidth = (tempX / mainUsableBounds[2]) * tempBounds[2];
            trueMinHeight = (tempY / mainUsableBounds[3]) * tempBounds[3];
            trueMaxWidth = trueMinWidth;
            trueMaxHeight = trueMinHeight;

            renderEngine.setViewPort(tempBounds);
            renderEngine.clearScreen(kColorWhite, true);
            camera.matrixOrtho(-trueMaxWidth, trueMaxWidth, -trueMaxHeight, trueMaxHeight, -1.0, 1.0);
            camera.reset(true);

            // The logo is scaled to half the horizontal extent and a quarter of that height, and
            // sits slightly above the centre.
            logoScale = tempX * 0.5;
            camera.push();
            camera.setLoc(0, (0.02f * trueHeight), 0);
            camera.setScale(logoScale, logoScale * 0.25, 1.0);
            modelLogo.render(renderEngine);
            camera.pop();

            // The gear is sized by the vertical extent and placed inset from the bottom-right
            // corner; with trueHeight 1.5 it gets radius 0.1875 and inset 0.28125.
            gearRadius = trueHeight / 8.0;
            gearDistFromEdge = gearRadius * 1.5;
            camera.setLoc((tempX * trueHeight / trueHeight) - gearDistFromEdge,
                    gearDistFromEdge - trueHeight, 0);
            // IEEEremainder gives a value in -4 to 4 that rises steadily with time, so the angle
            // sweeps from 180 to -180 over each 8 seconds.
            camera.setAngle(-(Math.IEEEremainder(mainCurTime, 8.0)) * 45.0, 0, 0, 1.0);
            camera.setScale(gearRadius);
            modelProgress.render(renderEngine);

            isRendering = false;
            return(true);
        }

        // After startup, a frame draws when the current, previous or, on Android only, the frame
        // before that requested a refresh. Elsewhere mainPrevPrevRefreshNeeded is never updated
        // and stays false.
        mainRefreshNeeded = true;
        if (mainNumRefreshesNeeded > 0)
        {
            mainNumRefreshesNeeded--;
            mainRefreshNeeded = true;
        }
        if ((!mainRefreshNeeded) && (!mainStartupComplete))
            mainRefreshNeeded = true;

        if (!mainRefreshNeeded && !mainPrevRefreshNeeded && !mainPrevPrevRefreshNeeded)
        {
            isRendering = false;
            return(false);
        }
        if (mySystem.platform == mySystem.platforms.android)
            mainPrevPrevRefreshNeeded = mainPrevRefreshNeeded;
        mainPrevRefreshNeeded = mainRefreshNeeded;
        mainRefreshNeeded = false;

        gameInstance.renderFrame();
        isRendering = false;
        return(true);
    }

    /**
     * The public producers run on the host's input path. Each drops the event before startup
     * completes, otherwise claims a queue slot and fills only the fields its handler reads.
     */
    public static void processTouchPress(mouseButton whichButton, double touchX1, double touchY1, int numTaps, boolean modifier)
    {
        int queueIndex;

        if (!mainStartupComplete)
            return;
        queueIndex = obtainEventIndex(false);

        eventQueue[queueIndex].eventType = eventTypes.touchPress;
        eventQueue[queueIndex].whichButton = whichButton;
        eventQueue[queueIndex].touchX = touchX1;
        eventQueue[queueIndex].touchY = touchY1;
        eventQueue[queueIndex].numTaps = numTaps;
        eventQueue[queueIndex].modifier = modifier;
    }

    public static void processTouchRelease(mouseButton whichButton, double touchX1, double touchY1, int numTaps, boolean modifier)
    {
        int queueIndex;

        if (!mainStartupComplete)
            return;
        queueIndex = obtainEventIndex(false);

        eventQueue[queueIndex].eventType = eventTypes.touchRelease;
        eventQueue[queueIndex].whichButton = whichButton;
        eventQueue[queueIndex].touchX = touchX1;
        eventQueue[queueIndex].touchY = touchY1;
        eventQueue[queueIndex].numTaps = numTaps;
        eventQueue[queueIndex].modifier = modifier;
    }

    public static void processTouchSwap()
    {
        int queueIndex;

        if (!mainStartupComplete)
            return;
        queueIndex = obtainEventIndex(false);

        eventQueue[queueIndex].eventType = eventTypes.touchSwap;
    }

    public static void processMouseMoved(double touchX1, double touchY1, double touchX2, double touchY2)
    {
        int queueIndex;

        if (!mainStartupComplete)
            return;
        // Moves alone allow merging, so a pending move is updated in place rather than using up a
        // new slot.
        queueIndex = obtainEventIndex(true);

        eventQueue[queueIndex].eventType = eventTypes.touchMove;
        eventQueue[queueIndex].touchX = touchX1;
        eventQueue[queueIndex].touchY = touchY1;
        eventQueue[queueIndex].touchX2 = touchX2;
        eventQueue[queueIndex].touchY2 = touchY2;
    }

    /**
     * Single-pointer form; the second pointer reports the same position as the first.
     */
    public static void processMouseMoved(double touchX1, double touchY1)
    {
        processMouseMoved(touchX1, touchY1, touchX1, touchY1);
    }

    public static void processMouseWheel(double deltaVertical, double touchX1, double touchY1, boolean modifier)
    {
        int queueIndex;

        if (!mainStartupComplete)
            return;
        queueIndex = obtainEventIndex(false);

        eventQueue[queueIndex].eventType = eventTypes.wheelScroll;
        eventQueue[queueIndex].wheelDeltaY = deltaVertical;
        eventQueue[queueIndex].touchX = touchX1;
        eventQueue[queueIndex].touchY = touchY1;
        eventQueue[queueIndex].modifier = modifier;
    }

    public static void processKeyPress(char theKey, boolean modifier)
    {
        int queueIndex;

        if (!mainStartupComplete)
            return;
        queueIndex = obtainEventIndex(false);

        eventQueue[queueIndex].eventType = eventTypes.keyPress;
        eventQueue[queueIndex].theKey = theKey;
        eventQueue[queueIndex].modifier = modifier;
    }

    public static void processKeyRelease(char theKey, boolean modifier)
    {
        int queueIndex;

        if (!mainStartupComplete)
            return;
        queueIndex = obtainEventIndex(false);

        eventQueue[queueIndex].eventType = eventTypes.keyRelease;
        eventQueue[queueIndex].theKey = theKey;
        eventQueue[queueIndex].modifier = modifier;
    }

    public static void notifyDeviceChange()
    {
        if (gameInstance != null)
            gameInstance.notifyDeviceChange();
    }

    /**
     * Returns null until the core instance exists.
     */
    public static String clipboardCopy()
    {
        if (gameInstance != null)
            return(gameInstance.clipboardCopy());
        return(null);
    }

    /**
     * Null or empty text is dropped before it reaches the core.
     */
    public static void clipboardPaste(String str)
    {
        if ((str == null) || (str.length() == 0))
            return;
        if (gameInstance != null)
            gameInstance.clipboardPaste(str);
    }

    public static int getCommandStatus(commands.commandTypes theCommand)
    {
        // 0 = not active, 1 = active, 2 = not allowed

        switch (theCommand)
        {
            // Fullscreen status comes from mySystem and is reported as 1 when fullScreenAction(0)
            // returns true.
            case toggleFullscreen:
            {
                if (mySystem.fullScreenAction(0))
                    return(1);
                return(0);
            }
            case undo:
            case redo:
            case undoAll:
            case redoAll:
            {
                // Every other command is 2 when the core refuses it and 0 otherwise, including
                // before the core exists.
                if (gameInstance != null)
                {
                    if (!gameInstance.canDoCommand(theCommand))
                        return(2);
                }
                break;
            }
            case exportActiveTheme:
            case exportUserThemes:
            case importThemeFile:
            {
                if (gameInstance != null)
                {
                    if (!gameInstance.canDoCommand(theCommand))
                        return(2);
                }
                break;
            }
            default:
            {
                if (gameInstance != null)
                {
                    if (!gameInstance.canDoCommand(theCommand))
                        return(2);
                }
                break;
            }
        }
        return(0);
    }

    /**
     * Commands are forwarded to the core when it exists and dropped otherwise, with two exceptions
     * handled below.
     */
    public static void processCommand(commands.commandTypes theCommand)
    {
        switch (theCommand)
        {
            case undo:
            case redo:
            case undoAll:
            case redoAll:
            {
                if (gameInstance != null)
                    gameInstance.processCommand(theCommand);
                break;
            }
            case exportActiveTheme:
            case exportUserThemes:
            case importThemeFile:
            {
                if (gameInstance != null)
                    gameInstance.processCommand(theCommand);
                break;
            }
            // Quitting goes through mySystem, not through the core.
            case quitApp:
            {
                mySystem.quitApp();
                break;
            }
            // beginGame reaches the core as restartGame.
            case beginGame:
            {
                if (gameInstance != null)
                    gameInstance.processCommand(commands.commandTypes.restartGame);
                break;
            }
            case clockSpeedNormal:
            case clockSpeedZero:
            case clockSpeedSlower:
            case clockSpeedFaster:
            {
                if (gameInstance != null)
                    gameInstance.processCommand(theCommand);
                break;
            }
            default:
            {
                if (gameInstance != null)
                    gameInstance.processCommand(theCommand);
                break;
            }
        }
    }

}
