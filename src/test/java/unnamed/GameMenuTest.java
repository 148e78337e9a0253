/*
 * JUnit tests for the in-game menu, driven through Phone in the same way as FightTest. Each test
 * plays a fresh game to room 0 of the first stage and opens the menu with the right soft key
 * (screen 3), then steps along the tabs and presses down into one. The helpers wrap key sequences:
 * openTab reaches a tab's screen, act picks a bag item and one of its actions, message reads the
 * newest sliding panel and clears the queue, and system picks an entry of the system menu. Items
 * come from script commands, and results are read from game fields by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The in-game menu (right soft key in play): tabs, status, bag, skills, quest log, system menu; pause. */
public class GameMenuTest {
    /**
     * The running phone; the save test replaces it with a restarted one.
     */
    Phone phone;

    @After
    public void stop() {
        // A test that fails before a phone is assigned leaves this null.
        if (phone != null) {
            phone.stop();
        }
    }

    /** A new game, played from the title to room 0 of the first stage. */
    private void play() throws Exception {
        phone = Phone.fresh();
        phone.toMainMenu();
        enter();
    }

    /**
     * Kept apart from play so that the pause test can enter after its own title steps.
     */
    private void enter() throws Exception {
        phone.newGame();
        phone.enter(false);
    }

    /** Right soft key in play, then right to the tab and down into it. */
    private void openTab(int tab, int state) throws Exception {
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(3);
        // Tabs count from 0, and each RIGHT moves one tab.
        for (int i = 0; i < tab; i++) {
            phone.press(Phone.RIGHT);
        }
        phone.press(Phone.DOWN);
        // state is the screen that the tab opens, for example 13 for the bag.
        phone.waitState(state);
    }

    private Vector bag() throws Exception {
        return (Vector) phone.get("bagItems");
    }

    /** The text of the newest message, then closes the messages. */
    private String message() throws Exception {
        // panelQueue is a static field of SlidingPanel, which Phone.get reads when given a class
        // name.
        Vector q = (Vector) phone.get("SlidingPanel", "panelQueue");
        assertTrue("a message", q.size() > 0);
        String text = (String) phone.get(q.lastElement(), "text");
        // Each '#' closes panels until the queue is empty, so later steps start with no message
        // up.
        while (q.size() > 0) {
            phone.press('#');
        }
        return text;
    }

    /** In the bag (state 13): goes to item i, fire, and chooses action a of 使用/卖掉/查看/取消. */
    private void act(int i, int a) throws Exception {
        Object menu = phone.get("bagMenu");
        // Moves right until bagMenu's selectedIndex reaches i.
        while (phone.num(menu, "selectedIndex") != i) {
            phone.press(Phone.RIGHT);
        }
        phone.press(Phone.FIRE);
        // Screen 14 is the action list for the chosen item.
        phone.waitState(14);
        for (int k = 0; k < a; k++) {
            // a counts DOWN presses from the top: 0 use, 1 sell, 2 view, 3 cancel.
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
    }

    @Test
    public void tabsSwitchEveryPageDrawsAndTheRightSoftKeyReturnsToPlay() throws Exception {
        play();
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(3);
        Object tabs = phone.get("itemMenu");
        for (int i = 1; i <= 5; i++) {
            phone.press(Phone.RIGHT);
            phone.frames(2);
            // The five tabs wrap around: the fifth RIGHT takes selectedIndex from 4 back to 0,
            // hence i % 5.
            assertEquals(i % 5, phone.num(tabs, "selectedIndex"));
        }
        phone.press(Phone.LEFT);
        // LEFT from tab 0 wraps around to 4.
        assertEquals(4, phone.num(tabs, "selectedIndex"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(2);
        // Leaving the menu clears itemMenu.
        assertNull(phone.get("itemMenu"));
    }

    @Test
    public void bagStacksPotionsAndUsingOneHeals() throws Exception {
        play();
        phone.run("0170,2");
        phone.run("0176,1");
        phone.run("0176,1");
        // The same potion stacks into one entry of quantity 2, while the items of the other
        // command stay separate, giving three entries.
        assertEquals(3, bag().size());
        assertEquals(2, phone.num(bag().elementAt(0), "quantity"));
        phone.set(phone.hero(), "hp", 100);
        openTab(1, 13);
        act(0, 0);
        phone.waitState(3);
        // Using the potion heals 50, taking 100 to 150, and the stack drops to 1.
        assertEquals(150, phone.num(phone.hero(), "hp"));
        assertEquals(1, phone.num(bag().elementAt(0), "quantity"));
    }

    @Test
    public void equippingSwapsTheOldPieceBackAndNeedsTheLevel() throws Exception {
        play();
        phone.run("0176,1");
        phone.run("0177,1");
        phone.run("0178,1");
        // Stats before equipping, to measure each piece's bonus.
        int atk = phone.num(phone.hero(), "attack");
        int def = phone.num(phone.hero(), "defense");
        openTab(1, 13);
        act(0, 0);
        phone.waitState(3);
        Object[] slots = (Object[]) phone.get("equipSlots");
        // Slot 0 now holds item 6, which adds 5 attack.
        assertEquals(6, phone.num(slots[0], "id"));
        assertEquals(atk + 5, phone.num(phone.hero(), "attack"));
        // The equipped piece leaves the bag, so three entries become two.
        assertEquals(2, bag().size());
        // DOWN from the tabs goes back into the bag.
        phone.press(Phone.DOWN);
        act(1, 0);
        phone.waitState(3);
        // Item 8 in the same slot takes item 6 off and back into the bag: attack returns to its
        // start and defence gains 3.
        assertEquals(8, phone.num(slots[0], "id"));
        assertEquals(atk, phone.num(phone.hero(), "attack"));
        assertEquals(def + 3, phone.num(phone.hero(), "defense"));
        assertEquals(6, phone.num(bag().elementAt(0), "id"));
        phone.press(Phone.DOWN);
        act(1, 0);
        // The third item needs a higher level, so it is refused and slot 0 and the bag stay as
        // they were.
        assertEquals("等级不足", message());
        assertEquals(8, phone.num(slots[0], "id"));
        assertEquals(2, bag().size());
    }

    @Test
    public void aPieceOutsideTheSetTakesTheSetBonusOff() throws Exception {
        play();
        Object goods = phone.get("ItemData2", "itemFile");
        byte[] data = (byte[]) phone.get(goods, "data");
        // Row 6 starts dataOffset plus 6 row strides into the table; each column takes two bytes,
        // and the second byte of column c sits at 2c + 1.
        int row = phone.num(goods, "dataOffset") + 6 * phone.num(goods, "rowStride");
        data[row + 2 * 20 + 1] = 1; // 木剑 (row 6) alone is set 1 (column 20),
        data[row + 2 * 21 + 1] = 7; // its bonus the figures of 铁剑, row 7 (column 21): attack 12
        phone.run("0176,1");
        phone.run("0178,1");
        int atk = phone.num(phone.hero(), "attack");
        openTab(1, 13);
        act(0, 0);
        phone.waitState(3);
        // Equipping 木剑 alone completes set 1: its own 5 attack plus the bonus's 12.
        assertEquals(atk + 5 + 12, phone.num(phone.hero(), "attack"));
        phone.press(Phone.DOWN);
        act(0, 0);
        phone.waitState(3);
        // The other piece replaces it in slot 0 and breaks the set, so attack goes back to its
        // start and activeSetId falls to -1.
        assertEquals(8, phone.num(((Object[]) phone.get("equipSlots"))[0], "id"));
        assertEquals(atk, phone.num(phone.hero(), "attack"));
        assertEquals(-1, phone.num("activeSetId"));
    }

    @Test
    public void viewShowsTheInfoCancelClosesAndSellingPaysATenthOfThePrice() throws Exception {
        play();
        phone.run("0176,1");
        phone.run("0178,1");
        openTab(1, 13);
        // Action 2, view, opens screen 33 with the item's name as its header.
        act(0, 2);
        phone.waitState(33);
        assertEquals("木剑", phone.get(phone.get("confirmPopup"), "header"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(14);
        // DOWN then FIRE in the action list end back in the bag at screen 13.
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitState(13);
        // bonusO is read as the price, and selling pays price / 10 by integer division: 55 pays 5.
        int price = phone.num(bag().elementAt(0), "bonusO");
        act(0, 1);
        assertEquals("卖出金钱" + price / 10, message());
        assertEquals(price / 10, phone.num("gold"));
        // The sold item leaves the bag, so two entries become one.
        assertEquals(1, bag().size());
    }

    @Test
    public void skillUpgradesCostPointsUpToTheHighestLevel() throws Exception {
        play();
        openTab(2, 12);
        // Fire on the first skill with no points fails with a message.
        phone.press(Phone.FIRE);
        assertEquals("技能点不足!", message());
        phone.set("GameScreen", "bonusPoints", 20);
        // Three DOWN presses pick the fourth skill, index 3.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        int atk = phone.num(phone.hero(), "attack");
        // Levels 2 to 5 take four upgrades at 3 points each, and each adds 5 attack.
        for (int level = 2; level <= 5; level++) {
            phone.press(Phone.FIRE);
            assertEquals("技能已升级!", message());
        }
        Object skill = ((Object[]) phone.get("skills"))[3];
        assertEquals(5, phone.num(skill, "level"));
        // 20 - 12 leaves 8 points.
        assertEquals(20 - 4 * 3, phone.num("bonusPoints"));
        assertEquals(atk + 4 * 5, phone.num(phone.hero(), "attack"));
        // At level 5, fire only reports the cap and spends no points.
        phone.press(Phone.FIRE);
        assertEquals("已是最高级!", message());
        assertEquals(8, phone.num("bonusPoints"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(3);
    }

    @Test
    public void questLogBrowsesTheRowsOfGamenpc() throws Exception {
        play();
        openTab(3, 16);
        // rowCount of npcData is the number of quest rows.
        int rows = phone.num(phone.get("npcData"), "rowCount");
        assertTrue(rows >= 2);
        phone.press(Phone.RIGHT);
        assertEquals(1, phone.num("npcIndex"));
        // From index 1, two LEFT presses wrap past 0 to the last row.
        phone.press(Phone.LEFT, Phone.LEFT);
        assertEquals(rows - 1, phone.num("npcIndex"));
        phone.frames(3);
        // UP leaves the quest log for the tabs.
        phone.press(Phone.UP);
        phone.waitState(3);
    }

    /**
     * Tab 4 is the system menu at screen 4; item counts DOWN presses from its first entry.
     */
    private void system(int item, int state) throws Exception {
        openTab(4, 4);
        for (int i = 0; i < item; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        phone.waitState(state);
    }

    @Test
    public void systemMenuReturnsToTheGameOpensSettingsHelpAndTheWorldMap() throws Exception {
        play();
        // Entry 0 resumes play; entry 3 opens screen 7, and the right soft key leads back to the
        // system menu each time.
        system(0, 2);
        system(3, 7);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(4);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitState(17);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(4);
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        phone.waitState(9);
    }

    @Test
    public void systemMenuSavesForTheNextStartAndGoesBackToTheTitle() throws Exception {
        play();
        phone.run("0176,1");
        // Entry 2 saves, and a message confirms it.
        system(2, 4);
        assertEquals("游戏已保存!", message());
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // Screen 1 is the title.
        phone.waitState(1);
        phone.stop();

        // start rather than fresh keeps the record stores, so the save is read back.
        phone = Phone.start();
        phone.toMainMenu();
        // RIGHT then FIRE on the main menu loads the save and goes straight to the world map,
        // screen 9.
        phone.press(Phone.RIGHT, Phone.FIRE);
        phone.waitState(9);
        // The bag holds the one item given before saving.
        assertEquals(1, bag().size());
        assertEquals(6, phone.num(bag().elementAt(0), "id"));
    }

    @Test
    public void theHostsPausePausesTheGameAndStopsTheMusicAnyKeyResumes() throws Exception {
        phone = Phone.fresh();
        // Unlike toMainMenu, the left soft key on the sound prompt leaves sound on, so music
        // plays.
        phone.waitState(-1);
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(1);
        phone.press(Phone.FIRE);
        enter();
        Object player = phone.get(phone.get("bgmPlayer"), "player");
        // In the MMAPI Player, 400 is STARTED and 300 is PREFETCHED, which tells playing music
        // from stopped music.
        assertEquals(400, phone.call(player, "getState"));
        // The emulator's pause reaches XMidlet.pauseApp, which calls GameScreen.hideNotify.
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        // Screen 29 is the pause screen.
        phone.waitState(29);
        assertEquals(300, phone.call(player, "getState"));
        // Any key, here 5, resumes play and restarts the music.
        phone.press('5');
        phone.waitState(2);
        assertEquals(400, phone.call(player, "getState"));
    }
}
