/*
 * Looks up the three views that a NoteFragment needs by their ids, casts each one to its field's
 * type and stores it in the fragment's field. Unbind sets those same three fields back to null.
 */
package app.quavotec.fragment;

import android.view.View;

import app.quavotec.R;

import butterknife.ButterKnife;

public class NoteFragment$$ViewBinder<T extends app.quavotec.fragment.NoteFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the layout. The quoted text names the field
    // in that error message.
    view = finder.findRequiredView(source, R.id.rcvNote, "field 'rcvNote'");
    target.rcvNote = finder.castView(view, R.id.rcvNote, "field 'rcvNote'");
    view = finder.findRequiredView(source, R.id.btnNew, "field 'btnNew'");
    target.btnNew = finder.castView(view, R.id.btnNew, "field 'btnNew'");
    view = finder.findRequiredView(source, R.id.tvWarning, "field 'tvWarning'");
    target.tvWarning = finder.castView(view, R.id.tvWarning, "field 'tvWarning'");
  }

  @Override public void unbind(T target) {
    target.rcvNote = null;
    target.btnNew = null;
    target.tvWarning = null;
  }
}
