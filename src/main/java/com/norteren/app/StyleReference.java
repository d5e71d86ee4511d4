/*
 * Resource reference usable wherever a StyleSource or ThemeSource is expected, adding no members.
 */
package com.norteren.app;

public class StyleReference extends ResourceReference 
        implements StyleSource, ThemeSource {
}
