/*
 * Loads one tagged entry of a graphics settings file into a render material and into this object's
 * own table, card and layout fields. The entry is found through dataFile and dataPos.
 * getReferenceToEntry positions a fileReader on it, and applyGraphic passes the result to
 * readMaterial, which resets the material and these settings to defaults and then applies each
 * recognised tag in file order. readForStartup parses the layout tags from a reader the caller has
 * already positioned, without touching a material or resetting fields first. getEntryName reads
 * the entry's own tag data as a display name, and integer codes in the file map to the enums here
 * by ordinal.
 */
package app.solitaire;

import rendering.core.sample3D;
import rendering.core.shaderSetup;
import rendering.core.textures;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.model.mdlMaterial;
import rendering.platform.myTexture;

import tools.common.colorDef;
import tools.common.localize;

public class graphicMat
{
  // graphic types
  public enum graphicShaders { normal,
                               plasma,
                               smoke,
                               noiseWave,
                               drippingRain,
                               translucentPlasma,
                               translucentSmoke,
                               /**
                                * numEntries is not a shader: convertValueToShaderType returns it
                                * for an out-of-range code, and both parsers then substitute
                                * normal.
                                */
                               numEntries };
  
  /**
   * Ordinal codes read from the file. numEntries (ordinal 7) marks an out-of-range value, and the
   * parsers substitute large for it rather than normal, matching the field default.
   */
  public enum cardLayouts { normal,
                            corners,
                            large,
                            skinny,
                            wide,
                            square,
                            round,
                            numEntries };
  
  /**
   * Same ordinal scheme as the other enums: numEntries is ordinal 9, so codes 0 to 8 are valid and
   * anything else is read as normal.
   */
  public enum cardGraphicTypes { normal,
                                 translucent,
                                 slightlyDull,
                                 dull,
                                 shiny,
                                 shinyWhite,
                                 shinyReflective,
                                 mirror,
                                 mirrorWhite,
                                 numEntries };
  
  /**
   * Records which repeat tag supplied numRepeat: kTagNumRepeatX gives x, kTagNumRepeatY gives y,
   * kTagNumRepeatS smaller and kTagNumRepeatL larger. kTagScale sets numRepeat but leaves the
   * current axis unchanged.
   */
  public enum axis { x,
                     y,
                     smaller,
                     larger };
  
  
  /**
   * values() builds a new array on every call, so the arrays used by the convertValueTo methods
   * are cached once here.
   */
  private static final graphicShaders[] graphicShaders_values = graphicShaders.values();
  private static final cardLayouts[] cardLayouts_values = cardLayouts.values();
  private static final cardGraphicTypes[] cardGraphicTypes_values = cardGraphicTypes.values();
  private static final axis[] axis_values = axis.values();
  
  
  private static int kTagStartGraphic = fileString.tagToInt( "g" );
  
  
  /**
   * Each tag string is converted once to the integer form that readData.readTag is compared
   * against in the parsing loops.
   */
  private static int kTagShaderType = fileString.tagToInt( "sh" );
  private static int kTagSpecularType = fileString.tagToInt( "sp" );
  private static int kTagCardLayoutType = fileString.tagToInt( "la" );
  private static int kTagCardGraphicType = fileString.tagToInt( "gr" );
  private static int kTagBackgroundType = fileString.tagToInt( "bt" );
  private static int kTagReflectionType = fileString.tagToInt( "rt" );
  
  private static int kTagColorAmbient = fileString.tagToInt( "ca" );
  private static int kTagColorDiffuse = fileString.tagToInt( "cd" );
  private static int kTagColorEmission = fileString.tagToInt( "ce" );
  private static int kTagColorSpecular = fileString.tagToInt( "cs" );
  private static int kTagColorMultiplier = fileString.tagToInt( "cm" );
    
  private static int kTagAlpha = fileString.tagToInt( "al" );
  private static int kTagShininess = fileString.tagToInt( "se" );
  private static int kTagReflect = fileString.tagToInt( "rf" );
  private static int kTagRefractiveIndex = fileString.tagToInt( "ri" );
  
  private static int kTagCardTrim = fileString.tagToInt( "fr" );
  private static int kTagAspectRatio = fileString.tagToInt( "ar" );
  private static int kTagOffsetX = fileString.tagToInt( "ox" );
  private static int kTagOffsetY = fileString.tagToInt( "oy" );
  private static int kTagNumRepeatX = fileString.tagToInt( "sx" );
  private static int kTagNumRepeatY = fileString.tagToInt( "sy" );
  private static int kTagNumRepeatS = fileString.tagToInt( "ss" );
  private static int kTagNumRepeatL = fileString.tagToInt( "sl" );
  private static int kTagScale = fileString.tagToInt( "sc" );
  private static int kTagReflectAngleX = fileString.tagToInt( "rx" );
  private static int kTagReflectAngleY = fileString.tagToInt( "ry" );
  /**
   * Flag tags carry no value that is read: their presence alone sets the flag. The exception is
   * kTagCanBeColored, whose presence clears canBeColored.
   */
  private static int kTagIsColored = fileString.tagToInt( "cl" );
  private static int kTagCanBeColored = fileString.tagToInt( "cc" );
  private static int kTagTwoColor = fileString.tagToInt( "tc" );
  private static int kTagZeroCenter = fileString.tagToInt( "zc" );
  private static int kTagReflectFX = fileString.tagToInt( "rb" );
  private static int kTagNoRepeat = fileString.tagToInt( "nr" );
  private static int kTagRandomPlacement = fileString.tagToInt( "rp" );
  private static int kTagRandomPlacement4 = fileString.tagToInt( "r4" );
  private static int kTagRotatingReflection = fileString.tagToInt( "rr" );
  private static int kTagTableGrid = fileString.tagToInt( "gd" );
  
  /**
   * Texture tags carry a file name, which is passed to setTexture together with pathName.
   * kTagTextureCardDeck is kept only as a raw string in cardDeckTexture.
   */
  private static int kTagTextureDiffuse = fileString.tagToInt( "td" );
  private static int kTagTextureEmission = fileString.tagToInt( "te" );
  private static int kTagTextureSpecular = fileString.tagToInt( "ts" );
  private static int kTagTextureShininess = fileString.tagToInt( "tx" );
  private static int kTagTextureNormals = fileString.tagToInt( "tn" );
  private static int kTagTextureReflection = fileString.tagToInt( "tr" );
  
  private static int kTagTextureCardDeck = fileString.tagToInt( "tk" );
  
  
  /**
   * Location of this entry: the file text and the offset of its opening tag. With dataFile null,
   * or dataPos at or past the file length, the entry counts as absent and only defaults are
   * applied.
   */
  public fileString dataFile = null;
  public int dataPos = 0;
  /**
   * Passed alongside every texture name handed to receiver.setTexture.
   */
  public String pathName = null;
  /**
   * Text of the last card deck tag read, or null if none has been read. readMaterial's reset does
   * not clear it, so it keeps an earlier value when a later entry has no such tag.
   */
  public String cardDeckTexture = null;
  
  
  /**
   * getNumChildren reports numChildren only when isParent is set.
   */
  public int parentIndex = -1,
             numChildren = 0;
  public boolean isParent = false;
  
  /**
   * These defaults equal the values readMaterial resets to. An entry read into a fresh object and
   * one reread into a used object therefore start from the same state.
   */
  public graphicShaders graphicShader = graphicShaders.normal;
  public colorDef.specularTypes specularType = colorDef.specularTypes.normal;
  public cardLayouts cardLayout = cardLayouts.large;
  public cardGraphicTypes cardGraphics = cardGraphicTypes.normal;
  public sample3D.sampleTypes backgroundType = sample3D.sampleTypes.cubeMap;
  public double reflectAngleX = 0.0,
                reflectAngleY = 0.0,
                cardTrim = 0.25,
                aspectRatio = 0.0,
                offsetX = 0.0,
                offsetY = 0.0,
                numRepeat = 0.0;
  public axis repeatAxis = axis.smaller;
  public boolean isColored = false,
                 canBeColored = true,
                 twoColor = false,
                 zeroCenter = false,
                 randomPlacement = false,
                 randomPlacement4 = false,
                 rotatingReflection = false,
                 tableGrid = false;
  
  
  /**
   * Positions readData at this entry and consumes its opening tag. Afterwards readData.readData
   * holds that tag's own data, and the next readNextTag call returns the first setting inside it.
   * Returns null when there is no file, when dataPos is at or past its end, or when the tag cannot
   * be read; callers treat null as use defaults.
   */
  private fileString getReferenceToEntry( fileReader readData )
  {
    // read entry from file
    if( dataFile == null )
      return null;
    else if( dataFile.getLength() <= dataPos )
      return null;
    else
      readData.setReadPosition( dataPos );
    
    // find entry tag. if something goes wrong, just use default values
    if( readData.readNextTag( dataFile ) == false )
      return null;
    return dataFile;
  }


  /**
   * Resets receiver and this object's settings, then applies tags from readText until the end tag
   * or a failed read. receiver.shaderType is examined before it is overwritten: a material already
   * requesting the background shader is loaded as a background and keeps that request, while any
   * other is reset to the normal shader. readText and readData may be null, in which case only the
   * reset happens.
   */
  private void readMaterial( fileString readText, fileReader readData, final mdlMaterial receiver )
  {
    // check whether a background material is loaded
    boolean loadBackground = (receiver.shaderType == shaderSetup.shaderRequest.background);
    
    // init material
    receiver.shader.setNullShader();
    // Background materials get a dimmer ambient of 0.35. All others restart from full ambient.
    if( loadBackground )
    {
      receiver.materialAmbient[0] = receiver.materialAmbient[1] = receiver.materialAmbient[2] = 0.35f;
    }
    else
    {
      receiver.shaderType = shaderSetup.shaderRequest.normal;
      receiver.materialAmbient[0] = receiver.materialAmbient[1] = receiver.materialAmbient[2] = 1.0f;
    }
    
    // clear material parameters that should be reset
    receiver.materialDiffuse[0] = receiver.materialDiffuse[1] = receiver.materialDiffuse[2] = 1.0f;
    receiver.materialEmission[0] = receiver.materialEmission[1] = receiver.materialEmission[2] = 0.0f;
    receiver.materialSpecular[0] = receiver.materialSpecular[1] = receiver.materialSpecular[2] = 1.0f;
    receiver.materialShininess = 12.0f;
    receiver.materialAlpha = 1.0f;
    receiver.materialReflect = 0.0f;
    receiver.materialRefractiveIndex = 0.0f;
    receiver.materialMultiplier = 1.0f;
    receiver.reflectBgFX = false;
    receiver.textureRepeat = true;
    // Each map is set to index -1 before parsing, so a map the entry omits does not keep the index
    // set by an earlier entry.
    receiver.setTexture( mdlMaterial.targetMap.diffuse, -1 );
    receiver.setTexture( mdlMaterial.targetMap.emission, -1 );
    receiver.setTexture( mdlMaterial.targetMap.specular, -1 );
    receiver.setTexture( mdlMaterial.targetMap.shininess, -1 );
    receiver.setTexture( mdlMaterial.targetMap.normals, -1 );
    receiver.setTexture( mdlMaterial.targetMap.reflect, -1 );
    // x is always mirrored and z scaled by 0.5. The y scale is 1.0 when
    // myTexture.kTextureTopToBottom is set and -1.0 otherwise.
    if( myTexture.kTextureTopToBottom )
      receiver.reflectMatrix.createScaleMatrix( -1.0, 1.0, 0.5 );
    else
      receiver.reflectMatrix.createScaleMatrix( -1.0, -1.0, 0.5 );
    
    // clear graphic settings
    graphicShader = graphicShaders.normal;
    specularType = colorDef.specularTypes.normal;
    cardLayout = cardLayouts.large;
    cardGraphics = cardGraphicTypes.normal;
    backgroundType = sample3D.sampleTypes.cubeMap;
    reflectAngleX = 0.0;
    reflectAngleY = 0.0;
    cardTrim = 0.25;
    aspectRatio = 0.0;
    offsetX = 0.0;
    offsetY = 0.0;
    numRepeat = 0.0;
    repeatAxis = axis.smaller;
    isColored = false;
    canBeColored = true;
    twoColor = false;
    zeroCenter = false;
    randomPlacement = false;
    randomPlacement4 = false;
    rotatingReflection = false;
    tableGrid = false;

    // Without a located entry only the reset above applies. Otherwise every setting the entry does
    // not name keeps its reset value.
    if( (readText != null) && (readData != null) )
    {
      // read values from file
      while( readData.readNextTag( readText ) && (readData.readTag != fileString.kIntEndTag) )
      {
        // Tags are handled in file order, so a later tag overrides an earlier one of the same
        // kind. Tags whose effect depends on another setting must come after that setting's tag.
        // Unrecognised tags are skipped together with their nested scope.
        if( readData.readTag == kTagShaderType )
        {
          // A background material ignores the shader tag: its value is never converted, and the
          // caller's background shader request stays in place.
          if( loadBackground != false )
          {
          }
          else
          {
            // The current shader's ordinal is passed as the readDataAsInt default. A code outside
            // 0 to 6, such as 7 or -1, converts to numEntries and is replaced by normal below.
            this.graphicShader = convertValueToShaderType( readData.readDataAsInt(convertShaderTypeToValue(this.graphicShader)) );
            if( this.graphicShader == graphicShaders.numEntries )
              this.graphicShader = graphicShaders.normal;
            
            // Maps the file-level choice to the renderer's request. The plain plasma and smoke
            // entries request the solid variants, and the translucent entries request the
            // unsuffixed plasma and smoke shaders.
            switch( this.graphicShader )
            {
              case normal:
                receiver.shaderType = shaderSetup.shaderRequest.normal;
                break;
              case plasma:
                receiver.shaderType = shaderSetup.shaderRequest.plasmaSolid;
                break;
              case smoke:
                receiver.shaderType = shaderSetup.shaderRequest.smokeSolid;
                break;
              case noiseWave:
                receiver.shaderType = shaderSetup.shaderRequest.noiseWave;
                break;
              case drippingRain:
                receiver.shaderType = shaderSetup.shaderRequest.drippingRain;
                break;
              case translucentPlasma:
                receiver.shaderType = shaderSetup.shaderRequest.plasma;
                break;
              case translucentSmoke:
                receiver.shaderType = shaderSetup.shaderRequest.smoke;
                break;
              default:
                receiver.shaderType = shaderSetup.shaderRequest.normal;
                break;
            }
          }
        }
        else if( readData.readTag == kTagSpecularType )
        {
          // colorDef returns numEntries for an out-of-range code, and that falls back to the
          // normal specular type.
          this.specularType = colorDef.convertValueToSpecularType( readData.readDataAsInt(colorDef.convertSpecularTypeToValue(this.specularType)) );
          if( this.specularType == colorDef.specularTypes.numEntries )
            this.specularType = colorDef.specularTypes.normal;
        }
        else if( readData.readTag == kTagCardLayoutType )
        {
          this.cardLayout = convertValueToCardLayout( readData.readDataAsInt(convertCardLayoutToValue(this.cardLayout)) );
          if( this.cardLayout == cardLayouts.numEntries )
            this.cardLayout = cardLayouts.large;
        }
        else if( readData.readTag == kTagCardGraphicType )
        {
          this.cardGraphics = convertValueToCardGraphics( readData.readDataAsInt(convertCardGraphicsToValue(this.cardGraphics)) );
          if( this.cardGraphics == cardGraphicTypes.numEntries )
            this.cardGraphics = cardGraphicTypes.normal;
        }
        else if( readData.readTag == kTagBackgroundType )
        {
          // Only a background material reads the background type. A cube map clears textureRepeat
          // and any other sample type sets it. This tag must precede the diffuse texture tag,
          // which chooses cube map or 2D loading from backgroundType at the moment it is read.
          if( loadBackground != false )
          {
            this.backgroundType = sample3D.convertValueToSampleType( readData.readDataAsInt(sample3D.convertSampleTypeToValue(this.backgroundType)) );
            if( this.backgroundType == sample3D.sampleTypes.numEntries )
              this.backgroundType = sample3D.sampleTypes.cubeMap;
            receiver.textureRepeat = (this.backgroundType != sample3D.sampleTypes.cubeMap);
          }
        }
        else if( readData.readTag == kTagReflectionType )
        {
          // Only non-background materials take a reflection type, stored directly on receiver.
          // receiver.reflectType is not part of the reset above, so without this tag the receiver
          // keeps its current value. The tag has to precede the reflection texture tag to affect
          // how that texture loads.
          if( loadBackground != false )
          {
          }
          else
          {
            receiver.reflectType = sample3D.convertValueToSampleType( readData.readDataAsInt(sample3D.convertSampleTypeToValue(receiver.reflectType)) );
            if( receiver.reflectType == sample3D.sampleTypes.numEntries )
              receiver.reflectType = sample3D.sampleTypes.cubeMap;
          }
        }
        else if( readData.readTag == kTagColorAmbient )
        {
          // Three floats are read in place into the existing RGB array, overwriting the reset
          // values.
          readData.readDataAsFloatArray( receiver.materialAmbient, 3 );
        }
        else if( readData.readTag == kTagColorDiffuse )
        {
          readData.readDataAsFloatArray( receiver.materialDiffuse, 3 );
        }
        else if( readData.readTag == kTagColorEmission )
        {
          readData.readDataAsFloatArray( receiver.materialEmission, 3 );
        }
        else if( readData.readTag == kTagColorSpecular )
        {
          readData.readDataAsFloatArray( receiver.materialSpecular, 3 );
        }
        else if( readData.readTag == kTagColorMultiplier )
        {
          // Each scalar tag passes the current value as the readDataAsFloat default.
          receiver.materialMultiplier = readData.readDataAsFloat( receiver.materialMultiplier );
        }
        else if( readData.readTag == kTagAlpha )
        {
          receiver.materialAlpha = readData.readDataAsFloat( receiver.materialAlpha );
        }
        else if( readData.readTag == kTagShininess )
        {
          receiver.materialShininess = readData.readDataAsFloat( receiver.materialShininess );
        }
        else if( readData.readTag == kTagReflect )
        {
          receiver.materialReflect = readData.readDataAsFloat( receiver.materialReflect );
        }
        else if( readData.readTag == kTagRefractiveIndex )
        {
          receiver.materialRefractiveIndex = readData.readDataAsFloat( receiver.materialRefractiveIndex );
        }
        else if( readData.readTag == kTagCardTrim )
        {
          this.cardTrim = readData.readDataAsDouble( this.cardTrim );
        }
        else if( readData.readTag == kTagAspectRatio )
        {
          this.aspectRatio = readData.readDataAsDouble( this.aspectRatio );
        }
        else if( readData.readTag == kTagOffsetX )
        {
          this.offsetX = readData.readDataAsDouble( this.offsetX );
        }
        else if( readData.readTag == kTagOffsetY )
        {
          this.offsetY = readData.readDataAsDouble( this.offsetY );
        }
        else if( readData.readTag == kTagNumRepeatX )
        {
          // Each repeat tag sets the count and records the axis it applies to. With several repeat
          // tags, the last one decides both.
          this.numRepeat = readData.readDataAsDouble( this.numRepeat );
          repeatAxis = axis.x;
        }
        else if( readData.readTag == kTagNumRepeatY )
        {
          this.numRepeat = readData.readDataAsDouble( this.numRepeat );
          repeatAxis = axis.y;
        }
        else if( readData.readTag == kTagNumRepeatS )
        {
          this.numRepeat = readData.readDataAsDouble( this.numRepeat );
          repeatAxis = axis.smaller;
        }
        else if( readData.readTag == kTagNumRepeatL )
        {
          this.numRepeat = readData.readDataAsDouble( this.numRepeat );
          repeatAxis = axis.larger;
        }
        else if( readData.readTag == kTagScale )
        {
          // The scale tag changes only numRepeat. It applies along whichever axis an earlier
          // repeat tag chose, or along smaller after the reset.
          this.numRepeat = readData.readDataAsDouble( this.numRepeat );
        }
        else if( readData.readTag == kTagReflectAngleX )
        {
          this.reflectAngleX = readData.readDataAsDouble( this.reflectAngleX );
        }
        else if( readData.readTag == kTagReflectAngleY )
        {
          this.reflectAngleY = readData.readDataAsDouble( this.reflectAngleY );
        }
        else if( readData.readTag == kTagIsColored )
        {
          this.isColored = true;
        }
        else if( readData.readTag == kTagCanBeColored )
        {
          // Works inversely to the other flags: presence clears canBeColored, which otherwise
          // stays true.
          this.canBeColored = false;
        }
        else if( readData.readTag == kTagTwoColor )
        {
          // twoColor also switches the shader request, and for a background material this replaces
          // the background request. A shader tag appearing later replaces the request again
          // through the switch above, while twoColor stays true.
          this.twoColor = true;
          receiver.shaderType = shaderSetup.shaderRequest.twoColor;
        }
        else if( readData.readTag == kTagZeroCenter )
        {
          this.zeroCenter = true;
        }
        else if( readData.readTag == kTagReflectFX )
        {
          receiver.reflectBgFX = true;
        }
        else if( readData.readTag == kTagNoRepeat )
        {
          // Only non-background materials can turn texture repeat off here. For backgrounds,
          // repeat follows the background type.
          if( loadBackground != false )
          {
          }
          else
            receiver.textureRepeat = false;
        }
        else if( readData.readTag == kTagRandomPlacement )
        {
          this.randomPlacement = true;
        }
        else if( readData.readTag == kTagRandomPlacement4 )
        {
          this.randomPlacement4 = true;
        }
        else if( readData.readTag == kTagRotatingReflection )
        {
          this.rotatingReflection = true;
        }
        else if( readData.readTag == kTagTableGrid )
        {
          this.tableGrid = true;
        }
        else if( readData.readTag == kTagTextureDiffuse )
        {
          // Background diffuse textures load as a cube map or a 2D map according to backgroundType
          // as read so far. Other materials use setTexture's default map type.
          if( loadBackground != false )
          {
            if( backgroundType == sample3D.sampleTypes.cubeMap )
              receiver.setTexture( mdlMaterial.targetMap.diffuse, pathName, readData.readData, textures.mapTypes.cubeMap );
            else
              receiver.setTexture( mdlMaterial.targetMap.diffuse, pathName, readData.readData, textures.mapTypes.normal2D );
          }
          else
            receiver.setTexture( mdlMaterial.targetMap.diffuse, pathName, readData.readData );
        }
        else if( readData.readTag == kTagTextureEmission )
        {
          receiver.setTexture( mdlMaterial.targetMap.emission, pathName, readData.readData );
        }
        else if( readData.readTag == kTagTextureSpecular )
        {
          receiver.setTexture( mdlMaterial.targetMap.specular, pathName, readData.readData );
        }
        else if( readData.readTag == kTagTextureShininess )
        {
          receiver.setTexture( mdlMaterial.targetMap.shininess, pathName, readData.readData );
        }
        else if( readData.readTag == kTagTextureNormals )
        {
          receiver.setTexture( mdlMaterial.targetMap.normals, pathName, readData.readData );
        }
        else if( readData.readTag == kTagTextureReflection )
        {
          // The map type follows receiver.reflectType as it stands at this point in the entry.
          if( receiver.reflectType == sample3D.sampleTypes.cubeMap )
            receiver.setTexture( mdlMaterial.targetMap.reflect, pathName, readData.readData, textures.mapTypes.cubeMap );
          else
            receiver.setTexture( mdlMaterial.targetMap.reflect, pathName, readData.readData, textures.mapTypes.normal2D );
        }
        else if( readData.readTag == kTagTextureCardDeck )
        {
          // The card deck name is only stored here; it is not handed to setTexture.
          this.cardDeckTexture = readData.readData;
        }
        else
          readData.skipScopeOfTag( readText );
      }
    }
  }


  /**
   * A shader's code is its ordinal, so the enum order must stay in step with the codes stored in
   * files.
   */
  public static int convertShaderTypeToValue( graphicShaders shaderType )
  {
    return shaderType.ordinal();
  }


  /**
   * Inverse of convertShaderTypeToValue. Codes 0 to 6 map through the cached array, and anything
   * else, negative or too large, returns numEntries for the caller to replace.
   */
  public static graphicShaders convertValueToShaderType( int shaderValue )
  {
    if( (shaderValue >= 0) && (shaderValue < graphicShaders.numEntries.ordinal()) )
      return( graphicShaders_values[shaderValue] );
    else
      return( graphicShaders.numEntries );
  }
  
  
  /**
   * Uses the same ordinal scheme as shaders, so reordering cardLayouts would change the meaning of
   * stored codes.
   */
  public static int convertCardLayoutToValue( cardLayouts layoutType )
  {
    return layoutType.ordinal();
  }
  
  
  /**
   * Valid codes are 0 to 6. For example, 7 returns numEntries, which both parsers replace with
   * large.
   */
  public static cardLayouts convertValueToCardLayout( int layoutValue )
  {
    if( (layoutValue >= 0) && (layoutValue < cardLayouts.numEntries.ordinal()) )
      return( cardLayouts_values[layoutValue] );
    else
      return( cardLayouts.numEntries );
  }
  
  
  public static int convertCardGraphicsToValue( cardGraphicTypes layoutType )
  {
    return layoutType.ordinal();
  }
  
  
  /**
   * Codes 0 to 8 map through the cached array. Negative codes, or 9 and above, return numEntries,
   * which the parsers turn into normal.
   */
  public static cardGraphicTypes convertValueToCardGraphics( int layoutValue )
  {
    if( (layoutValue >= 0) && (layoutValue < cardGraphicTypes.numEntries.ordinal()) )
      return( cardGraphicTypes_values[layoutValue] );
    else
      return( cardGraphicTypes.numEntries );
  }
  
  
  /**
   * Returns -1 for an entry that is not a parent, regardless of numChildren. This lets callers
   * tell a non-parent apart from a parent with zero children.
   */
  public int getNumChildren()
  {
    if( isParent == false )
      return -1;
    else
      return numChildren;
  }
  
  
  /**
   * Reads this entry's opening tag and leaves its name in readData.readData, translated when
   * specialName is given. Returns false when the entry cannot be located or its data is empty.
   */
  public boolean getEntryName( fileReader readData, localize specialName )
  {
    if( getReferenceToEntry(readData) == null )
      return false;
    else if( readData.readDataLength == 0 )
      return false;
    else if( specialName != null )
    {
      // set name
      if( readData.readData.charAt(readData.readDataLength - 1) == ')' )
      {
        // check if there is setting
        int setName = readData.readData.indexOf( '(' );
        // A name ending in ')' with a space before the '(' is split, and both parts are translated
        // separately. For "Felt (Green)", of length 12, setName is 5 and index 4 is a space. So
        // "Felt" and substring(6, 11), which is "Green", are each translated and rejoined as name
        // + " (" + setting + ")". If '(' is at index 0 or has no space before it, the whole string
        // is translated instead.
        if( (setName > 0) && (readData.readData.charAt(setName - 1) == ' ') )
        {
          // there is a name and a setting so use both of them
          readData.readData = specialName.translate( readData.readData.substring(0, setName - 1) ) + " (" +
                              specialName.translate( readData.readData.substring(setName + 1, readData.readDataLength - 1) ) + ")";
          return true;
        }
      }
          
      // translate entry name
      readData.readData = specialName.translate( readData.readData );
    }
    
    // done
    return true;
  }
  
  
  /**
   * Leaves the untranslated name in readData.readData.
   */
  public boolean getEntryName( fileReader readData )
  {
    return getEntryName( readData, null );
  }


  /**
   * Uses a private reader for one load and disposes it afterwards. If the entry cannot be located,
   * readMaterial receives null text, and the material and settings are still reset to defaults.
   */
  public void applyGraphic( final mdlMaterial receiver )
  {
    fileReader readData = new fileReader();
    readMaterial( getReferenceToEntry(readData), readData, receiver );
    readData.dispose();
  }


  /**
   * Parses layout and appearance tags from a reader the caller has already positioned. It uses no
   * material and resets no fields first, so settings not named in readText keep their current
   * values. Material colors, textures other than the card deck, the reflection type, the
   * reflection effect and no-repeat tags are skipped as unknown. The background type is read
   * whether or not the entry is a background.
   */
  public void readForStartup( fileString readText, fileReader readData )
  {
    // read values from file
    while( readData.readNextTag( readText ) && (readData.readTag != fileString.kIntEndTag) )
    {
      if( readData.readTag == kTagShaderType )
      {
        // Unlike readMaterial, the shader choice is stored only in graphicShader; no shader
        // request is made.
        this.graphicShader = convertValueToShaderType( readData.readDataAsInt(convertShaderTypeToValue(this.graphicShader)) );
        if( this.graphicShader == graphicShaders.numEntries )
          this.graphicShader = graphicShaders.normal;
      }
      else if( readData.readTag == kTagSpecularType )
      {
        this.specularType = colorDef.convertValueToSpecularType( readData.readDataAsInt(colorDef.convertSpecularTypeToValue(this.specularType)) );
        if( this.specularType == colorDef.specularTypes.numEntries )
          this.specularType = colorDef.specularTypes.normal;
      }
      else if( readData.readTag == kTagCardLayoutType )
      {
        this.cardLayout = convertValueToCardLayout( readData.readDataAsInt(convertCardLayoutToValue(this.cardLayout)) );
        if( this.cardLayout == cardLayouts.numEntries )
          this.cardLayout = cardLayouts.large;
      }
      else if( readData.readTag == kTagCardGraphicType )
      {
        this.cardGraphics = convertValueToCardGraphics( readData.readDataAsInt(convertCardGraphicsToValue(this.cardGraphics)) );
        if( this.cardGraphics == cardGraphicTypes.numEntries )
          this.cardGraphics = cardGraphicTypes.normal;
      }
      else if( readData.readTag == kTagBackgroundType )
      {
        this.backgroundType = sample3D.convertValueToSampleType( readData.readDataAsInt(sample3D.convertSampleTypeToValue(this.backgroundType)) );
        if( this.backgroundType == sample3D.sampleTypes.numEntries )
          this.backgroundType = sample3D.sampleTypes.cubeMap;
      }
      else if( readData.readTag == kTagCardTrim )
      {
        this.cardTrim = readData.readDataAsDouble( this.cardTrim );
      }
      else if( readData.readTag == kTagAspectRatio )
      {
        this.aspectRatio = readData.readDataAsDouble( this.aspectRatio );
      }
      else if( readData.readTag == kTagOffsetX )
      {
        this.offsetX = readData.readDataAsDouble( this.offsetX );
      }
      else if( readData.readTag == kTagOffsetY )
      {
        this.offsetY = readData.readDataAsDouble( this.offsetY );
      }
      else if( readData.readTag == kTagNumRepeatX )
      {
        this.numRepeat = readData.readDataAsDouble( this.numRepeat );
        repeatAxis = axis.x;
      }
      else if( readData.readTag == kTagNumRepeatY )
      {
        this.numRepeat = readData.readDataAsDouble( this.numRepeat );
        repeatAxis = axis.y;
      }
      else if( readData.readTag == kTagNumRepeatS )
      {
        this.numRepeat = readData.readDataAsDouble( this.numRepeat );
        repeatAxis = axis.smaller;
      }
      else if( readData.readTag == kTagNumRepeatL )
      {
        this.numRepeat = readData.readDataAsDouble( this.numRepeat );
        repeatAxis = axis.larger;
      }
      else if( readData.readTag == kTagScale )
      {
        // As in readMaterial, the scale tag keeps the current repeatAxis.
        this.numRepeat = readData.readDataAsDouble( this.numRepeat );
      }
      else if( readData.readTag == kTagReflectAngleX )
      {
        this.reflectAngleX = readData.readDataAsDouble( this.reflectAngleX );
      }
      else if( readData.readTag == kTagReflectAngleY )
      {
        this.reflectAngleY = readData.readDataAsDouble( this.reflectAngleY );
      }
      else if( readData.readTag == kTagIsColored )
      {
        this.isColored = true;
      }
      else if( readData.readTag == kTagCanBeColored )
      {
        this.canBeColored = false;
      }
      else if( readData.readTag == kTagTwoColor )
      {
        // Here the flag alone is set, with no shader request involved.
        this.twoColor = true;
      }
      else if( readData.readTag == kTagZeroCenter )
      {
        this.zeroCenter = true;
      }
      else if( readData.readTag == kTagRandomPlacement )
      {
        this.randomPlacement = true;
      }
      else if( readData.readTag == kTagRandomPlacement4 )
      {
        this.randomPlacement4 = true;
      }
      else if( readData.readTag == kTagRotatingReflection )
      {
        this.rotatingReflection = true;
      }
      else if( readData.readTag == kTagTableGrid )
      {
        this.tableGrid = true;
      }
      else if( readData.readTag == kTagTextureCardDeck )
      {
        this.cardDeckTexture = readData.readData;
      }
      else
        readData.skipScopeOfTag( readText );
    }
  }


  public void dispose()
  {
  }
};
