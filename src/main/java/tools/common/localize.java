package tools.common;

import java.util.HashMap;

import rendering.file.fileReader;
import rendering.file.fileString;

// A string table for one language, read from a local/*.local.txt file in the
// tagged text format of fileReader. The file holds one scope per key, the key
// being the English text; inside it one 2-letter tag per language holds the
// text for that language, and a [r scope named after a region holds the text
// for a language in that region only:
//
//   [k"New Game" fr"Nouvelle partie" de"Neues Spiel"]
//   [k"Color" fr"Couleur" [rGB en"Colour"] [rCA fr"Couleur (CA)"]]
//
// The text is quoted (it may span lines, but may not hold a quote). translate
// gives the region's text first, then the language's, then the English (en)
// one, then the key itself; a key such as "TEXT" (textBox.setTextViaFile) is
// not English itself, so its en text stands for a language it lacks.

public class localize
{
	/**
	 * Tags are compared as the ints tagToInt makes from them.
	 */
	private static int kTagKey = fileString.tagToInt("k");
	private static int kTagRegion = fileString.tagToInt("r");

	public boolean noDataSetYet;

	private fileString dataFile = null;
	private String language = null;
	private String region = null;
	private HashMap<String, String> table = new HashMap<String, String>();

	// reads the tags of a key (or region) scope up to its end and returns the
	// text found for the language, the region's own text taking precedence
	private String readScope(fileReader reader, boolean isKeyScope)
	{
		String text = null;
		String regionText = null;
		String englishText = null;

		// The loop ends at the end tag of the current scope, or at the end of the data.
		while (reader.readNextTag(dataFile) && (reader.readTag != fileString.kIntEndTag))
		{
			if (isKeyScope && (reader.readTag == kTagRegion))
			{
				// This is compared first, because reading the nested scope moves the reader on and
				// replaces readData.
				boolean isOurRegion = reader.readData.equals(region);
				// A region scope is read in full even for another region, so its tags are never
				// taken as the key's. Read as a non-key scope, it takes no en text and no nested
				// region.
				String found = readScope(reader, false);
				if (isOurRegion && (found != null)) regionText = found;
			}
			else if (reader.readTagString.equals(language))
				text = reader.readData;
			else if (isKeyScope && reader.readTagString.equals("en"))
				englishText = reader.readData;
			else
				reader.skipScopeOfTag(dataFile);
		}
		// The English text is used only when the language has none.
		if (text == null) text = englishText;
		return (regionText != null) ? regionText : text;
	}

	private void buildTable()
	{
		table.clear();
		if ((dataFile == null) || (language == null)) return;

		fileReader reader = new fileReader();
		while (reader.readNextTag(dataFile))
		{
			if (reader.readTag == kTagKey)
			{
				String key = reader.readData;
				String text = readScope(reader, true);
				// A key with neither the language nor en stays out of the table, so translate
				// gives back the key.
				if (text != null) table.put(key, text);
			}
			else
				reader.skipScopeOfTag(dataFile);
		}
		reader.dispose();
	}

	public localize(fileString data)
	{
		setDataFile(data);
	}

	public void dispose()
	{
		dataFile = null;
		table.clear();
	}

	public void setDataFile(fileString data)
	{
		dataFile = data;
		noDataSetYet = (data == null);
		buildTable();
	}

	public void setLanguage(String lang, String reg)
	{
		language = lang;
		region = reg;
		// Any change of language or region rebuilds the whole table.
		buildTable();
	}

	public String translate(String key)
	{
		String text = table.get(key);
		return (text != null) ? text : key;
	}
}
