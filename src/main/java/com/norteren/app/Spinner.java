/*
 * After base setup, configures an android Spinner: it installs an adapter created from the setup
 * scope. When onItemSelected is set, it runs that action on each selection with the adapter item,
 * the spinner as parent and the position as pos. Clearing the selection does nothing.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;
import com.norteren.app.spinner.Adapter;

public class Spinner extends AbsSpinner {
    public void setupView(android.view.View view, Scope scope) {
        super.setupView(view, scope);
        android.widget.Spinner spinner = (android.widget.Spinner) view;
        if (adapter != null) {
            spinner.setAdapter(adapter.create(scope));
        }
        if (onItemSelected != null) {
            spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                    // Passes the scope captured at setup to makeNewScope, so each selection's
                    // scope is built from that one rather than from nothing.
                    Scope s = makeNewScope(scope);
                    // The item is read from the spinner's current adapter, whichever one it holds
                    // at selection time.
                    s.put("item", spinner.getAdapter().getItem(position));
                    s.put("parent", spinner);
                    s.put("pos", position);
                    executeBoxed("onItemSelected", onItemSelected, s);
                }

                public void onNothingSelected(android.widget.AdapterView<?> parent) {
                }
            });
        }
    }
    
    private Action onItemSelected;
    private Adapter adapter;
}
