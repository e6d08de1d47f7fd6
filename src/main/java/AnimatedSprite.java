/**
 * Sizes the inherited width and height from a sprite sheet frame. setSprites stores the sheet; if
 * it is non-null, it resets frames to every frame in order and selects position 0, and a null
 * sheet clears frames. setIndex stores the position, then calls showFrame, which copies that
 * frame's size. getFrame maps index through frames.
 */
public class AnimatedSprite extends Hitbox {

  public final void setSprites(SpriteSheet spriteSheet) {
    sprites = spriteSheet;
    if(spriteSheet != null) {
      setFrames(null);
      setIndex(0);
    } else {
      frames = null;
    }
  }

  // null selects every frame of the sheet in order
  public final void setFrames(int[] frames) {
    if(frames == null) {
      this.frames = null;
      if(sprites != null) {
        this.frames = new int[sprites.getFrameCount()];
        for(int i = 0; i < this.frames.length; i++)
          this.frames[i] = i;

      }
    } else {
      this.frames = frames;
    }
  }

  public final int getFrame() {
    return frames[index];
  }

  public final void showFrame(int frameIndex) {
    width = sprites.getWidth(frames[frameIndex]);
    height = sprites.getHeight(frames[frameIndex]);
  }

  public final void setIndex(int index) {
    this.index = index;
    showFrame(index);
  }

  public AnimatedSprite(SpriteSheet sprites) {
    setSprites(sprites);
  }

  public SpriteSheet sprites;
  public int index;
  public int frames[];
}
