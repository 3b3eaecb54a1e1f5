/**
 * State shared by every FileList.
 */
public final class Globals {

	// The last pointer drag points, to tell a drag's direction.
	public static IntPairRing dragTracker = new IntPairRing();
}
