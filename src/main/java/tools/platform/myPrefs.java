/*
 * Wraps Android's default SharedPreferences with one shared Editor: writes go into the editor and
 * set flushRequested, and the editor is applied later. That happens either through classProcess
 * once writes settle, or just before any read or existence check. classInit must run with a
 * Context before the other methods, since they use thePrefs or theEditor. Setting disableWrite
 * makes every write and delete return without effect.
 */
package tools.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import rendering.file.fileString;

@SuppressWarnings("unused")
public class myPrefs {

    private static SharedPreferences thePrefs;
    private static SharedPreferences.Editor theEditor;
    /**
     * Measured in the units of the now values passed to classProcess.
     */
    private static double flushTimeFirstInvoked;
    private static double flushTimeLastInvoked;
    private static boolean flushRequested, flushPending;

    private static boolean classInitialized = false;

    private static boolean classBackupUsed = false;

    public static boolean disableWrite;

    private static String labelPrefix = "~";

    public static void classInit(Context context) {
        if (classInitialized)
            return;
        classInitialized = true;

        disableWrite = false;

        flushTimeFirstInvoked = 0;
        flushTimeLastInvoked = 0;
        flushRequested = false;
        flushPending = false;

        thePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        theEditor = thePrefs.edit();
    }

    public static void classDispose() {
        // Nothing to do here.
    }

    /**
     * Debounces saving. A write request starts or extends a pending flush, and the editor is
     * applied once 2 units pass with no new request, or 30 units after the first request of the
     * burst. Example: requests seen at 10 and 11, then a call at 13.5 flushes because 13.5-11 is
     * 2.5, which exceeds 2.
     */
    public static void classProcess(double now) {
        if (flushRequested) {
            // The first-invoked time is set only when a new burst starts, so the 30-unit cap holds
            // even under constant writes.
            if (!flushPending)
                flushTimeFirstInvoked = now;
            flushTimeLastInvoked = now;
            flushRequested = false;
            flushPending = true;
        }
        if (!flushPending)
            return;
        if (((now - flushTimeLastInvoked) > 2.00) || (now - flushTimeFirstInvoked) > 30.00)
            flush();
    }

    public static void flush() {
        if (flushPending || flushRequested) {
            flushPending = false;
            flushRequested = false;
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            theEditor.apply();
        }
    }

    //region Adding and removing prefs.

    public static boolean prefExists(String label) {
        // Flushing first makes keys written or deleted through the editor visible to contains.
        flush();
        return thePrefs.contains(label);
    }

    public static void deletePref(String label, boolean force) {
        if (disableWrite)
            return;
        theEditor.remove(label);
        flushRequested = true;
        if (force)
            flush();
    }

    public static void deletePref(String label) {
        deletePref(label, false);
    }

    public static void writeBoolean(String key, boolean value) {
        if (disableWrite)
            return;
        theEditor.putBoolean(key, value);
        flushRequested = true;
    }

    public static void writeByte(String key, byte value) {
        if (disableWrite)
            return;
        // Stored as an int; readByte casts it back to a byte.
        theEditor.putInt(key, value);
        flushRequested = true;
    }

    public static void writeInt(String key, int value) {
        if (disableWrite)
            return;
        theEditor.putInt(key, value);
        flushRequested = true;
    }

    public static void writeFloat(String key, float value) {
        if (disableWrite)
            return;
        theEditor.putFloat(key, value);
        flushRequested = true;
    }

    public static void writeDouble(String key, double value) {
        if (disableWrite)
            return;
        // Stored as a float, so readDouble returns only float precision.
        theEditor.putFloat(key, (float)value);
        flushRequested = true;
    }

    public static void writeString(String key, String value) {
        if (disableWrite)
            return;
        theEditor.putString(key, value);
        flushRequested = true;
    }

    public static void writeFileString(String key, fileString fStr) {
        if (disableWrite)
            return;
        theEditor.putString(key, fStr.getFullData());
        flushRequested = true;
    }

    //endregion

    //region Reading prefs.

    public static boolean readBoolean(String key, boolean defValue) {
        flush();
        return thePrefs.getBoolean(key, defValue);
    }

    public static byte readByte(String key, byte defValue) {
        flush();
        return (byte)thePrefs.getInt(key, defValue);
    }

    public static int readInt(String key, int defValue) {
        // Read integer in user prefs under column/label 'key'.
        flush();
        return thePrefs.getInt(key, defValue);
    }

    public static float readFloat(String key, float defValue) {
        flush();
        return thePrefs.getFloat(key, defValue);
    }

    public static double readDouble(String key, double defValue) {
        flush();
        return thePrefs.getFloat(key, (float)defValue);
    }

    public static String newReadString(String key, String defValue) {
        // Read string in user prefs under column/label 'key'.
        flush();
        return thePrefs.getString(key, defValue);
    }

    public static boolean readFileString(String key, fileString fStr) {
        // Reset first, so fStr is left empty when the key is absent.
        fStr.reset();
        flush();
        if (!thePrefs.contains(key))
            return false;
        fStr.setFullData(thePrefs.getString(key, null));
        return true;
    }

    //endregion

}
