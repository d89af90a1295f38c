/*
 * Holds a triangle mesh as flat per-vertex float arrays (position 3, normal 3, tangent 4, UV 2
 * floats per vertex) plus a list of vertex indices taken three per triangle, and edits that mesh
 * in place. numVertices and numIndices give the used length of the arrays, and the use flags say
 * which attribute arrays are present. Cleanup steps drop degenerate triangles and weld identical
 * vertices; merge joins two meshes and shifts the second one's indices. createNormals builds
 * smoothed normals and createTangents builds tangents from them, so tangents need normals and UVs
 * to exist first. The transforms change positions and, where asked, normals, tangents or UVs.
 */
package rendering.shapes;

import rendering.math.matrix3x3;
import rendering.math.matrix4x4;

public class shape
{
	private static final double kMathDegreesToRadian = Math.PI / 180.0;

	public static final int kNumLoc = 3, kNumNorm = kNumLoc, kNumTan = 4, kNumUV = 2; // number of elements to group for positions, normals and UV's.
	/**
	 * Each triangle takes three consecutive entries of indiceArray, so every face loop steps by
	 * this value.
	 */
	public static final int kIndPerFace = 3;

	/**
	 * Vertex v's data starts at v*3 in locArray and normalArray, at v*4 in tangentArray and at v*2
	 * in uvArray. The fourth tangent float is a handedness sign of +1 or -1, written by
	 * createTangents.
	 */
	public float[] locArray = null, normalArray = null, tangentArray = null, uvArray = null;
	/**
	 * Holds vertex numbers (not float offsets), three per triangle; only the first numIndices
	 * entries count.
	 */
	public int[] indiceArray = null;
	/**
	 * Set numVertices and numIndices together with the arrays. Every loop takes its bounds from
	 * these counts, not from the array lengths.
	 */
	public int numVertices = 0, numIndices = 0;
	public boolean useNormal = false, useTangent = false, useUV = false; // does vertex use a normal, does it use a tangent or does it use UV coordinates.

	/**
	 * The ordinal of each constant (x=0, y=1, z=2) is also used in taper as the offset of that
	 * component inside a position.
	 */
	public enum axis {x, y, z};
	public enum directions {none, negX, posX, negY, posY, negZ, posZ};
	public enum capTypes {none, flat, coneFull, coneHalf, coneQuarter, roundFull, roundHalf, roundQuarter};

	public shape()
	{

	}

	/**
	 * Heron's formula on the three side lengths: p is half the perimeter and the area is
	 * sqrt(p(p-a)(p-b)(p-c)). Example: sides 3, 4, 5 give p=6 and s=6*3*2*1=36, so the area is 6.
	 * Collinear sides 1, 1, 2 give s=0 and an area of 0.
	 */
	public static double areaOfTriangle(double a, double b, double c)
	{		
		double s, p;
		
		p = (a + b + c) / 2;
		s = p * (p - a) * (p - b) * (p - c);
		return Math.sqrt(s);
	}	

	/**
	 * Drops the references to all arrays and resets the counts and flags, so the shape reads as
	 * empty to every other method.
	 */
	public void dispose()
	{
		if (locArray != null)
			locArray = null;
		if (normalArray != null)
			normalArray = null;
		if (tangentArray != null)
			tangentArray = null;
		if (uvArray != null)
			uvArray = null;
		if (indiceArray != null)
			indiceArray = null;
		numVertices = 0;
		numIndices = 0;
		useNormal = false;
		useTangent = false;
		useUV = false;
	}

	/**
	 * Moves the arrays out of newShape instead of copying them, then clears newShape. Afterwards
	 * the two shapes share no array, and newShape is empty.
	 */
	public void transfer(shape newShape)
	{
		dispose();
		locArray = newShape.locArray;
		newShape.locArray = null;
		normalArray = newShape.normalArray;
		newShape.normalArray = null;
		tangentArray = newShape.tangentArray;
		newShape.tangentArray = null;
		uvArray = newShape.uvArray;
		newShape.uvArray = null;
		indiceArray = newShape.indiceArray;
		newShape.indiceArray = null;
		numVertices = newShape.numVertices;
		newShape.numVertices = 0;
		numIndices = newShape.numIndices;
		newShape.numIndices = 0;
		useNormal = newShape.useNormal;
		newShape.useNormal = false;
		useTangent = newShape.useTangent;
		newShape.useTangent = false;
		useUV = newShape.useUV;
		newShape.useUV = false;
		newShape.dispose();
	}

	/**
	 * Removes triangles in which any two corners have exactly equal positions (float ==). Only the
	 * index list shrinks; the vertex arrays stay the same. A face is marked by setting its first
	 * index to -1, since real indices are never negative. A second pass then copies the unmarked
	 * faces. Example: 4 faces with 1 degenerate give numRemoved=3 and a new index array of length
	 * 9.
	 */
	public void deleteEmptyFaces()
	{
		int[] newIndiceArray;
		int i, numRemoved = 0, indiceCount = 0;
		int lPos0, lPos1, lPos2;
		
		for (i = 0; i < numIndices; i += kIndPerFace)
		{
			lPos0 = indiceArray[i + 0] * 3;
			lPos1 = indiceArray[i + 1] * 3;
			lPos2 = indiceArray[i + 2] * 3;
			if (locArray[lPos0 + 0] == locArray[lPos1 + 0] && locArray[lPos0 + 1] == locArray[lPos1 + 1] && locArray[lPos0 + 2] == locArray[lPos1 + 2])
			{
				indiceArray[i] = -1;
				numRemoved += 3;
			}
			else if (locArray[lPos0 + 0] == locArray[lPos2 + 0] && locArray[lPos0 + 1] == locArray[lPos2 + 1] && locArray[lPos0 + 2] == locArray[lPos2 + 2])
			{
				indiceArray[i] = -1;
				numRemoved += 3;
			}
			else if (locArray[lPos1 + 0] == locArray[lPos2 + 0] && locArray[lPos1 + 1] == locArray[lPos2 + 1] && locArray[lPos1 + 2] == locArray[lPos2 + 2])
			{
				indiceArray[i] = -1;
				numRemoved += 3;
			}
		}
		// If no face is marked, the original index array is kept and no allocation happens.
		if (numRemoved == 0)
			return;
		newIndiceArray = new int[numIndices - numRemoved];
		indiceCount = 0;
		for (i = 0; i < numIndices; i += kIndPerFace)
		{
			if (indiceArray[i] >= 0)
			{
				newIndiceArray[indiceCount++] = indiceArray[i + 0];
				newIndiceArray[indiceCount++] = indiceArray[i + 1];
				newIndiceArray[indiceCount++] = indiceArray[i + 2];
			}
		}
		numIndices -= numRemoved;
		indiceArray = newIndiceArray;
	}

	// merge the other shape into this one. If append is set the other shape is disposed afterwards.
	public void merge(shape shape2, boolean append)
	{
		// if there are no vertices in this shape then just append the data from shape2 and delete shape2.
		if ((numVertices == 0) && append)
		{
			transfer(shape2);
			return;
		}
		// if there are no vertices in shape2 then just return or delete shape2 if append is set and return.
		if (shape2.numVertices == 0)
		{
			if (append)
				shape2.dispose();
			return;
		}
		// Every attribute array is rebuilt at the combined size, with this shape's vertices first
		// and shape2's after them.
		float[] newArray = new float[(numVertices + shape2.numVertices) * kNumLoc];
		int locCount = numVertices * kNumLoc;
		int i;

		for (i = 0; i < locCount; i++)
			newArray[i] = locArray[i];
		for (i = 0; i < shape2.numVertices * kNumLoc; i++)
			newArray[i + locCount] = shape2.locArray[i];
		locArray = newArray;
		// If only one side has normals, the slots for the other side stay zero in the new array,
		// and the merged shape reports useNormal as true. Tangents and UVs follow the same rule
		// below.
		if (useNormal || shape2.useNormal)
		{
			int numCount = numVertices * kNumNorm;
			newArray = new float[(numVertices + shape2.numVertices) * kNumNorm];
			if (useNormal)
				for (i = 0; i < numCount; i++)
					newArray[i] = normalArray[i];
			if (shape2.useNormal)
				for (i = 0; i < shape2.numVertices * kNumNorm; i++)
					newArray[i + numCount] = shape2.normalArray[i];
			normalArray = newArray;
			useNormal = true;
		}
		if (useTangent || shape2.useTangent)
		{
			int numCount = numVertices * kNumTan;
			newArray = new float[(numVertices + shape2.numVertices) * kNumTan];
			if (useTangent)
				for (i = 0; i < numCount; i++)
					newArray[i] = tangentArray[i];
			if (shape2.useTangent)
				for (i = 0; i < shape2.numVertices * kNumTan; i++)
					newArray[i + numCount] = shape2.tangentArray[i];
			tangentArray = newArray;
			useTangent = true;
		}
		if (useUV || shape2.useUV)
		{
			int numCount = numVertices * kNumUV;
			newArray = new float[(numVertices + shape2.numVertices) * kNumUV];
			if (useUV)
				for (i = 0; i < numCount; i++)
					newArray[i] = uvArray[i];
			if (shape2.useUV)
				for (i = 0; i < shape2.numVertices * kNumUV; i++)
					newArray[i + numCount] = shape2.uvArray[i];
			uvArray = newArray;
			useUV = true;
		}
		int[] newIndiceArray = new int[numIndices + shape2.numIndices];
		for (i = 0; i < numIndices; i++)
			newIndiceArray[i] = indiceArray[i];
		// shape2's indices are shifted by this shape's old vertex count so they point at its
		// vertices in their new place. Example: with 4 vertices here, shape2's index 2 becomes 6.
		for (i = 0; i < shape2.numIndices; i++)
			newIndiceArray[i + numIndices] = shape2.indiceArray[i] + numVertices;
		indiceArray = newIndiceArray;
		// The counts change only after the index shift, because that shift needs the old
		// numVertices.
		numVertices += shape2.numVertices;
		numIndices += shape2.numIndices;
		if (append)
			shape2.dispose();
	}

	/**
	 * Welds vertices whose position and every enabled attribute are exactly equal, then compacts
	 * the arrays and rewrites the indices. The pairwise search takes time that grows with the
	 * square of numVertices.
	 */
	public void mergeDuplicateVertices()
	{
		int i, j, indiceA, vertCount = 0, oldNumVertices;
		int[] indiceCorrection = new int[numVertices]; // each vertex maps to the vertex it duplicates, or to itself.
		boolean dupFound;
		float[] oLArray, oUVArray, oNormalArray, oTangentArray;

		for (i = 0; i < numVertices; i++)
			indiceCorrection[i] = i;
		for (i = 0; i < numVertices; i++)
		{
			// Only vertices that still map to themselves are used as match targets. Each duplicate
			// therefore points straight at a kept vertex with a lower number, with no chain to
			// follow.
			if (indiceCorrection[i] == i)
			{
				indiceA = i * kNumLoc;
				for (j = i + 1; j < numVertices; j++)
				{
					if (indiceCorrection[j] == j)
					{
						dupFound = (locArray[j * kNumLoc + 0] == locArray[indiceA + 0]);
						dupFound = dupFound && (locArray[j * kNumLoc + 1] == locArray[indiceA + 1]);
						dupFound = dupFound && (locArray[j * kNumLoc + 2] == locArray[indiceA + 2]);
						if (dupFound)
						{
							if (useUV)
							{
								dupFound = dupFound && (uvArray[j * kNumUV + 0] == uvArray[indiceA / kNumLoc * kNumUV + 0]);
								dupFound = dupFound && (uvArray[j * kNumUV + 1] == uvArray[indiceA / kNumLoc * kNumUV + 1]);
							}
							if (dupFound && useNormal)
							{
								// The normal offsets use the position stride kNumLoc, which gives
								// the same offsets because kNumNorm equals kNumLoc.
								dupFound = dupFound && (normalArray[j * kNumLoc + 0] == normalArray[indiceA + 0]);
								dupFound = dupFound && (normalArray[j * kNumLoc + 1] == normalArray[indiceA + 1]);
								dupFound = dupFound && (normalArray[j * kNumLoc + 2] == normalArray[indiceA + 2]);
							}
							if (dupFound && useTangent)
							{
								dupFound = dupFound && (tangentArray[j * kNumTan + 0] == tangentArray[indiceA / kNumLoc * kNumTan + 0]);
								dupFound = dupFound && (tangentArray[j * kNumTan + 1] == tangentArray[indiceA / kNumLoc * kNumTan + 1]);
								dupFound = dupFound && (tangentArray[j * kNumTan + 2] == tangentArray[indiceA / kNumLoc * kNumTan + 2]);
								dupFound = dupFound && (tangentArray[j * kNumTan + 3] == tangentArray[indiceA / kNumLoc * kNumTan + 3]);
							}
							if (dupFound)
							{
								indiceCorrection[j] = i;
								vertCount++;
							}
						}
					}
				}
			}
		}
		// If no duplicates are found, the arrays and indices are left as they are.
		if (vertCount == 0)
			return;
		oLArray = locArray;
		oUVArray = uvArray;
		oNormalArray = normalArray;
		oTangentArray = tangentArray;
		oldNumVertices = numVertices;
		numVertices -= vertCount;
		locArray = new float[numVertices * kNumLoc];
		if (useUV)
			uvArray = new float[numVertices * kNumUV];
		if (useNormal)
			normalArray = new float[numVertices * kNumNorm];
		if (useTangent)
			tangentArray = new float[numVertices * kNumTan];
		// k, l, m and o are write cursors into the new position, UV, normal and tangent arrays.
		// vertCount is reused to count the duplicates seen so far.
		int k = 0, l = 0, m = 0, n, o = 0, uvPos;
		vertCount = 0;
		for (i = 0; i < oldNumVertices; i++)
		{
			if (indiceCorrection[i] != i)
			{
				// The target has a lower number and has already been turned into its compacted
				// index, so the duplicate copies that final value.
				indiceCorrection[i] = indiceCorrection[indiceCorrection[i]];
				vertCount++;
			}
			else
			{
				// A kept vertex moves down by the number of duplicates before it. Example: with
				// vertex 2 a duplicate of 0 among 0 to 3, the map becomes 0->0, 1->1, 2->0, 3->2.
				indiceCorrection[i] -= vertCount;
				n = i * kNumLoc;
				uvPos = i * kNumUV;
				indiceA = i * kNumTan;
				locArray[k++] = oLArray[n + 0];
				locArray[k++] = oLArray[n + 1];
				locArray[k++] = oLArray[n + 2];
				if (useUV)
				{
					uvArray[l++] = oUVArray[uvPos++];
					uvArray[l++] = oUVArray[uvPos++];
				}
				if (useNormal)
				{
					normalArray[m++] = oNormalArray[n + 0];
					normalArray[m++] = oNormalArray[n + 1];
					normalArray[m++] = oNormalArray[n + 2];
				}
				if (useTangent)
				{
					tangentArray[o++] = oTangentArray[indiceA++];
					tangentArray[o++] = oTangentArray[indiceA++];
					tangentArray[o++] = oTangentArray[indiceA++];
					tangentArray[o++] = oTangentArray[indiceA++];
				}
			}
		}
		// Indices are rewritten only after the whole map is finished, because a duplicate's entry
		// is final only once its target has been processed.
		for (i = 0; i < numIndices; i += kIndPerFace)
		{
  			indiceArray[i + 0] = indiceCorrection[indiceArray[i + 0]];
  			indiceArray[i + 1] = indiceCorrection[indiceArray[i + 1]];
  			indiceArray[i + 2] = indiceCorrection[indiceArray[i + 2]];
		}
	}

	/**
	 * Scales each normal to unit length. A zero-length normal is left at zero rather than divided
	 * by zero. normalArray must exist when numVertices is above 0.
	 */
	public void normalizeNormals()
	{
		int i, locCount = numVertices * kNumLoc;
		double length;

		for (i = 0; i < locCount; i += 3)
		{
			length = Math.sqrt((normalArray[i + 0] * normalArray[i + 0]) + (normalArray[i + 1] * normalArray[i + 1]) + (normalArray[i + 2] * normalArray[i + 2]));
			if (length != 0)
			{
				float invLength = (float)(1.0 / length);
				
				normalArray[i + 0] *= invLength;
				normalArray[i + 1] *= invLength;
				normalArray[i + 2] *= invLength;
			}
		}
	}

	/**
	 * Builds one normal per vertex by adding up face normals, then welds normals across vertices
	 * at the same position, controlled by minNormalsFit, and finally normalizes them. Any existing
	 * normals are overwritten.
	 */
	public void createNormals(float minNormalsFit)
	{
		float px, py, pz, tx, ty, tz, nx, ny, nz, weightA, weightB, weightC;
		float cx, cy, cz, angle, dot, aArea;
		float invLength;
		double length, invA, invB;
		int i, a, b, c;

		if (numVertices == 0)
			return;
		if (!useNormal)
		{
			useNormal = true;
			normalArray = new float[numVertices * kNumNorm];
		}
		for (i = 0; i < numVertices * kNumNorm; i++)
			normalArray[i] = 0;
		// For each face, the cross product of edges a->b and a->c gives the face normal, following
		// the winding order.
		for (i = 0; i < numIndices; i += kIndPerFace)
		{
			a = indiceArray[i + 0] * 3;
			b = indiceArray[i + 1] * 3;
			c = indiceArray[i + 2] * 3;
			px = locArray[b + 0] - locArray[a + 0];
			py = locArray[b + 1] - locArray[a + 1];
			pz = locArray[b + 2] - locArray[a + 2];
			tx = locArray[c + 0] - locArray[a + 0];
			ty = locArray[c + 1] - locArray[a + 1];
			tz = locArray[c + 2] - locArray[a + 2];
			nx = (py * tz) - (pz * ty);
			ny = (pz * tx) - (px * tz);
			nz = (px * ty) - (py * tx);
			length = Math.sqrt((nx * nx) + (ny * ny) + (nz * nz));
			// A face whose cross product has zero length adds it to its corners without scaling.
			if (length != 0)
			{
				invLength = (float)(1.0 / length);
				nx *= invLength;
				ny *= invLength;
				nz *= invLength;
				cx = locArray[c + 0] - locArray[b + 0];
				cy = locArray[c + 1] - locArray[b + 1];
				cz = locArray[c + 2] - locArray[b + 2];
				// Each corner gets the unit face normal divided by the face area and multiplied by
				// the angle at that corner. Example: a corner with a right angle adds the weighted
				// normal times about 1.571.
				aArea = (float)areaOfTriangle(Math.sqrt((px * px) + (py * py) + (pz * pz)), Math.sqrt((tx * tx) + (ty * ty) + (tz * tz)), Math.sqrt((cx * cx) + (cy * cy) + (cz * cz)));
				weightA = nx / aArea;
				weightB = ny / aArea;
				weightC = nz / aArea;
				invA = 1.0 / Math.sqrt((px * px) + (py * py) + (pz * pz));
				invB = 1.0 / Math.sqrt((tx * tx) + (ty * ty) + (tz * tz));
				// The corner angle is acos of the dot product of the two unit edge vectors leaving
				// that corner. The edges are then rebuilt from b and from c for the other two
				// corners.
				angle = (float)Math.acos((px * invA * (tx * invB)) + (py * invA * (ty * invB)) + (pz * invA * (tz * invB)));
				normalArray[a + 0] += weightA * angle;
				normalArray[a + 1] += weightB * angle;
				normalArray[a + 2] += weightC * angle;
				px = locArray[c + 0] - locArray[b + 0];
				py = locArray[c + 1] - locArray[b + 1];
				pz = locArray[c + 2] - locArray[b + 2];
				tx = locArray[a + 0] - locArray[b + 0];
				ty = locArray[a + 1] - locArray[b + 1];
				tz = locArray[a + 2] - locArray[b + 2];
				invA = 1.0 / Math.sqrt((px * px) + (py * py) + (pz * pz));
				invB = 1.0 / Math.sqrt((tx * tx) + (ty * ty) + (tz * tz));
				angle = (float)Math.acos((px * invA * (tx * invB)) + (py * invA * (ty * invB)) + (pz * invA * (tz * invB)));
				normalArray[b + 0] += weightA * angle;
				normalArray[b + 1] += weightB * angle;
				normalArray[b + 2] += weightC * angle;	
				px = locArray[a + 0] - locArray[c + 0];
				py = locArray[a + 1] - locArray[c + 1];
				pz = locArray[a + 2] - locArray[c + 2];
				tx = locArray[b + 0] - locArray[c + 0];
				ty = locArray[b + 1] - locArray[c + 1];
				tz = locArray[b + 2] - locArray[c + 2];
				invA = 1.0 / Math.sqrt((px * px) + (py * py) + (pz * pz));
				invB = 1.0 / Math.sqrt((tx * tx) + (ty * ty) + (tz * tz));
				angle = (float)Math.acos((px * invA * (tx * invB)) + (py * invA * (ty * invB)) + (pz * invA * (tz * invB)));
				normalArray[c + 0] += weightA * angle;
				normalArray[c + 1] += weightB * angle;
				normalArray[c + 2] += weightC * angle;
			}
			else
			{
				normalArray[a + 0] += nx;
				normalArray[a + 1] += ny;
				normalArray[a + 2] += nz;
				normalArray[b + 0] += nx;
				normalArray[b + 1] += ny;
				normalArray[b + 2] += nz;
				normalArray[c + 0] += nx;
				normalArray[c + 1] += ny;
				normalArray[c + 2] += nz;
			}
		}
		// With minNormalsFit at 1 or above, each vertex keeps its own normal. Below 1, vertices
		// that share an exact position may share a normal as well.
		if (minNormalsFit < 1.0f)
		{
			int[] usedIndices = new int[numVertices];

			for (i = 0; i < numVertices; i++)
				usedIndices[i] = -1;
			a = 0;
			for (b = 0; b < numVertices; b++)
			{
				if (usedIndices[b] >= 0) // since it's been merged into some other normal, copy that normal.
				{
					normalArray[a + 0] = normalArray[usedIndices[b] + 0];
					normalArray[a + 1] = normalArray[usedIndices[b] + 1];
					normalArray[a + 2] = normalArray[usedIndices[b] + 2];
  				}
  				else
  				{
  					nx = locArray[a + 0];
  					ny = locArray[a + 1];
  					nz = locArray[a + 2];
  					// c walks the float offsets of the vertices after b, so only later vertices
  					// can be taken over by vertex b.
  					for (i = b + 1, c = a + 3; i < numVertices; i++, c += 3)
  					{
  						if (nx == locArray[c + 0] && ny == locArray[c + 1] && nz == locArray[c + 2]) // this vertex position is the same as vertex "a"
  						if (usedIndices[i] < 0)
						{
  							dot = 0;
  							// At -1 or below, dot stays 0 and 0 > minNormalsFit always holds, so
  							// every co-located vertex is merged. Otherwise dot is the cosine
  							// between the two normals.
  							if (minNormalsFit > -1.0f)
							{
  								px = (float)(1.0 / Math.sqrt((normalArray[a + 0] * normalArray[a + 0]) + (normalArray[a + 1] * normalArray[a + 1]) + (normalArray[a + 2] * normalArray[a + 2])));
  								tx = (float)(1.0 / Math.sqrt((normalArray[c + 0] * normalArray[c + 0]) + (normalArray[c + 1] * normalArray[c + 1]) + (normalArray[c + 2] * normalArray[c + 2])));
  								dot = (normalArray[a + 0] * px * (normalArray[c + 0] * tx)) + (normalArray[a + 1] * px * (normalArray[c + 1] * tx)) + (normalArray[a + 2] * px * (normalArray[c + 2] * tx));
							}
  							// The comparison uses the running sum at a, which already holds the
  							// normals merged so far. Example: 0.5 merges only normals less than 60
  							// degrees apart.
  							if (dot > minNormalsFit)
  							{
  								normalArray[a + 0] += normalArray[c + 0];
  								normalArray[a + 1] += normalArray[c + 1];
								normalArray[a + 2] += normalArray[c + 2];
  								// This stores a's float offset, not a vertex number, which is how
  								// the copy step above reads it. The owner's sum is final before
  								// any later vertex copies it.
  								usedIndices[i] = a;
  							}
  						}
  					}
  				}
				a += 3;
			}
		}
		// Normalizing at the end removes the area and angle weights and the merged sums from the
		// final length.
		normalizeNormals();
	}

	/**
	 * Builds a per-vertex tangent from positions and UVs. The first three floats are the tangent
	 * direction, set at a right angle to the normal. The fourth is the sign of the bitangent
	 * relative to normal x tangent. Normals should be unit length, as createNormals leaves them,
	 * so the projection step removes the normal part fully.
	 */
	public void createTangents()
	{
		float[] tan2Array;
		int i, v1, v2, v3, t1 = 0, v1N, v2N, v3N, t2, t3;
		float vx1, vy1, vz1, vx2, vy2, vz2, v;
		float tuX, tuY, tvX, tvY, r;
		float tx, ty, tz, b;

// must of all ready created vertex's normals or no point in attempting to do this.
		if ((numVertices == 0) || !useNormal || !useUV)
			return;
		if (!useTangent)
		{
			useTangent = true;
			tangentArray = new float[numVertices * kNumTan];
		}
		// tan2Array gathers the per-face bitangent (the v direction) and is used only for the
		// handedness sign.
		tan2Array = new float[numVertices * kNumTan];
		for (i = 0; i < numVertices * kNumTan; i++)
		{
			tangentArray[i] = 0;
			tan2Array[i] = 0;
		}
		for (i = 0; i < numIndices; i += kIndPerFace)
		{
			v1 = indiceArray[i + 0] * kNumLoc;
			v2 = indiceArray[i + 1] * kNumLoc;
			v3 = indiceArray[i + 2] * kNumLoc;
			vx1 = locArray[v2 + 0] - locArray[v1 + 0];
			vy1 = locArray[v2 + 1] - locArray[v1 + 1];
			vz1 = locArray[v2 + 2] - locArray[v1 + 2];
			vx2 = locArray[v3 + 0] - locArray[v1 + 0];
			vy2 = locArray[v3 + 1] - locArray[v1 + 1];
			vz2 = locArray[v3 + 2] - locArray[v1 + 2];
			t1 = indiceArray[i + 0] * kNumUV;
			t2 = indiceArray[i + 1] * kNumUV;
			t3 = indiceArray[i + 2] * kNumUV;
			tuX = uvArray[t2 + 0] - uvArray[t1 + 0];
			tuY = uvArray[t2 + 1] - uvArray[t1 + 1];
			tvX = uvArray[t3 + 0] - uvArray[t1 + 0];
			tvY = uvArray[t3 + 1] - uvArray[t1 + 1];
			// b is the determinant of the UV edge matrix. The tangent solves edge = dU*T + dV*B,
			// which needs b to be nonzero.
			b = (tuX * tvY) - (tvX * tuY);
			// For degenerate UVs, the edges are nudged by 0.001 so b is no longer zero. Example:
			// tuX=tuY=0 becomes tuX=0.001, which gives b=0.001*tvY.
			if (b == 0)
			{
				if ((tuX == 0.0f) && (tuY == 0.0f))
					tuX = 0.001f;
				if ((tvX == 0.0f) && (tvY == 0.0f))
  					tvX = 0.001f;
				if ((tuX == tvX) && (tuY == tvY))
  					tuX += 0.001f;
  				b = (tuX * tvY) - (tvX * tuY);
			}
			r = 1.0f / b;
			v1N = v1 / kNumLoc * kNumTan;
			v2N = v2 / kNumLoc * kNumTan;
			v3N = v3 / kNumLoc * kNumTan;
			tx = ((vx1 * tvY) - (vx2 * tuY)) * r;
			ty = ((vy1 * tvY) - (vy2 * tuY)) * r;
			tz = ((vz1 * tvY) - (vz2 * tuY)) * r;
			vx2 = ((vx2 * tuX) - (vx1 * tvX)) * r;
			vy2 = ((vy2 * tuX) - (vy1 * tvX)) * r;
			vz2 = ((vz2 * tuX) - (vz1 * tvX)) * r;
			// Each face adds the same tangent and bitangent to all three corners, with no area or
			// angle weight.
			tangentArray[v1N + 0] += tx;
			tangentArray[v1N + 1] += ty;
			tangentArray[v1N + 2] += tz;
			tangentArray[v2N + 0] += tx;
			tangentArray[v2N + 1] += ty;
			tangentArray[v2N + 2] += tz;
			tangentArray[v3N + 0] += tx;
			tangentArray[v3N + 1] += ty;
			tangentArray[v3N + 2] += tz;
			tan2Array[v1N + 0] += vx2;
			tan2Array[v1N + 1] += vy2;
			tan2Array[v1N + 2] += vz2;
			tan2Array[v2N + 0] += vx2;
			tan2Array[v2N + 1] += vy2;
			tan2Array[v2N + 2] += vz2;
			tan2Array[v3N + 0] += vx2;
			tan2Array[v3N + 1] += vy2;
			tan2Array[v3N + 2] += vz2;
		}
		// t1 now walks the normal offsets while i walks the tangent offsets.
		for (i = 0, t1 = 0; i < numVertices * kNumTan; i += kNumTan, t1 += kNumNorm)
		{
			// Removes the part of the tangent that lies along the normal (Gram-Schmidt), then
			// normalizes the rest. A zero result is left at zero.
			v = (normalArray[t1 + 0] * tangentArray[i + 0]) + (normalArray[t1 + 1] * tangentArray[i + 1]) + (normalArray[t1 + 2] * tangentArray[i + 2]);
			tangentArray[i + 0] -= normalArray[t1 + 0] * v;
			tangentArray[i + 1] -= normalArray[t1 + 1] * v;
			tangentArray[i + 2] -= normalArray[t1 + 2] * v;
			v = (float)Math.sqrt((tangentArray[i + 0] * tangentArray[i + 0]) + (tangentArray[i + 1] * tangentArray[i + 1]) + (tangentArray[i + 2] * tangentArray[i + 2]));
			if (v != 0.0f)
			{
				tangentArray[i + 0] /= v;
				tangentArray[i + 1] /= v;
				tangentArray[i + 2] /= v;
			}
			tx = (normalArray[t1 + 1] * tangentArray[i + 2]) - (tangentArray[i + 1] * normalArray[t1 + 2]);
			ty = (normalArray[t1 + 2] * tangentArray[i + 0]) - (tangentArray[i + 2] * normalArray[t1 + 0]);
			tz = (normalArray[t1 + 0] * tangentArray[i + 1]) - (tangentArray[i + 0] * normalArray[t1 + 1]);
			b = (tx * tan2Array[i + 0]) + (ty * tan2Array[i + 1]) + (tz * tan2Array[i + 2]);
			// The sign is -1 when the accumulated bitangent points away from normal x tangent,
			// which is the case for mirrored UVs.
			tangentArray[i + 3] = (b < 0.0f) ? -1.0f: 1.0f;
		}
	}

	public void reverseFaces(boolean inverseNormals, boolean inverseUV) // inverse normals flips the normals, inverse UV flips the uv coordinate U component.
	{
		int i, t;

		// Swapping the first and third index flips the winding. Example: (a, b, c) becomes (c, b,
		// a), so the face normal reverses.
		for (i = 0; i < numIndices; i += kIndPerFace)
		{
			t = indiceArray[i + 0];
			indiceArray[i + 0] = indiceArray[i + 2];
			indiceArray[i + 2] = t;
		}
		// This loop does not check useNormal, so normals must exist when inverseNormals is true.
		if (inverseNormals)
			for (i = 0; i < numVertices * kNumNorm; i++)
				normalArray[i] = -normalArray[i];
		if (inverseUV)
			inverseUV(true, false);
		// Flipping U or the normals changes the tangent direction or its handedness, so tangents
		// that already exist are built again.
		if ((inverseNormals || inverseUV) && useTangent)
  			createTangents();
	}

	public void reverseFaces(boolean inverseNormals)
	{
		reverseFaces(inverseNormals, false);
	}

	/**
	 * Mirrors UVs inside the 0 to 1 range with 1 - value. Example: u=0.25 becomes 0.75. If both
	 * flags are false, nothing changes.
	 */
	public void inverseUV(boolean x, boolean y)
	{
		int i;

		if (!useUV)
			return;
		if (x && y)
		{
			for (i = 0; i < numVertices * kNumUV; i += 2)
			{
				uvArray[i + 0] = 1.0f - uvArray[i + 0];
				uvArray[i + 1] = 1.0f - uvArray[i + 1];
			}
		}
		else if (x)
		{
			for (i = 0; i < numVertices * kNumUV; i += 2)
				uvArray[i] = 1.0f - uvArray[i];
		}
		else if (y)
		{
			for (i = 1; i < numVertices * kNumUV; i += 2)
				uvArray[i] = 1.0f - uvArray[i];
		}
	}

	/**
	 * Positions always go through the full 4x4 matrix. Normals and tangents are changed only when
	 * includeNormal is true, and then through the 3x3 matrix from createNormalMatrix. Transformed
	 * normals and tangents are not normalized again, and the tangent sign is kept.
	 */
	public void applyMatrix(matrix4x4 m, boolean includeNormal)
	{
		int i;

		if (includeNormal && (useNormal || useTangent))
		{
			matrix3x3 m2 = new matrix3x3();

			m.createNormalMatrix(m2);
			if (useNormal)
  			{
  				for (i = 0; i < numVertices * kNumLoc; i += kNumLoc)
  				{
  					double x = normalArray[i + 0], y = normalArray[i + 1], z = normalArray[i + 2];
  					// The matrix is read column by column: the x input uses entries 0, 1 and 2, y
  					// uses 3, 4 and 5, and z uses 6, 7 and 8.
  					normalArray[i + 0] = (float)((x * m2.matrix[0]) + (y * m2.matrix[3]) + (z * m2.matrix[6]));
  					normalArray[i + 1] = (float)((x * m2.matrix[1]) + (y * m2.matrix[4]) + (z * m2.matrix[7]));
  					normalArray[i + 2] = (float)((x * m2.matrix[2]) + (y * m2.matrix[5]) + (z * m2.matrix[8]));
  				}
  			}
  			if (useTangent)
  			{
  				for (i = 0; i < numVertices * kNumTan; i += kNumTan)
  				{
  					double x = tangentArray[i + 0], y = tangentArray[i + 1], z = tangentArray[i + 2];
 					tangentArray[i + 0] = (float)((x * m2.matrix[0]) + (y * m2.matrix[3]) + (z * m2.matrix[6]));
  					tangentArray[i + 1] = (float)((x * m2.matrix[1]) + (y * m2.matrix[4]) + (z * m2.matrix[7]));
  					tangentArray[i + 2] = (float)((x * m2.matrix[2]) + (y * m2.matrix[5]) + (z * m2.matrix[8]));
  				}
  			}
		}
		for (i = 0; i < numVertices * kNumLoc; i += kNumLoc)
		{
			double x = locArray[i + 0], y = locArray[i + 1], z = locArray[i + 2];
			// Entries 12, 13 and 14 hold the translation and apply only to positions, never to
			// directions.
			locArray[i + 0] = (float)((x * m.matrix[0]) + (y * m.matrix[4]) + (z * m.matrix[8]) + m.matrix[12]);
			locArray[i + 1] = (float)((x * m.matrix[1]) + (y * m.matrix[5]) + (z * m.matrix[9]) + m.matrix[13]);
			locArray[i + 2] = (float)((x * m.matrix[2]) + (y * m.matrix[6]) + (z * m.matrix[10]) + m.matrix[14]);
		}
	}

	public void applyUVMatrix(matrix3x3 m)
	{
		int i;

		if (!useUV)
			return;
		for (i = 0; i < numVertices * kNumUV; i += kNumUV)
		{
			double x = uvArray[i + 0], y = uvArray[i + 1];
			// UVs are treated as 2D points with a homogeneous 3x3 matrix, so entries 6 and 7 hold
			// the UV translation.
			uvArray[i + 0] = (float)((x * m.matrix[0]) + (y * + m.matrix[3]) + m.matrix[6]);
			uvArray[i + 1] = (float)((x * m.matrix[1]) + (y * + m.matrix[4]) + m.matrix[7]);
		}
	}

	/**
	 * Moves only the positions; normals and tangents are directions, so they stay the same.
	 */
	public void offset(double x, double y, double z)
	{
		int i;

		for (i = 0; i < numVertices * kNumLoc; i += kNumLoc)
		{
				locArray[i + 0] += (float)x;
				locArray[i + 1] += (float)y;
				locArray[i + 2] += (float)z;
		}
	}

	public void offsetUV(double x, double y)
	{
		int i;

		if (!useUV)
			return;
		for (i = 0; i < numVertices * kNumUV; i += kNumUV)
		{
			uvArray[i + 0] += (float)x;
			uvArray[i + 1] += (float)y;
		}
	}

	/**
	 * With fullNormalCalc set, the scale goes through applyMatrix so normals and tangents pass
	 * through the normal matrix too. Otherwise only the positions are multiplied and normals and
	 * tangents are left as they were.
	 */
	public void scale(double x, double y, double z, boolean fullNormalCalc)
	{
		int i;

		if (fullNormalCalc)
		{
			matrix4x4 m = new matrix4x4();
			m.createScaleMatrix(x, y, z);
			applyMatrix(m, fullNormalCalc);
		}
		else
		{
			for (i = 0; i < numVertices * kNumLoc; i += kNumLoc)
			{
				locArray[i + 0] *= (float)x;
				locArray[i + 1] *= (float)y;
				locArray[i + 2] *= (float)z;
			}
		}
	}

	/**
	 * Changes positions only, leaving normals, tangents and UVs as they are.
	 */
	public void scale(double s) // scale everything uniformly.
	{
		int i;

		for (i = 0; i < numVertices * kNumLoc; i++)
			locArray[i] *= (float)s;
	}

	public void scaleUV(double x, double y)
	{
		int i;

		if (!useUV)
			return;
		for (i = 0; i < numVertices * kNumUV; i += kNumUV)
		{
			uvArray[i + 0] *= (float)x;
			uvArray[i + 1] *= (float)y;
		}
	}

	public void scaleUV(double s)
	{
		int i;

		if (!useUV)
			return;
		for (i = 0; i < numVertices * kNumUV; i++)
			uvArray[i] *= (float)s;
	}

	/**
	 * Passes the angle and axis to createRotateMatrix and always updates normals and tangents as
	 * well.
	 */
	public void rotate(double degrees, double x, double y, double z)
	{
		matrix4x4 m = new matrix4x4();
		m.createRotateMatrix(degrees, x, y, z);
		applyMatrix(m, true);
	}

	public void rotateUV(double degrees)
	{
		if (!useUV)
			return;
		matrix3x3 m = new matrix3x3();
		m.createRotateMatrix(degrees);
		applyUVMatrix(m);
	}

	/**
	 * Turns by a quarter step by swapping and negating components, with no trigonometry, so the
	 * values are exact. Example: posX maps (x, y, z) to (x, z, -y), so (0, 1, 0) becomes (0, 0,
	 * -1). directions.none matches no branch and changes nothing. The tangent sign is left as is.
	 */
	public void rotate90(directions axis)
	{
		int i, locSize = numVertices * kNumLoc;
		int normSize = 0, tanSize = 0;

		if (useNormal)
			normSize = numVertices * kNumNorm;
		if (useTangent)
			tanSize = numVertices * kNumTan;
		if (axis == directions.posX)
		{
			for (i = 0; i < locSize; i+= kNumLoc)
			{
				float t = locArray[i + 1];
				locArray[i + 1] = locArray[i + 2];
				locArray[i + 2] = -t;
			}
			for (i = 0; i < normSize; i+= kNumNorm)
			{
				float t = normalArray[i + 1];
				normalArray[i + 1] = normalArray[i + 2];
				normalArray[i + 2] = -t;
			}
			for (i = 0; i < tanSize; i+= kNumTan)
			{
				float t = tangentArray[i + 1];
				tangentArray[i + 1] = tangentArray[i + 2];
				tangentArray[i + 2] = -t;
			}
		}
		else if (axis == directions.negX)
		{
			for (i = 0; i < locSize; i+= kNumLoc)
			{
				float t = locArray[i + 1];
				locArray[i + 1] = -locArray[i + 2];
				locArray[i + 2] = t;
			}
			for (i = 0; i < normSize; i+= kNumNorm)
			{
				float t = normalArray[i + 1];
				normalArray[i + 1] = -normalArray[i + 2];
				normalArray[i + 2] = t;
			}
			for (i = 0; i < tanSize; i+= kNumTan)
			{
				float t = tangentArray[i + 1];
				tangentArray[i + 1] = -tangentArray[i + 2];
				tangentArray[i + 2] = t;
			}
		}
		else if (axis == directions.posY)
		{
			for (i = 0; i < locSize; i+= kNumLoc)
			{
				float t = locArray[i + 0];
				locArray[i + 0] = locArray[i + 2];
				locArray[i + 2] = -t;
			}
			for (i = 0; i < normSize; i+= kNumNorm)
			{
				float t = normalArray[i + 0];
				normalArray[i + 0] = normalArray[i + 2];
				normalArray[i + 2] = -t;
			}
			for (i = 0; i < tanSize; i+= kNumTan)
			{
				float t = tangentArray[i + 0];
				tangentArray[i + 0] = tangentArray[i + 2];
				tangentArray[i + 2] = -t;
			}
		}
		else if (axis == directions.negY)
		{
			for (i = 0; i < locSize; i+= kNumLoc)
			{
				float t = locArray[i + 0];
				locArray[i + 0] = -locArray[i + 2];
				locArray[i + 2] = t;
			}
			for (i = 0; i < normSize; i+= kNumNorm)
			{
				float t = normalArray[i + 0];
				normalArray[i + 0] = -normalArray[i + 2];
				normalArray[i + 2] = t;
			}
			for (i = 0; i < tanSize; i+= kNumTan)
			{
				float t = tangentArray[i + 0];
				tangentArray[i + 0] = -tangentArray[i + 2];
				tangentArray[i + 2] = t;
			}
		}
		else if (axis == directions.posZ)
		{
			for (i = 0; i < locSize; i+= kNumLoc)
			{
				float t = locArray[i + 0];
				locArray[i + 0] = -locArray[i + 1];
				locArray[i + 1] = t;
			}
			for (i = 0; i < normSize; i+= kNumNorm)
			{
				float t = normalArray[i + 0];
				normalArray[i + 0] = -normalArray[i + 1];
				normalArray[i + 1] = t;
			}
			for (i = 0; i < tanSize; i+= kNumTan)
			{
				float t = tangentArray[i + 0];
				tangentArray[i + 0] = -tangentArray[i + 1];
				tangentArray[i + 1] = t;
			}
		}
		else if (axis == directions.negZ)
		{
			for (i = 0; i < locSize; i+= kNumLoc)
			{
				float t = locArray[i + 0];
				locArray[i + 0] = locArray[i + 1];
				locArray[i + 1] = -t;
			}
			for (i = 0; i < normSize; i+= kNumNorm)
			{
				float t = normalArray[i + 0];
				normalArray[i + 0] = normalArray[i + 1];
				normalArray[i + 1] = -t;
			}
			for (i = 0; i < tanSize; i+= kNumTan)
			{
				float t = tangentArray[i + 0];
				tangentArray[i + 0] = tangentArray[i + 1];
				tangentArray[i + 1] = -t;
			}
		}
	}

	/**
	 * Negates the two components that are not on the chosen axis in positions, normals and
	 * tangents. This is an exact half turn, so winding and tangent handedness stay the same.
	 */
	public void rotate180(axis axis)
	{
		int i, locSize = numVertices * kNumLoc;
		int normSize = 0, tanSize = 0;

		if (useNormal)
			normSize = numVertices * kNumNorm;
		if (useTangent)
			tanSize = numVertices * kNumTan;
		if (axis == shape.axis.x)
		{
			for (i = 0; i < locSize; i+= kNumLoc)
			{
				locArray[i + 1] = -locArray[i + 1];
				locArray[i + 2] = -locArray[i + 2];
			}
			for (i = 0; i < normSize; i+= kNumNorm)
			{
				normalArray[i + 1] = -normalArray[i + 1];
				normalArray[i + 2] = -normalArray[i + 2];
			}
			for (i = 0; i < tanSize; i+= kNumTan)
			{
				tangentArray[i + 1] = -tangentArray[i + 1];
				tangentArray[i + 2] = -tangentArray[i + 2];
			}
		}
		else if (axis == shape.axis.y)
		{
			for (i = 0; i < locSize; i+= kNumLoc)
			{
				locArray[i + 0] = -locArray[i + 0];
				locArray[i + 2] = -locArray[i + 2];
			}
			for (i = 0; i < normSize; i+= kNumNorm)
			{
				normalArray[i + 0] = -normalArray[i + 0];
				normalArray[i + 2] = -normalArray[i + 2];
			}
			for (i = 0; i < tanSize; i+= kNumTan)
			{
				tangentArray[i + 0] = -tangentArray[i + 0];
				tangentArray[i + 2] = -tangentArray[i + 2];
			}
		}
		else if (axis == shape.axis.z)
		{
			for (i = 0; i < locSize; i+= kNumLoc)
			{
				locArray[i + 0] = -locArray[i + 0];
				locArray[i + 1] = -locArray[i + 1];
			}
			for (i = 0; i < normSize; i+= kNumNorm)
			{
				normalArray[i + 0] = -normalArray[i + 0];
				normalArray[i + 1] = -normalArray[i + 1];
			}
			for (i = 0; i < tanSize; i+= kNumTan)
			{
				tangentArray[i + 0] = -tangentArray[i + 0];
				tangentArray[i + 1] = -tangentArray[i + 1];
			}
		}
	}

	/**
	 * Scales the two other position components by a factor that changes linearly along the chosen
	 * axis. Example: start 0, end 10, startScale 1, endScale 0.5 give scaleChange -0.05, so a
	 * vertex at 4 is scaled by 0.8. The keep flags hold the end factor fixed outside the range
	 * instead of continuing the line.
	 */
	public void taper(axis axis, double start, double end, double startScale, double endScale, boolean keepStartScale, boolean keepEndScale)
	{
		axis otherAxis1, otherAxis2;
		double scale, scaleChange;
		boolean keepStart = false, keepEnd = false;
		int i;

		// A reversed range is put in order, and the scales and keep flags are swapped along with
		// it so each stays tied to its end.
		if (end < start)
		{
			double s1 = end;

			end = start;
			start = s1;
			s1 = endScale;
			endScale = startScale;
			startScale = s1;
			keepStart = keepEndScale;
			keepEnd = keepStartScale;
		}
		else
		{
			keepStart = keepStartScale;
			keepEnd = keepEndScale;
		}
		// The other two axes follow the cycle x->(y,z), y->(z,x), z->(x,y). Their ordinals are
		// used as offsets inside each position.
		if (axis == shape.axis.x)
			otherAxis1 = shape.axis.y;
		else if (axis == shape.axis.y)
			otherAxis1 = shape.axis.z;
		else
			otherAxis1 = shape.axis.x;
		if (axis == shape.axis.x)
			otherAxis2 = shape.axis.z;
		else if (axis == shape.axis.y)
			otherAxis2 = shape.axis.x;
		else
			otherAxis2 = shape.axis.y;
		scaleChange = (endScale - startScale) / (end - start);
		for (i = 0; i < numVertices * kNumLoc; i += kNumLoc)
		{
			if ((locArray[i + axis.ordinal()] < start) && keepStart)
 				scale = startScale;
			else if ((locArray[i + axis.ordinal()] > end) && keepEnd)
 				scale = endScale;
			else
 				scale = startScale + ((locArray[i + axis.ordinal()] - start) * scaleChange);
			locArray[i + otherAxis1.ordinal()] *= (float)scale;
			locArray[i + otherAxis2.ordinal()] *= (float)scale;
		}
	}

	public void taper(axis axis, double start, double end, double startScale, double endScale)
	{
		taper(axis, start, end, startScale, endScale, false, false);
	}
}
