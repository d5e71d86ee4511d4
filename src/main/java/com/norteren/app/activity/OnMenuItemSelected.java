/*
 * Runs the OnMenuItemSelected action when the selected item's resource entry name matches the
 * configured item reference. The comparison uses names, not numeric ids: the handler looks up the
 * item's entry name and strips any type prefix from the reference before comparing.
 */
package com.norteren.app.activity;

import android.view.MenuItem;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;
import com.norteren.app.IdReference;

public class OnMenuItemSelected extends EventHandler {
    private IdReference itemId;

    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        easy.events.addHandler("onMenuItemSelected", new Events.Handler() {
            public Object onEvent(String type, Object... data) {
                MenuItem item = (MenuItem) data[0];
                int id = item.getItemId();
                // An item whose id is not positive has no resource to look up, so it is skipped.
                if (id > 0) {
                    String name = easy.resources.getResourceEntryName(id);
                    if (name != null && itemId != null) {
                        String theName = itemId.getReference();
                        // Example: "menu/save" becomes "save"; with no slash, or a slash at index
                        // 0, the reference is compared unchanged.
                        int slash = theName.indexOf('/');
                        if (slash > 0) {
                            theName = theName.substring(slash + 1);
                        }
                        if (theName.equals(name)) {
                            Scope scope = makeNewScope();
                            // The selected MenuItem is visible to the action as "item".
                            scope.put("item", item);
                            runAction("OnMenuItemSelected", scope);
                        }
                    }
                }
                // Returns false whether or not the action ran.
                return false;
            }
        });
    }
}
