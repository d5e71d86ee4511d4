/*
 * An app object type that adds no members of its own.
 */
package com.norteren.app;

public class Name extends AppObject {
}
