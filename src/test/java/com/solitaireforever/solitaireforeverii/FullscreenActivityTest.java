package com.solitaireforever.solitaireforeverii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.solitaire.card;
import app.solitaire.layout;
import app.solitaire.pile;

// The app starts on Klondike, deals from the stock, moves a card by its rules, refuses an illegal
// move, and finds the same deal when it is started again, or a game it won just before it was suspended.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullscreenActivityTest
{
    private static int[] center(int[] rect)
    {
        // The point is the middle of the width and 20 pixels above the bottom. That lands on the
        // last card of a fanned pile, which is its top card.
        return(new int[] {(rect[0] + rect[2]) / 2, rect[3] - 20});
    }

    private static card top(pile thePile)
    {
        // The top card is the last one in cardArray. This assumes the pile is not empty.
        return(thePile.cardArray[thePile.numberOfCards - 1]);
    }

    @Test
    public void klondikeIsDealtPlayedAndResumed() throws Exception
    {
        // A new, empty data directory means the app starts as on its first run.
        File data = Files.createTempDirectory("device").toFile();
        appPlayer player = new appPlayer(data);
        layout theLayout = player.game().gameLayout;
        assertTrue(player.describe().startsWith("Game: Klondike\n"));

        pile stock = theLayout.pileArray[0], waste = theLayout.pileArray[1];
        // 52 cards less the 1+2+...+7 = 28 dealt to the tableau leaves 24.
        assertEquals(24, stock.numberOfCards);
        for (int i = 6; i < 13; i++)
        {
            pile tableau = theLayout.pileArray[i];
            assertEquals(pile.pileTypes.tableau, tableau.pileType);
            // Pile 6 holds 1 card and pile 12 holds 7.
            assertEquals(i - 5, tableau.numberOfCards);
            assertTrue(top(tableau).isFaceUp);
            // Below the top card all cards are face down, so the bottom card is face up only in a
            // one-card pile.
            assertEquals(tableau.numberOfCards == 1, tableau.cardArray[0].isFaceUp);
        }

        // a card that can go nowhere, dropped on an empty foundation, goes back
        player.game().setAutoPlay(false);
        pile from = null;
        // This assumes some tableau top card has no legal place. If none does, from stays null and
        // the next line fails.
        for (int i = 6; (i < 13) && (from == null); i++)
        {
            boolean goesNowhere = true;
            for (int j = 2; j < 13; j++)
                goesNowhere &= (j == i) || !theLayout.pileArray[j].canPlayCard(top(theLayout.pileArray[i]), theLayout.baseRank, theLayout.numberOfSuits);
            from = goesNowhere ? theLayout.pileArray[i] : null;
        }
        card moving = top(from);
        int[] fromPlace = center(player.pileRect(from)), foundationPlace = center(player.pileRect(theLayout.pileArray[2]));
        player.drag(fromPlace[0], fromPlace[1], foundationPlace[0], foundationPlace[1]);
        // Cards are compared by identity: the same card object must be back on top.
        assertTrue(top(from) == moving);
        assertEquals(0, theLayout.pileArray[2].numberOfCards);

        int[] stockPlace = center(player.pileRect(stock));
        player.tap(stockPlace[0], stockPlace[1]);
        assertEquals(23, stock.numberOfCards);
        assertEquals(1, waste.numberOfCards);

        // deal until the waste's card or a tableau's top card can go on another tableau pile, and move it
        pile to = null;
        for (int taps = 0; to == null; taps++)
        {
            assertTrue("no move found in 100 deals", taps < 100);
            // i takes the value 1, the waste, then jumps to 6 to go through the tableau, so the
            // foundations 2 to 5 are never sources.
            for (int i = 1; (i < 13) && (to == null); i = (i == 1) ? 6 : i + 1)
                for (int j = 6; (j < 13) && (to == null); j++)
                {
                    from = theLayout.pileArray[i];
                    if ((i != j) && (from.numberOfCards != 0) && theLayout.pileArray[j].canPlayCard(top(from), theLayout.baseRank, theLayout.numberOfSuits))
                        to = theLayout.pileArray[j];
                }
            if (to == null)
                player.tap(stockPlace[0], stockPlace[1]);
        }
        moving = top(from);
        fromPlace = center(player.pileRect(from));
        int[] toPlace = center(player.pileRect(to));
        player.drag(fromPlace[0], fromPlace[1], toPlace[0], toPlace[1]);
        assertTrue(top(to) == moving);

        String deal = player.describe();
        player.end(data);
        String resumed = playRunner.run(Arrays.asList("show"), data);
        // Only the part before the theme line must match. It holds the game, its piles and cards,
        // the controls and the settings.
        assertTrue(resumed, resumed.contains(deal.substring(0, deal.indexOf("Theme"))));
    }

    @Test
    public void gameWonJustBeforeSuspendIsKept() throws Exception
    {
        // a saved Klondike game with all but the Kings on the foundations, three Kings on the tableau that
        // auto play puts up at the start, and the King of hearts in the stock: dealt, it wins the game
        File data = Files.createTempDirectory("device").toFile();
        // Cards are numbered suit×13+rank with suits in the order hearts, spades, diamonds, clubs.
        // d12 is therefore the King of hearts, the only card in the stock.
        StringBuilder state = new StringBuilder("[l1 nm0 ns0[p[d12]][p]");
        for (int suit = 0; suit < 4; suit++)
        {
            state.append("[p");
            for (int rank = 0; rank < 12; rank++)
                state.append("[u").append(suit * 13 + rank).append(']');
            state.append(']');
        }
        new File(data, "prefs").mkdirs();
        // The preferences are written into dataDir/prefs, which appPlayer copies into the app's
        // shared_prefs before it starts.
        Files.writeString(new File(data, "prefs/com.solitaireforever.solitaireforeverii_preferences.xml").toPath(), "<map><int name=\"num_states\" value=\"1\" />"
                + "<float name=\"stat_cur_time\" value=\"100\" /><int name=\"current_state\" value=\"0\" /><string name=\"state_0\">" + state
                + "[p[u25]][p[u38]][p[u51]][p][p][p][p]]</string></map>");
        String said = playRunner.run(Arrays.asList("tap 958 635", "restart", "tap 1015 36"), data);
        assertTrue(said, said.contains("all games: 1 / 7 games"));
    }
}
