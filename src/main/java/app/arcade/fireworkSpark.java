package app.arcade;

import rendering.platform.myRandom;

/**
 * One spark with a trail of kNumInTail entries that follow the same path, each starting
 * kTailInterval later than the one before it.
 */
public class fireworkSpark {
    
    private static final double kClimbIntensity = 0.100; //how bright the climb part is
    
    /**
     * Scaled to the frame length in processFrame: a 0.5 s frame keeps 0.97^30 ≈ 0.40 of the
     * velocity.
     */
    private static final double kVelocityDiminish = 0.970; //share of velocity kept per 1/60th of a second
    private static final double kVelocityBurst = 4.00;
    
    public static final int kNumInTail = 6;
    private static final double kTailInterval = 1.0 / 12.0; //1/12th of a second between each tail entry
    private double durationClimb;
    private double durationFall;//length of firework in seconds before decay
    private double accelerationGravity;

	public double destinationX;
	public double destinationY;
	public double destinationZ;
	
	public double[] locationX = new double[kNumInTail];//current location
	public double[] locationY = new double[kNumInTail];
	public double[] locationZ = new double[kNumInTail];
	public double[] intensity = new double[kNumInTail];//fade out over time as fire flies away
	public double[] timeRemaining = new double[kNumInTail];//time left for each tail entry: total duration + i * kTailInterval
	public boolean[] stillClimbing = new boolean[kNumInTail];
	
    private double[] velocityX = new double[kNumInTail];
    private double[] velocityY = new double[kNumInTail];
    private double[] velocityZ = new double[kNumInTail];
    private double[] velocityGravity = new double[kNumInTail];//velocity from gravity; affected by acceleration
    
    public boolean processBurstOnly;
	
	public fireworkSpark() {
		for(int i = 0; i < kNumInTail; i++) {
			locationX[i] = 0.0; locationY[i] = 0.0; locationZ[i] = 0.0;
			timeRemaining[i] = 0.0;
            intensity[i] = 0.0;
		}
        processBurstOnly = false;
	}
	/**
	 * durationClimb must not be 0, since the burst speed divides by it.
	 */
	public void beginLaunch(double destinationX, double destinationY, double destinationZ, double durationClimb, double durationFall, double acceleration) {
	
		this.durationClimb = durationClimb; this.durationFall = durationFall;
		this.accelerationGravity = acceleration;
        
		this.destinationX = destinationX; this.destinationY = destinationY; this.destinationZ = destinationZ;
		
		//burst velocity is a multiple of the climb velocity
		double vmult = (destinationZ / this.durationClimb) * kVelocityBurst;
		double vmultSlop = vmult * 0.95;
		
		//now create the thetas (spherical coordinate system) for where the velocity vector will point
		double thetaX = myRandom.classRandomDouble() * Math.PI * 2.0;
		double multX = Math.cos(thetaX); 
		double multY = Math.sin(thetaX);
		
		double thetaZ =  myRandom.classRandomDouble() * Math.PI * 2.0;
		double multZ = -Math.sin(thetaZ)*multY;
        // (multX, multY, multZ) is now a unit vector: cos²a + sin²a·(cos²b + sin²b) = 1.
        multY = Math.cos(thetaZ)*multY;
		
		
		//now create the initial velocity for each item
		vmult = vmultSlop + (myRandom.classRandomDouble() * (vmult - vmultSlop));//set overall velocity to somewhere between vmultSlop and vmult
        double vx = multX * vmult;
        double vy = multY * vmult;
        double vz = multZ * vmult;
        
        
        for(int i = 0; i < kNumInTail; i++) {
            intensity[i] = kClimbIntensity;
            // e.g. a 2 s climb and a 3 s fall give entry 0 5.0 s and entry 5 5.0 + 5/12 ≈ 5.42 s.
            timeRemaining[i] = (this.durationClimb + this.durationFall) + ((double)i * kTailInterval);//each tail entry is delayed a little more
            stillClimbing[i] = true;
            locationX[i] = 0.0; locationY[i] = 0.0; locationZ[i] = 0.0;
            
            //set initial velocity
            velocityGravity[i] = 0.0;
            velocityX[i] = vx;
            velocityY[i] = vy;
            velocityZ[i] = vz;
		}

	}
	public boolean processFrame(double elapsedTime) {
		// Done only once the last, most delayed entry has run out.
		if (timeRemaining[kNumInTail-1] <= 0.0) {
            return false;//already processed
        }
        //diminishing of velocity over the elapsed time
        double vDiminish = Math.pow(kVelocityDiminish, elapsedTime*60.0);
		boolean doubleStrength = false;
        for(int i = 0; i < kNumInTail; i++) {
		    if (timeRemaining[i] > 0.0) {//skip entries that have already run out of time
            double vFactor = vDiminish;//usually, velocity will be diminished
            double vElapsed = elapsedTime;
            timeRemaining[i] -= elapsedTime;//subtract time remaining
            if (timeRemaining[i] < 0.0) timeRemaining[i] = 0.0;//clamp at 0.0
            
            //apply here ratio of total length
            double timeIn = (durationClimb + durationFall) - timeRemaining[i];
            
            
            // Delayed entries start with timeIn below 0; clamping holds them at the launch point
            // until their delay passes.
            if (timeIn < 0) timeIn = 0;
            
            //change intensity and location as spark passes through different portions of the experience
            if (timeIn < durationClimb) {
            	//climbing
            	double ratio = timeIn / durationClimb;
            	
                //processBurstOnly -> hide the climb and only show the burst
                if (processBurstOnly) {
                    intensity[i] = 0.0;
                } else {
                    //compute climb part as intended
                    intensity[i] = kClimbIntensity;
                    
                    locationX[i] = destinationX * ratio;
                    locationY[i] = destinationY * ratio;
                    
                    //Z gets added with ease factor h = d(r) + b(r-r^2)
                    locationZ[i] = destinationZ + ((1.0 - ratio)*destinationZ);
                    
                    //shrink these variables as a factor of height
                    locationX[i] = locationX[i] * ratio; locationY[i] = locationY[i] * ratio; locationZ[i] = locationZ[i] * ratio;
                }
                stillClimbing[i] = true;
            } else {
                double ratio = (timeIn - durationClimb) / durationFall;
            	intensity[i] = 1.0 - ratio;//fade out over time
            	// On the first falling frame, the entry jumps to the destination and moves for the
            	// whole time since its climb ended, with velocity diminished for that span, so a
            	// long frame loses no distance.
            	if (stillClimbing[i]) {//first time processing spark
                    
                    double vFall = timeIn - durationClimb;
                    stillClimbing[i] = false;
                    // Only entry 0's burst is reported; the return value is true on that one
                    // frame.
                    if (i == 0) doubleStrength = true;
                    vFactor = Math.pow(kVelocityDiminish, vFall*60.0);//diminish by the time already spent falling

                    vElapsed = vFall;//use amount of time elapsed on fall
                    
                    locationX[i] = destinationX;
                    locationY[i] = destinationY;
                    locationZ[i] = destinationZ;
                }
            	
            	//P += v_p * t
                locationX[i] += velocityX[i]*vElapsed; locationY[i] += velocityY[i]*vElapsed;
				// Gravity counts against Z velocity and grows by accelerationGravity per second.
				locationZ[i] += (velocityZ[i]  - velocityGravity[i]) * vElapsed;
                
                //update velocity
                velocityX[i] *= vFactor; velocityY[i] *= vFactor; velocityZ[i] *= vFactor;
                
                //change velocity via gravity over time
				velocityGravity[i] += accelerationGravity * vElapsed;
        	}
		    }
            
            //later tail entries are dimmer
            double intensityRemaining = kNumInTail - i;
            // Entry i is scaled by (6 − i)/6, e.g. entry 0 ×1 and entry 5 ×1/6. This runs every
            // frame, even for entries whose time ran out, so their intensity keeps shrinking.
            intensity[i] *= (intensityRemaining / (double)kNumInTail);
		}
		return doubleStrength;
	}
}
