/*
 * Base for app nodes. Unknown data fields are reported through the parent's fieldNotFound, except
 * _nextId_ and _abVer, which are skipped. getAppIcon takes the icon id from the packaging node.
 */
package com.norteren.app;

import com.norteren.app.app.Packaging;
import com.norteren.app.app.Settings;

import org.json.JSONObject;

public abstract class AppBase extends AppObject {

    private Packaging packaging;
    private Settings settings;

    protected void fieldNotFound(JSONObject data, String name) {
        // internal fields are ignored
        if ("_nextId_".equals(name) || "_abVer".equals(name))
            return;
        super.fieldNotFound(data, name);
    }

    public int getAppIcon() {
        return packaging.getIconIntRef();
    }
}
