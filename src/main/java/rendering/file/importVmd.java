/*
 * Reads a binary motion file in the background and turns its bone keyframes into motion on a given
 * skeleton. beginLoading stores the skeleton, scale factor and model flag in fields and starts a
 * binary load whose completion callback runs taskParseData. The parser moves one shared cursor,
 * byteIndex, through the file bytes, decoding each little-endian value through a scratch buffer
 * into the token arrays, and stops reading once a value would run past the end. Morph, camera,
 * light and shadow sections are read only to move the cursor. Afterwards the file is disposed, the
 * post-process callback runs, and the busy flag clears.
 */
package rendering.file;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rendering.math.quat4;
import rendering.math.vector3;
import rendering.model.mdlSkeleton;
import rendering.platform.myFile;
import rendering.platform.myTask;

// import a .vmd file containing motion data
public class importVmd {
	public importVmd () {
	}
	
	/**
	 * Size of every token array, so no read may ask for more values than this; the largest request
	 * made is 4, for a quaternion.
	 */
	private static final int kMaxTokens = 4;

	// scratch buffer for converting little-endian bytes to ints & floats
private ByteBuffer byteBuffer = ByteBuffer.allocate (4).order (ByteOrder.LITTLE_ENDIAN);
/**
 * Read cursor into taskFile.fileBytes; set to 0 when parsing starts and moved forward by every
 * read and fixed-size skip.
 */
private int          byteIndex;

/**
 * Run once when parsing ends, whether or not it succeeded, then cleared.
 */
private myTask.taskWrapper    taskPostProcess = null;
private mdlSkeleton        taskSkeleton    = null;
private myFile                taskFile        = null;
/**
 * Copy of the file length; every bounds check compares against it, so it must be set before the
 * first read.
 */
private int                  numBytes;
/**
 * Picks which bone-name remapping the bone section applies.
 */
private boolean            taskIsMMD       = false;
/**
 * Multiplies each bone keyframe position as it is read.
 */
private double               taskScaleFactor;
/**
 * True from beginLoading until taskParseData finishes; getState reports it.
 */
private boolean            isBusy          = false;

/**
 * Results of the most recent read; strings always land in tokenArray[0], numbers from index 0 up
 * to the count asked for.
 */
private String[] tokenArray = new String [kMaxTokens];
private int  []  tokenIntArray = new int [kMaxTokens];
private float [] tokenFloatArray = new float [kMaxTokens];

/**
 * Bytes are signed here, so a stored 0xFF reads as -1; returns false at end of data, possibly
 * after filling earlier slots.
 */
private boolean readValueInt8Array (int numVals) {
	for (int kt = 0; kt < numVals; kt++) {
		if (byteIndex + 1 > numBytes) return false;
		tokenIntArray[kt] = taskFile.fileBytes[byteIndex];
		byteIndex += 1;
	}
	return true;
}

/**
 * Signed 16-bit little-endian: bytes 0x34, 0x12 give 0x1234 = 4660, and 0xFF, 0xFF give -1.
 */
private boolean readValueInt16Array (int numVals) {
	for (int kt = 0; kt < numVals; kt++) {
		if (byteIndex + 2 > numBytes) return false;
		((Buffer) byteBuffer).rewind ();
		byteBuffer.put (taskFile.fileBytes,byteIndex,2);
		tokenIntArray[kt] = byteBuffer.getShort (0);
		byteIndex += 2;
	}
	return true;
}

private boolean readValueIntArray (int numVals) {
	for (int kt = 0; kt < numVals; kt++) {
		if (byteIndex + 4 > numBytes) return false;
		((Buffer) byteBuffer).rewind ();
		byteBuffer.put (taskFile.fileBytes,byteIndex,4);
		tokenIntArray[kt] = byteBuffer.getInt (0);
		byteIndex += 4;
	}
	return true;
}

/**
 * The width parameter hides the field of the same name, so the file length is reached through
 * this.numBytes.
 */
private boolean readValueIntArray (int numVals, int numBytes, boolean isUnsigned) {
	if (numBytes != 1 && numBytes != 2 && numBytes != 4) return false;
	for (int kt = 0; kt < numVals; kt++) {
		if (byteIndex + 4 > this.numBytes) return false;
		if (numBytes == 4) {
			((Buffer) byteBuffer).rewind ();
			byteBuffer.put (taskFile.fileBytes,byteIndex,4);
			tokenIntArray[kt] = byteBuffer.getInt (0);
		} else if (numBytes == 2) {
			((Buffer) byteBuffer).rewind ();
			byteBuffer.put (taskFile.fileBytes,byteIndex,2);
			tokenIntArray[kt] = byteBuffer.getShort (0);
		} else {
			tokenIntArray[kt] = taskFile.fileBytes[byteIndex];
			// Unsigned bytes are shifted into 0..255, e.g. -1 + 256 = 255.
			if (isUnsigned && tokenIntArray[kt] < 0) tokenIntArray[kt] += 256;
		}
		byteIndex += numBytes;
	}
	return true;
}

private boolean readValueFloatArray (int numVals) {
	for (int kt = 0; kt < numVals; kt++) {
		if (byteIndex + 4 > numBytes) return false;
		((Buffer) byteBuffer).rewind ();
		byteBuffer.put (taskFile.fileBytes,byteIndex,4);
		tokenFloatArray[kt] = byteBuffer.getFloat (0);
		byteIndex += 4;
	}
	return true;
}

/**
 * Reads a fixed-size text field whose text ends at the first zero byte or at maxChars. A 30-byte
 * field holding 25 text bytes converts 25 bytes but still moves the cursor by 30.
 */
private boolean readValueString (int maxChars, boolean isMotionName) {
	if (byteIndex + maxChars > numBytes) return false;
	int numChars;
	for (numChars = 0; numChars < maxChars; numChars++) {
		if (taskFile.fileBytes[byteIndex + numChars] == 0) break;
	}
	tokenArray[0] = uniText.convertBytes_ShiftJIS_to_UTF8 (taskFile.fileBytes,byteIndex,numChars,isMotionName);
	byteIndex += maxChars;		// skip the whole fixed size field
	return true;
}

/**
 * Runs as the load callback; the order of sections must match the file layout exactly, since every
 * read depends on where the previous one left the cursor.
 */
private void taskParseData () {
	// If any precondition fails nothing is parsed, but the cleanup and callback at the end still
	// run.
	if (taskFile != null && taskSkeleton != null && taskSkeleton.numBones > 0 && taskFile.fileBytes != null && taskFile.fileNumBytes > 0) {
		int       count = 0,vmdMaxNameLen;
		String  centerName;
		boolean isOldVmdHeader,parseOk = true;

		numBytes = taskFile.fileNumBytes;
		quat4 tmpRotation = new quat4 ();
		vector3 tmpPosition = new vector3 ();
		// Old motion goes before reading starts, so a file that fails part way leaves only the
		// keyframes read before the failure.
		taskSkeleton.deleteMotion ();			// remove old motion data
		// Bone 0 is treated as the root and its name drives the remapping below.
		centerName = taskSkeleton.boneArray[0].name;					// name of root bone
		byteIndex = 0;
		if (!readValueString (30,false)) parseOk = false;				// 30 = fixed length VMD header, string part
		if (parseOk) {
			// The header text selects the model name width, 10 or 20 bytes, which changes where
			// the bone section starts.
			isOldVmdHeader = tokenArray[0].equals ("Vocaloid Motion Data file");
			vmdMaxNameLen = isOldVmdHeader ? 10 : 20;			// model name length depends on header
			if (!readValueString (vmdMaxNameLen,true)) parseOk = false;
		} else {
			isOldVmdHeader = false;
			vmdMaxNameLen = 0;
		}

		// Bone Keyframes
		if (parseOk) {
			if (!readValueIntArray (1))  parseOk = false;			// bone keyframe count
			else count = tokenIntArray[0];
			// Each section count is limited to 0..100000000 before looping.
			if (count < 0 || count > 100000000) parseOk = false;
		} else count = 0;
		for (int kt = 0; parseOk && kt < count; kt++) {
			if (parseOk) { // Bone Name
				if (!readValueString (15,true)) parseOk = false;
				else if (!taskIsMMD) {
					// not an mmd model: map "center" to the root bone, and rename a bone that already has the root bone's name
					if (tokenArray[0].equals ("center")) tokenArray[0] = centerName;
					else if (tokenArray[0].equals (centerName)) tokenArray[0] = "secondary root";
				} else {
					// mmd model: rename bone "root ground" so it matches no bone
					if (tokenArray[0].equals ("root ground"))  tokenArray[0] = "don't do it";
				}
			}
			double keyframeSeconds = 0;		// keyframe time in seconds
			if (parseOk) {
				if (!readValueIntArray (1))  parseOk = false;			// time in frames
				else {
					// E.g. 45 frames gives 45 / 30 = 1.5 seconds.
					int keyframeTime = tokenIntArray[0];		// in 1/30 of a second
					if (keyframeTime < 0 || keyframeTime > 100000000) parseOk = false;
					else {
						keyframeSeconds = keyframeTime / 30.;
						// The motion duration becomes the latest keyframe time across all bones.
						if (keyframeSeconds > taskSkeleton.motionDuration) taskSkeleton.motionDuration = keyframeSeconds;		// track longest total time
					}
				}
			}
			if (parseOk) { // Location
				if (!readValueFloatArray (3)) parseOk = false;
				else {
					tmpPosition.x =  tokenFloatArray[0] * taskScaleFactor;
					tmpPosition.y =  tokenFloatArray[1] * taskScaleFactor;
					tmpPosition.z = -tokenFloatArray[2] * taskScaleFactor;		// flip z-axis since vmd files use Direct3D and we use OpenGL style coords
				}
			}
			if (parseOk) { // Quaternion
				if (!readValueFloatArray (4)) parseOk = false;	// x,y,z,w
				else {
					tokenFloatArray[0] = -tokenFloatArray[0];			// flip x & y to match the flipped z-axis
					tokenFloatArray[1] = -tokenFloatArray[1];
				}
			}

			// A name with no matching bone means the record is still consumed but adds no
			// keyframe.
			int boneIndex = taskSkeleton.findBoneWithName (tokenArray[0],-1);
			if (boneIndex >= 0) {
				// Bone motion is created only for bones that actually receive keyframes.
				if (taskSkeleton.boneArray[boneIndex].boneMotion == null) {
					taskSkeleton.boneArray[boneIndex].resetMotion ();
				}
				tmpRotation.x = tokenFloatArray[0];
				tmpRotation.y = tokenFloatArray[1];
				tmpRotation.z = tokenFloatArray[2];
				tmpRotation.w = tokenFloatArray[3];
				taskSkeleton.boneArray[boneIndex].boneMotion.addKeyframe (keyframeSeconds,tmpRotation,tmpPosition);
			}
			if (parseOk) { // Interpolation (64 bytes)
				if (byteIndex + 64 > numBytes) parseOk = false;
				else {
					// The interpolation bytes are passed in place at the current offset before the
					// cursor skips them.
					if (boneIndex >= 0) taskSkeleton.boneArray[boneIndex].boneMotion.setVMDInterpolation (taskFile.fileBytes,byteIndex);
					byteIndex += 64;		// skip rest of record
				}
			}
		}

		// Morph Keyframes
		if (parseOk) {
			if (!readValueIntArray (1))  parseOk = false;			// morph keyframe count
			else count = tokenIntArray[0];
			if (count < 0 || count > 100000000) parseOk = false;
		} else count = 0;
		// Morph records are read and discarded; the cursor advances 15 + 4 + 4 bytes per record.
		for (int kt = 0; parseOk && kt < count; kt++) {
			if (parseOk) { // Morph Name
				if (!readValueString (15,false)) parseOk = false;
			}
			if (parseOk) { // Keyframe Time
				if (!readValueIntArray (1))  parseOk = false;			// time in frames
			}
			if (parseOk) { // Morph Weight
				if (!readValueFloatArray (1))  parseOk = false;
			}
		}

		// Camera Keyframes
		if (parseOk) {
			if (!readValueIntArray (1))  parseOk = false;		// camera keyframe count
			else count = tokenIntArray[0];
			if (count < 0 || count > 100000000) parseOk = false;
		} else count = 0;
		for (int kt = 0; parseOk && kt < count; kt++) {
			if (parseOk) { // Keyframe Time
				if (!readValueIntArray (1))  parseOk = false;
			}
			if (parseOk) { // Distance
				if (!readValueFloatArray (1))  parseOk = false;
			}
			if (parseOk) { // Location
				if (!readValueFloatArray (3)) parseOk = false;		// x,y,z
			}
			if (parseOk) { // Rotation
				if (!readValueFloatArray (3)) parseOk = false;		// x,y,z
			}
			if (parseOk) { // Interpolation (24 bytes)
				// Camera interpolation data is skipped without being used.
				if (byteIndex + 24 > numBytes) parseOk = false;
				else {
					byteIndex += 24;
				}
			}
			if (parseOk) { // View Angle
				if (!readValueIntArray (1)) parseOk = false;
			}
			if (parseOk) { // Perspective
				if (!readValueInt8Array (1)) parseOk = false;
			}
		}

		// Light Keyframes
		if (parseOk) {
			if (!readValueIntArray (1))  parseOk = false;		// light keyframe count
			else count = tokenIntArray[0];
			if (count < 0 || count > 100000000) parseOk = false;
		} else count = 0;
		for (int kt = 0; parseOk && kt < count; kt++) {
			if (parseOk) { // Keyframe Time
				if (!readValueIntArray (1))  parseOk = false;			// time in frames
			}
			if (parseOk) { // Color
				if (!readValueFloatArray (3)) parseOk = false;			// x,y,z
			}
			if (parseOk) { // Ray Direction
				if (!readValueFloatArray (3)) parseOk = false;			// x,y,z
			}
		}

		// Shadow Keyframes
		if (parseOk) {
			if (!readValueIntArray (1))  parseOk = false;		// shadow keyframe count
			else count = tokenIntArray[0];
			if (count < 0 || count > 100000000) parseOk = false;
		} else count = 0;
		for (int kt = 0; parseOk && kt < count; kt++) {
			if (parseOk) { // Keyframe Time
				if (!readValueIntArray (1))  parseOk = false;			// time in frames
			}
			if (parseOk) { // Format
				if (!readValueInt8Array (1)) parseOk = false;
			}
			if (parseOk) { // Distance
				if (!readValueFloatArray (1))  parseOk = false;
			}
		}
	}
	// Cleanup runs on both success and failure, so the file buffer is always released here.
	if (taskFile != null) {
		taskFile.dispose ();
		taskFile = null;
	}
	if (taskPostProcess != null) {
		taskPostProcess.execute ();
		taskPostProcess = null;
	}
	// Cleared last, so getState reports busy until the callback has run.
	isBusy = false;
}

// public methods:

public boolean getState () {
	return isBusy;
}

/**
 * Parsing happens later in the load callback; starting another load before getState returns false
 * would overwrite the fields the pending parse still reads.
 */
public void beginLoading (
	myTask.taskWrapper valueTaskPostProcess,
	String            valueFilePath,
	String            valueFileName,
	mdlSkeleton       valueTaskSkeleton,
	double valueTaskScaleFactor,
	boolean        valueTaskIsMMD
) {
	isBusy = true;
	taskPostProcess = valueTaskPostProcess;
	taskSkeleton = valueTaskSkeleton;
	taskScaleFactor = valueTaskScaleFactor;
	taskIsMMD = valueTaskIsMMD;
	taskFile = new myFile (valueFilePath,valueFileName);
	if (taskFile == null) {
		if (taskPostProcess != null) taskPostProcess.execute ();
		taskPostProcess = null;
		taskSkeleton = null;
		isBusy = false;
		return;
	}
	taskFile.beginLoadingBinary (
		new myTask.taskWrapper () { @Override public void execute () {
			taskParseData ();
		}}
	);
}

public void dispose () {
}

} // importVmd
