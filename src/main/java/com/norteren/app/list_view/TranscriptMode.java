/*
 * A Choice subtype that adds no fields or methods of its own.
 */
package com.norteren.app.list_view;

import com.norteren.app.Choice;

public class TranscriptMode extends Choice {

}
