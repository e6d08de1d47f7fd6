/*
 * Shows the five-entry high score table and lets the player type three letters for a new score.
 * getNextState loads the sprite sheets, calls setState(1), then insertScore, which places the
 * score in GameWorld.scores and GameWorld.records and switches to state 0 if it ranks. It then
 * loops one frame at a time: state 0 routes keys to handleKey for letter editing, and state 1
 * waits for an exit key. While entering is set, render slides rows in from the left, and rank
 * counts frames to time this.
 */
import javax.microedition.lcdui.Graphics;

public final class HighScoreScreen extends GameApp {

  public HighScoreScreen(int score) {
    ready = false;
    this.score = score;
    counter = 0;
  }

  /**
   * Each row sits at y 62+14*row, shifted by xOffset; any piece whose x would be 8 or less is
   * skipped, so a row sliding in from the left appears piece by piece.
   */
  private void drawRow(Graphics g, int rowIndex, int xOffset) {
    int x = xOffset + 48 - 24;
    if(x > 8)
      GameWorld.sprites[7].drawFrame(g, rowIndex + 1, GameWorld.offsetX + x, GameWorld.offsetY + 62 + 14 * rowIndex);

    for(int col = 0; col < 3; col++) {
      x = xOffset + 48 + 12 * col;
      if(x <= 8)
        continue;
      // the letter being edited blinks
      if(state != 0 || rowIndex != row || col != column || counter % 3 != 1)
        GameWorld.sprites[15].drawFrame(g, GameWorld.records[rowIndex][col], GameWorld.offsetX + x, GameWorld.offsetY + 62 + 14 * rowIndex);
    }

    // The row's first byte is used as the digit count and the digits follow it; they are drawn
    // right to left, the first at x 140 and the rest 8 pixels further left each.
    for(int col = 0; col < grid[rowIndex][0]; col++) {
      x = xOffset + 148 - 8 * (col + 1);
      if(x > 8)
        GameWorld.sprites[7].drawFrame(g, grid[rowIndex][col + 1], GameWorld.offsetX + x, GameWorld.offsetY + 62 + 14 * rowIndex + 2);
    }
  }

  public final void render(Graphics g) {
    if(!ready)
      return;
    GameWorld.sprites[11].drawFrame(g, 0, GameWorld.offsetX - 8, GameWorld.offsetY + 0);
    GameWorld.drawPanel(g, 2, 0, false, false, true, true);
    GameWorld.sprites[14].drawFrame(g, 1, GameWorld.offsetX + 48, GameWorld.offsetY + 16);
    GameWorld.sprites[15].drawFrame(g, 26, GameWorld.offsetX + 12, GameWorld.offsetY + 40);
    GameWorld.sprites[15].drawFrame(g, 27, GameWorld.offsetX + 52, GameWorld.offsetY + 40);
    GameWorld.sprites[15].drawFrame(g, 28, GameWorld.offsetX + 112, GameWorld.offsetY + 40);
    if(!GameWorld.isFading())
      for(int i = 0; i < 5; i++)
        if(!entering || i < rank) {
          int offset = 0;
          // The newest visible row takes deltas[0]; at rank 3, row 2 sits at -104 (hidden), row 1
          // at -40 and row 0 at -8, then 1 and -1, and once past the table the offset stays 0.
          if(entering && rank - i - 1 < HighScoreScreen.deltas.length)
            offset = HighScoreScreen.deltas[rank - i - 1];
          drawRow(g, i, offset);
        }
    GameWorld.drawFrame(g);
  }

  private void insertScore() {
    int candidateRow = 4; // index of lowest rank
    // The loop climbs while the new score beats the row above; with scores 500,400,300,200,100 and
    // score 350 it stops at row 1, so the increment gives slot 2, and a tie ranks below the
    // existing entry.
    do {
      row = candidateRow;
      if(row < 0)              // higher locations available?
        break;
      if(score <= GameWorld.scores[row]) // record is smaller?
        break;
      candidateRow = row - 1;  // try next position
    } while(true);

    row++;

    // A value of 5 means the score is no higher than the lowest entry.
    if(row == 5) // not in the table
      return;
    // shift rows
    for(int k = 4; k > row; k--) {

      // Copying from the bottom up reads each row before it is overwritten; the old row 4 entry is
      // lost.
      for(int i = 0; i < 3; i++)
        GameWorld.records[k][i] = GameWorld.records[k - 1][i];
      GameWorld.scores[k] = GameWorld.scores[k - 1];
    }
    // write letters
    for(int i = 0; i < 3; i++)
      GameWorld.records[row][i] = letters[i];

    GameWorld.scores[row] = score;
    // This puts the new row into letter editing, with its letters starting from the letters array.
    setState(0);
  }

  private void setState(int state) {
    // Data is persisted on every exit from state 0, including the first call, because state starts
    // at 0.
    if(this.state == 0)
      GameWorld.persistData(true);
    this.state = state;
    if(this.state == 0) {
      super.setSoftkeys(GameWorld.texts[11], "");
      entering = false;
    } else {
      super.setSoftkeys("",GameWorld.texts[8]);
      rank = 0;
      entering = true;
    }
  }

  private void handleKey() {
    if(GameApp.keyCode != -6) {
      switch(GameApp.gameAction) {
      case 1: // '\001'
        // Adding 26 before the remainder wraps 0 to 25, since -1 + 26 = 25.
        GameWorld.records[row][column] = (byte)((--GameWorld.records[row][column] + 26) % 26);
        break;

      case 2: // '\002'
        column -= column == 0 ? 0 : 1;
        break;

      case 5: // '\005'
        column += column == 2 ? 0 : 1;
        break;

      case 6: // '\006'
        // 25 becomes 26 % 26 = 0.
        GameWorld.records[row][column] = (byte)(++GameWorld.records[row][column] % 26);
        break;

      case 8: // '\b'
        setState(1);
        break;
      }
    } else {
      setState(1);
    }
    GameApp.clearKeys();
  }

  public final GameApp getNextState() throws Exception {
    GameWorld.loadSprite(11, null);
    GameWorld.loadSprite(14, null);
    GameWorld.loadSprite(7, null);
    GameWorld.loadSprite(15, null);
    GameWorld.loadSprite(9, null);
    ready = true;
    counter = 0;
    setState(1);
    // setState(1) runs first so that insertScore's setState(0) leaves editing on; grid is built
    // afterwards so the digits include the new score.
    insertScore();
    grid = new byte[5][6];
    for(int i = 0; i < 5; i++)
      grid[i] = GameWorld.toDigits(GameWorld.scores[i], 6);
    GameApp.clearKeys();
    GameWorld.fadeTo(true);
    // Sound 1 plays when a score was passed in, and sound 0 plays when only viewing.
    GameWorld.sounds[score != 0 ? 1 : 0].play(0);
    do {
      // Exit is checked only in state 1, so the table cannot be left while letters are being
      // edited.
      if(state == 0)
        handleKey();
      else
      if(GameApp.keyCode == -7 || GameApp.gameAction == 8) {
        GameWorld.fadeTo(false);
        return null;
      }
      GameApp.waitNextFrame(entering ? 100 : 200);
      counter = ++counter % 20;
      // Ending at rank 5 + 5 = 10 lets the last row run through all of its offsets.
      if(entering && ++rank == 5 + HighScoreScreen.deltas.length)
        entering = false;
    } while(true);
  }

  private byte letters[] = {
      0, 0, 0
  };
  private int score;
  private int row;
  private int rank;
  private int column;
  private int state;
  private int counter;
  private boolean entering;
  private boolean ready;
  private byte grid[][];
  private static final short deltas[] = {
      -104, -40, -8, 1, -1
  };

}
