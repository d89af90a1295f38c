/*
 * Loads a Wavefront OBJ text file, and any MTL material library it names, into a model through
 * asynchronous text-loading tasks. beginLoadingObj starts the OBJ load, and its completion runs
 * taskParseObjData. That method normalizes the text into lines, then alternates mesh ranges
 * (vertex data) and group ranges (faces). Each range gets a counting pass (analyzeMesh or
 * analyzeGroup) that sizes its arrays, then a filling pass (parseLines). An mtllib line starts
 * taskParseMtlData, which appends materials. The OBJ parse waits for that task, resolves each
 * group's material name to an index, and runs the caller's callback. All parse state lives in
 * instance fields shared by these methods.
 */
package rendering.file;

import rendering.model.mdlGroup;
import rendering.model.mdlMaterial;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;
import rendering.platform.myFile;
import rendering.platform.myTask;

public class importObj {

    /**
     * Pending MTL and OBJ load state: the files being read, the callbacks to run after parsing,
     * the MTL task the OBJ parse waits on, and the target models. Each is cleared once its parse
     * has finished.
     */
    private myFile taskFileMtl = null;
    private myFile taskFileObj = null;
    private myTask.taskWrapper taskPostProcessMtl = null;
    private myTask.taskWrapper taskPostProcessObj = null;
    private myTask taskInstanceMtl = null;
    private mdlModel taskModelMtl = null;
    private mdlModel taskModelObj = null;

    /**
     * Scratch buffer for the floats of one line; parseLines needs at most three of its four slots.
     */
    private float[] floatArray = new float[4];

    /**
     * Set by beginLoadingObj and cleared at the end of taskParseObjData or when the load cannot
     * start; getState reports it.
     */
    private boolean isBusyObj = false;

    /**
     * Scratch per-face index buffers. parseLines clamps a face's vertex count to maxIndicesPerFace
     * before filling them, so they cannot overflow.
     */
    private int[] indiceLArray = new int[maxIndicesPerFace];
    private int[] indiceNArray = new int[maxIndicesPerFace];
    private int[] indiceTArray = new int[maxIndicesPerFace];

    /**
     * Latest values from g, usemtl and s lines. Name and material are copied into each new group;
     * the smoothing group is copied into each index written.
     */
    private String groupName;
    private String materialName;
    private int smoothingGroup;

    /**
     * 1-based global OBJ index of the current mesh's first location, normal and texture
     * coordinate. Positive face indices are rebased with these to 0-based mesh-local indices.
     */
    private int meshStartLoc;
    private int meshStartNormal;
    private int meshStartTexCoord;

    /**
     * Set when a face gives an explicit texcoord or normal index that differs from its location
     * index. If neither is set, the group's UV and normal index arrays are dropped.
     */
    private boolean uniqueNormals;
    private boolean uniqueTexCoords;

    private static final int maxIndicesPerFace = 64;

    private static final mtlTag[] mtlTag_values = mtlTag.values();
    private static final parseType[] parseType_values = parseType.values();

    /**
     * Shared between the analyze passes and taskParseObjData: says which kind of range starts at
     * the line where a scan stopped, or endOfFile.
     */
    private parseType nextParse;





    /**
     * Parses tokens 1..imax of a split line into array[0..imax-1], skipping the tag in token 0; an
     * unparsable token becomes 0. For example "Kd 0.5 x 1" with imax 3 gives 0.5, 0, 1. imax must
     * not exceed the array length or the number of tokens after the tag.
     */
    private static void parseTokensFloat(String[] temp, int imax, float[] array){
        int i, i2;
        float value;

        for (i = 0; i < imax; i++){
            i2 = i + 1;
            value = 0;
            try{value = Float.parseFloat(temp[i2]);} catch (NumberFormatException unused) {}
            array[i] = value;
        }
    }

    /**
     * For each group still holding a material name, searches the materials from last to first for
     * an equal name, so with duplicate names the last one wins and no match leaves materialIndex
     * at -1. Clearing the name afterwards keeps a later call from searching again; groups with a
     * null name keep their current index.
     */
    private static void findMaterialIndexes(mdlModel model){
        if (model == null) {return;}

        int g;
        mdlGroup group;

        for (g = 0; g < model.numGroups; g++) {
            group = model.groupArray[g];
            if (group.materialName == null) {continue;}

            group.materialIndex = model.numMaterials - 1;
            while (group.materialIndex >= 0 && (model.materialArray[group.materialIndex].materialName == null || !model.materialArray[group.materialIndex].materialName.equals(group.materialName))) {
                group.materialIndex--;
            }
            group.materialName = null;
        }
    }













    /**
     * For each face token "v", "v/t", "v//n" or "v/t/n", stores location, texcoord and normal
     * indices; a missing t or n copies the location index. Each index is then made 0-based and
     * mesh-local. A positive index has the mesh start subtracted: with meshStartLoc 9, index 10
     * becomes 1. A negative index is added to the entries the mesh holds: with numLocs 30 (10
     * vertices), -1 becomes 9.
     */
    private void parseTokensIndices(String[] temp, int imax, int[] arrayL, int[] arrayT, int[] arrayN, mdlGroup groupObj, mdlMesh meshObj){
        String[] splitTemp;

        int tempInt;
        int i, i2;
        boolean explicitT, explicitN;

        for (i = 0; i < imax; i++){ // token 0 is the "f" tag, so the face indices start at token 1
            i2 = i + 1;
            explicitT = false;
            explicitN = false;

            // Splitting "1//3" yields an empty middle token, so the length checks below treat the
            // texcoord as missing rather than as 0.
            if (temp[i2].contains("/")){
                splitTemp = temp[i2].split("/");

                tempInt=0;
                try{tempInt = Integer.parseInt(splitTemp[0]);} catch (NumberFormatException unused) {}
                arrayL[i] = tempInt;

                if (splitTemp.length > 1 && splitTemp[1].length() > 0){
                    try{
                        arrayT[i] = Integer.parseInt(splitTemp[1]);
                        explicitT = true;
                    } catch (NumberFormatException unused) { arrayT[i] = 0; }
                } else{ arrayT[i] = arrayL[i]; }

                if (splitTemp.length > 2 && splitTemp[2].length() > 0){
                    try{
                        arrayN[i] = Integer.parseInt(splitTemp[2]);
                        explicitN = true;
                    } catch (NumberFormatException unused) { arrayN[i] = 0; }
                } else{ arrayN[i] = arrayL[i]; }
            } else{
                tempInt=0;
                try{tempInt = Integer.parseInt(temp[i2]);} catch (NumberFormatException unused) {}
                arrayL[i] = tempInt;

                arrayT[i] = arrayL[i];
                arrayN[i] = arrayL[i];
            }

            // negative indices are relative to the end of the mesh, positive ones are rebased to the mesh start
            if (arrayL[i] < 0) {
                arrayL[i] += meshObj.numLocs / 3;
            } else {
                arrayL[i] -= meshStartLoc;
            }

            if (arrayT[i] < 0) {
                arrayT[i] += meshObj.numUVs / 2;
            } else {
                arrayT[i] -= meshStartTexCoord;
            }

            if (arrayN[i] < 0) {
                arrayN[i] += meshObj.numNormals / 3;
            } else {
                arrayN[i] -= meshStartNormal;
            }

            // Only explicit indices can set these flags; copies of the location index always match
            // it.
            if (explicitT && arrayT[i] != arrayL[i]){ uniqueTexCoords = true; }
            if (explicitN && arrayN[i] != arrayL[i]){ uniqueNormals = true; }
        }
    }


















    /**
     * Scans from line i to size the mesh, counting the values of v, vt and vn lines by their
     * spaces. Whitespace is already collapsed, so each space precedes one value; counts are
     * clamped to 3, 2 and 3, e.g. "v 1 2 3 1" adds 3. The scan stops at the first f or l line (a
     * group range follows) or at the end, and returns that line's index as the end of this range.
     * The arrays are allocated at exactly the counted sizes.
     */
    private int analyzeMesh(mdlMesh meshObj, String[] temp, int imax, int i){
        nextParse = parseType.inProgress;

        int tempInt;

        while (nextParse == parseType.inProgress){

            if (temp[i].startsWith("v ")) {

                tempInt = temp[i].length() - temp[i].replace(" ", "").length(); // count spaces in line
                if (tempInt > 3){ tempInt = 3; }
                meshObj.numLocs += tempInt;

            } else if (temp[i].startsWith("vt ")) {

                tempInt = temp[i].length() - temp[i].replace(" ", "").length(); // count spaces in line
                if (tempInt > 2){ tempInt = 2; }
                meshObj.numUVs += tempInt;

            } else if (temp[i].startsWith("vn ")) {

                tempInt = temp[i].length() - temp[i].replace(" ", "").length(); // count spaces in line
                if (tempInt > 3){ tempInt = 3; }
                meshObj.numNormals += tempInt;

            } else if (temp[i].startsWith("f ")) {
                nextParse = parseType.group;
            } else if (temp[i].startsWith("l ")) {
                nextParse = parseType.group;
            }





            // Advance only while still in range, so the returned index is the line that ended it.
            if (nextParse == parseType.inProgress){
                i++;
                if (i >= imax) {
                    nextParse = parseType.endOfFile;
                }
            }
        }
        // set their lengths
        if (meshObj.numLocs > 0){ meshObj.locArray = new float[meshObj.numLocs]; }
        if (meshObj.numUVs > 0){ meshObj.uvArray = new float[meshObj.numUVs]; }
        if (meshObj.numNormals > 0){ meshObj.normalArray = new float[meshObj.numNormals]; }
        return i;
    }




    /**
     * Counts the indices this group's faces will produce: a face of n vertices becomes n-2
     * triangles of 3 indices, e.g. "f 1 2 3 4" gives 6, with n clamped as in parseLines. After
     * faces have been counted, a g or usemtl line closes the group, and the next f line ends the
     * range with nextParse set to group, so a new group takes the new name or material. A v, vt or
     * vn line ends the range with a new mesh.
     */
    private int analyzeGroup(mdlGroup groupObj, String[] temp, int imax, int i){
        nextParse = parseType.inProgress;

        int tempInt;
        boolean elementAlreadyCounted;

        elementAlreadyCounted = false;

        while (nextParse == parseType.inProgress){

            if (temp[i].startsWith("f ")) {

                if (elementAlreadyCounted){
                    nextParse = parseType.group;
                } else {
                    tempInt = temp[i].length() - temp[i].replace(" ", "").length(); // count spaces in line
                    if (tempInt > maxIndicesPerFace) { tempInt = maxIndicesPerFace; } // too large
                    groupObj.numIndices += ((tempInt-2)*3); // polygons are unrolled into triangles
                }

            } else if (temp[i].startsWith("v ")) {
                nextParse = parseType.mesh;
            } else if (temp[i].startsWith("vt ")) {
                nextParse = parseType.mesh;
            } else if (temp[i].startsWith("vn ")) {
                nextParse = parseType.mesh;
            } else if (temp[i].startsWith("g ")) {
                // Without the numIndices check, a g line placed before any face would close the
                // group while it is still empty.
                if (groupObj.numIndices > 0){ elementAlreadyCounted = true; } // stop counting-group or mesh elements
                // ^-exported .OBJ's may contain groups before mesh data is defined,
                //  so only exclude next group if we have already started setting indices
            } else if (temp[i].startsWith("usemtl ")) {
                if (groupObj.numIndices > 0){ elementAlreadyCounted = true; }
            }

            if (nextParse == parseType.inProgress){
                i++;
                if (i >= imax) {
                    nextParse = parseType.endOfFile;
                }
            }

        }
        // set their lengths
        if (groupObj.numIndices > 0){
            groupObj.indicesLocs = new int[groupObj.numIndices];
            groupObj.indicesUVs = new int[groupObj.numIndices];
            groupObj.indicesNormals = new int[groupObj.numIndices];
            groupObj.smoothGroupArray = new int[groupObj.numIndices];
        }
        return i;
    }










    /**
     * Fill pass over lines [i, imax): writes into the arrays the analyze pass allocated, using the
     * model's latest mesh and group, and uses numLocs, numUVs, numNormals and numIndices as write
     * cursors, so those must be zero on entry. In any range it also records g, s and usemtl state
     * and starts an MTL load for mtllib.
     */
    private void parseLines(mdlModel modelObj, String[] temp, int i, int imax){

        int tempInt;
        int j;

        String[] splitTemp;
        String value;

        mdlMesh meshObj;
        mdlGroup groupObj;

        // These are the mesh and group taskParseObjData created for this range; they stay null
        // until one exists, and the v and f branches check for that.
        if (modelObj.numMeshes > 0) { meshObj = modelObj.meshArray[modelObj.numMeshes-1]; }
        else { meshObj = null; }

        if (modelObj.numGroups > 0) { groupObj = modelObj.groupArray[modelObj.numGroups-1]; }
        else { groupObj = null; }

        while (i < imax){

            splitTemp = temp[i].split(" ");
            // number of tokens following the tag
            tempInt = splitTemp.length - 1;

            // Counting split tokens here matches the space counting in analyzeMesh, because
            // whitespace was collapsed; values past the clamp are dropped in both passes.
            if (temp[i].startsWith("v ") && meshObj != null) {

                if (tempInt > 3){ tempInt = 3; }
                parseTokensFloat(splitTemp, tempInt, floatArray);
                for (j=0; j<tempInt; j++){ meshObj.locArray[meshObj.numLocs++] = floatArray[j]; }

            } else if (temp[i].startsWith("vt ") && meshObj != null) {

                if (tempInt > 2){ tempInt = 2; }
                parseTokensFloat(splitTemp, tempInt, floatArray);
                for (j=0; j<tempInt; j++){ meshObj.uvArray[meshObj.numUVs++] = floatArray[j]; }

            } else if (temp[i].startsWith("vn ") && meshObj != null) {

                if (tempInt > 3){ tempInt = 3; }
                parseTokensFloat(splitTemp, tempInt, floatArray);
                for (j=0; j<tempInt; j++){ meshObj.normalArray[meshObj.numNormals++] = floatArray[j]; }

            } else if (temp[i].startsWith("f ") && groupObj != null) {

                    // assume convex polygons

                    if (tempInt > maxIndicesPerFace){ tempInt = maxIndicesPerFace; }
                    parseTokensIndices(splitTemp, tempInt, indiceLArray, indiceTArray, indiceNArray, groupObj, meshObj);
                    // Vertices from the fourth on are written together with the first and the
                    // previous vertex, giving a triangle fan. For a b c d e the output is a b c, d
                    // a c, e a d; each is a rotation of a fan triangle from a, so the face's
                    // winding is kept.
                    for (int currentIndex=0; currentIndex<tempInt; currentIndex++){

                        groupObj.indicesLocs[groupObj.numIndices] = indiceLArray[currentIndex];
                        groupObj.indicesUVs[groupObj.numIndices] = indiceTArray[currentIndex];
                        groupObj.indicesNormals[groupObj.numIndices] = indiceNArray[currentIndex];
                        groupObj.smoothGroupArray[groupObj.numIndices] = smoothingGroup;
                        groupObj.numIndices++;
                        // push to new triangle-fan
                        if (currentIndex >= 3){

                            // first vertex of the fan
                            groupObj.indicesLocs[groupObj.numIndices] = indiceLArray[0];
                            groupObj.indicesUVs[groupObj.numIndices] = indiceTArray[0];
                            groupObj.indicesNormals[groupObj.numIndices] = indiceNArray[0];
                            groupObj.smoothGroupArray[groupObj.numIndices] = smoothingGroup;
                            groupObj.numIndices++;
                        
                            // previous vertex
                            groupObj.indicesLocs[groupObj.numIndices] = indiceLArray[currentIndex-1];
                            groupObj.indicesUVs[groupObj.numIndices] = indiceTArray[currentIndex-1];
                            groupObj.indicesNormals[groupObj.numIndices] = indiceNArray[currentIndex-1];
                            groupObj.smoothGroupArray[groupObj.numIndices] = smoothingGroup;
                            groupObj.numIndices++;
                        }
                    }

            } else if (temp[i].startsWith("g ")) {
                // The name takes effect when taskParseObjData creates the next group.
                groupName = temp[i].substring(2);
            } else if (temp[i].startsWith("s ")) {

                value = temp[i].substring(2);
                // "off" gives 0, a number is kept, and any other text gives -1; the value is
                // stamped on each index written afterwards.
                if (value.toLowerCase().equals("off")){ smoothingGroup = 0; }
                else{

                    smoothingGroup = -1;
                    try{ smoothingGroup = Integer.parseInt(value); } catch (NumberFormatException unused){}
                }
            } else if (temp[i].startsWith("usemtl ")) {
                materialName = temp[i].substring(7);
            } else if (temp[i].startsWith("mtllib ")) {
                value = temp[i].substring(7);
                // Starts the library load with no callback, resolving its file against the model's
                // path; taskParseObjData waits for this task before resolving material names.
                beginLoadingMtl(null, modelObj.filePath, value, modelObj);
            }

            i++;
        }
    }

























    /**
     * Runs when the OBJ text has loaded. It normalizes the text and splits it into lines, then
     * alternates ranges starting with a mesh: each range is created, sized by its analyze pass and
     * filled by parseLines. It then releases the file, waits for the MTL task, marks bounds stale,
     * resolves material indices, runs the callback and clears the busy flag.
     */
    private void taskParseObjData(){
        // load the mesh data

        String[] temp;
        String mWavefrontObj;

        mdlModel modelObj;
        mdlMesh meshObj;
        mdlGroup groupObj;

        int line, lineEnd;
        int lengthMax;
        int meshIndex, groupIndex;

        if ((taskFileObj != null && taskFileObj.fileText != null)
        && taskModelObj != null){

            modelObj = this.taskModelObj;

            mWavefrontObj = taskFileObj.fileText;

            // preformat for processing
            mWavefrontObj = mWavefrontObj.replace("\r\n","\r" );
            mWavefrontObj = mWavefrontObj.replace("\n\r","\r" );
            mWavefrontObj = mWavefrontObj.replace("\n", "\r");
            mWavefrontObj = mWavefrontObj.replace("\t"," " );

            // Each pass halves runs of spaces; the loop stops once a pass no longer shortens the
            // text, leaving single spaces.
            do { lengthMax = mWavefrontObj.length(); mWavefrontObj = mWavefrontObj.replace("  "," " ); } while (mWavefrontObj.length() < lengthMax); // reduces whitespace sequences to single space characters

            // replace leading/trailing whitespace
            mWavefrontObj = mWavefrontObj.replace(" \r","\r" );
            mWavefrontObj = mWavefrontObj.replace("\r ","\r" );
            // give unnamed groups a name
            mWavefrontObj = mWavefrontObj.replace("\rg\r","\rg no-name\r" );

            temp = mWavefrontObj.split("\r"); // set temp to the now-exploded object

            // Reset per-file state; smoothing stays -1 until an s line is seen.
            groupName = null;
            materialName = null;
            smoothingGroup = -1;

            // set starting indices
            meshStartLoc = 1;
            meshStartTexCoord = 1;
            meshStartNormal = 1;

            nextParse = parseType.mesh;
            meshObj = null;
            meshIndex = -1;
            line = 0;
            lengthMax = temp.length;
            while (nextParse != parseType.endOfFile && line < lengthMax){

                if (nextParse == parseType.mesh){

                    // These counts are the ones parseLines rebuilt while filling the previous
                    // mesh.
                    if (meshObj != null){
                        meshStartLoc += meshObj.numLocs / 3;
                        meshStartTexCoord += meshObj.numUVs / 2;
                        meshStartNormal += meshObj.numNormals / 3;
                    }

                    // create new mesh
                    meshIndex = modelObj.addEmptyMesh();
                    meshObj = modelObj.meshArray[meshIndex];

                    lineEnd = analyzeMesh(meshObj, temp, lengthMax, line);


                    // the counters were only needed to size the arrays;
                    // parseLines counts them up again while filling them
                    meshObj.numLocs = 0;
                    meshObj.numUVs = 0;
                    meshObj.numNormals = 0;

                    parseLines(modelObj, temp, line, lineEnd);
                    line = lineEnd;

                } else if (nextParse == parseType.group){

                    groupIndex = modelObj.addEmptyGroup();
                    groupObj = modelObj.groupArray[groupIndex];
                    // A group takes the latest g and usemtl values, including ones read in earlier
                    // ranges.
                    groupObj.groupName = groupName;
                    groupObj.materialName = materialName;
                    // Links the group to the mesh whose local indices its faces use.
                    groupObj.meshIndex = meshIndex;

                    uniqueNormals = false;
                    uniqueTexCoords = false;

                    lineEnd = analyzeGroup(groupObj, temp, lengthMax, line);

                    // Reset so parseLines can use numIndices as its write cursor.
                    groupObj.numIndices = 0;

                    parseLines(modelObj, temp, line, lineEnd);

                    if (!uniqueTexCoords && !uniqueNormals){
                        // the indices match the location indices, so the separate arrays are not needed
                        if (groupObj.indicesUVs != null) {groupObj.indicesUVs = null;}
                        if (groupObj.indicesNormals != null) {groupObj.indicesNormals = null;}
                    }
                    line = lineEnd;
                }
            }
        }

        // release the file
        if (taskFileObj != null){
            taskFileObj.dispose();
            taskFileObj = null;
        }

        // Waiting here ensures the library's materials exist before names are resolved below.
        if (taskInstanceMtl != null){
            taskInstanceMtl.waitTask();
            taskInstanceMtl.dispose();
            taskInstanceMtl = null;
        }

        modelObj = this.taskModelObj;
        if (modelObj != null){
            // Geometry has changed, so bounds must be recomputed.
            modelObj.boundsAreUpToDate = false;
            findMaterialIndexes(modelObj);

            this.taskModelObj = null;
        }

        // The callback runs only after the model is complete; the busy flag is cleared after it.
        if (taskPostProcessObj != null){
            myTask.invokeTask(taskPostProcessObj);
            taskPostProcessObj = null;
        }
        isBusyObj = false;
    }

    /**
     * Runs when the MTL text has loaded and normalizes it as the OBJ parse does. It counts newmtl
     * lines and grows materialArray by that many, keeping existing materials, so several libraries
     * accumulate in one model. It then walks the lines: newmtl moves to the next new slot, map
     * lines set textures relative to the model's path, and numeric tags are parsed into the
     * current material. Finally it releases the file and runs the callback.
     */
    private void taskParseMtlData(){
	
        String[] temp;
        String[] splitTemp;
        String mWavefrontMtl;

        mdlModel modelObj;

        int colorOffset;
        int line;
        int lengthMax, i;
        int materialIndex;
        int newMaterials;

        float[] tempFloats;

        mtlTag tagAssigned;

        if ((taskFileMtl != null && taskFileMtl.fileText != null)
        && taskModelMtl != null){

            modelObj = this.taskModelMtl;

            mWavefrontMtl = taskFileMtl.fileText;

            // preformat for processing
            mWavefrontMtl = mWavefrontMtl.replace("\r\n","\r" );
            mWavefrontMtl = mWavefrontMtl.replace("\n\r","\r" );
            mWavefrontMtl = mWavefrontMtl.replace("\n", "\r");
            mWavefrontMtl = mWavefrontMtl.replace("\t"," " );

            do { lengthMax = mWavefrontMtl.length(); mWavefrontMtl = mWavefrontMtl.replace("  "," " ); } while (mWavefrontMtl.length() < lengthMax); // reduces whitespace sequences to single space characters

            // replace leading/trailing whitespace
            mWavefrontMtl = mWavefrontMtl.replace(" \r","\r" );
            mWavefrontMtl = mWavefrontMtl.replace("\r ","\r" );

            // obtain the value types of each material
            temp = mWavefrontMtl.split("\r"); // set temp to the now-exploded object

            newMaterials = 0;
            for (line = 0, lengthMax = temp.length; line < lengthMax; line++){
                if (temp[line].startsWith( "newmtl ")) { newMaterials++; }
            }

            // The cursor starts at the last existing material so the first newmtl lands on the
            // first new slot: with 2 existing materials it starts at 1 and the first newmtl uses
            // 2.
            materialIndex = modelObj.numMaterials - 1;

            mdlMaterial[] newMaterialArray = new mdlMaterial[modelObj.numMaterials + newMaterials];
            for (i=0; i<modelObj.numMaterials; i++){ newMaterialArray[i] = modelObj.materialArray[i]; } // copy old elements
            // numMaterials grows here, so it already counts the new materials before they are
            // filled.
            for (i=0; i<newMaterials; i++){ newMaterialArray[modelObj.numMaterials++] = new mdlMaterial(); } // create new elements
            modelObj.materialArray = newMaterialArray;
            mdlMaterial material;
            material = null;

            tempFloats = new float[4];

            line = 0;
            lengthMax = temp.length;
            while (line < lengthMax){

                // none marks a line handled above or ignored, so no floats are parsed for it.
                tagAssigned = mtlTag.none;

                if (temp[line].startsWith( "newmtl ")) {
                    materialIndex++;
                    material = modelObj.materialArray[materialIndex];

                    material.materialName = temp[line].substring(7);

                } else if (temp[line].startsWith( "map_Kd ")) {
                    material.setTexture(mdlMaterial.targetMap.diffuse, modelObj.filePath, temp[line].substring(7));
                } else if (temp[line].startsWith( "map_Ks ")) {
                    material.setTexture(mdlMaterial.targetMap.specular, modelObj.filePath, temp[line].substring(7));
                } else if (temp[line].startsWith( "map_Ns ")) {
                    material.setTexture(mdlMaterial.targetMap.shininess, modelObj.filePath, temp[line].substring(7));
                } else if (temp[line].startsWith( "map_Normal ") || temp[line].startsWith( "map_normal ")) {
                    // Each substring offset is the prefix length including its space: "map_Normal
                    // " is 11 characters and "map_Bump " is 9. Bump maps go to the normals slot.
                    material.setTexture(mdlMaterial.targetMap.normals, modelObj.filePath, temp[line].substring(11));
                } else if (temp[line].startsWith( "map_Bump ") || temp[line].startsWith( "map_bump ")) {
                    material.setTexture(mdlMaterial.targetMap.normals, modelObj.filePath, temp[line].substring(9));
                } else{

                    if (temp[line].startsWith( "illum ")) {
                        tagAssigned = mtlTag.illum;
                    } else if (temp[line].startsWith( "d ")) {
                        tagAssigned = mtlTag.translucence;
                    } else if (temp[line].startsWith( "tr ")) {
                        tagAssigned = mtlTag.translucence;
                    } else if (temp[line].startsWith( "Ns ")) {
                        tagAssigned = mtlTag.shininess;
                    } else if (temp[line].startsWith( "Ka ")) {
                        tagAssigned = mtlTag.colorAmbient;
                    } else if (temp[line].startsWith( "Kd ")) {
                        tagAssigned = mtlTag.colorDiffuse;
                    } else if (temp[line].startsWith( "Ks ")) {
                        tagAssigned = mtlTag.colorSpecular;
                    } else if (temp[line].startsWith( "Ke ")) {
                        tagAssigned = mtlTag.colorEmmision;
                    }

                }

                if (tagAssigned != mtlTag.none){

                    splitTemp = temp[line].split(" ");
                    i = splitTemp.length - 1;
                    // illum, d and tr take one value, the others up to three; extra tokens are
                    // ignored.
                    if (tagAssigned == mtlTag.illum || tagAssigned == mtlTag.translucence){
                        // parse one float
                        if (i > 1){ i = 1; }
                    } else{
                        // parse three floats
                        if (i > 3){ i = 3; }
                    }
                    parseTokensFloat(splitTemp, i, tempFloats);
                    for (colorOffset=0; colorOffset<i; colorOffset++){
                        if (tagAssigned == mtlTag.illum){

                            // The value is truncated to an int and used as an index into
                            // illumination_values.
                            material.materialIllumination = mdlMaterial.illumination_values[(int)tempFloats[colorOffset]];

                        } else if (tagAssigned == mtlTag.translucence){

                            material.materialAlpha = tempFloats[colorOffset];

                        } else if (tagAssigned == mtlTag.shininess){

                            // Ns is scaled by 0.128, e.g. Ns 1000 becomes 128.
                            material.materialShininess = tempFloats[colorOffset] * 0.128f;

                        } else if (tagAssigned == mtlTag.colorAmbient){

                            // Colors are written per component; with fewer than three values the
                            // remaining components keep their earlier values.
                            material.materialAmbient[colorOffset] = tempFloats[colorOffset];

                        } else if (tagAssigned == mtlTag.colorDiffuse){

                            material.materialDiffuse[colorOffset] = tempFloats[colorOffset];

                        } else if (tagAssigned == mtlTag.colorSpecular){

                            material.materialSpecular[colorOffset] = tempFloats[colorOffset];
                        } else if (tagAssigned == mtlTag.colorEmmision){

                            material.materialEmission[colorOffset] = tempFloats[colorOffset];
                        }
                    }
                }

                line++;
            }
        }

        // release the file
        if (taskFileMtl != null){
            taskFileMtl.dispose();
            taskFileMtl = null;
        }

        if (taskPostProcessMtl != null){
            myTask.invokeTask(taskPostProcessMtl);
            taskPostProcessMtl = null;
        }
    }

    /**
     * True from beginLoadingObj until the OBJ parse has finished.
     */
    public boolean getState(){
        return isBusyObj;
    }



    /**
     * Stores the callback, target model and file, then starts a text load whose completion runs
     * taskParseMtlData. The returned task is kept so taskParseObjData can wait on it. parseLines
     * calls this for mtllib lines with a null callback.
     */
    public void beginLoadingMtl(myTask.taskWrapper task, String path, String file, mdlModel model){
        taskPostProcessMtl = task;
        taskModelMtl = model;
        taskFileMtl = new myFile(path, file);

        if (taskFileMtl == null){

            if (taskPostProcessMtl != null){
                myTask.invokeTask(taskPostProcessMtl);
            }
            taskPostProcessMtl = null;
            taskModelObj = null;
            return;
        }

        taskInstanceMtl = taskFileMtl.newTaskLoadingText(new myTask.taskWrapper() {
            @Override
            public void execute() {
                taskParseMtlData();
            }
        }, true);
    }

    /**
     * Clears MTL state left by an earlier load, marks the importer busy, stores the callback,
     * model and file, and starts a text load whose completion runs taskParseObjData.
     */
    public void beginLoadingObj(myTask.taskWrapper task, String path, String file, mdlModel model){

        taskPostProcessMtl = null;
        taskModelMtl = null;
        taskFileMtl = null;
        taskInstanceMtl = null;

        isBusyObj = true;

        taskPostProcessObj = task;
        taskModelObj = model;
        taskFileObj = new myFile(path, file);

        if (taskFileObj == null){

            if (taskPostProcessObj != null){
                myTask.invokeTask(taskPostProcessObj);
            }
            taskPostProcessObj = null;
            taskModelObj = null;
            isBusyObj = false;

            return;
        }

        taskFileObj.beginLoadingText(new myTask.taskWrapper() {
            @Override
            public void execute() {
                taskParseObjData();
            }
        }, true);
    }

    public void dispose(){
    }

    /**
     * Kinds of numeric MTL lines; none marks a line with nothing to parse.
     */
    enum mtlTag {
        none,
        illum,
        translucence,
        shininess,
        colorAmbient,
        colorDiffuse,
        colorSpecular,
        colorEmmision
    }

    /**
     * inProgress while a range is being scanned; mesh or group names the range starting at the
     * stop line; endOfFile ends the OBJ loop.
     */
    enum parseType {
        inProgress,
        mesh,
        group,
        endOfFile
    }

}
