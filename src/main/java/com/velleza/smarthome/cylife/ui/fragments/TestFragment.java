/*
 * Shows a fixed test layout inside the host page and titles the page "Test"; it reads no arguments
 * and keeps no state of its own.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velleza.smarthome.cylife.R;

public class TestFragment extends BaseSmartHomeFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null parent the layout root's own layout params are not resolved against the
        // container; rootView is the inherited field the page returns.
        rootView = inflater.inflate(R.layout.cy_fragment_test,null);

        pageHost.setTitle("Test");

        return rootView;
    }
}
