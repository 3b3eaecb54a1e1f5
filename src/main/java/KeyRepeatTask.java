final class KeyRepeatTask extends java.util.TimerTask {
    
    // The canvas.
    private FileList canvas;
    
    
    /**
     * Creates a new KeyRepeatTask object.
     *
     * @param canvas The canvas.
     */
    KeyRepeatTask(FileList canvas) {
        this.canvas = canvas;
    }
    
    
    /**
     * Called on every tick of the timer.
     */
    public final void run() {
        
        // Trigger a keyPressed event with the last key pressed.
        canvas.keyPressed(FileList.getLastKey(canvas));
    }
}
