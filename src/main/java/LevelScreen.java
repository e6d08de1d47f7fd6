/*
 * Runs a menu whose layout depends on mode: 0 is the main menu with animated artwork, 2 uses a
 * panel, and 3 is a single music question. The constructor loads the sprites and picks the option
 * codes. getNextState loops frames, calling handleInput on key activity until loopDone is set,
 * then acts on the selected code: it returns a GameScreen or a new main menu, opens a sub-screen
 * through enterState and loops again, toggles a setting, or returns null. render draws only the
 * selected option, at cursorY.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends GameApp {

  public LevelScreen(int i) throws Exception {
    super();
    active = false;
    mode = i;
    selected = 0;
    GameWorld.loadSprite(14, null);
    GameWorld.loadSprite(11, null);
    GameWorld.loadSprite(1, null);
    cursorY = 112;
    // Other modes leave options unset, so optionCount below is taken only from modes 0, 2 and 3.
    if(mode == 0) {
      GameWorld.loadSprite(0, null);
      GameWorld.loadSprite(12, null);
      options = (new byte[] {
        0, 1, 2, 3, 9, 4, 5
      });
    } else
    if(mode == 2) {
      GameWorld.loadSprite(9, null);
      options = (new byte[] {
        7, 2, 3, 9, 8, 6
      });
      // The panel menu puts its option higher than the default 112.
      cursorY = 72;
    } else
    if(mode == 3)
      options = (new byte[] {
        3
      });
    optionCount = options.length;
  }

  public final void render(Graphics g) {
    if(!active)
      return;
    int headY = 0;
    GameWorld.sprites[11].drawFrame(g, 0, GameWorld.offsetX - 8, GameWorld.offsetY + 0);
    switch(mode) {
    case 3: // '\003'
      GameApp.setClipToScreen(g);
      // Both texts are centred in the 160-pixel area; the first ends one font height above y 88,
      // and the second starts at 88.
      GameWorld.drawOutlinedText(g, GameWorld.texts[12], GameWorld.offsetX + (160 - GameApp.stringWidth(GameApp.getDefaultFont(), GameWorld.texts[12])) / 2, GameWorld.offsetY + 88 - (GameApp.defaultFont.getHeight() + 0), 0x313156, 0x6cafff);
      GameWorld.drawOutlinedText(g, GameWorld.texts[13], GameWorld.offsetX + (160 - GameApp.stringWidth(GameApp.getDefaultFont(), GameWorld.texts[13])) / 2, GameWorld.offsetY + 88, 0x313156, 0x6cafff);
      break;

    case 2: // '\002'
      GameWorld.drawPanel(g, 0, tick, true, true, true, true);
      break;

    case 0: // '\0'
      for(int i = 0; i < 7; i++) {
        // offsets stagger the seven shapes: shape i plays frames j 0 to 12, starting when tick
        // reaches -offsets[i], and is skipped outside that range.
        int j = tick + LevelScreen.offsets[i];
        if(j < 0 || j >= 13)
          continue;
        // scale grows by 8 per frame and stops at 72 from j 10 onward; e.g. shape 1 (offset -7) at
        // tick 17 has j 10, scale 72 and colour frame 2, so it is drawn at x 152-72 = 80 and y
        // -16+72 = 56.
        scale = 8 * (j >= 10 ? 9 : j);
        shift = 0;
        switch(j) {
        case 8: // '\b'
        case 9: // '\t'
          colorIndex = 1;
          break;

        case 10: // '\n'
        case 11: // '\013'
        case 12: // '\f'
          // At j 11 the shape moves 2 right and 2 up, and at j 12 it moves 2 left and 2 down,
          // giving a shake after it lands.
          if(j != 10)
            shift = 2;
          colorIndex = 2;
          break;

        default:
          colorIndex = 0;
          break;
        }
        GameWorld.sprites[12].drawFrame(g, colorIndex, GameWorld.offsetX + LevelScreen.positions[i * 2] - scale + (j != 11 ? -shift : shift), GameWorld.offsetY + LevelScreen.positions[i * 2 + 1] + scale + (j != 11 ? shift : -shift));
      }

      // headY bobs the whole scene by 1 pixel on odd ticks.
      headY = (tick % 2) * 1;
      GameWorld.sprites[0].drawFrame(g, 0, GameWorld.offsetX - 8, (GameWorld.offsetY + -8) + headY);
      GameApp.setClipToScreen(g);
      for(int i = 0; i < 4; i++) {
        // Every fourth tick, the four points switch to the dark colour.
        GameApp.setColor(g, tick % 4 != 0 ? 0x3198a4 : 0x1b6067);
        g.fillRect(GameWorld.offsetX + LevelScreen.points[i * 2], (GameWorld.offsetY + LevelScreen.points[i * 2 + 1]) + headY, 2, 2);
        GameApp.setColor(g, tick % 4 != 0 ? 0x64ddea : 0x1b6067);
        // Equal endpoints make drawLine plot a single pixel.
        g.drawLine(GameWorld.offsetX + LevelScreen.points[i * 2], (GameWorld.offsetY + LevelScreen.points[i * 2 + 1]) + headY, GameWorld.offsetX + LevelScreen.points[i * 2], (GameWorld.offsetY + LevelScreen.points[i * 2 + 1]) + headY);
      }

      for(int i = 0; i < 5; i++) {
        for(int j = 0; j < 5; j++) {
          // In the 5x5 block at (49,92), the pixels off the centre cross and the pixels on the
          // cross flash in opposite phases every 4 ticks.
          if((i + j) % 2 == 1 && i != 2 && j != 2) {
            GameApp.setColor(g, tick % 8 < 4 ? 0x3198a4 : 0x64ddea);
            g.drawLine(GameWorld.offsetX + 49 + i, ((GameWorld.offsetY + 92) + j) - (-headY), GameWorld.offsetX + 49 + i, ((GameWorld.offsetY + 92) + j) - (-headY));
          }
          if((i + j) % 2 == 0 && (i == 2 || j == 2)) {
            GameApp.setColor(g, tick % 8 <= 3 ? 0x64ddea : 0x3198a4);
            g.drawLine(GameWorld.offsetX + 49 + i, ((GameWorld.offsetY + 92) + j) - (-headY), GameWorld.offsetX + 49 + i, ((GameWorld.offsetY + 92) + j) - (-headY));
          }
        }

      }

      GameApp.setColor(g, 0x11727d);
      g.drawLine(GameWorld.offsetX + 41, (GameWorld.offsetY + 55) - -headY, GameWorld.offsetX + 41, (GameWorld.offsetY + 77) + headY);
      for(int i = 0; i < 11; i++) {
        GameApp.setColor(g, 0x3198a4);
        // Each frame draws 11 streaks from x 41, 2 pixels apart, with random lengths and a random
        // number of dots spaced 2 pixels apart past the end.
        int j = GameApp.randomInt(5, 16);
        int k = GameApp.randomInt(0, 3);
        g.drawLine(GameWorld.offsetX + 41, ((GameWorld.offsetY + 55) + i * 2) - -headY, GameWorld.offsetX + 41 + j, ((GameWorld.offsetY + 55) + i * 2) - -headY);
        GameApp.setColor(g, 0x64ddea);
        for(int l = 0; l < k; l++)
          g.drawLine(GameWorld.offsetX + 41 + j + 2 * l, ((GameWorld.offsetY + 55) + i * 2) - -headY, GameWorld.offsetX + 41 + j + 2 * l, ((GameWorld.offsetY + 55) + i * 2) - -headY);

      }

      // Frame 12 of sheet 14 is drawn at y 144 in the main menu only.
      drawOption(g, 12, 32, 0x90 + headY);
      break;
    }
    // Only the currently selected option's frame is drawn, at cursorY; option values map to frames
    // in sheet 14, and option 3 picks its frame from the music flag or, in mode 3, from toggle.
    switch (options[selected]) {
      case 0:
        drawOption(g, 0, 48, cursorY + headY);
        break;
      case 1:
        drawOption(g, 1, 48, cursorY + headY);
        break;
      case 2:
        drawOption(g, 2, 48, cursorY + headY);
        break;
      case 3:
        if ((mode != 3 && GameWorld.musicOn) || (mode == 3 && toggle==0))
          drawOption(g, 3, 48, cursorY + headY);
        else
          drawOption(g, 4, 48, cursorY + headY);
        break;
      case 4:
        drawOption(g, 5, 48, cursorY + headY);
        break;
      case 5:
        drawOption(g, 6, 48, cursorY + headY);
        break;
      case 6:
        drawOption(g, 9, 48, cursorY + headY);
        break;
      case 7:
        drawOption(g, 7, 48, cursorY + headY);
        break;
      case 8:
        drawOption(g, 8, 48, cursorY + headY);
        break;
      case 9:
        if (GameWorld.sfxOn)
          drawOption(g, 10, 48, cursorY + headY);
        else
          drawOption(g, 11, 48, cursorY + headY);
        break;
    }
    GameWorld.drawFrame(g);
  }

  /**
   * Offsets are relative to GameWorld.offsetX and offsetY, like every other draw here.
   */
  private static void drawOption(Graphics g, int i, int j, int k) {
    GameWorld.sprites[14].drawFrame(g, i, GameWorld.offsetX + j, GameWorld.offsetY + k);
  }

  public final int getCurrentOption() {
    return options[selected];
  }

  private void handleInput() {
    if(GameApp.keyCode != -6) {
      switch(GameApp.gameAction) {
      case 1: // '\001'
      case 2: // '\002'
        // Adding optionCount before the remainder wraps 0 to the last option.
        selected = (--selected + optionCount) % optionCount;
        if(mode == 3)
          toggle = ++toggle % 2;
        break;

      case 5: // '\005'
      case 6: // '\006'
        selected = ++selected % optionCount;
        if(mode == 3)
          toggle = ++toggle % 2;
        break;

      case 8: // '\b'
        // Both this and the keyCode branch only end the inner loop; getNextState decides what the
        // choice does.
        loopDone = 1;
        break;
      }
    } else {
      loopDone = 1;
    }
    GameApp.clearKeys();
  }

  public final GameApp getNextState() throws Exception {
    super.setSoftkeys(GameWorld.texts[10], "");
    MusicPlayer.setMuted(!GameWorld.musicOn);
    active = true;
    GameApp.clearKeys();
    do {
      // The outer loop repeats after each sub-screen run by enterState, so the background is
      // reloaded and faded in again.
      GameWorld.loadSprite(11, null);
      GameWorld.fadeTo(true);
      // Returning after toggling sound effects does not replay the menu sound.
      if(mode == 0 && options[selected] != 9)
        GameWorld.sounds[0].play(0);
      loopDone = 0;
      while(loopDone != 1)  {
        tick = ++tick % 32;
        // tick wraps at 32, so the main menu vibrates once per 32 frames when tick reaches 10.
        GameApp.waitNextFrame(mode != 0? 200 : 100);
        if(mode == 0 && tick == 10)
          MusicPlayer.vibrate(600);
        if(GameApp.gameAction != 0 || GameApp.keyCode != 0)
          handleInput();
      }
      // Music and sound toggles outside mode 3 keep the menu on screen, so they skip the fade-out.
      if((options[selected] != 3 && options[selected] != 9) || mode == 3)
        GameWorld.fadeWithSound(false, mode != 3);
      switch(options[selected]) {
      case 0: // '\0'
        return new GameScreen();

      case 4: // '\004'
        GameApp.enterState(new TextScreen(1));
        break;

      case 2: // '\002'
        GameApp.enterState(new TextScreen(0));
        break;

      case 1: // '\001'
        GameApp.enterState(new HighScoreScreen(0));
        break;

      case 3: // '\003'
        // In mode 3, toggle 0 keeps the music on and only goes on to the main menu; toggle 1
        // switches it off and saves that.
        if(mode != 3 || toggle != 0) {
          // The argument passed depends only on whether this is the main menu.
          GameWorld.toggleMusic(mode != 0 ? -1 : 0);
          GameWorld.persistData(true);
        }
        if(mode == 3)
          return new LevelScreen(0);
        break;

      case 9: // '\t'
        // The vibrate setting follows the sound effects flag, and both are saved.
        GameWorld.sfxOn = !GameWorld.sfxOn;
        MusicPlayer.setVibrateEnabled(GameWorld.sfxOn);
        GameWorld.persistData(true);
        break;

      case 5: // '\005'
        GameApp.enterState(new TextScreen(2));
        // The text screen runs to completion before the page is opened and null is returned.
        GameApp.openBundlePage(1);
        return null;

      case 6: // '\006'
        return null;

      case 7: // '\007'
        return null;

      case 8: // '\b'
        return null;
      }
    } while(true);
  }


  private byte[] options;
  private int optionCount;
  private int selected;
  /**
   * This is set to 1 only by handleInput and reset to 0 before each inner loop.
   */
  private int loopDone;
  private int cursorY;
  private int tick;
  private int mode;
  private boolean active;
  private int colorIndex;
  private int scale;
  private int shift;
  /**
   * toggle is used only in mode 3, where it stands in for the selection.
   */
  private int toggle = 0;

  /**
   * These are the start ticks, negated, for the seven shapes in the main menu.
   */
  private static final byte offsets[] = {
      0, -7, -12, -12, -14, -17, -19
  };
  /**
   * These are the x,y start pairs, one per shape, from which scale moves each shape left and down.
   */
  private static final short positions[] = {
      0xa8, -24, 0x98, -16, 0x70, -48, 0x90, -40, 0xa8, -8,
      176, 16, 0x98, -40
  };
  /**
   * These are four x,y pixel positions for the flashing points.
   */
  private static final short points[] = {
      36, 52, 106, 52, 36, 80, 106, 80
  };
}
