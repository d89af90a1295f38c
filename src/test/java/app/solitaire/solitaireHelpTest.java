/*
 * Loads the master game list from the shipped games, then opens the help for each entry that is
 * not a parent and reads its private rules and info text models by reflection. Each rules text
 * must hold a blank line, and more info must exist for the game. Then, for each pair in kLinks, it
 * finds the second title inside the first game's info and checks that the style run around it is
 * style 2 and spans exactly that title.
 */
package app.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rendering.file.fileReader;
import rendering.model.mdlText;

// The rules screen of each shipped game: its rules and more info read from solitaire/rules and solitaire/info.
@RunWith(RobolectricTestRunner.class)
public class solitaireHelpTest {

    // a game, then another game's title that its more info shows as a link
    private static final String[][] kLinks = {
        { "Klondike", "Klondike by Threes" },
        { "Klondike by Threes", "Klondike" },
        { "FreeCell", "Eight Off" },
        { "Eight Off", "FreeCell" },
    };

    private static mdlText model(solitaireHelp help, String name) throws Exception {
        // Only fields declared on solitaireHelp itself are found; a wrong name throws
        // NoSuchFieldException, which fails the test.
        Field field = solitaireHelp.class.getDeclaredField(name);
        field.setAccessible(true);
        return (mdlText)field.get(help);
    }

    @Test
    public void everyShippedGameHasRulesAndInfoWithRelatedGamesAsLinks() throws Exception {
        // The list is reset before reading so that the count below covers only this read.
        solGames.resetMasterList();
        assertTrue(solGames.readMasterList(gameListTest.shippedGames()));
        mdlText.classInit();

        solitaireHelp help = new solitaireHelp();
        fileReader reader = new fileReader();
        int games = 0;
        // Parent entries are skipped and not counted, and the remaining entries must come to
        // exactly eight.
        for (int i = 0; i < solGames.getNumEntries(true); i++) {
            if (solGames.isParent(i))
                continue;
            games++;
            help.beginHelp(null, i);
            // The entry's name is fetched only so that a failing assertion prints which game it
            // was.
            solGames.getEntryName(reader, i);
            assertTrue(reader.readData, model(help, "rulesModel").textString.contains("\n\n"));
            assertTrue(reader.readData, help.moreInfoExists);
        }
        assertEquals(8, games);

        for (String[] link : kLinks) {
            help.beginHelp(null, solGames.getEntryIndex(reader, link[0]));
            mdlText info = model(help, "infoModel");
            int[] range = new int[2];
            // getStyleRun fills range with the start and end of the run holding that character and
            // returns the run's style; style 2 is a link here.
            assertEquals(link[0], 2, info.getStyleRun(info.textString.indexOf(link[1]), range));
            assertEquals(link[0], link[1], info.textString.substring(range[0], range[1]));
        }
    }
}
