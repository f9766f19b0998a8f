/*
 * onCreate runs in a fixed order: it sets the layout, binds views with ButterKnife, builds the
 * presenter from the class's generic argument, attaches the view, then calls initView and
 * initData. This order lets both of those use the bound views and the presenter. The class also
 * wires a SmartRefreshLayout to refreshData and loadMoreData, and keeps at most one loading
 * dialog.
 */
package com.quadavex.media.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.quadavex.media.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import core.app.common.mvp.BasePresenter;
import core.app.common.mvp.BaseView;
import core.app.common.util.LogUtil;

import java.lang.reflect.ParameterizedType;

/**
 * Base of the MVP screens: sets the layout, binds the views, creates the presenter named by the
 * type argument and gives it the view, then runs initView and initData.
 */
public abstract class AppMVPActivity<P extends BasePresenter> extends FragmentActivity {

    protected final String TAG = getClass().getSimpleName();
    protected P presenter;
    /**
     * Paging starts at page 1 with 10 rows per page; subclasses advance them.
     */
    protected int page = 1;
    protected int pageSize = 10;
    private ProgressDialog loadingDialog;

    public abstract int getLayoutId();

    public abstract BaseView getBaseView();

    public abstract int initView();

    public abstract void initData();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding must follow setContentView so the views exist.
        ButterKnife.bind(this);
        try {
            // Requires the direct superclass to be AppMVPActivity<SomePresenter>; a non-generic
            // intermediate class makes the cast to ParameterizedType throw ClassCastException.
            Class<P> type = (Class<P>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            // newInstance needs a reachable no-argument constructor; a reflection failure becomes
            // IllegalStateException.
            presenter = type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        presenter.attachView(getBaseView());
        initView();
        initData();
    }

    public boolean enableRefresh() {
        return false;
    }

    public void refreshData() {
        log(TAG, "refreshData");
    }

    public void loadMoreData() {
        log(TAG, "loadMoreData");
    }

    public void initRefreshLayout(SmartRefreshLayout refreshLayout) {
        refreshLayout.setEnableRefresh(enableRefresh());
        // One flag turns on both pull-to-refresh and load-more.
        refreshLayout.setEnableLoadMore(enableRefresh());
        if (enableRefresh()) {
            // Listeners are set only when enabled, so subclasses that keep the default never get
            // the calls.
            refreshLayout.setOnRefreshListener(layout -> refreshData());
            refreshLayout.setOnLoadMoreListener(layout -> loadMoreData());
        }
    }

    public void finishRefreshLayout(SmartRefreshLayout refreshLayout) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    public void showLoading(Context context) {
        // Closes any earlier dialog first, so only one is shown.
        hideLoading();
        loadingDialog = ProgressDialog.show(context, null, getString(R.string.quad_loading));
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Status bar colour; darkIcons for light colours; fitsWindow keeps the content below the bar. */
    public void setStatusBar(int colorRes, boolean darkIcons, boolean fitsWindow) {
        getWindow().setStatusBarColor(getResources().getColor(colorRes));
        View decor = getWindow().getDecorView();
        // The light-icon flag is cleared first, so a later call with darkIcons false undoes an
        // earlier true.
        int flags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags);
        // Applied to the content root, so the layout is padded below the status bar when
        // fitsWindow is true.
        findViewById(android.R.id.content).setFitsSystemWindows(fitsWindow);
    }

    public Context getContext() {
        return this;
    }

    public void log(String tag, String msg) {
        LogUtil.debug(tag, msg);
    }
}
