/*
 * Keeps text as a Vector of line strings with a caret at col on row getRow() = topRow + relRow,
 * where topRow is the first visible row and relRow is the offset inside a window of visibleRows.
 * Editing and movement keep relRow inside that window, mostly through setCaret. A selection runs
 * from an anchor set by startSelection to the caret, and updateSelectionRange orders the two ends
 * before selected text is read or deleted.
 */
import java.util.Vector;

public class TextEditor {
	private int visibleRows;

	public Vector lines;
	public boolean selecting;
	public int col;
	public int relRow;
	public int unusedC;
	public int topRow;
	private int anchorCol;
	private int anchorRow;
	public int selStartCol;
	public int selStartRow;
	public int selEndCol;
	public int selEndRow;
	public String name;

	public TextEditor() {
	}

	public TextEditor(String fileName, String content, int visibleRowCount) {
		this.selecting = false;
		this.name = fileName;
		this.visibleRows = visibleRowCount;
		this.lines = new Vector();
		if (content != null) {
			// Only \n separates lines; each line then has tabs turned into single spaces and every
			// \r removed, so CRLF text ends up as plain lines.
			String[] rows = StringUtil.split(content, "\n");
			for (int i = 0; i < rows.length; i++) {
				// Rows over 2000 chars become several lines of at most 2000; a 4500-char row gives
				// pieces 0–2000, 2000–4000 and 4000–4500.
				if (rows[i].length() > 2000) {
					int segment = 0;
					while (segment * 2000 < rows[i].length()) {
						String piece = rows[i].substring(
								segment * 2000,
								(segment + 1) * 2000 > rows[i].length() ? rows[i]
										.length() : (segment + 1) * 2000)
								.replace('\t', ' ');
						this.lines.addElement(
								StringUtil.removeChar(piece, '\r'));
						segment++;
					}
				} else {
					this.lines.addElement(
							StringUtil.removeChar(rows[i].replace('\t', ' '),
									'\r'));
				}
			}
		}
		this.topRow = 0;
		this.unusedC = 0;
		this.relRow = 0;
		this.col = 0;
	}

	/**
	 * Move codes by effect: 2 right, 3 down, 0 left, 1 up. After each move the column is clamped
	 * to the length of the line reached.
	 */
	public final void moveCursor(int moveCode) {
		switch (moveCode) {
		case 2:
			if (this.col < this.lines.elementAt(this.getRow()).toString()
					.length()) {
				this.col++;
				break;
			}
			// At the end of a line that has a next line, col is reset and control falls into case
			// 3, so the caret lands at the start of the next line.
			if (this.lines.size() > this.getRow() + 1
					&& this.getRow() < this.lines.size()) {
				this.col = 0;
			}
		case 3:
			if (this.getRow() < this.lines.size() - 1) {
				this.relRow++;
				if (this.relRow == this.visibleRows) {
					this.relRow = this.visibleRows - 1;
					this.topRow++;
				}
				if (this.col > this.lines.elementAt(this.getRow()).toString()
						.length()) {
					this.col = this.lines.elementAt(this.getRow()).toString()
							.length();
				}
			}
			break;
		case 0:
			if (this.col > 0) {
				this.col--;
				break;
			}
			// At column 0, col takes the previous line's length and control falls into case 1, so
			// the caret lands at the end of the previous line.
			if (this.getRow() > 0) {
				this.col = this.lines.elementAt(this.getRow() - 1).toString()
						.length();
			}
		case 1:
			if (this.getRow() > 0) {
				this.relRow--;
				if (this.relRow < 0 && this.topRow > 0) {
					this.relRow = 0;
					this.topRow--;
				}
				if (this.col > this.lines.elementAt(this.getRow()).toString()
						.length()) {
					this.col = this.lines.elementAt(this.getRow()).toString()
							.length();
				}
			}
		}
	}

	public final void insertText(String text) {
		try {
			String[] textRows = StringUtil.split(text, "\n");
			if (this.selecting) {
				this.deleteBackward();
			}
			// At column 0, the old line is kept in buffer and appended to the last inserted row;
			// inserting "a\nb" before "xy" gives lines "a" and "bxy", with the caret at column 1.
			if (this.col == 0) {
				if (textRows.length > 1) {
					String buffer = this.lines.elementAt(this.getRow())
							.toString();
					this.lines.setElementAt(textRows[0], this.getRow());
					for (int i = 1; i < textRows.length - 1; i++) {
						this.relRow++;
						this.lines.insertElementAt(textRows[i], this.getRow());
					}
					this.relRow++;
					this.lines.insertElementAt(textRows[textRows.length - 1]
							+ buffer, this.getRow());
				} else {
					this.lines.setElementAt(textRows[0]
							+ this.lines.elementAt(this.getRow()).toString(),
							this.getRow());
				}
				// relRow can pass the window while rows are inserted; setCaret then scrolls so the
				// last inserted row becomes the bottom visible row.
				this.setCaret(textRows[textRows.length - 1].length(),
						this.getRow());
			} else if (this.col == this.lines.elementAt(this.getRow())
					.toString().length()) {
				this.lines.setElementAt((this.lines.elementAt(this.getRow())
						.toString() + textRows[0]), this.getRow());
				if (textRows.length > 1) {
					for (int i = 1; i < textRows.length; i++) {
						this.relRow++;
						this.lines.insertElementAt(textRows[i], this.getRow());
					}
				}
				this.setCaret(this.lines.elementAt(this.getRow()).toString()
						.length(), this.getRow());
			} else {
				// In mid-line, the line is cut at col: the head takes the first text row and the
				// tail follows the last one. "abcd" at col 2 with "1\n2" gives "ab1" and "2cd",
				// caret at column 1.
				String orig = this.lines.elementAt(this.getRow()).toString();
				if (textRows.length > 1) {
					this.lines.setElementAt((orig.substring(0, this.col) + textRows[0]),
							this.getRow());
					for (int i = 1; i < textRows.length - 1; i++) {
						this.relRow++;
						this.lines.insertElementAt(textRows[i], this.getRow());
					}
					this.relRow++;
					this.lines.insertElementAt(textRows[textRows.length - 1]
							+ orig.substring(this.col), this.getRow());
					this.setCaret(textRows[textRows.length - 1].length(),
							this.getRow());
				} else {
					this.lines.setElementAt(orig.substring(0, this.col)
							+ textRows[0] + orig.substring(this.col),
							this.getRow());
					this.setCaret(
							orig.substring(0, this.col).length()
									+ textRows[0].length(), this.getRow());
				}
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * With a selection, removes the ordered range and moves the caret to its start. Otherwise it
	 * deletes the char before the caret, or at column 0 joins the line onto the previous one; at
	 * row 0, column 0 nothing happens.
	 */
	public final void deleteBackward() {
		if (this.selecting) {
			this.updateSelectionRange();
			this.setCaret(this.selStartCol, this.selStartRow);
			// Rows are removed inside this loop, so each removal lowers selEndRow and steps i back
			// to keep both pointing at the same remaining rows.
			for (int i = this.selStartRow; i <= this.selEndRow; i++) {
				if (this.selStartRow == this.selEndRow) {
					this.lines.setElementAt(this.lines
							.elementAt(this.selStartRow)
							.toString()
							.substring(0, this.selStartCol)
							+ this.lines.elementAt(this.selStartRow)
									.toString().substring(this.selEndCol),
							this.selStartRow);
				} else if (i == this.selStartRow) {
					if (this.selStartCol != 0) {
						this.lines.setElementAt(
								this.lines.elementAt(i).toString()
										.substring(0, this.selStartCol), i);
					} else {
						this.lines.removeElementAt(i);
						this.selEndRow--;
						i--;
					}
				} else if (i == this.selEndRow) {
					if (this.selEndCol != this.lines.elementAt(i).toString()
							.length()) {
						// the rest of the end row joins the head kept on the start row
						this.lines.setElementAt(
								this.lines.elementAt(this.selStartRow).toString()
										+ this.lines.elementAt(i).toString()
										.substring(this.selEndCol), this.selStartRow);
						this.lines.removeElementAt(i);
					} else {
						this.lines.removeElementAt(i);
						this.selEndRow--;
						i--;
					}
				} else {
					this.lines.removeElementAt(i);
					this.selEndRow--;
					i--;
				}
			}
			this.selecting = false;
		} else if (this.col != 0 || this.getRow() != 0) {
			if (this.col > 0) {
				this.lines
						.setElementAt(StringUtil.deleteCharAt(this.lines
								.elementAt(this.getRow()).toString(), --this.col),
								this.getRow());
			} else {
				// The caret moves up to the end of the previous line, that line absorbs the
				// current one, and the window scrolls up if relRow left it. A caret at the start
				// of "cd" below "ab" gives "abcd" with col 2.
				this.relRow--;
				this.col = this.lines.elementAt(this.getRow()).toString()
						.length();
				this.lines.setElementAt(this.lines.elementAt(this.getRow())
						.toString()
						+ this.lines.elementAt(this.getRow() + 1).toString(),
						this.getRow());
				this.lines.removeElementAt(this.getRow() + 1);
				if (this.relRow < 0 && this.topRow > 0) {
					this.relRow = 0;
					this.topRow--;
				}
			}
		}
	}

	/**
	 * Joins the selected parts of each row with \n, or returns an empty string without a
	 * selection; from (col 1, row 0) to (col 2, row 1) over "abc","def" it gives "bc\nde".
	 */
	public final String getSelectedText() {
		String result = "";
		if (this.selecting) {
			this.updateSelectionRange();
			if (this.selStartRow == this.selEndRow) {
				result = this.lines.elementAt(this.selStartRow).toString()
						.substring(this.selStartCol, this.selEndCol);
			} else {
				for (int i = this.selStartRow; i <= this.selEndRow; i++) {
					if (i == this.selStartRow) {
						result = result
								+ this.lines.elementAt(i).toString()
										.substring(this.selStartCol) + "\n";
					} else if (i == this.selEndRow) {
						result = result
								+ this.lines.elementAt(i).toString()
										.substring(0, this.selEndCol);
					} else {
						result = result + this.lines.elementAt(i).toString()
								+ "\n";
					}
				}
			}
		}
		return result;
	}

	public final String cutSelection() {
		String result = "";
		if (this.selecting) {
			result = this.getSelectedText();
			this.deleteBackward();
		}
		return result;
	}

	/**
	 * Counts each earlier line's length plus one for its newline, then adds col; lines "ab","cde"
	 * with the caret at row 1, col 2 give 3 + 2 = 5.
	 */
	public final int getCaretOffset() {
		int offset = 0;
		for (int i = 0; i < this.lines.size(); i++) {
			if (i < this.getRow()) {
				offset += this.lines.elementAt(i).toString().length() + 1;
			}
			if (i == this.getRow()) {
				offset += this.col;
				break;
			}
		}
		return offset;
	}

	/**
	 * Finds the first line whose running length, newlines included, exceeds offset. Offset 5 over
	 * "ab","cde" gives totals 3 then 7, so row 1 and col 4 - (7 - 5) = 2. An offset at or past the
	 * end leaves row 0, col 0.
	 */
	public final void moveCaretToOffset(int offset) {
		int targetRow = 0;
		int targetCol = 0;
		int total = 0;
		for (int i = 0; i < this.lines.size(); i++) {
			total += this.lines.elementAt(i).toString().length() + 1;
			if (total > offset) {
				targetRow = i;
				targetCol = this.lines.elementAt(i).toString().length() + 1
						- (total - offset);
				break;
			}
		}
		this.setCaret(targetCol, targetRow);
	}

	public final int getCursorRow(int unused) {
		return this.getRow();
	}

	/**
	 * col is stored without clamping, and the window scrolls only when newRow is outside it. With
	 * visibleRows 10, topRow 0 and newRow 15, topRow becomes 6 and relRow 9.
	 */
	public final void setCaret(int newCol, int newRow) {
		this.col = newCol;
		if (newRow < this.topRow) {
			this.relRow = 0;
			this.topRow = newRow;
			return;
		}
		if (newRow > this.topRow + this.visibleRows - 1) {
			this.relRow = this.visibleRows - 1;
			this.topRow = newRow - this.visibleRows + 1;
			return;
		}
		this.relRow = newRow - this.topRow;
	}

	public final int getRow() {
		return this.relRow + this.topRow;
	}

	public final void startSelection() {
		this.selecting = true;
		this.anchorCol = this.col;
		this.anchorRow = this.getRow();
	}

	/**
	 * Orders anchor and caret by column on one row, and by row otherwise, with the earlier row
	 * keeping its own column. An anchor at (col 5, row 3) and caret at (col 2, row 1) give start
	 * (2, 1) and end (5, 3).
	 */
	public final void updateSelectionRange() {
		if (this.anchorRow == this.getRow()) {
			this.selStartCol = this.anchorCol < this.col ? this.anchorCol
					: this.col;
			this.selEndCol = this.anchorCol < this.col ? this.col
					: this.anchorCol;
			this.selStartRow = this.getRow();
			this.selEndRow = this.getRow();
		} else {
			this.selStartCol = this.anchorRow < this.getRow() ? this.anchorCol
					: this.col;
			this.selEndCol = this.anchorRow < this.getRow() ? this.col
					: this.anchorCol;
			this.selStartRow = this.anchorRow < this.getRow() ? this.anchorRow
					: this.getRow();
			this.selEndRow = this.anchorRow < this.getRow() ? this.getRow()
					: this.anchorRow;
		}
	}

	public final void setVisibleRows(int rows) {
		this.visibleRows = rows;
		this.setCaret(this.col, this.getRow());
	}

	public static int charToDigit(int c) {
		switch (c) {
		case '0':
			return 0;
		case '1':
			return 1;
		case '2':
			return 2;
		case '3':
			return 3;
		case '4':
			return 4;
		case '5':
			return 5;
		case '6':
			return 6;
		case '7':
			return 7;
		case '8':
			return 8;
		case '9':
			return 9;
		default:
			return c;
		}
	}
}
