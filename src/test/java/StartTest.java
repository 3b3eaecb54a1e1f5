/*
 * Checks that starting the MIDlet shows the editor canvas that the browser holds.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

	@Test
	public void theMidletStartsOnTheEditorCanvas() {
		Harness.midlet();
		assertSame(Harness.canvas(), Harness.current());
		assertSame(Harness.canvas(), Harness.browser().editorScreen);
	}
}
