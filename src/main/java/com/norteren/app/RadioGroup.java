/*
 * A linear-layout node for a radio group, adding no members.
 */
package com.norteren.app;

public class RadioGroup extends LinearLayout {
}
