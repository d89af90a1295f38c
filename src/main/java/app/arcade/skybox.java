/*
 * Shows a game background by drawing one full-screen quad whose material comes from one of two
 * background lists, a normal list and a fast-graphics list. The lists are loaded by loadGraphics
 * from a bundled master file, extended by loadUserGraphics from the user's Backgrounds folder, and
 * pruned by finishStartup. classInit picks a starting entry and builds the model, classStartup
 * prepares it for the renderer, and classDispose drops it. setBackground switches between two
 * materials in turn; if the new texture is still loading, it only sets swapInProgress and
 * renderBackground finishes the switch on a later frame. All state is static and shared by every
 * method here.
 */
package app.arcade;

import app.solitaire.graphicList;
import app.solitaire.graphicMat;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.core.sample3D;
import rendering.core.shaderSetup;
import rendering.core.textures;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.math.matrix3x3;
import rendering.math.matrix4x4;
import rendering.math.quat4;
import rendering.model.mdlMaterial;
import rendering.model.mdlModel;
import rendering.platform.myFile;
import rendering.platform.myTexture;
import rendering.shapes.rectangle;
import rendering.shapes.shape;

import tools.common.localize;

//*skybox*: Builds and renders the model used to display game backgrounds.

public class skybox
  {
  /**
   * Index of the selected entry in the active background list; -1 means none selected.
   */
  private static int background;
  /**
   * Sampler settings shared with shaderSetup (see createModelBackground); type, texture, specs,
   * colors and matrix are all written here.
   */
  private static sample3D backgroundSampler;

//Constants
  public static final double kNearPlane = 3.0;

//Static globals
  private static graphicMat matBackground;
  /**
   * Holds the master-file text behind matsBackgroundFast.
   */
  private static fileString matFileBackgroundFast;
  private static fileString matFileBackgroundNrml;

//Public globals
  public static float[] backgroundAmbient = new float [3];

  /**
   * Rotation set by setBackgroundRotation; rotationMatrix4 is its matrix and rotationMatrix3 is
   * the matrix of its inverse.
   */
  public static quat4 rotationQuat = new quat4();
  public static matrix4x4 rotationMatrix4 = new matrix4x4();
  public static matrix3x3 rotationMatrix3 = new matrix3x3();

  /**
   * Z scale for the UV matrix in renderBackground: 3.0 by default, 1.5 for cube-map and spherical
   * samplers (see setFieldOfView).
   */
  public static double nearPlane = skybox.kNearPlane;

  /**
   * Which of the model's two materials is current; setBackground toggles it with 1 - index, so it
   * alternates between 0 and 1.
   */
  public static int activeMatIndex = 0;
  /**
   * True while a setBackground change waits for its texture; setBackground ignores new requests
   * until renderBackground clears it.
   */
  public static boolean swapInProgress = false;
  /**
   * When true, renderBackground scales the material alpha by renderer.elapsedTime.
   */
  public static boolean ghostingModeOn = false;

//Private globals
  private static boolean classIsInitialized = false;
  /**
   * Set by classStartup only after renderer.prepareModelForRender succeeds.
   */
  private static boolean classIsPrepared = false;

  /**
   * Both lists are null until loadGraphics runs, and loadGraphics uses this one to detect that it
   * has already run.
   */
  private static graphicList matsBackgroundNrml = null;
  private static graphicList matsBackgroundFast = null;

  /**
   * A single quad carrying two materials, built once by createModelBackground and released by
   * classDispose.
   */
  private static mdlModel modelBackground = null;

//********************************************************************************************
//* setAmbientLight function                                                                 *
//********************************************************************************************

  private static void setAmbientLight()
    {
    // Copies the active material's ambient color into the public array, one channel at a time, so
    // readers see the color of the material now shown.
    skybox.backgroundAmbient[0] =
             skybox.modelBackground.materialArray[skybox.activeMatIndex].materialAmbient[0];
    skybox.backgroundAmbient[1] =
             skybox.modelBackground.materialArray[skybox.activeMatIndex].materialAmbient[1];
    skybox.backgroundAmbient[2] =
             skybox.modelBackground.materialArray[skybox.activeMatIndex].materialAmbient[2];
    }

//********************************************************************************************
//* setFieldOfView function                                                                  *
//********************************************************************************************

  private static void setFieldOfView()
    {
    // Resets to the default on every call, so moving from a cube-map background to another type
    // brings the value back to 3.0.
    skybox.nearPlane = skybox.kNearPlane;

    // Reads the sampler type set just before by setSampleType, so callers must set the type before
    // calling this.
    sample3D.sampleTypes sampleType = skybox.backgroundSampler.sampleType;

    if (sampleType == sample3D.sampleTypes.cubeMap ||
        sampleType == sample3D.sampleTypes.spherical)
      skybox.nearPlane = 1.5;
    }

//********************************************************************************************
//* setModelMaterial function                                                                *
//********************************************************************************************

  private static void setModelMaterial(int matIndex, int maskIndex, boolean fastGraphics)
    {
    //Locals
    mdlMaterial modelMaterial;

    //Main routine
    modelMaterial =
        skybox.modelBackground.materialArray[matIndex];

    // Marks the material for the background shader and turns off depth for it, so the quad is
    // drawn behind the scene rather than depth-tested against it.
    modelMaterial.shaderType =
        shaderSetup.shaderRequest.background;

    modelMaterial.suppressDepth = true;

    // The chosen list builds a graphicMat for maskIndex onto the material; the result becomes
    // matBackground, which every accessor and the sampler setup read.
    if (fastGraphics)
      skybox.matBackground = skybox.matsBackgroundFast.applyGraphic(
                                modelMaterial, maskIndex);
    else
      skybox.matBackground = skybox.matsBackgroundNrml.applyGraphic(
                                modelMaterial, maskIndex);
    }

//********************************************************************************************
//* createModelBackground function                                                           *
//********************************************************************************************

  private static void createModelBackground(boolean fastGraphics)
    {
    //Locals
    shape rectangle;
    int rectIndex, background;

    //Main routine
    if (skybox.modelBackground != null)
      return;

    skybox.modelBackground = new mdlModel();

    // The first material starts as the displayed one and receives the requested background; the
    // second, added below, is the spare that setBackground fills on the next switch.
    skybox.activeMatIndex = skybox.modelBackground.addNewMaterial();

    setModelMaterial(skybox.activeMatIndex, skybox.background, fastGraphics);

    skybox.modelBackground.addNewMaterial();

    // A quad spanning -1 to 1 in x and y; renderBackground scales it to the scene size through the
    // camera.
    rectangle = new rectangle(-1.0,-1.0, 1.0,1.0, 0.0,0.0, 0.0,0.0, true);

    // Each vertex takes three floats, so i steps by 3; a vertex at (1,-1) gets the normal
    // (1,-1,-1), so normals differ across the quad instead of being flat.
    for (int i=0; i < rectangle.numVertices * 3; i+=3)
      {
      rectangle.normalArray[i]   = rectangle.locArray[i];
      rectangle.normalArray[i+1] = rectangle.locArray[i+1];
      rectangle.normalArray[i+2] = -1.0f;
      }

    rectIndex = skybox.modelBackground.addShape(rectangle, 0, -1);

    // Group 0 is the only group and draws with the current material; setBackground and
    // renderBackground later move it to the other material.
    skybox.modelBackground.groupArray[rectIndex].materialIndex = skybox.activeMatIndex;

    // Setting the field to -1 first makes setBackground's same-index check fail, so it loads the
    // requested entry into the second material and sets up the sampler; a requested index of -1
    // still equals the field and returns at once.
    background = skybox.background;
    skybox.background = -1;
    setBackground(background, fastGraphics);

    // Gives the sampler to shaderSetup before the shader update, so the update reads this object.
    shaderSetup.activeBackground = skybox.backgroundSampler;
    shaderSetup.updateBackgroundShader();

    skybox.modelBackground.setReadyState();
    }

//********************************************************************************************
//* loadGraphics function                                                                    *
//********************************************************************************************

  public static void loadGraphics()
    {
    //Locals
    myFile matFile;

    //Main routine
    if (skybox.matsBackgroundNrml != null)
      return;

    skybox.matBackground     = null;
    skybox.matsBackgroundNrml = new graphicList();

    skybox.matFileBackgroundNrml = new fileString();

    // Both lists read the same bundled master file; they only diverge when finishStartup applies
    // stripForFastGraphics to the fast list.
    matFile = new myFile("[APP_DATA]/solitaire/graphics/", "backgrounds.bkgnd.txt");

    matFile.loadTextFromFile(true);

    skybox.matFileBackgroundNrml.copyFromFile(matFile);

    // Entry paths in the master file are read against the [APP_DATA]/ root.
    skybox.matsBackgroundNrml.readMasterList(
        skybox.matFileBackgroundNrml, "[APP_DATA]/");

    skybox.matsBackgroundFast = new graphicList();

    skybox.matFileBackgroundFast = new fileString();

    // Creates a new myFile and reads the text again, so the fast list gets its own fileString.
    matFile = new myFile("[APP_DATA]/solitaire/graphics/", "backgrounds.bkgnd.txt");

    matFile.loadTextFromFile(true);

    skybox.matFileBackgroundFast.copyFromFile(matFile);

    skybox.matsBackgroundFast.readMasterList(
        skybox.matFileBackgroundFast, "[APP_DATA]/");
    }

//********************************************************************************************
//* loadUserGraphics function                                                                *
//********************************************************************************************

  public static void loadUserGraphics()
    {
    //Locals
    String backgroundsDir, imageFiles[], imagesFile[];
    // Both lists must already exist, so loadGraphics has to run first; with null lists the
    // resetParent calls throw NullPointerException.
    myFile matFile;
    fileString matFileBackground;

    //Main routine
    backgroundsDir = myFile.fetchSubDirToUserData("Backgrounds", null, true);

    // Each .bkgnd.txt file found is merged into the normal list under the [USER_DATA]/ root; files
    // whose text is empty are skipped.
    imageFiles = myFile.directoryFiles(backgroundsDir, ".bkgnd.txt", false);

    if (imageFiles != null)
      {
      for (int i=0; i < imageFiles.length; i++)
        {
        matFile = new myFile(backgroundsDir, imageFiles[i]);

        matFile.loadTextFromFile(true);

        if (!matFile.textIsEmpty())
          {
          matFileBackground = new fileString();

          matFileBackground.copyFromFile(matFile);

          matFile.dispose();

          // resetParent runs before each merge, so no merged file attaches to a parent left open
          // by the previous read.
          skybox.matsBackgroundNrml.resetParent();

          skybox.matsBackgroundNrml.readMasterList(
              matFileBackground, "[USER_DATA]/");
          }
        }
      }

    // The <IMG> pattern selects plain image files; they are not merged directly but turned into a
    // generated list text in the same format.
    imagesFile = myFile.directoryFiles(backgroundsDir, "<IMG>", false);

    if (imagesFile != null)
      {
      matFileBackground = new fileString();

      // The generated text starts with one [h"Images"] header, and every image becomes a [g"..."]
      // entry under it.
      matFileBackground.setFullData("[h\"Images\"]\r\n");

      for (int i=0; i < imagesFile.length; i++)
        {
        // Removing the last four characters drops a three-letter extension with its dot, so
        // "sunset.png" is listed as "sunset".
        matFileBackground.writeString("[g\"" +
            imagesFile[i].substring(0, imagesFile[i].length() - 4) + "\"");

        // Each image entry gets the fixed fields bt2 and sx0.
        matFileBackground.writeString(" bt" + 2 + " sx" + 0);

        // The texture path is made relative by removing the [USER_DATA]/ prefix; if backgroundsDir
        // were "[USER_DATA]/Backgrounds/", the path would become "Backgrounds/sunset.png".
        matFileBackground.writeString(" td\"" +
            backgroundsDir.replace("[USER_DATA]/", "") + imagesFile[i] + "\"]\r\n");
        }

      // Flushed before readMasterList so the parser sees every entry written.
      matFileBackground.flush();

      skybox.matsBackgroundNrml.resetParent();

      skybox.matsBackgroundNrml.readMasterList(
          matFileBackground, "[USER_DATA]/");
      }

    // Repeats both merges for the fast list, so user entries appear in both lists.
    backgroundsDir = myFile.fetchSubDirToUserData("Backgrounds", null, true);

    imageFiles = myFile.directoryFiles(backgroundsDir, ".bkgnd.txt", false);

    if (imageFiles != null)
      {
      for (int i=0; i < imageFiles.length; i++)
        {
        matFile = new myFile(backgroundsDir, imageFiles[i]);

        matFile.loadTextFromFile(true);

        if (!matFile.textIsEmpty())
          {
          matFileBackground = new fileString();

          matFileBackground.copyFromFile(matFile);

          matFile.dispose();

          skybox.matsBackgroundFast.resetParent();

          skybox.matsBackgroundFast.readMasterList(
              matFileBackground, "[USER_DATA]/");
          }
        }
      }

    imagesFile = myFile.directoryFiles(backgroundsDir, "<IMG>", false);

    if (imagesFile != null)
      {
      matFileBackground = new fileString();

      matFileBackground.setFullData("[h\"Images\"]\r\n");

      for (int i=0; i < imagesFile.length; i++)
        {
        matFileBackground.writeString("[g\"" +
            imagesFile[i].substring(0, imagesFile[i].length() - 4) + "\"");

        matFileBackground.writeString(" bt" + 2 + " sx" + 0);

        matFileBackground.writeString(" td\"" +
            backgroundsDir.replace("[USER_DATA]/", "") + imagesFile[i] + "\"]\r\n");
        }

      matFileBackground.flush();

      skybox.matsBackgroundFast.resetParent();

      skybox.matsBackgroundFast.readMasterList(
          matFileBackground, "[USER_DATA]/");
      }
    }

//********************************************************************************************
//* finishStartup function                                                                   *
//********************************************************************************************

  public static void finishStartup()
    {
    // Only the fast list is stripped, and only entries present at call time are affected, so user
    // entries merged after this call are neither stripped nor pruned.
    skybox.matsBackgroundFast.stripForFastGraphics();

    skybox.matsBackgroundNrml.removeEmptyParents();
    skybox.matsBackgroundFast.removeEmptyParents();
    }

//********************************************************************************************
//* classInit function                                                                       *
//********************************************************************************************

  public static void classInit(int background, boolean fastGraphics)
    {
    //Locals
    graphicList matsBackground;
    // The guard makes repeat calls do nothing until classDispose clears the flag.
    int count;

    //Main routine
    if (skybox.classIsInitialized)
      return;

    skybox.classIsInitialized = true;

    // Created before createModelBackground because setBackground and setFieldOfView read it there.
    skybox.backgroundSampler = new sample3D();

    skybox.background = background;

    loadGraphics();

    if (fastGraphics)
      matsBackground = skybox.matsBackgroundFast;
    else
      matsBackground = skybox.matsBackgroundNrml;

    //Negative background selects the first entry that is not a parent
    if (skybox.background < 0)
      {
      // A negative request picks the first entry that is not a parent; for entries [parent,
      // parent, item] the loop stops at 2; for an empty list or one made only of parents the
      // result is -1.
      count = matsBackground.getNumEntries(true);

      skybox.background = 0;

      while (skybox.background < count &&
             matsBackground.isParent(skybox.background))
        skybox.background++;

      if (skybox.background >= count || matsBackground.isParent(skybox.background))
        skybox.background = -1;
      }

    //Set background sampler settings
    skybox.backgroundSampler.customDensity = 16.0;
    skybox.backgroundSampler.customWeight  = 0.25;
    skybox.backgroundSampler.customFlag    = false;

    //Continue initialization
    createModelBackground(fastGraphics);
    setAmbientLight();
    }

//********************************************************************************************
//* classStartup function                                                                    *
//********************************************************************************************

  public static boolean classStartup()  //returns: false if not initialized or model not yet prepared, else true
    {
    //Main routine
    if (!skybox.classIsInitialized)
      return false;

    // Optimistically marked as prepared, then reset if preparation fails, so a later call tries
    // again.
    if (skybox.classIsPrepared)
      return true;

    skybox.classIsPrepared = true;

    if (!renderer.prepareModelForRender(skybox.modelBackground))
      skybox.classIsPrepared = false;

    return skybox.classIsPrepared;
    }

//********************************************************************************************
//* classDispose function                                                                    *
//********************************************************************************************

  public static void classDispose()
    {
    //Main routine
    if (!skybox.classIsInitialized)
      return;

    // Only the model is released; both lists and the sampler stay loaded, so a later classInit
    // skips loadGraphics and reuses them.
    if (skybox.modelBackground != null)
      {
      skybox.modelBackground.dispose();

      skybox.modelBackground = null;
      }

    // Clearing both flags lets classInit and classStartup run in full again.
    skybox.classIsInitialized = false;
    skybox.classIsPrepared    = false;
    }

//********************************************************************************************
//* Public accessor functions                                                                *
//********************************************************************************************

  public static int convertNameToBackground(fileReader fileReader, String name,
                                            boolean fastGraphics)
    {
    // These accessors forward to the list chosen by fastGraphics, so an index taken from one list
    // is only valid with the same flag.
    return (fastGraphics) ?
        skybox.matsBackgroundFast.getMaterialIndex(fileReader, name)
             : skybox.matsBackgroundNrml.getMaterialIndex(fileReader, name);
    }

  public static int getNumBackgrounds(boolean fastGraphics)
    {
    return (fastGraphics) ?
        skybox.matsBackgroundFast.getNumEntries(true)
             : skybox.matsBackgroundNrml.getNumEntries(true);
    }

  public static int getParentBackground(int index, boolean fastGraphics)
    {
    return (fastGraphics) ?
        skybox.matsBackgroundFast.getParent(index)
             : skybox.matsBackgroundNrml.getParent(index);
    }

  public static boolean isParentBackground(int index, boolean fastGraphics)
    {
    return (fastGraphics) ?
        skybox.matsBackgroundFast.isParent(index)
             : skybox.matsBackgroundNrml.isParent(index);
    }

  /**
   * Returns false for an index out of range or when the list cannot supply the entry's name; both
   * branches check the same things.
   */
  public static boolean getBackgroundName(fileReader fileReader, int index, localize stringLocal,
                                          boolean fastGraphics)
    {
    if (fastGraphics)
      {
      if (index < 0 || index >= skybox.matsBackgroundFast.getNumEntries(true) ||
          !skybox.matsBackgroundFast.getEntryName(fileReader, index, stringLocal))
        return false;
      }
    else
      {
      if (index < 0 || index >= skybox.matsBackgroundNrml.getNumEntries(true))
        return false;

      if (!skybox.matsBackgroundNrml.getEntryName(fileReader, index, stringLocal))
        return false;
      }

    return true;
    }

  public static int getBackground()
    {
    return skybox.background;
    }

  /**
   * Always false with fast graphics; otherwise true only for cube-map, spherical and 2D-texture
   * backgrounds. It reads matBackground, so the model must already be built.
   */
  public static boolean backgroundUsesEffects(boolean fastGraphics)
    {
    //Locals
    boolean effectsAllowed;

    //Main routine
    if (fastGraphics)
      return false;

    effectsAllowed =
        (skybox.matBackground.backgroundType == sample3D.sampleTypes.cubeMap) ||
        (skybox.matBackground.backgroundType == sample3D.sampleTypes.spherical) ||
        (skybox.matBackground.backgroundType == sample3D.sampleTypes.texture2D);

    return effectsAllowed;
    }

  /**
   * The four cases fall through to one assignment; every other type stays false.
   */
  public static boolean backgroundUsesCustomize()
    {
    //Locals
    boolean customizeAllowed = false;

    //Main routine
    switch (skybox.matBackground.backgroundType)
      {
      case gradient:
      case checkerboard:
      case grid:
      case fireflies:
        customizeAllowed = true;
      }

    return customizeAllowed;
    }

  /**
   * Two colors for gradient, checkerboard, grid, matrix, plasma and line waves; one for fireflies
   * and snow; zero for anything else.
   */
  public static int backgroundNumColors()
    {
    //Locals
    int numColors = 0;

    //Main routine
    switch (skybox.matBackground.backgroundType)
      {
      case gradient:
      case checkerboard:
      case grid:
      case matrix:
      case plasma:
      case lineWaves:
        numColors = 2;
        break;
      case fireflies:
      case snow:
        numColors = 1;
      }

    return numColors;
    }

  public static boolean singleDirection()
    {
    //Locals
    boolean isSingleDirection;

    //Main routine
    isSingleDirection =
        (skybox.matBackground.backgroundType == sample3D.sampleTypes.fireflies);

    return isSingleDirection;
    }

  public static sample3D.sampleTypes getBackgroundType()
    {
    return skybox.matBackground.backgroundType;
    }

//********************************************************************************************
//* setBackground function                                                                   *
//********************************************************************************************

  public static void setBackground(int background, boolean fastGraphics)
    {
    //Locals
    mdlMaterial modelMaterial;
    myTexture texture1;
    textures.textureState textureState;
    int texture;
    double defaultSpec;

    //Main routine
    if (background == skybox.background || swapInProgress)
      return;

    skybox.activeMatIndex = 1 - skybox.activeMatIndex;
    skybox.background     = background;

    setModelMaterial(skybox.activeMatIndex, skybox.background, fastGraphics);

    modelMaterial = skybox.modelBackground.materialArray[skybox.activeMatIndex];

    //Check texture state
    textureState = textures.textureState.readyToRender;

    texture = modelMaterial.getTexture(mdlMaterial.targetMap.diffuse);

    if (texture >= 0)
      textureState = textures.getState(texture);

    //If texture still loading, flip into swapInProgress mode until ready
    if (textureState != textures.textureState.readyToRender &&
        textureState != textures.textureState.failed)
      {
      // Only the flag is set; renderBackground polls the texture each frame and does the remaining
      // sampler and material switch when it is ready.
      skybox.swapInProgress = true;
      }
    else
      {
      //Set sampler
      skybox.backgroundSampler.setSampleType(skybox.matBackground.backgroundType);

      skybox.backgroundSampler.textureIndex = texture;

      setFieldOfView();

      //Calculate aspect for texture2D types specified as zero
      if (skybox.matBackground.aspectRatio == 0.0)
        {
        texture1 = textures.getTexture(texture);

        if (texture1 != null && texture1.specWidth != 0.0 && texture1.specHeight != 0.0)
          skybox.matBackground.aspectRatio =
            (double)texture1.specWidth / (double)texture1.specHeight;
        else
          skybox.matBackground.aspectRatio = 1.0;
        }

      //Set remaining sampler parameters
      defaultSpec = 4.0;

      skybox.backgroundSampler.setSpecs2D(
                      (skybox.matBackground.numRepeat != 0.0) ?
                        skybox.matBackground.numRepeat : defaultSpec,
                      (skybox.matBackground.aspectRatio != 0.0) ?
                        skybox.matBackground.aspectRatio : 1.0);

      //Set new material active
      skybox.modelBackground.groupArray[0].materialIndex = skybox.activeMatIndex;

      setAmbientLight();

      shaderSetup.updateBackgroundShader();
      }
    }

//********************************************************************************************
//* setBackgroundRotation function                                                           *
//********************************************************************************************

  public static void setBackgroundRotation(quat4 qBackgroundRotation)
    {
    //Locals
    quat4 qTransform;

    //Main routine
    if (qBackgroundRotation == null)
      skybox.rotationQuat.loadIdentity();
    else
      skybox.rotationQuat.copy(qBackgroundRotation);

    qTransform = new quat4();

    // The 3x3 matrix holds the inverse rotation and is the only one renderBackground uses, applied
    // to UVs when clampTo169 is set; the 4x4 matrix holds the rotation itself for public readers.
    qTransform.inverse(skybox.rotationQuat);

    skybox.rotationMatrix3.quaternionToMatrix(qTransform);
    skybox.rotationMatrix4.quaternionToMatrix(skybox.rotationQuat);
    }

//********************************************************************************************
//* setBackgroundEffect function                                                             *
//********************************************************************************************

  public static void setBackgroundEffect(sample3D.effects newEffect)
    {
    //Main routine
    skybox.backgroundSampler.setEffect(newEffect);

    // While a swap is pending, the shader update is left to the end of the swap in
    // renderBackground, which calls updateBackgroundShader.
    if (!skybox.swapInProgress)
      shaderSetup.updateBackgroundShader();
    }

//********************************************************************************************
//* setBackgroundSpecs function                                                              *
//********************************************************************************************

  public static void setBackgroundSpecs(double customDensity, double customWeight,
                                         boolean customFlag)
    {
    //Main routine
    skybox.backgroundSampler.setCustomization(customDensity, customWeight, customFlag);
    }

  /**
   * Copies only the first three entries, so newColor needs at least three; color1 later sets the
   * material's diffuse color in renderBackground.
   */
  public static void setBackgroundColor(float newColor[], boolean forColor2)
    {
    //Main routine
    if (forColor2)
      {
      skybox.backgroundSampler.color2[0] = newColor[0];
      skybox.backgroundSampler.color2[1] = newColor[1];
      skybox.backgroundSampler.color2[2] = newColor[2];
      }
    else
      {
      skybox.backgroundSampler.color1[0] = newColor[0];
      skybox.backgroundSampler.color1[1] = newColor[1];
      skybox.backgroundSampler.color1[2] = newColor[2];
      }
    }

//********************************************************************************************
//* renderBackground function                                                                *
//********************************************************************************************

  public static void renderBackground(renderer renderer,
                                      double alpha, double brightnessGlobal,
                                      double sceneWidth, double sceneHeight,
                                      double viewWidth, double viewHeight,
                                      matrix3x3 matMorph, boolean clampTo169)
    {
    //Locals
    camera cameraEngine;
    mdlMaterial modelMaterial;
    myTexture texture1;
    matrix3x3 matTransform;
    double viewAspect, scaleU, scaleV, defaultSpec16x9;
    textures.textureState state;
    int texture, matIndex;

    //Main routine
    if (swapInProgress)
      {
      //Check texture state, after new material has been decompressed
      modelMaterial = skybox.modelBackground.materialArray[skybox.activeMatIndex];

      state = textures.textureState.readyToRender;

      texture = modelMaterial.getTexture(mdlMaterial.targetMap.diffuse);

      if (texture >= 0)
        state = textures.getState(texture);

      if (state != textures.textureState.readyToRender &&
          state != textures.textureState.failed)
        {
        //Texture still loading
        }
      else
        {
        //Set sampler
        skybox.backgroundSampler.setSampleType(skybox.matBackground.backgroundType);

        skybox.backgroundSampler.textureIndex = texture;

        setFieldOfView();

        //Calculate aspect for texture2D types specified as zero
        if (skybox.matBackground.aspectRatio == 0.0)
          {
          texture1 = textures.getTexture(texture);

          if (texture1 != null && texture1.specWidth != 0.0 && texture1.specHeight != 0.0)
            skybox.matBackground.aspectRatio =
              (double)texture1.specWidth / (double)texture1.specHeight;
          else
            skybox.matBackground.aspectRatio = 1.0;
          }

        //Set remaining sampler parameters
        defaultSpec16x9 = 4.0;

        skybox.backgroundSampler.setSpecs2D(
                        (skybox.matBackground.numRepeat != 0.0) ?
                          skybox.matBackground.numRepeat : defaultSpec16x9,
                        (skybox.matBackground.aspectRatio != 0.0) ?
                          skybox.matBackground.aspectRatio : 1.0);

        //Switch materials
        skybox.modelBackground.groupArray[0].materialIndex = skybox.activeMatIndex;

        setAmbientLight();

        shaderSetup.updateBackgroundShader();

        // Cleared last, so setBackground accepts new requests only after the switch is done.
        skybox.swapInProgress = false;
        }
      }
    else
      {
      //Calculate repeat count for 2D textures without a set repeat, from the view aspect
      if (skybox.matBackground.backgroundType == sample3D.sampleTypes.texture2D &&
          skybox.matBackground.numRepeat == 0.0 &&
          skybox.matBackground.aspectRatio != 0.0)
        {
        viewAspect = viewWidth / viewHeight;

        defaultSpec16x9 = 9.75;

        // View narrower than the image: for an image aspect of 2.0 in a 1080 by 1920 portrait
        // view, 9.75 / 2.0 = 4.875, times 0.5625 gives 2.74, which rounds down to 2.
        if (viewAspect < skybox.matBackground.aspectRatio)
          {
          defaultSpec16x9 = 9.75 / skybox.matBackground.aspectRatio;

          if (viewHeight > viewWidth)         //portrait mode
            defaultSpec16x9 *= viewAspect;
          }
        else if (viewWidth > viewHeight)      //landscape mode
          defaultSpec16x9 = 9.75 / viewAspect;

        // Adding 0.125 before the int cast rounds down unless the value is within 0.125 of the
        // next integer; a square view with aspect 1.0 gives 9.875, which becomes 9.
        skybox.backgroundSampler.setSpecs2D((int) (defaultSpec16x9 + 0.125),
                                             skybox.matBackground.aspectRatio);
        }
      }

    cameraEngine = renderer.activeCamera;

    //Set brightness
    skybox.backgroundSampler.brightness = brightnessGlobal;

    // Reads the material group 0 uses now, which during a pending swap is still the old one.
    matIndex =
        skybox.modelBackground.groupArray[0].materialIndex;

    modelMaterial =
        skybox.modelBackground.materialArray[matIndex];

    // The diffuse color is color1 scaled by the global brightness, for example 0.8 at brightness
    // 0.5 gives 0.4.
    modelMaterial.materialDiffuse[0] =
        skybox.backgroundSampler.color1[0] * (float) brightnessGlobal;

    modelMaterial.materialDiffuse[1] =
        skybox.backgroundSampler.color1[1] * (float) brightnessGlobal;

    modelMaterial.materialDiffuse[2] =
        skybox.backgroundSampler.color1[2] * (float) brightnessGlobal;

    //For ghosting background mode, scale alpha by elapsed time
    if (skybox.ghostingModeOn)
      modelMaterial.materialAlpha = (float)
        (alpha * (0.0625 + renderer.elapsedTime * 6.0));
    else
      modelMaterial.materialAlpha = (float) alpha;

    //Calculate UV multiplier
    scaleU = 1.0;

    // The longer side of the view is stretched by the view aspect, then scaled by the
    // scene-to-view ratio; a 1920 by 1080 scene in an equal view gives scaleU 1.777 and scaleV
    // 1.0.
    if (viewHeight < viewWidth)
      scaleU = viewWidth / viewHeight;

    scaleU *= sceneWidth / viewWidth;

    scaleV = 1.0;

    if (viewWidth < viewHeight)
      scaleV = viewHeight / viewWidth;

    scaleV *= sceneHeight / viewHeight;

    //Load transform matrix (keeping it in mirror-image flipped coordinates)
    modelMaterial.uvMatrix.loadIdentity();

    // U is always mirrored; V is also flipped unless textures are stored top to bottom.
    if (myTexture.kTextureTopToBottom)
      modelMaterial.uvMatrix.scaleMatrix(-1.0,  1.0, 1.0);
    else
      modelMaterial.uvMatrix.scaleMatrix(-1.0, -1.0, 1.0);

    // Each product goes into this temporary and is then copied back, so uvMatrix is never both a
    // source and the target of a multiplication.
    matTransform = new matrix3x3();

    if (clampTo169)
      {
      matTransform.multiplyMatrix(modelMaterial.uvMatrix, skybox.rotationMatrix3);

      modelMaterial.uvMatrix.copyMatrix(matTransform);
      }

    if (matMorph != null)
      {
      matTransform.multiplyMatrix(modelMaterial.uvMatrix, matMorph);

      modelMaterial.uvMatrix.copyMatrix(matTransform);
      }

    // The sampler takes a copy before the near-plane and scaleU/scaleV scalings, so it keeps only
    // mirroring, rotation and morph, plus the separate near-plane ratio below.
    skybox.backgroundSampler.matrix.copyMatrix(modelMaterial.uvMatrix);

    // uvMatrix gets z scaled by nearPlane: 3.0 normally, 1.5 for cube-map and spherical samplers.
    if (skybox.nearPlane != 1.0)
      modelMaterial.uvMatrix.scaleMatrix(1.0, 1.0, skybox.nearPlane);

    // The sampler matrix is scaled by the ratio to the default instead, 1.5 / 3.0 = 0.5 for
    // cube-map and spherical samplers, and left unchanged otherwise.
    if (skybox.nearPlane != skybox.kNearPlane)
      skybox.backgroundSampler.matrix.scaleMatrix(
             1.0, 1.0, skybox.nearPlane / skybox.kNearPlane);

    //Apply multiplier to UV transform matrix
    modelMaterial.uvMatrix.scaleMatrix(scaleU, scaleV, 1.0);

    //Render scaled to scene size
    cameraEngine.push();

    // Scales the -1 to 1 quad to the scene's width and height.
    cameraEngine.setScale(sceneWidth, sceneHeight, 1.0);

    skybox.modelBackground.render(renderer);

    cameraEngine.pop();
    }

//********************************************************************************************
  }
