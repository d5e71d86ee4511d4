/*
 * Mirrors View.onCreateInputConnection: the implementation fills outAttrs and returns the
 * connection the keyboard will talk to.
 */
package com.norteren.ab;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * Lets a caller supply the InputConnection of an AdvancedWebView (setInputConnectionCreator).
 */
public interface InputConnectionCreator {
    InputConnection createInputConnection(EditorInfo outAttrs);
}
