/*
 * Builds bare cards and one pile by hand, sets only the pile's type and its three build rules, and
 * asks canPlayCard whether a single dropped card is accepted. The last test calls the static
 * transitNumCards directly with small counts.
 */
package app.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The rules a Klondike tableau pile applies to a card dropped on it.
public class pileTest
{
    private static card newCard(card.suits suit, card.ranks rank)
    {
        // Every card gets index 0; suit and rank go through card's own conversions from the enums
        // to the values that card stores.
        return new card(0, card.convertSuitToValue(suit), card.convertRankToValue(rank));
    }

    private static pile newTableau()
    {
        // Only pileType and the three build rules are set here; every other rule field keeps
        // whatever the constructor gives it.
        pile tableau = new pile(0);
        tableau.pileType = pile.pileTypes.tableau;
        tableau.buildEmpty = pile.buildEmptyTypes.antibaseRank;
        tableau.buildSuit = pile.buildSuitTypes.altColor;
        tableau.buildRank = pile.buildRankTypes.downOne;
        return tableau;
    }

    @Test
    public void tableauBuildsDownInAlternateColours()
    {
        pile tableau = newTableau();
        tableau.addCardToPile(newCard(card.suits.heart, card.ranks.nine));

        // The 0 and 4 are passed as base rank and number of suits, the same places where
        // FullscreenActivityTest passes the layout's baseRank and numberOfSuits.
        assertTrue(tableau.canPlayCard(newCard(card.suits.spade, card.ranks.eight), 0, 4));
        assertFalse(tableau.canPlayCard(newCard(card.suits.diamond, card.ranks.eight), 0, 4));
        // A colour-correct card is still refused when its rank is two below or one above the top
        // card.
        assertFalse(tableau.canPlayCard(newCard(card.suits.club, card.ranks.seven), 0, 4));
        assertFalse(tableau.canPlayCard(newCard(card.suits.club, card.ranks.ten), 0, 4));
    }

    @Test
    public void emptyTableauTakesOnlyAKing()
    {
        pile tableau = newTableau();

        assertTrue(tableau.canPlayCard(newCard(card.suits.club, card.ranks.king), 0, 4));
        assertFalse(tableau.canPlayCard(newCard(card.suits.club, card.ranks.queen), 0, 4));
    }

    // FreeCell's run moves: each empty pile doubles what the free cells allow, one card plus one a cell
    @Test
    public void aRunMovesThroughFreeCellsAndEmptyPiles()
    {
        // The three asserts fit (1 + second argument) * 2^first argument: (0,2) gives 1 + 2 = 3,
        // (2,0) gives 1 * 4 = 4, and (1,4) gives 5 * 2 = 10.
        assertEquals(3, pile.transitNumCards(0, 2, false));
        assertEquals(4, pile.transitNumCards(2, 0, false));
        assertEquals(10, pile.transitNumCards(1, 4, false));
    }
}
