/*
 * Query implementation that holds a single string value in its action field.
 */
package com.norteren.app.app;

import com.norteren.app.AppObject;
import com.norteren.app.StringValue;

public class IntentQuery extends AppObject implements Query {
  private StringValue action;
}
