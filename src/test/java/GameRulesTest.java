/*
 * Tests the game rules on a GameScreen that never enters the state loop. The device is started
 * once to load resources; each test builds a new game, sets the shared Camera.scrollY itself and
 * calls enter and step directly.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The game's rules, one step at a time on a game screen that the test drives itself.
public class GameRulesTest {
    private GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        Device.startToMenu();
        // Called for what it leaves in GameWorld; the grid it returns is not kept.
        GameWorld.loadLevelTable(1);
    }

    @Before
    public void newGame() {
        game = new GameScreen();
        // One row entering at scroll 0, which step never reaches from 500. The enter calls leave
        // nextRow at 0, so no entrant becomes the boss.
        game.grid = new short[][] {{0, 22, 48, 270}};
        Camera.scrollY = 500;
        game.player = new Enemy(GameWorld.sprites[2], (byte) 0, 0);
        // The player sits 100 pixels below the area's top.
        game.player.setPosition(70, Camera.scrollY + 100);
    }

    // An enemy of stageTable row t entering at x, standing still, with its shot spent.
    private Enemy enemy(int t, int x) {
        // Enters at the current scroll, aimed at angle 270.
        game.enter(new short[] {(short) Camera.scrollY, (short) t, (short) x, 270});
        Enemy e = (Enemy) game.enemies.lastElement();
        // Speed 0 keeps it in place, and delay -1 cancels its one shot.
        e.speed = 0;
        e.delay = -1;
        return e;
    }

    private void stepUntil(String what, Device.Condition c) throws Exception {
        // After at most 200 steps the condition must hold.
        for (int i = 0; i < 200 && !c.holds(); i++)
            game.step();
        assertTrue(what, c.holds());
    }

    @Test
    public void anEntrantTakesItsRowFromTheStageTableAndASheetThatHasItsFrame() {
        // Row 15's frame 5 lies within sheet 3, and its health is 200.
        Enemy e = enemy(15, 30);
        assertSame(GameWorld.sprites[3], e.sprites);
        assertEquals(5, e.getFrame());
        assertEquals(200, e.health);
        assertEquals(30, e.getX());
        assertEquals(Camera.scrollY - e.height, e.getY());
        // Row 25's frame 16 lies past sheet 3, so it takes sheet 4.
        game.enter(new short[] {0, 25, 0, -1});
        Enemy boss = (Enemy) game.enemies.lastElement();
        assertSame(GameWorld.sprites[4], boss.sprites);
        assertEquals(16, boss.getFrame());
        // -1 aims at the player, who is below and to the right
        assertTrue(boss.aimAngle > 270 && boss.aimAngle < 360);
    }

    @Test
    public void aPlayerShotTakes100AndAtZeroTheEnemyIsDestroyedForItsPoints() throws Exception {
        Enemy e = enemy(15, 72);
        // Above the player at x 70, in the path of its shots.
        e.setPosition(72, Camera.scrollY + 20);
        // Bit 8 is FIRE; it stays held because nothing is released.
        game.held = 1 << 8;
        stepUntil("a hit", () -> e.health < 200);
        assertEquals(100, e.health);
        assertTrue(game.enemies.contains(e));
        assertEquals(0, game.score);
        stepUntil("a second hit", () -> !game.enemies.contains(e));
        // Row 15 is worth 20 points, scored only on the kill.
        assertEquals(20, game.score);
        assertFalse(e.active);
    }

    @Test
    public void aHitCostsALifeClearsTheEnemyShotsAndPutsThePlayerBack() {
        game.player.setPosition(10, Camera.scrollY + 10);
        Enemy far = enemy(4, 140);
        // A stray enemy shot that the hit must clear.
        game.enemyShots.addElement(new Enemy(GameWorld.sprites[5], (byte) -1, 11));
        Enemy e = enemy(4, 0);
        e.setPosition(10, Camera.scrollY + 10);
        // In one step, the enemy on the player costs a life and is removed, while the far one
        // stays.
        game.step();
        assertEquals(2, game.lives);
        assertEquals(0, game.enemyShots.size());
        assertEquals((160 - game.player.width) / 2, game.player.getX());
        assertEquals(160 - game.player.height, game.player.getY() - Camera.scrollY);
        assertFalse(game.enemies.contains(e));
        assertTrue(game.enemies.contains(far));
    }

    @Test
    public void theBossComesDownToTheAreasTopAndStaysThere() throws Exception {
        // The entry value equals the scroll, so the first step (scroll now 499) enters the only
        // row. Being the last row, it becomes the boss.
        game.grid[0][0] = (short) Camera.scrollY;
        // Keeps the player clear of the boss, which enters at x 48.
        game.player.setPosition(140, Camera.scrollY + 130);
        game.step();
        Enemy boss = game.boss;
        assertNotNull(boss);
        // Cancels the boss's entry shot so only the steady beat is counted.
        boss.delay = -1;
        int x = boss.getX();
        stepUntil("the boss at the top", () -> boss.getY() == Camera.scrollY);
        for (int i = 0; i < 40; i++) {
            game.step();
            assertEquals(Camera.scrollY, boss.getY());
        }
        assertEquals(x, boss.getX());
        // it fires at a steady beat
        game.enemyShots.removeAllElements();
        // Any 20 consecutive ticks hold exactly one multiple of 20.
        for (int i = 0; i < 20; i++)
            game.step();
        assertEquals(1, game.enemyShots.size());
    }

    @Test
    public void anAimThatNoSlopeMatchesTakesTheCoarseDirectionOfItsQuadrant() {
        Enemy e = new Enemy(GameWorld.sprites[5], (byte) -1, 11);
        // far to the right and a little below, where no angle's slope comes within 2 pixels
        assertEquals(0, e.computeAngle(e.getX() + e.width / 2 + 191, e.getY() + e.height / 2 + 83));
    }

    @Test
    public void theGroundScrollsDownToZeroAndThePlayerStaysInTheArea() {
        Camera.scrollY = 2;
        // An entry value of -1 is never reached, because the scroll stops at 0.
        game.grid = new short[][] {{-1, 22, 48, 270}};
        // LEFT and DOWN are held; at 3 pixels a step, the player goes from x 70 to 0 within 24
        // steps.
        game.held = 1 << 2 | 1 << 6;
        for (int i = 0; i < 60; i++)
            game.step();
        assertEquals(0, Camera.scrollY);
        assertEquals(0, game.player.getX());
        assertEquals(160 - game.player.height, game.player.getY());
    }
}
