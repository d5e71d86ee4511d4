/*
 * Keeps named values for scripts in a cache backed by a SharedPreferences file, storing each one
 * as a JSON string of the form {"value": ...}. Reads go through getJava, which parses a saved
 * string once and caches the result. Writes go through set and save, which first turn script
 * arrays and objects into org.json values. The NULL sentinel stands in the cache both for a null
 * value and for a key read while missing. Every preference change, including those made by save
 * itself, drops the cached entry, rereads it and passes the new value to that key's observers.
 */
package com.norteren.ab.easy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.json.JsonParser;

public class Storage implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Context context;
    private Easy easy;
    private String spName;
    private Scriptable parentScope;
    private Scriptable prototype;
    /**
     * Observers per key; the set holds each observer once per key, so a repeated observe call adds
     * nothing.
     */
    private HashMap<String, Set<Observer>> observers = new HashMap<String, Set<Observer>>();
    private static final Object NULL = new Object();
    /**
     * Cache of decoded values. A key mapped to NULL was set to null or found missing, so it is not
     * read from preferences again until a change drops it.
     */
    private HashMap<String, Object> data = new HashMap<>();

    Storage(Context context, String spName, Easy easy) {
        this.context = context;
        this.easy = easy;
        this.spName = spName;

        // Stays registered for the object's whole life, so every write from save comes back
        // through onSharedPreferenceChanged.
        sp().registerOnSharedPreferenceChangeListener(this);

    }

    private SharedPreferences sp() {
        // Looked up on each call rather than held; MODE_MULTI_PROCESS asks the platform to reload
        // the file when another process has changed it.
        return context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
    }

    private org.mozilla.javascript.Scriptable toScriptable(JSONObject jo) throws JSONException {
        Scriptable object = easy.newObject();
        Iterator<String> iter = jo.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = jo.get(key);
            if (value instanceof JSONObject)
                value = toScriptable((JSONObject)value);
            else if (value instanceof JSONArray)
                value = toScriptable((JSONArray)value);
            object.put(key, object, value);
        }
        return object;
    }

    private org.mozilla.javascript.Scriptable toScriptable(JSONArray ja) throws JSONException {
        Scriptable array = easy.newArray();
        int len = ja.length();
        for (int i=0; i<len; i++) {
            Object value = ja.get(i);
            if (value instanceof JSONObject)
                value = toScriptable((JSONObject)value);
            else if (value instanceof JSONArray)
                value = toScriptable((JSONArray)value);
            array.put(i, array, value);
        }
        return array;
    }

    private Object parse(String json) {
        Log.i("Storage", "parsing " + json);
        if (json == null) return null;
        try {
            // The saved text is an object wrapping the value, so a stored number, string or null
            // still parses as a JSON document.
            Scriptable wrapper = (Scriptable)easy.parseJson(json);
            return wrapper.get("value", wrapper);
        }
        catch (JsonParser.ParseException ex) {
            Log.e("Storage", "Cannot parse saved data", ex);
            return null;
        }
    }

    private Object toJsonData(Object obj) throws JSONException {
        Log.i("Storage", "class=" + (obj==null ? "null" : obj.getClass().getName()));
        // Checked before Scriptable because a NativeArray is also a Scriptable and would otherwise
        // come out as an object keyed by index.
        if (obj instanceof NativeArray) {
            NativeArray array = (NativeArray) obj;
            JSONArray ja = new JSONArray();
            final int n = (int) array.getLength();
            for (int i = 0; i < n; i++)
                ja.put(toJsonData(array.get(i)));
            return ja;
        }
        else if (obj instanceof Scriptable) {
            Scriptable object = (Scriptable)obj;
            JSONObject jo = new JSONObject();
            Object[] ids = object.getIds();
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    String key = ids[i].toString();
                    Object value = object.get(key, object);
                    jo.put(key, toJsonData(value));
                }
            }
            return jo;
        }
        return obj;
    }

    private String stringify(Object obj) {
        try {
            JSONObject jo = new JSONObject();
            // The NULL sentinel becomes JSONObject.NULL so the key is still written; for example
            // set("n", null) saves {"value":null}.
            jo.put("value", obj==NULL ? JSONObject.NULL : toJsonData(obj));
            String json = jo.toString();
            Log.i("Storage", "saving json: " + json);
            return json;
        }
        catch (JSONException ex) {
            throw new Error(ex); // shouldn't be thrown
        }
    }


    public Object getJava(String name) {


        Object value;

        if (data.containsKey(name)) {
            value = data.get(name);
            if (value==NULL) value = null;
        }
        else {
            value = parse(sp().getString(name, null));
            // A missing or unparsable entry caches NULL, so later reads of the same key skip the
            // preference file.
            if (value == null) data.put(name, NULL);
            else  data.put(name, value);
        }

        Log.i("Storage", "get " + name + ": " + value);
        return value;
    }

    public Object get(String name) {
        return easy.javaToJS(getJava(name));
    }

    public void set(String name, Object value) {
        Log.i("Storage", "set " + name + ": " + value);
        // Null is stored as the sentinel so the cache can tell a null value apart from an absent
        // key.
        if (value==null) value = NULL;
        data.put(name, value);
        save(name);
    }

    /**
     * A cached NULL also marks a key read while missing, so only a cached value answers here.
     */
    public boolean has(String name) {
        if (data.containsKey(name) && data.get(name) != NULL) return true;
        return sp().contains(name);
    }

    public void delete(String key) {
        data.remove(key);
        sp().edit().remove(key).apply();
    }

    /**
     * Runs over a copy of the keys, as the change listener rereads each saved key into the cache;
     * a key only read while missing (NULL and not in preferences) is not written.
     */
    public void save() {
        for (String key: new HashSet<>(data.keySet()))
            if (data.get(key) != NULL || sp().contains(key)) save(key);
    }

    public void save(String name) {
        Object value = data.get(name);
        // A wrapped Java object is unwrapped first; NativeJavaObject is itself a Scriptable, so
        // toJsonData would otherwise copy its ids instead of the value.
        if (value instanceof NativeJavaObject)
            value = ((NativeJavaObject)value).unwrap();
        sp().edit().putString(name, stringify(value)).apply();
    }


    public void observe(String name, Observer observer) {
        Set<Observer> set = observers.get(name);
        if (set == null) {
            set = new HashSet<>();
            observers.put(name, set);
        }
        set.add(observer);
    }

    public void unobserve(String name, Observer observer) {
        Set<Observer> set = observers.get(name);
        // An emptied set stays in the map.
        if (set != null) set.remove(observer);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Evicting first forces getJava to parse the newly saved string, so observers get the
        // stored form rather than the object passed to set.
        data.remove(key);
        Object value = getJava(key);
        Set<Observer> set = observers.get(key);
        if (set!=null) {
            for (Observer observer: set) observer.objectChanged(value);
        }

    }
}
