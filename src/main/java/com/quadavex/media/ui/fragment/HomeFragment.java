/*
 * The home module's tab, a ModulePageFragment that shows its module name.
 */
package com.quadavex.media.ui.fragment;

import com.quadavex.media.R;

public class HomeFragment extends ModulePageFragment {

    public HomeFragment() {
        super(R.string.quad_module_home);
    }
}
