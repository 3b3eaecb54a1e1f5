/*
 * A full-screen Canvas that re-creates an LCDUI List with its own drawing: a title bar, a
 * scrolling window of item rows, a softkey bar and an optional numbered command menu. Items live
 * in parallel arrays that grow together. The current item is always topIndex plus cursorRow, and
 * every key, tap and drag handler moves one or both of those fields. Chosen Commands go to the
 * registered CommandListener. When the highlighted label is too wide, paint draws it as a marquee
 * and schedules a ScrollTask on the shared Timer; a held key likewise makes paint schedule a
 * KeyRepeatTask.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FileList
extends Canvas {
    /**
     * Reuses the platform List select command as the default command, so listeners can compare
     * against it as they would for a real List.
     */
    public static final Command SELECT_COMMAND = List.SELECT_COMMAND;
    /**
     * Commands bound to keypad keys: keyPressed reads slots 0 to 9 for the digit keys '0' to '9',
     * slot 10 for '*' and slot 11 for '#'.
     */
    private Command[] keyCommands = new Command[12];
    /**
     * One small system font serves the title, items, softkeys and menu; lineHeight and every text
     * width come from it.
     */
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Item data sits in parallel arrays indexed by item position; only the first count entries are
     * meaningful, and append, insert and ensureCapacity shift and grow all of them together.
     */
    private String[] labels;
    private Image[] images;
    private Font[] fonts;
    /**
     * Allocated only for type 2, and every read or write of it sits behind a type 2 check.
     */
    private boolean[] checked;
    private Image backImage;
    private String title;
    private int width;
    private int height;
    /**
     * Number of item rows that fit between the title bar and the softkey bar.
     */
    private int visibleRows;
    /**
     * Number of menu entries shown at once, recomputed on each drawMenu.
     */
    private int menuRows;
    /**
     * Cursor row within the visible window, kept in 0..visibleRows-1; the current item is topIndex
     * + cursorRow.
     */
    private int cursorRow;
    private int topIndex;
    /**
     * Menu counterparts of cursorRow and topIndex: the highlighted command is commandList element
     * menuTop + menuCursor.
     */
    private int menuCursor;
    private int menuTop;
    private int count;
    /**
     * Values 1, 2 and 3 match List.EXCLUSIVE, List.MULTIPLE and List.IMPLICIT: radio markers,
     * check boxes, or no marker with select firing the default command.
     */
    private int type;
    /**
     * The marked radio item for type 1, or -1 while none is marked.
     */
    private int selectedIndex;
    private CommandListener commandListener;
    private Vector commandList;
    private Command defaultCommand;
    /**
     * While true, keys and taps drive the command menu instead of the list, and the softkeys show
     * fixed labels.
     */
    private boolean menuOpen;
    /**
     * Chooses the footer counter: 1 shows a 1-based position over count, 2 shows a 0-based index
     * over count - 1, and any other value shows nothing.
     */
    private int infoMode = 1;
    /**
     * One Timer serves both the marquee task and the key-repeat task; paint cancels it and makes a
     * new one before each schedule, so only the latest task stays pending.
     */
    private Timer scrollTimer;
    // -999 means no key is currently being repeated
    private int repeatKey = -999;
    /**
     * Widest menu label seen so far, in pixels; it keeps its value across paints and also bounds
     * the area handleMenuPointer accepts.
     */
    private int menuWidth = 0;
    private int menuHeight;
    /**
     * Visibility is tracked through showNotify and hideNotify, and isShown returns this flag.
     */
    private boolean shown = false;
    /**
     * Horizontal shift of the highlighted label's marquee, in pixels; drawMarquee may wrap it, and
     * it returns to 0 whenever the current item changes.
     */
    private int scrollOffset = 0;
    private int lineHeight;
    /**
     * Row pitch is the font height plus 2 pixels of spacing.
     */
    private int rowHeight;

    public FileList(String title, int type) {
        // Only the three list types are accepted; any other value throws before any state is set.
        if (type != 1 && type != 2 && type != 3) {
            throw new IllegalArgumentException();
        }
        this.type = type;
        this.title = title == null ? "" : title;
        // Full-screen mode is set before width and height are read, so the sizes cover the whole
        // display.
        this.setFullScreenMode(true);
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.defaultCommand = SELECT_COMMAND;
        this.commandList = new Vector();
        this.lineHeight = font.getHeight();
        this.rowHeight = this.lineHeight + 2;
        // One lineHeight is reserved for the title bar and one for the softkey bar; for example
        // lineHeight 16 and height 320 give rowHeight 18 and (320 - 32) / 18 = 16 visible rows.
        this.visibleRows = (this.height - 2 * this.lineHeight) / this.rowHeight;
        this.count = 0;
        this.menuRows = 0;
        this.menuTop = 0;
        this.menuCursor = 0;
        this.topIndex = 0;
        this.cursorRow = 0;
        this.selectedIndex = -1;
        this.scrollTimer = new Timer();
        this.backImage = null;
        // Initial capacity is 20 items; ensureCapacity grows the arrays when append or insert
        // would fill the last slot.
        this.labels = new String[20];
        this.fonts = new Font[20];
        this.images = new Image[20];
        if (type == 2) {
            this.checked = new boolean[20];
        }
    }

    /**
     * Repaints on becoming visible, so changes made while hidden show up.
     */
    public final void showNotify() {
        this.shown = true;
        this.repaint();
    }

    public final void hideNotify() {
        this.shown = false;
    }

    public final int size() {
        return this.count;
    }

    public final String getString(int index) {
        if (index < 0 || index >= this.count) {
            return null;
        }
        return this.labels[index];
    }

    /**
     * Returns the new item's index, or -1 with nothing changed when label is null; the item always
     * gets the shared font and, for type 2, starts unchecked.
     */
    public final int append(String label, Image image) {
        if (label != null) {
            // Growth happens one slot early, when count reaches length - 1, so the arrays always
            // keep a free slot after the items.
            if (this.count == this.labels.length - 1) {
                this.ensureCapacity();
            }
            this.labels[this.count] = label;
            this.images[this.count] = image;
            this.fonts[this.count] = font;
            if (this.type == 2) {
                this.checked[this.count] = false;
            }
            ++this.count;
            this.repaint();
            return this.count - 1;
        }
        return -1;
    }

    /**
     * An index at or past count appends instead, and a negative index is clamped to 0; otherwise
     * items from index onward shift up one slot, so inserting at 1 with 3 items moves item 2 to
     * slot 3 and item 1 to slot 2 before slot 1 is written.
     */
    public final void insert(int index, String label, Image image) {
        if (index < this.count) {
            if (index < 0) {
                index = 0;
            }
            if (this.count == this.labels.length - 1) {
                this.ensureCapacity();
            }
            // Copying runs from the top down, so no item is overwritten before it has moved.
            for (int i = this.count; i > index; --i) {
                this.labels[i] = this.labels[i - 1];
                this.fonts[i] = this.fonts[i - 1];
                this.images[i] = this.images[i - 1];
                if (this.type != 2) continue;
                this.checked[i] = this.checked[i - 1];
            }
            ++this.count;
            this.labels[index] = label;
            this.fonts[index] = font;
            this.images[index] = image;
            if (this.type == 2) {
                this.checked[index] = false;
            }
        } else {
            this.append(label, image);
        }
        this.repaint();
    }

    /**
     * Empties the list by resetting count and returning the view to the top; later appends reuse
     * the old array slots.
     */
    public final void deleteAll() {
        this.count = 0;
        this.cursorRow = 0;
        this.topIndex = 0;
    }

    /**
     * Replaces the label and image in place; out-of-range indexes and null labels are ignored, and
     * the item's font and check state stay as they were.
     */
    public final void setItem(int index, String label, Image image) {
        if (index >= 0 && index < this.count && label != null) {
            this.labels[index] = label;
            this.images[index] = image;
            this.repaint();
        }
    }

    /**
     * For type 2 this reads the check flag directly, so index must lie within the arrays; for
     * other types an item counts as selected when it equals getSelectedIndex, which for type 3 is
     * the cursor item.
     */
    public final boolean isSelected(int index) {
        if (this.type == 2) {
            return this.checked[index];
        }
        if (this.getSelectedIndex() == index) {
            return true;
        }
        return false;
    }

    public final boolean isShown() {
        return this.shown;
    }

    /**
     * Type 3 reports the cursor item when the list is not empty, and type 1 reports the marked
     * radio item; type 2 and an empty type 3 list give -1.
     */
    public final int getSelectedIndex() {
        if (this.type == 3 && this.count > 0) {
            return this.getCurrentIndex();
        }
        if (this.type == 1) {
            return this.selectedIndex;
        }
        return -1;
    }

    /**
     * Marks the item (checked for type 2, the radio item for type 1) and then scrolls only as far
     * as needed to show it. An item above the window becomes the top row, and one below becomes
     * the bottom row. For example, with topIndex 10 and 16 visible rows, index 30 gives topIndex
     * 15 and cursorRow 15.
     */
    public final void setSelectedIndex(int index, boolean selected) {
        if (index >= 0 && index < this.count) {
            if (this.type == 2) {
                this.checked[index] = true;
            } else if (this.type == 1) {
                this.selectedIndex = index;
            }
            if (index < this.topIndex) {
                this.cursorRow = 0;
                this.topIndex = index;
            } else if (index > this.topIndex + this.visibleRows - 1) {
                this.cursorRow = this.visibleRows - 1;
                this.topIndex = index - this.visibleRows + 1;
            } else {
                this.cursorRow = index - this.topIndex;
            }
        }
        this.repaint();
    }

    /**
     * For type 2 this copies the first count flags, so flags must hold at least count entries;
     * other list types ignore the call.
     */
    public final void setSelectedFlags(boolean[] flags) {
        if (this.type == 2) {
            for (int i = 0; i < this.count; ++i) {
                this.checked[i] = flags[i];
            }
            this.repaint();
            return;
        }
    }

    /**
     * Removing the default command also clears it, after which the select key does nothing for any
     * list type.
     */
    public final void removeCommand(Command command) {
        if (command == this.defaultCommand) {
            this.defaultCommand = null;
        }
        this.commandList.removeElement(command);
    }

    /**
     * A null title keeps the old one, but the list still repaints.
     */
    public final void setTitle(String title) {
        if (title != null) {
            this.title = title;
        }
        this.repaint();
    }

    /**
     * Null and duplicate commands are ignored, and each addition resets the menu cursor to the
     * first entry. Order matters: the last command becomes the right softkey, and the earlier ones
     * go on the left softkey or in the menu.
     */
    public final void addCommand(Command command) {
        if (command != null && !this.commandList.contains(command)) {
            this.commandList.addElement(command);
            this.menuCursor = 0;
            this.repaint();
        }
    }

    public final void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    // Only the '#' key slot is assigned
    public final Command bindKey(int keyCode, Command command) {
        this.keyCommands[11] = command;
        return command;
    }

    /**
     * The new size is twice the old one plus 10, so 20 becomes 50 and then 110; only the first
     * count entries are copied into each new array.
     */
    private void ensureCapacity() {
        int capacity = (this.labels.length << 1) + 10;
        String[] newLabels = new String[capacity];
        System.arraycopy(this.labels, 0, newLabels, 0, this.count);
        this.labels = newLabels;
        Font[] newFonts = new Font[capacity];
        System.arraycopy(this.fonts, 0, newFonts, 0, this.count);
        this.fonts = newFonts;
        Image[] newImages = new Image[capacity];
        System.arraycopy(this.images, 0, newImages, 0, this.count);
        this.images = newImages;
        if (this.type == 2) {
            boolean[] newChecked = new boolean[capacity];
            System.arraycopy(this.checked, 0, newChecked, 0, this.count);
            this.checked = newChecked;
        }
    }

    private int getCurrentIndex() {
        return this.topIndex + this.cursorRow;
    }

    /**
     * Draws the label shifted by scrollOffset inside a clip that ends 3 pixels before the right
     * edge. Once the first copy's right end passes width - gap, a second copy is drawn a third of
     * the screen width after it. When the first copy's right end reaches 0 or less, scrollOffset
     * jumps forward by the label width plus gap, so the second copy takes the first one's place
     * without a visible jump.
     */
    private void drawMarquee(Graphics graphics, String label, int x, int y) {
        int gap = this.width / 3;
        graphics.setClip(x, y, this.width - x - 3, this.lineHeight + 2);
        // For example, with width 240, gap 80, x 21 and a label 300 wide, offset -161 puts the
        // right end at 160, so a copy is drawn at 240. At offset -321 the end is 0, and the offset
        // becomes -321 + 380 = 59, which puts the label at 80, where the copy was.
        if (x + this.scrollOffset + FileList.font.stringWidth(label) <= this.width - gap) {
            if (x + this.scrollOffset + FileList.font.stringWidth(label) > 0) {
                graphics.drawString(label, x + this.scrollOffset + FileList.font.stringWidth(label) + gap, y, 20);
            } else {
                this.scrollOffset = this.scrollOffset + FileList.font.stringWidth(label) + gap;
            }
        }
        graphics.drawString(label, x + this.scrollOffset, y, 20);
        // The clip is reset to the full canvas so that later drawing in paint is not cut off.
        graphics.setClip(0, 0, this.width, this.height);
    }

    /**
     * Paints each visible row from topIndex onward: a marker column one lineHeight wide for types
     * 1 and 2, then the image, then the label. paint later draws the current row again with its
     * highlight.
     */
    private void drawItems(Graphics graphics) {
        graphics.setColor(Colors.listBackground);
        graphics.fillRect(0, this.lineHeight, this.width, this.height - this.lineHeight);
        for (int row = 0; row + this.topIndex < this.count && row < this.visibleRows; ++row) {
            int index = row + this.topIndex;
            int y = this.lineHeight + row * this.rowHeight;
            // Each row is clipped to width - 3, so text never covers the 3-pixel scrollbar column.
            graphics.setClip(0, y, this.width - 3, this.rowHeight);
            graphics.setColor(Colors.listBackground);
            graphics.fillRect(0, y, this.width, this.rowHeight);
            graphics.setColor(Colors.listText);
            if (this.type == 1) {
                graphics.drawArc(4, y + 4, this.lineHeight - 6, this.lineHeight - 6, 0, 360);
                if (this.selectedIndex == index) {
                    graphics.fillArc(7, y + 7, this.lineHeight - 11, this.lineHeight - 11, 0, 360);
                }
            }
            if (this.type == 2) {
                graphics.drawRect(2, y + 2, this.lineHeight - 4, this.lineHeight - 4);
                if (this.checked[index]) {
                    graphics.drawLine(2, y + 9, this.lineHeight / 2, y + this.lineHeight - 3);
                    graphics.drawLine(this.lineHeight - 2, y + 2, this.lineHeight / 2, y + this.lineHeight - 3);
                }
            }
            if (this.images[index] != null) {
                // Anchor 6 is VCENTER|LEFT, which centres the image on the row. Images sit 2
                // pixels past the marker column, and labels start 20 pixels past it when there is
                // an image, or 5 without one.
                graphics.drawImage(this.images[index], 2 + (this.type == 3 ? 0 : this.lineHeight), y + this.rowHeight / 2, 6);
            }
            graphics.drawString(this.labels[index], (this.type == 3 ? 0 : this.lineHeight) + (this.images[index] == null ? 5 : 20), y, 20);
            graphics.setClip(0, 0, this.width, this.height);
        }
    }

    /**
     * The menu lists every command except the last one, which stays on the right softkey. It shows
     * at most 9 rows, so each row has a digit key, and fewer when visibleRows - 2 is smaller.
     */
    private void drawMenu(Graphics graphics) {
        this.menuRows = Math.min(this.commandList.size() - 1, Math.min(9, this.visibleRows - 2));
        this.menuHeight = 3 + this.menuRows * this.lineHeight;
        int numberWidth = FileList.font.stringWidth("8.");
        int row = 0;
        // The width grows to fit the widest visible label; since menuWidth is never lowered, the
        // box keeps its widest size while the menu scrolls.
        while (row + this.menuTop < this.commandList.size() - 1 && row < this.menuRows) {
            this.menuWidth = Math.max(FileList.font.stringWidth(((Command)this.commandList.elementAt(row + this.menuTop)).getLabel()), this.menuWidth);
            ++row;
        }
        int boxWidth = numberWidth + 8 + this.menuWidth + 4;
        // Places the box at the bottom left, just above the softkey bar; the translation is undone
        // at the end of the method.
        graphics.translate(1, this.height - this.lineHeight - this.menuHeight - 1);
        graphics.setColor(Colors.menuBorder);
        graphics.drawRect(0, 0, boxWidth, this.menuHeight);
        graphics.setColor(Colors.menuBackground);
        graphics.fillRect(1, 1, boxWidth - 1, this.menuHeight - 1);
        graphics.setColor(Colors.menuHighlight);
        // The highlight uses menuCursor, which is a row within the visible window, not a command
        // index.
        graphics.fillRect(2, 2 + this.lineHeight * this.menuCursor, boxWidth - 3, this.lineHeight);
        graphics.setColor(Colors.menuText);
        row = 0;
        while (row + this.menuTop < this.commandList.size() - 1 && row < this.menuRows) {
            // Row numbers count from 1 within the window, so digit key n always picks visible row
            // n, whatever menuTop is; anchor 17 is TOP|HCENTER.
            graphics.drawString(new StringBuffer().append(row + 1).append(".").toString(), (numberWidth + 8) / 2, 1 + row * this.lineHeight, 17);
            graphics.drawString(((Command)this.commandList.elementAt(row + this.menuTop)).getLabel(), numberWidth + 4, 1 + row * this.lineHeight, 20);
            ++row;
        }
        int trackHeight = this.menuRows * this.lineHeight;
        if (this.commandList.size() - 1 > this.menuRows) {
            graphics.setColor(Colors.scrollTrack);
            graphics.fillRect(boxWidth - 3, 2, 2, trackHeight);
            graphics.setColor(Colors.scrollThumb);
            // The thumb follows the same proportions as the list scrollbar: with 15 menu commands,
            // 9 rows and lineHeight 16, the track is 144, the thumb is 144 - 144 * 6 / 15 = 87,
            // and it moves down (144 - 87) * menuTop / 6 pixels.
            int thumbHeight = trackHeight - trackHeight * (this.commandList.size() - 1 - this.menuRows) / (this.commandList.size() - 1);
            graphics.fillRect(boxWidth - 3, 2 + (trackHeight - thumbHeight) * this.menuTop / (this.commandList.size() - 1 - this.menuRows), 2, thumbHeight);
        }
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    }

    /**
     * Draws in layers: background and title, item rows, list scrollbar, softkey bar and labels,
     * counter, highlighted current row, open menu, night-mode mask, and finally any pending timer
     * task. Because the highlight comes after the items, it covers only the current row's label
     * area and leaves the marker and image visible.
     */
    protected final void paint(Graphics graphics) {
        graphics.setColor(Colors.listBackground);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setFont(font);
        graphics.setColor(Colors.titleBackground);
        graphics.fillRect(0, 0, this.width, this.lineHeight);
        graphics.setColor(Colors.titleText);
        String text = this.title;
        // Cut the title from the left and prefix "..." until it fits
        if (FileList.font.stringWidth(text) + 2 > this.width) {
            while (FileList.font.stringWidth(new StringBuffer().append("...").append(text).toString()) + 2 > this.width) {
                text = text.substring(1, text.length());
            }
            text = new StringBuffer().append("...").append(text).toString();
        }
        // Anchor 20 is TOP|LEFT.
        graphics.drawString(text, 2, 0, 20);
        this.drawItems(graphics);
        // The list scrollbar appears only when items outnumber rows. With trackHeight 288, 40
        // items and 16 rows, the thumb is 288 - 288 * 24 / 40 = 116 pixels; at topIndex 24 its top
        // sits at 172 + lineHeight, so it touches the softkey bar.
        if (this.count > this.visibleRows) {
            int trackHeight = this.height - 2 * this.lineHeight;
            graphics.setColor(Colors.scrollTrack);
            graphics.fillRect(this.width - 3, this.lineHeight, 3, trackHeight);
            int thumbHeight = trackHeight - trackHeight * (this.count - this.visibleRows) / this.count;
            graphics.setColor(Colors.scrollThumb);
            graphics.fillRect(this.width - 3, (trackHeight - thumbHeight) * this.topIndex / (this.count - this.visibleRows) + this.lineHeight, 3, thumbHeight);
        }
        graphics.setColor(Colors.softkeyBackground);
        graphics.fillRect(0, this.height - this.lineHeight, this.width, this.lineHeight);
        graphics.setColor(Colors.softkeyText);
        int commands = this.commandList.size();
        // Softkey labels depend on the command count: more than two show a fixed menu label on the
        // left and the last command on the right, two show both commands, and one shows it on the
        // right only. Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT.
        if (commands > 0) {
            if (!this.menuOpen) {
                if (commands > 2) {
                    graphics.drawString("菜单", 1, this.height, 36);
                    graphics.drawString(((Command)this.commandList.elementAt(commands - 1)).getLabel(), this.width - 1, this.height, 40);
                } else if (commands == 2) {
                    graphics.drawString(((Command)this.commandList.elementAt(0)).getLabel(), 1, this.height, 36);
                    graphics.drawString(((Command)this.commandList.elementAt(1)).getLabel(), this.width - 1, this.height, 40);
                } else if (commands == 1) {
                    graphics.drawString(((Command)this.commandList.elementAt(0)).getLabel(), this.width - 1, this.height, 40);
                }
            } else {
                // While the menu is open, the fixed labels match -6 (pick the entry) and -7 (close
                // the menu) in keyPressed.
                graphics.drawString("选择", 1, this.height, 36);
                graphics.drawString("取消", this.width - 1, this.height, 40);
            }
        }
        if (this.infoMode == 1) {
            // Anchor 33 is BOTTOM|HCENTER. With 5 items and the cursor on index 2, mode 1 shows
            // 3/5 and mode 2 shows 2/4; an empty list shows 0/0 in both modes.
            graphics.drawString(new StringBuffer().append(this.getCurrentIndex() + (this.count > 0 ? 1 : 0)).append("/").append(this.count).toString(), this.width / 2, this.height, 33);
        } else if (this.infoMode == 2) {
            graphics.drawString(new StringBuffer().append(this.getCurrentIndex()).append("/").append(this.count > 0 ? this.count - 1 : this.count).toString(), this.width / 2, this.height, 33);
        }
        if (this.count > 0) {
            // Uses the same x as the label in drawItems, so the highlight box starts where the
            // label starts.
            int x = (this.type == 3 ? 0 : this.lineHeight) + (this.images[this.getCurrentIndex()] == null ? 5 : 20);
            int y = this.lineHeight + this.cursorRow * this.rowHeight;
            graphics.setColor(Colors.listHighlight);
            graphics.fillRect(x, y, this.width - x - 3, this.rowHeight);
            graphics.setColor(Colors.listText);
            // Labels wider than the row go through drawMarquee. With the menu closed, each paint
            // restarts the timer so a ScrollTask runs 200 ms later; with the menu open, no marquee
            // task is scheduled.
            if (x + FileList.font.stringWidth(this.labels[this.getCurrentIndex()]) > this.width - 3) {
                if (!this.menuOpen) {
                    this.drawMarquee(graphics, this.labels[this.getCurrentIndex()], x, y);
                    this.scrollTimer.cancel();
                    this.scrollTimer = new Timer();
                    this.scrollTimer.schedule(new ScrollTask(this), 200L);
                } else {
                    this.drawMarquee(graphics, this.labels[this.getCurrentIndex()], x, y);
                }
            } else {
                graphics.drawString(this.labels[this.getCurrentIndex()], x, y, 20);
            }
        }
        if (this.menuOpen) {
            this.drawMenu(graphics);
        }
        // In night mode, EditorCanvas.maskImage is drawn over the whole canvas after everything
        // else.
        if (RecordStoreHelper.nightMode) {
            graphics.drawImage(EditorCanvas.maskImage, 0, 0, 20);
        }
        // While a key is held, each paint schedules a KeyRepeatTask 20 ms later; this cancel also
        // drops any pending marquee task.
        if (this.repeatKey != -999) {
            this.scrollTimer.cancel();
            this.scrollTimer = new Timer();
            this.scrollTimer.schedule(new KeyRepeatTask(this), 20L);
        }
    }

    /**
     * Moving up from the first item wraps to the last one, shown on the bottom row: with 40 items
     * and 16 rows, cursorRow becomes 15 and topIndex 24, and with 5 items, cursorRow 4 and
     * topIndex 0. Otherwise the cursor moves up one row, and the window scrolls when the cursor
     * leaves the top.
     */
    private void moveUp() {
        if (this.count > 0) {
            if (this.getCurrentIndex() <= 0) {
                this.cursorRow = this.visibleRows > this.count ? this.count - 1 : this.visibleRows - 1;
                this.topIndex = this.count - 1 - this.cursorRow;
            } else {
                --this.cursorRow;
                if (this.cursorRow < 0 && this.topIndex > 0) {
                    this.cursorRow = 0;
                    --this.topIndex;
                }
            }
        }
    }

    /**
     * From the last item the view wraps to the top. Otherwise the cursor moves down one row; on
     * passing the bottom row it stays there and topIndex advances instead.
     */
    private void moveDown() {
        if (this.count > 0) {
            if (this.getCurrentIndex() >= this.count - 1) {
                this.cursorRow = 0;
                this.topIndex = 0;
            } else {
                ++this.cursorRow;
                if (this.cursorRow == this.visibleRows) {
                    this.cursorRow = this.visibleRows - 1;
                    ++this.topIndex;
                }
            }
        }
    }

    /**
     * The code treats -1 and -2 as up and down, -3 and -4 as paging by up to 6 rows (or a menu
     * window), -5 as select, and -6 and -7 as the left and right softkeys; digit, '*' and '#'
     * codes use bound commands. The old index is saved first so that a cursor move can reset the
     * marquee at the end.
     */
    protected final void keyPressed(int keyCode) {
        int oldIndex = this.getCurrentIndex();
        if (this.menuOpen) {
            switch (keyCode) {
                // In the menu, up from the first entry wraps to the last window: menuCursor goes
                // to the bottom row and menuTop to size - 1 - menuRows.
                case -1: {
                    if (this.menuCursor + this.menuTop > 0) {
                        --this.menuCursor;
                        if (this.menuCursor < 0 && this.menuTop > 0) {
                            this.menuCursor = 0;
                            --this.menuTop;
                        }
                    } else {
                        this.menuCursor = this.menuRows - 1;
                        this.menuTop = this.commandList.size() - 1 - this.menuRows;
                    }
                    break;
                }
                case -2: {
                    // size - 2 is the index of the last menu entry, since the final command is not
                    // in the menu.
                    if (this.menuCursor + this.menuTop < this.commandList.size() - 2) {
                        ++this.menuCursor;
                        if (this.menuCursor == this.menuRows) {
                            this.menuCursor = this.menuRows - 1;
                            ++this.menuTop;
                        }
                    } else {
                        this.menuCursor = 0;
                        this.menuTop = 0;
                    }
                    break;
                }
                // Page up in the menu scrolls the window back by up to menuRows entries and, once
                // menuTop is 0, puts the cursor on the first row.
                case -3: {
                    int i = 0;
                    while (i < this.menuRows) {
                        if (this.menuTop > 0) {
                            --this.menuTop;
                        } else if (this.menuTop == 0 && this.menuCursor > 0) {
                            this.menuCursor = 0;
                        }
                        ++i;
                    }
                    break;
                }
                // Page down scrolls to the last window and then puts the cursor on its bottom row;
                // later passes change nothing.
                case -4: {
                    int i = 0;
                    while (i < this.menuRows) {
                        if (this.commandList.size() - 1 > this.menuRows && this.menuTop < this.commandList.size() - 1 - this.menuRows) {
                            ++this.menuTop;
                        } else if (this.menuTop == this.commandList.size() - 1 - this.menuRows && this.menuCursor < this.menuRows - 1) {
                            this.menuCursor = this.menuRows - 1;
                        }
                        ++i;
                    }
                    break;
                }
                // The select key in the menu acts like the left softkey.
                case -5: {
                    this.keyPressed(-6);
                    break;
                }
                // The menu closes before the chosen command is dispatched; with no listener set,
                // it stays open.
                case -6: {
                    if (this.commandListener != null) {
                        this.menuOpen = false;
                        this.commandListener.commandAction((Command)this.commandList.elementAt(this.menuTop + this.menuCursor), this);
                    }
                    break;
                }
                case -7: {
                    this.menuOpen = false;
                    break;
                }
                default: {
                    // Digit keys 1-9 pick a menu entry directly
                    int digit = TextEditor.charToDigit(keyCode);
                    // A digit from 1 to 9 is turned into a row index by subtracting 1, and rows
                    // past menuRows or a missing listener are ignored; key '3' picks visible row
                    // 2, which is command menuTop + 2.
                    if (digit <= 0 || digit >= 10 || --digit >= this.menuRows || this.commandListener == null) break;
                    this.menuCursor = digit;
                    this.menuOpen = false;
                    this.commandListener.commandAction((Command)this.commandList.elementAt(this.menuTop + this.menuCursor), this);
                }
            }
        } else {
            switch (keyCode) {
                case -1: {
                    this.moveUp();
                    break;
                }
                case -2: {
                    this.moveDown();
                    break;
                }
                case -3: {
                    if (this.count > 0) {
                        // Page up takes up to 6 single steps and stops at the first item; if it
                        // starts on the first item, it wraps to the last item as moveUp does.
                        for (int i = 0; i < 6; ++i) {
                            if (this.getCurrentIndex() == 0) {
                                this.cursorRow = this.visibleRows > this.count ? this.count - 1 : this.visibleRows - 1;
                                this.topIndex = this.count - 1 - this.cursorRow;
                                break;
                            }
                            this.moveUp();
                            if (this.getCurrentIndex() == 0) break;
                        }
                        break;
                    }
                    break;
                }
                case -4: {
                    if (this.count > 0) {
                        // Page down mirrors page up: it stops at the last item, or wraps to the
                        // top when it is already there.
                        for (int i = 0; i < 6; ++i) {
                            if (this.getCurrentIndex() == this.count - 1) {
                                this.cursorRow = 0;
                                this.topIndex = 0;
                                break;
                            }
                            this.moveDown();
                            if (this.getCurrentIndex() == this.count - 1) break;
                        }
                        break;
                    }
                    break;
                }
                case -5: {
                    // Select needs a listener, a default command and at least one item. Type 3
                    // fires the default command, type 2 toggles the check, and type 1 marks the
                    // radio item on the first press and fires the command on a second press of the
                    // marked item.
                    if (this.commandListener == null || this.defaultCommand == null || this.count <= 0) break;
                    if (this.type == 3) {
                        this.commandListener.commandAction(this.defaultCommand, this);
                        break;
                    }
                    if (this.type == 2) {
                        this.checked[this.getCurrentIndex()] = !this.checked[this.getCurrentIndex()];
                        break;
                    }
                    if (this.type != 1) break;
                    if (this.selectedIndex == this.getCurrentIndex()) {
                        this.commandListener.commandAction(this.defaultCommand, this);
                        break;
                    }
                    this.selectedIndex = this.getCurrentIndex();
                    break;
                }
                case -6: {
                    // The left softkey opens the menu when there are more than two commands and
                    // fires the first command when there are exactly two; with one command it does
                    // nothing, since that command sits on the right softkey.
                    if (this.commandList.size() > 2) {
                        this.menuOpen = true;
                        break;
                    }
                    if (this.commandList.size() != 2 || this.commandListener == null) break;
                    this.commandListener.commandAction((Command)this.commandList.elementAt(0), this);
                    break;
                }
                case -7: {
                    if (this.commandListener == null || this.commandList.size() <= 0) break;
                    // The right softkey fires the last command added.
                    this.commandListener.commandAction((Command)this.commandList.elementAt(this.commandList.size() - 1), this);
                    break;
                }
                // Digit keys fire their bound command when one is set; without one, keys 2, 4, 5,
                // 6 and 8 fall back to up, page up, select, page down and down.
                case 48: {
                    if (this.keyCommands[0] == null) break;
                    this.commandListener.commandAction(this.keyCommands[0], this);
                    break;
                }
                case 49: {
                    if (this.keyCommands[1] == null) break;
                    this.commandListener.commandAction(this.keyCommands[1], this);
                    break;
                }
                case 50: {
                    if (this.keyCommands[2] != null) {
                        this.commandListener.commandAction(this.keyCommands[2], this);
                        break;
                    }
                    this.keyPressed(-1);
                    break;
                }
                case 51: {
                    if (this.keyCommands[3] == null) break;
                    this.commandListener.commandAction(this.keyCommands[3], this);
                    break;
                }
                case 52: {
                    if (this.keyCommands[4] != null) {
                        this.commandListener.commandAction(this.keyCommands[4], this);
                        break;
                    }
                    this.keyPressed(-3);
                    break;
                }
                case 53: {
                    if (this.keyCommands[5] != null) {
                        this.commandListener.commandAction(this.keyCommands[5], this);
                        break;
                    }
                    this.keyPressed(-5);
                    break;
                }
                case 54: {
                    if (this.keyCommands[6] != null) {
                        this.commandListener.commandAction(this.keyCommands[6], this);
                        break;
                    }
                    this.keyPressed(-4);
                    break;
                }
                case 55: {
                    if (this.keyCommands[7] == null) break;
                    this.commandListener.commandAction(this.keyCommands[7], this);
                    break;
                }
                case 56: {
                    if (this.keyCommands[8] != null) {
                        this.commandListener.commandAction(this.keyCommands[8], this);
                        break;
                    }
                    this.keyPressed(-2);
                    break;
                }
                case 57: {
                    if (this.keyCommands[9] == null) break;
                    this.commandListener.commandAction(this.keyCommands[9], this);
                    break;
                }
                case 35: {
                    if (this.keyCommands[11] == null) break;
                    this.commandListener.commandAction(this.keyCommands[11], this);
                    break;
                }
                case 42: {
                    if (this.keyCommands[10] == null) break;
                    this.commandListener.commandAction(this.keyCommands[10], this);
                }
            }
        }
        // A change of current item restarts the marquee from offset 0.
        if (oldIndex != this.getCurrentIndex()) {
            this.scrollOffset = 0;
        }
        this.repaint();
    }

    /**
     * Only the first repeated key is recorded; paint then keeps scheduling a KeyRepeatTask until
     * keyReleased resets repeatKey to -999.
     */
    protected final void keyRepeated(int keyCode) {
        if (this.repeatKey == -999) {
            this.repeatKey = keyCode;
            this.repaint();
        }
    }

    protected final void keyReleased(int keyCode) {
        this.repeatKey = -999;
    }

    /**
     * The hit area covers the menu rows above the softkey bar, from x 3 to menuWidth pixels past
     * it. A press moves menuCursor to the touched row, and a release on that same row picks it
     * through the -5 key path. For example, lineHeight 16 and menuHeight 147 on a 320-pixel screen
     * put the first row at y 158, so a tap at y 190 lands on row 2.
     */
    private void handleMenuPointer(int x, int y, boolean released) {
        if (x > 3 && x <= 3 + this.menuWidth && y >= this.height - this.lineHeight - this.menuHeight + 1 && y < this.height - this.lineHeight - 2) {
            if (!released) {
                this.menuCursor = (y - (this.height - this.lineHeight - this.menuHeight + 1)) / this.lineHeight;
            } else if (this.menuCursor == (y - (this.height - this.lineHeight - this.menuHeight + 1)) / this.lineHeight) {
                this.keyPressed(-5);
            }
        }
    }

    /**
     * Tapping a list row moves the cursor there, and rows past the last item are ignored. Tapping
     * the current row again selects it like the -5 key, which repaints by itself, hence the early
     * return.
     */
    protected final void pointerPressed(int x, int y) {
        if (this.menuOpen) {
            this.handleMenuPointer(x, y, false);
        } else if (y > this.lineHeight && y < this.lineHeight + this.visibleRows * this.rowHeight) {
            int oldIndex = this.getCurrentIndex();
            int row = (y - this.lineHeight) / this.rowHeight;
            if (this.topIndex + row <= this.count - 1) {
                this.cursorRow = row;
                if (oldIndex == this.getCurrentIndex()) {
                    this.keyPressed(-5);
                    return;
                }
                this.scrollOffset = 0;
            }
        }
        this.repaint();
    }

    /**
     * Drags on the title bar or softkey bar are ignored. Each drag point goes to
     * Globals.dragTracker; when addPair returns true, the first three stored y values decide the
     * direction, and the window scrolls one row per call. Only topIndex changes, so the cursor
     * keeps its screen row while the current item shifts with the scroll.
     */
    protected final void pointerDragged(int x, int y) {
        if (y <= this.lineHeight || y >= this.getHeight() - this.lineHeight) {
            return;
        }
        if (this.menuOpen) {
            if (x > 3 && x <= 3 + this.menuWidth && y >= this.height - this.lineHeight - this.menuHeight + 1 && y < this.height - this.lineHeight - 2 && Globals.dragTracker.addPair(x, y)) {
                // Ascending y over the tracked points means a downward drag
                if (Globals.dragTracker.pairs[0][1] <= Globals.dragTracker.pairs[1][1] && Globals.dragTracker.pairs[1][1] <= Globals.dragTracker.pairs[2][1]) {
                    if (this.menuTop > 0) {
                        --this.menuTop;
                    }
                } else if (this.menuTop < this.commandList.size() - 1 - this.menuRows) {
                    ++this.menuTop;
                }
            }
        } else if (Globals.dragTracker.addPair(x, y)) {
            // A downward drag shows earlier items, and any other drag shows later ones, stopping
            // once the last item fills the bottom row.
            if (Globals.dragTracker.pairs[0][1] <= Globals.dragTracker.pairs[1][1] && Globals.dragTracker.pairs[1][1] <= Globals.dragTracker.pairs[2][1]) {
                if (this.topIndex > 0) {
                    --this.topIndex;
                }
            } else if (this.topIndex < this.count - this.visibleRows) {
                ++this.topIndex;
            }
        }
        this.repaint();
    }

    /**
     * The softkey bar has three tap zones, each as wide as the fixed left label: the left edge
     * acts as -6, the centre as -5 and the right edge as -7. A release while the menu is open is
     * then passed to handleMenuPointer.
     */
    protected final void pointerReleased(int x, int y) {
        int zoneWidth = FileList.font.stringWidth("\u83dc\u5355");
        if (y >= this.height - this.lineHeight && y <= this.height) {
            if (x >= (this.width - zoneWidth) / 2 && x <= (this.width + zoneWidth) / 2) {
                this.keyPressed(-5);
            }
            if (x <= zoneWidth) {
                this.keyPressed(-6);
            }
            if (x >= this.width - zoneWidth) {
                this.keyPressed(-7);
            }
        }
        if (this.menuOpen) {
            this.handleMenuPointer(x, y, true);
        }
    }

    /**
     * These static accessors let other classes read and set the marquee offset, and read the held
     * key, without instance methods.
     */
    static int getScrollOffset(FileList fileList) {
        return fileList.scrollOffset;
    }

    static void setScrollOffset(FileList fileList, int offset) {
        fileList.scrollOffset = offset;
    }

    static int getLastKey(FileList fileList) {
        return fileList.repeatKey;
    }
}
