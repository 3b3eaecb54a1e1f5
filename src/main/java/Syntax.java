/**
 * Java's lexical sets, read by Outline and the editor's highlighting.
 */
public final class Syntax {

	// Reserved words other than the names of types: Outline takes any other identifier in a
	// class body as a declaration's type.
	public static String[] keywords = {"abstract", "assert", "break", "case", "catch", "class",
			"const", "continue", "default", "do", "else", "enum", "extends", "false", "final",
			"finally", "for", "goto", "if", "implements", "import", "instanceof", "interface",
			"native", "new", "null", "package", "private", "protected", "public", "return",
			"static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws",
			"transient", "true", "try", "volatile", "while"};

	// Every prefix of a longer operator is listed too, so Outline can grow an operator.
	public static String[] operators = {"=", "==", "!", "!=", "~", "?", ":", "<", "<=", "<<",
			"<<=", ">", ">=", ">>", ">>=", ">>>", ">>>=", "&", "&&", "&=", "|", "||", "|=", "^",
			"^=", "+", "++", "+=", "-", "--", "-=", "*", "*=", "/", "/=", "%", "%=", ","};

	/**
	 * The tokenizer also treats form feed as whitespace.
	 */
	public static String whitespace = " \t\r\n";

	/**
	 * Only ASCII is listed here; TextFormatter also counts any character above 127 as part of a
	 * word.
	 */
	public static String identifierChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_$";
}
