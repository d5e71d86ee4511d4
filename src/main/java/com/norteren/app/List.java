/*
 * An ordered, fixed-size array of child nodes built from a JSON array. initField creates each
 * child with fromJSON and makes this list its parent. setup and visit then pass on to every child,
 * and visitItems lets a callback stop early. getObservableChildren collects the children that are
 * Observable, unwrapping NativeJavaObject wrappers first.
 */
package com.norteren.app;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Observable;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJavaObject;

public class List extends ParentNode {
	/**
	 * This is filled only by initField. size, get, setup and both visitors dereference it, so the
	 * "list_" field must be initialized before any of them is used.
	 */
	private CommonNode[] list_;
	private String elementType_;
	
	public void setup(Easy easy) {
		super.setup(easy);
		for (int i=0; i<list_.length; i++) {
			CommonNode obj = list_[i];
			obj.setup(easy);
		}
	}
	
	/**
	 * A callback for visitItems. Returning true stops the loop right after the current item.
	 */
	public interface ListItemVisitor {
		/**
		 * @param item item.
		 * @param index index.
		 * @return true = stop further iterations
		 */
		public boolean visit(Object item, int index, List list);
	}
	
	public void visitItems(ListItemVisitor visitor) {
		for (int i=0; i<list_.length; i++) {
			if (visitor.visit(list_[i], i, this))
				break;
		}
	}
	
	@Override public void visit(Visitor visitor) {
		super.visit(visitor);
		for (int i=0; i<list_.length; i++)
			list_[i].visit(visitor);
	}	
	
	/**
	 * The two own fields are handled by name, and every other field is passed to the parent's
	 * initField.
	 */
	public void initField(Field field, Object value) {
		String name = field.getName();
		if (name.equals("list_")) {
			try {
				// The value must be a JSONArray of JSONObjects. A JSONException while reading it
				// is rethrown as an Error that names the value.
				JSONArray list = (JSONArray) value;
				int n = list.length();
				list_ = new CommonNode[n];
				for (int i=0; i<n; i++) {
					CommonNode child = fromJSON((JSONObject) list.get(i));
					// The parent link is set before the child is stored, so every element can
					// reach its list.
					child.setParent(this);
					list_[i] = child;
				}
			} catch (JSONException e) {
				throw new Error("Cannot instantiate List from: " + value);
			}
		} else if (name.equals("elementType_")) {
			this.elementType_ = (String) value;
		} else {
			super.initField(field, value);
		}
	}
	
	public int size() {return list_.length;}
	public int length() {return list_.length;}
	public CommonNode get(int index) {return list_[index];}

    public Iterator<Observable> getObservableChildren() {
        // The HashSet drops duplicate observables and returns them in no particular order.
        HashSet<Observable> children = new HashSet<Observable>();
        for (int i=0; i<list_.length; i++) {
        	Object child = list_[i];
        	if (child instanceof NativeJavaObject)
        		child = ((NativeJavaObject) child).unwrap();
        	if (child instanceof Observable)
        		children.add((Observable) child);
        }
        return children.iterator();
    }
}
