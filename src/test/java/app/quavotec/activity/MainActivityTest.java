/*
 * Exercises MainActivity after a real login. The first test checks the four tabs and their
 * fragments in order, and the progress bar switched by setSyncingNote. It also checks how GPS
 * locations reach the activity and the ExploreFragment, the permission request behind the map
 * button, and the MapActivity launch once permission is granted. The second test builds another
 * MainActivity, tears it down while its work cannot reach the server, and then lets the queued
 * tasks finish.
 */
package app.quavotec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import app.quavotec.AppTestBase;
import app.quavotec.R;
import app.quavotec.fragment.CartFragment;
import app.quavotec.fragment.ExploreFragment;
import app.quavotec.fragment.HistoryFragment;
import app.quavotec.fragment.NoteFragment;
import app.quavotec.model.PrefKey;

import com.pixplicity.easyprefs.library.Prefs;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

    @Test
    public void hostsFourTabsFollowsLocationAndHandsOnPermissions() throws Exception {
        enableGps();
        final MainActivity main = loginAndOpenMain().get();

        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Explore", tabs.getTabAt(0).getText().toString());
        assertEquals("Note", tabs.getTabAt(3).getText().toString());
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        assertEquals(4, fragments.size());
        assertEquals(ExploreFragment.class, fragments.get(0).getClass());
        assertEquals(CartFragment.class, fragments.get(1).getClass());
        assertEquals(HistoryFragment.class, fragments.get(2).getClass());
        assertEquals(NoteFragment.class, fragments.get(3).getClass());

        final View progress = main.findViewById(R.id.progressBar);
        // The bar shows while the tabs sync after login; this waits for it to go.
        waitFor(() -> progress.getVisibility() == View.GONE);
        main.setSyncingNote(true);
        assertEquals(View.VISIBLE, progress.getVisibility());
        main.setSyncingNote(false);
        assertEquals(View.GONE, progress.getVisibility());

        // Before any location arrives, the latitude is 0.0.
        assertEquals(0.0, main.getLat(), 0);
        fix(10.5, 106.7);
        assertEquals(10.5, main.getLat(), 0);
        assertEquals(106.7, main.getLng(), 0);
        // The fragment keeps its copy in a private field named lat, read through reflection.
        Field exploreLat = ExploreFragment.class.getDeclaredField("lat");
        exploreLat.setAccessible(true);
        assertEquals(10.5, exploreLat.getDouble(fragments.get(0)), 0);

        click(fragments.get(0).getView().findViewById(R.id.imgMap));
        // The map button asks for location permissions with request code 1010 instead of opening
        // the map at once.
        assertEquals(1010, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Granted on the shadow application before the result callback runs, so any permission
        // check made there passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        main.onRequestPermissionsResult(1010, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The extras carry the last location, 10.5 and 106.7.
        assertEquals(10.5, map.getDoubleExtra("lat", 0), 0);
        assertEquals(106.7, map.getDoubleExtra("lng", 0), 0);

        // commitNow detaches the fragment at once; a later location must still update the activity
        // without the fragment's view.
        main.getSupportFragmentManager().beginTransaction().detach(fragments.get(0)).commitNow();
        fix(1.5, 2.5);
        assertEquals(1.5, main.getLat(), 0);
    }

    @Test
    public void leavingWhileTheTabsSyncKeepsTheAppAlive() throws Exception {
        final MainActivity first = loginAndOpenMain().get();
        waitFor(() -> first.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Both flags are set to true before the second activity is built, so it starts with them
        // set.
        Prefs.putBoolean(PrefKey.IS_FIRST_TIME_HISTORY.getKey(), true);
        Prefs.putBoolean(PrefKey.IS_FIRST_TIME_NOTE.getKey(), true);
        // Holding the server object's monitor blocks any code that synchronizes on that same
        // object until the new activity has been destroyed.
        synchronized (erp) {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // Lets every task the destroyed activity started deliver its result; the test passes if
        // none of that throws.
        finishTasks();
    }
}
