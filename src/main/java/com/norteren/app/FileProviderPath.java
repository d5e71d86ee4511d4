/*
 * Holds two string values, path and root, with no behavior.
 */
package com.norteren.app;

public class FileProviderPath extends AppObject {
    private StringValue path;
    private StringValue root;
}
