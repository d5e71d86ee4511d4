package com.norteren.app.view;

import com.norteren.app.AppObject;
import com.norteren.app.AttributeSource;
import com.norteren.app.StringValue;

/**
 * Holds a name and an attribute source, with no behaviour of its own.
 */
public class CustomAttribute extends AppObject {

    private StringValue name;
    private AttributeSource value;

}
