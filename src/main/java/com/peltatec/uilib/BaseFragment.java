/*
 * Base fragment that keeps one root view across view recreation. Subclasses assign rootView and
 * implement the widget, data and post-creation hooks, which this class does not call.
 */
package com.peltatec.uilib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected View rootView;

    // Reuses the cached root view, detaching it from its previous parent first
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // A view that still has a parent throws IllegalStateException when it is added to
                // a new container.
                parent.removeView(rootView);
            }
        }
        // Stays null until a subclass assigns rootView, and a fragment whose view is null shows no
        // UI.
        return rootView;
    }

    protected abstract void initWidgets();

    protected abstract void initData();

    protected abstract void afterViewCreated(View rootView);
}
