/*
 * Holds the fields and callbacks that every state shares; StateManager keeps the instances, calls
 * onLoad once when it registers each one, and then drives enter, render, input and layout on
 * whichever state is current. A subclass must write only getId and overrides just the callbacks it
 * needs.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Base class of every state that StateManager registers and switches between. Callbacks that a
 * state need not have do nothing here.
 */
public abstract class GameState {
	/**
	 * StateManager.resizeStates writes the screen size into width and height of every registered
	 * state.
	 */
	public int width;
	public int height;
	public int originX;
	public int originY;
	// Soft bar icons; StateManager.drawSoftBar picks the images from them.
	public int barLeft;
	public int barRight;
	// Nonzero paints the previous state beneath this one.
	public int hasSoftBar;
	// Such a state is always pushed anew and skipped when going back.
	public boolean clearsStack;
	/**
	 * Like clearsStack, such a state is skipped when going back.
	 */
	public boolean isOverlay;

	// Called by StateManager.addState before it counts the state, so the count is the state's id.
	public void onLoad() {
	}

	// fromId is the id of the state being left.
	public void enter(int fromId) {
	}

	// Called on the incoming state of a forward change, before enter.
	public void onHide() {
	}

	public void render(Graphics g) {
	}

	// Called on the state being left.
	public void onDestroy() {
	}

	public void onCommand(int command) {
	}

	public void onPointer(int dx, int dy) {
	}

	public void handlePointerPress() {
	}

	public void handlePointerRelease() {
	}

	public void onLayout() {
	}

	public abstract int getId();
}
