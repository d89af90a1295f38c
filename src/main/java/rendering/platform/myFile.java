package rendering.platform;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

// File access on Android. A path starting with [APP_DATA]/ is read from the
// APK assets; one starting with [USER_DATA]/ is in a folder the user can reach
// (the external files folder of the app, or its private files folder when there
// is none). Directories always end in "/".

public class myFile {
	
    // =======================================================================================
	//                                   global constants
    // ======================================================================================= 		
	
	private static final String kAppData = "[APP_DATA]/";
	/**
	 * The length of this prefix is what getFullPath cuts off, so changing the text here moves
	 * every user data path.
	 */
	private static final String kUserData = "[USER_DATA]/";
	
	// 3-letter extensions only: the callers take 4 characters off to name an entry
	private static final String[] kImageTypes = { ".png", ".jpg", ".tga" };
	private static final String[] kSoundTypes = { ".wav", ".mp3", ".ogg" };
	
	// =======================================================================================
	//                                     global data
    // ======================================================================================= 	
	
	public static Context theContext = null;		// set by mySystem.systemInit
	
    // =======================================================================================
	//                                  member data
    // ======================================================================================= 	
	
	public String pathName;
	private String fileName;
	
	public String fileText;
	public byte[] fileBytes;
	public int fileNumBytes;
	
    // =======================================================================================
	//                              private internal functions
    // =======================================================================================
	
	private static String joinPath(String dir, String name) {
		// A null part counts as empty, and no separator is added, so a directory must end in "/":
		// ("saves/", "a.txt") gives "saves/a.txt", and (null, "a.txt") gives "a.txt".
		return ((dir == null) ? "" : dir) + ((name == null) ? "" : name);
	}
	
	private static File userRoot() {
		// This is null when external storage is not available, and then the private files folder
		// is used.
		File root = theContext.getExternalFilesDir(null);
		
		if (root == null)
			root = theContext.getFilesDir();
		return root;
	}
	
	private static File userFile(String dir, String name) {
		// A path with neither prefix comes back unchanged, so it is used as a plain file system
		// path.
		return new File(getFullPath(dir,name,true));
	}
	
	private static String[] filterNames(String[] names, String filter) {
		if (names == null)
			return null;
		
		// A plain filter is matched without regard to case, so ".TXT" also finds "a.txt". The two
		// tags swap in the fixed lists instead.
		String[] types = new String[] { filter.toLowerCase() };
		
		if (filter.equals("<IMG>"))
			types = kImageTypes;
		else if (filter.equals("<SND>"))
			types = kSoundTypes;
		
		ArrayList<String> found = new ArrayList<String>();
		
		for (String name : names) {
			String lower = name.toLowerCase();
			
			for (String type : types) {
				if (lower.endsWith(type)) {
					found.add(name);
					// Stops at the first matching type, so a name is added at most once.
					break;
				}
			}
		}
		// When nothing matches this is an empty array, not null; directoryFiles turns that into
		// null.
		return found.toArray(new String[found.size()]);
	}
	
	private byte[] readAllBytes(boolean quiet) {
		String fullPath = joinPath(pathName,fileName);
		
		try {
			InputStream stream;
			
			// Assets are opened through the asset manager, which takes the path without its
			// prefix. Any other path is opened on the file system.
			if (fullPath.startsWith(kAppData))
				stream = theContext.getAssets().open(getFullPath(null,fullPath,true));
			else
				stream = new FileInputStream(getFullPath(null,fullPath,true));
			
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[16384];
			int count;
			
			// read returns -1 at the end of the stream, which ends the loop.
			while ((count = stream.read(buffer)) > 0)
				bytes.write(buffer,0,count);
			stream.close();
			return bytes.toByteArray();
		}
		catch (IOException err) {
			if (!quiet)
				Log.w("myFile","cannot read " + fullPath);
			// Any read failure, a missing file included, gives null, so the loaded text or bytes
			// end up null.
			return null;
		}
	}
	
	/**
	 * The caller's task runs in the finally block, so it runs even when the load throws. A binary
	 * load ignores quiet and always logs a failure.
	 */
	private myTask.taskWrapper loadingTask(boolean binary, boolean quiet, myTask.taskWrapper theTask) {
		return new myTask.taskWrapper() {
		    public void execute() {
		    	try {
		    		if (binary)
		    			loadBinaryFromFile();
		    		else
		    			loadTextFromFile(quiet);
		    	}
		    	finally {
		    		theTask.execute();
		    	}
		    }
		};
	}
	
    // =======================================================================================
	//                                public functions
    // ======================================================================================= 
	
	public myFile(String dir, String name) {
		pathName = dir;
		fileName = name;
		fileText = null;
		fileBytes = null;
		fileNumBytes = 0;
	}
	
	public void dispose() {
		// The path and name are kept, so the same object can load the file again.
		fileText = null;
		fileBytes = null;
		fileNumBytes = 0;
	}
	
	// an asset path comes back relative to the assets root, a user data
	// path as an absolute path, any other path as it is
	
	public static String getFullPath(String dir, String name, boolean absolute) {
		String fullPath = joinPath(dir,name);
		
		// "[APP_DATA]/img/a.png" gives "img/a.png"; "[USER_DATA]/s/b.txt" gives the user root
		// followed by "/s/b.txt".
		if (fullPath.startsWith(kAppData))
			return fullPath.substring(kAppData.length());
		if (fullPath.startsWith(kUserData))
			return new File(userRoot(),fullPath.substring(kUserData.length())).getPath();
		return fullPath;
	}
	
	public static String getFileName(String path) {
		// Both separators are accepted. With neither, the result is -1 and the whole path comes
		// back: "a/b\\c.txt" gives "c.txt".
		int lastSeparator = Math.max(path.lastIndexOf('/'),path.lastIndexOf('\\'));
		return path.substring(lastSeparator + 1);
	}
	
	public static String getLegalFileName(String name) {
		// Strips / \ : * ? " < > | so "A/B:C?" gives "ABC".
		return name.replaceAll("[/\\\\:*?\"<>|]","");
	}
	
	public static boolean fileExists(String dir, String name) {
		String fullPath = joinPath(dir,name);
		
		// Assets have no exists check, so opening and closing the asset is the test.
		if (!fullPath.startsWith(kAppData))
			return userFile(dir,name).exists();
		
		try {
			theContext.getAssets().open(getFullPath(null,fullPath,true)).close();
			return true;
		}
		catch (IOException err) {
			return false;
		}
	}
	
	// the sub directory of the user data, made when create is set; the
	// callers always pass null for the second argument
	
	public static String fetchSubDirToUserData(String subDir, String fromAppData, boolean create) {
		// subDir is relative to the user root.
		File dir = new File(userRoot(),subDir);
		
		if (create)
			dir.mkdirs();
		// Null when mkdirs failed or, without create, when the folder is not there.
		if (!dir.isDirectory())
			return null;
		// The prefix and the trailing "/" let the result be passed as dir to the other calls:
		// "saves" gives "[USER_DATA]/saves/".
		return kUserData + subDir + "/";
	}
	
	// the files in a user directory whose names end with the filter, or that are
	// images for "<IMG>" and sounds for "<SND>"; null when there are none
	
	public static String[] directoryFiles(String dir, String filter, boolean fullPath) {
		if (dir == null)
			return null;
		
		// A null name lists the directory itself. list gives null when the path is not a readable
		// directory.
		String[] names = filterNames(userFile(dir,null).list(),filter);
		
		if ((names == null)||(names.length == 0))
			return null;
		
		// Sorted, so the order does not depend on the file system.
		Arrays.sort(names);
		
		if (fullPath) {
			for (int i = 0; i < names.length; i++)
				names[i] = dir + names[i];
		}
		return names;
	}
	
	public static boolean fileRename(String dir, String oldName, String newName, boolean overwrite) {
		File newFile = userFile(dir,newName);
		
		// Without overwrite, an existing target makes this return false before anything is
		// renamed.
		if ((!overwrite)&&(newFile.exists()))
			return false;
		return userFile(dir,oldName).renameTo(newFile);
	}
	
	public static boolean fileDelete(String dir, String name) {
		return userFile(dir,name).delete();
	}
	
	// quiet: a missing file is expected, so it is not reported
	
	public void loadTextFromFile(boolean quiet) {
		byte[] bytes = readAllBytes(quiet);
		
		// A failed read leaves fileText null rather than empty; textIsEmpty treats both alike.
		fileText = (bytes == null) ? null : new String(bytes,StandardCharsets.UTF_8);
	}
	
	public void loadTextFromFile() {
		loadTextFromFile(false);
	}
	
	public void loadBinaryFromFile() {
		fileBytes = readAllBytes(false);
		// fileNumBytes always matches fileBytes, and is 0 when the read failed.
		fileNumBytes = (fileBytes == null) ? 0 : fileBytes.length;
	}
	
	// the tasks below run the task given once the load is over, also when it failed
	
	public void beginLoadingText(myTask.taskWrapper theTask, boolean quiet) {
		myTask.beginTaskInNewThread(loadingTask(false,quiet,theTask));
	}
	
	public myTask newTaskLoadingText(myTask.taskWrapper theTask, boolean quiet) {
		return myTask.newTaskInNewThread(loadingTask(false,quiet,theTask));
	}
	
	public void beginLoadingBinary(myTask.taskWrapper theTask) {
		myTask.beginTaskInNewThread(loadingTask(true,false,theTask));
	}
	
	public boolean textIsEmpty() {
		return (fileText == null)||(fileText.length() == 0);
	}
	
	// writes the text to the file, replacing what was there
	
	public void createTextFile() {
		try {
			OutputStream stream = new FileOutputStream(userFile(pathName,fileName));
			
			// The text is written as UTF-8, the encoding loadTextFromFile reads with.
			stream.write(fileText.getBytes(StandardCharsets.UTF_8));
			stream.close();
		}
		catch (IOException err) {
			// A write failure is only logged; the caller gets no result.
			Log.w("myFile","cannot write " + joinPath(pathName,fileName));
		}
	}
	
	public void createTextFile(myFile source) {
		// Takes the source's text and writes it to this object's path.
		fileText = source.fileText;
		createTextFile();
	}
}
