/*
 * Describes an alert dialog declaratively and builds an AlertDialog from it on request. setup
 * registers this object with the activity under "dialog:" plus its name and creates an
 * EasyDialogFragment whose "name" argument holds the same name. show hands that fragment to the
 * activity's fragment manager, using the name as the tag. createDialog evaluates every configured
 * part in one fresh scope and builds the dialog. saveState writes script values into the outgoing
 * bundle as JSON text, and onDismiss runs the dismiss action.
 */
package com.norteren.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.EasyDialogFragment;
import com.norteren.ab.easy.ResourceReferenceProvider;
import com.norteren.ab.easy.Scope;
import com.norteren.app.app.Feature;

import org.mozilla.javascript.NativeJSON;

public class Dialog extends Feature {

    /**
     * Each Action field is evaluated again on every createDialog call, so its value can depend on
     * the scope entries easyDialog and savedState.
     */
    private Action theme;
    private Action title;
    private DrawableAttributeSource icon;
    private Action cancelable;
    private Action message;

    private Action view;

    /**
     * createDialog clears this before the choice runs, so items from an earlier build are not
     * carried into a new one; setItems fills it.
     */
    public String[] items;
    private com.norteren.app.dialog.Choice choice;

    private com.norteren.app.dialog.Button positiveButton;
    private com.norteren.app.dialog.Button negativeButton;
    private com.norteren.app.dialog.Button neutralButton;

    /**
     * Assigned by createDialog only when a view is configured.
     */
    public android.view.View rootView;

    private Action onDismiss;

    /**
     * Holds KeyValue items; saveState evaluates each key and value and stores the value's JSON
     * text under the key.
     */
    private List state;

    /**
     * Created only in setup and only when an activity exists; getArguments returns null while it
     * is unset.
     */
    public EasyDialogFragment fragment;

    /**
     * The most recent dialog built by createDialog, returned by getDialog.
     */
    public AlertDialog dialog;

    @Override
    public void setup(Easy easy) {
        // Registration and fragment creation happen only when easy.activity is set.
        super.setup(easy);
        if(easy.activity != null) {
            easy.activity.putObject("dialog:" + getName(), this);
            fragment = new EasyDialogFragment();
            Bundle args = new Bundle();
            args.putCharSequence("name", getName());
            fragment.setArguments(args);
        }
    }

    @Override
    public boolean alwaysSetup() {
        return true;
    }

    /**
     * Every part left null is skipped, and so is every title, icon or message that evaluates to
     * null. Throws AppError when a theme or icon reference does not resolve to a resource id.
     */
    public android.app.Dialog createDialog(Bundle state) {
        Scope scope = makeNewScope();
        scope.put("easyDialog", this);
        scope.put("savedState", state);
        // A value of 0 means no theme, and the builder is then made without a style. Only a result
        // that is a ResourceReferenceProvider is resolved; any other theme result leaves themeId
        // at 0.
        int themeId = 0;
        if(theme != null) {
            Object theTheme = executeIfAction(theme, scope);
            if (theTheme instanceof ResourceReferenceProvider) {
                String ref = ((ResourceReferenceProvider) theTheme).getReference();
                themeId = easy.getIntRef(ref, "style");
                // A "style" lookup that yields 0 is reported as an error rather than falling back
                // to the default theme.
                if (themeId == 0) {
                    throw new AppError("Theme not found: " + ref, "theme");
                }
            }
        }
        AlertDialog.Builder builder = (themeId != 0)
            ? new AlertDialog.Builder(easy.context, themeId)
            :new AlertDialog.Builder(easy.context);
        if(cancelable != null) {
            Boolean theCancelable = evalToBoolean(cancelable, true, scope);
            // The flag is applied only when the evaluation produces a non-null value.
            if(theCancelable != null) {
                builder.setCancelable(theCancelable);
                // The fragment that shows the dialog applies its own flag over the builder's.
                fragment.setCancelable(theCancelable);
            }
        }
        if(title != null) {
            String theTitle = evalToString(title, null, scope);
            if (theTitle != null) {
                builder.setTitle(theTitle);
            }
        }
        if(icon != null) {
            String ref = evalToResourceReference(icon, null, scope);
            if(ref != null) {
                int resId = easy.getIntRef(ref, "drawable");
                // A "drawable" lookup that yields 0 throws AppError naming the reference.
                if (resId == 0) {
                    throw new AppError("Drawable resource not found: " + ref, "icon");
                }
                builder.setIcon(resId);
            }
        }
        if(message != null) {
            String theMessage = evalToString(message, null, scope);
            if (theMessage != null) {
                builder.setMessage(theMessage);
            }
        }
        if(view != null) {
            // A View is used as it is, a layout reference or id is inflated; it is kept in rootView
            // for later access.
            rootView = easy.inflateView(view.execute(scope), scope);
            builder.setView(rootView);
        }
        items = null;
        if(choice != null) {
            Object theChoice = executeIfAction(choice, scope);
            if(theChoice instanceof com.norteren.app.dialog.Choice) {
                choice.create(this, builder);
            }
        }
        // The text and listener of each button are computed from the same scope, and the listener
        // is given this dialog.
        if(positiveButton != null) {
            builder.setPositiveButton(
                positiveButton.getText(scope), positiveButton.getListener(scope, this));
        }
        if(negativeButton != null) {
            builder.setNegativeButton(
                negativeButton.getText(scope), negativeButton.getListener(scope, this));
        }
        if(neutralButton != null) {
            builder.setNeutralButton(
                neutralButton.getText(scope), neutralButton.getListener(scope, this));
        }

        AlertDialog dialog = builder.create();
        this.dialog = dialog;
        if(debug()) {
            debug(getName() + " created");
        }
        return dialog;
    }

    public void show() {
        if(easy.activity != null) {
            // easy.dialog points at this dialog before the fragment is shown.
            easy.dialog = this;
            try {
                fragment.show(easy.activity.getSupportFragmentManager(), getName());
                if (debug()) {
                    debug(getName() + " shown");
                }
            } catch (IllegalStateException ex) {
                Log.e("Dialog.Show", "error", ex);
                easy.sendExceptionToConsole(ex);
            }
        } else {
            if(debug()) {
                debug(getName() + " cannot be shown because the context is not an activity");
            }
        }
    }

    public void saveState(Bundle outState) {
        if(state != null) {
            Scope scope = makeNewScope();
            state.visitItems(new List.ListItemVisitor() {
                @Override
                public boolean visit(Object item, int index, List list) {
                    KeyValue kv = (KeyValue) item;
                    String name = kv.getKey(scope);
                    // Items whose key evaluates to null are skipped.
                    if (name != null) {
                        Object value = kv.getValue(scope);

                        // The value is serialized with the script runtime's JSON.stringify. For
                        // example, 3 is stored as "3" and the string a as "\"a\"". A null result
                        // throws AppError naming the key.
                        Object result = NativeJSON.stringify(easy.cx(), scope.toScriptable(), value, null, null);
                        if (result == null) {
                            throw new AppError("Cannot stringify value for "+name+": "+value);
                        }
                        outState.putString(name, result.toString());
                        if (debug()) {
                            debug("Save "+name+": "+result);
                        }
                    }
                    return false;
                }
            });
        }
        if(debug()) {
            debug(getName() + " saved");
        }
    }

    /**
     * Only logs; nothing is read back from the bundle here.
     */
    public void restoreState(Bundle state) {
        if(debug()) {
            debug(getName() + " restored");
        }
    }

    /**
     * The DialogInterface argument is not used, and the dismiss action runs in a fresh scope.
     */
    public void onDismiss(DialogInterface ignore) {
        if(onDismiss != null) {
            executeBoxed("onDismiss", onDismiss, makeNewScope());
        }
        if(debug()) {
            debug(getName() + " dismissed");
        }
    }

    public Bundle getArguments() {
        return fragment == null ? null : fragment.getArguments();
    }

    public String[] getItems(){
        return items;
    }

    public AlertDialog getDialog() { return dialog; }

    public void setItems(String[] items) {
        this.items = items;
    }
}
