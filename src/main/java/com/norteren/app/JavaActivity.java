/*
 * An activity node that adds only a javaClass string value to BaseActivity.
 */
package com.norteren.app;

public class JavaActivity extends BaseActivity {
	private StringValue javaClass;
}
