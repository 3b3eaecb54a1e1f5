/*
 * EditSettings — per-file editor preferences.
 *
 * Defaults are loaded from RecordStoreHelper in applySettings().
 */
public final class EditSettings {
	
	public char fillChar;
	
	public int tabWidth;
	
	public int scrollTop;
	
	public boolean wrapText;
	
	public boolean showLines;
	
	public boolean autoIndent;
	
	public int lineSpacing;

	public EditSettings() {
		this.applySettings();
	}

	// reset all values to the defaults held by RecordStoreHelper
	public final void applySettings() {
		// tabWidth and lineSpacing take their defaults from the retryCount and timeout fields of
		// RecordStoreHelper.
		this.fillChar = ' ';
		this.tabWidth = RecordStoreHelper.retryCount;
		this.scrollTop = 0;
		this.wrapText = RecordStoreHelper.keepBlankLines;
		this.showLines = RecordStoreHelper.breakAfterComma;
		this.autoIndent = RecordStoreHelper.inlineArrays;
		this.lineSpacing = RecordStoreHelper.timeout;
	}
}
