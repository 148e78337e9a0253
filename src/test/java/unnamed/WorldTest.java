/*
 * Covers the world map, the stage list, movement and scrolling inside a stage, room changes, taps,
 * script conditions, stage progress and collision. toWorldMap starts a new game and lands on the
 * world map. toPlay also enters the first stage and returns the first hero. killMonsters sets hp
 * to 0 and calls onKill for each actor whose type is 1 and flagH is 0, so a room can be cleared
 * without a fight.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class WorldTest {
    Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    /** A new game, the story skipped: the world map. */
    private void toWorldMap() throws Exception {
        phone = Phone.fresh();
        phone.toMainMenu();
        phone.newGame();
    }

    /** The first stage of 七星山脚, playing in its first room. */
    private Object toPlay() throws Exception {
        toWorldMap();
        phone.enter(false);
        return ((Object[]) phone.get("heroes"))[0];
    }

    private void killMonsters() throws Exception {
        Vector actors = (Vector) phone.get("actors");
        for (int i = 0; i < actors.size(); i++) {
            Object a = actors.elementAt(i);
            if (phone.num(a, "flagH") == 0 && phone.num(a, "type") == 1) {
                phone.set(a, "hp", Integer.valueOf(0));
                phone.call("onKill", a);
            }
        }
    }

    @Test
    public void theStoryScrollIsSkippedWithKeyZero() throws Exception {
        toWorldMap();
        // Reaching the world map through newGame leaves the variable story at 1.
        assertEquals(1, phone.var("story"));
    }

    @Test
    public void theWorldMapChoosesAreasAndRefusesALockedOne() throws Exception {
        toWorldMap();
        // UP moves from area 1 to area 2, whose text holds the locked message. Fire there shows
        // that tip and then falls back to state 9 with mapPrefix reset to 1.
        assertEquals(1, phone.num("mapPrefix"));
        assertTrue(((String) phone.call("buildLevelText")).indexOf("七星山脚") >= 0);
        phone.press(Phone.UP);
        assertEquals(2, phone.num("mapPrefix"));
        assertTrue(((String) phone.call("buildLevelText")).indexOf("关卡未开启！") >= 0);
        phone.press(Phone.FIRE);
        phone.waitFor("the locked tip", new Phone.Check() {
            public boolean ok() throws Exception {
                Vector panels = (Vector) phone.get("SlidingPanel", "panelQueue");
                return panels.size() > 0 && "关卡未开启！".equals(phone.get(panels.elementAt(0), "text"));
            }
        });
        phone.waitFor("the world map again", new Phone.Check() {
            public boolean ok() throws Exception {
                return phone.num("screenState") == 9 && phone.num("mapPrefix") == 1;
            }
        });
    }

    @Test
    public void theStageListTurnsPagesRefusesLockedStagesAndGoesBack() throws Exception {
        toWorldMap();
        // Fire on area 1 opens the stage list in state 24. RIGHT turns to the next page and LEFT
        // turns back. DOWN and fire pick the second stage, which is locked in a new game, so the
        // list stays in 24 and shows the locked text.
        phone.press(Phone.FIRE);
        phone.waitState(24);
        Object menu = phone.get("currentMenu");
        assertEquals("【简单级别】", phone.get(menu, "title"));
        assertEquals("山脚 已开启", ((String[]) phone.get(menu, "items"))[0]);
        phone.press(Phone.RIGHT);
        assertEquals("【挑战级别】", phone.get(menu, "title"));
        phone.press(Phone.LEFT, Phone.DOWN, Phone.FIRE);
        assertTrue(phone.shows("关卡未开启！"));
        assertEquals(24, phone.num("screenState"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(9);
    }

    @Test
    public void aStageLoadsItsRoomsAndThePlayerWalksUntilAWall() throws Exception {
        Object hero = toPlay();
        assertEquals("七星山脚", phone.get("levelName"));
        // The first stage loads four map entries, and the hero starts at 56, 200.
        assertEquals(4, ((Vector) phone.get("mapEntries")).size());
        assertEquals(56, phone.num(hero, "spanX"));
        assertEquals(200, phone.num(hero, "spanY"));
        phone.set(hero, "isStunned", Boolean.TRUE); // no monster's hit cuts the walk short (as in a cleared room)
        // Holding DOWN for 30 frames scrolls the camera negative. Holding UP for 60 frames stops
        // the hero at a wall with spanY still at least 16, and the camera back at 0.
        phone.hold(Phone.DOWN, 30);
        assertTrue(phone.num("cameraY") < 0);
        phone.hold(Phone.UP, 60);
        assertTrue(phone.num(hero, "spanY") >= 16);
        assertEquals(0, phone.num("cameraY"));
    }

    @Test
    public void emptyTilesAreDrawnAsNothingAndTheMapStillScrolls() throws Exception {
        Object hero = toPlay();
        Object map = phone.get("mapRenderer");
        byte[][] tiles = (byte[][]) phone.get(map, "tileIds");
        // Tiles are zeroed before reset is called on the renderer. Sixty frames of RIGHT must
        // scroll past 32, and scrollX must equal -cameraX, so drawing nothing still keeps the
        // scroll in step.
        tiles[1][1] = 0;
        tiles[1][17] = 0; // the first column drawn in when the map scrolls right
        phone.call(map, "reset");
        phone.set(hero, "isStunned", Boolean.TRUE);
        phone.hold(Phone.RIGHT, 60);
        assertTrue(phone.num("cameraX") < -32);
        assertEquals(-phone.num("cameraX"), phone.num(map, "scrollX"));
    }

    @Test
    public void aClearedRoomOpensItsDoorAndThePortalShowsTheRoomMap() throws Exception {
        Object hero = toPlay();
        killMonsters();
        phone.waitFor("the room to be cleared", new Phone.Check() {
            public boolean ok() throws Exception {
                return phone.num("stageClearShown") == 1;
            }
        });
        phone.press('0');
        // With the room cleared, '0' opens state 22 with the cursor hidden, and a second '0'
        // closes it. Holding RIGHT for 75 frames walks through the door into room 5 at spanX 24;
        // the hero is read again from heroes afterwards.
        assertEquals(22, phone.num("screenState"));
        assertFalse(phone.num("cursorVisible") == 1);
        phone.press('0');
        phone.hold(Phone.RIGHT, 75);
        phone.waitState(2);
        assertEquals(5, phone.num("currentIndex"));
        hero = ((Object[]) phone.get("heroes"))[0];
        assertEquals(24, phone.num(hero, "spanX"));

        killMonsters();
        phone.frames(5);
        // With the second room cleared, UP for 36 frames then RIGHT for 64 reaches the portal,
        // which opens state 22 with the cursor shown. RIGHT and fire then pick room 6.
        phone.hold(Phone.UP, 36);
        phone.hold(Phone.RIGHT, 64);
        phone.waitState(22);
        assertEquals(1, phone.num("cursorVisible"));
        phone.press(Phone.RIGHT, Phone.FIRE);
        phone.waitState(2);
        assertEquals(6, phone.num("currentIndex"));
    }

    @Test
    public void aGuidesChoiceListSetsMenuidAndTheScriptActsOnIt() throws Exception {
        toWorldMap();
        phone.enter(true);
        assertEquals("修仙山", phone.get("levelName"));
        // In the town, DOWN for 17 frames and LEFT for 26 reach the guide, and fire opens the
        // choice list in state 32. DOWN, UP, FIRE picks entry 0, so menuid is 0, and the script
        // then leads to state 9.
        phone.hold(Phone.DOWN, 17);
        phone.hold(Phone.LEFT, 26);
        phone.press(Phone.FIRE);
        phone.waitState(32);
        phone.press(Phone.DOWN, Phone.UP, Phone.FIRE);
        assertEquals(0, phone.var("menuid"));
        phone.waitState(9);
    }

    @Test
    public void tapsActAsKeys() throws Exception {
        Object hero = toPlay();
        int x = phone.num(hero, "spanX");
        for (int i = 0; i < 5; i++) {
            // Five taps at x 200, level with the hero and held for two frames each, move the hero
            // right. A tap at 235, 5 opens state 22 within three frames, as '0' does.
            phone.call("pointerPressed", Integer.valueOf(200), Integer.valueOf(phone.num(hero, "offsetY")));
            phone.frames(2);
            phone.call("pointerReleased", Integer.valueOf(200), Integer.valueOf(0));
        }
        assertTrue(phone.num(hero, "spanX") > x);
        phone.call("pointerPressed", Integer.valueOf(235), Integer.valueOf(5));
        phone.frames(3);
        assertEquals(22, phone.num("screenState"));
    }

    @Test
    public void scriptConditionsReadVariablesAndSystemValues() throws Exception {
        toPlay();
        phone.run("006gg,2,0");
        assertEquals(2, phone.var("gg"));
        // gg goes to 2, then 3, so a last argument of 1 adds to the value. The asserts expect gg>2
        // true, gg<3 false and gg!4 true, so '!' means not equal. A leading '&' reads system
        // values, where wordindex is expected to be g and stage 1. An unknown name reads 0.
        phone.run("006gg,1,1");
        assertEquals(3, phone.var("gg"));
        assertEquals(Boolean.TRUE, phone.call("evalCondition", (Object) "gg>2", null));
        assertEquals(Boolean.FALSE, phone.call("evalCondition", (Object) "gg<3", null));
        assertEquals(Boolean.TRUE, phone.call("evalCondition", (Object) "gg!4", null));
        assertEquals(Boolean.TRUE, phone.call("evalCondition", (Object) "&wordindex=g", null));
        assertEquals(Boolean.TRUE, phone.call("evalCondition", (Object) "&stage=1", null));
        assertEquals(0, phone.var("nothing"));
    }

    @Test
    public void stagesOpenOneByOneInTheFrontierAreaAndAllBehindIt() throws Exception {
        toWorldMap();
        phone.run("006gg,1,0");
        phone.press(Phone.FIRE);
        phone.waitState(24);
        // With gg at 1 in area 1, the first four progress entries are 1, 2, 0, 0.
        byte[] progress = (byte[]) phone.get("levelProgress");
        assertEquals(1, progress[0]);
        assertEquals(2, progress[1]);
        assertEquals(0, progress[2]);
        assertEquals(0, progress[3]);

        // g is set to 2, unlockedLevels to 2, and initMenu rebuilds the list; entries 2 and 3 then
        // read 1 and 2, the pattern that stood at 0 and 1 before.
        phone.run("006g,2,0");
        phone.set(phone.game, "unlockedLevels", Integer.valueOf(2));
        phone.call("initMenu", (Object) "山脚/山腰/山顶");
        progress = (byte[]) phone.get("levelProgress");
        assertEquals(1, progress[2]);
        assertEquals(2, progress[3]);
    }

    @Test
    public void wallsBlockAndTheMapEdgeStops() throws Exception {
        toPlay();
        // Points 8, 8 and 80, 264 are blocked, and the hero's start at 56, 200 is free. With the
        // same other arguments, canMove fails from x 314 and passes from x 300.
        assertEquals(Boolean.TRUE, phone.call("isBlocked", Integer.valueOf(8), Integer.valueOf(8)));
        assertEquals(Boolean.FALSE, phone.call("isBlocked", Integer.valueOf(56), Integer.valueOf(200)));
        assertEquals(Boolean.TRUE, phone.call("isBlocked", Integer.valueOf(80), Integer.valueOf(264)));
        assertEquals(Boolean.FALSE, phone.call("canMove", Integer.valueOf(314), Integer.valueOf(200),
                Integer.valueOf(4), Integer.valueOf(2)));
        assertEquals(Boolean.TRUE, phone.call("canMove", Integer.valueOf(300), Integer.valueOf(200),
                Integer.valueOf(4), Integer.valueOf(2)));
    }
}
