package app.solitaire;

public class layout
{
    public enum stateTypes {none, deal, cardMove, cardFlip, cardMoveFlip, redeal, shift, chooseBaseRank, autoPlay, max};
    public enum secondaryRules {none, glencoe, laggardLady, max};

    public String layoutName;
    public stateTypes stateType;
    public secondaryRules secondaryRule;
    public customRules customRule;
    public boolean noAutoPlay;
    public boolean noHint;
    public boolean fullSequences;
    public boolean dealPileAlwaysEmpty;
    public boolean separateDecks;
    public boolean overlappingPiles;

    public pile [] pileArray = new pile[76];
    public int numberOfPiles;
    public card [] cardArray = new card[208];
    public int numberOfDecks, numberOfCards, numberOfSuits;
    public int baseRank, antiBaseRank;
    public int selectedCard1, selectedCard2;
    public int flipDestCount;

    public int stockIndex1, stockIndex2;
    public int wasteIndex1, wasteIndex2;
    public int foundationIndex1, foundationIndex2;
    public int tableauIndex1, tableauIndex2;
    public int reserveIndex1, reserveIndex2;
    public int auxiliaryIndex1, auxiliaryIndex2;
    public int endGameIndex;

    public boolean stockHasEmpty, wasteHasEmpty, foundationHasEmpty, tableauHasEmpty, reserveHasEmpty, auxiliaryHasEmpty;
    public boolean stockAllEmpty, wasteAllEmpty, foundationAllEmpty, tableauAllEmpty, reserveAllEmpty, auxiliaryAllEmpty;

    public boolean graceUsed;
    public boolean noMoreTopUp;
    public boolean topWasteIsFromStock;
    public boolean halfFoundations;

    private boolean favorFromReserve;
    private boolean favorLongestPile;
    private boolean favorBuildDown;
    private boolean favorSameSuit;
    private boolean foundationSetKtoA;
    private boolean twoFoundationSets;
    private boolean tableauBuilds2Ways;

    public int numberOfMoves;
    public double numberOfSeconds;

    public double radiusCardAndMarginX, radiusCardAndMarginY;
    public double layoutWidth, layoutHeight;
    public double layoutWidthViaY, layoutHeightViaX;

    private double radiusAnchorY;

    public int cardOrder[] = new int[208];
    public int cardOrderReverse[] = new int[208];

    private double animTimeDuration;
    private double animTimeRemaining;

    public double getLocationY(pile.anchors anchorPos, double anchorLocY, double anchorLocYViaX)
    {
        double dLocationY;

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

    public void dispose()
    {
        if (pileArray != null)
        {
            for (int i = 0; i < 76; i++)
            {
                if (pileArray[i] != null)
                {
                    pileArray[i].dispose();
                    pileArray[i] = null;
                }
            }
            pileArray = null;
        }
        for (int i = 0; i < 208; i++)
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

    public void reset(boolean isRestart)
    {
        for (int i = 0; i < 76; i++) pileArray[i].reset(isRestart);

        animTimeDuration = 0.0;
        animTimeRemaining = 0.0;

        layoutWidth = 3.0;
        layoutHeight = 3.0;
        layoutWidthViaY = 0.0;
        layoutHeightViaX = 0.0;

        if (!isRestart)
        {
            for (int i = 0; i < 208; i++) cardArray[i].reset();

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
        favorFromReserve = false;
        favorLongestPile = false;
        if (customRule == customRules.britishSquare) favorBuildDown = false; else favorBuildDown = true;
        favorSameSuit = false;
        foundationSetKtoA = false;
        twoFoundationSets = false;
        halfFoundations = false;
        tableauBuilds2Ways = false;
        fullSequences = false;
        dealPileAlwaysEmpty = false;
        pile.buildEmptyTypes sameEmptyType = pile.buildEmptyTypes.none;

        stockIndex1 = stockIndex2 = -1;
        wasteIndex1 = wasteIndex2 = -1;
        foundationIndex1 = foundationIndex2 = -1;
        tableauIndex1 = tableauIndex2 = -1;
        reserveIndex1 = reserveIndex2 = -1;
        auxiliaryIndex1 = auxiliaryIndex2 = -1;
        endGameIndex = -1;

        boolean allFoundationsSame = true;
        int numFoundations = 0;
        int numDealCards = 0;
        int numFoundationMatchTableau = 0;
        int numTableauMatchFoundation = 0;
        for (int i = 0; i < numberOfPiles; i++)
        {
            pile tempPile = pileArray[i];

            for (int j = 0; j < tempPile.numDealEntries; j++)
            {
                if (tempPile.dealEntryType[j] == pile.dealCardTypes.faceUp || tempPile.dealEntryType[j] == pile.dealCardTypes.faceDown)
                    numDealCards += tempPile.dealEntryValue[j];
                else if (tempPile.dealEntryType[j] == pile.dealCardTypes.cardValue)
                    numDealCards++;
            }

            if (tempPile.pileType == pile.pileTypes.stock)
            {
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

                if (tempPile.buildSuit == pile.buildSuitTypes.sameSuit)
                {
                    if (tempPile.rulePlayTo == pile.playToTypes.fullSequence && tempPile.buildSuit == pile.buildSuitTypes.sameSuit) favorSameSuit = true;
                    numFoundationMatchTableau = 1;
                }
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
                if ((tempPile.buildSuit == pile.buildSuitTypes.any || tempPile.buildSuit == pile.buildSuitTypes.sameColor) &&
                        (tempPile.buildRank != pile.buildRankTypes.none && tempPile.buildRank != pile.buildRankTypes.any))
                    numTableauMatchFoundation = 1;
                if (tempPile.buildEmpty == pile.buildEmptyTypes.none && tempPile.buildRank != pile.buildRankTypes.none)
                    favorLongestPile = true;
                if (tempPile.buildRank == pile.buildRankTypes.upDownOne || tempPile.buildRank == pile.buildRankTypes.upDownTwo)
                    tableauBuilds2Ways = true;
            }
            else if (tempPile.pileType == pile.pileTypes.reserve)
            {
                reserveIndex2 = i;
                if (reserveIndex1 == -1) reserveIndex1 = i;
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
        if (numFoundations == 4 && numberOfDecks == 2)
            halfFoundations = true;

        if (!tableauBuilds2Ways)
            favorBuildDown = false;

        if (numFoundationMatchTableau != 0 && numTableauMatchFoundation != 0) favorSameSuit = true;
    }

    public void setNumberOfDecks(int numberOfDecks_P)
    {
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

    public int addPile(pile.pileTypes pileType_P, pile.spreadTypes spreadType_P, double locationX, double locationY)
    {
        if (numberOfPiles >= 76) return -1; // Bounds check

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
        if (numberOfPiles >= 76) return -1; // Bounds check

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
        if (numberOfPiles >= 76) return -1; // Bounds check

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
        for (int i = 0; i < numberOfCards; i++)
            cardOrderReverse[cardOrder[i] = i] = i;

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
                    cardOrderReverse[cardOrder[j]] = j;
                    cardOrderReverse[cardOrder[i]] = i;
                    frontCard = otherCard;
                }
            }
            i = j;
        }
    }
};
