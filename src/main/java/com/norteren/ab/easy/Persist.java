/*
 * Exposes a JSON document, stored as persist.json in the app's files directory, to scripts as a
 * Rhino Scriptable. Property reads come from the in-memory JSONObject, and every write or delete
 * rewrites the whole file. The constructor loads the file if it exists; an unreadable or malformed
 * file is logged and replaced by an empty object, so data is never null afterwards. Values written
 * from scripts are converted recursively: nested Scriptable objects become JSONObjects keyed by
 * their ids, and undefined values are skipped. Integer indices map to their decimal string, so
 * index 3 and key "3" share one entry.
 */
package com.norteren.ab.easy;

import android.content.Context;
import android.content.res.Resources;

import com.norteren.ab.IOUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class Persist implements Scriptable {

    /**
     * Never null once the constructor finishes; every accessor reads it directly.
     */
    private JSONObject data = null;
    private final Easy easy;
    private final Context context;
    private final Resources resources;
    private final String packageName;
    private final File dataFile;
    private Scriptable prototype;
    private Scriptable parentScope;
    private static final Object[] emptyArray = new Object[0];

    Persist(Easy easy, Context context) {
        this.easy = easy;
        this.context = context;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        this.dataFile = new File(context.getFilesDir(), "persist.json");
        if (dataFile.isFile()) {
            try {
                String fileContent = IOUtils.readFileToString(dataFile.toString());
                data = new JSONObject(fileContent);
            } catch (Throwable ex) {
                easy.log("Persist error (init): " + ex.toString(), "Persist.java", 1);
            }
        }
        if (data == null) data = new JSONObject();
    }

    /**
     * Serializes the whole object on each call. A failed write is only logged, which leaves memory
     * and disk out of step until the next successful save.
     */
    private void saveDataFile() {
        try {
            IOUtils.writeStringToFile(dataFile.toString(), data.toString());
        } catch (Throwable ex) {
            easy.log("Persist error (saveDataFile): " + ex.toString(), "Persist.java", 1);
        }
    }

    /**
     * Arrays and objects are walked the same way, by ids, so both become JSONObjects. For example,
     * a script array [a, b] is stored as {"0": a, "1": b}.
     */
    private Object convertScriptable(Scriptable so) {
        JSONObject jo = new JSONObject();
        Object[] ids = so.getIds();
        for (int i = 0; i < ids.length; i++) {
            String name = ids[i].toString();
            // Numeric ids are read through the int overload of get, because Rhino keeps indexed
            // elements apart from named properties.
            Object value = ids[i] instanceof Integer ? so.get((Integer) ids[i], so) : so.get(name, so);
            save(jo, name, value);
        }
        return jo;
    }

    private Object convert(Object value) {
        if (value instanceof Scriptable)
            return convertScriptable((Scriptable) value);
        else
            return value;
    }
    private void save(JSONObject jo, String name, Object value) {
        // Undefined values are dropped. Assigning undefined to a new key stores nothing, and an
        // existing key keeps its old value.
        if (value instanceof Undefined)
            return;
        else {
            Object o = convert(value);
            try {
                jo.put(name, o);
            } catch (JSONException ex) {
                // JSONObject.put rejects values such as NaN or infinite numbers; when it does, the
                // entry is skipped and the error is logged.
                easy.log("Persist error (save): " + ex.toString(), "Persist.java", 1);
            }
        }
    }


    @Override
    public String getClassName() {
        return "Persist";
    }

    @Override
    public Object get(String s, Scriptable scriptable) {
        // Stored values come back as their JSON types, so a nested object is returned as a
        // JSONObject, not as a script object. A missing key yields null.
        return data.opt(s);
    }

    @Override
    public Object get(int i, Scriptable scriptable) {
        return get(""+i, scriptable);
    }

    @Override
    public boolean has(String s, Scriptable scriptable) {
        return data.has(s);
    }

    @Override
    public boolean has(int i, Scriptable scriptable) {
        return data.has(""+i);
    }

    @Override
    public void put(String s, Scriptable scriptable, Object o) {
        save(data, s, o);
        // Each assignment triggers a full file write, so setting n properties costs n rewrites.
        saveDataFile();
    }

    @Override
    public void put(int i, Scriptable scriptable, Object o) {
        put(""+i, scriptable, o);
    }

    @Override
    public void delete(String s) {
        data.remove(s);
        saveDataFile();
    }

    @Override
    public void delete(int i) {
        delete(""+i);
    }

    @Override
    public Scriptable getPrototype() {
        return prototype;
    }

    @Override
    public void setPrototype(Scriptable scriptable) {
        prototype = scriptable;
    }

    @Override
    public Scriptable getParentScope() {
        return parentScope;
    }

    @Override
    public void setParentScope(Scriptable scriptable) {
        parentScope = scriptable;
    }

    @Override
    public Object[] getIds() {
        JSONArray arr = data.names();
        // names() returns null for an empty object, so the shared empty array is returned instead.
        if (arr == null) return emptyArray;
        int size = arr.length();
        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
            names[i] = arr.optString(i);
        }
        return names;
    }

    @Override
    public Object getDefaultValue(Class<?> aClass) {
        return null;
    }

    @Override
    public boolean hasInstance(Scriptable scriptable) {
        // Script instanceof checks succeed only for other Persist objects.
        return scriptable instanceof Persist;
    }

}
