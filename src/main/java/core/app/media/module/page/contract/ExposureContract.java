/*
 * Holds the callbacks a screen implements to receive MyExposurePresenter's result: the report list
 * on success, a message on failure.
 */
package core.app.media.module.page.contract;

import com.quadavex.media.entity.NewsExItemEntity;

import core.app.common.mvp.BaseView;

import java.util.List;

public interface ExposureContract {

    interface MyExposureView extends BaseView {

        void onMyExposureSuccess(List<NewsExItemEntity> myExposure);

        void onMyExposureFailed(String msg);
    }
}
