/*
 * Resolves the configured name with Class.forName and checks the class against androidx Fragment.
 * execute stores whatever the public getFragmentClass returns as the scope result.
 */
package com.norteren.app.fragment;

import androidx.fragment.app.Fragment;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;
import com.norteren.app.StringValue;

/**
 * A Reference action evaluates to a Class object
 * that points to a Fragment subclass.
 */
public class Reference extends AppObject implements Action
{
    private StringValue name;

    @Override
    public Object execute(Scope scope) {
        scope.putResult(getFragmentClass());
        return scope.result();
    }

    public Class getFragmentClass() {
        String clsName = name.getString();
        // A name with no dot gets the app's package prepended, so "HomeFragment" becomes the
        // package name plus ".HomeFragment"; a dotted name is used as given.
        if(!clsName.contains(".")) // class name without package name 
            clsName = easy.appContext.getPackageName() + "." + clsName;
        try {
            Class cls = Class.forName(clsName);
            if(!Fragment.class.isAssignableFrom(cls))
                throw new CommonNode.AppError("The class " + clsName + " is not a subclass of android.app.Fragment");
            if(debug()) debug("Evaluated to class " + cls.getName());
            return cls;
        } catch (Throwable e) {
            throw new CommonNode.AppError(e);
        }
    }
}
