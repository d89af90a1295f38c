/*
 * Holds the settings for sampling a background or surface pattern: a sample type, an optional
 * effect, two colors, a texture slot, repeat and customization values and a 3x3 matrix. Changing
 * the type, the customization or the 2D specs through the setters recomputes shaderSpecs, a
 * four-float array whose meaning depends on the type. Writing the public fields directly leaves
 * shaderSpecs stale until one of those setters runs. Sample types and effects convert to and from
 * ints by ordinal, and effect names map to indices through kEffectNames.
 */
package rendering.core;

import rendering.platform.myTexture;

//
// Constructor, list of sample types/effects, named sampling specs
//

public class sample3D
    {

    public enum sampleTypes
        {
        cubeMap,
        spherical,
        texture2D,
        reflect2D,
        gradient,
        checkerboard,
        grid,
        plasma,
        lineWaves,
        spectrum,
            matrix,
        fireflies,
            stars,
            snow,
        numEntries
        }
    public sampleTypes sampleType = sampleTypes.cubeMap;
    private static final sampleTypes sampleTypes_values[] = sampleTypes.values();
    public static int convertSampleTypeToValue (sampleTypes type)
        { return type.ordinal(); }
    /**
     * Out-of-range values, including negatives, return numEntries rather than throwing, so callers
     * must check for it; valid values index the cached values() array.
     */
    public static sampleTypes convertValueToSampleType (int value)
        {
        if (value >= 0 && value < sampleTypes.numEntries.ordinal())
            return sampleTypes_values[value];
        else
            return sampleTypes.numEntries;
        }

    public enum effects
        {
        none,
        drippingRain,
        raindrops,
        ripplingWater,
            snow,
        numEntries
        }
    public effects effect = effects.none;
    private static final effects effects_values[] = effects.values();
    public static int convertEffectToValue (effects effect)
        { return effect.ordinal(); }
    public static effects convertValueToEffect (int value)
        {
        if (value >= 0 && value < effects.numEntries.ordinal())
            return effects_values[value];
        else
            return effects.numEntries;
        }
    /**
     * Returns the index of the effect whose display name equals name exactly and case-sensitively,
     * e.g. "Raindrops" gives 2, or -1 for an empty or unknown name. Only indices 0 to 4 are
     * searched, and name must not be null because length() is called on it.
     */
    public static int convertNameToEffect (String name)
        {
        int index;
        if (name.length() == 0)
            return -1;
        int num = sample3D.convertEffectToValue (sample3D.effects.numEntries);
        for (index=0; index<num; index++)
            {
            if (name.equals (kEffectNames[index]))
                return index;
            }
        return -1;
        }

    public float color1[] = new float [3],color2[] = new float [3];
    public float shaderSpecs[] = new float [4];
    public int textureIndex;
    public double aspectRatio;
    public double numRepeat;
    public double customDensity;
    public double customWeight;
    public boolean customFlag;
    public double brightness;        // real number
    public rendering.math.matrix3x3 matrix;
    /**
     * Display names in effects order; each entry's index must match its effect's ordinal for
     * convertNameToEffect to return the right value.
     */
    public static String kEffectNames[] = {
/*0*/    "None",
/*1*/		    "Dripping Rain",
/*2*/		    "Raindrops",
/*3*/		    "Rippling Water",
/*4*/		    "Snow",
/*5*/            ""
        };


    /**
     * shaderSpecs stays all zero here because setShaderSpecs is not called; it is first filled
     * when a setter runs.
     */
    public sample3D()
        {
        sampleType = sampleTypes.cubeMap;
        effect = effects.none;
        textureIndex = -1;
        aspectRatio = 0;
        numRepeat = 9.75;
        customDensity = 16;
        customWeight = .25;
        customFlag = false;
        color1[2] = color1[1] = color1[0] = 1;
        color2[2] = color2[1] = color2[0] = 1;
        brightness = 1;
        matrix = new rendering.math.matrix3x3();
        shaderSpecs[3] = shaderSpecs[2] = shaderSpecs[1] = shaderSpecs[0] = 0;
        }


    public void dispose()
        {
        }


    public void setSampleType (sampleTypes type)
        {
        sampleType = type;
        setShaderSpecs();
        }

    public void setEffect (effects newEffect)
        { effect = newEffect; }

    public void setCustomization (double density,double weight,boolean flag)
        {
        customDensity = density;
        customWeight = weight;
        customFlag = flag;
        setShaderSpecs();
        }

    /**
     * Only texture2D reads these values in setShaderSpecs, so for other types they are just
     * stored.
     */
    public void setSpecs2D (double repeats,double ratio)
        {
        aspectRatio = ratio;
        numRepeat = repeats;
        if (sampleType == sampleTypes.texture2D)
            setShaderSpecs();
        }

    /**
     * An explicit nonzero aspectRatio wins; otherwise the ratio comes from the texture, e.g. 1024
     * by 512 gives 2.0. It falls back to 1 when there is no texture slot, when the texture is not
     * yet ready to render (getTexture returns null), or when a dimension is zero, which also
     * avoids dividing by zero.
     */
    public double getAspectRatio()
        {
        if (aspectRatio != 0)
            return aspectRatio;
        if (textureIndex < 0)
            return 1;
        myTexture texture = textures.getTexture (textureIndex);
        if (texture == null)
            return 1;
        else
            {
            if (texture.specWidth == 0 || texture.specHeight == 0)
                return 1;
            else
                return texture.specWidth / (double)texture.specHeight;
            }
        }


    /**
     * Types without a case, such as reflect2D and plasma, leave shaderSpecs as it was. With the
     * defaults, texture2D gives 9.75/(2π) ≈ 1.552 in entries 0 and 1 when the ratio is 1. Grid
     * with density 16 and weight .25 gives 16/π ≈ 5.093, then 1/(.25*.49+.005) = 1/.1275 ≈ 7.843,
     * then 2048/(16*7.843) ≈ 16.32.
     */
    private void setShaderSpecs()
        {
        switch (sampleType)
            {
            // Entry 3 carries the type's ordinal in these three cases: 0 for cubeMap, 1 for
            // spherical and 2 for texture2D.
            case cubeMap:
                shaderSpecs[3] = convertSampleTypeToValue (sampleTypes.cubeMap);
                break;

            case spherical:
                shaderSpecs[3] = convertSampleTypeToValue (sampleTypes.spherical);
                break;

            case texture2D:
                shaderSpecs[0] = (float)(numRepeat / (2*Math.PI));
                // The ratio is read when this runs. If the texture is not ready yet, 1 is used and
                // kept until a setter runs again.
                shaderSpecs[1] = shaderSpecs[0] * (float)getAspectRatio();
                shaderSpecs[3] = convertSampleTypeToValue (sampleTypes.texture2D);
                break;

            case gradient:
                shaderSpecs[3] = (customFlag ? 1 : 0);
                break;

            case checkerboard:
                shaderSpecs[0] = (float)(customDensity / Math.PI);
                if (customFlag)
                    {
                    shaderSpecs[1] = (float)(1 / (customWeight * .49 + .005));
                    shaderSpecs[2] = (float)(1 / customDensity / shaderSpecs[1] * 2048);
                    // Entry 2 is kept at least 1. Density 1024 with weight 1 gives
                    // 2048/(1024*2.02) ≈ 0.99, which is raised to 1.
                    if (shaderSpecs[2] < 1)
                        shaderSpecs[2] = 1;
                    shaderSpecs[3] = 1;
                    }
                else
                    {
                    // Without the flag only entries 0, 1 and 3 are written, so entry 2 keeps any
                    // earlier value; density 16 gives 2048/16 = 128.
                    shaderSpecs[1] = (float)(2048 / customDensity);
                    shaderSpecs[3] = 0;
                    }
                break;

            case grid:
                shaderSpecs[0] = (float)(customDensity / Math.PI);
                shaderSpecs[1] = (float)(1 / (customWeight * .49 + .005));
                shaderSpecs[2] = (float)(1 / customDensity / shaderSpecs[1] * 2048);
                if (shaderSpecs[2] < 1)
                    shaderSpecs[2] = 1;
                break;

            case fireflies:
                shaderSpecs[3] = (customFlag ? 1 : 0);
                break;
            }
        }


    }
