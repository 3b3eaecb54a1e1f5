/*
 * Timer callback that acts only when the character just before the caret is a dot. It looks the
 * word before that dot up in ApiClassNames.names, or else resolves the word's type through the
 * browser's outline. It then loads the matching /api/ text resource into a fresh Outline and shows
 * it on screen 23.
 */
import java.util.TimerTask;

final class ApiHintTimerTask extends TimerTask {
	private EditorCanvas owner;

	ApiHintTimerTask(EditorCanvas canvas) {
		this.owner = canvas;
	}

	public final void run() {
		String line;
		if ((line = this.owner.currentEditor.lines.elementAt(this.owner.currentEditor.getRow())
				.toString()).charAt(this.owner.currentEditor.col - 1) == '.') {
			String className = EditorCanvas.wordBefore(this.owner, line,
					this.owner.currentEditor.col - 1);
			// The outline is built lazily from the whole editor text, because resolveType below
			// needs it when the word is not itself a class name.
			if (this.owner.browser.outline == null) {
				this.owner.browser.outline = new Outline(this.owner.getText());
			}
			String[] names = ApiClassNames.names;
			int index = -1;
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(className)) {
					index = i;
					break;
				}
			}
			this.owner.apiPath = "";
			if (index < 0) {
				// not a known class name: resolve the identifier's type from the outline
				String outlineName = this.owner.browser.outline.resolveType(
						this.owner.currentEditor.getCaretOffset(), className);
				for (int i = 0; i < ApiClassNames.names.length; i++) {
					if (ApiClassNames.names[i].equals(outlineName)) {
						this.owner.apiPath = "/api/"
								+ ApiClassNames.names[i] + ".txt";
					}
				}
			} else {
				this.owner.apiPath = "/api/" + ApiClassNames.names[index]
						+ ".txt";
			}
			if (!this.owner.apiPath.equals("")) {
				if (this.owner.browser.state == 23) {
					return;
				}
				this.owner.browser.outline = new Outline(this.owner.browser.readResource(this.owner.apiPath));
				this.owner.browser.showScreen(23);
			}
		}
	}
}
