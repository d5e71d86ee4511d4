/*
 * Binds an android TextView to its actions. setupValues registers textValue and textColorValue
 * with valueSetup, through Updater callbacks that evaluate the expression and apply the text or
 * colour. setupView attaches a text watcher and an editor-action listener only for the handlers
 * that are set. Each handler runs in a fresh scope holding the view under both _ThisView_ and
 * view, plus the callback's arguments. populate_text sets text directly from an arbitrary
 * attribute object.
 */
package com.norteren.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import com.norteren.ab.easy.Scope;

public class TextView extends View {
    /**
     * Evaluates the textValue field, passing "" as the fallback, and writes the resulting string
     * into the view.
     */
    private void textUpdate(android.view.View view, Action value, Scope scope) {
        String text = evalToString(textValue, "", scope);
        if (debug()) {
            debug("textValue evaluated to '" + text + "'");
        }
        ((android.widget.TextView)view).setText(text);
    }
    
    /**
     * A colour that evaluates to null is raised as an AppError on textColorValue, so the view's
     * existing colour is left unchanged.
     */
    private void textColorUpdate(android.view.View view, Action value, Scope scope) {
        Integer color = evalToIntColor(textColorValue, null, scope);
        if (debug()) {
            debug("textColorValue evaluated to " + color);
        }
        if (color == null) {
            throw new AppError("Color is null", "textColorValue");
        }
        ((android.widget.TextView)view).setTextColor(color);
    }
    
    public void setupView(android.view.View view, Scope scope) {
        super.setupView(view, scope); 
        android.widget.TextView theView = (android.widget.TextView) view;
        // The watcher is added only when onTextChange is set, so plain text views get no listener.
        if (this.onTextChange != null) {
            theView.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                // Only this callback runs the action; the before and after callbacks are empty.
                // Per TextWatcher, count characters at start replaced before old ones, so typing
                // one character after "ab" gives start 2, before 0, count 1.
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    Scope scope = makeNewScope();
                    scope.put("_ThisView_", view);
                    scope.put("view", view);
                    scope.put("text", s.toString());
                    scope.put("start", start);
                    scope.put("before", before);
                    scope.put("count", count);
                    easy.execute(onTextChange, scope);
                }
                
                public void afterTextChanged(Editable s) { }
            });
        }
        if (onEditorAction != null) {
            theView.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
               public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                 Scope scope = makeNewScope();
                 scope.put("_ThisView_", view);
                 scope.put("view", view);
                 scope.put("actionId", actionId);
                 scope.put("event", event);
                 easy.execute(onEditorAction, scope);
                 // Reports the action's result as a boolean, with true passed as the fallback, so
                 // the event counts as handled unless the result says otherwise.
                 return evalToBoolean(scope.result(), true, scope);
               } 
            });
        }
    }
    
    protected void setupValues(android.view.View view, Scope scope) {
        super.setupValues(view, scope);
        if (textValue != null) {
            // valueSetup receives the expression and an Updater that applies it; the base View
            // decides when the Updater is called.
            valueSetup(view, textValue, new View.Updater() {
                public void update(android.view.View view, Action expr, Scope scope) {
                    textUpdate(view, expr, scope);
                }
            }, scope);
        }
        if (textColorValue != null) {
            valueSetup(view, textColorValue, new View.Updater() {
                public void update(android.view.View view, Action expr, Scope scope) {
                    textColorUpdate(view, expr, scope);
                }
            }, scope);
        }
    }

    /**
     * Rejects non-TextView views with AppError. A null attr sets null text; anything else sets its
     * toString, so Integer 5 becomes "5".
     */
    public void populate_text(android.view.View view, Object attr, Scope scope) {
        if (!(view instanceof android.widget.TextView)) {
            throw new AppError("Wrong view type: " + typeOf(view));
        }
        ((android.widget.TextView)view).setText(
            attr == null ? null : attr.toString());
    }
    
    private Action textValue;
    private Action textColorValue;
    private Action onTextChange;
    private Action onEditorAction;
}
