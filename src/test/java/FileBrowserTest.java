/*
 * Exercises the file browser against MicroEmulator's file system folder under the user's home.
 * Test data is set up directly with java.io, and the results are checked both on disk and in the
 * rows of the list on screen. Every test calls browse first: it climbs back to the roots and
 * enters a freshly emptied folder under c/. The helpers then wait for the list's rows and select
 * entries by name on the event thread.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class FileBrowserTest {

	static final File FS = new File(System.getProperty("user.home"), ".microemulator/filesystem");

	/** The rows of the browser's newest list once it is shown, else none. */
	static List<String> rows() {
		List<String> r = new ArrayList<>();
		FileList l = Harness.browser().fileList;
		// Returns no rows unless the browser's list is the current screen, so a waiter never
		// accepts a list that is no longer shown.
		for (int i = 0; l != null && l == Harness.current() && i < l.size(); i++)
			r.add(l.getString(i));
		return r;
	}

	static List<String> shown() {
		Harness.waitFor(() -> !rows().isEmpty());
		return rows();
	}

	static void expect(String... names) {
		try {
			Harness.waitFor(() -> rows().equals(Arrays.asList(names)));
		} catch (AssertionError e) {
			// When the wait times out, this assertion compares the lists again so the failure
			// reports both of them.
			assertEquals(Arrays.asList(names), rows());
		}
	}

	static void pick(String name) {
		Harness.waitFor(() -> rows().contains(name));
		// Selects the row by its position in the list as it is now, after waiting for the name to
		// appear.
		Harness.onEventThread(() -> Harness.browser().fileList.setSelectedIndex(rows().indexOf(name), true));
	}

	static void choose(String name) {
		pick(name);
		// Key -5 after a pick is how these tests enter a folder, as browse does for c/ and dir.
		Harness.keys(-5);
	}

	/** The copy's notice goes back to the list, as its dismiss key does. */
	static void dismiss() {
		Harness.onEventThread(() -> Harness.midlet().display.setCurrent(Harness.browser().fileList));
	}

	static void type(String text) {
		Harness.waitFor(() -> Harness.current() == Harness.canvas());
		Harness.type(text);
	}

	static void write(File f, byte[] data) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	static void delete(File f) {
		// Deletes depth first, so each folder is already empty when its own delete runs; listFiles
		// gives null for a plain file.
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++)
			delete(in[i]);
		f.delete();
	}

	/** Closes the documents, makes c/dir fresh and enters it in the file browser from the roots. */
	static File browse(String dir) {
		Harness.midlet();
		Harness.command(MenuCommands.exit);
		Harness.menu(25);
		Harness.menu(14);
		// Chooses ".." as long as it is the first row, which climbs to the list of roots.
		while (shown().get(0).equals(".."))
			choose("..");
		assertTrue(shown().containsAll(Arrays.asList("c/", "e/")));
		File d = new File(FS, "c/" + dir);
		// Removes whatever an earlier run left behind, then makes the folder again before the
		// browser enters it.
		delete(d);
		d.mkdirs();
		choose("c/");
		choose(dir + "/");
		return d;
	}

	static Form form() {
		Harness.waitFor(() -> Harness.current() instanceof Form);
		return (Form) Harness.current();
	}

	@Test
	public void newFolderAndNewFileFromTheNewItemForm() {
		File d = browse("FileBrowserTest_new");
		Harness.command(MenuCommands.newItem);
		Harness.browser().searchField.setString("sub");
		((ChoiceGroup) form().get(1)).setSelectedIndex(0, true);
		Harness.command(MenuCommands.confirm);
		Harness.waitFor(() -> rows().contains("sub/"));
		Harness.command(MenuCommands.newItem);
		Harness.browser().searchField.setString("A.java");
		Harness.command(MenuCommands.confirm);
		expect("..", "sub/", "A.java");
		assertTrue(new File(d, "sub").isDirectory());
		assertTrue(new File(d, "A.java").isFile());
	}

	@Test
	public void renameFileAndFolder() throws Exception {
		File d = browse("FileBrowserTest_rename");
		write(new File(d, "old/x.txt"), "x".getBytes());
		write(new File(d, "a.txt"), "a".getBytes());
		// Leaving and entering again makes the browser list the files just written behind its
		// back.
		choose("..");
		choose("FileBrowserTest_rename/");
		pick("a.txt");
		Harness.command(MenuCommands.rename);
		assertEquals("a.txt", Harness.browser().searchField.getString());
		Harness.browser().searchField.setString("b.txt");
		Harness.command(MenuCommands.confirm);
		pick("old/");
		Harness.command(MenuCommands.rename);
		assertEquals("old", Harness.browser().searchField.getString());
		Harness.browser().searchField.setString("new");
		Harness.command(MenuCommands.confirm);
		// A folder's rename field shows its name without the "/", and renaming keeps its contents,
		// as new/x.txt shows.
		expect("..", "new/", "b.txt");
		assertTrue(new File(d, "new/x.txt").isFile());
	}

	@Test
	public void copyAndPasteAFolderWithItsFiles() throws Exception {
		File d = browse("FileBrowserTest_copy");
		write(new File(d, "src/p/A.java"), "class A{}".getBytes());
		new File(d, "dst").mkdir();
		choose("..");
		choose("FileBrowserTest_copy/");
		pick("src/");
		Harness.command(MenuCommands.copy);
		dismiss();
		choose("dst/");
		Harness.command(MenuCommands.paste);
		expect("..", "src/");
		// The nested p/A.java arrives with its bytes intact, so the copy is recursive.
		assertEquals("class A{}", new String(Files.readAllBytes(new File(d, "dst/src/p/A.java").toPath())));
		choose("..");
		pick("src/");
		Harness.command(MenuCommands.copy);
		dismiss();
		Harness.command(MenuCommands.paste);
		// Pasting into the folder that holds the original adds a second copy under a prefixed
		// name.
		expect("..", "dst/", "src/", "复件-src/");
		assertTrue(new File(d, "复件-src/p/A.java").isFile());
		// a folder pasted into itself is not copied
		pick("src/");
		Harness.command(MenuCommands.copy);
		dismiss();
		choose("src/");
		Harness.command(MenuCommands.paste);
		expect("..", "p/");
	}

	@Test
	public void attributesShowNameTypeAndSize() throws Exception {
		File d = browse("FileBrowserTest_attr");
		write(new File(d, "dir/a.txt"), new byte[1024]);
		write(new File(d, "dir/s/b.txt"), new byte[1024]);
		choose("..");
		choose("FileBrowserTest_attr/");
		pick("dir/");
		Harness.command(MenuCommands.attributes);
		assertEquals("名称：dir/", ((StringItem) form().get(0)).getText());
		assertEquals("\n类型：目录", ((StringItem) form().get(1)).getText());
		// Two 1024-byte files, one in a subfolder, give 2048 bytes. With 2 decimals that is (2048
		// × 100 + 512) / 1024 = 200, shown as 2.00KB.
		assertEquals("\n大小：2.00KB", ((StringItem) form().get(3)).getText());
		Harness.command(MenuCommands.back);
		choose("dir/");
		pick("a.txt");
		Harness.command(MenuCommands.attributes);
		assertEquals("\n类型：文件", ((StringItem) form().get(1)).getText());
		assertEquals("\n大小：1.00KB", ((StringItem) form().get(3)).getText());
		assertTrue(((ChoiceGroup) form().get(5)).isSelected(0));
	}

	@Test
	public void deleteAFileAndAFolderWithItsContentsAfterConfirm() throws Exception {
		File d = browse("FileBrowserTest_delete");
		write(new File(d, "dir/sub/x.txt"), "x".getBytes());
		write(new File(d, "a.txt"), "a".getBytes());
		choose("..");
		choose("FileBrowserTest_delete/");
		pick("a.txt");
		Harness.command(MenuCommands.delete);
		// Going back from the delete prompt cancels it, so both rows stay; the next delete acts on
		// a.txt, which is still selected.
		Harness.command(MenuCommands.back);
		expect("..", "dir/", "a.txt");
		Harness.command(MenuCommands.delete);
		Harness.command(MenuCommands.confirm);
		pick("dir/");
		Harness.command(MenuCommands.delete);
		Harness.command(MenuCommands.confirm);
		expect("..");
		assertArrayEquals(new String[0], d.list());
	}

	@Test
	public void markSeveralThenCopyAndDeleteThem() throws Exception {
		File d = browse("FileBrowserTest_mark");
		write(new File(d, "a.txt"), "a".getBytes());
		write(new File(d, "b/c.txt"), "c".getBytes());
		new File(d, "to").mkdir();
		choose("..");
		choose("FileBrowserTest_mark/");
		Harness.command(MenuCommands.mark);
		pick("a.txt");
		pick("b/");
		Harness.command(MenuCommands.copy);
		choose("to/");
		Harness.command(MenuCommands.paste);
		expect("..", "b/", "a.txt");
		assertTrue(new File(d, "to/b/c.txt").isFile());
		// a marked copy waits through a marked delete
		choose("..");
		Harness.command(MenuCommands.mark);
		pick("a.txt");
		Harness.command(MenuCommands.copy);
		dismiss();
		choose("to/");
		Harness.command(MenuCommands.mark);
		// Marks all of to/ and deletes it, while the earlier marked copy of the outer a.txt stays
		// pending.
		Harness.command(MenuCommands.markAll);
		Harness.command(MenuCommands.delete);
		expect("..");
		assertTrue(new File(d, "a.txt").isFile());
		Harness.command(MenuCommands.paste);
		expect("..", "a.txt");
		// after an open with nothing marked, a single copy replaces the marked one
		choose("..");
		Harness.command(MenuCommands.mark);
		pick("a.txt");
		Harness.command(MenuCommands.copy);
		dismiss();
		Harness.command(MenuCommands.mark);
		Harness.command(MenuCommands.open);
		pick("b/");
		Harness.command(MenuCommands.copy);
		dismiss();
		choose("to/");
		Harness.command(MenuCommands.paste);
		expect("..", "b/", "a.txt");
	}

	@Test
	public void chineseTextSavedAndOpenedAgainInUtf8GbkAndUtf16() throws Exception {
		// Indexes 0, 1 and 5 into RecordStoreHelper.charsetNames. The expected bytes come from
		// Java's own encoder, with the editor's line break saved as \r\n.
		for (int enc : new int[] { 0, 1, 5 }) {
			browse("FileBrowserTest_enc");
			RecordStoreHelper.systemPath = "c/FileBrowserTest_enc/";
			RecordStoreHelper.readEncoding = RecordStoreHelper.saveEncoding = enc;
			Harness.command(MenuCommands.exit);
			Harness.menu(21);
			type("中文\nab");
			Harness.menu(11);
			String name = Harness.canvas().currentEditor.name;
			File f = new File(FS, name);
			// UTF-16 puts one byte-order mark at the start of the file
			byte[] bytes = "中文\r\nab".getBytes(RecordStoreHelper.charsetNames[enc]);
			// Waits until the file reaches its full length before the bytes are compared.
			Harness.waitFor(() -> f.length() == bytes.length);
			assertArrayEquals(bytes, Files.readAllBytes(f.toPath()));
			Harness.menu(25);
			Harness.menu(14);
			choose(f.getName());
			Harness.waitFor(() -> name.equals(Harness.canvas().currentEditor.name));
			// Opening the file again from the browser must give back the text with \n line breaks.
			assertEquals("中文\nab", Harness.canvas().getText());
		}
		// Resets both encodings to index 0, so the tests that follow start from it.
		RecordStoreHelper.readEncoding = RecordStoreHelper.saveEncoding = 0;
		// a save that fails shows its error, not success
		RecordStoreHelper.systemPath = "c/FileBrowserTest_enc/missing/";
		Harness.menu(21);
		type("x");
		Harness.menu(11);
		Harness.waitFor(() -> ScreenshotTest.status().startsWith("java.io.IOException"));
	}
}
