package com.norteren.app.app;

import com.norteren.app.Choice;

/**
 * Choice subtype that Packaging uses for its installLocation field; it adds no members.
 */
public class InstallLocation extends Choice {

}
