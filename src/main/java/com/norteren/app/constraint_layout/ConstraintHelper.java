/*
 * Abstract View base holding a list of referenced views for helpers.
 */
package com.norteren.app.constraint_layout;

import com.norteren.app.List;
import com.norteren.app.View;

public abstract class ConstraintHelper extends View
{
    private List referencedViews;
}
