/*
 * Tokenizes bracketed tag text held in a fileString and converts the current tag's value into
 * numbers, flags, vectors and matrices. readNextTag skips whitespace and # comment lines and sets
 * readTag, readTagString and readData for one tag; the readDataAs methods parse that readData, so
 * each must follow the readNextTag whose value it wants. A '[' raises readScopeLevel and a ']'
 * lowers it, which lets skipScopeOfTag jump past a nested block.
 */
package rendering.file;

import rendering.math.matrix3x3;
import rendering.math.matrix4x4;
import rendering.math.quat4;
import rendering.math.vector2;
import rendering.math.vector3;
import rendering.math.vector4;

public class fileReader {
	/**
	 * Masks for the low four bits, lowest first, used to unpack one hex digit into four flags.
	 */
	private static int[] kBitValue = { 0x1, 0x2, 0x4, 0x8 };
	/**
	 * Scratch buffer shared by the vector and quaternion readers, sized for their largest case of
	 * 4 values.
	 */
	private double[] reusableDoubleArray = new double[4];
	public int readTag = 0;
	public String readTagString = "";
	public String readData = "";
	public int readDataLength = 0;
	private int readIndexCurrent = 0;
	/**
	 * Offset where the last tag began, including its leading '['.
	 */
	private int readIndexOfTag = 0;
	/**
	 * Net count of '[' minus ']' since the last rewind or setReadPosition; an unmatched ']' can
	 * make it negative.
	 */
	private int readScopeLevel = 0;

	private boolean charEndsTag(char inChar) {
		if (inChar == '[' || inChar == ']') {
			return true;
		}
		if (Character.isWhitespace(inChar)) {
			return true;
		}
		return false;
	}

	/**
	 * Packs the first character into the high 16 bits and the second, if any, into the low 16
	 * bits: "ab" gives (0x61 << 16) | 0x62 = 0x00610062, and "a" stays 0x61.
	 */
	public static int tagToInt(String inTagName) {
		int theTag = inTagName.charAt(0);
		if (inTagName.length() > 1) {
			theTag = (theTag << 16) | inTagName.charAt(1);
		}
		return theTag;
	}

	/**
	 * Reverses tagToInt: the high half is emitted only when it is nonzero, so 0x00610062 gives
	 * "ab" and 0x61 gives "a".
	 */
	public static String newStringFromTag(int inTag) {
		String tagString = "";
		if ((0xFF_FF_00_00L & inTag) != 0) {
			tagString += (char) (inTag >> 16);
		}
		tagString += (char) (inTag & 0xFF_FF);
		return tagString;
	}

	/**
	 * Unlike rewind, this nulls the strings; with readDataLength at 0 the readDataAs methods
	 * return their defaults, and skipScopeOfTag checks for the null tag string.
	 */
	public void dispose (){
		readTag = 0;
		readTagString = null;
		readData = null;
		readDataLength = 0;
		readIndexCurrent = 0;
		readIndexOfTag = 0;
		readScopeLevel = 0;
	}

	public int getReadPosition(boolean inTagPos) {
		return (inTagPos) ? readIndexOfTag : readIndexCurrent;
	}

	/**
	 * The scope level restarts at 0, so scope counts after a seek are relative to the new
	 * position.
	 */
	public void setReadPosition(int inPos) {
		readIndexCurrent = inPos;
		readIndexOfTag = readIndexCurrent;
		readScopeLevel = 0;
	}

	public void rewind() {
		readTag = 0;
		readTagString = "";
		readData = "";
		readDataLength = 0;
		readIndexCurrent = 0;
		readIndexOfTag = 0;
		readScopeLevel = 0;
	}

	/**
	 * Acts only on one-character tags, which come from '[' or ']', and not on kIntEndTag. It keeps
	 * reading until readScopeLevel drops below its level at the call or the input ends. After "[a"
	 * at level 1, it stops on the ']' that brings the level back to 0, leaving that ']' as the
	 * current tag.
	 */
	public void skipScopeOfTag(fileString inFile) {
		if (readTagString != null) {
			if (readTagString.length() <= 1) {
				if (readTag != fileString.kIntEndTag) {
					int scopeStart = readScopeLevel;
					while (true) {
						if (readNextTag(inFile) != true) {
							break;
						}
						if (readScopeLevel < scopeStart) {
							break;
						}
					}
				}
			}
		}
	}

	public boolean readNextTag(fileString inFile) {
		boolean usesQuotes = false;
		boolean hasQuotes = false;
		if (inFile != null && inFile.getLength() > 0) {
			while (readIndexCurrent < inFile.getLength()) {
				char curChar = inFile.getChar(readIndexCurrent);
				if (Character.isWhitespace(curChar)) {
					readIndexCurrent++;
					continue;
				}
				break;
			}
			if (readIndexCurrent >= inFile.getLength()) {
				return false;
			}
			{
				char curChar = inFile.getChar(readIndexCurrent);
				// A '#' where a tag would start discards the rest of that line and retries, so a
				// comment cannot begin inside a value.
				if (curChar == '#') {
					while (readIndexCurrent < inFile.getLength() && inFile.getChar(readIndexCurrent) != '\n') {
						readIndexCurrent++;
					}
					return readNextTag(inFile);
				}
			}
			readIndexOfTag = readIndexCurrent;
			{
				char curChar = inFile.getChar(readIndexCurrent);
				// '[' takes exactly one following character as the tag, so "[ab 1" gives tag "a"
				// and value "b".
				if (curChar == '[') {
					readScopeLevel++;
					readIndexCurrent++;
					readTagString = inFile.subString(readIndexCurrent, 1);
					readTag = tagToInt(readTagString);
					readIndexCurrent++;
				} else if (curChar == ']') {
					readScopeLevel--;
					readTagString = inFile.subString(readIndexCurrent, 1);
					readTag = tagToInt(readTagString);
					readIndexCurrent++;
				} else {
					// A two-character tag cannot start on the last character, so reading ends with
					// false.
					if (readIndexCurrent == inFile.getLength() - 1) {
						return false;
					}
					readTagString = inFile.subString(readIndexCurrent, 2);
					readTag = tagToInt(readTagString);
					readIndexCurrent += 2;
				}
			}
			{
				// The value runs to the next whitespace or bracket, except inside double quotes;
				// the quotes are then stripped, so a quoted a b comes back as a b with its space.
				int readValueStart = readIndexCurrent;
				for (; readIndexCurrent < inFile.getLength(); readIndexCurrent++) {
					if (usesQuotes == false && charEndsTag(inFile.getChar(readIndexCurrent))) {
						break;
					}
					{
						if (inFile.getChar(readIndexCurrent) == '\"') {
							usesQuotes = (!usesQuotes);
							hasQuotes = true;
						}
					}
				}
				{
					readData = inFile.subString(readValueStart, (readIndexCurrent - readValueStart));
					if (hasQuotes) {
						readData = readData.replace("\"", "");
					}
					readDataLength = readData.length();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * An empty value gives inDefault; a parsed integer gives false only for 0.
	 */
	public boolean readDataAsBool(boolean inDefault) {
		if (readDataLength == 0) {
			return inDefault;
		}
		int result = 1;
		try {
			result = Integer.parseInt(readData);
		} catch (NumberFormatException e) {
			result = (inDefault) ? 0 : 1;
		}
		if (result == 0){
			return false;
		}else {
			return true;
		}
	}

	/**
	 * Both an empty value and unparsable text give inDefault.
	 */
	public int readDataAsInt(int inDefault) {
		if (readDataLength == 0) {
			return inDefault;
		}
		int result = inDefault;
		try {
			result = Integer.parseInt(readData);
		} catch (NumberFormatException e) {

		}
		return result;
	}

	public float readDataAsFloat(float inDefault) {
		if (readDataLength == 0) {
			return inDefault;
		}
		float result = inDefault;
		try {
			result = Float.parseFloat(readData);
		} catch (NumberFormatException e) {

		}
		return result;
	}

	public double readDataAsDouble(double inDefault) {
		if (readDataLength == 0) {
			return inDefault;
		}
		double result = inDefault;
		try {
			result = Double.parseDouble(readData);
		} catch (NumberFormatException e) {

		}
		return result;
	}

	public String newReadDataAsString(String inDefault) {
		if (readDataLength == 0) {
			return inDefault;
		}
		return readData;
	}

	/**
	 * Each character is an uppercase hex digit holding four flags, lowest bit first: "5" (0101)
	 * fills true, false, true, false. Lowercase and other characters count as 0. Returns the
	 * number of entries written, at most inArraySize.
	 */
	public int readDataAsBoolArray(boolean[] outArray, int inArraySize) {
		if (this.readDataLength == 0) {
			return 0;
		}
		int arrayIndex = 0;
		for (int i = 0; i < this.readDataLength; i++) {
			if (arrayIndex >= inArraySize) {
				break;
			}
			int hex = this.readData.charAt(i);
			if (hex >= '0' && hex <= '9') {
				hex -= '0';
			} else if (hex >= 'A' && hex <= 'F') {
				hex -= 'A';
				hex += 10;
			} else {
				hex = 0;
			}

			for (int x = 0; x < 4; x++) {
				if (arrayIndex >= inArraySize) {
					break;
				}
				outArray[arrayIndex++] = ((hex & kBitValue[x]) == kBitValue[x]) ? true : false;
			}
		}
		return arrayIndex;
	}

	/**
	 * Splits readData on whitespace and parses each token, storing 0 for a token that fails.
	 * Setting i to the token's end lets the loop's increment step over the delimiter. Returns the
	 * count written, capped at inArraySize, so "3 -1 7" fills three ints.
	 */
	public int readDataAsIntArray(int[] outArray, int inArraySize) {
		if (this.readDataLength == 0) {
			return 0;
		}
		int arrayIndex = 0;
		for (int i = 0; i < this.readDataLength; i++) {
			if (arrayIndex >= inArraySize) {
				break;
			}
			int substringIndexStart = i;
			for (substringIndexStart = i; substringIndexStart < this.readDataLength; substringIndexStart++) {
				if (Character.isWhitespace(this.readData.charAt(substringIndexStart))) {
					continue;
				}
				break;
			}
			int substringIndexEnd;
			for (substringIndexEnd = substringIndexStart; substringIndexEnd < this.readDataLength; substringIndexEnd++) {
				if (Character.isWhitespace(this.readData.charAt(substringIndexEnd))) {
					break;
				}
			}
			String data = this.readData.substring(substringIndexStart, substringIndexEnd);
			int result = 0;
			try {
				result = Integer.parseInt(data);
			} catch (NumberFormatException e) {

			}
			outArray[arrayIndex++] = result;
			i = substringIndexEnd;
		}
		return arrayIndex;
	}

	/**
	 * Splits tokens the same way as readDataAsIntArray but parses them with Float.parseFloat.
	 */
	public int readDataAsFloatArray(float[] outArray, int inArraySize) {
		if (this.readDataLength == 0) {
			return 0;
		}
		int arrayIndex = 0;
		for (int i = 0; i < this.readDataLength; i++) {
			if (arrayIndex >= inArraySize) {
				break;
			}
			int substringIndexStart;
			for (substringIndexStart = i; substringIndexStart < this.readDataLength; substringIndexStart++) {
				if (Character.isWhitespace(this.readData.charAt(substringIndexStart))) {
					continue;
				}
				break;
			}
			int substringIndexEnd;
			for (substringIndexEnd = substringIndexStart; substringIndexEnd < this.readDataLength; substringIndexEnd++) {
				if (Character.isWhitespace(this.readData.charAt(substringIndexEnd))) {
					break;
				}
			}
			String data = this.readData.substring(substringIndexStart, substringIndexEnd);
			float result = 0;
			try {
				result = Float.parseFloat(data);
			} catch (NumberFormatException e) {

			}
			outArray[arrayIndex++] = result;
			i = substringIndexEnd;
		}
		return arrayIndex;
	}

	public int readDataAsDoubleArray(double[] outArray, int inArraySize) {
		if (this.readDataLength == 0) {
			return 0;
		}
		int arrayIndex = 0;
		for (int i = 0; i < this.readDataLength; i++) {
			if (arrayIndex >= inArraySize) {
				break;
			}
			int substringIndexStart;
			for (substringIndexStart = i; substringIndexStart < this.readDataLength; substringIndexStart++) {
				if (Character.isWhitespace(this.readData.charAt(substringIndexStart))) {
					continue;
				}
				break;
			}
			int substringIndexEnd;
			for (substringIndexEnd = substringIndexStart; substringIndexEnd < this.readDataLength; substringIndexEnd++) {
				if (Character.isWhitespace(this.readData.charAt(substringIndexEnd))) {
					break;
				}
			}
			String data = this.readData.substring(substringIndexStart, substringIndexEnd);
			double result = 0;
			try {
				result = Double.parseDouble(data);
			} catch (NumberFormatException e) {

			}
			outArray[arrayIndex++] = result;
			i = substringIndexEnd;
		}
		return arrayIndex;
	}

	/**
	 * Parses up to two values into the shared scratch array, then copies them into outVector.
	 */
	public void readDataAsVector2(vector2 outVector) {
		readDataAsDoubleArray(reusableDoubleArray, 2);
		outVector.x = reusableDoubleArray[0];
		outVector.y = reusableDoubleArray[1];
	}

	public void readDataAsVector3(vector3 outVector) {
		readDataAsDoubleArray(reusableDoubleArray, 3);
		outVector.x = reusableDoubleArray[0];
		outVector.y = reusableDoubleArray[1];
		outVector.z = reusableDoubleArray[2];
	}

	public void readDataAsVector4(vector4 outVector) {
		readDataAsDoubleArray(reusableDoubleArray, 4);
		outVector.x = reusableDoubleArray[0];
		outVector.y = reusableDoubleArray[1];
		outVector.z = reusableDoubleArray[2];
		outVector.w = reusableDoubleArray[3];
	}

	public void readDataAsQuat4(quat4 outQuat) {
		readDataAsDoubleArray(reusableDoubleArray, 4);
		outQuat.x = reusableDoubleArray[0];
		outQuat.y = reusableDoubleArray[1];
		outQuat.z = reusableDoubleArray[2];
		outQuat.w = reusableDoubleArray[3];
	}

	/**
	 * Parses up to 9 values straight into outMatrix.matrix, in the order they appear in the text.
	 */
	public void readDataAsMatrix3(matrix3x3 outMatrix) {
		readDataAsDoubleArray(outMatrix.matrix, 9);
	}

	public void readDataAsMatrix4(matrix4x4 outMatrix) {
		readDataAsDoubleArray(outMatrix.matrix, 16);
	}

}
