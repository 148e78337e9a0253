/*
 * Exercises the title sequence and each main menu entry: startup and the sound prompt, help,
 * about, settings and exit. choose moves right to an entry, asserts that selectedIndex matches it,
 * then sends only a fire keyPressed. Each test starts from a fresh phone. The settings test
 * restarts once to show that the volume persists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleMenuTest {
    Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    private void choose(int item) throws Exception {
        // Entries are reached only by RIGHT presses counted from index 0. The assertion catches a
        // wrap or a skipped entry before fire is sent.
        for (int i = 0; i < item; i++) {
            phone.press(Phone.RIGHT);
        }
        assertEquals(item, phone.num(phone.get("mainMenu"), "selectedIndex"));
        phone.call("keyPressed", Integer.valueOf(Phone.FIRE));
    }

    @Test
    public void startUpShowsTheLogoAskForSoundAndReachesTheMainMenu() throws Exception {
        phone = Phone.fresh();
        // State 0 comes before any waiting, with the first icon already loaded. State -1 follows,
        // where the left soft key answers the sound prompt and sets musicOn to 1.
        assertEquals(0, phone.num("screenState"));
        assertNotNull(((Object[]) phone.get("iconImages"))[0]);
        phone.waitState(-1);
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(1);
        assertEquals(1, phone.num("musicOn"));
        phone.press(Phone.FIRE);
        assertEquals(1, phone.num("textReady"));
    }

    @Test
    public void helpOpensScrollsAndCloses() throws Exception {
        phone = Phone.fresh();
        phone.toMainMenu();
        choose(2);
        phone.waitState(17);
        Object panel = phone.get("helpPanel");
        assertEquals("帮助", phone.get(panel, "header"));
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitState(1);
    }

    @Test
    public void aboutOpensAndClosesWithTheRightSoftKey() throws Exception {
        phone = Phone.fresh();
        phone.toMainMenu();
        choose(3);
        phone.waitState(6);
        assertEquals("关于", phone.get(phone.get("aboutPanel"), "header"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(1);
    }

    @Test
    public void settingsSwitchMusicAndKeepTheVolumeAcrossARestart() throws Exception {
        phone = Phone.fresh();
        phone.toMainMenu();
        choose(4);
        phone.waitState(7);
        // The first fire leaves musicOn at 1 and the second sets it to 0. Three LEFT presses then
        // set the volume to 70, which the restarted phone reads back.
        phone.press(Phone.FIRE);
        assertEquals(1, phone.num("musicOn"));
        phone.press(Phone.FIRE);
        assertEquals(0, phone.num("musicOn"));
        phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(70, phone.num("volume"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(1);
        phone.stop();

        phone = Phone.start();
        assertEquals(70, phone.num("volume"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        phone = Phone.fresh();
        phone.toMainMenu();
        choose(5);
        phone.waitFor("the MIDlet to end", new Phone.Check() {
            public boolean ok() {
                // The wait ends once MIDletBridge reports another current MIDlet. The assert then
                // checks that it is not even an instance of the game's class.
                return MIDletBridge.getCurrentMIDlet() != phone.midlet;
            }
        });
        assertTrue(!phone.midlet.getClass().isInstance(MIDletBridge.getCurrentMIDlet()));
    }
}
