/*
 * Plays into level 2 with one gem resting on the board, then leaves through the pause menu with a
 * save and checks that 5 on the main menu resumes it. It then exits, reads the three saved records
 * straight from the store, and restarts the MIDlet to see the save offered and continued again.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;

/** Job 11: Continue resumes the game left, and a saved game is offered again on the next start. */
public class ContinueTest extends GameHarness {
    @Test
    public void continueResumesAndTheSaveSurvivesARestart() throws Exception {
        toMainMenu(-7);
        startNewGame();
        // 170 plus 30 for the clear is 200, which reaches the target. The 300 asserted after
        // Continue holds a further 100 added on the win.
        canvas.levelScore = 170;
        canvas.score = 170;
        clearThree(5);
        waitUntil(() -> !GameState.levelingUp);
        key(53);
        drop(1, 3, -2);

        leaveWithSave();

        key(53);
        assertEquals(4, GameState.screenState);
        assertEquals(2, canvas.level);
        assertEquals(300, canvas.score);
        assertEquals(1, canvas.board[11][3]);
        assertTrue(canvas.dropping);

        leaveWithSave();
        exitGame();
        // The store is opened with create false, so it must already exist. Record 1 has six
        // characters, record 2 holds the level and record 3 holds the score, all as text.
        RecordStore saved = RecordStore.openRecordStore("gemsRecords", false);
        assertEquals("011111", new String(saved.getRecord(1)));
        assertEquals("2", new String(saved.getRecord(2)));
        assertEquals("300", new String(saved.getRecord(3)));
        saved.closeRecordStore();

        restart();
        assertTrue(canvas.hasSave);
        assertEquals(2, canvas.level);
        assertEquals(300, canvas.score);
        assertEquals(0, canvas.unlockState[0]);
        assertEquals(-1, canvas.unlockState[1]);
        toMainMenu(-7);
        key(53);
        assertEquals(4, GameState.screenState);
        assertEquals(2, canvas.level);
        assertEquals(4750, canvas.dropDelay);
    }
}
