package rendering.core;

import rendering.math.vector3;

public class lighting
{
	public static final int kLightMaxNum = 32;
	public static final int kShaderMaxLights = 8;
	private static final int kMaxAttenuationScales = 8;

	/**
	 * Three floats per light, with light k at k * 3. Only the first lightShaderNum entries are
	 * current.
	 */
	public float[] lightShaderPosition = new float[kShaderMaxLights*3];
	public float[] lightShaderAttenuation = new float[kShaderMaxLights*3];
	public float[] lightShaderDiffuse = new float[kShaderMaxLights*3];
	public float[] lightShaderSpecular = new float[kShaderMaxLights*3];
	/**
	 * A single RGB triple shared by all lights, which reset does not change.
	 */
	public float[] lightShaderAmbient = { 0.5f, 0.5f, 0.5f };
	public float[] lightShaderSpotDir = new float[kShaderMaxLights*3];
	public float[] lightShaderSpotCosCutoff = new float[kShaderMaxLights];
	public float[] lightShaderSpotExponent = new float[kShaderMaxLights];

	/**
	 * Positions are stored after the environment transform as doubles and narrowed to float only
	 * when copied to the shader arrays.
	 */
	private double[] lightListPosition = new double[kLightMaxNum*3];
	private double[] lightListAttenuation = new double[kLightMaxNum*3];
	private float[] lightListDiffuse = new float[kLightMaxNum*3];
	private float[] lightListSpecular = new float[kLightMaxNum*3];
	private double[] lightListSpotDir = new double[kLightMaxNum*3];
	private double[] lightListSpotCosCutoff = new double[kLightMaxNum];
	private double[] lightListSpotExponent = new double[kLightMaxNum];
	private double[] lightListReach = new double[kLightMaxNum];
	private boolean[] lightEnabled = new boolean[kLightMaxNum];
	/**
	 * The last chosen set, which setLightEnabled reuses.
	 */
	private int[] closestLights = new int[kShaderMaxLights];
	private double[] attenuationScales = new double[kMaxAttenuationScales];

	public int lightListNum = 0;
	public int lightShaderNum = 0;
	private int closestNumLights = 0;
	private int disableCount = 0;
	private int disableMemNumLights = 0;
	private int attentuationIndex = 0;
	private double attentuationScale = 1.0;
	private double attentuationFactorLinear = 1.0;
	private double attentuationFactorSquared = 1.0;

	//----------------------------------------------------------------------------
	// Class to hold the list of light sources for the current scene.
	//
	// Most of the variables in this class start with either "lightList..." or
	// "lightShader...".
	//
	// The "lightList..." variables hold up to 32 light sources, each with a
	// position, attenuation, colors, reach and (optionally) spotlight settings.
	//
	// The "lightShader..." variables are a subset of the "lightList..." variables.
	// These specify the up to 8 currently-active lights within the shader.  They
	// also hold the ambient light color values.
	//
	// Light positions are stored relative to the environment matrix.
	//----------------------------------------------------------------------------

	public lighting()
	{
		reset();
	}


	//----------------------------------------------------------------------------
	// PRIVATE
	//   Determine the closest N lights to the given location already transformed
	//   by the modelview matrix.
	//----------------------------------------------------------------------------
	private int chooseLightsForModelview( int[] outList, int numItems, double x, double y, double z )
	{
		// Don't allow a numItems greater than the shader has
		if ( numItems > kShaderMaxLights ) {
			// outList is assumed to hold kShaderMaxLights entries.
			numItems = kShaderMaxLights;
		}
		
		// If we don't exceed the capacity of the shader, don't bother sorting
		if ( lightListNum <= numItems )
		{
			int i;
			int outNum = 0;
			
			for ( i = 0; i < lightListNum; i++ ) {
				if ( lightEnabled[i] ) {
					outList[outNum] = i;
					outNum++;
				}
			}

			return outNum;
		}

		// Find the closest ones to the current modelview location
		double[] closestDist = new double[kShaderMaxLights];
		
		int outNum = 0;
		int offset = 0;

		// The continue below still runs the loop update, so offset stays at i * 3 for skipped
		// lights.
		for ( int i = 0; i < lightListNum; i++, offset+=3 ) {
			if ( ! lightEnabled[i] ) {
				continue;
			}

			double dx = lightListPosition[offset+0] - x;
			double dy = lightListPosition[offset+1] - y;
			double dz = lightListPosition[offset+2] - z;
			// Reach, scaled by the current attenuation scale, is subtracted so that wide-reaching
			// lights rank nearer, and the result can go negative. Example: distance 10, reach 4
			// and scale 2 give 2.
			double dist = Math.sqrt( (dx * dx) + (dy * dy) + (dz * dz) ) - (lightListReach[i] * attentuationScale);
			
			int insertIdx;
			// The first slot whose distance is not smaller wins, so on a tie the later light goes
			// ahead of the earlier one.
			for ( insertIdx = 0; insertIdx < outNum; insertIdx++ ) {
				if ( dist <= closestDist[insertIdx] ) {
					break;
				}
			}
			
			// An insertIdx equal to numItems means this light is farther than every kept one, so
			// it is dropped. When the list is already full, outNum stays put and the shift below
			// pushes the farthest entry off the end.
			if ( insertIdx < numItems ) {
				if ( outNum < numItems ) {
					outNum++;
				}
				for ( int j = outNum - 1; j > insertIdx; j-- ) {
					outList[j] = outList[j-1];
					closestDist[j] = closestDist[j-1];
				}
				outList[insertIdx] = i;
				closestDist[insertIdx] = dist;
			}
		}

		return outNum;
	}
	
	
	//----------------------------------------------------------------------------
	// PRIVATE
	//   Choose the closest lights to a modelview location and pass them on to
	//   the shader.
	//----------------------------------------------------------------------------
	private void setLightsForModelview( int numShaderLights, double x, double y, double z )
	{
		closestNumLights = chooseLightsForModelview( closestLights, numShaderLights, x, y, z );
		setChosenLights( closestLights, closestNumLights );
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//   Initialize a lights structure - none are enabled, lighting is off.
	//----------------------------------------------------------------------------
	public void reset()
	{
		// Attenuation goes back to a constant 1 with no linear or squared term. The disable count,
		// attenuation scale, positions, colours and spot directions are left as they were.
		disableMemNumLights = 0;
		lightShaderNum = 0;
		lightListNum = 0;
		
		int offset = 0;
		
		for ( int i = 0; i < kLightMaxNum; i++, offset+=3 ) {
			lightListAttenuation[offset+0] = 1;
			lightListAttenuation[offset+1] = 0;
			lightListAttenuation[offset+2] = 0;
			lightListSpotExponent[i] = 0;
			lightEnabled[i] = false;
		}
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//   Saves the current attenuation scalar and multiplies it by s.
	//----------------------------------------------------------------------------
	public void attenuationSetScale( double s )
	{
		// Scales compose by multiplication and are pushed onto a stack kMaxAttenuationScales deep,
		// so each call needs a matching attenuationRestoreScale. Example: setting 2 then 3 gives
		// scale 6 and factors 1/6 and 1/36, and one restore returns to 2.
		attenuationScales[attentuationIndex++] = attentuationScale;
		attentuationScale *= s;
		attentuationFactorLinear = 1.0 / attentuationScale;
		attentuationFactorSquared = attentuationFactorLinear * attentuationFactorLinear;
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//   Restores a previous attenuation scalar.
	//----------------------------------------------------------------------------
	public void attenuationRestoreScale()
	{
		// Must follow a matching attenuationSetScale, since this pops the saved value.
		attentuationScale = attenuationScales[--attentuationIndex];
		attentuationFactorLinear = 1.0 / attentuationScale;
		attentuationFactorSquared = attentuationFactorLinear * attentuationFactorLinear;
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//   Add a light source to the set of lights in a scene
	//----------------------------------------------------------------------------
	public void setLightSource( camera cam,
								int lightIndex, double x_location, double y_location, double z_location, double reach,
								float[] diffuseColor, float[] specularColor ) {
		// lightIndex must be below kLightMaxNum. Any attenuation and spotlight settings already
		// held for this index are kept.
		int index = lightIndex * 3;

		// The position is transformed once with the environment matrix in effect now, so later
		// camera changes do not move it.
		vector3 v = new vector3( x_location, y_location, z_location );
		cam.envModelviewMatrix.multiplyVector3( v );

		lightListPosition[index+0] = v.x;
		lightListPosition[index+1] = v.y;
		lightListPosition[index+2] = v.z;
		lightListDiffuse[index+0] = diffuseColor[0];
		lightListDiffuse[index+1] = diffuseColor[1];
		lightListDiffuse[index+2] = diffuseColor[2];
		lightListSpecular[index+0] = specularColor[0];
		lightListSpecular[index+1] = specularColor[1];
		lightListSpecular[index+2] = specularColor[2];
		lightListReach[lightIndex] = reach;
		lightEnabled[lightIndex] = true;

		// Grow the list so that it includes this light
		if ( lightIndex >= lightListNum ) {
			// lightListNum is one past the highest index ever set and never shrinks here, so a
			// disabled light stays counted.
			lightListNum = lightIndex + 1;
		}
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//   Set the attenuation for a light source - uses "range" parms
	//----------------------------------------------------------------------------
	public void setLightAttenuation( int lightIndex, double a, double b, double c, double range ) {
		int index = lightIndex * 3;
		// Attenuation is fixed at call time, so a later scale change does not affect it. Example:
		// scale 2 and range 5 give 0.1, making b into b * 0.1 and c into c * 0.01.
		range = 1.0 / ( attentuationScale * range );
		lightListAttenuation[index+0] = a;
		lightListAttenuation[index+1] = b * range;
		lightListAttenuation[index+2] = c * ( range * range );
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//   Set the attenuation for a light source using the scale currently set
	//   via attenuationSetScale.
	//----------------------------------------------------------------------------
	public void setLightAttenuation( int lightIndex, double a, double b, double c ) {
		int lightIndex3 = lightIndex * 3;
		
		// Uses the factors from attenuationSetScale, so at scale 2 b is halved and c quartered.
		lightListAttenuation[lightIndex3+0] = a;
		lightListAttenuation[lightIndex3+1] = b * attentuationFactorLinear;
		lightListAttenuation[lightIndex3+2] = c * attentuationFactorSquared;
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//   Sets a light source as a spotlight.
	//----------------------------------------------------------------------------
	public void setLightSpotlight( camera cam,
								   int lightIndex, double x_heading, double y_heading, double z_heading, double cutOffAngle, double spotExponent )
	{
		int lightIndex3 = lightIndex * 3;
		
		// An exponent of zero marks a plain point light: heading and angle are ignored and the
		// spot values are cleared.
		if ( spotExponent == 0 ) {
			lightListSpotExponent[lightIndex] = spotExponent;
			lightListSpotCosCutoff[lightIndex] = 0;
			lightListSpotDir[lightIndex3+0] = lightListSpotDir[lightIndex3+1] = lightListSpotDir[lightIndex3+2] = 0.0;
			return;
		}

		// The cutoff angle is given in degrees and kept as its cosine. Example: 60 degrees gives
		// 0.5.
		lightListSpotCosCutoff[lightIndex] = Math.cos( cutOffAngle / 180.0 * Math.PI );
		lightListSpotExponent[lightIndex] = spotExponent;

		vector3 v = new vector3();
		cam.createNormalMatrix( false );
		cam.transformNormal( v, x_heading, y_heading, z_heading, true );
		// Normalised so that the length of the heading does not matter.
		v.normalize();

		lightListSpotDir[lightIndex3+0] = v.x;
		lightListSpotDir[lightIndex3+1] = v.y;
		lightListSpotDir[lightIndex3+2] = v.z;
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//   Disables a light source as a spotlight.
	//----------------------------------------------------------------------------
	public void setLightSpotlightOff( int lightIndex )
	{
		int lightIndex3 = lightIndex * 3;
		
		lightListSpotExponent[lightIndex] = 0;
		lightListSpotCosCutoff[lightIndex] = 0;
		lightListSpotDir[lightIndex3+0] = lightListSpotDir[lightIndex3+1] = lightListSpotDir[lightIndex3+2] = 0.0;
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//   Enable/disable a light source manually.
	//----------------------------------------------------------------------------
	public void setLightEnabled( int lightIndex, boolean onOff )
	{
		// This re-applies the last chosen set without choosing again. Enabling a light outside
		// that set does not put it in the shader until lights are chosen again.
		if ( lightEnabled[lightIndex] != onOff ) {
			lightEnabled[lightIndex] = onOff;
			setChosenLights( closestLights, closestNumLights );
		}
	}


	//----------------------------------------------------------------------------
	// PUBLIC
	//   Determine if lighting should be disabled/enabled
	//----------------------------------------------------------------------------
	public void disableAllLighting( boolean disable )
	{
		// Disables nest: only the first one saves the shader count, and the count returns only
		// after as many enables have followed.
		if ( disable ) {
			if ( disableCount == 0 ) {
				disableMemNumLights = lightShaderNum;
			}
			lightShaderNum = 0;
			disableCount++;
		}
		else if ( --disableCount == 0 ) {
			lightShaderNum = disableMemNumLights;
		}
	}


	//----------------------------------------------------------------------------
	// PUBLIC
	//   Determine the closest N lights to the given location.
	//----------------------------------------------------------------------------
	public void setLightsForLocation( camera cam, int numShaderLights, double x, double y, double z )
	{
		vector3 v = new vector3( x, y, z );
		cam.envModelviewMatrix.multiplyVector3( v );
		
		setLightsForModelview( numShaderLights, v.x, v.y, v.z );
	}
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//   Determine the closest N lights to location 0,0,0
	//----------------------------------------------------------------------------
	public void setLightsForLocation( camera cam, int numShaderLights )
	{
		// Elements 12 to 14 hold the matrix translation, which is where the world origin lands, so
		// no vector multiply is needed.
		setLightsForModelview( numShaderLights, cam.envModelviewMatrix.matrix[12], cam.envModelviewMatrix.matrix[13], cam.envModelviewMatrix.matrix[14] );
	}


	//----------------------------------------------------------------------------
	// PUBLIC
	//   Set the lights to be passed to the shader.
	//----------------------------------------------------------------------------
	public void setChosenLights( int[] lightList, int numLights )
	{
		// Disabled entries are compacted out, so shader slot k is not always lightList[k], and the
		// count drops by one per skipped entry. numLights must not exceed kShaderMaxLights, and
		// each entry must be an index below kLightMaxNum.
		lightShaderNum = numLights;
		
		int fullIdx = 0;
		int clipIdx = 0;

		for ( int i = 0; i < numLights; i++ ) {
			int lightIdx = lightList[i];
			int index = lightIdx * 3;
			
			if ( ! lightEnabled[lightIdx] ) {
				lightShaderNum--;
				continue;
			}

			lightShaderPosition[ fullIdx + 0 ] = (float) lightListPosition[index+0];
			lightShaderPosition[ fullIdx + 1 ] = (float) lightListPosition[index+1];
			lightShaderPosition[ fullIdx + 2 ] = (float) lightListPosition[index+2];
			
			lightShaderAttenuation[ fullIdx + 0 ] = (float) lightListAttenuation[index+0];
			lightShaderAttenuation[ fullIdx + 1 ] = (float) lightListAttenuation[index+1];
			lightShaderAttenuation[ fullIdx + 2 ] = (float) lightListAttenuation[index+2];
			
			lightShaderDiffuse[ fullIdx + 0 ] = lightListDiffuse[index+0];
			lightShaderDiffuse[ fullIdx + 1 ] = lightListDiffuse[index+1];
			lightShaderDiffuse[ fullIdx + 2 ] = lightListDiffuse[index+2];
			
			lightShaderSpecular[ fullIdx + 0 ] = lightListSpecular[index+0];
			lightShaderSpecular[ fullIdx + 1 ] = lightListSpecular[index+1];
			lightShaderSpecular[ fullIdx + 2 ] = lightListSpecular[index+2];
			
			lightShaderSpotDir[ fullIdx + 0 ] = (float) lightListSpotDir[index+0];
			lightShaderSpotDir[ fullIdx + 1 ] = (float) lightListSpotDir[index+1];
			lightShaderSpotDir[ fullIdx + 2 ] = (float) lightListSpotDir[index+2];
			
			lightShaderSpotCosCutoff[ clipIdx ] = (float) lightListSpotCosCutoff[lightIdx];
			lightShaderSpotExponent[ clipIdx ] = (float) lightListSpotExponent[lightIdx];
			
			fullIdx += 3;
			clipIdx += 1;
		}
		
		// While lighting is disabled, the new count is kept for the restore and the shader count
		// stays zero. This way the matching enable does not bring back a stale count.
		if ( disableCount != 0 ) {
			disableMemNumLights = lightShaderNum;
			lightShaderNum = 0;
		}
	}


	//----------------------------------------------------------------------------
	// PUBLIC
	//   Offset all of the lights by an offset transformed by the environment
	//   matrix.
	//----------------------------------------------------------------------------
	public void offsetLights( camera cam, double xOffset, double yOffset, double zOffset )
	{
		// Transforming both the offset and the origin and subtracting removes the matrix
		// translation, leaving only rotation and scale. Example: under a pure translation by
		// (5,0,0), an offset of (1,0,0) stays (1,0,0).
		vector3 v = new vector3( xOffset, yOffset, zOffset );
		cam.envModelviewMatrix.multiplyVector3( v );

		double xFixedOffset = v.x, yFixedOffset = v.y, zFixedOffset = v.z;

		v.x = v.y = v.z = 0;
		cam.envModelviewMatrix.multiplyVector3( v );

		xFixedOffset -= v.x;
		yFixedOffset -= v.y;
		zFixedOffset -= v.z;
		
		int offset = 0;
		
		// Only listed positions move and spot directions are untouched. The shader arrays change
		// only when lights are chosen again.
		for ( int i = 0; i < lightListNum; i++, offset += 3 )
		{
			lightListPosition[offset+0] += xFixedOffset;
			lightListPosition[offset+1] += yFixedOffset;
			lightListPosition[offset+2] += zFixedOffset;
		}
	}
}
