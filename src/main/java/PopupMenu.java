/*
 * Draws a cascading, numbered popup menu that grows upward from an anchor and turns key, press and
 * drag input into selection changes and command callbacks. selectedPath holds the chosen row of
 * each open level, and depth is the deepest open level. Drawing walks from the root through each
 * selected submenu, leaving currentItems and the stored bounds describing the deepest level. Input
 * waits until a draw finishes, and entering or leaving a submenu clears drawn, so show must run
 * again before further input acts. Choosing a leaf clears active and reports its command id.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PopupMenu {

	private MenuItem[] items;

    private MenuItem[] currentItems;

    private Font font;

    /**
     * Selected row per open level, root at index 0; five slots allow levels 0 to 4.
     */
    private int[] selectedPath = new int[5];

    /**
     * Only the level equal to depth is drawn in active colors and takes input.
     */
    private int depth = 0;

    private int charWidth;

    private int lineHeight;

    private int maxWidth;

    private int maxHeight;

    /**
     * Bottom-left corner of the last drawn level, used for pointer hit tests.
     */
    private int menuX;

    private int menuY;
    
    /**
     * Frame width and height of the last drawn level, including the 4-pixel border.
     */
    private int menuWidth;
    
    private int menuHeight;

    /**
     * Set only when a draw reaches the deepest level; every input handler waits for it.
     */
    private boolean drawn = false;

    private MenuListener listener;

    public boolean active = false;

    public PopupMenu(MenuItem[] items, int w, int h) {
        this.items = items;
        maxWidth = w;
        maxHeight = h;
    }

    /**
     * Number prefixes sit in a column one "M" wide; the root is drawn at x 1 with y as its bottom
     * edge.
     */
    public final void show(Graphics g, int x, int y) {
        font = g.getFont();
        charWidth = font.stringWidth("M");
        lineHeight = font.getHeight();
        currentItems = items;
        drawLevel(g, 1, y, 0);
    }

    /**
     * Draws one level upward from y, then recurses into the selected submenu while this level is
     * above depth.
     */
    private void drawLevel(Graphics g, int x, int y, int level) {
        int maxItemWidth = 0;
        int totalHeight = currentItems.length * lineHeight;
        int selected = selectedPath[level];
        for (int i = 0; i < currentItems.length; i++) {
            int itemWidth = font.stringWidth(currentItems[i].label);
            if (currentItems[i].hasSubmenu) {
                itemWidth += 5;
            }
            maxItemWidth = Math.max(maxItemWidth, itemWidth);
        }
        // Example: widest label 40 with an arrow (+5), charWidth 8: 45 + 7 + 8 = 60.
        int menuWidth = maxItemWidth + 7 + charWidth;
        // Keeps the frame on screen: maxWidth 240, x 200, width 60 gives x 175.
        if (x + menuWidth + 5 > maxWidth) {
            x = maxWidth - menuWidth - 5;
        }
        // Only the bottom edge is pulled up: maxHeight 320, lineHeight 20, y 310 gives 299.
        if (y + lineHeight + 1 > maxHeight) {
            y = maxHeight - lineHeight - 1;
        }
        menuX = x;
        menuY = y;
        this.menuWidth = menuWidth + 4;
        this.menuHeight = totalHeight + 4;
        // Resets to the screen origin before anchoring, so the y values below are negative,
        // running up from the bottom edge.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(x, y);
        g.setColor(depth == level ? Colors.menuActiveBorder : Colors.menuBorder);
        g.drawRect(0, -(totalHeight + 4) + 1, menuWidth + 4, totalHeight + 3);
        g.setColor(depth == level ? Colors.menuActiveBackground : Colors.menuBackground);
        g.fillRect(1, -(totalHeight + 3) + 1, menuWidth + 3, totalHeight + 2);
        g.translate(2, -2);
        g.setColor(depth == level ? Colors.menuActiveSelection : Colors.menuSelection);
        // Rows start at 1 - totalHeight after the 2-pixel upward shift; the bar covers the
        // selected row.
        g.fillRect(0, selected * lineHeight + 1 - totalHeight, menuWidth + 1, lineHeight);
        g.translate(1, 0);
        // After the 1-pixel shift, this puts the arrow tips at the inner right edge.
        menuWidth--;
        g.setColor(depth == level ? Colors.menuActiveText : Colors.menuText);
        for (int i = 0; i < currentItems.length; i++) {
            MenuItem[] menuItem = currentItems;
            // Digit centred in the number column, dot right-aligned to its edge, label starting
            // there.
            g.drawString(String.valueOf(i + 1), charWidth / 2 - 1, i * lineHeight + 1 - totalHeight, Graphics.TOP | Graphics.HCENTER);
            g.drawString(".", charWidth, i * lineHeight + 1 - totalHeight, Graphics.TOP | Graphics.RIGHT);
            g.drawString(currentItems[i].label, charWidth, i * lineHeight + 1 - totalHeight, Graphics.TOP | Graphics.LEFT);
            if (currentItems[i].hasSubmenu) {
                g.fillTriangle(menuWidth, i * lineHeight - totalHeight + lineHeight / 2, menuWidth - 4, i * lineHeight - totalHeight + lineHeight / 2 - 4, menuWidth - 4, i * lineHeight - totalHeight + lineHeight / 2 + 4);
            }
        }
        // Back to the origin so the next level and the caller start untranslated.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        if (depth > level) {
            currentItems = currentItems[selected].submenu;
            x += menuWidth + 4;
            // Aligns the submenu's top with the selected row's top: y 300, 4 rows of 20, row 1, 3
            // sub-rows gives 300 - 80 + 20 + 60 = 300.
            y -= totalHeight - selected * lineHeight - currentItems.length * lineHeight;
            level++;
            drawLevel(g, x, y, level);
            return;
        }
        drawn = true;
    }

    public final void setListener(MenuListener menuListener) {
        listener = menuListener;
    }

    public final void handleKey(int keyCode) {
        if (!drawn) {
            // nothing to do until the menu is drawn
        } else {
        	// digit keys 1..9 select an item directly
        	int numCode = TextEditor.charToDigit(keyCode);
        	// Digits 1 to 9 pick rows 0 to 8 directly; digits past the row count do nothing.
        	if (numCode > 0 && numCode < 10) {
        		numCode--;
                if (numCode < currentItems.length) {
                    MenuItem[] menuItem = currentItems;
                    selectedPath[depth] = numCode;
                    if (menuItem[numCode].hasSubmenu) {
                        drawn = false;
                        // A submenu opens at its first row and waits for the next draw.
                        selectedPath[++depth] = 0;
                    } else {
                        active = false;
                        // The listener runs before the path resets, so the next opening starts at
                        // the root's first row.
                        listener.onSelect(currentItems[numCode].commandId);
                        selectedPath[0] = 0;
                        depth = 0;
                    }
                }
        	} else {
	            switch (keyCode) {
		            case -7: // close the menu
		                active = false;
		                selectedPath[0] = 0;
		                depth = 0;
		            	break;
		            // Handled the same as fire.
		            case -6:
		            case -5: // fire
		                if (currentItems[selectedPath[depth]].hasSubmenu) {
		                    drawn = false;
		                    selectedPath[++depth] = 0;
		                } else {
		                    active = false;
		                    listener.onSelect(currentItems[selectedPath[depth]].commandId);
		                    selectedPath[0] = 0;
		                    depth = 0;
		                }
		            	break;
					case -4: // right
						if (currentItems[selectedPath[depth]].hasSubmenu) {
		                    drawn = false;
		                    selectedPath[++depth] = 0;
		                }
						break;
					case -3: // left
						if (depth > 0) {
							// currentItems still holds the closed submenu until the next draw
							drawn = false;
		                    depth--;
		                } else {
		                    active = false;
		                    selectedPath[0] = 0;
		                    depth = 0;
		                }
						break;
					case -2: // down
						// Wraps from the last row to the first.
						if (selectedPath[depth] >= currentItems.length - 1) {
		                    selectedPath[depth] = 0;
		                } else {
		                    selectedPath[depth]++;
		                }
						break;
					case -1: // up
						// Wraps from the first row to the last.
						if (selectedPath[depth] <= 0) {
		                    selectedPath[depth] = currentItems.length - 1;
		                } else {
		                    selectedPath[depth]--;
		                }
						break;
				}
        	}
        }
    }

    /**
     * Selects the item under a pointer press; a press left of the menu goes back one level.
     */
    public final void handlePress(int x, int y) {
        // Like keys, a press waits until a redraw has set currentItems and the menu's place.
        if (!drawn) {
            return;
        }
        if (x > menuX && x <= menuX + menuWidth) {
        	if (y >= menuY - menuHeight && y < menuY) {
        		// The row is found by the distance from the menu top. Example: menuY 200, three
        		// rows of 20 make menuHeight 64, so a press at y 150 gives (150 - 136) / 20 = 0;
        		// the frame's lowest pixels count as the last row.
        		selectedPath[depth] = Math.min((y - (menuY - menuHeight)) / lineHeight, currentItems.length - 1);
			}
        } else if (x <= menuX ) {
        	// Acts like the left key: back one level, or close when at the root.
        	handleKey(-3);
        }
    }
    
    /**
     * Selects the item under the pointer and fires it if it was already selected.
     */
    public final void handleDrag(int p, int q) {
        if (!drawn) {
            return;
        }
    	// Kept so that a drag landing on the already selected row fires it, while a drag onto a
    	// new row only selects it.
    	int selectedIndex = selectedPath[depth];
        if (p > menuX && p <= menuX + menuWidth) {
        	if (q >= menuY - menuHeight && q < menuY) {
        		selectedPath[depth] = Math.min((q - (menuY - menuHeight)) / lineHeight, currentItems.length - 1);
        		if (selectedIndex == selectedPath[depth]) {
        			// call fire
        			handleKey(-5);
    			}
        	}
        }
    }
    
}
