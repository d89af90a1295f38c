package app.ui;

import app.ui.gamepadTools.gamepadInputs;
import rendering.core.camera;
import rendering.core.renderer;
import rendering.math.vector3;
import rendering.model.mdlMaterial;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;
import rendering.model.mdlText;
import rendering.platform.myGamepad;
import rendering.shapes.rectangle;
import rendering.tools.uniChar;

// ===| virtualKeys |================
// On-screen keyboard driven by touch and gamepad input.

public class virtualKeys {
		
	private static final int kNumKeysAlphabet = 36;
	private static final int kNumKeysSymbols = 38;
	private static final int kNumKeysNumPad = 40;
	private static final char kCharNumPad = 0xFFFD;
	private static final char kCharSymbols = 0xFFFE;
	private static final char kCharAlphabet = 0xFFFF;
	private static final char kCharThemeNext = 0xFFFF - 4;
	private static final char kCharThemePrev = 0xFFFF - 3;
		 
	public static final int kNumThemeValues = 24;
		
	private static final double kIntroDuration = 0.35;
	private static final double kKeyEdgeSize = 0.6666666666666666;
		
	public static enum keyboards
	{
		alphabet,
		symbols
	};
		
	private static final keyboards[] keyboards_values = keyboards.values();

	public static enum presetThemes
	{
		normal,
		ash,
		dark,
		ebony,
		grape,
		frozen,
		tropical,
		numEntries
	};
		
	private static final presetThemes[] presetThemes_values = presetThemes.values();
			
	// theme colors for the default look: mid-gray.	
	private static float[] kColorsNormal = {
		0.5f, 0.5f, 0.5f, 1.0f,  // background
		0.925f, 0.925f, 0.925f, 1.0f,  // key fill
		0.75f, 0.77f, 0.80f, 1.0f,  // special key fill
		0.8f, 1.0f, 0.2f, 1.0f,  // pressed key fill
		0.10f, 0.10f, 0.10f, 1.0f,  // key text
		0.25f, 0.40f, 0.0f, 1.0f  // gamepad focus
	};
		
	// theme colors for a light, ash look.	
	private static float[] kColorsAsh = {
		0.975f, 0.975f, 0.975f, 1.0f,  // background
		0.85f, 0.85f, 0.85f, 1.0f,  // key fill
		0.70f, 0.75f, 0.80f, 1.0f,  // special key fill
		1.0f, 0.8f, 0.2f, 1.0f,  // pressed key fill
		0.20f, 0.20f, 0.20f, 1.0f,  // key text
		0.40f, 0.30f, 0.0f, 1.0f  // gamepad focus
	};
		
	// theme colors for a dark look.	
	private static float[] kColorsDark = {
		0.35f, 0.35f, 0.35f, 1.0f,  // background
		0.25f, 0.25f, 0.25f, 1.0f,  // key fill
		0.27f, 0.30f, 0.36f, 1.0f,  // special key fill
		0.45f, 0.55f, 0.2f, 1.0f,  // pressed key fill
		0.90f, 0.90f, 0.90f, 1.0f,  // key text
		0.65f, 0.75f, 0.4f, 1.0f  // gamepad focus
	};

	// theme colors for a dark, ebony look.	
	private static float[] kColorsEbony = {
		0.20f, 0.20f, 0.20f, 1.0f,  // background
		0.15f, 0.15f, 0.15f, 1.0f,  // key fill
		0.10f, 0.15f, 0.20f, 1.0f,  // special key fill
		0.80f, 0.60f, 0.0f, 1.0f,  // pressed key fill
		0.90f, 0.90f, 0.90f, 1.0f,  // key text
		0.80f, 0.60f, 0.0f, 1.0f  // gamepad focus
	};
		
	// theme colors for a grape look.	
	private static float[] kColorsGrape = {
		0.325f, 0.25f, 0.40f, 1.0f,  // background
		0.40f, 0.30f, 0.50f, 1.0f,  // key fill
		0.55f, 0.325f, 0.575f, 1.0f,  // special key fill
		0.75f, 0.30f, 0.60f, 1.0f,  // pressed key fill
		0.90f, 0.85f, 0.95f, 1.0f,  // key text
		0.9f, 0.5f, 0.75f, 1.0f  // gamepad focus
	};
		
	// theme colors for a frozen blue look.	
	private static float[] kColorsFrozen = {
		0.30f, 0.40f, 0.50f, 1.0f,  // background
		0.40f, 0.50f, 0.60f, 1.0f,  // key fill
		0.40f, 0.45f, 0.60f, 1.0f,  // special key fill
		0.40f, 0.60f, 0.65f, 1.0f,  // pressed key fill
		0.80f, 0.875f, 0.90f, 1.0f,  // key text
		0.65f, 0.85f, 0.90f, 1.0f  // gamepad focus
	};
		
	// theme colors for a tropical look.	
	private static float[] kColorsTropical = {
		0.65f, 0.80f, 0.2f, 1.0f,  // background
		0.95f, 0.85f, 0.35f, 1.0f,  // key fill
		0.95f, 0.95f, 0.35f, 1.0f,  // special key fill
		0.80f, 0.95f, 0.30f, 1.0f,  // pressed key fill
		0.20f, 0.25f, 0.00f, 1.0f,  // key text
		0.25f, 0.40f, 0.0f, 1.0f  // gamepad focus
	};
		
	// these key-values are for an alphabet layout. Note: edge size is 0.666666666.
	private static double[] kXLocAlphabet = {
		-1.0, -0.8, -0.6, -0.4, -0.2, 0.0, 0.2, 0.4, 0.6, 0.8, 1.0,
		-0.9, -0.7, -0.5, -0.3, -0.1, 0.1, 0.3, 0.5, 0.7, 0.9,
		-1.0, -0.75, -0.55, -0.35, -0.15, 0.05, 0.25, 0.45, 0.65, 0.675, 1.0,
		-1.0, -0.75, -0.55, -0.35, 0.35, 0.55, 0.75, 1.0
	};
		
	private static char[] kKeysAlphabet = {
		'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P',
		'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L',
		'\u21e7', 'Z', 'X', 'C', 'V', 'B', 'N', 'M', 0, '\b',
		kCharSymbols, ',', '-', ' ', '.', '\'', '\r'
	};
		
	// these key-values are for a symbols layout. Note: edge size is 0.666666666.
	private static double[] kXLocSymbols = {
		-1.0, -0.8, -0.6, -0.4, -0.2, 0.0, 0.2, 0.4, 0.6, 0.8, 1.0,
		-1.0, -0.8, -0.6, -0.4, -0.2, 0.0, 0.2, 0.4, 0.6, 0.8, 1.0,
		-1.0, -0.75, -0.675, -0.475, -0.275, -0.2, 0.0, 0.2, 0.4, 0.6, 0.675, 1.0,
		-1.0, -0.75, -0.55, -0.35, 0.35, 0.55, 0.75, 1.0 
	};
		
	private static char[] kKeysSymbols = {
		'1', '2', '3', '4', '5', '6', '7', '8', '9', '0',
		'@', '#', '$', '%', '&', '-', '+', '(', ')', '/',
		'=', 0, '*', '\"', 0, '\'', ':', ';', '!', 0, '\b',
		kCharAlphabet, ',', '_', ' ', '.', '?', '\r'
	};
		
	// these key-values are for a numpad layout. Edge-length is 0.666666666.
	private static double[] kXLocNumPad = {
		-1.0, -0.8, -0.6, -0.4, -0.2, 0.0, 0.2, 0.4, 0.6, 0.8, 1.0,
		-1.0, -0.8, -0.6, -0.4, -0.2, 0.0, 0.2, 0.4, 0.6, 0.8, 1.0,
		-1.0, -0.75, -0.675, -0.475, -0.275, -0.2, 0.0, 0.2, 0.4, 0.6, 0.675, 1.0,
		-1.0, -0.75, -0.55, -0.15, -0.1, 0.3, 0.35, 0.55, 0.75, 1.0
	};
		
	private static char[] kKeysNumPad = {};

	// =====| members |==============

	private final float[] colorTheme = new float[kNumThemeValues];
	
	private char[] charQueue = new char[kMaxQueueSize];
	private static final int kMaxQueueSize = 32;
	private int queueSize = 0;
	
	private mdlModel keyModel = null;
		
	private keyboards keyboard = keyboards.alphabet;
	
	public boolean capsLockOn = false;
	public boolean isUppercase = false;
	public boolean isNumPad = false;

	private virtualKey[] theKeys = null;
	private int numKeys = 0;
	
	private virtualKeys child = null;
	private virtualKeys parent = null;
	
	private class virtualKey
	{
		public double locX, locY, radiusX, radiusY;
		public double locL, locR, locB, locT;
				
		public char theChar = 0;
		public mdlText model = null;
		public boolean specialKey = false;
		public boolean keyRepeat = false;
		
		public virtualKey()
		{
		}
		
		public void setText(float colorTheme[], boolean capsLockOn, boolean isUppercase, boolean isNumPad)
		{
			if (isUppercase)
				theChar = uniChar.convertToUppercase(theChar);
			else
				theChar = uniChar.convertToLowercase(theChar);
			
			specialKey = true;
			
			String str = null;
			switch(theChar)
			{
				case 0:
					str = null;
					break;
				case '\u0003':
				{
					str = "enter";
					break;
				}
				case '\u21e7':
				{
					if (capsLockOn)
						str = Character.toString((char)0x21EA);
					else if (isUppercase)
						str = Character.toString((char)0x2B06);
					else
						str = Character.toString((char)0x21E7);
					break;
				}
				case '\r':
				{
					str = Character.toString((char) 0x23CE);
					break;
				}		
				case '\b':
				{
					str = Character.toString((char) 0x232B);
					keyRepeat = true;
					break;
				}
				case '\u007f':
				{
					str = "delete";
					keyRepeat = true;
					break;
				}
				case ' ':
				{
					str = Character.toString((char) 0x2423);
					specialKey = false;
					break;
				}
				case '\u001c':
				{
					str = Character.toString((char) 0x2039);
					keyRepeat = true;
					break;
				}
				case '\u001d':
				{
					str = Character.toString((char) 0x203A);
					keyRepeat = true;
					break;
				}
				case kCharNumPad:
				{
					if (isNumPad)
						str = "1 2 3 4";
					else
						str = "";
					break;
				}
				case kCharSymbols:
				{
					str = "?123";
					break;
				}
				case kCharAlphabet:
				{
					if (isUppercase)
						str = "ABC";
					else
						str = "abc";
					break;
				}
				case kCharThemePrev:
				{
					str = "<<";
					specialKey = false;
					break;
				}
				case kCharThemeNext:
				{
					str = ">>";
					specialKey = false;
					break;
				}
				default:
				{
					str = Character.toString(theChar);
					specialKey = false;
					break;
				}
			}
			
			if (model == null)
			{
				model = new mdlText(null, useLighting);
				applyTheme(colorTheme);
				model.setReadyState();
			}		
			
			model.flagNumericSpacing = (theChar == kCharNumPad) ? true : false;
			model.setText(str);
		}

		public void applyTheme(float colorTheme[])
		{
			if (model == null)
				return;
			
			final mdlMaterial mat = model.getStyleMat(0, true);

			mat.materialAmbient[0] = mat.materialDiffuse[0] = colorTheme[16];
			mat.materialAmbient[1] = mat.materialDiffuse[1] = colorTheme[17];
			mat.materialAmbient[2] = mat.materialDiffuse[2] = colorTheme[18];
			mat.materialAlpha = colorTheme[19];

			mat.materialSpecular[0] = mat.materialSpecular[1] = mat.materialSpecular[2] = 0.25f;
			mat.materialShininess = 2.0f;
		}
	};
	
	// camera copy used to map screen touches onto the keys.
	private camera textCamera = null;
	private double activeRadiusX = 0.0;
	private double activeRadiusY = 0.0;

	public boolean uiIsOpen = false;
	private double timeRemaining = 0.0;
	
	private boolean trackingTouch2 = false, trackingTouch1 = false;
	private int touchIndex2 = -1, touchIndex1 = -1; 
	private double timeElapsed2 = 0.0, timeElapsed1 = 0.0;
	private boolean charHasBeenAdded2 = false, charHasBeenAdded1 = false;
	private boolean childIsTouch2 = false, gamepadCharAdded = false;
	
	private int gamepadIndex = -1, gamepadTrackIndex = -1;
	private gamepadInputs gamepadPrevButton = gamepadInputs.none, gamepadButton = gamepadInputs.none;
	private double gamepadPrevTime = 0.0, gamepadTimeElapsed = 0.0;
	private boolean gamepadTracking = false;
	
	private virtualKeys themeKeys = null;
	private virtualKeys themeParent = null;
	private presetThemes presetTheme;
	
	private int parentKeyIndex;
	private static boolean useLighting = false;
	
	// =====| methods |=================
		
	// Constructor
	private virtualKeys(virtualKeys parent)
	{		
		this.parent = parent;
		if (parent != null)
			this.textCamera = null;
		else
			this.textCamera = new camera();

		activeRadiusX = activeRadiusY = 0.0;
		uiIsOpen = false;
		timeRemaining = 0.0;
		
		trackingTouch2 = false;
		trackingTouch1 = false;
		touchIndex2 = touchIndex1 = -1;
		gamepadIndex = gamepadTrackIndex = -1;
		gamepadButton = gamepadPrevButton = gamepadTools.gamepadInputs.none;
		gamepadTracking = false;

		this.themeKeys = null;
		this.themeParent = null;
				
		if (parent != null)
			presetTheme = parent.presetTheme;
		else
			presetTheme = presetThemes.normal;

		applyPresetTheme(presetTheme);
	}
	
	public virtualKeys()
	{
		this(null);
	}
		
	// call this whenever the theme color changed.
	// This should result in the properties of the key model to bechanges.
	//
	private void applyThemeToKeyModel()
	{		
		if (keyModel == null)
			return;
		
		for(int s = 0; s < 4; s++)
		{
			final mdlMaterial mat = keyModel.materialArray[s];
			
			mat.materialAmbient[0] = mat.materialDiffuse[0] = colorTheme[s * 4];
			mat.materialAmbient[1] = mat.materialDiffuse[1] = colorTheme[s * 4 + 1];
			mat.materialAmbient[2] = mat.materialDiffuse[2] = colorTheme[s * 4 + 2];
			mat.materialAlpha = colorTheme[s * 4 + 3];

			if (useLighting)
				mat.materialAmbient[0] = mat.materialDiffuse[0] = mat.materialDiffuse[0] - 0.125f * 1.0f;
			if (useLighting)
				mat.materialAmbient[1] = mat.materialDiffuse[1] = mat.materialDiffuse[1] - 0.125f * 1.0f;
			if (useLighting)
				mat.materialAmbient[2] = mat.materialDiffuse[2] = mat.materialDiffuse[2] - 0.125f * 1.0f;
			
			if (useLighting && (s == 3))
			{
				mat.materialSpecular[0] = mat.materialSpecular[1] = mat.materialSpecular[2] = 0.40f * 0.5f;
				mat.materialEmission[0] = mat.materialDiffuse[0] * 0.5f * 0.5f;
				mat.materialEmission[1] = mat.materialDiffuse[1] * 0.5f * 0.5f;
				mat.materialEmission[2] = mat.materialDiffuse[2] * 0.5f * 0.5f;		
				
				mat.materialAmbient[0] = mat.materialDiffuse[0] = mat.materialDiffuse[0] * 0.75f;
				mat.materialAmbient[1] = mat.materialDiffuse[1] = mat.materialDiffuse[1] * 0.75f;
				mat.materialAmbient[2] = mat.materialDiffuse[2] = mat.materialDiffuse[2] * 0.75f;
			}
			else
			{
				mat.materialSpecular[0] = mat.materialSpecular[1] = mat.materialSpecular[2] = 0.40f;						
			}
			
			mat.materialShininess = 2.0f;			
		}
	}

	// Build the appearance and materials.
	//
	private void createModelKey()
	{		
		if (keyModel != null)
			return;
		
		keyModel = new mdlModel();

		// create the material states; they all share a single shape-set and only the materials differ.
		//
		for(int s = 0; s < 5; s++)
		{
			int matIndex = keyModel.addNewMaterial();
			final mdlMaterial mat = keyModel.materialArray[matIndex];

			mat.culling = mdlMaterial.cullType.noCull;
			mat.suppressDepth = true;
			mat.textureRepeat = false;
			mat.setTexture(mdlMaterial.targetMap.diffuse, "[APP_DATA]/", "ui/virtual-key.png");
		}
		
		// apply any theme changes.
		applyThemeToKeyModel(); 
		
		// create the base-object.
		int gIndex = keyModel.addShape(rectangle.newRectMesh(3, 3, 1.0, 1.0, 1.0f, useLighting), 0, -1);
		keyModel.groupArray[gIndex].materialIndex = 0;
		keyModel.meshArray[0].dynamicLocs = true;
		
		// create the secondary mesh used for popups; only its mesh is kept, the group is removed.
		gIndex = keyModel.addShape(rectangle.newRectMesh(3, 3, 1.0, 1.0, 1.0f, useLighting), 0, -1);
		keyModel.meshArray[1].dynamicLocs = true;
		keyModel.groupArray[gIndex].dispose();
		keyModel.groupArray[gIndex] = null;
		keyModel.numGroups--;

		// update the UV coords of the secondary object
		float[] uvRef = keyModel.meshArray[1].uvArray;
		uvRef[2 * 12 + 1] = uvRef[2 * 8 + 1];
		uvRef[2 * 12 + 3] = uvRef[2 * 8 + 3];
		uvRef[2 * 12 + 5] = uvRef[2 * 8 + 5];
		uvRef[2 * 12 + 7] = uvRef[2 * 8 + 7];
		uvRef[2 * 8 + 1] -= 1.0f/6.0f;
		uvRef[2 * 8 + 3] -= 1.0f/6.0f;
		uvRef[2 * 8 + 5] -= 1.0f/6.0f;
		uvRef[2 * 8 + 7] -= 1.0f/6.0f;
		
		keyModel.setReadyState();
	}
	
	// The mesh is a 4x4 vertex grid; the top two rows are raised by heightY to reach the popup.
	//
	private static void renderKeyPopup(renderer rend, mdlModel keyModel, double radiusX, double radiusY, double heightY, int matIndex)
	{
		// apply desired state.
		for(int g = 0; g < keyModel.numGroups; g++)
			keyModel.groupArray[g].materialIndex = matIndex;
		keyModel.groupArray[0].meshIndex = 1;
		
		mdlMesh mesh = keyModel.meshArray[1];
		
		final double edgeValue = kKeyEdgeSize;
		
		heightY = heightY + (radiusY * 0.243 - 0.076);
		
		mesh.locArray[0 * 12 + 0] = mesh.locArray[1 * 12 + 0] = mesh.locArray[2 * 12 + 0] = mesh.locArray[3 * 12 + 0] = (float) -radiusX;		
		mesh.locArray[0 * 12 + 3] = mesh.locArray[1 * 12 + 3] = mesh.locArray[2 * 12 + 3] = mesh.locArray[3 * 12 + 3] = (float) (-radiusX + edgeValue); 
		mesh.locArray[0 * 12 + 6] = mesh.locArray[1 * 12 + 6] = mesh.locArray[2 * 12 + 6] = mesh.locArray[3 * 12 + 6] = (float) (radiusX - edgeValue);
		mesh.locArray[0 * 12 + 9] = mesh.locArray[1 * 12 + 9] = mesh.locArray[2 * 12 + 9] = mesh.locArray[3 * 12 + 9] = (float) radiusX; 
		mesh.locArray[0 * 12 + 1] = mesh.locArray[0 * 12 + 4] = mesh.locArray[0 * 12 + 7] = mesh.locArray[0 * 12 + 10] = (float) -radiusY;
		mesh.locArray[1 * 12 + 1] = mesh.locArray[1 * 12 + 4] = mesh.locArray[1 * 12 + 7] = mesh.locArray[1 * 12 + 10] = (float) (-radiusY + edgeValue);
		mesh.locArray[2 * 12 + 1] = mesh.locArray[2 * 12 + 4] = mesh.locArray[2 * 12 + 7] = mesh.locArray[2 * 12 + 10] = (float) (radiusY - edgeValue + heightY);
		mesh.locArray[3 * 12 + 1] = mesh.locArray[3 * 12 + 4] = mesh.locArray[3 * 12 + 7] = mesh.locArray[3 * 12 + 10] = (float) (radiusY + heightY);
		
		keyModel.render(rend);
	}

	private static void renderKey(renderer rend, mdlModel keyModel, double radiusX, double radiusY, int matIndex)
	{	
		// apply desired state.
		for(int g = 0; g < keyModel.numGroups; g++)
			keyModel.groupArray[g].materialIndex = matIndex;
		keyModel.groupArray[0].meshIndex = 0;
		
		mdlMesh mesh = keyModel.meshArray[0];
		
		final double edgeValue = kKeyEdgeSize;
		
		mesh.locArray[0 * 12 + 0] = mesh.locArray[1 * 12 + 0] = mesh.locArray[2 * 12 + 0] = mesh.locArray[3 * 12 + 0] = (float) -radiusX;		
		mesh.locArray[0 * 12 + 3] = mesh.locArray[1 * 12 + 3] = mesh.locArray[2 * 12 + 3] = mesh.locArray[3 * 12 + 3] = (float) (-radiusX + edgeValue); 
		mesh.locArray[0 * 12 + 6] = mesh.locArray[1 * 12 + 6] = mesh.locArray[2 * 12 + 6] = mesh.locArray[3 * 12 + 6] = (float) (radiusX - edgeValue);
		mesh.locArray[0 * 12 + 9] = mesh.locArray[1 * 12 + 9] = mesh.locArray[2 * 12 + 9] = mesh.locArray[3 * 12 + 9] = (float) radiusX; 
		mesh.locArray[0 * 12 + 1] = mesh.locArray[0 * 12 + 4] = mesh.locArray[0 * 12 + 7] = mesh.locArray[0 * 12 + 10] = (float) -radiusY;
		mesh.locArray[1 * 12 + 1] = mesh.locArray[1 * 12 + 4] = mesh.locArray[1 * 12 + 7] = mesh.locArray[1 * 12 + 10] = (float) (-radiusY + edgeValue);
		mesh.locArray[2 * 12 + 1] = mesh.locArray[2 * 12 + 4] = mesh.locArray[2 * 12 + 7] = mesh.locArray[2 * 12 + 10] = (float) (radiusY - edgeValue);
		mesh.locArray[3 * 12 + 1] = mesh.locArray[3 * 12 + 4] = mesh.locArray[3 * 12 + 7] = mesh.locArray[3 * 12 + 10] = (float) radiusY;
		
		keyModel.render(rend);
	}
	
	// this function is meant for the popup buttons and operates a lot like the normal one.
	//
	public static void renderKeyScale(renderer rend, mdlModel keyModel, double radiusX, double radiusY, int matIndex, double scale)
	{
		double scaleInv = 1.0f / scale;
		double keyRadiusX = (radiusX * scaleInv);
		double keyRadiusY = (radiusY * scaleInv);

		camera cam = rend.activeCamera;
		
		// Save the current modelview.
		cam.push();

		cam.setScale(scale);
		
		renderKey(rend, keyModel, keyRadiusX, keyRadiusY, matIndex);
								
		// Revert the modelview.
		cam.pop();			
	}
	
	private void createThemeKeys()
	{		
		if (themeKeys != null)
			return;
		
		themeKeys = new virtualKeys();
		themeKeys.themeParent = this;
		themeKeys.uiIsOpen = true;
		themeKeys.theKeys = new virtualKey[2];
		
		themeKeys.numKeys = 0;
		themeKeys.theKeys[themeKeys.numKeys] = themeKeys.new virtualKey();
		themeKeys.theKeys[themeKeys.numKeys].locL = 0.0;
		themeKeys.theKeys[themeKeys.numKeys].locR = 1.0;
		themeKeys.theKeys[themeKeys.numKeys].locB = -1.0;
		themeKeys.theKeys[themeKeys.numKeys].locT = 1.0;
		themeKeys.theKeys[themeKeys.numKeys].theChar = kCharThemeNext;				
		themeKeys.numKeys += 1;
		themeKeys.theKeys[themeKeys.numKeys - 1].setText(colorTheme, false, false, false); // need to call this after the char as been set.
		
		themeKeys.theKeys[themeKeys.numKeys] = themeKeys.new virtualKey();
		themeKeys.theKeys[themeKeys.numKeys].locL = -1.0;
		themeKeys.theKeys[themeKeys.numKeys].locR = 0.0;
		themeKeys.theKeys[themeKeys.numKeys].locB = -1.0;
		themeKeys.theKeys[themeKeys.numKeys].locT = 1.0;
		themeKeys.theKeys[themeKeys.numKeys].theChar = kCharThemePrev;
		themeKeys.numKeys += 1;
		themeKeys.theKeys[themeKeys.numKeys - 1].setText(colorTheme, false, false, false); // need to call this after the char as been set.
	}
	
	private void createKeys(keyboards keyboard, char[] keys, double[] locCoords, int numKeys)
	{		
		this.keyboard = keyboard;
		
		theKeys = new virtualKey[numKeys + 2];
		this.numKeys = 0;
		gamepadIndex = -1;
		
		int ndx = 0;
		
		double locT = 1.0f, locB = 0.5f;
		
		for (int i = 0; i < numKeys; i++)
		{
			double locL = locCoords[ndx];
			double locR = locCoords[ndx + 1];

			ndx += 1;

	        // time for a new row?
			if (locR < locL) 
			{ 
				locL = locCoords[ndx];
				locR = locCoords[ndx + 1];
		
		      ndx += 1;

		      locT = locB;
		      locB -= 0.5f; 
		    }

			if (keys[i] == 0)
				continue;
			
			theKeys[this.numKeys] = new virtualKey();
			
			if ((gamepadIndex < 0) && ((keys[i] == 'G') || (keys[i] == '5')))
				gamepadIndex = i;

			theKeys[this.numKeys].locL = locL;
			theKeys[this.numKeys].locR = locR;
			theKeys[this.numKeys].locB = locB;
			theKeys[this.numKeys].locT = locT;
			theKeys[this.numKeys].theChar = keys[i];
			this.numKeys += 1;
			theKeys[this.numKeys - 1].setText(colorTheme, capsLockOn, isUppercase, isNumPad); // need to call this after the char as been set.
		}

		theKeys[this.numKeys] = new virtualKey();
		theKeys[this.numKeys].locL = -1.0;
		theKeys[this.numKeys].locR = -0.9;
		theKeys[this.numKeys].locB = 1.1;
		theKeys[this.numKeys].locT = 1.5;
		theKeys[this.numKeys].theChar = '\u001c';
		this.numKeys += 1;
		theKeys[this.numKeys - 1].setText(colorTheme, capsLockOn, isUppercase, isNumPad); // need to call this after the char as been set.
		
		theKeys[this.numKeys] = new virtualKey();
		theKeys[this.numKeys].locL = 0.9;
		theKeys[this.numKeys].locR = 1.0;
		theKeys[this.numKeys].locB = 1.1;
		theKeys[this.numKeys].locT = 1.5;
		theKeys[this.numKeys].theChar = '\u001d';
		this.numKeys += 1;
		theKeys[this.numKeys - 1].setText(colorTheme, capsLockOn, isUppercase, isNumPad); // need to call this after the char as been set.
	}
	
	private void addSubKey(virtualKey baseKey, char theChar)
	{
		if (theChar == 0)
			return;
		
		theKeys[this.numKeys] = new virtualKey();
		virtualKey newKey = theKeys[this.numKeys];
		newKey.theChar = theChar;
		
		if (baseKey.locL >= 0.0f)
		{
			newKey.locL = baseKey.locL - ((double) this.numKeys) * 0.2;
			newKey.locR = baseKey.locR - ((double) this.numKeys++) * 0.2;
		}
		
		else
		{
			newKey.locL = baseKey.locL + ((double) this.numKeys) * 0.2;
			newKey.locR = baseKey.locR + ((double) this.numKeys++) * 0.2;
		}
		
		newKey.locB = baseKey.locB + 0.60;
		newKey.locT = baseKey.locT + 0.60;
		
		newKey.setText(colorTheme, capsLockOn, isUppercase, isNumPad);
	}
	
	private void addSubKeys(virtualKey baseKey)
	{		
		int numPreviousKeys = this.numKeys;
		
		switch(baseKey.theChar)
		{
			case 'a':
			case 'A':
			{
				addSubKey(baseKey, 'À');
				addSubKey(baseKey, 'Á');
				addSubKey(baseKey, 'Â');
				addSubKey(baseKey, 'Ä');
				addSubKey(baseKey, 'Ã');
				addSubKey(baseKey, 'Æ');
				break;
			}
			case 'e':
			case 'E':
			{
				addSubKey(baseKey, 'È');
				addSubKey(baseKey, 'É');
				addSubKey(baseKey, 'Ê');
				addSubKey(baseKey, 'Ë');
				break;
			}
			
			case 'i':
			case 'I':
			{
				addSubKey(baseKey, 'Î');
				addSubKey(baseKey, 'Ï');
				addSubKey(baseKey, 'Í');
				addSubKey(baseKey, 'Ì');
				break;
			}
			
			case 'o':
			case 'O':
			{
				addSubKey(baseKey, 'Ô');
				addSubKey(baseKey, 'Ö');
				addSubKey(baseKey, 'Ò');
				addSubKey(baseKey, 'Ó');
				addSubKey(baseKey, 'Õ');
				addSubKey(baseKey, 'Œ');
				break;
			}
			
			case 'u':
			case 'U':
			{
				addSubKey(baseKey, 'Û');
				addSubKey(baseKey, 'Ü');
				addSubKey(baseKey, 'Ù');
				addSubKey(baseKey, 'Ú');
				break;
			}
			
			case 'y':
			case 'Y':
			{
				addSubKey(baseKey, 'Ý');
				addSubKey(baseKey, 'Ÿ');
				break;
			}
			
			case 'n':
			case 'N':
			{
				addSubKey(baseKey, 'Ñ');
				break;
			}

			case 's':
			case 'S':
			{
				addSubKey(baseKey, 'ß');
				break;
			}
			
			case 'c':
			case 'C':
			{
				addSubKey(baseKey, 'Ç');
				addSubKey(baseKey, '©');
				break;
			}
			
			case '$':
			{
				// € £ ¥ ₱ 
				addSubKey(baseKey, (char) 0x20AC);
				addSubKey(baseKey, (char) 0x00A3);
				addSubKey(baseKey, (char) 0x00A5);
				addSubKey(baseKey, (char) 0x20B1);
				break;
			}
			
			case 't':
			case 'T':
			{
				addSubKey(baseKey, '\u2122');
				break;
			}
			
			case 'r':
			case 'R':
			{
				addSubKey(baseKey, '®');
				break;
			}
			
			
			case '-':
			{
				addSubKey(baseKey, '_');
				addSubKey(baseKey, '~');
				break;
			}

			case '/':
			{
				addSubKey(baseKey, '\\');
				break;
			}
			
			case '\"':
			{
				// “ ” « »
				addSubKey(baseKey, (char) 0x201C);
				addSubKey(baseKey, (char) 0x201D);
				addSubKey(baseKey, (char) 0x00AB);
				addSubKey(baseKey, (char) 0x00BB);
				break;
			}
			
			case '\'':
			{
				// ‘ ’ ‹ ›
				addSubKey(baseKey, (char) 0x2018);
				addSubKey(baseKey, (char) 0x2019);
				addSubKey(baseKey, (char) 0x2039);
				addSubKey(baseKey, (char) 0x203A);
				break;
			}
			
			case '(':
			{
				addSubKey(baseKey, '{');
				addSubKey(baseKey, '[');
				addSubKey(baseKey, '<');
				break;
			}
			
			case ')':
			{
				addSubKey(baseKey, '}');
				addSubKey(baseKey, ']');
				addSubKey(baseKey, '>');
				break;
			}
			
			case '!':
			{
				addSubKey(baseKey, (char) 0x00A1);
				break;
			}
			
			case '?':
			{
				addSubKey(baseKey, (char) 0x00BF);
				break;
			}
			
			case '=':
			{
				addSubKey(baseKey, '\u2260');
				addSubKey(baseKey, '>');
				addSubKey(baseKey, '<');
				break;
			}
		}
		
		if (this.numKeys != numPreviousKeys)
		{
			this.activeRadiusY = this.activeRadiusX = 0.0;
			setBounds(parent.activeRadiusX, parent.activeRadiusY);
		}
	}
	
	private void createSubKeys(int keyIndex, boolean isSecondTouch)
	{
		if ((keyIndex < 0) || (theKeys[keyIndex].specialKey) || (theKeys[keyIndex].theChar == ' ') || 
				(theKeys[keyIndex].theChar == kCharThemePrev) || (theKeys[keyIndex].theChar == kCharThemeNext))
		{
			if ((this.child != null) && ((isSecondTouch == this.childIsTouch2) || gamepadTracking))
			{
				this.child.dispose();				
				this.child = null;
			}		
			
			return;
		}

		if (this.child != null)
		{
			this.child.dispose();		
			this.child = null;
		}
		
		virtualKey baseKey = theKeys[keyIndex];

		this.child = new virtualKeys(this);
		this.child.keyboard = keyboard;
		this.child.parentKeyIndex = keyIndex;
		this.child.uiIsOpen = true;
		this.child.capsLockOn = capsLockOn;
		this.child.isUppercase = isUppercase;
		this.child.isNumPad = isNumPad;
		this.child.gamepadTrackIndex = 0;
		this.child.gamepadIndex = 0;
				
		if (gamepadTracking)
		{
			this.child.gamepadButton = gamepadButton;
			this.child.gamepadTracking = true;
			this.child.trackingTouch1 = false;
			this.child.trackingTouch2 = false;
		}		
		else
		{
			this.child.gamepadButton = gamepadInputs.none;
			this.child.gamepadTracking = false;
			this.child.trackingTouch1 = !isSecondTouch;
			this.child.trackingTouch2 = isSecondTouch;
		}
		this.child.timeRemaining = 0.15;
		
		this.childIsTouch2 = isSecondTouch;
		
		this.child.numKeys = 0;
		this.child.theKeys = new virtualKey[16];
		this.child.addSubKey(baseKey, baseKey.theChar);
		this.child.setBounds(this.activeRadiusX, this.activeRadiusY);
	}
	
	private void setCase(boolean capsLockOn, boolean isUppercase)
	{
		if (this.child != null)
			this.child.setCase(capsLockOn, isUppercase);
		
		if ((capsLockOn == this.capsLockOn) && (isUppercase == this.isUppercase))
			return;
		
		this.capsLockOn = capsLockOn;
		this.isUppercase = isUppercase;
		
		for(int i = 0; i < this.numKeys; i++)
			theKeys[i].setText(colorTheme, this.capsLockOn, this.isUppercase, this.isNumPad); // need to call this after the char as been set.	
	}
	
	private void setNumPad(boolean isNumPad)
	{
		if (isNumPad == this.isNumPad)
			return;
		
		this.isNumPad = isNumPad;
		
		if (keyboard == keyboards.symbols)
		{
			if (this.isNumPad)
				createKeys(keyboards.symbols, kKeysNumPad, kXLocNumPad, kNumKeysNumPad);
			else
				createKeys(keyboards.symbols, kKeysSymbols, kXLocSymbols, kNumKeysSymbols);
			
			double activeRadiusXTemp = this.activeRadiusX;
			double activeRadiusYTemp = this.activeRadiusY;
			
			this.activeRadiusY = this.activeRadiusX = 0.0;					
			setBounds(activeRadiusXTemp, activeRadiusYTemp);
		}		
	}
	
	private void setBounds(double radiusX, double radiusY)
	{
		if ((radiusX == activeRadiusX) && (radiusY == activeRadiusY))
			return;

		activeRadiusX = radiusX;
		activeRadiusY = radiusY;

		for(int i = 0; i < numKeys; i++)
		{
			virtualKey key = theKeys[i];
			
			key.radiusX = (key.locR - key.locL) * 0.5 * radiusX;
			key.radiusY = (key.locT - key.locB) * 0.5 * radiusY;
			key.locX = (key.locR + key.locL) * 0.5 * radiusX;
			key.locY = (key.locT + key.locB) * 0.5 * radiusY;
		}
	}
	
	private int pointToKey(double x, double y)
	{
		double key_bot = 0.0;
		int ignoreLowerYInc = 0;
		
		// sub-keys extend their hit area down to the bottom of the parent key.
		if (parent == null)
			ignoreLowerYInc = 0;
		else
		{
			key_bot = this.parent.theKeys[parentKeyIndex].locY - this.parent.theKeys[parentKeyIndex].radiusY;
			ignoreLowerYInc = 1;
		}
		
		for (int i = 0; i < numKeys; i++)
		{
			virtualKey key = theKeys[i];

			if ((x > key.locX + key.radiusX) || (x < key.locX - key.radiusX)) 
				continue;
			if ((y > key.locY + key.radiusY) || (y < ((ignoreLowerYInc != 0) ? key_bot : (key.locY - key.radiusY))))
				continue;
			else
			{
				if ((key.theChar == '\u001c') || (key.theChar == '\u001d'))
					return -1;
				else
					return i;
			}
		}
		
		return -1;
	}
	
	private int findKey(char charVal)
	{
		for(int i = 0; i < numKeys; i++)
			if (theKeys[i].theChar == charVal)
				return i;	
		
		return -1;
	}
	
	private void processGamepad(renderer rend, myGamepad gamepad)
	{
		if ((trackingTouch1) || (trackingTouch2))
			return;

		if ((gamepadTracking == false) && (parent == null))
		{
			if (gamepad.currentState.xPressed && (gamepad.previousState.xPressed == false))
			{
				gamepadButton = gamepadInputs.xOrA;
				gamepadTrackIndex = gamepadIndex;
			}
			else if (gamepad.currentState.trianglePressed && (gamepad.previousState.trianglePressed == false))
			{
				gamepadButton = gamepadInputs.triangleOrY;
				gamepadTrackIndex = findKey(' ');
			}
			else if (gamepad.currentState.squarePressed && (gamepad.previousState.squarePressed == false))
			{
				gamepadButton = gamepadInputs.squareOrX;
				gamepadTrackIndex = findKey('\b');
			}
			else if (gamepad.currentState.lShoulderPressed && (gamepad.previousState.lShoulderPressed == false))
			{
				gamepadButton = gamepadInputs.leftShoulder;
				gamepadTrackIndex = findKey('\u21e7');
				if (gamepadTrackIndex < 0)
					gamepadTrackIndex = findKey(kCharNumPad);
			}
			else if (gamepad.currentState.rShoulderPressed && (gamepad.previousState.rShoulderPressed == false))
			{
				gamepadButton = gamepadInputs.rightShoulder;
				gamepadTrackIndex = findKey(kCharAlphabet);
				if (gamepadTrackIndex < 0)
					gamepadTrackIndex = findKey(kCharSymbols);				
			}
			
			else if ((gamepad.currentState.lTriggerPressure > 0.5) && (gamepad.previousState.lTriggerPressure <= 0.5))
			{
				gamepadButton = gamepadInputs.leftTrigger;
				gamepadTrackIndex = findKey('\u001c');
			}
			else if ((gamepad.currentState.rTriggerPressure > 0.5) && (gamepad.previousState.rTriggerPressure <= 0.5))
			{
				gamepadButton = gamepadInputs.rightTrigger;
				gamepadTrackIndex = findKey('\u001d');				
			}
			else if (gamepad.currentState.startPressed && (gamepad.previousState.startPressed == false))
			{
				gamepadButton = gamepadInputs.startOrPause;
				gamepadTrackIndex = findKey('\r');
			}
			else if ((gamepad.currentState.rStickPressure >= 0.5) && (gamepad.previousState.rStickPressure < 0.5))
			{
				if ((gamepad.currentState.rStickAngle > 135.0) || (gamepad.currentState.rStickAngle < -135.0))
				{
					gamepadButton = gamepadInputs.rightStickLeft;
					gamepadTrackIndex = findKey(kCharThemePrev);
				}
				if ((gamepad.currentState.rStickAngle > -45.0) && (gamepad.currentState.rStickAngle < 45.0))
				{
					gamepadButton = gamepadInputs.rightStickRight;
					gamepadTrackIndex = findKey(kCharThemeNext);
				}
			}

			if (gamepadTrackIndex >= 0)
			{
				gamepadTimeElapsed = 0.0;
				gamepadCharAdded = false;
				gamepadTracking = true;
				createSubKeys(gamepadTrackIndex, false);
			}
			else
				gamepadButton = gamepadInputs.none;
		}
		else if (gamepadTracking && (gamepadTools.inputIsPressed(gamepad, gamepadButton) == false) && 
				gamepadTools.inputWasPressed(gamepad, gamepadButton))
		{
			boolean isDblPress = (gamepadButton == gamepadPrevButton) && 
					(rend.currentTime - gamepadPrevTime <= kIntroDuration);
			gamepadPrevButton = gamepadButton;
			gamepadPrevTime = rend.currentTime;
			
			boolean usedChildKey = (child != null);
			
			char keyUpChar = 0;
			if ((gamepadTrackIndex >= 0) && (gamepadCharAdded == false) && (usedChildKey == false))
				keyUpChar = theKeys[gamepadTrackIndex].theChar;
			gamepadTrackIndex = -1;
			gamepadTracking = false;									
			gamepadButton = gamepadInputs.none;
			
			if (child != null)
				child.uiIsOpen = false; // begin closing any open child tab.
			
			if (keyUpChar != 0)
			{
				if ((keyUpChar == '\u21e7') || (keyUpChar == kCharSymbols) || (keyUpChar == kCharAlphabet) || (keyUpChar == kCharNumPad))
				{
				}
				else
				{
					addCharToQueue(keyUpChar);
					usedChildKey = true;
				}
			}
			
			if (parent == null)
			{
				if ((usedChildKey) && (capsLockOn == false) && (keyboard == keyboards.alphabet))
					setCase(false, false);
				
				else if ((keyUpChar == '\u21e7') && isDblPress)
					setCase(true, true);
				else if (keyUpChar == '\u21e7')
					setCase(false, this.isUppercase == false);
				else if (keyUpChar == kCharAlphabet)				
					setKeyboard(keyboards.alphabet);
				else if (keyUpChar == kCharSymbols)
					setKeyboard(keyboards.symbols);
				else if (keyUpChar == kCharNumPad)
					setNumPad(this.isNumPad == false);				
			}
		}
		else if (gamepadTracking)
		{
			double oldGamepadTimeElapsed = gamepadTimeElapsed;
			gamepadTimeElapsed += rend.elapsedTime;
			
			if ((parent == null) && (oldGamepadTimeElapsed < 0.25) && (gamepadTimeElapsed >= 0.25) && (child != null))
			{
				child.addSubKeys(theKeys[gamepadTrackIndex]);
			}
			else if ((child == null) || (child.gamepadTrackIndex < 0))
			{
				if ((gamepadIndex != gamepadTrackIndex) && (gamepadButton == gamepadInputs.xOrA))
				{
					gamepadTrackIndex = gamepadIndex;
					gamepadTimeElapsed = 0.0;
					
					if (parent == null)
						createSubKeys(gamepadTrackIndex, false);
				}
			}
						
			if (theKeys[gamepadTrackIndex].keyRepeat)
			{
				int lastRepeat = (int)(oldGamepadTimeElapsed / 0.1f);
				int newRepeat = (int)(gamepadTimeElapsed / 0.1f);
				
				if ((lastRepeat < 2) && (newRepeat >= 2))
					newRepeat -= 1;
				if ((lastRepeat < 3) && (newRepeat >= 3))
					newRepeat -= 1;
				
				while(newRepeat > lastRepeat)
				{
					newRepeat -= 1;
					addCharToQueue(theKeys[gamepadTrackIndex].theChar);		
					gamepadCharAdded = true;
				}
			}			
		}
		
		if (gamepadIndex < 0)
			return;

		// update the highlighted key.
		if ((this.child != null) && (this.child.gamepadTracking))
			return; // don't update the selected key.
		
		boolean eventGate = false;
		boolean left = false, right = false, up = false, down = false;
		
		if ((gamepad.currentState.dpadPressure >= 0.5) && (gamepad.previousState.dpadPressure < 0.5))
		{
			if ((gamepad.currentState.dpadAngle > 135.0) || (gamepad.currentState.dpadAngle < -135.0))
				eventGate = left = true;
			if ((gamepad.currentState.dpadAngle > -45.0) && (gamepad.currentState.dpadAngle < 45.0))
				eventGate = right = true;
			if ((gamepad.currentState.dpadAngle > -135.0) && (gamepad.currentState.dpadAngle < -45.0))
				eventGate = down = true;
			if ((gamepad.currentState.dpadAngle > 45.0) && (gamepad.currentState.dpadAngle < 135.0))
				eventGate = up = true;
		}
		if ((eventGate == false) && ((gamepad.currentState.lStickPressure >= 0.5) && (gamepad.previousState.lStickPressure < 0.5)))
		{
			if ((gamepad.currentState.lStickAngle > 135.0) || (gamepad.currentState.lStickAngle < -135.0))
				eventGate = left = true;
			if ((gamepad.currentState.lStickAngle > -45.0) && (gamepad.currentState.lStickAngle < 45.0))
				eventGate = right = true;
			if ((gamepad.currentState.lStickAngle > -135.0) && (gamepad.currentState.lStickAngle < -45.0))
				eventGate = down = true;
			if ((gamepad.currentState.lStickAngle > 45.0) && (gamepad.currentState.lStickAngle < 135.0))
				eventGate = up = true;
		}
		
		if (eventGate == false)
			return;
		
		virtualKey sourceKey = theKeys[gamepadIndex];
			
		// bestEdge is the nearest key in the move direction; bestCenter is the farthest key
		// in the opposite direction, used to wrap around when nothing lies ahead.
		int bestEdge = -1, bestCenter = -1;
		double bestEdgeDist = 1024.0, bestCenterValue = 0.0;
			
		for (int i = 0; i < numKeys; i++)
		{
			if (i == gamepadIndex)
				continue;
			
			virtualKey currentKey = theKeys[i];

			if ((currentKey.theChar == 0) || (currentKey.theChar == '\r') || 
				(currentKey.theChar == '\b') || (currentKey.theChar == '\u21e7') || 
				(currentKey.theChar == '\u001c') || (currentKey.theChar == '\u001d') ||
				(currentKey.theChar == kCharAlphabet) || (currentKey.theChar == kCharSymbols) ||
				(currentKey.theChar == kCharNumPad) || (currentKey.theChar == kCharThemePrev) ||
				(currentKey.theChar == kCharThemeNext))
				continue;
			
			double locXDist = currentKey.locX - sourceKey.locX;
			double locYDist = currentKey.locY - sourceKey.locY;
			double edgeDistX = (locXDist < 0.0) ? -locXDist: locXDist;
			double edgeDistY = (locYDist < 0.0) ? -locYDist: locYDist;

			if (up || down)
			{
				double edgeDistF = Math.sqrt(edgeDistX * edgeDistX * 4.0 + edgeDistY * edgeDistY);
				double currentCenterValue = edgeDistY - edgeDistX;
				
				if (((down && (locYDist < 0.0)) || (up && (locYDist > 0.0))) && (edgeDistF < bestEdgeDist))
				{
					bestEdgeDist = edgeDistF;
					bestEdge = i;
				}
				
				if (((down && (locYDist > 0.0)) || (up && (locYDist < 0.0))) && (currentCenterValue > bestCenterValue))
				{
					bestCenterValue = currentCenterValue;
					bestCenter = i;		
				}
			}
			else if (edgeDistY == 0.0)
			{
				double edgeDistF = Math.sqrt(edgeDistX * edgeDistX + edgeDistY * edgeDistY * 4.0);
				double currentCenterValue = edgeDistX - edgeDistY;

				if (((left && (locXDist < 0.0)) || (right && (locXDist > 0.0))) && (edgeDistF < bestEdgeDist))
				{
					bestEdgeDist = edgeDistF;
					bestEdge = i;
				}
				
				if (((left && (locXDist > 0.0)) || (right && (locXDist < 0.0))) && (currentCenterValue > bestCenterValue))
				{
					bestCenterValue = currentCenterValue;
					bestCenter = i;		
				}
			}
		}
		
		if (bestEdge >= 0)
			bestCenter = bestEdge;
		
		if (bestCenter >= 0)
			gamepadIndex = bestCenter;		
	}
		
	public void dispose()
	{
		if (theKeys != null)
			theKeys = null;
		numKeys = 0;
		if (charQueue != null)
			charQueue = null;
		if (this.textCamera != null)
			this.textCamera = null;
		
	}
	
	public void setKeyboard(keyboards keyboardNew)
	{
		if (theKeys != null)
		{
			if (keyboardNew == this.keyboard)
				return;
			
			theKeys = null;
			numKeys = 0;			
		}
		
		if (keyboardNew == keyboards.alphabet)
			createKeys(keyboards.alphabet, kKeysAlphabet, kXLocAlphabet, kNumKeysAlphabet);
		else if (keyboardNew == keyboards.symbols)
		{
			if (this.isNumPad)
				createKeys(keyboards.symbols, kKeysNumPad, kXLocNumPad, kNumKeysNumPad);
			else
				createKeys(keyboards.symbols, kKeysSymbols, kXLocSymbols, kNumKeysSymbols);				
		}
		
		double activeRadiusXTemp = this.activeRadiusX;
		double activeRadiusYTemp = this.activeRadiusY;
		
		this.activeRadiusY = this.activeRadiusX = 0.0;					
		setBounds(activeRadiusXTemp, activeRadiusYTemp);
	}
	
	public void open()
	{
		if (uiIsOpen == false)
		{
			trackingTouch2 = false;
			trackingTouch1 = false;
			touchIndex2 = touchIndex1 = -1;
			gamepadTrackIndex = -1;
			gamepadButton = gamepadInputs.none;
			gamepadTracking = false;
			
			createModelKey();
			createThemeKeys();
			setKeyboard(keyboards.alphabet);
			
			themeKeys.timeRemaining = kIntroDuration;
			timeRemaining = kIntroDuration;
			uiIsOpen = true;
			
			clearQueue();
		}
	}
	
	public void close()
	{
		uiIsOpen = false;
	}
	
	public void renderFrame(renderer rend, double areaRadiusX, double areaRadiusY, boolean gamepadConnected)
	{
		if ((uiIsOpen == false) || (theKeys == null))
			return;
		
		if ((trackingTouch1) || (trackingTouch2))
			gamepadConnected = false; // don't render the focus while touch-tracking.
		
		camera cam = rend.activeCamera;		

		setBounds(areaRadiusX, areaRadiusY);
		
		mdlModel keyModel2 = (this.keyModel != null) ? this.keyModel : ((themeParent != null) ? themeParent.keyModel : null);
		
		if (themeKeys != null)
		{
			cam.push();
			cam.setLoc(areaRadiusX - 0.25 - 0.015, areaRadiusY * 4.0 - 0.1 - 0.0225, 0.0f);
			themeKeys.renderFrame(rend, 0.25, 0.1, gamepadConnected);
			cam.pop();		
		}
		
		cam.push();
		
		final double kIntroYDistance = areaRadiusY * 2.0;
		if ((this.timeRemaining != 0.0) && (parent == null))
		{
			if (themeKeys == null)
				cam.setLoc(0.0f, kIntroYDistance * this.timeRemaining / kIntroDuration, 0.0f);
			else 
				cam.setLoc(0.0f, -kIntroYDistance * this.timeRemaining / kIntroDuration, 0.0f);
		}
					
		// draw a shadow beneath the keys:
		cam.push();
		cam.setScale(0.135);
		renderKey(rend, keyModel2, this.activeRadiusX / 0.135 + 0.1, this.activeRadiusY / 0.135 + 0.1, 0);
		cam.pop();

		// button and label scales, plus the margin that keeps neighbouring keys apart.
		final double kButtonScale = 0.1;
		final double kLabelScale = 0.13;
		final double keyMarginX = areaRadiusX * 0.01 * areaRadiusY / areaRadiusX;
		final double keyMarginY = areaRadiusY * 0.01;

		textCamera.copyCamera(cam);
		textCamera.createUnprojectMatrix();
		
		// draw the buttons:
		for(int i = 0; i < numKeys; i++)
		{
			if (child != null)
				if (i == this.child.parentKeyIndex)
					continue; // supress newly moused-over child key that is open.
			
			virtualKey key = theKeys[i];
						
			if ((!gamepadConnected) && ((key.theChar == '\u001c') || (key.theChar == '\u001d')))
					continue;

			// adjust the radii of the button
			double radiusX = (key.radiusX - keyMarginX) / kButtonScale;
			double radiusY = (key.radiusY - keyMarginY) / kButtonScale;							
			
			cam.push();		
			cam.setLoc(key.locX, key.locY, 0.0f);
									
			cam.push();		
			cam.setScale(kButtonScale); // apply the button-shape scalar.
			if ((this.gamepadTrackIndex == i) && ((child == null) || (this.gamepadTrackIndex != gamepadIndex) || (gamepadButton != gamepadInputs.xOrA)))
			    renderKey(rend, keyModel2, radiusX, radiusY, 3); // gamepad-highlighted button.
			else if (this.trackingTouch2 && (i == this.touchIndex2))
			    renderKey(rend, keyModel2, radiusX, radiusY, 3); // digital-highlighted button.
			else if (this.trackingTouch1 && (i == this.touchIndex1))
			    renderKey(rend, keyModel2, radiusX, radiusY, 3); // digital-highlighted button.				    
			else if (key.specialKey)
				renderKey(rend, keyModel2, radiusX, radiusY, 2); // special button.
			else
				renderKey(rend, keyModel2, radiusX, radiusY, 1); // normal button.
			cam.pop();			
			
			// draw the key symbol.
			cam.push();		
			
			// hack: adjust scaling so that it matches the title-sizes.
			if (key.theChar == kCharNumPad)
			{
				cam.setScale(0.0585);	
				cam.setLoc(0.0f, -0.05, 0.0f);
			}
			else if ((key.theChar == kCharSymbols) || (key.theChar == kCharAlphabet))
				cam.setScale(kLabelScale * 0.8);
			else
				cam.setScale(kLabelScale);
			
			key.model.render(rend);
			cam.pop();			
			
			// draw the gamepad highlighting quad...
			if ((gamepadConnected) && (i == this.gamepadIndex))
			{
				cam.setLoc(0.0f, 0.0028000000000000004, 0.0f);
				gamepadTools.renderFocus(rend, (radiusX * kButtonScale - 0.0125), (radiusY * kButtonScale - 0.0125), 
						colorTheme[5 * 4], colorTheme[5 * 4 + 1], colorTheme[5 * 4 + 2]);
			}

			// draw the gamepad input symbol.
			gamepadInputs buttonType = gamepadInputs.none;
			if (gamepadConnected)
			{
				if (i == gamepadIndex)
					buttonType = gamepadInputs.xOrA;
				else if (key.theChar == ' ')
					buttonType = gamepadInputs.triangleOrY;
				else if (key.theChar == '\r')
					buttonType = gamepadInputs.startOrPause;
				else if (key.theChar == '\b')
					buttonType = gamepadInputs.squareOrX;
				else if (key.theChar == '\u21e7')
					buttonType = gamepadInputs.leftShoulder;
				else if (key.theChar == kCharAlphabet)
					buttonType = gamepadInputs.rightShoulder;
				else if (key.theChar == kCharSymbols)
					buttonType = gamepadInputs.rightShoulder;
				else if (key.theChar == kCharNumPad)
					buttonType = gamepadInputs.leftShoulder;
				else if (key.theChar == kCharThemePrev)
					buttonType = gamepadInputs.rightStickLeft;
				else if (key.theChar == kCharThemeNext)
					buttonType = gamepadInputs.rightStickRight;
				else if (key.theChar == '\u001c')
					buttonType = gamepadInputs.leftTrigger;
				else if (key.theChar == '\u001d')
					buttonType = gamepadInputs.rightTrigger;
			}
			if ((buttonType != gamepadInputs.none) && (buttonType != gamepadInputs.rightStickRight))
			{
				cam.push();
				
				// place the symbol in a corner of the button:
				if ((buttonType == gamepadInputs.rightShoulder) || (buttonType == gamepadInputs.rightTrigger))
					cam.setLoc(key.radiusX - 0.035, 0.035 - key.radiusY, 0.0f);			
				else if ((buttonType == gamepadInputs.leftShoulder) || (buttonType == gamepadInputs.leftTrigger))
					cam.setLoc(0.035 - key.radiusX, 0.035 - key.radiusY, 0.0f);
				else if (buttonType == gamepadInputs.rightStickLeft)
					cam.setLoc(key.radiusX, 0.035 - key.radiusY, 0.0f);
				else 
					cam.setLoc(key.radiusX - 0.035, 0.035 - key.radiusY, 0.0f);
				
				gamepadTools.renderGamepadSymbol(rend, buttonType);
				
				cam.pop();
			}
			
			cam.pop();					
		}
		
		// draw the child super-key popup and sub-keys
		if ((this.child != null) && (this.child.numKeys != 0)) 
		{
			virtualKey baseKey = this.child.theKeys[0];
			virtualKey edgeKey = this.child.theKeys[this.child.numKeys - 1];
			
			// swap the two keys if the first is on the right-edge of the screen
			if (baseKey.locX > edgeKey.locX)
			{
				baseKey = this.child.theKeys[this.child.numKeys - 1];
				edgeKey = this.child.theKeys[0];				
			}			
			
			cam.push();
			cam.setLoc((baseKey.locX + edgeKey.locX) * 0.5f, baseKey.locY, 0.0f);
			
			cam.setScale(kButtonScale);

			double radiusX = (baseKey.radiusX - keyMarginX + (edgeKey.locX - baseKey.locX) * 0.5f) / kButtonScale;
			double radiusY = (baseKey.radiusY - keyMarginY) / kButtonScale;
			
			renderKeyScale(rend, keyModel2, radiusX + 0.25, radiusY + 0.25, 1, 1.50f);

			cam.pop();
						
			if (this.child.parentKeyIndex >= 0)
			{
				virtualKey parentKey = theKeys[this.child.parentKeyIndex];
				
				cam.push();
				cam.setLoc(parentKey.locX, parentKey.locY, 0.0f);

				cam.setScale(kButtonScale);
				radiusX = (parentKey.radiusX - keyMarginX) / kButtonScale;
				radiusY = (parentKey.radiusY - keyMarginY) / kButtonScale;
				
				renderKeyPopup(rend, keyModel2, radiusX, radiusY, baseKey.locY - parentKey.locY, 1); 
				
				cam.pop();
			}
			
			for(int i = 0; i < child.numKeys; i++)
			{
				virtualKey key = this.child.theKeys[i];
				
				cam.push();		
				cam.setLoc(key.locX, key.locY, 0.0f);
				
				if (this.child.numKeys != 1)
				{
					// repeat the button-size setup process from above:
					radiusX = (key.radiusX - keyMarginX) / kButtonScale;		
					radiusY = (key.radiusY - keyMarginY) / kButtonScale;							

					// draw the buttons:
					cam.push();		
					cam.setScale(kButtonScale); // apply the button-shape scalar.
					if (this.trackingTouch2 && (i == this.child.touchIndex2))
					    renderKey(rend, keyModel2, radiusX, radiusY, 3);
					else if (this.trackingTouch1 && (i == this.child.touchIndex1))
					    renderKey(rend, keyModel2, radiusX, radiusY, 3);
					
					cam.pop();
				}

				// draw the key symbol:
				cam.push();				
	
				if (this.child.numKeys == 1)
					cam.setScale(kLabelScale * 1.6);
				else
					cam.setScale(kLabelScale); 
				
				key.model.render(rend);
				cam.pop();			
				
				// draw the gamepad highlighting quad...
				if ((gamepadConnected) && (i == this.child.gamepadIndex))
					if (this.child.numKeys != 1)
					{
						cam.setLoc(0.0f, 0.0028000000000000004, 0.0f);
						gamepadTools.renderFocus(rend, (radiusX * kButtonScale - 0.0125), (radiusY * kButtonScale - 0.0125), 
								colorTheme[5 * 4], colorTheme[5 * 4 + 1], colorTheme[5 * 4 + 2]);	

						// draw the x-button symbol.
						cam.push();
						cam.setLoc(key.radiusX - 0.035, 0.035 - key.radiusY, 0.0f);
						gamepadTools.renderGamepadSymbol(rend, gamepadInputs.xOrA);
						cam.pop();
					}
				
				cam.pop();					
			}
		}
		
		cam.pop();
	}
	
	// this method simply updates gamepad and reacts to tap-and-hold events.
	//
	public void processFrame(renderer rend, myGamepad gamepad, double touch1X, double touch1Y, double touch2X, double touch2Y)
	{
		this.timeRemaining -= rend.elapsedTime;
		if (this.timeRemaining < 0.0)
			this.timeRemaining = 0.0;
		
		if (uiIsOpen == false)
			return;
		if (theKeys == null)
			return;

		if (themeKeys != null)
			themeKeys.processFrame(rend, gamepad, touch1X, touch1Y, touch2X, touch2Y);
		
		if (child != null)
		{
			child.processFrame(rend, gamepad, touch1X, touch1Y, touch2X, touch2Y);
			if ((child.uiIsOpen == false) && (child.timeRemaining == 0.0))
			{
				child.dispose();
				child = null;
			}
		}
								
		if (gamepad != null)
			processGamepad(rend, gamepad);
		
		double oldTimeElapsed1, oldTimeElapsed2;
		
		if (this.trackingTouch1 == true)
		{
			oldTimeElapsed1 = timeElapsed1;
			timeElapsed1 += rend.elapsedTime;
			
			if ((parent == null) && (oldTimeElapsed1 < 0.25) && (timeElapsed1 >= 0.25) && (child != null) && (childIsTouch2 == false))
			{
				child.addSubKeys(theKeys[this.touchIndex1]);
			}
			else if ((child == null) || (child.touchIndex1 < 0))
			{
				vector3 worldPoint = new vector3();
				
				if (parent == null)
					textCamera.unprojectPoint(touch1X, touch1Y, 0.0, worldPoint);
				else
					parent.textCamera.unprojectPoint(touch1X, touch1Y, 0.0, worldPoint);
								
				int newTouchIndex = this.pointToKey(worldPoint.x, worldPoint.y);
				
				if (newTouchIndex != this.touchIndex1)
				{
					this.touchIndex1 = newTouchIndex;
					timeElapsed1 = 0.0;
				
					if (parent == null)
						createSubKeys(this.touchIndex1, false);
				}
			}
			
			if ((touchIndex1 >= 0) && theKeys[touchIndex1].keyRepeat)
			{
				int lastRepeat = (int)(oldTimeElapsed1 / 0.1);
				int newRepeat = (int)(timeElapsed1 / 0.1);
				
				if ((lastRepeat < 2) && (newRepeat >= 2))
					newRepeat -= 1;
				if ((lastRepeat < 3) && (newRepeat >= 3))
					newRepeat -= 1;
				
				while(newRepeat > lastRepeat)
				{
					newRepeat -= 1;
					addCharToQueue(theKeys[touchIndex1].theChar);	
					charHasBeenAdded1 = true;
				}
			}
		}

		if (this.trackingTouch2 == true)
		{
			oldTimeElapsed2 = timeElapsed2;
			timeElapsed2 += rend.elapsedTime;
			
			if ((parent == null) && (oldTimeElapsed2 < 0.25) && (timeElapsed2 >= 0.25) && (child != null) && (childIsTouch2 == true))
			{
				child.addSubKeys(theKeys[this.touchIndex2]);
			}
			else if ((child == null) || (child.touchIndex2 < 0))
			{
				vector3 worldPoint = new vector3();
				
				if (parent == null)
					textCamera.unprojectPoint(touch2X, touch2Y, 0.0, worldPoint);
				else
					parent.textCamera.unprojectPoint(touch2X, touch2Y, 0.0, worldPoint);
								
				int newTouchIndex = this.pointToKey(worldPoint.x, worldPoint.y);
				
				if (newTouchIndex != this.touchIndex2)
				{
					this.touchIndex2 = newTouchIndex;
					timeElapsed2 = 0.0;
				
					if (parent == null)
						createSubKeys(this.touchIndex2, true);
				}
			}
			
			if ((touchIndex2 >= 0) && theKeys[touchIndex2].keyRepeat)
			{
				int lastRepeat = (int)(oldTimeElapsed2 / 0.1);
				int newRepeat = (int)(timeElapsed2 / 0.1);
				
				if ((lastRepeat < 2) && (newRepeat >= 2))
					newRepeat -= 1;
				if ((lastRepeat < 3) && (newRepeat >= 3))
					newRepeat -= 1;
				
				while(newRepeat > lastRepeat)
				{
					newRepeat -= 1;
					addCharToQueue(theKeys[touchIndex2].theChar);	
					charHasBeenAdded2 = true;
				}
			}
		}
	}
	
	// call this on a screen-touch, the caller should determine if the event occurred on the virtual-keyboard or not.
	//
	public boolean processTouchPress(renderer rend, double tapX, double tapY, int numTaps, boolean secondTouch)
	{		
		if ((uiIsOpen == false) || (theKeys == null))
			return false;

		// ignore touches while gamepad-tracking.
		if (gamepadTracking)
			return false;

		// act as a catcher for events meant for the theme-keys sub-set.
		if (themeKeys != null)
			if (themeKeys.processTouchPress(rend, tapX, tapY, numTaps, secondTouch))
				return true;
		
		vector3 worldPoint = new vector3();
		
		textCamera.unprojectPoint(tapX, tapY, 0.0, worldPoint);
		
		int newTouchIndex = this.pointToKey(worldPoint.x, worldPoint.y);
		
		if (newTouchIndex < 0)
			return false;

		virtualKey pressedKey = theKeys[newTouchIndex];
		
		if (secondTouch)
		{
			touchIndex2 = newTouchIndex;
			timeElapsed2 = 0.0;
			charHasBeenAdded2 = false;
			trackingTouch2 = true;
		}
		else
		{
			touchIndex1 = newTouchIndex;
			trackingTouch1 = true;
			charHasBeenAdded1 = false;
			timeElapsed1 = 0.0;
		}
		
		if ((secondTouch == false) && (touchIndex1 >= 0))
			createSubKeys(touchIndex1, secondTouch);
		else if (secondTouch && (touchIndex2 >= 0))
			createSubKeys(touchIndex2, secondTouch);
		
		keyboards oldKeyboard = this.keyboard;

		if (pressedKey.theChar == kCharAlphabet)
			setKeyboard(keyboards.alphabet);
		else if (pressedKey.theChar == kCharSymbols)
			setKeyboard(keyboards.symbols);
		else if (pressedKey.theChar == kCharNumPad)
			setNumPad(this.isNumPad == false);			
		else if (pressedKey.theChar == '\u21e7')
		{
			if (numTaps == 2)
				setCase(true, true);
			else 
				setCase(false, this.isUppercase == false);				
		}		
		
		if (keyboard != oldKeyboard)
		{
			newTouchIndex = this.pointToKey(worldPoint.x, worldPoint.y);		
			
			if (secondTouch)
			{
				touchIndex2 = newTouchIndex;
				touchIndex1 = -1;
			}
			else
			{
				touchIndex1 = newTouchIndex;
				touchIndex2 = -1;
			}
			
			if ((secondTouch == false) && (touchIndex1 >= 0) && (child != null) && (childIsTouch2 == false))
				child.parentKeyIndex = touchIndex1;
			else if (secondTouch && (touchIndex2 >= 0) && (child != null) && (childIsTouch2 == true))
				child.parentKeyIndex = touchIndex2;
		}

		return true;
	}
	
	public boolean processTouchRelease(renderer rend, boolean secondTouch, boolean caseHasBeenAdjusted)
	{
		if ((uiIsOpen == false) || (theKeys == null))
			return false;

		if (themeKeys != null)
			if (themeKeys.processTouchRelease(rend, secondTouch, caseHasBeenAdjusted))
				return true;
				
		boolean usedChildKey = false;
		if ((child != null) && (child.numKeys != 0))
			usedChildKey = child.processTouchRelease(rend, secondTouch, caseHasBeenAdjusted); // act as pass-thru for events meantfor the virtual-keyboard sub-set.
		
		char keyUpChar = 0;
		if (secondTouch && (trackingTouch2))
		{
			if ((touchIndex2 >= 0) && (charHasBeenAdded2 == false) && (usedChildKey == false))
				keyUpChar = theKeys[touchIndex2].theChar;
			touchIndex2 = -1;
			trackingTouch2 = false;
			if ((child != null) && (childIsTouch2 == true))
				child.uiIsOpen = false;
		}
		else if ((secondTouch == false) && (trackingTouch1))
		{
			if ((touchIndex1 >= 0) && (charHasBeenAdded1 == false) && (usedChildKey == false))
				keyUpChar = theKeys[touchIndex1].theChar;
			touchIndex1 = -1;
			trackingTouch1 = false;
			if ((child != null) && (childIsTouch2 == false))
				child.uiIsOpen = false;
		}
		
		if (keyUpChar != 0)
		{
			if ((keyUpChar == '\u21e7') || (keyUpChar == kCharSymbols) || (keyUpChar == kCharAlphabet) || (keyUpChar == kCharNumPad))
			{
			}
			else
			{
				addCharToQueue(keyUpChar);
				usedChildKey = true;
			}			
		}
		
		if (parent == null)
		{
			if ((usedChildKey) && (secondTouch == false) && (capsLockOn == false) && (keyboard == keyboards.alphabet))
				setCase(false, false);			
			
			if (caseHasBeenAdjusted == false)
			{
				if (keyUpChar == '\u21e7')
					setCase(false, this.isUppercase == false);
				else if (keyUpChar == kCharAlphabet)
					setKeyboard(keyboards.alphabet);
				else if (keyUpChar == kCharSymbols)
					setKeyboard(keyboards.symbols);
				else if (keyUpChar == kCharNumPad)
					setNumPad(this.isNumPad == false);
			}	
		}
		
		return usedChildKey; // if a key was used, then prevent the action from passing further up the chain.
	}
	
	public void processTouchSwap()
	{
		if (child != null)
			child.processTouchSwap();
		
		boolean tempTracking1 = trackingTouch1;
		trackingTouch1 = trackingTouch2;
		trackingTouch2 = tempTracking1;
		
		int tempTouch1 = touchIndex1;
		touchIndex1 = touchIndex2;
		touchIndex2 = tempTouch1;
						
		double tempElapsed1 = timeElapsed1;
		timeElapsed1 = timeElapsed2;
		timeElapsed2 = tempElapsed1;
		
		boolean tempCharAdded1 = charHasBeenAdded1;
		charHasBeenAdded1 = charHasBeenAdded2;
		charHasBeenAdded2 = tempCharAdded1;
		
		childIsTouch2 = !childIsTouch2;
	}
	
	public void clearQueue()
	{
		queueSize = 0;
	}
	
	public void addCharToQueue(char theChar)
	{
		if ((theChar == kCharThemePrev) || (theChar == kCharThemeNext))
		{
			int presetTheme_ndx = presetTheme.ordinal();
			if (theChar == kCharThemePrev)
			{
				presetTheme_ndx -= 1;
				if (presetTheme_ndx < 0)
					presetTheme_ndx = presetThemes.numEntries.ordinal() - 1;
			}
			else
			{
				presetTheme_ndx += 1;
				if (presetTheme_ndx >= presetThemes.numEntries.ordinal())
					presetTheme_ndx = 0;
			}
			
			applyPresetTheme(presetThemes_values[presetTheme_ndx]);
			return;
		}
		
		if (parent != null)
			parent.addCharToQueue(theChar);
		else if (queueSize < kMaxQueueSize)
		{
			charQueue[queueSize] = theChar;
			queueSize += 1;
		}		
	}
	
	public char pullCharFromQueue()
	{
		if (queueSize == 0)
			return 0;
		
		char topChar = charQueue[0];
		queueSize -= 1;
		
		for(int i = 0; i < queueSize; i++)
			charQueue[i] = charQueue[i + 1];

		return topChar;
	}
	
	// call this whenever a numeric, alphabetic, or carriage-return character has been added to the text-field.
	// The goal here is to auto set the upper-case state to the appropriate value.
	//
	public void autoKeyboard(String engineString, int numChars, boolean autoEngage)
	{
		if ((trackingTouch1) && ((touchIndex1 < 0) || (theKeys[touchIndex1].keyRepeat == false)))
			return;

		if ((trackingTouch2) && ((touchIndex2 < 0) || (theKeys[touchIndex2].keyRepeat == false)))
			return;		

		if ((gamepadTracking) && ((gamepadTrackIndex < 0) || (theKeys[gamepadTrackIndex].keyRepeat == false)))
			return;		
		
		if (capsLockOn)
			return;
		
		// for empty strings, just enable or disable:
		if (numChars == 0)
		{
			if (autoEngage)
				setCase(capsLockOn, true);
			return;
		}
		
		char lastChar = engineString.charAt(numChars - 1);
		if ((lastChar == '\u00a1') || (lastChar == '\u00bf'))
			setCase(capsLockOn, true);
		
		else if (uniChar.isWhiteSpace(lastChar) == false)
			setCase(capsLockOn, false);
		else
		{
			int i = numChars;
			
			while(--i >= 0)
				if (uniChar.isWhiteSpace(engineString.charAt(i)) == false)
					break;
			
			if (i < 0)
			{
				if (autoEngage)
					setCase(capsLockOn, true);
				return;
			}
			
			lastChar = engineString.charAt(i);
			if ((lastChar == '.') || (lastChar == '?') || (lastChar == '!') || (lastChar == '\u00a1') || (lastChar == '\u00bf'))
				setCase(capsLockOn, true);
			else
				setCase(capsLockOn, false);
		}
	}	
	
	public void applyTheme(final float[] colorValues)
	{
		for(int i = 0; i < kNumThemeValues; i++)
			colorTheme[i] = colorValues[i];
		
		if (themeParent != null)
			themeParent.applyTheme(colorValues);
		
		applyThemeToKeyModel();

		// apply to the regular keys.
		for(int i = 0; i < numKeys; i++)
			theKeys[i].applyTheme(colorValues);		
			
		// apply to the sub-keys.
		if (child != null)
		{
			for(int i = 0; i < kNumThemeValues; i++)
				child.colorTheme[i] = colorValues[i];
			
			for(int i = 0; i < child.numKeys; i++)
				child.theKeys[i].applyTheme(colorValues);
		}
	}
	
	public void applyPresetTheme(presetThemes newTheme)
	{
		switch(newTheme)
		{
			case normal:
			{
				applyTheme(kColorsNormal);
				break;
			}
			case ash:
			{
				applyTheme(kColorsAsh);
				break;					
			}
			case dark:
			{
				applyTheme(kColorsDark);
				break;					
			}
			case ebony:
			{
				applyTheme(kColorsEbony);
				break;					
			}

			case grape:
			{
				applyTheme(kColorsGrape);
				break;
			}			
			
			case frozen:
			{
				applyTheme(kColorsFrozen);
				break;					
			}
			
			case tropical:
			{
				applyTheme(kColorsTropical);
				break;					
			}
			default:
				return;
		}
		
		presetTheme = newTheme;
		
		if (themeParent != null)
			themeParent.presetTheme = newTheme;		
	}
}
