/*
 * Ends the program from inside a game. In the pause menu, UP from option 7 selects option 6, and
 * SELECT ends the state loop and destroys the MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseMenuExitTest {
    @Test
    public void exitInThePauseMenuEndsTheProgram() throws Exception {
        Device.startToMenu();
        Device.startGame();
        Device.press("SOFT1");
        Device.menu(7);
        Device.key("UP");
        Device.await("exit selected", () -> Device.menuOption() == 6);
        Device.key("SELECT");
        Device.await("the end", () -> GameApp.currentState == GameApp.idleState && MIDletBridge.getMIDletContext(GameApp.midlet) == null);
    }
}
