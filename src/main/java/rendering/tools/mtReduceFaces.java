/*
 * Simplifies triangle meshes by removing interior vertices whose ring of 4, 6 or 8 triangles can
 * be retriangulated with two fewer faces, provided no surviving face's normal turns by more than a
 * given angle. reduceFacesOfModel hands each mesh to reduceFacesOfMesh, which runs
 * reduceFacesOfGroup on every group that indexes that mesh and merges the groups' per-vertex
 * verdicts. Inside a group, findFaces gathers and orders the fan around a candidate vertex, and
 * doReduction rewrites that fan in place, checks the normals and undoes the change on failure. A
 * workerGroup holds per-group face fates and the current fan, and a workerMesh holds per-vertex
 * fates and the cosine threshold. After all groups finish, the mesh's vertex arrays are compacted
 * and every group's indices are remapped.
 */
package rendering.tools;

import rendering.model.mdlGroup;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;

import java.util.Arrays;

/**
 * Has only static methods; all working state lives in workerGroup and workerMesh objects made per
 * call, and the model passed in is changed in place.
 */
public class mtReduceFaces {

    private static final double kMathDegreesToRadian = (Math.PI / 180.0); // converts degrees to radians.

    /**
     * Returns how many triangles of the group use testVertice, filling wg.theFaces with their face
     * numbers, wg.theCenters with the slot (0 to 2) that holds testVertice, and wg.theEdges with
     * the distinct other corners; 0 means the vertex cannot be reduced. It needs 4, 6 or 8 faces,
     * none with a repeated corner, and exactly as many distinct neighbours as faces. With
     * findSpecial set, the arrays are also reordered so that face k spans edges k and k+1, and the
     * last face closes back to edge 0.
     */
    private static int findFaces(mdlGroup gr, workerGroup wg, int testVertice, boolean findSpecial) {

        int a = 0;
        int b;
        int pos = 0;
        int c = 0;
        int e = 0;
        int d = 0;
        int tempCenter;
        int tempEdge;
        int tempFace;
        boolean keep;

        // The scan stops once 8 matching faces are recorded, so a vertex used by more faces is
        // examined only through its first 8.
        while ((a < 8) && (pos < gr.numIndices)) {
            if ((gr.indiceArray[pos] == testVertice) ||
                    (gr.indiceArray[pos + 1] == testVertice) ||
                    (gr.indiceArray[pos + 2] == testVertice)) {
                if (a == 8) {
                    return 0;
                }
                // d counts every face scanned, so theFaces holds face numbers (index position
                // divided by 3), not index positions.
                wg.theFaces[a] = d;
                if (gr.indiceArray[pos] == testVertice) {
                    wg.theCenters[a] = 0;
                } else if (gr.indiceArray[pos + 1] == testVertice) {
                    wg.theCenters[a] = 1;
                } else {
                    wg.theCenters[a] = 2;
                }
                a += 1;
                // A face that repeats a vertex has no area and cannot be part of a ring, so the
                // whole vertex is refused.
                if (gr.indiceArray[pos] == gr.indiceArray[pos + 1]) {
                    return 0;
                }
                if ((gr.indiceArray[pos] == gr.indiceArray[pos + 2]) ||
                        (gr.indiceArray[pos + 1] == gr.indiceArray[pos + 2])) {
                    return 0;
                }
                // Each non-center corner is added to theEdges once; more than 8 distinct
                // neighbours would overflow the arrays, so that case returns 0.
                for (b = pos; b < (pos + 3); ++b) {
                    if (gr.indiceArray[b] == testVertice) {
                        keep = false;
                    } else {
                        keep = true;
                        for (c = 0; c < e; ++c) {
                            if (gr.indiceArray[b] == wg.theEdges[c]) {
                                keep = false;
                            }
                        }
                    }
                    if (keep) {
                        if (e == 8) {
                            return 0;
                        }
                        wg.theEdges[e] = gr.indiceArray[b];
                        e += 1;
                    }
                }
            }
            d += 1;
            pos += 3;
        }
        // Only fan sizes that doReduction has rewrite tables for pass; e == a then rules out open
        // fans on a border, where n faces touch n+1 neighbours.
        if ((a == 4) || (a == 6) || (a == 8)) {
        } else {
            return 0;
        }
        if (e == a) {
        } else {
            return 0;
        }

        // The unordered count is enough when reduceFacesOfGroup is only screening candidates.
        if (!findSpecial) {
            return (a);
        }

        // order the faces and edges so that they run around the center vertex
        for (c = 1; c < (a - 1); ++c) {
            // Face 0 supplied edges 0 and 1 during the scan, so it is already in place; for each
            // c, the unplaced face that holds edge c moves to slot c, and its third corner becomes
            // edge c+1. With 4 faces, after c=1 and c=2, face 3 is left holding edges 3 and 0.
            for (b = c; b < a; ++b) {
                pos = wg.theFaces[b] * 3;
                if ((gr.indiceArray[pos] == wg.theEdges[c]) ||
                        (gr.indiceArray[pos + 1] == wg.theEdges[c]) ||
                        (gr.indiceArray[pos + 2] == wg.theEdges[c])) {
                    tempFace = wg.theFaces[c];
                    wg.theFaces[c] = wg.theFaces[b];
                    wg.theFaces[b] = tempFace;
                    tempCenter = wg.theCenters[c];
                    wg.theCenters[c] = wg.theCenters[b];
                    wg.theCenters[b] = tempCenter;
                    // Steps pos past the center and edge c so that it lands on the face's
                    // remaining corner; at most two steps are needed because the face has no
                    // repeated corner.
                    if ((gr.indiceArray[pos] == testVertice) ||
                            (gr.indiceArray[pos] == wg.theEdges[c])) {
                        pos += 1;
                        if ((gr.indiceArray[pos] == testVertice) ||
                                (gr.indiceArray[pos] == wg.theEdges[c])) {
                            pos += 1;
                        }
                    }
                    for (d = c; d < a; ++d) {
                        if (wg.theEdges[d] == gr.indiceArray[pos]) {
                            break;
                        }
                    }
                    // The third corner must be an edge not yet placed; if none matches, the faces
                    // do not form a single ring.
                    if (d == a) {
                        return 0;
                    }
                    tempEdge = wg.theEdges[c + 1];
                    wg.theEdges[c + 1] = wg.theEdges[d];
                    wg.theEdges[d] = tempEdge;
                    break;
                }
            }
        }
        return (a);
    }

    /**
     * Applies one of two retriangulations (dir 0 or 1) to the ordered fan in wg. It writes a ring
     * vertex into the center slot of the kept faces and marks the others dropped in wg.fateFace,
     * then checks the kept faces' normals against wm.threshold. On failure the fan is restored,
     * and for dir 0 a dir 1 attempt follows; it returns true when a direction is accepted. The
     * outcome is recorded in wm.fateVertice: on success the center becomes -1 and its ring 1, and
     * on failure the center becomes 1.
     */
    private static boolean doReduction(mdlGroup gr, mdlMesh mesh, workerGroup wg, workerMesh wm, int dir) {

        int a = 0;
        int b = 0;
        int pos1 = 0;
        float lx1, ly1, lz1, lx2, ly2, lz2;
        float invLength;
        int local;
        boolean rejected = false;

        local = 0;
        // Stores each fan face's unit normal, (v1 - v0) cross (v2 - v0), before any edit, using
        // three floats per fan slot, so normals1 must hold 8 faces.
        for (a = 0; a < wg.numShared; ++a) {
            pos1 = wg.theFaces[a] * 3;
            b = gr.indiceArray[pos1] * 3;
            lx1 = mesh.locArray[b++];
            ly1 = mesh.locArray[b++];
            lz1 = mesh.locArray[b];
            b = gr.indiceArray[pos1 + 2] * 3;
            lx2 = mesh.locArray[b++] - lx1;
            ly2 = mesh.locArray[b++] - ly1;
            lz2 = mesh.locArray[b] - lz1;
            b = gr.indiceArray[pos1 + 1] * 3;
            lx1 = mesh.locArray[b++] - lx1;
            ly1 = mesh.locArray[b++] - ly1;
            lz1 = mesh.locArray[b] - lz1;
            wg.normals1[local + 0] = (ly1 * lz2) - (lz1 * ly2);
            wg.normals1[local + 1] = (lz1 * lx2) - (lx1 * lz2);
            wg.normals1[local + 2] = (lx1 * ly2) - (ly1 * lx2);
            invLength = (float) (1.0 / Math.sqrt((double) ((wg.normals1[local + 0] * wg.normals1[local + 0]) +
                    (wg.normals1[local + 1] * wg.normals1[local + 1]) + (wg.normals1[local + 2] * wg.normals1[local + 2]))));
            wg.normals1[local + 0] *= invLength;
            wg.normals1[local + 1] *= invLength;
            wg.normals1[local + 2] *= invLength;
            local += 3;
        }
        // fateUndo keeps the prior face fates in fan order, so a rejected attempt restores them
        // exactly.
        for (a = 0; a < wg.numShared; ++a) {
            wg.fateUndo[a] = wg.fateFace[wg.theFaces[a]];
        }
        // 4-face fan, dir 0: face 0 becomes (e2, e0, e1) and face 2 becomes (e0, e2, e3),
        // splitting the quad along e0–e2, and faces 1 and 3 are dropped; dir 1 splits along e1–e3
        // instead. Replacing only the center slot keeps each face's winding order.
        if (wg.numShared == 4) {
            if (dir == 0) {
                gr.indiceArray[(wg.theFaces[0] * 3) + wg.theCenters[0]] = wg.theEdges[2];
                wg.fateFace[wg.theFaces[0]] = 1;
                wg.fateFace[wg.theFaces[1]] = -1;
                gr.indiceArray[(wg.theFaces[2] * 3) + wg.theCenters[2]] = wg.theEdges[0];
                wg.fateFace[wg.theFaces[2]] = 1;
                wg.fateFace[wg.theFaces[3]] = -1;
            } else if (dir == 1) {
                gr.indiceArray[(wg.theFaces[0] * 3) + wg.theCenters[0]] = wg.theEdges[3];
                wg.fateFace[wg.theFaces[0]] = 1;
                wg.fateFace[wg.theFaces[1]] = -1;
                gr.indiceArray[(wg.theFaces[2] * 3) + wg.theCenters[2]] = wg.theEdges[1];
                wg.fateFace[wg.theFaces[2]] = 1;
                wg.fateFace[wg.theFaces[3]] = -1;
            } else {
                rejected = true;
            }
        } else if (wg.numShared == 6) {
            if (dir == 0) {
                gr.indiceArray[(wg.theFaces[0] * 3) + wg.theCenters[0]] = wg.theEdges[3];
                wg.fateFace[wg.theFaces[0]] = 1;
                gr.indiceArray[(wg.theFaces[1] * 3) + wg.theCenters[1]] = wg.theEdges[3];
                wg.fateFace[wg.theFaces[1]] = 1;
                wg.fateFace[wg.theFaces[2]] = -1;
                gr.indiceArray[(wg.theFaces[3] * 3) + wg.theCenters[3]] = wg.theEdges[0];
                wg.fateFace[wg.theFaces[3]] = 1;
                gr.indiceArray[(wg.theFaces[4] * 3) + wg.theCenters[4]] = wg.theEdges[0];
                wg.fateFace[wg.theFaces[4]] = 1;
                wg.fateFace[wg.theFaces[5]] = -1;
            } else if (dir == 1) {
                gr.indiceArray[(wg.theFaces[0] * 3) + wg.theCenters[0]] = wg.theEdges[2];
                wg.fateFace[wg.theFaces[0]] = 1;
                wg.fateFace[wg.theFaces[1]] = -1;
                gr.indiceArray[(wg.theFaces[2] * 3) + wg.theCenters[2]] = wg.theEdges[0];
                wg.fateFace[wg.theFaces[2]] = 1;
                gr.indiceArray[(wg.theFaces[3] * 3) + wg.theCenters[3]] = wg.theEdges[5];
                wg.fateFace[wg.theFaces[3]] = 1;
                wg.fateFace[wg.theFaces[4]] = -1;
                gr.indiceArray[(wg.theFaces[5] * 3) + wg.theCenters[5]] = wg.theEdges[3];
                wg.fateFace[wg.theFaces[5]] = 1;
            } else {
                rejected = true;
            }
        } else {
            if (dir == 0) {
                gr.indiceArray[(wg.theFaces[0] * 3) + wg.theCenters[0]] = wg.theEdges[4];
                wg.fateFace[wg.theFaces[0]] = 1;
                gr.indiceArray[(wg.theFaces[1] * 3) + wg.theCenters[1]] = wg.theEdges[4];
                wg.fateFace[wg.theFaces[1]] = 1;
                gr.indiceArray[(wg.theFaces[2] * 3) + wg.theCenters[2]] = wg.theEdges[4];
                wg.fateFace[wg.theFaces[2]] = 1;
                wg.fateFace[wg.theFaces[3]] = -1;
                gr.indiceArray[(wg.theFaces[4] * 3) + wg.theCenters[4]] = wg.theEdges[0];
                wg.fateFace[wg.theFaces[4]] = 1;
                gr.indiceArray[(wg.theFaces[5] * 3) + wg.theCenters[5]] = wg.theEdges[0];
                wg.fateFace[wg.theFaces[5]] = 1;
                gr.indiceArray[(wg.theFaces[6] * 3) + wg.theCenters[6]] = wg.theEdges[0];
                wg.fateFace[wg.theFaces[6]] = 1;
                wg.fateFace[wg.theFaces[7]] = -1;
            } else if (dir == 1) {
                gr.indiceArray[(wg.theFaces[0] * 3) + wg.theCenters[0]] = wg.theEdges[2];
                wg.fateFace[wg.theFaces[0]] = 1;
                wg.fateFace[wg.theFaces[1]] = -1;
                gr.indiceArray[(wg.theFaces[2] * 3) + wg.theCenters[2]] = wg.theEdges[0];
                wg.fateFace[wg.theFaces[2]] = 1;
                gr.indiceArray[(wg.theFaces[3] * 3) + wg.theCenters[3]] = wg.theEdges[0];
                wg.fateFace[wg.theFaces[3]] = 1;
                gr.indiceArray[(wg.theFaces[4] * 3) + wg.theCenters[4]] = wg.theEdges[6];
                wg.fateFace[wg.theFaces[4]] = 1;
                wg.fateFace[wg.theFaces[5]] = -1;
                gr.indiceArray[(wg.theFaces[6] * 3) + wg.theCenters[6]] = wg.theEdges[4];
                wg.fateFace[wg.theFaces[6]] = 1;
                gr.indiceArray[(wg.theFaces[7] * 3) + wg.theCenters[7]] = wg.theEdges[4];
                wg.fateFace[wg.theFaces[7]] = 1;
            } else {
                rejected = true;
            }
        }
        if (!rejected) {
            // reject the reduction if a kept face turns further than the threshold angle
            local = 0;
            for (a = 0; a < wg.numShared; ++a) {
                // Dropped faces are skipped, but local still advances so that normals2 stays
                // aligned with normals1 by fan slot.
                if (wg.fateFace[wg.theFaces[a]] <= 0) {
                    local += 3;
                    continue;
                }
                pos1 = wg.theFaces[a] * 3;
                b = gr.indiceArray[pos1] * 3;
                lx1 = mesh.locArray[b++];
                ly1 = mesh.locArray[b++];
                lz1 = mesh.locArray[b];
                b = gr.indiceArray[pos1 + 2] * 3;
                lx2 = mesh.locArray[b++] - lx1;
                ly2 = mesh.locArray[b++] - ly1;
                lz2 = mesh.locArray[b] - lz1;
                b = gr.indiceArray[pos1 + 1] * 3;
                lx1 = mesh.locArray[b++] - lx1;
                ly1 = mesh.locArray[b++] - ly1;
                lz1 = mesh.locArray[b] - lz1;
                wg.normals2[local + 0] = (ly1 * lz2) - (lz1 * ly2);
                wg.normals2[local + 1] = (lz1 * lx2) - (lx1 * lz2);
                wg.normals2[local + 2] = (lx1 * ly2) - (ly1 * lx2);
                invLength = (float) (1.0 / Math.sqrt((double) ((wg.normals2[local + 0] * wg.normals2[local + 0]) +
                        (wg.normals2[local + 1] * wg.normals2[local + 1]) + (wg.normals2[local + 2] * wg.normals2[local + 2]))));
                wg.normals2[local + 0] *= invLength;
                wg.normals2[local + 1] *= invLength;
                wg.normals2[local + 2] *= invLength;
                lx1 = (wg.normals1[local + 0] * wg.normals2[local + 0]) +
                        (wg.normals1[local + 1] * wg.normals2[local + 1]) + (wg.normals1[local + 2] * wg.normals2[local + 2]);

                // lx1 now holds the cosine between the old and new normal; with degree 10 the
                // threshold is cos 10° ≈ 0.985, so a face turning 15° (cosine ≈ 0.966) rejects the
                // change.
                if (lx1 < wm.threshold) {
                    rejected = true;
                    break;
                }
                local += 3;
            }
        }
        if (rejected) {
            // Writing centerVertice back into every center slot undoes the edits, since no other
            // slot was changed.
            for (a = 0; a < wg.numShared; ++a) {
                gr.indiceArray[(wg.theFaces[a] * 3) + wg.theCenters[a]] = wg.centerVertice;
                wg.fateFace[wg.theFaces[a]] = wg.fateUndo[a];
            }
            // Marking the center kept stops reduceFacesOfGroup from picking it again; a dir 1
            // retry below may still set it to -1.
            wm.fateVertice[wg.centerVertice] = 1;
        } else {
            wm.fateVertice[wg.centerVertice] = -1;
            // Ring vertices are locked as kept, so no later fan can include a face that this one
            // rewrote.
            for (a = 0; a < wg.numShared; ++a) {
                wm.fateVertice[wg.theEdges[a]] = 1;
            }
        }
        // a failed first direction is retried in the other direction
        return !((rejected && (dir == 0)) ? doReduction(gr, mesh, wg, wm, 1) : rejected);
    }

    /**
     * Repeatedly picks an undecided vertex whose use count matches the current degree and passes
     * findFaces, then reduces its fan and moves on. Afterwards it rebuilds the group's index and
     * smoothing arrays without the dropped faces. Each vertex it touches ends in wm.fateVertice as
     * 1 (kept) or -1 (removed). Groups with fewer than 4 triangles are left alone.
     */
    private static void reduceFacesOfGroup(mdlGroup gr, mdlMesh mesh, workerMesh wm) {

        int a = 0;
        int b = 0;
        int c = 0;
        int w = 0;
        boolean go;
        int high = 0;
        int degree = 0;
        int special = 0;
        workerGroup wg;

        if (gr.numIndices < 12) {
            return;
        }
        w = gr.numIndices / 3;
        // b starts as the vertex count and ends as the lowest index the group uses, while high
        // ends one past the highest, so candidates are searched only in [b, high); every index
        // must be below mesh.numLocs / 3, the size of uses.
        b = (mesh.numLocs / 3);

        wg = new workerGroup(w);

        int[] uses = new int[b];
        high = 0;
        for (a = 0; a < b; ++a) {
            uses[a] = 0;
        }
        // uses is never updated after a reduction, yet it stays valid for candidates: a reduction
        // changes only faces whose corners all end with a nonzero fate, so every vertex still at
        // fate 0 keeps its original faces.
        for (a = 0; a < gr.numIndices; ++a) {
            c = gr.indiceArray[a];
            uses[c] += 1;
            if (c < b) {
                b = c;
            }
            if (c >= high) {
                high = c + 1;
            }
        }

        // try vertices shared by 6 faces first, then 4, then 8
        special = b;
        go = true;
        degree = 6;
        // Each pass chooses at most one center and resumes the scan after it; when a degree yields
        // none, the scan restarts from b with the next degree, and the loop ends once degree 8
        // yields none.
        while (go) {
            wg.centerVertice = -1;
            for (a = special; a < high; ++a) {
                go = false;
                if ((wm.fateVertice[a] == 0) &&
                        (uses[a] == degree)) {
                    go = true;
                    // The unordered check runs for every candidate, while the ordering pass below
                    // runs only for the chosen one.
                    wg.numShared = findFaces(gr, wg, a, false);
                    if (wg.numShared == 0) {
                        go = false;
                    }
                }
                if (go) {
                    wg.centerVertice = a;
                    // special moves past the chosen vertex, so each vertex is examined at most
                    // once per degree.
                    special = a + 1;
                    break;
                }
            }
            go = false;
            if (wg.centerVertice < 0) {
                if (degree == 6) {
                    special = b;
                    degree = 4;
                    go = true;
                } else if (degree == 4) {
                    special = b;
                    degree = 8;
                    go = true;
                }
            } else {
                go = true;
            }
            wg.numShared = 0;
            if (wg.centerVertice >= 0) {
                wg.numShared = findFaces(gr, wg, wg.centerVertice, true);
                // A fan that cannot be ordered into one ring keeps its center, which is then
                // marked kept.
                if (wg.numShared == 0) {
                    wm.fateVertice[wg.centerVertice] = 1;
                }
                go = true;
            }
            if (wg.numShared != 0) {
                // Only dir 0 is requested here because doReduction retries with dir 1 itself.
                doReduction(gr, mesh, wg, wm, 0);
            }
        }

        // Any vertex this group references that is still undecided is kept, so the mesh compaction
        // preserves it.
        for (a = 0; a < gr.numIndices; ++a) {
            c = gr.indiceArray[a];
            if (wm.fateVertice[c] == 0) {
                wm.fateVertice[c] = 1;
            }
        }
        // Starts from the old index count and subtracts 3 per dropped face to size the new arrays;
        // for example, 30 indices with two dropped faces give 24.
        b = gr.numIndices;
        for (a = 0; a < w; ++a) {
            if (wg.fateFace[a] < 0) {
                b -= 3;
            }
        }

        int[] sg = null;
        int[] ind = new int[b];
        // smoothGroupArray is read as one entry per index and is copied three at a time alongside
        // each kept face.
        if (gr.smoothGroupArray != null) {
            sg = new int[b];
        }
        b = 0;
        c = 0;
        for (a = 0; a < w; ++a) {
            if (wg.fateFace[a] >= 0) {
                if (sg != null) {
                    sg[b] = gr.smoothGroupArray[c];
                    sg[b + 1] = gr.smoothGroupArray[c + 1];
                    sg[b + 2] = gr.smoothGroupArray[c + 2];
                }
                ind[b++] = gr.indiceArray[c];
                ind[b++] = gr.indiceArray[c + 1];
                ind[b++] = gr.indiceArray[c + 2];
            }
            c += 3;
        }
        gr.numIndices = b;
        gr.indiceArray = ind;
        if (sg != null) {
            gr.smoothGroupArray = sg;
        }
    }

    /**
     * Reduces every group that indexes mesh meshIndex, then keeps only the vertices some group
     * kept, rewriting each per-vertex array of the mesh and the groups' indices to the compacted
     * numbering. degree is the largest allowed turn of a kept face's normal, in degrees. Meshes
     * with fewer than 6 positions (18 floats) are skipped.
     */
    public static void reduceFacesOfMesh(mdlModel mdl, int meshIndex, double degree) {

        int a = 0;
        int c = 0;
        int g = 0;
        int i = 0;
        workerMesh wmSource = null;
        workerMesh wmDest = null;
        boolean pastFirstGroup;
        mdlMesh mesh = mdl.meshArray[meshIndex];

        if (mesh.numLocs < 18) {
            return;
        }
        a = mesh.numLocs / 3;
        wmDest = new workerMesh(a, degree);

        pastFirstGroup = false;
        for (g = 0; g < mdl.numGroups; ++g) {
            mdlGroup gr = mdl.groupArray[g];
            if (gr.meshIndex == meshIndex) {
                // Groups after the first work on a reset wmSource, so their choices start
                // undecided; in the merge, a vertex kept by any group is kept, and -1 is written
                // only where no group has decided yet.
                if (pastFirstGroup) {
                    if (wmSource == null) {
                        wmSource = new workerMesh(a, degree);
                    } else {
                        Arrays.fill(wmSource.fateVertice, 0);
                    }
                    reduceFacesOfGroup(gr, mesh, wmSource);
                    for (i = 0; i < a; ++i) {
                        if (wmSource.fateVertice[i] > 0) {
                            wmDest.fateVertice[i] = 1;
                        } else if (wmSource.fateVertice[i] < 0) {
                            if (wmDest.fateVertice[i] == 0) {
                                wmDest.fateVertice[i] = -1;
                            }
                        }
                    }
                } else {
                    reduceFacesOfGroup(gr, mesh, wmDest);
                }
                pastFirstGroup = true;
            }
        }

        // Counts the survivors; vertices still at 0 were referenced by no group of this mesh and
        // are dropped along with the -1 ones.
        c = 0;
        for (i = 0; i < a; ++i) {
            if (wmDest.fateVertice[i] > 0) {
                c += 1;
            }
        }
        float[] loc = new float[c * 3];
        float[] nor = null;
        // Each optional array is rebuilt only when its count is nonzero, and it is read with the
        // same vertex number as the positions, so it must hold one entry per position: 3 floats
        // for normals, 4 for tangents and bone data, 2 for UVs and 1 for smoothing.
        if (mesh.numNormals != 0) {
            nor = new float[c * 3];
        }
        float[] tan = null;
        if (mesh.numTangents != 0) {
            tan = new float[c * 4];
        }
        float[] uv = null;
        if (mesh.numUVs != 0) {
            uv = new float[c * 2];
        }
        int[] bonei = null;
        if (mesh.numBoneIndexes != 0) {
            bonei = new int[c * 4];
        }
        float[] bonew = null;
        if (mesh.numBoneWeights != 0) {
            bonew = new float[c * 4];
        }
        int[] smooth = null;
        if (mesh.numSmooths != 0) {
            smooth = new int[c];
        }
        int locOut = 0;
        int norOut = 0;
        int tanOut = 0;
        int uvOut = 0;
        int boneiOut = 0;
        int bonewOut = 0;
        int smoothOut = 0;
        int src2 = 0;
        int src3 = 0;
        int src4 = 0;
        int newIndex = 0;
        // compact the kept vertices; fateVertice becomes the old-to-new index map
        for (i = 0; i < a; ++i) {
            if (wmDest.fateVertice[i] > 0) {
                loc[locOut++] = mesh.locArray[src3];
                loc[locOut++] = mesh.locArray[src3 + 1];
                loc[locOut++] = mesh.locArray[src3 + 2];
                if (mesh.numNormals != 0) {
                    nor[norOut++] = mesh.normalArray[src3];
                    nor[norOut++] = mesh.normalArray[src3 + 1];
                    nor[norOut++] = mesh.normalArray[src3 + 2];
                }
                if (mesh.numTangents != 0) {
                    tan[tanOut++] = mesh.tangentArray[src4];
                    tan[tanOut++] = mesh.tangentArray[src4 + 1];
                    tan[tanOut++] = mesh.tangentArray[src4 + 2];
                    tan[tanOut++] = mesh.tangentArray[src4 + 3];
                }
                if (mesh.numUVs != 0) {
                    uv[uvOut++] = mesh.uvArray[src2];
                    uv[uvOut++] = mesh.uvArray[src2 + 1];
                }
                if (mesh.numBoneIndexes != 0) {
                    bonei[boneiOut++] = mesh.boneIndexArray[src4];
                    bonei[boneiOut++] = mesh.boneIndexArray[src4 + 1];
                    bonei[boneiOut++] = mesh.boneIndexArray[src4 + 2];
                    bonei[boneiOut++] = mesh.boneIndexArray[src4 + 3];
                }
                if (mesh.numBoneWeights != 0) {
                    bonew[bonewOut++] = mesh.boneWeightArray[src4];
                    bonew[bonewOut++] = mesh.boneWeightArray[src4 + 1];
                    bonew[bonewOut++] = mesh.boneWeightArray[src4 + 2];
                    bonew[bonewOut++] = mesh.boneWeightArray[src4 + 3];
                }
                if (mesh.numSmooths != 0) {
                    smooth[smoothOut++] = mesh.smoothArray[i];
                }
                // For example, if only vertices 0, 2 and 5 are kept, they map to 0, 1 and 2.
                wmDest.fateVertice[i] = newIndex;
                newIndex += 1;
            }
            // The source offsets advance for every vertex, kept or not, so each one always points
            // at vertex i in its own stride.
            src2 += 2;
            src3 += 3;
            src4 += 4;
        }
        mesh.locArray = loc;
        // Counts are array lengths, not vertex counts: numLocs becomes 3 per kept vertex, which
        // matches the numLocs / 3 used above.
        mesh.numLocs = locOut;
        if (mesh.numNormals != 0) {
            mesh.normalArray = nor;
            mesh.numNormals = norOut;
        }
        if (mesh.numTangents != 0) {
            mesh.tangentArray = tan;
            mesh.numTangents = tanOut;
        }
        if (mesh.numUVs != 0) {
            mesh.uvArray = uv;
            mesh.numUVs = uvOut;
        }
        if (mesh.numBoneIndexes != 0) {
            mesh.boneIndexArray = bonei;
            mesh.numBoneIndexes = boneiOut;
        }
        if (mesh.numBoneWeights != 0) {
            mesh.boneWeightArray = bonew;
            mesh.numBoneWeights = bonewOut;
        }
        if (mesh.numSmooths != 0) {
            mesh.smoothArray = smooth;
            mesh.numSmooths = smoothOut;
        }

        // Every index left in these groups names a kept vertex, because faces touching a removed
        // vertex were dropped and each referenced vertex was marked 1, so the map has a new number
        // for each.
        for (g = 0; g < mdl.numGroups; ++g) {
            mdlGroup gr = mdl.groupArray[g];
            if (gr.meshIndex == meshIndex) {
                for (i = 0; i < gr.numIndices; ++i) {
                    gr.indiceArray[i] = wmDest.fateVertice[gr.indiceArray[i]];
                }
            }
        }

    }

    /**
     * Runs reduceFacesOfMesh on each mesh in turn with the same angle; each mesh has its own
     * vertex arrays, and groups select theirs by meshIndex.
     */
    public static void reduceFacesOfModel(mdlModel mdl, double degree) {

        int a = 0;
        for (a = 0; a < mdl.numMeshes; ++a) {
            reduceFacesOfMesh(mdl, a, degree);
        }

    }

    /**
     * Scratch state for one group: per-face fates (0 untouched, 1 rewritten, -1 dropped) and the
     * current fan of up to 8 faces, with normals1 and normals2 holding 3 floats per fan slot
     * before and after a rewrite.
     */
    private static class workerGroup {
        public float[] normals1 = null;
        public float[] normals2 = null;
        public int[] fateFace = null;
        public int[] fateUndo = null;
        public int[] theFaces = null;
        public int[] theEdges = null;
        public int[] theCenters = null;
        public int centerVertice = 0;
        public int numShared = 0;

        public workerGroup(int faceTotal) {
            this.normals1 = new float[24];
            this.normals2 = new float[24];
            this.fateFace = new int[faceTotal];
            for (int a = 0; a < faceTotal; ++a) {
                this.fateFace[a] = 0;
            }
            this.fateUndo = new int[8];
            this.theFaces = new int[8];
            this.theEdges = new int[8];
            this.theCenters = new int[8];
            // -1 means no center has been chosen; reduceFacesOfGroup resets it on each pass.
            this.centerVertice = -1;
            this.numShared = 0;
        }
    }

    /**
     * Per-vertex fates for a mesh, where 0 is undecided, 1 kept and -1 removed, later reused as
     * the old-to-new index map, plus the cosine threshold for the normal test.
     */
    private static class workerMesh {
        public int[] fateVertice = null;
        public float threshold = 0.0f;

        public workerMesh(int locTotal, double degree) {
            this.fateVertice = new int[locTotal];
            for (int a = 0; a < locTotal; ++a) {
                this.fateVertice[a] = 0;
            }
            // Stored as a cosine so the test becomes a dot-product comparison: degree 0 gives 1.0,
            // and degree 90 gives about 0, so any turn under 90° passes.
            this.threshold = (float) Math.cos(degree * kMathDegreesToRadian);
        }
    }

}
