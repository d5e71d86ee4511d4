/*
 * Choice subtype named for language; it declares no members of its own.
 */
package com.norteren.app.app.resource_configuration;

import com.norteren.app.Choice;

public class Language extends Choice {
}
