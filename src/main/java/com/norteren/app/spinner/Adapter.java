/*
 * Abstract base for spinner adapters that holds a data action and leaves building the
 * SpinnerAdapter from a scope to each subclass.
 */
package com.norteren.app.spinner;

import android.widget.SpinnerAdapter;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public abstract class Adapter extends AppObject {

    private Action data;

    public Action getData() {
        return data;
    }

    abstract public SpinnerAdapter create(Scope scope);
}
