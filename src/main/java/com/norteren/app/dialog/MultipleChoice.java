/*
 * Builds a multiple-choice list for an alert dialog from the evaluated items, and uses a checked
 * action to set each item's initial state. The item array is stored on the Dialog, so a button
 * handler can map checked positions back to item text. Each toggle runs onItemClick in a new
 * scope.
 */
package com.norteren.app.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.Dialog;

import org.mozilla.javascript.NativeArray;

public class MultipleChoice extends Choice {

    private Action checked;

    @Override
    public void create(final Dialog dialog, AlertDialog.Builder builder) 
    {
    	final Scope scope = makeNewScope();
    	final String[] theItems = getItems(scope);
    	dialog.setItems(theItems);
    	boolean[] checkedItems = new boolean[theItems.length];
    	Object theChecked = executeIfAction(checked, scope);
    	Object[] array = null;
		if (theChecked instanceof NativeArray)
    		array = ((NativeArray) theChecked).toArray();
    	else if (theChecked instanceof Object[])
    		array = (Object[]) theChecked;
    	// Each element is read by its type: a Boolean sets the item at the same index, a Number
    	// marks that position, and a String marks the first item with equal text. Types may mix,
    	// so [true, 2] checks items 0 and 2. Entries are applied in order, so a later one can
    	// overwrite an earlier one.
    	if (array != null) {
    		int n = array.length;
    		for (int i=0; i<n; i++) {
    			Object value = array[i];
    			if (value instanceof Boolean) {
    				if (i >= theItems.length)
    					throw new AppError("The index is greater than the number of items", "checked");
    				checkedItems[i] = (Boolean) value;
    			} else if (value instanceof Number) {
    				int pos = ((Number) value).intValue();
    				if (pos >= 0 && pos < theItems.length)
    					checkedItems[pos] = true;
    				else
    					throw new AppError("Invalid item position: " + pos + " at index " + i, "checked");
    			} else if (value instanceof String) {
    				String text = value.toString();
    				int pos = -1;
    				for (int k=0; k<theItems.length; k++)
    					if (value.equals(theItems[k])) {
    						pos = k;
    						break;
    					}
    				if (pos >= 0)
    					checkedItems[pos] = true;
    				else
    					throw new AppError("Cannot find item '" + text+"', index=" + i, "checked");
    			} else
    				throw new AppError("Expected a boolean value for checked item, got type: " 
    						+ typeOf(value) + " at index " + i, "checked");
    		}
    	} else if (theChecked instanceof boolean[]) {
    		boolean[] arr = (boolean[]) theChecked;
    		// A boolean[] is copied up to the shorter of the two lengths, and any extra items stay
    		// unchecked. A null value leaves all items unchecked.
    		for (int i=0; i<checkedItems.length && i < arr.length; i++)
    			checkedItems[i] = arr[i];
    	} else if (theChecked != null)
			throw new AppError("The checked field must be an array, got " + typeOf(theChecked), "checked");

    	builder.setMultiChoiceItems(theItems, checkedItems, 
                new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface d, int which, boolean check) {
					Scope scope = makeNewScope();
					scope.put("which", which);
					scope.put("item", theItems[which]);
					scope.put("items", theItems);
					scope.put("checked", check);
					// Unlike SingleChoice, 'dialog' here is the DialogInterface, not the Dialog
					// object.
					scope.put("dialog", d);
					runOnItemClick("onItemClick", scope);
				}
            });
    }


   
}
