package app.solitaire;

//============================================================================================
public class layout
//============================================================================================
{
	public int numberOfDecks;
	public int numberOfSuits;
	public int baseRank;
	public boolean noAutoPlay;
	public boolean tableauHasEmpty;
	public boolean halfFoundations;
	public int numberOfPiles;
	public int numberOfCards;
	public pile[] pileArray = new pile[76];
	public card[] cardArray = new card[208];
	public boolean noMoreTopUp;
	public int foundationIndex1; // first pile that's a foundation
	public int foundationIndex2; // last pile that's a foundation
	public int stockIndex1; // index of the stock pile
	private boolean favorLongestPile;
	private boolean favorFromReserve;
	public customRules customRule;
	private double autoPlayTime; // wait before doing another auto play
	private boolean twoFoundationSets;
	private int[] deadZoneLo = new int[4];
	private int[] deadZoneHi = new int[4];

	//--------------------------------------------------------------------------------------------------------------------
	public enum dropTypes
	//--------------------------------------------------------------------------------------------------------------------
	{
		any,
		closest,
		autoMove,
		demoPlay,
		autoFoundation,
		foundationOnly,

		max;
	}

	//--------------------------------------------------------------------------------------------------------------------
	public pile findDropPile(pile dragPile, int startingIndex, dropTypes purpose)
	//--------------------------------------------------------------------------------------------------------------------
	{
		return findDropPile(dragPile, startingIndex, dragPile, 0, purpose);
	}

	//--------------------------------------------------------------------------------------------------------------------
	public boolean cardCanReachFoundation(card cardToMove, boolean checkDeadZone)
	//--------------------------------------------------------------------------------------------------------------------
	{
		boolean emptyBaseFound = false;
		boolean emptyAntibaseFound = false;

		int rankToMove = card.normalizeRankValue(cardToMove.valueRank, baseRank);

		if (halfFoundations)
		{
			int foundationToCheck = this.foundationIndex1 + cardToMove.valueSuit;

			if (foundationToCheck < this.numberOfPiles && pileArray[foundationToCheck].buildWraps && pileArray[foundationToCheck].pileType == pile.pileTypes.foundation)
			{
				if (pileArray[foundationToCheck].numberOfCards >= 13) rankToMove += 13;
			}
		}

		boolean specialDeadZone;

		if (checkDeadZone && numberOfDecks == 2 && (halfFoundations || twoFoundationSets))
		{
			specialDeadZone = true;
		}
		else
		{
			specialDeadZone = false;
		}

		if (this.foundationIndex1 >= 0)
		{
			for (int i = this.foundationIndex1; i <= this.foundationIndex2; i++)
			{
				pile pileToCheck = pileArray[i];

				if (pileToCheck.pileType != pile.pileTypes.foundation) continue;

				if (pileToCheck.numberOfCards == 0)
				{
					if (pileToCheck.buildEmpty == pile.buildEmptyTypes.baseRank && rankToMove == 0)
					{
						if (specialDeadZone)
							emptyBaseFound = true;
						else
							return true;
					}

					if (pileToCheck.buildEmpty == pile.buildEmptyTypes.antibaseRank && rankToMove == 13 - 1)
					{
						if (specialDeadZone)
							emptyAntibaseFound = true;
						else
							return true;
					}
				}
				else
				{
					if (pileToCheck.cardsAreInSequence(pileToCheck.cardArray[pileToCheck.numberOfCards - 1], cardToMove, baseRank, numberOfSuits, false))
					{
						if (!checkDeadZone)
							return true;

						if (rankToMove <= deadZoneLo[cardToMove.valueSuit] && rankToMove >= deadZoneHi[cardToMove.valueSuit])
							return true;
					}

					if (specialDeadZone && pileToCheck.buildEmpty == pile.buildEmptyTypes.baseRank && rankToMove == 0)
					{
						if (cardToMove.cardSuit == pileToCheck.cardArray[0].cardSuit) return false; // only one of each suit in special dead zone rule
					}

					if (specialDeadZone && pileToCheck.buildEmpty == pile.buildEmptyTypes.antibaseRank && (rankToMove == (13 - 1)))
					{
						if (cardToMove.cardSuit == pileToCheck.cardArray[0].cardSuit) return false; // only one of each suit in special dead zone rule
					}
				}
			}
		}

		if (rankToMove == 0 && emptyBaseFound) return true;

		if (rankToMove == (13 - 1) && emptyAntibaseFound) return true;

		return false;
	}

	//--------------------------------------------------------------------------------------------------------------------
	public boolean acesUpCanDiscard(pile fromPile, pile toPile)
	//--------------------------------------------------------------------------------------------------------------------
	{
		card checkCard;

		if (customRule != layout.customRules.acesUp) return false;

		if (fromPile.pileType != pile.pileTypes.tableau) return false;

		if (fromPile.numberOfCards == 0) return false;

		checkCard = fromPile.cardArray[fromPile.numberOfCards - 1];

		card.suits matchSuit = checkCard.cardSuit;
		int cardRank = card.normalizeRankValue(checkCard.valueRank, baseRank);
		int toPileIndex = -1;

		if (toPile != null) toPileIndex = toPile.indexWithinLayout;

		for (int i = 0; i < numberOfPiles; i++)
		{
			pile checkPile = pileArray[i];

			if (checkPile.pileType != pile.pileTypes.tableau) continue;

			if (checkPile.numberOfCards == 0) continue;

			if (checkPile.indexWithinLayout == toPileIndex) continue;

			checkCard = checkPile.cardArray[checkPile.numberOfCards - 1];

			if (checkCard.cardSuit != matchSuit) continue;

			if (card.normalizeRankValue(checkCard.valueRank, baseRank) > cardRank) return true;
		}

		return false;
	}

	//--------------------------------------------------------------------------------------------------------------------
	public boolean doTopUp(pile incomingPile, boolean fromShakeEffect)
	//--------------------------------------------------------------------------------------------------------------------
	{
		card checkCard;
		double animationDelay = 0.0;
		int cardsToAdd;

		if (customRule == layout.customRules.slyFox)
		{
			if (noMoreTopUp) return false;
		}

		boolean forceTopUp = false;
		pile sourcePile2 = null;
		boolean reverseRestack = false;
		pile topUpPile;

		if (incomingPile != null)
			topUpPile = incomingPile;
		else
		{
			topUpPile = pileArray[0];
			forceTopUp = true;
		}

		if ((customRule == layout.customRules.octave || customRule == layout.customRules.limited) && topUpPile.topUpDestination == pile.pileTypes.reserve)
		{
			if (pileArray[0].redealsRemaining > 0)
				return false;
		}

		if (baseRank < 0 && (customRule == layout.customRules.queenOfItaly || customRule == layout.customRules.generals)) return false;

		pile sourcePile1 = topUpPile; // pile the cards are currently taken from

		if (customRule == layout.customRules.indian)
		{
			if (topUpPile.redealsRemaining == 0) return false;

			reverseRestack = false;
		}
		else if (topUpPile.topUpAuto && topUpPile.pileType == pile.pileTypes.stock && topUpPile.topUpDestination != pile.pileTypes.waste)
		{
			if (topUpPile.indexWithinLayout < numberOfPiles - 1 && pileArray[topUpPile.indexWithinLayout + 1].pileType == pile.pileTypes.waste && pileArray[topUpPile.indexWithinLayout + 1].numberOfCards != 0)
			{
				sourcePile1 = pileArray[topUpPile.indexWithinLayout + 1];

				if (sourcePile1.rulePlayTo != pile.playToTypes.none && sourcePile1.buildSuit != pile.buildSuitTypes.none && sourcePile1.buildRank != pile.buildRankTypes.none)
				{
					reverseRestack = true;

					if (topUpPile.numberOfCards != 0)
					{
						sourcePile2 = sourcePile1; // waste is used once the stock runs out
						sourcePile1 = topUpPile;
					}
				}
			}
		}

		if (topUpPile.topUpDestination == pile.pileTypes.none && forceTopUp == false) return false;

		if (sourcePile1.numberOfCards == 0 && !fromShakeEffect) return false;

		int iterations = topUpPile.topUpNum;

		if (iterations == 0 || topUpPile.topUpEmpty) iterations = 1;

		boolean didTopUp = false;

		for (int i = 0; i < iterations; i++)
		{
			for (int j = 0; j < numberOfPiles; j++)
			{
				pile pileToCheck = pileArray[j];

				boolean sameAsDragPile = pileToCheck.indexWithinLayout == topUpPile.indexWithinLayout;
				boolean forceFill = false;

				if (sameAsDragPile == false)
				{
					if (pileToCheck.pileType == topUpPile.topUpDestination) forceFill = true;

					if (customRule == layout.customRules.senate && pileToCheck.pileType == pile.pileTypes.tableau) forceFill = true;

					if (customRule == layout.customRules.czarina && pileToCheck.pileType == pile.pileTypes.waste && topUpPile.redealsRemaining == 0) forceFill = true;

					if (forceTopUp == true && pileToCheck.pileType == pile.pileTypes.tableau) forceFill = true;
				}

				if (sameAsDragPile == false && forceFill == true)
				{
					boolean fillThisPile = false;

					if (pileToCheck.numberOfCards < (topUpPile.topUpEmpty ? 1 : iterations)) fillThisPile = true;

					if (fillThisPile && fromShakeEffect)
					{
						return true;
					}

					if (fillThisPile)
					{
						if (pileToCheck.spreadType == pile.spreadTypes.spreadRecent && i == 0) pileToCheck.spreadRecentStart = pileToCheck.numberOfCards;

						if (topUpPile.topUpNum == 0 && !forceTopUp)
						{
							for (int k = 0; k < pileToCheck.numDealEntries; k++)
							{
								if (sourcePile1.numberOfCards == 0) break;

								if ((pileToCheck.dealEntryType[k] == pile.dealCardTypes.faceUp) || (pileToCheck.dealEntryType[k] == pile.dealCardTypes.faceDown))
								{
									boolean keepFaceDown = pileToCheck.dealEntryType[k] == pile.dealCardTypes.faceDown;

									cardsToAdd = pileToCheck.dealEntryValue[k];

									for (int ss = 0; ss < cardsToAdd; ss++)
									{
										if (reverseRestack && sourcePile1.pileType == pile.pileTypes.waste)
											checkCard = sourcePile1.removeCardFromPile(0, false);
										else
											checkCard = sourcePile1.removeCardFromPile(sourcePile1.numberOfCards - 1, false);

										pileToCheck.addCardToPile(checkCard, !keepFaceDown, false, card.animationTypes.toBeContinued, null, animationDelay);

										if (sourcePile1.indexWithinLayout != topUpPile.indexWithinLayout && sourcePile1.numberOfCards == 0) sourcePile1 = topUpPile; // switch back to the top-up pile

										if (sourcePile1.numberOfCards == 0) break;
									}
								}
							}
						}
						else
						{
							if (sourcePile1.numberOfCards != 0)
							{
								cardsToAdd = 1;

								if (topUpPile.topUpEmpty) cardsToAdd = topUpPile.topUpNum;

								if (cardsToAdd > sourcePile1.numberOfCards) cardsToAdd = sourcePile1.numberOfCards;

								for (int ss = 0; ss < cardsToAdd; ss++)
								{
									if (reverseRestack && sourcePile1.pileType == pile.pileTypes.waste)
										checkCard = sourcePile1.removeCardFromPile(0, false);
									else
										checkCard = sourcePile1.removeCardFromPile(sourcePile1.numberOfCards - 1, false);

									pileToCheck.addCardToPile(checkCard, true, false, card.animationTypes.toBeContinued, null, animationDelay);

									if (sourcePile1.indexWithinLayout != topUpPile.indexWithinLayout && sourcePile1.numberOfCards == 0)
										sourcePile1 = topUpPile; // switch back to the top-up pile
									else if (sourcePile1.numberOfCards == 0 && sourcePile2 != null)
									{
										sourcePile1 = sourcePile2;
										sourcePile2 = null;
									}

									if (topUpPile.topUpEmpty) animationDelay += 0.18;
								}
							}
						}

						if (pileToCheck.numberOfCards == topUpPile.topUpNum || topUpPile.topUpNum == 0 || sourcePile1.numberOfCards == 0) sourcePile1.calculateSpread(true);

						didTopUp = true;
					}
				}
			}
			animationDelay += 0.18;
		}

		if (didTopUp && !fromShakeEffect && customRule == layout.customRules.czarina)
		{
			if (topUpPile.redealsRemaining == 0) doTopUp(topUpPile, fromShakeEffect);
		}

		if (didTopUp) calculateSpread(true);

		return didTopUp;
	}

	//--------------------------------------------------------------------------------------------------------------------
	public boolean doAutoTopUp()
	//--------------------------------------------------------------------------------------------------------------------
	{
		if (customRule == layout.customRules.headsAndTails) return doTopUpHeadsAndTails();

		if (customRule == layout.customRules.slyFox)
		{
			if (noMoreTopUp) return false;
		}

		boolean didTopUp = false;

		for (int i = 0; i < numberOfPiles; i++)
		{
			pile pileToCheck = pileArray[i];

			if (pileToCheck.topUpAuto)
			{
				if (pileToCheck.topUpDestination == pile.pileTypes.none) continue;

				if (doTopUp(pileToCheck, false)) didTopUp = true;
			}
		}

		return didTopUp;
	}

	//--------------------------------------------------------------------------------------------------------------------
	public int doAutoPlay(double timeDelta, boolean checkMoves, boolean quietMode)
	//--------------------------------------------------------------------------------------------------------------------
	{
		pile sourcePile;
		card.animationTypes anm = card.animationTypes.fancy;

		if (customRule == layout.customRules.gaps) return 0;

		if (customRule == layout.customRules.montana) return 0;

		if (timeDelta == -1)
		{
			autoPlayTime = 0.2;
			return 0;
		}

		if (autoPlayTime > 0 && (autoPlayTime -= timeDelta) > 0)
			return 0;

		if (quietMode == true && customRule != layout.customRules.blindPatience && customRule != layout.customRules.grandDuchess)
		{
			// ---------------- first, flip face down cards ----------------

			for (int i = 0; i < numberOfPiles; i++)
			{
				sourcePile = pileArray[i];

				pile.pileTypes flipDestination;
				pile.playFromTypes flipSource;

				if (sourcePile.flipDestination == pile.pileTypes.waste && stockIndex1 >= 0 && pileArray[stockIndex1].redealsRemaining == 0 &&
						(customRule == layout.customRules.octave || customRule == layout.customRules.limited || customRule == layout.customRules.indian || customRule == layout.customRules.generals || customRule == layout.customRules.emperor || customRule == layout.customRules.czarina))
				{
					// these rules don't auto-flip to the waste once the stock has no redeals left
					flipDestination = pile.pileTypes.none;
					flipSource = pile.playFromTypes.topCard;
				}
				else if (customRule == layout.customRules.missingLink && sourcePile.pileType == pile.pileTypes.reserve && stockIndex1 >= 0 && pileArray[stockIndex1].numberOfCards != 0)
				{
					flipDestination = pile.pileTypes.none;
					flipSource = pile.playFromTypes.none;
				}
				else if (customRule == layout.customRules.pokerSolitaire && !tableauHasEmpty)
				{
					flipDestination = pile.pileTypes.none;
					flipSource = pile.playFromTypes.none;
				}
				else
				{
					flipDestination = sourcePile.flipDestination;
					flipSource = sourcePile.rulePlayFrom;
				}
				// overlapped piles and Crossword Easy reserves are never flipped automatically
				if (sourcePile.overlapPile1 != null) if (sourcePile.overlapPile1.numberOfCards != 0) flipDestination = pile.pileTypes.max;

				if (sourcePile.overlapPile2 != null) if (sourcePile.overlapPile2.numberOfCards != 0) flipDestination = pile.pileTypes.max;

				if (customRule == layout.customRules.crosswordEasy)
				{
					if (sourcePile.pileType == pile.pileTypes.reserve) flipDestination = pile.pileTypes.max;
				}

				if (sourcePile.numberOfCards == 0) continue;

				if (flipDestination == pile.pileTypes.none) continue;

				if (flipSource == pile.playFromTypes.none) continue;

				if (sourcePile.cardArray[sourcePile.numberOfCards - 1].isFaceUp) continue;

				if (sourcePile.cardArray[sourcePile.numberOfCards - 1].isAnimating(true)) return 0;

				sourcePile.addCardToPile(sourcePile.removeCardFromPile(sourcePile.numberOfCards - 1, false), true, true, card.animationTypes.fancy);

				processStateChange();

				autoPlayTime += 0.2;

				return -1;
			}
		}
		// ------------- last, check for autoplay moves to foundation -----------------
		if (checkMoves && noAutoPlay == false)
		{
			pile foundSourcePile = null;
			pile foundDestPile = null;
			card foundCardToMove;
			int foundRequiredSpace = 0;
			int foundCardsTransferred = -1;
			int foundFaceUpCardsCount = 0;
			int foundTiedCards = 1;

			int sourcePileIndex;

			for (int i = 0; i < numberOfCards; i++)
			{
				foundCardToMove = cardArray[i];

				sourcePile = pileArray[foundCardToMove.indexOfPile];

				boolean canMakeMove = false;

				if (foundCardToMove.canMove && !foundCardToMove.isAnimating(true)) canMakeMove = true;

				for (sourcePileIndex = foundCardToMove.indexWithinPile + 1; canMakeMove && sourcePileIndex < sourcePile.numberOfCards; sourcePileIndex++)
				{
					if (sourcePile.cardArray[sourcePileIndex].isAnimating(true)) canMakeMove = false;
				}

				if (!canMakeMove) continue;

				pile checkDestPile = findDropPile(sourcePile, foundCardToMove.indexWithinPile, dropTypes.autoFoundation);

				if (checkDestPile.indexWithinLayout == sourcePile.indexWithinLayout) continue;

				int checkCardsTransferred;

				if (this.favorLongestPile)
					checkCardsTransferred = sourcePile.numberOfCards;
				else
					checkCardsTransferred = sourcePile.numCardsInSequence(baseRank, numberOfSuits, true);

				if (favorFromReserve && (foundSourcePile != null))
				{
					if (sourcePile.pileType == pile.pileTypes.reserve && foundSourcePile.pileType != pile.pileTypes.reserve) checkCardsTransferred = foundCardsTransferred + 1;

					if (sourcePile.pileType != pile.pileTypes.reserve && foundSourcePile.pileType == pile.pileTypes.reserve) checkCardsTransferred = foundCardsTransferred - 1;
				}

				if (checkCardsTransferred > foundCardsTransferred)
				{
					foundFaceUpCardsCount = sourcePile.numCardsFaceUp();
					foundCardsTransferred = checkCardsTransferred;
					foundTiedCards = 1; // reset
					foundDestPile = checkDestPile;
					foundRequiredSpace = foundCardToMove.indexWithinPile;
					foundSourcePile = sourcePile;
				}
				else if (checkCardsTransferred == foundCardsTransferred)
				{
					foundTiedCards++;

					boolean useTiedCardAsDefault = false;

					int checkFaceUpCount = sourcePile.numCardsFaceUp();

					if (checkFaceUpCount < foundFaceUpCardsCount || (checkFaceUpCount == foundFaceUpCardsCount && randomInt(foundTiedCards) == 0))
					{
						foundTiedCards = 1; // reset
						useTiedCardAsDefault = true;
					}
					else if (checkFaceUpCount == foundFaceUpCardsCount && randomInt(foundTiedCards) == 0)
					{
						useTiedCardAsDefault = true;
					}

					if (useTiedCardAsDefault)
					{
						foundFaceUpCardsCount = checkFaceUpCount;
						foundCardsTransferred = checkCardsTransferred;
						foundDestPile = checkDestPile;
						foundRequiredSpace = foundCardToMove.indexWithinPile;
						foundSourcePile = sourcePile;
					}
				}
				else if (checkCardsTransferred == 0)
				{
					if (foundSourcePile.rulePlayFrom == pile.playFromTypes.anySingleCard)
					{
						foundFaceUpCardsCount = sourcePile.numCardsFaceUp();
						foundCardsTransferred = checkCardsTransferred;
						foundTiedCards = 1; // reset
						foundDestPile = checkDestPile;
						foundRequiredSpace = foundCardToMove.indexWithinPile;
						foundSourcePile = sourcePile;
					}
				}
			}

			if ((foundSourcePile != null))
			{
				if (foundSourcePile.rulePlayFrom == pile.playFromTypes.anySingleCard)
					foundDestPile.addCardToPile(foundSourcePile.removeCardFromPile(foundRequiredSpace, true), true, true, anm);
				else
					foundDestPile.transferCards(foundSourcePile, foundRequiredSpace, anm, false);

				if (foundSourcePile.limited)
				{
					foundSourcePile.limited = false;
					foundDestPile.transferCards(foundSourcePile, foundRequiredSpace - 1, anm, false);
				}

				if (customRule == layout.customRules.windmill) // record whether the move was foundation to foundation
				{
					if (foundDestPile.indexWithinLayout != foundSourcePile.indexWithinLayout)
					{
						if ((foundSourcePile.pileType == pile.pileTypes.foundation) && (foundDestPile.pileType == pile.pileTypes.foundation))
							foundDestPile.didWindmill = true;
						else
							foundDestPile.didWindmill = false;
					}
				}

				processStateChange();
				autoPlayTime += 0.2;
				return 1;
			}
		}
		autoPlayTime = 0.2;

		return 0;
	}
}
//============================================================================================
