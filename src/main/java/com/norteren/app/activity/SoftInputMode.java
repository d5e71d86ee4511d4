/*
 * Holds optional state and adjust settings for the soft input mode; as an attribute source its
 * value is always null.
 */
package com.norteren.app.activity;

import com.norteren.app.AppObject;
import com.norteren.app.AttributeSource;
import com.norteren.app.activity.soft_input_mode.Adjust;
import com.norteren.app.activity.soft_input_mode.State;

public class SoftInputMode extends AppObject implements AttributeSource {
    private State state;
    private Adjust adjust;

    @Override
    public String getAttributeValue() {
        return null;
    }
}
