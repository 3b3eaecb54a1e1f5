/**
 * Holds up to three int pairs; addPair returns true when it fills the third slot, and the next
 * call zeroes all three and starts again at slot 0.
 */
public final class IntPairRing {
	public int[][] pairs = new int[3][2];
	private short count = 0;

	public final boolean addPair(int first, int second) {
		if (this.count >= 3) {
			for (int i = 0; i < this.pairs.length; i++) {
				this.pairs[i][0] = (this.pairs[i][1] = 0);
			}
			this.count = 0;
		}
		boolean full = false;
		if (this.count == 2) {
			full = true;
		}
		this.pairs[this.count][0] = first;
		this.pairs[this.count][1] = second;
		this.count += 1;
		return full;
	}
}
