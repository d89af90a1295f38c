/*
 * Chooses, compiles and feeds the shader program used to draw one model group. classInit builds a
 * static table with one program per shaders constant, each tagged with flags such as useBones,
 * useCubeMatrix or isCardShader that later decide which uniforms it receives. makeReady compares
 * the mesh, the material and the texture ready counts with the values the last choice was based
 * on; on any difference it resets to none and lets chooseShader walk its decision tree again,
 * falling back to a generic program when linking fails. setUniforms then sends matrices,
 * background or reflection data, time, lighting products and colours according to the chosen
 * program's flags and name. The program table, the background and reflection samplers and the
 * light product buffer are static and shared by every instance, so setUniforms needs makeReady to
 * have prepared the same group just before it.
 */
package rendering.core;

import rendering.math.matrix3x3;
import rendering.model.mdlGroup;
import rendering.model.mdlMaterial;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;
import rendering.platform.myRender;
import rendering.platform.myShaderProg;

/**
 * An instance keeps its last choice together with the inputs it was made from in the previous*
 * fields, so makeReady re-runs the selection only when one of those inputs changes; sharing one
 * instance between groups with different materials would make those fields flip and force
 * re-selection on most calls.
 */
public class shaderSetup {

    /**
     * Per-material request read from material.shaderType. In chooseShader most constants pick a
     * dedicated program only when their inputs are present, such as smoke needing texture
     * coordinates and nonzero shininess; otherwise the material drops into the generic decision
     * tree. twoColor, twoColorFlip, specOnly, alphaOnly, normalRatio and translucent only steer
     * choices inside that tree, and background leads to the background program unless an earlier
     * branch matched.
     */
    public enum shaderRequest {
        normal,
        background,
        twoColor,
        twoColorFlip,
        specOnly,
        alphaOnly,
        normalRatio,
        uiRadialFade,
        expansion,
        translucent,
        laser,
        plasmaNoLight,
        plasma,
        plasmaSolid,
        drippingRain,
        explosion,
        fireball,
        noiseWave,
        smoke,
        smokeSolid }

    /**
     * Category used for card drawing. categoryIsCard counts only cardFront, cardBack and cardPlace
     * as card faces; cardBones leads to the card_bones programs, cardShadow leads to card_shadow
     * for unlit textured groups, and setUniforms maps the category to a cardType integer from 0 to
     * 3 for card programs.
     */
    public enum shaderCategory {
        normal,
        cardFront,
        cardBack,
        cardPlace,
        cardShadow,
        cardBones }

    /**
     * Each constant's ordinal is its slot in shaderList. num_shaders is a count sentinel that
     * sizes the table and is never a program, so it must stay last, and none must stay first
     * because its slot holds null and the loops over the table start at 1.
     */
    public enum shaders {
        none,
        genericShaderNoLights,
        genericShaderLighting,
        color,
        texture,
        color_texture,
        background,
        noMaps,                 // ambient, diffuse only
        noMaps_specOnly,        // specular only
        noMaps_noSpec,          // complete material has no specular
        diffuse,
        diffuse_noSpec,
        diffuse_noSpec_noNormalize,
        diffuse_spec,
        diffuse_normal,
        diffuse_normal_noSpec,
        diffuse_normal_spec,
        diffuse_normal_spec_shine,
        diffuse_emission_normal_spec,
        diffuse_emission_normal_spec_shine,
        normal,                 // not diffuse!
        normal_spec,            // not diffuse!
        normal_spec_shine,      // not diffuse!
        alpha_normal,
        alpha_normal_spec,
        reflect_noMaps,
        reflect_diffuse,
        reflect_diffuse_spec,
        reflect_diffuse_normal,
        reflect_diffuse_normal_ratio,
        reflect_diffuse_normal_spec,
        reflect_diffuse_normal_spec_shine,
        reflect_normal,         // not diffuse!
        reflect_normal_spec,    // not diffuse!
        reflect_normal_spec_shine, // not diffuse!
        refract_noMaps,
        refract_diffuse,
        refract_diffuse_spec,
        refract_diffuse_normal,
        refract_diffuse_normal_spec,
        refract_diffuse_normal_spec_shine,
        refract_normal,         // not diffuse!
        refract_normal_spec,    // not diffuse!
        refract_normal_spec_shine, // not diffuse!
        plasma_noLight,         // no specular
        plasma_noMaps,
        plasma_solid,
        plasma_reflect,
        plasma_reflect_normal,
        smoke,
        smoke_solid,
        noiseWave,
        drippingRain,
        translucent,
        laser,
        laser_texture,
        explosion,
        fireball,
        ui_radialFade,
        scale_texture,
        expand_noMaps,
        expand_reflect_noMaps,
        bones_color,
        bones_texture,
        bones_color_texture,
        bones_noMaps,
        bones_diffuse,
        bones_diffuse_spec,
        bones_diffuse_normal,
        bones_diffuse_normal_spec,
        bones_diffuse_normal_spec_shine,
        bones_normal,           // not diffuse!
        bones_reflect_noMaps,
        bones_reflect_diffuse,
        bones_reflect_diffuse_spec,
        bones_reflect_diffuse_normal,
        bones_reflect_diffuse_normal_spec,
        bones_reflect_diffuse_normal_spec_shine,
        bones_reflect_normal,       // not diffuse!
        bones_reflect_normal_spec,  // not diffuse!
        bones_reflect_plasma,   // no specular
        bones_reflect_plasma_normal,
        bones_refract_noMaps,
        bones_refract_diffuse,
        bones_refract_diffuse_spec,
        bones_refract_diffuse_normal,
        bones_refract_diffuse_normal_spec,
        bones_refract_normal,                   // not diffuse!
        bones_refract_normal_spec,              // not diffuse!
        bones_plasma_solid,
        bones_drippingRain,
        bones_laser,
        card_shadow,
        card,
        card_color_diffuse,
        card_diffuse,
        card_diffuse_spec,
        card_diffuse_normal,
        card_diffuse_normal_spec,
        card_diffuse_normal_spec_shine,
        card_diffuse_emission_normal_spec,
        card_normal,
        card_normal_spec,
        card_normal_spec_shine,
        card_solidPlasma,
        card_solidSmoke,
        card_noiseWave,
        card_bones,
        card_bones_1light,
        card_bones_shadow,
        num_shaders }
    
    /**
     * Folder prefixes handed to makeShader together with a file name; vertex and fragment files
     * live in separate trees, and one fragment file can be paired with several vertex files, as
     * diffuse.fgl.txt is with both the regular and the bones vertex shaders.
     */
    private static final String
        kPathVertexRegular = "shaders-vertex/regular/",
        kPathVertexCube = "shaders-vertex/cube-map/",
        kPathVertexBones = "shaders-vertex/bones/",
        kPathVertexCard = "shaders-vertex/card/",
        kPathVertexCustom = "shaders-vertex/custom/",
        kPathNoLight = "shaders-fragment/no_lighting/",
        kPathRegular = "shaders-fragment/regular/",
        kPathReflectCube = "shaders-fragment/reflect-cube/",
        kPathRefract = "shaders-fragment/refract/",
        kPathPlasma = "shaders-fragment/plasma/",
        kPathCustom = "shaders-fragment/custom/",
        kPathCard = "shaders-fragment/card/",
        kPathAlpha = "shaders-fragment/alpha/";

    /**
     * Sent as uvMatrix for card-face materials when both card textures are bound, in place of the
     * material's own UV matrix; it is built in classInit and stays null until then.
     */
    private static matrix3x3 uvDefaultMatrix = null;
    private static final shaders[] s_shaderEnums = shaders.values();
    private static final shaderRequest[] s_shaderRequests = shaderRequest.values();
    private static final shaderCategory[] s_shaderCats = shaderCategory.values();
    
    /**
     * Texture indices shared by every card material, -1 meaning none. chooseShader binds them only
     * for lit card-face groups whose mesh has tangents and whose textures are returned by
     * textures.getTexture, and makeReady watches their ready counts.
     */
    public static int cardTextureIndexAlpha = -1, cardTextureIndexNormal = -1;
    /**
     * Buffers for the card bone matrices that setUniforms sends to the card_bones programs.
     * classInit makes two 832-float buffers (52 matrices of 16 floats) when the renderer splits
     * them, otherwise one 1664-float buffer (104 matrices) with cardBones2 left null.
     */
    public static float[] cardBones = null, cardBones2 = null;

    /**
     * Program chosen by chooseShader; none means no valid choice yet and makes the next makeReady
     * re-select. shaderProgram is kept in step with the shaderList slot for useShader through
     * compileShader and setNullShader, and is null while useShader is none.
     */
    public shaders useShader;
    public myShaderProg shaderProgram;
    /**
     * Texture indices bound for the chosen program, -1 when a map is absent, not yet returned by
     * textures.getTexture, or not used by that program. chooseShader fills them and makeReady
     * compares them with the material's indices to spot newly loaded textures.
     */
    public int textureIndexDiffuse, textureIndexBackground, textureIndexBackground2D;
    public int textureIndexEmission, textureIndexSpecular, textureIndexShininess;
    public int textureIndexNormals, textureIndexCardAlpha, textureIndexCardNormal;
    /**
     * Flags derived by chooseShader from the mesh buffers and the material; special cases and
     * fallbacks later clear or force some of them, and setUniforms reads useNormals, useLighting,
     * useSpecular and useOnlySpecular to decide which uniforms to send.
     */
    public boolean useBones, useIndices, useNormals, useTexCoords;
    public boolean useLighting, useSpecular, useOnlySpecular, useBlending, suppressDepth;
    /**
     * When true, colours are multiplied by alpha before they reach the program; a diffuse texture
     * with alpha takes its value from the texture, and setUniforms folds materialAlpha into its
     * alpha factor only when it is true.
     */
    public boolean premultiplied;

    // for the active background:
    public static sample3D activeBackground = new sample3D();
    
    private static float[] kColorWhite = new float[]{1f, 1f, 1f};
    /**
     * Guards classInit so calls after the first do nothing.
     */
    private static boolean classIsInitialized = false;
    /**
     * One program per shaders constant, indexed by ordinal. Slot 0 stays null for none;
     * createShaders fills the rest, two of them with the shared generic programs held by
     * myShaderProg.
     */
    private static myShaderProg[] shaderList = new myShaderProg[shaders.num_shaders.ordinal()];
    /**
     * Fragment file last handed to setCustomBackground; null until a background with a file is
     * first set, and compared against to skip relinking when the file does not change.
     */
    private static String backgroundShaderFile = null;
    
    public int textureIndexMMD = -1;
    private float[] modifiedColor = new float[3];
    /**
     * Reused for the backType uniform on each setUniforms call: the sampler type ordinal, negated
     * for image types with an effect, and the value used for mirrored reflections.
     */
    private float[] uni_BackType = new float[2]; // backType, mirror
    /**
     * Static scratch buffers shared by every instance. lightShaderProduct holds three floats per
     * light, so its 24 entries cover at most eight lights; setUniforms fills it first with diffuse
     * and then with specular products.
     */
    private static float[] lightShaderProduct = new float[24],
        lightShaderAmbient = new float[3], lightShaderEmission = new float[3];

    /**
     * Sampler for the material's own reflection map; chooseShader and makeReady refill its texture
     * index, type and matrix from the current material each time.
     */
    private static sample3D activeReflection = new sample3D();
    /**
     * Sampler that setUniforms reads for background and reflection uniforms: activeBackground
     * unless the current material has a reflection map, then activeReflection. Being static, it
     * holds whatever the last prepared group left, not necessarily this instance's group.
     */
    private static sample3D active3DSampler = activeBackground;
    /**
     * True when active3DSampler points at the material's reflection map; it changes how a usable
     * background is judged in chooseShader and setUniforms.
     */
    private static boolean activeReflectUsed = false;

    /**
     * Blending forced by the chosen program or by an alpha diffuse texture, independent of
     * materialAlpha; makeReady uses it to recompute useBlending without re-selecting when only the
     * material alpha changes.
     */
    private boolean nonAlphaBlending = false;
    /**
     * Values the current choice was based on. makeReady compares the new mesh buffers, reflect and
     * refract values and texture ready counts against them, resets to none on a difference, then
     * stores the new values.
     */
    private float previousReflect, previousRefract;
    private int previousReadyCountReflect, previousReadyCountDiffuse;
    private int previousReadyCountEmission, previousReadyCountSpecular;
    private int previousReadyCountShininess, previousReadyCountNormals;
    private int previousReadyCountCardAlpha, previousReadyCountCardNormal;
    private boolean previousTexCoords, previousNormals, previousBones;

    /**
     * Starts with no program and every texture index at -1, so the first makeReady runs
     * chooseShader; premultiplied starts true, matching the default chooseShader assumes before it
     * inspects a texture.
     */
    public shaderSetup() {
        // Slot 0 is null, so shaderProgram starts null and must not be used until a choice has
        // been made.
        shaderProgram = shaderList[shaderInt(useShader = shaders.none)];
        textureIndexDiffuse = -1;
        textureIndexBackground2D = textureIndexBackground = -1;
        textureIndexEmission = -1;
        textureIndexSpecular = -1;
        textureIndexShininess = -1;
        textureIndexNormals = -1;
        textureIndexCardAlpha = textureIndexCardNormal = -1;
        useBones = false;
        useIndices = false;
        useNormals = false;
        useTexCoords = false;
        useLighting = false;
        useSpecular = false;
        useOnlySpecular = false;
        useBlending = nonAlphaBlending = false;
        suppressDepth = false;
        premultiplied = true;
        previousReflect = previousRefract = 0;
        previousReadyCountReflect = 0;
        previousReadyCountDiffuse = 0;
        previousReadyCountEmission = 0;
        previousReadyCountSpecular = 0;
        previousReadyCountShininess = 0;
        previousReadyCountNormals = 0;
        previousReadyCountCardAlpha = 0;
        previousReadyCountCardNormal = 0;
        previousTexCoords = previousNormals = previousBones = false;
    }

    /**
     * Converts the specified shaderSetup.shaders enum constant into an index
     * in the current shaderList array.
     *
     * @param shader one of the shaderSetup.shaders enum constants
     * @return corresponding array index for shaderList
     */
    public static int shaderInt(shaders shader) {
        // Because the slot is the plain ordinal, every constant added to shaders automatically
        // gets its own slot as long as num_shaders stays last and sizes the table.
        return shader.ordinal();
    }

    /**
     * Drops back to none and leaves the shared program untouched, so a later makeReady on this
     * instance selects and compiles again.
     */
    public void dispose() {
        useShader = shaders.none;
        shaderProgram = shaderList[shaderInt(useShader)];
    }
    
    /**
     * Scales the engine clock by a rate that depends on the active background's type and effect,
     * giving the animation time sent to background programs. With clockTime 10, a plasma
     * background gets 3.0, a matrix background 200.0 and any type not listed here 10.0. It always
     * reads activeBackground, even while a reflection map is the active sampler.
     */
    private float getBackgroundTime(renderer engine) {
        if (activeBackground.sampleType == sample3D.sampleTypes.plasma) {
            return (float) (engine.clockTime * 0.3);
        }
        if (activeBackground.sampleType == sample3D.sampleTypes.lineWaves) {
            return (float) (engine.clockTime * 0.25);
        }
        if (activeBackground.sampleType == sample3D.sampleTypes.matrix) {
            return (float) (engine.clockTime * 20.0);
        }
        if (activeBackground.sampleType == sample3D.sampleTypes.fireflies) {
            return (float) (engine.clockTime * 0.3);
        }
        if (activeBackground.sampleType == sample3D.sampleTypes.stars) {
            return (float) (engine.clockTime * 4.0);
        }
        // Image backgrounds slow down only for the dripping-rain and raindrop effects; any other
        // effect on them runs at the plain clock rate.
        if (activeBackground.sampleType == sample3D.sampleTypes.cubeMap ||
                activeBackground.sampleType == sample3D.sampleTypes.spherical ||
                activeBackground.sampleType == sample3D.sampleTypes.texture2D) {
            if (activeBackground.effect == sample3D.effects.drippingRain) {
                return (float) (engine.clockTime * 0.2);
            }
            if (activeBackground.effect == sample3D.effects.raindrops) {
                return (float) (engine.clockTime * 0.15);
            }
        }
        return (float) engine.clockTime;
    }
    
    /**
     * Only the three card-face categories count; cardShadow, cardBones and normal are drawn
     * through other paths, so they return false.
     */
    private boolean categoryIsCard(shaderCategory matCat) {
        switch (matCat) {
            case cardFront:
            case cardBack:
            case cardPlace: return true;
            default:
        }
        return false;
    }

    /**
     * Setting none is how the rest of the class marks that the choice must be redone; makeReady
     * calls chooseShader when it still sees none at its end.
     */
    public void setNullShader() {
        useShader = shaders.none;
        shaderProgram = shaderList[shaderInt(useShader)];
    }

    /**
     * Fetches the table entry for useShader and compiles and links it; callers compare programID
     * with kProgramFailID afterwards to detect a failed link.
     */
    private void compileShader() {
        shaderProgram = shaderList[shaderInt(useShader)];
        // none maps to the null slot, so stop before dereferencing it.
        if (useShader == shaders.none) return;
        shaderProgram.compileAndLink();
    }

    /**
     * Chooses the custom background fragment file for activeBackground and hands it to
     * myShaderProg, then flags every program to relink. Cube-map, spherical and 2D-texture
     * backgrounds get a file only for one of four effects; with no effect, or for any type not
     * listed, the method returns and the file set earlier stays in place. It dereferences every
     * slot from 1 upward, so createShaders must have run first.
     */
    private static void setBackgroundShader() {
        String newShaderFile = null;

        switch (activeBackground.sampleType) {
            case cubeMap:
            case spherical:
            case texture2D:
                switch (activeBackground.effect) {
                    case drippingRain:      newShaderFile = "back-fx-dripping-rain.fgl.txt"; break;
                    case raindrops:         newShaderFile = "back-fx-raindrops.fgl.txt"; break;
                    case ripplingWater:     newShaderFile = "back-fx-rippling-water.fgl.txt"; break;
                    case snow:              newShaderFile = "back-fx-snow.fgl.txt"; break;
                    default: return;
                }
                break;
            case gradient:              newShaderFile = "back-gradient.fgl.txt"; break;
            case checkerboard:          newShaderFile = "back-checkerboard.fgl.txt"; break;
            case grid:                  newShaderFile = "back-grid.fgl.txt"; break;
            case plasma:                newShaderFile = "back-plasma.fgl.txt"; break;
            case lineWaves:             newShaderFile = "back-line-waves.fgl.txt"; break;
            case spectrum:              newShaderFile = "back-spectrum.fgl.txt"; break;
            case matrix:                newShaderFile = "back-matrix.fgl.txt"; break;
            case fireflies:             newShaderFile = "back-fireflies.fgl.txt"; break;
            case stars:                 newShaderFile = "back-stars.fgl.txt"; break;
            case snow:                  newShaderFile = "back-snow.fgl.txt"; break;
            default:
                return;
        }

        // if it's not changing the current file then quit
        if (backgroundShaderFile != null &&
                newShaderFile.equals(backgroundShaderFile)) return;

        // Stored before the hand-off so a later call with the same file returns early. The loop
        // then flags every program from slot 1, and makeReady compiles a flagged program again the
        // next time that program is in use.
        backgroundShaderFile = newShaderFile;
        myShaderProg.setCustomBackground("shaders-fragment/backgrounds/", backgroundShaderFile);

        // indicates that shaderPrograms need to be relinked!
        for (int i = 1; i < shaderInt(shaders.num_shaders); i++)
            shaderList[i].backgroundChanged = true;
    }

    /**
     * Fills shaderList once from classInit. Each slot from 1 gets a new program whose vertex and
     * fragment files are set by makeShader, followed by the flags that setUniforms reads to pick
     * uniforms: useTangents, useUVMatrix, useCubeMatrix, useRefract, useTiming, useBones and
     * isCardShader. compileAndLink is requested later, through compileShader, when a program is
     * chosen.
     */
    private static void createShaders() {
        shaders nextSh;
        // none keeps a null slot, so shaderProgram is null whenever no program is chosen.
        shaderList[shaderInt(shaders.none)] = null;
        for (int i = 1; i < shaderInt(shaders.num_shaders); i++)
            shaderList[i] = new myShaderProg();

        // The two generic slots are replaced by shared programs held by myShaderProg; chooseShader
        // falls back to these when a chosen program fails to link.
        shaderList[shaderInt(shaders.genericShaderNoLights)] = myShaderProg.genericShaderNoLights;
        shaderList[shaderInt(shaders.genericShaderLighting)] = myShaderProg.genericShaderLighting;
        shaderList[shaderInt(shaders.color)].makeShader(kPathVertexRegular, "plain.vgl.txt", kPathNoLight, "no_light-color.fgl.txt");
        shaderList[shaderInt(shaders.texture)].makeShader(kPathVertexRegular, "texcoord.vgl.txt", kPathNoLight, "no_light-texture.fgl.txt");
        shaderList[shaderInt(shaders.color_texture)].makeShader(kPathVertexRegular, "texcoord.vgl.txt", kPathNoLight, "no_light-color-texture.fgl.txt");
        // The background program is the only one taking its vertex shader from the cube-map
        // folder; it also takes the UV matrix.
        nextSh = shaders.background;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCube, "cube_texture.vgl.txt", kPathNoLight, "no_light-cube_texture.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        // The three noMaps programs share one vertex shader with normals but no texture
        // coordinates and differ only in fragment file.
        shaderList[shaderInt(shaders.noMaps)].makeShader(kPathVertexRegular, "vertex-normal.vgl.txt", kPathRegular, "no_maps.fgl.txt");
        shaderList[shaderInt(shaders.noMaps_specOnly)].makeShader(kPathVertexRegular, "vertex-normal.vgl.txt", kPathRegular, "no_maps-spec_only.fgl.txt");
        shaderList[shaderInt(shaders.noMaps_noSpec)].makeShader(kPathVertexRegular, "vertex-normal.vgl.txt", kPathRegular, "no_maps-no_spec.fgl.txt");
        // Diffuse-texture programs add texture coordinates and the UV matrix; the normal-mapped
        // variants further down switch to the tangent vertex shader and set useTangents.
        nextSh = shaders.diffuse;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathRegular, "diffuse.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.diffuse_noSpec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathRegular, "diffuse-no_spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.diffuse_noSpec_noNormalize;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathRegular, "diffuse-no_spec-no_normalize.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.diffuse_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathRegular, "diffuse-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.diffuse_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRegular, "diffuse-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.diffuse_normal_noSpec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRegular, "diffuse-normal-no_spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.diffuse_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRegular, "diffuse-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.diffuse_normal_spec_shine;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRegular, "diffuse-normal-spec-shine.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.diffuse_emission_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRegular, "diffuse-emission-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.diffuse_emission_normal_spec_shine;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRegular, "diffuse-emission-normal-spec-shine.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;

        // Normal-map programs without a diffuse map still use the tangent and texture-coordinate
        // vertex shader, since the normal map itself is sampled through UVs.
        nextSh = shaders.normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRegular, "normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRegular, "normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.normal_spec_shine;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRegular, "normal-spec-shine.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        // The alpha-only variants differ from the normal-map programs only by their fragment
        // folder.
        nextSh = shaders.alpha_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathAlpha, "alpha-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.alpha_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathAlpha, "alpha-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;

        // Reflection programs set useCubeMatrix, which makes setUniforms send the sampler matrix,
        // background colours, type, time and reflect strength.
        nextSh = shaders.reflect_noMaps;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal.vgl.txt", kPathReflectCube, "reflect-no_maps.fgl.txt");
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.reflect_diffuse;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathReflectCube, "reflect-diffuse.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.reflect_diffuse_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathReflectCube, "reflect-diffuse-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.reflect_diffuse_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathReflectCube, "reflect-diffuse-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.reflect_diffuse_normal_ratio;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathReflectCube, "reflect-diffuse-normal-ratio.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.reflect_diffuse_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathReflectCube, "reflect-diffuse-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.reflect_diffuse_normal_spec_shine;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathReflectCube, "reflect-diffuse-normal-spec-shine.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.reflect_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathReflectCube, "reflect-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.reflect_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathReflectCube, "reflect-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.reflect_normal_spec_shine;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathReflectCube, "reflect-normal-spec-shine.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;

        // Refraction programs add useRefract on top of the reflection flags, so setUniforms also
        // sends the inverse refractive index and the diffuse colour.
        nextSh = shaders.refract_noMaps;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal.vgl.txt", kPathRefract, "refract-no_maps.fgl.txt");
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.refract_diffuse;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathRefract, "refract-diffuse.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.refract_diffuse_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathRefract, "refract-diffuse-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.refract_diffuse_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRefract, "refract-diffuse-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.refract_diffuse_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRefract, "refract-diffuse-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.refract_diffuse_normal_spec_shine;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRefract, "refract-diffuse-normal-spec-shine.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.refract_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRefract, "refract-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.refract_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRefract, "refract-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.refract_normal_spec_shine;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathRefract, "refract-normal-spec-shine.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;

        // Plasma programs set useTiming so setUniforms sends a clock-based time; plasma_noLight
        // uses the texture-only vertex shader, having no lighting inputs.
        nextSh = shaders.plasma_noLight;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "texcoord.vgl.txt", kPathPlasma, "plasma-no_light.fgl.txt");
        shaderList[shaderInt(nextSh)].useTiming = true;
        nextSh = shaders.plasma_noMaps;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathPlasma, "plasma-no_maps.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useTiming = true;
        nextSh = shaders.plasma_solid;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathPlasma, "plasma-solid.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useTiming = true;
        nextSh = shaders.plasma_reflect;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "reflect-vertex-normal-texcoord.vgl.txt", kPathPlasma, "plasma-reflect.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useTiming = true;
        nextSh = shaders.plasma_reflect_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathPlasma, "plasma-reflect-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useTiming = true;

        // smoke, smoke_solid and noiseWave share the textured vertex shader with normals and
        // animate through useTiming.
        nextSh = shaders.smoke;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathCustom, "smoke.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useTiming = true;
        nextSh = shaders.smoke_solid;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathCustom, "smoke-solid.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useTiming = true;
        nextSh = shaders.noiseWave;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathCustom, "noise-wave.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useTiming = true;
        // drippingRain carries the cube and refraction flags as well, so setUniforms sends it the
        // background uniforms, the refract value and the diffuse colour.
        nextSh = shaders.drippingRain;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathCustom, "dripping-rain.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        shaderList[shaderInt(nextSh)].useTiming = true;
        // translucent has no timing or cube flags and receives only the UV matrix beyond the
        // common lighting uniforms.
        nextSh = shaders.translucent;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-texcoord.vgl.txt", kPathCustom, "translucent-diffuse.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;

        // The plain laser program has no texture coordinates; laser_texture adds them with the UV
        // matrix, and setUniforms skips the modelview matrix for both.
        nextSh = shaders.laser;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "normal.vgl.txt", kPathCustom, "laser.fgl.txt");
        nextSh = shaders.laser_texture;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "normal-texcoord.vgl.txt", kPathCustom, "laser-texture.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        // explosion and fireball use the texture-only vertex shader, matching chooseShader
        // clearing normals and lighting when it picks them.
        nextSh = shaders.explosion;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "texcoord.vgl.txt", kPathCustom, "explosion.fgl.txt");
        shaderList[shaderInt(nextSh)].useTiming = true;
        nextSh = shaders.fireball;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "texcoord.vgl.txt", kPathCustom, "fireball.fgl.txt");
        shaderList[shaderInt(nextSh)].useTiming = true;
        // ui_radialFade has its own vertex and fragment pair; chooseShader picks it only when a
        // diffuse texture is available.
        nextSh = shaders.ui_radialFade;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCustom, "ui-radial-fade.vgl.txt", kPathCustom, "ui-radial-fade.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        // scale_texture reuses the plain texture fragment file with a vertex shader that takes the
        // UV matrix; chooseShader and makeReady switch to it when UV matrix entries 0 and 4 are
        // not both 1.
        nextSh = shaders.scale_texture;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "texcoord-matrix.vgl.txt", kPathNoLight, "no_light-texture.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        // The two expand programs receive the model's shaderParameter1 as the expand uniform in
        // setUniforms.
        nextSh = shaders.expand_noMaps;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCustom, "expand-vertex-normal.vgl.txt", kPathCustom, "translucent-no_maps.fgl.txt");
        nextSh = shaders.expand_reflect_noMaps;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCustom, "expand-reflect-vertex-normal.vgl.txt", kPathReflectCube, "reflect-no_maps.fgl.txt");
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;

        // Bones programs mirror the regular ones with vertex shaders from the bones folder and
        // useBones, which makes setUniforms send only the projection matrix in its matrix block.
        nextSh = shaders.bones_color;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-plain.vgl.txt", kPathNoLight, "no_light-color.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        nextSh = shaders.bones_texture;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-texcoord.vgl.txt", kPathNoLight, "no_light-texture.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        nextSh = shaders.bones_color_texture;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-texcoord.vgl.txt", kPathNoLight, "no_light-color-texture.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        nextSh = shaders.bones_noMaps;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal.vgl.txt", kPathRegular, "no_maps.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        nextSh = shaders.bones_diffuse;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-texcoord.vgl.txt", kPathRegular, "diffuse.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.bones_diffuse_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-texcoord.vgl.txt", kPathRegular, "diffuse-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.bones_diffuse_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-tangent-texcoord.vgl.txt", kPathRegular, "diffuse-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.bones_diffuse_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-tangent-texcoord.vgl.txt", kPathRegular, "diffuse-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.bones_diffuse_normal_spec_shine;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-tangent-texcoord.vgl.txt", kPathRegular, "diffuse-normal-spec-shine.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.bones_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-tangent-texcoord.vgl.txt", kPathRegular, "normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;

        nextSh = shaders.bones_reflect_noMaps;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal.vgl.txt", kPathReflectCube, "reflect-no_maps.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.bones_reflect_diffuse;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-texcoord.vgl.txt", kPathReflectCube, "reflect-diffuse.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.bones_reflect_diffuse_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-texcoord.vgl.txt", kPathReflectCube, "reflect-diffuse-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.bones_reflect_diffuse_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-tangent-texcoord.vgl.txt", kPathReflectCube, "reflect-diffuse-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.bones_reflect_diffuse_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-tangent-texcoord.vgl.txt", kPathReflectCube, "reflect-diffuse-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.bones_reflect_diffuse_normal_spec_shine;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-tangent-texcoord.vgl.txt", kPathReflectCube, "reflect-diffuse-normal-spec-shine.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.bones_reflect_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-tangent-texcoord.vgl.txt", kPathReflectCube, "reflect-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.bones_reflect_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-tangent-texcoord.vgl.txt", kPathReflectCube, "reflect-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.bones_reflect_plasma;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-reflect-vertex-normal-texcoord.vgl.txt", kPathPlasma, "plasma-reflect.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useTiming = true;
        nextSh = shaders.bones_reflect_plasma_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-tangent-texcoord.vgl.txt", kPathPlasma, "plasma-reflect-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useTiming = true;

        nextSh = shaders.bones_refract_noMaps;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal.vgl.txt", kPathRefract, "refract-no_maps.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.bones_refract_diffuse;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-texcoord.vgl.txt", kPathRefract, "refract-diffuse.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.bones_refract_diffuse_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-texcoord.vgl.txt", kPathRefract, "refract-diffuse-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.bones_refract_diffuse_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-tangent-texcoord.vgl.txt", kPathRefract, "refract-diffuse-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.bones_refract_diffuse_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-tangent-texcoord.vgl.txt", kPathRefract, "refract-diffuse-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.bones_refract_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-tangent-texcoord.vgl.txt", kPathRefract, "refract-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.bones_refract_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-tangent-texcoord.vgl.txt", kPathRefract, "refract-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        nextSh = shaders.bones_plasma_solid;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-texcoord.vgl.txt", kPathPlasma, "plasma-solid.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useTiming = true;
        nextSh = shaders.bones_drippingRain;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-vertex-normal-texcoord.vgl.txt",
            kPathCustom, "dripping-rain.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useBones = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useRefract = true;
        shaderList[shaderInt(nextSh)].useTiming = true;
        nextSh = shaders.bones_laser;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexBones, "bones-normal.vgl.txt", kPathCustom, "laser.fgl.txt");
        shaderList[shaderInt(nextSh)].useBones = true;

        // card_shadow is not flagged isCardShader, so setUniforms sends it the premultiplied
        // colour and alphaMin and no cardType or trim colour.
        nextSh = shaders.card_shadow;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "texcoord.vgl.txt", kPathCard, "card-shadow.fgl.txt");
        // card takes the regular tangent vertex shader while the other card programs use
        // card.vgl.txt; all of them set isCardShader, which keeps the card textures bound and
        // makes setUniforms send cardType and trim colour.
        nextSh = shaders.card;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexRegular, "vertex-normal-tangent-texcoord.vgl.txt", kPathCard, "card.fgl.txt");
        shaderList[shaderInt(nextSh)].isCardShader = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.card_color_diffuse;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card.vgl.txt", kPathCard, "card-color-diffuse.fgl.txt");
        shaderList[shaderInt(nextSh)].isCardShader = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.card_diffuse;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card.vgl.txt", kPathCard, "card-diffuse.fgl.txt");
        shaderList[shaderInt(nextSh)].isCardShader = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.card_diffuse_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card.vgl.txt", kPathCard, "card-diffuse-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].isCardShader = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.card_diffuse_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card.vgl.txt", kPathCard, "card-diffuse-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].isCardShader = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.card_diffuse_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card.vgl.txt", kPathCard, "card-diffuse-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].isCardShader = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.card_diffuse_emission_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card.vgl.txt", kPathCard, "card-diffuse-emission-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].isCardShader = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.card_diffuse_normal_spec_shine;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card.vgl.txt", kPathCard, "card-diffuse-normal-spec-shine.fgl.txt");
        shaderList[shaderInt(nextSh)].isCardShader = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.card_normal;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card.vgl.txt", kPathCard, "card-normal.fgl.txt");
        shaderList[shaderInt(nextSh)].isCardShader = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.card_normal_spec;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card.vgl.txt", kPathCard, "card-normal-spec.fgl.txt");
        shaderList[shaderInt(nextSh)].isCardShader = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        nextSh = shaders.card_normal_spec_shine;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card.vgl.txt", kPathCard, "card-normal-spec-shine.fgl.txt");
        shaderList[shaderInt(nextSh)].isCardShader = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        // The animated card programs add useTiming to the card flags.
        nextSh = shaders.card_solidPlasma;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card.vgl.txt", kPathCard, "card-plasma.fgl.txt");
        shaderList[shaderInt(nextSh)].isCardShader = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useTiming = true;
        nextSh = shaders.card_solidSmoke;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card.vgl.txt", kPathCard, "card-smoke.fgl.txt");
        shaderList[shaderInt(nextSh)].isCardShader = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useTiming = true;
        nextSh = shaders.card_noiseWave;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card.vgl.txt", kPathCard, "card-noise-wave.fgl.txt");
        shaderList[shaderInt(nextSh)].isCardShader = true;
        shaderList[shaderInt(nextSh)].useTangents = true;
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        shaderList[shaderInt(nextSh)].useCubeMatrix = true;
        shaderList[shaderInt(nextSh)].useTiming = true;
        // The card_bones programs are flagged neither isCardShader nor useBones; setUniforms
        // recognises them by name to send the whole card bone matrix array.
        nextSh = shaders.card_bones;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card-bones.vgl.txt", kPathCard, "card_deck.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        nextSh = shaders.card_bones_1light;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card-bones.vgl.txt", kPathCard, "card_deck-1light.fgl.txt");
        shaderList[shaderInt(nextSh)].useUVMatrix = true;
        // card_bones_shadow has no UV matrix flag, unlike the two lit card_bones programs.
        nextSh = shaders.card_bones_shadow;
        shaderList[shaderInt(nextSh)].makeShader(kPathVertexCard, "card-bones-texcoord.vgl.txt", kPathCard, "card_deck-shadow.fgl.txt");
    }

    /**
     * Can be used by the game to update the active background custom shader.
     */
    public static void updateBackgroundShader() {
        setBackgroundShader();
    }

    /**
     * Sets up the shared state once: card bone buffers sized for the renderer's split, the program
     * table and the default UV matrix. It must run before any instance is made ready, since
     * chooseShader and setBackgroundShader dereference shaderList entries that are null until
     * createShaders fills them.
     */
    public static void classInit() {
        if (classIsInitialized) return;
        classIsInitialized = true;
        myShaderProg.classInit();

        // card bone matrices are kept in two halves when the renderer must split them
        if (myRender.customMustBeSplit) {
            // 832 floats are 52 four-by-four matrices, the count setUniforms sends per half; the
            // unsplit 1664 holds all 104.
            cardBones = new float[832];
            cardBones2 = new float[832];
        } else {
            cardBones = new float[1664];
            cardBones2 = null;
        }
        createShaders();
        uvDefaultMatrix = new matrix3x3();
    }

    /**
     * Picks the program for one group. It clears every texture index, derives the flags from the
     * mesh buffers and material, resolves which sampler supplies reflections and records only
     * textures that textures.getTexture returns. Special shaderType requests, refraction,
     * cardBones and background requests are tried in order; if none applies or its program fails
     * to link, an unlit or a lit decision tree picks by which maps are present, and a link failure
     * there falls back to a generic program with every texture dropped.
     */
    private void chooseShader(renderer engine, mdlModel model, mdlGroup grp, boolean isMultipass) {
        mdlMesh mesh = model.meshArray[grp.meshIndex];
        mdlMaterial material = model.materialArray[grp.materialIndex];

        // Starting from none means an early return, such as for an invisible material, leaves no
        // program, and makeReady will call this again on its next call.
        setNullShader();
        textureIndexBackground = textureIndexBackground2D = textureIndexDiffuse = -1;
        textureIndexEmission = textureIndexSpecular = textureIndexShininess = -1;
        textureIndexNormals = textureIndexCardAlpha = textureIndexCardNormal = -1;

        // Skinning needs a skeleton with at least one bone and a bone index buffer on the mesh; a
        // skeleton alone is not enough.
        useBones = ((model.skeleton != null) && (model.skeleton.numBones != 0)) &&
            (mesh.boneIndexBufferID != 0);
        useIndices = !mesh.sequentialVertices;
        // A multipass draw ignores normals, which in turn turns off lighting, specular and the
        // reflection lookup below.
        useNormals = !isMultipass && (mesh.normalBufferID != 0);
        useTexCoords = mesh.uvBufferID != 0;
        // The background request is never lit, even when the mesh has normals.
        useLighting = useNormals && (material.shaderType != shaderRequest.background);
        // Zero shininess disables specular, and most special requests below also require specular,
        // so a material with zero shininess and a smoke request, for example, falls through to the
        // generic choices.
        useSpecular = useLighting && (material.materialShininess != 0);
        useOnlySpecular = false;
        // Any alpha other than exactly 1 blends; an alpha diffuse texture can switch blending on
        // below as well.
        useBlending = material.materialAlpha != 1;
        nonAlphaBlending = false;
        suppressDepth = material.suppressDepth;
        premultiplied = true;

        // do not select a shader if this material is invisible!
        if (material.materialAlpha == 0) return;

        // The material's own reflection map, when it has one, replaces the shared background as
        // the sampler for reflection and refraction; background requests and meshes without
        // normals never look it up.
        active3DSampler = activeBackground;
        activeReflectUsed = false;
        if (useNormals && (material.shaderType != shaderRequest.background))
            activeReflection.textureIndex = material.getTexture(mdlMaterial.targetMap.reflect);
        else
            activeReflection.textureIndex = -1;
        if (activeReflection.textureIndex >= 0) {
            active3DSampler = activeReflection;
            activeReflectUsed = true;
            activeReflection.sampleType = material.reflectType;
            activeReflection.matrix = material.reflectMatrix;
        }
        if (useNormals && (material.shaderType != shaderRequest.background)) {
            // Background textures are recorded for reflective or refractive materials only when
            // textures.getTexture returns the texture; a cube-map sampler fills
            // textureIndexBackground and any other sampler type fills textureIndexBackground2D.
            if ((material.materialReflect != 0) || (material.materialRefractiveIndex != 0)) {
                // check for reflective/refractive properties
                if ((active3DSampler.sampleType == sample3D.sampleTypes.cubeMap) &&
                        (textures.getTexture(active3DSampler.textureIndex) != null))
                    textureIndexBackground = active3DSampler.textureIndex;
                if ((active3DSampler.sampleType != sample3D.sampleTypes.cubeMap) &&
                        (textures.getTexture(active3DSampler.textureIndex) != null))
                    textureIndexBackground2D = active3DSampler.textureIndex;
            } else if (useLighting && categoryIsCard(material.shaderCat)) {
                // Lit card faces get the sampler's index without that check, so a card keeps its
                // reflection slot even before the texture is available.
                if (active3DSampler.sampleType == sample3D.sampleTypes.cubeMap)
                    textureIndexBackground = active3DSampler.textureIndex;
                else
                    textureIndexBackground2D = active3DSampler.textureIndex;
            }
        }

        // useBackground tells whether there is something to reflect or refract. With a material
        // reflection map either slot will do; a cube-map background needs textureIndexBackground;
        // spherical, 2D and reflect2D samplers need textureIndexBackground2D; every other sampler
        // type counts as usable without a texture. A reflective material over a cube-map
        // background whose texture is not yet returned gets false and skips the reflect programs.
        boolean useBackground;
        if (activeReflectUsed) {
            useBackground = ((textureIndexBackground >= 0) || (textureIndexBackground2D >= 0));
        } else if (active3DSampler.sampleType == sample3D.sampleTypes.cubeMap) {
            useBackground = (textureIndexBackground >= 0);
        } else if (active3DSampler.sampleType == sample3D.sampleTypes.spherical ||
                    active3DSampler.sampleType == sample3D.sampleTypes.texture2D ||
                    active3DSampler.sampleType == sample3D.sampleTypes.reflect2D) {
            useBackground = (textureIndexBackground2D >= 0);
        } else {
            // procedural backgrounds need no texture
            useBackground = true;
        }

        // Texture maps are gathered only when the mesh has UVs, or for the background request,
        // which reads its diffuse slot as the background image; each map is kept only if
        // textures.getTexture returns non-null for it.
        if (useTexCoords || (material.shaderType == shaderRequest.background)) {
            if (textures.getTexture(material.getTexture(mdlMaterial.targetMap.diffuse)) != null)
                textureIndexDiffuse = material.getTexture(mdlMaterial.targetMap.diffuse);
            // A diffuse texture with an alpha channel forces blending that survives later alpha
            // changes, and the texture's own premultiplied state replaces the default.
            if ((textureIndexDiffuse >= 0) && textures.textureHasAlpha(textureIndexDiffuse)) {
                nonAlphaBlending = true;
                useBlending = true;
                premultiplied = textures.textureIsPremultiplied(textureIndexDiffuse);
            }
            if (textures.getTexture(material.getTexture(mdlMaterial.targetMap.emission)) != null)
                textureIndexEmission = material.getTexture(mdlMaterial.targetMap.emission);
            // tangents are used for normal mapping and card effects
            if ((mesh.tangentBufferID != 0) &&
                    (textures.getTexture(material.getTexture(mdlMaterial.targetMap.normals)) != null))
                textureIndexNormals = material.getTexture(mdlMaterial.targetMap.normals);
            // Specular and shininess maps are ignored without specular, so they never push a
            // zero-shininess material into a *_spec program.
            if (useSpecular) {
                if (textures.getTexture(material.getTexture(mdlMaterial.targetMap.specular)) != null)
                    textureIndexSpecular = material.getTexture(mdlMaterial.targetMap.specular);
                if (textures.getTexture(material.getTexture(mdlMaterial.targetMap.shininess)) != null)
                    textureIndexShininess = material.getTexture(mdlMaterial.targetMap.shininess);
            }
            // Card textures are bound only for lit card-face groups with tangents; they are
            // cleared again further down if the chosen program is not a card program.
            if (useLighting && useNormals && categoryIsCard(material.shaderCat) && (mesh.tangentBufferID != 0)) {
                if (textures.getTexture(cardTextureIndexAlpha) != null)
                    textureIndexCardAlpha = cardTextureIndexAlpha;
                if (textures.getTexture(cardTextureIndexNormal) != null)
                    textureIndexCardNormal = cardTextureIndexNormal;
            }
        }

        // special cases have shaderType other than normal
        if ((material.shaderType == shaderRequest.laser) && useNormals) {
            // Special requests are tried first in this order and the first whose conditions hold
            // wins: laser needs normals; explosion, fireball and plasmaNoLight need UVs;
            // uiRadialFade needs a diffuse texture; and the plasma, rain, smoke, noiseWave and
            // expansion requests need specular. A request whose conditions fail continues down the
            // same chain to refraction, cardBones and background, and otherwise reaches the tree
            // after the first compile.
            if (useBones)
                useShader = shaders.bones_laser;
            else if (useTexCoords)
                useShader = shaders.laser_texture;
            else
                useShader = shaders.laser;
            // Lasers always blend and ignore lights but keep normals, which setUniforms uses for
            // the normal matrix.
            useBlending = nonAlphaBlending = true;
            useSpecular = useLighting = false;
        } else if ((material.shaderType == shaderRequest.explosion) && useTexCoords) {
            useShader = shaders.explosion;
            useBlending = nonAlphaBlending = true;
            // These unlit effects also drop normals, so setUniforms sends them only the MVP matrix
            // from its matrix block.
            useSpecular = useLighting = useNormals = false;
        } else if ((material.shaderType == shaderRequest.fireball) && useTexCoords) {
            useShader = shaders.fireball;
            useBlending = nonAlphaBlending = true;
            useSpecular = useLighting = useNormals = false;
        } else if ((material.shaderType == shaderRequest.plasmaNoLight) && useTexCoords) {
            useShader = shaders.plasma_noLight;
            useBlending = nonAlphaBlending = true;
            useSpecular = useLighting = useNormals = false;
        } else if ((material.shaderType == shaderRequest.uiRadialFade) && (textureIndexDiffuse >= 0)) {
            useShader = shaders.ui_radialFade;
            useBlending = nonAlphaBlending = true;
            useSpecular = useLighting = useNormals = false;
        } else if ((material.shaderType == shaderRequest.plasmaSolid) && useTexCoords && useSpecular) {
            // Card faces with a card alpha texture take the card plasma program and blend; other
            // plasmaSolid groups keep the blending decided above.
            if (textureIndexCardAlpha >= 0) {
                useShader = shaders.card_solidPlasma;
                useBlending = nonAlphaBlending = true;
            } else if (useBones)
                useShader = shaders.bones_plasma_solid;
            else
                useShader = shaders.plasma_solid;
        } else if ((material.shaderType == shaderRequest.plasma) && useTexCoords && useSpecular) {
            // A card alpha texture wins over reflection; otherwise reflection needs a nonzero
            // reflect value and a usable background, and a normal map picks the normal variant.
            // Every plasma choice here blends.
            if (textureIndexCardAlpha >= 0)
                useShader = shaders.card_solidPlasma;
            else if ((material.materialReflect != 0) && useBackground) {
                if (textureIndexNormals >= 0) {
                    if (useBones)
                        useShader = shaders.bones_reflect_plasma_normal;
                    else
                        useShader = shaders.plasma_reflect_normal;
                } else {
                    if (useBones)
                        useShader = shaders.bones_reflect_plasma;
                    else
                        useShader = shaders.plasma_reflect;
                }
            } else
                useShader = shaders.plasma_noMaps;
            useBlending = nonAlphaBlending = true;
        } else if ((material.shaderType == shaderRequest.drippingRain) && useTexCoords && useSpecular &&
            (material.materialReflect != 0) && useBackground) {
            // Dripping rain applies only to reflective materials with a usable background and is
            // drawn specular-only, so setUniforms skips the ambient and diffuse uniforms.
            useShader = useBones ? shaders.bones_drippingRain : shaders.drippingRain;
            useOnlySpecular = true;
            useBlending = nonAlphaBlending = true;
        } else if ((material.shaderType == shaderRequest.smoke) && useTexCoords && useSpecular) {
            if (textureIndexCardAlpha >= 0)
                useShader = shaders.card_solidSmoke;
            else
                useShader = shaders.smoke;
            useBlending = nonAlphaBlending = true;
        } else if ((material.shaderType == shaderRequest.smokeSolid) && useTexCoords && useSpecular) {
            if (textureIndexCardAlpha >= 0)
                useShader = shaders.card_solidSmoke;
            else
                useShader = shaders.smoke_solid;
            useBlending = nonAlphaBlending = true;
        } else if ((material.shaderType == shaderRequest.noiseWave) && useTexCoords && useSpecular) {
            // Only the card noiseWave variant forces blending.
            if (textureIndexCardAlpha >= 0) {
                useShader = shaders.card_noiseWave;
                useBlending = nonAlphaBlending = true;
            } else
                useShader = shaders.noiseWave;
        } else if ((material.shaderType == shaderRequest.expansion) &&useSpecular) {
            // Expansion uses the reflecting program only when there is something to reflect.
            if ((material.materialReflect != 0) && useBackground)
                useShader = shaders.expand_reflect_noMaps;
            else
                useShader = shaders.expand_noMaps;
        } else if ((material.materialRefractiveIndex != 0) && useBackground) {
            // a diffuse texture without alpha is not used for refraction
            if (textureIndexDiffuse >= 0 && !textures.textureHasAlpha(textureIndexDiffuse))
                textureIndexDiffuse = -1;
            // Refraction is drawn specular-only over the background; with zero shininess
            // useSpecular is also false, and setUniforms then tells the program there are no
            // lights.
            useOnlySpecular = true;
            // The choice walks diffuse, then normal, then specular and shininess maps; a bones
            // mesh with diffuse, normal and specular maps but no shininess map, for example, gets
            // bones_refract_diffuse_normal_spec.
            if (useTexCoords && (textureIndexDiffuse >= 0)) {
                if (textureIndexNormals >= 0) {
                    if ((textureIndexSpecular >= 0) && (textureIndexShininess >= 0))
                        useShader = shaders.refract_diffuse_normal_spec_shine;
                    else if (textureIndexSpecular >= 0) {
                        if (useBones)
                            useShader = shaders.bones_refract_diffuse_normal_spec;
                        else
                            useShader = shaders.refract_diffuse_normal_spec;
                    } else {
                        if (useBones)
                            useShader = shaders.bones_refract_diffuse_normal;
                        else
                            useShader = shaders.refract_diffuse_normal;
                    }
                } else if (textureIndexSpecular >= 0) {
                    if (useBones)
                        useShader = shaders.bones_refract_diffuse_spec;
                    else
                        useShader = shaders.refract_diffuse_spec;
                } else {
                    if (useBones)
                        useShader = shaders.bones_refract_diffuse;
                    else
                        useShader = shaders.refract_diffuse;
                }
            } else if (useTexCoords && (textureIndexNormals >= 0)) {
                if ((textureIndexSpecular >= 0) && (textureIndexShininess >= 0))
                    useShader = shaders.refract_normal_spec_shine;
                else if (textureIndexSpecular >= 0) {
                    if (useBones)
                        useShader = shaders.bones_refract_normal_spec;
                    else
                        useShader = shaders.refract_normal_spec;
                } else {
                    if (useBones)
                        useShader = shaders.bones_refract_normal;
                    else
                        useShader = shaders.refract_normal;
                }
            } else {
                // With no map to sample, UVs are marked unused, and after the compile below the
                // remaining map indices are cleared too.
                useTexCoords = false;
                if (useBones)
                    useShader = shaders.bones_refract_noMaps;
                else
                    useShader = shaders.refract_noMaps;
            }
        } else if (material.shaderCat == shaderCategory.cardBones) {
            // Unlit card bones use the shadow program; lit ones use the single-light program only
            // when exactly one light is active and its spot exponent is 0, and makeReady swaps
            // between the two when the lights change.
            if (!useLighting)
                useShader = shaders.card_bones_shadow;
            else if ((engine.activeLights.lightShaderNum == 1) &&
                    (engine.activeLights.lightShaderSpotExponent[0] == 0))
                useShader = shaders.card_bones_1light;
            else
                useShader = shaders.card_bones;
        } else if ((material.shaderType == shaderRequest.background) ||
                ((textureIndexDiffuse >= 0) &&
                (textures.textureIsCubeMap(textureIndexDiffuse)))) {
            // A background request, or any diffuse texture that is a cube map, uses the background
            // program. The diffuse index moves into the cube or 2D background slot and the diffuse
            // slot is cleared, so the image is no longer treated as a diffuse map.
            useShader = shaders.background;
            if ((textureIndexDiffuse >= 0) && textures.textureIsCubeMap(textureIndexDiffuse))
                textureIndexBackground = textureIndexDiffuse;
            else
                textureIndexBackground2D = textureIndexDiffuse;
            textureIndexDiffuse = -1;
        }

        // The special choice is compiled now; on a link failure useShader returns to none and the
        // tree below gets its chance. The useShader test comes first because shaderProgram is null
        // for none.
        compileShader();
        if ((useShader != shaders.none) && (shaderProgram.programID == myShaderProg.kProgramFailID))
            setNullShader();

        if (useShader != shaders.none) {
            // A program chosen while UVs are unused gets its map indices cleared; the background
            // program is exempt, and its diffuse slot is already -1.
            if ((!useTexCoords) && (useShader != shaders.background)) {
                textureIndexDiffuse = textureIndexEmission = textureIndexSpecular = -1;
                textureIndexShininess = textureIndexNormals = -1;
            }
            compileShader();
            return;
        }

        // Unlit path: every lit-only map and both background slots are dropped, and the program
        // follows from the diffuse texture, material colour and UV matrix alone.
        if (!useLighting) {
            textureIndexEmission = textureIndexSpecular = -1;
            textureIndexShininess = textureIndexNormals = -1;
            textureIndexBackground = textureIndexBackground2D = -1;
            useNormals = false;

            if (textureIndexDiffuse >= 0) {
                // this only happens for no lighting textures
                if (material.shaderCat == shaderCategory.cardShadow)
                    useShader = shaders.card_shadow;
                else if ((material.materialDiffuse[0] == 1) && (material.materialDiffuse[1] == 1) &&
                    (material.materialDiffuse[2] == 1)) {
                    // A white material whose UV matrix has entries 0 and 4 both equal to 1 uses
                    // the plain texture program; any other scale, such as entry 0 equal to 2, uses
                    // scale_texture. A non-white colour uses a colour-times-texture program
                    // instead.
                    if ((material.uvMatrix.matrix[0] == 1) && (material.uvMatrix.matrix[4] == 1))
                        useShader = useBones ? shaders.bones_texture : shaders.texture;
                    else
                        useShader = shaders.scale_texture;
                } else
                    useShader = useBones ? shaders.bones_color_texture : shaders.color_texture;
            } else {
                // this only happens for no lighting plain color
                useTexCoords = false;
                useShader = useBones ? shaders.bones_color : shaders.color;
            }

            compileShader();
            // On a failed link the unlit generic program is used with no texture.
            if ((useShader == shaders.none) || (shaderProgram.programID == myShaderProg.kProgramFailID)) {
                // fall back to the generic shader if linking failed
                useShader = shaders.genericShaderNoLights;
                useTexCoords = false;
                textureIndexDiffuse = -1;
                compileShader();
            }
            return;
        }

        // Lit path. The tree branches first on the diffuse texture, then card alpha, then
        // reflection, then normal mapping, then plain colours; within each branch the normal,
        // specular and shininess maps pick the most specific program. Card programs, which all
        // blend, are preferred in the diffuse branch when a card alpha texture is bound and
        // specular is on, and without a diffuse map the card alpha texture alone is enough.
        if (textureIndexDiffuse >= 0) {
            // diffuse texture...
            if (textureIndexNormals >= 0) {
                // diffuse + normal mapping [+ shininess] [+ emission map]
                if (textureIndexSpecular >= 0) {
                    // diffuse + normal mapping [+ shininess] + specular color map
                    if (useSpecular && (textureIndexCardAlpha >= 0)) {
                        // With a shininess map the card shine program is chosen even when an
                        // emission map exists; emission only counts without one.
                        if (textureIndexShininess >= 0)
                            useShader = shaders.card_diffuse_normal_spec_shine;
                        else {
                            if (textureIndexEmission >= 0)
                                useShader = shaders.card_diffuse_emission_normal_spec;
                            else
                                useShader = shaders.card_diffuse_normal_spec;
                        }
                        useBlending = nonAlphaBlending = true;
                    } else if (useSpecular && (material.materialReflect != 0) && useBackground) {
                        // Reflection here needs specular, a nonzero reflect value and a usable
                        // background.
                        if (textureIndexShininess >= 0) {
                            if (useBones)
                                useShader = shaders.bones_reflect_diffuse_normal_spec_shine;
                            else
                                useShader = shaders.reflect_diffuse_normal_spec_shine;
                        } else {
                            if (useBones)
                                useShader = shaders.bones_reflect_diffuse_normal_spec;
                            else
                                useShader = shaders.reflect_diffuse_normal_spec;
                        }
                    } else if (textureIndexShininess >= 0) {
                        // diffuse + normal mapping + shininess/specular color maps [+ emission map]
                        if (textureIndexEmission >= 0)
                            useShader = shaders.diffuse_emission_normal_spec_shine;
                        else if (useBones)
                            useShader = shaders.bones_diffuse_normal_spec_shine;
                        else
                            useShader = shaders.diffuse_normal_spec_shine;
                    } else if (material.shaderType == shaderRequest.alphaOnly) {
                        // alpha-only normal mapping
                        useShader = shaders.alpha_normal_spec;
                    } else if (textureIndexEmission >= 0) {
                        // diffuse + normal mapping + specular color map + emission map
                        useShader = shaders.diffuse_emission_normal_spec;
                    } else if (useBones) {
                        // basic normal mapping
                        useShader = shaders.bones_diffuse_normal_spec;
                    } else {
                        // basic normal mapping
                        useShader = shaders.diffuse_normal_spec;
                    }
                } else if (useSpecular && (textureIndexCardAlpha >= 0)) {
                    // card shader uses the card alpha texture
                    useShader = shaders.card_diffuse_normal;
                    useBlending = nonAlphaBlending = true;
                } else if (useSpecular) {
                    // basic normal mapping
                    if ((material.materialReflect != 0) && useBackground) {
                        // normalRatio only changes the choice here, for reflective normal-mapped
                        // diffuse materials, and setUniforms then sends materialNormalMapRatio.
                        if (material.shaderType == shaderRequest.normalRatio) {
                            useShader = shaders.reflect_diffuse_normal_ratio;
                        } else {
                            if (useBones)
                                useShader = shaders.bones_reflect_diffuse_normal;
                            else
                                useShader = shaders.reflect_diffuse_normal;
                        }
                    } else if (material.shaderType == shaderRequest.alphaOnly){
                        // alpha-only normal mapping
                        useShader = shaders.alpha_normal;
                    } else {
                        if (useBones)
                            useShader = shaders.bones_diffuse_normal;
                        else
                            useShader = shaders.diffuse_normal;
                    }
                } else {
                    // Without specular, the reflection, alphaOnly and card options are all
                    // skipped.
                    useShader = shaders.diffuse_normal_noSpec;
                }
            } else if (textureIndexSpecular >= 0) {
                // diffuse + specular map [+ shininess]
                if (useSpecular && (textureIndexCardAlpha >= 0)) {
                    // card shader uses the card alpha texture
                    useShader = shaders.card_diffuse_spec;
                    useBlending = nonAlphaBlending = true;
                } else if (useSpecular && (material.materialReflect != 0) && useBackground) {
                    if (useBones)
                         useShader = shaders.bones_reflect_diffuse_spec;
                    else
                         useShader = shaders.reflect_diffuse_spec;
                } else {
                    if (useBones)
                        useShader = shaders.bones_diffuse_spec;
                    else
                        useShader = shaders.diffuse_spec;
                }
            } else {
                // twoColor and twoColorFlip select the coloured card program, which setUniforms
                // feeds with the primary and alternate colours.
                if (useSpecular && (textureIndexCardAlpha >= 0)) {
                    if ((material.shaderType == shaderRequest.twoColor) ||
                            (material.shaderType == shaderRequest.twoColorFlip))
                        useShader = shaders.card_color_diffuse;
                    else
                        useShader = shaders.card_diffuse;
                    useBlending = nonAlphaBlending = true;
                } else if (useSpecular && (material.materialReflect != 0) && useBackground) {
                    if (useBones)
                        useShader = shaders.bones_reflect_diffuse;
                    else
                        useShader = shaders.reflect_diffuse;
                } else if (useSpecular && (material.shaderType == shaderRequest.translucent)) {
                    // translucent is honoured only for diffuse-only materials with specular and no
                    // usable reflection.
                    useShader = shaders.translucent;
                    useBlending = nonAlphaBlending = true;
                } else if (useSpecular) {
                    if (useBones)
                        useShader = shaders.bones_diffuse;
                    else
                        useShader = shaders.diffuse;
                } else {
                    // suppressInvertNormals picks the no-normalize variant; setUniforms also
                    // passes false to createNormalMatrix for such materials.
                    if (material.suppressInvertNormals)
                        useShader = shaders.diffuse_noSpec_noNormalize;
                    else
                        useShader = shaders.diffuse_noSpec;
                }
            }
        } else if (textureIndexCardAlpha >= 0) {
            // Without a diffuse map a card alpha texture alone selects a card program; the normal
            // variants need both a normal map and specular, otherwise plain card is used.
            if ((textureIndexNormals >= 0) && useSpecular) {
                if (textureIndexSpecular >= 0) {
                    if (textureIndexShininess >= 0)
                        useShader = shaders.card_normal_spec_shine;
                    else
                        useShader = shaders.card_normal_spec;
                } else
                    useShader = shaders.card_normal;
            } else
                useShader = shaders.card;
            useBlending = nonAlphaBlending = true;
        } else if ((material.materialReflect != 0) && useBackground) {
            // is reflective mapping
            if (textureIndexNormals >= 0) {
                if (textureIndexSpecular >= 0) {
                    if (textureIndexShininess >= 0)
                        useShader = shaders.reflect_normal_spec_shine;
                    else {
                        if (useBones)
                            useShader = shaders.bones_reflect_normal_spec;
                        else
                            useShader = shaders.reflect_normal_spec;
                    }
                } else {
                    if (useBones)
                        useShader = shaders.bones_reflect_normal;
                    else
                        useShader = shaders.reflect_normal;
                }
            } else {
                // With no map to sample, the reflection is drawn with UVs marked unused.
                useTexCoords = false;
                if (useBones)
                    useShader = shaders.bones_reflect_noMaps;
                else
                    useShader = shaders.reflect_noMaps;
            }
        } else if ((textureIndexNormals >= 0) && useSpecular) {
            // is normal mapping
            if ((textureIndexShininess >= 0) && (textureIndexSpecular >= 0))
                useShader = shaders.normal_spec_shine;
            else if (textureIndexSpecular >= 0)
                useShader = shaders.normal_spec;
            else {
                if (useBones)
                    useShader = shaders.bones_normal;
                else
                    useShader = shaders.normal;
            }
        } else {
            // basic colors
            useTexCoords = false;
            // Plain colours: specOnly draws specular only and blends; otherwise shininess decides
            // between the specular and no-specular colour programs.
            if (useSpecular) {
                if (material.shaderType == shaderRequest.specOnly) {
                    // specular-only effect
                    useOnlySpecular = useBlending = nonAlphaBlending = true;
                    useShader = shaders.noMaps_specOnly;
                } else if (useBones)
                    useShader = shaders.bones_noMaps;
                else
                    useShader = shaders.noMaps;
            } else
                useShader = shaders.noMaps_noSpec;
        }

        // Fetched before compiling because isCardShader is read next; compileShader fetches the
        // same slot again.
        shaderProgram = shaderList[shaderInt(useShader)];
        // card textures are only used by card shaders
        if (!shaderProgram.isCardShader) textureIndexCardAlpha = textureIndexCardNormal = -1;
        
        compileShader();
        // If the tree produced no program or its link failed, a generic program takes over: the
        // lit one, with specular forced on, while lighting and normals remain, otherwise the unlit
        // one. Every texture slot and UVs are dropped, and makeReady returns early for either
        // generic program, so this choice is kept.
        if ((useShader == shaders.none) || (shaderProgram.programID == myShaderProg.kProgramFailID)) {
            // fall back to a generic shader if linking failed
            if (useLighting && useNormals) {
                useShader = shaders.genericShaderLighting;
                useSpecular = true;
            } else {
                useShader = shaders.genericShaderNoLights;
                useLighting = useNormals = false;
            }
            textureIndexBackground = textureIndexBackground2D = -1;
            textureIndexDiffuse = textureIndexEmission = -1;
            textureIndexNormals = textureIndexSpecular = textureIndexShininess = -1;
            textureIndexCardNormal = textureIndexCardAlpha = -1;
            useTexCoords = false;
            compileShader();
        }
    } // end of chooseShader()

    /**
     * Checks whether the current choice still fits and re-runs chooseShader when it does not. Each
     * check compares a current input with the value stored on the last call, resets to none on a
     * difference and stores the new value: light setup, bones, UVs, normals, whether reflect and
     * refract are zero, and the ready count and index of every texture slot. Texture-only programs
     * are re-matched to the UV matrix and colour, and a program flagged by a background change is
     * compiled again.
     */
    public void makeReady(renderer engine, mdlModel model, mdlGroup grp, boolean isMultipass) {
        // no need to mess with any of this if it's already using a generic shader!
        if ((useShader == shaders.genericShaderNoLights) ||
                (useShader == shaders.genericShaderLighting)) return;
        mdlMesh mesh = model.meshArray[grp.meshIndex];
        mdlMaterial material = model.materialArray[grp.materialIndex];

        // The single-light card program fits only while exactly one light with spot exponent 0 is
        // active; a change either way forces re-selection.
        if (engine.activeLights.lightShaderNum != 1 ||
                engine.activeLights.lightShaderSpotExponent[0] != 0) {
            // active lights can change with every bitmap change!
            if (useShader == shaders.card_bones_1light) setNullShader(); // flip to multiple lights
        } else
            if (useShader == shaders.card_bones) setNullShader(); // flip to single light

        // useBones here is the value the last chooseShader set and previousBones the one seen by
        // the last makeReady; a difference re-selects.
        if (useBones != previousBones) setNullShader();
        previousBones = useBones;

        // UVs and normals are tracked by whether the mesh has the buffer at all, not by the buffer
        // id.
        if ((mesh.uvBufferID != 0) != previousTexCoords) setNullShader();
        previousTexCoords = (mesh.uvBufferID != 0);

        if ((mesh.normalBufferID != 0) != previousNormals) setNullShader();
        previousNormals = (mesh.normalBufferID != 0);

        // Blending is recomputed on every call without re-selection, so changing alpha only
        // toggles blending: alpha 1 with no forced blending gives false, alpha 0.5 gives true.
        useBlending = (nonAlphaBlending || (material.materialAlpha != 1));

        // Only crossing zero matters, since chooseShader tests these values only against zero:
        // reflect 0.3 to 0.5 keeps the program, 0 to 0.2 re-selects.
        if ((material.materialReflect == 0) != (previousReflect == 0)) setNullShader();
        previousReflect = material.materialReflect;

        if ((material.materialRefractiveIndex == 0) != (previousRefract == 0)) setNullShader();
        previousRefract = material.materialRefractiveIndex;

        // Because active3DSampler is static and another instance may have changed it since, the
        // sampler is resolved again from this material before the checks below and the following
        // setUniforms.
        active3DSampler = activeBackground;
        activeReflectUsed = false;
        if (useNormals)
            activeReflection.textureIndex = material.getTexture(mdlMaterial.targetMap.reflect);
        else
            activeReflection.textureIndex = -1;
        if (activeReflection.textureIndex >= 0) {
            active3DSampler = activeReflection;
            activeReflectUsed = true;
            activeReflection.sampleType = material.reflectType;
            activeReflection.matrix = material.reflectMatrix;
        }

        // A reflection or background texture is watched only for background requests and for
        // reflective, refractive or card materials. A new ready count re-selects, as does a
        // sampler index that neither background slot holds, which is the case while chooseShader
        // could not yet record it.
        if ((material.shaderType == shaderRequest.background) || ((active3DSampler.textureIndex >= 0) &&
                ((material.materialReflect != 0) || (material.materialRefractiveIndex != 0) ||
                categoryIsCard(material.shaderCat)))) {
            int readyCount1 = textures.getReadyCount(active3DSampler.textureIndex);
            if ((readyCount1 != previousReadyCountReflect) ||
                 (textureIndexBackground != active3DSampler.textureIndex &&
                 textureIndexBackground2D != active3DSampler.textureIndex)) {
                // just loaded... need to recompile!
                setNullShader();
                previousReadyCountReflect = readyCount1;
            }
        }

        // Background requests are skipped because chooseShader moves their diffuse texture out of
        // the diffuse slot, so the index check below would never match.
        int textureIndex2 = (material.shaderType == shaderRequest.background) ? -1 :
                material.getTexture(mdlMaterial.targetMap.diffuse);
        if (textureIndex2 >= 0) {
            int readyCount2 = textures.getReadyCount(textureIndex2);
            // A new ready count, or a mismatch with the index chooseShader kept, forces
            // re-selection; the index differs when textures.getTexture still returned null at
            // selection time.
            if ((readyCount2 != previousReadyCountDiffuse) || (textureIndexDiffuse != textureIndex2)) {
                // just loaded... need to recompile!
                setNullShader();
                previousReadyCountDiffuse = readyCount2;
                // Once the diffuse texture is ready, a material asking for an alpha check gets it
                // once: an alpha channel makes its culling translucent and sets suppressDepth, and
                // the flag is cleared either way. This edits the material in model.materialArray,
                // so every group using that material index sees the change.
                if (material.checkTextureForAlpha && (textures.getState(textureIndex2) ==
                        textures.textureState.readyToRender))
                {
                    if (textures.textureHasAlpha(textureIndex2)) {
                        material.culling = mdlMaterial.cullType.translucent;
                        material.suppressDepth = true;
                    }
                    material.checkTextureForAlpha = false;
                }
            }
        }

        // Emission, specular, shininess and normal maps follow the same rule as the diffuse map,
        // each with its own stored ready count.
        textureIndex2 = material.getTexture(mdlMaterial.targetMap.emission);
        if (textureIndex2 >= 0) {
            int readyCount2 = textures.getReadyCount(textureIndex2);
            if ((readyCount2 != previousReadyCountEmission) || (textureIndexEmission != textureIndex2)) {
                // just loaded... need to recompile!
                setNullShader();
                previousReadyCountEmission = readyCount2;
            }
        }

        textureIndex2 = material.getTexture(mdlMaterial.targetMap.specular);
        if (textureIndex2 >= 0) {
            int readyCount2 = textures.getReadyCount(textureIndex2);
            if ((readyCount2 != previousReadyCountSpecular) || (textureIndexSpecular != textureIndex2)) {
                // just loaded... need to recompile!
                setNullShader();
                previousReadyCountSpecular = readyCount2;
            }
        }

        textureIndex2 = material.getTexture(mdlMaterial.targetMap.shininess);
        if (textureIndex2 >= 0) {
            int readyCount2 = textures.getReadyCount(textureIndex2);
            if ((readyCount2 != previousReadyCountShininess) || (textureIndexShininess != textureIndex2)) {
                // just loaded... need to recompile!
                setNullShader();
                previousReadyCountShininess = readyCount2;
            }
        }

        textureIndex2 = material.getTexture(mdlMaterial.targetMap.normals);
        if (textureIndex2 >= 0) {
            int readyCount2 = textures.getReadyCount(textureIndex2);
            if ((readyCount2 != previousReadyCountNormals) || (textureIndexNormals != textureIndex2)) {
                // just loaded... need to recompile!
                setNullShader();
                previousReadyCountNormals = readyCount2;
            }
        }

        // Card textures are shared statics, so their ready counts are watched for every card-face
        // material; only the count matters here, not the index.
        if (categoryIsCard(material.shaderCat)) {
            if (cardTextureIndexAlpha >= 0) {
                int readyCount2 = textures.getReadyCount(cardTextureIndexAlpha);
                if (readyCount2 != previousReadyCountCardAlpha) {
                    // just loaded... need to recompile!
                    setNullShader();
                    previousReadyCountCardAlpha = readyCount2;
                }
            }
            if (cardTextureIndexNormal >= 0) {
                int readyCount2 = textures.getReadyCount(cardTextureIndexNormal);
                if (readyCount2 != previousReadyCountCardNormal) {
                    // just loaded... need to recompile!
                    setNullShader();
                    previousReadyCountCardNormal = readyCount2;
                }
            }
        }

        // if this a texture shader then check that the UV Matrix is still applicable...
        if ((useShader != shaders.none) && ((useShader == shaders.texture) ||
                (useShader == shaders.color_texture) || (useShader == shaders.scale_texture))) {
            // Texture-only programs are re-matched on every call without a full re-selection: UV
            // entries 0 and 4 both 1 with a white colour give texture, with another colour
            // color_texture, and any other UV scale gives scale_texture, so entry 0 at 0.5 gives
            // scale_texture whatever the colour.
            if ((material.uvMatrix.matrix[0] == 1) && (material.uvMatrix.matrix[4] == 1)) {
                if ((material.materialDiffuse[0] == 1) && (material.materialDiffuse[1] == 1) &&
                        (material.materialDiffuse[2] == 1))
                    useShader = shaders.texture;
                else
                    useShader = shaders.color_texture;
            } else {
                useShader = shaders.scale_texture;
            }
            // The table entry is refreshed for the possibly changed choice; after this block, a
            // none left by the checks above runs chooseShader, and otherwise a program flagged by
            // setBackgroundShader is compiled again.
            shaderProgram = shaderList[shaderInt(useShader)];
            compileShader();
        }

        // if shaderProgram is null then a recompile is needed
        if (useShader == shaders.none)
            chooseShader(engine, model, grp, isMultipass);
        // if backgroundChanged is true then a recompile is needed
        else if ((shaderProgram != null) && (shaderProgram.backgroundChanged))
            compileShader();
    }

    /**
     * Sends every uniform the chosen program needs for one group, picking each by the program's
     * flags and name: matrices, UV matrix, background or reflection data, time, lighting products
     * and colours. shaderProgram must be non-null, and the shared active3DSampler must still hold
     * what makeReady set for this group.
     */
    public void setUniforms(renderer engine, mdlModel model, mdlGroup grp, boolean isMultipass, boolean invertable) {
        camera camera1 = engine.activeCamera;
        lighting lights = engine.activeLights;

        mdlMaterial material = model.materialArray[grp.materialIndex];
        int lightShaderNum;
        float alphaMin;
        // Colours are scaled by this factor: materialMultiplier times materialAlpha when
        // premultiplied, materialMultiplier alone otherwise, so multiplier 0.8 and alpha 0.5 give
        // 0.4 premultiplied and 0.8 otherwise.
        float alpha = material.materialMultiplier * (premultiplied ? material.materialAlpha : 1);

        boolean useSingleLight = (useShader == shaders.card_bones_1light);
        // Bones programs get only the projection matrix in this block. The card_bones programs,
        // not flagged useBones, get the whole card bone array: 52 matrices from cardBones2 when
        // the renderer uses the last half, otherwise 52 or all 104 from cardBones depending on the
        // split, matching the 832 or 1664 floats allocated in classInit.
        if (shaderProgram.useBones) {
            shaderProgram.setVariableMatrix4(shaderConstants.constantTypes.projMatrix, camera1.envProjectionMatrix);
        } else if ((useShader == shaders.card_bones) || (useShader == shaders.card_bones_1light) ||
            (useShader == shaders.card_bones_shadow)) {
            // these shaders don't use a bone index array, rather the whole matrix array is sent
            if (myRender.customUsingLastHalf)
                shaderProgram.setVariableMatrix4Array(shaderConstants.constantTypes.boneMatrix, 52, cardBones2);
            else
                shaderProgram.setVariableMatrix4Array(shaderConstants.constantTypes.boneMatrix,
                    myRender.customMustBeSplit ? 52 : 104, cardBones);
            shaderProgram.setVariableMatrix4(shaderConstants.constantTypes.projMatrix, camera1.envProjectionMatrix);
        } else {
            // Programs using normals also get the normal matrix, lasers skipping only the
            // modelview matrix, and every program in this block gets the MVP matrix.
            if (useNormals) {
                if ((useShader != shaders.laser) && (useShader != shaders.laser_texture))
                    shaderProgram.setVariableMatrix4(shaderConstants.constantTypes.mvMatrix, camera1.envModelviewMatrix);
                shaderProgram.setVariableMatrix3(shaderConstants.constantTypes.normalMatrix,
                    camera1.createNormalMatrix(invertable && !material.suppressInvertNormals));
            }
            shaderProgram.setVariableMatrix4(shaderConstants.constantTypes.mvpMatrix, camera1.createMVPMatrix());
        }
        if (shaderProgram.useUVMatrix) {
            // Card-face materials drawn with a non-card program, or with the plain card program,
            // take the default UV matrix only when both card textures are bound; other card
            // programs and non-card materials use the material's UV matrix.
            if (categoryIsCard(material.shaderCat) && (!shaderProgram.isCardShader || (useShader == shaders.card))) {
                if ((textureIndexCardAlpha >= 0) && (textureIndexCardNormal >= 0))
                    shaderProgram.setVariableMatrix3(shaderConstants.constantTypes.uvMatrix, uvDefaultMatrix);
                else // without both card textures the material's UV matrix is used
                    shaderProgram.setVariableMatrix3(shaderConstants.constantTypes.uvMatrix, material.uvMatrix);
            } else {
                shaderProgram.setVariableMatrix3(shaderConstants.constantTypes.uvMatrix, material.uvMatrix);
            }
        }

        // uni_BackType is the x,y values sent to the 3D backgrounds and reflections
        // 0 is the backType, 1 is the mirror type
        uni_BackType[0] = uni_BackType[1] = active3DSampler.sampleType.ordinal();
        // Image samplers with an effect get a negative type so one value carries both facts:
        // ordinal 1 becomes -2. The mirror value follows only when the material sets reflectBgFX,
        // otherwise it keeps the plain ordinal.
        if (active3DSampler.effect != sample3D.effects.none) {
            if (uni_BackType[0] < 3) {
                // image backgrounds with an effect get a negative background type
                uni_BackType[0] = -(uni_BackType[0] + 1.0f);
                if (material.reflectBgFX) uni_BackType[1] = uni_BackType[0];
            }
        }

        // The background program gets colours, brightness, type, time and the data vector from the
        // active sampler.
        if (useShader == shaders.background) {
            shaderProgram.setVariableVec3(shaderConstants.constantTypes.backColor1, active3DSampler.color1);
            shaderProgram.setVariableVec3(shaderConstants.constantTypes.backColor2, active3DSampler.color2);
            shaderProgram.setVariableFloat(shaderConstants.constantTypes.backBrightness, (float) active3DSampler.brightness);
            shaderProgram.setVariableVec2(shaderConstants.constantTypes.backType, uni_BackType);
            shaderProgram.setVariableFloat(shaderConstants.constantTypes.backTime, getBackgroundTime(engine));
            shaderProgram.setVariableVec4(shaderConstants.constantTypes.backData, active3DSampler.shaderSpecs);
            // For plasma backgrounds the data vector is rewritten from the scaled time; a time of
            // 3 gives -6, -1.5 and 0.75.
            if (active3DSampler.sampleType == sample3D.sampleTypes.plasma) {
                float time = getBackgroundTime(engine);
                active3DSampler.shaderSpecs[0] = -2.0f * time;
                active3DSampler.shaderSpecs[1] = -0.5f * time;
                active3DSampler.shaderSpecs[2] = 0.25f * time;
            }
        } else if (shaderProgram.useCubeMatrix) {
            if (shaderProgram.useCubeMatrix)
                shaderProgram.setVariableMatrix3(shaderConstants.constantTypes.cubeMatrix, active3DSampler.matrix);
            // Card programs lose their reflection when there is nothing to reflect, judged by the
            // same test as useBackground in chooseShader; the other cube-matrix programs are
            // chosen only when useBackground holds.
            float reflect = material.materialReflect;
            if ((reflect != 0) && shaderProgram.isCardShader && ((activeReflectUsed ?
                    ((textureIndexBackground >= 0) || (textureIndexBackground2D >= 0)) :
                    (active3DSampler.sampleType == sample3D.sampleTypes.cubeMap) ? (textureIndexBackground >= 0) :
                    ((active3DSampler.sampleType != sample3D.sampleTypes.spherical &&
                      active3DSampler.sampleType != sample3D.sampleTypes.texture2D &&
                      active3DSampler.sampleType != sample3D.sampleTypes.reflect2D) || (textureIndexBackground2D >= 0))) == false))
                // nothing to reflect on the card
                reflect = 0;
            float brightness = (float) active3DSampler.brightness;
            shaderProgram.setVariableVec2(shaderConstants.constantTypes.backType, uni_BackType);
            shaderProgram.setVariableVec3(shaderConstants.constantTypes.backColor1, active3DSampler.color1);
            shaderProgram.setVariableVec3(shaderConstants.constantTypes.backColor2, active3DSampler.color2);
            shaderProgram.setVariableFloat(shaderConstants.constantTypes.backTime, getBackgroundTime(engine));
            shaderProgram.setVariableVec4(shaderConstants.constantTypes.backData, active3DSampler.shaderSpecs);
            // The plasma reflection programs take one combined factor; brightness 0.8,
            // materialAlpha 0.5 and reflect 0.5 give 0.2.
            if ((useShader == shaders.plasma_reflect) || (useShader == shaders.plasma_reflect_normal) ||
                (useShader == shaders.bones_reflect_plasma) || (useShader == shaders.bones_reflect_plasma_normal)) {
                shaderProgram.setVariableFloat(shaderConstants.constantTypes.backBrightAlphaReflect,
                    brightness * material.materialAlpha * reflect);
            } else if (shaderProgram.isCardShader) {
                // Card programs get reflect, brightness and their product separately, without
                // alpha.
                shaderProgram.setVariableFloat(shaderConstants.constantTypes.reflect, reflect);
                shaderProgram.setVariableFloat(shaderConstants.constantTypes.backBrightness, brightness);
                shaderProgram.setVariableFloat(shaderConstants.constantTypes.backBrightReflect, brightness * reflect);
            } else if (shaderProgram.useRefract) {
                // Refraction sends the inverse index, so 1.5 becomes about 0.667, plus brightness
                // times alpha without reflect.
                shaderProgram.setVariableFloat(shaderConstants.constantTypes.refract, 1.0f / material.materialRefractiveIndex);
                shaderProgram.setVariableFloat(shaderConstants.constantTypes.reflect, reflect);
                shaderProgram.setVariableFloat(shaderConstants.constantTypes.backBrightAlpha, brightness * material.materialAlpha);
            } else {
                // The remaining cube-matrix programs, the reflect ones included, get reflect,
                // brightness and brightness times alpha times reflect.
                shaderProgram.setVariableFloat(shaderConstants.constantTypes.reflect, reflect);
                shaderProgram.setVariableFloat(shaderConstants.constantTypes.backBrightness, brightness);
                shaderProgram.setVariableFloat(shaderConstants.constantTypes.backBrightAlphaReflect, brightness * material.materialAlpha * reflect);
            }
        }

        // The expand amount is model-wide, so every group of the model expands by the same amount.
        if ((useShader == shaders.expand_noMaps) || (useShader == shaders.expand_reflect_noMaps)) {
            shaderProgram.setVariableFloat(shaderConstants.constantTypes.expand, model.shaderParameter1);
        }

        if (shaderProgram.useTiming) {
            // Timed effects run at their own rates: with clockTime 50, drippingRain and noiseWave
            // programs get 10, smoke programs 8 and the rest, plasma included, 50.
            double timeScale = 1;
            if ((useShader == shaders.drippingRain) || (useShader == shaders.bones_drippingRain) ||
                    (useShader == shaders.card_noiseWave) || (useShader == shaders.noiseWave))
                timeScale = 0.2;
            else if ((useShader == shaders.smoke) || (useShader == shaders.card_solidSmoke) ||
                    (useShader == shaders.smoke_solid))
                timeScale = 0.16;
            shaderProgram.setVariableFloat(shaderConstants.constantTypes.time, (float) (timeScale * engine.clockTime));
        }
        // The single-light card program gets one position and attenuation; every other lit program
        // gets arrays sized by the active light count, which must not exceed eight for the product
        // buffer.
        if (useLighting) {
            lightShaderNum = lights.lightShaderNum;
            if (useSingleLight) {
                shaderProgram.setVariableVec3(shaderConstants.constantTypes.lightPos, lights.lightShaderPosition);
                shaderProgram.setVariableVec3(shaderConstants.constantTypes.attenuation, lights.lightShaderAttenuation);
            } else {
                // A specular-only program without specular, such as refraction with zero
                // shininess, is told there are no lights.
                if (useOnlySpecular && !useSpecular)
                    shaderProgram.setVariableInt(shaderConstants.constantTypes.numLights, 0); // lights become irrelevant...
                else
                    shaderProgram.setVariableInt(shaderConstants.constantTypes.numLights, lightShaderNum);
                shaderProgram.setVariableVec3Array(shaderConstants.constantTypes.lightPos, lightShaderNum, lights.lightShaderPosition);
                shaderProgram.setVariableVec3Array(shaderConstants.constantTypes.attenuation, lightShaderNum, lights.lightShaderAttenuation);
                shaderProgram.setVariableFloatArray(shaderConstants.constantTypes.spotCutoff, lightShaderNum, lights.lightShaderSpotCosCutoff);
                shaderProgram.setVariableFloatArray(shaderConstants.constantTypes.spotExponent, lightShaderNum, lights.lightShaderSpotExponent);
                shaderProgram.setVariableVec3Array(shaderConstants.constantTypes.spotDirection, lightShaderNum, lights.lightShaderSpotDir);
            }

            // only set the diffuse and ambient values if necessary
            if (!useOnlySpecular) {
                // Ambient is the light ambient times the material ambient times alpha, plus
                // emission times alpha unless an emission program receives emission separately;
                // light ambient 0.2, material ambient 0.5, alpha 0.4 and emission 0.1 give 0.04
                // plus 0.04, 0.08. The coloured card programs skip the material ambient and
                // emission.
                if ((useShader == shaders.card_color_diffuse) || (useShader == shaders.card_bones) ||
                        (useShader == shaders.card_bones_1light)) {
                    // cards do not use materialAmbient
                    lightShaderAmbient[0] = lights.lightShaderAmbient[0] * alpha;
                    lightShaderAmbient[1] = lights.lightShaderAmbient[1] * alpha;
                    lightShaderAmbient[2] = lights.lightShaderAmbient[2] * alpha;
                } else  {
                    lightShaderAmbient[0] = lights.lightShaderAmbient[0] *
                            material.materialAmbient[0] * alpha;
                    lightShaderAmbient[1] = lights.lightShaderAmbient[1] *
                            material.materialAmbient[1] * alpha;
                    lightShaderAmbient[2] = lights.lightShaderAmbient[2] *
                            material.materialAmbient[2] * alpha;
                    if ((useShader == shaders.diffuse_emission_normal_spec) ||
                            (useShader == shaders.card_diffuse_emission_normal_spec) ||
                            (useShader == shaders.diffuse_emission_normal_spec_shine)) {
                        // materialEmission is sent as a separate uniform
                        lightShaderEmission[0] = material.materialEmission[0] * alpha;
                        lightShaderEmission[1] = material.materialEmission[1] * alpha;
                        lightShaderEmission[2] = material.materialEmission[2] * alpha;
                        shaderProgram.setVariableVec3(shaderConstants.constantTypes.emission, lightShaderEmission);
                    } else {
                        // otherwise the emission value is added to the ambient
                        lightShaderAmbient[0] += material.materialEmission[0] * alpha;
                        lightShaderAmbient[1] += material.materialEmission[1] * alpha;
                        lightShaderAmbient[2] += material.materialEmission[2] * alpha;
                    }
                }
                shaderProgram.setVariableVec3(shaderConstants.constantTypes.ambient, lightShaderAmbient);
                // diffuse product per light, three values each
                for (int l = 0; l < lightShaderNum; l++) {
                    // Diffuse products fill three floats per light in the shared buffer, which the
                    // specular loop below overwrites, so the diffuse uniform has to be sent before
                    // that loop runs.
                    if ((useShader == shaders.card_color_diffuse) || (useShader == shaders.card_bones) ||
                            (useShader == shaders.card_bones_1light)) {
                        // cards do not use materialDiffuse; only lightShaderDiffuse
                        lightShaderProduct[l * 3 + 0] = lights.lightShaderDiffuse[l * 3 + 0] * alpha;
                        lightShaderProduct[l * 3 + 1] = lights.lightShaderDiffuse[l * 3 + 1] * alpha;
                        lightShaderProduct[l * 3 + 2] = lights.lightShaderDiffuse[l * 3 + 2] * alpha;
                    } else {
                        lightShaderProduct[l * 3 + 0] = lights.lightShaderDiffuse[l * 3 + 0] *
                                material.materialDiffuse[0] * alpha;
                        lightShaderProduct[l * 3 + 1] = lights.lightShaderDiffuse[l * 3 + 1] *
                                material.materialDiffuse[1] * alpha;
                        lightShaderProduct[l * 3 + 2] = lights.lightShaderDiffuse[l * 3 + 2] *
                                material.materialDiffuse[2] * alpha;
                    }
                }
                if (useSingleLight)
                    shaderProgram.setVariableVec3(shaderConstants.constantTypes.diffuse, lightShaderProduct);
                else
                    shaderProgram.setVariableVec3Array(shaderConstants.constantTypes.diffuse, lightShaderNum, lightShaderProduct);
            }

            // Specular products are light specular times material specular times alpha; a
            // specular-only program gets them with shininess even when useSpecular is off.
            if (useSpecular || useOnlySpecular) {
                for (int l = 0; l < lightShaderNum; l++) {
                    lightShaderProduct[l * 3 + 0] = lights.lightShaderSpecular[l * 3 + 0] *
                            material.materialSpecular[0] * alpha;
                    lightShaderProduct[l * 3 + 1] = lights.lightShaderSpecular[l * 3 + 1] *
                            material.materialSpecular[1] * alpha;
                    lightShaderProduct[l * 3 + 2] = lights.lightShaderSpecular[l * 3 + 2] *
                            material.materialSpecular[2] * alpha;
                }
                if (useSingleLight)
                    shaderProgram.setVariableVec3(shaderConstants.constantTypes.specular, lightShaderProduct);
                else
                    shaderProgram.setVariableVec3Array(shaderConstants.constantTypes.specular, lightShaderNum, lightShaderProduct);
                shaderProgram.setVariableFloat(shaderConstants.constantTypes.shininess, material.materialShininess);
            }
        }

        // Refraction-flagged programs, drippingRain included, get the diffuse colour without alpha
        // scaling.
        if (shaderProgram.useRefract)
            shaderProgram.setVariableVec3(shaderConstants.constantTypes.color, material.materialDiffuse);
        
        // non-lighting flatColor shaders require the materialDiffuse color
        if ((useShader == shaders.color) || (useShader == shaders.color_texture) ||
                (useShader == shaders.bones_color) ||(useShader == shaders.bones_color_texture) ||
                (useShader == shaders.card_shadow) || (useShader == shaders.laser) ||
                (useShader == shaders.bones_laser) || (useShader == shaders.plasma_noLight) ||
                (useShader == shaders.genericShaderNoLights)) {
            // premultiply color by alpha
            float[] color = new float[] {material.materialDiffuse[0] * alpha, material.materialDiffuse[1] * alpha,
                    material.materialDiffuse[2] * alpha, material.materialAlpha};
            // Diffuse (1, 0.5, 0) with alpha factor 0.4 and materialAlpha 0.5 gives (0.4, 0.2, 0,
            // 0.5); the fourth component is the raw materialAlpha.
            shaderProgram.setVariableVec4(shaderConstants.constantTypes.color, color);
            // alphaMin is 0.5 for multipass draws and 0.001 otherwise; among the colour programs
            // only card_shadow and the colour-texture programs receive it.
            if ((useShader == shaders.card_shadow) || (useShader == shaders.color_texture) ||
                    (useShader == shaders.bones_color_texture))
                shaderProgram.setVariableFloat(shaderConstants.constantTypes.alphaMin,
                        isMultipass ? 0.5f : 0.001f);
        } else {
            // Other programs get the raw alpha, except card_bones_shadow and the plasma reflection
            // programs, the latter having alpha folded into their reflection factor.
            if ((useShader != shaders.card_bones_shadow) && (useShader != shaders.plasma_reflect) &&
                    (useShader != shaders.plasma_reflect_normal) && (useShader != shaders.bones_reflect_plasma) &&
                    (useShader != shaders.bones_reflect_plasma_normal))
                shaderProgram.setVariableFloat(shaderConstants.constantTypes.alpha, material.materialAlpha);
            // Non-card programs with a diffuse texture get the same alphaMin rule, except
            // laser_texture and noiseWave.
            if ((textureIndexDiffuse >= 0) && (!shaderProgram.isCardShader) &&
                    (useShader != shaders.laser_texture) && (useShader != shaders.noiseWave)) {
                alphaMin = isMultipass ? 0.5f : 0.001f;
                shaderProgram.setVariableFloat(shaderConstants.constantTypes.alphaMin, alphaMin);
            }
        }
        if (useShader == shaders.reflect_diffuse_normal_ratio)
            shaderProgram.setVariableFloat(shaderConstants.constantTypes.normalRatio, material.materialNormalMapRatio);

        // Card programs get cardType 0 to 3 from the material category only in single-pass draws,
        // plus a trim colour from customData except for the coloured card program, which gets its
        // colours below.
        if (shaderProgram.isCardShader && !isMultipass) {
            switch (material.shaderCat) {
                case cardFront: shaderProgram.setVariableInt(shaderConstants.constantTypes.cardType, 0); break;
                case cardBack: shaderProgram.setVariableInt(shaderConstants.constantTypes.cardType, 1); break;
                case cardPlace: shaderProgram.setVariableInt(shaderConstants.constantTypes.cardType, 2); break;
                case cardShadow: shaderProgram.setVariableInt(shaderConstants.constantTypes.cardType, 3); break;
                default: shaderProgram.setVariableInt(shaderConstants.constantTypes.cardType, 0); break;
            }
            if (useShader != shaders.card_color_diffuse)
                shaderProgram.setVariableVec3(shaderConstants.constantTypes.trimColor, material.customData);
        }
        // card_color_diffuse always takes the diffuse and emission pair, swapped for twoColorFlip;
        // card_bones materials take the same pair only while customData[3] is 0, and otherwise
        // take their trim colour from customData with the diffuse colour as main colour.
        if (!isMultipass && ((useShader == shaders.card_color_diffuse) || (useShader == shaders.card_bones) ||
                (useShader == shaders.card_bones_1light))) {
            // for multi-colored decks, the primary and alt colors are switched
            // for twoColorFlip
            if (((useShader != shaders.card_bones) && (useShader != shaders.card_bones_1light)) ||
                    (material.customData[3] == 0)) {
                if (material.shaderType == shaderRequest.twoColorFlip) {
                    shaderProgram.setVariableVec3(shaderConstants.constantTypes.trimColor, material.materialDiffuse);
                    shaderProgram.setVariableVec3(shaderConstants.constantTypes.color, material.materialEmission);
                } else {
                    shaderProgram.setVariableVec3(shaderConstants.constantTypes.trimColor, material.materialEmission);
                    shaderProgram.setVariableVec3(shaderConstants.constantTypes.color, material.materialDiffuse);
                }
            } else {
                shaderProgram.setVariableVec3(shaderConstants.constantTypes.trimColor, material.customData);
                shaderProgram.setVariableVec3(shaderConstants.constantTypes.color, material.materialDiffuse);
            }
        }

    } // end of setUniforms()

}
