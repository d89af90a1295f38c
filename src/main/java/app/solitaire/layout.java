package app.solitaire;

import rendering.platform.myRandom;

public class layout {

    // Set by findAutoFoundationRange
    private int[] deadZoneLo = new int[4];
    private int[] deadZoneHi = new int[4];

    private static final double kMathDegreesToRadian = (Math.PI / 180);

    public enum dropTypes {
        any,
        closest,
        autoMove,
        demoPlay,
        autoFoundation,
        foundationOnly,
        max

    }

    private static final dropTypes[] dropTypes_values = dropTypes.values();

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

    public static stateTypes convertIntToStateType (int   type) {
        return ( (type >= 0 && type < stateTypes.max.ordinal()) ? stateTypes_values[type] : stateTypes.max);
    }

    private static final stateTypes[] stateTypes_values = stateTypes.values();


    public static final int kMaxNumberOfCards = 208;
    public static final int kMaxNumberOfDecks = kMaxNumberOfCards / 52;

    public static final int kMaxNumberOfPiles = 76;


    public String layoutName;
    public customRules customRule;

    private static final customRules[] customRules_values = customRules.values();

    public enum secondaryRules {
        none,
        glencoe,
        laggardLady,
        max
    }

    public static int convertSecondaryRuleToInt (secondaryRules secondary) {
        return (secondary.ordinal());
    }

    public static secondaryRules convertIntToSecondaryRule (int ordinal) {
        return ((ordinal >= 0 && ordinal < secondaryRules.max.ordinal()) ? secondaryRules_values[ordinal] : secondaryRules.max);
    }

    private static final secondaryRules[] secondaryRules_values = secondaryRules.values();

    public secondaryRules secondaryRule;

    public int baseRank;
    public int antiBaseRank;


    public int numberOfSuits;
    public int numberOfDecks;
    public int numberOfCards;
    public int numberOfPiles;

    public double messyFactor;
    public myRandom randomGen;

    // Layout and animation    -------------------------------------------------------------
    public stateTypes stateType;
    private double animTimeDuration;
    private double animTimeRemaining;

    public double layoutWidth;
    public double layoutHeight;

    public double layoutWidthViaY;
    public double layoutHeightViaX;

    // Previous values, used in animations where needed
    private double animPreviousWidth;
    private double animPreviousHeight;
    private double animPreviousWidthViaY;
    private double animPreviousHeightViaX;

    public double radiusLayoutX;
    public double radiusLayoutY;
    public double radiusLayoutDiagonal;
    private double radiusAnchorX;
    private double radiusAnchorY;

    public double radiusMarginX;
    public double radiusMarginY;
    public double radiusCardX;
    public double radiusCardY;
    public double radiusCardDiagonal;
    public double cardScale;
    public double radiusCardAndMarginX;
    public double radiusCardAndMarginY;

    public double depthPlaceHolder;
    public double depthShadow;
    public double depthCard;
    public double depthDragPile;

    public int endGameIndex;

    public boolean doneShifting;

    // Piles and cards    ----------------------------------------------------------------
    // The game cards and their containers.
    public pile[] pileArray;
    public card[] cardArray;
    public int[] cardOrder;
    public int[] cardOrderReverse;

    private double autoPlayTime;

    public boolean overlappingPiles;
    public boolean dealPileAlwaysEmpty;
    public boolean dealEntirePiles;
    public boolean topWasteIsFromStock;

    public boolean graceUsed;

    // Index range and empty state of each kind of pile.

    public boolean tableauAllEmpty;             // Are all tableaus empty?
    public boolean tableauHasEmpty;             // Is there at least one tableau pile empty?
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

    public int transitNumCells;
    public int transitNumPiles;

    private boolean tableauBuilds2Ways;
    private boolean favorFromReserve;
    private boolean favorBuildDown;
    private boolean favorSameSuit;
    private boolean favorLongestPile;
    private boolean foundationSetKtoA;

    private boolean twoFoundationSets;
    public boolean halfFoundations;


    public boolean fullSequences;
    public boolean separateDecks;

    public boolean noHint;
    public boolean noMoreTopUp;
    public boolean noAutoPlay;

    public int selectedCard1;
    public int selectedCard2;
    public int flipDestCount;

    public int numberOfMoves;
    public double numberOfSeconds;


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

        while (angle >  180) { angle -= 360; }
        while (angle < -180) { angle += 360; }

        // Three conditions when card width radius field is used.
        return(((angle <   45 && angle > -45) || (angle >  135) || (angle < -135)) ? radiusCardAndMarginX : radiusCardAndMarginY);
    }

    // Card radius plus margin along Y, as seen at the given angle in degrees.
    private double visualCardRadiusY(double angle) {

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
        int[] suitCount  = new int[4];
        int[] minBuilt   = new int[4];
        int[] maxBuilt   = new int[4];
        int   minEver = 13;
        int   maxEver = -1;

        // Need to know how often each suit is built upon.
        for (ii = 0; ii < 4; ++ii) {

            minBuilt[ii] = (13 + 13);
            maxBuilt[ii] = (-13 - 13);
            suitCount[ii] = 0;
        }

        if (baseRank < 0)
        {
            for (ii = 0; ii < 4; ++ii) { deadZoneLo[ii] = (13 + 13);
                                         deadZoneHi[ii] = (-13 - 13); }

            return;
        }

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

                builtW = -1;

                jj = pileArray[pileIndex].numberOfCards;

                if (jj > 0) {
                    suit   = pileArray[pileIndex].cardArray[jj - 1].valueSuit;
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
                        if (builtW + incr < minBuilt[suit]) {
                            minBuilt[suit] = (builtW + incr); }
                    }

                    // A same-color foundation also limits the coordinating suit.
                    else if (suit >= 0 &&
                            pileArray[pileIndex].buildSuit == pile.buildSuitTypes.sameColor) {
                        int suit2;
                        suit2 = (suit ^ 1);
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
                        suit2 = (suit ^ 1);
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

        if (!restrict) {
            for (ii = 0; ii < 4; ++ii) { deadZoneLo[ii] = (13 + 13);
                                         deadZoneHi[ii] = (-13 - 13); }

            return;
        }

        if (((upWrap != 0 && downWrap != 0) ||
                (upWrap > 8 && downWrap == 0) ||
                (customRule == layout.customRules.bakersDozen &&
                        numberOfPiles >= 12 + 4 + 2 + 4)) &&
                !foundationSetKtoA) {
            for (ii = 0; ii < 4; ++ii) { deadZoneLo[ii] = (13 + 13);
                                         deadZoneHi[ii] = (-13 - 13); }

            return;
        }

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
                for (ii = 0; ii < 4; ++ii) {

                    deadZoneLo[ii] = minBuilt[ii] + 1;
                    deadZoneHi[ii] = maxBuilt[ii] - 1;
                }
            }
        }
    } // End of findAutoFoundationRange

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

        radiusWorkingDim1 = graphics.cardAspectX;
        radiusWorkingDim2 = graphics.cardAspectY;

        MARGIN_FRACT_Y         = messyFactor * 0.11 + 0.04;

        radiusMarginDiagonal = Math.sqrt(radiusWorkingDim1 * radiusWorkingDim1 + radiusWorkingDim2 * radiusWorkingDim2) * MARGIN_FRACT_Y;

        // Card dimensions including the margin.
        paddedDim1  = radiusWorkingDim1 + radiusMarginDiagonal;
        paddedDim2  = radiusWorkingDim2 + radiusMarginDiagonal;

        double layoutWidthX;
        double layoutHeightY;

        layoutWidthX = radiusTableauX           * paddedDim1 +   radiusMarginDiagonal +
                        paddedDim2 * radiusXMargins;

        layoutHeightY = radiusTableauY           * paddedDim2 +   radiusMarginDiagonal +
                         paddedDim1 * radiusYMargins;

        // The longer side of the layout gets a radius of 1.
        if (layoutWidthX >= layoutHeightY) {
            radiusLayoutX = 1.0;
            radiusLayoutY = radiusLayoutX * layoutHeightY / layoutWidthX;
        }
        else {
            radiusLayoutY = 1.0;
            radiusLayoutX = radiusLayoutY * layoutWidthX / layoutHeightY;
        }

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

        depthPlaceHolder = 0.007 * radiusCardDiagonal;
        depthShadow      = 0.014 * radiusCardDiagonal;

        depthCard        = 0.2 * radiusCardDiagonal;
        depthDragPile    = radiusCardDiagonal * 0.5;

    } // End of calculateDimensions

} // End of layout class
