/*
 * TextView subclass that adds nothing; a distinct type with only inherited behavior.
 */
package com.norteren.app;

public class Button extends TextView {
}
