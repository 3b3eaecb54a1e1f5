/*
 * Tests word lookup: with display setting 2 on, typing Gra draws the panel and key -5 completes it
 * to Graphics; with the setting off, no panel appears and -5 breaks the line.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WordLookupTest {

	// a pixel inside the lookup panel's place, at the bottom right of the text
	private static int panelPixel() {
		int w = EditorCanvas.screenWidth;
		// The screen array is row-major; x is 3 in from the right edge and y is 3 above the top of
		// the last line.
		return ScreenshotTest.paint()[(EditorCanvas.screenHeight - EditorCanvas.lineHeight() - 3) * w + w - 3];
	}

	@Test
	public void graListsGraphicsAndSelectCompletesItOnlyWhenLookupIsOn() {
		WindowsHistoryTest.doc("");
		Harness.display(2, true);
		try {
			Harness.type("Gra");
			assertEquals(Colors.menuBackground, panelPixel());
			Harness.keys(-5);
			assertEquals("Graphics", Harness.canvas().getText());
		} finally {
			Harness.display(2, false);
		}
		Harness.keys(-5);
		Harness.type("Gra");
		assertEquals(Colors.editorBackground, panelPixel());
		Harness.keys(-5);
		assertEquals("Graphics\nGra\n", Harness.canvas().getText());
	}
}
