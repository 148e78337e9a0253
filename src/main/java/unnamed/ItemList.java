/*
 * A vertical menu of strings that scrolls a fixed-height window over its items and is drawn with a
 * title, an optional frame, a highlighted cursor row and optional per-row image strips; a nonzero
 * layoutMode draws a horizontal strip of icons instead. The constructor measures the strings to
 * size the box and centres it on any axis given a coordinate of zero or less. handleKey moves
 * focusRow (the row inside the window) and topIndex (the first visible item) together, sets
 * selectedIndex to their sum, and reports a choice to XMidlet.game.onMenuResult. paint reads that
 * state each frame, and scrollToIndex replays down presses to reach an item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemList {
    String title;
    String footer;
    String[] items;
    ItemData2 skin;
    Image itemIcons;
    Image selectedIcon;
    Image markerIcon;
    int x;
    int y;
    int itemWidth;
    int totalHeight;
    /**
     * Row of the cursor counted from the top of the window, from 0 to visibleCount - 1.
     */
    int focusRow;
    int selectedIndex;
    int iconWidth;
    int iconHeight;
    int padding;
    byte reserved;
    byte layoutMode;
    byte iconSpacing;
    byte rowHeight;
    byte visibleCount;
    /**
     * Index of the first item shown; paint draws the items from topIndex to topIndex +
     * visibleCount - 1.
     */
    int topIndex;
    int itemCount;

    boolean showText = true;
    boolean showSelected = true;
    boolean showCursor = true;
    boolean showIcons = false;
    boolean visible = true;
    boolean hasPadding = false;
    /**
     * iconX and iconSlideStep drive drawPreview's slide and are never reset, so the slide plays
     * once for each instance.
     */
    int iconX = GameCanvas.screenWidth;
    int iconSlideStep = -1;

    /**
     * items must be non-empty, because items[0] and items.length are read; a visibleCount of 0
     * means every item is shown.
     */
    public ItemList(int x, int y, String title, String[] items, int visibleCount) {
        this.x = x;
        this.y = y;
        this.title = title;
        if (items != null) {
            this.iconSpacing = (byte)GameScreen.measureString(items[0]);
        }
        this.rowHeight = (byte)GameCanvas.rowHeight;
        this.items = items;
        this.visibleCount = (byte) visibleCount;
        this.computeSize();
        int rows = this.visibleCount;
        if (rows == 0) {
            rows = items.length;
        }
        // The height covers only the rows in the window; for example, with 5 items, 3 visible rows
        // and a rowHeight of 20, totalHeight is 60.
        if (rows < items.length) {
            this.totalHeight = rows * this.rowHeight;
        } else {
            this.totalHeight = items.length * this.rowHeight;
        }
        if (this.visibleCount == 0) {
            this.visibleCount = (byte) rows;
        }
        this.topIndex = 0;
        this.itemCount = (byte)items.length;
        this.center(x, y);
    }


    /**
     * itemWidth only grows, since it is compared against each candidate: the widest item plus one
     * charWidth on each side, or the unpadded title if that is wider.
     */
    public final void computeSize() {
        for (int i = 0; i < this.items.length; i++) {
            if (GameScreen.measureString(this.items[i]) + GameCanvas.charWidth * 2 > this.itemWidth) {
                this.itemWidth = GameScreen.measureString(this.items[i]) + GameCanvas.charWidth * 2;
            }
        }
        if (this.title != null && GameScreen.measureString(this.title) > this.itemWidth) {
            this.itemWidth = GameScreen.measureString(this.title);
        }
    }

    /**
     * Centring uses itemWidth and totalHeight, so it must follow computeSize and the height setup;
     * with a screenWidth of 240 and an itemWidth of 100, x becomes 70.
     */
    public final void center(int centerX, int centerY) {
        if (centerX <= 0) {
            this.x = (GameCanvas.screenWidth - this.itemWidth) / 2;
        }
        if (centerY <= 0) {
            this.y = (GameCanvas.screenHeight - this.totalHeight) / 2;
        }
    }

    /**
     * The new items are all shown at once, while itemWidth, totalHeight and selectedIndex keep
     * their earlier values.
     */
    public final void setItems(String[] items) 	{
        if (items != null) {
            this.iconSpacing = (byte)GameScreen.measureString(items[0]);
        }
        this.visibleCount = (byte) items.length;
        this.rowHeight = (byte)GameCanvas.rowHeight;
        this.items = items;
        this.focusRow = 0;
        this.topIndex = 0;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void setShowCursor(boolean visible) {
        this.showCursor = visible;
    }

    public final void setShowText(boolean visible) {
        this.showText = visible;
    }

    public final void setShowSelected(boolean visible) {
        this.showSelected = visible;
    }

    public final void setShowIcons(boolean visible) {
        this.showIcons = visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }


    /**
     * paint applies the left value on every side of the frame.
     */
    public final void setPadding(int left, int right) {
        this.hasPadding = true;
        this.padding = left;
    }

    // Slides the actor's image in from the right, halving the step each frame.
    public final void drawPreview(Graphics graphics, Actor actor) {
        if (actor == null || actor.imageA == null) {
            return;
        }
        // For a 64-pixel image the step starts at 32, so iconX moves by 32, 16, 8, 4, 2 and 1 and
        // then stops, 63 pixels in from the right edge.
        if (this.iconSlideStep == -1) {
            this.iconSlideStep = actor.imageA.getWidth() / 2;
        }
        int drawX = this.iconX;
        int drawY = GameCanvas.screenHeight - actor.imageA.getHeight() - 40;
        graphics.drawImage(actor.imageA, drawX, drawY, 0);
        this.iconX -= this.iconSlideStep;
        if (this.iconSlideStep > 0) {
            this.iconSlideStep /= 2;
        }
    }

    public final void paint(Graphics graphics) 	{
        if (!this.visible) {
            return;
        }
        // Clamped here so the row loop cannot read past the end of items.
        if (this.visibleCount > this.items.length) {
            this.visibleCount = (byte) this.items.length;
        }
        if (this.hasPadding) {
            // A title adds two rowPadding heights above the frame to make room for the heading.
            if (this.title != null) {
                GameScreen.drawPanelFrame(graphics, this.x - this.padding, this.y - this.padding - GameCanvas.rowPadding * 2, this.itemWidth + this.padding * 2, this.totalHeight + this.padding * 2 + GameCanvas.rowPadding * 2);
            } else {
                GameScreen.drawPanelFrame(graphics, this.x - this.padding, this.y - this.padding, this.itemWidth + this.padding * 2, this.totalHeight + this.padding * 2);
            }
        }
        if (this.layoutMode == 0) {
            // Each item is drawn at y + (index - topIndex) * rowHeight, so the window's first item
            // sits at y.
            for (int index = this.topIndex; index < this.topIndex + this.visibleCount; index++) {
                int itemX = (this.itemWidth - GameScreen.measureString(this.items[index])) / 2;
                // The highlight frame is drawn before the text so that the label shows on top of
                // it.
                if (this.showCursor && index == this.selectedIndex) {
                    if (this.showSelected) {
                        GameScreen.drawPanelFrame(graphics, this.x, this.y + this.rowHeight * index - this.topIndex * this.rowHeight, this.itemWidth, this.rowHeight);
                    }
                }
                if (this.markerIcon != null) {
                    GameScreen.drawClippedImage(graphics, this.markerIcon, this.x + 5, this.y + this.rowHeight * index - this.topIndex * this.rowHeight + 2, 27, 22, index, 1);
                }
                if (this.showText) {
                    GameScreen.drawLabel(graphics, this.items[index], this.x + itemX, this.y + this.rowHeight * index + (this.rowHeight - GameCanvas.rowPadding) / 2 + 2 - this.topIndex * this.rowHeight, 11184519);
                }
                if (this.showIcons && this.itemIcons != null) {
                    GameScreen.drawClippedImage(graphics, this.itemIcons, (GameCanvas.screenWidth - this.itemIcons.getWidth()) / 2, this.y + this.rowHeight * index + (this.rowHeight - GameCanvas.rowPadding) / 2 + 2 - this.topIndex * this.rowHeight, 109, 22, index, 0);
                }
            }
            // The focused row is drawn again in its own colour over the plain label drawn by the
            // loop.
            int selectedX = (this.itemWidth - GameScreen.measureString(this.items[this.focusRow + this.topIndex])) / 2;
            if (this.showSelected) {
                GameScreen.drawLabel(graphics, this.items[this.focusRow + this.topIndex], this.x + selectedX, this.y + this.focusRow * this.rowHeight + (this.rowHeight - GameCanvas.rowPadding) / 2 + 2, 4911103);
            }
            if (this.showIcons && this.selectedIcon != null) {
                GameScreen.drawClippedImage(graphics, this.selectedIcon, (GameCanvas.screenWidth - this.selectedIcon.getWidth()) / 2, this.y + this.focusRow * this.rowHeight + (this.rowHeight - GameCanvas.rowPadding) / 2 + 2, 109, 22, this.focusRow + this.topIndex, 0);
            }
        } else {
            // In this layout the icons sit iconSpacing apart, which is the measured width of the
            // first item string.
            for (int index = this.topIndex; index < this.topIndex + this.visibleCount; index++) {
                GameScreen.measureString(this.items[index]);
                if (this.showIcons) {
                    int drawY = this.y;
                    if (index == this.selectedIndex) {
                        // The selected icon rises by animTick % 4, from 0 to 3 pixels, so it bobs
                        // from frame to frame.
                        drawY = this.y - GameScreen.animTick % 4;
                    }
                    GameScreen.drawClippedImage(graphics, this.itemIcons, this.x + this.iconSpacing * index, drawY, this.iconWidth, this.iconHeight, index, 1);
                }
            }
        }
        if (this.title != null) {
            // The title is centred on itemWidth and placed one rowPadding plus half a row above y.
            GameScreen.drawString(graphics, this.title, this.x + (this.itemWidth - GameScreen.measureString(this.title)) / 2, this.y - GameCanvas.rowPadding - (this.rowHeight - GameCanvas.rowPadding) / 2, 0);
        }
    }

    /**
     * Resets to the first item and then presses down target times; for example, with 5 items, 3
     * visible rows and a target of 4, focusRow goes to 2 and then topIndex goes to 2, which gives
     * selectedIndex 4.
     */
    public final void scrollToIndex(int target) {
        this.focusRow = 0;
        this.topIndex = 0;
        this.selectedIndex = 0;
        for (int i = 0; i < target; i++) {
            this.handleKey(2);
        }
    }

    // Returns false when the list should be closed.
    public final boolean handleKey(int key) 	{
        switch (key) {
            case 1:
            case 3:
            case 50: // digit key 2
            case 52: // digit key 4
                // Moving above the window's top row scrolls the window up by one instead.
                this.focusRow--;
                if (this.focusRow < 0) {
                    this.focusRow = 0;
                    this.topIndex--;
                    // Going up past the first item wraps to the last one; with 5 items and 3
                    // visible rows this sets focusRow to 2 and topIndex to 2, which gives index 4.
                    if (this.topIndex < 0) {
                        this.focusRow = (byte) (this.visibleCount - 1);
                        this.topIndex = this.items.length - this.visibleCount;
                    }
                }
                this.selectedIndex = this.focusRow + this.topIndex;
                break;

            case 2:
            case 4:
            case 54: // digit key 6
            case 56: // digit key 8
                this.focusRow++;
                // At the bottom row the cursor stays put and the window scrolls down; going past
                // the last item wraps back to item 0.
                if (this.focusRow > this.visibleCount - 1) {
                    this.focusRow = this.visibleCount - 1;

                    this.topIndex++;
                    if (this.topIndex > this.items.length - this.visibleCount) {
                        this.focusRow = 0;
                        this.topIndex = 0;
                    }
                }
                this.selectedIndex = this.focusRow + this.topIndex;
                break;

            case 5:
            case 6:
            case 53: // digit key 5
                // Choosing an item keeps the list open, since the method still returns true; only
                // key 7 closes it.
                XMidlet.game.onMenuResult(this, this.selectedIndex);
                break;

            case 7:
                return false;

            default:
                break;
        }
        return true;
    }
}
