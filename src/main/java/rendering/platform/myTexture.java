/*
 * Manages one OpenGL ES texture, either 2D or a six-face cube map, through a state machine driven
 * by its source bitmaps. A caller starts it with loadFromFile or the bitmap constructor, then
 * polls getState until readyToPrepare. Next it calls prepareBitmap, polls getState until prepared,
 * and calls createTexture, which uploads the pixels, frees the bitmaps and ends in readyToRender;
 * textureBind then binds it. getState turns the bitmap states into texture transitions and drops
 * failed bitmaps along the way. textureUnload and dispose release the GL texture, and dispose also
 * frees any bitmaps still held.
 */
package rendering.platform;

import android.opengl.GLES30;

public class myTexture {
    /**
     * createTexture writes these two from its arguments, but prepareBitmap reads them earlier to
     * decide power-of-two resizing, so on a fresh texture they are false there unless the caller
     * sets them first.
     */
    public boolean specMipmap;
    public boolean specTileable;
    /**
     * Copied from the representative bitmap by getState, prepareBitmap and createTexture; neither
     * constructor sets them.
     */
    public boolean specPremultiplied;
    public boolean specHasAlpha;

    /**
     * States in the order a texture normally passes through them; loading and preparing are the
     * only ones getState leaves by polling bitmaps, and explicit calls change the rest.
     */
    public enum textureState {
        empty,
        loading,
        readyToPrepare,
        preparing,
        prepared,
        readyToRender,
        failed
    }

    /**
     * Mirrors myBitmap.alphaProcs by position: loadFromFile converts with ordinal(), so both enums
     * must list their constants in the same order.
     */
    public enum alphaProcs {
        normal,
        discard,
        discardIfUnused
    }

    /**
     * Copied from myBitmap when the class loads; createTexture reads it to decide which cube-map Y
     * target each Y bitmap feeds.
     */
    public static boolean kTextureTopToBottom = myBitmap.kTextureTopToBottom;

    private static final textureState[] textureState_values = textureState.values();
    public static final alphaProcs[] alphaProcs_values = alphaProcs.values();

    /**
     * Starts as empty in the default constructor and changes only inside this class's methods.
     */
    private textureState currentState;

    /**
     * Source pixels for a 2D texture; the six cube fields are used instead when specIsCubeMap is
     * true. createTexture disposes and nulls all of them once they are uploaded.
     */
    public myBitmap bitmapImage;
    public myBitmap bitmapCubeNegX;
    public myBitmap bitmapCubeNegY;
    public myBitmap bitmapCubeNegZ;
    public myBitmap bitmapCubePosX;
    public myBitmap bitmapCubePosY;
    public myBitmap bitmapCubePosZ;

    /**
     * Name returned by glGenTextures; 0 means no GL texture exists, and textureBind and
     * textureUnload both check for that.
     */
    public int textureID;
    /**
     * createTexture uploads the source sizes; getState sets the spec sizes equal to them, while
     * prepareBitmap updates only the source sizes.
     */
    public int specSourceWidth;
    public int specSourceHeight;
    public int specWidth;
    public int specHeight;
    /**
     * Public and only cleared by the constructors, so a caller sets it to true before loadFromFile
     * to load six faces.
     */
    public boolean specIsCubeMap;

//------------------------------------------------------------------------------------------------
//	Constructors
//------------------------------------------------------------------------------------------------

    public myTexture() {

        // Initialize the data
        currentState = textureState.empty;
        bitmapImage = null;
        bitmapCubeNegX = null;
        bitmapCubeNegY = null;
        bitmapCubeNegZ = null;
        bitmapCubePosX = null;
        bitmapCubePosY = null;
        bitmapCubePosZ = null;
        textureID = 0;
        specSourceWidth = 0;
        specSourceHeight = 0;
        specWidth = 0;
        specHeight = 0;
        specIsCubeMap = false;
    }

    /**
     * Wraps an existing bitmap and goes straight to readyToPrepare, skipping loading, so
     * prepareBitmap is the next call; a null bitmap leaves an empty texture that loadFromFile can
     * still fill.
     */
    public myTexture(myBitmap bitmap) {
        // Initialize the data
        bitmapImage = bitmap;
        bitmapCubeNegX = null;
        bitmapCubeNegY = null;
        bitmapCubeNegZ = null;
        bitmapCubePosX = null;
        bitmapCubePosY = null;
        bitmapCubePosZ = null;
        textureID = 0;

        // Set the texture bounds
        if (bitmapImage != null) {
            specSourceWidth = specWidth = bitmapImage.specWidth;
            specSourceHeight = specHeight = bitmapImage.specHeight;
        } else {
            specWidth = 0;
            specSourceWidth = 0;
            specHeight = 0;
            specSourceHeight = 0;
        }
        specIsCubeMap = false;

        // Set the right state
        if (bitmapImage != null)
            currentState = textureState.readyToPrepare;
        else
            currentState = textureState.empty;
    }

//------------------------------------------------------------------------------------------------
//	dispose() - Release the texture and all bitmaps
//------------------------------------------------------------------------------------------------

    public void dispose() {
        // Unload the texture
        textureUnload();

        // Unload all bitmaps
        if (bitmapImage != null) {
            // Each bitmap is disposed and nulled after the GL texture is gone, so a second dispose
            // only resets the state to empty.
            bitmapImage.dispose();
            bitmapImage = null;
        }
        if (bitmapCubeNegX != null) {
            bitmapCubeNegX.dispose();
            bitmapCubeNegX = null;
        }
        if (bitmapCubeNegY != null) {
            bitmapCubeNegY.dispose();
            bitmapCubeNegY = null;
        }
        if (bitmapCubeNegZ != null) {
            bitmapCubeNegZ.dispose();
            bitmapCubeNegZ = null;
        }
        if (bitmapCubePosX != null) {
            bitmapCubePosX.dispose();
            bitmapCubePosX = null;
        }
        if (bitmapCubePosY != null) {
            bitmapCubePosY.dispose();
            bitmapCubePosY = null;
        }
        if (bitmapCubePosZ != null) {
            bitmapCubePosZ.dispose();
            bitmapCubePosZ = null;
        }
    }

//------------------------------------------------------------------------------------------------
//	getState() - Get the current state, and attempt any necessary state transitions
//------------------------------------------------------------------------------------------------

    private myBitmap fetchBitmap() {
        // Return the first valid bitmap
        myBitmap bitmap;
        // Picks the bitmap whose size and alpha flags stand for the whole texture. For a cube map
        // it takes the first face present in the order -Z, +Z, -Y, +Y, -X, +X, so null means every
        // face is gone. Example: with only +Y and -X left, +Y is returned.
        if (!specIsCubeMap)
            bitmap = bitmapImage;
        else {
            if (bitmapCubeNegZ != null)
                bitmap = bitmapCubeNegZ;
            else if (bitmapCubePosZ != null)
                bitmap = bitmapCubePosZ;
            else if (bitmapCubeNegY != null)
                bitmap = bitmapCubeNegY;
            else if (bitmapCubePosY != null)
                bitmap = bitmapCubePosY;
            else if (bitmapCubeNegX != null)
                bitmap = bitmapCubeNegX;
            else if (bitmapCubePosX != null)
                bitmap = bitmapCubePosX;
            else
                bitmap = null;
        }
        return bitmap;
    }

    /**
     * Synchronized on this texture, so concurrent pollers see each transition once. Bitmaps are
     * polled only while loading or preparing; every other state is returned unchanged.
     */
    public synchronized textureState getState()    // Atomic
    {
        // This routine will only attempt state transitions if the current state is 'loading' or 'preparing'.

        // If we're in a 'stable' state, return right away
        if ((currentState != textureState.loading) && (currentState != textureState.preparing))
            return currentState;

        // Check the primary bitmap
        myBitmap.bitmapState stateImage;
        // A missing bitmap counts as empty and never blocks the checks below. A failed one is
        // disposed and nulled here, which removes it from those checks too.
        if (bitmapImage == null) stateImage = myBitmap.bitmapState.empty;
        else                      stateImage = bitmapImage.getState();
        if (stateImage == myBitmap.bitmapState.failed) {
            bitmapImage.dispose();
            bitmapImage = null;
        }
        // Check the cubemap bitmaps
        myBitmap.bitmapState stateCubeNegX;
        if (bitmapCubeNegX == null) stateCubeNegX = myBitmap.bitmapState.empty;
        else                        stateCubeNegX = bitmapCubeNegX.getState();
        if (stateCubeNegX == myBitmap.bitmapState.failed) {
            bitmapCubeNegX.dispose();
            bitmapCubeNegX = null;
        }
        myBitmap.bitmapState stateCubePosX;
        if (bitmapCubePosX == null) stateCubePosX = myBitmap.bitmapState.empty;
        else                        stateCubePosX = bitmapCubePosX.getState();
        if (stateCubePosX == myBitmap.bitmapState.failed) {
            bitmapCubePosX.dispose();
            bitmapCubePosX = null;
        }
        myBitmap.bitmapState stateCubeNegY;
        if (bitmapCubeNegY == null) stateCubeNegY = myBitmap.bitmapState.empty;
        else                        stateCubeNegY = bitmapCubeNegY.getState();
        if (stateCubeNegY == myBitmap.bitmapState.failed) {
            bitmapCubeNegY.dispose();
            bitmapCubeNegY = null;
        }
        myBitmap.bitmapState stateCubePosY;
        if (bitmapCubePosY == null) stateCubePosY = myBitmap.bitmapState.empty;
        else                        stateCubePosY = bitmapCubePosY.getState();
        if (stateCubePosY == myBitmap.bitmapState.failed) {
            bitmapCubePosY.dispose();
            bitmapCubePosY = null;
        }
        myBitmap.bitmapState stateCubeNegZ;
        if (bitmapCubeNegZ == null) stateCubeNegZ = myBitmap.bitmapState.empty;
        else                        stateCubeNegZ = bitmapCubeNegZ.getState();
        if (stateCubeNegZ == myBitmap.bitmapState.failed) {
            bitmapCubeNegZ.dispose();
            bitmapCubeNegZ = null;
        }
        myBitmap.bitmapState stateCubePosZ;
        if (bitmapCubePosZ == null) stateCubePosZ = myBitmap.bitmapState.empty;
        else                        stateCubePosZ = bitmapCubePosZ.getState();
        if (stateCubePosZ == myBitmap.bitmapState.failed) {
            bitmapCubePosZ.dispose();
            bitmapCubePosZ = null;
        }

        // If no bitmaps are left, then fail out
        myBitmap bitmap = fetchBitmap();
        // Example: a 2D texture whose only bitmap failed gets null here and becomes failed, while
        // a cube map fails here only when all six faces have failed.
        if (bitmap == null) {
            currentState = textureState.failed;
            return currentState;
        }

        // If any bitmap is still preparing, just return
        myBitmap.bitmapState requiredState;
        // Loading waits for every remaining bitmap to reach ready, and preparing waits for
        // obtainable. Example: with five cube faces ready and one still loading, the state stays
        // loading. If that face later fails, the other five let the texture reach readyToPrepare,
        // and createTexture then fails on its six-face check.
        if (currentState == textureState.loading) requiredState = myBitmap.bitmapState.ready;
        else                                       requiredState = myBitmap.bitmapState.obtainable;
        if ((bitmapImage != null) && (stateImage != requiredState))
            return currentState;
        if ((bitmapCubeNegX != null) && (stateCubeNegX != requiredState))
            return currentState;
        if ((bitmapCubePosX != null) && (stateCubePosX != requiredState))
            return currentState;
        if ((bitmapCubeNegY != null) && (stateCubeNegY != requiredState))
            return currentState;
        if ((bitmapCubePosY != null) && (stateCubePosY != requiredState))
            return currentState;
        if ((bitmapCubeNegZ != null) && (stateCubeNegZ != requiredState))
            return currentState;
        if ((bitmapCubePosZ != null) && (stateCubePosZ != requiredState))
            return currentState;

        // Get the bitmap information
        specSourceWidth = specWidth = bitmap.specWidth;
        specSourceHeight = specHeight = bitmap.specHeight;
        specHasAlpha = bitmap.specHasAlpha;
        specPremultiplied = bitmap.specPremultiplied;
        // Each successful poll advances one step: loading to readyToPrepare, or preparing to
        // prepared.
        if (currentState == textureState.loading)
            currentState = textureState.readyToPrepare;
        else
            currentState = textureState.prepared;
        return currentState;
    }

//------------------------------------------------------------------------------------------------
//	loadFromFile() - Load a file
//------------------------------------------------------------------------------------------------

    public void loadFromFile(String path, String fileName, alphaProcs alphaProcsMode)
    {
        // This will only process if the current texture is empty.

        // If we're not in the empty state, return right away
        if (currentState != textureState.empty) return;
        // Only an empty texture starts loading, so a repeated call while loading or later is
        // ignored. The state is set before any bitmap load begins.
        currentState = textureState.loading;

        // Get/set the actual alpha procs
        myBitmap.alphaProcs useAlphaProcs = myBitmap.alphaProcs_values[alphaProcsMode.ordinal()];

        // Load the properly styled bitmaps
        if (!specIsCubeMap) {
            // Existing bitmap objects are reused, and new ones are created only for null slots;
            // getState then polls their states to leave loading.
            if (bitmapImage == null)
                bitmapImage = new myBitmap();
            bitmapImage.loadFromFile(path, fileName, useAlphaProcs);
        } else {
            // Each face name replaces every '.' in fileName, so 'sky.png' becomes 'sky-neg-x.png'
            // for the -X face. All six faces use the same path and alpha mode.
            if (bitmapCubeNegX == null)
                bitmapCubeNegX = new myBitmap();
            bitmapCubeNegX.loadFromFile(path, fileName.replace(".", "-neg-x."), useAlphaProcs);
            if (bitmapCubePosX == null)
                bitmapCubePosX = new myBitmap();
            bitmapCubePosX.loadFromFile(path, fileName.replace(".", "-pos-x."), useAlphaProcs);
            if (bitmapCubeNegY == null)
                bitmapCubeNegY = new myBitmap();
            bitmapCubeNegY.loadFromFile(path, fileName.replace(".", "-neg-y."), useAlphaProcs);
            if (bitmapCubePosY == null)
                bitmapCubePosY = new myBitmap();
            bitmapCubePosY.loadFromFile(path, fileName.replace(".", "-pos-y."), useAlphaProcs);
            if (bitmapCubeNegZ == null)
                bitmapCubeNegZ = new myBitmap();
            bitmapCubeNegZ.loadFromFile(path, fileName.replace(".", "-neg-z."), useAlphaProcs);
            if (bitmapCubePosZ == null)
                bitmapCubePosZ = new myBitmap();
            bitmapCubePosZ.loadFromFile(path, fileName.replace(".", "-pos-z."), useAlphaProcs);
        }
    }

    public void loadFromFile(String path, String fileName)
    {
        // Uses the normal alpha mode.
        loadFromFile(path, fileName, alphaProcs.normal);
    }

//------------------------------------------------------------------------------------------------
//	textureUnload() - Release the OpenGL texture while keeping our data
//------------------------------------------------------------------------------------------------

    public void textureUnload() {
        // Drop back a state
        if (bitmapImage != null)
            currentState = textureState.readyToPrepare;
        else
            currentState = textureState.empty;

        // Delete the GL texture
        if (textureID != 0) {
            // The state falls back before the GL delete: to readyToPrepare if a 2D bitmap is still
            // held, otherwise to empty. createTexture frees the bitmaps, so an unloaded created
            // texture becomes empty and needs loadFromFile again. glDeleteTextures needs the GL
            // context current on this thread.
            int[] textureIDs = new int[1];
            textureIDs[0] = textureID;
            GLES30.glDeleteTextures(1, textureIDs, 0);
        }
        // Clearing the name makes repeated calls skip glDeleteTextures and turns textureBind into
        // a no-op.
        textureID = 0;
    }

//------------------------------------------------------------------------------------------------
//	textureBind() - Bind the texture
//------------------------------------------------------------------------------------------------

    public void textureBind() {
        // Binds to the cube-map or 2D target that createTexture used; with no texture nothing is
        // bound, and the previous binding stays.
        if ((textureID != 0) && (specIsCubeMap))
            GLES30.glBindTexture(GLES30.GL_TEXTURE_CUBE_MAP, textureID);
        else if (textureID != 0)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureID);
    }

    public void textureUnbind() {
    }

//------------------------------------------------------------------------------------------------
//	prepareBitmap() - Prepare the bitmaps for texture creation
//------------------------------------------------------------------------------------------------

    public void prepareBitmap() {
        // Make sure we're in a valid state
        if (currentState != textureState.readyToPrepare)
            return;
        // Runs only from readyToPrepare and moves to preparing at once; getState makes the move to
        // prepared later, when every bitmap reports obtainable.
        currentState = textureState.preparing;

        // Determine if the bitmaps must be resized to power-of-two dimensions
        boolean forcePowerOfTwo = !myRender.getCapability(myRender.capabilities.nonPotTexture);
        // Power-of-two sizes are forced in three cases: the renderer lacks non-power-of-two
        // textures entirely, it lacks them for mipmaps while specMipmap is set, or it lacks them
        // for repeating mipmaps while both specMipmap and specTileable are set. Example: with
        // mipmaps on, tileable off and nonPotMipmap supported, only the first check can force it.
        if ((specMipmap) && (!myRender.getCapability(myRender.capabilities.nonPotMipmap)))
            forcePowerOfTwo = true;
        if ((specMipmap) && (specTileable) && (!myRender.getCapability(myRender.capabilities.nonPotMipRepeat)))
            forcePowerOfTwo = true;
        int textureSizeMax = myRender.getMaxTextureSize();

        // Prepare all possible bitmaps
        if (bitmapImage != null)
            bitmapImage.makeObtainable(true, true, textureSizeMax, forcePowerOfTwo, myBitmap.kPremultiplyAlpha);
        // Every bitmap present gets the same size limit, power-of-two rule and premultiply setting
        // as the 2D bitmap.
        if (bitmapCubeNegX != null)
            bitmapCubeNegX.makeObtainable(true, true, textureSizeMax, forcePowerOfTwo, myBitmap.kPremultiplyAlpha);
        if (bitmapCubeNegY != null)
            bitmapCubeNegY.makeObtainable(true, true, textureSizeMax, forcePowerOfTwo, myBitmap.kPremultiplyAlpha);
        if (bitmapCubeNegZ != null)
            bitmapCubeNegZ.makeObtainable(true, true, textureSizeMax, forcePowerOfTwo, myBitmap.kPremultiplyAlpha);
        if (bitmapCubePosX != null)
            bitmapCubePosX.makeObtainable(true, true, textureSizeMax, forcePowerOfTwo, myBitmap.kPremultiplyAlpha);
        if (bitmapCubePosY != null)
            bitmapCubePosY.makeObtainable(true, true, textureSizeMax, forcePowerOfTwo, myBitmap.kPremultiplyAlpha);
        if (bitmapCubePosZ != null)
            bitmapCubePosZ.makeObtainable(true, true, textureSizeMax, forcePowerOfTwo, myBitmap.kPremultiplyAlpha);

        // Get the bitmap information
        myBitmap bitmap = fetchBitmap();
        // If every bitmap has already failed, the texture fails now. Otherwise only the source
        // sizes and alpha flags are refreshed here, and getState sets them again when preparation
        // completes.
        if (bitmap == null) {
            currentState = textureState.failed;
        } else {
            specSourceWidth = bitmap.specWidth;
            specSourceHeight = bitmap.specHeight;
            specHasAlpha = bitmap.specHasAlpha;
            specPremultiplied = bitmap.specPremultiplied;
        }
    }

//------------------------------------------------------------------------------------------------
//	createTexture() - Create the OpenGL texture
//------------------------------------------------------------------------------------------------

    public void createTexture(boolean useLinear, boolean useRepeat, boolean useMips) {
        // Make sure we're in a valid state
        if (currentState != textureState.prepared)
            return;

        // Determine our useful values
        int bindType = GLES30.GL_TEXTURE_2D;
        // Runs only from prepared; every parameter call and the mipmap generation use the bind
        // target chosen here.
        if (specIsCubeMap)
            bindType = GLES30.GL_TEXTURE_CUBE_MAP;

        // Determine if we can use mipmaps
        if ((useMips) && (!myRender.getCapability(myRender.capabilities.canUseMipmap)))
            useMips = false;

        // Save
        specTileable = useRepeat;
        // useMips has already been cleared if the renderer cannot mipmap, so the saved specMipmap
        // and the filters below match what is actually used.
        specMipmap = useMips;

        // Get the bitmap information
        myBitmap bitmap = fetchBitmap();
        // A cube map needs all six faces; if any failed earlier, the texture goes to failed before
        // a GL name is created.
        if ((bitmap == null) || (specIsCubeMap && ((bitmapCubeNegX == null) || (bitmapCubePosX == null) || (bitmapCubeNegY == null)
                || (bitmapCubePosY == null) || (bitmapCubeNegZ == null) || (bitmapCubePosZ == null)))) {
            currentState = textureState.failed;
            return;
        }
        specHasAlpha = bitmap.specHasAlpha;
        specPremultiplied = bitmap.specPremultiplied;

        // Create OpenGL texture
        int[] textureIDs = new int[1];
        // The new texture stays bound to bindType after this method returns.
        GLES30.glGenTextures(1, textureIDs, 0);
        textureID = textureIDs[0];
        GLES30.glBindTexture(bindType, textureID);

        // Determine anisotropic amount (GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT / GL_TEXTURE_MAX_ANISOTROPY_EXT)
        if (myRender.getCapability(myRender.capabilities.canUseAnisotropic)) {
            float[] fTextureAniso = new float[1];
            // Applies the largest anisotropy the implementation reports.
            GLES30.glGetFloatv(34047, fTextureAniso, 0);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, 34046, fTextureAniso[0]);
        }

        // Convert boolean flags into real flags
        if (useMips) {
            // With mipmaps, minification blends between levels when linear or takes the nearest
            // level when not; magnification never uses mipmaps, so it gets plain LINEAR or
            // NEAREST.
            if (useLinear) {
                GLES30.glTexParameteri(bindType, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR);
                GLES30.glTexParameteri(bindType, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            } else {
                GLES30.glTexParameteri(bindType, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST_MIPMAP_NEAREST);
                GLES30.glTexParameteri(bindType, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
            }
        } else {
            if (useLinear) {
                GLES30.glTexParameteri(bindType, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
                GLES30.glTexParameteri(bindType, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            } else {
                GLES30.glTexParameteri(bindType, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST);
                GLES30.glTexParameteri(bindType, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
            }
        }
        // Cube maps also get the R wrap mode, since 2D textures have no third coordinate.
        if (useRepeat) {
            GLES30.glTexParameteri(bindType, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_REPEAT);
            GLES30.glTexParameteri(bindType, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_REPEAT);
            if (bindType == GLES30.GL_TEXTURE_CUBE_MAP)
                GLES30.glTexParameteri(bindType, GLES30.GL_TEXTURE_WRAP_R, GLES30.GL_REPEAT);
        } else {
            GLES30.glTexParameteri(bindType, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glTexParameteri(bindType, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
            if (bindType == GLES30.GL_TEXTURE_CUBE_MAP)
                GLES30.glTexParameteri(bindType, GLES30.GL_TEXTURE_WRAP_R, GLES30.GL_CLAMP_TO_EDGE);
        }

        // Actually create the pixel data in the buffer
        int pixelType;
        // The representative bitmap's channel count sets one format for every face: GL_RGB for 3
        // channels, GL_RGBA for any other count. The internal and data formats are the same.
        if (bitmap.pixelNumChannels == 3)
            pixelType = GLES30.GL_RGB;
        else
            pixelType = GLES30.GL_RGBA;
        if (!specIsCubeMap) {
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, pixelType, specSourceWidth, specSourceHeight,
                    0, pixelType, GLES30.GL_UNSIGNED_BYTE, bitmapImage.pixelData);
        } else {
            // Each face is uploaded at level 0 with the source sizes taken from the representative
            // bitmap.
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_CUBE_MAP_POSITIVE_X, 0, pixelType, specSourceWidth, specSourceHeight,
                    0, pixelType, GLES30.GL_UNSIGNED_BYTE, bitmapCubePosX.pixelData);
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, pixelType, specSourceWidth, specSourceHeight,
                    0, pixelType, GLES30.GL_UNSIGNED_BYTE, bitmapCubeNegX.pixelData);
            // kTextureTopToBottom decides which bitmap feeds each Y target: when true, +Y goes to
            // POSITIVE_Y; otherwise +Y goes to NEGATIVE_Y and -Y goes to POSITIVE_Y.
            GLES30.glTexImage2D(kTextureTopToBottom ? GLES30.GL_TEXTURE_CUBE_MAP_POSITIVE_Y : GLES30.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 0, pixelType, specSourceWidth, specSourceHeight,
                    0, pixelType, GLES30.GL_UNSIGNED_BYTE, bitmapCubePosY.pixelData);
            GLES30.glTexImage2D(kTextureTopToBottom ? GLES30.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y : GLES30.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 0, pixelType, specSourceWidth, specSourceHeight,
                    0, pixelType, GLES30.GL_UNSIGNED_BYTE, bitmapCubeNegY.pixelData);
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 0, pixelType, specSourceWidth, specSourceHeight,
                    0, pixelType, GLES30.GL_UNSIGNED_BYTE, bitmapCubePosZ.pixelData);
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 0, pixelType, specSourceWidth, specSourceHeight,
                    0, pixelType, GLES30.GL_UNSIGNED_BYTE, bitmapCubeNegZ.pixelData);
        }

        // Dispose of the bitmap data
        if (bitmapImage != null) {
            // Pixel data is freed right after upload, leaving the GL texture as the only copy.
            // Mipmaps are then built on the GPU from the uploaded level 0, so freeing first is
            // fine; a later textureUnload leads to empty, not readyToPrepare.
            bitmapImage.dispose();
            bitmapImage = null;
        }
        if (bitmapCubeNegX != null) {
            bitmapCubeNegX.dispose();
            bitmapCubeNegX = null;
        }
        if (bitmapCubePosX != null) {
            bitmapCubePosX.dispose();
            bitmapCubePosX = null;
        }
        if (bitmapCubeNegY != null) {
            bitmapCubeNegY.dispose();
            bitmapCubeNegY = null;
        }
        if (bitmapCubePosY != null) {
            bitmapCubePosY.dispose();
            bitmapCubePosY = null;
        }
        if (bitmapCubeNegZ != null) {
            bitmapCubeNegZ.dispose();
            bitmapCubeNegZ = null;
        }
        if (bitmapCubePosZ != null) {
            bitmapCubePosZ.dispose();
            bitmapCubePosZ = null;
        }

        // Generate mip-map levels
        if (useMips)
            GLES30.glGenerateMipmap(bindType);

        // We're ready to render!
        currentState = textureState.readyToRender;
    }
}
