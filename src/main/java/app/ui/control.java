/*
 * Draws one on-screen UI control and turns touch and gamepad input into value changes and invoke
 * requests. The kind of control, chosen by type, can be an icon, button, checkbox, slider, lever,
 * colour box, popup menu, text box, spinner or frame-rate panel. Shared textured models are built
 * once by classInit, which every constructor calls, then prepared by classStartup and released by
 * classDispose. For each instance, callers set the type, text and dimensions, then call
 * processFrame and renderFrame every frame. A touch runs from processTouchPress through the
 * tracking in processFrame to processTouchRelease, with pointInside deciding which section is hit.
 * Results appear as invokeRequired together with the float or int value, which callers read back.
 */
package app.ui;

import app.core.commands;

import java.text.DecimalFormat;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.model.mdlMaterial;
import rendering.model.mdlModel;
import rendering.model.mdlText;
import rendering.platform.myGamepad;
import rendering.shapes.rectangle;
import rendering.shapes.shape;

import tools.common.colorDef;

/**
 * Instance state is public and read directly by other classes. The render helpers change materials
 * of static models that every control shares, so each draw sets every colour and alpha it relies
 * on before rendering.
 */
public class control
	{
	/**
	 * Selects the render and input path. setType also creates or drops the one sub-object a kind
	 * needs: popup menu, text box, colour or frame-rate panel.
	 */
	public enum controlTypes
		{
		none,
		icon,
		lever,
		slider,
		staticText,
		button,
		checkbox,
		color,
		popupMenu,
		textBox,
		spinner,
		facebook,
		fpsDisplay
		}
	private static final controlTypes[] controlTypes_values = controlTypes.values();

	/**
	 * Ordinals matter. renderIcon uses ordinal minus one as the model group, so pause is group 0,
	 * play group 1, circleFrame group 31 and close group 49. Inserting a constant shifts every
	 * later icon unless classInit adds a shape at the same position.
	 */
	public enum iconTypes
		{
		// Each iconType (except none) maps to a group of iconModel, built in classInit() in this order
		none,
		pause,
		play,
		restart,
		stages,
		checkmark,
		cancel,
		tabLeft,
		tabDown,
		soundOn,
		soundOff,
		help,
		info,
		layout,
		chooseGraphics,
		fullScreenOn,
		fullScreenOff,
		undo,
		trophy,
		cardShape,
		cardFront,
		cardBack,
		cardTable,
		background,
		trash,
		unlock,
		cart,
		plus,
		gamepad,
		options,
		stop,
		menu,
		circleFrame, // drawn as a frame around framed icons
		swap,
		upDown,
		shrink,
		grow,
		redo,
		back,
		forward,
		arrowDown,
		arrowUp,
		axisX,
		axisY,
		axisZ,
		audio,
		hue,
		saturation,
		lightness,
		messiness,
		close
		}
	private static final iconTypes[] iconTypes_values = iconTypes.values();

	// constants
	private static final double kSubControlTimeActive	= 3.5;
	/**
	 * Volume bar timing, in the units of view.elapsedTime. A press opens the bar for
	 * kSubControlTimeActive (3.5). renderIcon keeps it opaque while timeRemaining is at least
	 * kSubControlTimeFade (2.0), then fades it linearly to nothing. So it stays solid for 1.5 and
	 * fades over the last 2.0.
	 */
	private static final double kSubControlTimeFade		= 2.0;

	/**
	 * Size of the slider knob and the colour box in radii. A pressed slider knob is drawn at 2.55,
	 * which is kBoxScale times kBoxEnlarge.
	 */
	private static final double kBoxScale				= 1.5;
	/**
	 * Extra scale applied before the value text of an unpressed slider. Its total then matches the
	 * pressed knob's 2.55, so the number keeps its size either way.
	 */
	private static final double kBoxEnlarge				= 1.7;
	/**
	 * Upward shift, in icon radii, for icons and colour boxes that carry a label below them. It is
	 * public and not final, so it can be reassigned for every control at once.
	 */
	public static double kIconLabelMargin				= 0.2;
	private static final double kMenuFontSize			= 0.85;
	/**
	 * Duration of the value readout. renderTextValue draws it at opacity min(valueTime, 1), so the
	 * text is solid for the first 1.0 of these 2.0 and fades over the last.
	 */
	private static final double kValueTimeFade			= 2.0;

	/**
	 * Pi over 180. It turns the lever direction from degrees into the radians that Math.cos and
	 * Math.sin take in processTouchPress.
	 */
	private static final double kMathDegreesToRadian	= 0.017453292519943295;

	/**
	 * Tint for altColor controls. Button fills use it at 75% and the close icon at 85%.
	 */
	private static float[] kAltColor					= { 0.8f, 0.825f, 0.85f };
	/**
	 * Dimmed tint for icons and labels whose touchRadius is 0, meaning they cannot be touched.
	 */
	private static float[] kLabelColor					= { 0.7f, 0.75f, 0.8f };

	// class variables
	private static boolean classIsInitialized			= false;
	/**
	 * Set only when classStartup prepared every model. classDispose clears both flags, so the next
	 * classInit and classStartup rebuild everything.
	 */
	private static boolean classIsPrepared				= false;

	/**
	 * Icon sheet model. Its groups follow iconTypes order (group = ordinal - 1) and are spread
	 * over three materials with different textures.
	 */
	private static mdlModel iconModel;
	/**
	 * Group 0 is the volume bar and group 1 its knob. renderIcon enables one at a time so that
	 * each is drawn with its own transform.
	 */
	private static mdlModel volumeModel;
	/**
	 * Chevron drawn by renderLever, aimed along the lever direction by camera rotation.
	 */
	private static mdlModel leverModel;
	/**
	 * Group 0 is the box frame and group 1 a green checkmark from the same sheet cell as
	 * iconTypes.checkmark. Checkboxes, sliders and colour boxes all recolour its materials when
	 * they draw.
	 */
	private static mdlModel checkboxModel;
	/**
	 * White square whose first material is recoloured by renderSlider (track and knob fill) and by
	 * renderPalette (the edited colour).
	 */
	private static mdlModel colorboxModel;
	/**
	 * Drawn rotating by renderFrame for spinner controls.
	 */
	private static mdlModel spinnerModel;
	private static mdlModel facebookModel;

	// sections
	public enum sections
		{
		/**
		 * Parts of a control that pointInside can report. primary is the control itself and volume
		 * the pop-out bar of a sound icon. volumeMute is only ever set by processTouchRelease,
		 * when the volume was dragged to zero on a mute command.
		 */
		none,
		primary,
		volume,
		volumeMute,
		}
	private static final sections[] sections_values = sections.values();

	// control data
	// rem: if you add a new variable, remember to add it to the reset() function below
	public control.controlTypes type;
	public commands.commandTypes command;
	public commands.commandTypes inverseCommand;
	/**
	 * Chooses how renderTextValue formats the value (hue in degrees, lightness centred on 0,
	 * uiScale remapped). It also picks the tint of the lever-slider arrows.
	 */
	public commands.valuefTypes valuefType;
	public commands.valueiTypes valueiType;
	/**
	 * Runs 0..1 for unidirectional sliders and the volume bar, and -1..1 for bidirectional
	 * sliders. It is read through getValuef.
	 */
	private double valueFloat;
	/**
	 * User value of the selected popup menu item. processFrame and processTouchRelease update it
	 * when the selection changes, and setValuei pushes it into the menu.
	 */
	private int valueInt;
	/**
	 * Shows values with exactly one decimal, so 45 is drawn as 45.0.
	 */
	private static final DecimalFormat valueFormat = new DecimalFormat("0.0");

	public iconTypes icon;
	public boolean isPopupControl;
	public boolean isSubControl;
	public boolean isAltSub;
	/**
	 * Disabled controls draw at a quarter of their opacity. processTouchPress still hit-tests them
	 * but only tracks them when disableMsg is set.
	 */
	public boolean disabled;
	/**
	 * Hidden controls are skipped by rendering, input and hit testing. reset sets this flag, so
	 * every new control starts hidden.
	 */
	public boolean hidden;
	/**
	 * For checkboxes this flag shows the checkmark, so it doubles as the checked state.
	 */
	public boolean highlighted;
	public boolean pseudoState; // alternate highlight color
	public boolean altColor;
	public boolean altStyle; // alternate label placement
	public boolean canFocus;
	public boolean framed;
	public boolean pulsate;
	public int hiddenBy;
	/**
	 * Built from text by updateLabelModel for label-capable types. reset never touches it; dispose
	 * releases it.
	 */
	public mdlText labelModel;

	public double locX;
	public double locY;
	public double radius;
	/**
	 * Half-size of the hit square. A value of zero also marks the control as untouchable, which
	 * selects the dimmed label colour.
	 */
	public double touchRadius;
	/**
	 * For sliders, the track half-length in radii. setDimensions also passes it to a popup menu as
	 * its width factor.
	 */
	public double radiusFactorX;
	public double radiusFactorY;

	/**
	 * Screen bounds derived by setDimensions. renderFrame uses them for the gamepad focus box and
	 * for the corner where the gamepad symbol is drawn.
	 */
	public double visibleLocX;
	public double visibleLocY;
	public double visibleRadiusX;
	public double visibleRadiusY;

	// Button
	public double factorX; // width factor of the button (0 = fit to the label)
	/**
	 * A value of 0 or 1 leaves button text unscaled.
	 */
	public double textScale;
	/**
	 * Zero means no limit. Otherwise, labels wider than this are squeezed horizontally only.
	 */
	public double maxTextRadius;

	// Popup menu
	public menu popupMenu;

	// Slider
	public double slideRange; // lever travel distance in radii
	/**
	 * In degrees, with 0 along +X. For a sound icon, exactly 90 turns the volume bar vertical.
	 */
	public double direction;
	/**
	 * Bidirectional sliders hold -1..1. Bidirectional levers can be pulled either way and have a
	 * dead zone at the start.
	 */
	public boolean bidirectional;
	/**
	 * A lever slider takes an offset that springs back to the original value on release, and
	 * invokes every frame while moved.
	 */
	public boolean sliderIsLever;

	// Lever
	public double repeatSlowestDuration;
	public double repeatFastestDuration;
	/**
	 * Current repeat interval and the time left until the next lever invoke.
	 */
	private double repeatDuration;
	private double repeatCountdown;
	/**
	 * Track endpoints in screen space, set on each press. The min end is the press point; the max
	 * end lies slideRange*radius away along direction.
	 */
	private double rangeMinX;
	private double rangeMinY;
	private double rangeMaxX;
	private double rangeMaxY;
	/**
	 * How far the lever is pulled along its track: 0 at the start, clamped to 1. It also shifts
	 * the drawn icon and its hit point.
	 */
	private double rangeTrackRatio;

	// Text box
	public textBox boxedText;

	// Icon -- Color
	public colorDef editColor;

	// Icon -- FPS
	public fpsDisplay fpsControl;

	// State
	private double valueTime; // After changing value, display value text for a few seconds
	/**
	 * Time left before the volume bar closes; 0 means closed. It only counts down while no touch
	 * is held.
	 */
	public double timeRemaining;
	/**
	 * Added to touch positions during a slider drag, so the knob keeps the spot where it was
	 * grabbed instead of jumping under the finger.
	 */
	private double touchOffsetX;
	private double touchOffsetY;
	/**
	 * Section hit at the press. Tracking stays good only while the pointer remains in this same
	 * section.
	 */
	public sections trackSection;
	/**
	 * Value at the press. It is restored when a drag leaves its section, and new values within
	 * 0.0001 of it snap back to it.
	 */
	private double originalValueFloat;
	public boolean trackingTouch;
	/**
	 * True while the tracked touch stays on trackSection. A release anywhere else does not invoke.
	 */
	public boolean trackingIsGood;
	/**
	 * Set when the lever is pulled backward past its start point. The pull direction and the drawn
	 * chevron then turn by 180 degrees.
	 */
	public boolean trackingInversed;
	/**
	 * Toggled on release for most controls. For popup menus it mirrors menuIsOpen.
	 */
	public boolean popupOpen;
	/**
	 * Keeps the volume bar shown, bypassing the timer, and stops gamepad releases from toggling
	 * it.
	 */
	public boolean volumeStaysOpen;

	// Gamepad
	public boolean trackingGamePad; // a separate method from trackingTouch so both can be available together
	/**
	 * Also raised during slider and volume drags and on each lever repeat, not only on release.
	 */
	public boolean invokeRequired; // user released control, so apply the change

	/**
	 * Gamepad input whose press starts tracking in processGamepad. With none, only the back and
	 * act buttons can start it.
	 */
	public gamepadTools.gamepadInputs gamepadInput; // local gamepad input reference
	public boolean gamepadBackButton; // gamepad back/cancel button
	public boolean gamepadActButton; // gamepad OK/select button

	// Text
	public String text; // static text label
	public String disableMsg;

	/**
	 * Runs classInit on every construction; only the first call does any work, so the shared
	 * models exist before any control renders. reset(true) then sets every remaining field and
	 * leaves the control hidden.
	 */
	public control()
		{
		classInit();

		text = null;
		disableMsg = null;

		labelModel = null;
		popupMenu = null;
		boxedText = null;
		editColor = null;
		fpsControl = null;

		valueModel = null;

		reset(true);
		}

	// class functions
	public static void classInit()
		{
		// The flag is set before building, so later calls, including the one in every constructor,
		// return at once.
		if (classIsInitialized)
			return;
		classIsInitialized = true;

		// initialize menu class
		menu.classInit();

		// load icon model
		int matIndex, shapeIndex;

		iconModel = new mdlModel();

		// First material uses the main button sheet. White diffuse lets renderIcon tint it per
		// control; culling is off and depth suppressed, as on every UI material here.
		matIndex = iconModel.addNewMaterial();
		iconModel.materialArray[matIndex].materialDiffuse[0] =
			iconModel.materialArray[matIndex].materialDiffuse[1] =
			iconModel.materialArray[matIndex].materialDiffuse[2] = 1.0f;
		iconModel.materialArray[matIndex].culling = mdlMaterial.cullType.noCull;
		iconModel.materialArray[matIndex].suppressDepth = true;
		iconModel.materialArray[matIndex].setTexture(mdlMaterial.targetMap.diffuse, "[APP_DATA]/", "ui/buttons.png");

		// addShape returns the new group index, and groups are added in iconTypes order. The first
		// 32 walk a 4 by 8 grid of 0.25 by 0.125 cells, down each column, starting with the column
		// at 0.75 and moving left. The very first cell is pause, group 0.
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.75, 0.0, 1.0, 0.125, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.75, 0.125, 1.0, 0.25, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.75, 0.25, 1.0, 0.375, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.75, 0.375, 1.0, 0.5, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.75, 0.5, 1.0, 0.625, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.75, 0.625, 1.0, 0.75, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.75, 0.75, 1.0, 0.875, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.75, 0.875, 1.0, 1.0, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.0, 0.75, 0.125, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.125, 0.75, 0.25, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.25, 0.75, 0.375, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.375, 0.75, 0.5, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.5, 0.75, 0.625, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.625, 0.75, 0.75, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.75, 0.75, 0.875, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.875, 0.75, 1.0, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.25, 0.0, 0.5, 0.125, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.25, 0.125, 0.5, 0.25, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.25, 0.25, 0.5, 0.375, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.25, 0.375, 0.5, 0.5, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.25, 0.5, 0.5, 0.625, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.25, 0.625, 0.5, 0.75, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.25, 0.75, 0.5, 0.875, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.25, 0.875, 0.5, 1.0, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.0, 0.0, 0.25, 0.125, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.0, 0.125, 0.25, 0.25, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.0, 0.25, 0.25, 0.375, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.0, 0.375, 0.25, 0.5, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.0, 0.5, 0.25, 0.625, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.0, 0.625, 0.25, 0.75, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.0, 0.75, 0.25, 0.875, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.0, 0.875, 0.25, 1.0, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		// swap
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.875, 0.75, 1.0, false), 0, -1);
		// From swap through arrowUp, the groups reuse cells already added above. renderIcon
		// rotates or mirrors them so the same artwork serves several icons.
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		// upDown
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.75, 0.75, 0.875, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		// shrink
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.875, 0.75, 1.0, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		// grow
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.75, 0.75, 0.875, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		// redo
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.25, 0.0, 0.5, 0.125, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		// back
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.25, 0.0, 0.5, 0.125, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		// forward
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.25, 0.0, 0.5, 0.125, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		// arrowDown & arrowUp
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.75, 0.125, 1.0, 0.25, false), 0, -1);
		// arrowDown and arrowUp share one cell and are told apart by opposite 90-degree rotations
		// in renderIcon.
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.75, 0.125, 1.0, 0.25, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		// Second sheet: 8 groups on a 2 by 4 grid of 0.5 by 0.25 cells, right column first. These
		// are axisX through messiness, groups 41 to 48.
		matIndex = iconModel.addNewMaterial();
		iconModel.materialArray[matIndex].materialDiffuse[0] =
			iconModel.materialArray[matIndex].materialDiffuse[1] =
			iconModel.materialArray[matIndex].materialDiffuse[2] = 1.0f;
		iconModel.materialArray[matIndex].culling = mdlMaterial.cullType.noCull;
		iconModel.materialArray[matIndex].suppressDepth = true;
		iconModel.materialArray[matIndex].setTexture(mdlMaterial.targetMap.diffuse, "[APP_DATA]/", "ui/buttons2.png");

		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.0, 1.0, 0.25, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.25, 1.0, 0.5, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.5, 1.0, 0.75, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.5, 0.75, 1.0, 1.0, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.0, 0.0, 0.5, 0.25, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.0, 0.25, 0.5, 0.5, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.0, 0.5, 0.5, 0.75, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;
		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0.0, 0.75, 0.5, 1.0, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		// Third material holds a single full-texture group: the close icon, group 49.
		matIndex = iconModel.addNewMaterial();
		iconModel.materialArray[matIndex].materialDiffuse[0] =
			iconModel.materialArray[matIndex].materialDiffuse[1] =
			iconModel.materialArray[matIndex].materialDiffuse[2] = 1.0f;
		iconModel.materialArray[matIndex].culling = mdlMaterial.cullType.noCull;
		iconModel.materialArray[matIndex].suppressDepth = true;
		iconModel.materialArray[matIndex].setTexture(mdlMaterial.targetMap.diffuse, "[APP_DATA]/", "ui/buttons-close.png");

		shapeIndex = iconModel.addShape(new rectangle(-1, -1, 1, 1, 0, 0, 1, 1, false), 0, -1);
		iconModel.groupArray[shapeIndex].materialIndex = matIndex;

		// setReadyState completes the model. classStartup later prepares it for rendering.
		iconModel.setReadyState();


		// volume icon
		volumeModel = new mdlModel();

		// Volume bar is group 0; the knob, group 1, is added next and drawn separately by
		// renderIcon.
		shapeIndex = volumeModel.addShape(new rectangle(-0.5, 0.0, 0.5, 8.0, 0.0, 0.0, 1.0, 1.0, false), 0, -1);
		matIndex = volumeModel.addNewMaterial();
		volumeModel.groupArray[shapeIndex].materialIndex = matIndex;
		volumeModel.materialArray[matIndex].setTexture(mdlMaterial.targetMap.diffuse, "[APP_DATA]/", "ui/volume-control.png");
		volumeModel.materialArray[matIndex].culling = mdlMaterial.cullType.noCull;
		volumeModel.materialArray[matIndex].suppressDepth = true;

		shapeIndex = volumeModel.addShape(new rectangle(1, 1, 1), 0, -1);
		matIndex = volumeModel.addNewMaterial();
		volumeModel.groupArray[shapeIndex].materialIndex = matIndex;
		volumeModel.materialArray[matIndex].setTexture(mdlMaterial.targetMap.diffuse, "[APP_DATA]/", "ui/volume-knob.png");
		volumeModel.materialArray[matIndex].culling = mdlMaterial.cullType.noCull;
		volumeModel.materialArray[matIndex].suppressDepth = true;

		volumeModel.setReadyState();


		// lever model
		leverModel = new mdlModel();

		// Hand-built chevron. Its vertices are (-0.5,-1), (0.25,0), (-0.5,1) and the tip (0.5,0),
		// joined as triangles (0,3,1) and (2,1,3) that share the edge from vertex 1 to vertex 3.
		// It points along +X, so rotating the camera by direction aims it.
		shape myShape = new shape();
		myShape.numVertices = 4;
		myShape.locArray = new float[(myShape.numVertices * 3)];

		myShape.locArray[0] = -0.5f;
		myShape.locArray[1] = -1.0f;
		myShape.locArray[2] = 0.0f;
		myShape.locArray[3] = 0.25f;
		myShape.locArray[4] = 0.0f;
		myShape.locArray[5] = 0.0f;
		myShape.locArray[6] = -0.5f;
		myShape.locArray[7] = 1.0f;
		myShape.locArray[8] = 0.0f;
		myShape.locArray[9] = 0.5f;
		myShape.locArray[10] = 0.0f;
		myShape.locArray[11] = 0.0f;

		myShape.indiceArray = new int[6];
		myShape.indiceArray[myShape.numIndices++] = 0;
		myShape.indiceArray[myShape.numIndices++] = 3;
		myShape.indiceArray[myShape.numIndices++] = 1;
		myShape.indiceArray[myShape.numIndices++] = 2;
		myShape.indiceArray[myShape.numIndices++] = 1;
		myShape.indiceArray[myShape.numIndices++] = 3;

		shapeIndex = leverModel.addShape(myShape, 0, -1);
		matIndex = leverModel.addNewMaterial();
		leverModel.groupArray[shapeIndex].materialIndex = matIndex;
		// Same orange that icons, labels and checkboxes use while pressed.
		leverModel.materialArray[matIndex].materialDiffuse[0] = 1.0f;
		leverModel.materialArray[matIndex].materialDiffuse[1] = 0.7f;
		leverModel.materialArray[matIndex].materialDiffuse[2] = 0.2f;
		leverModel.materialArray[matIndex].culling = mdlMaterial.cullType.noCull;
		leverModel.materialArray[matIndex].suppressDepth = true;

		leverModel.setReadyState();


		// check box model
		checkboxModel = new mdlModel();

		shapeIndex = checkboxModel.addShape(new rectangle(0.5, 0.5, 1), 0, -1);
		matIndex = checkboxModel.addNewMaterial();
		checkboxModel.groupArray[shapeIndex].materialIndex = matIndex;
		checkboxModel.materialArray[matIndex].materialDiffuse[0] =
			checkboxModel.materialArray[matIndex].materialDiffuse[1] =
			checkboxModel.materialArray[matIndex].materialDiffuse[2] = 1.0f;
		checkboxModel.materialArray[matIndex].culling = mdlMaterial.cullType.noCull;
		checkboxModel.materialArray[matIndex].suppressDepth = true;
		checkboxModel.materialArray[matIndex].setTexture(mdlMaterial.targetMap.diffuse, "[APP_DATA]/", "ui/box-frame.png");

		// This cell, 0.75..1.0 by 0.5..0.625, is the checkmark cell of the first icon sheet. Green
		// diffuse tints it.
		shapeIndex = checkboxModel.addShape(new rectangle(-0.5, -0.5, 1, 1, 0.75, 0.5, 1.0, 0.625, false), 0, -1);
		matIndex = checkboxModel.addNewMaterial();
		checkboxModel.groupArray[shapeIndex].materialIndex = matIndex;
		checkboxModel.materialArray[matIndex].materialDiffuse[0] =
			checkboxModel.materialArray[matIndex].materialDiffuse[2] = 0.0f;
		checkboxModel.materialArray[matIndex].materialDiffuse[1] = 1.0f;
		checkboxModel.materialArray[matIndex].culling = mdlMaterial.cullType.noCull;
		checkboxModel.materialArray[matIndex].suppressDepth = true;
		checkboxModel.materialArray[matIndex].setTexture(mdlMaterial.targetMap.diffuse, "[APP_DATA]/", "ui/buttons.png");

		checkboxModel.setReadyState();


		// colorbox model
		colorboxModel = new mdlModel();

		shapeIndex = colorboxModel.addShape(new rectangle(1, 1, 1), 0, -1);
		matIndex = colorboxModel.addNewMaterial();
		colorboxModel.groupArray[shapeIndex].materialIndex = matIndex;
		colorboxModel.materialArray[matIndex].materialDiffuse[0] =
			colorboxModel.materialArray[matIndex].materialDiffuse[1] =
			colorboxModel.materialArray[matIndex].materialDiffuse[2] = 1.0f;
		colorboxModel.materialArray[matIndex].culling = mdlMaterial.cullType.noCull;
		colorboxModel.materialArray[matIndex].suppressDepth = true;

		matIndex = colorboxModel.addNewMaterial();
		colorboxModel.materialArray[matIndex].materialDiffuse[0] =
			colorboxModel.materialArray[matIndex].materialDiffuse[1] =
			colorboxModel.materialArray[matIndex].materialDiffuse[2] = 0.0f;
		colorboxModel.materialArray[matIndex].materialAlpha = 0.5f;
		colorboxModel.materialArray[matIndex].culling = mdlMaterial.cullType.noCull;
		colorboxModel.materialArray[matIndex].suppressDepth = true;
		colorboxModel.materialArray[matIndex].textureRepeat = false;
		colorboxModel.materialArray[matIndex].setTexture(mdlMaterial.targetMap.diffuse, "[APP_DATA]/", "ui/linear-fade.png");

		colorboxModel.setReadyState();


		// spinner model
		spinnerModel = new mdlModel();

		shapeIndex = spinnerModel.addShape(new rectangle(1, 1, 1), 0, -1);
		matIndex = spinnerModel.addNewMaterial();
		spinnerModel.groupArray[shapeIndex].materialIndex = matIndex;
		spinnerModel.materialArray[matIndex].materialDiffuse[0] = 0.925f;
		spinnerModel.materialArray[matIndex].materialDiffuse[1] = 0.95f;
		spinnerModel.materialArray[matIndex].materialDiffuse[2] = 0.975f;
		spinnerModel.materialArray[matIndex].culling = mdlMaterial.cullType.noCull;
		spinnerModel.materialArray[matIndex].suppressDepth = true;
		spinnerModel.materialArray[matIndex].textureRepeat = false;
		spinnerModel.materialArray[matIndex].setTexture(mdlMaterial.targetMap.diffuse, "[APP_DATA]/", "ui/spinner.png");

		spinnerModel.setReadyState();


		// facebook model
		facebookModel = new mdlModel();

		shapeIndex = facebookModel.addShape(new rectangle(1, 1, 1), 0, -1);
		matIndex = facebookModel.addNewMaterial();
		facebookModel.groupArray[shapeIndex].materialIndex = matIndex;
		facebookModel.materialArray[matIndex].culling = mdlMaterial.cullType.noCull;
		facebookModel.materialArray[matIndex].suppressDepth = true;
		facebookModel.materialArray[matIndex].textureRepeat = false;
		facebookModel.materialArray[matIndex].setTexture(mdlMaterial.targetMap.diffuse, "[APP_DATA]/", "ui/facebook.png");

		facebookModel.setReadyState();
		return;
		}

	/**
	 * Returns false until classInit has run. The prepared flag is raised first and cleared by any
	 * failure, yet every model is still attempted. After a failure the flag stays false, so the
	 * next call retries all of them.
	 */
	public static boolean classStartup()
		{
		if (!classIsInitialized)
			return false;
		if (classIsPrepared)
			return true;
		classIsPrepared = true;

		if (!menu.classStartup())
			classIsPrepared = false;

		if (!renderer.prepareModelForRender(iconModel))
			classIsPrepared = false;
		if (!renderer.prepareModelForRender(volumeModel))
			classIsPrepared = false;
		if (!renderer.prepareModelForRender(leverModel))
			classIsPrepared = false;
		if (!renderer.prepareModelForRender(checkboxModel))
			classIsPrepared = false;
		if (!renderer.prepareModelForRender(colorboxModel))
			classIsPrepared = false;
		if (!renderer.prepareModelForRender(spinnerModel))
			classIsPrepared = false;
		if (!renderer.prepareModelForRender(facebookModel))
			classIsPrepared = false;

		return classIsPrepared;
		}

	/**
	 * Releases the menu class and every shared model and clears both flags, so a later classInit
	 * and classStartup start from scratch. It does nothing if classInit never ran.
	 */
	public static void classDispose()
		{
		if (!classIsInitialized)
			return;

		menu.classDispose();

		if (iconModel != null)
			{
			iconModel.dispose();
			iconModel = null;
			}
		if (volumeModel != null)
			{
			volumeModel.dispose();
			volumeModel = null;
			}
		if (leverModel != null)
			{
			leverModel.dispose();
			leverModel = null;
			}
		if (checkboxModel != null)
			{
			checkboxModel.dispose();
			checkboxModel = null;
			}
		if (colorboxModel != null)
			{
			colorboxModel.dispose();
			colorboxModel = null;
			}
		if (spinnerModel != null)
			{
			spinnerModel.dispose();
			spinnerModel = null;
			}
		if (facebookModel != null)
			{
			facebookModel.dispose();
			facebookModel = null;
			}

		classIsInitialized = false;
		classIsPrepared = false;
		return;
		}

	// private control routines
	private mdlText valueModel;
	/**
	 * Draws valueFloat as one-decimal text at the current camera origin while valueTime is
	 * running. The default shows a percentage. Hue types are multiplied by 360 to show degrees,
	 * lightness maps 0..1 onto -100..100, and uiScale maps v to v*0.5+0.5 first.
	 */
	private void renderTextValue(renderer view)
		{
		if (valueTime == 0.0)
			return;

		// temp
		mdlMaterial styleMat;
		int scaleInt;
		boolean centered;
		double tempFloat;

		// values
		double valueScale = 100.0;
		centered = false;

		switch (valuefType)
			{
			case cardFrontColorHue:
			case cardBackColorHue:
			case cardBackColor2Hue:
			case cardTableColorHue:
			case cardTableGridColorHue:
			case backgroundColorHue:
			case backgroundColor2Hue:
				// degrees
				valueScale = 360.0;
				break;

			case cardFrontColorLit:
			case cardBackColorLit:
			case cardBackColor2Lit:
			case cardTableColorLit:
			case cardTableGridColorLit:
			case backgroundColorLit:
			case backgroundColor2Lit:
				// lightness is shown centered around 0
				centered = true;
				break;

			default:
				break;
			}

		// draw volume value
		if (valueModel == null)
			{
			// create text model
			valueModel = new mdlText(null);
			// Built on first use and disposed by reset(true). The style material gives it a pale
			// blue-white tint.
			styleMat = valueModel.getStyleMat(0, true);
			styleMat.materialDiffuse[0] = 0.9f;
			styleMat.materialDiffuse[1] = 0.95f;
			styleMat.materialDiffuse[2] = 1.0f;

			valueModel.setReadyState();
			}

		// Maps 0..1 onto -1..1. For example, a lightness of 0.2 becomes -0.6 and is shown as
		// -60.0.
		if (centered)
			tempFloat = valueFloat * 2.0 - 1.0;
		else
			tempFloat = valueFloat;

		if (valuefType == commands.valuefTypes.uiScale)
			tempFloat = tempFloat * 0.5 + 0.5;

		// round to one decimal
		scaleInt = (int)(valueScale * tempFloat * 10.0 + (tempFloat < 0.0 ? -0.5 : 0.5));

		// set text
		valueModel.setText(valueFormat.format(scaleInt / 10.0));
		// scaleInt holds tenths, rounded half away from zero. Example: 0.4567 at scale 100 gives
		// 456.7 + 0.5, truncated to 457, shown as 45.7. Likewise -0.6 gives -600.5, truncated
		// toward zero to -600, shown as -60.0. Opacity is min(valueTime, 1).
		valueModel.render(view, (valueTime > 1.0 ? 1.0 : valueTime));
		return;
		}

	/**
	 * Draws the chevron only while an enabled lever is tracked by a good touch or by the gamepad.
	 * It is called from renderIcon with the camera already at the icon, scaled by radius and
	 * shifted by the current pull.
	 */
	private void renderLever(renderer view)
		{
		// temp
		camera activeCamera = view.activeCamera;
		double tempFloat;

		// don't draw
		if (type != controlTypes.lever || slideRange == 0.0f)
			return;
		if ((!trackingTouch || !trackingIsGood) && !trackingGamePad)
			return;
		if (disabled)
			return;

		// Fraction of the repeat interval already elapsed: 0 right after an invoke, 1 when the
		// next one fires. It is scaled by the track left beyond the pull, so the chevron sweeps
		// outward once per repeat. Example: slideRange 2, ratio 0.5 and half the interval gone
		// give 0.5, drawn at 2.0 radii.
		tempFloat = (repeatDuration - repeatCountdown) / repeatDuration;
		tempFloat *= (slideRange * (1.0 - rangeTrackRatio));

		// Before a bidirectional lever is pulled, a second, smaller chevron points the opposite
		// way to show that both directions work.
		if (bidirectional && rangeTrackRatio == 0.0f)
			{
			// ghost bi-directional lever
			activeCamera.push();
			activeCamera.setAngle((trackingInversed? direction : direction + 180.0), 0.0f, 0.0f, 1.0f);
			activeCamera.setLoc(tempFloat + 1.5, 0.0f, 0.0f);
			activeCamera.setScale(0.5f);
			leverModel.render(view);
			activeCamera.pop();
			}

		// draw lever
		activeCamera.setAngle((trackingInversed? direction + 180.0 : direction), 0.0f, 0.0f, 1.0f);
		// Starts 1.5 radii out from the icon centre, plus the sweep computed above.
		activeCamera.setLoc(tempFloat + 1.5, 0.0f, 0.0f);
		activeCamera.setScale(0.5f);
		leverModel.render(view);
		return;
		}

	/**
	 * Draws the icon itself. Sound icons also get their volume bar, and pulled levers move the
	 * icon along the track and add the chevron.
	 */
	private void renderIcon(renderer view)
		{
		// icon template
		if (icon == iconTypes.none)
			return;

		// temp
		camera activeCamera = view.activeCamera;
		mdlMaterial iconMat;
		double tempFloat;
		int templ;

		// set icon color
		templ = icon.ordinal() - iconTypes.none.ordinal() - 1;
		// templ is the group index, ordinal minus one (play, ordinal 2, is group 1). All icons
		// from one sheet share this material, so colour and alpha are rewritten on every call. A
		// branch that left a channel unset would show the previous control's colour.
		iconMat = iconModel.materialArray[iconModel.groupArray[templ].materialIndex];
		iconMat.materialAlpha = 1.0f;
		// Colour priority: pressed (orange), then highlighted (green, paler with pseudoState),
		// then altColor, then the grey close icon, then dimmed for untouchable icons, else white.
		if ((trackingTouch && trackingIsGood && trackSection == sections.primary) || trackingGamePad)
			{
			iconMat.materialDiffuse[0] = 1.0f;
			iconMat.materialDiffuse[1] = 0.7f;
			iconMat.materialDiffuse[2] = 0.2f;
			}
		else if (highlighted)
			{
			if (pseudoState)
				{
				iconMat.materialDiffuse[0] = 0.9f;
				iconMat.materialDiffuse[1] = 1.0f;
				iconMat.materialDiffuse[2] = 0.6f;
				}
			else
				{
				iconMat.materialDiffuse[0] = 0.7f;
				iconMat.materialDiffuse[1] = 1.0f;
				iconMat.materialDiffuse[2] = 0.2f;
				}
			}
		else if (altColor && icon == iconTypes.close)
			{
			iconMat.materialDiffuse[0] = kAltColor[0] * 0.85f;
			iconMat.materialDiffuse[1] = kAltColor[1] * 0.85f;
			iconMat.materialDiffuse[2] = kAltColor[2] * 0.85f;
			}
		else if (altColor)
			{
			iconMat.materialDiffuse[0] = kAltColor[0];
			iconMat.materialDiffuse[1] = kAltColor[1];
			iconMat.materialDiffuse[2] = kAltColor[2];
			}
		else if (icon == iconTypes.close)
			{
			iconMat.materialDiffuse[0] =
				iconMat.materialDiffuse[1] =
				iconMat.materialDiffuse[2] = 0.75f;
			}
		else if (touchRadius == 0.0f)
			{
			iconMat.materialDiffuse[0] = kLabelColor[0];
			iconMat.materialDiffuse[1] = kLabelColor[1];
			iconMat.materialDiffuse[2] = kLabelColor[2];
			}
		else
			{
			iconMat.materialDiffuse[0] =
			iconMat.materialDiffuse[1] =
			iconMat.materialDiffuse[2] = 1.0f;
			}
		// Disabled icons keep their colour at a quarter of the alpha.
		if (disabled)
			iconMat.materialAlpha *= 0.25f;

		// set origin and save state
		activeCamera.push();
		activeCamera.setLoc(locX, locY, 0.0);

		// volume
		if (icon == iconTypes.soundOn || icon == iconTypes.soundOff)
			{
			// The bar shows while volumeStaysOpen is set or the timer runs. Below
			// kSubControlTimeFade the alpha falls linearly, so timeRemaining 1.0 gives 0.5;
			// disabled quarters that, and the knob copies the result.
			if (volumeStaysOpen || timeRemaining != 0.0f)
				{
				// set volume models
				if (volumeStaysOpen || timeRemaining >= kSubControlTimeFade)
					volumeModel.materialArray[0].materialAlpha = 1.0f;
				else
					volumeModel.materialArray[0].materialAlpha = (float)(timeRemaining / kSubControlTimeFade);
				if (disabled)
					volumeModel.materialArray[0].materialAlpha *= 0.25f;
				volumeModel.materialArray[1].materialAlpha = volumeModel.materialArray[0].materialAlpha;

				if (trackingTouch && trackingIsGood && trackSection == sections.volume)
					{
					volumeModel.materialArray[1].materialDiffuse[0] = 1.0f;
					volumeModel.materialArray[1].materialDiffuse[1] = 0.7f;
					volumeModel.materialArray[1].materialDiffuse[2] = 0.2f;
					}
				else
					volumeModel.materialArray[1].materialDiffuse[0] =
						volumeModel.materialArray[1].materialDiffuse[1] =
						volumeModel.materialArray[1].materialDiffuse[2] = 1.0f;

				// Knob scale grows from 0.25 at volume 0 to 0.5 at full volume.
				tempFloat = 0.25f + 0.25f * valueFloat;

				// draw volume bar
				activeCamera.push();

				// The bar's origin sits 2 radii from the icon centre, rotated to run upward when
				// direction is 90.
				activeCamera.setScale(radius);
				if (direction == 90.0)
					{
					activeCamera.setLoc(0.0, 2.0, 0.0);
					activeCamera.setAngle(90.0, 0.0f, 0.0f, 1.0f);
					}
				else
					activeCamera.setLoc(2.0, 0.0, 0.0);
				// Bar and knob share one model, so one group is disabled for each pass.
				volumeModel.groupArray[0].disabled = false;
				volumeModel.groupArray[1].disabled = true;
				volumeModel.render(view);

				// draw volume knob
				activeCamera.push();
				// Knob offset is 0.25 + 7.25*value inside the bar, so 2.25 to 9.5 radii from the
				// icon centre in total. That is the same span pointInside and processFrame map
				// onto the volume.
				activeCamera.setLoc(0.25 + 7.25 * valueFloat, 0.0f, 0.0f);
				activeCamera.setScale(tempFloat);

				volumeModel.groupArray[0].disabled = true;
				volumeModel.groupArray[1].disabled = false;
				volumeModel.render(view);
				activeCamera.pop();

				// draw value text
				activeCamera.setLoc(0.25 + 7.25 * valueFloat, 1.1, 0.0f);
				// Value readout sits just above the knob and follows it.
				activeCamera.setScale(0.75f);
				renderTextValue(view);

				activeCamera.pop();
				}
			}

		// lever
		if (type == controlTypes.lever && slideRange != 0.0f)
			{
			// A pulled lever shifts everything drawn after this, the icon included, by
			// slideRange*radius*ratio along the possibly inverted direction. Rotating back
			// afterwards keeps the icon upright, and pointInside shifts its hit point to match.
			if (rangeTrackRatio != 0.0f)
				{
				tempFloat = (trackingInversed? direction + 180.0 : direction);
				activeCamera.setAngle(tempFloat, 0.0f, 0.0f, 1.0f);
				activeCamera.setLoc(slideRange * radius * rangeTrackRatio, 0.0f, 0.0f);
				activeCamera.setAngle(-tempFloat, 0.0f, 0.0f, 1.0f);
				}

			// renderLever sets angle, position and scale, so it runs inside its own push and pop.
			activeCamera.push();
			activeCamera.setScale(radius);
			renderLever(view);
			activeCamera.pop();
			}

		// icon scale
		if ((trackingTouch && trackingIsGood && trackSection == sections.primary) || trackingGamePad)
			activeCamera.setScale(radius * 1.08);
		else
			activeCamera.setScale(radius);

		// framed?
		if (framed)
			{
			// Draws the circleFrame group 15% larger behind the icon.
			int frameGroup = iconTypes.circleFrame.ordinal() - iconTypes.none.ordinal() - 1;
			activeCamera.push();
			activeCamera.setScale(1.15);
			iconModel.renderGroup(view, frameGroup);
			activeCamera.pop();
			}

		// move icon up to make room for the label
		if (text != null && !altStyle)
			activeCamera.setLoc(0.0, kIconLabelMargin, 0.0);

		// swap
		if (icon == iconTypes.swap)
			{
			// Turns the shared cells into their own icons. swap and upDown are tilted 45 degrees
			// either way, arrows turn 90 degrees, and shrink, grow, redo and forward mirror
			// through a negative X scale.
			activeCamera.setAngle(-45.0, 0.0f, 0.0f, 1.0f);
			}

		// updown
		else if (icon == iconTypes.upDown)
			{
			activeCamera.setAngle(45.0, 0.0f, 0.0f, 1.0f);
			}

		// shrink, grow
		else if (icon == iconTypes.shrink || icon == iconTypes.grow)
			{
			activeCamera.setScale(-1.0, 1.0, 1.0);
			}

		// arrowDown
		else if (icon == iconTypes.arrowDown)
			{
			activeCamera.setAngle(-90.0, 0.0f, 0.0f, 1.0f);
			}

		// arrowUp
		else if (icon == iconTypes.arrowUp)
			{
			activeCamera.setAngle(90.0, 0.0f, 0.0f, 1.0f);
			}

		// forward, redo
		else if (icon == iconTypes.redo || icon == iconTypes.forward)
			{
			activeCamera.setScale(-1.0, 1.0, 1.0);
			}

		// icon
		iconModel.renderGroup(view, templ);

		activeCamera.pop();
		return;
		}

	/**
	 * Draws labelModel, or nothing when the label is missing or empty. Icon and colour box labels
	 * are drawn at 0.35 of radius below the icon, or to its right when altStyle is set.
	 */
	private void renderStaticText(renderer view)
		{
		// temp
		camera activeCamera = view.activeCamera;
		mdlMaterial labelMat;
		double tempFloat;
		boolean adjustPosition;

		// don't draw
		if (labelModel == null || labelModel.textString.length() == 0)
			return;

		// adjust position of label to make room for an icon?
		adjustPosition = (type == controlTypes.icon || type == controlTypes.color);

		// text scale
		tempFloat = radius;

		// smaller label below an icon
		if (adjustPosition && !altStyle)
			tempFloat *= 0.35;

		// set origin and save state
		activeCamera.push();
		// Pressed labels are scaled by 1.08, like their icons, so the offsets below scale with
		// them.
		activeCamera.setLoc(locX, locY, 0.0f);

		// scale
		if ((trackingTouch && trackingIsGood && trackSection == sections.primary) || trackingGamePad)
			activeCamera.setScale(1.08 * tempFloat);
		else
			activeCamera.setScale(tempFloat);

		// shift down for icon
		if (adjustPosition)
			{
			// Right of the icon: the label's radius plus 1.1 label units.
			if (altStyle)
				{
				activeCamera.setLoc(labelRadiusX() + 1.1, -0.06, 0.0f);
				}
			else
				{
				// In label units, radius/tempFloat is one icon radius (1/0.35, about 2.86). So
				// this drops the label below the icon by that much plus 0.65 of the label height.
				// The next line then raises it by the label margin in label units (0.2/0.35, about
				// 0.57), following the icon's own upward shift.
				activeCamera.setLoc(0.0, -(radius / tempFloat + labelModel.fullRadiusY * 0.65), 0.0);
				activeCamera.setLoc(0.0, kIconLabelMargin * radius / tempFloat, 0.0);
				}
			}

		// set text color
		labelMat = labelModel.getStyleMat(0, true);
		// Same colour priority as icons, except that plain static text is never dimmed even with
		// touchRadius 0.
		if ((trackingTouch && trackingIsGood && trackSection == sections.primary) || trackingGamePad)
			{
			labelMat.materialDiffuse[0] = 1.0f;
			labelMat.materialDiffuse[1] = 0.7f;
			labelMat.materialDiffuse[2] = 0.2f;
			}
		else if (highlighted)
			{
			if (pseudoState)
				{
				labelMat.materialDiffuse[0] = 0.9f;
				labelMat.materialDiffuse[1] = 1.0f;
				labelMat.materialDiffuse[2] = 0.6f;
				}
			else
				{
				labelMat.materialDiffuse[0] = 0.7f;
				labelMat.materialDiffuse[1] = 1.0f;
				labelMat.materialDiffuse[2] = 0.2f;
				}
			}
		else if (altColor)
			{
			labelMat.materialDiffuse[0] = kAltColor[0];
			labelMat.materialDiffuse[1] = kAltColor[1];
			labelMat.materialDiffuse[2] = kAltColor[2];
			}
		else if (touchRadius == 0.0f && type != controlTypes.staticText)
			{
			// dimmed color for labels that can't be touched
			labelMat.materialDiffuse[0] = kLabelColor[0];
			labelMat.materialDiffuse[1] = kLabelColor[1];
			labelMat.materialDiffuse[2] = kLabelColor[2];
			}
		else
			labelMat.materialDiffuse[0] =
				labelMat.materialDiffuse[1] =
				labelMat.materialDiffuse[2] = 1.0f;

		// scale text to fit limit?
		if (maxTextRadius != 0.0f && labelModel.fullRadiusX > maxTextRadius)
			activeCamera.setScale(maxTextRadius / labelModel.fullRadiusX, 1.0f, 1.0f);

		// draw text
		labelModel.render(view, (disabled? 0.25 : 1.0));

		// restore initial state
		activeCamera.pop();
		return;
		}

	/**
	 * Draws a rounded rectangle sized to factorX or to the label, with the label on top. Fill
	 * alpha is 0.5 when pressed or highlighted and 0.25 otherwise, and disabled quarters it.
	 */
	private void renderButton(renderer view)
		{
		// temp
		camera activeCamera = view.activeCamera;
		mdlMaterial labelMat;
		float[] fillColor = new float[4];
		float[] shadowColor = new float[4];

		// set color
		// default
		fillColor[3] = 0.5f;

		labelMat = null;
		if (labelModel != null)
			labelMat = labelModel.getStyleMat(0, true);

		// Pressed state uses a dark orange fill under orange text.
		if ((trackingTouch && trackingIsGood) || trackingGamePad)
			{
			fillColor[0] = 0.5f;
			fillColor[1] = 0.35f;
			fillColor[2] = 0.1f;

			if (labelMat != null)
				{
				labelMat.materialDiffuse[0] = 1.0f;
				labelMat.materialDiffuse[1] = 0.7f;
				labelMat.materialDiffuse[2] = 0.2f;
				}
			}
		else if (highlighted)
			{
			if (pseudoState)
				{
				fillColor[0] = 0.45f;
				fillColor[1] = 0.5f;
				fillColor[2] = 0.3f;

				if (labelMat != null)
					{
					labelMat.materialDiffuse[0] = 0.9f;
					labelMat.materialDiffuse[1] = 1.0f;
					labelMat.materialDiffuse[2] = 0.6f;
					}
				}
			else
				{
				fillColor[0] = 0.35f;
				fillColor[1] = 0.5f;
				fillColor[2] = 0.1f;

				if (labelMat != null)
					{
					// highlighted color
					labelMat.materialDiffuse[0] = 0.7f;
					labelMat.materialDiffuse[1] = 1.0f;
					labelMat.materialDiffuse[2] = 0.2f;
					}
				}
			}
		else
			{
			if (altColor)
				{
				fillColor[0] = kAltColor[0] * 0.75f;
				fillColor[1] = kAltColor[1] * 0.75f;
				fillColor[2] = kAltColor[2] * 0.75f;
				}
			else
				{
				fillColor[0] =
					fillColor[1] =
					fillColor[2] = 0.75f;
				}
			fillColor[3] = 0.25f;

			if (labelMat != null)
				{
				// neutral color
				if (altColor)
					{
					labelMat.materialDiffuse[0] = kAltColor[0];
					labelMat.materialDiffuse[1] = kAltColor[1];
					labelMat.materialDiffuse[2] = kAltColor[2];
					}
				else
					{
					labelMat.materialDiffuse[0] =
						labelMat.materialDiffuse[1] =
						labelMat.materialDiffuse[2] = 1.0f;
					}
				}
			}

		// Only the fill alpha is reduced here; the label gets its opacity from the render call.
		if (disabled)
			fillColor[3] *= 0.25f;

		// shadow color
		if (labelMat != null)
			{
			// The shadow copies the label colour chosen above, or white when there is no label.
			shadowColor[0] = labelMat.materialDiffuse[0];
			shadowColor[1] = labelMat.materialDiffuse[1];
			shadowColor[2] = labelMat.materialDiffuse[2];
			shadowColor[3] = (disabled? 0.25f : 1.0f);
			}
		else
			{
			shadowColor[0] =
				shadowColor[1] =
				shadowColor[2] =
				shadowColor[3] = 1.0f;
			}
		// Shadow alpha ends at 0.25, or 0.0625 when disabled.
		shadowColor[3] *= 0.25f;

		// set origin and save state
		activeCamera.push();
		activeCamera.setLoc(locX, locY, 0.0f);

		// Pressed buttons grow by 8%, matching icons and labels.
		if ((trackingTouch && trackingIsGood) || trackingGamePad)
			activeCamera.setScale(radius * 1.08);
		else
			activeCamera.setScale(radius);

		// with label, size the button to the text
		if (labelModel != null)
			{
			// Width in radii is factorX, or the label radius plus 0.2 when factorX is 0. The push
			// keeps the rectangle's transforms from reaching the text.
			activeCamera.push();
			menu.renderRoundedRectScale(view, (factorX == 0.0f)? labelRadiusX() + 0.2 : factorX, 1.0, fillColor, shadowColor, 0.75);
			activeCamera.pop();

			// scale text to fit limit?
			if (maxTextRadius != 0.0f && labelModel.fullRadiusX > maxTextRadius)
				activeCamera.setScale(maxTextRadius / labelModel.fullRadiusX, 1.0f, 1.0f);

			// custom text scale
			if (textScale != 0.0 && textScale != 1.0f)
				activeCamera.setScale(textScale);

			// shift text slightly down
			activeCamera.setLoc(0.0, -0.07, 0.0);

			// draw text
			labelModel.render(view, (disabled? 0.25 : 1.0));
			}
		else
			menu.renderRoundedRectScale(view, (factorX == 0.0f)? 1.2 : factorX, 1.0, fillColor, shadowColor, 0.75);

		// restore initial state
		activeCamera.pop();
		return;
		}

	/**
	 * Draws the shadow, frame, optional checkmark and label, with the label in the same colour as
	 * the frame.
	 */
	private void renderCheckBox(renderer view)
		{
		// temp
		camera activeCamera = view.activeCamera;
		mdlMaterial checkMat;
		mdlMaterial labelMat;

		// get materials
		checkMat = checkboxModel.materialArray[0];
		// checkMat is the frame material shared with sliders and colour boxes, so it is recoloured
		// from scratch here.
		labelMat = (labelModel == null)? null : labelModel.getStyleMat(0, true);

		// set origin and save state
		activeCamera.push();
		activeCamera.setLoc(locX, locY, 0.0f);

		if ((trackingTouch && trackingIsGood) || trackingGamePad)
			activeCamera.setScale(radius * 1.08);
		else
			activeCamera.setScale(radius);

		// shadow
		activeCamera.push();
		// Shadow offset (0.06, -0.075) matches the label shadow set in updateLabelModel. The
		// checkmark group is off for this pass.
		activeCamera.setLoc(0.06, -0.075, 0.0);
		checkMat.materialDiffuse[0] =
			checkMat.materialDiffuse[1] =
			checkMat.materialDiffuse[2] = 0.0f;
		checkMat.materialAlpha = 0.2f;
		checkboxModel.groupArray[1].disabled = true;
		checkboxModel.render(view);
		activeCamera.pop();

		// set color
		if ((trackingTouch && trackingIsGood) || trackingGamePad)
			{
			checkMat.materialDiffuse[0] = 1.0f;
			checkMat.materialDiffuse[1] = 0.7f;
			checkMat.materialDiffuse[2] = 0.2f;
			}
		else if (altColor)
			{
			checkMat.materialDiffuse[0] = kAltColor[0];
			checkMat.materialDiffuse[1] = kAltColor[1];
			checkMat.materialDiffuse[2] = kAltColor[2];
			}
		else
			checkMat.materialDiffuse[0] =
				checkMat.materialDiffuse[1] =
				checkMat.materialDiffuse[2] = 1.0f;

		// Restores the alpha after the shadow pass set it to 0.2.
		checkMat.materialAlpha = (disabled? 0.25f : 1.0f);
		checkboxModel.materialArray[1].materialAlpha = (disabled? 0.25f : 1.0f);
		checkboxModel.groupArray[1].disabled = !highlighted; // hide checkmark
		checkboxModel.render(view);

		// set label color
		if (labelMat != null)
			{
			// Label colour follows the frame, including the pressed orange.
			labelMat.materialDiffuse[0] = checkMat.materialDiffuse[0];
			labelMat.materialDiffuse[1] = checkMat.materialDiffuse[1];
			labelMat.materialDiffuse[2] = checkMat.materialDiffuse[2];
			}

		// draw label
		if (labelModel != null)
			{
			// position text
			activeCamera.setLoc(labelRadiusX() + 1.2, 0.0f, 0.0f);

			// scale text to fit limit?
			if (maxTextRadius != 0.0f && labelModel.fullRadiusX > maxTextRadius)
				activeCamera.setScale(maxTextRadius / labelModel.fullRadiusX, 1.0f, 1.0f);

			// draw text
			labelModel.render(view, (disabled? 0.25 : 1.0));
			}

		// restore initial state
		activeCamera.pop();
		return;
		}

	/**
	 * Draws a grey track, a knob placed by valueFloat, optional lever arrows, and the value
	 * readout above the knob.
	 */
	private void renderSlider(renderer view)
		{
		// temp
		camera activeCamera = view.activeCamera;
		mdlMaterial checkMat;
		mdlMaterial tempMat2;

		int templ;
		double tempFloat;

		// get materials
		checkMat = checkboxModel.materialArray[0];
		tempMat2 = colorboxModel.materialArray[0];

		// Shared checkbox materials are reset here, since other controls may have tinted them.
		checkMat.materialDiffuse[0] =
			checkMat.materialDiffuse[1] =
			checkMat.materialDiffuse[2] = 1.0f;
		checkboxModel.groupArray[1].disabled = true;

		// set origin and save state
		activeCamera.push();
		activeCamera.setLoc(locX, locY, 0.0f);
		activeCamera.setScale(radius);

		// draw track
		tempMat2.materialAlpha = 0.75f;
		if (disabled)
			tempMat2.materialAlpha *= 0.25f;
		tempMat2.materialDiffuse[0] = tempMat2.materialDiffuse[1] = tempMat2.materialDiffuse[2] = 0.5f;
		activeCamera.push();
		// Track reaches radiusFactorX radii each way and is drawn thin.
		activeCamera.setScale(radiusFactorX, 0.08925, 1.0f);
		colorboxModel.render(view);
		activeCamera.pop();
		tempMat2.materialAlpha = 1.0f;

		// offset to matching value
		if (bidirectional)
			tempFloat = radiusFactorX * valueFloat;
		else
			tempFloat = radiusFactorX * (valueFloat * 2.0 - 1.0);
		// Knob offset in radii. Bidirectional sliders use value times radiusFactorX; others first
		// map 0..1 onto -1..1. Value 0.75 with radiusFactorX 4 sits 2 radii right.
		activeCamera.setLoc(tempFloat, 0.0f, 0.0f);

		// set slider color
		checkMat.materialAlpha = 1.0f;
		if (trackingTouch && trackingIsGood && trackSection == sections.primary)
			{
			checkMat.materialDiffuse[0] = 1.0f;
			checkMat.materialDiffuse[1] = 0.7f;
			checkMat.materialDiffuse[2] = 0.2f;
			// A pressed knob is drawn at 2.55 = kBoxScale * kBoxEnlarge.
			activeCamera.setScale(2.55);
			}
		else
			{
			checkMat.materialDiffuse[0] =
				checkMat.materialDiffuse[1] =
				checkMat.materialDiffuse[2] = 1.0f;
			activeCamera.setScale(kBoxScale);
			}
		if (disabled)
			checkMat.materialAlpha *= 0.25f;

		if (disabled)
			tempMat2.materialAlpha *= 0.25f;
		// Knob base is filled white, unlike the colour box, which fills it with editColor.
		tempMat2.materialDiffuse[0] =
			tempMat2.materialDiffuse[1] =
			tempMat2.materialDiffuse[2] = 1.0f;

		// draw slider base
		activeCamera.push();
		activeCamera.setScale(0.45);
		colorboxModel.render(view);
		activeCamera.pop();
		tempMat2.materialAlpha = 1.0f;

		// draw slider frame
		checkboxModel.render(view);

		// draw lever
		if (sliderIsLever)
			{
			// Uses the play icon twice, once mirrored, 0.5 to either side of the knob. Unpressed
			// arrows are dark grey, with the red, green or blue channel raised for the background
			// X, Y or Z angle.
			templ = iconTypes.play.ordinal() - iconTypes.none.ordinal() - 1;

			tempMat2 = iconModel.materialArray[iconModel.groupArray[templ].materialIndex];
			tempMat2.materialAlpha = 1.0f;

			if ((trackingTouch && trackingIsGood && trackSection == sections.primary))
				{
				tempMat2.materialDiffuse[0] = 1.0f;
				tempMat2.materialDiffuse[1] = 0.7f;
				tempMat2.materialDiffuse[2] = 0.2f;
				}
			else
				{
				tempMat2.materialDiffuse[0] = 0.25f;
				tempMat2.materialDiffuse[1] = 0.25f;
				tempMat2.materialDiffuse[2] = 0.25f;

				if (valuefType == commands.valuefTypes.backgroundAngleX)
					tempMat2.materialDiffuse[0] = 1.0f;
				else if (valuefType == commands.valuefTypes.backgroundAngleY)
					tempMat2.materialDiffuse[1] = 1.0f;
				else if (valuefType == commands.valuefTypes.backgroundAngleZ)
					tempMat2.materialDiffuse[2] = 1.0f;
				}
			if (disabled)
				tempMat2.materialAlpha *= 0.25f;

			activeCamera.push();
			activeCamera.setScale(0.3);
			activeCamera.setLoc(0.5, 0.0f, 0.0f);
			iconModel.renderGroup(view, templ);
			activeCamera.setLoc(-1.0, 0.0f, 0.0f);
			activeCamera.setScale(-1.0, 1.0, 1.0);
			iconModel.renderGroup(view, templ);
			activeCamera.pop();
			}

		// draw value text
		if (!trackingTouch || !trackingIsGood || trackSection != sections.primary)
			activeCamera.setScale(kBoxEnlarge);
		// When unpressed, the kBoxEnlarge step brings the total scale to 1.5*1.7 = 2.55, the same
		// as a pressed knob. The readout therefore keeps its size and height in both states.
		activeCamera.setLoc(0.0, 0.62, 0.0f);
		activeCamera.setScale(0.3);
		renderTextValue(view);

		// restore initial state
		activeCamera.pop();
		return;
		}

	/**
	 * Draws a colour box filled with editColor, framed and shadowed, pulsing while its popup is
	 * open. editColor must exist, which setType(color) ensures.
	 */
	private void renderPalette(renderer view)
		{
		// temp
		camera activeCamera = view.activeCamera;
		mdlMaterial checkMat;
		mdlMaterial tempMat2;

		// get materials
		checkMat = checkboxModel.materialArray[0];
		tempMat2 = colorboxModel.materialArray[0];
		checkMat.materialDiffuse[0] =
			checkMat.materialDiffuse[1] =
			checkMat.materialDiffuse[2] = 1.0f;
		checkboxModel.groupArray[1].disabled = true;

		// set origin and save state
		activeCamera.push();
		activeCamera.setLoc(locX, locY, 0.0f);

		// use normal scaling
		if ((trackingTouch && trackingIsGood && trackSection == sections.primary) || trackingGamePad)
			activeCamera.setScale(radius * kBoxScale * 1.08);
		else
			activeCamera.setScale(radius * kBoxScale);

		// move the box up to make room for the label
		if (text != null && !altStyle)
			activeCamera.setLoc(0.0, kIconLabelMargin, 0.0);

		// Extra push so the pulse scales the box alone, not the label margin applied before it.
		activeCamera.push();

		// pulse while the popup is open
		if (popupOpen && !trackingTouch && !trackingGamePad)
			activeCamera.setScale(view.timingCycle(1.5, renderer.cycles.pingPongNeg) * 0.025 + 1.0);

		// shadow
		activeCamera.push();
		activeCamera.setLoc(0.06, -0.075, 0.0);
		checkMat.materialDiffuse[0] =
			checkMat.materialDiffuse[1] =
			checkMat.materialDiffuse[2] = 0.0f;
		checkMat.materialAlpha = 0.2f;
		checkboxModel.render(view);
		activeCamera.pop();

		checkMat.materialAlpha = 1.0f;

		// set frame color
		if ((trackingTouch && trackingIsGood && trackSection == sections.primary) || trackingGamePad)
			{
			checkMat.materialDiffuse[0] = 1.0f;
			checkMat.materialDiffuse[1] = 0.7f;
			checkMat.materialDiffuse[2] = 0.2f;
			}
		else
			checkMat.materialDiffuse[0] =
				checkMat.materialDiffuse[1] =
				checkMat.materialDiffuse[2] = 1.0f;
		if (disabled)
			checkMat.materialAlpha *= 0.25f;

		// draw base
		tempMat2.materialAlpha = (disabled? 0.25f : 1.0f);
		// getRGB writes the edited colour straight into the shared fill material.
		editColor.getRGB(tempMat2.materialDiffuse);
		activeCamera.push();
		activeCamera.setScale(0.45);
		colorboxModel.render(view);
		activeCamera.pop();
		tempMat2.materialAlpha = 1.0f;

		// draw frame
		checkboxModel.render(view);
		checkMat.materialAlpha = 1.0f;
		activeCamera.pop();

		// restore initial state
		activeCamera.pop();
		return;
		}

	/**
	 * Turns gamepad state into tracking and invokeRequired. A press or release is an edge between
	 * previousState and currentState, and analogue inputs count when they cross 0.5. Input is
	 * ignored while disabled or hidden unless already tracking, and while this control's popup
	 * menu is open, since the menu handles its own input.
	 */
	private void processGamepad(renderer view, myGamepad gamepad)
		{
		// ignore disabled or hidden controls unless already tracking
		if ((disabled || hidden) && !trackingGamePad)
			return;

		// an open popup menu handles its own input
		if (type == controlTypes.popupMenu && popupMenu.menuIsOpen)
			return;

		// start tracking when the assigned input is pressed
		if (!trackingGamePad && !trackingTouch)
			{
			// Starts only when neither touch nor gamepad is tracking, so one input cannot restart
			// another's drag.
			switch (gamepadInput)
				{
				case none:
					break;

				case startOrPause:
					if (gamepad.currentState.startPressed &&
						!gamepad.previousState.startPressed)
						trackingGamePad = true;
					break;
				case selectOrBack:
					if (gamepad.currentState.selectPressed &&
						!gamepad.previousState.selectPressed)
						trackingGamePad = true;
					break;
				case xOrA:
					if (gamepad.currentState.xPressed &&
						!gamepad.previousState.xPressed)
						trackingGamePad = true;
					break;
				case oOrB:
					if (gamepad.currentState.oPressed &&
						!gamepad.previousState.oPressed)
						trackingGamePad = true;
					break;
				case squareOrX:
					if (gamepad.currentState.squarePressed &&
						!gamepad.previousState.squarePressed)
						trackingGamePad = true;
					break;
				case triangleOrY:
					if (gamepad.currentState.trianglePressed &&
						!gamepad.previousState.trianglePressed)
						trackingGamePad = true;
					break;
				case leftShoulder:
					if (gamepad.currentState.lShoulderPressed &&
						!gamepad.previousState.lShoulderPressed)
						trackingGamePad = true;
					break;
				case rightShoulder:
					if (gamepad.currentState.rShoulderPressed &&
						!gamepad.previousState.rShoulderPressed)
						trackingGamePad = true;
					break;
				case leftTrigger:
					if (gamepad.currentState.lTriggerPressure > 0.5 &&
						gamepad.previousState.lTriggerPressure <= 0.5)
						trackingGamePad = true;
					break;
				case rightTrigger:
					if (gamepad.currentState.rTriggerPressure > 0.5 &&
						gamepad.previousState.rTriggerPressure <= 0.5)
						trackingGamePad = true;
					break;
				// D-pad directions also need the exact angle: 180 left, 0 right, -90 down, 90 up.
				// The release checks below test only the pressure.
				case dPadLeft:
					if (gamepad.currentState.dpadPressure > 0.5 &&
						gamepad.previousState.dpadPressure <= 0.5 &&
						gamepad.currentState.dpadAngle == 180.0)
						trackingGamePad = true;
					break;
				case dPadRight:
					if (gamepad.currentState.dpadPressure > 0.5 &&
						gamepad.previousState.dpadPressure <= 0.5 &&
						gamepad.currentState.dpadAngle == 0.0)
						trackingGamePad = true;
					break;
				case dPadDown:
					if (gamepad.currentState.dpadPressure > 0.5 &&
						gamepad.previousState.dpadPressure <= 0.5 &&
						gamepad.currentState.dpadAngle == -90.0)
						trackingGamePad = true;
					break;
				case dPadUp:
					if (gamepad.currentState.dpadPressure > 0.5 &&
						gamepad.previousState.dpadPressure <= 0.5 &&
						gamepad.currentState.dpadAngle == 90.0)
						trackingGamePad = true;
					break;
				case dPad:
					if (gamepad.currentState.dpadPressure > 0.5 &&
						gamepad.previousState.dpadPressure <= 0.5)
						trackingGamePad = true;
					break;
				case leftStick:
					if (gamepad.currentState.lStickPressure > 0.5 &&
						gamepad.previousState.lStickPressure <= 0.5)
						trackingGamePad = true;
					break;
				case rightStick:
					if (gamepad.currentState.rStickPressure > 0.5 &&
						gamepad.previousState.rStickPressure <= 0.5)
						trackingGamePad = true;
					break;
				case leftStickButton:
					if (gamepad.currentState.lStickPressed &&
						!gamepad.previousState.lStickPressed)
						trackingGamePad = true;
					break;
				case rightStickButton:
					if (gamepad.currentState.rStickPressed &&
						!gamepad.previousState.rStickPressed)
						trackingGamePad = true;
					break;
				}
			// Back and act buttons start tracking as well as the assigned input.
			if (gamepadBackButton && gamepad.currentState.oPressed && !gamepad.previousState.oPressed)
				trackingGamePad = true;
			if (gamepadActButton && gamepad.currentState.xPressed && !gamepad.previousState.xPressed)
				trackingGamePad = true;

			// start lever tracking
			if (trackingGamePad && type == controlTypes.lever)
				{
				// Same start as a touch press on a lever: no pull, slowest repeat, full countdown.
				// A unidirectional lever also fires at once.
				rangeTrackRatio = 0.0;
				repeatDuration = repeatSlowestDuration;
				repeatCountdown = repeatDuration;
				invokeRequired = !bidirectional;
				}
			}
		else
			{
			// invoke when the assigned input is released
			if (trackingGamePad)
				{
				// The assigned input, back or act, invokes when released.
				switch (gamepadInput)
					{
					case none:
						break;

					case startOrPause:
						if (!gamepad.currentState.startPressed &&
							gamepad.previousState.startPressed)
							invokeRequired = true;
						break;
					case selectOrBack:
						if (!gamepad.currentState.selectPressed &&
							gamepad.previousState.selectPressed)
							invokeRequired = true;
						break;
					case xOrA:
						if (!gamepad.currentState.xPressed &&
							gamepad.previousState.xPressed)
							invokeRequired = true;
						break;
					case oOrB:
						if (!gamepad.currentState.oPressed &&
							gamepad.previousState.oPressed)
							invokeRequired = true;
						break;
					case squareOrX:
						if (!gamepad.currentState.squarePressed &&
							gamepad.previousState.squarePressed)
							invokeRequired = true;
						break;
					case triangleOrY:
						if (!gamepad.currentState.trianglePressed &&
							gamepad.previousState.trianglePressed)
							invokeRequired = true;
						break;
					case leftShoulder:
						if (!gamepad.currentState.lShoulderPressed &&
							gamepad.previousState.lShoulderPressed)
							invokeRequired = true;
						break;
					case rightShoulder:
						if (!gamepad.currentState.rShoulderPressed &&
							gamepad.previousState.rShoulderPressed)
							invokeRequired = true;
						break;
					case leftTrigger:
						if (gamepad.currentState.lTriggerPressure <= 0.5 &&
							gamepad.previousState.lTriggerPressure > 0.5)
							invokeRequired = true;
						break;
					case rightTrigger:
						if (gamepad.currentState.rTriggerPressure <= 0.5 &&
							gamepad.previousState.rTriggerPressure > 0.5)
							invokeRequired = true;
						break;
					case dPadLeft:
						if (gamepad.currentState.dpadPressure <= 0.5 &&
							gamepad.previousState.dpadPressure > 0.5)
							invokeRequired = true;
						break;
					case dPadRight:
						if (gamepad.currentState.dpadPressure <= 0.5 &&
							gamepad.previousState.dpadPressure > 0.5)
							invokeRequired = true;
						break;
					case dPadDown:
						if (gamepad.currentState.dpadPressure <= 0.5 &&
							gamepad.previousState.dpadPressure > 0.5)
							invokeRequired = true;
						break;
					case dPadUp:
						if (gamepad.currentState.dpadPressure <= 0.5 &&
							gamepad.previousState.dpadPressure > 0.5)
							invokeRequired = true;
						break;
					case dPad:
						if (gamepad.currentState.dpadPressure <= 0.5 &&
							gamepad.previousState.dpadPressure > 0.5)
							invokeRequired = true;
						break;
					case leftStick:
						if (gamepad.currentState.lStickPressure <= 0.5 &&
							gamepad.previousState.lStickPressure > 0.5)
							invokeRequired = true;
						break;
					case rightStick:
						if (gamepad.currentState.rStickPressure <= 0.5 &&
							gamepad.previousState.rStickPressure > 0.5)
							invokeRequired = true;
						break;
					case leftStickButton:
						if (!gamepad.currentState.lStickPressed &&
							gamepad.previousState.lStickPressed)
							invokeRequired = true;
						break;
					case rightStickButton:
						if (!gamepad.currentState.rStickPressed &&
							gamepad.previousState.rStickPressed)
							invokeRequired = true;
						break;
					}

				if (gamepadBackButton && !gamepad.currentState.oPressed &&
					gamepad.previousState.oPressed)
					invokeRequired = true;

				if (gamepadActButton && !gamepad.currentState.xPressed &&
					gamepad.previousState.xPressed)
					invokeRequired = true;

				// Lever releases do not invoke. A popup menu toggles itself and clears the invoke.
				// Other controls toggle popupOpen and leave invokeRequired set.
				if (invokeRequired)
					{
					trackingGamePad = false;
					trackSection = sections.primary;
					rangeTrackRatio = 0.0;
					if (type == controlTypes.lever)
						invokeRequired = false;
					else if (type == controlTypes.popupMenu)
						{
						// open or close the popup menu
						popupMenu.toggleOpenClose(false);
						popupOpen = popupMenu.menuIsOpen;
						invokeRequired = false;
						}
					else
						popupOpen = !popupOpen;

					// Unless the bar is pinned open, each release opens the volume bar for the
					// full active time or closes it.
					if ((icon == iconTypes.soundOn || icon == iconTypes.soundOff) && !volumeStaysOpen)
						{
						// toggle the volume slider
						if (timeRemaining == 0.0f)
							timeRemaining = kSubControlTimeActive;
						else
							timeRemaining = 0.0f;
						}
					}
				}
			}

		// slider input
		if (gamepadActButton && type == controlTypes.slider && (gamepad.currentState.rStickAxisX != 0.0 || sliderIsLever))
			{
			// temp
			double valueFloat = 0;

			// get value
			if (sliderIsLever)
				{
				// Lever sliders take the stick position directly, mapped from -1..1 to 0..1 when
				// unidirectional, and the value is resent every frame.
				valueFloat = gamepad.currentState.rStickAxisX;

				// uni-directional levers use a scale of 0 to 1 (bi-directional = -1 to 1)
				if (!bidirectional)
					valueFloat = (valueFloat + 1.0) * 0.5;
				}
			else
				{
				// Plain sliders move by stick times elapsed time, twice as fast when bidirectional
				// because the range is twice as wide. A full stick crosses either range in 1.0 of
				// elapsed time.
				if (bidirectional)
					valueFloat = this.valueFloat + gamepad.currentState.rStickAxisX * 2.0 * view.elapsedTime;
				else
					valueFloat = this.valueFloat + gamepad.currentState.rStickAxisX * view.elapsedTime;
				}

			// clip value to range
			if (!bidirectional && valueFloat < 0.0)
				valueFloat = 0.0;
			else if (valueFloat < -1.0)
				valueFloat = -1.0;
			else if (valueFloat > 1.0)
				valueFloat = 1.0;
			else if (bidirectional && !sliderIsLever)
				{
				// In this else-if chain, snapping applies only when no clamp fired. Bidirectional
				// plain sliders snap to 0 within ±0.05; unidirectional ones snap to 0.5 within
				// 0.491..0.509.
				if (valueFloat < 0.05 && valueFloat > -0.05)
					valueFloat = 0.0;
				}
			else if (!bidirectional && !sliderIsLever && valueFloat < 0.509 && valueFloat > 0.491)
				valueFloat = 0.5;

			// Only a real change, or any lever-slider input, raises invokeRequired.
			if (valueFloat != this.valueFloat || sliderIsLever)
				{
				// slide the slider to the new position
				this.valueFloat = valueFloat;
				invokeRequired = true;
				}

			if (!sliderIsLever)
				valueTime = kValueTimeFade;
			}

		// input for open volume sliders
		if (gamepadActButton && !trackingTouch &&
			(icon == iconTypes.soundOn || icon == iconTypes.soundOff) &&
			(volumeStaysOpen || timeRemaining != 0.0f) &&
			gamepad.currentState.rStickAxisX != 0.0)
			{
			// temp
			double volumeFloat;

			// Full stick moves the volume by 1 per unit of elapsed time, clamped to 0..1. Any
			// change reopens the bar for the full active time.
			volumeFloat = valueFloat + gamepad.currentState.rStickAxisX * view.elapsedTime;

			if (volumeFloat < 0.0)
				volumeFloat = 0.0;
			else if (volumeFloat > 1.0)
				volumeFloat = 1.0;

			if (volumeFloat != valueFloat)
				{
				valueFloat = volumeFloat;
				invokeRequired = true;
				trackSection = sections.volume;
				timeRemaining = kSubControlTimeActive;
				}
			valueTime = kValueTimeFade;
			}

		// text box input
		if (type == controlTypes.textBox && gamepad.currentState.rStickAxisY != 0.0)
			{
			// scroll the text
			boxedText.processMouseWheel(gamepad.currentState.rStickAxisY * -16.0 * view.elapsedTime, 0.0, 0.0, false);
			}
		return;
		}

	/**
	 * reset(true) releases the menu, text box and value text. labelModel is left alone by reset,
	 * so it is disposed here.
	 */
	public void dispose() 
		{
		reset(true);

		if (labelModel != null)
			{
			labelModel.dispose();
			labelModel = null;
			}
		if (popupMenu != null)
			{
			popupMenu.dispose();
			popupMenu = null;
			}
		if (boxedText != null)
			{
			boxedText.dispose();
			boxedText = null;
			}
		if (editColor != null)
			editColor = null;
		if (fpsControl != null)
			fpsControl = null;
		return;
		}

	// Resets the basic variables; a full reset also disposes the sub classes and resets the state
	public void reset(boolean fullReset)
		{
		// local
		if (text != null)
			text = null;
		if (disableMsg != null)
			disableMsg = null;

		// defaults
		// rem: "labelModel" is reset on its own.
		type = controlTypes.none;
		icon = iconTypes.none;
		command = commands.commandTypes.none;
		inverseCommand = commands.commandTypes.none;
		valuefType = commands.valuefTypes.none;
		valueiType = commands.valueiTypes.none;

		locX = 0.0;
		locY = 0.0;

		radius = 1.0;
		touchRadius = 1.0;
		radiusFactorX = 4.0;
		radiusFactorY = 4.0;

		visibleLocX = 0.0;
		visibleLocY = 0.0;
		visibleRadiusX = 1.0;
		visibleRadiusY = 1.0;

		gamepadInput = gamepadTools.gamepadInputs.none;
		gamepadBackButton = false;
		gamepadActButton = false;

		factorX = 0.0;
		textScale = 0.0;
		maxTextRadius = 0.0;

		isPopupControl = false;
		isSubControl = false;
		isAltSub = false;
		disabled = false;
		// Every reset leaves the control hidden; it must be shown before it draws or takes input.
		hidden = true;
		highlighted = false;
		pseudoState = false;
		altColor = false;
		altStyle = false;
		canFocus = false;
		framed = false;
		pulsate = false;
		hiddenBy = -1;

		// only a full reset alters the data below
		if (fullReset)
			{
			// The rest runs only on a full reset, which also clears values and tracking.
			if (popupMenu != null)
				{
				popupMenu.dispose();
				popupMenu = null;
				}
			if (boxedText != null)
				{
				boxedText.dispose();
				boxedText = null;
				}
			if (valueModel != null)
				{
				valueModel.dispose();
				valueModel = null;
				}
			valueTime = 0.0;

			// Lever defaults: a two-radius track, with the repeat interval easing from 0.6 down to
			// 0.1.
			slideRange = 2.0;
			direction = 0.0;
			bidirectional = false;
			sliderIsLever = false;
			repeatSlowestDuration = 0.6;
			repeatFastestDuration = 0.1;
			repeatDuration = repeatSlowestDuration;

			trackSection = sections.none;
			timeRemaining = 0.0; // Automatically close the volume slider after some time
			valueFloat = 0.0;
			valueInt = 0;
			popupOpen = false;
			volumeStaysOpen = false; // keep the volume slider open
			trackingGamePad = false;
			trackingTouch = false;
			trackingIsGood = false;
			trackingInversed = false;

			invokeRequired = false;
			}
		return;
		}

	/**
	 * Clears the flag and closes any popup menu through the menu's own call.
	 */
	public void closePopup()
		{
		popupOpen = false;
		if (popupMenu != null)
			popupMenu.closeMenu(true);
		return;
		}

	/**
	 * Returns at once for the same type, keeping existing sub-objects. Otherwise it creates what
	 * the new type needs and drops the rest, so at most one of popupMenu, boxedText, editColor and
	 * fpsControl remains.
	 */
	public void setType(controlTypes newType)
		{
		if (type == newType)
			return;
		type = newType;
		if (type == controlTypes.popupMenu)
			{
			if (popupMenu == null)
				{
				// fullyOpen and stayOpen are set only when the menu is created; isPopupControl is
				// set on every switch to this type.
				popupMenu = new menu();
				popupMenu.fullyOpen = true;
				popupMenu.stayOpen = true;
				}
			popupMenu.isPopupControl = true;
			}
		else if (popupMenu != null)
			{
			popupMenu.dispose();
			popupMenu = null;
			}
		if (type == controlTypes.textBox)
			{
			if (boxedText == null)
				boxedText = new textBox();
			}
		else if (boxedText != null)
			{
			boxedText.dispose();
			boxedText = null;
			}
		if (type == controlTypes.color)
			{
			if (editColor == null)
				editColor = new colorDef();
			}
		else if (editColor != null)
			editColor = null;
		if (type == controlTypes.fpsDisplay)
			{
			if (fpsControl == null)
				fpsControl = new fpsDisplay();
			}
		else if (fpsControl != null)
			fpsControl = null;
		return;
		}

	/**
	 * Stores the layout, forwards it to a popup menu or text box, and derives the visible bounds.
	 * labelRadiusX builds the label from text, so set type and text first or the bounds use the
	 * old label.
	 */
	public void setDimensions(double newLocX, double newLocY, double newRadius, double newTouchRadius, double newRadiusFactorX, double newRadiusFactorY)
		{
		// screen dimensions
		locX = newLocX;
		locY = newLocY;
		radius = newRadius;
		touchRadius = newTouchRadius;
		radiusFactorX = newRadiusFactorX;
		radiusFactorY = newRadiusFactorY;

		if (popupMenu != null)
			popupMenu.setDimensions(locX - radius * radiusFactorX, locY, radius * radiusFactorX, radius, newTouchRadius);
		if (boxedText != null)
			boxedText.setDimensions(locX, locY, newRadius, newTouchRadius, radiusFactorX, radiusFactorY);

		// get visible location and dimensions
		visibleLocX = locX;
		visibleLocY = locY;
		visibleRadiusX = radius; // icon
		visibleRadiusY = radius;

		// Popup menus and sliders reach radiusFactorX radii each side plus one radius, so radius
		// 10 and factor 4 give a half-width of 50.
		if (type == controlTypes.popupMenu)
			{
			// label + box
			visibleRadiusX *= (radiusFactorX + 1.0);
			}
		else if (type == controlTypes.textBox)
			{
			if (boxedText != null)
				{
				visibleRadiusX += boxedText.boxRadiusX;
				visibleRadiusY += boxedText.boxRadiusY;
				}
			}
		else if (type == controlTypes.slider)
			{
			visibleRadiusX *= (radiusFactorX + 1.0);
			}
		else if (type == controlTypes.button)
			{
			// Buttons use factorX radii, or the label radius plus 0.2 when factorX is 0, matching
			// renderButton.
			if (factorX != 0.0)
				visibleRadiusX *= factorX;
			else
				visibleRadiusX *= (labelRadiusX() + 0.2);
			}
		else if (type == controlTypes.checkbox)
			{
			// Example: label radius 3 and radius 10 give an offset of 31. The centre moves 32
			// right and the half-width becomes 41, spanning from 9 left of locX to 73 right.
			double offset = (labelRadiusX() + 0.1) * radius;
			visibleLocX += radius * 0.1 + offset;
			visibleRadiusX += offset;
			if (labelModel != null)
				visibleRadiusY *= labelModel.fullRadiusY;
			}
		else if (type == controlTypes.staticText)
			{
			// Static text bounds use the clamped label width, like the squeezed text
			// renderStaticText draws.
			double textRadius = labelRadiusX();
			if (maxTextRadius != 0.0f && textRadius > maxTextRadius)
				textRadius = maxTextRadius;
			visibleRadiusX *= textRadius;
			if (labelModel != null)
				visibleRadiusY *= labelModel.fullRadiusY;
			}
		return;
		}
	/**
	 * These overloads keep the current factors; setLocation keeps the size too. All of them
	 * recompute the visible bounds.
	 */
	public void setDimensions(double newLocX, double newLocY, double newRadius, double newTouchRadius, double newRadiusFactorX)
		{
		setDimensions(newLocX, newLocY, newRadius, newTouchRadius, newRadiusFactorX, radiusFactorY);
		return;
		}
	public void setDimensions(double newLocX, double newLocY, double newRadius, double newTouchRadius)
		{
		setDimensions(newLocX, newLocY, newRadius, newTouchRadius, radiusFactorX, radiusFactorY);
		return;
		}
	public void setLocation(double newLocX, double newLocY)
		{
		setDimensions(newLocX, newLocY, radius, touchRadius, radiusFactorX, radiusFactorY);
		return;
		}

	public double getValuef()
		{ return valueFloat; }
	public int getValuei()
		{ return valueInt; }
	public void setValuef(double newValue)
		{ valueFloat = newValue; return; }
	/**
	 * Also selects the menu item whose user value matches, through the menu that owns it. With no
	 * match, the selection stays as it was.
	 */
	public void setValuei(int newValue)
		{
		valueInt = newValue;

		// select the popup menu item with this value
		if (type == controlTypes.popupMenu && popupMenu != null)
			{
			menu.menuItem item = popupMenu.getItemWithUserValue(valueInt);
			if (item != null && item.owner != null)
				item.owner.setActiveItem(item.itemIndex, false);
			}
		return;
		}

	/**
	 * Returns which section holds the screen point, or none. Popup menus and text boxes delegate.
	 * Buttons with factorX, labelled controls, sliders and frame-rate panels test rectangles. The
	 * rest test a square of touchRadius, narrowed to a circle for icons; sound icons with an open
	 * bar also test the bar.
	 */
	public sections pointInside(double screenX, double screenY)
		{
		// temp
		double tempFloat;
		double offset;
		double barWidth;
		double barLength;

		// is it visible?
		if (hidden)
			return sections.none;

		// pass to popup item?
		else if (type == controlTypes.popupMenu)
			{
			if (popupMenu.pointInside(screenX, screenY, true) != menu.sections.none)
				return sections.primary;
			return sections.none;
			}

		// pass to text box
		else if (type == controlTypes.textBox)
			{
			if (boxedText.pointInside(screenX, screenY) != textBox.sections.none)
				return sections.primary;
			return sections.none;
			}

		// local position
		double pointX = locX;
		double pointY = locY;
		// Moves the hit centre by the pulled share of the track vector, backward when inverted,
		// matching where renderIcon draws the icon.
		if (type == controlTypes.lever && rangeTrackRatio != 0.0f)
			{
			if (trackingInversed)
				{
				pointX -= (rangeMaxX - rangeMinX) * rangeTrackRatio;
				pointY -= (rangeMaxY - rangeMinY) * rangeTrackRatio;
				}
			else
				{
				pointX += (rangeMaxX - rangeMinX) * rangeTrackRatio;
				pointY += (rangeMaxY - rangeMinY) * rangeTrackRatio;
				}
			}

		// distance from center
		offset = screenX - pointX;
		tempFloat = screenY - pointY;
		// Half-width is factorX*radius, never less than touchRadius; half-height is touchRadius.
		if (type == controlTypes.button && factorX != 0.0)
			{
			// button only
			if (tempFloat < touchRadius && tempFloat > -touchRadius)
				{
				barWidth = factorX * radius;
				if (touchRadius > barWidth)
					barWidth = touchRadius;
				if (offset < barWidth && offset > -barWidth)
					return sections.primary;
				}
			}
		else if (labelModel != null && type != controlTypes.icon && type != controlTypes.color)
			{
			// text, button or checkbox
			if (tempFloat < touchRadius && tempFloat > -touchRadius)
				{
				// Box and label are covered together. Radius 10 and label radius 3 give labelWidth
				// 30, boxEnd 42 and halfSpan 6, so a half-width of 36 centred 36 right of locX
				// covers 0 to 72.
				if (type == controlTypes.checkbox)
					{
					// box and label together, centered between them
					double labelWidth = labelRadiusX() * radius;
					double boxEnd = radius * 1.2 + labelWidth;
					double halfSpan = (boxEnd - labelWidth) * 0.5;
					barWidth = labelWidth + halfSpan;
					barLength = boxEnd - halfSpan;
					}
				else
					{
					// text
					barWidth = labelRadiusX() + 0.2;
					barWidth = barWidth * radius;
					barLength = 0.0;
					}

				// Short labels still get at least touchRadius each way.
				if (touchRadius > barWidth)
					barWidth = touchRadius;
				if ((offset - barLength) < barWidth && offset - barLength > -barWidth)
					return sections.primary;
				}
			}
		else if (type == controlTypes.slider)
			{
			// Half-length is radius*radiusFactorX plus touchRadius, so the knob can be grabbed at
			// either end; a slider always returns here.
			barWidth = radius * radiusFactorX;
			barLength = barWidth + touchRadius;

			if (offset < barLength && offset > -barLength && tempFloat < touchRadius && tempFloat > -touchRadius)
				return sections.primary;
			else
				return sections.none;
			}

		// is it a frame per second panel?
		if (type == controlTypes.fpsDisplay && icon == iconTypes.none)
			{
			// Panels without an icon and with a nonzero touchRadius use a rectangle of half-width
			// (7*radius + touchRadius)/2.
			if (touchRadius != 0.0f)
				{
				barWidth = radius * 7.0 + touchRadius;
				barWidth *= 0.5;

				if (offset < barWidth && offset > -barWidth
					&& tempFloat < touchRadius && tempFloat > -touchRadius)
					return sections.primary;
				else
					return sections.none;
				}
			}

		// on the primary section?
		if (offset < touchRadius && offset > -touchRadius
			&& tempFloat < touchRadius && tempFloat > -touchRadius)
			{
			// Icons must also fall inside the touch circle, so the corners of the square miss.
			if (type != controlTypes.icon)
				return sections.primary;
			else if (Math.sqrt(offset * offset + tempFloat * tempFloat) <= touchRadius)
				return sections.primary;
			}

		// on the volume section?
		if ((icon == iconTypes.soundOn || icon == iconTypes.soundOff) &&
			(volumeStaysOpen || timeRemaining != 0.0f))
			{
			// The bar spans 2.25 to 9.5 radii from the centre, widened by touchRadius at both
			// ends. It runs along Y when direction is 90.
			barWidth = radius;
			barLength = barWidth * 7.25 + 2.25 * barWidth;
			if (direction == 90.0)
				{
				if (tempFloat < barLength + touchRadius && tempFloat > 2.25 * barWidth - touchRadius &&
					offset < touchRadius && offset > -touchRadius)
					return sections.volume;
				}
			else if (offset < barLength + touchRadius && offset > 2.25 * barWidth - touchRadius &&
					tempFloat < touchRadius && tempFloat > -touchRadius)
				return sections.volume;
			}

		return sections.none;
		}

	/**
	 * Draws this frame's control: focus box, type-specific body, icon, then the gamepad input
	 * symbol. The focus box needs both isActiveControl and gamepadFlag; the symbol needs
	 * gamepadFlag and an enabled control.
	 */
	public void renderFrame(renderer view, boolean isActiveControl, boolean gamepadFlag)
		{
		// temp
		double tempFloat;
		double oldRadius;
		double barWidth;
		double barLength;

		gamepadTools.gamepadInputs displayState;

		// is it visible?
		if (hidden)
			return;

		// create models
		updateLabelModel();

		// active control?
		if (isActiveControl && gamepadFlag)
			{
			// The focus box pads the visible bounds by 0.2 radius on every side.
			tempFloat = radius * 0.2;
			barWidth = visibleRadiusX + tempFloat;
			barLength = visibleRadiusY + tempFloat;

			view.activeCamera.push();
			view.activeCamera.setLoc(visibleLocX, visibleLocY, 0.0);
			gamepadTools.renderFocus(view, barWidth, barLength, 0.9f, 0.95f, 1.0f);
			view.activeCamera.pop();
			}

		// pulsating?
		oldRadius = radius;
		// radius is scaled by a small factor around 1 from the timing cycle and restored after
		// renderIcon, because every render helper reads radius. An early return before the restore
		// would leave it scaled.
		if (pulsate && !trackingTouch && !trackingGamePad)
			{
			tempFloat = view.timingCycle(1.5, renderer.cycles.pingPongNeg) * 0.025 + 1.0;
			radius *= tempFloat;
			}

		// render current control
		if (type == controlTypes.staticText || type == controlTypes.icon)
			renderStaticText(view);
		else if (type == controlTypes.button)
			renderButton(view);
		else if (type == controlTypes.checkbox)
			renderCheckBox(view);
		else if (type == controlTypes.slider)
			renderSlider(view);
		else if (type == controlTypes.color)
			{
			renderPalette(view);
			renderStaticText(view);
			}
		else if (type == controlTypes.popupMenu)
			{
			popupMenu.renderFrame(view, gamepadFlag);
			// An open menu draws its own focus, so this control's symbol is skipped.
			if (popupMenu.menuIsOpen)
				gamepadFlag = false;
			}
		else if (type == controlTypes.textBox)
			boxedText.renderFrame(view);
		else if (type == controlTypes.spinner)
			{
			camera activeCamera = view.activeCamera;
			activeCamera.push();
			activeCamera.setLoc(locX, locY, 0.0);
			activeCamera.setAngle(-view.timingAngle(1.0, 360.0), 0.0, 0.0, 1.0);
			activeCamera.setScale(radius);
			spinnerModel.render(view);
			activeCamera.pop();
			}
		else if (type == controlTypes.facebook)
			{
			camera activeCamera = view.activeCamera;
			activeCamera.push();
			activeCamera.setLoc(locX, locY, 0.0);
			activeCamera.setScale(radius);
			facebookModel.render(view);
			activeCamera.pop();
			}
		else if (type == controlTypes.fpsDisplay)
			{
			camera activeCamera = view.activeCamera;
			activeCamera.push();
			activeCamera.setLoc(locX, locY, 0.0);
			activeCamera.setScale(radius * 0.5);
			// With an icon the panel is shifted left of the icon; without one, a pressed panel
			// grows by 8%.
			if (icon != iconTypes.none)
				{
				activeCamera.setLoc(-10.5, 0.0f, 0.0f);
				}
			else if ((trackingTouch && trackingIsGood && trackSection == sections.primary) || trackingGamePad)
				activeCamera.setScale(1.08);
			fpsControl.renderFrame(view);
			activeCamera.pop();
			}

		// render icon?
		if (icon != iconTypes.none)
			renderIcon(view);
		radius = oldRadius;

		// active gamepad controls?
		if (gamepadFlag && !disabled)
			{
			// Sliders with the act button and scrollable text boxes show the right stick; controls
			// with the back button show its symbol.
			displayState = gamepadInput;

			if (gamepadActButton && type == controlTypes.slider)
				displayState = gamepadTools.gamepadInputs.rightStick;
			else if (type == controlTypes.textBox && boxedText.scrollRange != 0.0)
				displayState = gamepadTools.gamepadInputs.rightStick;
			else if (gamepadBackButton)
				displayState = gamepadTools.gamepadInputs.oOrB;

			// render input key
			if (displayState != gamepadTools.gamepadInputs.none)
				{
				// temp
				camera activeCamera = view.activeCamera;

				// The symbol goes to the lower-right corner of the visible bounds, the lower-left
				// for a back step, and just inside the corner for text boxes. It stays centred for
				// circleFrame icons and layout stepping.
				activeCamera.push();

				// label position
				activeCamera.setLoc(visibleLocX, visibleLocY, 0.0);
				if ((type == controlTypes.icon || type == controlTypes.color) && text != null && !altStyle)
					activeCamera.setLoc(0.0, radius * 0.4, 0.0);

				// Lever
				if (type == controlTypes.lever && rangeTrackRatio != 0.0f)
					{
					// Follows the pulled lever the same way renderIcon does.
					tempFloat = (trackingInversed? direction + 180.0 : direction);
					activeCamera.setAngle(tempFloat, 0.0f, 0.0f, 1.0f);
					activeCamera.setLoc(slideRange * radius * rangeTrackRatio, 0.0f, 0.0f);
					activeCamera.setAngle(-tempFloat, 0.0f, 0.0f, 1.0f);
					}

				// back
				if (command == commands.commandTypes.stepBack && icon == iconTypes.back)
					activeCamera.setLoc(-visibleRadiusX - radius * 0.02, -visibleRadiusY + radius * 0.15, 0.0f);
				else if (type == controlTypes.textBox)
					activeCamera.setLoc(visibleRadiusX - radius * 0.6, -visibleRadiusY + radius * 0.6, 0.0f);
				else if (icon != iconTypes.circleFrame && command != commands.commandTypes.prevLayout &&
					command != commands.commandTypes.nextLayout)
					activeCamera.setLoc(visibleRadiusX + radius * 0.02, -visibleRadiusY + radius * 0.15, 0.0f);

				// enlarge while pressed
				if (trackingGamePad)
					activeCamera.setScale(1.08);

				// render input
				gamepadTools.renderGamepadSymbol(view, displayState);

				activeCamera.pop();

				// volume
				if ((icon == iconTypes.soundOn || icon == iconTypes.soundOff)
					&& (volumeStaysOpen || timeRemaining != 0.0f))
					{
					activeCamera.push();
					// The two translations add up: first to 9.25 radii right, then the same corner
					// offset, marking the volume bar with the right stick.
					activeCamera.setLoc(visibleLocX + radius * 9.25, visibleLocY, 0.0f);
					activeCamera.setLoc(visibleRadiusX + 0.02 * radius, -visibleRadiusY + radius * 0.15, 0.0f);
					gamepadTools.renderGamepadSymbol(view, gamepadTools.gamepadInputs.rightStick);
					activeCamera.pop();
					}
				}
			}
		return;
		}

	/**
	 * Per-frame update: gamepad input, timers, popup menu or text box delegation, then drag
	 * tracking for sliders, the volume bar and levers. Tracking continues only while a touch is
	 * held, or while the gamepad holds a lever. valueX and valueY are the current pointer
	 * position.
	 */
	public void processFrame(renderer view, myGamepad gamepad, double valueX, double valueY, boolean gamepadOK)
		{
		// temp
		double tempFloat;
		double barStart;
		double barEnd;

		menu.menuItem itemPtr;
		menu.menuItem itemPtr2;

		// is it visible?
		if (hidden)
			return;

		// gamepad input
		if (gamepad != null)
			processGamepad(view, gamepad);

		// apply time counter to the volume control toggle
		if (timeRemaining != 0.0f && !trackingTouch)
			{
			// Timers stop while a touch is held, so holding keeps the bar and the readout up.
			timeRemaining -= view.elapsedTime;
			if (timeRemaining < 0.0f)
				timeRemaining = 0.0f;
			}
		if (valueTime != 0.0f && !trackingTouch)
			{
			valueTime -= view.elapsedTime;
			if (valueTime < 0.0f)
				valueTime = 0.0f;
			}

		// pass to popup menu
		if (type == controlTypes.popupMenu)
			{
			// Compares the active item before and after processing. A different item raises
			// invokeRequired and takes that item's user value.
			itemPtr = popupMenu.getActiveItem();
			popupMenu.processFrame(view, gamepad, valueX, valueY, gamepadOK);
			popupOpen = popupMenu.menuIsOpen;
			itemPtr2 = popupMenu.getActiveItem();

			if (!menu.menuItem.sameMenuItems(itemPtr, itemPtr2))
				{
				// popup menu item selected
				invokeRequired = true;
				valueInt = itemPtr2.userValueInt;
				}

			return;
			}

		// pass to text box
		else if (type == controlTypes.textBox)
			{
			boxedText.processFrame(view, valueX, valueY, gamepadOK);
			return;
			}

		// is this a frame-by-frame fps counter?
		if (type == controlTypes.fpsDisplay)
			fpsControl.processFrame(view);

		// process slider input
		if (!trackingTouch && (!trackingGamePad || type != controlTypes.lever))
			return;

		// touchOffset is zero except for sliders grabbed near the knob.
		double pointX = valueX + touchOffsetX;
		double pointY = valueY + touchOffsetY;

		// lever
		double leverX = 0;
		double leverY = 0;
		double segVecX;
		double segVecY;
		double pointVecX;
		double pointVecY;
		double segVecMagnitude = 0;
		double sharedT;
		if (type == controlTypes.lever)
			{
			// tempFloat is the full track length in screen units.
			tempFloat = radius * slideRange;
			segVecX = rangeMaxX - rangeMinX;
			segVecY = rangeMaxY - rangeMinY;
			if (trackingTouch && slideRange != 0.0f)
				{
				// project the touch point onto the lever track
				pointVecX = pointX - rangeMinX;
				pointVecY = pointY - rangeMinY;
				// sharedT is the cross product of the touch vector and the track, divided by the
				// track's squared length. Moving by (-segVecY*t, segVecX*t) drops the point
				// perpendicular onto the track line. Example: track (0,0) to (20,0) and touch
				// (5,3) give cross -60 and t -0.15, so the projection is (5,0), 15 from the far
				// end.
				sharedT = (pointVecX * segVecY - pointVecY * segVecX) / (segVecX * segVecX + segVecY * segVecY);

				leverX = pointX - segVecY * sharedT;
				leverY = pointY + sharedT * segVecX;

				// distance from the far end of the track
				pointVecX = leverX - rangeMaxX;
				pointVecY = leverY - rangeMaxY;

				segVecMagnitude = Math.sqrt(pointVecX * pointVecX + pointVecY * pointVecY);
				}
			else
				{
				segVecMagnitude = 0.0;
				leverX = leverY = 0.0;
				}

			// A distance to the far end of at least the full length puts the projection at or
			// behind the start, and a unidirectional lever drops to 0. With slideRange 0 both
			// lengths are 0 and the ratio becomes 1.
			if (trackingTouch && segVecMagnitude >= tempFloat && !bidirectional)
				{
				// move to the other end
				rangeTrackRatio = (slideRange == 0.0f ? 1.0 : 0.0);
				}
			else
				{
				// calculate ratio from the first node
				if (trackingTouch)
					{
					// distance from the start of the track
					pointVecX = leverX - rangeMinX;
					pointVecY = leverY - rangeMinY;

					sharedT = Math.sqrt(pointVecX * pointVecX + pointVecY * pointVecY);

					// reverse the tracking if the touch is past the far end
					if (segVecMagnitude < tempFloat || sharedT >= segVecMagnitude)
						trackingInversed = false;
					else
						trackingInversed = true;

					// Continuing the example: 5 from the start and 15 from the far end, so not
					// inverted and ratio 5/20 = 0.25. A bidirectional lever pulled behind its
					// start is nearer the start than the far end, and so inverts.
					rangeTrackRatio = sharedT / tempFloat;

					// Dead zone: below 0.07 the ratio is 0; above it the ratio is rescaled so 1
					// still maps to 1. For example, 0.535 becomes 0.5.
					if (bidirectional)
						{
						// tolerance around origin for the value
						if (rangeTrackRatio < 0.07)
							rangeTrackRatio = 0.0;
						else
							rangeTrackRatio = (rangeTrackRatio - 0.07) / 0.93;
						}
					}
				else if (gamepad != null)
					rangeTrackRatio = gamepad.currentState.lStickPressure;

				// limit to full range
				if (rangeTrackRatio > 1.0)
					rangeTrackRatio = 1.0;

				// repeat faster the further the lever is pulled
				tempFloat = rangeTrackRatio;
				// Moving the countdown by the change in interval keeps the time already waited.
				// With the defaults, ratio 0.25 gives 0.6 - 0.5*(1 - 0.75^2) = 0.38125, and full
				// pull reaches 0.1.
				repeatCountdown -= repeatDuration;
				repeatDuration = repeatSlowestDuration + (repeatFastestDuration - repeatSlowestDuration)
					* (1.0 - ((1.0 - tempFloat) * (1.0 - tempFloat)));
				repeatCountdown += repeatDuration;
				if (repeatCountdown < 0.0)
					repeatCountdown = 0.0;
				}
			}

		// position across range
		sections pointInSection = sections.none;

		if (trackingTouch)
			{
			// Sliders hit-test with double the touch radius during a drag, so the finger can
			// wander off the track; the radius is restored straight after.
			tempFloat = touchRadius;
			if (type == controlTypes.slider)
				touchRadius *= 2.0;

			pointInSection = pointInside(pointX, pointY);

			touchRadius = tempFloat;
			}
		// Tracking is good only while the pointer is in the same section where the press landed.
		trackingIsGood = (trackingTouch && pointInSection == trackSection);

		// if tracking sound/music mute toggle and if the volume control is open, then track moving onto the new control
		if (trackingTouch && (icon == iconTypes.soundOn || icon == iconTypes.soundOff) &&
			trackSection == sections.primary && pointInSection == sections.volume)
			{
			// Sliding from the sound icon onto the open bar switches tracking to the volume.
			trackSection = pointInSection;
			trackingIsGood = true;
			}

		// the volume control is treated like an extension of the button
		if (trackSection == sections.volume)
			{
			// get new volume scale
			if (trackingIsGood)
				{
				if (direction == 90)
					tempFloat = pointY - locY;
				else
					tempFloat = pointX - locX;
				// Radius 10 and a pointer 60 from the centre give (60 - 22.5)/72.5, about 0.517.
				// Values within 0.0001 of the original snap to it, so touch jitter does not raise
				// invokeRequired.
				barStart = 2.25 * radius;
				barEnd = radius * 7.25 + barStart;
				tempFloat = (tempFloat - barStart) / (barEnd - barStart);
				if (tempFloat < 0.0)
					tempFloat = 0.0;
				else if (tempFloat > 1.0)
					tempFloat = 1.0;
				if (tempFloat < originalValueFloat + 0.0001 && tempFloat > originalValueFloat - 0.0001)
					tempFloat = originalValueFloat;
				}
			else
				tempFloat = originalValueFloat;

			// Leaving the section restores the original volume.
			if (valueFloat != tempFloat)
				{
				valueFloat = tempFloat;
				invokeRequired = true;
				}
			}

		// the slider is treated like an extension of the button
		else if (type == controlTypes.slider)
			{
			// get new slider value
			if (trackingIsGood)
				{
				// Radius 10, factor 4 and a pointer 12 right of locX give 0.3, or 0.65 once mapped
				// to 0..1. Snapping matches processGamepad, and a lever slider invokes every
				// frame.
				tempFloat = (pointX - locX) / (radius * radiusFactorX);
				if (tempFloat < -1.0)
					tempFloat = -1.0;
				else if (tempFloat > 1.0)
					tempFloat = 1.0;

				// snap to 0.0 around origin
				else if (bidirectional && !sliderIsLever)
					{
					if (tempFloat < 0.05 && tempFloat > -0.05)
						tempFloat = 0.0;
					}

				if (!bidirectional)
					tempFloat = (tempFloat + 1.0) * 0.5;

				// snap to 0.5 around center
				if (!bidirectional && !sliderIsLever && tempFloat < 0.509 && tempFloat > 0.491)
					tempFloat = 0.5;

				if (tempFloat < originalValueFloat + 0.0001 && tempFloat > originalValueFloat - 0.0001)
					tempFloat = originalValueFloat;
				}
			else
				tempFloat = originalValueFloat;

			if (valueFloat != tempFloat || sliderIsLever)
				{
				valueFloat = tempFloat;
				invokeRequired = true;
				}
			}

		// lever
		else if (type == controlTypes.lever)
			{
			// When the countdown runs out, one interval is added back instead of restarting, which
			// keeps the cadence. A bidirectional lever inside its dead zone does not invoke.
			if (trackingIsGood || trackingGamePad)
				{
				// reduce repeat time
				repeatCountdown -= view.elapsedTime;

				if (repeatCountdown <= 0.0)
					{
					repeatCountdown += repeatDuration;
					if (!bidirectional || rangeTrackRatio != 0.0f)
						invokeRequired = true;
					}
				}
			}
		return;
		}

	/**
	 * Starts tracking a touch and returns true when the point hits the control. Disabled controls
	 * without disableMsg swallow the touch without tracking it.
	 */
	public boolean processTouchPress(renderer view, double valueX, double valueY)
		{
		// temp
		double angle;

		// is it visible?
		if (hidden)
			return false;

		// Offsets start at zero on every press; only sliders set them below.
		touchOffsetY = 0.0;
		touchOffsetX = 0.0;
		trackSection = pointInside(valueX, valueY);
		trackingIsGood = (trackSection != sections.none);

		if (!trackingIsGood)
			return false;

		// ignore disabled toggles
		if (disabled && disableMsg == null)
			return true;

		trackingTouch = true;

		// pass to popup item?
		if (type == controlTypes.popupMenu)
			return popupMenu.processTouchPress(view, valueX, valueY);

		// pass to text box
		else if (type == controlTypes.textBox)
			return boxedText.processTouchPress(view, valueX, valueY);

		// is this a sound track button?
		else if (icon == iconTypes.soundOn || icon == iconTypes.soundOff)
			{
			// Opens or refreshes the bar for the active time on a mute toggle, a press on the bar,
			// or a closed bar. Pressing the icon of another command while the bar is open closes
			// it.
			if (command == commands.commandTypes.toggleMute || trackSection == sections.volume ||
				timeRemaining == 0.0f)
				{
				timeRemaining = kSubControlTimeActive;
				originalValueFloat = valueFloat;

				// show the value while tracking the volume control
				if (trackSection == sections.volume)
					valueTime = kValueTimeFade;
				}
			else
				timeRemaining = 0.0f;

			return true;
			}

		// slider?
		if (type == controlTypes.slider)
			{
			// Example: radius 10, factor 4 and value 0.75 put the knob at locX+20. A touch at
			// locX+18 gives an offset of 2, so processFrame sees locX+20 and the value does not
			// jump.
			originalValueFloat = valueFloat;
			if (!sliderIsLever)
				valueTime = kValueTimeFade;

			touchOffsetX = locX - valueX;
			touchOffsetY = locY - valueY;
			if (bidirectional)
				touchOffsetX += radius * radiusFactorX * valueFloat;
			else
				touchOffsetX += radius * radiusFactorX * (valueFloat * 2.0 - 1.0);

			// drop the offset if the touch is off the knob
			if (touchOffsetX > touchRadius || touchOffsetX < -touchRadius
				|| touchOffsetY > touchRadius || touchOffsetY < -touchRadius)
				{
				// A touch farther than touchRadius from the knob drops the offset, so the knob
				// jumps to the finger.
				touchOffsetY = 0.0;
				touchOffsetX = 0.0;
				}
			}

		// lever?
		else if (type == controlTypes.lever)
			{
			// The track starts at the press point. Direction 90, slideRange 2 and radius 10 put
			// its far end 20 along +Y.
			angle = direction * kMathDegreesToRadian;
			rangeMinX = valueX;
			rangeMinY = valueY;
			rangeMaxX = Math.cos(angle) * slideRange * radius + rangeMinX;
			rangeMaxY = Math.sin(angle) * slideRange * radius + rangeMinY;

			rangeTrackRatio = 0.0;
			repeatDuration = repeatSlowestDuration;
			repeatCountdown = repeatDuration;
			// A unidirectional lever fires as soon as it is pressed.
			invokeRequired = !bidirectional;
			}
		return true;
		}

	/**
	 * Ends a touch. It decides whether the release invokes, restores spring-back values, finishes
	 * popup menu or text box tracking, and clears the tracking flags; changed is passed on to
	 * both.
	 */
	public void processTouchRelease(renderer view, boolean changed)
		{
		// temp
		menu.menuItem itemPtr;
		menu.menuItem itemPtr2;

		// is it visible?
		if (hidden)
			return;

		if (!trackingTouch)
			return;
		// The lever and the icon it carries return to rest.
		rangeTrackRatio = 0.0;

		// Levers and sliders invoke while dragging, and the volume bar on each change. So only
		// other controls released on their own section invoke here.
		if (trackingIsGood && trackSection != sections.volume &&
			type != controlTypes.lever && type != controlTypes.slider)
			invokeRequired = true;

		// volume dragged to zero on a mute toggle: restore it and mute instead
		else if (trackingIsGood && trackSection == sections.volume && valueFloat == 0.0f &&
			(command == commands.commandTypes.toggleMute || command == commands.commandTypes.toggleAmbientMute))
			{
			// A mute toggle whose volume was dragged to zero keeps the old volume and reports
			// volumeMute instead.
			valueFloat = originalValueFloat;
			trackSection = sections.volumeMute;
			invokeRequired = true;
			}

		// lever sliders spring back to their original value
		if (type == controlTypes.slider && sliderIsLever)
			valueFloat = originalValueFloat;

		// finish popup menu
		if (type == controlTypes.popupMenu)
			{
			// The invokeRequired set above is withdrawn when the active item did not change.
			itemPtr = popupMenu.getActiveItem();
			popupMenu.processTouchRelease(view, changed);
			popupOpen = popupMenu.menuIsOpen;
			itemPtr2 = popupMenu.getActiveItem();

			if (menu.menuItem.sameMenuItems(itemPtr, itemPtr2))
				invokeRequired = false;
			else
				// popup menu item selected
				valueInt = itemPtr2.userValueInt;
			}

		// finish text box
		else if (type == controlTypes.textBox)
			boxedText.processTouchRelease(view, changed);

		// toggle popup state
		else if (trackSection == sections.primary && trackingIsGood)
			popupOpen = !popupOpen;

		trackingTouch = false;
		trackingIsGood = false;

		return;
		}

	/**
	 * Returns true when the wheel was consumed: by an open popup menu, or by any text box.
	 */
	public boolean processMouseWheel(double valueX, double valueY, double ticks, boolean gamepadOK)
		{
		// pass to popup menu
		if (type == controlTypes.popupMenu && popupOpen)
			{
			popupMenu.processMouseWheel(valueX, valueY, ticks, gamepadOK);
			return true;
			}

		// pass to text box
		else if (type == controlTypes.textBox)
			{
			boxedText.processMouseWheel(valueX, valueY, ticks, gamepadOK);
			return true;
			}

		return false;
		}

	/**
	 * Keeps labelModel in step with text for static text, buttons, checkboxes, icons and colour
	 * boxes, building, retexting or disposing it; other types lose any label. Default formatting
	 * is applied only when the label is built or retexted.
	 */
	public void updateLabelModel()
		{
		// temp
		boolean changed;

		// build or delete
		changed = false;
		if (type == controlTypes.staticText ||
			type == controlTypes.button ||
			type == controlTypes.checkbox ||
			type == controlTypes.icon ||
			type == controlTypes.color)
			{
			if (labelModel == null && text != null)
				{
				// build label
				labelModel = new mdlText(text);
				labelModel.setReadyState();
				changed = true;
				}
			else if (labelModel != null && text == null)
				{
				labelModel.dispose();
				labelModel = null;
				}
			else if (labelModel != null && text != null && !labelModel.textString.equals(text))
				{
				// changed text
				labelModel.setMaxLineWidth(0.0);
				labelModel.setText(text);
				changed = true;
				}
			}
		else if (labelModel != null)
			{
			labelModel.dispose();
			labelModel = null;
			}

		// set default formatting
		if (changed && labelModel != null)
			{
			// Shadow offset (0.06, -0.075) matches the checkbox shadow.
			labelModel.displayType = mdlText.displayTypes.fillShadow;
			labelModel.displayShadowOffsetX = 0.06;
			labelModel.displayShadowOffsetY = -0.075;

			// Style slot 9 is set to black at 0.2 alpha.
			mdlMaterial styleMat = labelModel.getStyleMat(9, true);
			styleMat.materialDiffuse[0] = styleMat.materialDiffuse[1] = styleMat.materialDiffuse[2] = 0.0f;
			styleMat.materialAlpha = 0.2f;
			}
		return;
		}

	/**
	 * Label half-width in label units, not yet multiplied by radius, so callers multiply. It is
	 * clamped to maxTextRadius and is 0 with no label. It refreshes the label first, so it may
	 * create or dispose labelModel.
	 */
	public double labelRadiusX()
		{
		// temp
		double textRadius;

		// get text radius
		updateLabelModel();
		if (labelModel == null)
			return 0.0f;
		textRadius = labelModel.fullRadiusX;

		// adjust size to clip text
		if (maxTextRadius != 0.0f && labelModel.fullRadiusX > maxTextRadius)
			textRadius = maxTextRadius;
		return textRadius;
		}
	}
