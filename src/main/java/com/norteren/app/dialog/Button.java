/*
 * Describes a dialog button whose label comes from a text action and whose click runs an onClick
 * action. For list dialogs, the click handler first copies the list view's checked positions into
 * scope variables, so onClick can read the selection.
 */
package com.norteren.app.dialog;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import androidx.appcompat.app.AlertDialog;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.Dialog;
import com.norteren.app.StyleSource;

import org.mozilla.javascript.NativeArray;

public class Button extends AppObject {
    private StyleSource style;
    private Action onClick;
    private Action text;

    public String getText(Scope scope) {
        return evalToString(text, null, scope);
    }

    
    public DialogInterface.OnClickListener getListener(final Scope scope, final Dialog dialog) {
		// Without an onClick action no listener is built, and the caller gets null.
		if (onClick == null)
			return null;
    	return new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface d, int which) {
    			scope.put("dialog", dialog);
    			scope.put("dialogInterface", d);
    			String[] items = dialog.getItems();
    			if (items != null) {
    				AlertDialog theDialog = dialog.getDialog();
					// The sparse array can hold positions whose value is false, such as {0:true,
					// 2:false, 3:true} for four items. That yields positions [0, 3], the two
					// matching items, and checkedState [true, false, false, true].
					SparseBooleanArray checkedPositions = theDialog.getListView().getCheckedItemPositions();

					// count real checked items
					int n = checkedPositions.size();
					int count = 0;
					for (int i=0; i<n; i++)
						if (checkedPositions.valueAt(i))
							count++;
					
					Object[] positions = new Object[count];
					Object[] itemsArray = new Object[count];
					int index = 0;
					for (int i=0; i<n; i++) {
						int pos = checkedPositions.keyAt(i);
						if (checkedPositions.valueAt(i)) {
							positions[index] = pos;
							itemsArray[index] = items[pos];
							index++;
						}
					}

					// set checkedState
					Object[] checkedState = new Object[items.length];
					for (int i=0; i<checkedState.length; i++)
						checkedState[i] = false;
					for (int i=0; i<n; i++) {
						int pos = checkedPositions.keyAt(i);
						checkedState[pos] = checkedPositions.valueAt(i);
					}
					NativeArray checkedStateArray = new NativeArray(checkedState);
					NativeArray positionsArray = new NativeArray(positions);
					NativeArray checkedItemsArray = new NativeArray(itemsArray);
					scope.put("checkedState", checkedStateArray);
    				scope.put("checkedPositions", positionsArray);
    				scope.put("checkedItems", checkedItemsArray);
    				}
				// onClick also runs when the dialog has no items, with only dialog and
				// dialogInterface added to the scope.
				easy.execute(onClick, scope);
    		}
    	};
    }

}
