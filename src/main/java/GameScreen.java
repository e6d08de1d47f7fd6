/*
 * Plays a game as a run of stages on a 160 by 160 area. getNextState repeats playStage, which
 * loads a stage's grid, sets the shared Camera.scrollY to the grid's largest entry value and calls
 * step every 50 ms frame until the last row has entered and the boss is down, or no lives are
 * left. step lowers the scroll, moves and clamps the player, brings in rows whose entry value the
 * scroll has reached, then updates enemies, player shots and enemy shots in that order. Score and
 * lives carry over from stage to stage.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
 * The game itself: stage after stage of ground scrolling down, enemies entering from the level
 * grid, the player's ship and the shots, score and lives, the pause menu and the game's end.
 */
public final class GameScreen extends GameApp {

  /**
   * A new instance is a new game: three lives, stage 1 and a score of 0.
   */
  public GameScreen() {
    lives = 3;
    stage = 1;
  }

  /**
   * Repeats playStage while it returns 0, raising stage each time. The level tables are released
   * before the other outcomes are handled, and only code 3 returns null instead of a menu screen
   * opened at option 0.
   */
  public final GameApp getNextState() throws Exception {
    GameApp.enterState(new TextScreen(3));
    int end;
    // 0 stage cleared, 1 no lives left, 2 back to the menu, 3 leave the program
    while((end = playStage()) == 0) {
      GameWorld.sounds[4].play(1);
      GameApp.enterState(new TextScreen(4));
      stage++;
    }
    GameWorld.releaseTables();
    if(end == 1) {
      GameApp.enterState(new TextScreen(5));
      GameApp.enterState(new HighScoreScreen(score));
    }
    return end == 3 ? null : new LevelScreen(0);
  }

  private int playStage() throws Exception {
    grid = GameWorld.loadLevelTable(stage);
    // Rows enter in array order once the scroll falls to their first value, so starting at the
    // largest value puts every row still ahead. A row whose value is lower than a later row's
    // holds that later row back.
    Camera.scrollY = 0;
    for(int i = 0; i < grid.length; i++)
      Camera.scrollY = Math.max(Camera.scrollY, grid[i][0]);
    nextRow = 0;
    boss = null;
    enemies.removeAllElements();
    enemyShots.removeAllElements();
    playerShots.removeAllElements();
    player = new Enemy(GameWorld.sprites[2], (byte)0, GameWorld.stageTable[0][0]);
    resetPlayer();
    resume();
    // boss.active is read only after the last row has entered, and enter sets boss on exactly that
    // row.
    while(lives > 0 && (nextRow < grid.length || boss.active)) {
      if(!GameApp.waitNextFrame(50))
        return 3;
      // Key code -6 opens the pause menu, which the tests reach with SOFT1. Option 7 resumes,
      // option 8 gives code 2 and any other option gives code 3.
      if(GameApp.keyCode == -6) {
        LevelScreen menu = new LevelScreen(2);
        GameApp.enterState(menu);
        if(menu.getCurrentOption() != 7)
          return menu.getCurrentOption() == 8 ? 2 : 3;
        resume();
      }
      step();
    }
    return lives > 0 ? 0 : 1;
  }

  private void resume() {
    super.setSoftkeys(GameWorld.texts[9], "");
    GameWorld.sounds[2].play(0);
    GameWorld.fadeTo(true);
  }

  private void resetPlayer() {
    // Centres the player and sets it on the area's bottom edge in world coordinates; a
    // 16-pixel-wide ship would go to x 72.
    player.setPosition((160 - player.width) / 2, Camera.scrollY + 160 - player.height);
  }

  public final void step() {
    tick++;
    // The player moves up with the scroll so it keeps its place on screen; at 0 the ground stops
    // and so does this.
    if(Camera.scrollY > 0) {
      Camera.scrollY--;
      player.moveBy(0, -1);
    }
    // Presses are merged into held at once, but releases are taken off only after moving and
    // firing, so a tap shorter than a frame still acts for one step. Clearing both fields keeps
    // each event from counting twice.
    int released = gameView.releasedKeys;
    held |= gameView.pressedKeys;
    gameView.pressedKeys = gameView.releasedKeys = 0;
    // game actions: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8
    player.moveBy(3 * ((held >> 5 & 1) - (held >> 2 & 1)), 3 * ((held >> 6 & 1) - (held >> 1 & 1)));
    // x is clamped to 0..160-width, and y to 0..160-height measured from the area's top.
    player.setPosition(Math.max(0, Math.min(160 - player.width, player.getX())),
        Camera.scrollY + Math.max(0, Math.min(160 - player.height, player.getY() - Camera.scrollY)));
    // While FIRE is held, a shot comes on every third tick, not every step.
    if((held & 1 << 8) != 0 && tick % 3 == 0) {
      Enemy shot = shoot(player, GameWorld.sprites[2], 10, 6, playerShots);
      shot.aimAngle = 90;
    }
    held &= ~released;

    while(nextRow < grid.length && Camera.scrollY <= grid[nextRow][0])
      enter(grid[nextRow++]);

    for(int i = enemies.size() - 1; i >= 0; i--) {
      Enemy e = (Enemy)enemies.elementAt(i);
      // the boss comes down until its top reaches the area's top, then stays there
      if(e != boss || e.getY() < Camera.scrollY)
        e.update();
      if(e == boss && e.getY() >= Camera.scrollY)
        e.setPosition(e.getX(), Camera.scrollY);
      // delay is a scroll value: an enemy shoots once when the scroll falls to it. Setting it to
      // -1 stops this for good, since the scroll never goes below 0. A parked boss shoots every 20
      // ticks instead.
      if(e.delay >= Camera.scrollY || (e == boss && e.getY() == Camera.scrollY && tick % 20 == 0)) {
        e.delay = -1;
        aimAtPlayer(shoot(e, GameWorld.sprites[5], 11, 3, enemyShots));
      }
      // Only a non-boss is deactivated off screen or on touching the player; in this class the
      // boss ends only through its health.
      if(e != boss && e.isOffScreen(16, 48, 16))
        e.setActive(false);
      // Deactivated enemies stay in the vector until the sweep below, so the active checks here
      // and in the shot loop skip them.
      if(e.active && e.collidesWith(player)) {
        hitPlayer();
        if(e != boss)
          e.setActive(false);
      }
    }

    // The loops run backwards so elements can be removed by index without skipping any.
    for(int i = playerShots.size() - 1; i >= 0; i--) {
      Enemy shot = (Enemy)playerShots.elementAt(i);
      shot.update();
      // A shot stops at the first active enemy it touches and does 100 damage. Points come from
      // column 3 of the enemy's stageTable row.
      for(int j = 0; j < enemies.size() && shot.active; j++) {
        Enemy e = (Enemy)enemies.elementAt(j);
        if(e.active && shot.collidesWith(e)) {
          shot.setActive(false);
          e.health -= 100;
          if(e.health <= 0) {
            e.setActive(false);
            score += GameWorld.stageTable[e.type][3];
          }
        }
      }
      // A spent shot that is still on screen stays in the list until it leaves the screen.
      if(shot.isOffScreen(0, 0, 0))
        playerShots.removeElementAt(i);
    }
    // Removes the enemies killed or deactivated this step, after the shots have had their turn.
    for(int i = enemies.size() - 1; i >= 0; i--)
      if(!((Enemy)enemies.elementAt(i)).active)
        enemies.removeElementAt(i);

    for(int i = enemyShots.size() - 1; i >= 0; i--) {
      Enemy shot = (Enemy)enemyShots.elementAt(i);
      shot.update();
      if(shot.isOffScreen(0, 0, 0))
        enemyShots.removeElementAt(i);
      else if(shot.collidesWith(player)) {
        // hitPlayer empties enemyShots, so the loop must stop before index i is used on the empty
        // vector.
        hitPlayer();
        break;
      }
    }
  }

  // A grid row is {scroll value at which it enters, stageTable row, x in the area, angle or -1}.
  public void enter(short[] row) {
    // kind holds frame, health, speed and points, in that order.
    short[] kind = GameWorld.stageTable[row[1]];
    // Frames below sheet 3's frame count come from sheet 3 and higher ones from sheet 4, with the
    // frame number unchanged.
    Enemy e = new Enemy(GameWorld.sprites[kind[0] < GameWorld.sprites[3].getFrameCount() ? 3 : 4], (byte)row[1], kind[0]);
    // Starts just above the area's top, fully out of view.
    e.setPosition(row[2], Camera.scrollY - e.height);
    e.health = kind[1];
    e.speed = kind[2];
    e.active = true;
    if(row[3] == -1)
      aimAtPlayer(e);
    else
      e.aimAngle = row[3];
    // The enemy shoots once after a further randomInt(10, 40) of scroll. At scroll 500 and a draw
    // of 25, delay is 475; near the bottom it is clamped to 0.
    e.delay = Math.max(Camera.scrollY - GameApp.randomInt(10, 40), 0);
    enemies.addElement(e);
    // the grid's last row is the stage's boss
    if(nextRow == grid.length) {
      boss = e;
      GameWorld.sounds[3].play(0);
    }
  }

  private Enemy shoot(Enemy from, SpriteSheet sheet, int frame, int speed, Vector shots) {
    Enemy shot = new Enemy(sheet, (byte)-1, frame);
    // Centres the shot on the shooter; type -1 indexes no stageTable row.
    shot.setPosition(from.getX() + (from.width - shot.width) / 2, from.getY() + (from.height - shot.height) / 2);
    shot.speed = speed;
    shot.active = true;
    shots.addElement(shot);
    return shot;
  }

  private void aimAtPlayer(Enemy e) {
    e.aimAt(player.getX() + player.width / 2, player.getY() + player.height / 2);
  }

  /**
   * Costs a life, vibrates, clears every enemy shot and puts the player back at the bottom centre;
   * enemies stay where they are.
   */
  private void hitPlayer() {
    lives--;
    MusicPlayer.vibrate(300);
    enemyShots.removeAllElements();
    resetPlayer();
  }

  public final void render(Graphics g) {
    GameApp.setClipToScreen(g);
    byte[] rows = GameWorld.patterns[stage == 1 ? 1 : 0];
    // Ground rows are 52 pixels tall and indexed by world row, so they move with the scroll. At
    // scroll 100, rows 1 to 4 are drawn, the first at offsetY - 48.
    for(int r = Camera.scrollY / 52; r * 52 < Camera.scrollY + 160; r++) {
      int y = GameWorld.offsetY + r * 52 - Camera.scrollY;
      // Stage 1 draws one column from patterns[1]. Later stages draw patterns[0] in the middle
      // with side tiles from tracks, and sides[3] puts an optional extra tile on the left or the
      // right.
      if(stage == 1) {
        GameWorld.sprites[6].drawFrame(g, rows[r % rows.length], GameWorld.offsetX - 8, y);
        continue;
      }
      byte[] sides = GameWorld.tracks[r % GameWorld.tracks.length];
      GameWorld.sprites[6].drawFrame(g, rows[r % rows.length], GameWorld.offsetX + 24, y);
      GameWorld.sprites[6].drawFrame(g, sides[0], GameWorld.offsetX - 28, y);
      GameWorld.sprites[6].drawFrame(g, sides[1], GameWorld.offsetX + 136, y);
      if(sides[2] != 0)
        GameWorld.sprites[6].drawFrame(g, sides[2], GameWorld.offsetX + (sides[3] == 0 ? -8 : 124), y);
    }
    drawAll(g, enemies);
    drawAll(g, enemyShots);
    drawAll(g, playerShots);
    player.draw(g);
    GameWorld.drawDigits(g, GameWorld.toDigits(score, 10), 148, 4);
    // One icon per life, 10 pixels apart.
    for(int i = 0; i < lives; i++)
      GameWorld.sprites[8].drawFrame(g, 1, GameWorld.offsetX + 4 + i * 10, GameWorld.offsetY + 4);
    GameWorld.drawFrame(g);
  }

  private static void drawAll(Graphics g, Vector sprites) {
    for(int i = 0; i < sprites.size(); i++)
      ((Enemy)sprites.elementAt(i)).draw(g);
  }

  public int stage;
  public int score;
  public int lives;
  /**
   * Game-action bits: bit n is action n.
   */
  public int held;
  public int tick;
  /**
   * Index of the next grid row to enter; it equals grid.length once the boss is in.
   */
  public int nextRow;
  public short[][] grid;
  public Enemy player;
  /**
   * The last row's enemy; null in each stage until that row enters.
   */
  public Enemy boss;
  public Vector enemies = new Vector();
  public Vector enemyShots = new Vector();
  public Vector playerShots = new Vector();
}
