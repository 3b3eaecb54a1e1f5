/**
 * Runnable that renames fromName to toName through FileOps.rename, then shows screen 15 without
 * checking the rename's result.
 */
final class RenameTask implements Runnable {
	private FileBrowser owner;
	private final String fromName;
	private final String toName;

	RenameTask(FileBrowser browser, String from, String to) {
		this.owner = browser;
		this.fromName = from;
		this.toName = to;
	}

	public final void run() {
		FileOps.rename(this.fromName, this.toName);
		this.owner.showScreen(15);
	}
}
