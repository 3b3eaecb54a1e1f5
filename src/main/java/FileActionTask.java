final class FileActionTask implements Runnable {
	private FileBrowser owner;
	private final boolean saveMode;
	private final String fileName;

	FileActionTask(FileBrowser browser, boolean mode, String path) {
		this.owner = browser;
		this.saveMode = mode;
		this.fileName = path;
	}

	/**
	 * saveMode creates a file; otherwise it creates a directory. Both then go to screen 15.
	 */
	public final void run() {
		if (this.saveMode) {
			FileOps.createFile(this.fileName);
		} else {
			FileOps.createDirectory(this.fileName);
		}
		this.owner.showScreen(15);
	}
}
