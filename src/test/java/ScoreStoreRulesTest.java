/*
 * Tests the five-slot score table owned by the running MIDlet. The setup empties its arrays and
 * count and saves; each test then adds scores and checks order, ties, duplicates and what a fresh
 * load reads back.
 */
import java.lang.reflect.Constructor;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The score table's rules, on the running MIDlet's table and record store "Gems". */
public class ScoreStoreRulesTest extends GameHarness {
    private ScoreStore table;

    @Before
    public void emptyTable() throws Exception {
        table = midlet.scoreStore;
        Arrays.fill(table.names, null);
        Arrays.fill(table.scores, 0);
        table.count = 0;
        table.save();
    }

    @Test
    public void fullSortedTableReplacesItsLowestOnlyWithAHigherScore() {
        // Slots 0-4 get p5 to p1 with scores 50 down to 10, so the table is full and sorted
        // highest first.
        for (int i = 0; i < 5; i++) {
            table.names[i] = "p" + (5 - i);
            table.scores[i] = 10 * (5 - i);
        }
        table.count = 5;
        // A score equal to the lowest, 10, does not qualify; 11 does.
        assertFalse(table.isHighScore(10));
        assertTrue(table.isHighScore(11));
        table.addScore("tie", 10);
        assertEquals("p1", table.names[4]);
        table.addScore("new", 15);
        assertEquals("new", table.names[4]);
        assertEquals(15, table.scores[4]);
        assertEquals("p5", table.names[0]);
    }

    @Test
    public void sameNameAndScoreAreNotAddedTwice() {
        assertTrue(table.isHighScore(0));
        table.addScore("ann", 30);
        // The same name with the same score is skipped, but a new score for that name is added.
        table.addScore("ann", 30);
        assertNull(table.names[1]);
        table.addScore("ann", 40);
        assertEquals("ann", table.names[1]);
    }

    @Test
    public void tableReadBackAfterASaveIsSortedHighestFirst() throws Exception {
        table.addScore("x", 10);
        table.addScore("y", 30);
        table.addScore("z", 20);
        // The private constructor taking the MIDlet builds a new table from the store. No save()
        // follows the adds, so this reads what addScore itself wrote.
        Constructor<ScoreStore> load = ScoreStore.class.getDeclaredConstructor(MIDlet.class);
        load.setAccessible(true);
        ScoreStore readBack = load.newInstance(midlet);
        assertArrayEquals(new String[] {"y", "z", "x", null, null}, readBack.names);
        assertArrayEquals(new int[] {30, 20, 10, 0, 0}, readBack.scores);
    }
}
