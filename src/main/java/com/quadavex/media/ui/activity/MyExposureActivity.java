/*
 * Shows the user's own exposure posts in a refreshable, paged list and opens a post's detail on
 * tap. The presenter is asked for one page at a time: initData uses the current page, refreshData
 * asks for page 1, and loadMoreData asks for the next page. The success and failure callbacks then
 * replace or append the list rows, set the empty layout, and on failure step the page counter
 * back.
 */
package com.quadavex.media.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quadavex.media.R;
import com.quadavex.media.base.AppMVPActivity;
import com.quadavex.media.entity.NewsExItemEntity;
import com.quadavex.media.ui.adapter.NewsExAdapter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import core.app.common.mvp.BaseView;
import core.app.media.module.page.contract.ExposureContract;
import core.app.media.module.page.presenter.MyExposurePresenter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MyExposureActivity extends AppMVPActivity<MyExposurePresenter> implements ExposureContract.MyExposureView {

    @BindView(R.id.close)
    public ImageView close;
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;
    @BindView(R.id.emptyLayout)
    public RelativeLayout emptyLayout;
    @BindView(R.id.emptyImage)
    public ImageView emptyImage;
    /**
     * Adapter over items. On page 1 its list is replaced, and on later pages rows are appended.
     */
    private NewsExAdapter adapter;
    private List<NewsExItemEntity> items = new ArrayList<>();

    private void onCloseClick(View view) {
        finish();
    }

    @Override
    public int getLayoutId() {
        // Reuses the subject page layout, which must contain every id bound in this class.
        return R.layout.activity_subject;
    }

    @Override
    public BaseView getBaseView() {
        return this;
    }

    @Override
    public boolean enableRefresh() {
        // Returns true so the base activity's refresh support is enabled for this page.
        return true;
    }

    @Override
    public int initView() {
        setStatusBar(R.color.primary, false, true);

        initRefreshLayout(refreshLayout);

        //设置经典样式的 Header
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));

        adapter = new NewsExAdapter(items, getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {

                // Reads the tapped row's id through the outer adapter field rather than the
                // callback parameter.
                ExposureDetailActivity.start(getContext(), MyExposureActivity.this.adapter.getItem(position).getId());

            }
        });

        close.setOnClickListener(this::onCloseClick);

        title.setText("我的爆料");

        return 0;
    }

    @Override
    public void initData() {

        // Uses the page and pageSize fields from the base class; page is not reset here.
        presenter.loadMyExposure(page, pageSize);


    }

    @Override
    public void onMyExposureSuccess(List<NewsExItemEntity> myExposure) {

        finishRefreshLayout(refreshLayout);

        // Page 1 comes from the first load or a refresh. An empty first page shows the empty
        // layout with its image hidden, and other pages hide the layout.
        if (page == 1) {

            if (myExposure == null || myExposure.size() == 0) {

                emptyImage.setVisibility(View.GONE);

                emptyLayout.setVisibility(View.VISIBLE);

            } else {

                emptyLayout.setVisibility(View.GONE);

            }

            // setList replaces all rows, so a refresh drops the pages loaded earlier.
            adapter.setList(myExposure);

        } else {

            emptyImage.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            // Later pages are appended to the rows already shown.
            adapter.addData(myExposure);

        }

    }

    @Override
    public void onMyExposureFailed(String msg) {

        // On a failed first page the empty layout is shown; a failed later page keeps the rows and
        // is given back, so the next load-more asks for it again. The refresh indicator is stopped.
        hideLoading();
        if (page > 1) {
            page--;
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        finishRefreshLayout(refreshLayout);

    }

    @Override
    public void refreshData() {
        super.refreshData();

        // The page is reset to 1 before the request, so the success callback replaces the list.
        page = 1;

        presenter.loadMyExposure(page, pageSize);

    }

    @Override
    public void loadMoreData() {
        super.loadMoreData();
        // The page is raised before the request, and onMyExposureFailed lowers it again if that
        // page fails.
        page++;
        presenter.loadMyExposure(page, pageSize);

    }
}
