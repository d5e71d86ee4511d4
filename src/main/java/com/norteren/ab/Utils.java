/*
 * Converts Android Bundles and Intents to and from JSON, finds the Activity behind a Context, and
 * collects the views of one class from a view tree. intentToJson and jsonToIntent form a pair.
 * intentToJson writes extras through bundleToJSONObject. jsonToIntent rebuilds them through
 * jsonObjectToBundle, where an optional "extras_types" object can turn a string back into a Uri.
 * Every method is static and keeps no shared state.
 */
package com.norteren.ab;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
	/**
	 * Unwraps nested ContextWrappers through getBaseContext until it reaches an Activity. Returns
	 * null when the chain ends at a context that is neither an Activity nor a wrapper, such as an
	 * application context.
	 */
	public static Activity toActivity(Context ctx) {
		Activity act = null;
		// The Activity test must come first because Activity is itself a ContextWrapper; without
		// it the loop would unwrap past the Activity it is looking for.
		while (! (ctx instanceof Activity) && ctx instanceof ContextWrapper) {
			ctx = ((ContextWrapper)ctx).getBaseContext();
		}
		if (ctx instanceof Activity) {
			act = (Activity) ctx;
		}
		return act;
	}
	
	/**
	 * Walks the tree depth-first and tests each parent before its children, so matches are
	 * appended in layout order with the root first. The caller owns the list and it is never
	 * cleared, so repeated calls accumulate.
	 */
	public static void findViews(View rootView, Class cl, List<View> result) {
		if (cl.isInstance(rootView)) {
			result.add(rootView);
		}
		if (rootView instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)rootView;
			int n = vg.getChildCount();
			for (int i=0; i<n; i++) {
				View v = vg.getChildAt(i);
				findViews(v, cl, result);
			}
		}
	}
	
	
	/**
	 * Copies plain scalars and CharSequences as they are, converts nested Bundles recursively, and
	 * turns String[] and int[] into JSON arrays. Values of any other type, including null, are
	 * left out. Any exception makes the whole result null instead of propagating.
	 */
	public static JSONObject toJSON(Bundle b) {
		try {
			JSONObject jo = new JSONObject();
			for (String key : b.keySet()) {
				Object value = b.get(key);
				if (value instanceof CharSequence ||
					value instanceof Integer ||
					value instanceof Boolean ||
					value instanceof Float ||
					value instanceof Double ||
					value instanceof Byte ||
					value instanceof Character ||
					value instanceof Short)
				{
					jo.put(key, value);
				} else if (value instanceof Bundle) {
					jo.put(key, toJSON((Bundle)value));
				} else if (value instanceof String[]) {
					String[] arr = (String[]) value;
					JSONArray ja = new JSONArray();
					for (int i=0; i<arr.length; i++) {
						ja.put(i, arr[i]);
					}
					jo.put(key, ja);
				} else if  (value instanceof int[]) {
					int[] arr = (int[]) value;
					JSONArray ja = new JSONArray();
					for (int i=0; i<arr.length; i++) {
						ja.put(i, arr[i]);
					}
					jo.put(key, ja);
				}
			}
			return jo;
		} catch (Throwable e) {
			return null;
		}
	}
	
	/**
	 * types maps a key to a type name, and "Uri" is the only name accepted; any other name throws
	 * an Error, not a JSONException. Keys without a type are mapped by the Java class of the
	 * parsed value. Nested objects recurse with no types, so type hints apply only at the top
	 * level.
	 */
	public static Bundle jsonObjectToBundle(JSONObject obj, JSONObject types) throws JSONException {
		Bundle b = new Bundle();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object o = obj.get(key);
			if (types != null && types.has(key)) {
				String type = types.getString(key);
				if ("Uri".equals(type)) {
					b.putParcelable(key, Uri.parse(o.toString())); // o should be instance of String
				} else {
					throw new Error("Unknown type: " + type + " for key " + key);
				}
			} else {
				// JSONObject.NULL becomes a null String, so the key still exists in the Bundle,
				// mirroring how bundleToJSONObject writes null values.
				if (o == JSONObject.NULL) {
					b.putString(key, null);
				} else if (o instanceof String) {
					b.putString(key, (String)o);
				} else if (o instanceof Integer) {
					b.putInt(key, (Integer)o);
				} else if (o instanceof Long) {    
					b.putLong(key, (Long)o);
				} else if (o instanceof Float) {
					b.putFloat(key, (Float)o);
				} else if (o instanceof Double) {
					b.putDouble(key, (Double)o);
				} else if (o instanceof Boolean) {
					b.putBoolean(key, (Boolean)o);
				} else if (o instanceof JSONArray) {
					// convert to Java array
					JSONArray ja = (JSONArray) o;
					int n = ja.length();
					String[] arr = new String[n];
					for (int i=0; i<n; i++) {
						// Elements are coerced to text, so [1, true] becomes the String array
						// {"1", "true"}; every JSON array comes back as a String[], whatever it
						// held.
						arr[i] = ja.getString(i);
					}
					b.putStringArray(key, arr);
				} else if (o instanceof JSONObject) {
					// convert to Bundle
					b.putBundle(key, jsonObjectToBundle((JSONObject)o, null));
				} else {
					Log.w("jsonObjectToBundle", "Cannot convert value of type "
											+ o.getClass().getName());
				}
			}
		}
		return b;
	}
	
	/**
	 * Parses the text and converts it with no type hints; malformed JSON throws JSONException.
	 */
	public static Bundle jsonToBundle(String json) throws JSONException {
		
		JSONObject obj = new JSONObject(json);
		return jsonObjectToBundle(obj, null);
	}
	
	/**
	 * Returns null for a null Bundle. Null values become JSONObject.NULL. Numbers and booleans are
	 * stored as they are, String[] becomes an array, and anything else is stored as its toString()
	 * text, so a Uri extra turns into a plain string. A JSONException, for example from a NaN or
	 * infinite Double, is rethrown as an Error.
	 */
	public static JSONObject bundleToJSONObject(Bundle b) {
		if (b == null) return null;
		try {
			JSONObject obj = new JSONObject();
			Iterator<String> keys = b.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				Object o = b.get(key);
				if (o == null) {
					obj.put(key, JSONObject.NULL);				
				} else if (o instanceof Integer) {
					obj.put(key, o); 
				} else if (o instanceof Long) {
					obj.put(key, o); 
				} else if (o instanceof Boolean) {
					obj.put(key, o);
				} else if (o instanceof Double) {
					obj.put(key, o);
				} else if (o instanceof Float) {
					obj.put(key, o);
				} else if (o instanceof String[]) {
					JSONArray ar = new JSONArray();
					String[] sar = (String[]) o;
					for (int i=0; i<sar.length; i++) {
						ar.put(i, sar[i]);
					}
					obj.put(key, ar);
				} else {
					obj.put(key, o.toString());
				}
			}
			return obj;
		} catch (JSONException e) {
			throw new Error(e);
		}
	}

	/**
	 * Categories are written as an array and the component's class as "className", as
	 * jsonToIntent reads them.
	 */
	public static String intentToJson(Intent intent) {
		// A null intent gives a null result, not the text "null".
		if (intent == null) return null;
        try {
            JSONObject jo = new JSONObject();
            
            // org.json drops a key whose value is null, so an intent without an action has no
            // "action" key, which jsonToIntent treats as absent.
            jo.put("action", intent.getAction());

            // categories
            Set<String> cats = intent.getCategories();
            if (cats != null) {
                JSONArray jc = new JSONArray();
                for (String cat : cats) {
                    jc.put(cat);
                }
                jo.put("categories", jc);
            }
			
			// component
			ComponentName cn = intent.getComponent();
			if (cn != null) {
				JSONObject jcomp = new JSONObject();
				jcomp.put("package", cn.getPackageName());
				jcomp.put("className", cn.getClassName());
				jo.put("component", jcomp);
			}

            // data URI
            Uri uri = intent.getData();
            if (uri != null) {
                jo.put("data", uri.toString());
            }
            
            // flags
            jo.put("flags", intent.getFlags());
            
            // package
            String pack = intent.getPackage();
            if (pack != null) {
                jo.put("package", pack);
            }
            
            // type
            String type = intent.getType();
            if (type != null) {
                jo.put("type", type);
            }
            
            // extras
            Bundle b = intent.getExtras();
            if (b != null) {
                // No "extras_types" object is written, so a Uri extra reads back as a String
                // unless the caller adds that map to the JSON.
                jo.put("extras", bundleToJSONObject(b));
            }
            
            return jo.toString();
        } catch (JSONException ex) {
            throw new Error(ex);
        }
	}
	
	/**
	 * Rebuilds an Intent from the keys intentToJson writes; every key is optional. Inside
	 * "component", both "package" and "className" are required, or getString throws JSONException.
	 */
	public static Intent jsonToIntent(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		Intent intent = new Intent();
		
		// action
        String action = obj.optString("action", null);
        if (action != null) {
            intent.setAction(action);
        }
		
		// categories
            JSONArray cats = obj.optJSONArray("categories");
            if (cats != null) {
                int n = cats.length();
                for (int i=0; i<n; i++) {
                    String cat = cats.getString(i);
                    if (cat != null) {
                        intent.addCategory(cat);
                    }
                }
            }
		// package
			String packName = obj.optString("package", null);
			if (packName != null) {
				intent.setPackage(packName);
			}
			
		// component
			JSONObject component = obj.optJSONObject("component");
			if (component != null) {
				String pack = component.getString("package");
				String cls = component.getString("className");
				intent.setComponent(new ComponentName(pack, cls));
			}

		// data & type
		String data = obj.optString("data", null);
		String type = obj.optString("type", null);
		if (data != null && type != null) {
			intent.setDataAndType(Uri.parse(data), type);
		} else {
			if (data != null) {
				intent.setData(Uri.parse(data));
			}
			if (type != null) {
				intent.setType(type);
			}
		}
		
		// flags
		int flags = obj.optInt("flags", 0);
		if (flags != 0) {
			intent.setFlags(flags);
		}
		
		// package
		String pack = obj.optString("package", null);
		if (pack != null) {
			intent.setPackage(pack);
		}
		
		// extras
		JSONObject extras = obj.optJSONObject("extras");
		if (extras != null) {
		    // Optional map from an extras key to a type name; any name other than "Uri" makes
		    // jsonObjectToBundle throw an Error.
		    JSONObject extrasTypes = obj.optJSONObject("extras_types"); // extras types
            Bundle b = jsonObjectToBundle(extras, extrasTypes);
			intent.putExtras(b);
		}
		
		return intent;
	}
	
}
