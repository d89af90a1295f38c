/*
 * Plays one sound file through a fixed ring of platform players, so that quick repeats can overlap
 * instead of cutting each other off. Each accepted play() takes the next player in the ring and
 * makes it the current one. Pause, stop, position, speed, duration and volume calls all go to that
 * current player only. A play that arrives sooner than the minimum repeat time after the last
 * accepted one is dropped, and can at most raise the volume.
 */
package audio.core;

import audio.platform.myPlayer;

public class multiPlayer
{
// Instance variables.

    private int curPlayer;
    /**
     * Index of the player the next accepted play() will use; load() prepares this one ahead of
     * time.
     */
    private int nextPlayer;
    private int numPlayers;
    private myPlayer[] playerList;

    private double minimumRepeatTime;

    private double lastPlayTime;
    public double volumeLevel;
    public boolean loopingOn;

// Plus a path / file name.

    private String fullPathName;

//------------------------------------------------------------------------------

    public static void classInit()
    {
        myPlayer.classInit();
    }

    public static void classDispose()
    {
        myPlayer.classDispose();
    }

//------------------------------------------------------------------------------

// Constructor for class: it creates the players for the given file.

    public multiPlayer(String fileFolder,String shortFileName,int repeatTimes,double playingTime)
    {
        int i;

        if (shortFileName==null) fullPathName=null;
        else if (fileFolder==null) fullPathName=shortFileName;
        else fullPathName=fileFolder+shortFileName;

        this.minimumRepeatTime=playingTime;
        // Starting one full repeat time in the past lets the first play pass the throttle: with
        // playingTime 0.2 and currentTime 0 the gap is 0.2, which is not below 0.2.
        lastPlayTime=-playingTime;

        volumeLevel=1;
        loopingOn=false;
        curPlayer=0;
        nextPlayer=0;

        // One platform player per allowed overlapping copy; a negative repeatTimes makes the array
        // allocation throw.
        numPlayers=repeatTimes;
        playerList=new myPlayer[numPlayers];
        for (i=0;i<numPlayers;i++)
            playerList[i]=new myPlayer(fullPathName);
    }

//------------------------------------------------------------------------------

    public void dispose()
    {
        if (playerList!=null)
        {
            for (int i=0;i<numPlayers;i++)
            {
                playerList[i].dispose();
                playerList[i]=null;
            }
            playerList=null;
        }
        if (fullPathName!=null)
            fullPathName=null;
    }

//------------------------------------------------------------------------------

// This will "conceptually" unload the sound.

    public void switchOff()
    {
        // Each player releases its native resources but keeps its path, so a later play loads the
        // file again.
        for (int i=0;i<numPlayers;i++)
            playerList[i].switchOff();
    }

//------------------------------------------------------------------------------

    public void setNewFile(String fileFolder,String shortFileName)
    {
        if (fileFolder!=null)
            shortFileName=fileFolder+shortFileName;

        // An unchanged name leaves the players and their loaded state alone; otherwise every
        // player reloads on its next load or play.
        if (fullPathName!=null && shortFileName.equals(fullPathName))
            return;

        fullPathName=shortFileName;
        for (int i=0;i<numPlayers;i++)
            playerList[i].setNewFile(fullPathName);
    }

//------------------------------------------------------------------------------

    public boolean load()
    {
        // Loads the player the next play() will pick, not the one currently sounding.
        return playerList[nextPlayer].load();
    }

//------------------------------------------------------------------------------

    public void play(double currentTime,double volume,boolean looping)
    {
        // A throttled play only raises the volume: with a current level of 0.5, a new request of
        // 0.8 sets the current player to 0.8, while a request of 0.3 is ignored.
        if (currentTime-lastPlayTime<minimumRepeatTime)
        {
            if (volume>volumeLevel)
                setVolume(volume);
            return;
        }

        lastPlayTime=currentTime;

        // Round-robin: with 3 players, successive accepted plays use players 0, 1, 2, 0, and so
        // on.
        curPlayer=nextPlayer;
        if (++nextPlayer>=numPlayers)
            nextPlayer=0;

        volumeLevel=volume;
        loopingOn=looping;
        // Stopping first clears any saved pause position, so the reused player starts from the
        // beginning rather than resuming.
        playerList[curPlayer].stop();
        playerList[curPlayer].play(volume,looping);
    }

//------------------------------------------------------------------------------

    public void pause(boolean onOff)
    {
        playerList[curPlayer].pause(onOff);
    }

//------------------------------------------------------------------------------

    public void stop()
    {
        playerList[curPlayer].stop();
    }

//------------------------------------------------------------------------------

    public double getDuration()
    {
        return playerList[curPlayer].getDuration();
    }

//------------------------------------------------------------------------------

    public double getPosition()
    {
        return playerList[curPlayer].getPosition();
    }

//------------------------------------------------------------------------------

    public void setPosition(double startPos)
    {
        playerList[curPlayer].setPosition(startPos);
    }

//------------------------------------------------------------------------------

    public void setSpeed(double speed)
    {
        playerList[curPlayer].setSpeed(speed);
    }

//------------------------------------------------------------------------------

    public void setVolume(double volumeLevel)
    {
        if (volumeLevel<0)
            volumeLevel=0;
        else if (volumeLevel>1)
            volumeLevel=1;

        if (this.volumeLevel==volumeLevel)
            return;

        this.volumeLevel=volumeLevel;
        playerList[curPlayer].setVolume(volumeLevel);
    }
}
