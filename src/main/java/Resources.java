import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The engine. GameCanvas creates it on the game thread; it builds the state machine, hands input
 * on to the current state, and holds the images, fonts and texts with the text layout.
 */
public final class Resources {
	public static Resources pointer;
	public static StateManager stateManager;
	/**
	 * Goes up by one on each update call.
	 */
	public static int transitionFrame;
	public static Random random = new Random();

	/**
	 * loadImage fills slot i from imagePaths[i]; a slot whose load failed keeps its earlier value,
	 * null if it was never loaded.
	 */
	public static Image[] images;
	public static String[] imagePaths = { "/0.png", "/1.png", "/2.png", "/3.png", "/4.png", "/5.png", "/6.png",
			"/7.png", "/8.png", "/9.png", "/10.png", "/11.png", "/12.png", "/13.png", "/14.png", "/15.png", "/16.png",
			"/17.png", "/18.png", "/19.png", "/20.png", "/21.png", "/22.png", "/23.png", "/24.png", "/25.png",
			"/26.png", "/27.png", "/28.png" };

	// Texts are one a line; line n is text id n. '\u00a7' breaks a line inside a text.
	public static String language;
	public static String[] texts;
	private static String textData;

	/**
	 * Index 0, 1 and 2 give the small, medium and large sizes; fontIndex picks one of them.
	 */
	private static final int[] fontSizes = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
	private static Font[] fonts = new Font[3];
	public static int[] lineHeights = new int[3];
	// Lines follow each other at the font height, with no spacing added.
	public static int[] lineSpacings = new int[3];
	/**
	 * Shared index into fonts, lineHeights and lineSpacings for every text routine below.
	 */
	public static int fontIndex;
	// Text colours by the number setStyle takes: 11 for the dark panels, 13 for the white message box.
	private static final int[] colours = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xFFFFFF, 0, 0x000000 };
	private static int colour;
	/**
	 * Only one level is saved: two setFont calls with no restoreFont between them lose the first
	 * font.
	 */
	private static int previousFont;
	private static int previousColour;

	// The pointer as GameCanvas last handed it on.
	public int pointerX;
	public int pointerY;
	public int pressX;
	public int pressY;

	/**
	 * Order matters: registering the states gives them their ids, and sizing them must come before
	 * the first changeState opens the loading screen.
	 */
	public Resources(GameCanvas canvas) {
		pointer = this;
		stateManager = new StateManager();
		StateManager.loadStates();
		StateManager.resizeStates();
		StateManager.changeState(LoadingScreen.screenId);
	}

	// -- Input -------------------------------------------------------------

	public void onKeyDown(int code) {
		StateManager.sendCommand(code);
	}

	public void onPointerPressed() {
		StateManager.pointerPressed();
	}

	public void onPointerReleased() {
		StateManager.pointerReleased();
	}

	public void onPointerDragged(int dx, int dy) {
		StateManager.sendPointer(dx, dy);
	}

	public boolean isReleased() {
		return !GameCanvas.pointerDown;
	}

	public static void onKeyHeld(int code) {
	}

	// -- Frame -------------------------------------------------------------

	public static void update() {
		transitionFrame++;
		StateManager.onIdle();
	}

	public static void paint(Graphics g) {
		StateManager.paint(g);
	}

	// The screen size changed: every state gets the new size and the screen is laid out again.
	public static void relayout() {
		StateManager.resizeStates();
		StateManager.relayout();
	}

	// -- Loading -----------------------------------------------------------

	public static void loadImage(int i) {
		// A missing or unreadable image is only printed, and the slot keeps its old value.
		try {
			images[i] = Image.createImage(imagePaths[i]);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void loadFont(int i) {
		fonts[i] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSizes[i]);
		// The height is cached so that drawLines can step y without asking the font.
		lineHeights[i] = fonts[i].getHeight();
	}

	// Reads the text file whole; loadTextIndex then splits it into texts.
	public static void loadTexts(String path) {
		InputStream in = Resources.class.getResourceAsStream(path);
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Copies 1 KB chunks until read reports the end of the stream.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				data.write(buffer, 0, n);
			}
			// Decoding the whole byte array at once keeps any multi-byte UTF-8 character whole,
			// even one split across two chunks.
			textData = new String(data.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, whether or not reading failed.
			GameCanvas.closeStream(in);
		}
	}

	// Splits the file that loadTexts read from path into texts, line n as text id n.
	public static void loadTextIndex(String path) {
		Vector lines = new Vector();
		int start = 0;
		// Reads textData, so loadTexts must run first. Only '\n' ends a line, so a '\r' before it
		// stays part of that text, and two '\n' in a row give an empty text.
		for (int end = textData.indexOf('\n'); end >= 0; end = textData.indexOf('\n', start)) {
			lines.addElement(textData.substring(start, end));
			start = end + 1;
		}
		// A last line without '\n' is kept, and a trailing '\n' adds no empty text, so "a\nb\n"
		// and "a\nb" both give two texts.
		if (start < textData.length()) {
			lines.addElement(textData.substring(start));
		}
		texts = new String[lines.size()];
		lines.copyInto(texts);
	}

	// The text with that id, wrapped to width in the current font.
	public static String loadString(int id, int width) {
		return wrapText(texts[id], width);
	}

	// -- Text layout -------------------------------------------------------

	// Breaks lines between words so that each fits width in the current font; a word wider than
	// width keeps a line of its own. The breaks already in s stay.
	public static String wrapText(String s, int width) {
		Font font = fonts[fontIndex];
		int space = font.charWidth(' ');
		StringBuffer out = new StringBuffer();
		int lineWidth = 0;
		boolean lineStarted = false;
		int start = 0;
		while (start <= s.length()) {
			int end = start;
			while (end < s.length() && s.charAt(end) != ' ' && s.charAt(end) != '\u00a7') {
				end++;
			}
			String word = s.substring(start, end);
			int wordWidth = font.stringWidth(word);
			// A break goes only before a word that would overflow a line that already has
			// something on it, so a too-wide first word stays on its line.
			if (lineStarted && lineWidth + space + wordWidth > width) {
				out.append('\u00a7');
				lineWidth = 0;
				lineStarted = false;
			}
			if (lineStarted) {
				out.append(' ');
				lineWidth += space;
			}
			out.append(word);
			lineWidth += wordWidth;
			lineStarted = true;
			// A break already in the text is copied and starts a new line with width 0.
			if (end < s.length() && s.charAt(end) == '\u00a7') {
				out.append('\u00a7');
				lineWidth = 0;
				lineStarted = false;
			}
			start = end + 1;
		}
		return out.toString();
	}

	public static int countLines(String s) {
		int lines = 1;
		for (int i = s.indexOf('\u00a7'); i >= 0; i = s.indexOf('\u00a7', i + 1)) {
			lines++;
		}
		return lines;
	}

	// The width of the widest line in the current font.
	public static int maxLineWidth(String s) {
		int max = 0;
		int start = 0;
		while (true) {
			int end = s.indexOf('\u00a7', start);
			int width = fonts[fontIndex].stringWidth(end < 0 ? s.substring(start) : s.substring(start, end));
			if (width > max) {
				max = width;
			}
			if (end < 0) {
				return max;
			}
			start = end + 1;
		}
	}

	// -- Font selection ----------------------------------------------------

	public static void setFont(int font) {
		// The colour is saved here as well, so a restoreFont after setStyle also brings back the
		// colour.
		previousFont = fontIndex;
		previousColour = colour;
		fontIndex = font;
	}

	public static void setStyle(int font, int colourIndex) {
		setFont(font);
		// A colourIndex outside 0 to 13 throws.
		colour = colours[colourIndex];
	}

	// Goes back to the font and colour that were set before the last setFont or setStyle.
	public static void restoreFont() {
		fontIndex = previousFont;
		colour = previousColour;
	}

	// -- Drawing -----------------------------------------------------------

	// Draws each line centred on x, the first one with its top at y. Returns the y below the text.
	public static int drawText(Graphics g, String s, int x, int y) {
		return drawLines(g, s, x, y, Graphics.HCENTER);
	}

	// Draws the lines left-aligned from x, y, only inside the clip rectangle.
	public static int drawText(Graphics g, String s, int x, int y, int clipX, int clipY, int clipWidth,
			int clipHeight) {
		// The clip stays set on g after drawing, so anything drawn on g later is clipped to it
		// until it is set again.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		return drawLines(g, s, x, y, Graphics.LEFT);
	}

	// Draws the lines left-aligned from x, y.
	public static int drawWrapped(Graphics g, String s, int x, int y) {
		return drawLines(g, s, x, y, Graphics.LEFT);
	}

	/**
	 * Uses the font and colour last set by setFont or setStyle. Each line moves y down by the line
	 * height plus spacing; with height 14 and spacing 0, two lines started at y 10 are drawn at 10
	 * and 24, and 38 is returned.
	 */
	private static int drawLines(Graphics g, String s, int x, int y, int anchor) {
		g.setFont(fonts[fontIndex]);
		g.setColor(colour);
		int start = 0;
		while (true) {
			int end = s.indexOf('\u00a7', start);
			g.drawString(end < 0 ? s.substring(start) : s.substring(start, end), x, y, Graphics.TOP | anchor);
			y += lineHeights[fontIndex] + lineSpacings[fontIndex];
			if (end < 0) {
				return y;
			}
			start = end + 1;
		}
	}
}
