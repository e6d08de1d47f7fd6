/*
 * Shows a loading splash with a progress bar 108 pixels long and pulsing rings, inside a 160x160
 * area centred on the screen. startLoad loads the splash sheet while a message covers the screen,
 * then resets the bar and shrinks maxProgress by the progress already counted. Each tick runs
 * advance, which raises progress and steps filled toward 108*progress/maxProgress with short
 * waits, also driving spin. drawSplash reads these fields to place the bar marker and to size and
 * fade the rings.
 */
import javax.microedition.lcdui.Graphics;

public final class SplashScreen {

  private void advance() {
    if(++progress > maxProgress)
      progress = maxProgress;
    // With maxProgress 10, the first step makes targetFill 108*1/10 = 10.
    targetFill = (108 * progress) / maxProgress;
    while(filled < targetFill) {
      if(++fillTicks > 500)
        fillTicks = 500;
      // filled rises one pixel only once 108*fillTicks/500 catches up, so about every 5 ticks; at
      // fillTicks 500 it jumps to the full 108.
      if((108 * fillTicks) / 500 >= filled)
        filled = fillTicks != 500 ? filled + 1 : 108;
      // spin advances every fourth tick and wraps at 50, and spinComplete marks the first wrap.
      if(fillTicks % 4 == 0 && ++spin == 50) {
        spin = 0;
        if(!spinComplete)
          spinComplete = true;
      }
      GameApp.waitNextFrame(10L);
    }
  }

  public final void drawSplash(Graphics g) {
    if(sprites != null) {
      // Once filling starts, only the area above the bar, y originY+84, is cleared.
      if(filled == 0) {
        GameApp.setClipToScreen(g);
        GameApp.setColor(g, 0);
        g.fillRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
      } else {
        GameApp.setClipToScreen(g);
        GameApp.setColor(g, 0);
        g.fillRect(0, 0, GameApp.screenWidth, originY + 84);
      }
      // up to three expanding rings per color, fading as they grow
      for(int i = 0; i < 4; i++) {
        // Colour and size both scale by spin/50; at spin 25 the first ring's red 14 becomes 7 and
        // its extra width is 26. Width is used for both arc dimensions, so each ring is a circle
        // centred on x originX+57.
        GameApp.setColorRGB(g, colors[i][0] - (spin * colors[i][0]) / 50, colors[i][1] - (spin * colors[i][1]) / 50, colors[i][2] - (spin * colors[i][2]) / 50);
        g.drawArc(originX + 54 - ((spin * arcWidths[i]) / 50) / 2, originY + 58 - (spin * arcHeights[i]) / 50, 6 + (spin * arcWidths[i]) / 50, 6 + (spin * arcWidths[i]) / 50, 0, 360);

        if(!spinComplete && spin <= 16)
          continue;
        // The second and third rings trail by 16 and 32 steps; before the first wrap they appear
        // only after spin passes 16 and 33, so they do not start mid-size.
        int j = (spin - 16 + 50) % 50;
        GameApp.setColorRGB(g, colors[i][0] - (j * colors[i][0]) / 50, colors[i][1] - (j * colors[i][1]) / 50, colors[i][2] - (j * colors[i][2]) / 50);
        g.drawArc(originX + 54 - ((j * arcWidths[i]) / 50) / 2, originY + 58 - (j * arcHeights[i]) / 50, 6 + (j * arcWidths[i]) / 50, 6 + (j * arcWidths[i]) / 50, 0, 360);

        if(!spinComplete && spin <= 33)
          continue;
        j = (j - 16 + 50) % 50;
        GameApp.setColorRGB(g, colors[i][0] - (j * colors[i][0]) / 50, colors[i][1] - (j * colors[i][1]) / 50, colors[i][2] - (j * colors[i][2]) / 50);
        g.drawArc(originX + 54 - ((j * arcWidths[i]) / 50) / 2, originY + 58 - (j * arcHeights[i]) / 50, 6 + (j * arcWidths[i]) / 50, 6 + (j * arcWidths[i]) / 50, 0, 360);
      }

      // The bar background frame 1 is drawn only while nothing is filled, and the 4x8 marker frame
      // 2 moves one pixel right per filled pixel.
      sprites.drawFrame(g, 0, originX + 24, originY + 60);
      if(filled == 0)
        sprites.drawFrame(g, 1, originX + 24, originY + 84);
      sprites.drawFrame(g, 2, originX + 24 + 2 + (filled - 1) * 1, originY + 84 + 1);
    }
    if(message != null) {
      GameApp.setClipToScreen(g);
      GameApp.setColor(g, 0);
      g.fillRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
      GameApp.setColor(g, 0xffffff);
      GameApp.drawText(g, message, (GameApp.screenWidth - GameApp.stringWidth(GameApp.getDefaultFont(), message)) / 2, (GameApp.screenHeight - GameApp.getDefaultFont().getHeight()) / 2);
    }
  }

  public final void tick() {
    advance();
  }

  public final void startLoad(String spriteResource, String loadMessage) {

    if(spriteResource != null) {
      message = loadMessage;
      GameApp.waitNextFrame(100L);
      try {
        // If loading fails, sprites stays null and drawSplash draws only the message overlay.
        sprites = SpriteSheet.load(spriteResource, layouts, null);
      } catch(Exception ex) {
      }
      message = null;
      filled = targetFill = 0;
      // With maxProgress 20 and progress 5, the remaining range becomes 15; if progress has
      // reached the maximum, the maximum stays.
      maxProgress = maxProgress <= progress ? maxProgress : maxProgress - progress;
      fillTicks = progress = 0;
    }
    GameApp.waitNextFrame(100L);
  }

  public SplashScreen(GameApp parent, int maxTicks) {
    filled = 0;
    this.parent = parent;
    maxProgress = maxTicks;
    // The parent's background colour is set to -1 while the splash is shown, so nothing is filled.
    this.parent.backgroundColor = -1;
    // originX and originY centre the 160x160 splash area on the screen.
    originX = (GameApp.screenWidth - 160) / 2;
    originY = (GameApp.screenHeight - 160) / 2;
  }

  public
      int progress;
  public
      int maxProgress;
  public
      int filled;
  public
      int spin;
  public
      int targetFill;
  public
  int fillTicks;
  public
      boolean spinComplete;
  public
  volatile String message;
  public
  volatile SpriteSheet sprites;
  public
      GameApp parent;
  public
      int originX;
  public
      int originY;

  private static final short colors[][] = {
      {
          14, 114, 211
      }, {
      18, 49, 87
  }, {
      18, 49, 87
  }, {
      32, 86, 153
  }
  };
  private static final byte arcWidths[] = {
      52, 56, 46, 54
  };
  private static final byte arcHeights[] = {
      44, 48, 43, 47
  };

  /**
   * Each row gives width, height, x and y, as SpriteSheet.load reads them.
   */
  public static final short layouts[][] = {
      {
          112, 24, 0, 0
      }, {
      112, 16, 0, 24
  }, {
      4, 8, 112, 0
  }
  };


}
