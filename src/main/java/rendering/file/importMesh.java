/*
 * Loads a model's skeleton, meshes, materials and triangles from one file, read as binary unless
 * the name ends in ".ascii", in which case it is read as text. beginLoading asks myFile to load
 * the file and registers taskParseData as its callback. That method walks the data in a fixed
 * order: bone count, bones, mesh count, then per mesh its name, uv and texture counts, textures,
 * vertices and triangles. Every read goes through the readValue helpers, which share a cursor
 * (byteIndex for binary, lineIndex for text) and overwrite the token arrays on each call, so each
 * value must be copied out before the next read. After parsing, the file is disposed, bones are
 * pruned and the post-process task is invoked.
 */
package rendering.file;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rendering.model.mdlBone;
import rendering.model.mdlGroup;
import rendering.model.mdlMaterial;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;
import rendering.model.mdlSkeleton;
import rendering.platform.myFile;
import rendering.platform.myTask;

//loads complete model (models-skeleton-mesh-materials) from intermediate ASCII/binary format
public class importMesh {
	/**
	 * Size of the token working arrays and the most values one text line yields; getTokens clamps
	 * larger requests to it.
	 */
	private static final int kMaxTokens = 4;

	//working variables
	private int numBytes;
	/**
	 * Read position in taskFile.fileBytes, advanced by each binary read.
	 */
	private int byteIndex;
	/**
	 * Four-byte little-endian scratch buffer used to decode shorts, ints and floats from the file
	 * bytes.
	 */
	private ByteBuffer byteBuffer;

	/**
	 * Lines of the text file after whitespace normalization, with no runs of spaces and no spaces
	 * at line ends.
	 */
	private String[] lineArray;
	private int numLines;
	/**
	 * Index of the current text line; it starts at -1 because nextLine increments before reading.
	 */
	private int lineIndex;
	/**
	 * Number of values produced by the last read, checked after count reads.
	 */
	private int numTokens;

	/**
	 * Load state kept between beginLoading and the asynchronous taskParseData callback.
	 */
	private myTask.taskWrapper taskPostProcess;
	private mdlModel taskModel;
	private myFile taskFile;
	private String taskPath;

	private boolean isBusy;
	private boolean isBinary;

	//working arrays
	private String[] tokenArray;
	/**
	 * Results of the last int or float read; each read overwrites them.
	 */
	private int[] tokenIntArray;
	private float[] tokenFloatArray;

	//methods
	public importMesh() {
		// Holds exactly one 4-byte value at a time, in little-endian order.
		byteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);

		taskPostProcess = null;
		taskModel = null;
		taskFile = null;
		taskPath = null;
		isBusy = false;

		tokenArray = new String[kMaxTokens];
		tokenIntArray = new int[kMaxTokens];
		tokenFloatArray = new float[kMaxTokens];
	}
	public void dispose() {
	}
	/**
	 * True from beginLoading until taskParseData finishes, including when parsing stops on an
	 * error.
	 */
	public boolean getState() {
		return (isBusy);
	}
	public void beginLoading(myTask.taskWrapper taskPostProcess, String filePath, String fileName, mdlModel taskModel) {
		isBusy = true;
		// A null name selects text; the test ignores case, so "m.ASCII" is text and "m.bin" is
		// binary.
		isBinary = (fileName != null) && (!fileName.toLowerCase().endsWith(".ascii"));

		this.taskPostProcess = taskPostProcess;
		this.taskModel = taskModel;
		this.taskFile = new myFile(filePath, fileName);

		if (this.taskFile == null) {
			if (this.taskPostProcess != null) { myTask.invokeTask(this.taskPostProcess); }
			this.taskPostProcess = null;
			this.taskModel = null;

			isBusy = false;
			return;
		}

		// Kept so that texture paths can be checked relative to the model's folder.
		this.taskPath = filePath;
		if (isBinary) {
			// Parsing is deferred to the callback that myFile runs once the data is loaded.
			this.taskFile.beginLoadingBinary(new myTask.taskWrapper() { public void execute() { taskParseData(); } });
		} else {
			this.taskFile.beginLoadingText(new myTask.taskWrapper() { public void execute() { taskParseData(); } }, true);
		}
	}
	private void taskParseData() {
		boolean hasError;
		boolean isNewUnreal;

		//compute header
		hasError = (taskFile == null) || (taskModel == null) || ((isBinary) && ((taskFile.fileBytes == null) || (taskFile.fileNumBytes <= 0))) || ((!isBinary) && (taskFile.fileText == null));
		// Tangents are read only when this is set, so text files carry no tangent data.
		isNewUnreal = isBinary;

		if (!hasError) {
			if (isBinary) {
				numBytes = taskFile.fileNumBytes;
				byteIndex = 0;

				// Peeks at the first 32-bit value to test for the marker, then steps back so the
				// bone count read below starts at offset 0.
				readValueIntArray(1);
				byteIndex -= 4;
				//data starting with this marker is not parsed
				if (tokenIntArray[0] == 323232) { hasError = true; }
			}
			if (isBinary) {
				numBytes = taskFile.fileNumBytes;
			} else {
				//split into lines
				String str;

				str = taskFile.fileText;
				// Unifies every line ending to "\r" and turns tabs into spaces so one split and
				// single-space tokenizing work.
				str = str.replace("\r\n", "\r"); str = str.replace("\n\r", "\r"); str = str.replace("\n", "\r");
				str = str.replace("\t", " ");

				// Each pass halves runs of spaces, repeating until the length stops shrinking; "a
				// b" becomes "a  b" and then "a b".
				while (true) {
					String tmpStr = str.replace("  ", " ");
					if (tmpStr.length() >= str.length()) { str = tmpStr; break; }
					str = tmpStr;
				}
				// Strips spaces at the start and end of each line.
				while (true) {
					String tmpStr = str.replace(" \r", "\r"); tmpStr = tmpStr.replace("\r ", "\r");
					if (tmpStr.length() >= str.length()) { str = tmpStr; break; }
					str = tmpStr;
				}
				// Removes blank lines.
				while (true) {
					String tmpStr = str.replace("\r\r", "\r");
					if (tmpStr.length() >= str.length()) { str = tmpStr; break; }
					str = tmpStr;
				}

				lineArray = str.split("\r");
				numLines = lineArray.length;
			}

			// Both cursors are reset so the first read starts at the first line or byte.
			lineIndex = -1;
			byteIndex = 0;
		}

		//compute body
		if (!hasError) { taskModel.skeleton = new mdlSkeleton(); }

		//skeleton
		int boneNum = 0;
		if (!hasError) {
			// A bone count outside 0 to 10000 stops the load.
			hasError = !readValueIntArray(1);
			if ((!hasError) && (numTokens > 0)) { boneNum = tokenIntArray[0]; } else { hasError = true; }
			if ((boneNum < 0) || (boneNum > 10000)) { hasError = true; }
		}
		String boneName = null;
		int boneParent = -1;
		if (!hasError) {
			// Each bone is stored as a name, a 16-bit parent index and three joint floats, read in
			// that order.
			for (int i = 0; i < boneNum; i++) {
				if (!readValueString(true)) { hasError = true; } else { boneName = tokenArray[0]; }
				if (!readValueInt16Array(1)) { hasError = true; } else { boneParent = tokenIntArray[0]; }
				if (!readValueFloatArray(3)) { hasError = true; }
				if (hasError) { break; }

				int bone = taskModel.skeleton.addNewBone(boneName);
				mdlBone eachBone = taskModel.skeleton.boneArray[bone];

				eachBone.parentIndex = boneParent;
				eachBone.joint.x = tokenFloatArray[0];
				eachBone.joint.y = tokenFloatArray[1];
				eachBone.joint.z = tokenFloatArray[2];
				// Names starting with "unused", in any case, are marked here and removed by
				// deleteFlaggedBones after parsing.
				eachBone.flaggedForDelete = (boneName.toLowerCase().startsWith("unused"));
			}
		}

		//geometry
		int meshNum = 0;
		if (!hasError) {
			hasError = !readValueIntArray(1);
			if ((!hasError) && (numTokens > 0)) { meshNum = tokenIntArray[0]; } else { hasError = true; }
			if ((meshNum < 0) || (meshNum > 10000)) { hasError = true; }
		}
		int groupIndex;
		mdlMesh eachMesh;
		// Each mesh gets its own group, mesh and material, with the group linking the other two by
		// index.
		for (int m = 0; m < meshNum; m++) {
			if (hasError) { break; }

			groupIndex = taskModel.addEmptyGroup();
			mdlGroup eachGroup = taskModel.groupArray[groupIndex];
			eachGroup.meshIndex = taskModel.addEmptyMesh();
			eachMesh = taskModel.meshArray[eachGroup.meshIndex];
			eachGroup.materialIndex = taskModel.addNewMaterial();
			mdlMaterial eachMat = taskModel.materialArray[eachGroup.materialIndex];

			eachMat.materialName = eachGroup.groupName;
			// Default specular of 0.2 and shininess of 12, which the name read below may override.
			eachMat.materialSpecular[0] = eachMat.materialSpecular[1] = eachMat.materialSpecular[2] = 0.20f;
			eachMat.materialShininess = 12.0f;

			if (taskModel.filePath.contains("sample-models")) { eachMat.stripUnusedAlpha = true; }

			int groupId = -1;
			if (!readValueString(false)) { hasError = true; } else {
				eachMat.materialName = tokenArray[0]; eachGroup.groupName = eachMat.materialName;

				int tmpIndex;
				// A numeric prefix before the first '_' becomes groupId, so "26_body" gives 26; no
				// prefix or a non-number leaves -1.
				tmpIndex = eachGroup.groupName.indexOf('_'); if (tmpIndex > 0) { try { groupId = Integer.parseInt(eachGroup.groupName.substring(0, tmpIndex)); } catch (NumberFormatException e) {} }
				// The third-from-last space-separated word sets specular; for "26_body 0.5 a b"
				// that is "0.5".
				String[] token = eachGroup.groupName.split(" ");
				if (token.length >= 3) {
					try { float specular = Float.parseFloat(token[token.length - 3]); eachMat.materialSpecular[0] = eachMat.materialSpecular[1] = eachMat.materialSpecular[2] = specular; } catch (NumberFormatException e) {}
				}
			}

			int uvNum = 0;
			if (!hasError) {
				hasError = !readValueIntArray(1);
				if ((!hasError) && (numTokens > 0)) { uvNum = tokenIntArray[0]; } else { hasError = true; }
				if ((uvNum < 0) || (uvNum > 10000)) { hasError = true; }
			}

			int texNum = 0;
			if (!hasError) {
				hasError = !readValueIntArray(1);
				if ((!hasError) && (numTokens > 0)) { texNum = tokenIntArray[0]; } else { hasError = true; }
				if ((texNum < 0) || (texNum > 10000)) { hasError = true; }
			}
			//textures
			String texPath = null;
			// Each texture entry is a path followed by an int that is read only to keep the cursor
			// aligned.
			for (int t = 0; t < texNum; t++) {
				if (!readValueString(false)) { hasError = true; } else {
					texPath = tokenArray[0];
				}
				if (!readValueIntArray(1)) { hasError = true; }
				if (hasError) { break; }

				// A path containing ':' is reduced to its file name; otherwise the bare file name
				// is used when the full path is not found under taskPath but the name is.
				if (texPath.contains(":")) { texPath = myFile.getFileName(texPath); } else {
					//convert absolute to relative
					if (!myFile.fileExists(taskPath, texPath)) {
						String tmpStr = myFile.getFileName(texPath);
						if (myFile.fileExists(taskPath, tmpStr)) { texPath = tmpStr; }
					}
				}

				// Slot 0 is diffuse. With three textures and groupId 26 or 27, slot 1 is the
				// normal map unless it starts with "dirt_null." and slot 2 is ignored; in other
				// cases slot 2 is the normal map. Slot 3 of four or slot 6 of seven is specular.
				if (t == 0) { eachMat.setTexture(mdlMaterial.targetMap.diffuse, taskModel.filePath, texPath); } else
				if (t == 1) {
					if ((texNum == 3) && ((groupId == 26) || (groupId == 27))) {
						if (!texPath.startsWith("dirt_null.")) {
							eachMat.setTexture(mdlMaterial.targetMap.normals, taskModel.filePath, texPath);
						}
					}
				} else
				if (t == 2) {
					if ((texNum != 3) || ((groupId != 26) && (groupId != 27))) {
						eachMat.setTexture(mdlMaterial.targetMap.normals, taskModel.filePath, texPath);
					}
				} else
				if (((t == 3) && (texNum == 4)) || ((t == 6) && (texNum == 7))) {
					eachMat.setTexture(mdlMaterial.targetMap.specular, taskModel.filePath, texPath);
				}
			}
			// When no specular map was set and the name gave a specular of exactly 1.0, specular
			// is cleared to zero.
			if ((eachMat.getTexture(mdlMaterial.targetMap.specular) < 0) && (eachMat.materialSpecular[0] == 1.0f)) { eachMat.materialSpecular[0] = eachMat.materialSpecular[1] = eachMat.materialSpecular[2] = 0.00f; }

			int vertexNum = 0;
			if (!hasError) {
				hasError = !readValueIntArray(1);
				if ((!hasError) && (numTokens > 0)) { vertexNum = tokenIntArray[0]; } else { hasError = true; }
				// A vertex count outside 0 to 100000000 stops the load.
				if ((vertexNum < 0) || (vertexNum > 100000000)) { hasError = true; }
			}
			if (!hasError) {
				// Arrays are sized from the count: uv arrays only when uv sets exist, tangents
				// only for binary files, and bone arrays only when the file lists bones.
				eachMesh.locArray = new float[vertexNum * 3];
				eachMesh.normalArray = new float[vertexNum * 3];
				if (uvNum > 0) {
					if (isNewUnreal) { eachMesh.tangentArray = new float[vertexNum * 4]; }
					eachMesh.uvArray = new float[vertexNum * 2];
				}
				if (boneNum > 0) {
					eachMesh.boneIndexArray = new int[vertexNum * 4];
					eachMesh.boneWeightArray = new float[vertexNum * 4];
				}
			}
			for (int v = 0; v < vertexNum; v++) {
				if (hasError) { break; }

				// Each vertex record holds position, normal, four bytes, uv pairs, tangents, bone
				// indices and weights, in that order, each part present only under the conditions
				// tested here.
				if (!hasError) { if (!readValueFloatArray(3)) { hasError = true; } else { eachMesh.locArray[eachMesh.numLocs++] = tokenFloatArray[0]; eachMesh.locArray[eachMesh.numLocs++] = tokenFloatArray[1]; eachMesh.locArray[eachMesh.numLocs++] = tokenFloatArray[2]; } }
				if (!hasError) { if (!readValueFloatArray(3)) { hasError = true; } else { eachMesh.normalArray[eachMesh.numNormals++] = tokenFloatArray[0]; eachMesh.normalArray[eachMesh.numNormals++] = tokenFloatArray[1]; eachMesh.normalArray[eachMesh.numNormals++] = tokenFloatArray[2]; } }
				if (!hasError) {
					//per-vertex bytes are read and skipped
					if (!readValueInt8Array(4)) { hasError = true; }
				}
				if (!hasError) { if (uvNum > 0) {
					if (!readValueFloatArray(2)) { hasError = true; } else {
						eachMesh.uvArray[eachMesh.numUVs++] = tokenFloatArray[0];
						// V is negated, flipping the texture's vertical axis.
						eachMesh.uvArray[eachMesh.numUVs++] = -tokenFloatArray[1];
						// Only the first uv set is stored; the rest are read to advance the
						// cursor.
						for (int uv = 1; uv < uvNum; uv++) {
							if (!readValueFloatArray(2)) { hasError = true; }
						}
					}
				} }
				if (!hasError) { if ((uvNum > 0) && (isNewUnreal)) {
					if (!readValueFloatArray(4)) { hasError = true; } else {
						eachMesh.tangentArray[eachMesh.numTangents++] = tokenFloatArray[0];
						eachMesh.tangentArray[eachMesh.numTangents++] = tokenFloatArray[1];
						eachMesh.tangentArray[eachMesh.numTangents++] = tokenFloatArray[2];
						eachMesh.tangentArray[eachMesh.numTangents++] = tokenFloatArray[3];
						for (int uv = 1; uv < uvNum; uv++) {
							//tangents of the extra uv sets are skipped
							if (!readValueFloatArray(4)) { hasError = true; }
						}
					}
				} }
				if (!hasError) { if (boneNum > 0) {
					if (!readValueInt16Array(4)) { hasError = true; } else {
						eachMesh.boneIndexArray[eachMesh.numBoneIndexes++] = tokenIntArray[0];
						eachMesh.boneIndexArray[eachMesh.numBoneIndexes++] = tokenIntArray[1];
						eachMesh.boneIndexArray[eachMesh.numBoneIndexes++] = tokenIntArray[2];
						eachMesh.boneIndexArray[eachMesh.numBoneIndexes++] = tokenIntArray[3];
					}
				} }
				if (!hasError) { if (boneNum > 0) {
					if (!readValueFloatArray(4)) { hasError = true; } else {
						float boneWeight = tokenFloatArray[0] + tokenFloatArray[1] + tokenFloatArray[2] + tokenFloatArray[3];
						// Weights summing to exactly 4 keep only the first, so [1,1,1,1] becomes
						// [1,0,0,0]. Otherwise a sum off by more than 0.001 is corrected on the
						// first weight, so [0.5,0.3,0,0] becomes [0.7,0.3,0,0].
						if (boneWeight == 4.00f) {
							tokenFloatArray[1] = tokenFloatArray[2] = tokenFloatArray[3] = 0.0f;
						} else
						if ((boneWeight < 0.999f) || (boneWeight > 1.001f)) { tokenFloatArray[0] += (1.00f - boneWeight); }
						eachMesh.boneWeightArray[eachMesh.numBoneWeights++] = tokenFloatArray[0];
						eachMesh.boneWeightArray[eachMesh.numBoneWeights++] = tokenFloatArray[1];
						eachMesh.boneWeightArray[eachMesh.numBoneWeights++] = tokenFloatArray[2];
						eachMesh.boneWeightArray[eachMesh.numBoneWeights++] = tokenFloatArray[3];
					}
				} }
			}

			int indexNum = 0;
			if (!hasError) {
				hasError = !readValueIntArray(1);
				if ((!hasError) && (numTokens > 0)) { indexNum = tokenIntArray[0]; } else { hasError = true; }
				if ((indexNum < 0) || (indexNum > 100000000)) { hasError = true; }
			}
			if (!hasError) {
				// Three indices per triangle.
				eachGroup.indiceArray = new int[indexNum * 3];
			}
			for (int i = 0; i < indexNum; i++) {
				if (hasError) { break; }

				// Indices are stored in reverse order, which flips each triangle's winding.
				if (!hasError) { if (!readValueIntArray(3)) { hasError = true; } else { eachGroup.indiceArray[eachGroup.numIndices++] = tokenIntArray[2]; eachGroup.indiceArray[eachGroup.numIndices++] = tokenIntArray[1]; eachGroup.indiceArray[eachGroup.numIndices++] = tokenIntArray[0]; } }
			}
		}

		// The cleanup below runs whether or not parsing failed.
		if (taskFile != null) { taskFile.dispose(); taskFile = null; }
		if (taskModel.skeleton != null) {
			// Bones marked "unused" are removed first, then deleteLeastUsedBones runs on what
			// remains.
			taskModel.skeleton.deleteFlaggedBones(taskModel);
			taskModel.skeleton.deleteLeastUsedBones(taskModel);
		}
		// Marks the bounds stale so they are recomputed for the new geometry.
		taskModel.boundsAreUpToDate = false;

		if (taskPostProcess != null) { myTask.invokeTask(taskPostProcess); taskPostProcess = null; }
		isBusy = false;
	}

	//private
	private void getTokens(int tokenNum, boolean ignoreRightComment) {
		// Splits the current line on single spaces into at most tokenNum tokens and sets numTokens
		// to how many were found. Unused slots are nulled. With ignoreRightComment, the last
		// requested token runs on to the next '#' and drops one space before it, so with one token
		// "big rock # x" yields "big rock". Requesting 3 from "1 2 3" yields "1", "2", "3".
		if (tokenNum <= 0) { numTokens = 0; return; }
		if (tokenNum > kMaxTokens) { tokenNum = kMaxTokens; }

		boolean loop = true;
		int counter = 0;
		int c = 0;
		int s = 0;

		while (loop) {
			loop = (c < lineArray[lineIndex].length());
			if ((loop) && (lineArray[lineIndex].charAt(c) != ' ')) { c++; } else {
				if ((loop) && (counter + 1 == tokenNum) && (ignoreRightComment)) { for (; (c < lineArray[lineIndex].length()) && (lineArray[lineIndex].charAt(c) != '#'); c++) {} if (lineArray[lineIndex].charAt(c - 1) == ' ') { c--; } loop = false; }
				tokenArray[counter] = lineArray[lineIndex].substring(s, c); counter++;
				if ((counter >= tokenNum) || ((loop) && (s < lineArray[lineIndex].length()) && (lineArray[lineIndex].charAt(c) == '#'))) { loop = false; } else { s = c + 1; c = s; }
			}
		}
		numTokens = counter;

		for (counter = numTokens; counter < tokenNum; counter++) { tokenArray[counter] = null; }
	}
	private boolean nextLine() {
		// Skips empty lines and lines starting with '#'; returns false past the last line.
		while (true) {
			lineIndex++;
			if (lineIndex >= numLines) { return (false); }
			if ((lineArray[lineIndex].length() == 0) || (lineArray[lineIndex].charAt(0) == '#')) { continue; }
			return (true);
		}
	}
	private boolean nextTokenSet(int tokenNum, boolean ignoreRightComment) {
		if (!nextLine()) { return (false); }
		getTokens(tokenNum, ignoreRightComment);
		return (true);
	}

	private int parseTokenToInt(int tokenId) {
		// Missing or non-numeric tokens give 0, so a malformed value reads as 0 rather than
		// failing.
		if (tokenId >= numTokens) { return (0); }
		int val = 0;
		try { val = Integer.parseInt(tokenArray[tokenId]); } catch (NumberFormatException e) {} return (val);
	}
	private float parseTokenToFloat(int tokenId) {
		if (tokenId >= numTokens) { return (0.0f); }
		float val = 0.0f;
		try { val = Float.parseFloat(tokenArray[tokenId]); } catch (NumberFormatException e) {} return (val);
	}

	private boolean readValueInt8Array(int tokenNum) {
		if (isBinary) {
			// Binary values are signed single bytes; the bounds check runs before each one, so a
			// failure can leave earlier bytes already consumed. Text values come from one line.
			for (int i = 0; i < tokenNum; i++) {
				if (byteIndex + 1 > numBytes) { return (false); }
				tokenIntArray[i] = (taskFile.fileBytes[byteIndex]); byteIndex++;
			}
			numTokens = tokenNum;
		} else {
			if (!nextTokenSet(tokenNum, false)) { return (false); }
			for (int i = 0; i < tokenNum; i++) {
				tokenIntArray[i] = parseTokenToInt(i);
			}
		}
		return (true);
	}
	private boolean readValueInt16Array(int tokenNum) {
		if (isBinary) {
			for (int i = 0; i < tokenNum; i++) {
				if (byteIndex + 2 > numBytes) { return (false); }
				((Buffer) byteBuffer).rewind(); byteBuffer.put(taskFile.fileBytes, byteIndex, 2); tokenIntArray[i] = byteBuffer.getShort(0); byteIndex += 2;
			}
			numTokens = tokenNum;
		} else {
			if (!nextTokenSet(tokenNum, false)) { return (false); }
			for (int i = 0; i < tokenNum; i++) {
				tokenIntArray[i] = parseTokenToInt(i);
			}
		}
		return (true);
	}
	private boolean readValueIntArray(int tokenNum) {
		if (isBinary) {
			for (int i = 0; i < tokenNum; i++) {
				if (byteIndex + 4 > numBytes) { return (false); }
				((Buffer) byteBuffer).rewind(); byteBuffer.put(taskFile.fileBytes, byteIndex, 4); tokenIntArray[i] = byteBuffer.getInt(0); byteIndex += 4;
			}
			numTokens = tokenNum;
		} else {
			if (!nextTokenSet(tokenNum, false)) { return (false); }
			for (int i = 0; i < tokenNum; i++) {
				tokenIntArray[i] = parseTokenToInt(i);
			}
		}
		return (true);
	}
	private boolean readValueFloatArray(int tokenNum) {
		if (isBinary) {
			for (int i = 0; i < tokenNum; i++) {
				if (byteIndex + 4 > numBytes) { return (false); }
				((Buffer) byteBuffer).rewind(); byteBuffer.put(taskFile.fileBytes, byteIndex, 4); ((Buffer) byteBuffer).rewind(); tokenFloatArray[i] = byteBuffer.getFloat(); byteIndex += 4;
			}
			numTokens = tokenNum;
		} else {
			if (!nextTokenSet(tokenNum, false)) { return (false); }
			for (int i = 0; i < tokenNum; i++) {
				tokenFloatArray[i] = parseTokenToFloat(i);
			}
		}
		return (true);
	}
	private boolean readValueString(boolean makeUniversal) {
		if (isBinary) {
			if (byteIndex >= numBytes) { return (false); }
			// A binary string is one unsigned length byte (0 to 255) followed by its bytes. A
			// leading byte whose signed value is below 2 is stepped over before the bytes are
			// decoded by uniText.
			int textNumBytes = (taskFile.fileBytes[byteIndex] & 0xFF); byteIndex++;
			if (byteIndex + textNumBytes > numBytes) { return (false); }
			if (taskFile.fileBytes[byteIndex] < 2) { byteIndex++; }

			tokenArray[0] = uniText.convertBytes_to_UTF8(taskFile.fileBytes, byteIndex, textNumBytes, makeUniversal);
			byteIndex += textNumBytes;

			numTokens = 1;
		} else {
			// In text mode the whole line up to a '#' comment is the string, so names may contain
			// spaces.
			if (!nextTokenSet(1, true)) { return (false); }

			if (makeUniversal) { tokenArray[0] = uniText.convertToUniversal(tokenArray[0]); }
		}
		return (true);
	}
}
