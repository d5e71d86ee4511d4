/*
 * Abstract ProgressBar subtype that adds no members of its own.
 */
package com.norteren.app;

public abstract class AbsSeekBar extends com.norteren.app.ProgressBar {

}
