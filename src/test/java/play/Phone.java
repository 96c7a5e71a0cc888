package play;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Runs the game the way its host does: MicroEmulator, headless, with the MIDlet loaded from the
 * built JAR and JAD and a memory record store. Keys go through the emulator's display into the
 * current screen; the game's statics are read through the emulator's MIDlet class loader.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static boolean hostRunning = false;

    private Phone() {
    }

    /** Starts the MIDlet; a kept store carries the name, settings and scores of the last run. */
    public static void start(boolean keepStore) throws Exception {
        if (!hostRunning) {
            Headless.main(new String[] {"--propertiesjad", System.getProperty("midlet.jad"),
                "--appclasspath", System.getProperty("midlet.jar"), System.getProperty("midlet.class")});
            hostRunning = true;
        } else {
            if (isGameRunning()) {
                MIDletBridge.getMIDletAccess(midlet()).destroyApp(true);
            }
            if (!keepStore && RecordStore.listRecordStores() != null) {
                RecordStore.deleteRecordStore("BERLIN");
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        await("the splash", () -> "SplashCanvas".equals(screen()));
    }

    /** From the splash to the main menu: sound off at the prompt, then a key on the title. */
    public static void toMenu() throws Exception {
        toMenu(false);
    }

    public static void toMenu(boolean sound) throws Exception {
        await("the sound prompt or the logo", () -> number("SplashCanvas", "phase") <= 1);
        if (number("SplashCanvas", "phase") == 0) {
            tap(sound ? SOFT_LEFT : SOFT_RIGHT);
        }
        await("the title", () -> number("SplashCanvas", "phase") >= 4);
        tap(FIRE);
        await("the main menu", () -> "MainCanvas".equals(screen()) && menuState() == 9);
    }

    /** Starts a game from the main menu and waits until play runs. */
    public static void play() throws Exception {
        set("MainCanvas", "menuIndex", (byte) 0);
        tap(FIRE);
        await("play", () -> "GameCanvas".equals(screen()) && gameState() == 0
            && get("GameCanvas", "player") != null && Boolean.TRUE.equals(get("Player2", "playerDrawn")));
    }

    /** Puts the player at (x, y) in play and waits until the camera has caught up. */
    public static void teleport(int x, int y) throws Exception {
        set("Player2", "posX", x);
        set("Player2", "posY", y);
        await("the camera", () -> {
            int vx = number("GameCanvas", "viewX");
            int vy = number("GameCanvas", "viewY");
            Thread.sleep(200);
            return vx == number("GameCanvas", "viewX")
                && vy == number("GameCanvas", "viewY");
        });
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    public static boolean isGameRunning() {
        MIDlet m = midlet();
        return m != null && m.getClass().getName().equals(System.getProperty("midlet.class"));
    }

    public static String screen() {
        if (!isGameRunning()) {
            return null;
        }
        Displayable d = MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().getCurrent();
        return d == null ? null : d.getClass().getSimpleName();
    }

    public static int menuState() throws Exception {
        return number("MainCanvas", "screenState");
    }

    public static int gameState() throws Exception {
        return number("GameCanvas", "screenState");
    }

    public static void press(int key) {
        MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyPressed(key);
    }

    public static void release(int key) {
        MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyReleased(key);
    }

    /** A short press: down, a moment held, up. */
    public static void tap(int key) throws InterruptedException {
        press(key);
        Thread.sleep(60);
        release(key);
        Thread.sleep(150);
    }

    public static void hold(int key, long millis) throws InterruptedException {
        press(key);
        Thread.sleep(millis);
        release(key);
    }

    public static Class<?> type(String name) throws ClassNotFoundException {
        String full = name.indexOf('.') < 0 ? "BelraLor." + name : name;
        return midlet().getClass().getClassLoader().loadClass(full);
    }

    public static Object get(String cls, String field) throws Exception {
        return type(cls).getField(field).get(null);
    }

    public static void set(String cls, String field, Object value) throws Exception {
        type(cls).getField(field).set(null, value);
    }

    public static Object field(Object object, String name) throws Exception {
        return object.getClass().getField(name).get(object);
    }

    public static void setField(Object object, String name, Object value) throws Exception {
        object.getClass().getField(name).set(object, value);
    }

    public static int number(String cls, String field) throws Exception {
        return ((Number) get(cls, field)).intValue();
    }

    /** A pixel of the emulator's screen as 0xRRGGBB. */
    public static int pixel(int x, int y) {
        Image screen = (Image) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    public static Object call(String cls, String method, Class<?>[] types, Object... args) throws Exception {
        return type(cls).getMethod(method, types).invoke(null, args);
    }

    public static void await(String what, Callable<Boolean> condition) throws Exception {
        await(what, condition, 15000);
    }

    public static void await(String what, Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The saved record: name, sound, hints, then ten name and score pairs. */
    public static DataInputStream savedRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("BERLIN", false);
        try {
            byte[] data = store.getRecord(store.getNumRecords());
            return new DataInputStream(new ByteArrayInputStream(data));
        } finally {
            store.closeRecordStore();
        }
    }
}
