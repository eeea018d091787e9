/*
 * Steps the main menu's Sound row, row 3, with the music off from the start. Each level sets the
 * volume to 33 times the level; right stops at 3, and left down to 0 turns the music off.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.*;

/** Job 14: the main menu's Sound row. */
public class MenuSoundTest extends GameHarness {
    @Test
    public void rightRaisesToThreeAndLeftTurnsOffAtOne() throws Exception {
        toMainMenu(-7);
        key(-2, -2, -2, -4);
        assertTrue(canvas.soundPlayer.soundOn);
        assertEquals(1, canvas.soundLevel);
        assertEquals(33, canvas.soundPlayer.volume);
        assertEquals(Player.STARTED, canvas.soundPlayer.menuPlayer.getState());
        // Three rights from level 1 would make 4, but the level stays at 3 and the volume at 99.
        key(-4, -4, -4);
        assertEquals(3, canvas.soundLevel);
        assertEquals(99, canvas.soundPlayer.volume);
        key(-3);
        assertEquals(2, canvas.soundLevel);
        assertEquals(66, canvas.soundPlayer.volume);
        assertEquals(Player.STARTED, canvas.soundPlayer.menuPlayer.getState());
        key(-3, -3);
        assertEquals(0, canvas.soundLevel);
        assertFalse(canvas.soundPlayer.soundOn);
        assertNotEquals(Player.STARTED, canvas.soundPlayer.menuPlayer.getState());
    }
}
