/*
 * Drives the editor end to end through Harness and then checks the canvas's editors, text, caret
 * and status. Harness presses menu entries by number, sends key codes and commands, and runs code
 * on the event thread. The tests share one EditorCanvas and the static state in RecordStoreHelper.
 * Each test therefore begins with menu 25, which the first test shows leaves zero editors, and any
 * static it changes is restored in a finally block. The doc helper, also used by WordLookupTest,
 * and the file helper set up a document or a file in the emulator's filesystem.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class WindowsHistoryTest {

	private static EditorCanvas c() {
		return Harness.canvas();
	}

	// one new document holding text, the caret at its start
	static void doc(String text) {
		// Menu 25 then menu 21 leave exactly one editor, so index 0 and currentEditor.name both
		// refer to that single editor.
		Harness.menu(25);
		Harness.menu(21);
		Harness.onEventThread(() -> c().openEditor(0, c().currentEditor.name, text));
	}

	private static String file(String name, String text) throws Exception {
		// mkdirs leaves an existing directory as it is, and Files.write truncates a file left by
		// an earlier run.
		File dir = new File("target/home/.microemulator/filesystem/c/WindowsHistoryTest");
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
		// The path is returned relative to the emulator's filesystem root, which is the form
		// stored in RecordStoreHelper.history.
		return "c/WindowsHistoryTest/" + name;
	}

	@Test
	public void windowsAreMadeSwitchedAndClosed() {
		Harness.menu(25);
		Harness.menu(21);
		Harness.menu(21);
		Harness.menu(21);
		// Three presses of menu 21 make three editors, and the last one made is current.
		TextEditor a = c().getEditor(0), b = c().getEditor(1), d = c().getEditor(2);
		assertSame(d, c().currentEditor);
		Harness.menu(26);
		// Menu 26 lists one entry per open editor, and selecting entry 0 makes the first editor
		// current.
		assertEquals(3, TemplatesTest.list().size());
		TemplatesTest.select(0);
		assertSame(a, c().currentEditor);
		Harness.menu(23);
		assertSame(b, c().currentEditor);
		Harness.menu(26);
		TemplatesTest.list().setSelectedIndex(1, true);
		Harness.command(MenuCommands.close);
		assertEquals(1, TemplatesTest.list().size());
		assertSame(b, c().currentEditor);
		Harness.menu(21);
		TextEditor e = c().currentEditor;
		// With two editors open, menu 24 keeps only the current one, e, which moves to index 0.
		Harness.menu(24);
		assertEquals(1, c().getEditorCount());
		assertSame(e, c().getEditor(0));
		assertSame(e, c().currentEditor);
		Harness.menu(25);
		assertEquals(0, c().getEditorCount());
		assertEquals(-1, c().getCurrentIndex());
	}

	@Test
	public void historyOpensDeletesAndClears() throws Exception {
		String a = file("a.java", "A"), b = file("b.java", "B");
		Harness.menu(25);
		// Menu 15 shows the history list, and clearAll empties it before both paths are added
		// straight to the static vector.
		Harness.menu(15);
		Harness.command(MenuCommands.clearAll);
		assertEquals(0, TemplatesTest.list().size());
		RecordStoreHelper.history.addElement(a);
		RecordStoreHelper.history.addElement(b);
		Harness.menu(15);
		// Entry 1 opens a although a was added first, so the list shows the newest entry first: b,
		// then a.
		TemplatesTest.select(1);
		// Opening finishes later than the selection, hence the wait.
		Harness.waitFor(() -> c().getCurrentIndex() == 0);
		assertEquals("A", c().getText());
		Harness.menu(15);
		Harness.command(MenuCommands.openAll);
		// The wait also requires b to be the last history entry, so the delete below works on a
		// settled list.
		Harness.waitFor(() -> c().getEditorCount() == 2 && RecordStoreHelper.history.lastElement().equals(b));
		assertEquals("B", c().getText());
		Harness.menu(15);
		// delete removes the entry selected by default, which is the newest one, b, and leaves
		// [a].
		Harness.command(MenuCommands.delete);
		assertEquals(Arrays.asList(a), RecordStoreHelper.history);
		Harness.command(MenuCommands.clearAll);
		assertEquals(0, RecordStoreHelper.history.size());
	}

	@Test
	public void historyKeepsTheLastMaxHistoryEntries() throws Exception {
		String a = file("a.java", "A"), b = file("b.java", "B"), d = file("d.java", "D");
		Harness.menu(25);
		// Both history and maxHistory are static, so the list is emptied first and the limit is
		// set back to 10 in finally.
		RecordStoreHelper.history.removeAllElements();
		RecordStoreHelper.maxHistory = 2;
		try {
			// With a limit of 2, opening a, b and d drops the oldest entry, a, and leaves [b, d].
			Harness.browser().startBatch(new String[] {a, b, d});
			Harness.waitFor(() -> RecordStoreHelper.history.contains(d));
			assertEquals(Arrays.asList(b, d), RecordStoreHelper.history);
		} finally {
			RecordStoreHelper.maxHistory = 10;
		}
	}

	@Test
	public void cutTakesTheSelectionAcrossLines() {
		doc("ab\ncd\nef");
		Harness.keys(-4);
		// Menu 31 starts a selection and menu 33 cuts it; cutting "b\ncd\ne" out of "ab\ncd\nef"
		// leaves "af".
		Harness.menu(31);
		Harness.keys(-2, -2);
		Harness.menu(33);
		assertEquals("b\ncd\ne", Harness.browser().clipboard);
		assertEquals("af", c().getText());
	}

	@Test
	public void replaceGoesInTheChosenDirectionAndTellsTheCount() {
		doc("a b a\nb\na a");
		Harness.keys(-2);
		// The direction is an index into the choice group: from this caret, 1 replaces the two
		// matches on the first line, 0 the two left on the last line, and 2 all four.
		replace("a", "x", 1);
		assertEquals("x b x\nb\na a", c().getText());
		assertEquals("替换: 2次", ScreenshotTest.status());
		replace("a", "x", 0);
		assertEquals("x b x\nb\nx x", c().getText());
		replace("x", "y", 2);
		assertEquals("y b y\nb\ny y", c().getText());
		assertEquals("替换: 4次", ScreenshotTest.status());
		// Clearing the message first shows that menu 41 sets no status message of its own.
		Harness.onEventThread(() -> c().showMessage("", -1));
		Harness.menu(41);
		assertEquals("", ScreenshotTest.status());
		// a selection that is open ends when the lines change
		Harness.menu(31);
		Harness.keys(-4);
		// Direction 2 with the whole first line as the pattern turns that line into z.
		replace("y b y", "z", 2);
		assertEquals("z\nb\ny y", c().getText());
		assertFalse(c().currentEditor.selecting);
	}

	private static void replace(String what, String with, int direction) {
		Harness.menu(36);
		Harness.browser().searchField.setString(what);
		Harness.browser().replaceField.setString(with);
		((ChoiceGroup) ((Form) Harness.current()).get(2)).setSelectedIndex(direction, true);
		Harness.command(MenuCommands.confirm);
	}

	@Test
	public void theLineEditorReplacesTheCaretLine() {
		doc("a\nbc\nd");
		Harness.keys(-2, -4);
		// a selection that is open ends, and the line is still replaced
		Harness.menu(31);
		Harness.keys(-4);
		Harness.menu(37);
		// The keys put the caret on the line bc, and the line editor opens holding exactly that
		// line.
		assertEquals("bc", Harness.browser().lineEditor.getString());
		// The line break in the new text splits the replaced line in two.
		Harness.browser().lineEditor.setString("x\ny");
		Harness.command(MenuCommands.confirm);
		assertEquals("a\nx\ny\nd", c().getText());
	}

	@Test
	public void caretGoesToTopEndLineStartAndLineEnd() {
		// 99 lines of ab followed by last make 100 lines, rows 0 to 99.
		doc(String.join("\n", java.util.Collections.nCopies(99, "ab")) + "\nlast");
		Harness.keys(-2, -4);
		Harness.menu(44);
		// Menu 44 puts the caret at the line end, col 2 of ab, and menu 43 puts it at the line
		// start.
		assertEquals(2, c().currentEditor.col);
		Harness.menu(43);
		assertEquals(0, c().currentEditor.col);
		Harness.menu(42);
		// Menu 42 goes to the end of the text: row 99, col 4 after last, with topRow 100 -
		// editorWidth.
		assertEquals(4, c().currentEditor.col);
		assertEquals(99, c().currentEditor.getRow());
		assertEquals(100 - EditorCanvas.editorWidth, c().currentEditor.topRow);
		Harness.menu(41);
		// Menu 41 goes to the top; row, col and topRow are summed and expected to total 0.
		assertEquals(0, c().currentEditor.getRow() + c().currentEditor.col + c().currentEditor.topRow);
	}

	@Test
	public void pagePropertiesShowAndRefresh() {
		Harness.menu(25);
		Harness.menu(52);
		Harness.menu(61);
		assertEquals(1, c().dialogId);
		// While dialog 1 is up, q does not reach the text; it does after key -7.
		Harness.keys('q', -6, 'q');
		assertEquals("", c().getText());
		Harness.keys(-7, 'q');
		assertEquals("q", c().getText());
	}

	@Test
	public void aboutOpensWithAnEmptyText() {
		Harness.menu(25);
		Harness.menu(63);
		// The about screen is compared pixel for pixel with a popup built directly with the same
		// title, an empty text and the full screen height.
		int[] about = ScreenshotTest.paint();
		Harness.keys(-7);
		Harness.onEventThread(() -> c().showPopup("关于软件", "", null, "取消", EditorCanvas.screenHeight));
		assertArrayEquals(about, ScreenshotTest.paint());
		Harness.keys(-7);
	}
}
