/*
 * Starts with nothing saved. All 16 sprites, 14 texts and 6 sounds with MIDI streams load, the
 * default scores show, both switches are on, and the start-up question sits at option 3. Answering
 * with the next option turns the music off, and a second start reads that choice from the store
 * and opens the menu at option 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startLoadsEverythingAsksAboutMusicAndTheAnswerDecidesTheNextStart() throws Exception {
        Device.start();
        Device.menu(3);
        for (int i = 0; i < 16; i++)
            assertNotNull(GameWorld.spriteKeys[i], GameWorld.sprites[i]);
        assertEquals(14, GameWorld.texts.length);
        assertEquals(6, GameWorld.sounds.length);
        for (int i = 0; i < 6; i++)
            assertNotNull(GameWorld.sounds[i].midiStream);
        assertArrayEquals(new int[] {10000, 8000, 6000, 4000, 2000}, GameWorld.scores);
        assertTrue(GameWorld.musicOn);
        assertTrue(GameWorld.sfxOn);

        Device.key("DOWN");
        Device.key("SELECT");
        Device.menu(0);
        assertFalse(GameWorld.musicOn);
        assertTrue(MusicPlayer.muted);
        // the next start reads the record store and goes straight to the menu
        GameApp next = new GameWorld().getNextState();
        assertEquals(0, ((LevelScreen) next).getCurrentOption());
        assertFalse(GameWorld.musicOn);
    }
}
