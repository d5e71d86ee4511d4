/*
 * Choice node for snackbar durations, with no members of its own.
 */
package com.norteren.app.material.snackbar;

import com.norteren.app.Choice;

public class Duration extends Choice {

}
