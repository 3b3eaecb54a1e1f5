final class ScrollTask extends java.util.TimerTask {
    
    // The canvas.
    private FileList canvas;

    
    /**
     * Creates a new ScrollTask object.
     *
     * @param canvas The canvas.
     */
    ScrollTask(FileList canvas) {
        this.canvas = canvas;
    }
    
    
    /**
     * Called on every tick of the timer.
     */
    public final void run() {
        
        // Decrease the scroll offset by 8.
        // Each tick moves the offset down by 8, so the drawn content shifts 8 pixels per tick; how
        // far it runs depends on how often the timer fires.
        FileList.setScrollOffset(this.canvas, FileList.getScrollOffset(this.canvas) - 8);
        
        // Call for a repaint.
        this.canvas.repaint();
    }
}
