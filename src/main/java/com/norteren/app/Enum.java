/*
 * An app object type that adds no members.
 */
package com.norteren.app;

public class Enum extends AppObject {

}
