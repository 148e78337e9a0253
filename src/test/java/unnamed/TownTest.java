/*
 * Plays a new game, in the town or the first stage, and checks NPC speech, chests, both shops and
 * the elder's quests. near holds a direction key, or runs a script command, until the actor at
 * selectedIndex has the wanted spriteName. The tests then press fire and read the outcome from the
 * sliding tips (tips), the bag (count), chest flags (flag) and the queued dialog boxes.
 * readDialogs and closeRewards empty the two dialog queues, so later presses reach the game
 * itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** NPCs, chests, the two shops and the elder's quests, from a new game. */
public class TownTest {
    Phone p;

    @After
    public void stop() {
        if (p != null) {
            p.stop();
        }
    }

    /** A new game, from the world map into the town (area 0) or into room 0 of the first stage. */
    private void play(boolean town) throws Exception {
        p = Phone.fresh();
        p.toMainMenu();
        p.newGame();
        p.enter(town);
    }

    private Object selected() throws Exception {
        int i = p.num("selectedIndex");
        Vector actors = (Vector) p.get("actors");
        // A negative or too-large selectedIndex gives null instead of an index exception.
        return i < 0 || i >= actors.size() ? null : actors.elementAt(i);
    }

    /** Holds a key (or runs a command) until the NPC or chest of that name is next to the hero. */
    private void near(int key, String command, final String name) throws Exception {
        p.ready();
        if (command != null) {
            p.run(command);
        } else {
            // The key goes down through keyPressed and is released only once the target is next to
            // the hero, so the hero keeps moving meanwhile. One more frame then lets the game act
            // on the final position.
            p.call("keyPressed", Integer.valueOf(key));
        }
        p.waitFor(name, new Phone.Check() {
            public boolean ok() throws Exception {
                Object a = selected();
                return a != null && name.equals(p.get(a, "spriteName"));
            }
        });
        if (command == null) {
            p.call("keyReleased", Integer.valueOf(key));
        }
        p.frames(1);
    }

    /** The texts of the sliding tips now on screen (fire held repeats the action every frame). */
    private String tips() throws Exception {
        Vector q = (Vector) p.get("SlidingPanel", "panelQueue");
        String s = "";
        for (int i = 0; i < q.size(); i++) {
            // Each tip is followed by ';', so an empty queue gives "" and a single tip gives
            // "text;", which the asserts match exactly or by prefix.
            s += p.get(q.elementAt(i), "text") + ";";
        }
        return s;
    }

    private void tipsGone() throws Exception {
        p.waitFor("the tips to go", new Phone.Check() {
            public boolean ok() throws Exception {
                return ((Vector) p.get("SlidingPanel", "panelQueue")).size() == 0;
            }
        });
    }

    /**
     * Returns the quantity of the first bag entry with that id, or 0 if there is none.
     */
    private int count(int id) throws Exception {
        Vector bag = (Vector) p.get("bagItems");
        for (int i = 0; i < bag.size(); i++) {
            if (p.num(bag.elementAt(i), "id") == id) {
                return p.num(bag.elementAt(i), "quantity");
            }
        }
        return 0;
    }

    private int flag(int chestFlag) throws Exception {
        // Returns isFlagSet's result as an int; the chest checks compare it with 0 once the chest
        // has been opened.
        return ((Integer) p.call("isFlagSet", Integer.valueOf(chestFlag))).intValue();
    }

    /** Advances the dialog boxes now queued with a key that is not fire. */
    private void readDialogs() throws Exception {
        // One '2' press per pass; the queue's size decides how many presses are made.
        while (((Vector) p.get("pendingEvents")).size() > 0) {
            p.press('2');
        }
    }

    private void closeRewards() throws Exception {
        // Reward boxes sit in DialogManager.dialogs and are closed with fire, apart from
        // pendingEvents.
        while (((Vector) p.get("DialogManager", "dialogs")).size() > 0) {
            p.press(Phone.FIRE);
        }
    }

    @Test
    public void anNpcShowsItsNameAndTalksThroughItsScript() throws Exception {
        play(true);
        near(Phone.UP, null, "长老");
        // Next to the elder, a bubble shows the name as its first line. Fire then queues a box
        // titled with the name, and two presses of '2' reach the box whose two lines give the
        // request.
        assertTrue(p.num(selected(), "bubbleLife") > 0);
        assertEquals("长老", ((String[]) p.get(p.get(selected(), "bubble"), "lines"))[0]);
        p.press(Phone.FIRE);
        Object box = ((Vector) p.get("pendingEvents")).elementAt(0);
        assertEquals("长老", p.get(box, "title"));
        assertEquals("年轻人，我这里有事要拜托你。", ((String[]) p.get(box, "lines"))[0]);
        p.press('2', '2');
        box = ((Vector) p.get("pendingEvents")).elementAt(0);
        assertEquals("七星山脚妖怪作乱，", ((String[]) p.get(box, "lines"))[0]);
        assertEquals("去击退它们吧！", ((String[]) p.get(box, "lines"))[1]);
    }

    @Test
    public void chestsPayOnceAndTheIronChestWantsItsKey() throws Exception {
        play(false);
        p.run("02650");
        near(Phone.UP, null, "宝箱");
        // The wooden chest: facing goes from 0 to 1 on opening, gold rises by the 100 shown, and
        // one item 6 is added. A second fire shows only the empty-chest tip and leaves gold at
        // 150, so the chest pays once.
        assertEquals(0, p.num(selected(), "facing"));
        p.press(Phone.FIRE);
        assertTrue(tips().startsWith("获得木剑;获得金钱100;"));
        assertEquals(150, p.num("gold"));
        assertEquals(1, count(6));
        assertEquals(1, p.num(selected(), "facing"));
        assertEquals(0, flag(0));
        tipsGone();
        p.press(Phone.FIRE);
        assertTrue(tips().startsWith("箱子已空;"));
        assertEquals(150, p.num("gold"));
        tipsGone();

        // The iron chest refuses while item 11 is missing and adds nothing. After the script
        // command, fire uses the key and adds one item 7, and the bag still counts one item 11.
        near(Phone.RIGHT, null, "铁箱");
        p.press(Phone.FIRE);
        assertTrue(tips().startsWith("缺少铜钥匙;"));
        assertEquals(0, count(7));
        tipsGone();
        p.run("01711,1");
        p.press(Phone.FIRE);
        assertTrue(tips().startsWith("使用铜钥匙;获得铁剑;"));
        assertEquals(1, count(7));
        assertEquals(1, count(11));
        assertEquals(0, flag(1));
    }

    @Test
    public void theShopSellsForItsPriceOrSaysTheMoneyIsShort() throws Exception {
        play(true);
        // The merchant is reached by a script command instead of a key. Fire in state 20 with too
        // little gold gives the short-money tip and returns to 18. After the gold command, two
        // fires (into 20, then buy) add one item 0 and leave 15 gold. The right soft key backs out
        // 20, then 18, then 2.
        near(0, "0135,6,0", "商人");
        p.press(Phone.FIRE);
        readDialogs();
        p.waitState(18);
        assertEquals("小还丹 $10", ((String[]) p.get(p.get("buyMenu"), "items"))[0]);
        p.press(Phone.FIRE);
        p.waitState(20);
        p.press(Phone.FIRE);
        assertEquals("金钱不足!;", tips());
        assertEquals(18, p.num("screenState"));
        tipsGone();
        p.run("02625");
        p.press(Phone.FIRE, Phone.FIRE);
        assertEquals("已添加:小还丹;", tips());
        assertEquals(15, p.num("gold"));
        assertEquals(1, count(0));
        tipsGone();
        p.press(Phone.RIGHT_SOFT);
        p.waitState(18);
        p.press(Phone.RIGHT_SOFT);
        p.waitState(2);
    }

    @Test
    public void thePillSellerSellsTheChosenNumberOfRevivePills() throws Exception {
        play(true);
        near(0, "01315,6,0", "药师");
        p.press(Phone.FIRE);
        readDialogs();
        p.waitState(38);
        // Four presses with a net of two RIGHTs end at quantity 3. A buy without the money keeps
        // state 38 and posts a floating message rather than a sliding tip. After the gold command,
        // three pills (item 45) are bought, 10 gold is left and the screen returns to 2.
        p.press(Phone.RIGHT, Phone.RIGHT, Phone.LEFT, Phone.RIGHT);
        assertEquals(3, p.num("shopQuantity"));
        p.press(Phone.FIRE);
        assertEquals(38, p.num("screenState"));
        Vector shown = (Vector) p.get("FloatingTextQueue", "messages");
        assertEquals("金钱不足！", p.get(shown.lastElement(), "text"));
        p.run("026160");
        p.press(Phone.FIRE);
        assertEquals("获得3个还魂丹;", tips());
        assertEquals(10, p.num("gold"));
        assertEquals(3, count(45));
        p.waitState(2);
    }

    @Test
    public void theElderGivesTheDemonQuestAndRewardsItOnceAStageIsCleared() throws Exception {
        play(true);
        near(Phone.UP, null, "长老");
        p.press(Phone.FIRE);
        readDialogs();
        assertEquals("接受新任务！;", tips());
        assertEquals(1, p.var("M0"));
        tipsGone();
        // Talking again before any progress leaves M0 at 1. The script command then sets gg to 1,
        // and exp is read just before the next talk, so the +50 is measured on the hero's actual
        // exp.
        p.press(Phone.FIRE);
        readDialogs();
        assertEquals(1, p.var("M0"));
        p.run("006gg,1");
        Object hero = ((Object[]) p.get("heroes"))[0];
        int exp = p.num(hero, "exp");
        p.press(Phone.FIRE);
        readDialogs();
        Object rewards = ((Vector) p.get("DialogManager", "dialogs")).elementAt(0);
        assertEquals("得到任务奖励", p.get(rewards, "header"));
        assertEquals("金钱:100|经验值:50|获得技能点:1|铜钥匙1个", join((String[]) p.get(rewards, "lines")));
        closeRewards();
        readDialogs();
        // Closing the reward box completes the quest: M0 goes from 1 to 3, the quest log empties,
        // and gold 100, one bonus point and one item 11 arrive.
        assertEquals(3, p.var("M0"));
        assertEquals(0, ((Vector) p.get("QuestTask", "tasks")).size());
        assertEquals(100, p.num("gold"));
        assertEquals(exp + 50, p.num(hero, "exp"));
        assertEquals(1, p.num("bonusPoints"));
        assertEquals(1, count(11));
    }

    @Test
    public void theElderOffersTheNextOpenQuestAndTheHerbQuestRepeats() throws Exception {
        play(true);
        // After the script command, the elder offers M1 (missid 1) and not the demon quest. Once
        // the second command has run, the reward adds one item 7, brings item 0 to 3 and sets M1
        // to 3.
        p.run("0460,3");
        near(Phone.UP, null, "长老");
        p.press(Phone.FIRE);
        readDialogs();
        assertEquals(1, p.var("M1"));
        assertEquals(1, p.var("missid"));
        p.run("01710,1");
        tipsGone();
        p.press(Phone.FIRE);
        readDialogs();
        closeRewards();
        readDialogs();
        assertEquals(3, p.var("M1"));
        assertEquals(1, count(7));
        assertEquals(3, count(0));
        // Twice over, M2 is taken (1) and rewarded back to 0, so the herb quest can be taken again
        // and again.
        for (int i = 0; i < 2; i++) {
            tipsGone();
            p.press(Phone.FIRE);
            readDialogs();
            assertEquals(1, p.var("M2"));
            tipsGone();
            p.press(Phone.FIRE);
            readDialogs();
            closeRewards();
            readDialogs();
            assertEquals(0, p.var("M2"));
        }
    }

    @Test
    public void theQuestLogHoldsFourQuests() throws Exception {
        play(true);
        for (int q = 0; q < 5; q++) {
            // Commands 0440 to 0444 are built by appending q. Four are accepted, the fifth gets
            // the full-log tip, and M4 stays 0, so the log holds at most four.
            p.run("044" + q);
        }
        assertEquals("接受新任务！;接受新任务！;接受新任务！;接受新任务！;任务已满！;", tips());
        assertEquals(4, ((Vector) p.get("QuestTask", "tasks")).size());
        assertEquals(0, p.var("M4"));
    }

    private static String join(String[] lines) {
        String s = "";
        for (int i = 0; i < lines.length; i++) {
            // Each line is trimmed and '|' is added only when s is not empty, so a line that trims
            // to "" at the start adds no separator.
            s += (s.length() > 0 ? "|" : "") + lines[i].trim();
        }
        return s;
    }
}
