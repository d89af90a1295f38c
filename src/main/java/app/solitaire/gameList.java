package app.solitaire;

import rendering.file.fileReader;
import rendering.file.fileString;

/**
*** Holds a list of solitaire games
**/

public class gameList {

/* -------------- field tags -------------- */

    private static int kTagParent = fileString.tagToInt("h");
    /**
     * Tags are compared against reader.readTag; "h" opens a parent group and "g" a game.
     */
    private static int kTagStartGame = fileString.tagToInt("g");

/* -------------- public fields -------------- */

    private int masterNumAlloc = 64;
    public int masterNumEntries = 0;
    public int masterNumGames = 0;
    public int masterNumOwned = 0;
    public int masterNumFree = 0;
    /**
     * Index of the most recent parent entry; games read later attach to it, and -1 means no parent
     * yet.
     */
    private int currentParent = -1;
    public gameEntry masterList[] = new gameEntry[masterNumAlloc];
    /**
     * Cached order from sortByNameLength; null means it must be rebuilt. Anything that changes
     * entry indexes or count clears it.
     */
    public int sortedByNameLength[] = null;
    private boolean masterPrefsRead = false;

/* -------------- dynamic management -------------- */

    private void addRoomToMasterList(int spaceNeeded) {

    /* current room enough? */
        if ((this.masterNumEntries + spaceNeeded) <= this.masterNumAlloc) {
            return;
        }

    /* increase allocation */
        this.masterNumAlloc += (spaceNeeded <= 64)?64:spaceNeeded;

    /* allocate new list */
        gameEntry newList[] = new gameEntry[this.masterNumAlloc];

    /* copy records */
        for (int i = 0; i < this.masterNumEntries; i++) {
            newList[i] = this.masterList[i];
            // Entries move to the new array rather than being copied, so each entry is held by one
            // list.
            this.masterList[i] = null;
        }
        for (int i = this.masterNumEntries; i < this.masterNumAlloc; i++) {
            newList[i] = null;
        }
    
    /* replace list */
        this.masterList = newList;
    }

    /**
     * Brings the list's owned count and the parent tallies in line with the entry's gameIsOwned
     * flag. ownedInList records the state already counted. Returns true only when a change was
     * counted.
     */
    private boolean processOwnedState(int masterIndex) {

    // ignore parents
        if (this.masterList[masterIndex].isParent) {
            return false;
        }

    /* something to change? */
        if (this.masterList[masterIndex].ownedInList != this.masterList[masterIndex].gameIsOwned) {
            if (this.masterList[masterIndex].gameIsOwned) {

            // look up index to parent
                this.masterList[masterIndex].ownedInList = true;
                this.masterNumOwned++;
                // Walks up the parent chain to the root. The self-index check stops a loop on an
                // entry that names itself as parent.
                for (int parentIndex = this.masterList[masterIndex].parentIndex; parentIndex >= 0 && parentIndex != masterIndex; parentIndex = this.masterList[parentIndex].parentIndex) {
                    this.masterList[parentIndex].numOwnedChildren++;
                    this.masterList[parentIndex].numUnownedChildren--;
                    this.masterList[parentIndex].gameIsOwned = true;
                }

            } else {
                this.masterList[masterIndex].ownedInList = false;
                this.masterNumOwned--;

            // look up index to parent
                for (int parentIndex = this.masterList[masterIndex].parentIndex; parentIndex >= 0 && parentIndex != masterIndex; parentIndex = this.masterList[parentIndex].parentIndex) {
                    this.masterList[parentIndex].numOwnedChildren--;
                    this.masterList[parentIndex].numUnownedChildren++;
                    // A parent stays owned while any child below it is still owned.
                    this.masterList[parentIndex].gameIsOwned = (this.masterList[parentIndex].numOwnedChildren > 0)?true:false;
                }

            }

        // return "changed" status
            return true;
        }

    // return "NOT changed" status
        return false;
    }

/* -------------- internal classes -------------- */

    /**
    *** Adds a new parent entry
    *** @param dataFile  The fileString of the games data being read.
    *** @param reader    The fileReader of the games data being read.
    **/
    private void addParentToMasterList(fileString dataFile, fileReader reader) {

    /* allocate entry */
        this.addRoomToMasterList(1);

    /* get offset to first data field */
        int updPos = reader.getReadPosition(true);

    /* save initial offset */
        this.masterList[this.masterNumEntries] = new gameEntry();
        this.masterList[this.masterNumEntries].dataFile = dataFile;
        this.masterList[this.masterNumEntries].dataPos = updPos;
        this.masterList[this.masterNumEntries].numberOfLayouts = 0;
        this.masterList[this.masterNumEntries].isParent = true;

    // save as current parent and add entry
        this.currentParent = this.masterNumEntries;
        // Parents count toward masterNumEntries but not masterNumGames.
        this.masterNumEntries++;

    /* skip the entry */
        reader.skipScopeOfTag(dataFile);

    }

    /**
    *** Adds a new game entry
    *** @param dataFile  The fileString of the games data being read.
    *** @param reader    The fileReader of the games data being read.
    **/
    private void addGameToMasterList(fileString dataFile, fileReader reader) {

    /* allocate entry */
        this.addRoomToMasterList(1);

    /* get offset to first data field */
        int updPos = reader.getReadPosition(true);

    /* verify game structure */
        int numLayouts = gameEntry.verifyGame(dataFile, reader);
        // A game with no valid layouts gets no entry. The slot reserved above stays free for the
        // next entry.
        if (numLayouts == 0) {
            // skip this entry
        } else {

        /* save initial offset */
            this.masterList[this.masterNumEntries] = new gameEntry();
            this.masterList[this.masterNumEntries].dataFile = dataFile;
            this.masterList[this.masterNumEntries].dataPos = updPos;
            this.masterList[this.masterNumEntries].numberOfLayouts = numLayouts;

        // set parent game and increase number of games
            this.masterList[this.masterNumEntries].parentIndex = this.currentParent;
            this.masterNumEntries++;
            this.masterNumGames++;
            if (this.currentParent >= 0) {
                // A new game counts as unowned until processOwnedState or readMasterList marks it
                // owned.
                this.masterList[this.currentParent].numUnownedChildren++;
            }

        /* skip to next tag */
            reader.skipScopeOfTag(dataFile);

        }

    }

    /** dispose of objects associated with this instance of the class
    **/
    public void dispose() {
        if (this.sortedByNameLength != null) {
            this.sortedByNameLength = null;
        }
        if (this.masterList != null) {
            for (int i = 0; i < this.masterNumEntries; i++) {
                // Null slots are skipped; mergeList leaves moved entries null in the source list.
                if (this.masterList[i] != null) {
                    this.masterList[i].dispose();
                    this.masterList[i] = null;
                }
            }
            this.masterList = null;
        }
        // After dispose, addRoomToMasterList starts a new 64-slot array on the next add.
        this.masterNumAlloc = 0;
        this.masterNumEntries = 0;
        this.masterNumGames = 0;
        this.masterNumOwned = 0;
        this.masterNumFree = 0;
        this.currentParent = -1;
        this.masterPrefsRead = false;
    }

/* -------------- data commands -------------- */

    /** merge one gameList with this one
    *** @param merge The gamelist to be merged
    **/
    public void mergeList(gameList merge) {

    /* if "this" is empty, just copy merge values to here */
        if (this.masterNumEntries == 0) {
            // This list takes merge's array directly and merge is not disposed in this branch, so
            // both objects refer to the same array and entries afterwards.
            this.dispose();
            this.masterList = merge.masterList;
            this.masterNumAlloc = merge.masterNumAlloc;
            this.masterNumEntries = merge.masterNumEntries;
            this.masterNumGames = merge.masterNumGames;
            this.masterNumOwned = merge.masterNumOwned;
            this.masterNumFree = merge.masterNumFree;
            this.currentParent = merge.currentParent;
            this.masterPrefsRead = merge.masterPrefsRead;
            this.sortedByNameLength = merge.sortedByNameLength;
            return;
        }

    /* make room for new entries */
        this.addRoomToMasterList(merge.masterNumEntries);

    /* copy entries */
        for (int i = 0; i < merge.masterNumEntries; i++) {
            // Parent indexes are offset by the old entry count before masterNumEntries grows.
            // Moving that update after the count change would point children at the wrong entries.
            if (merge.masterList[i].parentIndex >= 0) {
                merge.masterList[i].parentIndex += this.masterNumEntries;
            }
            this.masterList[this.masterNumEntries + i] = merge.masterList[i];
            // Nulling the source slot keeps merge.dispose() from disposing entries that now belong
            // to this list.
            merge.masterList[i] = null;
        }
        this.masterNumEntries += merge.masterNumEntries;

    /* update statistics */
        this.masterNumGames += merge.masterNumGames;
        this.masterNumOwned += merge.masterNumOwned;
        this.masterNumFree += merge.masterNumFree;
        // If either side has unread preferences, the whole list is marked unread so
        // readAllPreferences runs again.
        if (!merge.masterPrefsRead) {
            this.masterPrefsRead = false;
        }

    /* settings */
        merge.dispose();
        // Indexes have changed, so the cached name order is no longer valid.
        if (this.sortedByNameLength != null) {
            this.sortedByNameLength = null;
        }

    }

    /**
    *** Reads preferences for all games
    **/
    public void readAllPreferences() {
        if (!this.masterPrefsRead) {
            // The flag is set before the loop, so the pass runs once until reset, merge or dispose
            // clears it.
            this.masterPrefsRead = true;
            for (int i = 0; i < this.masterNumEntries; i++) {
                this.masterList[i].readPreferences();
                this.processOwnedState(i);
            }
        }
    }

    /**
    *** Resets the entire game list
    **/
    public void resetMasterList() {
        // Unlike dispose, this keeps the allocated array for reuse.
        this.sortedByNameLength = null;
        for (int i = 0; i < this.masterNumEntries; i++) {
            this.masterList[i].dispose();
            this.masterList[i] = null;
        }
        this.masterNumEntries = 0;
        this.masterNumGames = 0;
        this.masterNumOwned = 0;
        this.masterNumFree = 0;
        this.currentParent = -1;
        this.masterPrefsRead = false;
    }

    /**
    *** Reads all games from the specified fileString containing one or
    *** more game descriptions
    *** @param dataFile  The fileString to parse for a list of games
    *** @return true if one or more new games were added to the gameList
    **/
    public boolean readMasterList(fileString dataFile) {

    /* check supplied games data */
        if (dataFile == null) {
            return false;
        } else if (dataFile.getLength() < 2) {
            return false;
        }
        int prevEntries = this.masterNumEntries;

    /* read games data */
        fileReader reader = new fileReader();
        while (reader.readNextTag(dataFile)) {
            if (reader.readTag == gameList.kTagParent) {
                this.addParentToMasterList(dataFile, reader);
            } else
            if (reader.readTag == gameList.kTagStartGame) {
                this.addGameToMasterList(dataFile, reader);
            } else {
                // Unknown tags are skipped with their whole scope, so nested content is never
                // taken for a game or parent.
                reader.skipScopeOfTag(dataFile);
            }
        }
        boolean done = true;

    /* no new games added? */
        if (this.masterNumEntries == prevEntries) {

            reader.dispose();
            done = false;

    /* new games added */
        } else {

        /* process new games */
            for (int i = prevEntries; i < this.masterNumEntries; i++) {
                if (this.masterList[i].gameIsFree(reader)) {
                    // Free games are counted once as both owned and free, then propagated up the
                    // parent chain the same way processOwnedState does.
                    if (!this.masterList[i].gameIsOwned) {
                        this.masterNumOwned++;
                        this.masterNumFree++;
                        this.masterList[i].gameIsOwned = true;
                        this.masterList[i].ownedInList = true;

                    // look up index to parent
                        for (int parentIndex = this.masterList[i].parentIndex; parentIndex >= 0 && parentIndex != i; parentIndex = this.masterList[parentIndex].parentIndex) {
                            this.masterList[parentIndex].numOwnedChildren++;
                            this.masterList[parentIndex].numUnownedChildren--;
                            this.masterList[parentIndex].gameIsOwned = true;
                        }
                    }
                }
            }

            reader.dispose();
            this.sortedByNameLength = null;
            done = true;

        }

        return done;

    }

    /* sort game names by length (longer lengths given lower index) */
    public void sortByNameLength() {


        // The cached order is reused until something clears it.
        if (this.sortedByNameLength != null) {
            return;
        }
        int r, c;
        this.sortedByNameLength = new int[this.masterNumEntries];
        int[] gameNameLen = new int[this.masterNumEntries];

        /* list lengths of game names */
        fileReader reader = new fileReader();
        for (r = 0; r < this.masterNumEntries; r++) {

            // get name of game
            if (this.getEntryName(reader, r)) {
                gameNameLen[r] = reader.readDataLength;
            } else {
                // A name that cannot be read sorts as length 0, but it still sorts ahead of used
                // slots at -1, so every index appears exactly once.
                gameNameLen[r] = 0;
            }
        }
        reader.dispose();

        /* find longest lengths */
        int largest_len;
        int largest_ndx; // indexes in gameNameLen[]
        // This is a selection pass: the longest remaining name is picked and then marked -1 so it
        // is not picked again. With strict '>', ties keep their original order. For example,
        // lengths [5,9,5] give [1,0,2]. Cost is quadratic in the entry count.
        for (r = 0; r < this.masterNumEntries; r++ ) {

        /* find the largest name length */
            largest_ndx = -1;
            largest_len = -1;
            for (c = 0; c < this.masterNumEntries; c++ ) {
                if (gameNameLen[c] > largest_len) {
                    largest_len = gameNameLen[c];
                    largest_ndx = c;
                }
            }

        /* record longest game name */
            this.sortedByNameLength[r] = largest_ndx;
            gameNameLen[this.sortedByNameLength[r]] = -1;
        }

    }

/* -------------- data queries -------------- */

    /**
    *** Gets the total number of entries in the list
    *** @param withParents If true, also include parent entries
    **/
    public int getNumEntries(boolean withParents) {
        return withParents? this.masterNumEntries : this.masterNumGames;
    }

    /**
    *** Determines if the specified entry is a parent entry
    *** @param masterIndex  The index to the masterList
    *** @return True if parent entry
    **/
    public boolean isParent(int masterIndex) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            return (this.masterList[masterIndex]).isParent;
        } else {
            return false;
        }
    }

    /**
    *** Get the index of a parent entry
    *** @param masterIndex  The index to the masterList
    *** @return The parent index of the specified index (-1 = no parent)
    **/
    public int getParent(int masterIndex) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            return (this.masterList[masterIndex]).parentIndex;
        } else {
            return -1;
        }
    }

    /**
    *** Gets the number of parents
    *** @param ownedOnly  If true, count parents with owned children; otherwise ignored.
    *** @param unownedOnly  If true, count parents with unowned children; otherwise ignored.
    **/
    public int getNumParents(boolean ownedOnly, boolean unownedOnly) {
        // Preferences are read first so the owned and unowned tallies reflect stored state.
        this.readAllPreferences();
        int n = 0;
        for (int i = 0; i < this.masterNumEntries; i++) {
            if (this.masterList[i].isParent) {
                // The flags are combined with OR; with both false the result is 0.
                if (((ownedOnly   == true) && (this.masterList[i].numOwnedChildren   > 0)) ||
                    ((unownedOnly == true) && (this.masterList[i].numUnownedChildren > 0))  ) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
    *** Gets the number of child for this parent
    *** @param masterIndex  The index to the masterList (must be a parent)
    *** @param ownedOnly  If true, count only owned children; otherwise ignored.
    *** @param unownedOnly  If true, count only unowned children; otherwise ignored.
    **/
    public int getNumChildren(int masterIndex, boolean ownedOnly, boolean unownedOnly) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            if (!(this.masterList[masterIndex]).isParent) {
                // -1 marks both a non-parent and an out-of-range index. With both flags set, the
                // result is the parent's total child count.
                return -1;
            } else {
                int n = 0;
                if (ownedOnly == true) {
                    n += this.masterList[masterIndex].numOwnedChildren;
                }
                if (unownedOnly == true) {
                    n += this.masterList[masterIndex].numUnownedChildren;
                }
                return n;
            }
        } else {
            return -1;
        }
    }

    /**
    *** Gets the number of layouts for the specified master game entry
    *** @param masterIndex  The index to the masterList
    *** @return The number of layouts, or 0 if the masterIndex is invalid
    **/
    public int getNumLayouts(int masterIndex) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            return (this.masterList[masterIndex]).numberOfLayouts;
        } else {
            return 0;
        }
    }

    /**
    *** Gets the index of the currently selected layout for this game
    *** @param masterIndex  The index to the masterList
    *** @return The index of the currently selected layout, or 0 if masterIndex is invalid.
    **/
    public int getActiveLayout(int masterIndex) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            int active = (this.masterList[masterIndex]).getActiveLayout();
            // The entry call can change its owned flag; resyncing here keeps masterNumOwned and
            // the parent tallies consistent. The same holds for the accessors below.
            this.processOwnedState(masterIndex);
            return active;
        } else {
            return 0;
        }
    }

    /**
    *** Sets the currently selected layout for this game
    *** @param masterIndex  The index to the masterList
    *** @param layoutIndex  The layout index of the layout to select
    *** @return true if the layout was successfully selected
    **/
    public boolean setActiveLayout(int masterIndex, int layoutIndex) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            boolean success = (this.masterList[masterIndex]).setActiveLayout(layoutIndex);
            this.processOwnedState(masterIndex);
            return success;
        } else {
            return false;
        }
    }

/* -------------- data queries -------------- */

    /**
    *** Gets the name associated with the specified game list master index
    *** @param reader       The fileReader instance
    *** @param masterIndex  The index to the masterList
    *** @param addLayout      If true, add the layout name after the game name
    *** @return true if the game name was successfully read, false on error
    **/
    public boolean getEntryName(fileReader reader, int masterIndex, boolean addLayout) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            return (this.masterList[masterIndex]).getEntryName(reader, addLayout);
        } else {
            return false;
        }
    }
    public boolean getEntryName(fileReader reader, int masterIndex) {
        return this.getEntryName(reader, masterIndex, false);
    }

    /**
    *** Gets the name associated with the specified game list master index
    *** @param reader       The fileReader instance
    *** @param masterIndex  The index to the masterList
    *** @param layoutIndex    The layout index to read
    *** @param addLayout      If true, add the layout name after the game name
    *** @return true if the game name was successfully read, false on error
    **/
    public boolean getLayoutName(fileReader reader, int masterIndex, int layoutIndex, boolean addLayout) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            return (this.masterList[masterIndex]).getLayoutName(reader, layoutIndex, addLayout);
        } else {
            return false;
        }
    }
    public boolean getLayoutName(fileReader reader, int masterIndex, int layoutIndex) {
        return this.getLayoutName(reader, masterIndex, layoutIndex, false);
    }

    /**
    *** Gets the total number of decks required for this game
    *** @param reader       The fileReader instance
    *** @param masterIndex  The index to the masterList
    *** @return The number of decks, or 0 if masterIndex is invalid
    **/
    public int getNumDecks(fileReader reader, int masterIndex) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            return (this.masterList[masterIndex]).getNumDecks(reader);
        } else {
            return 0;
        }
    }

    /**
    *** Gets the value for "separate_decks" (force each deck to a separate game window)
    *** @param reader       The fileReader instance
    *** @param masterIndex  The index to the masterList
    *** @return True if each deck should be a in separate window.
    **/
    public boolean getSeparateDecks(fileReader reader, int masterIndex) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            return (this.masterList[masterIndex]).getSeparateDecks(reader);
        } else {
            return false;
        }
    }

    /**
    *** Gets the master index associated with the specified game name
    *** @param reader     The fileReader instance
    *** @param gameName   The name of the game
    *** @param checkName  If true, check renamed game to see if updated name matches 'gameName'
    *** @return The master index of the game, or -1 if not found
    **/
    public int getEntryIndex(fileReader reader, String gameName, boolean checkName) {
        // An empty name never matches.
        if (gameName.length() == 0) {
            return -1;
        }

    /* check entry name */
        for (int i = 0; i < this.masterNumEntries; i++) {
            if (this.getEntryName(reader, i)) {
                if (gameName.equals(reader.readData)) {
                    return i;
                }
            }
        }

    /* check for renamed game */
        if (checkName) {

            // The rename table is scanned up to its first zero-length entry. The lookup then runs
            // with checkName false, so at most one rename hop is followed and rename chains cannot
            // loop.
            for (int i = 0; gameEntry.renamedOld[i].length() != 0; i++) {
                if (gameName.equals(gameEntry.renamedOld[i])) {
                    return this.getEntryIndex(reader, gameEntry.renamedNew[i], false);
                }
            }

        }

    /* not found */
        return -1;
    }
    public int getEntryIndex(fileReader reader, String gameName) {
        return this.getEntryIndex(reader, gameName, true);
    }

    /**
    *** Gets the layout index associated with the specified layout name
    *** @param reader      The fileReader instance
    *** @param masterIndex The index to the masterList
    *** @param layoutName  The name of the layout
    *** @return The layout index associated with the layout name, or 0 if the masterIndex is invalid.
    **/
    public int getLayoutIndex(fileReader reader, int masterIndex, String layoutName) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            return (this.masterList[masterIndex]).getLayoutIndex(reader, layoutName);
        } else {
            return 0;
        }
    }

    /**
    *** Gets statistics for the specified game entry
    *** @param masterIndex  The index to the masterList
    *** @param data      The stats instance where statistics will be read into
    *** @param append    If True, append to the specified stats instance.
    **/
    public void getStatistics(int masterIndex, stats data, boolean append) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            (this.masterList[masterIndex]).getStatistics(data, append);
            this.processOwnedState(masterIndex);
        }
    }

    /** 
    *** Sets statistics for the specified game entry
    *** @param masterIndex  The index to the masterList
    *** @param data      The stats instance containing the new statistics
    *** @param replace   If True, replace all statistics in this entry
    **/
    public void setStatistics(int masterIndex, stats data, boolean replace) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            (this.masterList[masterIndex]).setStatistics(data, replace);
            this.processOwnedState(masterIndex);
        }
    }

    /**
    *** Determines if statistics exist for the specified game entry
    *** @param masterIndex  The index to the masterList
    *** @param checkAny  If true, returns true if ANY statistics for ANY layout exist.
    *** @return True if statistics exist
    **/
    public boolean statisticsExist(int masterIndex, boolean checkAny) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            boolean exists = (this.masterList[masterIndex]).statisticsExist(checkAny);
            this.processOwnedState(masterIndex);
            return exists;
        } else {
            return false;
        }
    }

    /**
    *** Get the current game rating
    *** @param masterIndex  The index to the masterList
    *** @return The current game rating between zero (0) and five (5)
    **/
    public int getRating(int masterIndex) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            int val = (this.masterList[masterIndex]).getRating();
            this.processOwnedState(masterIndex);
            return val;
        } else {
            return 0;
        }
    }
        
    /**
    *** Set the current game rating
    *** @param masterIndex  The index to the masterList
    *** @param value     The game rating between zero (0) and five (5)
    **/
    public void setRating(int masterIndex, int value) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            (this.masterList[masterIndex]).setRating(value);
            this.processOwnedState(masterIndex);
        }
    }

    /**
    *** Gets a flag indicated id rules for the specified game have been displayed
    *** @param masterIndex  The index to the masterList
    *** @return True if rules have been seen, False otherwise
    **/
    public boolean getRulesHaveBeenSeen(int masterIndex) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            boolean val = (this.masterList[masterIndex]).getRulesHaveBeenSeen();
            this.processOwnedState(masterIndex);
            return val;
        } else {
            return false;
        }
    }

    /**
    *** Sets the flag indicated that rules for the specified game have been displayed
    *** @param masterIndex  The index to the masterList
    *** @param choice       If True, then rules have been seen
    **/
    public void setRulesHaveBeenSeen(int masterIndex, boolean choice) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            (this.masterList[masterIndex]).setRulesHaveBeenSeen(choice);
            this.processOwnedState(masterIndex);
        }
    }

    /**
    *** Gets the totol number of owned games in this list (masterNumOwned) or the number of unowned games.
    *** @param showOwned   If true, get the total number of owned games; otherwise returns zero (0)
    *** @param showUnowned If true, get the total number of unowned games; otherwise returns zero (0)
    *** @return The total number of owned/unowned games in the list
    **/
    public int getNumGames(boolean showOwned, boolean showUnowned) {
        // Asking for both needs no ownership data, so preferences are not read.
        if (showOwned && showUnowned) {
            return this.masterNumGames;
        }
        this.readAllPreferences();
        if (showOwned) {
            return this.masterNumOwned;
        } else
        if (showUnowned) {
            return (this.masterNumGames - this.masterNumOwned);
        } else {
            return 0;
        }
    }

    /**
    *** Gets the specified game entry ownership state (versus "free to play")
    *** @param masterIndex The location of this game within the current gameList
    *** @return True if this game is owned.
    **/
    public boolean getGameIsOwned(int masterIndex) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            boolean isOwned = (this.masterList[masterIndex]).getGameIsOwned();
            this.processOwnedState(masterIndex);
            return isOwned;
        } else {
            return false;
        }
    }

    /**
    *** Mark the specified game entry as owned
    *** @param masterIndex The location of this game within the current gameList
    *** @param isOwned     True tp mark this game as owned, false to mark as unowned.
    *** @return True if the ownership state was changed
    **/
    public boolean setGameIsOwned(int masterIndex, boolean isOwned) {
        if (masterIndex >= 0 && masterIndex < this.masterNumEntries) {
            // Parents derive ownership from their children and cannot be set directly.
            if ((this.masterList[masterIndex]).isParent) {
                return false;
            }
            boolean changed =  (this.masterList[masterIndex]).setGameIsOwned(isOwned);
            this.processOwnedState(masterIndex);
            return changed;
        } else {
            return false;
        }
    }

/* -------------- game reader -------------- */

    /**
    *** Applies game startup parameters for the specified game entry
    *** @param startGame The solitaireGame instance for this game
    *** @param masterIndex The location of this game within the current gameList
    *** @return True if the game opened successfully
    **/
    public boolean applyGame(solitaireGame startGame, int masterIndex) {

    /* parse this game */
        if (masterIndex < 0 || masterIndex >= this.masterNumEntries) {
            return false;
        } else
        if (!(this.masterList[masterIndex]).applyGame(startGame)) {
            return false;
        } else {
            // save index to this entry
            startGame.gameListIndex = masterIndex;
        }

    /* process free/owned state */
        this.processOwnedState(masterIndex);

    /* return true if game opened properly */
        return true;
    }

    /**
    *** Applies the game layout
    *** @param startGame The solitaireGame instance for this game
    *** @return True if the layout applied successfully
    **/
    public boolean applyLayout(solitaireGame startGame) {

    /* parse this game */
        int masterIndex = startGame.gameListIndex;
        if (masterIndex < 0 || masterIndex >= this.masterNumEntries) {
            return false;
        }
        boolean success = (this.masterList[masterIndex]).applyLayout(startGame);

    /* free state of entry changed? */
        this.processOwnedState(masterIndex);

    /* return true if layout applied properly */
        return success;
    }

}
