/*
 * Keeps a fixed table of up to 384 texture slots in parallel static arrays, all indexed by the
 * slot number that registration returns. registerTexture reuses a slot with the same full path and
 * the same smooth, repeat and mipmap flags, or claims a free one, and counts registrations; a slot
 * whose count drops to zero is disposed and freed on the next process call. process moves each
 * requested slot one step along readyToLoad, loading, readyToPrepare, preparing, prepared and
 * readyToRender, polling the myTexture object through getState to learn when a load or preparation
 * has finished. numberOfTextures bounds the searches and processing loops and is one past the
 * highest slot in use.
 */
package rendering.core;

import rendering.platform.myTexture;

//
// This class manages a set of textures.  A texture can be registered
// for use through a call to registerTexture.  It is then moved through
// its loading states, but only if process or processAll is subsequently
// called, thus enabling asynchronous loading.  When loading is complete,
// the texture is available through getTexture.
//
// To unregister a texture, call unregisterTexture. Disposal is lazy:
// it actually occurs during the process() call.
// To unload a texture (e.g. to save memory), call unloadTexture.
//

public class textures
    {

    public enum textureState
        {
        none,
        settingUp,
        readyToLoad,
        loading,
        readyToPrepare,
        preparing,
        prepared,
        readyToRender,
        failed
        }

    public enum mapTypes
        {
        normal2D,
        cubeMap
        };
    private static final mapTypes mapTypes_values[] = mapTypes.values();

    public enum alphaProcs
        {
        normal,
        discard,
        discardIfUnused
        };
    private static final alphaProcs alphaProcs_values[] = alphaProcs.values();

    //
    // The parallel arrays below contain information about the candidate textures.
    //
    public static final int kMaxTextures = 384;
    /**
     * Trailing freed slots are trimmed off by process; freed slots below the top are not, and they
     * stay inside the scanned range.
     */
    private static int numberOfTextures;
    public static String textureFullPath[] = new String [kMaxTextures];
    public static String texturePathName[] = new String [kMaxTextures];
    public static String textureFileName[] = new String [kMaxTextures];
    private static myTexture textureArray[] = new myTexture [kMaxTextures];
    private static textureState textureStatus[] = new textureState [kMaxTextures];
    /**
     * Number of registrations holding the slot; zero makes it eligible for disposal in process.
     */
    private static int registrationCount[] = new int [kMaxTextures];
    /**
     * Raised each time the slot becomes ready to render and each time it is unloaded, so a holder
     * can compare a saved count to notice that the texture changed.
     */
    private static int textureReadyCount[] = new int [kMaxTextures];
    /**
     * Only slots with this flag set are advanced by process; it is cleared once the slot is
     * readyToRender or failed.
     */
    private static boolean textureRequested[] = new boolean [kMaxTextures];
    private static boolean textureSmooth[] = new boolean [kMaxTextures];
    private static boolean textureRepeat[] = new boolean [kMaxTextures];
    private static boolean textureMipmap[] = new boolean [kMaxTextures];
    private static mapTypes textureType[] = new mapTypes [kMaxTextures];
    private static alphaProcs textureAlphaProc[] = new alphaProcs [kMaxTextures];
    private static boolean textureInitted = false;


    /**
     * Needs the slot in readyToLoad, and marks it loading before starting so that getState polls
     * the new myTexture for completion. The alpha choice is passed by ordinal, so this class's
     * alphaProcs must list its values in the same order as myTexture's.
     */
    private static void loadFile (int index)
        {
        if (index < 0 || index >= kMaxTextures)
            return;
        if (textureStatus[index] != textureState.readyToLoad)
            return;
        textureStatus[index] = textureState.loading;

        textureArray[index] = new myTexture();

        //
        // Set texture info
        //
        textureArray[index].specIsCubeMap = (textureType[index] == mapTypes.cubeMap);
        int alphaIndex = textureAlphaProc[index].ordinal();
        textureArray[index].loadFromFile (texturePathName[index],textureFileName[index],
                    myTexture.alphaProcs_values[alphaIndex]);
        }


    /**
     * Moves readyToPrepare to preparing; getState later sees the myTexture report prepared.
     */
    private static void prepareBitmap (int index)
        {
        if (index < 0 || index >= kMaxTextures)
            return;
        if (textureStatus[index] != textureState.readyToPrepare)
            return;
        textureStatus[index] = textureState.preparing;
        textureArray[index].prepareBitmap();
        }


    /**
     * This step, creating the render texture, is the one process counts against its limit.
     */
    private static void prepareForRender (int index)
        {
        if (index < 0 || index >= kMaxTextures)
            return;
        if (textureStatus[index] != textureState.prepared)
            return;

        //
        // Create the render texture
        //
        textureArray[index].createTexture (
                           textureSmooth[index],
                           textureRepeat[index],
                           textureMipmap[index]);

        //
        // Mark it ready and bump the ready count
        //
        textureStatus[index] = textureState.readyToRender;
        textureReadyCount[index]++;
        }


    /**
     * Synchronized so that two callers cannot claim the same free slot. Takes the lowest slot in
     * state none and marks it settingUp, which process skips until registration sets readyToLoad;
     * returns -1 when all 384 slots are taken.
     */
    private synchronized static int obtainTextureIndex()
        {
        int index;
        for (index=0; index<kMaxTextures; index++)
            {
            if (textureStatus[index] == textureState.none)
                break;
            }
        if (index >= kMaxTextures)
            return -1;
        textureStatus[index] = textureState.settingUp;
        return index;
        }


    /**
     * Only loading and preparing slots are polled; any other stored state is returned as is. A
     * myTexture state other than readyToPrepare, prepared or failed leaves the slot unchanged.
     * Out-of-range indices report none.
     */
    public static textureState getState (int index)
        {
        if (index < 0 || index >= kMaxTextures)
            return textureState.none;
        if (textureStatus[index] != textureState.loading &&
            textureStatus[index] != textureState.preparing)
            return textureStatus[index];

        //
        // Check the progress of the load
        //
        myTexture.textureState state = textureArray[index].getState();
        if (state == myTexture.textureState.readyToPrepare)
            textureStatus[index] = textureState.readyToPrepare;
        else if (state == myTexture.textureState.prepared)
            textureStatus[index] = textureState.prepared;
        else if (state == myTexture.textureState.failed)
            textureStatus[index] = textureState.failed;
        return textureStatus[index];
        }


    public static void requestTexture (int index)
        {
        if (index < 0 || index >= kMaxTextures)
            return;
        textureRequested[index] = true;
        }


    /**
     * The table is cleared on the first call only, so getIndex returns -1 before any registration.
     * The full path is pathName and fileName joined with no separator, e.g. "images/" and
     * "sky.png" give "images/sky.png". A match needs the same path and the same smooth, repeat and
     * mipmap flags; type and alphaProc are not compared, so a request differing only in those
     * shares the earlier slot. Returns -1 when no slot is free.
     */
    public static int registerTexture (String pathName,String fileName,
                    mapTypes type,boolean smooth,boolean repeat,boolean mipmap,
                    alphaProcs alphaProc,boolean request)
        {
        int index = -1,i;

        //
        // Initialize table if necessary
        //
        if (!textureInitted)
            {
            numberOfTextures = 0;
            for (i=0; i<kMaxTextures; i++)
                {
                textureArray[i] = null;
                textureStatus[i] = textureState.none;
                textureFullPath[i] = null;
                texturePathName[i] = null;
                textureFileName[i] = null;
                registrationCount[i] = 0;
                textureReadyCount[i] = 0;
                textureRequested[i] = false;
                }
            textureInitted = true;
            }

        //
        // Save file name and path
        //
        String full;
        if (pathName != null && pathName.length() > 0)
            full = pathName + fileName;
        else
            full = fileName;

        //
        // Look for a registered texture that is the same
        //
        for (i=0; i<numberOfTextures; i++)
            {
            // Freed slots below numberOfTextures have a null path and are skipped.
            if (textureFullPath[i] == null)
                continue;
            if (full.equals (textureFullPath[i]))
                {
                if (smooth != textureSmooth[i] || repeat != textureRepeat[i] ||
                    mipmap != textureMipmap[i])
                    continue;
                index = i;
                break;
                }
            }

        //
        // Not found, take next free
        //
        if (index < 0)
            {
            index = obtainTextureIndex();
            if (index < 0)
                return index;

            //
            // Save texture info
            //
            textureArray[index] = null;
            textureFullPath[index] = full;
            texturePathName[index] = pathName;
            textureFileName[index] = fileName;
            textureSmooth[index] = smooth;
            textureRepeat[index] = repeat;
            textureMipmap[index] = mipmap;
            textureType[index] = type;
            textureAlphaProc[index] = alphaProc;

            //
            // Start normal processing
            //
            textureReadyCount[index] = 0;
            textureRequested[index] = false;
            registrationCount[index] = 1;
            // Claiming the slot just past the end widens the scanned range, e.g. slot 3 with
            // numberOfTextures 3 makes it 4.
            if (index >= numberOfTextures)
                numberOfTextures = index + 1;
            // The status leaves settingUp only after every field above is stored, and process acts
            // on the slot only after that.
            textureStatus[index] = textureState.readyToLoad;
            }

		//
		// Found so increment
		//
        else
            registrationCount[index]++;

        //
        // Caller wants texture loaded
        //
        if (request && index >= 0)
            requestTexture (index);

        return index;
        }


    public static int registerTexture (String pathName,String fileName,
                mapTypes type,boolean smooth,boolean repeat,boolean mipmap,
                alphaProcs alphaProc)
        { return registerTexture (pathName,fileName,type,smooth,repeat,mipmap,alphaProc,true); }


    public static int registerTexture (String pathName,String fileName,
                mapTypes type,boolean smooth,boolean repeat,boolean mipmap)
        { return registerTexture (pathName,fileName,type,smooth,repeat,mipmap,alphaProcs.normal,true); }


    /**
     * Only a newly claimed slot, or one whose texture object is still null, takes the given object
     * and starts at readyToPrepare. If the name already has a texture object, the given one is not
     * stored, and the existing index is returned with its count raised.
     */
    public static int registerTexture (String fileName,myTexture texture,
                boolean smooth,boolean repeat,boolean mipmap)
        {
        //
        // Register a texture made in memory under a name; it is
        // prepared from its bitmap instead of loaded from a file
        //
        int index = registerTexture (null,fileName,mapTypes.normal2D,smooth,repeat,mipmap);
        if (index >= 0 && textureArray[index] == null)
            {
            textureArray[index] = texture;
            textureStatus[index] = textureState.readyToPrepare;
            }
        return index;
        }


    /**
     * Each call needs a matching unregisterTexture before the slot can be freed.
     */
    public static void registerTexture (int index)
        {
        //
        // Increment use count of given index
        //
        if (index < 0 || index >= kMaxTextures)
            return;
        registrationCount[index]++;
        }


    /**
     * The count never goes below zero. Reaching zero lets the next process call dispose the
     * texture and free the slot, unless it is still loading or preparing.
     */
    public static void unregisterTexture (int index)
        {
        //
        // Decrement use count of given index
        //
        if (index < 0 || index >= kMaxTextures)
            return;
        if (registrationCount[index] == 0)
            return;
        registrationCount[index]--;
        }


    /**
     * Keeps the registration but drops the texture object and returns the slot to readyToLoad with
     * its request cleared, so it reloads only after requestTexture and process. The ready count is
     * raised so holders notice the change.
     */
    public static void unloadTexture (int index)
        {
        if (index < 0 || index >= kMaxTextures)
            return;
        if (textureArray[index] != null)
            {
            textureArray[index].dispose();
            textureArray[index] = null;
            }
        textureReadyCount[index]++;
        textureRequested[index] = false;
        textureStatus[index] = textureState.readyToLoad;
        }


    /**
     * Matches on the joined path only and ignores the flags, so when one path has several slots
     * the lowest index is returned.
     */
    public static int getIndex (String pathName,String fileName)
        {
        int index;

        //
        // If not initted
        //
        if (!textureInitted)
            return -1;

        //
        // Compute full path name of candidate
        //
		if (fileName == null)
            return -1;
		if (pathName != null && pathName.length() > 0)
			fileName = pathName + fileName;

        //
        // Look for a registered texture that is the same
        //
        for (index=0; index<numberOfTextures; index++)
            {
            if (fileName.equals (textureFullPath[index]))
                return index;
            }
        return -1;
        }


    /**
     * Returns null until the slot reaches readyToRender, even when a texture object already
     * exists.
     */
    public static myTexture getTexture (int index)
        {
        if (index < 0 || index >= kMaxTextures)
            return null;
        if (textureStatus[index] != textureState.readyToRender)
            return null;
        return textureArray[index];
        }


    public static int getReadyCount (int index)
        {
        if (index < 0 || index >= kMaxTextures)
            return 0;
        return textureReadyCount[index];
        }


    public static mapTypes getTextureType (int index)
        {
        if (index < 0 || index >= kMaxTextures)
            return mapTypes.normal2D;
        return textureType[index];
        }


    public static boolean textureIsCubeMap (int index)
        {
        if (index < 0 || index >= kMaxTextures)
            return false;
        return (textureType[index] == mapTypes.cubeMap);
        }


    /**
     * Reports false while the slot holds no texture object.
     */
    public static boolean textureIsPremultiplied (int index)
        {
        if (index < 0 || index >= kMaxTextures)
            return false;
        if (textureArray[index] == null)
            return false;
        return textureArray[index].specPremultiplied;
        }


    public static boolean textureHasAlpha (int index)
        {
        if (index < 0 || index >= kMaxTextures)
            return false;
        if (textureArray[index] == null)
            return false;
        return textureArray[index].specHasAlpha;
        }


	/**
	 * Returns true when there are no slots, or when each requested slot is readyToRender or
	 * failed, or is prepared when prepareOnly is set; a failed load counts as done. The limit is
	 * clamped to 1..256, with 0 or less meaning 256. It caps only the render textures created per
	 * call, so loading and preparing steps are not limited.
	 */
	public static boolean process (int limit,boolean prepareOnly)
		{
		int index;
		textureState state;
		boolean didWork;

        //
        // If no textures, quit now
        //
        if (numberOfTextures == 0)
            return true;

		//
		// Default limit
		//
		if (limit <= 0 || limit > 256)
			limit = 256;

		//
		// Garbage collect unused textures
		//
		for (index=numberOfTextures-1; index>=0; index--)
			{
			// Loading and preparing slots are spared so that a myTexture is not disposed
			// mid-operation; they are freed on a later call. Walking down from the top lets
			// numberOfTextures shrink past several trailing free slots in one pass, e.g. 5 slots
			// with 3 and 4 unused drops to 4, then to 3.
			if (registrationCount[index] == 0 &&
				textureStatus[index] != textureState.none &&
				textureStatus[index] != textureState.settingUp &&
				textureStatus[index] != textureState.loading &&
				textureStatus[index] != textureState.preparing)
				{
				if (textureArray[index] != null)
					{
                    textureArray[index].dispose();
                    textureArray[index] = null;
					}
				if (index == numberOfTextures-1)
					{
					numberOfTextures--;
					}
				textureFullPath[index] = null;
				texturePathName[index] = null;
				textureFileName[index] = null;
				textureReadyCount[index] = 0;
				textureRequested[index] = false;
				textureStatus[index] = textureState.none;
				}
			}

		//
		// Check on loading textures
		//
		boolean allReady = true;
		for (index=0; index<numberOfTextures; index++)
			{
			if (!textureRequested[index])
				continue;
			// settingUp slots are still being filled in by registration.
			if (textureStatus[index] == textureState.none ||
				textureStatus[index] == textureState.settingUp)
				continue;

            //
            // Continue the loading and processing sequence
            //
            state = getState (index);
            didWork = false;
            // Each requested slot advances at most one step per call; a loading or preparing slot
            // only reports its state.
            switch (state)
                {
                case readyToLoad:
                    loadFile (index);
                    didWork = true;
                    break;

                case readyToPrepare:
                    prepareBitmap (index);
                    didWork = true;
                    break;

                case prepared:
                    // With prepareOnly, or once the limit is used up, the slot stays prepared for
                    // a later call.
                    if (limit > 0 && !prepareOnly)
                        {
                        prepareForRender (index);
                        limit--;
                        didWork = true;
                        }
                    break;
                }
            // Reading the state again after a step lets one that completes at once be seen in the
            // same call.
            if (didWork)
                state = getState (index);
            // With prepareOnly, a prepared slot counts as done but keeps its request, so a later
            // call without prepareOnly finishes it.
            if (state == textureState.readyToRender || state == textureState.failed)
                textureRequested[index] = false;
            else if (!prepareOnly || state != textureState.prepared)
                allReady = false;
        	}

		return allReady;
		}

    public static boolean process (int limit)
        { return process (limit,false); }


    /**
     * Calls process with the default limit until it reports everything done, up to 1999999 times
     * with no pause between calls. Returns false if the count runs out first.
     */
    public static boolean processAll (boolean prepareOnly)
        {
        int count = 2000000;
        while (--count > 0)
            {
            if (textures.process (0,prepareOnly))
                return true;
            }
        return false;
        }


   }
