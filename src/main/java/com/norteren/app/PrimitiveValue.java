package com.norteren.app;

/**
 * A scripting value.
 */
public abstract class PrimitiveValue extends CommonNode implements Action {
}
