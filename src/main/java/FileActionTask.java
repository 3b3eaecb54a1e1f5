final class FileActionTask implements Runnable {
	private FileBrowser owner;
	private final boolean isFile;
	private final String fileName;

	FileActionTask(FileBrowser browser, boolean isFile, String path) {
		this.owner = browser;
		this.isFile = isFile;
		this.fileName = path;
	}

	/**
	 * isFile creates a file; otherwise it creates a directory. Both then go to screen 15.
	 */
	public final void run() {
		if (this.isFile) {
			FileOps.createFile(this.fileName);
		} else {
			FileOps.createDirectory(this.fileName);
		}
		this.owner.showScreen(15);
	}
}
