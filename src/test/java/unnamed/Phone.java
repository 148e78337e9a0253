package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts XMidlet on MicroEmulator's headless device, as the emulator starts it (its own class loader, so
 * every start is a fresh program; record stores kept in files under target/), and drives it with keys.
 * The game is reached by reflection, through the class loader the emulator gave it.
 */
final class Phone {
    /**
     * Key codes as this game's keyPressed receives them: the arrows, fire and the two soft keys
     * are negative.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final File HOME = new File("target/phone-home").getAbsoluteFile();

    final MIDlet midlet;
    final Object game;

    static {
        // This must run before the emulator starts, so that its file record stores are kept under
        // HOME.
        System.setProperty("user.home", HOME.getPath());
    }

    private Phone(MIDlet midlet, Object game) {
        this.midlet = midlet;
        this.game = game;
    }

    /** A phone with no saved data. */
    static Phone fresh() throws Exception {
        delete(HOME);
        return start();
    }

    /** Starts the program again, keeping what it saved. */
    static Phone start() throws Exception {
        // The earlier MIDlet is remembered so that an instance left from a previous start is not
        // taken for the new one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "unnamed.XMidlet"});
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            // The class is compared by name because it was loaded by the emulator's class loader
            // and is not the test's own XMidlet class.
            if (m != null && m != before && m.getClass().getName().equals("unnamed.XMidlet")) {
                // game stays null until startApp has run.
                Object game = read(m.getClass(), null, "game");
                if (game != null) {
                    return new Phone(m, game);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("XMidlet did not start");
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // listFiles gives null for a plain file or a missing path. Children are deleted first
        // because a directory is only deleted once it is empty.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    void stop() {
        try {
            // destroyApp can throw if the MIDlet is already destroyed; the context is torn down
            // either way.
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        } catch (Exception e) {
            // already destroyed
        }
        MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(midlet));
    }

    Class type(String name) throws Exception {
        // Classes are loaded through the MIDlet's own loader. The same-named classes on the test
        // classpath would be different classes with their own statics.
        return midlet.getClass().getClassLoader().loadClass("unnamed." + name);
    }

    private static Field field(Class c, String name) throws Exception {
        // getDeclaredField sees only a class's own fields, so the lookup walks up through the
        // superclasses.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object read(Class c, Object target, String name) throws Exception {
        return field(c, name).get(target);
    }

    /** A field of the GameScreen (static or not). */
    Object get(String name) throws Exception {
        return read(game.getClass(), game, name);
    }

    /** A field of any object of the game, or a static field of a class given by its name. */
    Object get(Object target, String name) throws Exception {
        if (target instanceof String) {
            return read(type((String) target), null, name);
        }
        return read(target.getClass(), target, name);
    }

    int num(String name) throws Exception {
        return asInt(get(name));
    }

    int num(Object target, String name) throws Exception {
        return asInt(get(target, name));
    }

    private static int asInt(Object v) {
        // Booleans read as 1 or 0, so num() also works on flags.
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? 1 : 0;
        }
        return ((Number) v).intValue();
    }

    void set(Object target, String name, Object value) throws Exception {
        Class c = target instanceof String ? type((String) target) : target.getClass();
        Field f = field(c, name);
        Class t = f.getType();
        // Field.set does not narrow an Integer to byte or short, so the value is narrowed here
        // first.
        if (t == byte.class) {
            value = Byte.valueOf(((Number) value).byteValue());
        } else if (t == short.class) {
            value = Short.valueOf(((Number) value).shortValue());
        }
        f.set(target instanceof String ? null : target, value);
    }

    /** Calls a method of the GameScreen, or of another object or class (by name), chosen by name and arity. */
    Object call(Object target, String name, Object... args) throws Exception {
        Class c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            Method[] ms = c.getDeclaredMethods();
            for (int i = 0; i < ms.length; i++) {
                // Only the name and the argument count are matched. The first match is called,
                // looking in the own class before its superclasses.
                if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
                    ms[i].setAccessible(true);
                    return ms[i].invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    Object call(String name, Object... args) throws Exception {
        return call(game, name, args);
    }

    /** Runs one script command, as a line of a script would. */
    void run(String command) throws Exception {
        call(game, "runCommand", command, null);
    }

    /** The value of a script variable. */
    int var(String name) throws Exception {
        // The cast to Object passes the name as the single vararg.
        return ((Integer) call(game, "getVariable", (Object) name)).intValue();
    }

    Object hero() throws Exception {
        return ((Object[]) get("heroes"))[0];
    }

    /** True while a message with this text is shown: a line at the bottom, a floating one, or a tip panel. */
    boolean shows(String text) throws Exception {
        Vector lines = (Vector) get("FloatingTextQueue", "messages");
        for (int i = 0; i < lines.size(); i++) {
            if (text.equals(get(lines.elementAt(i), "text"))) {
                return true;
            }
        }
        Vector panels = (Vector) get("SlidingPanel", "panelQueue");
        for (int i = 0; i < panels.size(); i++) {
            if (text.equals(get(panels.elementAt(i), "text"))) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the game to draw n more frames. */
    void frames(int n) throws Exception {
        int start = num("animTick");
        // Each frame is allowed 200 ms, plus 3 s of slack: for n = 2, 3.4 s.
        long end = System.currentTimeMillis() + 200L * n + 3000;
        while (num("animTick") - start < n) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game stopped drawing");
            }
            Thread.sleep(10);
        }
    }

    /** Waits until the game takes keys (no fade running, no key cool-down). */
    void ready() throws Exception {
        waitFor("the game to take keys", new Check() {
            public boolean ok() throws Exception {
                return num("cooldownTimer") == 0 && num("busy") == 0;
            }
        });
    }

    /** Presses and releases each key, as a player would. */
    void press(int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            ready();
            call("keyPressed", Integer.valueOf(keys[i]));
            // The key stays down for two frames so the game's frame loop sees it held before the
            // release.
            frames(2);
            call("keyReleased", Integer.valueOf(keys[i]));
            frames(1);
        }
    }

    /** Holds a key for n frames. */
    void hold(int key, int n) throws Exception {
        ready();
        call("keyPressed", Integer.valueOf(key));
        frames(n);
        call("keyReleased", Integer.valueOf(key));
        frames(1);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    void waitFor(String what, Check check) throws Exception {
        // Every wait gives up after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    void waitState(final int state) throws Exception {
        waitFor("screen " + state, new Check() {
            public boolean ok() throws Exception {
                // The screen state alone is not enough: the game must also be free of fades and
                // cool-downs, or the next key would be dropped.
                return num("screenState") == state && num("busy") == 0 && num("cooldownTimer") == 0;
            }
        });
    }

    /** From the main menu: 开始游戏, the story skipped with key 0, the world map. */
    void newGame() throws Exception {
        press(FIRE);
        waitState(15);
        press('0');
        waitState(9);
    }

    /** From the world map: into the town (area 0), or into room 0 of the first stage of 七星山脚. */
    void enter(boolean town) throws Exception {
        if (town) {
            press(DOWN, FIRE);
        } else {
            press(FIRE);
            waitState(24);
            press(FIRE);
        }
        waitState(2);
    }

    /** From the start: the logo, the sound prompt (right soft key: sound off), the title, the main menu. */
    void toMainMenu() throws Exception {
        waitState(-1);
        press(RIGHT_SOFT);
        waitState(1);
        press(FIRE);
        waitFor("the main menu", new Check() {
            public boolean ok() throws Exception {
                // textReady at 1 marks the main menu's text as ready.
                return num("textReady") == 1;
            }
        });
    }
}
