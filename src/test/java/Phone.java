/*
 * Harness around MicroEmulator's headless runner. launch starts MainMIDlet and makes an off-screen
 * image the size of GameCanvas's screen. Every input helper calls a GameCanvas callback and then
 * settles, painting frames so the game thread can act on the input. waitFor and arrived check
 * state between frames and use GameCanvas.frameCount to let a running frame end before a result is
 * trusted. pixel, drawnPixel and hasText read the painted image, and get reads private fields by
 * reflection.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

/**
 * Starts MainMIDlet in MicroEmulator without a window and works it as a user would: keys and the
 * pointer through GameCanvas's MIDP callbacks, frames painted by GameCanvas.paint into an image
 * that the tests read.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	public static final int BACKGROUND = 0x1E2838, WHITE_BOX = 0xFFFFFF;
	public static Image screen;

	public interface Condition {
		boolean met() throws Exception;
	}

	// Starts the MIDlet; args go to MicroEmulator before the MIDlet's class name.
	public static void launch(String... args) throws Exception {
		// Three slots more for the system class-loader option, which loads the MIDlet with the
		// classes the tests read, and the MIDlet class name last.
		String[] all = new String[args.length + 3];
		System.arraycopy(args, 0, all, 0, args.length);
		all[args.length] = "--appclassloader";
		all[args.length + 1] = "system";
		all[args.length + 2] = "MainMIDlet";
		org.microemu.app.Headless.main(all);
		// The screen image is sized from GameCanvas's fields, so the canvas must exist first.
		waitFor(() -> GameCanvas.instance != null);
		screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	// Starts the MIDlet and waits until the options screen has slid in.
	public static void start(String... args) throws Exception {
		launch(args);
		waitFor(() -> arrived(OptionsState.class));
	}

	// The state of that class is current and its panel has come to rest. Its enter sets up new
	// arrays, so the answer counts only if they are the same once the running frame has ended.
	public static boolean arrived(Class<?> state) throws Exception {
		int frame = GameCanvas.frameCount;
		GameState current = StateManager.current;
		Object arrived = state.isInstance(current) ? get(current, "arrived") : null;
		// MenuScreen marks its rest in arrived[3], and every other state in arrived[0].
		if (arrived == null || !((boolean[]) arrived)[current instanceof MenuScreen ? 3 : 0]) {
			return false;
		}
		endFrame(frame);
		// The same array object means enter has not run again in the meantime.
		return current == StateManager.current && arrived == get(current, "arrived");
	}

	// Waits until the game thread has ended the frame it was running when frameCount was read.
	private static void endFrame(int frame) throws Exception {
		// At most 1000 sleeps of 1 ms; if frameCount never moves, it returns anyway.
		for (int i = 0; i < 1000 && GameCanvas.frameCount == frame; i++) {
			Thread.sleep(1);
		}
	}

	public static void waitFor(Condition condition) throws Exception {
		// Up to 3000 frames.
		waitFor(3000, condition);
	}

	// Paints frames until the condition holds; fails after that many frames. A state is made
	// current before its enter runs, so the game thread's frame that was running is let end first.
	public static void waitFor(int frames, Condition condition) throws Exception {
		for (int i = 0; i < frames; i++) {
			// frameCount is read before the check, so endFrame waits for the frame that was
			// running when the condition held.
			int frame = GameCanvas.frameCount;
			if (condition.met()) {
				endFrame(frame);
				return;
			}
			frame();
		}
		throw new AssertionError("not reached; the current state is " + StateManager.current);
	}

	public static Image frame() throws Exception {
		// The short sleep leaves the game thread time between painted frames.
		Thread.sleep(5);
		// Until launch has made the screen image, nothing is painted and screen is returned as it
		// is.
		if (GameCanvas.instance != null && screen != null) {
			GameCanvas.instance.paint(screen.getGraphics());
		}
		return screen;
	}

	// Lets the game thread run a few frames.
	public static void settle() throws Exception {
		for (int i = 0; i < 6; i++) {
			frame();
			Thread.sleep(10);
		}
	}

	public static void key(int code) throws Exception {
		GameCanvas.instance.keyPressed(code);
		GameCanvas.instance.keyReleased(code);
		settle();
	}

	public static void press(int x, int y) throws Exception {
		GameCanvas.instance.pointerPressed(x, y);
		settle();
	}

	public static void drag(int x, int y) throws Exception {
		GameCanvas.instance.pointerDragged(x, y);
		settle();
	}

	public static void release(int x, int y) throws Exception {
		GameCanvas.instance.pointerReleased(x, y);
		settle();
	}

	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The alpha byte is dropped, so colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	// The pixel as a frame drawn from now on paints it: the pixel is blackened first, and frames
	// are painted until one has drawn over it.
	public static int drawnPixel(int x, int y) throws Exception {
		// A new Graphics draws in black, so the pixel becomes 0; if the frames paint it black too,
		// waitFor runs out and fails.
		screen.getGraphics().fillRect(x, y, 1, 1);
		waitFor(() -> pixel(x, y) != 0);
		return pixel(x, y);
	}

	// Whether the rectangle holds a light pixel, as drawn text on a dark panel has.
	public static boolean hasText(int x, int y, int w, int h) {
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) {
				// Light means that both the blue and the red byte are above 0xC0; green is not
				// looked at.
				if ((pixel(i, j) & 0xFF) > 0xC0 && (pixel(i, j) >> 16) > 0xC0) {
					return true;
				}
			}
		}
		return false;
	}

	public static Object get(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
