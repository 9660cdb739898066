/*
 * Breaks painting twice and checks that the program survives. A missing background image makes a
 * NullPointerException whose text shows in the white message box; the box clears again and keys
 * still work. An OutOfMemoryError thrown by render shows text 11 wrapped to the box width.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ErrorBoxTest {
	@Test
	public void paintErrorsShowInTheMessageBoxAndTheProgramGoesOn() throws Exception {
		Phone.start();
		Image background = Resources.images[1];
		Resources.images[1] = null;
		// A frame is skipped while the game thread updates or another paint runs, so frames
		// are painted until one has failed.
		Phone.waitFor(() -> GameCanvas.message.length() > 0);
		// Put back at once, so the next frames paint normally while the box is checked.
		Resources.images[1] = background;
		assertTrue(GameCanvas.message.startsWith("java.lang.NullPointerException"));
		assertEquals(Phone.WHITE_BOX, Phone.drawnPixel(12, 12));
		// After 1800 ms the box is gone, and pixel (12, 12) shows the background again.
		Thread.sleep(1800);
		Phone.settle();
		assertEquals(Phone.BACKGROUND, Phone.drawnPixel(12, 12));
		Phone.key(Phone.DOWN);
		assertEquals(1, OptionsState.selectedIndex);

		GameState options = StateManager.current;
		StateManager.current = new GameState() {
			public void render(Graphics g) {
				throw new OutOfMemoryError();
			}

			public int getId() {
				return -1;
			}
		};
		String outOfMemory = Resources.wrapText(Resources.texts[11], 176 - 24);
		// Each frame that catches it sleeps 200 ms, so at most 50 frames are painted.
		Phone.waitFor(50, () -> GameCanvas.message.equals(outOfMemory));
		StateManager.current = options;
		assertEquals(outOfMemory, GameCanvas.message);
	}
}
