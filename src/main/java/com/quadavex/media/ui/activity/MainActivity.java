/*
 * Hosts the app's bottom navigation and its pages. On start it reads an optional push payload and
 * opens the matching detail screen, and when both storage permissions are granted it starts the
 * tunnel setup on a background thread. initData asks the presenter for the nav bar and the about
 * info. On a nav bar success the bar is built so that navBarEntities, navBarLayouts and fragments
 * share one index, and currentIndex marks the highlighted item and page. Back steps through the
 * paper page's web history before a two-press exit, and the about data drives a version check.
 */
package com.quadavex.media.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.quadavex.common.widget.NoScrollViewPager;
import com.quadavex.media.R;
import com.quadavex.media.base.AppMVPActivity;
import com.quadavex.media.base.adapter.ViewPagerAdapter;
import com.quadavex.media.entity.AboutEntity;
import com.quadavex.media.entity.NavBarEntity;
import com.quadavex.media.entity.ThirdPushEntity;
import com.quadavex.media.ui.fragment.ExposureFragment;
import com.quadavex.media.ui.fragment.HomeFragment;
import com.quadavex.media.ui.fragment.MyFragment;
import com.quadavex.media.ui.fragment.PaperFragment;
import com.quadavex.media.ui.fragment.VideoFragment;
import com.mintunnel.IMinTunnelEventHandler;
import com.mintunnel.MinTunnel;
import com.mintunnel.MinTunnelInitParams;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.WebView;
import com.ycbjie.webviewlib.X5WebView;

import core.app.common.mvp.BaseView;
import core.app.common.storage.KvStore;
import core.app.common.util.ImageUtil;
import core.app.common.util.LogUtil;
import core.app.common.util.ScreenUtil;
import core.app.media.module.page.contract.MainContract;
import core.app.media.module.page.presenter.MainPresenter;
import f.n.d.b;
import f.n.d.f.a;
import f.n.d.f.c_2;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppMVPActivity<MainPresenter> implements MainContract.MainView {

    /**
     * Log tag used by the tunnel starter's debug output.
     */
    private final static String LOG_TAG = "MainActivity";
    @BindView(R.id.viewPager)
    public NoScrollViewPager viewPager;
    @BindView(R.id.navBarRoot)
    public LinearLayout navBarRoot;
    @BindView(R.id.contentLayout)
    public LinearLayout contentLayout;
    @BindView(R.id.retryLayout)
    public LinearLayout retryLayout;
    /**
     * Pages for the pager, appended in nav bar order by setupNavBar; a page is added only for
     * module ids 1, 2, 3, 5 and 16.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Item views in the same order as navBarEntities; onClick maps a tapped view back to its
     * position with indexOf.
     */
    private List<LinearLayout> navBarLayouts = new ArrayList<>();
    /**
     * Position of the highlighted item. selectNavItem and deselectNavItem read the icon URLs of
     * the entity at this index, so it must point at the item being drawn when they run.
     */
    private int currentIndex = 0;
    private List<NavBarEntity> navBarEntities = new ArrayList<>();
    /**
     * Set by the first back press and cleared by a 3 second timer; a second press while it is true
     * leaves for the home screen.
     */
    private boolean exitPending = false;
    /**
     * Latest about data; checkAppUpdate returns early while it is null.
     */
    private AboutEntity aboutEntity;
    private String pushType;

    /**
     * Jumps to the page without the slide animation.
     */
    private void setCurrentPage(int position) {
        viewPager.setCurrentItem(position, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public BaseView getBaseView() {
        return this;
    }

    @Override
    public int initView() {

        MMKV.initialize(this); //初始化全局对象

        log(TAG, "initView");

        // The retry view only reloads the nav bar, not the about data.
        retryLayout.setOnClickListener(this::onRetryClick);

        // Intent extras are read inside try blocks, so a bad payload is printed and the rest of
        // the setup still runs.
        try {

            pushType = getIntent().getStringExtra("PUSH_TYPE");

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Only a push of type "HW" is handled. The entity extra is cast to ThirdPushEntity, and a
        // null or wrongly typed extra ends in an exception that the catch below prints.
        if (!TextUtils.isEmpty(pushType))
            if (pushType.equals("HW")) {

                try {

                    ThirdPushEntity thirdPushEntity = (ThirdPushEntity) getIntent().getSerializableExtra("entity");

                    handlePushEntity(thirdPushEntity);

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }


        // Both storage permissions must already be granted. Nothing here requests them, so without
        // them the tunnel is not started on this launch.
        boolean isPermission = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (isPermission) {
            // The tunnel setup runs on its own thread, so initView returns without waiting for it.
            Thread thread = new Thread(new MainActivity.MinTunnelStarter(MainActivity.this));
            thread.start();
        }
        return 0;
    }

    /**
     * Picks the target screen from contentModelId: 1 opens news detail, 2 the picture gallery, 3 a
     * web page by article URL and title, 4 video detail, and 8 a subject page with title. Any
     * other value opens nothing. Each cover picture URL goes through unescapeUrl first.
     */
    private void handlePushEntity(ThirdPushEntity entity) {


        if (entity.getN_extras().getContentModelId() == 1) {

            /**
             *           * 跳转新闻详情页面
             */

            NewsDetailActivity.start(this, entity.getN_extras().getArticleId(), unescapeUrl(entity.getN_extras().getCoverPicture()));

        } else if (entity.getN_extras().getContentModelId() == 2) {

            /**
             *           * 跳转图库详情页面
             */


            NewsPicActivity.start(MainActivity.this, entity.getN_extras().getArticleId(), unescapeUrl(entity.getN_extras().getCoverPicture()));

        } else if (entity.getN_extras().getContentModelId() == 3) {

            /**
             *           * 跳转网页
             */


            WebActivity.start(MainActivity.this, entity.getN_extras().getArticleUrl(), entity.getN_title(), unescapeUrl(entity.getN_extras().getCoverPicture()));

        } else if (entity.getN_extras().getContentModelId() == 4) {

            /**
             *           * 跳转视频详情页面
             */


            VideoDetailActivity.start(MainActivity.this, entity.getN_extras().getArticleId(), unescapeUrl(entity.getN_extras().getCoverPicture()));

        } else if (entity.getN_extras().getContentModelId() == 8) {

            /**
             *           * 跳转专题页面
             */


            SubjectActivity.start(MainActivity.this, entity.getN_extras().getArticleId(), entity.getN_title(), unescapeUrl(entity.getN_extras().getCoverPicture()));

        }

    }

    /**
     * Shows loading once for two requests; only the nav bar callbacks hide it.
     */
    @Override
    public void initData() {

        log(TAG, "initData");
        showLoading(getContext());
        presenter.loadNavBar();
        presenter.loadAbout();

    }

    private void onRetryClick(View view) {
        showLoading(getContext());
        presenter.loadNavBar();
    }

    /**
     * Each listed module id applies the same status bar style, and other ids keep the current one.
     * The tap is then handed to onClick for the page switch.
     */
    private void onNavItemClick(int moduleId, LinearLayout linearLayout, View view) {

        switch (moduleId) {

            case 3:

                setStatusBar(R.color.primary, false, true);

                break;

            case 1:

                setStatusBar(R.color.primary, false, true);

                break;

            case 2:

                setStatusBar(R.color.primary, false, true);

                break;

            case 16:

                setStatusBar(R.color.primary, false, true);

                break;

            case 5:

                setStatusBar(R.color.primary, false, true);

                break;

        }

        onClick(linearLayout);

    }

    /**
     * Builds one nav item per entity, each getting an equal share of the screen width by integer
     * division. For example, a 1080 px screen with 5 entities gives 216 px items. The module id is
     * captured per item for its click handler.
     */
    private void setupNavBar() {


        int screenWidth = ScreenUtil.getScreenSize(getContext())[0];

        int itemWidth = screenWidth / navBarEntities.size();

        for (NavBarEntity navBarEntity : navBarEntities) {

            LinearLayout itemParent = (LinearLayout) View.inflate(getContext(), R.layout.nav_bar_item, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            itemParent.setLayoutParams(layoutParams);
            itemParent.setWeightSum(1.0f);

            int id = navBarEntity.getId();

            itemParent.setOnClickListener(view -> {
                onNavItemClick(id, itemParent, view);
            });

            navBarLayouts.add(itemParent);

            // Maps the module id to a page type. fragments must line up with navBarLayouts by
            // index for onClick's page switch to match the tapped item.
            switch (id) {

                case 1:

                    fragments.add(new HomeFragment());

                    break;

                case 2:

                    fragments.add(new PaperFragment());

                    break;

                case 16:

                    fragments.add(new ExposureFragment());

                    break;

                case 3:

                    fragments.add(new VideoFragment());

                    break;

                case 5:

                    fragments.add(new MyFragment());

                    break;

            }

            // nav_bar_item is read as the icon at child 0 and the label at child 1; selectNavItem
            // and deselectNavItem rely on the same order.
            ImageView icon = (ImageView) itemParent.getChildAt(0);

            TextView txtItemName = (TextView) itemParent.getChildAt(1);

            ImageUtil.load(icon, navBarEntity.getAppModuleIcon());

            txtItemName.setText(navBarEntity.getModuleName());

            navBarRoot.addView(itemParent);

        }

        // currentIndex is still 0 here, so the first item gets its selected icon.
        selectNavItem(navBarLayouts.get(0));

        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));

        // The off-screen limit equals the page count, so every page stays alive once created and
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());

        setStatusBar(R.color.primary, false, true);

    }

    /**
     * Loads the selected icon of the entity at currentIndex, so callers set currentIndex to this
     * view's position first.
     */
    private void selectNavItem(ViewGroup viewGroup) {

        ImageView imageView = (ImageView) viewGroup.getChildAt(0);

        TextView textView = (TextView) viewGroup.getChildAt(1);

        ImageUtil.load(imageView, navBarEntities.get(currentIndex).getAppModuleSelectIcon());

        textView.setSelected(true);

    }

    /**
     * Loads the unselected icon of the entity at currentIndex, so it must be called before
     * currentIndex moves away from this view.
     */
    private void deselectNavItem(ViewGroup viewGroup) {

        ImageView imageView = (ImageView) viewGroup.getChildAt(0);

        TextView textView = (TextView) viewGroup.getChildAt(1);

        ImageUtil.load(imageView, navBarEntities.get(currentIndex).getAppModuleIcon());

        textView.setSelected(false);

    }

    @Override
    public void onAboutFailed(String msg) {

    }

    /**
     * Stores the data, then checks versions unless a decline was recorded earlier under
     * "isUpDate".
     */
    @Override
    public void onAboutSuccess(AboutEntity aboutEntity) {

        this.aboutEntity = aboutEntity;

        if (!KvStore.getBoolean("isUpDate"))

            checkAppUpdate();

    }

    /**
     * Replaces the stored entities with the new list before the bar is built.
     */
    @Override
    public void onNavBarSuccess(List<NavBarEntity> navBarEntities) {

        hideLoading();

        this.navBarEntities.clear();

        this.navBarEntities.addAll(navBarEntities);

        contentLayout.setVisibility(View.VISIBLE);

        retryLayout.setVisibility(View.GONE);

        setupNavBar();

    }

    /**
     * Swaps the content for the retry layout so a tap can request the nav bar again.
     */
    @Override
    public void onNavBarFailed(String msg) {

        showMessage(msg);

        hideLoading();

        contentLayout.setVisibility(View.GONE);

        retryLayout.setVisibility(View.VISIBLE);

    }


    /**
     * While the paper page's web view has history, back moves it one page back. Otherwise the
     * first press shows a hint and arms exitPending for 3 seconds. A second press in that window
     * opens the home screen; this activity is not finished here.
     */
    @Override
    public void onBackPressed() {

        WebView webView = getPaperWebView();

        if (webView != null && webView.canGoBack()) {

            webView.goBack();

        } else {

            if (exitPending) {

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);

            } else {
                exitPending = true;
                showToast("再按一次返回键退出");

                // The timer result is observed on the main thread, so exitPending is reset on the
                // same thread that reads it.
                Observable.timer(3L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {

                        exitPending = false;

                    }
                });

            }

        }

    }

    /**
     * Returns the web view of the first PaperFragment among the pages, or null when there is no
     * such page, which sends back presses straight to the exit logic.
     */
    private X5WebView getPaperWebView() {

        for (Fragment fragment : fragments) {

            if (fragment instanceof PaperFragment) {

                return ((PaperFragment) fragment).getWebView();

            }

        }

        return null;

    }

    /**
     * Switches the pager to the tapped item's position, then moves the highlight only if the
     * position changed. For example, with item 0 current and item 2 tapped, the pager shows page
     * 2, item 0 gets entity 0's plain icon, currentIndex becomes 2, and item 2 gets entity 2's
     * selected icon.
     */
    public void onClick(View view) {

        setCurrentPage(navBarLayouts.indexOf(view));

        if (navBarLayouts.indexOf(view) != currentIndex) {

            deselectNavItem(navBarLayouts.get(currentIndex));
            currentIndex = navBarLayouts.indexOf(view);
            selectNavItem((ViewGroup) view);

        }

    }

    /**
     * Compares the installed version code with the one in the about data. Only when the installed
     * one is lower does it pass a title, a message and two button labels to b.b_2.p. The c_2
     * callback opens apkUrl with an ACTION_VIEW intent, and the onCancel callback stores
     * "isUpDate" so that later about results skip the check.
     */
    private void checkAppUpdate() {

        if (aboutEntity == null) {

            return;
        }

        int localVersionCode = getVersionCode(MainActivity.this);

        if (localVersionCode < aboutEntity.getAppVersionCode()) {

            new b.b_2(getContext())
                    .p("温馨提示", "当前有新版本是否更新？", "取消", "去更新", new c_2() {
                        @Override
                        public void a() {

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);

                            Uri contentUrl = Uri.parse(aboutEntity.getApkUrl());

                            intent.setData(contentUrl);

                            startActivity(intent);

                        }
                    }, new a() {
                        @Override
                        public void onCancel() {

                            KvStore.put("isUpDate", true);

                        }
                    }, false)
                    .H();

        }

    }

    /**
     * Decodes only %2F and %3A, so "a%3A%2Fb" becomes "a:/b". Other escapes stay as they are, and
     * null is returned unchanged.
     */
    public static String unescapeUrl(String item) {

        if (item == null) {
            return null;
        }

        return item.replace("%2F", "/").replace("%3A", ":");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Brings the pager back to the first page when the activity receives a new intent.
        viewPager.setCurrentItem(0);
        // The first nav item is highlighted with the first page.
        if (!navBarLayouts.isEmpty()) {
            onClick(navBarLayouts.get(0));
        }
    }

    /**
     * Reads the installed version code from the package manager. On any exception it returns 0,
     * which is lower than any positive remote version code.
     */
    public synchronized static int getVersionCode(Context context) {

        try {

            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            return info.versionCode;

        } catch (Exception e) {

            e.printStackTrace();

        }


        return 0;
    }

    /**
     * Runnable that registers fixed tunnel parameters and then starts the tunnel with the held
     * activity as context; initView runs it on a separate thread.
     */
    public static class MinTunnelStarter implements Runnable {
        public MainActivity activity;

        public MinTunnelStarter(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {

            LogUtil.debug(LOG_TAG, "开始时间：" + System.currentTimeMillis());

            //初始化MinTunnel事件处理，处理初始化及登录时发生的异步事件
            IMinTunnelEventHandler handler = new IMinTunnelEventHandler() {
                // 初始化结果回调
                @Override
                public void onMinTunnelInitResult(String url) {
                    LogUtil.debug(LOG_TAG, url);

                    LogUtil.debug(LOG_TAG, "检测安全隧道状态" + MinTunnel.confirmMintunnelStart());
                }

                // 初始化完成回调
                @Override
                public void onMinTunnelInitComplete() {
                    LogUtil.debug(LOG_TAG, "MXVPNKit MinTunnel Init Complete");
                }

                // 初始化失败回调，code为错误码，msg为错误描述
                @Override
                public void onMinTunnelInitError(int code, String msg) {
                    LogUtil.debug(LOG_TAG, "MXVPNKit MinTunnel Init Error, error code is " + code + ", message is " + msg);
                }

                // 登录结果回调，code为返回码，为200时表示登录成功
                @Override
                public void onMinTunnelLoginResult(long code, byte[] data) {
                    if (code != 200) {
                        // The error data is turned into text with the platform default charset.
                        LogUtil.debug(LOG_TAG, "login error, error code is " + code + ", error msg is " + new String(data));
                        return;
                    }

                    LogUtil.debug(LOG_TAG, "login success");
                }

                @Override
                public void onMinTunnelLogoutResult(long code, byte[] data) {

                }

                // 事件结果回调, type为事件类型, data为事件返回的数据
                @Override
                public void onMinTunnelEventHandle(String type, byte[] data) {
                    // A null data array is logged as NULL instead of being converted.
                    LogUtil.debug(LOG_TAG, "mintunnel event status is " + type + ", result is " + ((data != null) ? (new String(data)) : "NULL"));
                }
            };

            // 设置初始化参数
            MinTunnelInitParams params = new MinTunnelInitParams.Builder()
                    .setServerAddress("vpn-gateway.example:4993")
                    .setLoginName("demo_user")
                    .setPassword("YOUR_PASSWORD")
                    .setPublicPemBase64("749ctjCeBG9xQmUsnyIyJY0FEkOUhK+VyGm7DRzBMfnhaHBW7HdvH2kCd3DGJBxOZ0S8XLLrbpSdBJZiUmZXydKRqMfozEYvnCZ6MVAteIPZhrg/Ul8hZvePL2e3b37dskCgUvMBU91k9bbodj7siZRUGjK+QsmWFV5NPqdgCOjqVcbpbYw6+jgJBY7rqmOHm00u2MEde9FC/G/RCyd0EjX+BiV9Dg3bYREXOuv8lIKavw==")
                    .setAsyncInit(false)
                    .build();

            // The parameters are registered before the init call below.
            MinTunnel.setMintunnelInitParams(params);

            // 初始化MinTunnelVPN
            MinTunnel.init(activity, handler);
        }
    }

}
