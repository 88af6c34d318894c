/*
 * Base for this app's fragments: onCreateView hands view building to the subclass's
 * getFragmentLayout, and each subclass must also supply refresh, willBeDisplayed and willBeHidden.
 */
package com.lanvirix.checkin19.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever the subclass returns becomes the fragment's root view.
        return getFragmentLayout(inflater, container, savedInstanceState);
    }

    protected abstract View getFragmentLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public abstract void refresh();
    public abstract void willBeDisplayed();
    public abstract void willBeHidden();
}
