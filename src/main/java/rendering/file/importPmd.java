/*
 * Loads a binary model file in the background and fills a caller's mdlModel from it. beginLoading
 * marks the importer busy, stores the target model and callback, and asks myFile to load the
 * bytes; when that load completes, taskParseData walks the bytes in file order with one shared
 * cursor (byteIndex, bounded by numBytes), using read helpers that leave their results in the
 * shared token arrays. Vertices go into one mesh, indices into one group that is split per
 * material, materials receive colors and textures, and bones and IK chains form an optional
 * skeleton; morphs, name lists, display frames, toon textures and physics records are read only to
 * move the cursor past them. The first failed read clears goodData, which skips every later
 * section and keeps whatever was already added to the model. Afterwards the file is disposed, some
 * bones are renamed and pruned, the callback runs and isBusy is cleared for getState to report.
 */
package rendering.file;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rendering.core.sample3D;
import rendering.model.mdlBone;
import rendering.model.mdlGroup;
import rendering.model.mdlIK;
import rendering.model.mdlMaterial;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;
import rendering.model.mdlSkeleton;
import rendering.platform.myFile;
import rendering.platform.myTask;

/**
 * The cursor, the token arrays and the task fields are all instance state, so one instance can run
 * only one load at a time; calling beginLoading again before the first parse ends would replace
 * the file and model that parse is using.
 */
public class importPmd {
    
    /**
     * The token arrays hold at most this many values, so no read helper may be asked for a larger
     * count; the largest call here is readFloatArray(4) for the diffuse RGBA color.
     */
    final private static int kMaxTokens=4;

    
    /**
     * Four-byte scratch buffer in little-endian order. Each helper rewinds it, copies up to 4 raw
     * bytes in, and decodes with an absolute get at index 0, so the position the put leaves behind
     * does not affect the value read.
     */
    private ByteBuffer byteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);

    // task data:
    private int byteIndex, numBytes;
    /**
     * Callback that runs once parsing ends; it is nulled right after it runs so it cannot fire
     * twice.
     */
    private myTask.taskWrapper taskPostProcess=null;
    /**
     * Model that receives the mesh, groups, materials and skeleton. The steps after parsing read
     * taskModel.skeleton and set its bounds flag, so beginLoading needs a non-null model.
     */
    private mdlModel taskModel=null;
    private myFile taskFile=null;
    /**
     * True from beginLoading until the last step of taskParseData, after the callback has already
     * run.
     */
    private boolean isBusy=false;
    
    // result data:
    private String[] tokenArray = new String[kMaxTokens];
    /**
     * Integer results of the latest read. Every helper overwrites them, so callers copy each value
     * out before the next read.
     */
    private int[] tokenIntArray = new int[kMaxTokens];
    /**
     * Float results of the latest readFloatArray, overwritten by the next float read.
     */
    private float[] tokenFloatArray = new float[kMaxTokens];
    
    /**
     * Nothing to release here; the loaded file is disposed at the end of taskParseData.
     */
    public void dispose(){
    }
    
    /**
     * Reads numInts signed bytes, so stored values range from -128 to 127 (byte 0xFF gives -1). If
     * a byte would lie past numBytes it returns false at once, leaving the earlier entries filled
     * and byteIndex advanced past them.
     */
    private boolean readInt8Array(int numInts){
        for(int i=0;i<numInts;i++){
            if((byteIndex+1)>numBytes) return false;
            tokenIntArray[i]=taskFile.fileBytes[byteIndex];
            byteIndex+=1;
        }
        return true;
    }
    
    /**
     * Decodes each 2-byte pair as a little-endian signed short: bytes 0x34,0x12 give 4660 and
     * bytes 0xFF,0xFF give -1. The same partial-fill behavior on running out of data applies as in
     * readInt8Array.
     */
    private boolean readInt16Array(int numInts){
        for(int i=0;i<numInts;i++){
            if((byteIndex+2)>numBytes) return false;
            ((Buffer)byteBuffer).rewind();
            byteBuffer.put(taskFile.fileBytes, byteIndex, 2);
            tokenIntArray[i]=(int)byteBuffer.getShort(0);
            byteIndex+=2;
        }
        return true;
    }
    
    /**
     * Decodes each 4-byte group as a little-endian signed int; the counts read with it are
     * range-checked by the caller because a negative or huge value would otherwise size arrays or
     * loops.
     */
    private boolean readInt32Array(int numInts){
        for(int i=0;i<numInts;i++){
            if((byteIndex+4)>numBytes) return false;
            ((Buffer)byteBuffer).rewind();
            byteBuffer.put(taskFile.fileBytes, byteIndex, 4);
            tokenIntArray[i]=byteBuffer.getInt(0);
            byteIndex+=4;
        }
        return true;
    }
    
    // the int type is the size of each value in bytes:
    final private static int kIntType_int8=1, kIntType_int16=2, kIntType_int32=4;
    /**
     * intType is the value's width in bytes, so an unsupported width returns false before anything
     * is read. Unsigned 16-bit values are masked, so 0xFFFF becomes 65535 instead of -1; unsigned
     * 8-bit values get 256 added when negative, so byte 0xFF becomes 255. For 32-bit values
     * isUnsigned has no effect.
     */
    private boolean readIntArray(int numInts,int intType,boolean isUnsigned){
        if((intType!=kIntType_int8)
            &&(intType!=kIntType_int16)
            &&(intType!=kIntType_int32)){
            return false;
        }
        for(int i=0;i<numInts;i++){
            if((byteIndex+4)>numBytes) return false;
            if(intType==kIntType_int32){
                ((Buffer)byteBuffer).rewind();
                byteBuffer.put(taskFile.fileBytes, byteIndex, 4);
                tokenIntArray[i]=byteBuffer.getInt(0);
            }else if(intType==kIntType_int16){
                ((Buffer)byteBuffer).rewind();
                byteBuffer.put(taskFile.fileBytes, byteIndex, 2);
                tokenIntArray[i]=(int)byteBuffer.getShort(0);
                if(isUnsigned) tokenIntArray[i]&=0xFFFF;
            }else{
                tokenIntArray[i]=(int)taskFile.fileBytes[byteIndex];
                if(isUnsigned){
                    if(tokenIntArray[i]<0) tokenIntArray[i]+=256;
                }
            }
            // The width constants equal the byte sizes, so intType is also the distance to the
            // next value.
            byteIndex+=intType;
        }
        return true;
    }
    
    /**
     * Decodes each 4-byte group as a little-endian IEEE float; positions, normals, colors and
     * physics values all come through here.
     */
    private boolean readFloatArray(int numFloats){
        for(int i=0;i<numFloats;i++){
            if((byteIndex+4)>numBytes) return false;
            ((Buffer)byteBuffer).rewind();
            byteBuffer.put(taskFile.fileBytes, byteIndex, 4);
            tokenFloatArray[i]=byteBuffer.getFloat(0);
            byteIndex+=4;
        }
        return true;
    }
    
    /**
     * Reads one fixed-width text field. Only the bytes before the first zero (or the whole field
     * if none is zero) go to uniText, but the cursor always moves by the full width, so records
     * stay aligned: a 20-byte field holding "abc" and a zero converts 3 bytes and advances 20. The
     * result is left in tokenArray[0].
     */
    private boolean readString(int numBytesToRead,boolean isShortString){
        if((byteIndex+numBytesToRead)>numBytes) return false;
        
        // the string ends at the first zero byte:
        int i;
        for(i=0;(i<numBytesToRead)&&(taskFile.fileBytes[byteIndex+i]!=0);i+=1){
        }
        
        tokenArray[0] = uniText.convertBytes_ShiftJIS_to_UTF8(taskFile.fileBytes,byteIndex, i, isShortString);
        
        byteIndex+=numBytesToRead;
        return true;
    }
    
    /**
     * Returns origName unless that file is missing from the loaded file's directory and the ASCII
     * form from uniText does exist there; when neither file exists the original name is still
     * returned, so the material keeps the name written in the model.
     */
    private String findTextureName(String origName){
        if(myFile.fileExists(taskFile.pathName, origName)==false){
            // check for an ASCII variant of the Japanese name:
            String engName=uniText.convert_Japanese_to_garbageASCII(origName);
            if(myFile.fileExists(taskFile.pathName, engName)) origName=engName;
        }
        return origName;
    }
    
    /**
     * Runs as the completion callback of the binary load. The format has no offsets, so every
     * section must be read in order, even the ones whose data is dropped, just to reach the
     * sections after it. Each block runs only while goodData is true.
     */
    private void taskParseData(){
        // parse the loaded file:
        if((taskFile!=null)&&(taskModel!=null)&&(taskFile.fileBytes!=null)&&(taskFile.fileNumBytes>0)){

            // numBytes comes from fileNumBytes, not from the array length, so every bounds check
            // in the helpers uses the loaded byte count.
            numBytes=taskFile.fileNumBytes; byteIndex=0;
            boolean goodData=true;
            // intIndex is scratch shared by the star search, new bone slots and new IK slots.
            int tempInt,intIndex=0;
            
            // file header:
            goodData&=readInt8Array(1);
            // The three single bytes and the float (read only if the bytes were present) are
            // neither checked nor stored; together they move the cursor 7 bytes.
            goodData&=readInt8Array(1);
            goodData&=readInt8Array(1);
            if(goodData) goodData=readFloatArray(1);
            
            // model name:
            if(goodData){
                // Skips the 20-byte name field; byteIndex may equal numBytes here, because that
                // only means no data is left.
                byteIndex+=20;
                if(byteIndex>numBytes) goodData=false;
            }
            // info:
            if(goodData){
                // Skips the 256-byte info text the same way.
                byteIndex+=256;
                if(byteIndex>numBytes) goodData=false;
            }
            
            // vertex counts:
            int numV=0;
            // Vertex count as a signed 32-bit value, limited to 0..100,000,000 so the mesh arrays
            // allocated below cannot get a negative or huge size.
            if(goodData){
                if(!readInt32Array(1)){
                    goodData=false;
                    numV=0;
                }else{
                    numV=tokenIntArray[0];
                }
                if((numV<0)||(numV>100000000)) goodData=false;
           }
            
            int tempMeshIndex,p;
            
            // make a mesh:
            mdlMesh meshPtr=null;
            if(goodData){
                // One mesh receives every vertex, with arrays sized exactly from numV: 3 floats
                // for each position and normal, 2 for each UV, and 4 bone slots. With numV=10 that
                // is 30 location floats and 40 bone index slots.
                tempMeshIndex=taskModel.addEmptyMesh();
                meshPtr=taskModel.meshArray[tempMeshIndex];
                meshPtr.locArray=new float[numV*3];
                meshPtr.normalArray=new float[numV*3];
                meshPtr.uvArray=new float[numV*2];
                meshPtr.boneIndexArray=new int[numV*4];
                meshPtr.boneWeightArray=new float[numV*4];
            }else{
                // Nothing is built when the header failed; the group creation below is skipped
                // too, because goodData stays false.
                tempMeshIndex=0;
            }
            
            // Each vertex record is 38 bytes: position (12), normal (12), UV (8), two 16-bit bone
            // indices (4), one weight byte and one trailing byte.
            for(p=0;(goodData)&&(p<numV);p+=1){
                
                if(goodData){
                    if(!readFloatArray(3)){
                        goodData=false;
                    }else{
                        meshPtr.locArray[meshPtr.numLocs++]=tokenFloatArray[0];
                        meshPtr.locArray[meshPtr.numLocs++]=tokenFloatArray[1];
                        // Z is negated to flip the coordinate handedness; normals and bone joints
                        // get the same flip so that all positions stay consistent.
                        meshPtr.locArray[meshPtr.numLocs++]=-tokenFloatArray[2];
                    }
                }

                if(goodData){
                    if(!readFloatArray(3)){
                        goodData=false;
                    }else{
                        meshPtr.normalArray[meshPtr.numNormals++]=tokenFloatArray[0];
                        meshPtr.normalArray[meshPtr.numNormals++]=tokenFloatArray[1];
                        meshPtr.normalArray[meshPtr.numNormals++]=-tokenFloatArray[2];
                    }
                }
                
                if(goodData){
                    if(!readFloatArray(2)){
                        goodData=false;
                    }else{
                        meshPtr.uvArray[meshPtr.numUVs++]=tokenFloatArray[0];
                        // V is negated so the texture's vertical direction matches the flipped
                        // frame.
                        meshPtr.uvArray[meshPtr.numUVs++]=-tokenFloatArray[1];
                    }
                }

                // bone indices:
                if(goodData){
                    // Two unsigned 16-bit bone indices; the third and fourth slots are set to zero
                    // so every vertex fills exactly four index and weight slots.
                    if(!readIntArray(2,kIntType_int16,true)){
                        goodData=false;
                    }else{
                        meshPtr.boneIndexArray[meshPtr.numBoneIndexes++]=tokenIntArray[0];
                        meshPtr.boneIndexArray[meshPtr.numBoneIndexes++]=tokenIntArray[1];
                        meshPtr.boneIndexArray[meshPtr.numBoneIndexes++]=0;
                        meshPtr.boneIndexArray[meshPtr.numBoneIndexes++]=0;
                        
                        if(!readInt8Array(1)) goodData=false;
                        // The weight byte is a percentage for the first bone: 75 gives 0.75 to the
                        // first bone and 0.25 to the second, and the last two slots get weight 0.
                        tokenFloatArray[0]=(float)tokenIntArray[0]/(float)100.0;
                        
                        // bone weights:
                        if(goodData){
                            meshPtr.boneWeightArray[meshPtr.numBoneWeights++]=tokenFloatArray[0];
                            meshPtr.boneWeightArray[meshPtr.numBoneWeights++]=(float)1.0-tokenFloatArray[0];
                            meshPtr.boneWeightArray[meshPtr.numBoneWeights++]=0;
                            meshPtr.boneWeightArray[meshPtr.numBoneWeights++]=0;
                        }
                    }
                }
                
                if(goodData){
                    // One more byte per vertex is read and discarded only to keep the record 38
                    // bytes long.
                    if(!readInt8Array(1)) goodData=false;
                }
            }
            
            // get the number of vertex indices:
            int numF=0;
            // Total index count, limited to 0..100,000,000 before it sizes indiceArray.
            if(goodData){
                if(!readInt32Array(1)){
                    goodData=false;
                    numF=0;
                }else{
                    numF=tokenIntArray[0];
                }
                if((numF<0)||(numF>100000000)) goodData=false;
            }

            // make a group:
            int groupIndex; mdlGroup groupPtr=null;
            if(goodData){
                // A single group first holds every index of the mesh; the material loop later
                // splits it into one group per material.
                groupIndex=taskModel.addEmptyGroup();
                groupPtr=taskModel.groupArray[groupIndex];
                groupPtr.meshIndex = tempMeshIndex;
            }
            
            // read the indices:
            if(goodData){
                groupPtr.indiceArray = new int[numF];
            }
            
            // get the vertex indices:
            int q1=numF/3;
            // Indices are read three at a time and stored in reverse, so triangle 4,5,6 is stored
            // as 6,5,4. This flips the winding to match the negated Z. Any index at or above numV
            // stops the parse.
            for(p=0;(goodData)&&(p<q1);p+=1){
                if(goodData){
                    if(!readIntArray(3,kIntType_int16,true)){
                        goodData=false;
                    }else if((tokenIntArray[0]>=numV)||(tokenIntArray[1]>=numV)||(tokenIntArray[2]>=numV)){
                        goodData=false;
                    }else{
                        groupPtr.indiceArray[groupPtr.numIndices++]=tokenIntArray[2];
                        groupPtr.indiceArray[groupPtr.numIndices++]=tokenIntArray[1];
                        groupPtr.indiceArray[groupPtr.numIndices++]=tokenIntArray[0];
                    }
                }
            }
            // Handles a count that is not a multiple of 3: numF=7 gives q1=2 triangles, then 1
            // leftover index stored as is, after the same range check.
            p=numF-q1*3;
            while((goodData)&&(p>0)){
                p-=1;
                if(!readIntArray(1,kIntType_int16,true)){
                    goodData=false;
                }else if(tokenIntArray[0]>=numV){
                    goodData=false;
                }else{
                    groupPtr.indiceArray[groupPtr.numIndices++]=tokenIntArray[0];
                }
            }
            
            // load in the materials:
            int tempGroupIndex;
            mdlGroup tempGroupPtr;
            
            int numMat,tempMatIndex=0;
            mdlMaterial materialPtr=null;
            // Material count, limited to 0..10000.
            if(goodData){
                if(!readInt32Array(1)){
                    goodData=false;
                    numMat=0;
                }else{
                    numMat=tokenIntArray[0];
                }
                if((numMat<0)||(numMat>10000)) goodData=false;
            }else numMat=0;
            
            // Number of indices claimed by the previous material; it is zero for the first
            // material, so no split happens then.
            int lastFaceIndex=0;
            
            for(p=0;(goodData)&&(p<numMat);p+=1){
                
                if(goodData){
                    // Every material is appended to the model; the first one becomes the base
                    // group's material if that group has none yet (index below zero).
                    tempMatIndex=taskModel.addNewMaterial();
                    if(groupPtr.materialIndex<0) groupPtr.materialIndex=tempMatIndex;
                    
                    materialPtr=taskModel.materialArray[tempMatIndex];
                    // Default gray values, kept if a read below fails before overwriting them.
                    materialPtr.materialAmbient[0]=materialPtr.materialAmbient[1]=
                        materialPtr.materialAmbient[2]=0.5f;
                    materialPtr.materialDiffuse[0]=materialPtr.materialDiffuse[1]=
                        materialPtr.materialDiffuse[2]=0.5f;
                    materialPtr.materialSpecular[0]=materialPtr.materialSpecular[1]=
                        materialPtr.materialSpecular[2]=0.2f;
                    materialPtr.materialShininess=12.0f;
                }
                
                // diffuse color:
                if(goodData){
                    if(!readFloatArray(4)){
                        goodData=false;
                    }else{
                        materialPtr.materialDiffuse[0]=tokenFloatArray[0];
                        materialPtr.materialDiffuse[1]=tokenFloatArray[1];
                        materialPtr.materialDiffuse[2]=tokenFloatArray[2];
                        materialPtr.materialAlpha=tokenFloatArray[3];
                        // Alpha at or above 0.98 snaps to 1.0, so 0.99 is treated as fully opaque.
                        if(materialPtr.materialAlpha>=0.98f) materialPtr.materialAlpha=1.0f;
                    }
                }
                
                // specular exponent:
                if(goodData){
                    if(!readFloatArray(1)){
                        goodData=false;
                    }else{
                        materialPtr.materialShininess=tokenFloatArray[0];
                    }
                }

                // specular color:
                if(goodData){
                    if(!readFloatArray(3)){
                        goodData=false;
                    }else{
                        materialPtr.materialSpecular[0]=tokenFloatArray[0];
                        materialPtr.materialSpecular[1]=tokenFloatArray[1];
                        materialPtr.materialSpecular[2]=tokenFloatArray[2];
                    }
                }
                
                // ambient color:
                if(goodData){
                    if(!readFloatArray(3)){
                        goodData=false;
                    }else{
                        materialPtr.materialAmbient[0]=tokenFloatArray[0];
                        materialPtr.materialAmbient[1]=tokenFloatArray[1];
                        materialPtr.materialAmbient[2]=tokenFloatArray[2];
                    }
                }
                
                // an alpha mask or an additive color:
                if(goodData){
                    // One flag byte per material is read and dropped.
                    if(!readInt8Array(1)) goodData=false;
                }

                // texture toon (skip):
                if(goodData){
                    // The toon index byte is read and dropped.
                    if(!readInt8Array(1)) goodData=false;
                }
                
                // make sure specular doesn't wash out the graphics:
                if((materialPtr.materialSpecular[0]==0)&&
                    (materialPtr.materialSpecular[1]==0)&&
                    (materialPtr.materialSpecular[2]==0)){
                    // An all-zero specular color becomes 0.01. This check sits outside the
                    // goodData test, so it also runs on a material whose later reads failed.
                    materialPtr.materialSpecular[0]=materialPtr.materialSpecular[1]=
                        materialPtr.materialSpecular[2]=0.01f;
                }
                if(materialPtr.materialShininess==0){
                    // Zero shininess is replaced with the same 12.0 default set above.
                    materialPtr.materialShininess=12.0f;
                }

                // get the number of vertex indices for the material:
                if(goodData){
                    // Index count owned by this material. From the second material on, the current
                    // group is split at the previous material's count into a new group that takes
                    // this material and the same mesh, and that group becomes current. With counts
                    // 300 then 150, the first material needs no split and the second splits at
                    // 300, then checks 150 against the new group's index count.
                    if(!readInt32Array(1)){
                        goodData=false;
                    }else{
                        if(lastFaceIndex!=0){
                            // make a group and split from the bottom:
                            tempGroupIndex=taskModel.addEmptyGroup();
                            tempGroupPtr=taskModel.groupArray[tempGroupIndex];
                            groupPtr.splitIndices(lastFaceIndex,tempGroupPtr);
                            tempGroupPtr.meshIndex=groupPtr.meshIndex;
                            tempGroupPtr.materialIndex=tempMatIndex;
                            groupPtr=tempGroupPtr;
                        }
                        // The count must be between 0 and the current group's index count, or
                        // parsing stops.
                        if((tokenIntArray[0]<0)||(tokenIntArray[0]>groupPtr.numIndices)){
                            goodData=false;
                        }else{
                            lastFaceIndex=tokenIntArray[0];
                        }
                    }
                }

                // texture filename:
                if(goodData){
                    // A 20-byte texture field; an empty string leaves the material untextured.
                    if(!readString(20,false)){
                        goodData=false;
                    }else{
                        if(tokenArray[0]!=null){
                            if(tokenArray[0].length()>0){
                                String textName=tokenArray[0];
                                
                                // check for a parent spheremap:
                                for(intIndex=0;(intIndex<textName.length())&&(textName.charAt(intIndex)!='*');intIndex++){
                                }
                                // For a name such as "body.bmp*shine.sph", the text before the
                                // star becomes the diffuse texture and the text after it the
                                // reflection map, with materialReflect set to -0.2 and reflect2D
                                // sampling.
                                if(intIndex<textName.length()){
                                    // setup both a spheremap and a planar base color:
                                    materialPtr.reflectType = sample3D.sampleTypes.reflect2D;
                                    String sphereTexName=
                                        findTextureName(textName.substring(intIndex+1,textName.length()));
                                    materialPtr.setTexture(mdlMaterial.targetMap.reflect, taskModel.filePath, sphereTexName);
                                    materialPtr.materialReflect=-0.2f;
                                    String planarTexName=
                                        findTextureName(textName.substring(0,intIndex));
                                    materialPtr.setTexture(mdlMaterial.targetMap.diffuse, taskModel.filePath, planarTexName);
                                    
                                }else{
                                    // Without a star, a name ending in .spa or .sph (checked
                                    // case-insensitively) is used only as a reflection map; any
                                    // other name becomes the diffuse texture.
                                    if(textName.toLowerCase().endsWith(".spa")||
                                        textName.toLowerCase().endsWith(".sph")){
                                        // setup a spheremap:
                                        materialPtr.reflectType = sample3D.sampleTypes.reflect2D;
                                        String sphereTexName=findTextureName(textName);
                                        materialPtr.setTexture(mdlMaterial.targetMap.reflect, taskModel.filePath, sphereTexName);
                                        materialPtr.materialReflect=-0.2f;
                                        
                                    }else{
                                        // setup a planar texture:
                                        String planarTexName=findTextureName(textName);
                                        materialPtr.setTexture(mdlMaterial.targetMap.diffuse, taskModel.filePath, planarTexName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            // read the bones:
            int numBones=0;
            // Bone count as an unsigned 16-bit value, so 0..65535, which the check below cuts to
            // 10000.
            if(goodData){
                if(!readIntArray(1,kIntType_int16,true)){
                    goodData=false;
                    numBones=0;
                }else{
                    numBones=tokenIntArray[0];
                }
            }
            // This check is outside the goodData test; after an earlier failure numBones stays 0
            // and passes it.
            if((numBones<0)||(numBones>10000)) goodData=false;
            
            if(goodData){
                // A skeleton is created only for at least one bone. With zero bones, every IK bone
                // index below fails its range check, so the null skeleton is never reached there.
                if(numBones>0) taskModel.skeleton=new mdlSkeleton();
            }
            
            mdlBone bonePtr=null;
            int c,a,b;
            // Each bone record is 39 bytes: 20-byte name, signed 16-bit parent and connect
            // indices, one type byte, a 16-bit IK target and three joint floats.
            for(c=0;(goodData)&&(c<numBones);c+=1){
                
                if(goodData){
                    // bone name:
                    if(!readString(20,true)) goodData=false;
                    
                    if(goodData){
                        // The bone is added under its converted name (read with isShortString
                        // true), and the returned slot is filled below.
                        intIndex=taskModel.skeleton.addNewBone(tokenArray[0]);
                        bonePtr=taskModel.skeleton.boneArray[intIndex];
                    }
                }
                
                // parent index:
                if(goodData){
                    // The parent index is read signed so that -1 passes the check; any other value
                    // must be a bone index below numBones.
                    if(!readIntArray(1,kIntType_int16,false)){
                        goodData=false;
                    }else if((tokenIntArray[0]<-1)||(tokenIntArray[0]>=numBones)){
                        goodData=false;
                    }else{
                        bonePtr.parentIndex=tokenIntArray[0];
                    }
                }
                
                // connect index:
                if(goodData){
                    if(!readIntArray(1,kIntType_int16,false)){
                        goodData=false;
                    }else if((tokenIntArray[0]<-1)||(tokenIntArray[0]>=numBones)){
                        goodData=false;
                    }else{
                        bonePtr.connectIndex=tokenIntArray[0];
                    }
                }
                
                // "bone propagation" (skip):
                if(goodData){
                    if(!readInt8Array(1)){
                        goodData=false;
                    }else{
                        tempInt=tokenIntArray[0];
                    }
                }
                
                // target bone for IK (skip):
                if(goodData){
                    if(!readIntArray(1,kIntType_int16,false)){
                        goodData=false;
                    }
                }

                // x,y,z (joint):
                if(goodData){
                    if(!readFloatArray(3)){
                        goodData=false;
                    }else{
                        bonePtr.joint.x=tokenFloatArray[0];
                        bonePtr.joint.y=tokenFloatArray[1];
                        // The joint Z is negated, the same flip that is applied to vertex
                        // positions.
                        bonePtr.joint.z=-tokenFloatArray[2];
                    }
                }
            }
            
            // read the IK chains:
            mdlIK ikPtr=null;
            int numIks;
            if(goodData){
                // IK chain count as an unsigned 16-bit value.
                if(!readIntArray(1,kIntType_int16,true)){
                    goodData=false;
                    numIks=0;
                }else{
                    numIks=tokenIntArray[0];
                }
                if((numIks<0)||(numIks>100000)) goodData=false;
            }else numIks=0;
                
            for(c=0;(goodData)&&(c<numIks);c+=1){
                if(goodData){
                    if(!readIntArray(1,kIntType_int16,true)){
                        goodData=false;
                    }else if((tokenIntArray[0]<0)||(tokenIntArray[0]>=numBones)){
                        goodData=false;
                    }else{
                        // The chain is added only after its bone index passes the range check, so
                        // the slot is never created for a bad record.
                        intIndex=taskModel.skeleton.addNewIK(0);
                        ikPtr=taskModel.skeleton.ikArray[intIndex];
                        ikPtr.ikBone=tokenIntArray[0];
                    }
                }
                
                // target bone:
                if(goodData){
                    if(!readIntArray(1,kIntType_int16,false)){
                        goodData=false;
                    }else if((tokenIntArray[0]<0)||(tokenIntArray[0]>=numBones)){
                        goodData=false;
                    }else{
                        ikPtr.targetBone=tokenIntArray[0];
                    }
                }
                
                // number of connected bones:
                int numConnectedBones;
                if(goodData){
                    // The link count is an unsigned byte (0..255); setNumberOfLinks sizes
                    // ikPtr.links before the loop below fills it.
                    if(!readIntArray(1,kIntType_int8,true)){
                        goodData=false;
                        numConnectedBones=0;
                    }else{
                        numConnectedBones=tokenIntArray[0];
                        ikPtr.setNumberOfLinks(numConnectedBones);
                    }
                }else numConnectedBones=0;
                
                // number of iterations:
                if(goodData){
                    // The iteration count is read as a signed 16-bit value.
                    if(!readInt16Array(1)){
                        goodData=false;
                    }else{
                        ikPtr.numIterations=tokenIntArray[0];
                    }
                }
                
                // IK constraint (maximum angle for each iteration):
                if(goodData){
                    if(!readFloatArray(1)){
                        goodData=false;
                    }else{
                        ikPtr.limitAngle=tokenFloatArray[0];
                    }
                }

                // IK connected bones:
                for(a=0;(goodData)&&(a<numConnectedBones);a+=1){
                    if(!readIntArray(1,kIntType_int16,false)){
                        goodData=false;
                    }else if((tokenIntArray[0]<0)||(tokenIntArray[0]>=numBones)){
                        goodData=false;
                    }else{
                        ikPtr.links[a].linkBone=tokenIntArray[0];
                    }
                    ikPtr.links[a].isAngleLimit=false;
                }
            }
            
            // skip morphs:
            int numMorphs=0;
            // Morph count as an unsigned 16-bit value; the morphs are read only to move past them.
            if(goodData){
                if(!readIntArray(1,kIntType_int16,true)){
                    goodData=false;
                    numMorphs=0;
                }else{
                    numMorphs=tokenIntArray[0];
                }
            }
            if((numMorphs<0)||(numMorphs>100000)) goodData=false;
            
            // Each morph is a 20-byte name, a 32-bit point count, one type byte, then 16 bytes per
            // point (a 32-bit index and three floats); 100 points take 1600 bytes.
            for(a=0;(goodData)&&(a<numMorphs);a+=1){
                
                // morph name (skip):
                if(goodData){
                    if(!readString(20,false)) goodData=false;
                }
                
                // num morph points:
                int numMorphVerts=0;
                if(goodData){
                    if(!readInt32Array(1)){
                        goodData=false;
                        numMorphVerts=0;
                    }else{
                        numMorphVerts=tokenIntArray[0];
                    }
                    if((numMorphVerts<0)||(numMorphVerts>1000000)) goodData=false;
                }
                
                // FCVE type (skip):
                if(goodData){
                    if(!readInt8Array(1)){
                        goodData=false;
                    }else{
                        tempInt=tokenIntArray[0];
                    }
                }
                
                // morph point list:
                for(b=0;(goodData)&&(b<numMorphVerts);b+=1){
                    // Both reads are tried for each point; after a failure the loop stops at its
                    // next goodData check.
                    if(!readInt32Array(1)) goodData=false;
                    if(!readFloatArray(3)) goodData=false;
                }
            }
            
            // skip morph indices:
            int numMorphIndices=0;
            // A one-byte count followed by that many unsigned 16-bit values, all skipped.
            if(goodData){
                if(readIntArray(1,kIntType_int8,true)){
                    numMorphIndices=tokenIntArray[0];
                }else{
                    goodData=false;
                }
            }
            for(a=0;(goodData)&&(a<numMorphIndices);a+=1){
                if(!readIntArray(1,kIntType_int16,true)) goodData=false;
            }
            
            // skip bone names:
            int numBoneNames=0;
            // A one-byte count of 50-byte names; the count is also used by the English block
            // below.
            if(goodData){
                if(readIntArray(1,kIntType_int8,true)){
                    numBoneNames=tokenIntArray[0];
                }else{
                    goodData=false;
                }
            }
            for(a=0;(goodData)&&(a<numBoneNames);a+=1){
                if(goodData){
                    if(!readString(50,false)) goodData=false;
                }
            }
            
            // skip bone display frames:
            int numBoneFrames=0;
            // A 32-bit count of 3-byte entries, each a 16-bit and an 8-bit value.
            if(goodData){
                if(readInt32Array(1)){
                    numBoneFrames=tokenIntArray[0];
                }else{
                    goodData=false;
                }
            }
            for(a=0;(goodData)&&(a<numBoneFrames);a+=1){
                if(goodData){
                    if(!readIntArray(1,kIntType_int16,true)) goodData=false;
                }
                if(goodData){
                    if(!readIntArray(1,kIntType_int8,true)) goodData=false;
                }
            }
            
            // skip English versions of data:
            boolean useEnglish=false;
            // A nonzero flag byte means an English block follows, whose size depends on the counts
            // read earlier.
            if(goodData){
                if(!readInt8Array(1)) goodData=false;
                if(tokenIntArray[0]!=0) useEnglish=true;
            }
            // The English block holds a 20-byte name, a 256-byte comment, 20 bytes per bone, 20
            // bytes for each morph but one, and 50 bytes per bone name entry.
            if(useEnglish){
                if(!readString(20,false)) goodData=false; // name
                if(!readString(256,false)) goodData=false; // comment
                for(a=0;(goodData)&&(a<numBones);a+=1){
                    if(!readString(20,false)) {goodData=false; break;}
                }
                for(a=0;(goodData)&&(a<(numMorphs-1));a+=1){
                    if(!readString(20,false)) {goodData=false; break;}
                }
                for(a=0;(goodData)&&(a<numBoneNames);a+=1){
                    if(!readString(50,false)) {goodData=false; break;}
                }
            }
            
            // skip Toon textures:
            for(a=0;(goodData)&&(a<10);a+=1){
                // Ten fixed 100-byte names, 1000 bytes in all, read whenever the data is still
                // good.
                if(!readString(100,false)) {goodData=false; break;}
            }
            
            // hard-body physics:
            int numRigidBodies=0;
            // Rigid body count, limited to 0..1,000,000.
            if(goodData){
                if(!readInt32Array(1)){
                    goodData=false;
                    numRigidBodies=0;
                }else{
                    numRigidBodies=tokenIntArray[0];
                }
                if((numRigidBodies<0)||(numRigidBodies>1000000)) goodData=false;
            }
            
            // Each rigid body is 83 bytes: 20-byte name, 2+1+2+1 bytes of index and shape fields,
            // three float triples (36), five floats (20) and a mode byte. None of it is stored.
            for(a=0;(goodData)&&(a<numRigidBodies);a+=1){
                
                // skip rigid body name:
                if(goodData){
                    if(!readString(20,false)) {goodData=false;}
                }
                
                // skip rigid body bone:
                if(!readIntArray(1,kIntType_int16,false)) goodData=false;
                
                // rigid body group:
                if(!readIntArray(1,kIntType_int8,true)) goodData=false;
                
                // rigid body group target:
                if(!readInt16Array(1)) goodData=false;
                
                // rigid body shape:
                if(!readInt8Array(1)) goodData=false;
                
                // rigid body size:
                if(!readFloatArray(3)) goodData=false;
                
                // position:
                if(!readFloatArray(3)) goodData=false;
                
                // rotation:
                if(!readFloatArray(3)) goodData=false;
                
                // mass:
                if(!readFloatArray(1)) goodData=false;
                
                // linear damping:
                if(!readFloatArray(1)) goodData=false;
                
                // rotational damping:
                if(!readFloatArray(1)) goodData=false;
                
                // restitution:
                if(!readFloatArray(1)) goodData=false;
                
                // friction:
                if(!readFloatArray(1)) goodData=false;

                // rigid body mode:
                if(!readInt8Array(1)) goodData=false;
            }
            
            // hard-body physics joints:
            int numRigidJoints=0;
            // Count of joints between rigid bodies, limited to 0..1,000,000.
            if(goodData){
                if(!readInt32Array(1)){
                    goodData=false;
                    numRigidJoints=0;
                }else{
                    numRigidJoints=tokenIntArray[0];
                }
                if((numRigidJoints<0)||(numRigidJoints>1000000)) goodData=false;
            }
            
            // Each joint is 124 bytes: a 20-byte name, two 32-bit body indices and eight float
            // triples; everything is skipped.
            for(a=0;(goodData)&&(a<numRigidJoints);a+=1){
                
                // rigid joint name:
                if(goodData){
                    if(!readString(20,false)) {goodData=false;}
                }
                
                // rigid joint bodyA:
                if(!readIntArray(1,kIntType_int32,false)) goodData=false;
                
                // rigid joint bodyB:
                if(!readIntArray(1,kIntType_int32,false)) goodData=false;
                
                // position:
                if(!readFloatArray(3)) goodData=false;
                
                // rotation:
                if(!readFloatArray(3)) goodData=false;
                
                // const position1:
                if(!readFloatArray(3)) goodData=false;
                
                // const position2:
                if(!readFloatArray(3)) goodData=false;
                
                // const rotation1:
                if(!readFloatArray(3)) goodData=false;
                
                // const rotation2:
                if(!readFloatArray(3)) goodData=false;
                
                // position range:
                if(!readFloatArray(3)) goodData=false;
                
                // position range:
                if(!readFloatArray(3)) goodData=false;
            }
        }
        
        // The file is released once parsing ends, whether the data was good or not.
        if(taskFile!=null){
            taskFile.dispose(); taskFile=null;
        }
        
        // If a bone with the English name is not found, a bone whose name contains the Japanese
        // text is renamed to it, so later lookups by the English name succeed. The renaming runs
        // before the two deletion passes.
        if(taskModel.skeleton!=null){
            int c=taskModel.skeleton.findBoneWithName("breast left",-1);
            if(c<0){
                // look for the same string translated into Japanese:
                c=taskModel.skeleton.findBoneContainingText("\u5DE6\u80F8",null,-1,true);
                if(c>=0){
                    taskModel.skeleton.boneArray[c].name="breast left";
                }
            }
            
            c=taskModel.skeleton.findBoneWithName("breast right",-1);
            if(c<0){
                // look for the same string translated into Japanese:
                c=taskModel.skeleton.findBoneContainingText("\u53F3\u80F8",null,-1,true);
                if(c>=0){
                    taskModel.skeleton.boneArray[c].name="breast right";
                }
            }
            
            taskModel.skeleton.deleteDisposableBones(taskModel);
            taskModel.skeleton.deleteLeastUsedBones(taskModel);
        }
        
        // New vertex data was added, so the model's bounds must be recomputed.
        taskModel.boundsAreUpToDate=false;
        
        // The callback runs before isBusy is cleared, so code polling getState sees false only
        // after the callback has finished.
        if(taskPostProcess!=null){
            taskPostProcess.execute();
            taskPostProcess=null;
        }
        
        isBusy=false;
    }
    
    /**
     * True while a load started by beginLoading has not yet finished parsing.
     */
    public boolean getState(){
        return isBusy;
    }
    
    /**
     * Returns at once; the file is read by myFile, and the parse happens when its load calls back.
     * The model must stay untouched until getState returns false or postProcess runs.
     */
    public void beginLoading(myTask.taskWrapper postProcess,String fPath,String fName,mdlModel theModel){
        
        isBusy=true;
        taskPostProcess=postProcess;
        taskModel=theModel;
        
        taskFile = new myFile(fPath,fName);
        if(taskFile==null){
            if(taskPostProcess!=null) taskPostProcess.execute(); taskPostProcess=null;
            taskModel=null;
            isBusy=false;
            return;
        }
        // Loading finishes through this wrapper, which hands control to taskParseData on
        // completion.
        taskFile.beginLoadingBinary(new myTask.taskWrapper() {
            @Override
            public void execute() {
                taskParseData();
            }
        });
    }
    
}
