/*
 * Stores a calendar date and clock time in public fields; month is 1-based and dayOfWeek is a
 * 0-based index from Sunday into weekdayNames. setDate and readFileString fill year, month and
 * day, then derive dayOfYear and dayOfWeek from them. getCurrentDate leaves the filling to
 * mySystem, and setCurrentDate refreshes the shared currentDate instance. newTextString expands a
 * pattern of repeated field letters. newFileString and readFileString share one fixed-width
 * layout, so a string written by one parses back with the other.
 */
package tools.common;

import java.util.Locale;

import tools.platform.mySystem;

public class dateAndTime {

	static public String timeFormat_h_m = "h:mm tt";
	static public String timeFormat_h_m_s = "h:mm:ss tt";
	static public String[] weekdayNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	static public String[] weekdayShortNames = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	static public String[] monthNames = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
	static public String[] monthShortNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	static public String[] ampmNames = { "AM", "PM" };
	static public String[] ampmShortNames = { "A", "P" };

	/**
	 * Shared instance, updated only through setCurrentDate.
	 */
	static public dateAndTime currentDate = new dateAndTime();

	/**
	 * Read once when the class loads and used by every String.format call here.
	 */
	static private final Locale kLocale = Locale.getDefault();
	static private int monthNumDays[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	public int year, month, dayOfMonth, dayOfYear, dayOfWeek;
	public int hour, minute, second, millisecond;


	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////// static functions
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	static public void setCurrentDate() {
		currentDate.getCurrentDate();
	}

	static public boolean isLeapYear(int year) {
				//century years are not treated specially
		return ((year % 4) == 0);
	}

	static public int numDaysInMonth(int year, int month) {
		// month must be 1..12 because it indexes this table directly. February 2024 gives 28 + 1 =
		// 29.
		int i = monthNumDays[month - 1];
		if ((month == 2) && isLeapYear(year))
			i += 1;
		return i;
	}

	static public int getDayOfYear(int year, int month, int dayOfMonth) {
		// Adds the lengths of all months before the given one: March 1, 2024 gives 31 + 29 + 1 =
		// 61.
		for (int m = 1; m < month; m += 1)
			dayOfMonth += numDaysInMonth(year, m);
		return dayOfMonth;
	}

	static public int getDayOfWeek(int year, int month, int dayOfMonth) {
		// January and February count as months 13 and 14 of the previous year, so a leap day falls
		// at the end of the counted year. Example: January 1, 2000 becomes month 13 of 1999, the
		// terms sum to 2519, and 2519 % 7 = 6 indexes Saturday.
		if (month < 3) {
			month += 12;
			year -= 1;
		}
		return (dayOfMonth
				+ 1
				+ (month * 2)
				+ (((month + 1) * 3) / 5)
				+ year
				+ (year / 4)
				- (year / 100)
				+ (year / 400)
			) % 7;
	}


	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////// non-static functions
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	public dateAndTime() {
	}

	public dateAndTime(int inYear, int inMonth, int inDayOfMonth) {
		setDate(inYear, inMonth, inDayOfMonth);
	}

	public void copyDate(dateAndTime d) {
		this.year = d.year;
		this.month = d.month;
		this.dayOfMonth = d.dayOfMonth;
		this.dayOfYear = d.dayOfYear;
		this.dayOfWeek = d.dayOfWeek;
		this.hour = d.hour;
		this.minute = d.minute;
		this.second = d.second;
		this.millisecond = d.millisecond;
	}

	public void getCurrentDate() {
		mySystem.getCurrentDate(this);
	}

	public void setDate(int inYear, int inMonth, int inDayOfMonth) {
		this.year = inYear;
		this.month = inMonth;
		this.dayOfMonth = inDayOfMonth;
		this.dayOfYear = getDayOfYear(this.year, this.month, this.dayOfMonth);
		this.dayOfWeek = getDayOfWeek(this.year, this.month, this.dayOfMonth);
		// The time of day is cleared, so the value marks the start of that day.
		this.hour = this.minute = this.second = this.millisecond = 0;
	}

	public boolean isLeapYear() {
		return isLeapYear(this.year);
	}

	public int numDaysInMonth() {
		return numDaysInMonth(this.year, this.month);
	}

	public int numMinutesSince2000() {
		// Years are clamped to 0..4084. 4084 × 365 × 1440 is about 2.1466e9, just under the int
		// maximum of 2147483647.
		int years = this.year - 2000;
		if (years < 0)
			years = 0;
		else if (years > 4084)
			years = 4084;
		// The first term counts whole days in the years since 2000, plus one leap day for 2000 and
		// every fourth year after it. For 2005 that is 5 × 365 + 4/4 + 1 = 1827 days. Seconds and
		// milliseconds are ignored.
		return ((years * 365) + ((years - 1) / 4) + 1) * 1440 
			+ ((this.dayOfYear - 1) * 1440)
			+ (this.hour * 60) + this.minute;
	}


	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////// text and file
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	public String newTextString(String text) {
			//fields: y, M, d, H, h, m, s, f, F, t; text in single quotes is copied literally
		int nchars = text.length(), i = 0, j, n;
		boolean fieldFound;
		char c;
		String s = "";

		while (i < nchars) {
			// Each pass reads a run of up to four identical characters, and each branch sets n to
			// the number it consumed, so a longer run is split. For example, "HHH" prints
			// two-digit hours from "HH", then an unpadded hour from the last "H".
			n = nchars - i;
			if (n > 3)
				n = 4;
			c = text.charAt(i);
			for (j = 1; j < n; j += 1) {
				if (text.charAt(i + j) != c)
					break;
			}
			n = j;
			fieldFound = true;
			// Quoted text is copied without its quotes, two adjacent quotes give one quote, and an
			// unclosed quote copies the rest of the pattern.
			if (c == '\'') {
					j = i + 1;
					while ((j < nchars) && (text.charAt(j) != c))
						j += 1;
					n = j - i + 1;
					if (n == 2)
						s += c;
					else
						s += text.substring(i + 1, i + n - 1);
			}
			else if (c == 'y') {
					// A single 'y' is not a field and is copied literally. "yyy" prints two digits
					// and leaves the third 'y' to be copied.
					if ((n == 2) || (n == 3)) {
						s += String.format(kLocale, "%02d", this.year % 100);
						n = 2;
					}
					else if (n == 4)
						s += String.format(kLocale, "%04d", this.year);
					else
						fieldFound = false;
			}
			else if (c == 'M') {
					if (n == 1)
						s += Integer.toString(this.month);
					else if (n == 2) {
						s += String.format(kLocale, "%02d", this.month);
					}
					else if (n == 3) {
						// Three letters give the short name and four give the full name, indexed
						// by month - 1.
						s += monthShortNames[this.month - 1];
					}
					else
						s += monthNames[this.month - 1];
			}
			else if (c == 'd') {
					if (n == 1)
						s += Integer.toString(this.dayOfMonth);
					else if (n == 2) {
						s += String.format(kLocale, "%02d", this.dayOfMonth);
					}
					else if (n == 3) {
						s += weekdayShortNames[this.dayOfWeek];
					}
					else
						s += weekdayNames[this.dayOfWeek];
			}
			else if (c == 'H') {															//24-hour
					if (n == 1)
						s += Integer.toString(this.hour);
					else {
						s += String.format(kLocale, "%02d", this.hour);
						n = 2;
					}
			}
			else if (c == 'h') {															//12-hour
					if (n == 1) {
						// Hour 0 shows as 12, and hours 13..23 drop 12, so 14:05 with the pattern
						// "h:mm tt" gives "2:05 PM".
						if (this.hour == 0)
							s += Integer.toString(12);
						else if (this.hour <= 12)
							s += Integer.toString(this.hour);
						else
							s += Integer.toString(this.hour - 12);
					}
					else {
						if (this.hour == 0)
							s += String.format(kLocale, "%02d", 12);
						else if (this.hour <= 12)
							s += String.format(kLocale, "%02d", this.hour);
						else
							s += String.format(kLocale, "%02d", this.hour - 12);
						n = 2;
					}
			}
			else if (c == 'm') {
					if (n == 1)
						s += Integer.toString(this.minute);
					else {
						s += String.format(kLocale, "%02d", this.minute);
						n = 2;
					}
			}
			else if (c == 's') {
					if (n == 1)
						s += Integer.toString(this.second);
					else {
						s += String.format(kLocale, "%02d", this.second);
						n = 2;
					}
			}
			else if (c == 'f') {
					// One, two, and three or more letters give tenths, hundredths and all three
					// digits of the milliseconds: 457 ms prints 4, 45 and 457.
					if (n == 1)
						s += Integer.toString(this.millisecond / 100);
					else if (n == 2)
						s += String.format(kLocale, "%02d", this.millisecond / 10);
					else {
						s += String.format(kLocale, "%03d", this.millisecond);
						n = 3;
					}
			}
			else if (c == 'F') {		//same as 'f', but without zero padding
					if (n == 1)
						s += Integer.toString(this.millisecond / 100);
					else if (n == 2)
						s += Integer.toString(this.millisecond / 10);
					else {
						s += Integer.toString(this.millisecond);
						n = 3;
					}
			}
			else if (c == 't') {
					if (n == 1) {
						// Hours 0..11 are AM and hours 12..23 are PM.
						if (this.hour < 12)
							s += ampmShortNames[0];
						else
							s += ampmShortNames[1];
					}
					else {
						if (this.hour < 12)
							s += ampmNames[0];
						else
							s += ampmNames[1];
						n = 2;
					}
			}
			else
				fieldFound = false;
			// Characters that are not fields, and field runs of an unsupported length, are copied
			// unchanged.
			if (!fieldFound)
				s += text.substring(i, i + n);			//if no field was found, then copy the whole substring
			i += n;
		}
		return s;
	}

	/**
	 * Every field is zero-padded to a fixed width, so readFileString can parse it by character
	 * position.
	 */
	public String newFileString() {			//yyyy-MM-dd_HH:mm:ss.fff
		String s = "";
		s += String.format(kLocale, "%04d", this.year) + "-";
		s += String.format(kLocale, "%02d", this.month) + "-";
		s += String.format(kLocale, "%02d", this.dayOfMonth) + "_";
		s += String.format(kLocale, "%02d", this.hour) + ":";
		s += String.format(kLocale, "%02d", this.minute) + ":";
		s += String.format(kLocale, "%02d", this.second) + ".";
		s += String.format(kLocale, "%03d", this.millisecond);
		return s;
	}

	public void readFileString(String dateTimeAsString) {		//yyyy-MM-dd_HH:mm:ss.fff
		try {
			// Parsing goes field by field. A malformed number stops it there, leaving earlier
			// fields updated and later ones with their previous values.
			this.year = Integer.parseInt(dateTimeAsString.substring(0, 4));
			this.month = Integer.parseInt(dateTimeAsString.substring(5, 7));
			this.dayOfMonth = Integer.parseInt(dateTimeAsString.substring(8, 10));
			this.hour = Integer.parseInt(dateTimeAsString.substring(11, 13));
			this.minute = Integer.parseInt(dateTimeAsString.substring(14, 16));
			this.second = Integer.parseInt(dateTimeAsString.substring(17, 19));
			this.millisecond = Integer.parseInt(dateTimeAsString.substring(20, 23));
		}
		catch (NumberFormatException e) {
		}
		// The derived fields are recomputed in every case, including after a failed parse.
		this.dayOfYear = getDayOfYear(this.year, this.month, this.dayOfMonth);
		this.dayOfWeek = getDayOfWeek(this.year, this.month, this.dayOfMonth);
	}

}
