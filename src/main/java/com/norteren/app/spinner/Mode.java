/*
 * Empty Choice subclass used as a spinner mode setting.
 */
package com.norteren.app.spinner;

import com.norteren.app.Choice;

public class Mode extends Choice {
}
