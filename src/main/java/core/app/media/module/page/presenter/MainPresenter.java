/*
 * Both loads go through BasePresenter.get, parse the answer's data on the main thread and pass
 * entities to the attached MainView. They run on separate threads, so their results may arrive in
 * either order.
 */
package core.app.media.module.page.presenter;

import com.quadavex.media.entity.AboutEntity;
import com.quadavex.media.entity.NavBarEntity;

import core.app.common.mvp.BasePresenter;
import core.app.media.module.page.contract.MainContract;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Loads the nav bar modules (/api/nav) and the about data (/api/about). */
public class MainPresenter extends BasePresenter<MainContract.MainView> {

    public void loadNavBar() {
        get("/api/nav", new Callback() {
            @Override
            public void onSuccess(Object data) throws Exception {
                // Data that is missing or not an array, or an element that is not an object,
                // throws here, and BasePresenter turns that into onNavBarFailed with the network
                // error text; an empty array yields an empty list.
                JSONArray array = (JSONArray) data;
                List<NavBarEntity> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) list.add(new NavBarEntity(array.getJSONObject(i)));
                view.onNavBarSuccess(list);
            }

            @Override
            public void onFailed(String msg) {
                view.onNavBarFailed(msg);
            }
        });
    }

    public void loadAbout() {
        get("/api/about", new Callback() {
            @Override
            public void onSuccess(Object data) {
                view.onAboutSuccess(new AboutEntity((JSONObject) data));
            }

            @Override
            public void onFailed(String msg) {
                view.onAboutFailed(msg);
            }
        });
    }
}
