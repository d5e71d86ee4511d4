/*
 * Adds an image binding to a view: when imageValue is set, setupValues registers it through
 * valueSetup with an updater. The updater evaluates the action and hands the result to SetImage,
 * which applies it to the android.widget.ImageView.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;
import com.norteren.app.image_view.SetImage;

public class ImageView extends View {
    private Action imageValue;

    private void imageUpdate(android.view.View view, Action anAction, Scope scope) {
        Object imageObject = executeIfAction(anAction, scope);
        populate_image(view, imageObject, scope);
    }

    public void setupView(android.view.View view, Scope outerScope) {
        super.setupView(view, outerScope);
    }

    protected void setupValues(android.view.View view, Scope outerScope) {
        super.setupValues(view, outerScope);
        if (imageValue != null)
            valueSetup(view, imageValue, new Updater() {
                public void update(android.view.View view, Action anAction, Scope scope) {
                    imageUpdate(view, anAction, scope);
                }
            }, outerScope);
    }

    public void populate_image(android.view.View view, Object imageObject, Scope scope) {
        // The bound view must be an android.widget.ImageView or a subclass, or this cast throws
        // ClassCastException.
        android.widget.ImageView imageView = (android.widget.ImageView)view;
        SetImage.setImage(imageView, imageObject, easy, this);
    }
}
