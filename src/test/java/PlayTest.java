/*
 * Steers the first gem with arrow and digit keys, drops gems with 5, 8 and centre, and finally
 * waits for the timer to drop a gem on its own.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 5: steering, dropping, clearing three for 10 points each, and the drop timer. */
public class PlayTest extends GameHarness {
    @Test
    public void steerDropClearAndTimedDrop() throws Exception {
        toMainMenu(-6);
        startNewGame();
        clearBoard();
        int gem = canvas.board[0][6];
        key(-3, 52);
        assertEquals(4, canvas.fallCol);
        assertEquals(gem, canvas.board[0][4]);
        assertEquals(canvas.emptyCell, canvas.board[0][6]);
        // From column 4, three steps right stop at column 6, the rightmost play column.
        key(54, -4, -4);
        assertEquals(6, canvas.fallCol);

        canvas.board[11][0] = 1;
        canvas.board[11][1] = 1;
        drop(1, 2, 53);
        assertEquals(30, canvas.score);
        for (int col = 0; col < 3; col++) {
            assertEquals(canvas.emptyCell, canvas.board[11][col]);
        }
        drop(2, 0, 56);
        assertEquals(2, canvas.board[11][0]);
        drop(3, 1, -5);
        assertEquals(3, canvas.board[11][1]);

        waitUntil(() -> canvas.board[11][6] != canvas.emptyCell);
    }
}
