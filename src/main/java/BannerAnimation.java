/*
 * Plays an animated banner sequence: entries in a set of parallel 32-slot arrays move in
 * whole-pixel steps toward their targets, and render() draws them and reprograms them as they
 * arrive. Entries 0 and 1 slide the side fringes in, entry 2 moves a horizontal strip down and up
 * the screen, entry 3 sweeps a middle image across the strip, and entries 4 to 6 hold icons chosen
 * from a shuffled order. enter() must run before render(), because it allocates the arrays. Each
 * render() ends with stepAnimation(), so movement and start delays advance once per painted frame.
 * After the strip has reached the bottom three times, render() runs two exit moves and then calls
 * MenuScreen.goBack().
 */
import javax.microedition.lcdui.Graphics;

public final class BannerAnimation extends GameState {

	/**
	 * Stays -2 until onLoad() assigns the real id.
	 */
	public static int animationId = -2;
	/** Static self-reference, set in onLoad(). */
	public static BannerAnimation instance;
	public int tickCount; // tick counter, incremented each frame
	public int[] curX, curY; // current X, Y position
	public int[] targetX, targetY; // target X, Y position
	private int[] scaledX, scaledY; // position scaled by factor 1000
	public int[] deltaX, deltaY; // difference target - current
	public int[] startDelay; // ticks until this entry starts moving
	public int[] durations; // total frames for this movement
	public boolean[] arrived; // true when entry reached target
	private int startX; // base start X offset
	private int step; // current step
	private int[] order; // icon display order (shuffled)
	private int activeCount; // number of active icon slots
	private static final String[] ICON_NAMES = { "/0.png", "/1.png", "/2.png", "/3.png", "/4.png", "/5.png", "/6.png",
			"/7.png", "/8.png", "/9.png", "/10.png", "/11.png", "/12.png", "/13.png", "/14.png", "/15.png", "/16.png",
			"/17.png", "/18.png", "/19.png", "/20.png", "/21.png", "/22.png", "/23.png", "/24.png", "/25.png",
			"/26.png", "/27.png", "/28.png" };

	/**
	 * Allocates all 11 arrays of size 32 and resets tickCount.
	 */
	private void allocateArrays() {
		// Fixed capacity of 32; enter() sets up only indices 0 to 9.
		curX = new int[32];
		curY = new int[32];
		targetX = new int[32];
		targetY = new int[32];
		deltaX = new int[32];
		deltaY = new int[32];
		startDelay = new int[32];
		durations = new int[32];
		arrived = new boolean[32];
		scaledX = new int[32];
		scaledY = new int[32];
		tickCount = 0;
	}

	/**
	 * Sets keyframe for entry i: initial position, target, delay, duration. Also
	 * computes initial arrived flag and delta.
	 */
	private void setKeyframe(int i, int x0, int y0, int x1, int y1, int delay, int duration) {
		curX[i] = x0;
		curY[i] = y0;
		targetX[i] = x1;
		targetY[i] = y1;
		startDelay[i] = delay;
		durations[i] = duration;
		// An entry whose start equals its target counts as arrived at once, so render()'s arrival
		// checks can fire before it moves.
		arrived[i] = (curX[i] == targetX[i] && curY[i] == targetY[i]);
		deltaX[i] = x1 - x0;
		deltaY[i] = y1 - y0;
		// Seeds the fixed-point copy so that stepAnimation()'s division by 1000 gives back the
		// same whole position.
		scaledX[i] = curX[i] * 1000;
		scaledY[i] = curY[i] * 1000;
	}

	/**
	 * Advances animation for all 32 entries. Each entry moves incrementally toward
	 * its target. The per-frame step is computed from the delta between current and
	 * target positions, divided by duration, rounded to the nearest 1000.
	 */
	private void stepAnimation() {
		for (int i = 0; i < 32; i++) {
			// The arrival test comes before the delay test, so an entry that is already at its
			// target is marked arrived even while it is still waiting.
			if (curX[i] == targetX[i] && curY[i] == targetY[i]) {
				arrived[i] = true;
			} else if (startDelay[i] <= tickCount) {
				// The step comes from the whole keyframe delta, not the remaining distance, so
				// speed stays constant. For example, a delta of 100 over 8 frames gives 12500,
				// which rounds to 13000, so the entry moves 13 px per frame.
				int frameStepX = 1000 * deltaX[i] / durations[i];
				int frameStepY = 1000 * deltaY[i] / durations[i];
				if (frameStepX > 0)
					frameStepX = (frameStepX + 500) / 1000 * 1000;
				if (frameStepX < 0)
					frameStepX = (frameStepX - 500) / 1000 * 1000;
				if (frameStepY > 0)
					frameStepY = (frameStepY + 500) / 1000 * 1000;
				if (frameStepY < 0)
					frameStepY = (frameStepY - 500) / 1000 * 1000;
				// Forces a step of at least 1 px so small deltas still progress. For example, a
				// delta of 3 over 45 frames gives 66, which rounds to 0 and then becomes 1000.
				if (frameStepX == 0 && deltaX[i] > 0)
					frameStepX = 1000;
				if (frameStepX == 0 && deltaX[i] < 0)
					frameStepX = -1000;
				if (frameStepY == 0 && deltaY[i] > 0)
					frameStepY = 1000;
				if (frameStepY == 0 && deltaY[i] < 0)
					frameStepY = -1000;
				// An axis that has already reached its target stops moving while the other axis
				// continues.
				if (curX[i] == targetX[i])
					frameStepX = 0;
				if (curY[i] == targetY[i])
					frameStepY = 0;
				int oldX = curX[i];
				int oldY = curY[i];
				scaledX[i] += frameStepX;
				scaledY[i] += frameStepY;
				curX[i] = scaledX[i] / 1000;
				curY[i] = scaledY[i] / 1000;
				// If a step crosses the target, the entry snaps onto it. A step that lands exactly
				// on the target is marked arrived by the check at the top of the loop on the next
				// call.
				if ((oldX > targetX[i] && curX[i] < targetX[i])
						|| (oldX < targetX[i] && curX[i] > targetX[i])
						|| (oldY > targetY[i] && curY[i] < targetY[i])
						|| (oldY < targetY[i] && curY[i] > targetY[i])) {
					curX[i] = targetX[i];
					curY[i] = targetY[i];
					arrived[i] = true;
				}
			}
		}
		// startDelay is compared with this counter, so delays are counted in calls to this method,
		// which means rendered frames.
		tickCount++;
	}

	public BannerAnimation() {
	}

	public final void onLoad() {
		instance = this;
		// The id is the state count at onLoad time.
		animationId = StateManager.stateCount;
		clearsStack = true;
		barLeft = -1;
		barRight = -1;
	}

	public static void runSequence() {
		// Valid only after onLoad() has set animationId.
		StateManager.changeState(animationId);
	}

	public final void enter(int fromId) {
		allocateArrays();
		startX = 0;
		// Entry 0 starts off the left edge by the width of image 28 and slides to startX. Entry 1
		// starts at the right edge and stops that same width short of it. Both take 8 frames.
		int fringeLeftW = Resources.images[28].getWidth();
		setKeyframe(0, -fringeLeftW, 0, startX, 0, 0, 8);
		setKeyframe(1, width, 0, width - startX - fringeLeftW, 0, 0, 8);
		int strip2H = Resources.images[4].getHeight();
		// The strip starts two strip heights above the top and travels to one height below the
		// bottom over 45 frames, after a 4-frame delay.
		setKeyframe(2, 0, (-strip2H) * 2, 0, height + strip2H, 4, 45);
		// The middle image sweeps from 180 px off the left to 180 px past the right, after a
		// random delay of 0 to 20 frames.
		setKeyframe(3, -180, 0, width + 180, 0, GameCanvas.randomInRange(0, 20), 35);
		step = 0;
		order = new int[6];
		// Icon slots 4 to 9 are parked at -1000 with an equal target, and order holds image
		// indices 7 to 12.
		for (int si = 0; si < 6; si++) {
			order[si] = 7 + si;
			curX[4 + si] = -1000;
			curY[4 + si] = -1000;
			targetX[4 + si] = -1000;
			targetY[4 + si] = -1000;
		}
		// Swaps each position with a randomly chosen position from 0 to 5.
		for (int si = 0; si < 6; si++) {
			int temp = order[si];
			int j = GameCanvas.randomInRange(0, 5);
			order[si] = order[j];
			order[j] = temp;
		}
		// Only the first three shuffled images are drawn.
		activeCount = 3;
	}

	public final void render(Graphics g) {
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(originX, originY, width, height);
		int img1W = Resources.images[1].getWidth();
		int img1H = Resources.images[1].getHeight();
		g.drawImage(Resources.images[1], (width - img1W) / 2, (height - img1H) / 2, 0);
		// Restarts the sweep with a fixed 4-frame delay each time it finishes, so it repeats.
		if (arrived[3]) {
			setKeyframe(3, -180, 0, width + 180, 0, 4, 35);
		}
		int strip2H = Resources.images[4].getHeight();
		int strip2Y = curY[2];
		if (step < 3) {
			// When the strip arrives below the screen, it is sent back above the top and one pass
			// is counted.
			if (arrived[2] && strip2Y > height) {
				setKeyframe(2, 0, height + strip2H, 0, (-strip2H) * 2, 0, 45);
				step++;
			}
			// When the strip arrives above the top, it is sent down again.
			if (arrived[2] && strip2Y < 0) {
				setKeyframe(2, 0, (-strip2H) * 2, 0, height + strip2H, 0, 45);
			}
			if (targetY[2] > height) {
				if (strip2Y > height * 6 / 10) {
					if (targetY[4 + step] == height / 2) {
						int sx = GameCanvas.randomInRange(-300, width + 200);
						int sy = 0;
						int tx = GameCanvas.randomInRange(-500, -200);
						int ty = 0;
					}
				} else {
					// Until the downward strip passes 60% of the height, the current icon slot (4
					// + step) is pinned at the screen centre with start equal to target.
					setKeyframe(4 + step, width / 2, height / 2,
							width / 2, height / 2, 0, 1);
				}
			}
			if (targetY[2] < 0) {
				if (strip2Y < height * 4 / 10) {
					if (targetY[4 + step] == height / 2) {
						int sx = GameCanvas.randomInRange(-300, width + 200);
						int sy = GameCanvas.randomInRange(height + 200, height + 500);
					}
				} else if (step > 1) {
					// On the way up, once step is 2 or more and the strip is still below 40% of
					// the height, the slot from two passes earlier is parked off-screen.
					setKeyframe(4 + step - 2, -1000, -1000, -1000, -1000, 0, 240);
				}
			}
		} else {
			// targetX of 10, then 30, marks the exit phases. MenuScreen.goBack runs once x reaches 30.
			if (targetX[2] == 0) {
				// Afterwards targetX is 10, so this branch sends the strip up and off only once.
				setKeyframe(2, 0, curY[2], 10, (-strip2H) * 2, 0, 45);
			}
			if (arrived[2] && targetX[2] == 10) {
				// A short 3-frame move to x 30 at the current height serves as the finish marker.
				setKeyframe(2, 0, curY[2], 30, curY[2], 0, 3);
			}
			if (arrived[2] && curX[2] == 30) {
				MenuScreen.goBack();
			}
		}
		// Icons are drawn before the fringes and the strip, so those layers cover them.
		paintIcons(g);
		g.setClip(0, 0, width, height);
		int rand_halfW = Resources.images[28].getWidth();
		int rand_halfH = Resources.images[28].getHeight();
		// Both fringe images are stacked down the full height in steps of image 28's height.
		for (int y = 0; y < height; y += rand_halfH) {
			g.drawImage(Resources.images[27], curX[0], y, 0);
			g.drawImage(Resources.images[28], curX[1], y, 0);
		}
		// The strip fills the gap between the two fringes.
		ImageTiler.drawHorizontalTiled(g, startX + rand_halfW, strip2Y,
				width - startX * 2 - rand_halfW * 2, 4);
		int stripMidH = Resources.images[0].getHeight();
		// The clip keeps the middle image inside the gap. The image is centred on the strip
		// vertically: with heights 30 and 10, it starts 10 px above the strip's top.
		g.setClip(startX + rand_halfW, 0, width - startX * 2 - rand_halfW * 2, height);
		g.drawImage(Resources.images[0], curX[3], strip2Y - (stripMidH - strip2H) / 2, 0);
		// Advancing after drawing means any keyframe set earlier in this call takes effect in this
		// same step.
		stepAnimation();
		StateManager.relayout();
	}

	public final void paintIcons(Graphics g) {
		int strip2H = Resources.images[4].getHeight();
		int strip2Y = curY[2];
		// Each icon is drawn centred on its point. While the strip moves down, the icon at index
		// step is visible only above the strip, and the others only below its bottom edge.
		for (int si = 0; si < activeCount; si++) {
			int img2W = Resources.images[order[si]].getWidth();
			int img2H = Resources.images[order[si]].getHeight();
			int ix = curX[4 + si];
			int iy = curY[4 + si];
			if (targetY[2] > height) {
				if (si != step) {
					g.setClip(0, strip2Y + strip2H, width, height);
				} else {
					g.setClip(0, 0, width, strip2Y);
				}
			} else {
				g.setClip(0, 0, width, height);
			}
			g.drawImage(Resources.images[order[si]], ix - img2W / 2, iy - img2H / 2, 0);
		}
	}

	public final void onEvent(int keyCode) {
	}

	public final void onDestroy() {
		// Asks the VM to collect garbage when the state is destroyed.
		collectGarbage();
	}

	private static void collectGarbage() {
		System.gc();
	}

	public final void onCommand(int keyCode) {
		// Codes 5 and 7 are ignored, and code 6 leaves through StateManager.goBack().
		switch (keyCode) {
		case 5:
		case 7:
			return;
		case 6:
			StateManager.goBack();
			break;
		default:
			break;
		}
	}

	public final int getId() {
		return animationId;
	}

	public final String toString() {
		return "" + getClass().getName() + " (id = " + animationId + ")";
	}
}
