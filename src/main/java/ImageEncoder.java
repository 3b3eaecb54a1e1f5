import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;

import com.jcraft.jzlib.CRC32;
import com.jcraft.jzlib.JZlib;

/**
 * Writes an Image as a PNG: 8-bit RGB, every scanline with filter byte 0, the IDAT
 * compressed through DataStream, each chunk with its CRC-32 (jzlib).
 */
final class ImageEncoder {
	/**
	 * This is the fixed eight-byte signature every PNG file starts with.
	 */
	private static final byte[] SIGNATURE = { (byte) 137, 80, 78, 71, 13, 10, 26, 10 };
	private static final byte[] IHDR = { 'I', 'H', 'D', 'R' };
	private static final byte[] IDAT = { 'I', 'D', 'A', 'T' };
	private static final byte[] IEND = { 'I', 'E', 'N', 'D' };

	static byte[] encodePng(Image image, int level) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] argb = new int[width];
		byte[] line = new byte[1 + 3 * width]; // line[0] stays 0: filter type None
		byte[] chunk = new byte[4096];
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DataStream stream = new DataStream();
		stream.init(level, 15, false);
		for (int y = 0; y < height; y++) {
			// Only one row of pixels is held at a time, so memory grows with the width, not the
			// area.
			image.getRGB(argb, 0, width, 0, y, width, 1);
			int p = 1;
			for (int x = 0; x < width; x++) {
				int c = argb[x];
				// Alpha is dropped. Each cast keeps the low eight bits of one channel.
				line[p++] = (byte) (c >> 16);
				line[p++] = (byte) (c >> 8);
				line[p++] = (byte) c;
			}
			// The same line buffer is reused for the next row, so deflate must take all of this
			// input before the loop refills it.
			stream.input = line;
			stream.inputPos = 0;
			stream.inputAvail = line.length;
			deflate(stream, JZlib.Z_NO_FLUSH, chunk, idat);
		}
		// Z_FINISH flushes what is buffered and writes the stream's end. Without it the IDAT would
		// be cut short.
		deflate(stream, JZlib.Z_FINISH, chunk, idat);
		stream.end();

		// IHDR's data is always 13 bytes: width and height at four bytes each, then five one-byte
		// fields.
		byte[] header = new byte[13];
		putInt(header, 0, width);
		putInt(header, 4, height);
		header[8] = 8; // bit depth
		header[9] = 2; // colour type RGB
		// compression, filter and interlace methods stay 0
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(SIGNATURE, 0, SIGNATURE.length);
		writeChunk(png, IHDR, header);
		writeChunk(png, IDAT, idat.toByteArray());
		writeChunk(png, IEND, new byte[0]);
		return png.toByteArray();
	}

	/**
	 * Runs the stream with the given flush and appends what it writes to out: with Z_NO_FLUSH
	 * until all input is taken, with Z_FINISH until the stream ends.
	 */
	private static void deflate(DataStream stream, int flush, byte[] chunk, ByteArrayOutputStream out) {
		int ret;
		do {
			stream.output = chunk;
			stream.outputPos = 0;
			stream.outputAvail = chunk.length;
			ret = stream.process(flush);
			// A chunk that came back full may mean more output is pending, so the loop goes round
			// again even when no input is left.
			out.write(chunk, 0, stream.outputPos);
		} while (ret == JZlib.Z_OK && (flush == JZlib.Z_FINISH || stream.inputAvail != 0 || stream.outputAvail == 0));
	}

	private static void writeChunk(ByteArrayOutputStream out, byte[] type, byte[] data) {
		byte[] b = new byte[4];
		// The length counts only the data, not the type, length or CRC fields.
		putInt(b, 0, data.length);
		out.write(b, 0, 4);
		out.write(type, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		// Per PNG, the CRC covers the type and the data but not the length.
		crc.update(type, 0, 4);
		crc.update(data, 0, data.length);
		// The CRC is a long, and only its low 32 bits are written.
		putInt(b, 0, (int) crc.getValue());
		out.write(b, 0, 4);
	}

	private static void putInt(byte[] b, int off, int v) {
		// PNG integers are big-endian: the most significant byte comes first.
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
