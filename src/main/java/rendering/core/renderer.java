/*
 * Keeps the per-frame state handed to the platform renderer: a user camera, a camera and a
 * lighting set, plus a clock. setCurrentTime turns wall time into a clamped, speed-scaled frame
 * step, adds it to clockTime and precomputes frame-rate-independent decay factors; the timing
 * helpers derive cycle positions from clockTime. The static prepare methods share class-wide
 * counters across one cycle: prepareModelBeginCycle sets a budget, each prepareModelForRender or
 * prepareTextForRender call spends it and may flag the cycle unfinished, and prepareModelEndCycle
 * reports the flag. Drawing and render-state calls are forwarded to myRender, and an optional
 * second renderer one60th can be made to share this one's camera and lights through update60th.
 */
package rendering.core;

import rendering.model.mdlModel;
import rendering.model.mdlText;
import rendering.platform.myRender;

public class renderer
{
	public enum renderModes {
		normal,
		shadow,
		wireframe,
		wireframeAndFill
	}
	
	public enum cycles {
		loop,
		loopNeg,
		pingPong,
		pingPongNeg
	}
	
	public enum depthTestModes {
		reset,
		resetNear,
		closerOrEqual,
		closer,
		furtherOrEqual,
		further,
		equal,
		notEqual,
		always,
		never,
		disabled
	}
	
	public enum stencilModes {
		reset,
		resetFull,
		creation,
		removal,
		renderInside,
		renderOutside,
		disabled
	}
	
	private static final cycles[] cycles_values = cycles.values();
	private static final renderModes[] renderModes_values = renderModes.values();
	private static final depthTestModes[] depthTestModes_values = depthTestModes.values();
	private static final stencilModes[] stencilModes_values = stencilModes.values();
	
	public userCam activeUserCam = new userCam( userCam.camTypes.touchFriendly );
	public camera activeCamera = new camera();
	public lighting activeLights = new lighting();

	/**
	 * Created only when the constructor gets true and null otherwise, so update60th, which
	 * dereferences it, must only be called on such a renderer.
	 */
	public renderer one60th;
	
	/**
	 * Multiplies every clamped frame step before it reaches clockTime; for example 0.5 makes
	 * clockTime advance at half the rate of currentTime.
	 */
	public double clockSpeed = 1.0;
	public double clockTime = 0.0;
	
	public double previousTime = 0.0;
	public double currentTime = 0.0;
	public double elapsed60ths = 0.0;
	public double elapsedTime = 0.0;
	
	// Values for common animation rates
	public double elapsedPow999;
	public double elapsedPow995;
	public double elapsedPow99;
	public double elapsedPow985;
	public double elapsedPow98;
	public double elapsedPow97;
	public double elapsedPow96;
	public double elapsedPow95;
	public double elapsedPow94;
	public double elapsedPow90;
	public double elapsedPow80;
	
	public boolean paused = false;
	public boolean audioMuted = false;
	
	public static final double k60th = 1.0 / 60.0;
	
	/**
	 * Static, so the preparation budget and completion flag are shared by every renderer instance
	 * for the current cycle.
	 */
	private static int maxModelsPrepared;
	private static int numModelsPrepared;
	private static boolean preparationIsComplete;
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//   Static initializations.
	//----------------------------------------------------------------------------
	public static void classInit()
	{
		// Sets an effectively unlimited budget and a complete flag before any cycle has begun.
		maxModelsPrepared = Integer.MAX_VALUE;
		numModelsPrepared = 0;
		preparationIsComplete = true;

		myRender.classInit();
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public static int getMaxTextureSize()
	{
		return myRender.getMaxTextureSize();
	}

	
	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public static void disposeModelBuffers( mdlModel model )
	{
		myRender.disposeModelBuffers( model );
	}
	

	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public static void prepareModelViaPlatform( mdlModel model )
	{
		myRender.prepareModelViaPlatform( model );
	}
	

	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public static void prepareModelBeginCycle( int maxModelsToPrepare )
	{
		// The cycle starts out complete; only a later prepare call that finds an unfinished or
		// null model clears the flag.
		maxModelsPrepared = maxModelsToPrepare;
		numModelsPrepared = 0;
		preparationIsComplete = true;
	}
	

	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public static boolean prepareModelEndCycle()
	{
		// True only if no prepare call since the last prepareModelBeginCycle or classInit returned
		// false.
		return preparationIsComplete;
	}
	

	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public static boolean prepareModelForRender( mdlModel modelToPrepare )
	{
		if ( modelToPrepare == null ) {
			// modelToPrepare has no explicit state, so it's implicitly unprepared
			preparationIsComplete = false;
			return false;
		}
		
		mdlModel.modelState state = modelToPrepare.getState();

		// Only models waiting in readyToPrepare spend the budget; with a budget of 2, a third such
		// model in the same cycle is left alone, returns false and marks the cycle incomplete.
		if (( state == mdlModel.modelState.readyToPrepare ) &&
			( numModelsPrepared < maxModelsPrepared ))
		{
			// modelToPrepare is not in a final state and
			// we have not exceeded the max models limit
			numModelsPrepared += 1;
			modelToPrepare.prepareForRender();
			// State is read again because prepareForRender changes it; any result other than
			// readyToRender or failed is treated as still pending below.
			state = modelToPrepare.getState();
		}
		
		// failed counts as final so a model that can never be prepared does not keep the cycle
		// incomplete forever.
		if (( state == mdlModel.modelState.readyToRender ) ||
			( state == mdlModel.modelState.failed ))
		{
			// modelToPrepare is in a final state -
			// it's either prepared for render or
			// it's in a state it can never reach
			return true;
		}
		else {
			// modelToPrepare is neither in a final
			// state nor prepared for render
			preparationIsComplete = false;
			return false;
		}
	}


	//----------------------------------------------------------------------------
	// PUBLIC
	//   Prepares the mdlModel held by a mdlText.
	//----------------------------------------------------------------------------
	public static boolean prepareTextForRender( mdlText textToPrepare )
	{
		if ( textToPrepare == null ) {
			// textToPrepare has no explicit state, so it's implicitly unprepared
			preparationIsComplete = false;
			return false;
		}
		
		// A text whose model is null ends up in the null branch of prepareModelForRender and also
		// marks the cycle incomplete.
		return prepareModelForRender( textToPrepare.model );
	}

	
	//----------------------------------------------------------------------------
	// PUBLIC
	//   Nulls out all subsidiary object instances.
	//----------------------------------------------------------------------------
	public void dispose()
	{
		// Clears only this renderer's references; a one60th renderer synced by update60th keeps
		// its own references to the same objects.
		activeUserCam = null;
		activeCamera = null;
		activeLights = null;
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//   Optionally creates a second renderer that runs one 60th of a second
	//   behind this one.
	//----------------------------------------------------------------------------
	public renderer( boolean doOne60th )
	{
		if ( doOne60th ) {
			// Built with false so the chain stops after one level; on the fresh instance
			// setCurrentTime(k60th) gives previousTime 0, elapsedTime 1/60, clockTime 1/60 and
			// elapsed60ths 1.
			one60th = new renderer( false );
			one60th.setCurrentTime( k60th );
		}
		else {
			one60th = null;
		}
	}


	//----------------------------------------------------------------------------
	// PUBLIC
	//   Sync's one60th renderer and sets values.
	//----------------------------------------------------------------------------
	public void update60th()
	{
		// References are shared, so camera and light changes made through either renderer are seen
		// by both.
		one60th.activeUserCam = activeUserCam;
		one60th.activeCamera = activeCamera;
		one60th.activeLights = activeLights;

		one60th.currentTime = currentTime;
		// Places previousTime one frame behind; setCurrentTime is not called, so clockTime,
		// elapsedTime and the elapsedPow fields of one60th are not recomputed here.
		one60th.previousTime = currentTime - k60th;
		
		one60th.paused = paused;
		one60th.audioMuted = audioMuted;
	}

	
	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public void setCurrentTime( double inCurrentTime )
	{
		// Example: previousTime 10.00 and a new time of 10.05 give 0.05 s; with clockSpeed 2 that
		// becomes 0.1 s, adding 0.1 to clockTime and giving elapsed60ths 6.
		previousTime = currentTime;
		currentTime = inCurrentTime;
		
		elapsedTime = currentTime - previousTime;
		
		// Treat very long gaps as a single frame
		if ( elapsedTime > 1.0 ) {
			elapsedTime = k60th;
		}
		else {
			// Clamp the frame time to 400ms
			if ( elapsedTime > 0.4 ) {
				elapsedTime = 0.4;
			}
		}
		
		// Make high-speed and slow-mo modes work the way we expect
		elapsedTime *= clockSpeed;
		
		clockTime += elapsedTime;
		
		elapsed60ths = elapsedTime * 60.0;
		
		// Each factor is base raised to the number of 60ths elapsed, so with elapsed60ths 2,
		// elapsedPow99 is 0.9801, the same as multiplying by 0.99 on each of two 60th-second
		// frames.
		elapsedPow999 = Math.pow( 0.999, elapsed60ths );
		elapsedPow995 = Math.pow( 0.995, elapsed60ths );
		elapsedPow99 = Math.pow( 0.99, elapsed60ths );
		elapsedPow985 = Math.pow( 0.985, elapsed60ths );
		elapsedPow98 = Math.pow( 0.98, elapsed60ths );
		elapsedPow97 = Math.pow( 0.97, elapsed60ths );
		elapsedPow96 = Math.pow( 0.96, elapsed60ths );
		elapsedPow95 = Math.pow( 0.95, elapsed60ths );
		elapsedPow94 = Math.pow( 0.94, elapsed60ths );
		elapsedPow90 = Math.pow( 0.90, elapsed60ths );
		elapsedPow80 = Math.pow( 0.80, elapsed60ths );
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//   Sets the current time so that the given time has elapsed since the
	//   previous one.
	//----------------------------------------------------------------------------
	public void setElapsedTime( double inCurrentTime, double inElapsedTime )
	{
		// Backdates currentTime so setCurrentTime takes it as previousTime; calling (5.0, 0.02)
		// yields a raw step of 0.02 s before clamping and clockSpeed apply.
		currentTime = inCurrentTime - inElapsedTime;
		
		setCurrentTime( inCurrentTime );
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public void setViewPort( double[] viewPort )
	{
		// The platform viewport is set before the camera's copy.
		myRender.setViewPort( viewPort );
		
		// The camera is null after dispose, so only the platform call happens then.
		if (activeCamera != null) {
			activeCamera.setViewPort( viewPort[0], viewPort[1], viewPort[2], viewPort[3] );
		}
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public void clearScreen( float[] colorArray, boolean clearDepth )
	{
		myRender.clearScreen( colorArray, clearDepth );
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public void setMirrorMode( boolean mirrorModeOn, double mirrorTranslucence )
	{
		myRender.setMirrorMode( mirrorModeOn, mirrorTranslucence );
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public void setColorMode( boolean colorModeOn )
	{
		myRender.setColorMode( colorModeOn );
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public void setDepthMode( boolean depthModeOn )
	{
		myRender.setDepthMode( depthModeOn );
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public void setDepthTestMode( depthTestModes depthTestMode )
	{
		myRender.setDepthTestMode( depthTestMode );
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public void setStencilMode( stencilModes stencilMode )
	{
		myRender.setStencilMode( stencilMode );
	}
	
	
	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public void renderModel( mdlModel modelToRender, renderModes renderMode )
	{
		myRender.renderModel( this, modelToRender, renderMode );
	}

	public void renderModel( mdlModel modelToRender )
	{
		myRender.renderModel( this, modelToRender, renderModes.normal );
	}
	

	//----------------------------------------------------------------------------
	// PUBLIC
	//----------------------------------------------------------------------------
	public void renderGroup( mdlModel modelToRender, int groupIndex, renderModes renderMode )
	{
		myRender.renderGroup( this, modelToRender, groupIndex, renderMode );
	}
	
	public void renderGroup( mdlModel modelToRender, int groupIndex )
	{
		myRender.renderGroup( this, modelToRender, groupIndex, renderModes.normal );
	}

	
	//----------------------------------------------------------------------------
	// Renders the model held by a mdlText.
	//----------------------------------------------------------------------------
	public void renderText( mdlText textToRender )
	{
		// Unlike prepareTextForRender, a null textToRender is not handled here and throws when its
		// model is read.
		myRender.renderModel( this, textToRender.model, renderModes.normal );
	}
	

	//----------------------------------------------------------------------------
	// Returns the current position within a cycle of the given period, shaped
	// according to cycleMode.
	//----------------------------------------------------------------------------
	public double timingCycle( double period, cycles cycleMode )
	{
		// IEEEremainder gives a value in [-period/2, period/2], so result starts in [-0.5, 0.5]
		// and negatives are shifted up; clockTime 2.7 with period 1 gives -0.3, which becomes 0.7.
		double result = Math.IEEEremainder( clockTime, period ) / period;
		
		if ( result < 0.0 ) {
			result += 1.0;
		}
		
		switch ( cycleMode )
		{
			case loop: {
				return result;
			}
			case loopNeg: {
				// Maps the 0..1 position onto -1..1, so 0.7 becomes 0.4.
				return ( result * 2 ) - 1;
			}
			case pingPong: {
				// Rises from 0 to 1 over the first half of the period and falls back over the
				// second; 0.7 becomes 1.4, folded to 0.6.
				result *= 2;
				if ( result > 1 ) {
					result = 2 - result;
				}
				return result;
			}
			case pingPongNeg: {
				// Same shape as pingPong but spread over -1..1; 0.7 becomes 2.8, folded to 1.2,
				// returned as 0.2.
				result *= 4;
				if ( result > 2.0 ) {
					result = 4.0 - result;
				}
				return result - 1.0;
			}
		}
		
		// Reached only for a constant without a case; a null cycleMode throws at the switch
		// instead.
		return 0.0;
	}

	
	//----------------------------------------------------------------------------
	// Returns a value corresponding to the current step within a cycle of stepSize
	//----------------------------------------------------------------------------
	public double timingAngle( double stepSize )
	{
		// Not shifted as in timingCycle, so the result lies in -180..180; clockTime 2.7 with
		// stepSize 1 gives -0.3 * 360 = -108.
		return Math.IEEEremainder( clockTime, stepSize ) * 360 / stepSize;
	}

	
	//----------------------------------------------------------------------------
	// Returns a value corresponding to the current step within the cycle stepSize
	//----------------------------------------------------------------------------
	public double timingAngle( double stepSize, double scale )
	{
		// Same remainder as above, scaled directly; clockTime 2.7, stepSize 1 and scale 10 give
		// -3.
		return Math.IEEEremainder( clockTime, stepSize ) * scale;
	}
	
}; // renderer
