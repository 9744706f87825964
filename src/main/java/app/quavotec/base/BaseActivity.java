/*
 * Every subclass gets the same setup order: the layout is set and views are bound before any hook
 * runs, so all three hooks may use bound fields. savedInstanceState is passed through unchanged
 * and is null on a first launch.
 */
package app.quavotec.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Sets the layout, binds the views, then calls initToolbar, initComponents and bindEventHandlers
 * in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getMainLayout());
        // Must follow setContentView, since binding looks up views in the content just set.
        ButterKnife.bind(this);
        initToolbar(savedInstanceState);
        initComponents(savedInstanceState);
        bindEventHandlers();
    }

    protected abstract int getMainLayout();

    protected abstract void initToolbar(Bundle savedInstanceState);

    protected abstract void initComponents(Bundle savedInstanceState);

    protected abstract void bindEventHandlers();
}
