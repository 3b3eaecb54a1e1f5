import com.jcraft.jzlib.Adler32;

/**
 * Adler-32 of the bytes the compressor takes from a DataStream
 */
final class Checksum {
	private final Adler32 sum = new Adler32();

	/**
	 * Continues the running sum adler over len bytes of buf from index and returns the new sum.
	 */
	final long update(long adler, byte[] buf, int index, int len) {
		// Seeding with the caller's sum lets chunks summed in separate calls chain into one
		// Adler-32.
		this.sum.reset(adler);
		this.sum.update(buf, index, len);
		return this.sum.getValue();
	}
}
