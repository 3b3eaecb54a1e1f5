import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The editor screen: the open documents (index -1 is the template page), their drawing, the
 * keys, the menu, the status strip, the popup dialogs, the word lookup panel and the colour
 * editor.
 */
public final class EditorCanvas extends Canvas {

	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Number of text rows that fit between the title line and the bottom line.
	 */
	public static int editorWidth;
	public static Font font;
	public static Image maskImage;
	/**
	 * {startRow, endRow} of each comment that spans lines, filled by HighlightThread.
	 */
	public static int[][] blockRanges = new int[0][];

	// Open/close pairs: strings, characters, block and line comments. A line never holds "\n",
	// so a line comment is never closed.
	private static final String[][] MARKERS = {{"\"", "\""}, {"'", "'"}, {"/*", "*/"}, {"//", "\n"}};
	// Multi-tap letters of the keys 0 to 9.
	private static final String[] KEY_LETTERS = {" ", ".,;()=\"{}[]<>+-*/%!&|?:'^~_$#@\\", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
	private static final String[] MODES = {"abc", "ABC", "123"};

	public FileBrowser browser;
	public TextEditor currentEditor;
	public TextEditor templateEditor;
	public int replaceCount;
	public int dialogId;
	public String apiPath = "";
	// The multi-tap key being cycled and the index of its letter, -1 when none.
	public int lastKey = -1;
	public int lastKeyIndex = -1;

	private Vector editors = new Vector();
	private int currentIndex = -1;
	private PopupMenu menu;
	private RepaintThread tapTimer;
	private Thread timerThread;
	// 0 abc, 1 ABC, 2 123
	private int inputMode = 0;
	private int scrollX = 0;

	private String status = "";
	private boolean statusShown = false;
	private Timer statusTimer;
	private Timer hintTimer;

	private HighlightThread scanner;
	/**
	 * Read from the scan's thread through isScanStopped; volatile so the stop is seen there.
	 */
	private volatile boolean scanStopped = false;

	private boolean popupShown = false;
	private String popupTitle;
	private Vector popupLines;
	private String popupLeft;
	private String popupRight;
	private int popupHeight;
	private int popupTop;

	private boolean colorEditing = false;
	private int editedColor;
	// 0 red, 1 green, 2 blue
	private int channel;

	// Words of the dictionary record last read, and its letter id.
	private Vector dictWords;
	private int dictLetter = 0;

	public EditorCanvas(FileBrowser browser) {
		this.browser = browser;
		// Full screen is set before the size is read, since getWidth and getHeight can report a
		// smaller area otherwise.
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		tapTimer = new RepaintThread(this);
		// Each action id is the 1-based path of its item: 122 is the first menu, its second item,
		// that item's second sub-item.
		menu = new PopupMenu(new MenuItem[] {
				new MenuItem("文件", new MenuItem[] {new MenuItem("保存", 11),
						new MenuItem("另存为", new MenuItem[] {new MenuItem("文件", 121), new MenuItem("模板", 122)}),
						new MenuItem("格式化", 13), new MenuItem("打开文件", 14), new MenuItem("历史记录", 15)}),
				new MenuItem("窗口", new MenuItem[] {new MenuItem("新建", 21), new MenuItem("全部保存", 22),
						new MenuItem("关闭", 23), new MenuItem("关闭其他", 24), new MenuItem("关闭全部", 25),
						new MenuItem("窗口列表", 26)}),
				new MenuItem("编辑", new MenuItem[] {new MenuItem("选择", 31), new MenuItem("复制", 32),
						new MenuItem("剪切", 33), new MenuItem("粘贴", 34), new MenuItem("查找", 35),
						new MenuItem("替换", 36), new MenuItem("行编辑", 37)}),
				new MenuItem("跳转", new MenuItem[] {new MenuItem("文件头", 41), new MenuItem("文件尾", 42),
						new MenuItem("行首", 43), new MenuItem("行尾", 44), new MenuItem("跳到行", 45),
						new MenuItem("大纲", 46)}),
				new MenuItem("模板", new MenuItem[] {new MenuItem("保存模板", 51), new MenuItem("新建模板", 52),
						new MenuItem("模板页", 53), new MenuItem("模板列表", 54)}),
				new MenuItem("工具", new MenuItem[] {new MenuItem("页面属性", 61), new MenuItem("截图", 62),
						new MenuItem("关于", 63)}),
				new MenuItem("设置", new MenuItem[] {new MenuItem("界面设置", 71), new MenuItem("字体设置", 72),
						new MenuItem("配色", new MenuItem[] {new MenuItem("默认配色", 731), new MenuItem("偏好配色", 732),
								new MenuItem("自定义偏好配色", 733)}),
						new MenuItem("其他设置", 74)}),
				new MenuItem("退出", 8)}, screenWidth, screenHeight);
		menu.setListener(browser);
		// Must follow the size: it sets font, which lineHeight and paint need, and builds the mask
		// at screen size.
		reloadSettings();
	}

	public static int lineHeight() {
		return font.getHeight();
	}

	/**
	 * A w x h image of one colour with its alpha, drawn over the screen in night mode.
	 */
	public static Image createMask(int w, int h, int argb) {
		// One int per pixel: a 240 x 320 screen needs 76,800 ints, about 300 KB.
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = argb;
		return Image.createRGBImage(pixels, w, h, true);
	}

	// Accessors for RepaintThread, RepaintTimerTask, HighlightThread and ApiHintTimerTask.

	static Thread timerThread(EditorCanvas c) {
		return c.timerThread;
	}

	static void setTimerThread(EditorCanvas c, Thread t) {
		c.timerThread = t;
	}

	static boolean needsFullRepaint(EditorCanvas c) {
		return !RecordStoreHelper.partialRepaint;
	}

	/**
	 * The length of the status text; formatStatus gives that many of its characters, the text the
	 * strip shows. The margin n is added by the caller.
	 */
	static int statusValue(EditorCanvas c) {
		return c.status.length();
	}

	static String formatStatus(EditorCanvas c, int value, int n) {
		return c.status.substring(0, Math.min(value, c.status.length()));
	}

	static void setStatusShown(EditorCanvas c, boolean b) {
		c.statusShown = b;
	}

	static String[][] markers(EditorCanvas c) {
		return MARKERS;
	}

	/**
	 * Index of the pair whose opener starts at i in s, or -1.
	 */
	static int findOpenMarker(EditorCanvas c, String s, int i) {
		for (int k = 0; k < MARKERS.length; k++)
			if (s.startsWith(MARKERS[k][0], i))
				return k;
		return -1;
	}

	/**
	 * Index of the closer of pair open, whose opener starts at i; a backslash escapes the next
	 * character inside quotes. -1 when the line does not close it.
	 */
	static int findCloseMarker(EditorCanvas c, String s, int open, int i) {
		int j = i + MARKERS[open][0].length();
		while (j < s.length()) {
			if (s.startsWith(MARKERS[open][1], j))
				return j;
			// Only the two quote pairs, indices 0 and 1, honour backslash escapes, so MARKERS must
			// keep that order; drawLine also colours k < 2 as strings.
			j += open < 2 && s.charAt(j) == '\\' ? 2 : 1;
		}
		return -1;
	}

	static boolean isScanStopped(EditorCanvas c) {
		return c.scanStopped;
	}

	/**
	 * The identifier that ends just before index i of line.
	 */
	static String wordBefore(EditorCanvas c, String line, int i) {
		int start = i;
		// Empty when i is 0 or the character before i is not an identifier character.
		while (start > 0 && Syntax.identifierChars.indexOf(line.charAt(start - 1)) >= 0)
			start--;
		return line.substring(start, i);
	}

	// Documents

	public final int getEditorCount() {
		return editors.size();
	}

	public final TextEditor getEditor(int i) {
		return i == -1 ? templateEditor : (TextEditor) editors.elementAt(i);
	}

	public final int getCurrentIndex() {
		return currentIndex;
	}

	public final void addEditor(TextEditor editor) {
		editors.addElement(editor);
		currentIndex = editors.size() - 1;
		currentEditor = editor;
	}

	public final void showEditor(int i) {
		if (i == -1 && templateEditor == null)
			FileBrowser.refreshTemplatesFor(browser);
		currentIndex = i;
		currentEditor = getEditor(i);
		// Cleared so the new document is not coloured with the old one's block comments before its
		// scan fills them.
		blockRanges = new int[0][];
		refresh();
	}

	/**
	 * After a close the same document stays shown when it is still open; closing the shown one
	 * shows the next, or the previous when it was the last, or the template page when none is
	 * left.
	 */
	public final void closeEditor(int i) {
		// -1, the template page, is not a document and cannot be closed
		if (i < 0)
			return;
		editors.removeElementAt(i);
		// With A, B, C open and B shown: closing A shows B at 0, closing B shows C, closing C
		// keeps B; with C shown, closing C shows B. With the template page shown, it stays.
		if (editors.size() == 0)
			showEditor(-1);
		else if (i < currentIndex || currentIndex == editors.size())
			showEditor(currentIndex - 1);
		else if (i == currentIndex)
			showEditor(i);
	}

	public final void closeOthers() {
		editors.removeAllElements();
		// With the template page shown, every document is closed and the page stays.
		if (currentIndex != -1) {
			editors.addElement(currentEditor);
			currentIndex = 0;
		}
		showEditor(currentIndex);
	}

	public final void closeAll() {
		editors.removeAllElements();
		showEditor(-1);
	}

	/**
	 * Puts a new document at i (-1: the template page) in place of the one there, and shows it.
	 */
	public final void openEditor(int i, String name, String text) {
		// For i >= 0 the slot must already exist, since setElementAt does not grow the Vector;
		// addEditor adds one.
		TextEditor editor = new TextEditor(name, text, editorWidth);
		if (i == -1)
			templateEditor = editor;
		else
			editors.setElementAt(editor, i);
		showEditor(i);
	}

	public final boolean isFileOpen(String path) {
		for (int i = 0; i < editors.size(); i++)
			if (getEditor(i).name.equals(path)) {
				showEditor(i);
				return true;
			}
		return false;
	}

	/**
	 * The name after the last '/'; the template page is named "Template<n>".
	 */
	public final String getTitle(int i) {
		String s = getEditor(i).name;
		return s.substring(s.lastIndexOf('/') + 1);
	}

	public final String getText() {
		StringBuffer sb = new StringBuffer();
		// Rows are joined with '\n', with none after the last.
		for (int i = 0; i < currentEditor.lines.size(); i++) {
			if (i > 0)
				sb.append('\n');
			sb.append(currentEditor.lines.elementAt(i).toString());
		}
		return sb.toString();
	}

	/**
	 * An edit may scroll or add rows, so the whole text is drawn again from row on.
	 */
	public final void refreshLines(int row, int relRow) {
		refresh();
	}

	public final void refresh() {
		startScan();
		repaint();
	}

	/**
	 * Stops the running highlight scan and, when highlighting is on, starts a new one.
	 */
	private synchronized void startScan() {
		// The old scan is stopped and joined before a new one starts, so two scans never fill
		// blockRanges at once.
		scanStopped = true;
		if (scanner != null) {
			try {
				scanner.join();
			} catch (InterruptedException e) {
			}
			scanner = null;
		}
		// Cleared only after the join, so the new scan does not see the old stop.
		scanStopped = false;
		if (RecordStoreHelper.highlightCode && currentEditor != null) {
			scanner = new HighlightThread(this);
			scanner.start();
		}
	}

	public final void reloadSettings() {
		font = Font.getFont(RecordStoreHelper.fontFace, RecordStoreHelper.fontStyle, RecordStoreHelper.fontSize);
		// Rows between the title and bottom lines: height 320 with 16-pixel lines gives (320 - 32)
		// / 16 = 18.
		editorWidth = (screenHeight - 2 * lineHeight()) / lineHeight();
		for (int i = 0; i < editors.size(); i++)
			getEditor(i).setVisibleRows(editorWidth);
		if (templateEditor != null)
			templateEditor.setVisibleRows(editorWidth);
		maskImage = createMask(screenWidth, screenHeight, RecordStoreHelper.maskAlpha << 24 | Colors.maskColor);
		refresh();
	}

	// Messages and dialogs

	/**
	 * Shows text in the status strip; ms > 0 hides it after ms, -1 keeps it until the next one.
	 */
	public final void showMessage(String text, int ms) {
		// The earlier timer is cancelled so its task cannot act on this newer message.
		if (statusTimer != null)
			statusTimer.cancel();
		statusTimer = null;
		status = text;
		statusShown = true;
		if (ms > 0) {
			statusTimer = new Timer();
			statusTimer.schedule(new RepaintTimerTask(this), ms);
		}
		repaint();
	}

	/**
	 * A box height pixels high with title and the text wrapped; a null label shows no button.
	 */
	public final void showPopup(String title, String text, String leftLabel, String rightLabel, int height) {
		popupTitle = title;
		popupLeft = leftLabel;
		popupRight = rightLabel;
		// Never taller than the screen less the bottom line.
		popupHeight = Math.min(height, screenHeight - lineHeight());
		popupTop = 0;
		popupLines = new Vector();
		String[] parts = StringUtil.split(text, "\n");
		for (int p = 0; p < parts.length; p++) {
			String s = parts[p];
			do {
				// n starts at 1 so a row takes at least one character even when that character is
				// wider than the space, and the loop always advances; an empty part still makes
				// one blank row.
				int n = s.length() == 0 ? 0 : 1;
				// Text may run from x 8 to screenWidth - 8, inside the box drawPopup draws from 4
				// to screenWidth - 4.
				while (n < s.length() && font.substringWidth(s, 0, n + 1) <= screenWidth - 16)
					n++;
				popupLines.addElement(s.substring(0, n));
				s = s.substring(n);
			} while (s.length() > 0);
		}
		popupShown = true;
		repaint();
	}

	private int popupRows() {
		// Rows under the title: height 100 with 16-pixel lines gives (100 - 16 - 4) / 16 = 5.
		return (popupHeight - lineHeight() - 4) / lineHeight();
	}

	/**
	 * Opens the colour editor on colour, the custom colour browser.templateIndex.
	 */
	public final void editColor(int colour) {
		editedColor = colour & 0xFFFFFF;
		channel = 0;
		colorEditing = true;
		repaint();
	}

	// Keys and pointer

	protected final void keyPressed(int k) {
		// Any key cancels a pending API hint, so it never shows after further typing.
		if (hintTimer != null) {
			hintTimer.cancel();
			hintTimer = null;
		}
		// The first open layer takes the key: colour editor, then menu, then popup, then the text.
		if (colorEditing) {
			colorKey(k);
		} else if (menu.active) {
			menu.handleKey(k);
		} else if (popupShown) {
			popupKey(k);
		} else {
			editKey(k);
		}
		repaint();
	}

	/**
	 * Held arrows and delete repeat, and so does a keyboard character, '#' and '*' among them:
	 * MicroEmulator sends a shifted character typed again as a repeat when its release came unshifted.
	 */
	protected final void keyRepeated(int k) {
		// Digit keys are left out so holding one does not cycle its letters; -7 repeats only where
		// it deletes text.
		if ((k <= -1 && k >= -4) || k == -8 || (k == -7 && !colorEditing && !menu.active && !popupShown)
				|| (k > 0 && (k < '0' || k > '9')))
			keyPressed(k);
	}

	private void colorKey(int k) {
		switch (k) {
		case -1:
		case -2:
			// Channel 0 is red in bits 16 to 23, 1 green, 2 blue. With 0x2050A0 and channel 1, up
			// gives 0x2051A0; the clamp to 0..255 keeps a step from carrying into the next
			// channel.
			int shift = 16 - 8 * channel;
			int v = (editedColor >> shift) & 0xFF;
			v = k == -1 ? Math.min(255, v + 1) : Math.max(0, v - 1);
			editedColor = (editedColor & ~(0xFF << shift)) | (v << shift);
			break;
		case -3:
			// Adding 2 steps back by one without going negative: 0 becomes 2.
			channel = (channel + 2) % 3;
			break;
		case -4:
			channel = (channel + 1) % 3;
			break;
		case -6:
			// Only a confirmed colour is saved; it is applied at once only when custom colours are
			// on.
			RecordStoreHelper.preferredColors[browser.templateIndex] = editedColor;
			RecordStoreHelper.saveSettings();
			if (RecordStoreHelper.customColors)
				Colors.apply(RecordStoreHelper.preferredColors);
			colorEditing = false;
			browser.showScreen(13);
			break;
		case -7:
			colorEditing = false;
			browser.showScreen(13);
			break;
		}
	}

	private void popupKey(int k) {
		switch (k) {
		case -1:
			if (popupTop > 0)
				popupTop--;
			break;
		case -2:
			// Scrolls no further than the last full page; with fewer lines than rows it never
			// scrolls.
			if (popupTop < popupLines.size() - popupRows())
				popupTop++;
			break;
		case -6:
			// No left button is shown, so the key does nothing.
			if (popupLeft == null)
				break;
			if (dialogId == 0) {
				RecordStoreHelper.saveSettings();
				browser.midlet.exit();
			} else if (dialogId == 1) {
				browser.showDialog(1);
			}
			break;
		case -7:
			// With no right button, this key does not close the popup.
			if (popupRight != null)
				popupShown = false;
			break;
		}
	}

	private void editKey(int k) {
		// Any other key ends the pending multi-tap, so the next digit starts a new letter.
		if (k < '0' || k > '9')
			endTap();
		switch (k) {
		case -6:
			menu.active = true;
			return;
		case -1:
			currentEditor.moveCursor(1);
			return;
		case -2:
			currentEditor.moveCursor(3);
			return;
		case -3:
			currentEditor.moveCursor(0);
			return;
		case -4:
			currentEditor.moveCursor(2);
			return;
		case -5:
			// with a lookup match the select key completes the word, else it breaks the line
			String word = wordBefore(this, currentLine(), currentEditor.col);
			Vector matches = lookupMatches(word);
			// The rest of the first match is inserted: "Str" with "String" first inserts "ing".
			insert(matches.size() > 0 ? matches.elementAt(0).toString().substring(word.length()) : "\n");
			return;
		case -7:
		case -8:
			currentEditor.deleteBackward();
			refresh();
			return;
		case 42: // '*' finds the last search again from the next row
			browser.search(browser.searchDirection == 1 ? currentEditor.getRow() - 1 : currentEditor.getRow() + 1, RecordStoreHelper.searchText);
			return;
		case 35: // '#' switches abc / ABC / 123
			inputMode = (inputMode + 1) % 3;
			return;
		}
		if (k >= '0' && k <= '9') {
			String letters = KEY_LETTERS[TextEditor.charToDigit(k)];
			// In 123 mode a digit is inserted as itself, and key 0, with its one letter, inserts a
			// space at once; neither cycles.
			if (inputMode == 2 || letters.length() == 1) {
				endTap();
				insert(inputMode == 2 ? String.valueOf((char) k) : letters);
				return;
			}
			// Only letters change; the symbols of key 1 stay as they are.
			if (inputMode == 1)
				letters = letters.toUpperCase();
			// The same key again within RepaintThread's 600 ms replaces the pending letter.
			if (k == lastKey) {
				currentEditor.deleteBackward();
				// The index wraps: a fourth tap on "abc" gives a again.
				lastKeyIndex = (lastKeyIndex + 1) % letters.length();
			} else {
				lastKey = k;
				lastKeyIndex = 0;
			}
			tapTimer.stop();
			tapTimer.start();
			insert(letters.substring(lastKeyIndex, lastKeyIndex + 1));
		} else if (k > 0) {
			// Any other positive code is typed as its character; unhandled negative codes are
			// ignored.
			insert(String.valueOf((char) k));
		}
	}

	private void endTap() {
		tapTimer.stop();
		lastKey = -1;
		lastKeyIndex = -1;
	}

	/**
	 * Inserts s at the caret; after a '.' the API hint is looked up a second later, on an outline
	 * of the text as it is then.
	 */
	private void insert(String s) {
		currentEditor.insertText(s);
		if (s.equals(".")) {
			browser.outline = null;
			// keyPressed has already cancelled any earlier hint timer, so at most one is pending.
			hintTimer = new Timer();
			hintTimer.schedule(new ApiHintTimerTask(this), 1000L);
		}
		refreshLines(currentEditor.getRow(), currentEditor.relRow);
	}

	private String currentLine() {
		return currentEditor.lines.elementAt(currentEditor.getRow()).toString();
	}

	/**
	 * Dictionary words longer than word that start with it, ignoring case; empty when word
	 * lookup is off or word does not start with a letter.
	 */
	private Vector lookupMatches(String word) {
		Vector v = new Vector();
		if (!RecordStoreHelper.wordLookup || word.length() == 0)
			return v;
		String lower = word.toLowerCase();
		// Letters map to dictionary records 1 to 26: "Str" reads record 19.
		int letter = lower.charAt(0) - 'a' + 1;
		if (letter < 1 || letter > 26)
			return v;
		// The record is read again only when the first letter changes.
		if (letter != dictLetter) {
			if (!RecordStoreHelper.isDictionaryLoaded())
				RecordStoreHelper.loadDictionary(getClass().getResourceAsStream("/res/dict"));
			dictWords = RecordStoreHelper.readDictionaryWords(letter);
			dictLetter = letter;
		}
		for (int i = 0; i < dictWords.size(); i++) {
			String w = dictWords.elementAt(i).toString();
			// Only longer words, so a word already typed in full is not offered.
			if (w.length() > word.length() && w.toLowerCase().startsWith(lower))
				v.addElement(w);
		}
		return v;
	}

	/**
	 * Taps on the bottom line are the softkeys; a tap in the text puts the caret there.
	 */
	protected final void pointerPressed(int x, int y) {
		int lh = lineHeight();
		// The bottom line is split in thirds: left and right are the softkeys and the middle does
		// nothing. This comes before the menu so the softkeys work while it is open.
		if (y >= screenHeight - lh) {
			if (x < screenWidth / 3)
				keyPressed(-6);
			else if (x > screenWidth * 2 / 3)
				keyPressed(-7);
			return;
		}
		if (menu.active) {
			menu.handlePress(x, y);
			repaint();
			return;
		}
		// Taps on the title line, or while a popup or the colour editor is open, are ignored.
		if (popupShown || colorEditing || y < lh)
			return;
		endTap();
		// A tap below the last line puts the caret on the last line.
		int row = Math.min(currentEditor.topRow + (y - lh) / lh, currentEditor.lines.size() - 1);
		String line = currentEditor.lines.elementAt(row).toString();
		int px = x - textX() + scrollX;
		int c = 0;
		// The caret goes before the first character whose middle is right of the tap, the nearest
		// gap.
		while (c < line.length() && font.substringWidth(line, 0, c) + font.charWidth(line.charAt(c)) / 2 < px)
			c++;
		currentEditor.setCaret(c, row);
		repaint();
	}

	protected final void pointerDragged(int x, int y) {
		if (menu.active) {
			menu.handleDrag(x, y);
			repaint();
		}
	}

	// Drawing

	/**
	 * Left edge of the text: after the line-number column when it is shown.
	 */
	private int textX() {
		// The widest line number plus 6 pixels: 120 lines reserve the width of "120" and 6.
		return (RecordStoreHelper.showLineNumbers ? font.stringWidth(String.valueOf(currentEditor.lines.size())) + 4 : 0) + 2;
	}

	public final void paint(Graphics g) {
		TextEditor ed = currentEditor;
		int lh = lineHeight();
		int w = screenWidth;
		int h = screenHeight;
		// Saved so the narrower clips below can be undone; each clip stays inside the area being
		// repainted.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.setFont(font);
		g.setColor(Colors.editorBackground);
		g.fillRect(0, 0, w, h);

		int textX = textX();
		if (RecordStoreHelper.showLineNumbers) {
			g.setColor(Colors.lineNumberBackground);
			g.fillRect(0, lh, textX - 2, h - 2 * lh);
		}
		// The column is scrolled so that the caret stays inside the text area.
		String line = currentLine();
		Vector matches = lookupMatches(wordBefore(this, line, ed.col));
		int area = w - textX - (matches.size() > 0 ? RecordStoreHelper.lookupWidth : 0) - 4;
		int caretX = font.substringWidth(line, 0, ed.col);
		// Past the right edge the caret is put at two thirds of the area, past the left at one
		// third: area 200, caretX 250, scrollX 0 gives scrollX 117.
		if (caretX - scrollX > area)
			scrollX = caretX - area * 2 / 3;
		if (caretX < scrollX)
			scrollX = Math.max(0, caretX - area / 3);
		if (ed.selecting)
			ed.updateSelectionRange();

		for (int i = 0; i < editorWidth && ed.topRow + i < ed.lines.size(); i++) {
			int row = ed.topRow + i;
			int y = lh + i * lh;
			String s = ed.lines.elementAt(row).toString();
			if (RecordStoreHelper.showLineNumbers) {
				g.setColor(Colors.lineNumberText);
				g.drawString(String.valueOf(row + 1), textX - 4, y, Graphics.TOP | Graphics.RIGHT);
			}
			// Clipped to the text area and the repaint area, so text does not cover the line
			// numbers, title or bottom line.
			g.setClip(textX, lh, w - textX, h - 2 * lh);
			g.clipRect(clipX, clipY, clipW, clipH);
			int x = textX - scrollX;
			if (ed.selecting && row >= ed.selStartRow && row <= ed.selEndRow) {
				int from = font.substringWidth(s, 0, row == ed.selStartRow ? ed.selStartCol : 0);
				int to = font.substringWidth(s, 0, row == ed.selEndRow ? ed.selEndCol : s.length());
				// a selected line break shows as one space
				if (row < ed.selEndRow)
					to += font.charWidth(' ');
				g.setColor(Colors.selectionColor);
				g.fillRect(x + from, y, to - from, lh);
			}
			drawLine(g, s, row, x, y);
			if (row == ed.getRow()) {
				g.setColor(Colors.caretColor);
				g.fillRect(x + caretX, y, 2, lh);
			}
			g.setClip(clipX, clipY, clipW, clipH);
		}

		// the word lookup panel at the right edge
		if (matches.size() > 0) {
			int px = w - RecordStoreHelper.lookupWidth;
			g.setColor(Colors.menuBackground);
			g.fillRect(px, lh, RecordStoreHelper.lookupWidth, h - 2 * lh);
			g.setColor(Colors.menuHighlight);
			g.fillRect(px, lh, RecordStoreHelper.lookupWidth, lh);
			g.setColor(Colors.menuBorder);
			g.drawRect(px, lh, RecordStoreHelper.lookupWidth - 1, h - 2 * lh - 1);
			g.setColor(Colors.menuText);
			for (int i = 0; i < matches.size() && i < editorWidth; i++)
				g.drawString(matches.elementAt(i).toString(), px + 2, lh + i * lh, Graphics.TOP | Graphics.LEFT);
		}

		// title line: the document and its place among the open ones
		g.setColor(Colors.titleBackground);
		g.fillRect(0, 0, w, lh);
		g.setColor(Colors.titleText);
		g.drawString(currentIndex == -1 ? getTitle(-1) : getTitle(currentIndex) + " " + (currentIndex + 1) + "/" + editors.size(), 2, 0, Graphics.TOP | Graphics.LEFT);

		// bottom line: the softkeys, the input mode and the letters of a pending key
		g.setColor(Colors.softkeyBackground);
		g.fillRect(0, h - lh, w, lh);
		g.setColor(Colors.softkeyText);
		String left = "菜单";
		String right = "删除";
		if (colorEditing) {
			left = "确定";
			right = "取消";
		} else if (menu.active) {
			left = "选择";
			right = "取消";
		} else if (popupShown) {
			left = popupLeft;
			right = popupRight;
		}
		if (left != null)
			g.drawString(left, 1, h, Graphics.BOTTOM | Graphics.LEFT);
		if (right != null)
			g.drawString(right, w - 1, h, Graphics.BOTTOM | Graphics.RIGHT);
		String mode = MODES[inputMode];
		int pendingKey = lastKey;
		int pendingIndex = lastKeyIndex;
		// The pending key shows its letters from the current one on: "abc" at index 1 shows "abc
		// [b]ca".
		if (pendingKey >= '0' && pendingKey <= '9' && pendingIndex >= 0) {
			String letters = KEY_LETTERS[TextEditor.charToDigit(pendingKey)];
			if (inputMode == 1)
				letters = letters.toUpperCase();
			if (pendingIndex < letters.length())
				mode = mode + " [" + letters.charAt(pendingIndex) + "]" + letters.substring(pendingIndex + 1) + letters.substring(0, pendingIndex);
		}
		// The mode text is clipped to the middle third, between the softkey labels.
		g.clipRect(w / 3, h - lh, w / 3, lh);
		g.drawString(mode, w / 3 + 2, h, Graphics.BOTTOM | Graphics.LEFT);
		g.setClip(clipX, clipY, clipW, clipH);

		// status strip at the top left
		if (statusShown) {
			g.setColor(Colors.titleBackground);
			g.fillRect(0, 0, font.stringWidth(status) + 4, lh);
			g.setColor(Colors.titleText);
			g.drawRect(0, 0, font.stringWidth(status) + 3, lh - 1);
			g.drawString(status, 2, 0, Graphics.TOP | Graphics.LEFT);
		}

		if (popupShown)
			drawPopup(g);
		if (colorEditing)
			drawColorEditor(g);
		if (menu.active)
			menu.show(g, 0, h - lh);
		// The translation is reset so the mask covers the screen from its origin; it is drawn
		// last, over everything.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		if (RecordStoreHelper.nightMode)
			g.drawImage(maskImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws one row; with highlighting, keywords, strings and characters, and comments in their
	 * colours, a row inside a block comment from its start on.
	 */
	private void drawLine(Graphics g, String s, int row, int x, int y) {
		if (!RecordStoreHelper.highlightCode) {
			g.setColor(Colors.editorText);
			g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		int i = 0;
		int[][] ranges = blockRanges;
		for (int r = 0; r < ranges.length; r++)
			if (row > ranges[r][0] && row <= ranges[r][1]) {
				int end = s.indexOf("*/");
				i = end < 0 ? s.length() : end + 2;
				x = drawPart(g, s, 0, i, x, y, Colors.commentColor);
				break;
			}
		while (i < s.length() && x < screenWidth) {
			int start = i;
			int colour = Colors.editorText;
			int k = findOpenMarker(this, s, i);
			if (k >= 0) {
				int close = findCloseMarker(this, s, k, i);
				// A marker left unclosed runs to the end of the line.
				i = close < 0 ? s.length() : close + MARKERS[k][1].length();
				colour = k < 2 ? Colors.stringColor : Colors.commentColor;
			} else if (Syntax.identifierChars.indexOf(s.charAt(i)) >= 0) {
				while (i < s.length() && Syntax.identifierChars.indexOf(s.charAt(i)) >= 0)
					i++;
				String word = s.substring(start, i);
				for (int j = 0; j < Syntax.keywords.length; j++)
					if (Syntax.keywords[j].equals(word)) {
						colour = Colors.keywordColor;
						break;
					}
			} else {
				// Other characters run until an identifier character or an opener; at least one is
				// taken, so the loop advances.
				do {
					i++;
				} while (i < s.length() && Syntax.identifierChars.indexOf(s.charAt(i)) < 0 && findOpenMarker(this, s, i) < 0);
			}
			x = drawPart(g, s, start, i, x, y, colour);
		}
	}

	private int drawPart(Graphics g, String s, int from, int to, int x, int y, int colour) {
		String part = s.substring(from, to);
		g.setColor(colour);
		g.drawString(part, x, y, Graphics.TOP | Graphics.LEFT);
		return x + font.stringWidth(part);
	}

	private void drawPopup(Graphics g) {
		int lh = lineHeight();
		int bw = screenWidth - 8;
		int top = (screenHeight - lh - popupHeight) / 2;
		g.setColor(Colors.menuBackground);
		g.fillRect(4, top, bw, popupHeight);
		g.setColor(Colors.titleBackground);
		g.fillRect(4, top, bw, lh);
		g.setColor(Colors.menuBorder);
		g.drawRect(4, top, bw - 1, popupHeight - 1);
		g.setColor(Colors.titleText);
		g.drawString(popupTitle, 8, top, Graphics.TOP | Graphics.LEFT);
		g.setColor(Colors.menuText);
		for (int i = 0; i < popupRows() && popupTop + i < popupLines.size(); i++)
			g.drawString(popupLines.elementAt(popupTop + i).toString(), 8, top + lh + 2 + i * lh, Graphics.TOP | Graphics.LEFT);
	}

	private void drawColorEditor(Graphics g) {
		int lh = lineHeight();
		int bw = screenWidth - 16;
		// Five rows, for the name, the swatch and three channels, plus 8 pixels of padding.
		int bh = 5 * lh + 8;
		int top = (screenHeight - bh) / 2;
		g.setColor(Colors.menuBackground);
		g.fillRect(8, top, bw, bh);
		g.setColor(Colors.menuBorder);
		g.drawRect(8, top, bw - 1, bh - 1);
		g.setColor(Colors.menuText);
		g.drawString(Colors.names[browser.templateIndex], 12, top + 2, Graphics.TOP | Graphics.LEFT);
		g.setColor(editedColor);
		g.fillRect(12, top + lh + 3, bw - 8, lh);
		g.setColor(Colors.menuText);
		g.drawRect(12, top + lh + 3, bw - 9, lh - 1);
		String[] labels = {"红: ", "绿: ", "蓝: "};
		for (int c = 0; c < 3; c++) {
			int y = top + (c + 2) * lh + 6;
			if (c == channel) {
				g.setColor(Colors.menuHighlight);
				g.fillRect(10, y, bw - 4, lh);
			}
			g.setColor(Colors.menuText);
			g.drawString(labels[c] + ((editedColor >> (16 - 8 * c)) & 0xFF), 12, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
