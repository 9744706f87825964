/*
 * Binds the history list and the warning text from the layout to the fragment's fields by id,
 * failing if either view is absent, and nulls both again in unbind so the fragment keeps no view
 * references.
 */
package app.quavotec.fragment;

import android.view.View;
import android.widget.TextView;

import app.quavotec.R;

import butterknife.ButterKnife;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class HistoryFragment$$ViewBinder<T extends HistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rcvHistory, "field 'rcvHistory'");
    target.rcvHistory = finder.castView(view, R.id.rcvHistory, "field 'rcvHistory'");
    view = finder.findRequiredView(source, R.id.tvWarning, "field 'tvWarning'");
    target.tvWarning = finder.castView(view, R.id.tvWarning, "field 'tvWarning'");
  }

  @Override public void unbind(T target) {
    target.rcvHistory = null;
    target.tvWarning = null;
  }
}
