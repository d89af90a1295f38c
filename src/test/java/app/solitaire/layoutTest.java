package app.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Auto flip turns up a face-down top card in its own pile, but leaves a stock, which flips onto
// another pile, to the player.
public class layoutTest
{
    @Test
    public void autoFlipTurnsUpTableauButNotStock()
    {
        layout theLayout = new layout();
        pile stock = theLayout.pileArray[theLayout.addPile(pile.pileTypes.stock)];
        stock.flipDestination = pile.pileTypes.waste;
        stock.rulePlayFrom = pile.playFromTypes.topCard;
        pile tableau = theLayout.pileArray[theLayout.addPile(pile.pileTypes.tableau)];
        tableau.rulePlayFrom = pile.playFromTypes.anyPlus;
        theLayout.prepGameDef();
        // Only the first two cards of cardArray are in play: one goes to the stock and one to the
        // tableau.
        theLayout.numberOfCards = 2;
        stock.addCardToPile(theLayout.cardArray[0]);
        tableau.addCardToPile(theLayout.cardArray[1]);

        // The first pass turns up the tableau's face-down card and returns -1. The second finds
        // nothing left to do and returns 0. The stock's card stays face down, because its flip
        // goes to the waste.
        assertEquals(-1, theLayout.doAutoPlay(1.0, false, true));
        assertTrue(tableau.cardArray[0].isFaceUp);
        assertEquals(0, theLayout.doAutoPlay(1.0, false, true));
        assertFalse(stock.cardArray[0].isFaceUp);
    }
}
