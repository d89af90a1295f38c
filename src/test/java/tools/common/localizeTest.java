package tools.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rendering.file.fileString;

// Translating keys for a language and region.
public class localizeTest
{
    @Test
    public void translatePicksRegionThenLanguageThenKey()
    {
        localize local = new localize(null);
        // This stays set until a data file is given.
        assertTrue(local.noDataSetYet);
        fileString data = new fileString();
        // Lookup goes region, then language, then en, then the key itself: TEXT gives its en text
        // for de, while Color, whose en is for GB only, gives the key.
        data.setFullData("# colours\r\n[k\"Color\" fr\"Couleur\" [rGB en\"Colour\"] [rCA fr\"Teinte\"]]\r\n"
                         + "[k\"New Game\" fr\"Nouvelle partie\" de\"Neues Spiel\"]\r\n"
                         + "[k\"TEXT\" en\"Some text\" fr\"Du texte\"]\r\n");
        local.setDataFile(data);
        assertFalse(local.noDataSetYet);

        local.setLanguage("fr", "CA");
        assertEquals("Teinte", local.translate("Color"));
        assertEquals("Nouvelle partie", local.translate("New Game"));
        local.setLanguage("fr", "FR");
        assertEquals("Couleur", local.translate("Color"));
        local.setLanguage("en", "GB");
        assertEquals("Colour", local.translate("Color"));
        assertEquals("New Game", local.translate("New Game"));
        local.setLanguage("de", "CA");
        assertEquals("Color", local.translate("Color"));
        assertEquals("Neues Spiel", local.translate("New Game"));
        assertEquals("Score", local.translate("Score"));
        assertEquals("Some text", local.translate("TEXT"));
    }
}
