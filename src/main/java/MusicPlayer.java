import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// This class handles music playback for the game.
public final class MusicPlayer implements Runnable, PlayerListener {
    public static MusicPlayer current;
    public static boolean muted;
    public static boolean vibrateEnabled = true;
    public static boolean replayOnUnmute = false;
    public volatile Player player;
    public int loops;
    public String resourceName;
    public ByteArrayInputStream midiStream;

    private MusicPlayer() {
    }

    // This method loads a music player from a resource.
    public static MusicPlayer load(String name) throws IOException {
        MusicPlayer player = new MusicPlayer();
        try {
            // keep the resource name and its bytes
            player.resourceName = name;
            // Load failures are swallowed, leaving midiStream null; the object is still returned.
            player.midiStream = SaveStore.readResourceBytes(name);
        } catch (Throwable t) {
        }
        return player;
    }

    // This method plays the music.
    public final void play(int loopCount) {
        // Failures below are swallowed. current and loops are set even when muted or failed, so
        // unmuting can replay.
        try {
            // If the music is enabled
            if (!muted) {
                // stop the music that is currently set
                if (current != null && current.player != null) {
                    if (current.player.getState() == Player.STARTED)
                        current.player.stop();
                    // release the previous player if it is another one
                    if (current != this) {
                        // Closing frees the other player; it is rebuilt from its midiStream the
                        // next time it plays.
                        current.player.close();
                        current.player = null;
                    }
                }
                // create the player if it does not exist yet
                if (player == null) {
                    // If midiStream is null the throw lands in the catch below and nothing plays.
                    midiStream.reset(); // rewind to the start of the data
                    player = Manager.createPlayer(midiStream, "audio/midi");
                }
                if (player != null) {
                    if (player.getState() < Player.PREFETCHED) {
                        player.prefetch();
                    }
                    // A loop count of 0 means endless, passed to setLoopCount as -1.
                    player.setLoopCount(loopCount == 0 ? -1 : loopCount);
                    player.start();
                }
            }
        } catch (Throwable t) {
        }
        current = this;
        loops = loopCount;
    }

    // This method stops the current music player.
    public static void stop() {
        if (current != null) {
            try {
                if (current.player != null) {
                    // stop it if this player is playing (STARTED)
                    if (current.player.getState() == Player.STARTED)
                        current.player.stop();
                    // Closing and nulling makes a later play rebuild the player; current is
                    // cleared even if closing throws.
                    current.player.close();
                    current.player = null;
                }
            } catch (Throwable t) {
            }
            current = null;
        }
    }

    // This method sets the mute flag for music.
    public static void setMuted(boolean mute) {
        // Setting the same value again does nothing.
        if (muted != mute) {
            muted = mute;
            // music is valid
            if (current != null) {
                if (mute) {
                    // free the player memory
                    try {
                        if (current.player != null) {
                            current.player.getState();
                            current.player.close();
                            current.player = null;
                        }
                    } catch (Throwable error) {
                        // showMessage blocks until its dialog is dismissed.
                        GameApp.showMessage(error.toString());
                    }
                }
                // replay endlessly looping music when enabled
                else if (current.loops == 0 && replayOnUnmute) {
                    current.play(current.loops);
                }
            }
        }
    }

    // This method sets whether vibration is enabled.
    public static void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    // This method triggers device vibration.
    public static void vibrate(int duration) {
        // Display.vibrate takes the duration in milliseconds.
        if (vibrateEnabled)
            GameApp.display.vibrate(duration);
    }

    // This method runs the music player initialization in a thread.
    public final void run() {
        synchronized (this) {
            try {
                if (player == null)
                    player = Manager.createPlayer(load(resourceName).midiStream, "audio/midi");
            } catch (Throwable t) {
            } finally {
                // notifyAll sits in finally so waiters on this object wake even when loading
                // fails.
                notifyAll();
            }
        }
    }

    // This method handles updates to the player listener.
    public final void playerUpdate(Player player, String event, Object eventData) {
    }
}
