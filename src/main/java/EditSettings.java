/*
 * EditSettings — per-file editor preferences.
 *
 * Defaults are loaded from RecordStoreHelper in initialize().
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
		this.initialize();
	}

	// reset all values to the defaults held by RecordStoreHelper
	public final void initialize() {
		// tabWidth and lineSpacing take their defaults from the retryCount and timeout fields of
		// RecordStoreHelper.
		this.fillChar = ' ';
		this.tabWidth = RecordStoreHelper.retryCount;
		this.scrollTop = 0;
		this.wrapText = RecordStoreHelper.wrapDefault;
		this.showLines = RecordStoreHelper.showLinesDefault;
		this.autoIndent = RecordStoreHelper.autoIndentDefault;
		this.lineSpacing = RecordStoreHelper.timeout;
	}
}
