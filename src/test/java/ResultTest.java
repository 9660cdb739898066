/*
 * Goes twice from the options screen to MenuScreen's result. It checks that the item shown lies in
 * the chosen option's range, 21 to 63 for the first and 64 to 103 for the second, and that FIRE
 * goes back. The second result's ScrollText is then scrolled by key, by held key, by dragging the
 * text and by dragging the thumb. A last test enters MenuScreen 60 times and checks that no item
 * repeats within sixteen entries.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResultTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	private static MenuScreen toResult() throws Exception {
		Phone.key(Phone.FIRE);
		Phone.waitFor(() -> Phone.arrived(SlideInState.class));
		Phone.key(Phone.FIRE);
		Phone.waitFor(() -> Phone.arrived(MenuScreen.class));
		return (MenuScreen) StateManager.current;
	}

	private static int lastItem(MenuScreen menu) throws Exception {
		int[] recent = (int[]) Phone.get(menu, "recentItems");
		// historyIndex is the next slot of a 16-entry ring, so the newest item is one slot back;
		// adding 15 before mod 16 steps back without going negative, so index 0 gives slot 15.
		return recent[((Integer) Phone.get(menu, "historyIndex") + 15) % 16];
	}

	private static int offset(ScrollText text) throws Exception {
		return (Integer) Phone.get(text, "scrollOffset");
	}

	@Test
	public void showsAnItemOfTheOptionScrollsItAndReturns() throws Exception {
		MenuScreen menu = toResult();
		ScrollText text = (ScrollText) Phone.get(menu, "scrollText");
		int item = lastItem(menu);
		assertTrue(item >= 21 && item <= 63);
		assertTrue(text.text.startsWith(Resources.texts[19] + "\u00a7Item " + item + " "));
		Phone.key(Phone.FIRE);
		Phone.waitFor(() -> Phone.arrived(OptionsState.class));
		// Back on the options screen, the loading screen is the entry just below it.
		assertSame(StateManager.states[LoadingScreen.screenId], StateManager.stack[1]);

		Phone.key(Phone.DOWN);
		menu = toResult();
		text = (ScrollText) Phone.get(menu, "scrollText");
		item = lastItem(menu);
		assertTrue(item >= 64 && item <= 103);
		assertTrue(text.text.startsWith(Resources.texts[20] + "\u00a7Item " + item + " "));
		int range = (Integer) Phone.get(text, "textHeight") - text.height;
		assertTrue("the text is taller than the panel", range > 24);

		Phone.key(Phone.DOWN);
		// One DOWN scrolls by 12 px.
		assertEquals(12, offset(text));
		Phone.key(Phone.UP);
		Phone.key(Phone.UP);
		assertEquals(0, offset(text));
		// A held key repeats until the end of the text.
		GameCanvas.instance.keyPressed(Phone.DOWN);
		for (int i = 0; i < 100 && offset(text) < range; i++) {
			Phone.frame();
			Thread.sleep(10);
		}
		GameCanvas.instance.keyReleased(Phone.DOWN);
		assertEquals(range, offset(text));

		// Dragging the text up by 10 shows 10 px earlier text; dragging the thumb scrolls by the
		// thumb's share of the text.
		Phone.press(60, 80);
		Phone.drag(60, 90);
		Phone.release(60, 90);
		// Dragging down 10 px moves the offset back by 10.
		assertEquals(range - 10, offset(text));
		// The thumb's share of the panel is the panel's share of the whole text, at least 25 px;
		// height 100 and range 100 give 100 × 100 / 200 = 50.
		int thumb = Math.max(25, text.height * text.height / (range + text.height));
		Phone.press(148, 60);
		Phone.drag(148, 62);
		Phone.release(148, 62);
		// Moving the thumb 2 px scrolls by 2 × range over the track the thumb can travel; range
		// 100, height 100 and thumb 50 give 4.
		assertEquals(range - 10 + 2 * range / (text.height - thumb), offset(text));

		// A box exactly as tall as its text: dragging at its right edge shows the text from its
		// top, and the frames go on.
		text.height = (Integer) Phone.get(text, "textHeight");
		Phone.press(text.lastX + text.width, text.lastY + 5);
		int frames = GameCanvas.frameCount;
		Phone.drag(text.lastX + text.width, text.lastY + 25);
		assertTrue(GameCanvas.frameCount > frames);
		Phone.release(text.lastX + text.width, text.lastY + 25);
		assertEquals(0, offset(text));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.arrived(OptionsState.class));
	}

	@Test
	public void neverDrawsOneOfTheLastSixteenItems() throws Exception {
		MenuScreen menu = (MenuScreen) StateManager.states[MenuScreen.screenId];
		int[] shown = new int[60];
		for (int i = 0; i < shown.length; i++) {
			// enter is called straight on the registered MenuScreen, with no state change; each
			// call picks one new item.
			menu.enter(OptionsState.stateId);
			shown[i] = lastItem(menu);
			// Compared with at most the 16 picks before it.
			for (int j = Math.max(0, i - 16); j < i; j++) {
				assertNotEquals(shown[j], shown[i]);
			}
		}
	}
}
