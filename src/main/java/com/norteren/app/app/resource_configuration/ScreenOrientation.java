/*
 * Choice subtype named for screen orientation; it declares no members of its own.
 */
package com.norteren.app.app.resource_configuration;

import com.norteren.app.Choice;

public class ScreenOrientation extends Choice {
}
