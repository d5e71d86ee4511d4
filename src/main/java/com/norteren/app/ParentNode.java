package com.norteren.app;

/**
 * An abstract super-type for nodes which contain sub-nodes.
 */
public abstract class ParentNode extends CommonNode {
}
