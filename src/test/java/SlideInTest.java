/*
 * With FIRE on the first option, opens the slide-in screen and checks that its message is text 18
 * wrapped to 130 px and that image 14 shows at (88, 130). It goes back with the right soft key,
 * then uses the left soft key on the second option and checks text 17 and image 5. FIRE then leads
 * to BannerAnimation.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SlideInTest {
	@Test
	public void showsTheChosenOptionGoesBackAndOn() throws Exception {
		Phone.start();
		Phone.key(Phone.FIRE);
		Phone.waitFor(() -> Phone.arrived(SlideInState.class));
		Phone.frame();
		assertEquals(Resources.loadString(18, 130), Phone.get(StateManager.current, "message"));
		assertEquals("image 14", 0xC04060, Phone.pixel(88, 130));

		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.arrived(OptionsState.class));
		assertSame(StateManager.states[OptionsState.stateId], StateManager.stack[0]);

		Phone.key(Phone.DOWN);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.arrived(SlideInState.class));
		Phone.frame();
		assertEquals(Resources.loadString(17, 130), Phone.get(StateManager.current, "message"));
		assertEquals("image 5", 0x4060C0, Phone.pixel(88, 130));
		Phone.key(Phone.FIRE);
		Phone.waitFor(() -> StateManager.current instanceof BannerAnimation);
	}
}
