/*
 * Keeps on-screen text messages in one shared list, which drawAll both draws and ages each frame.
 * Floating messages are placed relative to the given point and drift upward while slowing down.
 * The others stack upward from 50 pixels above the screen bottom. Adding a timed message drops the
 * oldest entry once the list reaches four.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FloatingTextQueue {
    static Vector messages = new Vector();

    public static void drawAll(Graphics g, int x, int y) {
        for (int i = 0; i < messages.size(); ++i) {
            FloatingMessage msg = (FloatingMessage)messages.elementAt(i);
            if (msg.floating) {
                GameScreen.drawLabel(g, msg.text, x + msg.x, y + msg.y + i * GameCanvas.rowPadding, msg.color);
                // Speed drops by 3 per frame until it settles at 1; for example, starting at 10
                // the message moves 10, 7, 4, then 1 pixel per frame, and the settling frame gives
                // it 8 more frames to live.
                msg.y -= msg.speed;
                if (msg.speed > 1) {
                    msg.speed -= 3;
                    if (msg.speed <= 1) {
                        msg.speed = 1;
                        msg.lifetime = 8;
                    }
                }
            } else {
                GameScreen.drawLabel(g, msg.text, 0, GameCanvas.screenHeight - 50 - i * GameCanvas.rowPadding, msg.color);
            }
            // A lifetime of 0 or less is never counted down, so that message stays. A positive
            // lifetime loses one per drawn frame, and the message is removed when it reaches 0,
            // with i stepped back so the next entry is not skipped.
            if (msg.lifetime <= 0) continue;
            msg.lifetime--;
            if (msg.lifetime > 0) continue;
            messages.removeElementAt(i--);
        }
    }

    public static void addMessage(String text, int color, int x, int y) {
        FloatingMessage msg = new FloatingMessage(text, color, x, y);
        messages.addElement(msg);
    }

    public final void addDefaultMessage(String text) {
        FloatingTextQueue.addTimedMessage(text, 65535);
    }

    public final void addDefaultColor(String text, int x, int y) {
        FloatingTextQueue.addMessage(text, 65535, x, y);
    }

    public static void addTimedMessage(String text, int color) {
        FloatingMessage msg = new FloatingMessage(text, 30, color);
        messages.addElement(msg);
        if (messages.size() >= 4) {
            messages.removeElementAt(0);
        }
    }
}
