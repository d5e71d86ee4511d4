/*
 * Query implementation that holds a single string value in its authorities field.
 */
package com.norteren.app.app;

import com.norteren.app.AppObject;
import com.norteren.app.StringValue;

public class ProviderQuery extends AppObject implements Query {
  private StringValue authorities;
}
