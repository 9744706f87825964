/*
 * Fills CartFragment's six view fields from a view source by id and clears them again. bind looks
 * up each id as a required view, so a layout missing one fails at bind time with a message naming
 * the field; it then casts the view to the field's declared type. unbind sets every one of those
 * fields back to null, so the fragment keeps no references to the views after teardown.
 */
package app.quavotec.fragment;

import android.view.View;

import app.quavotec.R;

import butterknife.ButterKnife;

public class CartFragment$$ViewBinder<T extends CartFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rcvCart, "field 'rcvCart'");
    target.rcvCart = finder.castView(view, R.id.rcvCart, "field 'rcvCart'");
    view = finder.findRequiredView(source, R.id.btnPay, "field 'btnPay'");
    target.btnPay = finder.castView(view, R.id.btnPay, "field 'btnPay'");
    view = finder.findRequiredView(source, R.id.btnBarcode, "field 'btnBarcode'");
    target.btnBarcode = finder.castView(view, R.id.btnBarcode, "field 'btnBarcode'");
    view = finder.findRequiredView(source, R.id.tvPrice, "field 'tvPrice'");
    target.tvPrice = finder.castView(view, R.id.tvPrice, "field 'tvPrice'");
    view = finder.findRequiredView(source, R.id.imgEmptyCart, "field 'imgEmptyCart'");
    target.imgEmptyCart = finder.castView(view, R.id.imgEmptyCart, "field 'imgEmptyCart'");
    view = finder.findRequiredView(source, R.id.btnNext, "field 'btnNext'");
    target.btnNext = finder.castView(view, R.id.btnNext, "field 'btnNext'");
  }

  @Override public void unbind(T target) {
    target.rcvCart = null;
    target.btnPay = null;
    target.btnBarcode = null;
    target.tvPrice = null;
    target.imgEmptyCart = null;
    target.btnNext = null;
  }
}
