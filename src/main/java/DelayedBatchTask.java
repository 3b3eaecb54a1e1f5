/**
 * Runnable that waits 10 ms, then calls FileBrowser.saveFileFor once per index with the same path;
 * a null index array saves nothing, and an interrupted sleep is only logged.
 */
final class DelayedBatchTask implements Runnable {
	private FileBrowser owner;
	private final int[] indexes;
	private final String name;

	DelayedBatchTask(FileBrowser browser, int[] idxs, String path) {
		this.owner = browser;
		this.indexes = idxs;
		this.name = path;
	}

	public final void run() {
		try {
			Thread.sleep(10L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (this.indexes != null) {
			for (int i = 0; i < this.indexes.length; i++) {
				FileBrowser.saveFileFor(this.owner, this.indexes[i], this.name);
			}
		}
	}
}
