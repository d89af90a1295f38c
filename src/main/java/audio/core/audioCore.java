package audio.core;

import audio.platform.myPlayer;

/**
 * Static registry of up to kMaxSounds sounds. The index returned by registerSound is the handle
 * for every other call. Each slot is reference counted, so the sound is freed only by its last
 * unregisterSound.
 */
public class audioCore
{
// Constants.

    private static final boolean DEDICATED_PLAYERS=true;
    private static final int kMaxSounds=128;
    private static final int kNumPlayers=12;

// Class variables.

    private static boolean classIsInitialized;
    private static double audioMasterVolume;
    /**
     * Never below one past the highest slot in use, but it can sit above empty slots. Every loop
     * bounded by it must tolerate null entries.
     */
    private static int numberOfSounds;

    /**
     * Clock read by playSound for repeat throttling. The caller advances it in the same units as
     * the playingTime given to registerSound.
     */
    public static double currentTime;
    public static boolean audioMuted;

    private static multiPlayer[] playerList=new multiPlayer[kMaxSounds];
    private static double[] minRepeatTime=new double[kMaxSounds];
    private static double[] lastPlayTime=new double[kMaxSounds];

    private static myPlayer[] sndPlayers=new myPlayer[kNumPlayers];
    private static int[] playerOwner=new int[kNumPlayers];

    private static String[] soundFileName=new String[kMaxSounds];
    private static double[] soundVolume=new double[kMaxSounds];
    private static int[] registrationCount=new int[kMaxSounds];

//------------------------------------------------------------------------------

// Return the index of the next available sound entry, or -1 if the list is full. We must check for any available entry
// because we possibly have unregistered sounds in the middle of the list.

    private static synchronized int obtainSoundIndex(String name)
    {
        // Scans all kMaxSounds slots, not just numberOfSounds, so a hole left by unregisterSound
        // is reused before the list grows. Storing the name claims the slot, so the caller must
        // create its player next.
        int i;
        for (i=0;i<kMaxSounds;i++)
        {
            if (soundFileName[i]==null)
                break;
        }

        if (i<kMaxSounds)
            soundFileName[i]=name;
        else
            i=-1;

        return i;
    }

//------------------------------------------------------------------------------

// This private method gets a player to manage next sound to be played.

// It returns the first unallocated or stopped player. Otherwise it returns the non-looping player
// whose sound is closest to finish, or 0 if all the players are looping.

    private static int obtainPlayerIndex()
    {
        int i,selectPlayer;

        selectPlayer=-1;
        double leastTimeLeft=0;

        for (i=0;i<kNumPlayers;i++)
        {
            if (sndPlayers[i]==null || playerOwner[i]<0)
                break;              // find first unallocated player

            myPlayer.playerStates state = sndPlayers[i].getState();

            if (state==myPlayer.playerStates.stopped || state == myPlayer.playerStates.none || state == myPlayer.playerStates.failed)
                break;         // find first stopped audio player

            if (!sndPlayers[i].loopingOn)
            {
                double timeLeft=sndPlayers[i].getPosition();
                timeLeft=sndPlayers[i].getDuration()-timeLeft;

                if (timeLeft<=0)
                    break;          // find first player not playing

                if (selectPlayer<0 || timeLeft<leastTimeLeft)
                {
                    selectPlayer=i;
                    leastTimeLeft=timeLeft;
                }
            }
        }

        if (i<kNumPlayers)
            return i;

        if (selectPlayer<0)
            selectPlayer=0;

        return selectPlayer;
    }

//------------------------------------------------------------------------------

// Class initializations/disposal.

    public static void classInit()
    {
        int i;

        // Repeated calls do nothing. registerSound relies on this to initialise lazily.
        if (classIsInitialized)
            return;
        classIsInitialized=true;

        // Initialises the platform player class before any player can be created.
        multiPlayer.classInit();

        audioMasterVolume=1;
        audioMuted=false;

        numberOfSounds=0;

        for (i=0;i<kMaxSounds;i++)
        {
            playerList[i]=null;
            soundFileName[i]=null;
            soundVolume[i]=1;
            registrationCount[i]=0;
        }

        for (i=0;i<kNumPlayers;i++)
        {
            sndPlayers[i]=null;
            playerOwner[i]=-1;
        }
    }

//------------------------------------------------------------------------------

    public static void classDispose()
    {
        int i;

        if (!classIsInitialized)
            return;

        for (i = 0; i < kNumPlayers; i++)
        {
            if (sndPlayers[i]!=null)
            {
                sndPlayers[i].dispose();
                sndPlayers[i] = null;
            }
            playerOwner[i]=-1;
        }

        numberOfSounds=0;

        for (i=0;i<kMaxSounds;i++)
        {
            if (playerList[i]!=null)
            {
                playerList[i].dispose();
                playerList[i]=null;
            }

            soundFileName[i]=null;
            soundVolume[i]=1;
            registrationCount[i]=0;
        }

        // The platform class is torn down only after every player above is disposed. Each
        // myPlayer.dispose decrements the count that myPlayer.classDispose resets, so a later
        // disposal would drive it negative.
        multiPlayer.classDispose();

        classIsInitialized=false;
    }

//------------------------------------------------------------------------------

// When you register a file, it returns the index to the corresponding player. After that
// you can use this number to play, set volume, etc.

// You can call registerSound() repeatedly, for the same file and/or for different files,
// and it will return the corresponding index.

    public static int registerSound(String fileFolder,String shortFileName,int repeatTimes,double playingTime)
    {
        // Returns -1 for a null name or a full table. repeatTimes sets how many copies can play at
        // once, and playingTime the minimum interval between starts. Registering a name again
        // returns the same index and bumps its count. The later repeatTimes and playingTime are
        // ignored.
        int playerIndex;
        String fullName;

        if (!classIsInitialized)
            audioCore.classInit();

        playerIndex=-1;

        if (shortFileName==null)
            return playerIndex;

        // Plain concatenation with no separator inserted, so fileFolder must end with its own
        // separator.
        if (fileFolder!=null && fileFolder.length()>0)
            fullName=fileFolder+shortFileName;
        else
            fullName=shortFileName;

// Detect if a file name is already on the list.

        for (int i=0;i<numberOfSounds;i++)
        {
            // Holes hold null, and equals() rejects null, so they never match.
            if (fullName.equals(soundFileName[i]))
            {
                playerIndex=i;
                break;
            }
        }

// If it is not on the list then register it.

        if (playerIndex<0)
        {
            playerIndex=obtainSoundIndex(fullName);
            if (playerIndex<0)
                return playerIndex;

            playerList[playerIndex]=new multiPlayer(fileFolder,shortFileName,repeatTimes,playingTime);

            // Only a slot past the current end grows the count. Refilling a hole leaves it
            // unchanged.
            if (playerIndex>=numberOfSounds)
                numberOfSounds=playerIndex+1;
        }

        registrationCount[playerIndex]++;
        return playerIndex;
    }

//------------------------------------------------------------------------------

    public static void unregisterSound(int soundIndex)
    {
        // Out-of-range or already released indices are ignored, so extra calls are harmless.
        if (soundIndex<0 || soundIndex>=kMaxSounds || registrationCount[soundIndex]==0)
            return;

        registrationCount[soundIndex]--;
        if (registrationCount[soundIndex]>0)
            return;

// If it has reached zero, then we will free the sound. Note that this can "punch a hole" on the
// lists of sounds, where next sounds will still be valid.

        if (playerList[soundIndex]!=null)
        {
            // Stopped before disposal so the current player is halted before its resources go.
            playerList[soundIndex].stop();
            playerList[soundIndex].dispose();
            playerList[soundIndex] = null;
        }

        soundFileName[soundIndex]=null;

// If it is the last sound, then the size of the list can be reduced.

        if (soundIndex==numberOfSounds-1)
            numberOfSounds--;
    }

//------------------------------------------------------------------------------

// If you know the index of the sound, "switchOff" will make it unplayable, wihout deleting the registration count.
    public static void switchOff(int soundIndex)
    {
        // No bounds check here or in the play, pause, stop and volume calls below. soundIndex must
        // lie in 0..kMaxSounds-1.
        if (playerList[soundIndex]!=null)
            playerList[soundIndex].switchOff();
    }

//------------------------------------------------------------------------------

// If you know the name of a registered file, getIndex returns the index without registering anything.

    public static int getIndex(String fileFolder,String shortFileName)
    {
        int playerIndex;

        if (!classIsInitialized)
            return -1;

        if (shortFileName==null)
            return -1;

        if (fileFolder!=null && fileFolder.length()>0)
            shortFileName=fileFolder+shortFileName;

        for (playerIndex=0;playerIndex<numberOfSounds;playerIndex++)
        {
            if (shortFileName.equals(soundFileName[playerIndex]))
                return playerIndex;
        }

        return -1;
    }

//------------------------------------------------------------------------------

    public static void playSound(int soundIndex,double soundVolume)
    {
        // While muted the whole call is dropped, so the stored volume is not updated either.
        if (audioMuted)
            return;

        if (playerList[soundIndex]!=null)
        {
            // The unscaled volume is kept so setMasterVolume can rescale it. For example, 0.8 with
            // a master volume of 0.5 plays at 0.4. Sounds started here never loop.
            audioCore.soundVolume[soundIndex]=soundVolume;
            playerList[soundIndex].play(currentTime,soundVolume*audioMasterVolume,false);
        }
    }

//------------------------------------------------------------------------------

    public static void pauseSound(int soundIndex,boolean onOff)
    {
        if (playerList[soundIndex]!=null)
            playerList[soundIndex].pause(onOff);
    }

//------------------------------------------------------------------------------

    public static void stopSound(int soundIndex)
    {
        if (playerList[soundIndex]!=null)
            playerList[soundIndex].stop();
    }

//------------------------------------------------------------------------------

    public static void setVolume(int soundIndex,double soundVolume)
    {
        if (playerList[soundIndex]!=null)
        {
            audioCore.soundVolume[soundIndex]=soundVolume;
            playerList[soundIndex].setVolume(soundVolume*audioMasterVolume);
        }
    }

//------------------------------------------------------------------------------

// Returns the master volume applied to all sounds.

    public static double getMasterVolume()
    {
        return audioMasterVolume;
    }

//------------------------------------------------------------------------------

// This can be used when we need to turn the volume up or down for all sound files.

    public static void setMasterVolume(double volume,boolean applyToSounds)
    {
        // With applyToSounds false, the new master volume reaches a sound only on its next
        // playSound or setVolume.
        if (audioMasterVolume==volume)
            return;

        audioMasterVolume=volume;
        if (applyToSounds)
        {
            for (int i=0;i<numberOfSounds;i++)
            {
                if (playerList[i]!=null)
                    playerList[i].setVolume(soundVolume[i]*audioMasterVolume);
            }
        }
    }
}
