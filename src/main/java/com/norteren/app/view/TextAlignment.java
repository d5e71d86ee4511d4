/*
 * A Choice subclass that adds no members.
 */
package com.norteren.app.view;

import com.norteren.app.Choice;

public class TextAlignment extends Choice {
}
