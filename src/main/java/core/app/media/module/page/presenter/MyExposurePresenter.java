/*
 * Fetches one page of the user's exposure reports and hands the parsed list, or the failure text
 * under BasePresenter's rules, to the attached MyExposureView.
 */
package core.app.media.module.page.presenter;

import com.quadavex.media.entity.NewsExItemEntity;

import core.app.common.mvp.BasePresenter;
import core.app.media.module.page.contract.ExposureContract;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Loads one page of the user's exposure reports (/api/exposure/mine). */
public class MyExposurePresenter extends BasePresenter<ExposureContract.MyExposureView> {

    /**
     * page and pageSize go into the query unchecked, so loadMyExposure(2, 20) requests
     * /api/exposure/mine?page=2&pageSize=20.
     */
    public void loadMyExposure(int page, int pageSize) {
        get("/api/exposure/mine?page=" + page + "&pageSize=" + pageSize, new Callback() {
            @Override
            public void onSuccess(Object data) throws Exception {
                // Data that is missing or not an array throws and is reported as a failure, while
                // an empty array is a successful empty page.
                JSONArray array = (JSONArray) data;
                List<NewsExItemEntity> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) list.add(new NewsExItemEntity(array.getJSONObject(i)));
                view.onMyExposureSuccess(list);
            }

            @Override
            public void onFailed(String msg) {
                view.onMyExposureFailed(msg);
            }
        });
    }
}
