package app.solitaire;

public class layout {

	public int numberOfPiles = 0;
	public pile[] pileArray = new pile[76];
	public double radiusCardX;
	public double radiusCardY;
	public double radiusCardDiagonal;

	public int numberOfCards;

	public card[] cardArray = new card[208];

	public int[] cardOrder = new int[208];
	public int[] cardOrderReverse = new int[208];

	public boolean graceUsed;

	public enum dropTypes {
		any, closest, autoMove, demoPlay, autoFoundation, foundationOnly, max,
	}

	public customRules customRule;

	public void changeCardOrder(card mover, card anchor) {
		int moverIndex = cardOrderReverse[mover.valueMaster];
		if (anchor == null) {
			for (; moverIndex > 0; moverIndex--) {
				cardOrder[moverIndex] = cardOrder[moverIndex - 1];
				cardOrderReverse[cardOrder[moverIndex]] = moverIndex;
			}
			cardOrder[0] = mover.valueMaster;
			cardOrderReverse[mover.valueMaster] = 0;
			return;
		}
		int anchorIndex = cardOrderReverse[anchor.valueMaster];
		if (moverIndex == anchorIndex + 1)
			return;
		if (anchorIndex < moverIndex) {
			for (; moverIndex > anchorIndex + 1; moverIndex--) {
				cardOrder[moverIndex] = cardOrder[moverIndex - 1];
				cardOrderReverse[cardOrder[moverIndex]] = moverIndex;
			}
			cardOrder[anchorIndex + 1] = mover.valueMaster;
			cardOrderReverse[mover.valueMaster] = anchorIndex + 1;
		} else {
			for (; moverIndex < anchorIndex; moverIndex++) {
				cardOrder[moverIndex] = cardOrder[moverIndex + 1];
				cardOrderReverse[cardOrder[moverIndex]] = moverIndex;
			}
			cardOrder[anchorIndex] = mover.valueMaster;
			cardOrderReverse[mover.valueMaster] = anchorIndex;
		}
	}

	public int pointToCard(double pointerX, double pointerY, boolean nearest) {
		int searchIndex;
		int containingCard; // card that contains the pointer
		int nearbyCard; // nearest card, used when no card contains the pointer
		card test;
		pile pile;
		double dx, dy, distance;
		double distanceNearby; // distance from the nearby card

		// get the topmost card under the pointer

		searchIndex = numberOfCards - 1;
		containingCard = -1; // return -1 if point doesn't touch any card
		distanceNearby = 0.0;
		nearbyCard = -1;

		while (searchIndex >= 0) {
			test = cardArray[cardOrder[searchIndex]];
			pile = pileArray[test.indexOfPile];
			if (!test.isHidden && !pile.isHidden && !pile.isBeingDragged) {
				dx = pointerX - test.locationX;
				dy = pointerY - test.locationY;
				if ((dx < radiusCardDiagonal) && (dx > -radiusCardDiagonal)
						&& (dy < radiusCardDiagonal)
						&& (dy > -radiusCardDiagonal)) {
					double cardAngle = test.angleZ
							+ (test.isFaceUp ? test.angleMessyZ
									: -test.angleMessyZ);
					cardAngle = -cardAngle * 0.0174532925199432958; // convert
																	// degrees to
																	// radians
																	// and
																	// un-rotate
																	// the
																	// point
					double cosCardAngle = Math.cos(cardAngle);
					double sinCardAngle = Math.sin(cardAngle);
					double dxrotated = dx * cosCardAngle - dy * sinCardAngle;
					double dyrotated = dx * sinCardAngle + dy * cosCardAngle;
					if ((dxrotated < radiusCardX)
							&& (dxrotated > -radiusCardX)
							&& (dyrotated < radiusCardY)
							&& (dyrotated > -radiusCardY)) {
						containingCard = cardOrder[searchIndex];
						break; // clicked on a card
					}
				}
				if (nearest) {
					// didn't touch card, maybe return a nearby card?
					distance = Math.sqrt((dx * dx) + (dy * dy));
					if ((distance < distanceNearby) || (nearbyCard == -1)) {
						nearbyCard = cardOrder[searchIndex];
						distanceNearby = distance;
					}
				}
			}
			searchIndex--;
		}

		return ((containingCard == -1) ? nearbyCard : containingCard);

	}

	public int pointToEmptyPile(double pointerX, double pointerY, boolean nearest) {
		int i, nearestPile;
		pile testPile;
		double dx, dy;
		double distance, distanceX;

		nearestPile = -1;
		distanceX = 0.0;

		for (i = numberOfPiles - 1; i >= 0; i--) {
			testPile = pileArray[i];
			// auxiliary piles that take no play use a half-size hit area
			boolean testPileSquare = (testPile.pileType == pile.pileTypes.auxiliary)
					&& (testPile.rulePlayTo == pile.playToTypes.none);
			if ((testPile.numberOfCards == 0) && !testPile.isHidden
					&& !testPile.isBeingDragged
					&& (testPile.pileType != pile.pileTypes.none)
					&& (testPile.pileType != pile.pileTypes.deal)
					&& (testPile.pileType != pile.pileTypes.discard)) {
				dx = pointerX - testPile.locationX;
				dy = pointerY - testPile.locationY;
				if ((dx < radiusCardDiagonal) && (dx > -radiusCardDiagonal)
						&& (dy < radiusCardDiagonal)
						&& (dy > -radiusCardDiagonal)) {
					double cardAngle = -testPile.cardAngle;
					cardAngle = cardAngle * 0.0174532925199432958; // convert
																	// degrees to
																	// radians
																	// and
																	// un-rotate
																	// the
																	// point
					double cosCardAngle = Math.cos(cardAngle);
					double sinCardAngle = Math.sin(cardAngle);
					double dxrotated = dx * cosCardAngle - dy * sinCardAngle;
					double dyrotated = dx * sinCardAngle + dy * cosCardAngle;
					if(testPileSquare) { // using the square border?
						if ((dxrotated < radiusCardX * 0.5)
								&& (dxrotated > -radiusCardX * 0.5)
								&& (dyrotated < radiusCardY * 0.5)
								&& (dyrotated > -radiusCardY * 0.5)) {
							nearestPile = i;
							break; // return this pile
						}
					} else {
						if ((dxrotated < radiusCardX) && (dxrotated > -radiusCardX)
								&& (dyrotated < radiusCardY)
								&& (dyrotated > -radiusCardY)) {
							nearestPile = i;
							break; // return this pile
						}
					}
				}
				if (nearest) {
					distance = Math.sqrt((dx * dx) + (dy * dy));
					if ((distance < distanceX) || (nearestPile == -1)) {
						distanceX = distance;
						nearestPile = i;
					}
				}
			}
		}
		return nearestPile;
	}

	public int findCardOverlap(card reference, boolean allCards) {
		int i, nearest;
		double dx, dy, distance, distanceX;
		double radius;
		card test;
		double refx, refy;
		if (reference == null)
			return -1;
		refx = reference.locationX;
		refy = reference.locationY;
		radius = radiusCardX;
		if (!(radiusCardX > radiusCardY))
			radius = radiusCardY;
		radius += radius;

		nearest = -1;
		distanceX = 0.0;
		for (i = numberOfCards - 1; i >= 0; i--) {
			test = cardArray[cardOrder[i]];
			if (!pileArray[test.indexOfPile].isBeingDragged) {
				dx = refx - test.locationX;
				dy = refy - test.locationY;
				if (!allCards) {
				if(dx >= radius)
					continue;
				if(dx <= -radius)
					continue;
				if(dy >= radius)
					continue;
				if(dy <= -radius)
					continue;
				}

					distance = Math.sqrt((dx * dx) + (dy * dy));
					if ((distance < distanceX) || (nearest == -1)) {
						nearest = cardOrder[i];
						distanceX = distance;
					}
			}
		}
		return nearest;
	}

	public card findDropCard(card reference, pile refPile, int refIndex, double refX, double refY, dropTypes dropType) {
		if ((customRule != customRules.accordion)
				&& ((customRule != customRules.brigade) || graceUsed)) {
			return null;
		}
		if (reference == null)
			return null;

		boolean appearsInTheirPile;
		int refRank = reference.valueRank;
		if (pileArray[reference.indexOfPile].pileType != pile.pileTypes.tableau)
			return null;
		card best = null;
		double distanceBest = 0.0;
		for (int i = 0; i < numberOfCards; i++)
		{
			card test = cardArray[i];
			pile testPile = pileArray[test.indexOfPile];
			// candidates are the card itself, a matching card 1 or 3 back
			// (accordion), or a reserve card one rank higher (brigade)
			appearsInTheirPile = (((customRule == customRules.accordion)
					&& (testPile.pileType == pile.pileTypes.tableau))
					|| ((customRule == customRules.brigade)
							&& (testPile.pileType == pile.pileTypes.reserve)))
					&& ((test.valueMaster == reference.valueMaster)
							|| ((customRule == customRules.accordion)
									&& ((test.indexWithinPile == refIndex - 1)
											|| (test.indexWithinPile == refIndex - 3))
									&& ((test.cardRank == reference.cardRank)
											|| (test.cardSuit == reference.cardSuit)))
							|| ((customRule == customRules.brigade)
									&& ((testPile.pileType == pile.pileTypes.reserve)
											&& (test.valueRank == refRank + 1))));

			if (appearsInTheirPile) {
				double distance;
				if (test.valueMaster == reference.valueMaster) {
					distance = Math.sqrt((refX - test.locationX)
							* (refX - test.locationX)
							+ (refY - test.locationY) * (refY - test.locationY));
				} else {
					distance = Math.sqrt((reference.locationX - test.locationX)
							* (reference.locationX - test.locationX)
							+ (reference.locationY - test.locationY)
									* (reference.locationY - test.locationY));
				}
				if ((best == null)
						|| ((dropType == dropTypes.demoPlay)
								|| (dropType == dropTypes.autoMove)
										? ((best.valueMaster == reference.valueMaster)
												|| ((test.valueMaster != reference.valueMaster)
														&& ((customRule == customRules.accordion)
																	&& (dropType == dropTypes.demoPlay)
																? distance > distanceBest
																: distance < distanceBest)))
										: distance < distanceBest)) {
					best = test;
				}
				if (best.valueMaster == test.valueMaster)
					distanceBest = distance;
			}
		}

		if (best == null) {
			return null;
		}
		if (best.valueMaster == reference.valueMaster) {
			return null;
		}
		return best;
	}

}
