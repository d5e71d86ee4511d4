/*
 * Invokes a JavaScript function on a target object and stores its return value as the scope
 * result. The target comes from thisObject. An id reference is redirected to its view, and a null
 * target falls back to the global object. The function is either a Function value or a name looked
 * up on the target. Arguments are evaluated in list order before the call.
 */
package com.norteren.app;

import android.util.Log;

import com.norteren.ab.easy.Observable;
import com.norteren.ab.easy.Scope;

import java.util.HashSet;
import java.util.Iterator;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class Call extends AppObject implements Action {

  private Action thisObject;
  private Action name;
  private List arguments;

  public Object execute(Scope scope) {
    Object thisObj = thisObject;
    // An id reference is replaced by its view, converted for scripts, only when a view registry
    // exists and the view is found.
    if (thisObj instanceof IdReference && easy.views != null) {
      IdReference idRef = (IdReference) thisObject;
      android.view.View view = easy.views.getView(idRef.getReference());
      if (view != null) thisObj = easy.javaToJS (view);
      Log.i("Call", "after change, thisObj type=" + typeOf(thisObj));
    }
    thisObj = executeIfAction(thisObj, scope, false);
    if (thisObj == null) {
      thisObj = easy.getGlobal().toScriptable();
    }
    Object theNameObj = executeIfAction(name, scope);
    org.mozilla.javascript.Function function = null;
    String theName = null;
    if (theNameObj instanceof org.mozilla.javascript.Function) {
      function = (org.mozilla.javascript.Function) theNameObj;
    } else {
      // Any name value that is not a function is turned into a string and used as the property
      // name; a null or empty name fails here, before any argument is evaluated.
      theName = evalToString(theNameObj, null, scope);
      if (theName == null || theName.length() == 0)
        throw new AppError("The name is null or empty", "name");
    }

    Object[] args;
    if (arguments != null) {
      int n = arguments.size();
      args = new Object[n];
      for (int i = 0; i < n; i++) {
        args[i] = executeIfAction(arguments.get(i), scope);
      }
    } else {
      args = new Object[0];
    }

    // Plain Java values are converted so they can serve as the this object; Undefined and other
    // results that are not scriptable are rejected.
    if (!(thisObj instanceof Scriptable))thisObj = easy.javaToJS(thisObj);
    if (thisObj instanceof Undefined) throw 
        new AppError("The 'this' object evaluated to undefined value");
    if (!(thisObj instanceof Scriptable))throw new AppError(
      "The 'this' object evaluated to unexpected type: " +
       thisObj.getClass().getName());
       
    Scriptable thisObjScr = (Scriptable) thisObj;
    Object method;
    if (function != null) {
      method = function;
    } else {
      method = thisObjScr.get(theName, thisObjScr);
    }
    if (!(method instanceof org.mozilla.javascript.Function)) throw 
        new AppError("The method is not a function: " + theName + ", it is " + method);
    Object result = ((org.mozilla.javascript.Function) method).call(easy.cx(), scope.toScriptable(), thisObjScr, args);

    scope.putResult(result);
    return result;
  }
  
  public Iterator<Observable> getObservableChildren() {
    Iterator<Observable> iter = super.getObservableChildren();
    // When the name is a literal that matches a Function feature, that feature is added to the
    // children; the set drops duplicates and does not keep the original order.
    if (name instanceof StringValue) {
      Object functionFeature = easy.findFeature(((StringValue) name).getString(), Function.class);
      if (functionFeature != null) {
        HashSet<Observable> children = new HashSet<Observable>();
        children.add((Observable) functionFeature);
        while (iter.hasNext()) children.add(iter.next());
        iter = children.iterator();
      }
    }
    return iter;
  }
}
