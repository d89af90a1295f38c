/*
 * Checks that the app follows the device language. The test starts the app under a French
 * configuration, then reads both the description's "language" entry and the stored "language"
 * preference. It visits options, layouts, an undo alert and the app info to see French texts. It
 * then switches the JVM default locale to Germany and taps translate, which reports de-DE and
 * stores "de", while every text falls back to English.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.solitaireforever.solitaireforeverii.appPlayer;

import tools.platform.myPrefs;

// On a device set to French the app starts in French and keeps it; Device Language follows the device
// when it is set to another language.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-rFR")
public class appCoreLanguageTest
{
    @Test
    public void screensFollowTheDeviceLanguage() throws Exception
    {
        appPlayer player = appPlayer.started();
        assertTrue(player.describe().contains("language fr-FR"));
        // Flushing writes pending preferences out first, so the read sees what the app just
        // stored.
        myPrefs.flush();
        // Only the language code is stored, "fr", while the description shows the full "fr-FR".
        assertEquals("fr", myPrefs.newReadString("language", null));

        player.tap(commands.commandTypes.toggleOptions);
        assertTrue(player.describe().contains("[Montrer les coups at"));
        player.tap(commands.commandTypes.toggleOptions);
        player.tap(commands.commandTypes.toggleChooseLayout);
        assertTrue(player.describe().contains("{Droitier at"));
        player.tap(commands.commandTypes.toggleChooseLayout);
        player.tap(commands.commandTypes.undo);
        assertTrue(player.describe().contains("Alert: Il n'y a rien à annuler."));
        player.tap(commands.commandTypes.closeAlertDismiss);
        player.tap(commands.commandTypes.toggleAppInfo);
        assertTrue(player.describe().contains("App info: Solitaire Forever II\n    \n    Des jeux de patience"));
        player.tap(commands.commandTypes.toggleAppInfo);

        // a language the texts lack shows them in English; its name is kept for the next start
        Locale.setDefault(Locale.GERMANY);
        player.tap(commands.commandTypes.toggleSettings);
        player.tap(commands.commandTypes.translate);
        // The settings label comes out in English, since there are no German texts.
        assertTrue(player.describe().contains("[Settings at"));
        assertTrue(player.describe().contains("language de-DE"));
        myPrefs.flush();
        assertEquals("de", myPrefs.newReadString("language", null));
        player.tap(commands.commandTypes.toggleAppInfo);
        assertTrue(player.describe().contains("App info: Solitaire Forever II\n    \n    Classic solitaire"));
    }
}
