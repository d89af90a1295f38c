package app.solitaire;
import rendering.platform.myRandom;

public class solitaireGame {

	private enum soundEffects{newGame,shuffle,cardMove,cardFlip,gameWin,gameLose}
	public int invokeThisCard=-1;  //valueMaster of the card the demo should play next; -1 means any card
	private boolean demoDidSomething;
	private int demoMazeNumMoves; //number of demo moves in maze; limited to 200
	private card accordionPrevCard,accordionNextCard,accordionCard;
	public myRandom randomGen;
	public layout gameLayout;
	public double messyFactor;
	
	private boolean doDemoPlay (boolean foundationsOnly) {
		//foundationsOnly==true restricts the search to drops onto foundations
		
		if (gameLayout.customRule==layout.customRules.fifteens) return (doDemoPlayFifteens());
		if (gameLayout.customRule==layout.customRules.decade || gameLayout.customRule==layout.customRules.sevenUp) return (doDemoPlayDecade());
		if (gameLayout.customRule==layout.customRules.triplets) return (doDemoPlayTriplets());
		if (gameLayout.customRule==layout.customRules.maze && ++demoMazeNumMoves>=200) return(false);
		layout.dropTypes dTypes=layout.dropTypes.demoPlay;
		if (foundationsOnly) dTypes=layout.dropTypes.foundationOnly;
		pile moveTo=null;
		card moveCard=null;
		card destCard;
		pile movePile;
		pile destPile;
		int index;
		boolean gotException=false;
		int numEquivs=1;
		int moveWeight=-1;  //lower number means we will move!
		int newWeight;
		int numCardsInSequence;
		boolean mustMoveAce;
		for (int index1=0;index1<gameLayout.numberOfPiles;index1++) {
			movePile=gameLayout.pileArray[index1];
			if (gameLayout.customRule==layout.customRules.acesUp && gameLayout.acesUpCanDiscard(movePile,null)) {
				movePile.numCardsToDiscard=1;
				demoDidSomething=true;
				return(true);
				}
			if (movePile.pileType!=pile.pileTypes.foundation) {
				for (int ic3=0;ic3<movePile.numberOfCards;ic3++) {
					mustMoveAce=gameLayout.customRule==layout.customRules.theFort && !gameLayout.graceUsed && !movePile.cardArray[ic3].canMove && movePile.pileType==pile.pileTypes.tableau && ic3<movePile.numberOfCards-1;
					if ((movePile.cardArray[ic3].canMove || mustMoveAce) && (invokeThisCard==-1 || invokeThisCard==movePile.cardArray[ic3].valueMaster)) {
						destPile=gameLayout.findDropPile(movePile,ic3,dTypes);
						if (invokeThisCard==-1) {
							gotException=false;
							//a drop pile equal to the move pile means "don't move"
							if (destPile.indexWithinLayout!=movePile.indexWithinLayout || mustMoveAce) {
								if (((gameLayout.customRule==layout.customRules.pokerSolitaire || gameLayout.customRule==layout.customRules.cribbageSquare) && destPile.pileType==pile.pileTypes.tableau && destPile.numberOfCards!=0) || (gameLayout.fullSequences && ic3==0 && movePile.cardArray[ic3].cardRank==card.ranks.king && destPile.numberOfCards!=0)) destPile=movePile;  //in poker solitaire, cards can be dropped only on empty tableau piles; full sequences: only move kings to empty
								else if (gameLayout.fullSequences && ic3!=0 && movePile.cardArray[ic3].cardRank==card.ranks.king && destPile.numberOfCards==0) {
									//full sequences: a king from within a pile keeps its drop to an empty pile
								}
								else if (gameLayout.fullSequences && movePile.cardArray[ic3].cardRank==card.ranks.king && ic3!=0 && destPile.numberOfCards!=0 && movePile.cardArray[ic3-1].cardRank==card.ranks.ace && destPile.cardArray[destPile.numberOfCards-1].cardRank==card.ranks.ace) {
									//king on a stack of aces dropping onto a stack of aces: only move if all the aces in the stack can be reslotted
									if (ic3<=destPile.numberOfCards) destPile=movePile;
									}
								else if (destPile.pileType!=movePile.pileType && (destPile.rulePlayFrom!=movePile.rulePlayFrom || destPile.rulePlayTo!=movePile.rulePlayTo || destPile.buildRank!=movePile.buildRank || destPile.buildSuit!=movePile.buildSuit || destPile.buildEmpty!=movePile.buildEmpty)) {
									if (destPile.pileType==pile.pileTypes.foundation);  //drops to foundations are always kept
									else if (gameLayout.customRule==layout.customRules.brigade && destPile.pileType==pile.pileTypes.reserve) {
										if (movePile.numCardsInSequence(gameLayout.baseRank,gameLayout.numberOfSuits,false)>movePile.numberOfCards-ic3) destPile=movePile;
										}
									else if (destPile.numberOfCards==0 && movePile.buildEmpty==pile.buildEmptyTypes.any && destPile.buildEmpty==pile.buildEmptyTypes.any) {
										//any->any
										if (ic3==0) {
											boolean moveCanBuild=(movePile.buildRank !=pile.buildRankTypes.none || movePile.buildSuit !=pile.buildSuitTypes.none);
											if ((destPile.buildRank !=pile.buildRankTypes.none || destPile.buildSuit !=pile.buildSuitTypes.none) && !moveCanBuild); else destPile=movePile;  //whole pile only moves from an unbuildable pile to a buildable space
										} else {
											//any->any with ic3>0: don't break up a sequence that runs to the end of the pile
											if (movePile.numCardsInSequence(gameLayout.baseRank,gameLayout.numberOfSuits,false)>movePile.numberOfCards-ic3) destPile=movePile;
										}
									} else if (ic3==movePile.numberOfCards-1 && destPile.numberOfCards==0 && (((destPile.rulePlayTo==pile.playToTypes.anySingleCard && destPile.buildRank==pile.buildRankTypes.none && destPile.buildSuit==pile.buildSuitTypes.none)) || destPile.buildMaxCards==1) && (ic3==0 ?movePile.buildEmpty==pile.buildEmptyTypes.any || movePile.buildEmpty==pile.buildEmptyTypes.anySingleCard || movePile.buildEmpty==pile.buildEmptyTypes.anyForeign || (movePile.buildEmpty==pile.buildEmptyTypes.antibaseRank && movePile.cardArray[ic3].valueRank==gameLayout.antiBaseRank) || (movePile.buildEmpty==pile.buildEmptyTypes.baseRank && movePile.cardArray[ic3].valueRank==gameLayout.baseRank) :movePile.cardsAreInSequence(movePile.cardArray[ic3-1],movePile.cardArray[ic3],gameLayout.baseRank,gameLayout.numberOfSuits,false))) {
										//moving a single card to an empty single-card space gains nothing
										destPile=movePile;
									}
								}
								else if ((ic3!=0 || destPile.numberOfCards!=0 || gameLayout.customRule==layout.customRules.maze) && (gameLayout.customRule!=layout.customRules.blindPatience || destPile.numberOfCards==0 || destPile.cardArray[destPile.numberOfCards-1].isFaceUp || (ic3!=0 && movePile.cardArray[ic3-1].isFaceUp)) && (gameLayout.customRule!=layout.customRules.salicLaw || destPile.numberOfCards!=1 || destPile.cardArray[0].valueRank!=gameLayout.antiBaseRank || (ic3!=0 && movePile.cardArray[ic3-1].valueRank!=gameLayout.antiBaseRank))) {
									if ((gameLayout.customRule==layout.customRules.gaps || gameLayout.customRule==layout.customRules.montana) && movePile.cardArray[ic3].cardRank==card.ranks.deuce) {
										pile prevPile=gameLayout.pileArray[index1-1];  //in gaps and montana, a deuce is only moved if it is not already in line with the previous pile
										if (prevPile.locationX!=movePile.locationX && prevPile.locationY!=movePile.locationY) destPile=movePile;
									} else if (gameLayout.halfFoundations && movePile.buildWraps && ic3!=0 && movePile.pileType==pile.pileTypes.tableau && gameLayout.cardCanReachFoundation(movePile.cardArray[ic3-1], true)) {
										//exception: uncovering a card that can reach a half foundation gets top priority
										gotException=true;
									}
									else if (ic3!=0 && destPile.numberOfCards==0 && movePile.numCardsInSequence(gameLayout.baseRank,gameLayout.numberOfSuits,false)>movePile.numberOfCards-ic3) {
										//don't move part of a sequence that runs to the end of the pile into an empty pile
										destPile=movePile;
									} else if (ic3!=0 && (numCardsInSequence=movePile.numCardsInSequence(gameLayout.baseRank,gameLayout.numberOfSuits,true))>movePile.numberOfCards-ic3) {
										//moving up from within a sequence only pays if the sequence left behind is at least as long as the destination's
										if (gameLayout.fullSequences && destPile.cardsAreInSequence(destPile.cardArray[destPile.numberOfCards-1],movePile.cardArray[ic3],gameLayout.baseRank,gameLayout.numberOfSuits,destPile.rulePlayFrom==pile.playFromTypes.suitSequence)) {
											int destPile_numCards=destPile.numCardsInSequence(gameLayout.baseRank,gameLayout.numberOfSuits,true);
											if (numCardsInSequence-(movePile.numberOfCards-ic3)>=destPile_numCards) destPile=movePile;
											}
										else destPile=movePile;
									} else if ((movePile.rulePlayFrom==pile.playFromTypes.anyPlus && ic3!=0 && movePile.cardsAreInSequence(movePile.cardArray[ic3-1],movePile.cardArray[ic3],gameLayout.baseRank,gameLayout.numberOfSuits,false,true)) || ((movePile.rulePlayFrom==pile.playFromTypes.suitSequence && movePile.buildSuit!=pile.buildSuitTypes.sameSuit && ic3!=0 && destPile.numberOfCards!=0 && destPile.cardArray[destPile.numberOfCards-1].cardSuit!=movePile.cardArray[ic3].cardSuit) && movePile.numCardsInSequence(gameLayout.baseRank,gameLayout.numberOfSuits,false)>movePile.numberOfCards-ic3)) destPile=movePile;
								}
								else destPile=movePile;
							}
						}  //end if normal play
						else gotException=true;
						if (gameLayout.customRule==layout.customRules.leapfrog && destPile.numberOfCards!=0 && destPile.cardArray[destPile.numberOfCards-1].canMove && destPile.indexWithinLayout==movePile.indexWithinLayout && destPile.pileType==pile.pileTypes.tableau) {
							destPile.numCardsToDiscard=destPile.numberOfCards;
							return(true);
							}
						//staying in the same pile is only a move for a lone king in a sum-13 pile, for accordion, or for a forced move in the fort
						if (destPile.indexWithinLayout==movePile.indexWithinLayout && !((destPile.buildRank==pile.buildRankTypes.sum && destPile.buildSum==13 && movePile.cardArray[ic3].cardRank==card.ranks.king && ic3==destPile.numberOfCards-1) || gameLayout.customRule==layout.customRules.accordion || mustMoveAce)) continue;
						newWeight=20; //default, also for reserve
						if (gotException) newWeight=1;  //exceptions are always done
						else if (gameLayout.customRule==layout.customRules.crosswordEasy) {
							if (movePile.pileType==pile.pileTypes.stock && randomGen.randomInt(3)!=0) newWeight=10;
						}
						else if (movePile.pileType!=pile.pileTypes.tableau) {
							if (movePile.pileType==pile.pileTypes.reserve);  //reserve comes after the tableau moves
							else if (movePile.pileType==pile.pileTypes.waste) newWeight=30;  //waste below reserve
							else if (movePile.pileType==pile.pileTypes.stock) newWeight=40;
							else newWeight=50;
						}
						else newWeight=10;  //moving from tableau
						
						if (gameLayout.customRule==layout.customRules.laBelleLucie && ic3!=movePile.numberOfCards-1) newWeight=99;  //in la belle lucie, prefer moving the last card of a pile
						else if (mustMoveAce && !movePile.cardArray[ic3].canMove) newWeight=99+movePile.cardArray[ic3].valueRank;
						
						if (gameLayout.customRule==layout.customRules.brigade && destPile.pileType==pile.pileTypes.reserve) newWeight=99;
						if (gameLayout.customRule==layout.customRules.acesUp && moveCard!=null) {
							//prefer moving aces over anything else
							if (moveCard.valueRank != gameLayout.antiBaseRank && movePile.cardArray[ic3].valueRank == gameLayout.antiBaseRank) moveCard = null;
							else if (moveCard.valueRank == gameLayout.antiBaseRank && movePile.cardArray[ic3].valueRank != gameLayout.antiBaseRank) newWeight=99;
							}
						numEquivs++;
						if (moveCard==null || newWeight<moveWeight || (newWeight==moveWeight && randomGen.randomInt(numEquivs)==0)) {  //if tie, pick at random
							//record and remember the move
							moveTo=destPile;
							moveCard=movePile.cardArray[ic3];
							moveWeight=newWeight;
							}
						if (newWeight<50 && movePile.rulePlayFrom!=pile.playFromTypes.anySingleCard && !(gameLayout.halfFoundations && movePile.buildWraps)) break;  //skip the cards above a good move in this pile; except for halfFoundations && buildWraps
						continue;
						} //end we-can-process-card
					if (gameLayout.customRule==layout.customRules.blindPatience && ic3==movePile.numberOfCards-1) {
						//occasionally flip a face-down top card
						if (!movePile.cardArray[ic3].isFaceUp && movePile.flipDestination==pile.pileTypes.none && movePile.rulePlayFrom!=pile.playFromTypes.none && randomGen.randomInt(16)==0) {
							movePile.addCardToPile(movePile.removeCardFromPile(ic3,false),true,true,card.animationTypes.fancy);
							playSound(soundEffects.cardFlip,1.0);
							setTailbone(true);
							gameLayout.processStateChange();
							demoDidSomething=true;
							return(true);
							}
						}
					} //end for ic3
				}
			} //end for index1
		if (moveCard!=null) {
			movePile=gameLayout.pileArray[moveCard.indexOfPile];
			index=moveCard.indexWithinPile;
			boolean doTopUp=false;
			if (gameLayout.baseRank<0 && moveTo.pileType==pile.pileTypes.foundation) {
				gameLayout.setBaseRank(moveCard.cardRank,moveTo.buildRank==pile.buildRankTypes.downOne);
				if (gameLayout.customRule==layout.customRules.generals) doTopUp=true;
			}
			if (gameLayout.customRule==layout.customRules.accordion && moveTo.indexWithinLayout==movePile.indexWithinLayout) {
				destCard=gameLayout.findDropCard(moveCard,movePile,index,moveCard.locationX,moveCard.locationY,layout.dropTypes.demoPlay);
				if (destCard!=null) {
					moveCard=movePile.removeCardFromPile(index,true);
					moveTo.insertCard(moveCard,moveCard.isFaceUp,true,card.animationTypes.fancy,destCard.indexWithinPile,0.0);
					int p;  //find the discard pile
					for (p=0;p<gameLayout.numberOfPiles && gameLayout.pileArray[p].pileType!=pile.pileTypes.discard;p++);
					if (p<gameLayout.numberOfPiles) {
						if (destCard.indexWithinPile>1) accordionPrevCard=moveTo.cardArray[destCard.indexWithinPile-2];
						accordionNextCard=moveCard;
						accordionCard=moveTo.removeCardFromPile(destCard.indexWithinPile,true);
						gameLayout.pileArray[p].addCardToPile(accordionCard);
						accordionCard.setLocation(accordionNextCard.locationX+gameLayout.cardScale*(accordionNextCard.locationMessyX-accordionCard.locationMessyX)*messyFactor,accordionNextCard.locationY+gameLayout.cardScale*(accordionNextCard.locationMessyY-accordionCard.locationMessyY)*messyFactor,accordionNextCard.locationZ-gameLayout.cardScale*.005,accordionNextCard.angleX,accordionNextCard.angleY,accordionNextCard.angleZ+(accordionNextCard.angleMessyZ-accordionCard.angleMessyZ)*messyFactor,accordionCard.isFaceUp,card.animationTypes.drift);
						}
					}
				}
			else if (movePile.rulePlayFrom==pile.playFromTypes.anySingleCard) {
				moveCard=movePile.removeCardFromPile(index,true);
				moveTo.addCardToPile(moveCard,true,true,card.animationTypes.fancy);
				if (moveTo.buildRank == pile.buildRankTypes.sum || moveTo.buildRank == pile.buildRankTypes.same) {
					if ((moveTo.buildFromStock && movePile.pileType == pile.pileTypes.stock) || moveTo.numberOfCards < 2) {
						if (moveTo.buildRank==pile.buildRankTypes.sum && moveTo.buildSum==13 && moveCard.cardRank==card.ranks.king) moveTo.numCardsToDiscard=1;
						}
					else moveTo.numCardsToDiscard=2;
					}
				}
			else if (gameLayout.customRule==layout.customRules.laBelleLucie && !gameLayout.graceUsed && gameLayout.pileArray[0].redealsRemaining==0 && index!=movePile.numberOfCards-1) {
				//one-time grace move of a card from within a pile
				moveTo.addCardToPile(movePile.removeCardFromPile(index,true),true,true,card.animationTypes.fancy);
				gameLayout.graceUsed=true;
				}
			else if (gameLayout.customRule==layout.customRules.theFort && !gameLayout.graceUsed && !moveCard.canMove) {
				moveTo.addCardToPile(movePile.removeCardFromPile(index,true),true,true,card.animationTypes.fancy);
				gameLayout.graceUsed=true;
				}
			else if (gameLayout.customRule==layout.customRules.brigade && !gameLayout.graceUsed && moveTo.pileType==pile.pileTypes.reserve) {
				for (int i2=0;i2<moveTo.numberOfCards;i2++) {
					if (moveTo.cardArray[i2].valueRank==moveCard.valueRank+1) {
						card psrc=movePile.removeCardFromPile(index,true);
						moveTo.insertCard(psrc,psrc.isFaceUp,true,card.animationTypes.fancy,i2+1,0.0);
						gameLayout.graceUsed=true;
						break;
						}
					}
				}
			else {
				boolean crosswordHighCard=(gameLayout.customRule==layout.customRules.crossword && movePile.pileType==pile.pileTypes.stock && moveCard.isFaceUp && moveCard.valueRank>=10);
				if (gameLayout.customRule==layout.customRules.leapfrog && movePile.pileType==pile.pileTypes.tableau) transferCards(moveTo,movePile,0,card.animationTypes.fancy,crosswordHighCard);
				else transferCards(moveTo,movePile,index,card.animationTypes.fancy,crosswordHighCard);
				if (moveTo.pileType==pile.pileTypes.waste) gameLayout.topWasteIsFromStock=(movePile.pileType==pile.pileTypes.stock);
				else if (movePile.pileType==pile.pileTypes.waste) gameLayout.topWasteIsFromStock=false;
				if (gameLayout.customRule==layout.customRules.gaps || gameLayout.customRule==layout.customRules.montana) movePile.addCardToPile(moveTo.removeCardFromPile(0,false),false,false,card.animationTypes.none);  //the gap moves back to where the card came from
				card tcard=moveTo.cardArray[moveTo.numberOfCards-1];
				if (moveTo.indexWithinLayout!=movePile.indexWithinLayout && (moveTo.buildRank== pile.buildRankTypes.sum || moveTo.buildRank== pile.buildRankTypes.same) && gameLayout.customRule!= layout.customRules.aboveAndBelow && gameLayout.customRule!= layout.customRules.kingsWay && gameLayout.customRule!= layout.customRules.britishSquare)
					if ( (moveTo.buildFromStock && movePile.pileType == pile.pileTypes.stock) || moveTo.numberOfCards < 2) {
						if (moveTo.buildRank== pile.buildRankTypes.sum && moveTo.buildSum==13 && tcard.cardRank== card.ranks.king) moveTo.numCardsToDiscard=1;
						}
					else moveTo.numCardsToDiscard=2;
				else if (moveTo.indexWithinLayout==movePile.indexWithinLayout && (moveTo.buildRank== pile.buildRankTypes.sum && moveTo.buildSum==13) && tcard.cardRank== card.ranks.king) { moveCard.setLocation(); moveTo.numCardsToDiscard=1; }
				fissionSplitPile(movePile.indexWithinLayout);
				}
			if (gameLayout.customRule==layout.customRules.interregnum && moveTo.pileType==pile.pileTypes.foundation && moveTo.numberOfCards==13) moveTo.addCardToPile(moveTo.removeCardFromPile(0,false),true,true,card.animationTypes.fancy);
			if (gameLayout.customRule==layout.customRules.leapfrog && moveTo.indexWithinLayout!=movePile.indexWithinLayout && movePile.pileType==pile.pileTypes.tableau) {
				//discard every pile jumped over on the 5-wide grid
				int srcY=(movePile.indexWithinLayout-2)/5, srcX=(movePile.indexWithinLayout-2)-srcY*5, destY=(moveTo.indexWithinLayout-2)/5, destX=(moveTo.indexWithinLayout-2)-destY*5;
				while (srcY!=destY || srcX!=destX) {
					int pindex2=srcY*5+srcX+2;
					gameLayout.pileArray[pindex2].numCardsToDiscard=gameLayout.pileArray[pindex2].numberOfCards;
					if (srcY!=destY) srcY+=(srcY<destY?1:-1);
					if (srcX!=destX) srcX+=(srcX<destX?1:-1);
					}
				}
			if (gameLayout.customRule==layout.customRules.windmill && moveTo.indexWithinLayout!=movePile.indexWithinLayout) {
				if (movePile.pileType==pile.pileTypes.foundation && moveTo.pileType==pile.pileTypes.foundation) moveTo.didWindmill=true;
				else moveTo.didWindmill=false;
				}
			if (doTopUp) gameLayout.doTopUp(null,false);
			playSound(soundEffects.cardMove,1.0);
			setTailbone(true);
			gameLayout.processStateChange();
			demoDidSomething=true;
			return(true);
			}
		if (!foundationsOnly) {
			index=invokeStock(null,null,demoDidSomething,false);
			if (index>0) {
				if (index==1) demoDidSomething=true;
				else if (index==3) {
					demoDidSomething=false;
					if (gameLayout.stockIndex1>=0 && gameLayout.pileArray[gameLayout.stockIndex1].redealType==pile.redealTypes.shiftTopToBottom && gameLayout.pileArray[gameLayout.stockIndex1].redealNum==0 && !gameLayout.doneShifting) demoDidSomething=true;  //keep going while shifting the stock
					}
				return(true);
				}
			}
		if (!foundationsOnly) {
			return(doDemoPlay(true));
			}
		else return(false);
		}

}
