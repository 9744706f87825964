/*
 * Copies the login button and the two text fields from the inflated layout into LoginActivity's
 * fields, and clears them again on unbind.
 */
package app.quavotec.activity;

import android.view.View;

import app.quavotec.R;

import butterknife.ButterKnife;

public class LoginActivity$$ViewBinder<T extends app.quavotec.activity.LoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup fails with the quoted field name if the view id is absent from the layout,
        // so all three views must exist there.
        View view;
        view = finder.findRequiredView(source, R.id.btnLogin, "field 'btnLogin'");
        target.btnLogin = finder.castView(view, R.id.btnLogin, "field 'btnLogin'");
        view = finder.findRequiredView(source, R.id.edtUsername, "field 'edtUsername'");
        target.edtUsername = finder.castView(view, R.id.edtUsername, "field 'edtUsername'");
        view = finder.findRequiredView(source, R.id.edtPassword, "field 'edtPassword'");
        target.edtPassword = finder.castView(view, R.id.edtPassword, "field 'edtPassword'");
    }

    @Override
    public void unbind(T target) {
        target.btnLogin = null;
        target.edtUsername = null;
        target.edtPassword = null;
    }
}
