package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.solitaireforever.solitaireforeverii.appPlayer;

// The app info: its topics, and the app's page in the store opened from a button and from a link. (Its own
// class: Robolectric sees the Activities an app starts only in the first test of a process.)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class appCoreInfoTest
{
    @Test
    public void appInfoShowsTopicsAndOpensTheStore() throws Exception
    {
        appPlayer player = appPlayer.started();
        // Both the button and the web link in the text must start this market URI with the app's
        // id.
        String store = "market://details?id=com.solitaireforever.solitaireforeverii";

        player.tap(commands.commandTypes.toggleAppInfo);
        assertTrue(player.describe().contains("App info: Solitaire Forever II"));
        player.tap(commands.commandTypes.openAppStore);
        // getNextStartedActivity takes the next started Activity off the queue, so each check sees
        // only the latest start.
        assertEquals(store, shadowOf(player.activity).getNextStartedActivity().getDataString());
        // The text of the link is tapped; it is a web address but opens the same market URI.
        player.tap("play.google.com/store/apps/details?id=com.solitaireforever.solitaireforeverii");
        assertEquals(store, shadowOf(player.activity).getNextStartedActivity().getDataString());

        // Opens the topic chooser so that Credits can be picked.
        player.tap(commands.valueiTypes.appInfoTopic);
        player.tap("Credits");
        assertTrue(player.describe().contains("David Parlett"));
        player.tap(commands.commandTypes.toggleAppInfo);

        // the settings' About opens it again, on the topic last shown
        player.tap(commands.commandTypes.toggleSettings);
        player.tap(commands.commandTypes.toggleAppInfo);
        assertTrue(player.describe().contains("App info: The rules of the games follow"));
        player.tap(commands.commandTypes.toggleAppInfo);
    }
}
