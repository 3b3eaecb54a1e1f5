/*
 * Drives the colour settings through the harness and checks the result in screen pixels and in
 * RecordStoreHelper.preferredColors. Each test records the entries it changes and puts them back
 * in a finally block. Two of the tests also run menu 731 there, which the first test shows brings
 * the painted background back to Colors.defaults[0].
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class ColorsTest {

	// a background pixel of the text area, right of the text
	private static int background() {
		int w = EditorCanvas.screenWidth;
		// Reads the painted frame row by row: the pixel in row 3 × lineHeight, three columns from
		// the right edge. For a width of 240 and a line height of 20, that is index 60 × 240 + 237
		// = 14637.
		return ScreenshotTest.paint()[3 * EditorCanvas.lineHeight() * w + w - 3];
	}

	@Test
	public void aKeptCustomColourChangesTheEditorAfter732AndADroppedOneNot() {
		WindowsHistoryTest.doc("");
		int old = RecordStoreHelper.preferredColors[0], second = RecordStoreHelper.preferredColors[1];
		try {
			Harness.menu(733);
			TemplatesTest.select(0);
			Harness.keys(-4, -2, -2, -6);
			// Keeps the red and blue bytes of old and lowers the green byte by 2, not going below
			// 0; 0x336699 becomes 0x336499.
			int edited = old & 0xFF00FF | Math.max(0, (old >> 8 & 0xFF) - 2) << 8;
			assertEquals(edited, RecordStoreHelper.preferredColors[0]);
			TemplatesTest.select(1);
			Harness.keys(-2, -7);
			// The second entry's key sequence must leave its stored value unchanged.
			assertEquals(second, RecordStoreHelper.preferredColors[1]);
			Harness.menu(731);
			assertEquals(Colors.defaults[0], background());
			Harness.menu(732);
			assertEquals(edited, background());
		} finally {
			RecordStoreHelper.preferredColors[0] = old;
			Harness.menu(731);
		}
	}

	// the painted background is the scheme's, covered by the mask of the set alpha and colour
	private static void assertMasked() {
		int night = background(), day = Colors.editorBackground, a = RecordStoreHelper.maskAlpha;
		for (int shift = 0; shift < 24; shift += 8) {
			// Mixes each channel of the scheme background with the mask colour by alpha a. For a
			// channel of 0xFF, a mask channel of 0 and a = 128, this gives 255 × 127 / 255 = 127;
			// the check allows a difference of 2.
			int expected = ((day >> shift & 0xFF) * (255 - a) + (Colors.maskColor >> shift & 0xFF) * a) / 255;
			assertEquals(expected, night >> shift & 0xFF, 2);
		}
	}

	@Test
	public void nightModeDarkensAPaintedPixelByTheSetAlphaAndTheSchemesMaskColour() {
		WindowsHistoryTest.doc("");
		Harness.display(1, true);
		int old = RecordStoreHelper.preferredColors[27];
		try {
			assertMasked();
			// After entry 27 changes and menu 732 runs, the check still holds because assertMasked
			// reads Colors.maskColor again.
			RecordStoreHelper.preferredColors[27] = 0xFF0000;
			Harness.menu(732);
			assertMasked();
		} finally {
			RecordStoreHelper.preferredColors[27] = old;
			Harness.menu(731);
			Harness.display(1, false);
		}
	}

	@Test
	public void theColoursAreBackedUpAndRestoredThroughColorsDb() {
		File db = new File(FileBrowserTest.FS, "c/ColorsTest/Colors.db");
		db.getParentFile().mkdirs();
		// The file is deleted first, so the isFile check below can only pass if the backup wrote
		// it.
		db.delete();
		RecordStoreHelper.systemPath = "c/ColorsTest/";
		int old = RecordStoreHelper.preferredColors[2];
		try {
			RecordStoreHelper.preferredColors[2] = 0x123456;
			RecordStoreHelper.saveSettings();
			Harness.menu(733);
			Harness.command(MenuCommands.backup);
			assertTrue(db.isFile());
			// The entry is cleared, so only the restore can bring 0x123456 back.
			RecordStoreHelper.preferredColors[2] = 0;
			Harness.menu(733);
			Harness.command(MenuCommands.restore);
			assertEquals(0x123456, RecordStoreHelper.preferredColors[2]);
			assertEquals("颜色恢复成功！", ScreenshotTest.status());
		} finally {
			RecordStoreHelper.preferredColors[2] = old;
			RecordStoreHelper.saveSettings();
		}
	}
}
