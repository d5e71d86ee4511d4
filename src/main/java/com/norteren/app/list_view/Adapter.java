/*
 * Builds an Android ListAdapter from script-defined pieces when run as an action. The data action
 * yields an array or collection, which is wrapped in ArrayData. The layout action yields each row
 * view, and an optional populate step fills that row. TheListAdapter asks these pieces for counts,
 * items and views. Each getView call places the item and position in a new scope under the keys
 * that AdapterData and AdapterPosition read. Data changes reach registered list observers either
 * through ArrayData's observer or through a named app event, whose handler stays registered until
 * cleanup is called.
 */
package com.norteren.app.list_view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.BooleanValue;
import com.norteren.app.CommonNode;
import com.norteren.app.view.PopulateInstructions;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;

public class Adapter extends AppObject implements Action {
	
	private Action data;
	private Action layout;
	private PopulateInstructions populate;
	private Action dataModifiedEvent;
	/**
	 * Null counts as true, so a recycled view is reused unless this is set and evaluates to false.
	 */
	private BooleanValue reuseViews;

	public interface Data {
		public int getCount();
		public Object getItem (int i);
		public void setObserver(DataSetObserver observer);
		public void setData(Object data);
	}
	
	public interface ViewCreator {
		
		public View createView (Object item, int position, Scope scope);
		public View reuseView (View oldView, Object item, int position, Scope scope);
		public int getViewTypeCount ();
		public int getItemViewType (int position);

	}
	
	public interface Populate {
		public void populate(View view, Object item, int position, Scope scope);
	}
	
	public class ItemPopulate implements Populate {
		
		private Action populate;
		
		public ItemPopulate(Action populate) {
			this.populate = populate;
		}

		@Override
		public void populate(View view, Object item, int position, Scope scope) {
			// Exposes the item, position and view to the populate action; the view is stored under
			// two names, and easyView holds what View.getEasyView returns for it.
			scope.put("data", item);
			scope.put("pos", position);
			scope.put("_ThisView_", view);
			scope.put("view", view);
			scope.put("easyView", com.norteren.app.View.getEasyView(view, easy));		
			executeBoxed("onPopulate", populate, scope);
		}
		
	}
	
	public class ActionViewCreator implements ViewCreator {
		
		private Action action;
		
		public ActionViewCreator(Action action) {
			this.action = action;
		}

		@Override
		public View createView(Object item, int position, Scope scope) {
			scope.put("data", item);
			scope.put("pos", position);
			// The action leaves its answer as the scope result; a Java object passed back through
			// the script is unwrapped first, so the type checks below see the real object.
			action.execute(scope);
			Object result = scope.result();
			if (result instanceof NativeJavaObject) {
				result = ((NativeJavaObject) result).unwrap();
			}
			View v;
			if (result instanceof View) {
				v = (View) result;
				com.norteren.app.View.tryToSetupView(v, easy, scope, true);
			} else if (result instanceof Integer) {
				v = easy.activity.getLayoutInflater().inflate((Integer) result, null);
				com.norteren.app.View.tryToSetupView(v, easy, scope, true);
			} else throw new AppError("Wrong type: expected View, got " + CommonNode.typeOf(result));
			return v;
		}

		@Override
		public View reuseView(View oldView, Object item, int position, Scope scope) {
			// Ignores oldView and always builds a new view through the action.
			return createView(item, position, scope);
		}

		@Override
		public int getViewTypeCount() {
			// A single view type means the list may hand any recycled view back to reuseView.
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		
	}

	public class LayoutViewCreator implements ViewCreator {
		
		private final int id;
		private Object layout;
		
		public LayoutViewCreator(int id, Object layout) {
			this.id = id;
			this.layout = layout;
		}

		@Override
		public View createView(Object item, int position, Scope scope) {
			// Inflates the fixed layout id; item and position play no part here.
			View v = easy.activity.getLayoutInflater().inflate(id, null);
			com.norteren.app.View.tryToSetupView(v, easy, scope, true);
			return v;
		}

		@Override
		public View reuseView(View oldView, Object item, int position, Scope scope) {
			// The recycled view is set up again with the new scope and returned unchanged.
			com.norteren.app.View.tryToSetupView(oldView, easy, scope, true);
			return oldView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		
	}

	public ListAdapter create(Scope scope) {
		// Evaluated once per created adapter; a null name gives an adapter with no event handler.
		String dataModifiedEventName = evalToString(dataModifiedEvent, null, scope);
		return new TheListAdapter (getData(scope), getViewCreator(scope), getPopulate(scope), dataModifiedEventName);
	}
	
	public class ArrayData implements Data {

		private Object[] arr;
		private DataSetObserver observer;


		public ArrayData(Object[] arr) {
			// A null array becomes an empty one, so getCount returns 0 instead of failing.
			if (arr == null) this.arr = new Object[0];
			else this.arr = arr;
		}

		public void setArray (Object[] arr) {
			this.arr = arr;
			// Replacing the array notifies the observer, which TheListAdapter sets so that it
			// forwards to the list's own observers.
			dataChanged(); 
		}
		
		public Object[] getArray() {
			return arr;
		}
		
		public void dataInvalidated() {
			if (observer != null) observer.onInvalidated();
		}
		
		public void dataChanged() {
			if (observer != null) observer.onChanged();
		}
		
		@Override
		public int getCount() {
			return arr.length;
		}

		@Override
		public Object getItem(int i) {
			return arr[i];
		}
		
		public void setItem (int index, Object object) {
			// An index outside 0..length-1 throws ArrayIndexOutOfBoundsException before any
			// notification is sent.
			arr[index] = object;
			dataChanged();
		}

		@Override
		public void setObserver(DataSetObserver observer) {
			this.observer = observer;
		}

		@Override
		public void setData(Object data) {
			// Only a script array replaces the contents; any other value, null included, keeps the
			// old array and sends no change.
			if (data instanceof NativeArray) {
				if (debug()) debug("setting data, an array");
				setArray(((NativeArray) data).toArray());
			} else {
				if (debug()) debug("setting data, not an array, so data ignored.");
			}
		}
		
	}

	public Data getData(Scope scope) {
		// The data field may be an action to run or a plain value. For example, a Collection of
		// three strings becomes a three-element array and a count of 3. Any other type, or null,
		// yields an empty ArrayData.
		Object theData = executeIfAction(data, scope);

		Object[] arr = null;
	
		if (theData instanceof NativeArray) {
			arr = ((NativeArray) theData).toArray();
		} else if (theData instanceof Object[])
			arr = (Object[]) theData;
		else if (theData instanceof Collection)
			arr = ((Collection) theData).toArray();
		
		return new ArrayData(arr);
	}

		public ViewCreator getViewCreator(Scope scope) {
			// Always returns an ActionViewCreator over layout; scope is not used.
			return new ActionViewCreator(layout);
		}

	public Populate getPopulate(Scope scope) {
		// Returns null when populate is neither type, and getView then skips population.
		if (populate instanceof Populate) return (Populate) populate;
		else if (populate instanceof Action) return new ItemPopulate((Action) populate);
		else return null;
	}

	public class TheListAdapter implements ListAdapter {

		private final Data data;
		private final ViewCreator viewCreator;
		private final Populate populate;
		private String eventName;
		private Events.Handler eventHandler;

		
		public TheListAdapter(Data data, ViewCreator viewCreator, Populate populate, String eventName) {
			this.data = data;
			this.viewCreator = viewCreator;
			this.populate = populate;
			
			// Bridges the data's change notices to whatever observers the list has registered. The
			// observers set is already filled in at this point, because field initializers run
			// before the constructor body.
			data.setObserver(new DataSetObserver() {
				
				@Override
				public void onChanged() {
					Iterator<DataSetObserver> iter = observers.iterator();
					while (iter.hasNext()) {
						iter.next().onChanged();
					}
				}
				
				@Override
				public void onInvalidated() {
					Iterator<DataSetObserver> iter = observers.iterator();
					while (iter.hasNext()) iter.next().onInvalidated();
				}
			});
			
			if (eventName != null) {
				this.eventName = eventName; 
				eventHandler = new Events.Handler() {
					@Override
					public Object onEvent(String name, Object... params) {
						if (debug()) debug("Received event '" + TheListAdapter.this.eventName + "'");
						// The first event parameter becomes the new data, or null when none is
						// given; afterwards every registered observer gets onChanged.
						TheListAdapter.this.data.setData(params.length != 0 ? params[0] : null);
						TheListAdapter.this.dataModified();
						return null;
					}
				};
				easy.events.addHandler(eventName, eventHandler);
			}
		}
		
		public void dataModified() {
			if (debug()) debug("Data modified, notifying " + observers.size() + " observers, data size=" + data.getCount());
			Iterator<DataSetObserver> iter = observers.iterator();
			while (iter.hasNext()) iter.next().onChanged();

		}

		private final Set<DataSetObserver> observers = new HashSet<DataSetObserver>();

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			observers.add(observer);			
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observers.remove(observer);
		}

		@Override
		public int getCount() {
			return data.getCount();
		}

		@Override
		public Object getItem(int position) {
			return data.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they shift when items move, which matches hasStableIds
			// returning false.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			
			Object item = data.getItem(position);
			Scope scope = makeNewScope();
			scope.put("adapter", this);
			scope.put(AdapterData.DATA, item);
			scope.put(AdapterPosition.POSITION, position);
			// A view is reused only when a recycled view exists and reuseViews is unset or true;
			// otherwise a new view is built.
			if (v != null && (reuseViews == null || reuseViews.getBoolean())) {
				v = viewCreator.reuseView(convertView, item, position, scope);
			} else {
				v = viewCreator.createView(item, position, scope);
			}
			// Population runs after both paths, so reused views also receive the current item.
			if (populate != null) populate.populate(v, item, position, scope);

			return v;
		}

		@Override
		public int getItemViewType(int position) {
			return viewCreator.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return viewCreator.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return data.getCount() == 0;
		}
		
		/**
		 * Detaches the event handler so the adapter stops reacting to the event; a second call
		 * does nothing because the handler is cleared.
		 */
		public void cleanup() {
			if (eventHandler != null) {
				easy.events.removeHandler(eventName, eventHandler);
				eventHandler = null;
			}
		}
	}


	@Override
	public Object execute(Scope scope) {
		// The created adapter is stored as the scope result and also returned.
		scope.putResult(create(scope));
		return scope.result();
	}
	
	
}
