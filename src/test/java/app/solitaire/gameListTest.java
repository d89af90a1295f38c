/*
 * Checks the shipped game list as it is read from the app's data. One test loads the list into a
 * gameList, counts its entries and games, and applies each game in kGames to a solitaireGame. It
 * compares a one-line summary of the resulting layout against the table, then checks ownership and
 * the FreeCell group. The other test uses the static solGames list, records each game's Right
 * Handed pile positions and spreads, and checks that layout 1 mirrors them. shippedGames must run
 * before either one, because it sets the context and preferences that myFile needs.
 */
package app.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.model.mdlText;
import rendering.platform.myFile;

import tools.platform.myPrefs;

// The games shipped in solitaire/games01.sol.txt, read and applied as solitaireGame does.
@RunWith(RobolectricTestRunner.class)
public class gameListTest {

    // name, then decks, custom rule, the count of each pile type and the cards dealt.
    private static final String[][] kGames = {
        { "Eliminator", "1 none deal foundation*4 tableau*6 dealt52" },
        { "Miss Milligan", "2 missMilligan stock reserve foundation*8 tableau*8 dealt8" },
        { "Octave", "2 octave stock waste reserve*8 foundation*8 tableau*8 dealt24" },
        { "Simple Simon", "1 none deal foundation*4 tableau*10 dealt52" },
        { "Klondike", "1 none stock waste foundation*4 tableau*7 dealt28" },
        { "Klondike by Threes", "1 none stock waste foundation*4 tableau*7 dealt28" },
        { "Eight Off", "1 none deal reserve*8 foundation*4 tableau*8 dealt52" },
        { "FreeCell", "1 none deal reserve*4 foundation*4 tableau*8 dealt52" },
    };

    /**
     * Counts consecutive piles of one type as a group, so a type that comes back later in the
     * array prints again. The cards dealt are summed over every pile's deal entries; e.g. Klondike
     * prints "stock waste foundation*4 tableau*7 dealt28", since its tableau gets 1 to 7 cards.
     */
    private static String describe(layout l) {
        StringBuilder text = new StringBuilder(l.numberOfDecks + " " + l.customRule);
        int dealt = 0;
        for (int i = 0; i < l.numberOfPiles; ) {
            pile.pileTypes type = l.pileArray[i].pileType;
            int count = 0;
            for (; (i < l.numberOfPiles) && (l.pileArray[i].pileType == type); ++i, ++count)
                for (int d = 0; d < l.pileArray[i].numDealEntries; ++d)
                    dealt += l.pileArray[i].dealEntryValue[d];
            // A count of one adds no "*n".
            text.append(" ").append(type).append((count > 1) ? "*" + count : "");
        }
        return text.append(" dealt").append(dealt).toString();
    }

    // the shipped games file, read as solitaireGame reads it (solitaireHelpTest uses it too)
    static fileString shippedGames() {
        // The context and preferences are set before the file is built, since myFile resolves its
        // "[APP_DATA]" path through them.
        myFile.theContext = RuntimeEnvironment.getApplication();
        myPrefs.classInit(myFile.theContext);
        myFile file = new myFile("[APP_DATA]/solitaire/", "games01.sol.txt");
        file.loadTextFromFile();
        fileString data = new fileString();
        data.copyFromFile(file);
        return data;
    }

    @Test
    public void shippedGamesLoadWithTheirPilesAndOnlyFreeOnesOwned() {
        gameList games = new gameList();
        assertTrue(games.readMasterList(shippedGames()));

        // There are 8 games in the table, and the entry count with true gives 2 more than that.
        assertEquals(kGames.length, games.getNumEntries(false));
        assertEquals(kGames.length + 2, games.getNumEntries(true));
        // One game fewer than the table is counted with these flags.
        assertEquals(kGames.length - 1, games.getNumGames(true, false));
        // Text must be set up before solitaireGame is constructed.
        mdlText.classInit(); // as appEntry does before any game is built
        solitaireGame game = new solitaireGame(null);
        fileReader reader = new fileReader();
        for (String[] entry : kGames) {
            int index = games.getEntryIndex(reader, entry[0]);
            assertTrue(entry[0], games.applyGame(game, index));
            assertEquals(entry[0], entry[1], describe(game.gameLayout));
            // Every game but FreeCell is owned.
            assertEquals(entry[0], !entry[0].equals("FreeCell"), games.getGameIsOwned(index));
        }

        // FreeCell's group holds one free and one locked game; Klondike by Threes flips three.
        int freeCellGroup = games.getParent(games.getEntryIndex(reader, "FreeCell"));
        assertEquals(1, games.getNumChildren(freeCellGroup, true, false));
        assertEquals(1, games.getNumChildren(freeCellGroup, false, true));
        // The call returns false for Eight Off.
        assertFalse(games.setGameIsOwned(games.getEntryIndex(reader, "Eight Off"), false));
        games.applyGame(game, games.getEntryIndex(reader, "Klondike by Threes"));
        // Pile 0 is the stock, which flips 3 cards at a time in this game.
        assertEquals(3, game.gameLayout.pileArray[0].flipNum);
    }

    // Every game's second layout, "Left Handed", is its "Right Handed" one mirrored: after
    // solitaireGame.setLayout each pile sits at x negated about the centre (x = 0), y kept, and
    // spreads the mirrored way (a stack has no spread).
    @Test
    public void leftHandedLayoutMirrorsRightHanded() {
        // solGames is static, so it is reset before the shipped list is read into it.
        solGames.resetMasterList();
        assertTrue(solGames.readMasterList(shippedGames()));
        graphics.cardAspectX = 0.714; // as the 5:7 card designs set it
        graphics.cardAspectY = 1.0;
        mdlText.classInit();
        solitaireGame game = new solitaireGame(null);
        layout l = game.gameLayout;
        fileReader reader = new fileReader();
        for (String[] entry : kGames) {
            int index = solGames.getEntryIndex(reader, entry[0]);
            assertTrue(entry[0], solGames.applyGame(game, index));
            assertEquals(entry[0], 2, solGames.getNumLayouts(index));
            assertTrue(solGames.getLayoutName(reader, index, 1));
            assertEquals("Left Handed", reader.readData);
            assertTrue(solGames.getLayoutName(reader, index, 0));
            assertEquals("Right Handed", reader.readData);
            // The Right Handed layout is positioned before its piles are recorded.
            l.repositionLayout(false);
            // Three values per pile: x, y and spread direction in degrees.
            double[] right = new double[l.numberOfPiles * 3];
            for (int p = 0; p < l.numberOfPiles; ++p) {
                right[p * 3] = l.pileArray[p].locationX;
                right[p * 3 + 1] = l.pileArray[p].locationY;
                right[p * 3 + 2] = l.pileArray[p].spreadDirection;
            }
            game.setLayout(1);
            assertEquals(1, solGames.getActiveLayout(index));
            for (int p = 0; p < l.numberOfPiles; ++p) {
                String where = entry[0] + " pile " + p;
                double spread = Math.toRadians(l.pileArray[p].spreadDirection);
                double rightSpread = Math.toRadians(right[p * 3 + 2]);
                assertEquals(where, -right[p * 3], l.pileArray[p].locationX, 1e-9);
                assertEquals(where, right[p * 3 + 1], l.pileArray[p].locationY, 1e-9);
                if (l.pileArray[p].spreadType == pile.spreadTypes.stack) continue;
                // Comparing cosine and sine, not angles, avoids any mismatch from angle wrap;
                // mirroring negates the cosine and keeps the sine, e.g. 0 degrees becomes 180.
                assertEquals(where, -Math.cos(rightSpread), Math.cos(spread), 1e-9);
                assertEquals(where, Math.sin(rightSpread), Math.sin(spread), 1e-9);
            }
        }
    }
}
