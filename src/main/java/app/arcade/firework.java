package app.arcade;

import rendering.platform.myRandom;

/**
 * One rocket: the head climbs to a destination, then up to kMaxSparks sparks burst from there and
 * fall.
 */
public class firework {
	public static final int kMaxSparks = 24 * 4;
    
    private static final double kClimbIntensity = 0.100; //how bright the climb part is
    
    private double burstRatio; //share of the climb during which the sparks separate; between 0.0001 and 0.0501
    private double durationClimb;
    private double durationFall;//length of firework in seconds before decay
    private double accelerationGravity;
    private double velocityGravity;//velocity from gravity; affected by acceleration
	public double destinationX;
	public double destinationY;
	public double destinationZ;
	public float[] color = new float[3];
	
	public fireworkSpark[] sparks = new fireworkSpark[kMaxSparks]; //how many sparks per firework
	public double locationX = 0.0;//current location
	public double locationY = 0.0;
	public double locationZ = 0.0;
	public double intensity = 0.0;//fade out over time as fire flies away
	public double timeRemaining = 0.0;
	
	/**
	 * Read only in beginLaunch, so set it before launching.
	 */
	public boolean processAllSparksOnClimb = false;
	public int numberOfSparks;
	
	public firework() {
		for(int i = 0; i < kMaxSparks; i++) {
			this.sparks[i] = new fireworkSpark();
		}
		numberOfSparks = 0;
	}
    public void dispose() {
	    for(int i = 0; i < kMaxSparks; i++) {
	        if(sparks[i] != null) sparks[i] = null;
        }
    }
    //launch onto a specific destination
	public void beginLaunch(int numberOfSparks, double destinationX, double destinationY, double destinationZ, double durationClimb, double durationFall, double acceleration) {
		this.numberOfSparks = numberOfSparks;
		
		//create a random color
		do {
			color[0] = myRandom.classRandomFloat() * 0.5f; color[1] = myRandom.classRandomFloat() * 0.5f; color[2] = myRandom.classRandomFloat() * 0.5f;
		} while (color[0] < 0.1f && color[1] < 0.1f && color[2] < 0.1f);//repeat until at least one channel is bright enough
		
        locationX = 0.0; locationY = 0.0; locationZ = 0.0;
        this.destinationX = destinationX; this.destinationY = destinationY; this.destinationZ = destinationZ;
		this.durationClimb = durationClimb; this.durationFall = durationFall;
        timeRemaining = this.durationClimb + this.durationFall;
		this.accelerationGravity = acceleration;
        velocityGravity = 0.0;
        
        burstRatio = (0.0001 + (myRandom.classRandomDouble() * 0.05));//random burst point near the top of the climb
        final double xBiasFirst = 1.0 - burstRatio;
        
        //compute velocity for this launch
		for(int i = 0; i < numberOfSparks; i++) {
			// Spark 0 climbs exactly durationClimb × (1 − burstRatio) and the others up to
			// durationClimb. With a ratio of 0.03 and a 2 s climb, bursts fall between 1.94 s and
			// 2.0 s. Fall times are cut by up to 5%.
			sparks[i].beginLaunch(this.destinationX, this.destinationY, this.destinationZ, durationClimb * (xBiasFirst + (burstRatio * ((i == 0) ? 0.0 : myRandom.classRandomDouble()))), durationFall * (0.95 + (myRandom.classRandomDouble() * 0.05)), acceleration);
			sparks[i].processBurstOnly = !processAllSparksOnClimb;//only spark 0 shows the climb unless otherwise told
		}
        // Spark 0 drives the return value of processFrame, so it always runs its climb.
        sparks[0].processBurstOnly = false;//always have spark 0 track climb
	}
	
	//launch with a random vector
	public void beginLaunch(int numberOfSparks, double distance, double durationClimb, double durationFall, double acceleration) {
		double thetaX = myRandom.classRandomDouble() * Math.PI * 2.0;
		double multX = Math.cos(thetaX); 
		double multY = Math.sin(thetaX);
		
		double thetaZ =  myRandom.classRandomDouble() * Math.PI * 2.0;
		double multZ = -Math.sin(thetaZ)*multY;
		
		// Z is 1.25·distance + 0.25·distance·multZ, with multZ in [-1, 1], so for a positive
		// distance the destination is 1.0 to 1.5 distances up. Both durations get ±10% jitter.
		beginLaunch(numberOfSparks, multX * distance, multY * Math.cos(thetaZ) * distance, (multZ * distance * 0.25) + (distance * 1.25), durationClimb * (0.90 + (myRandom.classRandomDouble() * 0.20)), durationFall * (0.90 + (myRandom.classRandomDouble() * 0.20)), acceleration);
	}
	/**
	 * Returns spark 0's result, which is true only on the frame its lead tail entry bursts.
	 */
	public boolean processFrame(double elapsedTime) {
		if (timeRemaining <= 0.0) return false;//already processed
		
		timeRemaining -= elapsedTime;
		if (timeRemaining < 0.0) {
            timeRemaining = 0.0;
		}
		double timeIn = (durationClimb + durationFall) - timeRemaining;
		
		
		//change intensity and location as spark passes through different portions of the experience
		if (timeIn < durationClimb) {
			//climbing
			double ratio = timeIn / durationClimb;
			
			intensity = kClimbIntensity;
			
			//ramp up brightness during the final burst part of the climb
			if (ratio > 1.0-burstRatio) {
                // Rises from 0.1 to 1.0 over the last burstRatio of the climb; with a ratio of
                // 0.05, r = 0.975 gives 0.55.
                intensity += (ratio - (1.0-burstRatio)) * 0.9 / burstRatio;
            }
			locationX = destinationX * ratio;
			locationY = destinationY * ratio;

			//Z gets added with ease factor h = d(r) + b(r-r^2)
			locationZ = destinationZ + ((1.0 - ratio)*destinationZ);
            //shrink these variables as a factor of height
			locationX = locationX * ratio; locationY = locationY * ratio; locationZ = locationZ * ratio;
		} else {
			//falling
			intensity = 1.0 - ((timeIn - durationClimb) / durationFall * 1.25);//fade out over time, faster than the fall itself
			if (intensity < 0.0) intensity = 0.0;
			
			//apply gravity acceleration to velocityGravity to make fireworks fall faster as time progresses
			locationZ -= velocityGravity * elapsedTime;
			velocityGravity += accelerationGravity * elapsedTime;
		}

		//process each of the sparks
		boolean isStillRunning = sparks[0].processFrame(elapsedTime);
		for(int i = 1; i < numberOfSparks; i++) sparks[i].processFrame(elapsedTime);

        if (!processAllSparksOnClimb) {
            //if only spark 0 shows the climb, scale its climbing intensity up by a factor of 8
            for(int c = 0; c < fireworkSpark.kNumInTail; c ++) {
                if (sparks[0].stillClimbing[c]) { // this spark is still climbing
                    // Not cumulative: the spark resets its climb intensity every frame, so entry 0
                    // shows 0.1 × 8 = 0.8.
                    sparks[0].intensity[c] *= 8.0f;
                }
            }
        }
            
		return isStillRunning;
	}
}
