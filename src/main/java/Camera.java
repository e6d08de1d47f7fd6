// The world y of the play area's top, which GameScreen lowers by one each frame.
public final class Camera {
    public static int scrollY;
}
