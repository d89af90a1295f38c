package app.solitaire;

import rendering.core.sample3D;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.model.mdlMaterial;

import tools.common.localize;

/**
 * Flat list of group (parent) entries and graphic material entries, kept in file order. A graphic
 * points to its group through parentIndex, which is an index into this same list, or -1 when it
 * has no group. Every insert, removal or merge has to keep those indices in step.
 */
public class graphicList
{
   private static int kTagParent = fileString.tagToInt("h"); // parent
   private static int kTagStartGraphic = fileString.tagToInt("g"); // start graphic section

   /**
    * Grows in steps of at least 64. masterNumEntries never exceeds it.
    */
   private int masterNumAlloc = 64;      // number of graphics or images allocated   
   public int masterNumEntries;          // number of graphics or images in list
   /**
    * Counts non-parent entries only, so it is never more than masterNumEntries.
    */
   public int masterNumMats;             // number of materials in list
   private graphicMat[] masterList;      // master list of graphics
   /**
    * Group that new graphics attach to, or -1. It carries over between readMasterList calls until
    * resetParent, an empty parent tag or a reset clears it.
    */
   private int currentParent;            // reading a parent
   private graphicMat matDefault;        // default mat to return

   public graphicList()
   {

      masterNumEntries = 0;
      masterNumMats = 0;
      currentParent = -1;
      matDefault = new graphicMat();

      masterList = new graphicMat[masterNumAlloc];  
      for (int i=0; i < masterNumAlloc; i++) masterList[i] = null;
   }   

   /**
    * Grows from the allocated size, not the filled count, by 64 slots or by the whole request if
    * that is larger. Example: with 64 allocated, 60 filled and 10 wanted, only 4 slots are free,
    * so the allocation becomes 128. Wanting 100 instead gives 164.
    */
   private void addRoomToMasterList(int numWant) // make room in the master list to add materials
   {

      int numFilled = masterNumEntries;
      int numSpace = masterNumAlloc - numFilled;
      if (numWant > numSpace) // not enough space
      {
         int addRoom = (numWant > 64) ? numWant : 64; // add at least 64 slots
         masterNumAlloc += addRoom;
         graphicMat temp[] = new graphicMat[masterNumAlloc];
         for (int i=0; i < numFilled; i++) 
         {
            temp[i] = masterList[i];
            masterList[i] = null;
         }  
         for (int i=numFilled; i < masterNumAlloc; i++) temp[i] = null;
         masterList = temp;
      }   
   }   

   private void addParentToMasterList(fileString dataFile, fileReader fileR, fileReader nameR, String pathName)
   {

      // A parent whose name is already listed is reused, not added again. Groups with the same
      // name from several files therefore share one entry, and its child count keeps growing.
      int index = getParentIndex(nameR, fileR.readData);
      if (index >= 0)
         currentParent = index; // set this as current parent
      else
      {
         addRoomToMasterList(1);
         masterList[masterNumEntries] = new graphicMat();
         masterList[masterNumEntries].dataFile = dataFile;
         // The read position is taken before skipScopeOfTag moves past the tag's data.
         masterList[masterNumEntries].dataPos = fileR.getReadPosition(true);
         masterList[masterNumEntries].pathName = pathName;
         masterList[masterNumEntries].isParent = true;
         masterList[masterNumEntries].parentIndex = -1; // top level parent
         currentParent = masterNumEntries;
         // Parents are not counted in masterNumMats.
         masterNumEntries++;
      }   
      fileR.skipScopeOfTag(dataFile); // skip data for parent tag
   }   


   private void addGraphicToMasterList(fileString dataFile, fileReader fileR, String pathName)
   {

      addRoomToMasterList(1);
      masterList[masterNumEntries] = new graphicMat();
      masterList[masterNumEntries].dataFile = dataFile;
      masterList[masterNumEntries].dataPos = fileR.getReadPosition(true);
      masterList[masterNumEntries].pathName = pathName;
      masterList[masterNumEntries].dataFile = dataFile;
      // Attaches to whichever group was opened last. -1 leaves the graphic at top level.
      masterList[masterNumEntries].parentIndex = currentParent;
      masterNumEntries++;
      masterNumMats++;
      if (currentParent >= 0) masterList[currentParent].numChildren++; // count children
      // Runs after the counters move, so the new entry is addressed as masterNumEntries-1.
      masterList[masterNumEntries-1].readForStartup(dataFile, fileR);
   }   

   public void dispose()
   {

      if (masterList != null)
      {
         for (int i=0; i < masterNumEntries; i++)
         {
            if (masterList[i] != null)
            {
               masterList[i].dispose();
               masterList[i] = null;
            }
         }
         masterList = null; 
      }
      if (matDefault != null)
      {
         matDefault.dispose();
         matDefault = null;
      }
      masterNumAlloc = 0;
      masterNumEntries = 0;
      masterNumMats = 0;
      currentParent = -1;
   }  
   
   /**
    * Shifts later entries down one slot. A parentIndex above the removed slot drops by one, and
    * children of a removed parent become top level (-1). An out-of-range index is ignored.
    */
   public void removeFromList(int index)
   {

      if ((index >= 0) && (index < masterNumEntries)) 
      {
         // Must run before the shift, while index still names the entry being removed.
         if (masterList[index].parentIndex >= 0)
            masterList[masterList[index].parentIndex].numChildren--; // its parent doesn't have it anymore
         masterNumEntries--;
         if (!masterList[index].isParent) masterNumMats--; // just lose a mat
         for (int i=index; i < masterNumEntries; i++) 
            masterList[i] = masterList[i+1];
         for (int i=0; i < masterNumEntries; i++)
         {
            if (masterList[i].parentIndex > index) 
               masterList[i].parentIndex--;
            else if (masterList[i].parentIndex == index)
               masterList[i].parentIndex = -1; // this one lost its family
         }
      }   
   }   

   public void removeEmptyParents() // remove any parents with no children
   {

      int i = 0;
      while (i < masterNumEntries)
      {
         if ((masterList[i].isParent) && (masterList[i].numChildren == 0))
            removeFromList(i); // doesn't advance i
         else
            i++; 
      }
   }
   
   /**
    * An empty mergeList is discarded. When this list is empty, it adopts mergeList's array, counts
    * and current parent instead of copying them.
    */
   public void mergeList(graphicList mergeList)
   {

      if (mergeList.masterNumEntries == 0) // empty map file ignore
      {
         mergeList.dispose(); // don't need this list
         return;
      }
      if (masterNumEntries == 0) // first real list
      {
         // dispose also clears matDefault, so a fresh default is created next.
         dispose();
         matDefault = new graphicMat();
         masterList = mergeList.masterList;
         masterNumAlloc = mergeList.masterNumAlloc;
         masterNumEntries = mergeList.masterNumEntries;
         masterNumMats = mergeList.masterNumMats;
         currentParent = mergeList.currentParent;
         return;
      }
      addRoomToMasterList(mergeList.masterNumEntries);
      for (int i=0; i < mergeList.masterNumEntries; i++)
      {
         // Offsets by this list's count before that count grows. Example: with 10 entries here, a
         // merged child with parentIndex 2 now points to slot 12.
         if (mergeList.masterList[i].parentIndex >= 0) // fix index values
            mergeList.masterList[i].parentIndex += masterNumEntries;
         masterList[masterNumEntries + i] = mergeList.masterList[i];
         // Cleared so that mergeList.dispose below does not dispose entries this list now holds.
         mergeList.masterList[i] = null;
      }   
      masterNumEntries += mergeList.masterNumEntries;
      masterNumMats += mergeList.masterNumMats;
      mergeList.dispose(); // don't need this list
   }   
   
   /**
    * Disposes the entries but keeps the allocated array and the default mat.
    */
   public void resetMasterList()
   {

      for (int i=0; i < masterNumEntries; i++)
      {
         masterList[i].dispose();
         masterList[i] = null;   
      }   

      masterNumEntries = 0;
      masterNumMats = 0;
      currentParent = -1;
   }   

   public void resetParent()
   {
 
      currentParent = -1; // no current parent
   }   

   /**
    * Appends the entries of one data file. Returns true only if at least one entry was added. Null
    * data, or data shorter than 2, returns false.
    */
   public boolean readMasterList(fileString dataFile, String pathName)
   {

      if ((dataFile == null) || (dataFile.getLength() < 2)) return false; // nothing to read

      int tempNum = masterNumEntries;
      fileReader fileR = new fileReader();
      fileReader fileTemp = new fileReader();
      while(fileR.readNextTag(dataFile))
      {              
         if (fileR.readTag == kTagParent)
         {
            // An empty parent tag closes the current group, so the graphics after it are top
            // level.
            if (fileR.readDataLength == 0)
            {
               currentParent = -1;
               fileR.skipScopeOfTag(dataFile);
            }
            else
               addParentToMasterList(dataFile, fileR, fileTemp, pathName);
         }
         else if (fileR.readTag == kTagStartGraphic)
         {
            addGraphicToMasterList(dataFile, fileR, pathName);
         } 
         else 
            fileR.skipScopeOfTag(dataFile); // skip this entry
      }
      fileR.dispose();
      fileTemp.dispose();
      return (masterNumEntries != tempNum); // return true if there's more in the list
   }     
   
   /**
    * Removes graphics that use a non-normal shader or one of the listed background types. Parents
    * stay even if this leaves them empty.
    */
   public void stripForFastGraphics()
   {
   
      for (int i=0; i < masterNumEntries; i++)   
         if (!isParent(i))
         {
            boolean remove = (masterList[i].graphicShader != graphicMat.graphicShaders.normal); // remove complex materials
            if ((masterList[i].backgroundType == sample3D.sampleTypes.fireflies) ||
               (masterList[i].backgroundType == sample3D.sampleTypes.lineWaves) ||
               (masterList[i].backgroundType == sample3D.sampleTypes.matrix) ||
               (masterList[i].backgroundType == sample3D.sampleTypes.plasma) ||
               (masterList[i].backgroundType == sample3D.sampleTypes.snow)) remove = true; // remove complex backgrounds
            if (remove)
            {
               removeFromList(i);
               i--; // removal shifts the next entry into this slot
            }
         }      
   }   
   
   /**
    * true counts parents as well. false counts materials only.
    */
   public int getNumEntries(boolean addParents)
   {

      return (addParents) ? masterNumEntries : masterNumMats;
   }   
   
   public boolean isParent(int index) // is this a parent entry
   {

      if ((index < 0) || (index >= masterNumEntries)) return false;
      return masterList[index].isParent;
   }   

   public int getParent(int index) // get the index of the parent of this one
   {

      if ((index < 0) || (index >= masterNumEntries)) return -1;
      return masterList[index].parentIndex;
   }   

   /**
    * Returns -1 for an out-of-range or non-parent index, which sets it apart from a parent with 0
    * children.
    */
   public int getNumChildren(int index) // get the number of children for this one
   {

      if ((index < 0) || (index >= masterNumEntries)) return -1;
      if (!masterList[index].isParent) return -1;
      return masterList[index].numChildren;
   }   

   public boolean getEntryName(fileReader reader, int index, localize lang) // get readData name for one entry
   {

      if ((index < 0) || (index >= masterNumEntries)) return false;
      return masterList[index].getEntryName(reader, lang);
   }   

   public boolean getEntryName(fileReader reader, int index) // get readData name for one entry
   {

      if ((index < 0) || (index >= masterNumEntries)) return false;
      return masterList[index].getEntryName(reader, null);
   }   
   
   /**
    * Returns the first non-parent entry whose name equals name, or -1. getEntryName writes each
    * name into reader.readData, so the reader's earlier data is overwritten. Entries whose name
    * can't be read are skipped.
    */
   public int getMaterialIndex(fileReader reader, String name) // get the index of a specific material
   {

      if (name.length() == 0) return -1;
      for (int i=0; i < masterNumEntries; i++)
      {
         if (masterList[i].isParent) continue;
         if (!getEntryName(reader, i)) continue;
         if (name.equals(reader.readData)) return i;
      }
      return -1;
   }

   public int getParentIndex(fileReader reader, String name) // get the index of a specific group
   {

      if (name.length() == 0) return -1;
      for (int i=0; i < masterNumEntries; i++)
      {
         if (!masterList[i].isParent) continue;
         if (!getEntryName(reader, i)) continue;
         if (name.equals(reader.readData)) return i;
      }
      return -1;
   }
   
   /**
    * An out-of-range index, including -1 from a failed lookup, applies matDefault instead. The mat
    * returned is always the one that was applied.
    */
   public graphicMat applyGraphic(mdlMaterial mat, int index) // index is the index in the master list
   {

      if ((index < 0) || (index >= masterNumEntries)) // invalid index, return the default graphic
      {
         matDefault.applyGraphic(mat); // apply the default mat
         return matDefault;
      }   
      masterList[index].applyGraphic(mat); // apply the found mat
      return masterList[index];
   }
}
