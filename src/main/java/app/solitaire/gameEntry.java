/*
 * Holds one game from the master game data together with the player's stored settings for that
 * game, and turns its tagged text into a playable solitaireGame. The game's data is read straight
 * from a shared fileString starting at dataPos. Static readers walk that data from the game scope
 * down to each pile and its layout, and they fill a layout and its piles only when every range
 * check passes. Per-game preferences such as stats, active layout, rating and rules-seen are
 * loaded lazily on first access. They are stored through myPrefs under a key derived from the game
 * name, with a checksum, and a corrupt copy is backed up before the values are reset. Localization
 * tables are loaded once by classSetLanguage and used only when a name is fetched with localize
 * set.
 */
package app.solitaire;

import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.platform.myFile;

import tools.common.localize;
import tools.platform.myPrefs;

// gameEntry ////////////////////////////////////////////////////////////////

public class gameEntry {

    ////////////////////////////////////////////////////////////
    // instance variables
    ////////////////////////////////////////////////////////////

    // fixed data (obtained from master game data file)

    public fileString dataFile;
    /**
     * Offset into dataFile of this game's opening tag; getReferenceToEntry seeks here before every
     * read, so each lookup starts from the game's name tag.
     */
    public int dataPos;  // points to start of entry in list

    /**
     * Number of layouts this game defines; activeLayout and every layout index passed in must stay
     * in 0..numberOfLayouts-1.
     */
    public int numberOfLayouts;

    /**
     * Index of the owning parent entry, or -1 after reset(false).
     */
    public int parentIndex;
    /**
     * Along with numUnownedChildren, this is summed by getNumChildren and is only meaningful when
     * isParent is set.
     */
    public int numOwnedChildren;
    public int numUnownedChildren;
    /**
     * Parent entries have no preferences of their own: readPreferences, writePreferences and
     * setGameIsOwned all return at once for them, and gameIsFree reports false.
     */
    public boolean isParent;
    /**
     * Although grouped with the fixed data, rating is loaded from and saved to the stored
     * preferences; it is written only when nonzero.
     */
    public int rating;

    // preferences (obtained from storable pref)

    public boolean prefsHaveBeenRead;
    /**
     * Not changed by reset, so it keeps its value across both kinds of reset.
     */
    public boolean ownedInList;

    /**
     * Index into this game's layouts; it is saved by layout name rather than by number, so it
     * still points to the same layout if layouts are reordered.
     */
    public int activeLayout;
    /**
     * The statBest* group and the statPro* group below are two parallel sets of six values each,
     * chosen by the boolean passed to getStatistics, setStatistics and statisticsExist.
     */
    public int statBestScoreCards;
    public int statBestScoreMoves;
    public double statBestScoreTime;
    public boolean statBestScoreWon;
    public int statBestMoves;
    public double statBestTime;
    public int statProScoreCards;
    public int statProScoreMoves;
    public double statProScoreTime;
    public boolean statProScoreWon;
    public int statProMoves;
    public double statProTime;
    /**
     * Saved only as a presence tag, so false is stored as the tag's absence.
     */
    public boolean rulesHaveBeenSeen;

    /**
     * Not written to preferences; reset clears it, and readPreferences sets it again only for
     * default games whose stored prefs failed the checksum.
     */
    public boolean gameIsOwned;
    /**
     * Cached result of gameIsFree; once true it stays true, because reset does not touch it.
     */
    private boolean gameIsDefault;

    ////////////////////////////////////////////////////////////
    // constants
    ////////////////////////////////////////////////////////////

    public static final String kDefKlondike = "" +
        "[g" +
        "\"Klondike\"" +
        " nd1" +

        "[l" +
        "\"Right Handed\"" +
        " xx7" +
        " yy4.5" +
        "]" +

        "[p3" +
        " de4" +

        " rt1" +
        " rf4" +

        " [l" +
        " pa8" +
        " xx0.1" +
        "]" +

        "]" +

        "[p4" +
        " be1" +
        " bs1" +
        " br1" +
        " bx5" +
        " bx6" +

        " pf5" +

        " [l" +
        " pa8" +
        " xx1.2" +
        "]" +

        "]" +

        "[p5" +
        " be2" +
        " bs2" +
        " br2" +

        " pf5" +

        " pt1" +

        " [l" +
        " pa6" +
        " xx0" +
        "]" +
        "]" +

        "[p5" +
        " be2" +
        " bs2" +
        " br2" +

        " pf5" +

        " pt1" +

        " [l" +
        " pa6" +
        " xx1" +
        "]" +
        "]" +

        "[p5" +
        " be2" +
        " bs2" +
        " br2" +

        " pf5" +

        " pt1" +

        " [l" +
        " pa6" +
        " xx2" +
        "]" +
        "]" +

        "[p5" +
        " be2" +
        " bs2" +
        " br2" +

        " pf5" +

        " pt1" +

        " [l" +
        " pa6" +
        " xx3" +
        "]" +
        "]" +

        "[p6" +
        " be3" +
        " bs5" +
        " br3" +

        " pf2" +
        " pt2" +

        "     fu1" +

        " [l" +
        " xx0" +
        " st2" +
        " sd-90" +
        "]" +
        "]" +

        "[p6" +
        " be3" +
        " bs5" +
        " br3" +

        " pf2" +
        " pt2" +
        " fd1" +
        " fu1" +

        " [l" +
        " xx1" +
        " st2" +
        " sd-90" +
        "]" +
        "]" +

        "[p6" +
        " be3" +
        " bs5" +
        " br3" +

        " pf2" +
        " pt2" +
        " fd2" +
        " fu1" +

        " [l" +
        " xx2" +
        " st2" +
        " sd-90" +
        "]" +
        "]" +

        "[p6" +
        " be3" +
        " bs5" +
        " br3" +

        " pf2" +
        " pt2" +
        " fd3" +
        " fu1" +

        " [l" +
        " xx3" +
        " st2" +
        " sd-90" +
        "]" +
        "]" +

        "[p6" +
        " be3" +
        " bs5" +
        " br3" +

        " pf2" +
        " pt2" +
        " fd4" +
        " fu1" +

        " [l" +
        " xx4" +
        " st2" +
        " sd-90" +
        "]" +
        "]" +

        "[p6" +
        " be3" +
        " bs5" +
        " br3" +

        " pf2" +
        " pt2" +
        " fd5" +
        " fu1" +

        " [l" +
        " xx5" +
        " st2" +
        " sd-90" +
        "]" +
        "]" +

        "[p6" +
        " be3" +
        " bs5" +
        " br3" +

        " pf2" +
        " pt2" +
        " fd6" +
        " fu1" +

        " [l" +
        " xx6" +
        " st2" +
        " sd-90" +
        "]" +
        "]" +

        "]";

    /**
     * Parallel to renamedNew: entry i is an earlier name for the game now called renamedNew[i].
     * The empty string ends the list, and as given both arrays hold only that terminator, so the
     * lookup in readPreferences finds nothing.
     */
    public static String[] renamedOld = { "" };
    /**
     * Must keep the same length and order as renamedOld, because readPreferences indexes the two
     * with the same counter.
     */
    public static String[] renamedNew = { "" };

    /**
     * Names of games that are free by default; the trailing empty string is the terminator
     * gameIsFree stops on, because its loop has no other bound.
     */
    private static String[] kDefaultGames = { "Eight Off", "Eliminator", "Klondike", "Klondike by Threes", "Miss Milligan", "Octave", "Simple Simon", "" };

    /**
     * Tags are compared as the ints produced by tagToInt. A tag string may be reused in a
     * different scope, for example "l" for both game and pile layouts, "d" for ditto and the
     * preferences block, and "bm", "bt", "bw", "pm" and "pt" for both pile rules and stats. Each
     * reader only compares tags within its own scope, so the reuse does not clash.
     */
    private static int kTagParent = fileString.tagToInt("h");
    private static int kTagStartGame = fileString.tagToInt("g");
    private static int kTagCustomRule = fileString.tagToInt("ru");
    private static int kTagSecondaryRule = fileString.tagToInt("sr");
    private static int kTagNumDecks = fileString.tagToInt("nd");
    private static int kTagNumSuits = fileString.tagToInt("ns");
    private static int kTagBaseRank = fileString.tagToInt("ba");
    private static int kTagDealEntirePiles = fileString.tagToInt("dp");
    private static int kTagSeparateDecks = fileString.tagToInt("sd");
    private static int kTagOverlappingPiles = fileString.tagToInt("op");
    private static int kTagNoAutoPlay = fileString.tagToInt("na");
    private static int kTagNoHint = fileString.tagToInt("nh");

    /**
     * Same tag value as kTagStartPileLayout; the game reader sees it at game level and the pile
     * reader sees it inside a pile scope.
     */
    private static int kTagStartGameLayout = fileString.tagToInt("l");
    private static int kTagLayoutWidth = fileString.tagToInt("xx");
    private static int kTagLayoutHeight = fileString.tagToInt("yy");
    private static int kTagLayoutWidthViaY = fileString.tagToInt("xy");
    private static int kTagLayoutHeightViaX = fileString.tagToInt("yx");

    /**
     * The data after this tag is the pile type number, which readDataPile reads before it walks
     * the pile's contents.
     */
    private static int kTagStartPile = fileString.tagToInt("p");
    private static int kTagBuildMaxCards = fileString.tagToInt("bm");
    private static int kTagBuildEmpty = fileString.tagToInt("be");
    private static int kTagBuildSuit = fileString.tagToInt("bs");
    private static int kTagBuildRank = fileString.tagToInt("br");
    private static int kTagBuildEmptyRank = fileString.tagToInt("er");
    private static int kTagBuildSum = fileString.tagToInt("bt");
    private static int kTagBuildFromStock = fileString.tagToInt("bk");
    private static int kTagBuildRankWraps = fileString.tagToInt("bw");
    private static int kTagBuildExlusion = fileString.tagToInt("bx");
    private static int kTagBuildNoEmptyExclude = fileString.tagToInt("ix");
    private static int kTagAddFaceDown = fileString.tagToInt("fd");
    private static int kTagAddFaceUp = fileString.tagToInt("fu");
    private static int kTagAddSpecificCard = fileString.tagToInt("ca");
    private static int kTagPlayFrom = fileString.tagToInt("pf");
    private static int kTagPlayTo = fileString.tagToInt("pt");
    private static int kTagMinToPlayTo = fileString.tagToInt("pm");
    private static int kTagTopUpDest = fileString.tagToInt("tu");
    private static int kTagTopUpNum = fileString.tagToInt("tn");
    private static int kTagTopUpEmpty = fileString.tagToInt("te");
    private static int kTagTopUpAuto = fileString.tagToInt("ta");
    private static int kTagFlipDest = fileString.tagToInt("de");
    private static int kTagFlipNum = fileString.tagToInt("dn");
    private static int kTagRedealType = fileString.tagToInt("rt");
    private static int kTagRedealFrom = fileString.tagToInt("rf");
    private static int kTagRedealNum = fileString.tagToInt("rn");
    private static int kTagRedealPiles = fileString.tagToInt("rp");
    private static int kTagNoTransit = fileString.tagToInt("nt");
    private static int kTagChameleon = fileString.tagToInt("cm");
    private static int kTagStartPileLayout = fileString.tagToInt("l");
    /**
     * A repeat layout reuses the pile's last plain layout and then applies its own values; a ditto
     * also reuses the most recent repeat. See readDataPile.
     */
    private static int kTagStartPileRepeat = fileString.tagToInt("r");
    private static int kTagStartPileDitto = fileString.tagToInt("d");
    private static int kTagAnchorPos = fileString.tagToInt("pa");
    private static int kTagPileLocX = fileString.tagToInt("xx");
    private static int kTagPileLocY = fileString.tagToInt("yy");
    private static int kTagPileLocXViaY = fileString.tagToInt("xy");
    private static int kTagPileLocYViaX = fileString.tagToInt("yx");
    private static int kTagPileAngle = fileString.tagToInt("an");
    private static int kTagSpokeRadiusViaX = fileString.tagToInt("kx");
    private static int kTagSpokeRadiusViaY = fileString.tagToInt("ky");
    private static int kTagSpokeDirection = fileString.tagToInt("kd");
    private static int kTagSpreadType = fileString.tagToInt("st");
    private static int kTagSpreadDirection = fileString.tagToInt("sd");
    private static int kTagSpreadMaxArc = fileString.tagToInt("sm");
    private static int kTagSpreadWeave = fileString.tagToInt("sw");

    /**
     * Outer tag that wraps the whole stored preference block written by writePreferences.
     */
    private static int kTagPreferences = fileString.tagToInt("d");
    private static int kTagActiveLayout = fileString.tagToInt("la");
    private static int kTagStatBestScoreCards = fileString.tagToInt("bc");
    private static int kTagStatBestScoreMoves = fileString.tagToInt("bm");
    private static int kTagStatBestScoreTime = fileString.tagToInt("bt");
    private static int kTagStatBestScoreWon = fileString.tagToInt("bw");
    private static int kTagStateBestMoves = fileString.tagToInt("bv");
    private static int kTagStatBestTime = fileString.tagToInt("bi");
    private static int kTagStatProScoreCards = fileString.tagToInt("pc");
    private static int kTagStatProScoreMoves = fileString.tagToInt("pm");
    private static int kTagStatProScoreTime = fileString.tagToInt("pt");
    private static int kTagStatProScoreWon = fileString.tagToInt("pw");
    private static int kTagStateProMoves = fileString.tagToInt("pv");
    private static int kTagStatProTime = fileString.tagToInt("pi");
    private static int kTagRating = fileString.tagToInt("ra");
    private static int kTagRulesSeen = fileString.tagToInt("rs");
    /**
     * Holds the checksum of everything written after the opening preferences tag and before this
     * tag.
     */
    private static int kTagChecksum = fileString.tagToInt("cs");

    ////////////////////////////////////////////////////////////
    // local language
    ////////////////////////////////////////////////////////////

    private static localize localGames = null;
    /**
     * Loaded together with localGames by classSetLanguage. Both stay null until then, and the name
     * getters only translate when the table is non-null.
     */
    private static localize localLayouts = null;

    ////////////////////////////////////////////////////////////
    // static methods
    ////////////////////////////////////////////////////////////

    private static boolean readDataPileLayout(fileString dFile, fileReader fr, pile p) {

        // skim off data

        while (true) {
            // Fills p's geometry from one layout scope, reading tags until that scope's end tag or
            // the end of data. The position, angle, spoke and spread fields each take their last
            // value in the scope, and a field with no tag keeps what p already held. That is what
            // lets a repeat layout be read over an earlier one.
            if (!fr.readNextTag(dFile)) break;
            // The reader must already sit just inside the layout's opening tag; the end tag found
            // here closes that scope, so the caller resumes after it.
            if (fr.readTag == fileString.kIntEndTag) break;

            // Unrecognized or missing data falls back to the top-left anchor, because its int form
            // is passed as the default.
            if (fr.readTag == kTagAnchorPos) p.anchorPos = pile.convertIntToAnchor(fr.readDataAsInt(pile.convertAnchorToInt(pile.anchors.topLeft)));
            else if (fr.readTag == kTagPileLocX) p.anchorLocX = fr.readDataAsDouble(0);
            else if (fr.readTag == kTagPileLocY) p.anchorLocY = fr.readDataAsDouble(0);
            else if (fr.readTag == kTagPileLocXViaY) p.anchorLocXViaY = fr.readDataAsDouble(0);
            else if (fr.readTag == kTagPileLocYViaX) p.anchorLocYViaX = fr.readDataAsDouble(0);
            else if (fr.readTag == kTagPileAngle) p.cardAngle = fr.readDataAsDouble(0);
            else if (fr.readTag == kTagSpokeRadiusViaX) p.spokeRadiusViaX = fr.readDataAsDouble(0);
            else if (fr.readTag == kTagSpokeRadiusViaY) p.spokeRadiusViaY = fr.readDataAsDouble(0);
            else if (fr.readTag == kTagSpokeDirection) p.spokeDirection = fr.readDataAsDouble(0);
            else if (fr.readTag == kTagSpreadType) p.spreadType = pile.convertIntToSpreadType(fr.readDataAsInt(pile.convertSpreadTypeToInt(pile.spreadTypes.stack)));
            else if (fr.readTag == kTagSpreadDirection) p.spreadDirection = fr.readDataAsDouble(0);
            else if (fr.readTag == kTagSpreadMaxArc) p.spreadMaxArc = fr.readDataAsDouble(0);
            else if (fr.readTag == kTagSpreadWeave) p.spreadWeave = fr.readDataAsBool(true);
            else fr.skipScopeOfTag(dFile);
        }

        // return success

        if (p.anchorPos == pile.anchors.max) return false;
        // Each anchor coordinate, including the cross-axis ones (ViaY, ViaX), must lie in -52..52;
        // one out-of-range value fails the whole pile and, through readDataGame, the whole game.
        if (p.anchorLocX < -52 || p.anchorLocX > 52) return false;
        if (p.anchorLocY < -52 || p.anchorLocY > 52) return false;
        if (p.anchorLocXViaY < -52 || p.anchorLocXViaY > 52) return false;
        if (p.anchorLocYViaX < -52 || p.anchorLocYViaX > 52) return false;
        // A spread type equal to the enum's max constant is rejected, just like an anchor of max
        // above.
        if (p.spreadType == pile.spreadTypes.max) return false;
        return true;

    } // readDataPileLayout

    /**
     * Reads one pile scope into p and applies only the layout whose index equals readLayout.
     * Plain, repeat and ditto layouts each take one index, in order. With layoutOnly, the pile
     * type and every rule tag are left alone and only geometry is read, so an existing game can
     * change layout without touching its rules.
     */
    private static boolean readDataPile(fileString dFile, fileReader fr, pile p, int readLayout, boolean layoutOnly) {

        // read pile type

        if (!layoutOnly) {
            // The pile type comes from the data attached to the "p" tag itself, so in the default
            // Klondike data "[p3" hands 3 to convertIntToPileType.
            p.pileType = pile.convertIntToPileType(fr.readDataAsInt(pile.convertPileTypeToInt(pile.pileTypes.none)));
        }

        // skim off data

        int layout = 0;
        boolean isDitto;
        // Position just after the most recent plain "l" tag. It is needed because repeat and ditto
        // layouts start by re-reading that layout.
        int prevStart = -1; // previous layout in pile
        // Updated by every repeat tag, even ones that are not selected, so a later ditto can find
        // the most recent repeat.
        int repeatStart = -1; // last repeat start

        while (true) {
            if (!fr.readNextTag(dFile)) break;
            if (fr.readTag == fileString.kIntEndTag) break;

            // start layout

            if (fr.readTag == kTagStartPileLayout) {

                // Recorded for every plain layout, selected or not, because a later repeat or
                // ditto may need to jump back to it.
                prevStart = fr.getReadPosition(false);

                if (layout == readLayout) {
                    if (!readDataPileLayout(dFile, fr, p)) return false;
                }
                else {
                    fr.skipScopeOfTag(dFile);
                }

                // Counts layouts whether they were applied or skipped, so the index stays in step
                // with the layout order.
                ++layout;

            } // start layout

            // repeat or ditto layout

            else if (fr.readTag == kTagStartPileRepeat || fr.readTag == kTagStartPileDitto) {

                // check for ditto

                isDitto = (fr.readTag == kTagStartPileDitto) ? true : false;
                // Example: with "[l ...] [r xx1] [d yy2]" and readLayout 2, the l sets prevStart,
                // the r sets repeatStart and is skipped. The d then applies the l, the r and
                // finally its own yy2.
                if (!isDitto) repeatStart = fr.getReadPosition(false);

                if (layout == readLayout) {

                    // A repeat or ditto with no earlier plain layout to base itself on fails the
                    // pile, after its scope has been consumed.
                    if (prevStart < 0) {
                        fr.skipScopeOfTag(dFile);
                        return false;
                    }

                    // Saves where this repeat or ditto tag sits, so the reader can return after
                    // jumping back to earlier layouts.
                    int currStart = fr.getReadPosition(true);
                    fr.setReadPosition(prevStart);
                    // Reads the base layout into p first; the current tag's own values are read
                    // last, so they override it.
                    boolean ok = readDataPileLayout(dFile, fr, p);

                    // for dittos, also apply the last repeated layout

                    if (isDitto) {
                        // The last repeat is applied only if it comes after the last plain layout.
                        // A repeat that comes before a newer plain layout belongs to an older
                        // group.
                        if (prevStart < repeatStart) {
                            if (ok) {
                                fr.setReadPosition(repeatStart);
                                ok = readDataPileLayout(dFile, fr, p);
                            }
                        }
                    }

                    // Seeks back to the current tag and reads it again, so the reader sits inside
                    // its scope; readDataPileLayout can then read the override values and stop at
                    // its end tag.
                    fr.setReadPosition(currStart);
                    fr.readNextTag(dFile);

                    // read current layout in current file

                    if (ok) ok = readDataPileLayout(dFile, fr, p);
                    else fr.skipScopeOfTag(dFile);

                    // Any failed layout read, whether base, repeat or own, fails the pile.
                    if (!ok) return false;
                }
                else {
                    fr.skipScopeOfTag(dFile);
                }

                ++layout;

            }

            // other rules

            else {

                // In layout-only mode, rule tags are skipped whole, so the pile keeps the rules it
                // already has.
                if (layoutOnly) {
                    fr.skipScopeOfTag(dFile);
                    continue;
                }

                // Like the other rules, each value falls back to its default when the tag's data
                // does not parse. For example, buildMaxCards becomes -1.
                if (fr.readTag == kTagBuildMaxCards) p.buildMaxCards = fr.readDataAsInt(-1);
                else if (fr.readTag == kTagBuildEmpty) p.buildEmpty = pile.convertIntToBuildEmptyType(fr.readDataAsInt(
                    pile.convertBuildEmptyTypeToInt(pile.buildEmptyTypes.none)
                ));
                else if (fr.readTag == kTagBuildSuit) p.buildSuit = pile.convertIntToBuildSuitType(fr.readDataAsInt(
                    pile.convertBuildSuitTypeToInt(pile.buildSuitTypes.none)
                ));
                else if (fr.readTag == kTagBuildRank) p.buildRank = pile.convertIntToBuildRankType(fr.readDataAsInt(
                    pile.convertBuildRankTypeToInt(pile.buildRankTypes.none)
                ));
                else if (fr.readTag == kTagBuildEmptyRank) p.buildEmptyRank = fr.readDataAsInt(0);
                else if (fr.readTag == kTagBuildSum) p.buildSum = fr.readDataAsInt(0);
                else if (fr.readTag == kTagBuildFromStock) p.buildFromStock = fr.readDataAsBool(true);
                else if (fr.readTag == kTagBuildRankWraps) p.buildWraps = fr.readDataAsBool(true);
                else if (fr.readTag == kTagBuildExlusion) {
                    // At most 7 exclusions are kept; further "bx" tags are dropped without a read,
                    // because the array slots are filled through buildNumExclusions.
                    if (p.buildNumExclusions < 7) {
                        int ex = fr.readDataAsInt(pile.convertPileTypeToInt(pile.pileTypes.none));
                        p.buildExclusions[p.buildNumExclusions++] = pile.convertIntToPileType(ex);
                    }
                }
                else if (fr.readTag == kTagBuildNoEmptyExclude) p.buildNoEmptyExclude = fr.readDataAsBool(true);
                else if (fr.readTag == kTagAddFaceDown) {
                    // Face-down, face-up and specific-card entries share one list of 7 slots, kept
                    // in file order with their counts or card values. For example, "fd3 fu1"
                    // yields a face-down entry with value 3 and then a face-up entry with value 1.
                    if (p.numDealEntries < 7) {
                        p.dealEntryType[p.numDealEntries] = pile.dealCardTypes.faceDown;
                        p.dealEntryValue[p.numDealEntries++] = fr.readDataAsInt(1);
                    }
                }
                else if (fr.readTag == kTagAddFaceUp) {
                    if (p.numDealEntries < 7) {
                        p.dealEntryType[p.numDealEntries] = pile.dealCardTypes.faceUp;
                        p.dealEntryValue[p.numDealEntries++] = fr.readDataAsInt(1);
                    }
                }
                else if (fr.readTag == kTagAddSpecificCard) {
                    if (p.numDealEntries < 7) {
                        p.dealEntryType[p.numDealEntries] = pile.dealCardTypes.cardValue;
                        p.dealEntryValue[p.numDealEntries++] = fr.readDataAsInt(-1);
                    }
                }
                else if (fr.readTag == kTagPlayFrom) p.rulePlayFrom = pile.convertIntToPlayFromType(fr.readDataAsInt(
                    pile.convertPlayFromTypeToInt(pile.playFromTypes.none)
                ));
                else if (fr.readTag == kTagPlayTo) p.rulePlayTo = pile.convertIntToPlayToType(fr.readDataAsInt(
                    pile.convertPlayToTypeToInt(pile.playToTypes.none)
                ));
                else if (fr.readTag == kTagMinToPlayTo) p.ruleMinToPlayTo = fr.readDataAsInt(0);
                else if (fr.readTag == kTagTopUpDest) p.topUpDestination = pile.convertIntToPileType(fr.readDataAsInt(
                    pile.convertPileTypeToInt(pile.pileTypes.none)
                ));
                else if (fr.readTag == kTagTopUpNum) p.topUpNum = fr.readDataAsInt(0);
                else if (fr.readTag == kTagTopUpEmpty) p.topUpEmpty = fr.readDataAsBool(true);
                else if (fr.readTag == kTagTopUpAuto) p.topUpAuto = fr.readDataAsBool(true);
                else if (fr.readTag == kTagFlipDest) p.flipDestination = pile.convertIntToPileType(fr.readDataAsInt(
                    pile.convertPileTypeToInt(pile.pileTypes.none)
                ));
                else if (fr.readTag == kTagFlipNum) p.flipNum = fr.readDataAsInt(1);
                else if (fr.readTag == kTagRedealType) p.redealType = pile.convertIntToRedealType(fr.readDataAsInt(
                    pile.convertRedealTypeToInt(pile.redealTypes.none)
                ));
                else if (fr.readTag == kTagRedealFrom) p.redealFrom = pile.convertIntToPileType(fr.readDataAsInt(
                    pile.convertPileTypeToInt(pile.pileTypes.none)
                ));
                else if (fr.readTag == kTagRedealNum) {
                    // Setting the redeal count also refills the remaining redeals, so a freshly
                    // read pile starts with its full count.
                    p.redealNum = fr.readDataAsInt(0);
                    p.redealsRemaining = p.redealNum;
                }
                else if (fr.readTag == kTagRedealPiles) p.redealPiles = fr.readDataAsBool(true);
                else if (fr.readTag == kTagNoTransit) p.noTransit = fr.readDataAsBool(true);
                else if (fr.readTag == kTagChameleon) p.isChameleon = fr.readDataAsBool(true);

                else fr.skipScopeOfTag(dFile);

            } // other rules

        } // skim off data

        // test vars

        if (p.pileType == pile.pileTypes.max) return false;
        // All enum fields are checked against their max constants, and the numeric rules against
        // fixed ranges. buildEmptyRank must be 0..12, buildSum 0..100 and flipNum 0..208; a
        // failure rejects the pile even when layoutOnly skipped reading it.
        if (p.buildEmpty == pile.buildEmptyTypes.max) return false;
        if (p.buildSuit == pile.buildSuitTypes.max) return false;
        if (p.buildRank == pile.buildRankTypes.max) return false;
        if (p.buildEmptyRank < 0 || p.buildEmptyRank >= 13) return false;
        if (p.buildSum < 0 || p.buildSum > 100) return false;
        if (p.rulePlayFrom == pile.playFromTypes.max) return false;
        if (p.rulePlayTo == pile.playToTypes.max) return false;
        if (p.flipDestination == pile.pileTypes.max) return false;
        if (p.flipNum < 0 || p.flipNum > 208) return false;
        if (p.redealType == pile.redealTypes.max) return false;
        if (p.redealFrom == pile.pileTypes.max) return false;

        // return success

        return true;

    } // readDataPile

    /**
     * Reads one game-level layout: its name is the data of the "l" tag itself, for example "Right
     * Handed", and its size tags follow in its scope.
     */
    private static boolean readDataGameLayout(fileString dFile, fileReader fr, layout l) {

        // skim off data

        l.layoutName = fr.readData;
        // Size tags that are absent keep whatever the layout already held, so the caller's reset
        // decides the defaults.
        while (true) {
            if (!fr.readNextTag(dFile)) break;
            if (fr.readTag == fileString.kIntEndTag) break;

            if (fr.readTag == kTagLayoutWidth) l.layoutWidth = fr.readDataAsDouble(0);
            else if (fr.readTag == kTagLayoutHeight) l.layoutHeight = fr.readDataAsDouble(0);
            else if (fr.readTag == kTagLayoutWidthViaY) l.layoutWidthViaY = fr.readDataAsDouble(0);
            else if (fr.readTag == kTagLayoutHeightViaX) l.layoutHeightViaX = fr.readDataAsDouble(0);
            else fr.skipScopeOfTag(dFile);
        }

        // test layout size

        if (l.layoutWidth + l.layoutWidthViaY <= 0) return false;
        // The width plus its Y-scaled part must be in (0, 52], and the same holds for height. The
        // default Klondike layout has xx7 and yy4.5 with no ViaY or ViaX parts, so it gives 7 and
        // 4.5, which both pass.
        if (l.layoutWidth + l.layoutWidthViaY > 52) return false;
        if (l.layoutHeight + l.layoutHeightViaX <= 0) return false;
        if (l.layoutHeight + l.layoutHeightViaX > 52) return false;

        // return success

        return true;

    } // readDataGameLayout

    /**
     * Reads a whole game scope into game.gameLayout, using readLayout for the game's size and for
     * every pile's layout. Game-wide rules are collected in locals and copied into the layout only
     * after all checks pass. The piles themselves are written in place as they are read, so a
     * failure can leave pileArray partly updated.
     */
    private static boolean readDataGame(fileString dFile, fileReader fr, solitaireGame game, int readLayout, boolean layoutOnly) {

        // initialize data

        layout l = game.gameLayout;

        // These defaults apply when a tag is absent, for example one deck, four suits and base
        // rank 0.
        layout.customRules customRule = layout.customRules.none;
        layout.secondaryRules secondaryRule = layout.secondaryRules.none;
        int numDecks = 1;
        int numSuits = 4;
        int baseRank = 0;
        boolean dealEntirePiles = false;
        boolean separateDecks = false;
        boolean overlappingPiles = false;
        boolean noAutoPlay = false;
        boolean noHint = false;

        // skim off data

        int layoutCount = 0;
        // Also the next free slot in pileArray; piles are filled in file order.
        int pileCount = 0;

        while (true) {
            if (!fr.readNextTag(dFile)) break;
            if (fr.readTag == fileString.kIntEndTag) break;

            // Game-level layouts are counted separately from pile layouts, but both are chosen
            // with the same readLayout index.
            if (fr.readTag == kTagStartGameLayout) {
                if (layoutCount == readLayout) {
                    if (!readDataGameLayout(dFile, fr, l)) return false;
                }
                else {
                    fr.skipScopeOfTag(dFile);
                }
                ++layoutCount;
            }

            else if (fr.readTag == kTagStartPile) {
                // At most 76 piles are allowed; a 77th "p" fails the game instead of writing past
                // the array.
                if (pileCount >= 76) return false;

                pile p = l.pileArray[pileCount];
                // Resets the slot before reading, so values left by another game do not leak into
                // this pile.
                p.reset(layoutOnly);
                if (!readDataPile(dFile, fr, p, readLayout, layoutOnly)) return false;
                ++pileCount;
                // In layout-only mode the pile count is not updated, so the later numberOfPiles
                // check uses the count from the last full read.
                if (!layoutOnly) {
                    l.numberOfPiles = pileCount;
                }
            }

            else {
                // Game-wide rule tags are skipped in layout-only mode, which leaves the locals at
                // their defaults; they are never copied, because copying also depends on
                // !layoutOnly.
                if (layoutOnly) {
                    fr.skipScopeOfTag(dFile);
                    continue;
                }

                if (fr.readTag == kTagCustomRule) customRule = layout.convertIntToCustomRule(fr.readDataAsInt(
                    layout.convertCustomRuleToInt(customRule)
                ));
                else if (fr.readTag == kTagSecondaryRule) secondaryRule = layout.convertIntToSecondaryRule(fr.readDataAsInt(
                    layout.convertSecondaryRuleToInt(secondaryRule)
                ));
                else if (fr.readTag == kTagNumDecks) numDecks = fr.readDataAsInt(numDecks);
                else if (fr.readTag == kTagNumSuits) numSuits = fr.readDataAsInt(numSuits);
                else if (fr.readTag == kTagBaseRank) baseRank = fr.readDataAsInt(baseRank);
                else if (fr.readTag == kTagDealEntirePiles) dealEntirePiles = true;
                else if (fr.readTag == kTagSeparateDecks) separateDecks = true;
                else if (fr.readTag == kTagOverlappingPiles) overlappingPiles = true;
                else if (fr.readTag == kTagNoAutoPlay) noAutoPlay = true;
                else if (fr.readTag == kTagNoHint) noHint = true;
                else fr.skipScopeOfTag(dFile);

            } // other rules

        } // skim off data

        // test vars

        if (customRule == layout.customRules.max) return false;
        if (secondaryRule == layout.secondaryRules.max) return false;
        // The deck count must be 1..3, the suit count 1, 2 or 4, and the base rank -1..12; a game
        // with no piles is rejected.
        if (numDecks <= 0 || numDecks >= 4) return false;
        if (numSuits != 4 && numSuits != 2 && numSuits != 1) return false;
        if (baseRank < -1 || baseRank >= 13) return false;
        if (l.numberOfPiles <= 0) return false;

        // set globals

        if (!layoutOnly) {
            l.customRule = customRule;
            l.secondaryRule = secondaryRule;
            // These go through setters rather than plain fields.
            l.setNumberOfDecks(numDecks);
            l.setNumberOfSuits(numSuits);
            l.setBaseRankViaValue(baseRank, false);
            l.dealEntirePiles = dealEntirePiles;
            l.separateDecks = separateDecks;
            l.overlappingPiles = overlappingPiles;
            l.noAutoPlay = noAutoPlay;
            l.noHint = noHint;
        }

        // return success

        return true;

    } // readDataGame

    /**
     * Counts the "l" and "p" tags directly inside one game scope, skipping the contents of every
     * scope. The reader must already be positioned inside the game's opening tag. It returns the
     * number of layouts, or 0 when either count is zero, so a result above zero means the game has
     * at least one layout and one pile.
     */
    public static int verifyGame(fileString dFile, fileReader fr) {

        int layouts = 0;
        int piles = 0;

        while (true) {
            if (!fr.readNextTag(dFile)) break;
            if (fr.readTag == fileString.kIntEndTag) break;

            if (fr.readTag == kTagStartGameLayout) {
                ++layouts;
                fr.skipScopeOfTag(dFile);
            }
            else if (fr.readTag == kTagStartPile) {
                ++piles;
                fr.skipScopeOfTag(dFile);
            }
            else fr.skipScopeOfTag(dFile);
        }

        // test vars

        if (layouts == 0 || piles == 0) return 0;

        // return success

        return layouts;

    } // verifyGame

    ////////////////////////////////////////////////////////////
    // object methods
    ////////////////////////////////////////////////////////////

    public gameEntry() {
        // Only the constructor clears gameIsDefault and ownedInList; reset(false) then clears
        // everything else.
        gameIsDefault = false;
        ownedInList = false;
        reset(false);
    }

    public void dispose() {
        // Drops the reference to the shared data; the data itself is not disposed here.
        dataFile = null;
    }

    /**
     * With keepEntryData true, the link to the game data and prefsHaveBeenRead survive, and only
     * the stats, layout choice, rules-seen and ownership are cleared. readPreferences uses this
     * after rejecting corrupt prefs so that they are not read again.
     */
    public void reset(boolean keepEntryData) {
        if (!keepEntryData) {
            dataFile = null;
            dataPos = 0;
            numberOfLayouts = 0;
            parentIndex = -1;
            numOwnedChildren = 0;
            numUnownedChildren = 0;
            isParent = false;
            rating = 0;
            prefsHaveBeenRead = false;
        }

        // Both reset modes clear these per-player values.
        activeLayout = 0;
        statBestScoreCards = 0;
        statBestScoreMoves = 0;
        statBestScoreTime = 0;
        statBestScoreWon = false;
        statBestMoves = 0;
        statBestTime = 0;
        statProScoreCards = 0;
        statProScoreMoves = 0;
        statProScoreTime = 0;
        statProScoreWon = false;
        statProMoves = 0;
        statProTime = 0;
        rulesHaveBeenSeen = false;

        gameIsOwned = false;
    }

    /**
     * Compares the entry's name against the kDefaultGames list. A match is cached in
     * gameIsDefault. A miss is not cached, so it is checked again on the next call. A null fr
     * skips the lookup and returns only the cached value.
     */
    public boolean gameIsFree(fileReader fr) {
        int i;

        // Parents are never free, even when a match was cached earlier.
        if (isParent) return false;
        if (gameIsDefault) return true;
        // getEntryName repositions fr at this entry, so any reader can be passed in.
        if (fr != null && getEntryName(fr)) {
            for (i = 0; ; ++i) {
                if (kDefaultGames[i].length() == 0) break;
                if (kDefaultGames[i].equals(fr.readData)) {
                    gameIsDefault = true;
                    break;
                }
            }
        }

        return gameIsDefault;
    }

    public void readPreferences() {
        // The backup variant is not offered here, so callers always get the normal stored key.
        readPreferences(false);
    }

    /**
     * Loads this game's stored prefs once. The store key comes from the game name, and renamedOld
     * is tried when nothing is stored under the current name. A block is accepted when it carries
     * a matching checksum, or when it was read from the backup key. A non-backup block that does
     * not validate is first copied to the backup key, and then the in-memory values are reset.
     */
    private void readPreferences(boolean backup) {

        // read prefs

        if (isParent) return;
        if (prefsHaveBeenRead) return;

        // Set before any read, so a missing or failed load is not retried; only reset(false)
        // clears the flag and allows another attempt.
        prefsHaveBeenRead = true;

        fileReader nameReader = new fileReader();
        if (!getEntryName(nameReader)) {
            nameReader.dispose();
            return;
        }

        // Example key: "Klondike by Threes" becomes "klondike_by_threes". Spaces turn into
        // underscores, and apostrophes and periods are removed, so "a.b's game" becomes
        // "abs_game". writePreferences derives its key the same way, and the two must stay
        // identical.
        String key = nameReader.readData;
        key = key.toLowerCase();
        key = key.replace(' ', '_');
        key = key.replace("'", "");
        key = key.replace(".", "");
        if (backup) {
            // Backup copies live under the normal key with "_bu" added, which is what
            // writePreferences(true) creates.
            key += "_bu";
        }

        fileString prefFile = new fileString();
        boolean found = myPrefs.readFileString(key, prefFile);
        boolean renamed = false;

        // check if same game with different name

        if (!found && backup == false) {
            // Walks the renamed list up to the empty terminator. When this game's current name
            // matches a new name, the prefs are loaded from the old name's key.
            for (int i = 0; true; i++) {
                if (renamedOld[i].length() == 0) break;
                if (nameReader.readData.equals(renamedNew[i])) {
                    String oldKey = renamedOld[i];
                    // The old key is normalized the same way as the current one, so it finds prefs
                    // saved under the old name.
                    oldKey = oldKey.toLowerCase().replace(' ', '_');
                    oldKey = oldKey.toLowerCase().replace("'", "");
                    oldKey = oldKey.toLowerCase().replace(".", "");
                    found = myPrefs.readFileString(oldKey, prefFile);
                    if (found) {
                        myPrefs.writeFileString(renamedNew[i], prefFile);
                    }
                    // Set whether or not the old key held data; after validation this causes the
                    // prefs to be written again under the current key.
                    renamed = true;
                    break;
                }
            }
        }

        nameReader.dispose();

        if (!found) {
            prefFile.dispose();

            // if the backup can't be read, try the normal prefs

            if (backup) {
                // A failed backup read falls back to a normal read. The flag is already set, so
                // that inner call returns at once and nothing more is loaded.
                readPreferences(false);
            }
            return;
        }

        fileReader fr = new fileReader();
        // Consumes the outer preferences tag, so the loop below walks only the tags inside it.
        fr.readNextTag(prefFile);

        // get verify pos

        int verifyPos = fr.getReadPosition(false);
        fileReader subFr = null;

        // backup prefs are taken as they are, others need a matching checksum

        boolean valid = backup;

        // read data

        while (true) {
            if (!fr.readNextTag(prefFile)) break;
            if (fr.readTag == fileString.kIntEndTag) break;

            // active layout

            if (fr.readTag == kTagActiveLayout) {
                // The layout is stored by name, so it is mapped back to an index; a name that no
                // longer matches any layout, or an index out of range, leaves activeLayout
                // unchanged.
                int active;
                subFr = new fileReader();
                active = getLayoutIndex(subFr, fr.readData);
                if (active >= 0 && active < numberOfLayouts) {
                    activeLayout = active;
                }
                subFr.dispose();
            }

            else if (fr.readTag == kTagStatBestScoreCards) statBestScoreCards = fr.readDataAsInt(statBestScoreCards);
            else if (fr.readTag == kTagStatBestScoreMoves) statBestScoreMoves = fr.readDataAsInt(statBestScoreMoves);
            else if (fr.readTag == kTagStatBestScoreTime) statBestScoreTime = fr.readDataAsDouble(statBestScoreTime);
            else if (fr.readTag == kTagStatBestScoreWon) statBestScoreWon = true;
            else if (fr.readTag == kTagStateBestMoves) statBestMoves = fr.readDataAsInt(statBestMoves);
            else if (fr.readTag == kTagStatBestTime) statBestTime = fr.readDataAsDouble(statBestTime);
            else if (fr.readTag == kTagStatProScoreCards) statProScoreCards = fr.readDataAsInt(statProScoreCards);
            else if (fr.readTag == kTagStatProScoreMoves) statProScoreMoves = fr.readDataAsInt(statProScoreMoves);
            else if (fr.readTag == kTagStatProScoreTime) statProScoreTime = fr.readDataAsDouble(statProScoreTime);
            else if (fr.readTag == kTagStatProScoreWon) statProScoreWon = true;
            else if (fr.readTag == kTagStateProMoves) statProMoves = fr.readDataAsInt(statProMoves);
            else if (fr.readTag == kTagStatProTime) statProTime = fr.readDataAsDouble(statProTime);
            else if (fr.readTag == kTagRating) rating = fr.readDataAsInt(rating);
            else if (fr.readTag == kTagRulesSeen) rulesHaveBeenSeen = true;
            else if (fr.readTag == kTagChecksum) {
                // Recomputes the checksum over the same span the writer hashed, from verifyPos up
                // to where this tag is reported. The default passed to readDataAsInt is checksum +
                // 1, so a missing or unparseable value can never match.
                int verifyEndPos = fr.getReadPosition(true);
                int checksum = prefFile.obtainChecksum(verifyPos, verifyEndPos, null);
                int checksumWritten = fr.readDataAsInt(checksum + 1);
                if (checksumWritten == checksum) valid = true;
            }

            else fr.skipScopeOfTag(prefFile);

        } // read data

        prefFile.dispose();

        // get free game

        gameIsDefault = gameIsFree(fr);

        // keep valid prefs, storing them under the new key if the game was renamed

        if (valid) {
            // A valid block loaded from a renamed key is saved again under the current name.
            if (renamed) {
                writePreferences(false);
            }
            fr.dispose();
            return;
        }

        // back up the corrupt prefs and reset

        writePreferences(true);
        // Keeps the entry data and prefsHaveBeenRead but discards every value just read from the
        // rejected block.
        reset(true);

        // default games are always owned

        if (gameIsDefault) {
            // Owning a default game is restored here, because reset(true) cleared gameIsOwned.
            gameIsOwned = true;
        }

        fr.dispose();

    }

    /**
     * Returns -1 for a non-parent; otherwise it adds the owned count, the unowned count, or both,
     * depending on the flags.
     */
    public int getNumChildren(boolean getUnlocked, boolean getLocked) {
        int count;

        if (isParent != true) return -1;
        count = 0;

        if (getUnlocked == true) {
            count += numOwnedChildren;
        }
        if (getLocked == true) {
            count += numUnownedChildren;
        }
        return count;
    }

    /**
     * childIndex is ignored, so every caller gets this entry's own layout count.
     */
    public int getNumLayouts(int childIndex) {
        return numberOfLayouts;
    }

    /**
     * Each getter and setter below starts with readPreferences, so stored values are loaded before
     * they are used or compared.
     */
    public int getActiveLayout() {
        readPreferences();
        return activeLayout;
    }

    public boolean setActiveLayout(int layout) {
        readPreferences();
        // Out-of-range indexes are rejected without a write; a valid one is stored at once.
        if (layout < 0 || layout >= numberOfLayouts) return false;
        activeLayout = layout;
        writePreferences();
        return true;
    }

    /**
     * Gets the name from the data of the entry's opening tag, which getReferenceToEntry has just
     * read, and leaves it in fr.readData. It fails when the data cannot be reached or the name is
     * empty.
     */
    public boolean getEntryName(fileReader fr, boolean localize) {
        fileString dFile;

        dFile = getReferenceToEntry(fr);
        if (dFile == null) return false;
        if (fr.readDataLength == 0) return false;

        // translate variant

        if (localize && localGames != null && fr.readData.charAt(fr.readDataLength - 1) == ')') {
            int pos = fr.readData.indexOf('(');
            if (pos > 0) {
                String translated = localGames.translate(fr.readData.substring(pos + 1, fr.readData.length() - 1));
                fr.readData = fr.readData.substring(0, pos + 1) + translated + ")";
            }
        }

        // return success

        return true;
    }

    public boolean getEntryName(fileReader fr) {
        return getEntryName(fr, false);
    }

    /**
     * Walks the game's top-level tags, counting "l" scopes, until it reaches layoutIndex; the
     * layout's name is left in fr.readData. Pile-level layouts sit inside "p" scopes that are
     * skipped, so they are never counted.
     */
    public boolean getLayoutName(fileReader fr, int layoutIndex, boolean localize) {
        fileString dFile;
        int count;

        dFile = getReferenceToEntry(fr);
        if (dFile == null) return false;
        // Checked after positioning, so fr has still been moved to the entry even when the index
        // is rejected.
        if (layoutIndex < 0 || layoutIndex >= numberOfLayouts) return false;

        // get name & return success

        count = 0;
        while (true) {
            if (fr.readNextTag(dFile) != true) break;
            if (fr.readTag == fileString.kIntEndTag) break;

            if (fr.readTag == kTagStartGameLayout) {
                if (count == layoutIndex) {
                    if (fr.readDataLength == 0) return false;

                    // translate name

                    if (localize && localLayouts != null) {
                        // With a parenthesized suffix, both parts are translated on their own.
                        // "Right Handed (Wide)" gives translate("Right Handed") + " (" +
                        // translate("Wide") + ")". The base part drops the one character before
                        // '(', which is expected to be a space.
                        int pos = -1;
                        if (fr.readData.charAt(fr.readDataLength - 1) == ')') {
                            pos = fr.readData.indexOf('(');
                        }
                        if (pos > 0) {
                            fr.readData =
                                localLayouts.translate(fr.readData.substring(0, pos - 1)) + " (" +
                                localLayouts.translate(fr.readData.substring(pos + 1, fr.readData.length() - 1)) + ")";
                        }
                        else {
                            // Names with no valid "(...)" suffix are translated as a whole.
                            fr.readData = localLayouts.translate(fr.readData);
                        }
                    }
                    return true;
                }
                ++count;
                // Skips the layout's contents so the next tag read is the next sibling.
                fr.skipScopeOfTag(dFile);
            }
            else fr.skipScopeOfTag(dFile);
        }

        // Reached when the data runs out before layoutIndex layouts have been seen.
        return false;
    }

    public boolean getLayoutName(fileReader fr, int layoutIndex) {
        return getLayoutName(fr, layoutIndex, false);
    }

    /**
     * Returns the first "nd" value directly inside the game scope, 0 when there is none, and 0
     * also when the value does not parse.
     */
    public int getNumDecks(fileReader fr) {
        fileString dFile;

        dFile = getReferenceToEntry(fr);
        if (dFile == null) return 0;

        while (true) {
            if (!fr.readNextTag(dFile)) break;
            if (fr.readTag == fileString.kIntEndTag) break;

            if (fr.readTag == kTagNumDecks) return fr.readDataAsInt(0);
            else fr.skipScopeOfTag(dFile);
        }

        return 0;
    }

    /**
     * Only top-level tags are checked. The same "sd" tag inside a pile layout, such as the "sd-90"
     * spread direction in the Klondike data, sits in a skipped scope and does not count.
     */
    public boolean getSeparateDecks(fileReader fr) {
        fileString dFile;

        dFile = getReferenceToEntry(fr);
        if (dFile == null) return false;

        while (true) {
            if (!fr.readNextTag(dFile)) break;
            if (fr.readTag == fileString.kIntEndTag) break;

            if (fr.readTag == kTagSeparateDecks) return true;
            else fr.skipScopeOfTag(dFile);
        }

        return false;
    }

    /**
     * Tries each layout name in turn. Every getLayoutName call rescans from the start of the
     * entry, so the cost grows with the square of the number of layouts. An empty name, or a name
     * that matches nothing, gives -1.
     */
    public int getLayoutIndex(fileReader fr, String layoutName) {
        int i;

        if (layoutName.length() == 0) return -1;

        for (i = 0; i < numberOfLayouts; ++i) {
            if (getLayoutName(fr, i) == true && fr.readDataLength != 0 && layoutName.equals(fr.readData)) return i;
        }
        return -1;
    }

    /**
     * Copies either the pro set or the regular set of six stats into s.
     */
    public void getStatistics(stats s, boolean getProStats) {

        // read preferences

        readPreferences();

        // get stats

        if (getProStats == true) {
            s.bestScoreCards = statProScoreCards;
            s.bestScoreMoves = statProScoreMoves;
            s.bestScoreTime = statProScoreTime;
            s.bestScoreWon = statProScoreWon;
            s.bestMoves = statProMoves;
            s.bestTime = statProTime;
        }
        else {
            s.bestScoreCards = statBestScoreCards;
            s.bestScoreMoves = statBestScoreMoves;
            s.bestScoreTime = statBestScoreTime;
            s.bestScoreWon = statBestScoreWon;
            s.bestMoves = statBestMoves;
            s.bestTime = statBestTime;
        }
    }

    /**
     * A null s clears the chosen set; otherwise the set is replaced with s's values. Prefs are
     * written only when something actually changed, so repeated identical updates cost no store
     * write.
     */
    public void setStatistics(stats s, boolean setProStats) {

        // read preferences

        readPreferences();

        // set stats

        if (s == null) {
            if (setProStats == true) {
                // Skips the clear and the write when the set is already all zero or false.
                if (
                    statProScoreCards == 0 && statProScoreMoves == 0 && statProScoreTime == 0 && statProScoreWon == false &&
                    statProMoves == 0 && statProTime == 0
                ) {
                    return; // no changes
                }
                statProScoreCards = 0;
                statProScoreMoves = 0;
                statProScoreTime = 0;
                statProScoreWon = false;
                statProMoves = 0;
                statProTime = 0;
            }
            else {
                if (
                    statBestScoreCards == 0 && statBestScoreMoves == 0 && statBestScoreTime == 0 && statBestScoreWon == false &&
                    statBestMoves == 0 && statBestTime == 0
                ) {
                    return; // no changes
                }
                statBestScoreCards = 0;
                statBestScoreMoves = 0;
                statBestScoreTime = 0;
                statBestScoreWon = false;
                statBestMoves = 0;
                statBestTime = 0;
            }
            writePreferences();
        }

        else {
            if (setProStats == true) {
                // Every one of the six values must match for the update to be skipped; one
                // difference rewrites them all.
                if (
                    statProScoreCards == s.bestScoreCards &&
                    statProScoreMoves == s.bestScoreMoves &&
                    statProScoreTime == s.bestScoreTime &&
                    statProScoreWon == s.bestScoreWon &&
                    statProMoves == s.bestMoves &&
                    statProTime == s.bestTime
                ) {
                    return; // no changes
                }
                statProScoreCards = s.bestScoreCards;
                statProScoreMoves = s.bestScoreMoves;
                statProScoreTime = s.bestScoreTime;
                statProScoreWon = s.bestScoreWon;
                statProMoves = s.bestMoves;
                statProTime = s.bestTime;
            }
            else {
                if (
                    statBestScoreCards == s.bestScoreCards &&
                    statBestScoreMoves == s.bestScoreMoves &&
                    statBestScoreTime == s.bestScoreTime &&
                    statBestScoreWon == s.bestScoreWon &&
                    statBestMoves == s.bestMoves &&
                    statBestTime == s.bestTime
                ) {
                    return; // no changes
                }
                statBestScoreCards = s.bestScoreCards;
                statBestScoreMoves = s.bestScoreMoves;
                statBestScoreTime = s.bestScoreTime;
                statBestScoreWon = s.bestScoreWon;
                statBestMoves = s.bestMoves;
                statBestTime = s.bestTime;
            }
            writePreferences();
        }
    }

    /**
     * Stats count as existing when any of the six values in the chosen set is nonzero or true.
     */
    public boolean statisticsExist(boolean getProStats) {
        readPreferences();
        if (getProStats == true) {
            if (
                statProScoreCards == 0 && statProScoreMoves == 0 && statProScoreTime == 0 && statProScoreWon == false &&
                statProMoves == 0 && statProTime == 0
            ) {
                return false;
            }
        }
        else {
            if (
                statBestScoreCards == 0 && statBestScoreMoves == 0 && statBestScoreTime == 0 && statBestScoreWon == false &&
                statBestMoves == 0 && statBestTime == 0
            ) {
                return false;
            }
        }
        return true;
    }

    public int getRating() {
        readPreferences();
        return rating;
    }

    /**
     * The write happens only on a change, and a rating of 0 is then left out of the stored block.
     */
    public void setRating(int newRating) {
        readPreferences();
        if (rating == newRating) return;
        rating = newRating;
        writePreferences();
    }

    public boolean getRulesHaveBeenSeen() {
        readPreferences();
        return rulesHaveBeenSeen;
    }

    /**
     * Like setRating, this writes only on a change; false is stored by leaving out the tag.
     */
    public void setRulesHaveBeenSeen(boolean seen) {
        readPreferences();
        if (rulesHaveBeenSeen == seen) return;
        rulesHaveBeenSeen = seen;
        writePreferences();
    }

    public boolean getGameIsOwned() {

        // read preferences

        readPreferences();

        // return owned

        return gameIsOwned;
    }

    /**
     * Changes only the in-memory flag; gameIsOwned is not among the values writePreferences
     * stores. It returns false for parents, for no change, and for un-owning a default game.
     */
    public boolean setGameIsOwned(boolean isOwned) {

        // not parent

        if (isParent) return false;

        // read preferences

        readPreferences();

        // test parms

        if (gameIsOwned == isOwned) return false;
        // gameIsDefault reflects the last gameIsFree result, which readPreferences refreshes only
        // when a stored block is found.
        if (gameIsDefault == true && isOwned == false) return false;

        // return owned

        gameIsOwned = isOwned;
        return true;
    }

    /**
     * Rebuilds g's whole layout, rules and piles, from the game data using the active layout,
     * after fully resetting it. It returns false when the data cannot be reached or any check
     * fails.
     */
    public boolean applyGame(solitaireGame g) {

        // read preferences

        readPreferences();

        // get reference to game data

        fileReader fr = new fileReader();
        // The reader is left positioned just past the game's opening tag, which is where
        // readDataGame expects to start.
        fileString dFile = getReferenceToEntry(fr);
        boolean success = false;

        // read data

        if (dFile != null) {
            g.gameLayout.reset(false);
            success = readDataGame(dFile, fr, g, activeLayout, false);
        }

        // return success

        fr.dispose();
        return success;
    }

    /**
     * Like applyGame, but it reads only geometry for the active layout. The layout is reset with
     * true and readDataGame runs in layout-only mode, so the game's rules and piles stay as they
     * were.
     */
    public boolean applyLayout(solitaireGame g) {

        // read preferences

        readPreferences();

        // get reference to game data

        fileReader fr = new fileReader();
        fileString dFile = getReferenceToEntry(fr);
        boolean success = false;

        // read data

        if (dFile == null) {
            success = false;
        }
        else {
            g.gameLayout.reset(true);
            success = readDataGame(dFile, fr, g, activeLayout, true);
        }

        // return success

        fr.dispose();
        return success;
    }

    ////////////////////////////////////////////////////////////
    // private methods
    ////////////////////////////////////////////////////////////

    private fileString getReferenceToEntry(fileReader fr) {

        // check data pos

        if (dataFile == null) return null;
        // Positions fr at this game's opening tag and reads it, so fr.readData holds the game name
        // and the reader sits inside the game scope. It returns null with no data, with dataPos at
        // or past the end, or when no tag can be read.
        if (dataFile.getLength() <= dataPos) return null;

        // get data

        fr.setReadPosition(dataPos);
        if (!fr.readNextTag(dataFile)) return null;
        return dataFile;
    }

    private void writePreferences() {
        // Normal writes always replace the stored block under the plain key.
        writePreferences(false);
    }

    /**
     * With backup set, copies the block already stored under the game's key to key+"_bu", but only
     * if that backup does not exist yet, so the first saved copy is the one kept. Otherwise it
     * builds and stores a fresh block with a checksum.
     */
    private void writePreferences(boolean backup) {

        // write prefs

        if (isParent) return;

        // Marking prefs as read stops a later readPreferences from loading the stored block over
        // values this object already holds.
        prefsHaveBeenRead = true;

        fileReader nameReader = new fileReader();
        if (!getEntryName(nameReader)) {
            nameReader.dispose();
            return;
        }

        // Uses the same normalization as readPreferences, so reads and writes use the same key.
        String key = nameReader.readData;
        key = key.toLowerCase();
        key = key.replace(' ', '_');
        key = key.replace("'", "");
        key = key.replace(".", "");
        nameReader.dispose();

        fileString prefFile = new fileString();

        // copy stored prefs to the backup key if no backup exists yet

        if (backup) {
            // With nothing stored under the key there is nothing to back up.
            boolean found = myPrefs.readFileString(key, prefFile);
            if (!found) {
                prefFile.dispose();
                return;
            }
            String backupKey = key + "_bu";
            found = myPrefs.prefExists(backupKey);
            if (!found) {
                myPrefs.writeFileString(backupKey, prefFile);
            }
            prefFile.dispose();
            return;
        }

        // write data

        prefFile.writeTag(kTagPreferences, '[');
        // The checksum starts here, just after the opening tag, which is the same point
        // readPreferences records as verifyPos.
        int verifyPos = prefFile.getWritePosition();

        // get active layout

        fileReader active = new fileReader();
        // The layout is saved by name, in quotes, so readPreferences can look it up with
        // getLayoutIndex; if no name is found, the tag is left out.
        if (getLayoutName(active, activeLayout)) {
            prefFile.writeTagWithString(kTagActiveLayout, '\"' + active.readData + '\"', ' ');
        }
        active.dispose();

        prefFile.writeTagWithInt(kTagStatBestScoreCards, statBestScoreCards, ' ');
        prefFile.writeTagWithInt(kTagStatBestScoreMoves, statBestScoreMoves, ' ');
        prefFile.writeTagWithDouble(kTagStatBestScoreTime, statBestScoreTime, ' ');
        // Flags are written as bare tags only when true; readPreferences treats their presence as
        // true.
        if (statBestScoreWon == true) prefFile.writeTag(kTagStatBestScoreWon, ' ');
        prefFile.writeTagWithInt(kTagStateBestMoves, statBestMoves, ' ');
        prefFile.writeTagWithDouble(kTagStatBestTime, statBestTime, ' ', 2);
        prefFile.writeTagWithInt(kTagStatProScoreCards, statProScoreCards, ' ');
        prefFile.writeTagWithInt(kTagStatProScoreMoves, statProScoreMoves, ' ');
        prefFile.writeTagWithDouble(kTagStatProScoreTime, statProScoreTime, ' ');
        if (statProScoreWon == true) prefFile.writeTag(kTagStatProScoreWon, ' ');
        prefFile.writeTagWithInt(kTagStateProMoves, statProMoves, ' ');
        prefFile.writeTagWithDouble(kTagStatProTime, statProTime, ' ', 2);
        // A rating of 0 is not written, and readPreferences then leaves the rating at its current
        // value.
        if (rating != 0) prefFile.writeTagWithInt(kTagRating, rating, ' ');
        if (rulesHaveBeenSeen) prefFile.writeTag(kTagRulesSeen, ' ');

        // Hashes everything written after verifyPos. The checksum tag is written after this, so it
        // is not included in its own sum, matching the span readPreferences recomputes.
        int checksum = prefFile.obtainChecksum(verifyPos, prefFile.getWritePosition(), null);
        prefFile.writeTagWithInt(kTagChecksum, checksum, ' ');

        prefFile.writeEndTag();

        // store data

        myPrefs.writeFileString(key, prefFile);
        prefFile.dispose();
    }

    ////////////////////////////////////////////////////////////
    // class methods
    ////////////////////////////////////////////////////////////

    public static void classSetLanguage(String lang, String shortLang) {

        // reset language

        if (localGames == null) {
            // Each table is loaded from its file only the first time; later calls only switch the
            // language.
            myFile file = new myFile("[APP_DATA]/local/", "local-sol-games.local.txt");
            file.loadTextFromFile();
            fileString fString = new fileString();
            fString.copyFromFile(file);
            file.dispose();
            localGames = new localize(fString);
        }

        if (localLayouts == null) {
            myFile file = new myFile("[APP_DATA]/local/", "local-sol-layouts.local.txt");
            file.loadTextFromFile();
            fileString fString = new fileString();
            fString.copyFromFile(file);
            file.dispose();
            localLayouts = new localize(fString);
        }

        // Both tables must exist here, which the two loads above ensure on the first call.
        localGames.setLanguage(lang, shortLang);
        localLayouts.setLanguage(lang, shortLang);
    }

} // gameEntry
