/*
 * Holds one image plus a rectangle per frame, stored in parallel arrays indexed by frame number.
 * load reads the image through SaveStore, copies each frameData row into the arrays, and calls
 * tick on an optional splash screen so its bar advances. drawFrame copies one rectangle to the
 * given top-left point. The frame count is the length of widths.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {

  public final int getWidth(int i) {
    return widths[i];
  }

  public final int getHeight(int i) {
    return heights[i];
  }

  public final int getFrameCount() {
    return widths.length;
  }

  public final void drawFrame(Graphics g, int frameIndex, int x, int y) {
    // x and y give the frame's top-left corner, drawn without rotation or mirroring.
    g.drawRegion(image, xs[frameIndex], ys[frameIndex], widths[frameIndex], heights[frameIndex], Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
  }

  // each frame row holds width, height, x, y
  public static SpriteSheet load(String filename, short frameData[][], SplashScreen screen) throws IOException {
    SpriteSheet sheet = new SpriteSheet();
    sheet.image = SaveStore.loadImage(filename);
    sheet.xs = new int[frameData.length];
    sheet.ys = new int[frameData.length];
    sheet.widths = new int[frameData.length];
    sheet.heights = new int[frameData.length];
    for(int i = 0; i < frameData.length; i++) {
      sheet.xs[i] = frameData[i][2];
      sheet.ys[i] = frameData[i][3];
      sheet.widths[i] = frameData[i][0];
      sheet.heights[i] = frameData[i][1];
    }
    if (screen != null) {
      // Each sheet loaded this way counts as one progress step.
      screen.tick();
    }
    return sheet;
  }

  private SpriteSheet() {
  }

  public Image image;
  public int xs[];
  public int ys[];
  public int widths[];
  public int heights[];
}
