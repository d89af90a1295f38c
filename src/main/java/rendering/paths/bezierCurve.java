/*
 * Models one cubic Bezier segment by its four points, and can evaluate it, measure it, build arcs
 * from it and smooth the joint between two segments. The points are public fields. getLocationX,
 * getLocationY and getLength first rebuild a private cache through finishCurve whenever touched is
 * set; the cache holds the three point differences and a polyline length. So any direct edit of
 * the points must be followed by setting touched. createArc fills all four points for a 45- or
 * 90-degree elliptical arc between two of eight compass locations, using table sine and cosine
 * values. The joint helpers rewrite the control point next to one curve's end and the one next to
 * another's start so both handles lie along one line.
 */
package rendering.paths;

import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * Mutable cubic curve; because the points are public, the class cannot notice when a caller
 * assigns them.
 */
public class bezierCurve {

    /**
     * Handle length, as a fraction of the radius, commonly used to approximate a quarter circle
     * with one cubic. 90-degree arcs use it along the axis at the up, down, left and right
     * locations, and 45-degree arcs use half of it.
     */
    public static final double kCircleControlPoint = 0.552284749831;
    /**
     * Equals kCircleControlPoint times k45Deg, so at the diagonal locations an x and a y offset of
     * this size give a handle as long as an axis-aligned one.
     */
    public static final double kCircleControlPoint45 = 0.390524291751;
    /**
     * Default count of chords that finishCurve sums to approximate the length.
     */
    public static final int kDefaultSegments = 32;
    /**
     * Sine and cosine of 45 degrees, one over the square root of two.
     */
    private static final double k45Deg = 0.707106781186547524400844362104849039;
    /**
     * Kept because values() returns a new array on every call; each index equals the entry's
     * ordinal.
     */
    private static final arcLocs[] arcLocs_values = arcLocs.values();
    private static final arcSpans[] arcSpans_values = arcSpans.values();
    /**
     * Exact sine for each arcLocs entry, indexed by ordinal. right is 0 degrees and each later
     * entry adds 45, so up gives 1 and down gives -1.
     */
    private static double[] sinValues = {0.0, k45Deg, 1.0, k45Deg, 0.0, -k45Deg, -1.0, -k45Deg};
    /**
     * Exact cosine for each arcLocs entry in the same order; right gives 1 and left gives -1.
     */
    private static double[] cosValues = {1.0, k45Deg, 0.0, -k45Deg, -1.0, -k45Deg, 0.0, k45Deg};
    /**
     * Number of chords finishCurve sums; zero or less makes the length 0. Changing it does not set
     * touched, so a new count takes effect only at the next rebuild.
     */
    public int numLengthSegments;
    /**
     * When true, the next read rebuilds the cache. The constructors, createArc and the control
     * helpers set it, while offset and the mirror methods keep the cache valid instead.
     */
    public boolean touched;
    public double p0x, p0y, p1x, p1y, p2x, p2y, p3x, p3y;
    /**
     * Polyline length from finishCurve; only meaningful while touched is false.
     */
    private double length;
    /**
     * Cached p1-p0, p2-p1 and p3-p2, the first interpolation level used by getLocationX and
     * getLocationY.
     */
    private double delta0x, delta0y, delta1x, delta1y, delta2x, delta2y;

    /**
     * All points start at zero, and touched is set so the first read builds the cache.
     */
    public bezierCurve() {

        this.numLengthSegments = kDefaultSegments;
        touched = true;

    }

    /**
     * Copies points, cache and touched flag through duplicate, so the copy is stale exactly when
     * rhs is.
     */
    public bezierCurve(bezierCurve rhs) {

        duplicate(rhs);

    }

    public bezierCurve(double ax, double ay, double bx, double by, double cx, double cy, double dx, double dy) {

        this.p0x = ax;
        this.p0y = ay;
        this.p1x = bx;
        this.p1y = by;
        this.p2x = cx;
        this.p2y = cy;
        this.p3x = dx;
        this.p3y = dy;

        this.numLengthSegments = kDefaultSegments;
        touched = true;

    }

    /**
     * Rebuilds the cache. The deltas come first because getLocationX and getLocationY read them.
     * The length is then the sum of numLengthSegments chords between samples at t = i/n, starting
     * from p0. Example: points (0,0), (1,0), (2,0), (3,0) with n = 32 give 32 chords of 3/32 each,
     * so the length is 3. A sum of inscribed chords never exceeds the true arc length.
     */
    private void finishCurve() {

        double tempP0x = p0x;
        double tempP0y = p0y;
        int i;

        // Cleared before sampling, because getLocationX and getLocationY call back here while
        // touched is set; clearing it after the loop would recurse without end.
        touched = false;

        delta0x = p1x - p0x;
        delta0y = p1y - p0y;
        delta1x = p2x - p1x;
        delta1y = p2y - p1y;
        delta2x = p3x - p2x;
        delta2y = p3y - p2y;

        length = 0.0;
        // Zero or a negative count skips sampling, leaving the length at 0.
        if (numLengthSegments > 0) {
            for (i = 1; i <= numLengthSegments; i++) {
                double t = (double) i / numLengthSegments;
                double tx = (getLocationX(t));
                double ty = (getLocationY(t));
                double deltaX = tx - tempP0x;
                double deltaY = ty - tempP0y;
                // Carries the previous sample forward so each chord joins neighbouring samples.
                tempP0x = tx;
                tempP0y = ty;
                length += sqrt(deltaX * deltaX + deltaY * deltaY);
            }
        }

    }

    /**
     * Ordinal mapping: right gives 0, and each step counterclockwise adds one, up to 7 for
     * downRight.
     */
    public static int convertArcLocToValue(arcLocs arcLoc) {

        return arcLoc.ordinal();

    }

    /**
     * Inverse of convertArcLocToValue. Any value below 1 or above 7, such as -1 or 9, returns
     * right, which also covers 0, right's own ordinal. Example: 3 gives upLeft.
     */
    public static arcLocs convertValueToArcLoc(int value) {

        if (value <= 0 || value >= 8) {

            return arcLocs.right;

        } else {

            return arcLocs_values[value];

        }

    }

    /**
     * Table lookup rather than Math.sin, so axis locations give exact 0 and 1 values; Math.sin of
     * a radian pi returns a tiny nonzero value.
     */
    public static double arcSin(arcLocs loc) {

        return sinValues[convertArcLocToValue(loc)];

    }

    /**
     * Cosine counterpart of arcSin, read from cosValues by ordinal.
     */
    public static double arcCos(arcLocs loc) {

        return cosValues[convertArcLocToValue(loc)];

    }

    /**
     * Sets cvA.p2 and cvB.p1, each a third of its own curve's chord long. vA points from cvA's end
     * back to its start, and vB points from cvB's start to its end. Each handle turns by
     * smoothAngle away from its vector, in opposite senses. Since delta + 2*smoothAngle is always
     * plus or minus pi, the two handle angles differ by pi, so the handles point in opposite
     * directions and the tangent is continuous.
     */
    public static void calculateSmoothJoint(bezierCurve cvA, bezierCurve cvB) {

        double vA_x = cvA.p0x - cvA.p3x;
        double vA_y = cvA.p0y - cvA.p3y;
        double vB_x = cvB.p3x - cvB.p0x;
        double vB_y = cvB.p3y - cvB.p0y;

        double angleA = Math.atan2(vA_y, vA_x);
        double angleB = Math.atan2(vB_y, vB_x);

        double angleDelta = angleB - angleA;

        double smoothAngle;
        double controlA_Distance, controlB_Distance;

        // atan2 returns values in (-pi, pi], so the difference lies in (-2pi, 2pi) and one wrap
        // brings it into [-pi, pi].
        if (angleDelta > Math.PI) {

            angleDelta -= Math.PI * 2.0;

        } else if (angleDelta < -Math.PI) {

            angleDelta += Math.PI * 2.0;

        }

        // The sign of pi follows the sign of delta, so the half-angle turns toward the side on
        // which the curves bend.
        if (angleDelta < 0) {

            smoothAngle = -Math.PI;

        } else {

            smoothAngle = Math.PI;

        }

        // Example: cvA runs (0,0) to (1,0) and cvB runs (1,0) to (1,1). Then angleA = pi, angleB =
        // pi/2, delta = -pi/2 and smoothAngle = (-pi + pi/2)/2 = -pi/4. cvA's handle points at
        // 5pi/4 and cvB's at pi/4. For a straight continuation, delta = -pi and smoothAngle = 0,
        // so both handles stay on the line.
        smoothAngle = (smoothAngle - angleDelta) * 0.5;

        // A third of each chord; a zero-length curve gets a zero handle, which collapses onto its
        // endpoint.
        controlA_Distance = sqrt(vA_x * vA_x + vA_y * vA_y) * 0.333333;
        controlB_Distance = sqrt(vB_x * vB_x + vB_y * vB_y) * 0.333333;

        cvA.p2x = cvA.p3x + cos(angleA - smoothAngle) * controlA_Distance;
        cvA.p2y = cvA.p3y + sin(angleA - smoothAngle) * controlA_Distance;

        cvB.p1x = cvB.p0x + cos(angleB + smoothAngle) * controlB_Distance;
        cvB.p1y = cvB.p0y + sin(angleB + smoothAngle) * controlB_Distance;
        // Both curves changed, so both caches must be rebuilt.
        cvA.touched = true;
        cvB.touched = true;


    }

    /**
     * Fills only handles that lie exactly on their endpoint (compared with ==). If both do,
     * calculateSmoothJoint sets both. If only cvA.p2 does, it is aligned with cvB's existing start
     * handle. If only cvB.p1 does, it is aligned with cvA's end handle. If neither does, nothing
     * changes, so handles already placed are kept.
     */
    public static void autoSmoothJoint(bezierCurve cvA, bezierCurve cvB) {

        boolean p2isZero;
        boolean p1isZero;

        p2isZero = (cvA.p2x == cvA.p3x) && (cvA.p2y == cvA.p3y);
        p1isZero = (cvB.p1x == cvB.p0x) && (cvB.p1y == cvB.p0y);

        if (p2isZero && p1isZero) {

            bezierCurve.calculateSmoothJoint(cvA, cvB);

        } else if (p2isZero) {

            cvA.calculateControl2(cvB);

        } else if (p1isZero) {

            cvB.calculateControl1(cvA);

        }

    }

    /**
     * Copies the cache and touched flag along with the points, so no rebuild is needed when rhs
     * was up to date.
     */
    public void duplicate(bezierCurve rhs) {

        this.p0x = rhs.p0x;
        this.p0y = rhs.p0y;
        this.p1x = rhs.p1x;
        this.p1y = rhs.p1y;
        this.p2x = rhs.p2x;
        this.p2y = rhs.p2y;
        this.p3x = rhs.p3x;
        this.p3y = rhs.p3y;

        this.numLengthSegments = rhs.numLengthSegments;
        this.touched = rhs.touched;

        this.delta0x = rhs.delta0x;
        this.delta0y = rhs.delta0y;
        this.delta1x = rhs.delta1x;
        this.delta1y = rhs.delta1y;
        this.delta2x = rhs.delta2x;
        this.delta2y = rhs.delta2y;

        this.length = rhs.length;

    }


    /**
     * Rebuilds first if touched; otherwise returns the stored polyline length.
     */
    public double getLength() {

        if (touched) {

            finishCurve();

        }

        return length;

    }

    /**
     * X at parameter t by de Casteljau steps. The three lerps over cached deltas form the first
     * level, and getQuadraticLoc does the other two. Nothing clamps t, so values outside 0 to 1
     * extrapolate the same cubic. Example: x points 0, 0, 1, 1 at t = 0.5 give level one 0, 0.5,
     * 1, then 0.25, 0.75, and finally 0.5.
     */
    public double getLocationX(double t) {

        if (touched) {

            finishCurve();

        }

        return getQuadraticLoc(p0x + delta0x * t, p1x + delta1x * t, p2x + delta2x * t, t);

    }

    /**
     * Y counterpart of getLocationX, using the y deltas and the same cache rebuild.
     */
    public double getLocationY(double t) {

        if (touched) {

            finishCurve();

        }

        return getQuadraticLoc(p0y + delta0y * t, p1y + delta1y * t, p2y + delta2y * t, t);


    }

    /**
     * Places p1 along the direction in which cv arrives at its end (cv.p3 - cv.p2), scaled to a
     * third of this curve's chord, so this curve leaves along that line. If cv.p2 equals cv.p3
     * there is no direction, and p1 collapses onto p0. Example: cv.p2 (0,0), cv.p3 (2,0), this
     * from (2,0) to (5,4): chord 5, distance 1.666665, rapport 0.8333325, p1 (3.666665, 0).
     */
    public void calculateControl1(bezierCurve cv) {

        double V_x = 0.0, V_y = 0.0, VLength;
        double distance, rapport;

        V_x = cv.p3x - cv.p2x;
        V_y = cv.p3y - cv.p2y;

        VLength = sqrt(V_x * V_x + V_y * V_y);

        if (VLength == 0) {

            this.p1x = this.p0x;
            this.p1y = this.p0y;

        } else {

            double dirX = V_x;
            double dirY = V_y;

            // The direction was saved above because V is reused here for this curve's chord.
            V_x = p3x - p0x;
            V_y = p3y - p0y;

            distance = sqrt(V_x * V_x + V_y * V_y) * 0.333333;

            rapport = distance / VLength;

            this.p1x = this.p0x + dirX * rapport;
            this.p1y = this.p0y + dirY * rapport;

        }

        touched = true;

    }

    /**
     * Counterpart of calculateControl1 for this curve's end. It uses cv's start direction cv.p1 -
     * cv.p0 and sets p2 behind p3 against that direction, so this curve arrives along the line on
     * which cv leaves. Example: cv.p0 (4,5), cv.p1 (4,7), this from (1,1) to (4,5): chord 5,
     * rapport 0.8333325, p2 (4, 3.333335).
     */
    public void calculateControl2(bezierCurve cv) {

        double V_x = 0.0, V_y = 0.0, VLength;
        double distance, rapport;

        V_x = cv.p1x - cv.p0x;
        V_y = cv.p1y - cv.p0y;

        VLength = sqrt(V_x * V_x + V_y * V_y);

        if (VLength == 0) {

            this.p2x = this.p3x;
            this.p2y = this.p3y;

        } else {

            double dirX = V_x;
            double dirY = V_y;

            V_x = p3x - p0x;
            V_y = p3y - p0y;

            distance = sqrt(V_x * V_x + V_y * V_y) * 0.333333;

            rapport = distance / VLength;

            this.p2x = this.p3x - dirX * rapport;
            this.p2y = this.p3y - dirY * rapport;

        }

        touched = true;

    }

    /**
     * Translates all four points. Translation changes no differences or lengths, so touched is
     * left as it is and the cache stays valid.
     */
    public void offset(double deltaX, double deltaY) {

        p0x += deltaX;
        p0y += deltaY;
        p1x += deltaX;
        p1y += deltaY;
        p2x += deltaX;
        p2y += deltaY;
        p3x += deltaX;
        p3y += deltaY;

    }

    /**
     * Reflects across the y axis by negating x. The cached x deltas are negated to match, and the
     * length is unchanged, so no rebuild is needed.
     */
    public void mirrorX() {

        p0x = -p0x;
        p1x = -p1x;
        p2x = -p2x;
        p3x = -p3x;

        delta0x = -delta0x;
        delta1x = -delta1x;
        delta2x = -delta2x;

    }

    /**
     * Reflects across the x axis; the y deltas are negated for the same reason as in mirrorX.
     */
    public void mirrorY() {

        p0y = -p0y;
        p1y = -p1y;
        p2y = -p2y;
        p3y = -p3y;

        delta0y = -delta0y;
        delta1y = -delta1y;
        delta2y = -delta2y;

    }

    /**
     * Builds one cubic for an arc. It starts on the from ellipse at fromArcLoc and ends on the to
     * ellipse at the location 45 or 90 degrees away. Clockwise spans go to the lower ordinal and
     * counterWise spans to the higher, wrapping between right and downRight. p1 lies along the
     * start tangent, scaled by the from radii; p2 lies along the end tangent, scaled by the to
     * radii. Example: right, clockwise90, center (0,0), radius 10 gives p0 (10,0), p1 (10,-5.52),
     * p2 (5.52,-10), p3 (0,-10).
     */
    public void createArc(bezierCurve.arcLocs fromArcLoc, bezierCurve.arcSpans arcSpan, double fromCenterX, double fromCenterY, double toCenterX, double toCenterY, double fromRadiusX, double fromRadiusY, double toRadiusX, double toRadiusY) {

        double kCPoint;

        kCPoint = kCircleControlPoint;

        p0x = fromCenterX + arcCos(fromArcLoc) * fromRadiusX;
        p0y = fromCenterY + arcSin(fromArcLoc) * fromRadiusY;
        // Each arcLocs and arcSpans value has a case below, so any non-null pair rewrites all four
        // points.
        touched = true;

        switch (fromArcLoc) {

            case right:

                switch (arcSpan) {

                    // Axis start: the tangent is purely vertical. The 45-degree end at downRight
                    // is diagonal, so its handle has equal x and y parts.
                    case clockwise45:

                        p1x = p0x;
                        p1y = p0y - (fromRadiusY * kCPoint * 0.5);

                        p3x = toCenterX + arcCos(arcLocs.downRight) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.downRight) * toRadiusY;

                        p2x = p3x + (toRadiusX * kCircleControlPoint45 * 0.5);
                        p2y = p3y + (toRadiusY * kCircleControlPoint45 * 0.5);

                        break;

                    case counterWise45:

                        p1x = p0x;
                        p1y = p0y + (fromRadiusY * kCPoint * 0.5);

                        p3x = toCenterX + arcCos(arcLocs.upRight) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.upRight) * toRadiusY;

                        p2x = p3x + (toRadiusX * kCircleControlPoint45 * 0.5);
                        p2y = p3y - (toRadiusY * kCircleControlPoint45 * 0.5);

                        break;

                    case clockwise90:

                        p1x = p0x;
                        p1y = p0y - (fromRadiusY * kCPoint);

                        p3x = toCenterX + arcCos(arcLocs.down) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.down) * toRadiusY;

                        p2x = p3x + toRadiusX * kCPoint;
                        p2y = p3y;

                        break;

                    case counterWise90:

                        p1x = p0x;
                        p1y = p0y + (fromRadiusY * kCPoint);

                        p3x = toCenterX + arcCos(arcLocs.up) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.up) * toRadiusY;

                        p2x = p3x + toRadiusX * kCPoint;
                        p2y = p3y;

                        break;

                }

                break;

            // Diagonal start: the tangent has equal x and y parts, each kCircleControlPoint45 of
            // the radius, halved for 45-degree spans.
            case upRight:

                switch (arcSpan) {

                    case clockwise45:

                        p1x = p0x + fromRadiusX * kCircleControlPoint45 * 0.5;
                        p1y = p0y - fromRadiusY * kCircleControlPoint45 * 0.5;

                        p3x = toCenterX + arcCos(arcLocs.right) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.right) * toRadiusY;

                        p2x = p3x;
                        p2y = p3y + toRadiusY * kCPoint * 0.5;

                        break;

                    case counterWise45:

                        p1x = p0x - fromRadiusX * kCircleControlPoint45 * 0.5;
                        p1y = p0y + fromRadiusY * kCircleControlPoint45 * 0.5;

                        p3x = toCenterX + arcCos(arcLocs.up) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.up) * toRadiusY;

                        p2x = p3x + toRadiusX * kCPoint * 0.5;
                        p2y = p3y;

                        break;

                    case clockwise90:

                        p1x = p0x + fromRadiusX * kCircleControlPoint45;
                        p1y = p0y - fromRadiusY * kCircleControlPoint45;

                        p3x = toCenterX + arcCos(arcLocs.downRight) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.downRight) * toRadiusY;

                        p2x = p3x + toRadiusX * kCircleControlPoint45;
                        p2y = p3y + toRadiusY * kCircleControlPoint45;

                        break;

                    case counterWise90:

                        p1x = p0x - fromRadiusX * kCircleControlPoint45;
                        p1y = p0y + fromRadiusY * kCircleControlPoint45;

                        p3x = toCenterX + arcCos(arcLocs.upLeft) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.upLeft) * toRadiusY;

                        p2x = p3x + toRadiusX * kCircleControlPoint45;
                        p2y = p3y + toRadiusY * kCircleControlPoint45;

                        break;

                }

                break;

            // At the top the tangent is horizontal, so p1 moves only in x, with a positive x for
            // clockwise spans.
            case up:

                switch (arcSpan) {

                    case clockwise45:

                        p1x = p0x + fromRadiusX * kCPoint * 0.5;
                        p1y = p0y;

                        p3x = toCenterX + arcCos(arcLocs.upRight) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.upRight) * toRadiusY;

                        p2x = p3x - toRadiusX * kCircleControlPoint45 * 0.5;
                        p2y = p3y + toRadiusY * kCircleControlPoint45 * 0.5;

                        break;

                    case counterWise45:

                        p1x = p0x - fromRadiusX * kCPoint * 0.5;
                        p1y = p0y;

                        p3x = toCenterX + arcCos(arcLocs.upLeft) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.upLeft) * toRadiusY;

                        p2x = p3x + toRadiusX * kCircleControlPoint45 * 0.5;
                        p2y = p3y + toRadiusY * kCircleControlPoint45 * 0.5;

                        break;

                    case clockwise90:

                        p1x = p0x + fromRadiusX * kCPoint;
                        p1y = p0y;

                        p3x = toCenterX + arcCos(arcLocs.right) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.right) * toRadiusY;

                        p2x = p3x;
                        p2y = p3y + toRadiusY * kCPoint;

                        break;

                    case counterWise90:

                        p1x = p0x - fromRadiusX * kCPoint;
                        p1y = p0y;

                        p3x = toCenterX + arcCos(arcLocs.left) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.left) * toRadiusY;

                        p2x = p3x;
                        p2y = p3y + toRadiusY * kCPoint;

                        break;

                }

                break;

            case upLeft:

                switch (arcSpan) {

                    case clockwise45:

                        p1x = p0x + fromRadiusX * kCircleControlPoint45 * 0.5;
                        p1y = p0y + fromRadiusY * kCircleControlPoint45 * 0.5;

                        p3x = toCenterX + arcCos(arcLocs.up) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.up) * toRadiusY;

                        p2x = p3x - toRadiusX * kCPoint * 0.5;
                        p2y = p3y;

                        break;

                    case counterWise45:

                        p1x = p0x - fromRadiusX * kCircleControlPoint45 * 0.5;
                        p1y = p0y - fromRadiusY * kCircleControlPoint45 * 0.5;

                        p3x = toCenterX + arcCos(arcLocs.left) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.left) * toRadiusY;

                        p2x = p3x;
                        p2y = p3y + toRadiusY * kCPoint * 0.5;

                        break;

                    case clockwise90:

                        p1x = p0x + fromRadiusX * kCircleControlPoint45;
                        p1y = p0y + fromRadiusY * kCircleControlPoint45;

                        p3x = toCenterX + arcCos(arcLocs.upRight) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.upRight) * toRadiusY;

                        p2x = p3x - toRadiusX * kCircleControlPoint45;
                        p2y = p3y + toRadiusY * kCircleControlPoint45;

                        break;

                    case counterWise90:

                        p1x = p0x - fromRadiusX * kCircleControlPoint45;
                        p1y = p0y - fromRadiusY * kCircleControlPoint45;

                        p3x = toCenterX + arcCos(arcLocs.downLeft) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.downLeft) * toRadiusY;

                        p2x = p3x - toRadiusX * kCircleControlPoint45;
                        p2y = p3y + toRadiusY * kCircleControlPoint45;

                        break;

                }

                break;

            // At the far left the tangent is vertical. Clockwise spans head up toward upLeft or
            // up, and counterWise spans head down.
            case left:

                switch (arcSpan) {

                    case clockwise45:

                        p1x = p0x;
                        p1y = p0y + fromRadiusY * kCPoint * 0.5;

                        p3x = toCenterX + arcCos(arcLocs.upLeft) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.upLeft) * toRadiusY;

                        p2x = p3x - toRadiusX * kCircleControlPoint45 * 0.5;
                        p2y = p3y - toRadiusY * kCircleControlPoint45 * 0.5;

                        break;

                    case counterWise45:

                        p1x = p0x;
                        p1y = p0y - fromRadiusY * kCPoint * 0.5;

                        p3x = toCenterX + arcCos(arcLocs.downLeft) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.downLeft) * toRadiusY;

                        p2x = p3x - toRadiusX * kCircleControlPoint45 * 0.5;
                        p2y = p3y + toRadiusY * kCircleControlPoint45 * 0.5;

                        break;

                    case clockwise90:

                        p1x = p0x;
                        p1y = p0y + fromRadiusY * kCPoint;

                        p3x = toCenterX + arcCos(arcLocs.up) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.up) * toRadiusY;

                        p2x = p3x - toRadiusX * kCPoint;
                        p2y = p3y;

                        break;

                    case counterWise90:

                        p1x = p0x;
                        p1y = p0y - fromRadiusY * kCPoint;

                        p3x = toCenterX + arcCos(arcLocs.down) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.down) * toRadiusY;

                        p2x = p3x - toRadiusX * kCPoint;
                        p2y = p3y;

                        break;

                }

                break;

            case downLeft:

                switch (arcSpan) {

                    case clockwise45:

                        p1x = p0x - fromRadiusX * kCircleControlPoint45 * 0.5;
                        p1y = p0y + fromRadiusY * kCircleControlPoint45 * 0.5;

                        p3x = toCenterX + arcCos(arcLocs.left) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.left) * toRadiusY;

                        p2x = p3x;
                        p2y = p3y - toRadiusY * kCPoint * 0.5;

                        break;

                    case counterWise45:

                        p1x = p0x + fromRadiusX * kCircleControlPoint45 * 0.5;
                        p1y = p0y - fromRadiusY * kCircleControlPoint45 * 0.5;

                        p3x = toCenterX + arcCos(arcLocs.down) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.down) * toRadiusY;

                        p2x = p3x - toRadiusX * kCPoint * 0.5;
                        p2y = p3y;

                        break;

                    case clockwise90:

                        p1x = p0x - fromRadiusX * kCircleControlPoint45;
                        p1y = p0y + fromRadiusY * kCircleControlPoint45;

                        p3x = toCenterX + arcCos(arcLocs.upLeft) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.upLeft) * toRadiusY;

                        p2x = p3x - toRadiusX * kCircleControlPoint45;
                        p2y = p3y - toRadiusY * kCircleControlPoint45;

                        break;

                    case counterWise90:

                        p1x = p0x + fromRadiusX * kCircleControlPoint45;
                        p1y = p0y - fromRadiusY * kCircleControlPoint45;

                        p3x = toCenterX + arcCos(arcLocs.downRight) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.downRight) * toRadiusY;

                        p2x = p3x - toRadiusX * kCircleControlPoint45;
                        p2y = p3y - toRadiusY * kCircleControlPoint45;

                        break;

                }

                break;

            case down:

                switch (arcSpan) {

                    case clockwise45:

                        p1x = p0x - fromRadiusX * kCPoint * 0.5;
                        p1y = p0y;

                        p3x = toCenterX + arcCos(arcLocs.downLeft) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.downLeft) * toRadiusY;

                        p2x = p3x + toRadiusX * kCircleControlPoint45 * 0.5;
                        p2y = p3y - toRadiusY * kCircleControlPoint45 * 0.5;

                        break;

                    case counterWise45:

                        p1x = p0x + fromRadiusX * kCPoint * 0.5;
                        p1y = p0y;

                        p3x = toCenterX + arcCos(arcLocs.downRight) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.downRight) * toRadiusY;

                        p2x = p3x - toRadiusX * kCircleControlPoint45 * 0.5;
                        p2y = p3y - toRadiusY * kCircleControlPoint45 * 0.5;

                        break;

                    case clockwise90:

                        p1x = p0x - fromRadiusX * kCPoint;
                        p1y = p0y;

                        p3x = toCenterX + arcCos(arcLocs.left) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.left) * toRadiusY;

                        p2x = p3x;
                        p2y = p3y - toRadiusY * kCPoint;

                        break;

                    case counterWise90:

                        p1x = p0x + fromRadiusX * kCPoint;
                        p1y = p0y;

                        p3x = toCenterX + arcCos(arcLocs.right) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.right) * toRadiusY;

                        p2x = p3x;
                        p2y = p3y - toRadiusY * kCPoint;

                        break;

                }

                break;

            // Clockwise spans end at down or downLeft. counterWise spans wrap past ordinal 7 to
            // right or upRight.
            case downRight:

                switch (arcSpan) {

                    case clockwise45:

                        p1x = p0x - fromRadiusX * kCircleControlPoint45 * 0.5;
                        p1y = p0y - fromRadiusY * kCircleControlPoint45 * 0.5;

                        p3x = toCenterX + arcCos(arcLocs.down) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.down) * toRadiusY;

                        p2x = p3x + toRadiusX * kCPoint * 0.5;
                        p2y = p3y;

                        break;

                    case counterWise45:

                        p1x = p0x + fromRadiusX * kCircleControlPoint45 * 0.5;
                        p1y = p0y + fromRadiusY * kCircleControlPoint45 * 0.5;

                        p3x = toCenterX + arcCos(arcLocs.right) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.right) * toRadiusY;

                        p2x = p3x;
                        p2y = p3y - toRadiusY * kCPoint * 0.5;

                        break;

                    case clockwise90:

                        p1x = p0x - fromRadiusX * kCircleControlPoint45;
                        p1y = p0y - fromRadiusY * kCircleControlPoint45;

                        p3x = toCenterX + arcCos(arcLocs.downLeft) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.downLeft) * toRadiusY;

                        p2x = p3x + toRadiusX * kCircleControlPoint45;
                        p2y = p3y - toRadiusY * kCircleControlPoint45;

                        break;

                    case counterWise90:

                        p1x = p0x + fromRadiusX * kCircleControlPoint45;
                        p1y = p0y + fromRadiusY * kCircleControlPoint45;

                        p3x = toCenterX + arcCos(arcLocs.upRight) * toRadiusX;
                        p3y = toCenterY + arcSin(arcLocs.upRight) * toRadiusY;

                        p2x = p3x + toRadiusX * kCircleControlPoint45;
                        p2y = p3y - toRadiusY * kCircleControlPoint45;

                        break;

                }

                break;

        }


    }

    /**
     * Uses toRadiusX and toRadiusY for both ends, so only the centers can differ.
     */
    public void createArc(bezierCurve.arcLocs fromArcLoc, bezierCurve.arcSpans arcSpan, double fromCenterX, double fromCenterY, double toCenterX, double toCenterY, double toRadiusX, double toRadiusY) {

        createArc(fromArcLoc, arcSpan, fromCenterX, fromCenterY, toCenterX, toCenterY, toRadiusX, toRadiusY, toRadiusX, toRadiusY);

    }

    /**
     * One center and one pair of radii: a plain elliptical arc.
     */
    public void createArc(bezierCurve.arcLocs fromArcLoc, bezierCurve.arcSpans arcSpan, double centerX, double centerY, double radiusX, double radiusY) {

        createArc(fromArcLoc, arcSpan, centerX, centerY, centerX, centerY, radiusX, radiusY, radiusX, radiusY);

    }

    /**
     * Equal radii on both axes give a circular arc.
     */
    public void createArc(bezierCurve.arcLocs fromArcLoc, bezierCurve.arcSpans arcSpan, double centerX, double centerY, double radius) {

        createArc(fromArcLoc, arcSpan, centerX, centerY, centerX, centerY, radius, radius, radius, radius);

    }

    /**
     * Static version of getLocationX for one coordinate; it uses no cache, so touched is
     * irrelevant. Example: 0, 0, 1, 1 at t = 0.5 gives 0.5.
     */
    public static double getBezierLoc(double p0, double p1, double p2, double p3, double t)

    {
        return getQuadraticLoc(p0 + (p1 - p0) * t, p1 + (p2 - p1) * t, p2 + (p3 - p2) * t, t);
    }

    /**
     * Two interpolation levels: blends p0 toward p1 and p1 toward p2 at t, then blends between
     * those two results. Example: p0 0, p1 2, p2 4, t 0.25 gives 0.5 and 2.5, then 1.0.
     */
    public static double getQuadraticLoc(double p0, double p1, double p2, double t) {

        return (p0 + (p1 - p0) * t) + ((p1 + (p2 - p1) * t) - (p0 + (p1 - p0) * t)) * t;

    }

    /**
     * Span size and turning sense for createArc. Clockwise moves to the next lower arcLocs
     * ordinal, and counterWise to the next higher.
     */
    public enum arcSpans {

        clockwise45, clockwise90, counterWise45, counterWise90

    }

    /**
     * Eight locations 45 degrees apart, counterclockwise from right. Their ordinals index
     * sinValues and cosValues, so reordering them would break both tables and
     * convertValueToArcLoc.
     */
    public enum arcLocs {

        right, upRight, up, upLeft, left, downLeft, down, downRight

    }

}
