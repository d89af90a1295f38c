/*
 * Turns pointer presses, drags, releases and wheel steps into a view state: a rotation quaternion,
 * a zoom factor and a scroll offset. The process* input methods only set tracking and restore
 * flags and record snapshots and anchors. processFrame then advances the view each frame: it pans,
 * pinch-zooms, rotates, coasts with inertia and eases back toward the rest pose. apply writes the
 * result into a camera and keeps a copy of it in trackingCam. Every later press, frame and wheel
 * step uses that copy to map window pixels into view space, so apply must run before the input it
 * is meant to serve.
 */
package rendering.core;

import rendering.math.matrix4x4;
import rendering.math.quat4;
import rendering.math.vector3;
import rendering.tools.swipeMotion;

public class userCam
{
    private static final double kMathRadianToDegrees = 57.2957795130823208768; // (180 / pi)

    private static final double kMaxZoom = 20.0;
    
    /**
     * Cached result of camTypes.values().
     */
    private static final camTypes[] camTypes_values = camTypes.values();
    public enum camTypes
    {
        touchFriendly,
        noLeftClick
    }
    /**
     * Chooses the input scheme. noLeftClick ignores presses without ctrl and turns wobble on at
     * construction; touchFriendly snaps the zoom to 1.0 and recenters the offset.
     */
    public         camTypes    camType;
    
    /**
     * When set, apply adds a time-driven tilt, but only while no zoom, pan or rotation drag is
     * active.
     */
    public         boolean     optionWobble;
    public         boolean     optionSpin;
    /**
     * Set by processMouseWheel when the wheel turns outside the viewport. While set, wheel steps
     * move scrollOffset.z, and a zoom restore clears z instead of easing the zoom.
     */
    public         boolean     optionMoveZ;
    public         boolean     optionRotateObject;
    /**
     * 0 when the current rotation drag is not a Z-axis drag; otherwise 1 to 4, picked from the
     * quadrant of the press in processTouchPress.
     */
    public         int         rotateOrigin;
    
    /**
     * The rotation that apply converts into rotationMatrix. Drags compose it from startingQuat,
     * and restoreAngle eases it back over later frames.
     */
    public         quat4       rotationQuat;
    public         matrix4x4   rotationMatrix;
    
    /**
     * Drag angles in degrees, added up since the press and wrapped into [-180, 180] each frame.
     * setAnglesXYZ does not change them.
     */
    public         double      angleX;
    public         double      angleY;
    public         double      angleZ;
    
    /**
     * Scale factor for the camera. Pinch and wheel zoom keep it between 0.1 and kMaxZoom, and 1.0
     * counts as the rest zoom for forced rotation and the restore logic.
     */
    public         double      zoomFactor;

    public         vector3     scrollOffset;
    
    /**
     * Tracking flags mark a gesture in progress. At most one of zoom, offset and angle is turned
     * on by each press and release handler.
     */
    public         boolean     trackingZoom;
    public         boolean     trackingOffset;
    public         boolean     trackingAngle;
    /**
     * Set at press time when the press lands outside the central square of the viewport, so the
     * drag spins about Z instead of X and Y.
     */
    public         boolean     trackZAngle;
    /**
     * Set when a modifier is held during a drag. Pan deltas are then rotated by rotationQuat, and
     * the quaternion product order is reversed in rotation.
     */
    public         boolean     trackObjectAxis;
    /**
     * Restore flags ask processFrame to ease the matching value back to its rest state over later
     * frames, clearing themselves on arrival.
     */
    public         boolean     restoreAngle;
    public         boolean     restoreZoom;
    public         boolean     restoreOffset;
    
    /**
     * Snapshot of trackingCam's unproject matrix, zoom and offset at the start of a pinch. Every
     * pinch frame measures against it, so the anchors stay in one fixed frame while the view
     * changes.
     */
    private        matrix4x4   startMatrix;
    private        double      startZoom;
    private        double      startOffsetX;
    private        double      startOffsetY;
    
    /**
     * Anchor points of the two pinch pointers in unprojected space, and anchorDelta, their
     * distance at pinch start.
     */
    private        double      anchorZoomX1;
    private        double      anchorZoomY1;
    private        double      anchorZoomX2;
    private        double      anchorZoomY2;
    private        double      anchorDelta;

    /**
     * Last pointer position seen in a rotation drag; each frame adds the movement since it to the
     * angles.
     */
    private        double      trackAngleX;
    private        double      trackAngleY;
    /**
     * Last pointer position of a pan. A second press uses it as the first pinch anchor.
     */
    private        double      trackOffsetX;
    private        double      trackOffsetY;
    
    /**
     * Copy of the camera taken in apply after the offset but before the rotation, used for
     * unprojection and for its envViewport (x, y, width, height).
     */
    private        camera      trackingCam;
    /**
     * Rotation at the start of a rotation drag; each frame rebuilds rotationQuat from it and the
     * accumulated angles.
     */
    private        quat4       startingQuat;
    /**
     * Offset at the start of a pan, put back when shift switches the pan onto the object axis.
     */
    private        vector3     startingOffset;
    /**
     * Scratch output for unprojectPoint, overwritten by each call.
     */
    private        vector3     reusableVector3;
    
    private        swipeMotion userSwipe;
    /**
     * Unproject matrix captured in apply after scaling but before the offset is set, so swipe
     * positions map without the current pan.
     */
    private        matrix4x4   userMatrix;
    private        double      userVelocityY;
    private        double      userVelocityX;
    /**
     * Set to 0.25 when a pinch hands over to a pan and lowered by frame time during the swipe. If
     * it is still positive at release, the swipe's velocity is dropped and no restore starts.
     */
    private        double      userCountdown;
    /**
     * True when a press caught the view still coasting faster than the threshold, which blocks the
     * position restore on the following release.
     */
    private        boolean     userStoppedVelocity;
    
    /**
     * True when a plain press at zoom 1.0 started rotation without ctrl. Such a drag rotates from
     * the primary pointer and eases back to rest on release.
     */
    private        boolean     forcedRotation;
    /**
     * Reverses the Z drag direction based on which side of the center the press landed, so the
     * spin follows the pointer around the edge.
     */
    private        boolean     trackZClockwise;

    
    /**
     * Starts at rest: identity rotation, zoom 1.0, zero offset, no gesture and no inertia.
     */
    public userCam(camTypes uType)
    {
        camType  = uType;
        
        optionWobble        = (camType == camTypes.noLeftClick) ? true : false;
        optionSpin          = false;
        optionMoveZ         = false;
        optionRotateObject  = false;
        rotateOrigin        = 0;
        
        rotationQuat        = new quat4();
        rotationMatrix      = new matrix4x4();

        angleX              = 0.0;
        angleY              = 0.0;
        angleZ              = 0.0;

        zoomFactor          = 1.0;

        scrollOffset        = new vector3();
        
        trackingZoom        = false;
        trackingOffset      = false;
        trackingAngle       = false;
        trackZAngle         = false;
        trackObjectAxis     = false;
        restoreAngle        = false;
        restoreZoom         = false;
        restoreOffset       = false;
        
        startMatrix         = new matrix4x4();
        startZoom           = 0.0;
        startOffsetX        = 0.0;
        startOffsetY        = 0.0;
        
        anchorZoomX1        = 0.0;
        anchorZoomY1        = 0.0;
        anchorZoomX2        = 0.0;
        anchorZoomY2        = 0.0;
        anchorDelta         = 0.0;
        
        trackAngleX         = 0.0;
        trackAngleY         = 0.0;
        trackOffsetX        = 0.0;
        trackOffsetY        = 0.0;
        
        trackingCam         = new camera();
        startingQuat        = new quat4();
        startingOffset      = new vector3();
        reusableVector3     = new vector3();
        
        userSwipe           = new swipeMotion();
        userMatrix          = new matrix4x4();
        userVelocityY       = 0.0;
        userVelocityX       = 0.0;
        userCountdown       = 0.0;
        userStoppedVelocity = false;
        
        forcedRotation      = false;
        trackZClockwise     = false;
    }
    
    
    /**
     * Drops references to several helper objects. apply and processFrame dereference them, so call
     * this only once the camera is no longer used.
     */
    public void dispose()
    {
        if (rotationQuat    != null)   rotationQuat    = null;
        if (startMatrix     != null)   startMatrix     = null;
        if (trackingCam     != null)   trackingCam     = null;
        if (userSwipe       != null)   userSwipe       = null;
        if (userMatrix      != null)   userMatrix      = null;
    }
    
    
    /**
     * Copies options, rotation, angles, zoom, offset and swipe inertia from inTarget into this
     * object's own instances. Tracking and restore flags, anchors and trackingCam are left as they
     * are, so a gesture in progress keeps running.
     */
    public void copyTarget(userCam inTarget)
    {
        camType             = inTarget.camType;
        optionWobble        = inTarget.optionWobble;
        optionSpin          = inTarget.optionSpin;
        optionMoveZ         = inTarget.optionMoveZ;
        optionRotateObject  = inTarget.optionRotateObject;
        rotateOrigin        = inTarget.rotateOrigin;
        
        rotationQuat.copy(inTarget.rotationQuat);
        
        angleX              = inTarget.angleX;
        angleY              = inTarget.angleY;
        angleZ              = inTarget.angleZ;
        
        zoomFactor          = inTarget.zoomFactor;
        
        scrollOffset.copy(inTarget.scrollOffset);
        
        userMatrix.copyMatrix(inTarget.userMatrix);
        userVelocityX       = inTarget.userVelocityX;
        userVelocityY       = inTarget.userVelocityY;
        userCountdown       = inTarget.userCountdown;
        userStoppedVelocity = inTarget.userStoppedVelocity;
    }
    
    
    /**
     * Rebuilds rotationQuat from identity, applying rotations about X, then Y, then Z in that
     * order. A zero argument skips its axis.
     */
    public void setAnglesXYZ(double vecX, double vecY, double vecZ)
    {
        rotationQuat.loadIdentity();
        if (vecX != 0.0) rotationQuat.rotate(vecX, 1.0, 0.0, 0.0);
        if (vecY != 0.0) rotationQuat.rotate(vecY, 0.0, 1.0, 0.0);
        if (vecZ != 0.0) rotationQuat.rotate(vecZ, 0.0, 0.0, 1.0);
    }
    
    
    /**
     * Applies zoom, offset and rotation to inCam in that order, with snapshots taken between the
     * steps. Pass a null renderer to skip the time-based wobble and spin.
     */
    public void apply(camera inCam, renderer inRenderer)
    {
        double zoomUse = zoomFactor;
        inCam.setScale(zoomUse, zoomUse, zoomUse);
        
        // Taken before setLoc, so swipe unprojection in later frames ignores the pan offset.
        inCam.createUnprojectMatrix(userMatrix);
        
        inCam.setLoc(scrollOffset.x, scrollOffset.y, scrollOffset.z);
        // trackingCam is copied before the rotation is applied, so every unprojection works in the
        // unrotated, panned view.
        trackingCam.copyCamera(inCam);
        trackingCam.createUnprojectMatrix();
        
        rotationMatrix.quaternionToMatrix(rotationQuat);
        
        // optionRotateObject chooses whether the rotation goes through multiplyMatrix or
        // appendUserMatrix on the camera.
        if (optionRotateObject)
            inCam.multiplyMatrix(rotationMatrix);
        else
            inCam.appendUserMatrix(rotationMatrix);
        
        if (inRenderer != null)
        {
            // Wobble turns about Z by a time angle, tilts 5 degrees about X, then turns back about
            // Z. The tilt direction therefore circles over time while the view does not keep
            // turning.
            if ((optionWobble) && (!trackingOffset) && (!trackingAngle) && (!trackingZoom))
            {
                double wobbleAngle = inRenderer.timingAngle(6.0, 60.0);
                inCam.setAngle(wobbleAngle, 0.0, 0.0, 1.0);
                inCam.setAngle(5.0, 1.0, 0.0, 0.0);
                inCam.setAngle(-wobbleAngle, 0.0, 0.0, 1.0);
            }

            // Spin is independent of the gesture flags and keeps turning about Y during drags.
            if (optionSpin)
                inCam.setAngle(inRenderer.timingAngle(10.0, 36.0), 0.0, 1.0, 0.0);
        }
    }
    
    
    public void apply(camera inCam)
    {
        apply(inCam, null);
    }

    
    /**
     * Advances the view by timeInterval. Call it once per frame after the press and release
     * handlers. windowPosition is the primary pointer, and pinchPosition is the second pinch
     * pointer or the rotation pointer.
     */
    public void processFrame(double timeInterval, double windowPositionX, double windowPositionY, double pinchPositionX, double pinchPositionY, boolean shiftPressed, boolean ctrlPressed)
    {
        // A forced rotation has only one pointer, so the rotation code reads the primary position.
        if (forcedRotation)
        {
            pinchPositionX = windowPositionX;
            pinchPositionY = windowPositionY;
        }
        
        boolean   resetState;
        
        // If any angle, the x or y offset, or the zoom has grown past ±99999, every view value is
        // reset to rest and its tracking and restore flags are cleared.
        if ((angleX > 99999.0))                     resetState = true;
        else if (angleX < -99999.0)                 resetState = true;
        else if (angleY > 99999.0)                  resetState = true;
        else if (angleY < -99999.0)                 resetState = true;
        else if (angleZ > 99999.0)                  resetState = true;
        else if (angleZ < -99999.0)                 resetState = true;
        else if (scrollOffset.x > 99999.0)          resetState = true;
        else if (scrollOffset.x < -99999.0)         resetState = true;
        else if (scrollOffset.y > 99999.0)          resetState = true;
        else if (scrollOffset.y < -99999.0)         resetState = true;
        else if (zoomFactor > 99999.0)              resetState = true;
        else if (zoomFactor < -99999.0)             resetState = true;
        else                                        resetState = false;
        
        if (resetState)
        {
            zoomFactor   = 1.0;
            
            trackingZoom = false;
            restoreZoom  = false;
            
            scrollOffset.x = 0.0;
            scrollOffset.y = 0.0;
            scrollOffset.z = 0.0;

            trackingOffset = false;
            restoreOffset  = false;
            
            rotationQuat.loadIdentity();
            angleX       = 0.0;
            angleY       = 0.0;
            angleZ       = 0.0;
            
            trackingAngle = false;
            restoreAngle  = false;
        }
        
        // While a swipe is tracked, the pan follows the swipe's delta in userMatrix space. After
        // release the pan coasts on the stored velocity.
        if (userSwipe.swipeIsTracking)
        {
            trackingCam.unprojectPoint(windowPositionX, windowPositionY, 0.0, reusableVector3, userMatrix);
            userSwipe.swipeProcess(reusableVector3.x, reusableVector3.y, timeInterval);
        
            // With trackObjectAxis set, the delta is rotated by rotationQuat before it is added,
            // so panning follows the rotated axes.
            if (trackObjectAxis)
            {
                vector3 Vector3Local = new vector3();
                Vector3Local.x = userSwipe.swipeDeltaX;
                Vector3Local.y = userSwipe.swipeDeltaY;
                rotationQuat.rotateVector(Vector3Local);
                scrollOffset.add(Vector3Local);
            }
            else
            {
                scrollOffset.x += userSwipe.swipeDeltaX;
                scrollOffset.y += userSwipe.swipeDeltaY;
            }
            
            // Counts down the hand-over window that processTouchRelease started after a pinch.
            userCountdown = userCountdown - timeInterval;
        }
        else
        {
            if (trackObjectAxis)
            {
                vector3 vec = new vector3();
                vec.x = userVelocityX * timeInterval;
                vec.y = userVelocityY * timeInterval;
                rotationQuat.rotateVector(vec);
                scrollOffset.add(vec);
            }
            else
            {
                scrollOffset.x += (userVelocityX * timeInterval);
                scrollOffset.y += (userVelocityY * timeInterval);
            }
            
            // Decay that does not depend on frame rate: pow(a, t1) * pow(a, t2) = pow(a, t1 + t2),
            // so one second of frames scales velocity by 0.1608 however it is split. For example,
            // t = 0.5 gives about 0.401.
            double velocityFactor = Math.pow(.1608066690215769, timeInterval);
            userVelocityX *= velocityFactor;
            userVelocityY *= velocityFactor;
        }
        
        // Only one zoom branch runs per frame: pinch tracking first, then the restores.
        if (trackingZoom)
        {
            // Each pointer's movement from its anchor is added to the start offset, and the offset
            // becomes the average of the two. The view therefore pans with the midpoint of the
            // pinch.
            trackingCam.unprojectPoint(windowPositionX, windowPositionY, 0.0, reusableVector3, startMatrix);
            double currentX1      = reusableVector3.x;
            double currentY1      = reusableVector3.y;
            double currentOffset1 = reusableVector3.x - anchorZoomX1;
            double updatedOffsetX1 = startOffsetX + currentOffset1;
            double updatedOffsetY1 = startOffsetY + (reusableVector3.y - anchorZoomY1);
            
            trackingCam.unprojectPoint(pinchPositionX, pinchPositionY, 0.0, reusableVector3, startMatrix);
            double currentX2      = reusableVector3.x;
            double currentY2      = reusableVector3.y;
            double currentOffset2 = reusableVector3.x - anchorZoomX2;
            double updatedOffsetX2 = startOffsetX + currentOffset2;
            double updatedOffsetY2 = startOffsetY + (reusableVector3.y - anchorZoomY2);
            
            scrollOffset.x = (updatedOffsetX1 + updatedOffsetX2) * 0.5;
            scrollOffset.y = (updatedOffsetY1 + updatedOffsetY2) * 0.5;
            
            // Zoom scales with the ratio of current to starting pointer distance. Example:
            // startZoom 1, anchorDelta 2, distance now 3 gives zoom 1.5, clamped to [0.1, 20].
            // Near-zero distances are skipped to avoid dividing by them or collapsing the zoom.
            if (anchorDelta > 0.001f)
            {
                double currentDeltaX = currentX2 - currentX1;
                double currentDeltaY = currentY2 - currentY1;
                
                currentOffset2 = Math.sqrt((currentDeltaX * currentDeltaX) + (currentDeltaY * currentDeltaY));
                
                if (currentOffset2 > 0.001)
                {
                    zoomFactor = (startZoom * currentOffset2) / anchorDelta;
                    if (zoomFactor > kMaxZoom)
                        zoomFactor = kMaxZoom;
                    else if (zoomFactor < 0.1)
                        zoomFactor = 0.1;
                }
            }
        }
        else if ((restoreZoom) && (optionMoveZ))
        {
            // In Z mode the restore is a single step: z snaps to 0 at once.
            scrollOffset.z = 0.0;
            restoreZoom = false;
        }
        else if (restoreZoom)
        {
            // Eases the zoom's distance from 1.0 by the same time-based decay, then snaps to
            // exactly 1.0 once it is within 0.001.
            double restoreFactor = Math.pow(0.0017970102999144, timeInterval);
            zoomFactor = ((zoomFactor - 1.0) * restoreFactor) + 1.0;
            
            if (zoomFactor < 1.001)
            {
                if (zoomFactor > 0.999)
                {
                    zoomFactor = 1.0;
                    restoreZoom = false;
                }
            }
        }
        
        if (trackingOffset)
        {
            // Pressing shift during a pan switches it to the object axis and returns the offset to
            // where the pan began.
            if ((!trackObjectAxis) && (shiftPressed))
            {
                trackObjectAxis = true;
                scrollOffset.copy(startingOffset);
            }
            
            // Kept up to date so a second press can use the current pan point as the first pinch
            // anchor.
            trackOffsetX = windowPositionX;
            trackOffsetY = windowPositionY;
        }
        else if (restoreOffset)
        {
            // Scales x and y toward zero each frame and snaps both to zero only once each is
            // within 0.0005.
            double restoreFactor = Math.pow(0.0017970102999144, timeInterval);
            scrollOffset.x *= restoreFactor;
            scrollOffset.y *= restoreFactor;
            
            if (scrollOffset.x < 0.0005)
            {
                if (scrollOffset.x > -0.0005)
                {
                    if (scrollOffset.y < 0.0005)
                    {
                        if (scrollOffset.y > -0.0005)
                        {
                            scrollOffset.y = 0.0;
                            scrollOffset.x = 0.0;
                            restoreOffset  = false;
                        }
                    }
                }
            }
        }
        
        if (trackingAngle)
        {
            double deltaAngle = 0.0;

            // One drag across the shorter viewport side equals 360 degrees. Example: 800x600 gives
            // 360/600 = 0.6 degrees per pixel. A zero-sized viewport leaves deltaAngle at 0.
            double applySize = trackingCam.envViewport[2] < trackingCam.envViewport[3] ? trackingCam.envViewport[2] : trackingCam.envViewport[3];
            if (applySize != 0.0)
                deltaAngle = 360.0 / applySize;
            
            if (trackZAngle)
            {
                if (trackZClockwise)
                    deltaAngle = -deltaAngle;
                
                // Z drags read the movement along the longer viewport axis, which is where the
                // press landed outside the central square.
                if (trackingCam.envViewport[2] > trackingCam.envViewport[3])
                    angleZ += (pinchPositionX - trackAngleX) * deltaAngle;
                else
                    angleZ += (pinchPositionY - trackAngleY) * deltaAngle;
            }
            else
            {
                // Horizontal movement turns about Y and vertical movement about X, with the sign
                // inverted.
                double deltaX = pinchPositionX - trackAngleX;
                angleY += deltaX * deltaAngle;
                
                double deltaY = pinchPositionY - trackAngleY;
                angleX += deltaY * -deltaAngle;
            }
            
            // Wraps each angle into [-180, 180] so the sums stay bounded over long drags.
            while (angleX > 180.0)
                angleX -= 360.0;
            
            while (angleX < -180.0)
                angleX += 360.0;
            
            while (angleY > 180.0)
                angleY -= 360.0;
            
            while (angleY < -180.0)
                angleY += 360.0;
            
            while (angleZ > 180.0)
                angleZ -= 360.0;
            
            while (angleZ < -180.0)
                angleZ += 360.0;
            
            if (!trackObjectAxis)
            {
                // The object-axis switch uses shift in a forced rotation, because a plain press
                // started it, and ctrl otherwise. It restarts the angles from startingQuat.
                if ((forcedRotation && shiftPressed) || ((!forcedRotation) && (ctrlPressed)))
                {
                    trackObjectAxis = true;
                    rotationQuat.copy(startingQuat);
                    
                    angleX          = 0.0;
                    angleY          = 0.0;
                    angleZ          = 0.0;
                }
            }
            
            // The rotation is rebuilt from scratch every frame, X then Y then Z applied to a fresh
            // quat4, so errors do not build up frame after frame.
            quat4 transQuat  = new quat4();
            transQuat.rotate(angleX, 1.0, 0.0, 0.0);
            transQuat.rotate(angleY, 0.0, 1.0, 0.0);
            transQuat.rotate(angleZ, 0.0, 0.0, 1.0);
            
            // The operand order differs for object-axis and view-axis rotation.
            quat4 resultQuat = new quat4();
            if (trackObjectAxis)
                resultQuat.multiply(startingQuat, transQuat);
            else
                resultQuat.multiply(transQuat, startingQuat);
            
            rotationQuat.copy(resultQuat);
            
            // Saves this frame's pointer so the next frame adds only new movement.
            trackAngleX      = pinchPositionX;
            trackAngleY      = pinchPositionY;
        }
        else if (restoreAngle)
        {
            // Moves a fraction timeInterval * 4 of the way from the current rotation toward a
            // fresh quat4 each frame, and stops once x, y and z are below 1e-5 and w is within
            // 1e-5 of 1.
            rotationQuat.slerp(rotationQuat, new quat4(), timeInterval * 4.0);
            if (rotationQuat.x < 0.00001)
            {
                if (rotationQuat.y < 0.00001)
                {
                    if (rotationQuat.z < 0.00001)
                    {
                        if (1.0 - rotationQuat.w < 0.00001)
                        {
                            rotationQuat.loadIdentity();
                            restoreAngle = false;
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * Starts a gesture from a press at local pixel coordinates. Returns false only when a
     * noLeftClick camera gets a press without ctrl; the caller can then pass the event on.
     */
    public boolean processTouchPress(double xPixLocal, double yPixLocal, int numButtons, boolean ctrlPressed, boolean shiftPressed)
    {
        // A press while a pan or rotation is running turns it into a pinch. The running gesture's
        // last point becomes anchor 1 and this press becomes anchor 2.
        if ((trackingOffset) || (trackingAngle))
        {
            if (userSwipe.swipeIsTracking)
                userSwipe.swipeEnd();
            
            double resetPointX = trackOffsetX;
            double resetPointY = trackOffsetY;
            if (trackingAngle)
            {
                resetPointX = trackAngleX;
                resetPointY = trackAngleY;
            }
            
            // The rotation eases back during the pinch because restoreAngle is set here.
            trackingAngle  = false;
            trackingOffset = false;
            trackingZoom   = true;
            
            restoreZoom    = false;
            restoreAngle   = true;
            
            forcedRotation = false;
            
            trackingCam.createUnprojectMatrix(startMatrix);
            startZoom    = zoomFactor;
            startOffsetX = scrollOffset.x;
            startOffsetY = scrollOffset.y;
            
            trackingCam.unprojectPoint(resetPointX, resetPointY, 0.0, reusableVector3, startMatrix);
            anchorZoomX1 = reusableVector3.x;
            anchorZoomY1 = reusableVector3.y;
            trackingCam.unprojectPoint(xPixLocal, yPixLocal, 0.0, reusableVector3, startMatrix);
            anchorZoomX2 = reusableVector3.x;
            anchorZoomY2 = reusableVector3.y;
            
            // anchorDelta is the starting pinch distance that processFrame divides by. If it is at
            // most 0.001, the pinch only pans.
            double zoomDeltaX = anchorZoomX2 - anchorZoomX1;
            double zoomDeltaY = anchorZoomY2 - anchorZoomY1;
            anchorDelta       = Math.sqrt((zoomDeltaX * zoomDeltaX) + (zoomDeltaY * zoomDeltaY));
        }
        else
        {
            if ((camType == camTypes.noLeftClick) && (!ctrlPressed))  return (false);
            
            // Ctrl starts a rotation. So does a plain press at zoom 1.0, as a forced rotation. Any
            // other plain press starts a pan.
            boolean isTracking = ctrlPressed;
            if ((!isTracking) && (zoomFactor == 1.0))
            {
                isTracking     = true;
                forcedRotation = true;
            }
            else
                forcedRotation = false;
            
            if (isTracking)
            {
                trackAngleX     = xPixLocal;
                trackAngleY     = yPixLocal;
                trackingAngle   = true;
                
                trackObjectAxis = false;
                restoreAngle    = false;
                
                angleX          = 0.0;
                angleY          = 0.0;
                angleZ          = 0.0;
                
                // Records the rotation at drag start; processFrame composes the drag onto it.
                startingQuat.copy(rotationQuat);
                
                // Viewport indices 0 and 1 are its origin and 2 and 3 its size, so the focus is
                // the viewport center.
                double halfWidth  = trackingCam.envViewport[2] * 0.5;
                double halfHeight = trackingCam.envViewport[3] * 0.5;
                double focusX = trackingCam.envViewport[0] + halfWidth;
                double focusY = trackingCam.envViewport[1] + halfHeight;
                
                double deltaX = xPixLocal - focusX;
                double deltaY = yPixLocal - focusY;
                
                // A press outside the central square, whose side is the shorter viewport
                // dimension, starts a Z rotation. Example: for 800x600, a press more than 300
                // pixels left or right of center.
                if (halfHeight < halfWidth)
                {
                    trackZAngle = (deltaX > halfHeight) || (deltaX < -halfHeight);
                    trackZClockwise = deltaY > 0.0;
                }
                else
                {
                    trackZAngle = (deltaY > halfWidth) || (deltaY < -halfWidth);
                    trackZClockwise = deltaX < 0.0;
                }
                
                if (!trackZAngle)
                    rotateOrigin = 0;
                else if (deltaY < 0.0)
                {
                    if (deltaX < 0.0)
                        rotateOrigin = 1;    // TopLeft
                    else
                        rotateOrigin = 2;    // TopRight
                }
                else
                {
                    if (deltaX < 0.0)
                        rotateOrigin = 4;  // BottomLeft
                    else
                        rotateOrigin = 3;  // BottomRight
                }
            }
            else
            {
                // Threshold in view units that shrinks as zoom grows, e.g. 0.02 at zoom 2.
                double velocityThreshold = 0.04 / zoomFactor;
            
                // Records whether this press stopped a view that was still coasting, then clears
                // the inertia.
                userStoppedVelocity = false;
                if (userVelocityX > velocityThreshold)                userStoppedVelocity = true;
                else if (userVelocityX < -velocityThreshold)          userStoppedVelocity = true;
                else if (userVelocityY > velocityThreshold)           userStoppedVelocity = true;
                else if (userVelocityY < -velocityThreshold)          userStoppedVelocity = true;
                
                userCountdown          = 0.0;
                userVelocityY          = 0.0;
                userVelocityX          = 0.0;
                
                // Swipe positions are unprojected with userMatrix, the same space processFrame
                // uses while the swipe is tracked.
                trackingCam.unprojectPoint(xPixLocal, yPixLocal, 0.0, reusableVector3, userMatrix);
                userSwipe.swipeBegin(reusableVector3.x, reusableVector3.y);
                
                trackOffsetX           = xPixLocal;
                trackOffsetY           = yPixLocal;
                trackingOffset         = true;
            
                trackObjectAxis        = false;
                restoreOffset          = false;
            
                startingOffset.copy(scrollOffset);
            }
        }
        
        return (true);
    }
    
    
    /**
     * Ends the primary pointer's gesture. restorePosition asks for an eased return to rest, which
     * happens only if the release was slow and the press did not stop a coasting view.
     */
    public void processTouchRelease(double pinchPositionX, double pinchPositionY, boolean shiftPressed, boolean restorePosition)
    {
        // Ending the swipe turns its velocity into coasting inertia, unless the pinch hand-over
        // window is still open.
        if (userSwipe.swipeIsTracking)
        {
            userSwipe.swipeEnd();
            
            if (userCountdown > 0.0)
            {
                restorePosition = false;
                
                userVelocityY = 0.0;
                userVelocityX = 0.0;
            }
            else
            {
                userVelocityX = userSwipe.swipeVelocityX;
                userVelocityY = userSwipe.swipeVelocityY;
            }

            // Same threshold rule as at press: a fast release keeps the view where it lands
            // instead of restoring it.
            double velocityThreshold = 0.04 / zoomFactor;
            
            restorePosition = ((restorePosition) && (userStoppedVelocity == false) && !(userVelocityX > velocityThreshold) && !(userVelocityX < -velocityThreshold)
                            && !(userVelocityY > velocityThreshold) && !(userVelocityY < -velocityThreshold));
        }
        
        // Lifting one pinch pointer hands control to the one still down: shift makes it a pan,
        // otherwise it becomes a rotation.
        if (trackingZoom)
        {
            if (shiftPressed)
            {
                userVelocityY = 0.0;
                userVelocityX = 0.0;
            
                trackingCam.unprojectPoint(pinchPositionX, pinchPositionY, 0.0, reusableVector3, userMatrix);
                userSwipe.swipeBegin(reusableVector3.x, reusableVector3.y);
            
                // Opens the hand-over window that processFrame counts down, so releasing soon
                // afterward does not fling the view.
                userCountdown  = 0.25;
                trackOffsetX   = pinchPositionX;
                trackOffsetY   = pinchPositionY;
                trackingOffset = true;
            }
            else
            {
                trackAngleX  = pinchPositionX;
                trackAngleY  = pinchPositionY;
                trackingAngle = true;
            }
            
            trackingZoom = false;
        }
        else if ((trackingOffset) && (!shiftPressed))
        {
            trackingOffset = false;
            if (restorePosition)
            {
                restoreZoom   = true;
                restoreOffset = true;
            }
            else if ((camType == camTypes.touchFriendly) && (zoomFactor == 1.0))
                restoreOffset = true;
        }
        else if (trackingAngle)
        {
            // In a rotation, only a shift release or a forced rotation ends tracking. Otherwise
            // the rotation keeps tracking after the release.
            if ((shiftPressed) || (forcedRotation))
            {
                trackingAngle = false;
                
                if ((restorePosition) || (forcedRotation))
                    restoreAngle = true;
                
                if ((restorePosition) && (!shiftPressed))
                {
                    trackingOffset = false;
                    restoreOffset  = true;
                }
            }
        }
    }
    
    
    /**
     * Wheel zoom about the pointer. Negative deltas zoom in by 1.1 per unit and positive deltas
     * zoom out. Outside the viewport the wheel moves along Z instead.
     */
    public void processMouseWheel(double wheelDelta, double xPixLocal, double yPixLocal)
    {
        if (wheelDelta == 0.0)
            return;
        
        optionMoveZ = false;
        
        if ((xPixLocal < trackingCam.envViewport[0]) || (xPixLocal > (trackingCam.envViewport[0] + trackingCam.envViewport[2])))
            optionMoveZ = true;
        if ((yPixLocal < trackingCam.envViewport[1]) || (yPixLocal > (trackingCam.envViewport[1] + trackingCam.envViewport[3])))
            optionMoveZ = true;
        
        // Within ±1, z moves linearly by 0.05 per unit. Beyond it, z scales by 2.5% per unit, and
        // the sign rules keep the direction the same. Example: z 2 with delta -1 becomes 2.05, and
        // with delta 1 about 1.951.
        if (optionMoveZ)
        {
            if (wheelDelta < 0.0)
            {
                if (scrollOffset.z < -1.0)
                    scrollOffset.z /= 1.0 - (0.025 * wheelDelta * 1.0);
                else if (scrollOffset.z < 1.0)
                    scrollOffset.z -= 0.05 * wheelDelta * 1.0;
                else
                    scrollOffset.z *= 1.0 - (0.025 * wheelDelta * 1.0);
            }
            else
            {
                if (scrollOffset.z < -1.0)
                    scrollOffset.z *= 1.0 + (0.025 * wheelDelta * 1.0);
                else if (scrollOffset.z < 1.0)
                    scrollOffset.z -= 0.05 * wheelDelta * 1.0;
                else
                    scrollOffset.z /= 1.0 + (0.025 * wheelDelta * 1.0);
            }
            
            return;
        }
        
        // The offset moves to the point under the cursor, then shifts back by the old delta scaled
        // by oldZoom/zoomFactor. That point stays fixed on screen. Example: delta 0.2, zoom 1 to
        // 1.1 gives a shift of 0.1818.
        trackingCam.unprojectPoint(xPixLocal, yPixLocal, 0.0, reusableVector3);
        
        double offsetDeltaX = -reusableVector3.x - scrollOffset.x;
        double offsetDeltaY = -reusableVector3.y - scrollOffset.y;
        
        scrollOffset.x = -reusableVector3.x;
        scrollOffset.y = -reusableVector3.y;
        
        double oldZoom = zoomFactor;
        
        // Each direction has its own guard: zooming in stops once zoom reaches kMaxZoom, and
        // zooming out stops at or below 0.1. One step can still pass either limit slightly.
        if ((wheelDelta < 0.0) && (zoomFactor < kMaxZoom))
            zoomFactor = (zoomFactor * Math.pow(1.1, -wheelDelta));
        else if (wheelDelta > 0.0)
        {
            if (zoomFactor > 0.1f)
                zoomFactor = (zoomFactor / Math.pow(1.1, wheelDelta));
        }
        
        // A touchFriendly zoom within 2.5% of 1.0 snaps to 1.0 and starts recentering. Any other
        // wheel zoom cancels restores.
        if ((camType == camTypes.touchFriendly) && (zoomFactor < 1.025) && (zoomFactor > 0.975))
        {
            zoomFactor = 1.0;
            restoreOffset = true;
        }
        else
        {
            restoreZoom   = false;
            restoreOffset = false;
        }
        
        scrollOffset.x -= (offsetDeltaX * oldZoom) / zoomFactor;
        scrollOffset.y -= (offsetDeltaY * oldZoom) / zoomFactor;
    }
    
    
    /**
     * Starts a pan from a wheel-button press, as the pan path of processTouchPress does, whatever
     * the camType or modifiers.
     */
    public void processWheelClick(double xPixLocal, double yPixLocal, int numButtons)
    {
        double velocityThreshold = 0.04 / zoomFactor;
        
        userStoppedVelocity = false;
        if (userVelocityX > velocityThreshold)                userStoppedVelocity = true;
        else if (userVelocityX < -velocityThreshold)          userStoppedVelocity = true;
        else if (userVelocityY > velocityThreshold)           userStoppedVelocity = true;
        else if (userVelocityY < -velocityThreshold)          userStoppedVelocity = true;
        
        userVelocityY          = 0.0;
        userVelocityX          = 0.0;
        
        trackingCam.unprojectPoint(xPixLocal, yPixLocal, 0.0, reusableVector3, userMatrix);
        userSwipe.swipeBegin(reusableVector3.x, reusableVector3.y);
        
        trackOffsetX           = xPixLocal;
        trackOffsetY           = yPixLocal;
        trackingOffset         = true;
        trackObjectAxis        = false;
        restoreOffset          = false;
        startingOffset.copy(scrollOffset);
    }
    
    
    /**
     * Ends a wheel-button pan. The swipe's velocity carries over as inertia, and a slow release
     * with restorePosition eases zoom and offset back to rest.
     */
    public void processWheelRelease(boolean restorePosition)
    {
        if (userSwipe.swipeIsTracking)
        {
            userSwipe.swipeEnd();
            
            userVelocityX = userSwipe.swipeVelocityX;
            userVelocityY = userSwipe.swipeVelocityY;

            double velocityThreshold = 0.04 / zoomFactor;
            
            restorePosition = ((restorePosition) && (userStoppedVelocity == false) && !(userVelocityX > velocityThreshold) && !(userVelocityX < -velocityThreshold)
                            && !(userVelocityY > velocityThreshold) && !(userVelocityY < -velocityThreshold));
        }
        
        if (trackingOffset)
        {
            if (restorePosition)
            {
                restoreZoom   = true;
                restoreOffset = true;
            }
            
            trackingOffset = false;
            
            // touchFriendly cameras always recenter at zoom 1.0, even after a fast release.
            if ((camType == camTypes.touchFriendly) && (zoomFactor == 1.0))
                restoreOffset = true;
        }
    }
}
