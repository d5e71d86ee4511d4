/*
 * Base for handlers bound to one view. The view reference is resolved to an id and looked up only
 * in a callback registered with runAfterSetup. The subclass then attaches its listener in
 * setupForView.
 */
package com.norteren.app.view;

import android.view.View;

import com.norteren.ab.easy.Easy;

public abstract class EventHandler extends com.norteren.app.activity.EventHandler {

    private Reference view;

    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        // Lookup is deferred to the runAfterSetup callback rather than done during setup itself.
        easy.runAfterSetup(new Runnable() {
            @Override
            public void run() {
                String ref = view.getAttributeValue();
                int intRef = easy.getIntRef(ref, "id");
                // getIntRef returning 0 means the reference matched no id resource.
                if (intRef == 0) throw new AppError(
                        "Invalid view id: " + ref, "view");
                View v = easy.activity.findViewById(intRef);
                if (v == null)
                    throw new AppError("View not found: " + ref, "view");
                
                setupForView(v);
            }
        });
    }
    
    protected abstract void setupForView(View view);

}
