import org.junit.Test;

import static org.junit.Assert.*;

/** Job 1: the splash, then after about 3 s the sound question. */
public class StartTest extends GameHarness {
    @Test
    public void splashGivesWayToTheSoundQuestion() throws Exception {
        long started = System.currentTimeMillis();
        assertEquals(0, GameState.screenState);
        waitForState(1);
        assertTrue(System.currentTimeMillis() - started > 2000);
    }
}
