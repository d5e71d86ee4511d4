/*
 * An abstract drawable whose resource is generated under "_gen" plus its int id, in mipmap when
 * isMipMap is true and in drawable otherwise. For example, id 5 that is not a mipmap gives
 * "@drawable/_gen5". Execution resolves the reference as a "drawable" and loads the image from the
 * app resources.
 */
package com.norteren.app;

import com.norteren.ab.easy.ResourceReferenceProvider;
import com.norteren.ab.easy.Scope;

public abstract class Drawable extends AppObject implements Action,ResourceReferenceProvider,DrawableAttributeSource,MipmapSource {

    @Override
    public Object execute(Scope scope) {
        int resId = easy.getIntRef(getReference(), "drawable");
        android.graphics.drawable.Drawable image = easy.resources.getDrawable(resId);
        scope.putResult(image);
        return scope.result();
    }

    public boolean isMipMap(){
        // A missing isMipMap counts as false.
        return isMipMap != null && isMipMap.getBoolean();
    }

    public String getResourceName(){
        return "_gen"+getIntId();
    }

    @Override
    public String getReference() {
        return (isMipMap() ? "@mipmap/" : "@drawable/") + getResourceName();
    }

    @Override
    public String getAttributeValue() {
        return getReference();
    }

    @Override
    public int getIntRef() {
        return easy.getIntRef(getReference(), "drawable");
    }

   private BooleanValue isMipMap;
}
