/*
 * A view-group node for a relative layout, adding no members.
 */
package com.norteren.app;

public class RelativeLayout
        extends ViewGroup {
}
