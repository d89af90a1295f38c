/*
 * Static helpers that link a UI list of gamepad inputs to the platform's gamepad features, read
 * button, trigger, d-pad and stick state from a gamepad, and draw gamepad symbols and an animated
 * focus outline. classInit builds the shared symbol model and clears the path cache, and it
 * returns at once once its flag is set. classStartup then prepares that model for rendering, and
 * classDispose releases the models and resets both flags so the cycle can run again. Both render
 * methods call classInit themselves. The symbol model and the blip model's material are shared
 * static state that each render call changes and then uses.
 */
package app.ui;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.math.vector2;
import rendering.model.mdlMaterial;
import rendering.model.mdlModel;
import rendering.paths.bezierPath;
import rendering.platform.myGamepad;
import rendering.shapes.rectangle;

@SuppressWarnings("SameParameterValue")
public class gamepadTools {

    /*
     ==========================================================================================================
    Interface
     ==========================================================================================================
     */

    public static final double kSymbolRadius = 0.035;

    /**
     * Ordinal order matters: convertGPInputToInt exposes it, and renderGamepadSymbol uses ordinal
     * minus one as the symbol group index, so leftStick (1) draws group 0 and rightStickUp (27)
     * draws group 26. none (0) and the max sentinel (28) have no symbol.
     */
    public enum gamepadInputs {
        none, leftStick, rightStick, selectOrBack, startOrPause,
        xOrA, oOrB, squareOrX, triangleOrY,
        leftShoulder, rightShoulder, leftTrigger, rightTrigger,
        dPadLeft, dPadRight, dPadDown, dPadUp, dPad, leftStickButton, rightStickButton,
        leftStickLeft, leftStickRight, leftStickDown, leftStickUp,
        rightStickLeft, rightStickRight, rightStickDown, rightStickUp,
        max,
    }
    /**
     * Cached once because values() returns a new array on each call; convertIntToGPInput indexes
     * this array by ordinal.
     */
    private final static gamepadInputs[] gamepadInputs_values = gamepadInputs.values();

    /**
     * Directional inputs collapse onto their parent feature, so dPadUp and dPad both give the dPad
     * feature. The default label falls through into startOrPause, so none and max also come back
     * as startOrPause rather than failing.
     */
    public static myGamepad.features convertGPInputToFeature(gamepadInputs gInput){
        switch(gInput){
            default:
            case startOrPause:
                return myGamepad.features.startOrPause;
            case selectOrBack:
                return myGamepad.features.selectOrBack;
            case xOrA:
                return myGamepad.features.xOrA;
            case oOrB:
                return myGamepad.features.oOrB;
            case squareOrX:
                return myGamepad.features.squareOrX;
            case triangleOrY:
                return myGamepad.features.triangleOrY;
            case leftShoulder:
                return myGamepad.features.leftShoulder;
            case rightShoulder:
                return myGamepad.features.rightShoulder;
            case leftTrigger:
                return myGamepad.features.leftTrigger;
            case rightTrigger:
                return myGamepad.features.rightTrigger;
            case dPad:
            case dPadLeft:
            case dPadRight:
            case dPadDown:
            case dPadUp:
                return myGamepad.features.dPad;
            case leftStick:
            case leftStickLeft:
            case leftStickRight:
            case leftStickDown:
            case leftStickUp:
                return myGamepad.features.leftStick;
            case rightStick:
            case rightStickLeft:
            case rightStickRight:
            case rightStickDown:
            case rightStickUp:
                return myGamepad.features.rightStick;
            case leftStickButton:
                return myGamepad.features.leftStickButton;
            case rightStickButton:
                return myGamepad.features.rightStickButton;
        }
    }
    /**
     * Reverse mapping, from a platform feature to a UI input. Any feature without a case here
     * gives none. A round trip loses direction: dPadLeft goes to the dPad feature and comes back
     * as dPad.
     */
    public static gamepadInputs convertGPInputToFeature(myGamepad.features gFeature){
        switch(gFeature){
            case startOrPause:
                return gamepadInputs.startOrPause;
            case selectOrBack:
                return gamepadInputs.selectOrBack;
            case xOrA:
                return gamepadInputs.xOrA;
            case oOrB:
                return gamepadInputs.oOrB;
            case squareOrX:
                return gamepadInputs.squareOrX;
            case triangleOrY:
                return gamepadInputs.triangleOrY;
            case leftShoulder:
                return gamepadInputs.leftShoulder;
            case rightShoulder:
                return gamepadInputs.rightShoulder;
            case leftTrigger:
                return gamepadInputs.leftTrigger;
            case rightTrigger:
                return gamepadInputs.rightTrigger;
            case dPad:
                return gamepadInputs.dPad;
            case leftStick:
                return gamepadInputs.leftStick;
            case rightStick:
                return gamepadInputs.rightStick;
            case leftStickButton:
                return gamepadInputs.leftStickButton;
            case rightStickButton:
                return gamepadInputs.rightStickButton;
            default:
                return gamepadInputs.none;
        }
    }

    /**
     * The result follows the enum declaration order, so reordering the enum changes every stored
     * or compared int.
     */
    public static int convertGPInputToInt(gamepadInputs gInput){
        return gInput.ordinal();
    }
    public static gamepadInputs convertIntToGPInput(int input){
        // Any value outside 0 to 27, including 28 (max's own ordinal) and any negative number,
        // gives the max sentinel rather than none, so callers should test for max.
        if((input < 0) || (input >= gamepadInputs.max.ordinal())){
            return gamepadInputs.max;
        }
        return gamepadInputs_values[input];
    }

    /**
     * Idempotent: a second call returns at once until classDispose clears the flag. It sets all
     * focus-path slots to null so fetchFocusPath finds them free, then builds the symbol atlas
     * model.
     */
    public static void classInit(){
        if(classIsInitialized)
            return;
        classIsInitialized = true;

        for(int index = 0; index < kMaxFocusPaths; index++){
            focusPaths[index] = null;
        }

        //generate a model for gamepad symbols
        gamepadModel = new mdlModel();
        int materialIndex = gamepadModel.addNewMaterial();
        mdlMaterial material = gamepadModel.materialArray[materialIndex];
        // White diffuse, no culling and depth suppressed, so the textured symbols draw with their
        // own colours on top of whatever is already there.
        material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 1.0f;
        material.culling = mdlMaterial.cullType.noCull;
        material.suppressDepth = true;
        material.setTexture(mdlMaterial.targetMap.diffuse,
                "[APP_DATA]/", "ui/xbox-symbols.png");
        // One group is built per symbol index 0 to 26, matching the gamepadInputs ordinals 1 to
        // 27. Several indices share an atlas tile: index 16 (dPad) uses tile 14, the same tile as
        // dPadDown. Indices 17 and 18 (the stick buttons) use tiles 0 and 1. The four left-stick
        // directions use tile 0 and the four right-stick directions use tile 1.
        for(int index = 0; index < 27; index++){
            //insert objects
            int icon;
            if(index == 16){
                icon = 14;
            }else if ((index >= 17) && (index <= 18)) {
                icon = index - 17;
            }else if ((index >= 19) && (index <= 22)) {
                icon = 0;
            }else if ((index >= 23) && (index <= 26)) {
                icon = 1;
            }else {
                icon = index;
            }
            // The atlas is a 4 by 4 grid of 0.25-wide tiles, counted left to right from the top
            // row. For tile 14: left = (14 % 4) * 0.25 = 0.5, and bottom = (3 - 14 / 4) * 0.25 =
            // 0, which picks the third tile of the bottom row.
            double left = (icon % 4) * 0.25;
            double bottom = (3 - (icon / 4)) * 0.25;
            // A quad spanning -1 to 1 on both axes, so kSymbolRadius scaling gives its half-size.
            // The last four coordinates select the tile computed above.
            int gIndex = gamepadModel.addShape(new rectangle(-1,-1, 1, 1,
                            bottom, left, bottom + 0.25, left + 0.25, false),
                    0, -1);
            gamepadModel.groupArray[gIndex].materialIndex = materialIndex;
            // Every group starts disabled, so rendering the whole model draws nothing;
            // renderGamepadSymbol enables exactly one group around its render call.
            gamepadModel.groupArray[gIndex].disabled = true;
        }
        //model is ready
        gamepadModel.setReadyState();

        // The blip model is built lazily by the first renderFocus call, not here.
        blipModel = null;
    }
    /**
     * Returns false until classInit has run. The prepared flag is set before the attempt and
     * cleared on failure, so a later call retries the preparation instead of reporting success.
     */
    public static boolean classStartup(){
        if(!classIsInitialized)
            return false;
        if(classIsPrepared)
            return true;
        classIsPrepared = true;
        if(!renderer.prepareModelForRender(gamepadModel)){
            classIsPrepared = false;
        }
        return classIsPrepared;
    }
    /**
     * Does nothing before classInit. It nulls both models so that the next classInit builds fresh
     * ones and the next renderFocus rebuilds the blip model.
     */
    public static void classDispose() {
        if(!classIsInitialized)
            //havent inited yet
            return;

        if(gamepadModel != null) {
            gamepadModel.dispose();
            gamepadModel = null;
        }
        if(blipModel != null){
            blipModel.dispose();
            blipModel = null;
        }


        classIsInitialized = false;
        classIsPrepared = false;
    }

    /**
     * Reads the current state only. Analog inputs count as pressed at a pressure of 0.5 or more.
     * The directional inputs also need the angle inside one open sector: right is between -45 and
     * 45, up is between 45 and 135, down is between -135 and -45, and left is beyond 135 or below
     * -135. For example, pressure 0.7 at angle 100 reads as up. An angle of exactly 45 or 135
     * falls in no sector, so it reads as no direction.
     */
    public static boolean inputIsPressed(myGamepad aGamepad, gamepadInputs input){
        switch(input){
            case startOrPause:
                return aGamepad.currentState.startPressed;
            case selectOrBack:
                return aGamepad.currentState.selectPressed;
            case xOrA:
                return aGamepad.currentState.xPressed;
            case oOrB:
                return aGamepad.currentState.oPressed;
            case squareOrX:
                return aGamepad.currentState.squarePressed;
            case triangleOrY:
                return aGamepad.currentState.trianglePressed;
            case leftShoulder:
                return aGamepad.currentState.lShoulderPressed;
            case rightShoulder:
                return aGamepad.currentState.rShoulderPressed;
            case leftTrigger:
                return (aGamepad.currentState.lTriggerPressure >= 0.5);
            case rightTrigger:
                return (aGamepad.currentState.rTriggerPressure >= 0.5);
            case dPad:
                return (aGamepad.currentState.dpadPressure >= 0.5);
            case dPadLeft:
                return ((aGamepad.currentState.dpadPressure >= 0.5)
                        && ((aGamepad.currentState.dpadAngle > 135)
                            || (aGamepad.currentState.dpadAngle < -135)));
            case dPadRight:
                return ((aGamepad.currentState.dpadPressure >= 0.5)
                        && ((aGamepad.currentState.dpadAngle > -45)
                            && (aGamepad.currentState.dpadAngle < 45)));
            case dPadDown:
                return ((aGamepad.currentState.dpadPressure >= 0.5)
                        && ((aGamepad.currentState.dpadAngle > -135)
                            && (aGamepad.currentState.dpadAngle < -45)));
            case dPadUp:
                return ((aGamepad.currentState.dpadPressure >= 0.5)
                        && ((aGamepad.currentState.dpadAngle > 45)
                            && (aGamepad.currentState.dpadAngle < 135)));
            case leftStick:
                return (aGamepad.currentState.lStickPressure >= 0.5);
            case leftStickLeft:
                return ((aGamepad.currentState.lStickPressure >= 0.5)
                        && ((aGamepad.currentState.lStickAngle > 135)
                            || (aGamepad.currentState.lStickAngle < -135)));
            case leftStickRight:
                return ((aGamepad.currentState.lStickPressure >= 0.5)
                        && ((aGamepad.currentState.lStickAngle > -45)
                            && (aGamepad.currentState.lStickAngle < 45)));
            case leftStickDown:
                return ((aGamepad.currentState.lStickPressure >= 0.5)
                        && ((aGamepad.currentState.lStickAngle > -135)
                            && (aGamepad.currentState.lStickAngle < -45)));
            case leftStickUp:
                return ((aGamepad.currentState.lStickPressure >= 0.5)
                        && ((aGamepad.currentState.lStickAngle > 45)
                            && (aGamepad.currentState.lStickAngle < 135)));
            case rightStick:
                return (aGamepad.currentState.rStickPressure >= 0.5);
            case rightStickLeft:
                return ((aGamepad.currentState.rStickPressure >= 0.5)
                        && ((aGamepad.currentState.rStickAngle > 135)
                            || (aGamepad.currentState.rStickAngle < -135)));
            case rightStickRight:
                return ((aGamepad.currentState.rStickPressure >= 0.5)
                        && ((aGamepad.currentState.rStickAngle > -45)
                            && (aGamepad.currentState.rStickAngle < 45)));
            case rightStickDown:
                return ((aGamepad.currentState.rStickPressure >= 0.5)
                        && ((aGamepad.currentState.rStickAngle > -135)
                            && (aGamepad.currentState.rStickAngle < -45)));
            case rightStickUp:
                return ((aGamepad.currentState.rStickPressure >= 0.5)
                        && ((aGamepad.currentState.rStickAngle > 45)
                            && (aGamepad.currentState.rStickAngle < 135)));
            case leftStickButton:
                return aGamepad.currentState.lStickPressed;
            case rightStickButton:
                return aGamepad.currentState.rStickPressed;
        }
        // Reached for none and max, which have no case in the switch.
        return false;
    }
    /**
     * The same tests as inputIsPressed, applied to the previous state. A true result from
     * inputIsPressed together with false from here marks an input that went down between the two
     * states.
     */
    public static boolean inputWasPressed(myGamepad aGamepad, gamepadInputs input){
        switch(input){
            case startOrPause:
                return aGamepad.previousState.startPressed;
            case selectOrBack:
                return aGamepad.previousState.selectPressed;
            case xOrA:
                return aGamepad.previousState.xPressed;
            case oOrB:
                return aGamepad.previousState.oPressed;
            case squareOrX:
                return aGamepad.previousState.squarePressed;
            case triangleOrY:
                return aGamepad.previousState.trianglePressed;
            case leftShoulder:
                return aGamepad.previousState.lShoulderPressed;
            case rightShoulder:
                return aGamepad.previousState.rShoulderPressed;
            case leftTrigger:
                return (aGamepad.previousState.lTriggerPressure >= 0.5);
            case rightTrigger:
                return (aGamepad.previousState.rTriggerPressure >= 0.5);
            case dPad:
                return (aGamepad.previousState.dpadPressure >= 0.5);
            case dPadLeft:
                return ((aGamepad.previousState.dpadPressure >= 0.5)
                        && ((aGamepad.previousState.dpadAngle > 135)
                            || (aGamepad.previousState.dpadAngle < -135)));
            case dPadRight:
                return ((aGamepad.previousState.dpadPressure >= 0.5)
                        && ((aGamepad.previousState.dpadAngle > -45)
                            && (aGamepad.previousState.dpadAngle < 45)));
            case dPadDown:
                return ((aGamepad.previousState.dpadPressure >= 0.5)
                        && ((aGamepad.previousState.dpadAngle > -135)
                            && (aGamepad.previousState.dpadAngle < -45)));
            case dPadUp:
                return ((aGamepad.previousState.dpadPressure >= 0.5)
                        && ((aGamepad.previousState.dpadAngle > 45)
                            && (aGamepad.previousState.dpadAngle < 135)));
            case leftStick:
                return (aGamepad.previousState.lStickPressure >= 0.5);
            case leftStickLeft:
                return ((aGamepad.previousState.lStickPressure >= 0.5)
                        && ((aGamepad.previousState.lStickAngle > 135)
                            || (aGamepad.previousState.lStickAngle < -135)));
            case leftStickRight:
                return ((aGamepad.previousState.lStickPressure >= 0.5)
                        && ((aGamepad.previousState.lStickAngle > -45)
                            && (aGamepad.previousState.lStickAngle < 45)));
            case leftStickDown:
                return ((aGamepad.previousState.lStickPressure >= 0.5)
                        && ((aGamepad.previousState.lStickAngle > -135)
                            && (aGamepad.previousState.lStickAngle < -45)));
            case leftStickUp:
                return ((aGamepad.previousState.lStickPressure >= 0.5)
                        && ((aGamepad.previousState.lStickAngle > 45)
                            && (aGamepad.previousState.lStickAngle < 135)));
            case rightStick:
                return (aGamepad.previousState.rStickPressure >= 0.5);
            case rightStickLeft:
                return ((aGamepad.previousState.rStickPressure >= 0.5)
                        && ((aGamepad.previousState.rStickAngle > 135)
                            || (aGamepad.previousState.rStickAngle < -135)));
            case rightStickRight:
                return ((aGamepad.previousState.rStickPressure >= 0.5)
                        && ((aGamepad.previousState.rStickAngle > -45)
                            && (aGamepad.previousState.rStickAngle < 45)));
            case rightStickDown:
                return ((aGamepad.previousState.rStickPressure >= 0.5)
                        && ((aGamepad.previousState.rStickAngle > -135)
                            && (aGamepad.previousState.rStickAngle < -45)));
            case rightStickUp:
                return ((aGamepad.previousState.rStickPressure >= 0.5)
                        && ((aGamepad.previousState.rStickAngle > 45)
                            && (aGamepad.previousState.rStickAngle < 135)));
            case leftStickButton:
                return aGamepad.previousState.lStickPressed;
            case rightStickButton:
                return aGamepad.previousState.rStickPressed;
        }
        return false;
    }


    /**
     * Draws a ring of small textured blips along a rounded rectangle of the given size, tinted
     * with the given colour. The path comes from the size-keyed cache in fetchFocusPath.
     */
    public static void renderFocus(
            renderer aRenderer, double width, double height,
            float red, float green, float blue){
        classInit();

        // Built on first use. Its material is white until the colour arguments below overwrite it
        // on every call.
        if(blipModel == null){
            blipModel = new mdlModel();
            final int shapeIndex = blipModel.addShape(
                    new rectangle(1.0, 1.0, 1.0),
                    0, -1);
            final int materialIndex = blipModel.addNewMaterial();
            blipModel.groupArray[shapeIndex].materialIndex = materialIndex;
            mdlMaterial material = blipModel.materialArray[materialIndex];
            material.materialDiffuse[0] = 0.90f;
            material.materialDiffuse[1] = 0.95f;
            material.materialDiffuse[2] = 1.00f;
            material.culling = mdlMaterial.cullType.noCull;
            material.suppressDepth = true;
            material.setTexture(mdlMaterial.targetMap.diffuse,
                    "[APP_DATA]/", "ui/volume-knob.png");

            blipModel.setReadyState();
        }

        int pathIndex = fetchFocusPath(width, height, aRenderer.currentTime);
        bezierPath path = focusPaths[pathIndex];
        camera activeCamera = aRenderer.activeCamera;

        double pathLength = path.getLength();
        // One blip for about every 0.025 units of path, rounded to the nearest count. A path
        // length of 1.0 gives (int)(40 + 0.5) = 40 steps. A path shorter than 0.0125 gives 0
        // steps, so the loop below draws nothing.
        int steps = (int) ((pathLength / 0.025) + 0.5);
        double lengthIncrement = 1.0 / steps;
        // The looping cycle value scales one blip spacing, so the whole ring slides along the path
        // by up to one spacing per cycle. This makes the blips appear to march while the spacing
        // stays even.
        double lengthOffset = aRenderer.timingCycle(0.5, renderer.cycles.loop) * lengthIncrement;
        // The blip model's first material is taken as its only material. Because that material is
        // shared, the colour set here applies to every blip drawn until the next call changes it.
        mdlMaterial material = blipModel.materialArray[0];
        material.materialDiffuse[0] = red;
        material.materialDiffuse[1] = green;
        material.materialDiffuse[2] = blue;
        // The last step is steps - 1, and the offset adds at most one spacing, so the farthest
        // blip lands at pathLength. This avoids a doubled blip where the closed path meets its
        // start.
        for(int step = 0; step < steps; step++){ //no trailing edge
            vector2 loc = new vector2();
            path.getLocation(pathLength * ((step / (double) steps) + lengthOffset), loc);
            // Push and pop keep each blip's position and its 0.005 scale from leaking into the
            // caller's camera or into the next blip.
            activeCamera.push();
            activeCamera.setLoc(loc.x, loc.y, 0);
            activeCamera.setScale(0.005);
            blipModel.render(aRenderer);
            activeCamera.pop();
        }
    }
    /**
     * Draws one atlas symbol at the camera's current position. It scales the symbol to
     * kSymbolRadius with a slight pulse, and none or max draw nothing.
     */
    public static void renderGamepadSymbol(renderer aRenderer, gamepadInputs gInput){
        classInit();
        // Ordinal minus one: leftStick (1) becomes group 0, while none becomes -1 and max becomes
        // 27, and the check below rejects both.
        int index = convertGPInputToInt(gInput) - 1;
        if((index < 0) || (index >= 27))
            return;
        camera activeCamera = aRenderer.activeCamera;
        activeCamera.push();
        {
            // The ping-pong cycle is scaled by 0.05 around 1.0, so the symbol pulses gently in
            // size.
            double scaleAnim = 1.0 + (0.05 * aRenderer.timingCycle(1.5, renderer.cycles.pingPongNeg));
            activeCamera.setScale(kSymbolRadius * scaleAnim);
        }
        // The flag is turned on only for this render and back off straight after, so only the
        // requested tile draws. The next symbol then starts from an all-disabled model.
        gamepadModel.groupArray[index].disabled = false;
        gamepadModel.render(aRenderer);
        gamepadModel.groupArray[index].disabled = true;
        activeCamera.pop();
    }

    /*
     ==========================================================================================================
    Internals
     ==========================================================================================================
     */

    private static final int kMaxFocusPaths = 16;

    /**
     * gamepadModel is built in classInit; blipModel is built lazily in renderFocus. Both are
     * released in classDispose.
     */
    private static mdlModel gamepadModel, blipModel;
    private static boolean classIsInitialized = false, classIsPrepared = false;

    /**
     * Parallel arrays form a 16-slot cache. Slot i holds a focus path, the width and height it was
     * built for, and the render time of its last use.
     */
    private static bezierPath[] focusPaths = new bezierPath[kMaxFocusPaths];
    private static double[] focusRadiusX = new double[kMaxFocusPaths];
    private static double[] focusRadiusY = new double[kMaxFocusPaths];
    private static double[] focusTime = new double[kMaxFocusPaths];

    /**
     * Returns the slot whose path matches width and height exactly, refreshing its time. The scan
     * continues past the first free slot, so a later exact match still wins over reusing a free
     * one. If there is no match, it builds a new path in the first free slot or, when all 16 are
     * full, in the slot with the oldest time. Sizes are compared with exact double equality, so a
     * size that differs by rounding builds a new path.
     */
    private static int fetchFocusPath(double width, double height, double time){
        int freePath = -1;
        double firstTime = 0;
        int firstPath = -1;
        for(int index = 0; index < kMaxFocusPaths; index++){
            if((focusPaths[index] == null) && (freePath < 0)){
                freePath = index;
            }else if((focusPaths[index] != null)
                    && (focusRadiusX[index] == width)
                    && (focusRadiusY[index] == height)){
                //perfect fit
                focusRadiusX[index] = width;
                focusRadiusY[index] = height;
                // Refreshing the time keeps a path in use from being chosen as the oldest slot and
                // evicted.
                focusTime[index] = time;
                return index;
            }else{
                // The firstPath < 0 test makes the first candidate count even when its time is 0.
                // Each later candidate replaces it only with a strictly older time, so ties keep
                // the lowest index.
                if((firstPath < 0) || (focusTime[index] < firstTime)) {
                    firstTime = focusTime[index];
                    firstPath = index;
                }
            }
        }
        // A free slot is always preferred over evicting a cached path.
        if(freePath >= 0){
            firstPath = freePath;
        }
        // Only true when a full cache evicts the oldest path, which is disposed before its slot is
        // reused.
        if(focusPaths[firstPath] != null){
            focusPaths[firstPath].dispose();
            focusPaths[firstPath] = null;
        }
        // The corner radius is a quarter of the smaller side: a width of 0.8 and a height of 0.4
        // give a radius of 0.1.
        bezierPath path = bezierPath.newRoundRect(
               width, height, ((width < height) ? width : height) * 0.25);
        focusPaths[firstPath] = path;
        focusRadiusX[firstPath] = width;
        focusRadiusY[firstPath] = height;
        focusTime[firstPath] = time;
        return firstPath;
    }
}
