/*
 * Tests templates through the editor's menus and the template list screen. Before each test the
 * list is opened and cleared, so row counts and titles start from nothing. The list shows the
 * newest template first, while listTemplateTitles returns them oldest first. Backup and restore go
 * through a Templates.db file in the system path, and a damaged file must leave the existing
 * templates alone.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.Test;

public class TemplatesTest {

	static FileList list() {
		return (FileList) Harness.current();
	}

	static void select(int row) {
		list().setSelectedIndex(row, true);
		Harness.keys(-5);
		// One more event passes after the key, so a screen set by the selection has time to show.
		Harness.run(() -> { });
	}

	@Before
	public void noTemplates() {
		Harness.menu(25);
		Harness.menu(54);
		Harness.command(MenuCommands.clearTemplates);
		assertEquals(0, list().size());
	}

	@Test
	public void templatePageStartsWithTheSampleSource() {
		Harness.menu(53);
		// The template page reports index -1 and takes the name Template<0>.
		assertEquals(-1, Harness.canvas().getCurrentIndex());
		assertEquals("Template<0>", Harness.canvas().currentEditor.name);
		assertEquals(RecordStoreHelper.helloWorldSource, Harness.canvas().getText());
	}

	@Test
	public void newTemplatesAreSavedAndAnEditedOneIsUpdated() {
		Harness.menu(52);
		Harness.type("alpha");
		Harness.menu(51);
		Harness.menu(52);
		assertEquals("Template<1>", Harness.canvas().currentEditor.name);
		assertEquals("", Harness.canvas().getText());
		Harness.type("beta");
		Harness.menu(51);
		// The newest template is shown first, so "beta" is in row 0 and "alpha" in row 1.
		assertEquals("beta", list().getString(0));
		list().setSelectedIndex(1, true);
		Harness.command(MenuCommands.editTemplate);
		assertEquals("alpha", Harness.canvas().getText());
		Harness.type("z");
		Harness.menu(51);
		// Editing changes the template in place: the stored order stays oldest first, giving
		// "zalpha" then "beta".
		assertArrayEquals(new String[] {"zalpha", "beta"}, RecordStoreHelper.listTemplateTitles());
	}

	@Test
	public void aDocumentsTextIsSavedAsATemplateAndInsertedAtTheCaret() {
		Harness.menu(21);
		Harness.type("ab");
		Harness.menu(122);
		assertEquals("ab", list().getString(0));
		Harness.menu(21);
		Harness.type("xy");
		// Key -3 moves the caret back one place, so "ab" is inserted between "x" and "y".
		Harness.keys(-3);
		Harness.menu(54);
		select(0);
		assertSame(Harness.canvas(), Harness.current());
		assertEquals("xaby", Harness.canvas().getText());
	}

	@Test
	public void viewShowsTheChosenTemplateInAPopup() {
		RecordStoreHelper.addTemplate("first");
		RecordStoreHelper.addTemplate("second");
		Harness.menu(53);
		Harness.menu(54);
		list().setSelectedIndex(1, true);
		Harness.command(MenuCommands.viewTemplate);
		assertEquals(3, Harness.canvas().dialogId);
		int[] shown = ScreenshotTest.paint();
		Harness.keys(-7);
		// The list shows "second" then "first", so row 1 is "first"; drawing the same popup by
		// hand must give the same pixels.
		Harness.onEventThread(() -> Harness.canvas().showPopup("Template<1>", "first", null, "取消", EditorCanvas.screenHeight));
		assertArrayEquals(shown, ScreenshotTest.paint());
		Harness.keys(-7);
	}

	@Test
	public void deleteRemovesTheChosenRowAndClearRemovesAll() {
		RecordStoreHelper.addTemplate("a");
		RecordStoreHelper.addTemplate("b");
		RecordStoreHelper.addTemplate("c");
		Harness.menu(54);
		// Templates a, b and c are listed as c, b, a, so row 2 is "a".
		list().setSelectedIndex(2, true);
		Harness.command(MenuCommands.deleteTemplate);
		assertArrayEquals(new String[] {"b", "c"}, RecordStoreHelper.listTemplateTitles());
		assertEquals("c", list().getString(0));
		// After the delete, row 0 ("c") is selected, so the next delete removes "c".
		Harness.command(MenuCommands.deleteTemplate);
		assertArrayEquals(new String[] {"b"}, RecordStoreHelper.listTemplateTitles());
		Harness.command(MenuCommands.clearTemplates);
		assertEquals(0, RecordStoreHelper.listTemplateIds().length);
		Harness.menu(53);
		// With no templates left, the template page shows the sample source again.
		assertEquals(RecordStoreHelper.helloWorldSource, Harness.canvas().getText());
	}

	@Test
	public void templatesAreBackedUpAndRestoredThroughTemplatesDb() throws Exception {
		File dir = new File("target/home/.microemulator/filesystem/c/TemplatesTest");
		// The file and then its folder are removed, so the backup has to create both.
		new File(dir, "Templates.db").delete();
		dir.delete();
		RecordStoreHelper.systemPath = "c/TemplatesTest/";
		RecordStoreHelper.addTemplate("one");
		RecordStoreHelper.addTemplate("two");
		Harness.menu(54);
		Harness.command(MenuCommands.backupTemplate);
		waitForAlert("导出成功!");
		assertTrue(new File(dir, "Templates.db").isFile());
		Harness.command(MenuCommands.clearTemplates);
		Harness.command(MenuCommands.restoreTemplate);
		waitForAlert("导入成功!");
		assertEquals(Arrays.asList("one", "two"), Arrays.asList(RecordStoreHelper.listTemplateTitles()));
		// a cut-off file keeps the templates and reports the failure
		Files.write(new File(dir, "Templates.db").toPath(), new byte[] {0, 0, 0, 2, 0, 1, 'x'});
		Harness.command(MenuCommands.restoreTemplate);
		waitForAlert("导入失败!");
		// The failed import leaves the two restored templates in place.
		assertEquals(Arrays.asList("one", "two"), Arrays.asList(RecordStoreHelper.listTemplateTitles()));
	}

	private static void waitForAlert(String text) {
		Harness.waitFor(() -> Harness.current() instanceof Alert && text.equals(((Alert) Harness.current()).getString()));
		// After the alert, showScreen(5) runs on the event thread with one more event to follow,
		// so that screen is current before the next command.
		Harness.run(() -> Harness.browser().showScreen(5));
	}
}
