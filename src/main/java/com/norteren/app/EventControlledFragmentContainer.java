/*
 * A fragment container whose fragment is replaced by name whenever a named event arrives.
 * setupView shows the start fragment if one is set. While the view is attached to a window, a
 * handler for eventName is registered, and it reads its first argument as the name. A name is
 * mapped to a fragment by the nameToFragment action when one is set. Without that action, a layout
 * with the same name is wrapped in an EasyFragment. The fragment then replaces the container's
 * content in a committed transaction.
 */
package com.norteren.app;

import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.norteren.ab.easy.EasyFragment;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;

import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;

public class EventControlledFragmentContainer extends FragmentContainerView {

    private StringValue startName,eventName;
    private Action nameToFragment;

    @Override
    public void setupView(final View view, Scope scope) {
        super.setupView(view, scope);
        // One handler instance is created per view, and that same instance is added on attach and
        // removed on detach.
        final Events.Handler handler = new Events.Handler() {
            @Override
            public Object onEvent(String event, Object... args) {
                if(debug()) {
                    debug("Event received");
                }
                // An event with no arguments, or whose first argument is not a String, throws
                // AppError.
                if(args.length == 0) {
                    throw new AppError("Event does not have a parameter");
                } else {
                    Object target = args[0];
                    if(target instanceof String) {
                        switchTo((String)target, view.getId());
                    } else {
                        throw new AppError("Wrong type of event parameter: "
                            +typeOf(target));
                    }
                }
                return null;
            }
        };
        // Tying the subscription to attach and detach limits event handling to the time the view
        // is in a window; a view attached again registers again.
        view.addOnAttachStateChangeListener(
            new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View vi) {
                    easy.events.addHandler(eventName.getString(), handler);
                }
                @Override
                public void onViewDetachedFromWindow(View vi) {
                    easy.events.removeHandler(eventName.getString(), handler);
                }
            }
        );
        if(startName != null) {
            switchTo(startName.getString(), view.getId());
        }
    }

    /**
     * Any failure, including one from the fragment manager, is rethrown wrapped in AppError. A
     * null fragment leaves the container unchanged.
     */
    private void switchTo(String resName, int viewId) {
        try {
            if (debug()) {
                debug("name: " + resName);
            }
            Fragment fragment;
            if(nameToFragment != null) {
                fragment = useNameToFragment(resName);
            } else {
                fragment = matchLayoutName(resName);
            }
            if(fragment != null) {
                if (debug()) {
                    debug("About to replace the fragment");
                }
                easy.activity.getSupportFragmentManager().beginTransaction()
                    .replace(viewId, fragment).commit();
                if (debug()) {
                    debug("Fragment replaced");
                }
            } else {
                if (debug()) {
                    debug("Fragment is null, no transaction");
                }
            }
        } catch(Throwable ex) {
            throw new AppError(ex);
        }
    }

    private Fragment matchLayoutName(String resName) {
        // The layout is looked up by name in the app's own package. For example, "home" finds the
        // layout resource named home.
        int layoutId = easy.resources.getIdentifier(
            resName, "layout", easy.context.getPackageName());
        return new EasyFragment(layoutId);
    }

    /**
     * Runs the action with the name in a fresh scope and reads scope.result(). A script object is
     * indexed by the name, so {home: f} with "home" gives f. A wrapped Java value is unwrapped. An
     * Integer must be a layout id that getLayout accepts and is wrapped in an EasyFragment. Any
     * other value must already be a Fragment, or AppError is thrown.
     */
    private Fragment useNameToFragment(String name) {
        Scope scope = makeNewScope();
        scope.put("name", name);
        nameToFragment.execute(scope);
        Object result = scope.result();
        if(result == null) {
            return null;
        }
        if(result instanceof Scriptable) {
            Scriptable obj = (Scriptable)result;
            result = obj.get(name, obj);
        }
        if(result instanceof NativeJavaObject) {
            result = ((NativeJavaObject)result).unwrap();
        }
        if(result instanceof Integer) {
             Integer layoutId = (Integer)result;
            try {
                easy.resources.getLayout(layoutId);
            } catch(Resources.NotFoundException ex) {
                throw new AppError("Invalid layout id: "+layoutId);
            }
            return new EasyFragment(layoutId);
        }
        if(!(result instanceof Fragment)) {
            throw new AppError("Invalid type. Expected "+Fragment.class.getName()
                +", got "+result.getClass().getName());
        }
        return (Fragment)result;
    }

}
