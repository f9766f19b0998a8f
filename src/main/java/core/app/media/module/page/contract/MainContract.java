/*
 * Holds the callbacks MainPresenter uses to report its two loads, the nav bar modules and the
 * about data; each is answered on the main thread by a success or a failure call.
 */
package core.app.media.module.page.contract;

import com.quadavex.media.entity.AboutEntity;
import com.quadavex.media.entity.NavBarEntity;

import core.app.common.mvp.BaseView;

import java.util.List;

public interface MainContract {

    interface MainView extends BaseView {

        void onNavBarSuccess(List<NavBarEntity> navBarEntities);

        void onNavBarFailed(String msg);

        void onAboutSuccess(AboutEntity aboutEntity);

        void onAboutFailed(String msg);
    }
}
