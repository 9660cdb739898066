/*
 * Before each test, replaces StateManager's tables with 40 probe states and drives changeState and
 * goBack directly, without the game thread. Each probe logs "id<fromId " when entered, so a test
 * reads both the order of enters and where each came from. stack[0] is the top, the current state,
 * and older entries sit at higher indexes.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// StateManager's stack, with states that only note when they are entered.
public class StackTest {
	private static StringBuffer entered;

	private static class Probe extends GameState {
		private final int id;

		Probe(int id) {
			this.id = id;
		}

		public void enter(int fromId) {
			entered.append(id).append('<').append(fromId).append(' ');
		}

		public int getId() {
			return id;
		}
	}

	@Before
	public void setUp() {
		// keyDown and the stack are replaced too, so no test sees what another left behind.
		GameCanvas.keyDown = new boolean[24];
		StateManager.states = new GameState[40];
		for (int i = 0; i < 40; i++) {
			StateManager.states[i] = new Probe(i);
		}
		StateManager.stateCount = 40;
		StateManager.stack = new GameState[32];
		StateManager.current = null;
		// With currentId at -1, the first enter logs "1<-1".
		StateManager.currentId = -1;
		entered = new StringBuffer();
	}

	private static void open(int... ids) {
		for (int id : ids) {
			StateManager.changeState(id);
		}
	}

	private static GameState state(int id) {
		return StateManager.states[id];
	}

	@Test
	public void forwardPushesAndBackPopsAndEnters() {
		open(1, 2, 3);
		assertEquals("1<-1 2<1 3<2 ", entered.toString());
		assertSame(state(3), StateManager.stack[0]);
		StateManager.goBack();
		assertSame(state(2), StateManager.current);
		assertSame(state(2), StateManager.stack[0]);
		assertSame(state(1), StateManager.stack[1]);
		assertTrue(entered.toString().endsWith("2<3 "));
	}

	@Test
	public void openingAStateOnTheStackPopsBackToIt() {
		open(1, 2, 3);
		entered.setLength(0);
		open(1);
		assertSame(state(1), StateManager.current);
		assertSame(state(1), StateManager.stack[0]);
		assertNull(StateManager.stack[1]);
		// Going from 3 back to 1 enters only 1, and the log shows 2, the entry just above it, as
		// fromId.
		assertEquals("only the last step enters", "1<2 ", entered.toString());
	}

	@Test
	public void clearsStackAndOverlayEntriesAreSkippedOnTheWayBack() {
		state(5).clearsStack = true;
		state(6).isOverlay = true;
		// goBack from 2 skips overlay 6 and clearsStack 5 and lands on 1.
		open(1, 5, 6, 2);
		StateManager.goBack();
		assertSame(state(1), StateManager.current);
		assertSame(state(1), StateManager.stack[0]);

		open(5, 2, 5);
		// After 5, 2, 5 the stack holds 5, 2, 5, 1 from the top, since 5 is pushed again rather
		// than popped back to.
		assertSame("a clearsStack state is pushed anew", state(5), StateManager.stack[2]);
		assertSame(state(5), StateManager.stack[0]);
		open(1);
		assertSame(state(1), StateManager.current);
		assertNull(StateManager.stack[1]);
	}

	@Test
	public void theStackKeepsTheNewest32() {
		// Opening 34 states drops the oldest two, 0 and 1, leaving 33 at the top and 2 in the last
		// slot, 31.
		for (int i = 0; i < 34; i++) {
			open(i);
		}
		assertSame(state(33), StateManager.stack[0]);
		assertSame(state(2), StateManager.stack[31]);
	}
}
