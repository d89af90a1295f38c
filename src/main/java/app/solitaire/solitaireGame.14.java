package app.solitaire;

import rendering.core.renderer;
import rendering.model.mdlText;
import rendering.tools.swipeMotion;

import tools.common.localize;

public class solitaireGame {
  private static localize localizer = null;
  private card accordionCard;
  private card accordionNextCard;
  private card accordionPrevCard;
  public boolean canAutoPlayNow;
  private double dragCardOrigX;
  private double dragCardOrigY;
  private boolean graceBeingUsed;
  private boolean lastStateWasAutoPlay;
  private boolean messageIsGeneric;
  private double messageTimeRemaining;
  private mdlText messageModel;
  private solitaireHelp gameHelp;
  public stats gameStats;
  private swipeMotion userSwipe;
  public layout gameLayout;
  public double messyFactor;
  private boolean helpIsActive;
  private boolean gameHasBeenEnded;
  public boolean gameHasBeenWon;
  private int dragPileIndex;
  private int dragPileSource;
  private int dragCardSource;
  private int dragPileDrop;
  private int dragCardDrop;
  private boolean disableShowMoves;
  private int querySourcePile;
  private int querySourceCard;
  private int queryNumCards;
  private int queryDestPile1;
  private int queryDestPile2;
  private boolean queryMove;
  public boolean uiChanged;

  private enum soundEffects {
    newGame,
    shuffle,
    cardMove,
    cardFlip,
    gameWin,
    gameLose
  }


  public void processTouchRelease(renderer renderer, boolean cancelRelease, boolean didMouse) {
    // if specifically asked to cancel processing
    if (cancelRelease) {
      return;
    }


    // if help is active, grant it the event to process also
    if (helpIsActive && gameHelp.processTouchRelease(renderer, didMouse)) {
      uiChanged = true;
    }


    // deactivate swipe, if enabled
    if (userSwipe.swipeIsTracking) {
      userSwipe.swipeEnd();

      processFrame(renderer, 0.0, 0.0, -8.0, -8.0);
    }


    // initialize other local variables
    disableShowMoves = false;

    if (gameHasBeenWon) {
      dragPileDrop = -1;
      dragCardDrop = -1;
      didMouse = false;
    }


    // drop the card in another pile, if applicable
    pile sourcePile = dragPileIndex != -1 ? gameLayout.pileArray[dragPileIndex] : null;
    if ((sourcePile != null) && (sourcePile.numberOfCards == 0)) {
      if (dragPileDrop == dragPileIndex) {
        // handle redeal
        if (sourcePile.pileType == pile.pileTypes.endGame) {
          gameHasBeenEnded = true;
        } else if (((gameLayout.customRule == layout.customRules.numberFourteen) || (gameLayout.customRule == layout.customRules.monteCarlo)) && (sourcePile.pileType == pile.pileTypes.stock)) {
          invokeStock(sourcePile, null, true, true);
        } else {
          // only redeal if it is a redeal pile
          if (sourcePile.redealType != pile.redealTypes.none) {
            if (sourcePile.redealFrom != pile.pileTypes.none) {
              invokeStock(sourcePile, null, true, true);
            }
          }
        }
      }
    } else if (sourcePile != null) {
      // set drag velocities (allow "throwing" drag piles around to increase speed)
      for (int index1 = 0; index1 < sourcePile.numberOfCards; index1++) {
        sourcePile.cardArray[index1].velocityX = userSwipe.swipeVelocityX;
        sourcePile.cardArray[index1].velocityY = userSwipe.swipeVelocityY;
        sourcePile.cardArray[index1].velocityZ = 0.0;
      }

      // set when the cards were already moved using the grace
      boolean graceTransferred = false;

      // for accordion
      if (didMouse && ((gameLayout.customRule == layout.customRules.accordion))) {
        card newTarget = gameLayout.findDropCard(sourcePile.cardArray[0], gameLayout.pileArray[dragPileSource], dragCardSource, dragCardOrigX, dragCardOrigY, layout.dropTypes.autoMove);
        if (newTarget != null) {
          dragPileDrop = newTarget.indexOfPile;
          dragCardDrop = newTarget.indexWithinPile;
        }
      } else if (didMouse) {
        // determine where to auto move
        pile targetPile;
        if ((gameLayout.customRule == layout.customRules.acesUp) && gameLayout.acesUpCanDiscard(sourcePile, gameLayout.pileArray[dragPileSource])) {
          targetPile = gameLayout.pileArray[dragPileSource];
          targetPile.numCardsToDiscard = 1;
        } else {
          targetPile = gameLayout.findDropPile(sourcePile, 0, gameLayout.pileArray[dragPileSource], dragCardSource, layout.dropTypes.autoMove);
        }

        if ((targetPile != null) && (targetPile.indexWithinLayout != dragPileSource)) {
          dragPileDrop = targetPile.indexWithinLayout;

          if ((gameLayout.customRule == layout.customRules.brigade) && (targetPile.pileType == pile.pileTypes.reserve)) {
            card newTarget = gameLayout.findDropCard(sourcePile.cardArray[0], gameLayout.pileArray[dragPileSource], dragCardSource, dragCardOrigX, dragCardOrigY, layout.dropTypes.autoMove);
            if (newTarget != null)
              dragCardDrop = newTarget.indexWithinPile;
          } else if ((targetPile.pileType != pile.pileTypes.foundation) && (sourcePile.pileType != pile.pileTypes.foundation)) {
            // if the cards could also go to a foundation, ask instead of moving
            pile foundationPile = gameLayout.findDropPile(sourcePile, 0, gameLayout.pileArray[dragPileSource], dragCardSource, layout.dropTypes.foundationOnly);
            if ((foundationPile != null) && (foundationPile.indexWithinLayout != dragPileSource)) {
              querySourcePile = dragPileSource;
              querySourceCard = dragCardSource;
              queryNumCards = sourcePile.numberOfCards;
              queryDestPile1 = targetPile.indexWithinLayout;
              queryDestPile2 = foundationPile.indexWithinLayout;
              queryMove = true;
              dragPileDrop = -1;
            }
          }
        }
      } else if ((gameLayout.customRule == layout.customRules.numberFourteen) && !gameLayout.graceUsed && (sourcePile.pileType == pile.pileTypes.tableau)) {
        // automatically allow grace to be used
        if ((dragPileDrop == -1) || (dragPileDrop == dragPileSource)) {
          int buildSumSaved = gameLayout.pileArray[dragPileSource].buildSum;
          gameLayout.pileArray[dragPileSource].buildSum = -1;
          pile targetPile = gameLayout.findDropPile(sourcePile, 0, gameLayout.pileArray[dragPileSource], dragCardSource, layout.dropTypes.closest);
          gameLayout.pileArray[dragPileSource].buildSum = buildSumSaved;

          if ((targetPile != null) && (targetPile.indexWithinLayout != dragPileSource)) {
            dragPileDrop = targetPile.indexWithinLayout;
            gameLayout.graceUsed = true;
            transferCards(gameLayout.pileArray[dragPileSource], targetPile, 0, card.animationTypes.fancy, false);
            graceTransferred = true;
          }
        }
      }

      // always go back where you came from if there is no destination
      pile destPile = (dragPileDrop != -1) ? gameLayout.pileArray[dragPileDrop] : gameLayout.pileArray[dragPileSource];

      // determine where within the destination pile the card is inserted (-1 to add on top)
      int insertIndex;
      if ((gameLayout.customRule != layout.customRules.accordion) && (dragCardDrop == -1)) {
        if ((destPile.indexWithinLayout == dragPileSource) && (destPile.rulePlayFrom == pile.playFromTypes.anySingleCard)) {
          insertIndex = dragCardSource;
        } else if ((destPile.indexWithinLayout == dragPileSource) && (gameLayout.customRule == layout.customRules.laBelleLucie) && !gameLayout.graceUsed && (gameLayout.pileArray[0].redealsRemaining == 0)) {
          insertIndex = dragCardSource;
        } else {
          insertIndex = -1;
        }
      } else if (dragCardDrop == -1) {
        insertIndex = dragCardSource;
      } else if (gameLayout.customRule == layout.customRules.accordion) {
        insertIndex = dragCardDrop;
      } else {
        insertIndex = dragCardDrop + 1;
      }

      // determine if auto-flip needs to be done
      boolean doFlip = false;
      if (didMouse) {
        if ((sourcePile.numberOfCards == 1) && !sourcePile.cardArray[0].isFaceUp) {
          doFlip = true;
        }
      }
      if (doFlip) {
        if ((gameLayout.customRule == layout.customRules.gaps) ||
            (gameLayout.customRule == layout.customRules.montana) ||
            ((gameLayout.baseRank < 0) &&
                ((gameLayout.customRule == layout.customRules.queenOfItaly) ||
                (gameLayout.customRule == layout.customRules.generals) ||
                (gameLayout.customRule == layout.customRules.doubleFives) ||
                (gameLayout.customRule == layout.customRules.dutchess))) ||
            ((gameLayout.customRule == layout.customRules.crosswordEasy) && (sourcePile.pileType == pile.pileTypes.reserve)) ||
            ((gameLayout.customRule == layout.customRules.missingLink) && (sourcePile.pileType == pile.pileTypes.reserve) && (gameLayout.stockIndex1 >= 0) && (gameLayout.pileArray[gameLayout.stockIndex1].numberOfCards != 0)) ||
            ((gameLayout.customRule == layout.customRules.pokerSolitaire) && !gameLayout.tableauHasEmpty)) {
          doFlip = false;
        }
      } else if ((gameLayout.customRule == layout.customRules.crossword) && (sourcePile.pileType == pile.pileTypes.stock) && (sourcePile.numberOfCards == 1) && sourcePile.cardArray[0].isFaceUp && (sourcePile.cardArray[0].valueRank >= 10)) {
        doFlip = true;
      }

      // a flip on the original pile is handled by the stock
      int stockResult = 0;
      boolean skipUndo = false;
      if (doFlip && (destPile.indexWithinLayout == dragPileSource)) {
        stockResult = invokeStock(destPile, sourcePile, false, true);
        if (stockResult != 0) {
          sourcePile = null;
          skipUndo = true;
        }
      }

      // ignore auto-flip command if the card cannot be flipped
      if (doFlip && (destPile.indexWithinLayout == dragPileSource) && (destPile.flipDestination == pile.pileTypes.none) && (destPile.rulePlayFrom == pile.playFromTypes.none)) {
        doFlip = false;
      }

      // move the card if the stock did not handle it instead
      boolean doTopUp = false;
      boolean forceUpdate = false;
      if (stockResult == 0) {
        playSound((doFlip) ? soundEffects.cardFlip : soundEffects.cardMove, 1.0);

        if ((gameLayout.baseRank < 0) && (destPile.pileType == pile.pileTypes.foundation)) {
          gameLayout.setBaseRank(sourcePile.cardArray[0].cardRank, destPile.buildRank == pile.buildRankTypes.downOne);
          doTopUp = (gameLayout.customRule == layout.customRules.generals);
        }

        // count the moves needed to transit a sequence of several cards
        boolean doTransits = false;
        if (sourcePile.numberOfCards > 1) {
          if ((dragPileDrop != -1) && (dragPileDrop != dragPileSource)) {
            if (sourcePile.rulePlayFrom == pile.playFromTypes.topCard)
              doTransits = true;
            else if (sourcePile.rulePlayFrom == pile.playFromTypes.topOrAll) {
              pile currPile = gameLayout.pileArray[dragPileSource];
              boolean canMove;
              if (gameLayout.customRule == layout.customRules.eightAway)
                canMove = (currPile.numberOfCards == 0) || (!currPile.cardArray[currPile.numberOfCards - 1].isFaceUp) ||
                    (!currPile.cardsAreInSequence(currPile.cardArray[currPile.numberOfCards - 1], sourcePile.cardArray[0], gameLayout.baseRank, gameLayout.numberOfSuits, false));
              else
                canMove = (currPile.numberOfCards == 0) || (!currPile.cardArray[currPile.numberOfCards - 1].isFaceUp);

              if (!canMove)
                doTransits = true;
            }
          }
        }


        if (doTransits) {
          int numberOfMoves = destPile.transitNumMoves(sourcePile.numberOfCards, gameLayout.transitNumPiles, gameLayout.transitNumCells);
          gameLayout.numberOfMoves += numberOfMoves - 1;

          gameStats.displayPlusMoves(numberOfMoves);
        }

        // for gaps and montana, the card in the destination goes back to the source
        if (gameLayout.customRule == layout.customRules.gaps || gameLayout.customRule == layout.customRules.montana) {
          card tempCard = destPile.removeCardFromPile(0, false);
          gameLayout.pileArray[dragPileSource].addCardToPile(tempCard, false, false, card.animationTypes.none);
        }

        if (insertIndex != -1) {
          card movedCard = sourcePile.removeCardFromPile(0, false);
          destPile.insertCard(movedCard, movedCard.isFaceUp, true, card.animationTypes.fancy, insertIndex, 0.0);

          // do specific work for accordion
          if ((gameLayout.customRule == layout.customRules.accordion) && (insertIndex != dragCardSource)) {
            int discardIndex = 0;
            while ((discardIndex < gameLayout.numberOfPiles) && (gameLayout.pileArray[discardIndex].pileType != pile.pileTypes.discard)) {
              discardIndex++;
            }

            if (discardIndex < gameLayout.numberOfPiles) {
              if (insertIndex != 0)
                accordionPrevCard = destPile.cardArray[insertIndex - 1];
              accordionNextCard = movedCard;
              movedCard = destPile.removeCardFromPile(insertIndex + 1, true);
              accordionCard = movedCard;
              gameLayout.pileArray[discardIndex].addCardToPile(movedCard);
              movedCard.setLocation(accordionNextCard.locationX + (gameLayout.cardScale * (accordionNextCard.locationMessyX - movedCard.locationMessyX) * messyFactor),
                  accordionNextCard.locationY + (gameLayout.cardScale * (accordionNextCard.locationMessyY - movedCard.locationMessyY) * messyFactor),
                  accordionNextCard.locationZ - (gameLayout.cardScale * 0.005),
                  accordionNextCard.angleX, accordionNextCard.angleY, accordionNextCard.angleZ + ((accordionNextCard.angleMessyZ - movedCard.angleMessyZ) * messyFactor), movedCard.isFaceUp, card.animationTypes.drift);
            }
            forceUpdate = true;
          }

          if ((destPile.numCardsToDiscard != 0) && ((gameLayout.customRule == layout.customRules.decade) || (gameLayout.customRule == layout.customRules.sevenUp))) {
            skipUndo = true;
          } else if (didMouse && ((gameLayout.customRule == layout.customRules.decade) || (gameLayout.customRule == layout.customRules.sevenUp))) {
            // extend or clear the selected range of cards
            if (gameLayout.selectedCard1 == -1) {
              gameLayout.selectedCard1 = gameLayout.selectedCard2 = movedCard.indexWithinPile;
              movedCard.isHilighted = true;
            } else {
              for (int index2 = gameLayout.selectedCard1; index2 <= gameLayout.selectedCard2; index2++) {
                destPile.cardArray[index2].isHilighted = false;
              }

              if ((movedCard.indexWithinPile != gameLayout.selectedCard1) && (movedCard.indexWithinPile != gameLayout.selectedCard2)) {
                // for seven up, the selection can span at most seven cards
                if ((gameLayout.customRule == layout.customRules.sevenUp) && ((movedCard.indexWithinPile < gameLayout.selectedCard1) || (movedCard.indexWithinPile > gameLayout.selectedCard2))) {
                  if (movedCard.indexWithinPile < gameLayout.selectedCard1) {
                    if (gameLayout.selectedCard2 - movedCard.indexWithinPile >= 7)
                      movedCard = destPile.cardArray[gameLayout.selectedCard2 - 7 + 1];
                  } else if (movedCard.indexWithinPile - gameLayout.selectedCard1 >= 7) {
                    movedCard = destPile.cardArray[gameLayout.selectedCard1 + 7 - 1];
                  }
                }

                if (movedCard.indexWithinPile <= gameLayout.selectedCard1) {
                  gameLayout.selectedCard1 = movedCard.indexWithinPile;
                } else if (movedCard.indexWithinPile >= gameLayout.selectedCard2) {
                  gameLayout.selectedCard2 = movedCard.indexWithinPile;
                } else if (movedCard.indexWithinPile - gameLayout.selectedCard1 < gameLayout.selectedCard2 - movedCard.indexWithinPile) {
                  gameLayout.selectedCard1 = movedCard.indexWithinPile;
                } else {
                  gameLayout.selectedCard2 = movedCard.indexWithinPile;
                }

                for (int index2 = gameLayout.selectedCard1; index2 <= gameLayout.selectedCard2; index2++) {
                  destPile.cardArray[index2].isHilighted = true;
                }
              } else {
                gameLayout.selectedCard2 = -1;
                gameLayout.selectedCard1 = -1;
              }
            }

            // show the sum of the selection, and discard it if it is complete
            messageIsGeneric = false;
            if (gameLayout.selectedCard1 == -1) {
              messageModel.setText(null);
              messageTimeRemaining = 0.0;
            } else {
              int selectionSum = 0;
              for (int index2 = gameLayout.selectedCard1; index2 <= gameLayout.selectedCard2; index2++) {
                if ((destPile.cardArray[index2].valueRank > 9) && (gameLayout.customRule != layout.customRules.sevenUp))
                  selectionSum += 10;
                else
                  selectionSum += destPile.cardArray[index2].valueRank + 1;
              }

              messageModel.setText(Integer.toString(selectionSum));
              messageTimeRemaining = 999999.0;
              if (gameLayout.selectedCard2 != gameLayout.selectedCard1) {
                if (gameLayout.customRule == layout.customRules.sevenUp) {
                  if (selectionSum % 7 == 0) {
                    destPile.numCardsToDiscard = gameLayout.selectedCard2 - gameLayout.selectedCard1 + 1;
                    messageTimeRemaining = 2.0;
                  }
                } else if ((selectionSum == 10) || (selectionSum == 20) || (selectionSum == 30)) {
                  destPile.numCardsToDiscard = gameLayout.selectedCard2 - gameLayout.selectedCard1 + 1;
                  messageTimeRemaining = 2.0;
                }
              } else if ((gameLayout.customRule == layout.customRules.sevenUp) && (movedCard.cardRank == card.ranks.seven)) {
                destPile.numCardsToDiscard = 1;
                messageTimeRemaining = 2.0;
              }
            }
          }
        } else {
          transferCards(destPile, sourcePile, 0, card.animationTypes.fancy, doFlip);

          card destCard = destPile.cardArray[destPile.numberOfCards - 1];
          if (destPile.pileType == pile.pileTypes.waste) {
            gameLayout.topWasteIsFromStock = (sourcePile.pileType == pile.pileTypes.stock);
          } else if (sourcePile.pileType == pile.pileTypes.waste) {
            gameLayout.topWasteIsFromStock = false;
          }

          // check for builds by sum or same rank
          if ((dragPileDrop != dragPileSource) && ((destPile.buildRank == pile.buildRankTypes.sum) || (destPile.buildRank == pile.buildRankTypes.same)) && !(gameLayout.customRule == layout.customRules.aboveAndBelow) && !(gameLayout.customRule == layout.customRules.kingsWay) && !(gameLayout.customRule == layout.customRules.britishSquare)) {
            if (!graceTransferred) {
              if ((destPile.buildFromStock && (sourcePile.pileType == pile.pileTypes.stock)) || (destPile.numberOfCards < 2)) {
                if ((destPile.buildRank == pile.buildRankTypes.sum) && (destPile.buildSum == 13) && (destCard.cardRank == card.ranks.king)) {
                  destPile.numCardsToDiscard = 1;
                }
              } else {
                destPile.numCardsToDiscard = 2;
              }
            }
          } else if ((dragPileDrop == dragPileSource) && (destPile.buildRank == pile.buildRankTypes.sum) && (destPile.buildSum == 13) && (destCard.cardRank == card.ranks.king)) {
            destPile.numCardsToDiscard = 1;
          } else if ((gameLayout.customRule == layout.customRules.leapfrog) && didMouse && destCard.canMove && (dragPileDrop == dragPileSource) && (destPile.pileType == pile.pileTypes.tableau)) {
            destPile.numCardsToDiscard = destPile.numberOfCards;
          } else if ((gameLayout.customRule == layout.customRules.fifteens) && didMouse && (destPile.pileType == pile.pileTypes.tableau)) {
            // select cards until they add up to fifteen, or four of the same ten-valued rank
            destCard.isHilighted = !destCard.isHilighted;
            int selectedCount = 0, pipSum = 0, faceRank = -1;
            for (int index2 = 0; index2 < gameLayout.numberOfPiles; index2++) {
              pile checkPile = gameLayout.pileArray[index2];
              if ((checkPile.pileType == pile.pileTypes.tableau) && (checkPile.numberOfCards != 0) && checkPile.cardArray[checkPile.numberOfCards - 1].isHilighted) {
                selectedCount++;
                int valueRank = checkPile.cardArray[checkPile.numberOfCards - 1].valueRank;
                if (valueRank < 9) {
                  valueRank++;
                  pipSum += valueRank;
                } else if ((faceRank != -1) && (valueRank != faceRank)) {
                  faceRank = 99;
                } else {
                  faceRank = valueRank;
                }
              }
            }

            gameLayout.selectedCard1 = 0;
            messageIsGeneric = false;
            messageTimeRemaining = 999999.0;
            if (selectedCount == 0) {
              messageModel.setText(null);
            } else if (((pipSum != 0) && (faceRank != -1)) || (faceRank == 99)) {
              messageModel.setText("~");
            } else if (pipSum != 0) {
              messageModel.setText(Integer.toString(pipSum));
            } else {
              String[] faceLabels = {"10x", "Jx", "Qx", "Kx"};
              messageModel.setText(faceLabels[faceRank - 9] + Integer.toString(selectedCount));
            }

            if (((pipSum == 15) && (faceRank == -1)) || ((pipSum == 0) && (faceRank != -1) && (faceRank != 99) && (selectedCount == 4))) {
              messageTimeRemaining = 2.0;
              for (int index2 = 0; index2 < gameLayout.numberOfPiles; index2++) {
                pile checkPile = gameLayout.pileArray[index2];
                if ((checkPile.pileType == pile.pileTypes.tableau) && (checkPile.numberOfCards != 0) && checkPile.cardArray[checkPile.numberOfCards - 1].isHilighted)
                  checkPile.numCardsToDiscard = checkPile.numberOfCards;
              }
              forceUpdate = true;
            }
          } else if ((gameLayout.customRule == layout.customRules.triplets) && didMouse && (destPile.pileType == pile.pileTypes.tableau)) {
            // select three cards of consecutive rank
            destCard.isHilighted = !destCard.isHilighted;
            int rank1 = -1, rank2 = -1, rank3 = -1;
            for (int index2 = 0; index2 < gameLayout.numberOfPiles; index2++) {
              pile checkPile = gameLayout.pileArray[index2];
              if ((checkPile.pileType == pile.pileTypes.tableau) && (checkPile.numberOfCards != 0) && checkPile.cardArray[checkPile.numberOfCards - 1].isHilighted) {
                int valueRank = checkPile.cardArray[checkPile.numberOfCards - 1].valueRank;
                if (rank1 == -1) {
                  rank1 = valueRank;
                } else if (rank2 == -1) {
                  rank2 = valueRank;
                } else {
                  if (rank3 != -1) {
                    rank3 = -1;
                    break;
                  }
                  rank3 = valueRank;
                }
              }
            }

            if ((rank3 != -1) && (rank1 != rank2) && (rank1 != rank3) && (rank2 != rank3)) {
              // sort so that rank2 is the lowest, rank1 the middle and rank3 the highest
              int swapRank;
              if (rank3 < rank2) {
                swapRank = rank3;
                rank3 = rank2;
                rank2 = swapRank;
              }
              if (rank2 >= rank1) {
                swapRank = rank2;
                rank2 = rank1;
                rank1 = swapRank;
              }
              if (rank3 < rank1) {
                swapRank = rank3;
                rank3 = rank1;
                rank1 = swapRank;
              }

              // runs may wrap around from king to ace
              boolean isRun = ((rank2 == 0) && (rank3 == 12)) ? ((rank1 == 1) || (rank1 == 11)) : (rank3 == rank2 + 2);
              if (isRun) {
                for (int index2 = 0; index2 < gameLayout.numberOfPiles; index2++) {
                  pile checkPile = gameLayout.pileArray[index2];
                  if ((checkPile.pileType == pile.pileTypes.tableau) && (checkPile.numberOfCards != 0) && checkPile.cardArray[checkPile.numberOfCards - 1].isHilighted)
                    checkPile.numCardsToDiscard = 1;
                }
                forceUpdate = true;
              }
            }
          }

          fissionSplitPile(dragPileSource);
          if ((gameLayout.customRule == layout.customRules.cribbageSquare) && doFlip) {
            determineScore();
          }
        }

        gameLayout.numberOfPiles--;
      }

      // check for grace usage
      if ((gameLayout.customRule == layout.customRules.laBelleLucie) && !gameLayout.graceUsed && (gameLayout.pileArray[0].redealsRemaining == 0) && (dragPileDrop != dragPileSource) && (dragCardSource != gameLayout.pileArray[dragPileSource].numberOfCards)) {
        gameLayout.graceUsed = true;
      } else if ((gameLayout.customRule == layout.customRules.theFort) && !gameLayout.graceUsed && graceBeingUsed) {
        gameLayout.graceUsed = true;
        messageModel.setText(localizer.translate("Grace used"));
        messageTimeRemaining = 5.0;
        messageIsGeneric = false;
        forceUpdate = true;
      } else if ((gameLayout.customRule == layout.customRules.brigade) && !gameLayout.graceUsed) {
        if ((dragPileDrop != dragPileSource) && (dragPileDrop != -1) && (gameLayout.pileArray[dragPileDrop].pileType == pile.pileTypes.reserve)) {
          gameLayout.graceUsed = true;
        }
      }

      if (((gameLayout.customRule == layout.customRules.pokerSolitaire) || (gameLayout.customRule == layout.customRules.cribbageSquare)) && (destPile.numberOfCards == 2) && (dragPileDrop != dragPileSource)) {
        card tempCard = destPile.removeCardFromPile(0, true);
        gameLayout.pileArray[dragPileSource].addCardToPile(tempCard, true, true, card.animationTypes.fancy);
      }

      if ((gameLayout.customRule == layout.customRules.interregnum) && (destPile.pileType == pile.pileTypes.foundation) && (destPile.numberOfCards == 13)) {
        destPile.addCardToPile(destPile.removeCardFromPile(0, false), true, true, card.animationTypes.fancy);
      }

      if ((gameLayout.customRule == layout.customRules.leapfrog) && (dragPileDrop != dragPileSource) && (gameLayout.pileArray[dragPileSource].pileType == pile.pileTypes.tableau)) {
        pile jumpPile = gameLayout.pileArray[dragPileSource];
        int sourceRow = (jumpPile.indexWithinLayout - 2) / 5;
        int sourceCol = jumpPile.indexWithinLayout - 2 - sourceRow * 5;
        int destRow = (destPile.indexWithinLayout - 2) / 5;
        int destCol = destPile.indexWithinLayout - 2 - destRow * 5;

        // discard the piles along the path of the jump
        while ((sourceRow != destRow) || (sourceCol != destCol)) {
          int pathIndex = sourceRow * 5 + sourceCol + 2;
          gameLayout.pileArray[pathIndex].numCardsToDiscard = gameLayout.pileArray[pathIndex].numberOfCards;

          if (sourceRow != destRow)
            sourceRow += (sourceRow < destRow) ? 1 : -1;
          if (sourceCol != destCol)
            sourceCol += (sourceCol < destCol) ? 1 : -1;
        }
      }

      if ((gameLayout.customRule == layout.customRules.windmill) && (dragPileDrop != dragPileSource) && (dragPileDrop != -1)) {
        if ((gameLayout.pileArray[dragPileSource].pileType == pile.pileTypes.foundation) && (gameLayout.pileArray[dragPileDrop].pileType == pile.pileTypes.foundation)) {
          gameLayout.pileArray[dragPileDrop].didWindmill = true;
        } else {
          gameLayout.pileArray[dragPileDrop].didWindmill = false;
        }
      }

      if (doTopUp) {
        gameLayout.doTopUp(null, false);
      }

      setTailbone(true);

      // save the undo state if anything changed
      if (!skipUndo) {
        boolean doUpdate = doFlip || forceUpdate || ((dragPileDrop != -1) && ((dragPileDrop != dragPileSource) || (destPile.numCardsToDiscard != 0)));
        if (doUpdate) {
          gameLayout.doAutoTopUp();
          gameLayout.processStateChange();

          createUndo(doFlip ? layout.stateTypes.cardFlip : layout.stateTypes.cardMove);

          canAutoPlayNow = ((gameLayout.pileArray[dragPileSource].pileType != pile.pileTypes.foundation) || (destPile.pileType == pile.pileTypes.foundation));
          lastStateWasAutoPlay = false;
        }
      }

      // at this point, everything is in position, so check for auto-play
      gameLayout.doAutoPlay(-1.0, false, false);
    }

    // kill the drag pile
    if (dragPileSource != -1) {
      gameLayout.pileArray[dragPileSource].dragPile = null;
    }

    dragPileIndex = -1;
    dragPileDrop = -1;
    dragPileSource = -1;
    dragCardDrop = -1;
    dragCardSource = -1;
  }
}
