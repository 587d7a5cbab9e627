/*
 * Checks single rules of the canvas, each on a fresh canvas from Phone.newCanvas whose GameLoop
 * thread never runs, with the record stores emptied. A key is one keyPressed call and a frame is
 * one paint in STATE_GAME, so nothing changes between the test's own steps. Sounds are checked
 * through the canvas's private Sound fields read by reflection, where state 0 is playing and 1 is
 * stopped.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, each on a canvas of its own that no loop thread or host paints, so
 * that every key and frame is the test's.
 */
public class GameRulesTest {

    /**
     * Key codes as in DeepBlueMIDletTest.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

    DeepBlueCanvas canvas;
    GameLoop loop;

    @Before
    public void newCanvas() throws Exception {
        canvas = Phone.newCanvas();
        // controller is the unstarted GameLoop that newCanvas joined to this canvas.
        loop = canvas.controller;
        // Record stores are shared by everything in the JVM, including the running MIDlet, so each
        // test starts with none.
        Phone.clearStores();
    }

    private void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
        }
    }

    /** Plays one frame of the game. */
    private void frame() {
        // Forcing STATE_GAME before each paint lets a frame play even after the previous one ended
        // the game or a key opened a menu, as after the game over at the end of
        // aKeyAsTheDiverDiesWaitsForTheGameOverScreen.
        loop.setState(GameLoop.STATE_GAME);
        Phone.paint(canvas);
    }

    private int soundState(String name) throws Exception {
        // Sound state 0 is playing and 1 is stopped.
        return ((Sound) Phone.field(canvas, name)).getState();
    }

    @Test
    public void titleMovesOnOnlyForFireOrLeftSoft() {
        // newCanvas paints until loading ends, which leaves the canvas on the title.
        assertEquals(GameLoop.STATE_TITLE, loop.getState());
        press(RIGHT_SOFT, UP);
        assertEquals(GameLoop.STATE_TITLE, loop.getState());
        press(FIRE);
        assertEquals(GameLoop.STATE_MAIN_MENU, loop.getState());
    }

    @Test
    public void setupAndInGameMenusWrapAtBothEnds() {
        // Setup has two options: UP from 0 wraps to 1 and DOWN from 1 wraps back to 0. The in-game
        // menu has four: UP from 0 gives 3.
        loop.setState(GameLoop.STATE_SOUND_OPTIONS);
        press(UP);
        assertEquals(1, canvas.getSoundSelection());
        press(DOWN);
        assertEquals(0, canvas.getSoundSelection());
        loop.setState(GameLoop.STATE_GAME_MENU);
        press(UP);
        assertEquals(3, canvas.getPauseSelection());
        press(DOWN);
        assertEquals(0, canvas.getPauseSelection());
    }

    @Test
    public void setupReturnsWhereItWasOpenedFrom() {
        loop.setState(GameLoop.STATE_GAME_MENU);
        // In-game item 2 opens setup. RIGHT_SOFT backs out and a confirmed choice both return to
        // the game menu. Main item 5 likewise returns to the main menu.
        canvas.setPauseSelection(2);
        press(FIRE, RIGHT_SOFT);
        assertEquals(GameLoop.STATE_GAME_MENU, loop.getState());
        press(FIRE, DOWN, FIRE);
        assertEquals(GameLoop.STATE_GAME_MENU, loop.getState());
        assertFalse(canvas.soundOn);
        loop.setState(GameLoop.STATE_MAIN_MENU);
        canvas.setMainSelection(5);
        press(FIRE, RIGHT_SOFT);
        assertEquals(GameLoop.STATE_MAIN_MENU, loop.getState());
    }

    @Test
    public void helpPagesStopAtBothEnds() {
        // Help has only pages 0 and 1: LEFT on page 0 and a second RIGHT on page 1 change nothing.
        loop.setState(GameLoop.STATE_GAME_HELP);
        press(LEFT);
        assertEquals(0, canvas.helpPage);
        press(RIGHT, RIGHT);
        assertEquals(1, canvas.helpPage);
    }

    @Test
    public void everyKeyClampsTheDiverEvenWhileInputIsOff() {
        loop.setState(GameLoop.STATE_GAME);
        // Any key pulls x into 5 to 158 and y into 10 to 158: 300 becomes 158, -20 becomes 10, -9
        // becomes 5 and 400 becomes 158. With input off, RIGHT_SOFT still clamps but opens no
        // menu.
        canvas.diverX = 300;
        canvas.diverY = -20;
        press(FIRE);
        assertEquals(158, canvas.diverX);
        assertEquals(10, canvas.diverY);
        canvas.inputEnabled = false;
        canvas.diverX = -9;
        canvas.diverY = 400;
        press(RIGHT_SOFT);
        assertEquals(5, canvas.diverX);
        assertEquals(158, canvas.diverY);
        assertEquals(GameLoop.STATE_GAME, loop.getState());
    }

    @Test
    public void onlyTheThirdHitOfAKindCostsOxygen() {
        // Oxygen cost of a kind's third hit, indexed by kind 1 to 4. Index 0 is never read. Kind 3
        // takes 20 down to 10, and a fourth hit costs nothing more.
        int[] cost = {0, 1, 2, 10, 3};
        for (int kind = 1; kind <= 4; kind++) {
            canvas.oxygen = 20;
            canvas.onHit(kind);
            canvas.onHit(kind);
            assertEquals(20, canvas.oxygen);
            canvas.onHit(kind);
            assertEquals(20 - cost[kind], canvas.oxygen);
            canvas.onHit(kind);
            assertEquals(20 - cost[kind], canvas.oxygen);
        }
    }

    @Test
    public void onlyThreeCollidingFramesInARowCostOxygenAndPlayTheInjureSound() throws Exception {
        frame();
        // The first frame has set up the new game, so placing creature 1 at the diver's 88, 104
        // makes the next frames collide.
        canvas.creatures[1].setX(88);
        canvas.creatures[1].setY(104);
        frame();
        // The injure sound is playing after the first colliding frame. Oxygen stays at the
        // starting 7 after the second and drops to 6 on the third.
        assertEquals(0, soundState("injureSound"));
        frame();
        assertEquals(7, canvas.oxygen);
        frame();
        assertEquals(6, canvas.oxygen);
        // Clears the count and re-places the creature at y 104 before each colliding frame. Two
        // hits, one apart frame at y 300, then two more never make three in a row, so oxygen stays
        // 6.
        canvas.hitsClam = 0;
        canvas.creatures[1].setY(104);
        frame();
        frame();
        canvas.creatures[1].setY(300);
        frame();
        canvas.creatures[1].setY(104);
        frame();
        frame();
        assertEquals(6, canvas.oxygen);
    }

    @Test
    public void bubbleSoundPlaysOnlyWhileSoundIsOn() throws Exception {
        frame();
        // Sound is on for a new canvas, so one frame leaves the bubble sound playing.
        assertEquals(0, soundState("bubbleSound"));
        // A second canvas, since the first one's bubble sound would still read as playing.
        canvas = Phone.newCanvas();
        loop = canvas.controller;
        canvas.soundOn = false;
        frame();
        assertEquals(1, soundState("bubbleSound"));
    }

    @Test
    public void speedFollowsTheDepthTiers() {
        int[][] depthSpeed = {{10, 3}, {11, 5}, {21, 5}, {22, 7}, {39, 7}, {40, 9}};
        for (int[] tier : depthSpeed) {
            // The counter is chosen so that the next frame reports depth d. For d = 10, (1040 + 2)
            // / 3 = 347, minus 1 is 346, and the frame gives depth 10 and speed 3. The tiers give
            // 3 up to 10, 5 from 11 to 21, 7 from 22 to 39, and 9 at 40.
            canvas.frameCounter = (tier[0] * 104 + 2) / 3 - 1;
            frame();
            assertEquals(tier[0], canvas.depth);
            assertEquals(tier[1], canvas.scrollSpeed);
        }
    }

    @Test
    public void bottleGivesThreeOxygenUpToSeven() {
        // The bottle is placed on the diver each time. 3 rises by 3 to 6, but 5 stops at 7, not 8.
        frame();
        int[][] beforeAndAfter = {{3, 6}, {5, 7}};
        for (int[] oxygen : beforeAndAfter) {
            canvas.bottle.setActive(true);
            canvas.bottle.setX(88);
            canvas.bottle.setY(104);
            canvas.oxygen = oxygen[0];
            frame();
            assertEquals(oxygen[1], canvas.oxygen);
        }
    }

    @Test
    public void saveAndLoadRoundTripThroughTheThreeStores() throws Exception {
        frame();
        canvas.scrollSpeed = 5;
        canvas.oxygen = 4;
        // Depth 237, x 175, y 207, y -230 and y 1000 lie outside a byte's -128 to 127, so the
        // round trip shows the stores keep such values.
        canvas.depth = 237;
        canvas.highScore = 45;
        canvas.creatures[2].setAlive(true);
        canvas.creatures[1].setX(175);
        canvas.creatures[1].setY(207);
        canvas.creatures[3].setY(-230);
        canvas.bottle.setY(1000);
        assertTrue(canvas.saveGame());
        // A second canvas reads the stores the first one wrote, because stores are shared across
        // the JVM.
        DeepBlueCanvas loaded = Phone.newCanvas();
        assertTrue(loaded.loadGame());
        assertEquals(5, loaded.scrollSpeed);
        assertEquals(4, loaded.oxygen);
        assertEquals(237, loaded.depth);
        assertEquals(45, loaded.highScore);
        for (int i = 0; i < 5; i++) {
            Sprite saved = canvas.creatures[i];
            Sprite back = loaded.creatures[i];
            assertArrayEquals(new int[] {saved.x, saved.y, saved.kind, saved.frame, saved.width, saved.height, saved.timer},
                    new int[] {back.x, back.y, back.kind, back.frame, back.width, back.height, back.timer});
            assertEquals(saved.alive, back.alive);
        }
        assertEquals(canvas.bottle.getX(), loaded.bottle.getX());
        assertEquals(1000, loaded.bottle.getY());
        assertEquals(canvas.bottle.isActive(), loaded.bottle.isActive());
    }

    @Test
    public void aLoadedGamePlaysOnWithoutAKeyPress() throws Exception {
        frame();
        assertTrue(canvas.saveGame());
        // Load then runs from STATE_LOAD_GAME with bubblePhase set to 1. One paint moves it to
        // STATE_GAME and asks for a repaint, so play goes on with no key.
        canvas.bubblePhase = 1;
        loop.setState(GameLoop.STATE_LOAD_GAME);
        Phone.paint(canvas);
        assertEquals(GameLoop.STATE_GAME, loop.getState());
        assertTrue(canvas.isRepaintRequested());
    }

    @Test
    public void loadWithAStoreMissingStartsAFreshGame() throws Exception {
        // Only OtherInfo exists, so the load falls back to a new game: phase 1, and the next frame
        // gives oxygen 7 and frameCounter 1 instead of the stored oxygen 1 and depth 30.
        Phone.store("OtherInfo", new byte[] {5, 1, 0, 30, 0, 30});
        loop.setState(GameLoop.STATE_LOAD_GAME);
        Phone.paint(canvas);
        assertEquals(GameLoop.STATE_GAME, loop.getState());
        assertEquals(1, canvas.phase);
        Phone.paint(canvas);
        assertEquals(7, canvas.oxygen);
        assertEquals(1, canvas.frameCounter);
    }

    private static int storedHighScore() throws Exception {
        byte[] other = Phone.record("OtherInfo");
        // The high score is bytes 4 and 5 of OtherInfo, as 100 * byte 4 + byte 5; for example 1,
        // 23 gives 123.
        return 100 * other[4] + other[5];
    }

    @Test
    public void aKeyAsTheDiverDiesWaitsForTheGameOverScreen() throws Exception {
        // 346 is depth 10's counter from speedFollowsTheDepthTiers, and oxygen 0 ends the game in
        // that same frame.
        canvas.frameCounter = 346;
        canvas.oxygen = 0;
        frame();
        assertEquals(GameLoop.STATE_GAME_OVER, loop.getState());
        // A key before the game-over screen has painted is ignored. The paint stores depth 10 as
        // the high score, and only then does UP go to the menu.
        press(UP);
        assertEquals(GameLoop.STATE_GAME_OVER, loop.getState());
        Phone.paint(canvas);
        assertEquals(10, storedHighScore());
        press(UP);
        assertEquals(GameLoop.STATE_MAIN_MENU, loop.getState());
        frame();
        assertEquals(7, canvas.oxygen);
        assertEquals(GameLoop.STATE_GAME, loop.getState());
    }

    @Test
    public void saveGameAndGameOverKeepTheLargerHighScore() throws Exception {
        frame();
        Phone.store("OtherInfo", new byte[] {5, 4, 2, 37, 0, 50});
        canvas.highScore = 30;
        // saveProgress only writes a larger score: 30 leaves the stored 50 as it is, and 123
        // writes 1, 23 while keeping the first four bytes. saveGame keeps the larger too: 60
        // leaves 123, and 130 replaces it.
        canvas.saveProgress();
        assertArrayEquals(new byte[] {5, 4, 2, 37, 0, 50}, Phone.record("OtherInfo"));
        canvas.highScore = 123;
        canvas.saveProgress();
        assertArrayEquals(new byte[] {5, 4, 2, 37, 1, 23}, Phone.record("OtherInfo"));
        canvas.highScore = 60;
        canvas.saveGame();
        assertEquals(123, storedHighScore());
        canvas.highScore = 130;
        canvas.saveGame();
        assertEquals(130, storedHighScore());
    }
}
