/*
 * Declares no members; all behavior is inherited from ChoiceAction.
 */
package com.norteren.app.bitmap;

import com.norteren.app.ChoiceAction;

public class ImageFormat extends ChoiceAction {

}
