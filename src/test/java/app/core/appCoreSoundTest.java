/*
 * Checks that sound settings survive a restart. The test taps the mute toggle and the volume bar
 * through the audio settings and checks the game's audioOn field, the master volume in audioCore,
 * and the description. It then chooses an ambient sound from a grouped menu, ends the player into
 * a temporary directory, and restarts through playRunner with only a "show" command to read what
 * was kept.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.solitaireforever.solitaireforeverii.appPlayer;
import com.solitaireforever.solitaireforeverii.playRunner;

import app.arcade.ambientAudio;
import app.ui.control;
import audio.core.audioCore;

// The sound effects muted and their volume, an ambient sound chosen, all kept after a restart.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class appCoreSoundTest
{
    @Test
    public void effectsStayMutedAndAnAmbientSoundIsChosen() throws Exception
    {
        appPlayer player = appPlayer.started();
        player.tap(commands.commandTypes.toggleSettings);
        player.tap(commands.commandTypes.toggleAudioUI);
        player.tap(commands.commandTypes.toggleMute);
        assertTrue(player.describe().contains("Sound effects off, volume 100%"));
        // appPlayer.field reads the game's audioOn field by name.
        assertFalse((Boolean)appPlayer.field(player.game(), "audioOn"));
        player.tap(commands.commandTypes.toggleMute);
        assertTrue((Boolean)appPlayer.field(player.game(), "audioOn"));

        // a tap on the volume bar sets the volume; dragged to its start, the volume stays and the sound is muted
        control bar = player.control(commands.commandTypes.toggleMute);
        // The bar starts 2.25 radii right of the control and spans 7.25 radii, so 80% lies at 2.25
        // + 7.25 * 0.8 = 8.05 radii; the drag's end, 2.0 radii, is left of the bar's start.
        long[] volume80 = player.pixels(bar.locX + bar.radius * (2.25 + 7.25 * 0.8), bar.locY), start = player.pixels(bar.locX + bar.radius * 2.0, bar.locY);
        player.tap(volume80[0], volume80[1]);
        assertEquals(0.8, audioCore.getMasterVolume(), 0.01);
        player.drag(volume80[0], volume80[1], start[0], start[1]);
        // The volume stays at 0.8 after the drag, while the next check shows the effects muted
        // instead.
        assertEquals(0.8, audioCore.getMasterVolume(), 0.01);
        assertTrue(player.describe().contains("Sound effects off, volume 80%"));

        // Rain, in the Nature group of the first player's menu
        player.tap(commands.commandTypes.toggleAmbientAudioUI);
        player.tap(commands.valueiTypes.ambientAudio1);
        player.tap("Nature");
        player.tap("Rain");
        // playerSounds[0] is the first player's slot, which the menu ambientAudio1 sets.
        assertEquals(ambientAudio.convertNameToSound("Rain"), ambientAudio.playerSounds[0]);
        assertTrue(player.describe().contains(": Rain]"));

        File data = Files.createTempDirectory("device").toFile();
        player.end(data);
        String restarted = playRunner.run(Arrays.asList("show"), data);
        // The restarted app reports the muted effects and their 80% volume, Rain in the first
        // slot, and None in the other two.
        assertTrue(restarted, restarted.contains("Sound effects off, volume 80%; ambient sound on, volume 50%: Rain 100% None 100% None 100%"));
    }
}
