/*
 * Static Android platform layer: systemInit stores the activity, and the methods that check for it
 * then use it for display metrics, frame rate and view intents, falling back to defaults or false
 * when it is absent. It also keeps a shared cursor position, maps frame-rate enums to ints, fills
 * a date record from the current calendar, and records state for file save and open requests.
 */
package tools.platform;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.solitaireforever.solitaireforeverii.FullscreenActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import rendering.platform.myFile;

import tools.common.dateAndTime;

public class mySystem {
	private static FullscreenActivity theContext;

	private static final platforms[] platforms_values = platforms.values();

	public enum platforms {
		java, android, kindle, ios, macintosh, pc, uwp
	}

	public static platforms platform = platforms.android;

	private static final frameRates[] frameRates_values = frameRates.values();

	public enum frameRates {
		fps30, fps60, fps120, minCPU, fullThrottle, numEntries
	}

	/**
	 * Indexed by frameRates ordinal, so the order must match the enum; the numEntries slot is
	 * null.
	 */
	public static String kFPSNames[] = { "30 FPS", "60 FPS", "120 FPS", "Minimum CPU", "Full Throttle", null };

	/**
	 * Also hands the activity to myFile, so run this before anything that needs the activity or
	 * file access.
	 */
	public static void systemInit(FullscreenActivity context) { // called by my Activity
		theContext = context;
		myFile.theContext = context;
	}

	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getSystemRegion() {
		return Locale.getDefault().getCountry();
	}

	public static void quitApp() {
		theContext.finish();
		System.exit(0);
	}

	public static boolean fullScreenInUI() {
		return (platform == platforms.pc) || (platform == platforms.uwp);
	}

	/**
	 * Scales by physical size: 1536x2048 pixels at 264 dpi is about 5.82 by 7.76 inches, ratio
	 * 0.75 and long side over 3.8, so 0.75; a 1080x1920 phone at 440 dpi has ratio 0.56 and falls
	 * through to 1.0 on Android.
	 */
	public static double recommendedUIScale() { // depends on physical screen size and aspect ratio
		if (theContext != null) {
			DisplayMetrics metrics = theContext.getResources().getDisplayMetrics();
			float widthInches = metrics.widthPixels / metrics.xdpi;
			float heightInches = metrics.heightPixels / metrics.ydpi;
			float longSize, shortSize;
			if (widthInches > heightInches) {
				longSize = widthInches;
				shortSize = heightInches;
			}
			else {
				longSize = heightInches;
				shortSize = widthInches;
			}
			if (((shortSize / longSize) > 0.7f) && (longSize > 3.8)) return 0.75;
		}
		
		if ((platform == platforms.ios) || (platform == platforms.android) || (platform == platforms.kindle)) return 1.0;
		else return 0.75;
	}

	/**
	 * Reports the action as consumed without acting on it.
	 */
	public static boolean fullScreenAction(int action) { // return value whether action consumed
		return true;
	}

	private static double cursorLocX = 0.0, cursorLocY = 0.0;

	/**
	 * The array needs at least two slots: x goes in index 0, y in index 1.
	 */
	public static void getCursorLoc(double[] loc) {
		loc[0] = cursorLocX;
		loc[1] = cursorLocY;
	}

	public static void setCursorLoc(double[] loc) {
		cursorLocX = loc[0];
		cursorLocY = loc[1];
	}

	public static void setCursorLoc(double x, double y) {
		cursorLocX = x;
		cursorLocY = y;
	}

	public static void offsetCursorLoc(double x, double y) {
		cursorLocX += x;
		cursorLocY += y;
	}

	public static int convertFPSToValue(frameRates fps) {
		return fps.ordinal();
	}

	/**
	 * Any value outside 0 to numEntries minus one, negatives included, gives numEntries as a
	 * sentinel; for example 1 gives fps60 and 7 gives numEntries.
	 */
	public static frameRates convertValueToFPS(int val) {
		if ((val >= 0) && (val < frameRates.numEntries.ordinal()))
			return frameRates_values[val];
		else
			return frameRates.numEntries;
	}

	/**
	 * With no activity, reads give fps30 and setFPS does nothing.
	 */
	public static frameRates getFPS() {
		if (mySystem.theContext == null)
			return frameRates.fps30;
		else
			return mySystem.theContext.getFPS();
	}

	public static void setFPS(frameRates newFPS) {
		if (mySystem.theContext != null)
			theContext.setFPS(newFPS);
	}

	public static void classSetLanguage(String language, String region) {
	}

	public static void getCurrentDate(dateAndTime todayDate) {
		Calendar calendar = GregorianCalendar.getInstance();
		todayDate.year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so adding one gives 1 to 12.
		todayDate.month = calendar.get(Calendar.MONTH) + 1;
		todayDate.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		todayDate.dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		// DAY_OF_WEEK starts at Sunday as 1, so this stores Sunday as 0 through Saturday as 6.
		todayDate.dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		todayDate.hour = calendar.get(Calendar.HOUR_OF_DAY);
		todayDate.minute = calendar.get(Calendar.MINUTE);
		todayDate.second = calendar.get(Calendar.SECOND);
		todayDate.millisecond = calendar.get(Calendar.MILLISECOND);
	}

	public static boolean launchURL(String urlString) {
		if (theContext == null)
			return false;

		if (urlString.startsWith("http://play.google.com/store/apps/details"))
			urlString = urlString.replace("http://play.google.com/store/apps/", "market://");
		else if (urlString.startsWith("https://play.google.com/store/apps/details"))
			urlString = urlString.replace("https://play.google.com/store/apps/", "market://");

		// Any failure to start the activity, such as no app handling the URI, returns false.
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
			theContext.startActivity(i);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	public static boolean launchFacebookPage(String pageId) { // need the page Id (ideally)
		if (theContext == null)
			return false;

		String url = "https://www.facebook.com/" + pageId; // fallback
		PackageManager packageManager = theContext.getPackageManager();
		try {
			// If the Facebook app is absent, the lookup throws and the web URL is kept; otherwise
			// its version code picks the facewebmodal form wrapping the web URL or the older page
			// form.
			int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
			if (versionCode >= 3002850) // new version of FB
				url = "fb://facewebmodal/f?href=" + url;
			else
				// old version of FB app
				url = "fb://page/" + pageId;
		}
		catch (PackageManager.NameNotFoundException e) {
		}

		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			theContext.startActivity(i);
			return true;
		}
		catch (Exception e) {
			// When an app URI cannot be opened, retry once with the web address through launchURL.
			if (url.startsWith("fb:"))
				return launchURL("https://www.facebook.com/" + pageId);
			return false;
		}
	}

	public static void openFolderLocation(String filePath) {
	}

	/**
	 * Shared request state: each query below clears its pending flag and file name and stores the
	 * userData it was given.
	 */
	public static boolean pendingSave = false, pendingLoad = false;
	public static String pendingSaveFileName = null, pendingLoadFileName = null;;
	public static int pendingSaveUserData = 0, pendingLoadUserData = 0;

	public static void queryFileSave(String fileSuffix, String fileDesc, String mimeType, int userData) { // store the user data
		pendingSave = false;
		pendingSaveFileName = null;
		pendingSaveUserData = userData;
	}

	public static void queryFileOpen(String fileSuffix, String fileDesc, String mimeType, int userData) { // store the user data
		pendingLoad = false;
		pendingLoadFileName = null;
		pendingLoadUserData = userData;
	}

}
