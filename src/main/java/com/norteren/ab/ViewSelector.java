/*
 * Switches which child of a frame is shown, chosen by view id or by index. Both routes end in
 * show, which marks every child VISIBLE or GONE, so exactly one child is visible afterwards.
 */
package com.norteren.ab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that shows one of its children at a time; the others are GONE.
 */
public class ViewSelector extends FrameLayout {

    public ViewSelector(Context context) {
        super(context);
    }

    public ViewSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the child whose id is id and hides the others. When no child has that id, for example
     * a drawer item that has no page of its own, the shown child stays as it is.
     */
    public void switchTo(int id) {
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            // The first child with a matching id wins; a later child with the same id is never
            // chosen by id.
            if (getChildAt(i).getId() == id) {
                show(i);
                return;
            }
        }
        Log.i("ViewSelector", "No child with id=" + id);
    }

    /**
     * Shows the child at index and hides the others. An index out of range is ignored and the
     * shown child stays as it is.
     */
    public void switchToPosition(int index) {
        if (index < 0 || index >= getChildCount()) {
            Log.i("ViewSelector", "Index out of range: " + index);
            return;
        }
        show(index);
    }

    private void show(int index) {
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            // GONE rather than INVISIBLE, so hidden children are skipped in measuring and take no
            // space.
            getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }
}
