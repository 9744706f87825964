/*
 * Drives the fourth fragment of MainActivity, the notes list, against the test ERP server. A
 * seeded note for user 2 is fetched and cached, then a new note is added and an existing one
 * edited through dialogs. Two failure paths, a wrong stored password and a stopped server, must
 * each end in the failed toast. After each step the test checks the server's record list and the
 * local note cache. Each step depends on the state the previous one left, so they must run in this
 * order.
 */
package app.quavotec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import app.quavotec.AppTestBase;
import app.quavotec.R;
import app.quavotec.activity.MainActivity;
import app.quavotec.database.DatabaseUtil;
import app.quavotec.model.Note;
import app.quavotec.model.PrefKey;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NoteFragmentTest extends AppTestBase {

    @Test
    public void fetchesAddsAndEditsTheUsersNotes() throws Exception {
        // Clears locally cached notes so that the count of one after loading counts only what was
        // fetched.
        DatabaseUtil.clearNote();
        Map<String, Object> note = new HashMap<>();
        // The memo is stored as HTML; the edit dialog is later expected to show just "Buy milk".
        note.put("memo", "<p>Buy milk</p>");
        note.put("user_id", 2);
        erp.create("note.note", note);

        final MainActivity main = loginAndOpenMain().get();
        View notes = main.getSupportFragmentManager().getFragments().get(3).getView();
        final RecyclerView cells = ((SuperRecyclerView) notes.findViewById(R.id.rcvNote)).getRecyclerView();
        waitFor(() -> cells.getAdapter().getItemCount() == 1);
        assertEquals(1, DatabaseUtil.getNotes().size());
        assertEquals(View.GONE, notes.findViewById(R.id.tvWarning).getVisibility());

        click(notes.findViewById(R.id.btnNew));
        final Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edtNote)).setText("Eggs");
        click(add.findViewById(R.id.btnDone));
        waitFor(() -> !add.isShowing());
        // records returns the server's live list, so stored also reflects the later edit without
        // being fetched again.
        List<Map<String, Object>> stored = erp.records("note.note");
        assertEquals(2, stored.size());
        assertTrue(stored.get(1).get("memo").toString().contains("Eggs"));
        // The new note is expected to carry user_id 2, the same as the seeded note.
        assertEquals(2, stored.get(1).get("user_id"));
        assertEquals(2, cells.getAdapter().getItemCount());
        assertEquals(2, DatabaseUtil.getNotes().size());

        cells.measure(0, 0);
        cells.layout(0, 0, 1000, 1000);
        // The first cell is the seeded note, the one edited here and checked at index 0 of stored.
        click(cells.getChildAt(0));
        final Dialog edit = ShadowDialog.getLatestDialog();
        EditText text = edit.findViewById(R.id.edtNote);
        assertEquals("Buy milk", text.getText().toString().trim());
        text.setText("Buy oat milk");
        click(edit.findViewById(R.id.btnDone));
        waitFor(() -> !edit.isShowing());
        assertTrue(stored.get(0).get("memo").toString().contains("Buy oat milk"));
        boolean fetchedAgain = false;
        for (Note cached : DatabaseUtil.getNotes()) {
            fetchedAgain |= cached.getContent().contains("Buy oat milk");
        }
        assertTrue(fetchedAgain);
        // Still two cached notes: the edit must replace the cached copy rather than add another
        // one.
        assertEquals(2, DatabaseUtil.getNotes().size());

        // With a wrong password, the server's execute_kw rejects the call with Access Denied, so
        // the add is expected to fail with the failed toast and leave the server at two records.
        Prefs.putString(PrefKey.PASSWORD.getKey(), "wrong");
        // The text is set on the earlier add dialog object, which works only if btnNew shows that
        // same dialog again.
        click(notes.findViewById(R.id.btnNew));
        ((EditText) add.findViewById(R.id.edtNote)).setText("Bread");
        click(add.findViewById(R.id.btnDone));
        waitFor(() -> main.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, stored.size());

        Prefs.putString(PrefKey.PASSWORD.getKey(), "pass");
        // Stopping the server makes the next save fail to connect. Resetting the toasts first
        // stops the wait below from matching the failed toast left by the previous step.
        erp.stop();
        ShadowToast.reset();
        cells.measure(0, 0);
        cells.layout(0, 0, 1000, 1000);
        click(cells.getChildAt(0));
        // Again uses the earlier edit dialog object for the reopened editor; saving it must now
        // fail because the server is down.
        click(edit.findViewById(R.id.btnDone));
        waitFor(() -> main.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
