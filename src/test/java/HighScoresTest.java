/*
 * Opens the high-score screen from main menu row 4 twice. The first time the table is empty; the
 * second time two scores have been added, then an exit and a restart make the table be read back
 * from its record store, highest score first.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 9: the high-score screen, empty or with the table, which survives a restart. */
public class HighScoresTest extends GameHarness {
    @Test
    public void tableIsShownAndSurvivesARestart() throws Exception {
        toMainMenu(-7);
        key(-2, -2, -2, -2, 53);
        assertEquals(8, GameState.screenState);
        assertNull(canvas.scoreNames[0]);
        key(-7);
        assertEquals(3, GameState.screenState);
        assertEquals(4, canvas.menuCursor);

        // Added out of order, 70 before 90, so the read-back order shows the sort.
        midlet.scoreStore.addScore("kim", 70);
        midlet.scoreStore.addScore("lee", 90);
        exitGame();
        restart();
        toMainMenu(-7);
        key(-2, -2, -2, -2, 53);
        assertEquals(8, GameState.screenState);
        assertEquals("lee", canvas.scoreNames[0]);
        assertEquals(90, canvas.scoreValues[0]);
        assertEquals("kim", canvas.scoreNames[1]);
    }
}
