package app.arcade;

import audio.platform.myPlayer;
import audio.sounds.soundList;

import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.platform.myFile;

import tools.platform.myPrefs;

/**
 * Static manager for up to three looping ambient sounds. Most public accessors call classInit
 * first, so the sound lists are loaded on first use.
 */
public class ambientAudio {
	
	public static final int kMaxPlayers = 3;        //max number of players that can play simultaneously
	/**
	 * 0 marks an empty slot; classInit and classDispose both reset slots to it.
	 */
	public static int[] playerSounds = new int[kMaxPlayers]; //the sounds for all the players
	public static double playerVolume[] = new double[kMaxPlayers];//adjustable volume for each player

	private static soundList ambientList;        //the list of possible sounds for ambient audio
	private static fileString soundFile; //sound list loaded from file
    private static double masterVolume;  //total volume to put over individual ones; this is controlled by preferences
	private static boolean masterMute;   //whether or not the user has muted all audio here
	
	
	//properties that can be saved to file & preferences
	private static int kTagStartAudio = fileString.tagToInt("a");
	private static int kTagSoundName = fileString.tagToInt("sn");
	private static int kTagVolume = fileString.tagToInt("vo");
	private static int kTagAudioMute = fileString.tagToInt("mu");
	
	//fade times for a smooth transition when starting and stopping
	private static final double kFadeOutTime = 0.800;
	private static final double kFadeInTime =  0.400;
	private static double fadeOutTimeRemaining;//time left to fade out sound (by adjusting volumes down)
	private static double fadeInTimeRemaining; //time left to fade in sounds by adjusting volume up

    private static myPlayer[] soundPlayers = new myPlayer[kMaxPlayers];//one audio player per ambient sound slot
	
	private static boolean classIsInitialized = false;
	
	/**
	 * Writes one slot as a scope tagged with its index. The name is written in quotes only if the
	 * index resolves to a name, and the volume keeps 3 decimals.
	 */
	private static void playerToFile(fileString file, int tag, int index) {
		file.writeTagWithInt(tag, index, '[');
		
		//name of the sound
		fileReader reader = new fileReader();
		if (getSoundName(reader, playerSounds[index])) {
			file.writeTagWithString(kTagSoundName, "\""+reader.readData+"\"", ' ');
		}
		reader.dispose();
		
		//volume of the sound
		file.writeTagWithDouble(kTagVolume, playerVolume[index], ' ', 3);
		
		//write end of scope tag
		file.writeEndTag();
	}
    /**
     * Reads one slot scope written by playerToFile. An index outside 0..kMaxPlayers-1 skips the
     * whole scope, and unknown tags inside it are skipped one by one.
     */
    private static void playerFromFile(fileString file, fileReader reader) {
		//read the index of the player
    	int index = reader.readDataAsInt(-1);
		if (index < 0 || index >= kMaxPlayers) {//invalid index -> quit reading here
			reader.skipScopeOfTag(file);
			return;
		}
		
		//read the tags inside this scope
		while (reader.readNextTag(file) && reader.readTag != fileString.kIntEndTag) {
			if (reader.readTag == kTagSoundName) {
				// A name not on the list gives -1, and the slot keeps its current sound.
				int soundIndex = convertNameToSound(reader.readData); //convert name of sound to index on list
				if (soundIndex >= 0) {
					// userChanged is false here and below so that loading prefs never rewrites
					// them halfway through. autoPlay is false, so nothing starts until playAll.
					setSound(index, soundIndex, false, false);
				}
			} else if (reader.readTag == kTagVolume) {
				setVolume(index, reader.readDataAsDouble(playerVolume[index]), false);
			} else { 
				reader.skipScopeOfTag(file); 
			}
		}
	}
	private static void loadSounds() {
    	//load the list of ambient sounds (loads classes, paths & filenames), not playing any sounds yet
		ambientList = new soundList();
		ambientList.addEntryForNone();
		soundFile = new fileString();
		myFile file = new myFile("[APP_DATA]/audio/", "ambient-sounds.audio.txt");
		file.loadTextFromFile(true);
		soundFile.copyFromFile(file);
		file.dispose();
		
		ambientList.readMasterList(soundFile, "[APP_DATA]/");
	}
	private static void loadUserSounds() {
		String path = myFile.fetchSubDirToUserData("Background Audio", null, true);
		
		//read all the files that are ".audio.txt"
		String[] files = myFile.directoryFiles(path, ".audio.txt", false);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                myFile file = new myFile(path,files[i]);
                file.loadTextFromFile(true);
                if (!file.textIsEmpty()) {
                	fileString data = new fileString();
                	data.copyFromFile(file);
                	file.dispose();
                	
                	ambientList.resetParent();
                	ambientList.readMasterList(data, "[USER_DATA]/");
                }
            }
        }

		//add each audio file as a sound named after its file (without the 4-character extension)
		String[] soundFiles = myFile.directoryFiles(path, "<SND>", false);
		if (soundFiles != null) {
			fileString data = new fileString();
			data.setFullData("[h\"User Sounds\"]\r\n");
			for (int i = 0; i < soundFiles.length; i++) {
				// The last 4 characters are cut, e.g. "rain.ogg" becomes the sound "rain".
				data.writeString("[s\""+soundFiles[i].substring(0, soundFiles[i].length()-4)+"\"");
				// The user-data prefix is stripped because readMasterList below is given
				// "[USER_DATA]/" as the base path.
				data.writeString(" fn\""+path.replace("[USER_DATA]/", "")+soundFiles[i]+"\"]\r\n");
			}
			data.flush();
			ambientList.resetParent();
        	ambientList.readMasterList(data, "[USER_DATA]/");
		}
	}
	
	/**
	 * Mute is written only when on; readPreferences relies on classInit having set it false
	 * beforehand.
	 */
	private static void writePreferences() {
		//write all the audio preferences out to prefs
		fileString prefs = new fileString();
		prefs.writeTagWithDouble(kTagVolume, masterVolume, (char)0, 3);
		if (masterMute) { prefs.writeTag(kTagAudioMute, ' '); }
		for (int i = 0; i < kMaxPlayers; i++) {
			playerToFile(prefs,kTagStartAudio, i);
		}
		//writes the prefs fileString to prefs
		myPrefs.writeFileString("ambient_audio", prefs);
		prefs.dispose();
	}
	/**
	 * Runs at the end of classInit, after the defaults are set, so stored values override them.
	 * Missing prefs leave all defaults.
	 */
	private static void readPreferences() {
		//read all the audio preferences from prefs
		fileString prefs = new fileString();
		if (myPrefs.readFileString("ambient_audio", prefs)) {
			fileReader reader = new fileReader();
			while (reader.readNextTag(prefs)) {
				if (reader.readTag == kTagVolume) {
					masterVolume = reader.readDataAsDouble(masterVolume);
				} else if (reader.readTag == kTagAudioMute) {
					masterMute = true;
				} else if (reader.readTag == kTagStartAudio) {
					playerFromFile(prefs, reader);
				} else { reader.skipScopeOfTag(prefs); }
			}
		}
		prefs.dispose();
	}

	/**
	 * Returns -1 for a null or empty name. ambientList must already be loaded by classInit.
	 */
	public static int convertNameToSound(String name) {
		if (name == null || name.length() == 0) { return -1; }
		fileReader reader = new fileReader();
		int index = ambientList.getSoundIndex(reader, name);
		reader.dispose();
		return index;
	}

	/**
	 * The flag is set before loading so that nested calls (readPreferences → setSound → classInit)
	 * return at once instead of recursing.
	 */
	public static void classInit() {
		if (classIsInitialized) { return; }
        classIsInitialized = true;
		
		masterVolume = 0.5;
		masterMute = false;
		fadeInTimeRemaining = 0.0;
		fadeOutTimeRemaining = 0.0;
		
		loadSounds();//load sound list
		loadUserSounds();//add sounds from the user data folder
		
		//no models should be loaded/playing initially; using null and 0 to init
		for(int i = 0; i < kMaxPlayers; i++) {
            // Must happen before readPreferences: setSound ignores an index equal to the current
            // one, so a stored 0 leaves the slot empty.
            playerSounds[i] = 0;
            playerVolume[i] = 1.0;
            soundPlayers[i] = null;
		}
		
		readPreferences();//read preferences
	}
	
    /**
     * Only players and sound indexes are released; volumes and lists stay until the next classInit
     * resets them.
     */
    public static void classDispose() {
    	if (!classIsInitialized) { return; }
    	//release all sound players
		for(int i = 0; i < kMaxPlayers; i++) {
            if (soundPlayers[i] != null) {
                soundPlayers[i].dispose();
                soundPlayers[i] = null;
            }
            playerSounds[i] = 0;
		}
		
    	classIsInitialized = false;
	}
	public static double getMasterVolume() { 
		classInit();
		return masterVolume; 
	}
	public static void setMasterVolume(double vol, boolean userChanged) {
		classInit(); //class stuff is only initialized when needed
		// Exact comparison: an equal value neither writes prefs nor touches players.
		if (vol == masterVolume) return; //only re-set when different
		masterVolume = vol;
		if (userChanged) writePreferences();//user is changing this: update prefs automatically
		//update all active players' volume
		for(int i = 0; i < kMaxPlayers; i++) {
            // The effective level is slot volume times master volume, e.g. 0.8 × 0.5 = 0.4.
            if (soundPlayers[i] != null) soundPlayers[i].setVolume(playerVolume[i] * masterVolume);
		}
	}
	public static boolean getMasterMute() { 
		classInit();
		return masterMute;
	}
	public static void setMasterMute(boolean mute, boolean userChanged) {
		classInit(); //class stuff is only initialized when needed
		if (mute == masterMute) return; //only re-set when different
		masterMute = mute;
		if (userChanged) writePreferences();//user is changing this: update prefs automatically
		//update all active players as muted/unmuted
		if (masterMute) stopAll(false);//fade out all currently playing sounds
		else playAll();//play all sounds
	}
	
	/**
	 * Neither this nor getSoundName or getParentSound calls classInit, so classInit must have run
	 * first.
	 */
	public static int getNumSounds() { return ambientList.getNumEntries(true); }
    public static boolean getSoundName(fileReader reader, int index) {
    	//get the name of the sound of the given index (via soundList)
    	if (index < 0 || index >= ambientList.getNumEntries(true)) return false;
    	if (!ambientList.getEntryName(reader, index)) return false;
    	return true;
    }
    public static int getParentSound(int index) { return ambientList.getParent(index); }
	public static void setSound(int player, int index, boolean autoPlay, boolean userChanged) {
		if (player < 0 || player >= kMaxPlayers) return;
		
		classInit(); //class stuff is only initialized when needed
		// A matching index returns before the range check, so re-selecting the current sound never
		// restarts it.
		if (index == playerSounds[player]) return;
		if (index < 0 || index >= ambientList.masterNumEntries) return;
		if (ambientList.isParent(index)) return;//don't play sound parents/headers
		
		//assuming different sound, first stop the sound model if last player set to something
		if (soundPlayers[player] != null) {
			soundPlayers[player].stop();
			soundPlayers[player].dispose();
			soundPlayers[player] = null;
		}
		//set the sound index in use
		playerSounds[player] = index;
		// Prefs are written before the file is looked up, so the choice is stored even if no
		// player gets created.
		if (userChanged) writePreferences();//user is changing this: update prefs automatically
		//load the sound file/play if requested
		fileReader reader = new fileReader();
		// An entry without a file name leaves the slot with no player, so it stays silent.
		if (ambientList.getFileName(reader, index) && reader.readDataLength != 0) {
			//create new player w/ full path + filename
			soundPlayers[player] = new myPlayer(ambientList.getPathName(reader, index)+reader.readData);
			if (autoPlay && soundPlayers[player] != null) {
				//automatically start playing the new sound
				soundPlayers[player].setPosition(-2.0);
				// Auto-play starts at the full level, with no fade.
				soundPlayers[player].play(playerVolume[player] * masterVolume, true);//play, loop it
			}
		}
		reader.dispose();
	}
	public static void setVolume(int player, double volume, boolean userChanged) {
		if (player < 0 || player >= kMaxPlayers) return;
		
		classInit(); //class stuff is only initialized when needed
		if (volume == playerVolume[player]) return; //only re-set when different	
		
		playerVolume[player] = volume;
		if (userChanged) writePreferences();//user is changing this: update prefs automatically
		if (soundPlayers[player] != null) {
			soundPlayers[player].setVolume(playerVolume[player] * masterVolume);
		}
	}
	
	public static void playAll() {
		// A call during a fade-in is ignored. Players that are already playing are not restarted.
		if (fadeInTimeRemaining != 0.0) return;//only work if not already fading in
		
		//play all active models
		for(int i = 0; i < kMaxPlayers; i++) {
            if (soundPlayers[i] != null && soundPlayers[i].getState() != myPlayer.playerStates.playing) { 
                soundPlayers[i].setPosition(-2.0);
                soundPlayers[i].play(0.0, true);//playing at 0 volume
            }
		}
		if (fadeOutTimeRemaining != 0.0) {//stop fading out
			// Picks up from the current fade-out level. With 0.2 s of 0.8 s left, the level is
			// 0.25, so the fade-in gets 0.4 × 0.75 = 0.3 s left and also starts at 1 − 0.3/0.4 =
			// 0.25.
			fadeInTimeRemaining = kFadeInTime * (1.0 - (fadeOutTimeRemaining / kFadeOutTime));
		} else fadeInTimeRemaining = kFadeInTime;
		fadeOutTimeRemaining = 0.0;
	}
    /**
     * With a fade, players keep running until processFrame stops them when the fade-out timer
     * reaches 0.
     */
    public static void stopAll(boolean immediately) {
		//stop all active models immediately, or fade them out
		if (immediately) {
			for(int i = 0; i < kMaxPlayers; i++) {
				if(soundPlayers[i] != null) soundPlayers[i].stop();
			}
    		fadeOutTimeRemaining = 0.0;
    		fadeInTimeRemaining = 0.0;
		} else {
			if (fadeOutTimeRemaining != 0.0) return;//quit if already fading out
			//players are stopped once the fade-out is done
			if (fadeInTimeRemaining != 0.0) {//stop fading in and start fading out
				// Mirror of playAll: 0.1 s of 0.4 s left means a level of 0.75, giving 0.8 × 0.25
				// = 0.6 s of fade-out, also at level 0.75.
				fadeOutTimeRemaining = kFadeOutTime * (1.0 - (fadeInTimeRemaining / kFadeInTime));
			} else fadeOutTimeRemaining = kFadeOutTime;
			fadeInTimeRemaining = 0.0;
    	}
	}
	/**
	 * Call once per frame with the elapsed seconds. Only one timer is nonzero at a time, since
	 * playAll and stopAll clear the other.
	 */
	public static void processFrame(double elapsedTime) {
		if (fadeInTimeRemaining == 0.0 && fadeOutTimeRemaining == 0.0) return;//quit if all fades are at 0
		boolean stopSound = false;//stop once fading out has reached volume 0
		// Stays 1.0 on the frame a fade ends, so finished fades leave players, stopped ones
		// included, at their full level.
		double actualVolume = 1.0;
		if (fadeInTimeRemaining != 0.0) {
			fadeInTimeRemaining -= elapsedTime;
			if (fadeInTimeRemaining <= 0.0) fadeInTimeRemaining = 0.0;
			else actualVolume -= (fadeInTimeRemaining / kFadeInTime);//fade-in volume modifier
		} else {
			fadeOutTimeRemaining -= elapsedTime;
			if (fadeOutTimeRemaining <= 0.0) {
				fadeOutTimeRemaining = 0.0;
				stopSound = true;
			} else {
				actualVolume = fadeOutTimeRemaining / kFadeOutTime;
			}
		}

		//set volume of each player
		for(int i = 0; i < kMaxPlayers; i++) {
            if(soundPlayers[i] != null) {
                if (stopSound) soundPlayers[i].stop();
                soundPlayers[i].setVolume(playerVolume[i] * masterVolume * actualVolume);
            }
		}
	}
}
