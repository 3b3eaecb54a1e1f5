/**
 * Input and output buffers and counters for the compressor
 */
public final class DataStream {

  /**
   * Nothing here bounds the position and count fields against the arrays; flushPending reads
   * outputPos and outputAvail and advances them together with totalOut.
   */
  public byte[] input;
  public int inputPos;
  public int inputAvail;
  public long totalIn;
  public byte[] output;
  public int outputPos;
  public int outputAvail;
  public long totalOut;
  public long adler;

  /**
   * Null before init and after end; process and end then return -2 instead of reaching the
   * compressor.
   */
  Compressor state;
  Checksum engine = new Checksum();

  /**
   * Each call replaces any earlier Compressor with a new one and returns the result of its init.
   */
  public final int init(final int compressionLevel, final int number, final boolean flag) {
    this.state = new Compressor();
    return this.state.init(this, compressionLevel, number);
  }

  public final int process(final int in) {
    if (this.state == null)
      return -2;
    return this.state.compress(this, in);
  }

  public final int end() {
    if (this.state == null)
      return -2;
    final int ret = this.state.end();
    this.state = null;
    return ret;
  }

  /**
   * Moves at most outputAvail bytes of the compressor's pending bytes into output. For example,
   * with 10 bytes pending and outputAvail 4, it copies 4 and leaves 6 pending with outputAvail 0.
   */
  final void flushPending() {
    int n;
    if ((n = this.state.pending) > this.outputAvail) {
      n = this.outputAvail;
    }
    if (n == 0)
      return;
    // A copy that would run past either array only prints the lengths, offsets and count to
    // standard output; the arraycopy below still runs.
    if (this.state.pendingBuffer.length <= this.state.pendingOut
        || this.output.length <= this.outputPos
        || this.state.pendingBuffer.length < this.state.pendingOut + n
        || this.output.length < this.outputPos + n) {
      System.out.println(new StringBuffer(String.valueOf(
			this.state.pendingBuffer.length)).append(", ").append(this.state.pendingOut).append(
			", ").append(this.output.length).append(", ").append(this.outputPos)
			.append(", ").append(n).toString());
      System.out.println(new StringBuffer("avail_out=").append(this.outputAvail)
			.toString());
    }
    System.arraycopy(this.state.pendingBuffer, this.state.pendingOut, this.output, this.outputPos, n);
    this.outputPos += n;
    this.state.pendingOut += n;
    this.totalOut += n;
    this.outputAvail -= n;
    this.state.pending -= n;
    // Once the pending bytes are drained, the read offset returns to the start of pendingBuffer.
    if (this.state.pending == 0) {
      this.state.pendingOut = 0;
    }
  }
}
