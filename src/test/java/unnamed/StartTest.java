package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void xmidletCreatesTheGameScreenAndItsThreadRuns() throws Exception {
        phone = Phone.fresh();
        assertEquals("unnamed.GameScreen", phone.game.getClass().getName());
        assertSame(phone.game, phone.get("XMidlet", "mainScreen"));
        phone.frames(5);
    }
}
