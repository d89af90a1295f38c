/*
 * Builds a full-screen OpenGL ES 3 view and forwards its life cycle, surface size, frames, touches
 * and keys to appEntry. The renderer callbacks run on the GL thread: classInit when the surface is
 * made, screen bounds on each resize, then per frame a sleep to pace the chosen rate before
 * processing and rendering. onCreate must set up prefs, system and both asset holders before the
 * view starts rendering. Touch y values are flipped to a bottom-left origin using the height saved
 * by onSurfaceChanged, and presses within the double-tap timeout are counted as multi-taps.
 */
package com.solitaireforever.solitaireforeverii;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.core.appEntry;

import audio.platform.myPlayer;

import rendering.platform.myBitmap;

import tools.platform.myPrefs;
import tools.platform.mySystem;

// The Activity that starts the app: it hands the display, the touches, the keys and the
// life cycle to appEntry, the platform-neutral start.
public class FullscreenActivity extends Activity {
	/**
	 * Seconds between frames, looked up by the ordinal of mySystem.frameRates, so its order must
	 * match that enum; the 0.0 interval never sleeps.
	 */
	private static final double[] kFrameIntervals = { 1.0 / 30.0, 1.0 / 60.0, 1.0 / 120.0, 1.0 / 20.0, 0.0 };

	GLSurfaceView glView;
	final GLSurfaceView.Renderer glRenderer = new GLSurfaceView.Renderer() {
		@Override
		public void onSurfaceCreated(GL10 unused, EGLConfig config) {
			appEntry.classInit();
		}

		@Override
		public void onSurfaceChanged(GL10 unused, int width, int height) {
			// Saved for passTouch, which flips y with it on the UI thread.
			surfaceHeight = height;
			double[] bounds = { 0.0, 0.0, width, height };
			appEntry.setScreenBounds(bounds, bounds);
		}

		@Override
		public void onDrawFrame(GL10 unused) {
			// Wait is measured from the start of the last frame, e.g. last 10.000 s, interval 1/60
			// and now 10.005 s give about 0.0117 s, slept as 11 ms.
			double waitTime = lastFrameTime + kFrameIntervals[frameRate.ordinal()] - currentTime();
			if (waitTime > 0.0)
				SystemClock.sleep((long)(waitTime * 1000.0));
			// Taken after the sleep so the next wait is measured from this frame's start.
			lastFrameTime = currentTime();
			appEntry.processFrame(lastFrameTime);
			appEntry.renderFrame();
		}
	};

	private mySystem.frameRates frameRate = mySystem.frameRates.fps60;
	private double lastFrameTime = 0.0;
	private int surfaceHeight = 0;
	private long lastPressTime = 0;
	private int numTaps = 0;

	/**
	 * Uptime in seconds, the clock used for frame pacing and for suspend and resume times.
	 */
	private static double currentTime() {
		return SystemClock.uptimeMillis() / 1000.0;
	}

	public mySystem.frameRates getFPS() {
		return frameRate;
	}

	public void setFPS(mySystem.frameRates newFPS) {
		// Rates with no interval are ignored, so the array lookup in onDrawFrame stays in range.
		if (newFPS.ordinal() < kFrameIntervals.length)
			frameRate = newFPS;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These run before the view is made so the renderer callbacks find them ready.
		myPrefs.classInit(this);
		mySystem.systemInit(this);
		myBitmap.appAssets = getAssets();
		myPlayer.appAssets = getAssets();

		glView = new GLSurfaceView(this);
		glView.setEGLContextClientVersion(3);
		glView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		// Keeping the context over a pause keeps the GL objects made by classInit.
		glView.setPreserveEGLContextOnPause(true);
		glView.setRenderer(glRenderer);
		glView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				passTouch(event);
				// Consuming every event keeps the later move and up events coming to this
				// listener.
				return true;
			}
		});
		glView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		setContentView(glView);
	}

	@Override
	protected void onPause() {
		// appEntry is suspended before the GL thread pauses and resumed only after it restarts.
		appEntry.appSuspend(currentTime());
		glView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		appEntry.appResume(currentTime());
	}

	@Override
	protected void onDestroy() {
		appEntry.quitApp();
		super.onDestroy();
	}

	// touches go on in the GL's coordinates: pixels from the bottom left; the first finger is
	// the left button and the second the right one
	private void passTouch(MotionEvent event) {
		int index = event.getActionIndex();
		double x = event.getX(index), y = surfaceHeight - event.getY(index);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A press later than the timeout after the last one starts a new count, so presses 200
			// ms apart under a 300 ms timeout send 1 then 2.
			if ((event.getEventTime() - lastPressTime) > ViewConfiguration.getDoubleTapTimeout())
				numTaps = 0;
			lastPressTime = event.getEventTime();
			appEntry.processTouchPress(appEntry.mouseButton.left, x, y, ++numTaps, false);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger acts as the right button; further fingers are ignored.
			if (index == 1)
				appEntry.processTouchPress(appEntry.mouseButton.right, x, y, 1, false);
			break;
		case MotionEvent.ACTION_MOVE:
			// With one finger its point is sent twice.
			int second = (event.getPointerCount() > 1) ? 1 : 0;
			appEntry.processMouseMoved(event.getX(0), surfaceHeight - event.getY(0),
					event.getX(second), surfaceHeight - event.getY(second));
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (index > 1)
				break;
			// When the first finger lifts while the second stays, appEntry is told of the swap
			// before the right button is released.
			if (index == 0)
				appEntry.processTouchSwap();
			appEntry.processTouchRelease(appEntry.mouseButton.right, x, y, 1, false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			appEntry.processTouchRelease(appEntry.mouseButton.left, x, y, numTaps, false);
			break;
		}
	}

	// keys go on as the characters appEntry expects: Back and Escape as 0x1b, Enter 0x0d,
	// Delete 0x08, forward delete 0x7f, left and right 0x1c and 0x1d; shift is the modifier
	private static char convertKey(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE:
			return 0x1b;
		case KeyEvent.KEYCODE_ENTER:
			return 0x0d;
		case KeyEvent.KEYCODE_DEL:
			return 0x08;
		case KeyEvent.KEYCODE_FORWARD_DEL:
			return 0x7f;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 0x1c;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 0x1d;
		}
		return (char)event.getUnicodeChar();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// control-C and control-V copy and paste the text being typed through the clipboard
		ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		// Copy happens only when appEntry returns text; otherwise control-C goes on as a normal
		// key.
		String copied = (event.isCtrlPressed() && (keyCode == KeyEvent.KEYCODE_C)) ? appEntry.clipboardCopy() : null;
		if (copied != null) {
			clipboard.setPrimaryClip(ClipData.newPlainText(null, copied));
			return true;
		}
		if (event.isCtrlPressed() && (keyCode == KeyEvent.KEYCODE_V) && clipboard.hasPrimaryClip()) {
			appEntry.clipboardPaste(clipboard.getPrimaryClip().getItemAt(0).coerceToText(this).toString());
			return true;
		}
		char key = convertKey(keyCode, event);
		// Keys with no character go to the default handling, but modifier keys still reach
		// appEntry so shift changes are seen.
		if ((key == 0) && !KeyEvent.isModifierKey(keyCode))
			return super.onKeyDown(keyCode, event);
		appEntry.processKeyPress(key, event.isShiftPressed());
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		char key = convertKey(keyCode, event);
		if ((key == 0) && !KeyEvent.isModifierKey(keyCode))
			return super.onKeyUp(keyCode, event);
		appEntry.processKeyRelease(key, event.isShiftPressed());
		return true;
	}
}
