/*
 * Writes a small VMD file into the user folder and loads it with importVmd onto a two-bone
 * skeleton. The test waits on a latch that the completion task counts down. It then checks the
 * keys each named bone got, their times in seconds, the negated z and the motion's length.
 */
package rendering.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rendering.model.mdlMotion;
import rendering.model.mdlSkeleton;
import rendering.platform.myFile;

// A VMD motion gives the bones of a skeleton their key frames.
@RunWith(RobolectricTestRunner.class)
public class importVmdTest
{
    // name, frame, location, rotation, interpolation
    private static void key(ByteBuffer b, String bone, int frame, float z)
    {
        // Each key is 111 bytes: a name zero-padded or cut to 15 bytes, the frame, location x y z,
        // the rotation quaternion 0,0,0,1, then 64 zero bytes of interpolation.
        b.put(Arrays.copyOf(bone.getBytes(), 15)).putInt(frame).putFloat(0).putFloat(0).putFloat(z);
        b.putFloat(0).putFloat(0).putFloat(0).putFloat(1).put(new byte[64]);
    }

    @Test
    public void keyFramesGoToTheNamedBones() throws Exception
    {
        myFile.theContext = RuntimeEnvironment.getApplication();
        // 1024 bytes hold the 50-byte header, the count, four keys of 111 bytes and the four
        // closing counts, 514 bytes in all.
        ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        // The 30-byte signature and the 20-byte model name are zero-padded; 4 is the number of
        // bone key frames that follow.
        b.put(Arrays.copyOf("Vocaloid Motion Data 0002".getBytes(), 30 + 20)).putInt(4); // header, model name; bone key frames:
        key(b, "arm", 0, 0);
        key(b, "center", 15, 0);
        key(b, "arm", 30, 2);
        key(b, "leg", 45, 0);
        b.putInt(0).putInt(0).putInt(0).putInt(0); // no morph, camera, light nor shadow key frames
        // Only the bytes written so far go to the file, not the whole buffer.
        Files.write(Paths.get(myFile.getFullPath("[USER_DATA]/", "wave.vmd", true)), Arrays.copyOf(b.array(), b.position()));

        mdlSkeleton skeleton = new mdlSkeleton();
        // center becomes bone 0 and arm bone 1; leg has no bone.
        skeleton.addNewBone("center");
        skeleton.addNewBone("arm");
        CountDownLatch done = new CountDownLatch(1);
        new importVmd().beginLoading(done::countDown, "[USER_DATA]/", "wave.vmd", skeleton, 1.0, true);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        mdlMotion arm = skeleton.boneArray[1].boneMotion;
        assertEquals(1, skeleton.boneArray[0].boneMotion.numKeys);
        // arm gets the keys of frames 0 and 30, so keyArray[1] holds frame 30 with z 2.
        assertEquals(2, arm.numKeys);
        assertEquals(1.0, arm.keyArray[1].keyTime, 0.0); // 30 frames a second
        assertEquals(-2.0, arm.keyArray[1].keyLocation.z, 0.0); // z flipped
        // The latest key is leg's frame 45, and 45 / 30 = 1.5 seconds, which is later than arm's
        // 1.0.
        assertEquals(1.5, skeleton.motionDuration, 0.0); // the key of the unknown bone counts too
    }
}
