/*
 * Loads all shared game resources behind a splash screen, hands control to a LevelScreen, and then
 * serves as a static toolbox for other screens. getNextState centres a 160x160 play area, opens
 * the save store, and loads music, sixteen sprite sheets and strings. It then restores saved
 * settings and scores and picks the first screen from the music flag. The static fields it fills
 * (sprites, sounds, texts, offsets) are read by every drawing helper here, so those helpers must
 * only run after loading finishes. drawFrame draws the screen borders and a stepped bar fade, and
 * loadLevelTable rebuilds per-level random tables and reads the rotation lookup and level grids
 * from the level resource.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class GameWorld extends GameApp
{
  /**
   * Top-left corner of the 160x160 play area, centred on the screen; every drawing helper adds
   * these to its coordinates.
   */
  public static int offsetX, offsetY;

  public static SpriteSheet[] sprites;
  public static String[] spriteKeys = new String[] {"tmc", "tmf", "tgp", "tge", "tge2", "tgb", "tgm", "tgo", "tgl", "tpf", "tgw", "tmb", "tma", "tgs", "tmi", "tl"};
  public static boolean saveValid, musicOn, sfxOn;
  /**
   * Five high-score values, written and read by persistData interleaved with the matching rows of
   * records.
   */
  public static int[] scores = new int[5];
  /**
   * Three bytes per high-score entry, saved alongside scores; resetDefaults replaces both with
   * zeros and a falling 10000-to-2000 list.
   */
  public static byte[][] records = new byte[5][3];
  public static MusicPlayer[] sounds;
  public static String[] texts;
  private SplashScreen loader;
  /**
   * Fade state shared by startFade, drawFrame and fadeWithSound: fading stays true while bars are
   * still moving, and fadedOut remembers the last requested direction.
   */
  public static boolean fading, fadedOut;
  public static int fadeStep = 0;
  /**
   * Eight-step animation cycle for drawPanel; its values 0 to 4 become frames 4 to 8 of sprite
   * sheet 9.
   */
  public static byte[] frameSequence = new byte[] {0, 1, 0, 1, 2, 3, 4, 4};
  /**
   * One rectangle list per spriteKeys entry, both indexed by loadSprite, so the two arrays must
   * keep the same order and a length of 16.
   */
  public static final short[][][] spriteRects = new short[][][] {
    {{176, 168, 0, 0}},
    {{176, 16, 0, 0}, {176, 16, 0, 16}, {152, 16, 0, 32}, {48, 16, 152, 32}, {8, 8, 176, 0}, {8, 8, 184, 0}, {8, 8, 192, 0}, {8, 8, 176, 8}, {8, 8, 184, 8}, {8, 8, 192, 8}, {8, 8, 176, 16}, {8, 8, 184, 16}, {8, 8, 192, 16}, {8, 8, 176, 24}, {8, 8, 184, 24}, {8, 8, 192, 24}},
    {{20, 27, 0, 0}, {19, 27, 20, 0}, {16, 26, 40, 0}, {19, 27, 56, 0}, {16, 26, 76, 0}, {8, 12, 100, 0}, {7, 13, 100, 12}, {16, 12, 0, 28}, {16, 12, 16, 28}, {15, 14, 124, 16}, {3, 10, 84, 28}, {12, 12, 72, 28}, {7, 26, 92, 0}, {12, 12, 32, 28}, {12, 12, 44, 28}, {13, 15, 124, 0}, {8, 12, 56, 28}, {8, 12, 64, 28}, {7, 6, 88, 32}, {7, 7, 96, 32}, {7, 7, 104, 32}, {5, 8, 112, 32}, {7, 7, 120, 32}, {7, 6, 128, 32}, {16, 16, 108, 0}, {16, 16, 108, 16}, {8, 12, 140, 0}},
    {{16, 16, 96, 0}, {32, 16, 64, 0}, {16, 16, 64, 16}, {16, 16, 80, 16}, {16, 16, 96, 16}, {16, 24, 56, 32}, {16, 24, 72, 32}, {16, 16, 88, 48}, {16, 16, 88, 32}, {64, 32, 0, 0}, {56, 32, 0, 32}},
    {{8, 32, 128, 0}, {8, 24, 128, 32}, {8, 36, 104, 48}, {8, 36, 88, 48}, {8, 36, 96, 48}, {8, 36, 112, 48}, {8, 24, 136, 32}, {8, 32, 136, 0}, {12, 20, 120, 56}, {8, 12, 88, 84}, {8, 12, 96, 84}, {8, 12, 112, 84}, {8, 12, 104, 84}, {12, 20, 120, 76}, {8, 8, 120, 48}, {128, 48, 0, 0}, {88, 48, 0, 48}},
    {{8, 56, 0, 0}, {8, 8, 8, 8}, {8, 8, 8, 0}, {16, 16, 16, 0}, {16, 16, 32, 0}, {16, 16, 8, 16}, {8, 8, 48, 0}, {8, 8, 48, 8}, {8, 8, 48, 16}, {8, 8, 48, 24}, {4, 8, 24, 16}, {5, 5, 32, 16}, {3, 8, 28, 16}, {5, 5, 40, 16}, {8, 8, 24, 24}, {5, 5, 32, 24}, {5, 5, 40, 24}, {16, 24, 8, 32}, {32, 24, 24, 32}, {4, 20, 56, 0}, {4, 12, 56, 20}, {4, 12, 56, 32}, {4, 12, 56, 44}},
    {{176, 52, 0, 0}, {176, 52, 0, 52}, {176, 52, 0, 104}, {112, 52, 0, 156}, {112, 52, 0, 208}, {112, 52, 0, 260}, {52, 52, 112, 156}, {52, 52, 112, 208}, {52, 52, 112, 260}, {52, 52, 164, 156}, {52, 52, 164, 208}, {52, 52, 164, 260}, {44, 52, 176, 0}, {44, 52, 176, 52}, {44, 52, 176, 104}},
    {{8, 8, 72, 16}, {8, 8, 0, 16}, {8, 8, 8, 16}, {8, 8, 16, 16}, {8, 8, 24, 16}, {8, 8, 32, 16}, {8, 8, 40, 16}, {8, 8, 48, 16}, {8, 8, 56, 16}, {8, 8, 64, 16}, {16, 16, 0, 0}, {16, 16, 32, 0}, {16, 16, 64, 0}, {16, 16, 80, 0}, {16, 16, 48, 0}, {16, 16, 16, 0}, {16, 16, 96, 0}, {16, 16, 112, 0}, {8, 8, 80, 16}, {8, 8, 88, 16}, {16, 8, 96, 16}},
    {{48, 56, 0, 0}, {8, 8, 0, 56}, {8, 8, 8, 56}, {8, 8, 16, 56}, {16, 8, 24, 56}, {8, 8, 40, 56}},
    {{40, 160, 0, 0}, {40, 160, 40, 0}, {80, 40, 0, 160}, {72, 40, 0, 200}, {8, 8, 72, 200}, {8, 8, 72, 208}, {8, 8, 72, 216}, {8, 8, 72, 224}, {8, 8, 72, 232}},
    {{120, 16, 0, 0}, {80, 16, 0, 16}, {120, 16, 0, 32}, {120, 16, 0, 48}, {80, 16, 0, 64}, {120, 16, 0, 80}, {16, 16, 80, 16}, {16, 16, 96, 16}, {16, 16, 80, 64}, {16, 16, 96, 64}},
    {{176, 160, 0, 0}},
    {{32, 32, 0, 0}, {40, 40, 0, 32}, {40, 40, 0, 72}},
    {{12, 12, 24, 112}, {24, 12, 0, 100}, {12, 12, 24, 100}, {12, 12, 0, 112}, {12, 12, 12, 112}, {12, 16, 64, 100}, {12, 20, 52, 100}, {12, 12, 24, 112}, {12, 12, 24, 112}, {48, 20, 44, 36}, {44, 24, 0, 36}, {92, 36, 0, 0}, {72, 40, 0, 60}, {16, 20, 36, 100}, {8, 20, 76, 100}, {8, 32, 72, 60}, {8, 28, 80, 60}},
    {{64, 16, 0, 0}, {64, 16, 0, 16}, {64, 16, 0, 32}, {64, 16, 0, 48}, {64, 16, 0, 64}, {64, 16, 64, 0}, {64, 16, 64, 16}, {64, 16, 64, 32}, {64, 16, 64, 48}, {64, 16, 64, 64}, {64, 16, 0, 80}, {64, 16, 64, 80}, {96, 16, 0, 96}},
    {{12, 12, 0, 0}, {12, 12, 12, 0}, {12, 12, 24, 0}, {12, 12, 36, 0}, {12, 12, 48, 0}, {12, 12, 60, 0}, {12, 12, 72, 0}, {12, 12, 84, 0}, {12, 12, 96, 0}, {12, 12, 0, 12}, {12, 12, 12, 12}, {12, 12, 24, 12}, {12, 12, 36, 12}, {12, 12, 48, 12}, {12, 12, 60, 12}, {12, 12, 72, 12}, {12, 12, 84, 12}, {12, 12, 96, 12}, {12, 12, 0, 24}, {12, 12, 12, 24}, {12, 12, 24, 24}, {12, 12, 36, 24}, {12, 12, 48, 24}, {12, 12, 60, 24}, {12, 12, 72, 24}, {12, 12, 84, 24}, {32, 16, 0, 36}, {32, 16, 32, 36}, {32, 16, 64, 36}}
  };
  public static short[][] stageTable = new short[][] {{0, 0, 0}, {1, 500, 2, 50}, {1, 500, 2, 50}, {1, 500, 2, 50}, {2, 100, 4, 10}, {2, 100, 4, 10}, {2, 100, 4, 10}, {2, 100, 4, 10}, {3, 100, 2, 10}, {3, 100, 2, 10}, {3, 100, 2, 10}, {4, 100, 3, 10}, {4, 100, 3, 10}, {4, 100, 3, 10}, {4, 100, 3, 10}, {5, 200, 3, 20}, {5, 200, 3, 20}, {6, 100, 3, 10}, {6, 100, 3, 10}, {6, 100, 3, 10}, {0, 300, 0, 30}, {0, 300, 0, 30}, {9, 15000, 3, 3000}, {10, 20000, 3, 4000}, {15, 20000, 2, 6000}, {16, 25000, 2, 8000}};
  /**
   * Per-level random data rebuilt by initTables and released together with patterns and
   * lookupTable.
   */
  public static byte[][] tracks;
  public static byte[][] patterns;
  /**
   * Ninety rows of two components covering angles 0 to 89, read from the level resource and
   * extended to a full turn by rotatedValue.
   */
  public static byte[][] lookupTable = null;

  public final void render(final Graphics g)   {
    if (loader != null)    {
      loader.drawSplash(g);
    }
  }

  public final GameApp getNextState() throws Exception   {
    // Centres the 160x160 area; a 176x208 screen, for example, gives offsetX 8 and offsetY 24,
    // leaving room for the 8-pixel sides and 16-pixel top and bottom bars that drawFrame draws.
    offsetX = (screenWidth - 160) / 2; offsetY = (screenHeight - 160) / 2;
    backgroundColor = 0xffffff;
    loader = new SplashScreen(this, 18);
    SaveStore.openStore(150);

		loader.startLoad("lg", "遊戲初始化...");
    // Stops before any further loading when the device check fails, returning null instead of a
    // next state.
    if (!isSupported()) return null;
		sounds = SaveStore.loadMusicList("mid", loader);

    sprites = new SpriteSheet[spriteKeys.length];
    // Sheets load one at a time through loadSprite, which throws after repeated failures.
    for (int i = 0; i < spriteKeys.length; i += 1) loadSprite(i, loader);
    texts = SaveStore.readStringArray("str", loader);

    // The splash is dropped before the next state is returned, so render draws nothing from here
    // on.
    loader = null;
    // Settings must be read before the vibrate flag and the first-screen choice below, since both
    // depend on them.
    persistData(false);
    MusicPlayer.setVibrateEnabled(sfxOn);
    // The saved music flag selects the first LevelScreen: 3 when music is on, 0 when it is off.
    if (musicOn)    {
      return new LevelScreen(3);
    }   else    {
      return new LevelScreen(0);
    }
  }

  /**
   * Fallback used when the save cannot be read or its validity flag is false.
   */
  private static void resetDefaults()   {
    saveValid = true;
		records = new byte[][] {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
		scores = new int[] {10000, 8000, 6000, 4000, 2000};
    musicOn = sfxOn = true;
  }

  /**
   * Record 0 holds a validity flag, five groups of three bytes plus an int, then the music and
   * effects flags, for 1 + 5 × 7 + 2 = 38 bytes. Reading and writing must keep exactly this order.
   */
  public static void persistData(boolean write)   {
    if (!write)    {
      DataInputStream is = null;
      try      {
        is = SaveStore.openReader(0);
        saveValid = is.readBoolean();
        for (int i = 0; i < 5; i++)        {
          for (int j = 0; j < 3; j++)          {
            records[i][j] = is.readByte();
          }
          scores[i] = is.readInt();
        }
        musicOn = is.readBoolean();
        sfxOn = is.readBoolean();
        // A record whose first flag is false is still read in full, but all of its values are then
        // replaced by defaults.
        if (!saveValid)        {
          resetDefaults();
        }
      }      catch (Exception e)      {
        // Any read failure, such as a missing or short record, falls back to defaults instead of
        // propagating.
        resetDefaults();
      }      finally      {
        try        {
          is.close();
        }        catch (Exception e)        {
        }
      }
    }    else    {
      DataOutputStream os = null;
      try      {
        os = SaveStore.openWriter(0);
        // Always writes true, so a saved record reads back as valid.
        os.writeBoolean(true);
        for (int i = 0; i < 5; i++)        {
          for (int j = 0; j < 3; j++)          {
            os.writeByte(records[i][j]);
          }
          os.writeInt(scores[i]);
        }
        os.writeBoolean(musicOn);
        os.writeBoolean(sfxOn);
      }      catch (Exception e)      {
        // Write failures are shown as a message from the string table rather than thrown, so texts
        // must already be loaded.
        showMessage(texts[7]);
      }      finally      {
        try        {
          os.close();
        }        catch (Exception e)        {
        }
      }
    }
  }

  /**
   * Flips the music flag and sets the player's mute to match; an index of -1 plays nothing, and
   * any other index plays that entry of sounds.
   */
  public static final void toggleMusic(final int index)   {
    musicOn = !musicOn;
    MusicPlayer.setMuted(!musicOn);
    if (index != -1)    {
      sounds[index].play(0);
    }
  }

  /**
   * Makes up to three attempts and runs garbage collection before each one. Throwable is caught,
   * so an out-of-memory error just leads to the next attempt, and the loop stops as soon as the
   * slot is filled. After three failures it throws, naming the sheet, so the caller's loop ends
   * with its message.
   */
  public static void loadSprite(final int index, final SplashScreen loader) throws Exception   {
    for (int i = 0; i < 3; i += 1)    {
      System.gc();
      if (sprites[index] != null)  break;
      try      {
        sprites[index] = SpriteSheet.load(spriteKeys[index], spriteRects[index], loader);
      }      catch (Throwable t) {}
    }
    if (sprites[index] == null) throw new Exception(spriteKeys[index]);
  }

  /**
   * Paints black over everything outside a 176-pixel-wide band starting at offsetX - 8 and a
   * vertical band from offsetY - 16 to offsetY + 176, then draws the top and bottom bars from
   * sheet 1.
   */
  public static void drawFrame(final Graphics g)   {
    setClipToScreen(g);
    setColor(g, 0);
    g.fillRect(0, 0, screenWidth, offsetY - 16);
    g.fillRect(0, offsetY + 160 + 16, screenWidth, offsetY - 16);
    g.fillRect(0, 0, offsetX - 8, screenHeight);
    g.fillRect(offsetX - 8 + 176, 0, offsetX - 8, screenHeight);
    sprites[1].drawFrame(g, 0, offsetX - 8, offsetY - 16);
    sprites[1].drawFrame(g, 1, offsetX - 8, offsetY + 160);
    // During a fade, extra copies of both bars are stacked 8 pixels apart toward the middle. With
    // fadeStep at 3, 6, 9 and 12, fading out gives 9, 6, 3 and 0 copies, and fading in gives 2, 5,
    // 8 and then 11.
    if (fading)    {
      fadeStep += 3;
      // fadeStep starts at 0 and rises in steps of 3, so it lands exactly on 12 and the fade ends
      // on the fourth call.
      if (fadeStep == 12) fading = false;
      for (int i = 0, n = fadedOut ? 12 - fadeStep : (fadeStep < 12 ? fadeStep - 1 : 11); i < n; i++)      {
        sprites[1].drawFrame(g, 0, offsetX - 8, offsetY - 16 + i * 8);
        sprites[1].drawFrame(g, 1, offsetX - 8, offsetY + 160 - i * 8);
      }
    }
  }

  private static void startFade(boolean out) {
    fadedOut = out;
    fading = true;
    fadeStep = 0;
  }

  public static boolean isFading() {
    return fading;
  }

	public static final void fadeTo(boolean out) {
	  fadeWithSound(out, true);
	}

	/**
	 * Does nothing when the requested direction matches the current one. Otherwise it waits until
	 * drawFrame clears the fading flag, so drawing must keep running during the wait. When out is
	 * false it may play sounds[5] and then pauses for 400 ms.
	 */
	public static final void fadeWithSound(boolean out, boolean paused) {
	  if (out != fadedOut) {
      startFade(out);
      while (isFading()) waitNextFrame(50);
      if (!out) {
        if (paused) sounds[5].play(1);
        sleep(400);
      }
	  }
	}

  /**
   * Positions depend on type. Type 0 puts the back pieces at y 68 and the animated pieces at x 13
   * and 139 on y 77. Other types use y 12 for the back pieces and x 151 at y 4 and 148 for the
   * animated ones. Type 3 stops after the sides.
   */
  public static final void drawPanel(final Graphics g, final int type, final int frame, final boolean front, final boolean middle, final boolean back, final boolean drawSides)   {
    if (drawSides)    {
      sprites[9].drawFrame(g, 0, offsetX - 8, offsetY + 0);
      sprites[9].drawFrame(g, 1, offsetX + 128, offsetY + 0);
    }
    if (type == 3) return;
    if (back)    {
      sprites[9].drawFrame(g, 2, offsetX + 5, offsetY + (type != 0 ? 12 : 68));
      sprites[9].drawFrame(g, 3, offsetX + 85, offsetY + (type != 0 ? 12 : 68));
    }
    if (front)    {
      // frame wraps over the eight-entry cycle: frame 10 gives 10 % 8 = 2, frameSequence[2] = 0,
      // so sheet frame 4.
      sprites[9].drawFrame(g, 4 + frameSequence[frame % frameSequence.length], offsetX + (type != 0 ? 151 : 13), offsetY + (type != 0 ? 4 : 77));
    }
    if (middle)    {
      sprites[9].drawFrame(g, 4 + frameSequence[frame % frameSequence.length], offsetX + (type != 0 ? 151 : 139), offsetY + (type != 0 ? 148 : 77));
    }
  }

  /**
   * Draws toDigits output right to left, with the least significant digit at centerX and each
   * further digit 8 pixels to the left; for 305 the digits 5, 0 and 3 land at centerX, centerX - 8
   * and centerX - 16.
   */
  public static final void drawDigits(final Graphics g, final byte[] digits, final int centerX, final int anchorY)   {
    for (int i = 0; i < digits[0]; i++)    {
      sprites[7].drawFrame(g, digits[i+1], offsetX + centerX - i * 8, offsetY + anchorY);
    }
  }

  // Element 0 holds the digit count, then the digits follow, least significant first
  public static final byte[] toDigits(int i, final int size)   {
    // size must be at least the digit count plus one, otherwise the write below runs off the
    // array; toDigits(305, 6) gives {3, 5, 0, 3, 0, 0}.
    final byte[] digits = new byte[size];
    int count = 0;
    // The do-while keeps zero as a single digit, giving {1, 0}.
    do    {
      count += 1;
      digits[count] = (byte)(i % 10);
    } while ((i /= 10) != 0);
    digits[0] = (byte)count;
    return digits;
  }

  public static void drawOutlinedText(final Graphics g, final String s, int x, int y, int outlineColor, int fillColor) {
    setColor(g, outlineColor);
    // Draws the eight neighbours of (x, y): i % 3 and i / 3 give offsets from -1 to 1, and i == 4
    // is the centre, which is left for the fill colour.
    for (int i = 0; i < 9; i++)    {
      if (i != 4) drawText(g, s, x - 1 + i % 3, y - 1 + i / 3);
    }
    for (int i = -1; i < 2; i++)    {
      for (int j = -1; j < 2; j++)      {
        if (i != 0 || j != 0) drawText(g, s, x + i, y + i);
      }
    }
    setColor(g, fillColor);
    drawText(g, s, x, y);
  }

  /**
   * Repeats the draw until the result differs from exclude, so neighbouring pattern entries never
   * match; high draws from the range starting at 0, and low from the one starting at 3.
   */
  private static byte randomSymbol(final byte exclude, final boolean high)  {
    byte sym;
    do {
      sym = (byte)randomInt(high ? 0 : 3, high ? 3 : 6);
    } while (sym == exclude);
    return sym;
  }

  private static void initTables()  {
    tracks = new byte[24][4];
    patterns = new byte[][] {new byte[48], new byte[14]};
    for (int i = 0; i < 24; i++) {
      tracks[i][0] = (byte)randomInt(6, 9);
      tracks[i][1] = (byte)randomInt(9, 12);
      // Only every third track row (0, 3, 6, …) gets random values in columns 2 and 3; the other
      // rows keep 0 in both.
      if (i % 3 == 0) {
        tracks[i][2] = (byte)randomInt(12, 14);
        tracks[i][3] = (byte)randomInt(0, 2);
      } else {
        tracks[i][2] = 0;
      }
    }
    for (int i = 0; i < 48; i++) {
      // Each entry excludes the one before it; the first entry excludes 3 here and 0 in the
      // high-range pattern below.
      patterns[0][i] = randomSymbol(i == 0 ? 3 : patterns[0][i - 1], false);
    }
    for (int i = 0; i < 14; i++) {
      patterns[1][i] = randomSymbol(i == 0 ? 0 : patterns[1][i - 1], true);
    }
  }

  public static final void releaseTables() throws Exception   {
    tracks = null;
    patterns = null;
    lookupTable = null;
  }

  // The table covers one quadrant; the other quadrants are derived by swapping and negating components
  public static final int rotatedValue(int angle, final int component)  {
    if (angle < 90) {
      return lookupTable[angle][component];
    } else if (angle < 180) {
      if (component == 0) return -lookupTable[angle - 90][1];
      else return lookupTable[angle - 90][0];
    } else if (angle < 270) {
      return -lookupTable[angle - 180][component];
    } else {
      if (component == 0) return lookupTable[angle - 270][1];
      else return -lookupTable[angle - 270][0];
    }
  }

  /**
   * Rebuilds the random tables on every call, then reads the level resource: 90 × 2 lookup bytes,
   * then up to two grids, each prefixed by row and column counts as shorts. Stage 1 returns the
   * first grid, and any other stage reads past it and returns the second.
   */
  public static final short[][] loadLevelTable(int stage) throws Exception   {
    releaseTables();
    initTables();
    short[][] table = null;
    DataInputStream is = SaveStore.openResource("lv");
    // releaseTables has just cleared lookupTable, so this branch always runs and the stream always
    // passes the 180 lookup bytes before reaching the grids.
    if (lookupTable == null) {
      lookupTable = new byte[90][2];
      for (int i = 0; i < lookupTable.length; i += 1) {
        for (int j = 0; j < lookupTable[0].length; j += 1) {
          lookupTable[i][j] = is.readByte();
        }
      }
    }
    for (int i = 0; i < 2; i++) {
      // Java evaluates the dimensions left to right, so the first short read is the row count and
      // the second is the column count.
      table = new short[is.readShort()][is.readShort()];
      for (int j = 0; j < table.length; j += 1) {
        for (int k = 0; k < table[0].length; k += 1) {
          table[j][k] = is.readShort();
        }
      }
      if (stage == 1) break;
    }
    try {
      is.close();
    } catch (Exception e) {}
    return table;
  }
}
