/*
 * Base for app objects built as trees of nodes: setup and visiting walk this object's fields by
 * reflection and descend into any field holding a CommonNode. Observers are kept in a set stored
 * in the Easy global scope rather than in the object. observe and unobserve can also forward to
 * every observable field. Objects can also register clean-up tasks, write debug output when a
 * Debug value is set, and obtain a MutableLiveData that a view model keeps per node id.
 */
package com.norteren.app;

import androidx.lifecycle.MutableLiveData;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Observable;
import com.norteren.ab.easy.Observer;
import com.norteren.ab.easy.Scope;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.mozilla.javascript.NativeJavaObject;

/**
 *
 * Common ancestor for most classes representing app object. 
 * Main features:
 * <ul>
 *   <li>It belongs to easy package (Easy object)</li>
 * </ul>
 */

public abstract class AppObject extends ParentNode implements Observable 
{
  /**
   * Runs the parent setup before the child pass, and each child node receives the same Easy
   * instance.
   */
  public void setup(Easy easy) 
  {
    super.setup(easy);
    setupChildren();
  }

  private Comment comment;
  
  /**
   * Non-null only when debug output is enabled; both debug() and debug(msg, data) test it.
   */
  private Debug debug;
  
  /** 
   * Returns true if this component is in debug mode. 
   * 
   * @return true if in debug mode.
   */
  public final boolean debug()
  {
     return debug != null;
  }
  
  /**
   * Hook for subclasses: returning true for a field name stops setupChildren, and
   * AttrFieldsObject's attribute pass, from calling setup on that child. The default skips
   * nothing.
   */
  public boolean skipChildSetup(String fieldName)
  {
    return false;
  }
  
  /**
   * Reads each field from getFields reflectively and calls setup on every value that is a
   * CommonNode; null and non-node values are passed over.
   */
  public void setupChildren()
  {
    Collection<Field> fields = getFields();
    for (Field field : fields)
    {
      if (skipChildSetup(field.getName()))
        continue;
      Object obj;
      try
      {
        obj = field.get(this);
      } catch (IllegalAccessException ex)
      {
        // A reflection access failure becomes an unchecked Error, so setup aborts instead of
        // quietly skipping a child.
        throw new Error(ex);
      }
      if (obj instanceof CommonNode)
      {
        CommonNode node = (CommonNode) obj;
        node.setup(easy);
      }
    }
  }
  
  /**
   * @see CommonNode#visit(Visitor) 
   */
  @Override
  public void visit(Visitor visitor)
  {
    // Visits this node first and then recurses into every CommonNode field, giving a pre-order
    // walk.
    super.visit(visitor);
    Collection<Field> fields = getFields();
    for (Field field : fields)
    {
      Object obj;
      try
      {
        obj = field.get(this);
      } catch (IllegalAccessException ex)
      {
        throw new Error(ex);
      }
      if (obj instanceof CommonNode)
      {
        CommonNode node = (CommonNode) obj;
        node.visit(visitor);
      }
    }
  }
  
  // observers
  
  protected String getObserversName()
  {
    // Makes the observer set's key in the global scope per instance; for example, hash code 1234
    // gives "_observers_1234".
    return "_observers_" + hashCode();
  }
  
  /**
   * The default of false means observe and unobserve keep no observer set, so notifyObservers
   * finds nobody unless a subclass returns true.
   */
  protected boolean needToSaveObservers()
  {
    return false;
  }
  
  /**
   * The default of true forwards observe and unobserve to the observable fields.
   */
  protected boolean needToObserveChildren()
  {
    return true;
  }
  
  /**
   * When create is false, a missing set yields null rather than an empty set, so callers must
   * check. The stored value is cast unchecked to a set of observers.
   */
  protected Set<Observer> getObservers(boolean create)
  {
    String name = getObserversName();
    Scope global = easy.getGlobal();
    Set<Observer> observers;
    
    if (!global.has(name))
    {
      if (create)
      {
        observers = new HashSet<Observer>();
        global.put(name, observers);
      } else
      {
        observers = null;
      }
    } else
    {
      observers = (Set<Observer>) global.get(name);
    }

    return observers;
  }
  
  protected void saveObserver(Observer observer)
  {
    getObservers(true).add(observer);
  }
  
  /**
   * Does nothing when no set was ever created.
   */
  protected void removeObserver(Observer observer)
  {
    Set observers = getObservers(false);
    if (observers != null)
      observers.remove(observer);
  }
  
  /**
   * Passes the same observer and scope down, so the observer also hears changes from nested
   * observables.
   */
  protected void observeChildren(Observer observer, Scope scope)
  {
    Iterator<Observable> iter = getObservableChildren();
    if (iter != null)
    {
      while (iter.hasNext()) 
      {
        Observable child = iter.next();
        child.observe(observer, scope);
      }
    }
  }
  
  protected void unobserveChildren(Observer observer, Scope scope)
  {
    Iterator<Observable> iter = getObservableChildren();
    if (iter != null)
    {
      while (iter.hasNext()) 
      {
        Observable child = iter.next();
        child.unobserve(observer, scope);
      }
    }
  }
    
  /**
   * Saves the observer on this object first and then subscribes it to the children; unobserve
   * follows the same order.
   */
  @Override
  public void observe(Observer observer, Scope scope)
  {
    if (needToSaveObservers())
      saveObserver(observer);
    if (needToObserveChildren())
      observeChildren(observer, scope);
  }
  
  @Override
  public void unobserve(Observer observer, Scope scope)
  {
    if (needToSaveObservers())
      removeObserver(observer);
    if (needToObserveChildren())
      unobserveChildren(observer, scope);
  }

  /**
   * Collects values of fields whose names don't start with an underscore. Rhino NativeJavaObject
   * wrappers are unwrapped so that script-assigned Java objects count. The HashSet drops
   * duplicates, so a child referenced by two fields is visited once. Never returns null.
   */
  public Iterator<Observable> getObservableChildren()
  {
    HashSet<Observable> children = new HashSet<Observable>();
    Collection<Field> fields = getFields();
    for (Field field : fields)
    {
      String name = field.getName();
      if (name.startsWith("_"))
        continue;
      Object child;
      try
      {
        child = field.get(this);
        if (child instanceof NativeJavaObject)
        {
          child = ((NativeJavaObject)child).unwrap();
        }
        if (child instanceof Observable)
          children.add((Observable) child);
      } catch (IllegalAccessException ex)
      {
        throw new Error(ex);
      }
    }
    return children.iterator();
  }
  
  /**
   * Notify all observers.
   */
  public void notifyObservers()
  {
    // Returns quietly when no set exists. Otherwise each observer's objectChanged receives this
    // object, in the HashSet's unspecified order.
    Set<Observer> observers = getObservers(false);
    if (observers == null)
      return;
    Iterator<Observer> iter = observers.iterator();
    while (iter.hasNext())
    {
      Observer observer = iter.next();
      observer.objectChanged(this);
    }
    if (debug())
      debug("Notified " + observers.size() + " observers");
  }

  /**
   * Created lazily by addCleanUp; null means no task is pending.
   */
  private ArrayList<Runnable>cleanUpList;

  /** 
   * Registers a runnable to be run on cleanUp() 
   * 
   * @param task
   */
  public void addCleanUp(Runnable task)
  {
    if (cleanUpList == null)
      cleanUpList = new ArrayList<Runnable>();
    cleanUpList.add(task);
  }
  
  /**
   * Does clean-up, removing all tasks added by addCleanUp().
   */
  public void cleanUp()
  {
    // Runs tasks in registration order and then drops the list, so a second cleanUp does nothing
    // until new tasks are added.
    if (cleanUpList != null)
    {
      Iterator<Runnable> iter = cleanUpList.iterator();
      while (iter.hasNext())
      {
        Runnable task = iter.next();
        task.run();
      }
      cleanUpList = null;
    }
  }

  /**
   * View-model key, built once from the node id and then reused.
   */
  private String mldKey;
  
  public void debug(String msg, Object... data)
  {
    if (debug != null)
      debug.outArray(this, msg, data);
  }
  
  protected Debug getDebug()
  {
    return debug;
  }
  
  /**
   * Without a view model, each call returns a new, unshared MutableLiveData. With one, the
   * instance is stored under "id-" plus the node id (node id 7 gives "id-7"), so repeated calls
   * for this node return the same object. The cast is unchecked, so callers must use one
   * consistent T per node.
   */
  public <T> MutableLiveData<T> getMLD() {
    if (easy.viewModel == null)
      return new MutableLiveData<>();

    if (mldKey == null)
      mldKey = "id-" + getNodeId();
    MutableLiveData<T> mld = (MutableLiveData<T>) easy.viewModel.getData(mldKey);
    if (mld == null) {
      mld = new MutableLiveData<T>();
      easy.viewModel.setData(mldKey, mld);
    }
    return mld;
  }    
}
