/*
 * Choice subtype named for night mode; it declares no members of its own.
 */
package com.norteren.app.app.resource_configuration;

import com.norteren.app.Choice;

public class NightMode extends Choice {
}
