import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** Job 15: another screen taking the display during play pauses the game and the music. */
public class HideNotifyTest extends GameHarness {
    @Test
    public void hiddenCanvasPausesAndResumeRestartsPlayWithoutMusic() throws Exception {
        toMainMenu(-6);
        startNewGame();
        midlet.display.setCurrent(new Form("Incoming call"));
        waitUntil(() -> canvas.menuOpen);
        assertFalse(canvas.dropping);
        assertFalse(canvas.soundPlayer.soundOn);
        assertEquals(0, canvas.soundLevel);
        assertNotEquals(Player.STARTED, canvas.soundPlayer.menuPlayer.getState());

        midlet.display.setCurrent(canvas);
        waitUntil(() -> midlet.display.getCurrent() == canvas);
        key(-6);
        assertFalse(canvas.menuOpen);
        assertTrue(canvas.dropping);
        assertFalse(canvas.soundPlayer.soundOn);
        assertNotEquals(Player.STARTED, canvas.soundPlayer.menuPlayer.getState());

        // The phone pausing and resuming the MIDlet keeps the game as it was.
        canvas.score = 40;
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertSame(canvas, midlet.gameCanvas);
        assertEquals(4, GameState.screenState);
        assertEquals(40, canvas.score);
    }
}
