/*
 * Builds axis-aligned box meshes by filling the position, texture coordinate, normal and triangle
 * index arrays that this type inherits from shape. The main constructor writes four separate
 * corners for each selected face, always in face order 0 to 5, so that every face can have its own
 * UVs and one flat normal. Two shorter constructors pass all six faces to it. The three-argument
 * constructor instead builds an eight-corner box with shared corners and no normals or UVs. All
 * per-vertex arrays are sized from the same vertex count and written in the same face order, so
 * positions, UVs and normals line up by vertex index.
 */
package rendering.shapes;

public class cube extends shape {
    /**
     * Each true face flag adds one quad: faces 0 and 1 lie on the minX and maxX planes, 2 and 3 on
     * minY and maxY, and 4 and 5 on minZ and maxZ. The bounds do not have to be in order. Swapped
     * bounds move faces to the opposite side and change the normal signs computed below.
     */
    public cube(double minX, double maxX, double minY, double maxY, double minZ, double maxZ, boolean addFace0, boolean addFace1,
            boolean addFace2, boolean addFace3, boolean addFace4, boolean addFace5, boolean useNormal, boolean useUV) {
        // Write cursors into the per-vertex arrays; each one advances by its array's component
        // count, so after every face block they all point at the same next vertex.
        int locIndex = 0;
        int uvIndex = 0;
        int normalIndex = 0;
        int face = 0;
        int faceCount = 0;

        if (addFace0) {
            faceCount++;
        }

        if (addFace1) {
            faceCount++;
        }

        if (addFace2) {
            faceCount++;
        }

        if (addFace3) {
            faceCount++;
        }

        if (addFace4) {
            faceCount++;
        }

        if (addFace5) {
            faceCount++;
        }

        // With no faces selected, the constructor returns before assigning any array, count or use
        // flag.
        if (faceCount == 0) {
            return;
        }

        // There are four unshared corners per face, so all six faces give 24 vertices and 72
        // position floats.
        this.numVertices = faceCount * 4;
        this.locArray = new float[this.numVertices * 3];

        // Corners are written as x, y, z triples going around the quad. In every face block,
        // corners 0 and 2 are diagonal opposites, and the index pattern at the end depends on
        // that.
        if (addFace0) {
            this.locArray[locIndex++] = (float) minX;
            this.locArray[locIndex++] = (float) maxY;
            this.locArray[locIndex++] = (float) maxZ;
            this.locArray[locIndex++] = (float) minX;
            this.locArray[locIndex++] = (float) minY;
            this.locArray[locIndex++] = (float) maxZ;
            this.locArray[locIndex++] = (float) minX;
            this.locArray[locIndex++] = (float) minY;
            this.locArray[locIndex++] = (float) minZ;
            this.locArray[locIndex++] = (float) minX;
            this.locArray[locIndex++] = (float) maxY;
            this.locArray[locIndex++] = (float) minZ;
        }

        // The corner loop runs the other way from face 0, so the triangles face +X when the bounds
        // are ascending, while face 0's triangles face -X.
        if (addFace1) {
            this.locArray[locIndex++] = (float) maxX;
            this.locArray[locIndex++] = (float) maxY;
            this.locArray[locIndex++] = (float) maxZ;
            this.locArray[locIndex++] = (float) maxX;
            this.locArray[locIndex++] = (float) maxY;
            this.locArray[locIndex++] = (float) minZ;
            this.locArray[locIndex++] = (float) maxX;
            this.locArray[locIndex++] = (float) minY;
            this.locArray[locIndex++] = (float) minZ;
            this.locArray[locIndex++] = (float) maxX;
            this.locArray[locIndex++] = (float) minY;
            this.locArray[locIndex++] = (float) maxZ;
        }

        // Face 2 lies on the minY plane; its triangles face -Y when the bounds are ascending.
        if (addFace2) {
            this.locArray[locIndex++] = (float) minX;
            this.locArray[locIndex++] = (float) minY;
            this.locArray[locIndex++] = (float) minZ;
            this.locArray[locIndex++] = (float) minX;
            this.locArray[locIndex++] = (float) minY;
            this.locArray[locIndex++] = (float) maxZ;
            this.locArray[locIndex++] = (float) maxX;
            this.locArray[locIndex++] = (float) minY;
            this.locArray[locIndex++] = (float) maxZ;
            this.locArray[locIndex++] = (float) maxX;
            this.locArray[locIndex++] = (float) minY;
            this.locArray[locIndex++] = (float) minZ;
        }

        // Face 3 lies on the maxY plane and runs the other way from face 2, so it faces +Y.
        if (addFace3) {
            this.locArray[locIndex++] = (float) minX;
            this.locArray[locIndex++] = (float) maxY;
            this.locArray[locIndex++] = (float) minZ;
            this.locArray[locIndex++] = (float) maxX;
            this.locArray[locIndex++] = (float) maxY;
            this.locArray[locIndex++] = (float) minZ;
            this.locArray[locIndex++] = (float) maxX;
            this.locArray[locIndex++] = (float) maxY;
            this.locArray[locIndex++] = (float) maxZ;
            this.locArray[locIndex++] = (float) minX;
            this.locArray[locIndex++] = (float) maxY;
            this.locArray[locIndex++] = (float) maxZ;
        }

        // Face 4 lies on the minZ plane and faces -Z when the bounds are ascending.
        if (addFace4) {
            this.locArray[locIndex++] = (float) minX;
            this.locArray[locIndex++] = (float) maxY;
            this.locArray[locIndex++] = (float) minZ;
            this.locArray[locIndex++] = (float) minX;
            this.locArray[locIndex++] = (float) minY;
            this.locArray[locIndex++] = (float) minZ;
            this.locArray[locIndex++] = (float) maxX;
            this.locArray[locIndex++] = (float) minY;
            this.locArray[locIndex++] = (float) minZ;
            this.locArray[locIndex++] = (float) maxX;
            this.locArray[locIndex++] = (float) maxY;
            this.locArray[locIndex++] = (float) minZ;
        }

        // Face 5 lies on the maxZ plane and faces +Z when the bounds are ascending.
        if (addFace5) {
            this.locArray[locIndex++] = (float) minX;
            this.locArray[locIndex++] = (float) maxY;
            this.locArray[locIndex++] = (float) maxZ;
            this.locArray[locIndex++] = (float) maxX;
            this.locArray[locIndex++] = (float) maxY;
            this.locArray[locIndex++] = (float) maxZ;
            this.locArray[locIndex++] = (float) maxX;
            this.locArray[locIndex++] = (float) minY;
            this.locArray[locIndex++] = (float) maxZ;
            this.locArray[locIndex++] = (float) minX;
            this.locArray[locIndex++] = (float) minY;
            this.locArray[locIndex++] = (float) maxZ;
        }

        // UVs do not depend on the bounds. Each face maps to one cell of a texture split into
        // three columns and two rows: faces 0 and 1 use u 0 to 0.333, faces 2 and 3 use u 0.333 to
        // 0.667, and faces 4 and 5 use u 0.667 to 1. Even-numbered faces use v 0.5 to 1 and
        // odd-numbered faces use v 0 to 0.5.
        if (useUV) {
            this.useUV = true;
            this.uvArray = new float[this.numVertices * 2];

            if (addFace0) {
                this.uvArray[uvIndex++] = 0.333F;
                this.uvArray[uvIndex++] = 0.5F;
                this.uvArray[uvIndex++] = 0.333F;
                this.uvArray[uvIndex++] = 1.0F;
                this.uvArray[uvIndex++] = 0.0F;
                this.uvArray[uvIndex++] = 1.0F;
                this.uvArray[uvIndex++] = 0.0F;
                this.uvArray[uvIndex++] = 0.5F;
            }

            if (addFace1) {
                this.uvArray[uvIndex++] = 0.0F;
                this.uvArray[uvIndex++] = 0.0F;
                this.uvArray[uvIndex++] = 0.333F;
                this.uvArray[uvIndex++] = 0.0F;
                this.uvArray[uvIndex++] = 0.333F;
                this.uvArray[uvIndex++] = 0.5F;
                this.uvArray[uvIndex++] = 0.0F;
                this.uvArray[uvIndex++] = 0.5F;
            }

            if (addFace2) {
                this.uvArray[uvIndex++] = 0.333F;
                this.uvArray[uvIndex++] = 0.5F;
                this.uvArray[uvIndex++] = 0.333F;
                this.uvArray[uvIndex++] = 1.0F;
                this.uvArray[uvIndex++] = 0.667F;
                this.uvArray[uvIndex++] = 1.0F;
                this.uvArray[uvIndex++] = 0.667F;
                this.uvArray[uvIndex++] = 0.5F;
            }

            if (addFace3) {
                this.uvArray[uvIndex++] = 0.333F;
                this.uvArray[uvIndex++] = 0.0F;
                this.uvArray[uvIndex++] = 0.667F;
                this.uvArray[uvIndex++] = 0.0F;
                this.uvArray[uvIndex++] = 0.667F;
                this.uvArray[uvIndex++] = 0.5F;
                this.uvArray[uvIndex++] = 0.333F;
                this.uvArray[uvIndex++] = 0.5F;
            }

            // The thirds are written as the rounded values 0.333 and 0.667, so neighbouring cells
            // meet at exactly those values.
            if (addFace4) {
                this.uvArray[uvIndex++] = 1.0F;
                this.uvArray[uvIndex++] = 0.5F;
                this.uvArray[uvIndex++] = 1.0F;
                this.uvArray[uvIndex++] = 1.0F;
                this.uvArray[uvIndex++] = 0.667F;
                this.uvArray[uvIndex++] = 1.0F;
                this.uvArray[uvIndex++] = 0.667F;
                this.uvArray[uvIndex++] = 0.5F;
            }

            if (addFace5) {
                this.uvArray[uvIndex++] = 0.667F;
                this.uvArray[uvIndex++] = 0.0F;
                this.uvArray[uvIndex++] = 1.0F;
                this.uvArray[uvIndex++] = 0.0F;
                this.uvArray[uvIndex++] = 1.0F;
                this.uvArray[uvIndex++] = 0.5F;
                this.uvArray[uvIndex++] = 0.667F;
                this.uvArray[uvIndex++] = 0.5F;
            }
        }

        // Each face gets one flat normal along its own axis, copied to all four of its corners so
        // that the normal array lines up with the positions.
        if (useNormal) {
            this.useNormal = true;
            this.normalArray = new float[this.numVertices * 3];
            // Every face block overwrites sign before writing it, so the initial 0 is never
            // stored.
            float sign = 0.0F;
            // The normal's sign flips when the bounds of the other two axes differ in ordering.
            boolean yAscending = maxY >= minY;
            boolean zAscending = maxZ >= minZ;
            boolean xAscending = maxX >= minX;

            if (addFace0) {
                // With all bounds ascending, face 0 gets -1. For its triangle (2,1,0), (v1-v2) x
                // (v0-v2) = (0,0,dz) x (0,dy,dz) = (-dy*dz,0,0), which points along -X when dy and
                // dz are positive. If only minY > maxY, dy becomes negative, the winding flips,
                // and the sign becomes +1. The face's own x bounds play no part.
                sign = yAscending == zAscending ? -1.0F : 1.0F;

                for (int vertex = 0; vertex < 4; vertex++) {
                    this.normalArray[normalIndex++] = sign;
                    this.normalArray[normalIndex++] = 0.0F;
                    this.normalArray[normalIndex++] = 0.0F;
                }
            }

            if (addFace1) {
                // Face 1 always gets the opposite sign from face 0 for the same bound orderings.
                sign = yAscending == zAscending ? 1.0F : -1.0F;

                for (int vertex = 0; vertex < 4; vertex++) {
                    this.normalArray[normalIndex++] = sign;
                    this.normalArray[normalIndex++] = 0.0F;
                    this.normalArray[normalIndex++] = 0.0F;
                }
            }

            if (addFace2) {
                // The Y faces use the orderings of X and Z; with both ascending, face 2 gets -1.
                sign = xAscending == zAscending ? -1.0F : 1.0F;

                for (int vertex = 0; vertex < 4; vertex++) {
                    this.normalArray[normalIndex++] = 0.0F;
                    this.normalArray[normalIndex++] = sign;
                    this.normalArray[normalIndex++] = 0.0F;
                }
            }

            if (addFace3) {
                sign = xAscending == zAscending ? 1.0F : -1.0F;

                for (int vertex = 0; vertex < 4; vertex++) {
                    this.normalArray[normalIndex++] = 0.0F;
                    this.normalArray[normalIndex++] = sign;
                    this.normalArray[normalIndex++] = 0.0F;
                }
            }

            if (addFace4) {
                // The Z faces use the orderings of X and Y; with both ascending, face 4 gets -1
                // and face 5 gets +1.
                sign = xAscending == yAscending ? -1.0F : 1.0F;

                for (int vertex = 0; vertex < 4; vertex++) {
                    this.normalArray[normalIndex++] = 0.0F;
                    this.normalArray[normalIndex++] = 0.0F;
                    this.normalArray[normalIndex++] = sign;
                }
            }

            if (addFace5) {
                sign = xAscending == yAscending ? 1.0F : -1.0F;

                for (int vertex = 0; vertex < 4; vertex++) {
                    this.normalArray[normalIndex++] = 0.0F;
                    this.normalArray[normalIndex++] = 0.0F;
                    this.normalArray[normalIndex++] = sign;
                }
            }
        }

        // Each face needs two triangles of three indices. Faces are counted in the order they were
        // written, not by face number, so the indices match the packed vertex blocks whatever
        // flags were set.
        this.indiceArray = new int[faceCount * 2 * 3];
        // numIndices is reset here and ends at faceCount * 6, the full length of indiceArray.
        this.numIndices = 0;
        int firstVertex = 0;

        for (face = 0; face < faceCount; face++) {
            // For the second written face, firstVertex is 4, giving 6,5,4 and 4,7,6; the two
            // triangles share the diagonal between corners 0 and 2.
            this.indiceArray[this.numIndices++] = firstVertex + 2;
            this.indiceArray[this.numIndices++] = firstVertex + 1;
            this.indiceArray[this.numIndices++] = firstVertex + 0;
            this.indiceArray[this.numIndices++] = firstVertex + 0;
            this.indiceArray[this.numIndices++] = firstVertex + 3;
            this.indiceArray[this.numIndices++] = firstVertex + 2;
            firstVertex += 4;
        }
    }

    /**
     * Gives the same box as the main constructor, with all six faces always included.
     */
    public cube(double minX, double maxX, double minY, double maxY, double minZ, double maxZ, boolean useNormal, boolean useUV) {
        this(minX, maxX, minY, maxY, minZ, maxZ, true, true, true, true, true, true, useNormal, useUV);
    }

    /**
     * Builds a box centred on the origin with half-extents x, y and z. For example, (1, 2, 3)
     * spans -1 to 1, -2 to 2 and -3 to 3. Negative arguments swap each min and max bound.
     */
    public cube(double x, double y, double z, boolean useNormal, boolean useUV) {
        this(-x, x, -y, y, -z, z, true, true, true, true, true, true, useNormal, useUV);
    }

    /**
     * The eight corners are shared between faces. A corner used by three faces can hold only one
     * normal and one UV, so this constructor sets neither and writes only 8 positions and 36
     * indices (12 triangles). Corners 0 to 3 go around the +z plane at (-x,y), (x,y), (x,-y),
     * (-x,-y), and corners 4 to 7 repeat that pattern at -z.
     */
    public cube(double x, double y, double z) {
        this.numVertices = 8;
        this.locArray = new float[this.numVertices * 3];
        this.locArray[0] = (float) (-x);
        this.locArray[1] = (float) (y);
        this.locArray[2] = (float) (z);
        this.locArray[3] = (float) (x);
        this.locArray[4] = (float) (y);
        this.locArray[5] = (float) (z);
        this.locArray[6] = (float) (x);
        this.locArray[7] = (float) (-y);
        this.locArray[8] = (float) (z);
        this.locArray[9] = (float) (-x);
        this.locArray[10] = (float) (-y);
        this.locArray[11] = (float) (z);
        this.locArray[12] = (float) (-x);
        this.locArray[13] = (float) (y);
        this.locArray[14] = (float) (-z);
        this.locArray[15] = (float) (x);
        this.locArray[16] = (float) (y);
        this.locArray[17] = (float) (-z);
        this.locArray[18] = (float) (x);
        this.locArray[19] = (float) (-y);
        this.locArray[20] = (float) (-z);
        this.locArray[21] = (float) (-x);
        this.locArray[22] = (float) (-y);
        this.locArray[23] = (float) (-z);
        // Each pair of triangles covers one side, in the order +z, -z, +y, -y, -x, +x. With
        // positive x, y and z, every triangle winds counterclockwise when seen from outside. For
        // the first triangle, (v1-v2) x (v0-v2) = (0,2y,0) x (-2x,2y,0) = (0,0,4xy), which points
        // along +z.
        this.indiceArray = new int[36];
        this.indiceArray[this.numIndices++] = 2;
        this.indiceArray[this.numIndices++] = 1;
        this.indiceArray[this.numIndices++] = 0;
        this.indiceArray[this.numIndices++] = 0;
        this.indiceArray[this.numIndices++] = 3;
        this.indiceArray[this.numIndices++] = 2;
        // The -z side runs 4,5,6 and 6,7,4, the opposite direction to the +z order, so that this
        // side also faces outward.
        this.indiceArray[this.numIndices++] = 4;
        this.indiceArray[this.numIndices++] = 5;
        this.indiceArray[this.numIndices++] = 6;
        this.indiceArray[this.numIndices++] = 6;
        this.indiceArray[this.numIndices++] = 7;
        this.indiceArray[this.numIndices++] = 4;
        // The +y side uses corners 0, 1, 4 and 5.
        this.indiceArray[this.numIndices++] = 4;
        this.indiceArray[this.numIndices++] = 0;
        this.indiceArray[this.numIndices++] = 1;
        this.indiceArray[this.numIndices++] = 1;
        this.indiceArray[this.numIndices++] = 5;
        this.indiceArray[this.numIndices++] = 4;
        // The -y side uses corners 2, 3, 6 and 7.
        this.indiceArray[this.numIndices++] = 6;
        this.indiceArray[this.numIndices++] = 2;
        this.indiceArray[this.numIndices++] = 3;
        this.indiceArray[this.numIndices++] = 3;
        this.indiceArray[this.numIndices++] = 7;
        this.indiceArray[this.numIndices++] = 6;
        // The -x side uses corners 0, 3, 4 and 7.
        this.indiceArray[this.numIndices++] = 7;
        this.indiceArray[this.numIndices++] = 3;
        this.indiceArray[this.numIndices++] = 0;
        this.indiceArray[this.numIndices++] = 0;
        this.indiceArray[this.numIndices++] = 4;
        this.indiceArray[this.numIndices++] = 7;
        // The +x side uses corners 1, 2, 5 and 6.
        this.indiceArray[this.numIndices++] = 5;
        this.indiceArray[this.numIndices++] = 1;
        this.indiceArray[this.numIndices++] = 2;
        this.indiceArray[this.numIndices++] = 2;
        this.indiceArray[this.numIndices++] = 6;
        this.indiceArray[this.numIndices++] = 5;
    }
}
