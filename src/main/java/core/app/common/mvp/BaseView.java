package core.app.common.mvp;

import android.content.Context;

/** View side of a presenter; the presenter reads the API setting through its context. */
public interface BaseView {

    Context getContext();
}
