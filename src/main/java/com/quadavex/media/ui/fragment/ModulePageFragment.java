/*
 * Inflates one text view and sets it to the subclass's module name string, so each tab gets a page
 * that only shows its name.
 */
package com.quadavex.media.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quadavex.media.R;

/** A plain page that names its module. */
public abstract class ModulePageFragment extends Fragment {

    private final int nameRes;

    /**
     * Subclasses keep public no-argument constructors so the framework can recreate them, and they
     * pass their name here.
     */
    protected ModulePageFragment(int nameRes) {
        this.nameRes = nameRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs the root of fragment_module to be a TextView; passing false leaves
        // attaching to the fragment manager.
        TextView view = (TextView) inflater.inflate(R.layout.fragment_module, container, false);
        view.setText(nameRes);
        return view;
    }
}
