/*
 * Supplies the theme attribute reference for the single-choice list indicator and resolves it
 * through easy.getIntRef as an "attr" reference.
 */
package com.norteren.app.checked_text_view;

import com.norteren.app.CommonNode;
import com.norteren.app.DrawableAttributeSource;

public class SingleChoiceIndicator extends CommonNode implements DrawableAttributeSource
{
    @Override
    public String getAttributeValue()
    {
        return "?android:attr/listChoiceIndicatorSingle";
    }

    @Override
    public int getIntRef()
    {
        return easy.getIntRef(getAttributeValue(), "attr");
    }
}
