/*
 * App object node with one private path_ string field.
 */
package com.norteren.app;

public class AppFile extends AppObject {
    private String path_;

}
