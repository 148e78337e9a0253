/*
 * Draws queued panels that open and close by growing or shrinking their height around centerY; one
 * shared queue holds them, and its head is the panel being shown. Mode 1 panels are one-line
 * tickers drawn by drawOpening, and mode 0 panels are centred multi-line boxes drawn by drawMenu,
 * with each call advancing one frame. dismiss removes the queue head, so it must be called on that
 * panel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SlidingPanel {
    static Vector panelQueue = new Vector();
    int spareCounter;
    int frameCounter;
    boolean closing;
    int left;
    int width;
    int speedFactor;
    int centerY;
    int target;
    int targetHeight;
    int height;
    String[] lines;
    int scrollOffset;
    byte mode;
    String text;

    public final void drawOpening(Graphics g) {
        if (panelQueue.size() <= 0 || this.mode != 1) {
            return;
        }

        this.width = GameCanvas.screenWidth;
        this.targetHeight = GameCanvas.rowHeight * 2;
        if (this.closing) {
            // Each frame the height moves by targetHeight / speedFactor while speedFactor doubles
            // up to 32. With targetHeight 64 and speedFactor 2, the height grows by 32, 16, 8, 4,
            // 2, then 2 again, reaching 64.
            this.height -= this.targetHeight / this.speedFactor;
        } else {
            this.height += this.targetHeight / this.speedFactor;
        }

        this.speedFactor *= 2;
        if (this.speedFactor >= 32) {
            this.speedFactor = 32;
        }
        if (this.height >= this.targetHeight) {
            this.height = this.targetHeight;
        }
        // A closing ticker that shrinks to 1 pixel or less removes itself without drawing.
        if (this.height <= 1) {
            this.height = 1;
            this.dismiss();
            return;
        }

        int boxX = this.left;
        int boxY = this.centerY - this.height / 2;
        int boxW = this.width;
        // Halving and then doubling rounds the height down to an even number, so the box sits
        // evenly on centerY.
        int boxH = this.height / 2 * 2;
        GameScreen.drawPanelFrame(g, boxX, boxY, boxW, boxH);
        // The text starts at the right screen edge and moves 3 pixels left per frame. Once it has
        // gone past its estimated width plus the panel width, it restarts from the right; left and
        // centerY are not set in this method.
        int textX = GameCanvas.screenWidth + this.scrollOffset;
        int textY = boxY + 7;
        g.setColor(11184519);
        g.setClip(boxX + 7, boxY + 7, boxW - 14, boxH - 14);
        GameScreen.drawString(g, this.text, textX, textY, 0);
        this.scrollOffset -= 3;
        if (this.scrollOffset < -(this.text.length() * GameCanvas.charWidth + this.width)) {
            this.scrollOffset = 0;
        }
    }

    public final void drawMenu(Graphics g) {
        if (panelQueue.size() <= 0 || this.mode != 0) {
            return;
        }

        // target is the frame at which the box starts to close. -1 keeps the box open: it grows
        // for 40 frames and then holds.
        int dismissAt = this.target;
        int persistentTarget = this.target;
        if (dismissAt == -1) {
            dismissAt = 40;
        }
        this.width = GameCanvas.screenWidth + GameCanvas.charWidth * 3;
        this.targetHeight = (this.lines.length + 1) * GameCanvas.rowHeight;
        if (this.width > GameCanvas.screenWidth) {
            this.width = GameCanvas.screenWidth;
        }
        if (this.targetHeight > GameCanvas.screenHeight) {
            this.targetHeight = GameCanvas.screenHeight;
        }
        this.left = (GameCanvas.screenWidth - this.width) / 2;
        this.centerY = GameCanvas.screenHeight / 2;

        if (this.frameCounter < dismissAt) {
            this.height += this.targetHeight / this.speedFactor;
        } else if (persistentTarget != -1) {
            // Setting speedFactor back to 2 makes the shrink start with large steps. The panel is
            // dismissed on the first later frame whose height is 0 or less.
            if (this.frameCounter == dismissAt) {
                this.speedFactor = 2;
            }

            this.height -= this.targetHeight / this.speedFactor;
            if (this.frameCounter > dismissAt && this.height <= 0) {
                this.dismiss();
                return;
            }
        }

        this.speedFactor *= 2;
        if (this.speedFactor >= 32) {
            this.speedFactor = 32;
        }
        if (this.height >= this.targetHeight) {
            this.height = this.targetHeight;
        }
        if (this.height <= 1) {
            this.height = 1;
        }

        int boxX = this.left;
        int boxY = this.centerY - this.height / 2;
        int boxW = this.width;
        int boxH = this.height / 2 * 2;
        GameScreen.drawPanelFrame(g, boxX, boxY, boxW, boxH);
        // Text is centred using the first line's width only, and the block of lines is centred
        // vertically.
        int longestWidth = GameScreen.measureString(this.lines[0]);
        int totalHeight = this.lines.length * GameCanvas.rowHeight;
        int textX = boxX + (boxW - longestWidth) / 2;
        int textY = boxY + (boxH - totalHeight) / 2 - GameCanvas.rowPadding / 4;
        g.setColor(11184519);
        // The clip keeps text 7 pixels inside the top and bottom edges and is reset after drawing.
        g.setClip(boxX, boxY + 7, boxW, boxH - 14);
        for (int i = 0; i < this.lines.length; i++) {
            GameScreen.drawString(g, this.lines[i], textX, textY + 5 + i * GameCanvas.rowHeight, 0);
        }

        this.frameCounter++;
        GameScreen.resetClip(g);
    }

    /**
     * Clears the panel for reuse. When this empties the queue on a mode 0 panel, scripts resume
     * and cooldownTimer is set to 3.
     */
    public final void dismiss() {
        this.closing = true;
        this.frameCounter = 0;
        this.speedFactor = 2;
        this.height = 0;
        this.lines = null;
        this.text = null;
        panelQueue.removeElementAt(0);
        if (panelQueue.size() == 0 && this.mode == 0) {
            GameScreen.scriptWaiting = 0;
            GameScreen.cooldownTimer = 3;
        }
    }
}
