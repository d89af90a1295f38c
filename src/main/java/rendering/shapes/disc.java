/*
 * Builds triangle meshes for flat elliptical discs and rings lying in a plane of constant z. It
 * writes positions, optional normals, planar UVs and triangle indices into the arrays inherited
 * from shape. Each public constructor and static factory calls addDisc, which sizes every array
 * from the piece count, resets the vertex and index counters, then calls addDiscWithHole or
 * addDiscWithoutHole to append geometry. Those two methods use numVertices and numIndices as write
 * cursors, so they rely on addDisc having already allocated room. With addPatchReverse set, a
 * second copy with a flipped normal and winding is appended after the first.
 */
package rendering.shapes;

public class disc extends shape {
	/*
	 * A disc on the XY plane, and with normal facing up the z axis
	 */

	private void addDiscWithHole(double centerX, double centerY, double centerZ, double outerRadiusX, double outerRadiusY, double innerRadiusX, double innerRadiusY,
			int numPieces, boolean addNormal, boolean addCenter, boolean addPatchReverse) {

		// With addCenter, one extra step repeats angle 0, giving a duplicate seam pair at the end
		// instead of reusing pair 0.
		int size 		   = addCenter ? numPieces + 1 : numPieces;

		// Writes start at the current vertex count, so a second call appends after the first copy;
		// index math below works on offsets from startVertex.
		int startVertex    = this.numVertices;
		int curLocIndex    = this.numVertices * 3;
		int curNorIndex    = this.numVertices * 3;
		int curUVIndex     = this.numVertices * 2;
		int numNewVertices = size * 2;

		this.numVertices = this.numVertices + numNewVertices;

		// The angle step PI / halfPieces equals 2*PI / numPieces; for example, numPieces 4 gives
		// angles 0, PI/2, PI and 3*PI/2.
		double halfPieces  = numPieces * 0.5;

		// each step adds an outer and an inner vertex; the extra step closes the ring at angle 0
		for(int i = 0; i < size; i++) {
			double angle 	 = i == numPieces ? 0 : i * Math.PI / halfPieces;
			double cos 		 = Math.cos(angle);
			double sin 		 = Math.sin(angle);

			// Each step stores the outer vertex at an even offset from startVertex and the inner
			// vertex at the following odd offset.
			this.locArray[curLocIndex++] = (float) (centerX + (cos * outerRadiusX));
			this.locArray[curLocIndex++] = (float) (centerY + (sin * outerRadiusY));
			this.locArray[curLocIndex++] = (float) (centerZ);
			this.locArray[curLocIndex++] = (float) (centerX + (cos * innerRadiusX));
			this.locArray[curLocIndex++] = (float) (centerY + (sin * innerRadiusY));
			this.locArray[curLocIndex++] = (float) (centerZ);
		}

		if(addNormal) {
			for(int i = 0; i < numNewVertices; i++) {
				this.normalArray[curNorIndex++] = 0;
				this.normalArray[curNorIndex++] = 0;
				this.normalArray[curNorIndex++] = addPatchReverse ? -1 : 1;
			}
		}

		// Each piece covers the quad outer i, inner i+1, outer i+2, inner i+3 as two triangles;
		// this branch lists them clockwise as seen from +z to match the -z normal.
		if(addPatchReverse) {
			for(int i = 0; i < 2 * numPieces; i += 2) {
				this.indiceArray[this.numIndices++] = startVertex + i;
				this.indiceArray[this.numIndices++] = startVertex + i + 1;
				this.indiceArray[this.numIndices++] = startVertex + (i + 2) % numNewVertices;
				this.indiceArray[this.numIndices++] = startVertex + (i + 3) % numNewVertices;
				this.indiceArray[this.numIndices++] = startVertex + (i + 2) % numNewVertices;
				this.indiceArray[this.numIndices++] = startVertex + i + 1;
			}
		} else {
			// These triangles are counter-clockwise seen from +z; with radii 1 and 0.5 and 4
			// pieces, the first is (0,1), (0.5,0), (1,0). Without addCenter numNewVertices is 8,
			// so the last piece (i=6) wraps through 8%8=0 and 9%8=1 back to the first pair; with
			// addCenter it is 10 and the modulo never wraps.
			for(int i = 0; i < 2 * numPieces; i += 2) {
				this.indiceArray[this.numIndices++] = startVertex + (i + 2) % numNewVertices;
				this.indiceArray[this.numIndices++] = startVertex + i + 1;
				this.indiceArray[this.numIndices++] = startVertex + i;
				this.indiceArray[this.numIndices++] = startVertex + i + 1;
				this.indiceArray[this.numIndices++] = startVertex + (i + 2) % numNewVertices;
				this.indiceArray[this.numIndices++] = startVertex + (i + 3) % numNewVertices;
			}
		}

		useUV   		   = true;
		uvArray 		   = new float[numVertices * 2];

		// UVs scale by the outer radius, u = x*0.5/outerRadiusX + 0.5, so for a disc at the origin
		// the rim spans 0 to 1 and an inner radius half the outer lands in 0.25 to 0.75.
		float ratiox 	   = (float) (0.5 / outerRadiusX);
		float ratioy 	   = (float) (0.5 / outerRadiusY);

		// The scan reads locArray from index 0 up to the last coordinate this call wrote.
		for (int i = 0; i < curLocIndex; i+=3) {
			this.uvArray[curUVIndex++] = locArray[i + 0] * ratiox + 0.5f;
			this.uvArray[curUVIndex++] = locArray[i + 1] * ratioy + 0.5f;
		}
	}

	private void addDiscWithoutHole(double centerX, double centerY, double centerZ, double radiusX, double radiusY, 
			int numPieces, boolean addNormal, boolean addCenter, boolean addPatchReverse) {
		int size 		   = addCenter ? numPieces + 1 : numPieces;

		int startVertex    = this.numVertices;
		int curLocIndex    = this.numVertices * 3;
		int curNorIndex    = this.numVertices * 3;
		int curUVIndex     = this.numVertices * 2;
		// One vertex per rim step plus one shared center vertex.
		int numNewVertices = size + 1;

		this.numVertices = this.numVertices + numNewVertices;

		double halfPieces  = numPieces * 0.5;

		for(int i = 0; i < size; i++) {
			double angle 	 = i == numPieces ? 0 : i * Math.PI / halfPieces;
			double cos 		 = Math.cos(angle);
			double sin 		 = Math.sin(angle);

			this.locArray[curLocIndex++] = (float) (centerX + (cos * radiusX));
			this.locArray[curLocIndex++] = (float) (centerY + (sin * radiusY));
			this.locArray[curLocIndex++] = (float) (centerZ);
		}

		// the center vertex comes after the rim vertices, at index startVertex + size
		this.locArray[curLocIndex++] = (float) (centerX);
		this.locArray[curLocIndex++] = (float) (centerY);
		this.locArray[curLocIndex++] = (float) (centerZ);

		if(addNormal) {
			for(int i = 0; i < numNewVertices; i++) {
				this.normalArray[curNorIndex++] = 0;
				this.normalArray[curNorIndex++] = 0;
				this.normalArray[curNorIndex++] = addPatchReverse ? -1 : 1;
			}
		}

		// Fan triangles join rim i, the center and rim i+1; this order runs clockwise seen from
		// +z, matching the -z normal.
		if(addPatchReverse) {
			for(int i = 0; i < numPieces; i++) {
				this.indiceArray[this.numIndices++] = startVertex + i;
				this.indiceArray[this.numIndices++] = startVertex + size;
				this.indiceArray[this.numIndices++] = startVertex + (i + 1) % size;
			}
		} else {
			// With 6 pieces and no addCenter, size is 6 and the last piece wraps via 6%6=0 to rim
			// vertex 0; with addCenter, size is 7 and the last piece uses the duplicate seam
			// vertex.
			for(int i = 0; i < numPieces; i++) {
				this.indiceArray[this.numIndices++] = startVertex + (i + 1) % size;
				this.indiceArray[this.numIndices++] = startVertex + size;
				this.indiceArray[this.numIndices++] = startVertex + i;
			}
		}

		useUV   		   = true;
		uvArray 		   = new float[numVertices * 2];

		float ratiox 	   = (float) (0.5 / radiusX);
		float ratioy 	   = (float) (0.5 / radiusY);

		for (int i = 0; i < curLocIndex; i+=3) {
			// Subtracting the center maps the center vertex to (0.5, 0.5) and the rim to 0..1
			// wherever the disc sits.
			this.uvArray[curUVIndex++] = (float) ((locArray[i + 0] - centerX) * ratiox + 0.5f);
			this.uvArray[curUVIndex++] = (float) ((locArray[i + 1] - centerY) * ratioy + 0.5f);
		}
	}

	private void addDisc(double centerX, double centerY, double centerZ, double outerRadiusX, double outerRadiusY, double innerRadiusX, double innerRadiusY,
			int numPieces, boolean addNormal, boolean addCenter, boolean addPatchReverse) {

		// A ring is built unless both inner radii are zero, in which case a solid fan is used.
		boolean addHole = innerRadiusX == 0 && innerRadiusY == 0 ? false : true;
		int size 		= addCenter ? numPieces + 1 : numPieces;

		// Example: 8 pieces, no hole, no addCenter gives 9 vertices and 24 indices; a ring would
		// need 16 vertices and 48 indices.
		this.numVertices = addHole ? 2 * size : size + 1;
		this.numIndices  = addHole ? 2 * numPieces * 3 : numPieces * 3;

		if(addPatchReverse) {
			this.numVertices *= 2;
			this.numIndices  *= 2;
		}

		this.locArray    = new float[this.numVertices * 3];

		if(addNormal) {
			this.useNormal   = true;
			this.normalArray = new float[this.numVertices * 3];
		}

		// The counts were needed only for sizing; resetting them afterwards lets the fill methods
		// use them as append positions starting at zero.
		this.numVertices = 0;
		this.indiceArray = new int[this.numIndices];

		this.numIndices  = 0;

		if(addHole) {
			addDiscWithHole(centerX, centerY, centerZ, outerRadiusX, outerRadiusY, innerRadiusX, innerRadiusY, numPieces, addNormal, addCenter, false);

			if(addPatchReverse) {
				addDiscWithHole(centerX, centerY, centerZ, outerRadiusX, outerRadiusY, innerRadiusX, innerRadiusY, numPieces, addNormal, addCenter, true);
			}
		} else {
			addDiscWithoutHole(centerX, centerY, centerZ, outerRadiusX, outerRadiusY, numPieces, addNormal, addCenter, false);

			if(addPatchReverse) {
				addDiscWithoutHole(centerX, centerY, centerZ, outerRadiusX, outerRadiusY, numPieces, addNormal, addCenter, true);
			}
		}
	}

	/**
	 * Leaves the arrays unset; the factories below fill the instance through addDisc.
	 */
	private disc() {}

	/**
	 * Every public constructor passes zero inner radii and false for addPatchReverse, so each
	 * builds one solid fan.
	 */
	public disc(double centerX, double centerY, double centerZ, double outerRadiusX, double outerRadiusY, int numPieces, boolean addNormal, boolean addCenter) {
		addDisc(centerX, centerY, centerZ, outerRadiusX, outerRadiusY, 0, 0, numPieces, addNormal, addCenter, false);
	}

	public disc(double outerRadiusX, double outerRadiusY, int numPieces, boolean addNormal, boolean addCenter) {
		addDisc(0, 0, 0, outerRadiusX, outerRadiusY, 0, 0, numPieces, addNormal, addCenter, false);
	}

	public disc(double outerRadius, int numPieces, boolean addNormal, boolean addCenter) {
		addDisc(0, 0, 0, outerRadius, outerRadius, 0, 0, numPieces, addNormal, addCenter, false);
	}

	public disc(double outerRadiusX, double outerRadiusY, int numPieces) {
		addDisc(0, 0, 0, outerRadiusX, outerRadiusY, 0, 0, numPieces, false, false, false);
	}

	public disc(double outerRadius, int numPieces) {
		addDisc(0, 0, 0, outerRadius, outerRadius, 0, 0, numPieces, false, false, false);
	}

	/**
	 * An innerRadius of 0 makes addDisc fall back to a solid fan.
	 */
	public static disc newDiscWithHole(double outerRadius, double innerRadius, int numPieces, boolean addNormal, boolean addCenter) {
		disc d = new disc();
		d.addDisc(0, 0, 0, outerRadius, outerRadius, innerRadius, innerRadius, numPieces, addNormal, addCenter, false);
		return d;
	}

	public static disc newDiscWithHole(double outerRadius, double innerRadius, int numPieces) {
		disc d = new disc();
		d.addDisc(0, 0, 0, outerRadius, outerRadius, innerRadius, innerRadius, numPieces, false, false, false);
		return d;
	}
}
