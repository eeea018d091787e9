/*
 * Opens the gallery from main menu row 2 and steps through its six images. Left from image 0 wraps
 * to 5, right from 5 wraps to 0, and the 6 key also steps right; each image's score is polled for.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 12: browsing the six gallery images. */
public class GalleryTest extends GameHarness {
    @Test
    public void leftAndRightWrapAndALockedImageShowsItsScore() throws Exception {
        toMainMenu(-7);
        key(-2, -2, 53);
        assertEquals(11, GameState.screenState);
        assertEquals(0, canvas.unlockIndex);
        key(-3);
        assertEquals(5, canvas.unlockIndex);
        waitUntil(() -> canvas.unlockScore == 9800);
        key(-4, 54);
        assertEquals(1, canvas.unlockIndex);
        waitUntil(() -> canvas.unlockScore == 1000);
        key(-7);
        assertEquals(3, GameState.screenState);
    }
}
