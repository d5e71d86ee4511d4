/*
 * After base setup, wires an android SeekBar's change listener to three optional actions. Each
 * callback builds a fresh scope holding the seek bar as view and this element as easyView.
 * Progress changes also add progress and fromUser. The matching action then runs through
 * executeBoxed, labelled with the callback's name.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class SeekBar extends AbsSeekBar {
    public void setupView(android.view.View view, Scope scope) {
        super.setupView(view, scope);
        // Assumes setup is given an android.widget.SeekBar; any other view fails this cast.
        android.widget.SeekBar sb = (android.widget.SeekBar) view;
        // A listener is installed only when at least one action is set. One listener serves all
        // three callbacks, and each callback checks its own action, so an unset one is simply
        // skipped.
        if (onChange != null || onStartTrackingTouch != null || onStopTrackingTouch != null) {
            sb.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(android.widget.SeekBar seekBar, 
                    int progress, boolean fromUser) {
                    if (onChange != null) {
                        Scope scope = makeNewScope();
                        scope.put("view", seekBar);
                        scope.put("progress", progress);
                        scope.put("fromUser", fromUser);
                        scope.put("easyView", SeekBar.this);
                        executeBoxed("SeekBar.onChange", onChange, scope);
                    }
                }

                public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                    if (onStartTrackingTouch != null) {
                        Scope scope = makeNewScope();
                        scope.put("view", seekBar);
                        scope.put("easyView", SeekBar.this);
                        executeBoxed("SeekBar.onStartTrackingTouch", onStartTrackingTouch, scope);
                    }
                }

                public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                    if (onStopTrackingTouch != null) {
                        Scope scope = makeNewScope();
                        scope.put("view", seekBar);
                        scope.put("easyView", SeekBar.this);
                        executeBoxed("SeekBar.onStopTrackingTouch", onStopTrackingTouch, scope);
                    }
                }
                });
        }
    }
    
    private Action onChange;
    
    private Action onStartTrackingTouch;
    
    private Action onStopTrackingTouch;
}
