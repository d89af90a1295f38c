package app.solitaire;
import app.ui.alert;
import rendering.model.mdlText;

import tools.common.localize;

public class solitaireGame
{
   public layout gameLayout;

   private int demoDecadeCard1, demoDecadeCard2;
   private boolean messageIsGeneric;
   private alert userAlert;
   private mdlText messageModel;
   private static localize localizer = null;
   private boolean lastStateWasAutoPlay;
   public boolean canAutoPlayNow;
   public boolean uiChanged;

   private enum soundEffects
   {
      newGame,
      shuffle,
      cardMove,
      cardFlip,
      gameWin,
      gameLose
   }

   private int invokeStock(pile onlyPile, pile soleReplacement, boolean acceptRedeal, boolean proceedWithRedeal)
   // First tries a Top-Up from the Stock, then a flip of Stock cards, and then (only if acceptRedeal is true) a Redeal. If onlyPile is set, only that pile is tried.
   // If proceedWithRedeal is true, the user is told why the Tableau must be filled before dealing.
   // Returns 1 for a Top-Up, 2 for a flip, 3 for a Redeal, 0 if nothing was done, and -1 if the deal is not allowed now.
   {
      if ((gameLayout.baseRank < 0) && ((gameLayout.customRule == layout.customRules.queenOfItaly) || (gameLayout.customRule == layout.customRules.generals) || (gameLayout.customRule == layout.customRules.doubleFives) || (gameLayout.customRule == layout.customRules.dutchess)))
         return 0;

      pile sourcePile = onlyPile;
      int firstPileInLoop = 0, finalPileInLoop = gameLayout.numberOfPiles - 1;

      if (onlyPile != null)
         firstPileInLoop = finalPileInLoop = onlyPile.indexWithinLayout;

      if ((gameLayout.customRule == layout.customRules.doubleFives) && (onlyPile == null))
      {
         for (int pileIndex = 0; pileIndex < gameLayout.numberOfPiles; pileIndex++)
         {
            if (gameLayout.pileArray[pileIndex].pileType == pile.pileTypes.stock)
            {
               sourcePile = gameLayout.pileArray[pileIndex];
               break;
            }
         }
      }

      if ((gameLayout.customRule == layout.customRules.doubleFives) && (sourcePile != null) && (sourcePile.redealsRemaining != 0))
      { // Move all Waste cards to the first Discard pile.
         for (int pileIndex = 0; pileIndex < gameLayout.numberOfPiles; pileIndex++)
         {
            if (gameLayout.pileArray[pileIndex].pileType == pile.pileTypes.discard)
            {
               for (int fetchIndex = 0; fetchIndex < gameLayout.numberOfPiles; fetchIndex++)
               {
                  pile waste = gameLayout.pileArray[fetchIndex];
                  if (waste.pileType == pile.pileTypes.waste)
                     gameLayout.pileArray[pileIndex].transferCards(waste, 0, waste.numberOfCards, card.animationTypes.fancy, true);
               }

               break;
            }
         }
      }

      for (int pileIndex = firstPileInLoop; pileIndex <= finalPileInLoop; pileIndex++) // don't allow multiple Top-Ups.
      {
         pile thisPile = gameLayout.pileArray[pileIndex];
         if ((thisPile.topUpDestination != pile.pileTypes.none) && (thisPile.topUpNum > 0) && (thisPile.pileType == pile.pileTypes.stock) && ((thisPile.numberOfCards != 0) || (soleReplacement != null)))
         {
            if (gameLayout.doTopUp(thisPile, true))
            {
               if (soleReplacement != null)
               {
                  thisPile.transferCards(soleReplacement, 0, card.animationTypes.toBeContinued, false);
                  gameLayout.numberOfPiles--;
               }

               if (gameLayout.customRule == layout.customRules.monteCarlo)
                  performRedeal(thisPile, true);

               gameLayout.doTopUp(thisPile, false);

               playSound(soundEffects.cardMove, 1.0);

               thisPile.calculateSpread(true);

               gameLayout.doAutoTopUp();

               gameLayout.processStateChange();
               createUndo(layout.stateTypes.cardMoveFlip);

               canAutoPlayNow = true;
               lastStateWasAutoPlay = false;
               gameLayout.doAutoPlay(-1.0, false, false);

               return 1;
            }
         }
      }

      boolean dumpOverSelf = (sourcePile == null) && (soleReplacement == null) && acceptRedeal && proceedWithRedeal;

      for (int pileIndex = firstPileInLoop; pileIndex <= finalPileInLoop; pileIndex++)
      {
         pile thisPile = gameLayout.pileArray[pileIndex];
         pile.pileTypes flipTo = ((thisPile.flipDestination == pile.pileTypes.waste) && (gameLayout.stockIndex1 >= 0) && (gameLayout.pileArray[gameLayout.stockIndex1].redealsRemaining == 0) && ((gameLayout.customRule == layout.customRules.octave) || (gameLayout.customRule == layout.customRules.limited) || (gameLayout.customRule == layout.customRules.indian) || (gameLayout.customRule == layout.customRules.generals) || (gameLayout.customRule == layout.customRules.emperor) || (gameLayout.customRule == layout.customRules.czarina))) ? pile.pileTypes.none : thisPile.flipDestination;
         boolean doingFlip = (soleReplacement != null) ? (soleReplacement.numberOfCards == 1) && (!soleReplacement.cardArray[soleReplacement.numberOfCards - 1].isFaceUp) : (thisPile.numberOfCards != 0) && (!thisPile.cardArray[thisPile.numberOfCards - 1].isFaceUp);

         if ((thisPile.pileType != pile.pileTypes.stock) || ((thisPile.numberOfCards == 0) && (soleReplacement == null)) || ((soleReplacement != null) ? (soleReplacement.numberOfCards != 1) || (soleReplacement.cardArray[soleReplacement.numberOfCards - 1].isFaceUp) : (thisPile.cardArray[thisPile.numberOfCards - 1].isFaceUp)))
            doingFlip = false;

         if (doingFlip && (((gameLayout.customRule == layout.customRules.crosswordEasy) && (thisPile.pileType == pile.pileTypes.reserve)) || ((flipTo == pile.pileTypes.none) && ((!dumpOverSelf) || (thisPile.pileType != pile.pileTypes.stock) || (thisPile.rulePlayFrom == pile.playFromTypes.none) || (thisPile.cardArray[thisPile.numberOfCards - 1].isFaceUp)))))
            doingFlip = false;

         if (doingFlip)
         {
            if (soleReplacement != null)
            {
               thisPile.transferCards(soleReplacement, 0, card.animationTypes.toBeContinued, false);
               soleReplacement = null;
               gameLayout.numberOfPiles--;
            }

            if ((thisPile.rulePlayFrom == pile.playFromTypes.fillTableau) && (gameLayout.tableauHasEmpty))
            {
               int numberTableau = 0, numberFilled = 0, numberCards = 0;
               boolean canDeal = true;
               for (int fetchIndex = 0; fetchIndex < gameLayout.numberOfPiles; fetchIndex++)
               {
                  pile fetchPile = gameLayout.pileArray[fetchIndex];
                  if (fetchPile.pileType == pile.pileTypes.tableau)
                  {
                     if (fetchPile.numberOfCards == 0)
                        canDeal = false;
                     else
                        numberFilled++;

                     numberTableau++;
                     numberCards += fetchPile.numberOfCards;
                  }
               }

               if ((!canDeal) && (numberCards < numberTableau))
               { // too few cards to fill every Tableau pile, so each card must lie in a pile of its own.
                  if (numberFilled < numberCards)
                  {
                     if (proceedWithRedeal)
                     {
                        userAlert.alertOpen(localizer.translate("Fill as many empty piles in the layout as possible before dealing new cards."), alert.alertTypes.dismiss);
                        uiChanged = true;
                     }

                     return -1;
                  }
               }
               else if (!canDeal)
               {
                  if (proceedWithRedeal)
                  {
                     userAlert.alertOpen(localizer.translate("Empty piles in the layout must be filled before dealing new cards."), alert.alertTypes.dismiss);
                     uiChanged = true;
                  }

                  return -1;
               }
            }

            boolean flippedOverSelf = false;

            if ((thisPile.pileType == flipTo) || (dumpOverSelf && (thisPile.pileType == pile.pileTypes.stock) && (flipTo == pile.pileTypes.none)))
            {
               if ((gameLayout.customRule == layout.customRules.pokerSolitaire) && (!gameLayout.tableauHasEmpty))
                  return -1;

               int numberOfDividers = thisPile.flipNum;

               if (thisPile.numberOfCards < numberOfDividers)
                  numberOfDividers = thisPile.numberOfCards;

               if (thisPile.spreadType == pile.spreadTypes.spreadRecent)
                  thisPile.spreadRecentStart = thisPile.numberOfCards - numberOfDividers;

               for (int fetchDivider = 0; fetchDivider < numberOfDividers; fetchDivider++)
                  thisPile.addCardToPile(thisPile.removeCardFromPile(thisPile.numberOfCards - fetchDivider - 1, false), true, false, card.animationTypes.toBeContinued, null, 0.0); // require it to spring to top of pile.

               thisPile.calculateSpread(true);

               if (gameLayout.customRule == layout.customRules.cribbageSquare)
                  determineScore();

               flippedOverSelf = true;
            }

            boolean moreThanSixCards = thisPile.numberOfCards > 6;
            boolean gaveCards = false;
            double gapBetweenFlips = 0.0;
            for (int dealCount = 0; dealCount < thisPile.flipNum; dealCount++)
            {
               int destCount = 0;
               for (int fetchIndex = 0; fetchIndex < gameLayout.numberOfPiles; fetchIndex++)
               {
                  pile fetchPile = gameLayout.pileArray[fetchIndex];
                  if (((fetchPile.pileType == flipTo) || ((((gameLayout.customRule == layout.customRules.grandDuchess) || (gameLayout.customRule == layout.customRules.duchessOfLuynes)) && (fetchPile.pileType == pile.pileTypes.waste) && (thisPile.redealsRemaining != 0)))) && (fetchIndex != pileIndex)) // Then we have found a pile into which we can deal the card.
                  {

                     if ((gameLayout.customRule == layout.customRules.slyFox) && (dealCount == 0) && (fetchPile.pileType == pile.pileTypes.waste) && (fetchPile.numberOfCards != 0))
                        return -1; // Sly Fox can't deal while a Waste pile still holds cards.

                     if ((gameLayout.customRule == layout.customRules.theSpark) && (destCount != gameLayout.flipDestCount))
                     {
                        if (destCount > gameLayout.flipDestCount) // The next deal goes on to a further destination pile.
                           gaveCards = true;
                     }

                     else
                     {
                        boolean dealFacedown = ((fetchPile.spreadType == pile.spreadTypes.stack) && (fetchPile.numDealEntries != 0) && (fetchPile.dealEntryType[0] == pile.dealCardTypes.faceDown) && (dealCount < (thisPile.flipNum - 1))) || ((gameLayout.customRule == layout.customRules.slyFox) && (dealCount < (thisPile.flipNum - 1))) || ((gameLayout.customRule == layout.customRules.grandDuchess) && (fetchPile.pileType == pile.pileTypes.waste) && (moreThanSixCards));

                        if ((fetchPile.spreadType == pile.spreadTypes.spreadRecent) && (dealCount == 0))
                            fetchPile.spreadRecentStart = fetchPile.numberOfCards;

                        if (thisPile.numberOfCards != 0)
                        {
                           fetchPile.addCardToPile(thisPile.removeCardFromPile(thisPile.numberOfCards - 1, false), !dealFacedown, false, card.animationTypes.toBeContinued, null, gapBetweenFlips); // becomes *top* card of the destination pile

                           if (fetchPile.pileType == pile.pileTypes.waste)
                              gameLayout.topWasteIsFromStock = thisPile.pileType == pile.pileTypes.stock;
                           else if (thisPile.pileType == pile.pileTypes.waste)
                              gameLayout.topWasteIsFromStock = false;

                           if (((gameLayout.customRule == layout.customRules.grandDuchess) || (gameLayout.customRule == layout.customRules.duchessOfLuynes)) && (fetchPile.pileType == pile.pileTypes.waste) && (thisPile.numberOfCards != 0)) // a Waste pile with no Waste neighbours takes a second card.
                           {
                              pile topWaste = ((fetchIndex != 0) && (gameLayout.pileArray[fetchIndex - 1].pileType == pile.pileTypes.waste)) ? gameLayout.pileArray[fetchIndex - 1] : null;
                              pile bottomWaste = ((fetchIndex != (thisPile.numberOfCards - 1)) && (gameLayout.pileArray[fetchIndex + 1].pileType == pile.pileTypes.waste)) ? gameLayout.pileArray[fetchIndex + 1] : null;

                              if ((topWaste == null) && (bottomWaste == null))
                              {
                                 gapBetweenFlips += 0.18;
                                 fetchPile.addCardToPile(thisPile.removeCardFromPile(thisPile.numberOfCards - 1, false), !dealFacedown, false, card.animationTypes.toBeContinued, null, gapBetweenFlips);
                              }
                           }
                        }
                        else if ((fetchPile.numberOfCards != 0) && (!fetchPile.cardArray[fetchPile.numberOfCards - 1].isFaceUp) && (fetchPile.cardArray[fetchPile.numberOfCards - 1].isAnimating(true)))
                           fetchPile.cardArray[fetchPile.numberOfCards - 1].setFaceUp(true, true);

                        if (dealCount == (thisPile.flipNum - 1))
                           fetchPile.calculateSpread(true);

                        if ((gameLayout.customRule == layout.customRules.doubleFives) && ((thisPile.redealsRemaining) == 0))
                           break;
                     }

                     destCount++;
                  }
               }

               gapBetweenFlips += (gameLayout.customRule == layout.customRules.slyFox) ? 0.09 : 0.18;
            }

            if (gaveCards)
               gameLayout.flipDestCount++;
            else
               gameLayout.flipDestCount = 0;

            if ((gameLayout.customRule == layout.customRules.agnes) && (thisPile.numberOfCards == 2) && (gameLayout.wasteIndex1 >= 0))
            {
               pile targetPile = gameLayout.pileArray[gameLayout.wasteIndex1];
               targetPile.addCardToPile(thisPile.removeCardFromPile(thisPile.numberOfCards - 1, false), true, false, card.animationTypes.toBeContinued, null, gapBetweenFlips);
               targetPile.calculateSpread(true);
               thisPile.addCardToPile(thisPile.removeCardFromPile(thisPile.numberOfCards - 1, false), true, false, card.animationTypes.toBeContinued, null, gapBetweenFlips);
            }

            if (((gameLayout.customRule == layout.customRules.grandDuchess) || (gameLayout.customRule == layout.customRules.duchessOfLuynes)) && (thisPile.numberOfCards == 0))
               for (int forceIndex = 0; forceIndex < gameLayout.numberOfPiles; forceIndex++)
               {
                  pile forcePile = gameLayout.pileArray[forceIndex];
                  if (forcePile.pileType == pile.pileTypes.waste)
                  {
                     if (gameLayout.customRule == layout.customRules.duchessOfLuynes)
                     {
                        forcePile.rulePlayFrom = pile.playFromTypes.anySingleCard;
                        forcePile.spreadType = pile.spreadTypes.linear;
                     }
                     for (int forceCard = 0; forceCard < forcePile.numberOfCards; forceCard++)
                        if (!forcePile.cardArray[forceCard].isAnimating(true))
                           forcePile.insertCard(forcePile.removeCardFromPile(forceCard, false), true, false, card.animationTypes.fancy, forceCard, 0.0);
                     gameLayout.repositionLayout(false);

                     forcePile.calculateSpread(true);
                  }
               }

            playSound(soundEffects.cardMove, 1.0);

            thisPile.calculateSpread(true);

            gameLayout.doAutoTopUp();

            gameLayout.processStateChange();
            if (flippedOverSelf)
               createUndo(layout.stateTypes.cardFlip);
            else
               createUndo(layout.stateTypes.cardMoveFlip);

            canAutoPlayNow = true;
            lastStateWasAutoPlay = false;
            gameLayout.doAutoPlay(-1.0, false, false);

            return 2;
         }
      }

      if (acceptRedeal)
         for (int pileIndex = firstPileInLoop; pileIndex <= finalPileInLoop; pileIndex++)
         {
            pile thisPile = gameLayout.pileArray[pileIndex];
            if (thisPile.numberOfCards == 0)
            {
               if (((gameLayout.customRule != layout.customRules.numberFourteen) && (gameLayout.customRule != layout.customRules.monteCarlo)) || (thisPile.pileType != pile.pileTypes.stock))
               {
                  if ((thisPile.redealType != pile.redealTypes.none) && (thisPile.redealFrom != pile.pileTypes.none))
                     if (performRedeal(thisPile, false))
                     {
                        gameLayout.doAutoPlay(-1.0, false, false);

                        return 3;
                     }
               }
               else if (performRedeal(thisPile, false))
                  return 3;
            }
         }

      return 0;
   }

   private void fissionSplitPile(int checkPile)
   // Splits a Tableau pile of six cards into two piles of three, and a pile of two cards into two single cards.
   {
      if (gameLayout.customRule != layout.customRules.fission)
         return;

      pile sourcePile = gameLayout.pileArray[checkPile];
      if (sourcePile.pileType != pile.pileTypes.tableau)
         return;

      if (sourcePile.numberOfCards == 6)
      {
         gameLayout.pileArray[checkPile + 7].transferCards(sourcePile, 3, card.animationTypes.fancy, false);
         return;
      }
      else if (sourcePile.numberOfCards == 2)
      {
         pile destPile1, destPile2;

         if ((checkPile >= 29) && (checkPile <= 35))
         {
            destPile1 = gameLayout.pileArray[checkPile - 21];
            destPile2 = gameLayout.pileArray[checkPile - 28];
         }
         else
         {
            destPile1 = gameLayout.pileArray[checkPile - 14];
            destPile2 = gameLayout.pileArray[checkPile - 21];
         }

         destPile1.transferCards(sourcePile, 1, card.animationTypes.fancy, false);
         destPile2.transferCards(sourcePile, 0, card.animationTypes.fancy, false);
      }
   }

   private boolean doDemoPlayDecade()
   // Computer player move for Decade-style games: removes a run of Tableau cards whose values sum to 10, 20 or 30 (or to a multiple of 7 in Seven Up).
   {
      int tableauPileIndex, stockPileIndex;
      boolean canDeal = false;
      int[] CardsAndValues = new int[52];
      int decadeValue = 0;

      messageIsGeneric = false;

      for (stockPileIndex = 0; stockPileIndex < gameLayout.numberOfPiles; stockPileIndex++)
         if (gameLayout.pileArray[stockPileIndex].pileType == pile.pileTypes.stock)
            break;

      if (stockPileIndex >= gameLayout.numberOfPiles)
         return false;

      canDeal = gameLayout.pileArray[stockPileIndex].numberOfCards != 0;

      for (tableauPileIndex = 0; tableauPileIndex < gameLayout.numberOfPiles; tableauPileIndex++)
         if (gameLayout.pileArray[tableauPileIndex].pileType == pile.pileTypes.tableau)
            break;

      if (tableauPileIndex >= gameLayout.numberOfPiles)
         return false;

      pile thisPile = gameLayout.pileArray[tableauPileIndex];

      if ((thisPile.numberOfCards == 0) && (!canDeal))
         return false;

      if (thisPile.numCardsToDiscard != 0) // already removing some cards...
         return true; // i.e. we'll be back

      if (demoDecadeCard1 != -1) // if in this timer-move...
      {
         gameLayout.selectedCard2 = gameLayout.selectedCard1 = demoDecadeCard1;
         thisPile.cardArray[demoDecadeCard1].isHilighted = true;
         thisPile.cardArray[demoDecadeCard1].setLocation();

         playSound(soundEffects.cardMove, 1.0);

         if (demoDecadeCard2 == demoDecadeCard1)
         {
            demoDecadeCard2 = -1;
            thisPile.numCardsToDiscard = 1;
         }

         demoDecadeCard1 = -1;
      }
      else if (demoDecadeCard2 != -1)
      {
         gameLayout.selectedCard2 = demoDecadeCard2;

         for (int fetchCard = gameLayout.selectedCard1; fetchCard <= gameLayout.selectedCard2; fetchCard++)
            thisPile.cardArray[fetchCard].isHilighted = true;
         thisPile.cardArray[demoDecadeCard2].setLocation();

         playSound(soundEffects.cardMove, 1.0);

         demoDecadeCard2 = -1;
         thisPile.numCardsToDiscard = gameLayout.selectedCard2 - gameLayout.selectedCard1 + 1;
      }

      if (gameLayout.selectedCard1 != -1) // show the sum of the selected cards
      {
         for (int fetchCard = gameLayout.selectedCard1; fetchCard <= gameLayout.selectedCard2; fetchCard++)
         {
            if ((thisPile.cardArray[fetchCard].valueRank > 9) && (gameLayout.customRule != layout.customRules.sevenUp))
               decadeValue += 10;
            else
               decadeValue += (thisPile.cardArray[fetchCard].valueRank + 1);
         }

         messageModel.setText(Integer.toString(decadeValue));

         return true;
      }

      for (int valueCheck = 0; valueCheck < thisPile.numberOfCards; valueCheck++)
      {
         CardsAndValues[valueCheck] = thisPile.cardArray[valueCheck].valueRank + 1;
         if ((CardsAndValues[valueCheck] > 10) && (gameLayout.customRule != layout.customRules.sevenUp))
            CardsAndValues[valueCheck] = 10;
      }

      if (thisPile.numberOfCards != 0)
         for (int loopEnd = thisPile.numberOfCards - 1; loopEnd >= 0; loopEnd--)
            for (int loopBegin = 0; loopBegin <= loopEnd; loopBegin++)
               {
                  int sum = 0;
                  for (int sumCard = loopBegin; sumCard <= loopEnd; sumCard++)
                     sum += CardsAndValues[sumCard];
                  if ((gameLayout.customRule == layout.customRules.sevenUp) ? ((sum % 7 == 0) && ((loopEnd - loopBegin) < 7)) : ((loopBegin != loopEnd) && ((sum == 10) || (sum == 20) || (sum == 30)) && ((!canDeal) || (sum >= 30) || (loopEnd != (thisPile.numberOfCards - 1))))) // if canDeal, it is better to deal a card or if lucky, see if new card can further contribute to sum, than to remove 20 or less.
                     {
                        demoDecadeCard1 = loopBegin;
                        demoDecadeCard2 = loopEnd;
                        return doDemoPlayDecade(); // recursion!
                     }
               }

      return invokeStock(null, null, false, false) > 0;
   }

}
