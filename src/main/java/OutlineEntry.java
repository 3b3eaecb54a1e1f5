/**
 * Element of an outline vector
 */
final class OutlineEntry {
	  String name; // The name of the element
	  String text; // The text that describes the entry
	  int pos;     // Position of the element in the source

	  // Constructor
	  OutlineEntry(final Outline outline, final String name, final String text, final int pos) {
	    this.name = name;
	    this.text = text;
	    this.pos = pos;
	  }
	}
