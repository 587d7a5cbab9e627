/*
 * Drives the one running game through Phone, pressing key codes and reading canvas and GameLoop
 * fields to check each screen the main menu leads to. Before each test, Phone.toMenu starts the
 * MIDlet on the first call only, so every test reuses the same game, and record stores and the
 * sound setting carry over unless a test clears them. Tests that depend on the game thread wait
 * for it with sleeps, Phone.waitFor or Phone.waitForPaint instead of stepping frames themselves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** One test a job of shared/JOBS.md, on the game as DeepBlueMIDlet starts it. */
public class DeepBlueMIDletTest {

    /**
     * Key codes handed straight to keyPressed; the tests use them as the four directions, fire and
     * the left and right soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    DeepBlueCanvas canvas;
    GameLoop loop;

    @Before
    public void toMenu() throws Exception {
        // The canvas and loop are those of the shared MIDlet, which has already been through
        // earlier tests.
        Phone.toMenu();
        canvas = Phone.canvas;
        loop = Phone.loop;
    }

    @Test
    public void startShowsLogoLoadingAndTitleThenTheMenuOverTheLoadedArt() throws Exception {
        // Phone.start records each new state until the main menu and adds that state last, so the
        // final 3 is STATE_MAIN_MENU.
        assertEquals(Arrays.asList(99, 0, 13, 3), Phone.startStates);
        // d2.png, the menu's backdrop, is a flat (0, 40, 110).
        assertEquals(0x00286E, Phone.pixel(Phone.paint(canvas), 1, 1));
    }

    @Test
    public void mainMenuWrapsAndHighlightsTheSelectedItemInRed() throws Exception {
        // UP from item 0 wraps round to item 6.
        Phone.press(UP);
        assertEquals(6, canvas.getMainSelection());
        Image screen = Phone.paint(canvas);
        // Menu rows are 14 pixels tall from y 50, so item 6's band starts at 50 + 14 * 6 = 134;
        // item 0's band at 50 must not be red.
        assertTrue(hasRed(screen, 50 + 14 * 6));
        assertFalse(hasRed(screen, 50));
        // Wrapping works downwards too: 6 goes to 0, then 1, then 2.
        Phone.press(DOWN, DOWN, DOWN);
        assertEquals(2, canvas.getMainSelection());
        // LEFT_SOFT on item 2 opens game help, the same screen FIRE opens in
        // gameHelpPagesAndReturns.
        Phone.press(LEFT_SOFT);
        assertEquals(GameLoop.STATE_GAME_HELP, loop.getState());
    }

    /**
     * Scans a 70 by 14 box, x from 50 to 119, for pure red; Phone.pixel has already dropped the
     * alpha byte.
     */
    private static boolean hasRed(Image screen, int rowTop) {
        for (int y = rowTop; y < rowTop + 14; y++) {
            for (int x = 50; x < 120; x++) {
                if (Phone.pixel(screen, x, y) == 0xFF0000) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void newGameScrollsAndMovesTheDiverOnKeys() throws Exception {
        newGame();
        int x = canvas.diverX;
        int y = canvas.diverY;
        // The two key codes together move the diver 5 pixels on each axis. creatures[0] moves with
        // it, as in the saved layout where slot 0 holds the diver.
        Phone.press(RIGHT, 56);
        assertEquals(x + 5, canvas.diverX);
        assertEquals(y + 5, canvas.diverY);
        assertEquals(x + 5, canvas.creatures[0].getX());
        // A higher frame count 600 ms later shows the game thread still runs frames after the
        // keys.
        int frames = canvas.frameCounter;
        Thread.sleep(600);
        assertTrue(canvas.frameCounter > frames);
    }

    /** Chooses New Game and waits until its first frame is done. */
    private void newGame() throws Exception {
        // FIRE on item 0, the selection toMenu leaves, starts a new game.
        Phone.press(FIRE);
        assertEquals(GameLoop.STATE_GAME, loop.getState());
        // After a failed load the phase is 1, and the next frame resets oxygen to 7 and
        // frameCounter to 1 (loadWithAStoreMissingStartsAFreshGame). Waiting for phase 0 and at
        // least two frames means that reset and one more frame have run.
        while (canvas.phase != 0 || canvas.frameCounter < 2) {
            Thread.sleep(2);
        }
    }

    @Test
    public void gameOverKeepsTheHighScoreAndTheSavedGameThenReturnsToTheMenu() throws Exception {
        Phone.clearStores();
        // The tests read OtherInfo as speed, oxygen, depth as 100 * byte 2 + byte 3, and high
        // score as 100 * byte 4 + byte 5, so the stored high score here is 1.
        Phone.store("OtherInfo", new byte[] {5, 4, 2, 37, 0, 1});
        newGame();
        // By the depth rule traced in speedFollowsTheDepthTiers, frame 347 is depth 10, so the
        // running game reaches it within a few frames.
        canvas.frameCounter = 347;
        while (canvas.depth != 10) {
            Thread.sleep(2);
        }
        canvas.oxygen = 0;
        Phone.waitFor(GameLoop.STATE_GAME_OVER);
        Phone.waitForPaint();
        // Depth 10 beats the stored 1 and is written as 0, 10. The first four bytes of the saved
        // game are left unchanged.
        assertArrayEquals(new byte[] {5, 4, 2, 37, 0, 10}, Phone.record("OtherInfo"));
        // Once the game-over screen has been painted, any key, here UP, goes back to the main
        // menu.
        Phone.press(UP);
        assertEquals(GameLoop.STATE_MAIN_MENU, loop.getState());
        newGame();
        // A new game after game over starts afresh at oxygen 7 and does not carry on at depth 10.
        assertEquals(7, canvas.oxygen);
        assertTrue(canvas.depth < 10);
    }

    @Test
    public void inGameMenuSavesResumesAndLeavesForTheMenu() throws Exception {
        Phone.clearStores();
        newGame();
        // RIGHT_SOFT in play opens the in-game menu, and FIRE on its first item saves.
        Phone.press(RIGHT_SOFT);
        assertEquals(GameLoop.STATE_GAME_MENU, loop.getState());
        Phone.press(FIRE);
        assertEquals(GameLoop.STATE_SAVE_GAME, loop.getState());
        Phone.waitForPaint();
        // A save writes these lengths, while loadGameRestoresTheSavedGameAndPlaysOn stores 40 and
        // 5 bytes for the last two and still loads.
        assertEquals(6, Phone.record("OtherInfo").length);
        assertEquals(50, Phone.record("ObjInfo").length);
        assertEquals(6, Phone.record("BottleInfo").length);
        Phone.press(FIRE);
        assertEquals(GameLoop.STATE_GAME_MENU, loop.getState());
        // The save screen's FIRE returns to the game menu with its selection kept, so DOWN, FIRE
        // picks item 1, which resumes play.
        Phone.press(DOWN, FIRE);
        assertEquals(GameLoop.STATE_GAME, loop.getState());
        // Two DOWNs reach the item that leaves for the main menu. Phase 1 then makes the next game
        // start afresh.
        Phone.press(RIGHT_SOFT, DOWN, DOWN, FIRE);
        assertEquals(GameLoop.STATE_MAIN_MENU, loop.getState());
        assertEquals(1, canvas.phase);
    }

    @Test
    public void loadGameRestoresTheSavedGameAndPlaysOn() throws Exception {
        Phone.clearStores();
        Phone.store("OtherInfo", new byte[] {5, 4, 0, 37, 0, 40});
        byte[] objects = new byte[40];
        // Diver slot: 88, 104 is the spot GameRulesTest uses to put a creature or bottle on the
        // diver.
        byte[] diver = {88, 104, 0, 0, 15, 24, 0, 0};
        System.arraycopy(diver, 0, objects, 0, 8);
        for (int slot = 1; slot < 5; slot++) {
            // Eight bytes per slot, with the kind in the third, as the check on
            // creatures[3].getKind() shows.
            byte[] creature = {-100, -100, (byte) slot, 1, 25, 20, 0, 0};
            System.arraycopy(creature, 0, objects, 8 * slot, 8);
        }
        Phone.store("ObjInfo", objects);
        // The first byte is the bottle's x, read back by bottle.getX().
        Phone.store("BottleInfo", new byte[] {1, 120, 10, 10, 1});
        // DOWN, FIRE picks item 1, load game.
        Phone.press(DOWN, FIRE);
        Phone.waitFor(GameLoop.STATE_GAME);
        assertEquals(37, canvas.depth);
        assertEquals(4, canvas.oxygen);
        assertEquals(3, canvas.creatures[3].getKind());
        assertEquals(1, canvas.bottle.getX());
        int frames = canvas.frameCounter;
        Thread.sleep(600);
        assertTrue(canvas.frameCounter > frames);
    }

    @Test
    public void gameHelpPagesAndReturns() throws Exception {
        // DOWN twice from item 0 reaches item 2, game help.
        Phone.press(DOWN, DOWN, FIRE);
        assertEquals(GameLoop.STATE_GAME_HELP, loop.getState());
        Phone.press(RIGHT);
        assertEquals(1, canvas.helpPage);
        Phone.press(LEFT);
        assertEquals(0, canvas.helpPage);
        // RIGHT_SOFT leaves from page 1, and the page is reset to 0 on the way out.
        Phone.press(RIGHT, RIGHT_SOFT);
        assertEquals(GameLoop.STATE_MAIN_MENU, loop.getState());
        assertEquals(0, canvas.helpPage);
    }

    @Test
    public void keyInfoShowsTheControlsAndReturns() throws Exception {
        // Four UPs wrap from item 0 through 6, 5 and 4 to item 3, key info.
        Phone.press(UP, UP, UP, UP, FIRE);
        assertEquals(GameLoop.STATE_KEY_INFO, loop.getState());
        Phone.waitForPaint();
        Phone.press(FIRE);
        assertEquals(GameLoop.STATE_MAIN_MENU, loop.getState());
    }

    @Test
    public void hiScoreReadsTheStoredScore() throws Exception {
        Phone.clearStores();
        // A stored high score of 1, 23 reads as 100 * 1 + 23 = 123.
        Phone.store("OtherInfo", new byte[] {0, 0, 0, 0, 1, 23});
        // Three UPs reach item 4. The score is only checked once the screen has painted.
        Phone.press(UP, UP, UP, FIRE);
        assertEquals(GameLoop.STATE_HIGH_SCORE, loop.getState());
        Phone.waitForPaint();
        assertEquals(123, canvas.highScore);
    }

    @Test
    public void setupSwitchesSoundOffAndOn() throws Exception {
        // Two UPs reach item 5, the setup screen; its second option turns sound off and returns to
        // the main menu.
        Phone.press(UP, UP, FIRE);
        assertEquals(GameLoop.STATE_SOUND_OPTIONS, loop.getState());
        Phone.press(DOWN, FIRE);
        assertFalse(canvas.soundOn);
        assertEquals(GameLoop.STATE_MAIN_MENU, loop.getState());
        // The main selection is still 5, so FIRE reopens setup. UP goes back to option 0, and
        // LEFT_SOFT confirms it just as FIRE does.
        Phone.press(FIRE, UP, LEFT_SOFT);
        assertTrue(canvas.soundOn);
        // RIGHT_SOFT backs out without applying the DOWN choice, so sound stays on.
        Phone.press(FIRE, DOWN, RIGHT_SOFT);
        assertTrue(canvas.soundOn);
        assertEquals(GameLoop.STATE_MAIN_MENU, loop.getState());
    }

    @Test
    public void exitCanvasCarriesAnExitCommand() throws Exception {
        // MIDP's Displayable has no public way to list its commands, so the declared getCommands
        // is reached by reflection; its result is cast to a Vector.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(new ExitCanvas());
        assertEquals(1, list.size());
        assertEquals("Exit", ((Command) list.elementAt(0)).getLabel());
        assertEquals(Command.EXIT, ((Command) list.elementAt(0)).getCommandType());
    }
}
