/*
 * Logs in and checks the first fragment of MainActivity. It waits for three categories to load,
 * reads the first category's name and counts eight promotions. It then opens and cancels a
 * category detail dialog, taps the map icon and expects a dialog with an OK button. The steps must
 * run in this order because ShadowDialog.getLatestDialog returns whichever dialog was shown last.
 */
package app.quavotec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.quavotec.AppTestBase;
import app.quavotec.R;
import app.quavotec.activity.MainActivity;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ExploreFragmentTest extends AppTestBase {

    @Test
    public void showsErpCategoriesDetailAndGpsDialog() throws Exception {
        setProviders(false, false);
        // Grants both location permissions to the Robolectric application before MainActivity
        // starts, so location requests are not refused for lack of permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        final MainActivity main = loginAndOpenMain().get();
        View explore = main.getSupportFragmentManager().getFragments().get(0).getView();

        final RecyclerView categories = ((SuperRecyclerView) explore.findViewById(R.id.rcvCategory)).getRecyclerView();
        // Loading runs asynchronously, so the test polls until three category items exist and the
        // activity's progress bar is gone.
        waitFor(() -> categories.getAdapter().getItemCount() == 3
                && main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Robolectric does not lay out views on its own, and RecyclerView creates child views only
        // during layout; without measure and layout, getChildAt(0) would return null.
        categories.measure(0, 0);
        categories.layout(0, 0, 1000, 100);
        assertEquals("Drinks", ((TextView) categories.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        RecyclerView promotions = ((SuperRecyclerView) explore.findViewById(R.id.rcvPromotion)).getRecyclerView();
        // Counted without waiting, so this relies on the promotions having loaded by the time the
        // wait above finished.
        assertEquals(8, promotions.getAdapter().getItemCount());
        click(categories.getChildAt(0));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertNotNull(detail.findViewById(R.id.tvDescription));
        // Cancelling closes the detail dialog, so the next getLatestDialog result is the one the
        // map tap opens.
        detail.findViewById(R.id.btnCancel).performClick();

        click(explore.findViewById(R.id.imgMap));
        Dialog gps = ShadowDialog.getLatestDialog();
        assertTrue(gps.isShowing());
        assertNotNull(gps.findViewById(R.id.btnOKAY));
    }
}
