/*
 * Shows a modal message on a shared paper panel that flies in, then sways gently while open.
 * classInit runs its body only on the first call, setting a static flag and optionally building
 * the static paper model shared by every alert; classStartup registers that model with the
 * renderer only after classInit. alertOpen builds or reuses the text model and restarts the intro
 * timer, processFrame counts that timer down, and renderFrame fits the text to the app area,
 * caches the chosen font size until the area changes, and draws the paper behind the text.
 */
package app.ui;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.core.textures;
import rendering.model.mdlMaterial;
import rendering.model.mdlModel;
import rendering.model.mdlText;
import rendering.shapes.rectangle;

public class alert
{
	public enum alertTypes				// an alert modal typically implies one of the following interaction patterns
	{
		dismiss, okayCancel, yesNoCancel
	}
	
	// class properties
	private static final double			kIntroDuration = 0.4;
	
	private static final alertTypes [] 	alertTypes_values = alertTypes.values();
	/**
	 * Only the first classInit call gets past this flag, so the paper model is built there only if
	 * that first caller passes true.
	 */
	private static boolean 				classIsInitialized = false;
	/**
	 * Null until createModelPaper runs, from the first classInit(true) or from the first
	 * alertOpen.
	 */
	private static mdlModel 			paperModel = null;

	
	// public instance properties
	public boolean						uiIsOpen;
	public alertTypes					alertType;
	
	// private instance properties
	private double						prevRadiusX;
	/**
	 * Last app-area half sizes seen by renderFrame; they start at 0.0, so the first frame with a
	 * nonzero area clears alertFontSize and forces a fit.
	 */
	private double						prevRadiusY;
	
	/**
	 * Cached text scale; 0.0 means not yet fitted and makes renderFrame run its search.
	 */
	private double						alertFontSize;
	/**
	 * Seconds left in the fly-in, set to kIntroDuration by alertOpen and counted down to 0.0 by
	 * processFrame.
	 */
	private double						introTimeRemaining;
	private mdlText						messageModel;
	
	
	// public instance methods
	public alert()
	{
		// Passing false means constructing an alert never builds the paper model; alertOpen builds
		// it when first needed.
		classInit(false);
		
		uiIsOpen = false;
		alertType = alertTypes.dismiss;
		messageModel = null;
		introTimeRemaining = 0.0;
		alertFontSize = 0.0;
	}
	
	
	private static void createModelPaper()
	{
		if (paperModel != null)
		{
			return;
		}
		paperModel = new mdlModel();
		paperModel.filePath = "[APP_DATA]/solitaire/";
			
		//	primary group's main material
		int	materialIndex = paperModel.addNewMaterial();
		mdlMaterial	material = paperModel.materialArray[materialIndex];
		
		material.materialAmbient[0] = material.materialDiffuse[0] = 0.90f;
		material.materialAmbient[1] = material.materialDiffuse[1] = 0.875f;
		material.materialAmbient[2] = material.materialDiffuse[2] = 0.80f;

		material.materialSpecular[0] = 0.30f;
		material.materialSpecular[1] = 0.15f;
		material.materialSpecular[2] = 0.04f;
		material.materialShininess = 10.0f;
		
		material.materialReflect = -0.35f;

		material.materialAlpha = 0.90f;
		material.culling = mdlMaterial.cullType.noCull;
		material.suppressDepth = true;

		// main material's texture maps
		material.setTexture(mdlMaterial.targetMap.diffuse, paperModel.filePath, "paper.png");
		material.setTexture(mdlMaterial.targetMap.specular, paperModel.filePath, "paper.png");
		material.setTexture(mdlMaterial.targetMap.normals, paperModel.filePath, "paper-normal.png");
		material.setTexture(mdlMaterial.targetMap.reflect, "[APP_DATA]/", "reflections/desert/desert.png", textures.mapTypes.cubeMap);

		// A unit rectangle; renderFrame stretches it by the text's radii, so one model fits any
		// message.
		int	shapeIndex = paperModel.addShape(new rectangle(1.0, 1.0, 1.0, true), 0, -1);
		
		paperModel.groupArray[shapeIndex].materialIndex = materialIndex;
		paperModel.setReadyState();
	}
	
	
	public static void classInit(boolean createSharedModels)
	{
		if (classIsInitialized)
		{
			return;
		}
		classIsInitialized = true;

		if (createSharedModels)
		{
			createModelPaper();															// create reusable paper model for all alerts
		}
	}
	
	
	public static boolean classStartup()
	{
		if (!classIsInitialized)
		{
			return false;
		}
		
		if (paperModel != null)
		{
			renderer.prepareModelForRender(paperModel);
		}
		return true;
	}
	
	
	public void alertOpen(String usersMessage, alertTypes usersAlertType)
	{
		// Restarting the timer replays the fly-in on each open, and zeroing alertFontSize makes
		// renderFrame refit the new text.
		introTimeRemaining = kIntroDuration;
		alertFontSize = 0.0;
		createModelPaper();
		
		// The text model and its two style materials are built only on the first open; later opens
		// just replace the text and keep the materials.
		if (messageModel == null)
		{
			messageModel = new mdlText(usersMessage, true);
			
			mdlMaterial styleMat = messageModel.getStyleMat(0, true);
			
			styleMat.materialAmbient[0] = styleMat.materialDiffuse[0] = 0.09f;
			styleMat.materialAmbient[1] = styleMat.materialDiffuse[1] = 0.08f;
			styleMat.materialAmbient[2] = styleMat.materialDiffuse[2] = 0.07f;
			
			styleMat.materialSpecular[0] = 0.50f;
			styleMat.materialSpecular[1] = 0.05f;
			styleMat.materialSpecular[2] = 0.05f;
			styleMat.materialShininess = 40.0f;
			styleMat.materialReflect = -0.22f;

			styleMat.setTexture(mdlMaterial.targetMap.reflect, "[APP_DATA]/", "reflections/desert/desert.png", textures.mapTypes.cubeMap);

			styleMat = messageModel.getStyleMat(1, true);
			
			styleMat.materialAmbient[0] = styleMat.materialDiffuse[0] = 0.06f;
			styleMat.materialAmbient[1] = styleMat.materialDiffuse[1] = 0.09f;
			styleMat.materialAmbient[2] = styleMat.materialDiffuse[2] = 0.04f;
			
			styleMat.materialSpecular[0] = 0.075f;
			styleMat.materialSpecular[1] = 0.225f;
			styleMat.materialSpecular[2] = 0.0375f;
			styleMat.materialShininess = 24.0f;
			styleMat.materialReflect = -0.22f;

			styleMat.setTexture(mdlMaterial.targetMap.reflect, "[APP_DATA]/", "reflections/desert/desert.png", textures.mapTypes.cubeMap);

			messageModel.setReadyState();
		}
		else
		{
			messageModel.setText(usersMessage);
		}
		alertType = usersAlertType;
		uiIsOpen = true;
	}
	
	
	/**
	 * Only clears the flag; renderFrame does not check uiIsOpen, so the caller decides whether to
	 * keep drawing.
	 */
	public void alertClose()
	{
		uiIsOpen = false;
	}
	
	
	public void renderFrame(renderer rendererObj, double appAreaHalfWidth, double appAreaHalfHeight)
	{
		// Nothing to draw until alertOpen has made the text model.
		if (messageModel == null)
		{
			return;
		}
		camera	cam = rendererObj.activeCamera;
		
		// A resized app area invalidates the cached font size, so the fit below runs again.
		if ((prevRadiusX != appAreaHalfWidth) || (prevRadiusY != appAreaHalfHeight))
		{
			prevRadiusX = appAreaHalfWidth;
			prevRadiusY = appAreaHalfHeight;
			alertFontSize = 0.0;
		}
		
		// Wrap the text to 1.8 times the half-width of the app area.
		// Scale the text to not be taller than 85% of the app area's half-height.
		// See if and how much text scaling we'd need to perform...
		
		double totalRadius = Math.sqrt(appAreaHalfWidth * appAreaHalfWidth + appAreaHalfHeight * appAreaHalfHeight);
		double heightRatio = 0.0;

		// With a cached size only the ratio is recomputed; below 1.0 the text is still too tall
		// and the camera shrinks it further.
		if (alertFontSize != 0.0)
		{
			heightRatio = (appAreaHalfHeight * 0.85) / ((messageModel.fullRadiusY + 0.0) * alertFontSize);
		}
		else
		{
			// Trial sizes run from 10% down to 3.5% of the app area's half-diagonal: half sizes
			// 400 and 300 give totalRadius 500, so sizes go from about 50 down to 17.5.
			double maxFontSize = totalRadius * 0.10f;
			double minFontSize = totalRadius * 0.035;

			double curFontSize = maxFontSize;
			boolean trialIncomplete = true;
			
			while (trialIncomplete)
			{
				// The wrap width in text units shrinks as the font grows, so each trial rewraps
				// before the text's height is read.
				messageModel.setMaxLineWidth((appAreaHalfWidth * 1.8) / curFontSize);
				heightRatio = (appAreaHalfHeight * 0.85) / ((messageModel.fullRadiusY + 0.0) * curFontSize);
				// Stops once the text fits (ratio at least 1.0) or the size reaches the minimum;
				// each step shrinks by 1%, so going from 50 to 17.5 takes at most about 105
				// trials.
				if (!((heightRatio < 1.0) && (curFontSize > minFontSize)))
				{
					trialIncomplete = false;		// no more font scaling needed
				}
				else
				{
					curFontSize *= 0.99;			// we need to scale; adjust and try again
				}
			}
			alertFontSize = curFontSize;
		}
		
		cam.push();
		
			cam.pushUserMatrix();
			
				// Text that still overflows is shrunk by the ratio, e.g. 0.8 when it is 25% too
				// tall.
				if (heightRatio < 1.0)
				{
					cam.setScale(heightRatio);
				}
				rendererObj.activeUserCam.apply(cam);

			// fly in from the back?
			if (introTimeRemaining > 0.0)
			{
				// Squared share of the intro left: halfway (0.2 of 0.4) gives 0.25, so the panel
				// is turned by 12.5 and drawn at 0.75 scale, reaching full size as the timer hits
				// zero.
				double introOffset = introTimeRemaining / kIntroDuration;
				introOffset *= introOffset;
				
				cam.setAngle(introOffset * 50.0, -1.0, 0.0, 1.0);
				cam.setScale(1.0 - introOffset);
			}
			
			cam.setLoc(0.0, appAreaHalfHeight * 0.10f, 0.0);		// start slightly above the center of user's view
			
			// Rotating about z, tilting 3 about x, then rotating back makes the tilt direction
			// wander over time without spinning the panel itself.
			double timingAngle = rendererObj.timingAngle(15.0, 24.0);
			cam.setAngle(timingAngle, 0.0, 0.0, 1.0);
			cam.setAngle(3.0, 1.0, 0.0, 0.0);
			cam.setAngle(-timingAngle, 0.0, 0.0, 1.0);
			cam.setAngle(10.0, -1.0, 0.0, 0.20f);
			
			// Everything after this is in text units, so paper and text are scaled together.
			cam.setScale(alertFontSize);
			
			if (paperModel != null)
			{
				mdlMaterial	material = paperModel.materialArray[0];

				material.uvMatrix.createTranslateMatrix(0.0, -0.0);
				// The texture's vertical coordinate is scaled by the text's full height, so taller
				// messages repeat the paper rather than stretching it.
				material.uvMatrix.scaleMatrix(1.0, (messageModel.fullRadiusY + 0.0) * 2.0);
			
				cam.push();
					// The paper is stretched to the text's horizontal radius plus 0.5 of margin
					// and to its vertical radius.
					cam.setScale(messageModel.fullRadiusX + 0.5, messageModel.fullRadiusY + 0.0, 1.0);

					paperModel.render(rendererObj);
				cam.pop();
			}

			if (messageModel != null)
			{
				messageModel.render(rendererObj);
			}
			
			cam.popUserMatrix();
		cam.pop();
	}
	
	
	public void processFrame(renderer rendererObj)
	{
		// Clamped at zero so renderFrame's intro branch stops and its offset never turns negative.
		introTimeRemaining -= rendererObj.elapsedTime;
		if (introTimeRemaining < 0.0)
		{
			introTimeRemaining = 0.0;
		}
	}
}
