/*
 * Builds an indexed triangle mesh of a cylinder lying along the x, y or z axis. The mesh has two
 * side rings of positions and outward normals, optional centre vertices for flat or cone caps,
 * optional UVs, and index triples for the side quads and cap fans. In this code the rearCap
 * settings act on the +axis end, which is the first ring, and the frontCap settings act on the
 * -axis end, which is the second ring. Round caps are separate sphere shapes: each is scaled,
 * moved to its end, snapped onto its ring by mergeEndCap and then merged in. The creation settings
 * are kept in fields so that insertIntervals, taperEnds and slantEnds can later find the rings in
 * the layout the constructor produced and rework the arrays.
 */
package rendering.shapes;

public class cylinder extends shape
{   
    /**
     * Construction settings are kept for the later reshaping methods. taperEnds and slantEnds read
     * the axis, centre, length and radius, and creationNumPoints sets the ring size used by
     * mergeEndCap, insertIntervals and slantEnds.
     */
    private axis creationAxis;
    private double[] creationCenter = new double[3];
    private double creationLength, creationRadius;
    private int creationNumPoints;

    // constructor - round end caps are built as separate sphere parts and merged in

    public cylinder(axis axis, double cenX, double cenY, double cenZ,
    double length, double radius, int numPoints, capTypes frontCap, capTypes rearCap,
    boolean uvNeeded)
    { creationAxis = axis;
      creationCenter[0] = cenX;  creationCenter[1] = cenY;  creationCenter[2] = cenZ;
      creationLength = length;  creationRadius = radius;
      creationNumPoints = numPoints;

      boolean needFrontCap, needRearCap;
      // Flat and cone caps each need a centre vertex, or one copy per side piece when UVs are
      // wanted. The none and round types get no centre vertex; round caps are added later as
      // spheres.
      if ((frontCap == capTypes.flat) || (frontCap == capTypes.coneQuarter) || (frontCap == capTypes.coneHalf)
        || (frontCap == capTypes.coneFull)) needFrontCap = true;
      else needFrontCap = false;
      if ((rearCap == capTypes.flat) || (rearCap == capTypes.coneQuarter) || (rearCap == capTypes.coneHalf)
        || (rearCap == capTypes.coneFull)) needRearCap = true;
      else needRearCap = false;
      
      // The cone radius is how far a cap centre is pushed out past its ring along the axis. Flat
      // caps keep 0, so their centre lies in the ring's plane. For radius 2, coneQuarter gives
      // 0.5, coneHalf gives 1 and coneFull gives 2.
      double frontConeRadius = 0;
      double rearConeRadius = 0;
      if (frontCap == capTypes.coneQuarter) frontConeRadius = (radius * 0.25);
      else if (frontCap == capTypes.coneHalf) frontConeRadius = (radius * 0.5);
      else if (frontCap == capTypes.coneFull) frontConeRadius = radius;
      if (rearCap == capTypes.coneQuarter) rearConeRadius = (radius * 0.25);
      else if (rearCap == capTypes.coneHalf) rearConeRadius = (radius * 0.5);
      else if (rearCap == capTypes.coneFull) rearConeRadius = radius;

      // vertices are ordered: side[+axis ring, -axis ring] - rear cap center - front cap center
      // if UV needed, each side ring has a duplicate of its first point at the end
      //  and each cap center is repeated once per adjacent side piece
      
      numVertices = numPoints;
      // With UVs each ring gets an extra seam vertex at the first point's position, so u can run
      // from 0 to 1 without wrapping back to 0.
      if (uvNeeded) numVertices++;
      numVertices *= 2;
      // numVerticesPerRow is the ring size, either numPoints or numPoints + 1. It is also the
      // index offset from a vertex in the first ring to its partner in the second ring.
      int numVerticesPerRow = numVertices / 2;
      
      // Example: 8 points with UVs and both caps give 9 per ring, so 18 side vertices plus 8 + 8
      // cap copies make 34. Without UVs the count is 16 + 1 + 1 = 18.
      if (needFrontCap)
      { if (uvNeeded) numVertices += numPoints;
        else numVertices++;
      }
      if (needRearCap)
      { if (uvNeeded) numVertices += numPoints;
        else numVertices++;
      }
      useNormal = true;
      // Both arrays hold x, y, z triples and are sized from the count above, so every write below
      // lands inside them.
      locArray = new float[numVertices * 3];
      normalArray = new float[numVertices * 3];

      // locIndex and normalIndex advance together. Each side position is computed from the normal
      // just written, as centre + normal * radius, so a side normal is the unit radial direction
      // of its vertex.
      int locIndex = 0;
      int normalIndex = 0;
      double pointAngle;
      double frontXPos, frontYPos, rearXPos, rearYPos;
      
      // Example: 8 points are spaced pi/4 apart, which is 45 degrees.
      double radiansPerPoint = 2 * Math.PI / numPoints;
      int frontPointIndex, rearPointIndex;
      // On the x axis the angle is shifted by pi/2, so point 0 has normal (0, 0, 1) and sits at
      // cenZ + radius. The ring at cenX + length/2 is written first.
      if (axis == axis.x)
      { frontXPos = cenX + length * 0.5;  rearXPos = cenX - length * 0.5;
        for (int index = 0; index < numVerticesPerRow; index++)
        { frontPointIndex = index;  rearPointIndex = index;
          // This index is reached only with UVs, where a ring has numPoints + 1 entries; the extra
          // seam vertex repeats the angle of point 0.
          if (index == numPoints)  // return to 1st point
          { frontPointIndex = 0;  rearPointIndex = 0;
          }
          pointAngle = (frontPointIndex * radiansPerPoint) + (Math.PI * 0.5);
          normalArray[normalIndex++] = 0;  // front ring
          locArray[locIndex++] = (float) frontXPos;
          normalArray[normalIndex++] = (float) (Math.cos(pointAngle));
          locArray[locIndex++] = (float) (cenY + normalArray[normalIndex-1] * radius);
          normalArray[normalIndex++] = (float) (Math.sin(pointAngle));
          locArray[locIndex++] = (float) (cenZ + normalArray[normalIndex-1] * radius);
        }
        for (int index = 0; index < numVerticesPerRow; index++)  // rear ring
        { frontPointIndex = index;  rearPointIndex = index;
          if (index == numPoints)  // return to 1st point
          { frontPointIndex = 0;  rearPointIndex = 0;
          }
          pointAngle = (rearPointIndex * radiansPerPoint) + (Math.PI * 0.5);
          normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) rearXPos;
          normalArray[normalIndex++] = (float) (Math.cos(pointAngle));
          locArray[locIndex++] = (float) (cenY + normalArray[normalIndex-1] * radius);
          normalArray[normalIndex++] = (float) (Math.sin(pointAngle));
          locArray[locIndex++] = (float) (cenZ + normalArray[normalIndex-1] * radius);
        }
        // The rearCap centre sits at the +axis end, length/2 past the centre plus its cone radius,
        // with a normal of +1 along the axis. It is written before the frontCap centre, and the
        // index code below relies on that order.
        if (needRearCap)
        { normalArray[normalIndex++] = 1;
          locArray[locIndex++] = (float) (frontXPos + rearConeRadius);
          normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) cenY;
          normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) cenZ;
        }
        // The frontCap centre sits at the -axis end, pushed further out by frontConeRadius, with a
        // normal of -1 along the axis.
        if (needFrontCap)
        { normalArray[normalIndex++] = -1;
          locArray[locIndex++] = (float) (rearXPos - frontConeRadius);
          normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) cenY;
          normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) cenZ;
        }      
      }
      else if (axis == axis.y)
      { double frontYPos2 = cenY + length * 0.5;  rearYPos = cenY - length * 0.5;
        for (int index = 0; index < numVerticesPerRow; index++)
        { frontPointIndex = index;  rearPointIndex = index;
          if (index == numPoints)  // return to 1st point
          { frontPointIndex = 0;  rearPointIndex = 0;
          }
          pointAngle = frontPointIndex * radiansPerPoint;
          normalArray[normalIndex++] = (float) (Math.sin(pointAngle));
          locArray[locIndex++] = (float) (cenX + normalArray[normalIndex-1] * radius);
          normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) frontYPos2;
          normalArray[normalIndex++] = (float) (Math.cos(pointAngle));
          locArray[locIndex++] = (float) (cenZ + normalArray[normalIndex-1] * radius);
        }
        for (int index = 0; index < numVerticesPerRow; index++)  // rear ring
        { frontPointIndex = index;  rearPointIndex = index;
          if (index == numPoints)  // return to 1st point
          { frontPointIndex = 0;  rearPointIndex = 0;
          }
          pointAngle = rearPointIndex * radiansPerPoint;
          normalArray[normalIndex++] = (float) (Math.sin(pointAngle));
          locArray[locIndex++] = (float) (cenX + normalArray[normalIndex-1] * radius);
          normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) rearYPos;
          normalArray[normalIndex++] = (float) (Math.cos(pointAngle));
          locArray[locIndex++] = (float) (cenZ + normalArray[normalIndex-1] * radius);
        }
        if (needRearCap)
        { normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) cenX;
          normalArray[normalIndex++] = 1;
          locArray[locIndex++] = (float) (frontYPos2 + rearConeRadius);
          normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) cenZ;
        }
        if (needFrontCap)
        { normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) cenX;
          normalArray[normalIndex++] = -1;
          locArray[locIndex++] = (float) (rearYPos - frontConeRadius);
          normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) cenZ;
        }
      }
      else  // axis = z
      { frontYPos = cenZ + length * 0.5;  rearYPos = cenZ - length * 0.5;
        for (int index = 0; index < numVerticesPerRow; index++)
        { frontPointIndex = index;  rearPointIndex = index;
          if (index == numPoints)  // return to 1st point
          { frontPointIndex = 0;  rearPointIndex = 0;
          }
          pointAngle = (frontPointIndex * radiansPerPoint) + (Math.PI * 0.5);
          normalArray[normalIndex++] = (float) (Math.cos(pointAngle));
          locArray[locIndex++] = (float) (cenX + normalArray[normalIndex-1] * radius);
          normalArray[normalIndex++] = (float) (Math.sin(pointAngle));
          locArray[locIndex++] = (float) (cenY + normalArray[normalIndex-1] * radius);
          normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) frontYPos;
        }
        for (int index = 0; index < numVerticesPerRow; index++)  // rear ring
        { frontPointIndex = index;  rearPointIndex = index;
          if (index == numPoints)  // return to 1st point
          { frontPointIndex = 0;  rearPointIndex = 0;
          }
          pointAngle = (rearPointIndex * radiansPerPoint) + (Math.PI * 0.5);
          normalArray[normalIndex++] = (float) (Math.cos(pointAngle));
          locArray[locIndex++] = (float) (cenX + normalArray[normalIndex-1] * radius);
          normalArray[normalIndex++] = (float) (Math.sin(pointAngle));
          locArray[locIndex++] = (float) (cenY + normalArray[normalIndex-1] * radius);
          normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) rearYPos;
        }
        if (needRearCap)
        { normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) cenX;
          normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) cenY;
          normalArray[normalIndex++] = 1;
          locArray[locIndex++] = (float) (frontYPos + rearConeRadius);
        }
        if (needFrontCap)
        { normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) cenX;
          normalArray[normalIndex++] = 0;
          locArray[locIndex++] = (float) cenY;
          normalArray[normalIndex++] = -1;
          locArray[locIndex++] = (float) (rearYPos - frontConeRadius);
        }
      }
      if (uvNeeded && (needFrontCap || needRearCap))
      { // replicate cap center vertices once per adjacent side piece
        // At this point the cap centres sit right after the side rings, and frontIndex points at
        // the last one written. That is the frontCap centre when a front cap exists, otherwise the
        // rearCap centre.
        int frontIndex = locIndex - 3;
        if (needFrontCap && needRearCap)  // move last cap center to the start of its own block
        { int rearIndex = frontIndex - 3 + (numPoints * 3);
          locArray[rearIndex] = locArray[frontIndex];    
          locArray[rearIndex + 1] = locArray[frontIndex + 1];    
          locArray[rearIndex + 2] = locArray[frontIndex + 2];    
          normalArray[rearIndex] = normalArray[frontIndex];
          normalArray[rearIndex + 1] = normalArray[frontIndex + 1];
          normalArray[rearIndex + 2] = normalArray[frontIndex + 2];    
          locIndex -= 3;  normalIndex -= 3;  frontIndex -= 3;
        }
        // Writes numPoints - 1 more copies of the centre at frontIndex right after it, filling
        // that block to numPoints copies, one per side piece.
        for (int index = 1; index < numPoints; index++)
        { locArray[locIndex++] = locArray[frontIndex];
          locArray[locIndex++] = locArray[frontIndex + 1];
          locArray[locIndex++] = locArray[frontIndex + 2];
          normalArray[normalIndex++] = normalArray[frontIndex];
          normalArray[normalIndex++] = normalArray[frontIndex + 1];
          normalArray[normalIndex++] = normalArray[frontIndex + 2];
        }
      
        if (needFrontCap && needRearCap)  // need to add last cap points, too
        { locIndex += 3;  normalIndex += 3;
          int rearIndex = frontIndex + (numPoints * 3);
          for (int index = 1; index < numPoints; index++)
          { locArray[locIndex++] = locArray[rearIndex];
            locArray[locIndex++] = locArray[rearIndex + 1];
            locArray[locIndex++] = locArray[rearIndex + 2];
            normalArray[normalIndex++] = normalArray[rearIndex];
            normalArray[normalIndex++] = normalArray[rearIndex + 1];
            normalArray[normalIndex++] = normalArray[rearIndex + 2];
          }
        }
      }
      // Along each ring, u runs as index / numPoints and reaches 1 on the seam copy. The +axis
      // ring gets v = 1 and the -axis ring gets v = 0.
      if (uvNeeded)
      { useUV = true;
        uvArray = new float[numVertices * 2];
        int uvIndex = 0;
        for (int index = 0; index <= numPoints; index++)  // (front) cylinder vertices
        { uvArray[uvIndex++] = (float) index / (float) numPoints;  uvArray[uvIndex++] = 1;
        }
        for (int index = 0; index <= numPoints; index++)  // (rear) cylinder vertices
        { uvArray[uvIndex++] = (float) index / (float) numPoints;  uvArray[uvIndex++] = 0;
        }
        // Each copy of the rearCap centre takes u at the middle of its side piece, (2i + 1) /
        // (2n), which gives 1/16, 3/16 and so on for 8 points. Its v is 2, outside the side range
        // of 0 to 1.
        if (needRearCap)
        { if (uvNeeded)
          { for (int index = 0; index < numPoints; index++)
            { uvArray[uvIndex++] = (float) ((index + index + 1)) / (float) (numPoints + numPoints);
              uvArray[uvIndex++] = 2;
            }
          }
          else  // no uv needed
          { uvArray[uvIndex++] = 0;
            uvArray[uvIndex++] = 2;
          }
        }
        // The frontCap centre copies get the same mid-piece u values, with v = -1.
        if (needFrontCap)
        { if (uvNeeded)
          { for (int index = 0; index < numPoints; index++)
            { uvArray[uvIndex++] = (float) ((index + index + 1)) / (float) (numPoints + numPoints);
              uvArray[uvIndex++] = -1;
            }
          }
          else  // no uv needed
          { uvArray[uvIndex] = 0;
            uvArray[uvIndex + 1] = -1;
          }
        }
      }

      // indice ordering: side surfaces, rear cap triangles, front cap triangles
      // if UV vertices used, each cap triangle uses its own copy of the cap center

      numIndices = numPoints * 2 * 3;  // NOTE: indice arrays are always used for cylinders
      if (needFrontCap) numIndices += (numPoints * 3);  // 1 triangle per vertex
      if (needRearCap) numIndices += (numPoints * 3);
      // Example: 8 points with both caps need 48 + 24 + 24 = 96 indices.
      indiceArray = new int[numIndices];

      // numIndices is reused as the write cursor and ends equal to the total computed above.
      numIndices = 0;
      // Each side piece is two triangles over a quad, built from i and i + row on the two rings
      // and their next neighbours. Without UVs, (i + 1) % row wraps the last piece back to vertex
      // 0; for 8 points, piece 7 uses vertices 0 and 8. With UVs the row is numPoints + 1, so the
      // modulo never wraps and the seam copy is used instead.
      for (int index = 0; index < numPoints; index++)  // side vertices
      { indiceArray[numIndices++] = index;
        indiceArray[numIndices++] = index + numVerticesPerRow;
        indiceArray[numIndices++] = ((index + 1) % numVerticesPerRow);
        indiceArray[numIndices++] = ((index + 1) % numVerticesPerRow) + numVerticesPerRow;
        indiceArray[numIndices++] = ((index + 1) % numVerticesPerRow);
        indiceArray[numIndices++] = index + numVerticesPerRow;
      }

      // The rearCap fan joins the first (+axis) ring to the centre at index 2 * row. With UVs it
      // uses the i-th copy instead, so each triangle gets its own u.
      if (needRearCap)
      { for (int index = 0; index < numPoints; index ++)
        { indiceArray[numIndices++] = ((index + 1) % numVerticesPerRow);
          if (uvNeeded) indiceArray[numIndices++] = numVerticesPerRow + numVerticesPerRow + index;
          else indiceArray[numIndices++] = numVerticesPerRow + numVerticesPerRow;
          indiceArray[numIndices++] = index;
        }
      }
      if (needFrontCap)
      { int i0;
        // i0 is where the frontCap centre block starts, counted past the side rings. It comes
        // after the rear block of numPoints copies with UVs, after the single rear centre without
        // UVs, or at the start when there is no rear cap.
        if (needRearCap)
        { if (uvNeeded) i0 = numPoints;
          else i0 = 1;
        }
        else i0 = 0;
        // The frontCap fan uses the second ring and lists its ring vertices in the reverse order
        // from the rear fan, giving the opposite winding.
        for (int index = 0; index < numPoints; index ++)
        { indiceArray[numIndices++] = index + numVerticesPerRow;
          if (uvNeeded) indiceArray[numIndices++] = numVerticesPerRow + numVerticesPerRow + i0 + index;
          else indiceArray[numIndices++] = numVerticesPerRow + numVerticesPerRow + i0;  // pointer to single center vertex
          indiceArray[numIndices++] = ((index + 1) % numVerticesPerRow) + numVerticesPerRow;
        }
      }

      // A round rear cap is a sphere built with (numPoints + 2) / 4 as its first argument (2 for 8
      // points) and numPoints as its second, facing +axis. roundHalf and roundQuarter flatten it
      // along the cylinder axis to 0.5 or 0.25 of the radius.
      if ((rearCap == capTypes.roundFull) ||
                    (rearCap == capTypes.roundHalf) || (rearCap == capTypes.roundQuarter))
      { double scale1 = 1f;
        if (rearCap == capTypes.roundHalf) scale1 = 0.5f;
        else if (rearCap == capTypes.roundQuarter) scale1 = 0.25f;
      
        double scaleX, scaleY, scaleZ;
        directions sphereFace;
        if (axis == axis.x)
        { sphereFace = directions.posX;
          scaleX = scale1 * radius;  scaleY = radius;  scaleZ = radius;
        }
        else if (axis == axis.y)
        { sphereFace = directions.posY;
          scaleX = radius;  scaleY = scale1 * radius;  scaleZ = radius;
        }
        else
        { sphereFace = directions.posZ;
          scaleX = radius;  scaleY = radius;  scaleZ = scale1 * radius;
        }
        shape sphere = new sphere(((numPoints + 2) / 4), numPoints, uvNeeded, sphereFace);
        // A full round cap is scaled evenly by radius; otherwise the axis component is scaled to
        // scale1 * radius and the other two to radius.
        if (scale1 == 1) sphere.scale(radius);
        else sphere.scale(scaleX, scaleY, scaleZ, (scale1 != 1));
        // The sphere is moved to the +axis end centre, where the first ring lies.
        if (axis == axis.x) sphere.offset(cenX+(length*0.5), cenY, cenZ);
        else if (axis == axis.y) sphere.offset(cenX, cenY+(length*0.5), cenZ);
        else sphere.offset(cenX, cenY, cenZ+(length*0.5));
        // With UVs the cap's u (on the x axis) or v (on the y axis) is raised by 1, placing its
        // texture beside the side's 0 to 1 range. On the z axis no UV is shifted.
        if (uvNeeded)
        { if (axis == axis.x)
          { for (int index = 0; index < (sphere.numVertices * 2); index += 2) sphere.uvArray[index] += 1;
          }
          else if (axis == axis.y)
          { for (int index = 1; index < (sphere.numVertices * 2); index += 2) sphere.uvArray[index] += 1;
          }
        }
        // Passing false snaps the cap onto the first, +axis ring.
        mergeEndCap(sphere, false);
      }
      
      // The round front cap mirrors the rear one: it faces -axis, sits at the -axis end, lowers
      // its UVs by 1 and is snapped to the second ring.
      if ((frontCap == capTypes.roundFull) ||
                    (frontCap == capTypes.roundHalf) || (frontCap == capTypes.roundQuarter))
      { double scale1 = 1f;
        if (frontCap == capTypes.roundHalf) scale1 = 0.5f;
        else if (frontCap == capTypes.roundQuarter) scale1 = 0.25f;
      
        double scaleX, scaleY, scaleZ;
        directions sphereFace;
        if (axis == axis.x)
        { sphereFace = directions.negX;
          scaleX = scale1 * radius;  scaleY = radius;  scaleZ = radius;
        }
        else if (axis == axis.y)
        { sphereFace = directions.negY;
          scaleX = radius;  scaleY = scale1 * radius;  scaleZ = radius;
        }
        else
        { sphereFace = directions.negZ;
          scaleX = radius;  scaleY = radius;  scaleZ = scale1 * radius;
        }
        shape sphere = new sphere(((numPoints + 2) / 4), numPoints, uvNeeded, sphereFace);
        if (scale1 == 1) sphere.scale(radius);
        else sphere.scale(scaleX, scaleY, scaleZ, (scale1 != 1));
        if (axis == axis.x) sphere.offset(cenX-(length*0.5), cenY, cenZ);
        else if (axis == axis.y) sphere.offset(cenX, cenY-(length*0.5), cenZ);
        else sphere.offset(cenX, cenY, cenZ-(length*0.5));
        if (uvNeeded)
        { if (axis == axis.x)
          { for (int index = 0; index < (sphere.numVertices * 2); index += 2) sphere.uvArray[index] -= 1;
          }
          else if (axis == axis.y)
          { for (int index = 1; index < (sphere.numVertices * 2); index += 2) sphere.uvArray[index] -= 1;
          }
        }
        mergeEndCap(sphere, true);
      }
    }

    /**
     * For each of the end cap's first ringSize vertices, finds the nearest vertex of the chosen
     * cylinder ring and copies that position exactly, so both meshes share identical rim
     * coordinates before merge runs. Only ring vertices nearer than 1 unit count. If none is that
     * close, closestLocIndex stays 0 and the cap vertex takes the position of cylinder vertex 0.
     */
    private void mergeEndCap(shape endCap, boolean useSecondRing)
    { int ringSize;
      // useUV is already set by the constructor before this runs, so ringSize matches the ring
      // layout written there.
      if (useUV) ringSize = creationNumPoints + 1;  // replicated end ring
      else ringSize = creationNumPoints;
      int locIndex1, locIndex2;
      double smallestDistance = 1;  // only vertices closer than a unit distance are matched
      double closestLocIndex = 0;
      double currentDistance, distX, distY, distZ;
      for (int index1 = 0; index1 < ringSize; index1++)  // first ring vertex index
      { locIndex1 = index1 * 3;
        // The search is reset for each cap vertex, so every cap vertex finds its own nearest ring
        // vertex.
        smallestDistance = 1;  closestLocIndex = 0;
        for (int index2 = 0; index2 < ringSize; index2++)  // second ring vertex index for distance measuring
        { if (useSecondRing) locIndex2 = (ringSize + index2) * 3;
          else locIndex2 = index2 * 3;
          distX = (locArray[locIndex2+0]) - (endCap.locArray[locIndex1+0]); 
          distY = (locArray[locIndex2+1]) - (endCap.locArray[locIndex1+1]); 
          distZ = (locArray[locIndex2+2]) - (endCap.locArray[locIndex1+2]);
          currentDistance = Math.sqrt(distX*distX + distY*distY + distZ*distZ);
          if (currentDistance < smallestDistance)
          { smallestDistance = currentDistance;  closestLocIndex = locIndex2;
          }
        }
        endCap.locArray[locIndex1+0] = locArray[(int)(closestLocIndex)+0];  // align overlapping end cap ring vertex w/
        endCap.locArray[locIndex1+1] = locArray[(int)(closestLocIndex)+1];  //    original cylinder vertex list
        endCap.locArray[locIndex1+2] = locArray[(int)(closestLocIndex)+2];
      }
      // merge is called only after every rim vertex has been snapped.
      merge(endCap, true);
    }
    
    //////////////
    
    public cylinder(axis axis, int numPoints, capTypes capStyle)
    { this(axis, 0.0, 0.0, 0.0, 2.0, 1.0, numPoints, capStyle, capStyle, false);
    }
    
    /**
     * These convenience constructors place the centre at the origin, turn UVs off and, where not
     * given, use length 2, radius 1 and no caps. A single capStyle is applied to both ends.
     */
    public cylinder(axis axis, double length, double radius, int numPoints, capTypes capStyle)
    { this(axis, 0.0, 0.0, 0.0, length, radius, numPoints, capStyle, capStyle, false);
    }
    
    public cylinder(axis axis, double length, double radius, int numPoints, capTypes frontCap, capTypes rearCap)
    { this(axis, 0.0, 0.0, 0.0, length, radius, numPoints, frontCap, rearCap, false);
    }
    
    public cylinder(axis axis, int numPoints)
    { this(axis, 0.0, 0.0, 0.0, 2.0, 1.0, numPoints, capTypes.none, capTypes.none, false);
    }
    
    public cylinder(axis axis, double length, double radius, int numPoints)
    { this(axis, 0.0, 0.0, 0.0, length, radius, numPoints, capTypes.none, capTypes.none, false);
    }
    
    public cylinder(axis axis, double cenX, double cenY, double cenZ,
    double length, double radius, int numPoints)
    { this(axis, cenX, cenY, cenZ, length, radius, numPoints, capTypes.none, capTypes.none,
                    false);
    }
    
    public cylinder(axis axis, double cenX, double cenY, double cenZ,
    double length, double radius, int numPoints, boolean uvNeeded)
    { this(axis, cenX, cenY, cenZ, length, radius, numPoints, capTypes.none, capTypes.none,
                    uvNeeded);
    }
    
    public cylinder(axis axis, double cenX, double cenY, double cenZ,
    double length, double radius, int numPoints, capTypes frontCap, capTypes rearCap)
    { this(axis, cenX, cenY, cenZ, length, radius, numPoints, frontCap, rearCap, false);
    }
    
    //////////////
    
    public void insertIntervals(int numInserts)
    { if (numInserts < 1) return;
      // Adds numInserts evenly spaced rings between the two side rings by linear interpolation,
      // then rebuilds the side indices and shifts the cap indices. A numInserts below 1 leaves the
      // shape unchanged.
      int ringSize;
      if (useUV) ringSize = creationNumPoints + 1;  // replicated end ring
      else ringSize = creationNumPoints;
      int extraVertices = ringSize * numInserts;
      // The new arrays hold the old vertices plus ringSize per inserted ring. The layout becomes
      // the first ring, then the inserted rings, then the old second ring and everything after it.
      float[] tempLoc = new float[(numVertices + extraVertices) * 3];
      float[] tempNormal = new float[(numVertices + extraVertices) * 3];
      float[] tempUV = null;
      if (useUV) tempUV = new float[(numVertices + extraVertices) * 2];
      int locIndex = 0;
      int normalIndex = 0;
      int uvIndex = 0;
      for (int index = 0; index < ringSize * 3; index++)  // copy 1st ring directly
      { tempLoc[locIndex++] = locArray[index];
        tempNormal[normalIndex++] = normalArray[index];
      }
      // uvIndex is set from the loop counter and post-incremented, so it ends at ringSize * 2,
      // ready for the inserted rings.
      if (useUV)
      { for (int index = 0; index < ringSize * 2; index++)  // copy 1st uv ring directly
        { uvIndex = index;
          tempUV[uvIndex] = uvArray[uvIndex++];
        }
      }
      for (int loop = 0; loop < numInserts; loop++) 
      { float ratio = (float) (loop + 1) / (float) (numInserts + 1);
        for (int index = 0; index < ringSize * 3; index++)
        { tempLoc[locIndex++] = locArray[index] + ((locArray[index + (ringSize * 3)]) - (locArray[index])) * ratio;
          tempNormal[normalIndex++] = normalArray[index] + ((normalArray[index + (ringSize * 3)]) - (normalArray[index])) * ratio;
        }
        if (useUV)
        { for (int index = 0; index < ringSize * 2; index++)
          { tempUV[uvIndex++] = uvArray[index] +
                ((uvArray[index + (ringSize * 2)]) - (uvArray[index])) * ratio;
          }
        }
      }
      // The old second ring and any cap vertices follow the inserted rings unchanged.
      for (int index = ringSize * 3; index < numVertices * 3; index++)  // copy remaining vertices directly
      { tempLoc[locIndex++] = locArray[index];
        tempNormal[normalIndex++] = normalArray[index];
      }
      if (useUV)
      { for (int index = (ringSize * 2); index < (numVertices * 2); index++)  // same for uv
        { tempUV[uvIndex++] = uvArray[index];
        }
      }
      numVertices += extraVertices;
      locArray = tempLoc;  normalArray = tempNormal;
      if (useUV) uvArray = tempUV;
     
      ///////////

      int extraIndices = (creationNumPoints * numInserts * 2) * 3;
      // Each inserted ring adds one band of numPoints quads at 6 indices each; for example, 8
      // points with 2 inserts add 96 indices.
      int[] temp = new int[numIndices + extraIndices];
      int nextVertex = 0;  // first vertex of the current ring
      int nextIndice = 0;
      // Builds numInserts + 1 bands, each between the ring starting at nextVertex and the ring
      // ringSize after it, with the same quad pattern and wrap as the constructor.
      for (int set = 0; set <= numInserts; set++)
      { for (int index = 0; index < creationNumPoints; index++)
        { temp[nextIndice++] = nextVertex+index;
          temp[nextIndice++] = nextVertex+index + ringSize;
          temp[nextIndice++] = ((index + 1) % ringSize) + nextVertex;
          temp[nextIndice++] = ((index + 1) % ringSize) + nextVertex + ringSize;
          temp[nextIndice++] = ((index + 1) % ringSize) + nextVertex;
          temp[nextIndice++] = index + nextVertex + ringSize;
        }
        nextVertex += ringSize;
      }
      int nextOriginal = creationNumPoints * 3 * 2;  // skip original side quads (pairs of triangles)
      // The remaining cap indices are copied in order. Indices below ringSize lie in the first
      // ring and keep their numbers; any index at or past ringSize refers to a vertex that now
      // sits extraVertices later, so it is shifted by that amount.
      while (nextOriginal < numIndices)
      { if (indiceArray[nextOriginal] < ringSize) temp[nextIndice++] = indiceArray[nextOriginal++];
        else temp[nextIndice++] = indiceArray[nextOriginal++] + extraVertices;
      }
      numIndices = nextIndice;
      indiceArray = temp;          
    }
    
    //////////////
    
    public void taperEnds(double creationScaleFront, double creationScaleRear)
    { int pointIndex1;
      // pointIndex1 is the axis component, and pointIndex2 and pointIndex3 are the two components
      // across it. All three step by 3 through every vertex.
      if (creationAxis == axis.x) pointIndex1 = 0;
      else if (creationAxis == axis.y) pointIndex1 = 1;
      else  // (creationAxis == axis.z)
      pointIndex1 = 2;
      int pointIndex2, pointIndex3;
      if (creationAxis == axis.x)
      { pointIndex2 = 1;  pointIndex3 = 2;
        
      }
      else if (creationAxis == axis.y)
      { pointIndex2 = 2;  pointIndex3 = 0;
        
      }
      else  // creationAxis = z
      { pointIndex2 = 0;  pointIndex3 = 1;
      }
      
      // The scale varies linearly with axis position, from creationScaleFront at the -axis end
      // (startPos) to creationScaleRear at the +axis end. Example: centre 0, length 2, front 1 and
      // rear 0.5 give tapeScale1 = -0.25, so a vertex at +1 is scaled by 1 + 2 * -0.25 = 0.5.
      double startPos = creationCenter[pointIndex1] - (creationLength * 0.5);
      double tapeScale1 = (creationScaleRear - creationScaleFront) / creationLength;
      float scale1;
      while (pointIndex1 < (numVertices * 3))
      { scale1 = (float) (creationScaleFront + (locArray[pointIndex1] - startPos) * tapeScale1);
        // The two cross coordinates are scaled about the creation centre; % 3 turns the running
        // array index back into a component from 0 to 2.
        locArray[pointIndex2] = (float) (creationCenter[pointIndex2 % 3] + (locArray[pointIndex2] - creationCenter[pointIndex2 % 3]) * scale1);
        locArray[pointIndex3] = (float) (creationCenter[pointIndex3 % 3] + (locArray[pointIndex3] - creationCenter[pointIndex3 % 3]) * scale1);
        pointIndex1 += 3;  pointIndex2 += 3;  pointIndex3 += 3;
      }
      // The positions have changed, so createNormals(0) is called when normals are in use.
      if (useNormal) createNormals(0);
    }
    
    /**
     * Tilts an end ring by sliding each of its vertices along the cylinder axis in proportion to
     * its coordinate in the slant direction's component. creationSlantRear acts on the first
     * (+axis) ring and creationSlantFront on the second; directions.none leaves that end alone.
     */
    public void slantEnds(directions creationSlantFront, directions creationSlantRear)
    { int pointDirection;
      if (creationAxis == axis.x) pointDirection = 0;
      else if (creationAxis == axis.y) pointDirection = 1;
      else  // (creationAxis == axis.z)
      pointDirection = 2;

      int offsetDir2, offsetDir3, offsetDir4, offsetDir5;
      int ringSize;
      if (useUV) ringSize = creationNumPoints + 1;  // replicated end ring
      else ringSize = creationNumPoints;
      // A pos direction sets offsetDir2 to 1, and offsetDir3 selects the x, y or z component named
      // by the direction.
      if (creationSlantRear != directions.none)
      { if ((creationSlantRear == directions.posX) || (creationSlantRear == directions.posY) ||
                    (creationSlantRear == directions.posZ))
          offsetDir2 = 1;
        else offsetDir2 = 0;
      
        if ((creationSlantRear == directions.negX) || (creationSlantRear == directions.posX)) offsetDir3 = 0;
        else if ((creationSlantRear == directions.negY) || (creationSlantRear == directions.posY)) offsetDir3 = 1;
        else offsetDir3 = 2;

        // constantAxis marks the side of the cylinder that stays put: centre - radius for a pos
        // direction, centre + radius for a neg one. Example: x axis, posY, centre 0, radius 1
        // gives a constant of -1, so the vertex at y = -1 keeps its x while the vertex at y = 1
        // moves 2 toward -x.
        double constantAxis;
        constantAxis = creationCenter[offsetDir3];
        if (offsetDir2 == 1) constantAxis -= creationRadius;
        else constantAxis += creationRadius;
      
        float constantPos2 = (float) constantAxis;
        offsetDir4 = pointDirection;  offsetDir5 = offsetDir3;
        // Walks the first ring's ringSize vertices, shifting each axis coordinate by (cross
        // coordinate - constant). The shift is subtracted for pos and added for neg, so in both
        // cases this ring moves toward -axis.
        for (int bypass = 0; bypass < ringSize; bypass++)
        { if (offsetDir2 == 1)
            locArray[offsetDir4] -= locArray[offsetDir5] - constantPos2;
          else locArray[offsetDir4] += locArray[offsetDir5] - constantPos2;
          offsetDir4 += 3;  offsetDir5 += 3;
        }
      }
      
      if (creationSlantFront != directions.none)
      { if ((creationSlantFront == directions.posX) || (creationSlantFront == directions.posY) ||
                    (creationSlantFront == directions.posZ))
          offsetDir2 = 1;
        else offsetDir2 = 0;
      
        if ((creationSlantFront == directions.negX) || (creationSlantFront == directions.posX)) offsetDir3 = 0;
        else if ((creationSlantFront == directions.negY) || (creationSlantFront == directions.posY)) offsetDir3 = 1;
        else offsetDir3 = 2;

        double constantAxis;
        constantAxis = creationCenter[offsetDir3];
        if (offsetDir2 == 1) constantAxis -= creationRadius;
        else constantAxis += creationRadius;
      
        float constantPos2 = (float) constantAxis;
        // The second ring starts ringSize vertices in and gets the opposite signs, so its vertices
        // move toward +axis.
        offsetDir4 = pointDirection + (ringSize * 3);  offsetDir5 = offsetDir3 + (ringSize * 3);
        for (int bypass = 0; bypass < ringSize; bypass++)
        { if (offsetDir2 == 1)
            locArray[offsetDir4] += locArray[offsetDir5] - constantPos2;
          else locArray[offsetDir4] -= locArray[offsetDir5] - constantPos2;
          offsetDir4 += 3;  offsetDir5 += 3;
        }
      }
    }
}
