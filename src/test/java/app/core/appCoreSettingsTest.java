/*
 * Checks two settings, the frame rate and the size of the controls. Each test starts on the game
 * controls and works through settings taps. It reads the results from mySystem's frame rate, from
 * myPrefs, from a control's radius, and from the description's FPS display line. The frame rate
 * test cycles through rates and confirms the wrap from the last rate back to fps30 and the stored
 * index. The size test taps the uiScale slider's left end by converting the control's geometry to
 * pixels.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.solitaireforever.solitaireforeverii.appPlayer;

import app.ui.control;
import tools.platform.myPrefs;
import tools.platform.mySystem;

// The settings: the frame rate with the FPS display, and the size of the controls.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class appCoreSettingsTest
{
    private appPlayer player;

    @Before
    public void startOnTheGame() throws Exception
    {
        player = appPlayer.started();
        // The taps below rely on the game controls being the starting screen.
        assertTrue(player.describe().contains("Controls (game)"));
    }

    @Test
    public void frameRateIsChosenAndShown()
    {
        player.tap(commands.commandTypes.toggleSettings);
        player.tap(commands.valueiTypes.frameRate);
        player.tap("30 FPS");
        assertEquals(mySystem.frameRates.fps30, mySystem.getFPS());
        player.tap(commands.commandTypes.toggleFPS);
        player.tap(commands.commandTypes.fpsHelp);
        assertTrue(player.describe().contains("Alert: The frame rate is how often"));
        player.tap(commands.commandTypes.closeAlertDismiss);
        player.tap(commands.commandTypes.toggleSettings);
        // 120 frames give the FPS display enough time to measure the rate it shows.
        player.frames(120);
        assertTrue(player.describe(), player.describe().contains("(the FPS display shows 30 frames a second)"));

        // a tap on the display goes on to the next rate; the last goes back to the first
        player.tap(commands.commandTypes.cycleFPS);
        player.frames(120);
        assertTrue(player.describe().contains("(the FPS display shows 62 frames a second)"));
        // The last rate is set directly, so the next cycle tap must wrap around.
        mySystem.setFPS(mySystem.frameRates.fullThrottle);
        player.tap(commands.commandTypes.cycleFPS);
        assertEquals(mySystem.frameRates.fps30, mySystem.getFPS());
        myPrefs.flush();
        // fps30 is stored as 0; the default of -1 would show that no value had been written.
        assertEquals(0, myPrefs.readInt("frame_rate", -1));
        player.tap(commands.commandTypes.toggleSettings);
        player.tap(commands.commandTypes.toggleFPS);
        player.tap(commands.commandTypes.toggleSettings);
        // A second toggleFPS hides the display again, so the description no longer mentions it.
        assertFalse(player.describe().contains("FPS display"));
    }

    @Test
    public void controlsChangeSize()
    {
        player.tap(commands.commandTypes.toggleSettings);
        player.tap(commands.commandTypes.toggleSmallUI);
        // The settings button's radius is its base 0.07 scaled by 0.75 while small controls are
        // on.
        assertEquals(0.07 * 0.75, player.control(commands.commandTypes.toggleSettings).radius, 1e-9);
        assertTrue(player.describe().contains("[Small Controls (on) at"));
        player.tap(commands.commandTypes.toggleSmallUI);
        assertTrue(player.describe().contains("Size of the controls 100%"));

        // the slider's left end is half the size; Default Size follows the device (large under Robolectric)
        control slider = player.control(commands.valuefTypes.uiScale);
        // The slider's left end lies radius times radiusFactorX left of its centre; pixels()
        // converts that point to screen coordinates.
        long[] left = player.pixels(slider.locX - slider.radius * slider.radiusFactorX, slider.locY);
        player.tap(left[0], left[1]);
        assertTrue(player.describe().contains("Size of the controls 50%"));
        player.tap(commands.commandTypes.uiSizeNone);
        assertTrue(player.describe().contains("Size of the controls 100%"));
        // uiSizeNone removes the ui_scale preference instead of storing 100%.
        assertFalse(myPrefs.prefExists("ui_scale"));
        player.tap(commands.commandTypes.toggleSettings);
    }
}
