/*
 * Hides the MIDlet at the main menu. Its music stops, and a DOWN pressed meanwhile moves nothing
 * until the MIDlet is back; then the menu takes it and sounds[0] plays again with loops at 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
    @Test
    public void whileTheDeviceHidesTheMidletTheLoopsWaitAndLoopingMusicStops() throws Exception {
        Device.startToMenu();
        assertSame(GameWorld.sounds[0], MusicPlayer.current);
        Device.pause();
        Device.await("music to stop", () -> MusicPlayer.current == null);
        Device.press("DOWN");
        Thread.sleep(500);
        assertEquals(0, Device.menuOption());
        Device.resume();
        Device.await("the menu to go on", () -> Device.menuOption() == 1);
        assertSame(GameWorld.sounds[0], MusicPlayer.current);
        assertEquals(0, MusicPlayer.current.loops);
    }
}
