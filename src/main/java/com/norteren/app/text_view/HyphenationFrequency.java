/*
 * A Choice subtype for hyphenation frequency; all behavior comes from Choice.
 */
package com.norteren.app.text_view;

import com.norteren.app.Choice;

public class HyphenationFrequency extends Choice {
}
