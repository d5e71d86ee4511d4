/*
 * Choice subtype named for layout direction; it declares no members of its own.
 */
package com.norteren.app.app.resource_configuration;

import com.norteren.app.Choice;

public class LayoutDirection extends Choice {
}
