import java.util.Stack;
import java.util.Vector;

/**
 * Lays Java source out again for menu 13: one statement a line, braces at line ends, nesting
 * indented by tabWidth fillChars. A plain character scanner, no parser: strings, character
 * literals and comments are copied as they are, and line breaks are only ever added or taken
 * away between tokens, so text that compiled still compiles.
 */
final class TextFormatter {

	// / Token kinds
	private static final int WORD = 0;
	private static final int PUNCT = 1;
	private static final int QUOTED = 2;
	private static final int LINE_COMMENT = 3;
	private static final int BLOCK_COMMENT = 4;

	// / Brace contexts: a code block or an array initialiser
	private static final int BLOCK = 0;
	private static final int ARRAY = 1;

	private String text;
	private EditSettings options;

	// / Tokens, their kinds and the whitespace standing before each
	private String[] tokens;
	private int[] kinds;
	private String[] spaces;
	/**
	 * tokens, kinds and spaces are parallel arrays of this length.
	 */
	private int count;

	private StringBuffer out;
	private StringBuffer line;
	private int lineIndent;
	private int lines;
	/**
	 * Set once a blank line has been written, so put never writes two in a row.
	 */
	private boolean lastBlank;

	// / Pending decisions about where the next token goes
	private boolean softBreak;
	private boolean hardBreak;
	private boolean commentBreak;
	private boolean blank;
	// 1 after a block's '}', 2 after the '}' of a do body
	private int closeJoin;
	/**
	 * This is the last token that is not a comment; it starts as "" so the comparisons need no
	 * null check.
	 */
	private String prevCode;

	// / State of the current brace context, saved on the stack while an inner one is open
	private Stack stack;
	private int ctxKind;
	private int ctxBase;
	private int ctxClose;
	private boolean ctxSwitch;
	private boolean ctxDo;
	/**
	 * These fields belong to the current brace context; push saves them and pop restores them.
	 */
	private int parens;
	private boolean stmtOpen;
	private boolean header;
	private int angle;
	private boolean label;
	private int perLine;
	private boolean switchParen;

	public TextFormatter(String text, EditSettings options) {
		this.text = text;
		this.options = options;
	}

	public final String format() {
		this.tokenize();
		this.out = new StringBuffer();
		this.line = new StringBuffer();
		this.stack = new Stack();
		this.ctxKind = BLOCK;
		// At the outermost level, code and a stray '}' both sit at startIndent.
		this.ctxBase = this.options.startIndent;
		this.ctxClose = this.options.startIndent;
		this.prevCode = "";
		for (int i = 0; i < this.count; i++) {
			String t = this.tokens[i];
			int kind = this.kinds[i];
			String ws = this.spaces[i];
			int nl = newlines(ws);
			boolean comment = kind == LINE_COMMENT || kind == BLOCK_COMMENT;
			// Two line breaks in the source mean a blank line was there. It is kept, but put
			// writes at most one.
			if (nl >= 2 && this.options.keepBlankLines)
				this.blank = true;
			// first decide whether the token stays on the current line
			if (this.hardBreak || this.commentBreak && nl > 0) {
				this.endLine();
			} else if (this.softBreak) {
				if (comment && nl == 0) {
					// a comment after a statement stays on its line
				} else if (t.equals("{") && this.prevCode.equals(":")) {
					// a case label's block opens on the label's line
					this.softBreak = false;
					ws = " ";
				} else if (this.closeJoin != 0 && joins(t, this.closeJoin == 2)) {
					this.softBreak = false;
					if (kind == WORD)
						ws = " ";
				} else {
					this.endLine();
				}
			}
			this.commentBreak = false;
			if (!comment)
				this.closeJoin = 0;

			if (t.equals("{")) {
				// openBrace may use up a following '}' as well, and returns its index so the loop
				// skips it.
				i = this.openBrace(i, ws);
			} else if (t.equals("}")) {
				this.closeBrace(i, ws);
			} else {
				// A case or default counts as a label only where a statement could start in a
				// switch body.
				boolean caseLabel = this.ctxKind == BLOCK && this.ctxSwitch && !this.stmtOpen
						&& (t.equals("case") || t.equals("default"));
				this.put(t, ws, -1);
				if (kind == LINE_COMMENT) {
					this.hardBreak = true;
				} else if (kind == BLOCK_COMMENT) {
					this.commentBreak = true;
				} else if (this.ctxKind == BLOCK) {
					// In a block, any code token opens a statement, which stays open until ';', a
					// label's ':' or a '}' ends it.
					this.stmtOpen = true;
					if (caseLabel)
						this.label = true;
					this.blockToken(t, kind, ws);
				} else if (t.equals("(")) {
					this.parens++;
				} else if (t.equals(")")) {
					if (this.parens > 0)
						this.parens--;
				} else if (t.equals(",") && this.parens == 0) {
					// array initialiser: arrayItemsPerLine elements a line unless kept inline
					this.perLine++;
					if (!this.options.inlineArrays && this.perLine >= this.options.arrayItemsPerLine)
						this.softBreak = true;
				}
			}
			if (!comment)
				this.prevCode = this.tokens[i];
		}
		this.endLine();
		return this.out.toString();
	}

	// what a token does to the statement state inside a code block
	private void blockToken(String t, int kind, String ws) {
		if (t.equals("(")) {
			// This is decided at the outer '(' only, so the '{' after "switch (...)" is known to
			// open a switch body.
			if (this.parens == 0)
				this.switchParen = this.prevCode.equals("switch");
			this.parens++;
		} else if (t.equals(")")) {
			if (this.parens > 0)
				this.parens--;
		} else if (this.parens > 0) {
			// Inside parentheses, ';', ':' and ',' never end or break a statement, as in a for
			// header.
			return;
		} else if (t.equals(";")) {
			this.endStatement();
			this.softBreak = true;
		} else if (t.equals(":")) {
			// Only a case or default label's ':' ends a statement; the ':' of "?:" stays inline.
			if (this.label) {
				this.endStatement();
				this.softBreak = true;
			}
		} else if (t.equals(",")) {
			// declaration commas, not those of extends/implements/throws lists or type arguments
			if (this.options.breakAfterComma && !this.header && this.angle == 0 && !this.label)
				this.softBreak = true;
		} else if (t.equals("<")) {
			char c = this.prevCode.length() > 0 ? this.prevCode.charAt(0) : ' ';
			// A '<' counts as opening type arguments only when written directly after a word
			// starting with a capital, as in List<String>. "a < b" stays a comparison.
			if (ws.length() == 0 && c >= 'A' && c <= 'Z')
				this.angle++;
		} else if (t.equals(">")) {
			if (this.angle > 0)
				this.angle--;
		} else if (kind == WORD && this.angle == 0) {
			// After these words the commas belong to a type list and must not break the line.
			if (t.equals("throws") || t.equals("implements") || t.equals("extends"))
				this.header = true;
		}
	}

	// '{' at token i; returns the index of the last token used
	private int openBrace(int i, String ws) {
		String p = this.prevCode;
		boolean array;
		// Inside an initialiser, a '{' after '{' or ',' opens a nested one. In code, a '{' after
		// '=', ']', or an argument's '(' or ',' opens one.
		if (this.ctxKind == ARRAY)
			array = p.equals("{") || p.equals(",") || p.equals("]") || p.equals("=");
		else
			array = p.equals("=") || p.equals("]") || this.parens > 0
					&& (p.equals("(") || p.equals(","));
		if (array) {
			// "{}" stays together, and the '}' is used here.
			if (i + 1 < this.count && this.tokens[i + 1].equals("}")) {
				// an empty initialiser stays as it is
				this.put("{", ws, -1);
				this.put("}", this.spaces[i + 1], -1);
				return i + 1;
			}
			this.put("{", ws, -1);
			this.push(ARRAY, false, false);
			if (!this.options.inlineArrays)
				this.softBreak = true;
		} else {
			// The '{' opens a switch body only right after a switch's ')' in a code block.
			boolean sw = this.switchParen && p.equals(")") && this.ctxKind == BLOCK;
			this.put("{", ws, -1);
			// A do body is remembered so its '}' can take "while" on the same line.
			this.push(BLOCK, sw, p.equals("do"));
			this.softBreak = true;
		}
		return i;
	}

	private void closeBrace(int i, String ws) {
		// An unmatched '}' is written as it stands; the stack is not touched.
		if (this.stack.empty()) {
			this.put("}", ws, -1);
			this.softBreak = true;
			return;
		}
		if (this.ctxKind == ARRAY) {
			if (!this.options.inlineArrays)
				this.endLine();
			boolean fresh = this.line.length() == 0;
			// A '}' gets the opener's indent only when it starts a line; with inlineArrays it
			// stays at the end of the current line.
			this.put("}", ws, fresh ? this.ctxClose : -1);
			this.pop();
			if (fresh)
				this.perLine = 0;
			return;
		}
		// A block's '}' always stands on its own line, at the indent of the line that held its
		// '{'.
		this.endLine();
		this.put("}", ws, this.ctxClose);
		boolean afterDo = this.ctxDo;
		this.pop();
		this.perLine = 0;
		int j = i + 1;
		while (j < this.count && (this.kinds[j] == LINE_COMMENT || this.kinds[j] == BLOCK_COMMENT))
			j++;
		// an anonymous class or lambda body goes on with its statement
		if (j >= this.count || !joinsStatement(this.tokens[j]))
			this.endStatement();
		this.softBreak = true;
		this.closeJoin = afterDo ? 2 : 1;
	}

	private void push(int kind, boolean sw, boolean doBody) {
		// The order here must match the indices read back in pop.
		this.stack.push(new int[] { this.ctxKind, this.ctxBase, this.ctxClose,
				this.ctxSwitch ? 1 : 0, this.ctxDo ? 1 : 0, this.parens, this.stmtOpen ? 1 : 0,
				this.header ? 1 : 0, this.angle, this.label ? 1 : 0, this.perLine,
				this.switchParen ? 1 : 0 });
		this.ctxKind = kind;
		// The body is one level deeper than the line holding '{'; the '}' goes back to that line's
		// level.
		this.ctxBase = this.lineIndent + 1;
		this.ctxClose = this.lineIndent;
		this.ctxSwitch = sw;
		this.ctxDo = doBody;
		this.parens = 0;
		this.endStatement();
		this.perLine = 0;
		this.switchParen = false;
	}

	private void pop() {
		int[] s = (int[]) this.stack.pop();
		this.ctxKind = s[0];
		this.ctxBase = s[1];
		this.ctxClose = s[2];
		this.ctxSwitch = s[3] != 0;
		this.ctxDo = s[4] != 0;
		this.parens = s[5];
		this.stmtOpen = s[6] != 0;
		this.header = s[7] != 0;
		this.angle = s[8];
		this.label = s[9] != 0;
		this.perLine = s[10];
		this.switchParen = s[11] != 0;
	}

	private void endStatement() {
		this.stmtOpen = false;
		this.header = false;
		this.angle = 0;
		this.label = false;
	}

	// appends a token, starting a line (indent given, or -1 to work it out) when none is open
	private void put(String t, String ws, int indent) {
		if (this.line.length() == 0) {
			// A blank line is written only if one was seen, never before the first line, and never
			// twice in a row.
			if (this.blank && this.lines > 0 && !this.lastBlank) {
				this.out.append('\n');
				this.lastBlank = true;
			}
			if (indent < 0) {
				indent = this.ctxBase;
				if (this.ctxKind == BLOCK) {
					// In a switch body, statements sit one level deeper than their case labels.
					if (this.ctxSwitch && (this.stmtOpen || !t.equals("case") && !t.equals("default")))
						indent++;
					// a block's '{' on a line of its own stays at the statement's indent
					if (this.stmtOpen && !t.equals("{"))
						indent++;
				}
			}
			this.lineIndent = indent;
		} else if (newlines(ws) == 0) {
			this.line.append(ws);
		} else {
			// a line break inside a statement becomes one space, or none next to brackets
			char a = this.line.charAt(this.line.length() - 1);
			char b = t.charAt(0);
			// A removed line break becomes no space after "([{." or before ")]},;.", so "f(\n a"
			// becomes "f(a".
			if ("([{.".indexOf(a) < 0 && ")]},;.".indexOf(b) < 0)
				this.line.append(' ');
		}
		this.line.append(t);
		this.blank = false;
	}

	private void endLine() {
		if (this.line.length() > 0) {
			// Each level is tabWidth fillChars, so level 2 with tabWidth 4 gives 8.
			int n = this.lineIndent * this.options.tabWidth;
			for (int i = 0; i < n; i++)
				this.out.append(this.options.fillChar);
			this.out.append(this.line.toString()).append('\n');
			this.line.setLength(0);
			this.lines++;
			this.lastBlank = false;
		}
		// Pending breaks are cleared even when no line was open, so an empty line never ends
		// twice.
		this.softBreak = false;
		this.hardBreak = false;
		this.commentBreak = false;
		this.perLine = 0;
	}

	// tokens that may follow a block's '}' on the same line
	private static boolean joins(String t, boolean afterDo) {
		// "while" joins only after a do body's '}', so "} while (x);" stays together but a loop
		// after a block starts a new line.
		return t.equals("else") || t.equals("catch") || t.equals("finally") || afterDo
				&& t.equals("while") || joinsStatement(t);
	}

	private static boolean joinsStatement(String t) {
		// Only single-character tokens can join.
		return t.length() == 1 && ").,;]?:".indexOf(t.charAt(0)) >= 0;
	}

	private static int newlines(String ws) {
		int n = 0;
		for (int i = 0; i < ws.length(); i++) {
			char c = ws.charAt(i);
			// "\r\n" counts as one break, and a lone "\r" or "\n" as one each, so "\r\n\r\n" gives
			// 2.
			if (c == '\n' || c == '\r' && (i + 1 >= ws.length() || ws.charAt(i + 1) != '\n'))
				n++;
		}
		return n;
	}

	private static boolean isWordChar(char c) {
		// Characters above 127 are word characters, so non-ASCII identifiers stay one token.
		return Syntax.identifierChars.indexOf(c) >= 0 || c > 127;
	}

	// splits the text into words, punctuation, quoted literals and comments
	private void tokenize() {
		Vector tv = new Vector();
		Vector kv = new Vector();
		Vector wv = new Vector();
		String s = this.text;
		int len = s.length();
		int i = 0;
		while (true) {
			int start = i;
			while (i < len && (Syntax.whitespace.indexOf(s.charAt(i)) >= 0 || s.charAt(i) == '\f'))
				i++;
			// Whitespace after the last token is dropped.
			if (i >= len)
				break;
			String ws = s.substring(start, i);
			start = i;
			char c = s.charAt(i);
			// At the end of the text d is a space, so a lone '/' there is punctuation.
			char d = i + 1 < len ? s.charAt(i + 1) : ' ';
			int kind;
			if (c == '/' && d == '/') {
				kind = LINE_COMMENT;
				while (i < len && s.charAt(i) != '\n' && s.charAt(i) != '\r')
					i++;
			} else if (c == '/' && d == '*') {
				kind = BLOCK_COMMENT;
				int e = s.indexOf("*/", i + 2);
				// An unclosed block comment runs to the end of the text.
				i = e < 0 ? len : e + 2;
			} else if (c == '"' || c == '\'') {
				kind = QUOTED;
				i++;
				while (i < len) {
					char q = s.charAt(i);
					// A backslash skips the next character, so \" or \\ never ends the literal.
					if (q == '\\' && i + 1 < len) {
						i += 2;
						continue;
					}
					// A literal never spans lines; an unclosed one ends at the line's end.
					if (q == '\n' || q == '\r')
						break;
					i++;
					if (q == c)
						break;
				}
			} else if (isWordChar(c)) {
				kind = WORD;
				while (i < len && isWordChar(s.charAt(i)))
					i++;
			} else {
				kind = PUNCT;
				// Any other character is a token of its own, so ">>=" becomes three tokens, joined
				// again because no space stands between them.
				i++;
			}
			tv.addElement(s.substring(start, i));
			kv.addElement(new Integer(kind));
			wv.addElement(ws);
		}
		this.count = tv.size();
		this.tokens = new String[this.count];
		this.kinds = new int[this.count];
		this.spaces = new String[this.count];
		tv.copyInto(this.tokens);
		wv.copyInto(this.spaces);
		for (int j = 0; j < this.count; j++)
			this.kinds[j] = ((Integer) kv.elementAt(j)).intValue();
	}
}
