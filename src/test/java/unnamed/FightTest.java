/*
 * JUnit tests that play the fighting through Phone. Each test starts a fresh phone, goes from the
 * title into room 0 of the first stage, and then reads and writes game fields by reflection to set
 * up a fight, waiting on conditions polled every 20 ms. The helpers shape each case: shield stuns
 * the hero and zeroes crit and dodge chances, monsterInFront places the first monster and can
 * freeze it, swing measures one tapped hit, walkTo steers with held arrows, and die and toTheBoss
 * reach the death screen and the boss. After each test, stop destroys the MIDlet so that the next
 * start is separate.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** The fighting jobs, from the program's own start: a new game, the first stage, its first room. */
public class FightTest {
    /**
     * The running phone of the current test, set by play and stopped after each test.
     */
    Phone p;
    /**
     * The first entry of the game's heroes array, read once play has reached the room.
     */
    Object hero;

    @After
    public void stop() {
        // A test that fails inside Phone.fresh leaves p null, so there is nothing to stop.
        if (p != null) {
            p.stop();
        }
    }

    /** New game → story → world map → stage list → room 0 of the first stage (hero and two monsters). */
    private void play() throws Exception {
        // Phone.fresh wipes the saved record stores first, so every test begins without a save.
        p = Phone.fresh();
        p.toMainMenu();
        p.newGame();
        // false picks the first stage rather than the town.
        p.enter(false);
        hero = ((Object[]) p.get("heroes"))[0];
    }

    /**
     * Keeps the monsters' hits off the hero (as after a cleared room), so that a test's own moves are not cut short,
     * and takes chance out of its swings: no crits, no dodges (小妖 dodges 5 %).
     */
    private void shield() throws Exception {
        p.set(hero, "isStunned", Boolean.TRUE);
        setInt(hero, "critChance", 0);
        // Only the monsters alive now are covered; monsters that come in later keep their own
        // dodge chance.
        for (int i = 0; i < monsters().size(); i++) {
            setInt(monsters().elementAt(i), "dodgeChance", 0);
        }
    }

    /** The living monsters. */
    private Vector monsters() throws Exception {
        Vector all = (Vector) p.get("actors");
        Vector found = new Vector();
        for (int i = 0; i < all.size(); i++) {
            Object a = all.elementAt(i);
            // An actor counts as a monster when flagH is 0, type is 1 and isDead is 0; Phone.num
            // reads the boolean isDead as 0 or 1.
            if (p.num(a, "flagH") == 0 && p.num(a, "type") == 1 && p.num(a, "isDead") == 0) {
                found.addElement(a);
            }
        }
        return found;
    }

    /** The first monster, put dx px in front of the hero; a held one stands still (its AI waits). */
    private Object monsterInFront(int dx, boolean held) throws Exception {
        // With no living monster, elementAt(0) on the empty Vector throws, failing the test.
        Object m = monsters().elementAt(0);
        p.set(m, "isControlled", Boolean.valueOf(held));
        // The monster's spanX is the hero's spanX plus dx, and its spanY is the same: with the
        // hero at 100 and dx 30, the monster stands at 130.
        p.set(m, "spanX", Integer.valueOf(p.num(hero, "spanX") + dx));
        p.set(m, "spanY", Integer.valueOf(p.num(hero, "spanY")));
        return m;
    }

    private void setInt(Object target, String field, int v) throws Exception {
        // Phone.set narrows the boxed Integer to a byte or a short when the field has that type.
        p.set(target, field, Integer.valueOf(v));
    }

    private void waitMessage(final String text) throws Exception {
        // Polls until the text is shown, for up to 30 seconds, and fails with this description if
        // it never appears.
        p.waitFor("the message " + text, new Phone.Check() {
            public boolean ok() throws Exception {
                return p.shows(text);
            }
        });
    }

    private void waitHp(final Object actor, final String what, final int below) throws Exception {
        p.waitFor(what, new Phone.Check() {
            public boolean ok() throws Exception {
                // The test is strictly below: waitHp(hero, ..., 200) passes once a hero at 200 has
                // lost at least 1 HP.
                return p.num(actor, "hp") < below;
            }
        });
    }

    @Test
    public void monstersOfTheRoomAndOfAWaveWalkChaseAndHitTheHero() throws Exception {
        play();
        // Room 0 starts with two living monsters, and the game's own npcCount agrees.
        assertEquals(2, monsters().size());
        assertEquals(2, p.num("npcCount"));
        Object m = monsters().elementAt(0);
        int x = p.num(m, "spanX");
        int y = p.num(m, "spanY");
        // Waiting for the first hit gives the monster time to walk, so its position is compared
        // only afterwards.
        waitHp(hero, "a monster to hit the hero", 200);
        assertTrue(p.num(m, "spanX") != x || p.num(m, "spanY") != y);
        // A script command run as a script line would run it; four monsters are expected after it.
        p.run("0643+5");
        p.waitFor("the wave, free to move and be hit once it has arrived (W2)", new Phone.Check() {
            public boolean ok() throws Exception {
                Vector all = monsters();
                for (int i = 0; i < all.size(); i++) {
                    // A monster still arriving, with canMoveFlag or canAttackFlag at 0, fails the
                    // check until a later poll.
                    if (p.num(all.elementAt(i), "canMoveFlag") == 0 || p.num(all.elementAt(i), "canAttackFlag") == 0) {
                        return false;
                    }
                }
                return all.size() == 4;
            }
        });
        assertEquals(4, p.num("npcCount"));
    }

    @Test
    public void fireHeldRunsTheFourStageComboWithDamageCounterAndTargetBar() throws Exception {
        play();
        shield();
        Object m = monsterInFront(30, true);
        setInt(m, "maxHp", 1000); // lasts through every stage
        setInt(m, "hp", 1000);
        // keyPressed with no keyReleased keeps fire held through every stage, whereas press would
        // let go after two frames.
        p.call("keyPressed", Integer.valueOf(Phone.FIRE));
        p.waitFor("the fourth combo stage hitting", new Phone.Check() {
            public boolean ok() throws Exception {
                // questStage 3 is the fourth stage when stages count from 0, and resultScore, read
                // here as the damage counter, must reach 3.
                return p.num("questStage") == 3 && p.num("resultScore") >= 3;
            }
        });
        p.call("keyReleased", Integer.valueOf(Phone.FIRE));
        assertTrue(p.num(m, "hp") < 1000);
        // activeObject is the target that the bar shows; type 1 is the same monster type that
        // monsters() selects.
        Object target = p.get("activeObject");
        assertEquals(1, p.num(target, "type"));
        p.frames(2);
        // After two frames, the bar's sprite shows the frame at portraitId minus 1.
        assertEquals(p.num(target, "portraitId") - 1, p.num(p.get("gpSprite"), "seqIndex"));
    }

    /** Fire tapped once with the first monster held just in front: one swing, one hit; the damage it took. */
    private int swing() throws Exception {
        // A new swing starts only from standing, action 0, so an earlier one must end first.
        p.waitFor("the hero to stand", new Phone.Check() {
            public boolean ok() throws Exception {
                return p.num(hero, "action") == 0;
            }
        });
        Object m = monsterInFront(30, true);
        int before = p.num(m, "hp");
        p.press(Phone.FIRE);
        p.waitFor("the swing to end", new Phone.Check() {
            public boolean ok() throws Exception {
                return p.num(hero, "action") == 0;
            }
        });
        // Frees the monster's AI again, since monsterInFront had held it still for the
        // measurement.
        p.set(m, "isControlled", Boolean.FALSE);
        // The result is 0 when the hit was dodged.
        return before - p.num(m, "hp");
    }

    @Test
    public void damageIsCutByDefenceRaisedByCritsAndDodged() throws Exception {
        play();
        shield();
        Object m = monsters().elementAt(0);
        setInt(m, "defense", 300);
        assertEquals(3, swing()); // 30 % of attack 20 at the first combo stage, halved by defence 300
        setInt(hero, "critChance", 100);
        assertEquals(4, swing()); // a crit adds half
        setInt(m, "dodgeChance", 100);
        // With dodgeChance 100 the swing does no damage, and the monster records the miss.
        assertEquals(0, swing());
        assertEquals(1, p.num(m, "isMissed"));
    }

    @Test
    public void skillsCostMpHaveACooldownAndSayWhyTheyFail() throws Exception {
        play();
        shield();
        Object m = monsterInFront(30, true);
        // Key 1 casts the first skill, which shows on the hero as action 9.
        p.press('1');
        assertEquals(9, p.num(hero, "action"));
        assertTrue(p.num(hero, "mp") <= 41); // 50 - 10, and 1 back every 5 frames
        // Cooldown slot 0 belongs to the skill on key 1.
        assertTrue(((int[]) p.get("skillCooldowns"))[0] > 0);
        // The monster is held in place, so the skill reaches it without it walking off.
        waitHp(m, "skill 1 to hit", 60);
        p.waitFor("skill 1 to end", new Phone.Check() {
            public boolean ok() throws Exception {
                return p.num(hero, "action") == 0;
            }
        });
        // A second press while the cooldown runs is refused with the cooldown message.
        p.press('1');
        waitMessage("技能冷却!");
        setInt(hero, "mp", 5);
        // With only 5 MP the skill on key 9 cannot be paid for, so the hero stays standing at
        // action 0.
        p.press('9');
        waitMessage("魔法不足!");
        assertEquals(0, p.num(hero, "action"));
    }

    @Test
    public void holdingAwayFromTheFacingWhileHitRollsAway() throws Exception {
        play();
        // LEFT is held through the whole wait, because the roll needs the key down at the moment
        // the hit lands.
        p.call("keyPressed", Integer.valueOf(Phone.LEFT));
        Object m = monsterInFront(30, false);
        p.call(m, "setPhase", new Object[] {Integer.valueOf(1)}); // its script's first attack (A0.ms)
        p.waitFor("a hit turned into a roll", new Phone.Check() {
            public boolean ok() throws Exception {
                // Action 13 is the roll that replaces the hit reaction.
                return p.num(hero, "action") == 13;
            }
        });
        p.call("keyReleased", Integer.valueOf(Phone.LEFT));
        // The roll does not cancel the damage, so HP is still below 200.
        assertTrue(p.num(hero, "hp") < 200);
    }

    @Test
    public void starAndHashDrinkTheFirstHpAndMpPotionsAndAHitBelowAQuarterDrinksOne() throws Exception {
        play();
        shield();
        // The two script commands fill the bag; after one HP potion and one MP potion are drunk, a
        // single entry with quantity 1 remains.
        p.run("0170,2");
        p.run("0173,1");
        setInt(hero, "hp", 100);
        setInt(hero, "mp", 10);
        p.press('*');
        waitMessage("使用小还丹");
        // 100 plus the 50 that one HP potion heals.
        assertEquals(150, p.num(hero, "hp"));
        p.press('#');
        waitMessage("使用小蓝丹");
        // At least 40 rather than an exact figure, because MP also comes back over the frames.
        assertTrue(p.num(hero, "mp") >= 40);
        final Vector bag = (Vector) p.get("bagItems");
        assertEquals(1, bag.size());
        assertEquals(1, p.num(bag.elementAt(0), "quantity"));
        // Lifting the stun lets the monster's attack reach the hero again.
        p.set(hero, "isStunned", Boolean.FALSE);
        setInt(hero, "hp", 51); // a hit of 12 leaves it under 25 % of 200
        p.call(monsterInFront(30, false), "setPhase", new Object[] {Integer.valueOf(1)});
        p.waitFor("the last HP potion drunk", new Phone.Check() {
            public boolean ok() throws Exception {
                return bag.size() == 0;
            }
        });
        // The potion drunk automatically raises HP back above 51 after the hit.
        assertTrue(p.num(hero, "hp") > 51);
    }

    @Test
    public void aKillGivesExpAndLootAndAtTheThresholdALevel() throws Exception {
        play();
        shield();
        final Object m = monsters().elementAt(0);
        setInt(hero, "exp", 49); // level 1 needs 3 + 58 = 61
        // At 1 HP the single swing kills.
        setInt(m, "hp", 1);
        swing();
        assertEquals(1, p.num(m, "isDead"));
        // deleteList holds the dead monster until it is taken out of actors.
        assertEquals(1, ((Vector) p.get("deleteList")).size());
        waitMessage("等级升至 2 级");
        waitMessage("获得技能点 3 点");
        assertEquals(2, p.num(hero, "level"));
        // Level 2 resets exp to 0, raises max HP and HP from 200 to 210 and attack from 20 to 25,
        // and grants 3 skill points.
        assertEquals(0, p.num(hero, "exp"));
        assertEquals(210, p.num(hero, "maxHp"));
        assertEquals(210, p.num(hero, "hp"));
        assertEquals(25, p.num(hero, "attack"));
        assertEquals(3, p.num("bonusPoints"));
        p.waitFor("the dead monster to go", new Phone.Check() {
            public boolean ok() throws Exception {
                return !((Vector) p.get("actors")).contains(m);
            }
        });
    }

    /** Walks the hero (an arrow key held) to the given spot, across then up or down; stops early once done says so. */
    private void walkTo(final int x, final int y, final Phone.Check done) throws Exception {
        // Axis 0 moves along spanX and axis 1 along spanY, each with its own held arrow key.
        for (int axis = 0; axis < 2; axis++) {
            final String field = axis == 0 ? "spanX" : "spanY";
            final int to = axis == 0 ? x : y;
            final int d = to - p.num(hero, field);
            // Being within 4 px counts as arrived, so no key is held for that axis.
            if (Math.abs(d) < 4) {
                continue;
            }
            // Without waiting for ready, the key could land during a fade or a key cooldown and be
            // ignored.
            p.ready();
            int key = axis == 0 ? (d > 0 ? Phone.RIGHT : Phone.LEFT) : (d > 0 ? Phone.DOWN : Phone.UP);
            p.call("keyPressed", Integer.valueOf(key));
            p.waitFor("the hero at " + x + "," + y, new Phone.Check() {
                public boolean ok() throws Exception {
                    // This is the remaining distance in the direction of travel: going from 200 to
                    // 280 (d 80), the wait ends once spanX passes 276, and an overshoot also ends
                    // it because the product turns negative.
                    return (to - p.num(hero, field)) * (d > 0 ? 1 : -1) < 4 || done.ok();
                }
            });
            p.call("keyReleased", Integer.valueOf(key));
            // done can turn true on the first axis, for example when the gold is picked up on the
            // way, and then the second axis is skipped.
            if (done.ok()) {
                return;
            }
        }
    }

    private Object drop() throws Exception {
        Vector all = (Vector) p.get("actors");
        for (int i = 0; i < all.size(); i++) {
            Object a = all.elementAt(i);
            // A drop is an actor with a nonzero flagH and kind 100; the method returns null when
            // none is on the floor.
            if (p.num(a, "flagH") != 0 && p.num(a, "kind") == 100) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void goldDroppedByKillsIsPickedUpByWalkingOverIt() throws Exception {
        play();
        shield();
        // Kills repeat, at most 40 times, until one of them leaves a drop.
        for (int i = 0; i < 40 && drop() == null; i++) {
            p.run("0633,100,200,0");
            for (int j = 0; j < monsters().size(); j++) { // only the one in front dies: one drop at a time
                setInt(monsters().elementAt(j), "hp", j == 0 ? 1 : 1000);
            }
            swing();
            // Three frames give the drop time to appear in actors.
            p.frames(3);
        }
        final Object gold = drop();
        assertNotNull(gold);
        p.waitFor("the gold to land", new Phone.Check() {
            public boolean ok() throws Exception {
                // A heightOffset of 0 means the falling gold has landed.
                return p.num(gold, "heightOffset") == 0;
            }
        });
        // The amount is stored negated in the drop's level field, so a level of -15 means 15 gold.
        final int n = -p.num(gold, "level");
        Phone.Check said = new Phone.Check() {
            // seen latches, because the message may be gone by the time walkTo returns, so one
            // sighting is remembered.
            boolean seen;

            public boolean ok() throws Exception {
                seen |= p.shows("金钱+" + n);
                return seen;
            }
        };
        walkTo(p.num(gold, "posX"), p.num(gold, "posY") + 10, said);
        p.waitFor("金钱+" + n, said);
        // A new game starts with no gold, so the total equals the amount picked up.
        assertEquals(n, p.num("gold"));
    }

    /** The first monster's attack takes the hero's last HP: the death screen. */
    private void die() throws Exception {
        setInt(hero, "hp", 1);
        p.call(monsterInFront(30, false), "setPhase", new Object[] {Integer.valueOf(1)});
        // Screen state 37 is the death screen.
        p.waitState(37);
    }

    /** After a death: back in the town, whose restore (town.ms, op 105) fills the hero's HP again. */
    private void backInTownRestored() throws Exception {
        p.waitFor("the town, which restores the hero", new Phone.Check() {
            public boolean ok() throws Exception {
                // levelName 修仙山 at screen state 2 is the town in play, and 200 is the hero's full
                // HP at level 1.
                return "修仙山".equals(p.get("levelName")) && p.num("screenState") == 2 && p.num(hero, "hp") == 200;
            }
        });
    }

    @Test
    public void aReviveItemRevivesOnTheSpot() throws Exception {
        play();
        // A script command that gives the revive item, which the bag later shows used up.
        p.run("01745,1");
        die();
        // Fire on the death screen uses the revive item.
        p.press(Phone.FIRE);
        p.waitState(2);
        assertEquals(200, p.num(hero, "hp"));
        assertEquals(0, ((Vector) p.get("bagItems")).size());
        waitMessage("原地复活成功");
    }

    @Test
    public void withoutAReviveItemTheHeroIsBackInTownAndRestored() throws Exception {
        play();
        die();
        p.press(Phone.FIRE);
        // Without the item, fire shows the missing-item message and the hero goes back to town.
        waitMessage("没有该物品！");
        backInTownRestored();
        // The town has no monsters.
        assertEquals(0, monsters().size());
    }

    @Test
    public void theRightSoftKeyOnTheDeathScreenGoesBackToTown() throws Exception {
        play();
        die();
        p.press(Phone.RIGHT_SOFT);
        backInTownRestored();
    }

    /** Through the right-hand doors to the boss room (cell 7 of the stage grid), the boss knocked down to 1 HP. */
    private Object toTheBoss() throws Exception {
        for (int room = 0; room < 3; room++) {
            // Three calls, each followed by the room change at screen 5 and play again at screen
            // 2.
            p.call(p.game, "moveToRoom", new Object[] {"4"});
            p.waitFor("the next room", new Phone.Check() {
                public boolean ok() throws Exception {
                    return p.num("screenState") == 5;
                }
            });
            p.waitState(2);
        }
        Object boss = monsters().elementAt(0);
        // Kind 8 marks the boss.
        assertEquals(8, p.num(boss, "kind"));
        setInt(boss, "hp", 1);
        shield();
        return boss;
    }

    @Test
    public void theBossClearsTheStageShowsTheResultAndTheLootIsTaken() throws Exception {
        play();
        Object boss = toTheBoss();
        monsterInFront(30, true);
        p.press(Phone.FIRE);
        // Screen 23 follows the boss's death.
        p.waitState(23);
        p.set(boss, "isControlled", Boolean.FALSE);
        // The script variable gg is 1 once the stage is cleared.
        assertEquals(1, p.var("gg"));
        p.press(Phone.FIRE); // shows the tallies at once
        p.frames(10);
        p.press(Phone.FIRE);
        p.waitState(25);
        assertEquals(1, ((Vector) p.get("deleteList")).size());
        // From screen 25 the right soft key opens 36 and comes back; fire on 25 then opens the
        // loot choice at 30.
        p.press(Phone.RIGHT_SOFT);
        p.waitState(36);
        p.press(Phone.RIGHT_SOFT);
        p.waitState(25);
        p.press(Phone.FIRE);
        p.waitState(30);
        p.press(Phone.DOWN, Phone.FIRE); // 全部获得
        p.waitState(2);
        // Item 10 is the loot that was taken.
        assertEquals(10, p.num(((Vector) p.get("bagItems")).elementAt(0), "id"));
        walkTo(280, 56, new Phone.Check() { // the portal, open now: back to the world map
            public boolean ok() throws Exception {
                return p.num("screenState") != 2;
            }
        });
        // Screen 9 is the world map.
        p.waitState(9);
    }
}
