package com.norteren.app;

import com.norteren.app.app.Feature;

/**
 * An abstract super-type for resource nodes.
 */
public abstract class Resource
        extends Feature {

    /**
     * The device configuration this resource applies to.
     */
    private ResourceConfiguration configuration;
}
