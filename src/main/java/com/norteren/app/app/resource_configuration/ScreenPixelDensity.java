/*
 * Choice subtype named for screen pixel density; it declares no members of its own.
 */
package com.norteren.app.app.resource_configuration;

import com.norteren.app.Choice;

public class ScreenPixelDensity extends Choice {
}
