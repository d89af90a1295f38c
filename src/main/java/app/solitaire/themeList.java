/*
 * Keeps the game's theme catalogue in one flat array, fullList, which holds parent entries (group
 * headings with isParent set) and the themes under them. Each theme points back to its parent
 * through parentIndex, and the parent counts it in numChildren. The constructor starts a
 * background load of the bundled preset file and reads the custom work-in-progress theme from
 * preferences; when the load completes, postProcessThemes reads the presets, appends a My Themes
 * parent, reads each saved theme file from the user data directory, and only then sets the loaded
 * flag that setActiveTheme waits for. A complete custom theme that matches no listed theme is
 * mirrored at index 0, so inserting or removing it, like removeFromList, shifts every later index
 * and must adjust activeTheme, currentParent and each parentIndex to match. fastInstance on the
 * owner picks separate preset files, preference keys and save directories.
 */
package app.solitaire;

import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.platform.myFile;
import rendering.platform.myTask;

import tools.platform.myPrefs;

public class themeList
{
    /**
     * Caps on how many entries readThemeFile takes in per type; for presets the cap also counts
     * parent entries read from the preset file, since those raise readCount too. kMaxSavedThemes
     * is also the limit canSaveTheme and saveTheme check.
     */
    public static final int kMaxPresetThemes = 255;
    public static final int kMaxSavedThemes = 128;
    public static final int kMaxThemes = 384;

    /**
     * Tag values compared against reader.readTag in readThemeFile to recognise a parent record and
     * the start of a theme record.
     */
    private static int kTagParent = fileString.tagToInt("h");
    private static int kTagStartTheme = fileString.tagToInt("t");

    /**
     * Graphics owner whose fastInstance flag selects the Basic Mode file names, preference keys
     * and save directory, and which is passed to themes when they are read or written.
     */
    private graphics owner;
    private boolean themesAreLoaded;
    private myFile themesFile;

    /**
     * Capacity of fullList; slots at numEntries and beyond are null.
     */
    private int numAlloc;
    /**
     * numEntries counts every entry including parents, while numThemes counts only non-parent
     * entries; activeTheme is an index into fullList or -1 when none is chosen.
     */
    public int numEntries;
    public int numThemes;
    public int activeTheme;
    /**
     * Index of the parent that newly read or saved themes are attached to, or -1 for none; after
     * loading it points at the My Themes parent, because parent tags are skipped when saved files
     * are read.
     */
    private int currentParent;
    public theme[] fullList;
    /**
     * Work-in-progress theme held outside the list; setting its background, cardFront, cardBack
     * and cardTable to -1 marks it incomplete, which setActiveTheme reads as not in use.
     */
    private theme customTheme;

    /**
     * Starts with room for 64 entries and no active theme; the list stays empty until the
     * background load finishes and postProcessThemes fills it.
     */
    public themeList(graphics g)
    {
        int a;

        owner = g;
        numAlloc = 64;
        numEntries = 0;
        numThemes = 0;
        activeTheme = -1;
        currentParent = -1;

        customTheme = new theme();
        customTheme.themeType = theme.themeTypes.workInProgress;

        fullList = new theme[numAlloc];
        for (a = 0; a < numAlloc; a++)
        {
            fullList[a] = null;
        }

        // presets are loaded in the background; Basic Mode uses its own preset file
        themesFile = new myFile("[APP_DATA]/solitaire/graphics/",
            (g.fastInstance ? "themes-fast.theme.txt" : "themes.theme.txt"));
        // The task passed here calls postProcessThemes once the text is loaded, and that is the
        // only place themesAreLoaded becomes true.
        themesFile.beginLoadingText(new myTask.taskWrapper()
        {
            @Override
            public void execute()
            {
                postProcessThemes();
            }
        }, true);

        fileString data = new fileString();
        if (myPrefs.readFileString((g.fastInstance ? "custom_theme_fast" : "custom_theme"), data))
        {
            fileReader reader = new fileReader();
            // Positions the reader on the first tag of the stored text before themeFromFile parses
            // the theme from it.
            reader.readNextTag(data);
            customTheme.themeFromFile(data, reader, g);
            reader.dispose();
        }
        data.dispose();
    }

    /**
     * Ensures fullList can take added more entries past numEntries. Growth is by at least 64
     * slots: capacity 64 holding 64 entries with added 1 becomes 128, while added 100 becomes 164.
     * Only the first numEntries references are copied; the rest of the new array is null.
     */
    private void addRoomToMasterList(int added)
    {
        int a;
        theme[] copy;

        if (numEntries + added > numAlloc)
        {
            numAlloc += (added > 64 ? added: 64);

            copy = new theme[numAlloc];
            for (a = 0; a < numEntries; a++)
            {
                copy[a] = fullList[a];
                fullList[a] = null;
            }
            for (; a < numAlloc; a++)
            {
                copy[a] = null;
            }
            fullList = copy;
        }
    }

    private void postProcessThemes()
    {
        int x;
        fileString data;
        myFile dirFile;
        String aThemePath;
        String[] themeFiles;

        // read the preset themes

        data = new fileString();
        // Reads the preset text from the finished load; preset entries get a null fileName, which
        // later makes renameTheme refuse them.
        data.copyFromFile(themesFile);
        readThemeFile(data, theme.themeTypes.preset, null);
        themesFile.dispose();
        themesFile = null;

        // save location for the MY THEMES parent

        addRoomToMasterList(1);
        // The My Themes parent is appended after the presets and made currentParent, so every
        // saved theme read below gets it as parentIndex and raises its numChildren; being a
        // parent, it leaves numThemes unchanged. It also guarantees at least one entry once
        // loaded, which setActiveTheme relies on when it reads fullList[0].
        fullList[numEntries] = new theme(true);
        fullList[numEntries].name = "My Themes";
        currentParent = numEntries;
        numEntries++;

        aThemePath = myFile.fetchSubDirToUserData(
            (owner.fastInstance ? "Themes (Basic)" : "Themes"), null, true);
        if (aThemePath != null)
        {
            themeFiles = myFile.directoryFiles(aThemePath, ".theme.txt", false);
            if (themeFiles != null)
            {
                for (x = 0; x < themeFiles.length; x++)
                {
                    dirFile = new myFile(aThemePath, themeFiles[x]);
                    dirFile.loadTextFromFile(true);
                    // The same buffer is reused for each file, so it is reset before the next
                    // file's text is copied in.
                    data.reset();
                    data.copyFromFile(dirFile);

                    readThemeFile(data, theme.themeTypes.userSaved, themeFiles[x]);
                }
            }
        }

        // dispose

        data.dispose();

        // Set last, after every entry is in place, so isReady and setActiveTheme never see a
        // half-built list.
        themesAreLoaded = true;
    }

    /**
     * True once postProcessThemes has filled the list.
     */
    public boolean isReady()
    {
        return themesAreLoaded;
    }

    /**
     * Releases every entry, the custom theme and any pending preset load, and returns counters and
     * indices to their empty values; fullList is left null.
     */
    public void dispose()
    {
        int a;

        for (a = 0; a < numEntries; a++)
        {
            fullList[a].dispose();
            fullList[a] = null;
        }
        fullList = null;

        if (customTheme != null)
        {
            customTheme.dispose();
            customTheme = null;
        }

        if (themesFile != null)
        {
            themesFile.dispose();
            themesFile = null;
        }

        themesAreLoaded = false;
        numAlloc = 0;
        numEntries = 0;
        numThemes = 0;
        activeTheme = -1;
        currentParent = -1;
    }

    /**
     * Returns the index of the first non-parent entry whose settings equal check, or -1. With
     * includeWIP false, work-in-progress entries are passed over, so a theme matching both the
     * custom entry and a saved one yields the saved one.
     */
    public int findMatchingTheme(theme check, boolean includeWIP)
    {
        int rVal, a;

        for (a = 0, rVal = -1; a < numEntries; a++)
        {
            // parents are skipped; the WORK IN PROGRESS theme is never a parent
            if (includeWIP || (fullList[a].themeType != theme.themeTypes.workInProgress))
            {
                if (!fullList[a].isParent)
                {
                    if (fullList[a].isSameAs(check))
                    {
                        rVal = a;
                        break;
                    }
                }
            }
        }

        return rVal;
    }

    /**
     * A found index of zero or more simply becomes active and is applied. A negative found instead
     * reconciles the list with the live settings in graphics.active: it finds the matching listed
     * theme, and when none matches it stores the live settings as the custom theme and keeps that
     * at index 0. Calls before loading completes, or with found at or past numEntries, return
     * without change.
     */
    public void setActiveTheme(int found, boolean doCompile)
    {
        int a;
        boolean usesWIP;

        if (!themesAreLoaded)
        {
            return;
        }
        if (found >= numEntries)
        {
            return;
        }

        if (found >= 0)
        {
            activeTheme = found;
            fullList[activeTheme].apply(doCompile);
        }
        else
        {
            // compare the live graphics.active.settings against the full list
            // of themes, and maintain the custom theme when no saved theme matches

            usesWIP = ((customTheme.background >= 0) &&
                ((customTheme.cardFront >= 0) || owner.fastInstance) &&
                (customTheme.cardBack >= 0) && (customTheme.cardTable >= 0));

            // a complete custom theme that matches a listed theme is not in use
            if (!usesWIP || (findMatchingTheme(customTheme, false) >= 0))
            {
                // Custom values count as complete only when background, cardBack and cardTable are
                // set and cardFront is set too, except on a fast instance where cardFront may stay
                // -1; an incomplete custom theme, or one equal to a listed theme, needs no slot at
                // index 0.
                usesWIP = false;
            }

            // the active theme does not match our SAVED themes seen here, copy it
            // to our custom theme and save
            activeTheme = findMatchingTheme(graphics.active.settings, false);
            // Here no listed theme other than the custom one matches the live settings, so the
            // custom theme is what is in use.
            if (activeTheme == -1)
            {
                // the WORK IN PROGRESS theme does not match, so it is saved
                // in custom_theme or custom_theme_fast with a unique name
                if (!usesWIP || !customTheme.isSameAs(graphics.active.settings))
                {
                    int copies;

                    // The type is set after the copy so the custom theme is always marked work in
                    // progress.
                    customTheme.duplicate(graphics.active.settings, true);
                    customTheme.themeType = theme.themeTypes.workInProgress;

                    // set a more useful unique name
                    copies = 1;
                    // Picks a name no non-custom entry uses by appending a counter to the live
                    // theme name: if "Green" is taken the name becomes "Green 2", and if that is
                    // taken too, "Green 3".
                    while (getThemeWithName(customTheme.name, true) >= 0)
                    {
                        copies++;
                        customTheme.name = graphics.active.settings.name + " " + Integer.toString(copies);
                    }

                    // The custom theme is written to the preference key the constructor reads, so
                    // it is restored on the next start.
                    fileString saveString = new fileString();
                    customTheme.themeToFile(saveString, owner);
                    myPrefs.writeFileString((owner.fastInstance ? "custom_theme_fast" : "custom_theme"), saveString);
                    saveString.dispose();
                }

                // When the custom entry already sits at index 0 it becomes active directly;
                // otherwise activeTheme stays -1 and the insertion below raises it to 0.
                if (fullList[0].themeType != theme.themeTypes.workInProgress)
                {
                    activeTheme = -1;
                }
                else
                {
                    activeTheme = 0;
                }

                // set this up for the logic following
                usesWIP = true;
            }

            // we would like the custom theme to be first in the list
            if (usesWIP)
            {
                // Inserting at index 0 shifts every entry up one, so each parentIndex, activeTheme
                // and currentParent rise by one to keep pointing at the same entries; the loop
                // runs from the end so nothing is overwritten before it moves. For example [P0, T1
                // under 0] becomes [custom, P1, T2 under 1].
                if (fullList[0].themeType != theme.themeTypes.workInProgress)
                {
                    addRoomToMasterList(1);
                    for (a = numEntries; a > 0; a--)
                    {
                        fullList[a] = fullList[a - 1];
                        fullList[a - 1] = null;
                        if (fullList[a].parentIndex >= 0)
                        {
                            fullList[a].parentIndex++;
                        }
                    }
                    numEntries++;
                    numThemes++;
                    activeTheme++;
                    if (currentParent >= 0)
                    {
                        currentParent++;
                    }

                    fullList[0] = new theme(false);
                }
                // The slot at index 0 is refreshed from the custom theme whether it was just made
                // or was already there.
                fullList[0].duplicate(customTheme);
            }

            // otherwise remove the custom theme from the list if
            // it is already there
            else if (fullList[0].themeType == theme.themeTypes.workInProgress)
            {
                // Removing the stale custom entry shifts every entry down one. activeTheme is at
                // least 1 here, because findMatchingTheme skipped the custom entry at index 0, so
                // after the decrement it still points at the same theme.
                fullList[0].dispose();
                fullList[0] = null;
                numEntries--;
                numThemes--;
                activeTheme--;
                if (currentParent >= 0)
                {
                    currentParent--;
                }

                for (a = 0; a < numEntries; a++)
                {
                    fullList[a] = fullList[a + 1];
                    fullList[a + 1] = null;
                    if (fullList[a].parentIndex >= 0)
                    {
                        fullList[a].parentIndex--;
                    }
                }
            }
        }
    }

    /**
     * Returns the index of the first entry, parents included, whose name equals name, or -1. A
     * null or empty name always gives -1, and ignoreWIP passes over work-in-progress entries.
     */
    public int getThemeWithName(String name, boolean ignoreWIP)
    {
        int a, rVal;

        for (a = 0, rVal = -1; a < numEntries; a++)
        {
            if (name != null)
            {
                if (name.length() != 0)
                {
                    if ((!ignoreWIP) || (fullList[a].themeType != theme.themeTypes.workInProgress))
                    {
                        if (name.equals(fullList[a].name))
                        {
                            rVal = a;
                            break;
                        }
                    }
                }
            }
        }

        return rVal;
    }

    /**
     * Removes one entry, closes the gap, fixes counts and indices, and deletes the backing save
     * file or preference. When applyTheme is set and the removed entry was active, it applies the
     * newly chosen active theme. Out-of-range entries are ignored.
     */
    public void removeFromList(int entry, boolean applyTheme)
    {
        int a;
        boolean wasActive;
        boolean wasUserSave;
        boolean wasWorkInProgress;
        String saveToDelete;

        if ((entry < 0) || (entry >= numEntries))
        {
            return;
        }

        // These are read before the entry is disposed, since the later steps need them after it is
        // gone.
        wasActive = (entry == activeTheme);
        wasUserSave = (fullList[entry].themeType == theme.themeTypes.userSaved);
        wasWorkInProgress = (fullList[entry].themeType == theme.themeTypes.workInProgress);
        saveToDelete = fullList[entry].fileName;

        if (fullList[entry].parentIndex >= 0)
        {
            fullList[fullList[entry].parentIndex].numChildren--;
        }
        numEntries--;
        if (!fullList[entry].isParent)
        {
            numThemes--;
        }
        if (currentParent > entry)
        {
            currentParent--;
        }

        fullList[entry].dispose();
        fullList[entry] = null;

        // Entries after the removed one move down by one, and parentIndex values above entry drop
        // by one to follow their parents.
        for (a = entry; a < numEntries; a++)
        {
            fullList[a] = fullList[a + 1];
            fullList[a + 1] = null;
            if (fullList[a].parentIndex > entry)
            {
                fullList[a].parentIndex--;
            }
        }
        // An active index past the removed one shifts down with the list.
        if (activeTheme > entry)
        {
            activeTheme--;
        }
        else if (activeTheme == entry)
        {
            // the active theme was removed, pick a neighbouring entry
            if (activeTheme == numEntries)
            {
                // If the removed entry was last, activeTheme now equals numEntries and steps back;
                // if it lands on a parent it also steps back. For example, with [P0, T1, T2] and
                // T2 active and removed, activeTheme moves from 2 to 1.
                activeTheme--;
            }
            else if (fullList[activeTheme].isParent)
            {
                activeTheme--;
            }

            // fall back to the first entry that is not a parent
            if ((activeTheme < 0) || (fullList[activeTheme].isParent))
            {
                // When stepping back leaves -1 or a parent, the scan looks at indices below
                // numEntries - 2 and stops at the first non-parent one.
                for (activeTheme = 0; activeTheme < (numEntries - 2); activeTheme++)
                {
                    if (!fullList[activeTheme].isParent)
                    {
                        break;
                    }
                }
            }
        }

        // saved themes are stored on this platform as text files in a user data sub-directory
        // custom WORK IN PROGRESS themes are stored by name and value and the values are deleted
        // through myPrefs.deletePref()
        if (wasUserSave)
        {
            // Only user saved themes have a file to delete; the stored fileName is the name the
            // theme was read or saved under.
            if (saveToDelete != null)
            {
                String path = myFile.fetchSubDirToUserData(
                    (owner.fastInstance ? "Themes (Basic)" : "Themes"), null, false);
                if (path != null)
                {
                    myFile.fileDelete(path, saveToDelete);
                }
            }
        }
        else if (wasWorkInProgress)
        {
            // Clearing the custom values makes setActiveTheme see the custom theme as incomplete,
            // so it will not put it back at index 0.
            myPrefs.deletePref((owner.fastInstance ? "custom_theme_fast" : "custom_theme"));

            // we have a static WIP theme to work with, but its values are still in the list, kill them
            customTheme.background = -1;
            customTheme.cardFront = -1;
            customTheme.cardBack = -1;
            customTheme.cardTable = -1;
        }

        // re-apply whatever became active if the removed theme was active
        if (applyTheme)
        {
            // Applies only when the removed entry was the active one and a replacement index
            // exists.
            if (wasActive && (activeTheme >= 0))
            {
                fullList[activeTheme].apply(true);
            }
        }
    }

    /**
     * Compares the number of user saved entries with kMaxSavedThemes, the same cap saveTheme
     * enforces before appending.
     */
    public boolean canSaveTheme()
    {
        int a, count;

        for (a = 0, count = 0; a < numEntries; a++)
        {
            if (fullList[a].themeType == theme.themeTypes.userSaved)
            {
                count++;
            }
        }

        return (count < kMaxSavedThemes);
    }

    /**
     * Appends every entry of the given type to dest, each followed by a line break, and returns
     * true when at least one was written. A null dest, or one with zero length, returns false
     * without writing.
     */
    public boolean writeThemeFile(fileString dest, theme.themeTypes type)
    {
        int a;
        boolean rVal;

        if ((dest == null) || (dest.getLength() == 0))
        {
            return false;
        }

        rVal = false;
        for (a = 0; a < numEntries; a++)
        {
            if (fullList[a].themeType == type)
            {
                fullList[a].themeToFile(dest, owner);
                dest.writeCR();
                rVal = true;
            }
        }

        return rVal;
    }

    /**
     * Parses records from source and appends them with the given type and fileName. Parent records
     * open a group that later themes join through currentParent, and saved files have their parent
     * records skipped. Returns true when any entry was added, parent or theme.
     */
    public boolean readThemeFile(fileString source, theme.themeTypes type, String fileName)
    {
        int a, startCount, readCount, maxCount;
        fileReader reader;

        // Text shorter than two characters is treated as holding no records.
        if (source.getLength() < 2)
        {
            return false;
        }
        startCount = numEntries;

        // The cap counts entries of this type already in the list, so it applies across files:
        // with 127 saved themes loaded, the next saved file adds at most one. Any type other than
        // preset or userSaved is capped at one.
        maxCount = (type == theme.themeTypes.preset ? kMaxPresetThemes :
            (type == theme.themeTypes.userSaved ? kMaxSavedThemes : 1));
        for (a = 0, readCount = 0; a < numEntries; a++)
        {
            if (fullList[a].themeType == type)
            {
                readCount++;
            }
        }

        reader = new fileReader();
        while ((readCount < maxCount) && reader.readNextTag(source))
        {
            if (reader.readTag == kTagParent)
            {
                // user saves support no parents, period. data read in as
                // a parent is ignored
                if (type == theme.themeTypes.userSaved)
                {
                    reader.skipScopeOfTag(source);
                }

                // a parent tag with length 0 terminates the current parent scope
                else
                {
                    if (reader.readDataLength == 0)
                    {
                        currentParent = -1;
                    }
                    else
                    {
                        // A named parent takes its name from the tag data and its contents are
                        // skipped; the themes that follow attach to it until another parent tag
                        // appears.
                        addRoomToMasterList(1);
                        fullList[numEntries] = new theme(true);
                        fullList[numEntries].fileName = fileName;
                        fullList[numEntries].name = reader.readData;
                        reader.skipScopeOfTag(source);
                        currentParent = numEntries;
                        numEntries++;
                        readCount++;
                    }
                }
            }
            else if (reader.readTag == kTagStartTheme)
            {
                // Room is made before parsing because the new theme reads itself straight into
                // slot numEntries.
                addRoomToMasterList(1);
                fullList[numEntries] = new theme(false);
                fullList[numEntries].fileName = fileName;

                // keep the theme only if it was read successfully
                if (fullList[numEntries].themeFromFile(source, reader, owner))
                {
                    fullList[numEntries].themeType = type;
                    // The type is set only after a successful read, and the theme joins the open
                    // parent, whose child count rises with it.
                    fullList[numEntries].parentIndex = currentParent;
                    numEntries++;
                    numThemes++;
                    readCount++;
                    if (currentParent >= 0)
                    {
                        fullList[currentParent].numChildren++;
                    }
                }
                else
                {
                    // numEntries was not advanced, so the next record reuses this slot.
                    fullList[numEntries].dispose();
                    fullList[numEntries] = null;
                }
            }
            else
            {
                // Unknown tags are skipped whole so reading resumes at the next record.
                reader.skipScopeOfTag(source);
            }
        }

        // if the list is one or greater in difference there was at least
        // one good theme in the data, and success
        return (numEntries != startCount);
    }

    /**
     * Stores using as a user saved theme and writes it to a file in the user data directory. The
     * entry name, and the legal file name made from it, come from customName when given and
     * otherwise from the theme's own name. With overWrite, an existing saved entry of that name is
     * replaced; otherwise a new entry is appended, or false is returned when kMaxSavedThemes
     * themes are already saved.
     */
    public boolean saveTheme(theme using, String customName, boolean overWrite)
    {
        int a, count, location;
        String useFileName;
        String path;

        if ((customName != null) && (customName.length() > 0))
        {
            useFileName = myFile.getLegalFileName(customName + ".theme.txt");
        }
        else
        {
            useFileName = myFile.getLegalFileName(using.name + ".theme.txt");
        }

        location = -1;
        if (overWrite)
        {
            // only an existing user saved theme with the same name is overwritten
            if ((customName != null) && (customName.length() > 0))
            {
                location = getThemeWithName(customName, true);
            }
            else
            {
                location = getThemeWithName(using.name, true);
            }

            if (location >= 0)
            {
                // A preset or parent with the same name is not replaced; location falls back to -1
                // and a new entry is appended instead.
                if (fullList[location].themeType != theme.themeTypes.userSaved)
                {
                    location = -1;
                }
            }
        }

        // overwriting a saved theme instead of adding a new one?
        if (location >= 0)
        {
            // count briefly holds the entry's parentIndex so it can be put back after duplicate
            // copies the new settings over the entry.
            count = fullList[location].parentIndex;
            fullList[location].duplicate(using);
            fullList[location].themeType = theme.themeTypes.userSaved;

            if ((customName != null) && (customName.length() > 0))
            {
                fullList[location].name = customName;
            }
            fullList[location].parentIndex = count;
            fullList[location].fileName = useFileName;
        }
        else
        {
            // look for an empty slot; it might not exist
            for (a = 0, count = 0; a < numEntries; a++)
            {
                if (fullList[a].themeType == theme.themeTypes.userSaved)
                {
                    count++;
                }
            }
            if (count >= kMaxSavedThemes)
            {
                return false;
            }

            // add the theme to the end of the list, under the current parent
            addRoomToMasterList(1);
            // The new entry goes at the end under currentParent, which after loading is the My
            // Themes parent.
            fullList[numEntries] = new theme(false);
            fullList[numEntries].duplicate(using);
            fullList[numEntries].themeType = theme.themeTypes.userSaved;

            if ((customName != null) && (customName.length() > 0))
            {
                fullList[numEntries].name = customName;
            }
            fullList[numEntries].fileName = useFileName;
            fullList[numEntries].parentIndex = currentParent;
            if (currentParent >= 0)
            {
                fullList[currentParent].numChildren++;
            }
            numEntries++;
            numThemes++;
        }

        // put the file to storage for this user's platform
        path = myFile.fetchSubDirToUserData(
            (owner.fastInstance ? "Themes (Basic)" : "Themes"), null, true);
        // The entry written is the one just appended, at numEntries - 1, or the overwritten one at
        // location.
        if (path != null)
        {
            fileString putTo = new fileString();

            // write either the new entry or the overwritten one
            fullList[location < 0 ? numEntries - 1 : location].themeToFile(putTo, owner);
            // The text is copied into the file object, then createTextFile writes it out under
            // useFileName.
            myFile useSaveFile = new myFile(path, useFileName);
            putTo.copyToFile(useSaveFile);
            useSaveFile.createTextFile();
            useSaveFile.dispose();
            putTo.dispose();
        }

        // a work in progress theme save is stored as custom values and not
        // as a slot in the save list
        if (using.themeType == theme.themeTypes.workInProgress)
        {
            // Saving the custom theme retires it: the preference is deleted and its values
            // cleared, so the setActiveTheme call below finds it incomplete and, when a listed
            // theme matches the live settings, removes the copy at index 0.
            myPrefs.deletePref((owner.fastInstance ? "custom_theme_fast" : "custom_theme"));
            customTheme.background = -1;
            customTheme.cardFront = -1;
            customTheme.cardBack = -1;
            customTheme.cardTable = -1;
        }

        // ensure the in-memory active theme is processed from our
        // sourced loadout
        setActiveTheme(-1, true);

        return true;
    }

    /**
     * Renames a saved theme both inside its file text and on disk. Returns false for entries
     * without a fileName, when the directory or file text cannot be read, or when the text does
     * not contain the current name; on success the entry takes the new file name and name.
     */
    public boolean renameTheme(int index, String newName)
    {
        String path, fileName;
        myFile userSaveFile = null;

        // only saved themes have file names
        if (fullList[index].fileName == null)
        {
            return false;
        }

        // the saved theme should exist, and it should match the shown name
        fileName = myFile.fetchSubDirToUserData(
            (owner.fastInstance ? "Themes (Basic)" : "Themes"), null, false);
        if (fileName != null)
        {
            userSaveFile = new myFile(fileName, fullList[index].fileName);
            userSaveFile.loadTextFromFile(true);
            if (userSaveFile.fileText != null)
            {
                if (userSaveFile.fileText.contains(fullList[index].name))
                {
                    // replace the name within the save file: its theme tag only, the names of its graphics stay
                    userSaveFile.fileText = userSaveFile.fileText.replace("[t\"" + fullList[index].name + "\"", "[t\"" + newName + "\"");

                    // rename the file to match the new name
                    path = myFile.getLegalFileName(newName + ".theme.txt");
                    // For example, renaming "Blue" to "Navy" changes [t"Blue" to [t"Navy" in the
                    // text and then tries to rename the file to the legal form of Navy.theme.txt.
                    if (!myFile.fileRename(fileName, fullList[index].fileName, path, false))
                    {
                        // keep the existing file name if the rename failed
                        path = fullList[index].fileName;
                    }

                    // save the file out
                    fullList[index].fileName = path;
                    // The edited text is written under whichever file name is now current, so a
                    // failed rename still saves the new name into the old file.
                    myFile saveToFile = new myFile(fileName, path);
                    saveToFile.createTextFile(userSaveFile);
                    saveToFile.dispose();
                    userSaveFile.dispose();
                    fullList[index].name = newName;
                    return true;
                }
            }
            userSaveFile.dispose();
        }

        return false;
    }

    /**
     * includeParents true counts every entry; false counts only themes.
     */
    public int getNumEntries(boolean includeParents)
    {
        if (includeParents)
        {
            return numEntries;
        }

        return numThemes;
    }

    /**
     * Out-of-range indices report false rather than failing.
     */
    public boolean isParent(int at)
    {
        if ((at >= 0) && (at < numEntries))
        {
            return fullList[at].isParent;
        }

        // this has a fallback of the slot not existing
        return false;
    }

    /**
     * Returns the entry's parent index, or -1 when it has none or at is out of range.
     */
    public int getParent(int at)
    {
        if ((at >= 0) && (at < numEntries))
        {
            return fullList[at].parentIndex;
        }

        return -1;
    }

    /**
     * Counts parent entries that have at least one child, so an empty parent such as My Themes
     * with no saved themes is not counted.
     */
    public int getNumParents(boolean sequentialSetExists, boolean flatten)
    {
        int a, count;

        for (a = 0, count = 0; a < numEntries; a++)
        {
            if (fullList[a].isParent && (fullList[a].numChildren > 0))
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns a parent's child count, or -1 for an out-of-range index or an entry that is not a
     * parent.
     */
    public int getNumChildren(int at)
    {
        if ((at < 0) || (at >= numEntries))
        {
            return -1;
        }
        if (!fullList[at].isParent)
        {
            return -1;
        }

        return fullList[at].numChildren;
    }
}
