/*
 * Queues modal message panels and shows them one at a time, oldest first. showDialog centres a new
 * panel, pauses the world and sets GameScreen.scriptWaiting. handleKey either closes the head
 * panel or passes the key to it, and only closing the last panel resumes the world.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DialogManager {
    static Vector dialogs = new Vector();

    public static void showDialog(String msg, String title) {
        // The panel is capped at the screen size; on a 240x320 screen it stays 176x204 and sits at
        // (32, 58).
        int width = 176;
        int height = 204;
        if (width > GameCanvas.screenWidth) {
            width = GameCanvas.screenWidth;
        }
        if (height > GameCanvas.screenHeight) {
            height = GameCanvas.screenHeight;
        }
        int x = (GameCanvas.screenWidth - width) / 2;
        int y = (GameCanvas.screenHeight - height) / 2;
        ListPanel panel = new ListPanel(title, msg, x, y, width, height, 1);
        dialogs.addElement(panel);
        GameScreen.setWorldRunning(false);
        GameScreen.scriptWaiting = 1;
    }

    public static void paintDialog(Graphics g) {
        if (dialogs.size() <= 0) {
            return;
        }
        ListPanel panel = (ListPanel)dialogs.elementAt(0);
        panel.paint(g);
    }

    public static void handleKey(int key) {
        if (dialogs.size() <= 0) {
            return;
        }
        ListPanel panel = (ListPanel)dialogs.elementAt(0);
        // An action key or key 7 closes the head panel, but not while it is animating; any other
        // key, or a close key during animation, goes to the panel.
        if ((GameScreen.isActionKey(key) || key == 7) && !panel.animating) {
            dialogs.removeElementAt(0);
            if (dialogs.size() == 0) {
                GameScreen.setWorldRunning(true);
                GameScreen.scriptWaiting = 0;
            }
        } else {
            panel.onKey(key);
        }
    }
}
