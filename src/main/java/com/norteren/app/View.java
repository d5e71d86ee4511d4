/*
 * Binds inflated Android views to script-defined view nodes, found either through the node stored
 * under the R.id._eview_ tag or by parsing the view's String tag as a numeric node id. setupView
 * installs touch, click, focus, layout, attach/detach and update listeners, and each one runs its
 * Action in a fresh Scope. Bound properties are applied at setup and applied again on the main
 * thread whenever an Observable value changes. Observers and event handlers are released through
 * per-view detach runnable lists. For remote views, onClick works through a broadcast
 * PendingIntent whose receiver the State's cleanup unregisters.
 */
package com.norteren.app;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RemoteViews;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.MapObject;
import com.norteren.ab.easy.Observable;
import com.norteren.ab.easy.Observer;
import com.norteren.ab.easy.RemoteRevivable;
import com.norteren.ab.easy.Scope;
import com.norteren.ab.easy.State;
import com.norteren.easy.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.mozilla.javascript.Scriptable;

public class View extends LayoutElement
implements RemoteRevivable {

  /**
   * Scope key under which every handler receives the Android view that triggered it, next to the
   * "view" key.
   */
  static final public String THIS_VIEW = "_ThisView_";

  /**
   * Resolves the string view id to its resource integer of type "id"; setupRemoteView uses it to
   * target the click intent.
   */
  public int getIntViewId() {
    String id = getViewId();
    return easy.getIntRef(id, "id");
  }

  // an Action
  private Action onTouch;
  /**
   * Touch Actions chosen by MotionEvent action; onTouch runs for every event before the matching
   * one of these.
   */
  private Action onTouchDown;
  private Action onTouchUp;
  private Action onTouchMove;

  // an Action
  private Action onClick;

  // an Action
  private Action onLongClick;

  // a String
  private StringValue populateMethod;

  private Action onPopulate;

  // Action that is executed when the view is set up
  private Action onInit;

  // Action that is executed on update events
  private Action onUpdate;

  private Action onAttachedToWindow;
  private Action onDetachedFromWindow;
  private Action onLayoutChange;
  private Action onFocusChange, onFocusLoss, onFocusGain;

  /**
   * When true, setupView requests focus after onInit has run.
   */
  private BooleanValue requestFocus;

  private StringValue className;

  private StyleSource style;

  // a color value or null
  private Action backgroundColorValue;

  // a Boolean
  private Action clickableValue;

  // a Boolean
  private Action enabledValue;

  // an Integer or a Boolean
  private Action visibilityValue;

  // persistent state, just one for a particular View
  private Persist persist;

  /**
   * Looks first for the node that setupView stored under R.id._eview_, and otherwise for the node
   * whose numeric id is the view's String tag. Returns null when easy is null, when the tag is not
   * a String or not a number (e.g. "header"), or when the node found is not a View.
   */
  public static View getEasyView(android.view.View androidView, Easy easy){
    View easyView = (View) androidView
      .getTag(R.id._eview_);
    if (easyView != null)
      return easyView;
    final Object tag = androidView.getTag();
    if (! (tag instanceof String && easy != null))
      return null;
    try {
      final int intId = Integer.parseInt(tag.toString());
      final CommonNode node = easy.findNode(intId);
      if (node instanceof View)
        return (View) node;
      else 
        return null;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public Object execute(final Scope scope) {
    // Layout name is "_gen" plus this node's int id, so id 7 inflates "_gen7"; the whole inflated
    // tree is set up with recursion and the view becomes the scope result.
    int layoutId = easy.getIntRef("_gen" + getIntId(), "layout");
    final LayoutInflater li = LayoutInflater.from(easy.context);
    android.view.View newView = li.inflate(layoutId, null);
    tryToSetupView(newView, easy, scope, true);
    scope.putResult(newView);
    return scope.result();
  }

  public void postInit() {
    super.postInit();
  }

  /**
   * Per-view key/value store kept as a MapObject under the R.id._evmap_ tag; returns null for a
   * null view or for a view that never got a map.
   */
  public static Object getMapValue(android.view.View view, String key) {
    if (view == null) 
      return null;
    MapObject map = (MapObject) view.getTag(R.id._evmap_);
    if (map != null) 
      return map.get(key);
    else 
      return null;
  }

  public static void setMapValue(android.view.View view, String key, Object 
			     value) {
    // The map is created on the first write, so later getMapValue calls on this view find it.
    MapObject map = (MapObject) view.getTag(R.id._evmap_);
    if (map == null) {
      map = new MapObject(null, null);
      view.setTag(R.id._evmap_, map);
    }
    map.put(key, value);
    }

  /**
   * Runs the queued runnables in order and then empties the list, so each queued batch runs once.
   * n is read before the loop, so runnables appended while it runs are cleared without being run.
   */
  public void executeRunnables(ArrayList<Runnable> codes) {
    if (codes == null)
      return;
    int n = codes.size();
    for (int i = 0; i < n; i++) {
      final Runnable code = codes.get(i);
      code.run();
    }
    codes.clear();
  }

  /**
   * Views that already carry an R.id._eview_ node only get reuseView, views whose tag parses as a
   * node id get a full setupView, and views with any other tag are passed over. One scope, created
   * here if null, is shared by every view in the walk.
   */
  public static void tryToSetupView(android.view.View v, 
				    Easy easy,
				    Scope scope,
				    boolean recurse){
    if (scope == null)
      scope = easy.makeNewScope();
    final Object tag = v.getTag();
    Log.i("View", "tryToSetupView tag=" + tag + ", view=" + v);
    View easyView = (View) v.getTag(R.id._eview_);
    if (easyView != null) {
      easyView.reuseView(v, scope);
    } else if (tag instanceof String)
      try {
	final int intId = Integer.parseInt(tag.toString());
	final CommonNode node = easy.findNode(intId);
	if (node instanceof View) {
          easyView = (View) node;
	  easyView.setupView(v, scope);
	} else if (node == null)
	  Log.i("View", "Node not found for id=" + intId);
	else 
	  Log.i("View", "Node is not a View: " + node.getClass().getName());
      } catch (NumberFormatException e) {

      }    
    if (recurse && (v instanceof android.view.ViewGroup)) {
      android.view.ViewGroup vg = (android.view.ViewGroup) v;
      final int n = vg.getChildCount();
      Log.i("View", "Setting up children of " + v + ", count=" + n);
      for (int i = 0; i < n; i++){
        tryToSetupView(vg.getChildAt(i), easy, scope, recurse);
      }
    	// Children are set up before this call, so a ViewGroup node sees them already bound.
    	if (easyView instanceof ViewGroup)
    	  ((ViewGroup) easyView).afterChildrenSetup(vg, scope);    
    }
      
  }

  /**
   * Listeners are installed first, then persist setup and onInit run, and setupValues runs last,
   * so bound properties are evaluated after onInit with the same scope.
   */
  protected void setupView(final android.view.View view, Scope scope){
    if (scope == null)
      scope = makeNewScope();
    if (debug())
      debug("Setting up the view: " + view);

    // Once this tag is set, a later tryToSetupView on the same view takes the reuseView path and
    // adds no second set of listeners.
    view.setTag(R.id._eview_, this);

    // setup event handlers
    if (onTouch != null || onTouchDown != null || onTouchUp != null 
	||  onTouchMove != null) {
      // One listener serves all four touch Actions, since a view holds only one OnTouchListener.
      view.setOnTouchListener(new android.view.View.OnTouchListener(){
	  public boolean onTouch(android.view.View v, MotionEvent event) {
	    final Scope scope = makeNewScope();
	    scope.put(THIS_VIEW, v);
	    scope.put("view", v);
	    scope.put("viewEasy", View.this);
	    scope.put("event", event);
	    easy.execute(onTouch, scope);
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN: {
	      easy.execute(onTouchDown, scope);
	      break;
	    }
	    case MotionEvent.ACTION_UP: {
	      easy.execute(onTouchUp, scope);
	      break;
	    }
	    case MotionEvent.ACTION_MOVE: {
	      easy.execute(onTouchMove, scope);
	      break;
	    }
	    }
	    // The event counts as consumed unless the last Action left Boolean.FALSE as the scope
	    // result; a null or any other result still returns true.
	    boolean result = true;
	    if (Boolean.FALSE.equals(scope.result()))
	      result = false;
	    scope.putResult(result);
	    return result;
	  }
	});
    }
    if (onClick != null) 
      view.setOnClickListener(new android.view.View.OnClickListener(){
	  public void onClick(android.view.View v) {
	    final Scope scope = makeNewScope();
	    scope.put(THIS_VIEW, v);
	    scope.put("view", v);
	    scope.put("viewEasy", View.this);
	    easy.execute(onClick, scope);
	  }
	});
    if (onLongClick != null) 
      view.setOnLongClickListener(new android.view.View.OnLongClickListener(){
	  public boolean onLongClick(android.view.View v) {
	    final Scope scope = makeNewScope();
	    scope.put(THIS_VIEW, v);
	    scope.put("view", v);
	    scope.put("viewEasy", View.this);
	    easy.execute(onLongClick, scope);
	    // Whether the long click is consumed follows the Action's boolean result.
	    return scope.booleanResult();
	  }
	});

    // Runs onUpdate on the event "view.onUpdate.<view id>" while the view is attached.
    final Events.Handler easyHandler = new Events.Handler(){
	public Object onEvent(String name, Object...params) {
	  if (onUpdate != null) {
            final Scope scope = makeNewScope();
            scope.put(THIS_VIEW, view);
            scope.put("view", view);
            scope.put("easyView", View.this);
            scope.put("params", params);
            scope.put("eventName", name);
            executeBoxed("onUpdate", onUpdate, scope);
	  }
	  return null;
	}
      };
    // The handler is removed through the detach list, so it stays registered until the first
    // detach of this view.
    if (onUpdate != null) {
      final String updateEvent = "view.onUpdate." + getViewId();
      easy.events.addHandler(updateEvent, easyHandler);
      addOnDetach(view, new Runnable(){
	  public void run() {
	    easy.events.removeHandler(updateEvent, easyHandler);
	  }
	});
    }

    if (view.isAttachedToWindow())
      Log.i("View", "The view is already attached to window");
    // The attach listener is added even without attach or detach Actions, because it drains the
    // runnable lists that addOnAttach and addOnDetach fill.
    view.addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener(){
	public void onViewAttachedToWindow(final android.view.View v){
	  if (onAttachedToWindow != null) {
	    final Scope scope = makeNewScope();
	    scope.put(THIS_VIEW, v);
	    scope.put("view", v);
	    scope.put("viewEasy", View.this);
	    easy.execute(onAttachedToWindow, scope);
	  }
	  ArrayList<Runnable> codes = 
            (ArrayList<Runnable>) v.getTag(R.id._onAttach_);
	  executeRunnables(codes);
	}
	public void onViewDetachedFromWindow(final android.view.View v){
	  if (onDetachedFromWindow != null) {
	    final Scope scope = makeNewScope();
	    scope.put(THIS_VIEW, v);
	    scope.put("view", v);
	    scope.put("viewEasy", View.this);
	    easy.execute(onDetachedFromWindow, scope);
	  }
	  ArrayList<Runnable> codes = 
            (ArrayList<Runnable>) v.getTag(R.id._onDetach_);
	  executeRunnables(codes);
	}
      });

    if (onLayoutChange != null) {
      view.addOnLayoutChangeListener(new android.view.View.OnLayoutChangeListener(){
	  public void onLayoutChange(android.view.View v,
				     int left,
				     int top,
				     int right,
				     int bottom,
				     int oldLeft,
				     int oldTop,
				     int oldRight,
				     int oldBottom){
	    final Scope scope = makeNewScope();
	    scope.put(THIS_VIEW, v);
	    scope.put("view", v);
	    scope.put("viewEasy", View.this);
            // Both rectangles reach the script as plain objects with left, right, top and bottom
            // properties.
            Scriptable rect = easy.newObject();
            rect.put("left", rect, left);
            rect.put("right", rect, right);
            rect.put("top", rect, top);
            rect.put("bottom", rect, bottom);
	    scope.put("rect", rect);
            Scriptable oldRect = easy.newObject();
            oldRect.put("left", oldRect, oldLeft);
            oldRect.put("right", oldRect, oldRight);
            oldRect.put("top", oldRect, oldTop);
            oldRect.put("bottom", oldRect, oldBottom);
            scope.put("oldRect", oldRect);
	    easy.execute(onLayoutChange, scope);
	  }
	});
    }

    if (onFocusChange != null || onFocusLoss != null || onFocusGain != null)
      view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener(){
	  public void onFocusChange(android.view.View v, boolean hasFocus){
	    final Scope scope = makeNewScope();
	    scope.put(View.THIS_VIEW, v);
	    scope.put("view", v);
	    scope.put("easyView", View.this);
	    scope.put("hasFocus", hasFocus);
            // onFocusChange runs on every change, and after it exactly one of onFocusGain or
            // onFocusLoss runs, chosen by hasFocus.
            if (onFocusChange != null) 
	      executeBoxed("View.onFocusChange", onFocusChange, scope);
            if (hasFocus &&  onFocusGain != null) 
	      executeBoxed("View.onFocusGain", onFocusGain, scope);
            else if (!hasFocus && onFocusLoss != null) 
	      executeBoxed("View.onFocusLoss", onFocusLoss, scope);
	  }
	});

    if (persist != null) {
      persist.setupView(this, view);
    }

    // onInit uses the caller's scope rather than a new one, so values it puts there are visible to
    // setupValues and, during tryToSetupView, to later views in the same walk.
    if (onInit != null) {
      scope.put(THIS_VIEW, view);
      scope.put("view", view);
      scope.put("viewEasy", this);
      easy.execute(onInit, scope);
    }

    if (requestFocus != null && requestFocus.getBoolean())
      view.requestFocus();

    setupValues(view, scope);
    
  }

  /**
   * A view that is already bound keeps its listeners; only the bound property values are evaluated
   * and applied again.
   */
  protected void reuseView(android.view.View view, Scope scope){
    setupValues(view, scope);
  }

  /**
   * Each non-null property gets an Updater that delegates to its own update method; valueSetup
   * applies it now and again on each later change.
   */
  protected void setupValues(final android.view.View view, Scope scope){

    if (backgroundColorValue != null) 
      valueSetup(view, backgroundColorValue,
		 new Updater(){
		   public void update(android.view.View view,
				      Action value,
				      Scope scope){
		     View.this.backgroundColorUpdate(view, value, scope);
		   }
		 }, scope);

    if (clickableValue != null) 
      valueSetup(view, clickableValue,
		 new Updater(){
		   public void update(android.view.View view,
				      Action value,
				      Scope scope){
		     View.this.clickableUpdate(view, value, scope);
		   }
		 }, scope);

    if (enabledValue != null) 
      valueSetup(view, enabledValue,
		 new Updater(){
		   public void update(android.view.View view,
				      Action value,
				      Scope scope){
		     View.this.enabledUpdate(view, value, scope);
		   }
		 }, scope);

    if (visibilityValue != null) 
      valueSetup(view, visibilityValue,
		 new Updater(){
		   public void update(android.view.View view,
				      Action value,
				      Scope scope){
		     View.this.visibilityUpdate(view, value, scope);
		   }
		 }, scope);
  }

  /**
   * Appends code to the list stored under the tag key id, creating that list on first use, and
   * returns the list's new size.
   */
  public int addRunnable(android.view.View view,
			 Runnable code,
			 int id) {
    ArrayList<Runnable> codes = (ArrayList<Runnable>) view.getTag(id);
    if (codes == null) {
      codes = new ArrayList<Runnable>();
      view.setTag(id, codes);
    }
    codes.add(code);
    return codes.size();
  }

  public void addOnDetach(android.view.View view,
			  Runnable code) {
    addRunnable(view, code, R.id._onDetach_);
  }

  public void addOnAttach(android.view.View view,
			  Runnable code) {
    addRunnable(view, code, R.id._onAttach_);
  }

  /**
   * For an Observable value, an observer is registered with scope and unregistered through the
   * detach list, and each change is posted to the main thread before the updater runs. The updater
   * also runs once right away, for plain and observable values alike.
   */
  public void valueSetup(final android.view.View view,
			 final Action value,
			 final Updater updater,
			 final Scope scope){
    final boolean isValueObservable = value instanceof Observable;
    final Observer observer = 
      isValueObservable ? 
      new Observer(){
	public void objectChanged(final Object obj) {
	  easy.executeOnMainThread(new Runnable(){
	      public void run() {
		updater.update(view, value, scope);
	      }
	    });
	}
      } : null;
    if (isValueObservable) {
      ((Observable) value).observe(observer, scope);
      addOnDetach(view, new Runnable(){
	  public void run() {
	    ((Observable) value).unobserve(observer,
					   scope);
	  }
	});
    }
    updater.update(view, value, scope);
  }

  /**
   * Applies the current result of one property Action to the Android view.
   */
  public interface Updater {
    public void update(android.view.View view,
		       Action value,
		       Scope scope);
  }

  /**
   * Evaluates the stored field rather than the value argument, which setupValues passes as that
   * same Action; the other three update methods follow the same pattern.
   */
  private void backgroundColorUpdate(android.view.View view,
			      Action value,
			      Scope scope){
    final Object result =
      executeIfAction(backgroundColorValue, scope);
    populate_backgroundColor(view, result, scope);
    }

  private void clickableUpdate(android.view.View view,
			      Action value,
			      Scope scope){
    final Object result =
      executeIfAction(clickableValue, scope);
    populate_clickable(view, result, scope);
  }

  private void enabledUpdate(android.view.View view,
			      Action value,
			      Scope scope){
    final Object result =
      executeIfAction(enabledValue, scope);
    populate_enabled(view, result, scope);
  }

  private void visibilityUpdate(android.view.View view,
				Action value,
				Scope scope){
    final Object result =
      executeIfAction(visibilityValue, scope);
    populate_visibility   (view, result, scope);
  }

  /**
   * The base view has no state to persist, so it returns null, and restoreState ignores whatever
   * data it receives.
   */
  public String getStateForPersistence(android.view.View view) {
    return null;
  }

  public void restoreState(android.view.View view,
			   String data) {
  }

  /**
   * Calls by reflection the public method named "populate_" plus property with a (View, Object,
   * Scope) signature, so "enabled" calls populate_enabled. An unknown property becomes an AppError
   * that names it, and an exception thrown inside the target is unwrapped so the AppError carries
   * the original cause.
   */
  public void populate(android.view.View view, String property, Object 
		       value, Scope scope) {
    if (debug()) {
      debug("populate property="+
	    property+", value="+value);
    }
    final String methodName = "populate_"+property;
    try {
      Method method = this.getClass().getMethod(methodName, 
						android.view.View.class, 
						Object.class,
						Scope.class);
      method.invoke(this, view, value, scope);
      return;
    } catch (NoSuchMethodException ex) {
      if (debug())
	debug("Exception: " +ex.toString());
      throw new AppError("Invalid property: " + property);
    } catch (IllegalAccessException ex) {
      if (debug())
	debug("Exception: " +ex.toString());
      throw new AppError(ex);
    } catch (InvocationTargetException ex) {
      if (debug())
	debug("Exception: " +ex.toString());
      throw new AppError(ex.getTargetException());
    }
  }


  /**
   * Accepts null, which clears the background, a Number used as an int color, a Color, a
   * ColorReference, or a String that is either "#" text parsed at full alpha or a color resource
   * name. Any other type raises AppError.
   */
  public void populate_backgroundColor(final android.view.View view, Object color, 
				Scope scope) {
    if (color == null) {
      view.setBackground(null);
    } else if (color instanceof Number) {
      view.setBackgroundColor(((Number) color).intValue());
    } else if (color instanceof Color) {
      view.setBackgroundColor(((Color) color).getIntColor(scope));
    } else if (color instanceof ColorReference) {
      String ref = (((ColorReference) color).getReference());
      int intColor = easy.resources.getColor(easy.getIntRef(ref, "color"));
      view.setBackgroundColor(intColor);
    } else if (color instanceof String) {
      String colorText = ((String) color);
      if (colorText.startsWith("#"))
	view.setBackgroundColor(Color.toIntColor(colorText, 1.0));
      else {
	int intRef = easy.getIntRef(colorText, "color");
	// A resource lookup that returns 0 is treated as no color by that name.
	if (intRef == 0)
	  throw new AppError("No color for name " + colorText);
	else 
	  view.setBackgroundColor(easy.resources.getColor(intRef));
      }
    } else 
      throw new AppError("Wrong value type for color: " + typeOf(color));
 }

  /**
   * null is accepted here and leaves clickable unchanged, unlike populate_enabled, which rejects
   * null.
   */
  public void populate_clickable(final android.view.View view, Object value, 
				 Scope scope) {
    if (value instanceof Boolean) {
      view.setClickable(((Boolean) value).booleanValue());
    } else if (value != null)
      throw new AppError("Invalid type for clickable: " + typeOf(value));
  }

  public void populate_enabled(final android.view.View view, Object value, 
				 Scope scope) {
    if (value instanceof Boolean) {
      view.setEnabled(((Boolean) value).booleanValue());
    } else
      throw new AppError("Wrong value type for enabled: " + typeOf(value));
  }

  /**
   * An Integer goes straight to setVisibility, while a Boolean maps true to VISIBLE and false to
   * GONE rather than INVISIBLE.
   */
  public void populate_visibility(final android.view.View view, Object value, 
				 Scope scope) {
    if (value instanceof Integer) {
      view.setVisibility(((Integer) value).intValue());
    } else if (value instanceof Boolean) {
      boolean visible = ((Boolean) value).booleanValue();
      view.setVisibility(visible ? android.view.View.VISIBLE 
				: android.view.View.GONE);
    } else
      throw new AppError("Wrong value type for visibility: " + typeOf(value));
  }

  public String getLayoutTag() {
    return "View";
  }

  @Override
  public void setupRemoteView(final RemoteViews remote, final Scope scope, 
			      State state) {
    if (debug())
      debug("Setup as a remote view");

    // onClick is the only handler wired for remote views, and it needs a State because that
    // State's cleanup unregisters the receiver.
    if (onClick != null) {
      if (state == null)
	throw new AppError("Cannot use onClick in this context", "onClick");
      if (debug())
	debug("Setup onClick");
      final BroadcastReceiver receiver;
      // The action is unique per view id, e.g. "click.ok", and the intent is limited to this app's
      // package.
      String action = "click." + getViewId();
      android.content.Intent intent = new android.content.Intent(action);
      intent.setPackage(easy.context.getPackageName());
      PendingIntent pi = PendingIntent
        .getBroadcast(easy.appContext, 
                          1, 
                          intent, 
                          PendingIntent.FLAG_IMMUTABLE);
      remote.setOnClickPendingIntent(getIntViewId(), pi);

      // One child scope is made at setup and reused for every click, so values put there by
      // earlier clicks stay visible; the RemoteViews is put in before each run.
      final Scope newScope = makeNewScope(scope);

      receiver = new BroadcastReceiver(){
        public void onReceive(Context context, android.content.Intent intent){
          newScope.put("_remoteViews_", remote);
          executeBoxed("onClick", onClick, newScope);
        }
      };

      state.addCleanUp(new Runnable(){
          public void run() {
            // Any failure while unregistering is swallowed, so the cleanup run still completes.
            try {
              easy.appContext.unregisterReceiver(receiver);
            } catch (Throwable t) {

            }
          }
        });
      IntentFilter filter = new IntentFilter();
      filter.addAction(action);
      
      // On Android O and later the receiver is registered with RECEIVER_NOT_EXPORTED; older
      // releases use the two-argument form.
      if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
        easy.appContext.registerReceiver(receiver, filter, 
          Context.RECEIVER_NOT_EXPORTED);
      }else {
        easy.appContext.registerReceiver(receiver, filter);
      }
            
    }
  }

}
