package rendering.core;

/**
 * Maps each constant type to its name by ordinal.
 */
public class shaderConstants
    {
    /**
     * values() copies the array on every call, so one copy serves valueToType.
     */
    private static final constantTypes constantTypes_values[] = constantTypes.values();

    public static int typeToValue (constantTypes type)
        { return type.ordinal(); }


    /**
     * There is no range check. A value outside 0..37 throws ArrayIndexOutOfBoundsException, and 37
     * gives numEntries.
     */
    public static constantTypes valueToType (int value)
        { return constantTypes_values[value]; }


    /**
     * Ordinals index kConstantNames, so a new entry needs its name inserted at the same position
     * in both lists, before numEntries.
     */
    public static enum constantTypes
        {
        /**
         * Enum names and looked-up names need not match: projMatrix finds "projectionMatrix", and
         * trimColor, ordinal 36, finds "uni_TrimColor".
         */
        projMatrix,           // 0: affects vertex
        mvMatrix,             // 1: affects vertex (and normal plane equation)
        mvpMatrix,            // 2: affects vertex
        normalMatrix,         // 3: affects vertex (normal for Gouraud, bump vector for Phong)
        uvMatrix,             // 4: affects texture coordinates
        cubeMatrix,           // 5: affects texture Z coordinate
        boneMatrix,           // 6: affects vertex (building block of mvMatrix) and normal
        color,                // 7: affects color/texture combination
        alpha,                // 8: affects color/texture combination
        alphaMin,             // 9: affects color/texture combination
        reflect,              // 10: affects color/texture combination
        refract,              // 11: affects color/texture combination
        time,                 // 12: affects various fragment functions or geometry
        normalRatio,          // 13: affects strength of bump map
        expand,               // 14: affects vertex (along normal vector)
        attenuation,          // 15: affects lighting
        lightPos,             // 16: affects lighting
        diffuse,              // 17: affects lighting
        specular,             // 18: affects lighting
        ambient,              // 19: affects lighting
        emission,             // 20: affects lighting
        shininess,            // 21: affects lighting
        numLights,            // 22: affects lighting
        spotCutoff,           // 23: affects lighting
        spotExponent,         // 24: affects lighting
        spotDirection,        // 25: affects lighting
        backType,             // 26: affects background fragments
        backData,             // 27: affects background fragments
        backBrightness,       // 28: affects real brightness
        backBrightAlpha,      // 29: affects real brightness
        backBrightAlphaReflect,// 30: affects real brightness
        backBrightReflect,    // 31: affects real brightness
        backColor1,           // 32: affects color/texture combination
        backColor2,           // 33: affects color/texture combination
        backTime,             // 34: affects various fragment functions
        cardType,           // 35: UV type
        trimColor,
        numEntries
        };


    /**
     * Entry i is the name for constantTypes ordinal i. The trailing "" sits at the numEntries
     * index, 37.
     */
    public static String kConstantNames[] = {
    /*0*/	    "projectionMatrix",
    /*1*/		    "mvMatrix",
    /*2*/		    "mvpMatrix",
    /*3*/		    "normalMatrix",
    /*4*/		    "uvMatrix",
    /*5*/		    "cubeMatrix",
    /*6*/	    "boneMatrix",
    /*7*/	    "uni_MatColor",
    /*8*/		    "uni_MatAlpha",
    /*9*/		    "uni_MatMinAlpha",
    /*10*/	    "uni_MatReflect",
    /*11*/       "uni_MatRefract",
    /*12*/       "uni_timing",
    /*13*/       "uni_NormalMapRatio",
    /*14*/       "uni_expand",
    /*15*/       "uni_LightAttenuation",
    /*16*/       "uni_LightPosition",
    /*17*/       "uni_LightDiffuse",
    /*18*/       "uni_LightSpecular",
    /*19*/       "uni_LightAmbient",
    /*20*/       "uni_LightEmission",
    /*21*/       "uni_MatShininess",
    /*22*/       "uni_NumLights",
    /*23*/       "uni_SpotlightCosCutoff",
    /*24*/       "uni_SpotlightExponent",
    /*25*/       "uni_SpotlightDirection",
    /*26*/       "uni_BackType",
    /*27*/       "uni_Customize",
    /*28*/       "uni_BackBrightness",
    /*29*/       "uni_BrightAlpha",
    /*30*/       "uni_BrightAlphaReflect",
    /*31*/       "uni_BrightReflect",
    /*32*/       "uni_BackColor1",
    /*33*/       "uni_BackColor2",
    /*34*/    "uni_BackTime",
    /*35*/    "uni_CardType",
    /*36*/    "uni_TrimColor",
        ""
    };

    }
