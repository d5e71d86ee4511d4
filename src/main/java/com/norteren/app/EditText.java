/*
 * Saves and restores an EditText's text as a one-field JSON object. For example, the text hi is
 * saved as {"text":"hi"} and put back from it.
 */
package com.norteren.app;

import org.json.JSONException;
import org.json.JSONObject;

public class EditText extends TextView {

    @Override
    public String getStateForPersistence(android.view.View view) {
        android.widget.EditText editText = (android.widget.EditText)view;
        JSONObject jo = new JSONObject();
        try {
            jo.put("text", editText.getText().toString());
        } catch (JSONException e) {
            // This should not happen.
        }
        return jo.toString();
    }

    @Override
    public void restoreState(android.view.View view, String state) {
        android.widget.EditText editText = (android.widget.EditText)view;
        try {
            JSONObject jo = new JSONObject(state);
            // A missing "text" key leaves the current text unchanged, and malformed JSON is
            // ignored.
            String text = jo.optString("text", null);
            if(text != null) {
                editText.setText(text);
            }
        } catch (JSONException e) {
            // This should not happen.
        }
    }
}
