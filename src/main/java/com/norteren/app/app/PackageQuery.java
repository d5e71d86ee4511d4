/*
 * Query implementation that holds a single string value in its name field.
 */
package com.norteren.app.app;

import com.norteren.app.AppObject;
import com.norteren.app.StringValue;

public class PackageQuery extends AppObject implements Query {
  private StringValue name;
}
