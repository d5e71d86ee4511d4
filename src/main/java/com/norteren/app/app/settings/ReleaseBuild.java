/*
 * An empty AppObject subclass that adds no fields or behavior of its own.
 */
package com.norteren.app.app.settings;

import com.norteren.app.AppObject;

public class ReleaseBuild extends AppObject {

}
