package com.norteren.app;

/**
 * A resource reference resolved with type "string".
 */
public class StringReference extends ResourceReference 
        implements StringAttributeSource {
    public String getType() {
        return "string";
    }
}
