/*
 * Answers the sound question both ways, in two runs of the MIDlet. Yes on the left soft key turns
 * sound on and plays the menu music; No on the right leaves sound off at level 0. Both then reach
 * the main menu with 5.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.*;

/** Job 2: Yes starts the menu music, No turns it off; then 5 opens the main menu. */
public class SoundQuestionTest extends GameHarness {
    @Test
    public void yesStartsTheMusicAndNoTurnsItOff() throws Exception {
        waitForState(1);
        key(-6);
        assertEquals(2, GameState.screenState);
        assertTrue(canvas.soundPlayer.soundOn);
        assertEquals(Player.STARTED, canvas.soundPlayer.menuPlayer.getState());
        key(53);
        assertEquals(3, GameState.screenState);

        // The restart brings the question back for the No answer.
        restart();
        waitForState(1);
        key(-7);
        assertEquals(2, GameState.screenState);
        assertFalse(canvas.soundPlayer.soundOn);
        assertEquals(0, canvas.soundLevel);
        assertNotEquals(Player.STARTED, canvas.soundPlayer.menuPlayer.getState());
        key(53);
        assertEquals(3, GameState.screenState);
    }
}
