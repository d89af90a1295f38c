/*
 * Drives the running app through appPlayer taps on the graphics panel and the theme list. It
 * checks each result in the text that describe() returns, in graphics.active.settings, in
 * appCore.canDoCommand, and in the theme files written under the activity's external files
 * directory. Before each test the graphics controls are opened. The helpers turn describe()
 * entries of the form "{Name value from (x,y) to (x," and "[Name at (x,y)" into screen positions
 * by regex, so they depend on that text format. The theme test also ends the player into a
 * temporary directory and replays recorded taps through playRunner, to see what a restart keeps.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.solitaireforever.solitaireforeverii.appPlayer;
import com.solitaireforever.solitaireforeverii.playRunner;

import app.solitaire.graphics;
import app.solitaire.theme;

// The graphics panel and the themes, tapped on the screen of the running app.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class appCoreGraphicsTest
{
    /**
     * Made fresh before each test by appPlayer.started(); every helper reads and taps through it.
     */
    private appPlayer player;

    @Before
    public void openTheGraphics() throws Exception
    {
        player = appPlayer.started();
        // toggleChooseGraphics flips the panel, so it is tapped only when the description lacks
        // the graphics controls; an unconditional tap would close a panel that was already open.
        if (!player.describe().contains("Controls (graphics)"))
            player.tap(commands.commandTypes.toggleChooseGraphics);
    }

    // taps a slider of the screen at a fraction of its length
    private void slide(String name, double fraction)
    {
        // Captures the slider's start x, start y and end x. The name goes into the pattern as it
        // is, so it must hold no regex metacharacters; "Angle X" only adds a literal space.
        Matcher slider = Pattern.compile("\\{" + name + " [-.0-9]+ from \\((\\d+),(\\d+)\\) to \\((\\d+),").matcher(player.describe());
        // The whole description is the failure message, so a missing slider shows what was on
        // screen instead.
        assertTrue(player.describe(), slider.find());
        int from = Integer.parseInt(slider.group(1));
        // Taps at x = x0 + (x1 - x0) * fraction on the start's y; e.g. a slider from x 100 to 300
        // at 0.75 is tapped at x 250. Only the start y is used, so the slider is taken to be
        // horizontal.
        player.tap(from + (Integer.parseInt(slider.group(3)) - from) * fraction, Integer.parseInt(slider.group(2)));
    }

    // chooses an entry of a list in its group (if any), whose entries show when the group is open; the
    // entry already chosen leaves the list open
    private void choose(commands.commandTypes chooser, String group, String entry)
    {
        player.tap(chooser);
        // The group is tapped open unless the description shows it with a colon straight after its
        // coordinates, the form the regex accepts as open. (?s) lets .* cross the description's
        // line breaks, and Pattern.quote keeps the group name literal.
        if ((group != null) && (!player.describe().contains("{" + group + " > at (") || !player.describe().matches("(?s).*\\{" + Pattern.quote(group) + " > at \\(\\d+,\\d+\\):.*")))
            player.tap(group);
        player.tap(entry);
        // When the list is still shown after the tap, the toggle closes it, so the caller is not
        // left inside the chooser.
        if (player.describe().contains("Controls (chooseGraphic)"))
            player.tap(commands.commandTypes.toggleChooseGraphics);
    }

    @Test
    public void cardBackAndBackgroundAreChosenFromTheirGroups()
    {
        // The cast gives access to canDoCommand, which reports whether a command is enabled;
        // describe() text alone is not used for that.
        appCore core = (appCore)player.core();
        choose(commands.commandTypes.chooseCardBack, "Plain", "Two Tone");
        assertTrue(player.describe(), player.describe().contains("back Two Tone,"));
        // Choosing Two Tone shows its name on the card back button and brings up the
        // swapColorsCardBack control.
        assertTrue(player.describe().contains("[Card Back: Two Tone at ") && player.describe().contains("[swapColorsCardBack at "));

        // a back that takes no colour turns its colour controls off
        choose(commands.commandTypes.chooseCardBack, "Plain", "White");
        assertTrue(player.describe(), player.describe().contains("[setCardBackColor (off) at ") && player.describe().contains("back White,"));

        // a background without colours of its own can be coloured, but has no second colour
        choose(commands.commandTypes.chooseBackground, "Sky", "Space");
        // The trailing "\n" pins the background as the last item of the theme line, and the line
        // also shows that the back chosen before and the starting table are kept.
        assertTrue(player.describe(), player.describe().contains("back White, table Voodoo Roots, background Space\n"));
        assertTrue(core.canDoCommand(commands.commandTypes.toggleColorizeBackground) && !core.canDoCommand(commands.commandTypes.setBackgroundColor2));
        choose(commands.commandTypes.chooseBackground, "Patterns", "Grid");
        assertTrue(player.describe().contains("background Grid\n"));
        // Grid is the opposite case of Space: colorizing is disabled and the second colour is
        // enabled.
        assertFalse(core.canDoCommand(commands.commandTypes.toggleColorizeBackground) || !core.canDoCommand(commands.commandTypes.setBackgroundColor2));
    }

    @Test
    public void colorsPatternAndAnglesFollowTheirSliders()
    {
        player.tap(commands.commandTypes.setBackgroundColor);
        assertTrue(player.describe(), player.describe().contains("[Background Color at "));
        slide("Hue", 0.75);
        // The tolerance of 0.01 allows for the tap landing on a whole pixel rather than exactly
        // three quarters along.
        assertEquals(0.75, graphics.active.settings.backgroundColor.hue, 0.01);
        assertTrue(player.describe(), player.describe().contains("{Hue 0.75"));
        player.tap(commands.commandTypes.toggleChooseGraphics);

        player.tap(commands.commandTypes.setBackgroundSpecs);
        slide("Density", 1.0);
        // A tap at the far end gives four times the default density, which shows the slider's
        // range tops out there; the tolerance of 1.0 covers pixel rounding.
        assertEquals(theme.kDefaultBackgroundDensity * 4.0, graphics.active.settings.backgroundDensity, 1.0);
        slide("Angle X", 0.75);
        // The whole spec text is matched, so it also shows that y and z keep their values while
        // only x moves to 90.
        assertTrue(player.describe(), player.describe().contains("weight 0.0250, alternate; angles x 90, y 0, z 20 degrees"));
        // Resetting x alone leaves z at 20, as the next check confirms.
        player.tap(commands.commandTypes.resetBackgroundAngleX);
        assertTrue(player.describe(), player.describe().contains("angles x 0, y 0, z 20 degrees"));
        player.tap(commands.commandTypes.toggleBackgroundFlag);
        // A single toggle turns the flag off, so it starts on.
        assertFalse(graphics.active.settings.backgroundFlag);
        player.tap(commands.commandTypes.toggleChooseGraphics);
    }

    // types a name with the keys of a keyboard, and enters it
    private void type(String name)
    {
        // Each character becomes the key named KEYCODE_ plus its upper-case form, with shift held
        // for upper-case letters; e.g. "Y" sends KEYCODE_Y with shift. Only characters that have
        // such a key name can be typed this way.
        for (char c : name.toCharArray())
            player.key(KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(c)), Character.isUpperCase(c));
        // Enter submits the text input.
        player.key(KeyEvent.KEYCODE_ENTER, false);
    }

    /**
     * Builds a "tap x y" command for playRunner from a square-bracket entry "[name at (x,y)" in
     * the description; e.g. "[Graphics at (40,200)" gives "tap 40 200".
     */
    private String at(String name)
    {
        Matcher place = Pattern.compile("\\[" + name + " at \\((\\d+),(\\d+)\\)").matcher(player.describe());
        assertTrue(player.describe(), place.find());
        return("tap " + place.group(1) + " " + place.group(2));
    }

    @Test
    public void aThemeIsSavedRenamedFoundAfterARestartAndDeleted() throws Exception
    {
        choose(commands.commandTypes.chooseBackground, "Patterns", "Checkerboard");
        player.tap(commands.commandTypes.saveTheme);
        // The save prompt opens with an empty text.
        assertTrue(player.describe(), player.describe().contains("Text input: Save the theme as: typed \"\""));
        type("Check");
        // After Enter the screen is back on the game, and the theme line carries the new name.
        assertTrue(player.describe(), player.describe().startsWith("Game: ") && player.describe().contains("Theme: Check,"));
        File themes = new File(player.activity.getExternalFilesDir(null), "Themes (Basic)");
        // Saved themes go into "Themes (Basic)" as name plus ".theme.txt"; with one file, the
        // order of list() cannot matter.
        assertEquals("[Check.theme.txt]", Arrays.toString(themes.list()));

        // a colour changed goes back to the saved theme's
        double lightness = graphics.active.settings.backgroundColor.lightness;
        player.tap(commands.commandTypes.setBackgroundColor);
        slide("Lightness", 0.1);
        assertEquals(0.1, graphics.active.settings.backgroundColor.lightness, 0.01);
        player.tap(commands.commandTypes.resetBackgroundColorLit);
        // A tolerance of 1e-9 shows the value is restored exactly from the saved theme, not moved
        // back by another slide.
        assertEquals(lightness, graphics.active.settings.backgroundColor.lightness, 1e-9);
        player.tap(commands.commandTypes.toggleChooseGraphics);

        // the name is taken; a new one renames the theme and its file, not the background whose name holds it
        player.tap(commands.commandTypes.saveTheme);
        type("Check");
        // A name already in use is refused with an alert instead of overwriting the file.
        assertTrue(player.describe(), player.describe().contains("Alert: There is already a theme named Check."));
        player.tap(commands.commandTypes.closeAlertDismiss);
        // Escape leaves the save prompt, which is still open after the alert, so that renameTheme
        // can open its own prompt.
        player.key(KeyEvent.KEYCODE_ESCAPE, false);
        player.tap(commands.commandTypes.renameTheme);
        // The rename prompt starts with the current name, so typing "Y" appends to it and gives
        // CheckY.
        assertTrue(player.describe(), player.describe().contains("Text input: Rename the theme to: typed \"Check\""));
        type("Y");
        assertTrue(player.describe(), player.describe().contains("Theme: CheckY,"));
        assertEquals("[CheckY.theme.txt]", Arrays.toString(themes.list()));
        // The file opens with the theme's new name and the name of its background.
        assertTrue(new String(Files.readAllBytes(new File(themes, "CheckY.theme.txt").toPath())).startsWith("[t\"CheckY\" bk\"Checkerboard\""));

        // after a restart, the theme is in the list of saved themes
        File data = Files.createTempDirectory("device").toFile();
        // Positions are recorded from this player before it ends, because the restarted run gets
        // only tap commands. The theme button is found by the label it shows for the current
        // theme.
        String chooseTheme = at("Theme: CheckY");
        player.tap(commands.commandTypes.toggleChooseGraphics);
        String settings = at("toggleSettings");
        player.tap(commands.commandTypes.toggleSettings);
        // Replayed in this order: open settings, tap Graphics, then the theme button, so the
        // restarted app ends showing the theme list.
        String[] restart = {settings, at("Graphics"), chooseTheme};
        player.tap(commands.commandTypes.toggleSettings);
        player.end(data);
        // Resumes this player's activity so the rest of the test can keep tapping it after the
        // restarted run.
        player.controller.resume();
        String shown = playRunner.run(Arrays.asList(restart), data);
        assertTrue(shown, shown.contains("Theme: CheckY, card design Large, back Seashell Pattern, table Voodoo Roots, background Checkerboard\n") && shown.contains("{My Themes > at (") && shown.contains("{CheckY at "));
        player.tap(commands.commandTypes.toggleChooseGraphics);

        // deleted once the user says yes
        player.tap(commands.commandTypes.trashTheme);
        assertTrue(player.describe(), player.describe().contains("Alert: Delete the theme CheckY?"));
        // Declining the alert keeps the file.
        player.tap(commands.commandTypes.closeAlertBack);
        assertEquals(1, themes.list().length);
        player.tap(commands.commandTypes.trashTheme);
        player.tap(commands.commandTypes.closeAlertAction);
        assertEquals(0, themes.list().length);
        player.tap(commands.commandTypes.chooseTheme);
        // With no saved themes left, the My Themes group is no longer shown.
        assertFalse(player.describe(), player.describe().contains("My Themes"));
        player.tap(commands.commandTypes.toggleChooseGraphics);
    }

    // the default theme is a preset, with its own card back (one in each graphics mode) and table: its
    // colours reset to it, and it can be chosen again once the user has saved a theme of other colours
    @Test
    public void theDefaultThemeIsAPreset()
    {
        // No group is passed, since the preset is a top-level entry of the theme list.
        choose(commands.commandTypes.chooseTheme, null, "Voodoo Candy");
        assertTrue(player.describe(), player.describe().contains("Theme: Voodoo Candy, card design Large, back Seashell Pattern, table Voodoo Roots, background Checkerboard\n"));
        player.tap(commands.commandTypes.setCardBackColor);
        slide("Hue", 0.75);
        player.tap(commands.commandTypes.resetCardBackColorHue);
        // Resetting the hue returns to the preset's value of 0.2 exactly.
        assertEquals(0.2, graphics.active.settings.cardBackColor.hue, 1e-9);
        // The hue is moved away again before saving, so that "Mine" differs from the preset.
        slide("Hue", 0.75);
        player.tap(commands.commandTypes.toggleChooseGraphics);

        player.tap(commands.commandTypes.saveTheme);
        type("Mine");
        player.tap(commands.commandTypes.chooseTheme);
        assertTrue(player.describe(), player.describe().contains("{Voodoo Candy at ") && player.describe().contains("{My Themes > at "));
        player.tap("Voodoo Candy");
        assertTrue(player.describe(), player.describe().contains("Theme: Voodoo Candy,"));
        choose(commands.commandTypes.chooseTheme, "My Themes", "Mine");
        player.tap(commands.commandTypes.trashTheme);
        // Deleting "Mine" leaves no saved theme behind for later tests.
        player.tap(commands.commandTypes.closeAlertAction);

        // In fast graphics mode the same theme shows a front design and a different card back; the
        // toggle is tapped again afterwards to restore the mode.
        player.tap(commands.commandTypes.toggleFastGraphics);
        assertTrue(player.describe(), player.describe().contains("Theme: Voodoo Candy, card design Large, front Normal, back Candy Glass, table Voodoo Roots,"));
        player.tap(commands.commandTypes.toggleFastGraphics);
    }
}
