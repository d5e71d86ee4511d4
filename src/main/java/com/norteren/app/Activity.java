/*
 * Drives the setup of an activity node. It indexes named features, sets up and runs the features,
 * then sets up the other children, then loads the content view layout and wires the options menu
 * to the activity's menu events. contentViewFieldSetup keeps the contentView child from being set
 * up twice, and contentViewSet stops the layout from loading once content has been placed.
 * decorSet records that the generated or declared layout is in place. Setup stops after the
 * features if the activity is finishing by then.
 */
package com.norteren.app;

import android.util.Log;
import android.view.MenuItem;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.MenuEventListener;
import com.norteren.ab.easy.MenuInvalidator;
import com.norteren.ab.easy.Named;
import com.norteren.ab.easy.Scope;
import com.norteren.app.activity.Features;
import com.norteren.app.activity.FullScreen;
import com.norteren.app.activity.KeepScreenOn;
import com.norteren.app.activity.LayoutInDisplayCutoutMode;
import com.norteren.app.activity.Navigation;
import com.norteren.app.activity.ShowWhenLocked;
import com.norteren.app.activity.SplashScreen;

import java.util.HashMap;

public class Activity extends BaseActivity {

    private StringValue baseClass;
    private Features features;
    private ShowWhenLocked showWhenLocked;
    private LayoutInDisplayCutoutMode layoutInDisplayCutoutMode;
    private BooleanValue translucent;
    private BooleanValue floating;
    private BooleanValue noBackgroundDim;
    private BooleanValue forceDarkAllowed;
    private DrawableOrColorAttributeSource background;
    private BooleanValue translucentStatusBar;
    private BooleanValue translucentNavigationBar;
    private BooleanValue swipeToDismiss;
    private SplashScreen splashScreen;
    private LayoutSource contentView;
    private boolean contentViewFieldSetup;
    private boolean contentViewSet;
    private boolean decorSet;
    private Navigation navigation;
    private Toolbar toolbar;
    private MenuSource menu;
    private FullScreen fullScreen;
    private KeepScreenOn keepScreenOn;
    private BooleanValue pauseWebViews;

    private HashMap<String, CommonNode> nameToFeature
            = new HashMap<String, CommonNode>();

    @Override
    public void setup(Easy easy) {
        easy.easyActivity = this;

        // Only features that are Named and have a non-null name go into the map, and the map is
        // filled before the base setup runs.
        if (features != null) features.visitItems(new List.ListItemVisitor() {
            public boolean visit(Object item, int index, List list) {
                CommonNode obj = (CommonNode) item;
                if (obj instanceof Named) {
                    String name = ((Named)obj).getName();
                    if (name != null) nameToFeature.put(name, obj);
                }
                return false;
            }
        });

        super.setup(easy);
    }

    public boolean skipChildSetup(String name) {
        // These two children are set up by this class's own code in setupChildren and
        // setContentView.
        return "features".equals(name) || "contentView".equals(name);
    }

    public void setupChildren() {
        final Scope scope = easy.getGlobal();
        if (features != null) {
            features.visitItems(new List.ListItemVisitor() {
                public boolean visit(Object item, int index, List list) {
                    CommonNode feature = (CommonNode) item;
                    feature.setup(easy);
                    if (feature instanceof Action) {
                        Action action = (Action) feature;
                        // Each feature that is an action runs in the global scope right after its
                        // own setup, in list order.
                        executeBoxed("Activity.features", action, scope);
                    }
                    return false;
                }
            });
        }
        else Log.i("Activity", "No features");

        // If the activity is finishing by now, for example through a feature action, the rest of
        // setup is skipped.
        if (easy.activity.isFinishing()) return;

        super.setupChildren();

        if (!contentViewFieldSetup && contentView!=null) {
            contentViewFieldSetup = true;
            ((CommonNode) contentView).setup(easy);
        }

        // Skipped when a feature action has already placed content through either setContentView.
        if (!contentViewSet) {
            setContentView(scope);
        }

        if (menu!=null)
            setupMenu();
    }

    private void setupMenu() {
        Log.e("Activity", "setupMenu");
        MenuEventListener listener = menu.setupMenu(makeNewScope(),
                new MenuInvalidator() {
            // The given menu is not used; the whole options menu is invalidated instead.
            public void invalidate(android.view.Menu menu) {
                easy.activity.invalidateOptionsMenu();
            }
        } );
        if (listener==null) throw new Error("MenuEventListener is null");

        easy.events.addHandler("onCreateOptionsMenu", new Events.Handler(){
            public Object onEvent(String eventName, Object... args) {
                Log.i("Menu", "onCreateOptionMenu");
                android.view.Menu menu = ((android.view.Menu) args[0]);
                listener.onCreate(menu);
                return true;
            }
        });

        easy.events.addHandler("onMenuItemSelected", new Events.Handler(){
            public Object onEvent(String eventName, Object... args) {
                MenuItem item = (MenuItem)args[0];
                return listener.onItemSelected(item);
            }
        });

        easy.events.addHandler("onPrepareOptionsMenu", new Events.Handler(){
            public Object onEvent(String eventName, Object... args) {
                android.view.Menu menuNative = ((android.view.Menu) args[0]);
                listener.onPrepare(menuNative);
                return true;
            }
        });


    }

    public void setContentView(final Scope scope) {
        contentViewSet = true;

        if (!contentViewFieldSetup) {
            // contentView is set up here when setContentView runs before setupChildren reaches it.
            if (contentView != null)
                ((CommonNode) contentView).setup(easy);
            contentViewFieldSetup = true;
        }

        // For example, an activity named Main first tries @layout/_gen_activity_main and falls
        // back to the contentView reference when that does not resolve.
        String ref = "@layout/_gen_activity_"+getName().toLowerCase();
        int intRef = easy.getIntRef(ref, "layout");
        if (intRef<=0 && contentView != null) {
            ref = contentView.getAttributeValue();
            easy.getIntRef(ref, "layout");
        }

        int id = easy.getIntRef(ref, "layout");
        if (id<=0) {
            throw new AppError("Cannot resolve layout reference: " + ref);
        }

        easy.activity.setContentView(id);
        decorSet = true;
        // View setup is deferred until setup ends, and it starts from the root content view,
        // android.R.id.content.
        easy.runAfterSetup(new Runnable() {
            public void run() {
                View.tryToSetupView(easy.activity.findViewById(android.R.id.content),
                        easy, scope, true);
            }
        });
    }

    public void setContentView(android.view.View view, final Scope scope, boolean ignoreDecor) {
        contentViewSet = true;

        // A null view still marks content as set, so setupChildren won't load the layout
        // afterwards.
        if (view==null) return;

        if (ignoreDecor)
            easy.activity.setContentView(view); // just this view
        else {
            // The decorated layout is loaded first if needed, so the contentHolder frame can be
            // found in it.
            if (!decorSet) setContentView(scope); // decorated view
            android.widget.FrameLayout contentHolder = (android.widget.FrameLayout)
                    easy.activity.findViewByName("contentHolder");
            if (contentHolder!=null) {
                contentHolder.removeAllViews();
                contentHolder.addView(view);
            }
            else {
                Log.i("Activity", "The content holder not found");
                easy.activity.setContentView(view);
            }
        }
    }

    public <T>  T findFeature(String name, Class<? extends T> type) {
        Object obj = nameToFeature.get(name);
        // A null type accepts any feature; a feature of another type gives null, as does a missing
        // name.
        if (obj==null || type!=null && !type.isAssignableFrom(obj.getClass()))
            return null;
        return (T)obj;
    }

    public CommonNode findFeature(String name) {
        return nameToFeature.get(name);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public SplashScreen getSplashScreen() {
        return splashScreen;
    }
}
