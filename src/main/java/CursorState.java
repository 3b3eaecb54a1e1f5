/**
 * Plain holder of caret, scroll and mark values; the constructor zeroes every int except markLine,
 * which starts at -1.
 */
final class CursorState {
	int scrollX;
	int scrollY;
	int caretCol;
	int caretRow;
	int pendingCount;
	int markLine;
	boolean dirty;
	boolean visible;

	public CursorState(EditorCanvas editorCanvas) {
		this.pendingCount = 0;
		this.caretRow = 0;
		this.caretCol = 0;
		this.scrollY = 0;
		this.scrollX = 0;
		this.markLine = -1;
		this.visible = false;
		this.dirty = false;
	}
}
