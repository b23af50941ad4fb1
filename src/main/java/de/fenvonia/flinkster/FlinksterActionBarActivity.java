/*
 * Ties the activity's lifecycle to an MVP presenter. onCreate makes a fresh presenter after the
 * base activity is set up, and onDestroy detaches it after the base teardown. Subclasses supply
 * createPresenter and getTittleId. They must also implement V themselves, since getMvpView casts
 * this to V.
 */
package de.fenvonia.flinkster;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * MVP base activity: creates its presenter in onCreate, attaches itself as the presenter's view
 * and detaches it in onDestroy. The action bar, if the activity has one, shows getTittleId() as
 * its title with an Up button.
 */
public abstract class FlinksterActionBarActivity<V extends MvpView, P extends MvpPresenter<V>>
        extends BaseActivity implements MvpView {

    /**
     * Null before onCreate; a new instance each time the activity is created.
     */
    protected P presenter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView(getMvpView());
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass has set its content view, so a toolbar it set up is there.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getTittleId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every onCreate creates a new presenter, so this one is never retained.
        presenter.detachView(false);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    protected V getMvpView() {
        // The cast is not checked here, so a subclass that is not a V fails only where the view is
        // used as one. Override to hand the presenter another view.
        return (V) this;
    }

    @NonNull
    protected abstract P createPresenter();

    @StringRes
    protected abstract int getTittleId();
}
