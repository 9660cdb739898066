/*
 * Platform entry point. The first startApp builds GameCanvas on this MIDlet's Display, shows it
 * and starts it, and from then on the canvas and its game thread run the program.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows GameCanvas and starts its game thread.
 */
public final class MainMIDlet extends MIDlet {
	public static MainMIDlet midlet;

	public void startApp() {
		// startApp runs again on resume; the canvas is made once.
		if (midlet != null) {
			return;
		}
		// Set before the canvas is built, so a later startApp returns at once.
		midlet = this;
		Display display = Display.getDisplay(this);
		GameCanvas canvas = new GameCanvas(this, display);
		display.setCurrent(canvas);
		canvas.start();
	}

	public void pauseApp() {
	}

	// Called by GameCanvas.exitApp before notifyDestroyed.
	public void destroyApp(boolean unconditional) {
	}
}
