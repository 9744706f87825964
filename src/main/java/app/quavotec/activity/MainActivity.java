/*
 * Location listening is tied to onResume and onPause, so updates arrive only while the activity is
 * in front. The latest fix is cached in lat and lng for getLat and getLng and pushed to a single
 * LocationCallback, where a later setCallback replaces the earlier one. Each tab's sync flag is
 * kept apart, and every setter recomputes the bar from all three flags. BaseActivity binds the
 * views before initComponents builds the pager and links it to the tab layout.
 */
package app.quavotec.activity;

import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import app.quavotec.R;
import app.quavotec.application.PrefsApplication;
import app.quavotec.base.BaseActivity;
import app.quavotec.fragment.CartFragment;
import app.quavotec.fragment.ExploreFragment;
import app.quavotec.fragment.HistoryFragment;
import app.quavotec.fragment.NoteFragment;

import butterknife.Bind;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

/**
 * Hosts the Explore, Cart, History and Note tabs. It tracks the current location for the
 * fragments and shows the progress bar while any tab is syncing.
 */
public class MainActivity extends BaseActivity {

    @Bind(R.id.tabLayout)
    TabLayout tabLayout;
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Both stay 0.0 until the first update arrives, so a fragment asking before any fix gets 0,0.
     */
    private double lat = 0.0;
    private double lng = 0.0;
    /**
     * Only one listener is held; the fragment that set it last is the only one told of new fixes.
     */
    private LocationCallback callback;
    private SmartLocation.LocationControl locationControl;
    /**
     * One flag per syncing tab; the cart has none. With explore true and history false the bar
     * stays visible until explore also reports false.
     */
    private boolean syncingExplore, syncingHistory, syncingNote;

    @Override
    protected int getMainLayout() { return R.layout.activity_main; }

    @Override
    protected void initToolbar(Bundle savedInstanceState) {
    }

    @Override
    protected void initComponents(Bundle savedInstanceState) {
        final int[] titles = {R.string.explore, R.string.cart, R.string.history, R.string.note};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 2 map to their own fragments; every other position yields the
                // note tab, and with four titles that is only position 3.
                switch (position) {
                    case 0:
                        return new ExploreFragment();
                    case 1:
                        return new CartFragment();
                    case 2:
                        return new HistoryFragment();
                    default:
                        return new NoteFragment();
                }
            }

            @Override
            public int getCount() {
                // The tab count comes from the titles array, so a new tab needs both a title here
                // and a case in getItem.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        // Keeps all four tabs alive, so the cart keeps its products while another tab is shown.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void bindEventHandlers() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrefsApplication.getInstance().trackScreenView("Main Screen");
        // A fresh control is started on each resume and stopped in onPause.
        locationControl = SmartLocation.with(this).location();
        locationControl.start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                // The cache is written before the callback runs, so a callback that reads getLat
                // or getLng sees the new fix.
                lat = location.getLatitude();
                lng = location.getLongitude();
                if (callback != null) {
                    callback.onLocationUpdate(lat, lng);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationControl != null) {
            locationControl.stop();
        }
    }

    /**
     * Fragments ask for permissions through the activity, so the result is handed on to each of
     * them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Each setter stores only its own flag and leaves the other two untouched, so one tab
     * finishing cannot hide the bar while another is still syncing.
     */
    public void setSyncingExplore(boolean syncing) {
        syncingExplore = syncing;
        updateProgress();
    }

    public void setSyncingHistory(boolean syncing) {
        syncingHistory = syncing;
        updateProgress();
    }

    public void setSyncingNote(boolean syncing) {
        syncingNote = syncing;
        updateProgress();
    }

    private void updateProgress() {
        // GONE rather than INVISIBLE, so the idle bar takes no layout space.
        progressBar.setVisibility(syncingExplore || syncingHistory || syncingNote ? View.VISIBLE : View.GONE);
    }

    public interface LocationCallback {
        void onLocationUpdate(double lat, double lng);
    }
}
