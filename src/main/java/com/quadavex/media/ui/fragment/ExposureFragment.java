/*
 * The exposure module's tab, a ModulePageFragment that shows its module name.
 */
package com.quadavex.media.ui.fragment;

import com.quadavex.media.R;

public class ExposureFragment extends ModulePageFragment {

    public ExposureFragment() {
        super(R.string.quad_module_exposure);
    }
}
