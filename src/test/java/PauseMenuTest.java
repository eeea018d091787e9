/*
 * Drives the pause menu, opened with the left soft key, in one game. The Sound row changes level
 * and volume while play stays paused, and Resume restarts the drop. A pause made during a clear is
 * still in force after it, and leaving keeps a save of level 1.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.*;

/** Job 10: the pause menu's Resume, Sound and Main Menu rows. */
public class PauseMenuTest extends GameHarness {
    @Test
    public void resumeSoundLevelsAndMainMenu() throws Exception {
        toMainMenu(-6);
        startNewGame();
        key(-6);
        assertTrue(canvas.menuOpen);
        assertFalse(canvas.dropping);

        key(-2, -4);
        assertEquals(1, canvas.menuIndex);
        assertEquals(3, canvas.soundLevel);
        assertEquals(99, canvas.soundPlayer.volume);
        assertEquals(Player.STARTED, canvas.soundPlayer.menuPlayer.getState());
        // Select on the Sound row leaves the game paused: no timer drops the gem.
        canvas.dropDelay = 100;
        key(-6);
        Thread.sleep(400);
        canvas.dropDelay = 5000;
        assertTrue(canvas.menuOpen);
        assertFalse(canvas.dropping);
        assertTrue(flag("pieceActive"));
        key(-3);
        assertEquals(2, canvas.soundLevel);
        assertEquals(66, canvas.soundPlayer.volume);
        key(-3, -3);
        assertEquals(0, canvas.soundLevel);
        assertFalse(canvas.soundPlayer.soundOn);
        assertNotEquals(Player.STARTED, canvas.soundPlayer.menuPlayer.getState());

        key(-1, -6);
        assertFalse(canvas.menuOpen);
        assertTrue(canvas.dropping);

        // Pausing while a group flashes: the menu stays open after the clear.
        clearBoard();
        canvas.board[11][0] = 3;
        canvas.board[11][1] = 3;
        canvas.board[0][canvas.fallCol] = 3;
        // Four lefts take the steered 3 from column 6 to column 2, beside the two 3s, and down
        // drops it to form a group.
        key(-3, -3, -3, -3, -2);
        waitUntil(() -> flag("flashing"));
        int score = canvas.score;
        key(-6);
        // The clear completes while paused and adds 30. The 200 ms sleep lets the menu be checked
        // after the clear is done.
        waitUntil(() -> canvas.score == score + 30);
        Thread.sleep(200);
        assertTrue(canvas.menuOpen);
        assertFalse(canvas.dropping);
        key(-6);
        assertFalse(canvas.menuOpen);
        assertTrue(canvas.dropping);

        leaveWithSave();
        assertTrue(canvas.hasSave);
        assertEquals("1", canvas.savedLevel);
    }
}
