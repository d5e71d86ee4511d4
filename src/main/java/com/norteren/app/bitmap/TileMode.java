/*
 * Declares no members; all behavior is inherited from Choice.
 */
package com.norteren.app.bitmap;

import com.norteren.app.Choice;

public class TileMode extends Choice {

}
