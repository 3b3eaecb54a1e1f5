/*
 * Paints the editor screen into a screen-sized off-screen image, PNG-encodes it at level 9 and
 * writes it to a file, reporting the outcome through editor messages.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScreenshotTask implements Runnable {
	private FileBrowser owner;

	ScreenshotTask(FileBrowser browser) {
		this.owner = browser;
	}

	public final void run() {
		Image buffer = Image.createImage(EditorCanvas.screenWidth, EditorCanvas.screenHeight);
		Graphics graphics = buffer.getGraphics();
		this.owner.editorScreen.paint(graphics);
		String fileName = "";
		// The name is the current file's name up to its first dot, plus the current time. A name
		// without a dot makes substring throw, so the file then goes under the system path
		// instead.
		try {
			fileName = this.owner.editorScreen.currentEditor.name.substring(0,
					this.owner.editorScreen.currentEditor.name.indexOf('.'))
					+ System.currentTimeMillis() + ".png";
		} catch (Exception e1) {
			fileName = RecordStoreHelper.systemPath + System.currentTimeMillis() + ".png";
		}
		try {
			this.owner.editorScreen.showMessage("截图中...", -1);
			if (FileOps.writeFile(fileName, ImageEncoder.encodePng(buffer, 9))) {
				this.owner.editorScreen.showMessage("截图保存成功！", 2000);
			} else {
				this.owner.editorScreen.showMessage("保存失败...", 2000);
			}
		} catch (OutOfMemoryError e2) {
			this.owner.editorScreen.showMessage(e2.toString(), 2000);
		}
	}
}
