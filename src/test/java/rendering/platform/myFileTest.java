package rendering.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Reading the app's assets and the user's files.
@RunWith(RobolectricTestRunner.class)
public class myFileTest
{
    @Before
    public void setUp()
    {
        myFile.theContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Waits up to 10 s and fails if the completion task never runs.
     */
    private static void load(myFile file, boolean binary) throws InterruptedException
    {
        CountDownLatch done = new CountDownLatch(1);
        if (binary) file.beginLoadingBinary(done::countDown);
        else file.beginLoadingText(done::countDown, true);
        assertTrue("the completion task ran", done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void loadsRunTheirTaskAlsoWhenTheFileIsMissing() throws InterruptedException
    {
        myFile design = new myFile("[APP_DATA]/solitaire/graphics/", "card-designs-fast.design.txt");
        load(design, false);
        assertTrue(design.fileText.startsWith("[g\"Large\""));

        myFile games = new myFile("[APP_DATA]/solitaire/", "games04.sol.txt");
        load(games, false);
        // A missing file still runs the task and leaves text and bytes null, with a count of 0.
        assertNull(games.fileText);
        load(games, true);
        assertNull(games.fileBytes);
        assertEquals(0, games.fileNumBytes);
    }

    @Test
    public void userFilesAreWrittenListedRenamedAndDeleted()
    {
        // With false the folder is not made, so a missing one gives null; true makes it and
        // returns the path with a trailing slash.
        assertNull(myFile.fetchSubDirToUserData("Themes", null, false));
        String themes = myFile.fetchSubDirToUserData("Themes", null, true);
        assertEquals("[USER_DATA]/Themes/", themes);
        // An empty folder lists as null, not as an empty array.
        assertNull(myFile.directoryFiles(themes, ".theme.txt", false));

        // copy an asset to the user's folder, as the read-me is
        myFile asset = new myFile("[APP_DATA]/solitaire/graphics/", "card-designs.design.txt");
        asset.loadTextFromFile();
        new myFile(themes, "Blue.Theme.txt").createTextFile(asset);
        new myFile(themes, "Red.theme.txt").createTextFile(asset);
        new myFile(themes, "Sky.PNG").createTextFile(asset);
        new myFile(themes, "Rain.wav").createTextFile(asset);

        // Suffixes match without regard to case; "<IMG>" and "<SND>" pick images and sounds, and
        // true gives full paths.
        assertArrayEquals(new String[] { "Blue.Theme.txt", "Red.theme.txt" }, myFile.directoryFiles(themes, ".theme.txt", false));
        assertArrayEquals(new String[] { "[USER_DATA]/Themes/Sky.PNG" }, myFile.directoryFiles(themes, "<IMG>", true));
        assertArrayEquals(new String[] { "Rain.wav" }, myFile.directoryFiles(themes, "<SND>", false));

        // Renaming onto a name that exists fails.
        assertFalse(myFile.fileRename(themes, "Blue.Theme.txt", "Red.theme.txt", false));
        // The colon and the quotes are dropped, so the name becomes "Green Dark.theme.txt".
        assertTrue(myFile.fileRename(themes, "Blue.Theme.txt", myFile.getLegalFileName("Green: \"Dark\".theme.txt"), false));
        myFile renamed = new myFile(themes, "Green Dark.theme.txt");
        renamed.loadTextFromFile(true);
        assertEquals(asset.fileText, renamed.fileText);
        assertFalse(myFile.fileExists(themes, "Blue.Theme.txt"));

        assertTrue(myFile.fileDelete(themes, "Red.theme.txt"));
        assertFalse(myFile.fileExists(themes, "Red.theme.txt"));
        assertTrue(myFile.fileExists("[APP_DATA]/", "solitaire/graphics/card-designs.design.txt"));
        assertEquals("x.tga", myFile.getFileName("C:\\art\\cards/x.tga"));
    }
}
