/*
 * Plain app object with no fields or behavior of its own.
 */
package com.norteren.app.activity;

import com.norteren.app.AppObject;

public class Launcher extends AppObject {}
