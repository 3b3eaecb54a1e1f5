/**
 * Receives the command id of the leaf item chosen in a popup menu.
 */
public interface MenuListener {

	void onSelect(int commandId);
	
}
