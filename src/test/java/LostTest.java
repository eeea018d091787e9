import org.junit.Test;

import static org.junit.Assert.*;

/** Job 7: a gem stopping in row 1 loses; Retry replays the level, Exit goes to the main menu. */
public class LostTest extends GameHarness {
    @Test
    public void retryReplaysAndExitWithoutAHighScoreGoesToTheMainMenu() throws Exception {
        toMainMenu(-6);
        startNewGame();
        loseLevel();
        key(-6);
        assertFalse(flag("lostGame"));
        assertEquals(4, GameState.screenState);
        assertEquals(1, canvas.level);
        assertEquals(canvas.emptyCell, canvas.board[11][0]);

        loseLevel();
        key(-7);
        assertEquals(3, GameState.screenState);
        assertSame(canvas, midlet.display.getCurrent());

        // New Game after a lost level starts in play: the gem falls and rests.
        startNewGame();
        drop(2, 6, -2);
        assertFalse(flag("lostGame"));
    }
}
