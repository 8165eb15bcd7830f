/*
 * Visibility comes only from the holder's setViewVisibleHint calls, never from the fragment
 * lifecycle. Every show calls lazyLoad again, so a subclass must guard against loading twice
 * itself, and isVisible keeps the last hint given.
 */
package com.brasavel.capsule.base;

import androidx.fragment.app.Fragment;

/**
 * A fragment that loads its data only while it is shown: the screen that holds it reports each
 * show and hide through setViewVisibleHint, which calls onVisible (and so lazyLoad) or onInvisible.
 */
public abstract class LazyFragment extends Fragment {
    protected boolean isVisible;

    public void setViewVisibleHint(boolean visible) {
        isVisible = visible;
        if (visible) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {
    }

    protected abstract void lazyLoad();
}
