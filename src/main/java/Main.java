/*
 * Starts the application. The constructor loads stored settings first, because the color choice
 * and the reopen option both read them; it then applies colors and builds the file browser.
 * startApp may reopen the newest history entry before showing the editor screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main
extends MIDlet {
	
    private FileBrowser screen;
    
    public Display display;
    
    public EditSettings model;

    public Main() {
    	RecordStoreHelper.loadSettings();
        model = new EditSettings();
        Colors.apply(RecordStoreHelper.customColors ? RecordStoreHelper.preferredColors : Colors.defaults);
        display = Display.getDisplay( this );
        screen = new FileBrowser( this );
    }

    public void startApp() {
        if (RecordStoreHelper.openLastFile) {
            try {
                // The last history element is the file reopened; an empty history or a failed open
                // is caught here, so the editor still shows.
                screen.startBatch(new String[] { RecordStoreHelper.history.elementAt(RecordStoreHelper.history.size() - 1).toString() });
            } catch (Exception e) {
            	// ignore
            }
        }
        display.setCurrent( screen.editorScreen );
    }

    protected void pauseApp() {
        // empty
    }

    protected void destroyApp( boolean b ) {
        // empty
    }

    public final void exit() {
        destroyApp( true );
        notifyDestroyed();
    }
}
