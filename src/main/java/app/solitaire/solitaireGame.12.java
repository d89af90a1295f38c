package app.solitaire;

import app.arcade.fireworksShow;
import app.arcade.startTypes;
import rendering.core.renderer;
import rendering.math.vector3;
import rendering.tools.swipeMotion;
import tools.platform.myPrefs;

/** the controlling class for playing the solitaire game itself */
public class solitaireGame {

    private static int gameIndexOfSaveState;
    public static int gameIndexOfHouseState;

    private card accordionNextCard;
    private card accordionPrevCard;
    private card accordionCard;

    private int luynesWasteIndex;

    private boolean demoDidSomething;
    public boolean canAutoPlayNow;

    private boolean crosswordIsWon;

    public layout gameLayout;
    public stats gameStats;

    public int gameListIndex;
    public boolean houseOfCards;
    private boolean useSaveState;

    private int numberOfStates;
    private boolean gameHasBeenEnded;
    public boolean gameHasBeenWon;

    private boolean disableShowMoves;

    public boolean autoPlayOn;
    public boolean autoFlipOn;

    private boolean demoModeOn;
    public static boolean screenshotMode;
    public static boolean suppressDemo;

    public boolean uiChanged;

    private double demoPlayTime;
    private double demoWaitTime;
    private double getReadyTime;

    private double touchLocX;
    private double touchLocY;
    private double dragCardOrigX;
    private double dragCardOrigY;

    private int dragPileIndex;
    private int dragPileSource;
    private int dragCardSource;
    private int dragPileDrop;
    private int dragCardDrop;

    private fireworksShow theFireworks;
    private vector3 reusableVector3 = new vector3();
    private swipeMotion userSwipe;

    private double fpsElapsedTime;
    private int fpsElapsedFrames;
    private boolean fpsFastGraphics;

    private firefly[] fireflyArray = new firefly[4];
    private solitaireHelp gameHelp;
    private boolean helpIsActive;

    public double fireworksDim;
    public boolean fireworksActive;
    public boolean animationActive;
    private boolean dealIsAnimating;
    private boolean layoutAnimating;
    private boolean lastStateWasAutoPlay;

    private boolean messageIsGeneric;
    private double messageTimeRemaining;

    private enum soundEffects {
        newGame,
        shuffle,
        cardMove,
        cardFlip,
        gameWin,
        gameLose
    }

    /** this method processes the current frame at the given time. */
    public void processFrame(renderer appRenderer, double touchXSign, double touchYSign,
                             double motionX, double motionY)
    {
        int touchMotionIndex, pileIndex, cardIndex;
        double diffX, diffY;
        pile touchedPile, newPile, dropPile;
        card touchedCard, dropCard;
        boolean newGameWon;

        animationActive = false;

        // the tutorial passes -8, -8 instead of a touch location
        final boolean inTutorial = motionX == -8 && motionY == -8;

        for (touchMotionIndex = 0; touchMotionIndex < 4; touchMotionIndex++) fireflyArray[touchMotionIndex].processFrame(appRenderer.elapsedTime);

        if (helpIsActive && !inTutorial) gameHelp.processFrame(appRenderer, motionX, motionY);

        // dynamically change the number of firework bursts to eliminate lag
        if (fireworksActive) {
            if (fpsFastGraphics != graphics.fastGraphics) {
                fpsFastGraphics = graphics.fastGraphics;
                if (fpsFastGraphics) setMaxFireworks();
            }
            fpsElapsedFrames++;
            fpsElapsedTime += appRenderer.elapsedTime;
            if (fpsElapsedTime >= 1.0) {
                final double elapsedSeconds = fpsElapsedTime;
                touchMotionIndex = fpsElapsedFrames;
                fpsElapsedTime = 0.0;
                fpsElapsedFrames = 0;

                // once a second, lower the fireworks level if the frame rate is too low
                if ((touchMotionIndex / elapsedSeconds) < 14 && theFireworks.fireworksLevel > 0) theFireworks.setLevel(theFireworks.fireworksLevel - 1);
            }
        }
        theFireworks.processFrame(appRenderer, gameLayout.radiusLayoutDiagonal);
        fireworksDim = theFireworks.fireworksDim;

        if (messageTimeRemaining != 0.0) {
            messageTimeRemaining -= appRenderer.elapsedTime;
            if (messageTimeRemaining <= 0.0) {
                messageTimeRemaining = 0.0;
                messageIsGeneric = false;
            }
        }

        if (appRenderer.paused && !layoutAnimating) return;

        if (getReadyTime != 0.0 && !appRenderer.paused) {
            getReadyTime -= appRenderer.elapsedTime;
            if (getReadyTime < 0.0) getReadyTime = 0.0;
        }

        if (gameLayout.customRule == layout.customRules.duchessOfLuynes && luynesWasteIndex >= 0 && !animationActive) {
            newPile = gameLayout.pileArray[luynesWasteIndex];
            luynesWasteIndex = -1;
            newPile.rulePlayFrom = pile.playFromTypes.topCard;
            newPile.spreadType = pile.spreadTypes.spreadRecent;
            gameLayout.repositionLayout(false);
        }

        boolean allCardsStacked = false;

        if (!inTutorial) {
            gameLayout.processFrame(appRenderer.elapsedTime, true);

            for (pileIndex = 0; pileIndex < gameLayout.numberOfPiles; pileIndex++) {
                newPile = gameLayout.pileArray[pileIndex];
                newPile.processFrame(appRenderer.elapsedTime);
                if (newPile.isAnimating()) animationActive = true;

                if (newPile.numCardsToDiscard != 0) {
                    touchMotionIndex = newPile.numberOfCards - newPile.numCardsToDiscard;

                    if (gameLayout.customRule == layout.customRules.decade || gameLayout.customRule == layout.customRules.sevenUp) {
                        // find them in wherever they are
                        touchMotionIndex = gameLayout.selectedCard1;
                    }
                    if (touchMotionIndex < 0) touchMotionIndex = 0;

                    // wait until the drag and the discarded cards' animations have finished
                    if (dragPileIndex != -1) diffX = 1.0; else diffX = 0;

                    for (cardIndex = 0; diffX == 0 && cardIndex < newPile.numCardsToDiscard; cardIndex++) {
                        if (touchMotionIndex + cardIndex >= 0) {
                            if (newPile.cardArray[touchMotionIndex + cardIndex].isAnimating(false)) diffX = 1.0;
                        }
                    }

                    if (diffX == 0) {
                        // look for the discard pile, remembering the last waste pile before it
                        for (cardIndex = 0, diffY = 0; cardIndex < gameLayout.numberOfPiles; cardIndex++) {
                            if (gameLayout.pileArray[cardIndex].pileType == pile.pileTypes.discard) break;
                            if (gameLayout.pileArray[cardIndex].pileType == pile.pileTypes.waste) diffY = cardIndex;
                        }
                        if (cardIndex == gameLayout.numberOfCards && diffY >= 0) cardIndex = (int) diffY;
                        else if (cardIndex == gameLayout.numberOfCards) cardIndex = 0;

                        if (gameLayout.customRule == layout.customRules.decade || gameLayout.customRule == layout.customRules.sevenUp
                            || gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets) {
                            for (int hilightIndex = 0; hilightIndex < newPile.numCardsToDiscard; hilightIndex++) newPile.cardArray[touchMotionIndex + hilightIndex].isHilighted = false;
                            gameLayout.selectedCard1 = gameLayout.selectedCard2 = -1;
                        }

                        gameLayout.pileArray[cardIndex].transferCards(newPile, touchMotionIndex, newPile.numCardsToDiscard, card.animationTypes.fancy, !newPile.isHidden);
                        newPile.numCardsToDiscard = 0;

                        playSound(soundEffects.cardMove, 1.0);

                        gameLayout.processStateChange();
                        if (gameLayout.doAutoTopUp()) gameLayout.processStateChange();
                        if (!demoModeOn) saveCurrentState(true); else determineScore();
                    }
                }
            }

            // demo mode plays and flips on its own; eagle wing always flips automatically
            boolean autoPlayRestricted = demoModeOn || autoPlayOn;
            boolean autoFlipRestricted;
            if (demoModeOn || autoFlipOn || gameLayout.customRule == layout.customRules.eagleWing) autoFlipRestricted = true;
            else autoFlipRestricted = false;

            // demo play runs unless the demo is showing the saved state of the current game
            final int h = houseOfCards ? gameIndexOfHouseState : gameIndexOfSaveState;
            boolean aboutToRunDemoPlay = demoModeOn && (!useSaveState || gameListIndex != h || numberOfStates == 0);
            boolean notAnimating = !dealIsAnimating && accordionCard == null && !appRenderer.paused && dragPileIndex == -1;

            // while help is active, only demo play may continue
            if (!aboutToRunDemoPlay && helpIsActive) notAnimating = false;

            if (screenshotMode || suppressDemo) autoFlipRestricted = autoPlayRestricted = aboutToRunDemoPlay = false;

            touchMotionIndex = 0;

            // look for automatic moves only when nothing is moving and auto play is allowed now
            if (notAnimating && canAutoPlayNow && (autoPlayRestricted || autoFlipRestricted)) {
                touchMotionIndex = gameLayout.doAutoPlay(appRenderer.elapsedTime, autoPlayRestricted, autoFlipRestricted);

                if (touchMotionIndex != 0) {
                    // a negative result is a flip, a positive one a move
                    playSound((touchMotionIndex < 0) ? soundEffects.cardFlip : soundEffects.cardMove, 1.0);

                    demoDidSomething = true;
                    setTailbone(true);

                    if (touchMotionIndex > 0) gameLayout.numberOfMoves++;
                    else if (gameLayout.customRule == layout.customRules.cribbageSquare) determineScore();

                    if (gameLayout.doAutoTopUp()) gameLayout.processStateChange();

                    if (dragPileIndex == -1) {
                        if (!demoModeOn) {
                            // a run of automatic moves shares one undo state
                            if (!lastStateWasAutoPlay && touchMotionIndex >= 0) createUndo(layout.stateTypes.autoPlay); else saveCurrentState(true);

                            lastStateWasAutoPlay = touchMotionIndex > 0;
                        } else if (demoModeOn) determineScore();
                    }
                }
            } else touchMotionIndex = 0;

            // demo play waits until nothing is moving
            if (aboutToRunDemoPlay && (!notAnimating || touchMotionIndex != 0 || animationActive)) aboutToRunDemoPlay = false;
            else if (aboutToRunDemoPlay) {
                for (cardIndex = 0; cardIndex < gameLayout.numberOfCards; cardIndex++) {
                    if (gameLayout.cardArray[cardIndex].isAnimating(false)) {
                        animationActive = true;
                        aboutToRunDemoPlay = false;
                        break;
                    }
                }
            }

            if (aboutToRunDemoPlay) {
                // after a finished demo game, wait a while before dealing the next one
                if (demoWaitTime != 0.0) {
                    demoWaitTime -= appRenderer.elapsedTime;
                    if (demoWaitTime <= 0.0) {
                        startNewGame(appRenderer, startTypes.unchanged, false);
                        playSound(soundEffects.shuffle, 1.0);
                        return;
                    }
                } else {
                    // if it is time to do a new move...
                    demoPlayTime -= appRenderer.elapsedTime;
                    if (demoPlayTime <= 0.0) {
                        // fifteens and triplets are played more slowly
                        if (gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets) demoPlayTime = 5 * 0.15;
                        else demoPlayTime = 0.25;

                        if (gameHasBeenWon || !doDemoPlay(false)) {
                            // no move was made: wait, then deal a new game
                            if (!animationActive) {
                                demoWaitTime = 4;
                                return;
                            }
                        } else {
                            gameLayout.numberOfMoves++;
                            if (gameLayout.doAutoTopUp()) gameLayout.processStateChange();
                            determineScore();
                        }
                    }
                }
            } else if (gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets)
                demoPlayTime = 5 * 0.15; else demoPlayTime = 0.25;

            // check whether the game is won
            allCardsStacked = (gameStats.currentCards == gameLayout.numberOfCards);
            if (gameLayout.customRule == layout.customRules.crossword || gameLayout.customRule == layout.customRules.crosswordEasy) {
                allCardsStacked = crosswordIsWon;
            }
            if (gameLayout.customRule == layout.customRules.pokerSolitaire) {
                // the tableau must be full and the score at least 200
                allCardsStacked = !gameLayout.tableauHasEmpty && gameStats.currentCards >= 200;

                // show the end game pile only while the game can be ended
                if (gameLayout.endGameIndex >= 0 && !demoModeOn) {
                    gameLayout.pileArray[gameLayout.endGameIndex].isHidden = !(allCardsStacked && !gameHasBeenWon);
                }
            }

            // cribbage square: full tableau, at least 61 points and the stock's top card face up
            if (gameLayout.customRule == layout.customRules.cribbageSquare && gameLayout.stockIndex1 >= 0) {
                newPile = gameLayout.pileArray[gameLayout.stockIndex1];
                allCardsStacked = !gameLayout.tableauHasEmpty && gameStats.currentCards >= 61 &&
                    newPile.cardArray[newPile.numberOfCards - 1].isFaceUp;

                // show the end game pile only while the game can be ended
                if (gameLayout.endGameIndex >= 0 && !demoModeOn) {
                    gameLayout.pileArray[gameLayout.endGameIndex].isHidden = !(allCardsStacked && !gameHasBeenWon);
                }
            }

            // with an end game pile, the player's game only counts as won once it has been ended
            if (allCardsStacked && gameLayout.endGameIndex >= 0 && !gameHasBeenEnded && !demoModeOn) allCardsStacked = false;
        }

        if (dragPileIndex != -1) {
            touchedPile = gameLayout.pileArray[dragPileIndex];
        } else touchedPile = null;

        if (touchedPile != null && touchedPile.numberOfCards == 0) {
            // an empty dragged pile can only be dropped back onto its own place
            if (!inTutorial && appRenderer.activeCamera.unprojectPoint(motionX, motionY, gameLayout.depthPlaceHolder, reusableVector3)) {
                touchLocX = reusableVector3.x;
                touchLocY = reusableVector3.y;
                dragPileDrop = gameLayout.pointToEmptyPile(touchLocX, touchLocY, false);
                if (dragPileDrop != dragPileIndex) dragPileDrop = -1;
            }
        } else if (touchedPile != null
            && (inTutorial || appRenderer.activeCamera.unprojectPoint(motionX, motionY, gameLayout.depthCard, reusableVector3))) {
            if (inTutorial) {
                // in the tutorial, move the pile by the swipe velocity
                diffX = userSwipe.swipeVelocityX * 0.4;
                diffY = userSwipe.swipeVelocityY * 0.4;
            } else {
                diffX = reusableVector3.x - touchLocX;
                diffY = reusableVector3.y - touchLocY;
                touchLocX = reusableVector3.x;
                touchLocY = reusableVector3.y;
                if (userSwipe.swipeIsTracking) userSwipe.swipeProcess(touchLocX, touchLocY, appRenderer.elapsedTime);
            }

            touchedPile.locationX += diffX;
            touchedPile.locationY += diffY;
            touchedPile.hubX += diffX;
            touchedPile.hubY += diffY;

            touchedPile.calculateSpread(false);

            // while the drag card has not been dropped, do a detection pass every frame
            if (!gameHasBeenWon) {
                if (gameLayout.customRule == layout.customRules.accordion) {
                    dropCard = gameLayout.findDropCard(touchedPile.cardArray[0],
                        gameLayout.pileArray[dragPileSource], dragCardSource, dragCardOrigX, dragCardOrigY, layout.dropTypes.closest);
                    if (dropCard != null) {
                        dragCardDrop = dropCard.indexWithinPile;
                        dragPileDrop = gameLayout.pileArray[dropCard.indexOfPile].indexWithinLayout;
                    } else {
                        dragCardDrop = dragCardSource;
                        dragPileDrop = dragPileSource;
                    }
                } else {
                    dropPile = gameLayout.findDropPile(touchedPile,
                        0, gameLayout.pileArray[dragPileSource], dragCardSource, layout.dropTypes.closest);
                    if (dropPile != null) dragPileDrop = dropPile.indexWithinLayout;
                    else dragPileDrop = dragPileSource;
                    dragCardDrop = -1;
                    if (gameLayout.customRule == layout.customRules.brigade && dropPile != null && dropPile.pileType == pile.pileTypes.reserve) {
                        dropCard = gameLayout.findDropCard(touchedPile.cardArray[0],
                            gameLayout.pileArray[dragPileSource], dragCardSource, dragCardOrigX, dragCardOrigY, layout.dropTypes.autoMove);
                        if (dropCard != null) dragCardDrop = dropCard.indexWithinPile;
                    }
                }
            }

            // in the tutorial the pile is moved only for the drop test, so put it back
            if (inTutorial) {
                touchedPile.locationX -= diffX;
                touchedPile.locationY -= diffY;
                touchedPile.hubX -= diffX;
                touchedPile.hubY -= diffY;
                touchedPile.calculateSpread(false);
            } else {
                if (dragPileDrop == dragPileSource) {
                    if (dragCardDrop != dragCardSource && dragCardDrop != -1) {
                        disableShowMoves = true;
                    }
                } else disableShowMoves = true;
            }
        }

        if (inTutorial) return;

        // advance every card's animation and see whether any is still moving
        for (touchMotionIndex = 0; touchMotionIndex < gameLayout.numberOfCards; touchMotionIndex++) {
            touchedCard = gameLayout.cardArray[touchMotionIndex];

            touchedCard.processFrame(appRenderer.elapsedTime);

            if (touchedCard.isAnimating(false)) animationActive = true;
            else if (accordionCard != null && touchedCard.valueMaster == accordionNextCard.valueMaster) {
                if (!accordionCard.isAnimating(false)) accordionCard = accordionPrevCard = accordionNextCard = null;
            }
        }

        if (!animationActive) dealIsAnimating = layoutAnimating = false;

        if (appRenderer.paused) return;

        if (allCardsStacked && !gameHasBeenWon) {
            newGameWon = true;
        } else {
            newGameWon = false;
        }

        // save the won state only for a user playing the actual game
        if (newGameWon) {
            gameHasBeenWon = true;
            if (!demoModeOn && useSaveState) {
                if (houseOfCards) myPrefs.writeBoolean("house_game_is_won", gameHasBeenWon); else myPrefs.writeBoolean("game_is_won", gameHasBeenWon);
            }
        }

        diffX = 0;
        boolean userCanPlay = !gameHasBeenWon && getReadyTime == 0.0 && !helpIsActive && !demoModeOn;
        if (userCanPlay) diffX = appRenderer.elapsedTime;

        if (!demoModeOn) {
            curGameStateToStats(diffX, false, newGameWon, newGameWon);
        }

        if (gameHasBeenWon && !fireworksActive && getReadyTime == 0.0 && !demoModeOn && !animationActive) {
            theFireworks.fireworksDim = 0.0;
            fireworksDim = 0.0;
            theFireworks.fireworksActive = true;
            fireworksActive = true;
            fpsElapsedTime = 0.0;
            fpsElapsedFrames = 0;
            fpsFastGraphics = graphics.fastGraphics;
            setMaxFireworks();
            uiChanged = true;
        }
    }
}
