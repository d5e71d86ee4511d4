/*
 * Sets the checked state of the CheckedTextView resolved from the scope from the checked action's
 * boolean, then returns the scope's result.
 */
package com.norteren.app.checked_text_view;

import android.view.View;
import android.widget.CheckedTextView;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.CommonNode;
import com.norteren.app.view.ViewAction;

public class SetChecked extends ViewAction
{
    private Action checked;

    @Override
    public Object execute(Scope scope)
    {
        View v = getView(scope);
        // Other view types fail with an AppError before checked is evaluated.
        if (!(v instanceof CheckedTextView))
            throw new CommonNode.AppError("Wrong view type: " + v.getClass().getName(), "view");
        CheckedTextView ct = (CheckedTextView) v;
        Boolean theChecked = evalToBoolean(checked, null, scope);
        if (debug()) debug("checked evaluated to " + theChecked);
        // A null evaluation unchecks the view.
        ct.setChecked(theChecked != null ? theChecked : false);
        return scope.result();
    }
}
