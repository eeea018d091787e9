/*
 * Wins level 1 with one clear and checks the bonus, the level-up frames and the unlock of image 0.
 * It then starts level 2 with 5 and wins it after a gallery visit, to show that the image unlocked
 * follows the won level.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 6: reaching the level target. */
public class LevelWonTest extends GameHarness {
    @Test
    public void targetGivesBonusLevelUpFramesUnlockAndFiveGoesOn() throws Exception {
        toMainMenu(-6);
        startNewGame();
        // 170 plus 30 for the clear is 200, which reaches the target; the asserted 300 holds a
        // further 100 added on the win.
        canvas.score = 170;
        canvas.levelScore = 170;
        clearThree(4);
        assertTrue(flag("levelWon"));
        assertEquals(300, canvas.score);
        assertTrue(GameState.levelingUp);
        assertEquals(-1, canvas.unlockState[0]);
        waitUntil(() -> !GameState.levelingUp);
        assertEquals(0, canvas.unlockState[0]);
        assertEquals(-1, canvas.unlockState[1]);
        assertEquals(1, canvas.level);

        key(53);
        assertEquals(2, canvas.level);
        assertFalse(flag("levelWon"));
        assertEquals(4750, canvas.dropDelay);
        assertEquals(300, canvas.score);
        drop(2, 0, -2);
        assertEquals(2, canvas.board[11][0]);

        // The image unlocked is the won level's, whatever image the gallery showed last.
        leaveWithSave();
        key(-2, -2, -2, 53, -4, -4, -4);
        assertEquals(3, canvas.unlockIndex);
        key(-7, -1, -1, -1, 53);
        // 570 plus 30 is 600, which wins level 2 and should unlock image 1 rather than the image 3
        // the gallery last showed.
        canvas.levelScore = 570;
        clearThree(2);
        waitUntil(() -> !GameState.levelingUp);
        assertEquals(0, canvas.unlockState[1]);
        assertEquals(1, canvas.unlockIndex);
    }
}
