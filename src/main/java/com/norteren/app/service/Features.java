/*
 * Empty subclass of List that adds no members of its own.
 */
package com.norteren.app.service;

import com.norteren.app.List;

public class Features extends List {
}
