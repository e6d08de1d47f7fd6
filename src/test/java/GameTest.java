/*
 * Plays real games through the emulated device. freeze pauses the MIDlet so its loop waits while a
 * test edits the game's fields, and thaw lets it take a step before the test goes on. Each test
 * ends with backToTheMenu, which picks option 8 in the pause menu, so the next test finds the main
 * menu.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Each test starts a game from the main menu and ends back at the main menu.
public class GameTest {
    private GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        Device.startToMenu();
    }

    // Starts a game and holds its loop with no enemies or shots near the player for the next
    // second.
    private void startHeldGame() throws Exception {
        game = Device.startGame();
        Device.freeze();
        game.enemies.removeAllElements();
        game.enemyShots.removeAllElements();
    }

    // Puts an enemy of stageTable row t on the player, as a collision.
    private void enemyOnThePlayer(int t) {
        // Enters at the current scroll and is then moved onto the player, so the next step counts
        // a hit.
        game.enter(new short[] {(short) Camera.scrollY, (short) t, 0, 270});
        Enemy e = (Enemy) game.enemies.lastElement();
        e.setPosition(game.player.getX(), game.player.getY());
    }

    private static void fireUntil(String what, Device.Condition c) throws Exception {
        for (int i = 0; i < 20 && !c.holds(); i++)
            Device.hold("SELECT", 500);
        assertTrue(what, c.holds());
    }

    private void backToTheMenu() throws Exception {
        // SOFT1 opens the pause menu at option 7; four DOWN presses reach option 8, which leaves
        // the game.
        Device.press("SOFT1");
        Device.menu(7);
        for (int i = 0; i < 4; i++)
            Device.key("DOWN");
        assertEquals(8, Device.menuOption());
        Device.key("SELECT");
        Device.menu(0);
    }

    @Test
    public void enemiesComeInMoveAndShoot() throws Exception {
        game = Device.startGame();
        Device.await("an enemy", () -> game.enemies.size() > 0);
        Enemy e = (Enemy) game.enemies.firstElement();
        int x = e.getX(), y = e.getY();
        // The first entrant's health comes from the stageTable row named by the first grid row.
        assertEquals(GameWorld.stageTable[game.grid[0][1]][1], e.health);
        Device.await("it to move", () -> e.getX() != x || e.getY() != y);
        Device.await("a shot", () -> game.enemyShots.size() > 0);
        backToTheMenu();
    }

    @Test
    public void thePlayerMovesWithTheKeysAndShoots() throws Exception {
        startHeldGame();
        // Keys are read only while the loop runs.
        Device.thaw(game);
        int x = game.player.getX();
        Device.hold("LEFT", 300);
        assertTrue(game.player.getX() < x);
        Device.hold("SELECT", 100);
        Device.await("a shot", () -> game.playerShots.size() > 0);
        Enemy shot = (Enemy) game.playerShots.firstElement();
        assertEquals(90, shot.aimAngle);
        backToTheMenu();
    }

    @Test
    public void thePauseMenuResumesTheGame() throws Exception {
        game = Device.startGame();
        Device.press("SOFT1");
        Device.menu(7);
        // While the pause menu shows, the game does not step and the scroll keeps its value.
        int scroll = Camera.scrollY;
        Thread.sleep(300);
        assertEquals(scroll, Camera.scrollY);
        // Option 7 resumes the same game.
        Device.key("SELECT");
        Device.screen(GameScreen.class);
        Device.await("the game to go on", () -> Camera.scrollY < scroll);
        backToTheMenu();
    }

    @Test
    public void losingAllLivesReachesTheHighScoreTableWhereTheNameIsSaved() throws Exception {
        startHeldGame();
        // One life left, and a score that ranks fourth in the default table.
        game.lives = 1;
        game.score = 5000;
        // The enemy on the player ends the game on the first step after thaw.
        enemyOnThePlayer(4);
        Device.thaw(game);
        Device.screen(TextScreen.class);
        Device.key("SOFT2");
        Device.screen(HighScoreScreen.class);
        assertEquals(5000, GameWorld.scores[3]);
        // These keys enter the name that is saved below as {1, 2, 0}.
        Device.key("DOWN");
        Device.key("RIGHT");
        Device.key("DOWN");
        Device.key("DOWN");
        Device.key("SELECT");
        Device.press("SELECT");
        Device.menu(0);
        // what the next start reads from the record store
        GameWorld.records = new byte[5][3];
        GameWorld.scores = new int[5];
        GameWorld.persistData(false);
        assertArrayEquals(new int[] {10000, 8000, 6000, 5000, 4000}, GameWorld.scores);
        assertArrayEquals(new byte[] {1, 2, 0}, GameWorld.records[3]);
    }

    @Test
    public void clearingStageOneStartsStageTwo() throws Exception {
        startHeldGame();
        // Only the last row, the boss, is left. With the scroll at 0, the player sits on the
        // area's bottom edge.
        game.nextRow = game.grid.length - 1;
        Camera.scrollY = 0;
        game.player.setPosition(70, 160 - game.player.height);
        Device.thaw(game);
        Device.await("the boss", () -> game.boss != null);
        Device.freeze();
        // One shot now kills the boss, and full lives guard against its fire.
        game.boss.health = 100;
        game.lives = 3;
        Device.thaw(game);
        fireUntil("the boss destroyed", () -> !game.boss.active);
        Device.screen(TextScreen.class);
        // The boss, row 22, is the only kill, so its points make up the whole score.
        assertEquals(GameWorld.stageTable[22][3], game.score);
        Device.key("SOFT2");
        // Stage 2 has its own 40-row grid, ending in a row-24 boss.
        Device.await("stage 2", () -> game.stage == 2 && game.grid.length == 40 && game.nextRow > 0);
        assertEquals(24, game.grid[39][1]);
        backToTheMenu();
    }
}
