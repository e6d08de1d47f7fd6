import java.util.Vector;

// This class represents a collision hitbox for objects.
public class Hitbox {
    /**
     * Fields are public and start at zero; the constructor never sets them.
     */
    public int posX;
    public int posY;
    public int width;
    public int height;

    // This method initializes an empty hitbox.
    public Hitbox() {
        // allocates a vector that is not kept
        new Vector();
    }
}
