/*
 * Drives one tween scenario through five state classes by reflection, using a table of each
 * class's own method and field names, and checks rounding, minimum moves, delays and snapping.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

// The tween step that each registered state carries under its own names.
public class TweenTest {
	/**
	 * Row layout: instance, array setup, a setter taking seven ints, the step method, then the x
	 * and y position array fields.
	 */
	private static final Object[][] STATES = {
			{ new OptionsState(), "initArrays", "setTween", "updateTweens", "startX", "startY" },
			{ new SlideInState(), "initArrays", "setTween", "updateTweens", "startX", "startY" },
			{ new MenuScreen(), "initArrays", "setAnimation", "stepAnimations", "posX", "posY" },
			{ new LoadingScreen(), "initArrays", "setAnimation", "stepAnimations", "posX", "posY" },
			{ new BannerAnimation(), "allocateArrays", "setKeyframe", "stepAnimation", "curX", "curY" } };

	/**
	 * Searches only the class's own declared methods and lifts access checks so private ones can
	 * be invoked.
	 */
	private static Method method(Object state, String name, Class<?>... types) throws Exception {
		Method method = state.getClass().getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method;
	}

	@Test
	public void stepsRoundAwayFromZeroMoveAtLeastOnePixelSnapAndWait() throws Exception {
		for (Object[] row : STATES) {
			Object state = row[0];
			String name = state.getClass().getName();
			Class<?> i = int.class;
			Method set = method(state, (String) row[2], i, i, i, i, i, i, i);
			Method step = method(state, (String) row[3]);
			method(state, (String) row[1]).invoke(state);
			// The last argument divides the distance: 100/8 = 12.5 rounds away from zero to 13 a
			// step, so seven steps reach 91 and the eighth passes 100.
			set.invoke(state, 0, 0, 0, 100, 0, 0, 8);
			set.invoke(state, 1, 0, 0, -100, 0, 0, 8);
			set.invoke(state, 2, 0, 0, 3, 0, 0, 8);
			// Slot 3 holds for two steps, then moves y by 50/10 = 5.
			set.invoke(state, 3, 0, 0, 0, 50, 2, 10);
			int[] x = (int[]) Phone.get(state, (String) row[4]);
			int[] y = (int[]) Phone.get(state, (String) row[5]);
			boolean[] arrived = (boolean[]) Phone.get(state, "arrived");
			step.invoke(state);
			assertEquals(name, 13, x[0]);
			assertEquals(name, -13, x[1]);
			assertEquals(name, 1, x[2]);
			assertEquals(name + " waits for its delay", 0, y[3]);
			step.invoke(state);
			assertEquals(name, 0, y[3]);
			step.invoke(state);
			assertEquals(name, 5, y[3]);
			for (int n = 3; n < 7; n++) {
				step.invoke(state);
			}
			assertEquals(name, 91, x[0]);
			assertFalse(name, arrived[0]);
			step.invoke(state);
			assertEquals(name + " snaps onto the target it passed", 100, x[0]);
			assertTrue(name, arrived[0]);
		}
	}
}
