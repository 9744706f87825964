/*
 * Seeds two point-of-sale orders on the test ERP server, one of them with two lines, and checks
 * the third fragment of MainActivity. Only order Main/1 is listed, and it is cached in Realm as
 * one HistoryJson. Tapping that order shows a detail dialog with its total and two lines. After
 * the server's orders are cleared, a newly built MainActivity still lists the cached row.
 */
package app.quavotec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.quavotec.AppTestBase;
import app.quavotec.R;
import app.quavotec.activity.MainActivity;
import app.quavotec.model.HistoryJson;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HistoryFragmentTest extends AppTestBase {

    @Test
    public void listsCachesAndDetailsTheUsersOrders() throws Exception {
        // The Realm here keeps one store for the whole process, so HistoryJson rows left by
        // earlier tests are cleared first; otherwise the count of one below would not hold.
        Realm realm = Realm.getInstance(RuntimeEnvironment.getApplication());
        realm.where(HistoryJson.class).findAll().clear();
        // Only this order, with partner_id 2, is expected in the list; Main/2, with partner_id 1,
        // must not appear.
        int order = erp.create("pos.order", vals("name", "Main/1", "partner_id", 2));
        erp.create("pos.order", vals("name", "Main/2", "partner_id", 1));
        erp.create("pos.order.line", vals("product_id", 1, "qty", 3, "price_unit", 15000, "order_id", order));
        erp.create("pos.order.line", vals("product_id", 2, "qty", 1, "price_unit", 2000, "order_id", order));

        MainActivity main = loginAndOpenMain().get();
        View history = main.getSupportFragmentManager().getFragments().get(2).getView();
        final RecyclerView rows = ((SuperRecyclerView) history.findViewById(R.id.rcvHistory)).getRecyclerView();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(1, realm.where(HistoryJson.class).findAll().size());
        assertEquals(View.GONE, history.findViewById(R.id.tvWarning).getVisibility());

        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals("Main/1", ((TextView) rows.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        click(rows.getChildAt(0));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        // The two lines on Main/1 give 3 × 15000 + 1 × 2000 = 47000, which the dialog is expected
        // to show as "47.000".
        assertEquals("47.000", ((TextView) detail.findViewById(R.id.tvTotalPrice)).getText().toString());
        assertEquals(2, ((SuperRecyclerView) detail.findViewById(R.id.rcvHistoryDetail)).getAdapter().getItemCount());

        // records returns the server's own list, so clearing it leaves the ERP with no orders; the
        // one row the new activity shows can then only come from the Realm cache.
        erp.records("pos.order").clear();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        SuperRecyclerView cached = again.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.rcvHistory);
        assertEquals(1, cached.getAdapter().getItemCount());
    }

    /**
     * Turns alternating key and value arguments into a map. Keys must be Strings, an odd argument
     * count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> vals(Object... pairs) {
        Map<String, Object> vals = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            vals.put((String) pairs[i], pairs[i + 1]);
        }
        return vals;
    }
}
