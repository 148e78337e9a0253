/*
 * Holds screen-wide static state shared by the game: the normalised screen size, font metrics,
 * trig lookup tables, a shared Random and key-held flags. The static block measures the small font
 * once. The constructor switches to full screen, records the size, snaps the height to a few known
 * values and flags the small layouts. remapIndex then uses that flag to translate index numbers.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas
extends Canvas {
    static int screenWidth;
    static int rowHeight;
    static boolean downHeld;
    static boolean fireHeld;
    static int screenHeight;
    static int rowPadding;
    static boolean key1Held = false;
    static final short[] cosTable;
    static final short[] sinTable;
    static Random random;
    static Font smallFont;
    static int charWidth;
    static boolean rightHeld;
    static boolean upHeld;
    static boolean smallScreen;
    static boolean leftHeld;
    static boolean softKeysSwapped;

    static {
        // Both tables have 24 entries ranging from -1000 to 1000, and each cos entry equals the
        // sin entry six places later, wrapping at the end.
        sinTable = new short[]{0, 256, 500, 707, 866, 966, 1000, 966, 866, 707, 500, 256, 0, -256, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -256};
        cosTable = new short[]{1000, 966, 866, 707, 500, 256, 0, -256, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -256, 0, 256, 500, 707, 866, 966};
        random = new Random();
        smallFont = Font.getFont(0, 0, 8);
        charWidth = GameCanvas.smallFont.stringWidth("\u5bbd");
        // Row spacing scales with one character's width; if it measures 12, rowPadding is 14 and
        // rowHeight is 15.
        rowPadding = charWidth + charWidth / 6;
        rowHeight = charWidth + charWidth / 4;
    }

    public GameCanvas() {
        this.setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // The checks run in order and can chain. For example, 176x144 becomes 208 tall, and a
        // height of 179 becomes 205, 180 becomes 204, 140 becomes 149, 127 becomes 128, and
        // anything below 127 becomes 116.
        if (screenWidth == 176 && screenHeight == 144) {
            screenHeight = 208;
        }
        if (screenHeight == 144 && screenWidth == 128) {
            screenHeight = 160;
        }
        if (screenHeight == 179) {
            screenHeight = 205;
        } else if (screenHeight > 160 && screenHeight < 208) {
            screenHeight = 204;
        }
        if (screenHeight > 128 && screenHeight <= 150) {
            screenHeight = 149;
        }
        if (screenHeight == 127) {
            screenHeight = 128;
        }
        if (screenHeight < 127) {
            screenHeight = 116;
        }
        // Only these four snapped heights mark the layout as small.
        if (screenHeight == 204 || screenHeight == 205 || screenHeight == 149 || screenHeight == 116) {
            smallScreen = true;
        }
    }

    /**
     * Draws nothing.
     */
    protected void paint(Graphics g) {
    }

    public static int remapIndex(int idx) {
        // The sign is dropped first. On a small screen, 1, 2, 5 and 6 are remapped and returned at
        // once (for example, -2 gives 3). Other values fall through: 10 and 21 give 7, 11 and 22
        // give 6, 20 gives 5, and anything else comes back as its absolute value.
        int index = Math.abs(idx);
        if (smallScreen) {
            switch (index) {
                case 1: {
                    return 1;
                }
                case 2: {
                    return 3;
                }
                case 5: {
                    return 4;
                }
                case 6: {
                    return 2;
                }
            }
        }
        switch (index) {
            case 10: 
            case 21: {
                return 7;
            }
            case 11: 
            case 22: {
                return 6;
            }
            case 20: {
                return 5;
            }
        }
        return index;
    }
}
