/*
 * Names a generated dialog style after this object's int id, as '@style/_gen' followed by the id.
 * When executed, it resolves that name to a style resource id and sets it as the scope result.
 */
package com.norteren.app.dialog;

import com.norteren.ab.easy.Scope;
import com.norteren.app.AppObject;
import com.norteren.app.ColorAttributeSource;
import com.norteren.app.DrawableOrColorAttributeSource;
import com.norteren.app.StyleSource;
import com.norteren.app.ThemeSource;

/**
 * Alert dialog theme, resolved to a generated style resource
 */
public class Theme extends AppObject implements ThemeSource {
    private DrawableOrColorAttributeSource background;
    private StyleSource titleStyle;
    private ColorAttributeSource colorAccent, textColorPrimary;
  
    @Override
    public Object execute(Scope scope) {
    	scope.putResult(easy.getIntRef(getAttributeValue(), "style"));
        return scope.result();
    }

	@Override
	public String getAttributeValue() {
		return "@style/_gen" + getIntId();
	}

}
