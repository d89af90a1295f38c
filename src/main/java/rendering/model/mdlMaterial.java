/*
 * Holds one model material: its lighting colors, scalar surface settings, render flags and six
 * texture slots, and saves and loads them as a tagged block in a model text file. Texture slots
 * hold indices into the shared textures registry. setTexture is the only code that assigns a slot:
 * it registers the new texture and releases the index it replaces, and dispose, copyMaterial and
 * fileRead all go through it. A pending-load latch is raised when a slot gets a texture that is
 * not yet ready, and isWaitingForTextures clears it lazily. fileWrite emits only values that
 * differ from the field defaults, and fileRead applies tags in file order on top of the current
 * field values, so reading into a fresh instance restores the omitted defaults.
 */
package rendering.model;

import rendering.core.sample3D;
import rendering.core.shaderSetup;
import rendering.core.textures;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.math.matrix3x3;

public class mdlMaterial {

  /**
   * Cached copies of the enum value arrays; fileRead uses cullType_values to turn a stored culling
   * ordinal back into a constant without building a new array for each tag.
   */
  private static final targetMap[] targetMap_values = targetMap.values();
  private static final cullType[] cullType_values = cullType.values();
  public static final illumination[] illumination_values = illumination.values();
  
  /**
   * Selects one of the six texture slots in setTexture and getTexture; each constant maps to its
   * own textureIndex field and its own file tag.
   */
  public enum targetMap {
    diffuse,
    emission,
    specular,
    shininess,
    normals,
    reflect
  }

  /**
   * fileWrite stores culling as ordinal() and fileRead maps it back by position, so reordering or
   * inserting constants here changes how existing files load.
   */
  public enum cullType {
    cullBack,
    cullFront,
    translucent,
    transInvert,
    noCull
  }

  public enum illumination {
    colorOn_AmbientOff,
    colorOn_AmbientOn,
    highlight,
    reflection_RayTrace,
    transGlassOn_ReflectRayOn,
    reflectFresnelOnRayOn,
    transRefract_ReflectFresOffRayOn,
    transRefract_ReflectFresOnRayOn,
    reflectOn_RayTraceOff,
    transGlassOn_ReflectRayOff,
    castsShadowsOntoInvisible,
  }

  /**
   * Each two-character tag is packed into an int once, so the read loop can compare reader.readTag
   * with plain ==. The values must stay distinct so the else-if chain in fileRead routes each tag
   * to exactly one field.
   */
  private static int kTagTextureDiffuse = fileString.tagToInt("td");
  private static int kTagTextureEmission = fileString.tagToInt("te");
  private static int kTagTextureSpecular = fileString.tagToInt("ts");
  private static int kTagTextureShininess = fileString.tagToInt("tx");
  private static int kTagTextureNormals = fileString.tagToInt("tn");
  private static int kTagTextureReflect = fileString.tagToInt("tr");
  
  private static int kTagColorAmbient = fileString.tagToInt("ca");
  private static int kTagColorDiffuse = fileString.tagToInt("cd");
  private static int kTagColorSpecular = fileString.tagToInt("cs");
  private static int kTagColorEmission = fileString.tagToInt("ce");
  
  private static int kTagShininess = fileString.tagToInt("se");
  private static int kTagAlpha = fileString.tagToInt("al");
  private static int kTagMultiplier = fileString.tagToInt("mu");
  private static int kTagReflect = fileString.tagToInt("re");
  private static int kTagRefractiveIndex = fileString.tagToInt("ri");
  private static int kTagCulling = fileString.tagToInt("cu");
  private static int kTagReflectType = fileString.tagToInt("rt");

  /**
   * Presence-only flags: fileWrite emits the bare tag when the setting is off its default, and
   * fileRead sets the field when it sees the tag, with no data value.
   */
  private static int kTagSuppressAlpha = fileString.tagToInt("sa");
  private static int kTagSuppressDepth = fileString.tagToInt("sd");
  private static int kTagTextureNoRepeat = fileString.tagToInt("nr");
  private static int kTagTextureIsCubeMap = fileString.tagToInt("ic");

  private static int kTagReflectMatrix = fileString.tagToInt("rm");
  
  /**
   * RGB triples. The constructor fills ambient and diffuse with 1 and specular and emission with
   * 0. fileWrite writes the first three every time, but writes emission only when some channel is
   * nonzero.
   */
  public float[] materialAmbient = new float[3];
  public float[] materialDiffuse = new float[3];
  public float[] materialSpecular = new float[3];
  public float[] materialEmission = new float[3];
  
  /**
   * Four floats that copyMaterial copies but fileWrite does not save.
   */
  public float[] customData = new float[4];
  
  public String materialName = null;
  public shaderSetup shader = new shaderSetup();
  public shaderSetup shaderShadow = null;
  public boolean waitForTextures = false;
  /**
   * Latch raised by either setTexture form when a newly assigned texture is neither readyToRender
   * nor failed, and cleared by isWaitingForTextures once every filled slot has settled.
   */
  private boolean waitingForTextures = false;
  
  /**
   * -1 marks an empty slot. setTexture releases a slot only when it holds something other than -1,
   * and fileWrite skips negative indices when writing paths.
   */
  private int textureIndexDiffuse = -1;
  private int textureIndexEmission = -1;
  private int textureIndexSpecular = -1;
  private int textureIndexShininess = -1;
  private int textureIndexNormals = -1;
  private int textureIndexReflect = -1;

  /**
   * These initializers double as file defaults: fileWrite omits shininess 0, alpha 1, multiplier
   * 1, reflect 0 and refractive index 0. Changing an initializer therefore changes what a fresh
   * material loads when the tag is absent.
   */
  public illumination materialIllumination = illumination.highlight;
  public float materialShininess = 0.0f;
  public float materialAlpha = 1.0f;     // 1.0 = fully opaque
  public float materialMultiplier = 1.0f;
  public float materialReflect = 0.0f;   // reflect intensity
  
  public float materialRefractiveIndex = 0.0f;
  public float materialNormalMapRatio = 1.0f;
  
  /**
   * uvMatrix is copied but not saved; reflectMatrix is saved only when it is not the identity.
   */
  public matrix3x3 uvMatrix = new matrix3x3();
  public matrix3x3 reflectMatrix = new matrix3x3();
  
  public shaderSetup.shaderCategory shaderCat = shaderSetup.shaderCategory.normal;
  public shaderSetup.shaderRequest shaderType = shaderSetup.shaderRequest.normal;
  public cullType culling = cullType.cullBack;
  public sample3D.sampleTypes reflectType = sample3D.sampleTypes.cubeMap;

  public boolean reflectBgFX = false;
  public boolean suppressAlpha = false;
  public boolean suppressDepth = false;
  public boolean suppressInvertNormals = false;
  public boolean checkTextureForAlpha = false;
  public boolean textureRepeat = true;
  public boolean textureMipmap = true;
  public boolean stripUnusedAlpha = false;
  
  /**
   * Sets white ambient and diffuse, black specular and emission, and zeroed customData; a loaded
   * material keeps these values for any color tag its file lacks.
   */
  public mdlMaterial() {
    
    materialAmbient[0] = 
    materialAmbient[1] = 
    materialAmbient[2] = 1;

    materialDiffuse[0] = 
    materialDiffuse[1] = 
    materialDiffuse[2] = 1;

    materialSpecular[0] = 
    materialSpecular[1] = 
    materialSpecular[2] = 0;

    materialEmission[0] = 
    materialEmission[1] = 
    materialEmission[2] = 0;

    customData[0] = 
    customData[1] = 
    customData[2] = 
    customData[3] = 0;
  }
  
  /**
   * Releases everything the material holds: both shaders are disposed, and setting each slot to -1
   * makes setTexture release its registered texture. The color arrays and shader are null
   * afterwards, so this must be the last call on the instance, because copyMaterial and fileWrite
   * read those arrays.
   */
  public void dispose() {
    materialName = null;
    materialAmbient = null;
    materialDiffuse = null;
    materialSpecular = null;
    materialEmission = null;
    if(shader != null) {
      shader.dispose();
      shader = null;
    }
    if(shaderShadow != null) {
      shaderShadow.dispose();
      shaderShadow = null;
    }
    setTexture(targetMap.diffuse, -1);
    setTexture(targetMap.emission, -1);
    setTexture(targetMap.specular, -1);
    setTexture(targetMap.shininess, -1);
    setTexture(targetMap.normals, -1);
    setTexture(targetMap.reflect, -1);
  }
  
  /**
   * The copy registers each texture index again through copyMaterial, so the two materials hold
   * separate registrations and each releases only its own on dispose.
   */
  public mdlMaterial newCopy() {
    mdlMaterial newMaterial = new mdlMaterial();
    newMaterial.copyMaterial(this);
    return newMaterial;
  }
  
  /**
   * Registers fileName with the texture registry and stores the returned index in the chosen slot;
   * a null fileName empties the slot instead. The new texture is registered before the slot's old
   * index is released.
   */
  public void setTexture(targetMap type, String filePath, String fileName, textures.mapTypes mapType) {
    int textureIndex;
    
    if(fileName != null) {
      // register the new texture with delayed loading, the UV repeat mode
      // (never for cube maps), mipmap generation and the alpha handling
      textures.alphaProcs alphaProc = stripUnusedAlpha ? 
                                             textures.alphaProcs.discardIfUnused
                                           : textures.alphaProcs.normal;
      
      // Only the diffuse map keeps its alpha. A diffuse texture gets discardIfUnused when
      // stripUnusedAlpha is true and normal otherwise, while every other slot gets discard.
      if(type != targetMap.diffuse) alphaProc = textures.alphaProcs.discard;

      boolean repeat = textureRepeat;
      // Cube maps ignore textureRepeat. A 2D map also registers without repeat when textureRepeat
      // is false, for example after an "nr" tag.
      if(mapType == textures.mapTypes.cubeMap) {
        repeat = false;
      }
      textureIndex = textures.registerTexture(filePath, fileName, mapType, true, repeat, textureMipmap, alphaProc);
      // Only a non-negative index has a state to query. A texture that is readyToRender or failed
      // leaves the latch untouched, so a failed load does not hold the material in the waiting
      // state.
      if(textureIndex >= 0) {
        // if texture is still being loaded, set this material to wait.
        
        textures.textureState state = textures.getState(textureIndex);
        if(state != textures.textureState.readyToRender && state != textures.textureState.failed)
          waitingForTextures = true;
      }
    }
    else {
      textureIndex = -1;
    }
    
    // dereference the old one and set to new one
    switch(type) {
      // Each case releases the slot's previous index unless it is -1, then stores the new one,
      // which is itself -1 when fileName was null.
      case diffuse: {
        if(textureIndexDiffuse != -1) 
          textures.unregisterTexture(textureIndexDiffuse);
        textureIndexDiffuse = textureIndex;
      } break;

      case emission: {
        if(textureIndexEmission != -1) 
          textures.unregisterTexture(textureIndexEmission);
        textureIndexEmission = textureIndex;
      } break;

      case specular: {
        if(textureIndexSpecular != -1) 
          textures.unregisterTexture(textureIndexSpecular);
        textureIndexSpecular = textureIndex;
      } break;

      case shininess: {
        if(textureIndexShininess != -1) 
          textures.unregisterTexture(textureIndexShininess);
        textureIndexShininess = textureIndex;
      } break;

      case normals: {
        if(textureIndexNormals != -1) 
          textures.unregisterTexture(textureIndexNormals);
        textureIndexNormals = textureIndex;
      } break;

      case reflect: {
        if(textureIndexReflect != -1) 
          textures.unregisterTexture(textureIndexReflect);
        textureIndexReflect = textureIndex;
      } break;

      // Reached only if targetMap has a constant without a case; the registration just taken is
      // given back because no slot keeps it.
      default: {
        if(textureIndex != -1) textures.unregisterTexture(textureIndex);
      } break;
    }
  }
  
  /**
   * Defaults the map type to normal2D.
   */
  public void setTexture(targetMap type, String filePath, String fileName) {
    setTexture(type, filePath, fileName, textures.mapTypes.normal2D);
  }
  
  /**
   * Passes a null path, so fileName is handed to the registry as given, loaded as a normal2D map.
   */
  public void setTexture(targetMap type, String fileName) {
    setTexture(type, null, fileName, textures.mapTypes.normal2D);
  }
  
  /**
   * Shares an index already held by the registry: registerTexture(int) takes another registration
   * for this material, and -1 just empties the slot. dispose and copyMaterial use this form.
   */
  public void setTexture(targetMap type, int textureIndex) {
    
    if(textureIndex != -1) {
      textures.registerTexture(textureIndex);

      // if texture is still being loaded, set this material to wait.

      textures.textureState state = textures.getState(textureIndex);
      if(state != textures.textureState.readyToRender && state != textures.textureState.failed)
        waitingForTextures = true;
    }
    
    // dereference the old one and set to new one
    switch(type) {
      case diffuse: {
        if(textureIndexDiffuse != -1) 
          textures.unregisterTexture(textureIndexDiffuse);
        textureIndexDiffuse = textureIndex;
      } break;

      case emission: {
        if(textureIndexEmission != -1) 
          textures.unregisterTexture(textureIndexEmission);
        textureIndexEmission = textureIndex;
      } break;

      case specular: {
        if(textureIndexSpecular != -1) 
          textures.unregisterTexture(textureIndexSpecular);
        textureIndexSpecular = textureIndex;
      } break;

      case shininess: {
        if(textureIndexShininess != -1) 
          textures.unregisterTexture(textureIndexShininess);
        textureIndexShininess = textureIndex;
      } break;

      case normals: {
        if(textureIndexNormals != -1) 
          textures.unregisterTexture(textureIndexNormals);
        textureIndexNormals = textureIndex;
      } break;

      case reflect: {
        if(textureIndexReflect != -1) 
          textures.unregisterTexture(textureIndexReflect);
        textureIndexReflect = textureIndex;
      } break;

      default: {
        if(textureIndex != -1) textures.unregisterTexture(textureIndex);
      } break;
    }
  }

  /**
   * Returns the raw slot index, or -1 when the slot is empty.
   */
  public int getTexture(targetMap type) {
    switch(type) {
      case diffuse:   return textureIndexDiffuse;
      case emission:  return textureIndexEmission;
      case specular:  return textureIndexSpecular;
      case shininess: return textureIndexShininess;
      case normals:   return textureIndexNormals;
      case reflect:   return textureIndexReflect;
      default: return -1;
    }
  }  

  /**
   * Rechecks the slots only while the latch is set. The latch is cleared first, then set again at
   * the first slot still loading, which ends the scan early. For example, with diffuse
   * readyToRender and normals still loading, the call returns true and keeps the latch. Once
   * normals is readyToRender or failed, the call returns false, and later calls return at once
   * without querying the registry.
   */
  public boolean isWaitingForTextures() {
    if(!waitingForTextures) return false;
    waitingForTextures = false;

    if(textureIndexDiffuse >= 0) {
      textures.textureState state = textures.getState(textureIndexDiffuse);
      if(state != textures.textureState.readyToRender && state != textures.textureState.failed) {
        waitingForTextures = true;
        return waitingForTextures;
      }
    }
    if(textureIndexEmission >= 0) {
      textures.textureState state = textures.getState(textureIndexEmission);
      if(state != textures.textureState.readyToRender && state != textures.textureState.failed) {
        waitingForTextures = true;
        return waitingForTextures;
      }
    }
    if(textureIndexSpecular >= 0) {
      textures.textureState state = textures.getState(textureIndexSpecular);
      if(state != textures.textureState.readyToRender && state != textures.textureState.failed) {
        waitingForTextures = true;
        return waitingForTextures;
      }
    }
    if(textureIndexShininess >= 0) {
      textures.textureState state = textures.getState(textureIndexShininess);
      if(state != textures.textureState.readyToRender && state != textures.textureState.failed) {
        waitingForTextures = true;
        return waitingForTextures;
      }
    }
    if(textureIndexNormals >= 0) {
      textures.textureState state = textures.getState(textureIndexNormals);
      if(state != textures.textureState.readyToRender && state != textures.textureState.failed) {
        waitingForTextures = true;
        return waitingForTextures;
      }
    }
    if(textureIndexReflect >= 0) {
      textures.textureState state = textures.getState(textureIndexReflect);
      if(state != textures.textureState.readyToRender && state != textures.textureState.failed) {
        waitingForTextures = true;
        return waitingForTextures;
      }
    }
    return waitingForTextures;
  }

  /**
   * Copies every setting from copy except the shaders: this material's shader is reset to the null
   * shader and its shadow shader is discarded. Texture slots go through setTexture(int), so each
   * shared index is registered again and this material's previous textures are released; an empty
   * slot in copy empties the matching slot here.
   */
  public void copyMaterial(mdlMaterial copy) {
    
    materialName = copy.materialName;
    
    shader.setNullShader();
    if(shaderShadow != null) {
      shaderShadow.dispose();
      shaderShadow = null;
    }
    
    setTexture(targetMap.diffuse, copy.textureIndexDiffuse);
    setTexture(targetMap.emission, copy.textureIndexEmission);
    setTexture(targetMap.specular, copy.textureIndexSpecular);
    setTexture(targetMap.shininess, copy.textureIndexShininess);
    setTexture(targetMap.normals, copy.textureIndexNormals);
    setTexture(targetMap.reflect, copy.textureIndexReflect);

    waitForTextures = copy.waitForTextures;
    // The latch is copied as it stands rather than recomputed; isWaitingForTextures rechecks the
    // shared indices on its next call.
    waitingForTextures = copy.waitingForTextures;

    materialIllumination = copy.materialIllumination;
    materialShininess = copy.materialShininess;
    materialAlpha = copy.materialAlpha;
    materialMultiplier = copy.materialMultiplier;
    materialReflect = copy.materialReflect;
    materialRefractiveIndex = copy.materialRefractiveIndex;
    materialNormalMapRatio = copy.materialNormalMapRatio;

    uvMatrix.copyMatrix(copy.uvMatrix);
    reflectMatrix.copyMatrix(copy.reflectMatrix);

    // One loop covers the three color channels and the first three customData entries;
    // customData[3] is copied separately below.
    for(int i=0; i<3; i++) {
      materialAmbient[i] = copy.materialAmbient[i];
      materialDiffuse[i] = copy.materialDiffuse[i];
      materialSpecular[i] = copy.materialSpecular[i];
      materialEmission[i] = copy.materialEmission[i];
      customData[i] = copy.customData[i];
    }
    customData[3] = copy.customData[3];

    shaderCat = copy.shaderCat;
    shaderType = copy.shaderType;
    culling = copy.culling;
    reflectType = copy.reflectType;
    reflectBgFX = copy.reflectBgFX;

    suppressAlpha = copy.suppressAlpha;
    suppressDepth = copy.suppressDepth;
    suppressInvertNormals = copy.suppressInvertNormals;
    checkTextureForAlpha = copy.checkTextureForAlpha;
    textureRepeat = copy.textureRepeat;
    textureMipmap = copy.textureMipmap;
    stripUnusedAlpha = copy.stripUnusedAlpha;
  }
  
  /**
   * Writes one bracketed block: the outer tag with the quoted name, then the non-default scalars
   * and flags on one line, the texture paths one per line, the colors, the reflect matrix when
   * needed, and the end tag.
   */
  public void fileWrite(mdlModel model, fileString file, int outerTag, int materialNumber) {
    
    // An unnamed or empty-named material is named from its position, so materialNumber 3 gives
    // "Material 3". The name stays set on this object after writing.
    if(materialName == null || materialName.length() == 0)
      materialName = "Material " +  Integer.toString(materialNumber);
    
    file.writeTagWithString(outerTag, "\"" + materialName + "\"", '[');
    
    if(materialShininess != 0)  file.writeTagWithFloat(kTagShininess, materialShininess, ' ');
    if(materialAlpha != 1)      file.writeTagWithFloat(kTagAlpha, materialAlpha, ' ');
    if(materialMultiplier != 1) file.writeTagWithFloat(kTagMultiplier, materialMultiplier, ' ');
    if(materialReflect != 0)    file.writeTagWithFloat(kTagReflect, materialReflect, ' ');
    if(materialRefractiveIndex != 0) file.writeTagWithFloat(kTagRefractiveIndex, materialRefractiveIndex, ' ');

    // Stored as the enum ordinal, for example cullFront as 1, and omitted for the cullBack
    // default.
    if(culling != cullType.cullBack) 
      file.writeTagWithInt(kTagCulling, culling.ordinal(), ' ');

    // The reflect type is written as sample3D's numeric value and omitted when that value is 0.
    int value = sample3D.convertSampleTypeToValue(reflectType);
    if(value != 0) 
      file.writeTagWithInt(kTagReflectType, value, ' ');
    
    // fileRead depends on these flags coming before the texture paths: it reads tags in order, and
    // "nr" must have cleared textureRepeat before the texture tags are registered.
    if(suppressAlpha) file.writeTag(kTagSuppressAlpha, ' ');
    if(suppressDepth) file.writeTag(kTagSuppressDepth, ' ');
    if(!textureRepeat) file.writeTag(kTagTextureNoRepeat, ' ');
    // The cube map flag reflects only the diffuse texture's type, and fileRead applies it only to
    // the diffuse slot.
    if(textures.getTextureType(textureIndexDiffuse) == textures.mapTypes.cubeMap) 
      file.writeTag(kTagTextureIsCubeMap, ' ');
    
    file.writeCR();

    String path;
    String relativePath;
        
    // Paths under the model's folder are stored relative to it. With model.filePath "/models/car/"
    // and a texture at "/models/car/tex/paint.png", the tag gets "tex/paint.png", which fileRead
    // passes back to setTexture together with model.filePath. Other paths are kept whole.
    if(textureIndexDiffuse >= 0) {
      path = textures.textureFullPath[textureIndexDiffuse];
      relativePath = model.filePath != null && path.startsWith(model.filePath) ? 
                     path.substring(model.filePath.length()) : path;
      file.writeTagWithString(kTagTextureDiffuse, "\"" + relativePath + "\"", (char)0);
      file.writeCR();
    }
    if(textureIndexEmission >= 0) {
      path = textures.textureFullPath[textureIndexEmission];
      relativePath = model.filePath != null && path.startsWith(model.filePath) ? 
                     path.substring(model.filePath.length()) : path;
      file.writeTagWithString(kTagTextureEmission, "\"" + relativePath + "\"", (char)0);
      file.writeCR();
    }
    if(textureIndexSpecular >= 0) {
      path = textures.textureFullPath[textureIndexSpecular];
      relativePath = model.filePath != null && path.startsWith(model.filePath) ? 
                     path.substring(model.filePath.length()) : path;
      file.writeTagWithString(kTagTextureSpecular, "\"" + relativePath + "\"", (char)0);
      file.writeCR();
    }
    if(textureIndexShininess >= 0) {
      path = textures.textureFullPath[textureIndexShininess];
      relativePath = model.filePath != null && path.startsWith(model.filePath) ? 
                     path.substring(model.filePath.length()) : path;
      file.writeTagWithString(kTagTextureShininess, "\"" + relativePath + "\"", (char)0);
      file.writeCR();
    }
    if(textureIndexNormals >= 0) {
      path = textures.textureFullPath[textureIndexNormals];
      relativePath = model.filePath != null && path.startsWith(model.filePath) ? 
                     path.substring(model.filePath.length()) : path;
      file.writeTagWithString(kTagTextureNormals, "\"" + relativePath + "\"", (char)0);
      file.writeCR();
    }
    if(textureIndexReflect >= 0) {
      path = textures.textureFullPath[textureIndexReflect];
      relativePath = model.filePath != null && path.startsWith(model.filePath) ? 
                     path.substring(model.filePath.length()) : path;
      file.writeTagWithString(kTagTextureReflect, "\"" + relativePath + "\"", (char)0);
      file.writeCR();
    }

    // Ambient, diffuse and specular are written even at their defaults; only emission is skipped,
    // when all three of its channels are 0.
    file.writeTagWithFloatArray(kTagColorAmbient, materialAmbient, 3, (char)0, 6);
    file.writeTagWithFloatArray(kTagColorDiffuse, materialDiffuse, 3, ' ', 6);
    file.writeTagWithFloatArray(kTagColorSpecular, materialSpecular, 3, ' ', 6);
    
    if(materialEmission[0] != 0 || materialEmission[1] != 0 || materialEmission[2] != 0)
      file.writeTagWithFloatArray(kTagColorEmission, materialEmission, 3, ' ', 6);
    
    file.writeCR();
    
    // Written only when any of the nine entries differs from the identity. The comparison is
    // exact, so a matrix that is identity only up to rounding is still saved.
    if(reflectMatrix.matrix[0] != 1.0
    || reflectMatrix.matrix[1] != 0.0
    || reflectMatrix.matrix[2] != 0.0
    || reflectMatrix.matrix[3] != 0.0
    || reflectMatrix.matrix[4] != 1.0
    || reflectMatrix.matrix[5] != 0.0
    || reflectMatrix.matrix[6] != 0.0
    || reflectMatrix.matrix[7] != 0.0
    || reflectMatrix.matrix[8] != 1.0) {
      file.writeTagWithMatrix3(kTagReflectMatrix, reflectMatrix, (char)0, 6);
      file.writeCR();
    }

    // Closes the block opened by the '[' after the name; this end tag is what stops fileRead's
    // loop.
    file.writeEndTag();
  }
  
  /**
   * Reads the body of a material block whose outer tag has just been read, so reader.readData
   * still holds the name. Tags are applied in file order onto the current field values; only
   * reflectType is reset first, to cubeMap.
   */
  public void fileRead(mdlModel model, fileString file, fileReader reader) {
    
    reflectType = sample3D.sampleTypes.cubeMap;
    materialName = reader.readData;
    
    // Set by an "ic" tag and used only for the diffuse texture, so "ic" must come before "td" to
    // take effect.
    textures.mapTypes textureType = textures.mapTypes.normal2D;

    // The loop stops at the end tag or when readNextTag returns false.
    while(reader.readNextTag(file) && reader.readTag != fileString.kIntEndTag) {
      
      // Each scalar tag hands the field's current value to the reader and stores the value it
      // returns.
      if(reader.readTag == kTagShininess)         
        materialShininess = reader.readDataAsFloat(materialShininess);
      
      else if(reader.readTag == kTagAlpha)        
        materialAlpha = reader.readDataAsFloat(materialAlpha);
      
      else if(reader.readTag == kTagMultiplier)   
        materialMultiplier = reader.readDataAsFloat(materialMultiplier);
      
      else if(reader.readTag == kTagReflect)      
        materialReflect = reader.readDataAsFloat(materialReflect);

      else if(reader.readTag == kTagRefractiveIndex)
        materialRefractiveIndex = reader.readDataAsFloat(materialRefractiveIndex);
      
      else if(reader.readTag == kTagCulling) {
        // Out-of-range ordinals are ignored: with five constants, 0 to 4 are accepted, while 7
        // leaves culling as it was.
        int cullIndex = reader.readDataAsInt(culling.ordinal());
        if(cullIndex >= 0 && cullIndex < cullType_values.length) culling = cullType_values[cullIndex];
      }

      else if(reader.readTag == kTagReflectType)
        reflectType = sample3D.convertValueToSampleType(reader.readDataAsInt(sample3D.convertSampleTypeToValue(reflectType)));

      //-------------------- flags
      else if(reader.readTag == kTagSuppressAlpha) suppressAlpha = true;

      else if(reader.readTag == kTagSuppressDepth) suppressDepth = true;

      else if(reader.readTag == kTagTextureNoRepeat) textureRepeat = false;

      else if(reader.readTag == kTagTextureIsCubeMap) textureType = textures.mapTypes.cubeMap;

      //-------------------- texture map file names and indices
      else if(reader.readTag == kTagTextureDiffuse)  
        setTexture(targetMap.diffuse, model.filePath, reader.readData, textureType);

      else if(reader.readTag == kTagTextureEmission) 
        setTexture(targetMap.emission, model.filePath, reader.readData);

      else if(reader.readTag == kTagTextureSpecular) 
        setTexture(targetMap.specular, model.filePath, reader.readData);

      else if(reader.readTag == kTagTextureShininess) 
        setTexture(targetMap.shininess, model.filePath, reader.readData);

      else if(reader.readTag == kTagTextureNormals)  
        setTexture(targetMap.normals, model.filePath, reader.readData);

      else if(reader.readTag == kTagTextureReflect) {
        // sphere map file names switch to 2D reflection; otherwise the reflect texture is loaded as a cube map
        String low = reader.readData.toLowerCase();
        // Matched on the lowercased name, so "env.SPH.png" ends in ".sph.png" and switches
        // reflectType to reflect2D. A name without these endings keeps whatever reflectType the
        // "rt" tag or the initial reset set.
        if(low.endsWith(".spa") || low.endsWith(".sph") || low.endsWith(".spa.jpg") || low.endsWith(".spa.png") || low.endsWith(".sph.jpg") || low.endsWith(".sph.png"))
          reflectType = sample3D.sampleTypes.reflect2D;
        // The slot is registered as a cube map only while reflectType is cubeMap; any other type,
        // whether from the name check or an earlier "rt" tag, loads it as a plain 2D map.
        if(reflectType == sample3D.sampleTypes.cubeMap) setTexture(targetMap.reflect, model.filePath, reader.readData, textures.mapTypes.cubeMap);
        else setTexture(targetMap.reflect, model.filePath, reader.readData, textures.mapTypes.normal2D);
      }
        
      //-------------------- lighting
      else if(reader.readTag == kTagColorAmbient)    
        reader.readDataAsFloatArray(materialAmbient, 3);

      else if(reader.readTag == kTagColorDiffuse)   
        reader.readDataAsFloatArray(materialDiffuse, 3);

      else if(reader.readTag == kTagColorSpecular)  
        reader.readDataAsFloatArray(materialSpecular, 3);

      else if(reader.readTag == kTagColorEmission) 
        reader.readDataAsFloatArray(materialEmission, 3);

      //-------------------- texture transform
      else if(reader.readTag == kTagReflectMatrix) 
        reader.readDataAsMatrix3(reflectMatrix);

      // Skip any tag that doesn't match one of the above
      else reader.skipScopeOfTag(file);
    }
  }
}
