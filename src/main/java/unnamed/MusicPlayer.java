/*
 * Plays one music resource in a loop through the Mobile Media API. The constructor builds a
 * realised player set to loop without end, with its volume taken from GameScreen.volume, and
 * starts a polling thread. play and stop act on the player directly, while setting restart makes
 * the thread rewind and start it on its next 10 ms poll.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
implements Runnable {
    public Player player;
    String mimeType = "";
    boolean restart = false;
    private Thread thread;

    public MusicPlayer(String fileName) {
        this.player = this.loadPlayer(fileName);
        this.startThread();
    }

    private void startThread() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    private Player loadPlayer(String fileName) {
        return this.createLoopedPlayer(fileName, -1);
    }

    private Player createLoopedPlayer(String fileName, int loopCount) {
        Player player = null;
        VolumeControl control = null;
        // The MIME type is the text after the first dot. mid, wav and mp3 are mapped to audio
        // types, and any other extension is passed on as it is. A name without a dot leaves the
        // field at its initial empty value.
        int dotIndex = fileName.indexOf(".");
        if (dotIndex >= 0) {
            this.mimeType = fileName.substring(dotIndex + 1, fileName.length());
            if (this.mimeType.equals("mid")) {
                this.mimeType = "audio/midi";
            } else if (this.mimeType.equals("wav")) {
                this.mimeType = "audio/x-wav";
            } else if (this.mimeType.equals("mp3")) {
                this.mimeType = "audio/mpeg";
            }
        }
        try {
            // The path is "/music" joined directly to the name. A failure is printed and whatever
            // player exists so far is returned: null if creation failed, or a partly set-up player
            // if a later step failed.
            InputStream inputStream = this.getClass().getResourceAsStream("/music" + fileName);
            player = Manager.createPlayer(inputStream, this.mimeType);
            player.realize();
            player.setLoopCount(loopCount);
            control = (VolumeControl)((Controllable)player).getControl("VolumeControl");
            control.setLevel(GameScreen.volume);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

    public final void run() {
        // The loop runs as long as player is non-null.
        while (this.player != null) {
            try {
                Thread.sleep(10L);
            }
            catch (Exception exception) {
                // empty catch block
            }
            // The flag is cleared before rewinding, so each request restarts playback once; player
            // exceptions are ignored and polling goes on.
            if (!this.restart) continue;
            try {
                this.restart = false;
                this.player.setMediaTime(0L);
                this.player.start();
            }
            catch (Exception exception) {}
        }
    }

    public final void play() {
        // Nothing plays while music is switched off or when no player was loaded.
        if (!GameScreen.musicOn) {
            return;
        }
        if (this.player == null) {
            return;
        }
        try {
            this.player.start();
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public final void stop() {
        if (this.player == null) {
            return;
        }
        try {
            // Rewinding before stopping makes the next play start from the beginning.
            this.player.setMediaTime(0L);
            this.player.stop();
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
