/*
 * List node kind that adds nothing to List; ViewGroup visits its items.
 */
package com.norteren.app;

public class ViewList extends List {

}
