/*
 * Checks the controls of play on a Klondike deal; each test starts from restartGame with auto play
 * off. Piles are reached through gameLayout.pileArray, in which index 0 is the stock and index 1
 * receives the dealt card. dealFromStock taps the centre of the stock's screen rectangle. The
 * checks cover undo and redo of a deal, the switch between mirrored layouts, show moves with its
 * modifier key, auto play of an ace to a foundation, steps through the rules' links, and deleting
 * statistics after confirmation.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.solitaireforever.solitaireforeverii.appPlayer;

import app.solitaire.layout;
import app.solitaire.pile;
import app.solitaire.solGames;
import app.solitaire.solitaireGame;

// The controls of play, tapped on the screen of the running app.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class appCoreTest
{
    private appPlayer player;
    private solitaireGame game;
    private layout theLayout;

    @Before
    public void startOnANewDeal() throws Exception
    {
        player = appPlayer.started();
        game = player.game();
        // Auto play is turned off before the new deal, so dealt cards stay where the assertions
        // expect them.
        game.setAutoPlay(false);
        player.tap(commands.commandTypes.restartGame);
        // The layout is taken after the restart and kept for the rest of the test.
        theLayout = game.gameLayout;
    }

    private void dealFromStock()
    {
        // The rectangle is read as left, top, right, bottom; its centre is the average of each
        // pair.
        int[] stock = player.pileRect(theLayout.pileArray[0]);
        player.tap((stock[0] + stock[2]) / 2, (stock[1] + stock[3]) / 2);
    }

    @Test
    public void undoIsRefusedThenUndoesAndRedoesADeal()
    {
        player.tap(commands.commandTypes.undo);
        assertTrue(player.describe(), player.describe().contains("Alert: There is nothing to undo."));
        player.tap(commands.commandTypes.closeAlertDismiss);

        dealFromStock();
        assertEquals(1, theLayout.pileArray[1].numberOfCards);
        player.tap(commands.commandTypes.undo);
        assertEquals(0, theLayout.pileArray[1].numberOfCards);
        // 24 cards is 52 minus the 28 dealt to the tableau.
        assertEquals(24, theLayout.pileArray[0].numberOfCards);
        player.tap(commands.commandTypes.redo);
        assertEquals(1, theLayout.pileArray[1].numberOfCards);
    }

    @Test
    public void newDealStartsAgainAndLayoutsSwitch()
    {
        dealFromStock();
        player.tap(commands.commandTypes.restartGame);
        assertEquals(24, theLayout.pileArray[0].numberOfCards);
        assertEquals(0, theLayout.pileArray[1].numberOfCards);

        double stockX = theLayout.pileArray[0].locationX;
        player.tap(commands.commandTypes.nextLayout);
        // The next layout mirrors the stock about x = 0.
        assertEquals(-stockX, theLayout.pileArray[0].locationX, 1e-6);
        player.tap(commands.commandTypes.toggleChooseLayout);
        // The expected text fixes both entries' screen positions, so the tap below can use them
        // directly.
        assertTrue(player.describe().contains("{Right Handed at (582,137)} {Left Handed at (582,180)}"));
        player.tap(582, 137);
        // Right Handed is layout 0.
        assertEquals(0, solGames.getActiveLayout(game.gameListIndex));
        assertEquals(stockX, theLayout.pileArray[0].locationX, 1e-6);
    }

    private boolean aceOnTop()
    {
        // Indices 1 to 12 cover the waste, the 4 foundations and the 7 tableau piles; foundations
        // are skipped, and a top card with valueRank 0 is an ace.
        for (int i = 1; i < 13; i++)
        {
            pile thePile = theLayout.pileArray[i];
            if ((thePile.pileType != pile.pileTypes.foundation) && (thePile.numberOfCards != 0)
                    && (thePile.cardArray[thePile.numberOfCards - 1].valueRank == 0))
                return(true);
        }
        return(false);
    }

    @Test
    public void optionsShowMovesAndAutoPlay()
    {
        player.tap(commands.commandTypes.toggleOptions);
        player.tap(commands.commandTypes.toggleShowMoves);
        // "* " in the description marks a shown move.
        assertTrue(game.showMovesOn && player.describe().contains("* "));
        player.tap(commands.commandTypes.toggleShowMoves);
        assertFalse(game.showMovesOn || player.describe().contains("* "));
        player.key(KeyEvent.KEYCODE_ESCAPE, false);
        assertTrue(player.describe().contains("Controls (game)"));

        // the moves show while the modifier key is held
        player.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, KeyEvent.META_SHIFT_ON));
        player.frames(2);
        assertTrue(player.describe().contains("* "));
        // A full key press through player.key ends with the key up, so the moves hide again.
        player.key(KeyEvent.KEYCODE_SHIFT_LEFT, false);
        assertFalse(player.describe().contains("* "));

        // with auto play on, an ace on top of the waste or a tableau pile goes to a foundation by itself
        for (int deals = 0; !aceOnTop(); deals++)
        {
            assertTrue(deals < 200);
            dealFromStock();
        }
        player.tap(commands.commandTypes.toggleOptions);
        player.tap(commands.commandTypes.toggleAutoPlay);
        // 60 frames give auto play time to move the ace.
        player.frames(60);
        assertTrue(game.autoPlayOn && !aceOnTop());
        player.tap(commands.commandTypes.toggleOptions);
    }

    @Test
    public void rulesStepThroughTheirLinks()
    {
        player.tap(commands.commandTypes.toggleHelp);
        assertTrue(player.describe().contains("Rules: Klondike"));
        player.tap(commands.commandTypes.toggleMoreHelp);
        String info = player.describe();
        int link = info.indexOf("{Klondike by Threes at (");
        // 24 is the length of "{Klondike by Threes at (", so the substring up to ')' is "x,y".
        String[] place = info.substring(link + 24, info.indexOf(')', link)).split(",");
        player.tap(Integer.parseInt(place[0]), Integer.parseInt(place[1]));
        assertTrue(player.describe().contains("More info: Variation of: Klondike"));
        player.tap(commands.commandTypes.stepBack);
        assertTrue(player.describe().contains("More info: Also known as:"));
        player.tap(commands.commandTypes.stepForward);
        assertTrue(player.describe().contains("More info: Variation of: Klondike"));
        player.tap(commands.commandTypes.toggleHelp);
    }

    @Test
    public void statisticsAreDeletedOnceConfirmed()
    {
        player.tap(commands.commandTypes.toggleHighScores);
        assertTrue(solGames.statisticsExist(game.gameListIndex, false));
        player.tap(commands.commandTypes.deleteStatistics);
        assertTrue(player.describe().contains("Alert: Delete the statistics of this game?"));
        // Declining the alert keeps the statistics.
        player.tap(commands.commandTypes.closeAlertBack);
        assertTrue(solGames.statisticsExist(game.gameListIndex, false));
        player.tap(commands.commandTypes.deleteStatistics);
        player.tap(commands.commandTypes.closeAlertAction);
        assertFalse(solGames.statisticsExist(game.gameListIndex, false));
        player.tap(commands.commandTypes.toggleHighScores);
    }
}
