package com.norteren.ab.easy;

/**
 * A view stores this under a view tag to intercept the back key while it has focus.
 */
public interface BackButtonHandler {
    /** View is not interested in back button */
    int NORMAL = 1;
    /** Activity shall ignore this key press */
    int CONSUME = 0;
    /** Activity shall call super.onBackPressed() */
    int SKIP = 2;

    /**
     * Must return NORMAL, CONSUME or SKIP; any other value causes an error.
     */
    int onBackPressed(); }
