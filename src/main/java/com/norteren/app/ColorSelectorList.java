/*
 * Color selector list that adds nothing to List.
 */
package com.norteren.app;

public class ColorSelectorList extends List {

}
