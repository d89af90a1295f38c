/*
 * Reads the command lines from the file named by the play.commands property and plays them on one
 * appPlayer built over the data folder named by play.data. The first word of each line picks the
 * player call, and the player's description is printed once at the start and again after each
 * recognised command. player.end(data) runs once, after the last line.
 */
package com.solitaireforever.solitaireforeverii;

import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// One run of the app, from its start until it is suspended and ended, playing the commands in the
// file named by -Dplay.commands; playRunner starts one of these for each run of the app.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class playLife
{
    @Test
    public void play() throws Exception
    {
        List<String> commands = Files.readAllLines(new File(System.getProperty("play.commands")).toPath());
        File data = new File(System.getProperty("play.data"));
        appPlayer player = new appPlayer(data);

        System.out.println("The app starts.");
        System.out.print(player.describe());
        for (String line : commands)
        {
            // Splits on runs of whitespace, so "tap  10   20" gives three words; an empty line
            // gives one empty word and falls to the default case.
            String[] word = line.trim().split("\\s+");
            System.out.println("> " + line.trim());
            switch (word[0])
            {
                case "tap":
                    player.tap(Double.parseDouble(word[1]), Double.parseDouble(word[2]));
                    break;
                case "drag":
                    player.drag(Double.parseDouble(word[1]), Double.parseDouble(word[2]),
                            Double.parseDouble(word[3]), Double.parseDouble(word[4]));
                    break;
                case "key":
                    // "key back shift" becomes KEYCODE_BACK with shift on; any third word other
                    // than "shift" leaves shift off.
                    player.key(KeyEvent.keyCodeFromString("KEYCODE_" + word[1].toUpperCase()),
                            (word.length > 2) && word[2].equals("shift"));
                    break;
                case "wait":
                    // Counts 60 frames a second and truncates, so "wait 0.5" plays 30 frames and
                    // "wait 0.01" plays none.
                    player.frames((int)(Double.parseDouble(word[1]) * 60.0));
                    break;
                // Calls nothing, so its only effect is the description printed after the switch.
                case "show":
                    break;
                case "locale":
                    // The folder is made first so the locale file can be written on a new device;
                    // the tag also becomes this process's default Locale.
                    data.mkdirs();
                    Files.writeString(new File(data, "locale").toPath(), word[1]);
                    Locale.setDefault(Locale.forLanguageTag(word[1]));
                    break;
                default:
                    System.out.println("  (unknown command)");
                    // Skips the description, since an unknown command changed nothing.
                    continue;
            }
            System.out.print(player.describe());
        }
        player.end(data);
        System.out.println("The app is suspended and ends.");
    }
}
