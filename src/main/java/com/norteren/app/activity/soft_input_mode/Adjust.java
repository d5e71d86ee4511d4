package com.norteren.app.activity.soft_input_mode;

import com.norteren.app.Choice;

/**
 * Specifies how such activity handles soft keyboard.
 */
public class Adjust extends Choice
{  
}
