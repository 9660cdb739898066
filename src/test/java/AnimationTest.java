/*
 * Goes with FIRE from the options screen through the slide-in screen into BannerAnimation. It
 * checks the animation's order array and that the animation passes to MenuScreen with step at 3.
 * It then takes the same path from the result screen, and the right soft key leaves the animation
 * back to the slide-in screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AnimationTest {
	@Test
	public void runsThreeBouncesIntoTheResultScreenAndGoesBack() throws Exception {
		Phone.start();
		Phone.key(Phone.FIRE);
		Phone.waitFor(() -> Phone.arrived(SlideInState.class));
		Phone.key(Phone.FIRE);
		Phone.waitFor(() -> StateManager.current instanceof BannerAnimation);
		BannerAnimation banner = (BannerAnimation) StateManager.current;
		int[] order = (int[]) Phone.get(banner, "order");
		// Only the first three entries must differ, while all six must lie between 7 and 12.
		assertTrue(order[0] != order[1] && order[1] != order[2] && order[0] != order[2]);
		for (int i = 0; i < 6; i++) {
			assertTrue(order[i] >= 7 && order[i] <= 12);
		}
		Phone.waitFor(() -> banner.arrived[0] && banner.curX[0] == 0 && banner.curX[1] == 176 - 10);
		Phone.waitFor(() -> StateManager.current instanceof MenuScreen);
		assertEquals(3, Phone.get(banner, "step"));

		Phone.waitFor(() -> Phone.arrived(MenuScreen.class));
		Phone.key(Phone.FIRE);
		Phone.waitFor(() -> Phone.arrived(OptionsState.class));
		Phone.key(Phone.FIRE);
		Phone.waitFor(() -> Phone.arrived(SlideInState.class));
		Phone.key(Phone.FIRE);
		Phone.waitFor(() -> StateManager.current instanceof BannerAnimation);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.arrived(SlideInState.class));
	}
}
