/*
 * Holds a color as hue, saturation and lightness in 0..1, all defaulting to 0.5. Static helpers
 * convert HSL to and from RGB in caller-supplied arrays, adjust RGB brightness and saturation, and
 * derive a specular color from a specularTypes preset; the instance methods pass their fields to
 * these helpers. colorToFile writes a tagged scope that omits any component still at 0.5.
 * colorFromFile resets all three to 0.5 before reading, so omitted tags come back as the default.
 */
package tools.common;

import rendering.file.fileReader;
import rendering.file.fileString;

public class colorDef {

	private static final double kOneSixth = 1.0 / 6.0;
	private static final double kOneThird = 1.0 / 3.0;
	private static final double kTwoThirds = 2.0 / 3.0;

	static public enum specularTypes {
		normal, plain, semiBright, glossy, shiny, metallic, numEntries
	}
	/**
	 * Cached so that convertValueToSpecularType can index it without values() building a new array
	 * on each call.
	 */
	static private final specularTypes[] specularTypes_values = specularTypes.values();

	static private int kTagHue = fileString.tagToInt("hu");
	static private int kTagSaturation = fileString.tagToInt("sa");
	static private int kTagLightness = fileString.tagToInt("li");

	public double hue = 0.5;				//[0..1]
	public double saturation = 0.5;
	public double lightness = 0.5;

	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////// static functions
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	static public void convertHSLtoRGB(double hue, double saturation, double lightness, float rgb[]) {

		if (saturation == 0.0) {		//HSL from 0 to 1
			float v = (float)lightness;
			rgb[0] = rgb[1] = rgb[2] = v;
		}
		else {
			// q and p are the upper and lower channel bounds for this lightness and saturation.
			double q, p;
			if (lightness < 0.5)
				q = lightness * (1.0 + saturation);
			else
				q = lightness + saturation - (lightness * saturation);
			p = 2.0 * lightness - q;
			// Each channel samples the hue wheel a third apart and is wrapped back into 0..1. The
			// if-chain then maps that position to a ramp up below 1/6, q up to 1/2, a ramp down up
			// to 2/3, and p beyond. Example: hue 0, saturation 1 and lightness 0.5 give q 1, p 0
			// and RGB (1, 0, 0).
			rgb[0] = (float)(hue + kOneThird);		//hue is from 0 to 1
			rgb[1] = (float)(hue);
			rgb[2] = (float)(hue - kOneThird);
			for (int i = 0; i < 3; i += 1) {
				if (rgb[i] < 0.0f)
					rgb[i] += 1.0f;
				if (rgb[i] > 1.0f)
					rgb[i] -= 1.0f;
				if (6.0f * rgb[i] < 1.0f) {
					double t = rgb[i];
					rgb[i] = (float)(p + ((q - p) * 6.0 * t));
				}
				else if (2.0f * rgb[i] < 1.0f)
					rgb[i] = (float)q;
				else if (3.0f * rgb[i] < 2.0f) {
					double t = rgb[i];
					rgb[i] = (float)(p + ((q - p) * (kTwoThirds - t) * 6.0));
				}
				else {
					rgb[i] = (float)p;
				}
			}
		}
	}

	static public void convertRGBtoHSL(double red, double green, double blue, double hslOut[]) {
		double min, max;
		// Finds the largest and smallest of the three channels by nested comparisons.
		if (red > green) {			//HSL from 0 to 1
			if (red > blue) {
				max = red;
				if (green < blue)
					min = green;
				else
					min = blue;
			}
			else {
				if (red < green)
					min = red;
				else
					min = green;
				max = blue;
			}
		}
		else {
			if (green > blue) {
				max = green;
				if (red < blue)
					min = red;
				else
					min = blue;
			}
			else {
				if (red < green)
					min = red;
				else
					min = green;
				max = blue;
			}
		}

		// Hue is measured in sixths from whichever channel is largest. When red is largest and
		// blue exceeds green, the result is negative, so 1 is added to keep it in 0..1. Example:
		// RGB (1, 0, 0) gives hue 0, lightness 0.5 and saturation 1.
		if (min == max)
			hslOut[0] = 0.0;
		else if (max == red) {
			if (green >= blue)
				hslOut[0] = (kOneSixth*(green - blue) / (max - min));
			else
				hslOut[0] = (kOneSixth*(green - blue) / (max - min)) + 1.0;
		}
		else if (max == green)
			hslOut[0] = (kOneSixth*(blue - red) / (max - min)) + kOneThird;
		else if (max == blue)
			hslOut[0] = (kOneSixth*(red - green) / (max - min)) + kTwoThirds;
		else
			hslOut[0] = 0.0;
		// The output order is hue, saturation, lightness in hslOut[0], [1] and [2].
		hslOut[2] = 0.5 * (max + min);

		// Below mid lightness, saturation is the channel spread divided by max + min; above it,
		// the spread is divided by 2 - (max + min). This keeps saturation within 0..1 for inputs
		// in 0..1.
		if ((hslOut[2] == 0.0) || (max == min))
			hslOut[1] = 0.0;
		else if ((0.0 < hslOut[2]) && (hslOut[2] <= 0.5))
			hslOut[1] = (max - min) / (max + min);
		else if (hslOut[2] > 0.5)
			hslOut[1] = (max - min) / (2.0 - (max + min));
		else
			hslOut[1] = 0.0;
	}

	static public void applyBrightnessToRGB(float brightness, float rgb[]) {
		// brightness is an offset from 1: each channel is scaled by 1 + brightness, so 0.5 gives
		// ×1.5 and -1 gives black.
		if (brightness != 0.0f) {
			brightness += 1.0f;
			rgb[0] *= brightness;
			rgb[1] *= brightness;
			rgb[2] *= brightness;
		}
	}

	static public void applySaturationToRGB(float saturation, float rgb[]) {
		if (saturation != 0.0f) {
			// Each channel moves away from the channel average by saturation times its distance
			// from it. (0.6, 0.3, 0.3) with saturation 1 has average 0.4 and becomes (0.8, 0.2,
			// 0.2); saturation -1 collapses it to gray.
			float oneThird = 0.333333f;
			float average = ((rgb[0] + rgb[1] + rgb[2]) * oneThird);
			rgb[0] += (rgb[0] - average) * saturation;
			rgb[1] += (rgb[1] - average) * saturation;
			rgb[2] += (rgb[2] - average) * saturation;
		}
	}

	/**
	 * normal and numEntries match no branch and leave rgb unchanged. The other presets either set
	 * a fixed gray or recompute RGB at a reduced lightness that has a floor.
	 */
	static public void specularFromHSL(specularTypes specularType, double hue, double saturation, double lightness, float rgb[]) {
				//HSL from 0 to 1
		if (specularType == colorDef.specularTypes.plain) {
			rgb[0] = rgb[1] = rgb[2] = 0.15f;
		}
		else if (specularType == colorDef.specularTypes.semiBright) {
			convertHSLtoRGB(hue, saturation, 0.1 + (lightness * 0.1), rgb);
		}
		else if (specularType == colorDef.specularTypes.glossy) {
			// Glossy shifts the hue back by 1/12 of the wheel, wrapping below zero.
			hue -= 0.083333333;
			if (hue < 0.0)
				hue += 1.0;
			// Glossy uses a quarter of the lightness, floored at 0.0625, which is that quarter at
			// lightness 0.25, so the result is continuous. Shiny and metallic likewise use half
			// and full lightness, floored at 0.25 and 0.5.
			if (lightness < 0.25)
				convertHSLtoRGB(hue, saturation, 0.0625, rgb);
			else
				convertHSLtoRGB(hue, saturation, lightness * 0.25, rgb);
		}
		else if (specularType == colorDef.specularTypes.shiny) {
			if (lightness < 0.5)
				convertHSLtoRGB(hue, saturation, 0.25, rgb);
			else 
				convertHSLtoRGB(hue, saturation, lightness * 0.5, rgb);
		}
		else if (specularType == colorDef.specularTypes.metallic) {
			if (lightness < 0.5)
				convertHSLtoRGB(hue, saturation, 0.5, rgb);
			else 
				convertHSLtoRGB(hue, saturation, lightness, rgb);
		}
	}

	static public void specularFromRGB(specularTypes specularType, float rgb[], float specularRgb[]) {
		double hsl[] = new double[3];
		convertRGBtoHSL(rgb[0], rgb[1], rgb[2], hsl);
		specularFromHSL(specularType, hsl[0], hsl[1], hsl[2], specularRgb);
	}

	static public int convertSpecularTypeToValue(specularTypes specularType) {
		return specularType.ordinal();
	}

	static public specularTypes convertValueToSpecularType(int n) {
		// Out-of-range values return numEntries, which specularFromHSL treats as no preset.
		if ((n >= 0) && (n < specularTypes.numEntries.ordinal()))
			return specularTypes_values[n];
		return specularTypes.numEntries;
	}


	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////// non-static functions
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	public void duplicate(colorDef source) {
		this.hue = source.hue;
		this.saturation = source.saturation;
		this.lightness = source.lightness;
	}

	public boolean isSameAs(colorDef c) {
		return (this.hue == c.hue) && (this.saturation == c.saturation) && (this.lightness == c.lightness);
	}

	public boolean isGray() {
		// Zero saturation, or lightness 0 or 1, yields equal RGB channels whatever the hue,
		// because q and p become equal.
		return (this.saturation == 0.0) || (this.lightness == 0.0) || (this.lightness == 1.0);
	}

	public void getRGB(float rgb[]) {
		convertHSLtoRGB(this.hue, this.saturation, this.lightness, rgb);
	}

	public void getSpecular(float rgb[], specularTypes specularType) {
		specularFromHSL(specularType, this.hue, this.saturation, this.lightness, rgb);
	}

	public void colorToFile(fileString file, int tagId, String label) {
				//write color to file
		if ((label == null) || (label.length() == 0))
			file.writeTag(tagId, '[');
		else {
			if (label.contains(" "))
				file.writeTagWithString(tagId, "\"" + label + "\"", '[');	//use quotes to enclose labels with spaces
			else
				file.writeTagWithString(tagId, label, '[');
		}
		// Components equal to the 0.5 default are not written; colorFromFile restores them on
		// reading.
		if (this.hue != 0.5)
			file.writeTagWithDouble(kTagHue, this.hue, ' ', 3);
		if (this.saturation != 0.5)
			file.writeTagWithDouble(kTagSaturation, this.saturation, ' ', 3);
		if (this.lightness != 0.5)
			file.writeTagWithDouble(kTagLightness, this.lightness, ' ', 3);
		// Closes the scope opened with '[' above.
		file.writeEndTag();
	}

	public boolean colorFromFile(fileString file, fileReader reader) {
		// Resetting first makes tags missing from the scope give the default rather than the
		// previous values.
		this.hue = this.saturation = this.lightness = 0.5;
		// Reading ends at the scope's end tag or when no tag can be read. Any unrecognised tag has
		// its whole scope skipped.
		while (reader.readNextTag(file) && (reader.readTag != fileString.kIntEndTag)) {
					//read color from file
			if (reader.readTag == kTagHue)
				this.hue = reader.readDataAsDouble(this.hue);
			else if (reader.readTag == kTagSaturation)
				this.saturation = reader.readDataAsDouble(this.saturation);
			else if (reader.readTag == kTagLightness)
				this.lightness = reader.readDataAsDouble(this.lightness);
			else
				reader.skipScopeOfTag(file);
		}
		// Returns true in every case, including when the scope held no color tags.
		return true;
	}

}
