/*
 * Subdivides the triangles of one group of a model in place, appending new vertices to the group's
 * mesh and replacing the group's index list. pokeFaces splits every triangle around a new centre
 * vertex, while pokeEdges splits triangles at their edge midpoints. pokeEdges splits every
 * triangle, or only those set in faceFlags, and reshapes nearby unflagged triangles to attach to
 * the new midpoints. Both grow each per-vertex mesh array in use, fill the new entries by
 * combining the source corners, and merge skinning data through averageBoneUsage. Both clear
 * faceFlags and rebuild wireframe indices when a wireframe existed; pokeEdges also recreates
 * tangents and can sort the mesh.
 */
package rendering.tools;

import rendering.model.mdlGroup;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;

/**
 * Holds only static helpers that edit the passed model's arrays and counters directly, so callers
 * see the results through the model they passed in.
 */
public class mtPokeFaces {
 /**
  * Merges the four bone slots of each source vertex into one set of at most four bones.
  * sourceIndices are offsets into the four-wide bone arrays, so a vertex index must already be
  * multiplied by 4. Each distinct bone with a non-zero weight gets the sum of its weights over all
  * sources, and the results are normalized to sum to 1. Example: A has bone 2 at 0.5 and bone 5 at
  * 0.5, and B has bone 2 at 1.0; the totals 1.5 and 0.5 become 0.75 and 0.25.
  */
 private static void averageBoneUsage(mdlMesh mesh, int[] sourceIndices, int[] outBoneIndexes, float[] outBoneWeights, int numSourceIndices) {
  // Count of filled output slots, never above 4; slots at or past it still hold values from the
  // previous call until they are cleared below.
  int numOutBones = 0;
  boolean foundIndex;
  for (int sourceIndex = 0; sourceIndex < numSourceIndices; sourceIndex++) {
   for (int boneIndex = 0; boneIndex < 4; boneIndex++) {
    // Skipping zero weights keeps an unused slot from claiming an output slot for its bone index.
    if (mesh.boneWeightArray[sourceIndices[sourceIndex] + boneIndex] == 0.0f) {
     // ignore zero weights
     continue;
    }
    int originalBoneIndex = mesh.boneIndexArray[sourceIndices[sourceIndex] + boneIndex];
    foundIndex = false;
    // Linear scan of the bones already placed; a bone met again on a later vertex or slot was
    // fully summed the first time it was seen, so it is skipped.
    for (int outBoneIndex = 0; outBoneIndex < numOutBones; outBoneIndex++) {
     if (outBoneIndexes[outBoneIndex] == originalBoneIndex) {
      foundIndex = true;
     }
    }
    if (foundIndex) {
     continue;
    }
    // sum weights, for this bone only
    float totalWeight = 0.0f;
    // Sums over every source vertex and slot, so a bone shared by several corners collects all of
    // its weight at once; zero-weight slots with a matching index add nothing.
    for (int checkIndex = 0; checkIndex < numSourceIndices; checkIndex++) {
     for (int boneIndex2 = 0; boneIndex2 < 4; boneIndex2++) {
      if (mesh.boneIndexArray[sourceIndices[checkIndex] + boneIndex2] == originalBoneIndex) {
       totalWeight += mesh.boneWeightArray[sourceIndices[checkIndex] + boneIndex2];
      }
     }
    }
    int outIndex = numOutBones;
    // With all four slots full, the search starts from the new total, so outIndex stays 4 unless
    // some stored weight is smaller; the lightest such slot is replaced, otherwise the new bone is
    // dropped, and on a tie the stored bone stays.
    if (outIndex == 4) {
     float leastWeight = totalWeight;
     for (int outIndex2 = 0; outIndex2 < 4; outIndex2++) {
      if (outBoneWeights[outIndex2] < leastWeight) {
       outIndex = outIndex2;
       leastWeight = outBoneWeights[outIndex2];
      }
     }
    } else {
     numOutBones++;
    }
    // outIndex is 4 here only when the new bone lost the comparison above.
    if (outIndex < 4) {
     outBoneIndexes[outIndex] = originalBoneIndex;
     outBoneWeights[outIndex] = totalWeight;
    }
   }
  }
  // make sure non-occupied slots are cleared
  for (int clearIndex = numOutBones; clearIndex < 4; clearIndex++) {
   // Callers copy all four slots into the mesh, so unfilled ones must read as bone 0 with weight
   // 0.
   outBoneIndexes[clearIndex] = 0;
   outBoneWeights[clearIndex] = 0.0f;
  }
  // normalize weights across the different bones
  float totalWeight = 0.0f;
  // If no source had a non-zero weight, numOutBones is 0, both loops are skipped and all four
  // outputs stay zero, so there is no division by zero.
  for (int boneIndex = 0; boneIndex < numOutBones; boneIndex++) {
   totalWeight += outBoneWeights[boneIndex];
  }
  for (int boneIndex = 0; boneIndex < numOutBones; boneIndex++) {
   outBoneWeights[boneIndex] /= totalWeight;
  }
 }

 /**
  * Replaces every triangle of the group with three triangles that share a new vertex at the
  * triangle's centroid. New vertices go after the mesh's existing ones, so startIndex is the index
  * of the first one and rises by one per triangle. Example: a group of 2 triangles over a 4-vertex
  * mesh gains vertices 4 and 5 and ends with 18 indices.
  */
 public static void pokeFaces(mdlModel model, int groupIndex) {
  mdlGroup group = model.groupArray[groupIndex];
  int meshIndex = group.meshIndex;
  mdlMesh mesh = model.meshArray[meshIndex];
  // Vertex count derived from three floats per location; the other per-vertex arrays are read with
  // the same vertex index, so they must hold the same vertex count.
  int startIndex = mesh.numLocs / 3;
  int numTris = group.numIndices / 3;
  int[] sourceIndices = new int[3];
  int[] boneIndices = new int[4];
  float[] boneWeights = new float[4];
  // expand and copy over static arrays, filling with empty data for the new verts
  {
   // Each array grows by numTris vertices times its stride: 3 for locations and normals, 2 for
   // UVs, 4 for tangents and bones, 1 for smooths. The counts are left unchanged here, so they
   // mark where appending starts.
   float[] newLocArray = new float[mesh.numLocs + numTris * 3];
   for (int index = 0; index < mesh.numLocs; index++) {
    newLocArray[index] = mesh.locArray[index];
   }
   mesh.locArray = newLocArray;
   //
   if (mesh.numUVs != 0) {
    float[] newUVArray = new float[mesh.numUVs + numTris * 2];
    for (int index = 0; index < mesh.numUVs; index++) {
     newUVArray[index] = mesh.uvArray[index];
    }
    mesh.uvArray = newUVArray;
   }
   //
   if (mesh.numNormals != 0) {
    float[] newNormalArray = new float[mesh.numNormals + numTris * 3];
    for (int index = 0; index < mesh.numNormals; index++) {
     newNormalArray[index] = mesh.normalArray[index];
    }
    mesh.normalArray = newNormalArray;
   }
   //
   if (mesh.numTangents != 0) {
    float[] newTangentArray = new float[mesh.numTangents + numTris * 4];
    for (int index = 0; index < mesh.numTangents; index++) {
     newTangentArray[index] = mesh.tangentArray[index];
    }
    mesh.tangentArray = newTangentArray;
   }
   //
   if (mesh.numBoneIndexes != 0) {
    int[] newBoneIndexArray = new int[mesh.numBoneIndexes + numTris * 4];
    for (int index = 0; index < mesh.numBoneIndexes; index++) {
     newBoneIndexArray[index] = mesh.boneIndexArray[index];
    }
    mesh.boneIndexArray = newBoneIndexArray;
   }
   //
   if (mesh.numBoneWeights != 0) {
    float[] newBoneWeightArray = new float[mesh.numBoneWeights + numTris * 4];
    for (int index = 0; index < mesh.numBoneWeights; index++) {
     newBoneWeightArray[index] = mesh.boneWeightArray[index];
    }
    mesh.boneWeightArray = newBoneWeightArray;
   }
   //
   if (mesh.numSmooths != 0) {
    int[] newSmoothArray = new int[mesh.numSmooths + numTris * 1];
    for (int index = 0; index < mesh.numSmooths; index++) {
     newSmoothArray[index] = mesh.smoothArray[index];
    }
    mesh.smoothArray = newSmoothArray;
   }
  }
  //
  int[] newIndiceArray = new int[group.numIndices * 3];
  int index1 = 0;
  for (int index0 = 0; index0 < group.numIndices; index0 += 3) {
   int a = group.indiceArray[index0 + 0];
   int b = group.indiceArray[index0 + 1];
   int c = group.indiceArray[index0 + 2];
   // Element offsets of the three corners in three-wide arrays; they are recomputed for each
   // stride before the matching attribute block.
   int startA = a * 3;
   int startB = b * 3;
   int startC = c * 3;
   // locs, XYZ on seperate line for ease of reading
   // locs
   {
    // x
    mesh.locArray[mesh.numLocs++] = (mesh.locArray[startA + 0] + mesh.locArray[startB + 0] + mesh.locArray[startC + 0]) / 3.0f;
    // y
    mesh.locArray[mesh.numLocs++] = (mesh.locArray[startA + 1] + mesh.locArray[startB + 1] + mesh.locArray[startC + 1]) / 3.0f;
    // z
    mesh.locArray[mesh.numLocs++] = (mesh.locArray[startA + 2] + mesh.locArray[startB + 2] + mesh.locArray[startC + 2]) / 3.0f;
   }
   // uvs
   if (mesh.numUVs != 0) {
    // UVs are two floats per vertex, so the corner offsets are rescaled; the centre UV is the
    // plain mean of the three corners.
    startA = a * 2;
    startB = b * 2;
    startC = c * 2;
    // u
    mesh.uvArray[mesh.numUVs++] = (mesh.uvArray[startA + 0] + mesh.uvArray[startB + 0] + mesh.uvArray[startC + 0]) / 3.0f;
    // v
    mesh.uvArray[mesh.numUVs++] = (mesh.uvArray[startA + 1] + mesh.uvArray[startB + 1] + mesh.uvArray[startC + 1]) / 3.0f;
   }
   // Back to three-wide offsets for the normals, which are summed rather than averaged because the
   // normalization below removes any scale.
   startA = a * 3;
   startB = b * 3;
   startC = c * 3;
   // normals
   if (mesh.numNormals != 0) {
    // x
    mesh.normalArray[mesh.numNormals++] = mesh.normalArray[startA + 0] + mesh.normalArray[startB + 0] + mesh.normalArray[startC + 0];
    // y
    mesh.normalArray[mesh.numNormals++] = mesh.normalArray[startA + 1] + mesh.normalArray[startB + 1] + mesh.normalArray[startC + 1];
    // z
    mesh.normalArray[mesh.numNormals++] = mesh.normalArray[startA + 2] + mesh.normalArray[startB + 2] + mesh.normalArray[startC + 2];
    {
     // Length of the summed normal just written; a zero sum, such as from opposing corner normals,
     // is left as the zero vector, so there is no division by zero.
     double vecLength = Math.sqrt(mesh.normalArray[mesh.numNormals - 3] * mesh.normalArray[mesh.numNormals - 3]
                                  + mesh.normalArray[mesh.numNormals - 2] * mesh.normalArray[mesh.numNormals - 2]
                                  + mesh.normalArray[mesh.numNormals - 1] * mesh.normalArray[mesh.numNormals - 1]);
     if (vecLength != 0.0) {
      float inverseLength = (float)(1.0 / vecLength);
      mesh.normalArray[mesh.numNormals - 3] *= inverseLength;
      mesh.normalArray[mesh.numNormals - 2] *= inverseLength;
      mesh.normalArray[mesh.numNormals - 1] *= inverseLength;
     }
    }
   }
   // Tangents are four floats per vertex: a direction summed and normalized like the normals, and
   // a fourth value copied from corner a alone.
   startA = a * 4;
   startB = b * 4;
   startC = c * 4;
   // tangents
   if (mesh.numTangents != 0) {
    // x
    mesh.tangentArray[mesh.numTangents++] = mesh.tangentArray[startA + 0] + mesh.tangentArray[startB + 0] + mesh.tangentArray[startC + 0];
    // y
    mesh.tangentArray[mesh.numTangents++] = mesh.tangentArray[startA + 1] + mesh.tangentArray[startB + 1] + mesh.tangentArray[startC + 1];
    // z
    mesh.tangentArray[mesh.numTangents++] = mesh.tangentArray[startA + 2] + mesh.tangentArray[startB + 2] + mesh.tangentArray[startC + 2];
    // sign
    mesh.tangentArray[mesh.numTangents++] = mesh.tangentArray[startA + 3];
    {
     // Only the first three components are measured and scaled, so the copied fourth value keeps
     // its sign and magnitude.
     double vecLength = Math.sqrt(mesh.tangentArray[mesh.numTangents - 4] * mesh.tangentArray[mesh.numTangents - 4]
                                  + mesh.tangentArray[mesh.numTangents - 3] * mesh.tangentArray[mesh.numTangents - 3]
                                  + mesh.tangentArray[mesh.numTangents - 2] * mesh.tangentArray[mesh.numTangents - 2]);
     if (vecLength != 0.0) {
      float inverseLength = (float)(1.0 / vecLength);
      mesh.tangentArray[mesh.numTangents - 4] *= inverseLength;
      mesh.tangentArray[mesh.numTangents - 3] *= inverseLength;
      mesh.tangentArray[mesh.numTangents - 2] *= inverseLength;
     }
    }
   }
   // bones
   if ((mesh.numBoneIndexes != 0) && (mesh.numBoneWeights != 0)) {
    // build a full set of bone weights
    sourceIndices[0] = a * 4;
    sourceIndices[1] = b * 4;
    sourceIndices[2] = c * 4;
    // The centre's skinning merges the bones of all three corners, keeping up to four and
    // normalizing them; both bone arrays must be in use, since each new vertex writes four entries
    // to each.
    averageBoneUsage(mesh, sourceIndices, boneIndices, boneWeights, 3);
    // set in mesh
    for (int boneIndex = 0; boneIndex < 4; boneIndex++) {
     // Exactly four slots are written per new vertex, cleared ones included, which keeps the
     // four-wide stride aligned with the vertex index.
     mesh.boneIndexArray[mesh.numBoneIndexes++] = boneIndices[boneIndex];
     mesh.boneWeightArray[mesh.numBoneWeights++] = boneWeights[boneIndex];
    }
   }
   // smooths
   if (mesh.numSmooths != 0) {
    // The centre copies corner a's smooth value unchanged.
    mesh.smoothArray[mesh.numSmooths++] = mesh.smoothArray[a];
   }
   // new faces
   newIndiceArray[index1++] = a;
   // Each edge in its original order is paired with the centre, giving (a,b,centre), (b,c,centre)
   // and (c,a,centre), which keeps the input winding.
   newIndiceArray[index1++] = b;
   newIndiceArray[index1++] = startIndex;
   //
   newIndiceArray[index1++] = b;
   newIndiceArray[index1++] = c;
   newIndiceArray[index1++] = startIndex;
   //
   newIndiceArray[index1++] = c;
   newIndiceArray[index1++] = a;
   newIndiceArray[index1++] = startIndex;
   //
   startIndex++;
  }
  //
  if (group.faceFlags != null) {
   // Per-triangle flags no longer match once each triangle becomes three, so they are dropped.
   group.faceFlags = null;
  }
  group.indiceArray = newIndiceArray;
  // index1 equals the old index count times 3 here, which fills the whole new array.
  group.numIndices = index1;
  // The wireframe is rebuilt only if one existed, since its indices refer to the replaced triangle
  // list.
  if (group.wireframeNumIndices != 0) {
   if (group.wireframeIndices != null) {
    group.wireframeIndices = null;
   }
   group.wireframeNumIndices = 0;
   group.createWireframeIndices();
  }
 }

 /**
  * Splits triangles at their edge midpoints: each poked triangle becomes three corner triangles
  * and a middle one over three new vertices. With faceFlags null every triangle is poked;
  * otherwise only flagged ones are, and unflagged triangles touching their vertices are reshaped
  * to connect to the new midpoints, which are found afterwards by exact position. optimize asks
  * the mesh to sort itself at the end.
  */
 public static void pokeEdges(mdlModel model, int groupIndex, boolean optimize) {
  mdlGroup group = model.groupArray[groupIndex];
  int meshIndex = group.meshIndex;
  mdlMesh mesh = model.meshArray[meshIndex];
  int numTris = group.numIndices / 3;
  // Current vertex count, used both as the size of the per-vertex map and as the index of the
  // first midpoint.
  int startIndex = mesh.numLocs / 3;
  // figure out what edges the poked edges let us work with
  byte[] triPoly = null; // 0 = normal, 1 = 2, 2 = 3
  // Counts of unflagged triangles with two or three marked corners, used to size the new index
  // list.
  int numPolys2 = 0;
  int numPolys3 = 0;
  // Marks vertices, not edges: an entry is set when any flagged triangle uses that vertex.
  boolean[] edgeMap = null;
  boolean pokeAll;
  int numEdgeTriangles = 0;
  if (group.faceFlags != null) {
   edgeMap = new boolean[startIndex];
   for (int index = 0; index < startIndex; index++) {
    edgeMap[index] = false;
   }
   int index0 = 0;
   for (int index = 0; index < numTris; index++) {
    // faceFlags holds one entry per triangle and is read in step with index0, which advances three
    // indices per triangle.
    if (group.faceFlags[index] == true) {
     //
     numEdgeTriangles++;
     //
     edgeMap[group.indiceArray[index0 + 0]] = true;
     edgeMap[group.indiceArray[index0 + 1]] = true;
     edgeMap[group.indiceArray[index0 + 2]] = true;
    }
    index0 += 3;
   }
   // if no edge triangles, get out right now
   if (numEdgeTriangles == 0) {
    // Nothing is changed on this path, so faceFlags also stays set.
    return;
   }
   pokeAll = false;
   // set generation 2 and 3
   triPoly = new byte[numTris];
   index0 = 0;
   for (int index = 0; index < numTris; index++) {
    triPoly[index] = 0;
    // A flagged triangle keeps class 0 and is poked in the main loop; an unflagged one with two
    // marked corners becomes class 1 and is split in two, and one with three becomes class 2 and
    // is split into up to four. Two marked corners do not prove that the edge between them was
    // poked; the later midpoint lookup handles that case.
    if (group.faceFlags[index] == false) {
     int numEdges = 0;
     if (edgeMap[group.indiceArray[index0 + 0]]) {
      numEdges++;
     }
     if (edgeMap[group.indiceArray[index0 + 1]]) {
      numEdges++;
     }
     if (edgeMap[group.indiceArray[index0 + 2]]) {
      numEdges++;
     }
     if (numEdges == 2) {
      numPolys2++;
      triPoly[index] = 1;
     } else if (numEdges == 3) {
      numPolys3++;
      triPoly[index] = 2;
     }
    }
    index0 += 3;
   }
  } else {
   // With no flags every triangle is poked and triPoly stays null, so the later patching pass is
   // skipped.
   pokeAll = true;
   numEdgeTriangles = numTris;
  }
  // each poked triangle adds three verts and three triangles
  int numNewVerts = numEdgeTriangles * 3;
  // Extra triangles: three per poked triangle, one per class 1 and at most three per class 2.
  // Example: 2 poked, 1 class 1 and 1 class 2 among 10 triangles give 6 new vertices, 6 + 1 + 3 =
  // 10 extra triangles and room for 30 + 10 * 3 = 60 indices.
  int newTrisAdded = numNewVerts + numPolys2 + numPolys3 * 3;
  int[] sourceIndices = new int[3];
  int[] boneIndices = new int[4];
  float[] boneWeights = new float[4];
  // expand and copy over static arrays, filling with empty data for the new verts
  {
   // Same growth as in pokeFaces but by three vertices per poked triangle; tangents for the new
   // vertices are not written in the loop, as the whole tangent space is recreated at the end.
   float[] newLocArray = new float[mesh.numLocs + numNewVerts * 3];
   for (int index = 0; index < mesh.numLocs; index++) {
    newLocArray[index] = mesh.locArray[index];
   }
   mesh.locArray = newLocArray;
   //
   if (mesh.numUVs != 0) {
    float[] newUVArray = new float[mesh.numUVs + numNewVerts * 2];
    for (int index = 0; index < mesh.numUVs; index++) {
     newUVArray[index] = mesh.uvArray[index];
    }
    mesh.uvArray = newUVArray;
   }
   //
   if (mesh.numNormals != 0) {
    float[] newNormalArray = new float[mesh.numNormals + numNewVerts * 3];
    for (int index = 0; index < mesh.numNormals; index++) {
     newNormalArray[index] = mesh.normalArray[index];
    }
    mesh.normalArray = newNormalArray;
   }
   //
   if (mesh.numTangents != 0) {
    float[] newTangentArray = new float[mesh.numTangents + numNewVerts * 4];
    for (int index = 0; index < mesh.numTangents; index++) {
     newTangentArray[index] = mesh.tangentArray[index];
    }
    mesh.tangentArray = newTangentArray;
   }
   //
   if (mesh.numBoneIndexes != 0) {
    int[] newBoneIndexArray = new int[mesh.numBoneIndexes + numNewVerts * 4];
    for (int index = 0; index < mesh.numBoneIndexes; index++) {
     newBoneIndexArray[index] = mesh.boneIndexArray[index];
    }
    mesh.boneIndexArray = newBoneIndexArray;
   }
   //
   if (mesh.numBoneWeights != 0) {
    float[] newBoneWeightArray = new float[mesh.numBoneWeights + numNewVerts * 4];
    for (int index = 0; index < mesh.numBoneWeights; index++) {
     newBoneWeightArray[index] = mesh.boneWeightArray[index];
    }
    mesh.boneWeightArray = newBoneWeightArray;
   }
   //
   if (mesh.numSmooths != 0) {
    int[] newSmoothArray = new int[mesh.numSmooths + numNewVerts * 1];
    for (int index = 0; index < mesh.numSmooths; index++) {
     newSmoothArray[index] = mesh.smoothArray[index];
    }
    mesh.smoothArray = newSmoothArray;
   }
  }
  //
  int[] newIndiceArray = new int[group.numIndices + newTrisAdded * 3];
  int index1 = 0;
  int index0 = 0;
  // index counts triangles for faceFlags and triPoly, while index0 walks the old index list and
  // index1 the new one.
  int index = 0;
  while (index0 < group.numIndices) {
   // pokeAll is tested first, so faceFlags is never read when it is null.
   if (pokeAll || (group.faceFlags[index] == true)) {
    int a = group.indiceArray[index0 + 0];
    int b = group.indiceArray[index0 + 1];
    int c = group.indiceArray[index0 + 2];
    // This triangle's new vertices are startIndex for the ab midpoint, startIndex + 1 for bc and
    // startIndex + 2 for ca, appended in that order to every attribute array.
    int startA = a * 3;
    int startB = b * 3;
    int startC = c * 3;
    // locs, XYZ on seperate line for ease of reading
    // locs
    {
     // x
     mesh.locArray[mesh.numLocs++] = (mesh.locArray[startA + 0] + mesh.locArray[startB + 0]) * 0.5f;
     // y
     mesh.locArray[mesh.numLocs++] = (mesh.locArray[startA + 1] + mesh.locArray[startB + 1]) * 0.5f;
     // z
     mesh.locArray[mesh.numLocs++] = (mesh.locArray[startA + 2] + mesh.locArray[startB + 2]) * 0.5f;
     // x
     mesh.locArray[mesh.numLocs++] = (mesh.locArray[startB + 0] + mesh.locArray[startC + 0]) * 0.5f;
     // y
     mesh.locArray[mesh.numLocs++] = (mesh.locArray[startB + 1] + mesh.locArray[startC + 1]) * 0.5f;
     // z
     mesh.locArray[mesh.numLocs++] = (mesh.locArray[startB + 2] + mesh.locArray[startC + 2]) * 0.5f;
     // x
     mesh.locArray[mesh.numLocs++] = (mesh.locArray[startC + 0] + mesh.locArray[startA + 0]) * 0.5f;
     // y
     mesh.locArray[mesh.numLocs++] = (mesh.locArray[startC + 1] + mesh.locArray[startA + 1]) * 0.5f;
     // z
     mesh.locArray[mesh.numLocs++] = (mesh.locArray[startC + 2] + mesh.locArray[startA + 2]) * 0.5f;
    }
    // uvs
    if (mesh.numUVs != 0) {
     // Midpoint UVs are written in the same ab, bc, ca order.
     startA = a * 2;
     startB = b * 2;
     startC = c * 2;
     // u
     mesh.uvArray[mesh.numUVs++] = (mesh.uvArray[startA + 0] + mesh.uvArray[startB + 0]) * 0.5f;
     // v
     mesh.uvArray[mesh.numUVs++] = (mesh.uvArray[startA + 1] + mesh.uvArray[startB + 1]) * 0.5f;
     // u
     mesh.uvArray[mesh.numUVs++] = (mesh.uvArray[startB + 0] + mesh.uvArray[startC + 0]) * 0.5f;
     // v
     mesh.uvArray[mesh.numUVs++] = (mesh.uvArray[startB + 1] + mesh.uvArray[startC + 1]) * 0.5f;
     // u
     mesh.uvArray[mesh.numUVs++] = (mesh.uvArray[startC + 0] + mesh.uvArray[startA + 0]) * 0.5f;
     // v
     mesh.uvArray[mesh.numUVs++] = (mesh.uvArray[startC + 1] + mesh.uvArray[startA + 1]) * 0.5f;
    }
    // The normals of each edge's two ends are summed here and normalized in the loop below.
    startA = a * 3;
    startB = b * 3;
    startC = c * 3;
    // normals
    if (mesh.numNormals != 0) {
     // x
     mesh.normalArray[mesh.numNormals++] = mesh.normalArray[startA + 0] + mesh.normalArray[startB + 0];
     // y
     mesh.normalArray[mesh.numNormals++] = mesh.normalArray[startA + 1] + mesh.normalArray[startB + 1];
     // z
     mesh.normalArray[mesh.numNormals++] = mesh.normalArray[startA + 2] + mesh.normalArray[startB + 2];
     // x
     mesh.normalArray[mesh.numNormals++] = mesh.normalArray[startB + 0] + mesh.normalArray[startC + 0];
     // y
     mesh.normalArray[mesh.numNormals++] = mesh.normalArray[startB + 1] + mesh.normalArray[startC + 1];
     // z
     mesh.normalArray[mesh.numNormals++] = mesh.normalArray[startB + 2] + mesh.normalArray[startC + 2];
     // x
     mesh.normalArray[mesh.numNormals++] = mesh.normalArray[startC + 0] + mesh.normalArray[startA + 0];
     // y
     mesh.normalArray[mesh.numNormals++] = mesh.normalArray[startC + 1] + mesh.normalArray[startA + 1];
     // z
     mesh.normalArray[mesh.numNormals++] = mesh.normalArray[startC + 2] + mesh.normalArray[startA + 2];
     //
     for (int index2 = 0; index2 < 9; index2 += 3) {
      // Walks back over the three normals just written: index2 0 handles ca, 3 handles bc and 6
      // handles ab; a zero sum is left unchanged.
      double vecLength = Math.sqrt(mesh.normalArray[mesh.numNormals - index2 - 3] * mesh.normalArray[mesh.numNormals - index2 - 3]
                                   + mesh.normalArray[mesh.numNormals - index2 - 2] * mesh.normalArray[mesh.numNormals - index2 - 2]
                                   + mesh.normalArray[mesh.numNormals - index2 - 1] * mesh.normalArray[mesh.numNormals - index2 - 1]);
      if (vecLength != 0.0) {
       float inverseLength = (float)(1.0 / vecLength);
       mesh.normalArray[mesh.numNormals - index2 - 3] *= inverseLength;
       mesh.normalArray[mesh.numNormals - index2 - 2] *= inverseLength;
       mesh.normalArray[mesh.numNormals - index2 - 1] *= inverseLength;
      }
     }
    }
    // bones
    if ((mesh.numBoneIndexes != 0) && (mesh.numBoneWeights != 0)) {
     // ab
     sourceIndices[0] = a * 4;
     sourceIndices[1] = b * 4;
     // Each midpoint's skinning merges only its two edge ends, again with four slots per vertex.
     averageBoneUsage(mesh, sourceIndices, boneIndices, boneWeights, 2);
     for (int index2 = 0; index2 < 4; index2++) {
      mesh.boneIndexArray[mesh.numBoneIndexes++] = boneIndices[index2];
      mesh.boneWeightArray[mesh.numBoneWeights++] = boneWeights[index2];
     }
     // bc
     sourceIndices[0] = b * 4;
     sourceIndices[1] = c * 4;
     averageBoneUsage(mesh, sourceIndices, boneIndices, boneWeights, 2);
     for (int index2 = 0; index2 < 4; index2++) {
      mesh.boneIndexArray[mesh.numBoneIndexes++] = boneIndices[index2];
      mesh.boneWeightArray[mesh.numBoneWeights++] = boneWeights[index2];
     }
     // ca
     sourceIndices[0] = c * 4;
     sourceIndices[1] = a * 4;
     averageBoneUsage(mesh, sourceIndices, boneIndices, boneWeights, 2);
     for (int index2 = 0; index2 < 4; index2++) {
      mesh.boneIndexArray[mesh.numBoneIndexes++] = boneIndices[index2];
      mesh.boneWeightArray[mesh.numBoneWeights++] = boneWeights[index2];
     }
    }
    // smooths
    if (mesh.numSmooths != 0) {
     // Each midpoint copies the smooth value of its edge's first end: ab from a, bc from b, ca
     // from c.
     mesh.smoothArray[mesh.numSmooths++] = mesh.smoothArray[a];
     mesh.smoothArray[mesh.numSmooths++] = mesh.smoothArray[b];
     mesh.smoothArray[mesh.numSmooths++] = mesh.smoothArray[c];
    }
    // corner triangles, each with its two adjoining mid points
    // a
    newIndiceArray[index1++] = a;
    // The corner triangles keep the input winding, each corner with its two neighbouring
    // midpoints, and the middle triangle joins the three midpoints.
    newIndiceArray[index1++] = startIndex;
    newIndiceArray[index1++] = startIndex + 2;
    // b
    newIndiceArray[index1++] = b;
    newIndiceArray[index1++] = startIndex + 1;
    newIndiceArray[index1++] = startIndex;
    // c
    newIndiceArray[index1++] = c;
    newIndiceArray[index1++] = startIndex + 2;
    newIndiceArray[index1++] = startIndex + 1;
    // mid points
    newIndiceArray[index1++] = startIndex;
    newIndiceArray[index1++] = startIndex + 1;
    newIndiceArray[index1++] = startIndex + 2;
    // Moves past this triangle's three midpoints.
    startIndex += 3;
   } else {
    // Unflagged triangles get negative placeholders where a midpoint index will go, because the
    // neighbour's midpoint may only be created by a poked triangle later in the list; -1 marks a
    // two-way split and -2 a three-midpoint split.
    if ((triPoly != null) && (triPoly[index] == 1)) {
     int a = group.indiceArray[index0 + 0];
     int b = group.indiceArray[index0 + 1];
     int c = group.indiceArray[index0 + 2];
     // The first pair of marked corners found names the edge to split. The placeholder sits in the
     // first slot of both triangles, and the resolve pass reads the edge ends from offsets 1 and
     // 5; for edge ab the pair is (-1,b,c), (-1,c,a), so those offsets hold b and a.
     if (edgeMap[a] && edgeMap[b]) {
      // split along edge ab
      //
      newIndiceArray[index1++] = -1;
      newIndiceArray[index1++] = b;
      newIndiceArray[index1++] = c;
      //
      newIndiceArray[index1++] = -1;
      newIndiceArray[index1++] = c;
      newIndiceArray[index1++] = a;
     } else if (edgeMap[b] && edgeMap[c]) {
      // split along edge bc
      //
      newIndiceArray[index1++] = -1;
      newIndiceArray[index1++] = c;
      newIndiceArray[index1++] = a;
      //
      newIndiceArray[index1++] = -1;
      newIndiceArray[index1++] = a;
      newIndiceArray[index1++] = b;
     } else {
      // split along edge ca
      //
      newIndiceArray[index1++] = -1;
      newIndiceArray[index1++] = a;
      newIndiceArray[index1++] = b;
      //
      newIndiceArray[index1++] = -1;
      newIndiceArray[index1++] = b;
      newIndiceArray[index1++] = c;
     }
    } else if ((triPoly != null) && (triPoly[index] == 2)) {
     // Nine slots are reserved, with the original corners stored at offsets 2, 5 and 8 so the
     // resolve pass can read them back; every slot is overwritten there.
     int a = group.indiceArray[index0 + 0];
     int b = group.indiceArray[index0 + 1];
     int c = group.indiceArray[index0 + 2];
     // abc
     newIndiceArray[index1++] = -2;
     newIndiceArray[index1++] = -2;
     newIndiceArray[index1++] = a;
     //
     newIndiceArray[index1++] = -2;
     newIndiceArray[index1++] = -2;
     newIndiceArray[index1++] = b;
     //
     newIndiceArray[index1++] = -2;
     newIndiceArray[index1++] = -2;
     newIndiceArray[index1++] = c;
    } else {
     // Triangles with no pending split are copied unchanged.
     newIndiceArray[index1++] = group.indiceArray[index0 + 0];
     newIndiceArray[index1++] = group.indiceArray[index0 + 1];
     newIndiceArray[index1++] = group.indiceArray[index0 + 2];
    }
   }
   index0 += 3;
   index++;
  }
  // replace the placeholders of the neighbouring triangles with the poked mid points
  if (triPoly != null) {
   // Runs after every poked triangle has appended its midpoints, so any midpoint can be found.
   // index1 may grow during this loop when a middle triangle is appended; those triangles start
   // with a non-negative index and are passed over.
   for (int index2 = 0; index2 < index1; index2 += 3) {
    if (newIndiceArray[index2] == -1) {
     int edgeStart = newIndiceArray[index2 + 1];
     // The midpoint is matched by exact float equality, which holds because it is recomputed from
     // the same two positions with the same sum and scale. The scan starts at vertex 0, so the
     // first vertex at that position is used, whether new or original.
     int edgeEnd = newIndiceArray[index2 + 5];
     int startA = edgeStart * 3;
     int startB = edgeEnd * 3;
     float midX = (mesh.locArray[startA + 0] + mesh.locArray[startB + 0]) * 0.5f;
     float midY = (mesh.locArray[startA + 1] + mesh.locArray[startB + 1]) * 0.5f;
     float midZ = (mesh.locArray[startA + 2] + mesh.locArray[startB + 2]) * 0.5f;
     for (int locIndex = 0; locIndex < mesh.numLocs; locIndex += 3) {
      if ((mesh.locArray[locIndex + 0] == midX) && (mesh.locArray[locIndex + 1] == midY) && (mesh.locArray[locIndex + 2] == midZ)) {
       int midIndex = locIndex / 3;
       // Offset 3 is written along with offset 0, so the second triangle no longer starts with -1
       // and is not taken as a new pair on the next step.
       newIndiceArray[index2 + 3] = midIndex;
       newIndiceArray[index2 + 0] = midIndex;
       break;
      }
     }
     // no mid point found, fall back to the edge end points
     if (newIndiceArray[index2] < 0) {
      // With no vertex at the midpoint, both triangles become the original triangle in rotated
      // order: for edge ab, (a,b,c) and (b,c,a).
      newIndiceArray[index2 + 0] = edgeEnd;
      newIndiceArray[index2 + 3] = edgeStart;
     }
    } else if (newIndiceArray[index2] == -2) {
     // Reads back the three original corners stored by the main loop and looks up each edge
     // midpoint the same way, counting how many exist.
     int a = newIndiceArray[index2 + 2];
     int b = newIndiceArray[index2 + 5];
     int c = newIndiceArray[index2 + 8];
     int startA = a * 3;
     int startB = b * 3;
     int startC = c * 3;
     int numFound = 0;
     // ab
     float midX = (mesh.locArray[startA + 0] + mesh.locArray[startB + 0]) * 0.5f;
     float midY = (mesh.locArray[startA + 1] + mesh.locArray[startB + 1]) * 0.5f;
     float midZ = (mesh.locArray[startA + 2] + mesh.locArray[startB + 2]) * 0.5f;
     int midAB = -1;
     for (int locIndex = 0; locIndex < mesh.numLocs; locIndex += 3) {
      if ((mesh.locArray[locIndex + 0] == midX) && (mesh.locArray[locIndex + 1] == midY) && (mesh.locArray[locIndex + 2] == midZ)) {
       midAB = locIndex / 3;
       numFound++;
       break;
      }
     }
     // bc
     midX = (mesh.locArray[startB + 0] + mesh.locArray[startC + 0]) * 0.5f;
     midY = (mesh.locArray[startB + 1] + mesh.locArray[startC + 1]) * 0.5f;
     midZ = (mesh.locArray[startB + 2] + mesh.locArray[startC + 2]) * 0.5f;
     int midBC = -1;
     for (int locIndex = 0; locIndex < mesh.numLocs; locIndex += 3) {
      if ((mesh.locArray[locIndex + 0] == midX) && (mesh.locArray[locIndex + 1] == midY) && (mesh.locArray[locIndex + 2] == midZ)) {
       midBC = locIndex / 3;
       numFound++;
       break;
      }
     }
     // ca
     midX = (mesh.locArray[startC + 0] + mesh.locArray[startA + 0]) * 0.5f;
     midY = (mesh.locArray[startC + 1] + mesh.locArray[startA + 1]) * 0.5f;
     midZ = (mesh.locArray[startC + 2] + mesh.locArray[startA + 2]) * 0.5f;
     int midCA = -1;
     for (int locIndex = 0; locIndex < mesh.numLocs; locIndex += 3) {
      if ((mesh.locArray[locIndex + 0] == midX) && (mesh.locArray[locIndex + 1] == midY) && (mesh.locArray[locIndex + 2] == midZ)) {
       midCA = locIndex / 3;
       numFound++;
       break;
      }
     }
     // With all three midpoints the triangle is split like a poked one: three corner triangles in
     // place and the middle one appended into the room reserved through numPolys3. With two, one
     // corner triangle and two triangles cover the rest; when midBC is missing these are
     // (a,ab,ca), (b,ca,ab) and (c,ca,b).
     if (numFound >= 2) {
      if (numFound == 3) {
       newIndiceArray[index2 + 0] = a;
       newIndiceArray[index2 + 1] = midAB;
       newIndiceArray[index2 + 2] = midCA;
       newIndiceArray[index2 + 3] = b;
       newIndiceArray[index2 + 4] = midBC;
       newIndiceArray[index2 + 5] = midAB;
       newIndiceArray[index2 + 6] = c;
       newIndiceArray[index2 + 7] = midCA;
       newIndiceArray[index2 + 8] = midBC;
       newIndiceArray[index1++] = midAB;
       newIndiceArray[index1++] = midBC;
       newIndiceArray[index1++] = midCA;
      } else if (midBC < 0) {
       newIndiceArray[index2 + 0] = a;
       newIndiceArray[index2 + 1] = midAB;
       newIndiceArray[index2 + 2] = midCA;
       newIndiceArray[index2 + 3] = b;
       newIndiceArray[index2 + 4] = midCA;
       newIndiceArray[index2 + 5] = midAB;
       newIndiceArray[index2 + 6] = c;
       newIndiceArray[index2 + 7] = midCA;
       newIndiceArray[index2 + 8] = b;
      } else if (midCA < 0) {
       // The other two-midpoint cases rotate the same pattern: a missing ca starts at corner b,
       // and a missing ab starts at corner c.
       newIndiceArray[index2 + 0] = b;
       newIndiceArray[index2 + 1] = midBC;
       newIndiceArray[index2 + 2] = midAB;
       newIndiceArray[index2 + 3] = c;
       newIndiceArray[index2 + 4] = midAB;
       newIndiceArray[index2 + 5] = midBC;
       newIndiceArray[index2 + 6] = a;
       newIndiceArray[index2 + 7] = midAB;
       newIndiceArray[index2 + 8] = c;
      } else {
       newIndiceArray[index2 + 0] = c;
       newIndiceArray[index2 + 1] = midCA;
       newIndiceArray[index2 + 2] = midBC;
       newIndiceArray[index2 + 3] = a;
       newIndiceArray[index2 + 4] = midBC;
       newIndiceArray[index2 + 5] = midCA;
       newIndiceArray[index2 + 6] = b;
       newIndiceArray[index2 + 7] = midBC;
       newIndiceArray[index2 + 8] = a;
      }
     } else {
      // not enough mid points, fall back to the original triangle
      newIndiceArray[index2 + 6] = a;
      newIndiceArray[index2 + 3] = a;
      newIndiceArray[index2 + 0] = a;
      newIndiceArray[index2 + 7] = b;
      newIndiceArray[index2 + 4] = b;
      newIndiceArray[index2 + 1] = b;
      newIndiceArray[index2 + 8] = c;
      newIndiceArray[index2 + 5] = c;
      newIndiceArray[index2 + 2] = c;
     }
    }
   }
  }
  //
  if (group.faceFlags != null) {
   // The flags belong to the old triangles and no longer line up with the new list.
   group.faceFlags = null;
  }
  group.indiceArray = newIndiceArray;
  // index1 can be less than the array length when a class 2 triangle did not get an appended
  // middle triangle, so this count, not the array length, bounds the list.
  group.numIndices = index1;
  // update meshes with a tangent space, and sort
  if (mesh.numTangents != 0) {
   // Tangents are discarded and recreated from the new geometry, which also fills the entries of
   // the new vertices.
   mesh.tangentArray = null;
   mesh.numTangents = 0;
   mesh.createTangents(model, meshIndex);
  }
  if (optimize) {
   // The optional sort runs on the finished index list and tangents.
   mesh.sortMesh(model, meshIndex, true);
  }
  if (group.wireframeNumIndices != 0) {
   if (group.wireframeIndices != null) {
    group.wireframeIndices = null;
   }
   group.wireframeNumIndices = 0;
   // Rebuilt from the new triangle list, and only when a wireframe was present.
   group.createWireframeIndices();
  }
 }
}
