/*
 * Shows the user's page from fragment_my and opens MyExposureActivity when its one entry is
 * tapped.
 */
package com.quadavex.media.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quadavex.media.R;
import com.quadavex.media.ui.activity.MyExposureActivity;

/** The user's page: one entry, 我的爆料. */
public class MyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // The listener is set on each new view, because onCreateView runs again whenever the view
        // is rebuilt.
        view.findViewById(R.id.myExposure).setOnClickListener(v -> startActivity(new Intent(getActivity(), MyExposureActivity.class)));
        return view;
    }
}
