/*
 * A compound-button node for a radio button, adding no members.
 */
package com.norteren.app;

public class RadioButton extends CompoundButton {
}
