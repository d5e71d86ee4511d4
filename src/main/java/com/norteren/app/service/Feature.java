/*
 * Empty subclass of AppObject that adds no fields or behavior of its own.
 */
package com.norteren.app.service;

import com.norteren.app.AppObject;

public class Feature extends AppObject {
}
