/*
 * Keeps the registered game states, the current one and a back stack of visited states, with
 * stack[0] as the newest entry after a forward change. changeState opens a state, or pops back to
 * it if it is already stacked. switchTo does the actual swap: it calls onDestroy on the old state,
 * onHide on a state opened forward, and enter when asked. paint draws the current state, first
 * drawing the previous one beneath it when hasSoftBar is nonzero, and draws nothing while a change
 * is in progress. Input is forwarded to the current state, and the bottom soft bar strip is drawn
 * here for every state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StateManager {
	public static GameState[] states;
	public static int stateCount;
	public static GameState current;
	/**
	 * -1 before any state has been shown. switchTo passes it to enter, and previous stays null in
	 * that case.
	 */
	public static int currentId = -1;
	public static GameState previous;
	public static int softBarHeight = 20;
	public static GameState[] stack;
	public static boolean skipStack;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Set during changeState so paint skips frames while the stack and current state are being
	 * changed.
	 */
	private static boolean busy = false;
	/**
	 * Marks the next switchTo as a forward change, so the opened state gets onHide.
	 */
	private static boolean exitPending = false;

	public static void loadStates() {
		try {
			if (Resources.images == null) {
				int count = Resources.imagePaths.length;
				if (Resources.images == null)
					Resources.images = new Image[count];
			}
			// The soft bar height follows this image. If loading fails, the earlier height, 20 by
			// default, stays.
			Resources.images[24] = Image.createImage("/24.png");
			softBarHeight = Resources.images[24].getHeight();
		} catch (Exception e) {
			// the previous soft bar height stays if the image cannot be loaded
		}

		states = new GameState[20];

		stack = new GameState[32];

		for (int i = 0; i < 32; i++) {
			stack[i] = null;
		}

		// Registration order fixes the ids; OptionsState and SlideInState get 2 and 3 because each
		// onLoad reads stateCount before it is incremented.
		addState(new MenuScreen());
		addState(new Dialog());
		addState(new OptionsState());
		addState(new SlideInState());
		addState(new BannerAnimation());
		addState(new LoadingScreen());
	}

	private static void addState(GameState paramGameState) {
		states[stateCount] = paramGameState;
		paramGameState.onLoad();
		stateCount += 1;
	}

	private static boolean layoutDirty;
	private static boolean softBarDirty;

	public static void paint(Graphics g) {
		if (busy)
			return;

		try {
			if (layoutDirty) {
				layoutDirty = false;
				markSoftBarDirty();
			}
			if ((previous != null) && (current != null) && (current.hasSoftBar != 0)) {
				previous.render(g);
			}

			if (current != null) {
				current.render(g);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			Dialog.showCode(11);
			GameCanvas.sleep(200L);
		} catch (Exception e) {
			GameCanvas.logState();
			e.printStackTrace();
			String str = "" + e;
			GameCanvas.showMessage(str);
		}
	}

	public static void drawSoftBar(Graphics g, int y) {
		int i = Resources.images[24].getWidth();

		// Image 24 is tiled across the screen width inside a clip limited to the bar strip, and
		// the clip is left that way afterwards.
		g.setClip(0, y, screenWidth, softBarHeight);
		for (int j = 0; j < screenWidth; j += i) {
			g.drawImage(Resources.images[24], j, y, 0);
		}

		// Left corner image by barLeft: 6 gives 22, 13 gives 21, and 5 or any other value gives
		// 23. On the right, barRight 7 gives 20 and any other value gives 19.
		int k = 23;
		switch (current.barLeft) {
		case 5:
			k = 23;
			break;
		case 6:
			k = 22;
			break;
		case 13:
			k = 21;
			break;
		}

		int m = 19;
		switch (current.barRight) {
		case 7:
			m = 20;
			break;
		case 8:
			m = 19;
		}

		g.drawImage(Resources.images[k], 0, y, 0);
		int n = Resources.images[m].getWidth();
		g.drawImage(Resources.images[m], screenWidth - n, y, 0);
	}

	public static void drawPendingBar(Graphics g) {
		// Draws the bar at the bottom of the screen once for each time a paint saw layoutDirty.
		if (!softBarDirty) {
			return;
		}
		softBarDirty = false;
		drawSoftBar(g, screenHeight - softBarHeight);
	}

	public static void onIdle() {
	}

	public static void sendCommand(int paramInt) {
		if (current != null) {
			current.onCommand(paramInt);
		}
	}

	public static void pointerPressed() {
		if (current != null) {
			current.handlePointerPress();
		}
	}

	public static void pointerReleased() {
		if (current != null) {
			current.handlePointerRelease();
		}
	}

	public static void sendPointer(int paramInt1, int paramInt2) {
		if (current != null) {
			current.onPointer(paramInt1, paramInt2);
		}
	}

	public static void changeState(int paramInt) {
		if (currentId == paramInt) {
			return;
		}
		busy = true;

		// A clearsStack target is pushed as a new entry without searching the stack.
		if (states[paramInt].clearsStack) {
			skipStack = true;
		}
		int i;
		if (!skipStack) {
			// a state already on the stack is reached by going back to it
			for (i = 0; i < 32; i++) {
				if ((stack[i] != null) && (stack[i] == states[paramInt])) {
					if (states[paramInt].isOverlay) {
						// An overlay that is already stacked is reopened: the entry just older
						// than it is made current first, and then the overlay is opened again.
						changeState(stack[(i + 1)].getId());

						changeState(paramInt);
						return;
					}
					// popState already skips clearsStack and overlay entries by itself, so those
					// between the current state (always popped) and the target are not counted.
					// Example: target at index 2 with none
					// skipped gives j = 2: one pop without enter, then one with it, leaving the
					// target at stack[0].
					int j = i;
					for (int k = 1; k < i; k++) {
						if ((stack[k].clearsStack) || (stack[k].isOverlay)) {
							j--;
						}
					}
					busy = true;
					for (int k = 0; k < j - 1; k++) {
						popState(false);
					}
					popState(true);

					busy = false;
					return;
				}
			}
		}
		skipStack = false;

		exitPending = true;

		switchTo(paramInt, true);

		// Moves every entry one place older, dropping stack[31], and puts the new current state at
		// the top.
		for (int m = 31; m != 0; m--) {
			stack[m] = stack[(m - 1)];
		}
		stack[0] = current;

		busy = false;
	}

	public static void goBack() {
		popState(true);
	}

	/**
	 * Drops stack[0] and makes the next entry current, repeating while that entry clearsStack or
	 * is an overlay, so neither kind is returned to. With paramBoolean false, the new current
	 * state is not entered.
	 */
	private static void popState(boolean paramBoolean) {
		for (int i = 0; i < 31; i++) {
			stack[i] = stack[(i + 1)];
		}
		switchTo(stack[0].getId(), paramBoolean);
		if ((current.clearsStack) || (current.isOverlay)) {
			popState(paramBoolean);
		}
	}

	private static void switchTo(int paramInt, boolean paramBoolean) {
		if (paramInt < 0) {
			return;
		}
		// onDestroy runs on every state that is left, including ones passed over while popping.
		if (current != null) {
			current.onDestroy();
		}
		// Only a forward change from changeState sets exitPending, so going back through popState
		// never calls onHide.
		if (exitPending) {
			states[paramInt].onHide();
		}
		exitPending = false;

		GameCanvas.clearKeys();

		int i = currentId;

		Resources.transitionFrame = 0;

		previous = i < 0 ? null : states[i];

		currentId = paramInt;

		current = states[currentId];

		if (paramBoolean) {
			try {
				// Refreshed before enter so that slide tweens built in enter use the loaded bar
				// image's height.
				softBarHeight = Resources.images[24].getHeight();
			} catch (Exception e) {
				// the previous soft bar height stays
			}
			current.enter(i);
		}

		relayout();
	}

	public static void relayout() {
		// Makes the next paint mark the soft bar dirty, so drawPendingBar redraws it.
		layoutDirty = true;
		if (current != null) {
			current.onLayout();
		}
	}

	private static void markSoftBarDirty() {
		softBarDirty = true;
	}

	/**
	 * Must run after loadStates, since it reaches only the states already registered.
	 */
	public static void resizeStates() {
		screenWidth = GameCanvas.screenWidth;
		screenHeight = GameCanvas.screenHeight;
		for (int i = 0; i < stateCount; i++) {
			states[i].width = screenWidth;
			states[i].height = screenHeight;
		}
	}
}
