package app.solitaire;

public class layout {
   public enum dropTypes
    {
    any,
    closest,
    autoMove,
    demoPlay,
    autoFoundation,
    foundationOnly,
    max
    };

   public enum secondaryRules
    {
    none,
    glencoe,
    laggardLady,
    max
    };
    
    public pile[] pileArray = new pile[76];		//array of piles in layout
    public card[] cardArray = new card[208];	//array of cards 

    public int numberOfSuits;             //number of suits in layout
    public int stockIndex1;               //if there is a stock pile...  stock pile index 
    public int tableauIndex1;             //if there are tableau piles...   first pile index 
    public int tableauIndex2;             //if there are tableau piles...   last pile index 
    public int foundationIndex1;	  //if there are foundation piles... first foundation index
    public int foundationIndex2;	  //if there are foundation piles... second foundation index

    public boolean stockAllEmpty;	//stock piles empty
    public boolean wasteAllEmpty;                               //waste piles empty
    public boolean reserveAllEmpty;                             //reserve piles empty
    public boolean tableauAllEmpty;                             //tableau piles empty
    public boolean graceUsed;                                   //grace move already used
    public int numberOfDecks;          //number of card decks in layout
    public int numberOfCards;           //number of cards in layout
    public int numberOfPiles;          //number of piles in layout
    public int baseRank;                                      //rank of the foundation base cards

    public double radiusCardAndMarginX;
    public double radiusCardAndMarginY;

    public int transitNumCells;                               //number of transit cells
    public int transitNumPiles;                               //number of transit piles

    public customRules customRule;	
    public secondaryRules secondaryRule;	
    public int antiBaseRank;                                   //anti base rank

    private int[] deadZoneLo = new int[4];                      //per suit, rank bounds of cards that are safe to play to the foundations
    private int[] deadZoneHi = new int[4];                      //per suit, rank bounds of cards that are safe to play to the foundations
    public boolean fullSequences;
    private boolean tableauBuilds2Ways;                       //tableau piles build both up and down
    public boolean halfFoundations;
    private boolean twoFoundationSets;						//two sets of foundations
    private boolean foundationSetKtoA;
    private boolean favorSameSuit;
    private boolean favorBuildDown;

    public pile findDropPile(pile draggingPile, int draggingIndexOfCard, pile desiredPile, int desiredIndexOfCard, dropTypes dropType)
     {
      pile bestPile = desiredPile;
      if(draggingPile == null || draggingPile.numberOfCards == 0)
       {
        return desiredPile;
       }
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

      if(customRule == customRules.strategy && stockIndex1 >= 0 && pileArray[stockIndex1].numberOfCards != 0 
           && desiredPile.indexWithinLayout != 0)
       return desiredPile;

      //leapfrog: only the last card of a tableau pile moves
      if(customRule == customRules.leapfrog && draggingPile.pileType == pile.pileTypes.tableau)
       draggingIndexOfCard = draggingPile.numberOfCards-1;
      if(draggingIndexOfCard < 0 || draggingIndexOfCard >= draggingPile.numberOfCards)
       draggingIndexOfCard = 0;
      card draggingCard = draggingPile.cardArray[draggingIndexOfCard];
      int normalizedRank = card.normalizeRankValue(draggingCard.valueRank, baseRank);
      if(halfFoundations)
       {
        int suitFoundation = foundationIndex1 + draggingCard.valueSuit;
        if(suitFoundation < numberOfPiles && pileArray[suitFoundation].buildWraps
           && pileArray[suitFoundation].pileType == pile.pileTypes.foundation
           && pileArray[suitFoundation].numberOfCards >= 13)
         normalizedRank += 13;
       }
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
      if(normalizedRank <= deadZoneLo[draggingCard.valueSuit] && normalizedRank >= deadZoneHi[draggingCard.valueSuit])
       inDeadZone = true;
      else
       inDeadZone = draggingPile.limited;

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
      boolean autoPlay = (dropType == dropTypes.autoMove || dropType == dropTypes.demoPlay || dropType == dropTypes.autoFoundation || dropType == dropTypes.foundationOnly);
      double draggingX = draggingPile.locationX;
      double draggingY = draggingPile.locationY;
      //two decks: find the direction the pile holding the twin card builds in
      pile oppositePile = null;
      boolean oppositeBuildsUp = false;
      boolean oppositeBuildsDown = false;
      if(numberOfDecks == 2)
       {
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
      int subscriptStep = -1;         //suit matching the current foundation pile
      int randomRange = 1;
      boolean ruleFlag = false;
      double bestDistance = -1.0;
      for(int i = 0;i < numberOfPiles;i++)
       {
        pile candidatePile = pileArray[i];
        if(candidatePile.pileType == pile.pileTypes.foundation)
         {
          subscriptStep++; 
          if(subscriptStep == 4)
           subscriptStep = 0;
         } 
        boolean pileValid = false;
        decide:
         {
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
          if(tableauOnly)
           {
            pileValid = candidatePile.pileType == pile.pileTypes.tableau;
            break decide;
           }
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
          if(!ruleAllows)
           {
            pileValid = false;
            break decide;
           }
          if(customRule == customRules.gaps || customRule == customRules.montana)
           {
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
          if(customRule == customRules.leapfrog && desiredPile.pileType == pile.pileTypes.stock
             && candidatePile.pileType == pile.pileTypes.tableau && candidatePile.numberOfCards != 0)
           {
            pileValid = false;
            break decide;
           }
          if(customRule == customRules.leapfrog && desiredPile.pileType == pile.pileTypes.tableau)
           {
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

          if(customRule == customRules.numberFourteen && candidatePile.locationX != desiredPile.locationX && candidatePile.locationY != desiredPile.locationY)
           pileValid = false;
          else if(customRule == customRules.monteCarlo)
           {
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

          if(candidatePile.buildFromStock && (draggingPile.pileType == pile.pileTypes.waste || draggingPile.pileType == pile.pileTypes.stock))
           {
            pileValid = true;
            break decide;
           }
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
          pileValid = false;
         }
        //two foundation sets: do not start a foundation that a twin card already started
        if(pileValid && (twoFoundationSets || halfFoundations) && candidatePile.pileType == pile.pileTypes.foundation && candidatePile.numberOfCards == 0)
         {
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
          if(dropType == dropTypes.any)
           return candidatePile;
          boolean playNewCard;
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
          if((dropType == dropTypes.autoFoundation || dropType == dropTypes.foundationOnly) && candidatePile.pileType != pile.pileTypes.foundation
             || secondaryRule == secondaryRules.laggardLady && playNewCard && autoPlay
                && candidatePile.pileType == pile.pileTypes.foundation && bestPile.pileType == pile.pileTypes.foundation)
           {
            decisionFlag = true;
            playNewCard = false;
           }
          else if(playNewCard && autoPlay && draggingCard.valueSuit == subscriptStep && candidatePile.pileType == pile.pileTypes.foundation
                  && candidatePile.numberOfCards == 0 && (bestDistance < 0.0 || bestPile.numberOfCards == 0)) 
           {
            return candidatePile;
           }
          else if(playNewCard && autoPlay && (candidatePile.buildSuit == pile.buildSuitTypes.sameColor || candidatePile.buildSuit == pile.buildSuitTypes.altColor)
                  && draggingCard.valueSuit == (subscriptStep^2) && candidatePile.pileType == pile.pileTypes.foundation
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
            decisionFlag = true;
           }
          else if(candidatePile.pileType != pile.pileTypes.foundation && bestPile.pileType == pile.pileTypes.foundation)
           {
            decisionFlag = true;
            if(!inDeadZone && bestPile.rulePlayTo != pile.playToTypes.fullSequence)
             playNewCard = true;
            else 
             playNewCard = false;
           }
          else if(bestPile.pileType != pile.pileTypes.waste && candidatePile.pileType == pile.pileTypes.waste)
           {
            decisionFlag = true;
            playNewCard = false;
           }
          else if(candidatePile.numberOfCards == 0 && bestPile.numberOfCards == 0)
           {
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
            playNewCard = candidatePile.numberOfCards == 0;
            decisionFlag = true;
           }
          else if((customRule == customRules.pokerSolitaire || customRule == customRules.cribbageSquare) && candidatePile.pileType == pile.pileTypes.tableau && candidatePile.numberOfCards != 0)  
           {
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
            decisionFlag = true;
            if((fullSequences && draggingCard.cardRank == card.ranks.king)
               || (customRule == customRules.blindPatience && !bestPile.cardArray[bestPile.numberOfCards-1].isFaceUp))
             playNewCard = true;
            else if(tableauBuilds2Ways && (oppositeBuildsUp || oppositeBuildsDown)
                    && candidatePile.pileType == pile.pileTypes.tableau && bestPile.pileType == pile.pileTypes.tableau)
             {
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
          if(!decisionFlag)
           {
            randomRange++;
            playNewCard = randomInt(randomRange) == 0;
           }
          if(playNewCard)
           {
            bestDistance = desiredDistance;
            bestPile = candidatePile;
           }
         }
       }
      return bestPile;
     }
}
