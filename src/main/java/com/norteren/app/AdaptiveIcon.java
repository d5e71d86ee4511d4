/*
 * Icon node whose reference comes from its legacy icon, with the first "drawable/" turned into
 * "mipmap/". Both execute and getIntRef resolve that reference to a drawable resource id.
 */
package com.norteren.app;

import com.norteren.ab.easy.ResourceReferenceProvider;
import com.norteren.ab.easy.Scope;

public class AdaptiveIcon extends Drawable implements ResourceReferenceProvider {
    private MipmapSource legacyIcon;
    private DrawableOrColorAttributeSource foreground;
    private DrawableOrColorAttributeSource background;

    @Override
    public String getReference() {
        // For example, @drawable/ic_launcher becomes @mipmap/ic_launcher.
        return legacyIcon.getAttributeValue().replaceFirst("drawable/", "mipmap/");
    }

    @Override
    public Object execute(Scope scope) {
        scope.putResult(easy.getIntRef(getReference(), "drawable"));
        return scope.result();
    }

    public int getIntRef() {
        return easy.getIntRef(getReference(), "drawable");
    }
}
