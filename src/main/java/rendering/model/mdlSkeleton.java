/*
 * Holds a bone hierarchy and its inverse-kinematics chains for a skinned model. It turns each
 * bone's local rotation, scale and offset into world-space end transforms, then packs one 4x4
 * skinning matrix per bone into a flat float array at the bone's index16 offset; baking also packs
 * a 3x3 normal matrix at index9. finishBones uploads those matrices to a shader uniform block,
 * while applyTransformations bakes them into mesh vertices, normals and tangents. Each bone's done
 * flag caches its end transform, so the flags must be cleared before a new pose; processPhysics
 * and processInvKinematics then adjust the cached results. Editing methods insert, move, merge and
 * delete bones and remap every bone reference held by meshes, parents, connections and IK chains.
 */
package rendering.model;

import java.nio.FloatBuffer;

import rendering.core.renderer;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.math.matrix4x4;
import rendering.math.quat4;
import rendering.math.vector3;
import rendering.platform.myRandom;
import rendering.platform.myRender;
import rendering.platform.myShaderProg;


/**
 * Bone positions in boneArray and each bone's index field must agree outside the editing methods,
 * because meshes, parents, connections and IK links all store plain array positions.
 */
public class mdlSkeleton {
	/**
	 * Converts the radian results of Math.atan2 in poseForMMD into the degree angles passed to
	 * setAngle.
	 */
	private static final double kMathRadianToDegrees = 180.0 / Math.PI;
	public static boolean kShaderNormalMatrixes;

	/**
	 * Tags that label the skeleton's records for fileWrite and fileRead; the two count tags are
	 * written but skipped on reading, since the arrays grow one record at a time.
	 */
	private static int kTagNumBones = fileString.tagToInt ("nb");
	private static int kTagNumIKs = fileString.tagToInt ("ni");
	private static int kTagStartBone = fileString.tagToInt ("b");
	private static int kTagStartIK = fileString.tagToInt ("i");
	/**
	 * Shared cache for getNumShaderBones; it stays zero until the first call, which every
	 * constructor makes, and deleteLeastUsedBones reads it directly as the bone limit.
	 */
	private static int numShaderBones = 0;

	/**
	 * Count of live bones; addNewBone, copy and deleteFlaggedBones keep boneArray exactly this
	 * long.
	 */
	public int numBones;
	/**
	 * Created once in finishBones by wrapping boneMatrix, so later writes into boneMatrix show
	 * through the same buffer without wrapping again.
	 */
	private FloatBuffer boneBuffer = null;
	/**
	 * One column-major 4x4 matrix per bone, 16 floats at the bone's index16 offset, with the
	 * translation in elements 12 to 14.
	 */
	public float[] boneMatrix;
	/**
	 * One column-major 3x3 normal matrix per bone, 9 floats at the bone's index9 offset, filled
	 * only by applyTransformations.
	 */
	public float[] boneNormalMatrix;
	public mdlBone[] boneArray;
	public int numIKs;
	public mdlIK[] ikArray;
	/**
	 * Playback clock for processMotion: a duration of zero turns playback off, and motionTime
	 * stays within 0..motionDuration after each step.
	 */
	public double motionDuration;
	public double motionTime;
	/**
	 * Counts down in processBlinking and is reseeded with a random delay once it passes -1.
	 */
	private double blinkTimer;
	/**
	 * Derived from blinkTimer each call, from 0 to 1, and scaled into eyelid angles.
	 */
	private double blinkRatio;
	public String logText;

	/**
	 * Sizes both matrix arrays for the shader bone count. finishBones and applyTransformations
	 * write at each bone's index16 and index9, so those offsets must fit these sizes, which
	 * deleteLeastUsedBones trims skeletons toward.
	 */
	public mdlSkeleton () {
		int numShaderBones = getNumShaderBones ();
		boneMatrix = new float [numShaderBones * 16];
		boneNormalMatrix = new float [numShaderBones * 9];
		boneArray = null;
		numIKs = 0;
		ikArray = null;
		motionDuration = 0.0D;
		motionTime = 0.0D;
		blinkTimer = 0.0D;
		blinkRatio = 0.0D;
		logText = null;
	}

	/**
	 * Copies the 16 double elements of m4 into the float array starting at index, narrowing each
	 * to float.
	 */
	private static void matrix4Copy (float[] m4f, matrix4x4 m4, int index) {
		for (int i = 0; i < 16; i++)
			m4f[index + i] = (float) m4.matrix[i];
	}

	/**
	 * Reverse of the copy above: widens 16 floats starting at index back into m4's doubles.
	 */
	private static void matrix4Copy (matrix4x4 m4, float[] m4f, int index) {
		for (int i = 0; i < 16; i++)
			m4.matrix[i] = m4f[index + i];
	}

	/**
	 * Transforms a point by the column-major 4x4 at index, with w taken as 1 so elements 12 to 14
	 * add the translation. The result is built in locals first, so result may be the same object
	 * as v, as applyTransformations passes.
	 */
	private static void matrix4MultiplyVector3 (vector3 result, float[] m4f, vector3 v, int index) {
		double newX = m4f[index+0] * v.x + m4f[index+4] * v.y + m4f[index+8] * v.z + m4f[index+12];
		double newY = m4f[index+1] * v.x + m4f[index+5] * v.y + m4f[index+9] * v.z + m4f[index+13];
		double newZ = m4f[index+2] * v.x + m4f[index+6] * v.y + m4f[index+10] * v.z + m4f[index+14];
		result.x = newX;
		result.y = newY;
		result.z = newZ;
	}

	/**
	 * Same as the 4x4 version but uses a 3x3 at index with no translation, for normals and
	 * tangents; result may also alias v.
	 */
	private static void matrix3MultiplyVector3 (vector3 result, float[] m4f, vector3 v, int index) {
		double newX = m4f[index+0] * v.x + m4f[index+3] * v.y + m4f[index+6] * v.z;
		double newY = m4f[index+1] * v.x + m4f[index+4] * v.y + m4f[index+7] * v.z;
		double newZ = m4f[index+2] * v.x + m4f[index+5] * v.y + m4f[index+8] * v.z;
		result.x = newX;
		result.y = newY;
		result.z = newZ;
	}

	/**
	 * Writes the inverse transpose of the 4x4's upper-left 3x3 into normalMatrix at fillIndex:
	 * each slot gets the cofactor of the matching element divided by the determinant. Example: a
	 * uniform scale of 2 gives determinant 8 and cofactors 4, so the normal matrix is a diagonal
	 * of 0.5.
	 */
	private static boolean createNormalMatrix (float[] normalMatrix, float[] m4f, int fillIndex, int sourceIndex) {
		float fDetFactor = m4f[sourceIndex+0] * (m4f[sourceIndex+5] * m4f[sourceIndex+10] - m4f[sourceIndex+9] * m4f[sourceIndex+6])
			- m4f[sourceIndex+1] * (m4f[sourceIndex+4] * m4f[sourceIndex+10] - m4f[sourceIndex+6] * m4f[sourceIndex+8])
			+ m4f[sourceIndex+2] * (m4f[sourceIndex+4] * m4f[sourceIndex+9] - m4f[sourceIndex+5] * m4f[sourceIndex+8]);
		// A singular matrix leaves the target slot untouched and reports false;
		// applyTransformations ignores the result, so that slot keeps its previous values.
		if (fDetFactor == 0.0F)
			return false;

		float fInverseFactor = 1.0F / fDetFactor;
		normalMatrix[fillIndex+0] = (m4f[sourceIndex+5] * m4f[sourceIndex+10] - m4f[sourceIndex+9] * m4f[sourceIndex+6]) * fInverseFactor;
		normalMatrix[fillIndex+3] = -(m4f[sourceIndex+1] * m4f[sourceIndex+10] - m4f[sourceIndex+2] * m4f[sourceIndex+9]) * fInverseFactor;
		normalMatrix[fillIndex+6] = (m4f[sourceIndex+1] * m4f[sourceIndex+6] - m4f[sourceIndex+2] * m4f[sourceIndex+5]) * fInverseFactor;
		normalMatrix[fillIndex+1] = -(m4f[sourceIndex+4] * m4f[sourceIndex+10] - m4f[sourceIndex+6] * m4f[sourceIndex+8]) * fInverseFactor;
		normalMatrix[fillIndex+4] = (m4f[sourceIndex+0] * m4f[sourceIndex+10] - m4f[sourceIndex+2] * m4f[sourceIndex+8]) * fInverseFactor;
		normalMatrix[fillIndex+7] = -(m4f[sourceIndex+0] * m4f[sourceIndex+6] - m4f[sourceIndex+4] * m4f[sourceIndex+2]) * fInverseFactor;
		normalMatrix[fillIndex+2] = (m4f[sourceIndex+4] * m4f[sourceIndex+9] - m4f[sourceIndex+5] * m4f[sourceIndex+8]) * fInverseFactor;
		normalMatrix[fillIndex+5] = -(m4f[sourceIndex+0] * m4f[sourceIndex+9] - m4f[sourceIndex+1] * m4f[sourceIndex+8]) * fInverseFactor;
		normalMatrix[fillIndex+8] = (m4f[sourceIndex+0] * m4f[sourceIndex+5] - m4f[sourceIndex+1] * m4f[sourceIndex+4]) * fInverseFactor;
		return true;
	}

	/**
	 * Adds one to this bone and recursively to every ancestor; the range check stops the walk at a
	 * root whose parentIndex is negative. Parent chains must end at a root for the recursion to
	 * finish.
	 */
	private void increaseUsageCount (int parent) {
		boneArray[parent].usageCount += 1;
		if ((boneArray[parent].parentIndex >= 0) && (boneArray[parent].parentIndex < numBones))
			increaseUsageCount (boneArray[parent].parentIndex);
	}

	/**
	 * Rebuilds every bone's usageCount from zero. Each mesh bone-index entry counts once per
	 * vertex slot, each child counts toward its parent chain, and each IK bone, target and link
	 * counts too. A count of zero therefore means no vertex, child bone or IK refers to the bone.
	 */
	private void countBoneUsage (mdlModel pModel) {
		for (int i = 0; i < numBones; i++)
			boneArray[i].usageCount = 0;
		for (int i = 0; i < pModel.numMeshes; i++) {
			mdlMesh hMesh = pModel.meshArray[i];
			for (int j = 0; j < hMesh.numBoneIndexes; j++) {
				if ((hMesh.boneIndexArray[j] >= 0) && (hMesh.boneIndexArray[j] < numBones))
					increaseUsageCount (hMesh.boneIndexArray[j]);
			}
		}

		// Because each child bumps its parent chain, a bone with any child never has usage zero,
		// and deleting leaves can make their parents unused.
		for (int i = 0; i < numBones; i++) {
			if ((boneArray[i].parentIndex >= 0) && (boneArray[i].parentIndex < numBones))
				increaseUsageCount (boneArray[i].parentIndex);
		}

		for (int i = 0; i < numIKs; i++) {
			mdlIK hIK = ikArray[i];
			if ((hIK.ikBone >= 0) && (hIK.ikBone < numBones))
				increaseUsageCount (hIK.ikBone);
			if ((hIK.targetBone >= 0) && (hIK.targetBone < numBones))
				increaseUsageCount (hIK.targetBone);
			for (int j = 0; j < hIK.numLinks; j++) {
				mdlIK.ikLink hLink = hIK.links[j];
				if ((hLink.linkBone >= 0) && (hLink.linkBone < numBones))
					increaseUsageCount (hLink.linkBone);
			}
		}
	}

	/**
	 * Replaces every stored bone reference with the index field of the bone now at that position,
	 * covering mesh entries, parentIndex, connectIndex, IK bones and links. Callers must update
	 * the index fields first and reorder the array only afterwards, since the lookup goes through
	 * the old positions. A null model skips only the mesh part.
	 */
	private void useNewBoneIndexes (mdlModel pModel) {
		if (pModel != null) {
			for (int i = 0; i < pModel.numMeshes; i++) {
				mdlMesh hMesh = pModel.meshArray[i];
				for (int j = 0; j < hMesh.numBoneIndexes; j++) {
					if ((hMesh.boneIndexArray[j] >= 0) && (hMesh.boneIndexArray[j] < numBones))
						hMesh.boneIndexArray[j] = boneArray[hMesh.boneIndexArray[j]].index;
				}
			}
		}

		// Out-of-range references such as a root's -1 parent pass through unchanged.
		for (int i = 0; i < numBones; i++) {
			if ((boneArray[i].parentIndex >= 0) && (boneArray[i].parentIndex < numBones))
				boneArray[i].parentIndex = boneArray[boneArray[i].parentIndex].index;
			if ((boneArray[i].connectIndex >= 0) && (boneArray[i].connectIndex < numBones))
				boneArray[i].connectIndex = boneArray[boneArray[i].connectIndex].index;
		}

		for (int i = 0; i < numIKs; i++) {
			mdlIK hIK = ikArray[i];
			if ((hIK.ikBone >= 0) && (hIK.ikBone < numBones))
				hIK.ikBone = boneArray[hIK.ikBone].index;
			if ((hIK.targetBone >= 0) && (hIK.targetBone < numBones))
				hIK.targetBone = boneArray[hIK.targetBone].index;

			for (int j = 0; j < hIK.numLinks; j++) {
				mdlIK.ikLink hLink = hIK.links[j];
				if ((hLink.linkBone >= 0) && (hLink.linkBone < numBones))
					hLink.linkBone = boneArray[hLink.linkBone].index;
			}
		}
	}

	/**
	 * Returns afScale raised to the renderer's elapsed60ths, the frame-rate-independent decay used
	 * by processPhysics. The scale is matched after truncating 1000 times its value, so 0.95
	 * selects case 950 and the renderer's matching field.
	 */
	private double elapsedPow (renderer apRenderer, double afScale) {
		switch ((int)(1000.0D * afScale)) {
			case 800: return apRenderer.elapsedPow80;
			case 900: return apRenderer.elapsedPow90;
			case 940: return apRenderer.elapsedPow94;
			case 950: return apRenderer.elapsedPow95;
			case 960: return apRenderer.elapsedPow96;
			case 970: return apRenderer.elapsedPow97;
			case 980: return apRenderer.elapsedPow98;
			case 985: return apRenderer.elapsedPow985;
			case 990: return apRenderer.elapsedPow99;
			case 995: return apRenderer.elapsedPow995;
			case 999: return apRenderer.elapsedPow999;
		}
		// Any scale not listed is computed directly; for example 0.9 over 2 sixtieths gives 0.81.
		return Math.pow (afScale, apRenderer.elapsed60ths);
	}

	/**
	 * Computes a bone's world end transform and sets done so each bone is computed once until its
	 * flag is cleared. A child first makes sure its parent is done, then composes rotation, scale
	 * and location onto the parent's results.
	 */
	private void getFinalBoneTransforms (int index) {
		mdlBone hChild = boneArray[index];
		hChild.done = true;
		// A negative parentIndex marks a root; any other value must be a valid position, since it
		// is used without a range check.
		if (hChild.parentIndex < 0) {
			hChild.endLocation.x = hChild.joint.x + hChild.offset.x;
			hChild.endLocation.y = hChild.joint.y + hChild.offset.y;
			hChild.endLocation.z = hChild.joint.z + hChild.offset.z;
			hChild.endScale.x = hChild.scale.x;
			hChild.endScale.y = hChild.scale.y;
			hChild.endScale.z = hChild.scale.z;
			hChild.endRotation.copy (hChild.rotation);
			return;
		}
		mdlBone hParent = boneArray[hChild.parentIndex];
		if (!hParent.done)
			getFinalBoneTransforms (hChild.parentIndex);
		// World rotation is the parent's world rotation followed by the bone's own local rotation.
		hChild.endRotation.multiply (hParent.endRotation, hChild.rotation);
		hChild.endScale.x = hChild.scale.x * hParent.endScale.x;
		hChild.endScale.y = hChild.scale.y * hParent.endScale.y;
		hChild.endScale.z = hChild.scale.z * hParent.endScale.z;
		// Child location is the rest offset from the parent joint plus the animated offset, scaled
		// by the parent's world scale, rotated by the parent's world rotation and added to the
		// parent's end location. Example: parent at (0,1,0) with identity rotation and unit scale,
		// child joint (0,2,0), offset (1,0,0) gives end location (1,2,0).
		hChild.endLocation.x = hChild.joint.x - hParent.joint.x;
		hChild.endLocation.y = hChild.joint.y - hParent.joint.y;
		hChild.endLocation.z = hChild.joint.z - hParent.joint.z;
		hChild.endLocation.x += hChild.offset.x;
		hChild.endLocation.y += hChild.offset.y;
		hChild.endLocation.z += hChild.offset.z;
		hChild.endLocation.x *= hParent.endScale.x;
		hChild.endLocation.y *= hParent.endScale.y;
		hChild.endLocation.z *= hParent.endScale.z;
		hParent.endRotation.rotateVector (hChild.endLocation);
		hChild.endLocation.x += hParent.endLocation.x;
		hChild.endLocation.y += hParent.endLocation.y;
		hChild.endLocation.z += hParent.endLocation.z;
	}

	private void processInvKinematics_MIO () {
		if (numIKs == 0) return;
		for (int i = 0; i < numIKs; i++) {
			mdlBone hBone = boneArray[ikArray[i].ikBone];
			vector3 boneLoc = hBone.endLocation;
			quat4 boneQuat = hBone.endRotation;
			vector3 targetLoc = boneArray[ikArray[i].targetBone].endLocation;
		}
	}

	/**
	 * Computes the shader bone count once and caches it in the static field, returning 32
	 * whichever branch of the uniform-block size test is taken.
	 */
	public static int getNumShaderBones () {
		if (numShaderBones == 0)
			if (myRender.getMaxUBOSize() < 30 * 1024)
				numShaderBones = 32;
			else numShaderBones = 32;
		return numShaderBones;
	}

	/**
	 * Disposes each bone and IK and drops the matrix arrays and buffer; after this call,
	 * finishBones and applyTransformations must not run on this skeleton.
	 */
	public void dispose () {
		if (boneArray != null) {
			for (int i = 0; i < numBones; i++) {
				boneArray[i].dispose ();
				boneArray[i] = null;
			}
			boneArray = null;
		}
		numBones = 0;
		if (ikArray != null) {
			for (int i = 0; i < numIKs; i++) {
				ikArray[i].dispose();
				ikArray[i] = null;
			}
			ikArray = null;
		}
		numIKs = 0;
		if (boneBuffer != null)
			boneBuffer = null;
		if (boneMatrix != null)
			boneMatrix = null;
		if (boneNormalMatrix != null)
			boneNormalMatrix = null;
	}

	/**
	 * Replaces this skeleton's bones and IKs with deep copies of the source's: each bone is built
	 * fresh for its position and then copied, and each IK goes through the copy constructor. The
	 * matrix arrays, buffer and blink state stay as they are, and the motion clock is copied.
	 */
	public void copy (mdlSkeleton hSource) {
		int i;
		if (boneArray != null) {
			for (i = 0; i < numBones; i++) {
				boneArray[i].dispose ();
				boneArray[i] = null;
			}
			boneArray = null;
		}
		if (ikArray != null) {
			for (i = 0; i < numIKs; i++) {
				ikArray[i].dispose ();
				ikArray[i] = null;
			}
			ikArray = null;
		}
		numIKs = 0;
		numBones = hSource.numBones;
		if (numBones != 0) {
			boneArray = new mdlBone[numBones];
			for (i = 0; i < numBones; i++) {
				boneArray[i] = new mdlBone (i);
				boneArray[i].copy (hSource.boneArray[i]);
			}
		}
		numIKs = hSource.numIKs;
		if (numIKs != 0) {
			ikArray = new mdlIK[numIKs];
			for (i = 0; i < numIKs; i++) {
				ikArray[i] = new mdlIK (hSource.ikArray[i]);
			}
		}
		motionDuration = hSource.motionDuration;
		motionTime = hSource.motionTime;
	}

	/**
	 * Moves one bone to a new array position, shifting every bone in between by one step and
	 * remapping all references. Example: bones A,B,C,D moving 1 to 3 gives B index 3, C index 1, D
	 * index 2, and the array becomes A,C,D,B. Out-of-range or equal positions return without
	 * changes.
	 */
	public void moveBone (mdlModel apModel, int liSrcBone, int liDstBone) {
		if ((liSrcBone < 0) || (liSrcBone >= numBones)
			|| (liDstBone < 0) || (liDstBone >= numBones))
			return;

		if (liSrcBone == liDstBone)
			return;

		// Bones between the two positions slide one place toward the vacated source slot, with
		// their 9- and 16-float offsets kept in step.
		if (liSrcBone < liDstBone) {
			for (int k = liSrcBone + 1; k <= liDstBone; k++) {
				boneArray[k].index--;
				boneArray[k].index9 -= 9;
				boneArray[k].index16 -= 16;
			}
		} else {
			for (int k = liSrcBone - 1; k >= liDstBone; k--) {
				boneArray[k].index++;
				boneArray[k].index9 += 9;
				boneArray[k].index16 += 16;
			}
		}

		boneArray[liSrcBone].index = liDstBone;
		boneArray[liSrcBone].index9 = liDstBone * 9;
		boneArray[liSrcBone].index16 = liDstBone * 16;
		// References must be remapped here, while the array is still in its old order, because
		// useNewBoneIndexes looks bones up by their old positions.
		useNewBoneIndexes (apModel);

		// Rotates the array slice by one so each bone sits at the position its index field now
		// names.
		mdlBone hTempBone = boneArray[liSrcBone];
		if (liSrcBone < liDstBone) {
			for (int k = liSrcBone + 1; k <= liDstBone; k++)
				boneArray[k - 1] = boneArray[k];
		} else {
			for (int k = liSrcBone - 1; k >= liDstBone; k--)
				boneArray[k + 1] = boneArray[k];
		}

		boneArray[liDstBone] = hTempBone;
	}

	/**
	 * Grows the array by exactly one, copying the old references into it, and appends a bone whose
	 * index is the old count; returns that new position. A null array is only expected while
	 * numBones is zero.
	 */
	public int addNewBone (String boneName) {
		if (boneArray == null) {
			boneArray = new mdlBone[1];
		} else {
			mdlBone[] pNewArray = new mdlBone[numBones + 1];
			for (int i = 0; i < numBones; i++) {
				pNewArray[i] = boneArray[i];
				boneArray[i] = null;
			}
			boneArray = pNewArray;
		}

		boneArray[numBones] = new mdlBone (numBones);
		boneArray[numBones].name = boneName;
		numBones += 1;
		return numBones - 1;
	}

	public int addNewBone () {
		return addNewBone (null);
	}

	/**
	 * Appends a bone and then moves it to liIndex, so later bones shift up and every reference is
	 * remapped. Example: with 5 bones and liIndex 2, the bone is appended at 5 and moved to 2, and
	 * old bones 2 to 4 become 3 to 5. A negative index, or one at or past the old count, leaves
	 * the bone at the end.
	 */
	public int addNewBone (mdlModel apModel, String boneName, int liIndex) {
		int lNewBone = addNewBone (boneName);
		if ((liIndex < 0) || (liIndex >= lNewBone))
			return lNewBone;
		moveBone (apModel, lNewBone, liIndex);
		return liIndex;
	}

	/**
	 * Same one-at-a-time growth as addNewBone; the new IK is created with the given link count,
	 * and its position is returned before the count is incremented.
	 */
	public int addNewIK (int bones) {
		if (ikArray == null) {
			ikArray = new mdlIK[1];
		} else {
			mdlIK[] pNewArray = new mdlIK[numIKs + 1];
			for (int i = 0; i < numIKs; i++) {
				pNewArray[i] = ikArray[i];
				ikArray[i] = null;
			}
			ikArray = pNewArray;
		}

		ikArray[numIKs] = new mdlIK (bones);
		return numIKs++;
	}

	/**
	 * Returns the bone with its end transform brought up to date, computing it and any undone
	 * ancestors first when its done flag is clear.
	 */
	public mdlBone getTransformedBone (int boneIndex) {
		if (!boneArray[boneIndex].done)
			getFinalBoneTransforms (boneIndex);
		return boneArray[boneIndex];
	}

	/**
	 * Passes the same matrix to every bone's own applyMatrix.
	 */
	public void applyMatrix (matrix4x4 apMatrix) {
		for (int i = 0; i < numBones; i++)
			boneArray[i].applyMatrix (apMatrix);
	}

	/**
	 * Rotates only each bone's rest joint position by a quaternion built from the four values;
	 * rotations, offsets and meshes are left alone.
	 */
	public void rotate (double lfX, double lfY, double lfZ, double lfW) {
		quat4 hQuat = new quat4 ();
		hQuat.create (lfX, lfY, lfZ, lfW);

		for (int i = 0; i < numBones; i++)
			hQuat.rotateVector (boneArray[i].joint);
	}

	/**
	 * Exact name match; bones with null names are skipped, and the first match wins, otherwise
	 * defValue is returned.
	 */
	public int findBoneWithName (String boneName, int defValue) {
		for (int i = 0; i < numBones; i++) {
			if ((boneArray[i].name != null) && (boneArray[i].name.equals(boneName)))
				return i;
		}
		return defValue;
	}

	/**
	 * Substring search in which both patterns must appear in the same name; a null or empty
	 * pattern2 reduces it to a one-pattern search. Without matchCase, both the patterns and the
	 * names are lowercased before comparing. pattern1 must not be null, since String.contains
	 * throws on null.
	 */
	public int findBoneContainingText (String pattern1, String pattern2, int defValue, boolean matchCase) {
		int i;
		if ((pattern2 == null) || (pattern2.length() == 0)) {
			if (matchCase) {
				for (i = 0; i < numBones; i++) {
					if (boneArray[i].name == null) continue;
					if (boneArray[i].name.contains (pattern1)) return i;
				}
			} else {
				String s1 = pattern1.toLowerCase();
				for (i = 0; i < numBones; i++) {
					if (boneArray[i].name == null) continue;
					if (boneArray[i].name.toLowerCase().contains (s1)) return i;
				}
			}
		} else {
			if (matchCase) {
				for (i = 0; i < numBones; i++) {
					if (boneArray[i].name == null) continue;
					if (boneArray[i].name.contains (pattern1) &&
							boneArray[i].name.contains (pattern2))
						return i;
				}
			} else {
				String s1 = pattern1.toLowerCase();
				String s2 = pattern2.toLowerCase();
				for (i = 0; i < numBones; i++) {
					if (boneArray[i].name == null) continue;
					if (boneArray[i].name.toLowerCase().contains (s1) &&
							boneArray[i].name.toLowerCase().contains (s2))
						return i;
				}
			}
		}
		return defValue;
	}

	/**
	 * One-pattern form of the search above, with the same null-name skipping and case handling.
	 */
	public int findBoneContainingText (String pattern, int defValue, boolean matchCase) {
		if (matchCase) {
			for (int i = 0; i < numBones; i++) {
				if (boneArray[i].name == null) continue;
				if (boneArray[i].name.contains (pattern)) return i;
			}
		} else {
			String s = pattern.toLowerCase();
			for (int i = 0; i < numBones; i++) {
				if (boneArray[i].name == null) continue;
				if (boneArray[i].name.toLowerCase().contains(s)) return i;
			}
		}
		return defValue;
	}

	/**
	 * Removes every bone whose flaggedForDelete is set, in three passes: assign new index fields,
	 * remap references, then compact the array. References to a deleted bone move to its nearest
	 * surviving ancestor. Example: with 5 bones and flags on 1 and 3, bone 2 becomes 1, bone 4
	 * becomes 2, and anything pointing at bone 3 points at bone 2's new index.
	 */
	public void deleteFlaggedBones (mdlModel pModel) {
		int iDeleteCount = 0;
		// Each survivor moves down by the number of flagged bones before it.
		for (int i = 0; i < numBones; i++) {
			if (boneArray[i].flaggedForDelete)
				iDeleteCount++;
			else if (iDeleteCount != 0) {
				boneArray[i].index -= iDeleteCount;
				boneArray[i].index9 -= iDeleteCount * 9;
				boneArray[i].index16 -= iDeleteCount * 16;
			}
		}
		if (iDeleteCount == 0) return;

		// This runs after all survivors have their new indexes, so a deleted bone can borrow the
		// final index of its first unflagged ancestor.
		for (int i = 0; i < numBones; i++) {
			if (boneArray[i].flaggedForDelete) {
				int iParent = i;
				do {
					iParent = boneArray[iParent].parentIndex;
				} while ((iParent >= 0) && (iParent < numBones) && boneArray[iParent].flaggedForDelete);
				if ((iParent >= 0) && (iParent < numBones))
					boneArray[i].index = boneArray[iParent].index;
				else boneArray[i].index = 0; // just in case
			}
		}

		// Meshes, parents, connections and IK links that named a deleted bone now name that
		// ancestor instead.
		useNewBoneIndexes (pModel);

		// Survivors only move to lower or equal positions and their new indexes are distinct, so
		// moving them upward through the array never overwrites a bone not yet processed.
		for (int i = 0; i < numBones; i++) {
			if (boneArray[i] == null) continue;
			if (boneArray[i].flaggedForDelete) {
				boneArray[i].dispose ();
				boneArray[i] = null;
			} else if (boneArray[i].index != i) {
				boneArray[boneArray[i].index] = boneArray[i];
				boneArray[i] = null;
			}
		}
		// Copies the first numBones slots into an array of exact length so boneArray.length
		// matches numBones again.
		numBones -= iDeleteCount;
		mdlBone[] newArray = new mdlBone[numBones];
		for (int i = 0; i < numBones; i++)
			newArray[i] = boneArray[i];
		boneArray = newArray;
	}

	/**
	 * Removes bones that nothing uses, as counted by countBoneUsage, if another bone's
	 * connectIndex names them or their names match the two name rules below. Names are read
	 * without a null check here. Deleting a leaf can leave its parent unused, so the method
	 * repeats until a pass deletes nothing.
	 */
	public void deleteDisposableBones (mdlModel apModel) {
		countBoneUsage (apModel);
		int iNumOld = numBones;
		for (int i = 0; i < numBones; i++) {
			mdlBone hBone = boneArray[i];
			if (hBone.usageCount == 0) {
				for (int j = 0; j < numBones; j++) {
					if (boneArray[j].connectIndex == i) {
						hBone.flaggedForDelete = true;
						break;
					}
				}
				// Name rules apply only to unused bones not already flagged by a connection.
				if (!hBone.flaggedForDelete) {
					if (hBone.name.endsWith("先") && !hBone.name.endsWith("IK先"))
						hBone.flaggedForDelete = true;
					else if (hBone.name.equals("左目戻") && !hBone.name.equals("右目戻"))
						hBone.flaggedForDelete = true;
				}
			}
		}

		deleteFlaggedBones (apModel);
		// The recursion stops as soon as a pass removes no bones.
		if (numBones < iNumOld) deleteDisposableBones (apModel);
	}

	/**
	 * Cuts the skeleton down to the shader bone limit. Bones are first flagged by keyword, then
	 * the least-used ones are flagged, and all of them are deleted in one pass. iNumBones tracks
	 * the planned count, so each stage stops as soon as the limit is reached.
	 */
	public void deleteLeastUsedBones (mdlModel apModel) {
		int iNumBones = numBones;
		if (iNumBones <= mdlSkeleton.numShaderBones) return;

		// First stage: accessory bones, scanned from the last bone backward; the "elbow" check
		// keeps "bow" from matching arm bones.
		for (int i = iNumBones - 1; (i >= 0) && (iNumBones > mdlSkeleton.numShaderBones); i--) {
			if (boneArray[i].name.contains ("glasses") || boneArray[i].name.contains ("tie") ||
					(boneArray[i].name.contains ("bow") && !boneArray[i].name.contains ("elbow")) ||
					boneArray[i].name.contains ("acc") || boneArray[i].name.contains ("pouch"))
			{ boneArray[i].flaggedForDelete = true; iNumBones--; }
		}

		// Second stage, same backward scan, for skirt and ribbon bones.
		for (int i = numBones - 1; (i >= 0) && (iNumBones > mdlSkeleton.numShaderBones); i--) {
			if (boneArray[i].name.contains ("skirt") || boneArray[i].name.contains ("ribbon")
					|| boneArray[i].name.contains ("スカート")
					)
			{ boneArray[i].flaggedForDelete = true; iNumBones--; }
		}

		// Third stage, same backward scan, for hair bones.
		for (int i = numBones - 1; (i >= 0) && (iNumBones > mdlSkeleton.numShaderBones); i--) {
			if (boneArray[i].name.contains ("hair") || boneArray[i].name.contains ("ponytail")
					|| boneArray[i].name.contains ("twintail") || boneArray[i].name.contains ("bangs")
					|| boneArray[i].name.contains ("髪")
					)
			{ boneArray[i].flaggedForDelete = true; iNumBones--; }
		}
		if (iNumBones <= mdlSkeleton.numShaderBones) {
			deleteFlaggedBones (apModel);
			return;
		}
		// Usage is counted over all bones, including those already flagged, before picking further
		// ones.
		countBoneUsage (apModel);
		// Each round flags the unflagged, non-root bone with the lowest usage whose name does not
		// start with "ik "; because the comparison is <=, ties go to the later position.
		while (iNumBones > mdlSkeleton.numShaderBones) {
			int iIndex = 0;
			int iMinUsage = 0x7FFFFFFF;

			for (int i = 0; i < numBones; i++) {
				if ((boneArray[i].usageCount <= iMinUsage) &&
						(boneArray[i].parentIndex >= 0) && !boneArray[i].name.startsWith ("ik ") &&
						!boneArray[i].flaggedForDelete)
				{ iIndex = i; iMinUsage = boneArray[i].usageCount; }
			}
			boneArray[iIndex].flaggedForDelete = true;
			iNumBones--;
		}
		deleteFlaggedBones (apModel);
	}

	/**
	 * Bones named like another bone plus " D" or " EX" are merged into that base bone. Each one is
	 * reparented to the base and flagged, so deleteFlaggedBones redirects its mesh weights,
	 * children and IK uses to the base. Example: "leg left knee D" folds into "leg left knee".
	 */
	public void mergeDupeBones (mdlModel apModel) {
		boolean bChanged = false;
		for (int i = 0; i < numBones; i++) {
			mdlBone hBone = boneArray[i];
			int iTarget = -1;
			if (hBone.name.endsWith (" D"))
				iTarget = findBoneWithName (hBone.name.substring (0, hBone.name.length() - 2), -1);
			else if (hBone.name.endsWith (" EX"))
				iTarget = findBoneWithName (hBone.name.substring (0, hBone.name.length() - 3), -1);
			if (iTarget < 0) continue;

			// Reparenting here makes the base bone the nearest surviving ancestor that
			// deleteFlaggedBones looks for.
			boneArray[i].parentIndex = iTarget;
			boneArray[i].flaggedForDelete = true;
			bChanged = true;
		}

		if (bChanged)
			deleteFlaggedBones (apModel);
	}

	/**
	 * Measures the rest pose from joint positions and rotates the upper arms, thighs and forearms
	 * toward fixed target angles. It then bakes that pose into the mesh and bones with
	 * applyTransformations, so it becomes the new rest pose. Each rotation is applied only when
	 * both bones of its pair are found.
	 */
	public void poseForMMD (mdlModel apModel) {
		mdlBone hLArm1 = null, hLArm2 = null;
		int iLArm1 = findBoneWithName ("arm left elbow", -1);
		if (iLArm1 >= 0)
			hLArm1 = boneArray[iLArm1];
		int iLArm1Target = -1;
		// Upper arms aim at -37 degrees in the XY plane on the left and -143 degrees on the right;
		// the rotation is the target minus the measured angle of elbow about shoulder. Example: a
		// left arm lying along +x measures 0, so shoulder 2 turns -37 degrees about z.
		double lfLArm1Angle = -37.0D;
		int iLArm2 = findBoneWithName ("arm left shoulder 2", -1);
		if (iLArm2 >= 0)
			hLArm2 = boneArray[iLArm2];

		if ((hLArm2 != null) && (hLArm1 != null)) {
			iLArm1Target = hLArm2.index;
			double lfXDiff = hLArm1.joint.x - hLArm2.joint.x;
			double lfYDiff = hLArm1.joint.y - hLArm2.joint.y;
			lfLArm1Angle = -37.0D - Math.atan2 (lfYDiff, lfXDiff) * kMathRadianToDegrees;
		}

		int iRArm1 = findBoneWithName ("arm right elbow", -1);
		mdlBone hRArm1 = null, hRArm2 = null;
		if (iRArm1 >= 0)
			hRArm1 = boneArray[iRArm1];
		int iRArm1Target = -1;
		double lfRArm1Angle = -143.0D;
		int iRArm2 = findBoneWithName ("arm right shoulder 2", -1);
		if (iRArm2 >= 0)
			hRArm2 = boneArray[iRArm2];

		if ((hRArm2 != null) && (hRArm1 != null)) {
			iRArm1Target = hRArm2.index;
			double lfXDiff = hRArm1.joint.x - hRArm2.joint.x;
			double lfYDiff = hRArm1.joint.y - hRArm2.joint.y;
			lfRArm1Angle = -143.0D - Math.atan2 (lfYDiff, lfXDiff) * kMathRadianToDegrees;
		}

		int iLLeg1 = findBoneWithName ("leg left thigh", -1);
		mdlBone hLLeg1 = null, hLLeg2 = null;
		if (iLLeg1 >= 0)
			hLLeg1 = boneArray[iLLeg1];
		int iLLeg1Target = -1;
		double lfLLeg1Angle = -91.0D;
		int iLLeg2 = findBoneWithName ("leg left knee", -1);
		if (iLLeg2 >= 0)
			hLLeg2 = boneArray[iLLeg2];

		if ((hLLeg1 != null) && (hLLeg2 != null)) {
			iLLeg1Target = hLLeg1.index;
			double lfXDiff = hLLeg2.joint.x - hLLeg1.joint.x;
			double lfYDiff = hLLeg2.joint.y - hLLeg1.joint.y;
			double lfAngle = Math.atan2 (lfYDiff, lfXDiff) * kMathRadianToDegrees;
			// Thighs within 8 degrees of straight down, between -98 and -82, are left alone.
			// Otherwise they turn to -91 on the left or -89 on the right; for example a measured
			// -70 gives a turn of -21 degrees.
			if ((lfAngle > -82.0) || (lfAngle < -98.0))
				lfAngle = (-91.0D - lfAngle);
			else lfAngle = 0.0D;
			lfLLeg1Angle = lfAngle;
		}

		int iRLeg1 = findBoneWithName ("leg right thigh", -1);
		mdlBone hRLeg1 = null, hRLeg2 = null;
		if (iRLeg1 >= 0)
			hRLeg1 = boneArray[iRLeg1];
		int iRLeg1Target = -1;
		double lfRLeg1Angle = -89.0D;
		int iRLeg2 = findBoneWithName ("leg right knee", -1);
		if (iRLeg2 >= 0)
			hRLeg2 = boneArray[iRLeg2];

		if ((hRLeg1 != null) && (hRLeg2 != null)) {
			iRLeg1Target = hRLeg1.index;
			double lfXDiff = hRLeg2.joint.x - hRLeg1.joint.x;
			double lfYDiff = hRLeg2.joint.y - hRLeg1.joint.y;
			double lfAngle = Math.atan2 (lfYDiff, lfXDiff) * kMathRadianToDegrees;
			if ((lfAngle > -82.0) || (lfAngle < -98.0))
				lfAngle = (-89.0D - lfAngle);
			else lfAngle = 0.0D;
			lfRLeg1Angle = lfAngle;
		}

		int iLArm3 = findBoneWithName ("arm left wrist", -1);
		mdlBone hLArm3 = null;
		if (iLArm3 >= 0)
			hLArm3 = boneArray[iLArm3];
		int iLArm3Target = -1;
		double lfLArm3Angle = 0.0D;
		int iLArm4 = findBoneWithName ("arm left elbow", -1);
		if (iLArm4 >= 0)
			hLArm1 = boneArray[iLArm4];

		if ((hLArm1 != null) && (hLArm3 != null)) {
			double lfX1 = hLArm3.joint.x - hLArm1.joint.x;
			double lfY1 = hLArm3.joint.y - hLArm1.joint.y;
			double lfZ1 = hLArm3.joint.z - hLArm1.joint.z;
			// The first angle undoes the forearm's heading in the XY plane; the second measures
			// how far the wrist leaves that plane along z, and the elbow is turned only when this
			// exceeds 5 degrees either way.
			double lfAngle1 = -Math.atan2 (lfY1, lfX1);
			lfAngle1 = -Math.atan2 (-lfZ1, Math.cos (lfAngle1) * lfX1 - Math.sin (lfAngle1) * lfY1);
			lfLArm3Angle = lfAngle1 * kMathRadianToDegrees;
			if ((lfLArm3Angle > 5.0) || (lfLArm3Angle < -5.0))
				iLArm3Target = hLArm1.index;
			else lfLArm3Angle = 0.0D;
		}

		int iRArm3 = findBoneWithName ("arm right wrist", -1);
		mdlBone hRArm3 = null;
		if (iRArm3 >= 0)
			hRArm3 = boneArray[iRArm3];
		double lfRArm3Angle = -180.0D;
		int iRArm3Target = -1;
		int iRArm4 = findBoneWithName ("arm right elbow", -1);
		if (iRArm4 >= 0)
			hRArm1 = boneArray[iRArm4];

		if ((hRArm1 != null) && (hRArm3 != null)) {
			double lfX1 = hRArm3.joint.x - hRArm1.joint.x;
			double lfY1 = hRArm3.joint.y - hRArm1.joint.y;
			double lfZ1 = hRArm3.joint.z - hRArm1.joint.z;
			// The right side mirrors the left: it starts from π minus the heading and wraps the
			// result back above -180 degrees.
			double lfAngle1 = Math.PI - Math.atan2 (lfY1, lfX1);
			lfAngle1 = Math.atan2 (-lfZ1, Math.cos (lfAngle1) * lfX1 - Math.sin (lfAngle1) * lfY1);
			lfRArm3Angle = -180.0D - lfAngle1 * kMathRadianToDegrees;
			if (lfRArm3Angle < -180.0D) lfRArm3Angle += 360.0D;
			if ((lfRArm3Angle > 5.0) || (lfRArm3Angle < -5.0))
				iRArm3Target = hRArm1.index;
			else lfRArm3Angle = 0.0D;
		}

		// Clears all bone transforms so the pose consists only of the rotations set below.
		resetTransformations ();

		// Arm rotations go on shoulder 2 and leg rotations on the thigh, all about the z axis.
		if (iLArm1Target >= 0) boneArray[iLArm1Target].setAngle (lfLArm1Angle, 0.0D, 0.0D, 1.0D);
		if (iRArm1Target >= 0) boneArray[iRArm1Target].setAngle (lfRArm1Angle, 0.0D, 0.0D, 1.0D);
		if (iLLeg1Target >= 0) boneArray[iLLeg1Target].setAngle (lfLLeg1Angle, 0.0D, 0.0D, 1.0D);
		if (iRLeg1Target >= 0) boneArray[iRLeg1Target].setAngle (lfRLeg1Angle, 0.0D, 0.0D, 1.0D);

		if (iLArm3Target >= 0) {
			mdlBone hBone1 = boneArray[findBoneWithName ("arm left elbow", 0)];
			mdlBone hBone2 = boneArray[findBoneWithName ("arm left shoulder 2", 0)];
			double lfXDiff = hBone1.joint.x - hBone2.joint.x;
			double lfYDiff = hBone1.joint.y - hBone2.joint.y;
			double lfZDiff = hBone1.joint.z - hBone2.joint.z;
			// The forearm axis is built from the normalized shoulder-2-to-elbow vector, with
			// component signs mirrored between the left and right sides.
			double lfLength = 1.0D / Math.sqrt (lfXDiff * lfXDiff + lfYDiff * lfYDiff + lfZDiff * lfZDiff);
			boneArray[iLArm3Target].setAngle (lfLArm3Angle, -lfYDiff * lfLength, lfXDiff * lfLength, -lfZDiff * lfLength);
		}

		if (iRArm3Target >= 0) {
			mdlBone hBone1 = boneArray[findBoneWithName ("arm right elbow", 0)];
			mdlBone hBone2 = boneArray[findBoneWithName ("arm right shoulder 2", 0)];
			double lfXDiff = hBone1.joint.x - hBone2.joint.x;
			double lfYDiff = hBone1.joint.y - hBone2.joint.y;
			double lfZDiff = hBone1.joint.z - hBone2.joint.z;
			double lfLength = 1.0D / Math.sqrt (lfXDiff * lfXDiff + lfYDiff * lfYDiff + lfZDiff * lfZDiff);
			boneArray[iRArm3Target].setAngle (lfRArm3Angle, lfYDiff * lfLength, -lfXDiff * lfLength, -lfZDiff * lfLength);
		}

		// Baking also resets the transforms, so the rotations set above do not apply again on
		// later frames.
		applyTransformations (apModel);
	}

	/**
	 * Clears every bone's own transformation state; see mdlBone for which fields that covers.
	 */
	public void resetTransformations () {
		for (int i = 0; i < numBones; i++)
			boneArray[i].resetTransformations ();
	}

	/**
	 * Builds each bone's skinning matrix from its end rotation, end scale (skipped when exactly 1
	 * on every axis), end location and negated rest joint, premultiplies apMatrix, and uploads the
	 * result. Pass abReset false after processPhysics or processInvKinematics have already
	 * computed and adjusted the end transforms; resetting would recompute them and discard those
	 * adjustments.
	 */
	public void finishBones (matrix4x4 apMatrix, boolean abReset) {
		matrix4x4 matrix = new matrix4x4 ();
		matrix4x4 matrix2 = new matrix4x4 ();

		if (abReset)
			for (int i = 0; i < numBones; i++)
				boneArray[i].done = false;

		for (int i = 0; i < numBones; i++) {
			// Bones whose done flag is set reuse their cached end transform here.
			mdlBone hBone = getTransformedBone (i);
			matrix.quaternionToMatrix (hBone.endRotation);
			if ((hBone.endScale.x != 1.0) || (hBone.endScale.y != 1.0) || (hBone.endScale.z != 1.0))
				matrix.scaleMatrix (hBone.endScale.x, hBone.endScale.y, hBone.endScale.z);
			matrix.preTranslate (hBone.endLocation.x, hBone.endLocation.y, hBone.endLocation.z);
			matrix.translateMatrix (-hBone.joint.x, -hBone.joint.y, -hBone.joint.z);
			// The result lands at the bone's index16, not at loop position i, so the shader sees
			// bones in index order.
			matrix2.multiplyMatrix (apMatrix, matrix);
			mdlSkeleton.matrix4Copy (boneMatrix, matrix2, hBone.index16);
		}

		if (boneBuffer == null)
			boneBuffer = FloatBuffer.wrap (boneMatrix);
		// Sends numBones matrices to the shader; numShaderBones is passed as the block's capacity.
		myShaderProg.setUBO_Bones (boneBuffer, numBones, mdlSkeleton.numShaderBones);
	}

	/**
	 * Bakes the current pose permanently: it builds skinning and normal matrices, applies them to
	 * each bone, blends every vertex of the chosen meshes from its four bone influences, and
	 * resets the transforms. Example of range clamping with 5 meshes: first 3 with count 10 covers
	 * meshes 3 and 4, and -1 with -1 covers all.
	 */
	public void applyTransformations (mdlModel apModel, int liFirstMesh, int liAffectMeshes) {
		matrix4x4 matrix = new matrix4x4 ();
		// All done flags are cleared first so every end transform reflects the current settings.
		for (int i = 0; i < numBones; i++)
			boneArray[i].done = false;

		for (int i = 0; i < numBones; i++) {
			mdlBone hBone = getTransformedBone (i);
			matrix.quaternionToMatrix (hBone.endRotation);
			if ((hBone.endScale.x != 1.0) || (hBone.endScale.y != 1.0) || (hBone.endScale.z != 1.0))
				matrix.scaleMatrix (hBone.endScale.x, hBone.endScale.y, hBone.endScale.z);
			matrix.preTranslate (hBone.endLocation.x, hBone.endLocation.y, hBone.endLocation.z);
			matrix.translateMatrix (-hBone.joint.x, -hBone.joint.y, -hBone.joint.z);
			mdlSkeleton.matrix4Copy (boneMatrix, matrix, hBone.index16);
			mdlSkeleton.createNormalMatrix (boneNormalMatrix, boneMatrix, hBone.index9, hBone.index16);
		}

		// Each bone receives its matrix as read back from the float array, so bones and vertices
		// use the same float-rounded values.
		for (int i = 0; i < numBones; i++) {
			mdlBone hBone = boneArray[i];
			mdlSkeleton.matrix4Copy (matrix, boneMatrix, hBone.index16);
			hBone.applyMatrix (matrix);
		}

		if (liFirstMesh < 0)
			liFirstMesh = 0;
		else if (liFirstMesh > apModel.numMeshes)
			liFirstMesh = apModel.numMeshes;
		if ((liAffectMeshes < 0) || (liAffectMeshes > apModel.numMeshes - liFirstMesh))
			liAffectMeshes = apModel.numMeshes - liFirstMesh;

		vector3 vV = new vector3 ();
		vector3 vNewV = new vector3 ();
		vector3 vNewN = new vector3 ();
		vector3 vNewT = new vector3 ();

		for (int i = liFirstMesh; i < liFirstMesh + liAffectMeshes; i++) {
			mdlMesh hMesh = apModel.meshArray[i];
			// Meshes without bone indexes or weights are not skinned and stay unchanged.
			if ((hMesh.numBoneIndexes <= 0) || (hMesh.numBoneWeights <= 0)) continue;
			boolean bNormals = (hMesh.numNormals >= hMesh.numLocs);
			// Tangents need four floats per vertex: for example 300 location floats make 100
			// vertices, needing at least 400 tangent floats.
			boolean bTangents = (bNormals && (hMesh.numTangents >= hMesh.numLocs / 3 * 4));
			// each vertex has three location floats, four tangent floats and four bone weights
			int n = 0;
			for (int j = 0; j < hMesh.numLocs; j += 3, n += 4) {
				vNewV.z = vNewV.y = vNewV.x = 0.0D;
				vNewN.z = vNewN.y = vNewN.x = 0.0D;
				vNewT.z = vNewT.y = vNewT.x = 0.0D;
				for (int k = 0; k < 4; k++) {
					// Each vertex reads exactly four influences at n..n+3, and every index must be
					// a valid bone position, since it is not range-checked.
					mdlBone hBone = boneArray[hMesh.boneIndexArray[n + k]];
					double lfWeight = hMesh.boneWeightArray[n + k];
					vV.x = hMesh.locArray[j+0];
					vV.y = hMesh.locArray[j+1];
					vV.z = hMesh.locArray[j+2];
					// vV serves as both input and output, which the multiply allows because it
					// buffers its result.
					mdlSkeleton.matrix4MultiplyVector3 (vV, boneMatrix, vV, hBone.index16);
					vNewV.x += vV.x * lfWeight;
					vNewV.y += vV.y * lfWeight;
					vNewV.z += vV.z * lfWeight;

					// Normals and tangents go through the 3x3 normal matrix, so non-uniform scale
					// keeps them perpendicular to the surface.
					if (bNormals) {
						vV.x = hMesh.normalArray[j+0];
						vV.y = hMesh.normalArray[j+1];
						vV.z = hMesh.normalArray[j+2];
						mdlSkeleton.matrix3MultiplyVector3 (vV, boneNormalMatrix, vV, hBone.index9);
						vNewN.x += vV.x * lfWeight;
						vNewN.y += vV.y * lfWeight;
						vNewN.z += vV.z * lfWeight;
						if (bTangents) {
							// Only the first three tangent floats are transformed; the fourth
							// keeps its stored value.
							vV.x = hMesh.tangentArray[n+0];
							vV.y = hMesh.tangentArray[n+1];
							vV.z = hMesh.tangentArray[n+2];
							mdlSkeleton.matrix3MultiplyVector3 (vV, boneNormalMatrix, vV, hBone.index9);
							vNewT.x += vV.x * lfWeight;
							vNewT.y += vV.y * lfWeight;
							vNewT.z += vV.z * lfWeight;
						}
					}
				}

				// Results are written back in place, so running this twice would transform the
				// mesh twice.
				hMesh.locArray[j+0] = (float) vNewV.x;
				hMesh.locArray[j+1] = (float) vNewV.y;
				hMesh.locArray[j+2] = (float) vNewV.z;
				if (bNormals) {
					hMesh.normalArray[j+0] = (float) vNewN.x;
					hMesh.normalArray[j+1] = (float) vNewN.y;
					hMesh.normalArray[j+2] = (float) vNewN.z;
				}
				if (bTangents) {
					hMesh.tangentArray[n+0] = (float) vNewT.x;
					hMesh.tangentArray[n+1] = (float) vNewT.y;
					hMesh.tangentArray[n+2] = (float) vNewT.z;
				}
			}
		}

		// The pose now lives in the mesh data, so the bones return to identity transforms.
		resetTransformations ();
	}

	public void applyTransformations (mdlModel apModel) {
		applyTransformations (apModel, -1, -1);
	}

	/**
	 * Must run before a new pose is evaluated; otherwise getTransformedBone keeps returning last
	 * frame's cached transforms.
	 */
	public void resetDoneFlags () {
		for (int i = 0; i < numBones; i++)
			boneArray[i].done = false;
	}

	/**
	 * Removes every bone's motion data and turns playback off by zeroing the duration.
	 */
	public void deleteMotion () {
		for (int i = 0; i < numBones; i++)
			boneArray[i].deleteMotion ();
		motionDuration = 0.0D;
		motionTime = 0.0D;
	}

	/**
	 * Advances the shared motion clock and lets every bone sample its motion at the new time. The
	 * clock wraps when abLoop is set and clamps otherwise. Example: duration 2, time 1.9, step 0.3
	 * gives 0.2 with looping or 2.0 without.
	 */
	public boolean processMotion (double afElapsedTime, boolean abLoop, boolean abLerp) {
		// Playback runs only with a nonzero duration, and is held when a non-looping clock already
		// sits at the end moving forward or at zero moving backward. Example: at time 2 of 2 with
		// step 0.1 and no loop, nothing advances.
		boolean bProcess = (motionDuration != 0.0D) && (((afElapsedTime <= 0.0D) || (motionTime < motionDuration) || abLoop) && ((afElapsedTime >= 0.0D) || (motionTime > 0.0D) || abLoop));

		// true when the motion is processed starting from time zero
		boolean bLoop = false;
		if (bProcess) {
			if (motionTime == 0.0D)
				bLoop = true;
			motionTime += afElapsedTime;
			if (motionTime > motionDuration) {
				if (abLoop)
					motionTime -= motionDuration;
				else motionTime = motionDuration;
			} else if (motionTime < 0.0D) {
				if (abLoop)
					motionTime += motionDuration;
				else motionTime = 0.0D;
			}
		}
		// Bones are still asked to process even when the clock did not advance, but then they
		// receive a duration of zero.
		double lfDuration = 0.0D;
		if (bProcess) lfDuration = motionDuration;

		for (int i = 0; i < numBones; i++) {
			boneArray[i].processMotion (motionTime, lfDuration, abLoop, abLerp);
		}
		return bLoop;
	}

	/**
	 * Makes chasing bones trail their computed positions like a lagging spring. The chase point
	 * closes 1 - scale^elapsed60ths of the gap, so the motion does not depend on frame rate, and
	 * it is then clamped within maxChaseDistance. The chase point replaces the bone's end
	 * location, and the done flag stays set so finishBones must not recompute it.
	 */
	public void processPhysics (renderer apRenderer) {
		if (apRenderer == null) return;

		for (int i = 0; i < numBones; i++) {
			mdlBone hBone = boneArray[i];
			// A zero maxChaseDistance means the bone does not chase.
			if (hBone.maxChaseDistance != 0.0D) {
				if (!boneArray[i].done)
					getFinalBoneTransforms (i);

				// Example: chaseRatioPer60th 0.9 over one sixtieth moves 10% of the gap, and over
				// two sixtieths 19%.
				double lfRatio = 1.0D - elapsedPow (apRenderer, hBone.chaseRatioPer60th);
				double dX = hBone.endLocation.x - hBone.chaseLocation.x;
				double dY = hBone.endLocation.y - hBone.chaseLocation.y;
				double dZ = hBone.endLocation.z - hBone.chaseLocation.z;

				hBone.chaseLocation.x += dX * lfRatio;
				hBone.chaseLocation.y += dY * lfRatio;
				hBone.chaseLocation.z += dZ * lfRatio;

				dX = hBone.chaseLocation.x - hBone.endLocation.x;
				dY = hBone.chaseLocation.y - hBone.endLocation.y;
				dZ = hBone.chaseLocation.z - hBone.endLocation.z;
				double dist = Math.sqrt (dX * dX + dY * dY + dZ * dZ);

				// Example: a gap of 5 with a maximum of 2 puts the chase point 2 units from the
				// end location along the same direction.
				if (dist > hBone.maxChaseDistance) {
					lfRatio = hBone.maxChaseDistance / dist;
					hBone.chaseLocation.x = hBone.endLocation.x + dX * lfRatio;
					hBone.chaseLocation.y = hBone.endLocation.y + dY * lfRatio;
					hBone.chaseLocation.z = hBone.endLocation.z + dZ * lfRatio;
				}

				// Children computed after this point build on the chased location, since the
				// parent stays done.
				hBone.endLocation.x = hBone.chaseLocation.x;
				hBone.endLocation.y = hBone.chaseLocation.y;
				hBone.endLocation.z = hBone.chaseLocation.z;
			}
		}
	}

	/**
	 * Rotates the link bones of each IK chain, one link at a time, so the target bone (for example
	 * an ankle) approaches the effector handle. Each chain stops after numIterations passes or
	 * when the gap falls within tolerance. Done flags must be valid on entry; the method clears
	 * only the flags of bones it changes.
	 */
	public void processInvKinematics () {
		if (numIKs == 0) return;

		vector3 lVec1 = new vector3 ();
		vector3 lVec2 = new vector3 ();
		vector3 lVec3 = new vector3 ();
		quat4 hQuat1 = new quat4 ();
		quat4 hQuat2 = new quat4 ();
		for (int i = 0; i < numIKs; i++) {
			mdlIK hIK = ikArray[i];
			mdlBone hTarget = boneArray[hIK.targetBone];
			// The target must have a parent, whose rest distance to the target sets the tolerance.
			mdlBone hTargetParent = boneArray[hTarget.parentIndex];
			mdlBone hEffector = getTransformedBone (hIK.ikBone);
			hTarget = getTransformedBone (hIK.targetBone);
			int iMaxIterations = hIK.numIterations;
			int iNumLinks = hIK.numLinks;

			lVec1.subtract (hTarget.joint, hTargetParent.joint);
			// Tolerance is 10% of that rest length; for example an ankle 4 units from its knee
			// stops within 0.4.
			double afNearEnough = lVec1.length () * 0.1D;
			int k = 0;
			while (k < iMaxIterations) {
				lVec1.subtract (hTarget.endLocation, hEffector.endLocation);
				double lfToTarget = lVec1.length ();
				if (afNearEnough > lfToTarget) {
					break;
				}
				// rotate each link so the target moves toward the effector
				for (int j = 0; j < iNumLinks; j++) {
					int iLink = hIK.links[j].linkBone;
					mdlBone hLink = boneArray[iLink];
					mdlBone hModifyBone = getTransformedBone (iLink);
					hTarget = getTransformedBone (hIK.targetBone);
					// For each link, lVec1 points from the link to the target and lVec2 from the
					// link to the effector; their cross product is the rotation axis.
					lVec1.subtract (hTarget.endLocation, hModifyBone.endLocation);
					lVec2.subtract (hEffector.endLocation, hModifyBone.endLocation);
					lVec3.cross (lVec1, lVec2);

					double lfLen1 = lVec1.length ();
					double lfLen2 = lVec2.length ();
					double lfLen3 = lVec3.length ();

					double lfTheta = 0.0D;
					// This gives sin θ = |v1×v2|/(|v1||v2|), clamped to 1; near-parallel vectors
					// below 1e-6 leave the link unchanged.
					if ((lfLen2 != 0.0D) && (lfLen1 != 0.0D))
						lfTheta = (lfLen3 / lfLen2) / lfLen1;
					if (lfTheta > 1.0D) lfTheta = 1.0D;
					if (lfTheta < 1.0E-006D) continue;

					// The cap grows with link position: with the limitAngle of 2.0 set by
					// addInverseKinematics, the caps are 8 and 16 radians, above the largest
					// possible θ of π.
					double lfThetaMax = (j + 1) * hIK.limitAngle * 4.0D;
					lfTheta = Math.asin (lfTheta);

					// asin returns at most π/2, so a negative dot product, meaning an obtuse
					// angle, is mapped to π minus θ.
					if (lVec1.dot (lVec2) < 0.0D)
						lfTheta = Math.PI - lfTheta;
					if (lfTheta > lfThetaMax) lfTheta = lfThetaMax;

					// Builds a unit axis-angle quaternion: the normalized cross axis times
					// sin(θ/2), with w set to cos(θ/2).
					double lfHalfTheta = lfTheta * 0.5D;
					double lfFactor = Math.sin (lfHalfTheta) / lfLen3;
					lVec3.multiply (lfFactor);

					hQuat1.x = lVec3.x;
					hQuat1.y = lVec3.y;
					hQuat1.z = lVec3.z;
					hQuat1.w = Math.cos (lfHalfTheta);

					// The world-space turn is carried into the link's local space as
					// inverse(parentWorld)·turn·linkWorld, then normalized into the link's
					// rotation.
					mdlBone hParentBone = getTransformedBone (hLink.parentIndex);
					hQuat2.inverse (hParentBone.endRotation);
					hQuat2.multiply (hQuat1);
					hQuat2.multiply (hModifyBone.endRotation);
					hLink.rotation.normalize (hQuat2);

					// Clearing these flags makes the next getTransformedBone calls recompute the
					// target and the links already changed in this pass.
					boneArray[hIK.targetBone].done = false;
					for (int h = 0; h <= j; h++)
						boneArray[hIK.links[h].linkBone].done = false;
				}
				k++;
			}
		}
	}

	/**
	 * Runs a blink cycle: blinkTimer falls 8 units per unit of elapsed time and is reseeded at 1
	 * plus 40 times a random value after passing -1. blinkRatio is 0 while the timer is above 1,
	 * rises to 1 as the timer reaches 0, and falls back to 0 at -1. Example: timer 0.25 gives
	 * ratio 0.75, so the upper lid turns 22.5 degrees and the lower lid -7.5.
	 */
	public void processBlinking (double afElapsedTime) {
		blinkTimer -= afElapsedTime * 8.0D;
		if (blinkTimer < -1.0D)
			blinkTimer = 1.0D + myRandom.classRandomDouble() * 40.0D;

		blinkRatio = blinkTimer;
		if (blinkRatio > 1.0D)
			blinkRatio = 1.0D;
		else if (blinkRatio < 0.0D)
			blinkRatio = -blinkRatio;
		blinkRatio = 1.0D - blinkRatio;

		// Eyelid bones are looked up by name on every call; a missing upper lid skips that eye.
		int iLeyeUpper = findBoneWithName ("head eyelid left upper", -1);
		int iLeyeLower = findBoneWithName ("head eyelid left lower", -1);
		if (iLeyeUpper >= 0) {
			if (iLeyeLower >= 0) {
				// With both lids, the upper lid turns up to 30 degrees and the lower up to -10; an
				// upper lid alone turns up to 40. All turns are about the x axis.
				boneArray[iLeyeUpper].setAngle (blinkRatio * 30.0D, 1.0D, 0.0D, 0.0D);
				boneArray[iLeyeLower].setAngle (blinkRatio * -10.0D, 1.0D, 0.0D, 0.0D);
			} else {
				boneArray[iLeyeUpper].setAngle (blinkRatio * 40.0D, 1.0D, 0.0D, 0.0D);
			}
		}

		int iReyeUpper = findBoneWithName ("head eyelid right upper", -1);
		int iReyeLower = findBoneWithName ("head eyelid right lower", -1);
		if (iReyeUpper >= 0) {
			if (iReyeLower >= 0) {
				boneArray[iReyeUpper].setAngle (blinkRatio * 30.0D, 1.0D, 0.0D, 0.0D);
				boneArray[iReyeLower].setAngle (blinkRatio * -10.0D, 1.0D, 0.0D, 0.0D);
			} else {
				boneArray[iReyeUpper].setAngle (blinkRatio * 40.0D, 1.0D, 0.0D, 0.0D);
			}
		}
	}

	/**
	 * Adds leg and toe IK handles with their chains when they are missing. If an "ik left leg"
	 * bone already exists, the method does nothing at all. New bones are appended, so indexes
	 * found before them stay valid.
	 */
	public void addInverseKinematics () {
		int iBone = findBoneWithName ("ik left leg", -1);
		if (iBone >= 0) return;

		if (iBone < 0) {
			int iLAnkle = findBoneWithName ("leg left ankle", -1);
			int iLKnee = findBoneWithName ("leg left knee", -1);
			int iLThigh = findBoneWithName ("leg left thigh", -1);
			if ((iLAnkle >= 0) && (iLKnee >= 0) && (iLThigh >= 0)) {
				// The leg handle is a root bone placed at the ankle joint; its two-link chain
				// moves the knee first and then the thigh, for 40 iterations.
				int iNewBone = addNewBone ("ik left leg");
				mdlBone hBone = boneArray[iNewBone];
				hBone.parentIndex = -1;
				hBone.joint.x = boneArray[iLAnkle].joint.x;
				hBone.joint.y = boneArray[iLAnkle].joint.y;
				hBone.joint.z = boneArray[iLAnkle].joint.z;

				int iNewIK = addNewIK (2);
				mdlIK hIK = ikArray[iNewIK];
				hIK.ikBone = iNewBone;
				hIK.targetBone = iLAnkle;
				hIK.numIterations = 40;
				hIK.limitAngle = 2.0D;
				// Only the knee link is given angle limits, from -π up to a small negative bound.
				hIK.links[0].linkBone = iLKnee;
				hIK.links[0].isAngleLimit = true;
				hIK.links[0].angleMin = -Math.PI;
				hIK.links[0].angleMax = -0.008726646259971648D;
				hIK.links[1].linkBone = iLThigh;
				hIK.links[1].isAngleLimit = false;
			}
		}

		iBone = findBoneWithName ("ik left toes", -1);
		if (iBone < 0) {
			int iLAnkle = findBoneWithName ("leg left ankle", -1);
			int iLToes = findBoneWithName ("leg left toes", -1);
			if (iLAnkle >= 0) {
				int iNewBone = addNewBone ("ik left toes");
				mdlBone hBone = boneArray[iNewBone];
				// The toe handle is parented to the leg handle, so it follows the leg; it stays a
				// root (-1) if no leg handle exists. It sits at the toes joint when that bone is
				// found.
				hBone.parentIndex = findBoneWithName ("ik left leg", -1);
				if (iLToes >= 0) {
					hBone.joint.x = boneArray[iLToes].joint.x;
					hBone.joint.y = boneArray[iLToes].joint.y;
					hBone.joint.z = boneArray[iLToes].joint.z;
				}
				// A one-link chain of 3 iterations rotates the ankle, which is also the target.
				int iNewIK = addNewIK (1);
				mdlIK hIK = ikArray[iNewIK];
				hIK.ikBone = iNewBone;
				hIK.targetBone = iLAnkle;
				hIK.numIterations = 3;
				hIK.limitAngle = 4.0D;
				hIK.links[0].linkBone = iLAnkle;
				hIK.links[0].isAngleLimit = false;
			}
		}

		// The right side repeats the left-side setup with mirrored bone names.
		iBone = findBoneWithName ("ik right leg", -1);
		if (iBone < 0) {
			int iRAnkle = findBoneWithName ("leg right ankle", -1);
			int iRKnee = findBoneWithName ("leg right knee", -1);
			int iRThigh = findBoneWithName ("leg right thigh", -1);
			if ((iRAnkle >= 0) && (iRKnee >= 0) && (iRThigh >= 0)) {
				int iNewBone = addNewBone ("ik right leg");
				mdlBone hBone = boneArray[iNewBone];
				hBone.parentIndex = -1;
				hBone.joint.x = boneArray[iRAnkle].joint.x;
				hBone.joint.y = boneArray[iRAnkle].joint.y;
				hBone.joint.z = boneArray[iRAnkle].joint.z;

				int iNewIK = addNewIK (2);
				mdlIK hIK = ikArray[iNewIK];
				hIK.ikBone = iNewBone;
				hIK.targetBone = iRAnkle;
				hIK.numIterations = 40;
				hIK.limitAngle = 2.0D;
				hIK.links[0].linkBone = iRKnee;
				hIK.links[0].isAngleLimit = true;
				hIK.links[0].angleMin = -Math.PI;
				hIK.links[0].angleMax = -0.008726646259971648D;
				hIK.links[1].linkBone = iRThigh;
				hIK.links[1].isAngleLimit = false;
			}
		}

		// The right toe handle repeats the left toe setup.
		iBone = findBoneWithName ("ik right toes", -1);
		if (iBone < 0) {
			int iRAnkle = findBoneWithName ("leg right ankle", -1);
			int iRToes = findBoneWithName ("leg right toes", -1);
			if (iRAnkle >= 0) {
				int iNewBone = addNewBone ("ik right toes");
				mdlBone hBone = boneArray[iNewBone];
				hBone.parentIndex = findBoneWithName ("ik right leg", -1);
				if (iRToes >= 0) {
					hBone.joint.x = boneArray[iRToes].joint.x;
					hBone.joint.y = boneArray[iRToes].joint.y;
					hBone.joint.z = boneArray[iRToes].joint.z;
				}
				int iNewIK = addNewIK (1);
				mdlIK hIK = ikArray[iNewIK];
				hIK.ikBone = iNewBone;
				hIK.targetBone = iRAnkle;
				hIK.numIterations = 3;
				hIK.limitAngle = 4.0D;
				hIK.links[0].linkBone = iRAnkle;
				hIK.links[0].isAngleLimit = false;
			}
		}
	}

	/**
	 * Ensures a root ground bone at position 0, a root hips bone under it, and a pelvis that
	 * parents both thighs. Each is inserted with addNewBone, which shifts later positions and
	 * remaps references. When neither hips nor spine lower exists, only the ground bone is
	 * ensured.
	 */
	public void addBasicBones (mdlModel apModel) {
		if (numBones == 0) return;

		// Add a basic bone structure in case it is not already there

		int iBone = findBoneWithName ("root ground", -1);
		if (iBone < 0) {
			iBone = addNewBone (apModel, "root ground", 0);
			mdlBone hNewBone = boneArray[iBone];
			hNewBone.parentIndex = -1;
			hNewBone.joint.x = 0.0D;
			hNewBone.joint.y = 0.0D;
			hNewBone.joint.z = 0.0D;
			// The bone shifted from position 0 to 1 becomes the ground's child.
			boneArray[iBone + 1].parentIndex = iBone;
		} else if ((iBone != 0) && (boneArray[0].parentIndex == iBone)) {
			moveBone (apModel, iBone, 0);
			iBone = 0;
		}

		int iBone2 = findBoneWithName ("root hips", -1);
		int iBone3 = findBoneWithName ("spine lower", -1);

		if ((iBone2 < 0) && (iBone3 < 0)) {
			return;
		}

		// Reaching here without hips means spine lower exists, so iBone3 is valid below.
		if (iBone2 < 0) {
			iBone2 = addNewBone (apModel, "root hips", 1);
			// Inserting at position 1 shifts every index at or above it up by one; for example
			// spine lower at 4 becomes 5.
			if (iBone3 >= iBone2) iBone3++;
			if (iBone >= iBone2) iBone++;
			mdlBone hNewBone = boneArray[iBone2];
			hNewBone.parentIndex = 0;
			hNewBone.joint.x = boneArray[iBone].joint.x;
			// Hips sit over the ground's x and z, at 99% of spine lower's height; the bone pushed
			// to position 2 becomes their child.
			hNewBone.joint.y = boneArray[iBone3].joint.y * 0.99D;
			hNewBone.joint.z = boneArray[iBone].joint.z;
			boneArray[iBone2 + 1].parentIndex = iBone2;
		}

		if ((findBoneWithName ("pelvis", -1) < 0)) {
			int iPelvis;
			if (iBone3 >= 0) {
				int iBone4 = iBone3 + 1;
				// Inserting at spine lower's position pushes spine lower to iBone4.
				iPelvis = addNewBone (apModel, "pelvis", iBone3);
				mdlBone hNewBone = boneArray[iPelvis];
				hNewBone.parentIndex = iBone2;
				hNewBone.joint.x = boneArray[iBone4].joint.x;
				hNewBone.joint.y = boneArray[iBone4].joint.y * 0.96D;
				// The pelvis z mirrors spine lower's z across the hips; for example hips at z 0
				// and spine at z 0.1 give -0.1.
				hNewBone.joint.z = boneArray[iBone2].joint.z - (boneArray[iBone4].joint.z - boneArray[iBone2].joint.z);
			} else {
				iPelvis = addNewBone (apModel, "pelvis", iBone2 + 1);
				mdlBone hNewBone = boneArray[iPelvis];
				hNewBone.parentIndex = iBone2;
				hNewBone.joint.x = boneArray[iBone2].joint.x;
				hNewBone.joint.y = boneArray[iBone2].joint.y * 0.97D;
				hNewBone.joint.z = boneArray[iBone2].joint.z;
			}
			int iLThigh = findBoneWithName ("leg left thigh", -1);
			if (iLThigh >= 0) boneArray[iLThigh].parentIndex = iPelvis;
			int iRThigh = findBoneWithName ("leg right thigh", -1);
			if (iRThigh >= 0) boneArray[iRThigh].parentIndex = iPelvis;
		}
	}

	/**
	 * Inserts a pelvis under the hips, or at spine lower's position when there are no hips, and
	 * reparents both thighs to it. It then moves every mesh weight on the hips to the pelvis. With
	 * abForce and an existing pelvis, only the weight move happens.
	 */
	public void addPelvisBone (mdlModel apModel, boolean abForce) {
		if (numBones == 0) return;

		int iPelvis = findBoneWithName ("pelvis", -1);
		if ((iPelvis >= 0) && !abForce) return;
		int iBone2 = findBoneWithName ("root hips", -1);
		int iBone3 = findBoneWithName ("spine lower", -1);

		if ((iPelvis < 0) && ((iBone2 >= 0) || (iBone3 >= 0))) {
			// Inserting after the hips leaves the hips' own index unchanged.
			if (iBone2 >= 0) {
				iPelvis = addNewBone (apModel, "pelvis", iBone2 + 1);
			} else {
				iPelvis = addNewBone (apModel, "pelvis", iBone3);
				iBone3++;
			}

			mdlBone hNewBone = boneArray[iPelvis];
			// Without hips, the pelvis hangs from bone 0.
			hNewBone.parentIndex = iBone2 >= 0 ? iBone2 : 0;
			if (iBone2 >= 0) {
				hNewBone.joint.x = boneArray[iBone2].joint.x;
				hNewBone.joint.y = boneArray[iBone2].joint.y * 0.97D;
				hNewBone.joint.z = boneArray[iBone2].joint.z;
			} else {
				hNewBone.joint.x = boneArray[iBone3].joint.x;
				hNewBone.joint.y = boneArray[iBone3].joint.y * 0.96D;
				hNewBone.joint.z = boneArray[iBone3].joint.z;
			}

			int iLThigh = findBoneWithName ("leg left thigh", -1);
			if (iLThigh >= 0) boneArray[iLThigh].parentIndex = iPelvis;
			int iRThigh = findBoneWithName ("leg right thigh", -1);
			if (iRThigh >= 0) boneArray[iRThigh].parentIndex = iPelvis;
		}

		// This runs only when hips exist, and iPelvis is then set either by the lookup or by the
		// insertion above.
		if (iBone2 >= 0) {
			for (int i = 0; i < apModel.numMeshes; i++) {
				mdlMesh hMesh = apModel.meshArray[i];
				for (int j = 0; j < hMesh.numBoneIndexes; j++) {
					if (hMesh.boneIndexArray[j] == iBone2)
						hMesh.boneIndexArray[j] = iPelvis;
				}
			}
		}
	}

	/**
	 * Writes a scoped record under tag n: the bone count, the IK count when there are any, one
	 * sub-record per bone and per IK, and an end tag.
	 */
	public void fileWrite (fileString w, int n) {
		w.writeTag (n, '[');
		w.writeTagWithInt (kTagNumBones, numBones, ' ');
		if (numIKs != 0)
			w.writeTagWithInt (kTagNumIKs, numIKs, ' ');
		w.writeCR ();

		for (int i = 0; i < numBones; i++) {
			boneArray[i].fileWrite (w, kTagStartBone);
			w.writeCR ();
		}

		for (int i = 0; i < numIKs; i++) {
			ikArray[i].fileWrite (w, kTagStartIK);
			w.writeCR ();
		}
		w.writeEndTag ();
	}

	/**
	 * Reads records until the end tag, appending bones and IKs in file order, so the skeleton
	 * should start empty for positions to match those that were written. Unknown tags are skipped
	 * along with their whole scope.
	 */
	public void fileRead (fileString file, fileReader r) {
		while (r.readNextTag (file))
		{
			if (r.readTag == fileString.kIntEndTag) return;
			// Counts need no handling, since the arrays grow as each record arrives.
			if ((r.readTag == kTagNumBones) || (r.readTag == kTagNumIKs)) ;
			else if (r.readTag == kTagStartBone) {
				int i = addNewBone ();
				boneArray[i].fileRead (file, r);
			} else if (r.readTag == kTagStartIK) {
				// The IK starts with no links; its own fileRead fills them in.
				int i = addNewIK (0);
				ikArray[i].fileRead (file, r);
			} else {
				r.skipScopeOfTag (file);
			}
		}
	}

	/**
	 * Builds a readable CRLF dump into logText: one line per bone with its parent, then each IK
	 * with its effector, target and links. Indexes outside the bone range print as "null", and a
	 * line holding "." ends the text.
	 */
	public void createLogText () {
		logText = "";
		logText += "\r\n" + Integer.toString(numBones) + " bones\r\n\r\n";
		for (int i = 0; i < numBones; i++) {
			mdlBone hBone = boneArray[i];
			mdlBone hParentBone = null;
			if ((hBone.parentIndex >= 0) && (hBone.parentIndex < numBones))
				hParentBone = boneArray[hBone.parentIndex];
			logText += Integer.toString(i) + ": " + hBone.name + " - parent " + Integer.toString(hBone.parentIndex) + ": " +
					(hParentBone != null ? hParentBone.name : "null") + "\r\n";
		}

		logText += "\r\n" + Integer.toString(numIKs) + " Inverse Kinematics\r\n\r\n";
		for (int i = 0; i < numIKs; i++) {
			mdlIK hIK = ikArray[i];
			mdlBone hEffector = null;
			if ((hIK.ikBone >= 0) && (hIK.ikBone < numBones))
				hEffector = boneArray[hIK.ikBone];
			mdlBone hTarget = null;
			if ((hIK.targetBone >= 0) && (hIK.targetBone < numBones))
				hTarget = boneArray[hIK.targetBone];

			logText += Integer.toString(i) + ": bone " + Integer.toString(hIK.ikBone) + ": " +
					(hEffector == null ? "null" : hEffector.name) + " - target " + Integer.toString(hIK.targetBone) +
					": " + (hTarget == null ? "null" : hTarget.name) + "\r\n";
			logText += "      " + Integer.toString(hIK.numLinks) + " links\r\n";
			for (int j = 0; j < hIK.numLinks; j++) {
				mdlIK.ikLink hLink = hIK.links[j];
				mdlBone hLinkTo = null;
				if ((hLink.linkBone >= 0) && (hLink.linkBone < numBones))
					hLinkTo = boneArray[hLink.linkBone];
				logText += "      bone " + Integer.toString(hLink.linkBone) + ": " + (hLinkTo == null ? "null" : hLinkTo.name) + "\r\n";
			}
		}
		logText += "\r\n.\r\n";
	}
}
