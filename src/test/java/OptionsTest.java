/*
 * Drives the options screen with keys and the pointer. DOWN and UP move the selection, and the
 * button colours show it. A press and release on different buttons only selects; a tap on the
 * selected button opens the slide-in screen. The right soft key goes back, and on the options
 * screen it ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
	@Test
	public void keysAndPointerSelectConfirmAndExit() throws Exception {
		Phone.start();
		Phone.key(Phone.DOWN);
		Phone.frame();
		assertEquals(1, OptionsState.selectedIndex);
		assertEquals("second button selected", 0x2E8B57, Phone.pixel(44, 118));
		assertEquals(0x505868, Phone.pixel(44, 90));
		Phone.key(Phone.UP);
		assertEquals(0, OptionsState.selectedIndex);

		// Pressing on the second button and releasing on the first only moves the selection.
		Phone.press(88, 118);
		assertEquals(1, OptionsState.selectedIndex);
		Phone.drag(88, 90);
		Phone.release(88, 90);
		assertEquals(0, OptionsState.selectedIndex);
		assertTrue(StateManager.current instanceof OptionsState);
		// A tap on the selected button confirms it.
		Phone.press(88, 90);
		Phone.release(88, 90);
		Phone.waitFor(() -> StateManager.current instanceof SlideInState);

		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.arrived(OptionsState.class));
		Phone.key(Phone.RIGHT_SOFT);
		assertNull("the MIDlet has ended", MainMIDlet.midlet);
	}
}
