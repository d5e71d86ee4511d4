package com.norteren.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.norteren.ab.easy.Events;

/**
 * A feature of a View which saves its state on the onPause event and
 * restores the saved state when the view is set up.
 */
public class Persist extends AppObject {

    private static final String spName = "viewPersistence";

    /**
     * Saves the view state under its view id at every onPause and restores any saved state at
     * once.
     */
    public void setupView(final View viewEasy, final android.view.View view) {
        final String id = viewEasy.getViewId();
        final SharedPreferences sp =
                easy.context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        easy.events.addHandler("onPause", new Events.Handler() {
            @Override
            public Object onEvent(String name, Object... params) {
                String data = viewEasy.getStateForPersistence(view);
                // A null state removes the saved entry so that an old state is not restored.
                if (data == null)
                    sp.edit().remove(id).apply();
                else
                    sp.edit().putString(id, data).apply();
                return null;
            }
        });
        // Restores after the handler is added; this runs only when saved data exists.
        String data = sp.getString(id, null);
        if (data != null) {
            viewEasy.restoreState(view, data);
        }
    }
}
