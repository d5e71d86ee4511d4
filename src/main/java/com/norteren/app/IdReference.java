/*
 * Resource reference whose getType reports the "id" type.
 */
package com.norteren.app;

public class IdReference extends ResourceReference {
    public String getType() {
        return "id";
    }
}
