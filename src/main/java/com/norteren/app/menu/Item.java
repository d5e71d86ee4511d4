/*
 * Binds a declared menu item to a native Android MenuItem. setupMenuElement registers observers on
 * the dynamic values, so each change pushes a JSON update to the JS activity and invalidates the
 * native menu. onPrepare evaluates those values straight into the native item each time the menu
 * is prepared, applies an optional icon tint, runs the onPrepare hook and may attach a click
 * listener. onClick runs the configured action with the native and declared item in scope. Id
 * lookup checks the item itself first and then walks into its submenu.
 */
package com.norteren.app.menu;

import android.os.Build;
import android.view.MenuItem;

import com.norteren.ab.JSActivity;
import com.norteren.ab.easy.MenuInvalidator;
import com.norteren.ab.easy.ResourceReferenceProvider;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.BooleanValue;
import com.norteren.app.ColorAttributeSource;
import com.norteren.app.CommonNode;
import com.norteren.app.DrawableAttributeSource;
import com.norteren.app.Menu;
import com.norteren.app.StringAttributeSource;
import com.norteren.app.StringValue;

import org.json.JSONException;
import org.json.JSONObject;

public class Item extends Element implements ResourceReferenceProvider {
    /**
     * An empty or unset id makes getReference fall back to a generated name.
     */
    private StringValue id;    
    private ShowAsAction showAsAction;
    /**
     * These four values are the only ones that get change observers in setupMenuElement, and
     * onPrepare evaluates them again.
     */
    private Action checkedValue;
    private Action enabledValue;
    private Action visibleValue;
    private Action titleValue;
    private Action onPrepare;
    private Action action;
    private Menu subMenu;
    private StringAttributeSource title;
    private BooleanValue checkable;
    private BooleanValue enabled;
    private BooleanValue visible;
    private DrawableAttributeSource icon;
    private ColorAttributeSource iconTintList;

    /**
     * The value is evaluated by property kind: "title" becomes a string (default ""), "icon" a
     * resource reference (default null), anything else a boolean (default true). For name "save",
     * prop "enabled" and value false, the JSON sent is {"save":{"enabled":false}}.
     */
    private void updateMenu(String name, String prop, Action action, 
                            Item item) {
        Scope scope = makeNewScope();
        Object value;
        if (prop.equals("title")) value = evalToString(action, "", scope);
        else if (prop.equals("icon")) value = 
                 evalToResourceReference(action, null, scope);
        else value = evalToBoolean(action, true, scope);
        try {
            // Listeners get the event before the JS activity receives the update.
            easy.events.dispatchEvent("MenuItemUpdated", item, prop, value);
            JSONObject obj = new JSONObject();
            JSONObject itemObj = new JSONObject();
            itemObj.put(prop, value);
            obj.put(name, itemObj);
            ((JSActivity) easy.activity.getJSActivity()).updateMenu(obj.toString());
        } catch (JSONException ex) {
            throw new CommonNode.AppError(ex);
        }
    }

    /**
     * The action must be an AppObject, because of the cast. Each change re-evaluates the value
     * with a fresh scope inside updateMenu instead of using the observed object.
     */
    private void addValueHandler(String name, String prop, Action action,
                                 android.view.Menu menu, Scope scope,
                                 MenuInvalidator invalidator) {
        ((AppObject)action).observe(obj -> {
            updateMenu(name, prop, action, this);
            // A menu inflated through easy.inflateMenu has no invalidator.
            if (invalidator != null) invalidator.invalidate(menu);
            if (debug()) debug("item value changed: "+getReference());
        }, scope);
    }

    public void setupMenuElement(Menu menu, android.view.Menu menuNative, 
                                 MenuItem itemNative, Scope scope,
                                 MenuInvalidator invalidator) {
        if (debug()) debug("Setup");
        // The name is the last path segment of the reference, e.g. "@id/save" gives "save", which
        // becomes the JSON key in updateMenu.
        String [] parts = getReference().split("/");
        String name = parts[parts.length-1];

        // The submenu is set up with its own menu as both arguments, sharing the native menu and
        // the invalidator.
        if (subMenu != null) subMenu.setupMenuElement(subMenu, menuNative, 
                                            scope, invalidator);
        if (checkedValue != null) addValueHandler(name, "checked", checkedValue, menuNative, 
                                                  scope, invalidator);
        if (enabledValue != null) addValueHandler(name, "enabled", enabledValue, menuNative, 
                                                  scope, invalidator);
        if (visibleValue != null) addValueHandler(name, "visible", visibleValue, menuNative, 
                                                  scope, invalidator);
        if (titleValue != null) addValueHandler(name, "title", titleValue, menuNative, 
                                                scope, invalidator);
    }

    /**
     * Applies a value pushed by updateMenu to the native item of another view showing this menu.
     */
    public void update(MenuItem menuItem, String prop, Object value) {
        // Properties other than these four are ignored. The three boolean ones need a Boolean
        // value, or the cast throws.
        if (prop.equals("title")) menuItem.setTitle(String.valueOf(value));
        else if (prop.equals("checked")) menuItem.setChecked((Boolean) value);
        else if (prop.equals("enabled")) menuItem.setEnabled((Boolean) value);
        else if (prop.equals("visible")) menuItem.setVisible((Boolean) value);
    }

    public void onPrepare(MenuItem item, MenuInvalidator invalidator) {
        if (debug()) debug("onPrepare "+getReference());
        Scope scope = makeNewScope();

        // The current native state is the default for each evaluation, so an item keeps its state
        // when a value gives nothing usable.
        if (checkedValue != null)
            item.setChecked(evalToBoolean(checkedValue, item.isChecked(), scope));
        if (enabledValue != null)
            item.setEnabled(evalToBoolean(enabledValue, item.isEnabled(), scope));
        if (visibleValue != null)
            item.setVisible(evalToBoolean(visibleValue, item.isVisible(), scope));
        if (titleValue != null)
            item.setTitle(evalToString(titleValue, item.getTitle().toString(), scope));


        if (iconTintList != null) {
            // A fresh scope is used here, separate from the one the onPrepare hook gets.
            String tintList = evalToResourceReference(iconTintList, null, makeNewScope());
            if (tintList != null) {
                // getIdentifier returns 0 when no color resource of that name exists in the app
                // package, which the resId > 0 test catches.
                int resId = easy.resources.getIdentifier(tintList, "color", easy.appContext.getPackageName());
                if (resId > 0) {
                    // setIconTintList is only available from API 26 (Android O), so older devices
                    // skip the tint.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        item.setIconTintList(easy.resources.getColorStateList(resId));
                        if (debug()) debug("iconTintList applied");
                    } else {
                        if (debug()) debug("iconTintList is not applied due to android version.");
                    }
                } else if (debug()) debug("iconTintList resource not found, ref="+tintList);
            } else if (debug()) debug("tintList evaluated to null or wrong type");
        }
        if (onPrepare != null) {
            // The hook gets both the native item and this declared item, the same variables
            // onClick provides.
            scope.put("menuItem", item);
            scope.put("easyMenuItem", this);
            executeBoxed("onPrepare MenuItem title="+item.getTitle(), 
                         onPrepare, scope);
        }

        // A click listener is attached only when there is an action and no invalidator.
        if (action != null && invalidator == null) {
            item.setOnMenuItemClickListener(clickedItem -> onClickBoolean(clickedItem));
        }
    }

    /**
     * Only a Boolean result is passed through. Anything else, including null, counts as handled
     * (true). With no action, onClick returns false, so this returns false.
     */
    public boolean onClickBoolean(MenuItem item) {
        Object result = onClick(item);
        if (result instanceof Boolean) return ((Boolean) result).booleanValue();
        else return true;
    }

    public Object onClick(MenuItem item) {
        if (debug()) debug("onClick "+getReference());
        if (action != null) {
            Scope scope = makeNewScope();
            scope.put("menuItem", item);
            scope.put("easyMenuItem", this);
            executeBoxed("MenuItem title="+item.getTitle(), action, scope);
            // The result comes from the scope after the action has run, not from executeBoxed's
            // return value.
            return scope.result();
        } else return false;
    }

    public String getReference() {
        if (id != null && id.getString().length() != 0)
            return "@id/"+id.getString();
        else return "@id/_gen"+getNodeId();
    }

    /**
     * The reference string is resolved to a numeric resource id of type "id".
     */
    public int getIntRef() {
        return easy.getIntRef(getReference(), "id");
    }

    /**
     * Depth-first: the item itself matches first, then the search goes into its submenu. There is
     * no match without a submenu.
     */
    public Item getItemForId(int id) {
        if (getIntRef() == id) return this;
        else if (subMenu != null) return subMenu.getItemForId(id);
        else return null;
    }
}
