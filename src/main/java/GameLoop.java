/**
 * Runs the game as a state machine kept in the int state. handleKey takes a device key code, runs
 * the branch for the current state, then either changes fields of the attached DeepBlueCanvas
 * (help page, menu selections, sound flag, diver position) or moves to another state, and asks the
 * canvas for a repaint. run executes on the thread from startThread. It polls that repaint flag,
 * repaints the canvas, calls System.gc and sleeps 150 ms. attachCanvas must come before
 * startThread and before any key, since both paths use canvas. returnState and fromTitle remember
 * which menu opened the sound screen so that screen can go back there.
 */
public class GameLoop implements Runnable
{

    // states for the game loop state machine

    protected static final int INIT_STATE = 99;
    /**
     * State values are not consecutive and are compared only for equality. handleKey reacts only
     * in STATE_GAME_HELP, STATE_SOUND_OPTIONS, STATE_HIGH_SCORE, STATE_KEY_INFO, STATE_GAME,
     * STATE_MAIN_MENU, STATE_GAME_OVER, STATE_TITLE, STATE_GAME_MENU and STATE_SAVE_GAME; in every
     * other state, INIT_STATE included, a key does nothing.
     */
    protected static final int STATE_LOADING = 0;
    protected static final int STATE_LOAD_GAME = 1;
    protected static final int STATE_GAME_HELP = 2;
    protected static final int STATE_MAIN_MENU = 3;
    protected static final int STATE_SCORE = 5;
    protected static final int STATE_HELP = 53;
    protected static final int STATE_GAME_OVER = 54;
    protected static final int STATE_WAIT = 11;
    protected static final int STATE_NEW_GAME = 12;
    protected static final int STATE_TITLE = 13;
    protected static final int STATE_GAME = 14;
    protected static final int STATE_CONFIRM = 15;
    protected static final int STATE_SAVE_GAME = 16;
    protected static final int STATE_GAME_MENU = 17;
    protected static final int STATE_GOTO = 18;
    protected static final int STATE_KEY_INFO = 19;
    protected static final int STATE_P = 20;
    protected static final int STATE_INT = 21;
    protected static final int STATE_SOUND_OPTIONS = 22;
    protected static final int STATE_B = 24;
    protected static final int STATE_HIGH_SCORE = 25;


    /**
     * Created in the constructor, so startThread builds a new one only if this field has been set
     * to null.
     */
    Thread thread;

    DeepBlueMIDlet midlet;
    DeepBlueCanvas canvas;
    /**
     * Public, and also assigned directly in the sound branch of handleKey, bypassing setState.
     */
    public int state = STATE_LOADING; // current state
    public int selection = 0;
    /**
     * Zero until markStartTime is called, so elapsedMillis before then returns the whole
     * currentTimeMillis value rather than a duration.
     */
    private long startTime = 0;
    private Sprite sprite;
    public int returnState = 0;
    private boolean fromTitle = true;

    public GameLoop()
    {
        // INIT_STATE has no branch in handleKey, so keys are ignored until something calls
        // setState.
        state = INIT_STATE; // first state when instantiated : INIT (setup)
        thread = new Thread(this);
    }

    public void attachCanvas(DeepBlueCanvas thisCanvas)
    {
        this.canvas = thisCanvas;
    }

    public void setState(int newState)
    {
        state = newState;
    }

    public int getState()
    {
        return state;
    }

    public int getSelection()
    {
        return selection;
    }

    protected void markStartTime()
    {
        startTime = System.currentTimeMillis();
    }

    protected long elapsedMillis()
    {
        return (System.currentTimeMillis() - startTime);
    }

    protected void sleep(int time)
    {
        // An interrupt or any other exception ends the pause early and is swallowed, so callers
        // cannot tell a short sleep from a full one.
        try
        {
            Thread.sleep(time);
        }
        catch (Exception ex)
        {
        }
    }

    public void startThread()
    {
        if (thread == null)
        {
            thread = new Thread(this);
        }
        // A Thread can be started only once, so a second call on the same thread throws
        // IllegalThreadStateException. If canvas is still null, run's first check throws and the
        // loop ends.
        thread.start();
    }

    // key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key
    protected void handleKey(int keyCode)
    {

        // Each call runs one state's branch, chosen by the state at entry; a state set here is
        // acted on only from the next key.
        switch (getState())
        {

            /* State 2: Help screen */
            case (STATE_GAME_HELP):

                // Right & Left: Page through the help screens
                // Fire or soft keys: Return to Main Menu

                if (keyCode == -3)
                {
                    // helpPage stays in 0 to 1, two help pages: left on page 0 gives -1, which is
                    // put back to 0.
                    canvas.helpPage--;
                    if (canvas.helpPage == -1)
                    {
                        canvas.helpPage = 0;
                    }
                    canvas.setRepaintRequested(true);

                }
                else
                {
                    if (keyCode == -4)
                    {
                        canvas.helpPage++;
                        // Right on page 1 gives 2, which is put back to 1.
                        if (canvas.helpPage == 2)
                        {
                            canvas.helpPage = 1;
                        }
                        canvas.setRepaintRequested(true);

                    }
                    else
                    {

                        if (keyCode == -6 || keyCode == -5 || keyCode == -7) 
                        {
                            setState(STATE_MAIN_MENU);
                            canvas.setRepaintRequested(true);
                            // Resetting the page makes the help screen open on page 0 the next
                            // time.
                            canvas.helpPage = 0;


                        }
                    }
                }
                break;

            /* State 22: Sound settings */    
            case (STATE_SOUND_OPTIONS):
                // soundSelection is 0 for sound on and 1 for off, as the fire branch below shows.
                // With only two items, up and down both just toggle it; for example, down from 1
                // wraps to 0.
                int option = canvas.getSoundSelection();
                switch (keyCode)
                {
                    case -2:
                        if (option == 1)
                        {
                            canvas.setSoundSelection(0);
                            break;
                        }

                        canvas.setSoundSelection(option + 1);
                        break;

                    case -1:
                        if (option == 0)
                        {
                            canvas.setSoundSelection(1);
                            break;

                        }

                        canvas.setSoundSelection(option - 1);
                        break;

                    // Fire or the left soft key applies the choice and returns to returnState.
                    // Main Menu and the in-game menu set returnState whenever they handle a key,
                    // and before that it is STATE_LOADING.
                    case -6:
                    case -5:
                        // A selection outside 0 and 1 matches neither case and leaves soundOn and
                        // the state unchanged.
                        switch (option)
                        {
                            case 0:                            
                                canvas.soundOn = true;
                                state = returnState; // return to previous state
                                break;
                            case 1:
                                canvas.soundOn = false;
                                state = returnState; // return to previous state
                                break;
                        }
                        break;
                                
                    // Right soft key leaves without changing soundOn. The main menu's Setup and
                    // Hi-Score items and the initial value make fromTitle true. The in-game menu's
                    // Setup item makes it false.
                    case -7:
                        if ( fromTitle)
                        {
                        setState(STATE_MAIN_MENU);
                        }
                        else
                        {
                            setState(STATE_GAME_MENU);
                        }
                        break;
            }
            // A repaint is requested for every key in this state, even keys that change nothing.
            canvas.setRepaintRequested(true);
            break;

            /* State 25: Main Menu, High score screen */
            case (STATE_HIGH_SCORE):

                // Return to Main Menu

                if (keyCode == -6 || keyCode == -5 || keyCode == -7)
                {
                    // Only fire and the two soft keys leave; other keys are ignored and request no
                    // repaint.
                    setState(STATE_MAIN_MENU);
                    canvas.setRepaintRequested(true);

                }
                break;

                /* State 19: Main Menu, Key info screen */
            case (STATE_KEY_INFO):

                // Return to Main Menu

                if (keyCode == -6 || keyCode == -5 || keyCode == -7)
                {
                    setState(STATE_MAIN_MENU);
                    canvas.setRepaintRequested(true);

                }
                break;

            
                /* State 14: In Game */
            case (STATE_GAME):

                // Go to the in-game menu

                if (keyCode == -7)
                {
                    // The right soft key opens the in-game menu; the movement keys are handled
                    // below.
                    setState(STATE_GAME_MENU);
                    canvas.setRepaintRequested(true);
                }


// Move Diver
                 else if (keyCode == -1 || keyCode == 50)
                 {
                     // Each press moves 5 pixels. The canvas's diverX and diverY hold the position
                     // and creatures[0] is set to match, so both must change together. Codes 50,
                     // 52, 54 and 56 are the MIDP KEY_NUM2, KEY_NUM4, KEY_NUM6 and KEY_NUM8
                     // values, so 2, 4, 6 and 8 move the diver like the arrows.
                     canvas.diverY -= 5;
                     canvas.creatures[0].setY(canvas.diverY);
                     canvas.setRepaintRequested(true);
                 }
                else if (keyCode == -4 || keyCode == 54)
                {
                    canvas.diverX += 5;
                    canvas.creatures[0].setX(canvas.diverX);
                    canvas.setRepaintRequested(true);

                }
                 else if (keyCode == -3 || keyCode == 52)
                 {
                     canvas.diverX -= 5;
                     canvas.creatures[0].setX(canvas.diverX);
                     canvas.setRepaintRequested(true);
                 }
                else if (keyCode == -2 || keyCode == 56)
                {
                    canvas.diverY += 5;
                    canvas.creatures[0].setY(canvas.diverY);
                    canvas.setRepaintRequested(true);
                }
                

                break;

            /* State 3: Main Menu */
            case (STATE_MAIN_MENU):
            // Set on every key, before any choice is made, so the sound screen opened from here
            // returns here.
            returnState = STATE_MAIN_MENU;

            // option was declared in the sound options case. A switch body is one scope, so the
            // variable is reused and must be assigned here before use.
            option = canvas.getMainSelection();

                switch (keyCode)
                {
                    case -1:

                        /* Move up the menu list */
                        if (option == 0)
                        {
                            canvas.setMainSelection(6);
                            break;
                        }

                        canvas.setMainSelection(option - 1);

                        break;

                    case -2:

                        /* Move down the menu list */
                        if (option == 6)
                        {
                            canvas.setMainSelection(0);
                            break;

                        }

                        canvas.setMainSelection(option + 1);
                        break;

                    case -6:
                    case -5:

                        /* Do the action for the selected option */

                        switch (option)
                        {
                            case 0: // New Game	

                                setState(STATE_GAME); // new game state
                                break;

                            case 1: // Load Game

                                setState(STATE_LOAD_GAME);
// Integer arithmetic with the multiply done first, remainder dropped: depth 3 gives 264 / 3 = 88,
// and depth 4 gives 352 / 3 = 117.
canvas.frameCounter = (88 * canvas.depth) / 3;
                                break;
                            case 2: // Game Help

                                setState(STATE_GAME_HELP); // go to help
                                break;
                            case 3: // Key Info

                                setState(STATE_KEY_INFO); // go to key info
                                break;                                

                            case 4: // Hi-Score

                                setState(STATE_HIGH_SCORE); // go to high score
                                fromTitle = true;
                                break;
                            
                            case 5: // Setup

                                setState(STATE_SOUND_OPTIONS); // go to sound
                                fromTitle = true;
                                break;

                                case 6: // Quit
                                    // The last case needs no break. quit returns after
                                    // notifyDestroyed, and handleKey then still requests a
                                    // repaint.
                                    DeepBlueMIDlet.quit();
                                

                        }
                        break;

                }
                canvas.setRepaintRequested(true);
                break;

            /* State 54: any key returns to the main menu */
            case (STATE_GAME_OVER):
               
                  
                  // Any key code leaves this screen, not only fire or the soft keys.
                  setState(STATE_MAIN_MENU); // return to main menu
                  canvas.setRepaintRequested(true);
                                    
                   
                 
                break;
                
            /* State 13: Title screen */
            case (STATE_TITLE):
            
                
                            // Return to Main Menu

                if (keyCode == -6 || keyCode == -5)
                {
                    // Only fire and the left soft key leave the title; the right soft key is
                    // ignored here.
                    setState(STATE_MAIN_MENU);    
                    canvas.setRepaintRequested(true);

                                      
                }
                break;

            /* State 17: In-game menu */
            case (STATE_GAME_MENU):
                // Set on every key so that a sound screen opened from this menu returns here once
                // a choice is confirmed.
                returnState = STATE_GAME_MENU;
                // The in-game menu keeps its selection in pauseSelection: four items, 0 to 3,
                // wrapping at both ends.
                option = canvas.getPauseSelection();
                switch (keyCode)
                {

                    case -7:
                        setState(STATE_GAME); // go to game
                        canvas.setRepaintRequested(true);
                        break;
                    case -2:
                        // Four items wrap at both ends: down from 3 gives 0, and up from 0 gives
                        // 3.
                        if (option == 3)
                        {
                            option = 0;
                            canvas.setPauseSelection(option);
                            break;
                        }

                        canvas.setPauseSelection(option + 1);
                        break;

                    case -1:
                        if (option == 0)
                        {
                            option = 3;
                            canvas.setPauseSelection(option);
                            break;

                        }

                        canvas.setPauseSelection(option - 1);
                        break;



                    case -6:
                    case -5:
                        switch (option)
                        {
                            case 0:
                              // The save happens on the next key press. STATE_SAVE_GAME saves and
                              // then returns to the in-game menu.
                              setState(STATE_SAVE_GAME);
                                canvas.setRepaintRequested(true);
                                break;                            
                            case 1:
                                setState(STATE_GAME); // go to game                                                        
                                canvas.setRepaintRequested(true);
                                break;
                                // Sound settings screen
                            case 2:
                                setState(STATE_SOUND_OPTIONS); // go to sound options
                                fromTitle = false;
                                // Repaints at once, in addition to the flag set after the switch.
                                canvas.repaint();
                                break;
                            case 3:
                                canvas.phase = 1;
                                setState(STATE_MAIN_MENU); // return to main menu
                              break;
                         
                        }
                  }
                  // Requested for every key, so even unhandled keys trigger a repaint.
                  canvas.setRepaintRequested(true);
                  break;                

                /* State 16: save and return to the in-game menu */
            case (STATE_SAVE_GAME):

                    // Runs for any key code. If saveGame throws, the exception leaves handleKey
                    // before setState, the state stays STATE_SAVE_GAME, and the next key tries
                    // again.
                    canvas.saveGame();
                    setState(STATE_GAME_MENU);
                    canvas.setRepaintRequested(true);




                break;
            
                        
        }
    }

    ////////////////////////////////////////////////////////
    // The run methods                //
    ////////////////////////////////////////////////////////
    public void run()
    {

        try
        {
            // Polls the canvas flag continuously; the repaint, gc call and 150 ms pause happen
            // only on passes where a repaint was requested.
            while (true)
            {
                
                if (canvas.isRepaintRequested())
                {
                    canvas.repaint();
                    System.gc();
                    sleep(150);
                }

            }
        }
        catch (Exception ex)
        {
            // Any exception ends the loop for good, for example a NullPointerException when canvas
            // was never attached; this thread then serves no later repaint requests.
            System.out.println(ex);
        }
    }

    public void waitWhileLoading()
    {
        // Repaints on each pass until another thread changes state away from STATE_WAIT; in any
        // other state it returns at once.
        while (state == STATE_WAIT)
        {
            canvas.repaint();
        }
    }

    private void exitGame()
    {
        DeepBlueMIDlet.quit();
    }

    private void onIdle()
    {
    }

    private void onReset()
    {
    }
}
