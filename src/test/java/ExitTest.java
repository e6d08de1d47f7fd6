/*
 * Checks the main menu's exit. UP from option 0 wraps to 5, whose goodbye text gives way to an
 * LCDUI Form; SOFT2 there ends the state loop and destroys the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitShowsTheGoodbyeTextThenTheFullVersionMessageThenEnds() throws Exception {
        Device.startToMenu();
        Device.key("UP");
        assertEquals(5, Device.menuOption());
        Device.key("SELECT");
        Device.screen(TextScreen.class);
        // the goodbye text closes by itself
        Device.await("full-version message", () -> GameApp.display.getCurrent() instanceof Form);
        Thread.sleep(500);
        // The MIDlet is still alive while the Form shows.
        assertNotNull(MIDletBridge.getMIDletContext(GameApp.midlet));
        Device.press("SOFT2");
        // the state loop has ended and the MIDlet is destroyed
        Device.await("the end", () -> GameApp.currentState == GameApp.idleState && MIDletBridge.getMIDletContext(GameApp.midlet) == null);
    }
}
