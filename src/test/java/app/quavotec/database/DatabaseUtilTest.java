/*
 * Checks note storage in DatabaseUtil and the first-launch flag in PrefManager under Robolectric.
 */
package app.quavotec.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.quavotec.activity.PrefManager;
import app.quavotec.model.Note;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {

    @Test
    public void savesAndUpdatesNotesInOrder() {
        // Cleared first so that notes stored earlier do not affect the counts.
        DatabaseUtil.clearNote();
        DatabaseUtil.saveNotes(new ArrayList<>(Arrays.asList(new Note("1", "a"), new Note("2", "b"), new Note("3", "c"))));
        // Index 1 is the note with id "2"; the reads below show the updated note comes back last,
        // after "1" and "3".
        DatabaseUtil.updateNote(1, new Note("2", "b2"));
        ArrayList<Note> notes = DatabaseUtil.getNotes();
        assertEquals(3, notes.size());
        assertEquals("1", notes.get(0).getId());
        assertEquals("3", notes.get(1).getId());
        assertEquals("b2", notes.get(2).getContent());
        DatabaseUtil.clearNote();
        // clearNote removes every note, leaving an empty list.
        assertTrue(DatabaseUtil.getNotes().isEmpty());
    }

    @Test
    public void prefManagerRemembersTheFirstLaunch() {
        // A new install reports a first launch; each new PrefManager reads the value the previous
        // one stored.
        assertTrue(new PrefManager(RuntimeEnvironment.getApplication()).isFirstTimeLaunch());
        new PrefManager(RuntimeEnvironment.getApplication()).setIsFirstTimeLaunch(false);
        assertFalse(new PrefManager(RuntimeEnvironment.getApplication()).isFirstTimeLaunch());
    }
}
