/*
 * Holds one message's text, color and placement; which constructor builds it decides whether it
 * floats.
 */
package unnamed;

// 飘字：floating 为真时在场景中上浮，否则固定显示在屏幕下方
public final class FloatingMessage {
    String text;
    int color;
    int x;
    int y;
    int speed;
    int lifetime;
    boolean floating;

    public FloatingMessage(String text, int color, int x, int y) {
        this.text = text;
        this.color = color;
        this.x = x;
        this.y = y;
        // Floating messages get a fixed speed of 12 and leave lifetime at zero.
        this.speed = 12;
        this.floating = true;
    }

    /**
     * Leaves floating false and x, y and speed at zero.
     */
    public FloatingMessage(String text, int lifetime, int color) {
        this.text = text;
        this.lifetime = lifetime;
        this.color = color;
    }
}
