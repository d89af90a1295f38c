/*
 * Starts FullscreenActivity from a folder of device data and drives it without a render thread.
 * Each frame advances the main looper 16 ms and then calls the renderer's draw, so every input
 * helper ends by running frames to let the app react. Screen geometry comes from the camera's
 * unproject matrix, inverted back into a projection, and from the UI unit fields of appEntry's
 * game instance, all read by reflection through field. describe writes the whole screen as text,
 * and tap(String) searches that same text for a name and its coordinates, so the two formats must
 * agree. end copies preferences and the user folder back out for a later constructor.
 */
package com.solitaireforever.solitaireforeverii;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Comparator;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.arcade.ambientAudio;
import app.core.appEntry;
import app.core.commands;
import app.solitaire.card;
import app.solitaire.graphics;
import app.solitaire.layout;
import app.solitaire.pile;
import app.solitaire.solGames;
import app.solitaire.solitaireGame;
import app.solitaire.stats;
import app.ui.control;
import app.ui.menu;
import app.ui.textBox;
import audio.core.audioCore;
import rendering.core.camera;
import rendering.core.renderer;
import rendering.file.fileReader;
import rendering.math.matrix4x4;
import rendering.math.vector2;
import rendering.math.vector3;
import rendering.math.vector4;
import rendering.model.mdlText;
import tools.platform.myIAP;
import tools.platform.mySystem;

// Plays the device's part for FullscreenActivity under Robolectric: it gives the GL surface a size,
// draws the frames that the render thread would, turns a user's taps, drags and keys into Android
// input events on the view, and says in words what the screen shows. Screen positions are pixels
// from the top left, as on the device.
public class appPlayer
{
    /**
     * The surface size given to the renderer; toScreen and pixels map into this same pixel space,
     * so changing it moves every coordinate describe reports, including the fixed taps in
     * FullscreenActivityTest.
     */
    public static final int kWidth = 1280, kHeight = 720;

    public final ActivityController<FullscreenActivity> controller;
    public final FullscreenActivity activity;
    /**
     * Time of the last ACTION_DOWN; the move and up events that follow carry it, so Android sees
     * them as one gesture.
     */
    private long downTime;

    // starts the app on a device whose data (preferences, the user's folder and the language it is set
    // to, a file "locale" holding a tag such as fr-FR) a previous run left in dataDir, if any
    public appPlayer(File dataDir) throws Exception
    {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        if (new File(dataDir, "locale").exists())
            Locale.setDefault(Locale.forLanguageTag(Files.readString(new File(dataDir, "locale").toPath()).trim()));
        // Both copies replace what is already at the target, and they are made before the activity
        // is built, so setup reads the saved preferences and user files.
        copyTree(new File(dataDir, "prefs"), new File(context.getDataDir(), "shared_prefs"));
        copyTree(new File(dataDir, "user"), context.getExternalFilesDir(null));
        controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        activity = controller.get();
        // There is no real GL surface, so the surface callbacks are called by hand;
        // onSurfaceChanged gives the kWidth by kHeight size that all later pixel math assumes.
        activity.glRenderer.onSurfaceCreated(null, null);
        activity.glRenderer.onSurfaceChanged(null, kWidth, kHeight);
        // Frames run until startup is done or 60 seconds of wall time pass; on a timeout the
        // constructor still returns. After that, 90 more frames (1440 ms of looper time at 16 ms
        // each) are drawn.
        long giveUp = System.currentTimeMillis() + 60000;
        while (!appEntry.isDoneStartup() && (System.currentTimeMillis() < giveUp))
        {
            frames(1);
            Thread.sleep(5);            // the game lists load on worker threads
        }
        frames(90);
    }

    /**
     * Shared by every started() call in the process; the constructor never sets it, so a player
     * made with new stays separate from it.
     */
    private static appPlayer running = null;

    // the app of this process (each test class runs in its own), started by the first call
    public static appPlayer started() throws Exception
    {
        // Created on the first call in a fresh temporary data folder; later calls return the same
        // player in whatever state earlier tests left it.
        if (running == null)
            running = new appPlayer(Files.createTempDirectory("device").toFile());
        return(running);
    }

    // suspends the app and ends it, keeping the device's data in dataDir
    public void end(File dataDir) throws Exception
    {
        // Pausing first runs the activity's onPause, so what it writes there is in the preferences
        // copied out; the prefs and user folders in dataDir are replaced wholesale.
        controller.pause();
        copyTree(new File(activity.getDataDir(), "shared_prefs"), new File(dataDir, "prefs"));
        copyTree(activity.getExternalFilesDir(null), new File(dataDir, "user"));
    }

    // to becomes a copy of from: what is not in from goes
    private static void copyTree(File from, File to) throws Exception
    {
        // A missing source leaves the target as it is, so a fresh data folder keeps the app's
        // defaults.
        if (!from.exists())
            return;
        if (to.exists())
            for (File old : Files.walk(to.toPath()).sorted(Comparator.reverseOrder()).map(path -> path.toFile()).toArray(File[]::new))
                old.delete();
        // Files.walk visits a directory before its contents, so mkdirs for a directory runs before
        // any copy into it; the root relativizes to an empty path and maps to the target itself.
        for (File source : Files.walk(from.toPath()).map(path -> path.toFile()).toArray(File[]::new))
        {
            File target = new File(to, from.toPath().relativize(source.toPath()).toString());
            if (source.isDirectory())
                target.mkdirs();
            else
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public void frames(int count)
    {
        for (int i = 0; i < count; i++)
        {
            // Each frame advances the main looper's clock by 16 ms, which runs any posted work due
            // by then, and then draws once, as a render thread at about 60 frames a second would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.glRenderer.onDrawFrame(null);
        }
    }

    private void touch(int action, double x, double y)
    {
        if (action == MotionEvent.ACTION_DOWN)
            downTime = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, (float)x, (float)y, 0);
        // One frame is drawn after each event, so the app handles it before the next event
        // arrives.
        activity.glView.dispatchTouchEvent(event);
        event.recycle();
        frames(1);
    }

    public void tap(double x, double y)
    {
        // Down and up at the same point with one frame after each, then 60 frames (960 ms of
        // looper time) for the result to play out.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(60);
    }

    public void drag(double x1, double y1, double x2, double y2)
    {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // Twenty even steps: a drag from (0,0) to (100,40) sends step 5 as a move to (25,10), and
        // the up lands exactly on the end point.
        for (int step = 1; step <= 20; step++)
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 20.0, y1 + (y2 - y1) * step / 20.0);
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(60);
    }

    public void key(int keyCode, boolean shift)
    {
        // Down and up share one timestamp and one meta state; two frames are drawn between them
        // and 30 after.
        int meta = shift ? KeyEvent.META_SHIFT_ON : 0;
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        frames(2);
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, meta));
        frames(30);
    }

    //------------------------------------------------------------------------------------------
    // what the screen shows

    public static Object field(Object owner, String name)
    {
        try
        {
            // owner is either a Class, for a static field, or an instance; only fields declared on
            // that exact class are found, not inherited ones.
            Class<?> type = (owner instanceof Class) ? (Class<?>)owner : owner.getClass();
            Field theField = type.getDeclaredField(name);
            theField.setAccessible(true);
            return(theField.get((owner instanceof Class) ? null : owner));
        }
        catch (ReflectiveOperationException e)
        {
            // Any reflection failure becomes an unchecked exception, so callers need not declare
            // it.
            throw new IllegalStateException(e);
        }
    }

    public Object core()
    {
        // The static gameInstance field of appEntry; most of the reads below start from it.
        return(field(appEntry.class, "gameInstance"));
    }

    public solitaireGame game()
    {
        // The current solitaireGame, read from the private game field of core().
        return((solitaireGame)field(core(), "game"));
    }

    static String text(Object owner, String name)
    {
        mdlText model = (mdlText)field(owner, name);
        return(((model == null) || (model.textString.length() == 0)) ? null : model.textString.replaceAll("\uFFF0\\d\uFFF1", "").replace("\n", "\n    "));
    }

    public static String cardName(card theCard)
    {
        // Face-down cards print as ## so describe never shows them; a face-up card prints rank
        // then suit letter, e.g. valueRank 9 with valueSuit 0 gives TH.
        if (!theCard.isFaceUp)
            return("##");
        return("A23456789TJQK".charAt(theCard.valueRank) + "" + "HSDC".charAt(theCard.valueSuit));
    }

    public static String pileName(pile thePile)
    {
        // The type name plus the pile's index in the layout, e.g. "tableau 6".
        return(thePile.pileType.name() + " " + thePile.indexWithinLayout);
    }

    // the rectangle {left, top, right, bottom} in pixels that a pile's cards (or its empty place) cover
    // where a point seen through a camera (its last unproject matrix) lands, in pixels from the top left
    private static double[] toScreen(camera theCamera, double x, double y, double z)
    {
        matrix4x4 project = new matrix4x4();
        // The camera keeps only its unproject matrix, so its inverse gives the projection back;
        // the point goes through it and is divided by w into the -1..1 range.
        project.invertMatrix(theCamera.envUnprojectMatrix);
        vector4 point = new vector4();
        point.x = x;
        point.y = y;
        point.z = z;
        point.w = 1.0;
        project.multiplyVector4(point);
        // x maps -1..1 onto 0..kWidth, and y is flipped so that +1 is the top: y/w = 0 gives 360
        // and y/w = 1 gives 0.
        return(new double[] {(point.x / point.w + 1.0) * 0.5 * kWidth, (1.0 - (point.y / point.w + 1.0) * 0.5) * kHeight});
    }

    /**
     * Unions the screen rectangles of every card, or of the empty place when there are none. Each
     * card spans radiusCardX and radiusCardY either side of its location at the layout's card
     * depth. A fanned pile therefore gets a tall rectangle, and FullscreenActivityTest's center()
     * aims 20 pixels above its bottom, onto the top card.
     */
    public int[] pileRect(pile thePile)
    {
        layout theLayout = game().gameLayout;
        camera theCamera = ((renderer)field(core(), "mainRenderer")).activeCamera;
        // Starts inverted so that the first corner sets all four bounds.
        double[] rect = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        int numPlaces = Math.max(thePile.numberOfCards, 1);
        for (int i = 0; i < numPlaces; i++)
        {
            double x = (thePile.numberOfCards == 0) ? thePile.locationX : thePile.cardArray[i].locationX;
            double y = (thePile.numberOfCards == 0) ? thePile.locationY : thePile.cardArray[i].locationY;
            for (int corner = 0; corner < 4; corner++)
            {
                // Bit 0 of corner picks the x side and bit 1 the y side, so corners 0 to 3 cover
                // all four.
                double[] screen = toScreen(theCamera, x + (((corner & 1) == 0) ? -theLayout.radiusCardX : theLayout.radiusCardX),
                        y + (((corner & 2) == 0) ? -theLayout.radiusCardY : theLayout.radiusCardY), theLayout.depthCard);
                rect[0] = Math.min(rect[0], screen[0]);
                rect[1] = Math.min(rect[1], screen[1]);
                rect[2] = Math.max(rect[2], screen[0]);
                rect[3] = Math.max(rect[3], screen[1]);
            }
        }
        // Rounded to whole pixels as {left, top, right, bottom}.
        return(new int[] {(int)Math.round(rect[0]), (int)Math.round(rect[1]), (int)Math.round(rect[2]), (int)Math.round(rect[3])});
    }

    // the links of a text, in its style linkStyle (the rules' more info page: 2, a text box: 1), and where
    // they are on the screen
    private static String links(mdlText info, int linkStyle, Function<vector2, long[]> toPixels)
    {
        StringBuilder out = new StringBuilder();
        int[] range = new int[2];
        vector2 place = new vector2();
        // Steps by style runs: i jumps to the end of the run just read, or moves at least one
        // character.
        for (int i = 0; i < info.textString.length(); i = Math.max(range[1], i + 1))
        {
            if (info.textString.charAt(i) == '\uFFF0')
                range[1] = i + 3;
            if ((info.textString.charAt(i) == '\uFFF0') || (info.getStyleRun(i, range) != linkStyle))
                continue;
            // Each run in linkStyle is reported once, at the screen point of its middle character
            // as given by toPixels.
            info.getCharPosition((range[0] + range[1]) / 2, place);
            long[] screen = toPixels.apply(place);
            out.append(String.format(" {%s at (%d,%d)}", info.textString.substring(range[0], range[1]), screen[0], screen[1]));
        }
        return(out.toString());
    }

    // a point of the user interface, where the screen's height is 2 units, in pixels from the top left
    public long[] pixels(double x, double y)
    {
        // uiUnitPixels scales UI units to pixels, and y is flipped against kHeight: with uiCenterY
        // 360 and uiUnitPixels 360, y = 1 gives 720 - 720 = 0, the top row.
        double unit = (Double)field(core(), "uiUnitPixels");
        return(new long[] {Math.round((Double)field(core(), "uiCenterX") + x * unit), Math.round(kHeight - ((Double)field(core(), "uiCenterY") + y * unit))});
    }

    private String place(double x, double y)
    {
        // Formats pixels() as "(x,y)" for describe.
        long[] point = pixels(x, y);
        return(String.format("(%d,%d)", point[0], point[1]));
    }

    // the control on the screen that gives a command, or a value (commands.valuefTypes or valueiTypes)
    @SuppressWarnings("unchecked")
    private control shown(Object gives)
    {
        // Returns the first visible control that matches; commands, float value types and int
        // value types are all compared by identity, so one argument serves every kind.
        for (control theControl : (java.util.List<control>)field(core(), "controls"))
            if (!theControl.hidden && ((theControl.command == gives) || (theControl.valuefType == gives) || (theControl.valueiType == gives)))
                return(theControl);
        return(null);
    }

    public control control(Object gives)
    {
        // Fails with a message naming what is missing, so a test shows why a tap found nothing.
        if (shown(gives) == null)
            throw new AssertionError(gives + " is not on the screen");
        return(shown(gives));
    }

    // taps the control on the screen that gives a command or a value; from the game screen, the
    // settings lead to the screens the tool bar has no icon for
    public void tap(Object gives)
    {
        // When the control is not shown but the settings toggle is, the settings are tapped first;
        // the last check stops this from recursing on the toggle itself. Only one level is tried,
        // so a control that is still not shown fails in control().
        if ((shown(gives) == null) && (shown(commands.commandTypes.toggleSettings) != null) && (gives != commands.commandTypes.toggleSettings))
            tap(commands.commandTypes.toggleSettings);
        control theControl = control(gives);
        // The control's location is in UI units and is turned into pixels for the tap.
        long[] point = pixels(theControl.locX, theControl.locY);
        tap(point[0], point[1]);
    }

    // taps what the screen shows under a name: a control [name at (x,y)], or a menu item, link or key
    // {name at (x,y)} (a menu item's group mark, message and stars may follow its name)
    public void tap(String name)
    {
        String shown = describe();
        // Matches [ or { and the name, then a lazy run with no brackets or braces (for a menu
        // item's marks), then " at (x,y)". The first match in describe's order is tapped, and a
        // name also matches any shown name it begins.
        Matcher place = Pattern.compile("[\\[{]" + Pattern.quote(name) + "[^\\[\\]{}]*? at \\((\\d+),(\\d+)\\)").matcher(shown);
        if (!place.find())
            throw new AssertionError(name + " is not on the screen:\n" + shown);
        tap(Integer.parseInt(place.group(1)), Integer.parseInt(place.group(2)));
    }

    private boolean showsMove(card theCard)
    {
        solitaireGame game = game();
        // A card is starred only when moves are shown or the modifier is on, the card can move,
        // pro mode is off, and the layout allows hints.
        return((game.showMovesOn || game.modifierIsOn) && theCard.canMove && !game.getProMode() && !game.gameLayout.noHint);
    }

    private static String stars(int rating)
    {
        // 0 gives "no stars", 1 gives "1 star" and 3 gives "3 stars".
        return((rating == 0) ? "no stars" : (rating == 1) ? "1 star" : rating + " stars");
    }

    // the items of an open menu and where they are (in the middle of the menu's width, kept inside
    // its bounds), with their messages (a locked game), stars and open groups
    private String menuItems(menu theMenu)
    {
        StringBuilder out = new StringBuilder();
        // Items sit spacing apart, counted down from the item at menuCenterItem; spacing is 0.85
        // of twice menuRadiusY.
        double spacing = theMenu.menuRadiusY * 0.85 * 2.0, firstY = theMenu.locY + theMenu.menuCenterItem * spacing;
        double radius = (Double)field(theMenu, "bestRadiusX");
        // x is the middle of the menu's width, moved left by as much as the menu's right edge
        // would pass boundsMaxX; the min with 0 never moves it right.
        double x = theMenu.locX + radius + Math.min(0.0, theMenu.boundsMaxX - (theMenu.locX + radius * 2.0 + theMenu.menuRadiusY));
        for (int i = 0; i < theMenu.numMenuItems; i++)
        {
            menu.menuItem item = theMenu.menuItems[i];
            out.append(String.format(" {%s%s%s%s at %s", item.name, (item.subMenu != null) ? " >" : "", (item.message != null) ? " (" + item.message + ")" : "",
                    (item.rating != 0) ? ", " + stars(item.rating) : "", place(x, firstY - i * spacing)));
            if ((item.subMenu != null) && item.subMenu.menuIsOpen)
                out.append(':').append(menuItems(item.subMenu));
            out.append('}');
        }
        return(out.toString());
    }

    /**
     * Names of the special keys, in the order their characters appear in the lookup string in
     * keys().
     */
    private static final String[] kKeyNames = {"shift", "backspace", "enter", "space"};

    // the keys of the on-screen keyboard (then those of its colours), where they are
    private static String keys(Object keyboard)
    {
        StringBuilder out = new StringBuilder();
        Object[] theKeys = (Object[])field(keyboard, "theKeys");
        for (int i = 0; i < (Integer)field(keyboard, "numKeys"); i++)
        {
            char theChar = (Character)field(theKeys[i], "theChar");
            // Index 0 to 3 picks a name from kKeyNames, 4 and 5 are skipped, and -1 is an ordinary
            // key that shows its model's text.
            int special = "\u21e7\b\r \u001c\u001d".indexOf(theChar);
            if (special >= 4)
                continue;           // the cursor keys show for a gamepad only
            // Key positions are in the keyboard's own text camera, at depth 0.
            double[] screen = toScreen((camera)field(keyboard, "textCamera"), (Double)field(theKeys[i], "locX"), (Double)field(theKeys[i], "locY"), 0.0);
            out.append(String.format(" {%s at (%d,%d)}", (special >= 0) ? kKeyNames[special] : ((mdlText)field(theKeys[i], "model")).textString,
                    Math.round(screen[0]), Math.round(screen[1])));
        }
        Object themeKeys = field(keyboard, "themeKeys");
        // A keyboard may hold a second one in themeKeys; its keys are appended after, read the
        // same way.
        return((themeKeys == null) ? out.toString() : out + keys(themeKeys));
    }

    /**
     * Writes, in a fixed order, the game, its piles, any message or alert, the panel's page, the
     * controls, the panel notes, the settings, the sliders, the text input and the theme. Every
     * coordinate it prints is a pixel that tap(double,double) accepts, and tap(String) parses the
     * {name at (x,y)} and [name at (x,y)] entries back out of this text.
     */
    @SuppressWarnings("unchecked")
    public String describe()
    {
        StringBuilder out = new StringBuilder();
        solitaireGame game = game();
        fileReader reader = new fileReader();

        // The game line appears only when the list has a name for the index.
        if (solGames.getEntryName(reader, game.gameListIndex))
            out.append("Game: ").append(reader.readData).append('\n');
        layout theLayout = game.gameLayout;
        for (int i = 0; i < theLayout.numberOfPiles; i++)
        {
            pile thePile = theLayout.pileArray[i];
            // Hidden piles and deal piles are left out; each other pile shows its rectangle and
            // its cards from index 0 up to the top card.
            if (thePile.isHidden || (thePile.pileType == pile.pileTypes.deal))
                continue;
            int[] rect = pileRect(thePile);
            out.append(String.format("  %-13s at (%d,%d)-(%d,%d): ", pileName(thePile), rect[0], rect[1], rect[2], rect[3]));
            for (int c = 0; c < thePile.numberOfCards; c++)
                out.append(cardName(thePile.cardArray[c])).append(showsMove(thePile.cardArray[c]) ? "* " : " ");
            out.append(thePile.numberOfCards == 0 ? "empty\n" : "\n");
        }
        if (game.showMovesOn || game.modifierIsOn)
            out.append("  (* marks a card that can move)\n");
        // text() returns null for an empty model, so the line is left out when there is no
        // message.
        String message = text(game, "messageModel");
        if (message != null)
            out.append("Message: ").append(message).append('\n');
        Object userAlert = field(core(), "userAlert");
        if ((Boolean)field(userAlert, "uiIsOpen"))
            out.append("Alert: ").append(text(userAlert, "messageModel")).append('\n');

        Object panel = field(core(), "activePanel");
        // The panel is identified by its toString; help shows either more info with its style-2
        // links, or the rules.
        if (panel.toString().equals("help"))
        {
            Object help = field(game, "gameHelp");
            Function<vector2, long[]> onScreen = place -> {
                double[] screen = toScreen((camera)field(help, "textCamera"), place.x, place.y, 0.0);
                return(new long[] {Math.round(screen[0]), Math.round(screen[1])});
            };
            out.append(game.helpInfoIsActive() ? "More info: " + text(help, "infoModel") + "\n  Links:" + links((mdlText)field(help, "infoModel"), 2, onScreen)
                    : "Rules: " + text(help, "rulesModel")).append('\n');
        }
        else if (panel.toString().equals("highScores"))
            out.append(String.format("Statistics: score %s, best %s, moves %s, best %s, time %s, best %s; all games: %s games, score %s%n",
                    text(game.gameStats, "modelCurrentScore"), text(game.gameStats, "modelBestScore"), text(game.gameStats, "modelCurrentMoves"),
                    text(game.gameStats, "modelBestMoves"), text(game.gameStats, "modelCurrentTime"), text(game.gameStats, "modelBestTime"),
                    text(stats.class, "modelValueTotalGames"), text(stats.class, "modelValueTotalScore")));
        out.append("Controls (").append(panel).append("):");
        for (control theControl : (java.util.List<control>)field(core(), "controls"))
        {
            if (theControl.hidden)
                continue;
            // a slider's track, a sound icon's volume bar (from none to full), a closed popup menu's item
            double reach = (theControl.type == control.controlTypes.slider) ? -theControl.radius * theControl.radiusFactorX : theControl.radius * 2.25;
            // A slider's reach is minus its half-track, so it runs from locX - r*f to locX + r*f.
            // A sound icon whose volume stays open runs from locX + 2.25r to locX + 9.5r; e.g. r =
            // 0.1 gives +0.225 to +0.95 units right of the icon.
            String extent = (theControl.type == control.controlTypes.slider) || theControl.volumeStaysOpen ? " from " + place(theControl.locX + reach, theControl.locY)
                    + " to " + place(theControl.locX + ((reach < 0.0) ? -reach : theControl.radius * 9.5), theControl.locY) : "";
            // A popup menu with an active item shows that item's name in place of any extent.
            if ((theControl.popupMenu != null) && (theControl.popupMenu.getActiveItem() != null))
                extent = ": " + theControl.popupMenu.getActiveItem().name;
            // The label is the control's text, else "menu" for a popup, else the float value
            // type's name, else the command's name; "(off)" takes precedence over "(on)".
            out.append(String.format(" [%s%s at %s%s]", (theControl.text != null) ? theControl.text : ((theControl.popupMenu != null) ? "menu" :
                    ((theControl.valuefType != commands.valuefTypes.none) ? theControl.valuefType : theControl.command).name()),
                    theControl.disabled ? " (off)" : (theControl.highlighted ? " (on)" : ""), place(theControl.locX, theControl.locY), extent));
            if ((theControl.popupMenu != null) && theControl.popupMenu.menuIsOpen)
                out.append(menuItems(theControl.popupMenu));
            if (theControl.fpsControl != null)
                out.append(String.format(" (the FPS display shows %d frames a second)", Math.round((Double)field(theControl.fpsControl, "chaseFPS"))));
            if (theControl.boxedText != null)
            {
                textBox box = theControl.boxedText;
                // Link positions are the model's coordinates scaled by baseRadius times the static
                // kFontSize, offset by the box's location and scroll position, and then turned
                // into pixels.
                double scale = box.baseRadius * (Double)field(textBox.class, "kFontSize");
                out.append("\nApp info: ").append(text(box, "textModel")).append("\n  Links:").append(links((mdlText)field(box, "textModel"), 1,
                        place -> pixels(box.locX + place.x * scale, box.locY + box.scrollPosition + place.y * scale)));
            }
        }
        out.append('\n');

        // choosing a game and the shop
        if (panel.toString().equals("title"))
            out.append("Title screen: a demo plays behind it\n");
        else if (panel.toString().equals("gameSelect"))
            out.append("Game list: the game shown is rated ").append(stars(solGames.getRating(game.gameListIndex))).append('\n');
        else if (panel.toString().equals("unlock"))
            out.append("Lock screen: ").append(((control)field(core(), "lockMessage")).text).append('\n');
        else if (panel.toString().equals("shop"))
            out.append(String.format("Shop: %s, \"%s\", price %s, product list %s, %s%s%n", myIAP.getDisplayName(myIAP.iapProducts.moreGames),
                    myIAP.getDescription(myIAP.iapProducts.moreGames), myIAP.getPrice(myIAP.iapProducts.moreGames), myIAP.getListStatus(),
                    myIAP.prefsGetOwned(myIAP.iapProducts.moreGames) ? "owned" : "not owned", myIAP.purchaseIsInProgress() ? ", buying" : ""));

        // the settings: sound, ambient sounds, size of the controls, frame rate, language
        out.append(String.format("Sound effects %s, volume %.0f%%; ambient sound %s, volume %.0f%%:", ((renderer)field(core(), "mainRenderer")).audioMuted ? "off" : "on",
                audioCore.getMasterVolume() * 100.0, ambientAudio.getMasterMute() ? "off" : "on", ambientAudio.getMasterVolume() * 100.0));
        // One entry per ambient player, with "?" when its sound has no name.
        for (int i = 0; i < ambientAudio.kMaxPlayers; i++)
            out.append(String.format(" %s %.0f%%", ambientAudio.getSoundName(reader, ambientAudio.playerSounds[i]) ? reader.readData : "?", ambientAudio.playerVolume[i] * 100.0));
        // uiScale prints as a percentage, e.g. 1.25 prints 125%.
        out.append(String.format("%nSize of the controls %.0f%%; frame rate %s; language %s-%s%n", (Double)field(core(), "uiScale") * 100.0,
                mySystem.kFPSNames[mySystem.getFPS().ordinal()], appEntry.targetLanguage, appEntry.targetRegion));
        // the sliders, the text input with its keys, the background's pattern and angles
        StringBuilder sliders = new StringBuilder();
        // Each visible slider with its value to three decimals and the two ends of its track.
        for (control theControl : (java.util.List<control>)field(core(), "controls"))
            if (!theControl.hidden && (theControl.type == control.controlTypes.slider))
                sliders.append(String.format(" {%s %.3f%s from %s to %s}", theControl.text, theControl.getValuef(), theControl.disabled ? " (off)" : "",
                        place(theControl.locX - theControl.radius * theControl.radiusFactorX, theControl.locY), place(theControl.locX + theControl.radius * theControl.radiusFactorX, theControl.locY)));
        if (sliders.length() != 0)
            out.append("Sliders:").append(sliders).append('\n');
        Object input = field(core(), "textInput");
        // Shown only while the text input is open: its prompt with the markers removed, the string
        // typed so far in quotes (what virtualKeysTest matches on), then its keys.
        if ((Boolean)field(input, "uiIsOpen"))
            out.append(String.format("Text input: %s typed \"%s\"%n  Keys:%s%n", ((String)field(input, "originalMessage")).replaceAll("\uFFF0\\d\uFFF1", "").trim(),
                    field(input, "uiString"), keys(field(input, "keyboard"))));
        if (panel.toString().equals("background"))
        {
            vector3 angles = new vector3();
            // The Euler angles come in radians and are printed as whole degrees.
            graphics.active.settings.backgroundRotation.getEulerAngles(angles);
            out.append(String.format("Pattern: density %.2f, weight %.4f%s; angles x %.0f, y %.0f, z %.0f degrees%n", graphics.active.settings.backgroundDensity,
                    graphics.active.settings.backgroundWeight, graphics.active.settings.backgroundFlag ? ", alternate" : "",
                    Math.toDegrees(angles.x), Math.toDegrees(angles.y), Math.toDegrees(angles.z)));
        }

        graphics active = graphics.active;
        // Each theme part after the name is appended only when its name lookup succeeds.
        out.append("Theme: ").append(active.settings.name);
        if (active.getCardShapeName(reader, active.cardShape, false))
            out.append(", card design ").append(reader.readData);
        if (active.getCardFrontName(reader, active.settings.cardFront, false))
            out.append(", front ").append(reader.readData);
        if (active.getCardBackName(reader, active.settings.cardBack, false))
            out.append(", back ").append(reader.readData);
        if (active.getCardTableName(reader, active.settings.cardTable, false))
            out.append(", table ").append(reader.readData);
        if (active.getBackgroundName(reader, active.settings.background, false))
            out.append(", background ").append(reader.readData);
        out.append('\n');
        // The one reader is disposed at the end; readData is only used right after a lookup that
        // returned true.
        reader.dispose();
        return(out.toString());
    }
}
