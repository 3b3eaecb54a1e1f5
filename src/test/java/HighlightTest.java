import static org.junit.Assert.*;

import org.junit.Test;

public class HighlightTest {

	// whether a text row of the painted editor holds a pixel of that colour
	static boolean rowHas(int[] rgb, int row, int colour) {
		int w = EditorCanvas.screenWidth, lh = EditorCanvas.lineHeight();
		for (int i = (row + 1) * lh * w; i < (row + 2) * lh * w; i++)
			if (rgb[i] == colour)
				return true;
		return false;
	}

	@Test
	public void aKeywordAndACommentOverTwoLinesAreDrawnInTheirColours() {
		WindowsHistoryTest.doc("class A {\n/* one\ntwo */\n}");
		Harness.display(0, false);
		assertFalse(rowHas(ScreenshotTest.paint(), 2, Colors.commentColor));
		Harness.display(0, true);
		Harness.waitFor(() -> EditorCanvas.blockRanges.length == 1);
		int[] rgb = ScreenshotTest.paint();
		assertTrue(rowHas(rgb, 0, Colors.keywordColor));
		assertTrue(rowHas(rgb, 1, Colors.commentColor));
		assertTrue(rowHas(rgb, 2, Colors.commentColor));
		assertFalse(rowHas(rgb, 3, Colors.commentColor));
	}

	@Test
	public void aDotAfterAVariableListsItsClassAndChoosingAMemberInsertsIt() {
		WindowsHistoryTest.doc("class A {\nvoid paint(Graphics g) {\n");
		Harness.keys(-2, -2);
		// a name that is no class lists nothing; the next lookup is made on the text as it is then
		Harness.type("Foo.");
		Harness.waitFor(() -> Harness.browser().outline != null);
		Harness.type("\ng.");
		Harness.waitFor(() -> Harness.browser().state == 23 && Harness.current() == Harness.browser().fileList);
		FileList list = TemplatesTest.list();
		int i = 0;
		while (!list.getString(i).startsWith("drawString("))
			i++;
		TemplatesTest.select(i);
		assertEquals("class A {\nvoid paint(Graphics g) {\nFoo.\ng.drawString(String, int, int, int)", Harness.canvas().getText());
	}
}
