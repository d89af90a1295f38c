package app.solitaire;

import rendering.core.renderer;
import rendering.math.vector3;
import rendering.tools.swipeMotion;

// Runs the game logic, performs checks and makes adjustments
// Responds to user actions such as touching a pile
public class solitaireGame
{
	private vector3 reusableVector3 = new vector3();;	// reusable vector to avoid garbage collection for vectors
	
	private solitaireHelp gameHelp;			// reference to the active help display
	private boolean helpIsActive;			// true when help is running
	private swipeMotion userSwipe;  		// all touch input are swipes. A swipe without motion is a tap
	public layout gameLayout;
	
	private boolean disableShowMoves;	// set to true when the Fort grace causes all card not to move
	private boolean graceBeingUsed;		// turns true during onPress when pile top has no movable card
	
	private double touchLocX;			// mouse/finger x location
	private double touchLocY;			// mouse/finger y location
	private int dragPileIndex;			// index of pile full of dragCards
	private int dragPileSource;			// index of the pile they came from
	private int dragPileDrop;			// index of the pile they went to
	private int dragCardSource;			// index within the source pile of the drag card
	private boolean queryMove;
	private double dragCardOrigX;		// x
	private double dragCardOrigY;		// y board location of clicked card
	
	public boolean processTouchPress(renderer glRenderer, double posX, double posY, double floorX, double floorY, int touchID, boolean touchConsumed)
	{	
		if(touchConsumed) return false;
		
		if(helpIsActive)
		{
			return gameHelp.processTouchPress(glRenderer, floorX, floorY); 
		}
		
		if(glRenderer.paused) return false;
		
		if(dragPileIndex != -1)
		{
			processTouchRelease(glRenderer, touchConsumed, false);
		}
		
		// now prepare to pick up new drag card
		if(glRenderer.activeCamera.unprojectPoint(floorX, floorY, gameLayout.depthCard, reusableVector3) == false) return false;
		
		touchLocX = reusableVector3.x;
		touchLocY = reusableVector3.y;
		
		graceBeingUsed = false;
		
		int cardIndex = gameLayout.pointToCard(touchLocX, touchLocY, false);
		if(cardIndex != -1)
		{
			card cardClicked = gameLayout.cardArray[cardIndex];
			pile pileClicked = gameLayout.pileArray[cardClicked.indexOfPile];
			
			if(processQuery(glRenderer, pileClicked)) return true;

			// pressing the face-down top card of a flipping stock releases it at once
			boolean doCellQuery = false;
			if(pileClicked.pileType == pile.pileTypes.stock)
			{
				if(pileClicked.flipNum != 0 && cardClicked.isFaceUp == false  && cardClicked.indexWithinPile == pileClicked.numberOfCards - 1)
				{
					doCellQuery = true;
				}
			}

			userSwipe.swipeBegin(touchLocX, touchLocY);
				
			// in leapfrog a tableau press picks up the pile's master card
			if(gameLayout.customRule == (layout.customRules.leapfrog) && pileClicked.pileType == pile.pileTypes.tableau)
			{
				int takeBowSlot = pileClicked.cardArray[0].valueMaster;
				cardClicked = gameLayout.cardArray[takeBowSlot];
				pileClicked = gameLayout.pileArray[cardClicked.indexOfPile];
			}
			
			// add card drag pile				
			dragPileSource = pileClicked.indexWithinLayout;
			dragCardSource = cardClicked.indexWithinPile;
			dragCardOrigX = cardClicked.locationX;
			dragCardOrigY = cardClicked.locationY;
			
			dragPileIndex = gameLayout.addPile(pileClicked.pileType, pileClicked.spreadType, cardClicked.locationX, cardClicked.locationY);
			pile dragPile = gameLayout.pileArray[dragPileIndex];
			
			pileClicked.dragPile = dragPile;
			dragPile.isBeingDragged = true;
			dragPile.locationZ = gameLayout.depthDragPile;
			dragPile.rulePlayFrom = pileClicked.rulePlayFrom;
			dragPile.radiusCardDiagonal = pileClicked.radiusCardDiagonal;
			dragPile.limited = pileClicked.limited;
			pileClicked.limited = false;
			dragPile.buildSuit = pileClicked.buildSuit;
			dragPile.buildRank = pileClicked.buildRank;
			dragPile.cardAngle = pileClicked.cardAngle;			
			dragPile.spreadDirection = pileClicked.spreadDirection;
			dragPile.spreadLengthMax = gameLayout.radiusCardDiagonal * 5;
			dragPile.spreadLengthFaceUp = pileClicked.spreadLengthFaceUp;
			dragPile.spreadLengthFaceDown = pileClicked.spreadLengthFaceDown;
			dragPile.spreadDepthStack = pileClicked.spreadDepthStack;
			dragPile.spreadMaxArc = pileClicked.spreadMaxArc;
			dragPile.spreadWeave = pileClicked.spreadWeave;
			dragPile.spreadFlipWeave = ((cardClicked.indexWithinPile & 1) != 0) ? true : false;	// odd index grabbed flips the weave of the drag pile
			if(dragPile.spreadType == pile.spreadTypes.arcCentered) dragPile.spreadType = pile.spreadTypes.arcClockwise;
			
			dragPile.spokeDirection = cardClicked.angleZ - dragPile.cardAngle + 90;
			dragPile.spokeRadiusViaX = pileClicked.spokeRadiusViaX; 
			dragPile.spokeRadiusViaY = pileClicked.spokeRadiusViaY;
			dragPile.hubX = pileClicked.hubX;
			dragPile.hubY = pileClicked.hubY;
			dragPile.hubRadius = pileClicked.hubRadius;
							
			// move cards into drag pile; removing a card shifts the next one into travIndex
			int travIndex = cardClicked.indexWithinPile;
			while(travIndex < pileClicked.numberOfCards)
			{
				card movingCard = pileClicked.cardArray[travIndex]; 
				pileClicked.removeCardFromPile(movingCard.indexWithinPile, false);
				dragPile.addCardToPile(movingCard, movingCard.isFaceUp, false, card.animationTypes.quick);
				
				// only one card is dragged for single-card play, or in La Belle Lucie without grace and no redeals left
				boolean moveAundrBFling =  gameLayout.customRule == layout.customRules.laBelleLucie && gameLayout.graceUsed == false && gameLayout.pileArray[0].redealsRemaining == 0;
				if(pileClicked.rulePlayFrom == pile.playFromTypes.anySingleCard || moveAundrBFling)
				{
					break;
				}
	
				// the Fort: an unmovable tableau card takes the rest of the pile as grace
				if(gameLayout.customRule == layout.customRules.theFort && gameLayout.graceUsed == false && movingCard.canMove == false && pileClicked.pileType == pile.pileTypes.tableau)
				{
					travIndex = pileClicked.numberOfCards;
					graceBeingUsed = true;
					disableShowMoves = true;
				}
			}
			
			if(										// these rules don't recompute the source pile's spread
				(gameLayout.customRule == layout.customRules.decade == false) && 
				(gameLayout.customRule == layout.customRules.sevenUp == false) && 
				(gameLayout.customRule == layout.customRules.accordion == false)
			)
			{
				pileClicked.calculateSpread(true);
			}
			
			gameLayout.calculateMaxSpread(dragPile);
			dragPile.calculateSpread(true);					
			setTailbone(true);
									
			if(doCellQuery == true)
			{
				processTouchRelease(glRenderer, touchConsumed, true);
			}

			return true;
		}
		
		dragPileIndex = gameLayout.pointToEmptyPile(touchLocX, touchLocY, false);
		dragPileDrop = dragPileIndex;
		dragPileSource = dragPileIndex;
		
		if(dragPileIndex != -1)
		{
			if(processQuery(glRenderer, gameLayout.pileArray[dragPileIndex]))
			{
				if(dragPileSource != -1) gameLayout.pileArray[dragPileSource].dragPile = null;
				dragPileIndex = -1;
				dragPileDrop = -1;
				dragPileSource = -1;
			}					
			return true;
		}
		
		if(queryMove) abortDragCards(glRenderer);
		
		return false;
	}

}
