/*
 * Abstract Drawable subtype with no members of its own yet.
 */
package com.norteren.app;

public abstract class XmlDrawable extends Drawable {

}
