/*
 * Wraps an OpenGL ES 3.0 program built from one vertex and one fragment shader. makeShader
 * registers the two sources in a static table of myShader entries that removes duplicates, and
 * compileAndLink compiles them, links the program and caches uniform, attribute and sampler
 * locations. The typed setters then write uniforms by shaderConstants key and skip any uniform the
 * program lacks. All instances share static state: the shader table, the active background name
 * that can force a relink, and one uniform buffer at binding point 0 for a "bones" block. The
 * expected call order is constructor, makeShader, flag setup, compileAndLink, then activate before
 * setting uniforms.
 */
package rendering.platform;

import android.opengl.GLES30;
import android.util.Log;

import java.nio.FloatBuffer;

import rendering.core.shaderConstants;
import rendering.math.matrix3x3;
import rendering.math.matrix4x4;
import rendering.math.vector2;
import rendering.math.vector3;
import rendering.math.vector4;

/**
 * Each instance holds the GL state of one program, while the static fields below are shared by
 * every program.
 */
public class myShaderProg
{
    // a shader might contain more than one background, but the shader can only use one at a time:
    // use this variable to override which one to use
    private static String activeBackgroundFileName;

    // class init
    private static boolean classIsInitialized = false;
    /**
     * Built-in programs created by classInit; they are registered there but not compiled until
     * compileAndLink is called on them.
     */
    public static myShaderProg genericShaderNoLights;
    public static myShaderProg genericShaderLighting;
    /**
     * Marks a program whose compile or link failed; it is kept apart from kBufferNullID (0,
     * nothing created yet) so compileAndLink can tell a program never tried from one that failed.
     */
    public static final int kProgramFailID = Integer.MAX_VALUE;

    private static final int kBufferNullID = 0;
    /**
     * Name of the one uniform buffer for bone data, shared by every program; kBufferNullID means
     * it has not been created, and setUBO_Bones creates it on first use.
     */
    private static int uboBufferBones;
    /**
     * compileAndLink ties each bone-using program's block to this index and setUBO_Bones attaches
     * the buffer at the same index, so both uses must stay on this one constant.
     */
    private static final int kUboBindingBones = 0; // the binding in the shader, which matches an instance in glsl

    /**
     * Ordinals index samplerIDs through getSamplerID; numEntries is a count marker whose slot in
     * samplerNames is the terminating null.
     */
    public enum textureTypes
    {
        diffuse,
        emission,
        normals,
        specular,
        shininess,
        background3D,
        background2D,
        reflect,
        cardAlpha,
        cardNormals,
        numEntries
    }
    private static final textureTypes[] textureTypes_values = textureTypes.values();

    /**
     * Ordinals index attrs and kAttrNames; numEntries pairs with the empty final name and is never
     * looked up, since compileAndLink loops only below its ordinal.
     */
    public enum attrTypes
    {
        position,
        normal,
        tangent,
        texcoord,
        boneIndex,
        boneWeight,
        custom,
        numEntries
    }
    private static final attrTypes[] attrTypes_values = attrTypes.values();
    /**
     * Seven names plus the empty slot make 8 entries, which matches the size of attrs.
     */
    public static String[] kAttrNames = {"in_position","in_normal","in_tangent","in_texcoord","in_bone_index","in_bone_weight","in_custom",""};

    // order must match textureTypes (the list ends at the first null)
    private static String[] samplerNames = {"samplerDiffuse","samplerEmission","samplerNormal","samplerSpecular","samplerShininess",
        "samplerBackground","samplerBackground2D","samplerReflect","samplerCardAlpha","samplerCardNormal",null};

    /**
     * Indices into the static shaderArray, not GL shader names; -1 means unset.
     */
    public int shaderVert;
    public int shaderFrag;
    /**
     * Background name this program was last linked against, compared with activeBackgroundFileName
     * by needsBackgroundChanged.
     */
    private String backgroundFileName;
    /**
     * Holds 0 before creation, kProgramFailID after a failure, and otherwise the GL program name.
     */
    public int programID;
    /**
     * Callers raise this to request a background check on the next compileAndLink;
     * needsBackgroundChanged clears it whether or not a relink follows.
     */
    public boolean backgroundChanged;
    public boolean useInflate;
    /**
     * compileAndLink reads this to bind the bones uniform block, so it must be set after
     * makeShader (which clears it) and before linking.
     */
    public boolean useBones;
    public boolean useTangents;
    public boolean useUVMatrix;
    public boolean useCubeMatrix;
    public boolean useMMD;
    public boolean useRefract;
    public boolean useTiming;
    public boolean isCardShader;

    /**
     * Uniform locations indexed by shaderConstants.typeToValue; the array stays null until the
     * first successful link.
     */
    private int[] locations;
    private int[] attrs;
    /**
     * Texture unit for each textureTypes ordinal, or -1 when the linked program has no sampler for
     * that type.
     */
    private int[] samplerIDs;

    /**
     * Scratch arrays that the matrix setters reuse, so converting to float needs no allocation per
     * call.
     */
    private float[] array16;
    private float[] array9;

    /**
     * Joins path and file name into the name that programs compare against; a path without a file
     * name yields null. It does not raise backgroundChanged, so each affected program still needs
     * that flag set before its next compileAndLink.
     */
    public static void setCustomBackground(String path, String fileName)
    {
        if (path != null && fileName != null)
            activeBackgroundFileName = path + fileName;
        else if (fileName != null)
            activeBackgroundFileName = fileName;
        else
            activeBackgroundFileName = null;
        // myShader receives the raw path and file name, not the joined string.
        myShader.setCustomBackground(path, fileName);
    }

    /**
     * Returns -1 when the linked program has no such attribute, and 0 for every entry before
     * compileAndLink fills the array.
     */
    public int getAttributeLocation(attrTypes which) {
        return attrs[which.ordinal()];
    }
    /**
     * Reads the cached location; locations is null until a successful link, so a call before that
     * throws a NullPointerException.
     */
    public int getVariableLocation(shaderConstants.constantTypes which)
    {
        return locations[shaderConstants.typeToValue(which)];
    }
    /**
     * Each setter below skips location -1, which GL returns for uniforms the program does not
     * declare or that the linker removed, so one set of setters works across shaders with
     * different uniforms. GLES uniform calls write to the program currently in use, so activate()
     * must come first.
     */
    public void setVariableBool(shaderConstants.constantTypes which, boolean val)
    {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform1i(location, val ? 1 : 0);
    }
    public void setVariableInt(shaderConstants.constantTypes which, int val)
    {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform1i(location, val);
    }
    /**
     * count is the number of ints read from val, starting at index 0.
     */
    public void setVariableIntArray(shaderConstants.constantTypes which, int count, int[] val) {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform1iv(location, count, val, 0);
    }
    public void setVariableFloat(shaderConstants.constantTypes which, float val)
    {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform1f(location, val);
    }
    public void setVariableFloatArray(shaderConstants.constantTypes which, int count, float[] val) {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform1fv(location, count, val, 0);
    }
    public void setVariableVec2(shaderConstants.constantTypes which, float valX, float valY)
    {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform2f(location, valX, valY);
    }
    public void setVariableVec2(shaderConstants.constantTypes which, vector2 val)
    {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform2f(location, (float)val.x, (float)val.y);
    }
    /**
     * Only the first two floats of val are read.
     */
    public void setVariableVec2(shaderConstants.constantTypes which, float[] val)
    {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform2fv(location, 1, val, 0);
    }
    public void setVariableVec3(shaderConstants.constantTypes which, float valX, float valY,float valZ)
    {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform3f(location, valX, valY, valZ);
    }
    public void setVariableVec3(shaderConstants.constantTypes which, vector3 val)
    {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform3f(location, (float)val.x, (float)val.y, (float)val.z);
    }
    /**
     * Only the first three floats of val are read.
     */
    public void setVariableVec3(shaderConstants.constantTypes which, float[] val)
    {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform3fv(location, 1, val, 0);
    }
    /**
     * count is in vec3 elements, so val needs at least 3 * count floats; for example, 8 lights
     * need 24 floats.
     */
    public void setVariableVec3Array(shaderConstants.constantTypes which, int count, float[] val) {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform3fv(location, count, val, 0);
    }
    public void setVariableVec4(shaderConstants.constantTypes which, vector4 val)
    {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform4f(location, (float)val.x, (float)val.y, (float)val.z, (float)val.w);
    }
    /**
     * Only the first four floats of val are read.
     */
    public void setVariableVec4(shaderConstants.constantTypes which, float[] val)
    {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform4fv(location, 1, val, 0);
    }
    /**
     * count is in vec4 elements, so val needs at least 4 * count floats.
     */
    public void setVariableVec4Array(shaderConstants.constantTypes which, int count, float[] val) {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniform4fv(location, count, val, 0);
    }
    /**
     * Copies the nine entries into the scratch array as floats and uploads them with transpose
     * false, so GL reads the array in column-major order.
     */
    public void setVariableMatrix3(shaderConstants.constantTypes which, matrix3x3 val)
    {
        int location = getVariableLocation(which);
        if (location != -1) {
            for (int loop = 0; loop < 9; loop++)
                array9[loop] = (float) val.matrix[loop];
            GLES30.glUniformMatrix3fv(location, 1, false, array9, 0);
        }
    }
    /**
     * val holds count matrices back to back at 9 floats each; count 3 reads 27 floats.
     */
    public void setVariableMatrix3Array(shaderConstants.constantTypes which, int count, float[] val) {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniformMatrix3fv(location, count, false, val, 0);
    }
    /**
     * Same conversion as the 3x3 setter, with sixteen entries into array16.
     */
    public void setVariableMatrix4(shaderConstants.constantTypes which, matrix4x4 val)
    {
        int location = getVariableLocation(which);
        if (location != -1) {
            for (int loop = 0; loop < 16; loop++)
                array16[loop] = (float) val.matrix[loop];
            GLES30.glUniformMatrix4fv(location, 1, false, array16, 0);
        }
    }
    /**
     * val holds count matrices at 16 floats each; count 2 reads 32 floats.
     */
    public void setVariableMatrix4Array(shaderConstants.constantTypes which, int count, float[] val) {
        int location = getVariableLocation(which);
        if (location != -1)
            GLES30.glUniformMatrix4fv(location, count, false, val, 0);

    }

    /**
     * Gives the texture unit that compileAndLink assigned to this sampler type, or -1 if the
     * program lacks that sampler.
     */
    public int getSamplerID(textureTypes samplerType) {
        return samplerIDs[samplerType.ordinal()];
    }
    /**
     * A failed program is never bound, and a program not yet created (0) turns this into
     * glUseProgram(0), which leaves no program active.
     */
    public void activate()
    {
        if (programID != kProgramFailID)
            GLES30.glUseProgram(programID);
    }
    public static void deactivate() {
        GLES30.glUseProgram(0);
    }

    /**
     * Also true before compileAndLink, because only kProgramFailID counts as failed.
     */
    public boolean isGood() {
        return programID != kProgramFailID;
    }


    /**
     * Registers or reuses the two shader entries, then resets the program to not created and every
     * feature flag to false. Flags must therefore be set after this call and before
     * compileAndLink. backgroundFileName and the cached locations are left as they were.
     */
    public void makeShader(String pathVert, String fileNameVert, String pathFrag, String fileNameFrag)
    {
        shaderVert = getShader(myShader.shaderTypes.vertex,pathVert,fileNameVert);
        shaderFrag = getShader(myShader.shaderTypes.fragment,pathFrag,fileNameFrag);
        programID = kBufferNullID;
        useInflate = false;
        useBones = false;
        useTangents = false;
        useUVMatrix = false;
        useCubeMatrix = false;
        useMMD = false;
        useRefract = false;
        useTiming = false;
        isCardShader = false;
    }

    /**
     * Shader table shared by all programs: numShaders entries are in use out of arraySize slots.
     */
    private static int numShaders;
    private static int arraySize;
    private static myShader[] shaderArray;
    /**
     * Looks for an entry with the same type, file name and path name, treating two nulls as equal,
     * and returns its index; otherwise it appends a new entry. Two programs given identical
     * sources therefore share one myShader.
     */
    private static int getShader(myShader.shaderTypes shaderType, String pathName, String fileName)
    {
        for (int loop = 0; loop < numShaders; loop++)
        {
            boolean matches = (shaderType == shaderArray[loop].shaderType);
            if (matches) matches = ((fileName == null && shaderArray[loop].fileName == null) ||
                    (fileName != null && shaderArray[loop].fileName != null && fileName.equals(shaderArray[loop].fileName)));
            if (matches) matches = ((pathName == null && shaderArray[loop].pathName == null) ||
                    (pathName != null && shaderArray[loop].pathName != null && pathName.equals(shaderArray[loop].pathName)));
            if (matches)
                return loop;
        }

        // shader not found, so create a new one
        if (numShaders == arraySize)
        {
            // The table grows in steps of 16: the first registration takes it from 0 to 16 slots,
            // and the seventeenth from 16 to 32.
            int newSize = arraySize + 16;
            myShader[] newArray = new myShader[newSize];
            for (int loop = 0; loop < numShaders; loop++)
            {
                newArray[loop] = shaderArray[loop];
                // Old slots are cleared as they are copied, and the old array is replaced just
                // below.
                shaderArray[loop] = null;
            }
            for (int loop = numShaders; loop < newSize; loop++)
                newArray[loop] = null;
            arraySize = newSize;
            shaderArray = newArray;
        }

        // The new entry gets its type from the constructor and its names right after, so later
        // lookups for the same strings find it.
        shaderArray[numShaders] = new myShader(shaderType);
        shaderArray[numShaders].pathName = pathName;
        shaderArray[numShaders].fileName = fileName;
        numShaders++;

        return numShaders - 1;
    }

    /**
     * Triggers classInit on first use; classInit itself constructs the built-in programs, which
     * come back here after the flag is already set.
     */
    public myShaderProg()
    {
        if (classIsInitialized == false) classInit();

        shaderVert = -1;
        shaderFrag = -1;
        backgroundFileName = null;
        programID = kBufferNullID;
        backgroundChanged = false;
        useInflate = false;
        useBones = false;
        useTangents = false;
        useUVMatrix = false;
        useCubeMatrix = false;
        useMMD = false;
        useRefract = false;
        useTiming = false;
        isCardShader = false;

        locations = null;
        // 8 slots cover the seven real attributes; the 16 sampler slots exceed the ten sampler
        // names.
        attrs = new int[8];
        samplerIDs = new int[16];
        array16 = new float[16];
        array9 = new float[9];
    }

    /**
     * Builds the program once and then returns at once on later calls, unless a background change
     * is pending for a fragment shader that has one. In that case it recompiles and relinks,
     * reusing the existing program object or creating a new one after a failure. After a
     * successful link it refreshes every cached location and sets the sampler texture units.
     */
    public void compileAndLink()
    {
        // Called first because it consumes backgroundChanged even when nothing is rebuilt.
        boolean restartBackground = needsBackgroundChanged();

        // if program link was previously rejected, try it again (so the user can select another background)
        if (restartBackground && programID == kProgramFailID)
            programID = kBufferNullID;

        // The program is already built or has already failed, and no background change is pending,
        // so there is nothing to do.
        if (restartBackground == false && programID != kBufferNullID)
            return;

        // do not retry a program that failed
        if (programID == kProgramFailID)
            return;

        // compile the shaders
        shaderArray[shaderVert].compile();
        shaderArray[shaderFrag].compile();
        // A failure in either shader marks the whole program failed, and no GL program is created
        // in that case.
        if (shaderArray[shaderVert].shaderID == myShader.kShaderFailID || shaderArray[shaderFrag].shaderID == myShader.kShaderFailID)
        {
            programID = kProgramFailID;
            return;
        }

        // create the program if not yet done
        if (programID == kBufferNullID)
            programID = GLES30.glCreateProgram();

        // On a relink the existing program object is reused, so its name does not change.
        GLES30.glAttachShader(programID, shaderArray[shaderVert].shaderID);
        GLES30.glAttachShader(programID, shaderArray[shaderFrag].shaderID);
        GLES30.glLinkProgram(programID);

        // glLinkProgram reports nothing by itself, so the link status is queried here.
        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(programID, GLES30.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES30.GL_TRUE)
        {
            String programLog = GLES30.glGetProgramInfoLog(programID);
            // The message names both shader file names so the failing pair can be identified; it
            // goes both to myShader's error store and to the log.
            String programErr = "SHADER PROGRAM ERROR: " + shaderArray[shaderVert].fileName + " / " + shaderArray[shaderFrag].fileName + "\n" + programLog;
            myShader.shaderErrorSet(programErr);
            Log.e("Link shader program err",programLog);
            programID = kProgramFailID;
        }

        // Detaching after the link leaves a linked program usable, since GL keeps the linked code.
        GLES30.glDetachShader(programID, shaderArray[shaderFrag].shaderID);
        GLES30.glDetachShader(programID, shaderArray[shaderVert].shaderID);
        if (programID == kProgramFailID)
            return;

        // link succeeded: look up the uniform and attribute locations

        int typesSize = shaderConstants.typeToValue(shaderConstants.constantTypes.numEntries);
        // Allocated once and reused on relinks; every slot is overwritten below.
        if (locations == null)
            locations = new int[typesSize];

        // Missing uniforms come back as -1, which the setters skip.
        for (int loop = 0; loop < typesSize; loop++)
            locations[loop] = GLES30.glGetUniformLocation(programID, shaderConstants.kConstantNames[loop]);

        // Stops below numEntries, so the empty last name is never looked up.
        for (int loop = 0; loop < attrTypes.numEntries.ordinal(); loop++)
            attrs[loop] = GLES30.glGetAttribLocation(programID, kAttrNames[loop]);

        // Ties the block named "bones" to the binding point where setUBO_Bones attaches the shared
        // buffer.
        if (useBones)
        {
            int uBlockLoc = GLES30.glGetUniformBlockIndex(programID, "bones");
            GLES30.glUniformBlockBinding(programID, uBlockLoc, kUboBindingBones);
        }

        // glUniform1i on samplers writes to the program in use, so this program is bound while the
        // units are assigned.
        GLES30.glUseProgram(programID);

        // sampler bindings here are constant throughout the application, (the data plugged in might change, but the binding is the same henceforth)
        int samplerCount = 0;
        // Walks samplerNames up to its null terminator and gives each sampler the program declares
        // the next free texture unit. For example, a program with only samplerDiffuse and
        // samplerNormal gets unit 0 for diffuse, -1 for emission, unit 1 for normals and -1 for
        // the rest.
        int samplerLoop = 0;
        while (samplerNames[samplerLoop] != null)
        {
            int samplerLocation = GLES30.glGetUniformLocation(programID, samplerNames[samplerLoop]);
            if (samplerLocation != -1)
            {
                GLES30.glUniform1i(samplerLocation, samplerCount);
                samplerIDs[samplerLoop] = samplerCount;
                samplerCount++;
            }
            else
                samplerIDs[samplerLoop] = -1;
            samplerLoop++;
        }

        // Leaves no program bound, so callers must call activate() before drawing or setting
        // uniforms.
        GLES30.glUseProgram(0);
    }

    /**
     * Deletes the shared bones buffer and resets its name, so the next setUBO_Bones creates and
     * sizes a fresh one.
     */
    public static void deleteUBO_All()
    {
        if (uboBufferBones != kBufferNullID) {
            GLES30.glBindBuffer(GLES30.GL_UNIFORM_BUFFER, 0); // unbind
            int[] buffers = {uboBufferBones};
            GLES30.glDeleteBuffers(1, buffers, 0);
            uboBufferBones = kBufferNullID;
        }
    }
    /**
     * The first call creates the buffer, sizes it to numMat52 * 64 bytes from transMatrices and
     * attaches it to binding point kUboBindingBones. Later calls overwrite only the first
     * bufferSizeMat52 * 64 bytes of that store, so the size from the first call lasts until
     * deleteUBO_All. Example: numMat52 of 20 allocates 1280 bytes, and a later bufferSizeMat52 of
     * 10 rewrites bytes 0 to 639.
     */
    public static void setUBO_Bones(FloatBuffer transMatrices, int bufferSizeMat52, int numMat52)
    {
        if (uboBufferBones == kBufferNullID) {
            int[] buffs = new int[1];
            GLES30.glGenBuffers(1, buffs, 0);
            uboBufferBones = buffs[0];
            GLES30.glBindBuffer(GLES30.GL_UNIFORM_BUFFER, uboBufferBones);
            GLES30.glBufferData(GLES30.GL_UNIFORM_BUFFER, numMat52 * 64, transMatrices, GLES30.GL_DYNAMIC_DRAW);
            GLES30.glBindBufferBase(GLES30.GL_UNIFORM_BUFFER, kUboBindingBones, uboBufferBones);
        } else {
            // The attachment to the binding point made at creation persists, so only the generic
            // target is rebound for this update.
            GLES30.glBindBuffer(GLES30.GL_UNIFORM_BUFFER, uboBufferBones);
            GLES30.glBufferSubData(GLES30.GL_UNIFORM_BUFFER, 0, bufferSizeMat52 * 64, transMatrices);
        }
    }


    /**
     * Consumes backgroundChanged and reports whether a relink is needed. That holds only when the
     * fragment shader contains a background and the active name differs from the one last used,
     * with null versus non-null counted as different. Example: last used A and active B returns
     * true and stores B; a second call returns false because the flag is now clear.
     */
    private boolean needsBackgroundChanged()
    {
        if (backgroundChanged == false) return false;

        backgroundChanged = false;

        // shaderFrag >= 0 skips a program whose fragment shader was never registered.
        if (shaderFrag >= 0 && shaderArray[shaderFrag].containsBackground)
        {
            if (activeBackgroundFileName == null && backgroundFileName == null)
                return false;

            if (activeBackgroundFileName != null && backgroundFileName != null && activeBackgroundFileName.equals(backgroundFileName))
                return false;

            backgroundFileName = activeBackgroundFileName;

            return true;
        }

        return false;
    }

    /**
     * Deletes a live GL program and forgets the shader indices and locations; the shared entries
     * stay in shaderArray, so a reused instance needs makeShader and compileAndLink again before
     * any setter.
     */
    public void dispose()
    {
        if (programID != kBufferNullID && programID != kProgramFailID)
        {
            GLES30.glDeleteProgram(programID);
            programID = kBufferNullID;
        }
        shaderVert = -1;
        shaderFrag = -1;

        if (locations != null)
            locations = null;
    }

    /**
     * Runs once: it sets up myShader, resets the shared buffer name, the background and the shader
     * table, then registers the two built-in programs, which still need compileAndLink.
     */
    public static void classInit()
    {
        if (classIsInitialized) return;
        // Set before the built-in programs are constructed, because their constructor calls
        // classInit and would otherwise recurse.
        classIsInitialized = true;

        myShader.classInit();

        uboBufferBones = kBufferNullID;

        activeBackgroundFileName = null;

        // shaderArray starts null; since numShaders equals arraySize at 0, getShader allocates it
        // on the first registration.
        numShaders = 0;
        arraySize = 0;
        shaderArray = null;

        // basic shader
        genericShaderNoLights = new myShaderProg();
        // GLSL source text goes in the file-name arguments with "-" as the path; getShader keys
        // entries by these strings, so each source registers only once.
        genericShaderNoLights.makeShader("-",
                "attribute vec3 in_position;\r\n" +
                        "\r\n" +
                        "uniform mat4 mvpMatrix;\r\n" +
                        "\r\n" +
                        "void main(void)\r\n" +
                        "{\r\n" +
                        "\tgl_Position = mvpMatrix * vec4(in_position, 1);\r\n" +
                        "}\r\n", "-",
                "// material attributes\r\n" +
                        "uniform vec4 uni_MatColor;\r\n" +
                        "\r\n" +
                        "void main(void)\r\n" +
                        "{\r\n" +
                        "\tgl_FragColor = uni_MatColor;\r\n" +
                        "}\r\n");

        // basic lit shader
        genericShaderLighting = new myShaderProg();
        // In the lit variant the vertex stage outputs eye-space position and normal. The fragment
        // stage adds to a global ambient term, for each of the first uni_NumLights of 8 lights,
        // attenuated diffuse and specular terms that a spotlight can scale. Specular is skipped
        // when uni_MatShininess is 0.
        genericShaderLighting.makeShader("-",
                "attribute vec3 in_position;\r\n" +
                        "attribute vec3 in_normal;\r\n" +
                        "\r\n" +
                        "varying vec3 var_Vertex;\r\n" +
                        "varying vec3 var_Normal;\r\n" +
                        "\r\n" +
                        "uniform mat3 normalMatrix;\r\n" +
                        "uniform mat4 mvMatrix;\r\n" +
                        "uniform mat4 mvpMatrix;\r\n" +
                        "\r\n" +
                        "void main(void)\r\n" +
                        "{\r\n" +
                        "\t// convert the position from vec3 to vec4\r\n" +
                        "\tvec4 newPosition = vec4(in_position, 1);\r\n" +
                        "\r\n" +
                        "\t// apply matrix transforms\r\n" +
                        "\tvar_Vertex = (mvMatrix * newPosition).xyz;\r\n" +
                        "\tvar_Normal = normalize(normalMatrix * in_normal);\r\n" +
                        "\tgl_Position = mvpMatrix * newPosition;\r\n" +
                        "}\r\n", "-",
                "varying vec3 var_Vertex;\r\n" +
                        "varying vec3 var_Normal;\r\n" +
                        "\r\n" +
                        "// lighting attributes (color values are the product of the light source and the material)\r\n" +
                        "uniform int uni_NumLights;\r\n" +
                        "uniform vec3 uni_LightAttenuation[8]; // {constant,linear,quadratic} attenuation\r\n" +
                        "uniform vec3 uni_LightPosition[8];\r\n" +
                        "uniform vec3 uni_LightDiffuse[8];\r\n" +
                        "uniform vec3 uni_LightSpecular[8];\r\n" +
                        "uniform vec3 uni_LightAmbient; // one global ambient light with no attenuation\r\n" +
                        "\r\n" +
                        "// spotlight attributes (0.0 for the exponent indicates no spotlight effect)\r\n" +
                        "uniform float uni_SpotlightCosCutoff[8]; // cosine of the cutoff angle\r\n" +
                        "uniform float uni_SpotlightExponent[8];\r\n" +
                        "uniform vec3 uni_SpotlightDirection[8];\r\n" +
                        "\r\n" +
                        "// material attributes (lighting attributes are already multiplied into the light sources)\r\n" +
                        "uniform float uni_MatShininess;\r\n" +
                        "uniform float uni_MatAlpha;\r\n" +
                        "\r\n" +
                        "void main(void)\r\n" +
                        "{\r\n" +
                        "\t// we are in eye coordinates, so the eye position is {0,0,0}, meaning that the vertex\r\n" +
                        "\t// (normalized) is also the eye direction, and the negative is the direction to the eye\r\n" +
                        "\tvec3 dirToEye = normalize(-var_Vertex);\r\n" +
                        "\r\n" +
                        "\tvec3 colorFinal = uni_LightAmbient;\r\n" +
                        "\tfor (int loop = 0; loop < uni_NumLights; loop++)\r\n" +
                        "\t{\r\n" +
                        "\t\tvec3 lightDir = normalize(uni_LightPosition[loop] - var_Vertex);\r\n" +
                        "\t\tvec3 reflectDir = normalize(-reflect(lightDir, var_Normal));\r\n" +
                        "\r\n" +
                        "\t\t// determine the attenuation\r\n" +
                        "\t\tfloat distance = length(uni_LightPosition[loop] - var_Vertex);\r\n" +
                        "\t\tfloat attenuation = 1.0 / (\r\n" +
                        "\t\t\tuni_LightAttenuation[loop].x + // constant\r\n" +
                        "\t\t\tuni_LightAttenuation[loop].y * distance + // linear\r\n" +
                        "\t\t\tuni_LightAttenuation[loop].z * distance * distance); // quadratic\r\n" +
                        "\r\n" +
                        "\t\t// apply spotlight effect\r\n" +
                        "\t\tif (uni_SpotlightExponent[loop] != 0.0)\r\n" +
                        "\t\t{\r\n" +
                        "\t\t\tfloat spotEffect = dot(-lightDir, normalize(uni_SpotlightDirection[loop]));\r\n" +
                        "\t\t\tif (spotEffect < uni_SpotlightCosCutoff[loop])\r\n" +
                        "\t\t\t\tattenuation = 0.0;\r\n" +
                        "\t\t\telse\r\n" +
                        "\t\t\t\tattenuation *= pow(spotEffect, uni_SpotlightExponent[loop]);\r\n" +
                        "\t\t}\r\n" +
                        "\r\n" +
                        "\t\t// apply diffuse and specular\r\n" +
                        "\t\tif (uni_MatShininess == 0.0)\r\n" +
                        "\t\t\tcolorFinal += attenuation * (\r\n" +
                        "\t\t\t\tuni_LightDiffuse[loop] * max(dot(var_Normal, lightDir), 0.0));\r\n" +
                        "\t\telse\r\n" +
                        "\t\t\tcolorFinal += attenuation * (\r\n" +
                        "\t\t\t\tuni_LightDiffuse[loop] * max(dot(var_Normal, lightDir), 0.0) +\r\n" +
                        "\t\t\t\tuni_LightSpecular[loop] * pow(max(dot(reflectDir, dirToEye), 0.0), uni_MatShininess));\r\n" +
                        "\t}\r\n" +
                        "\r\n" +
                        "\t// set the final color, adding in the alpha channel\r\n" +
                        "\t// (no need to clamp the values; they will automatically clamp)\r\n" +
                        "\t//gl_FragColor = clamp(vec4(colorFinal, uni_MatAlpha), 0.0, 1.0);\r\n" +
                        "\tgl_FragColor = vec4(colorFinal, uni_MatAlpha);\r\n" +
                        "}\r\n");
    }
}
