/*
 * Tests the editor's file jobs through the running MIDlet: opening from the browser, saving with
 * or without a .bak copy, save-as with its overwrite question, save-all, reopening the last file
 * at start, and the file settings form. The folder helper builds a test directory on the emulated
 * c drive and leaves the browser listing it with both encodings reset, so open can pick a file by
 * name. File contents are checked on the real disk after polling, because saving finishes only
 * after the menu call returns.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class FileJobsTest {

	static String read(File f) throws Exception {
		// The bytes are decoded as UTF-8 so that files holding Chinese text compare equal to Java
		// string literals.
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Makes c/dir fresh with files name=text, lists it and sets UTF-8 both ways. */
	static File folder(String dir, String... files) throws Exception {
		File d = FileBrowserTest.browse(dir);
		// The varargs are read two at a time as name then text; an odd count throws on the missing
		// text.
		for (int i = 0; i < files.length; i += 2)
			FileBrowserTest.write(new File(d, files[i]), files[i + 1].getBytes("UTF-8"));
		// Going up and back in lists the folder again, so the files written after browse appear in
		// the list.
		FileBrowserTest.choose("..");
		FileBrowserTest.choose(dir + "/");
		// The settings-form test leaves these statics at 1 and 2, so they are reset before each
		// use.
		RecordStoreHelper.readEncoding = RecordStoreHelper.saveEncoding = 0;
		return d;
	}

	static void open(String name) {
		// The count is taken before choosing, so the wait can tell when a new editor has been
		// added.
		int n = Harness.canvas().getEditorCount();
		FileBrowserTest.choose(name);
		// Both conditions are needed: the editor count rises before the canvas is shown again, and
		// reading the text earlier would give the old document.
		Harness.waitFor(() -> Harness.canvas().getEditorCount() > n && Harness.current() == Harness.canvas());
	}

	static void waitFile(File f, String text) throws Exception {
		// The wait compares the length with the default-charset byte count, which matches the
		// saved size for the ASCII texts passed here; the content is checked only after that.
		Harness.waitFor(() -> f.length() == text.getBytes().length);
		assertEquals(text, read(f));
	}

	@Test
	public void openFromTheBrowserDropsAUtf8ByteOrderMarkAndShowsAnOpenFileAgain() throws Exception {
		// The file starts with a byte order mark, and the editor must show the text without it.
		folder("FileJobsTest_open", "A.java", "\ufeff中文");
		open("A.java");
		assertEquals("中文", Harness.canvas().getText());
		Harness.menu(21);
		Harness.menu(14);
		FileBrowserTest.choose("A.java");
		// Choosing the file that is already open moves back to editor 0, and the count stays at 2
		// instead of growing.
		Harness.waitFor(() -> Harness.canvas().getCurrentIndex() == 0);
		assertEquals(2, Harness.canvas().getEditorCount());
	}

	@Test
	public void saveKeepsTheOldFileAsBakWhenKeepBackupIsOn() throws Exception {
		File d = folder("FileJobsTest_save", "A.java", "a");
		open("A.java");
		RecordStoreHelper.keepBackup = true;
		// The caret starts at the beginning of the file, so typing "x" before "a" gives "xa".
		FileBrowserTest.type("x");
		Harness.menu(11);
		waitFile(new File(d, "A.java"), "xa");
		FileBrowserTest.type("y");
		Harness.menu(11);
		waitFile(new File(d, "A.java"), "xya");
		// The .bak copy holds the text from before the second save, "xa", and the main file holds
		// "xya".
		assertEquals("xa", read(new File(d, "A.java.bak")));
		RecordStoreHelper.keepBackup = false;
		FileBrowserTest.type("w");
		Harness.menu(11);
		waitFile(new File(d, "A.java"), "xywa");
		// With the flag off, the third save leaves the old .bak untouched at "xa".
		assertEquals("xa", read(new File(d, "A.java.bak")));
	}

	@Test
	public void saveAsToANewNameAndOverAnExistingFileAfterTheQuestion() throws Exception {
		File d = folder("FileJobsTest_saveas", "A.java", "a");
		open("A.java");
		Harness.menu(121);
		// In save-as, saveHere takes the name from the search field, and confirm writes the file
		// under that name.
		Harness.command(MenuCommands.saveHere);
		Harness.browser().searchField.setString("B.java");
		Harness.command(MenuCommands.confirm);
		waitFile(new File(d, "B.java"), "a");
		FileBrowserTest.type("z");
		Harness.menu(121);
		FileBrowserTest.choose("B.java");
		// Choosing an existing name asks a question first; back answers no, so B.java keeps "a".
		Harness.command(MenuCommands.back);
		assertEquals("a", read(new File(d, "B.java")));
		FileBrowserTest.choose("B.java");
		Harness.command(MenuCommands.confirm);
		// Confirming overwrites B.java with "za", while A.java keeps its own text because save-as
		// wrote only the new name.
		waitFile(new File(d, "B.java"), "za");
		assertEquals("a", read(new File(d, "A.java")));
	}

	@Test
	public void saveAllWritesEveryOpenDocument() throws Exception {
		File d = folder("FileJobsTest_saveall", "A.java", "a", "B.java", "b");
		open("A.java");
		FileBrowserTest.type("x");
		Harness.menu(14);
		open("B.java");
		FileBrowserTest.type("y");
		// Both edited documents are written, each with its own typed character in front.
		Harness.menu(22);
		waitFile(new File(d, "A.java"), "xa");
		waitFile(new File(d, "B.java"), "yb");
	}

	@Test
	public void theLastFileOpensAgainAtStartWhenOpenLastFileIsOn() throws Exception {
		folder("FileJobsTest_last", "A.java", "a");
		open("A.java");
		RecordStoreHelper.openLastFile = true;
		Harness.menu(8);
		// The flag is on while the app shuts down, so the last file is recorded in the saved
		// settings.
		Harness.keys(-6);
		RecordStoreHelper.openLastFile = false;
		// The statics are cleared before the restart, so the reopened file must come from the
		// record stores.
		RecordStoreHelper.history.removeAllElements();
		Harness.restart();
		Harness.waitFor(() -> Harness.canvas().getEditorCount() == 1);
		assertEquals("c/FileJobsTest_last/A.java", Harness.canvas().currentEditor.name);
		// Saving with the flag off keeps later restarts in other tests from reopening this file.
		RecordStoreHelper.openLastFile = false;
		RecordStoreHelper.saveSettings();
	}

	@Test
	public void theFileSettingsFormChangesWhatItSaysAtOnce() throws Exception {
		// Both flags start off so that turning them on in the form can be seen in the list.
		RecordStoreHelper.showHidden = RecordStoreHelper.keepBackup = false;
		folder("FileJobsTest_set", ".hidden", "h", "sub/a.txt", "a");
		FileBrowserTest.expect("..", "sub/");
		Harness.command(MenuCommands.settings);
		// The form's browse command is sent by hand with field 2 as its source, on the event
		// thread.
		Harness.onEventThread(() -> Harness.browser().commandAction(MenuCommands.browse, FileBrowserTest.form().get(2)));
		FileBrowserTest.expect("..", "sub/");
		FileBrowserTest.pick("sub/");
		Harness.command(MenuCommands.select);
		Form f = FileBrowserTest.form();
		assertEquals("c/FileJobsTest_set/sub/", ((TextField) f.get(2)).getString());
		((ChoiceGroup) f.get(0)).setSelectedIndex(1, true);
		((ChoiceGroup) f.get(1)).setSelectedIndex(2, true);
		((ChoiceGroup) f.get(3)).setSelectedIndex(0, true);
		((ChoiceGroup) f.get(4)).setSelectedIndex(0, true);
		Harness.command(MenuCommands.confirm);
		// Confirming applies at once: the .hidden file is listed without leaving the folder.
		FileBrowserTest.expect("..", "sub/", ".hidden");
		assertEquals(1, RecordStoreHelper.readEncoding);
		assertEquals(2, RecordStoreHelper.saveEncoding);
		assertEquals("c/FileJobsTest_set/sub/", RecordStoreHelper.systemPath);
		assertTrue(RecordStoreHelper.keepBackup);
		// These statics are shared with other tests, so they are turned off again here.
		RecordStoreHelper.showHidden = RecordStoreHelper.keepBackup = false;
		// a drive picked at the drive list is kept as it is listed
		Harness.command(MenuCommands.settings);
		Harness.onEventThread(() -> Harness.browser().commandAction(MenuCommands.browse, FileBrowserTest.form().get(2)));
		FileBrowserTest.choose("..");
		FileBrowserTest.choose("..");
		FileBrowserTest.pick("c/");
		Harness.command(MenuCommands.select);
		assertEquals("c/", ((TextField) FileBrowserTest.form().get(2)).getString());
		// Back leaves the form without confirming, so "c/" is never stored as the system path.
		Harness.command(MenuCommands.back);
	}
}
