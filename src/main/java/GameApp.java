import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// This class represents the main game application with game state logic.
public class GameApp implements Runnable, CommandListener {

    public static Font defaultFont = Font.getDefaultFont();
    /**
     * Time at the end of the last frame, the base for pacing in waitNextFrame.
     */
    private static volatile long lastFrameTime;
    public static Display display;
    public static MIDlet midlet;
    public static GameView gameView;
    public static int screenWidth;
    public static int screenHeight;
    public static GameApp currentState;
    public static GameApp idleState;
    /**
     * 0 stops the loops, 1 is set while running, 2 while the view is hidden.
     */
    public static volatile int status;
    public static Command leftCommand;
    public static Command rightCommand;
    public static volatile int keyCode = 0;
    public static volatile int gameAction = 0;
    private static Random random = new Random(System.currentTimeMillis());
    public GameApp subState;
    public int backgroundColor;

    // This method sets the key code and game action.
    public void setKeys(int key, int action) {
        keyCode = key;
        gameAction = action;
    }

    // This method handles key releases.
    public void onKeyReleased(int key, int action) {
    }

    // This method clears the key state.
    public static void clearKeys() {
        keyCode = 0;
        gameAction = 0;
    }

    // This method checks if the application is supported.
    public static boolean isSupported() throws Exception {
        return true;
    }

    // This method is called when the state changes.
    public void onStateChanged() {
    }

    // This method renders the state.
    public void render(Graphics g) {
    }

    // This method returns the next state.
    public GameApp getNextState() throws Exception {
        return null;
    }

    // This method returns the screen width.
    public static int getScreenWidth() {
        return screenWidth;
    }

    // This method shows a displayable and waits for it.
    public static void showDisplayable(Displayable d) {
        // setCurrent may take effect later, so this polls every 100 ms until the displayable is
        // current.
        display.setCurrent(d);
        while (display.getCurrent() != d) {
            GameApp.sleep(100L);
        }
    }

    // This method shows a message to the user.
    public static void showMessage(String message) {
        showDialog("\u8a0a\u606f", message, "\u78ba\u5b9a", null);
    }

    // This method shows a dialog with the specified parameters.
    public static void showDialog(String title, String message, String buttonLabel, Runnable runnable) {
        // The displayable shown before the dialog is restored at the end.
        Displayable previous = display.getCurrent();
        GameApp.sleep(200L);

        Form localForm = new Form(title);
        localForm.append(message);

        // without a task, wait until the button is pressed
        if (runnable == null) {
            localForm.addCommand(new Command(buttonLabel, Command.OK, 1));
            // Commands go to idleState, whose commandAction sets dialogDismissed.
            localForm.setCommandListener(GameApp.idleState);
            GameApp.showDisplayable(localForm);
            GameApp.dialogDismissed = false;
            // Blocks the calling thread, polling every 200 ms.
            while (!GameApp.dialogDismissed) {
                GameApp.sleep(200L);
            }
        } else {
            GameApp.showDisplayable(localForm);
            // The task runs on the calling thread while the form is showing.
            runnable.run();
        }
        GameApp.showDisplayable(previous);
    }

    // This method initializes the application.
    public static void init(MIDlet midlet) {
        display = Display.getDisplay(midlet);
        GameApp.midlet = midlet;

        gameView = new GameView();
        // Screen size is read once here.
        screenWidth = gameView.getWidth();
        screenHeight = gameView.getHeight();

        // one object serves as both the current and the idle state
        currentState = idleState = new GameApp();
    }

    // This method returns the current status.
    public static int getStatus() {
        return status;
    }

    // This method sets the status.
    public static void setStatus(int newStatus) {
        status = newStatus;
        currentState.onStateChanged();
    }

    // This method sleeps for a period.
    public static void sleep(long millis) {
        try {
            // Fall into sleep
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    // This method waits for the next frame in the game loop.
    public static boolean waitNextFrame(long delay) {
        // If the game is finished, return false.
        if (status == 0)
            return false;

        // If the window is hidden then wait there
        if (status == 2) {
            // Whenever the game is backgrounded, call the current state once
            currentState.onKeyReleased(keyCode, gameAction);
            clearKeys();
            // Captured before stop(), which clears MusicPlayer.current.
            MusicPlayer mp = MusicPlayer.current;
            // If there is no music player, loops = 1 else the player's loop count
            int loops = (mp == null) ? 1 : MusicPlayer.current.loops;

            MusicPlayer.stop();
            while (status == 2)
                sleep(150L);

            // Only endlessly looping music resumes; other music stays stopped.
            if (mp != null && loops == 0) {
                try {
                    // replays endlessly looping music
                    mp.play(0);
                } catch (Exception e) {
                }
            }
        }
        // Draws the resulting screen
        repaintNow();
        // Allow other threads to run
        Thread.yield();
        // Sleeps only the part of delay not already used: a delay of 50 after 20 ms of work sleeps
        // 30.
        long timeDiff = delay - (System.currentTimeMillis() - lastFrameTime);
        if (timeDiff > 0L) sleep(timeDiff);
        // Stamped after the sleep, so the next frame is measured from here.
        lastFrameTime = System.currentTimeMillis();
        return true;
    }

    // This method sets the clip to the screen size.
    public static void setClipToScreen(Graphics g) {
        // Negating the translation puts the clip at the screen's top left whatever the current
        // translation.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth, gameView.getHeight());
    }

    // This method repaints the screen immediately.
    public static void repaintNow() {
        gameView.repaint();
        gameView.serviceRepaints();
    }

    // This method returns the game view.
    public static Displayable getGameView() {
        return gameView;
    }

    // This method restores the screen if this is the current state.
    public final void onNotify(String s, String s2) {
        if (s != null)
            s.length();
        if (s2 != null)
            s2.length();
        // The screen is restored only for the current state.
        if (currentState == this)
            restoreScreen();
    }

    // This method restores the screen.
    public final void restoreScreen() {
        clearKeys();
        if (display.getCurrent() != gameView)
            showDisplayable(gameView);
    }

    // This method enters a new state.
    public static void enterState(GameApp gameApp) throws Exception {
        // The first entry starts the state loop on a new thread running idleState.run and returns
        // at once.
        if (currentState == idleState) {
            currentState = gameApp;
            new Thread(idleState).start(); // runs the state loop in run()
            return;
        }
        // Later entries run a nested loop on the calling thread and restore the previous state
        // when it ends.
        GameApp currentScreen = currentState;
        do {
            gameApp.restoreScreen();
            currentState = gameApp;
            // getNextState blocks while the state runs; null or status 0 ends the loop.
            gameApp = gameApp.getNextState();
        } while (status != 0 && gameApp != null);

        currentScreen.restoreScreen();
        currentState = currentScreen;
    }

    // This method is the main thread for the application.
    public void run() {
        status = 1;

        // Any Throwable ends the loop with a message; exitApp runs either way.
        try {
            GameApp currentScreen = currentState;

            do {
                currentScreen.restoreScreen();
                currentState = currentScreen;
                currentScreen = currentScreen.getNextState();
            } while (status != 0 && currentScreen != null);

            currentState = idleState;
        } catch (Throwable t) {
            showMessage("\u8a18\u61b6\u9ad4\u4e0d\u8db3, \u7121\u6cd5\u7e7c\u7e8c\u57f7\u884c\u7a0b\u5f0f");
        }
        exitApp();
    }

    // This method handles command actions.
    public void commandAction(Command command, Displayable displayable) {
        // -6 and -7 reach the current state through setKeys; every command also releases a
        // dialog waiting in showDialog.
        if (command == leftCommand) {
            setKeys(-6, 0);
        } else if (command == rightCommand) {
            setKeys(-7, 0);
        }

        // releases a dialog waiting in showDialog
        dialogDismissed = true;
    }

    // This method puts soft key commands with these labels on the game view; an empty label puts
    // none.
    public void setSoftkeys(String left, String right) {
        if (leftCommand != null) gameView.removeCommand(leftCommand);
        if (rightCommand != null) gameView.removeCommand(rightCommand);
        leftCommand = left.length() == 0 ? null : new Command(left, Command.BACK, 1);
        rightCommand = right.length() == 0 ? null : new Command(right, Command.OK, 1);
        if (leftCommand != null) gameView.addCommand(leftCommand);
        if (rightCommand != null) gameView.addCommand(rightCommand);
        // idleState's commandAction turns the commands into the key codes -6 and -7.
        gameView.setCommandListener(idleState);
    }

    // This method sets the RGB color.
    public static void setColorRGB(Graphics g, int r, int gr, int b) {
        // Each channel is masked to 0..255: r 255, g 128, b 0 gives 0xFF8000.
        setColor(g, (r & 255) << 16 | (gr & 255) << 8 | b & 255);
    }

    // This method sets the color for graphics.
    public static void setColor(Graphics g, int RGB) {
        g.setColor(RGB);
    }

    // This method returns the default font.
    public static Font getDefaultFont() {
        return defaultFont;
    }

    // This method opens a bundle page.
    public static void openBundlePage(int bid) {
        showMessage("\u6253\u7684\u4e0d\u904e\u766e\u55ce\uff1f\u5feb\u53bb\u4e0b\u8f09\u6b63\u5f0f\u7248\uff0c\u9ad4\u9a57\u6700\u8d85\u503c\u597d\u73a9\u7684\u904a\u6232\u3002");
        try {
            midlet.platformRequest("http://downloads.example/bundle/?bid=" + bid);
        } catch (Throwable t) {
        }
    }

    // This method exits the application.
    public static void exitApp() {
        // Status 0 is set first so waitNextFrame and the state loops stop.
        status = 0;
        MusicPlayer.stop();
        midlet.notifyDestroyed();
    }


    // This method draws text at specified coordinates.
    public static void drawText(Graphics g, String text, int x, int y) {
        // anchored at the top left corner
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // This method generates a random integer in the specified range.
    public static int randomInt(int from, int to) {
        // The result lies in from..to-1, so to must exceed from; equal bounds divide by zero.
        // Value 10 with from 3 and to 7 gives 3 + 10 % 4 = 5.
        int value = random.nextInt();
        if (value < 0) value = ~value;   // -value - 1, so the minimum int turns non-negative too
        return from + value % (to - from);
    }

    // This method returns the string width of the specified font.
    public static int stringWidth(Font font, String str) {
        // A null font, a null string or an empty string measures 0.
        if (font == null) return 0;
        return (str == null || str.length() == 0) ? 0 : font.stringWidth(str);
    }

    private static volatile boolean dialogDismissed;
}
