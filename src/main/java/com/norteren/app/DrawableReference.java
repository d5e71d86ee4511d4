/*
 * A resource reference whose type is reported as "drawable".
 */
package com.norteren.app;

public class DrawableReference extends ResourceReference implements DrawableAttributeSource {

    @Override
    public String getType(){
        return "drawable";
    }
}
