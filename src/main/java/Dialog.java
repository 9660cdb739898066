/**
 * Registered second by StateManager.loadStates; nothing enters it. showCode puts a text in
 * GameCanvas's message box.
 */
public final class Dialog extends GameState {
	/**
	 * Stays -2 until onLoad runs, an id that no registered state has.
	 */
	public static int dialogId = -2;

	public final void onLoad() {
		// The count before this state is added, which is also its index in StateManager.states.
		dialogId = StateManager.stateCount;
	}

	// Shows the text with id code.
	public static void showCode(int code) {
		// The raw text goes to the message box, not wrapped; an id outside texts throws.
		GameCanvas.showMessage(Resources.texts[code]);
	}

	public final int getId() {
		return dialogId;
	}
}
