/*
 * Supplies the platform's transparent color resource reference as a color attribute value.
 */
package com.norteren.app.color;

import com.norteren.app.AppObject;
import com.norteren.app.ColorAttributeSource;

public class Transparent extends AppObject implements ColorAttributeSource
{
    @Override
    public String getAttributeValue()
    {
        return "@android:color/transparent";
    }
}
