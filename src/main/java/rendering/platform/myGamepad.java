package rendering.platform;

/**
 * Default mapping per feature: stick and dPad entries hold a stick or dPad number, the rest hold a
 * button number into buttonPressed.
 */
public class myGamepad {

	private static final double kMathRadianToDegrees = (180.0 / Math.PI);
	public static final int kMaxButtons = 32;
	public static final int kMaxDpads = 4;
	public static final int kMaxSticks = 5;

	// features - correspond to physical features of gamepads
	public static enum features {
		dPad, leftStick, rightStick, leftStickButton, rightStickButton, startOrPause, selectOrBack, xOrA, oOrB,
		squareOrX, triangleOrY, leftShoulder, rightShoulder, leftTrigger, rightTrigger
	};

	/**
	 * Must equal the number of constants in features; availableFeatures, featureIndex and the loop
	 * in setFeatureIndex are all sized by it.
	 */
	public static final int kNumFeatures = 15;
	private static final features[] features_values = features.values();

	public static boolean configurable = false;

	// gamepadState - holds input from one frame
	public class gamepadState {
		public gamepadState() {
			reset();
		}

		/**
		 * Sets every input to zero or false, so an unread pad reports no movement and no presses.
		 */
		public void reset() {
			for (int b = 0; b < kMaxButtons; b++)
				buttonPressed[b] = false;
			dpadAngle = 0.0;
			dpadPressure = 0.0;
			lStickAngle = 0.0;
			lStickPressure = 0.0;
			rStickAngle = 0.0;
			rStickPressure = 0.0;
			lStickAxisX = 0.0;
			lStickAxisY = 0.0;
			rStickAxisX = 0.0;
			rStickAxisY = 0.0;
			lStickPressed = false;
			rStickPressed = false;
			startPressed = false;
			selectPressed = false;
			xPressed = false;
			oPressed = false;
			squarePressed = false;
			trianglePressed = false;
			lShoulderPressed = false;
			rShoulderPressed = false;
			lTriggerPressure = 0.0;
			rTriggerPressure = 0.0;
		}

		public void copyState(gamepadState other) {
			for (int b = 0; b < kMaxButtons; b++)
				buttonPressed[b] = other.buttonPressed[b];
			dpadAngle = other.dpadAngle;
			dpadPressure = other.dpadPressure;
			lStickAngle = other.lStickAngle;
			lStickPressure = other.lStickPressure;
			rStickAngle = other.rStickAngle;
			rStickPressure = other.rStickPressure;
			lStickAxisX = other.lStickAxisX;
			lStickAxisY = other.lStickAxisY;
			rStickAxisX = other.rStickAxisX;
			rStickAxisY = other.rStickAxisY;
			lStickPressed = other.lStickPressed;
			rStickPressed = other.rStickPressed;
			startPressed = other.startPressed;
			selectPressed = other.selectPressed;
			xPressed = other.xPressed;
			oPressed = other.oPressed;
			squarePressed = other.squarePressed;
			trianglePressed = other.trianglePressed;
			lShoulderPressed = other.lShoulderPressed;
			rShoulderPressed = other.rShoulderPressed;
			lTriggerPressure = other.lTriggerPressure;
			rTriggerPressure = other.rTriggerPressure;
		}

		// no device input is read on this platform
		public void getState(int gamepadIndex, int[] featureIndex, boolean isPS)
		{
		}

		public double dpadAngle;
		public double dpadPressure;
		public double lStickAngle;
		public double lStickPressure;
		public double rStickAngle;
		public double rStickPressure;
		public double lStickAxisX;
		public double lStickAxisY;
		public double rStickAxisX;
		public double rStickAxisY;
		public double lTriggerPressure;
		public double rTriggerPressure;
		public boolean lStickPressed; // true if left stick pressed
		public boolean rStickPressed; // true if right stick pressed
		public boolean startPressed; // true if start is pressed
		public boolean selectPressed; // true if select is pressed
		public boolean xPressed; // true if X is pressed
		public boolean oPressed; // true if O is pressed
		public boolean squarePressed; // true if square is pressed
		public boolean trianglePressed; // true if triangle is pressed
		public boolean lShoulderPressed; // true if left shoulder is pressed
		public boolean rShoulderPressed; // true if right shoulder is pressed
		public boolean[] buttonPressed = new boolean[kMaxButtons];
	};

	// current and past gamepad state for the current frame
	public gamepadState currentState = new gamepadState();
	public gamepadState previousState = new gamepadState();

	// private members
	private boolean[] availableFeatures = new boolean[kNumFeatures];
	private int[] featureIndex = new int[kNumFeatures];
	private int deviceIndex;

	// public stuff
	public boolean isConnected; // true if there is an attached gamepad
	public boolean isXbox; // true if the attached device is an Xbox pad

	public myGamepad(int gamepadIndex) {
		deviceIndex = gamepadIndex;
		isConnected = false;
		isXbox = false;
		if (deviceIndex < 0 && deviceIndex < 0) {
			deviceIndex = 0;
		}
		// set up previous/current state
		currentState = new gamepadState();
		previousState = new gamepadState();

		// default button layout

		// dPad
		featureIndex[convertFeatureToValue(features.dPad)] = 0;

		// left stick
		featureIndex[convertFeatureToValue(features.leftStick)] = 0;

		// right stick
		featureIndex[convertFeatureToValue(features.rightStick)] = 1;

		// left stick button
		featureIndex[convertFeatureToValue(features.leftStickButton)] = 10;

		// right stick button
		featureIndex[convertFeatureToValue(features.rightStickButton)] = 11;

		// start or pause
		featureIndex[convertFeatureToValue(features.startOrPause)] = 9;

		// select or back
		featureIndex[convertFeatureToValue(features.selectOrBack)] = 8;

		// x or a
		featureIndex[convertFeatureToValue(features.xOrA)] = 1;

		// o or b
		featureIndex[convertFeatureToValue(features.oOrB)] = 2;

		// square or x
		featureIndex[convertFeatureToValue(features.squareOrX)] = 0;

		// triangle or y
		featureIndex[convertFeatureToValue(features.triangleOrY)] = 3;

		// left shoulder
		featureIndex[convertFeatureToValue(features.leftShoulder)] = 4;

		// right shoulder
		featureIndex[convertFeatureToValue(features.rightShoulder)] = 5;

		// left trigger
		featureIndex[convertFeatureToValue(features.leftTrigger)] = 6;

		// right trigger
		featureIndex[convertFeatureToValue(features.rightTrigger)] = 7;

		// Runs after the default mapping is set, so both are ready before the first getState.
		determineCapabilities();
	}

	/**
	 * Marks the pad as not connected and not Xbox and clears every feature, so getCapability
	 * returns false for all of them.
	 */
	private void determineCapabilities() {
		isConnected = true;

		isXbox = false;
		// no gamepad is connected
		isConnected = false;

		// no features are available
		availableFeatures[convertFeatureToValue(features.dPad)] = false;
		availableFeatures[convertFeatureToValue(features.leftStick)] = false;
		availableFeatures[convertFeatureToValue(features.rightStick)] = false;
		availableFeatures[convertFeatureToValue(features.leftStickButton)] = false;
		availableFeatures[convertFeatureToValue(features.rightStickButton)] = false;
		availableFeatures[convertFeatureToValue(features.startOrPause)] = false;
		availableFeatures[convertFeatureToValue(features.selectOrBack)] = false;
		availableFeatures[convertFeatureToValue(features.xOrA)] = false;
		availableFeatures[convertFeatureToValue(features.oOrB)] = false;
		availableFeatures[convertFeatureToValue(features.squareOrX)] = false;
		availableFeatures[convertFeatureToValue(features.triangleOrY)] = false;
		availableFeatures[convertFeatureToValue(features.leftShoulder)] = false;
		availableFeatures[convertFeatureToValue(features.rightShoulder)] = false;
		availableFeatures[convertFeatureToValue(features.leftTrigger)] = false;
		availableFeatures[convertFeatureToValue(features.rightTrigger)] = false;
	}

	/**
	 * Relies on the enum order: reordering features changes which slot of every per-feature array
	 * a feature uses.
	 */
	public static int convertFeatureToValue(features f) {
		return f.ordinal();
	}

	public static features convertValueToFeature(int f) {
		// out-of-range values fall back to startOrPause
		if (f < 0 || f >= kNumFeatures)
			return features.startOrPause;
		return features_values[f];
	}

	/**
	 * Rebinding only rechecks capabilities; the feature mapping and stored states are kept.
	 */
	public void assign(int gamepadIndex) {
		deviceIndex = gamepadIndex;
		if (deviceIndex < 0 && deviceIndex < 0) {
			deviceIndex = 0;
		}

		determineCapabilities();
	}

	// checks if a particular feature is available
	public boolean getCapability(features f) {
		return availableFeatures[convertFeatureToValue(f)];
	}

	public void resetState() {
		currentState.reset();
		previousState.reset();
	}

	public void getState(double deadzoneRadius, boolean clampRadius) {
		// always need to copy current state to previous state
		previousState.copyState(currentState);

		currentState.getState(deviceIndex, featureIndex, !isXbox);

		// Rescales each stick so pressure starts from 0 at the deadzone edge. With deadzone 0.2
		// and pressure 0.6: (0.6 - 0.2) / 0.8 = 0.5, and both axes scale by 0.5 / 0.6 so the
		// direction is kept. deadzoneRadius is expected to be below 1.0.
		if (deadzoneRadius != 0.0) {
			if (currentState.lStickPressure > deadzoneRadius) {
				double t = currentState.lStickPressure;
				currentState.lStickPressure = (currentState.lStickPressure - deadzoneRadius) / (1.0 - deadzoneRadius);
				double p = currentState.lStickPressure / t;
				currentState.lStickAxisX *= p;
				currentState.lStickAxisY *= p;
			} else
				currentState.lStickAxisX = currentState.lStickAxisY = currentState.lStickPressure = 0.0;

			if (currentState.rStickPressure > deadzoneRadius) {
				double t = currentState.rStickPressure;
				currentState.rStickPressure = (currentState.rStickPressure - deadzoneRadius) / (1.0 - deadzoneRadius);
				double p = currentState.rStickPressure / t;
				currentState.rStickAxisX *= p;
				currentState.rStickAxisY *= p;
			} else
				currentState.rStickAxisX = currentState.rStickAxisY = currentState.rStickPressure = 0.0;
		}

		// Limits pressure to 1.0 and scales the axes by the same factor, e.g. pressure 2.0 halves
		// both axes.
		if (clampRadius) {
			if (currentState.lStickPressure > 1.0) {
				double t = 1.0 / currentState.lStickPressure;
				currentState.lStickPressure = 1.0;
				currentState.lStickAxisX *= t;
				currentState.lStickAxisY *= t;
			}

			if (currentState.rStickPressure > 1.0) {
				double t = 1.0 / currentState.rStickPressure;
				currentState.rStickPressure = 1.0;
				currentState.rStickAxisX *= t;
				currentState.rStickAxisY *= t;
			}
		}
	}

	public int getFeatureIndex(features f) {
		return featureIndex[convertFeatureToValue(f)];
	}

	public void setFeatureIndex(features f, int fi) {
		// ignore negative indices
		if (fi < 0)
			return;

		// ranges of allowed feature indices
		int maximumButtonIndex = kMaxButtons;
		int maximumStickIndex = kMaxSticks;
		int maximumDpadIndex = kMaxDpads;

		// if the choice is the same as what is already here,
		// we don't need to update anything.
		int v = convertFeatureToValue(f);
		// Returning when the index is unchanged also keeps the swap below from being run with
		// equal values.
		int t = featureIndex[v];
		if (fi == t)
			return;

		// ignore invalid indices

		if (f == features.leftStick) {
			if (fi >= maximumStickIndex)
				return; // invalid
			// fi already used by the right stick? if yes, switch left,right over
			if (fi == featureIndex[convertFeatureToValue(features.rightStick)])
				featureIndex[convertFeatureToValue(features.rightStick)] = t;
			// assign fi to be the choice for the lStick
			featureIndex[v] = fi;
			return;
		} else if (f == features.rightStick) {
			if (fi >= maximumStickIndex)
				return; // invalid
			// fi already used by the left stick? if yes, switch left,right over
			if (fi == featureIndex[convertFeatureToValue(features.leftStick)])
				featureIndex[convertFeatureToValue(features.leftStick)] = t;
			// assign fi to be the choice for the rStick
			featureIndex[v] = fi;
			return;
		} else if (f == features.dPad) {
			if (fi >= maximumDpadIndex)
				return;
			// do the assignment
			featureIndex[v] = fi;
			return;
		}

		// not left/right stick, not dPad, so it is button-ish
		if (fi >= maximumButtonIndex)
			return; // invalid

		// if fi is already used, switch the two over
		// by looping until we see fi if some feature has it..
		// *but* don't go over indices of left Stick, right Stick, or DPad...
		for (int i = 0; i < kNumFeatures; i++) {
			features f2 = convertValueToFeature(i);
			if (f2 == features.leftStick || f2 == features.rightStick || f2 == features.dPad)
				continue;
			if (fi == featureIndex[i]) {
				featureIndex[i] = t;
				break;
			}
		}

		// *now* we can do the assignment.....
		featureIndex[v] = fi;

		// Updates currentState only; previousState keeps the old mapping until the next getState.
		// Triggers become digital here: 1.0 when pressed, else 0.0. Every index read is below
		// kMaxButtons by the check above.
		if (!isXbox) {
			// refresh the named button fields from the new mapping

			currentState.lStickPressed = currentState.buttonPressed[featureIndex[features.leftStickButton.ordinal()]];
			currentState.rStickPressed = currentState.buttonPressed[featureIndex[features.rightStickButton.ordinal()]];
			currentState.startPressed = currentState.buttonPressed[featureIndex[features.startOrPause.ordinal()]];
			currentState.selectPressed = currentState.buttonPressed[featureIndex[features.selectOrBack.ordinal()]];
			currentState.xPressed = currentState.buttonPressed[featureIndex[features.xOrA.ordinal()]];
			currentState.oPressed = currentState.buttonPressed[featureIndex[features.oOrB.ordinal()]];
			currentState.squarePressed = currentState.buttonPressed[featureIndex[features.squareOrX.ordinal()]];
			currentState.trianglePressed = currentState.buttonPressed[featureIndex[features.triangleOrY.ordinal()]];
			currentState.lShoulderPressed = currentState.buttonPressed[featureIndex[features.leftShoulder.ordinal()]];
			currentState.rShoulderPressed = currentState.buttonPressed[featureIndex[features.rightShoulder.ordinal()]];
			currentState.lTriggerPressure = (currentState.buttonPressed[featureIndex[features.leftTrigger.ordinal()]] ? 1.0
					: 0.0);
			currentState.rTriggerPressure = (currentState.buttonPressed[featureIndex[features.rightTrigger.ordinal()]]
					? 1.0
					: 0.0);
		}
	}
}
