/**
 * Runnable that opens each given path in array order by calling FileBrowser.openFileFor with the
 * owning browser.
 */
final class BatchTask implements Runnable {
	private FileBrowser owner;
	private final String[] names;

	BatchTask(FileBrowser browser, String[] paths) {
		this.owner = browser;
		this.names = paths;
	}

	public final void run() {
		for (int i = 0; i < this.names.length; i++) {
			FileBrowser.openFileFor(this.owner, this.names[i]);
		}
	}
}
