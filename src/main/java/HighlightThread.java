import java.util.Vector;

// syntax-highlight scanner thread
final class HighlightThread extends Thread {
	private EditorCanvas owner;

	public HighlightThread(EditorCanvas canvas) {
		this.owner = canvas;
	}

	/**
	 * Finds line ranges covered by multi-line blocks using the open and close markers in
	 * markers(owner)[2]. The shared blockRanges is republished after each range so painting sees
	 * partial results, and the scan stops early when requested.
	 */
	public final void run() {
		Vector ranges = new Vector();
		int startLine = -1;
		int maxLen = 0;
		int i = 0;
		while (i < this.owner.currentEditor.lines.size() && !EditorCanvas.isScanStopped(this.owner)) {
			String line = this.owner.currentEditor.lines.elementAt(i).toString();
			if (startLine == -1) {
				int pos = maxLen;
				while (pos < line.length()) {
					int quoteStart = line.indexOf(EditorCanvas.markers(this.owner)[2][0], pos);
					if (quoteStart < 0) {
						maxLen = 0;
						break;
					}
					// If a quote opening lies inside a closed marker pair earlier on the line,
					// skip past it.
					int len = maxLen + this.measureMarkedLength(line.substring(maxLen, quoteStart));
					maxLen = 0;
					if (len > quoteStart) {
						pos = quoteStart + 2;
						continue;
					}
					// Stop scanning the line when the opener directly follows '/'.
					if (quoteStart > 0 && len < quoteStart && line.charAt(quoteStart - 1) == '/') {
						break;
					}
					// An opener with no closer on the same line starts a block at this row.
					if (line.indexOf(EditorCanvas.markers(this.owner)[2][1], quoteStart + 2) < 0) {
						startLine = i;
						break;
					}
					pos = line.indexOf(EditorCanvas.markers(this.owner)[2][1], quoteStart + 2) + 2;
				}
			} else {
				int quoteEnd = line.indexOf(EditorCanvas.markers(this.owner)[2][1]);
				// The block ends at the first line holding the closer, or at the last line even if
				// it is never closed.
				if (quoteEnd >= 0 || i == this.owner.currentEditor.lines.size() - 1) {
					ranges.addElement(new int[] { startLine, i });
					// filled before it is published, so painting never sees empty rows
					int[][] found = new int[ranges.size()][2];
					ranges.copyInto(found);
					EditorCanvas.blockRanges = found;
					startLine = -1;
					if (quoteEnd + 2 < line.length() && i != this.owner.currentEditor.lines.size() - 1) {
						// scan the rest of the same line again
						maxLen = quoteEnd + 2;
						continue;
					}
				}
			}
			i++;
		}
		int[][] found = new int[ranges.size()][2];
		ranges.copyInto(found);
		EditorCanvas.blockRanges = found;
	}

	/**
	 * Returns the offset just past the last closed marker pair in the
	 * segment, or twice the segment length when a marker is opened and
	 * never closed.
	 *
	 * @param str the text segment
	 * @return the end offset of the last closed marker pair
	 */
	private int measureMarkedLength(String str) {
		// The length of the open marker is not added when choosing where to search for the close
		// marker.
		int i = 0;
		int total = 0;
		while (i < str.length()) {
			int open = EditorCanvas.findOpenMarker(this.owner, str, i);
			if (open < 0) {
				i++;
				continue;
			}
			int close = EditorCanvas.findCloseMarker(this.owner, str, open, i);
			if (close < 0) {
				total = str.length() << 1;
				break;
			}
			i = close + EditorCanvas.markers(this.owner)[open][1].length();
			total = i;
		}
		return total;
	}
}
