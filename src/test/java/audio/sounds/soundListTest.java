package audio.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.arcade.ambientAudio;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.platform.myFile;
import tools.platform.myPrefs;

// The list of ambient sounds: groups, entries, names and files.
@RunWith(RobolectricTestRunner.class)
public class soundListTest
{
    @Test
    public void ambientAudioListsTheUsersSounds()
    {
        // The context and the preferences must be set before the user's folder is fetched and the
        // sound file written.
        myFile.theContext = RuntimeEnvironment.getApplication();
        myPrefs.classInit(RuntimeEnvironment.getApplication());
        String path = myFile.fetchSubDirToUserData("Background Audio", null, true);
        myFile sound = new myFile(path, "Birds.wav");
        // The file only has to exist under a sound's extension. Its contents are never played
        // here.
        sound.fileText = "RIFF";
        sound.createTextFile();

        ambientAudio.classInit();
        fileReader reader = new fileReader();
        assertEquals(6, ambientAudio.getNumSounds());      // None, the app's Nature group of two, and the user's
        // Entry 4 is the group that holds the user's sounds. It comes after None and the app's
        // Nature group with its two sounds.
        assertTrue(ambientAudio.getSoundName(reader, 4));
        assertEquals("User Sounds", reader.readData);
        // A user's sound is found by its file name without the extension.
        assertEquals(5, ambientAudio.convertNameToSound("Birds"));
        assertEquals(2, ambientAudio.convertNameToSound("Rain"));
        assertEquals(0, ambientAudio.convertNameToSound("None"));
        assertEquals(4, ambientAudio.getParentSound(5));
    }

    @Test
    public void entriesKeepTheirGroupNameAndFile()
    {
        fileString data = new fileString();
        // An [h"name"] starts a group, and a nameless [h] ends it, so Hum has no parent. Naming
        // "Nature" again adds Wind to the existing group rather than making a new one. An [x]
        // entry is skipped along with the entries inside it.
        data.setFullData("[h\"Nature\"] [s\"Rain\" fn\"audio/rain.mp3\"]\r\n[h] [s\"Hum\" vo1 fn\"audio/hum.ogg\"]\r\n"
                         + "[h\"Nature\"] [s\"Wind\" fn\"audio/wind.wav\"] [x\"skipped\" [s\"Not\"]]");
        soundList list = new soundList();
        // None goes in first, so it takes index 0 and the listed entries follow from 1.
        list.addEntryForNone();
        list.readMasterList(data, "[APP_DATA]/");
        fileReader reader = new fileReader();

        // None, Nature, Rain, Hum and Wind make 5 entries. Leaving out the one group gives 4.
        assertEquals(5, list.getNumEntries(true));
        assertEquals(4, list.getNumEntries(false));
        assertEquals(2, list.getSoundIndex(reader, "Rain"));
        // Group names and skipped entries are not sounds, so neither is found.
        assertEquals(-1, list.getSoundIndex(reader, "Nature"));
        assertEquals(-1, list.getSoundIndex(reader, "Not"));
        assertTrue(list.isParent(1));
        assertEquals(1, list.getParent(2));
        assertEquals(-1, list.getParent(3));
        assertEquals(1, list.getParent(4));

        // None has no file.
        assertFalse(list.getFileName(reader, 0));
        assertTrue(list.getFileName(reader, 3));
        // The path prefix given to readMasterList is joined to the entry's fn.
        assertEquals("[APP_DATA]/audio/hum.ogg", list.getPathName(reader, 3) + reader.readData);
        assertTrue(list.getEntryName(reader, 4));
        assertEquals("Wind", reader.readData);
    }
}
