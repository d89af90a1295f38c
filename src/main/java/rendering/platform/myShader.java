/*
 * Builds OpenGL ES 3.0 shader objects from GLSL text that is either read from app data files or
 * passed inline. Static state holds three things: the fragment include clips that classInit loads
 * once, the custom background chosen by setCustomBackground, and a bounded first-in, first-out
 * queue of compile error messages. Each instance records one shader's source location and GL id.
 * Its compile method expands <tag> includes in fragment text, rewrites GLSL ES 1.0 syntax as 3.00,
 * and adjusts bone matrix and derivative code from myRender flags and mdlSkeleton before
 * compiling. classInit must run before compile, and calling compile again after a background
 * change rebuilds fragment shaders that sampled an earlier background.
 */
package rendering.platform;

import android.opengl.GLES30;
import android.util.Log;

import rendering.model.mdlSkeleton;

public class myShader {
    public enum shaderTypes {vertex, fragment};
    private static final shaderTypes[] shaderTypes_values = shaderTypes.values();
    /**
     * Sentinel stored in shaderID when the source is empty or fails to compile; because it is
     * nonzero, a later compile call returns early instead of retrying.
     */
    public static final int kShaderFailID = 0x7fffffff;

    private static boolean classIsInitialized = false;
    /**
     * GLSL text spliced in for the matching <tag> in fragment sources; each is filled once by
     * classInit and is read by compile.
     */
    private static String clipSampleBackground = null;
    private static String clipLight = null;
    private static String clipRefract = null;
    private static String clipReflect = null;
    private static String clipReflectDiffuseMap = null;
    private static String clipCardReflect = null;
    private static String clipGlassReflection = null;
    /**
     * The full background name, which is the folder plus the file name, or the file name alone
     * when the folder is null; null means no custom background.
     */
    private static String activeBackgroundFileName = null;
    /**
     * Holds the loaded custom background text, kept only if it mentions customBackground;
     * otherwise it is null and compile uses a minimal default body.
     */
    private static myFile backgroundFile = null;

    private static final int kMaxShaderErrors = 32;
    private static int numShaderErrors = 0;
    /**
     * Fixed array of kMaxShaderErrors slots, allocated by the first shaderErrorSet call; the live
     * messages occupy the range [0, numShaderErrors).
     */
    private static String[] shaderErrors = null;

    public shaderTypes shaderType;
    /**
     * The folder under the app data root; the single character "-" instead means fileName holds
     * the shader source itself.
     */
    public String pathName;
    public String fileName;
    /**
     * The background name this fragment shader was last rebuilt for; compile compares it with
     * activeBackgroundFileName to decide whether to recompile.
     */
    public String backgroundFileName;
    /**
     * Zero means not yet compiled, kShaderFailID means failed, and any other value is a live GL
     * shader object.
     */
    public int shaderID;
    /**
     * Set only after a successful compile whose source had a <sampleBackground> tag; only such
     * shaders are checked for background changes.
     */
    public boolean containsBackground;

    /**
     * Pops the oldest message, or returns null when none are queued. For example, with [A, B]
     * queued it returns A, shifts B down to slot 0, and leaves the count at 1.
     */
    public static String shaderErrorGet() {
        if (shaderErrors != null && numShaderErrors != 0) {
            String message = shaderErrors[0];
            for (int idx = 1; idx < numShaderErrors; idx++)
                shaderErrors[idx - 1] = shaderErrors[idx];
            numShaderErrors--;
            // Clears the vacated last slot so the array no longer references the moved message.
            shaderErrors[numShaderErrors] = null;
            return message;
        }
        
        return null;
    } // shaderErrorGet();
    
    /**
     * Appends a message to the queue; once 32 messages are waiting, later messages are dropped
     * until shaderErrorGet frees a slot.
     */
    public static void shaderErrorSet(String message) {
        if (shaderErrors == null) {
            shaderErrors = new String[kMaxShaderErrors];
            for (int idx = 0; idx < kMaxShaderErrors; idx++) {
                shaderErrors[idx] = null;
            }
            numShaderErrors = 0;
        }
        if (numShaderErrors >= kMaxShaderErrors) return;
        
        shaderErrors[numShaderErrors++] = message;
    } // shaderErrorSet();

    /**
     * Loads the seven include clips once; the flag is set first, so repeat calls return at once. A
     * missing or empty file leaves a fallback: a bare declaration for sampleBackground and an
     * empty string for each of the others.
     */
    public static void classInit() {
        if (classIsInitialized) return;

        classIsInitialized = true;

        myFile theBgFile = new myFile("[APP_DATA]/shaders-fragment/includes/", "include-sample-background.fgl.txt");
        theBgFile.loadTextFromFile();
        if (!theBgFile.textIsEmpty())
            clipSampleBackground = theBgFile.fileText;
        else
            clipSampleBackground = "vec3 sampleBackground(vec3 direction);";
        theBgFile.dispose();

        theBgFile = new myFile("[APP_DATA]/shaders-fragment/includes/", "include-light.fgl.txt");
        theBgFile.loadTextFromFile();
        if (!theBgFile.textIsEmpty())
            clipLight = theBgFile.fileText;
        else
            clipLight = "";
        theBgFile.dispose();
        
        theBgFile = new myFile("[APP_DATA]/shaders-fragment/includes/", "include-refract.fgl.txt");
        theBgFile.loadTextFromFile();
        if (!theBgFile.textIsEmpty())
            clipRefract = theBgFile.fileText;
        else
            clipRefract = "";
        theBgFile.dispose();

        theBgFile = new myFile("[APP_DATA]/shaders-fragment/includes/", "include-reflect.fgl.txt");
        theBgFile.loadTextFromFile();
        if (!theBgFile.textIsEmpty())
            clipReflect = theBgFile.fileText;
        else
            clipReflect = "";
        theBgFile.dispose();

        theBgFile = new myFile("[APP_DATA]/shaders-fragment/includes/", "include-reflect-diffuse-map.fgl.txt");
        theBgFile.loadTextFromFile();
        if (!theBgFile.textIsEmpty())
            clipReflectDiffuseMap = theBgFile.fileText;
        else
            clipReflectDiffuseMap = "";
        theBgFile.dispose();

        theBgFile = new myFile("[APP_DATA]/shaders-fragment/includes/", "include-card-reflect.fgl.txt");
        theBgFile.loadTextFromFile();
        if (!theBgFile.textIsEmpty())
            clipCardReflect = theBgFile.fileText;
        else
            clipCardReflect = "";
        theBgFile.dispose();

        theBgFile = new myFile("[APP_DATA]/shaders-fragment/includes/", "include-glass-reflection.fgl.txt");
        theBgFile.loadTextFromFile();
        if (!theBgFile.textIsEmpty())
            clipGlassReflection = theBgFile.fileText;
        else
            clipGlassReflection = "";
        theBgFile.dispose();
    } // classInit();

    /**
     * Chooses the custom background file, or clears it when bgFileName is null; the file is only
     * reloaded when the combined name actually changes.
     */
    public static void setCustomBackground(String bgFolder, String bgFileName) {
        String newBackgroundFileName;

        if (bgFolder == null || bgFileName == null) {
            if (bgFileName != null)
                newBackgroundFileName = bgFileName;
            else
                newBackgroundFileName = null;
        }
        else
            newBackgroundFileName = bgFolder + bgFileName;

        // Two nulls count as no change, one null against a name counts as a change, and two names
        // count as a change only if they differ. For example, an active "bg/a" with a new "bg/a"
        // yields false, while an active "bg/a" with a new null yields true.
        boolean bgChanged = ((newBackgroundFileName != null || activeBackgroundFileName != null) && (newBackgroundFileName == null || activeBackgroundFileName == null || !newBackgroundFileName.equals(activeBackgroundFileName)));

        if (bgChanged) {
            // Releases the previous background before switching, so at most one background file is
            // held at a time.
            if (backgroundFile != null) {
                backgroundFile.dispose();
                backgroundFile = null;
            }
            activeBackgroundFileName = newBackgroundFileName;

            if (activeBackgroundFileName != null) {
                // ----- Load custom background fragment (replacement code for "vec3 customBackground(vec3 direction);").
                backgroundFile = new myFile("[APP_DATA]/" + (bgFolder != null ? bgFolder : ""), bgFileName);
                backgroundFile.loadTextFromFile();
                if (backgroundFile.textIsEmpty() || !backgroundFile.fileText.contains("customBackground")) {
                    backgroundFile.dispose();
                    backgroundFile = null;
                }
            }
        }
    } // setCustomBackground();

    /**
     * New shaders start uncompiled; the caller must set pathName and fileName before calling
     * compile.
     */
    public myShader(shaderTypes theShaderType) {
        shaderType = theShaderType;
        pathName = null;
        fileName = null;
        backgroundFileName = null;
        shaderID = 0;
        containsBackground = false;
    }

    /**
     * Compiles on the first call, and rebuilds a fragment shader that sampled a background once
     * the active background name differs from the one it last recorded. The result is left in
     * shaderID, and failures are queued through shaderErrorSet.
     */
    public void compile() {
        if (shaderID != 0) {
            // Shader has already been loaded. See if it needs to be recompiled due to a custom background change.
            if (shaderType == shaderTypes.fragment) {
                if (containsBackground) {
                    boolean sameBackground = ((activeBackgroundFileName == null && backgroundFileName == null) || (activeBackgroundFileName != null && backgroundFileName != null && activeBackgroundFileName.equals(backgroundFileName)));

                    if (!sameBackground) {
                        // The new name is recorded before the rebuild, so the next call sees the
                        // two names as equal and keeps the rebuilt shader.
                        backgroundFileName = activeBackgroundFileName;
                        // Shader needs to be deleted. A new version will be created below.
                        GLES30.glDeleteShader(shaderID);
                        shaderID = 0;
                    }
                }
            }
        }
        if (shaderID != 0) return; // Shader has been loaded previously and no changes are needed.

        String text;
        myFile theFile;

        if (pathName != null && pathName.length() == 1 && pathName.charAt(0) == '-') {
            // The file name holds the shader text itself.
            theFile = new myFile(null, null);
            theFile.fileText = fileName;
        }
        else {
            // ----- Load shader text from disk.
            theFile = new myFile("[APP_DATA]/" + pathName, fileName);
            theFile.loadTextFromFile();
        }

        // Empty text marks the shader as failed without creating any GL object.
        if (theFile.textIsEmpty()) {
            theFile.dispose();
            shaderID = kShaderFailID;
            return;
        }

        int idx = 0;
        int idx2 = 0;
        boolean containsFragmentBackground = false;

        if (shaderType == shaderTypes.fragment) {
            // Scan backwards for <name> include tags and replace them with the matching clip.
            for (idx = theFile.fileText.length(); --idx >= 0;) {
                if (theFile.fileText.charAt(idx) == '>') {
                    // Remembers the nearest '>' to the right of the current position, which closes
                    // any tag found further left.
                    idx2 = idx;
                }
                else if (theFile.fileText.charAt(idx) == '<') {
                    // A tag must start with a lowercase letter and have a closing '>' after it;
                    // tags that match no known clip name are left in the text unchanged.
                    if (theFile.fileText.charAt(idx + 1) >= 'a' && theFile.fileText.charAt(idx + 1) <= 'z' && idx2 > idx) {
                        text = theFile.fileText.substring(idx + 1, idx2);

                        if (text.equals("sampleBackground")) {
                            // ----- Add fragment clip to sample the background.
                            theFile.fileText = theFile.fileText.substring(0, idx) + clipSampleBackground + theFile.fileText.substring(idx2 + 1);

                            if (backgroundFile != null) {
                                // ----- Replace default background() def with custom code.
                                theFile.fileText = theFile.fileText.replace("vec3 customBackground(vec3 direction);", backgroundFile.fileText);
                            }
                            else {
                                // ----- Replace default background() def with minimal replacement code.
                                theFile.fileText = theFile.fileText.replace("vec3 customBackground(vec3 direction);", "vec3 customBackground(vec3 direction) { return abs(normalize(direction)); }");
                            }

                            containsFragmentBackground = true;
                        }
                        else if (text.equals("light")) {
                            // The check covers the entire current text, including clips already
                            // expanded for tags that appear later in the file.
                            if (!theFile.fileText.contains("reflectDir")) {
                                // ----- Add light clip with its reflectDir declaration commented out.
                                theFile.fileText = theFile.fileText.substring(0, idx) + clipLight.replace("vec3 reflectDir", "//vec3 reflectDir") + theFile.fileText.substring(idx2 + 1);
                            }
                            else {
                                // ----- Add light clip unchanged.
                                theFile.fileText = theFile.fileText.substring(0, idx) + clipLight + theFile.fileText.substring(idx2 + 1);
                            }
                        }
                        else if (text.equals("refract")) {
                            // ----- Add fragment clip for refraction.
                            theFile.fileText = theFile.fileText.substring(0, idx) + clipRefract + theFile.fileText.substring(idx2 + 1);
                        }
                        else if (text.equals("reflect")) {
                            // ----- Add fragment clip for reflection.
                            theFile.fileText = theFile.fileText.substring(0, idx) + clipReflect + theFile.fileText.substring(idx2 + 1);
                        }
                        else if (text.equals("reflectDiffuseMap")) {
                            // ----- Add fragment clip for reflection of diffuse maps.
                            theFile.fileText = theFile.fileText.substring(0, idx) + clipReflectDiffuseMap + theFile.fileText.substring(idx2 + 1);
                        }
                        else if (text.equals("cardReflect")) {
                            // ----- Add fragment clip for card reflection.
                            theFile.fileText = theFile.fileText.substring(0, idx) + clipCardReflect + theFile.fileText.substring(idx2 + 1);
                        }
                        else if (text.equals("glassReflection")) {
                            // ----- Add fragment clip for glass reflection.
                            theFile.fileText = theFile.fileText.substring(0, idx) + clipGlassReflection + theFile.fileText.substring(idx2 + 1);
                        }
                    }
                }
            }
        }

        // ----- Convert GLSL ES 1.0 text to GLSL ES 3.0 text.
        if (shaderType == shaderTypes.vertex) {
            // The header ends in a newline, so a declaration on the first line of the source is
            // also matched by the "\n"-anchored replacements below.
            theFile.fileText = "#version 300 es\n\nprecision highp float;\n\n" + theFile.fileText;

            theFile.fileText = theFile.fileText.replace("\nattribute ", "\nin ");
            theFile.fileText = theFile.fileText.replace("\nvarying ", "\nout ");

            if (theFile.fileText.contains("#define round(")) {
                // GLSL ES 3.00 has built-in round and transpose functions, so local definitions
                // with those names are renamed to avoid a clash.
                theFile.fileText = theFile.fileText.replace("#define round(", "#define myRound(");
            }
            if (theFile.fileText.contains("mat3 transpose(")) {
                theFile.fileText = theFile.fileText.replace("mat3 transpose(", " mat3 myTranspose(");
            }
            if (theFile.fileText.contains("vec4 in_bone_index;")) {
                // Bone indices become integer attributes, so the explicit int() casts on each
                // component are removed.
                theFile.fileText = theFile.fileText.replace(" vec4 in_bone_index", " ivec4 in_bone_index");
                theFile.fileText = theFile.fileText.replace("int(in_bone_index.x)", "in_bone_index.x");
                theFile.fileText = theFile.fileText.replace("int(in_bone_index.y)", "in_bone_index.y");
                theFile.fileText = theFile.fileText.replace("int(in_bone_index.z)", "in_bone_index.z");
                theFile.fileText = theFile.fileText.replace("int(in_bone_index.w)", "in_bone_index.w");
                // The ARB extension line takes priority; the NV line is added only when ARB is
                // unavailable.
                if (myRender.ext_ARB_uniform_buffer_object == true) {
                    theFile.fileText = theFile.fileText.replace("#version 300 es", "#version 300 es" + "\n#extension GL_ARB_uniform_buffer_object : enable");
                }
                else if (myRender.ext_NV_uniform_buffer_object == true) {
                    theFile.fileText = theFile.fileText.replace("#version 300 es", "#version 300 es" + "\n#extension GL_NV_uniform_buffer_object : enable");
                }

                // A std140 mat4 uses 64 bytes, so 480 matrices need 30720 bytes; below that limit
                // the uniform block keeps 240 matrices.
                if (myRender.getMaxUBOSize() < 480 * 64) {
                    // Use 240 bones when the uniform buffer can't hold 480 bone matrices.
                    theFile.fileText = theFile.fileText.replace("uniform mat4 boneMatrix[240];", "layout (std140) uniform bones { mat4 boneMatrix[240]; };");
                }
                else {
                    theFile.fileText = theFile.fileText.replace("uniform mat4 boneMatrix[240];", "layout (std140) uniform bones { mat4 boneMatrix[480]; };");
                }

            }
            if (theFile.fileText.contains("float in_bone_index;")) {
                theFile.fileText = theFile.fileText.replace(" float in_bone_index", " int in_bone_index");
                theFile.fileText = theFile.fileText.replace("int(in_bone_index)", "in_bone_index");
            }
        }
        else {
            // Declares the output that replaces gl_FragColor, which GLSL ES 3.00 no longer
            // provides.
            theFile.fileText = "#version 300 es\nprecision highp float;\nout vec4 out_frag_color;\n" + theFile.fileText;

            theFile.fileText = theFile.fileText.replace("gl_FragColor", "out_frag_color");
            theFile.fileText = theFile.fileText.replace("\nvarying ", "\nin ");

            if (theFile.fileText.contains("textureCube(")) {
                theFile.fileText = theFile.fileText.replace("textureCube(", "texture(");
            }
            if (theFile.fileText.contains("texture2D(")) {
                // "texture2D(" does not match within "texture2DLod(", because 'L' follows
                // "texture2D"; the Lod form is handled by its own replacement below.
                theFile.fileText = theFile.fileText.replace("texture2D(", "texture(");
            }
            if (theFile.fileText.contains("texture2DLod(")) {
                theFile.fileText = theFile.fileText.replace("texture2DLod(", "textureLod(");
            }
            if (theFile.fileText.contains("textureCubeLod(")) {
                theFile.fileText = theFile.fileText.replace("textureCubeLod(", "textureLod(");
            }
        }

        // ----- Fix shader code so it works on hardware that does not support standard derivatives.
        if (!myRender.ext_OES_standard_derivatives && theFile.fileText.contains("dFdx(")) {
            // When the extension is missing, every dFdx and dFdy token, including any inside a
            // longer name, is replaced with fract so the text still compiles.
            theFile.fileText = theFile.fileText.replace("dFdx", "fract").replace("dFdy", "fract");
        }

        // ----- Fix shader code for any bone count other than the standard 240.
        if (theFile.fileText.contains("vec4 in_bone_index;")) {
            // Vertex text still matches here, because "ivec4 in_bone_index;" contains this
            // substring. When the 480-matrix block was chosen above, the 240 pattern no longer
            // appears, so nothing changes.
            int numShaderBones = mdlSkeleton.getNumShaderBones();
            if (numShaderBones != 120 * 2) {
                theFile.fileText = theFile.fileText.replace("mat4 boneMatrix[" + Integer.toString(120 * 2) + "]", "mat4 boneMatrix[" + Integer.toString(numShaderBones) + "]");
            }
        }

        // ----- Halve the bone matrix count when the custom shader must be split.
        if (myRender.customMustBeSplit == true) {
            if (theFile.fileText.contains("boneMatrix[104];")) {
                // Halves the array, for example boneMatrix[104] becomes boneMatrix[52]; other
                // sizes are left as they are.
                theFile.fileText = theFile.fileText.replace("boneMatrix[104]", "boneMatrix[52]");
            }
        }

        if (shaderType == shaderTypes.vertex) {
            // ----- Create vertex shader.
            shaderID = GLES30.glCreateShader(GLES30.GL_VERTEX_SHADER);
        }
        else {
            // ----- Create fragment shader.
            shaderID = GLES30.glCreateShader(GLES30.GL_FRAGMENT_SHADER);
        }

        // ----- Load shader into memory.
        GLES30.glShaderSource(shaderID, theFile.fileText);
        GLES30.glCompileShader(shaderID);
        int[] compileStatus = new int[1];
        GLES30.glGetShaderiv(shaderID, GLES30.GL_COMPILE_STATUS, compileStatus, 0);
        // On failure the info log is queued with the file name and logged, and shaderID becomes
        // the fail sentinel.
        if (compileStatus[0] != GLES30.GL_TRUE) {
            String shaderError = GLES30.glGetShaderInfoLog(shaderID);
            shaderErrorSet("SHADER ERROR: " + fileName + "\n" + shaderError);
            Log.e("Compile shader error", shaderError);
            shaderID = kShaderFailID;
        }

        theFile.dispose();

        // The background flag is set only on success, so a failed shader is never checked for
        // background changes.
        if (containsFragmentBackground && shaderID != kShaderFailID) {
            containsBackground = true;
        }
    } // compile()();
}
