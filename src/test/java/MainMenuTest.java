/*
 * Moves the main menu cursor and answers No, then Yes, to the exit question. It checks that Yes
 * writes the score table to the record store "Gems", stops the menu music and leaves no saved
 * game.
 */
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;

/** Job 3: the main menu's cursor and its exit question. */
public class MainMenuTest extends GameHarness {
    @Test
    public void cursorMovesAndYesOnExitSavesTheTableStopsTheMusicAndEnds() throws Exception {
        toMainMenu(-6);
        key(-2, -2);
        assertEquals(2, canvas.menuCursor);
        key(-1);
        assertEquals(1, canvas.menuCursor);
        key(-7);
        assertTrue(canvas.exitConfirm);
        key(-7);
        assertFalse(canvas.exitConfirm);
        assertTrue(running(midlet));

        // Written into the table's fields directly, so only the save on exit can put "zed" into
        // the store.
        midlet.scoreStore.names[0] = "zed";
        midlet.scoreStore.scores[0] = 40;
        midlet.scoreStore.count = 1;
        exitGame();
        assertNotEquals(Player.STARTED, canvas.soundPlayer.menuPlayer.getState());
        RecordStore table = RecordStore.openRecordStore("Gems", false);
        assertTrue(new String(table.getRecord(1), "UTF-8").contains("zed"));
        table.closeRecordStore();
        // Opened with create true, so the assertion holds whether the store is absent or empty.
        RecordStore saved = RecordStore.openRecordStore("gemsRecords", true);
        assertEquals(0, saved.getNumRecords());
    }
}
