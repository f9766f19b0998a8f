/*
 * Binds MyExposureActivity's view fields to the views with matching ids and clears them again. The
 * constructor looks up each required id in the given root view and casts it, and unbind sets the
 * same fields back to null. unbind may run only once.
 */
package com.quadavex.media.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadavex.media.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class MyExposureActivity_ViewBinding implements Unbinder {
  private MyExposureActivity target;

  @UiThread
  public MyExposureActivity_ViewBinding(MyExposureActivity target) {
    // Without an explicit root, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyExposureActivity_ViewBinding(MyExposureActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a wrong view type fails during binding with the
    // field name in the message.
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", RelativeLayout.class);
    target.emptyImage = Utils.findRequiredViewAsType(source, R.id.emptyImage, "field 'emptyImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyExposureActivity target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.close = null;
    target.title = null;
    target.recyclerView = null;
    target.refreshLayout = null;
    target.emptyLayout = null;
    target.emptyImage = null;
  }
}
