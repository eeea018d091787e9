/*
 * Checks the name form's rules on one lost game. The class setup loses a level once; before each
 * test the screen state is set to 4, the score to 40 and the form shown again. Each test fills the
 * text field and issues Submit or Cancel as the phone would.
 */
import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The name form's rules: blank names, spaces, trimming and Cancel. */
public class NameFormRulesTest extends GameHarness {
    @BeforeClass
    public static void loseAGame() throws Exception {
        toMainMenu(-7);
        startNewGame();
        loseLevel();
    }

    /** The form as Exit on the lose screen shows it, for a score of 40. */
    @Before
    public void showForm() throws Exception {
        // Setting the state and score here gives every test the same start, whatever order JUnit
        // runs them in.
        GameState.screenState = 4;
        canvas.score = 40;
        midlet.display.setCurrent(midlet.form);
        waitUntil(() -> midlet.display.getCurrent() == midlet.form);
    }

    /**
     * A rejected name must bring up an alert with this exact text, keep screen state 4 and leave
     * the table's first slot empty.
     */
    private static void assertRejected(String name, String message) throws Exception {
        canvas.textField.setString(name);
        command(midlet.submitCommand);
        waitUntil(() -> midlet.display.getCurrent() instanceof Alert);
        assertEquals(message, ((Alert) midlet.display.getCurrent()).getString());
        assertEquals(4, GameState.screenState);
        assertNull(midlet.scoreStore.names[0]);
    }

    @Test
    public void blankNameAndInnerSpaceAreRejected() throws Exception {
        assertRejected("  ", "Your Name is blank");
        // The alert took the display from the form, so the form is shown again before the second
        // name.
        showForm();
        assertRejected("a b", "No Space is allowed");
    }

    @Test
    public void leadingAndTrailingSpacesAreTrimmed() throws Exception {
        canvas.textField.setString(" abc ");
        command(midlet.submitCommand);
        assertEquals(8, GameState.screenState);
        assertEquals("abc", midlet.scoreStore.names[0]);
        assertEquals(40, midlet.scoreStore.scores[0]);
        // Empties the slot again, since the other tests expect no name in the table.
        midlet.scoreStore.names[0] = null;
    }

    @Test
    public void cancelGoesToTheMainMenu() throws Exception {
        canvas.textField.setString("cat");
        command(midlet.cancelCommand);
        assertEquals(3, GameState.screenState);
        waitUntil(() -> midlet.display.getCurrent() == canvas);
        assertNull(midlet.scoreStore.names[0]);
    }
}
