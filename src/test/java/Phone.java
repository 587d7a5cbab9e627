/*
 * Boots the game once per JVM and keeps its MIDlet, canvas and GameLoop in static fields that
 * every test in that JVM shares. start() lists each new loop state until the main menu; later
 * calls return at once. The wait helpers poll every 2 ms against a deadline and throw
 * AssertionError on timeout. The store helpers write and read record 1 of a named store, and
 * newCanvas builds a separate canvas for tests that step frames themselves.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs DeepBlueMIDlet in MicroEmulator's headless host with in-memory record stores, once per
 * test JVM, and gives keys to the canvas it shows.
 */
class Phone {

    static MIDlet midlet;
    static DeepBlueCanvas canvas;
    static GameLoop loop;
    /** Each state the game showed from its start until the main menu. */
    static final List<Integer> startStates = new ArrayList<Integer>();

    /**
     * Synchronized so that two first calls cannot boot the MIDlet twice. The null check makes each
     * later call a no-op.
     */
    static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        // Loads the MIDlet with the system class loader, so its classes match the test's own and
        // the DeepBlueCanvas cast below succeeds.
        Headless.main(new String[] {"--appclassloader", "system", "DeepBlueMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        long end = System.currentTimeMillis() + 5000;
        // Polls up to 5 s until the display shows the game canvas.
        while (!(Display.getDisplay(midlet).getCurrent() instanceof DeepBlueCanvas)) {
            check(end, "the canvas is shown");
        }
        canvas = (DeepBlueCanvas) Display.getDisplay(midlet).getCurrent();
        loop = canvas.controller;
        end = System.currentTimeMillis() + 20000;
        // check is the loop's update step, so each pass sleeps 2 ms and the loop gives up after 20
        // s. A state is added only when it differs from the last one seen.
        for (int state = -1; state != GameLoop.STATE_MAIN_MENU; check(end, "the main menu")) {
            if (loop.getState() != state) {
                state = loop.getState();
                startStates.add(state);
            }
        }
    }

    private static void check(long end, String what) throws InterruptedException {
        if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
        }
        Thread.sleep(2);
    }

    /** Brings the running game back to its main menu with the first item selected. */
    static void toMenu() throws Exception {
        start();
        // The previous test may have left the game anywhere, so the state is set directly. The
        // selection and input flag are reset after the menu has painted.
        loop.setState(GameLoop.STATE_MAIN_MENU);
        waitForPaint();
        canvas.setMainSelection(0);
        canvas.inputEnabled = true;
    }

    static void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
        }
    }

    static void waitFor(int state) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (loop.getState() != state) {
            check(end, "state " + state + ", still in " + loop.getState());
        }
    }

    /** Waits until the host has painted every repaint asked for so far. */
    static void waitForPaint() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Waits until no repaint is pending, then 200 ms more.
        while (canvas.isRepaintRequested()) {
            check(end, "the repaint");
        }
        Thread.sleep(200);
    }

    /** A canvas of its own, joined to a GameLoop whose thread is not started, with its images loaded. */
    static DeepBlueCanvas newCanvas() throws Exception {
        start();
        // This loop's thread is never started, so the canvas changes only when a test calls paint
        // or keyPressed.
        GameLoop own = new GameLoop();
        DeepBlueCanvas c = new DeepBlueCanvas(own);
        own.attachCanvas(c);
        own.setState(GameLoop.STATE_LOADING);
        Image screen = Image.createImage(176, 220);
        // Paints into an off-screen 176 by 220 image until the canvas leaves STATE_LOADING; each
        // paint moves loading on.
        while (own.getState() == GameLoop.STATE_LOADING) {
            c.paint(screen.getGraphics());
        }
        return c;
    }

    static Image paint(DeepBlueCanvas c) {
        Image screen = Image.createImage(176, 220);
        c.paint(screen.getGraphics());
        return screen;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte, leaving 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    static void clearStores() throws Exception {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when there are no stores.
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    static void store(String name, byte[] record) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        // Record IDs start at 1, so on a fresh store this is record 1, the one record() reads. On
        // an existing store it appends, which is why tests clear the stores first.
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
    }

    static byte[] record(String name) throws Exception {
        // With createIfNecessary false, opening a missing store throws.
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
