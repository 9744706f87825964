/*
 * Looks up the tab layout, pager and progress bar by resource id and casts each into its field on
 * MainActivity, and unbind sets the same three fields back to null. BaseActivity's call to
 * ButterKnife.bind runs bind before any init hook reads these fields.
 */
package app.quavotec.activity;

import android.view.View;

import app.quavotec.R;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends app.quavotec.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field name in its message when the layout lacks
        // the id, rather than leaving the field null.
        view = finder.findRequiredView(source, R.id.tabLayout, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tabLayout, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    }

    @Override
    public void unbind(T target) {
        target.tabLayout = null;
        target.viewPager = null;
        target.progressBar = null;
    }
}
