/*
 * Loses a level holding 30 points against a table with one score of 50, so Exit on the lose screen
 * opens the name form. The name given there lands second, below the 50.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 8: a qualifying score opens the name form, and a valid name joins the table. */
public class NameFormTest extends GameHarness {
    @Test
    public void validNameIsAddedAndShownOnTheHighScores() throws Exception {
        toMainMenu(-6);
        midlet.scoreStore.addScore("amy", 50);
        startNewGame();
        clearBoard();
        // Two 2s stacked in column 3 plus the dropped 2 make a vertical three, worth 30 points.
        canvas.board[11][3] = 2;
        canvas.board[10][3] = 2;
        drop(2, 3, -2);
        loseLevel();
        key(-7);
        waitUntil(() -> midlet.display.getCurrent() == midlet.form);

        canvas.textField.setString("bo");
        command(midlet.submitCommand);
        assertEquals(8, GameState.screenState);
        waitUntil(() -> midlet.display.getCurrent() == canvas);
        assertEquals("amy", canvas.scoreNames[0]);
        assertEquals("bo", canvas.scoreNames[1]);
        assertEquals(30, canvas.scoreValues[1]);
    }
}
