/*
 * Generates torus meshes as a grid of tube rings swept around the Z axis, filling the inherited
 * position, normal, optional UV and index arrays. The constructor builds a full torus or a partial
 * arc over angle ranges given in degrees. Each vertex is a point on a circle in the XZ plane,
 * pushed out by the major radius and then turned about Z. The static factory repeats that grid on
 * a fresh shape and then adds end caps: one apex vertex fanned to an end ring for flat and cone
 * caps, or a scaled hemisphere merged in for round caps.
 */
package rendering.shapes;

public class torus extends shape
{
  /**
   * Angle arguments are given in degrees and converted with this factor.
   */
  private static final double kMathDegreesToRadian = Math.PI / 180.0;

  //TODO: support exposing the UV data setup for the various end caps
  public
  torus(double majorRadius, double minorRadius,
        int majorSlices, int minorSlices,
        double torusStartAngle, double torusEndAngle,
        double torusEndCap1, double torusEndCap2,
        boolean withUV)
  {
    double majorStart;
    double majorSweep;
    double minorStart;
    double minorSweep;
    // A range counts as partial only if it starts away from 0 or ends at something other than 0 or
    // 360; otherwise it becomes a full turn. Example: 0 and 90 sweep π/2 radians, while 0 and 0,
    // or 0 and 360, both sweep 2π.
    if ((torusStartAngle != 0) || ((torusEndAngle != 0) && (torusEndAngle != 360)))
    {
      majorStart = torusStartAngle * kMathDegreesToRadian;
      majorSweep = torusEndAngle * kMathDegreesToRadian - majorStart;
    }
    else
    {
      majorStart = 0;
      majorSweep = Math.PI * 2;
    }
    // The two cap angles narrow the tube's own circle, under the same full-turn rule.
    if ((torusEndCap1 != 0) || ((torusEndCap2 != 0) && (torusEndCap2 != 360)))
    {
      minorStart = torusEndCap1 * kMathDegreesToRadian;
      minorSweep = torusEndCap2 * kMathDegreesToRadian - minorStart;
    }
    else
    {
      minorStart = 0;
      minorSweep = Math.PI * 2;
    }
    // The π/2 offset makes each tube ring start at cos 0, sin 1, which is the point at +Z above
    // the ring center.
    minorStart += Math.PI / 2;

    // smallDegreeChange steps phi around Z, and bigDegreeChange steps theta around the tube.
    double smallDegreeChange = majorSweep / majorSlices;
    double bigDegreeChange = minorSweep / minorSlices;

    // One extra column and one extra row let u and v reach exactly 1 without wrapping. With full
    // turns, these extra vertices repeat the first column's and first ring's angles plus a full
    // turn.
    numVertices = (majorSlices + 1) * (minorSlices + 1);
    locArray = new float[3 * numVertices];
    //theta is the angle from left to right about the center of such slice
    //phi is the angle from top to bottom that defines the full big circle

    useNormal = true;
    normalArray = new float[3 * numVertices];

    if (withUV)
    {
      useUV = true;
      uvArray = new float[2 * numVertices];
    }

    // Two triangles per quad; numIndices is later reused as the write cursor.
    numIndices = 3 * 2 * majorSlices * minorSlices;
    int[] indexArray = new int[numIndices];
    indiceArray = indexArray;

    int locIndex = 0;
    int normIndex = 0;
    int uvIndex = 0;
    double sinPhi;
    double cosPhi;
    double radialOffset;
    for (int majorIter = 0; majorIter <= majorSlices; ++majorIter)
    {
      double phi = majorStart + majorIter * smallDegreeChange;
      cosPhi = Math.cos(phi);
      sinPhi = Math.sin(phi);

      for (int minorIter = 0; minorIter <= minorSlices; ++minorIter)
      {
        double theta = minorStart + minorIter * bigDegreeChange;
        double thetaCosine = Math.cos(theta);
        double thetaSine = Math.sin(theta);

        //radial offset from the "init" center point in the Torus for this particular iteration
        locArray[locIndex] = (float) (minorRadius * thetaCosine);
        locArray[locIndex + 2] = (float) (minorRadius * thetaSine);

        // The tube normal is the unit direction of the same circle point, before the turn about Z.
        normalArray[normIndex] = (float) Math.cos(theta);
        normalArray[normIndex + 2] = (float) Math.sin(theta);

        // x was first stored as a local offset and is read back here. Adding the major radius
        // gives the distance from the Z axis, which the next two writes turn by phi.
        radialOffset = (majorRadius + locArray[locIndex]);

        locArray[locIndex] = (float) (radialOffset * cosPhi);
        locArray[locIndex + 1] = (float) (radialOffset * sinPhi);

        // The normal gets the same turn about Z, using its x component from just above as the
        // radial part; z stays as set.
        radialOffset = normalArray[normIndex];
        normalArray[normIndex] = (float) (radialOffset * cosPhi);
        normalArray[normIndex + 1] = (float) (radialOffset * sinPhi);


        if (withUV)
        {
          // u follows the sweep and v follows the tube.
          uvArray[uvIndex] = (float) majorIter / (float) (majorSlices);
          ++uvIndex;
          uvArray[uvIndex] = (float) (minorIter) / (float) (minorSlices);
          ++uvIndex;
        }

        locIndex += 3;
        normIndex += 3;
      }
    }

    numIndices = 0;
    int startVert = 0;
    // startVert is the first vertex of the current column and leftVert the first of the next; each
    // column holds minorSlices+1 vertices.
    int leftVert = minorSlices + 1;
    int rightVert;
    int downVert;
    for (int majorSlice = 0; majorSlice < majorSlices; ++majorSlice)
    {
      for (int minorIter = 0; minorIter < minorSlices; ++minorIter)
      {
        downVert = startVert + minorIter;
        rightVert = leftVert + minorIter;

        // These two triangles split the quad between ring positions minorIter and minorIter+1 of
        // both columns. Example: with minorSlices 4 the column stride is 5, so the first quad
        // gives (6,1,0) and (0,5,6).
        indexArray[numIndices++] = rightVert + 1;
        indexArray[numIndices++] = downVert + 1;
        indexArray[numIndices++] = downVert;

        indexArray[numIndices++] = downVert;
        indexArray[numIndices++] = rightVert;
        indexArray[numIndices++] = rightVert + 1;
      }
      leftVert += (minorSlices + 1);
      startVert += (minorSlices + 1);
    }

  }

  public
  torus(double torusRadius, double minorTruncationRadius,
        int majorSlices, int minorSlices,
        double startAngle, double endAngle,
        boolean withUV)
  {
    // Cap angles of 0 select a full tube circle.
    this(torusRadius, minorTruncationRadius, majorSlices, minorSlices, startAngle, endAngle, 0, 0, withUV);
  }

  public
  torus(double torusRadius, double minorTruncationRadius,
        int majorSlices, int minorSlices,
        double startAngle, double endAngle)
  {
    this(torusRadius, minorTruncationRadius, majorSlices, minorSlices, startAngle, endAngle, 0, 0, false);
  }

  public
  torus(double torusRadius, double minorTruncationRadius, int majorSlices, int minorSlices, boolean withUV)
  {
    // Start and end angles of 0 select a complete ring.
    this(torusRadius, minorTruncationRadius, majorSlices, minorSlices, 0, 0, 0, 0, withUV);
  }


  public
  torus(double torusRadius, double minorTruncationRadius, int majorSlices, int minorSlices)
  {
    this(torusRadius, minorTruncationRadius, majorSlices, minorSlices, 0, 0, 0, 0, false);
  }

  public static
  shape newTorusWithEndCaps(double torusRadius, double minorTruncationRadius,
                            int majorSlices, int minorSlices,
                            double startAngle, double endAngle,
                            shape.capTypes startCapType, shape.capTypes endCapType,
                            boolean withUV)
  {
    // Fills a plain shape's fields directly, so the cap data can be appended to the same arrays.
    shape tempShape = new shape();
    shape parabola;

    double sweepStart;
    double sweepEnd;
    double sweepSize;
    double startRadius = 0;
    double endRadius = 0;

    // flat and the cone types each add one apex vertex, fanned to an end ring. Round types add no
    // vertex here and merge a hemisphere later.
    boolean addStartCap = (startCapType == capTypes.flat)
            || (startCapType == capTypes.coneQuarter)
            || (startCapType == capTypes.coneHalf)
            || (startCapType == capTypes.coneFull);
    boolean addEndCap = (endCapType == capTypes.flat)
            || (endCapType == capTypes.coneQuarter)
            || (endCapType == capTypes.coneHalf)
            || (endCapType == capTypes.coneFull);

    // Same full-turn rule as the constructor. A cone's height is a quarter, a half or all of the
    // tube radius, while flat keeps 0 so the apex lies in the ring's plane. In the full-turn case
    // both heights stay 0.
    if ((startAngle != 0) || ((endAngle != 0) && (endAngle != 360)))
    {
      sweepStart = startAngle * kMathDegreesToRadian;
      sweepEnd = endAngle * kMathDegreesToRadian;
      sweepSize = sweepEnd - sweepStart;
      //compute startRadius and endRadius if present
      if (startCapType == capTypes.coneQuarter) startRadius = minorTruncationRadius * 0.25;
      else if (startCapType == capTypes.coneHalf) startRadius = minorTruncationRadius * 0.5;
      else if (startCapType == capTypes.coneFull) startRadius = minorTruncationRadius;
      if (endCapType == capTypes.coneQuarter) endRadius = minorTruncationRadius * 0.25;
      else if (endCapType == capTypes.coneHalf) endRadius = minorTruncationRadius * 0.5;
      else if (endCapType == capTypes.coneFull) endRadius = minorTruncationRadius;
    }
    else
    {
      // This branch is reached only when startAngle is 0, so sweepStart is 0 too.
      sweepStart = startAngle;
      sweepEnd = endAngle;
      sweepSize = Math.PI * 2;
    }

    double sliceAngleChange = sweepSize / majorSlices;
    int sliceCount = minorSlices;
    int stackCount = majorSlices;

    // Apex vertices follow the grid, start apex first and then end apex, and each fan adds
    // sliceCount triangles. Example: 8 tube slices, 4 steps, both caps: 9*5+2 = 47 vertices and
    // 192+48 = 240 indices.
    tempShape.numVertices = (sliceCount + 1) * (stackCount + 1);
    if (addStartCap) tempShape.numVertices++;
    if (addEndCap) tempShape.numVertices++;
    tempShape.locArray = new float[3 * tempShape.numVertices];
    tempShape.useNormal = true;
    tempShape.normalArray = new float[3 * tempShape.numVertices];
    if (withUV)
    {
      tempShape.useUV = true;
      tempShape.uvArray = new float[2 * tempShape.numVertices];
    }
    tempShape.numIndices = stackCount * sliceCount * 2 * 3;
    if (addStartCap) tempShape.numIndices += sliceCount * 3;
    if (addEndCap) tempShape.numIndices += sliceCount * 3;
    tempShape.indiceArray = new int[tempShape.numIndices];

    int locIndex = 0;
    int normIndex = 0;
    int uvIndex = 0;
    {
      double sweepRadius;
      double bigDegreeChange = sliceAngleChange;
      double theta;

      // Unlike the constructor, the tube circle here always spans a full turn.
      double smallDegreeChange = ((Math.PI * 2) / sliceCount);
      double shellRadius;
      double phi;

      for (int sweepIter = 0; sweepIter <= stackCount; ++sweepIter)
      {
        // The sweep theta steps along the torus part of the object, that being
        // from startAngle to endAngle.
        theta = (sweepIter * bigDegreeChange + sweepStart);
        // cosTheta and sinTheta hold the cosine and sine of this vertex slice.
        // Placing it here avoids recomputation by the inner loop.
        double cosTheta = Math.cos(theta);
        double sinTheta = Math.sin(theta);

        // Angles sweep from 0 to 360 degrees inside each angle slice and represent the little
        // circle to the shell to this point about the center of the ring.
        for (int shellIter = 0; shellIter <= sliceCount; ++shellIter)
        {
          // Same π/2 offset as the constructor, so each ring starts at +Z.
          phi = shellIter * smallDegreeChange + Math.PI / 2;
          // point on the little circle, relative to its center
          tempShape.locArray[locIndex] = (float) (minorTruncationRadius * Math.cos(phi));
          tempShape.locArray[locIndex + 2] = (float) (minorTruncationRadius * Math.sin(phi));

          tempShape.normalArray[normIndex] = (float) Math.cos(phi);
          tempShape.normalArray[normIndex + 2] = (float) Math.sin(phi);
          // change the big radius to be from the center of the torus to the offset of this particular point
          sweepRadius = (torusRadius + tempShape.locArray[locIndex]);

          tempShape.locArray[locIndex] = (float) (sweepRadius * cosTheta);
          tempShape.locArray[locIndex + 1] = (float) (sweepRadius * sinTheta);

          shellRadius = tempShape.normalArray[normIndex];
          tempShape.normalArray[normIndex] = (float) (shellRadius * cosTheta);
          tempShape.normalArray[normIndex + 1] = (float) (shellRadius * sinTheta);

          if (withUV)
          {
            tempShape.uvArray[uvIndex++] = (float) sweepIter / (float) (stackCount );
            tempShape.uvArray[uvIndex++] = (float) shellIter / (float) (sliceCount);
          }

          locIndex += 3;
          normIndex += 3;
        }
      }
    }

    double theta;
    int firstPointIndex;

    if (addStartCap)
    {
      theta = sweepStart;
      double  cosTheta;
      double sinTheta;
      // The start apex lies on the circle of radius torusRadius at the start angle, pushed by
      // startRadius along (sin, -cos). That vector is the tangent pointing back against the sweep
      // and is also the apex normal. Each normal component is written first and then read back for
      // the position.
      double cosSliceAngle = Math.cos(theta);
      double sinSliceAngle = Math.sin(theta);
      cosTheta = Math.cos(theta);
      sinTheta = Math.sin(theta);

      tempShape.normalArray[normIndex++] = (float) sinTheta;

      tempShape.locArray[locIndex++] = (float) (tempShape.normalArray[normIndex - 1] * startRadius + torusRadius * cosSliceAngle);

      tempShape.normalArray[normIndex++] = (float) -cosTheta;

      tempShape.locArray[locIndex++] = (float) (tempShape.normalArray[normIndex - 1] * startRadius + torusRadius * sinSliceAngle);

      tempShape.normalArray[normIndex++] = 0.0f;
      tempShape.locArray[locIndex++] = 0.0f;

      if (withUV)
      {
        // Apex UVs are left at (0,0).
        tempShape.uvArray[uvIndex++] = 0.0f;
        tempShape.uvArray[uvIndex++] = 0.0f;
      }

    }
    if (addEndCap)
    {
      theta = sweepEnd;

      double sliceAngleCos = Math.cos(theta);
      double sliceAngleSin = Math.sin(theta);

      double cosTheta = Math.cos(theta);
      double sinTheta = Math.sin(theta);

      // The end apex uses (-sin, cos), the tangent pointing forward along the sweep, so the two
      // cones point away from each other along the arc.
      tempShape.normalArray[normIndex++] = (float) -sinTheta;
      tempShape.locArray[locIndex++] = (float) (sliceAngleCos * torusRadius + tempShape.normalArray[normIndex - 1] * endRadius);
      tempShape.normalArray[normIndex++] = (float) cosTheta;
      tempShape.locArray[locIndex++] = (float) (sliceAngleSin * torusRadius + tempShape.normalArray[normIndex - 1] * endRadius);
      tempShape.normalArray[normIndex++] = 0;
      tempShape.locArray[locIndex++] = 0;

      if (withUV)
      {
        tempShape.uvArray[uvIndex++] = 0.0f;
        tempShape.uvArray[uvIndex++] = 0.0f;
      }
    }
    // Reset so it can serve as the write cursor; the grid indices follow the constructor's
    // pattern.
    tempShape.numIndices = 0;

    int startVert = 0;
    int leftVert = sliceCount + 1;
    int rightVert;
    int downVert;

    for (int majorSlice = 0; majorSlice < stackCount; ++majorSlice)
    {
      for (int minorIter = 0; minorIter < sliceCount; ++minorIter)
      {
        downVert = startVert + minorIter;
        rightVert = leftVert + minorIter;

        tempShape.indiceArray[tempShape.numIndices++] = rightVert + 1;
        tempShape.indiceArray[tempShape.numIndices++] = downVert + 1;
        tempShape.indiceArray[tempShape.numIndices++] = downVert;

        tempShape.indiceArray[tempShape.numIndices++] = downVert;
        tempShape.indiceArray[tempShape.numIndices++] = rightVert;
        tempShape.indiceArray[tempShape.numIndices++] = rightVert + 1;
      }
      leftVert += (sliceCount + 1);
      startVert += (sliceCount + 1);
    }

    if (addStartCap)
    {
      for (int minorIter = 0; minorIter < sliceCount; ++minorIter)
      {
        tempShape.indiceArray[tempShape.numIndices++] = 0 + minorIter + 1;
        // Fans the first ring to the start apex. That apex is one before the last vertex when an
        // end apex follows it.
        tempShape.indiceArray[tempShape.numIndices++] = tempShape.numVertices - 1 - ((addEndCap) ? 1 : 0);
        tempShape.indiceArray[tempShape.numIndices++] = 0 + minorIter;
      }
    }



    if (addEndCap)
    {
      // The last ring starts after stackCount full rings. Its fan lists the ring indices in the
      // reverse order from the start fan.
      firstPointIndex = stackCount * (sliceCount + 1);
      for (int minorIter = 0; minorIter < sliceCount; ++minorIter)
      {
        tempShape.indiceArray[tempShape.numIndices++] = (firstPointIndex + minorIter);
        tempShape.indiceArray[tempShape.numIndices++] = tempShape.numVertices - 1;
        tempShape.indiceArray[tempShape.numIndices++] = (firstPointIndex + minorIter + 1);
      }
    }


    /* first do the start cap decoration */
    if ((startCapType == capTypes.roundFull) || (startCapType == capTypes.roundHalf) || (startCapType == capTypes.roundQuarter))
    {
      // do subdivision, orientation, translation and merge
      parabola = new sphere((sliceCount + 2) / 4, sliceCount, withUV, directions.negY);
      // The rim keeps the tube radius; quarter and half types shrink only the depth along Y, while
      // roundFull scales evenly.
      if (startCapType == capTypes.roundQuarter)
      {
        parabola.scale(minorTruncationRadius, minorTruncationRadius * 0.25f, minorTruncationRadius, true);
      }
      else if (startCapType == capTypes.roundHalf)
      {
        parabola.scale(minorTruncationRadius, minorTruncationRadius * 0.5f, minorTruncationRadius, true);
      }
      else
      {
        parabola.scale(minorTruncationRadius);
      }
      // Offsetting before rotating puts the dome on the ring center at angle 0 and then carries it
      // about the origin to the start angle.
      parabola.offset(torusRadius, 0.0, 0.0);
      parabola.rotate(startAngle, 0.0, 0.0, 1.0);
      tempShape.merge(parabola, true);
    }

    /* then do the end cap decoration */
    if ((endCapType == capTypes.roundFull) || (endCapType == capTypes.roundHalf) || (endCapType == capTypes.roundQuarter))
    {
      // do subdivision, orientation, translation and merge
      parabola = new sphere((sliceCount + 2) / 4, sliceCount, withUV, directions.posY);
      if (endCapType == capTypes.roundQuarter)
      {
        parabola.scale(minorTruncationRadius, minorTruncationRadius * 0.25f, minorTruncationRadius, true);
      }
      else if (endCapType == capTypes.roundHalf)
      {
        parabola.scale(minorTruncationRadius, minorTruncationRadius * 0.5f, minorTruncationRadius, true);
      }
      else
      {
        parabola.scale(minorTruncationRadius);
      }
      parabola.offset(torusRadius, 0.0, 0.0);
      parabola.rotate(endAngle, 0.0, 0.0, 1.0);
      tempShape.merge(parabola, true);
    }
    return (tempShape);
  }

  public static
  shape newTorusWithEndCaps(double torusRadius, double minorTruncationRadius,
                            int majorSlices, int minorSlices,
                            double startAngle, double endAngle,
                            shape.capTypes startCapType, shape.capTypes endCapType)
  {
    // Same as the full factory, but without UVs.
    return (torus.newTorusWithEndCaps(torusRadius, minorTruncationRadius, majorSlices, minorSlices, startAngle, endAngle, startCapType, endCapType, false));
  }
}
