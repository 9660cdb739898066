/*
 * Checks GameCanvas's frame timing and then start-up. The loading screen draws the background and
 * a centred logo, slides the logo right to x 176, frees image 13 before leaving, and picks
 * English. The options screen then shows text 14, the first button selected and both soft key
 * icons.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

public class StartTest {
	@Test
	public void loadingShowsLogoSlidesItOutAndOpensOptions() throws Exception {
		// The first frame (lastFrameTime still 0) and a stall of over 2^31 ms each count as 200 ms.
		Method updateTiming = GameCanvas.class.getDeclaredMethod("updateTiming");
		updateTiming.setAccessible(true);
		updateTiming.invoke(null);
		GameCanvas.lastFrameTime -= 1L << 31;
		// Each of the two calls adds 200, so the total is 400.
		updateTiming.invoke(null);
		assertEquals(400, GameCanvas.elapsedTime);

		// launch does not wait for the options screen, so the loading screen can be watched.
		Phone.launch();
		Phone.waitFor(() -> StateManager.current instanceof LoadingScreen && Resources.images[13] != null
				&& Resources.images[1] != null);
		Phone.frame();
		assertEquals(Phone.BACKGROUND, Phone.pixel(2, 2));
		assertEquals("logo centred", 0xD08030, Phone.pixel(88, 110));
		LoadingScreen loading = (LoadingScreen) StateManager.current;
		Phone.waitFor(() -> loading.posX != null);
		int lastX = loading.posX[2];
		while (StateManager.current == loading) {
			Phone.frame();
			// posX[2] never decreases while the loading screen is current.
			assertTrue("logo moves right", loading.posX[2] >= lastX);
			lastX = loading.posX[2];
		}
		assertEquals(176, lastX);
		assertNull(Resources.images[13]);
		assertEquals("en", Resources.language);

		Phone.waitFor(() -> Phone.arrived(OptionsState.class));
		Phone.frame();
		assertTrue("text 14 in the panel", Phone.hasText(20, 68, 136, 11));
		assertEquals("first button selected", 0x2E8B57, Phone.pixel(44, 90));
		assertEquals("second button not", 0x505868, Phone.pixel(44, 118));
		assertEquals("left soft key icon", 0x208020, Phone.pixel(5, 210));
		assertEquals("right soft key icon", 0xD05050, Phone.pixel(170, 210));
	}
}
