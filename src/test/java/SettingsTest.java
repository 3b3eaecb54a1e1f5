/*
 * Tests the settings forms opened from menu items 71, 72 and 74, plus the saving of settings
 * across a restart. Each form is filled in directly, and confirming it must change the static
 * settings, the font or the model at once. Out-of-range numbers leave the earlier value in place.
 * Statics changed here are put back at the end, because other tests share the one running MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SettingsTest {

	private static Form form(int id) {
		Harness.menu(id);
		return (Form) Harness.current();
	}

	private static ChoiceGroup group(Form form, int i) {
		return (ChoiceGroup) form.get(i);
	}

	private static void confirm() {
		Harness.command(MenuCommands.confirm);
	}

	@Test
	public void displayFormSetsFlagsAndMaskAtOnceWithinItsBounds() {
		Form f = form(71);
		group(f, 0).setSelectedIndex(1, true);
		group(f, 0).setSelectedIndex(4, true);
		// The search field takes the mask alpha and the replace field the lookup width.
		Harness.browser().searchField.setString("100");
		Harness.browser().replaceField.setString("39");
		confirm();
		assertTrue(RecordStoreHelper.nightMode && RecordStoreHelper.showLineNumbers);
		int[] mask = new int[1];
		EditorCanvas.maskImage.getRGB(mask, 0, 1, 0, 0, 1, 1);
		// The alpha sits in the top byte of the mask's ARGB pixel, so shifting by 24 recovers 100.
		assertEquals(100, mask[0] >>> 24);
		// The value 39 is rejected, so the width keeps the 100 it had before.
		assertEquals(100, RecordStoreHelper.lookupWidth);
		f = form(71);
		group(f, 0).setSelectedIndex(1, false);
		group(f, 0).setSelectedIndex(4, false);
		Harness.browser().searchField.setString("256");
		Harness.browser().replaceField.setString("40");
		// The value 256 does not fit in an alpha byte and is ignored, while 40 is accepted as a
		// width, which shows the lower bound lies between 39 and 40.
		confirm();
		assertFalse(RecordStoreHelper.nightMode || RecordStoreHelper.showLineNumbers);
		assertEquals(100, RecordStoreHelper.maskAlpha);
		assertEquals(40, RecordStoreHelper.lookupWidth);
		// These are the values the other tests expect.
		RecordStoreHelper.maskAlpha = 50;
		RecordStoreHelper.lookupWidth = 100;
	}

	@Test
	public void fontFormChangesTheFontAndTheRowsAtOnce() {
		// The value stored in editorWidth is compared here as a count of text rows.
		int rows = EditorCanvas.editorWidth;
		WindowsHistoryTest.doc(String.join("\n", java.util.Collections.nCopies(32, "a")));
		Form f = form(72);
		group(f, 0).setSelectedIndex(1, true);
		group(f, 1).setSelectedIndex(0, true);
		group(f, 2).setSelectedIndex(2, true);
		confirm();
		Font font = EditorCanvas.font;
		// Under the MIDP Font constants these are the monospace face, the bold style and the large
		// size.
		assertEquals("32 1 16", font.getFace() + " " + font.getStyle() + " " + font.getSize());
		// The rows are the screen height less two font heights, divided by the font height.
		assertEquals((EditorCanvas.screenHeight - 2 * font.getHeight()) / font.getHeight(), EditorCanvas.editorWidth);
		assertTrue(EditorCanvas.editorWidth < rows);
		Harness.menu(42);
		// A 32-line document scrolls so that its last row ends the view, which puts the top row at
		// 32 minus the row count.
		assertEquals(32 - EditorCanvas.editorWidth, Harness.canvas().currentEditor.topRow);
		f = form(72);
		group(f, 0).setSelectedIndex(0, true);
		group(f, 1).setSelectedIndex(0, false);
		group(f, 2).setSelectedIndex(0, true);
		confirm();
		// Going back to the first font gives the original row count again.
		assertEquals(rows, EditorCanvas.editorWidth);
	}

	@Test
	public void otherFormSetsTheFormatterOptionsAtOnce() {
		Form f = form(74);
		Harness.browser().searchField.setString("5");
		Harness.browser().replaceField.setString("2");
		ChoiceGroup g = group(f, 4);
		g.setSelectedIndex(0, false);
		g.setSelectedIndex(1, true);
		g.setSelectedIndex(2, false);
		// A ChoiceGroup changed from code does not notify its listener under MIDP, so the form's
		// item handler is called by hand.
		Harness.onEventThread(() -> Harness.browser().itemStateChanged(g));
		TextField columns = (TextField) f.get(5);
		// With inline arrays off, the per-line field is numeric and can be edited.
		assertEquals(TextField.NUMERIC, columns.getConstraints());
		columns.setString("3");
		confirm();
		EditSettings m = Harness.midlet().model;
		assertEquals(5, RecordStoreHelper.maxHistory);
		// The search field gives the history size 5, and the replace field gives the tab width 2.
		assertEquals("2 false true false 3", m.tabWidth + " " + m.keepBlankLines + " " + m.breakAfterComma + " " + m.inlineArrays + " " + m.arrayItemsPerLine);
		f = form(74);
		Harness.browser().searchField.setString("10");
		Harness.browser().replaceField.setString("4");
		ChoiceGroup h = group(f, 4);
		h.setSelectedIndex(0, true);
		h.setSelectedIndex(1, false);
		h.setSelectedIndex(2, true);
		Harness.onEventThread(() -> Harness.browser().itemStateChanged(h));
		// With inline arrays on, the per-line field becomes read-only.
		assertEquals(TextField.UNEDITABLE, ((TextField) f.get(5)).getConstraints());
		((TextField) f.get(5)).setString("10");
		confirm();
		assertEquals("4 true false true 10", m.tabWidth + " " + m.keepBlankLines + " " + m.breakAfterComma + " " + m.inlineArrays + " " + m.arrayItemsPerLine);
	}

	@Test
	public void settingsAreSavedOnExitAndReadAtTheNextStart() {
		Harness.menu(25);
		set(true, 2, 16, 2, 7);
		// The history is emptied so the restart does not reopen documents from this test.
		RecordStoreHelper.history.removeAllElements();
		Harness.onEventThread(() -> Harness.browser().showDialog(0));
		// The statics are saved during this shutdown, and afterwards they are changed so that the
		// asserted values can only come from the record stores.
		Harness.keys(-6);
		set(false, 0, 8, 4, 10);
		try {
			Harness.restart();
			assertTrue(RecordStoreHelper.showLineNumbers);
			assertEquals(2, RecordStoreHelper.fontSizeIndex);
			assertEquals(7, RecordStoreHelper.maxHistory);
			assertEquals(Font.SIZE_LARGE, EditorCanvas.font.getSize());
			assertEquals(2, Harness.midlet().model.tabWidth);
			// set(true, ...) stored inlineArrays as the opposite of true, and the model reads it
			// back as false.
			assertFalse(Harness.midlet().model.inlineArrays);
		} finally {
			set(false, 0, 8, 4, 10);
			// The defaults are saved and then pushed into the model and the canvas, so later tests
			// start from them.
			RecordStoreHelper.saveSettings();
			Harness.midlet().model.applySettings();
			Harness.onEventThread(() -> Harness.canvas().reloadSettings());
		}
	}

	/**
	 * The changed flag turns on line numbers and sets inline arrays to its opposite.
	 */
	private static void set(boolean changed, int sizeIndex, int size, int indent, int history) {
		RecordStoreHelper.showLineNumbers = changed;
		RecordStoreHelper.inlineArrays = !changed;
		RecordStoreHelper.fontSizeIndex = sizeIndex;
		RecordStoreHelper.fontSize = size;
		RecordStoreHelper.indentSize = indent;
		RecordStoreHelper.maxHistory = history;
	}
}
