/*
 * Checks that a saved game comes back whole after a restart, and that starting over wipes it.
 * saved reads every field the asserts care about into one string: script variables, hero stats,
 * gold, skills, the first equip slot, the bag, the flag bits, quest tasks, activeSetId and
 * demoMode. A single assertEquals then compares the state before the restart with the state after
 * it. begin and choose go from the main menu to the world map and skip the story when it appears.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class SaveLoadTest {
    /**
     * The hero fields that saved reads, in the order they are appended.
     */
    static final String[] HERO = {"hp", "maxHp", "mp", "maxMp", "attack", "defense", "speed", "range", "critChance",
        "dodgeChance", "level", "exp"};
    Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    /** Main menu item 0 (开始游戏) or 1 (继续游戏), up to the world map. */
    private void begin(int item) throws Exception {
        phone.toMainMenu();
        choose(item);
    }

    private void choose(int item) throws Exception {
        // Only item 1 gets a RIGHT press; any other value presses fire alone, so only 0 and 1 mean
        // anything here.
        if (item == 1) {
            phone.press(Phone.RIGHT);
        }
        phone.press(Phone.FIRE);
        phone.waitFor("the story or the world map", new Phone.Check() {
            public boolean ok() throws Exception {
                int s = phone.num("screenState");
                // The wait also needs busy at 0, so the key press or state check that follows
                // comes only after that flag has cleared.
                return (s == 15 || s == 9) && phone.num("busy") == 0;
            }
        });
        // State 15 is left with the '0' key (the world tests skip the story the same way); state 9
        // is then awaited on both paths.
        if (phone.num("screenState") == 15) {
            phone.press('0');
        }
        phone.waitState(9);
    }

    /** Everything saveGame writes, in its order. */
    private String saved() throws Exception {
        StringBuffer b = new StringBuffer();
        Vector vars = (Vector) phone.get("variables");
        // Variables are written as key=value in the Vector's order, so a reordered list fails the
        // comparison even when the values are equal.
        for (int i = 0; i < vars.size(); i++) {
            b.append(phone.get(vars.elementAt(i), "key")).append('=').append(phone.num(vars.elementAt(i), "value")).append(' ');
        }
        for (int i = 0; i < HERO.length; i++) {
            b.append(phone.num(phone.hero(), HERO[i])).append(' ');
        }
        b.append(phone.num("bonusPoints")).append(" gold ").append(phone.num("gold")).append(" skills");
        Object[] skills = (Object[]) phone.get("skills");
        for (int i = 0; i < skills.length; i++) {
            b.append(' ').append(phone.num(skills[i], "damagePercent")).append(',').append(phone.num(skills[i], "mpCost"))
                .append(',').append(phone.num(skills[i], "lukBonus")).append(',').append(phone.num(skills[i], "level"));
        }
        // Slot 0 is read without a null check. saved runs only after the setup has equipped an
        // item; on a new game this slot is null, as the later assertNull shows.
        Object equipped = ((Object[]) phone.get("equipSlots"))[0];
        b.append(" equipped ").append(phone.num(equipped, "id")).append(',').append(phone.num(equipped, "level"))
            .append(',').append(phone.num(equipped, "tier")).append(" bag");
        Vector bag = (Vector) phone.get("bagItems");
        for (int i = 0; i < bag.size(); i++) {
            Object item = bag.elementAt(i);
            b.append(' ').append(phone.num(item, "id")).append('x').append(phone.num(item, "quantity"))
                .append(',').append(phone.num(item, "level")).append(',').append(phone.num(item, "tier"));
        }
        int[] flagBits = (int[]) phone.get("flagBits");
        for (int i = 0; i < flagBits.length; i++) {
            b.append(' ').append(flagBits[i]);
        }
        b.append(" quests");
        Vector tasks = (Vector) phone.get("QuestTask", "tasks");
        for (int i = 0; i < tasks.size(); i++) {
            // Only the first int of each quest task goes into the string.
            b.append(' ').append(((int[]) tasks.elementAt(i))[0]);
        }
        return b.append(" activeSetId ").append(phone.num("activeSetId")).append(" demo ").append(phone.num("demoMode"))
            .toString();
    }

    @Test
    public void whatIsSavedComesBackOnContinueAndANewGameStartsClean() throws Exception {
        phone = Phone.fresh();
        begin(0);
        phone.run("006gg,2,0");
        phone.run("0440");
        phone.run("0170,3");
        phone.run("0176,1");
        phone.run("0178,1");
        phone.run("026500");
        Vector bag = (Vector) phone.get("bagItems");
        Object sword = bag.elementAt(1);
        // The second bag element is applied to the hero and removeOneItem is called with 1, so
        // both the bag and equip slot 0 differ from a new game.
        phone.call("applyItemEffect", phone.hero(), sword);
        phone.call("removeOneItem", Integer.valueOf(1));
        // exp, bonusPoints, skill 2's level, a flag and activeSetId are set straight to
        // non-default values, so each one has to round-trip through the save.
        phone.set(phone.hero(), "exp", Integer.valueOf(40));
        phone.set("GameScreen", "bonusPoints", Integer.valueOf(3));
        phone.set(((Object[]) phone.get("skills"))[2], "level", Integer.valueOf(2));
        phone.call("setFlag", Integer.valueOf(1), Integer.valueOf(0));
        phone.set("GameScreen", "activeSetId", Integer.valueOf(4));
        phone.run("031");
        String before = saved();
        phone.stop();

        phone = Phone.start();
        begin(1);
        // The continued game must reproduce the whole string, field by field and in order.
        assertEquals(before, saved());

        // resetAllScreens returns to state 1. As in the title tests, a fire press there comes
        // first, then choose(0) starts a new game, and every field is expected back at its
        // default: gg 0, g 1, an empty bag, no equipment, no gold, skill 2 at level 1 and flag
        // word 0 at Integer.MAX_VALUE.
        phone.call("resetAllScreens");
        phone.waitState(1);
        phone.press(Phone.FIRE);
        choose(0);
        assertEquals(0, phone.var("gg"));
        assertEquals(1, phone.var("g"));
        assertEquals(0, phone.var("M0"));
        assertEquals(0, ((Vector) phone.get("bagItems")).size());
        assertNull(((Object[]) phone.get("equipSlots"))[0]);
        assertEquals(0, phone.num("gold"));
        assertEquals(1, phone.num(((Object[]) phone.get("skills"))[2], "level"));
        assertEquals(Integer.MAX_VALUE, ((int[]) phone.get("flagBits"))[0]);
    }

    @Test
    public void continueWithoutASaveStartsANewGame() throws Exception {
        // A fresh phone has no save, so continue is expected to fall back to a new game: g 1, no
        // gold, a level 1 hero and all five flag words at Integer.MAX_VALUE.
        phone = Phone.fresh();
        begin(1);
        assertEquals(1, phone.var("g"));
        assertEquals(0, phone.num("gold"));
        assertEquals(1, phone.num(phone.hero(), "level"));
        assertArrayEquals(new int[] {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
            Integer.MAX_VALUE}, (int[]) phone.get("flagBits"));
    }
}
