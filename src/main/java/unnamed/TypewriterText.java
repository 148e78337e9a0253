/*
 * Draws a string one more character per draw call, each character in its own colour, until all are
 * shown; finish shows the whole string at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TypewriterText {
    int revealed;
    String text;
    char[] chars;
    boolean finished;
    int[] colors;

    public TypewriterText() {
    }

    public TypewriterText(String text, int[] colors) {
        this.text = text;
        this.chars = this.text.toCharArray();
        this.colors = colors;
    }

    public final void draw(Graphics g, int x, int y) {
        int offsetX = 0;
        // Characters are drawn before the count grows, so the first call draws nothing. colors
        // needs an entry for each shown character, and each character advances by its measured
        // width plus 2 pixels.
        for (int i = 0; i < this.revealed; ++i) {
            g.setColor(this.colors[i]);
            GameScreen.drawChar(g, this.chars[i], x + offsetX, y, 0);
            offsetX += GameScreen.measureChar(this.chars[i]) + 2;
        }
        ++this.revealed;
        if (this.revealed >= this.chars.length) {
            this.revealed = this.chars.length;
            this.finished = true;
        }
    }

    public final void finish() {
        this.revealed = this.chars.length;
        this.finished = true;
    }
}
