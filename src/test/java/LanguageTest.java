/*
 * Starts from a JAD whose properties pick language xx, and checks that text 14 comes from that
 * language's file and reaches the label of the current state.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LanguageTest {
	@Test
	public void languagesPropertyPicksTheTextFile() throws Exception {
		Phone.start("--propertiesjad", "src/test/resources/xx.jad");
		assertEquals("xx", Resources.language);
		assertEquals("XX QUESTION", Resources.texts[14]);
		assertEquals("XX QUESTION", Phone.get(StateManager.current, "label"));
	}
}
