/*
 * A Choice subtype for orientation values, adding no members.
 */
package com.norteren.app;

public class Orientation extends Choice {
}
