/**
 * Placeholder kept by the owner's rule: MenuItem.decompress uses it for the about resource,
 * the program's own hidden text, which is not decoded. It holds only the members that
 * MenuItem uses, and decode refuses.
 */
final class BitDecoder {
	byte[] input;
	int inputPos;
	byte[] output;
	int bitCount;
	long inputConsumed;
	long outputPos;
	int lengthBits;
	int bitValue;

	/**
	 * init and finish do nothing and no member here writes a field; only decode acts, and it
	 * throws.
	 */
	final void init(int state, int bits, boolean flag) {
	}

	/**
	 * Always throws: there is no inflate here.
	 */
	final int decode(int flush) {
		throw new IllegalStateException(
				"BitDecoder is a placeholder kept by the owner's rule: the about text is not decoded");
	}

	final void finish() {
	}
}
