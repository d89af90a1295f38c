/*
 * Each test starts the app with appPlayer under Robolectric, turns off auto play and auto flip,
 * and has BillingClient report "more_games" as not owned, so every test begins with FreeCell
 * locked. Screen items are found in the text of player.describe(), which lists each item with its
 * tap position, while commands are tapped directly by type. The checks read the game layout, the
 * saved prefs, the game ratings and ownership in solGames and myIAP.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.solitaireforever.solitaireforeverii.appPlayer;

import app.solitaire.pile;
import app.solitaire.solGames;
import app.solitaire.solitaireGame;
import rendering.file.fileReader;
import tools.platform.myIAP;
import tools.platform.myPrefs;

// Choosing a game, the title and lock screens and the shop, tapped on the screen of the running app.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class appCoreGamesTest
{
    private appPlayer player;
    private solitaireGame game;

    // on the game screen, with More Games not bought
    @Before
    public void startOnTheGameScreen() throws Exception
    {
        player = appPlayer.started();
        game = player.game();
        game.setAutoPlay(false);
        game.setAutoFlip(false);
        BillingClient.testSetOwned("more_games", false);
        // An automatic purchase query, so myIAP's owned pref follows the not-owned state set just
        // above without any message to the user.
        myIAP.beginGetPurchases(false);
        player.key(KeyEvent.KEYCODE_ESCAPE, false);
        player.key(KeyEvent.KEYCODE_ESCAPE, false);
    }

    private static int index(String name)
    {
        // The game's index in the game list, looked up by name.
        return(solGames.getEntryIndex(new fileReader(), name));
    }

    // taps what the screen describes as starting with this text
    private void tapItem(String text)
    {
        // The whole description is the assertion message, so a failure shows what was on screen.
        String screen = player.describe();
        assertTrue(screen, screen.contains(text));
        // Searches from where the text starts, so it finds the first position after it; for
        // "{Octave at (120,340)" it taps x 120, y 340.
        int at = screen.indexOf(" at (", screen.indexOf(text));
        String[] place = screen.substring(at + 5, screen.indexOf(')', at)).split(",");
        player.tap(Integer.parseInt(place[0]), Integer.parseInt(place[1]));
    }

    private String tableaus()
    {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < game.gameLayout.numberOfPiles; i++)
        {
            pile thePile = game.gameLayout.pileArray[i];
            // Only tableau piles add cards, each card name followed by a space; the regex in the
            // test below shows a face-down card as "##".
            for (int c = 0; (thePile.pileType == pile.pileTypes.tableau) && (c < thePile.numberOfCards); c++)
                out.append(appPlayer.cardName(thePile.cardArray[c])).append(' ');
            out.append((thePile.pileType == pile.pileTypes.tableau) ? "|" : "");
        }
        return(out.toString());
    }

    // chooses a game from the list (in a group if there is one) and plays it
    private void play(String group, String name)
    {
        player.tap(commands.commandTypes.goToSolGameSelect);
        if (group != null)
            tapItem("{" + group + " >");
        tapItem("{" + name + " at");
        // Tapping an entry selects the game without starting it.
        assertEquals(index(name), game.gameListIndex);
        player.tap(commands.commandTypes.beginGame);
        assertTrue(player.describe().startsWith("Game: " + name + "\n"));
        // The game that was begun is saved under "active_game".
        assertEquals(name, myPrefs.newReadString("active_game", ""));
    }

    @Test
    public void gamesAreChosenRatedAndResumedFromTheTitleScreen()
    {
        // eight piles of two cards face down and one up; ten piles of 8, 8, 8, 7 ... 1 cards face up
        play(null, "Octave");
        // Eight tableaus of the form "## ## XX |", that is two face-down cards and one face-up
        // card of two characters.
        assertTrue(tableaus(), tableaus().matches("(## ## [^# ]{2} \\|){8}"));
        play(null, "Simple Simon");
        assertFalse(tableaus().contains("##"));
        // Each card name and its space become one x, giving piles of 8, 8, 8, 7, 6, 5, 4, 3, 2 and
        // 1 cards.
        assertEquals("xxxxxxxx|xxxxxxxx|xxxxxxxx|xxxxxxx|xxxxxx|xxxxx|xxxx|xxx|xx|x|", tableaus().replaceAll("[^ |]+ ", "x"));

        player.tap(commands.commandTypes.goToSolGameSelect);
        tapItem("[Rating");
        tapItem("{Good");
        // Good gives 3 stars, and the list entry then shows that rating.
        assertEquals(3, solGames.getRating(index("Simple Simon")));
        assertTrue(player.describe().contains("{Simple Simon, 3 stars at"));
        player.tap(commands.commandTypes.goToSolGameSelect);

        // the title screen shows a demo, and Play goes on with the game
        String deal = tableaus();
        player.tap(commands.commandTypes.goToTitleScreen);
        assertTrue(player.describe().contains("Title screen"));
        // The title demo deals its own cards, and Play brings back the saved deal.
        assertNotEquals(deal, tableaus());
        player.tap(commands.commandTypes.beginGame);
        assertEquals(deal, tableaus());
        assertTrue(player.describe().contains("Controls (game)"));
    }

    @Test
    public void lockedGameIsRefused()
    {
        int played = game.gameListIndex;
        player.tap(commands.commandTypes.goToSolGameSelect);
        tapItem("{FreeCell Games >");
        tapItem("{FreeCell (Locked) at");
        assertTrue(player.describe().contains("Lock screen: FreeCell is locked"));
        // A locked game is shown but not selected.
        assertNotEquals(index("FreeCell"), game.gameListIndex);
        // The free game option returns to the game being played before.
        player.tap(commands.commandTypes.beginFreeGame);
        assertEquals(played, game.gameListIndex);
        assertTrue(player.describe().contains("Controls (game)"));
    }

    @Test
    public void shopShowsTheProductButSellsNothing()
    {
        player.tap(commands.commandTypes.toggleShop);
        assertTrue(player.describe().contains("Shop: More Games, \"" + BillingClient.kStandInDescription + "\", price $1.99, product list ready, not owned"));
        player.tap(commands.commandTypes.purchase);
        // No product can be bought by default, so the purchase reports the billing error message.
        assertTrue(player.describe().contains("Alert: The purchase did not go through. " + BillingClient.kMsgNoBilling));
        player.tap(commands.commandTypes.closeAlertDismiss);
        player.tap(commands.commandTypes.refreshPurchases);
        // A manual restore with nothing owned ends in the nothing to restore message.
        assertTrue(player.describe().contains("Alert: No purchases were found to restore."));
        player.tap(commands.commandTypes.closeAlertDismiss);
        assertFalse(solGames.getGameIsOwned(index("FreeCell")));
        player.tap(commands.commandTypes.toggleShop);
    }

    @Test
    public void testPurchaseUnlocksFreeCellUntilRefunded()
    {
        // From here on the billing queries report the product as owned, so the purchase goes
        // through.
        BillingClient.testSetOwned("more_games", true);
        player.tap(commands.commandTypes.toggleShop);
        player.tap(commands.commandTypes.purchase);
        assertTrue(player.describe().contains("Alert: Thank you"));
        player.tap(commands.commandTypes.closeAlertDismiss);
        assertTrue(solGames.getGameIsOwned(index("FreeCell")));
        player.tap(commands.commandTypes.toggleShop);
        play("FreeCell Games", "FreeCell");

        // a refund found by a restore locks FreeCell again, and the game being played gives way
        BillingClient.testSetOwned("more_games", false);
        player.tap(commands.commandTypes.toggleShop);
        player.tap(commands.commandTypes.refreshPurchases);
        // Both the game list and myIAP's owned pref must lose ownership.
        assertFalse(solGames.getGameIsOwned(index("FreeCell")) || myIAP.prefsGetOwned(myIAP.iapProducts.moreGames));
        assertTrue(player.describe().contains("Lock screen: FreeCell is locked"));
        player.tap(commands.commandTypes.beginFreeGame);
        // The free game option moves play to a game that is owned.
        assertTrue(solGames.getGameIsOwned(game.gameListIndex));
    }
}
