/*
 * Builds a unit sphere or a unit hemisphere mesh into the inherited position, normal, optional UV
 * and triangle index arrays. Vertices are written row by row from stack 0 upward, one row per
 * latitude. The index pass then walks the same rows with running cursors, so both passes must
 * agree on the row sizes that the UV flag selects. A hemisphere is first built as a dome facing +Y
 * and then rotated or mirrored toward the requested direction. The shorter constructors only fill
 * in defaults.
 */
package rendering.shapes;

public class sphere extends shape
{
  public
  sphere(int latitudeCount, int longitudeCount, boolean withUV, shape.directions direction)
  {
    final int numStacks = latitudeCount;
    final int numSlices = longitudeCount;
    final boolean wholeSphere = (direction == shape.directions.none);
    // Without UV each pole is one shared vertex and the seam column is shared. With UV every row,
    // poles included, gets one extra seam column, so u can run from 0 to 1 without wrapping.
    final boolean storeUniquePoles = !withUV;
    final boolean doubleUpSeamVerts = withUV;
    final int numColumnVerts = (doubleUpSeamVerts ? (numSlices + 1) : numSlices);
    numVertices = numColumnVerts * (numStacks + 1);
    // Each collapsed pole row keeps one of its numColumnVerts vertices. Example: 4 stacks, 8
    // slices, no UV, whole sphere gives 8*5 - 7*2 = 26, which is two poles plus three rings of 8.
    if (storeUniquePoles) numVertices -= (numColumnVerts - 1) * (wholeSphere ? 2 : 1);

    int locIndex = 0;
    float[] locInSphere = new float[3 * numVertices];
    locArray = locInSphere;

    useNormal = true;
    float[] vertNormals = new float[3 * numVertices];
    normalArray = vertNormals;

    int uvIndex = 0;
    if (withUV)
    {
      useUV = true;
      this.uvArray = new float[2 * numVertices];
    }

    //floating point latitude and longitude
    double latitude;
    double longitude;


    // For a whole sphere, latitude runs from -π/2 to π/2, so stack 0 is the bottom pole at y=-1.
    // For a hemisphere it runs from 0 to π/2, so stack 0 is the equator ring and only the last
    // stack is a pole, at y=+1.
    double latAngleRange = wholeSphere ? Math.PI : Math.PI / 2;
    double latAngleStart = wholeSphere ? (Math.PI / 2) : 0;
    double latDegreeChange = latAngleRange / numStacks;
    double longDegreeChange = (Math.PI * 2) / numSlices;

    for (int stack = 0; stack <= numStacks; ++stack)
    {
      boolean isPole = (stack == 0 && wholeSphere) || (stack == numStacks);
      if (isPole && storeUniquePoles)
      {
        // On a unit sphere the position equals the normal, so each component goes into both arrays
        // through one shared cursor.
        vertNormals[locIndex] = locInSphere[locIndex++] = 0;
        vertNormals[locIndex] = locInSphere[locIndex++] = (stack == 0 ? -1 : 1);
        vertNormals[locIndex] = locInSphere[locIndex++] = 0;
        if (withUV)
        {
          this.uvArray[uvIndex++] = 0;
          this.uvArray[uvIndex++] = stack == 0 ? 0 : 1.0f;
        }
      }
      else
      {
        if (isPole)
        {
          // With UV the pole point is repeated in every column so that each copy can carry its own
          // u value.
          for (int slice = 0; slice < numColumnVerts; ++slice)
          {
            vertNormals[locIndex] = locInSphere[locIndex++] = 0;
            vertNormals[locIndex] = locInSphere[locIndex++] = (stack == 0 ? -1 : 1);
            vertNormals[locIndex] = locInSphere[locIndex++] = 0;

            if (withUV)
            {
              this.uvArray[uvIndex++] = (float) slice / (float) longitudeCount;
              this.uvArray[uvIndex++] = stack == 0 ? 0 : 1.0f;
            }
          }

        }
        else
        {
          //compute this particular column's Y and XZ radius as well
          latitude = -latAngleStart + stack * latDegreeChange;
          double ySinLat = Math.sin(latitude);
          double xzCosLat = Math.cos(latitude);
          for (int slice = 0; slice < numColumnVerts; ++slice)
          {
            // The seam column reuses longitude 0 instead of 2π, so its position matches column 0
            // exactly while its u is 1.
            longitude = (slice == numSlices ? 0 : slice) * longDegreeChange;
            double xSinLon = Math.sin(longitude);
            double zCosLon = Math.cos(longitude);

            vertNormals[locIndex] = locInSphere[locIndex++] = (float) (xSinLon * xzCosLat);
            vertNormals[locIndex] = locInSphere[locIndex++] = (float) (ySinLat);
            vertNormals[locIndex] = locInSphere[locIndex++] = (float) (zCosLon * xzCosLat);

            if (withUV)
            {
              this.uvArray[uvIndex++] = (float) slice / (float) longitudeCount;
              this.uvArray[uvIndex++] = (float) stack / (float) latitudeCount;
            }
          }
        }
      }
    } //for (stack)


    if (wholeSphere)
    {
      // Each band yields two triangles per slice. A whole sphere drops the first band's triangle
      // with two corners on the pole row and the last band's triangle with two corners on the pole
      // below; a hemisphere loses only the last one. Example: 4 stacks, 8 slices, whole sphere:
      // 3*8*2 triangles, 144 indices.
      numIndices = (numStacks - 1) * numSlices * 2 * 3;
    }
    else
    {
      numIndices = numStacks * numSlices * 2 * 3 - numSlices * 3;
    }
    int[] indArray = new int[numIndices];
    indiceArray = indArray;

    int currentRow = 0;
    int vToLeft;
    int vToLeftBelow;
    int vBelow;
    int vCurrent;

    // numIndices is reused as the write cursor and ends back at the allocated count.
    numIndices = 0;
    for (int stack = 0; stack < numStacks; ++stack)
    {
      // rows holding a single unique pole vertex do not advance along the slices
      boolean topPole = storeUniquePoles && wholeSphere && (stack == 0);
      boolean bottomPole = storeUniquePoles && (stack == numStacks - 1);
      // A single-vertex top pole row means the next row starts one vertex later, and the pole
      // cursors stay fixed. A single bottom pole makes both lower cursors point at that pole.
      vBelow = currentRow + (topPole ? 1 : numColumnVerts);
      vToLeftBelow = vBelow + (bottomPole ? 0 : 1);
      vCurrent = currentRow;
      vToLeft = vCurrent + (topPole ? 0 : 1);
      for (int slice = 0; slice < numSlices; ++slice)
      {
        if ((stack > 0) || (!wholeSphere))
        {
          indArray[numIndices++] = vCurrent;
          indArray[numIndices++] = vToLeft;
          indArray[numIndices++] = vToLeftBelow;
        }
        if (stack < numStacks - 1)
        {
          indArray[numIndices++] = vCurrent;
          indArray[numIndices++] = vToLeftBelow;
          indArray[numIndices++] = vBelow;
        }
        if (topPole == false)
        {
          ++vCurrent;
          ++vToLeft;
          if (doubleUpSeamVerts == false)
          {
            // Without seam columns, the step before the last slice pulls vToLeft back to the row
            // start, so the final quad closes onto column 0. Example: 8 slices, row start r: after
            // slice 6, vCurrent is r+7 and vToLeft is r.
            if (slice == numSlices - 2)
            {
              vToLeft -= numSlices;
            }
          }
        }
        if (bottomPole == false)
        {
          ++vBelow;
          ++vToLeftBelow;
          if (doubleUpSeamVerts == false)
          {
            if (slice == numSlices - 2)
            {
              vToLeftBelow -= numSlices;
            }
          }
        }
      }
      // Advancing by the row's real size keeps currentRow on the first vertex of the next row.
      if (topPole)
      {
        currentRow += 1;
      }
      else
      {
        currentRow += numColumnVerts;
      }
    }
    // The dome is built facing +Y, so posY needs no change. Each single-axis mirror is followed by
    // reverseFaces, because a mirror flips triangle winding.
    if (!wholeSphere && (direction != shape.directions.posY))
    {
      switch (direction)
      {
        case negX:
          rotate(-90, 0.0, 0.0, 1.0);
          scale(-1, 1, 1, true);
          reverseFaces(false);
          break;
        case posX:
          rotate(-90, 0.0, 0.0, 1.0);
          break;
        case negY:
          scale(1, -1, 1, true);
          reverseFaces(false);
          break;
        case negZ:
          rotate(-90, 1, 0, 0);
          break;
        case posZ:
          rotate(-90, 1, 0, 0);
          scale(1, 1, -1, true);
          reverseFaces(false);
          break;
        default:
          break;
      }
    }
  }

  public
  sphere(int latitudeCount, int longitudeCount, boolean withUV)
  {
    // Whole sphere, so no direction transform is applied.
    this(latitudeCount, longitudeCount, withUV, directions.none);
  }

  public
  sphere(int numberOfAnglesVerticallyAndHorizontallyOdd, int numberOfAnglesHorizontally)
  {
    // No UV, so the poles are single vertices and the seam column is shared.
    this(numberOfAnglesVerticallyAndHorizontallyOdd, numberOfAnglesHorizontally, false, directions.none);
  }

  public
  sphere(int numberOfAnglesVerticallyAndHorizontallyOdd)
  {
    // Uses twice as many slices as stacks; for example, 8 gives 8 stacks and 16 slices.
    this(numberOfAnglesVerticallyAndHorizontallyOdd, 2 * numberOfAnglesVerticallyAndHorizontallyOdd, false, directions.none);
  }
}
