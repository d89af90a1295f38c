package app.solitaire;
import rendering.core.renderer;
import rendering.platform.myRandom;
import tools.platform.myPrefs;

public class solitaireGame {

    private enum soundEffects {newGame, shuffle, cardMove, cardFlip, gameWin, gameLose}

    public myRandom randomGen;
    public int gameListIndex;
    public stats gameStats;
    public boolean houseOfCards;
    public layout gameLayout;
    public boolean gameHasBeenWon;
    public boolean canAutoPlayNow;
    public static boolean screenshotMode;
    public static int gameIndexOfHouseState;
    private static int gameIndexOfSaveState;
    private card accordionCard;
    private card accordionNextCard;
    private card accordionPrevCard;
    private boolean crosswordIsWon;
    private int crosswordScore;
    private int demoDecadeCard1;
    private int demoDecadeCard2;
    private boolean demoDidSomething;
    private int demoMazeNumMoves;
    private double demoPlayTime;
    private double demoWaitTime;
    private boolean lastStateWasAutoPlay;
    private int luynesWasteIndex;
    private pile.pileTypes scoringPileType;
    private boolean useSaveState;
    private int[] demoFifteensCards = new int[8];
    private boolean demoModeOn;
    private int numberOfStates;
    private int currentStateIndex;
    private layout.stateTypes redoType;
    private boolean gameHasBeenEnded;
    private boolean dealIsAnimating;

    private boolean setTailbone(boolean testOnly) {
        if (gameLayout.customRule != layout.customRules.backbone) return false;
        if (gameLayout.numberOfPiles < 2) return false;
        pile aux = gameLayout.pileArray[gameLayout.numberOfPiles - 1];
        pile res = gameLayout.pileArray[gameLayout.numberOfPiles - 2];
        if (aux.pileType != pile.pileTypes.auxiliary || res.pileType != pile.pileTypes.reserve) {
            if (gameLayout.numberOfPiles < 3) return false;
            aux = gameLayout.pileArray[gameLayout.numberOfPiles - 2];
            res = gameLayout.pileArray[gameLayout.numberOfPiles - 3];
            if (aux.pileType != pile.pileTypes.auxiliary || res.pileType != pile.pileTypes.reserve) return false;
        }
        boolean _tailbone = (aux.numberOfCards == aux.dealEntryValue[0]);
        boolean _change = res.spreadTailbone != _tailbone;
        res.spreadTailbone = _tailbone; aux.spreadTailbone = _tailbone;
        if (testOnly && _change) {
            aux.calculateSpread(true);
            res.calculateSpread(true);
        }
        return _tailbone;
    }

    private void dealNewGame(renderer myAnim, boolean callRecursively) {
        abortDragCards(myAnim);
        solGames.applyGame(this, gameListIndex);
        gameLayout.prepGameDef();
        accordionNextCard = null; accordionPrevCard = null;
        accordionCard = null;
        for (int i = 0; i < 8; i++) demoFifteensCards[i] = -1;
        demoDecadeCard1 = -1; demoDecadeCard2 = -1;
        demoMazeNumMoves = 0;
        gameStats.reset();                                                                              //> a new game begins, so the score is reset
        gameStats.pokerScoring = (gameLayout.customRule == layout.customRules.pokerSolitaire);
        gameStats.cribbageScoring = (gameLayout.customRule == layout.customRules.cribbageSquare);
        crosswordScore = 0; crosswordIsWon = false;
        solGames.getStatistics(gameListIndex, gameStats, getProMode());
        scoringPileType = pile.pileTypes.none;
        pile dealPile = null, stockPile = null;
        for (int i = 0; i < gameLayout.numberOfPiles; i++) {
            pile myPile = gameLayout.pileArray[i];
            if (dealPile == null && myPile.pileType == pile.pileTypes.deal) dealPile = myPile;
            if (stockPile == null && myPile.pileType == pile.pileTypes.stock) stockPile = myPile;
            if (myPile.pileType == pile.pileTypes.foundation) scoringPileType = myPile.pileType;
            else if (myPile.pileType == pile.pileTypes.discard && scoringPileType != pile.pileTypes.foundation)
                scoringPileType = myPile.pileType;
            else if (myPile.pileType == pile.pileTypes.waste && scoringPileType != pile.pileTypes.foundation &&
                    scoringPileType != pile.pileTypes.discard) scoringPileType = myPile.pileType;
        }
        if (dealPile == null) dealPile = stockPile;
        if (dealPile == null) dealPile = gameLayout.pileArray[0];                                       //> otherwise, deal to pileArray[0]
        for (int i = 0; i < gameLayout.numberOfCards; i++) {                                            //> start by dumping all cards on to the dealPile...
            card myCard = gameLayout.cardArray[i];
            dealPile.addCardToPile(myCard, false, false, card.animationTypes.none);
            //> small random offsets so the cards lie a little messily on the table
            myCard.locationMessyX = myRandom.classRandomDouble() * 0.1 - 0.05;
            myCard.locationMessyY = myRandom.classRandomDouble() * 0.1 - 0.05;
            myCard.angleMessyZ = myRandom.classRandomDouble() * 20.0 - 10.0;
        }
        dealPile.shuffleCards(randomGen);
        if (gameLayout.separateDecks && gameLayout.numberOfDecks > 1) {
            int putCard = 0;
            for (int deckIndex = 0; deckIndex < gameLayout.numberOfDecks; deckIndex++) {
                for (int i = 0; i < dealPile.numberOfCards; i++) {
                    if (dealPile.cardArray[i].valueDeck == deckIndex) {
                        dealPile.moveCardWithinPile(i, putCard);
                        putCard++;
                    }
                }
            }
        }
        gameLayout.repositionLayout(false);
        boolean didStartNewGame = true;
        //> a saved game is only restored on the first attempt, never after a failed restore
        int testIndex = (houseOfCards ? gameIndexOfHouseState : gameIndexOfSaveState);
        int numStates5 = ((gameListIndex == testIndex && useSaveState && !callRecursively && !screenshotMode) ?
                (houseOfCards ? myPrefs.readInt("house_num_states", -1) : myPrefs.readInt("num_states", -1)) : -1);
        if (numStates5 >= 0) {
            numberOfStates = numStates5;
            currentStateIndex = (houseOfCards ? myPrefs.readInt("house_current_state", -1) : myPrefs.readInt("current_state", -1));
            boolean numStatesIsValid = (numberOfStates >= 1 && numberOfStates <= 2000 && currentStateIndex >= 0 && currentStateIndex < numberOfStates);
            if (numStatesIsValid) {
                if (!loadCurrentState(currentStateIndex, true, true)) numStatesIsValid = false;
            }
            if (numStatesIsValid) {
                didStartNewGame = false;
                gameHasBeenWon = (houseOfCards ? myPrefs.readBoolean("house_game_is_won", false) : myPrefs.readBoolean("game_is_won", false));
                if (!houseOfCards) setProMode(myPrefs.readBoolean("game_is_pro", false));
                fetchRedoType();
            } else {
                deleteCurrentState();
                myPrefs.flush();
                dealNewGame(myAnim, true);
                return;
            }
        } else if (!demoModeOn && useSaveState && !houseOfCards) myPrefs.writeBoolean("game_is_pro", getProMode());
        if (didStartNewGame) {
            numberOfStates = 0; currentStateIndex = -1; redoType = layout.stateTypes.none;
            gameHasBeenEnded = false; gameHasBeenWon = false;
            gameLayout.dealToPiles(dealPile, false);
        }
        setTailbone(false);                                                                             //> we don't call calculateSpread
        gameLayout.processStateChange();
        gameLayout.repositionLayout(true);
        luynesWasteIndex = -1;
        if (gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets)
            demoPlayTime = 0.75;                                                                        //> a tad slower
        else demoPlayTime = 0.25;
        demoWaitTime = 0.0;
        demoDidSomething = false;
        dealIsAnimating = true;
        //> if screenshotMode is on, we want this new game not to be animating
        if (screenshotMode) {
            for (int i = 0; i < gameLayout.numberOfCards; i++) gameLayout.cardArray[i].endAnimation();
            //> some games get a few moves played before the screenshot
            if (gameLayout.customRule == layout.customRules.queenOfItaly || gameLayout.customRule == layout.customRules.generals) {
                doDemoPlay(false); doDemoPlay(false);
                for (int i = 0; i < gameLayout.numberOfCards; i++) gameLayout.cardArray[i].endAnimation();
            }
            if (gameLayout.customRule == layout.customRules.accordion || gameLayout.customRule == layout.customRules.decade ||
                    gameLayout.customRule == layout.customRules.sevenUp) {
                for (int i = 0; i < 12; i++) invokeStock(null, null, false, false);
                for (int i = 0; i < gameLayout.numberOfCards; i++) gameLayout.cardArray[i].endAnimation();
            }
        }
        canAutoPlayNow = !didStartNewGame;
        lastStateWasAutoPlay = false;
        if (didStartNewGame) createUndo(layout.stateTypes.deal);
        else determineScore();
        gameStats.processFrame(0.0);
    }

    private boolean performRedeal(pile fromPile, boolean initializeOnly) {
        pile toPile = fromPile;
        if (gameLayout.customRule == layout.customRules.numberFourteen || gameLayout.customRule == layout.customRules.monteCarlo) {
            boolean shouldMoveCard = true;
            boolean didMoveCard = false;
            //> keep moving tableau cards into empty tableau piles until nothing moves
            while (shouldMoveCard) {
                int emptyPile = 0, leastCards = 0;
                while (emptyPile < gameLayout.numberOfPiles) {
                    if (gameLayout.pileArray[emptyPile].pileType == pile.pileTypes.tableau) {
                        if (gameLayout.pileArray[emptyPile].numberOfCards == 0) break;
                    }
                    emptyPile++;
                }
                if (gameLayout.customRule == layout.customRules.numberFourteen) {
                    leastCards = gameLayout.numberOfPiles - 1;
                    while (leastCards >= 0) {
                        if (gameLayout.pileArray[leastCards].pileType == pile.pileTypes.tableau && gameLayout.pileArray[leastCards].numberOfCards != 0) break;
                        leastCards--;
                    }
                } else {
                    leastCards = emptyPile + 1;
                    while (leastCards < gameLayout.numberOfPiles) {
                        if (gameLayout.pileArray[leastCards].pileType == pile.pileTypes.tableau && gameLayout.pileArray[leastCards].numberOfCards != 0) break;
                        leastCards++;
                    }
                }
                if (leastCards > emptyPile && leastCards < gameLayout.numberOfPiles) {
                    gameLayout.pileArray[emptyPile].transferCards(gameLayout.pileArray[leastCards], 0, card.animationTypes.drift, false);
                    shouldMoveCard = true;
                    didMoveCard = true;
                } else shouldMoveCard = false;
            }
            //> if nothing was moved, there is no need for calculateSpread and the rest
            if (!didMoveCard) return false;
            if (!initializeOnly) {
                if (gameLayout.customRule == layout.customRules.numberFourteen || gameLayout.customRule == layout.customRules.monteCarlo)
                    playSound(soundEffects.cardMove, 1.0);
                else playSound(soundEffects.shuffle, 1.0);
            }
            gameLayout.numberOfMoves++;
            fromPile.calculateSpread(true);
            gameLayout.doAutoTopUp();
            gameLayout.processStateChange();
            if (!initializeOnly) createUndo(layout.stateTypes.redeal);
            canAutoPlayNow = true; lastStateWasAutoPlay = false;
            return true;
        }
        if (fromPile.redealType == pile.redealTypes.none) return false;
        if (fromPile.redealFrom == pile.pileTypes.none) return false;
        if (fromPile.redealNum > 0 && fromPile.redealsRemaining <= 0) return false;
        if (fromPile.pileType == pile.pileTypes.redeal)                                                 //> a redeal pile gathers into the stock pile
            for (int i = 0; i < gameLayout.numberOfPiles; i++) {
                if (gameLayout.pileArray[i].pileType == pile.pileTypes.stock) {
                    toPile = gameLayout.pileArray[i];
                    break;
                }
            }
        boolean isShift = (fromPile.redealType == pile.redealTypes.shiftBottomToTop || fromPile.redealType == pile.redealTypes.shiftTopToBottom);
        boolean callRedeal = (fromPile.redealType == pile.redealTypes.redeal || fromPile.redealType == pile.redealTypes.shuffleAndRedeal);
        //> make sure there is actually something to gather or shift
        int numberWeNeed = toPile.numberOfCards;
        if (!isShift) {
            for (int i = 0; i < gameLayout.numberOfPiles; i++) if (gameLayout.pileArray[i].indexWithinLayout != fromPile.indexWithinLayout && gameLayout.pileArray[i].indexWithinLayout != toPile.indexWithinLayout) {
                if (gameLayout.customRule == layout.customRules.kingsWay) {
                    if (gameLayout.pileArray[i].pileType == pile.pileTypes.reserve) numberWeNeed += gameLayout.pileArray[i].numberOfCards;
                } else if (gameLayout.pileArray[i].pileType == fromPile.redealFrom) numberWeNeed += gameLayout.pileArray[i].numberOfCards;
                else if (((gameLayout.customRule == layout.customRules.grandDuchess) || (gameLayout.customRule == layout.customRules.duchessOfLuynes)) && ((gameLayout.pileArray[i].pileType == pile.pileTypes.waste)))
                    numberWeNeed += gameLayout.pileArray[i].numberOfCards;
            }
            if (numberWeNeed == 0) return false;
        } else if (fromPile.redealType == pile.redealTypes.shiftTopToBottom) {
            boolean cannotShift = true;
            for (int i = 0; i < gameLayout.numberOfPiles; i++) {
                if (gameLayout.pileArray[i].indexWithinLayout != fromPile.indexWithinLayout && gameLayout.pileArray[i].indexWithinLayout != toPile.indexWithinLayout &&
                        gameLayout.pileArray[i].pileType == fromPile.redealFrom && !gameLayout.pileArray[i].doneShifting) { cannotShift = false; break; }
            }
            if (cannotShift) return false;
        }
        if (fromPile.redealNum > 0) fromPile.redealsRemaining--;
        double insertX = 0.0, nudgeX = (isShift ? 0.07 : 0.05);
        //> the total animation delay is capped at half a second
        if (callRedeal && gameLayout.dealPileAlwaysEmpty) nudgeX = 0.0;
        else if (numberWeNeed * nudgeX > 0.5) nudgeX = 0.5 / numberWeNeed;
        for (int i = gameLayout.numberOfPiles - 1; i >= 0; i--) {
            boolean validPile = false;
            if (gameLayout.pileArray[i].pileType == fromPile.redealFrom) validPile = true;
            else if (((gameLayout.customRule == layout.customRules.grandDuchess) || (gameLayout.customRule == layout.customRules.duchessOfLuynes)) && ((gameLayout.pileArray[i].pileType == pile.pileTypes.waste))) {
                if (gameLayout.customRule == layout.customRules.duchessOfLuynes) luynesWasteIndex = i;
                validPile = true;
            }
            if (validPile && gameLayout.pileArray[i].indexWithinLayout != fromPile.indexWithinLayout && gameLayout.pileArray[i].indexWithinLayout != toPile.indexWithinLayout) {
                boolean didShift = false;
                if ((fromPile.redealType == pile.redealTypes.shiftTopToBottom)) {
                    if (!gameLayout.pileArray[i].doneShifting && gameLayout.pileArray[i].numberOfCards != 0) {
                        card myCard = gameLayout.pileArray[i].removeCardFromPile(gameLayout.pileArray[i].numberOfCards - 1, false);
                        //> lower the card slightly so it doesn't float above the rest of the pile
                        if (gameLayout.pileArray[i].numberOfCards < 2 && myCard.isFaceUp)
                            myCard.setLocation(myCard.renderLocationX, myCard.renderLocationY, myCard.renderLocationZ - 0.00001, myCard.renderAngleX, myCard.renderAngleY, myCard.renderAngleZ, myCard.isFaceUp, card.animationTypes.none);
                        gameLayout.pileArray[i].insertCard(myCard, false, true, card.animationTypes.fancy, 0, insertX);
                        insertX += nudgeX;
                        if (!gameLayout.pileArray[i].cardArray[gameLayout.pileArray[i].numberOfCards - 1].isFaceUp)
                            gameLayout.pileArray[i].doneShifting = true;
                    }
                    didShift = true;
                } else if (isShift) {
                    if (gameLayout.pileArray[i].numberOfCards != 0) {
                        card myCard = gameLayout.pileArray[i].removeCardFromPile(0, false);
                        //> lower the card slightly so it doesn't float above the rest of the pile
                        if (gameLayout.pileArray[i].numberOfCards < 2 && myCard.isFaceUp)
                            myCard.setLocation(myCard.renderLocationX, myCard.renderLocationY, myCard.renderLocationZ - 0.00001, myCard.renderAngleX, myCard.renderAngleY, myCard.renderAngleZ, myCard.isFaceUp, card.animationTypes.none);
                        gameLayout.pileArray[i].addCardToPile(myCard, true, true, card.animationTypes.fancy, null, insertX);
                        insertX += nudgeX;
                    }
                    didShift = true;
                } else if ((gameLayout.customRule == layout.customRules.gaps || gameLayout.customRule == layout.customRules.montana) && gameLayout.pileArray[i].numberOfCards != 0) {
                    //> cards already in a same-suit run along their row stay in place
                    int _indexOfPile = gameLayout.pileArray[i].indexWithinLayout;
                    int _rankOfCard = gameLayout.pileArray[i].cardArray[0].valueRank;
                    int _suitOfCard = gameLayout.pileArray[i].cardArray[0].valueSuit;
                    boolean inSequence = (_rankOfCard != 0);
                    if (_rankOfCard == 1 && _indexOfPile != 0 && (gameLayout.pileArray[_indexOfPile - 1].locationX == gameLayout.pileArray[i].locationX || gameLayout.pileArray[_indexOfPile - 1].locationY == gameLayout.pileArray[i].locationY))
                        inSequence = false;
                    while (inSequence && _indexOfPile > 0 && _rankOfCard > 1) {
                        _indexOfPile--; _rankOfCard--;
                        if (gameLayout.pileArray[_indexOfPile].numberOfCards == 0 || gameLayout.pileArray[_indexOfPile].cardArray[0].valueRank != _rankOfCard ||
                                gameLayout.pileArray[_indexOfPile].cardArray[0].valueSuit != _suitOfCard || (gameLayout.pileArray[_indexOfPile].locationX != gameLayout.pileArray[i].locationX && gameLayout.pileArray[_indexOfPile].locationY != gameLayout.pileArray[i].locationY))
                            inSequence = false;
                        else if (_rankOfCard == 1 && --_indexOfPile >= 0) {
                            if (gameLayout.pileArray[_indexOfPile].locationX == gameLayout.pileArray[i].locationX || gameLayout.pileArray[_indexOfPile].locationY == gameLayout.pileArray[i].locationY)
                                inSequence = false;
                        }
                    }
                    didShift = inSequence;
                }
                //> everything that wasn't shifted or left in sequence is gathered into toPile
                if (!didShift) {
                    int numberToMove = gameLayout.pileArray[i].numberOfCards;                   //> King's Way gathers at most the counted number of cards
                    if ((gameLayout.customRule == layout.customRules.kingsWay) && (numberWeNeed < numberToMove)) numberToMove = numberWeNeed;
                    for (int j = numberToMove; j > 0; j--) {
                        toPile.addCardToPile(gameLayout.pileArray[i].removeCardFromPile(j - 1, false), false, false, (callRedeal ? card.animationTypes.toBeContinued : card.animationTypes.fancy), null, insertX);
                        insertX += nudgeX;
                    }
                    //> with King's Way the pile may keep some cards, so its spread is recalculated
                    if (gameLayout.customRule == layout.customRules.kingsWay) gameLayout.pileArray[i].calculateSpread(true);
                    gameLayout.pileArray[i].spreadRecentStart = 0;
                }
            }
        }
        if (toPile.spreadType == pile.spreadTypes.spreadRecent) toPile.spreadRecentStart = toPile.numberOfCards;
        if (fromPile.redealType == pile.redealTypes.gatherAndShuffle || fromPile.redealType == pile.redealTypes.shuffleAndRedeal)
            toPile.shuffleCards(randomGen);
        if (callRedeal) {
            gameLayout.dealToPiles(fromPile, true);
            insertX = 0.0;
            for (int i = 0; i < toPile.numberOfCards; i++) {
                card myCard = toPile.cardArray[i];
                myCard.setLocation(myCard.locationX, myCard.locationY, myCard.locationZ, myCard.angleX, myCard.angleY, myCard.angleZ, myCard.isFaceUp, card.animationTypes.fancy, null, insertX);
                insertX += nudgeX;
            }
            gameLayout.calculateSpread(true);
        } else toPile.calculateSpread(true);
        playSound(soundEffects.shuffle, 1.0);
        gameLayout.doAutoTopUp();
        gameLayout.processStateChange();
        if (!initializeOnly) createUndo(isShift ? layout.stateTypes.shift : layout.stateTypes.redeal);
        canAutoPlayNow = true; lastStateWasAutoPlay = false;
        gameLayout.doAutoPlay(-1.0, false, false);
        return true;
    }

}
