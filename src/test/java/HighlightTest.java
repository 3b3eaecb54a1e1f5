import static org.junit.Assert.*;

import org.junit.Test;

public class HighlightTest {

	// whether a text row of the painted editor holds a pixel of that colour
	static boolean rowHas(int[] rgb, int row, int colour) {
		// Text row r covers pixel rows (r + 1) * lh up to (r + 2) * lh, past one line-high strip
		// at the top. With lh 16 and w 240, row 0 is indexes 3840 to 7679.
		int w = EditorCanvas.screenWidth, lh = EditorCanvas.lineHeight();
		for (int i = (row + 1) * lh * w; i < (row + 2) * lh * w; i++)
			if (rgb[i] == colour)
				return true;
		return false;
	}

	@Test
	public void aKeywordAndACommentOverTwoLinesAreDrawnInTheirColours() {
		WindowsHistoryTest.doc("class A {\n/* one\ntwo */\n}");
		// With box 0 cleared, no comment colour is painted.
		Harness.display(0, false);
		assertFalse(rowHas(ScreenshotTest.paint(), 2, Colors.commentColor));
		Harness.display(0, true);
		// Paints only after the comment's block range exists, so the colours are in place.
		Harness.waitFor(() -> EditorCanvas.blockRanges.length == 1);
		int[] rgb = ScreenshotTest.paint();
		assertTrue(rowHas(rgb, 0, Colors.keywordColor));
		assertTrue(rowHas(rgb, 1, Colors.commentColor));
		assertTrue(rowHas(rgb, 2, Colors.commentColor));
		assertFalse(rowHas(rgb, 3, Colors.commentColor));
	}

	// types text ending in a dot and picks drawString from the class that the hint lists
	private static void hint(String typed) {
		Harness.type(typed);
		// Waits until the hint list is the screen shown.
		Harness.waitFor(() -> Harness.browser().state == 23 && Harness.current() == Harness.browser().fileList);
		FileList list = TemplatesTest.list();
		int i = 0;
		// Steps through the rows until drawString appears. A list without it throws past the end.
		while (!list.getString(i).startsWith("drawString("))
			i++;
		TemplatesTest.select(i);
	}

	@Test
	public void aDotAfterAVariableListsItsClassAndChoosingAMemberInsertsIt() {
		WindowsHistoryTest.doc("Graphics s;\n\nclass A {\nvoid paint(int w, Graphics t) {\nint h = w / 2;\nGraphics g = t;\n\n}\n}");
		// a variable declared before the class
		Harness.keys(-2);
		hint("s.");
		Harness.keys(-2, -2, -2, -2, -2);
		// a name that is no class lists nothing; the next lookup is made on the text as it is then
		Harness.type("Foo.");
		Harness.waitFor(() -> Harness.browser().outline != null);
		// a parameter named after letters of an earlier type, and a local after a division in a
		// closed class
		hint("\nt.");
		hint("\ng.");
		// Each accepted hint replaces the blank line the caret stood on. "Foo." stays as typed.
		assertEquals("Graphics s;\ns.drawString(String, int, int, int)\nclass A {\nvoid paint(int w, Graphics t) {\nint h = w / 2;\nGraphics g = t;\nFoo.\nt.drawString(String, int, int, int)\ng.drawString(String, int, int, int)\n}\n}",
				Harness.canvas().getText());
	}
}
