package rendering.math;

public class dirXY {

    private static final double kMathDegreesToRadian 	 =         0.01745329251994329577;
    private static final double kMathRadianToDegrees 	 =         57.29577951308232085599;
    public static final double k2PI              	 =        6.28318530717958647692;
    public static final double kPI               	 =        3.14159265358979323846;
    /**
     * 3PI/4, PI/2 and PI/4 supply the diagonal and axis entries of kDirRadian.
     */
    public static final double kPI75               	 =        2.35619449019234492885;
    public static final double kPI50               	 =        1.57079632679489661923;
    public static final double kPI25               	 =        0.78539816339744830961;

    // direction bit flags
    public static final int kDirNone =   0;		// none
    /**
     * Bits 0-1 hold the vertical axis and bits 2-3 the horizontal axis, so a direction is one
     * vertical value ORed with one horizontal value.
     */
    public static final int kDirDown =   1;		// down      0001
    public static final int kDirUp =     2;		// up        0010
    public static final int kDirVert =   3;		// down-up   0011
    public static final int kDirLeft =   4;		// left      0100
    public static final int kDirNeg  =   5;		// left-down
    public static final int kDirPos =   10;		// right-up
    public static final int kDirRight =  8;		// right     1000
    public static final int kDirHorz = 12;		// left-right

    // tables below are indexed by direction bits

    public static int[] kDirOffsetX = {
            0, 0, 0, 0,
            -1,-1,-1,-1,
            1, 1, 1, 1,
            0, 0, 0, 0
    };
    /**
     * Down is -1 and up is +1. When both bits of an axis are set they cancel to 0, as in index 3
     * or index 12.
     */
    public static int[] kDirOffsetY = {
            0,-1, 1, 0, 0,
            -1, 1, 0, 0,
            -1, 1, 0, 0,
            -1, 1, 0
    };
    // angles in degrees
    public static double[] kDirAngle = {
            0, 		// kDirNone
            -90, 	// kDirDown
            90, 		// kDirUp
            0,   	// kDirVert
            180, 	// kDirLeft
            -135, 	// kDirNeg
            135, 	// left-up
            180, 		// left-vertical
            0, 		// kDirRight
            -45, 	// right-down
            45, 		// kDirPos
            0, 		// right-vertical
            0, 		// kDirHorz
            -90, 	// horizontal-down
            90, 		// horizontal-up
            0
    };

    /**
     * These are kDirAngle in radians. The ratio tables hold the unit vector, with 0.7071 on
     * diagonals, except where bits cancel. Index 3 has angle 0 but ratio 0 on both axes.
     */
    public static double[]
            kDirRadian = {
            0 * kMathDegreesToRadian,
            -kPI50,
            kPI50,
            0 * kMathDegreesToRadian,
            kPI,
            -kPI75,
            kPI75,
            kPI,
            0 * kMathDegreesToRadian,
            -kPI25,
            kPI25,
            0 * kMathDegreesToRadian,
            0 * kMathDegreesToRadian,
            -kPI50,
            kPI50,
            0 * kMathDegreesToRadian
    },


    kDirRatioX = {
            0, 		// kDirNone
            0, 		// kDirDown
            0, 		// kDirUp
            0, 		// kDirVert
            -1, 		// kDirLeft
            -0.7071067811865475,  // kDirNeg
            -0.7071067811865475,  // left-up
            -1, 		// left-vertical
            1, 		// kDirRight
            0.7071067811865475,	// right-down
            0.7071067811865475,	// kDirPos
            1, 		// right-vertical
            0, 	// kDirHorz
            0, 		// horizontal-down
            0, 		// horizontal-up
            0
    },

    kDirRatioY = {
            0, 		// kDirNone
            -1, 	// kDirDown
            1, 		// kDirUp
            0, 		// kDirVert
            0, 		// kDirLeft
            -0.7071067811865475,  // kDirNeg
            0.7071067811865475,  // left-up
            0, 			// left-vertical
            0, 		// kDirRight
            -0.7071067811865475,	// right-down
            0.7071067811865475,	// kDirPos
            0, 		// right-vertical
            0, 		// kDirHorz
            -1, 		// horizontal-down
            1, 		// horizontal-up
            0
    };

    public static int[] kIndexToDir = {
            1,4,2,8
    };		// map index to dir bits

    /**
     * This is the inverse of kIndexToDir, and -1 marks any value that is not exactly one bit.
     */
    public static int[] kDirToIndex = {
            -1,0,2,-1,1,-1,-1,-1,3,-1,-1,-1,-1,-1,-1,-1
    };	// map dir bits to index

    /**
     * Index order is down, left, up, right, so these match kDirOffsetX/Y for the same bit.
     */
    public static int[] kIndexOffsetX =  {
            0,-1,0,1
    };	// in kIndexToDir order

    public static int[] kIndexOffsetY =  {
            -1,0,1,0
    };

    /**************************************************************************************************
     * Function: axisToAngle
     * @brief convert x/y coordinates to angle and raw length
     * @param x axis
     * @param y axis
     * @param l receives length in l[0], may be null
     * @return angle in radians
     **************************************************************************************************/
    public static double axisToAngle(double x,double y,double[] l) {
        // l is optional; atan2 returns -PI..PI, and 0 for (0,0).
        if (l != null) l[0] = Math.sqrt(x * x + y * y);
        return Math.atan2(y,x);
    }

    /**************************************************************************************************
     * Function: angleToAxis
     * @brief convert angle and length to x/y coordinates
     * @param a angle in radians
     * @param l length
     * @param v receives the x/y point
     **************************************************************************************************/
    public static void angleToAxis(double a,double l,vector2 v) {
        v.x = Math.cos(a) * l;
        v.y = Math.sin(a) * l;
    }

    /*** conversion functions ***/

    /**************************************************************************************************
     * Function: angleTo4WayDiagonal
     * @brief convert angle to 4 way diagonal direction
     * @param a angle in degrees (-180 to 180)
     * @return diagonal direction bits
     **************************************************************************************************/
    public static int angleTo4WayDiagonal(double a)
    {
        // Boundaries fall to the clockwise neighbour: 90 gives right-up, 0 gives right-down, -90
        // gives left-down.
        return a >  90 ? kDirLeft | kDirUp : a > 0     ? kDirPos : a > -90 ? kDirRight | kDirDown : kDirNeg;
    }

    /**************************************************************************************************
     * Function: angleTo4WayDirection
     * @brief convert angle to 4 way direction
     * @param a angle in degrees (-180 to 180)
     * @return direction kDirLeft/kDirRight/kDirUp/kDirDown
     **************************************************************************************************/
    public static int angleTo4WayDirection(double a)
    {
        // Boundaries fall to the clockwise side: 45 gives right, 135 gives up, -45 gives down,
        // -135 gives left.
        return a >  135 ? kDirLeft : a > 45 ? kDirUp : a >     -45 ? kDirRight : a > -135 ? kDirDown  : kDirLeft;
    }

    /**************************************************************************************************
     * Function: angleTo8WayDirection
     * @brief convert angle to 8 way direction
     * @param a angle in degrees (-180 to 180)
     * @return direction bits of kDirLeft/kDirRight/kDirUp/kDirDown
     **************************************************************************************************/
    public static int angleTo8WayDirection(double a)
    {
        // Each axis is tested on its own and ORed. 45 gives up|right = 10. Exactly 22.5 gives only
        // right and exactly 67.5 gives only up.
        return ((a > 22.5 && a < 157.5) ? kDirUp   : (a < -22.5 && a > -157.5) ? kDirDown  : 0) |
                ((a > -67.5 && a < 67.5)  ? kDirRight : (a < -112.5 || a > 112.5)  ? kDirLeft  : 0);
    }

    /**************************************************************************************************
     * Function: reverseDirection
     * @brief reverse direction horizontal and/or vertical
     * @param d direction
     * @return reverse d
     **************************************************************************************************/
    public static int reverseDirection(int d)
    {
        // An axis is flipped only when one of its bits is set. 5 (left-down) becomes 6, then 10
        // (right-up), and 0 stays 0.
        d = (d & (kDirVert)) != 0 	? d ^ (kDirVert)	: d;
        return (d & (kDirHorz)) != 0	? d ^ (kDirHorz) 	: d;
    }
}
