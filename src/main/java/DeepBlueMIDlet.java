/*
 * Starts the game: the first startApp builds a GameLoop and a DeepBlueCanvas, links each to the
 * other, starts the loop's thread and shows the canvas. The static instance lets quit() end the
 * MIDlet from any class.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/* midlet initializer
 */

public class DeepBlueMIDlet extends MIDlet
{

    private DeepBlueCanvas gameCanvas = null;
    private GameLoop gameLoop = null;
    private static DeepBlueMIDlet instance;

    public DeepBlueMIDlet()
    {
        instance = this;
    }

    // run the app
    public void startApp()
    {
        // startApp runs again on resume after a pause, so this check keeps the loop and its thread
        // from being built and started twice.
        if (gameCanvas == null)
        {
            gameLoop = new GameLoop();
            gameCanvas = new DeepBlueCanvas(gameLoop);
            gameLoop.attachCanvas(gameCanvas);

            gameLoop.startThread();
            Display.getDisplay(this).setCurrent(gameCanvas);

        }
    }

    public void pauseApp()
    {
        if (gameCanvas != null)
        {
        }
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public static void quit()
    {
        instance.destroyApp(false);
        instance.notifyDestroyed();
        instance = null;
    }

}
