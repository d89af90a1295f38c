/*
 * Reads a COLLADA text file into one new mesh and one new group of the given model, and returns
 * true only when a complete triangle list was read. The text is first normalised: line breaks
 * become carriage returns, tabs and repeated spaces become single spaces, and everything is
 * lower-cased, so later plain indexOf searches for fixed attribute strings can match. Only the
 * first <triangles element is read. From it come the triangle count, each input's offset and
 * source id, then the float arrays those sources point to and the interleaved index list in <p>.
 * The interleaved indices are split per input into location, UV and normal index arrays stored on
 * a group, which refers to the mesh by its index.
 */
package rendering.file;

import rendering.model.mdlGroup;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;
import rendering.platform.myFile;

public class importDae {
    /**
     * Classifies an input element's semantic attribute; none marks any input whose semantic is not
     * vertex, texcoord or normal, and such inputs are skipped.
     */
    enum dataType {
        none,
        vertice,
        texCoord,
        normal,
    }

    private final static dataType dataTypeValues[] = dataType.values();

    //
    // mostly following format of dae-file:   COLLADA DAE - DigitalAsset.dae
    //
    public boolean loadDaeFile(String fileDir, String fileName, mdlModel model) {
        // A null fileText after loading is treated as failure, and the file object is disposed on
        // both the failure and the success path.
        myFile daeFile = new myFile(fileDir, fileName);
        daeFile.loadTextFromFile(true);
        if (daeFile.fileText == null) {
            daeFile.dispose();
            return false;
        }

        //## normalize line breaks, tabs and spaces
        String fileText;
        // Converting \r\n first and then \n\r keeps each two-character pair as a single \r; any
        // lone \n left after that also becomes \r, so every line break ends up as \r.
        fileText = daeFile.fileText.replace("\r\n", "\r");
        fileText = fileText.replace("\n\r", "\r");
        fileText = fileText.replace("\n", "\r");
        fileText = fileText.replace("\t", " ");
        while (fileText.contains("  ")) fileText = fileText.replace("  ", " ");
        // Lower-casing means every tag and attribute search below uses lower-case strings, and ids
        // are matched in lower case as well.
        fileText = fileText.toLowerCase();
        daeFile.dispose();

        //## prepare usage of new mesh-Model
        int newMeshIndex = model.addEmptyMesh();
        mdlMesh mesh = model.meshArray[newMeshIndex];

        int numIndices, triangles__s, triangles__e, triangleCount;
        // triangles__s and triangles__e bracket the first triangles element; the count, input and
        // <p> lookups accept a match only when it falls before triangles__e.
        triangles__s = fileText.indexOf("<triangles"); if (triangles__s < 0) return false;
        triangles__e = fileText.indexOf("</triangles", triangles__s); if (triangles__e < 0) return false;

        //## get triangle-count
        {
            // q += 7 skips the seven characters of count=" to reach the number, e.g. count="12"
            // gives 12 triangles and later 36 index slots; a missing, malformed or non-positive
            // value makes the method return false.
            int q = fileText.indexOf("count=\"", triangles__s);
            triangleCount = 0;
            if (q >= 0  &&  q < triangles__e) {
                q += 7;
                int qe = fileText.indexOf("\"", q);
                if (qe >= 0  &&  qe < triangles__e) {
                    String s = fileText.substring(q, qe);
                    try {triangleCount = Integer.parseInt(s);} catch (NumberFormatException nfe) {triangleCount = 0;}
                }
            }
        }
        if (triangleCount <= 0) return false;

        //## get offset + source id of the vertex-, texcoord- and normal-inputs of the triangles
        {
            dataType inputSem;
            int q, inputId = triangles__s, inputIds__e, lastvertOffset= -1;
            String lastSourceId__uv = null, lastSourceId__vertice = null, lastSourceId__normal = null;
            int qe, vertOffset, texcoOffset, normalOffset;
            texcoOffset= -1; normalOffset= -1; vertOffset= -1;
            // Each pass moves inputId to the next <input after the previous one. Inputs found past
            // triangles__e have no effect, and the final branch runs once indexOf finds no further
            // <input anywhere in the text.
            while (true) {
                inputSem = dataType.none;
                inputId = fileText.indexOf("<input", inputId+1);
                String semanticString = null;
                if (inputId >= 0  &&  inputId < triangles__e) {
                    // q += 10 skips semantic=" and the value is kept only when its closing quote
                    // also lies inside the triangles element.
                    q = fileText.indexOf("semantic=\"", inputId); if (q >= 0  &&  q < triangles__e) {q+=10; qe = fileText.indexOf("\"", q); if (qe >= 0  &&  qe < triangles__e) semanticString = fileText.substring(q, qe);}
                }
                if (semanticString != null) {
                    if (semanticString.equals("vertex")) inputSem = dataType.vertice;
                    else if (semanticString.equals("texcoord")) inputSem = dataType.texCoord;
                    else if (semanticString.equals("normal")) inputSem = dataType.normal;
                }

                if (inputSem != dataType.none) {
                    vertOffset = -1;
                    // The offset is this input's position within each corner's group of indices in
                    // <p>, e.g. offsets 0, 1 and 2 for vertex, normal and texcoord mean three
                    // integers per corner. A vertex offset is copied to lastvertOffset, so
                    // vertOffset here only holds the freshly parsed value.
                    q = fileText.indexOf("offset=\"", inputId); if (q >= 0  &&  q < triangles__e) {q+=8; inputIds__e = fileText.indexOf("\"", q); if (inputIds__e >= 0  &&  inputIds__e < triangles__e) {String s = fileText.substring(q, inputIds__e); try {vertOffset = Integer.parseInt(s);} catch (NumberFormatException ignored) {}}}
                    if (vertOffset >= 0) {
                        if (inputSem == dataType.vertice) {
                            lastvertOffset = vertOffset;
                        } else if (inputSem == dataType.texCoord) {
                            texcoOffset = vertOffset;
                        } else if (inputSem == dataType.normal) {
                            normalOffset = vertOffset;
                        }
                    }
                }

                if (inputSem != dataType.none) {
                    String sourceIdString;
                    sourceIdString = null;
                    // A source attribute has the form "#id"; the leading # is dropped so that the
                    // bare id can later be found as id="...".
                    q = fileText.indexOf("source=\"", inputId); if (q >= 0  &&  q < triangles__e) {q+=8; if (fileText.charAt(q) == '#') q++; inputIds__e = fileText.indexOf("\"", q); if (inputIds__e >= 0  &&  q < triangles__e) sourceIdString = fileText.substring(q, inputIds__e);}
                    if (sourceIdString != null) {
                        if (inputSem == dataType.vertice) {
                            lastSourceId__vertice = sourceIdString;
                        } else if (inputSem == dataType.texCoord) {
                            lastSourceId__uv = sourceIdString;
                        } else if (inputSem == dataType.normal) {
                            lastSourceId__normal = sourceIdString;
                        }
                    }
                }

                // inputId is negative only once the search has run past the last <input, so this
                // branch turns the collected offsets and ids into mesh data and returns.
                if (inputId < 0) {
                    int q2;
                    q = inputId;
                    if (lastSourceId__vertice != null) {
                        //## the vertex-input refers to a vertices-element, follow its source
                        q = fileText.indexOf("id=\"" + lastSourceId__vertice+ "\"");
                        if (q >= 0) {q2 = fileText.indexOf("source=\"", q); if (q2 >= 0) {q2+=8; if (fileText.charAt(q2) == '#') q2++; inputIds__e = fileText.indexOf("\"", q2); if (inputIds__e >= 0) lastSourceId__vertice = fileText.substring(q2, inputIds__e); else lastSourceId__vertice = null;} else lastSourceId__vertice = null;}
                        else lastSourceId__vertice = null;
                    }

                    //## finished the inputIds
                    if (lastSourceId__vertice != null) {
                        //## search vertices
                        q = fileText.indexOf("id=\"" + lastSourceId__vertice+ "\""); if (q >= 0) q = fileText.indexOf("<float_array", q);
                        // numLocs is taken from the float_array's count attribute, so it counts
                        // individual floats, not positions.
                        mesh.numLocs = 0;
                        q2 = fileText.indexOf("count=\"", q); if (q2 >= 0) {q2+=7; int q3 = fileText.indexOf("\"", q2); if (q3 >= 0) {String s = fileText.substring(q2, q3); try {mesh.numLocs = Integer.parseInt(s);} catch (NumberFormatException ignored) {mesh.numLocs = 0;}}}

                        //## get vertice-raw-data
                        String vData = null;
                        // The raw numbers are the text between the float_array's closing > and the
                        // next <.
                        if (mesh.numLocs > 0) {q2 = fileText.indexOf(">", q); if (q2 >= 0) {q2++; int q3 = fileText.indexOf("<", q2); if (q3 >= 0) vData = fileText.substring(q2, q3);}} else mesh.numLocs = 0;
                        if (vData != null) {
                            String[] locNumbers =  vData.trim().split("\\s+");
                            // Clamping to the tokens actually present keeps the array length equal
                            // to numLocs: a count above the token number shrinks numLocs, while a
                            // lower count ignores the extra tokens. Unparsable tokens are stored
                            // as 0.
                            if (mesh.numLocs > locNumbers.length) mesh.numLocs = locNumbers.length;
                            mesh.locArray = new float[mesh.numLocs];
                            int q3 = locNumbers.length < mesh.numLocs  ?  locNumbers.length  :  mesh.numLocs;
                            for (int i = 0; i < q3; i++) {
                                try {mesh.locArray[i] = Float.parseFloat(locNumbers[i]);} catch (NumberFormatException nfe) {mesh.locArray[i] = 0.0f;}
                            }
                        }
                        else mesh.numLocs = 0;
                    }

                    // UV floats are read from the texcoord input's source in the same way as
                    // positions.
                    if (lastSourceId__uv != null) {
                        q = fileText.indexOf("id=\"" + lastSourceId__uv+ "\""); if (q >= 0) q = fileText.indexOf("<float_array", q);
                        mesh.numUVs = 0;
                        q2 = fileText.indexOf("count=\"", q); if (q2 >= 0) {q2+=7; int q3 = fileText.indexOf("\"", q2); if (q3 >= 0) {String s = fileText.substring(q2, q3); try {mesh.numUVs = Integer.parseInt(s);} catch (NumberFormatException ignored) {mesh.numUVs = 0;}}}
                        String vData = null;
                        if (mesh.numUVs > 0) {q2 = fileText.indexOf(">", q); if (q2 >= 0) {q2++; int q3 = fileText.indexOf("<", q2); if (q3 >= 0) vData = fileText.substring(q2, q3);}} else mesh.numUVs = 0;
                        if (vData != null) {
                            String[] uvNumbers =  vData.trim().split("\\s+");
                            if (mesh.numUVs > uvNumbers.length) mesh.numUVs = uvNumbers.length;
                            mesh.uvArray = new float[mesh.numUVs];
                            int q3 = uvNumbers.length < mesh.numUVs  ?  uvNumbers.length  :  mesh.numUVs;
                            for (int i = 0; i < q3; i++) {
                                try {mesh.uvArray[i] = Float.parseFloat(uvNumbers[i]);} catch (NumberFormatException nfe) {mesh.uvArray[i] = 0.0f;}
                            }
                        }
                        else mesh.numUVs = 0;
                    }

                    if (mesh.numUVs != 0) {
                        int stride = 0;
                        q2 = fileText.indexOf("stride=\"", q); if (q2 >= 0) {q2 += 8; int q3 = fileText.indexOf("\"", q2); if (q3 >= 0) {String s = fileText.substring(q2, q3); try {stride = Integer.parseInt(s);} catch (NumberFormatException nfe) {stride = 0;}}}
                        // With stride 3 each UV carries a third component, which is dropped, e.g.
                        // 9 floats (3 UVs) become 6 and numUVs becomes 6. The loop copies only
                        // complete triples, and any other stride leaves the array as it was read.
                        if (stride == 3) {
                            float[] newUV = new float[(mesh.numUVs/3)*2];
                            int i2 = 0;
                            for (int i = 0; i + 2 < mesh.numUVs; i+=3) {
                                newUV[i2++] = mesh.uvArray[i];
                                newUV[i2++] = mesh.uvArray[i+1];
                            }
                            mesh.numUVs = i2;
                            mesh.uvArray = newUV;
                        }
                    }

                    // Normal floats are read from the normal input's source in the same way as
                    // positions.
                    if (lastSourceId__normal != null) {
                        q = fileText.indexOf("id=\"" + lastSourceId__normal+ "\""); if (q >= 0) q = fileText.indexOf("<float_array", q);
                        mesh.numNormals = 0;
                        q2 = fileText.indexOf("count=\"", q); if (q2 >= 0) {q2+=7; int q3 = fileText.indexOf("\"", q2); if (q3 >= 0) {String s = fileText.substring(q2, q3); try {mesh.numNormals = Integer.parseInt(s);} catch (NumberFormatException ignored) {mesh.numNormals = 0;}}}
                        String vData = null;
                        if (mesh.numNormals > 0) {q2 = fileText.indexOf(">", q); if (q2 >= 0) {q2++; q = fileText.indexOf("<", q2); if (q >= 0) vData = fileText.substring(q2, q);}} else mesh.numNormals = 0;
                        if (vData != null) {
                            String[] normalNumbers =  vData.trim().split("\\s+");
                            if (mesh.numNormals > normalNumbers.length) mesh.numNormals = normalNumbers.length;
                            mesh.normalArray = new float[mesh.numNormals];
                            int q3 = normalNumbers.length < mesh.numNormals  ?  normalNumbers.length  :  mesh.numNormals;
                            for (int i = 0; i < q3; i++) {
                                try {mesh.normalArray[i] = Float.parseFloat(normalNumbers[i]);} catch (NumberFormatException nfe) {mesh.normalArray[i] = 0.0f;}
                            }
                        }
                        else mesh.numNormals = 0;
                    }

                    //## get indices
                    String iData = null;
                    // Only the first <p> inside the triangles element is read. Its
                    // whitespace-separated integers interleave one index per input for every
                    // triangle corner, and unparsable entries become 0.
                    q2 = fileText.indexOf("<p>", triangles__s); if (q2 >= 0  &&  q2 < triangles__e) {q2+=3; q = fileText.indexOf("<", q2); if (q >= 0) iData = fileText.substring(q2, q);}
                    int indices_count = 0;
                    int[] indices = null;
                    if (iData != null) {
                        String[] indicesN =  iData.trim().split("\\s+");
                        indices_count = indicesN.length;
                        indices = new int[indices_count];
                        for (int i = 0; i < indices_count; i++) {
                            try {indices[i] = Integer.parseInt(indicesN[i]);} catch (NumberFormatException nfe) {indices[i] = 0;}
                        }
                    }

                    //## create group
                    if (indices == null  ||  triangleCount > indices_count / 3) return false;
                    numIndices = triangleCount * 3;
                    // indices_perVertex is the step through <p>, e.g. 12 triangles with 108
                    // integers give numIndices 36 and a step of 3. Integer division ignores any
                    // leftover integers.
                    int indices_perVertex = indices_count / numIndices;
                    // The vertex offset must lie inside one corner's group, otherwise the reads
                    // below would land in a neighbouring corner.
                    if (lastvertOffset < 0  ||  lastvertOffset >= indices_perVertex) return false;
                    int[] indicesLoc = new int[numIndices];
                    // A UV or normal index array is built only when that data was read and its
                    // offset is a valid slot distinct from the vertex offset. Otherwise the array
                    // stays null on the group.
                    int[] indicesUV = null; if (mesh.numUVs != 0 && texcoOffset != lastvertOffset && texcoOffset >= 0 && texcoOffset < indices_perVertex) indicesUV = new int[numIndices];
                    int[] indicesNor = null; if (mesh.numNormals != 0 && normalOffset != lastvertOffset && normalOffset >= 0 && normalOffset < indices_perVertex) indicesNor = new int[numIndices];
                    // q2 is reused as the start of the current corner's group, e.g. with step 3,
                    // vertex offset 0 and normal offset 1, corner 0 reads indices[0] and [1] and
                    // corner 1 reads [3] and [4].
                    for (int i = q2 = 0; i < numIndices; i++) {
                        indicesLoc[i] = indices[q2 + lastvertOffset];
                        if (indicesUV != null) indicesUV[i] = indices[q2 + texcoOffset];
                        if (indicesNor != null) indicesNor[i] = indices[q2 + normalOffset];
                        q2 += indices_perVertex;
                    }

                    // The group links the index arrays to the mesh created at the start through
                    // newMeshIndex, and materialIndex is set to -1.
                    int newGrIndex = model.addEmptyGroup();
                    mdlGroup group = model.groupArray[newGrIndex];
                    group.groupName = "dae-model";
                    group.materialIndex = -1;
                    group.meshIndex = newMeshIndex;
                    group.numIndices = numIndices;
                    group.indicesLocs = indicesLoc;
                    group.indicesUVs = indicesUV;
                    group.indicesNormals = indicesNor;

                    // The model's bounds are flagged as out of date, since a new mesh and group
                    // were just added.
                    model.boundsAreUpToDate = false;

                    //## all done
                    return true;
                }
            }

        }
    }

}
