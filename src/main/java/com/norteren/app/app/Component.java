/*
 * Abstract subtype of Feature that declares no members and inherits its name lookup unchanged.
 */
package com.norteren.app.app;

public abstract class Component extends Feature {

}
