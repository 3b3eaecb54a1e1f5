import java.util.TimerTask;

final class RepaintTimerTask extends TimerTask {

	private EditorCanvas owner;

	RepaintTimerTask(EditorCanvas canvas) {
		owner = canvas;
	}

	/**
	 * Hides the status text and repaints only the one-line strip wide enough for the formatted
	 * status.
	 */
	public final void run() {
		EditorCanvas.setStatusShown(owner, false);
		// repaint only a one-line strip at the top left of the canvas
		owner.repaint(0, 0, EditorCanvas.font.stringWidth(
				new StringBuffer().append(
						EditorCanvas.formatStatus(owner, EditorCanvas.statusValue(owner), 4)).
				append(4).toString()), EditorCanvas.lineHeight());
	}
}
