/*
 * Applies one instruction: it finds a descendant view by reference, then sets a named property on
 * it through the framework view wrapper. The view may be given as a ResourceReferenceProvider, a
 * resource name String, or a Number id. A view that is not found, or that has no wrapper, is
 * skipped and only noted in debug output.
 */
package com.norteren.app.view;

import android.view.View;

import com.norteren.ab.easy.ResourceReferenceProvider;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class PopulateInstruction extends AppObject {

    public void populate(View root, Scope scope) {
        Object theView = executeIfAction(view, scope);
        String ref = null;
        int intRef = 0;
        if (theView instanceof ResourceReferenceProvider) {
            ref = ((ResourceReferenceProvider)theView).getReference();
        } else if (theView instanceof String) {
            ref = theView.toString();
        } else if (theView instanceof Number) {
            intRef = ((Number)theView).intValue();
        }
        // References are looked up in the "id" resource type, where 0 means unresolved.
        if (ref != null)
            intRef = easy.getIntRef(ref, "id");
        if (intRef == 0) throw new AppError(
                "Invalid view id: " + theView, "view");
        // The search is scoped to root, so the same instructions can fill different rows or
        // containers.
        View v = root.findViewById(intRef);
        if (v != null) {
            com.norteren.app.View ev = com.norteren.app.View.getEasyView(v, easy);
            if (ev != null) {
                // Property and value are evaluated only after the view is found, so a skipped view
                // evaluates neither.
                String prop = evalToString(property, null, scope);
                if (prop == null || prop.length() == 0)
                    throw new AppError(
                            "The property value is null or empty", "property");
                Object val = executeIfAction(value, scope);
                if (debug())
                    debug("Populating view=" + view + ", property=" + prop + ", value=" + val);
                ev.populate(v, prop, val, scope);
            } else {
                if (debug())
                    debug("View is not an easy view");
            }
        } else {
            if (debug())
                debug("View not found for ref=" + ref);
        }
    }

    private Action
        view,
        property,
        value;

}
