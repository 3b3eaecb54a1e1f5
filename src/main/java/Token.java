/**
 * Simple container class to hold a token/type/position
 */
final class Token {

	/**
	 * Simple constructor
	 * 
	 * @param value
	 *            The discrete value of the token
	 * @param type
	 *            The type of the token
	 * @param end
	 *            The end index of the token in its contents
	 */
	Token(Outline outline, String value, int type, int end) {
		this.value = value;
		this.type = type;
		this.end = end;
	}

	// Parts of the token
	private String value;

	static String value(Token token) {
		return token.value;
	}

	private int type;

	static int type(Token token) {
		return token.type;
	}

	private int end;

	static int end(Token token) {
		return token.end;
	}
}
