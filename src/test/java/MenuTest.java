/*
 * Drives the main menu. Its seven options come in the order 0, 1, 2, 3, 9, 4, 5 and wrap both
 * ways. Options 1, 2 and 4 open screens that return to the same option when closed, and options 3
 * and 9 flip saved switches.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Each test starts and ends at the main menu.
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Device.startToMenu();
    }

    private static void select(int option) throws Exception {
        // Seven DOWN presses go once round the whole menu.
        for (int i = 0; i < 7 && Device.menuOption() != option; i++)
            Device.key("DOWN");
        assertEquals(option, Device.menuOption());
    }

    @Test
    public void upAndDownMoveThroughTheSevenOptionsAndFireOrTheLeftSoftKeyOpensOne() throws Exception {
        select(0);
        int[] order = {0, 1, 2, 3, 9, 4, 5};
        for (int i = 1; i <= 7; i++) {
            Device.key("DOWN");
            // i % 7 makes the seventh press check the wrap back to 0.
            assertEquals(order[i % 7], Device.menuOption());
        }
        // UP from 0 wraps to the last option, 5.
        Device.key("UP");
        assertEquals(5, Device.menuOption());
        select(1);
        Device.key("SELECT");
        Device.screen(HighScoreScreen.class);
        Device.press("SOFT2");
        Device.menu(1);
        select(2);
        // SOFT1 opens the selected option just as SELECT does.
        Device.key("SOFT1");
        Device.screen(TextScreen.class);
        Device.key("SOFT2");
        Device.menu(2);
    }

    @Test
    public void highScoresShowTheSavedRowsAndBackOrFireReturns() throws Exception {
        int[] saved = GameWorld.scores.clone();
        select(1);
        Device.key("SELECT");
        Device.screen(HighScoreScreen.class);
        Device.press("SELECT");
        Device.menu(1);
        Device.key("SELECT");
        Device.screen(HighScoreScreen.class);
        Device.press("SOFT2");
        Device.menu(1);
        // a visit with no new score leaves the table and the record store as they were
        GameWorld.scores = new int[5];
        GameWorld.persistData(false);
        assertArrayEquals(saved, GameWorld.scores);
    }

    @Test
    public void helpAndAboutArePagedWithUpAndDownAndClosedWithBack() throws Exception {
        for (int option : new int[] {2, 4}) {
            select(option);
            Device.key("SELECT");
            Device.screen(TextScreen.class);
            TextScreen text = (TextScreen) GameApp.currentState;
            Device.key("DOWN");
            // DOWN moves a whole page; of the two UP presses, the second stops at 0.
            assertEquals(text.linesPerPage, text.scrollIndex);
            Device.key("UP");
            Device.key("UP");
            assertEquals(0, text.scrollIndex);
            Device.key("SOFT2");
            Device.menu(option);
        }
    }

    @Test
    public void musicAndVibrationSwitchesFlipTheirFlagAndAreSaved() throws Exception {
        boolean music = GameWorld.musicOn, vibration = GameWorld.sfxOn;
        select(3);
        Device.key("SELECT");
        Device.await("music switched", () -> GameWorld.musicOn != music);
        // Music off means muted, and the other way round.
        assertEquals(music, MusicPlayer.muted);
        select(9);
        Device.key("SELECT");
        Device.await("vibration switched", () -> GameWorld.sfxOn != vibration);
        assertEquals(!vibration, MusicPlayer.vibrateEnabled);
        Thread.sleep(300);
        // what the next start reads from the record store
        GameWorld.musicOn = music;
        GameWorld.sfxOn = vibration;
        GameWorld.persistData(false);
        assertEquals(!music, GameWorld.musicOn);
        assertEquals(!vibration, GameWorld.sfxOn);
    }
}
