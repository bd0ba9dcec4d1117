/*
 * Base for fragments whose fields are injected by ButterKnife.
 */
package com.allelin.xkay.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Binds the fragment's ButterKnife bindings (its checked-in _ViewBinding class) while its view
 * exists.
 */
public class BaseFragment extends Fragment {

    private Unbinder unbinder;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits for the view, so bound fields are null before onViewCreated; subclasses
        // use them after calling super.
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound fields, so code after onDestroyView must not touch them.
        unbinder.unbind();
    }
}
