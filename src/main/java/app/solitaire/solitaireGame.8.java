package app.solitaire;
import rendering.model.mdlText;
import rendering.platform.myRandom;

public class solitaireGame {

  // rank order in which the fifteens demo tries cards
  private static int[] kFifteensDemoRankOrder =
    { 7, 9, 8, 6, 5, 4, 3, 2, 1, 10, 11, 12, 13 };

  private boolean messageIsGeneric;

  private double messageTimeRemaining;

  // cards chosen for the current demo play, terminated by -1
  private int[] demoFifteensCards = new int[8];

  private mdlText messageModel;  // alert model used to display messages across the center of the game window

  public layout gameLayout;

  private enum soundEffects {
    newGame,
    shuffle,
    cardMove,
    cardFlip,
    gameWin,
    gameLose
  }

  private boolean doDemoPlayFifteens() {
    boolean promptTimeSucceeded;

    int i, j, k, p1, p2, p3, p4, p5, p6;
    int sumAccumulator;
    int ranksArray[];
    int suitsArray[];
    int masterCardArray[];
    String demoPictureCardStrings[];

    messageIsGeneric = false;

    // if cards are already chosen, highlight the next one or discard them all
    if(demoFifteensCards[0] != -1) {
      gameLayout.selectedCard1 = 0;
      for(i = 0; demoFifteensCards[i] != -1 && gameLayout.cardArray[demoFifteensCards[i]].isHilighted;
        i++);
      if(demoFifteensCards[i] == -1) {
        messageTimeRemaining = 2.0;
        for(j = 0; demoFifteensCards[j] != -1; j++)
          gameLayout.pileArray[gameLayout.cardArray[demoFifteensCards[j]].indexOfPile]
            .numCardsToDiscard = gameLayout.pileArray[gameLayout.cardArray[demoFifteensCards[j]].indexOfPile].numberOfCards;
        for(j = 0; j < 8; j++) demoFifteensCards[j] = -1;
        promptTimeSucceeded = true;
      } else {
        sumAccumulator = 0;
        for(j = 0; demoFifteensCards[j] != -1 && gameLayout.cardArray[demoFifteensCards[j]].isHilighted; j++)
          sumAccumulator += gameLayout.cardArray[demoFifteensCards[j]].valueRank + 1;
        gameLayout.cardArray[demoFifteensCards[j]].isHilighted = true;

        // update the card location and issue a card move sound effect
        gameLayout.cardArray[demoFifteensCards[j]].setLocation();
        playSound(soundEffects.cardMove, 1.0);

        // sets of tens or face cards show a count instead of a running sum
        demoPictureCardStrings = new String[] { "10x", "Jx", "Qx", "Kx" };
        if(gameLayout.cardArray[demoFifteensCards[0]].valueRank >= 9) {
          messageModel.setText(demoPictureCardStrings[gameLayout.cardArray[demoFifteensCards[j]].valueRank - 9] +
            Integer.toString(j + 1));
        } else {
          messageModel.setText(Integer.toString(sumAccumulator + gameLayout.cardArray[demoFifteensCards[j]].valueRank + 1));
        }
        messageTimeRemaining = 999999.0;
        promptTimeSucceeded = true;
      }
    } else {
      // else, need to search for a play option
      // pick a card/cards to play

      // first, play all four cards of a ten or face rank if they are all in the tableau
      for(j = 9; j < 13; j++) {
        for(i = 0; i < 4; i++) {
          demoFifteensCards[i] = card.convertValuesToMaster(0, i, j);
          if(gameLayout.pileArray[gameLayout.cardArray[demoFifteensCards[i]].indexOfPile].pileType !=
            pile.pileTypes.tableau) // not all four are in the tableau
            break;
        }
        if(i == 4) {  // all four found, so play them
          return doDemoPlayFifteens();
        }
      }
      // gather set of playable tableau cards in the order of kFifteensDemoRankOrder
      ranksArray = new int[52];
      suitsArray = new int[52];
      masterCardArray = new int[52];
      for(j = k = 0; k < 13; k++) {
        for(i = 0; i < 4; i++) {
          ranksArray[j] = kFifteensDemoRankOrder[k];
          suitsArray[j] = i;
          masterCardArray[j] = card.convertValuesToMaster(0, suitsArray[j], ranksArray[j] - 1);
          if(gameLayout.pileArray[gameLayout.cardArray[masterCardArray[j]].indexOfPile].pileType ==
            pile.pileTypes.tableau) {
            if(ranksArray[j] >= 10) ranksArray[j] = 16; // tens and face cards never count toward fifteen
            j++;
          }
        }
      }
      // brute-force search for a set of cards summing to fifteen
      for(p1 = 0; p1 < j; p1++) {
        demoFifteensCards[0] = masterCardArray[p1];
        for(p2 = p1 + 1; p2 < j; p2++) {
          demoFifteensCards[1] = masterCardArray[p2];
          if(ranksArray[p1] + ranksArray[p2] == 15) {
            demoFifteensCards[2] = -1;
            return doDemoPlayFifteens();
          }
          for(p3 = p2 + 1; p3 < j; p3++) {
            demoFifteensCards[2] = masterCardArray[p3];
            if(ranksArray[p1] + ranksArray[p2] + ranksArray[p3] == 15) {
              demoFifteensCards[3] = -1;
              return doDemoPlayFifteens();
            }
            for(p4 = p3 + 1; p4 < j; p4++) {
              demoFifteensCards[3] = masterCardArray[p4];
              if(ranksArray[p1] + ranksArray[p2] + ranksArray[p3] + ranksArray[p4] == 15) {
                demoFifteensCards[4] = -1;
                return doDemoPlayFifteens();
              }
              for(p5 = p4 + 1; p5 < j; p5++) {
                demoFifteensCards[4] = masterCardArray[p5];
                if(ranksArray[p1] + ranksArray[p2] + ranksArray[p3] + ranksArray[p4] + ranksArray[p5] ==
                  15) {
                  demoFifteensCards[5] = -1;
                  return doDemoPlayFifteens();
                }
                if(j == 6) {
                  for(p6 = p5 + 1; p6 < j; p6++) {
                    demoFifteensCards[5] = masterCardArray[p6];
                    if(ranksArray[p1] + ranksArray[p2] + ranksArray[p3] + ranksArray[p4] + ranksArray[p5] +
                      ranksArray[p6] == 15) {
                      demoFifteensCards[6] = -1;
                      return doDemoPlayFifteens();
                    }
                  }
                }
              }
            }
          }
        }
      }
      promptTimeSucceeded = false;
    }
    return promptTimeSucceeded;
  }

  private boolean doDemoPlayTriplets() {
    int i, j, m, p1, p2, p3;
    int locationCardMasters[];
    boolean promptTimeSucceeded;

    promptTimeSucceeded = true;

    if(demoFifteensCards[0] != -1) {
      // highlight the next chosen card
      for(i = 0; demoFifteensCards[i] != -1 && gameLayout.cardArray[demoFifteensCards[i]].isHilighted;
        i++);
      if(demoFifteensCards[i] == -1) { // discard the chosen cards and clear list
        for(j = 0; demoFifteensCards[j] != -1; j++) {
          gameLayout.pileArray[gameLayout.cardArray[demoFifteensCards[j]].indexOfPile]
            .numCardsToDiscard = 1;
        }
        for(j = 0; j < 8; j++) demoFifteensCards[j] = -1;
        promptTimeSucceeded = true;
      } else {
        gameLayout.cardArray[demoFifteensCards[i]].isHilighted = true;

        // update the card location and issue a card move sound effect
        gameLayout.cardArray[demoFifteensCards[i]].setLocation();
        playSound(soundEffects.cardMove, 1.0);
        promptTimeSucceeded = true;
      }
    } else {
      // else, need to search for a play option
      // top cards of the non-empty tableau piles, -1 elsewhere
      locationCardMasters = new int[gameLayout.numberOfPiles];
      for(i = m = 0; i < gameLayout.numberOfPiles; i++) {
        locationCardMasters[i] = -1;
        if(gameLayout.pileArray[i].pileType == pile.pileTypes.tableau &&
          gameLayout.pileArray[i].numberOfCards != 0) {
          locationCardMasters[i] = gameLayout.pileArray[i].cardArray[gameLayout.pileArray[i]
            .numberOfCards - 1].valueMaster;
        }
      }
      // brute-force search for valid plays
      for(p1 = 0; p1 < locationCardMasters.length - 2; p1++) {
        if(locationCardMasters[p1] == -1) continue;
        for(p2 = p1 + 1; p2 < locationCardMasters.length - 1; p2++) {
          if(locationCardMasters[p2] == -1) continue;
          for(p3 = p2 + 1; p3 < locationCardMasters.length; p3++) {
            if(locationCardMasters[p3] == -1) continue;
            int r1 = gameLayout.cardArray[locationCardMasters[p1]].valueRank;
            int r2 = gameLayout.cardArray[locationCardMasters[p2]].valueRank;
            int r3 = gameLayout.cardArray[locationCardMasters[p3]].valueRank;
            if(r3 != -1 && r1 != r2 && r1 != r3 && r2 != r3) { // skip sets with repeated ranks
              // sort so r1 is the highest rank, r2 the lowest and r3 the middle
              if(r3 < r2) {
                i = r3;
                r3 = r2;
                r2 = i;
              }
              if(r2 >= r1) {
                i = r2;
                r2 = r1;
                r1 = i;
              }
              if(r3 >= r1) {
                i = r3;
                r3 = r1;
                r1 = i;
              }
              // valid when the three ranks are consecutive, ace and king counting as neighbours
              if(r2 == 0 && r1 == 12) {
                if(r3 != 1 && r3 != 11) {
                  r1 = -1;
                }
              } else {
                r2 += 2;
                if(r1 != r2) {
                  r1 = -1;
                }
              }
              if(r1 != -1) {
                m++;
                if(myRandom.classRandomInt(m) == 0) { // random selection among matches
                  demoFifteensCards[0] = locationCardMasters[p1];
                  demoFifteensCards[1] = locationCardMasters[p2];
                  demoFifteensCards[2] = locationCardMasters[p3];
                }
              }
            }
          }
        }
      }
      // m is number of matching triplets
      if(m != 0) {
        promptTimeSucceeded = doDemoPlayTriplets();
      } else
        promptTimeSucceeded = false;
    }
    return promptTimeSucceeded;
  }
}
