/*
 * Drives the game to the point where a locked stage is chosen, then checks the activation gate
 * from both sides. toTheGate sets gg to 2, opens the stage list, picks the third entry and waits
 * until the unlocker's order form is the current Displayable. command fires one commandAction and
 * waits for the screen to change. One test walks the order form's commands back to the stage list
 * with demoMode still 0; the other calls the payment callback directly and checks that demoMode 1
 * survives a restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

public class PurchaseTest {
    Phone phone;
    Object unlocker;

    @After
    public void stop() {
        // phone is still null if a test fails before it is assigned, and there is then nothing to
        // stop.
        if (phone != null) {
            phone.stop();
        }
    }

    private Displayable shown() {
        return Display.getDisplay(phone.midlet).getCurrent();
    }

    /** A new game whose first area has two stages cleared (gg = 2), not activated: choose the third stage. */
    private void toTheGate() throws Exception {
        phone = Phone.fresh();
        phone.toMainMenu();
        phone.newGame();
        phone.run("006gg,2,0");
        phone.press(Phone.FIRE);
        phone.waitState(24);
        phone.press(Phone.DOWN, Phone.DOWN);
        phone.ready();
        phone.call("keyPressed", Integer.valueOf(Phone.FIRE));
        phone.call("keyReleased", Integer.valueOf(Phone.FIRE));
        unlocker = phone.get("XMidlet", "unlocker");
        phone.waitFor("the order form", new Phone.Check() {
            public boolean ok() throws Exception {
                return shown() == phone.get(unlocker, "orderForm");
            }
        });
    }

    private void command(Object listener, Object command, Object form) throws Exception {
        // The screen is captured before the command, so the wait ends on any change, whichever
        // screen comes next.
        final Displayable before = shown();
        phone.call(listener, "commandAction", command, form);
        phone.waitFor("another screen", new Phone.Check() {
            public boolean ok() {
                return shown() != before;
            }
        });
    }

    @Test
    public void theGateAsksForActivationAndExitLeadsBackToTheLockedStages() throws Exception {
        toTheGate();
        assertEquals(0, phone.num("demoMode"));
        command(unlocker, phone.get(unlocker, "enterCommand"), phone.get(unlocker, "orderForm"));
        Displayable billing = shown();
        // The billing screen is passed as its own listener with a null command; the asserts expect
        // this to bring back the order form with demoMode unchanged.
        command(billing, null, billing);
        assertSame(phone.get(unlocker, "orderForm"), shown());
        assertEquals(0, phone.num("demoMode"));
        command(unlocker, phone.get(unlocker, "exitCommand"), phone.get(unlocker, "orderForm"));
        // Exit brings the game canvas back. Fire in state 29 then returns to the stage list in
        // state 24, and currentLevel is still 0, so no stage was opened.
        assertSame(phone.game, shown());
        phone.waitState(29);
        phone.press(Phone.FIRE);
        phone.waitState(24);
        assertEquals(0, phone.num("currentLevel"));
    }

    @Test
    public void onlyAPaymentActivatesThenTheStageOpensAndTheSaveKeepsIt() throws Exception {
        toTheGate();
        Object callback = phone.type("PaymentCallback").newInstance();
        phone.call(callback, "onPaymentResult", Boolean.TRUE);
        assertEquals(1, phone.num("demoMode"));
        phone.waitState(2);
        assertEquals(2, phone.num("currentLevel"));
        // The phone is stopped so that the next one starts from what this run stored. On the main
        // menu, RIGHT then FIRE picks item 1 (continue), which reaches the world map.
        phone.stop();

        phone = Phone.start();
        phone.toMainMenu();
        phone.press(Phone.RIGHT, Phone.FIRE);
        phone.waitState(9);
        assertEquals(1, phone.num("demoMode"));
    }
}
