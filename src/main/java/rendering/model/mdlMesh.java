/*
 * Holds one mesh as parallel per-vertex streams in flat arrays (locations, UVs, normals, tangents,
 * bone indices and weights, smoothing ids), each with a count of array elements. These streams are
 * reshaped in step with the index arrays of the model groups whose meshIndex names this mesh.
 * Vertex k is entry k of every present stream, so methods that add, drop or reorder vertices
 * rebuild the streams and rewrite group indices in the same pass. Normal and tangent generation
 * read the triangles those indices form. UVs flipped by invertUVs are flipped back before saving,
 * splitting, joining, extracting or tangent generation, and files carry counts before arrays.
 */
package rendering.model;

import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.math.matrix3x3;
import rendering.math.matrix4x4;

public class mdlMesh {
    /**
     * Count tags. Each two-character tag is turned into an int once by fileString.tagToInt, and
     * fileRead compares freader.readTag against these ints. fileWrite emits every nonzero count on
     * the header line before any array, and fileRead allocates each array when its count tag
     * arrives, so in a file the count tags must come before the matching array tags.
     */
    private static int kTagNumLocs = fileString.tagToInt("nl");
    private static int kTagNumUVs = fileString.tagToInt("nu");
    private static int kTagNumNormals = fileString.tagToInt("nn");
    private static int kTagNumTangents = fileString.tagToInt("nt");
    private static int kTagNumBoneIndexes = fileString.tagToInt("nb");
    private static int kTagNumBoneWeights = fileString.tagToInt("nw");
    private static int kTagNumSmooths = fileString.tagToInt("ns");

    /**
     * The array tags pair one-to-one with the count tags above: "vl" carries locArray under "nl",
     * "vu" carries uvArray under "nu", and so on. fileRead sets each count from the number of
     * values the reader returns for its array tag.
     */
    private static int kTagVerticeLocs = fileString.tagToInt("vl");
    private static int kTagVerticeUVs = fileString.tagToInt("vu");
    private static int kTagVerticeNormals = fileString.tagToInt("vn");
    private static int kTagVerticeTangents = fileString.tagToInt("vt");
    private static int kTagVerticeBoneIndexes = fileString.tagToInt("vb");
    private static int kTagVerticeBoneWeights = fileString.tagToInt("vw");
    private static int kTagVerticeSmooths = fileString.tagToInt("vs");

    /**
     * Strides: the number of array elements each vertex owns in a stream. Vertex v occupies
     * elements v*stride through v*stride+stride-1, so vertex 5 sits at locArray[15..17],
     * uvArray[10..11] and tangentArray[20..23]. Many loops rely on kNumLoc equalling kNumNorm and
     * on kNumBoneI equalling kNumBoneW, and use one offset or one size for both streams.
     */
    public static final int kNumLoc = 3;
    public static final int kNumUV = 2;
    public static final int kNumNorm = 3;
    public static final int kNumTan = 4;
    public static final int kNumBoneI = 4;
    public static final int kNumBoneW = 4;
    public static final int kNumSmooth = 1;

    /**
     * fileWrite replaces a null or empty name with "Mesh " plus the index it is given and keeps
     * that name on the object; fileRead takes the name from freader.readData.
     */
    public String meshName = null;
    /**
     * The dynamic flags are only carried over by newCopy; no method in this class reads them to
     * decide anything.
     */
    public boolean dynamicUVs = false;        // doesn't save
    public boolean dynamicTangents = false;
    public boolean dynamicNormals = false;
    public boolean dynamicLocs = false;

    /**
     * Buffer ids are zeroed by dispose and left at 0 in a copy made by newCopy; no method here
     * assigns them any other value.
     */
    public int locBufferID = 0;
    public int uvBufferID = 0;
    public int normalBufferID = 0;
    public int tangentBufferID = 0;
    public int boneIndexBufferID = 0;
    public int boneWeightBufferID = 0;

    /**
     * Counts are numbers of array elements, not of vertices: numLocs 12 means four vertices, and
     * the matching full UV stream has numUVs 8. A stream is treated as absent when its count is 0,
     * and most methods test the count rather than the array reference. Every present stream is
     * expected to describe the same vertices in the same order, so numLocs/3 equals numUVs/2,
     * numTangents/4 and so on.
     */
    public int numLocs = 0;
    public int numUVs = 0;
    public int numNormals = 0;
    public int numTangents = 0;
    public int numBoneIndexes = 0;
    public int numBoneWeights = 0;
    public int numSmooths = 0;
    /**
     * Parallel per-vertex streams indexed through the strides above; a group index k refers to
     * entry k of every stream at once. Loops read only the first count elements, and methods that
     * reshape the mesh replace these arrays with exactly sized new ones rather than resizing them
     * in place.
     */
    public float[] locArray = null;
    public float[] uvArray = null;
    public float[] normalArray = null;
    public float[] tangentArray = null;
    public int[] boneIndexArray = null;
    public float[] boneWeightArray = null;
    /**
     * One smoothing-group id per vertex. createNormals combines normals only between nearby
     * vertices that share the same nonzero id, so 0 means no smoothing; transferSmoothingGroups
     * leaves -1 on vertices that no group index reaches.
     */
    public int[] smoothArray = null;

    /**
     * Axis-aligned bounds of the locations, written only by calculateBounds from float
     * coordinates.
     */
    public double maxZ = 0.0;        // doesn't save
    public double minZ = 0.0;
    public double maxY = 0.0;
    public double minY = 0.0;
    public double maxX = 0.0;
    public double minX = 0.0;
    /**
     * calculateBounds recomputes only while this is false, and applyMatrix clears it after moving
     * the locations; the other methods that change locArray leave it as it was.
     */
    public boolean boundsAreUpToDate = false;

    /**
     * Set by makeSequentialVertices so that a second call does nothing; no method here clears it.
     */
    public boolean sequentialVertices = false;
    /**
     * Toggled each time invertUVs flips the V coordinates. fileWrite, splitMesh, unionMesh,
     * newExtractedMesh and createTangents flip the UVs back first when it is set, so they work on
     * uninverted values; fileRead resets it to false.
     */
    public boolean uvIsInverted = false;        // doesn't save

    /**
     * Heron's formula: with semiperimeter s, the area is sqrt(s(s−a)(s−b)(s−c)). For sides 3, 4
     * and 5, s is 6 and the product is 6·3·2·1 = 36, giving area 6. createNormals calls it with
     * the three edge lengths of each triangle to weight that triangle's face normal.
     */
    public static double areaOfTriangle(double a, double b, double c) {
        double s = (a + b + c) / 2.0;

        return Math.sqrt((s - a) * s * (s - b) * (s - c));
    }

    /**
     * Drops every attribute array and zeroes the counts and buffer ids, so any later loop bounded
     * by a count does nothing. meshName is cleared, but the bounds, the dynamic flags,
     * sequentialVertices and uvIsInverted keep their values.
     */
    public void dispose() {
        this.meshName = null;
        this.locBufferID = 0;
        this.uvBufferID = 0;
        this.normalBufferID = 0;
        this.tangentBufferID = 0;
        this.boneIndexBufferID = 0;
        this.boneWeightBufferID = 0;
        if (this.locArray != null) {
            this.locArray = null;
        }
        if (this.uvArray != null) {
            this.uvArray = null;
        }
        if (this.normalArray != null) {
            this.normalArray = null;
        }
        if (this.tangentArray != null) {
            this.tangentArray = null;
        }
        if (this.boneIndexArray != null) {
            this.boneIndexArray = null;
        }
        if (this.boneWeightArray != null) {
            this.boneWeightArray = null;
        }
        if (this.smoothArray != null) {
            this.smoothArray = null;
        }
        this.numLocs = 0;
        this.numUVs = 0;
        this.numNormals = 0;
        this.numTangents = 0;
        this.numBoneIndexes = 0;
        this.numBoneWeights = 0;
        this.numSmooths = 0;
    }

    /**
     * Builds an independent copy: each stream with a nonzero count gets a new array filled element
     * by element, so editing the copy leaves this mesh untouched. A stream whose count is 0 stays
     * null in the copy. Buffer ids are not carried over and stay 0, while the bounds, flags and
     * name are copied as they are.
     */
    public mdlMesh newCopy() {
        mdlMesh mesh = new mdlMesh();

        mesh.meshName = this.meshName;
        if (this.numLocs != 0) {
            mesh.numLocs = this.numLocs;
            mesh.locArray = new float[this.numLocs];
            for (int i = 0; i < this.numLocs; i++) {
                mesh.locArray[i] = this.locArray[i];
            }
        }
        if (this.numUVs != 0) {
            mesh.numUVs = this.numUVs;
            mesh.uvArray = new float[this.numUVs];
            for (int i = 0; i < this.numUVs; i++) {
                mesh.uvArray[i] = this.uvArray[i];
            }
        }
        if (this.numNormals != 0) {
            mesh.numNormals = this.numNormals;
            mesh.normalArray = new float[this.numNormals];
            for (int i = 0; i < this.numNormals; i++) {
                mesh.normalArray[i] = this.normalArray[i];
            }
        }
        if (this.numTangents != 0) {
            mesh.numTangents = this.numTangents;
            mesh.tangentArray = new float[this.numTangents];
            for (int i = 0; i < this.numTangents; i++) {
                mesh.tangentArray[i] = this.tangentArray[i];
            }
        }
        if (this.numBoneIndexes != 0) {
            mesh.numBoneIndexes = this.numBoneIndexes;
            mesh.boneIndexArray = new int[this.numBoneIndexes];
            for (int i = 0; i < this.numBoneIndexes; i++) {
                mesh.boneIndexArray[i] = this.boneIndexArray[i];
            }
        }
        if (this.numBoneWeights != 0) {
            mesh.numBoneWeights = this.numBoneWeights;
            mesh.boneWeightArray = new float[this.numBoneWeights];
            for (int i = 0; i < this.numBoneWeights; i++) {
                mesh.boneWeightArray[i] = this.boneWeightArray[i];
            }
        }
        if (this.numSmooths != 0) {
            mesh.numSmooths = this.numSmooths;
            mesh.smoothArray = new int[this.numSmooths];
            for (int i = 0; i < this.numSmooths; i++) {
                mesh.smoothArray[i] = this.smoothArray[i];
            }
        }
        mesh.dynamicLocs = this.dynamicLocs;
        mesh.dynamicNormals = this.dynamicNormals;
        mesh.dynamicTangents = this.dynamicTangents;
        mesh.dynamicUVs = this.dynamicUVs;
        mesh.minX = this.minX;
        mesh.maxX = this.maxX;
        mesh.minY = this.minY;
        mesh.maxY = this.maxY;
        mesh.minZ = this.minZ;
        mesh.maxZ = this.maxZ;
        mesh.boundsAreUpToDate = this.boundsAreUpToDate;
        mesh.sequentialVertices = this.sequentialVertices;
        mesh.uvIsInverted = this.uvIsInverted;
        return mesh;
    }

    /**
     * Snaps near-duplicate vertices together without removing any. Every later vertex i is
     * compared with each earlier vertex l. When location, smoothing id, normal and UV all fall
     * within the tolerances, vertex i takes vertex l's location, normal and UV, so the pair then
     * compares equal with ==, the exact test sortMesh uses to weld. Tangents and bone data are
     * neither compared nor overwritten. The result counts matching pairs, not vertices: three
     * vertices A, B and C all within tolerance give the pairs A–B, A–C and B–C, so 3 is returned.
     */
    public int mergeSimilarVertices(float maxLocError, float maxNormalError, float maxUVError) {
        int merged = 0;

        // Lower bound for the per-axis test below; each axis difference must lie in [−maxLocError,
        // maxLocError] before the square root is taken.
        float minLocError = -maxLocError;
        // uv and s are the offsets of vertex l in the UV stream (2 elements per vertex) and the
        // smoothing stream (1 element per vertex); they advance with l after the inner loop.
        int uv = 0;
        int s = 0;
        for (int l = 0; l < this.numLocs; l += 3) {
            // uv2 and s2 start one vertex after l, matching i = l + 3, and advance together with i
            // at the bottom of the inner loop.
            int uv2 = uv + 2;
            int s2 = s + 1;
            for (int i = l + 3; i < this.numLocs; i += 3) {
                boolean mergeVertex = false;
                // stays true while every compared distance is exactly zero
                boolean identical = true;
                float lx = this.locArray[i + 0] - this.locArray[l + 0];
                // The per-axis box test rejects most pairs cheaply before the square root. A pair
                // inside the box can still fail the sphere test: an offset of e on all three axes
                // gives a distance of e·√3, which exceeds maxLocError when e equals it.
                if (lx <= maxLocError && lx >= minLocError) {
                    float ly = this.locArray[i + 1] - this.locArray[l + 1];
                    if (ly <= maxLocError && ly >= minLocError) {
                        float lz = this.locArray[i + 2] - this.locArray[l + 2];
                        if (lz <= maxLocError && lz >= minLocError) {
                            float locDist = (float) Math.sqrt(lx * lx + ly * ly + lz * lz);
                            if (locDist <= maxLocError) {
                                mergeVertex = true;
                                if (locDist != 0.0f) {
                                    identical = false;
                                }
                            }
                        }
                    }
                }
                if (mergeVertex) {
                    // Differing smoothing ids veto the merge outright; the normals are compared
                    // only when the ids agree or the mesh has none.
                    if (this.numSmooths > 0 && this.smoothArray[s2] != this.smoothArray[s]) {
                        mergeVertex = false;
                    } else if (this.numNormals > 0) {
                        // Normals use the location offsets i and l directly, because both streams
                        // have 3 elements per vertex.
                        float nx = this.normalArray[i + 0] - this.normalArray[l + 0];
                        if (nx > maxNormalError || nx < (-maxNormalError)) {
                            mergeVertex = false;
                        } else {
                            float ny = this.normalArray[i + 1] - this.normalArray[l + 1];
                            if (ny > maxNormalError || ny < (-maxNormalError)) {
                                mergeVertex = false;
                            } else {
                                float nz = this.normalArray[i + 2] - this.normalArray[l + 2];
                                if (nz > maxNormalError || nz < (-maxNormalError)) {
                                    mergeVertex = false;
                                } else {
                                    // Like the locations, normals pass a per-axis test and then a
                                    // Euclidean one; a nonzero but tolerated difference marks the
                                    // pair as not identical, so the values are overwritten below.
                                    float normalDist = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                                    if (normalDist > maxNormalError) {
                                        mergeVertex = false;
                                    } else if (normalDist != 0.0f) {
                                        identical = false;
                                    }
                                }
                            }
                        }
                    }
                    // UVs are compared only if the pair has passed every earlier test, again axis
                    // by axis first and then by distance.
                    if (mergeVertex && this.numUVs > 0) {
                        float ux = this.uvArray[uv2 + 0] - this.uvArray[uv + 0];
                        if (ux > maxUVError || ux < (-maxUVError)) {
                            mergeVertex = false;
                        } else {
                            float uy = this.uvArray[uv2 + 1] - this.uvArray[uv + 1];
                            if (uy > maxUVError || uy < (-maxUVError)) {
                                mergeVertex = false;
                            } else {
                                float uvDist = (float) Math.sqrt(ux * ux + uy * uy);
                                if (uvDist > maxUVError) {
                                    mergeVertex = false;
                                } else if (uvDist != 0.0f) {
                                    identical = false;
                                }
                            }
                        }
                    }
                }
                if (mergeVertex) {
                    merged++;
                    // Identical pairs are still counted, but there is nothing to copy. The earlier
                    // vertex's values are copied rather than averaged, so later comparisons
                    // against vertex i see the snapped values.
                    if (!identical) {
                        this.locArray[i + 0] = this.locArray[l + 0];
                        this.locArray[i + 1] = this.locArray[l + 1];
                        this.locArray[i + 2] = this.locArray[l + 2];
                        if (this.numNormals > 0) {
                            this.normalArray[i + 0] = this.normalArray[l + 0];
                            this.normalArray[i + 1] = this.normalArray[l + 1];
                            this.normalArray[i + 2] = this.normalArray[l + 2];
                        }
                        if (this.numUVs > 0) {
                            this.uvArray[uv2 + 0] = this.uvArray[uv + 0];
                            this.uvArray[uv2 + 1] = this.uvArray[uv + 1];
                        }
                    }
                }
                uv2 += 2;
                s2++;
            }
            uv += 2;
            s++;
        }
        return merged;
    }

    /**
     * Gives the groups of this mesh a single shared index per corner and rebuilds the vertex
     * streams to match. A group may hold separate index arrays for locations, UVs and normals
     * (indicesLocs, indicesUVs, indicesNormals) or one shared indiceArray. Each corner becomes an
     * output vertex, or reuses an earlier one whose location, UV, normal and smoothing id are
     * exactly equal, so vertices can be welded across groups of the same mesh. With compress false
     * and no separate UV or normal indices, it only moves indicesLocs into indiceArray.
     */
    public void sortMesh(mdlModel model, int meshIndex, boolean compress) {
        // Separate index arrays for a stream that is empty in this mesh are dropped first, so the
        // scan and the rebuild below never index an empty stream through them.
        for (int i = 0; i < model.numGroups; i++) {
            mdlGroup group = model.groupArray[i];
            if (group.meshIndex == meshIndex) {

                if (this.numLocs == 0 && group.indicesLocs != null) {
                    group.indicesLocs = null;
                }
                if (this.numUVs == 0 && group.indicesUVs != null) {
                    group.indicesUVs = null;
                }
                if (this.numNormals == 0 && group.indicesNormals != null) {
                    group.indicesNormals = null;
                }
            }
        }
        // hasLocIndices and hasIndices record whether a group seen by the scan has separate
        // location indices or a shared index array. sameIndices turns false at the first group
        // with separate UV or normal indices, where the scan stops.
        boolean hasLocIndices = false;
        boolean hasIndices = false;
        // true when no group of this mesh uses separate uv or normal indices
        boolean sameIndices = true;
        for (int i2 = 0; i2 < model.numGroups; i2++) {
            mdlGroup group2 = model.groupArray[i2];
            if (group2.meshIndex == meshIndex) {
                if (group2.indicesLocs != null) {
                    hasLocIndices = true;
                }
                if (group2.indiceArray != null) {
                    hasIndices = true;
                }
                if (group2.indicesUVs != null || group2.indicesNormals != null) {
                    sameIndices = false;
                    break;
                }
            }
        }
        // Without separate location indices there is nothing to weld unless compress is asked for
        // over shared indices. In that case, when no group has separate UV or normal indices, each
        // shared index array is copied into location indices, and into normal and UV indices for
        // streams that exist, and is then dropped, so the welding pass below treats these groups
        // like groups with separate indices.
        if (!hasLocIndices) {
            if (!compress || !hasIndices) {
                return;
            }
            if (sameIndices) {
                for (int i5 = 0; i5 < model.numGroups; i5++) {
                    mdlGroup group5 = model.groupArray[i5];
                    if (group5.meshIndex == meshIndex && group5.indiceArray != null) {
                        group5.indicesLocs = new int[group5.numIndices];
                        for (int k3 = 0; k3 < group5.numIndices; k3++) {
                            group5.indicesLocs[k3] = group5.indiceArray[k3];
                        }
                        if (this.numNormals != 0) {
                            group5.indicesNormals = new int[group5.numIndices];
                            for (int k4 = 0; k4 < group5.numIndices; k4++) {
                                group5.indicesNormals[k4] = group5.indiceArray[k4];
                            }
                        }
                        if (this.numUVs != 0) {
                            group5.indicesUVs = new int[group5.numIndices];
                            for (int k5 = 0; k5 < group5.numIndices; k5++) {
                                group5.indicesUVs[k5] = group5.indiceArray[k5];
                            }
                        }
                        group5.indiceArray = null;
                    }
                }
            }
        }

        // Without compression and without separate UV or normal indices, every stream is already
        // addressed by the location index, so that index simply becomes the shared indiceArray and
        // the vertex streams stay as they are.
        if (sameIndices && !compress) {
            for (int i15 = 0; i15 < model.numGroups; i15++) {
                mdlGroup group7 = model.groupArray[i15];
                if (group7.meshIndex == meshIndex && group7.indicesLocs != null) {
                    group7.indiceArray = new int[group7.numIndices];
                    for (int j4 = 0; j4 < group7.numIndices; j4++) {
                        group7.indiceArray[j4] = group7.indicesLocs[j4];
                    }
                    group7.indicesLocs = null;
                }
            }
            return;
        }

        // Capacity of the output buffers, counted in vertices: nine per input vertex. A mesh with
        // numLocs 30 has 10 vertices, so size is 90 vertices and locTemp holds 270 floats. The
        // welding pass appends one output vertex for each corner that finds no match.
        int size = (this.numLocs / 3) * 9;
        float[] locTemp = new float[(size * 3)];
        float[] uvTemp = this.numUVs != 0 ? new float[(size * 2)] : null;
        float[] normalTemp = this.numNormals != 0 ? new float[(size * 3)] : null;
        float[] tangentTemp = this.numTangents != 0 ? new float[(size * 4)] : null;
        int[] boneIndexTemp = this.numBoneIndexes != 0 ? new int[(size * 4)] : null;
        float[] boneWeightTemp = this.numBoneWeights != 0 ? new float[(size * 4)] : null;
        // smoothTemp is allocated even without smoothing ids, because the match test below always
        // compares smoothing ids; output vertices then all carry 0.
        int[] smoothTemp = new int[size];
        int numLocs2 = 0;
        int numUVs2 = 0;
        int numNormals2 = 0;
        int numTangents2 = 0;
        int numBoneIndexes2 = 0;
        int numBoneWeights2 = 0;
        int numSmooths2 = 0;
        int newNumPoints = 0;
        for (int i6 = 0; i6 < model.numGroups; i6++) {
            mdlGroup group6 = model.groupArray[i6];
            if (group6.meshIndex == meshIndex && group6.indicesLocs != null) {
                // Each input corner produces exactly one output index, so newNumIndices2 ends
                // equal to numIndices; the buffers are sized for twice that.
                int[] newIndicesTemp = new int[(group6.numIndices * 2)];
                int[] smoothGroupTemp = group6.smoothGroupArray != null ? new int[(group6.numIndices * 2)] : null;
                int newNumIndices2 = 0;
                for (int j = 0; j < group6.numIndices; j++) {
                    int l = group6.indicesLocs[j] * kNumLoc;
                    float lx = this.locArray[l + 0];
                    float ly = this.locArray[l + 1];
                    float lz = this.locArray[l + 2];
                    int foundIndex = -1;
                    // Linear search over every output vertex created so far, including those from
                    // groups of this mesh processed earlier, since numLocs2 is not reset between
                    // groups. Locations must match exactly with ==, which mergeSimilarVertices can
                    // prepare by snapping near-duplicates.
                    for (int k5 = 0; k5 < numLocs2; k5 += 3) {
                        if (locTemp[k5 + 0] == lx && locTemp[k5 + 1] == ly && locTemp[k5 + 2] == lz) {
                            int vertex = k5 / 3;
                            boolean same = true;
                            // UVs and normals are compared only when the group has its own index
                            // array for them. uvTemp is addressed by output vertex times kNumUV,
                            // while normalTemp can reuse the location offset k5 because both
                            // streams have 3 elements per vertex.
                            if (group6.indicesUVs != null) {
                                int k6 = group6.indicesUVs[j] * kNumUV;
                                if (uvTemp[(vertex * kNumUV) + 0] != this.uvArray[k6 + 0]
                                        || uvTemp[(vertex * kNumUV) + 1] != this.uvArray[k6 + 1]) {
                                    same = false;
                                }
                            }
                            if (same && group6.indicesNormals != null) {
                                int k7 = group6.indicesNormals[j] * kNumNorm;
                                if (normalTemp[k5 + 0] != this.normalArray[k7 + 0] || normalTemp[k5 + 1] != this.normalArray[k7 + 1] || normalTemp[k5 + 2] != this.normalArray[k7 + 2]) {
                                    same = false;
                                }
                            }
                            if (same) {
                                int smoothIndex = group6.indicesLocs[j];
                                // A corner's smoothing id comes from the mesh's per-vertex stream
                                // if present, else from the group's per-corner smoothGroupArray,
                                // else 0; a new vertex appended below takes its id in the same
                                // order.
                                int smoothGroup = this.numSmooths != 0 ? this.smoothArray[smoothIndex] : group6.smoothGroupArray != null ? group6.smoothGroupArray[j] : 0;
                                if (smoothTemp[vertex] == smoothGroup) {
                                    foundIndex = vertex;
                                    break;
                                }
                            }
                        }
                    }
                    // The per-corner smoothing id is kept in step with the new index list whether
                    // the corner reuses a vertex or creates one.
                    if (foundIndex != -1) {
                        if (smoothGroupTemp != null) {
                            smoothGroupTemp[newNumIndices2] = group6.smoothGroupArray[j];
                        }
                        newIndicesTemp[newNumIndices2] = foundIndex;
                        newNumIndices2++;
                    } else {
                        if (smoothGroupTemp != null) {
                            smoothGroupTemp[newNumIndices2] = group6.smoothGroupArray[j];
                        }
                        // A new output vertex takes its location through indicesLocs, its UV and
                        // normal through their own index arrays when present and otherwise through
                        // indicesLocs, and its tangent and bone data through indicesLocs. For
                        // example, a corner with location index 4 and UV index 9 gets old
                        // locations 12..14 and old UVs 18..19.
                        newIndicesTemp[newNumIndices2] = newNumPoints;
                        newNumIndices2++;
                        newNumPoints++;
                        int k8 = group6.indicesLocs[j] * kNumLoc;
                        locTemp[numLocs2 + 0] = this.locArray[k8 + 0];
                        locTemp[numLocs2 + 1] = this.locArray[k8 + 1];
                        locTemp[numLocs2 + 2] = this.locArray[k8 + 2];
                        numLocs2 += 3;
                        if (uvTemp != null) {
                            int k9 = group6.indicesUVs == null ? group6.indicesLocs[j] : group6.indicesUVs[j];
                            uvTemp[numUVs2 + 0] = this.uvArray[(k9 * kNumUV) + 0];
                            uvTemp[numUVs2 + 1] = this.uvArray[(k9 * kNumUV) + 1];
                            numUVs2 += 2;
                        }
                        if (normalTemp != null) {
                            int k10 = group6.indicesNormals == null ? group6.indicesLocs[j] : group6.indicesNormals[j];
                            normalTemp[numNormals2 + 0] = this.normalArray[(k10 * kNumNorm) + 0];
                            normalTemp[numNormals2 + 1] = this.normalArray[(k10 * kNumNorm) + 1];
                            normalTemp[numNormals2 + 2] = this.normalArray[(k10 * kNumNorm) + 2];
                            numNormals2 += 3;
                        }
                        if (tangentTemp != null) {
                            int m = group6.indicesLocs[j] * kNumTan;
                            tangentTemp[numTangents2 + 0] = this.tangentArray[m + 0];
                            tangentTemp[numTangents2 + 1] = this.tangentArray[m + 1];
                            tangentTemp[numTangents2 + 2] = this.tangentArray[m + 2];
                            tangentTemp[numTangents2 + 3] = this.tangentArray[m + 3];
                            numTangents2 += 4;
                        }
                        if (boneIndexTemp != null) {
                            int m2 = group6.indicesLocs[j] * kNumBoneI;
                            boneIndexTemp[numBoneIndexes2 + 0] = this.boneIndexArray[m2 + 0];
                            boneIndexTemp[numBoneIndexes2 + 1] = this.boneIndexArray[m2 + 1];
                            boneIndexTemp[numBoneIndexes2 + 2] = this.boneIndexArray[m2 + 2];
                            boneIndexTemp[numBoneIndexes2 + 3] = this.boneIndexArray[m2 + 3];
                            numBoneIndexes2 += 4;
                        }
                        if (boneWeightTemp != null) {
                            int m3 = group6.indicesLocs[j] * kNumBoneW;
                            boneWeightTemp[numBoneWeights2 + 0] = this.boneWeightArray[m3 + 0];
                            boneWeightTemp[numBoneWeights2 + 1] = this.boneWeightArray[m3 + 1];
                            boneWeightTemp[numBoneWeights2 + 2] = this.boneWeightArray[m3 + 2];
                            boneWeightTemp[numBoneWeights2 + 3] = this.boneWeightArray[m3 + 3];
                            numBoneWeights2 += 4;
                        }
                        int smoothIndex = group6.indicesLocs[j];
                        if (this.numSmooths != 0) {
                            smoothTemp[numSmooths2] = this.smoothArray[smoothIndex];
                            numSmooths2++;
                        } else if (group6.smoothGroupArray != null) {
                            smoothTemp[numSmooths2] = group6.smoothGroupArray[j];
                            numSmooths2++;
                        } else {
                            smoothTemp[numSmooths2] = 0;
                            numSmooths2++;
                        }
                    }
                }
                // The separate index arrays are discarded; from here on the group is addressed
                // only through indiceArray and its numIndices.
                if (group6.indicesLocs != null) {
                    group6.indicesLocs = null;
                }
                if (group6.indicesUVs != null) {
                    group6.indicesUVs = null;
                }
                if (group6.indicesNormals != null) {
                    group6.indicesNormals = null;
                }
                group6.numIndices = newNumIndices2;
                if (smoothGroupTemp != null) {
                    group6.smoothGroupArray = new int[newNumIndices2];
                    for (int j2 = 0; j2 < newNumIndices2; j2++) {
                        group6.smoothGroupArray[j2] = smoothGroupTemp[j2];
                    }
                }
                group6.indiceArray = new int[newNumIndices2];
                for (int j3 = 0; j3 < newNumIndices2; j3++) {
                    group6.indiceArray[j3] = newIndicesTemp[j3];
                }
            }
        }
        // The buffers are copied into exactly sized arrays. numUVs, numNormals and the other
        // counts are replaced only for streams that existed, and smoothArray is rewritten only
        // when the mesh already had per-vertex smoothing ids; per-corner ids stay in the groups'
        // smoothGroupArray.
        this.locArray = new float[numLocs2];
        for (int i8 = 0; i8 < numLocs2; i8++) {
            this.locArray[i8] = locTemp[i8];
        }
        this.numLocs = numLocs2;
        if (uvTemp != null) {
            this.uvArray = new float[numUVs2];
            for (int i9 = 0; i9 < numUVs2; i9++) {
                this.uvArray[i9] = uvTemp[i9];
            }
            this.numUVs = numUVs2;
        }
        if (normalTemp != null) {
            this.normalArray = new float[numNormals2];
            for (int i10 = 0; i10 < numNormals2; i10++) {
                this.normalArray[i10] = normalTemp[i10];
            }
            this.numNormals = numNormals2;
        }
        if (tangentTemp != null) {
            this.tangentArray = new float[numTangents2];
            for (int i11 = 0; i11 < numTangents2; i11++) {
                this.tangentArray[i11] = tangentTemp[i11];
            }
            this.numTangents = numTangents2;
        }
        if (boneIndexTemp != null) {
            this.boneIndexArray = new int[numBoneIndexes2];
            for (int i12 = 0; i12 < numBoneIndexes2; i12++) {
                this.boneIndexArray[i12] = boneIndexTemp[i12];
            }
            this.numBoneIndexes = numBoneIndexes2;
        }
        if (boneWeightTemp != null) {
            this.boneWeightArray = new float[numBoneWeights2];
            for (int i13 = 0; i13 < numBoneWeights2; i13++) {
                this.boneWeightArray[i13] = boneWeightTemp[i13];
            }
            this.numBoneWeights = numBoneWeights2;
        }
        if (this.numSmooths != 0) {
            this.smoothArray = new int[numSmooths2];
            for (int i14 = 0; i14 < numSmooths2; i14++) {
                this.smoothArray[i14] = smoothTemp[i14];
            }
            this.numSmooths = numSmooths2;
        }
    }

    /**
     * Splits this mesh by vertex number: the first half of the vertices stays here and the rest
     * move to a new mesh inserted at meshIndex + 1. Every non-empty group of this mesh gets a
     * partner group right after it that refers to the new mesh, and each triangle goes to
     * whichever half owns at least two of its corners. A corner owned by the other half is served
     * by a copy of that vertex appended to the receiving mesh. Only the location, UV, normal and
     * smoothing streams are split.
     */
    public void splitMesh(mdlModel model, int meshIndex) {
        // Fewer than six vertices (18 location floats) are not split.
        if (this.numLocs < 18) {
            return;
        }
        // UVs are flipped back first, so both halves hold uninverted UVs and the flag is false on
        // both, matching the new mesh's default.
        if (this.uvIsInverted) {
            invertUVs();
        }
        // The mesh array is rebuilt one longer, with the new mesh at meshIndex2 and every later
        // mesh shifted up by one.
        int meshIndex2 = meshIndex + 1;
        mdlMesh[] meshArray = new mdlMesh[(model.numMeshes + 1)];
        mdlMesh mesh1 = new mdlMesh();
        meshArray[meshIndex2] = mesh1;
        for (int i = 0; i < meshIndex2; i++) {
            meshArray[i] = model.meshArray[i];
        }
        for (int i2 = meshIndex2; i2 < model.numMeshes; i2++) {
            meshArray[i2 + 1] = model.meshArray[i2];
        }
        model.meshArray = meshArray;
        model.numMeshes++;
        // Groups that pointed at a shifted mesh are renumbered so they keep pointing at the same
        // mesh object. This runs before the split loop, so the groups of this mesh still carry
        // meshIndex when that loop looks for them.
        for (int i3 = 0; i3 < model.numGroups; i3++) {
            if (model.groupArray[i3].meshIndex >= meshIndex2) {
                model.groupArray[i3].meshIndex++;
            }
        }
        // found1CopyCount vertices stay in the first half and found2CopyCount go to the second.
        // With numLocs 30 there are 10 vertices, split 5 and 5; with numLocs 33 there are 11,
        // split 5 and 6.
        int found1CopyCount = (this.numLocs / 3) / 2;
        int found2CopyCount = (this.numLocs / 3) - found1CopyCount;
        // found2Copy lists the second-half vertices that first-half triangles need, in first-use
        // order, and found1Copy does the reverse. Each vertex can appear at most once, so the half
        // sizes bound the arrays. lowestCopies and highestCopies count their entries and are not
        // reset between groups, so a copy made for one group is reused by later groups.
        int[] found2Copy = new int[found2CopyCount];
        int[] found1Copy = new int[found1CopyCount];
        int lowestCopies = 0;
        int highestCopies = 0;
        for (int i4 = 0; i4 < model.numGroups; i4++) {
            mdlGroup group = model.groupArray[i4];
            // The partner group is inserted at i4 + 1 and receives meshIndex2 below before the
            // loop reaches it, so the loop skips it instead of splitting it again.
            if (group.meshIndex == meshIndex && group.numIndices != 0) {
                int newGroupIndex = i4 + 1;
                mdlGroup[] groupArray = new mdlGroup[(model.numGroups + 1)];
                mdlGroup group2 = new mdlGroup();
                groupArray[newGroupIndex] = group2;
                for (int i5 = 0; i5 < newGroupIndex; i5++) {
                    groupArray[i5] = model.groupArray[i5];
                }
                for (int i6 = newGroupIndex; i6 < model.numGroups; i6++) {
                    groupArray[i6 + 1] = model.groupArray[i6];
                }
                model.groupArray = groupArray;
                model.numGroups++;
                // The new index arrays are sized for the whole group because every triangle could
                // land on the same side.
                int[] newIndexArray1 = new int[group.numIndices];
                int[] newIndexArray2 = new int[group.numIndices];
                int[] newSmoothArray1 = null;
                int[] newSmoothArray2 = null;
                if (group.smoothGroupArray != null) {
                    newSmoothArray1 = new int[group.numIndices];
                    newSmoothArray2 = new int[group.numIndices];
                }
                int copiedCount1 = 0;
                int copiedCount2 = 0;
                int j = 0;
                // Indices are read as consecutive triples, one triangle each.
                while (j < group.numIndices) {
                    // count how many corners of the triangle lie in the first half
                    int found1s = 0;
                    if (group.indiceArray[j + 0] < found1CopyCount) {
                        found1s = 0 + 1;
                    }
                    if (group.indiceArray[j + 1] < found1CopyCount) {
                        found1s++;
                    }
                    if (group.indiceArray[j + 2] < found1CopyCount) {
                        found1s++;
                    }
                    int nextJ = j + 3;
                    // Majority rule: two or three corners in the first half keep the triangle in
                    // this group, otherwise it goes to the partner group. With found1CopyCount 5,
                    // the triangle (1, 7, 8) has one first-half corner and goes to the partner
                    // group.
                    if (found1s > 1) {
                        for (int k = j; k < j + 3; k++) {
                            if (group.smoothGroupArray != null) {
                                newSmoothArray1[copiedCount1] = group.smoothGroupArray[k];
                            }
                            // A second-half corner in a first-half triangle is mapped to its slot
                            // in found2Copy, adding the vertex there on first use, and its new
                            // index is found1CopyCount plus that slot, which points into the
                            // copies appended after the first half. Corners already in the first
                            // half keep their index.
                            if (group.indiceArray[k] >= found1CopyCount) {
                                int l = 0;
                                while (true) {
                                    if (l >= lowestCopies) {
                                        l = lowestCopies;
                                        break;
                                    } else if (found2Copy[l] == group.indiceArray[k]) {
                                        break;
                                    } else {
                                        l++;
                                    }
                                }
                                if (l == lowestCopies) {
                                    found2Copy[lowestCopies] = group.indiceArray[k];
                                    lowestCopies++;
                                }
                                newIndexArray1[copiedCount1] = l + found1CopyCount;
                                copiedCount1++;
                            } else {
                                newIndexArray1[copiedCount1] = group.indiceArray[k];
                                copiedCount1++;
                            }
                        }
                    } else {
                        for (int k2 = j; k2 < j + 3; k2++) {
                            if (group.smoothGroupArray != null) {
                                newSmoothArray2[copiedCount2] = group.smoothGroupArray[k2];
                            }
                            // In the partner group, second-half corners shift down by
                            // found1CopyCount and first-half corners map to found2CopyCount plus
                            // their slot in found1Copy. Continuing the example with halves of 5
                            // and 5, (1, 7, 8) becomes (5, 2, 3) when vertex 1 takes slot 0.
                            if (group.indiceArray[k2] < found1CopyCount) {
                                int l2 = 0;
                                while (true) {
                                    if (l2 >= highestCopies) {
                                        l2 = highestCopies;
                                        break;
                                    } else if (found1Copy[l2] == group.indiceArray[k2]) {
                                        break;
                                    } else {
                                        l2++;
                                    }
                                }
                                if (l2 == highestCopies) {
                                    found1Copy[highestCopies] = group.indiceArray[k2];
                                    highestCopies++;
                                }
                                newIndexArray2[copiedCount2] = l2 + found2CopyCount;
                                copiedCount2++;
                            } else {
                                newIndexArray2[copiedCount2] = group.indiceArray[k2] - found1CopyCount;
                                copiedCount2++;
                            }
                        }
                    }
                    j = nextJ;
                }
                // Each index list is trimmed to the entries written, and the per-corner smoothing
                // ids follow the same split.
                group.indiceArray = new int[copiedCount1];
                group.numIndices = copiedCount1;
                for (int m = 0; m < copiedCount1; m++) {
                    group.indiceArray[m] = newIndexArray1[m];
                }
                if (group.smoothGroupArray != null) {
                    group.smoothGroupArray = new int[copiedCount1];
                    for (int m2 = 0; m2 < copiedCount1; m2++) {
                        group.smoothGroupArray[m2] = newSmoothArray1[m2];
                    }
                }
                group2.indiceArray = new int[copiedCount2];
                group2.numIndices = copiedCount2;
                for (int m3 = 0; m3 < copiedCount2; m3++) {
                    group2.indiceArray[m3] = newIndexArray2[m3];
                }
                if (group.smoothGroupArray != null) {
                    group2.smoothGroupArray = new int[copiedCount2];
                    for (int m4 = 0; m4 < copiedCount2; m4++) {
                        group2.smoothGroupArray[m4] = newSmoothArray2[m4];
                    }
                }
                // The partner group shares the material and name of its source, with " (split)"
                // appended to a non-null name.
                group2.meshIndex = meshIndex2;
                group2.materialIndex = group.materialIndex;
                group2.materialName = group.materialName;
                group2.groupName = group.groupName;
                if (!(group2.groupName == null)) {
                    group2.groupName += " (split)";
                }
            }
        }
        // The first mesh is laid out as the original first half followed by the copies listed in
        // found2Copy; the second mesh holds the original second half followed by the copies listed
        // in found1Copy. The UV, normal and smoothing streams below repeat this layout with their
        // own strides.
        int newCopy1VertCount = found1CopyCount + lowestCopies;
        int newLocCount1 = newCopy1VertCount * kNumLoc;
        float[] newLoc1 = new float[newLocCount1];
        int newCopy2VertCount = found2CopyCount + highestCopies;
        int newLocCount2 = newCopy2VertCount * kNumLoc;
        float[] newLoc2 = new float[newLocCount2];
        int endCopy1NumLocs = found1CopyCount * kNumLoc;
        for (int i7 = 0; i7 < endCopy1NumLocs; i7++) {
            newLoc1[i7] = this.locArray[i7];
        }
        int k3 = endCopy1NumLocs;
        for (int i8 = 0; i8 < lowestCopies; i8++) {
            int i9 = found2Copy[i8] * kNumLoc;
            newLoc1[k3 + 0] = this.locArray[i9 + 0];
            newLoc1[k3 + 1] = this.locArray[i9 + 1];
            newLoc1[k3 + 2] = this.locArray[i9 + 2];
            k3 += 3;
        }
        // The tail copy starts at the first location of the second half and runs to the end of the
        // old stream.
        int k4 = endCopy1NumLocs;
        int l3 = 0;
        while (k4 < this.numLocs) {
            newLoc2[l3] = this.locArray[k4];
            l3++;
            k4++;
        }
        for (int i10 = 0; i10 < highestCopies; i10++) {
            int i11 = found1Copy[i10] * kNumLoc;
            newLoc2[l3 + 0] = this.locArray[i11 + 0];
            newLoc2[l3 + 1] = this.locArray[i11 + 1];
            newLoc2[l3 + 2] = this.locArray[i11 + 2];
            l3 += 3;
        }
        float[] newUV1 = null;
        float[] newUV2 = null;
        if (this.numUVs > 0) {
            newUV1 = new float[(newCopy1VertCount * kNumUV)];
            newUV2 = new float[(newCopy2VertCount * kNumUV)];
            int endCopy1NumUVs = found1CopyCount * kNumUV;
            for (int i12 = 0; i12 < endCopy1NumUVs; i12++) {
                newUV1[i12] = this.uvArray[i12];
            }
            int k5 = endCopy1NumUVs;
            for (int i13 = 0; i13 < lowestCopies; i13++) {
                int i14 = found2Copy[i13] * kNumUV;
                newUV1[k5 + 0] = this.uvArray[i14 + 0];
                newUV1[k5 + 1] = this.uvArray[i14 + 1];
                k5 += 2;
            }
            int k6 = endCopy1NumUVs;
            int l5 = 0;
            while (k6 < this.numUVs) {
                newUV2[l5] = this.uvArray[k6];
                l5++;
                k6++;
            }
            for (int i15 = 0; i15 < highestCopies; i15++) {
                int i16 = found1Copy[i15] * kNumUV;
                newUV2[l5 + 0] = this.uvArray[i16 + 0];
                newUV2[l5 + 1] = this.uvArray[i16 + 1];
                l5 += 2;
            }
        }
        float[] newNorm1 = null;
        float[] newNorm2 = null;
        if (this.numNormals > 0) {
            // Normal arrays reuse the location sizes, since both streams have 3 elements per
            // vertex.
            newNorm1 = new float[newLocCount1];
            newNorm2 = new float[newLocCount2];
            int endCopy1NumNormals = found1CopyCount * kNumNorm;
            for (int i17 = 0; i17 < endCopy1NumNormals; i17++) {
                newNorm1[i17] = this.normalArray[i17];
            }
            int k7 = endCopy1NumNormals;
            for (int i18 = 0; i18 < lowestCopies; i18++) {
                int i19 = found2Copy[i18] * kNumNorm;
                newNorm1[k7 + 0] = this.normalArray[i19 + 0];
                newNorm1[k7 + 1] = this.normalArray[i19 + 1];
                newNorm1[k7 + 2] = this.normalArray[i19 + 2];
                k7 += 3;
            }
            int k8 = endCopy1NumNormals;
            int l7 = 0;
            while (k8 < this.numNormals) {
                newNorm2[l7] = this.normalArray[k8];
                l7++;
                k8++;
            }
            for (int i20 = 0; i20 < highestCopies; i20++) {
                int i21 = found1Copy[i20] * kNumNorm;
                newNorm2[l7 + 0] = this.normalArray[i21 + 0];
                newNorm2[l7 + 1] = this.normalArray[i21 + 1];
                newNorm2[l7 + 2] = this.normalArray[i21 + 2];
                l7 += 3;
            }
        }
        int[] newSmooth1 = null;
        int[] newSmooth2 = null;
        if (this.numSmooths > 0) {
            newSmooth1 = new int[newCopy1VertCount];
            newSmooth2 = new int[newCopy2VertCount];
            int endCopy1NumSmooths = found1CopyCount * kNumSmooth;
            for (int i22 = 0; i22 < endCopy1NumSmooths; i22++) {
                newSmooth1[i22] = this.smoothArray[i22];
            }
            int k9 = endCopy1NumSmooths;
            for (int i23 = 0; i23 < lowestCopies; i23++) {
                // Smoothing ids have one element per vertex, so the vertex numbers from the copy
                // lists index smoothArray directly.
                newSmooth1[k9] = this.smoothArray[found2Copy[i23]];
                k9++;
            }
            int k10 = endCopy1NumSmooths;
            int l9 = 0;
            while (k10 < this.numSmooths) {
                newSmooth2[l9] = this.smoothArray[k10];
                l9++;
                k10++;
            }
            for (int i24 = 0; i24 < highestCopies; i24++) {
                newSmooth2[l9] = this.smoothArray[found1Copy[i24]];
                l9++;
            }
        }
        if (this.locArray != null) {
            this.locArray = null;
        }
        if (this.uvArray != null) {
            this.uvArray = null;
        }
        if (this.normalArray != null) {
            this.normalArray = null;
        }
        // The old arrays are replaced by the first half and the new mesh receives the second half;
        // each count is set only for a stream this mesh had.
        this.locArray = newLoc1;
        this.numLocs = newLocCount1;
        mesh1.locArray = newLoc2;
        mesh1.numLocs = newLocCount2;
        if (this.numUVs > 0) {
            this.uvArray = newUV1;
            this.numUVs = newCopy1VertCount * kNumUV;
            mesh1.uvArray = newUV2;
            mesh1.numUVs = newCopy2VertCount * kNumUV;
        }
        if (this.numNormals > 0) {
            this.normalArray = newNorm1;
            this.numNormals = newLocCount1;
            mesh1.normalArray = newNorm2;
            mesh1.numNormals = newLocCount2;
        }
        if (this.numSmooths > 0) {
            this.smoothArray = newSmooth1;
            this.numSmooths = newCopy1VertCount;
            mesh1.smoothArray = newSmooth2;
            mesh1.numSmooths = newCopy2VertCount;
        }
    }

    /**
     * Appends mesh1's vertex streams after this mesh's, so mesh1's vertex k becomes vertex
     * endLocs1/3 + k here; no group index is changed. When only one of the two meshes has a given
     * stream, the missing part is sized from that mesh's vertex count and filled with zeros,
     * keeping every stream aligned with the locations. mesh1's arrays are read, not emptied,
     * although its UVs are flipped back if they were inverted.
     */
    public void unionMesh(mdlMesh mesh1) {
        // endLocs1 keeps this mesh's original location count, used below to size a zero-filled
        // block when only mesh1 has a stream.
        int endLocs1 = this.numLocs;
        // Both meshes are brought to uninverted UVs so the joined stream is consistent; this
        // mesh's flag ends false.
        if (this.uvIsInverted) {
            invertUVs();
        }
        if (mesh1.uvIsInverted) {
            mesh1.invertUVs();
        }
        int endLocs12 = this.numLocs;
        int endLocs2 = mesh1.numLocs;
        if (endLocs2 != 0) {
            float[] loc = new float[(endLocs12 + endLocs2)];
            for (int i = 0; i < endLocs12; i++) {
                loc[i] = this.locArray[i];
            }
            this.locArray = loc;
            for (int i2 = 0; i2 < endLocs2; i2++) {
                this.locArray[this.numLocs + i2] = mesh1.locArray[i2];
            }
            this.numLocs += mesh1.numLocs;
        }
        int endUV1 = this.numUVs;
        int endUV2 = mesh1.numUVs;
        // Example: this mesh has 4 vertices with UVs (endUV1 is 8) and mesh1 has 3 vertices
        // without UVs; endUV2 becomes 3·2 = 6, the new array holds 14 floats, and the last 6 are
        // zeros.
        if (endUV2 == 0 && endUV1 != 0) {
            endUV2 = (mesh1.numLocs / kNumLoc) * kNumUV;
        } else if (this.numUVs == 0 && mesh1.numUVs != 0) {
            endUV1 = (endLocs1 / kNumLoc) * kNumUV;
        }
        if (!(endUV1 == 0 && endUV2 == 0)) {
            float[] uv = new float[(endUV1 + endUV2)];
            if (this.numUVs != 0) {
                for (int i3 = 0; i3 < endUV1; i3++) {
                    uv[i3] = this.uvArray[i3];
                }
            } else {
                for (int i4 = 0; i4 < endUV1; i4++) {
                    uv[i4] = 0.0f;
                }
            }
            // numUVs is set to the first part's length before mesh1's values are written, so they
            // land right after it, and is then raised by endUV2.
            this.numUVs = endUV1;
            this.uvArray = uv;
            if (mesh1.numUVs != 0) {
                for (int i5 = 0; i5 < endUV2; i5++) {
                    this.uvArray[this.numUVs + i5] = mesh1.uvArray[i5];
                }
            } else {
                for (int i6 = 0; i6 < endUV2; i6++) {
                    this.uvArray[this.numUVs + i6] = 0.0f;
                }
            }
            this.numUVs += endUV2;
        }
        int endNormals1 = this.numNormals;
        int endNormals2 = mesh1.numNormals;
        if (endNormals2 == 0 && endNormals1 != 0) {
            // Normals share the location stride, so mesh1's location count is already the normal
            // count it needs.
            endNormals2 = mesh1.numLocs;
        } else if (this.numNormals == 0 && mesh1.numNormals != 0) {
            endNormals1 = (endLocs1 / kNumLoc) * kNumNorm;
        }
        if (!(endNormals1 == 0 && endNormals2 == 0)) {
            float[] normals = new float[(endNormals1 + endNormals2)];
            if (this.numNormals != 0) {
                for (int i7 = 0; i7 < endNormals1; i7++) {
                    normals[i7] = this.normalArray[i7];
                }
            } else {
                for (int i8 = 0; i8 < endNormals1; i8++) {
                    normals[i8] = 0.0f;
                }
            }
            this.numNormals = endNormals1;
            this.normalArray = normals;
            if (mesh1.numNormals != 0) {
                for (int i9 = 0; i9 < endNormals2; i9++) {
                    this.normalArray[this.numNormals + i9] = mesh1.normalArray[i9];
                }
            } else {
                for (int i10 = 0; i10 < endNormals2; i10++) {
                    this.normalArray[this.numNormals + i10] = 0.0f;
                }
            }
            this.numNormals += endNormals2;
        }
        int endTangents1 = this.numTangents;
        int endTangents2 = mesh1.numTangents;
        if (endTangents2 == 0 && endTangents1 != 0) {
            endTangents2 = (mesh1.numLocs / kNumLoc) * kNumTan;
        } else if (this.numTangents == 0 && mesh1.numTangents != 0) {
            endTangents1 = (endLocs1 / kNumLoc) * kNumTan;
        }
        if (!(endTangents1 == 0 && endTangents2 == 0)) {
            float[] tangents = new float[(endTangents1 + endTangents2)];
            if (this.numTangents != 0) {
                for (int i11 = 0; i11 < endTangents1; i11++) {
                    tangents[i11] = this.tangentArray[i11];
                }
            } else {
                for (int i12 = 0; i12 < endTangents1; i12++) {
                    tangents[i12] = 0.0f;
                }
            }
            this.numTangents = endTangents1;
            this.tangentArray = tangents;
            if (mesh1.numTangents != 0) {
                for (int i13 = 0; i13 < endTangents2; i13++) {
                    this.tangentArray[this.numTangents + i13] = mesh1.tangentArray[i13];
                }
            } else {
                for (int i14 = 0; i14 < endTangents2; i14++) {
                    this.tangentArray[this.numTangents + i14] = 0.0f;
                }
            }
            this.numTangents += endTangents2;
        }
        int endBoneIndices1 = this.numBoneIndexes;
        int endBoneIndices2 = mesh1.numBoneIndexes;
        if (endBoneIndices2 == 0 && endBoneIndices1 != 0) {
            endBoneIndices2 = (mesh1.numLocs / kNumLoc) * kNumBoneI;
        } else if (this.numBoneIndexes == 0 && mesh1.numBoneIndexes != 0) {
            endBoneIndices1 = (endLocs1 / kNumLoc) * kNumBoneI;
        }
        if (!(endBoneIndices1 == 0 && endBoneIndices2 == 0)) {
            int[] boneIndices = new int[(endBoneIndices1 + endBoneIndices2)];
            if (this.numBoneIndexes != 0) {
                for (int i15 = 0; i15 < endBoneIndices1; i15++) {
                    boneIndices[i15] = this.boneIndexArray[i15];
                }
            } else {
                for (int i16 = 0; i16 < endBoneIndices1; i16++) {
                    boneIndices[i16] = 0;
                }
            }
            this.numBoneIndexes = endBoneIndices1;
            this.boneIndexArray = boneIndices;
            if (mesh1.numBoneIndexes != 0) {
                for (int i17 = 0; i17 < endBoneIndices2; i17++) {
                    this.boneIndexArray[this.numBoneIndexes + i17] = mesh1.boneIndexArray[i17];
                }
            } else {
                for (int i18 = 0; i18 < endBoneIndices2; i18++) {
                    this.boneIndexArray[this.numBoneIndexes + i18] = 0;
                }
            }
            this.numBoneIndexes += endBoneIndices2;
        }
        int endBoneWeights1 = this.numBoneWeights;
        int endBoneWeights2 = mesh1.numBoneWeights;
        if (endBoneWeights2 == 0 && endBoneWeights1 != 0) {
            // Bone weights are sized with kNumBoneI, which equals kNumBoneW.
            endBoneWeights2 = (mesh1.numLocs / kNumLoc) * kNumBoneI;
        } else if (this.numBoneWeights == 0 && mesh1.numBoneWeights != 0) {
            endBoneWeights1 = (endLocs1 / kNumLoc) * kNumBoneI;
        }
        if (!(endBoneWeights1 == 0 && endBoneWeights2 == 0)) {
            float[] weights = new float[(endBoneWeights1 + endBoneWeights2)];
            if (this.numBoneWeights != 0) {
                for (int i19 = 0; i19 < endBoneWeights1; i19++) {
                    weights[i19] = this.boneWeightArray[i19];
                }
            } else {
                for (int i20 = 0; i20 < endBoneWeights1; i20++) {
                    weights[i20] = 0.0f;
                }
            }
            this.numBoneWeights = endBoneWeights1;
            this.boneWeightArray = weights;
            if (mesh1.numBoneWeights != 0) {
                for (int i21 = 0; i21 < endBoneWeights2; i21++) {
                    this.boneWeightArray[this.numBoneWeights + i21] = mesh1.boneWeightArray[i21];
                }
            } else {
                for (int i22 = 0; i22 < endBoneWeights2; i22++) {
                    this.boneWeightArray[this.numBoneWeights + i22] = 0.0f;
                }
            }
            this.numBoneWeights += endBoneWeights2;
        }
        int endSmooths1 = this.numSmooths;
        int endSmooths2 = mesh1.numSmooths;
        if (endSmooths2 == 0 && endSmooths1 != 0) {
            endSmooths2 = (mesh1.numLocs / kNumLoc) * kNumSmooth;
        } else if (this.numSmooths == 0 && mesh1.numSmooths != 0) {
            endSmooths1 = (endLocs1 / kNumLoc) * kNumSmooth;
        }
        if (!(endSmooths1 == 0 && endSmooths2 == 0)) {
            int[] smooths = new int[(endSmooths1 + endSmooths2)];
            if (this.numSmooths != 0) {
                for (int i23 = 0; i23 < endSmooths1; i23++) {
                    smooths[i23] = this.smoothArray[i23];
                }
            } else {
                for (int i24 = 0; i24 < endSmooths1; i24++) {
                    smooths[i24] = 0;
                }
            }
            this.numSmooths = endSmooths1;
            this.smoothArray = smooths;
            if (mesh1.numSmooths != 0) {
                for (int i25 = 0; i25 < endSmooths2; i25++) {
                    this.smoothArray[this.numSmooths + i25] = mesh1.smoothArray[i25];
                }
            } else {
                for (int i26 = 0; i26 < endSmooths2; i26++) {
                    this.smoothArray[this.numSmooths + i26] = 0;
                }
            }
            this.numSmooths += endSmooths2;
        }
    }

    /**
     * Copies the vertices that group references into a new mesh, in ascending original order, and
     * returns it, or null when the group references none. This mesh's streams are only read. When
     * removeExtractedParts is true the group's indices are rewritten to the new mesh's numbering:
     * (4, 2, 4, 7) becomes (1, 0, 1, 2), because vertices 2, 4 and 7 become 0, 1 and 2.
     */
    public mdlMesh newExtractedMesh(mdlGroup group, boolean removeExtractedParts) {
        int numVertices = this.numLocs / kNumLoc;
        int[] remapLocs = new int[numVertices];
        int[] locsExtracted = new int[numVertices];
        for (int i = 0; i < numVertices; i++) {
            locsExtracted[i] = 0;
        }
        // First pass: flag each vertex the group uses with 1.
        for (int i2 = 0; i2 < group.numIndices; i2++) {
            locsExtracted[group.indiceArray[i2]] = 1;
        }
        int numExtracted = 0;
        // The second pass turns the flags into an old-to-new map in locsExtracted and fills
        // remapLocs with the new-to-old map. Unused vertices keep 0 in locsExtracted, but no group
        // index points at them, so the map is never read there.
        for (int i4 = 0; i4 < numVertices; i4++) {
            if (locsExtracted[i4] != 0) {
                locsExtracted[i4] = numExtracted;
                remapLocs[numExtracted] = i4;
                numExtracted++;
            }
        }
        if (numExtracted == 0) {
            return null;
        }
        // UVs are flipped back before copying, because the new mesh starts with uvIsInverted
        // false.
        if (this.uvIsInverted) {
            invertUVs();
        }
        mdlMesh mesh = new mdlMesh();
        // k is both the location count and the normal count of the new mesh, since both streams
        // have 3 elements per vertex.
        int k = numExtracted * kNumLoc;
        mesh.numLocs = k;
        mesh.locArray = new float[k];
        int k2 = 0;
        for (int i5 = 0; i5 < numExtracted; i5++) {
            int j2 = remapLocs[i5] * kNumLoc;
            mesh.locArray[k2 + 0] = this.locArray[j2 + 0];
            mesh.locArray[k2 + 1] = this.locArray[j2 + 1];
            mesh.locArray[k2 + 2] = this.locArray[j2 + 2];
            k2 += 3;
        }
        if (this.numUVs != 0) {
            mesh.numUVs = numExtracted * kNumUV;
            mesh.uvArray = new float[mesh.numUVs];
            int k3 = 0;
            for (int i6 = 0; i6 < numExtracted; i6++) {
                int j3 = remapLocs[i6] * kNumUV;
                mesh.uvArray[k3 + 0] = this.uvArray[j3 + 0];
                mesh.uvArray[k3 + 1] = this.uvArray[j3 + 1];
                k3 += 2;
            }
        }
        if (this.numNormals != 0) {
            mesh.numNormals = k;
            mesh.normalArray = new float[mesh.numNormals];
            int k4 = 0;
            for (int i7 = 0; i7 < numExtracted; i7++) {
                int j4 = remapLocs[i7] * kNumNorm;
                mesh.normalArray[k4 + 0] = this.normalArray[j4 + 0];
                mesh.normalArray[k4 + 1] = this.normalArray[j4 + 1];
                mesh.normalArray[k4 + 2] = this.normalArray[j4 + 2];
                k4 += 3;
            }
        }
        if (this.numTangents != 0) {
            mesh.numTangents = numExtracted * kNumTan;
            mesh.tangentArray = new float[mesh.numTangents];
            int k5 = 0;
            for (int i8 = 0; i8 < numExtracted; i8++) {
                int j5 = remapLocs[i8] * kNumTan;
                mesh.tangentArray[k5 + 0] = this.tangentArray[j5 + 0];
                mesh.tangentArray[k5 + 1] = this.tangentArray[j5 + 1];
                mesh.tangentArray[k5 + 2] = this.tangentArray[j5 + 2];
                mesh.tangentArray[k5 + 3] = this.tangentArray[j5 + 3];
                k5 += 4;
            }
        }
        if (this.numBoneIndexes != 0) {
            mesh.numBoneIndexes = numExtracted * kNumBoneI;
            mesh.boneIndexArray = new int[mesh.numBoneIndexes];
            int k6 = 0;
            for (int i9 = 0; i9 < numExtracted; i9++) {
                int j6 = remapLocs[i9] * kNumBoneI;
                mesh.boneIndexArray[k6 + 0] = this.boneIndexArray[j6 + 0];
                mesh.boneIndexArray[k6 + 1] = this.boneIndexArray[j6 + 1];
                mesh.boneIndexArray[k6 + 2] = this.boneIndexArray[j6 + 2];
                mesh.boneIndexArray[k6 + 3] = this.boneIndexArray[j6 + 3];
                k6 += 4;
            }
        }
        if (this.numBoneWeights != 0) {
            mesh.numBoneWeights = numExtracted * kNumBoneI;
            mesh.boneWeightArray = new float[mesh.numBoneWeights];
            int k7 = 0;
            for (int i10 = 0; i10 < numExtracted; i10++) {
                int j7 = remapLocs[i10] * kNumBoneI;
                mesh.boneWeightArray[k7 + 0] = this.boneWeightArray[j7 + 0];
                mesh.boneWeightArray[k7 + 1] = this.boneWeightArray[j7 + 1];
                mesh.boneWeightArray[k7 + 2] = this.boneWeightArray[j7 + 2];
                mesh.boneWeightArray[k7 + 3] = this.boneWeightArray[j7 + 3];
                k7 += 4;
            }
        }
        if (this.numSmooths != 0) {
            mesh.numSmooths = numExtracted * kNumSmooth;
            mesh.smoothArray = new int[mesh.numSmooths];
            int k8 = 0;
            for (int i11 = 0; i11 < numExtracted; i11++) {
                // Smoothing has one element per vertex, so the old vertex number indexes
                // smoothArray directly.
                int j8 = remapLocs[i11];
                mesh.smoothArray[k8] = this.smoothArray[j8];
                k8++;
            }
        }
        // The rewrite uses the old-to-new map built in the second pass.
        if (removeExtractedParts) {
            for (int k9 = 0; k9 < group.numIndices; k9++) {
                group.indiceArray[k9] = locsExtracted[group.indiceArray[k9]];
            }
        }
        return mesh;
    }

    /**
     * Computes the axis-aligned bounds of the locations, starting from the first vertex and
     * widening for each later one. It does nothing when the flag marks the bounds as current or
     * when there are no locations. The flag is set before the loop; after locArray is edited
     * directly, the flag has to be cleared for the next call to recompute.
     */
    public void calculateBounds() {
        if (!this.boundsAreUpToDate && this.numLocs != 0) {
            this.boundsAreUpToDate = true;
            float minX2 = this.locArray[0];
            float maxX2 = this.locArray[0];
            float minY2 = this.locArray[1];
            float maxY2 = this.locArray[1];
            float minZ2 = this.locArray[2];
            float maxZ2 = this.locArray[2];
            for (int k = 3; k < this.numLocs; k += 3) {
                if (this.locArray[k + 0] < minX2) {
                    minX2 = this.locArray[k + 0];
                }
                if (this.locArray[k + 0] > maxX2) {
                    maxX2 = this.locArray[k + 0];
                }
                if (this.locArray[k + 1] < minY2) {
                    minY2 = this.locArray[k + 1];
                }
                if (this.locArray[k + 1] > maxY2) {
                    maxY2 = this.locArray[k + 1];
                }
                if (this.locArray[k + 2] < minZ2) {
                    minZ2 = this.locArray[k + 2];
                }
                if (this.locArray[k + 2] > maxZ2) {
                    maxZ2 = this.locArray[k + 2];
                }
            }
            this.minX = minX2;
            this.maxX = maxX2;
            this.minY = minY2;
            this.maxY = maxY2;
            this.minZ = minZ2;
            this.maxZ = maxZ2;
        }
    }

    /**
     * Transforms every location by mat and, when bNormal is true and there are normals or
     * tangents, transforms the normals and the xyz of each tangent by the 3×3 matrix that
     * mat.createNormalMatrix writes. mat.matrix is read column-major, with the translation in
     * elements 12 to 14, and w is taken as 1 with no perspective divide. Neither normals nor
     * tangents are renormalized here, and the tangent w sign is left alone.
     */
    public void applyMatrix(matrix4x4 mat, boolean bNormal) {
        matrix3x3 matNormal;
        if (bNormal && (this.numNormals > 0 || this.numTangents > 0)) {
            matNormal = new matrix3x3();
            mat.createNormalMatrix(matNormal);
        } else {
            matNormal = null;
        }
        for (int k = 0; k < this.numLocs; k += 3) {
            float lx = this.locArray[k + 0];
            float ly = this.locArray[k + 1];
            float lz = this.locArray[k + 2];
            // Example: with an identity matrix except matrix[12] = 5, the point (1, 2, 3) becomes
            // (6, 2, 3).
            this.locArray[k + 0] = (float) ((((double) lx) * mat.matrix[0]) + (((double) ly) * mat.matrix[4]) + (((double) lz) * mat.matrix[8]) + mat.matrix[12]);
            this.locArray[k + 1] = (float) ((((double) lx) * mat.matrix[1]) + (((double) ly) * mat.matrix[5]) + (((double) lz) * mat.matrix[9]) + mat.matrix[13]);
            this.locArray[k + 2] = (float) ((((double) lx) * mat.matrix[2]) + (((double) ly) * mat.matrix[6]) + (((double) lz) * mat.matrix[10]) + mat.matrix[14]);
        }
        // The bounds are marked stale so the next calculateBounds recomputes them.
        this.boundsAreUpToDate = false;
        if (matNormal != null) {
            for (int k2 = 0; k2 < this.numNormals; k2 += 3) {
                float nx2 = this.normalArray[k2 + 0];
                float ny2 = this.normalArray[k2 + 1];
                float nz2 = this.normalArray[k2 + 2];
                // The 3×3 matrix is read with the same column-major layout: column c sits in
                // elements 3c to 3c+2.
                this.normalArray[k2 + 0] = (float) ((((double) nx2) * matNormal.matrix[0]) + (((double) ny2) * matNormal.matrix[3]) + (((double) nz2) * matNormal.matrix[6]));
                this.normalArray[k2 + 1] = (float) ((((double) nx2) * matNormal.matrix[1]) + (((double) ny2) * matNormal.matrix[4]) + (((double) nz2) * matNormal.matrix[7]));
                this.normalArray[k2 + 2] = (float) ((((double) nx2) * matNormal.matrix[2]) + (((double) ny2) * matNormal.matrix[5]) + (((double) nz2) * matNormal.matrix[8]));
            }
            // Tangents step by 4, and only their first three elements are transformed.
            for (int k3 = 0; k3 < this.numTangents; k3 += 4) {
                float tx2 = this.tangentArray[k3 + 0];
                float ty2 = this.tangentArray[k3 + 1];
                float tz2 = this.tangentArray[k3 + 2];
                this.tangentArray[k3 + 0] = (float) ((((double) tx2) * matNormal.matrix[0]) + (((double) ty2) * matNormal.matrix[3]) + (((double) tz2) * matNormal.matrix[6]));
                this.tangentArray[k3 + 1] = (float) ((((double) tx2) * matNormal.matrix[1]) + (((double) ty2) * matNormal.matrix[4]) + (((double) tz2) * matNormal.matrix[7]));
                this.tangentArray[k3 + 2] = (float) ((((double) tx2) * matNormal.matrix[2]) + (((double) ty2) * matNormal.matrix[5]) + (((double) tz2) * matNormal.matrix[8]));
            }
        }
    }

    /**
     * Converts the per-corner smoothing ids held by this mesh's groups into the per-vertex
     * smoothArray. It acts only when at least one such group has a smoothGroupArray. Vertices that
     * no such group reaches get -1. When a vertex is reached by corners with different ids, the
     * last one written wins: a vertex used with id 1 in an earlier group and id 2 in a later one
     * ends with 2. Each group's array is dropped after the transfer, so a second call leaves
     * smoothArray unchanged.
     */
    public void transferSmoothingGroups(mdlModel model, int meshIndex) {
        if (this.numLocs != 0) {
            boolean foundSG = false;
            int i = 0;
            while (true) {
                if (i >= model.numGroups) {
                    break;
                }
                mdlGroup group = model.groupArray[i];
                if (group.meshIndex == meshIndex && group.smoothGroupArray != null) {
                    foundSG = true;
                    break;
                }
                i++;
            }
            if (foundSG) {
                // A fresh stream of one id per vertex is allocated, replacing any existing one.
                this.numSmooths = (this.numLocs / kNumLoc) * kNumSmooth;
                this.smoothArray = new int[this.numSmooths];
                for (int i2 = 0; i2 < this.numSmooths; i2++) {
                    this.smoothArray[i2] = -1;
                }
                for (int i3 = 0; i3 < model.numGroups; i3++) {
                    mdlGroup group2 = model.groupArray[i3];
                    if (group2.meshIndex == meshIndex && group2.smoothGroupArray != null) {
                        for (int j = 0; j < group2.numIndices; j++) {
                            int vIndex = group2.indiceArray[j];
                            this.smoothArray[vIndex] = group2.smoothGroupArray[j];
                        }
                        group2.smoothGroupArray = null;
                    }
                }
            }
        }
    }

    /**
     * Scales each normal to unit length; a zero normal is left at zero instead of being divided by
     * zero. For example, (3, 0, 4) has length 5 and becomes (0.6, 0, 0.8).
     */
    public void normalizeNormals() {
        for (int i = 0; i < this.numNormals; i += 3) {
            double d = (double) ((this.normalArray[i + 0] * this.normalArray[i + 0]) + (this.normalArray[i + 1] * this.normalArray[i + 1]) + (this.normalArray[i + 2] * this.normalArray[i + 2]));
            double normalLength = Math.sqrt(d);
            if (normalLength != 0.0d) {
                float scalar = (float) (1.0d / normalLength);
                this.normalArray[i + 0] = this.normalArray[i + 0] * scalar;
                this.normalArray[i + 1] = this.normalArray[i + 1] * scalar;
                this.normalArray[i + 2] = this.normalArray[i + 2] * scalar;
            }
        }
    }

    /**
     * Rebuilds all normals from the triangles of this mesh's groups. Each corner receives the
     * triangle's unit face normal weighted by the triangle's area and by that corner's interior
     * angle in radians. With per-vertex smoothing ids, vertices lying within 0.002 of each other
     * on every axis that share a nonzero id and have close enough normals get their sums combined.
     * Every normal is then normalized. smoothAngle is compared against a cosine, so 0.5 admits
     * normals less than 60 degrees apart.
     */
    public void createNormals(mdlModel model, int meshIndex, float smoothAngle) {
        if (this.numLocs != 0) {
            // Smoothing ids are pulled from the groups first, because the smoothing pass below
            // needs them per vertex.
            transferSmoothingGroups(model, meshIndex);
            // An absent normal stream is created with the location count, as both streams have 3
            // elements per vertex.
            if (this.numNormals == 0) {
                this.numNormals = this.numLocs;
                this.normalArray = new float[this.numNormals];
            }
            for (int k = 0; k < this.numNormals; k++) {
                this.normalArray[k] = 0.0f;
            }
            for (int i = 0; i < model.numGroups; i++) {
                mdlGroup group = model.groupArray[i];
                if (group.meshIndex == meshIndex) {
                    for (int j = 0; j < group.numIndices; j += 3) {
                        // Indices become float offsets into locArray here; the same offsets
                        // address normalArray.
                        int v1 = group.indiceArray[j + 0] * kNumLoc;
                        int v2 = group.indiceArray[j + 1] * kNumLoc;
                        int v3 = group.indiceArray[j + 2] * kNumLoc;
                        float a1 = this.locArray[v2 + 0] - this.locArray[v1 + 0];
                        float a2 = this.locArray[v2 + 1] - this.locArray[v1 + 1];
                        float a3 = this.locArray[v2 + 2] - this.locArray[v1 + 2];
                        float b1 = this.locArray[v3 + 0] - this.locArray[v1 + 0];
                        float b2 = this.locArray[v3 + 1] - this.locArray[v1 + 1];
                        float b3 = this.locArray[v3 + 2] - this.locArray[v1 + 2];
                        // The cross product of the edges v1→v2 and v1→v3 gives the face normal,
                        // with its direction set by the corner order.
                        float faceNormalx = (a2 * b3) - (a3 * b2);
                        float faceNormaly = (a3 * b1) - (a1 * b3);
                        float faceNormalz = (a1 * b2) - (a2 * b1);
                        double magnitude = Math.sqrt((faceNormalx * faceNormalx) + (faceNormaly * faceNormaly) + (faceNormalz * faceNormalz));
                        // A zero cross product means a degenerate triangle; the else branch then
                        // adds the zero vector, so such a triangle changes no normal.
                        if (magnitude != 0.0d) {
                            float scalar = (float) (1.0d / magnitude);
                            float c1 = this.locArray[v3 + 0] - this.locArray[v2 + 0];
                            float c2 = this.locArray[v3 + 1] - this.locArray[v2 + 1];
                            float c3 = this.locArray[v3 + 2] - this.locArray[v2 + 2];
                            double length1 = (double) ((a1 * a1) + (a2 * a2) + (a3 * a3));
                            double length2 = (double) ((b1 * b1) + (b2 * b2) + (b3 * b3));
                            // The triangle's area comes from its three edge lengths through
                            // areaOfTriangle.
                            float area = (float) areaOfTriangle(Math.sqrt(length1), Math.sqrt(length2), Math.sqrt((double) ((c1 * c1) + (c2 * c2) + (c3 * c3))));
                            // face normal weighted by the triangle's area
                            float vertexNormalx = faceNormalx * scalar * area;
                            float vertexNormaly = faceNormaly * scalar * area;
                            float vertexNormalz = faceNormalz * scalar * area;
                            // angle at v1
                            double angle3 = (1.0d / Math.sqrt(length1)) * (1.0d / Math.sqrt(length2));
                            double dot = (double) ((a1 * b1) + (a2 * b2) + (a3 * b3));
                            // angle3 is 1/(|a|·|b|), so angle3·dot is the cosine of the angle at
                            // v1, and acos turns it into radians. A right-angled corner gets π/2 ≈
                            // 1.571, so wider corners contribute more to their vertex.
                            float vertexAngleValue = (float) Math.acos(angle3 * dot);
                            this.normalArray[v1 + 0] = this.normalArray[v1 + 0] + (vertexNormalx * vertexAngleValue);
                            this.normalArray[v1 + 1] = this.normalArray[v1 + 1] + (vertexNormaly * vertexAngleValue);
                            this.normalArray[v1 + 2] = this.normalArray[v1 + 2] + (vertexNormalz * vertexAngleValue);
                            // angle at v2
                            float a12 = this.locArray[v3 + 0] - this.locArray[v2 + 0];
                            float a22 = this.locArray[v3 + 1] - this.locArray[v2 + 1];
                            float a32 = this.locArray[v3 + 2] - this.locArray[v2 + 2];
                            float b12 = this.locArray[v1 + 0] - this.locArray[v2 + 0];
                            float b22 = this.locArray[v1 + 1] - this.locArray[v2 + 1];
                            float b32 = this.locArray[v1 + 2] - this.locArray[v2 + 2];
                            double length12 = (double) ((a12 * a12) + (a22 * a22) + (a32 * a32));
                            double length22 = (double) ((b12 * b12) + (b22 * b22) + (b32 * b32));
                            double angle4 = (1.0d / Math.sqrt(length12)) * (1.0d / Math.sqrt(length22));
                            double dot2 = (double) ((a12 * b12) + (a22 * b22) + (a32 * b32));
                            float vertexAngleValue2 = (float) Math.acos(angle4 * dot2);
                            this.normalArray[v2 + 0] = this.normalArray[v2 + 0] + (vertexNormalx * vertexAngleValue2);
                            this.normalArray[v2 + 1] = this.normalArray[v2 + 1] + (vertexNormaly * vertexAngleValue2);
                            this.normalArray[v2 + 2] = this.normalArray[v2 + 2] + (vertexNormalz * vertexAngleValue2);
                            // angle at v3
                            float a13 = this.locArray[v1 + 0] - this.locArray[v3 + 0];
                            float a23 = this.locArray[v1 + 1] - this.locArray[v3 + 1];
                            float a33 = this.locArray[v1 + 2] - this.locArray[v3 + 2];
                            float b13 = this.locArray[v2 + 0] - this.locArray[v3 + 0];
                            float b23 = this.locArray[v2 + 1] - this.locArray[v3 + 1];
                            float b33 = this.locArray[v2 + 2] - this.locArray[v3 + 2];
                            double length13 = (double) ((a13 * a13) + (a23 * a23) + (a33 * a33));
                            double length23 = (double) ((b13 * b13) + (b23 * b23) + (b33 * b33));
                            double angle5 = (1.0d / Math.sqrt(length13)) * (1.0d / Math.sqrt(length23));
                            double dot3 = (double) ((a13 * b13) + (a23 * b23) + (a33 * b33));
                            float vertexAngleValue3 = (float) Math.acos(angle5 * dot3);
                            this.normalArray[v3 + 0] = this.normalArray[v3 + 0] + (vertexNormalx * vertexAngleValue3);
                            this.normalArray[v3 + 1] = this.normalArray[v3 + 1] + (vertexNormaly * vertexAngleValue3);
                            this.normalArray[v3 + 2] = this.normalArray[v3 + 2] + (vertexNormalz * vertexAngleValue3);
                        } else {
                            this.normalArray[(v1 + 0)] = this.normalArray[v1 + 0] + faceNormalx;
                            this.normalArray[(v1 + 1)] = this.normalArray[v1 + 1] + faceNormaly;
                            this.normalArray[(v1 + 2)] = this.normalArray[v1 + 2] + faceNormalz;
                            this.normalArray[(v2 + 0)] = this.normalArray[v2 + 0] + faceNormalx;
                            this.normalArray[(v2 + 1)] = this.normalArray[v2 + 1] + faceNormaly;
                            this.normalArray[(v2 + 2)] = this.normalArray[v2 + 2] + faceNormalz;
                            this.normalArray[(v3 + 0)] = this.normalArray[v3 + 0] + faceNormalx;
                            this.normalArray[(v3 + 1)] = this.normalArray[v3 + 1] + faceNormaly;
                            this.normalArray[(v3 + 2)] = this.normalArray[v3 + 2] + faceNormalz;
                        }
                    }
                }
            }
            if (this.numSmooths != 0) {
                // newCopy holds, per vertex, -1 or the float offset of the earlier vertex whose
                // summed normal it takes. Because it stores offsets, newCopy[i2] + 0..2 address
                // that normal directly.
                int[] newCopy = new int[this.numSmooths];
                for (int k2 = 0; k2 < this.numSmooths; k2++) {
                    newCopy[k2] = -1;
                }
                // v12 is the float offset of vertex i2 in both locArray and normalArray.
                int v12 = 0;
                for (int i2 = 0; i2 < this.numSmooths; i2++) {
                    // A vertex absorbed earlier copies its source's sum. The source always has a
                    // lower number and has already scanned every later vertex, so its sum is
                    // complete.
                    if (newCopy[i2] >= 0) {
                        this.normalArray[v12 + 0] = this.normalArray[newCopy[i2] + 0];
                        this.normalArray[v12 + 1] = this.normalArray[newCopy[i2] + 1];
                        this.normalArray[v12 + 2] = this.normalArray[newCopy[i2] + 2];
                    } else if (this.smoothArray[i2] != 0) {
                        float x = this.locArray[v12];
                        float y = this.locArray[v12 + 1];
                        float z = this.locArray[v12 + 2];
                        int v22 = v12 + 3;
                        for (int j2 = i2 + 1; j2 < this.numSmooths; j2++) {
                            // Closeness is a per-axis box with strict bounds of 0.002 in both
                            // directions.
                            boolean close = x - this.locArray[v22 + 0] < 0.002f && this.locArray[v22 + 0] - x < 0.002f
                                    && y - this.locArray[v22 + 1] < 0.002f && this.locArray[v22 + 1] - y < 0.002f
                                    && z - this.locArray[v22 + 2] < 0.002f && this.locArray[v22 + 2] - z < 0.002f;
                            if (close && this.smoothArray[i2] == this.smoothArray[j2] && newCopy[j2] < 0) {
                                double length = (double) ((this.normalArray[v12 + 0] * this.normalArray[v12 + 0]) + (this.normalArray[v12 + 1] * this.normalArray[v12 + 1]) + (this.normalArray[v12 + 2] * this.normalArray[v12 + 2]));
                                float denom = (float) (1.0d / Math.sqrt(length));
                                double length2 = (double) ((this.normalArray[v22 + 0] * this.normalArray[v22 + 0]) + (this.normalArray[v22 + 1] * this.normalArray[v22 + 1]) + (this.normalArray[v22 + 2] * this.normalArray[v22 + 2]));
                                float denom2 = denom * ((float) (1.0d / Math.sqrt(length2)));
                                // denom2 is 1/(|n1|·|n2|), so the test compares the cosine between
                                // the running sum and the candidate's normal with smoothAngle.
                                // With smoothAngle 0.5, normals 50 degrees apart (cosine ≈ 0.64)
                                // are combined and normals 70 degrees apart (≈ 0.34) are not. The
                                // sum grows as vertices are absorbed, so later candidates are
                                // tested against the combined direction.
                                if (denom2 * ((this.normalArray[v12 + 0] * this.normalArray[v22 + 0]) + (this.normalArray[v12 + 1] * this.normalArray[v22 + 1]) + (this.normalArray[v12 + 2] * this.normalArray[v22 + 2])) > smoothAngle) {
                                    this.normalArray[v12 + 0] = this.normalArray[v12 + 0] + this.normalArray[v22 + 0];
                                    this.normalArray[v12 + 1] = this.normalArray[v12 + 1] + this.normalArray[v22 + 1];
                                    this.normalArray[v12 + 2] = this.normalArray[v12 + 2] + this.normalArray[v22 + 2];
                                    newCopy[j2] = v12;
                                }
                            }
                            v22 += 3;
                        }
                    }
                    v12 += 3;
                }
            }
            // The area and angle weights leave the sums at arbitrary lengths, so every normal is
            // normalized at the end.
            normalizeNormals();
        }
    }

    /**
     * Builds one tangent per vertex from the triangles of this mesh's groups, using locations, UVs
     * and existing normals; nothing happens unless all three streams are present. For each
     * triangle the UV deltas give a tangent direction along U and a bitangent direction along V,
     * which are summed at each corner. Each summed tangent is then made perpendicular to the
     * vertex normal, normalized, and given w = ±1 according to whether the bitangent sum agrees
     * with normal × tangent.
     */
    public void createTangents(mdlModel model, int meshIndex) {
        if (this.numLocs != 0 && this.numNormals != 0 && this.numUVs != 0) {
            // UVs are flipped back first so the V direction matches what fileWrite stores.
            if (this.uvIsInverted) {
                invertUVs();
            }
            int expectedNumTangents = (this.numLocs / kNumLoc) * kNumTan;
            // A tangent stream of the wrong size is thrown away and replaced by one with four
            // elements per vertex.
            if (this.numTangents != 0 && this.numTangents != expectedNumTangents) {
                this.tangentArray = null;
                this.numTangents = 0;
            }
            if (this.numTangents == 0) {
                this.numTangents = expectedNumTangents;
                this.tangentArray = new float[this.numTangents];
            }
            // The bitangent sums use the tangent stride, so they share the offsets k2 used below;
            // their fourth element is unused.
            float[] bitangentTDir = new float[this.numTangents];
            for (int k = 0; k < this.numTangents; k++) {
                bitangentTDir[k] = 0.0f;
                this.tangentArray[k] = 0.0f;
            }
            for (int i = 0; i < model.numGroups; i++) {
                mdlGroup group = model.groupArray[i];
                if (group.meshIndex == meshIndex) {
                    for (int j = 0; j < group.numIndices; j += 3) {
                        int v1 = group.indiceArray[j + 0] * kNumLoc;
                        int v2 = group.indiceArray[j + 1] * kNumLoc;
                        int v3 = group.indiceArray[j + 2] * kNumLoc;
                        float a1 = this.locArray[v2 + 0] - this.locArray[v1 + 0];
                        float a2 = this.locArray[v2 + 1] - this.locArray[v1 + 1];
                        float a3 = this.locArray[v2 + 2] - this.locArray[v1 + 2];
                        float b1 = this.locArray[v3 + 0] - this.locArray[v1 + 0];
                        float b2 = this.locArray[v3 + 1] - this.locArray[v1 + 1];
                        float b3 = this.locArray[v3 + 2] - this.locArray[v1 + 2];
                        float c1 = this.uvArray[(group.indiceArray[j + 1] * kNumUV) + 0] - this.uvArray[(group.indiceArray[j + 0] * kNumUV) + 0];
                        float c2 = this.uvArray[(group.indiceArray[j + 1] * kNumUV) + 1] - this.uvArray[(group.indiceArray[j + 0] * kNumUV) + 1];
                        float c3 = this.uvArray[(group.indiceArray[j + 2] * kNumUV) + 0] - this.uvArray[(group.indiceArray[j + 0] * kNumUV) + 0];
                        float c4 = this.uvArray[(group.indiceArray[j + 2] * kNumUV) + 1] - this.uvArray[(group.indiceArray[j + 0] * kNumUV) + 1];
                        // r is the determinant of the UV deltas (c1, c2) and (c3, c4). When it is
                        // 0 the deltas are nudged by 0.001: for deltas (0, 0) and (1, 1), c1
                        // becomes 0.001 and r becomes 0.001·1 − 1·0 = 0.001.
                        float r = (c1 * c4) - (c3 * c2);
                        if (r == 0.0f) {
                            if (c1 == 0.0f && c2 == 0.0f) {
                                c1 = 0.001f;
                            }
                            if (c3 == 0.0f && c4 == 0.0f) {
                                c3 = 0.001f;
                            }
                            if (c1 == c3 && c2 == c4) {
                                c1 += 0.001f;
                            }
                            r = (c1 * c4) - (c3 * c2);
                        }
                        // Solving edge = ΔU·T + ΔV·B for both edges gives T = (a·c4 − b·c2)/r and
                        // B = (b·c1 − a·c3)/r.
                        float r2 = 1.0f / r;
                        float sdirx = ((a1 * c4) - (b1 * c2)) * r2;
                        float sdiry = ((a2 * c4) - (b2 * c2)) * r2;
                        float sdirz = ((a3 * c4) - (b3 * c2)) * r2;
                        float tdirx = ((b1 * c1) - (a1 * c3)) * r2;
                        float tdiry = ((b2 * c1) - (a2 * c3)) * r2;
                        float tdirz = ((b3 * c1) - (a3 * c3)) * r2;
                        // v1 / kNumLoc turns the location offset back into a vertex number before
                        // scaling by the tangent stride.
                        this.tangentArray[(v1 / kNumLoc * kNumTan) + 0] = this.tangentArray[((v1 / kNumLoc) * kNumTan) + 0] + sdirx;
                        this.tangentArray[(v1 / kNumLoc * kNumTan) + 1] = this.tangentArray[((v1 / kNumLoc) * kNumTan) + 1] + sdiry;
                        this.tangentArray[(v1 / kNumLoc * kNumTan) + 2] = this.tangentArray[((v1 / kNumLoc) * kNumTan) + 2] + sdirz;
                        this.tangentArray[((v2 / kNumLoc) * kNumTan) + 0] = this.tangentArray[((v2 / kNumLoc) * kNumTan) + 0] + sdirx;
                        this.tangentArray[((v2 / kNumLoc) * kNumTan) + 1] = this.tangentArray[((v2 / kNumLoc) * kNumTan) + 1] + sdiry;
                        this.tangentArray[((v2 / kNumLoc) * kNumTan) + 2] = this.tangentArray[((v2 / kNumLoc) * kNumTan) + 2] + sdirz;
                        this.tangentArray[((v3 / kNumLoc) * kNumTan) + 0] = this.tangentArray[((v3 / kNumLoc) * kNumTan) + 0] + sdirx;
                        this.tangentArray[((v3 / kNumLoc) * kNumTan) + 1] = this.tangentArray[((v3 / kNumLoc) * kNumTan) + 1] + sdiry;
                        this.tangentArray[((v3 / kNumLoc) * kNumTan) + 2] = this.tangentArray[((v3 / kNumLoc) * kNumTan) + 2] + sdirz;
                        bitangentTDir[(v1 / kNumLoc * kNumTan) + 0] = bitangentTDir[((v1 / kNumLoc) * kNumTan) + 0] + tdirx;
                        bitangentTDir[(v1 / kNumLoc * kNumTan) + 1] = bitangentTDir[((v1 / kNumLoc) * kNumTan) + 1] + tdiry;
                        bitangentTDir[(v1 / kNumLoc * kNumTan) + 2] = bitangentTDir[((v1 / kNumLoc) * kNumTan) + 2] + tdirz;
                        bitangentTDir[((v2 / kNumLoc) * kNumTan) + 0] = bitangentTDir[((v2 / kNumLoc) * kNumTan) + 0] + tdirx;
                        bitangentTDir[((v2 / kNumLoc) * kNumTan) + 1] = bitangentTDir[((v2 / kNumLoc) * kNumTan) + 1] + tdiry;
                        bitangentTDir[((v2 / kNumLoc) * kNumTan) + 2] = bitangentTDir[((v2 / kNumLoc) * kNumTan) + 2] + tdirz;
                        bitangentTDir[((v3 / kNumLoc) * kNumTan) + 0] = bitangentTDir[((v3 / kNumLoc) * kNumTan) + 0] + tdirx;
                        bitangentTDir[((v3 / kNumLoc) * kNumTan) + 1] = bitangentTDir[((v3 / kNumLoc) * kNumTan) + 1] + tdiry;
                        bitangentTDir[((v3 / kNumLoc) * kNumTan) + 2] = bitangentTDir[((v3 / kNumLoc) * kNumTan) + 2] + tdirz;
                    }
                }
            }
            int j2 = 0;
            for (int k2 = 0; k2 < this.numTangents; k2 += 4) {
                // Subtracting N·(N·T) removes the normal's share of the tangent; this is exact
                // when the normal has unit length, as createNormals leaves it.
                float l = (this.normalArray[j2 + 0] * this.tangentArray[k2 + 0]) + (this.normalArray[j2 + 1] * this.tangentArray[k2 + 1]) + (this.normalArray[j2 + 2] * this.tangentArray[k2 + 2]);
                this.tangentArray[k2 + 0] = this.tangentArray[k2 + 0] - (this.normalArray[j2 + 0] * l);
                this.tangentArray[k2 + 1] = this.tangentArray[k2 + 1] - (this.normalArray[j2 + 1] * l);
                this.tangentArray[k2 + 2] = this.tangentArray[k2 + 2] - (this.normalArray[j2 + 2] * l);
                float tangentLength = (float) Math.sqrt((this.tangentArray[k2 + 0] * this.tangentArray[k2 + 0]) + (this.tangentArray[k2 + 1] * this.tangentArray[k2 + 1]) + (this.tangentArray[k2 + 2] * this.tangentArray[k2 + 2]));
                // A tangent that vanishes after the projection stays zero.
                if (tangentLength != 0.0f) {
                    float f = 1.0f / tangentLength;
                    this.tangentArray[k2 + 0] = this.tangentArray[k2 + 0] * f;
                    this.tangentArray[k2 + 1] = this.tangentArray[k2 + 1] * f;
                    this.tangentArray[k2 + 2] = this.tangentArray[k2 + 2] * f;
                }
                // N × T is the bitangent direction a frame with w = +1 would have; the sign below
                // records whether the summed bitangent points the other way.
                float crossx = (this.normalArray[j2 + 1] * this.tangentArray[k2 + 2]) - (this.normalArray[j2 + 2] * this.tangentArray[k2 + 1]);
                float crossy = (this.normalArray[j2 + 2] * this.tangentArray[k2 + 0]) - (this.normalArray[j2 + 0] * this.tangentArray[k2 + 2]);
                float crossz = (this.normalArray[j2 + 0] * this.tangentArray[k2 + 1]) - (this.normalArray[j2 + 1] * this.tangentArray[k2 + 0]);
                // handedness of the tangent frame
                this.tangentArray[k2 + 3] = ((crossx * bitangentTDir[k2 + 0]) + (crossy * bitangentTDir[k2 + 1]) + (crossz * bitangentTDir[k2 + 2])) < 0.0f ? -1.0f : 1.0f;
                j2 += 3;
            }
        }
    }

    /**
     * Sets every vertex's smoothing id to smoothGroup. A value of 0 removes the stream instead,
     * and a stream of the wrong length is replaced by one with one element per vertex.
     */
    public void setSmoothGroup(int smoothGroup) {
        int expectedNumSmooths = (this.numLocs / kNumLoc) * kNumSmooth;
        if (this.numSmooths != 0) {
            if (this.numSmooths != expectedNumSmooths || smoothGroup == 0) {
                this.smoothArray = null;
                this.numSmooths = 0;
            }
        }
        if (smoothGroup != 0) {
            if (this.numSmooths == 0) {
                this.numSmooths = expectedNumSmooths;
                this.smoothArray = new int[this.numSmooths];
            }
            for (int i = 0; i < this.numSmooths; i++) {
                this.smoothArray[i] = smoothGroup;
            }
        }
    }

    /**
     * Binds every vertex wholly to one bone: all four bone slots get boneIndex and the weights
     * become (1, 0, 0, 0) per vertex. Both streams are reallocated together when the index stream
     * is absent or not four elements per vertex.
     */
    public void setBoneIndex(int boneIndex) {
        int expectedNumBoneIndexes = (this.numLocs / kNumLoc) * kNumBoneI;
        if (!(this.numBoneIndexes == 0 || this.numBoneIndexes == expectedNumBoneIndexes)) {
            this.boneIndexArray = null;
            this.numBoneIndexes = 0;
            this.boneWeightArray = null;
            this.numBoneWeights = 0;
        }
        if (this.numBoneIndexes == 0) {
            this.numBoneIndexes = expectedNumBoneIndexes;
            this.boneIndexArray = new int[this.numBoneIndexes];
            this.numBoneWeights = expectedNumBoneIndexes;
            this.boneWeightArray = new float[this.numBoneWeights];
        }
        for (int i = 0; i < this.numBoneIndexes; i++) {
            this.boneIndexArray[i] = boneIndex;
            // i % 4 == 0 picks the first slot of each vertex, so only that slot carries weight 1.
            this.boneWeightArray[i] = i % 4 == 0 ? 1.0f : 0.0f;
        }
    }

    /**
     * Expands this mesh so every group corner owns its own vertex, laid out in group order, and
     * renumbers the corners 0, 1, 2 and on across groups. Each group records in startIndice where
     * its corners begin. Only the location, UV, normal and smoothing streams are rebuilt. The
     * scratch streams hold eight times the current ones, so the total corner count of this mesh's
     * groups must not exceed eight times its vertex count.
     */
    public void makeSequentialVertices(mdlModel model, int meshIndex) {
        if (!this.sequentialVertices) {
            if (this.numLocs != 0) {
                // The flag is set before the work starts, so later calls return at once.
                this.sequentialVertices = true;
                mdlMesh newMesh = new mdlMesh();
                if (this.numLocs > 0) {
                    newMesh.locArray = new float[(this.numLocs * 8)];
                }
                if (this.numUVs > 0) {
                    newMesh.uvArray = new float[(this.numUVs * 8)];
                }
                if (this.numNormals > 0) {
                    newMesh.normalArray = new float[(this.numNormals * 8)];
                }
                if (this.numSmooths > 0) {
                    newMesh.smoothArray = new int[(this.numSmooths * 8)];
                }
                int newIndex = 0;
                for (int i = 0; i < model.numGroups; i++) {
                    mdlGroup group = model.groupArray[i];
                    if (group.meshIndex == meshIndex) {
                        group.startIndice = newIndex;
                        for (int j = 0; j < group.numIndices; j++) {
                            int v = group.indiceArray[j];
                            if (this.numSmooths > 0) {
                                newMesh.smoothArray[newMesh.numSmooths] = this.smoothArray[v];
                                newMesh.numSmooths++;
                            }
                            if (this.numUVs > 0) {
                                newMesh.uvArray[newMesh.numUVs] = this.uvArray[(v * kNumUV) + 0];
                                newMesh.numUVs++;
                                newMesh.uvArray[newMesh.numUVs] = this.uvArray[(v * kNumUV) + 1];
                                newMesh.numUVs++;
                            }
                            if (this.numNormals > 0) {
                                newMesh.normalArray[newMesh.numNormals] = this.normalArray[(v * kNumNorm) + 0];
                                newMesh.numNormals++;
                                newMesh.normalArray[newMesh.numNormals] = this.normalArray[(v * kNumNorm) + 1];
                                newMesh.numNormals++;
                                newMesh.normalArray[newMesh.numNormals] = this.normalArray[(v * kNumNorm) + 2];
                                newMesh.numNormals++;
                            }
                            newMesh.locArray[newMesh.numLocs] = this.locArray[(v * kNumLoc) + 0];
                            newMesh.numLocs++;
                            newMesh.locArray[newMesh.numLocs] = this.locArray[(v * kNumLoc) + 1];
                            newMesh.numLocs++;
                            newMesh.locArray[newMesh.numLocs] = this.locArray[(v * kNumLoc) + 2];
                            newMesh.numLocs++;
                            // Corner j of the group now points at the vertex just written.
                            group.indiceArray[j] = newIndex;
                            newIndex++;
                        }
                    }
                }
                // The results are copied into exactly sized arrays; counts that were 0 stay 0.
                if (this.numLocs > 0) {
                    this.numLocs = newMesh.numLocs;
                    this.locArray = new float[this.numLocs];
                    for (int i2 = 0; i2 < this.numLocs; i2++) {
                        this.locArray[i2] = newMesh.locArray[i2];
                    }
                }
                if (this.numUVs > 0) {
                    this.numUVs = newMesh.numUVs;
                    this.uvArray = new float[this.numUVs];
                    for (int i3 = 0; i3 < this.numUVs; i3++) {
                        this.uvArray[i3] = newMesh.uvArray[i3];
                    }
                }
                if (this.numNormals > 0) {
                    this.numNormals = newMesh.numNormals;
                    this.normalArray = new float[this.numNormals];
                    for (int i4 = 0; i4 < this.numNormals; i4++) {
                        this.normalArray[i4] = newMesh.normalArray[i4];
                    }
                }
                if (this.numSmooths > 0) {
                    this.numSmooths = newMesh.numSmooths;
                    this.smoothArray = new int[this.numSmooths];
                    for (int i5 = 0; i5 < this.numSmooths; i5++) {
                        this.smoothArray[i5] = newMesh.smoothArray[i5];
                    }
                }
                // newMesh is only scratch space and is released once its contents have been
                // copied.
                newMesh.dispose();
            }
        }
    }

    /**
     * Like makeSequentialVertices, but tangents and bone data are expanded too so each corner owns
     * a vertex, and no flag guards the call. Smoothing ids are dropped at the start. With
     * recalcNormals the groups' per-corner smoothing ids are dropped as well, and when normals
     * exist each triangle gets a flat unit face normal on its three vertices.
     */
    public void makeUniqueVertices(mdlModel model, int meshIndex, boolean recalcNormals) {
        if (this.numLocs != 0) {
            if (this.numSmooths != 0) {
                this.smoothArray = null;
                this.numSmooths = 0;
            }
            // The new streams are sized from the total corner count of this mesh's groups.
            int numIndices = 0;
            for (int i = 0; i < model.numGroups; i++) {
                mdlGroup group = model.groupArray[i];
                if (group.meshIndex == meshIndex) {
                    numIndices += group.numIndices;
                }
            }
            float[] newLocArray = new float[(numIndices * 3)];
            float[] newNormalArray = this.numNormals != 0 ? new float[(numIndices * 3)] : null;
            float[] newTangentArray = this.numTangents != 0 ? new float[(numIndices * 4)] : null;
            float[] newUVArray = this.numUVs != 0 ? new float[(numIndices * 2)] : null;
            int[] newBoneIndexArray = this.numBoneIndexes != 0 ? new int[(numIndices * 4)] : null;
            float[] newBoneWeightArray = this.numBoneWeights != 0 ? new float[(numIndices * 4)] : null;
            int[] newSmoothArray = this.numSmooths != 0 ? new int[numIndices] : null;
            int numLocs2 = 0;
            int numUVs2 = 0;
            int numNormals2 = 0;
            int numTangents2 = 0;
            int numBoneWeights2 = 0;
            int numSmooths2 = 0;
            int iIndex = 0;
            int numBoneIndexes2 = 0;
            for (int i3 = 0; i3 < model.numGroups; i3++) {
                mdlGroup group2 = model.groupArray[i3];
                if (group2.meshIndex == meshIndex) {
                    for (int j = 0; j < group2.numIndices; j++) {
                        int k = group2.indiceArray[j];
                        newLocArray[numLocs2 + 0] = this.locArray[(k * kNumLoc) + 0];
                        newLocArray[numLocs2 + 1] = this.locArray[(k * kNumLoc) + 1];
                        newLocArray[numLocs2 + 2] = this.locArray[(k * kNumLoc) + 2];
                        numLocs2 += 3;
                        if (this.numNormals != 0) {
                            newNormalArray[numNormals2 + 0] = this.normalArray[(k * kNumNorm) + 0];
                            newNormalArray[numNormals2 + 1] = this.normalArray[(k * kNumNorm) + 1];
                            newNormalArray[numNormals2 + 2] = this.normalArray[(k * kNumNorm) + 2];
                            numNormals2 += 3;
                        }
                        if (this.numTangents != 0) {
                            newTangentArray[numTangents2 + 0] = this.tangentArray[(k * kNumTan) + 0];
                            newTangentArray[numTangents2 + 1] = this.tangentArray[(k * kNumTan) + 1];
                            newTangentArray[numTangents2 + 2] = this.tangentArray[(k * kNumTan) + 2];
                            newTangentArray[numTangents2 + 3] = this.tangentArray[(k * kNumTan) + 3];
                            numTangents2 += 4;
                        }
                        if (this.numUVs != 0) {
                            newUVArray[numUVs2 + 0] = this.uvArray[(k * kNumUV) + 0];
                            numUVs2++;
                            newUVArray[numUVs2 + 0] = this.uvArray[(k * kNumUV) + 1];
                            numUVs2++;
                        }
                        if (this.numBoneIndexes != 0) {
                            newBoneIndexArray[numBoneIndexes2 + 0] = this.boneIndexArray[(k * kNumBoneI) + 0];
                            newBoneIndexArray[numBoneIndexes2 + 1] = this.boneIndexArray[(k * kNumBoneI) + 1];
                            newBoneIndexArray[numBoneIndexes2 + 2] = this.boneIndexArray[(k * kNumBoneI) + 2];
                            newBoneIndexArray[numBoneIndexes2 + 3] = this.boneIndexArray[(k * kNumBoneI) + 3];
                            numBoneIndexes2 += 4;
                        }
                        if (this.numBoneWeights != 0) {
                            newBoneWeightArray[numBoneWeights2 + 0] = this.boneWeightArray[(k * kNumBoneI) + 0];
                            newBoneWeightArray[numBoneWeights2 + 1] = this.boneWeightArray[(k * kNumBoneI) + 1];
                            newBoneWeightArray[numBoneWeights2 + 2] = this.boneWeightArray[(k * kNumBoneI) + 2];
                            newBoneWeightArray[numBoneWeights2 + 3] = this.boneWeightArray[(k * kNumBoneI) + 3];
                            numBoneWeights2 += 4;
                        }
                        if (this.numSmooths != 0) {
                            newSmoothArray[numSmooths2] = this.smoothArray[k];
                            numSmooths2++;
                        }
                        // iIndex numbers corners across all groups, so corner numbers run on from
                        // one group to the next.
                        group2.indiceArray[j] = iIndex;
                        iIndex++;
                    }
                }
            }
            this.locArray = newLocArray;
            this.numLocs = numLocs2;
            this.normalArray = newNormalArray;
            this.numNormals = numNormals2;
            this.tangentArray = newTangentArray;
            this.numTangents = numTangents2;
            this.uvArray = newUVArray;
            this.numUVs = numUVs2;
            this.boneIndexArray = newBoneIndexArray;
            this.numBoneIndexes = numBoneIndexes2;
            this.boneWeightArray = newBoneWeightArray;
            this.numBoneWeights = numBoneWeights2;
            this.smoothArray = newSmoothArray;
            this.numSmooths = numSmooths2;
            if (recalcNormals) {
                for (int i4 = 0; i4 < model.numGroups; i4++) {
                    mdlGroup group3 = model.groupArray[i4];
                    if (group3.meshIndex == meshIndex && group3.smoothGroupArray != null) {
                        group3.smoothGroupArray = null;
                    }
                }
            }
            if (recalcNormals && this.numNormals != 0) {
                // one flat face normal per triangle, 9 floats per triangle
                int l = 0;
                // Expansion lays out the corners triangle by triangle, which holds when each
                // group's corner count is a multiple of 3. Example: corners (0,0,0), (1,0,0) and
                // (0,1,0) give edges (1,0,0) and (0,1,0) and the normal (0,0,1) on all three. A
                // degenerate triangle stores the zero vector.
                for (int iIndex2 = 0; iIndex2 < iIndex; iIndex2 += 3) {
                    float a1 = this.locArray[l + 3] - this.locArray[l + 0];
                    float a2 = this.locArray[l + 4] - this.locArray[l + 1];
                    float a3 = this.locArray[l + 5] - this.locArray[l + 2];
                    float b1 = this.locArray[l + 6] - this.locArray[l + 0];
                    float b2 = this.locArray[l + 7] - this.locArray[l + 1];
                    float b3 = this.locArray[l + 8] - this.locArray[l + 2];
                    float nx = (a2 * b3) - (a3 * b2);
                    float ny = (a3 * b1) - (a1 * b3);
                    float nz = (a1 * b2) - (a2 * b1);
                    double normalLength = Math.sqrt((nx * nx) + (ny * ny) + (nz * nz));
                    if (normalLength != 0.0d) {
                        float scalar = (float) (1.0d / normalLength);
                        nx *= scalar;
                        ny *= scalar;
                        nz *= scalar;
                    }
                    this.normalArray[l + 6] = nx;
                    this.normalArray[l + 3] = nx;
                    this.normalArray[l + 0] = nx;
                    this.normalArray[l + 7] = ny;
                    this.normalArray[l + 4] = ny;
                    this.normalArray[l + 1] = ny;
                    this.normalArray[l + 8] = nz;
                    this.normalArray[l + 5] = nz;
                    this.normalArray[l + 2] = nz;
                    l += 9;
                }
            }
        }
    }

    /**
     * Gives the corners start through start + numIndices − 1 of group their own vertices: each
     * distinct vertex they use is copied to the end of every stream, and those corners are pointed
     * at the copies. Other corners and other groups keep the originals. A range running past the
     * group's end is clamped, and an empty or out-of-range request does nothing. Example: a range
     * (2, 5, 2) in a mesh of 10 vertices copies vertices 2 and 5 to 10 and 11 and becomes (10, 11,
     * 10).
     */
    public void duplicateVertices(mdlGroup group, int start, int numIndices) {
        if (start < group.numIndices && numIndices > 0) {
            if (start + numIndices > group.numIndices) {
                numIndices = group.numIndices - start;
            }
            int[] newIndices = new int[numIndices];
            // v counts the distinct vertex numbers collected in first-use order; a repeat is
            // marked -1 and skipped.
            int v = 0;
            for (int i = start; i < start + numIndices; i++) {
                int k = group.indiceArray[i];
                for (int j = 0; j < v; j++) {
                    if (newIndices[j] == k) {
                        k = -1;
                        break;
                    }
                }
                if (k >= 0) {
                    newIndices[v] = k;
                    v++;
                }
            }
            // Copies are numbered from the old vertex count.
            int newStartV = this.numLocs / kNumLoc;
            float[] newLoc = new float[(this.numLocs + (v * kNumLoc))];
            for (int i2 = 0; i2 < this.numLocs; i2++) {
                newLoc[i2] = this.locArray[i2];
            }
            for (int i3 = 0; i3 < v; i3++) {
                int j2 = newIndices[i3] * kNumLoc;
                // numLocs serves as the write position and ends at the old count plus 3·v; the
                // other streams advance their counts the same way.
                newLoc[this.numLocs++] = this.locArray[j2 + 0];
                newLoc[this.numLocs++] = this.locArray[j2 + 1];
                newLoc[this.numLocs++] = this.locArray[j2 + 2];
            }
            this.locArray = newLoc;
            if (this.numUVs != 0) {
                float[] newUV = new float[(this.numUVs + (v * kNumUV))];
                for (int i7 = 0; i7 < this.numUVs; i7++) {
                    newUV[i7] = this.uvArray[i7];
                }
                for (int i8 = 0; i8 < v; i8++) {
                    int j3 = newIndices[i8] * kNumUV;
                    newUV[this.numUVs++] = this.uvArray[j3 + 0];
                    newUV[this.numUVs++] = this.uvArray[j3 + 1];
                }
                this.uvArray = newUV;
            }
            if (this.numNormals != 0) {
                float[] newNormal = new float[(this.numNormals + (v * kNumNorm))];
                for (int i11 = 0; i11 < this.numNormals; i11++) {
                    newNormal[i11] = this.normalArray[i11];
                }
                for (int i12 = 0; i12 < v; i12++) {
                    int j4 = newIndices[i12] * kNumNorm;
                    newNormal[this.numNormals++] = this.normalArray[j4 + 0];
                    newNormal[this.numNormals++] = this.normalArray[j4 + 1];
                    newNormal[this.numNormals++] = this.normalArray[j4 + 2];
                }
                this.normalArray = newNormal;
            }
            if (this.numTangents != 0) {
                float[] newTangent = new float[(this.numTangents + (v * kNumTan))];
                for (int i16 = 0; i16 < this.numTangents; i16++) {
                    newTangent[i16] = this.tangentArray[i16];
                }
                for (int i17 = 0; i17 < v; i17++) {
                    int j5 = newIndices[i17] * kNumTan;
                    newTangent[this.numTangents++] = this.tangentArray[j5 + 0];
                    newTangent[this.numTangents++] = this.tangentArray[j5 + 1];
                    newTangent[this.numTangents++] = this.tangentArray[j5 + 2];
                    newTangent[this.numTangents++] = this.tangentArray[j5 + 3];
                }
                this.tangentArray = newTangent;
            }
            if (this.numBoneIndexes != 0) {
                int[] newBoneIndex = new int[(this.numBoneIndexes + (v * kNumBoneI))];
                for (int i22 = 0; i22 < this.numBoneIndexes; i22++) {
                    newBoneIndex[i22] = this.boneIndexArray[i22];
                }
                for (int i23 = 0; i23 < v; i23++) {
                    int j6 = newIndices[i23] * kNumBoneI;
                    newBoneIndex[this.numBoneIndexes++] = this.boneIndexArray[j6 + 0];
                    newBoneIndex[this.numBoneIndexes++] = this.boneIndexArray[j6 + 1];
                    newBoneIndex[this.numBoneIndexes++] = this.boneIndexArray[j6 + 2];
                    newBoneIndex[this.numBoneIndexes++] = this.boneIndexArray[j6 + 3];
                }
                this.boneIndexArray = newBoneIndex;
            }
            if (this.numBoneWeights != 0) {
                float[] newBoneWeight = new float[(this.numBoneWeights + (v * kNumBoneI))];
                for (int i28 = 0; i28 < this.numBoneWeights; i28++) {
                    newBoneWeight[i28] = this.boneWeightArray[i28];
                }
                for (int i29 = 0; i29 < v; i29++) {
                    int j7 = newIndices[i29] * kNumBoneI;
                    newBoneWeight[this.numBoneWeights++] = this.boneWeightArray[j7 + 0];
                    newBoneWeight[this.numBoneWeights++] = this.boneWeightArray[j7 + 1];
                    newBoneWeight[this.numBoneWeights++] = this.boneWeightArray[j7 + 2];
                    newBoneWeight[this.numBoneWeights++] = this.boneWeightArray[j7 + 3];
                }
                this.boneWeightArray = newBoneWeight;
            }
            if (this.numSmooths != 0) {
                int[] newSmooths = new int[(this.numSmooths + (v * kNumSmooth))];
                for (int i34 = 0; i34 < this.numSmooths; i34++) {
                    newSmooths[i34] = this.smoothArray[i34];
                }
                for (int i35 = 0; i35 < v; i35++) {
                    int j8 = newIndices[i35] * kNumSmooth;
                    newSmooths[this.numSmooths++] = this.smoothArray[j8];
                }
                this.smoothArray = newSmooths;
            }
            // Each corner in the range is pointed at its copy; j9 is the copy's place in first-use
            // order.
            for (int i37 = start; i37 < start + numIndices; i37++) {
                for (int j9 = 0; j9 < v; j9++) {
                    if (newIndices[j9] == group.indiceArray[i37]) {
                        group.indiceArray[i37] = j9 + newStartV;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Flips the V coordinate of every UV to 1 − v and toggles uvIsInverted, so calling it twice
     * restores the values up to float rounding; for example 0.25 becomes 0.75. With no UVs neither
     * the data nor the flag changes.
     */
    public void invertUVs() {
        if (this.numUVs != 0) {
            for (int i = 1; i < this.numUVs; i += 2) {
                this.uvArray[i] = 1.0f - this.uvArray[i];
            }
            this.uvIsInverted = !this.uvIsInverted;
        }
    }

    /**
     * Writes this mesh as one tagged scope: a header tag with the quoted name, a line of counts
     * for the nonzero streams, one tagged array per nonzero stream, and an end tag. UVs are
     * flipped back first so files hold uninverted UVs, which lets fileRead reset the flag. Counts
     * are written before the arrays because fileRead allocates each array when its count tag
     * arrives.
     */
    public void fileWrite(fileString fstr, int tag, int index) {
        if (this.uvIsInverted) {
            invertUVs();
        }
        // The default name is written back to meshName, so it stays after the save.
        if (this.meshName == null || this.meshName.length() == 0) {
            this.meshName = "Mesh " + Integer.toString(index);
        }
        // The '[' passed with the header is closed by writeEndTag at the end of this method.
        fstr.writeTagWithString(tag, "\"" + this.meshName + "\"", '[');
        if (this.numLocs != 0) {
            fstr.writeTagWithInt(kTagNumLocs, this.numLocs, ' ');
        }
        if (this.numUVs != 0) {
            fstr.writeTagWithInt(kTagNumUVs, this.numUVs, ' ');
        }
        if (this.numNormals != 0) {
            fstr.writeTagWithInt(kTagNumNormals, this.numNormals, ' ');
        }
        if (this.numTangents != 0) {
            fstr.writeTagWithInt(kTagNumTangents, this.numTangents, ' ');
        }
        if (this.numBoneIndexes != 0) {
            fstr.writeTagWithInt(kTagNumBoneIndexes, this.numBoneIndexes, ' ');
        }
        if (this.numBoneWeights != 0) {
            fstr.writeTagWithInt(kTagNumBoneWeights, this.numBoneWeights, ' ');
        }
        if (this.numSmooths != 0) {
            fstr.writeTagWithInt(kTagNumSmooths, this.numSmooths, ' ');
        }
        fstr.writeCR();
        if (this.numLocs != 0) {
            fstr.writeTagWithFloatArray(kTagVerticeLocs, this.locArray, this.numLocs, '\0', 9);
            fstr.writeCR();
        }
        if (this.numUVs != 0) {
            fstr.writeTagWithFloatArray(kTagVerticeUVs, this.uvArray, this.numUVs, '\0', 9);
            fstr.writeCR();
        }
        if (this.numNormals != 0) {
            fstr.writeTagWithFloatArray(kTagVerticeNormals, this.normalArray, this.numNormals, '\0', 9);
            fstr.writeCR();
        }
        if (this.numTangents != 0) {
            fstr.writeTagWithFloatArray(kTagVerticeTangents, this.tangentArray, this.numTangents, '\0', 9);
            fstr.writeCR();
        }
        if (this.numBoneIndexes != 0) {
            fstr.writeTagWithIntArray(kTagVerticeBoneIndexes, this.boneIndexArray, this.numBoneIndexes, '\0');
            fstr.writeCR();
        }
        if (this.numBoneWeights != 0) {
            fstr.writeTagWithFloatArray(kTagVerticeBoneWeights, this.boneWeightArray, this.numBoneWeights, '\0', 9);
            fstr.writeCR();
        }
        if (this.numSmooths != 0) {
            fstr.writeTagWithIntArray(kTagVerticeSmooths, this.smoothArray, this.numSmooths, '\0');
            fstr.writeCR();
        }
        fstr.writeEndTag();
    }

    /**
     * Fills this mesh from the tags that follow its header, taking the name from freader.readData.
     * The loop runs until the reader reaches an end tag or has no more tags. A count tag allocates
     * its array, and the array tag then fills it and sets the count to the number of values the
     * reader reports. Any other tag is handed to skipScopeOfTag.
     */
    public void fileRead(fileString fstr, fileReader freader) {
        // Files hold uninverted UVs, because fileWrite flips them back before writing.
        this.uvIsInverted = false;
        this.meshName = freader.readData;
        while (freader.readNextTag(fstr) && freader.readTag != fileString.kIntEndTag) {
            if (freader.readTag == kTagNumLocs) {
                // The current count goes along with the read call; a count of zero or less leaves
                // the array as it was.
                this.numLocs = freader.readDataAsInt(this.numLocs);
                if (this.numLocs > 0) {
                    this.locArray = new float[this.numLocs];
                }
            } else if (freader.readTag == kTagNumUVs) {
                this.numUVs = freader.readDataAsInt(this.numUVs);
                if (this.numUVs > 0) {
                    this.uvArray = new float[this.numUVs];
                }
            } else if (freader.readTag == kTagNumNormals) {
                this.numNormals = freader.readDataAsInt(this.numNormals);
                if (this.numNormals > 0) {
                    this.normalArray = new float[this.numNormals];
                }
            } else if (freader.readTag == kTagNumTangents) {
                this.numTangents = freader.readDataAsInt(this.numTangents);
                if (this.numTangents > 0) {
                    this.tangentArray = new float[this.numTangents];
                }
            } else if (freader.readTag == kTagNumBoneIndexes) {
                this.numBoneIndexes = freader.readDataAsInt(this.numBoneIndexes);
                if (this.numBoneIndexes > 0) {
                    this.boneIndexArray = new int[this.numBoneIndexes];
                }
            } else if (freader.readTag == kTagNumBoneWeights) {
                this.numBoneWeights = freader.readDataAsInt(this.numBoneWeights);
                if (this.numBoneWeights > 0) {
                    this.boneWeightArray = new float[this.numBoneWeights];
                }
            } else if (freader.readTag == kTagNumSmooths) {
                this.numSmooths = freader.readDataAsInt(this.numSmooths);
                if (this.numSmooths > 0) {
                    this.smoothArray = new int[this.numSmooths];
                }
            } else if (freader.readTag == kTagVerticeLocs) {
                // readDataAsFloatArray fills the array allocated by the count tag, and the
                // stream's count becomes what it returns.
                this.numLocs = freader.readDataAsFloatArray(this.locArray, this.numLocs);
            } else if (freader.readTag == kTagVerticeUVs) {
                this.numUVs = freader.readDataAsFloatArray(this.uvArray, this.numUVs);
            } else if (freader.readTag == kTagVerticeNormals) {
                this.numNormals = freader.readDataAsFloatArray(this.normalArray, this.numNormals);
            } else if (freader.readTag == kTagVerticeTangents) {
                this.numTangents = freader.readDataAsFloatArray(this.tangentArray, this.numTangents);
            } else if (freader.readTag == kTagVerticeBoneIndexes) {
                this.numBoneIndexes = freader.readDataAsIntArray(this.boneIndexArray, this.numBoneIndexes);
            } else if (freader.readTag == kTagVerticeBoneWeights) {
                this.numBoneWeights = freader.readDataAsFloatArray(this.boneWeightArray, this.numBoneWeights);
            } else if (freader.readTag == kTagVerticeSmooths) {
                this.numSmooths = freader.readDataAsIntArray(this.smoothArray, this.numSmooths);
            } else {
                // Unrecognised tags are handed to skipScopeOfTag before the loop reads the next
                // tag.
                freader.skipScopeOfTag(fstr);
            }
        }
    }
}
