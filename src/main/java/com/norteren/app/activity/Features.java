/*
 * List type for activity features; it adds nothing to the base list.
 */
package com.norteren.app.activity;

import com.norteren.app.List;

public class Features extends List {}
