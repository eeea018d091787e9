import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts gameMidlet in MicroEmulator with no display, once per test class (each class runs in its
 * own JVM), and plays it through the phone's keys: -6/-7 soft keys, -5 centre, -1..-4 up, down,
 * left, right, 48-57 digits.
 */
public abstract class GameHarness {
    protected static gameMidlet midlet;
    protected static GemCanvas canvas;

    protected interface Condition {
        boolean holds() throws Exception;
    }

    @BeforeClass
    public static void startPhone() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "gameMidlet"});
        waitForMidlet(null);
    }

    private static void waitForMidlet(MIDlet old) throws Exception {
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof gameMidlet && MIDletBridge.getCurrentMIDlet() != old);
        midlet = (gameMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
    }

    /**
     * Starts the MIDlet again in the same phone, as the next run of the program: the record stores
     * stay, and the score table is read from its store again.
     */
    protected static void restart() throws Exception {
        Field scoreStore = ScoreStore.class.getDeclaredField("instance");
        scoreStore.setAccessible(true);
        scoreStore.set(null, null);
        Field phone = Common.class.getDeclaredField("instance");
        phone.setAccessible(true);
        ((Common) phone.get(null)).initMIDlet(true);
        waitForMidlet(midlet);
    }

    /** Polls every 20 ms for up to 15 s. */
    protected static void waitUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void waitForState(int state) throws Exception {
        waitUntil(() -> GameState.screenState == state);
    }

    protected static boolean running(MIDlet m) {
        return MIDletBridge.getCurrentMIDlet() == m;
    }

    /** Presses keys the way the phone does, each handled by the display before the next. */
    protected static void key(int... codes) throws Exception {
        for (int code : codes) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
            waitForDisplay();
        }
    }

    /** Chooses a command of the name form the way the phone does. */
    protected static void command(Command command) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command, midlet.form);
        waitForDisplay();
    }

    private static void waitForDisplay() throws Exception {
        CountDownLatch handled = new CountDownLatch(1);
        midlet.display.callSerially(handled::countDown);
        waitUntil(() -> handled.await(20, TimeUnit.MILLISECONDS) || !running(midlet));
    }

    /** Answers the sound question (-6 yes, -7 no) and presses 5 on Press Joystick. */
    protected static void toMainMenu(int soundAnswer) throws Exception {
        waitForState(1);
        key(soundAnswer, 53);
        waitForState(3);
    }

    /** From the main menu's first row: New Game, Next past the story and how-to-play pages. */
    protected static void startNewGame() throws Exception {
        key(53, 53, 53);
        waitForState(4);
    }

    /** Pause menu, Main Menu, Yes: back to the main menu with the game kept. */
    protected static void leaveWithSave() throws Exception {
        key(-6, -2, -2, -6, -6);
        waitForState(3);
    }

    /** Exit from the main menu, Yes. */
    protected static void exitGame() throws Exception {
        key(-7, -6);
        waitUntil(() -> !running(midlet));
    }

    /** A private flag of the canvas: lostGame, levelWon, fallingPiece or pieceActive. */
    protected static boolean flag(String name) throws Exception {
        Field field = GemCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(canvas);
    }

    /** Empties rows 1-11 of the play columns 0-6 while no gem falls. */
    protected static void clearBoard() throws Exception {
        waitUntil(() -> !flag("fallingPiece"));
        for (int row = 1; row < canvas.boardRows; row++) {
            for (int col = 0; col < 7; col++) {
                canvas.board[row][col] = canvas.emptyCell;
            }
        }
    }

    /**
     * Gives the steered gem in row 0 this kind, steers it to the column, drops it with the key and
     * waits until it has come to rest and its clears and the level check are done, or the level
     * is lost.
     */
    protected static void drop(int gem, int column, int dropKey) throws Exception {
        waitUntil(() -> flag("pieceActive") && !flag("fallingPiece"));
        canvas.board[0][canvas.fallCol] = gem;
        while (canvas.fallCol > column) {
            key(-3);
        }
        while (canvas.fallCol < column) {
            key(-4);
        }
        key(dropKey);
        // Once the gem rests, the game thread checks the level target before it sleeps again.
        waitUntil(() -> !flag("fallingPiece") && canvas.gameThread.getState() == Thread.State.TIMED_WAITING
                || flag("lostGame"));
    }

    /** Drops a gem beside two of its kind in row 11, columns 0-2: a group of three that clears. */
    protected static void clearThree(int gem) throws Exception {
        clearBoard();
        canvas.board[11][0] = gem;
        canvas.board[11][1] = gem;
        drop(gem, 2, -2);
    }

    /**
     * Fills column 0 up to row 2 with no three alike and drops a gem on it: it stops in row 1.
     * Waits for the lose screen, which takes keys once the lose animation is over.
     */
    protected static void loseLevel() throws Exception {
        clearBoard();
        for (int row = 2; row < canvas.boardRows; row++) {
            canvas.board[row][0] = 3 + row % 2;
        }
        drop(5, 0, -2);
        assertTrue(flag("lostGame"));
        waitUntil(() -> canvas.loseTick > 1500);
    }
}
