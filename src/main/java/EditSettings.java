/*
 * EditSettings — the options of the code formatter.
 *
 * Defaults are loaded from RecordStoreHelper in applySettings().
 */
public final class EditSettings {
	
	public char fillChar;
	
	public int tabWidth;
	
	public int startIndent;
	
	public boolean keepBlankLines;
	
	public boolean breakAfterComma;
	
	public boolean inlineArrays;
	
	public int arrayItemsPerLine;

	public EditSettings() {
		this.applySettings();
	}

	// reset all values to the defaults held by RecordStoreHelper
	public final void applySettings() {
		this.fillChar = ' ';
		this.tabWidth = RecordStoreHelper.indentSize;
		this.startIndent = 0;
		this.keepBlankLines = RecordStoreHelper.keepBlankLines;
		this.breakAfterComma = RecordStoreHelper.breakAfterComma;
		this.inlineArrays = RecordStoreHelper.inlineArrays;
		this.arrayItemsPerLine = RecordStoreHelper.arrayItemsPerLine;
	}
}
