/*
 * Converts an Intent or a Bundle into a JSONObject. intentToJSONObject copies the intent's action,
 * data, flags, package, type and extras. bundleToJSONObject walks each key and passes every value
 * through translateObject, which recurses into nested Bundles and turns Bitmaps into PNG data
 * URIs. Any other value goes to JSONObject.put unchanged.
 */
package com.norteren.ab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JSIntent {

    public static JSONObject intentToJSONObject( Intent intent) {

        try {
            JSONObject jo = new JSONObject();

            jo.put("action", intent.getAction());
            // Data and extras are written as JSONObject.NULL so their keys are always present. By
            // contrast, put with a plain null removes the key, so a missing action, package or
            // type is simply absent.
            jo.put("data", intent.getData() == null ? JSONObject.NULL : intent.getData().toString());
            jo.put("flags", intent.getFlags());
            jo.put("package", intent.getPackage());
            jo.put("type", intent.getType());
            Bundle extras = intent.getExtras();
            jo.put("extras", extras == null ? JSONObject.NULL : bundleToJSONObject(extras));
            return jo;
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown as an unchecked Error, which keeps
            // callers free of try blocks.
            throw new Error(e); // should never happen
        }
    }

    public static JSONObject bundleToJSONObject( Bundle b) {
        // A null bundle maps to null, so nested null values pass through translateObject
        // unchanged.
        if (b == null) return null;
        try {
            JSONObject jo = new JSONObject();
            for (String name : b.keySet()) {
                Object obj = b.get(name);
                // Translating before the put turns nested Bundles into nested JSONObjects and
                // Bitmaps into strings.
                obj = translateObject(obj);
                jo.put(name, obj);
            }
            return jo;
        } catch (JSONException e) {
            throw new Error(e); // should never happen
        }
    }

    public static Object translateObject( Object obj) {
        if (obj instanceof Bitmap) {
            return translateBitmap((Bitmap) obj);
        } else if (obj instanceof Bundle) {
            return bundleToJSONObject((Bundle) obj);
        } else
            return obj;
    }

    public static Object translateBitmap( Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality argument of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] imgBytes = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT inserts line breaks into the encoded output.
        String encoded = Base64.encodeToString(imgBytes, Base64.DEFAULT);
        return "data:image/png;base64," + encoded;
    }

}
