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
		Phone.frame();
		Resources.images[1] = background;
		assertTrue(GameCanvas.message.startsWith("java.lang.NullPointerException"));
		Phone.frame();
		assertEquals(Phone.WHITE_BOX, Phone.pixel(12, 12));
		Thread.sleep(1800);
		Phone.settle();
		assertEquals(Phone.BACKGROUND, Phone.pixel(12, 12));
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
		Phone.frame();
		StateManager.current = options;
		assertEquals(Resources.wrapText(Resources.texts[11], 176 - 24), GameCanvas.message);
	}
}
