/*
 * Wraps one Android MediaPlayer for a single file and tracks its own state (none, failed, stopped,
 * playing) around it. The native player is created lazily: play() or load() opens the file from
 * the assets or the file system and prepares it asynchronously. The prepared listener then applies
 * the saved volume, looping and seek position and, when asked, starts playback. Pausing is a stop
 * that remembers the position. Resuming, like replaying, prepares the stopped MediaPlayer again
 * and seeks once it is ready.
 */
package audio.platform;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import java.io.IOException;

import rendering.platform.myFile;
import rendering.platform.myRandom;

public class myPlayer
{
    public enum playerStates
    {none,failed,playing,stopped}

    private static final playerStates[] stateValues=playerStates.values();	// we put the above enum in an array.

// For assets, we need a global asset manager to open the files.

    static public AssetManager appAssets = null;

// Constants.

    public static final double kPositionNone=-1.0;
    public static final double kPositionRandom=-2.0;

// Class variables.

    private static boolean classIsInitialized=false;
    private static int numPlayersMade=0;

// Specific class variables.

    private MediaPlayer thePlayer;

    private boolean isAsset;

    private String fullPathName;
    /**
     * Set by setNewFile(); the next load() or play() releases the old MediaPlayer and opens the
     * new path.
     */
    private boolean fileChanged;
    private double playDuration;

    private playerStates theState;
    /**
     * Seconds to seek to on the next prepare, or a sentinel. While stopped it is also the reported
     * position and the resume point for pause(false).
     */
    private double pendingPosition;
    /**
     * Non-null only while the first prepare started by load() is pending; play() then turns on its
     * auto-start instead of preparing again.
     */
    private myOnPreparedListener preparingListener;

    public double volumeLevel;
    public boolean loopingOn;

//------------------------------------------------------------------------------

    public static void classInit()
    {
        if (classIsInitialized) return;
        classIsInitialized=true;
    }

//------------------------------------------------------------------------------

    public static void classDispose()
    {
        if (!classIsInitialized) return;
        if (numPlayersMade!=0) numPlayersMade=0;
        classIsInitialized=false;
    }

//------------------------------------------------------------------------------

// Convention: file names containing [APP_DATA]/ are loaded from the assets. All other loads are from the file system.

    public myPlayer(String fileName)
    {
        if (!classIsInitialized) classInit();
        numPlayersMade++;

        isAsset=fileName.contains("[APP_DATA]/");
        fullPathName=myFile.getFullPath(null,fileName,true);
        fileChanged=false;

    	playDuration=0;
        theState=playerStates.none;
        pendingPosition=kPositionNone;

    	volumeLevel=1;
    	loopingOn=false;

        thePlayer=null;
    }

//------------------------------------------------------------------------------

    public void dispose()
    {
        stop();
        numPlayersMade--;

        if (thePlayer!=null)
        {
            thePlayer.release();
            thePlayer=null;
        }
        if (fullPathName!=null)
            fullPathName=null;

        theState=playerStates.none;
        fileChanged=false;
        pendingPosition=kPositionNone;
    }

//------------------------------------------------------------------------------

// This will "conceptually" unload the sound.

    public void switchOff()
    {
        // Unlike dispose(), the path and the player count are kept, so the next play() starts from
        // state none and loads the file again.
        stop();

        if (thePlayer!=null)
        {
            thePlayer.release();
            thePlayer=null;
        }
        theState=playerStates.none;
        fileChanged=false;
        pendingPosition=kPositionNone;
    }

//------------------------------------------------------------------------------

    public playerStates getState()
    {
// If state is playing a sound w/o looping, it is possible that we have got at the end of the tune. So we take charge of this.
        if (theState==playerStates.playing && !loopingOn)
        {
            // stop() here sets the state to stopped and clears any saved position, so a finished
            // track reports stopped and pause(false) does not resume it.
            double currentTime= getPosition();
            if (currentTime>=getDuration())
                stop();
        }
        return theState;
    }

//------------------------------------------------------------------------------

    public void setNewFile(String fileName)
    {
        fileName=myFile.getFullPath(null,fileName,true);

        if (fullPathName!=null && fullPathName.length()!=0 && fileName.equals(fullPathName))
            return;

        fullPathName=fileName;
        fileChanged=true;
    }

//------------------------------------------------------------------------------

    public boolean load()
    {
        return load(false);
    }

//------------------------------------------------------------------------------

    private boolean load(boolean startPlay)
    {
        AssetFileDescriptor afd=null;

        // A changed file discards the old MediaPlayer and returns the state to none, so the code
        // below opens the new path.
        if (fileChanged)
        {
            if (thePlayer!=null)
            {
                thePlayer.release();
                thePlayer=null;
            }
            theState=playerStates.none;
            fileChanged=false;
        }

        // Only a player in state none gets a new MediaPlayer. A stopped or playing one is already
        // loaded or preparing, and a failed one is not retried until switchOff() or a file change
        // resets it.
        if (theState==playerStates.failed) return false;
        if (theState!=playerStates.none) return true;
        // Marking failed first means every early return below leaves the player failed; only a
        // started prepare moves it to stopped.
        theState=playerStates.failed;

// Open desired asset descriptor.

        if (isAsset)
        {
            try {afd=appAssets.openFd(fullPathName);} catch (IOException ex){ex.printStackTrace();}
            if (afd==null) return false;
        }

// Get a player and set its data source.

        thePlayer=new MediaPlayer();
        try
        {
            if (isAsset)
            {
                thePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            else
            {
                thePlayer.setDataSource(fullPathName);
            }
        }
        catch (IllegalArgumentException ia) {ia.printStackTrace(); return false;}
        catch (IllegalStateException ex)    {ex.printStackTrace(); return false;}
        catch (IOException ex)              {ex.printStackTrace(); return false;}

// Prepare asynchronously; the onPrepared listener finishes the setup and starts playing if requested.

        try
        {
            preparingListener=new myOnPreparedListener(this,startPlay);
            thePlayer.setOnPreparedListener(preparingListener);
            thePlayer.prepareAsync();
        }
        catch (IllegalStateException ex) {ex.printStackTrace(); return false;}
        theState=playerStates.stopped;
        return true;
    }

//------------------------------------------------------------------------------

    private class myOnPreparedListener implements MediaPlayer.OnPreparedListener
    {
        myPlayer parent;
        boolean autoStart;

        myOnPreparedListener(myPlayer parent,boolean autoStart)
        {
            this.parent=parent;
            this.autoStart=autoStart;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer)
        {
            parent.playDuration=parent.thePlayer.getDuration()/1000.0;
            parent.theState=playerStates.stopped;
            parent.preparingListener=null;

            // A pending random start becomes a point in the first half of the track, scaled from
            // classRandomDouble(); an explicit position past the end is clamped to the duration.
            if (parent.pendingPosition==kPositionRandom && parent.playDuration!=0)
                parent.pendingPosition=myRandom.classRandomDouble()*parent.playDuration*0.5;
            else if (parent.pendingPosition>playDuration)
                parent.pendingPosition=playDuration;

// Apply the volume and looping right away!

            thePlayer.setVolume((float) parent.volumeLevel, (float) parent.volumeLevel);
            thePlayer.setLooping(parent.loopingOn);

            // Seconds are rounded to whole milliseconds, so 1.2345 s seeks to 1235 ms. The pending
            // position is then cleared so it is applied once.
            if (parent.pendingPosition >= 0) thePlayer.seekTo((int) (parent.pendingPosition * 1000 + 0.5));
            pendingPosition = kPositionNone;

            if (autoStart)
            {
// Then we start playing the sound, if necessary.
                parent.theState=playerStates.playing;
                parent.thePlayer.start();
            }
        }
    }

//------------------------------------------------------------------------------

    public void play(double volumeLevel,boolean loopingOn)
    {
        if (theState==playerStates.playing)
            return;

// We set the parameters regardless of the state, in a single place.

        this.volumeLevel=volumeLevel;
        this.loopingOn=loopingOn;

        if (theState==playerStates.none || fileChanged)
        {
            load(true);
            return;
        }
        if (theState==playerStates.failed)
            return;
        // A first prepare is still running, so it is only told to start when it finishes.
        if (preparingListener!=null)
        {
            preparingListener.autoStart=true;
            return;
        }

// The player is prepared again; playback starts from the onPrepared listener.

        theState=playerStates.playing;
        // A stopped MediaPlayer must be prepared again before it can start, and stopping first
        // keeps this valid even for a player that was prepared but never started. The state
        // already reads playing, so repeated play() calls return early until the new listener
        // starts it.
        thePlayer.stop();

        try
        {
            thePlayer.setOnPreparedListener(new myOnPreparedListener(this,true));
            thePlayer.prepareAsync();
        }
        catch (IllegalStateException ia){ }
    }

//------------------------------------------------------------------------------

// With donePlaying false the current position is kept, so that pause() can resume from it.

    public void stop(boolean donePlaying)
    {
        // Only a playing player touches the MediaPlayer. In any other state a done stop just
        // clears the saved position, while a pause stop leaves it.
        if (theState==playerStates.playing)
        {
            if (donePlaying)
            {
                pendingPosition= kPositionNone;
            }
            else				          // remember last position when stopping
            {
                pendingPosition=getPosition();
                // A pause within 0.05 s of the end of a non-looping track saves nothing: with a
                // 3.0 s track stopped at 2.97 s, 2.97 >= 2.95, so pause(false) will not resume it.
                if (!loopingOn && pendingPosition>=playDuration-0.05)
                    pendingPosition= kPositionNone;
            }
            theState=playerStates.stopped;
            thePlayer.stop();
        }
        else if (donePlaying)
            pendingPosition= kPositionNone;
    }

//------------------------------------------------------------------------------

    public void stop()
    {
        stop(true);
    }

//------------------------------------------------------------------------------

    public void pause(boolean onOff)
    {
        // Pause acts only on a playing player, and resume only on a stopped one with a saved
        // position, so a fully stopped sound is not restarted.
        if (onOff && theState==playerStates.playing)
            stop(false);
        else if (!onOff && theState==playerStates.stopped && pendingPosition >= 0)
            play(volumeLevel,loopingOn);
    }

//------------------------------------------------------------------------------

    public double getDuration()
    {
        return playDuration;
    }

//------------------------------------------------------------------------------

    public double getPosition()
    {
        // Returns 0 without a loaded file, the saved position if any, 0 when stopped otherwise,
        // and the live position in seconds while playing.
        if (theState==playerStates.none || theState==playerStates.failed)	// we might as well do it here ...
            return 0;

        if (pendingPosition >= 0)
            return pendingPosition;

        double currentTime;

        if (theState==playerStates.stopped)
        {
            currentTime=0;
        }
        else  				                        // only done while playing
        {
            currentTime=thePlayer.getCurrentPosition()/1000.0;
        }
        return currentTime;
    }

//------------------------------------------------------------------------------

// Seeks right away if the player is ready; otherwise the position is kept until it is prepared.

    public void setPosition(double startPos)
    {
        if (theState==playerStates.failed) return;

        // A random start waits in pendingPosition while the duration is still unknown, and
        // onPrepared picks the point.
        if (startPos==kPositionRandom)
        {
            if (playDuration==0)
            {
                pendingPosition=startPos;
                return;
            }
            startPos=myRandom.classRandomDouble()*playDuration*0.5;
        }

        if (startPos<0) return;

        // Before loading, or while the duration is unknown, the position is kept for onPrepared. A
        // stopped player also only keeps it, for the next prepare; only a playing player seeks at
        // once.
        if (theState==playerStates.none || playDuration==0)
        {
            pendingPosition=startPos;
            return;
        }

        if (startPos>playDuration) startPos=playDuration;
        if (theState==playerStates.stopped)
        {
            pendingPosition=startPos;
            return;
        }
        thePlayer.seekTo((int)(startPos*1000+0.5));
    }

//------------------------------------------------------------------------------

// PlaybackParams is only available on API 23 onwards.

    public void setSpeed(double speed)
    {
        // Speed is not stored, so a later prepare-and-start plays at the MediaPlayer's own speed
        // again.
        if (theState!=playerStates.playing) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            PlaybackParams params = thePlayer.getPlaybackParams();
            params.setSpeed((float) speed);
            thePlayer.setPlaybackParams(params);
        }
    }

//------------------------------------------------------------------------------

    public void setVolume(double volumeLevel)
    {
        if (volumeLevel<0)
            volumeLevel=0;
        else if (volumeLevel>1)
            volumeLevel=1;

        // Values are clamped to 0..1 first, so 1.5 and 1.0 count as the same level.
        if (this.volumeLevel==volumeLevel)
            return;

// Even if the player isn't ready yet, we save the volume to be used later.

        this.volumeLevel=volumeLevel;

        // Without a loaded MediaPlayer the saved level is applied by onPrepared after the next
        // load.
        if (theState==playerStates.none || theState==playerStates.failed)
            return;

        thePlayer.setVolume((float)volumeLevel,(float)volumeLevel);
    }
}
