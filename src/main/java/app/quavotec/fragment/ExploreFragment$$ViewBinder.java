/*
 * Connects the explore screen's layout views to the fragment's fields. bind looks up each of the
 * three recycler views and the map image by id, casts it and stores it on the target, and fails if
 * any of them is absent. unbind clears those same four fields, so the fragment keeps no views once
 * its layout is gone.
 */
package app.quavotec.fragment;

import android.view.View;
import android.widget.ImageView;

import app.quavotec.R;

import butterknife.ButterKnife;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class ExploreFragment$$ViewBinder<T extends ExploreFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rcvPromotion, "field 'rcvPromotion'");
    target.rcvPromotion = finder.castView(view, R.id.rcvPromotion, "field 'rcvPromotion'");
    view = finder.findRequiredView(source, R.id.rcvPopular, "field 'rcvPopular'");
    target.rcvPopular = finder.castView(view, R.id.rcvPopular, "field 'rcvPopular'");
    view = finder.findRequiredView(source, R.id.rcvCategory, "field 'rcvCategory'");
    target.rcvCategory = finder.castView(view, R.id.rcvCategory, "field 'rcvCategory'");
    view = finder.findRequiredView(source, R.id.imgMap, "field 'imgMap'");
    target.imgMap = finder.castView(view, R.id.imgMap, "field 'imgMap'");
  }

  /**
   * Must null exactly the four fields that bind assigns.
   */
  @Override public void unbind(T target) {
    target.rcvPromotion = null;
    target.rcvPopular = null;
    target.rcvCategory = null;
    target.imgMap = null;
  }
}
