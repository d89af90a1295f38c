/*
 * Builds and reads back a tagged text format in memory. Each write emits an optional header
 * character, a one- or two-character tag packed into an int, and then a value. Bools and ints are
 * written as decimals. Floats and doubles are optionally rounded and written as integers when
 * whole. Arrays become quoted space-separated lists, and flag arrays become hex digits. Writes
 * append to a pending StringBuilder, and each read, search, insert, checksum or copy out first
 * calls dumpBuilder to fold that text into the committed string, so it sees every earlier write.
 * Static helpers convert tags to and from strings and round numbers, and content moves to and from
 * a myFile through its fileText field.
 */
package rendering.file;

import rendering.math.matrix3x3;
import rendering.math.matrix4x4;
import rendering.math.quat4;
import rendering.math.vector2;
import rendering.math.vector3;
import rendering.math.vector4;
import rendering.platform.myFile;

public class fileString
{
	/**
	 * Marker characters of the format. As a header, kCharNull means write no header and
	 * kCharNewLine means write a CR-LF pair.
	 */
	public static final char kCharNull = '\0';
	public static final char kCharNewLine = '\n';
	public static final char kCharTab = '\t';
	public static final char kCharCommentTag = '#';
	public static final char kCharStartTag = '[';
	public static final char kCharEndTag = ']';
	public static final char kCharSpace = ' ';
	/**
	 * Tag value of the single-character end marker: the plain char code of ']', since tagToInt
	 * stores a one-character string without shifting.
	 */
	public static int kIntEndTag = tagToInt("]");

	/**
	 * Bit weights for the first to fourth flag of a group in writeTagWithBoolArray, so the first
	 * flag of each group is the lowest bit.
	 */
	private static int kBitValue[] =
	{
		1, 2, 4, 8
	};

	/**
	 * Digit characters indexed by a packed group value from 0 to 15 when writing flags.
	 */
	private static char kHexChar[] =
	{
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	/**
	 * Sixteen entries XORed into the checksum, one picked by the low four bits of the unmixed
	 * result.
	 */
	private static int kMixItUp[] =
	{
		52935, 27784, 87874, 22569, 7547, 49953, 37110, 63889, 16007, 95451, 14558, 55013, 38841, 8446, 82203, 10189
	};

	/**
	 * Per-instance scratch buffer that the vector and quaternion writers fill before calling
	 * writeTagWithDoubleArray; each such call overwrites its first two to four slots.
	 */
	private double reusableDoubleArray[] = new double[4];

	/**
	 * Committed text. Builder-path writes do not reach it until dumpBuilder runs; dispose sets it
	 * to null.
	 */
	private String theString = "";
	/**
	 * Text appended since the last flush, or null when nothing is pending; the first write after a
	 * flush creates it.
	 */
	private StringBuilder theBuilder = null;
	/**
	 * Chooses appending through theBuilder over concatenating straight onto theString; it starts
	 * true and nothing here changes it.
	 */
	private boolean useBuilder = true;

	/**
	 * Moves pending builder text onto the end of theString and drops the builder, so later writes
	 * start a fresh one. A null or empty theString is replaced outright, which lets writes made
	 * after dispose produce text again.
	 */
	private void dumpBuilder()
	{
		if(useBuilder)
		{
			if(theBuilder != null)
			{
				if(theString == null || theString.length() == 0)
				{
					theString = theBuilder.toString();
				}
				else
				{
					theString += theBuilder.toString();
				}
				theBuilder = null;
			}
		}
	}

	/**
	 * True for either bracket marker or any whitespace character.
	 */
	private boolean charEndsTag(char t)
	{
		if(t == kCharStartTag || t == kCharEndTag)
		{
			return(true);
		}
		if(Character.isWhitespace(t))
		{
			return(true);
		}
		return(false);
	}

	/**
	 * Packs the first character into the high 16 bits and the second into the low 16, ignoring any
	 * further characters; a single character is stored unshifted. For "AB" the result is ('A' <<
	 * 16) | 'B'. An empty string makes charAt throw.
	 */
	public static int tagToInt(String theInput)
	{
		int theResult;

		if(theInput.length() > 1)
		{
			theResult = (((int)theInput.charAt(0)) << 16);
			theResult = (theResult | ((int)theInput.charAt(1)));
		}
		else
		{
			theResult = (int)theInput.charAt(0);
		}
		return(theResult);
	}

	/**
	 * Inverse of tagToInt: a nonzero high half yields two characters, high one first, otherwise
	 * one character. A two-character tag whose first character is NUL therefore comes back as one
	 * character.
	 */
	public static String newStringFromTag(int theTag)
	{
		String theResult;

		if((theTag & 0xFFFF0000) != 0)
		{
			theResult = Character.toString((char)(theTag >> 16));
			theResult += ((char)(theTag & 0x0000FFFF));
		}
		else
		{
			theResult = Character.toString((char)(theTag & 0x0000FFFF));
		}
		return(theResult);
	}

	/**
	 * Rounds half away from zero to theDigits decimals by scaling by ten to that power, truncating
	 * through an int and dividing back. For 3.14159 and 2 digits the divider becomes 100, 314.159
	 * + 0.5 truncates to 314, giving 3.14. With zero or fewer digits it rounds to a whole number,
	 * so -2.5 gives -3.
	 */
	public static double roundDouble(double theValue, int theDigits)
	{
		int theDivider;
		double theExtra;

		if(theDigits <= 0)
		{
			return ((int)(theValue + ((theValue < 0.0) ? -0.5 : 0.5)));
		}

		// The divider starts at 10 for one digit, so the loop adds one factor of ten for each
		// digit beyond the first.
		theDigits--;
		theDivider = 10;
		while(theDigits > 0)
		{
			theDivider *= 10;
			theDigits--;
		}

		theExtra = (double)theDivider;
		theExtra = (double)((int)(theValue * theExtra + ((theValue < 0.0) ? -0.5 : 0.5))) / theExtra;
		return(theExtra);
	}

	/**
	 * Shortens a decimal string to theDigits places by cutting, not rounding. "12.345" with 2
	 * becomes "12.34"; with 0, "12.5" becomes "12" and ".5" becomes "0". Strings in exponent form,
	 * without a point, already short enough, or given negative theDigits come back unchanged.
	 */
	public static String newRoundString(String theInput, int theDigits)
	{
		if(theDigits >= 0 && !theInput.contains("e") && !theInput.contains("E"))
		{
			// Index just past the point, or 0 when there is no point, which makes both branches
			// below fall through.
			int theDecimalPoint = theInput.indexOf('.') + 1;
			if(theDigits == 0)
			{
				if(theDecimalPoint == 1)
				{
					return ("0");
				}
				else if(theDecimalPoint > 0)
				{
					return (theInput.substring(0, theDecimalPoint - 1));
				}
			}
			else if(theDecimalPoint > 0 && theInput.length() > theDecimalPoint + theDigits)
			{
				return (theInput.substring(0, theDecimalPoint + theDigits));
			}
		}
		return(theInput);
	}

	/**
	 * After dispose, getLength and getWritePosition report 0, but getChar, indexOf, insert and
	 * subString need text written or set again first.
	 */
	public void dispose()
	{
		theBuilder = null;
		theString = null;
	}

	/**
	 * Unlike dispose, leaves an empty committed string, so every read works on empty text.
	 */
	public void reset()
	{
		theBuilder = null;
		theString = "";
	}

	public void flush()
	{
		dumpBuilder();
	}

	/**
	 * Flushes first, so the length counts pending writes too.
	 */
	public int getLength()
	{
		dumpBuilder();
		if(theString == null)
		{
			return(0);
		}
		return(theString.length());
	}

	/**
	 * Same value as getLength: writes only append, so the next write lands at the end of the
	 * flushed text.
	 */
	public int getWritePosition()
	{
		dumpBuilder();
		if(theString == null)
		{
			return(0);
		}
		return(theString.length());
	}

	/**
	 * Flushes so the index can reach text written since the last read; an index past the end
	 * throws.
	 */
	public char getChar(int theIndex)
	{
		dumpBuilder();
		return(theString.charAt(theIndex));
	}

	public String getFullData()
	{
		dumpBuilder();
		return(theString);
	}

	/**
	 * Replaces all content; any pending builder text is discarded, not merged.
	 */
	public void setFullData(String theStr)
	{
		theBuilder = null;
		theString = theStr;
	}

	public int indexOf(String theSearchString)
	{
		dumpBuilder();
		return(theString.indexOf(theSearchString));
	}

	/**
	 * Finds theSearchString at or after theStartIndex but accepts the match only if it starts
	 * before theStartIndex + theStartWindow. With start 10 and window 5, a match at 14 is returned
	 * and one at 15 gives -1; no match also gives -1.
	 */
	public int indexOf(String theSearchString, int theStartIndex, int theStartWindow)
	{
		dumpBuilder();
		int theValue = theString.indexOf(theSearchString, theStartIndex);
		if(theValue >= theStartIndex + theStartWindow)
		{
			return(-1);
		}
		return(theValue);
	}

	/**
	 * Flushing first makes theOffset count from the start of all text written so far, pending
	 * writes included.
	 */
	public void insert(int theOffset, String theInsert)
	{
		dumpBuilder();
		theString = theString.substring(0, theOffset) + theInsert + theString.substring(theOffset);
	}

	/**
	 * Takes theCount characters from theStart; the whole range must lie within the flushed text.
	 */
	public String subString(int theStart, int theCount)
	{
		dumpBuilder();
		return(theString.substring(theStart, theStart + theCount));
	}

	public String subString(int theStart)
	{
		dumpBuilder();
		return(theString.substring(theStart));
	}

	/**
	 * Writes the same CR-LF pair that a kCharNewLine header produces.
	 */
	public void writeCR()
	{
		if(useBuilder)
		{
			if(theBuilder == null)
			{
				theBuilder = new StringBuilder();
			}
			theBuilder.append("\r\n");
		}
		else
		{
			theString += "\r\n";
		}
	}

	public void writeChar(char theChar)
	{
		if(useBuilder)
		{
			if(theBuilder == null)
			{
				theBuilder = new StringBuilder();
			}
			theBuilder.append(theChar);
		}
		else
		{
			theString += theChar;
		}
	}

	public void writeString(String theString)
	{
		if(useBuilder)
		{
			if(theBuilder == null)
			{
				theBuilder = new StringBuilder();
			}
			theBuilder.append(theString);
		}
		else
		{
			this.theString += theString;
		}
	}

	public void writeEndTag()
	{
		if(useBuilder)
		{
			if(theBuilder == null)
			{
				theBuilder = new StringBuilder();
			}
			theBuilder.append(kCharEndTag);
		}
		else
		{
			theString += "]";
		}
	}

	/**
	 * Writes the header and tag with no value. With header ' ' and the tag of "AB", " AB" is
	 * appended; with kCharNull, just "AB".
	 */
	public void writeTag(int theTag, char theHeaderChar)
	{
		String theHeader;

		//> NewLine denotes a CR-LF
		if(theHeaderChar == fileString.kCharNull)
		{
			theHeader = "";
		}
		else if(theHeaderChar == fileString.kCharNewLine)
		{
			theHeader = "\r\n";
		}
		else
		{
			theHeader = Character.toString(theHeaderChar);
		}

		//> 4-byte first
		if((theTag & 0xFFFF0000) != 0)
		{
			theHeader += (char)(theTag >> 16);
		}
		// The low half is always written, so a tag of zero still emits a NUL character.
		theHeader += (char)(theTag & 0x0000FFFF);

		if(useBuilder)
		{
			if(theBuilder == null)
			{
				theBuilder = new StringBuilder();
			}
			theBuilder.append(theHeader);
		}
		else
		{
			theString += theHeader;
		}
	}

	/**
	 * Writes the tag followed by 1 for true or 0 for false.
	 */
	public void writeTagWithBool(int theTag, boolean theValue, char theHeaderChar)
	{
		String theHeader;

		//> NewLine denotes a CR-LF
		if(theHeaderChar == fileString.kCharNull)
		{
			theHeader = "";
		}
		else if(theHeaderChar == fileString.kCharNewLine)
		{
			theHeader = "\r\n";
		}
		else
		{
			theHeader = Character.toString(theHeaderChar);
		}

		//> 4-byte first
		if((theTag & 0xFFFF0000) != 0)
		{
			theHeader += (char)(theTag >> 16);
		}
		theHeader += (char)(theTag & 0x0000FFFF);

		if(useBuilder)
		{
			if(theBuilder == null)
			{
				theBuilder = new StringBuilder();
			}
			theBuilder.append(theHeader + Integer.toString((theValue) ? 1 : 0));
		}
		else
		{
			theString += theHeader + Integer.toString((theValue) ? 1 : 0);
		}
	}

	/**
	 * Writes the tag followed by the decimal value, with a leading minus sign for negatives.
	 */
	public void writeTagWithInt(int theTag, int theValue, char theHeaderChar)
	{
		String theHeader;

		//> NewLine denotes a CR-LF
		if(theHeaderChar == fileString.kCharNull)
		{
			theHeader = "";
		}
		else if(theHeaderChar == fileString.kCharNewLine)
		{
			theHeader = "\r\n";
		}
		else
		{
			theHeader = Character.toString(theHeaderChar);
		}

		//> 4-byte first
		if((theTag & 0xFFFF0000) != 0)
		{
			theHeader += (char)(theTag >> 16);
		}
		theHeader += (char)(theTag & 0x0000FFFF);

		if(useBuilder)
		{
			if(theBuilder == null)
			{
				theBuilder = new StringBuilder();
			}
			theBuilder.append(theHeader + Integer.toString(theValue));
		}
		else
		{
			theString += theHeader + Integer.toString(theValue);
		}
	}

	/**
	 * Optionally rounds with roundFloat, then sends whole values to writeTagWithInt so no ".0"
	 * appears. With 1 round digit, 1.96 scales to 19.6 and rounds to 20, giving 2.0, which is
	 * written as "2". A negative theRoundDigits skips rounding.
	 */
	public void writeTagWithFloat(int theTag, float theValue, char theHeaderChar, int theRoundDigits)
	{
		String theHeader;

		if(theRoundDigits >= 0)
		{
			theValue = roundFloat(theValue, theRoundDigits);
		}

		if((int)theValue == theValue)
		{
			this.writeTagWithInt(theTag, (int)theValue, theHeaderChar);
			return;
		}

		//> NewLine denotes a CR-LF
		if(theHeaderChar == fileString.kCharNull)
		{
			theHeader = "";
		}
		else if(theHeaderChar == fileString.kCharNewLine)
		{
			theHeader = "\r\n";
		}
		else
		{
			theHeader = Character.toString(theHeaderChar);
		}

		//> 4-byte first
		if((theTag & 0xFFFF0000) != 0)
		{
			theHeader += (char)(theTag >> 16);
		}
		theHeader += (char)(theTag & 0x0000FFFF);

		if(useBuilder)
		{
			if(theBuilder == null)
			{
				theBuilder = new StringBuilder();
			}
			theBuilder.append(theHeader + Float.toString(theValue));
		}
		else
		{
			theString += theHeader + Float.toString(theValue);
		}
	}

	/**
	 * Shorthand with rounding turned off.
	 */
	public void writeTagWithFloat(int theTag, float theValue, char theHeaderChar)
	{
		this.writeTagWithFloat(theTag, theValue, theHeaderChar, -1);
	}

	/**
	 * Double counterpart of the float writer: roundDouble runs first when theRoundDigits is 0 or
	 * more. Whole values then go through writeTagWithInt and the rest through Double.toString.
	 */
	public void writeTagWithDouble(int theTag, double theValue, char theHeaderChar, int theRoundDigits)
	{
		String theHeader;

		if(theRoundDigits >= 0)
		{
			theValue = roundDouble(theValue, theRoundDigits);
		}

		if((int)theValue == theValue)
		{
			this.writeTagWithInt(theTag, (int)theValue, theHeaderChar);
			return;
		}

		//> NewLine denotes a CR-LF
		if(theHeaderChar == fileString.kCharNull)
		{
			theHeader = "";
		}
		else if(theHeaderChar == fileString.kCharNewLine)
		{
			theHeader = "\r\n";
		}
		else
		{
			theHeader = Character.toString(theHeaderChar);
		}

		//> 4-byte first
		if((theTag & 0xFFFF0000) != 0)
		{
			theHeader += (char)(theTag >> 16);
		}
		theHeader += (char)(theTag & 0x0000FFFF);

		if(useBuilder)
		{
			if(theBuilder == null)
			{
				theBuilder = new StringBuilder();
			}
			theBuilder.append(theHeader + Double.toString(theValue));
		}
		else
		{
			theString += theHeader + Double.toString(theValue);
		}
	}

	public void writeTagWithDouble(int theTag, double theValue, char theHeaderChar)
	{
		this.writeTagWithDouble(theTag, theValue, theHeaderChar, -1);
	}

	/**
	 * Appends the value text directly after the tag, without quotes or escaping.
	 */
	public void writeTagWithString(int theTag, String theString, char theHeaderChar)
	{
		String theHeader;

		//> NewLine denotes a CR-LF
		if(theHeaderChar == fileString.kCharNull)
		{
			theHeader = "";
		}
		else if(theHeaderChar == fileString.kCharNewLine)
		{
			theHeader = "\r\n";
		}
		else
		{
			theHeader = Character.toString(theHeaderChar);
		}

		//> 4-byte first
		if((theTag & 0xFFFF0000) != 0)
		{
			theHeader += (char)(theTag >> 16);
		}
		theHeader += (char)(theTag & 0x0000FFFF);

		if(useBuilder)
		{
			if(theBuilder == null)
			{
				theBuilder = new StringBuilder();
			}
			theBuilder.append((theHeader + theString));
		}
		else
		{
			this.theString += theHeader + theString;
		}
	}

	//> Array writes
	public void writeTagWithBoolArray(int theTag, boolean theArray[], int theNum, char theHeaderChar)
	{
		String theHeader;
		int theIndex;
		int theSection;
		int theIterator;

		//> NewLine denotes a CR-LF
		if(theHeaderChar == fileString.kCharNull)
		{
			theHeader = "";
		}
		else if(theHeaderChar == fileString.kCharNewLine)
		{
			theHeader = "\r\n";
		}
		else
		{
			theHeader = Character.toString(theHeaderChar);
		}

		//> 4-byte first
		if((theTag & 0xFFFF0000) != 0)
		{
			theHeader += (char)(theTag >> 16);
		}
		theHeader += (char)(theTag & 0x0000FFFF);

		//> Pack each group of four flags into one hex digit
		theIndex = 0;
		// Each pass packs up to four flags into one hex digit, the first flag having bit value 1.
		// true, false, true, true gives 1+4+8 = 13, written 'D'. Five flags give two digits, the
		// second from the lone fifth flag. A theNum of 0 writes the tag alone, and no quotes
		// surround the digits.
		while(theIndex < theNum)
		{
			theSection = 0;
			for(theIterator = 0; theIterator < 4 && theIndex < theNum; theIterator++, theIndex++)
			{
				if(theArray[theIndex])
				{
					theSection += kBitValue[theIterator];
				}
			}
			theHeader += kHexChar[theSection];
		}

		if(useBuilder)
		{
			if(theBuilder == null)
			{
				theBuilder = new StringBuilder();
			}
			theBuilder.append(theHeader);
		}
		else
		{
			theString += theHeader;
		}
	}

	/**
	 * Writes the first theNum values as a quoted, space-separated list, so 1, 2, 3 give tag"1 2
	 * 3"; a theNum of 0 gives an empty pair of quotes.
	 */
	public void writeTagWithIntArray(int theTag, int theArray[], int theNum, char theHeaderChar)
	{
		String theHeader;
		int theIterator;

		//> NewLine denotes a CR-LF
		if(theHeaderChar == fileString.kCharNull)
		{
			theHeader = "";
		}
		else if(theHeaderChar == fileString.kCharNewLine)
		{
			theHeader = "\r\n";
		}
		else
		{
			theHeader = Character.toString(theHeaderChar);
		}

		if((theTag & 0xFFFF0000) != 0)
		{
			theHeader += (char)(theTag >> 16);
		}
		theHeader += (char)(theTag & 0x0000FFFF);

		if(useBuilder)
		{
			if(theBuilder == null)
			{
				theBuilder = new StringBuilder();
			}
			theBuilder.append(theHeader);

			//> Multiple numbers are enclosed in quotes
			theBuilder.append('"');

			for(theIterator = 0; theIterator < theNum; theIterator++)
			{
				theBuilder.append(Integer.toString(theArray[theIterator]));
				// No space follows the last value, so the closing quote comes right after it.
				if(theIterator < theNum - 1)
				{
					theBuilder.append(' ');
				}
			}
			theBuilder.append('"');
		}
		else
		{
			theHeader += "\"";
			for(theIterator = 0; theIterator < theNum; theIterator++)
			{
				theHeader += Integer.toString(theArray[theIterator]);
				if(theIterator < theNum - 1)
				{
					// On the concatenation path, once the working string reaches 4096 characters
					// it moves onto theString with its separating space and restarts empty, which
					// keeps the string being extended short.
					if(theHeader.length() >= 4096)
					{
						theString += theHeader + " ";
						theHeader = "";
					}
					else
					{
						theHeader += " ";
					}
				}
			}
			theHeader += "\"";
			theString += theHeader;
		}
	}

	/**
	 * Like writeTagWithIntArray, but each value is optionally rounded with roundFloat and whole
	 * values are written as integers, so 1.0 and 2.5 give "1 2.5".
	 */
	public void writeTagWithFloatArray(int theTag, float theArray[], int theNum, char theHeaderChar, int theRoundDigits)
	{
		String theHeader;
		int theIterator;
		float theValue;

		//> NewLine denotes a CR-LF
		if(theHeaderChar == fileString.kCharNull)
		{
			theHeader = "";
		}
		else if(theHeaderChar == fileString.kCharNewLine)
		{
			theHeader = "\r\n";
		}
		else
		{
			theHeader = Character.toString(theHeaderChar);
		}

		//> 4-byte first
		if((theTag & 0xFFFF0000) != 0)
		{
			theHeader += (char)(theTag >> 16);
		}
		theHeader += (char)(theTag & 0x0000FFFF);

		if(useBuilder)
		{
			if(theBuilder == null)
			{
				theBuilder = new StringBuilder();
			}
			theBuilder.append(theHeader);

			theBuilder.append('"');

			for(theIterator = 0; theIterator < theNum; theIterator++)
			{
				if(theRoundDigits >= 0)
				{
					theValue = roundFloat(theArray[theIterator], theRoundDigits);
				}
				else
				{
					theValue = theArray[theIterator];
				}

				if((int)theValue == theValue)
				{
					theBuilder.append(Integer.toString((int)theValue));
				}
				else
				{
					theBuilder.append(Float.toString(theValue));
				}

				if(theIterator < theNum - 1)
				{
					theBuilder.append(' ');
				}
			}
			theBuilder.append('"');
		}
		else
		{
			theHeader += "\"";
			for(theIterator = 0; theIterator < theNum; theIterator++)
			{
				if(theRoundDigits >= 0)
				{
					theValue = roundFloat(theArray[theIterator], theRoundDigits);
				}
				else
				{
					theValue = theArray[theIterator];
				}

				if((int)theValue == theValue)
				{
					theHeader += Integer.toString((int)theValue);
				}
				else
				{
					theHeader += Float.toString(theValue);
				}

				if(theIterator < theNum - 1)
				{
					if(theHeader.length() >= 4096)
					{
						theString += theHeader + " ";
						theHeader = "";
					}
					else
					{
						theHeader += " ";
					}
				}
			}
			theHeader += "\"";
			theString += theHeader;
		}
	}

	/**
	 * Double version of the float array writer, rounding with roundDouble; the vector, quaternion
	 * and matrix writers all end here.
	 */
	public void writeTagWithDoubleArray(int theTag, double theArray[], int theNum, char theHeaderChar, int theRoundDigits)
	{
		String theHeader;
		int theIterator;
		double theValue;

		//> NewLine denotes a CR-LF
		if(theHeaderChar == fileString.kCharNull)
		{
			theHeader = "";
		}
		else if(theHeaderChar == fileString.kCharNewLine)
		{
			theHeader = "\r\n";
		}
		else
		{
			theHeader = Character.toString(theHeaderChar);
		}

		//> 4-byte first
		if((theTag & 0xFFFF0000) != 0)
		{
			theHeader += (char)(theTag >> 16);
		}
		theHeader += (char)(theTag & 0x0000FFFF);

		if(useBuilder)
		{
			if(theBuilder == null)
			{
				theBuilder = new StringBuilder();
			}
			theBuilder.append(theHeader);

			theBuilder.append('"');

			for(theIterator = 0; theIterator < theNum; theIterator++)
			{
				if(theRoundDigits >= 0)
				{
					theValue = fileString.roundDouble(theArray[theIterator], theRoundDigits);
				}
				else
				{
					theValue = theArray[theIterator];
				}

				if((int)theValue == theValue)
				{
					theBuilder.append(Integer.toString((int)theValue));
				}
				else
				{
					theBuilder.append(Double.toString(theValue));
				}

				if(theIterator < theNum - 1)
				{
					theBuilder.append(' ');
				}
			}
			theBuilder.append('"');
		}
		else
		{
			theHeader += "\"";
			for(theIterator = 0; theIterator < theNum; theIterator++)
			{
				if(theRoundDigits >= 0)
				{
					theValue = fileString.roundDouble(theArray[theIterator], theRoundDigits);
				}
				else
				{
					theValue = theArray[theIterator];
				}

				if((int)theValue == theValue)
				{
					theHeader += Integer.toString((int)theValue);
				}
				else
				{
					theHeader += Double.toString(theValue);
				}

				if(theIterator < theNum - 1)
				{
					if(theHeader.length() >= 4096)
					{
						theString += theHeader + " ";
						theHeader = "";
					}
					else
					{
						theHeader += " ";
					}
				}
			}
			theHeader += "\"";
			theString += theHeader;
		}
	}

	/**
	 * Copies x and y into the scratch buffer and writes them as a two-value quoted list.
	 */
	public void writeTagWithVector2(int theTag, vector2 theVector2, char theHeaderChar, int theRoundDigits)
	{
		reusableDoubleArray[0] = theVector2.x;
		reusableDoubleArray[1] = theVector2.y;
		this.writeTagWithDoubleArray(theTag, this.reusableDoubleArray, 2, theHeaderChar, theRoundDigits);
	}

	public void writeTagWithVector3(int theTag, vector3 theVector3, char theHeaderChar, int theRoundDigits)
	{
		reusableDoubleArray[0] = theVector3.x;
		reusableDoubleArray[1] = theVector3.y;
		reusableDoubleArray[2] = theVector3.z;
		this.writeTagWithDoubleArray(theTag, this.reusableDoubleArray, 3, theHeaderChar, theRoundDigits);
	}

	public void writeTagWithVector4(int theTag, vector4 theVector4, char theHeaderChar, int theRoundDigits)
	{
		reusableDoubleArray[0] = theVector4.x;
		reusableDoubleArray[1] = theVector4.y;
		reusableDoubleArray[2] = theVector4.z;
		reusableDoubleArray[3] = theVector4.w;
		this.writeTagWithDoubleArray(theTag, this.reusableDoubleArray, 4, theHeaderChar, theRoundDigits);
	}

	/**
	 * Written in x, y, z, w order, the same layout as writeTagWithVector4.
	 */
	public void writeTagWithQuat4(int theTag, quat4 theQuat4, char theHeaderChar, int theRoundDigits)
	{
		reusableDoubleArray[0] = theQuat4.x;
		reusableDoubleArray[1] = theQuat4.y;
		reusableDoubleArray[2] = theQuat4.z;
		reusableDoubleArray[3] = theQuat4.w;
		this.writeTagWithDoubleArray(theTag, this.reusableDoubleArray, 4, theHeaderChar, theRoundDigits);
	}

	/**
	 * Passes the matrix array itself, writing its first nine entries in stored order.
	 */
	public void writeTagWithMatrix3(int theTag, matrix3x3 theMatrix3, char theHeaderChar, int theRoundDigits)
	{
		this.writeTagWithDoubleArray(theTag, theMatrix3.matrix, 9, theHeaderChar, theRoundDigits);
	}

	/**
	 * Likewise writes the first sixteen entries of the 4x4 matrix array in stored order.
	 */
	public void writeTagWithMatrix4(int theTag, matrix4x4 theMatrix4, char theHeaderChar, int theRoundDigits)
	{
		this.writeTagWithDoubleArray(theTag, theMatrix4.matrix, 16, theHeaderChar, theRoundDigits);
	}

	//> Checksum obtaining
	public int obtainChecksum(int theCheckStart, int theCheckEnd, String theStringXtra)
	{
		// Hashes the non-whitespace characters from theCheckStart up to but not including
		// theCheckEnd, then those of theStringXtra, so spacing and line breaks do not change the
		// result. The start is clamped up to 0 and the end down to the text length.
		int theIndex;
		int theResult;
		int theFront, theBack;
		boolean theCycle;

		dumpBuilder();
		if(theCheckStart < 0)
		{
			theCheckStart = 0;
		}

		if(theCheckEnd > theString.length())
		{
			theCheckEnd = theString.length();
		}

		theFront = 0;
		theBack = 0;
		theCycle = false;

		//> Note that we dont include any whitespaces
		for(theIndex = theCheckStart; theIndex < theCheckEnd; theIndex++)
		{
			if(Character.isWhitespace(theString.charAt(theIndex)) == false)
			{
				if(theCycle)
				{
					theBack = theBack ^ ((int)(theString.charAt(theIndex)));
				}
				else
				{
					theFront = theFront ^ ((int)(theString.charAt(theIndex)));
				}
				// Alternates kept characters between the two XOR accumulators. The flag carries
				// into theStringXtra, so the alternation continues across both strings.
				theCycle = theCycle == false;
			}
		}

		//> Include any extra string
		if(theStringXtra != null && theStringXtra.length() > 0)
		{
			for(theIndex = 0; theIndex < theStringXtra.length(); theIndex++)
			{
				if(Character.isWhitespace(theStringXtra.charAt(theIndex)) == false)
				{
					if(theCycle)
					{
						theBack = theBack ^ ((int)(theStringXtra.charAt(theIndex)));
					}
					else
					{
						theFront = theFront ^ ((int)(theStringXtra.charAt(theIndex)));
					}
					theCycle = theCycle == false;
				}
			}
		}

		//> Mix up the end result
		theResult = (theBack << 8) | theFront;
		// For "AB", front is 'A' and back is 'B', giving ('B' << 8) | 'A' = 16961. Its low four
		// bits are 1, so kMixItUp[1] is XORed in.
		return(theResult ^ kMixItUp[theResult & 0x0000000F]);
	}

	/**
	 * Takes the file's text as the new content and drops pending writes.
	 */
	public void copyFromFile(myFile theFile)
	{
		theBuilder = null;
		theString = theFile.fileText;
	}

	/**
	 * Flushes first so the file receives every write made so far.
	 */
	public void copyToFile(myFile theFile)
	{
		dumpBuilder();
		theFile.fileText = theString;
	}

	/**
	 * Float twin of roundDouble with the same half-away-from-zero rule. For 1.26f and 1 digit,
	 * 12.6 + 0.5 truncates to 13, returning 1.3f.
	 */
	public static float roundFloat(float theValue, int theDigits)
	{
		int theDivider;
		float theExtra;

		if(theDigits <= 0)
		{
			return ((int)(theValue + ((theValue < 0.0f) ? -0.5f : 0.5f)));
		}

		theDigits--;
		theDivider = 10;
		while(theDigits > 0)
		{
			theDivider *= 10;
			theDigits--;
		}

		theExtra = (float)theDivider;
		theExtra = (float)((int)(theValue * theExtra + ((theValue < 0.0f) ? -0.5f : 0.5f))) / theExtra;
		return(theExtra);
	}
}
