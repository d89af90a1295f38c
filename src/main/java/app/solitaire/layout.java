/*
 * Holds the whole state of one solitaire game: its piles and cards, rule flags derived from the
 * pile definitions, the layout geometry, and the logic that deals, tops up, auto-plays and checks
 * where cards may be dropped. A game is built with addPile, then prepGameDef derives index ranges
 * and preference flags, dealToPiles fills the piles, and repositionLayout turns anchors into
 * coordinates through calculateDimensions, getLocationX/Y and calculateMaxSpread. After each
 * change, processStateChange refreshes the empty flags, transit counts and every card's canMove
 * (through findDropPile), then recomputes the auto-foundation ranges that findDropPile and
 * cardCanReachFoundation read. doAutoPlay runs timed flips and moves with the same search, and
 * resizing is animated by takeSnapshot, animateFromSnapshot and processFrame.
 */
package app.solitaire;

import rendering.platform.myRandom;

public class layout {

    // Set by findAutoFoundationRange
    private int[] deadZoneLo = new int[4];
    private int[] deadZoneHi = new int[4];

    /**
     * Multiplying degrees by this gives radians; the methods below write the same factor as a
     * literal.
     */
    private static final double kMathDegreesToRadian = (Math.PI / 180);

    /**
     * Purpose of a findDropPile search. any returns the first valid pile. autoMove, demoPlay,
     * autoFoundation and foundationOnly count as automatic play, which never picks the desired
     * pile and ranks candidates by preference. closest picks the valid pile nearest the dragged
     * pile. max is a sentinel.
     */
    public enum dropTypes {
        any,
        closest,
        autoMove,
        demoPlay,
        autoFoundation,
        foundationOnly,
        max

    }

    /**
     * Cached because Enum.values() builds a new array on every call.
     */
    private static final dropTypes[] dropTypes_values = dropTypes.values();

    /**
     * Phase of the layout, stored in stateType; max is the out-of-range result of
     * convertIntToStateType.
     */
    public enum stateTypes {
        none,
        deal,
        cardMove,           // One card is moving
        cardFlip,
        cardMoveFlip,
        redeal,
        shift,
        chooseBaseRank,
        autoPlay,
        max
    }

    public static int convertStateTypeToInt (stateTypes type) {
        return (type.ordinal());
    }

    /**
     * Maps a stored ordinal back to a state; any value outside 0..max-1, such as -1 or 9, yields
     * max instead of throwing. stateTypes_values is declared further down, which is fine because
     * static fields are set before any call can run.
     */
    public static stateTypes convertIntToStateType (int   type) {
        return ( (type >= 0 && type < stateTypes.max.ordinal()) ? stateTypes_values[type] : stateTypes.max);
    }

    private static final stateTypes[] stateTypes_values = stateTypes.values();


    /**
     * Four 52-card decks, so kMaxNumberOfDecks is 208 / 52 = 4, the same bound setNumberOfDecks
     * clamps to. pileArray and cardArray are preallocated to these sizes, and only the first
     * numberOfPiles and numberOfCards slots are in use.
     */
    public static final int kMaxNumberOfCards = 208;
    public static final int kMaxNumberOfDecks = kMaxNumberOfCards / 52;

    public static final int kMaxNumberOfPiles = 76;


    public String layoutName;
    public customRules customRule;

    /**
     * Cached enum array for convertIntToCustomRule; customRules is the nested enum declared near
     * the end of the class.
     */
    private static final customRules[] customRules_values = customRules.values();

    /**
     * Extra rule applied on top of customRule; findDropPile uses glencoe and laggardLady to decide
     * when empty foundations may be started.
     */
    public enum secondaryRules {
        none,
        glencoe,
        laggardLady,
        max
    }

    public static int convertSecondaryRuleToInt (secondaryRules secondary) {
        return (secondary.ordinal());
    }

    /**
     * Out-of-range ordinals such as 3 or -1 map to max.
     */
    public static secondaryRules convertIntToSecondaryRule (int ordinal) {
        return ((ordinal >= 0 && ordinal < secondaryRules.max.ordinal()) ? secondaryRules_values[ordinal] : secondaryRules.max);
    }

    private static final secondaryRules[] secondaryRules_values = secondaryRules.values();

    public secondaryRules secondaryRule;

    /**
     * Rank value, 0..12, that foundations start from; card.normalizeRankValue measures ranks
     * relative to it. A negative value means the base is still undecided. dealToPiles then sets it
     * from the first card dealt to a foundation, and findDropPile, doTopUp and
     * findAutoFoundationRange each treat that case specially.
     */
    public int baseRank;
    /**
     * Set together with baseRank by setBaseRankViaValue through card.getAntibaseValue; a full
     * reset pairs 0 with 12.
     */
    public int antiBaseRank;


    /**
     * setNumberOfSuits keeps this at 1, 2 or 4; it is passed to the pile sequence checks.
     */
    public int numberOfSuits;
    public int numberOfDecks;
    public int numberOfCards;
    /**
     * Count of live entries at the front of pileArray; addPile hands out indices in order and
     * refuses more than kMaxNumberOfPiles.
     */
    public int numberOfPiles;

    /**
     * Scales the card margin in calculateDimensions. The margin fraction is messyFactor * 0.11 +
     * 0.04, so the default 0.5 gives 0.095 of the card diagonal.
     */
    public double messyFactor;
    /**
     * Optional seeded generator; when it is null, randomInt falls back to myRandom's class-wide
     * generator.
     */
    public myRandom randomGen;

    // Layout and animation    -------------------------------------------------------------
    public stateTypes stateType;
    /**
     * Length and countdown of the current resize animation. processFrame interpolates between the
     * snapshot size and the current size by 1 - remaining / duration, and stops once remaining
     * reaches 0.
     */
    private double animTimeDuration;
    private double animTimeRemaining;

    /**
     * Layout extent measured in padded card sizes along each axis; calculateDimensions turns it
     * into radii. A full reset sets 3 by 3.
     */
    public double layoutWidth;
    public double layoutHeight;

    /**
     * Cross terms: layoutWidthViaY adds that many padded card heights to the width, and
     * layoutHeightViaX adds that many padded card widths to the height.
     */
    public double layoutWidthViaY;
    public double layoutHeightViaX;

    // Previous values, used in animations where needed
    private double animPreviousWidth;
    /**
     * Copied from the four layout sizes by takeSnapshot. animateFromSnapshot sets the geometry
     * back to these values, and processFrame moves it toward the current sizes.
     */
    private double animPreviousHeight;
    private double animPreviousWidthViaY;
    private double animPreviousHeightViaX;

    /**
     * Half-extents of the layout in normalized units. The longer side is always 1.0 and the other
     * keeps the aspect ratio; radiusLayoutDiagonal is their hypotenuse.
     */
    public double radiusLayoutX;
    public double radiusLayoutY;
    public double radiusLayoutDiagonal;
    /**
     * Range in which a pile centre may sit so that one card plus two margins still fits inside the
     * layout; getLocationX and getLocationY measure left, right, top and bottom anchors from it.
     */
    private double radiusAnchorX;
    private double radiusAnchorY;

    /**
     * Card and margin sizes in layout units, set by calculateDimensions. radiusCardAndMarginX/Y is
     * one card slot, and anchor positions advance by twice that per unit.
     */
    public double radiusMarginX;
    public double radiusMarginY;
    public double radiusCardX;
    public double radiusCardY;
    public double radiusCardDiagonal;
    /**
     * The larger of radiusCardX and radiusCardY; repositionLayout copies it to every card.
     */
    public double cardScale;
    public double radiusCardAndMarginX;
    public double radiusCardAndMarginY;

    /**
     * Z offsets scaled by the card diagonal: 0.007, 0.014, 0.2 and 0.5 of it. processFrame
     * switches depthCard between 0.2 and 0.05 depending on whether a drag is in progress.
     */
    public double depthPlaceHolder;
    public double depthShadow;
    public double depthCard;
    public double depthDragPile;

    /**
     * Index of the last endGame pile seen by prepGameDef, or -1.
     */
    public int endGameIndex;

    /**
     * Cleared by processStateChange while any pile of the stock's redealFrom type still needs
     * shifting under a shiftTopToBottom redeal.
     */
    public boolean doneShifting;

    // Piles and cards    ----------------------------------------------------------------
    // The game cards and their containers.
    public pile[] pileArray;
    /**
     * Both arrays are filled once in the constructor, each element built from its index; later
     * code only resets and reuses them.
     */
    public card[] cardArray;
    /**
     * cardOrder lists card indices sorted by renderLocationZ, and cardOrderReverse is its inverse,
     * so cardOrderReverse[cardOrder[i]] == i must hold after every change. determineCardOrder and
     * changeCardOrder keep the two in step, and pointToCard treats the end of cardOrder as the
     * top.
     */
    public int[] cardOrder;
    public int[] cardOrderReverse;

    /**
     * Countdown in seconds before doAutoPlay may act again. Each flip or move adds 0.2; passing
     * timeDelta -1, or finding nothing to do, sets it back to 0.2.
     */
    private double autoPlayTime;

    /**
     * When set, prepGameDef links each pile to up to two later piles anchored within 0.749 units
     * of it, and doAutoPlay will not flip a pile while a linked pile holds cards.
     */
    public boolean overlappingPiles;
    /**
     * Set by prepGameDef when the deal entries use up every card.
     */
    public boolean dealPileAlwaysEmpty;
    /**
     * On the first deal, gives each pile its whole target at once instead of one card per pass.
     */
    public boolean dealEntirePiles;
    /**
     * Under kingsWay, a waste card can move only while this is true.
     */
    public boolean topWasteIsFromStock;

    /**
     * Grace-move flag read by the laBelleLucie and brigade rules; once it is true, those
     * relaxations stop applying.
     */
    public boolean graceUsed;

    // Index range and empty state of each kind of pile.

    public boolean tableauAllEmpty;             // Are all tableaus empty?
    public boolean tableauHasEmpty;             // Is there at least one tableau pile empty?
    /**
     * First and last pile index of each type, found by prepGameDef, or -1 when the type is absent.
     * Piles of other types may sit between the two ends, so loops over a range still check
     * pileType. The AllEmpty and HasEmpty flags are refreshed by processStateChange.
     */
    public int tableauIndex1;
    public int tableauIndex2;

    public boolean reserveAllEmpty;
    public boolean reserveHasEmpty;
    public int reserveIndex1;
    public int reserveIndex2;

    public boolean wasteAllEmpty;
    public boolean wasteHasEmpty;
    public int wasteIndex1;
    public int wasteIndex2;

    public boolean stockAllEmpty;
    public boolean stockHasEmpty;
    public int stockIndex1;
    public int stockIndex2;

    public boolean foundationAllEmpty;
    public boolean foundationHasEmpty;
    public int foundationIndex1;
    public int foundationIndex2;

    public boolean auxiliaryAllEmpty;
    public boolean auxiliaryHasEmpty;
    public int auxiliaryIndex1;
    public int auxiliaryIndex2;

    /**
     * Counted by processStateChange and passed to canPlayToPile and canPlayFromPile. A transit
     * pile that builds by rank and suit with no card limit counts as a pile; any other transit
     * pile counts as a cell.
     */
    public int transitNumCells;
    public int transitNumPiles;

    /**
     * Auto-play and hint preferences derived by prepGameDef from the pile rules; findDropPile and
     * doAutoPlay read them to choose between moves that are otherwise equal.
     */
    private boolean tableauBuilds2Ways;
    private boolean favorFromReserve;
    private boolean favorBuildDown;
    private boolean favorSameSuit;
    private boolean favorLongestPile;
    private boolean foundationSetKtoA;

    /**
     * twoFoundationSets: with more than one deck, foundations differ in buildEmpty.
     * halfFoundations: four foundations with two decks, where ranks on a wrapping foundation that
     * already holds 13 or more cards are counted from 13 up.
     */
    private boolean twoFoundationSets;
    public boolean halfFoundations;


    /**
     * fullSequences is set by prepGameDef when any pile plays to full sequences.
     */
    public boolean fullSequences;
    public boolean separateDecks;

    /**
     * noAutoPlay is forced on by prepGameDef when there are no foundations; noMoreTopUp stops
     * slyFox top-ups once its waste has cards.
     */
    public boolean noHint;
    public boolean noMoreTopUp;
    public boolean noAutoPlay;

    public int selectedCard1;
    public int selectedCard2;
    public int flipDestCount;

    /**
     * Move and time counters, zeroed on a full reset.
     */
    public int numberOfMoves;
    public double numberOfSeconds;


    /**
     * Allocates every pile and card slot once. reset must come last because it calls reset on each
     * of those objects.
     */
    public layout() {
        pileArray = new pile[kMaxNumberOfPiles];
        for (int ii = 0; ii < kMaxNumberOfPiles; ++ii) {pileArray[ii] = new pile(ii); }

        cardArray = new card[kMaxNumberOfCards];
        for (int ii = 0; ii < kMaxNumberOfCards; ++ii) {cardArray[ii] = new card(ii); }

        cardOrder        = new int[kMaxNumberOfCards];
        cardOrderReverse = new int[kMaxNumberOfCards];

        layoutName = null;
        randomGen = null;
        messyFactor = 0.5;

        reset(false);
    }

    public static int convertCustomRuleToInt (customRules rule) {
        return (rule.ordinal());
    }

    /**
     * Same pattern as the other converters: ordinals outside 0..max-1 give customRules.max.
     */
    public static customRules convertIntToCustomRule (int ordinal) {
        return ((ordinal >= 0 && ordinal < customRules.max.ordinal()) ? customRules_values[ordinal] : customRules.max);
    }


    // Uses the layout's own generator when it has one, otherwise the
    //  static generator of myRandom.
    private int randomInt(int bound) {

        if (randomGen != null) { return(randomGen.randomInt(bound)); }
        else                   { return(myRandom.classRandomInt(bound)); }
    }

    // Card radius plus margin along X, as seen at the given angle in degrees.
    private double visualCardRadiusX(double angle) {

        // Wraps the angle into -180..180, so 270 becomes -90. Within 45 degrees of horizontal the
        // card shows its width along X; nearer vertical, at 90 for example, it shows its height,
        // so the Y radius is returned.
        while (angle >  180) { angle -= 360; }
        while (angle < -180) { angle += 360; }

        // Three conditions when card width radius field is used.
        return(((angle <   45 && angle > -45) || (angle >  135) || (angle < -135)) ? radiusCardAndMarginX : radiusCardAndMarginY);
    }

    // Card radius plus margin along Y, as seen at the given angle in degrees.
    private double visualCardRadiusY(double angle) {

        // Mirror of visualCardRadiusX: at 0 or 180 degrees the height lies along Y, and at 90 the
        // width does.
        while (angle >  180) { angle -= 360; }
        while (angle < -180) { angle += 360; }

        // Three conditions when card height  radius field is used.
        return(((angle <   45 && angle > -45) || (angle >  135) || (angle < -135)) ? radiusCardAndMarginY : radiusCardAndMarginX);
    }

    // find range corresponding to auto-foundation piles.
    // Will set deadzone to 26 (unbelievably high) and -26 (unbelievably low)
    //  if inappropriate for auto-foundation to be enabled.
    private void findAutoFoundationRange () {

        int ii, jj;
        int incr, builtW;
        int suit;
        int pileIndex;
        boolean restrict;
        // Per-suit work arrays. suitCount assigns suits to empty foundations, minBuilt holds the
        // lowest next rank any up-building foundation of the suit needs, and maxBuilt holds the
        // highest next rank any down-building one needs.
        int[] suitCount  = new int[4];
        int[] minBuilt   = new int[4];
        int[] maxBuilt   = new int[4];
        int   minEver = 13;
        int   maxEver = -1;

        // Need to know how often each suit is built upon.
        for (ii = 0; ii < 4; ++ii) {

            // Sentinels 26 and -26 lie outside any reachable normalized rank, so a suit without
            // such foundations never limits the range.
            minBuilt[ii] = (13 + 13);
            maxBuilt[ii] = (-13 - 13);
            suitCount[ii] = 0;
        }

        // Without a base rank, normalized ranks mean nothing, so the range is opened to every
        // rank.
        if (baseRank < 0)
        {
            for (ii = 0; ii < 4; ++ii) { deadZoneLo[ii] = (13 + 13);
                                         deadZoneHi[ii] = (-13 - 13); }

            return;
        }

        // Tally the suits already showing on foundation tops, so that empty foundations can be
        // given a suit below.
        if ((pileIndex = foundationIndex1) >= 0)
        {
            for ( ; pileIndex <= foundationIndex2; ++pileIndex) {

                jj = pileArray[pileIndex].numberOfCards;

                if (pileArray[pileIndex].pileType == pile.pileTypes.foundation &&
                        jj > 0) {
                    ++suitCount[pileArray[pileIndex].cardArray[jj - 1].valueSuit];
                }
            }
        }

        // Need to track restrictions on an auto-foundation style rank build.
        int upWrap   = 0;
        // Counts of non-foundation piles by build-suit rule. The first non-zero count, in the
        // order altSuit, altColor, sameColor, any, decides how suits share limits at the end.
        int downWrap = 0;
        int altColor = 0;
        int sameColr = 0;
        int suitConc = 0;   // Alternate suit
        int allSuits = 0;
        restrict = false;

        for (pileIndex = 0; pileIndex < numberOfPiles; ++pileIndex) {

            // Just track build restrictions for now with non-foundations.
            if (pileArray[pileIndex].pileType != pile.pileTypes.foundation) {

                if ( (pileArray[pileIndex].buildSuit == pile.buildSuitTypes.altColor)) {
                    ++altColor; }
                else if ( (pileArray[pileIndex].buildSuit == pile.buildSuitTypes.sameColor)) {
                    ++sameColr; }
                else if ( (pileArray[pileIndex].buildSuit == pile.buildSuitTypes.altSuit)) {
                    ++suitConc; }
                else if ( (pileArray[pileIndex].buildSuit == pile.buildSuitTypes.any)) {
                    ++allSuits; }
            }
            else {

                // -1 for an empty foundation, so with an increment of 1 its next needed rank is 0,
                // the base rank.
                builtW = -1;

                jj = pileArray[pileIndex].numberOfCards;

                if (jj > 0) {
                    suit   = pileArray[pileIndex].cardArray[jj - 1].valueSuit;
                    // The top card's rank relative to baseRank, via card.normalizeRankValue.
                    builtW = card.normalizeRankValue(pileArray[pileIndex].cardArray[jj - 1].valueRank, baseRank);

                    // A wrapping half foundation continues past thirteen cards.
                    if (halfFoundations && pileArray[pileIndex].buildWraps && jj > 13) {
                        builtW += 13; }
                }
                else {
                    // An empty foundation is counted as the least used suit.
                    suit = 0;
                    for (ii = 1; ii < 4; ++ii) {
                        if (suitCount[ii] < suitCount[suit]) {
                            suit = ii; }
                    }
                    ++suitCount[suit];
                }

                // Step of an up-building foundation; builtW + incr is the next rank it accepts.
                // For example, top rank 3 with upTwo needs 5.
                if ( (pileArray[pileIndex].buildRank == pile.buildRankTypes.upOne)) {
                    incr = 1; }
                else if ( (pileArray[pileIndex].buildRank == pile.buildRankTypes.upTwo)) {
                    incr = 2; }
                else if ( (pileArray[pileIndex].buildRank == pile.buildRankTypes.upThree)) {
                    incr = 3; }
                else if ( (pileArray[pileIndex].buildRank == pile.buildRankTypes.upFour)) {
                    incr = 4; }
                else { incr = 0; }

                if (incr != 0)
                {
                    ++upWrap;

                    if (suit >= 0 &&
                            pileArray[pileIndex].buildSuit == pile.buildSuitTypes.sameSuit) {
                        // Keep the suit's smallest next-needed rank, so the foundation that is
                        // furthest behind sets the suit's limit.
                        if (builtW + incr < minBuilt[suit]) {
                            minBuilt[suit] = (builtW + incr); }
                    }

                    // A same-color foundation also limits the coordinating suit.
                    else if (suit >= 0 &&
                            pileArray[pileIndex].buildSuit == pile.buildSuitTypes.sameColor) {
                        int suit2;
                        // suit ^ 2 pairs 0 with 2 and 1 with 3, the same pairing the sameColr
                        // branch below uses. Both suits take the new value only when it is below
                        // the smaller of their current values. For example, minBuilt 4 and 7 with
                        // a new value 3 sets both to 3; with a new value 5 neither changes.
                        suit2 = (suit ^ 2);
                        if (minBuilt[suit] < minBuilt[suit2]) {
                            if (builtW + incr < minBuilt[suit]) {
                                minBuilt[suit2] = minBuilt[suit] = (builtW + incr); }
                        }
                        else if (builtW + incr < minBuilt[suit2]) {
                            minBuilt[suit2] = minBuilt[suit] = (builtW + incr); }
                    }

                    else if ( (pileArray[pileIndex].buildSuit == pile.buildSuitTypes.any))
                    {
                        if (builtW + incr < minBuilt[suit]) {
                            minBuilt[suit] = (builtW + incr); }
                    }
                }

                // Down-building step; builtW - incr is the next rank wanted, and maxBuilt keeps
                // the largest such value per suit.
                if ( (pileArray[pileIndex].buildRank == pile.buildRankTypes.downOne)) {
                    incr = 1; }
                else if ( (pileArray[pileIndex].buildRank == pile.buildRankTypes.downTwo)) {
                    incr = 2; }
                else { incr = 0; }

                if (incr != 0)
                {
                    ++downWrap;

                    if (suit >= 0 &&
                            pileArray[pileIndex].buildSuit == pile.buildSuitTypes.sameSuit) {
                        if (builtW - incr > maxBuilt[suit]) {
                            maxBuilt[suit] = (builtW - incr); }
                    }

                    // A same-color foundation also limits the coordinating suit.
                    else if (suit >= 0 &&
                            pileArray[pileIndex].buildSuit == pile.buildSuitTypes.sameColor) {
                        int suit2;
                        suit2 = (suit ^ 2);
                        if (maxBuilt[suit] > maxBuilt[suit2]) {
                            if (builtW - incr > maxBuilt[suit]) {
                                maxBuilt[suit2] = maxBuilt[suit] = (builtW - incr); }
                        }
                        else if (builtW - incr > maxBuilt[suit2]) {
                            maxBuilt[suit2] = maxBuilt[suit] = (builtW - incr); }
                    }

                    else if ( (pileArray[pileIndex].buildSuit == pile.buildSuitTypes.any))
                    {
                        if (builtW - incr > maxBuilt[suit]) {
                            maxBuilt[suit] = (builtW - incr); }
                    }
                }
            }

            // Records whether any non-foundation pile restricts building by rank.
            if (pileArray[pileIndex].pileType != pile.pileTypes.foundation &&
                    pileArray[pileIndex].buildRank != pile.buildRankTypes.none &&
                    pileArray[pileIndex].buildRank != pile.buildRankTypes.any &&
                    !pileArray[pileIndex].buildFromStock) {
                restrict = true; }
        }

        // No non-foundation pile limits building by rank, so holding cards back gains nothing and
        // every rank is allowed.
        if (!restrict) {
            for (ii = 0; ii < 4; ++ii) { deadZoneLo[ii] = (13 + 13);
                                         deadZoneHi[ii] = (-13 - 13); }

            return;
        }

        // The range is also opened fully for mixed up and down foundations, for more than eight
        // up-building foundations with none building down, and for bakersDozen with at least 22
        // piles (12 + 4 + 2 + 4). None of this applies when foundations play to full sequences
        // (foundationSetKtoA).
        if (((upWrap != 0 && downWrap != 0) ||
                (upWrap > 8 && downWrap == 0) ||
                (customRule == layout.customRules.bakersDozen &&
                        numberOfPiles >= 12 + 4 + 2 + 4)) &&
                !foundationSetKtoA) {
            for (ii = 0; ii < 4; ++ii) { deadZoneLo[ii] = (13 + 13);
                                         deadZoneHi[ii] = (-13 - 13); }

            return;
        }

        // Example for suit 0: minBuilt {3, 5, 4, 6} gives min(5, 6, 4) + 1 = 5, so ranks up to 5
        // of suit 0 may go up automatically. The high side likewise takes the smallest maxBuilt of
        // the other three suits, minus one.
        if (suitConc > 0) {
            // Each suit takes the lowest values of the other three suits.
            minEver = minBuilt[1];
            if (minBuilt[3] < minEver) {
                minEver = minBuilt[3]; }
            if (minBuilt[2] < minEver) {
                minEver = minBuilt[2]; }
            deadZoneLo[0] = minEver + 1;

            maxEver = maxBuilt[1];
            if (maxBuilt[3] < maxEver) {
                maxEver = maxBuilt[3]; }
            if (maxBuilt[2] < maxEver) {
                maxEver = maxBuilt[2]; }
            deadZoneHi[0] = maxEver - 1;

            minEver = minBuilt[0];
            if (minBuilt[2] < minEver) {
                minEver = minBuilt[2]; }
            if (minBuilt[3] < minEver) {
                minEver = minBuilt[3]; }
            deadZoneLo[1] = minEver + 1;

            maxEver = maxBuilt[0];
            if (maxBuilt[2] < maxEver) {
                maxEver = maxBuilt[2]; }
            if (maxBuilt[3] < maxEver) {
                maxEver = maxBuilt[3]; }
            deadZoneHi[1] = maxEver - 1;

            minEver = minBuilt[1];
            if (minBuilt[3] < minEver) {
                minEver = minBuilt[3]; }
            if (minBuilt[0] < minEver) {
                minEver = minBuilt[0]; }
            deadZoneLo[2] = minEver + 1;

            maxEver = maxBuilt[1];
            if (maxBuilt[3] < maxEver) {
                maxEver = maxBuilt[3]; }
            if (maxBuilt[0] < maxEver) {
                maxEver = maxBuilt[0]; }
            deadZoneHi[2] = maxEver - 1;

            minEver = minBuilt[0];
            if (minBuilt[2] < minEver) {
                minEver = minBuilt[2]; }
            if (minBuilt[1] < minEver) {
                minEver = minBuilt[1]; }
            deadZoneLo[3] = minEver + 1;

            maxEver = maxBuilt[0];
            if (maxBuilt[2] < maxEver) {
                maxEver = maxBuilt[2]; }
            if (maxBuilt[1] < maxEver) {
                maxEver = maxBuilt[1]; }
            deadZoneHi[3] = maxEver - 1;
        }
        else if (altColor > 0) {
            // Alternate colours: suits 0 and 2 are limited by suits 1 and 3, and the other way
            // round. Each suit may then run at most two ranks ahead of its own partner. For
            // example, minBuilt {2, 4, 9, 5} gives deadZoneLo[2] = min(4, 5) + 1 = 5, and the cap
            // minBuilt[0] + 2 = 4 then lowers it to 4.
            minEver = minBuilt[1];
            if (minBuilt[3] < minEver) { minEver = minBuilt[3]; }
            deadZoneLo[0] = deadZoneLo[2] = minEver + 1;
            maxEver = maxBuilt[1];
            if (maxBuilt[3] < maxEver) { maxEver = maxBuilt[3]; }
            deadZoneHi[0] = deadZoneHi[2] = maxEver - 1;

            minEver = minBuilt[0];
            if (minBuilt[2] < minEver) { minEver = minBuilt[2]; }
            deadZoneLo[1] = deadZoneLo[3] = minEver + 1;
            maxEver = maxBuilt[0];
            if (maxBuilt[2] < maxEver) { maxEver = maxBuilt[2]; }
            deadZoneHi[1] = deadZoneHi[3] = maxEver - 1;

            // Caps against the same-colour partner suit: at most two ranks ahead on the low side
            // and two behind on the high side.
            if (deadZoneLo[0] > minBuilt[2] + 2) {
                                deadZoneLo[0] = minBuilt[2] + 2; }
            if (deadZoneLo[1] > minBuilt[3] + 2) {
                                deadZoneLo[1] = minBuilt[3] + 2; }
            if (deadZoneLo[2] > minBuilt[0] + 2) {
                                deadZoneLo[2] = minBuilt[0] + 2; }
            if (deadZoneLo[3] > minBuilt[1] + 2) {
                                deadZoneLo[3] = minBuilt[1] + 2; }

            if (deadZoneHi[0] < maxBuilt[2] - 2) {
                                deadZoneHi[0] = maxBuilt[2] - 2; }
            if (deadZoneHi[1] < maxBuilt[3] - 2) {
                                deadZoneHi[1] = maxBuilt[3] - 2; }
            if (deadZoneHi[2] < maxBuilt[0] - 2) {
                                deadZoneHi[2] = maxBuilt[0] - 2; }
            if (deadZoneHi[3] < maxBuilt[1] - 2) {
                                deadZoneHi[3] = maxBuilt[1] - 2; }
        }
        else if (sameColr > 0) {
            // Same colour: each pair, (0,2) and (1,3), shares one range set by the slower of the
            // two. For example, minBuilt[0] 6 and minBuilt[2] 3 give deadZoneLo 4 for both suits.
            minEver = minBuilt[0];
            if (minBuilt[2] < minEver) { minEver = minBuilt[2]; }
            maxEver = maxBuilt[0];
            if (maxBuilt[2] < maxEver) { maxEver = maxBuilt[2]; }
            deadZoneLo[0] = deadZoneLo[2] = minEver + 1;
            deadZoneHi[0] = deadZoneHi[2] = maxEver - 1;

            minEver = minBuilt[1];
            if (minBuilt[3] < minEver) { minEver = minBuilt[3]; }
            maxEver = maxBuilt[1];
            if (maxBuilt[3] < maxEver) { maxEver = maxBuilt[3]; }
            deadZoneLo[1] = deadZoneLo[3] = minEver + 1;
            deadZoneHi[1] = deadZoneHi[3] = maxEver - 1;
        }
        else
        {
            // Any suit builds: one range for all suits, from the overall lowest minBuilt and
            // highest maxBuilt. Starting from 13 and -1 means that with no foundation building up
            // the low bound is 14, and with none building down the high bound is -2.
            if (allSuits > 0) {
                minEver = 13;
                maxEver = -1;

                for (ii = 0; ii < 4; ++ii) {

                    if ((minBuilt[ii] < minEver)) {
                        minEver = minBuilt[ii]; }
                    if ((maxBuilt[ii] > maxEver)) {
                        maxEver = maxBuilt[ii]; }
                }

                for (ii = 0; ii < 4; ++ii) {

                    deadZoneLo[ii] = minEver + 1;
                    deadZoneHi[ii] = maxEver - 1;
                }
            } else {
                // No restricting build-suit was counted, so each suit keeps its own next-needed
                // ranks, widened by one.
                for (ii = 0; ii < 4; ++ii) {

                    deadZoneLo[ii] = minBuilt[ii] + 1;
                    deadZoneHi[ii] = maxBuilt[ii] - 1;
                }
            }
        }
    } // End of findAutoFoundationRange

    /**
     * Turns a layout size in padded card units into normalized radii for the layout, cards,
     * margins and anchor area, and into render depths. It reads only its arguments, messyFactor
     * and graphics' card aspect values. repositionLayout calls it with the current sizes and
     * processFrame with interpolated ones.
     */
    private void calculateDimensions(double radiusTableauX,
                                     double radiusTableauY,
                                     double radiusXMargins,
                                     double radiusYMargins) {


        double MARGIN_FRACT_Y;
        double radiusMarginDiagonal;
        double radiusWorkingDim1;
        double radiusWorkingDim2;
        double paddedDim1;
        double paddedDim2;

        // Card width and height proportions, read from graphics.
        radiusWorkingDim1 = graphics.cardAspectX;
        radiusWorkingDim2 = graphics.cardAspectY;

        // Margin as a fraction of the card diagonal: 0.04 with messyFactor 0, rising to 0.15 with
        // messyFactor 1.
        MARGIN_FRACT_Y         = messyFactor * 0.11 + 0.04;

        // For example, with aspect values 1.0 and 1.4 and messyFactor 0.5, the diagonal is about
        // 1.72 and the margin about 0.163.
        radiusMarginDiagonal = Math.sqrt(radiusWorkingDim1 * radiusWorkingDim1 + radiusWorkingDim2 * radiusWorkingDim2) * MARGIN_FRACT_Y;

        // Card dimensions including the margin.
        paddedDim1  = radiusWorkingDim1 + radiusMarginDiagonal;
        paddedDim2  = radiusWorkingDim2 + radiusMarginDiagonal;

        double layoutWidthX;
        double layoutHeightY;

        // Width = columns of padded card widths, plus one extra margin, plus layoutWidthViaY
        // padded card heights. With the numbers above, 7 columns and no cross term give 7 * 1.163
        // + 0.163, about 8.30.
        layoutWidthX = radiusTableauX           * paddedDim1 +   radiusMarginDiagonal +
                        paddedDim2 * radiusXMargins;

        layoutHeightY = radiusTableauY           * paddedDim2 +   radiusMarginDiagonal +
                         paddedDim1 * radiusYMargins;

        // The longer side of the layout gets a radius of 1.
        if (layoutWidthX >= layoutHeightY) {
            // The longer side is scaled to 1 and the shorter keeps the ratio; for example, 8.30 by
            // 5.0 gives radiusLayoutX 1.0 and radiusLayoutY about 0.60.
            radiusLayoutX = 1.0;
            radiusLayoutY = radiusLayoutX * layoutHeightY / layoutWidthX;
        }
        else {
            radiusLayoutY = 1.0;
            radiusLayoutX = radiusLayoutY * layoutWidthX / layoutHeightY;
        }

        // Each axis uses the scale factor radiusLayout / layoutWidth (or Height). Because the
        // ratio was preserved, the X and Y factors are equal; with 8.30 the factor is about 0.12,
        // so a card width of 1.0 becomes about 0.12.
        radiusCardX = radiusWorkingDim1 * radiusLayoutX / layoutWidthX;
        radiusCardY = radiusWorkingDim2 * radiusLayoutY / layoutHeightY;

        radiusMarginX = radiusMarginDiagonal * radiusLayoutX / layoutWidthX;
        radiusMarginY = radiusMarginDiagonal * radiusLayoutY / layoutHeightY;

        radiusCardAndMarginX = (radiusCardX + radiusMarginX);
        radiusCardAndMarginY = (radiusCardY + radiusMarginY);

        radiusLayoutDiagonal = Math.sqrt((radiusLayoutX * radiusLayoutX + radiusLayoutY * radiusLayoutY));

        radiusCardDiagonal = Math.sqrt((radiusCardX * radiusCardX + radiusCardY * radiusCardY));

        // Larger card dimension.
        cardScale = ((radiusCardX > radiusCardY) ? radiusCardX : radiusCardY);

        // Width and height of the layout's anchor/origin rectangle.
        radiusAnchorX = radiusLayoutX - radiusMarginX - radiusMarginX - radiusCardX;
        radiusAnchorY = radiusLayoutY - radiusMarginY - radiusMarginY - radiusCardY;

        // Depths are fixed fractions of the card diagonal.
        depthPlaceHolder = 0.007 * radiusCardDiagonal;
        depthShadow      = 0.014 * radiusCardDiagonal;

        // processFrame later replaces depthCard with 0.2 or 0.05 of the diagonal, depending on
        // whether a drag is in progress.
        depthCard        = 0.2 * radiusCardDiagonal;
        depthDragPile    = radiusCardDiagonal * 0.5;

    } // End of calculateDimensions

    /** Performs the Heads&Tails logic for redistributing cards automatically between reserve and tableau piles.
     *
     */
    private boolean doTopUpHeadsAndTails ( )
    {
        // Runs only for headsAndTails; doAutoTopUp sends that rule here instead of to the general
        // doTopUp.
        if ( customRule != customRules.headsAndTails ) {
            return false;
        }
        // Find the range of tableau piles and the range of reserve piles, plus some information to work out the orientation:
        double maxLocationY = -999999.0, minLocationY = 999999.0;
        // The bounding box of all reserve piles, empty or not, decides below whether the reserves
        // are laid out vertically or horizontally.
        double maxLocationX = -999999.0, minLocationX = 999999.0;
        int firstTableau = -1, lastTableau = -1;
        int firstReserve = -1, lastReserve = -1;
        for ( int p = 0 ; p < numberOfPiles ; p ++ ) {
            final pile source = pileArray [ p ];
            // We need to know the values of some essential facts about the layout:
            if ( source.pileType == pile.pileTypes.tableau && source.numberOfCards == 0 ) {
                // firstTableau..lastTableau covers only the empty tableaus found, but piles inside
                // that span that are non-empty or not tableaus are skipped again in the move loop.
                if ( firstTableau < 0 ) {
                    firstTableau = p;
                }
                lastTableau = p;
                continue;
            } else if ( source.pileType == pile.pileTypes.reserve ) {
                // Only reserves that still hold cards can be used as a source:
                if ( source.numberOfCards != 0 ) {
                    if ( firstReserve < 0 ) {
                        firstReserve = p;
                    }
                    lastReserve = p;
                }
                if ( source.locationX < minLocationX ) {
                    minLocationX = source.locationX;
                }
                if ( source.locationX > maxLocationX ) {
                    maxLocationX = source.locationX;
                }
                if ( source.locationY < minLocationY ) {
                    minLocationY = source.locationY;
                }
                if ( source.locationY > maxLocationY ) {
                    maxLocationY = source.locationY;
                }
            }
        }
        // If there are no reserves with cards then don't do anything,
        // or if there are no empty tableau columns then don't do anything...
        if ( firstTableau < 0 || firstReserve < 0 ) {
            return false;
        }
        // Vertical when reserves differ more in Y than in X; the distance used to pick a reserve
        // then follows that axis.
        boolean isVertical = ( ( maxLocationY - minLocationY ) > ( maxLocationX - minLocationX ) );

        // Zip along the tableaus...
        double deltaT = 0;
        // Each empty tableau takes the top card of one reserve, and deltaT staggers the animations
        // by 0.18 s per card.
        for ( int t = firstTableau ; t <= lastTableau ; t ++ ) {
            final pile destination = pileArray [ t ];
            if ( destination.pileType != pile.pileTypes.tableau || destination.numberOfCards != 0 ) {
                continue;
            }
            double bestDelta = 0;
            int bestSource = -1;
            for ( int c = firstReserve ; c <= lastReserve ; c ++ ) {
                final pile source = pileArray [ c ];
                if ( source.pileType == pile.pileTypes.reserve && source.numberOfCards != 0 ) {
                    double thisDelta;
                    if ( isVertical ) {
                        // For example, deltas 2.0, -0.5 and 0.3 pick 0.3: non-negative values beat
                        // negative ones, and then the smallest wins. If every delta is negative,
                        // the most negative one wins.
                        thisDelta = source.locationY - destination.locationY;
                    } else {
                        thisDelta = destination.locationX - source.locationX;
                    }
                    // Prefer a reserve with a non-negative offset, then the one with the smaller offset:
                    if ( bestSource == -1 || ( thisDelta >= 0 && bestDelta < 0 ) ||
                            ( !( thisDelta < 0 && bestDelta >= 0 ) && thisDelta < bestDelta ) ) {
                        bestDelta = thisDelta;
                        bestSource = c;
                    }
                }
            }
            // No reserve has any cards left:
            if ( bestSource < 0 ) {
                // Reserves can run dry part way through. The first empty tableau always gets a
                // card, because a non-empty reserve was found, so the method's true result always
                // means at least one move.
                break;
            }
            // The chosen reserve's top card moves with a fancy animation delayed by deltaT.
            pile source = pileArray [ bestSource ];
            // Move the card across, with style...
            destination.addCardToPile ( source.removeCardFromPile ( source.numberOfCards - 1, false ), true, true, card.animationTypes.fancy, null, deltaT );
            deltaT += 0.18;
        }
        // All done! Return true if we did anything...
        return true;
    }

    /** Process each frame of animation for the current layout.
     */
    public void processFrame ( double timeDelta, boolean dragging )
    {
        // Work out the depth of each card:
        depthCard = radiusCardDiagonal * ( dragging ? 0.2 : 0.05 );
        // Check for an animation update:
        if (animTimeRemaining == 0.0 ) {
            return; // Finished animating now.
        }
        if (timeDelta == 0.0 ) {
            return; // No time has passed.
        }
        animTimeRemaining -= timeDelta;
        if (animTimeRemaining < 0.0 ) {
            animTimeRemaining = 0.0;
        }
        // Fraction of the animation done: 0 at the start and 1 at the end. For example, duration
        // 0.5 s with 0.2 s left gives 0.6. Clamping the remaining time to 0 makes the last frame
        // land exactly on the target size.
        double multiplier = 1.0 - (animTimeRemaining / animTimeDuration );
        // If the previous layout dimension is different from the new dimension then process the new layout:
        if (animPreviousWidth != layoutWidth || animPreviousHeight != layoutHeight || animPreviousWidthViaY != layoutWidthViaY || animPreviousHeightViaX != layoutHeightViaX ) {
            double previousWidth = animPreviousWidth + ( ( layoutWidth - animPreviousWidth ) * multiplier );
            double previousHeight = animPreviousHeight + ( ( layoutHeight - animPreviousHeight ) * multiplier );
            double previousWidthViaY = animPreviousWidthViaY + ( ( layoutWidthViaY - animPreviousWidthViaY ) * multiplier );
            double previousHeightViaX = animPreviousHeightViaX + ( ( layoutHeightViaX - animPreviousHeightViaX ) * multiplier );
            calculateDimensions ( previousWidth, previousHeight, previousWidthViaY, previousHeightViaX );
            // Also update the depth of each card:
            depthCard = radiusCardDiagonal * ( dragging ? 0.2 : 0.05 );
        }
    }

    /** Saves the current layout dimensions and takes a snapshot of each pile in the layout.
     */
    public void takeSnapshot () {
        // Save off the previous layout in a snapshot:
        animPreviousWidth = layoutWidth;
        // Call this before changing layoutWidth and the related sizes: these copies are the
        // starting point that animateFromSnapshot and processFrame interpolate from.
        animPreviousHeight = layoutHeight;
        animPreviousWidthViaY = layoutWidthViaY;
        animPreviousHeightViaX = layoutHeightViaX;

        // Also pass the message onto the piles:
        for ( int p = 0 ; p < numberOfPiles ; p ++ ) {
            // Each pile records its own starting state, so animateFromSnapshot can move it from
            // there.
            pileArray [ p ].takeSnapshot ();
        }
    }

    /** Starts animating the layout itself and all the piles in it from the snapshot.
     *
     */
    public void animateFromSnapshot ( double timeToAnimate )
    {
        // Duration and countdown start equal, so processFrame's fraction starts at 0; with
        // timeToAnimate 0, processFrame does nothing.
        animTimeDuration = timeToAnimate;
        animTimeRemaining = timeToAnimate;

        for ( int p = 0 ; p < numberOfPiles ; p ++ ) {
            pileArray [ p ].animateFromSnapshot ( timeToAnimate );

        }
        // The geometry goes back to the snapshot size, and processFrame grows it toward the
        // current layout sizes frame by frame.
        calculateDimensions ( animPreviousWidth, animPreviousHeight, animPreviousWidthViaY, animPreviousHeightViaX );
    }

    /** Calculates the correct dimensions, spreads and locations of all the cards in the game layout.
     *
     */
    public void repositionLayout ( boolean animate ) {
        // Now work out where all the piles go. To do this, we need to work out how big the cards are:
        calculateDimensions ( layoutWidth, layoutHeight, layoutWidthViaY, layoutHeightViaX );

        // Make sure the cards are up-to-date with the correct scaling:
        for ( int c = 0 ; c < numberOfCards ; c ++ ) {
            // Each card keeps its own copy of the diagonal and scale, so both are refreshed here
            // after every recompute.
            cardArray [ c ].diagonalCardRadius = radiusCardDiagonal;
            cardArray [ c ].cardScale = cardScale;
        }

        // Define the card spaces for the different spread layouts (these work as a multiple of the card diagonal):
        double longCardSpace = radiusCardDiagonal * 5.0;
        // Spacings as multiples of the card diagonal. Long (5.0) caps a spread; short (0.7)
        // separates face-up cards; face-down is 0.3, or 0.7 under scorpion; close (0.007) and
        // stack (0.0035) offset stacked cards in depth; tiny (0.000001) barely separates cards in
        // arc and linear spreads.
        double shortCardSpace = radiusCardDiagonal * 0.7;
        double closeCardSpace = radiusCardDiagonal * 0.007;
        double stackCardSpace = radiusCardDiagonal * 0.0035;
        double tinyCardSpace = radiusCardDiagonal * 0.000001;
        double faceDownSpace = customRule == customRules.scorpion ? shortCardSpace : radiusCardDiagonal * 0.3;

        // A stack may use at most 0.9 of depthDragPile, which is 0.45 of the diagonal.
        double totalStackDepth = depthDragPile * 0.9;

        for ( int p = 0 ; p < numberOfPiles ; p ++ ) {
            pile target = pileArray [ p ];

            double stackCardDepth;
            // Stack depth per card. At 0.007 each, 52 cards reach 0.364 of the diagonal, under the
            // 0.45 cap, so the close spacing is kept; 104 cards would reach 0.728, so each gets
            // 0.45 / 104 instead. The value depends only on the card count, not on the pile.
            if ( numberOfCards * closeCardSpace > totalStackDepth ) {
                stackCardDepth = totalStackDepth / (double) numberOfCards;
            } else {
                stackCardDepth = closeCardSpace;
            }

            // Working copies of the anchor, so the rule adjustments below leave the pile's stored
            // anchor unchanged.
            double anchorLocX = target.anchorLocX;
            double anchorLocY = target.anchorLocY;

            // Customise certain things about the layout:
            if ( customRule == customRules.duchessOfLuynes && target.pileType == pile.pileTypes.waste && target.spreadType == pile.spreadTypes.linear && target.numberOfCards != 0 ) {
                // duchessOfLuynes: a non-empty linear waste is centred on the axis its cards
                // spread along.
                if ( target.spreadDirection == 0.0 || target.spreadDirection == 180.0 ) {
                    anchorLocX = 0;
                } else {
                    anchorLocY = 0;
                }
            }
            // Applies only when cards are more than 1.5 times as tall as wide and layoutWidthViaY
            // is set. The shift is two anchor units away from X = 0 plus 1.2 units in Y.
            if ( customRule == customRules.zodiac && radiusCardY > ( radiusCardX * 1.5 ) && layoutWidthViaY != 0 ) {
                // Move the stock and waste outwards and down:
                if ( target.pileType == pile.pileTypes.stock ) {
                    anchorLocX += ( anchorLocX < 0 ? -2.0 : 2.0 );
                    anchorLocY += 1.2;
                } else if ( target.pileType == pile.pileTypes.waste ) {
                    anchorLocX += ( anchorLocX < 0 ? -2.0 : 2.0 );
                    anchorLocY += 1.2;
                }
            }
            // Convert from the relative location to the actual location:
            target.locationX = target.hubX = getLocationX ( target.anchorPos, anchorLocX, target.anchorLocXViaY );
            target.locationY = target.hubY = getLocationY ( target.anchorPos, anchorLocY, target.anchorLocYViaX );
            if ( customRule == customRules.interregnum && target.pileType == pile.pileTypes.foundation && target.numberOfCards == 13 ) {
                // Offset a full foundation by a short card space:
                if ( target.spreadDirection == 0 ) {
                    target.locationX += shortCardSpace;
                } else {
                    target.locationY -= shortCardSpace;
                }
            }
            // Adjust positions based on the spoke coordinates defined:
            if ( target.spokeRadiusViaX != 0.0 || target.spokeRadiusViaY != 0.0 ) {
                // Spoke length in layout units: each unit of spokeRadiusViaX is one padded card
                // width (twice radiusCardAndMarginX), and likewise for Y. For example,
                // spokeRadiusViaX 1 at spokeDirection 90 moves the pile by 2 *
                // radiusCardAndMarginX along Y.
                double spokeRadius = ( target.spokeRadiusViaX * ( radiusCardAndMarginX + radiusCardAndMarginX )) + ( target.spokeRadiusViaY * ( radiusCardAndMarginY + radiusCardAndMarginY ));
                // Degrees to radians:
                double spokeRadians = target.spokeDirection * 0.017453292519943295;
                target.locationX += (Math.cos(spokeRadians) * spokeRadius );
                target.locationY += (Math.sin(spokeRadians) * spokeRadius );
                target.hubRadius = spokeRadius;
            }
            // When not animating, update the render location:
            if ( !animate ) {
                target.renderLocationX = target.locationX;
                target.renderLocationY = target.locationY;
            }
            // Set spread parameters:
            if ( target.spreadType != pile.spreadTypes.linear && target.spreadType != pile.spreadTypes.spreadRecent && target.spreadType != pile.spreadTypes.spread2 && target.spreadType != pile.spreadTypes.spread3 && target.spreadType != pile.spreadTypes.arcClockwise && target.spreadType != pile.spreadTypes.arcCounterClockwise && target.spreadType != pile.spreadTypes.arcCentered && target.spreadType != pile.spreadTypes.exponential ) {
                // Piles that do not spread get no spread length; their cards only step in depth.
                target.spreadLengthMax = target.spreadLengthFaceUp = target.spreadLengthFaceDown = 0;
                target.spreadDepthStack = stackCardDepth;
            } else {
                // Spreading piles: face-up cards step by the short space, or for gate reserves by
                // twice radiusCardAndMarginY. Face-down cards step by faceDownSpace, and limited
                // tableaus use 1.5 times the face-up step.
                target.spreadLengthMax = longCardSpace;
                target.spreadLengthFaceUp = ( customRule == customRules.gate && target.pileType == pile.pileTypes.reserve ? radiusCardAndMarginY * 2.0 : shortCardSpace );
                target.spreadLengthFaceDown = faceDownSpace;
                // spreadRecent, spread2 and spread3 stack their unspread cards like a stack pile;
                // exponential spreads use stackCardSpace, and the rest use a near-zero depth step.
                if ( target.spreadType == pile.spreadTypes.spreadRecent || target.spreadType == pile.spreadTypes.spread2 || target.spreadType == pile.spreadTypes.spread3 ) {
                    target.spreadDepthStack = stackCardDepth;
                } else if ( target.spreadType == pile.spreadTypes.exponential ) {
                    target.spreadDepthStack = stackCardSpace;
                } else {
                    target.spreadDepthStack = tinyCardSpace;
                }
                if ( customRule == customRules.limited && target.pileType == pile.pileTypes.tableau ){
                    target.spreadLengthFaceUp *= 1.5;
                }
            }
        }
        // Maximum spreads are computed only after every pile has its new location, because each
        // limit depends on where the other piles now are; calculateSpread then places the cards.
        calculateMaxSpread ( null );
        calculateSpread ( animate );
    }

    /** Calculate the maximum spread for the given pile based on the spread direction and the position of other piles that may be in the way.
     */
    public void calculateMaxSpread ( pile target )
    {
        // null means every pile, with one recursive call each.
        if ( target == null ) {
            // No target given, so update all the piles:
            for ( int p = 0 ; p < numberOfPiles ; p ++ ) {
                calculateMaxSpread ( pileArray [ p ] );
            }
            return;
        }
        if ( target.spreadType == pile.spreadTypes.stack ) {
            target.spreadLengthMax = 0;
            return;
        }
        // Dragged piles (and Fission tableaus) may spread across the whole layout:
        if ( target.isBeingDragged || ( customRule == customRules.fission && target.pileType == pile.pileTypes.tableau ) ) {
            // Half the shorter layout side minus a card diagonal, doubled. For example, radii 1.0
            // and 0.6 with diagonal 0.15 give 2 * (0.6 - 0.15) = 0.9.
            target.spreadLengthMax = ( radiusLayoutX < radiusLayoutY ? radiusLayoutX : radiusLayoutY ) - radiusCardDiagonal;
            target.spreadLengthMax *= 2.0;
            return;
        }
        // Work out the card spacing for different types:
        double shortCardSpace = radiusCardDiagonal * 0.7;
        double faceDownSpace = radiusCardDiagonal * 0.3;
        if ( customRule == customRules.gate && target.pileType == pile.pileTypes.reserve ) {
            shortCardSpace = radiusCardAndMarginY * 2.0;
        }
        double diagonalSize;
        // Collision radius: twice the shorter card dimension plus its margin.
        if ( radiusCardX < radiusCardY ) {
            diagonalSize = radiusCardX + radiusCardX + radiusMarginX;
        } else {
            diagonalSize = radiusCardY + radiusCardY + radiusMarginY;
        }
        // Floor for any result: twice the smaller margin.
        double safeSize = ( radiusMarginX < radiusMarginY ? radiusMarginX : radiusMarginY ) * 2.0;
        // Calculate the whole length of the direction:
        double spreadRadians = target.spreadDirection * 0.017453292519943295;
        // A ray from the pile along spreadDirection, long enough to cross the layout: twice the
        // longer radius, which is 2.0 because that radius is 1.
        double fullRadius = ( radiusLayoutX > radiusLayoutY ? radiusLayoutX : radiusLayoutY ) * 2.0;
        double xLocation = Math.cos ( spreadRadians ) * fullRadius;
        double yLocation = Math.sin ( spreadRadians ) * fullRadius;
        // Find the intersection with cards:
        int increments = (int) ( ( fullRadius / ( radiusCardDiagonal * 0.5 ) ) + 0.5 );
        for ( int dp = 1 ; dp < increments ; dp ++ ) {
            // Find the next point to test:
            double fraction = dp / (double) increments;
            double testX = xLocation * fraction + target.locationX;
            double testY = fraction * yLocation + target.locationY;
            // Are we near any other pile? If so, quit.
            int otherNumber;
            for ( otherNumber = 0 ; otherNumber < numberOfPiles ; otherNumber ++ ) {
                pile checkPile = pileArray [otherNumber];
                // The pile's own entry and hidden, dragged, deal and discard piles never block a
                // spread.
                if ( checkPile.indexWithinLayout == target.indexWithinLayout || checkPile.isHidden || checkPile.isBeingDragged || checkPile.pileType == pile.pileTypes.deal || checkPile.pileType == pile.pileTypes.discard ) {
                    continue;
                }
                double pileX = checkPile.locationX;
                double pileY = checkPile.locationY;
                double closestX = pileX;
                double closestY = pileY;

                // Work out where the shortest distance is between all cards in the pile, and also include the deal scale:
                if ( checkPile.spreadType == pile.spreadTypes.linear || checkPile.spreadType == pile.spreadTypes.spreadRecent || checkPile.spreadType == pile.spreadTypes.spread2 || checkPile.spreadType == pile.spreadTypes.spread3 ) {
                    double leastDistance;
                    // Manhattan distance from the test point to the pile centre; the walk below
                    // lowers it to the nearest sampled point on the pile's expected spread.
                    leastDistance = ( pileX > testX ? ( pileX - testX ) : ( testX - pileX ) ) + ( pileY > testY ? ( pileY - testY ) : ( testY - pileY ) );
                    // Go down each of the dealt cards so that we go through them in the list...
                    double spreadSize = 0.0;
                    int entry;
                    // Expected spread from the deal entries, with the first card sitting on the
                    // pile centre. For example, entries faceDown 3 then faceUp 1 give (3 - 1) *
                    // 0.3 + 1 * 0.7 = 1.3 diagonals. cardValue entries count as one card; other
                    // entries use their value.
                    for ( entry = 0 ; entry < checkPile.numDealEntries ; entry ++ ) {
                        int numEntriesDealt;
                        if ( checkPile.dealEntryType [ entry ] != pile.dealCardTypes.cardValue ) {
                            numEntriesDealt = checkPile.dealEntryValue [ entry ];
                        } else {
                            numEntriesDealt = 1;
                        }
                        if ( entry == 0 )
                            numEntriesDealt -= 1;
                        if ( checkPile.dealEntryType [ entry ] == pile.dealCardTypes.faceDown ) {
                            spreadSize += ( faceDownSpace * numEntriesDealt );
                        } else {
                            spreadSize += ( shortCardSpace * numEntriesDealt );
                        }
                    }
                    // Use at least one card diagonal, and at most the distance to the target pile less a card diagonal:
                    double spreadLength = radiusCardDiagonal;
                    // The estimate becomes min(spreadSize, distance between the piles minus a
                    // diagonal), or one diagonal when spreadSize is shorter than that.
                    if ( !( spreadSize < spreadLength ) ) {
                        double offsetX = pileX - target.locationX;
                        double offsetY = pileY - target.locationY;
                        spreadLength = Math.sqrt ( offsetX * offsetX + offsetY * offsetY ) - radiusCardDiagonal;
                        if ( !( spreadSize > spreadLength ) ) {
                            spreadLength = spreadSize;
                        }
                    }

                    double checkRadians = checkPile.spreadDirection * 0.017453292519943295;
                    double distFromX = pileX + ( Math.cos ( checkRadians ) * spreadLength );
                    double distFromY = ( Math.sin ( checkRadians ) * spreadLength ) + pileY;
                    double spreadX = distFromX - pileX;
                    double spreadY = distFromY - pileY;

                    // Step down the spread looking for a minimum distance:
                    int checkItem;
                    // One check per diagonal of spread, rounded; a spread under half a diagonal
                    // gives zero steps, and the pile centre stays the closest point.
                    int checkSteps = (int) ( ( Math.sqrt ( spreadX * spreadX + spreadY * spreadY ) / radiusCardDiagonal ) + 0.5 );
                    for ( checkItem = 1 ; checkItem <= checkSteps ; checkItem ++ ) {
                        double stepFraction = checkItem / (double) checkSteps;
                        double checkX = spreadX * stepFraction + pileX;
                        double checkY = stepFraction * spreadY + pileY;
                        double newDistance = ( checkX > testX ? ( checkX - testX ) : ( testX - checkX ) ) + ( checkY > testY ? ( checkY - testY ) : ( testY - checkY ) );
                        if ( newDistance < leastDistance ) {
                            leastDistance = newDistance;
                            closestX = checkX;
                            closestY = checkY;
                        }
                    }
                }

                // We've now found the closest line of space that might be hit...
                double distanceX = closestX - testX;
                double distanceY = closestY - testY;
                // Including the padding around the card, get the distance of the test point from the center of the card:
                if ( distanceX < diagonalSize && distanceX > -diagonalSize && distanceY < diagonalSize && distanceY > -diagonalSize ) {
                    // Do the distance test only if the bounding box test has passed:
                    if ( Math.sqrt ( distanceX * distanceX + distanceY * distanceY ) < diagonalSize ) {
                        // If we're close to another card then limit the spread to the distance between them:
                        target.spreadLengthMax = Math.sqrt ( ( closestX - target.locationX ) * ( closestX - target.locationX ) + ( closestY - target.locationY ) * ( closestY - target.locationY ));
                        // Include this card in the visual part for weave-style overlapping:
                        if ( target.spreadWeave ) {
                            target.spreadLengthMax -= ( radiusCardX * 0.25 );
                        }
                        // Discount the actual card spacing on each card:
                        double adjustment = visualCardRadiusX ( target.cardAngle + target.spreadDirection ) + visualCardRadiusX ( checkPile.cardAngle + target.spreadDirection );

                        target.spreadLengthMax -= adjustment;
                        if ( target.spreadLengthMax < safeSize ) {
                            target.spreadLengthMax = safeSize;
                        }
                        // Samples are tested from near to far, so the first collision is the
                        // closest block along the ray and ends the search.
                        return;
                    }
                }
            }
        }

        // We've gone off the edge of the layout without any collision - correct it to the edge:
        double excess = target.locationX + xLocation - ( radiusLayoutX - visualCardRadiusX ( target.cardAngle ) );
        // Clip the ray to the layout edge minus the card's visible half-size, scaling the other
        // component to keep the direction. For example, locationX 0.5, xLocation 2.0,
        // radiusLayoutX 1.0 and half-size 0.1 give excess 1.6, so X shrinks to 0.4 and Y is scaled
        // by 0.2.
        if ( excess > 0 ) {
            double correction = xLocation - excess;
            yLocation = yLocation * correction / xLocation;
            xLocation = correction;
        }
        // Left edge: a negative excess means the end point lies beyond -(radiusLayoutX -
        // half-size), and correction = xLocation - excess puts it exactly there.
        excess = target.locationX + xLocation + ( radiusLayoutX - visualCardRadiusX ( target.cardAngle ) );
        if ( excess < 0 ) {
            double correction = xLocation - excess;
            yLocation = yLocation * correction / xLocation;
            xLocation = correction;
        }
        excess = target.locationY + yLocation - ( radiusLayoutY - visualCardRadiusY ( target.cardAngle ) );
        if ( excess > 0 ) {
            double correction = yLocation - excess;
            xLocation = xLocation * correction / yLocation;
            yLocation = correction;
        }
        excess = target.locationY + yLocation + ( radiusLayoutY - visualCardRadiusY ( target.cardAngle ) );
        if ( excess < 0 ) {
            double correction = yLocation - excess;
            xLocation = xLocation * correction / yLocation;
            yLocation = correction;
        }

        // Unblocked length to the edge, with the same weave reduction and floor as for a
        // collision.
        target.spreadLengthMax = Math.sqrt ( xLocation * xLocation + yLocation * yLocation );
        // Include this card in the visual part for weave-style overlapping:
        if ( target.spreadWeave ) {
            target.spreadLengthMax -= ( radiusCardX * 0.25 );
        }
        if ( target.spreadLengthMax < safeSize ) {
            target.spreadLengthMax = safeSize;
        }
    }

    /** Zip through all the piles to update the spread positions for the piles in the new layout.
     */
    public void calculateSpread ( boolean animate )
    {
        // Each pile receives the current diagonal first, then lays out its own cards.
        for ( int p = 0 ; p < numberOfPiles ; p ++ ) {
            pileArray [ p ].radiusCardDiagonal = radiusCardDiagonal;
            pileArray [ p ].calculateSpread ( animate );
        }
    }

    /** Interprets the anchor location (x) in the context of the layout.
     */
    public double getLocationX ( pile.anchors anchorType, double relativePos, double alterViaY ) {
        // Anchor offsets count in padded card slots: one unit of relativePos is twice
        // radiusCardAndMarginX, and one unit of alterViaY is twice radiusCardAndMarginY.
        double position = ( alterViaY * radiusCardAndMarginY ) + ( relativePos * radiusCardAndMarginX );
        position += position;
        // Left anchors measure rightward from -radiusAnchorX, right anchors leftward from
        // +radiusAnchorX, and all others from the centre. For example, topLeft with relativePos 1
        // gives 2 * radiusCardAndMarginX - radiusAnchorX, one slot right of the leftmost position.
        switch ( anchorType ) {
            case bottomLeft:
            case middleLeft:
            case topLeft:
                position -= radiusAnchorX;
                break;

            case bottomRight:
            case middleRight:
            case topRight:
                position = radiusAnchorX - position;
                break;
        }
        return position;
    }

    public double getLocationY(pile.anchors anchorPos, double anchorLocY, double anchorLocYViaX)
    {
        double dLocationY;

        // Same scheme as getLocationX: bottom anchors count up from -radiusAnchorY and top anchors
        // count down from +radiusAnchorY, so Y grows toward the top; middle and centre anchors are
        // offsets from 0.
        dLocationY = anchorLocY * radiusCardAndMarginY + anchorLocYViaX * radiusCardAndMarginX;
        dLocationY += dLocationY;

        switch (anchorPos)
        {
            case bottomLeft:
            case bottomRight:
            case bottomMiddle:
                dLocationY -= radiusAnchorY;
                break;
            case topLeft:
            case topRight:
            case topMiddle:
                dLocationY = radiusAnchorY - dLocationY;
                break;
            default:
                break;
        }
        return dLocationY;
    }

    /**
     * Releases every pile and card and nulls their slots. pileArray itself becomes null, so reset
     * and the layout methods cannot run on this object afterwards.
     */
    public void dispose()
    {
        if (pileArray != null)
        {
            for (int i = 0; i < kMaxNumberOfPiles; i++)
            {
                if (pileArray[i] != null)
                {
                    pileArray[i].dispose();
                    pileArray[i] = null;
                }
            }
            pileArray = null;
        }
        for (int i = 0; i < kMaxNumberOfCards; i++)
        {
            if (cardArray[i] != null)
            {
                cardArray[i].dispose();
                cardArray[i] = null;
            }
        }

        if (layoutName != null)
            layoutName = null;
    }

    /**
     * isRestart true replays the same game: piles are reset and the layout size and animation
     * cleared, but cards, rules, pile index ranges and counters are kept. false also resets every
     * card and returns all rule fields to a blank one-deck, four-suit game with no piles.
     */
    public void reset(boolean isRestart)
    {
        for (int i = 0; i < kMaxNumberOfPiles; i++) pileArray[i].reset(isRestart);

        animTimeDuration = 0.0;
        animTimeRemaining = 0.0;

        // A 3 by 3 default gives calculateDimensions a usable size before any game sets one.
        layoutWidth = 3.0;
        layoutHeight = 3.0;
        layoutWidthViaY = 0.0;
        layoutHeightViaX = 0.0;

        if (!isRestart)
        {
            for (int i = 0; i < kMaxNumberOfCards; i++) cardArray[i].reset();

            stockIndex1 = stockIndex2 = -1;
            wasteIndex1 = wasteIndex2 = -1;
            foundationIndex1 = foundationIndex2 = -1;
            tableauIndex1 = tableauIndex2 = -1;
            reserveIndex1 = reserveIndex2 = -1;
            auxiliaryIndex1 = auxiliaryIndex2 = -1;
            endGameIndex = -1;
            auxiliaryHasEmpty = reserveHasEmpty = tableauHasEmpty = foundationHasEmpty = wasteHasEmpty = stockHasEmpty = false;
            auxiliaryAllEmpty = reserveAllEmpty = tableauAllEmpty = foundationAllEmpty = wasteAllEmpty = stockAllEmpty = true;
            customRule = customRules.none;
            secondaryRule = secondaryRules.none;
            // One deck of 52 cards until setNumberOfDecks is called.
            numberOfDecks = 1;
            numberOfCards = numberOfDecks * 52;
            numberOfSuits = 4;
            numberOfPiles = 0;
            separateDecks = false;
            overlappingPiles = false;

            noAutoPlay = false;
            noHint = false;
            selectedCard1 = -1;
            selectedCard2 = -1;
            flipDestCount = 0;

            stateType = stateTypes.none;
            baseRank = 0;
            antiBaseRank = 12;

            numberOfMoves = 0;
            numberOfSeconds = 0;

            graceUsed = false;
            noMoreTopUp = false;
            topWasteIsFromStock = false;
            favorFromReserve = false;
            favorLongestPile = false;
            favorBuildDown = false;
            favorSameSuit = false;
            foundationSetKtoA = false;
            twoFoundationSets = false;
            halfFoundations = false;
            tableauBuilds2Ways = false;
            fullSequences = false;
            dealPileAlwaysEmpty = false;
        }
    }

    // Derives the pile index ranges and the auto-play/hint preferences from the pile definitions.
    public void prepGameDef()
    {
        // Call this after all piles are added and after customRule and numberOfDecks are set,
        // since both are read below. Each derived flag and range starts over here.
        favorFromReserve = false;
        favorLongestPile = false;
        // The build-down preference starts on, except under britishSquare. It is dropped below if
        // any foundation builds down or both ways, or at the end if no tableau builds both ways.
        if (customRule == customRules.britishSquare) favorBuildDown = false; else favorBuildDown = true;
        favorSameSuit = false;
        foundationSetKtoA = false;
        twoFoundationSets = false;
        halfFoundations = false;
        tableauBuilds2Ways = false;
        fullSequences = false;
        dealPileAlwaysEmpty = false;
        // First buildEmpty seen on a rank-building foundation; a different one seen later marks
        // two foundation sets.
        pile.buildEmptyTypes sameEmptyType = pile.buildEmptyTypes.none;

        stockIndex1 = stockIndex2 = -1;
        wasteIndex1 = wasteIndex2 = -1;
        foundationIndex1 = foundationIndex2 = -1;
        tableauIndex1 = tableauIndex2 = -1;
        reserveIndex1 = reserveIndex2 = -1;
        auxiliaryIndex1 = auxiliaryIndex2 = -1;
        endGameIndex = -1;

        // allFoundationsSame stays true only if every foundation matches the first one in rank,
        // suit, empty, play-from and play-to rules.
        boolean allFoundationsSame = true;
        int numFoundations = 0;
        int numDealCards = 0;
        int numFoundationMatchTableau = 0;
        int numTableauMatchFoundation = 0;
        for (int i = 0; i < numberOfPiles; i++)
        {
            pile tempPile = pileArray[i];

            // Total cards the deal entries ask for: faceUp and faceDown entries add their count,
            // and cardValue entries add one card.
            for (int j = 0; j < tempPile.numDealEntries; j++)
            {
                if (tempPile.dealEntryType[j] == pile.dealCardTypes.faceUp || tempPile.dealEntryType[j] == pile.dealCardTypes.faceDown)
                    numDealCards += tempPile.dealEntryValue[j];
                else if (tempPile.dealEntryType[j] == pile.dealCardTypes.cardValue)
                    numDealCards++;
            }

            if (tempPile.pileType == pile.pileTypes.stock)
            {
                // The last index is overwritten each time and the first is set once, giving the
                // first..last span of each type.
                stockIndex2 = i;
                if (stockIndex1 == -1) stockIndex1 = i;
            }
            else if (tempPile.pileType == pile.pileTypes.waste)
            {
                wasteIndex2 = i;
                if (wasteIndex1 == -1) wasteIndex1 = i;
            }
            else if (tempPile.pileType == pile.pileTypes.foundation)
            {
                numFoundations++;
                foundationIndex2 = i;
                if (foundationIndex1 == -1)
                    foundationIndex1 = i;
                else if (tempPile.buildRank != pileArray[foundationIndex1].buildRank || tempPile.buildSuit != pileArray[foundationIndex1].buildSuit ||
                         tempPile.buildEmpty != pileArray[foundationIndex1].buildEmpty || tempPile.rulePlayFrom != pileArray[foundationIndex1].rulePlayFrom ||
                         tempPile.rulePlayTo != pileArray[foundationIndex1].rulePlayTo)
                    allFoundationsSame = false;

                // A same-suit foundation counts toward favorSameSuit, which is switched on at the
                // end if some tableau builds by rank with any suit or the same colour.
                if (tempPile.buildSuit == pile.buildSuitTypes.sameSuit)
                {
                    if (tempPile.rulePlayTo == pile.playToTypes.fullSequence && tempPile.buildSuit == pile.buildSuitTypes.sameSuit) favorSameSuit = true;
                    numFoundationMatchTableau = 1;
                }
                // With more than one deck, differing buildEmpty rules on rank-building foundations
                // mean two sets, and playing to full sequences sets foundationSetKtoA.
                if (numberOfDecks > 1 && tempPile.buildRank != pile.buildRankTypes.none)
                {
                    if (sameEmptyType == pile.buildEmptyTypes.none)
                        sameEmptyType = tempPile.buildEmpty;
                    else if (tempPile.buildEmpty != sameEmptyType)
                        twoFoundationSets = true;
                    if (tempPile.rulePlayTo == pile.playToTypes.fullSequence) foundationSetKtoA = true;
                }
                if (tempPile.buildRank == pile.buildRankTypes.downOne || tempPile.buildRank == pile.buildRankTypes.downTwo ||
                        tempPile.buildRank == pile.buildRankTypes.upDownOne || tempPile.buildRank == pile.buildRankTypes.upDownTwo)
                    favorBuildDown = false;
            }
            else if (tempPile.pileType == pile.pileTypes.tableau)
            {
                tableauIndex2 = i;
                if (tableauIndex1 == -1) tableauIndex1 = i;
                // A tableau that builds by rank while ignoring suit or matching colour.
                if ((tempPile.buildSuit == pile.buildSuitTypes.any || tempPile.buildSuit == pile.buildSuitTypes.sameColor) &&
                        (tempPile.buildRank != pile.buildRankTypes.none && tempPile.buildRank != pile.buildRankTypes.any))
                    numTableauMatchFoundation = 1;
                // A rank-building tableau with no empty-pile rule turns on favorLongestPile, which
                // makes doAutoPlay rank sources by total pile size.
                if (tempPile.buildEmpty == pile.buildEmptyTypes.none && tempPile.buildRank != pile.buildRankTypes.none)
                    favorLongestPile = true;
                if (tempPile.buildRank == pile.buildRankTypes.upDownOne || tempPile.buildRank == pile.buildRankTypes.upDownTwo)
                    tableauBuilds2Ways = true;
            }
            else if (tempPile.pileType == pile.pileTypes.reserve)
            {
                reserveIndex2 = i;
                if (reserveIndex1 == -1) reserveIndex1 = i;
                // A reserve that plays more than single cards, next to a tableau whose exclusion
                // list names reserves, makes doAutoPlay prefer moves from reserves. The previous
                // pile is checked before the next one.
                if ((tempPile.rulePlayFrom != pile.playFromTypes.none && tempPile.rulePlayFrom != pile.playFromTypes.anySingleCard))
                {
                    pile adjacentTableau = null;
                    if (i > 0 && pileArray[i - 1].pileType == pile.pileTypes.tableau) adjacentTableau = pileArray[i - 1];
                    else if (i < numberOfPiles - 1 && pileArray[i + 1].pileType == pile.pileTypes.tableau) adjacentTableau = pileArray[i + 1];
                    if (adjacentTableau != null)
                    {
                        for (int j = 0; j < adjacentTableau.buildNumExclusions; j++)
                        {
                            if (adjacentTableau.buildExclusions[j] == pile.pileTypes.reserve)
                                favorFromReserve = true;
                        }
                    }
                }
            }
            else if (tempPile.pileType == pile.pileTypes.auxiliary)
            {
                auxiliaryIndex2 = i;
                if (auxiliaryIndex1 == -1) auxiliaryIndex1 = i;
            }
            else if (tempPile.pileType == pile.pileTypes.discard)
            {
                // Discard piles are hidden under accordion, or when a negative anchor offset
                // places them beyond a side edge (left and right anchors) or beyond the top or
                // bottom edge (top and bottom anchors).
                if (customRule == customRules.accordion)
                    tempPile.isHidden = true;
                else if (tempPile.anchorLocX < 0.0 && (tempPile.anchorPos == pile.anchors.topLeft || tempPile.anchorPos == pile.anchors.middleLeft || tempPile.anchorPos == pile.anchors.bottomLeft ||
                                                       tempPile.anchorPos == pile.anchors.topRight || tempPile.anchorPos == pile.anchors.middleRight || tempPile.anchorPos == pile.anchors.bottomRight))
                    tempPile.isHidden = true;
                else if (tempPile.anchorLocY < 0.0 && (tempPile.anchorPos == pile.anchors.topLeft || tempPile.anchorPos == pile.anchors.topMiddle || tempPile.anchorPos == pile.anchors.topRight ||
                                                       tempPile.anchorPos == pile.anchors.bottomLeft || tempPile.anchorPos == pile.anchors.bottomMiddle || tempPile.anchorPos == pile.anchors.bottomRight))
                    tempPile.isHidden = true;
            }
            else if (tempPile.pileType == pile.pileTypes.endGame)
            {
                endGameIndex = i;
                if (customRule == customRules.pokerSolitaire || customRule == customRules.cribbageSquare) tempPile.isHidden = true;
            }
            // Overlap links apply only to piles with no cross terms and the same anchorPos, within
            // 0.749 units on both axes. For example, offsets (0, 0) and (0, 0.5) link, but (0, 0)
            // and (0, 0.75) do not. Each pile keeps at most two links, always to later piles.
            if (overlappingPiles && (tempPile.anchorLocXViaY == 0.0 && tempPile.anchorLocYViaX == 0.0))
            {
                for (int j = i + 1; j < numberOfPiles; j++)
                {
                    pile otherPile = pileArray[j];
                    if (otherPile.anchorPos != tempPile.anchorPos || (otherPile.anchorLocXViaY != 0.0 || otherPile.anchorLocYViaX != 0.0)) continue;
                    double diffX = otherPile.anchorLocX - tempPile.anchorLocX;
                    if (diffX < 0.749 && diffX > -0.749)
                    {
                        double diffY = otherPile.anchorLocY - tempPile.anchorLocY;
                        if (diffY < 0.749 && diffY > -0.749)
                        {
                            if (tempPile.overlapPile1 == null)
                                tempPile.overlapPile1 = otherPile;
                            else if (tempPile.overlapPile2 == null)
                                tempPile.overlapPile2 = otherPile;
                        }
                    }
                }
            }
            if (tempPile.rulePlayTo == pile.playToTypes.fullSequence) fullSequences = true;
        }

        // When all foundations share rules, foundation is added to each foundation's
        // buildExclusions, limited to its eight slots; canPlayToPile interprets that list.
        if (allFoundationsSame)
            for (int i = 0; i < numberOfPiles; i++)
            {
                pile tempPile = pileArray[i];
                if (tempPile.pileType == pile.pileTypes.foundation && tempPile.buildNumExclusions < 8)
                    tempPile.buildExclusions[tempPile.buildNumExclusions++] = pile.pileTypes.foundation;
            }

        // Auto play/hint compatibility
        if (numDealCards >= numberOfCards)
            dealPileAlwaysEmpty = true;
        if (numFoundations == 0)
            noAutoPlay = true;
        // Four foundations for 104 cards must each take 26, so the rank bookkeeping elsewhere adds
        // 13 once a wrapping foundation holds 13 or more cards.
        if (numFoundations == 4 && numberOfDecks == 2)
            halfFoundations = true;

        if (!tableauBuilds2Ways)
            favorBuildDown = false;

        // Same-suit foundations combined with suit-blind or colour tableaus turn on the same-suit
        // preference.
        if (numFoundationMatchTableau != 0 && numTableauMatchFoundation != 0) favorSameSuit = true;
    }

    public void setNumberOfDecks(int numberOfDecks_P)
    {
        // Clamped to 1..4 (kMaxNumberOfDecks); for example, 6 becomes 4, giving 208 cards.
        // prepGameDef reads numberOfDecks, so set it first.
        if (numberOfDecks_P < 1)
            numberOfDecks = 1;
        else if (numberOfDecks_P > 4)
            numberOfDecks = 4;
        else
            numberOfDecks = numberOfDecks_P;
        numberOfCards = numberOfDecks * 52;
    }

    public void setNumberOfSuits(int intNumberOfSuits)
    {
        // 1 and 2 are kept; anything else, 3 included, becomes 4.
        switch (intNumberOfSuits)
        {
            case 2:
            case 1:
                numberOfSuits = intNumberOfSuits; break;
            case 4:
            default:
                numberOfSuits = 4; break;
        }
    }

    public void setBaseRank(card.ranks intBaseRank_P, boolean boolAutoAdjust)
    {
        setBaseRankViaValue(card.convertRankToValue(intBaseRank_P), boolAutoAdjust);
    }

    public void setBaseRankViaValue(int intBaseRank_P, boolean boolAutoAdjust)
    {
        // Auto-adjust takes the rank after the given value, wrapping 12 round to 0. dealToPiles
        // uses it when the first card lands on a downOne foundation; for example, value 6 gives
        // base 7.
        if (boolAutoAdjust)
        {
            baseRank = intBaseRank_P + 1;
            if (baseRank >= 13)
                baseRank -= 13;
        }
        else
            baseRank = intBaseRank_P;
        antiBaseRank = card.getAntibaseValue(baseRank);
    }

    /**
     * Returns the new pile's index, or -1 once kMaxNumberOfPiles piles exist. This overload stores
     * the given location directly and leaves the anchor at centre with zero offsets.
     */
    public int addPile(pile.pileTypes pileType_P, pile.spreadTypes spreadType_P, double locationX, double locationY)
    {
        if (numberOfPiles >= kMaxNumberOfPiles) return -1; // Bounds check

        pile newPile = pileArray[numberOfPiles];

        newPile.pileType = pileType_P;
        newPile.spreadType = spreadType_P;
        newPile.anchorPos = pile.anchors.center;
        newPile.anchorLocX = 0.0;
        newPile.anchorLocY = 0.0;
        newPile.anchorLocXViaY = 0.0;
        newPile.anchorLocYViaX = 0.0;
        newPile.locationX = locationX;
        newPile.locationY = locationY;

        newPile.locationZ = 0.0;
        return numberOfPiles++;
    }

    public int addPile(pile.pileTypes pileType_P, pile.spreadTypes spreadType_P, pile.anchors anchorPos_P, double anchorLocX_P, double anchorLocY_P)
    {
        if (numberOfPiles >= kMaxNumberOfPiles) return -1; // Bounds check

        pile newPile = pileArray[numberOfPiles];

        newPile.pileType = pileType_P;
        newPile.spreadType = spreadType_P;
        newPile.anchorPos = anchorPos_P;
        newPile.anchorLocX = anchorLocX_P;
        newPile.anchorLocY = anchorLocY_P;
        newPile.anchorLocXViaY = 0.0;
        newPile.anchorLocYViaX = 0.0;
        newPile.locationX = getLocationX(newPile.anchorPos, newPile.anchorLocX, newPile.anchorLocXViaY);
        newPile.locationY = getLocationY(newPile.anchorPos, newPile.anchorLocY, newPile.anchorLocYViaX);
        newPile.locationZ = 0.0;
        return numberOfPiles++;
    }

    public int addPile(pile.pileTypes pileType_P)
    {
        if (numberOfPiles >= kMaxNumberOfPiles) return -1; // Bounds check

        pile newPile = pileArray[numberOfPiles];

        newPile.pileType = pileType_P;
        newPile.anchorPos = pile.anchors.center;
        newPile.anchorLocX = 0.0;
        newPile.anchorLocY = 0.0;
        newPile.anchorLocXViaY = 0.0;
        newPile.anchorLocYViaX = 0.0;
        newPile.locationX = getLocationX(newPile.anchorPos, newPile.anchorLocX, newPile.anchorLocXViaY);
        newPile.locationY = getLocationY(newPile.anchorPos, newPile.anchorLocY, newPile.anchorLocYViaX);
        newPile.locationZ = 0.0;
        return numberOfPiles++;
    }

    // Sorts cards by render depth, then pile index, then position within the pile.
    public void determineCardOrder()
    {
        // Start from the identity order: card i at position i, with reverse entry i.
        for (int i = 0; i < numberOfCards; i++)
            cardOrderReverse[cardOrder[i] = i] = i;

        // Exchange sort: for each position j, every later card that sorts before the current front
        // card is swapped into j. The order is renderLocationZ ascending, then indexOfPile, then
        // indexWithinPile. The inner loop borrows i and resets it to j afterwards. 208 cards take
        // about 21,500 comparisons.
        for (int i = 0; i < numberOfCards; i++)
        {
            int j = i;
            card frontCard = cardArray[cardOrder[i]];
            for (i++; i < numberOfCards; i++)
            {
                card otherCard = cardArray[cardOrder[i]];

                if (otherCard.renderLocationZ < frontCard.renderLocationZ || (otherCard.renderLocationZ == frontCard.renderLocationZ &&
                        (otherCard.indexOfPile < frontCard.indexOfPile || (otherCard.indexOfPile == frontCard.indexOfPile && otherCard.indexWithinPile < frontCard.indexWithinPile))))
                {
                    int swap = cardOrder[j];

                    cardOrder[j] = cardOrder[i];
                    cardOrder[i] = swap;
                    // Both reverse entries are rewritten on every swap, so the inverse stays
                    // exact.
                    cardOrderReverse[cardOrder[j]] = j;
                    cardOrderReverse[cardOrder[i]] = i;
                    frontCard = otherCard;
                }
            }
            i = j;
        }
    }

	/**
	 * Moves one card in the drawing order to just after anchor, shifting the cards in between by
	 * one place; a null anchor moves it to the front. For example, from [A, B, C, D], mover D with
	 * anchor A gives [A, D, B, C], and mover A with anchor C gives [B, C, A, D].
	 */
	public void changeCardOrder(card mover, card anchor) {
		int moverIndex = cardOrderReverse[mover.valueMaster];
		if (anchor == null) {
			for (; moverIndex > 0; moverIndex--) {
				cardOrder[moverIndex] = cardOrder[moverIndex - 1];
				cardOrderReverse[cardOrder[moverIndex]] = moverIndex;
			}
			cardOrder[0] = mover.valueMaster;
			cardOrderReverse[mover.valueMaster] = 0;
			return;
		}
		int anchorIndex = cardOrderReverse[anchor.valueMaster];
		// Already directly after the anchor, so there is nothing to do.
		if (moverIndex == anchorIndex + 1)
			return;
		if (anchorIndex < moverIndex) {
			for (; moverIndex > anchorIndex + 1; moverIndex--) {
				cardOrder[moverIndex] = cardOrder[moverIndex - 1];
				cardOrderReverse[cardOrder[moverIndex]] = moverIndex;
			}
			cardOrder[anchorIndex + 1] = mover.valueMaster;
			cardOrderReverse[mover.valueMaster] = anchorIndex + 1;
		} else {
			for (; moverIndex < anchorIndex; moverIndex++) {
				cardOrder[moverIndex] = cardOrder[moverIndex + 1];
				cardOrderReverse[cardOrder[moverIndex]] = moverIndex;
			}
			cardOrder[anchorIndex] = mover.valueMaster;
			cardOrderReverse[mover.valueMaster] = anchorIndex;
		}
	}

	/**
	 * Returns the card index under the pointer, searching from the end of cardOrder so the
	 * last-drawn card wins. With nearest set, it otherwise returns the visible card whose centre
	 * is closest; otherwise -1. Hidden cards, and cards in hidden or dragged piles, are ignored.
	 */
	public int pointToCard(double pointerX, double pointerY, boolean nearest) {
		int searchIndex;
		int containingCard; // card that contains the pointer
		int nearbyCard; // nearest card, used when no card contains the pointer
		card test;
		pile pile;
		double dx, dy, distance;
		double distanceNearby; // distance from the nearby card

		// get the topmost card under the pointer

		searchIndex = numberOfCards - 1;
		containingCard = -1; // return -1 if point doesn't touch any card
		distanceNearby = 0.0;
		nearbyCard = -1;

		while (searchIndex >= 0) {
			test = cardArray[cardOrder[searchIndex]];
			pile = pileArray[test.indexOfPile];
			if (!test.isHidden && !pile.isHidden && !pile.isBeingDragged) {
				dx = pointerX - test.locationX;
				dy = pointerY - test.locationY;
				// A cheap square test with the card diagonal comes before the exact rotated test.
				if ((dx < radiusCardDiagonal) && (dx > -radiusCardDiagonal)
						&& (dy < radiusCardDiagonal)
						&& (dy > -radiusCardDiagonal)) {
					// The drawn angle adds the messy tilt, negated for face-down cards.
					double cardAngle = test.angleZ
							+ (test.isFaceUp ? test.angleMessyZ
									: -test.angleMessyZ);
					cardAngle = -cardAngle * 0.0174532925199432958; // convert
																	// degrees to
																	// radians
																	// and
																	// un-rotate
																	// the
																	// point
					double cosCardAngle = Math.cos(cardAngle);
					double sinCardAngle = Math.sin(cardAngle);
					double dxrotated = dx * cosCardAngle - dy * sinCardAngle;
					double dyrotated = dx * sinCardAngle + dy * cosCardAngle;
					if ((dxrotated < radiusCardX)
							&& (dxrotated > -radiusCardX)
							&& (dyrotated < radiusCardY)
							&& (dyrotated > -radiusCardY)) {
						containingCard = cardOrder[searchIndex];
						break; // clicked on a card
					}
				}
				// Cards outside the square still compete for nearest, since the distance is taken
				// from every visible card.
				if (nearest) {
					// didn't touch card, maybe return a nearby card?
					distance = Math.sqrt((dx * dx) + (dy * dy));
					if ((distance < distanceNearby) || (nearbyCard == -1)) {
						nearbyCard = cardOrder[searchIndex];
						distanceNearby = distance;
					}
				}
			}
			searchIndex--;
		}

		return ((containingCard == -1) ? nearbyCard : containingCard);

	}

	/**
	 * Finds an empty, visible, non-dragged pile under the pointer, scanning from the highest
	 * index; deal, discard and none piles are skipped. With nearest set, the closest such pile is
	 * returned when none is hit; otherwise -1.
	 */
	public int pointToEmptyPile(double pointerX, double pointerY, boolean nearest) {
		int i, nearestPile;
		pile testPile;
		double dx, dy;
		double distance, distanceX;

		nearestPile = -1;
		distanceX = 0.0;

		for (i = numberOfPiles - 1; i >= 0; i--) {
			testPile = pileArray[i];
			// auxiliary piles that take no play use a half-size hit area
			boolean testPileSquare = (testPile.pileType == pile.pileTypes.auxiliary)
					&& (testPile.rulePlayTo == pile.playToTypes.none);
			if ((testPile.numberOfCards == 0) && !testPile.isHidden
					&& !testPile.isBeingDragged
					&& (testPile.pileType != pile.pileTypes.none)
					&& (testPile.pileType != pile.pileTypes.deal)
					&& (testPile.pileType != pile.pileTypes.discard)) {
				dx = pointerX - testPile.locationX;
				dy = pointerY - testPile.locationY;
				if ((dx < radiusCardDiagonal) && (dx > -radiusCardDiagonal)
						&& (dy < radiusCardDiagonal)
						&& (dy > -radiusCardDiagonal)) {
					// Uses the pile's own card angle; an empty place has no messy tilt.
					double cardAngle = -testPile.cardAngle;
					cardAngle = cardAngle * 0.0174532925199432958; // convert
																	// degrees to
																	// radians
																	// and
																	// un-rotate
																	// the
																	// point
					double cosCardAngle = Math.cos(cardAngle);
					double sinCardAngle = Math.sin(cardAngle);
					double dxrotated = dx * cosCardAngle - dy * sinCardAngle;
					double dyrotated = dx * sinCardAngle + dy * cosCardAngle;
					if(testPileSquare) { // using the square border?
						if ((dxrotated < radiusCardX * 0.5)
								&& (dxrotated > -radiusCardX * 0.5)
								&& (dyrotated < radiusCardY * 0.5)
								&& (dyrotated > -radiusCardY * 0.5)) {
							nearestPile = i;
							break; // return this pile
						}
					} else {
						if ((dxrotated < radiusCardX) && (dxrotated > -radiusCardX)
								&& (dyrotated < radiusCardY)
								&& (dyrotated > -radiusCardY)) {
							nearestPile = i;
							break; // return this pile
						}
					}
				}
				// nearestPile also serves as the nearest so far, but a later direct hit overwrites
				// it and ends the loop.
				if (nearest) {
					distance = Math.sqrt((dx * dx) + (dy * dy));
					if ((distance < distanceX) || (nearestPile == -1)) {
						distanceX = distance;
						nearestPile = i;
					}
				}
			}
		}
		return nearestPile;
	}

	/**
	 * Returns the index of the card closest to reference's centre, ignoring cards in dragged
	 * piles, or -1 for a null reference or no candidate. Unless allCards is set, only cards within
	 * twice the larger card radius on both axes count; for example, radii 0.05 and 0.07 give a box
	 * of 0.14 either side.
	 */
	public int findCardOverlap(card reference, boolean allCards) {
		int i, nearest;
		double dx, dy, distance, distanceX;
		double radius;
		card test;
		double refx, refy;
		if (reference == null)
			return -1;
		refx = reference.locationX;
		refy = reference.locationY;
		radius = radiusCardX;
		if (!(radiusCardX > radiusCardY))
			radius = radiusCardY;
		radius += radius;

		nearest = -1;
		distanceX = 0.0;
		for (i = numberOfCards - 1; i >= 0; i--) {
			test = cardArray[cardOrder[i]];
			if (!pileArray[test.indexOfPile].isBeingDragged) {
				dx = refx - test.locationX;
				dy = refy - test.locationY;
				if (!allCards) {
				if(dx >= radius)
					continue;
				if(dx <= -radius)
					continue;
				if(dy >= radius)
					continue;
				if(dy <= -radius)
					continue;
				}

					distance = Math.sqrt((dx * dx) + (dy * dy));
					if ((distance < distanceX) || (nearest == -1)) {
						nearest = cardOrder[i];
						distanceX = distance;
					}
			}
		}
		return nearest;
	}

	/**
	 * Picks a single card to drop onto, rather than a pile, but only under accordion, and under
	 * brigade until the grace move is used. The reference must sit on a tableau. Candidates are
	 * the reference itself; under accordion, a card one or three places earlier (by
	 * indexWithinPile) sharing rank or suit; and under brigade, any reserve card one rank higher.
	 * null means no target other than the reference.
	 */
	public card findDropCard(card reference, pile refPile, int refIndex, double refX, double refY, dropTypes dropType) {
		if ((customRule != customRules.accordion)
				&& ((customRule != customRules.brigade) || graceUsed)) {
			return null;
		}
		if (reference == null)
			return null;

		boolean appearsInTheirPile;
		int refRank = reference.valueRank;
		if (pileArray[reference.indexOfPile].pileType != pile.pileTypes.tableau)
			return null;
		card best = null;
		double distanceBest = 0.0;
		for (int i = 0; i < numberOfCards; i++)
		{
			card test = cardArray[i];
			pile testPile = pileArray[test.indexOfPile];
			// candidates are the card itself, a matching card 1 or 3 back
			// (accordion), or a reserve card one rank higher (brigade)
			appearsInTheirPile = (((customRule == customRules.accordion)
					&& (testPile.pileType == pile.pileTypes.tableau))
					|| ((customRule == customRules.brigade)
							&& (testPile.pileType == pile.pileTypes.reserve)))
					&& ((test.valueMaster == reference.valueMaster)
							|| ((customRule == customRules.accordion)
									&& ((test.indexWithinPile == refIndex - 1)
											|| (test.indexWithinPile == refIndex - 3))
									&& ((test.cardRank == reference.cardRank)
											|| (test.cardSuit == reference.cardSuit)))
							|| ((customRule == customRules.brigade)
									&& ((testPile.pileType == pile.pileTypes.reserve)
											&& (test.valueRank == refRank + 1))));

			if (appearsInTheirPile) {
				double distance;
				// The reference is measured from the drop point refX/refY; other candidates are
				// measured from the reference's current location.
				if (test.valueMaster == reference.valueMaster) {
					distance = Math.sqrt((refX - test.locationX)
							* (refX - test.locationX)
							+ (refY - test.locationY) * (refY - test.locationY));
				} else {
					distance = Math.sqrt((reference.locationX - test.locationX)
							* (reference.locationX - test.locationX)
							+ (reference.locationY - test.locationY)
									* (reference.locationY - test.locationY));
				}
				// For demoPlay and autoMove, any other card replaces the reference as best; after
				// that, accordion demoPlay keeps the farthest candidate and the rest keep the
				// nearest. Other drop types keep the nearest overall. distanceBest changes only
				// when the test card has just become best.
				if ((best == null)
						|| ((dropType == dropTypes.demoPlay)
								|| (dropType == dropTypes.autoMove)
										? ((best.valueMaster == reference.valueMaster)
												|| ((test.valueMaster != reference.valueMaster)
														&& ((customRule == customRules.accordion)
																	&& (dropType == dropTypes.demoPlay)
																? distance > distanceBest
																: distance < distanceBest)))
										: distance < distanceBest)) {
					best = test;
				}
				if (best.valueMaster == test.valueMaster)
					distanceBest = distance;
			}
		}

		if (best == null) {
			return null;
		}
		if (best.valueMaster == reference.valueMaster) {
			return null;
		}
		return best;
	}

    /**
     * Looks for the best pile to take the cards of draggingPile from draggingIndexOfCard up.
     * desiredPile is both the fallback result and, for user drops, a valid target. The decide and
     * checks blocks set pileValid for each candidate, and a chain of preferences compares each
     * valid one with the best so far. Returning desiredPile means no better pile was found;
     * dropType any returns the first valid pile, which processStateChange uses for canMove.
     */
    public pile findDropPile(pile draggingPile, int draggingIndexOfCard, pile desiredPile, int desiredIndexOfCard, dropTypes dropType)
     {
      pile bestPile = desiredPile;
      // No cards to move, so there is nothing to search.
      if(draggingPile == null || draggingPile.numberOfCards == 0)
       {
        return desiredPile;
       }
      // Until a base rank is chosen, no automatic foundation moves are made; queenOfItaly and
      // generals move only tableau cards, and doubleFives and dutchess only reserve cards.
      if(baseRank < 0 && (dropType == dropTypes.autoFoundation || dropType == dropTypes.foundationOnly))
       {
        return desiredPile;
       }
      if(baseRank < 0 && draggingPile.pileType != pile.pileTypes.tableau 
         && (customRule == customRules.queenOfItaly || customRule == customRules.generals))
       {
        return desiredPile; 
       }
      if(baseRank < 0 && draggingPile.pileType != pile.pileTypes.reserve 
          && (customRule == customRules.doubleFives || customRule == customRules.dutchess))
       {
        return desiredPile; 
       }
      //sir tommy: while the stock shows a face-up card, it may only go to the first pile
      if(customRule == customRules.sirTommy && stockIndex1 >= 0 && pileArray[stockIndex1].numberOfCards != 0
          && pileArray[stockIndex1].cardArray[pileArray[stockIndex1].numberOfCards-1].isFaceUp 
          && desiredPile.indexWithinLayout != 0)
       return desiredPile;

      // strategy: while the stock holds cards, the search continues only when the desired pile is
      // pile 0.
      if(customRule == customRules.strategy && stockIndex1 >= 0 && pileArray[stockIndex1].numberOfCards != 0 
           && desiredPile.indexWithinLayout != 0)
       return desiredPile;

      //leapfrog: only the last card of a tableau pile moves
      if(customRule == customRules.leapfrog && draggingPile.pileType == pile.pileTypes.tableau)
       draggingIndexOfCard = draggingPile.numberOfCards-1;
      // An index outside the pile falls back to its bottom card.
      if(draggingIndexOfCard < 0 || draggingIndexOfCard >= draggingPile.numberOfCards)
       draggingIndexOfCard = 0;
      card draggingCard = draggingPile.cardArray[draggingIndexOfCard];
      int normalizedRank = card.normalizeRankValue(draggingCard.valueRank, baseRank);
      // For example, a card of normalized rank 4 whose suit foundation (foundationIndex1 + suit)
      // wraps and already holds 13 cards counts as 17.
      if(halfFoundations)
       {
        int suitFoundation = foundationIndex1 + draggingCard.valueSuit;
        if(suitFoundation < numberOfPiles && pileArray[suitFoundation].buildWraps
           && pileArray[suitFoundation].pileType == pile.pileTypes.foundation
           && pileArray[suitFoundation].numberOfCards >= 13)
         normalizedRank += 13;
       }
      // Face-down cards never move, except from crosswordEasy reserves.
      if(!draggingCard.isFaceUp && (customRule != customRules.crosswordEasy || draggingPile.pileType != pile.pileTypes.reserve))
       return desiredPile;
      //la belle lucie: after the last redeal the grace move may be used
      boolean laBelleLucieWaste;
      if((dropType == dropTypes.any || dropType == dropTypes.demoPlay) && customRule == customRules.laBelleLucie
         && draggingPile.pileType == pile.pileTypes.tableau && !graceUsed && pileArray[0].redealsRemaining == 0)
       laBelleLucieWaste = true;
      else
       laBelleLucieWaste = false;
      //indian: while the stock is active, a lone tableau card may only go to a foundation
      boolean dummyDrag;
      boolean indianStockActive;
      if(customRule == customRules.indian && stockIndex1 >= 0 && pileArray[stockIndex1].numberOfCards != 0 && pileArray[stockIndex1].redealsRemaining != 0)
       {
        dummyDrag = customRule == customRules.indian && draggingPile.pileType == pile.pileTypes.tableau && draggingPile.numberOfCards == 1
            && (draggingPile.indexWithinLayout == desiredPile.indexWithinLayout || desiredPile.numberOfCards == 0);
        indianStockActive = true;
       }
      else
       {
        dummyDrag = false;
        indianStockActive = false;
       }
      boolean inDeadZone;
      // Inside the suit's auto-foundation range: for example, deadZoneLo 5 and deadZoneHi -27
      // admit ranks up to 5. Outside it, a pile marked limited still counts as inside.
      if(normalizedRank <= deadZoneLo[draggingCard.valueSuit] && normalizedRank >= deadZoneHi[draggingCard.valueSuit])
       inDeadZone = true;
      else
       inDeadZone = draggingPile.limited;

      // autoFoundation never moves cards that are being dragged or already on a foundation. Cards
      // outside the range move only when foundations play full sequences or, under herringBone,
      // for rank values of 11 and up.
      if(dropType == dropTypes.autoFoundation)
       {
        if(draggingPile.isBeingDragged)
         return desiredPile;
        if(draggingPile.pileType == pile.pileTypes.foundation) 
         return desiredPile;
        if(!inDeadZone && !foundationSetKtoA && (customRule != customRules.herringBone || draggingCard.valueRank < 11))
         return desiredPile;
       }
      else
       if(dropType == dropTypes.foundationOnly && draggingPile.pileType == pile.pileTypes.foundation)
        {
         return desiredPile;
        }
      // Automatic purposes: the desired pile is never a valid target, and candidates are ranked by
      // preference rather than by distance.
      boolean autoPlay = (dropType == dropTypes.autoMove || dropType == dropTypes.demoPlay || dropType == dropTypes.autoFoundation || dropType == dropTypes.foundationOnly);
      double draggingX = draggingPile.locationX;
      double draggingY = draggingPile.locationY;
      //two decks: find the direction the pile holding the twin card builds in
      pile oppositePile = null;
      boolean oppositeBuildsUp = false;
      boolean oppositeBuildsDown = false;
      // With two decks, find how the pile holding this card's twin builds at the twin. This comes
      // from the neighbouring card the twin is in sequence with (always trusted under
      // britishSquare), or from the foundation's buildRank when the twin lies alone on a
      // foundation. The two-way tableau preferences below use the result.
      if(numberOfDecks == 2)
       {
        // side is 0 for master indices below 52 and 1 otherwise; convertValuesToMaster(1 - side,
        // ...) addresses the twin.
        int side = draggingCard.valueMaster < 52 ? 0 : 1;
        card oppositeCard = cardArray[card.convertValuesToMaster(1 - side, draggingCard.valueSuit, draggingCard.valueRank)];
        oppositePile = pileArray[oppositeCard.indexOfPile];
        if(oppositeCard.isFaceUp && oppositePile.buildRank != pile.buildRankTypes.none && oppositePile.buildRank != pile.buildRankTypes.any && oppositePile.buildRank != pile.buildRankTypes.sum)
         {
          if(oppositePile.numberOfCards > 1)
           {
            if(oppositeCard.indexWithinPile != 0)
             {
              card thirdCard = oppositePile.cardArray[oppositeCard.indexWithinPile - 1]; 
              if(customRule == customRules.britishSquare ||
                 oppositePile.cardsAreInSequence(thirdCard, oppositeCard, baseRank, numberOfSuits, false))
               {
                if(thirdCard.valueRank > oppositeCard.valueRank)
                 oppositeBuildsDown = true;
                else
                 oppositeBuildsUp = true;
               }
             }
            else
             {
              card thirdCard = oppositePile.cardArray[oppositeCard.indexWithinPile + 1]; 
              if(customRule == customRules.britishSquare ||
                 oppositePile.cardsAreInSequence(oppositeCard, thirdCard, baseRank, numberOfSuits, false))
               {
                if(thirdCard.valueRank < oppositeCard.valueRank)
                 oppositeBuildsDown = true;
                else
                 oppositeBuildsUp = true;
               }
             }
           }
          else if(oppositePile.pileType == pile.pileTypes.foundation)
           {
            if(oppositePile.buildRank == pile.buildRankTypes.downOne || 
               oppositePile.buildRank == pile.buildRankTypes.downTwo)
             oppositeBuildsDown = true;
            else 
             oppositeBuildsUp = true;
           }
         }
       }
      //a negative build sum on the desired pile restricts the drop to tableau piles
      boolean tableauOnly = desiredPile.buildSum < 0;
      // Foundations are counted in order and given suits 0..3 in turn, so eight foundations map to
      // 0,1,2,3,0,1,2,3; the suit-matching shortcuts below compare against this.
      int foundationSuit = -1;         //suit matching the current foundation pile
      // randomRange counts the tie-breaks made so far: after the increment, a new pile wins with
      // chance 1/randomRange, that is 1/2, then 1/3, and so on. ruleFlag belongs to strategy.
      // bestDistance -1 means nothing has been accepted yet.
      int randomRange = 1;
      boolean ruleFlag = false;
      double bestDistance = -1.0;
      for(int i = 0;i < numberOfPiles;i++)
       {
        pile candidatePile = pileArray[i];
        if(candidatePile.pileType == pile.pileTypes.foundation)
         {
          foundationSuit++; 
          if(foundationSuit == 4)
           foundationSuit = 0;
         } 
        boolean pileValid = false;
        decide:
         {
          // The source pile is never a destination; the desired pile is one only for user drops.
          if(candidatePile.indexWithinLayout == draggingPile.indexWithinLayout)
           {
            pileValid = false;
            break decide;
           }
          if(candidatePile.indexWithinLayout == desiredPile.indexWithinLayout)
           {
            pileValid = !autoPlay;
            break decide;
           }
          // A negative buildSum on the desired pile limits the search to tableaus and skips all
          // other checks.
          if(tableauOnly)
           {
            pileValid = candidatePile.pileType == pile.pileTypes.tableau;
            break decide;
           }
          // Rule vetoes, one rule per clause. autoFoundation goes outside the range only to empty
          // piles; foundation purposes go only to foundations; indian's lone-card drag goes only
          // to foundations. Without a base rank, queenOfItaly, generals, doubleFives and dutchess
          // go only to foundations. zodiac opens foundations only once stock and waste are both
          // empty, and other piles only before that. dutchess and gate fill an empty tableau only
          // from a reserve while any reserve has cards. windmill closes a pile that made a
          // windmill move when the desired pile is a foundation.
          boolean ruleAllows =
              (dropType != dropTypes.autoFoundation || inDeadZone || candidatePile.numberOfCards == 0)
              && (dropType != dropTypes.autoFoundation && dropType != dropTypes.foundationOnly
                  || candidatePile.pileType == pile.pileTypes.foundation)
              && (!dummyDrag || candidatePile.pileType == pile.pileTypes.foundation)
              && (baseRank >= 0 || candidatePile.pileType == pile.pileTypes.foundation
                  || customRule != customRules.queenOfItaly && customRule != customRules.generals
                  && customRule != customRules.doubleFives && customRule != customRules.dutchess)
              && (customRule != customRules.zodiac || stockAllEmpty && wasteAllEmpty
                  || candidatePile.pileType != pile.pileTypes.foundation)
              && (customRule != customRules.zodiac || !stockAllEmpty || !wasteAllEmpty
                  || candidatePile.pileType == pile.pileTypes.foundation)
              && (customRule != customRules.dutchess && customRule != customRules.gate || reserveAllEmpty
                  || candidatePile.pileType != pile.pileTypes.tableau || candidatePile.numberOfCards != 0
                  || draggingPile.pileType == pile.pileTypes.reserve)
              && (customRule != customRules.windmill || !candidatePile.didWindmill
                  || desiredPile.pileType != pile.pileTypes.foundation)
              && (!indianStockActive || candidatePile.pileType != pile.pileTypes.tableau || candidatePile.numberOfCards != 1)
              && (customRule != customRules.golf || candidatePile.numberOfCards == 0
                  || candidatePile.cardArray[candidatePile.numberOfCards-1].cardRank != card.ranks.king)
              && (customRule != customRules.missMilligan || candidatePile.pileType != pile.pileTypes.reserve
                  || stockIndex1 < 0 || pileArray[stockIndex1].numberOfCards == 0)
              && (candidatePile.pileType != pile.pileTypes.reserve || stockIndex1 < 0
                  || pileArray[stockIndex1].redealsRemaining <= 0
                  || customRule != customRules.octave && customRule != customRules.limited)
              && (candidatePile.pileType != pile.pileTypes.waste || stockIndex1 < 0
                  || pileArray[stockIndex1].redealsRemaining != 0
                  || customRule != customRules.octave && customRule != customRules.limited
                  && customRule != customRules.indian && customRule != customRules.generals
                  && customRule != customRules.emperor)
              && (customRule != customRules.octave || candidatePile.pileType != pile.pileTypes.foundation
                  || draggingPile.cardArray[draggingPile.numberOfCards-1].valueRank < 10)
              && (customRule != customRules.limited || !desiredPile.limited
                  || candidatePile.pileType == pile.pileTypes.foundation)
              && (customRule != customRules.limited || draggingIndexOfCard >= draggingPile.numberOfCards-1)
              && (customRule != customRules.microbe || !stockAllEmpty || !wasteAllEmpty
                  || candidatePile.numberOfCards != 0 || candidatePile.pileType != pile.pileTypes.tableau);
          // Remaining vetoes: indian closes one-card tableaus while its stock is live; golf closes
          // piles topped by a king; missMilligan closes reserves while the stock has cards. octave
          // and limited close reserves while redeals remain; with indian, generals and emperor,
          // they close the waste once redeals are gone. octave foundations need the dragged pile's
          // top card below value 10. limited moves only the top card and, from a limited desired
          // pile, only to foundations. microbe closes empty tableaus once stock and waste are
          // empty.
          if(!ruleAllows)
           {
            pileValid = false;
            break decide;
           }
          if(customRule == customRules.gaps || customRule == customRules.montana)
           {
            // gaps and montana: a destination is a pile whose bottom card is an ace; these aces
            // are dealt face down. When no pile precedes it in the same row or column, the card
            // must be a deuce. Otherwise the preceding pile must hold cards, must not have an ace
            // at the bottom, and its top card must share the dragged card's suit and be one value
            // lower; a top value of 5 accepts only value 6.
            if(candidatePile.numberOfCards == 0 || candidatePile.cardArray[0].cardRank != card.ranks.ace)
             pileValid = false;
            else
             {
              //prior pile in the same row or column
              pile foundationPile = null;
              if(candidatePile.indexWithinLayout != 0)
               {
                foundationPile = pileArray[candidatePile.indexWithinLayout-1];
                if(foundationPile.locationX != candidatePile.locationX && foundationPile.locationY != candidatePile.locationY)
                 foundationPile = null; 
               }
              if(foundationPile == null)
               pileValid = draggingCard.cardRank == card.ranks.deuce;       //first card of a row must be a two
              else
               pileValid = !(foundationPile.numberOfCards == 0 || foundationPile.cardArray[0].cardRank == card.ranks.ace
                  || draggingCard.cardSuit != foundationPile.cardArray[foundationPile.numberOfCards-1].cardSuit
                  || draggingPile.cardArray[draggingIndexOfCard].valueRank
                     != foundationPile.cardArray[foundationPile.numberOfCards-1].valueRank + 1);
             }
            break decide;
           }
          // maze: an empty slot of the source pile's type accepts a card one value above the top
          // card of the previous such pile, going round the layout and skipping the source; if
          // that top card is a queen, it accepts only an ace. Failing that, it accepts a card one
          // value below the next such pile's top card. The suit must match in both cases.
          // fromIndex is -1 when the cards come from the desired pile, so then no pile is skipped.
          if(customRule == customRules.maze)
           {
            int fromIndex;
            if(draggingPile.indexWithinLayout != desiredPile.indexWithinLayout)
             fromIndex = draggingPile.indexWithinLayout;
            else
             fromIndex = -1;
            if(candidatePile.numberOfCards == 0 && candidatePile.pileType == draggingPile.pileType)
             {
              //previous pile of the same type, skipping the pile the card comes from
              pile ptrPile = candidatePile;
              do
               {
                if(ptrPile.indexWithinLayout == 0)
                 ptrPile = pileArray[numberOfPiles-1];
                else 
                 ptrPile = pileArray[ptrPile.indexWithinLayout-1];
               }
              while(ptrPile.indexWithinLayout != candidatePile.indexWithinLayout
                    && (ptrPile.indexWithinLayout == fromIndex || ptrPile.pileType != candidatePile.pileType));
              if(ptrPile.indexWithinLayout != candidatePile.indexWithinLayout && ptrPile.numberOfCards != 0)
               {
                card desiredCard = ptrPile.cardArray[ptrPile.numberOfCards-1];
                if(desiredCard.cardRank == card.ranks.queen)
                 pileValid = draggingCard.cardRank == card.ranks.ace;
                else
                 pileValid = draggingCard.cardSuit == desiredCard.cardSuit && draggingCard.valueRank == desiredCard.valueRank + 1;
               }
              if(pileValid)
               break decide;
              //next pile of the same type
              ptrPile = candidatePile;
              do
               {
                if(ptrPile.indexWithinLayout == numberOfPiles-1)
                 ptrPile = pileArray[0];
                else 
                 ptrPile = pileArray[ptrPile.indexWithinLayout+1];
               }
              while(ptrPile.indexWithinLayout != candidatePile.indexWithinLayout
                    && (ptrPile.indexWithinLayout == fromIndex || ptrPile.pileType != candidatePile.pileType));
              if(ptrPile != candidatePile && ptrPile.numberOfCards != 0)
               {
                card desiredCard = ptrPile.cardArray[ptrPile.numberOfCards-1];
                pileValid = draggingCard.cardSuit == desiredCard.cardSuit && draggingCard.valueRank == desiredCard.valueRank - 1;
               }
             }
            break decide;
           }
          // leapfrog with the stock as the desired pile: non-empty tableaus are closed.
          if(customRule == customRules.leapfrog && desiredPile.pileType == pile.pileTypes.stock
             && candidatePile.pileType == pile.pileTypes.tableau && candidatePile.numberOfCards != 0)
           {
            pileValid = false;
            break decide;
           }
          if(customRule == customRules.leapfrog && desiredPile.pileType == pile.pileTypes.tableau)
           {
            // leapfrog: the target must show the dragged card's rank or suit and lie on a row,
            // column or diagonal, never adjacent, with every pile passed over holding cards. For
            // example, index 2 (row 0, col 0) to index 14 (row 2, col 2) checks index 8 on the
            // way, while index 8 (row 1, col 1) is refused as adjacent.
            if(candidatePile.numberOfCards != 0 && candidatePile.pileType == desiredPile.pileType
               && (candidatePile.cardArray[candidatePile.numberOfCards-1].cardRank == draggingCard.cardRank
                   || candidatePile.cardArray[candidatePile.numberOfCards-1].cardSuit == draggingCard.cardSuit))
             {
              //piles form a grid of five columns starting at pile 2
              int fromRow = (desiredPile.indexWithinLayout-2)/5;
              int fromCol = desiredPile.indexWithinLayout-2 - fromRow*5;
              int toRow = (candidatePile.indexWithinLayout-2)/5;
              int toCol = candidatePile.indexWithinLayout-2 - toRow*5;
              int rowDiff;
              if(fromRow > toRow)
               rowDiff = fromRow - toRow;
              else
               rowDiff = toRow - fromRow;
              int colDiff = fromCol > toCol ? fromCol - toCol : toCol - fromCol;
              //move along a row, column or diagonal, never to a neighbour, with no empty pile on the way
              pileValid = rowDiff != 1 && colDiff != 1 && (rowDiff == 0 || colDiff == 0 || rowDiff == colDiff);
              while(pileValid && (fromRow != toRow || fromCol != toCol))
               {
                if(fromRow != toRow)
                 fromRow += fromRow < toRow ? 1 : -1;
                if(fromCol != toCol)
                 fromCol += fromCol < toCol ? 1 : -1;
                if(pileArray[fromRow*5 + fromCol + 2].numberOfCards == 0)
                 pileValid = false;
               }
             }
            break decide;
           }
          //brigade: the last card may go to a reserve pile holding the next higher rank
          if(customRule == customRules.brigade && !graceUsed && draggingIndexOfCard == draggingPile.numberOfCards-1
             && candidatePile.pileType == pile.pileTypes.reserve && desiredPile.pileType == pile.pileTypes.tableau)
           {
            int wantedRank = draggingPile.cardArray[draggingIndexOfCard].valueRank + 1;
            for(int i2 = 0; i2 < candidatePile.numberOfCards;i2++)
             {
              if(candidatePile.cardArray[i2].valueRank == wantedRank) 
               {
                pileValid = true;
                break;
               }
             }
            break decide;
           }
          //whether the dragged card does not rest on a face-up card it builds on
          boolean startsSequence;
          // eightAway: only a run that is wholly in sequence can start one. Within its own pile it
          // starts one unless the face-up card beneath continues the sequence; dropped elsewhere,
          // it starts one unless the desired pile's face-up top card leads into it. Other rules:
          // within its own pile the card starts a sequence when it is the bottom card or rests on
          // a face-down card; elsewhere, when the desired pile is empty or its top card is face
          // down.
          if(customRule == customRules.eightAway)
           {
            if(draggingPile.numCardsInSequence(baseRank, numberOfSuits, true) < draggingPile.numberOfCards - draggingIndexOfCard)
             startsSequence = false; 
            else if(draggingPile.indexWithinLayout == desiredPile.indexWithinLayout)
             {
              if(draggingIndexOfCard != 0)
               {
                if(draggingPile.cardArray[draggingIndexOfCard-1].isFaceUp
                   && draggingPile.cardsAreInSequence(draggingPile.cardArray[draggingIndexOfCard-1], draggingCard, baseRank, numberOfSuits, false))
                 startsSequence = false;
                else
                 startsSequence = true;
               }
              else
               startsSequence = true;
             }
            else if(desiredPile.numberOfCards <= 0 || !desiredPile.cardArray[desiredPile.numberOfCards-1].isFaceUp
                    || !desiredPile.cardsAreInSequence(desiredPile.cardArray[desiredPile.numberOfCards-1], draggingCard, baseRank, numberOfSuits, false))
             startsSequence = true;
            else
             startsSequence = false;
           } 
          else if(draggingPile.indexWithinLayout == desiredPile.indexWithinLayout
                  ? draggingIndexOfCard == 0 || !draggingPile.cardArray[draggingIndexOfCard-1].isFaceUp
                  : desiredPile.numberOfCards <= 0 || !desiredPile.cardArray[desiredPile.numberOfCards-1].isFaceUp)
           startsSequence = true;
          else
           startsSequence = false;

          // numberFourteen: only piles in the desired pile's row or column, matched by exact X or
          // Y.
          if(customRule == customRules.numberFourteen && candidatePile.locationX != desiredPile.locationX && candidatePile.locationY != desiredPile.locationY)
           pileValid = false;
          else if(customRule == customRules.monteCarlo)
           {
            // monteCarlo: only non-empty tableaus next to the desired tableau. Scaling the offset
            // by 0.49 and comparing it with radiusCardAndMarginX accepts offsets below about 2.04
            // of it on each axis, so the adjacent pile, 2 away, passes and the next, 4 away,
            // fails; diagonal neighbours pass too.
            if(candidatePile.numberOfCards == 0 || candidatePile.pileType != desiredPile.pileType || 
               candidatePile.pileType != pile.pileTypes.tableau)
             pileValid = false;
            else 
             {
              //only neighbouring piles
              double x1 = (candidatePile.locationX - desiredPile.locationX)*0.49;
              if(x1 < radiusCardAndMarginX && x1 > -radiusCardAndMarginX)
               {
                double y1 = (candidatePile.locationY - desiredPile.locationY)*0.49f;
                if(y1 < radiusCardAndMarginY && y1 > -radiusCardAndMarginY)
                 pileValid = true;
                else 
                 pileValid = false;
               }
              else
               pileValid = false;
             }
           }
          else if(customRule == customRules.salicLaw && candidatePile.pileType == pile.pileTypes.tableau)
           {
            // salicLaw tableaus: an empty one opens only after the previous tableau has cards.
            // Stock cards cannot go on a filled tableau whose next tableau is also filled.
            // AntiBase-rank cards onto non-empty piles are refused, as are tableau moves while the
            // stock has cards, and tableau moves onto piles of two or more cards when the
            // foundation span exceeds 8.
            if(candidatePile.numberOfCards == 0 && i != 0 && pileArray[i-1].pileType == pile.pileTypes.tableau && pileArray[i-1].numberOfCards == 0)       //prior tableau pile is still empty
             pileValid = false;
            else if(draggingPile.pileType == pile.pileTypes.stock && candidatePile.numberOfCards != 0 && i != numberOfPiles-1 && pileArray[i+1].pileType == pile.pileTypes.tableau && pileArray[i+1].numberOfCards != 0)
             pileValid = false;
            else if((draggingCard.valueRank == antiBaseRank && candidatePile.numberOfCards != 0) ||
                    (draggingPile.pileType == pile.pileTypes.tableau && !stockAllEmpty) ||
                    (draggingPile.pileType == pile.pileTypes.tableau && candidatePile.numberOfCards > 1 && foundationIndex2-foundationIndex1 > 8))
             pileValid = false;
            else
             pileValid = true;
           }
          else
           pileValid = true;

          // A pile that builds from the stock takes any waste or stock card, overriding the checks
          // above and canPlayToPile.
          if(candidatePile.buildFromStock && (draggingPile.pileType == pile.pileTypes.waste || draggingPile.pileType == pile.pileTypes.stock))
           {
            pileValid = true;
            break decide;
           }
          // Each special case changes one field only for the canPlayToPile call and restores it
          // right after. Under salicLaw, any card may go onto a tableau holding a single antiBase
          // card.
          if(pileValid)
           {
            if(customRule == customRules.crosswordEasy && draggingPile.pileType == pile.pileTypes.reserve
               && !draggingPile.cardArray[draggingIndexOfCard].isFaceUp)
             {
              //judge the face-down card as if it were face up
              draggingPile.cardArray[draggingIndexOfCard].isFaceUp = true;
              pileValid = candidatePile.canPlayToPile(draggingPile, draggingIndexOfCard, baseRank, numberOfSuits,
                      transitNumPiles, transitNumCells, startsSequence, laBelleLucieWaste);
              draggingPile.cardArray[draggingIndexOfCard].isFaceUp = false;
             }
            else if(customRule == customRules.blindPatience && candidatePile.numberOfCards != 0
                    && !candidatePile.cardArray[candidatePile.numberOfCards-1].isFaceUp
                    && desiredPile.indexWithinLayout != candidatePile.indexWithinLayout)
             {
              //a pile whose top card is face down is judged as empty
              int savedNumberOfCards = candidatePile.numberOfCards;
              candidatePile.numberOfCards = 0;
              pileValid = candidatePile.canPlayToPile(draggingPile, draggingIndexOfCard, baseRank, numberOfSuits,
                      transitNumPiles, transitNumCells, startsSequence, laBelleLucieWaste);
              candidatePile.numberOfCards = savedNumberOfCards;
             }
            else if(customRule == customRules.harp && draggingPile.pileType == pile.pileTypes.tableau
                    && draggingCard.cardRank == card.ranks.king)
             {
              //a king may move with any sequence
              pile.playFromTypes savedPlayFrom = draggingPile.rulePlayFrom;
              draggingPile.rulePlayFrom = pile.playFromTypes.anySequence;
              pileValid = candidatePile.canPlayToPile(draggingPile, draggingIndexOfCard, baseRank, numberOfSuits,
                      transitNumPiles, transitNumCells, startsSequence, laBelleLucieWaste);
              draggingPile.rulePlayFrom = savedPlayFrom;
             }
            else if(customRule == customRules.salicLaw && candidatePile.numberOfCards == 1
                    && candidatePile.pileType == pile.pileTypes.tableau
                    && candidatePile.cardArray[0].valueRank == antiBaseRank)
             pileValid = true;
            else
             {
              // missingLink: an empty candidate's exclusions are ignored.
              int savedExclusions = candidatePile.buildNumExclusions;
              if(customRule == customRules.missingLink && candidatePile.numberOfCards == 0)
               candidatePile.buildNumExclusions = 0;
              pileValid = candidatePile.canPlayToPile(draggingPile, draggingIndexOfCard, baseRank, numberOfSuits,
                      transitNumPiles, transitNumCells, startsSequence, laBelleLucieWaste);
              candidatePile.buildNumExclusions = savedExclusions;
             }
           }
         }
        checks:
         {
          // crossword and crosswordEasy with at least 49 tableaus (a 7 by 7 grid): once any
          // tableau has cards, a new card must touch a filled pile orthogonally or diagonally. For
          // example, offset 10 is row 1, column 3, with neighbours at -8, -7, -6, -1, +1, +6, +7
          // and +8.
          if(pileValid && (customRule == customRules.crossword || customRule == customRules.crosswordEasy)
             && candidatePile.pileType == pile.pileTypes.tableau && !tableauAllEmpty && tableauIndex2 - tableauIndex1 >= 48)
           {
            //7 x 7 grid: the card must touch a card already placed
            int row1 = (i - tableauIndex1) / 7;
            int col1 = (i - tableauIndex1) - row1 * 7;
            pileValid = (col1 > 0 && pileArray[i-1].numberOfCards != 0) ||
               (col1 < 6 && pileArray[i+1].numberOfCards != 0) ||
               (row1 > 0 && pileArray[i-7].numberOfCards != 0) ||
               (row1 < 6 && pileArray[i+7].numberOfCards != 0) ||
               (col1 > 0 && row1 > 0 && pileArray[i-8].numberOfCards != 0) || 
               (col1 < 6 && row1 > 0 && pileArray[i-6].numberOfCards != 0) || 
               (col1 > 0 && row1 < 6 && pileArray[i+6].numberOfCards != 0) || 
               (col1 < 6 && row1 < 6 && pileArray[i+8].numberOfCards != 0);
            break checks;
           }
          // herringBone: a value-11 card on a foundation above index 8 needs the pile eight back
          // to start with its suit, and a value-12 card above index 16 needs the pile sixteen
          // back.
          if(pileValid && customRule == customRules.herringBone && candidatePile.pileType == pile.pileTypes.foundation)
           {
            if(draggingCard.valueRank == 11 && i > 8)                                     //jack
             {
              if(pileArray[i-8].numberOfCards == 0 ||
                 pileArray[i-8].cardArray[0].cardSuit != draggingCard.cardSuit)
               pileValid = false; 
             }
            else 
             if(draggingCard.valueRank == 12 && i > 16)                                  //queen
              {
               if(pileArray[i-16].numberOfCards == 0 ||
                  pileArray[i-16].cardArray[0].cardSuit != draggingCard.cardSuit)
                pileValid = false; 
              }
           }
          else 
           {
            if(pileValid && customRule == customRules.osmosis && candidatePile.pileType == pile.pileTypes.foundation && i != 0 && pileArray[i-1].pileType == pile.pileTypes.foundation)
             {
              //the previous foundation must already hold this rank
              pile queryPile = pileArray[i-1];
              pileValid = false;
              for(int i2 = 0; i2 < queryPile.numberOfCards;i2++)
               if(queryPile.cardArray[i2].cardRank == draggingCard.cardRank)
                {
                 pileValid = true;
                 break;
                }
              break checks;
             }
            if((secondaryRule == secondaryRules.glencoe || 
                secondaryRule == secondaryRules.laggardLady) && candidatePile.pileType == pile.pileTypes.foundation && candidatePile.numberOfCards == 0)
             {
              //an empty foundation needs a card in its matching tableau pile
              int index1 = candidatePile.indexWithinLayout - foundationIndex1;
              // The foundation offset is folded into 0..7 to pick the tableau; for example, offset
              // 10 maps to tableauIndex1 + 2. glencoe also needs that tableau's bottom card to
              // share the dragged suit.
              if(index1 >= 8)
               index1 -= 8;
              index1 += tableauIndex1;
              if(index1 < 0 || index1 >= numberOfPiles || pileArray[index1].numberOfCards == 0 || 
                 (secondaryRule == secondaryRules.glencoe && pileArray[index1].cardArray[0].cardSuit != draggingCard.cardSuit))
               pileValid = false;
             }
           }
         }
        //moving a whole pile to another empty pile of the same type gains nothing
        if(pileValid && draggingIndexOfCard == 0 && candidatePile.pileType == draggingPile.pileType && candidatePile.numberOfCards == 0
           && candidatePile.indexWithinLayout != draggingPile.indexWithinLayout && candidatePile.indexWithinLayout != desiredPile.indexWithinLayout
           && customRule != customRules.pokerSolitaire && customRule != customRules.cribbageSquare && customRule != customRules.maze
           && customRule != customRules.gaps && customRule != customRules.montana
           && (desiredPile.indexWithinLayout == draggingPile.indexWithinLayout || desiredPile.numberOfCards == 0))
         {
          // This applies only when the desired pile is the source or empty, and never under
          // pokerSolitaire, cribbageSquare, maze, gaps or montana.
          pileValid = false;
         }
        //two foundation sets: do not start a foundation that a twin card already started
        if(pileValid && (twoFoundationSets || halfFoundations) && candidatePile.pileType == pile.pileTypes.foundation && candidatePile.numberOfCards == 0)
         {
          // For suit-built foundations, a twin at index 0 of a foundation with the same buildEmpty
          // blocks. For colour-built ones, the twin and both copies of the partner suit (suit ^ 2)
          // are counted, and two that already start such foundations block. For example, the twin
          // plus one partner copy already at a start gives a count of 2, so the move is refused.
          int otherSide;
          if(draggingCard.valueMaster < 52)
           otherSide = 0;
          else
           otherSide = 1;
          if(candidatePile.buildSuit != pile.buildSuitTypes.sameColor && candidatePile.buildSuit != pile.buildSuitTypes.altColor)
           {
            card possibleOppositeCard = cardArray[card.convertValuesToMaster(1 - otherSide, draggingCard.valueSuit, draggingCard.valueRank)];
            if(possibleOppositeCard.indexWithinPile == 0)
             {
              pile queryPile = pileArray[possibleOppositeCard.indexOfPile];
              if(queryPile.pileType == pile.pileTypes.foundation && queryPile.buildEmpty == candidatePile.buildEmpty) 
               pileValid = false;
             }
           }
          else
           {
            int startedCount = 0;
            card possibleOppositeCard = cardArray[card.convertValuesToMaster(1 - otherSide, draggingCard.valueSuit, draggingCard.valueRank)];
            if(possibleOppositeCard.indexWithinPile == 0)
             {
              pile queryPile = pileArray[possibleOppositeCard.indexOfPile];
              if(queryPile.pileType == pile.pileTypes.foundation && queryPile.buildEmpty == candidatePile.buildEmpty) 
               startedCount = 1;
             }
            possibleOppositeCard = cardArray[card.convertValuesToMaster(otherSide, draggingCard.valueSuit^2, draggingCard.valueRank)];
            if(possibleOppositeCard.indexWithinPile == 0)
             {
              pile queryPile = pileArray[possibleOppositeCard.indexOfPile];
              if(queryPile.pileType == pile.pileTypes.foundation && queryPile.buildEmpty == candidatePile.buildEmpty) 
               startedCount++;
             }
            possibleOppositeCard = cardArray[card.convertValuesToMaster(1 - otherSide, draggingCard.valueSuit^2, draggingCard.valueRank)];
            if(possibleOppositeCard.indexWithinPile == 0)
             {
              pile queryPile = pileArray[possibleOppositeCard.indexOfPile];
              if(queryPile.pileType == pile.pileTypes.foundation && queryPile.buildEmpty == candidatePile.buildEmpty) 
               startedCount++;
             }
            if(startedCount >= 2)
             pileValid = false;
           }
         }
        if(pileValid)
         { 
          // any: the first valid pile in index order is the answer.
          if(dropType == dropTypes.any)
           return candidatePile;
          boolean playNewCard;
          // Default preference: an empty foundation in automatic play; otherwise, whether the card
          // is in range.
          if(autoPlay && candidatePile.pileType == pile.pileTypes.foundation && candidatePile.numberOfCards == 0)
           playNewCard = true;
          else
           playNewCard = inDeadZone;
          card bestCard;
          if(bestPile.numberOfCards > 0)
           bestCard = bestPile.cardArray[bestPile.numberOfCards-1];
          else
           bestCard = null;
          card candidateCard;
          if(candidatePile.numberOfCards > 0)
           candidateCard = candidatePile.cardArray[candidatePile.numberOfCards-1];
          else
           candidateCard = null;
          double desiredX;
          double desiredY;
          // Measuring point: a card dropped from elsewhere onto an anySingleCard desired pile uses
          // the card at desiredIndexOfCard, else the top card, else the pile itself. Other
          // candidates use their top card or the empty pile's place, and the distance is from the
          // dragging pile's location.
          if(candidatePile.indexWithinLayout == desiredPile.indexWithinLayout
             && draggingPile.indexWithinLayout != desiredPile.indexWithinLayout
             && desiredPile.rulePlayFrom == pile.playFromTypes.anySingleCard)
           {
            if(desiredIndexOfCard < desiredPile.numberOfCards)
             {
              desiredX = desiredPile.cardArray[desiredIndexOfCard].locationX;
              desiredY = desiredPile.cardArray[desiredIndexOfCard].locationY;
             }
            else if(desiredPile.numberOfCards != 0)
             {
              desiredX = desiredPile.cardArray[desiredPile.numberOfCards-1].locationX;
              desiredY = desiredPile.cardArray[desiredPile.numberOfCards-1].locationY;
             }
            else
             {
              desiredX = desiredPile.locationX;
              desiredY = desiredPile.locationY;
             }
           }
          else if(candidateCard != null)
           {
            desiredX = candidateCard.locationX;
            desiredY = candidateCard.locationY;
           }
          else
           {
            desiredX = candidatePile.locationX;
            desiredY = candidatePile.locationY;
           }
          double deltaX = desiredX - draggingX;
          double deltaY = desiredY - draggingY;
          double desiredDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
          boolean candidateFromStock;
          boolean bestFromStock;
          // The stock-origin preferences apply only to cards coming from the stock or waste.
          if(draggingPile.pileType != pile.pileTypes.stock && draggingPile.pileType != pile.pileTypes.waste)
           {
            candidateFromStock = false;
            bestFromStock = false;
           }
          else
           {
            candidateFromStock = candidatePile.buildFromStock;
            bestFromStock = bestPile.buildFromStock;
           }
          boolean decisionFlag;
          // The first matching branch decides.
          if((dropType == dropTypes.autoFoundation || dropType == dropTypes.foundationOnly) && candidatePile.pileType != pile.pileTypes.foundation
             || secondaryRule == secondaryRules.laggardLady && playNewCard && autoPlay
                && candidatePile.pileType == pile.pileTypes.foundation && bestPile.pileType == pile.pileTypes.foundation)
           {
            // Foundation purposes refuse non-foundations, and laggardLady keeps the earlier
            // foundation when an in-range card compares two foundations in automatic play.
            decisionFlag = true;
            playNewCard = false;
           }
          else if(playNewCard && autoPlay && draggingCard.valueSuit == foundationSuit && candidatePile.pileType == pile.pileTypes.foundation
                  && candidatePile.numberOfCards == 0 && (bestDistance < 0.0 || bestPile.numberOfCards == 0)) 
           {
            // An empty foundation whose suit from the 0..3 counter matches the card, or the
            // partner suit for colour builds, is returned at once if nothing is accepted yet or
            // the best pile is empty.
            return candidatePile;
           }
          else if(playNewCard && autoPlay && (candidatePile.buildSuit == pile.buildSuitTypes.sameColor || candidatePile.buildSuit == pile.buildSuitTypes.altColor)
                  && draggingCard.valueSuit == (foundationSuit^2) && candidatePile.pileType == pile.pileTypes.foundation
                  && candidatePile.numberOfCards == 0 && (bestDistance < 0.0 || bestPile.numberOfCards == 0)) 
           {
            return candidatePile;
           }
          else if(customRule == customRules.strategy && autoPlay && candidatePile.pileType == pile.pileTypes.tableau)
           {
            //once a tableau pile holding no lower card is chosen, later tableau piles are passed over
            if(ruleFlag)
             {
              decisionFlag = true;
              playNewCard = false;
             }
            else
             {
              // Each tableau is taken in turn until one with no card lower than the dragged one is
              // reached; that one wins, and later tableaus are skipped.
              int cardIndex = candidatePile.numberOfCards;
              ruleFlag = true;
              while(ruleFlag && cardIndex > 0)
               {
                cardIndex--;
                if(candidatePile.cardArray[cardIndex].valueRank < draggingCard.valueRank)
                 ruleFlag = false;
               }
              decisionFlag = true;
              playNewCard = true;
             }
           }
          else if(bestDistance < 0.0)
           {
            decisionFlag = true;
            playNewCard = true;
           }
          else if(!autoPlay)
           {
            //choose the pile nearest to the drop position
            playNewCard = desiredDistance < bestDistance;
            decisionFlag = true;
           }
          else if(candidateFromStock && !bestFromStock)
           {
            decisionFlag = true;
            playNewCard = false;
           }
          else if(bestFromStock && !candidateFromStock)
           {
            decisionFlag = true;
            playNewCard = true;
           }
          else if(baseRank < 0 && candidatePile.pileType == pile.pileTypes.foundation)
           {
            decisionFlag = true;
            playNewCard = false;
           }
          else if(baseRank < 0 && bestPile.pileType == pile.pileTypes.foundation)
           {
            decisionFlag = true;
            playNewCard = true;
           }
          else if(candidatePile.pileType == pile.pileTypes.foundation && bestPile.pileType != pile.pileTypes.foundation)
           {
            // A foundation beats a non-foundation best whenever the default preference holds: an
            // empty foundation in automatic play, or an in-range card.
            decisionFlag = true;
           }
          else if(candidatePile.pileType != pile.pileTypes.foundation && bestPile.pileType == pile.pileTypes.foundation)
           {
            // A foundation best is left for a non-foundation only when the card is out of range
            // and that foundation does not play full sequences.
            decisionFlag = true;
            if(!inDeadZone && bestPile.rulePlayTo != pile.playToTypes.fullSequence)
             playNewCard = true;
            else 
             playNewCard = false;
           }
          else if(bestPile.pileType != pile.pileTypes.waste && candidatePile.pileType == pile.pileTypes.waste)
           {
            // Do not trade a non-waste best for a waste.
            decisionFlag = true;
            playNewCard = false;
           }
          else if(candidatePile.numberOfCards == 0 && bestPile.numberOfCards == 0)
           {
            // Two empty piles: prefer the one that restricts what it takes when empty, then the
            // one that builds by rank; otherwise break the tie at random.
            decisionFlag = true;
            if(candidatePile.buildEmpty != pile.buildEmptyTypes.any && bestPile.buildEmpty == pile.buildEmptyTypes.any)
             playNewCard = true;
            else if(bestPile.buildEmpty != pile.buildEmptyTypes.any && candidatePile.buildEmpty == pile.buildEmptyTypes.any)
             playNewCard = false;
            else if(candidatePile.buildRank != pile.buildRankTypes.none && bestPile.buildRank == pile.buildRankTypes.none)
             playNewCard = true;
            else if(bestPile.buildRank != pile.buildRankTypes.none && candidatePile.buildRank == pile.buildRankTypes.none)
             playNewCard = false;
            else
             {
              randomRange++;
              playNewCard = randomInt(randomRange) == 0;
             }
           }
          else if(customRule == customRules.leapfrog && draggingPile.pileType == pile.pileTypes.tableau)
           {
            //prefer the longer jump from the desired pile
            int row1 = (desiredPile.indexWithinLayout-2)/5;
            int col1 = desiredPile.indexWithinLayout-2 - row1*5;
            int row2 = (candidatePile.indexWithinLayout-2)/5;
            int col2 = candidatePile.indexWithinLayout-2 - row2*5; 
            int rowDiff;
            if(row1 > row2)
             rowDiff = row1 - row2;
            else
             rowDiff = row2 - row1;
            int colDiff;
            if(col1 > col2)
             colDiff = col1 - col2;
            else
             colDiff = col2 - col1;
            // Steps are the larger of the row and column distances. Ties favour a candidate with
            // the desired pile's X, then its Y, then the pile with fewer cards.
            int candidateSteps;
            if(rowDiff > colDiff)
             candidateSteps = rowDiff;
            else
             candidateSteps = colDiff;
            int row3 = (bestPile.indexWithinLayout-2)/5;
            int col3 = bestPile.indexWithinLayout-2 - row3*5;
            if(row1 > row3)
             rowDiff = row1 - row3;
            else
             rowDiff = row3 - row1;
            if(col1 > col3)
             colDiff = col1 - col3;
            else
             colDiff = col3 - col1;
            int bestSteps;
            if(rowDiff <= colDiff)
             bestSteps = colDiff;
            else
             bestSteps = rowDiff;
            if(candidateSteps == bestSteps)
             {
              if(candidatePile.locationX == desiredPile.locationX && bestPile.locationX != desiredPile.locationX)
               playNewCard = true;
              else if(candidatePile.locationX != desiredPile.locationX && bestPile.locationX == desiredPile.locationX)
               playNewCard = false;
              else if(candidatePile.locationY == desiredPile.locationY && bestPile.locationY != desiredPile.locationY)
               playNewCard = true;
              else if(candidatePile.locationY != desiredPile.locationY && bestPile.locationY == desiredPile.locationY)
               playNewCard = false;
              else if(candidatePile.numberOfCards >= bestPile.numberOfCards)
               playNewCard = false;
              else
               playNewCard = true;
             }
            else if(candidateSteps <= bestSteps)
             playNewCard = false;
            else
             playNewCard = true;
            decisionFlag = true;
           }
          else if(candidateFromStock && bestFromStock && draggingCard.valueRank == antiBaseRank
                  && candidatePile.buildEmpty == pile.buildEmptyTypes.antibaseRank
                  && bestPile.buildEmpty == pile.buildEmptyTypes.antibaseRank
                  && (candidatePile.numberOfCards == 0) != (bestPile.numberOfCards == 0))
           {
            // Both piles take stock cards and start empty with the antibase rank; for an antiBase
            // card, the empty one is preferred.
            playNewCard = candidatePile.numberOfCards == 0;
            decisionFlag = true;
           }
          else if((customRule == customRules.pokerSolitaire || customRule == customRules.cribbageSquare) && candidatePile.pileType == pile.pileTypes.tableau && candidatePile.numberOfCards != 0)  
           {
            // pokerSolitaire and cribbageSquare prefer empty tableau slots.
            decisionFlag = true;
            playNewCard = false;
           }
          else if((customRule == customRules.pokerSolitaire || customRule == customRules.cribbageSquare) && bestPile.pileType == pile.pileTypes.tableau && bestPile.numberOfCards != 0)  
           {
            decisionFlag = true;
            playNewCard = true;
           }
          else if(candidatePile.numberOfCards == 0 && !bestFromStock
                  && (bestPile.buildEmpty != pile.buildEmptyTypes.any || bestPile.buildRank != pile.buildRankTypes.any || bestPile.buildSuit != pile.buildSuitTypes.any))
           {
            // Empty candidate against a filled, restricted best: stay on the best unless a king
            // can start a full sequence, the best shows a face-down top under blindPatience, the
            // best is wholly unrestricted while the candidate limits empty builds, or the two-way
            // tableau rule chooses otherwise.
            decisionFlag = true;
            if((fullSequences && draggingCard.cardRank == card.ranks.king)
               || (customRule == customRules.blindPatience && !bestPile.cardArray[bestPile.numberOfCards-1].isFaceUp))
             playNewCard = true;
            else if(tableauBuilds2Ways && (oppositeBuildsUp || oppositeBuildsDown)
                    && candidatePile.pileType == pile.pileTypes.tableau && bestPile.pileType == pile.pileTypes.tableau)
             {
              // Two-way tableaus: move to the empty pile when the best card is lower than the
              // dragged one, inverted when the twin lies on a tableau building down or a
              // foundation building up. For example, with best 4, dragged 5 and the twin on a
              // tableau building down, the card stays on the 4 and builds up, the opposite way to
              // the twin.
              if(bestCard.valueRank < draggingCard.valueRank)
               playNewCard = true;
              else
               playNewCard = false;
              if(oppositeBuildsDown != (oppositePile.pileType == pile.pileTypes.foundation))
               playNewCard ^= true;
             }
            else if(bestPile.buildSuit == pile.buildSuitTypes.any && bestPile.buildRank == pile.buildRankTypes.any
                    && candidatePile.buildEmpty != pile.buildEmptyTypes.any)
             playNewCard = true;
            else
             playNewCard = false;
           }
          else if(bestPile.numberOfCards != 0 || candidateFromStock
                  || candidatePile.buildEmpty == pile.buildEmptyTypes.any && candidatePile.buildRank == pile.buildRankTypes.any
                     && candidatePile.buildSuit == pile.buildSuitTypes.any)
           {
            // Both piles filled, or the candidate takes stock cards or accepts anything: with
            // favorBuildDown, prefer the pile whose top card is higher than the card. Two-way
            // tableaus use the twin rule and never choose the twin's own pile. Otherwise the
            // decision is left open.
            if(customRule == customRules.salicLaw && candidatePile.pileType == pile.pileTypes.tableau && bestPile.pileType == pile.pileTypes.tableau
               && (candidatePile.numberOfCards == 1 || candidatePile.numberOfCards == 1))
             {
              if(candidatePile.numberOfCards > 1)
               playNewCard = true;
              else
               playNewCard = false;
              decisionFlag = true;
             }
            else if(favorBuildDown && candidateCard.valueRank > draggingCard.valueRank && bestCard.valueRank < draggingCard.valueRank)
             {
              decisionFlag = true;
              playNewCard = true;
             }
            else if(favorBuildDown && candidateCard.valueRank < draggingCard.valueRank && bestCard.valueRank > draggingCard.valueRank)
             {
              decisionFlag = true;
              playNewCard = false;
             }
            else if(tableauBuilds2Ways && candidatePile.pileType == pile.pileTypes.tableau && bestPile.pileType == pile.pileTypes.tableau
                    && (oppositeBuildsUp || oppositeBuildsDown))
             {
              if(candidateCard.valueRank > draggingCard.valueRank && bestCard.valueRank < draggingCard.valueRank)
               playNewCard = true;
              else
               playNewCard = false;
              if(oppositeBuildsDown != (oppositePile.pileType == pile.pileTypes.foundation))
               playNewCard ^= true;
              if(candidatePile.indexWithinLayout == oppositePile.indexWithinLayout)
               playNewCard = false;
              decisionFlag = true;
             }
            else
             {
              decisionFlag = false;
              playNewCard = false;
             }
           }
          else if((!fullSequences || draggingCard.cardRank != card.ranks.king)
                  && (customRule != customRules.blindPatience || candidatePile.cardArray[candidatePile.numberOfCards-1].isFaceUp))
           {
            // Filled candidate against an empty best: take the candidate unless a king could start
            // a full sequence or, under blindPatience, the candidate's top card is face down.
            decisionFlag = true;
            if(tableauBuilds2Ways && (oppositeBuildsUp || oppositeBuildsDown)
               && candidatePile.pileType == pile.pileTypes.tableau && bestPile.pileType == pile.pileTypes.tableau)
             {
              if(candidateCard.valueRank > draggingCard.valueRank)
               playNewCard = true;
              else
               playNewCard = false;
              if(oppositeBuildsDown != (oppositePile.pileType == pile.pileTypes.foundation))
               playNewCard ^= true;
             }
            else if(candidatePile.buildSuit != pile.buildSuitTypes.any || candidatePile.buildRank != pile.buildRankTypes.any
                    || bestPile.buildEmpty == pile.buildEmptyTypes.any)
             playNewCard = true;
            else
             playNewCard = false;
           }
          else
           {
            decisionFlag = true;
            playNewCard = false;
           }

          //prefer the pile on which the card continues a suit sequence
          if(!decisionFlag && (favorSameSuit || candidatePile.rulePlayFrom == pile.playFromTypes.suitSequence
             || bestPile.rulePlayFrom == pile.playFromTypes.suitSequence))
           {
            boolean cA = candidatePile.cardsAreInSequence(candidateCard, draggingCard, baseRank, numberOfSuits, true);
            boolean cB = bestPile.cardsAreInSequence(bestCard, draggingCard, baseRank, numberOfSuits, true);
            if((favorSameSuit || candidatePile.rulePlayFrom == pile.playFromTypes.suitSequence) && cA && !cB)
             {
              decisionFlag = true;
              playNewCard = true;
             }
            else if((favorSameSuit || bestPile.rulePlayFrom == pile.playFromTypes.suitSequence) && cB && !cA)
             {
              decisionFlag = true;
              playNewCard = false;
             }
           }
          // With two foundation sets, the foundation with fewer cards wins.
          if(!decisionFlag && twoFoundationSets && candidatePile.pileType == pile.pileTypes.foundation
             && bestPile.pileType == pile.pileTypes.foundation)
           {
            if(candidatePile.numberOfCards < bestPile.numberOfCards)
             {
              decisionFlag = true;
              playNewCard = true;
             }
            else if(bestPile.numberOfCards < candidatePile.numberOfCards)
             {
              decisionFlag = true;
              playNewCard = false;
             }
           }
          if(!decisionFlag)
           {
            // Foundation against foundation: windmill prefers its upOne foundation; otherwise the
            // one with fewer cards wins.
            if(candidatePile.pileType == pile.pileTypes.foundation && bestPile.pileType == pile.pileTypes.foundation)
             {
              if(customRule == customRules.windmill && candidatePile.buildRank == pile.buildRankTypes.upOne)
               {
                decisionFlag = true;
                playNewCard = true;
               }
              else if(customRule == customRules.windmill && bestPile.buildRank == pile.buildRankTypes.upOne) 
               {
                decisionFlag = true;
                playNewCard = false;
               }
              else if(candidatePile.numberOfCards < bestPile.numberOfCards)
               {
                decisionFlag = true;
                playNewCard = true;
               }    
              else if(bestPile.numberOfCards < candidatePile.numberOfCards)
               {
                decisionFlag = true;
                playNewCard = false;
               }
             }
            else if(((candidatePile.buildRank == pile.buildRankTypes.same) || (candidatePile.buildRank == pile.buildRankTypes.sum)) &&
                    ((bestPile.buildRank == pile.buildRankTypes.same) || (bestPile.buildRank == pile.buildRankTypes.sum)))
             {
              // Piles building on the same rank or by sum: the fuller pile wins, with a random
              // choice on equal sizes.
              if(candidatePile.numberOfCards > bestPile.numberOfCards)
               playNewCard = true;
              else if(bestPile.numberOfCards > candidatePile.numberOfCards)
               playNewCard = false;
              else
               {
                randomRange++;
                playNewCard = randomInt(randomRange) == 0;
               }
              decisionFlag = true;
             }
            else if(candidatePile.buildFromStock && bestPile.buildFromStock
                    && (desiredPile.pileType == pile.pileTypes.stock || desiredPile.pileType == pile.pileTypes.waste))
             {
              // Stock-building piles when playing from the stock or waste: prefer the one whose
              // top card the dragged card continues.
              boolean c1 = candidateCard != null && candidatePile.cardsAreInSequence(candidateCard, draggingCard, baseRank, numberOfSuits, false);
              boolean c2 = bestCard != null && bestPile.cardsAreInSequence(bestCard, draggingCard, baseRank, numberOfSuits, false);
              if(c1 && !c2)
               {
                decisionFlag = true;
                playNewCard = true;
               }
              else if(c2 && !c1)
               {
                decisionFlag = true;
                playNewCard = false;
               }
             }
            else
             {
              //prefer the longer sequence, then more face-up cards below it, then the smaller pile
              int pos1 = candidatePile.numCardsInSequence(baseRank, numberOfSuits, true);
              int pos2 = bestPile.numCardsInSequence(baseRank, numberOfSuits, true);
              if(pos1 > pos2) 
               {
                decisionFlag = true;
                playNewCard = true;
               }
              else if(pos2 > pos1)
               {
                decisionFlag = true;
                playNewCard = false;
               }
              else
               {
                int candidateFaceUp = 0;
                // Face-up cards directly below each run are counted down to the first face-down
                // card, and fewer is preferred. For example, with a run of 2 on a 6-card pile
                // whose indices 2 and 3 are face up and 0 and 1 face down, counting starts at
                // index 3 and gives 2.
                for(int i2 = candidatePile.numberOfCards - pos1 - 1; i2 >= 0 && candidatePile.cardArray[i2].isFaceUp; i2--)
                 candidateFaceUp++;
                int bestFaceUp = 0;
                for(int i2 = bestPile.numberOfCards - pos2 - 1; i2 >= 0 && bestPile.cardArray[i2].isFaceUp; i2--)
                 bestFaceUp++;
                if(candidateFaceUp < bestFaceUp)
                 {
                  decisionFlag = true;
                  playNewCard = true;
                 }
                else if(bestFaceUp < candidateFaceUp)
                 {
                  decisionFlag = true;
                  playNewCard = false;
                 }
                else if(candidatePile.numberOfCards < bestPile.numberOfCards)
                 {
                  decisionFlag = true;
                  playNewCard = true;
                 }
                else if(bestPile.numberOfCards < candidatePile.numberOfCards)
                 {
                  decisionFlag = true;
                  playNewCard = false;
                 }
               }
             }
           }
          // Still undecided: a random tie-break with chance 1/randomRange.
          if(!decisionFlag)
           {
            randomRange++;
            playNewCard = randomInt(randomRange) == 0;
           }
          // The winner becomes the best, and its distance is what later non-automatic candidates
          // must beat.
          if(playNewCard)
           {
            bestDistance = desiredDistance;
            bestPile = candidatePile;
           }
         }
       }
      return bestPile;
     }

	//--------------------------------------------------------------------------------------------------------------------
	public pile findDropPile(pile dragPile, int startingIndex, dropTypes purpose)
	//--------------------------------------------------------------------------------------------------------------------
	{
		// Desired and source are the same pile, so the search starts with staying put as its
		// answer and excludes that pile; callers compare the returned pile's index with the
		// source's to learn whether a move exists.
		return findDropPile(dragPile, startingIndex, dragPile, 0, purpose);
	}

	//--------------------------------------------------------------------------------------------------------------------
	public boolean cardCanReachFoundation(card cardToMove, boolean checkDeadZone)
	//--------------------------------------------------------------------------------------------------------------------
	{
		// Tells whether some foundation accepts cardToMove now: an empty one for a normalized rank
		// of 0 or 12 that matches its buildEmpty, or a non-empty one whose top card the card
		// continues. With checkDeadZone, a continuing card must also be in range. With two decks
		// and half or two foundation sets, an empty start counts only if no foundation of that
		// start type already began with this suit.
		boolean emptyBaseFound = false;
		boolean emptyAntibaseFound = false;

		// Rank relative to baseRank, plus 13 on a wrapping half foundation that already holds 13
		// or more cards, as in findDropPile.
		int rankToMove = card.normalizeRankValue(cardToMove.valueRank, baseRank);

		if (halfFoundations)
		{
			int foundationToCheck = this.foundationIndex1 + cardToMove.valueSuit;

			if (foundationToCheck < this.numberOfPiles && pileArray[foundationToCheck].buildWraps && pileArray[foundationToCheck].pileType == pile.pileTypes.foundation)
			{
				if (pileArray[foundationToCheck].numberOfCards >= 13) rankToMove += 13;
			}
		}

		boolean specialDeadZone;

		if (checkDeadZone && numberOfDecks == 2 && (halfFoundations || twoFoundationSets))
		{
			specialDeadZone = true;
		}
		else
		{
			specialDeadZone = false;
		}

		if (this.foundationIndex1 >= 0)
		{
			for (int i = this.foundationIndex1; i <= this.foundationIndex2; i++)
			{
				pile pileToCheck = pileArray[i];

				if (pileToCheck.pileType != pile.pileTypes.foundation) continue;

				if (pileToCheck.numberOfCards == 0)
				{
					if (pileToCheck.buildEmpty == pile.buildEmptyTypes.baseRank && rankToMove == 0)
					{
						// Under the two-deck rule, empty starts are only remembered, so a later
						// foundation that already began with this suit can still return false.
						if (specialDeadZone)
							emptyBaseFound = true;
						else
							return true;
					}

					if (pileToCheck.buildEmpty == pile.buildEmptyTypes.antibaseRank && rankToMove == 13 - 1)
					{
						if (specialDeadZone)
							emptyAntibaseFound = true;
						else
							return true;
					}
				}
				else
				{
					if (pileToCheck.cardsAreInSequence(pileToCheck.cardArray[pileToCheck.numberOfCards - 1], cardToMove, baseRank, numberOfSuits, false))
					{
						if (!checkDeadZone)
							return true;

						if (rankToMove <= deadZoneLo[cardToMove.valueSuit] && rankToMove >= deadZoneHi[cardToMove.valueSuit])
							return true;
					}

					if (specialDeadZone && pileToCheck.buildEmpty == pile.buildEmptyTypes.baseRank && rankToMove == 0)
					{
						if (cardToMove.cardSuit == pileToCheck.cardArray[0].cardSuit) return false; // only one of each suit in special dead zone rule
					}

					if (specialDeadZone && pileToCheck.buildEmpty == pile.buildEmptyTypes.antibaseRank && (rankToMove == (13 - 1)))
					{
						if (cardToMove.cardSuit == pileToCheck.cardArray[0].cardSuit) return false; // only one of each suit in special dead zone rule
					}
				}
			}
		}

		if (rankToMove == 0 && emptyBaseFound) return true;

		if (rankToMove == (13 - 1) && emptyAntibaseFound) return true;

		return false;
	}

	//--------------------------------------------------------------------------------------------------------------------
	public boolean acesUpCanDiscard(pile fromPile, pile toPile)
	//--------------------------------------------------------------------------------------------------------------------
	{
		card checkCard;

		// acesUp: a tableau's top card may be discarded when another tableau, other than toPile,
		// shows a higher card of the same suit by normalized rank. fromPile itself is scanned too,
		// but its own top card only ties. For example, top cards 5 and 9 of one suit make the 5
		// discardable.
		if (customRule != layout.customRules.acesUp) return false;

		if (fromPile.pileType != pile.pileTypes.tableau) return false;

		if (fromPile.numberOfCards == 0) return false;

		checkCard = fromPile.cardArray[fromPile.numberOfCards - 1];

		card.suits matchSuit = checkCard.cardSuit;
		int cardRank = card.normalizeRankValue(checkCard.valueRank, baseRank);
		int toPileIndex = -1;

		if (toPile != null) toPileIndex = toPile.indexWithinLayout;

		for (int i = 0; i < numberOfPiles; i++)
		{
			pile checkPile = pileArray[i];

			if (checkPile.pileType != pile.pileTypes.tableau) continue;

			if (checkPile.numberOfCards == 0) continue;

			if (checkPile.indexWithinLayout == toPileIndex) continue;

			checkCard = checkPile.cardArray[checkPile.numberOfCards - 1];

			if (checkCard.cardSuit != matchSuit) continue;

			if (card.normalizeRankValue(checkCard.valueRank, baseRank) > cardRank) return true;
		}

		return false;
	}

	//--------------------------------------------------------------------------------------------------------------------
	public boolean doTopUp(pile incomingPile, boolean fromShakeEffect)
	//--------------------------------------------------------------------------------------------------------------------
	{
		// Moves cards from a top-up pile into every pile of its topUpDestination type, plus rule
		// extras, that is short of cards, and returns true when any pile was filled. A null pile
		// means pile 0 forced into all tableaus. fromShakeEffect only asks whether a top-up is
		// possible and returns true before moving anything.
		card checkCard;
		double animationDelay = 0.0;
		int cardsToAdd;

		// slyFox stops topping up once its waste has had cards.
		if (customRule == layout.customRules.slyFox)
		{
			if (noMoreTopUp) return false;
		}

		boolean forceTopUp = false;
		pile sourcePile2 = null;
		boolean reverseRestack = false;
		pile topUpPile;

		if (incomingPile != null)
			topUpPile = incomingPile;
		else
		{
			topUpPile = pileArray[0];
			forceTopUp = true;
		}

		// octave and limited fill reserves only after pile 0's redeals are used up; queenOfItaly
		// and generals never top up before the base rank exists.
		if ((customRule == layout.customRules.octave || customRule == layout.customRules.limited) && topUpPile.topUpDestination == pile.pileTypes.reserve)
		{
			if (pileArray[0].redealsRemaining > 0)
				return false;
		}

		if (baseRank < 0 && (customRule == layout.customRules.queenOfItaly || customRule == layout.customRules.generals)) return false;

		pile sourcePile1 = topUpPile; // pile the cards are currently taken from

		// indian tops up only while redeals remain, taking cards from the pile itself.
		if (customRule == layout.customRules.indian)
		{
			if (topUpPile.redealsRemaining == 0) return false;

			reverseRestack = false;
		}
		else if (topUpPile.topUpAuto && topUpPile.pileType == pile.pileTypes.stock && topUpPile.topUpDestination != pile.pileTypes.waste)
		{
			// An auto stock with a non-waste destination restacks from the waste right after it
			// when that waste holds cards and builds. Waste cards are then taken from the bottom,
			// and if the stock still has cards it is used first, with the waste kept as
			// sourcePile2.
			if (topUpPile.indexWithinLayout < numberOfPiles - 1 && pileArray[topUpPile.indexWithinLayout + 1].pileType == pile.pileTypes.waste && pileArray[topUpPile.indexWithinLayout + 1].numberOfCards != 0)
			{
				sourcePile1 = pileArray[topUpPile.indexWithinLayout + 1];

				if (sourcePile1.rulePlayTo != pile.playToTypes.none && sourcePile1.buildSuit != pile.buildSuitTypes.none && sourcePile1.buildRank != pile.buildRankTypes.none)
				{
					reverseRestack = true;

					if (topUpPile.numberOfCards != 0)
					{
						sourcePile2 = sourcePile1; // waste is used once the stock runs out
						sourcePile1 = topUpPile;
					}
				}
			}
		}

		// Nothing to do for a pile without a destination unless forced; an empty source ends here
		// too, except for a shake probe.
		if (topUpPile.topUpDestination == pile.pileTypes.none && forceTopUp == false) return false;

		if (sourcePile1.numberOfCards == 0 && !fromShakeEffect) return false;

		// Passes: topUpNum, or one when it is 0 or topUpEmpty is set. For example, with topUpNum 2
		// each pass adds one card to every pile under 2, so an empty pile ends with 2. With
		// topUpEmpty and topUpNum 3, a single pass gives each empty pile 3 cards, 0.18 s apart.
		int iterations = topUpPile.topUpNum;

		if (iterations == 0 || topUpPile.topUpEmpty) iterations = 1;

		boolean didTopUp = false;

		for (int i = 0; i < iterations; i++)
		{
			for (int j = 0; j < numberOfPiles; j++)
			{
				pile pileToCheck = pileArray[j];

				boolean sameAsDragPile = pileToCheck.indexWithinLayout == topUpPile.indexWithinLayout;
				boolean forceFill = false;

				if (sameAsDragPile == false)
				{
					// Target piles: the destination type, all tableaus under senate, the waste
					// under czarina after the last redeal, and all tableaus when forced.
					if (pileToCheck.pileType == topUpPile.topUpDestination) forceFill = true;

					if (customRule == layout.customRules.senate && pileToCheck.pileType == pile.pileTypes.tableau) forceFill = true;

					if (customRule == layout.customRules.czarina && pileToCheck.pileType == pile.pileTypes.waste && topUpPile.redealsRemaining == 0) forceFill = true;

					if (forceTopUp == true && pileToCheck.pileType == pile.pileTypes.tableau) forceFill = true;
				}

				if (sameAsDragPile == false && forceFill == true)
				{
					boolean fillThisPile = false;

					// Short means fewer than iterations cards, or empty when topUpEmpty is set.
					if (pileToCheck.numberOfCards < (topUpPile.topUpEmpty ? 1 : iterations)) fillThisPile = true;

					if (fillThisPile && fromShakeEffect)
					{
						return true;
					}

					if (fillThisPile)
					{
						// Marks where the new cards begin in a spreadRecent pile, on the first
						// pass only.
						if (pileToCheck.spreadType == pile.spreadTypes.spreadRecent && i == 0) pileToCheck.spreadRecentStart = pileToCheck.numberOfCards;

						// topUpNum 0 without forcing deals by the pile's deal entries, keeping
						// face-down entries face down; otherwise one card per pass, or topUpNum at
						// once with topUpEmpty, all face up.
						if (topUpPile.topUpNum == 0 && !forceTopUp)
						{
							for (int k = 0; k < pileToCheck.numDealEntries; k++)
							{
								if (sourcePile1.numberOfCards == 0) break;

								if ((pileToCheck.dealEntryType[k] == pile.dealCardTypes.faceUp) || (pileToCheck.dealEntryType[k] == pile.dealCardTypes.faceDown))
								{
									boolean keepFaceDown = pileToCheck.dealEntryType[k] == pile.dealCardTypes.faceDown;

									cardsToAdd = pileToCheck.dealEntryValue[k];

									for (int ss = 0; ss < cardsToAdd; ss++)
									{
										// Restacking takes the waste's bottom card instead of its
										// top card.
										if (reverseRestack && sourcePile1.pileType == pile.pileTypes.waste)
											checkCard = sourcePile1.removeCardFromPile(0, false);
										else
											checkCard = sourcePile1.removeCardFromPile(sourcePile1.numberOfCards - 1, false);

										pileToCheck.addCardToPile(checkCard, !keepFaceDown, false, card.animationTypes.toBeContinued, null, animationDelay);

										if (sourcePile1.indexWithinLayout != topUpPile.indexWithinLayout && sourcePile1.numberOfCards == 0) sourcePile1 = topUpPile; // switch back to the top-up pile

										if (sourcePile1.numberOfCards == 0) break;
									}
								}
							}
						}
						else
						{
							if (sourcePile1.numberOfCards != 0)
							{
								cardsToAdd = 1;

								if (topUpPile.topUpEmpty) cardsToAdd = topUpPile.topUpNum;

								if (cardsToAdd > sourcePile1.numberOfCards) cardsToAdd = sourcePile1.numberOfCards;

								for (int ss = 0; ss < cardsToAdd; ss++)
								{
									if (reverseRestack && sourcePile1.pileType == pile.pileTypes.waste)
										checkCard = sourcePile1.removeCardFromPile(0, false);
									else
										checkCard = sourcePile1.removeCardFromPile(sourcePile1.numberOfCards - 1, false);

									pileToCheck.addCardToPile(checkCard, true, false, card.animationTypes.toBeContinued, null, animationDelay);

									if (sourcePile1.indexWithinLayout != topUpPile.indexWithinLayout && sourcePile1.numberOfCards == 0)
										sourcePile1 = topUpPile; // switch back to the top-up pile
									else if (sourcePile1.numberOfCards == 0 && sourcePile2 != null)
									{
										sourcePile1 = sourcePile2;
										sourcePile2 = null;
									}

									if (topUpPile.topUpEmpty) animationDelay += 0.18;
								}
							}
						}

						// Re-spread the source when a target is complete, after deal-entry fills,
						// or when the source is empty.
						if (pileToCheck.numberOfCards == topUpPile.topUpNum || topUpPile.topUpNum == 0 || sourcePile1.numberOfCards == 0) sourcePile1.calculateSpread(true);

						didTopUp = true;
					}
				}
			}
			// Each pass starts 0.18 s after the previous one.
			animationDelay += 0.18;
		}

		// czarina calls itself again after the last redeal, and keeps doing so while cards still
		// move.
		if (didTopUp && !fromShakeEffect && customRule == layout.customRules.czarina)
		{
			if (topUpPile.redealsRemaining == 0) doTopUp(topUpPile, fromShakeEffect);
		}

		if (didTopUp) calculateSpread(true);

		return didTopUp;
	}

	//--------------------------------------------------------------------------------------------------------------------
	public boolean doAutoTopUp()
	//--------------------------------------------------------------------------------------------------------------------
	{
		// headsAndTails has its own refill; every other rule tops up from each pile marked
		// topUpAuto that has a destination.
		if (customRule == layout.customRules.headsAndTails) return doTopUpHeadsAndTails();

		if (customRule == layout.customRules.slyFox)
		{
			if (noMoreTopUp) return false;
		}

		boolean didTopUp = false;

		for (int i = 0; i < numberOfPiles; i++)
		{
			pile pileToCheck = pileArray[i];

			if (pileToCheck.topUpAuto)
			{
				if (pileToCheck.topUpDestination == pile.pileTypes.none) continue;

				if (doTopUp(pileToCheck, false)) didTopUp = true;
			}
		}

		return didTopUp;
	}

	//--------------------------------------------------------------------------------------------------------------------
	public int doAutoPlay(double timeDelta, boolean checkMoves, boolean quietMode)
	//--------------------------------------------------------------------------------------------------------------------
	{
		// One step of automatic play, called each frame. It returns -1 after flipping a face-down
		// top card, 1 after one auto-foundation move, and 0 when it waits or finds nothing. A
		// timeDelta of -1 only rearms the 0.2 s timer.
		pile sourcePile;
		card.animationTypes anm = card.animationTypes.fancy;

		if (customRule == layout.customRules.gaps) return 0;

		if (customRule == layout.customRules.montana) return 0;

		if (timeDelta == -1)
		{
			autoPlayTime = 0.2;
			return 0;
		}

		// Counts the timer down; for example, 0.2 left and a 0.05 s frame leave 0.15 and return.
		// Once the timer is spent, one action may happen.
		if (autoPlayTime > 0 && (autoPlayTime -= timeDelta) > 0)
			return 0;

		// Flipping happens only in quiet mode, and never under blindPatience or grandDuchess.
		if (quietMode == true && customRule != layout.customRules.blindPatience && customRule != layout.customRules.grandDuchess)
		{
			// ---------------- first, flip face down cards ----------------

			for (int i = 0; i < numberOfPiles; i++)
			{
				sourcePile = pileArray[i];

				pile.pileTypes flipDestination;
				pile.playFromTypes flipSource;

				if (sourcePile.flipDestination == pile.pileTypes.waste && stockIndex1 >= 0 && pileArray[stockIndex1].redealsRemaining == 0 &&
						(customRule == layout.customRules.octave || customRule == layout.customRules.limited || customRule == layout.customRules.indian || customRule == layout.customRules.generals || customRule == layout.customRules.emperor || customRule == layout.customRules.czarina))
				{
					// these rules don't auto-flip to the waste once the stock has no redeals left
					flipDestination = pile.pileTypes.none;
					flipSource = pile.playFromTypes.topCard;
				}
				else if (customRule == layout.customRules.missingLink && sourcePile.pileType == pile.pileTypes.reserve && stockIndex1 >= 0 && pileArray[stockIndex1].numberOfCards != 0)
				{
					// missingLink reserves while the stock has cards, and pokerSolitaire piles
					// while no tableau is empty, are never flipped.
					flipDestination = pile.pileTypes.none;
					flipSource = pile.playFromTypes.none;
				}
				else if (customRule == layout.customRules.pokerSolitaire && !tableauHasEmpty)
				{
					flipDestination = pile.pileTypes.none;
					flipSource = pile.playFromTypes.none;
				}
				else
				{
					flipDestination = sourcePile.flipDestination;
					flipSource = sourcePile.rulePlayFrom;
				}
				// overlapped piles and Crossword Easy reserves are never flipped automatically
				if (sourcePile.overlapPile1 != null) if (sourcePile.overlapPile1.numberOfCards != 0) flipDestination = pile.pileTypes.max;

				if (sourcePile.overlapPile2 != null) if (sourcePile.overlapPile2.numberOfCards != 0) flipDestination = pile.pileTypes.max;

				if (customRule == layout.customRules.crosswordEasy)
				{
					if (sourcePile.pileType == pile.pileTypes.reserve) flipDestination = pile.pileTypes.max;
				}

				if (sourcePile.numberOfCards == 0) continue;

				// A pile is flipped only when its flip destination is none and it can be played
				// from; the value max marks overlapped piles and crosswordEasy reserves so they
				// are skipped.
				if (flipDestination != pile.pileTypes.none) continue;

				if (flipSource == pile.playFromTypes.none) continue;

				if (sourcePile.cardArray[sourcePile.numberOfCards - 1].isFaceUp) continue;

				// Wait for the top card's animation to finish rather than flip it mid-move.
				if (sourcePile.cardArray[sourcePile.numberOfCards - 1].isAnimating(true)) return 0;

				// The top card is removed and added back face up. processStateChange then
				// refreshes the flags, and only one flip happens per call.
				sourcePile.addCardToPile(sourcePile.removeCardFromPile(sourcePile.numberOfCards - 1, false), true, true, card.animationTypes.fancy);

				processStateChange();

				autoPlayTime += 0.2;

				return -1;
			}
		}
		// ------------- last, check for autoplay moves to foundation -----------------
		if (checkMoves && noAutoPlay == false)
		{
			pile foundSourcePile = null;
			pile foundDestPile = null;
			card foundCardToMove;
			int foundRequiredSpace = 0;
			int foundCardsTransferred = -1;
			int foundFaceUpCardsCount = 0;
			int foundTiedCards = 1;

			int sourcePileIndex;

			// Every movable card whose pile has nothing animating above it is tried with an
			// autoFoundation search. Sources are ranked by cards transferred: the pile size under
			// favorLongestPile, otherwise the top run length. Under favorFromReserve, a reserve is
			// scored one above a non-reserve best, and a non-reserve one below a reserve best.
			for (int i = 0; i < numberOfCards; i++)
			{
				foundCardToMove = cardArray[i];

				sourcePile = pileArray[foundCardToMove.indexOfPile];

				boolean canMakeMove = false;

				if (foundCardToMove.canMove && !foundCardToMove.isAnimating(true)) canMakeMove = true;

				for (sourcePileIndex = foundCardToMove.indexWithinPile + 1; canMakeMove && sourcePileIndex < sourcePile.numberOfCards; sourcePileIndex++)
				{
					if (sourcePile.cardArray[sourcePileIndex].isAnimating(true)) canMakeMove = false;
				}

				if (!canMakeMove) continue;

				pile checkDestPile = findDropPile(sourcePile, foundCardToMove.indexWithinPile, dropTypes.autoFoundation);

				if (checkDestPile.indexWithinLayout == sourcePile.indexWithinLayout) continue;

				int checkCardsTransferred;

				if (this.favorLongestPile)
					checkCardsTransferred = sourcePile.numberOfCards;
				else
					checkCardsTransferred = sourcePile.numCardsInSequence(baseRank, numberOfSuits, true);

				if (favorFromReserve && (foundSourcePile != null))
				{
					if (sourcePile.pileType == pile.pileTypes.reserve && foundSourcePile.pileType != pile.pileTypes.reserve) checkCardsTransferred = foundCardsTransferred + 1;

					if (sourcePile.pileType != pile.pileTypes.reserve && foundSourcePile.pileType == pile.pileTypes.reserve) checkCardsTransferred = foundCardsTransferred - 1;
				}

				if (checkCardsTransferred > foundCardsTransferred)
				{
					foundFaceUpCardsCount = sourcePile.numCardsFaceUp();
					foundCardsTransferred = checkCardsTransferred;
					foundTiedCards = 1; // reset
					foundDestPile = checkDestPile;
					foundRequiredSpace = foundCardToMove.indexWithinPile;
					foundSourcePile = sourcePile;
				}
				else if (checkCardsTransferred == foundCardsTransferred)
				{
					// Ties prefer the source with fewer face-up cards; equal counts are settled at
					// random with chance 1/foundTiedCards, so each tied source has equal odds.
					foundTiedCards++;

					boolean useTiedCardAsDefault = false;

					int checkFaceUpCount = sourcePile.numCardsFaceUp();

					if (checkFaceUpCount < foundFaceUpCardsCount || (checkFaceUpCount == foundFaceUpCardsCount && randomInt(foundTiedCards) == 0))
					{
						foundTiedCards = 1; // reset
						useTiedCardAsDefault = true;
					}
					else if (checkFaceUpCount == foundFaceUpCardsCount && randomInt(foundTiedCards) == 0)
					{
						useTiedCardAsDefault = true;
					}

					if (useTiedCardAsDefault)
					{
						foundFaceUpCardsCount = checkFaceUpCount;
						foundCardsTransferred = checkCardsTransferred;
						foundDestPile = checkDestPile;
						foundRequiredSpace = foundCardToMove.indexWithinPile;
						foundSourcePile = sourcePile;
					}
				}
				else if (checkCardsTransferred == 0)
				{
					if (foundSourcePile.rulePlayFrom == pile.playFromTypes.anySingleCard)
					{
						foundFaceUpCardsCount = sourcePile.numCardsFaceUp();
						foundCardsTransferred = checkCardsTransferred;
						foundTiedCards = 1; // reset
						foundDestPile = checkDestPile;
						foundRequiredSpace = foundCardToMove.indexWithinPile;
						foundSourcePile = sourcePile;
					}
				}
			}

			// A pile that plays any single card gives up just that card; others transfer from the
			// found index up.
			if ((foundSourcePile != null))
			{
				if (foundSourcePile.rulePlayFrom == pile.playFromTypes.anySingleCard)
					foundDestPile.addCardToPile(foundSourcePile.removeCardFromPile(foundRequiredSpace, true), true, true, anm);
				else
					foundDestPile.transferCards(foundSourcePile, foundRequiredSpace, anm, false);

				// A limited source moves one more card from below and loses its limited flag.
				if (foundSourcePile.limited)
				{
					foundSourcePile.limited = false;
					foundDestPile.transferCards(foundSourcePile, foundRequiredSpace - 1, anm, false);
				}

				if (customRule == layout.customRules.windmill) // record whether the move was foundation to foundation
				{
					if (foundDestPile.indexWithinLayout != foundSourcePile.indexWithinLayout)
					{
						if ((foundSourcePile.pileType == pile.pileTypes.foundation) && (foundDestPile.pileType == pile.pileTypes.foundation))
							foundDestPile.didWindmill = true;
						else
							foundDestPile.didWindmill = false;
					}
				}

				processStateChange();
				autoPlayTime += 0.2;
				return 1;
			}
		}
		// Nothing was done, so the timer is rearmed.
		autoPlayTime = 0.2;

		return 0;
	}

    /**
     * Deals cards from the deck pile to the piles that need them
     * @param deckPile pile dealt from
     * @param deal true when redealing, false on the initial deal
     */
    public void dealToPiles(pile deckPile, boolean deal) {
        // how quickly cards are removed between piles
        double interval;
        // Seconds between successive card animations: 0.0125 for a redeal and 0.025 for the first
        // deal.
        if (deal) interval = .0125; else interval = .025;
        pile originalPile = deckPile;
        if (deckPile.pileType == pile.pileTypes.redeal) { // change deck pile to stock pile if needed
            for (int p = 0; p < numberOfPiles; p++) {
                if (pileArray[p].pileType == pile.pileTypes.stock) {
                    deckPile = pileArray[p];
                    break;
                }
            }
        }
        // determine how many cards go onto each pile
        boolean multipleCards = false;
        // multipleCards fills each pile completely in one go instead of one card per pass: on the
        // first deal when dealEntirePiles is set, and on a redeal when the redealing pile's
        // redealPiles is set.
        if (!deal && dealEntirePiles) multipleCards = true;
        if (deal && originalPile.redealPiles) multipleCards = true;
        // if the deck pile is a spreadRecent pile, define the cards at which spreading begins
        if (deckPile.spreadType == pile.spreadTypes.spreadRecent) deckPile.spreadRecentStart = deckPile.numberOfCards;
        // if penguin, move the other cards of the top card's rank to the top
        int suit = deckPile.cardArray[deckPile.numberOfCards - 1].valueSuit;
        if (!deal && customRule == customRules.penguin) {
            int rank = deckPile.cardArray[deckPile.numberOfCards - 1].valueRank;
            for (int s = 3; s >= 0; s--) {
                if (s != suit) {
                    // Master indices from deck 0 only.
                    deckPile.moveCardToTop(card.convertValuesToMaster(0, s, rank), false);
                }
            }
            deckPile.calculateSpread(false);
        }
        // if eight away, move a fixed card to the top of the deck
        if(!deal && customRule == customRules.eightAway) {
            // Moves one fixed card of the first deck to the top of the deck.
            deckPile.moveCardToTop(card.convertValuesToMaster(0, 0, 12), true);
        }
        // if gaps redeal, place the Aces at the bottom of the deck
        if (deal && customRule == customRules.gaps) {
            deckPile.moveCardToBottom(card.convertValuesToMaster(0, 0, 0), false); // place four Aces at the bottom
            deckPile.moveCardToBottom(card.convertValuesToMaster(0, 1, 0), false);
            deckPile.moveCardToBottom(card.convertValuesToMaster(0, 2, 0), false);
            deckPile.moveCardToBottom(card.convertValuesToMaster(0, 3, 0), false);
        }
        // if crossword easy, place all face cards on top (Jacks, then Queens, then Kings)
        if (customRule == customRules.crosswordEasy) {
            for (int i = deckPile.numberOfCards - 1; i >= 0; i--) {
                if (deckPile.cardArray[i].cardRank == card.ranks.jack || deckPile.cardArray[i].cardRank == card.ranks.queen || deckPile.cardArray[i].cardRank == card.ranks.king)
                    deckPile.moveCardToTop(deckPile.cardArray[i].valueMaster, false);
            }
        }
        // on the initial deal, find the stock pile and move cards with fixed deal values to the bottom of the deck
        pile stockPile = null, discardPile = null;
        if (!deal) {
            for (int p = 0; p < numberOfPiles; p++) {
                pile tempPile = pileArray[p];
                if (stockPile == null && tempPile.pileType == pile.pileTypes.stock) stockPile = tempPile;
                // cardValue deal entries name specific cards. They go to the bottom so the normal
                // deal cannot take them first, and are fetched to the top when their turn comes.
                for (int entry = 0; entry < tempPile.numDealEntries; entry++) {
                    if (tempPile.dealEntryType[entry] == pile.dealCardTypes.cardValue)
                        deckPile.moveCardToBottom(tempPile.dealEntryValue[entry], false);
                }
            }
            // Pile locations must exist before cards start animating toward them.
            repositionLayout(false);
        }
        // fill piles with cards as they demand it
        double delay = 0; // wait for animation to finish before moving next card
        // Deal passes repeat while some pile is short and the deck still has cards. semiFoundation
        // records that a frog, backbone or intelligence ace went straight to a foundation.
        boolean firstTime = true, anotherPass = true, semiFoundation = false;
        int semiFoundationRow = -1;
        while (anotherPass) {
            anotherPass = false;
            for (int p = 0; p < numberOfPiles; p++) {
                int targetNumberOfCards = 0; // how many cards p adds to stockPile
                pile tempPile = pileArray[p];
                if (tempPile.pileType == pile.pileTypes.discard) discardPile = tempPile;
                if (customRule == customRules.eightAway && tempPile.pileType == pile.pileTypes.tableau) { // deal cards down to the next King
                    // Counts down from the deck's top to the next king, skipping the top card
                    // itself; a king as the fourth card from the top gives a target of 3.
                    for (targetNumberOfCards = 0; targetNumberOfCards < deckPile.numberOfCards; targetNumberOfCards++) {
                        if (targetNumberOfCards == 0) continue;
                        if (deckPile.cardArray[deckPile.numberOfCards - 1 - targetNumberOfCards].cardRank == card.ranks.king) break;
                    }
                } else if (!deal || tempPile.pileType == originalPile.redealFrom) {
                    // Other piles take the sum of their deal entries. On a redeal, only piles of
                    // the redealFrom type count and cardValue entries are skipped; on the first
                    // pass, only piles that are still empty count.
                    if (firstTime == false || tempPile.numberOfCards == 0) {
                        for (int entryOld = 0; entryOld < tempPile.numDealEntries; entryOld++) {
                            if (tempPile.dealEntryType[entryOld] == pile.dealCardTypes.faceUp || tempPile.dealEntryType[entryOld] == pile.dealCardTypes.faceDown)
                                targetNumberOfCards = targetNumberOfCards + tempPile.dealEntryValue[entryOld];
                            else {
                                if (deal) continue;
                                if (tempPile.dealEntryType[entryOld] == pile.dealCardTypes.cardValue) targetNumberOfCards++;
                            }
                        }
                    }
                }
                if (deal && customRule == customRules.gaps && tempPile.pileType == originalPile.redealFrom) { // check for vertical or horizontal line of existing foundations
                    if (p == 0 || semiFoundationRow < 0 || (tempPile.locationX != pileArray[p - 1].locationX && tempPile.locationY != pileArray[p - 1].locationY)) {
                        semiFoundationRow++;
                        if (semiFoundationRow < 4) deckPile.moveCardToTop(card.convertValuesToMaster(0, semiFoundationRow, 0), false);
                    }
                }
                if (!deal && customRule == customRules.penguin && p - foundationIndex1 == suit) targetNumberOfCards = 0;
                if (tempPile.indexWithinLayout != deckPile.indexWithinLayout && targetNumberOfCards > 0){
                    int count = 0;
                    // Round-robin: one card per pile per pass unless multipleCards is set. For
                    // example, three piles needing two cards each are dealt A, B, C, A, B, C.
                    int cardsToDeal = multipleCards ? targetNumberOfCards : (tempPile.numberOfCards < targetNumberOfCards ? 1 : 0);
                    while (count < cardsToDeal) { // fill pile where it needs cards
                        count++;
                        int amount = 0, add = tempPile.numberOfCards;
                        boolean faceUp = true, cardSpotted = true;
                        // Finds the deal entry the next card belongs to by subtracting each
                        // entry's count from the pile's size. For example, entries faceDown 3 then
                        // faceUp 1 with 3 cards already placed land on entry 1, so the card goes
                        // face up.
                        if (tempPile.dealEntryType[0] == pile.dealCardTypes.faceUp || tempPile.dealEntryType[0] == pile.dealCardTypes.faceDown) amount = tempPile.dealEntryValue[0];
                        else {
                            if (!deal && tempPile.dealEntryType[0] == pile.dealCardTypes.cardValue) amount = 1;
                        }
                        int entry;
                        for (entry = 0; add >= amount && entry < tempPile.numDealEntries; ) { // add cards according to faceUp/Down/ anything pattern
                            add = add - amount;
                            entry++;
                            if (tempPile.dealEntryType[entry] == pile.dealCardTypes.faceUp || tempPile.dealEntryType[entry] == pile.dealCardTypes.faceDown)
                                amount = tempPile.dealEntryValue[entry];
                            else {
                                if (tempPile.dealEntryType[entry] == pile.dealCardTypes.cardValue) amount = 1;
                                else amount = 0;
                            }
                        }
                        if (entry < tempPile.numDealEntries) {
                            faceUp = tempPile.dealEntryType[entry] == pile.dealCardTypes.faceUp || tempPile.dealEntryType[entry] == pile.dealCardTypes.cardValue;
                        }
                        if (entry < tempPile.numDealEntries) {
                            if (tempPile.dealEntryType[entry] == pile.dealCardTypes.cardValue)
                                deckPile.moveCardToTop(tempPile.dealEntryValue[entry], true);
                        }
                        // backbone: a king about to become the last card of an auxiliary pile goes
                        // to the bottom of the deck instead, repeatedly.
                        while (customRule == customRules.backbone && !deal) {
                            cardSpotted = false;
                            if (deckPile.cardArray[deckPile.numberOfCards - 1].cardRank == card.ranks.king && tempPile.pileType == pile.pileTypes.auxiliary && tempPile.numberOfCards == tempPile.dealEntryValue[entry] - 1) { // move target card to bottom
                                deckPile.moveCardToBottom(deckPile.cardArray[deckPile.numberOfCards - 1].valueMaster, true);
                                cardSpotted = true;
                            }
                            if (!cardSpotted) break;
                        }
                        if (customRule == customRules.nestor && tempPile.pileType == pile.pileTypes.tableau) { // keep cards of the same rank out of one pile
                            // doneCount caps the retries at the deck size, so a deck holding only
                            // matching ranks still ends.
                            int doneCount = deckPile.numberOfCards;
                            cardSpotted = true;
                            while (cardSpotted && doneCount > 0) {
                                doneCount--;
                                card.ranks targetRank = deckPile.cardArray[deckPile.numberOfCards - 1].cardRank;
                                cardSpotted = false;
                                for (int ca = tempPile.numberOfCards; ca > 0 && !cardSpotted; ca--) {
                                    if (tempPile.cardArray[ca - 1].cardRank == targetRank) cardSpotted = true;
                                }
                                if (cardSpotted) deckPile.moveCardToBottom(deckPile.cardArray[deckPile.numberOfCards - 1].valueMaster, true);
                            }
                        }
                        // Once the deck is empty, the rest of this pile's quota is skipped.
                        if (deckPile.numberOfCards == 0) continue;
                        card targetCard;
                        targetCard = deckPile.removeCardFromPile(deckPile.numberOfCards - 1, false);
                        // Aces in gaps and montana are dealt face down.
                        if (targetCard.cardRank == card.ranks.ace && (customRule == customRules.gaps || customRule == customRules.montana)) faceUp = false;
                        // if maze, place Kings on the discard pile
                        if (customRule == customRules.maze && targetCard.cardRank == card.ranks.king && discardPile != null) {
                            discardPile.addCardToPile(targetCard, faceUp, false, card.animationTypes.fancy, null, delay);
                            // The diverted king lowers the target, so the shortfall check below
                            // does not call another pass for it.
                            targetNumberOfCards--;
                        } else if ((customRule == customRules.frog || customRule == customRules.backbone) && !deal && targetCard.cardRank == card.ranks.ace && (tempPile.pileType == pile.pileTypes.reserve || tempPile.pileType == pile.pileTypes.auxiliary)) {
                            // frog and backbone: an ace dealt to a reserve or auxiliary goes to
                            // the first empty foundation whose position in the 0..3 suit cycle
                            // matches, and backbone gives the pile one more card in its place;
                            // with no match, the ace stays in the pile.
                            pile foundationPile = null;
                            int co = 0;
                            for (int fp = 0; foundationPile == null && fp < numberOfPiles; fp++){
                                if (pileArray[fp].pileType == pile.pileTypes.foundation) {
                                    if (pileArray[fp].numberOfCards == 0 && co - (co / 4) * 4 == targetCard.valueSuit) {
                                        foundationPile = pileArray[fp];
                                    }
                                    co++;
                                    if (co == 4) co = 0;
                                }
                            }
                            if (foundationPile == null) foundationPile = tempPile;
                            else {
                                if (customRule == customRules.backbone) cardsToDeal++;
                                semiFoundation = true;
                            }
                            foundationPile.addCardToPile(targetCard, faceUp, false, card.animationTypes.fancy, null, delay);
                        } else if (customRule == customRules.intelligence && targetCard.cardRank == card.ranks.ace && tempPile.pileType == pile.pileTypes.tableau) {
                            // intelligence: the same for aces dealt to tableaus, always granting a
                            // replacement card.
                            pile foundationPile = null;
                            int co = 0;
                            for (int fp = 0; foundationPile == null && fp < numberOfPiles; fp++){
                                if (pileArray[fp].pileType == pile.pileTypes.foundation) {
                                    if (pileArray[fp].numberOfCards == 0 && co - (co / 4) * 4 == targetCard.valueSuit) {
                                        foundationPile = pileArray[fp];
                                    }
                                    co++;
                                    if (co == 4) co = 0;
                                }
                            }
                            if (foundationPile == null) foundationPile = tempPile;
                            else {
                                cardsToDeal++;
                                semiFoundation = true;
                            }
                            foundationPile.addCardToPile(targetCard, faceUp, false, card.animationTypes.fancy, null, delay);
                        } else if (!deal && (customRule == customRules.citadel || customRule == customRules.dieppe) && tempPile.pileType == pile.pileTypes.tableau) {
                            // citadel and dieppe on the first deal: base cards, and with two sets
                            // antibase cards, start empty foundations at their suit's place in the
                            // cycle, and cards that continue a foundation go onto it. Base starts
                            // always grant a replacement card; continuations do so only under
                            // dieppe. A base card whose twin already starts a foundation is dealt
                            // normally.
                            boolean baseFound = false, antibaseFound = false;
                            if (card.convertRankToValue(targetCard.cardRank) == baseRank) baseFound = true;
                            if (twoFoundationSets) {
                                if (card.convertRankToValue(targetCard.cardRank) == antiBaseRank) antibaseFound = true;
                                if (baseFound || antibaseFound) { // search for the matching card of the other deck
                                    card tenCard;
                                    int half = 0;
                                    if (targetCard.valueMaster >= 52) half = 1;
                                    tenCard = cardArray[card.convertValuesToMaster(1 - half, targetCard.valueSuit, targetCard.valueRank)];
                                    if (pileArray[tenCard.indexOfPile].pileType == pile.pileTypes.foundation && tenCard.indexWithinPile == 0) {
                                        baseFound = false;
                                        antibaseFound = false;
                                    }
                                }
                            }
                            int fou = 0, fc = 0;
                            pile foundationPile1 = null;
                            while (foundationPile1 == null && fou < numberOfPiles) {
                                if (pileArray[fou].pileType == pile.pileTypes.foundation) {
                                    if (baseFound && pileArray[fou].numberOfCards == 0 && pileArray[fou].buildEmpty == pile.buildEmptyTypes.baseRank && fc - (fc / 4) * 4 == targetCard.valueSuit) {
                                        foundationPile1 = pileArray[fou];
                                        cardsToDeal++;
                                    } else {
                                        if (antibaseFound && pileArray[fou].numberOfCards == 0 && pileArray[fou].buildEmpty == pile.buildEmptyTypes.antibaseRank && fc - (fc / 4) * 4 == targetCard.valueSuit) {
                                            foundationPile1 = pileArray[fou];
                                            cardsToDeal++;
                                        } else {
                                            // check for a build of baseRank!
                                            if (pileArray[fou].numberOfCards != 0) {
                                                if (pileArray[fou].cardsAreInSequence(pileArray[fou].cardArray[pileArray[fou].numberOfCards - 1], targetCard, baseRank, numberOfSuits, false)) {
                                                    foundationPile1 = pileArray[fou];
                                                    if (customRule == customRules.dieppe) cardsToDeal++;
                                                }
                                            }
                                        }
                                    }
                                    fc++;
                                    if (fc == 4) fc = 0;
                                }
                                fou++;
                            }
                            if (foundationPile1 == null) foundationPile1 = tempPile; // if no suitable foundation is found, go back to card's original pile
                            foundationPile1.addCardToPile(targetCard, faceUp, false, card.animationTypes.fancy, null, delay);
                        } else {
                            tempPile.addCardToPile(targetCard, faceUp, false, card.animationTypes.fancy, null, delay); // for any normal, unadjusted dealing
                            // bakersDozen: a king dealt onto a pile that already has cards moves
                            // to the bottom of that pile.
                            if (customRule == customRules.bakersDozen && targetCard.cardRank == card.ranks.king && tempPile.numberOfCards > 1) {
                                tempPile.moveCardToBottom(targetCard.valueMaster, false);
                            }
                        }
                        delay = delay + interval;
                        // The first card dealt to a foundation fixes an undecided base rank
                        // (aboveAndBelow also uses reserves); a downOne foundation takes the rank
                        // after it.
                        if (!deal && baseRank < 0 && tempPile.pileType == pile.pileTypes.foundation) {
                            setBaseRank(targetCard.cardRank, tempPile.buildRank == pile.buildRankTypes.downOne);
                        }
                        else if (customRule == customRules.aboveAndBelow && !deal && baseRank < 0 && tempPile.pileType == pile.pileTypes.reserve) {
                            setBaseRank(targetCard.cardRank, tempPile.buildRank == pile.buildRankTypes.downOne);
                        }
                    }
                    // Still short and the deck is not empty, so run another pass.
                    if (tempPile.numberOfCards < targetNumberOfCards) {
                        if (deckPile.numberOfCards != 0) anotherPass = true;
                    }
                }
            }
            firstTime = false;
        }
        // frog with no ace diverted: a fixed card of the first deck is fetched from the deck to
        // the first foundation.
        if (!semiFoundation && customRule == customRules.frog && !deal){
            pile foundationPile = null;
            int fp = 0;
            while (foundationPile == null && fp < numberOfPiles) {
                if (pileArray[fp].pileType == pile.pileTypes.foundation) {
                    foundationPile = pileArray[fp];
                }
                fp++;
            }
            if (foundationPile != null) {
                deckPile.moveCardToTop(card.convertValuesToMaster(0, 0, 0), false);
                card targetCard = deckPile.removeCardFromPile(deckPile.numberOfCards - 1, false);
                foundationPile.addCardToPile(targetCard, true, false, card.animationTypes.fancy, null, delay);
                delay = delay + interval;
            }
        }
        // First deal: leftover cards go face down onto the stock when the stock is a different
        // pile; otherwise, a deck whose first entry is a card value has its bottom card re-added
        // face up.
        if (!deal) {
            if (stockPile != null && stockPile.indexWithinLayout != deckPile.indexWithinLayout) {
                while (deckPile.numberOfCards != 0) {
                    card card1 = deckPile.removeCardFromPile(deckPile.numberOfCards - 1, false);
                    stockPile.addCardToPile(card1, false, false, card.animationTypes.fancy, null, delay);
                    delay = delay + interval;
                }
            } else if (deckPile.numDealEntries > 0 && deckPile.dealEntryType[0] == pile.dealCardTypes.cardValue) {
                card card1 = deckPile.cardArray[0];
                deckPile.removeCardFromPile(0, false);
                deckPile.addCardToPile(card1, true, true, card.animationTypes.fancy, null, delay);
            }
        }
        // cribbageSquare turns the deck's top card face up.
        if (customRule == customRules.cribbageSquare) {
            if (deckPile.numberOfCards != 0) {
                card card2 = deckPile.removeCardFromPile(deckPile.numberOfCards - 1, false);
                deckPile.addCardToPile(card2, true, true, card.animationTypes.fancy, null, delay);
            }
        }
    }

    // an enum of the prebuilt rule sets
    public enum customRules {
        none, gaps, montana, maze, penguin, octave, laBelleLucie, bakersDozen, numberFourteen,
        monteCarlo, leapfrog, decade, sevenUp, accordion, golf, brigade, limited, indian,
        fifteens, agnes, windmill, sirTommy, frog, strategy, scorpion, missMilligan, queenOfItaly,
        generals, crazyQuilt, citadel, dieppe, backbone, theFort, doubleFives, emperor, blindPatience,
        senate, herringBone, crossword, crosswordEasy, eightAway, theSpark, britishSquare, slyFox, nestor,
        dutchess, eagleWing, acesUp, czarina, gate, grandDuchess, duchessOfLuynes,
        harp, headsAndTails, missingLink, intelligence, interregnum, osmosis, zodiac,
        fission, microbe, pokerSolitaire, cribbageSquare, aboveAndBelow, kingsWay, triplets,
        salicLaw, max
    }

    public void processStateChange() {

        // Run after every change of cards. Rule-specific updates come first, then the empty flags
        // and transit counts, which the canMove pass needs through canPlayFromPile and
        // findDropPile, and last the auto-foundation range. accordion returns straight after its
        // own canMove pass.
        int i, j;

        // in Accordion, update the flag for each card if it can move
        if (customRule == customRules.accordion) {
            // accordion: a tableau card can move when the card one or three places before it in
            // the pile shares its rank or suit; every other card is fixed.
            for (i = 0; i < numberOfCards; i++) {
                card c0 = cardArray[i];
                pile p0 = pileArray[c0.indexOfPile];
                if (p0.pileType == pile.pileTypes.tableau) {
                    if (c0.indexWithinPile >= 1 &&
                            (p0.cardArray[c0.indexWithinPile - 1].cardRank == c0.cardRank ||
                            p0.cardArray[c0.indexWithinPile - 1].cardSuit == c0.cardSuit)) {
                        c0.canMove = true;
                    }
                    else if (c0.indexWithinPile >= 3 &&
                            (p0.cardArray[c0.indexWithinPile - 3].cardRank == c0.cardRank ||
                            p0.cardArray[c0.indexWithinPile - 3].cardSuit == c0.cardSuit)) {
                        c0.canMove = true;
                    }
                    else {
                        c0.canMove = false;
                    }
                }
                else {
                    c0.canMove = false;
                }
            }
            return;
        }

        // in Senate, show the four tableau piles once the stock is empty, hide them otherwise
        if (customRule == customRules.senate && numberOfPiles >= 13 &&
                stockIndex1 >= 0 && tableauIndex1 >= 0) {
            if (pileArray[stockIndex1].numberOfCards == 0) {
                // The four tableaus are shown or hidden by changing both isHidden and pileType,
                // and the layout is re-spread with animation only when that state changes.
                if (pileArray[tableauIndex1].isHidden) {
                    for (i = tableauIndex1; i < tableauIndex1 + 4; i++) {
                        pileArray[i].isHidden = false;
                        pileArray[i].pileType = pile.pileTypes.tableau;
                    }
                    repositionLayout(true);
                }
            }
            else if (!pileArray[tableauIndex1].isHidden) {
                for (i = tableauIndex1; i < tableauIndex1 + 4; i++) {
                    pileArray[i].isHidden = true;
                    pileArray[i].pileType = pile.pileTypes.none;
                }
                repositionLayout(true);
            }
        }

        // update build options for British Square
        if (customRule == customRules.britishSquare) {
            for (i = 0; i < numberOfPiles; i++) {
                pile p0 = pileArray[i];
                if (p0.isBeingDragged) { continue; }
                if (p0.pileType == pile.pileTypes.foundation) {
                    // Foundations build up until they hold 13 cards, take the same rank at 13, and
                    // build down after that. Tableaus follow the direction of their top two cards,
                    // and build either way below two cards or after a break.
                    if (p0.numberOfCards < 13) {
                        p0.buildRank = pile.buildRankTypes.upOne;
                    }
                    else if (p0.numberOfCards == 13) {
                        p0.buildRank = pile.buildRankTypes.same;
                    }
                    else {
                        p0.buildRank = pile.buildRankTypes.downOne;
                    }
                }
                else if (p0.pileType == pile.pileTypes.tableau) {
                    if (p0.numberOfCards < 2) {
                        p0.buildRank = pile.buildRankTypes.upDownOne;
                    }
                    else if (p0.cardArray[p0.numberOfCards - 1].valueRank ==
                            p0.cardArray[p0.numberOfCards - 2].valueRank + 1) {
                        p0.buildRank = pile.buildRankTypes.upOne;
                    }
                    else if (p0.cardArray[p0.numberOfCards - 1].valueRank ==
                            p0.cardArray[p0.numberOfCards - 2].valueRank - 1) {
                        p0.buildRank = pile.buildRankTypes.downOne;
                    }
                    else {
                        p0.buildRank = pile.buildRankTypes.upDownOne;
                    }
                }
            }
        }

        // update build cards, spreads for Interregnum
        if (customRule == customRules.interregnum) {
            // cards spread in Interregnum foundations are offset by:
            double cardSpreadInterregnum = 0.7 * radiusCardDiagonal;
            // A full foundation becomes a stack offset by 0.7 diagonals, and any other becomes
            // spread2; each is re-spread only when its type has to change.
            for (i = foundationIndex1; i <= foundationIndex2; i++) {
                pile p0 = pileArray[i];
                if (p0.pileType != pile.pileTypes.foundation || p0.isBeingDragged) {
                    continue;
                }
                if (p0.numberOfCards == 13 && p0.spreadType != pile.spreadTypes.stack) {
                    p0.locationX = p0.hubX = getLocationX(p0.anchorPos, p0.anchorLocX, p0.anchorLocXViaY);
                    p0.locationY = p0.hubY = getLocationY(p0.anchorPos, p0.anchorLocY, p0.anchorLocYViaX);
                    if (p0.spreadDirection == 0) {
                        p0.locationX += cardSpreadInterregnum;
                    }
                    else {
                        p0.locationY -= cardSpreadInterregnum;
                    }
                    p0.spreadType = pile.spreadTypes.stack;
                    p0.spreadLengthFaceUp = 0;
                    calculateMaxSpread(p0);
                    p0.calculateSpread(true);
                }
                else if (p0.numberOfCards != 13 && p0.spreadType != pile.spreadTypes.spread2) {
                    p0.locationX = p0.hubX = getLocationX(p0.anchorPos, p0.anchorLocX, p0.anchorLocXViaY);
                    p0.locationY = p0.hubY = getLocationY(p0.anchorPos, p0.anchorLocY, p0.anchorLocYViaX);
                    p0.spreadType = pile.spreadTypes.spread2;
                    p0.spreadLengthFaceUp = cardSpreadInterregnum;
                    calculateMaxSpread(p0);
                    p0.calculateSpread(true);
                }
            }
        }

        // set helper flags; loop through the layout array
        doneShifting = true;
        // set piles empty flags
        auxiliaryHasEmpty = reserveHasEmpty = tableauHasEmpty = foundationHasEmpty = wasteHasEmpty
                = stockHasEmpty = false;
        auxiliaryAllEmpty = reserveAllEmpty = tableauAllEmpty = foundationAllEmpty = wasteAllEmpty
                = stockAllEmpty = true;
        int topCardLeapfrog = 1;
        transitNumCells = transitNumPiles = 0;
        boolean noMovesFromOthers = false;
        // loop through the piles
        pile firstTableau = null;
        for (i = 0; i < numberOfPiles; i++) {
            pile p0 = pileArray[i];
            // update the pile empty flags
            if (p0.pileType == pile.pileTypes.stock) {
                if (p0.numberOfCards == 0) {
                    stockHasEmpty = true;
                }
                else {
                    stockAllEmpty = false;
                }
            }
            else if (p0.pileType == pile.pileTypes.waste) {
                if (p0.numberOfCards == 0) {
                    wasteHasEmpty = true;
                }
                else {
                    wasteAllEmpty = false;
                }
            }
            else if (p0.pileType == pile.pileTypes.foundation) {
                if (p0.numberOfCards == 0) {
                    foundationHasEmpty = true;
                }
                else {
                    foundationAllEmpty = false;
                }
            }
            else if (p0.pileType == pile.pileTypes.tableau) {
                if (p0.numberOfCards == 0) {
                    tableauHasEmpty = true;
                }
                else {
                    tableauAllEmpty = false;
                }
                // Salic Law: tableaus build down by one once the stock is empty,
                // else any card can be built
                if (customRule == customRules.salicLaw &&
                        foundationIndex2 - foundationIndex1 <= 8) {
                    // salicLaw with a foundation span of at most 8: tableaus accept any card until
                    // the stock is empty, then build down by one.
                    if (stockAllEmpty) {
                        p0.buildRank = pile.buildRankTypes.downOne;
                    }
                    else {
                        p0.buildRank = pile.buildRankTypes.any;
                    }
                }
            }
            else if (p0.pileType == pile.pileTypes.reserve) {
                if (p0.numberOfCards == 0) {
                    reserveHasEmpty = true;
                }
                else {
                    reserveAllEmpty = false;
                }
            }
            else if (p0.pileType == pile.pileTypes.auxiliary) {
                if (p0.numberOfCards == 0) {
                    auxiliaryHasEmpty = true;
                }
                else {
                    auxiliaryAllEmpty = false;
                }
            }
            // add the piles to the count of transit piles and transit cells
            if (customRule == customRules.blindPatience && p0.numberOfCards != 0 &&
                    !p0.cardArray[p0.numberOfCards - 1].isFaceUp) {
                // count a pile topped by a face-down card as if it were empty
                int originalNumberOfCards = p0.numberOfCards;
                // The count is zeroed only for the isTransitPile check, then restored.
                p0.numberOfCards = 0;
                if (p0.isTransitPile()) {
                    if (p0.buildRank != pile.buildRankTypes.none &&
                            p0.buildSuit != pile.buildSuitTypes.none && p0.buildMaxCards < 0) {
                        transitNumPiles++;
                    }
                    else {
                        transitNumCells++;
                    }
                }
                p0.numberOfCards = originalNumberOfCards;
            }
            else if (p0.isTransitPile()) {
                if (p0.buildRank != pile.buildRankTypes.none && p0.buildSuit != pile.buildSuitTypes.none
                        && p0.buildMaxCards < 0) {
                    transitNumPiles++;
                }
                else {
                    transitNumCells++;
                }
            }
            // handle chameleons
            if (p0.isChameleon) {
                // A chameleon pile that is empty and unconverted, or converted but no longer a
                // tableau, copies the rules and spread of the first ordinary tableau and becomes
                // one; doAutoTopUp may then move cards during this loop. An unconverted chameleon
                // that is a tableau holding cards becomes a stack-spread stock with no rules.
                if ((!p0.didChameleon && p0.numberOfCards == 0) || (p0.didChameleon && p0.pileType != pile.pileTypes.tableau)) {
                    pile tableauPile1 = null;
                    for (j = 0; j < numberOfPiles; j++) {
                        if (!pileArray[j].isChameleon && pileArray[j].pileType == pile.pileTypes.tableau) {
                            tableauPile1 = pileArray[j];
                            break;
                        }
                    }
                    if (tableauPile1 != null) {
                        p0.didChameleon = true;
                        p0.pileType = pile.pileTypes.tableau;
                        p0.buildEmpty = tableauPile1.buildEmpty;
                        p0.buildSuit = tableauPile1.buildSuit;
                        p0.buildRank = tableauPile1.buildRank;
                        p0.rulePlayFrom = tableauPile1.rulePlayFrom;
                        p0.rulePlayTo = tableauPile1.rulePlayTo;
                        p0.spreadType = tableauPile1.spreadType;
                        p0.spreadDirection = tableauPile1.spreadDirection;
                        p0.spreadLengthFaceUp = tableauPile1.spreadLengthFaceUp;
                        p0.spreadLengthFaceDown = tableauPile1.spreadLengthFaceDown;
                        calculateMaxSpread(p0);
                        p0.calculateSpread(false);
                        doAutoTopUp();
                    }
                }
                else if (!p0.didChameleon && p0.pileType == pile.pileTypes.tableau) {
                    p0.pileType = pile.pileTypes.stock;
                    p0.buildEmpty = pile.buildEmptyTypes.none;
                    p0.buildSuit = pile.buildSuitTypes.none;
                    p0.buildRank = pile.buildRankTypes.none;
                    p0.rulePlayFrom = pile.playFromTypes.none;
                    p0.rulePlayTo = pile.playToTypes.none;
                    p0.spreadType = pile.spreadTypes.stack;
                    p0.spreadDirection = 0;
                    p0.spreadLengthFaceUp = 0;
                    p0.spreadLengthFaceDown = 0;
                    calculateMaxSpread(p0);
                    p0.calculateSpread(false);
                }
            }
            // Leapfrog: note the first non-empty tableau, and clear the flag when another
            // non-empty tableau or a non-empty stock exists
            if (customRule == customRules.leapfrog) {
                if (p0.pileType == pile.pileTypes.tableau) {
                    if (p0.numberOfCards == 0) {
                        continue;
                    }
                    if (firstTableau == null) {
                        firstTableau = p0;
                        continue;
                    }
                }
                else if (p0.pileType != pile.pileTypes.stock || p0.numberOfCards == 0) {
                    continue;
                }
                // Reached for a second non-empty tableau or for a non-empty stock, so the
                // single-tableau leapfrog exception is turned off.
                topCardLeapfrog = 0;
            }
            else if (customRule == customRules.slyFox && p0.pileType == pile.pileTypes.waste
                    && p0.numberOfCards != 0) {
                // once cards are added to the waste, no more top up
                noMoreTopUp = true;
                noMovesFromOthers = true;
            }
            else if (customRule == customRules.eagleWing && p0.pileType == pile.pileTypes.reserve) {
                // an Eagle Wing reserve with more than one card tops up the tableau instead of
                // playing; otherwise its top card can be played
                if (p0.numberOfCards > 1) {
                    p0.rulePlayFrom = pile.playFromTypes.none;
                    p0.topUpDestination = pile.pileTypes.tableau;
                }
                else {
                    p0.rulePlayFrom = pile.playFromTypes.topCard;
                    p0.topUpDestination = pile.pileTypes.none;
                }
            }
            // update the doneShifting flag
            else if (stockIndex1 >= 0 && pileArray[stockIndex1].redealType == pile.redealTypes.shiftTopToBottom
                    && p0.pileType == pileArray[stockIndex1].redealFrom && !p0.doneShifting) {
                doneShifting = false;
            }
        }

        // update each card's canMove and isHidden flags
        for (i = 0; i < numberOfCards; i++) {
            card c0 = cardArray[i];
            pile p0 = pileArray[c0.indexOfPile];
            if (c0.cardRank == card.ranks.ace && (customRule == customRules.gaps || customRule ==
                    customRules.montana)) {
                // notes for Gaps and similar custom rules:
                // walk left past Aces on the same row or column; if there is no such pile, hide the Ace
                // if the pile to the left is empty or has a non-King on it, then hide this Ace
                pile p1 = p0;
                while (p1 != null && p1.cardArray[0].cardRank == card.ranks.ace) {
                    if (p1.indexWithinLayout == 0 || p1.numberOfCards == 0) {
                        p1 = null;
                        continue;
                    }
                    p1 = pileArray[p1.indexWithinLayout - 1];
                    if (p1.locationX != p0.locationX && p1.locationY != p0.locationY) {
                        p1 = null;
                    }
                }
                if (p1 == null || p1.numberOfCards == 0) {
                    c0.isHidden = true;
                }
                else if (p1.numberOfCards == 0 || p1.cardArray[0].cardRank == card.ranks.king) {
                    c0.isHidden = false;
                }
                else {
                    c0.isHidden = true;
                }
            }
            // in La Belle Lucie, after the last redeal any card can move until the grace is used
            if (customRule == customRules.laBelleLucie && !graceUsed &&
                    pileArray[0].redealsRemaining == 0) {
                c0.canMove = true;
            }
            // else cards in a reserve spread with a tailbone cannot move
            else if (p0.spreadTailbone && p0.pileType == pile.pileTypes.reserve) {
                c0.canMove = false;
            }
            // else once the Sly Fox waste has cards, only waste cards can move
            else if (noMovesFromOthers && p0.pileType != pile.pileTypes.waste) {
                c0.canMove = false;
            }
            // Crossword Easy - cards in the reserve can always move
            else if (customRule == customRules.crosswordEasy && p0.pileType == pile.pileTypes.reserve) {
                c0.canMove = true;
            }
            // in Harp, a King on a tableau is checked as if any sequence could be played
            // from the pile, then the pile's rule is set back
            else if (customRule == customRules.harp && p0.pileType == pile.pileTypes.tableau &&
                    c0.cardRank == card.ranks.king) {
                pile.playFromTypes originalPlayFromRule = p0.rulePlayFrom;
                p0.rulePlayFrom = pile.playFromTypes.anySequence;
                c0.canMove = p0.canPlayFromPile(c0.indexWithinPile, baseRank,
                        numberOfSuits, transitNumPiles, transitNumCells);
                p0.rulePlayFrom = originalPlayFromRule;
            }
            // in King's Way, Kings cannot move
            else if (customRule == customRules.kingsWay && c0.cardRank == card.ranks.king) {
                c0.canMove = false;
            }
            // in King's Way, a waste card can move only if it came from the stock
            else if (customRule == customRules.kingsWay && p0.pileType == pile.pileTypes.waste) {
                c0.canMove = topWasteIsFromStock;
            }
            else {
                c0.canMove = p0.canPlayFromPile(c0.indexWithinPile, baseRank,
                        numberOfSuits, transitNumPiles, transitNumCells);
            }
            // Crazy Quilt: a tableau card with non-empty neighbors on both sides in its
            // row or column cannot move
            if (customRule == customRules.crazyQuilt && c0.canMove &&
                    p0.pileType == pile.pileTypes.tableau) {
                int neighborLayoutIndex = c0.indexOfPile;
                neighborLayoutIndex += p0.cardAngle == 0 ? -8 : -1;
                if (neighborLayoutIndex >= 0) {
                    pile p1 = pileArray[neighborLayoutIndex];
                    if (p1.pileType == pile.pileTypes.tableau && p1.numberOfCards != 0 &&
                            (p1.locationX == p0.locationX || p1.locationY == p0.locationY)) {
                        // first neighbor is good, now check the second
                        neighborLayoutIndex = c0.indexOfPile;
                        neighborLayoutIndex += p0.cardAngle == 0 ? 8 : 1;
                        if (neighborLayoutIndex < numberOfPiles) {
                            p1 = pileArray[neighborLayoutIndex];
                            if (p1.pileType == pile.pileTypes.tableau && p1.numberOfCards != 0 &&
                                    (p1.locationX == p0.locationX || p1.locationY == p0.locationY)) {
                                // both neighbors exist, card cannot move
                                c0.canMove = false;
                            }
                        }
                    }
                }
            }
            // a card can move only if a drop pile other than its own exists
            if (c0.canMove) {
                pile dropPile = findDropPile(p0, c0.indexWithinPile, dropTypes.any);
                c0.canMove = dropPile.indexWithinLayout != p0.indexWithinLayout;
                if (!c0.canMove) {
                    // Exceptions: a king on a pile building by sum to 13 stays movable, and under
                    // leapfrog the top card of the only non-empty tableau stays movable while the
                    // stock is empty.
                    if (p0.buildRank == pile.buildRankTypes.sum && p0.buildSum == 13 &&
                            c0.cardRank == card.ranks.king) {
                        c0.canMove = true;
                    }
                    else if (customRule == customRules.leapfrog && topCardLeapfrog != 0 &&
                            p0.indexWithinLayout == firstTableau.indexWithinLayout &&
                            c0.indexWithinPile == p0.numberOfCards - 1) {
                        c0.canMove = true;
                    }
                }
            }
            // Aces Up: a top card that cannot move may still be discarded
            if (customRule == customRules.acesUp && !c0.canMove && c0.indexWithinPile ==
                    p0.numberOfCards - 1) {
                c0.canMove = acesUpCanDiscard(p0, null);
            }
        }

        // update the auto foundation range
        findAutoFoundationRange();

    }

    /**
     * True once prepGameDef has found at least one foundation.
     */
    public boolean foundationsExist() { return foundationIndex1 != -1; }

} // End of layout class
