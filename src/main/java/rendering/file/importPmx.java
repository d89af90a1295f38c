/*
 * Parses a little-endian binary model file into an mdlModel: one mesh holding every vertex's
 * position, normal, UV and four bone slots, a triangle index list split into groups by material,
 * materials with textures, and a skeleton with IK chains. beginLoading stores the model, the
 * callback and a myFile, then asks myFile to load the bytes. taskParseData walks those bytes in a
 * fixed order through the readValue helpers, which share one cursor and leave their results in the
 * token arrays. Morphs, display frames, rigid bodies and joints are read only to move past them.
 * After parsing, the skeleton is tidied, the callback runs and the busy flag is cleared.
 */
package rendering.file;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rendering.core.sample3D;
import rendering.model.mdlBone;
import rendering.model.mdlGroup;
import rendering.model.mdlIK;
import rendering.model.mdlMaterial;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;
import rendering.model.mdlSkeleton;
import rendering.platform.myFile;
import rendering.platform.myTask;

/**
 * Holds one load at a time: beginLoading fills the task fields and taskParseData uses and clears
 * them. A second beginLoading before getState reports false would replace the fields of the load
 * still in progress.
 */
public class importPmx {
	/**
	 * Read cursor into taskFile.fileBytes. Every readValue helper checks it against numBytes
	 * before reading and advances it past what it consumed.
	 */
	private int byteIndex;
	/**
	 * Exclusive upper bound for the cursor, copied from taskFile.fileNumBytes when parsing starts.
	 */
	private int numBytes;

	private ByteBuffer tempBuffer1;
	{
		// Four-byte little-endian scratch buffer. Each multi-byte read copies its bytes in after a
		// rewind and decodes them with an absolute get at index 0.
		tempBuffer1 = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Size of each token array, and so the largest count any readValue call may ask for; the
	 * parser never asks for more than four values at once.
	 */
	private static final int kMaxTokens = 4;

	/**
	 * Callback run once when parsing ends, whether or not it succeeded, and then cleared.
	 */
	private myTask.taskWrapper taskPostProcess;
	private mdlModel taskModel;
	private myFile taskFile;
	private boolean isBusy;

	/**
	 * Chooses the string decoder. The header's encoding byte sets it: 0 selects UTF-16, and any
	 * other value selects the single-byte converter.
	 */
	boolean utf16;

	/**
	 * Outputs of the most recent read: strings go to tokenArray[0], and integers and floats go to
	 * index 0 up to the requested count. Each read overwrites them, so callers copy values out
	 * before the next read.
	 */
	private String[] tokenArray;
	private int[] tokenIntArray;
	private float[] tokenFloatArray;
	{
		tokenArray = new String[kMaxTokens];
		tokenIntArray = new int[kMaxTokens];
		tokenFloatArray = new float[kMaxTokens];

		taskPostProcess = null;
		taskModel = null;
		taskFile = null;
		isBusy = false;

		utf16 = true;
	}

	/**
	 * Reads numValues single signed bytes, so the byte 0xFF yields -1. Returns false once a byte
	 * would pass numBytes; values read before that stay in the array.
	 */
	private boolean readValueInt8Array(int numValues) {
		for (int i = 0; i < numValues; i++) {
			if (byteIndex + 1 > numBytes) {
				return false;
			}

			tokenIntArray[i] = taskFile.fileBytes[byteIndex];

			byteIndex += 1;
		}

		return true;
	}

	/**
	 * Reads signed little-endian 16-bit values with no unsigned correction: bytes FF 7F give
	 * 32767, and bytes 00 80 give -32768.
	 */
	private boolean readValueInt16Array(int numValues) {
		for (int i = 0; i < numValues; i++) {
			if (byteIndex + 2 > numBytes) {
				return false;
			}

			tempBuffer1.rewind();
			tempBuffer1.put(taskFile.fileBytes, byteIndex, 2);

			tokenIntArray[i] = tempBuffer1.getShort(0);

			byteIndex += 2;
		}

		return true;
	}

	/**
	 * Reads 32-bit little-endian signed ints, used for counts and for fields whose width is always
	 * four bytes.
	 */
	private boolean readValueIntArray(int numValues) {
		for (int i = 0; i < numValues; i++) {
			if (byteIndex + 4 > numBytes) {
				return false;
			}

			tempBuffer1.rewind();
			tempBuffer1.put(taskFile.fileBytes, byteIndex, 4);

			tokenIntArray[i] = tempBuffer1.getInt(0);

			byteIndex += 4;
		}

		return true;
	}

	/**
	 * Reads indices whose width of 1, 2 or 4 bytes comes from the header; any other width returns
	 * false at once. With mustBePositive, a negative 1- or 2-byte value is moved into the unsigned
	 * range, while 4-byte values keep their sign.
	 */
	private boolean readValueIntArray(int numValues, int numBytesPerInt, boolean mustBePositive) {
		if (numBytesPerInt != 1 && numBytesPerInt != 2 && numBytesPerInt != 4) {
			return false;
		}

		for (int i = 0; i < numValues; i++) {
			if (byteIndex + 4 > numBytes) {
				return false;
			}

			if (numBytesPerInt == 4) {
				tempBuffer1.rewind();
				tempBuffer1.put(taskFile.fileBytes, byteIndex, 4);

				tokenIntArray[i] = tempBuffer1.getInt(0);
			} else if (numBytesPerInt == 2) {
				tempBuffer1.rewind();
				tempBuffer1.put(taskFile.fileBytes, byteIndex, 2);

				tokenIntArray[i] = tempBuffer1.getShort(0);

				// Example: bytes FF FF give the short -1, which becomes -1 + 65536 = 65535.
				if (mustBePositive && tokenIntArray[i] < 0) {
					tokenIntArray[i] += 65536;
				}
			} else {
				tokenIntArray[i] = taskFile.fileBytes[byteIndex];

				// Example: the byte 0xFE gives -2, which becomes -2 + 256 = 254. Without
				// mustBePositive it stays -2.
				if (mustBePositive && tokenIntArray[i] < 0) {
					tokenIntArray[i] += 256;
				}
			}

			byteIndex += numBytesPerInt;
		}

		return true;
	}

	/**
	 * Reads 32-bit little-endian floats into tokenFloatArray.
	 */
	private boolean readValueFloatArray(int numValues) {
		for (int i = 0; i < numValues; i++) {
			if (byteIndex + 4 > numBytes) {
				return false;
			}

			tempBuffer1.rewind();
			tempBuffer1.put(taskFile.fileBytes, byteIndex, 4);

			tokenFloatArray[i] = tempBuffer1.getFloat(0);

			byteIndex += 4;
		}

		return true;
	}

	/**
	 * Reads a length-prefixed string: a 4-byte byte count, then that many bytes, decoded by
	 * uniText according to utf16. A negative count, or one running past numBytes, returns false
	 * with the cursor already past the count.
	 */
	private boolean readValueString(boolean makeUniversal) {
		if (byteIndex + 4 > numBytes) {
			return false;
		}

		tempBuffer1.rewind();
		tempBuffer1.put(taskFile.fileBytes, byteIndex, 4);

		int stringLength = tempBuffer1.getInt(0);

		byteIndex += 4;

		if (stringLength < 0 || byteIndex + stringLength > numBytes) {
			return false;
		}

		if (utf16) {
			tokenArray[0] = uniText.convertBytes_UTF16_to_UTF8(taskFile.fileBytes, byteIndex, stringLength, makeUniversal);
		} else {
			tokenArray[0] = uniText.convertBytes_to_UTF8(taskFile.fileBytes, byteIndex, stringLength, makeUniversal);
		}

		byteIndex += stringLength;

		return true;
	}

	/**
	 * Runs when myFile invokes the wrapper given to beginLoadingBinary. Every read is guarded by
	 * success, so the first short read or out-of-range value stops all further reading. Whatever
	 * was already stored in taskModel stays, and the cleanup, skeleton tidying and callback after
	 * the parse still run.
	 */
	private void taskParseData() {
		boolean success;

		if (taskFile != null && taskModel != null) {
			if (taskFile.fileBytes != null && taskFile.fileNumBytes > 0) {
				numBytes = taskFile.fileNumBytes;

				success = true;

				byteIndex = 0;

				if (success) {
					// The file opens with a 4-byte int and a float; neither is kept.
					success = readValueIntArray(1);
				}

				if (success) {
					success = readValueFloatArray(1);
				}

				int headerSize = 8;

				if (success) {
					// Header length byte. Each following header field decrements it, so a shorter
					// header leaves the remaining fields at 0. Example: a length of 8 covers the
					// encoding byte, the extra UV count and six index sizes exactly, while a
					// length of 10 leaves two bytes for the skip loop. Lengths of 128 and up read
					// as negative and fail.
					success = readValueInt8Array(1);

					if (success) {
						headerSize = tokenIntArray[0];

						if (headerSize < 0 || headerSize > 100000000) {
							success = false;
						}
					}
				}

				if (success && headerSize > 0) {
					headerSize -= 1;

					success = readValueInt8Array(1);

					if (success) {
						int encoding = tokenIntArray[0];

						if (encoding == 0) {
							utf16 = true;
						} else {
							utf16 = false;
						}
					}
				}

				// extra UV count.
				int numExtraUVs = 0;

				if (success && headerSize > 0) {
					headerSize -= 1;

					success = readValueInt8Array(1);

					if (success) {
						numExtraUVs = tokenIntArray[0];

						// Each extra UV set costs four floats per vertex, which the vertex loop
						// skips; at most four sets are accepted.
						if (numExtraUVs < 0 || numExtraUVs > 4) {
							success = false;
						}
					}
				}

				// vertex index size.
				int vertexIndexSize = 0;

				if (success && headerSize > 0) {
					headerSize -= 1;

					success = readValueInt8Array(1);

					if (success) {
						vertexIndexSize = tokenIntArray[0];

						// Index widths must be 1, 2 or 4 bytes, the same widths readValueIntArray
						// accepts.
						if (vertexIndexSize == 1 || vertexIndexSize == 2 || vertexIndexSize == 4) {
							// ok
						} else {
							success = false;
						}
					}
				}

				// texture index size.
				int textureIndexSize = 0;

				if (success && headerSize > 0) {
					headerSize -= 1;

					success = readValueInt8Array(1);

					if (success) {
						textureIndexSize = tokenIntArray[0];

						if (textureIndexSize == 1 || textureIndexSize == 2 || textureIndexSize == 4) {
							// ok
						} else {
							success = false;
						}
					}
				}

				// material index size.
				int materialIndexSize = 0;

				if (success && headerSize > 0) {
					headerSize -= 1;

					success = readValueInt8Array(1);

					if (success) {
						materialIndexSize = tokenIntArray[0];

						if (materialIndexSize == 1 || materialIndexSize == 2 || materialIndexSize == 4) {
							// ok
						} else {
							success = false;
						}
					}
				}

				// bone index size.
				int boneIndexSize = 0;

				if (success && headerSize > 0) {
					headerSize -= 1;

					success = readValueInt8Array(1);

					if (success) {
						boneIndexSize = tokenIntArray[0];

						if (boneIndexSize == 1 || boneIndexSize == 2 || boneIndexSize == 4) {
							// ok
						} else {
							success = false;
						}
					}
				}

				// morph index size.
				int morphIndexSize = 0;

				if (success && headerSize > 0) {
					headerSize -= 1;

					success = readValueInt8Array(1);

					if (success) {
						morphIndexSize = tokenIntArray[0];

						if (morphIndexSize == 1 || morphIndexSize == 2 || morphIndexSize == 4) {
							// ok
						} else {
							success = false;
						}
					}
				}

				// rigid index size.
				int rigidIndexSize = 0;

				if (success && headerSize > 0) {
					headerSize -= 1;

					success = readValueInt8Array(1);

					if (success) {
						rigidIndexSize = tokenIntArray[0];

						if (rigidIndexSize == 1 || rigidIndexSize == 2 || rigidIndexSize == 4) {
							// ok
						} else {
							success = false;
						}
					}
				}

				// skip extra header bytes.
				while (success && headerSize > 0) {
					headerSize -= 1;

					success = readValueInt8Array(1);
				}

				// Four strings follow the header. Only the first is read with makeUniversal set,
				// and none of them is stored.
				if (success) {
					readValueString(true);
				}

				if (success) {
					readValueString(false);
				}

				if (success) {
					readValueString(false);
				}

				if (success) {
					readValueString(false);
				}

				int numVerts = 0;

				if (success) {
					success = readValueIntArray(1);

					if (success) {
						numVerts = tokenIntArray[0];

						// The cap keeps numVerts * 4, the largest array size below, within int
						// range: 100000000 * 4 = 400000000.
						if (numVerts < 0 || numVerts > 100000000) {
							success = false;
						}
					}
				}

				int meshIndex = 0;
				mdlMesh mesh = null;

				if (success) {
					// A single mesh receives every vertex. Its arrays are sized up front, so each
					// vertex fills 3 position, 3 normal, 2 UV, 4 bone index and 4 weight slots.
					meshIndex = taskModel.addEmptyMesh();

					mesh = taskModel.meshArray[meshIndex];

					mesh.locArray = new float[numVerts * 3];

					mesh.normalArray = new float[numVerts * 3];

					mesh.uvArray = new float[numVerts * 2];

					mesh.boneIndexArray = new int[numVerts * 4];

					mesh.boneWeightArray = new float[numVerts * 4];
				}

				for (int i = 0; success && i < numVerts; i++) {
					if (success) {
						success = readValueFloatArray(3);

						if (success) {
							mesh.locArray[mesh.numLocs++] = tokenFloatArray[0];

							mesh.locArray[mesh.numLocs++] = tokenFloatArray[1];

							// Z is negated here, for normals and for bone joints; V is negated for
							// UVs.
							mesh.locArray[mesh.numLocs++] = -tokenFloatArray[2];
						}
					}

					if (success) {
						success = readValueFloatArray(3);

						if (success) {
							mesh.normalArray[mesh.numNormals++] = tokenFloatArray[0];

							mesh.normalArray[mesh.numNormals++] = tokenFloatArray[1];

							mesh.normalArray[mesh.numNormals++] = -tokenFloatArray[2];
						}
					}

					if (success) {
						success = readValueFloatArray(2);

						if (success) {
							mesh.uvArray[mesh.numUVs++] = tokenFloatArray[0];
							mesh.uvArray[mesh.numUVs++] = -tokenFloatArray[1];

							// Extra UV sets are read and discarded.
							for (int k = 0; success && k < numExtraUVs; k++) {
								success = readValueFloatArray(4);
							}
						}
					}

					int deformType = 0;

					if (success) {
						success = readValueInt8Array(1);

						if (success) {
							deformType = tokenIntArray[0];

							// Type 0 binds one bone, type 1 two bones with one weight, type 2 four
							// bones with four weights, and type 3 two bones with one weight plus
							// three 3-float vectors. Any other value ends the parse.
							if (deformType < 0 || deformType > 3) {
								success = false;
							}
						}
					}

					// Every vertex still fills four index and four weight slots; the unused slots
					// get bone 0 with weight 0.
					if (success && deformType == 0) {
						{
							success = readValueIntArray(1, boneIndexSize, false);

							if (success) {
								mesh.boneIndexArray[mesh.numBoneIndexes++] = tokenIntArray[0];
								mesh.boneIndexArray[mesh.numBoneIndexes++] = 0;
								mesh.boneIndexArray[mesh.numBoneIndexes++] = 0;
								mesh.boneIndexArray[mesh.numBoneIndexes++] = 0;

								mesh.boneWeightArray[mesh.numBoneWeights++] = 1.0f;
								mesh.boneWeightArray[mesh.numBoneWeights++] = 0.0f;
								mesh.boneWeightArray[mesh.numBoneWeights++] = 0.0f;
								mesh.boneWeightArray[mesh.numBoneWeights++] = 0.0f;
							}
						}

					} else if (success && deformType == 1) {
						{
							success = readValueIntArray(2, boneIndexSize, false);

							if (success) {
								mesh.boneIndexArray[mesh.numBoneIndexes++] = tokenIntArray[0];
								mesh.boneIndexArray[mesh.numBoneIndexes++] = tokenIntArray[1];
								mesh.boneIndexArray[mesh.numBoneIndexes++] = 0;
								mesh.boneIndexArray[mesh.numBoneIndexes++] = 0;
							}
						}

						if (success) {
							success = readValueFloatArray(1);

							if (success) {
								mesh.boneWeightArray[mesh.numBoneWeights++] = tokenFloatArray[0];
								// The second weight is the complement of the stored one, so a
								// weight of 0.75 gives 0.75 and 0.25.
								mesh.boneWeightArray[mesh.numBoneWeights++] = 1.0f - tokenFloatArray[0];
								mesh.boneWeightArray[mesh.numBoneWeights++] = 0.0f;
								mesh.boneWeightArray[mesh.numBoneWeights++] = 0.0f;
							}
						}

					} else if (success && deformType == 2) {
						{
							success = readValueIntArray(4, boneIndexSize, false);

							if (success) {
								mesh.boneIndexArray[mesh.numBoneIndexes++] = tokenIntArray[0];
								mesh.boneIndexArray[mesh.numBoneIndexes++] = tokenIntArray[1];
								mesh.boneIndexArray[mesh.numBoneIndexes++] = tokenIntArray[2];
								mesh.boneIndexArray[mesh.numBoneIndexes++] = tokenIntArray[3];
							}
						}

						if (success) {
							success = readValueFloatArray(4);

							if (success) {
								mesh.boneWeightArray[mesh.numBoneWeights++] = tokenFloatArray[0];
								mesh.boneWeightArray[mesh.numBoneWeights++] = tokenFloatArray[1];
								mesh.boneWeightArray[mesh.numBoneWeights++] = tokenFloatArray[2];
								mesh.boneWeightArray[mesh.numBoneWeights++] = tokenFloatArray[3];
							}
						}

					} else if (success && deformType == 3) {
						{
							success = readValueIntArray(2, boneIndexSize, false);

							if (success) {
								mesh.boneIndexArray[mesh.numBoneIndexes++] = tokenIntArray[0];
								mesh.boneIndexArray[mesh.numBoneIndexes++] = tokenIntArray[1];
								mesh.boneIndexArray[mesh.numBoneIndexes++] = 0;
								mesh.boneIndexArray[mesh.numBoneIndexes++] = 0;
							}
						}

						if (success) {
							success = readValueFloatArray(1);

							if (success) {
								mesh.boneWeightArray[mesh.numBoneWeights++] = tokenFloatArray[0];
								mesh.boneWeightArray[mesh.numBoneWeights++] = 1.0f - tokenFloatArray[0];
								mesh.boneWeightArray[mesh.numBoneWeights++] = 0.0f;
								mesh.boneWeightArray[mesh.numBoneWeights++] = 0.0f;
							}
						}

						// The three 3-float vectors that follow type 3 bone data are skipped.
						if (success) {
							success = readValueFloatArray(3);
						}

						if (success) {
							success = readValueFloatArray(3);
						}

						if (success) {
							success = readValueFloatArray(3);
						}
					}

					// Skips the one float that ends each vertex record.
					if (success) {
						success = readValueFloatArray(1);
					}

				}

				int numIndices = 0;

				if (success) {
					success = readValueIntArray(1);

					if (success) {
						numIndices = tokenIntArray[0];

						if (numIndices < 0 || numIndices > 100000000) {
							success = false;
						}
					}
				}

				// This first group covers the whole mesh; the material loop splits it.
				mdlGroup group = null;

				if (success) {
					int groupIndex = taskModel.addEmptyGroup();

					group = taskModel.groupArray[groupIndex];

					group.meshIndex = meshIndex;
				}

				if (success) {
					group.indiceArray = new int[numIndices];
				}

				// Example: 7 indices make 2 triangles, read by this loop, and 1 leftover index,
				// read by the remainder loop and kept in file order.
				int numTriangles = numIndices / 3;

				// read triangles. change the outward-facing winding order, to
				// account for the negative-z transform.
				for (int i = 0; success && i < numTriangles; i++) {
					if (success) {
						// Vertex indices use mustBePositive, so the 2-byte index 40000 (bytes 40
						// 9C) stays 40000 instead of turning negative.
						success = readValueIntArray(3, vertexIndexSize, true);

						if (success) {
							// Each triangle is stored reversed: file indices 0, 1, 2 are kept as
							// 2, 1, 0.
							group.indiceArray[group.numIndices++] = tokenIntArray[2];

							group.indiceArray[group.numIndices++] = tokenIntArray[1];

							group.indiceArray[group.numIndices++] = tokenIntArray[0];
						}
					}
				}

				int remainderIndices = numIndices - numTriangles * 3;

				while (success && remainderIndices > 0) {
					remainderIndices -= 1;

					success = readValueIntArray(1, vertexIndexSize, true);

					if (success) {
						group.indiceArray[group.numIndices++] = tokenIntArray[0];
					}
				}

				// file names of texture images.
				int numSharedTextures = 0;

				if (success) {
					success = readValueIntArray(1);

					if (success) {
						numSharedTextures = tokenIntArray[0];

						if (numSharedTextures < 0 || numSharedTextures > 10000) {
							success = false;
						}
					}
				}

				String[] textureNameArray = null;

				if (success && numSharedTextures > 0) {
					// Texture names are kept only to be looked up by index in the material loop.
					textureNameArray = new String[numSharedTextures];
				}

				for (int i = 0; success && i < numSharedTextures; i++) {
					success = readValueString(false);

					if (success) {
						textureNameArray[i] = tokenArray[0];
					}
				}

				// read material data.
				int numMaterials = 0;

				if (success) {
					success = readValueIntArray(1);

					if (success) {
						numMaterials = tokenIntArray[0];

						if (numMaterials < 0 || numMaterials > 10000) {
							success = false;
						}
					}
				}

				int usedIndiceCount = 0;

				for (int i = 0; success && i < numMaterials; i++) {
					mdlMaterial material = null;
					int materialIndex = 0;

					if (success) {
						// The defaults remain only if the parse stops before the matching file
						// values are read.
						materialIndex = taskModel.addNewMaterial();

						// Only the first material is assigned here, while the starting group's
						// material index is still negative; later materials get their own groups
						// from the split at the end of this loop.
						if (group.materialIndex < 0) {
							group.materialIndex = materialIndex;
						}

						material = taskModel.materialArray[materialIndex];

						// assign default material values.
						material.materialAmbient[0] = material.materialAmbient[1] = material.materialAmbient[2] = 0.5f;

						material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0.5f;

						material.materialSpecular[0] = material.materialSpecular[1] = material.materialSpecular[2] = 0.2f;

						material.materialShininess = 12.0f;
					}

					if (success) {
						// The first name string is stored, then replaced by the second one when
						// that one is non-empty.
						success = readValueString(false);

						if (success) {
							material.materialName = tokenArray[0];
						}
					}

					if (success) {
						success = readValueString(false);

						if (success) {
							if (tokenArray[0] != null && tokenArray[0].length() > 0) {
								material.materialName = tokenArray[0];
							}
						}
					}

					if (success) {
						success = readValueFloatArray(4);

						if (success) {
							material.materialDiffuse[0] = tokenFloatArray[0];
							material.materialDiffuse[1] = tokenFloatArray[1];
							material.materialDiffuse[2] = tokenFloatArray[2];

							material.materialAlpha = tokenFloatArray[3];

							// An alpha at or above 0.98 snaps to fully opaque, so 0.985 becomes
							// 1.0.
							if (material.materialAlpha >= 0.98f) {
								material.materialAlpha = 1.0f;
							}
						}
					}

					if (success) {
						success = readValueFloatArray(3);

						if (success) {
							material.materialSpecular[0] = tokenFloatArray[0];
							material.materialSpecular[1] = tokenFloatArray[1];
							material.materialSpecular[2] = tokenFloatArray[2];
						}
					}

					if (success) {
						success = readValueFloatArray(1);

						if (success) {
							material.materialShininess = tokenFloatArray[0];
						}
					}

					if (success) {
						success = readValueFloatArray(3);

						if (success) {
							material.materialAmbient[0] = tokenFloatArray[0];
							material.materialAmbient[1] = tokenFloatArray[1];
							material.materialAmbient[2] = tokenFloatArray[2];
						}
					}

					if (success) {
						success = readValueInt8Array(1);

						if (success) {
							// Bit 0x01 of the flag byte turns off face culling; other bits are
							// ignored.
							int materialFlags = tokenIntArray[0];

							if ((materialFlags & 0x01) != 0) {
								material.culling = mdlMaterial.cullType.noCull;
							}
						}
					}

					// Four floats and then one float follow; both are skipped.
					if (success) {
						success = readValueFloatArray(4);
					}

					if (success) {
						success = readValueFloatArray(1);
					}

					if (success) {
						success = readValueIntArray(1, textureIndexSize, true);

						if (success) {

							// An index out of range gives no diffuse texture. With 1-byte indices
							// the byte 0xFF reads as 255, which is out of range for any list of
							// fewer than 256 textures; with 4-byte indices, -1 fails the >= 0
							// test.
							if (tokenIntArray[0] >= 0 && tokenIntArray[0] < numSharedTextures) {
								// ok
								String textureLowercase = textureNameArray[tokenIntArray[0]].toLowerCase();
								// The test ignores case because the name was lowercased first.
								if (textureLowercase.endsWith(".bmp")) {
									// strip unused alpha channel from textures
									// such as "facered.bmp".
									material.stripUnusedAlpha = true;
								}
								material.setTexture(mdlMaterial.targetMap.diffuse, taskModel.filePath, textureNameArray[tokenIntArray[0]]);
							}
						}
					}

					int textureIndex2 = -1;

					if (success) {
						success = readValueIntArray(1, textureIndexSize, true);

						if (success) {
							if (tokenIntArray[0] >= 0 && tokenIntArray[0] < numSharedTextures) {
								// ok
								textureIndex2 = tokenIntArray[0];
							}
						}
					}

					if (success) {
						success = readValueInt8Array(1);

						if (success) {
							int reflectType = tokenIntArray[0];

							// A reflection texture is set only for a nonzero mode byte and a valid
							// second index. Mode 2 stores a reflect value of -1, and other modes
							// store +1.
							if (reflectType > 0 && textureIndex2 >= 0) {
								if (reflectType == 2) {
									material.materialReflect = -1.0f;
								} else {
									material.materialReflect = 1.0f;
								}
								material.reflectType = sample3D.sampleTypes.reflect2D;
								material.setTexture(mdlMaterial.targetMap.reflect, taskModel.filePath, textureNameArray[textureIndex2]);
							}
						}
					}

					// toon reference.
					boolean useSharedToon = false;

					if (success) {
						success = readValueInt8Array(1);

						if (success) {
							if (tokenIntArray[0] != 0) {
								useSharedToon = true;
							}
						}
					}

					// The toon reference is one byte when the shared flag is set, otherwise a
					// texture-sized index; either way it is discarded.
					if (success) {
						if (useSharedToon) {
							success = readValueInt8Array(1);
						} else {
							success = readValueIntArray(1, textureIndexSize, true);
						}
					}

					// memo.
					if (success) {
						success = readValueString(false);
					}

					// avoid a zero specular color.
					if (material.materialSpecular[0] == 0.0f && material.materialSpecular[1] == 0.0f && material.materialSpecular[2] == 0.0f) {
						material.materialSpecular[0] = material.materialSpecular[1] = material.materialSpecular[2] = 0.01f;
					}

					if (material.materialShininess == 0.0f) {
						material.materialShininess = 12.0f;
					}

					// The count read here is this material's index count, but the split uses the
					// previous material's count. splitIndices gets that count and a new group,
					// which inherits the mesh, takes this material and becomes the current group.
					// Example: counts of 30 then 12 split at 30 when the second material is read.
					// A count of 0 skips the split for the next material.
					if (success) {
						success = readValueIntArray(1);

						if (success && usedIndiceCount != 0) {
							// begin a new group.
							int groupIndex = taskModel.addEmptyGroup();

							mdlGroup nextGroup = taskModel.groupArray[groupIndex];

							group.splitIndices(usedIndiceCount, nextGroup);

							nextGroup.meshIndex = group.meshIndex;
							nextGroup.materialIndex = materialIndex;

							group = nextGroup;
						}

						if (success) {
							usedIndiceCount = tokenIntArray[0];
						}
					}
				}

				// read bone data.
				int numNodes = 0;

				if (success) {
					success = readValueIntArray(1);

					if (success) {
						numNodes = tokenIntArray[0];

						if (numNodes < 0 || numNodes > 10000) {
							success = false;
						}
					}
				}

				// read all bones of the skeleton.
				if (success && numNodes > 0) {
					// The skeleton exists only when the file lists at least one bone; the tidying
					// after the parse checks for it.
					taskModel.skeleton = new mdlSkeleton();
				}

				for (int i = 0; success && i < numNodes; i++) {
					mdlBone bone = null;

					if (success) {
						success = readValueString(true);

						if (success) {
							int boneIndex = taskModel.skeleton.addNewBone(tokenArray[0]);

							bone = taskModel.skeleton.boneArray[boneIndex];
						}
					}

					if (success) {
						success = readValueString(false);
					}

					if (success) {
						success = readValueFloatArray(3);

						if (success) {
							bone.joint.x = tokenFloatArray[0];
							bone.joint.y = tokenFloatArray[1];
							bone.joint.z = -tokenFloatArray[2];
						}
					}

					if (success) {
						success = readValueIntArray(1, boneIndexSize, false);

						if (success) {
							bone.parentIndex = tokenIntArray[0];
						}
					}

					if (success) {
						// Skips one int field.
						success = readValueIntArray(1);
					}

					int boneFlags = 0;

					if (success) {
						// Bone flags are 16 bits read signed. Only bits 0x0001, 0x0020, 0x0100,
						// 0x0200, 0x0400, 0x0800 and 0x2000 change what is read.
						success = readValueInt16Array(1);

						if (success) {
							boneFlags = tokenIntArray[0];
						}
					}

					if (success) {
						// Bit 0x0001 chooses between a connected bone index and a 3-float offset,
						// which is skipped.
						if ((boneFlags & 0x0001) != 0) {
							success = readValueIntArray(1, boneIndexSize, false);

							if (success) {
								bone.connectIndex = tokenIntArray[0];
							}
						} else {
							success = readValueFloatArray(3);
						}

						// Inside each flag block every read runs even after an earlier one fails.
						// success only records the failure, and the bone loop stops after this
						// bone.
						if ((boneFlags & 0x0100) != 0 || (boneFlags & 0x0200) != 0) {
							if (!readValueIntArray(1, boneIndexSize, false)) {
								success = false;
							}

							if (!readValueFloatArray(1)) {
								success = false;
							}
						}

						if ((boneFlags & 0x0400) != 0) {
							if (!readValueFloatArray(3)) {
								success = false;
							}
						}

						if ((boneFlags & 0x0800) != 0) {
							if (!readValueFloatArray(3)) {
								success = false;
							}

							if (!readValueFloatArray(3)) {
								success = false;
							}
						}

						if ((boneFlags & 0x2000) != 0) {
							if (!readValueIntArray(1)) {
								success = false;
							}
						}

						if ((boneFlags & 0x0020) != 0) {
							// Bit 0x0020 adds an IK entry for bone i, with its target, iteration
							// count, limit angle and links.
							int ikIndex = taskModel.skeleton.addNewIK(0);

							mdlIK ik = taskModel.skeleton.ikArray[ikIndex];

							ik.ikBone = i;

							if (readValueIntArray(1, boneIndexSize, false)) {
								ik.targetBone = tokenIntArray[0];
							} else {
								success = false;
							}

							if (readValueIntArray(1)) {
								ik.numIterations = tokenIntArray[0];
							} else {
								success = false;
							}

							if (readValueFloatArray(1)) {
								ik.limitAngle = tokenFloatArray[0];
							} else {
								success = false;
							}

							int numLinks = 0;

							if (readValueIntArray(1)) {
								numLinks = tokenIntArray[0];

								// setNumberOfLinks must run before the loop fills ik.links[k].
								ik.setNumberOfLinks(numLinks);
							} else {
								success = false;
							}

							for (int k = 0; success && k < numLinks; k++) {
								if (readValueIntArray(1, boneIndexSize, false)) {
									ik.links[k].linkBone = tokenIntArray[0];
								} else {
									success = false;
								}

								// A nonzero limit byte is followed by two 3-float vectors. Only
								// the first float of each is kept, as angleMin and angleMax.
								if (readValueInt8Array(1)) {
									if (tokenIntArray[0] != 0) {
										ik.links[k].isAngleLimit = true;

										if (readValueFloatArray(3)) {
											ik.links[k].angleMin = tokenFloatArray[0];
										} else {
											success = false;
										}

										if (readValueFloatArray(3)) {
											ik.links[k].angleMax = tokenFloatArray[0];
										} else {
											success = false;
										}
									}
								} else {
									success = false;
								}
							}
						}
					}
				}

				int numMorphs = 0;

				if (success) {
					success = readValueIntArray(1);

					if (success) {
						numMorphs = tokenIntArray[0];

						if (numMorphs < 0 || numMorphs > 100000) {
							success = false;
						}
					}
				}

				// read morphs.
				for (int i = 0; success && i < numMorphs; i++) {
					if (success) {
						success = readValueString(false);
					}

					if (success) {
						success = readValueString(false);
					}

					if (success) {
						success = readValueInt8Array(1);
					}

					int morphType = 0;

					if (success) {
						success = readValueInt8Array(1);

						if (success) {
							morphType = tokenIntArray[0];

							if (morphType < 0 || morphType > 10) {
								success = false;
							}
						}
					}

					int numMorphValues = 0;

					if (success) {
						success = readValueIntArray(1);

						if (success) {
							numMorphValues = tokenIntArray[0];

							if (numMorphValues < 0 || numMorphValues > 1000000) {
								success = false;
							}
						}
					}

					// Morph records are read only to skip them, and their layout depends on
					// morphType. Types 0 and 9 hold a morph index and a float; type 1 a vertex
					// index and 3 floats; type 2 a bone index with 3 then 4 floats; types 3 to 7 a
					// vertex index and 4 floats; type 8 a material index, a byte and 28 floats;
					// type 10 a rigid index, a byte and 6 floats.
					for (int k = 0; success && k < numMorphValues; k++) {
						if (morphType == 0 || morphType == 9) {
							if (!readValueIntArray(1, morphIndexSize, false)) {
								success = false;
							}

							if (!readValueFloatArray(1)) {
								success = false;
							}
						} else if (morphType == 1) {
							if (!readValueIntArray(1, vertexIndexSize, false)) {
								success = false;
							}

							if (!readValueFloatArray(3)) {
								success = false;
							}
						} else if (morphType == 2) {
							if (!readValueIntArray(1, boneIndexSize, false)) {
								success = false;
							}

							if (!readValueFloatArray(3)) {
								success = false;
							}

							if (!readValueFloatArray(4)) {
								success = false;
							}
						} else if (morphType >= 3 && morphType <= 7) {
							if (!readValueIntArray(1, vertexIndexSize, false)) {
								success = false;
							}

							if (!readValueFloatArray(4)) {
								success = false;
							}
						} else if (morphType == 8) {
							if (!readValueIntArray(1, materialIndexSize, false)) {
								success = false;
							}

							if (!readValueInt8Array(1)) {
								success = false;
							}

							if (!readValueFloatArray(4)) {
								success = false;
							}

							if (!readValueFloatArray(3)) {
								success = false;
							}

							if (!readValueFloatArray(1)) {
								success = false;
							}

							if (!readValueFloatArray(3)) {
								success = false;
							}

							if (!readValueFloatArray(4)) {
								success = false;
							}

							if (!readValueFloatArray(1)) {
								success = false;
							}

							if (!readValueFloatArray(4)) {
								success = false;
							}

							if (!readValueFloatArray(4)) {
								success = false;
							}

							if (!readValueFloatArray(4)) {
								success = false;
							}
						} else if (morphType == 10) {
							if (!readValueIntArray(1, rigidIndexSize, false)) {
								success = false;
							}

							if (!readValueInt8Array(1)) {
								success = false;
							}

							if (!readValueFloatArray(3)) {
								success = false;
							}

							if (!readValueFloatArray(3)) {
								success = false;
							}
						}
					}
				}

				int numDisplayFrames = 0;

				// read user-defined display frames.
				if (success) {
					success = readValueIntArray(1);

					if (success) {
						numDisplayFrames = tokenIntArray[0];

						if (numDisplayFrames < 0 || numDisplayFrames > 1000000) {
							success = false;
						}
					}
				}

				for (int i = 0; success && i < numDisplayFrames; i++) {
					if (success) {
						success = readValueString(false);
					}

					if (success) {
						success = readValueString(false);
					}

					if (success) {
						success = readValueInt8Array(1);
					}

					int numFrameItems = 0;

					if (success) {
						success = readValueIntArray(1);

						if (success) {
							numFrameItems = tokenIntArray[0];

							if (numFrameItems < 0 || numFrameItems > 1000000) {
								success = false;
							}
						}
					}

					for (int k = 0; success && k < numFrameItems; k++) {
						success = readValueInt8Array(1);

						if (success) {
							// Item type 0 is followed by a bone index and type 1 by a morph index;
							// other types read nothing more.
							if (tokenIntArray[0] == 0) {
								success = readValueIntArray(1, boneIndexSize, false);
							} else if (tokenIntArray[0] == 1) {
								success = readValueIntArray(1, morphIndexSize, false);
							}
						}
					}
				}

				int numRigidBodies = 0;

				if (success) {
					success = readValueIntArray(1);

					if (success) {
						numRigidBodies = tokenIntArray[0];

						if (numRigidBodies < 0 || numRigidBodies > 1000000) {
							success = false;
						}
					}
				}

				// Rigid body records are skipped field by field.
				for (int i = 0; success && i < numRigidBodies; i++) {
					if (success) {
						success = readValueString(false);
					}

					if (success) {
						success = readValueString(false);
					}

					if (success) {
						success = readValueIntArray(1, boneIndexSize, false);
					}

					if (success) {
						success = readValueInt8Array(1);
					}

					if (success) {
						success = readValueInt16Array(1);
					}

					if (success) {
						success = readValueInt8Array(1);
					}

					if (success) {
						success = readValueFloatArray(3);
					}

					if (success) {
						success = readValueFloatArray(3);
					}

					if (success) {
						success = readValueFloatArray(3);
					}

					if (success) {
						success = readValueFloatArray(1);
					}

					if (success) {
						success = readValueFloatArray(1);
					}

					if (success) {
						success = readValueFloatArray(1);
					}

					if (success) {
						success = readValueFloatArray(1);
					}

					if (success) {
						success = readValueFloatArray(1);
					}

					if (success) {
						success = readValueInt8Array(1);
					}
				}

				int numJoints = 0;

				if (success) {
					success = readValueIntArray(1);

					if (success) {
						numJoints = tokenIntArray[0];

						if (numJoints < 0 || numJoints > 1000000) {
							success = false;
						}
					}
				}

				for (int i = 0; success && i < numJoints; i++) {
					if (success) {
						success = readValueString(false);
					}

					if (success) {
						success = readValueString(false);
					}

					if (success) {
						success = readValueInt8Array(1);
					}

					if (success) {
						// Only joint type 0 has its payload read; other types read nothing after
						// the type byte.
						if (tokenIntArray[0] == 0) {
							success = readValueIntArray(1, rigidIndexSize, false);

							if (success) {
								success = readValueIntArray(1, rigidIndexSize, false);
							}

							if (success) {
								success = readValueFloatArray(3);
							}

							if (success) {
								success = readValueFloatArray(3);
							}

							if (success) {
								success = readValueFloatArray(3);
							}

							if (success) {
								success = readValueFloatArray(3);
							}

							if (success) {
								success = readValueFloatArray(3);
							}

							if (success) {
								success = readValueFloatArray(3);
							}

							if (success) {
								success = readValueFloatArray(3);
							}

							if (success) {
								success = readValueFloatArray(3);
							}
						}
					}
				}

				// Runs whether or not the parse succeeded, and only for 4-byte vertex indices.
				if (vertexIndexSize == 4) {
					// 4-byte vertex indices: split the meshes by group.
					taskModel.splitMeshesByGroup();
				}
			}
		}

		// The file is disposed before the skeleton work, including when parsing never started.
		if (taskFile != null) {
			taskFile.dispose();
			taskFile = null;
		}

		if (taskModel.skeleton != null) {
			// give the breast bones standard names.
			if (taskModel.skeleton.findBoneWithName("breast left", -1) < 0) {
				int foundIndex = taskModel.skeleton.findBoneContainingText("左胸", null, -1, true);

				if (foundIndex >= 0) {
					taskModel.skeleton.boneArray[foundIndex].name = "breast left";
				}
			}

			if (taskModel.skeleton.findBoneWithName("breast right", -1) < 0) {
				int foundIndex = taskModel.skeleton.findBoneContainingText("右胸", null, -1, true);

				if (foundIndex >= 0) {
					taskModel.skeleton.boneArray[foundIndex].name = "breast right";
				}
			}

			// These three steps run in this order on the renamed skeleton, each given the whole
			// model.
			taskModel.skeleton.mergeDupeBones(taskModel);

			taskModel.skeleton.deleteDisposableBones(taskModel);

			taskModel.skeleton.deleteLeastUsedBones(taskModel);
		}

		taskModel.boundsAreUpToDate = false;

		if (taskPostProcess != null) {
			// The callback runs before isBusy is cleared, so getState still reports true inside
			// it.
			taskPostProcess.execute();

			taskPostProcess = null;
		}

		isBusy = false;
	}

	public importPmx() {

	}

	public void dispose() {

	}

	// public getters.

	public boolean getState() {
		// True from the start of beginLoading until taskParseData finishes.
		return isBusy;
	}

	// public control functions.

	public void beginLoading(myTask.taskWrapper postProcessTask, String filePath, String fileName, mdlModel model) {
		// Busy is set first, so getState reports true at once. The parse itself runs later, when
		// myFile invokes the wrapper passed to beginLoadingBinary.
		isBusy = true;

		taskPostProcess = postProcessTask;

		taskModel = model;

		taskFile = new myFile(filePath, fileName);

		if (taskFile == null) {
			if (taskPostProcess != null) {
				taskPostProcess.execute();
			}

			taskPostProcess = null;
			taskModel = null;

			isBusy = false;

			return;
		}

		taskFile.beginLoadingBinary(new myTask.taskWrapper() {
			@Override
			public void execute() {
				taskParseData();
			}
		});
	}
}
