package app.solitaire;

import rendering.file.fileString;
import rendering.model.mdlText;

import tools.common.localize;
import tools.platform.myPrefs;

public class solitaireGame
{
  public  static int    gameIndexOfHouseState = 0;
  private static int    gameIndexOfSaveState  = 0;
  private static String kCribbageHands[]      = { "15", "pair", "3 of a kind", "4 of a kind", "3-card run", "4-card run", "5-card run", "4-card flush", "5-card flush", "his nobs", "his heels" };
  private static int    kCribbageScores[]     = { 2,    2,      6,               12,           3,             4,              5,              4,               5,               1,            2 };
  private static  localize localizer =null;

  private int                        cribbageHands[][]     = new int[9][];
  private int                        cribbageScores[]      = new int[9];
  private String                     cribbageText[]        = new String[9];
  private int                        crosswordScore;
  private boolean                    useSaveState;
  private boolean                    demoModeOn;
  private fileString                 dataFile;       // used for saving states
  public  layout                     gameLayout;
  public  stats                      gameStats;
  private int                        numberOfStates;
  private int                        currentStateIndex;
  private layout.stateTypes          redoType;
  private pile.pileTypes             scoringPileType;             // when reporting score for a foundation
  private double                     getReadyTime;
  public  boolean                    gameHasBeenWon;
  public  boolean                    houseOfCards;    // solving the house of cards, as opposed to current 'real' game
  public  boolean                    uiChanged;
  private mdlText                    messageModel;
  private boolean                    messageIsGeneric;
  private double                     messageTimeRemaining;

  private int calcCribbageHand(card hand[], int index)
  {
    // fifth card in hand is the starter card
    int rankCount[] = new int[13];
    int suitCount[] = new int[4];
    int yIndex, result;
    for(yIndex=0;yIndex<13;++yIndex)
      rankCount[yIndex] = 0;
    for(yIndex=0;yIndex<4;++yIndex)
      suitCount[yIndex] = 0;
    for(yIndex=0;yIndex<4+1;++yIndex)
    {  // include the starter card
      if (hand[yIndex]!=null)
      {
        rankCount[hand[yIndex].valueRank]++;
        suitCount[hand[yIndex].valueSuit]++;
      }
    }
    // count 15 -- every possible combination of 2,3,4,5 cards in a 5-card set
    cribbageHands[index][0] = 0;
    for(int yMask=3;yMask<2*2*2*2*2;++yMask)
    {
      result = 0;
      for(yIndex=0;yIndex<5;++yIndex)
      {
        if (((1<<yIndex) & yMask) != 0)
        {
          if(hand[yIndex]==null)
          {
            result=16;
            break;
          }
          else
          {
            int subResult=hand[yIndex].valueRank+1;
            if (subResult>=11 && subResult<=13) subResult=10;
            result+=subResult;
          }
        }
      }
      if (result==15)
        cribbageHands[index][0]++;
    }
    // count pairs (3 and 4 of a kind are counted separately)
    cribbageHands[index][1] = 0;
    for(yIndex=0;yIndex<13;++yIndex)
      if (rankCount[yIndex]==2)
        cribbageHands[index][1]++;
    // count 3 of a kind
    cribbageHands[index][2] = 0;
    for(yIndex=0;yIndex<13;++yIndex)
      if (rankCount[yIndex]==3)
        cribbageHands[index][2]++;
    // count 4 of a kind
    cribbageHands[index][3] = 0;
    for(yIndex=0;yIndex<13;++yIndex)
      if (rankCount[yIndex]==4)
        cribbageHands[index][3]++;
    // count 3 card run
    cribbageHands[index][4] = 0;
    for(yIndex=0;yIndex<13-2;++yIndex)
      if (  (rankCount[yIndex+0]!=0)
         && (rankCount[yIndex+1]!=0)
         && (rankCount[yIndex+2]!=0)
         && ( yIndex==0                   || rankCount[yIndex-1]==0)
         && ((yIndex==(13-3)) || rankCount[yIndex+3]==0))
      {
        cribbageHands[index][4]+=rankCount[yIndex  ]
                                               *rankCount[yIndex+1]
                                               *rankCount[yIndex+2];
      }
    // count 4 card run
    cribbageHands[index][5] = 0;
    for(yIndex=0;yIndex<13-3;++yIndex)
      if (  (rankCount[yIndex+0]!=0)
         && (rankCount[yIndex+1]!=0)
         && (rankCount[yIndex+2]!=0)
         && (rankCount[yIndex+3]!=0)
         && ( yIndex==0                   || rankCount[yIndex-1]==0)
         && ((yIndex==(13-4)) || rankCount[yIndex+4]==0))
          cribbageHands[index][5]+=rankCount[yIndex+0]
                                                *rankCount[yIndex+1]
                                                *rankCount[yIndex+2]
                                                *rankCount[yIndex+3];
    // count 5 card run
    cribbageHands[index][6] = 0;
    for(yIndex=0;yIndex<13-4;++yIndex)
      if (  (rankCount[yIndex+0]!=0)
         && (rankCount[yIndex+1]!=0)
         && (rankCount[yIndex+2]!=0)
         && (rankCount[yIndex+3]!=0)
         && (rankCount[yIndex+4]!=0)
         && ( yIndex==0                   || rankCount[yIndex-1]==0)
         && ((yIndex==(13-5)) || rankCount[yIndex+5]==0))
          cribbageHands[index][6]+=rankCount[yIndex+0]
                                                *rankCount[yIndex+1]
                                                *rankCount[yIndex+2]
                                                *rankCount[yIndex+3]
                                                *rankCount[yIndex+4];
    // count 4 and 5 card flush
    cribbageHands[index][7] = 0;
    cribbageHands[index][8] = 0;
    for(yIndex=0;yIndex<4;++yIndex)
    {
      if (suitCount[yIndex]==5)
        cribbageHands[index][8]++;
      else if (suitCount[yIndex]==4 && (hand[4]==null || hand[4].valueSuit!=yIndex))
        cribbageHands[index][7]++;
    }
    // count 'nobs: jack in player's hand matching suit of starter
    cribbageHands[index][9]=0;
    if (hand[4]!=null && hand[4].cardRank!=card.ranks.jack)
    {
      for(int yWhichFour=0;yWhichFour<4;++yWhichFour)
        if (hand[yWhichFour]!=null && hand[yWhichFour].cardRank==card.ranks.jack && hand[yWhichFour].cardSuit==hand[4].cardSuit)
          cribbageHands[index][9]++;
    }
    // count 'heels: jack starter, only for the last hand
    cribbageHands[index][10]=0;
    if (index==8 && (hand[4]!=null && hand[4].cardRank==card.ranks.jack))
      cribbageHands[index][10]++;
    // build up description text
    cribbageText[index]="";
    result = 0;
    for(yIndex=0;yIndex<11;yIndex++)
    {
      if (cribbageHands[index][yIndex]!=0)
      {
        result+=cribbageHands[index][yIndex]*kCribbageScores[yIndex];
        if (cribbageText[index].length()!=0)
          cribbageText[index]=cribbageText[index]+", "+ mdlText.makeTagString(0);
        cribbageText[index]+=Integer.toString(kCribbageScores[yIndex]);
        if (cribbageHands[index][yIndex]>1)
          cribbageText[index]+="x"+Integer.toString(cribbageHands[index][yIndex]);
        cribbageText[index]+=mdlText.makeTagString(1)+" "+ localizer.translate(kCribbageHands[yIndex]);
      }
    }
    if (cribbageText[index].length() == 0 && index != 8)
      cribbageText[index] = mdlText.makeTagString(1)+
                 localizer.translate("nothing");
    if (cribbageText[index].length()!=0)
      cribbageText[index]+=mdlText.makeTagString(0)+" ("+Integer.toString(result)+")";
    return result;
  }
  private int calcCribbageScore()
  {
    card hand[] = new card[5];
    int total = 0;
    int yPile;
    if (gameLayout.customRule!=layout.customRules.cribbageSquare)
      return 0;
    if (gameLayout.numberOfPiles<17)
      return 0;
    // starter card: top of stock, if face up
    hand[4] = null;
    if (gameLayout.stockIndex1>=0)
    {
      pile statePile=gameLayout.pileArray[gameLayout.stockIndex1];
      if (statePile.numberOfCards<=36 && statePile.numberOfCards!=0)
      {
        hand[4]=statePile.cardArray[statePile.numberOfCards-1];
        if (!hand[4].isFaceUp) hand[4]=null;
      }
    }
    total = 0;
    // rows give hands 0-3, columns give hands 4-7
    for(int yWhichFour=0;yWhichFour<4;++yWhichFour)
    {
      for(yPile=0;yPile<4;++yPile)
        hand[yPile]=(gameLayout.pileArray[1+4*yWhichFour+yPile].cardArray[0]);
      cribbageScores[0+yWhichFour]=calcCribbageHand(hand, 0+yWhichFour);
      total+=cribbageScores[0+yWhichFour];
      for(yPile=0;yPile<4;++yPile)
        hand[yPile]=(gameLayout.pileArray[1+yWhichFour+4*yPile].cardArray[0]);
      cribbageScores[4+yWhichFour]=calcCribbageHand(hand, 4+yWhichFour);
      total+=cribbageScores[4+yWhichFour];
    }
    // last hand
    if (hand[4]!=null && hand[4].cardRank==card.ranks.jack)
    {
      for(yPile=0;yPile<4;++yPile)
        hand[yPile]=null;
      cribbageScores[8]=calcCribbageHand(hand, 8);
      total+=cribbageScores[8];
    }
    else
    {
      cribbageScores[8]=0;
      cribbageText[8]="";
    }
    // copy the cribbage hand description to models
    createCribbageModels();
    return total;
  }

  private void determineScore()
  {
    if (gameLayout.customRule == layout.customRules.crossword || gameLayout.customRule == layout.customRules.crosswordEasy)
    {
      calcCrosswordScore(null);
      gameStats.currentCards=crosswordScore;
    }
    else if (gameLayout.customRule == layout.customRules.pokerSolitaire)
    {
      gameStats.currentCards = calcPokerScore();
      if (gameStats.currentCards==0)
      {
              messageModel.setText(null);
              messageTimeRemaining = 0.0f;
      }
      else
      {
          messageModel.setText
            (
             mdlText.makeTagString(1)+
                localizer.translate("Total")+"\r\n"+
                mdlText.makeTagString(0)+
                Integer.toString(gameStats.currentCards)
            );
        messageTimeRemaining = 999999.0f;
      }
      messageIsGeneric = false;
    }
    else if (gameLayout.customRule==layout.customRules.cribbageSquare)
    {
      gameStats.currentCards=calcCribbageScore();
      if (gameLayout.tableauHasEmpty)
      {
        messageModel.setText(null);
        messageTimeRemaining = 0.0f;
      }
      else
      {
          messageModel.setText
            (
             mdlText.makeTagString(1)+
                localizer.translate("Total")+"\r\n"+
                mdlText.makeTagString(0)+
                Integer.toString(gameStats.currentCards)
            );
        messageTimeRemaining = 999999.0f;
      }
      messageIsGeneric = false;
    }
    else
    {
      card.suits buildSuit = card.suits.heart;
      int buildCount;
      boolean gameSolved;

      gameStats.currentCards=0;
      if (gameLayout.customRule !=layout.customRules.gaps
          && gameLayout.customRule !=layout.customRules.montana)
      {
        if (gameLayout.customRule == layout.customRules.maze)
        {
          gameStats.currentCards = 4;
          card lastCard;

          int x = gameLayout.numberOfPiles - 1;
          while (x >= 0 && gameLayout.pileArray[x].pileType != pile.pileTypes.tableau)
          {
            x--;
          }
          pile tableau =  x >= 0 ? gameLayout.pileArray[x] : null;
          if (tableau!=null && tableau.numberOfCards!=0)
            lastCard=tableau.cardArray[tableau.numberOfCards-1];
          else
            lastCard=null;
          pile statePile;
          for (x=0; x < gameLayout.numberOfPiles; ++x )
          {
            statePile=gameLayout.pileArray[x];
            if (statePile.pileType==pile.pileTypes.tableau)
            {
              card testCard;
              if (statePile.numberOfCards!=0)
              {
                testCard=statePile.cardArray[statePile.numberOfCards-1];
                if (testCard.cardRank==card.ranks.ace)
                {
                  if (lastCard==null || lastCard.cardRank==card.ranks.queen)
                    ++gameStats.currentCards;
                }
                else
                {
                  if ( lastCard!=null
                       && testCard.valueSuit == lastCard.valueSuit
                       && testCard.valueRank == lastCard.valueRank+1)
                    ++gameStats.currentCards;
                }
              }
              else
                testCard=null;
              lastCard=testCard;
            }
          }
        }
        else
        {
          pile statePile;
          for (int x = 0; x < gameLayout.numberOfPiles; ++x )
          {
            statePile=gameLayout.pileArray[x];
            if (statePile.pileType==scoringPileType)
              gameStats.currentCards+=statePile.numberOfCards;

            if (gameLayout.customRule==layout.customRules.kingsWay)
            {
              if (statePile.pileType==pile.pileTypes.tableau && statePile.numberOfCards==1 && statePile.cardArray[0].isFaceUp && statePile.cardArray[0].cardRank==card.ranks.king)
                gameStats.currentCards+=1;
              else if (statePile.pileType==pile.pileTypes.reserve)
                gameStats.currentCards+=statePile.numberOfCards;
            }

            if (gameLayout.customRule==layout.customRules.octave)
              if (statePile.pileType==pile.pileTypes.tableau && statePile.numberOfCards!=0 && statePile.cardArray[0].isFaceUp && statePile.cardArray[0].cardRank==card.ranks.king)
                gameStats.currentCards+=((statePile.numberOfCards<3) ? statePile.numberOfCards : 3);
            if ( gameLayout.customRule==layout.customRules.salicLaw
                 && statePile.pileType==pile.pileTypes.tableau
                 && statePile.numberOfCards!=0)
              ++gameStats.currentCards;
            if ( gameLayout.customRule==layout.customRules.accordion
                 && statePile.pileType==pile.pileTypes.tableau
                 && statePile.numberOfCards!=0)
              ++gameStats.currentCards;
            if ( gameLayout.customRule==layout.customRules.acesUp
                 && statePile.pileType==pile.pileTypes.tableau
                 && statePile.numberOfCards!=0
                 && statePile.cardArray[0].valueRank==gameLayout.antiBaseRank)
              ++gameStats.currentCards;
          }
          // count number of cards in sequence for each tableau
          if (scoringPileType==pile.pileTypes.none)
          {
            for (int y = 0; y < gameLayout.numberOfPiles; ++y )
            {
              pile tableau = gameLayout.pileArray[y];
              if (tableau.pileType==pile.pileTypes.tableau && tableau.numberOfCards!=0)
              {
                card testCard,lastCard;
                int yCount;
                lastCard=tableau.cardArray[0];
                if (tableau.buildWraps)
                  ++gameStats.currentCards;
                else if (lastCard.valueRank==gameLayout.antiBaseRank)
                  ++gameStats.currentCards;
                for (yCount = 1; yCount < tableau.numberOfCards; ++yCount)
                {
                  testCard=tableau.cardArray[yCount];
                  if (tableau.cardsAreInSequence(lastCard,testCard, gameLayout.baseRank,gameLayout.numberOfSuits,false))
                    ++gameStats.currentCards;
                  lastCard=testCard;
                }
              }
            }
          }

          if (gameLayout.customRule==layout.customRules.triplets)
          {
            if (gameLayout.numberOfDecks==1 && gameStats.currentCards==51)
              ++gameStats.currentCards;
            if (gameLayout.numberOfDecks==2 && gameStats.currentCards==51*2)
              gameStats.currentCards+=2;
          }
        }
      }
      else
      {
        // count cards in order from the start of each row of 13
        buildCount = 0;
        gameSolved = true;
        pile statePile;
        for (int x = 0; x < gameLayout.numberOfPiles; ++x )
        {
          statePile=gameLayout.pileArray[x];
          if (statePile.pileType == pile.pileTypes.tableau)
          {
            ++buildCount;
            if (buildCount == 13)
            {
              if(gameSolved && statePile.numberOfCards!=0 && statePile.cardArray[0].valueRank == 0)
                ++gameStats.currentCards;
              buildCount = 0;
              gameSolved = true;
            }
            else
            {
              if(statePile.numberOfCards!=0 && statePile.cardArray[0].valueRank == buildCount)
              {
                if (buildCount == 1)
                  buildSuit = statePile.cardArray[0].cardSuit;
                if(statePile.cardArray[0].cardSuit != buildSuit)
                  gameSolved = false;
              }
              else
                gameSolved = false;
              if(gameSolved)
                ++gameStats.currentCards;
            }
          }
        }
      }

    }
  }

  private void curGameStateToStats(double elapsed, boolean updateScore, boolean gameOver, boolean won)
  {
    if (updateScore)
      determineScore();
    gameStats.currentMoves = gameLayout.numberOfMoves;
    if (!gameHasBeenWon && getReadyTime == 0.0)
    {
      gameStats.currentTime += elapsed;
      gameLayout.numberOfSeconds = gameStats.currentTime;
    }
    if (gameOver && !demoModeOn)
    {
      gameStats.endGame(won);
      if (houseOfCards)
        solGames.setStatistics(gameIndexOfHouseState, gameStats, getProMode());
      else
        solGames.setStatistics(gameIndexOfSaveState, gameStats, getProMode());
    }
    if (currentStateIndex < numberOfStates - 1)
    {
      // an undone state is shown: process the frame as not won
      boolean wasWon = gameStats.currentGameWon;
      gameStats.currentGameWon = false;
      gameStats.processFrame(elapsed);
      gameStats.currentGameWon = wasWon;
    }
    else
      gameStats.processFrame(elapsed);
  }

  private void fetchRedoType()
  {
    redoType = layout.stateTypes.none;
    if (useSaveState && !demoModeOn && currentStateIndex < numberOfStates - 1)
    {
      if (houseOfCards)
      {
        if (myPrefs.readFileString("house_state_" + Integer.toString(currentStateIndex + 1), dataFile))
          redoType = solState.getStateType(dataFile);
      }
      else if (myPrefs.readFileString("state_" + Integer.toString(currentStateIndex + 1), dataFile))
        redoType = solState.getStateType(dataFile);
    }
  }

  private void createUndo(layout.stateTypes stateType)
  {
    if (!demoModeOn && useSaveState)
    {
      gameLayout.stateType = stateType;
      if (stateType == layout.stateTypes.cardMove || stateType == layout.stateTypes.cardMoveFlip)
        gameLayout.numberOfMoves++;
      ++currentStateIndex;
      // drop any redo states past the new one
      if (currentStateIndex + 1 < numberOfStates)
      {
        if (houseOfCards)
        {
          for (int y = currentStateIndex + 1; y < numberOfStates; ++y)
            myPrefs.deletePref("house_state_" + Integer.toString(y));
        }
        else
        {
          for (int y = currentStateIndex + 1; y < numberOfStates; ++y)
            myPrefs.deletePref("state_" + Integer.toString(y));
        }
        myPrefs.flush();
      }
      numberOfStates = currentStateIndex + 1;
      redoType = layout.stateTypes.none;
      saveCurrentState(true);
      uiChanged = true;
      return;
    }
    determineScore();
  }

  private void deleteCurrentState()
  {
    classDeleteGameState(houseOfCards);
    numberOfStates = 0;
    currentStateIndex = -1;
    redoType = layout.stateTypes.none;
  }

  private void saveCurrentState(boolean saveLayout)
  {
    if (!gameHasBeenWon && !demoModeOn && useSaveState)
    {
      if (houseOfCards)
      {
        myPrefs.writeInt("house_num_states", numberOfStates);
        myPrefs.writeInt("house_current_state", currentStateIndex);
        curGameStateToStats(0.0, true, false, false);
        myPrefs.writeInt("house_stat_cur_cards", gameStats.currentCards);
        myPrefs.writeInt("house_stat_cur_moves", gameStats.currentMoves);
        myPrefs.writeDouble("house_stat_cur_time", gameStats.currentTime);
        if (saveLayout)
        {
          dataFile.reset();
          solState.writeStateLayout(dataFile, gameLayout);
          myPrefs.writeFileString("house_state_" + Integer.toString(currentStateIndex), dataFile);
          dataFile.reset();
        }
      }
      else
      {
        myPrefs.writeInt("num_states", numberOfStates);
        myPrefs.writeInt("current_state", currentStateIndex);
        curGameStateToStats(0.0, true, false, false);
        myPrefs.writeInt("stat_cur_cards", gameStats.currentCards);
        myPrefs.writeInt("stat_cur_moves", gameStats.currentMoves);
        myPrefs.writeDouble("stat_cur_time", gameStats.currentTime);
        if (saveLayout)
        {
          dataFile.reset();
          solState.writeStateLayout(dataFile, gameLayout);
          myPrefs.writeFileString("state_" + Integer.toString(currentStateIndex), dataFile);
          dataFile.reset();
        }
      }
      return;
    }
    determineScore();
  }

  private boolean loadCurrentState(int stateIndex, boolean reposition, boolean loadStats)
  {
    if (!useSaveState)
      return false;
    if (houseOfCards)
    {
      if (!myPrefs.readFileString("house_state_" + Integer.toString(stateIndex), dataFile))
        return false;
    }
    else if (!myPrefs.readFileString("state_" + Integer.toString(stateIndex), dataFile))
      return false;
    if (!solState.verifyDataFile(dataFile, gameLayout))
      return false;
    int numberOfMoves = gameLayout.numberOfMoves;
    if (!solState.readDataFile(dataFile, gameLayout))
      return false;
    // in pro mode the move count is kept across undo/redo
    if (getProMode())
      gameLayout.numberOfMoves = numberOfMoves;
    if (gameHasBeenWon)
      gameStats.currentTime = gameLayout.numberOfSeconds;
    gameLayout.repositionLayout(reposition);
    if (loadStats)
    {
      if (houseOfCards)
      {
        gameStats.currentCards = myPrefs.readInt("house_stat_cur_cards", 0);
        gameStats.currentMoves = myPrefs.readInt("house_stat_cur_moves", 0);
        gameStats.currentTime = myPrefs.readDouble("house_stat_cur_time", 0.0);
      }
      else
      {
        gameStats.currentCards = myPrefs.readInt("stat_cur_cards", 0);
        gameStats.currentMoves = myPrefs.readInt("stat_cur_moves", 0);
        gameStats.currentTime = myPrefs.readDouble("stat_cur_time", 0.0);
      }
      gameLayout.numberOfSeconds = gameStats.currentTime;
      if (getProMode())
        gameLayout.numberOfMoves = gameStats.currentMoves;
    }
    return true;
  }
}
