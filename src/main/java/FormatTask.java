/**
 * Runnable that formats the current editor's text with TextFormatter and the midlet's model, then
 * reopens the result in the same slot under the same name; running out of memory shows the error
 * instead, and screen 0 is shown either way.
 */
final class FormatTask implements Runnable {
	private FileBrowser owner;

	FormatTask(FileBrowser browser) {
		this.owner = browser;
	}

	public final void run() {
		try {
			this.owner.editorScreen.showMessage("正在格式化...", -1);
			TextFormatter formatter = new TextFormatter(this.owner.editorScreen
					.getText(), this.owner.midlet.model);
			this.owner.editorScreen.openEditor(this.owner.editorScreen.getCurrentIndex(),
					this.owner.editorScreen.currentEditor.name, formatter.format());
			this.owner.editorScreen.showMessage("格式化成功！", 2000);
		} catch (OutOfMemoryError e) {
			this.owner.editorScreen.showMessage(e.toString(), 2000);
		}
		this.owner.showScreen(0);
	}
}
