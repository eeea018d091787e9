/*
 * Makes a save and restarts, so the new start reads it. It then plays a new game instead, loses it
 * and exits, after which the store "gemsRecords" must be gone.
 */
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;

/** Leaving without a save deletes the saved game that the start had read. */
public class SavedGameDeletedTest extends GameHarness {
    @Test
    public void exitWithoutASaveDeletesTheRecords() throws Exception {
        toMainMenu(-7);
        startNewGame();
        leaveWithSave();
        exitGame();
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("gemsRecords"));

        restart();
        assertTrue(canvas.hasSave);
        toMainMenu(-7);
        // With a save present, 5 on the first row continues, so the cursor moves down first.
        key(-2);
        startNewGame();
        assertFalse(canvas.hasSave);
        loseLevel();
        key(-7);
        assertEquals(3, GameState.screenState);
        exitGame();
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores returns null when the phone has no stores at all.
        assertFalse(stores != null && Arrays.asList(stores).contains("gemsRecords"));
    }
}
