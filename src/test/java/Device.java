import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

// Test helper: runs the MIDlet in MicroEmulator's headless device and presses the device's buttons.
public final class Device {
    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "Joymaster"});
        // buttons are pressed from this thread, which MicroEmulator must know as the MIDlet's
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(GameApp.midlet));
    }

    // Starts the MIDlet, keeps the music on at the start-up question and waits for the main menu.
    public static void startToMenu() throws Exception {
        start();
        menu(3);
        key("SELECT");
        menu(0);
    }

    public static void await(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    // Waits for a screen, then for its loop to run: the screens clear the keys as they begin.
    public static void screen(Class<?> type) throws Exception {
        await(type.getName(), () -> type.isInstance(GameApp.currentState));
        Thread.sleep(600);
    }

    public static void menu(int option) throws Exception {
        await("menu option " + option, () -> menuOption() == option);
        Thread.sleep(600);
    }

    // The selected option of the menu on show, -1 when no menu is on show.
    public static int menuOption() {
        GameApp s = GameApp.currentState;
        return s instanceof LevelScreen ? ((LevelScreen) s).getCurrentOption() : -1;
    }

    // Names as in MicroEmulator's device.xml: UP, DOWN, LEFT, RIGHT, SELECT, SOFT1, SOFT2. The
    // headless device lists the soft buttons twice; the commands go to the later copy.
    public static void hold(String name, long millis) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        Vector all = new Vector(DeviceFactory.getDevice().getButtons());
        all.addAll(DeviceFactory.getDevice().getSoftButtons());
        J2SEButton button = null;
        for (int i = 0; i < all.size(); i++)
            if (((J2SEButton) all.elementAt(i)).getName().equals(name))
                button = (J2SEButton) all.elementAt(i);
        input.buttonPressed(button, '\0');
        Thread.sleep(millis);
        input.buttonReleased(button, '\0');
        Thread.sleep(60);
    }

    public static void press(String name) throws Exception {
        hold(name, 60);
    }

    // Presses a key and waits until the screen on show has taken it.
    public static void key(String name) throws Exception {
        press(name);
        await(name + " taken", () -> GameApp.keyCode == 0 && GameApp.gameAction == 0);
    }

    // The device sends the MIDlet to the background and back.
    public static void pause() throws Exception {
        MIDletBridge.getMIDletAccess(GameApp.midlet).pauseApp();
    }

    public static void resume() throws Exception {
        MIDletBridge.getMIDletAccess(GameApp.midlet).startApp();
    }

    // Holds the game loop in waitNextFrame, which stops the music before it waits.
    public static void freeze() throws Exception {
        pause();
        await("the loop to wait", () -> MusicPlayer.current == null);
    }

    // Lets the held game loop go on, and waits until it has made a step.
    public static void thaw(GameScreen game) throws Exception {
        int tick = game.tick;
        resume();
        await("the game to go on", () -> game.tick > tick);
    }

    // From the main menu with option 0 selected: starts a game and closes the opening text.
    public static GameScreen startGame() throws Exception {
        key("SELECT");
        screen(TextScreen.class);
        key("SOFT2");
        await("game", () -> GameApp.currentState instanceof GameScreen && ((GameScreen) GameApp.currentState).tick > 0);
        return (GameScreen) GameApp.currentState;
    }
}
