/*
 * Each test sends raw key codes through GameCanvas's MIDP callbacks and reads the space-separated
 * commands that the test state logged. On every command that state also copies repeats into
 * GameCanvas.keyRepeatActive, which lets one test turn key repeat on and off.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// GameCanvas's key mapping and queue, with a current state that notes the commands it gets.
public class KeyQueueTest {
	private static StringBuffer commands = new StringBuffer();
	private static boolean repeats;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		StateManager.current = new GameState() {
			public void onCommand(int command) {
				commands.append(command).append(' ');
				GameCanvas.keyRepeatActive = repeats;
			}

			public int getId() {
				return -1;
			}
		};
	}

	private static String sent(int... codes) throws Exception {
		commands.setLength(0);
		for (int code : codes) {
			Phone.key(code);
		}
		return commands.toString();
	}

	@Test
	public void rawCodesMapToGameKeysAndUnknownOnesAreDropped() throws Exception {
		// Worked mapping: -1 to -5 give 1 to 5, -6 gives 7, -7 gives 6, 48 and 57 give 10 and 19,
		// and 42 and 35 give 20 and 21.
		assertEquals("1 2 3 4 5 7 6 10 19 20 21 ", sent(-1, -2, -3, -4, -5, -6, -7, 48, 57, 42, 35));
		assertEquals("", sent(999));
	}

	@Test
	public void aFullQueueDropsNewKeys() throws Exception {
		commands.setLength(0);
		// All 20 presses are made while this thread holds keyQueue's lock; the expected 16 × 3
		// characters mean that 16 commands of "10 " got through.
		synchronized (GameCanvas.keyQueue) {
			for (int i = 0; i < 20; i++) {
				GameCanvas.instance.keyPressed(48);
			}
		}
		Phone.settle();
		GameCanvas.instance.keyReleased(48);
		Phone.settle();
		assertEquals(16 * 3, commands.length());
	}

	@Test
	public void softKeysNeverStayDown() throws Exception {
		GameCanvas.instance.keyPressed(Phone.LEFT_SOFT);
		GameCanvas.instance.keyPressed(Phone.UP);
		Phone.settle();
		// LEFT_SOFT maps to key 7, which is not left down, while UP maps to 1 and stays down until
		// it is released.
		assertFalse(GameCanvas.keyDown[7]);
		assertTrue(GameCanvas.keyDown[1]);
		GameCanvas.instance.keyReleased(Phone.UP);
		Phone.settle();
		assertFalse(GameCanvas.keyDown[1]);
	}

	private static int commandsWhileHeld() throws Exception {
		commands.setLength(0);
		GameCanvas.instance.keyPressed(Phone.DOWN);
		// Held for 700 ms: without repeat only the press gives a command, and with repeat there
		// are at least three.
		Thread.sleep(700);
		GameCanvas.instance.keyReleased(Phone.DOWN);
		Phone.settle();
		// Each command here is "2 ", since DOWN maps to 2, which is two characters.
		return commands.length() / 2;
	}

	@Test
	public void aHeldKeyRepeatsOnlyWhenKeyRepeatIsActive() throws Exception {
		repeats = false;
		assertEquals(1, commandsWhileHeld());
		repeats = true;
		assertTrue(commandsWhileHeld() >= 3);
	}
}
