import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// This class represents a custom canvas view for the game.
public final class GameView extends GameCanvas {
    public int pressedKeys;
    public int releasedKeys;

    public GameView() {
        // Passing false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        setFullScreenMode(true);
    }

    // This method paints the game screen.
    public final void paint(Graphics g) {
        // Any exception while painting is dropped, so a failed frame does not escape paint.
        try {
            // If the current state has a background color
            if (GameApp.currentState.backgroundColor != -1) {
                // The clip and fill reach 2 pixels past each edge of the view.
                g.setClip(-2, -2, GameApp.gameView.getWidth() + 4, GameApp.gameView.getHeight() + 4);
                g.setColor(GameApp.currentState.backgroundColor);
                g.fillRect(-2, -2, GameApp.gameView.getWidth() + 4, GameApp.gameView.getHeight() + 4);
            }
            g.setFont(GameApp.defaultFont);
            // render the subState
            if (GameApp.currentState.subState != null)
                GameApp.currentState.subState.render(g);
            // render the current state;
            GameApp.currentState.render(g);
        } catch (Exception e) {
        }
    }

    // This method handles a key press event.
    public final void keyPressed(int key) {
        int gameAction;

        try {
            gameAction = getGameAction(key);
        } catch (Exception e) {
            gameAction = 0;
        }

        // Keys with no game action, or whose lookup throws, set bit 0; this class never clears
        // these masks.
        pressedKeys |= 1 << gameAction;     // press up, set 1<<1 = 2;
        GameApp.currentState.setKeys(key, gameAction);
    }

    // This method handles a key release event.
    public final void keyReleased(int key) {
        int gameAction;

        try {
            gameAction = getGameAction(key);
        } catch (Exception e) {
            gameAction = 0;
        }

        releasedKeys |= 1 << gameAction;
        GameApp.currentState.onKeyReleased(key, gameAction);
    }

    // This method handles the pointer press event.
    public final void pointerPressed(int x, int y) {
    }

    /**
     * Status 2 pauses waitNextFrame; it is set only when this view is the game view.
     */
    public final void hideNotify() {
        if (GameApp.getGameView() == this)
            GameApp.setStatus(2);
    }

    public final void showNotify() {
        GameApp.setStatus(1);
    }
}
