import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Text wrapping and line counting; '\u00a7' breaks a line.
public class TextTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Resources.setFont(0);
	}

	@Test
	public void wrapsBetweenWordsAndKeepsTheBreaks() {
		// This width fits exactly two words, so the third must wrap.
		int width = Resources.maxLineWidth("aaa bbb");
		assertEquals("aaa bbb\u00a7ccc", Resources.wrapText("aaa bbb ccc", width));
		assertEquals("aaa\u00a7bbb ccc", Resources.wrapText("aaa\u00a7bbb ccc", width));
		assertEquals("a word wider than the width keeps a line", "a\u00a7longerword\u00a7b",
				Resources.wrapText("a longerword b", Resources.maxLineWidth("a")));
	}

	@Test
	public void countsLinesAndMeasuresTheWidest() {
		assertEquals(1, Resources.countLines("one line"));
		// A trailing break still counts, so two breaks give three lines.
		assertEquals(3, Resources.countLines("a\u00a7b\u00a7"));
		assertEquals(Resources.maxLineWidth("wwww"), Resources.maxLineWidth("i\u00a7wwww\u00a7ii"));
	}
}
