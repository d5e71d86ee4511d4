/*
 * A ChoiceAction subtype with no members of its own, used for request methods.
 */
package com.norteren.app.network;

import com.norteren.app.ChoiceAction;

public class RequestMethod  extends ChoiceAction {
}
