/*
 * A linear-layout node for a number picker, adding no members.
 */
package com.norteren.app;

public class NumberPicker extends LinearLayout {
}
