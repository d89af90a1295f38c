package app.arcade;

import rendering.file.fileReader;
import rendering.file.fileString;

import tools.platform.myPrefs;

public class gameState {
  // member variables:
  private String prefsIdentifier;
  private String fullStateIdentifier;
  private int startingLives;
  private boolean prefsChecked;
  private boolean prefsExist;
  private boolean fullStateChecked;
  private boolean fullStateExist;

  // public access:
  public int currentLevel;  // level of next game
  public int currentScore;
  public int livesRemaining;
  public boolean dummyState; // flag so we can check to see if state exists
  public int numUniqueValues;   // number of unique values (for a specific game)
  public static final int kMaxUniqueValues = 8;
  public int[] uniqueValues = new int[kMaxUniqueValues];


  // copy constructor
  public gameState(gameState copyFrom) {
    prefsIdentifier = copyFrom.prefsIdentifier;
    fullStateIdentifier = copyFrom.fullStateIdentifier;
    startingLives = copyFrom.startingLives;
    prefsChecked = copyFrom.prefsChecked;
    prefsExist = copyFrom.prefsExist;
    fullStateChecked = copyFrom.fullStateChecked;
    fullStateExist = copyFrom.fullStateExist;
    numUniqueValues = copyFrom.numUniqueValues;
    currentLevel = copyFrom.currentLevel;
    currentScore = copyFrom.currentScore;
    livesRemaining = copyFrom.livesRemaining;
    dummyState = copyFrom.dummyState;
    // Elements are copied so the two objects never share one array.
    for(int i=0; i<kMaxUniqueValues; i++) {
      uniqueValues[i] = copyFrom.uniqueValues[i];
    }
  }

  // create a game state with the game's app prefs identifier and the standard starting lives for the game:
  public gameState(String myPrefsIdentifier, int startLives) {
    prefsIdentifier = myPrefsIdentifier;
    // With a null identifier, string concatenation yields "null_full".
    fullStateIdentifier = prefsIdentifier + "_full";   // in case we need to store full state
    startingLives = startLives;
    prefsChecked = false;  // default constructor - we haven't checked this yet
    prefsExist = false;  // and if it had been checked, then it didn't exist
    fullStateChecked = false;
    fullStateExist = false;
    numUniqueValues = 0;
    reset();
  }

  public void dispose() {
    // After this, prefs calls use a null identifier, so the object should not be used again.
    if(prefsIdentifier != null) prefsIdentifier = null;
    if(fullStateIdentifier != null) fullStateIdentifier = null;
  }

  // return to a fresh game:
  public void reset() {
    currentLevel = 0;
    currentScore = 0;
    livesRemaining = startingLives;
    dummyState = false;
    for(int i=0; i<kMaxUniqueValues; i++) uniqueValues[i] = 0;
  }

  // tags for writing the state to a fileString:
  private static int kTagStartState = fileString.tagToInt("s");
  private static int kTagLevel = fileString.tagToInt("lv");
  private static int kTagScore = fileString.tagToInt("sc");
  private static int kTagLives = fileString.tagToInt("li");
  private static int kTagDummy = fileString.tagToInt("du");
  private static int kTagChecksum = fileString.tagToInt("cs");
  private static int[] kTagUnique = {fileString.tagToInt("u1"), fileString.tagToInt("u2"), fileString.tagToInt("u3"), fileString.tagToInt("u4"),
    fileString.tagToInt("u5"), fileString.tagToInt("u6"), fileString.tagToInt("u7"), fileString.tagToInt("u8"),
  };

  // write to passed in fileString:
  public void writeState(fileString toFileString) {
    toFileString.writeTag(kTagStartState, '[');
    int startingOffset = toFileString.getWritePosition();
    toFileString.writeTagWithInt(kTagLevel, currentLevel, ' ');
    toFileString.writeTagWithInt(kTagScore, currentScore, ' ');
    toFileString.writeTagWithInt(kTagLives, livesRemaining, ' ');
    // numUniqueValues must stay at or below kMaxUniqueValues, the length of kTagUnique, or
    // indexing throws.
    for(int i=0; i<numUniqueValues; i++) {
      toFileString.writeTagWithInt(kTagUnique[i], uniqueValues[i], ' ');
    }
    // The range runs from just after the start tag to just before the checksum tag, with
    // prefsIdentifier passed in; readState rebuilds it from the same range and identifier, so both
    // must change together.
    int checksum = toFileString.obtainChecksum(startingOffset, toFileString.getWritePosition(), prefsIdentifier);
    toFileString.writeTagWithInt(kTagChecksum, checksum, ' ');
    toFileString.writeEndTag();
  }

  // read state from fileString (returns whether the checksum passed):
  public boolean readState(fileString fromFileString, fileReader reader) {
    // This is the position just after the start tag, matching startingOffset in writeState.
    int startingOffset = reader.getReadPosition(false);
    int ourChecksum = 0;
    boolean checksumPassed = false;
    // ok, we're inside it - read the stuff:
    while ( reader.readNextTag(fromFileString) && reader.readTag != fileString.kIntEndTag) {
      if(reader.readTag == kTagLevel) {
        currentLevel = reader.readDataAsInt(0);
      } else if(reader.readTag == kTagScore) {
        currentScore = reader.readDataAsInt(0);
      } else if((reader.readTag == kTagLives)) {
        livesRemaining = reader.readDataAsInt(0);
      } else if((reader.readTag == kTagDummy)) {
        dummyState = true;
      } else if(reader.readTag == kTagChecksum) {
        int endingOffset = reader.getReadPosition(true);
        ourChecksum = fromFileString.obtainChecksum(startingOffset, endingOffset, prefsIdentifier);
        // A missing value makes the default one more than ourChecksum, so it can never match.
        int testChecksum = reader.readDataAsInt(ourChecksum + 1);  // default differs from our checksum, so missing data fails
        if(testChecksum == ourChecksum) {
          checksumPassed = true;
        }
      } else {
        boolean foundChecksum = false;
        // Unique tags at or above numUniqueValues fall through and are skipped like unknown tags.
        for(int i=0; i<numUniqueValues; i++) {
          if(reader.readTag == kTagUnique[i]) {
            uniqueValues[i] = reader.readDataAsInt(0);
            foundChecksum = true;
          }
        }
        if(!foundChecksum) {
          reader.skipScopeOfTag(fromFileString);   // skip over unknown tokens!
        }
      }
    }
    // A failed or absent checksum discards everything read so far, including dummyState.
    if(!checksumPassed) reset();
    return(checksumPassed);
  }

  public boolean readDataFile(fileString fromFileString) {
    // quick sanity checks:
    if( fromFileString.getLength() < 2) return(false);
    fileReader reader = new fileReader();
    boolean gotValues = false;
    // If several state blocks appear, the result of the last one is returned.
    while(reader.readNextTag(fromFileString)) {
      if(reader.readTag == kTagStartState) {
        gotValues = readState(fromFileString, reader);
      } else {
        reader.skipScopeOfTag(fromFileString);
      }
    }
    reader.dispose();
    return(gotValues);
  }


  public void writeDummyState(boolean doFlushToo) {
    // just write a blank state for now:
    fileString toFileString = new fileString();
    toFileString.writeTag(kTagStartState, '[');
    int startingOffset = toFileString.getWritePosition();
    // writeState never writes this tag, so dummyState only comes back true from a state written
    // here.
    toFileString.writeTag(kTagDummy, ' ');
    int checksum = toFileString.obtainChecksum(startingOffset, toFileString.getWritePosition(), prefsIdentifier);
    toFileString.writeTagWithInt(kTagChecksum, checksum, ' ');  // include so file looks "legit"
    toFileString.writeEndTag();
    myPrefs.writeFileString(prefsIdentifier, toFileString);
    if(doFlushToo) myPrefs.flush();
    toFileString.dispose();
    prefsChecked = true;
    prefsExist = true;
  }

  public void writeToAppPrefs(boolean doFlushToo) {
    fileString toFileString = new fileString();
    writeState(toFileString);
    myPrefs.writeFileString(prefsIdentifier, toFileString);
    if(doFlushToo) myPrefs.flush();
    toFileString.dispose();
    prefsChecked = true;
    prefsExist = true;
  }

  public boolean readFromAppPrefs() {
    // Only a cached negative answer short-circuits; a cached positive one still rereads the prefs.
    if(prefsChecked && !prefsExist) { return(prefsExist); }  // nope - nothing there (we know!!)
    fileString fromFileString = new fileString();
    prefsExist = myPrefs.readFileString(prefsIdentifier, fromFileString);
    prefsChecked = true;
    if(prefsExist) {
      // A pref that exists but fails its checksum is recorded as absent, so later calls return
      // false without reading again.
      prefsExist = readDataFile(fromFileString);
    }
    fromFileString.dispose();
    return(prefsExist);
  }

  public void deleteFromAppPrefs(boolean doFlushToo) {
    // nuke that sucker:
    myPrefs.deletePref(prefsIdentifier);
    if(doFlushToo) myPrefs.flush();
    prefsChecked = true;
    prefsExist = false;
  }

  public boolean appPrefsExist() {
    if(prefsChecked) {
      // we've been here before - let's just return the same answer again!
      return(prefsExist);
    }
    // Only the first call asks myPrefs; later answers come from the cached flags, which the write,
    // read and delete methods keep current.
    prefsExist = myPrefs.prefExists(prefsIdentifier);
    prefsChecked = true;
    return(prefsExist);
  }



  // all fullState utilities are right here - so we only have one object to dispose!
  // full state - a full state of saved stuff that doesn't just revolve
  // around keeping score and playing from the next level!  :)
  public void writeFullState(fileString fromFileString, boolean doFlushToo) {
    myPrefs.writeFileString(fullStateIdentifier, fromFileString);
    if(doFlushToo) myPrefs.flush();
    fullStateChecked = true;
    fullStateExist = true;
  }

  public boolean readFullState(fileString toFileString) { // stored externally in a fileString! (lots of stuff!)
    // toFileString is left untouched when absence is already known.
    if(fullStateChecked && !fullStateExist) { return(fullStateExist); } // nope - nothing there (we know!!)
    fullStateExist = myPrefs.readFileString(fullStateIdentifier, toFileString);
    fullStateChecked = true;
    return(fullStateExist);
  }

  public void deleteFullState(boolean doFlushToo) {
    // just nuke that suckah:
    myPrefs.deletePref(fullStateIdentifier);
    if(doFlushToo) myPrefs.flush();
    fullStateChecked = true;
    fullStateExist = false;
  }

  public boolean fullStateExists() {
    if(fullStateChecked) {
      // we've been here before - let's just return the same answer again!
      return(fullStateExist);
    }
    fullStateExist = myPrefs.prefExists(fullStateIdentifier);
    fullStateChecked = true;
    return(fullStateExist);
  }



}
