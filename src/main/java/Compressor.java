import com.jcraft.jzlib.Deflater;
import com.jcraft.jzlib.JZlib;

/**
 * Deflates a DataStream's input through jzlib into pendingBuffer, from where
 * DataStream.flushPending copies it to the stream's output. The output is a zlib stream.
 */
final class Compressor {
	int pending;
	byte[] pendingBuffer;
	int pendingOut;

	private Deflater deflater;
	// Set once jzlib has written the whole stream; what is left of it is only pending output.
	private boolean finished;

	final int init(DataStream stream, int level, int bits) {
		this.deflater = new Deflater();
		this.pendingBuffer = new byte[4096];
		this.pending = 0;
		this.pendingOut = 0;
		this.finished = false;
		stream.adler = 1L; // Adler-32 of no bytes
		return this.deflater.init(level, bits);
	}

	/**
	 * Returns Z_OK while there is more to do, Z_STREAM_END when the stream is finished and all
	 * of it has been copied to the output, or jzlib's negative code.
	 */
	final int compress(DataStream stream, int flush) {
		// Pending bytes go out before each deflate, which writes pendingBuffer from index 0 and
		// would overwrite them.
		for (;;) {
			if (this.pending != 0) {
				stream.flushPending();
				if (this.pending != 0)
					return JZlib.Z_OK; // output is full
			}
			if (this.finished)
				return JZlib.Z_STREAM_END;
			this.deflater.next_in = stream.input;
			this.deflater.next_in_index = stream.inputPos;
			this.deflater.avail_in = stream.inputAvail;
			this.deflater.next_out = this.pendingBuffer;
			this.deflater.next_out_index = 0;
			this.deflater.avail_out = this.pendingBuffer.length;
			int ret = this.deflater.deflate(flush);
			// Only the bytes jzlib took are summed and consumed; the rest stay in the stream for
			// the next call.
			int used = this.deflater.next_in_index - stream.inputPos;
			if (used > 0) {
				stream.adler = stream.engine.update(stream.adler, stream.input, stream.inputPos, used);
				stream.inputPos += used;
				stream.inputAvail -= used;
				stream.totalIn += used;
			}
			this.pending = this.deflater.next_out_index;
			this.pendingOut = 0;
			// Stream end and a full buffer both loop back, so pending output is copied before any
			// further deflate or the final Z_STREAM_END.
			if (ret == JZlib.Z_STREAM_END) {
				this.finished = true;
			} else if (ret != JZlib.Z_OK) {
				return ret;
			} else if (this.deflater.avail_out != 0) {
				// jzlib did all it could with this input; hand over what it wrote.
				stream.flushPending();
				return JZlib.Z_OK;
			}
		}
	}

	final int end() {
		return this.deflater.end();
	}
}
