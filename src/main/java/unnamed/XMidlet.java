/*
 * Entry point: the first startApp creates one GameScreen, keeps it and this MIDlet in static
 * fields the rest of the program reads, and shows it, while a later startApp returns at once.
 * pauseApp passes on to the screen's hideNotify, and quitApp stops the music before ending the
 * MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class XMidlet extends MIDlet {
    static XMidlet instance;
    static MIDlet midlet;
    static GameScreen game;
    static GameScreen gameCanvas;
    static Displayable mainScreen;
    static OrderConfirm unlocker;

    protected void startApp() {
        if (game != null) {
            return;
        }
        instance = this;
        midlet = this;
        game = new GameScreen();
        gameCanvas = game;
        mainScreen = game;
        unlocker = new OrderConfirm();
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
        if (game != null) {
            game.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void quitApp() {
        GameScreen.bgmPlayer.stop();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
