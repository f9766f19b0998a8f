/*
 * Looks up four MainActivity views by id and stores them in its fields, and unbind clears them
 * again. The one-argument constructor searches the window's decor view, so the content view must
 * already be set.
 */
package com.quadavex.media.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadavex.common.widget.NoScrollViewPager;
import com.quadavex.media.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing under source or the view has another
    // class, so a layout change shows up at bind time.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NoScrollViewPager.class);
    target.navBarRoot = Utils.findRequiredViewAsType(source, R.id.navBarRoot, "field 'navBarRoot'", LinearLayout.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", LinearLayout.class);
    target.retryLayout = Utils.findRequiredViewAsType(source, R.id.retryLayout, "field 'retryLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.navBarRoot = null;
    target.contentLayout = null;
    target.retryLayout = null;
  }
}
