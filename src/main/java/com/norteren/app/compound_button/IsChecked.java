/*
 * Reads whether the CompoundButton resolved from the scope is checked and stores that boolean as
 * the scope's result.
 */
package com.norteren.app.compound_button;

import android.view.View;
import android.widget.CompoundButton;

import com.norteren.ab.easy.Scope;
import com.norteren.app.CommonNode;
import com.norteren.app.view.ViewAction;

public class IsChecked extends ViewAction
{

    @Override
    public Object execute(Scope scope)
    {
        View v = getView(scope);
        // Other view types fail with an AppError naming the class and the "view" property.
        if (!(v instanceof CompoundButton))
            throw new CommonNode.AppError("Wrong view type: " + v.getClass().getName(), "view");
        CompoundButton button = (CompoundButton) v;
        boolean checked = button.isChecked();
        if (debug()) debug("checked=" + checked);
        scope.putResult(checked);
        return scope.result();
    }
}
