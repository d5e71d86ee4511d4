/*
 * Base for dialog item lists. getItems evaluates the items action and turns its result into a
 * String array, and runOnItemClick runs the item-click action under a tag. Subclasses build the
 * list in create.
 */
package com.norteren.app.dialog;

import androidx.appcompat.app.AlertDialog;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.Dialog;
import com.norteren.app.List;

import java.util.Iterator;

public abstract class Choice extends AppObject {
    private Action items, onItemClick;

    protected String[] getItems(Scope s) {
    	Object theItems = executeIfAction(items, s);
    	// Null or an unrecognised type leaves this empty array, so the dialog shows no items.
    	String[] array = new String[0];
       	if (theItems instanceof String[]) {
    		array = (String[]) theItems;
    	} else if (theItems instanceof Object[]) {
			Object[] objects = (Object[]) theItems;
			array = new String[objects.length];
			for (int i=0; i<objects.length; i++) {
				Object v = objects[i];
				array[i] = "" + v;
			}
    	} else if (theItems instanceof java.util.Collection) {
			java.util.Collection collection = (java.util.Collection) theItems;
			int n = collection.size();
			array = new String[n];
 			Iterator iter = collection.iterator();
			for (int i=0; i<n; i++) {
				Object v = iter.next();
				array[i] = "" + v;
			}
    	} else if (theItems instanceof List) {
    		List list = ((List) theItems);
    		int n = list.size();
    		array = new String[n];
    		for (int i=0; i<n; i++) {
    			Object item = list.get(i);
    			// Elements of an app List may themselves be actions, and each is evaluated before
    			// it is turned into text. All branches convert by string concatenation, so a null
    			// element becomes "null".
    			item = executeIfAction(item, s);
    			array[i] = item + "";
    		}
    	} else if (debug()) 
    		debug("Unexpected items type: " + typeOf(theItems) + " items");
        if (debug()) debug(array.length + " items");
        return array;
    }
    
    public void runOnItemClick(String tag, Scope scope) {
    	if (onItemClick != null) 
    		executeBoxed(tag, onItemClick, scope);
    }
    
    abstract public void create(Dialog dialog, AlertDialog.Builder builder);

}
