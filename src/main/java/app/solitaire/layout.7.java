package app.solitaire;

/**
 * The layout class contains all values and arrays for cards and piles
 */
public class layout {

    // variables
    public pile []pileArray = new pile[76];
    public card []cardArray = new card[208]; // no card in 2-deck layout is more than 207
    public boolean dealEntirePiles;
    private boolean twoFoundationSets;
    public customRules customRule;
    public int numberOfCards, numberOfPiles, numberOfSuits, baseRank, antiBaseRank,  foundationIndex1;

    /**
     * Deals cards from the deck pile to the piles that need them
     * @param deckPile pile dealt from
     * @param deal true when redealing, false on the initial deal
     */
    public void dealToPiles(pile deckPile, boolean deal) {
        // how quickly cards are removed between piles
        double interval;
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
                    deckPile.moveCardToTop(card.convertValuesToMaster(0, s, rank), false);
                }
            }
            deckPile.calculateSpread(false);
        }
        // if eight away, move a fixed card to the top of the deck
        if(!deal && customRule == customRules.eightAway) {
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
                for (int entry = 0; entry < tempPile.numDealEntries; entry++) {
                    if (tempPile.dealEntryType[entry] == pile.dealCardTypes.cardValue)
                        deckPile.moveCardToBottom(tempPile.dealEntryValue[entry], false);
                }
            }
            repositionLayout(false);
        }
        // fill piles with cards as they demand it
        double delay = 0; // wait for animation to finish before moving next card
        boolean firstTime = true, anotherPass = true, semiFoundation = false;
        int semiFoundationRow = -1;
        while (anotherPass) {
            anotherPass = false;
            for (int p = 0; p < numberOfPiles; p++) {
                int targetNumberOfCards = 0; // how many cards p adds to stockPile
                pile tempPile = pileArray[p];
                if (tempPile.pileType == pile.pileTypes.discard) discardPile = tempPile;
                if (customRule == customRules.eightAway && tempPile.pileType == pile.pileTypes.tableau) { // deal cards down to the next King
                    for (targetNumberOfCards = 0; targetNumberOfCards < deckPile.numberOfCards; targetNumberOfCards++) {
                        if (targetNumberOfCards == 0) continue;
                        if (deckPile.cardArray[deckPile.numberOfCards - 1 - targetNumberOfCards].cardRank == card.ranks.king) break;
                    }
                } else if (!deal || tempPile.pileType == originalPile.redealFrom) {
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
                    int cardsToDeal = multipleCards ? targetNumberOfCards : (tempPile.numberOfCards < targetNumberOfCards ? 1 : 0);
                    while (count < cardsToDeal) { // fill pile where it needs cards
                        count++;
                        int amount = 0, add = tempPile.numberOfCards;
                        boolean faceUp = true, cardSpotted = true;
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
                        while (customRule == customRules.backbone && !deal) {
                            cardSpotted = false;
                            if (deckPile.cardArray[deckPile.numberOfCards - 1].cardRank == card.ranks.king && tempPile.pileType == pile.pileTypes.auxiliary && tempPile.numberOfCards == tempPile.dealEntryValue[entry] - 1) { // move target card to bottom
                                deckPile.moveCardToBottom(deckPile.cardArray[deckPile.numberOfCards - 1].valueMaster, true);
                                cardSpotted = true;
                            }
                            if (!cardSpotted) break;
                        }
                        if (customRule == customRules.nestor && tempPile.pileType == pile.pileTypes.tableau) { // keep cards of the same rank out of one pile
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
                        if (deckPile.numberOfCards == 0) continue;
                        card targetCard;
                        targetCard = deckPile.removeCardFromPile(deckPile.numberOfCards - 1, false);
                        if (targetCard.cardRank == card.ranks.ace && (customRule == customRules.gaps || customRule == customRules.montana)) faceUp = false;
                        // if maze, place Kings on the discard pile
                        if (customRule == customRules.maze && targetCard.cardRank == card.ranks.king && discardPile != null) {
                            discardPile.addCardToPile(targetCard, faceUp, false, card.animationTypes.fancy, null, delay);
                            targetNumberOfCards--;
                        } else if ((customRule == customRules.frog || customRule == customRules.backbone) && !deal && targetCard.cardRank == card.ranks.ace && (tempPile.pileType == pile.pileTypes.reserve || tempPile.pileType == pile.pileTypes.auxiliary)) {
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
                            if (customRule == customRules.bakersDozen && targetCard.cardRank == card.ranks.king && tempPile.numberOfCards > 1) {
                                tempPile.moveCardToBottom(targetCard.valueMaster, false);
                            }
                        }
                        delay = delay + interval;
                        if (!deal && baseRank < 0 && tempPile.pileType == pile.pileTypes.foundation) {
                            setBaseRank(targetCard.cardRank, tempPile.buildRank == pile.buildRankTypes.downOne);
                        }
                        else if (customRule == customRules.aboveAndBelow && !deal && baseRank < 0 && tempPile.pileType == pile.pileTypes.reserve) {
                            setBaseRank(targetCard.cardRank, tempPile.buildRank == pile.buildRankTypes.downOne);
                        }
                    }
                    if (tempPile.numberOfCards < targetNumberOfCards) {
                        if (deckPile.numberOfCards != 0) anotherPass = true;
                    }
                }
            }
            firstTime = false;
        }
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
        if (customRule == customRules.cribbageSquare) {
            if (deckPile.numberOfCards != 0) {
                card card2 = deckPile.removeCardFromPile(deckPile.numberOfCards - 1, false);
                deckPile.addCardToPile(card2, true, true, card.animationTypes.fancy, null, delay);
            }
        }
    }
}
