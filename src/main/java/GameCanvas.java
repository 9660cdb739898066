/*
 * Full-screen MIDP canvas that runs the game loop on its own thread and connects platform
 * callbacks to the Resources engine. Key and pointer callbacks on the event thread only record
 * input: keys go into a locked 16-slot ring buffer, and pointer data goes into static fields and
 * pending flags. Each run() iteration, about every 30 ms, drains that input, calls
 * Resources.update() and asks for a repaint. paint() draws either the engine frame or a loading
 * screen, then an overlay message, and skips drawing while the updating or painting flag is set.
 * Hide and show callbacks set request flags that run() turns into the hidden state, clearing key
 * input on each change.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public static int screenWidth;
	public static int screenHeight;
	public static boolean trackingEnabled = false;
	public static int frameDelta;
	public static boolean messageVisible = false;
	public static String message = "";
	public static long messageStartTime;
	public static long currentTime;
	public static int textSpeed = 3;
	public static int unsetMarker = -99999;

	public static long elapsedTime;
	public static long lastFrameTime;
	public static GameCanvas instance;

	public static Resources engine;

	private static boolean hidden;

	public static boolean spareFlag;

	public static int[] itemIndexes = new int[16];
	public static String[] itemNames = new String[16];
	/**
	 * logState reads itemValues[itemIndexes[i]], so each stored index must be below 512.
	 */
	public static int[] itemValues = new int[512];

	// Builds one line per item slot; the text is not output anywhere.
	public static void logState() {
		for (int i = 0; i < 16; i++) {
			String line = "     " + i + ": " + itemNames[i] + " (" + itemValues[itemIndexes[i]] + ")";
		}
	}

	/**
	 * Cooperative sleep helper.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// ignore
		}
	}

	private static void updateTiming() {
		// The frame delta is capped at 200 ms so a long pause adds at most 200 to elapsedTime. The
		// first call, with lastFrameTime at 0, is also capped this way.
		currentTime = System.currentTimeMillis();
		long delta = currentTime - lastFrameTime;
		lastFrameTime = currentTime;
		if (delta > 200)
			delta = 200;
		frameDelta = (int) delta;
		elapsedTime += frameDelta;
	}

	// -- Drawing -------------------------------------------------------------

	private static void drawMessage(Graphics g) {
		// The message shows for 1700 ms of loop time after showMessage(). A start time of 0 means
		// no message has been set.
		if (currentTime - messageStartTime < 1700L && messageStartTime != 0L) {
			Resources.setStyle(0, 13);
			int lines = Resources.countLines(message);
			int width = Resources.maxLineWidth(message) + 4 * 2;
			// Box height is padding plus one line plus (lines - 1) line steps. For example, 2
			// lines, a line height of 12 and a spacing of 2 give 8 + 12 + 14 - 1 = 33.
			int height = 4 * 2 + Resources.lineHeights[0] + (lines - 1)
					* (Resources.lineHeights[0] + Resources.lineSpacings[0]) - 1;
			int cx = 5 * 2;
			int cy = 5 * 2;
			g.setClip(cx, cy, width, height);
			g.setColor(16777215);
			g.fillRect(cx, cy, width, height);
			// Packs red, green and blue bytes into one int.
			g.setColor((48 << 16) | (121 << 8) | 198);
			g.drawRect(cx, cy, width - 1, height - 1);
			Resources.drawWrapped(g, message, cx + 4, cy + 4);
			g.setClip(0, 0, screenWidth, screenHeight);
			messageVisible = true;
		} else {
			if (messageVisible) {
				// The font is restored only on the first frame after the message goes away, which
				// undoes the setStyle call made while it was visible.
				Resources.restoreFont();
			}
			messageVisible = false;
		}
	}

	public static void showMessage(String text) {
		Resources.setFont(0);
		// Wraps using font 0, to the screen width minus 24 px. The start time is the loop's
		// currentTime, so the message timeout follows game-loop time.
		message = Resources.wrapText(text, screenWidth - 12 * 2);
		messageStartTime = currentTime;
		Resources.restoreFont();
	}

	public static int initStage = 0;

	// -- Utility functions -------------------------------------------------

	/**
	 * Simple stream close helper.
	 */
	public static final void closeStream(InputStream is) {
		try {
			if (is != null)
				is.close();
		} catch (Exception e) {
		}
	}

	public static int toLowerChar(int ch) {
		if (ch >= 'A' && ch <= 'Z')
			return ch + 32; // A-Z -> a-z
		// Shifts uppercase Cyrillic U+0410–U+042F to U+0430–U+044F; other characters are returned
		// unchanged.
		if (ch >= '\u0410' && ch <= '\u042F')
			return ch + 32; // Cyrillic upper -> lower
		return ch;
	}

	public static int randomInRange(int min, int max) {
		int v = Resources.random.nextInt();
		if (v < 0) v = -v;
		// Both bounds are inclusive: (0, 5) takes the value modulo 6, giving 0 to 5.
		return min + v % (max - min + 1);
	}

	// -- Pointer (mouse/touch) input --------------------------

	public static int pointerX;
	public static int pointerY;
	public static int pressX;
	public static int pressY;
	public static int lastDragX;
	public static int lastDragY;
	public static boolean pointerDown;
	public static long lastPointerTime;

	private static boolean pressPending;
	private static boolean releasePending;

	public final void pointerPressed(int x, int y) {
		// Runs on the event thread and only records state; processPointer() delivers it on the
		// game thread.
		pointerX = x;
		pointerY = y;
		pressX = x;
		pressY = y;
		lastDragX = pointerX;
		lastDragY = pointerY;
		pointerDown = true;
		lastPointerTime = System.currentTimeMillis();
		pressPending = true;
	}

	public final void pointerReleased(int x, int y) {
		// The release coordinates are ignored, and the last recorded position is reported instead.
		pointerDown = false;
		releasePending = true;
	}

	public final void pointerDragged(int x, int y) {
		lastPointerTime = System.currentTimeMillis();
		pointerX = x;
		pointerY = y;
	}

	private static void handlePointerPress() {
		pressPending = false;
		if (engine != null) {
			// Copies the shared coordinates into the engine before each callback so the engine
			// reads them from its own fields.
			engine.pointerX = pointerX;
			engine.pointerY = pointerY;
			engine.pressX = pressX;
			engine.pressY = pressY;
			engine.onPointerPressed();
		}
	}

	private static void handlePointerRelease() {
		releasePending = false;
		if (engine != null) {
			engine.pointerX = pointerX;
			engine.pointerY = pointerY;
			engine.pressX = pressX;
			engine.pressY = pressY;
			engine.onPointerReleased();
		}
	}

	private static void handlePointerDrag(int dx, int dy) {
		if (engine != null) {
			engine.pointerX = pointerX;
			engine.pointerY = pointerY;
			engine.pressX = pressX;
			engine.pressY = pressY;
			engine.onPointerDragged(dx, dy);
		}
	}

	// Delivers pending pointer events on the game thread. A press without
	// pointer activity for over a second is released off-screen.
	private void processPointer() {
		if (pointerDown && lastPointerTime != 0L && System.currentTimeMillis() - lastPointerTime > 1000L) {
			pointerX = -10000;
			pointerY = -10000;
			pointerReleased(0, 0);
		}
		// The press is handled before the release, so a tap completed within one frame arrives in
		// order.
		if (pressPending) {
			handlePointerPress();
		}
		if (releasePending) {
			handlePointerRelease();
		}
		// The drag delta is measured from the last delivered position. Because the press resets
		// it, the first drag is measured from the press point.
		if (pointerDown && (pointerX != lastDragX || pointerY != lastDragY)) {
			handlePointerDrag(pointerX - lastDragX, pointerY - lastDragY);
			lastDragX = pointerX;
			lastDragY = pointerY;
		}
	}

	// ==================================================================
	// CONSTRUCTOR
	// ==================================================================

	public GameCanvas(MainMIDlet app, Display display) {
		// Must be set before getScreenWidth() and getScreenHeight(), which read it. keyDown has 24
		// slots, which covers mapped codes up to 21.
		instance = this;
		setFullScreenMode(true);
		screenWidth = getScreenWidth();
		screenHeight = getScreenHeight();
		keyDown = new boolean[24];
	}

	public final void start() {
		// Starts run() on a new thread.
		repaint();
		new Thread(this).start();

	}

	// Suspend / Resume / Hide show
	public static int frameCount = 0;
	public static boolean suspended = false;
	private static boolean showRequested;
	private static boolean hideRequested;
	private static boolean stopped;

	public static void resumeRendering() {
		// These methods only set flags; run() does the actual transition on the game thread.
		showRequested = true;
		suspended = false;
	}

	public static void suspendRendering() {
		hideRequested = true;
		suspended = true;
	}

	public final void hideNotify() {
		GameCanvas.suspendRendering();
	}

	public final void showNotify() {
		setFullScreenMode(true);
		GameCanvas.resumeRendering();
	}

	private static void handleHide() throws IOException {
		// Clears keys so nothing stays held across a hide.
		clearKeys();
		hideRequested = false;
		if (!hidden) {
			hidden = true;

		}
	}

	private static void handleShow() throws IOException {
		clearKeys();
		showRequested = false;
		if (hidden) {
			hidden = false;

			if (Resources.stateManager != null) {
				// Relayouts on becoming visible again, in case the size changed while hidden.
				Resources.stateManager.relayout();
			}

		}
	}

	public final void run() {
		while (!stopped) {
			// A suspended loop sleeps an extra 30 ms per iteration but keeps running.
			if (suspended) {
				sleep(30L);
			}
			if (hidden && !showRequested && !hideRequested) {
				sleep(30L);
				continue;
			}
			if (!hidden && !isShown()) {
				suspendRendering();
			}
			try {
				// A hide request skips the update and the frame sleep for this iteration.
				if (hideRequested) {
					handleHide();
					continue;
				}
				if (showRequested) {
					handleShow();
				}
				updateTiming();
				processKeyQueue();
				processPointer();
				updateGame();
				frameCount++;
			} catch (Exception e) {
				// Exceptions are printed and logged, and the loop then carries on with the next
				// frame.
				e.printStackTrace();
				logState();

			}
			// A fixed 30 ms sleep regardless of how long the work took, so the loop runs at most
			// about 33 times a second.
			long frameDelay = 30L;
			sleep(frameDelay);
			Thread.yield();
		}
	}

	// ==================================================================
	// PAINT
	// ==================================================================

	public static boolean clearBackground = false;
	public static boolean painting = false;
	public static boolean updating = false;
	private static final Object repaintMutex = new Object();
	private static final Object drawMutex = new Object();
	private static final Object updateMutex = new Object();
	private static final Object paintMutex = new Object();

	private int paintCounter = 0;
	private long lastFpsTime = 0L;

	public final void paint(Graphics g) {
		// A width change noticed at paint time updates both dimensions and relayouts.
		if (screenWidth != getWidth()) { // Resize the game
			screenWidth = getWidth();
			screenHeight = getHeight();
			if (Resources.stateManager != null) {
				Resources.relayout();
			}
		}
		if (clearBackground) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(200 << 16 | 128 << 8
					| 150);
			g.fillRect(0, 0, screenWidth, screenHeight);
			clearBackground = false;
		}
		// Skips drawing while the game thread is inside Resources.update(), and skips a paint that
		// re-enters an unfinished paint.
		if (updating) {
			return;
		}
		if (painting) {
			return;
		}
		painting = true;
		try {
			drawFrame(g);
		} catch (Exception e) {
			e.printStackTrace();
			logState();
			String error = "(!) EXCEPTION IN PAINT! " + e;
		}
		// The message is drawn after the frame so it sits on top, even if drawFrame threw.
		drawMessage(g);
		paintCounter++;
		// The counter wraps at 15, so lastFpsTime is recorded every 15th paint.
		paintCounter = paintCounter % 15;
		if (paintCounter == 0) {
			lastFpsTime = System.currentTimeMillis();
		}
		painting = false;
	}

	// ==================================================================
	// SIZE CHANGED
	// ==================================================================

	public final void sizeChanged(int w, int h) {
		screenWidth = w;
		screenHeight = h;
		if (Resources.stateManager != null) {
			Resources.relayout();
		}
		repaint();
	}

	// -- Input -------------------------------------------------------------

	public static boolean[] keyDown;
	public static boolean keyRepeatActive;
	public static long keyPressTime;
	public static long lastRepeatTime;

	private static int getScreenWidth() {
		return instance.getWidth();
	}

	private static int getScreenHeight() {
		return instance.getHeight();
	}

	// -- Key queue (ring buffer) -------------------------------------------
	// MIDP keyPressed/keyReleased fire on the event thread,
	// while our game runs on a separate thread.
	// We push mapped key codes (with 0x80000000 flag for release)
	// and process them in the game loop.
	public static final int QUEUE_SIZE = 16;
	/**
	 * Head is the oldest entry, and (head + count) % 16 is the next free slot. When all 16 are
	 * used, new codes are dropped.
	 */
	public static int[] keyQueue = new int[QUEUE_SIZE];
	public static int keyQueueHead;
	public static int keyQueueCount;

	public final void keyPressed(int keyCode) {
		if (hidden) {
			return;
		}
		// Unknown keys map to 0. The drain loop takes a dequeued 0 as empty and stops, leaving
		// later entries for the next frame.
		enqueueKey(mapKeyCode(keyCode));
	}

	public final void keyReleased(int keyCode) {
		if (hidden) {
			return;
		}
		// The top bit marks a release. An unknown key's release clears keyDown[0].
		enqueueKey(mapKeyCode(keyCode) | 0x80000000);
	}

	// Add keycode to the input queue
	private static void enqueueKey(int code) {
		synchronized (keyQueue) {
			if (keyQueueCount < QUEUE_SIZE) {
				keyQueue[(keyQueueHead + keyQueueCount) % QUEUE_SIZE] = code;
				keyQueueCount++;
			}
		}
	}

	public static void clearKeys() {
		synchronized (keyQueue) {
			keyQueueHead = 0;
			keyQueueCount = 0;
		}
		for (int i = 0; i < keyDown.length; i++) {
			keyDown[i] = false;
		}
	}

	/**
	 * Drains the key queue, updates keyDown and fires callbacks. Called
	 * from the game loop each frame.
	 */
	private static void processKeyQueue() throws IOException {
		// Each entry is dequeued under the lock, but handled outside it, so engine callbacks never
		// block the event thread.
		while (true) {
			int key = 0;
			synchronized (keyQueue) {
				if (keyQueueCount > 0) {
					key = keyQueue[keyQueueHead];
					keyQueueCount--;
					keyQueueHead++;
					if (keyQueueHead == QUEUE_SIZE)
						keyQueueHead = 0;
				}
			}
			if (key == 0) {
				// Queue empty -- handle key repeat (keys held down)
				for (int i = 0; i < keyDown.length; i++) {
					if (keyDown[i]) {
						handleKeyRepeat(i);
					}
				}
				return;
			}
			if ((key & 0x80000000) != 0) {
				// Key released
				handleKeyUp(key & 0x7FFFFFFF);
			} else {
				// Key pressed
				handleKeyDown(key);
			}
		}
	}

	// Handle event: key press. Calls engine.onKeyDown().
	private static void handleKeyDown(int keyCode) throws IOException {
		int code = keyCode & 0x7FFFFFFF;
		keyDown[code] = true;
		// Codes 6 and 7 leave the repeat timers alone and are cleared right after the callback, so
		// they never count as held.
		if (code != 6 && code != 7) {
			keyRepeatActive = false;
			keyPressTime = System.currentTimeMillis();
			lastRepeatTime = keyPressTime;
		}
		if (engine != null) {
			engine.onKeyDown(code);
		}
		if (code == 6 || code == 7) {
			// Soft keys don't persist
			keyDown[code] = false;
		}
	}

	// Handle event: key release.
	private static void handleKeyUp(int keyCode) throws IOException {
		keyDown[keyCode & 0x7FFFFFFF] = false;
	}

	// Handle event: key held down. Calls Resources.onKeyHeld().
	private static void handleKeyRepeat(int keyCode) throws IOException {
		if (engine != null) {
			Resources.onKeyHeld(keyCode);
		}
		// Long-press auto-repeat: fires repeated keyDown events
		if (keyRepeatActive) {
			long now = System.currentTimeMillis();
			// Repeats start once the key has been held for more than 300 ms, then fire at most
			// once per 120 ms, checked at the loop's 30 ms granularity. This happens only while
			// keyRepeatActive is true, and each new press resets it to false.
			if (now - keyPressTime > 300L && now - lastRepeatTime > 120L) {
				if (engine != null) {
					engine.onKeyDown(keyCode);
				}
				lastRepeatTime = now;
			}
		}
	}

	// Map raw MIDP keycode to game key constant. Returns 0 if unknown.
	private static int mapKeyCode(int keyCode) {
		// Several raw codes map to the same game code, and any other code returns 0.
		switch (keyCode) {
		case -999243:
		case -4:
			return 4;
		case -999242:
		case -3:
			return 3;
		case -999241:
		case -1:
			return 1;
		case -999240:
		case -2:
			return 2;
		case -203:
		case -22:
		case -7:
		case 22:
			return 6;
		case -202:
		case -21:
		case -6:
		case 21:
			return 7;
		case -20:
		case -5:
		case 20:
			return 5;
		case -11:
			return 9;
		case -8:
			return 8;
		case 35: // #
			return 21;
		case 42: // *
			return 20;
		// Number keys
		case 48:
			return 10;
		case 49:
			return 11;
		case 50:
			return 12;
		case 51:
			return 13;
		case 52:
			return 14;
		case 53:
			return 15;
		case 54:
			return 16;
		case 55:
			return 17;
		case 56:
			return 18;
		case 57:
			return 19;
		}
		return 0; // unknown
	}

	public static void exitApp() {
		// The MIDlet is destroyed, then the platform is notified, and only then is the reference
		// cleared.
		MainMIDlet.midlet.destroyApp(true);
		MainMIDlet.midlet.notifyDestroyed();
		MainMIDlet.midlet = null;
	}

	public static boolean repaintBlocked;

	private void updateGame() throws IOException {
		// The updating flag keeps paint() from drawing during an update.
		if (engine != null) {
			updating = true;
			Resources.update();
			updating = false;
		} else if (initStage == 0) {
			// The engine is created on the first loop pass while initStage is 0. That pass does
			// not update it.
			engine = new Resources(this);
		}
		// A repaint is requested only when no paint is running and repaints are not blocked.
		if (!painting && !repaintBlocked) {
			repaint();

		}
	}

	private static void drawLoading(Graphics g) {

		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);

		g.fillRect(0, 0, screenWidth, screenHeight);

		// Allocates the images array lazily, sized to the list of image paths.
		if (Resources.images == null) {
			int totalImages = Resources.imagePaths.length;
			if (Resources.images == null) {
				Resources.images = new Image[totalImages];
			}
		}

		// The logo and bar are drawn, centred, only once both images are loaded. Any toolkit
		// exception is swallowed, leaving just the black screen.
		if (Resources.images[15] != null && Resources.images[1] != null) {
			try {
				int logoW = Resources.images[1].getWidth();
				int logoH = Resources.images[1].getHeight();
				g.drawImage(Resources.images[1], (screenWidth - logoW) / 2, (screenHeight - logoH) / 2, 0);
				int barW = Resources.images[15].getWidth();
				int barH = Resources.images[15].getHeight();
				g.drawImage(Resources.images[15], (screenWidth - barW) / 2, (screenHeight - barH) / 2, 0);
			} catch (Exception e) {
				// ignore toolkit exceptions
			}
		}
	}

	private static void drawFrame(Graphics g) {
		// Uses the engine's paint once the engine exists; before that it shows the loading screen.
		if (engine != null) {
			Resources.paint(g);
			return;
		}
		drawLoading(g);
	}

}
