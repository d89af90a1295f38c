package app.solitaire;

public class layout {

    // an enum of the secondary rules
    public enum secondaryRules {
        none, glencoe, laggardLady, max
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

    // an enum of states
    public enum stateTypes {
        none, deal, cardMove, cardFlip, cardMoveFlip, redeal, shift, chooseBaseRank, autoPlay, max
    }

    // an enum of methods to find a drop pile
    public enum dropTypes {
        any, closest, autoMove, demoPlay, autoFoundation, foundationOnly, max
    }

    public int numberOfCards, stockIndex1, foundationIndex1, foundationIndex2, tableauIndex1,
            numberOfPiles, numberOfSuits, baseRank;
    public double radiusCardDiagonal;
    public boolean stockHasEmpty, wasteHasEmpty, foundationHasEmpty, tableauHasEmpty, reserveHasEmpty,
            auxiliaryHasEmpty, stockAllEmpty, wasteAllEmpty, foundationAllEmpty, tableauAllEmpty,
            reserveAllEmpty, auxiliaryAllEmpty, topWasteIsFromStock, noMoreTopUp, doneShifting, graceUsed;
    public pile[] pileArray = new pile[76];
    public card[] cardArray = new card[208];
    public int transitNumPiles, transitNumCells;
    public customRules customRule;

    public void processStateChange() {

        int i, j;

        // in Accordion, update the flag for each card if it can move
        if (customRule == customRules.accordion) {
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

    public boolean foundationsExist() { return foundationIndex1 != -1; }

}
