/**
 * Colour scheme of the editor and its lists: one field per colour, in the order of names.
 * apply copies a scheme, one int per name, into the fields and makes the night mask anew.
 */
public final class Colors {

	public static int editorBackground;
	public static int editorText;
	public static int caretColor;
	public static int selectionColor;
	public static int lineNumberBackground;
	public static int lineNumberText;
	public static int keywordColor;
	public static int stringColor;
	public static int commentColor;
	public static int titleBackground;
	public static int titleText;
	public static int softkeyBackground;
	public static int softkeyText;
	public static int listBackground;
	public static int listText;
	public static int listHighlight;
	public static int scrollTrack;
	public static int scrollThumb;
	public static int menuBorder;
	public static int menuBackground;
	public static int menuHighlight;
	public static int menuText;
	public static int menuActiveBorder;
	public static int menuActiveBackground;
	public static int menuActiveSelection;
	public static int menuSelection;
	public static int menuActiveText;
	/**
	 * Its alpha comes from RecordStoreHelper.maskAlpha in the top byte: alpha 0x80 with 0x000000
	 * gives the mask pixel 0x80000000.
	 */
	public static int maskColor;

	/**
	 * 28 labels; a name's index is its colour's index in defaults, in every scheme and in apply.
	 */
	public static String[] names = {"编辑背景", "编辑文字", "光标", "选中背景", "行号背景", "行号文字",
			"关键字", "字符串", "注释", "标题背景", "标题文字", "按键栏背景", "按键栏文字", "列表背景",
			"列表文字", "列表高亮", "滚动条", "滚动块", "菜单边框", "菜单背景", "菜单高亮", "菜单文字",
			"活动菜单边框", "活动菜单背景", "活动菜单选中", "菜单选中", "活动菜单文字", "夜间蒙板"};

	/**
	 * Colours are 0xRRGGBB with no alpha byte, one per name.
	 */
	public static int[] defaults = {0xFFFFFF, 0x000000, 0x0000FF, 0xB0C8F0, 0xE8E8E8, 0x808080,
			0x7F0055, 0x2A00FF, 0x3F7F5F, 0x2050A0, 0xFFFFFF, 0x2050A0, 0xFFFFFF, 0xFFFFFF,
			0x000000, 0xB0C8F0, 0xD0D0D0, 0x606060, 0x808080, 0xF0F0F0, 0xB0C8F0, 0x000000,
			0x2050A0, 0xFFFFFF, 0x2050A0, 0xD0D0D0, 0x000000, 0x000000};

	// The first custom scheme; RecordStoreHelper.preferredColors edits it in place, so it is a copy.
	public static int[] defaultPreferredColors = {0x1E1E1E, 0xD4D4D4, 0xFFFFFF, 0x264F78, 0x252526,
			0x858585, 0x569CD6, 0xCE9178, 0x6A9955, 0x333333, 0xFFFFFF, 0x333333, 0xFFFFFF, 0x1E1E1E,
			0xD4D4D4, 0x264F78, 0x3C3C3C, 0x9E9E9E, 0x808080, 0x252526, 0x264F78, 0xD4D4D4,
			0x007ACC, 0x2D2D30, 0x094771, 0x3C3C3C, 0xFFFFFF, 0x000000};

	/**
	 * scheme needs at least 28 ints in the order of names; a shorter array throws
	 * ArrayIndexOutOfBoundsException after some fields have already changed.
	 */
	public static void apply(int[] scheme) {
		editorBackground = scheme[0];
		editorText = scheme[1];
		caretColor = scheme[2];
		selectionColor = scheme[3];
		lineNumberBackground = scheme[4];
		lineNumberText = scheme[5];
		keywordColor = scheme[6];
		stringColor = scheme[7];
		commentColor = scheme[8];
		titleBackground = scheme[9];
		titleText = scheme[10];
		softkeyBackground = scheme[11];
		softkeyText = scheme[12];
		listBackground = scheme[13];
		listText = scheme[14];
		listHighlight = scheme[15];
		scrollTrack = scheme[16];
		scrollThumb = scheme[17];
		menuBorder = scheme[18];
		menuBackground = scheme[19];
		menuHighlight = scheme[20];
		menuText = scheme[21];
		menuActiveBorder = scheme[22];
		menuActiveBackground = scheme[23];
		menuActiveSelection = scheme[24];
		menuSelection = scheme[25];
		menuActiveText = scheme[26];
		maskColor = scheme[27];
		// The night mask takes the new colour at once; the editor makes the first one.
		if (EditorCanvas.maskImage != null)
			EditorCanvas.maskImage = EditorCanvas.createMask(EditorCanvas.screenWidth, EditorCanvas.screenHeight, RecordStoreHelper.maskAlpha << 24 | maskColor);
	}
}
