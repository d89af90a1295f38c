package app.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.solitaireforever.solitaireforeverii.appPlayer;

import app.core.commands;

// The on-screen keyboard of the text input, tapped while a theme's name is typed in the running app.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class virtualKeysTest
{
    @Test
    public void lettersAreShiftedDeletedAndSymbolsTyped() throws Exception
    {
        // The app is shared by every test of this class, so this test starts from whatever screen
        // an earlier test left.
        appPlayer player = appPlayer.started();
        player.tap(commands.commandTypes.toggleChooseGraphics);
        // Saving a theme opens the text input for its name.
        player.tap(commands.commandTypes.saveTheme);

        // the first letter is a capital, the next ones not until shift is tapped, which holds for one letter
        player.tap("Q");
        // tap finds a key by the label the screen shows, so each letter's case must match the
        // keyboard at that moment. The first letter and the letter after shift are capitals; the
        // others are lower case.
        player.tap("w");
        player.tap("shift");
        player.tap("E");
        player.tap("r");
        assertTrue(player.describe(), player.describe().contains("typed \"QwEr\""));
        // The two backspaces remove "Er", and space adds one blank.
        player.tap("backspace");
        player.tap("backspace");
        player.tap("space");
        assertTrue(player.describe(), player.describe().contains("typed \"Qw \""));

        // the symbols, and back to the letters
        player.tap("?123");
        player.tap("5");
        player.tap("abc");
        player.tap("z");
        assertTrue(player.describe(), player.describe().contains("typed \"Qw 5z\""));
        // Cancel closes the text input without saving and returns to the graphics controls.
        player.tap("Cancel");
        assertTrue(player.describe(), player.describe().contains("Controls (graphics)"));
    }
}
