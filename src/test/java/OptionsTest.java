/*
 * Walks Options from main menu row 1. 5 opens About, and centre opens Instructions from the next
 * row, where up and down turn pages. Each right soft key goes one screen back, leaving the main
 * menu cursor on Options.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 13: Options, its About and Instructions pages, and the way back. */
public class OptionsTest extends GameHarness {
    @Test
    public void aboutAndInstructionsScrollAndBackTwice() throws Exception {
        toMainMenu(-7);
        key(-2, 53);
        assertEquals(5, GameState.screenState);
        key(53);
        assertEquals(6, GameState.screenState);
        assertEquals("ABOUT", canvas.title);
        key(-7);
        assertEquals(5, GameState.screenState);

        key(-2, -5);
        assertEquals(7, GameState.screenState);
        assertEquals("INSTRUCTIONS", canvas.title);
        assertEquals(1, canvas.currentPage);
        // From page 1, two downs reach page 3 and one up returns to page 2.
        key(-2, -2);
        assertEquals(3, canvas.currentPage);
        key(-1);
        assertEquals(2, canvas.currentPage);
        key(-7);
        assertEquals(5, GameState.screenState);
        key(-7);
        assertEquals(3, GameState.screenState);
        assertEquals(1, canvas.menuCursor);
    }
}
