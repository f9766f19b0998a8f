/*
 * Reads one nav bar module from a server JSON object into read-only fields, as MainPresenter does
 * for each element of the /api/nav array.
 */
package com.quadavex.media.entity;

import org.json.JSONObject;

/** One module of the bottom nav bar. */
public class NavBarEntity {

    private final int id;
    private final String moduleName;
    private final String appModuleIcon;
    private final String appModuleSelectIcon;

    /**
     * Missing keys do not throw: optInt gives 0 and optString gives an empty string.
     */
    public NavBarEntity(JSONObject json) {
        id = json.optInt("id");
        moduleName = json.optString("moduleName");
        appModuleIcon = json.optString("appModuleIcon");
        appModuleSelectIcon = json.optString("appModuleSelectIcon");
    }

    public int getId() {
        return id;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getAppModuleIcon() {
        return appModuleIcon;
    }

    public String getAppModuleSelectIcon() {
        return appModuleSelectIcon;
    }
}
