/*
 * Checks that hideNotify clears held keys and stops frameCount from rising. It then checks that
 * showNotify calls onLayout once on the current state and lets frames run again, using a temporary
 * state that counts its layouts.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
	@Test
	public void hideClearsKeysAndIdlesShowLaysOutAgain() throws Exception {
		Phone.start();
		GameCanvas.instance.keyPressed(Phone.UP);
		Phone.settle();
		assertTrue(GameCanvas.keyDown[1]);
		GameCanvas.instance.hideNotify();
		Phone.settle();
		assertFalse("held key cleared", GameCanvas.keyDown[1]);
		int frames = GameCanvas.frameCount;
		Thread.sleep(200);
		assertEquals("the loop idles", frames, GameCanvas.frameCount);

		final int[] layouts = new int[1];
		GameState options = StateManager.current;
		StateManager.current = new GameState() {
			public void onLayout() {
				layouts[0]++;
			}

			public int getId() {
				return -1;
			}
		};
		GameCanvas.instance.showNotify();
		Thread.sleep(200);
		// The options state is put back before the asserts, so a failure still leaves it current.
		StateManager.current = options;
		assertEquals(1, layouts[0]);
		assertTrue(GameCanvas.frameCount > frames);
	}
}
