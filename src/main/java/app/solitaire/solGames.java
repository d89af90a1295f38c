/*
 * Keeps one static gameList, fullList, as a catalog shared by every caller, so no reference has to
 * be passed around. Every method except classSetLanguage forwards its arguments unchanged to that
 * instance and returns its result. classSetLanguage instead goes to gameEntry as a class. Because
 * the list is static, reads, merges, resets, and changes to ownership, ratings, rules-seen flags
 * and statistics all persist for the life of the class. Game indexes passed in are positions
 * within fullList as it currently stands.
 */
package app.solitaire;

import rendering.file.fileReader;
import rendering.file.fileString;

public class solGames // all games data for solitaire rules file
{
   
   /**
    * Created when the class loads, so queries work before any file is read; the class itself never
    * reassigns this field.
    */
   public static gameList fullList = new gameList(); // define all games
   
   /**
    * newList is handed over whole; what becomes of its entries and of newList afterwards is
    * decided by gameList.mergeList.
    */
   public static void mergeList(gameList newList)
   {

      fullList.mergeList(newList);
   }   

   public static void resetMasterList()
   {
      fullList.resetMasterList();
   }   

   /**
    * Returns true exactly when fullList's read returns true, the same result as returning that
    * call directly.
    */
   public static boolean readMasterList(fileString dataFile)
   {

      if (!fullList.readMasterList(dataFile)) return false;
      return true;
   }
   
   /**
    * Not tied to fullList, so the setting is made once for gameEntry as a class rather than per
    * list.
    */
   public static void classSetLanguage(String langCode, String symbolDir) // set language and symbol resources
   {

      gameEntry.classSetLanguage(langCode, symbolDir);
   }   
   
   public static int getNumEntries(boolean getParents)
   {

      return fullList.getNumEntries(getParents);
   }   

   public static boolean isParent(int index)
   {

      return fullList.isParent(index);
   }   

   public static int getParent(int index)
   {

      return fullList.getParent(index);
   }   

   /**
    * ownedOnly and rulesSeenOnly are passed through unchanged as filters, and the count reflects
    * whatever fullList applies for them.
    */
   public static int getNumParents(boolean ownedOnly, boolean rulesSeenOnly)
   {

      return fullList.getNumParents(ownedOnly, rulesSeenOnly);
   }   

   public static int getNumChildren(int index, boolean ownedOnly, boolean rulesSeenOnly)
   {

      return fullList.getNumChildren(index, ownedOnly, rulesSeenOnly);
   }   

   public static int getNumLayouts(int gameIndex)
   {

      return fullList.getNumLayouts(gameIndex);
   }   
   
   public static int getActiveLayout(int gameIndex)
   {

      return fullList.getActiveLayout(gameIndex);
   }   

   public static boolean setActiveLayout(int gameIndex, int layoutIndex)
   {

      return fullList.setActiveLayout(gameIndex, layoutIndex);
   }   

   /**
    * addParentName selects fullList's variant that includes the parent's name; the two-argument
    * overload below leaves that choice to fullList.
    */
   public static boolean getEntryName(fileReader reader, int index, boolean addParentName)
   {

      return fullList.getEntryName(reader, index, addParentName);
   }   

   public static boolean getEntryName(fileReader reader, int index) // get readData name for one game
   {

      return fullList.getEntryName(reader, index);
   }   

   public static boolean getLayoutName(fileReader reader, int gameIndex, int layoutIndex, boolean addGameName)
   {

      return fullList.getLayoutName(reader, gameIndex, layoutIndex, addGameName);
   }   

   public static boolean getLayoutName(fileReader reader, int gameIndex, int layoutIndex) // get readData name for a game layout
   {

      return fullList.getLayoutName(reader, gameIndex, layoutIndex);
   }   

   /**
    * The reader is passed so fullList can read the value from the game's stored data, as with the
    * name lookups above.
    */
   public static int getNumDecks(fileReader reader, int gameIndex)
   {

      return fullList.getNumDecks(reader, gameIndex);
   }   

   public static boolean getSeparateDecks(fileReader reader, int gameIndex)
   {

      return fullList.getSeparateDecks(reader, gameIndex);
   }   

   public static int getEntryIndex(fileReader reader, String name) // get the index of a specific game
   {

      return fullList.getEntryIndex(reader, name);
   }   

   public static int getLayoutIndex(fileReader reader, int gameIndex, String name) // get the index of a specific layout
   {

      return fullList.getLayoutIndex(reader, gameIndex, name);
   }   

   /**
    * s is filled in by fullList, and currentLayoutStats chooses between the active layout's
    * figures and the game's.
    */
   public static void getStatistics(int gameIndex, stats s, boolean currentLayoutStats) // get statistics for this game or layout
   {

      fullList.getStatistics(gameIndex, s, currentLayoutStats);
   }   

   public static void setStatistics(int gameIndex, stats s, boolean currentLayoutStats) // set statistics for this game or layout
   {

      fullList.setStatistics(gameIndex, s, currentLayoutStats);
   }   
   
   public static boolean statisticsExist(int gameIndex, boolean currentLayoutStats) // statistics for this game or layout exist
   {

      return fullList.statisticsExist(gameIndex, currentLayoutStats);
   }   

   public static int getRating(int gameIndex)
   {

      return fullList.getRating(gameIndex);
   }   

   public static void setRating(int gameIndex, int newRating)
   {

      fullList.setRating(gameIndex, newRating);
   }   

   public static boolean getRulesHaveBeenSeen(int gameIndex)
   {

      return fullList.getRulesHaveBeenSeen(gameIndex);
   }   

   public static void setRulesHaveBeenSeen(int gameIndex, boolean seen)
   {

      fullList.setRulesHaveBeenSeen(gameIndex, seen);
   }   

   public static int getNumGames(boolean ownedOnly, boolean rulesSeenOnly) // number of games available
   {

      return fullList.getNumGames(ownedOnly, rulesSeenOnly);
   }   
   
   public static boolean getGameIsOwned(int index)
   {

      return fullList.getGameIsOwned(index);
   }   

   /**
    * Walks index 0 up to fullList.masterNumEntries minus one and forwards each index with the same
    * isOwned. An empty list leaves the loop without doing anything.
    */
   public static void setGameIsOwned(int index, boolean isOwned) // sets ownership for every entry in the list
   {

      for (int i=0; i < fullList.masterNumEntries; i++)
         fullList.setGameIsOwned(i, isOwned);
   }   
   
   public static boolean applyGame(solitaireGame s, int index)
   {

      return fullList.applyGame(s, index);
   }   

   public static boolean applyLayout(solitaireGame s) // applyLayout (doesn't check/set whether is owned)
   {

      return fullList.applyLayout(s);
   }   
}
