/*
 * Runs a 600 ms timer on its own thread. When the timer expires, the
 * canvas's pending key state is cleared and the canvas is repainted:
 * only the bottom line strip, or the whole canvas when it asks for a full
 * repaint. stop() interrupts the timer thread and clears its reference.
 */
public final class RepaintThread implements Runnable {
	
	// monitor held while interrupting the timer thread
	private Object lock;
	
	private EditorCanvas owner;

	public RepaintThread(EditorCanvas canvas) {
		this.owner = canvas;
		this.lock = "killtoken";
	}

	// start a new timer thread
	public final void start() {
		EditorCanvas.setTimerThread(this.owner, new Thread(this));
		EditorCanvas.timerThread(this.owner).start();
	}

	// stop the timer thread, if one is running
	public final void stop() {
		if (EditorCanvas.timerThread(this.owner) != null) {
			synchronized (this.lock) {
				EditorCanvas.timerThread(this.owner).interrupt();
			}
			EditorCanvas.setTimerThread(this.owner, null);
		}
	}

	/**
	 * An interrupt from stop() ends the sleep through the catch, so no repaint happens.
	 */
	public final void run() {
		try {
			Thread.sleep(600L);
			// When the 600 ms run out without an interrupt, the pending key state is cleared.
			this.owner.lastKey = -1;
			this.owner.lastKeyIndex = -1;
			if (!EditorCanvas.needsFullRepaint(this.owner)) {
				// repaint only the bottom line strip
				this.owner.repaint(0, EditorCanvas.screenHeight -
								   EditorCanvas.lineHeight(),
						EditorCanvas.screenWidth, EditorCanvas.lineHeight());
				return;
			}
			this.owner.repaint();
			return;
		} catch (Exception e) {  // interrupted by stop()
		}
	}
}
