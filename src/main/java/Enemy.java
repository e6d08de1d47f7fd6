import javax.microedition.lcdui.Graphics;

// This class represents a sprite enemy object.
public final class Enemy extends AnimatedSprite {
    public int state;
    public boolean active;
    public int speed;
    public byte type;
    /**
     * Spawn coordinates use the same 8-bit fixed point as posX and posY.
     */
    private int spawnX;
    private int spawnY;
    private int offsetLeft;
    private int offsetTop;
    private int offsetRight;
    private int offsetBottom;
    public int aimAngle;
    public int group;
    public int health;
    public int stepCount;
    public boolean stunned;
    public int delay;
    public int phase;

    /**
     * New enemies start at x -100, the same parking spot setActive(false) uses.
     */
    public Enemy(SpriteSheet spriteSheet, byte enemyType, int frameIndex) {
        super(spriteSheet);
        type = enemyType;
        setIndex(frameIndex);
        setPosition(-100, 0);
    }

    // This method renders the enemy with its overlay effects.
    public final void draw(Graphics g) {
        // Draw only when a sprite sheet is set
        if (sprites != null) {
            sprites.drawFrame(g, getFrame(), GameWorld.offsetX + getX(), GameWorld.offsetY + getY() - Camera.scrollY);
            if (type == 7) {
                // type 7 in state 6 gets two overlay frames while delay has not passed the scroll value
                if (state != 6 || delay > Camera.scrollY) return;
                GameWorld.sprites[2].drawFrame(g, 11, GameWorld.offsetX + getX() - 3, GameWorld.offsetY + getY() - Camera.scrollY + 12);
                GameWorld.sprites[2].drawFrame(g, 10, GameWorld.offsetX + getX() + 2, GameWorld.offsetY + getY() - Camera.scrollY + 24);
            } else {
                // type 0 in state 19 or 20 gets an effect alternating frames 21 and 22
                if (type != 0 || state != 20 && state != 19) return;
                // The parity of Camera.scrollY picks the frame, so the effect alternates as the
                // scroll value changes; it sits 12 pixels above the sprite.
                GameWorld.sprites[5].drawFrame(g, Camera.scrollY % 2 == 0 ? 21 : 22, GameWorld.offsetX + getX(), GameWorld.offsetY + getY() - Camera.scrollY - 12);
            }
        }
    }

    // This method sets the world position of the enemy.
    public final void setPosition(int x, int y) {
        // Positions are stored as pixels shifted left by 8, leaving 8 fractional bits: x = 10
        // stores 2560.
        posX = x << 8;
        posY = y << 8;
    }

    // This method moves the enemy by relative coordinates.
    public final void moveBy(int relativeX, int relativeY) {
        posX += relativeX << 8;
        posY += relativeY << 8;
    }

    // This method returns the x coordinate
    public final int getX() {
        // The arithmetic shift rounds toward negative infinity, so posX -1 reads as -1 and -25600
        // as -100.
        return posX >> 8;
    }

    // This method returns the y coordinate
    public final int getY() {
        return posY >> 8;
    }

    // This method sets the hitbox offsets relative to the enemy.
    public final void setHitbox(int left, int top, int right, int bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    // This method checks collision with another enemy.
    public final boolean collidesWith(Enemy other) {

        // Bounds are inclusive pixels, hence the -1, and positive offsets enlarge the box. With x
        // 10, width 16 and no offsets the box spans 10..25, so a box starting at 26 does not
        // collide.
        int left = getX() - offsetLeft;         // this
        int right = getX() + width + offsetRight - 1;
        int top = getY() - offsetTop;
        int bottom = getY() + height + offsetBottom - 1;

        int otherLeft = other.getX() - other.offsetLeft;    // other
        int otherRight = other.getX() + other.width + other.offsetRight - 1;
        int otherTop = other.getY() - other.offsetTop;
        int otherBottom = other.getY() + other.height + other.offsetBottom - 1;
        return (otherLeft <= right) && (otherRight >= left) && (otherTop <= bottom) && (otherBottom >= top);
    }

    // This method activates or deactivates the enemy.
    public final void setActive(boolean activate) {
        active = activate;
        // move an inactive enemy off screen
        if (!active) setPosition(-100, 0);
    }

    // This method checks if the enemy is offscreen with margins.
    public final boolean isOffScreen(int widthMargin, int topMargin, int bottomMargin) {
        // Screen x is offsetX + getX(), as in draw. The sprite counts as visible while its full
        // width plus widthMargin overlaps the screen, and its scrolled y lies between -height -
        // topMargin and 160 + bottomMargin.
        if (getX() >= -GameWorld.offsetX - width - widthMargin &&
                getX() <= -GameWorld.offsetX + GameApp.getScreenWidth() + widthMargin &&
                getY() - Camera.scrollY >= -height - topMargin &&
                getY() - Camera.scrollY <= 160 + bottomMargin) {
            return false;   // in the visible boundary
        } else {
            return true;    // outside the visible boundary
        }
    }

    // This method spawns the enemy at a specific location.
    public final void spawn(int x, int y, int frameIndex, int group) {
        // Only the spawn point, frame and group change here; posX, posY and stepCount keep their
        // values until moveFromSpawn, placeAt or update sets them.
        spawnX = x << 8;    // spawn position
        spawnY = y << 8;
        setIndex(frameIndex);
        this.group = group;
        active = true;
    }

    // This method places the enemy relative to its spawn position.
    public final void moveFromSpawn(int relativeX, int relativeY) {
        posX = spawnX + (relativeX << 8);
        posY = spawnY + (relativeY << 8);
    }

    // This method sets the position directly at the spawn location.
    public final void placeAt(int x, int y) {
        spawnX = x << 8;
        spawnY = y << 8;
        // copy spawn to pos
        posX = spawnX;
        posY = spawnY;
        // Resetting stepCount restarts the type 0 path from this point.
        stepCount = 0;
    }

    // This method shifts the spawn position by relative coordinates.
    public final void shiftSpawn(int relativeX, int relativeY) {
        spawnX += relativeX << 8;
        spawnY += relativeY << 8;
    }

    // This method updates the enemy's movement.
    public final void update() {
        if (type == 0) {
            // type 0 moves from its spawn point, which itself drifts down one pixel per step
            stepCount++;
            spawnY += 256;  // y++
            // The offset is computed from stepCount rather than accumulated, so rounding does not
            // build up. With speed 2, stepCount 3 and a trig value of 100 it is 2 * 256 * 3 * 100
            // / 100 = 1536, i.e. 6 pixels.
            posX = spawnX + speed * 256 * stepCount * GameWorld.rotatedValue(aimAngle, 0) / 100;
            // Dividing by -100 flips the y component because screen y grows downward.
            posY = spawnY + speed * 256 * stepCount * GameWorld.rotatedValue(aimAngle, 1) / -100;
        } else {
            // Each step adds speed pixels scaled by the trig value over 100: speed 2 and a trig
            // value of 50 add 256, one pixel.
            posX += speed * 256 * GameWorld.rotatedValue(aimAngle, 0) / 100;     // posX + S * cos(degree)
            posY += speed * 256 * GameWorld.rotatedValue(aimAngle, 1) / -100;     // posY - S * sin(degree)
        }
    }

    // This method aims the enemy at a target.
    public final void aimAt(int targetX, int targetY) {
        aimAngle = computeAngle(targetX, targetY);
    }

    // This method calculates the angle to a target position.
    public final int computeAngle(int targetX, int targetY) {
        return searchAngle(targetX, targetY, 0);
    }

    // This method searches the half circle facing the target for an angle whose slope
    // matches the offset to the target within the given tolerance; the tolerance grows
    // on each retry and after three tries a coarse lookup is used instead.
    // The y axis points down, as on screen.
    private int searchAngle(int targetX, int targetY, int tolerance) {
        // tolerance is in pixels, one more each try, so recursion goes at most three levels deep
        // before the coarse lookup.
        if (tolerance == 3)   // tolerance exhausted
            return quadrantAngle(targetX, targetY);
        // Calculate center coordinates
        int dx = getX() + width / 2;    // center x
        int dy = getY() + height / 2;   // center y
        // A target in the same column would make calculated 0 for every angle, so the result is
        // fixed here.
        if (dx == targetX) {
            if (dy > targetY) return 90;    // target above
            else return 270;    // target below
        }

        int startAngle;
        // target to the right: search 271..449, else 91..269
        if (targetX - dx > 0)
            startAngle = 271;
        else startAngle = 91;

        // 179 angles are tried, 271..449 or 91..269, stopping short of 90 and 270. The modulo
        // wraps 360..449 to 0..89.
        for (int angle = startAngle; angle < startAngle + 179; ++angle) {
            int wrappedAngle = angle % 360;   // wrap to the 360 degree scale
            int calculated = (targetX - dx) * GameWorld.rotatedValue(wrappedAngle, 1) / GameWorld.rotatedValue(wrappedAngle, 0);
            // The first angle whose projected rise is within tolerance pixels of the actual rise
            // wins.
            if (calculated == (dy - targetY + tolerance) || calculated == (dy - targetY - tolerance))
                return angle % 360;
        }
        // search again with a wider tolerance
        return searchAngle(targetX, targetY, tolerance + 1);
    }

    // This method picks a coarse angle from the ratio of the offsets to the target.
    private int quadrantAngle(int targetX, int targetY) {
        // Here dx and dy are center minus target. So dx < -3 means the target is to the right and
        // dy < -3 means it is below; offsets of up to 3 pixels count as aligned.
        int dx = getX() + width / 2 - targetX;  // center as the measure criteria
        int dy = getY() + height / 2 - targetY;
        int angle = 0;
        if (dx < -3) {
            if (dy < -3) {
                // Both offsets are negative, so the ratio is positive: dx -10 and dy -20 give 50,
                // which selects 300.
                int comparedValue = dx * 100 / dy;
                if (comparedValue < 24) angle = 270;
                else if (comparedValue < 65) angle = 300;
                else if (comparedValue < 130) angle = 315;
                else if (comparedValue < 220) angle = 330;
                else angle = 0;
            }
            else {
                if (dy > 3) {
                    // The sign is flipped so the ratio stays positive, as in every branch.
                    int comparedValue = -dx * 100 / dy;
                    if (comparedValue < 20) angle = 90;
                    else if (comparedValue < 65) angle = 60;
                    else if (comparedValue < 130) angle = 45;
                    else if (comparedValue < 220) angle = 30;
                    else angle = 0;
                } else
                    angle = 0;
            }
        }
        else if (dx > 3) {
            if (dy < -3) {
                int comparedValue = -dx * 100 / dy;
                if (comparedValue < 20) angle = 270;
                else if (comparedValue < 65) angle = 240;
                else if (comparedValue < 130) angle = 225;
                else if (comparedValue < 220) angle = 210;
                else angle = 180;
            }
            else {
                if (dy > 3) {
                    int comparedValue = dx * 100 / dy;
                    if (comparedValue < 24) angle = 90;
                    else if (comparedValue < 65) angle = 120;
                    else if (comparedValue < 130) angle = 135;
                    else if (comparedValue < 220) angle = 150;
                    else angle = 180;
                } else
                    angle = 180;
            }
        }
        // horizontally close to the target: straight up or down
        else {
            // This test uses the sprite's top, not its center.
            if (getY() > targetY)
                return 90;
            else return 270;
        }
        return angle;
    }
}
