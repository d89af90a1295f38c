/*
 * Loads an image on a background thread, either decoding it through Android's BitmapFactory or,
 * for .tga files, through importTga into raw bytes, and later turns it into a packed pixel
 * ByteBuffer. loadFromFile and taskLoad move the state from empty through loading to ready or
 * failed. makeObtainable and taskMakeObtainable move it from ready through obtaining to
 * obtainable. The work runs via myTask.beginTaskInNewThread, so callers poll getState. The static
 * kPremultiplyAlpha and appAssets are shared by every instance, and appAssets must be set before
 * loading a path containing "[APP_DATA]/".
 */
package rendering.platform;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import rendering.file.importTga;

public class myBitmap {
	
	public static enum bitmapState {
		empty, loading, ready, obtaining, obtainable, failed
	}
	
	public static enum alphaProcs {
		normal, discard, discardIfUnused
	}
	
    // =======================================================================================
	//                                   global constants
    // ======================================================================================= 		
	
	private static final bitmapState[] bitmapState_values = bitmapState.values();	
	
	/**
	 * Cached copy of values(), so callers avoid a fresh array on each lookup.
	 */
	public static final alphaProcs[] alphaProcs_values = alphaProcs.values();
	
	// =======================================================================================
	//                                     global data
    // ======================================================================================= 	
	
	public static boolean kPremultiplyAlpha = true;
	public static boolean kTextureTopToBottom = true;
	
	public static AssetManager appAssets;
	
	static {
		appAssets = null;
	}	
	
    // =======================================================================================
	//                                  member data
    // ======================================================================================= 	
	
	private bitmapState currentState;
	
	/**
	 * Remains null after a TGA load, which fills pixelBytes and pixelData instead.
	 */
	public Bitmap platformBitmap;
	private String filePath;
	private String fileName;
	private alphaProcs taskAlphaProc;
	
	public int specWidth;
	public int specHeight;
	public boolean specHasAlpha;
	public boolean specPremultiplied;
	public boolean specTileable;
	
	/**
	 * ByteBuffer.wrap shares this array with pixelData rather than copying it.
	 */
	public byte[] pixelBytes;
	public ByteBuffer pixelData;
	/**
	 * After makeObtainable this is 3 or 4: the bytes per pixel in pixelData.
	 */
	public int pixelNumChannels;
	
	private boolean taskForTexture;
	private boolean taskDisposeOriginal;
	private boolean taskPowerOfTwo;
	private boolean taskPremultiply;
	private int taskMaxSize;
	
    // =======================================================================================
	//                              private internal functions
    // =======================================================================================
	
	private void loadTargaImage () {
		// Reads the whole file into memory before decoding. An empty or unreadable file leaves
		// pixelData null, so taskLoad then reports failed.
		myFile tgaFile = new myFile(filePath,fileName);
		tgaFile.loadBinaryFromFile();
		
		if ((tgaFile.fileBytes != null)&&(tgaFile.fileNumBytes > 0)) {
			importTga.read(tgaFile,this,importTga.RGBA);
			
			if (specHasAlpha == false)
				specPremultiplied = kPremultiplyAlpha;
			
			tgaFile.dispose();
			
			if (pixelBytes == null)
				return;
			
			pixelData = ByteBuffer.wrap(pixelBytes);
		}
		else 
	        tgaFile.dispose();		
	}
	
    // =======================================================================================
	//                                    loading task
    // ======================================================================================= 
	
	private void taskLoad() {	
		// Runs on the worker thread. Every exit except the early return below leaves the state at
		// ready or failed.
		boolean fileInAppAssets = false;		

        // special case of being in the APP ASSETS
		
		if (filePath != null)
			fileInAppAssets = (filePath.contains("[APP_DATA]/"));
		else 
			fileInAppAssets = (fileName.contains("[APP_DATA]/"));		
		
		// Returns without changing state, so the object stays in loading when the asset manager
		// was never set.
		if ((fileInAppAssets)&&(appAssets == null))
			return;
		
		// if the file isn't found, fall back to the name
		// returned by myFile.getFileName when that one exists
		
		if (myFile.fileExists(filePath,fileName) == false) {
			// Retries with the name myFile.getFileName returns, keeping the original name if that
			// one is not found either.
			String testName = myFile.getFileName(fileName);
			
			if (myFile.fileExists(filePath,testName) == true)
				fileName = testName;
		}
			
        // in the case of TGA we handle it
        // internally without calling in the 
        // local device version 
        
		if (fileName.toLowerCase().endsWith(".tga")) {
			// Decoding errors are swallowed here; the failure shows up below as null pixelData.
			try {
				loadTargaImage();
			}
			catch (Exception err) {
				platformBitmap = null;
			}
		}
		else {
		    // otherwise load through the local platform version
		
			String readPath = myFile.getFullPath(filePath,fileName,true);			
		
		    InputStream stream = null;
		    
		    // open the input stream
		    
		    try {
		    	if (fileInAppAssets == true)
				    stream = appAssets.open(readPath);
		    	else
		    		stream = new FileInputStream(readPath);
		    }
			catch (IOException mfnf) {
				stream = null;
			}
		    
			if (stream != null) {
		    	try {
		    		// Requests ARGB_8888 so that copyPixelsToBuffer later yields four bytes per
		    		// pixel.
		    		BitmapFactory.Options opt = new BitmapFactory.Options();
		    	    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;		    		
		    		platformBitmap = BitmapFactory.decodeStream(stream, null, opt);		    		
		    	}
		    	catch (Exception zfe) {
		    		platformBitmap = null;
			    }
		    	finally {
		    		try {
		    			stream.close();
		    		}
		    		catch (IOException cle) {
		    		}
		    	}
			}	    	
		}
	    
	    // Fails only when neither the platform decoder nor the TGA path produced data.
	    if ((platformBitmap == null)&&(pixelData == null)) {
	    	currentState = bitmapState.failed;
	    	return;
	    }
	    
	    // specHasAlpha is reset here; the real alpha state is read later in taskMakeObtainable.
	    if (platformBitmap != null) {
	    	specWidth = platformBitmap.getWidth();
		    specHeight = platformBitmap.getHeight();
		    specHasAlpha = false;
		    specPremultiplied = kPremultiplyAlpha;
	    }
	    
	    specTileable = false;
	    currentState = bitmapState.ready;
	}
	
    // =======================================================================================
	//                                  image process task
    // ======================================================================================= 	
	
	private void bitmapScale(int reqWidth,int reqHeight,boolean singleStep) {
		// With singleStep, each pass halves both sides, clamped to the target. 1024x512 to 200x200
		// goes 512x256, then 256x200, then 200x200. A target larger than the current size is
		// reached in one pass, since the halved value is clamped up. Each intermediate bitmap is
		// recycled.
		int nw = platformBitmap.getWidth();
		int nh = platformBitmap.getHeight();
		
		while ((nw != reqWidth)||(nh != reqHeight)) {
			if (singleStep == true) {
				nw = nw / 2;
				if (nw < reqWidth) nw = reqWidth;
				nh = nh / 2;
				if (nh < reqHeight) nh = reqHeight;
			}
			else {
				nw = reqWidth;
				nh = reqHeight;
			}
			
			Bitmap scaling = Bitmap.createScaledBitmap(platformBitmap,nw,nh,true);
			platformBitmap.recycle();
			platformBitmap = scaling;
		}
	}
	
	private void bitmapConvertToARGB() {
		if (platformBitmap == null)
			return;
		
		if (platformBitmap.getConfig() == Bitmap.Config.ARGB_8888)
			return;
		
		Bitmap converting = Bitmap.createBitmap(platformBitmap.getWidth(), platformBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			
		if (converting == null)
			return;
		
		Canvas canvas = new Canvas(converting);
		canvas.setDensity(Bitmap.DENSITY_NONE); 
		canvas.drawBitmap(platformBitmap, 0,0, null);		

		platformBitmap.recycle();
		platformBitmap = converting;
	}
	
	private void taskMakeObtainable() {		
		
		// A zero size skips resizing entirely.
		if (taskMaxSize != 0)
			convertSpecs(taskMaxSize,taskPowerOfTwo,taskPremultiply);
		
		// getByteCount is width*height*4 for ARGB_8888, so the buffer holds exactly the copied
		// pixels.
		pixelData = ByteBuffer.allocate(platformBitmap.getByteCount());
        platformBitmap.copyPixelsToBuffer(pixelData);    
        // copyPixelsToBuffer advances the position, so rewind restores 0 for readers.
        pixelData.rewind();           
		
        // set the actual alpha state
        
        specHasAlpha = platformBitmap.hasAlpha();        
        
        // for the android version, you might have a converted
        // RGB bitmap that is ARGB with all opaque alpha .. we
        // should reduce this to an RGB if totally opaque for memory
        // savings to save as RGB
        
        if (specHasAlpha == true) {
        	pixelNumChannels = 4;
        	
        	boolean stillOpaque = true;
        	int endRGB = platformBitmap.getWidth()*platformBitmap.getHeight()*4;
        	
        	// Checks the fourth byte of each pixel; -1 is 0xFF as a signed byte, meaning fully
        	// opaque. The scan stops at the first pixel that is not opaque.
        	for (int inv = 0; (stillOpaque)&&(inv < endRGB); inv = inv + pixelNumChannels) {
        		if (pixelData.get(inv+3) != -1) 
        			stillOpaque = false;
        	}
        	
        	if (stillOpaque) {
        		// Drops every fourth byte: a 2x2 image shrinks from 16 to 12 bytes.
        		int conByteCount = (platformBitmap.getByteCount()/4)*3;
        		int inc = 0;
        		
        		ByteBuffer conPixels = ByteBuffer.allocate(conByteCount);
        		
        		for (int con = 0; con < conByteCount; con = con + 3) {
        			conPixels.put(con,pixelData.get(inc)); 
        			conPixels.put(con+1,pixelData.get(inc+1));
        			conPixels.put(con+2,pixelData.get(inc+2));
        			inc = inc + 4;
        		}
        		
        		pixelData = conPixels;
        		pixelData.rewind();
        		pixelNumChannels = 3;
        		specHasAlpha = false;
        	}
        } 
		else if (platformBitmap.getConfig() == Bitmap.Config.ARGB_8888) {
        	pixelNumChannels = 4; 
		} 
		else {
			pixelNumChannels = 3; 
		}
        
        // Once the bitmap is released, convertSpecs returns false and makeObtainable cannot run
        // again from the bitmap.
        if (taskDisposeOriginal == true) {
			platformBitmap.recycle();	
			platformBitmap = null;
        }      
        
        currentState = bitmapState.obtainable;
	}	

    // =======================================================================================
	//                                public functions
    // ======================================================================================= 
	
	public myBitmap() {
		currentState = bitmapState.empty;
		
		platformBitmap = null;
		filePath = null;
		fileName = null;
		taskAlphaProc = alphaProcs.normal;
		
		specWidth = 0;
		specHeight = 0;
		specHasAlpha = false;
		specPremultiplied = kPremultiplyAlpha;		
		specTileable = false;		
		
		pixelBytes = null;
		pixelData = null;
		pixelNumChannels = 0;		
	}
	
	/**
	 * The bitmap must be non-null, since its size is read immediately.
	 */
	public myBitmap(Bitmap bitmap) {
		// a bitmap made in memory, ready as if loaded
		this();
		platformBitmap = bitmap;
		specWidth = bitmap.getWidth();
		specHeight = bitmap.getHeight();
		currentState = bitmapState.ready;
	}
	
	/**
	 * Leaves currentState unchanged, so loadFromFile, which needs empty, will not reload this
	 * object.
	 */
	public void dispose() {
		pixelData = null;
		pixelBytes = null;
		
		if (platformBitmap != null) {
			platformBitmap.recycle();
			platformBitmap = null;
		}		
	}	
	
	public bitmapState getState() {
		return this.currentState;
	}	
	
	public void loadFromFile(String path,String file,alphaProcs alphaProc) {
		// Loading starts only from empty with no bitmap; later calls are ignored.
		if ((platformBitmap != null)||(currentState != bitmapState.empty))
			return;
		
		currentState = bitmapState.loading; 
        filePath = path;
        fileName = file;
        taskAlphaProc = alphaProc;
        
		myTask.beginTaskInNewThread(new myTask.taskWrapper() {
		    public void execute() {
		        taskLoad();
		    }
		});
	}
	
	public void loadFromFile(String path,String file) {
		loadFromFile(path,file,alphaProcs.normal);
	}	
	
	/**
	 * Works only with a decoded Bitmap. With powerOf2, each side rounds up to a power of two
	 * between 64 and 16384 and is then capped at maxsize. For example, 300x70 with maxsize 256
	 * becomes 512x128, then 256x128.
	 */
	public boolean convertSpecs(int maxsize,boolean powerOf2,boolean premultipleAlpha) {			
		if (platformBitmap == null)
			return false;
		
	    int useWidth = specWidth;
	    int useHeight = specHeight;
	    	    
	    if (powerOf2 == true) {
	    	if (useWidth <= 64) useWidth = 64;
	    	else if (useWidth <= 128) useWidth = 128;
	    	else if (useWidth <= 256) useWidth = 256;
	    	else if (useWidth <= 512) useWidth = 512;
	    	else if (useWidth <= 1024) useWidth = 1024;
	    	else if (useWidth <= 2048) useWidth = 2048;
	    	else if (useWidth <= 4096) useWidth = 4096;
	    	else if (useWidth <= 8192) useWidth = 8192;
	    	else useWidth = 16384;
	    	
	    	if (useHeight <= 64) useHeight = 64;
	    	else if (useHeight <= 128) useHeight = 128;
	    	else if (useHeight <= 256) useHeight = 256;
	    	else if (useHeight <= 512) useHeight = 512;
	    	else if (useHeight <= 1024) useHeight = 1024;
	    	else if (useHeight <= 2048) useHeight = 2048;
	    	else if (useHeight <= 4096) useHeight = 4096;
	    	else if (useHeight <= 8192) useHeight = 8192;
	    	else useHeight = 16384;
	    }
	    
		if (useWidth > maxsize) useWidth = maxsize;
		if (useHeight > maxsize) useHeight = maxsize;
	        
		// Compares against the bitmap's actual size, so no scaling happens when nothing changes.
		if ((useWidth != platformBitmap.getWidth())||(useHeight != platformBitmap.getHeight()))
		    bitmapScale(useWidth,useHeight,true); 
		
		specWidth = platformBitmap.getWidth();
		specHeight = platformBitmap.getHeight();
		
        specHasAlpha = false;
      	specPremultiplied = kPremultiplyAlpha;
        
        return true;
	}	
	
	
	public void makeObtainable(boolean forTexture, boolean disposeOriginalWhenObtained,
											int maxDimensionSize, boolean powerOf2, boolean premultiplyAlpha) {
		// TGA loads already have pixelData, so they become obtainable immediately and the size and
		// alpha options are ignored.
		if ((currentState == bitmapState.ready)&&(pixelData != null)) {
			currentState = bitmapState.obtainable;
			return;
		}		
		
		// Otherwise this proceeds only from ready with a bitmap present; other calls do nothing.
		if ((platformBitmap == null)||(currentState != bitmapState.ready))
			return;		
		
		currentState = bitmapState.obtaining;
        taskForTexture = forTexture;
        taskDisposeOriginal = disposeOriginalWhenObtained;
        taskMaxSize = maxDimensionSize;
        taskPowerOfTwo = powerOf2;
        taskPremultiply = premultiplyAlpha;
        
		myTask.beginTaskInNewThread(new myTask.taskWrapper() {
		    public void execute() {
		        taskMakeObtainable();
		    }
		});		
	}

	public void saveToFile(String fileName) {
		
	}
}
