/*
 * Starts a new game page by page: 5 opens the story, centre opens how-to-play, and the left soft
 * key starts play at level 1 with score 0.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 4: the story page, the how-to-play page, then play at level 1. */
public class NewGameTest extends GameHarness {
    @Test
    public void storyThenHowToPlayThenLevelOne() throws Exception {
        toMainMenu(-6);
        key(53);
        assertEquals(13, GameState.screenState);
        key(-5);
        assertEquals(14, GameState.screenState);
        key(-6);
        assertEquals(4, GameState.screenState);
        assertEquals(1, canvas.level);
        assertEquals(0, canvas.score);
        // Column 7 lies outside the play columns 0-6, yet its first three rows hold gem kinds.
        for (int row = 0; row < 3; row++) {
            assertTrue(canvas.board[row][7] < canvas.gemTypes);
        }
        assertTrue(canvas.board[0][6] < canvas.gemTypes);
        assertEquals(6, canvas.fallCol);
    }
}
