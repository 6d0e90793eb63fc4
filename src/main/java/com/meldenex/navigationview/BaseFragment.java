/*
 * Gives fragments a shortcut to the host activity's support action bar; the host must be an
 * AppCompatActivity for the cast to work.
 */
package com.meldenex.navigationview;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseFragment extends Fragment {

    public ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
}
