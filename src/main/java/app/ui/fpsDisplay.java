/*
 * Draws a frame-rate bar: a background strip and a fill strip whose width follows a smoothed frame
 * rate, full at 60. processFrame measures the rate each frame and eases chaseFPS toward it;
 * renderFrame clamps chaseFPS/60 to 0..1 and draws the one-rectangle model twice, switching its
 * material. The latest rates are kept in static fields, so a new instance starts where the last
 * one left off. The static model is built by the first classInit call and registered by
 * classStartup.
 */
package app.ui;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.model.mdlMaterial;
import rendering.model.mdlModel;
import rendering.shapes.rectangle;

public class fpsDisplay
{
	// class properties
	private static boolean					classIsInitialized = false;
	/**
	 * Last rates from any instance; the constructor copies them so a replacement display does not
	 * restart from zero.
	 */
	private static double					prevCurrentFPS;
	private static double					prevChaseFPS;
	
	private static mdlModel					fpsModel = null;

	
	// public instance properties
	public double							currentFPS;
	
	// private instance properties
	private double							chaseFPS;
	
	
	// constructor
	public fpsDisplay()
	{
		// Builds the model on first construction unless an earlier classInit(false) has already
		// set the flag.
		classInit(true);

		currentFPS = prevCurrentFPS;
		chaseFPS = prevChaseFPS;
	}
	
	
	private static void createModelFPS()
	{
		int	shapeIndex, materialIndex;
		mdlMaterial	material;

		if (fpsModel != null)
		{
			return;
		}
		fpsModel = new mdlModel();
		fpsModel.filePath = "[APP_DATA]/ui/";

		//	material for FPS-back
		materialIndex = fpsModel.addNewMaterial();
		material = fpsModel.materialArray[materialIndex];

		
		material.materialAmbient[0] = material.materialDiffuse[0] = 1.0f;
		material.materialAmbient[1] = material.materialDiffuse[1] = 1.0f;
		material.materialAmbient[2] = material.materialDiffuse[2] = 1.0f;

		material.materialSpecular[0] = material.materialSpecular[1] = material.materialSpecular[2] = 0.25f;
		material.materialShininess = 12.0f;

		material.culling = mdlMaterial.cullType.noCull;
		material.suppressDepth = true;
		
		material.setTexture(mdlMaterial.targetMap.diffuse, fpsModel.filePath, "fps-back.png");

		//	material for FPS-bar
		materialIndex = fpsModel.addNewMaterial();
		material = fpsModel.materialArray[materialIndex];

		
		material.materialAmbient[0] = material.materialDiffuse[0] = 1.0f;
		material.materialAmbient[1] = material.materialDiffuse[1] = 1.0f;
		material.materialAmbient[2] = material.materialDiffuse[2] = 1.0f;

		material.materialSpecular[0] = material.materialSpecular[1] = material.materialSpecular[2] = 0.25f;
		material.materialShininess = 12.0f;

		material.culling = mdlMaterial.cullType.noCull;
		material.suppressDepth = true;
		
		material.setTexture(mdlMaterial.targetMap.diffuse, fpsModel.filePath, "fps-bar.png");

		//	add main shape
		
		shapeIndex = fpsModel.addShape(new rectangle(1.0, 1.0, 1.0, false), 0, -1);
		
		fpsModel.groupArray[shapeIndex].materialIndex = 0;
		fpsModel.setReadyState();
	}

	
	public static void classInit(boolean createModels)
	{
		if (classIsInitialized)
		{
			return;
		}
		classIsInitialized = true;
		
		// class startup processing
		prevChaseFPS = 0.0f;
		prevCurrentFPS = 0.0f;
		
		if (createModels)
		{
			createModelFPS();
		}
	}
	
	
	public static boolean classStartup()
	{
		if (!classIsInitialized)
		{
			return false;
		}
		
		if (fpsModel != null)
		{
			renderer.prepareModelForRender(fpsModel);
		}
		return true;
	}
	
	
	public void processFrame(renderer rendererObj)
	{
		// At clock speeds of 2.0 or more the raw rate is used; below that it is scaled by
		// clockSpeed, e.g. 0.02 s at speed 0.5 gives 50 * 0.5 = 25.
		if (rendererObj.clockSpeed >= 2.0)
		{
			currentFPS = 1.0 / rendererObj.elapsedTime;
		}
		else
		{
			currentFPS = (1.0 / rendererObj.elapsedTime) * rendererObj.clockSpeed;
		}
		// Moves chaseFPS a fraction 1 - elapsedPow90 of the way to the new rate: with elapsedPow90
		// 0.9, chase 40 and current 60, chase becomes 42.
		chaseFPS += (currentFPS - chaseFPS) * (1.0 - rendererObj.elapsedPow90);
		
		prevChaseFPS = chaseFPS;
		prevCurrentFPS = currentFPS;
	}
	
	
	public void renderFrame(renderer rendererObj)
	{
		if (fpsModel == null)
		{
			return;
		}
		camera	cam = rendererObj.activeCamera;
		
		// Fill fraction with 60 as full: 45 fps gives 0.75.
		double	textureOffsetX = chaseFPS / 60.0;
		
		if (textureOffsetX < 0.0)
		{
			textureOffsetX = 0.0;
		}
		else if (textureOffsetX > 1.0)
		{
			textureOffsetX = 1.0;
		}
		// The bar texture's horizontal coordinates are scaled by the same fraction as the bar, so
		// the texture is cropped rather than squeezed.
		fpsModel.materialArray[1].uvMatrix.createScaleMatrix(textureOffsetX, 1.0);
		
		cam.push();	//  1
			
			cam.setScale(8.0, 1.0, 1.0);
			
			cam.push();	//  2
				
				// The back strip is drawn slightly larger than the bar so it frames it.
				cam.setScale(1.0125, 1.1, 1.0);
				
				fpsModel.groupArray[0].materialIndex = 0;
				
				fpsModel.render(rendererObj);
			cam.pop();	//  2
			
			cam.push();	//  2
				
				// Translating by -1, scaling, then translating by +1 pivots the scale on x = -1 of
				// the model, so the bar shrinks toward that side.
				cam.setLoc(-1.0, 0.0, 0.0);
				cam.setScale(textureOffsetX, 1.0, 1.0);
				cam.setLoc(1.0, 0.0, 0.0);
				
				fpsModel.groupArray[0].materialIndex = 1;
				
				fpsModel.render(rendererObj);
			cam.pop();	//  2
		
		cam.pop();	//  1
	}
}
