package rendering.paths;

import rendering.math.vector2;

/**
 * A path consisting of bézier curves.
 * @see bezierCurve
 * 
 */
public class bezierPath {
    /**
     * Holds arraySize slots. The first numCurves slots are the path's curves and the rest are
     * null.
     */
    private bezierCurve[] curves;
    private int arraySize;
    private int numCurves;
    private double length;
    private boolean touched;

    /**
     * Constructs a new path with an initial capacity.
     * @param size The initial capacity.
     */
    public bezierPath(int size) {
        curves = null;
        arraySize = 0;
        numCurves = 0;
        length = 0;
        touched = true;
        // setCapacity reads arraySize and numCurves, so they must be zero first. A size of 0
        // returns early and leaves curves null.
        setCapacity(size);
    }

    /**
     * Disposes the memory allocated by this path.
     */
    public void dispose() {

        for (int i = 0; i < numCurves; i++) {
            curves[i] = null;
        }

        numCurves = 0;
        curves = null;
        arraySize = 0;
    }

    /**
     * Gets the number of curves in the path.
     * @return The number of curves in the path.
     */
    public int getNumberOfCurves() {
        return numCurves;
    }

    /**
     * Duplicates data from another path.
     * @param path The path to copy from.
     */
    public void duplicate(bezierPath path) {
        // Also drops any of this path's curves beyond the source's count.
        setCapacity(path.numCurves);

        for (int i = 0; i < path.numCurves; i++) {
            // Curves this path already holds are reused and overwritten, and extra ones are
            // created as needed. Adding raises numCurves, which keeps i equal to it for each later
            // new curve.
            if (i == numCurves) {
                addNewCurveToEnd();
            }

            curves[i].duplicate(path.curves[i]);
        }

        numCurves = path.numCurves;
        length = path.length;
    }

    /**
     * Sets the curve capacity of the path.
     * @param size The curve capacity of the path.
     */
    public void setCapacity(int size) {
        if (size == arraySize) {
            return;
        }

        // Shrinking below the curve count drops the trailing curves. With size 0 the count is
        // already 0 here, so the copy loop never writes to the null array.
        if (size < numCurves) {
            for (int i = size; i < numCurves; i++) {
                curves[i] = null;
            }

            numCurves = size;
            touched = true;
        }

        bezierCurve[] temp;

        if (size != 0) {
            temp = new bezierCurve[size];
        }
        else {
            temp = null;
        }

        for (int i = 0; i < numCurves; i++) {
            temp[i] = curves[i];
            curves[i] = null;
        }

        for (int i = numCurves; i < size; i++) {
            temp[i] = null;
        }

        if (arraySize != 0) {
            curves = null;
        }

        curves = temp;
        arraySize = size;
    }

    /**
     * Expands the curve capacity of the path.
     * @param inc The number of curves to increment by.
     */
    public void expandCapacity(int inc) {
        // Grows to exactly the needed size, with no extra headroom.
        if (numCurves + inc > arraySize) {
            setCapacity(numCurves + inc);
        }
    }

    /**
     * Gets a curve from the path.
     * @param index The index of the curve to get.
     * @return The desired curve.
     */
    public bezierCurve getCurve(int index) {
        // Indices from the curve count up to the capacity return null.
        return curves[index];
    }

    /**
     * Gets the length of the path.
     * @return The length of the path.
     */
    public double getLength() {
        // The length is cached. Any change to the set of curves or to a joint must set touched, so
        // that the next call sums the curve lengths again.
        if (touched) {

            touched = false;
            length = 0;

            for (int i = 0; i < numCurves; i++) {
                length += curves[i].getLength();
            }
        }

        return length;
    }

    /**
     * Gets the location at a specified distance along the path.
     * @param distance The distance along the path.
     * @param point The point to store the location.
     */
    public void getLocation(double distance, vector2 point) {
        // An empty path leaves point unchanged.
        if (numCurves <= 0) {
            return;
        }

        // Distances at or beyond the total length fall through to the end point of the last curve.
        // With curves of length 10 and 30, a distance of 25 lands in the second curve at (25 - 10)
        // / 30 = 0.5.
        if (distance < getLength()) {
            double previousDist = 0;

            for (int i = 0; i < numCurves; i++) {
                double total = curves[i].getLength() + previousDist;

                if (total >= distance) {
                    double percent = (distance - previousDist) / curves[i].getLength();
                    point.x = curves[i].getLocationX(percent);
                    point.y = curves[i].getLocationY(percent);
                    return;
                }

                previousDist = total;
            }
        }

        point.x = curves[numCurves - 1].getLocationX(1);
        point.y = curves[numCurves - 1].getLocationY(1);
    }

    /**
     * Auto-smooths the joint between a curve and the next one.
     * @param index The index of the first curve of the joint.
     */
    public void autoSmoothJoint(int index) {
        if (index < 0 || index >= numCurves) {
            return;
        }

        int nextIndex = index + 1;

        // The last curve's joint wraps to the first curve, treating the path as closed. A
        // one-curve path smooths its curve against itself.
        if (nextIndex == numCurves) {
            nextIndex = 0;
        }

        bezierCurve.autoSmoothJoint(curves[index], curves[nextIndex]);

        touched = true;
    }

    /**
     * Offsets all bézier curve points by a specified value.
     * @param x The value to offset each point in the x direction by.
     * @param y The value to offset each point in the y direction by.
     */
    public void offset(double x, double y) {
        for (int i = 0; i < numCurves; i++) {
            curves[i].offset(x, y);
        }
    }

    /**
     * Mirrors all bézier curve points in the x direction.
     */
    public void mirrorX() {
        for (int i = 0; i < numCurves; i++) {
            curves[i].mirrorX();
        }
    }

    /**
     * Mirrors all bézier curve points in the Y direction.
     */
    public void mirrorY() {
        for (int i = 0; i < numCurves; i++) {
            curves[i].mirrorY();
        }
    }

    /**
     * Removes all of the curves from the path.
     */
    public void removeAll() {
        for (int i = 0; i < numCurves; i++) {
            curves[i] = null;
        }

        numCurves = 0;
    }

    /**
     * Removes a bézier curve from the path.
     * @param index The index of the curve to remove.
     * @return The curve that was removed.
     */
    public bezierCurve removeCurve(int index) {
        bezierCurve temp = curves[index];

        if (index < numCurves) {
            // Shifts the later curves down one slot, and the now-unused last slot is cleared
            // below.
            for (; index < numCurves - 1; index++) {
                curves[index] = curves[index + 1];
            }
        }

        curves[numCurves - 1] = null;
        numCurves--;
        touched = true;

        return temp;
    }

    /**
     * Inserts a bézier curve into the path.
     * @param index The index of the location to insert the curve.
     * @param curve The curve to insert.
     */
    public void insertCurve(int index, bezierCurve curve) {
        // Grows by exactly one slot, so repeated appends reallocate each time unless
        // expandCapacity reserved room.
        if (arraySize < numCurves + 1) {
            setCapacity(numCurves + 1);
        }

        // Placing the curve in the free slot first covers appending. For an earlier index, the
        // shift below moves it up and the curve is then written at index. An index past numCurves
        // still appends.
        curves[numCurves] = curve;

        if (index < numCurves) {
            for (int i = numCurves; i > index; i--) {
                curves[i] = curves[i - 1];
            }

            curves[index] = curve;
        }

        numCurves++;
        touched = true;
    }

    /**
     * Inserts a new bézier curve into the path.
     * @param index The index to insert the curve.
     * @return The curve that was inserted.
     */
    public bezierCurve insertNewCurve(int index) {
        bezierCurve newCurve = new bezierCurve();
        insertCurve(index, newCurve);
        return newCurve;
    }

    /**
     * Adds a curve to the end of the path.
     * @param curve The curve to insert.
     */
    public void addCurveToEnd(bezierCurve curve) {
        insertCurve(numCurves, curve);
    }

    /**
     * Adds a new curve to the end of the path.
     * @return The curve that was added.
     */
    public bezierCurve addNewCurveToEnd() {
        bezierCurve newCurve = new bezierCurve();
        insertCurve(numCurves, newCurve);
        return newCurve;
    }

    /**
     * Adds a curve to the start of the path.
     * @param curve The curve to insert.
     */
    public void addCurveToStart(bezierCurve curve) {
        insertCurve(0, curve);
    }

    /**
     * Adds a new curve to the start of the path.
     * @return The curve that was added.
     */
    public bezierCurve addNewCurveToStart() {
        bezierCurve newCurve = new bezierCurve();
        insertCurve(0, newCurve);
        return newCurve;
    }

    /**
     * Joins two curves together at a specified index.
     * @param index The index of the first curve.
     */
    public void joinCurves(int index) {
        if (index < 0 || index >= numCurves) {
            return;
        }

        int nextIndex = index + 1;

        if (nextIndex == numCurves) {
            nextIndex = 0;
        }

        bezierCurve curve1 = curves[index];
        bezierCurve curve2 = curves[nextIndex];

        if (curve1.p3x != curve2.p0x || curve1.p3y != curve2.p0y) {
            // The wrapped index may be 0, but the bridge must go right after index, so it is
            // recomputed. The bridge has its control points on its end points, which makes it a
            // straight segment, and both of its joints are then smoothed. If the ends already
            // meet, nothing changes.
            nextIndex = index + 1;
            insertCurve(nextIndex, new bezierCurve(curve1.p3x, curve1.p3y, curve1.p3x, curve1.p3y, curve2.p0x, curve2.p0y,
                curve2.p0x, curve2.p0y));

            autoSmoothJoint(index);
            autoSmoothJoint(nextIndex);
        }
    }

    /**
     * Adds a point to the start of the path.
     * @param locX The x coordinate of the point to add.
     * @param locY The y coordinate of the point to add.
     * @param controlX The x coordinate of the control point.
     * @param controlY The y coordinate of the control point.
     * @param autoSmooth Specifies whether to auto-smooth the joint.
     */
    public void addPointToStart(double locX, double locY, double controlX, double controlY, boolean autoSmooth) {
        // Needs at least one curve. The new curve runs from the given point to the old first start
        // point, with its second control point on that start point.
        bezierCurve start = curves[0];
        insertCurve(0, new bezierCurve(locX, locY, controlX, controlY, start.p0x, start.p0y, start.p0x, start.p0y));

        if (autoSmooth) {
            autoSmoothJoint(0);
        }
    }

    /**
     * Adds a point to the end of the path.
     * @param locX The x coordinate of the point to add.
     * @param locY The y coordinate of the point to add.
     * @param controlX The x coordinate of the control point.
     * @param controlY The y coordinate of the control point.
     * @param autoSmooth Specifies whether to auto-smooth the joint.
     */
    public void addPointToEnd(double locX, double locY, double controlX, double controlY, boolean autoSmooth) {
        // Needs at least one curve. The new curve starts at the old end point, with its first
        // control point on it.
        bezierCurve end = curves[numCurves - 1];
        bezierCurve newCurve = new bezierCurve(end.p3x, end.p3y, end.p3x, end.p3y, controlX, controlY, locX, locY);
        insertCurve(numCurves, newCurve);

        if (autoSmooth) {
            // Smooths the joint between the old last curve and the new one.
            autoSmoothJoint(numCurves - 2);
        }
    }

    /**
     * Adds a point to the end of the path.
     * @param p_pX The x coordinate of the point to add.
     * @param p_pY The y coordinate of the point to add.
     * @param autoSmooth Specifies whether to auto-smooth the joint.
     */
    public void addPointToEnd(double p_pX, double p_pY, boolean autoSmooth) {
        // Uses the point as its own control point.
        addPointToEnd(p_pX, p_pY, p_pX, p_pY, autoSmooth);
    }

    /**
     * Adds a new bézier curve to the end of the path.
     * @param p0X The x coordinate of the start point of the curve.
     * @param p0Y The y coordinate of the start point of the curve.
     * @param p1X The x coordinate of the first control point of the curve.
     * @param p1Y The y coordinate of the first control point of the curve.
     * @param p2X The x coordinate of the second control point of the curve.
     * @param p2Y The y coordinate of the second control point of the curve.
     * @param p3X The x coordinate of the end point of the curve.
     * @param p3Y The y coordinate of the end point of the curve.
     */
    public void addCurveToEnd(double p0X, double p0Y, double p1X, double p1Y, double p2X, double p2Y, double p3X, double p3Y) {
        bezierCurve newCurve = new bezierCurve(p0X, p0Y, p1X, p1Y, p2X, p2Y, p3X, p3Y);
        insertCurve(numCurves, newCurve);
    }

    /**
     * Adds a straight line to the end of the path.
     * @param startX The x coordinate of the start point of the straight line.
     * @param startY The y coordinate of the start point of the straight line.
     * @param endX The x coordinate of the end point of the straight line.
     * @param endY The y coordinate of the end point of the straight line.
     */
    public void addLineToEnd(double startX, double startY, double endX, double endY) {
        // Both control points lie on the end points, so the curve is a straight segment.
        bezierCurve newCurve = new bezierCurve(startX, startY, startX, startY, endX, endY, endX, endY);
        insertCurve(numCurves, newCurve);
    }

    /**
     * Adds an arc to the end of the path.
     * @param loc The location of the arc.
     * @param span The span of the arc.
     * @param startX The x coordinate of the start point of the line.
     * @param startY The y coordinate of the start point of the line.
     * @param endX The x coordinate of the end point of the line.
     * @param endY The y coordinate of the end point of the line.
     * @param arcStartX The x coordinate of the arc start.
     * @param arcStartY The y coordinate of the arc start.
     * @param arcEndX The x coordinate of the arc end.
     * @param arcEndY The y coordinate of the arc end.
     */
    public void addArcToEnd(bezierCurve.arcLocs loc, bezierCurve.arcSpans span, double startX, double startY, double endX, double endY,
        double arcStartX, double arcStartY, double arcEndX, double arcEndY) {

        bezierCurve newCurve = new bezierCurve();
        newCurve.createArc(loc, span, startX, startY, endX, endY, arcStartX, arcStartY, arcEndX, arcEndY);
        insertCurve(numCurves, newCurve);
    }

    /**
     * Adds a loop to the end of the path.
     * @param locX The x coordinate of the start point.
     * @param locY The y coordinate of the start point.
     * @param endX The x coordinate of the end point.
     * @param endY The y coordinate of the end point.
     * @param arcStartX The x coordinate of the arc start.
     * @param arcStartY The y coordinate of the arc start.
     * @param arcEndX The x coordinate of the arc end.
     * @param arcEndY The y coordinate of the arc end.
     * @param startAngle The start angle of the arc.
     * @param endAngle The end angle of the arc.
     * @param joinCurves Specifies whether to join the curves.
     */
    public void addLoopToEnd(
        double locX, double locY,
        double endX, double endY,
        double arcStartX, double arcStartY, double arcEndX, double arcEndY,
        double startAngle, double endAngle,
        boolean joinCurves) {

        // Last curve before the loop. It is -1 on an empty path, which joinCurves ignores.
        int prevCurve = numCurves - 1;
        double angle = endAngle - startAngle;
        double dX = endX - locX;
        double dY = endY - locY;
        double arcDX = arcEndX - arcStartX;
        double arcDY = arcEndY - arcStartY;
        double rotations = 0;
        double directionRounding = startAngle < 0 ? -0.5 : 0.5;
        double countRounding = angle < 0 ? -0.5 : 0.5;
        bezierCurve.arcSpans spans = bezierCurve.arcSpans.clockwise90;
        // Rounds the start angle to the nearest multiple of 45 degrees, away from zero on ties,
        // and uses it as an octant. Java's % keeps the sign, so -100 degrees gives (int)(-2.72) %
        // 8 = -2, and the check below turns that into 6.
        int directionIndex = (int)(startAngle / 45.0 + directionRounding) % 8;

        if (directionIndex < 0) {
            directionIndex += 8;
        }

        // Rounded number of quarter turns plus one, used only to reserve capacity up front. For
        // example, 200 degrees reserves 3 slots.
        int curveCount = (int)(angle / 90.0 + countRounding) + 1;
        expandCapacity(curveCount);
        double startX = locX;
        double startY = locY;
        double arcStX = arcStartX;
        double arcStY = arcStartY;
        // angle still to be covered by arcs
        double remaining = angle;

        if (angle < 0) {
            // Arcs are laid in 90 degree steps while at least 67.5 degrees remain, and as a 45
            // degree step when 22.5 to 67.5 remain. A remainder within 22.5 degrees is dropped, so
            // -135 degrees gives one 90 and one 45 degree arc.
            while (remaining < -22.5) {
                // add arc.
                if (remaining > -67.5) {
                    // use 45 degrees.
                    spans = bezierCurve.arcSpans.clockwise45;
                    rotations -= 45.0;
                    remaining += 45.0;
                }
                else {
                    // use 90 degrees.
                    spans = bezierCurve.arcSpans.clockwise90;
                    rotations -= 90.0;
                    remaining += 90.0;
                }

                double angPercent = rotations / angle;
                double x1 = locX + dX * angPercent;
                double y1 = locY + dY * angPercent;
                double arcX1 = arcStartX + arcDX * angPercent;
                double arcY1 = arcStartY + arcDY * angPercent;
                addArcToEnd(bezierCurve.convertValueToArcLoc(directionIndex), spans,
                    startX, startY, x1, y1,
                    arcStX, arcStY, arcX1, arcY1);
                startX = x1;
                startY = y1;
                arcStX = arcX1;
                arcStY = arcY1;
                directionIndex -= 2;

                if (directionIndex < 0) {
                    directionIndex += 8;
                }
            }
        }
        else {
            spans = bezierCurve.arcSpans.counterWise90;

            // Same splitting as the clockwise branch, with the signs flipped. 200 degrees gives
            // two 90 degree arcs and leaves 20 degrees uncovered, so the last arc ends at 180 /
            // 200 = 0.9 of the way to the end point.
            while (remaining > 22.5) {
                // add arc.
                if (remaining < 67.5) {
                    // use 45 degrees.
                    spans = bezierCurve.arcSpans.counterWise45;
                    rotations += 45.0;
                    remaining -= 45.0;
                }
                else {
                    // use 90 degrees.
                    spans = bezierCurve.arcSpans.counterWise90;
                    rotations += 90.0;
                    remaining -= 90.0;
                }

                // Fraction of the whole angle covered so far. It moves the end point and the arc
                // point linearly from their start values to their end values. The angle is never
                // zero here, since the remaining angle exceeded 22.5 in magnitude.
                double angPercent = rotations / angle;
                double x1 = locX + dX * angPercent;
                double y1 = locY + dY * angPercent;
                double arcX1 = arcStartX + arcDX * angPercent;
                double arcY1 = arcStartY + arcDY * angPercent;
                addArcToEnd(bezierCurve.convertValueToArcLoc(directionIndex), spans,
                    startX, startY, x1, y1,
                    arcStX, arcStY, arcX1, arcY1);
                startX = x1;
                startY = y1;
                arcStX = arcX1;
                arcStY = arcY1;
                // Advances two octants per arc and wraps the index back into 0 to 7.
                directionIndex += 2;

                if (directionIndex >= 8) {
                    directionIndex -= 8;
                }
            }
        }

        // Bridges the curve before the loop to the first arc when their end points differ.
        if (joinCurves) {
            joinCurves(prevCurve);
        }
    }

    /**
     * Adds a loop to the end of the path.
     * @param locX The x coordinate of the start point.
     * @param locY The y coordinate of the start point.
     * @param endX The x coordinate of the end point.
     * @param endY The y coordinate of the end point.
     * @param arcCenterX The x coordinate of the center of the arc.
     * @param arcCenterY The y coordinate of the center of the arc.
     * @param startAngle The start angle of the arc.
     * @param endAngle The end angle of the arc.
     * @param joinCurves Specifies whether to join the curves.
     */
    public void addLoopToEnd(
        double locX, double locY,
        double endX, double endY,
        double arcCenterX, double arcCenterY,
        double startAngle, double endAngle,
        boolean joinCurves) {

        // Arc start and end are the same point, so the arc point stays fixed along the loop.
        addLoopToEnd(locX, locY, endX, endY, arcCenterX, arcCenterY, arcCenterX, arcCenterY, startAngle, endAngle, joinCurves);
    }

    /**
     * Adds a loop to the end of the path.
     * @param locX The x coordinate of the start point.
     * @param locY The y coordinate of the start point.
     * @param arcCenterX The x coordinate of the center of the arc.
     * @param arcCenterY The y coordinate of the center of the arc.
     * @param startAngle The start angle of the arc.
     * @param endAngle The end angle of the arc.
     * @param joinCurves Specifies whether to join the curves.
     */
    public void addLoopToEnd(double locX, double locY, double arcCenterX, double arcCenterY, double startAngle, double endAngle,
        boolean joinCurves) {

        // Start and end points are equal as well, so only the angle drives the loop.
        addLoopToEnd(locX, locY, locX, locY, arcCenterX, arcCenterY, arcCenterX, arcCenterY, startAngle, endAngle, joinCurves);
    }

    /**
     * Adds a loop to the end of the path.
     * @param locX The x coordinate of the start point.
     * @param locY The y coordinate of the start point.
     * @param arcCenterXY The x and y coordinates of the center of the arc.
     * @param startAngle The start angle of the arc.
     * @param endAngle The end angle of the arc.
     * @param joinCurves Specifies whether to join the curves.
     */
    public void addLoopToEnd(double locX, double locY, double arcCenterXY, double startAngle, double endAngle, boolean joinCurves) {
        addLoopToEnd(locX, locY, locX, locY, arcCenterXY, arcCenterXY, arcCenterXY, arcCenterXY, startAngle, endAngle, joinCurves);
    }

    /**
     * Creates a new round rectangle.
     * @param xRadius The x radius.
     * @param yRadius The y radius.
     * @param cornerRadius The corner radius.
     * @return The new round rectangle.
     */
    public static bezierPath newRoundRect(double xRadius, double yRadius, double cornerRadius) {
        double cornerValue;

        // A negative corner radius uses its magnitude and places clockwise arcs at the outer
        // corner points. A positive radius instead places counter-clockwise arcs at the inner
        // corner points.
        if (cornerRadius < 0) {
            cornerValue = -cornerRadius;
        }
        else {
            cornerValue = cornerRadius;
        }

        double minWidth = xRadius - cornerValue;
        double minHeight = yRadius - cornerValue;
        // Control points at thirds keep the edge straight with evenly spaced points. With xRadius
        // 10 and corner radius 2, the edge runs through x = -8, -2.67, 2.67, 8.
        double c = minWidth / 3.0;
        double d = minHeight / 3.0;

        // Starts with no capacity, so each add grows the array by one.
        bezierPath newPath = new bezierPath(0);

        if (cornerRadius < 0) {
            newPath.addArcToEnd(bezierCurve.arcLocs.up, bezierCurve.arcSpans.clockwise90, -xRadius, -yRadius, -xRadius, -yRadius,
                cornerValue, cornerValue, cornerValue, cornerValue);
        }
        else {
            newPath.addArcToEnd(bezierCurve.arcLocs.left, bezierCurve.arcSpans.counterWise90, -minWidth, -minHeight, -minWidth, -minHeight,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        }

        newPath.addCurveToEnd(-minWidth, -yRadius, -c, -yRadius, c, -yRadius, minWidth, -yRadius);

        if (cornerRadius < 0) {
            newPath.addArcToEnd(bezierCurve.arcLocs.left, bezierCurve.arcSpans.clockwise90, xRadius, -yRadius, xRadius, -yRadius,
                cornerValue, cornerValue, cornerValue, cornerValue);
        }
        else {
            newPath.addArcToEnd(bezierCurve.arcLocs.down, bezierCurve.arcSpans.counterWise90, minWidth, -minHeight, minWidth, -minHeight,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        }

        newPath.addCurveToEnd(xRadius, -minHeight, xRadius, -d, xRadius, d, xRadius, minHeight);

        if (cornerRadius < 0) {
            newPath.addArcToEnd(bezierCurve.arcLocs.down, bezierCurve.arcSpans.clockwise90, xRadius, yRadius, xRadius, yRadius,
                cornerValue, cornerValue, cornerValue, cornerValue);
        }
        else {
            newPath.addArcToEnd(bezierCurve.arcLocs.right, bezierCurve.arcSpans.counterWise90, minWidth, minHeight, minWidth, minHeight,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        }

        newPath.addCurveToEnd(minWidth, yRadius, c, yRadius, -c, yRadius, -minWidth, yRadius);

        if (cornerRadius < 0) {
            newPath.addArcToEnd(bezierCurve.arcLocs.right, bezierCurve.arcSpans.clockwise90, -xRadius, yRadius, -xRadius, yRadius,
                cornerValue, cornerValue, cornerValue, cornerValue);
        }
        else {
            newPath.addArcToEnd(bezierCurve.arcLocs.up, bezierCurve.arcSpans.counterWise90, -minWidth, minHeight, -minWidth, minHeight,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        }

        newPath.addCurveToEnd(-xRadius, minHeight, -xRadius, d, -xRadius, -d, -xRadius, -minHeight);

        return newPath;
    }
}
