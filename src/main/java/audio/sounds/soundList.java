package audio.sounds;

import java.util.ArrayList;

import rendering.file.fileReader;
import rendering.file.fileString;

// the list of sounds read from *.audio.txt files, as graphicList is for graphics:
// [h"Group"] starts a parent (an empty [h] ends it) and [s"Name" fn"rel/path.ext"]
// is a sound whose file is relative to the path given with the list
public class soundList
{
   /**
    * Tags are compared as the ints tagToInt gives, so each name is converted once here.
    */
   private static int kTagParent = fileString.tagToInt("h"); // parent
   private static int kTagStartSound = fileString.tagToInt("s"); // start sound section
   private static int kTagFileName = fileString.tagToInt("fn"); // sound file name

   private static class soundEntry
   {
      fileString dataFile;   // list the entry is read from
      int dataPos;           // position of its tag in the list
      String pathName;       // path its file name is relative to
      boolean isParent;
      int parentIndex;
   }

   public int masterNumEntries = 0;      // number of sounds and parents in list
   private int masterNumSounds = 0;      // number of sounds in list
   private ArrayList<soundEntry> masterList = new ArrayList<soundEntry>();
   private int currentParent = -1;       // reading a parent

   private void addToMasterList(fileString dataFile, fileReader fileR, String pathName, boolean isParent)
   {

      soundEntry entry = new soundEntry();
      entry.dataFile = dataFile;
      // The entry keeps where its own tag starts, so readEntryTag can read that tag again later
      // from this list.
      entry.dataPos = fileR.getReadPosition(true);
      entry.pathName = pathName;
      entry.isParent = isParent;
      // A sound read before any parent, or after resetParent or an empty [h], gets -1.
      entry.parentIndex = (isParent) ? -1 : currentParent; // parents are top level
      masterList.add(entry);
      masterNumEntries++;
      if (isParent) currentParent = masterNumEntries - 1; // set this as current parent
      else masterNumSounds++;
      // Skipping the entry's scope leaves the reader on the next entry's tag.
      fileR.skipScopeOfTag(dataFile); // skip data for the entry
   }

   private boolean readEntryTag(fileReader reader, int index) // read the entry's own tag into reader
   {

      if ((index < 0) || (index >= masterNumEntries)) return false;
      reader.setReadPosition(masterList.get(index).dataPos);
      return reader.readNextTag(masterList.get(index).dataFile);
   }

   private int getIndex(fileReader reader, String name, boolean parent) // index of a named sound or parent
   {

      // An empty name never matches, so a nameless entry can't be found by name.
      if (name.length() == 0) return -1;
      for (int i=0; i < masterNumEntries; i++)
      {
         if (masterList.get(i).isParent != parent) continue;
         if (!getEntryName(reader, i)) continue;
         if (name.equals(reader.readData)) return i;
      }
      return -1;
   }

   public void addEntryForNone() // a sound named "None" without a file: silence
   {

      fileString none = new fileString();
      none.setFullData("[s\"None\"]");
      readMasterList(none, null);
   }

   public void resetParent()
   {

      currentParent = -1; // no current parent
   }

   public void readMasterList(fileString dataFile, String pathName) // add a list's parents and sounds
   {

      fileReader fileR = new fileReader();
      fileReader nameR = new fileReader();
      // currentParent is kept between calls, so a later list's sounds go on under the last parent
      // of the previous one unless resetParent is called first.
      while (fileR.readNextTag(dataFile)) // a list that failed to load has no tags
      {
         if (fileR.readTag == kTagStartSound)
            addToMasterList(dataFile, fileR, pathName, false);
         else if (fileR.readTag != kTagParent)
            fileR.skipScopeOfTag(dataFile); // skip this entry
         else if ((fileR.readDataLength != 0) && (getIndex(nameR, fileR.readData, true) < 0))
            addToMasterList(dataFile, fileR, pathName, true);
         else
         {
            // An empty [h] finds -1 and ends the parent; a repeated name makes the listed parent
            // current again, so later sounds join it.
            currentParent = getIndex(nameR, fileR.readData, true); // no parent, or one already listed
            fileR.skipScopeOfTag(dataFile);
         }
      }
      fileR.dispose();
      nameR.dispose();
   }

   public int getNumEntries(boolean addParents)
   {

      return (addParents) ? masterNumEntries : masterNumSounds;
   }

   public boolean isParent(int index) // is this a parent entry
   {

      if ((index < 0) || (index >= masterNumEntries)) return false;
      return masterList.get(index).isParent;
   }

   public int getParent(int index) // get the index of the parent of this one
   {

      if ((index < 0) || (index >= masterNumEntries)) return -1;
      return masterList.get(index).parentIndex;
   }

   public boolean getEntryName(fileReader reader, int index) // get readData name for one entry
   {

      return readEntryTag(reader, index) && (reader.readDataLength != 0);
   }

   public int getSoundIndex(fileReader reader, String name) // get the index of a specific sound
   {

      return getIndex(reader, name, false);
   }

   public boolean getFileName(fileReader reader, int index) // get readData file name for one entry
   {

      if (!readEntryTag(reader, index)) return false;
      fileString dataFile = masterList.get(index).dataFile;
      // Looks only inside the entry, up to its end tag; on true the reader holds the first fn tag.
      while (reader.readNextTag(dataFile) && (reader.readTag != fileString.kIntEndTag))
      {
         if (reader.readTag == kTagFileName) return true;
         reader.skipScopeOfTag(dataFile);
      }
      return false;
   }

   public String getPathName(fileReader reader, int index) // path the file name is relative to
   {

      // Null for the entry added by addEntryForNone.
      return masterList.get(index).pathName;
   }
}
