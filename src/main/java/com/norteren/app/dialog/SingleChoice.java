/*
 * Builds a plain item list for an alert dialog from the evaluated items and stores the items on
 * the Dialog. Tapping an item runs onItemClick in a new scope with the position, its text, all
 * items and the Dialog.
 */
package com.norteren.app.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Dialog;

public class SingleChoice extends Choice {

    @Override
    public void create(final Dialog dialog, AlertDialog.Builder builder) 
    {
    	final Scope scope = makeNewScope();
    	final String[] theItems = getItems(scope);
    	dialog.setItems(theItems);
    	builder.setItems(theItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					Scope scope = makeNewScope();
					scope.put("which", which);
					scope.put("item", theItems[which]);
					scope.put("items", theItems);
					scope.put("dialog", dialog);
					runOnItemClick("onItemClick", scope);
				}
            });
    }


   
}
