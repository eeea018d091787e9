/*
 * Plays one game through five tests that JUnit runs in name order, a to e. Each test builds on the
 * board, score and level the tests before it left. Each places gems by hand, drops one through the
 * harness and checks what cleared, fell or scored.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The play rules the jobs rest on, in one game: clearing, falling, chains, target and Retry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayRulesTest extends GameHarness {
    @BeforeClass
    public static void play() throws Exception {
        toMainMenu(-7);
        startNewGame();
    }

    @Test
    public void a_twoJoinedStayAndThreeAroundATurnClear() throws Exception {
        clearBoard();
        int score = canvas.score;
        canvas.board[11][0] = 1;
        // The 1 rests at row 11, column 1, beside the 1 in column 0; a pair neither clears nor
        // scores.
        drop(1, 1, -2);
        assertEquals(1, canvas.board[11][0]);
        assertEquals(1, canvas.board[11][1]);
        assertEquals(score, canvas.score);
        // The second 1 rests at row 10 on the first, making an L of three that clears for 30.
        drop(1, 1, -2);
        assertEquals(canvas.emptyCell, canvas.board[11][0]);
        assertEquals(canvas.emptyCell, canvas.board[11][1]);
        assertEquals(canvas.emptyCell, canvas.board[10][1]);
        assertEquals(score + 30, canvas.score);
    }

    @Test
    public void b_gemsAboveAClearFallAndChainIntoAnotherClear() throws Exception {
        clearBoard();
        int score = canvas.score;
        canvas.board[11][0] = 2;
        canvas.board[11][1] = 1;
        canvas.board[11][2] = 1;
        canvas.board[10][1] = 2;
        canvas.board[9][1] = 2;
        // Row 11 becomes 2,1,1,1, and those three 1s clear for 30. The 2s in column 1 then fall to
        // rows 11 and 10 and, with the 2 in column 0, form an L that clears for another 30.
        drop(1, 3, -2);
        assertEquals(score + 60, canvas.score);
        for (int row = 9; row < 12; row++) {
            for (int col = 0; col < 4; col++) {
                assertEquals(canvas.emptyCell, canvas.board[row][col]);
            }
        }
    }

    @Test
    public void c_belowTheTargetTheLevelGoesOn() throws Exception {
        // 160 plus 30 is 190, still below the target.
        canvas.levelScore = 160;
        clearThree(3);
        assertEquals(190, canvas.levelScore);
        assertFalse(flag("levelWon"));
        assertFalse(GameState.levelingUp);
    }

    @Test
    public void d_retryRestoresTheScoreOfTheLastWin() throws Exception {
        // 170 plus 30 is 200, which reaches the target.
        canvas.levelScore = 170;
        clearThree(4);
        int won = canvas.score;
        waitUntil(() -> !GameState.levelingUp);
        key(53);
        clearThree(5);
        assertEquals(won + 30, canvas.score);
        loseLevel();
        key(-6);
        assertEquals(won, canvas.score);
        assertEquals(2, canvas.level);

        // A new game's Retry starts from 0, not from the last game's win.
        loseLevel();
        // Exit, then Cancel on the name form, returns to the main menu so New Game starts afresh.
        key(-7);
        command(midlet.cancelCommand);
        startNewGame();
        loseLevel();
        key(-6);
        assertEquals(0, canvas.score);
    }

    @Test
    public void e_aGemTheTimerDropsDuringAClearStillFalls() throws Exception {
        clearBoard();
        for (int row = 4; row < canvas.boardRows; row++) {
            for (int col = 0; col < 3; col++) {
                // 3 and 4 alternate along rows and columns, so no two alike touch and this stack
                // never clears.
                canvas.board[row][col] = 3 + (row + col) % 2;
            }
        }
        canvas.board[3][0] = 1;
        canvas.board[3][1] = 1;
        canvas.board[0][7] = 5;
        canvas.board[1][7] = 2;
        // Four lefts take this 1 to column 2, where it stops in row 3 beside the two 1s.
        canvas.board[0][canvas.fallCol] = 1;
        key(-3, -3, -3, -3);
        // The next gem's timer fires while the group of three flashes.
        canvas.dropDelay = 500;
        key(-2);
        waitUntil(() -> flag("pieceActive"));
        canvas.dropDelay = 5000;
        waitUntil(() -> canvas.board[11][6] != canvas.emptyCell);
        // The 5 set at row 0, column 7 is the gem that reaches the bottom of column 6.
        assertEquals(5, canvas.board[11][6]);
    }
}
