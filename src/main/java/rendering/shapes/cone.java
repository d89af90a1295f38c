/*
 * Builds a triangle mesh for a cone whose base circle lies flat around the origin and whose tip
 * points along one of six axis directions, filling the vertex, UV, index and normal arrays
 * inherited from shape. The main constructor first counts vertices, then writes positions in a
 * fixed order: base ring, tip or tips, an optional bottom ring copy, and the bottom center. It
 * writes UVs in that same order, then indices that point into those positions. The mesh is rotated
 * and offset only after all arrays are filled, and normals are created last. The shorter
 * constructors pass defaults to the main one.
 */
package rendering.shapes;

public class cone extends shape {

	private static final normalTypes[] normalTypes_values = normalTypes.values();

	
	/**
	 * Chooses the normals: none, computed from the mesh, or computed and then every tip vertex
	 * given the unit axis vector as its normal.
	 */
	public enum normalTypes {
		noNormals,
		properNormals,
		oneTipNormal
	}

	public cone(directions direction, double xOffset, double yOffset, double zOffset, 
			double height, double radius, int numFaces, boolean drawBottom, normalTypes normalType, boolean createUVs) {

		// Negative directions put the tip at -height along z, so the winding of each triangle is
		// reversed below to match the mirrored tip.
		boolean isInversed = (direction == directions.negX || direction == directions.negY || direction == directions.negZ);
		// Proper normals and UVs both need one tip vertex per face, because a single shared tip
		// could hold only one normal and one UV.
		boolean drawInnerMesh = (normalType == normalTypes.properNormals || createUVs);

		// UVs add a seam vertex at angle 0 that repeats the first ring point but gets u=1 instead
		// of 0. Example: 8 faces, proper normals, bottom, no UVs gives 8 ring + 8 tips + 8 bottom
		// ring + 1 center = 25 vertices.
		int numTriangleVertices = (createUVs ? numFaces + 1 : numFaces);
		numVertices = numTriangleVertices + (drawInnerMesh ? numFaces : 1);

		if (drawBottom) {
			// With normals the bottom gets its own ring copy so its normals stay apart from the
			// side normals; without normals the bottom reuses the side ring.
			if (normalType != normalTypes.noNormals) {
				numVertices += numTriangleVertices;
			}
			numVertices ++;
		}

		int numCoordinates = numVertices * 3;
		locArray = new float[numCoordinates];

		double currentAngle;
		double angleIncrease = (Math.PI * 2) / (double) numFaces;

		int point = 0;

		for (int face = 0; face < numTriangleVertices; face ++) {

			// face equals numFaces only for the seam vertex, which wraps back to angle 0.
			currentAngle = angleIncrease * ((face == numFaces) ? 0 : face);
			locArray[point ++] = (float) (radius * Math.cos(currentAngle));
			locArray[point ++] = (float) (radius * Math.sin(currentAngle));
			locArray[point ++] = 0.0f;

		}

		if (drawInnerMesh) {
			for (int face = 0; face < numFaces; face ++) {
				locArray[point ++] = 0.0f;
				locArray[point ++] = 0.0f;
				locArray[point ++] = (float) ((isInversed) ? -height : height);
			}
		} else {
			locArray[point ++] = 0.0f;
			locArray[point ++] = 0.0f;
			locArray[point ++] = (float) ((isInversed) ? -height : height);
		}

		if (drawBottom) {

			if (normalType != normalTypes.noNormals) {

				for (int face = 0; face < numTriangleVertices; face ++) {

					currentAngle = angleIncrease * ((face == numFaces) ? 0 : face);
					locArray[point ++] = (float) (radius * Math.cos(currentAngle));
					locArray[point ++] = (float) (radius * Math.sin(currentAngle));
					locArray[point ++] = 0.0f;

				}

			}

			locArray[point ++] = 0.0f;
			locArray[point ++] = 0.0f;
			locArray[point ++] = 0.0f;

		}

		if (createUVs) {

			useUV = true;
			uvArray = new float[numVertices * 2];
			point = 0;

			// Runs numFaces+1 times, which equals numTriangleVertices because UVs are on here.
			for (int face = 0; face <= numFaces; face ++) {

				uvArray[point ++] = (float) face / (float) numFaces;
				uvArray[point ++] = 1.0f;

			}

			if (drawInnerMesh) {

				for (int face = 0; face < numFaces; face++) {

					uvArray[point ++] = (float) face / (float) numFaces;
					uvArray[point ++] = 0.0f;

				}

			} else {

				uvArray[point ++] = 0.0f;
				uvArray[point ++] = 0.0f;

			}

			// With normals the bottom center's UV is never written and keeps the array's zero
			// default.
			if (drawBottom) {

				if (normalType != normalTypes.noNormals) {

					for (int face = 0; face <= numFaces; face ++) {

						uvArray[point ++] = (float) face / (float) numFaces;
						uvArray[point ++] = 1.0f;

					}

				} else {

					uvArray[point ++] = 0.0f;
					uvArray[point ++] = 0.0f;
				}

			}

		}

		numIndices = numFaces * 3;
		if (drawBottom) {
			numIndices *= 2;
		}
		indiceArray = new int[numIndices];
		point = 0;

		if (isInversed) {

			for (int face = 0; (face < numFaces); face ++) {
				indiceArray[point ++] = face;
				indiceArray[point ++] = (drawInnerMesh) ? numTriangleVertices + face : numTriangleVertices;
				// With UVs, face+1 reaches at most numFaces, the seam vertex; without UVs the last
				// face wraps to vertex 0, e.g. 8 faces: face 7 gives 0.
				indiceArray[point ++] = (face + 1) % numTriangleVertices; 
			}

		} else {

			for (int face = 0; (face < numFaces); face ++) {
				indiceArray[point ++] = (face + 1) % numTriangleVertices; 
				indiceArray[point ++] = (drawInnerMesh) ? numTriangleVertices + face : numTriangleVertices;
				indiceArray[point ++] = face;
			}

		}

		if (drawBottom) {

			int baseIndex = 0;
			if (normalType != normalTypes.noNormals) {
				// The bottom ring copy starts after the ring and tips, e.g. 8 faces, inner mesh,
				// no UVs: 8+8 = 16.
				baseIndex = numTriangleVertices + (drawInnerMesh ? numFaces : 1);
			}
			// the bottom center is always the last vertex
			int tipIndex = numVertices - 1;

			if (isInversed) {

				for (int face = 0; (face < numFaces); face ++) {
					indiceArray[point ++] = ((face + 1) % numTriangleVertices) + baseIndex;
					indiceArray[point ++] = tipIndex;
					indiceArray[point ++] = face + baseIndex; 
				}

			} else {

				for (int face = 0; (face < numFaces); face ++) {
					indiceArray[point ++] = face + baseIndex; 
					indiceArray[point ++] = tipIndex;
					indiceArray[point ++] = ((face + 1) % numTriangleVertices) + baseIndex;
				}

			}

		}


		// The mesh is built along z, so Z directions need no turn; X and Y directions are rotated
		// before the offset moves them.
		switch(direction) {
		case negX:
		case posX:
			rotate(90, 0, 1, 0);
			break;
		case posY:
		case negY:
			rotate(-90, 0, 0, 1);
			rotate(-90, 1, 0, 0);
			break;
		default:
			// nothing to do
			break;
		}

		offset (xOffset, yOffset, zOffset);

		if (normalType != normalTypes.noNormals) {

			if (normalType == normalTypes.oneTipNormal) {

				createNormals(0.0f);

				// Tips start right after the ring, three floats per vertex. With no inner mesh
				// endOfTip is only i+1, yet the loop still runs once and sets the single tip.
				int i = numTriangleVertices * 3;
				int endOfTip = i + ((drawInnerMesh) ? numFaces * 3 : 1);

				while (i < endOfTip) {
					normalArray[i + 0] = (direction == directions.negX) ? -1.0f : (direction == directions.posX) ? 1.0f : 0.0f;
					normalArray[i + 1] = (direction == directions.negY) ? -1.0f : (direction == directions.posY) ? 1.0f : 0.0f;
					normalArray[i + 2] = (direction == directions.negZ) ? -1.0f : (direction == directions.posZ) ? 1.0f : 0.0f;
					i += 3;
				}

			} else {

				createNormals(1.0f);

			}

		}

	}

	public cone(directions direction, double xOffset, double yOffset, double zOffset, 
			double height, double radius, int numFaces, boolean drawBottom, normalTypes normalType) {
		this (direction, xOffset, yOffset, zOffset, height, radius, numFaces, drawBottom, normalType, false);
	}

	public cone(directions direction, double xOffset, double yOffset, double zOffset, 
			double height, double radius, int numFaces, boolean drawBottom) {
		this (direction, xOffset, yOffset, zOffset, height, radius, numFaces, drawBottom, normalTypes.noNormals, false);
	}

	public cone(directions direction, double xOffset, double yOffset, double zOffset, 
			double height, double radius, int numFaces) {
		this (direction, xOffset, yOffset, zOffset, height, radius, numFaces, false, normalTypes.noNormals, false);
	}

	public cone(directions direction, double height, double radius, int numFaces,
			boolean drawBottom, normalTypes normalType) {
		this (direction, 0.0, 0.0, 0.0, height, radius, numFaces, drawBottom, normalType, false);
	}

	public cone(directions direction, double height, double radius, int numFaces, boolean drawBottom) {
		this (direction, 0.0, 0.0, 0.0, height, radius, numFaces, drawBottom, normalTypes.noNormals, false);
	}

	public cone(directions direction, double height, double radius, int numFaces) {
		this (direction, 0.0, 0.0, 0.0, height, radius, numFaces, false, normalTypes.noNormals, false);
	}

}
