/*
 * Runs a Nokia full-screen game in which paint draws whichever screen the GameLoop controller's
 * state selects. Some branches advance that state themselves, through 2-second logo and title
 * timers and a 20-paint loading pass that fills the image table. In play, playGameFrame advances
 * frameCounter, derives depth and scroll speed, respawns slots through spawnCreatures and
 * resetBottle, tests slot 0 against slots 1 to 4, runs the hit animations and drains oxygen
 * through onHit. keyPressed forwards keys only while inputEnabled is set; collisions clear that
 * flag and the hit animations restore it. Three record stores that share one byte layout hold
 * saved progress and the best depth.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main Canvas class of the game, containing game screen and its logic.
 * Handles input, drawing, score, game state, speed, etc.
 */
public class DeepBlueCanvas extends FullCanvas {

    /**
     * When false, every play and stop call in the hit and bubble animations is skipped. loadSounds
     * still builds both sound objects whatever its value.
     */
    boolean soundOn = true;
    private final String bubbleSoundFile = "bubble5.wav";
    private final String injureSoundFile = "injure.wav";
    /**
     * Byte sizes of the buffers that readSoundBytes allocates for each clip; a single read call
     * fills at most this many bytes of the resource.
     */
    private final int bubbleSoundSize = 4868;
    private final int injureSoundSize = 4832;

    boolean inputEnabled;   // whether to be able to respond to user inputs
    GameLoop controller;
    /**
     * Generators shared by spawnCreatures and resetBottle. randomX also supplies the respawn y of
     * slots 2 to 13. randomKind and randomFrame only feed the Sprite constructor when all fifteen
     * slots are first created.
     */
    Random randomX;
    Random randomY;
    Random randomKind;
    Random randomFrame;

    /**
     * Starts at the position of a fresh Sprite(0). keyPressed holds it within 5 to 158, and slot 0
     * and every hit and bubble animation draw relative to it.
     */
    int diverX;             // diver coordinates (x-axis)
    /**
     * Starts from the same throwaway Sprite(0). keyPressed holds it within 10 to 158.
     */
    int diverY;             // diver coordinates (y-axis)
    /**
     * 1 makes the next STATE_GAME paint rebuild the bottle and creatures and reset oxygen, speed
     * and frame count before the frame runs. A failed load and the game-over screen set it; the
     * reset itself and a successful load clear it to 0.
     */
    int phase;
    /**
     * Recomputed each frame as frameCounter * 3 / 104, so it grows by one about every 35 frames.
     * It selects the scroll speed, is drawn on screen, and is saved as two bytes.
     */
    int depth;
    /**
     * During play it only mirrors depth. saveGame and saveProgress store it as the best only when
     * it is not below the stored value, and loadHighScore and loadGame overwrite it with the
     * stored best.
     */
    int highScore;

// Text anchors
    static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    /**
     * onHit takes oxygen only on the call where a kind's counter equals exactly this value. A
     * contact must therefore last three frames to cost anything, and it costs once however long it
     * lasts, until a frame without a collision zeroes the counters.
     */
    static final int MAX_HITS = 3;
    static final int ANCHOR_TOP_RIGHT = Graphics.TOP | Graphics.RIGHT;

// Text fonts
    static final Font FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    static final Font FONT_PLAIN = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font FONT_BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

// Colors for drawing
    static final int COLOR_RED = 16711680; /*   0XFF0000 */
    static final int COLOR_GREEN = 65280; /*   0X00FF00 */
    static final int COLOR_BLUE = 255; /*   0X0000FF */
    static final int COLOR_YELLOW = 16776960; /*   0XFFFF00 */
    static final int COLOR_BLACK = 0; /*   0X000000 */
    static final int COLOR_WHITE = 16777215; /*   0XFFFFFF */

    // Animation sequences
    static final int[] swimFrames =
        {1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 5, 6, 5, 6, 5, 6, 7, 8, 7, 8, 7, 8};
    static final int[] diveFrames =     {5, 6, 5, 6};
    static final int[] deathFrames =    {7, 8, 7, 8};
    static final int[] clamFrames =     {1, 2, 1, 2};
    static final int[] shellFrames =    {1, 3, 1, 2};
    static final int[] bubbleFrames =   {1, 2, 4, 1};
    static final int[] octopusFrames =  {1, 3, 1, 3};
    static final int[] lureFrames =     {2, 4, 5, 4, 5};
    static final int[] eelFrames =      {1, 2, 3, 1, 2, 3};
    static final int[] bottleFrames =   {4, 5, 6, 7, 8, 9};
    static final int[] sharkFrames =    {1, 2, 1, 2};
    static final int[] coinFrames =     {3, 4, 5};

    /**
     * Static, so it is shared by every instance of the canvas. drawLoadingProgress raises it by 5
     * per paint from 0 and puts it back to 0 on reaching 100, so a full loading pass takes 20
     * paints.
     */
    private static int loadProgress = 0;
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    private Image spareImage;
    private String[] menuItems;
    private String[] soundOptions;
    private String[] pauseItems;
    private String[][] helpTexts;
    /**
     * Slot 0 is drawn at diverX and diverY, and slots 1 to 4 are the ones drawn, collision-tested
     * and saved; slots 5 to 14 are touched only by spawnCreatures. A true alive flag marks a slot
     * as finished: the drawing loop skips it, and spawnCreatures repositions it and clears the
     * flag.
     */
    public Sprite[] creatures;
    /**
     * Built lazily by resetBottle, which playGameFrame calls every frame. It is set to null at the
     * start of a fresh run so that a new one is built.
     */
    public Diver bottle;
    /**
     * Volatile because it is read through isRepaintRequested as well as set here. The logo, title,
     * loading and play paths set it to true, and the static menu and info screens clear it.
     */
    public volatile boolean repaintRequested;
    /**
     * drawLoadingProgress fills indices 1 to 17 from imageNames at the same index, so images[i]
     * holds the file named imageNames[i]. Every other index stays null.
     */
    private Image[] images;
    /**
     * Each selection is the index of the highlighted entry. The menu drawers compare it with their
     * loop index and repaint that entry in red; this class does not bound the values given to the
     * setters.
     */
    private int soundSelection;
    private int pauseSelection;
    private int mainSelection;

// Image resource names under /res/
    static final String[] imageNames = {
            "d1", "d2", "d3", "d4", "d5", "d6", "d7", "d8", "d9", "d10",
            "d11", "d12", "d13", "d14", "d15", "d16", "d17", "d18", "shenlan60"
    };

     /**
      * Both flags start true. The first paint in the logo or title state clears its flag and
      * records the start time, and later paints move on once more than 2000 ms have passed.
      */
     boolean logoTimerPending;
     boolean introTimerPending;
     long logoStartTime;
     long introStartTime;
     Image logoImage;
     /**
      * 0 draws the prose help page; any other value draws the per-creature list.
      */
     int helpPage;
     private static String soundPathPrefix = "/sound/";
    private Sound bubbleSound;
    private Sound injureSound;
     /**
      * Indexes swimFrames while bubblePhase is 0 (0 to 35) and diveFrames while it is 1 (0 to 3).
      * Each wrap flips bubblePhase, so slot 0 runs a 40-frame cycle.
      */
     int swimFrame;
     int bubblePhase;
     /**
      * 0 draws the swim cycle. 1 or -1 draws the four death frames in one paint and then returns
      * to 0. Any other value draws nothing for slot 0.
      */
     int deathPhase;
     /**
      * Counts play frames and drives depth. After a load, paint sets it to depth * 104 / 3, so the
      * depth derived after the next increment matches the saved one.
      */
     int frameCounter;
     boolean collisionHandled;
     /**
      * Pixels per frame that creatures and the bottle move. playGameFrame rewrites it from depth
      * every frame, so a value read from storage only lasts until the next frame.
      */
     int scrollSpeed;
     /**
      * Units drawn as red discs. It starts at 7, bottle pickups cap it at 7, and play ends in the
      * frame where it reaches 0 or less.
      */
     int oxygen;
     /**
      * Per-kind counts of frames spent overlapping. onHit compares them with MAX_HITS, and the
      * drawing loop zeroes all four in any frame where slot 0 is drawn without a collision.
      */
     int hitsClam;
     int hitsOctopus;
     int hitsEel;
     int hitsShark;
    /**
     * Current step of each hit animation. Each one is kept between frames, so an animation cut
     * short by the end of a contact resumes from that step at the next hit of the same kind.
     */
    private int sharkHitStep;
    private int clamHitStep;
    private int eelHitStep;
    private int octopusHitStep;
    private int bubbleStep;
    private int seaweedStep;
     /**
      * Hundreds and remainder of the stored best, as saveGame and saveProgress read them from
      * OtherInfo bytes 4 and 5. They are written back unchanged when the current value is lower.
      */
     int highScoreHi;
     int highScoreLo;
     /**
      * Speed, oxygen and depth of the last saved game, as read by saveProgress. Rewriting
      * OtherInfo at game over therefore keeps them, and only the best score can change.
      */
     int savedScrollSpeed;
     int savedOxygen;
     int savedDepth;

    /**
     * Sets the defaults, stores the controller, then reads the screen size and loads the logo and
     * sounds. Any exception thrown from loadResources is dropped and leaves the fields set here.
     * The image table is filled later by the loading state, not here.
     */
    public DeepBlueCanvas(GameLoop controller) {
        // initialize members to safe defaults
        inputEnabled = true;
        randomX = new Random();
        randomY = new Random();
        randomKind = new Random();
        randomFrame = new Random();
        // A throwaway Sprite(0), the same call spawnCreatures uses for slot 0, supplies the
        // starting position of the diver.
        diverX = new Sprite(0).getX();
        diverY = new Sprite(0).getY();
        spareImage = null;
        logoImage = null;

        menuItems = new String[] {
            "New Game", "Load Game", "Game Help", "Key Info", "Hi-Score", "Setup", "Quit"
        };
        soundOptions = new String[] {
            "On", "Off"
        };
        pauseItems = new String[] {
            "Save Game", "Resume Game", "Setup", "Main Menu"
        };
        helpTexts = new String[][] {
            { },
            { }
        };

        creatures = new Sprite[15];
        repaintRequested = false;
        images = new Image[50];

        soundSelection = 0;
        pauseSelection = 0;
        mainSelection = 0;

        logoTimerPending = true;
        introTimerPending = true;

        // Initialize remaining state
        oxygen = 7;
        hitsClam = 0;
        hitsOctopus = 0;
        hitsEel = 0;
        hitsShark = 0;
        sharkHitStep = 0;
        clamHitStep = 0;
        eelHitStep = 0;
        octopusHitStep = 0;
        bubbleStep = 0;
        seaweedStep = 0;
        highScoreHi = 0;
        highScoreLo = 0;
        savedScrollSpeed = 0;
        savedOxygen = 0;
        savedDepth = 0;

        this.controller = controller;

        try {
            loadResources();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Records the screen size and its center for fillScreen and the clip reset, and clears slots 0
     * to 4. A failed logo load skips the sound loads as well; the error message is printed and not
     * rethrown.
     */
    private void loadResources() throws Exception {
        // Get screen dimensions
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;

        for (int i = 0; i < 5; i++) {
            creatures[i] = null;
        }

        try {
            // Load logo image data from resource
            this.logoImage = Image.createImage("/res/logo.png");

            // Load sounds
            for (int i = 1; i < 3; i++) {
                // Indices 1 and 2 make loadSounds build the bubble sound and the injure sound.
                this.loadSounds(i);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Dispatches on the controller's state. Several branches change that state, so the next paint
     * draws a different screen. The static screens clear repaintRequested; the timed, loading and
     * play branches leave it true.
     */
    protected void paint(Graphics g) {
        switch (this.controller.getState()) {
            case GameLoop.STATE_LOADING: {
                this.drawSplashBackground(g);
                // drawLoadingProgress draws the bar over this white backdrop. It returns true on
                // its twentieth paint, and the title screen takes over from there.
                if (this.drawLoadingProgress(g)) {
                    this.controller.setState(GameLoop.STATE_TITLE);
                }
                break;
            }

            case GameLoop.STATE_LOAD_GAME: {
                this.setRepaintRequested(false);
                // On success, frameCounter is rebuilt from the loaded depth. For depth 10 it
                // becomes 1040 / 3 = 346, and the increment in playGameFrame to 347 gives 347 * 3
                // / 104 = 10 again.
                if (this.loadGame()) {
                    this.frameCounter = this.depth * 104 / 3;
                    this.phase = 0;
                    this.playGameFrame(g);
                    this.controller.setState(GameLoop.STATE_GAME);
                    this.setRepaintRequested(true);
                } else {
                    this.frameCounter = this.depth * 104 / 3;
                    // A failed load falls through to a fresh run: with phase 1, the next game
                    // paint rebuilds everything and sets frameCounter back to 0.
                    this.phase = 1;
                    this.controller.setState(GameLoop.STATE_GAME);
                    this.setRepaintRequested(true);
                }

                break;
            }

            case GameLoop.STATE_GAME_HELP: {
                this.setRepaintRequested(false);
                this.drawHelpScreen(g);
                break;
            }

            case GameLoop.STATE_MAIN_MENU: {
                this.setRepaintRequested(false);
                this.drawMainMenu(g);
                break;
            }

            case GameLoop.STATE_TITLE: {
                this.drawTitleScreen(g);
                // The first title paint stamps the start time. Later paints switch to the main
                // menu once more than 2 seconds have passed.
                if (this.introTimerPending) {
                    this.introTimerPending = false;
                    this.introStartTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - this.introStartTime > 2000L) {
                    this.controller.setState(GameLoop.STATE_MAIN_MENU);
                }

                this.repaintRequested = true;

                break;
            }

            case GameLoop.STATE_GAME: {
                // Setting the bottle and slot 0 to null lets resetBottle and spawnCreatures build
                // new objects. spawnCreatures rebuilds all fifteen slots only when slot 0 is null.
                if (this.phase == 1) {
                    this.bottle = null;
                    this.resetBottle();
                    for (int i = 0; i < 5; ++i) {
                        this.creatures[i] = null;
                    }
                    this.spawnCreatures();
                    this.oxygen = 7;
                    this.scrollSpeed = 0;
                    this.frameCounter = 0;
                    this.phase = 0;
                }
                // playGameFrame fills the screen blue first, so this white fill does not stay on
                // screen.
                this.fillScreen(g, COLOR_WHITE);
                this.setRepaintRequested(true);
                this.playGameFrame(g);
                break;
            }

            case GameLoop.STATE_SAVE_GAME: {
                this.setRepaintRequested(false);
                // drawSaveResult calls saveGame itself and reports the outcome of that call.
                this.saveGame();
                this.drawSaveResult(g);
                break;
            }

            case GameLoop.STATE_GAME_MENU: {
                this.setRepaintRequested(false);
                this.drawPauseMenu(g);
                break;
            }

            case GameLoop.STATE_KEY_INFO: {
                this.setRepaintRequested(false);
                this.drawControlsHelp(g);
                break;
            }

            case GameLoop.STATE_SOUND_OPTIONS: {
                this.setRepaintRequested(false);
                this.drawSoundMenu(g);
                break;
            }

            case GameLoop.STATE_HIGH_SCORE: {
                this.setRepaintRequested(false);
                this.drawHighScoreScreen(g);
                break;
            }

            case GameLoop.STATE_GAME_OVER: {
                this.setRepaintRequested(false);
                // saveProgress raises the stored best while keeping the saved game. phase 1 makes
                // the next game paint start a fresh run, and input returns so keys work on this
                // screen.
                this.saveProgress();
                this.drawGameOver(g);
                this.phase = 1;
                this.inputEnabled = true;
                break;
            }

            case GameLoop.INIT_STATE: {
                // The anchor 20 used elsewhere is Graphics.TOP | LEFT, and 24 is TOP | RIGHT.
                g.drawImage(this.logoImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                if (this.logoTimerPending) {
                    this.logoTimerPending = false;
                    this.logoStartTime = System.currentTimeMillis();
                }
                // After more than 2 seconds, loading begins and the logo is released for
                // collection.
                if (System.currentTimeMillis() - this.logoStartTime > 2000L) {
                    this.controller.setState(GameLoop.STATE_LOADING);
                    this.logoImage = null;
                    System.gc();
                }
                this.repaintRequested = true;
                break;
            }

            default:
                break;
        }
    }

    protected void keyPressed(int keyCode) {
        // Clamps the diver to x 5 to 158 and y 10 to 158 before the key is forwarded. Any change
        // made while handling this key is bounded only at the next key press.
        if (this.diverY >= 158) {
            this.diverY = 158;
        }
        if (this.diverY <= 10) {
            this.diverY = 10;
        }
        if (this.diverX <= 5) {
            this.diverX = 5;
        }
        if (this.diverX >= 158) {
            this.diverX = 158;
        }
        // Input is cleared when a collision starts or the diver dies, and set again when a hit
        // animation reaches its re-enabling step or the game-over screen is painted; keys pressed
        // in between are dropped.
        if (this.inputEnabled) {
            this.controller.handleKey(keyCode);
        }
    }

    /**
     * Draws one 12 by 11 red disc per unit at x = 13 + 15 * i on row 191. Oxygen 3 gives discs at
     * 13, 28 and 43; zero or negative oxygen draws none.
     */
    private void drawOxygenMeter(Graphics g) {
        for (int i = 0; i < this.oxygen; ++i) {
            g.setColor(COLOR_RED);
            g.fillArc(10 + i * 15 + 3, 191, 12, 11, 0, 360);
        }
    }

    /**
     * Adds one to the counter of the given kind and subtracts that kind's cost only when the
     * counter equals MAX_HITS: 1 for kind 1, 2 for kind 2, 10 for kind 3 and 3 for kind 4. Three
     * frames of contact with kind 2 at oxygen 7 leave 5. Kind 3 costs more than the full meter, so
     * it ends play. Any other kind changes nothing.
     */
    public void onHit(int hazard) {
        switch (hazard) {
            case 1: {
                this.hitsClam++;
                if (this.hitsClam != MAX_HITS) {
                    return;
                }
                this.oxygen--;
                return;
            }

            case 2: {
                this.hitsOctopus++;
                if (this.hitsOctopus != MAX_HITS) {
                    return;
                }
                this.oxygen -= 2;
                return;
            }

            case 3: {
                this.hitsEel++;
                if (this.hitsEel != MAX_HITS) {
                    return;
                }
                this.oxygen -= 10;
                return;
            }

            case 4: {
                this.hitsShark++;
                if (this.hitsShark != MAX_HITS) {
                    return;
                }
                this.oxygen -= 3;
            }
        }
    }

    /**
     * One play tick. Collision tests run before any slot moves, so they use the positions left by
     * the previous frame and the respawn just done. Movement is applied in the drawing loop, and
     * the oxygen check comes last so that the frame's penalty counts.
     */
    private void playGameFrame(Graphics g) {
        fillScreen(g, COLOR_BLUE);
        this.frameCounter++;
        // Integer division: frameCounter 104 gives depth 3, and 347 gives 10.
        this.depth = this.frameCounter * 3 / 104;
        this.highScore = this.depth;
        // The tests run in order and later ones override earlier ones: speed 3 up to depth 10, 5
        // from 11, 7 from 22 and 9 from 40.
        if (this.depth <= 10) {
            this.scrollSpeed = 3;
        }
        if (this.depth >= 11) {
            this.scrollSpeed = 5;
        }
        if (this.depth >= 22) {
            this.scrollSpeed = 7;
        }
        if (this.depth >= 40) {
            this.scrollSpeed = 9;
        }
        // images[4] fills the play screen from the origin, and the depth value is drawn over it
        // near the lower right.
        g.drawImage(this.images[4], 0, 0, 20);
        g.setColor(COLOR_RED);
        g.setFont(FONT_SMALL);
        g.drawString(this.depth + "  ", 133, 188, 20);
        // Respawn runs before the collision tests, so a slot or bottle flagged in the previous
        // frame is moved back into play before it can be hit again.
        this.spawnCreatures();
        this.resetBottle();
        boolean collidedWithCreature = false;
        int hitKind = 0;
        // Touching slot 0 while the object is active deactivates it and restores 3 oxygen, capped
        // at 7, so 5 becomes 7, not 8. resetBottle, called at the start of each frame, then
        // respawns it far below.
        if (this.bottle.collidesWith(this.creatures[0]) && this.bottle.isActive()) {

            this.bottle.setActive(false);
            this.bottle.setY(this.bottle.getY() - this.scrollSpeed);
            this.oxygen += 3;
            if (this.oxygen > 7) {
                this.oxygen = 7;
            }
        } else {
            // An untouched object rises at the scroll speed until it passes y -15. It is then
            // deactivated so that resetBottle places it again.
            g.drawImage(this.images[17], this.bottle.getX(), this.bottle.getY(), 20);
            if (this.bottle.getY() > -15) {
                this.bottle.setY(this.bottle.getY() - this.scrollSpeed);
            } else {
                this.bottle.setActive(false);
            }
        }
        // Only slot 0 is tested, against slots 1 to 4. collisionHandled is set and cleared within
        // the same iteration, so every slot is still tested each frame. hitKind ends up holding
        // the kind of the last slot that hit, and the drawing loop below reads it.
        for (int i = 1; i < 5 && !this.collisionHandled; ++i) {
            if (this.creatures[0].collidesWith(this.creatures[i])) {
                // Input is locked for the hit. Each hit animation unlocks it at its last step, and
                // kind 3 also unlocks it at its first step.
                this.inputEnabled = false;
                collidedWithCreature = true;
                this.collisionHandled = true;
                hitKind = this.creatures[i].getKind();
                // The hit kind picks the penalty and hit animation; kind 2 runs animateOctopusHit
                // and animateSeaweed together. The creature that was hit drifts one pixel per
                // frame, up for kind 1, up-left for kinds 2 and 4, and up-right for kind 3. Its
                // alive flag is set once it is past the edge, so spawnCreatures repositions it.
                switch (hitKind) {
                    case 1: {
                        this.onHit(1);
                        this.animateClamHit(g);
                        if (this.creatures[i].getY() > -30) {
                            this.creatures[i].setY(this.creatures[i].getY() - 1);
                            break;
                        }
                        this.creatures[i].setAlive(true);
                        break;
                    }

                    case 2: {
                        this.onHit(2);
                        this.animateOctopusHit(g);
                        this.animateSeaweed(g);
                        if (this.creatures[i].getX() <= -30 && this.creatures[i].getY() <= -30) {
                            this.creatures[i].setAlive(true);
                            break;
                        }
                        this.creatures[i].setX(this.creatures[i].getX() - 1);
                        this.creatures[i].setY(this.creatures[i].getY() - 1);
                        break;
                    }

                    case 3: {
                        this.onHit(3);
                        this.animateEelHit(g);
                        if (this.creatures[i].getX() >= 178 && this.creatures[i].getY() <= -30) {
                            this.creatures[i].setAlive(true);
                            break;
                        }
                        this.creatures[i].setX(this.creatures[i].getX() + 1);
                        this.creatures[i].setY(this.creatures[i].getY() - 1);
                        break;
                    }

                    case 4: {
                        this.onHit(4);
                        this.animateSharkHit(g);
                        if (this.creatures[i].getX() <= -30 && this.creatures[i].getY() <= -30) {
                            this.creatures[i].setAlive(true);
                            break;
                        }
                        this.creatures[i].setX(this.creatures[i].getX() - 1);
                        this.creatures[i].setY(this.creatures[i].getY() - 1);
                    }
                }
                this.collisionHandled = false;
            }
        }
        // Draws and moves slots 0 to 4 whose alive flag is false. Any slot whose kind equals this
        // frame's hitKind is skipped, not only the one that was hit, so those slots are neither
        // drawn nor moved in this frame.
        for (int i = 0; i < 5; ++i) {
            if (this.creatures[i].isAlive()) continue;
            final int xPos = this.creatures[i].getX();
            final int yPos = this.creatures[i].getY();
            final int type = this.creatures[i].getKind();
            // Slot 0 is drawn here only in frames without a collision. Such a frame also zeroes
            // all four hit counters, so the next contact needs three fresh frames before it costs
            // oxygen.
            if (type == 0 && !collidedWithCreature) {
                this.hitsClam = 0;
                this.hitsOctopus = 0;
                this.hitsEel = 0;
                this.hitsShark = 0;
                switch (this.deathPhase) {
                    default: {
                        continue;
                    }

                    case 0: {
                        // In bubblePhase 0 the 36 swimFrames entries play along with the bubble
                        // animation. bubblePhase 1 then plays the 4 diveFrames entries, and each
                        // wrap resets swimFrame.
                        if (this.bubblePhase == 0) {
                            this.drawSprite(g, this.diverX, this.diverY, 0, DeepBlueCanvas.swimFrames[this.swimFrame]);
                            this.animateBubbles(g);
                            if (this.swimFrame < 35) {
                                this.swimFrame++;
                                continue;
                            }
                            this.bubblePhase = 1;
                            this.swimFrame = 0;
                            continue;
                        }
                        this.drawSprite(g, this.diverX, this.diverY, 0, DeepBlueCanvas.diveFrames[this.swimFrame]);
                        if (this.swimFrame < 3) {
                            this.swimFrame++;
                            continue;
                        }
                        this.bubblePhase = 0;
                        this.swimFrame = 0;
                        continue;
                    }

                    case 1:
                    case -1: {
                        // All four death frames are drawn over one another in a single paint
                        // before deathPhase goes back to 0.
                        for (int j = 0; j < 4; ++j) {
                            this.drawSprite(g, this.diverX, this.diverY, 0, DeepBlueCanvas.deathFrames[j]);
                        }
                        this.deathPhase = 0;
                    }
                }
                continue;
            }
            // Kind 1 also draws a sheet-5 picture 15 pixels to its left, using the slot's frame,
            // which spawnCreatures sets to 1 to 12. Its timer steps 0 to 3 through clamFrames. The
            // slot rises by scrollSpeed while y is above -50 and is flagged in the frame after
            // that.
            if (type == 1 && hitKind != 1) {
                this.drawSprite(g, xPos - 15, yPos + 2, 5, this.creatures[i].getFrame());
                this.drawSprite(g, xPos, yPos, 1, DeepBlueCanvas.clamFrames[this.creatures[i].timer]);
                if (this.creatures[i].timer < 3) {
                    this.creatures[i].timer++;
                } else {
                    this.creatures[i].timer = 0;
                }
                if (yPos > -50) {
                    this.creatures[i].setY(this.creatures[i].getY() - this.scrollSpeed);
                } else {
                    this.creatures[i].setAlive(true);
                }
            } else if (type == 2 && hitKind != 2) {
                // timer runs 0, 1, 2 and then wraps, picking octopusFrames[0..2]. The slot moves
                // up and left by scrollSpeed on both axes until both x is -50 or less and y is -40
                // or less.
                this.drawSprite(g, xPos, yPos, 2, DeepBlueCanvas.octopusFrames[this.creatures[i].timer]);
                if (this.creatures[i].timer < 2) {
                    this.creatures[i].timer++;
                } else {
                    this.creatures[i].timer = 0;
                }

                if (xPos <= -50 && yPos <= -40) {
                    this.creatures[i].setAlive(true);
                } else {
                    this.creatures[i].setX(this.creatures[i].getX() - this.scrollSpeed);
                    this.creatures[i].setY(this.creatures[i].getY() - this.scrollSpeed);
                }
            }
            else if (type == 3 && hitKind != 3) {
                // Kind 3 starts at x -20 and moves up and right. It is flagged once x is 250 or
                // more and y is -40 or less.
                this.drawSprite(g, xPos, yPos, 3, DeepBlueCanvas.eelFrames[this.creatures[i].timer]);
                if (this.creatures[i].timer < 2) {
                    this.creatures[i].timer++;
                } else {
                    this.creatures[i].timer = 0;
                }

                if (xPos >= 250 && yPos <= -40) {
                    this.creatures[i].setAlive(true);
                } else {
                    this.creatures[i].setX(this.creatures[i].getX() + this.scrollSpeed);
                    this.creatures[i].setY(this.creatures[i].getY() - this.scrollSpeed);
                }
            }
            else {
                // This branch is also reached by kinds 1 to 3 in a frame where that kind was hit.
                // Those slots, kinds outside 1 to 4, and a kind 4 that was hit in this frame all
                // skip drawing.
                if (type != 4 || hitKind == 4) {
                    continue;
                }
                // Kind 4 moves up and left like kind 2, with the same exit test.
                this.drawSprite(g, xPos, yPos, 4, DeepBlueCanvas.sharkFrames[this.creatures[i].timer]);
                if (this.creatures[i].timer < 2) {
                    this.creatures[i].timer++;
                } else {
                    this.creatures[i].timer = 0;
                }

                if (xPos <= -50 && yPos <= -40) {
                    this.creatures[i].setAlive(true);
                } else {
                    this.creatures[i].setX(this.creatures[i].getX() - this.scrollSpeed);
                    this.creatures[i].setY(this.creatures[i].getY() - this.scrollSpeed);
                }
            }
        }
        this.drawOxygenMeter(g);
        // Play ends in the same frame that oxygen reaches zero or below: input is locked and the
        // state switches, so the next paint draws the game-over screen.
        if (this.oxygen <= 0) {
            this.inputEnabled = false;
            this.onGameOver(g);
            this.controller.setState(GameLoop.STATE_GAME_OVER);
        }
    }

    private void onGameOver(Graphics g) {
    }

    /**
     * Draws a message box: a red bar half the clip width wide, centered, 20 pixels high; a white
     * inner box inset by 2 pixels; black text inset by 2 more. drawSaveError uses the same layout.
     */
    private void drawLoadingError(Graphics g) {
        this.fillScreen(g, COLOR_BLACK);
        g.setColor(COLOR_RED);
        g.fillRect(g.getClipWidth() / 4, g.getClipHeight() / 2 - 10, g.getClipWidth() / 2, 20);
        g.setColor(COLOR_WHITE);
        g.fillRect(g.getClipWidth() / 4 + 2, g.getClipHeight() / 2 - 10 + 2, g.getClipWidth() / 2 - 4, 16);
        g.setColor(COLOR_BLACK);
        g.setFont(FONT_PLAIN);
        g.drawString("Loading Error.", g.getClipWidth() / 4 + 2 + 2, g.getClipHeight() / 2 - 10 + 2 + 2, 20);
    }

    private void drawSaveError(Graphics g) {
        this.fillScreen(g, COLOR_BLACK);
        g.setColor(COLOR_RED);
        g.fillRect(g.getClipWidth() / 4, g.getClipHeight() / 2 - 10, g.getClipWidth() / 2, 20);
        g.setColor(COLOR_WHITE);
        g.fillRect(g.getClipWidth() / 4 + 2, g.getClipHeight() / 2 - 10 + 2, g.getClipWidth() / 2 - 4, 16);
        g.setColor(COLOR_BLACK);
        g.setFont(FONT_PLAIN);
        g.drawString("Save Error!", g.getClipWidth() / 4 + 2 + 2, g.getClipHeight() / 2 - 10 + 2 + 2, 20);
    }

    /**
     * Tiles images[1] in a 2 by 2 grid. A full draw at the origin comes first, then three copies
     * clipped to 88 by 104 at (0,104), (88,0) and (88,104), each showing the image's top-left
     * region, which covers 176 by 208. The title words and two more images are drawn on top.
     */
    private void drawTitleScreen(Graphics g) {
        this.fillScreen(g, COLOR_BLUE);
        g.drawImage(this.images[1], 0, 0, 20);
        this.drawClippedImage(g, 0, 104, this.images[1], 0, 0, 88, 104, 20);
        this.drawClippedImage(g, 88, 0, this.images[1], 0, 0, 88, 104, 20);
        this.drawClippedImage(g, 88, 104, this.images[1], 0, 0, 88, 104, 20);
        g.setFont(FONT_LARGE);
        // Only the last setFont before drawing takes effect, so the title words use FONT_BOLD.
        g.setFont(FONT_BOLD);
        g.setColor(COLOR_YELLOW);
        g.drawString("Deep", 35, 120, 20);
        g.drawString("Blue", 35, 160, 20);
        g.drawImage(this.images[3], 43, 40, 20);
        g.drawImage(this.images[2], 140, 108, 24);
    }

    /**
     * Draws the same tiled backdrop as the title, then calls saveGame and prints "Game Saved" or
     * "Save Failed!" in small white text left of center.
     */
    private void drawSaveResult(Graphics g) {
        this.fillScreen(g, COLOR_BLUE);
        g.drawImage(this.images[1], 0, 0, 20);
        this.drawClippedImage(g, 0, 104, this.images[1], 0, 0, 88, 104, 20);
        this.drawClippedImage(g, 88, 0, this.images[1], 0, 0, 88, 104, 20);
        this.drawClippedImage(g, 88, 104, this.images[1], 0, 0, 88, 104, 20);
        g.setFont(FONT_LARGE);
        g.setFont(FONT_BOLD);
        g.setColor(COLOR_YELLOW);
        g.setColor(COLOR_WHITE);
        g.setFont(FONT_SMALL);
        if (this.saveGame()) {
            System.out.println("save ok.");
            g.drawString("Game Saved", this.centerX - 25, this.centerY - 20, 20);
        } else {
            System.out.println("save error.");
            g.drawString("Save Failed!", this.centerX - 25, this.centerY - 20, 20);
        }
    }

    private void drawSplashBackground(Graphics g) {
        this.fillScreen(g, COLOR_WHITE);
    }

    /**
     * Page 0 is the prose help with a forward marker; any other page lists each creature's cost
     * with a back marker. Text lines are 15 pixels apart starting at y 10.
     */
    private void drawHelpScreen(Graphics g) {
        this.fillScreen(g, COLOR_BLUE);
        g.drawImage(this.images[1], 0, 0, 20);
        this.drawClippedImage(g, 0, 104, this.images[1], 0, 0, 88, 104, 20);
        this.drawClippedImage(g, 88, 0, this.images[1], 0, 0, 88, 104, 20);
        this.drawClippedImage(g, 88, 104, this.images[1], 0, 0, 88, 104, 20);
        g.setFont(FONT_LARGE);
        g.setFont(FONT_BOLD);
        g.setColor(COLOR_YELLOW);
        g.setFont(FONT_SMALL);
        g.setColor(COLOR_WHITE);
        if (this.helpPage == 0) {
            g.drawString("You control a female diver. The", 5, 10, 20);
            g.drawString("objective of the game is to ", 5, 25, 20);
            g.drawString("avoid rocks and sea creatures,", 5, 40, 20);
            g.drawString("which appear randomly such", 5, 55, 20);
            g.drawString("as sharks, clam shells, ", 5, 70, 20);
            g.drawString("octopus and so on. Each time ", 5, 85, 20);
            g.drawString("you get hit by a sea creature, ", 5, 100, 20);
            g.drawString("your oxygen will be consumed. ", 5, 115, 20);
            g.drawString("Oxygen will be replinished", 5, 130, 20);
            g.drawString("automatically over time.", 5, 145, 20);
            g.drawString("", 5, 160, 20);
            g.drawString("\u25cb                              >>", 25, 175, 20);
        } else {
            g.drawString("Shark: ", 5, 10, 20);
            g.drawString("-> Instant Death! ", 5, 25, 20);
            g.drawString("Octopus: ", 5, 40, 20);
            g.drawString("-> 3 Oxygen units lost", 5, 55, 20);
            g.drawString("Electric Eel:", 5, 70, 20);
            g.drawString("-> 2 oxygen units lost", 5, 85, 20);
            g.drawString("Shellfish/Clams: ", 5, 100, 20);
            g.drawString("-> 1 oxygen unit", 5, 115, 20);
            g.drawString("Oxygen bottle: ", 5, 130, 20);
            g.drawString("-> recover 3 oxygen units", 5, 145, 20);
            g.drawString("", 5, 160, 20);
            g.drawString("<<                        \u25cb", 5, 175, 20);
        }
    }

    /**
     * Shows a width by height window of the image, taken from (srcX, srcY), at the clip origin:
     * the clip limits drawing to the window, and the image is shifted so the source corner lands
     * on it. srcX 36 draws the image at clipOriginX - 36. The shift lines up only with the
     * top-left anchor that every caller passes. The clip is then reset to the full screen,
     * replacing any clip set before.
     */
    private void drawClippedImage(Graphics g, int clipOriginX, int clipOriginY, Image image, int srcX, int srcY, int width, int height, int anchor) {
        g.setClip(clipOriginX, clipOriginY, width, height);
        g.drawImage(image, clipOriginX - srcX, clipOriginY - srcY, anchor);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    private void drawWhiteScreen(Graphics g) {
        this.fillScreen(g, COLOR_WHITE);
    }

    /**
     * Called once per frame while a kind-4 hit lasts; each call draws one step and advances
     * sharkHitStep through 0..5 before wrapping to 0. Step 0 swaps the bubble sound for the injure
     * sound, and step 5 stops it and re-enables input. When the collision ends mid-sequence, the
     * step is kept and the next kind-4 hit resumes from it.
     */
    private void animateSharkHit(Graphics g) {
        switch (this.sharkHitStep) {
            case 0: {
                this.drawShark(g, this.diverX, this.diverY, 0);
                this.sharkHitStep = 1;
                if (!soundOn) break;
                try {
                    this.bubbleSound.stop();
                    this.injureSound.play(1);
                    break;
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
                break;
            }

            case 1: {
                this.drawShark(g, this.diverX, this.diverY, 0);
                this.sharkHitStep = 2;
                break;
            }

            case 2: {
                this.drawShark(g, this.diverX, this.diverY, 1);
                this.sharkHitStep = 3;
                break;
            }

            case 3: {
                this.drawShark(g, this.diverX, this.diverY, 1);
                this.sharkHitStep = 4;
                break;
            }

            case 4: {
                this.drawShark(g, this.diverX, this.diverY, 2);
                this.sharkHitStep = 5;
                break;
            }

            case 5: {
                this.drawShark(g, this.diverX, this.diverY, 2);
                this.sharkHitStep = 0;
                if (this.soundOn) {
                    try {
                        this.injureSound.stop();
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                this.inputEnabled = true;
            }
        }
        this.setRepaintRequested(true);
    }

    /**
     * Works like animateSharkHit over four steps drawn from sheet 9, with frames 1, 1, 2, 2. Step
     * 0 swaps the bubble sound for the injure sound, and step 3 stops that sound and returns
     * input.
     */
    private void animateClamHit(Graphics g) {
        switch (this.clamHitStep) {
            case 0: {
                this.drawRock(g, this.diverX, this.diverY, 0);
                this.clamHitStep = 1;
                if (!soundOn) break;
                try {
                    this.bubbleSound.stop();
                    this.injureSound.play(1);
                    break;
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
                break;
            }

            case 1: {
                this.drawRock(g, this.diverX, this.diverY, 0);
                this.clamHitStep = 2;
                break;
            }

            case 2: {
                this.drawRock(g, this.diverX, this.diverY, 1);
                this.clamHitStep = 3;
                break;
            }

            case 3: {
                this.drawRock(g, this.diverX, this.diverY, 1);
                this.clamHitStep = 0;
                if (this.soundOn) {
                    try {
                        this.injureSound.stop();
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                this.inputEnabled = true;
            }
        }
        this.setRepaintRequested(true);
    }

    /**
     * Runs steps 0 to 20 and then wraps. From step 2 the picture is drawn 12 pixels higher and
     * moves right in 5-pixel stages while stepping through sheet 3 frames 5 to 9; steps 7 to 10,
     * for example, draw frame 7 at diverX + 10. Unlike the other hit animations, it unlocks input
     * at step 0 as well as at the end, so keys work for nearly the whole sequence.
     */
    private void animateEelHit(Graphics g) {
        switch (this.eelHitStep) {
            case 0: {
                if (this.soundOn) {
                    try {
                        this.bubbleSound.stop();
                        this.injureSound.play(1);
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                this.drawDiver(g, this.diverX, this.diverY, 0);
                this.eelHitStep = 1;
                this.inputEnabled = true;
                break;
            }

            case 1: {
                this.drawDiver(g, this.diverX, this.diverY, 0);
                this.eelHitStep = 2;
                break;
            }

            case 2: {
                this.drawDiver(g, this.diverX + 5, this.diverY - 12, 1);
                this.eelHitStep = 3;
                break;
            }

            case 3:
            case 4:
            case 5: {
                this.drawDiver(g, this.diverX + 5, this.diverY - 12, 1);
                ++this.eelHitStep;
                break;
            }

            case 6: {
                this.drawDiver(g, this.diverX + 10, this.diverY - 12, 2);
                this.eelHitStep = 7;
                break;
            }

            case 7:
            case 8:
            case 9:
            case 10: {
                this.drawDiver(g, this.diverX + 10, this.diverY - 12, 3);
                ++this.eelHitStep;
                break;
            }

            case 11:
            case 12:
            case 13:
            case 14: {
                this.drawDiver(g, this.diverX + 15, this.diverY - 12, 4);
                ++this.eelHitStep;
                break;
            }

            case 15:
            case 16:
            case 17:
            case 18: {
                this.drawDiver(g, this.diverX + 20, this.diverY - 12, 5);
                ++this.eelHitStep;
                break;
            }

            case 19: {
                this.drawDiver(g, this.diverX + 25, this.diverY - 12, 6);
                this.eelHitStep = 20;
                break;
            }

            case 20: {
                this.drawDiver(g, this.diverX + 25, this.diverY - 12, 6);
                this.eelHitStep = 0;
                if (this.soundOn) {
                    try {
                        this.injureSound.stop();
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                this.inputEnabled = true;
            }
        }
        this.setRepaintRequested(true);
    }

    /**
     * Runs for kind-2 hits together with animateSeaweed. Both take two steps with separate
     * counters, so they advance in lockstep when started together.
     */
    private void animateOctopusHit(Graphics g) {
        switch (this.octopusHitStep) {
            case 0: {
                this.drawCreature(g, this.diverX, this.diverY, 0);
                this.octopusHitStep = 1;
                if (!soundOn) break;
                try {
                    this.bubbleSound.stop();
                    this.injureSound.play(1);
                    break;
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
                break;
            }

            case 1: {
                this.drawCreature(g, this.diverX, this.diverY, 1);
                this.octopusHitStep = 0;
                if (this.soundOn) {
                    try {
                        this.injureSound.stop();
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                this.inputEnabled = true;
            }
        }
        this.setRepaintRequested(true);
    }

    /**
     * Eight steps that draw sheet 8 frames 1 to 4, two steps each, drifting from the diver to 20
     * pixels above and 5 to the left. The bubble sound starts at step 0 and stops at step 7, which
     * also unlocks input. It runs only during the 36 swim frames of slot 0's cycle, and its step
     * carries over into the next cycle.
     */
    private void animateBubbles(Graphics g) {
        switch (this.bubbleStep) {
            case 0: {
                this.drawBubbles(g, this.diverX, this.diverY, 0);
                this.bubbleStep = 1;
                if (!soundOn) break;
                try {
                    this.bubbleSound.play(1);
                    break;
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
                break;
            }

            case 1: {
                this.drawBubbles(g, this.diverX, this.diverY, 0);
                this.bubbleStep = 2;
                break;
            }

            case 2: {
                this.drawBubbles(g, this.diverX, this.diverY - 5, 1);
                this.bubbleStep = 3;
                break;
            }

            case 3: {
                this.drawBubbles(g, this.diverX, this.diverY - 5, 1);
                this.bubbleStep = 4;
                break;
            }

            case 4: {
                this.drawBubbles(g, this.diverX - 5, this.diverY - 10, 2);
                this.bubbleStep = 5;
                break;
            }

            case 5: {
                this.drawBubbles(g, this.diverX - 5, this.diverY - 10, 2);
                this.bubbleStep = 6;
                break;
            }

            case 6: {
                this.drawBubbles(g, this.diverX - 5, this.diverY - 20, 3);
                this.bubbleStep = 7;
                break;
            }

            case 7: {
                this.drawBubbles(g, this.diverX - 5, this.diverY - 20, 3);
                this.bubbleStep = 0;
                if (this.soundOn) {
                    try {
                        this.bubbleSound.stop();
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                this.inputEnabled = true;
            }
        }
        this.setRepaintRequested(true);
    }

    /**
     * Two steps of sheet 6, frames 1 then 2, at the diver position. Its only call comes right
     * after animateOctopusHit in the same frame, so its step 0 repeats the sound swap made there.
     */
    private void animateSeaweed(Graphics g) {
        switch (this.seaweedStep) {
            case 0: {
                this.drawSeaweed(g, this.diverX, this.diverY, 0);
                this.seaweedStep = 1;
                if (!soundOn) break;
                try {
                    this.bubbleSound.stop();
                    this.injureSound.play(1);
                    break;
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
                break;
            }

            case 1: {
                this.drawSeaweed(g, this.diverX, this.diverY, 1);
                this.seaweedStep = 0;
                if (this.soundOn) {
                    try {
                        this.injureSound.stop();
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                this.inputEnabled = true;
            }
        }
        this.setRepaintRequested(true);
    }

    private void drawBottleBackdrop(Graphics g) {
        this.fillScreen(g, COLOR_BLACK);
        g.drawImage(this.images[4], 0, 0, 20);
    }

    /**
     * Variants 0 and 1 map to sheet 2 frames 4 and 5; any other variant draws nothing.
     */
    private void drawCreature(Graphics g, int x, int y, int variant) {
        switch (variant) {
            case 0: {
                this.drawSprite(g, x, y, 2, 4);
                return;
            }
            case 1: {
                this.drawSprite(g, x, y, 2, 5);
            }
        }
    }

    /**
     * Variants 0 to 5 map to sheet 3 frames 4 to 9; any other variant draws nothing.
     */
    private void drawDiver(Graphics g, int x, int y, int frameIndex) {
        switch (frameIndex) {
            case 0: {
                this.drawSprite(g, x, y, 3, 4);
                return;
            }
            case 1: {
                this.drawSprite(g, x, y, 3, 5);
                return;
            }
            case 2: {
                this.drawSprite(g, x, y, 3, 6);
                return;
            }
            case 3: {
                this.drawSprite(g, x, y, 3, 7);
                return;
            }
            case 4: {
                this.drawSprite(g, x, y, 3, 8);
                return;
            }
            case 5: {
                this.drawSprite(g, x, y, 3, 9);
            }
        }
    }

    /**
     * Variants 0 and 1 map to sheet 9 frames 1 and 2; any other variant draws nothing.
     */
    private void drawRock(Graphics g, int x, int y, int variant) {
        switch (variant) {
            case 0: {
                this.drawSprite(g, x, y, 9, 1);
                return;
            }
            case 1: {
                this.drawSprite(g, x, y, 9, 2);
            }
        }
    }

    /**
     * Variants 0 to 3 map to sheet 8 frames 1 to 4; any other variant draws nothing.
     */
    private void drawBubbles(Graphics g, int x, int y, int variant) {
        switch (variant) {
            case 0: {
                this.drawSprite(g, x, y, 8, 1);
                return;
            }
            case 1: {
                this.drawSprite(g, x, y, 8, 2);
                return;
            }
            case 2: {
                this.drawSprite(g, x, y, 8, 3);
                return;
            }
            case 3: {
                this.drawSprite(g, x, y, 8, 4);
            }
        }
    }

    /**
     * Variants 0 and 1 map to sheet 6 frames 1 and 2; any other variant draws nothing.
     */
    private void drawSeaweed(Graphics g, int x, int y, int variant) {
        switch (variant) {
            case 0: {
                this.drawSprite(g, x, y, 6, 1);
                return;
            }
            case 1: {
                this.drawSprite(g, x, y, 6, 2);
            }
        }
    }

    /**
     * Variants 0 to 2 map to sheet 4 frames 3 to 5; any other variant draws nothing.
     */
    private void drawShark(Graphics g, int x, int y, int variant) {
        switch (variant) {
            case 0: {
                this.drawSprite(g, x, y, 4, 3);
                return;
            }
            case 1: {
                this.drawSprite(g, x, y, 4, 4);
                return;
            }
            case 2: {
                this.drawSprite(g, x, y, 4, 5);
            }
        }
    }

    /**
     * Index 2 builds the injure sound, and every other index builds the bubble sound; the second
     * constructor argument is the format code passed to the Nokia Sound class. An error from the
     * read or the constructor is printed and leaves the field as it was.
     */
    public void loadSounds(int index) {
        try {
            switch (index) {
                case 2: {
                    this.injureSound = new Sound(this.readSoundBytes(this.injureSoundFile, this.injureSoundSize), 5);
                    return;
                }
                default: {
                    this.bubbleSound = new Sound(this.readSoundBytes(this.bubbleSoundFile, this.bubbleSoundSize), 5);
                    return;
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Reads the resource under /sound/ into a buffer of exactly capacity bytes with one read call,
     * then closes the stream; bytes that call does not fill stay zero. A missing resource makes
     * the stream null, so the read throws, and like any other exception it is printed and null is
     * returned.
     */
    public byte[] readSoundBytes(String filename, int capacity) {
        byte[] data;
        try {
            InputStream is = this.getClass().getResourceAsStream(DeepBlueCanvas.soundPathPrefix + filename);
            data = new byte[capacity];
            is.read(data, 0, capacity);
            is.close();
        } catch (Exception e) {
            data = null;
            System.out.println("playSound err: " + e.getMessage());
        }
        return data;
    }

    /**
     * Tiles a 64 by 64 region of images[1] in a 2 by 2 grid covering 128 by 128, then draws three
     * lines of key help in small white text.
     */
    private void drawControlsHelp(Graphics g) {
        this.fillScreen(g, COLOR_BLUE);
        g.drawImage(this.images[1], 0, 0, 20);
        this.drawClippedImage(g, 0, 64, this.images[1], 0, 0, 64, 64, 20);
        this.drawClippedImage(g, 64, 0, this.images[1], 0, 0, 64, 64, 20);
        this.drawClippedImage(g, 64, 64, this.images[1], 0, 0, 64, 64, 20);
        g.setColor(COLOR_WHITE);
        g.setFont(FONT_SMALL);
        g.drawString("Direction Keys: Move Player", 30, 85, 20);
        g.drawString("Left Soft Key: Confirm", 30, 100, 20);
        g.drawString("Right Soft Key: Menu", 30, 115, 20);
    }

    /**
     * Reloads the best score from storage on each paint before drawing it. If no record store
     * exists yet, loadHighScore leaves highScore as it was, which after a run is the last depth
     * reached.
     */
    private void drawHighScoreScreen(Graphics g) {
        this.fillScreen(g, COLOR_BLUE);
        g.drawImage(this.images[1], 0, 0, 20);
        this.drawClippedImage(g, 0, 104, this.images[1], 0, 0, 88, 104, 20);
        this.drawClippedImage(g, 88, 0, this.images[1], 0, 0, 88, 104, 20);
        this.drawClippedImage(g, 88, 104, this.images[1], 0, 0, 88, 104, 20);
        this.loadHighScore();
        g.setColor(COLOR_WHITE);
        g.setFont(FONT_SMALL);
        g.drawString("High Score: " + this.highScore, 50, 85, 20);
    }

    /**
     * Seven entries, 14 pixels apart from y 50. The selected entry is drawn again in red over its
     * white copy, and the color returns to white for the entries after it.
     */
    private void drawMainMenu(Graphics g) {
        this.fillScreen(g, COLOR_BLUE);
        g.drawImage(this.images[1], 0, 0, 20);
        this.drawClippedImage(g, 0, 104, this.images[1], 0, 0, 88, 104, 20);
        this.drawClippedImage(g, 88, 0, this.images[1], 0, 0, 88, 104, 20);
        this.drawClippedImage(g, 88, 104, this.images[1], 0, 0, 88, 104, 20);
        g.setColor(COLOR_WHITE);
        g.setFont(FONT_SMALL);
        for (int i = 0; i < 7; ++i) {
            g.drawString(this.menuItems[i], 50, 10 + 14 * i + 40, 20);
            if (this.mainSelection != i) continue;
            g.setColor(COLOR_RED);
            g.drawString(this.menuItems[i], 50, 10 + 14 * i + 40, 20);
            g.setColor(COLOR_WHITE);
        }
    }

    /**
     * Four entries, 20 pixels apart from y 50, highlighted the same way as the main menu.
     */
    private void drawPauseMenu(Graphics g) {
        this.fillScreen(g, COLOR_BLUE);
        g.drawImage(this.images[1], 0, 0, 20);
        this.drawClippedImage(g, 0, 104, this.images[1], 0, 0, 88, 104, 20);
        this.drawClippedImage(g, 88, 0, this.images[1], 0, 0, 88, 104, 20);
        this.drawClippedImage(g, 88, 104, this.images[1], 0, 0, 88, 104, 20);
        g.setColor(COLOR_WHITE);
        g.setFont(FONT_SMALL);
        for (int i = 0; i < 4; ++i) {
            g.drawString(this.pauseItems[i], 45, 20 + 20 * i + 30, 20);
            if (i != this.pauseSelection) continue;
            g.setColor(COLOR_RED);
            g.drawString(this.pauseItems[i], 45, 20 + 20 * i + 30, 20);
            g.setColor(COLOR_WHITE);
        }
    }

    /**
     * Two options, 14 pixels apart from y 80, under a heading; soundSelection picks the one drawn
     * in red. Drawing this screen does not change soundOn.
     */
    private void drawSoundMenu(Graphics g) {
        this.fillScreen(g, COLOR_BLUE);
        g.drawImage(this.images[1], 0, 0, 20);
        this.drawClippedImage(g, 0, 104, this.images[1], 0, 0, 88, 104, 20);
        this.drawClippedImage(g, 88, 0, this.images[1], 0, 0, 88, 104, 20);
        this.drawClippedImage(g, 88, 104, this.images[1], 0, 0, 88, 104, 20);
        g.setColor(COLOR_WHITE);
        g.setFont(FONT_SMALL);
        g.drawString("Sound", 65, 65, 20);
        for (int i = 0; i < 2; ++i) {
            g.drawString(this.soundOptions[i], 75, 80 + 14 * i, 20);
            if (i != this.soundSelection) continue;
            g.setColor(COLOR_RED);
            g.drawString(this.soundOptions[i], 75, 80 + 14 * i, 20);
            g.setColor(COLOR_WHITE);
        }
    }

    /**
     * Uses the size recorded by loadResources rather than the current clip.
     */
    private void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Loads the image from its resource on every paint of the game-over state and draws it at the
     * origin, collecting garbage before and after. A load failure prints the stack trace and draws
     * nothing.
     */
    private void drawGameOver(Graphics g) {
        try {
            System.out.println("draw Game Over");
            System.gc();
            Image image = Image.createImage("/res/shenlan60.png");
            System.out.println("the end");
            g.drawImage(image, 0, 0, 20);
            System.gc();
            System.out.println("the end");
        } catch (IOException e) {
            System.out.println("exception:");
            e.printStackTrace();
        }
    }

    private void drawBlankScreen(Graphics g) {
        this.fillScreen(g, COLOR_WHITE);
    }

    private void drawEmptyScreen(Graphics g) {
        this.fillScreen(g, COLOR_WHITE);
    }

    public void drawEndingScreen(Graphics g) {
        this.fillScreen(g, COLOR_WHITE);
        g.drawImage(this.images[17], 0, 0, 20);
        g.drawImage(this.images[7], 0, 0, 20);
    }

    public boolean isRepaintRequested() {
        return this.repaintRequested;
    }

    public int getPauseSelection() {
        return this.pauseSelection;
    }

    public int getMainSelection() {
        return this.mainSelection;
    }

    public int getSoundSelection() {
        return this.soundSelection;
    }

    public void setMainSelection(int value) {
        this.mainSelection = value;
    }

    public void setSoundSelection(int value) {
        this.soundSelection = value;
    }

    public void setRepaintRequested(boolean flag) {
        this.repaintRequested = flag;
    }

    public void setPauseSelection(int value) {
        this.pauseSelection = value;
    }

    private void drawNothing(Graphics g) {
    }

    /**
     * The first call builds the bottle. After that, it acts only when the bottle is inactive: x
     * becomes 1 to 110, y 1000 to 1119, and the bottle is activated again. At speed 3, a bottle
     * starting at y 1000 takes 339 frames to reach -15 or less.
     */
    public void resetBottle() {
        if (this.bottle == null) {
            this.bottle = new Diver(this.randomX.nextInt(), this.randomY.nextInt());
        } else if (!this.bottle.isActive()) {
            this.bottle.setX(Math.abs(this.randomX.nextInt()) % 110 + 1);
            this.bottle.setY(Math.abs(this.randomY.nextInt()) % 120 + 1000);
            this.bottle.setActive(true);
        }
    }

    /**
     * With slot 0 null, builds all fifteen slots. Otherwise it repositions only slots whose alive
     * flag is set and clears that flag. The local generators are seeded anew on each call.
     */
    public void spawnCreatures() {
        Random r1 = new Random();
        Random r2 = new Random();
        if (this.creatures[0] == null) {
            this.creatures[0] = new Sprite(0);
            for (int i = 1; i < 15; ++i) {
                this.creatures[i] = new Sprite(this.randomX.nextInt(), this.randomY.nextInt(), this.randomKind.nextInt(), this.randomFrame.nextInt());
            }
            // Slot 1 is kept at kind 1 and starts low at y 207. Among slots 2 to 4, any kind 1 is
            // replaced by 2, 3 or 4, and each slot starts at x -20 for kind 3 or at x 175
            // otherwise.
            this.creatures[1].setKind(1);
            this.creatures[1].setY(207);
            for (int i = 2; i < 5; ++i) {
                if (this.creatures[i].getKind() == 1) {
                    // abs(r) % 3 + 2 gives 2 to 4. For r = 7 the result is 3, so the slot becomes
                    // kind 3 and the next test places it at x -20.
                    this.creatures[i].setKind(Math.abs(r1.nextInt()) % 3 + 2);
                }
                if (this.creatures[i].getKind() == 3) {
                    this.creatures[i].setX(-20);
                    continue;
                }
                this.creatures[i].setX(175);
            }
            return;
        }
        // A flagged slot 1 keeps its kind and returns to y 207 with x 0 to 152 and a new frame
        // from 1 to 12. That frame picks the sheet-5 picture drawn beside it.
        if (this.creatures[1].isAlive()) {
            this.creatures[1].setY(207);
            this.creatures[1].setX(Math.abs(r2.nextInt()) % 153);
            this.creatures[1].setFrame(Math.abs(r2.nextInt()) % 12 + 1);
            this.creatures[1].setAlive(false);
        }
        // Slots 2 to 13 that are flagged get a new kind from 2 to 4, the same x rule as on
        // creation, and y 40 to 159.
        for (int i = 2; i < 14; ++i) {
            if (!this.creatures[i].isAlive()) continue;
            this.creatures[i].setKind(Math.abs(r1.nextInt()) % 3 + 2);
            this.creatures[i].setX(this.creatures[i].getKind() == 3 ? -20 : 175);
            this.creatures[i].setY(Math.abs(this.randomX.nextInt()) % 120 + 40);
            this.creatures[i].setAlive(false);
        }
    }

    /**
     * Writes three record stores, each holding a single record: "OtherInfo" of 6 bytes, "ObjInfo"
     * of 50 bytes and "BottleInfo" of 6 bytes. Each value is cast to byte, which keeps only its
     * low 8 bits; positions also keep their high byte. It returns false at the first failed
     * rewrite; stores already rewritten keep their new contents.
     */
    public boolean saveGame() {
        String[] s = RecordStore.listRecordStores();
        byte[] tmpOther = new byte[6];
        byte[] tmpObj = new byte[50];
        byte[] tmpBottle = new byte[6];
        // listRecordStores returns null when the suite has no stores. In that case nothing is
        // read, tmpOther stays zero, and the stored best counts as 0 in the comparison below.
        if (s != null) {
            try {
                // Opening with create false throws for a missing store, which is printed and
                // skipped. If a record exists, tmpOther becomes that record, so bytes 4 and 5
                // below hold the stored best when the comparison runs.
                RecordStore store = RecordStore.openRecordStore("OtherInfo", false);
                if (store.getNumRecords() != 0) {
                    tmpOther = store.getRecord(1);
                    this.highScoreHi = tmpOther[4];
                    this.highScoreLo = tmpOther[5];
                } else {
                    store.addRecord(tmpOther, 0, tmpOther.length);
                }
                store.closeRecordStore();
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
            try {
                // These two blocks only make sure a record exists; their contents are replaced by
                // the rewrite further down.
                RecordStore store = RecordStore.openRecordStore("ObjInfo", false);
                if (store.getNumRecords() == 0) {
                    store.addRecord(tmpObj, 0, tmpObj.length);
                }
                store.closeRecordStore();
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
            try {
                RecordStore store = RecordStore.openRecordStore("BottleInfo", false);
                if (store.getNumRecords() == 0) {
                    store.addRecord(tmpBottle, 0, tmpBottle.length);
                }
                store.closeRecordStore();
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        // ObjInfo layout is 8 bytes per slot for slots 0 to 4: x, y, kind, frame, width, height,
        // timer, and alive as 1 or 0. Slot n starts at byte 8n, so slot 3's kind is byte 26.
        // Bytes 40 + 2n and 41 + 2n hold the high bytes of slot n's x and y, so that x 175 or
        // y -230 survive. loadGame reads the same offsets.
        tmpObj[0] = (byte)this.creatures[0].x;
        tmpObj[1] = (byte)this.creatures[0].y;
        tmpObj[2] = (byte)this.creatures[0].kind;
        tmpObj[3] = (byte)this.creatures[0].frame;
        tmpObj[4] = (byte)this.creatures[0].width;
        tmpObj[5] = (byte)this.creatures[0].height;
        tmpObj[6] = (byte)this.creatures[0].timer;
        tmpObj[7] = (byte)(this.creatures[0].alive ? 1 : 0);
        tmpObj[8] = (byte)this.creatures[1].x;
        tmpObj[9] = (byte)this.creatures[1].y;
        tmpObj[10] = (byte)this.creatures[1].kind;
        tmpObj[11] = (byte)this.creatures[1].frame;
        tmpObj[12] = (byte)this.creatures[1].width;
        tmpObj[13] = (byte)this.creatures[1].height;
        tmpObj[14] = (byte)this.creatures[1].timer;
        tmpObj[15] = (byte)(this.creatures[1].alive ? 1 : 0);
        tmpObj[16] = (byte)this.creatures[2].x;
        tmpObj[17] = (byte)this.creatures[2].y;
        tmpObj[18] = (byte)this.creatures[2].kind;
        tmpObj[19] = (byte)this.creatures[2].frame;
        tmpObj[20] = (byte)this.creatures[2].width;
        tmpObj[21] = (byte)this.creatures[2].height;
        tmpObj[22] = (byte)this.creatures[2].timer;
        tmpObj[23] = (byte)(this.creatures[2].alive ? 1 : 0);
        tmpObj[24] = (byte)this.creatures[3].x;
        tmpObj[25] = (byte)this.creatures[3].y;
        tmpObj[26] = (byte)this.creatures[3].kind;
        tmpObj[27] = (byte)this.creatures[3].frame;
        tmpObj[28] = (byte)this.creatures[3].width;
        tmpObj[29] = (byte)this.creatures[3].height;
        tmpObj[30] = (byte)this.creatures[3].timer;
        tmpObj[31] = (byte)(this.creatures[3].alive ? 1 : 0);
        tmpObj[32] = (byte)this.creatures[4].x;
        tmpObj[33] = (byte)this.creatures[4].y;
        tmpObj[34] = (byte)this.creatures[4].kind;
        tmpObj[35] = (byte)this.creatures[4].frame;
        tmpObj[36] = (byte)this.creatures[4].width;
        tmpObj[37] = (byte)this.creatures[4].height;
        tmpObj[38] = (byte)this.creatures[4].timer;
        tmpObj[39] = (byte)(this.creatures[4].alive ? 1 : 0);
        tmpObj[40] = (byte)(this.creatures[0].x >> 8);
        tmpObj[41] = (byte)(this.creatures[0].y >> 8);
        tmpObj[42] = (byte)(this.creatures[1].x >> 8);
        tmpObj[43] = (byte)(this.creatures[1].y >> 8);
        tmpObj[44] = (byte)(this.creatures[2].x >> 8);
        tmpObj[45] = (byte)(this.creatures[2].y >> 8);
        tmpObj[46] = (byte)(this.creatures[3].x >> 8);
        tmpObj[47] = (byte)(this.creatures[3].y >> 8);
        tmpObj[48] = (byte)(this.creatures[4].x >> 8);
        tmpObj[49] = (byte)(this.creatures[4].y >> 8);
        // OtherInfo layout: speed, oxygen, depth as hundreds and remainder, then the best score as
        // hundreds and remainder. Depth 257 is stored as 2 and 57.
        tmpOther[0] = (byte)this.scrollSpeed;
        tmpOther[1] = (byte)this.oxygen;
        tmpOther[2] = (byte)(this.depth / 100);
        tmpOther[3] = (byte)(this.depth % 100);
        // Keeps the larger of the current value and the stored best, and a tie writes the same
        // value back. With a stored 1 and 20 (120) and a run reaching 95, bytes 4 and 5 stay 1 and
        // 20.
        if (this.highScore >= 100 * tmpOther[4] + tmpOther[5]) {
            tmpOther[4] = (byte)(this.highScore / 100);
            tmpOther[5] = (byte)(this.highScore % 100);
        } else {
            tmpOther[4] = (byte)this.highScoreHi;
            tmpOther[5] = (byte)this.highScoreLo;
        }
        // BottleInfo layout: x, y, width, height, and active as 1 or 0 of the bottle, then
        // the high byte of y, which starts at 1000 or more.
        tmpBottle[0] = (byte)this.bottle.x;
        tmpBottle[1] = (byte)this.bottle.y;
        tmpBottle[2] = (byte)this.bottle.width;
        tmpBottle[3] = (byte)this.bottle.height;
        tmpBottle[4] = (byte)(this.bottle.active ? 1 : 0);
        tmpBottle[5] = (byte)(this.bottle.y >> 8);
        try {
            // Opening with create true first ensures the store exists, so the delete does not fail
            // on a missing store. Recreating it gives the single record id 1, the id every reader
            // asks for.
            RecordStore.openRecordStore("OtherInfo", true).closeRecordStore();
            RecordStore.deleteRecordStore("OtherInfo");
            RecordStore store = RecordStore.openRecordStore("OtherInfo", true);
            store.addRecord(tmpOther, 0, tmpOther.length);
            store.closeRecordStore();
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
        try {
            RecordStore.openRecordStore("ObjInfo", true).closeRecordStore();
            RecordStore.deleteRecordStore("ObjInfo");
            RecordStore store = RecordStore.openRecordStore("ObjInfo", true);
            store.addRecord(tmpObj, 0, tmpObj.length);
            store.closeRecordStore();
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
        try {
            RecordStore.openRecordStore("BottleInfo", true).closeRecordStore();
            RecordStore.deleteRecordStore("BottleInfo");
            RecordStore store = RecordStore.openRecordStore("BottleInfo", true);
            store.addRecord(tmpBottle, 0, tmpBottle.length);
            store.closeRecordStore();
            return true;
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the best score from OtherInfo bytes 4 and 5; for example bytes 3 and 5 give 305. An
     * empty or newly created store gets a zero record. With no stores at all, or on an error,
     * highScore is unchanged.
     */
    public void loadHighScore() {
        String[] s = RecordStore.listRecordStores();
        byte[] tmp = new byte[6];
        if (s != null) {
            try {
                RecordStore store = RecordStore.openRecordStore("OtherInfo", true);
                if (store.getNumRecords() != 0) {
                    byte[] record = store.getRecord(1);
                    this.highScore = 100 * record[4] + record[5];
                } else {
                    store.addRecord(tmp, 0, tmp.length);
                }
                store.closeRecordStore();
            }
            catch (RecordStoreException e1) {
                System.out.println("getData failed.");
                e1.printStackTrace();
            }
        }
    }

    /**
     * Rewrites OtherInfo so that only the best score can change, keeping the saved game's speed,
     * oxygen and depth. If the store is missing or empty, the saved fields keep what earlier calls
     * left in them, starting at 0, and those values are written back.
     */
    public void saveProgress() {
        String[] s = RecordStore.listRecordStores();
        byte[] tmpOther = new byte[6];
        if (s != null) {
            try {
                RecordStore store = RecordStore.openRecordStore("OtherInfo", false);
                if (store.getNumRecords() != 0) {
                    tmpOther = store.getRecord(1);
                    this.savedScrollSpeed = tmpOther[0];
                    this.savedOxygen = tmpOther[1];
                    // The depth is rebuilt from its two bytes: 2 and 57 give 257.
                    this.savedDepth = 100 * tmpOther[2] + tmpOther[3];
                    this.highScoreHi = tmpOther[4];
                    this.highScoreLo = tmpOther[5];
                } else {
                    store.addRecord(tmpOther, 0, tmpOther.length);
                }
                store.closeRecordStore();
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        tmpOther[0] = (byte)this.savedScrollSpeed;
        tmpOther[1] = (byte)this.savedOxygen;
        tmpOther[2] = (byte)(this.savedDepth / 100);
        tmpOther[3] = (byte)(this.savedDepth % 100);
        if (this.highScore >= 100 * tmpOther[4] + tmpOther[5]) {
            tmpOther[4] = (byte)(this.highScore / 100);
            tmpOther[5] = (byte)(this.highScore % 100);
        } else {
            tmpOther[4] = (byte)this.highScoreHi;
            tmpOther[5] = (byte)this.highScoreLo;
        }
        try {
            RecordStore.openRecordStore("OtherInfo", true).closeRecordStore();
            RecordStore.deleteRecordStore("OtherInfo");
            RecordStore store = RecordStore.openRecordStore("OtherInfo", true);
            store.addRecord(tmpOther, 0, tmpOther.length);
            store.closeRecordStore();
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads speed, oxygen, depth and best from OtherInfo, then slots 0 to 4, then the bottle. It
     * returns false at the first store error, with the values from earlier stores already applied.
     * An empty store gets a zero record and its fields stay as they were. With no stores at all it
     * reads nothing and still returns true.
     */
    public boolean loadGame() {
        String[] s = RecordStore.listRecordStores();
        byte[] tmpOther = new byte[6];
        byte[] tmpObj = new byte[50];
        byte[] tmpBottle = new byte[6];
        if (s != null) {
            try {
                RecordStore store = RecordStore.openRecordStore("OtherInfo", false);
                if (store.getNumRecords() != 0) {
                    byte[] record = store.getRecord(1);
                    this.scrollSpeed = record[0];
                    this.oxygen = record[1];
                    this.depth = 100 * record[2] + record[3];
                    this.highScore = 100 * record[4] + record[5];
                } else {
                    store.addRecord(tmpOther, 0, tmpOther.length);
                }
                store.closeRecordStore();
            }
            catch (RecordStoreException e1) {
                System.out.println("getData failed.");
                e1.printStackTrace();
                return false;
            }
            try {
                RecordStore store = RecordStore.openRecordStore("ObjInfo", false);
                if (store.getNumRecords() != 0) {
                    // A 40-byte record saved before the high bytes were kept reads them as 0.
                    byte[] record = tmpObj;
                    store.getRecord(1, record, 0);
                    // spawnCreatures runs first so that slots 0 to 14 exist before their fields
                    // are overwritten. Slots 5 to 14 keep whatever spawnCreatures gave them.
                    this.spawnCreatures();
                    // Rebuilds a 16-bit value: the high byte keeps its sign and the low byte is
                    // masked. y -230 was saved as 26 and -1, giving -256 | 26 = -230. x 175 was
                    // saved as -81 and 0, and -81 & 0xFF gives 175.
                    this.creatures[0].x = (record[40] << 8) | (record[0] & 0xFF);
                    this.creatures[0].y = (record[41] << 8) | (record[1] & 0xFF);
                    this.creatures[0].kind = record[2];
                    this.creatures[0].frame = record[3];
                    this.creatures[0].width = record[4];
                    this.creatures[0].height = record[5];
                    this.creatures[0].timer = record[6];
                    this.creatures[0].alive = record[7] == 1;
                    this.creatures[1].x = (record[42] << 8) | (record[8] & 0xFF);
                    this.creatures[1].y = (record[43] << 8) | (record[9] & 0xFF);
                    this.creatures[1].kind = record[10];
                    this.creatures[1].frame = record[11];
                    this.creatures[1].width = record[12];
                    this.creatures[1].height = record[13];
                    this.creatures[1].timer = record[14];
                    this.creatures[1].alive = record[15] == 1;
                    this.creatures[2].x = (record[44] << 8) | (record[16] & 0xFF);
                    this.creatures[2].y = (record[45] << 8) | (record[17] & 0xFF);
                    this.creatures[2].kind = record[18];
                    this.creatures[2].frame = record[19];
                    this.creatures[2].width = record[20];
                    this.creatures[2].height = record[21];
                    this.creatures[2].timer = record[22];
                    this.creatures[2].alive = record[23] == 1;
                    this.creatures[3].x = (record[46] << 8) | (record[24] & 0xFF);
                    this.creatures[3].y = (record[47] << 8) | (record[25] & 0xFF);
                    this.creatures[3].kind = record[26];
                    this.creatures[3].frame = record[27];
                    this.creatures[3].width = record[28];
                    this.creatures[3].height = record[29];
                    this.creatures[3].timer = record[30];
                    this.creatures[3].alive = record[31] == 1;
                    this.creatures[4].x = (record[48] << 8) | (record[32] & 0xFF);
                    this.creatures[4].y = (record[49] << 8) | (record[33] & 0xFF);
                    this.creatures[4].kind = record[34];
                    this.creatures[4].frame = record[35];
                    this.creatures[4].width = record[36];
                    this.creatures[4].height = record[37];
                    this.creatures[4].timer = record[38];
                    this.creatures[4].alive = record[39] == 1;
                } else {
                    store.addRecord(tmpObj, 0, tmpObj.length);
                }
                store.closeRecordStore();
            }
            catch (RecordStoreException e1) {
                System.out.println("getData failed.");
                e1.printStackTrace();
                return false;
            }
            try {
                RecordStore store = RecordStore.openRecordStore("BottleInfo", false);
                if (store.getNumRecords() != 0) {
                    // A 5-byte record saved before the high byte was kept reads it as 0.
                    byte[] record = tmpBottle;
                    store.getRecord(1, record, 0);
                    // The first call builds the bottle if none exists; later calls only respawn it
                    // if inactive. The record then overwrites its position, size and active flag.
                    for (int i = 0; i < 5; i++) {
                        this.resetBottle();
                    }
                    this.bottle.x = record[0];
                    this.bottle.y = (record[5] << 8) | (record[1] & 0xFF);
                    this.bottle.width = record[2];
                    this.bottle.height = record[3];
                    this.bottle.active = record[4] == 1;
                } else {
                    store.addRecord(tmpBottle, 0, tmpBottle.length);
                }
                store.closeRecordStore();
            }
            catch (RecordStoreException e1) {
                System.out.println("getData failed");
                e1.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Each paint loads at most one image, at idx = loadProgress / 5. Progress 5 loads images[1],
     * 85 loads images[17], and 0, 90 and 95 load none. The red bar is loadProgress pixels wide
     * inside a 100-pixel frame. On the paint that shows 95, the counter reaches 100, is reset to
     * 0, and true is returned.
     */
    private boolean drawLoadingProgress(Graphics g) {
        if (loadProgress <= 100) {
            try {
                int idx = loadProgress / 5;
                if (idx < 18 && idx > 0) {
                    this.images[idx] = Image.createImage("/res/" + DeepBlueCanvas.imageNames[idx] + ".png");
                }
            }
            catch (Exception e) {
                // A failed image load is printed and leaves that slot null; the bar still
                // advances.
                e.printStackTrace();
            }
            this.drawSplashBackground(g);
            g.setColor(COLOR_BLACK);
            g.drawRect(35, this.centerY + 39, 100, 16);
            g.setColor(COLOR_RED);
            g.fillRect(36, this.centerY + 40, DeepBlueCanvas.loadProgress, 15);
            g.setFont(FONT_SMALL);
            g.drawString(DeepBlueCanvas.loadProgress + "%", this.centerX - 10, this.centerY + 26, 20);
            DeepBlueCanvas.loadProgress += 5;
            this.repaintRequested = true;
            if (DeepBlueCanvas.loadProgress >= 100) {
                loadProgress = 0;
                return true;
            }
        }
        return false;
    }


    /**
     * Draws one cell of a sprite sheet through drawClippedImage: sheetIndex picks the image and
     * frameIndex the source rectangle. Sheets 0 to 9 use images 6, 16, 10, 7, 8, 5, 13, 4, 12 and
     * 11. An unknown sheet or frame draws nothing.
     */
    public void drawSprite(Graphics g, int screenX, int screenY, int sheetIndex, int frameIndex) {
        switch (sheetIndex) {
         case 0: {
             switch (frameIndex) {
                 case 1: {
                     // Eight 18 by 30 cells in one row. Frame n starts at x 18 * (n - 1), so frame
                     // 3 reads from x 36.
                     this.drawClippedImage(g, screenX, screenY, this.images[6], 0, 0, 18, 30, 20);
                     return;
                 }
                 case 2: {
                     this.drawClippedImage(g, screenX, screenY, this.images[6], 18, 0, 18, 30, 20);
                     return;
                 }
                 case 3: {
                     this.drawClippedImage(g, screenX, screenY, this.images[6], 36, 0, 18, 30, 20);
                     return;
                 }
                 case 4: {
                     this.drawClippedImage(g, screenX, screenY, this.images[6], 54, 0, 18, 30, 20);
                     return;
                 }
                 case 5: {
                     this.drawClippedImage(g, screenX, screenY, this.images[6], 72, 0, 18, 30, 20);
                     return;
                 }
                 case 6: {
                     this.drawClippedImage(g, screenX, screenY, this.images[6], 90, 0, 18, 30, 20);
                     return;
                 }
                 case 7: {
                     this.drawClippedImage(g, screenX, screenY, this.images[6], 108, 0, 18, 30, 20);
                     return;
                 }
                 case 8: {
                     this.drawClippedImage(g, screenX, screenY, this.images[6], 126, 0, 18, 30, 20);
                     return;
                 }
             }
             return;
         }

         case 1: {
             switch (frameIndex) {
                 case 1: {
                     // Cells start every 12 pixels, with widths 11, 11, 12 and 13.
                     this.drawClippedImage(g, screenX, screenY, this.images[16], 0, 0, 11, 11, 20);
                     return;
                 }
                 case 2: {
                     this.drawClippedImage(g, screenX, screenY, this.images[16], 12, 0, 11, 11, 20);
                     return;
                 }
                 case 3: {
                     this.drawClippedImage(g, screenX, screenY, this.images[16], 24, 0, 12, 11, 20);
                     return;
                 }
                 case 4: {
                     this.drawClippedImage(g, screenX, screenY, this.images[16], 36, 0, 13, 11, 20);
                     return;
                 }
             }
             return;
         }

         case 2: {
             switch (frameIndex) {
                 case 1: {
                     // Frames 1 to 3 are 25-pixel tiles taken down the left column; frames 4 and 5
                     // are larger cut-outs to their right.
                     this.drawClippedImage(g, screenX, screenY, this.images[10], 0, 10, 25, 25, 20);
                     return;
                 }
                 case 2: {
                     this.drawClippedImage(g, screenX, screenY, this.images[10], 0, 25, 25, 25, 20);
                     return;
                 }
                 case 3: {
                     this.drawClippedImage(g, screenX, screenY, this.images[10], 0, 50, 25, 25, 20);
                     return;
                 }
                 case 4: {
                     this.drawClippedImage(g, screenX, screenY, this.images[10], 25, 0, 50, 30, 20);
                     return;
                 }
                 case 5: {
                     this.drawClippedImage(g, screenX, screenY, this.images[10], 35, 55, 50, 15, 20);
                     return;
                 }
             }
             return;
         }

         case 3: {
             switch (frameIndex) {
                 case 1: {
                     // Frames 1 to 4 are 33 by 22 cells on a row at y 10. Frame 5 is a taller cell
                     // at x 132, and frames 6 to 9 are 33 by 43 cells on the row from y 32.
                     this.drawClippedImage(g, screenX, screenY, this.images[7], 0, 10, 33, 22, 20);
                     return;
                 }
                 case 2: {
                     this.drawClippedImage(g, screenX, screenY, this.images[7], 33, 10, 33, 22, 20);
                     return;
                 }
                 case 3: {
                     this.drawClippedImage(g, screenX, screenY, this.images[7], 66, 10, 33, 22, 20);
                     return;
                 }
                 case 4: {
                     this.drawClippedImage(g, screenX, screenY, this.images[7], 99, 10, 33, 22, 20);
                     return;
                 }
                 case 5: {
                     this.drawClippedImage(g, screenX, screenY, this.images[7], 132, 0, 33, 32, 20);
                     return;
                 }
                 case 6: {
                     this.drawClippedImage(g, screenX, screenY, this.images[7], 0, 32, 33, 43, 20);
                     return;
                 }
                 case 7: {
                     this.drawClippedImage(g, screenX, screenY, this.images[7], 33, 32, 33, 43, 20);
                     return;
                 }
                 case 8: {
                     this.drawClippedImage(g, screenX, screenY, this.images[7], 66, 32, 33, 43, 20);
                     return;
                 }
                 case 9: {
                     this.drawClippedImage(g, screenX, screenY, this.images[7], 99, 32, 33, 43, 20);
                     return;
                 }
             }
             return;
         }

         case 4: {
             switch (frameIndex) {
                 case 1: {
                     // Five 22 by 33 cells in a row, frame n at x 22 * (n - 1); the kind-4 hit
                     // animation uses frames 3 to 5.
                     this.drawClippedImage(g, screenX, screenY, this.images[8], 0, 0, 22, 33, 20);
                     return;
                 }
                 case 2: {
                     this.drawClippedImage(g, screenX, screenY, this.images[8], 22, 0, 22, 33, 20);
                     return;
                 }
                 case 3: {
                     this.drawClippedImage(g, screenX, screenY, this.images[8], 44, 0, 22, 33, 20);
                     return;
                 }
                 case 4: {
                     this.drawClippedImage(g, screenX, screenY, this.images[8], 66, 0, 22, 33, 20);
                     return;
                 }
                 case 5: {
                     this.drawClippedImage(g, screenX, screenY, this.images[8], 88, 0, 22, 33, 20);
                     return;
                 }
             }
             return;
         }

         case 5: {
             switch (frameIndex) {
                 case 1: {
                     // Twelve cells of varying size in a three-column grid, with columns at x 0,
                     // 27 and 54 and rows at y 0, 26, 52 and 78. Frame n sits in row (n - 1) / 3
                     // and column (n - 1) % 3, so frame 8 reads from (27, 52).
                     this.drawClippedImage(g, screenX, screenY, this.images[5], 0, 0, 21, 20, 20);
                     return;
                 }
                 case 2: {
                     this.drawClippedImage(g, screenX, screenY, this.images[5], 27, 0, 20, 22, 20);
                     return;
                 }
                 case 3: {
                     this.drawClippedImage(g, screenX, screenY, this.images[5], 54, 0, 24, 22, 20);
                     return;
                 }
                 case 4: {
                     this.drawClippedImage(g, screenX, screenY, this.images[5], 0, 26, 25, 24, 20);
                     return;
                 }
                 case 5: {
                     this.drawClippedImage(g, screenX, screenY, this.images[5], 27, 26, 20, 20, 20);
                     return;
                 }
                 case 6: {
                     this.drawClippedImage(g, screenX, screenY, this.images[5], 54, 26, 22, 22, 20);
                     return;
                 }
                 case 7: {
                     this.drawClippedImage(g, screenX, screenY, this.images[5], 0, 52, 24, 23, 20);
                     return;
                 }
                 case 8: {
                     this.drawClippedImage(g, screenX, screenY, this.images[5], 27, 52, 25, 21, 20);
                     return;
                 }
                 case 9: {
                     this.drawClippedImage(g, screenX, screenY, this.images[5], 54, 52, 22, 20, 20);
                     return;
                 }
                 case 10: {
                     this.drawClippedImage(g, screenX, screenY, this.images[5], 0, 78, 25, 20, 20);
                     return;
                 }
                 case 11: {
                     this.drawClippedImage(g, screenX, screenY, this.images[5], 27, 78, 23, 21, 20);
                     return;
                 }
                 case 12: {
                     this.drawClippedImage(g, screenX, screenY, this.images[5], 54, 78, 20, 19, 20);
                     return;
                 }
             }
             return;
         }

         case 6: {
             switch (frameIndex) {
                 case 1: {
                     // Two cells stacked in one column: 20 by 35 at the top, then 25 by 40 below
                     // it.
                     this.drawClippedImage(g, screenX, screenY, this.images[13], 0, 0, 20, 35, 20);
                     return;
                 }
                 case 2: {
                     this.drawClippedImage(g, screenX, screenY, this.images[13], 0, 35, 25, 40, 20);
                     return;
                 }
             }
             return;
         }

         case 7: {
             switch (frameIndex) {
                 case 1: {
                     // This sheet ignores screenX and screenY and draws each frame at a fixed spot
                     // near the top-left corner; frames 4 to 7 place the same cell at four
                     // different spots.
                     this.drawClippedImage(g, 0, 0, this.images[4], 0, 21, 10, 20, 20);
                     return;
                 }
                 case 2: {
                     this.drawClippedImage(g, 0, 0, this.images[4], 11, 21, 12, 20, 20);
                     return;
                 }
                 case 3: {
                     this.drawClippedImage(g, 0, 0, this.images[4], 24, 21, 12, 20, 20);
                     return;
                 }
                 case 4: {
                     this.drawClippedImage(g, 15, 0, this.images[4], 37, 21, 12, 20, 20);
                     return;
                 }
                 case 5: {
                     this.drawClippedImage(g, 14, 6, this.images[4], 37, 21, 12, 20, 20);
                     return;
                 }
                 case 6: {
                     this.drawClippedImage(g, 8, 12, this.images[4], 37, 21, 12, 20, 20);
                     return;
                 }
                 case 7: {
                     this.drawClippedImage(g, 1, 13, this.images[4], 37, 21, 12, 20, 20);
                     return;
                 }
                 case 8: {
                     this.drawClippedImage(g, 0, 0, this.images[4], 0, 0, 22, 22, 20);
                     return;
                 }
             }
             return;
         }

         case 8: {
             switch (frameIndex) {
                 case 1: {
                     // Frames 1 and 2 are 10 pixels wide and frames 3 and 4 are 30 wide; all are
                     // 30 high.
                     this.drawClippedImage(g, screenX, screenY, this.images[12], 0, 0, 10, 30, 20);
                     return;
                 }
                 case 2: {
                     this.drawClippedImage(g, screenX, screenY, this.images[12], 10, 0, 10, 30, 20);
                     return;
                 }
                 case 3: {
                     this.drawClippedImage(g, screenX, screenY, this.images[12], 22, 0, 30, 30, 20);
                     return;
                 }
                 case 4: {
                     this.drawClippedImage(g, screenX, screenY, this.images[12], 52, 0, 30, 30, 20);
                     return;
                 }
             }
             return;
         }

         case 9: {
             switch (frameIndex) {
                 case 1: {
                     // Two 18 by 28 cells; frame 2 starts at x 15, so the two source rectangles
                     // share 3 columns.
                     this.drawClippedImage(g, screenX, screenY, this.images[11], 0, 0, 18, 28, 20);
                     return;
                 }
                 case 2: {
                     this.drawClippedImage(g, screenX, screenY, this.images[11], 15, 0, 18, 28, 20);
                     return;
                 }
             }
             return;
         }
     }
 }


    /**
     * The oxygen bottle. Holds a position, a fixed 10x10 size and an active flag. playGameFrame
     * and resetBottle move and respawn it.
     */
    public class Diver {
        private int x;
        private int y;
        private int width;
        private int height;
        private boolean active; // true if the bottle is in play/active (not yet picked up or missed)

        /**
         * Takes raw random ints: x becomes 1 to 158 and y 2000 to 2199, so the first bottle starts
         * far below the screen. A seedX of -500 gives 500 % 158 + 1 = 27.
         */
        public Diver(int seedX, int seedY) {
            x = Math.abs(seedX) % 158 + 1;
            y = Math.abs(seedY) % 200 + 2000;
            width = 10;
            height = 10;
            active = true;
        }

        /**
         * Checks whether the bottle bounding box is overlapping with the bounding box of a given Sprite.
         *
         * @param s the Sprite to check for collisions with
         * @return true if they are overlapping, false otherwise
         */
        public boolean collidesWith(Sprite s) {
            boolean overlapX = false;
            boolean overlapY = false;
            boolean overlap = false;
            // Two spans overlap when either left edge lies inside the other span, edges included.
            // A bottle at x 100 with width 10 overlaps a sprite at x 105, but not one at x 111,
            // since 111 is past 110 and 100 is before 111. The y test below does the same with the
            // heights.
            if (this.x + this.width >= s.x && this.x <= s.x ||
                    this.x <= s.x + s.width && this.x >= s.x) {
                overlapX = true;
            }
            if (this.y + this.height >= s.y && this.y <= s.y ||
                this.y <= s.y + s.height && this.y >= s.y) {
            overlapY = true;
            }
            if (overlapX && overlapY) {
                overlap = true;
            }
            return overlap;
        }

        /**
         * Returns the x coordinate
         *
         * @return the x coordinate
         */
        public int getX() {
            return x;
        }

        /**
         * Returns the y coordinate
         *
         * @return the y coordinate
         */
        public int getY() {
            return y;
        }

        /**
         * Sets the x coordinate
         *
         * @param x the new x coordinate
         */
        public void setX(int x) {
            this.x = x;
        }

        /**
         * Sets the y coordinate
         *
         * @param y the new y coordinate
         */
        public void setY(int y) {
            this.y = y;
        }

        public boolean isActive() { return active; }
        public void setActive(boolean active) {
            this.active = active;
        }
    }
}
