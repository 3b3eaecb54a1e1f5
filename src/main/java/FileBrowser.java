/*
 * Runs the editor's secondary screens and its file manager. showScreen builds a form, list or
 * alert for a numbered screen and stores that number in state. commandAction then handles each
 * command according to state, and onSelect turns menu ids into screen changes or direct editor
 * actions. The browser part lists the file system from currentDir, with folders before files, and
 * keeps a file clipboard (clipboardPath or clipboardItems) apart from the text clipboard.
 * startBatch, saveAsync, createAsync and renameAsync run their work on new threads, and openFile,
 * saveFile, pasteClipboard and deleteEntry are synchronized on this object, so calls to those four
 * never overlap.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class FileBrowser implements MenuListener, CommandListener, ItemCommandListener, ItemStateListener{

	/**
	 * Text clipboard for copy, cut and paste inside editors and for pasting into the search field
	 * and line editor; it is separate from the file clipboard below.
	 */
	public String clipboard = "";

	public Main midlet;
	public EditorCanvas editorScreen;
	public FileList fileList;
	/**
	 * Number of the screen last built by showScreen; commandAction reads it to decide what
	 * confirm, back, paste and select mean.
	 */
	public int state;

	public TextField searchField;
	public TextField replaceField;
	private TextField columnsField;
	public TextBox lineEditor;

	/**
	 * Search direction as the index of the direction choice: 0 down, 1 up, 2 from the first line.
	 * Only 1 walks upward, so 2 walks down from row 0.
	 */
	public int searchDirection = 0;
	/**
	 * Set false before each search or replace and true on a hit; showScreen(0) reports a miss once
	 * and then resets it.
	 */
	public boolean searchFound = true;

	/**
	 * Set by menu id 121 to turn the file list into a save-as picker, so selecting a file asks
	 * before overwriting it; showScreen(0) clears it.
	 */
	private boolean confirmOverwrite = false;

	private ChoiceGroup optionsGroup;
	private ChoiceGroup secondGroup;
	private ChoiceGroup thirdGroup;
	private ChoiceGroup showHiddenGroup;

	private String aboutText;

	/**
	 * Shared by the template list (state 5) and the colour list (state 13) as the row to preselect
	 * and act on; both reset it to 0 when left with back.
	 */
	int templateIndex = 0;
	public Outline outline;

	/**
	 * Path of the listed folder, ending in '/', or "/" for the list of file system roots; it is
	 * copied back to RecordStoreHelper.currentDir on every change.
	 */
	private String currentDir;
	/**
	 * True while the browser is used to pick a folder for the system path: only folders are listed
	 * and select confirms the choice.
	 */
	private boolean creatingFolder;
	/**
	 * True while entries can be marked for open, copy or delete; the list is then rebuilt with the
	 * marking mode.
	 */
	private boolean selectMode;
	/**
	 * Holds the last root or folder listing read by loadDirectory.
	 */
	private Enumeration fileEnumeration;
	private Alert warningAlert;
	/**
	 * Full path of one copied file or folder, or "" once pasted; a folder path ends in '/'.
	 */
	private String clipboardPath = "";
	/**
	 * Paths copied in select mode; when set, paste copies each of them and then clears the array.
	 */
	private String[] clipboardItems = null;

	public FileBrowser(Main midlet) {
		this.midlet = midlet;
		// The browser reopens in the folder stored by the last changeDirectory.
		currentDir = RecordStoreHelper.currentDir;
		selectMode = false;
		creatingFolder = false;
		editorScreen = new EditorCanvas(this);
		// the template page shows until a document opens
		editorScreen.showEditor(-1);
		// The about text is read once here and reused by showDialog(2).
		aboutText = readCompressedResource("/res/about");
	}

	/**
	 * Builds and shows the screen numbered i and records i in state. Each form case fills the
	 * shared fields searchField, replaceField and the choice groups, which commandAction reads
	 * back when confirm arrives with the same state.
	 */
	public final void showScreen(int i) {
		state = i;
		Form form;
		switch (i) {
		case 0: // '\0'
			// With no editor open, or with the template page current (index -1), the editor canvas
			// shows the template page.
			if(editorScreen.getEditorCount()==0 || editorScreen.getCurrentIndex()==-1)
				editorScreen.showEditor(-1);
			if(!searchFound)
				editorScreen.showMessage("找不到: "+RecordStoreHelper.searchText, 2000);
			if(editorScreen.replaceCount>0)
				editorScreen.showMessage("替换: "+editorScreen.replaceCount+"次", 2000);
			// each result is told once, not again on every later return to the editor
			searchFound = true;
			// replaceCount is read just above for the message, so it is cleared only after that.
			editorScreen.replaceCount = 0;
			midlet.display.setCurrent(editorScreen);
			if(editorScreen.getCurrentIndex()!=-1){
				// Only real documents go into the history; the template page has index -1.
				RecordStoreHelper.addToHistory(editorScreen.currentEditor.name);
			}
			if (confirmOverwrite)
				confirmOverwrite = false;
			// Lists and the outline are rebuilt every time their screen opens, so they are dropped
			// here before the collection request.
			fileList = null;
			outline = null;
			System.gc();
			return;
		case 1: // '\001'
			form = new Form("搜索");
			// The text field holds at most 100 characters; the paste handler for state 1 trims the
			// clipboard to this limit.
			searchField = new TextField("搜索字符", RecordStoreHelper.searchText, 100, 0);
			form.append(searchField);
			// Choice group type 2 is MULTIPLE, a set of check boxes; type 1 below is EXCLUSIVE,
			// one choice among several.
			optionsGroup = new ChoiceGroup("", 2);
			optionsGroup.append("区分大小写", null);
			optionsGroup.setSelectedIndex(0, RecordStoreHelper.caseSensitive);
			form.append(optionsGroup);
			// Its index is saved as searchDirection, so the direction rows must stay in this
			// order.
			secondGroup = new ChoiceGroup("搜索方向", 1);
			secondGroup.append("向下", null);
			secondGroup.append("向上", null);
			secondGroup.append("从开始处", null);
			secondGroup.setSelectedIndex(searchDirection, true);
			form.append(secondGroup);
			form.addCommand(MenuCommands.confirm);
			form.addCommand(MenuCommands.paste);
			form.addCommand(MenuCommands.back);
			form.setCommandListener(this);
			midlet.display.setCurrent(form);
			return;

		case 2: // '\002'
			form = new Form("替换");
			searchField = new TextField("搜索字符", RecordStoreHelper.searchText, 100, 0);
			form.append(searchField);
			replaceField = new TextField("替换字符", RecordStoreHelper.replaceText, 100, 0);
			form.append(replaceField);
			optionsGroup = new ChoiceGroup("替换方向", 1);
			optionsGroup.append("向下", null);
			optionsGroup.append("向上", null);
			optionsGroup.append("从开始处", null);
			optionsGroup.setSelectedIndex(searchDirection, true);
			form.append(optionsGroup);
			form.addCommand(MenuCommands.confirm);
			form.addCommand(MenuCommands.back);
			form.setCommandListener(this);
			midlet.display.setCurrent(form);
			return;

		case 3: // '\003'
			// Loads the cursor line into a text box limited to 5000 characters; a longer line is
			// cut to its first 5000 before editing.
			String s = editorScreen.currentEditor.lines.elementAt(editorScreen.currentEditor.getCursorRow(1)).toString();
			lineEditor = new TextBox("行编辑器", s.length()>5000 ? s.substring(0,5000) : s, 5000, 0);
			lineEditor.addCommand(MenuCommands.confirm);
			lineEditor.addCommand(MenuCommands.paste);
			lineEditor.addCommand(MenuCommands.back);
			lineEditor.setCommandListener(this);
			midlet.display.setCurrent(lineEditor);
			return;

		case 4: // '\004'
			form = new Form("跳转");
			// Constraint 2 is NUMERIC. The line number entered is 1-based and the prompt shows the
			// line count as its maximum.
			searchField = new TextField("输入行数(最大: "+new Integer(editorScreen.currentEditor.lines.size()).toString()+")", "", 10, 2);
			replaceField = new TextField("输入列数:", "", 10, 2);
			form.append(searchField);
			form.append(replaceField);
			form.addCommand(MenuCommands.confirm);
			form.addCommand(MenuCommands.back);
			form.setCommandListener(this);
			midlet.display.setCurrent(form);
			return;

		case 5: // '\005'
			fileList = new FileList("模板", 3);
			String[] titles = RecordStoreHelper.listTemplateTitles();
			// Titles are added in reverse of the order listTemplateTitles returns, so list row r
			// matches ids[ids.length - 1 - r] wherever a template is looked up by row.
			for (int j = titles.length - 1; j >= 0; j--)
				fileList.append(titles[j], null);

			// The view command is also bound to a key through bindKey.
			fileList.addCommand(fileList.bindKey(11, MenuCommands.viewTemplate));
			fileList.addCommand(MenuCommands.editTemplate);
			fileList.addCommand(MenuCommands.backupTemplate);
			fileList.addCommand(MenuCommands.restoreTemplate);
			fileList.addCommand(MenuCommands.deleteTemplate);
			fileList.addCommand(MenuCommands.clearTemplates);
			fileList.addCommand(MenuCommands.back);
			fileList.setCommandListener(this);
			// Preselects the row last viewed; setSelectedIndex needs at least one row.
			if (fileList.size() > 0)
				fileList.setSelectedIndex(templateIndex, true);
			midlet.display.setCurrent(fileList);
			return;

		case 6: // '\006'
			form = new Form("界面设置");
			optionsGroup = new ChoiceGroup("程序启动项", 2);
			optionsGroup.append("打开代码高亮", null);
			optionsGroup.append("打开夜间模式", null);
			optionsGroup.append("打开词汇查询", null);
			optionsGroup.append("打开局部重绘", null);
			optionsGroup.append("显示行号栏目", null);
			optionsGroup.setSelectedIndex(0, RecordStoreHelper.highlightCode);
			optionsGroup.setSelectedIndex(1, RecordStoreHelper.nightMode);
			optionsGroup.setSelectedIndex(2, RecordStoreHelper.wordLookup);
			optionsGroup.setSelectedIndex(3, RecordStoreHelper.partialRepaint);
			optionsGroup.setSelectedIndex(4, RecordStoreHelper.showLineNumbers);
			form.append(optionsGroup);
			// Mask transparency as a number from 0 to 255; confirm ignores values outside that
			// range.
			searchField = new TextField("蒙板透明度", ""+RecordStoreHelper.maskAlpha, 3, 2);
			form.append(searchField);
			replaceField = new TextField("词汇查询界面宽度", ""+RecordStoreHelper.lookupWidth, 3, 2);
			form.append(replaceField);
			form.addCommand(MenuCommands.confirm);
			form.addCommand(MenuCommands.back);
			form.setCommandListener(this);
			midlet.display.setCurrent(form);
			return;

		case 7: // '\007'
			fileList = new FileList("窗口", 3);
			// List rows follow editor indexes, so row k selected here opens editor k in
			// commandAction.
			for (int k = 0; k < editorScreen.getEditorCount(); k++)
				fileList.append(editorScreen.getEditor(k).name, iconFor(editorScreen.getEditor(k).name));

			if(editorScreen.getCurrentIndex()>=0)
				fileList.setSelectedIndex(editorScreen.getCurrentIndex(), true);
			fileList.addCommand(MenuCommands.close);
			fileList.addCommand(MenuCommands.back);
			fileList.setCommandListener(this);
			midlet.display.setCurrent(fileList);
			return;

		case 8: // '\b'
			fileList = new FileList("历史", 3);
			// The history vector is listed from its end, so row r is element size - 1 - r, which
			// the delete command relies on.
			for (int l = RecordStoreHelper.history.size() - 1; l >= 0; l--)
				fileList.append(RecordStoreHelper.history.elementAt(l).toString(), iconFor(RecordStoreHelper.history.elementAt(l).toString()));

			fileList.addCommand(MenuCommands.openAll);
			fileList.addCommand(MenuCommands.delete);
			fileList.addCommand(MenuCommands.clearAll);
			fileList.addCommand(MenuCommands.back);
			fileList.setCommandListener(this);
			midlet.display.setCurrent(fileList);
			return;

		case 11: // '\013'
			form = new Form("字体设置");
			optionsGroup = new ChoiceGroup("字体外观", 1);
			optionsGroup.append("系统", null);
			optionsGroup.append("等宽", null);
			optionsGroup.append("等比", null);
			optionsGroup.setSelectedIndex(RecordStoreHelper.fontFaceIndex, true);
			form.append(optionsGroup);
			secondGroup = new ChoiceGroup("字体风格", 2);
			secondGroup.append("粗体", null);
			secondGroup.append("斜体", null);
			secondGroup.append("下划线", null);
			secondGroup.setSelectedIndex(0, RecordStoreHelper.bold);
			secondGroup.setSelectedIndex(1, RecordStoreHelper.italic);
			secondGroup.setSelectedIndex(2, RecordStoreHelper.underline);
			form.append(secondGroup);
			thirdGroup = new ChoiceGroup("字体大小", 1);
			thirdGroup.append("小", null);
			thirdGroup.append("中", null);
			thirdGroup.append("大", null);
			thirdGroup.setSelectedIndex(RecordStoreHelper.fontSizeIndex, true);
			form.append(thirdGroup);
			form.addCommand(MenuCommands.confirm);
			form.addCommand(MenuCommands.back);
			form.setCommandListener(this);
			midlet.display.setCurrent(form);
			return;

		case 12: // '\f'
			form = new Form("其他设置");
			optionsGroup = new ChoiceGroup("程序启动项", 2);
			optionsGroup.append("打开最后浏览", null);
			optionsGroup.setSelectedIndex(0, RecordStoreHelper.openLastFile);
			form.append(optionsGroup);
			searchField = new TextField("最大历史条数", RecordStoreHelper.maxHistory+"", 3, 2);
			form.append(searchField);
			form.append("格式化代码设置：");
			replaceField = new TextField("缩进空格数", RecordStoreHelper.indentSize+"", 1, 2);
			form.append(replaceField);
			secondGroup = new ChoiceGroup("", 2);
			secondGroup.append("保留空白行", null);
			secondGroup.append("变量在逗号后换行", null);
			secondGroup.append("同行显示初始化数组", null);
			secondGroup.setSelectedIndex(0, RecordStoreHelper.keepBlankLines);
			secondGroup.setSelectedIndex(1, RecordStoreHelper.breakAfterComma);
			secondGroup.setSelectedIndex(2, RecordStoreHelper.inlineArrays);
			form.append(secondGroup);
			// Constraint 131072 is UNEDITABLE and 2 is NUMERIC: the items-per-line field is
			// read-only while the inline-array option is checked. itemStateChanged switches it
			// when the check box changes.
			columnsField = new TextField("初始化数组每行元素个数", RecordStoreHelper.arrayItemsPerLine+"", 2, secondGroup.isSelected(2) ? 131072 : 2);
			form.append(columnsField);
			form.addCommand(MenuCommands.confirm);
			form.addCommand(MenuCommands.back);
			form.setCommandListener(this);
			// Needed so the check box above can switch the column field's constraint as it
			// changes.
			form.setItemStateListener(this);
			midlet.display.setCurrent(form);
			return;

		case 13: // '\r'
			fileList = new FileList("自定义“偏好”配色", 3);
			// Each colour row is shown with a 16x16 swatch of its stored value, and Colors.names
			// must have at least as many entries as preferredColors.
			for (int i1 = 0; i1 < RecordStoreHelper.preferredColors.length; i1++)
				fileList.append(Colors.names[i1], makeSwatch(RecordStoreHelper.preferredColors[i1]));

			fileList.addCommand(MenuCommands.backup);
			fileList.addCommand(MenuCommands.restore);
			fileList.addCommand(MenuCommands.back);
			fileList.setCommandListener(this);
			if (fileList.size() > 0)
				fileList.setSelectedIndex(templateIndex, true);
			midlet.display.setCurrent(fileList);
			return;

		case 14: // '\016'
			// A new outline is built from the full editor text; list row r is outline entry r, and
			// selecting a row jumps to that entry's offset.
			outline = new Outline(editorScreen.getText());
			fileList = new FileList("大纲", 3);
			for (int j1 = 0; j1 < outline.entries.size(); j1++)
				fileList.append(outline.getLabel(j1)+"："+outline.getDetail(j1), null);

			fileList.addCommand(MenuCommands.back);
			fileList.setCommandListener(this);
			midlet.display.setCurrent(fileList);
			return;

		case 15: // '\017'
			// The value passed to FileList is 1 when picking a folder, 2 while marking and 3 for
			// the plain list.
			loadDirectory(creatingFolder ? 1 : selectMode ? 2 : 3);
			// Only one command set applies, checked in this order: folder picking, then save-as,
			// then marking, then the plain browser.
			if (creatingFolder) {
				fileList.addCommand(MenuCommands.select);
				fileList.addCommand(MenuCommands.newItem);
			} else if (confirmOverwrite) {
				fileList.addCommand(MenuCommands.saveHere);
				fileList.addCommand(MenuCommands.settings);
			} else if (selectMode) {
				fileList.addCommand(MenuCommands.open);
				fileList.addCommand(MenuCommands.markAll);
				fileList.addCommand(MenuCommands.copy);
				fileList.addCommand(MenuCommands.delete);
				fileList.addCommand(MenuCommands.cancel);
			} else {
				fileList.addCommand(MenuCommands.mark);
				fileList.addCommand(MenuCommands.copy);
				fileList.addCommand(MenuCommands.paste);
				fileList.addCommand(MenuCommands.newItem);
				fileList.addCommand(MenuCommands.rename);
				fileList.addCommand(MenuCommands.delete);
				fileList.addCommand(MenuCommands.attributes);
				fileList.addCommand(MenuCommands.settings);
			}
			fileList.addCommand(MenuCommands.exit);
			// The parent-folder command is offered only below the list of roots.
			if (!"/".equals(currentDir))
				fileList.addCommand(MenuCommands.backAlt);
			fileList.setCommandListener(this);
			midlet.display.setCurrent(fileList);
			return;

		case 16: // '\020'
			form = new Form("新建");
			searchField = new TextField("输入名称", "", 256, 0);
			form.append(searchField);
			optionsGroup = new ChoiceGroup("", 2);
			optionsGroup.append("新建文件夹", null);
			optionsGroup.setSelectedIndex(0, creatingFolder);
			form.append(optionsGroup);
			form.addCommand(MenuCommands.confirm);
			form.addCommand(MenuCommands.back);
			form.setCommandListener(this);
			midlet.display.setCurrent(form);
			return;

		case 17: // '\021'
			form = new Form("重命名");
			String name = currentName();
			// A folder name ends in '/', which is removed so only the bare name is edited.
			if (name.charAt(name.length() - 1) == '/')
				name = name.substring(0, name.length() - 1);
			searchField = new TextField("输入名称", name, 256, 0);
			form.append(searchField);
			form.addCommand(MenuCommands.confirm);
			form.addCommand(MenuCommands.back);
			form.setCommandListener(this);
			midlet.display.setCurrent(form);
			return;

		case 18: // '\022'
			form = new Form("设置");
			// Type 4 is POPUP. Both encoding pickers list RecordStoreHelper.charsetNames, so the
			// stored indexes point into that array.
			optionsGroup = new ChoiceGroup("文件读取编码:", 4, RecordStoreHelper.charsetNames, null);
			optionsGroup.setSelectedIndex(RecordStoreHelper.readEncoding, true);
			form.append(optionsGroup);
			secondGroup = new ChoiceGroup("文件保存编码:", 4, RecordStoreHelper.charsetNames, null);
			secondGroup.setSelectedIndex(RecordStoreHelper.saveEncoding, true);
			form.append(secondGroup);
			replaceField = new TextField("系统路径", RecordStoreHelper.systemPath, 5000, 0);
			// The browse command on the path field sends commandAction(Command, Item), which opens
			// the browser in folder-picking mode.
			replaceField.addCommand(MenuCommands.browse);
			replaceField.setItemCommandListener(this);
			form.append(replaceField);
			thirdGroup = new ChoiceGroup("保存文件", 2);
			thirdGroup.append("保存备份", null);
			thirdGroup.setSelectedIndex(0, RecordStoreHelper.keepBackup);
			form.append(thirdGroup);
			showHiddenGroup = new ChoiceGroup("读取文件", 2);
			showHiddenGroup.append("显示隐藏", null);
			showHiddenGroup.setSelectedIndex(0, RecordStoreHelper.showHidden);
			form.append(showHiddenGroup);
			form.addCommand(MenuCommands.confirm);
			form.addCommand(MenuCommands.back);
			form.setCommandListener(this);
			midlet.display.setCurrent(form);
			return;

		case 19: // '\023'
			form = new Form("文件另存为");
			searchField = new TextField("输入名称", "", 256, 0);
			form.append(searchField);
			form.addCommand(MenuCommands.confirm);
			form.addCommand(MenuCommands.back);
			form.setCommandListener(this);
			midlet.display.setCurrent(form);
			return;

		case 20: // '\024'
			// The alert's confirm arrives in commandAction with state 20 and saves over the
			// selected file.
			showWarning("是否覆盖文件: " + currentName() + "?");
			return;

		case 21: // '\025'
			// Wording depends on whether the selected entry is a folder (trailing '/'); confirm
			// with state 21 deletes it.
			showWarning("是否删除"+(currentName().endsWith("/")?"文件夹：":"文件：")+currentName()+"?");
			return;

		case 22: // '\026'
			form = new Form("属性");
			// If opening or any query fails, the form keeps only the lines appended so far and has
			// no confirm command, only back.
			try {
				FileConnection fileconnection = (FileConnection) Connector.open("file:///" + currentDir + currentName());
				form.append("名称："+fileconnection.getName());
				form.append("\n类型："+(fileconnection.isDirectory() ? "目录" : "文件"));
				form.append("\n日期："+StringUtil.formatDate(fileconnection.lastModified()));
				// A folder's size is its directorySize(true), which counts its subfolders as well.
				form.append("\n大小："+StringUtil.formatSize(fileconnection.isDirectory() ? fileconnection.directorySize(true) : fileconnection.fileSize(), 2));
				form.append("\n可用："+StringUtil.formatSize(fileconnection.availableSize(), 2));
				optionsGroup = new ChoiceGroup("", 2);
				optionsGroup.append("可读", null);
				optionsGroup.append("可写", null);
				optionsGroup.append("隐藏", null);
				optionsGroup.setSelectedIndex(0, fileconnection.canRead());
				optionsGroup.setSelectedIndex(1, fileconnection.canWrite());
				optionsGroup.setSelectedIndex(2, fileconnection.isHidden());
				form.append(optionsGroup);
				form.addCommand(MenuCommands.confirm);
				fileconnection.close();
			} catch (Exception e) {
			}
			form.addCommand(MenuCommands.back);
			form.setCommandListener(this);
			midlet.display.setCurrent(form);
			return;

		case 23: // '\027'
			// Lists the entries of the outline that already exists; this case builds no new one,
			// and selecting a row inserts that entry's label.
			fileList = new FileList(editorScreen.apiPath, 3);
			for (int i2 = 0; i2 < outline.entries.size(); i2++)
				fileList.append(outline.getLabel(i2)+"："+outline.getDetail(i2), null);

			fileList.addCommand(MenuCommands.back);
			fileList.setCommandListener(this);
			midlet.display.setCurrent(fileList);
			return;
		}
	}

	/**
	 * Shows popup i on the editor canvas and stores i as editorScreen.dialogId first.
	 */
	public final void showDialog(int i) {
		editorScreen.dialogId = i;
		switch (i) {
			case 0: // '\0'
				editorScreen.showPopup("提示：", "确定要退出软件吗？", "确定", "取消", 110);
				return;
			case 1: // '\001'
				StringBuffer stringbuffer = new StringBuffer();
				String s = editorScreen.getTitle(editorScreen.getCurrentIndex());
				// For a real document, its path is added only when the name holds a '/'.
				if (editorScreen.getCurrentIndex() != -1) {
					stringbuffer.append("页面名称："+s+"\n");
					if(editorScreen.currentEditor.name.indexOf("/")!=-1)
						stringbuffer.append("文件路径："+editorScreen.currentEditor.name+"\n");
				} else {
					// template pages are titled "Template<n>"
					int k = Integer.parseInt(s.substring(9, s.length() - 1));
					int[] ids = RecordStoreHelper.listTemplateIds();
					stringbuffer.append("模板名称："+s+"\n");
					// A page whose number is not below the stored count has no record yet, so no
					// size is shown.
					if (k < ids.length)
						stringbuffer.append("模板大小："+StringUtil.formatSize(RecordStoreHelper.recordSize("Templates", ids[ids.length - 1 - k]), 2)+"\n");
					stringbuffer.append("模板已用空间："+StringUtil.formatSize(RecordStoreHelper.storeSize("Templates"), 2)+"\n");
					stringbuffer.append("模板可用空间："+StringUtil.formatSize(RecordStoreHelper.availableSize("Templates"), 2)+"\n");
				}
				// Collecting garbage before the readings makes free memory count space that was
				// only waiting to be reclaimed.
				System.gc();
				stringbuffer.append("线程数量："+Thread.activeCount()+"\n");
				stringbuffer.append("可用内存："+StringUtil.formatSize(Runtime.getRuntime().freeMemory(), 2)+"\n");
				stringbuffer.append("总内存："+StringUtil.formatSize(Runtime.getRuntime().totalMemory(), 2));
				editorScreen.showPopup("页面属性：", stringbuffer.toString(), "刷新", "取消", 110);
				return;
			case 2: // '\002'
				editorScreen.showPopup("关于软件", aboutText, null, "取消", EditorCanvas.screenHeight);
				return;
			case 3: // '\003'
				int[] is = RecordStoreHelper.listTemplateIds();
				// Shows the template at row templateIndex of the list and then brings back the
				// editor screen.
				editorScreen.showPopup("Template<"+templateIndex+">", RecordStoreHelper.readTemplate(is[is.length - 1 - templateIndex]), null, "取消", EditorCanvas.screenHeight);
				showScreen(0);
				return;
		}
	}

	/**
	 * Returns a 16x16 image filled with colour i; 256 is 16 times 16 pixels, and false means the
	 * alpha byte is ignored.
	 */
	public static Image makeSwatch(int i) {
		int[] pixels = new int[256];
		for (int j = 0; j < pixels.length; j++)
			pixels[j] = i;

		return Image.createRGBImage(pixels, 16, 16, false);
	}

	/**
	 * Searches line by line from row for text, going up when searchDirection is 1 and down
	 * otherwise, and moves the caret to column 0 of the first matching line.
	 */
	public final void search(int row, String text) {
		// Set false first, so a loop that ends without a hit, or an empty search text, leaves it
		// false and showScreen(0) reports the miss.
		searchFound = false;
		int	i;
		// The loop stops at either end of the document; with searchDirection 1 it stops after row
		// 0, otherwise after the last row.
		for (i = row; i < editorScreen.currentEditor.lines.size() && i >= 0;) {
			String line = RecordStoreHelper.caseSensitive ? editorScreen.currentEditor.lines.elementAt(i).toString() : editorScreen.currentEditor.lines.elementAt(i).toString().toLowerCase();
			String key = RecordStoreHelper.caseSensitive ? text : text.toLowerCase();
			if (key.length()==0)
				break;
			if (line.indexOf(key) >= 0) {
				searchFound = true;
				editorScreen.currentEditor.setCaret(0, i);
				break;
			}
			// Only 1 goes upward; 0 and 2 both move to the next row down.
			i = searchDirection == 1 ? i - 1 : i + 1;
		}
		showScreen(0);
	}

	/**
	 * Text of the selected list row, which for the browser is a file or folder name relative to
	 * currentDir.
	 */
	private String currentName() {
		return fileList.getString(fileList.getSelectedIndex());
	}

	/**
	 * Replaces the template page with an empty one numbered after the stored templates, so its
	 * next save adds a new record. With no templates stored it starts with the sample source
	 * instead.
	 */
	private void refreshTemplates() {
		int i = RecordStoreHelper.listTemplateIds().length;
		editorScreen.templateEditor = new TextEditor("Template<"+i+">", i>0 ? "" : RecordStoreHelper.helloWorldSource, EditorCanvas.editorWidth);
	}

	/**
	 * Carries out menu item i; ids with no case do nothing.
	 */
	public final void onSelect(int i) {
		switch (i) {
		default:
			return;

			case 8:
				showDialog(0);
				return;

			case 11:
				if(editorScreen.getCurrentIndex()!=-1){
					// Saves only a real document; the template page (index -1) is stored through
					// id 51 instead.
					saveAsync(new int[]{editorScreen.getCurrentIndex()}, null);
				}
				return;

			case 13:
				(new Thread(new FormatTask(this))).start();
				showScreen(0);
				return;

			case 14:
				showScreen(15);
				return;

			case 15:
				showScreen(8);
				return;

			case 21:
				// The new editor gets a file name built from the system path and the current time
				// in milliseconds, ending in .java.
				editorScreen.addEditor(new TextEditor(RecordStoreHelper.systemPath+System.currentTimeMillis()+".java", "", EditorCanvas.editorWidth));
				editorScreen.showEditor(editorScreen.getCurrentIndex());
				showScreen(0);
				return;

			case 22:
				// Indexes 0 to count - 1 save every open editor to its own path.
				int[] indexes = new int[editorScreen.getEditorCount()];
				for(int j=0; j<editorScreen.getEditorCount(); j++){
					indexes[j] = j;
				}
				saveAsync(indexes, null);
				return;

			case 23:
				editorScreen.closeEditor(editorScreen.getCurrentIndex());
				showScreen(0);
				return;

			case 24:
				editorScreen.closeOthers();
				showScreen(0);
				return;

			case 25:
				editorScreen.closeAll();
				showScreen(0);
				return;

			case 26:
				showScreen(7);
				return;

			case 31:
				editorScreen.currentEditor.startSelection();
				showScreen(0);
				return;

			case 32:
				clipboard = editorScreen.currentEditor.getSelectedText();
				TextEditor texteditor = editorScreen.currentEditor;
				// Copying ends the selection, so the next movement does not extend it.
				texteditor.selecting = false;
				showScreen(0);
				return;

			case 33:
				clipboard = editorScreen.currentEditor.cutSelection();
				// Cutting changes the lines, so the visible rows are redrawn from the cursor row.
				editorScreen.refreshLines(editorScreen.currentEditor.getRow(), editorScreen.currentEditor.relRow);
				showScreen(0);
				return;

			case 34:
				// While a selection is active paste does nothing.
				if (!editorScreen.currentEditor.selecting) {
					editorScreen.currentEditor.insertText(clipboard);
					editorScreen.refreshLines(editorScreen.currentEditor.getRow(), editorScreen.currentEditor.relRow);
					showScreen(0);
					return;
				}
				break;

			case 35:
				showScreen(1);
				return;

			case 36:
				showScreen(2);
				return;

			case 37:
				showScreen(3);
				return;

			case 41:
				editorScreen.currentEditor.setCaret(0, 0);
				showScreen(0);
				return;

			case 42:
				// Moves the caret past the last character of the last line.
				editorScreen.currentEditor.setCaret(editorScreen.currentEditor.lines.elementAt(editorScreen.currentEditor.lines.size() - 1).toString().length(),
						editorScreen.currentEditor.lines.size() - 1);
				showScreen(0);
				return;

			case 43:
				editorScreen.currentEditor.setCaret(0, editorScreen.currentEditor.getRow());
				showScreen(0);
				return;

			case 44:
				editorScreen.currentEditor.setCaret(editorScreen.currentEditor.lines.elementAt(editorScreen.currentEditor.getRow()).toString().length(), editorScreen.currentEditor.getRow());
				showScreen(0);
				return;

			case 45:
				showScreen(4);
				return;

			case 46:
				showScreen(14);
				return;

			case 51:
				String s = editorScreen.currentEditor.name;
				// Only the template page (index -1) is saved as a template; a real document falls
				// through and nothing happens.
				if(editorScreen.getCurrentIndex()==-1){
					int j = Integer.parseInt(s.substring(9, s.length() - 1));
					int[] ids = RecordStoreHelper.listTemplateIds();
					// A page number at or past the stored count, for example 3 with three stored
					// templates, adds a record; a lower number updates the matching record.
					if (j >= ids.length)
						RecordStoreHelper.addTemplate(editorScreen.getText());
					else
						RecordStoreHelper.updateTemplate(ids[ids.length - 1 - j], editorScreen.getText());
					refreshTemplates();
					showScreen(5);
					return;
				}
				break;

			case 52:
				// Opens a fresh template page numbered after the stored templates, so saving it
				// adds a new record.
				editorScreen.openEditor(-1, "Template<"+RecordStoreHelper.listTemplateIds().length+">", "");
				showScreen(0);
				return;

			case 53:
				editorScreen.showEditor(-1);
				showScreen(0);
				return;

			case 54:
				showScreen(5);
				return;

			case 61:
				showDialog(1);
				return;

			case 62:
				(new Thread(new ScreenshotTask(this))).start();
				showScreen(0);
				return;

			case 63:
				showDialog(2);
				return;

			case 71:
				showScreen(6);
				return;

			case 72:
				showScreen(11);
				return;

			case 74:
				showScreen(12);
				return;

			case 121:
				// The browser opens as a save-as picker for the current document.
				confirmOverwrite = true;
				showScreen(15);
				return;

			case 122:
				try{
					String text = editorScreen.getText();
					// Text longer than 65535 characters is refused before it reaches the record
					// store.
					if(text.length()>65535){
						editorScreen.showMessage("字数太多保存失败...", 2000);
						showScreen(0);
						return;
					}
					RecordStoreHelper.addTemplate(text);
					refreshTemplates();
					showScreen(5);
				}catch (OutOfMemoryError oute) {
					editorScreen.showMessage(oute.toString(), 2000);
					showScreen(0);
				}
				return;

			case 731:
				// Switches to the default colour table; 732 applies the stored custom table
				// instead.
				RecordStoreHelper.customColors = false;
				Colors.apply(Colors.defaults);
				editorScreen.refresh();
				return;

			case 732:
				RecordStoreHelper.customColors = true;
				Colors.apply(RecordStoreHelper.preferredColors);
				editorScreen.refresh();
				return;

			case 733:
				showScreen(13);
				return;
		}
	}

	/**
	 * Handles commands from the screens and alerts shown above. Which action runs depends on the
	 * command and, for the shared ones (select, confirm, back, paste, delete), on state.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == FileList.SELECT_COMMAND) {
			switch (state) {
			default:
				break;
			case 5: // '\005'
				templateIndex = 0;
				int[] is = RecordStoreHelper.listTemplateIds();
				// The selected template is inserted at the caret of the current editor.
				editorScreen.currentEditor.insertText(RecordStoreHelper.readTemplate(is[is.length - 1 - fileList.getSelectedIndex()]));
				editorScreen.refreshLines(editorScreen.currentEditor.getRow(), editorScreen.currentEditor.relRow);
				showScreen(0);
				break;

			case 7: // '\007'
				if (fileList.getSelectedIndex() >= 0) {
					editorScreen.showEditor(fileList.getSelectedIndex());
					showScreen(0);
				}
				break;

			case 8: // '\b'
				// A history row holds a full path, so it is opened directly.
				startBatch(new String[] { currentName() });
				break;
			case 13: // '\r'
				templateIndex = fileList.getSelectedIndex();
				// The colour row picked becomes templateIndex, which the colour list preselects
				// next time.
				editorScreen.editColor(RecordStoreHelper.preferredColors[templateIndex]);
				showScreen(0);
				break;
			case 14: // '\016'
				if (fileList.getSelectedIndex() >= 0) {
					editorScreen.currentEditor.moveCaretToOffset(outline.getOffset(fileList.getSelectedIndex()));
					showScreen(0);
				}
				break;
			case 15: // '\017'
				// Folders (trailing '/') and ".." are entered; files are opened, or in save-as
				// mode trigger the overwrite warning.
				if (currentName().endsWith("/") || currentName().equals("..")) {
					changeDirectory(currentName());
					showScreen(15);
				} else if (!confirmOverwrite) {
					// Files open only when the device can encode text in the chosen read encoding.
					if (checkEncoding(RecordStoreHelper.charsetNames[RecordStoreHelper.readEncoding]))
						startBatch(new String[] {currentDir+currentName()});
				} else {
					showScreen(20);
				}
				break;
			case 23: // '\027'
				if (fileList.getSelectedIndex() >= 0) {
					editorScreen.currentEditor.insertText(outline.getLabel(fileList.getSelectedIndex()));
					editorScreen.refreshLines(editorScreen.currentEditor.getRow(), editorScreen.currentEditor.relRow);
					showScreen(0);
				}
				break;
			}
			return;

		} else if (command == MenuCommands.confirm) {
			switch (state) {
			default:
				break;

			case 1: // '\001'
				searchFound = false;
				// Choice index 2 (from start) begins at row 0; otherwise the search starts at the
				// cursor row.
				int k = secondGroup.getSelectedIndex() != 2 ? editorScreen.currentEditor.getCursorRow(1) : 0;
			while (k < editorScreen.currentEditor.lines.size() && k >= 0) {
				// Without the case option both line and query are lowered, so "Foo" matches "FOO".
				String line = optionsGroup.isSelected(0) ? editorScreen.currentEditor.lines.elementAt(k).toString() : editorScreen.currentEditor.lines.elementAt(k).toString().toLowerCase();
				String query = optionsGroup.isSelected(0) ? searchField.getString() : searchField.getString().toLowerCase();
				if (query.length()==0)
					break;
				if (line.indexOf(query) >= 0) {
					searchFound = true;
					editorScreen.currentEditor.setCaret(0, k);
					break;
				}
				k = secondGroup.getSelectedIndex() == 1 ? k - 1 : k + 1;
			}
			// The form's choices become the defaults the next search form and search() use.
			searchDirection = secondGroup.getSelectedIndex();
			RecordStoreHelper.searchText = searchField.getString();
			RecordStoreHelper.caseSensitive = optionsGroup.isSelected(0);
			showScreen(0);
			break;

			case 2: // '\002'
				int replaced = 0;
				searchFound = false;
				// the lines change under any selection, so it ends
				editorScreen.currentEditor.selecting = false;
				// Unlike search, replace always compares case-sensitively.
				int lineIndex = optionsGroup.getSelectedIndex() != 2 ? editorScreen.currentEditor.getCursorRow(1) : 0;
				// An empty search text ends the loop at once, so nothing is replaced.
				while (lineIndex < editorScreen.currentEditor.lines.size() && lineIndex >= 0 && searchField.getString().length()!=0) {
					if (editorScreen.currentEditor.lines.elementAt(lineIndex).toString().indexOf(searchField.getString()) >= 0) {
						// Every occurrence in the line is replaced; the caret then moves to column
						// 0 of that line, so it ends on the last line changed.
						editorScreen.currentEditor.lines.setElementAt(StringUtil.replaceAll(editorScreen.currentEditor.lines.elementAt(lineIndex).toString(), searchField.getString(),
								replaceField.getString()), lineIndex);
						editorScreen.currentEditor.setCaret(0, lineIndex);
						searchFound = true;
						// StringUtil.lastReplaceCount is read right after each replaceAll and
						// added to the total shown by showScreen(0).
						replaced += StringUtil.lastReplaceCount;
					}
					lineIndex = optionsGroup.getSelectedIndex() == 1 ? lineIndex - 1 : lineIndex + 1;
				}
				editorScreen.replaceCount = replaced;
				searchDirection = optionsGroup.getSelectedIndex();
				RecordStoreHelper.searchText = searchField.getString();
				RecordStoreHelper.replaceText = replaceField.getString();
				editorScreen.refresh();
				showScreen(0);
				break;

			case 3: // '\003'
				// The cursor line is emptied and the edited text inserted at column 0, so line
				// breaks in it become new lines through insertText; a selection ends first.
				editorScreen.currentEditor.selecting = false;
				editorScreen.currentEditor.lines.setElementAt("", editorScreen.currentEditor.getCursorRow(1));
				editorScreen.currentEditor.setCaret(0, editorScreen.currentEditor.getCursorRow(1));
				editorScreen.currentEditor.insertText(lineEditor.getString());
				editorScreen.refreshLines(editorScreen.currentEditor.getRow(), editorScreen.currentEditor.relRow);
				showScreen(0);
				break;

			case 4: // '\004'
				try {
					int col = replaceField.getString().length() == 0 ? 0 : Integer.parseInt(replaceField.getString());
					int row = Integer.parseInt(searchField.getString()) - 1;
					// A row or column out of range, or a non-number, leaves the caret where it
					// was.
					if (row >= 0 && row < editorScreen.currentEditor.lines.size()) {
						if (col >= 0 && col <= editorScreen.currentEditor.lines.elementAt(row).toString().length())
							editorScreen.currentEditor.setCaret(col, row);
					}
				} catch (Exception e) {
				}
				showScreen(0);
				break;
			case 6: // '\006'
				RecordStoreHelper.highlightCode = optionsGroup.isSelected(0);
				RecordStoreHelper.nightMode = optionsGroup.isSelected(1);
				RecordStoreHelper.wordLookup = optionsGroup.isSelected(2);
				RecordStoreHelper.partialRepaint = optionsGroup.isSelected(3);
				RecordStoreHelper.showLineNumbers = optionsGroup.isSelected(4);
				try {
					// Values outside 0 to 255 keep the old alpha, but the mask image is rebuilt
					// either way.
					if(Integer.parseInt(searchField.getString())>=0 && Integer.parseInt(searchField.getString())<=255)
						RecordStoreHelper.maskAlpha = Integer.parseInt(searchField.getString());
					// The alpha goes in the top byte: 128 gives 0x80000000 ORed with
					// Colors.maskColor.
					EditorCanvas.maskImage = EditorCanvas.createMask(EditorCanvas.screenWidth, EditorCanvas.screenHeight, RecordStoreHelper.maskAlpha<<24 | Colors.maskColor);
					// The lookup width is accepted only from 40 up to the screen width.
					if(Integer.parseInt(replaceField.getString())>=40 && Integer.parseInt(replaceField.getString())<=EditorCanvas.screenWidth)
						RecordStoreHelper.lookupWidth = Integer.parseInt(replaceField.getString());
				} catch (NumberFormatException ex) {
				}
				editorScreen.reloadSettings();
				showScreen(0);
				break;

			case 11: // '\013'
				RecordStoreHelper.fontFaceIndex = optionsGroup.getSelectedIndex();
				RecordStoreHelper.bold = secondGroup.isSelected(0);
				RecordStoreHelper.italic = secondGroup.isSelected(1);
				RecordStoreHelper.underline = secondGroup.isSelected(2);
				RecordStoreHelper.fontSizeIndex = thirdGroup.getSelectedIndex();
				// Face, style and size use the Font constants: system 0, monospace 32,
				// proportional 64; bold 1, italic 2, underlined 4; small 8, medium 0, large 16.
				// Bold with underline gives style 1 | 4 = 5.
				RecordStoreHelper.fontFace = optionsGroup.isSelected(0) ? 0 : optionsGroup.isSelected(1) ? 32 : 64;
				RecordStoreHelper.fontStyle = (secondGroup.isSelected(0) ? 1 : 0) | (secondGroup.isSelected(1) ? 2 : 0)
						| (secondGroup.isSelected(2) ? 4 : 0);
				RecordStoreHelper.fontSize = thirdGroup.isSelected(0) ? 8 : thirdGroup.isSelected(1) ? 0 : 16;
				EditorCanvas.font = Font.getFont(RecordStoreHelper.fontFace, RecordStoreHelper.fontStyle, RecordStoreHelper.fontSize);
				editorScreen.reloadSettings();
				showScreen(0);
				break;
			case 12: // '\f'
				RecordStoreHelper.openLastFile = optionsGroup.isSelected(0);
				try {
					// Negative numbers are ignored. A field that does not parse skips every later
					// step in this try block, including the three check boxes and applySettings.
					if(Integer.parseInt(searchField.getString())>=0)
						RecordStoreHelper.maxHistory = Integer.parseInt(searchField.getString());
					if(Integer.parseInt(replaceField.getString())>=0)
						RecordStoreHelper.indentSize = Integer.parseInt(replaceField.getString());
					RecordStoreHelper.keepBlankLines = secondGroup.isSelected(0);
					RecordStoreHelper.breakAfterComma = secondGroup.isSelected(1);
					RecordStoreHelper.inlineArrays = secondGroup.isSelected(2);
					if(Integer.parseInt(columnsField.getString())>0)
						RecordStoreHelper.arrayItemsPerLine = Integer.parseInt(columnsField.getString());
					midlet.model.applySettings();
				} catch (NumberFormatException ex) {
				}
				showScreen(0);
				break;

			case 16: // '\020'
				if (searchField.getString().length()!=0)
					createAsync(currentDir + searchField.getString(), !optionsGroup.isSelected(0));
				break;
			case 17: // '\021'
				if (searchField.getString().length()!=0)
					renameAsync(currentDir + currentName(), searchField.getString());
				break;
			case 18: // '\022'
				// Leaving the settings form rebuilds the browser list with the new values, such as
				// showing hidden entries.
				RecordStoreHelper.readEncoding = optionsGroup.getSelectedIndex();
				RecordStoreHelper.saveEncoding = secondGroup.getSelectedIndex();
				RecordStoreHelper.systemPath = replaceField.getString();
				RecordStoreHelper.keepBackup = thirdGroup.isSelected(0);
				RecordStoreHelper.showHidden = showHiddenGroup.isSelected(0);
				showScreen(15);
				break;
			case 19: // '\023'
				if (searchField.getString().length()!=0)
					saveAsync(new int[] {editorScreen.getCurrentIndex()}, currentDir + searchField.getString());
				break;
			case 20: // '\024'
				// Confirm on the overwrite alert saves the current document over the selected
				// file.
				saveAsync(new int[] {editorScreen.getCurrentIndex()}, currentDir + currentName());
				break;
			case 21: // '\025'
				deleteEntry(currentDir + currentName());
				showScreen(15);
				break;
			case 22: // '\026'
				try {
					// Mode 3 is READ_WRITE, needed to change the attributes; any failure is
					// ignored and the list is rebuilt.
					FileConnection fileconnection = (FileConnection) Connector.open("file:///" + currentDir + currentName(), 3);
					fileconnection.setReadable(optionsGroup.isSelected(0));
					fileconnection.setWritable(optionsGroup.isSelected(1));
					fileconnection.setHidden(optionsGroup.isSelected(2));
					fileconnection.close();
				} catch (Exception e) {
				}
				showScreen(15);
				break;
			}
			return;

		} else if (command == MenuCommands.back) {
			switch (state) {
			case 1: // '\001'
			case 2: // '\002'
			case 3: // '\003'
			case 4: // '\004'
			case 6: // '\006'
			case 7: // '\007'
			case 8: // '\b'
			case 11: // '\013'
			case 12: // '\f'
				showScreen(0);
				break;
			case 5: // '\005'
			case 13: // '\r'
				// Both list screens reset the remembered row and fall through to return to the
				// editor.
				templateIndex = 0;
			case 14: // '\016'
			case 23: // '\027'
				showScreen(0);
				break;
			case 16: // '\020'
			case 17: // '\021'
			case 19: // '\023'
			case 20: // '\024'
			case 21: // '\025'
			case 22: // '\026'
				// These screens return to the existing file list without rebuilding it, so the
				// selected row stays where it was.
				state = 15;
				midlet.display.setCurrent(fileList);
				break;
			case 18: // '\022'
				showScreen(15);
				break;
			}
			System.gc();
			return;

		} else if (command == MenuCommands.paste) {
			switch (state) {
			case 1: // '\001'
				// Only the clipboard text that still fits in the 100-character field is inserted:
				// with 90 characters present and a 30-character clipboard, the first 10 are
				// inserted at the caret.
				searchField.insert(clipboard.length()>100-searchField.getString().length() ? clipboard.substring(0, 100-searchField.getString().length()) : clipboard, searchField.getCaretPosition());
				break;
			case 3: // '\003'
				// Same limit for the 5000-character line editor.
				lineEditor.insert(clipboard.length()>5000-lineEditor.getString().length() ? clipboard.substring(0, 5000-lineEditor.getString().length()) : clipboard, lineEditor.getCaretPosition());
				break;
			case 15: // '\017'
				// Marked items are pasted one by one by loading each path into clipboardPath,
				// which pasteClipboard clears after each copy.
				if (clipboardItems != null) {
					for (int i = 0; i < clipboardItems.length; i++) {
						clipboardPath = clipboardItems[i];
						pasteClipboard();
					}
					clipboardItems = null;
				} else {
					pasteClipboard();
				}
				showScreen(15);
				break;
			}
			return;

		} else if (command == MenuCommands.viewTemplate) {
			if (fileList.getSelectedIndex() >= 0) {
				templateIndex = fileList.getSelectedIndex();
				showDialog(3);
			}
			return;
		}else if(command == MenuCommands.editTemplate) {
			if (fileList.getSelectedIndex() >= 0) {
				templateIndex = 0;
				int[] is = RecordStoreHelper.listTemplateIds();
				editorScreen.openEditor(-1, "Template<" + fileList.getSelectedIndex() + ">", RecordStoreHelper.readTemplate(is[is.length - 1 - fileList.getSelectedIndex()]));
			}
			showScreen(0);
			return;

		}else if(command == MenuCommands.backupTemplate) {
			(new Thread(new TemplateTransferTask(this, RecordStoreHelper.systemPath, 0))).start();
			return;

		}else if(command == MenuCommands.restoreTemplate) {
			(new Thread(new TemplateTransferTask(this, RecordStoreHelper.systemPath, 1))).start();
			return;

		}else if(command == MenuCommands.deleteTemplate) {
			if (fileList.getSelectedIndex() >= 0) {
				int[] ids = RecordStoreHelper.listTemplateIds();
				// List row r maps to the record ids[ids.length - 1 - r], as in the other template
				// lookups.
				RecordStoreHelper.deleteRecord2("Templates", ids[ids.length - 1 - fileList.getSelectedIndex()]);
				refreshTemplates();
				showScreen(5);
			}
			return;

		}else if(command == MenuCommands.clearTemplates) {
			RecordStoreHelper.clearStore("Templates");
			refreshTemplates();
			showScreen(5);
			return;

		}else if(command == MenuCommands.openAll) {
			// Every row of the history list is opened, not only the selected one.
			String[] names = new String[fileList.size()];
			for (int k1 = 0; k1 < names.length; k1++)
				names[k1] = fileList.getString(k1);

			startBatch(names);
			return;

		} else if (command == MenuCommands.delete) {
			switch (state) {
			default:
				break;

			case 8: // '\b'
				if (fileList.getSelectedIndex() >= 0) {
					// History rows are listed in reverse, so row r is element size - 1 - r.
					RecordStoreHelper.history.removeElementAt(RecordStoreHelper.history.size() - 1 - fileList.getSelectedIndex());
					showScreen(8);
				}
				break;

			case 15: // '\017'
				if (selectMode) {
					// Marked entries are deleted one by one; cancel then leaves select mode and
					// rebuilds the list.
					// a local list, so a copy waiting to be pasted is kept
					String[] marked = selectedFiles();
					for (int l = 0; l < marked.length; l++)
						deleteEntry(marked[l]);

					commandAction(MenuCommands.cancel, fileList);
				} else if (fileList.getSelectedIndex() >= 0)
					showScreen(21);
				break;
			}
			return;

		} else if (command == MenuCommands.clearAll) {
			RecordStoreHelper.history.removeAllElements();
			showScreen(8);
			return;

		} else if (command == MenuCommands.backup) {
			// The colour record (record 3 of Settings) is written to Colors.db in the system
			// folder.
			if(FileOps.writeFile(RecordStoreHelper.systemPath+"Colors.db", RecordStoreHelper.readRecord("Settings", 3)))
				editorScreen.showMessage("颜色文件备份成功！", 2000);
			else
				editorScreen.showMessage("备份失败...", 2000);
			showScreen(0);
			return;

		} else if (command == MenuCommands.restore) {
			DataInputStream datainputstream = null;
			FileConnection colorsFile = null;
			try{
				colorsFile = (FileConnection) Connector.open("file:///"+RecordStoreHelper.systemPath+"Colors.db");
				datainputstream = new DataInputStream(colorsFile.openInputStream());
				// The colours file is an int count followed by that many ints; a short or missing
				// file ends in the failure message and keeps the colours in use.
				int[] colours = new int[datainputstream.readInt()];
				for (int j1 = 0; j1 < colours.length; j1++)
					colours[j1] = datainputstream.readInt();
				// The restored table replaces the stored preferences but is applied only while
				// custom colours are on.
				RecordStoreHelper.preferredColors = colours;

				if(RecordStoreHelper.customColors){
					Colors.apply(RecordStoreHelper.preferredColors);
					editorScreen.refresh();
				}
				RecordStoreHelper.saveSettings();
				datainputstream.close();
				colorsFile.close();
				editorScreen.showMessage("颜色恢复成功！", 2000);
			}catch(Exception e){
				editorScreen.showMessage("颜色恢复失败...", 2000);
			}
			showScreen(0);
			return;

		} else if (command == MenuCommands.close) {
			if (fileList.getSelectedIndex() >= 0)
				editorScreen.closeEditor(fileList.getSelectedIndex());
			showScreen(7);
			return;

		}else if(command == MenuCommands.select) {
			if (fileList.getSelectedIndex() >= 0 && currentName().endsWith("/")) {
				// At the drive list currentDir is "/", which is not part of a path.
				RecordStoreHelper.systemPath = currentDir.equals("/") ? currentName() : currentDir+currentName();
				creatingFolder = false;
				// Leaves folder-picking mode and returns to the settings form, which shows the new
				// path.
				showScreen(18);
			}
			return;

		} else if (command == MenuCommands.mark) {
			selectMode = true;
			showScreen(15);
			return;

		} else if (command == MenuCommands.markAll) {
			boolean[] flags = new boolean[fileList.size()];
			for (int i1 = 0; i1 < fileList.size(); i1++)
				flags[i1] = true;

			fileList.setSelectedFlags(flags);
			return;

		} else if (command == MenuCommands.cancel) {
			selectMode = false;
			showScreen(15);
			return;

		} else if (command == MenuCommands.open) {
			Vector vector = new Vector();
			for (int l1 = 0; l1 < fileList.size(); l1++) {
				if (fileList.isSelected(l1)) {
					String s2 = fileList.getString(l1);
					if (!s2.endsWith("/") && !s2.equals("..")) {
						vector.addElement(currentDir + s2);
					}
				}
			}
			String[] paths = new String[vector.size()];
			vector.copyInto(paths);
			selectMode = false;
			// the plain list comes back, also when no file was marked
			showScreen(15);
			// The list is rebuilt before the batch thread starts; an empty path array is still
			// passed on.
			startBatch(paths);
			return;

		} else if (command == MenuCommands.copy) {
			if (selectMode) {
				// The marked paths are taken before cancel rebuilds the list and loses the marks.
				clipboardItems = selectedFiles();
				commandAction(MenuCommands.cancel, fileList);
			} else if (!currentName().equals("..")) {
				clipboardPath = currentDir + currentName();
				clipboardItems = null;
			}
			// fileList is read after cancel may have replaced it, so the alert returns to the
			// current list.
			midlet.display.setCurrent(new Alert("提示：", "所选内容已增加到粘贴板!", null, AlertType.INFO), fileList);
			return;

		} else if (command == MenuCommands.newItem) {
			if (fileList.getSelectedIndex() >= 0)
				showScreen(16);
			return;

		} else if (command == MenuCommands.rename) {
			if (fileList.getSelectedIndex() >= 0)
				showScreen(17);
			return;

		}else if(command == MenuCommands.saveHere) {
			if (fileList.getSelectedIndex() >= 0)
				showScreen(19);
			return;

		} else if (command == MenuCommands.attributes) {
			showScreen(22);
			return;

		} else if (command == MenuCommands.settings) {
			showScreen(18);
			return;

		} else if (command == MenuCommands.backAlt) {
			changeDirectory("..");
			showScreen(15);
			return;

		} else if (command == MenuCommands.exit) {
			selectMode = false;
			creatingFolder = false;
			showScreen(0);
		}
	}

	/**
	 * On the other-settings form, the inline-array check box switches the items-per-line field
	 * between read-only and numeric.
	 */
	public final void itemStateChanged(Item item) {
		switch (state) {
		default:
			return;

		case 12: // '\f'
			if (item == secondGroup)
				if (secondGroup.isSelected(2))
					columnsField.setConstraints(131072);
				else
				columnsField.setConstraints(2);
			break;
		}
	}

	/**
	 * Fills a new list for currentDir: the roots when currentDir is "/", else ".." first, then
	 * folders, then files, each group ordered by case-insensitive comparison as entries arrive.
	 * Files are left out while picking a folder. On an I/O error the list keeps what was added so
	 * far.
	 */
	private void loadDirectory(int i) {
		fileList = new FileList(currentDir.equals("/") ? "ScriptEditor" : currentDir, i);
		try {
			fileList.deleteAll();
			if ("/".equals(currentDir)) {
				fileEnumeration = FileSystemRegistry.listRoots();
				while (fileEnumeration.hasMoreElements()) {
					String s = (String) fileEnumeration.nextElement();
					fileList.append(s, iconFor(s));
				}

			} else {
				FileConnection fileconnection = (FileConnection) Connector.open("file:///"+currentDir, 1);
				// Mode 1 is READ; with hidden entries on, list("*", true) includes hidden ones
				// too.
				fileEnumeration = RecordStoreHelper.showHidden ? fileconnection.list("*", true) : fileconnection.list();
				fileconnection.close();
				fileList.append("..", iconFor(".."));
				// folders are kept sorted after "..", files sorted after the folders
				int j = 0;
				while (fileEnumeration.hasMoreElements()) {
					String name = (String) fileEnumeration.nextElement();
					if (name.endsWith("/")) {
						j++;
						for (int k = 0; k < j; k++)
							if (name.toLowerCase().compareTo(fileList.getString(k).toLowerCase()) <= 0) {
								if (k != 0) {
									fileList.insert(k, name, iconFor(name));
									break;
								}
								if (j == 1) {
									fileList.insert(1, name, iconFor(name));
									break;
								}

							} else {
								if (k != j - 1)
									continue;
								fileList.insert(j, name, iconFor(name));
								break;
							}

					} else if (!creatingFolder) {
						// A file goes before the first later row that compares equal or greater,
						// or is appended when none does or no file row exists yet.
						for (int l = j; l < fileList.size(); l++)
							if (name.toLowerCase().compareTo(fileList.getString(l).toLowerCase()) <= 0) {
								if (l != j) {
									fileList.insert(l, name, iconFor(name));
									break;
								}
								if (j == fileList.size() - 1) {
									fileList.append(name, iconFor(name));
									break;
								}

							} else {
								if (l != fileList.size() - 1)
									continue;
								fileList.append(name, iconFor(name));
								break;
							}

					}
				}
			}
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * Moves currentDir into s, which is a root, a folder name ending in '/', or "..". Going up
	 * from "e:/a/b/" searches for '/' before the last character and gives "e:/a/"; going up from
	 * "e:/" finds none and gives "/".
	 */
	private void changeDirectory(String s) {
		if (currentDir.equals("/") && !s.equals("..")) {
			currentDir = s;
		} else if (s.equals("..")) {
			int i = currentDir.lastIndexOf('/', currentDir.length() - 2);
			if (i != -1)
				currentDir = currentDir.substring(0, i + 1);
			else
				currentDir = "/";
		} else {
			currentDir = currentDir+s;
		}
		RecordStoreHelper.currentDir = currentDir;
	}

	private void showWarning(String s) {
		warningAlert = new Alert("提示:", s, null, AlertType.WARNING);
		// -2 is Alert.FOREVER: the alert stays until confirm or back is chosen.
		warningAlert.setTimeout(-2);
		warningAlert.addCommand(MenuCommands.confirm);
		warningAlert.addCommand(MenuCommands.back);
		warningAlert.setCommandListener(this);
		midlet.display.setCurrent(warningAlert);
	}

	/**
	 * Returns whether the device can encode with charset s, tested by encoding a sample string; if
	 * not, an error alert asks for another encoding.
	 */
	private boolean checkEncoding(String s) {
		try{
			"中国".getBytes(s);
			return true;
		}catch(Exception e){
			midlet.display.setCurrent(new Alert("提示：", "您的设备可能不支持"+s+"编码,请试试UTF-8编码!", null, AlertType.ERROR));
			return false;
		}
	}

	private void createAsync(String path, boolean isFile) {
		(new Thread(new FileActionTask(this, isFile, path))).start();
	}

	/**
	 * Copies the single entry in clipboardPath into currentDir under its last name, then empties
	 * clipboardPath so one paste uses it once.
	 */
	private synchronized void pasteClipboard() {
		if (clipboardPath.endsWith("/")) {
			// For "e:/a/b/" the name is taken after the '/' before "b/", so the copy goes to
			// currentDir + "b/".
			String target = currentDir+clipboardPath.substring(clipboardPath.substring(0, clipboardPath.length() - 1).lastIndexOf('/') + 1);
			// Pasting into the folder it came from would give the same path, so a prefixed name is
			// used.
			if (clipboardPath.equals(target))
				target = currentDir+"复件-" + clipboardPath.substring(clipboardPath.substring(0, clipboardPath.length() - 1).lastIndexOf('/')+ 1);
			// A folder is not copied into itself or a folder inside it, where the copy never ends.
			if (!currentDir.startsWith(clipboardPath))
				FileOps.copyDirectory(clipboardPath, target);
		} else if (clipboardPath.length() > 0 && !clipboardPath.equals("..")) {
			String target = currentDir+clipboardPath.substring(clipboardPath.lastIndexOf('/') + 1);
			// Same rule for files: in their own folder they get a prefixed name.
			if (clipboardPath.equals(target))
				target = currentDir+"副本-" + clipboardPath.substring(clipboardPath.lastIndexOf('/') + 1);
			FileOps.copyFile(clipboardPath, target);
		}
		clipboardPath = "";
	}

	private void renameAsync(String from, String to) {
		(new Thread(new RenameTask(this, from, to))).start();
	}

	/**
	 * Deletes the folder or file at full path s; a trailing '/' marks a folder.
	 */
	private synchronized void deleteEntry(String s) {
		if (s.endsWith("/")) {
			FileOps.deleteDirectory(s);
		} else {
			FileOps.deleteFile(s);
		}
	}

	/**
	 * Chooses a list icon by lower-cased name: "..", the root names "c:/" and "e:/", other
	 * folders, .java, .htm or .html, and any other file. A missing resource gives a blank 16x16
	 * image.
	 */
	public static Image iconFor(String s) {
		String s1 = s.toLowerCase();
		try {
			if (s1.equals("..")) {
				return Image.createImage("/res/back.png");
			} else if (s1.equals("template")) {
				return Image.createImage("/res/template.png");
			} else if (s1.endsWith("/")) {
				if (s1.equals("c:/")) {
					return Image.createImage("/res/disk.png");
				} else if (s1.equals("e:/")) {
					return Image.createImage("/res/drive.png");
				} else {
					return Image.createImage("/res/dir.png");
				}
			} else if (s1.endsWith(".java")) {
				return Image.createImage("/res/java.png");
			} else if (s1.endsWith(".htm") || s1.endsWith(".html")) {
				return Image.createImage("/res/html.png");
			} else {
				return Image.createImage("/res/file.png");
			}
		} catch (IOException e) {
			return Image.createImage(16, 16);
		}
	}

	/**
	 * Reads resource s, decompresses it and decodes it with the first charset; if that fails the
	 * raw bytes are decoded with the platform default, and any read failure returns "".
	 */
	private String readCompressedResource(String s) {
		String text = "";
		byte[] data;
		InputStream inputstream;
		try {
			inputstream = getClass().getResourceAsStream(s);
			data = new byte[inputstream.available()];
			inputstream.read(data);
			inputstream.close();
			try {
				text = new String(StringUtil.decompress(data), RecordStoreHelper.charsetNames[0]);
			} catch (Exception e) {
				text = new String(data);
			}
		} catch (Exception e) {
		}
		return text;
	}

	/**
	 * Reads resource s as text with the first charset, falling back to the platform default; any
	 * read failure returns "".
	 */
	public final String readResource(String s) {
		String text = "";
		byte[] data;
		InputStream inputstream;
		try {
			inputstream = getClass().getResourceAsStream(s);
			data = new byte[inputstream.available()];
			inputstream.read(data);
			inputstream.close();
			try {
				text = new String(data, RecordStoreHelper.charsetNames[0]);
			} catch (Exception e) {
				text = new String(data);
			}
		} catch (Exception e) {
		}
		return text;
	}

	/**
	 * Full paths of marked rows, skipping ".."; folders keep their trailing '/'.
	 */
	private String[] selectedFiles() {
		Vector vector = new Vector();
		for (int i = 0; i < fileList.size(); i++)
			if (fileList.isSelected(i)) {
				String s = fileList.getString(i);
				if (!s.equals(".."))
					vector.addElement(currentDir+s);
			}

		String[] paths = new String[vector.size()];
		vector.copyInto(paths);
		return paths;
	}

	/**
	 * The only item command is browse on the system path field, which opens the browser to pick a
	 * folder.
	 */
	public final void commandAction(Command command, Item item) {
		if (command == MenuCommands.browse) {
			creatingFolder = true;
			showScreen(15);
		}
	}

	public final void startBatch(String[] paths) {
		(new Thread(new BatchTask(this, paths))).start();
	}

	/**
	 * Opens the file at full path s in a new editor unless isFileOpen reports it open already,
	 * then returns to the editor. Read encoding 0 is decoded by StringUtil.decode as UTF-8, any
	 * other through the platform charset.
	 */
	private synchronized void openFile(String s) {
		if(!editorScreen.isFileOpen(s)){
			FileConnection fileconnection = null;
			InputStream inputstream = null;
			try {
				fileconnection = (FileConnection) Connector.open("file:///"+s);
				inputstream = fileconnection.openInputStream();
				// The whole file is read into one array sized by available().
				byte[] data = new byte[inputstream.available()];
				inputstream.read(data);
				editorScreen.addEditor(new TextEditor(s, RecordStoreHelper.readEncoding==0 ? StringUtil.decode(data, "UTF-8") : new String(data, RecordStoreHelper.charsetNames[RecordStoreHelper.readEncoding]), EditorCanvas.editorWidth));
				inputstream.close();
				fileconnection.close();
				if(inputstream!=null && editorScreen.getEditorCount()!=0)
					editorScreen.showEditor(editorScreen.getCurrentIndex());
			} catch (IOException ioexception) {
				editorScreen.showMessage(ioexception.toString(),2000);
			} catch (OutOfMemoryError oute) {
				editorScreen.showMessage(oute.toString(),2000);
			}
		}else{
			editorScreen.showEditor(editorScreen.getCurrentIndex());
		}
		showScreen(0);
		System.gc();
	}

	/**
	 * The editor is shown before the save thread starts, and the thread receives the editor
	 * indexes and the target path (null keeps each editor's own path).
	 */
	private void saveAsync(int[] indexes, String path) {
		showScreen(0);
		(new Thread(new DelayedBatchTask(this, indexes, path))).start();
	}

	/**
	 * Writes editor i to s, or to the editor's own name when s is null, in the save encoding after
	 * checking it is supported.
	 */
	private synchronized void saveFile(int i, String s) {
		if(checkEncoding(RecordStoreHelper.charsetNames[RecordStoreHelper.saveEncoding])){
			FileConnection fileconnection = null;
			OutputStream outputstream = null;
			String path = s == null ? editorScreen.getEditor(i).name : s;
			try {
				fileconnection = (FileConnection) Connector.open("file:///"+path);
				if (fileconnection.exists()) {
					// With backups on, an older .bak is removed, the file is renamed to name.bak,
					// and the path is opened again, since after rename the connection refers to
					// the renamed file.
					if (RecordStoreHelper.keepBackup) {
						FileConnection backupFile = (FileConnection) Connector.open("file:///" + path + ".bak");
						if (backupFile.exists())
							backupFile.delete();
						backupFile.close();
						fileconnection.rename(path.substring(path.lastIndexOf('/') + 1, path.length()) + ".bak");
						fileconnection.close();
						fileconnection = (FileConnection) Connector.open("file:///"+path);
					} else {
						fileconnection.delete();
					}
					// A new empty file is created in place of the old one before writing.
					fileconnection.create();
				} else {
					fileconnection.create();
				}
				outputstream = fileconnection.openOutputStream();
				editorScreen.showMessage("正在保存: "+editorScreen.getTitle(i), -1);
				// The text is encoded in one piece, so a UTF-16 file gets one byte-order mark.
				StringBuffer text = new StringBuffer();
				for (int j = 0; j < editorScreen.getEditor(i).lines.size(); j++) {
					text.append(editorScreen.getEditor(i).lines.elementAt(j).toString());
					// Lines are joined with "\r\n" and no break follows the last line.
					text.append(j < editorScreen.getEditor(i).lines.size() - 1 ? "\r\n" : "");
				}
				// Save encoding 0 uses StringUtil.toUtf8Bytes; others use the platform encoder for
				// that charset name.
				outputstream.write(RecordStoreHelper.saveEncoding==0 ? StringUtil.toUtf8Bytes(text.toString()) : text.toString().getBytes(RecordStoreHelper.charsetNames[RecordStoreHelper.saveEncoding]));
				outputstream.flush();
				outputstream.close();
				fileconnection.close();
			} catch (Exception e) {
				outputstream = null;
				editorScreen.showMessage(e.toString(), 2000);
			}
			// Success is shown only when the whole text was written.
			if (outputstream != null)
				editorScreen.showMessage("保存成功！", 2000);
			System.gc();
		}
	}

	/**
	 * These static wrappers let other classes of the package reach the private methods; openFile
	 * and saveFile stay synchronized when called this way.
	 */
	static void refreshTemplatesFor(FileBrowser filebrowser) {
		filebrowser.refreshTemplates();
	}

	static void openFileFor(FileBrowser filebrowser, String s) {
		filebrowser.openFile(s);
	}

	static void saveFileFor(FileBrowser filebrowser, int i, String s) {
		filebrowser.saveFile(i, s);
	}

}
