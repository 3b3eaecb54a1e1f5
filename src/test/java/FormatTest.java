/*
 * Tests the code formatter through menu 13 with the options set on settings screen 74. The options
 * helper fills that form's indent field, the three-flag group and the per-line field, then
 * confirms. The format helper loads text into a fresh document and waits for a new editor holding
 * the result and the success status. Each layout is also formatted a second time, which must
 * change nothing.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class FormatTest {

	/**
	 * The sample mixes a comma list, an array initializer, two blank lines, a for header split
	 * over lines, a trailing comment, and braces inside a string literal that must stay as they
	 * are.
	 */
	private static final String SOURCE = "class A {\nint a, b;\nint[] x = {1, 2, 3};\n\n\nvoid f() { for (int i = 0;\n i < 2; i++) { a++; a--; } // c, d\n String s = \"{ x; }\"; }\n}";

	private static void options(String indent, boolean keepBlank, boolean breakComma, boolean inlineArrays, String perLine) {
		Harness.menu(74);
		Form f = (Form) Harness.current();
		Harness.browser().replaceField.setString(indent);
		((ChoiceGroup) f.get(4)).setSelectedFlags(new boolean[] {keepBlank, breakComma, inlineArrays});
		((TextField) f.get(5)).setString(perLine);
		Harness.command(MenuCommands.confirm);
	}

	private static String format(String text) {
		WindowsHistoryTest.doc(text);
		TextEditor before = Harness.canvas().currentEditor;
		Harness.menu(13);
		// Formatting puts a different editor object in place, so the wait checks both that change
		// and the status text.
		Harness.waitFor(() -> Harness.canvas().currentEditor != before && "格式化成功！".equals(ScreenshotTest.status()));
		return Harness.canvas().getText();
	}

	@Test
	public void menu13FormatsWithTheOptionsOfScreen12AndAgainChangesNothing() {
		try {
			options("4", true, false, true, "10");
			String formatted = format(SOURCE);
			assertEquals("class A {\n    int a, b;\n    int[] x = {1, 2, 3};\n\n    void f() {\n        for (int i = 0; i < 2; i++) {\n"
					+ "            a++;\n            a--;\n        } // c, d\n        String s = \"{ x; }\";\n    }\n}\n", formatted);
			assertEquals(formatted, format(formatted));
			options("2", false, true, false, "2");
			formatted = format(SOURCE);
			// With a comma break and 2 items per line, the array becomes "1, 2," then "3", and the
			// run of blank lines is dropped.
			assertEquals("class A {\n  int a,\n    b;\n  int[] x = {\n    1, 2,\n    3\n  };\n  void f() {\n    for (int i = 0; i < 2; i++) {\n"
					+ "      a++;\n      a--;\n    } // c, d\n    String s = \"{ x; }\";\n  }\n}\n", formatted);
			assertEquals(formatted, format(formatted));
		} finally {
			// The default options are restored even when an assertion fails, because later tests
			// format with them.
			options("4", true, false, true, "10");
		}
	}

	@Test
	public void aCaseLabelsBlockOpensOnTheLabelsLine() {
		options("4", true, false, true, "10");
		assertEquals("void f(int x) {\n    switch (x) {\n        case 1: {\n            x++;\n        }\n    }\n}\n",
				format("void f(int x) {\nswitch (x) {\ncase 1:\n{ x++; }\n}\n}"));
	}
}
