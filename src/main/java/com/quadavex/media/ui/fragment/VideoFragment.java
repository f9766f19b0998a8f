/*
 * The video module's tab, a ModulePageFragment that shows its module name.
 */
package com.quadavex.media.ui.fragment;

import com.quadavex.media.R;

public class VideoFragment extends ModulePageFragment {

    public VideoFragment() {
        super(R.string.quad_module_video);
    }
}
