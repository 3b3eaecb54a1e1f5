/*
 * Builds an outline of declarations from a source string in one pass of the constructor, then
 * answers type lookups over it. The constructor pulls tokens through nextToken, which advances
 * index when called with mutate true and only peeks at a given position otherwise. It tracks
 * nesting with a stack of mode strings and adds an OutlineEntry to entries, in the order found,
 * for each import, class or interface, method and field it recognises. resolveType later finds the
 * entry before a position and searches that entry's parameter list, then a token walk in
 * scanMember, then the entry texts. prevType and prevToken, written by both walks, let nextToken
 * tell a regular expression literal from a division.
 */
import java.util.Stack;
import java.util.Vector;

/**
 * Builds an outline of the declarations found in a piece of source code
 */
public final class Outline {

	// / Source code to analyze
	private String source;
	/**
	 * Value of the current token; prevToken keeps the one before, so that "Foo.class" is not taken
	 * as a class declaration.
	 */
	private String token;
	private String prevToken;

	// / Elements to store the parser state
	private int index;
	/**
	 * Token type codes from nextToken: 0 "(" or "[", 1 ")" or "]", 2 "{", 3 "}", 4 identifier, 5
	 * ";", 6 literal, 7 operator, 8 block comment, 9 line comment, 10 other, 11 end of source.
	 */
	private int type;
	private int prevType;
	/**
	 * The constructor pushes "0" for a class body, "1" for a method body, "2" for any other brace
	 * block and "3" inside parentheses or brackets; members are recognised only while mode is "0".
	 */
	private String mode;
	public Vector entries = new Vector();
	/**
	 * Holds the modes of the enclosing levels, restored by pop.
	 */
	private Stack stack;
	/**
	 * Brace depth counted by scanMember, which resets it to 0 at the start of each lookup.
	 */
	private int depth = 0;

	// / Control the outline contents
	private boolean inMethod;
	/**
	 * Set after a class or interface name until its opening brace, so that brace opens mode "0".
	 */
	private boolean inClass;
	/**
	 * Field state lasts until the next ";", so each name after a comma in one declaration gets the
	 * same fieldType.
	 */
	private boolean inField;
	private String fieldType = "";

	/**
	 * For index i, the name is the type or keyword of the entry, the label its text, and the
	 * offset its position just after the declared name; i must be below entries.size().
	 */
	public final String getDetail(int i) {
		return ((OutlineEntry) this.entries.elementAt(i)).name;
	}

	public final String getLabel(int i) {
		return ((OutlineEntry) this.entries.elementAt(i)).text;
	}

	public final int getOffset(int i) {
		return ((OutlineEntry) this.entries.elementAt(i)).pos;
	}

	// / Create an outline based on the contents of source
	public Outline(final String source) {
		this.entries = new Vector();
		String pkg = new StringBuffer().toString();
		String entryType;
		this.stack = new Stack();
		this.source = source;
		// Starting as if at end of source lets a slash at the very start read as a literal.
		this.prevType = 11;
		this.prevToken = "";
		this.inClass = false;
		this.inMethod = false;
		this.inField = false;
		this.mode = "";
		this.index = 0;
		while (true) {
			final Token token;
			final Token tok = token = nextToken(true, this.index);
			this.token = Token.value(token);
			this.type = Token.type(tok);
			this.index = Token.end(tok);
			if (11 == this.type) {
				break;
			}
			switch (this.type) {
			// An opening brace right after a class name opens a class body. After a method
			// signature it opens "1" only when the method sits directly in a class body.
			case 2: {
				if (this.inClass) {
					this.inClass = false;
					push("0");
					break;
				}
				if (this.inMethod) {
					this.inMethod = false;
					if ("0".equals(this.mode)) {
						push("1");
					}
					break;
				}
				push("2");
				break;
			}
			case 3: {
				pop();
				break;
			}
			// Parentheses and brackets open mode "3", so identifiers inside them are never taken
			// as members.
			case 0: {
				push("3");
				break;
			}
			case 1: {
				pop();
				break;
			}
			case 4: {
				int pos = this.index;
				// Only at top level does the scan collect identifiers and dots up to ";". For
				// example, "import java.util.*;" gives the text "java.util." because "*" is an
				// operator. The index stops before ";", which the main loop then reads.
				if ("import".equals(this.token) && "".equals(this.mode)) {
					pkg = "";
					Token ptok;
					while (!Token.value(ptok = nextToken(false, pos)).equals(";")
							&& Token.type(ptok) != 11) {
						if (Token.type(ptok) == 4 || Token.value(ptok).equals(".")) {
							pkg = new StringBuffer(String.valueOf(pkg)).append(Token.value(ptok)).toString();
						}
						pos = Token.end(ptok);
					}

					this.index = pos;

					this.entries.addElement(new OutlineEntry(this, this.token, pkg,
							this.index));
					break;
				}

				// "Foo.class" names a class object and declares nothing.
				if (("class".equals(this.token) || "interface".equals(this.token)) && !".".equals(this.prevToken)) {

					final Token name = nextToken(false, pos);
					this.index = Token.end(name);

					this.entries.addElement(new OutlineEntry(this, this.token, Token
							.value(name), this.index));

					this.inClass = true;
					break;
				}

				// Identifiers are skipped while a class header, field or method signature is
				// pending, for keywords, and outside a class body.
				if (this.inClass || this.inField || this.inMethod
						|| contains(this.token, Syntax.keywords)
						|| !"0".equals(this.mode)) {
					entryType = this.token;
					break;
				}
				// Gathers a qualified type with trailing brackets, e.g. "java.util.Vector[]".
				String methodType = this.token;
				Token next;
				while (Token.value(next = nextToken(false, pos))
						.equals(".")) {
					methodType = new StringBuffer(String.valueOf(methodType)).append(
							Token.value(next)).toString();
					pos = Token.end(next);
					if (Token.type(next = nextToken(false, pos)) == 4) {
						methodType = new StringBuffer(String.valueOf(methodType)).append(
								Token.value(next)).toString();
						pos = Token.end(next);
					}
				}
				while (Token.value(next = nextToken(false, pos)).equals("[")
						|| Token.value(next).equals("]")) {
					methodType = new StringBuffer(String.valueOf(methodType)).append(
							Token.value(next)).toString();
					pos = Token.end(next);
				}
				// A "(" right after the first name marks a constructor: "Foo(int a)" gives the
				// entry ("Foo", "Foo(int a)").
				if (Token.value(next = nextToken(false, pos)).equals("(")) {
					this.inMethod = true;
					String lastValue = "";
					String sig = methodType;
					int lastType = -1;
					// Copies tokens up to the first ")" or end of source. A space goes before an
					// identifier that follows an identifier, "]" or ",", so "(int a,String b)" is
					// rebuilt as "(int a, String b)".
					while (!Token.value(nextToken(false, pos)).equals(")")) {
						final Token t = nextToken(false, pos);
						if (Token.type(t) == 11) {
							break;
						}
						sig = new StringBuffer(String.valueOf(sig)).append(
								(lastType != 4 && !"]".equals(lastValue) && !",".equals(lastValue) || Token
										.type(t) != 4) ? "" : " ").toString();
						sig = new StringBuffer(String.valueOf(sig)).append(Token.value(t))
								.toString();
						pos = Token.end(t);
						lastValue = Token.value(t);
						lastType = Token.type(t);
					}
					// Appends the ")" and puts index just past it, which is also the entry's
					// position.
					final Token t = nextToken(false, pos);
					sig = new StringBuffer(String.valueOf(sig)).append(Token.value(t))
							.toString();
					this.index = Token.end(t);
					this.entries.addElement(new OutlineEntry(this, methodType, sig,
							this.index));
				} else if (Token.type(next = nextToken(false, pos)) == 4) {
					final String known = Token.value(next);
					pos = Token.end(next);
					if (Token.value(nextToken(false, pos)).equals("(")) {
						this.inMethod = true;
						String lastValue = "";
						String sig = known;
						int lastType = -1;
						while (!Token.value(nextToken(false, pos)).equals(")")) {
							final Token t = nextToken(false, pos);
							if (Token.type(t) == 11) {
								break;
							}
							sig = new StringBuffer(String.valueOf(sig)).append(
									(lastType != 4 && !"]".equals(lastValue) && !",".equals(lastValue) || Token
											.type(t) != 4) ? "" : " ").toString();
							sig = new StringBuffer(String.valueOf(sig)).append(Token.value(t))
									.toString();
							pos = Token.end(t);
							lastValue = Token.value(t);
							lastType = Token.type(t);
						}
						final Token t = nextToken(false, pos);
						sig = new StringBuffer(String.valueOf(sig)).append(Token.value(t))
								.toString();
						this.index = Token.end(t);
						this.entries.addElement(new OutlineEntry(this, methodType, sig,
								this.index));
					} else {
						// Brackets after a field name join the type, so "int a[]" gives the entry
						// ("int[]", "a").
						this.inField = true;
						this.fieldType = methodType;
						if (!"".equals(known)) {
							String brackets = "";
							while (Token.value(nextToken(false, pos)).equals("[")
									|| Token.value(nextToken(false, pos)).equals("]")) {
								brackets = new StringBuffer(String.valueOf(brackets))
										.append(Token.value(nextToken(false, pos))).toString();
								pos = Token.end(nextToken(false, pos));
							}
							this.index = pos;
							this.entries.addElement(new OutlineEntry(this,
									new StringBuffer(String.valueOf(methodType)).append(
											brackets).toString(), known, Token
											.end(next)));
						}
					}
				}
				entryType = this.token;
				break;
			}
			// A semicolon ends a signature without a body or a field declaration.
			case 5: {
				this.inMethod = false;
				this.inField = false;
				this.fieldType = "";
				break;
			}
			// Each further name in a field list reuses fieldType: "int a, b[];" adds ("int", "a")
			// and then ("int[]", "b").
			case 7: {
				if (!this.token.equals(",") || !this.inField) {
					break;
				}

				final Token name;
				int pos = Token.end(name = nextToken(false, this.index));
				if (Token.type(name) == 4 && "0".equals(this.mode)) {
					String brackets = "";
					while (Token.value(nextToken(false, pos)).equals("[")
							|| Token.value(nextToken(false, pos)).equals("]")) {
						brackets = new StringBuffer(String.valueOf(brackets))
								.append(Token.value(nextToken(false, pos))).toString();
						pos = Token.end(nextToken(false, pos));
					}

					this.index = pos;

					this.entries.addElement(new OutlineEntry(this,
							new StringBuffer(String.valueOf(this.fieldType)).append(
									brackets).toString(), Token.value(name), Token
									.end(name)));
				}
				break;
			}
			default:
				break;
			}
			// Kept for nextToken's slash test on the next call.
			this.prevType = this.type;
			this.prevToken = this.token;
		}
	}

	// / Find out what a symbol means
	public final String resolveType(final int pos, final String token) {
		// Picks the last entry starting before pos. With entries at 10, 50 and 90 and a pos of 60,
		// the loop stops at i = 2, giving entry 1. When no entry reaches pos, the last entry is
		// used.
		int entryIndex = this.entries.size() - 1;
		String resolved = "";
		int i = 0;
		while (i < this.entries.size()) {
			if (pos <= ((OutlineEntry) this.entries.elementAt(i)).pos) {
				entryIndex = i - 1;
				break;
			}
			++i;
		}
		// With no entry before pos, there is no parameter list and the scan starts at the top.
		final String contents = entryIndex < 0 ? "" : ((OutlineEntry) this.entries.elementAt(entryIndex)).text;
		// 40 is the character code of "(", so only text after the parenthesis is searched for a
		// parameter name; an empty name matches none.
		final int paramsStart = contents.indexOf(40);
		int argsIndex = paramsStart < 0 || token.length() == 0 ? -1 : contents.indexOf(token, paramsStart);
		// The match must not be part of a longer identifier, so a match inside a type name is
		// passed over for the next one.
		while (argsIndex >= 0 && (Syntax.identifierChars.indexOf(contents.charAt(argsIndex - 1)) >= 0
				|| argsIndex + token.length() < contents.length()
				&& Syntax.identifierChars.indexOf(contents.charAt(argsIndex + token.length())) >= 0)) {
			argsIndex = contents.indexOf(token, argsIndex + 1);
		}
		if (argsIndex >= 0) {
			// The symbol is a parameter: skip the separator, then read the type before it
			int start;
			// The first loop steps back over separators such as a space, comma or "("; the second
			// collects the type. With "foo(int a, String[] b)" and token "b", the result is
			// "String[]".
			for (start = argsIndex; new StringBuffer(String.valueOf(Syntax.identifierChars))
					.append("[]").toString().indexOf(contents.charAt(start - 1)) < 0; --start) {
			}
			final StringBuffer sb = new StringBuffer();
			for (; new StringBuffer(String.valueOf(Syntax.identifierChars)).append("[]")
					.toString().indexOf(contents.charAt(start - 1)) >= 0; --start) {
				sb.insert(0, contents.charAt(start - 1));
			}
			resolved = sb.toString();
		} else {
			// Otherwise the scan runs from that entry's position, or from the source start, up to
			// pos.
			resolved = scanMember(token, entryIndex < 0 ? 0 : ((OutlineEntry) this.entries
					.elementAt(entryIndex)).pos, pos);

			if (resolved.equals("")) {
				// Falls back to an entry whose text equals the token, such as a field name, and
				// returns its type or keyword. The last such entry wins.
				for (int j = 0; j < this.entries.size(); ++j) {
					final OutlineEntry entry = (OutlineEntry) this.entries
							.elementAt(j);
					if (token.equals(entry.text)) {
						resolved = entry.name;
					}
				}
			}
		}
		return resolved;
	}

	// / Scan for a member of an object
	private String scanMember(final String sym, int start, final int pos) {
		String paramStart = "";
		String resolved = "";
		boolean inParams = false;
		int depth = 0;
		this.depth = 0;
		while (true) {
			final Token token = nextToken(false, start);
			final String value = Token.value(token);
			final int type = Token.type(token);

			// A token ending at or past pos stops the walk, so the symbol being resolved is not
			// counted as a declaration.
			if ((start = Token.end(token)) >= pos) {
				return resolved;
			}

			switch (type) {
			case 4: {

				if (inParams || contains(value, Syntax.keywords)) {
					break;
				}

				int next = start;
				String paramName = value;
				Token passed;
				while (Token.value(passed = nextToken(false, next)).equals(".")) {
					paramName = new StringBuffer(String.valueOf(paramName)).append(
							Token.value(passed)).toString();
					next = Token.end(passed);
					if (Token.type(passed = nextToken(false, next)) == 4) {
						paramName = new StringBuffer(String.valueOf(paramName)).append(
								Token.value(passed)).toString();
						next = Token.end(passed);
					}
				}
				while (Token.value(passed = nextToken(false, next)).equals("[")
						|| Token.value(passed).equals("]")) {
					paramName = new StringBuffer(String.valueOf(paramName)).append(
							Token.value(passed)).toString();
					next = Token.end(passed);
				}
				start = next;

				// An identifier not followed by another, as in "a.b()" or "x = 1", declares
				// nothing; start has already moved past the qualified name.
				if (Token.type(nextToken(false, next)) != 4) {
					break;
				}

				paramStart = paramName;

				final Token name = nextToken(false, next);
				if (Token.value(name).equals(sym)) {
					resolved = paramName;
					depth = this.depth;
				}

				start = Token.end(name);
				// A comma after the name marks a list, whose further names the comma case reads
				// until ";".
				if (Token.value(nextToken(false, start)).equals(",")) {
					inParams = true;
					break;
				}

				break;
			}
			case 3: {

				// The shared field depth is reset when each lookup starts.
				if (this.depth > 0) {
					--this.depth;
				}

				// A match made deeper than the new depth is dropped. For "{ int x; }", the "}"
				// takes depth from 1 to 0, so x is forgotten.
				if (depth > this.depth) {
					paramStart = "";
					resolved = "";
				}
				break;
			}
			case 2: {

				++this.depth;
				break;
			}
			case 5: {

				inParams = false;
				paramStart = "";
				break;
			}
			case 7: {

				if (!value.equals(",") || !inParams) {
					break;
				}

				// In "int a, b[]", resolving b gives paramStart "int" plus the "[]" read after the
				// name.
				final Token temp = nextToken(false, start);
				int next = Token.end(temp);
				if (Token.type(temp) != 4) {
					break;
				}

				String passed = "";
				Token part;
				while (Token.value(part = nextToken(false, next)).equals("[")
						|| Token.value(part).equals("]")) {
					passed = new StringBuffer(String.valueOf(passed)).append(
							Token.value(part)).toString();
					next = Token.end(part);
				}
				start = next;

				if (!Token.value(temp).equals(sym)) {
					break;
				}

				resolved = new StringBuffer(String.valueOf(paramStart)).append(
						passed).toString();
				depth = this.depth;
				break;
			}
			default: {

				break;
			}
			}
			// A slash after this token is read as division or literal by what came before it.
			this.prevType = type;
			this.prevToken = value;
		}
	}

	/**
	 * Saves the current mode so the matching closer restores it.
	 */
	private void push(final String newMode) {
		this.stack.push(this.mode);
		this.mode = newMode;
	}

	/**
	 * Popping an empty stack throws, so the mode is left unchanged and the stack trace is printed.
	 */
	private void pop() {
		final String oldMode = this.mode;
		try {
			this.mode = (String) this.stack.pop();
		} catch (Exception e) {
			e.printStackTrace();
			this.mode = oldMode;
		}
	}

	/**
	 * Matching is by list[i].equals(s); a null list matches nothing.
	 */
	private static boolean contains(final Object s, final String[] list) {
		if (list == null) {
			return false;
		}
		boolean inList = false;
		for (int i = 0; i < list.length; ++i) {
			if (list[i].equals(s)) {
				inList = true;
				break;
			}
		}
		return inList;
	}

	/**
	 * Return the next token from the source code starting at the given pos
	 * 
	 * @param mutate
	 *            Change the index if true
	 * @param pos
	 *            Index of the requested token
	 * @return the token found at that position
	 */
	private Token nextToken(final boolean mutate, int pos) {

		// With mutate true, the pos argument is ignored, and index follows each consumed
		// character.
		if (mutate)
			pos = this.index;
		// End of source gives type 11 with an empty value.
		if (pos >= this.source.length()) {
			return new Token(this, "", 11, pos);
		}

		String token = String.valueOf(this.source.charAt(pos));
		++pos;
		if (mutate)
			this.index = pos;
		while (Syntax.whitespace.indexOf(token) >= 0) {
			if (pos >= this.source.length()) {
				return new Token(this, "", 11, pos);
			}
			token = String.valueOf(this.source.charAt(pos));
			++pos;
			if (mutate)
				this.index = pos;
		}
		// A run of identifier characters forms one type 4 token.
		if (Syntax.identifierChars.indexOf(token) >= 0) {
			if (pos < this.source.length()) {
				while (Syntax.identifierChars.indexOf(String.valueOf(this.source.charAt(pos))) >= 0) {
					token = new StringBuffer(String.valueOf(token)).append(
							String.valueOf(this.source.charAt(pos))).toString();
					++pos;
					if (mutate)
						this.index = pos;
					if (pos == this.source.length()) {
						break;
					}
				}
			}
			return new Token(this, token, 4, pos);
		}
		if ("(".equals(token) || "[".equals(token)) {
			return new Token(this, token, 0, pos);
		}
		if (")".equals(token) || "]".equals(token)) {
			return new Token(this, token, 1, pos);
		}
		if ("{".equals(token)) {
			return new Token(this, token, 2, pos);
		}
		if ("}".equals(token)) {
			return new Token(this, token, 3, pos);
		}
		if (";".equals(token)) {
			return new Token(this, token, 5, pos);
		}
		if ("/".equals(token)) {
			String comment = "";
			if (pos < this.source.length() && this.source.charAt(pos) == '*') {
				++pos;
				if (mutate)
					this.index = pos;
				if (pos < this.source.length()) {
					// A star that ends the source does not close the comment.
					while (this.source.charAt(pos) != '*' || pos + 1 >= this.source.length()
							|| this.source.charAt(pos + 1) != '/') {
						comment = new StringBuffer(String.valueOf(comment)).append(
								this.source.charAt(pos)).toString();
						++pos;
						if (mutate)
							this.index = pos;
						if (pos >= this.source.length()) {
							break;
						}
					}
				}
				pos += 2;
				if (mutate)
					this.index = pos;
				return new Token(this, "", 8, pos);
			}
			if (pos < this.source.length() && this.source.charAt(pos) == '/') {
				comment = token;
				while (this.source.charAt(pos) != '\r'
						&& this.source.charAt(pos) != '\n') {
					comment = new StringBuffer(String.valueOf(comment)).append(
							this.source.charAt(pos)).toString();
					++pos;
					if (mutate)
						this.index = pos;
					if (pos >= this.source.length()) {
						break;
					}
				}
				++pos;
				if (mutate)
					this.index = pos;
				return new Token(this, "", 9, pos);
			}
		}
		// A slash starts a regular expression literal only where an operand is expected
		if ("'".equals(token)
				|| "\"".equals(token)
				|| ("/".equals(token) && (4 == this.prevType && "return"
						.equals(this.prevToken)
						|| 0 == this.prevType || 2 == this.prevType || 3 == this.prevType
						|| 7 == this.prevType || 11 == this.prevType || 5 == this.prevType))) {

			// A quote or slash literal is returned with an empty value as type 6. A backslash
			// escapes the next character, and in a slash literal a "/" inside "[...]" does not
			// close it, as in "/a[/]b/".
			String literal = token;
			final String delimiter = token;
			boolean escapeChar = false;
			boolean inbracket = false;
			if (pos < this.source.length()) {
				if ("/".equals(delimiter)) {
					while (escapeChar
							|| inbracket
							|| !String.valueOf(this.source.charAt(pos)).equals(
									delimiter)) {
						literal = new StringBuffer(String.valueOf(literal)).append(
								this.source.charAt(pos)).toString();
						if (escapeChar) {
							escapeChar = false;
						} else {
							escapeChar = (this.source.charAt(pos) == '\\');
							if (this.source.charAt(pos) == '[') {
								inbracket = true;
							} else if (this.source.charAt(pos) == ']') {
								inbracket = false;
							}
						}
						++pos;
						if (mutate)
							this.index = pos;
						if (pos >= this.source.length()) {
							return new Token(this, "", 6, pos);
						}
					}
				} else {
					while (escapeChar
							|| !String.valueOf(this.source.charAt(pos)).equals(
									delimiter)) {
						literal = new StringBuffer(String.valueOf(literal)).append(
								this.source.charAt(pos)).toString();
						if (escapeChar) {
							escapeChar = false;
						} else {
							escapeChar = (this.source.charAt(pos) == '\\');
						}
						++pos;
						if (mutate)
							this.index = pos;
						if (pos >= this.source.length()) {
							return new Token(this, "", 6, pos);
						}
					}
				}
			}
			// Moves past the closing delimiter; for a slash literal the trailing identifier
			// characters, such as flags, are also consumed.
			++pos;
			if (mutate)
				this.index = pos;
			String closingDelimiter = new StringBuffer(String.valueOf(literal))
					.append(delimiter).toString();
			if ("/".equals(delimiter)) {
				while (pos < this.source.length()
						&& Syntax.identifierChars.indexOf(this.source.charAt(pos)) >= 0) {
					closingDelimiter = new StringBuffer(String.valueOf(closingDelimiter))
							.append(this.source.charAt(pos)).toString();
					++pos;
					if (mutate)
						this.index = pos;
				}
			}
			return new Token(this, "", 6, pos);
		}

		// Grows the operator while the longer string is still listed, so if "=" and "==" are both
		// in Syntax.operators, "==" becomes one token. A slash that is neither a comment nor a
		// literal also reaches this test.
		if (contains(token, Syntax.operators)) {
			while (pos < this.source.length()
					&& contains(new StringBuffer(String.valueOf(token)).append(
							this.source.charAt(pos)).toString(), Syntax.operators)) {
				token = new StringBuffer(String.valueOf(token)).append(
						this.source.charAt(pos)).toString();
				++pos;
				if (mutate)
					this.index = pos;
				if (pos >= this.source.length()) {
					break;
				}
			}
			return new Token(this, token, 7, pos);
		}
		// Any other single character becomes type 10.
		return new Token(this, token, 10, pos);
	}
}
