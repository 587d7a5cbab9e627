import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quit ends the MIDlet, so it runs in a test JVM of its own. */
public class QuitTest {

    @Test
    public void quitFromTheMenuEndsTheMIDlet() throws Exception {
        Phone.toMenu();
        assertNotNull(MIDletBridge.getMIDletContext(Phone.midlet));
        Phone.press(-1, -5);
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }
}
