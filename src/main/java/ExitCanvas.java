/*
 * An empty Canvas whose only content is an Exit command of type EXIT and priority 1; paint draws
 * nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class ExitCanvas extends Canvas {

    public ExitCanvas() {
        // A failure while adding the command is printed, and the canvas is still built.
        try {
            addExitCommand();
        } catch (Exception exCanvas) {
            exCanvas.printStackTrace();
        }
    }

    private void addExitCommand() throws Exception {
        Command exitCMD = new Command("Exit", Command.EXIT, 1);
        this.addCommand(exitCMD);
    }

    protected void paint(Graphics g) {
    };

}
