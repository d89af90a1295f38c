package rendering.model;

import rendering.math.quat4;
import rendering.math.vector3;

/**
 * "Motion" is a series of "Keyframes". Each keyframe corresponds to a
 * specific time. For example, an "animation" could be a motion with keyframes 
 * at times 0, 10, 100 and 1000. To create this "animation", you'd 
 * set a position and rotation for all those times.
 * 
 * In this animationSystem, rotational interpolation is implemented to smoothly
 * transition between keyframes.
 * 
 */

public class mdlMotion
{
    /**
     * The sample tables hold kNumCurveIntervals + 1 entries.
     */
    private static final int kNumCurveIntervals 	=	16;
    private static mdlKeyframe kZeroKey;

    public int			numKeys;
    public mdlKeyframe[]keyArray;
    public vector3		interLoc;
    public quat4		interQuat;

    // cache
    private int			previousKey;
    private double		previousTime;

    // constructor
	public mdlMotion()
    {
        // create the zero key
        if( kZeroKey == null ) {
            // One default keyframe at time 0 is shared by all motions. It stands in for the start
            // key when the time precedes the first key.
            kZeroKey = new mdlKeyframe();
            kZeroKey.keyTime = 0.0;
        }

        // init
        numKeys		=   0;
        keyArray	=   null;
        interLoc	=	new vector3();
        interQuat	=   new quat4();

        // cache
        previousKey		=   -1;
        previousTime	=   0.0;
    }

	// destructor
    public void dispose()
    {
        // delete keys
        if( keyArray != null ) {
            for( int i = 0; i < numKeys; i++ )
                if( keyArray[i] != null ) {
                    keyArray[i].dispose();
                    keyArray[i]	=   null;
                }
            keyArray	=   null;
        }
        numKeys		=   0;
    }

    /** resets motion to zero configuration **/
	public void reset()
    {
        // delete keys
        if( keyArray != null ) {
            // Keys are dropped here without calling their dispose.
            for( int i = 0; i < numKeys; i++ )
                if( keyArray[i] != null ) {
                    keyArray[i]	=   null;
                }
            keyArray	=   null;
        }
        numKeys		=   0;

        // cache
        previousKey		=   -1;
        previousTime	=   0.0;
    }

    /** copies another keyframe animation into this one **/
	public void copy(mdlMotion src)
    {
        // Old keys and the cache are cleared before the source is copied. The keys are then
        // rebuilt as new objects.
        reset();
        // copy keys
        numKeys	=   src.numKeys;
        if( numKeys != 0 ) {
            keyArray	=   new mdlKeyframe[numKeys];
            for( int i = 0; i < numKeys; i++ )
                keyArray[i]	=   new mdlKeyframe( src.keyArray[i] );
        }
        interLoc.x		=   src.interLoc.x;
        interLoc.y		=   src.interLoc.y;
        interLoc.z		=   src.interLoc.z;
        interQuat.copy( src.interQuat );

        // cache
        previousKey		=   src.previousKey;
        // The cache is copied so the next lookup scans from the same index as the source.
        previousTime	=   src.previousTime;
    }

    /**
    * Adds a keyframe to the animation at the given time. Returns the index
    * of the new keyframe in the keyArray.
    **/
	public int addKeyframe(double time)
    {
        // create key
        mdlKeyframe key = new mdlKeyframe();
        key.keyTime = time;

        // set in array
        mdlKeyframe[] oldArray	=   keyArray;
        // Every add allocates a new array one larger than the old one.
        keyArray = new mdlKeyframe[numKeys+1];
        int i;
        for( i = 0; i < numKeys; i++ )
            keyArray[i] = oldArray[i];
        keyArray[i] = key;

        // sort array by time
        while( i > 0 && keyArray[i-1].keyTime > time ) {
            keyArray[i] = keyArray[i-1];
            i--;
        }
        // Strict > places a new key after existing keys with an equal time. The returned index is
        // the key's sorted position.
        keyArray[i] = key;
        numKeys++;

        // return index to keyframe in keyArray
        return i;
    }

    /**
    * Convenience method to add a keyframe and set it's rotation and position
    * with a single call.
    **/
    public int addKeyframe(double time, quat4 rot, vector3 pos)
    {
        int i = addKeyframe( time );
        mdlKeyframe	key = keyArray[i];

        // set rotation
        key.keyLocation.x	=   pos.x;
        key.keyLocation.y	=   pos.y;
        key.keyLocation.z	=   pos.z;
        key.keyRotation.copy( rot );

        return i;
    }

    /**
    * This function will interpolate through the keyframes to find the correct
    * animation state. Note: THIS FUNCTION IS NOT THREAD SAFE.
    **/
	public void processMotion(
            double time,
            double length,
            boolean loop)
    {
        if( numKeys == 0 )
            return;

        // wrap time
        if( loop ) {
            // Looping maps a negative time into [0, length]. For example, time -3 with length 10
            // gives -3 + 10 = 7, and time 25 gives 25 % 10 = 5. A time exactly equal to length is
            // kept as is.
            if( time < 0.0 )
                time = ( time % length ) + length;
            else if( time > length )
                time = time % length;
        } else {
            if( time < 0.0 )
                time = 0.0;
            else if( time > length )
                time = length;
        }

        // zero-time optimization
        if( time == 0.0 ) {
            // At time 0, a first key at or before 0 is used directly. Otherwise the shared zero
            // key is used.
            mdlKeyframe key;
            if( keyArray[0].keyTime <= 0.0 )
                key = keyArray[0];
            else
                key	=   kZeroKey;
            interLoc.x	=   key.keyLocation.x;
            interLoc.y	=   key.keyLocation.y;
            interLoc.z	=   key.keyLocation.z;
            interQuat.copy( key.keyRotation );
            return;
        }

		// find pKey0
		int pKey0;
		if( time <= 0.0 ) {
			pKey0	=	keyArray[0].keyTime <= 0.0 ? 0 : -1;
		} else if( time >= length ) {
			// At or beyond length, the last key is the start key.
			pKey0	=	numKeys - 1;
		} else {
			pKey0	=   previousKey;
			// The cached index from the previous call is the starting point. A forward scan leaves
			// pKey0 at the last key with keyTime <= time. A backward scan leaves it at the last
			// key strictly before time. In both cases the result is -1 when no key qualifies, and
			// kZeroKey then serves as the start key.
			if( time >= previousTime ) {
				// find next largest key
				while( pKey0 + 1 < numKeys &&
						keyArray[pKey0 + 1].keyTime <= time )
					pKey0++;
			} else {
				// find next lowest key
                while( pKey0-1 >= 0 && keyArray[pKey0-1].keyTime >= time )
                    pKey0--;
				// pKey0 is <= time, but we want the key against which
				// to interpolate (key1), so we decrement it
                if( pKey0 >= 0 && keyArray[pKey0].keyTime >= time )
                    pKey0--;
			}
		}

		// find pKey1
		int pKey1	=   pKey0 + 1;
		// Past the last key, both ends are the same key. deltaTime is then 0 and ratio 0, so the
		// last pose is held.
		if( pKey1 == numKeys )
			pKey1	=   pKey0;
		previousKey	=   pKey0;
		previousTime	=   time;

		// get keyframes
		mdlKeyframe	kF0, kF1;
		if( pKey0 < 0 )
			kF0	=	kZeroKey;
		else
			kF0	=	keyArray[pKey0];
		if( pKey1 < 0 )
			kF1	=	kZeroKey;
		else
			kF1	=	keyArray[pKey1];

        // get deltaTime, time and ratio between them
        double deltaTime	=   kF1.keyTime - kF0.keyTime;
        // A negative span means the segment wraps across the loop end. Adding length restores the
        // forward distance, e.g. keys 8 and 2 with length 10 give 2 - 8 + 10 = 4.
        if( deltaTime < 0.0 )
            deltaTime	+=  length;
        double lastTime		=   time - kF0.keyTime;
        if( lastTime < 0.0 )
            lastTime	+=  length;
		// Zero-length segments use ratio 0 rather than dividing by zero.
		double ratio = deltaTime != 0.0 ? (lastTime/deltaTime) : 0.0;

		// interpolate
		mdlCurve[] curves	=   kF0.curves;
        // The curves of the start key shape the segment that leaves it. Slots 0-2 are X, Y, Z
        // location and slot 3 is rotation. A null slot means plain linear interpolation.
        if( curves[0] != null ) {
            interLoc.x  =   kF0.keyLocation.x +
                    ((kF1.keyLocation.x - kF0.keyLocation.x) *
                            curves[0].linearToCurvedRatio(ratio));
        } else {
            interLoc.x  =   kF0.keyLocation.x +
                    ((kF1.keyLocation.x - kF0.keyLocation.x) * ratio);
        }
        if( curves[1] != null ) {
            interLoc.y  =   kF0.keyLocation.y +
                    ((kF1.keyLocation.y - kF0.keyLocation.y) *
                            curves[1].linearToCurvedRatio(ratio));
        } else {
            interLoc.y  =   kF0.keyLocation.y +
                    ((kF1.keyLocation.y - kF0.keyLocation.y) * ratio);
        }
        if( curves[2] != null ) {
            interLoc.z  =   kF0.keyLocation.z +
                    ((kF1.keyLocation.z - kF0.keyLocation.z) *
                            curves[2].linearToCurvedRatio(ratio));
        } else {
            interLoc.z  =   kF0.keyLocation.z +
                    ((kF1.keyLocation.z - kF0.keyLocation.z) * ratio);
        }
        if( curves[3] != null )
            interQuat.slerp( kF0.keyRotation, kF1.keyRotation,
                    curves[3].linearToCurvedRatio(ratio) );
        else
            interQuat.slerp( kF0.keyRotation, kF1.keyRotation, ratio );
    }

    /**
	 * Sets the curves of the last keyframe from VMD interpolation bytes
	 * starting at the given offset. Byte values are scaled from 0-127
	 * into the 0.0-1.0 range.
	 */
	public void setVMDInterpolation(byte[] curves, int offset)
    {
        if( numKeys == 0 )
            return;
		// This is the last key in time order. It is the key just added only when that key has the
		// greatest time.
		mdlKeyframe	key		=   keyArray[numKeys - 1];
		// Channel i reads x1, y1, x2, y2 from offset+i, +4, +8 and +12. When x1 == y1 and x2 ==
		// y2, both control points lie on the diagonal and the curve is linear. That slot is then
		// skipped, and any curve already in it is left in place.
		for( int i = 0; i < 4; i++ ) {
            // check for linear interpolation
            if( curves[offset + i + 0] == curves[offset + i + 4] &&
                    curves[offset + i + 8] == curves[offset + i + 12] )
                continue;

            // For example, a byte of 20 becomes 20 / 127, roughly 0.157.
            key.curves[i] =
                    new mdlCurve(
                            (double)curves[offset + i + 0] / 127.0,
                            (double)curves[offset + i + 4] / 127.0,
                            (double)curves[offset + i + 8] / 127.0,
                            (double)curves[offset + i + 12] / 127.0
                    );
        }
	}


    //
    // ========================================================================
    //
    public class mdlKeyframe
    {
        public double		keyTime;
        public mdlCurve[]   curves;
        public vector3		keyLocation;
        public quat4		keyRotation;

        public mdlKeyframe()
        {
            curves      =   new mdlCurve[4];
            curves[3]   =   null;   // rotation
            curves[2]   =   null;   // Z loc
            curves[1]   =   null;   // Y loc
            curves[0]   =   null;   // X loc

            keyLocation	=   new vector3();
            keyRotation	=   new quat4();
        }

        public mdlKeyframe(mdlKeyframe src)
        {
            // Initialise curves and vectors before copy writes into them.
            this();
            copy( src );
        }

        // destructor
        public void dispose()
        {
            for( int i = 0; i < 4; i++ )
                if( curves[i] != null )
                    curves[i]		=   null;
        }

        // copy
        public void copy(mdlKeyframe src)
        {
            keyTime			=   src.keyTime;
            keyLocation.x	=   src.keyLocation.x;
            keyLocation.y	=   src.keyLocation.y;
            keyLocation.z	=   src.keyLocation.z;
            keyRotation.copy( src.keyRotation );

            // copy curves
            for( int i = 0; i < 4; i++ ) {
                // An existing curve object is reused when present. A null in the source clears the
                // slot.
                if( src.curves[i] != null ) {
                    if( curves[i] != null )
                        curves[i].copy( src.curves[i] );
                    else
                        curves[i]		=	new mdlCurve( src.curves[i] );
                } else if( curves[i] != null ) {
                    curves[i] = null;
                }
            }
        }
    }

    //
    // ========================================================================
    //
    public class mdlCurve
    {
        // X1 and Y1 are normally in the range (0.0 - 1.0).
        // X2 and Y2 are normally in the range (0.0 - 1.0).
        private double		pointsX[] = new double[kNumCurveIntervals + 1];
        private double		pointsY[] = new double[kNumCurveIntervals + 1];
        private double		x1, x2, y1, y2;
        private double		x1_3, y1_3, x2_3, y2_3;
        private double		x1_6, y1_6;

        public mdlCurve(double x1Set, double y1Set, double x2Set, double y2Set)
        {
            x1  =   x1Set;
            y1  =   y1Set;
            x2  =   x2Set;
            y2  =   y2Set;
            x1_3	=   x1 * 3.0;
            y1_3	=   y1 * 3.0;
            x2_3	=   x2 * 3.0;
            y2_3	=   y2 * 3.0;
            x1_6	=   x1 * 6.0;
            y1_6	=   y1 * 6.0;

            // set points
            for( int i = 0; i <= kNumCurveIntervals; i++ ) {
                // The curve is sampled at 17 parameters from 0 to 1 in steps of 1/16. Both tables
                // are filled from these samples.
                double param	=   (double)i / kNumCurveIntervals;
                pointsX[i]	=   calcX(param);
                pointsY[i]	=   calcY(param);
            }
        }

        public mdlCurve(mdlCurve src)
        {
            // The sample arrays already exist from the field initialisers, so copy only fills
            // them.
            copy( src );
        }

        public void copy(mdlCurve src)
        {
            x1	=   src.x1;
            y1	=   src.y1;
            x2	=   src.x2;
            y2	=   src.y2;

            // cache
            x1_3	=   src.x1_3;
            y1_3	=   src.y1_3;
            x2_3	=   src.x2_3;
            y2_3	=   src.y2_3;
            x1_6	=   src.x1_6;
            y1_6	=   src.y1_6;

            for( int i = 0; i <= kNumCurveIntervals; i++ ) {
                pointsX[i]	=   src.pointsX[i];
                pointsY[i]	=   src.pointsY[i];
            }
        }

        public double calcX(double a)
        {
            double	aSqd	=   a * a;
            // This is the X of a cubic Bezier from (0,0) to (1,1) with control points (x1,y1) and
            // (x2,y2), expanded into powers of a. It yields 0 at a=0 and 1 at a=1.
            return ( (x1_3 - x2_3 + 1.0) * (aSqd * a) ) +
                    ( (x2_3 - x1_6) * aSqd ) +
                    (x1_3 * a);
        }

        public double calcY(double b)
        {
            double	bSqd	=   b * b;
            return ( (y1_3 - y2_3 + 1.0) * (bSqd * b) ) +
                    ( (y2_3 - y1_6) * bSqd ) +
                    (y1_3 * b);
        }

        public double linearToCurvedRatio(double linearRatio)
        {
            if( linearRatio <= 0.0 )
                return 0.0;
            if( linearRatio >= 1.0 )
                return 1.0;
            int i;
            // This finds the first sample whose X exceeds the input. pointsX[0] is 0 and the input
            // is above 0 here, so the search starts at 1.
            for( i = 1; i <= kNumCurveIntervals; i++ )
                if( pointsX[i] > linearRatio )
                    break;
            // no sampled point lies beyond the ratio
            if( i > kNumCurveIntervals )
                return 1.0;
            // Step back to the sample at or below the input. The segment [i, i+1] then brackets
            // it, provided pointsX increases.
            i--;

            // calc proportion (ratio) and do linear interpolate
            double ratio = (linearRatio - pointsX[i]) / (pointsX[i+1] - pointsX[i]);
            // X is inverted by linear lookup between two samples. The matching Y is then
            // interpolated with the same proportion.
            return pointsY[i] + (ratio * (pointsY[i+1] - pointsY[i]));
        }
    }
}
