import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class EditorTest {

	private static EditorCanvas c() {
		return Harness.canvas();
	}

	private static int row() {
		return c().currentEditor.getRow();
	}

	@Test
	public void typingByMultiTapAndByCharacterCodes() {
		WindowsHistoryTest.doc("");
		// By multi-tap, 44, 33 and 555 give h, e and l.
		Harness.keys('4', '4', '3', '3', '5', '5', '5');
		assertEquals("hel", c().getText());
		// The test waits until the pending key is taken, so the next '5' starts a new letter
		// instead of cycling on from l.
		Harness.waitFor(() -> c().lastKey == -1);
		Harness.keys('5', '5', '5', '6', '6', '6', '0', '#', '7', '#', '1', '#');
		Harness.type("(x);");
		// MicroEmulator sends a shifted character typed again as a repeat; a held digit adds none
		Harness.onEventThread(() -> {
			c().keyRepeated('{');
			c().keyRepeated('5');
			c().keyRepeated('#');
			c().keyRepeated('#');
		});
		Harness.keys('4', '2');
		assertEquals("hello P1(x);{42", c().getText());
	}

	@Test
	public void theMenuOpensByKeysAndAnItemReachesOnSelect() {
		Harness.menu(25);
		Harness.keys(-6);
		ScreenshotTest.paint();
		// a tap on the menu's lowest pixels picks its last row, so up and right open 设置
		Harness.onEventThread(() -> c().pointerPressed(5, EditorCanvas.screenHeight - EditorCanvas.lineHeight() - 2));
		Harness.keys(-1, -4);
		ScreenshotTest.paint();
		Harness.keys('1');
		Harness.waitFor(() -> Harness.current() instanceof Form);
		Harness.command(MenuCommands.confirm);
		// drags on 设置's row: the second opens it, and the third waits until it is drawn
		Harness.keys(-6);
		ScreenshotTest.paint();
		int lh = EditorCanvas.lineHeight();
		Harness.onEventThread(() -> {
			for (int i = 0; i < 3; i++)
				c().pointerDragged(5, EditorCanvas.screenHeight - 5 * lh / 2 - 6);
		});
		ScreenshotTest.paint();
		Harness.keys(-5);
		Harness.waitFor(() -> Harness.current() instanceof Form);
		Harness.command(MenuCommands.confirm);
		Harness.keys(-6);
		ScreenshotTest.paint();
		Harness.keys('2');
		ScreenshotTest.paint();
		// left closes the submenu, and a key in the same event waits until the menu is drawn again
		Harness.onEventThread(() -> {
			c().keyPressed(-3);
			c().keyPressed('1');
		});
		ScreenshotTest.paint();
		assertEquals(0, c().getEditorCount());
		Harness.keys('2');
		ScreenshotTest.paint();
		Harness.keys('1');
		assertEquals(1, c().getEditorCount());
		assertEquals(0, c().getCurrentIndex());
	}

	@Test
	public void selectCopyAndPaste() {
		WindowsHistoryTest.doc("abc");
		Harness.menu(31);
		Harness.keys(-4, -4);
		Harness.menu(32);
		assertEquals("ab", Harness.browser().clipboard);
		assertFalse(c().currentEditor.selecting);
		Harness.menu(42);
		Harness.menu(34);
		assertEquals("abcab", c().getText());
	}

	@Test
	public void searchThenStarFindsTheNextMatches() {
		WindowsHistoryTest.doc("x\nFoo\ny\nfoo");
		Harness.menu(35);
		Harness.browser().searchField.setString("foo");
		Form f = (Form) Harness.current();
		((ChoiceGroup) f.get(1)).setSelectedIndex(0, false);
		((ChoiceGroup) f.get(2)).setSelectedIndex(0, true);
		Harness.command(MenuCommands.confirm);
		assertEquals(1, row());
		Harness.keys('*');
		assertEquals(3, row());
		// A repeated '*' searches again. With no match after row 3 the cursor stays and the status
		// says so.
		Harness.onEventThread(() -> c().keyRepeated('*'));
		assertEquals(3, row());
		assertEquals("找不到: foo", ScreenshotTest.status());
	}

	@Test
	public void goToLineAndTheOutlineJump() {
		WindowsHistoryTest.doc("class A {\n\tint x;\n\tvoid f() {\n\t}\n}");
		Harness.menu(45);
		Harness.browser().searchField.setString("3");
		Harness.browser().replaceField.setString("2");
		Harness.command(MenuCommands.confirm);
		assertEquals(2, row());
		assertEquals(2, c().currentEditor.col);
		// the outline also opens on a text that ends in a slash, or in an unclosed comment's star,
		// and A.class declares no class
		for (String end : new String[] { "", "\n/", "\n/* *" }) {
			WindowsHistoryTest.doc("class A {\n\tint x;\n\tvoid f() {\n\t\tA.class.getName();\n\t}\n\tint y;\n}" + end);
			Harness.menu(46);
			FileList list = TemplatesTest.list();
			int x = 0;
			while (!list.getString(x).startsWith("y："))
				x++;
			TemplatesTest.select(x);
			assertEquals(5, row());
		}
	}
}
