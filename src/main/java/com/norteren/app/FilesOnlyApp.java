/*
 * Declares an AppBase subtype with no members of its own.
 */
package com.norteren.app;

public class FilesOnlyApp extends AppBase {
}
