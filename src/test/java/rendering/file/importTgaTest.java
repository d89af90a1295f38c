/*
 * Tests importTga on small .tga files built by hand. One file goes through a myBitmap loading from
 * the user folder, which is polled until it leaves the loading state. The others are given to
 * importTga.read straight from a myFile's bytes. All check that the rows come out top row first as
 * RGBA.
 */
package rendering.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rendering.platform.myBitmap;
import rendering.platform.myFile;

// Decoding .tga images into top-to-bottom RGBA rows.
@RunWith(RobolectricTestRunner.class)
public class importTgaTest
{
    // a 2x2 image of the given type, bits a pixel and descriptor, then its pixel data
    private static byte[] tga(int type, int bits, int descriptor, int... data)
    {
        // The 18-byte header follows the TGA layout: image type at byte 2, low bytes of width and
        // height at 12 and 14, bits a pixel at 16 and the descriptor at 17. With no ID field or
        // colour map, the pixels start at byte 18.
        byte[] bytes = new byte[18 + data.length];
        bytes[2] = (byte) type;
        bytes[12] = 2;
        bytes[14] = 2;
        bytes[16] = (byte) bits;
        bytes[17] = (byte) descriptor;
        for (int i = 0; i < data.length; i++) bytes[18 + i] = (byte) data[i];
        return bytes;
    }

    private static byte[] rgba(int... values)
    {
        // Casting makes 255 the byte -1, which matches how the decoded bytes are stored.
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    @Test
    public void bitmapLoadsAnRleImageTopRowFirstPremultiplied() throws Exception
    {
        myFile.theContext = RuntimeEnvironment.getApplication();
        // bottom row: a run of 2 opaque reds; top row: a half-transparent green and an opaque blue (BGRA)
        byte[] image = tga(10, 32, 0x08, 0x81, 0, 0, 255, 255, 0x01, 0, 255, 0, 128, 255, 0, 0, 255);
        // Type 10 is run-length true colour, and descriptor 0x08 gives 8 alpha bits with the
        // origin at the bottom left, so the file's first row is the bottom one. Header 0x81
        // repeats one pixel twice; header 0x01 gives two literal pixels.
        try (FileOutputStream out = new FileOutputStream(myFile.getFullPath("[USER_DATA]/", "deck.tga", true)))
        {
            out.write(image);
        }

        myBitmap bitmap = new myBitmap();
        bitmap.loadFromFile("[USER_DATA]/", "deck.tga");
        // Loading finishes off the test thread, so this polls up to 500 times at 10 ms, about 5
        // seconds, before checking the state.
        for (int wait = 0; (bitmap.getState() == myBitmap.bitmapState.loading) && (wait < 500); wait++) Thread.sleep(10);

        assertEquals(myBitmap.bitmapState.ready, bitmap.getState());
        assertEquals(2, bitmap.specWidth);
        assertEquals(2, bitmap.specHeight);
        assertTrue(bitmap.specHasAlpha && bitmap.specPremultiplied);
        assertEquals(4, bitmap.pixelNumChannels);
        // The green's 255 times alpha 128 over 255 gives 128, so the top row starts 0,128,0,128,
        // then comes the blue; the bottom row is the two reds.
        assertArrayEquals(rgba(0, 128, 0, 128, 0, 0, 255, 255, 255, 0, 0, 255, 255, 0, 0, 255), bitmap.pixelData.array());
    }

    @Test
    public void rawColourAndRleGreyImagesGetOpaqueRgba()
    {
        // The bytes are set directly, so no file is opened; the same file and bitmap serve all
        // three reads.
        myFile file = new myFile(null, null);
        myBitmap bitmap = new myBitmap();

        // top-left origin: the rows stay in file order
        file.fileBytes = tga(2, 24, 0x20, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        // Type 2 is uncompressed true colour, 24 bits in BGR order, and descriptor 0x20 puts the
        // origin at the top left, so bytes 1,2,3 become the pixel 3,2,1,255.
        assertTrue(importTga.read(file, bitmap, importTga.RGBA));
        assertArrayEquals(rgba(3, 2, 1, 255, 6, 5, 4, 255, 9, 8, 7, 255, 12, 11, 10, 255), bitmap.pixelBytes);
        assertFalse(bitmap.specHasAlpha);

        // a run of 4 grey pixels
        file.fileBytes = tga(11, 8, 0, 0x83, 77);
        // Type 11 is run-length greyscale, and 0x83 repeats the next value 3+1 = 4 times; each
        // grey copies into R, G and B.
        assertTrue(importTga.read(file, bitmap, importTga.RGBA));
        assertArrayEquals(rgba(77, 77, 77, 255, 77, 77, 77, 255, 77, 77, 77, 255, 77, 77, 77, 255), bitmap.pixelBytes);

        // colour-mapped images are not read
        file.fileBytes = tga(1, 8, 0, 0, 0, 0, 0);
        assertFalse(importTga.read(file, bitmap, importTga.RGBA));
    }
}
