/*
 * Exposes Java reflection to JavaScript running in a WebView. Scripts refer to Java objects by
 * string ids, read and write public fields, list members, call methods and construct instances,
 * and every value crosses the bridge as JSON. Objects returned to the script are stored in the
 * objects map under generated "~" ids, and any id missing from the map is treated as a class name.
 * Arguments are decoded by valueToObject, matched against candidate methods or constructors by
 * compareTypes and convertParams, and results are encoded by makeValue. Method calls run on the UI
 * thread while the calling bridge thread waits, and unkept entries expire after a period without
 * access.
 */
package com.norteren.ab;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSReflect {
    /**
     * Written by the UI-thread runnable in invoke and read by the waiting bridge thread
     * afterwards; null means the last call did not throw.
     */
    private Throwable invocationError;
    /**
     * Holds a sentinel object while a call is pending, so a real null return can be told apart
     * from an unfinished call.
     */
    private Object invocationResult;
    /**
     * Maps ids to entries; the constructor seeds "webView", "activity" and "Class" as kept
     * entries, and makeValue adds generated ones.
     */
    private final ConcurrentHashMap<String, Info> objects = new ConcurrentHashMap<>();
    private Throwable lastError;
    private final WebView webView;
    private final Activity activity;
    /**
     * Counter for generated ids; it starts at 1, so the first generated id is "~1:" followed by
     * the class name.
     */
    private int idCount = 1;
    /**
     * Zero when no delayed cleanup is queued, otherwise the time the queued one is due; it is only
     * read and written in runnables posted to the web view.
     */
    private long nextCleanupTime;

    /**
     * Lets type names such as "int" resolve, because Class.forName cannot look up primitive types
     * by name.
     */
    private static final Map<String, Class> primitiveClasses = new HashMap<>();

    public JSReflect(WebView webView) {
        this.webView = webView;
        activity = Utils.toActivity(webView.getContext());
        // Registered as kept so scripts can always start from these fixed ids; expiry and
        // forgetAll skip kept entries.
        createInfo("webView", webView, true);
        createInfo("activity", activity, true);
        createInfo("Class", Class.class, true);
    }

    private static class Info {
        /**
         * Fifteen minutes in milliseconds (15*60*1000 = 900000), used both as the idle lifetime of
         * an entry and as the delay before a cleanup sweep.
         */
        static final long timeout = 15*60*1000;

        Info(String id, Object obj, boolean keep) {
            this.id = id;
            this.object = obj;
            this.keep = keep;
            // Starts the lifetime at creation, so a new entry lives for the full timeout even if
            // it is never read.
            touch();
        }

        String id;
        Object object;
        boolean keep;
        long expireAt;
        /**
         * Called on every lookup through get, so an entry expires only after the timeout passes
         * with no access.
         */
        void touch() {
            expireAt = System.currentTimeMillis() + Info.timeout;
        }
    }

    private void doCleanup() {
        try {
            long time = System.currentTimeMillis();
            // Iterates over a copy of the keys so entries can be removed during the loop; the cast
            // reaches keySet through the AbstractMap type.
            Set<String> keys = new HashSet<>(((AbstractMap) objects).keySet());
            for (String id : keys) {
                Info info = objects.get(id);
                // An entry can disappear between the copy and the lookup, for example through
                // forget, so a null is skipped.
                if (info == null) continue;
                // Example: an entry last touched at time T is removed by a sweep running at T +
                // 900000 or later, unless its keep flag is set.
                if (!info.keep && info.expireAt <= time) {
                    objects.remove(id);
                }
            }
        } catch(Throwable ex) {
            Log.e("JSReflect", "error", ex);
        }
    }
    private void scheduleCleanup() {
        // Runs on the web view's thread, so the check and set of nextCleanupTime happen on one
        // thread and at most one delayed cleanup is queued at a time.
        webView.post(() -> {
            if (nextCleanupTime == 0) {
                nextCleanupTime = System.currentTimeMillis() + Info.timeout;
                webView.postDelayed(() -> {
                    // Cleared before the sweep, so a later putObject can queue the next round.
                    nextCleanupTime = 0;
                    doCleanup();
                }, Info.timeout);
            }
        });
    }

    private void putObject(String id, Info info) {
        objects.put(id, info);
        // Only non-kept entries need expiry, so storing a kept one does not start a cleanup timer.
        if (info != null && !info.keep) scheduleCleanup();
    }

    private Info createInfo(String id,Object obj, boolean keep) {
        Info info = new Info(id, obj, keep);
        putObject(id, info);
        return info;
    }

    private Info createInfo(Object value) {
        // Example: when idCount is 7 and the value is a java.util.ArrayList, the id is
        // "~7:java.util.ArrayList"; get relies on the "~" prefix to recognise generated ids.
        String id = "~" + (idCount++) + ":" + value.getClass().getName();
        Info info = new Info(id, value, false);
        putObject(id, info);
        return info;
    }

    static {
        primitiveClasses.put("int", int.class);
        primitiveClasses.put("long", long.class);
        primitiveClasses.put("short", short.class);
        primitiveClasses.put("byte", byte.class);
        primitiveClasses.put("double", double.class);
        primitiveClasses.put("float", float.class);
        primitiveClasses.put("boolean", boolean.class);
        primitiveClasses.put("char", char.class);
    }

    /**
     * Returns null for a null name or an unknown class instead of throwing; other classes are
     * loaded and initialized through the activity's class loader.
     */
    private Class getClassForName(String name) {
        if (name == null) return null;
        Class cls = primitiveClasses.get(name);
        if (cls != null) return cls;

        try {
            return Class.forName(name,true, activity.getClassLoader());
        } catch (ClassNotFoundException ex) {
            return null;
        }
    }

    private Object get(String id) {
        Info info = objects.get(id);
        if (info == null) {
            // A generated id that is gone, whether expired or forgotten, throws; any other unknown
            // id is looked up as a class name, so "java.lang.String" yields String.class and an
            // unknown class name yields null.
            if (id.startsWith("~")) throw new Error("No object for id=" + id);
            return getClassForName(id);
        }
        // Reading an object extends its lifetime.
        info.touch();
        return info.object;
    }

    /**
     * Setting value to true exempts the entry from expiry and forgetAll; unknown ids are ignored.
     */
    @JavascriptInterface
    public void keep(String id, boolean value) {
        Info info = objects.get(id);
        if (info != null) info.keep = value;
    }

    @JavascriptInterface
    public void doNotKeep(String id) {
        Info info = objects.get(id);
        if (info != null) info.keep = false;
    }

    @JavascriptInterface
    public void forget(String id) {
        // Removal is posted to the web view's thread, so it takes effect some time after this
        // method returns.
        webView.post(() -> objects.remove(id));
    }

    @JavascriptInterface
    public void forgetAll() {
        // Removes every entry whose keep flag is false; kept entries, including the three from the
        // constructor, stay.
        webView.post(() -> {
            ArrayList<String> list = new ArrayList<>(((AbstractMap) objects).keySet());
            for (String id : list) {
                Info info = objects.get(id);
                if (info != null && ! info.keep) objects.remove(id);
            }
        });
    }

    @JavascriptInterface
    public String getClassName(String id) {
        // For an id that names a class, the object is the Class itself, so the result is
        // "java.lang.Class".
        Object obj = get(id);
        if (obj == null) {
            Log.i("JSReflect", "getClassName(id) returns null for id=" + id);
            return null;
        }
        return obj.getClass().getName();
    }

    @JavascriptInterface
    public String getPackageName() {
        return webView.getContext().getPackageName();
    }

    @JavascriptInterface
    public String getField(String id, String name) {
        Object obj = get(id);
        try {
            Object result;
            // A Class stands for static access: getField finds public fields, including inherited
            // ones, and get(null) reads a static one.
            if (obj instanceof Class) {
                result = ((Class)obj).getField(name).get(null);
            } else {
                result = obj.getClass().getField(name).get(obj);
            }
            // makeValue wraps the result, so a primitive or string comes back as {"value":...} and
            // any other object as a new id.
            return makeValue(result).toString();
        } catch(Exception ex) {
            // Reflection failures, including a missing field, reach JavaScript as a thrown Error
            // rather than a JSON error result.
            throw new Error(ex);
        }
    }

    @JavascriptInterface
    public boolean isField(String id,String name) {
        Object obj = get(id);
        if (obj == null) return false;
        // For a Class only public static fields count, matching what getField can read through
        // that id.
        if (obj instanceof Class) {
            try {
                Field field = ((Class)obj).getField(name);
                return Modifier.isStatic(field.getModifiers());
            } catch(NoSuchFieldException ex) {
                return false;
            }
        } else {
            try {
                obj.getClass().getField(name);
                return true;
            } catch(NoSuchFieldException ex) {
                return false;
            }
        }
    }


    @JavascriptInterface
    public void setField(String id, String name, String value) {
        Object obj = get(id);
        try {
            // value is a JSON object in the same form as an invoke argument, {"value":...} or
            // {"id":...}; convertParams is not applied, so Field.set receives the decoded value as
            // it is.
            Object v = valueToObject(new JSONObject(value));
            if (obj instanceof Class<?>) {
                ((Class) obj).getField(name).set(null,v);
            } else {
                obj.getClass().getField(name).set(obj,v);
            }
        } catch(Exception ex) {
            throw new Error(ex);
        }
    }

    @JavascriptInterface
    public String getClassDeclaredFields(String className) {
        JSONObject result = new JSONObject();
        try {
            // Takes a class name, not an object id; getDeclaredFields lists fields of every
            // visibility declared by that class alone, without inherited ones.
            Class cls = getClassForName(className);
            JSONArray ja = new JSONArray();
            Field[] fields = cls.getDeclaredFields();
            for (int i=0;i<fields.length; i++) {
                Field field = fields[i];
                ja.put(i, field.getName());
            }
            result.put("list",ja);
        } catch(Exception ex) {
            try {
                result.put("error", ex.toString());
            } catch(Throwable ex2) {}
        }
        return result.toString();
    }

    @JavascriptInterface
    public boolean isMethod(String id,String name) {
        Object obj = get(id);
        if (obj == null) return false;
        // As in isField, a Class id matches only public static methods, while an instance matches
        // any public method with that name.
        if (obj instanceof Class) {
            Class cls = (Class) obj;
            Method[] methods = cls.getMethods();
            for (Method method : methods) {
                if (method.getName().equals(name)) {
                    if (Modifier.isStatic(method.getModifiers())) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            Class cls = obj.getClass();
            Method[] methods = cls.getMethods();
            for (Method method : methods) {
                if (method.getName().equals(name)) return true;
            }
            return false;
        }
    }

    @JavascriptInterface
    public String getFieldNames(String id) {
        Object obj = get(id);
        try {
            JSONArray ja = new JSONArray();
            if (obj instanceof Class<?>) {
                Class cls = (Class) obj;
                Field[] fields = cls.getFields();
                for (int i=0;i<fields.length; i++) {
                    Field field = fields[i];
                    if (Modifier.isStatic(field.getModifiers())) {
                        // ja.put uses the index from getFields, so the positions of skipped
                        // non-static fields are padded with null in the JSON array.
                        ja.put(i, field.getName());
                    }
                }
            } else {
                Class cls = obj.getClass();
                Field[] fields = cls.getFields();
                for (int i=0;i<fields.length; i++) {
                    ja.put(i, fields[i].getName());
                }
            }
            return ja.toString();
        } catch(Exception ex) {
            throw new Error(ex);
        }
    }

    @JavascriptInterface
    public String getMethodNames(String id) {
        Object obj = get(id);
        try {
            JSONArray ja = new JSONArray();
            if (obj instanceof Class<?>) {
                Class cls = (Class) obj;
                Method[] methods = cls.getMethods();
                for (int i=0;i<methods.length; i++) {
                    Method method = methods[i];
                    if (Modifier.isStatic(method.getModifiers())) {
                        // Same padding as in getFieldNames; an overloaded name appears once per
                        // overload.
                        ja.put(i, method.getName());
                    }
                }
            } else {
                Class cls = obj.getClass();
                Method[] methods = cls.getMethods();
                for (int i=0;i<methods.length; i++) {
                    ja.put(i, methods[i].getName());
                }
            }
            return ja.toString();
        } catch(Exception ex) {
            throw new Error(ex);
        }
    }

    /**
     * Checks whether a value of runtime class c2 can be passed for parameter type c1; reflection
     * unboxes wrappers, so a primitive parameter also accepts its wrapper, e.g. int with Integer.
     */
    private boolean isAssignableFrom(Class c1, Class c2) {
        return c1 == c2 || c1.isAssignableFrom(c2) ||
            (c1 == int.class    && c2 == Integer.class) ||
            (c1 == long.class   && c2 == Long.class) ||
            (c1 == boolean.class && c2 == Boolean.class) ||
            (c1 == byte.class   && c2 == Byte.class) ||
            (c1 == short.class  && c2 == Short.class) ||
            (c1 == float.class  && c2 == Float.class) ||
            (c1 == double.class && c2 == Double.class)
        ;
    }
    /**
     * A null in neededTypes means the script gave no type hint for that argument and matches
     * anything; a hint must equal the parameter type exactly, not a subtype. Callers check that
     * both arrays have the same length first.
     */
    private boolean compareTypes(Class[] actualTypes, Class[] neededTypes) {
        for (int i = 0; i < actualTypes.length; ++i) {
            if (neededTypes[i] != null) {
                if (!actualTypes[i].equals(neededTypes[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns null as soon as any argument cannot be passed, which makes the caller try the next
     * candidate; otherwise returns the converted arguments.
     */
    private Object[] convertParams(Object[] params, Class[] types) {
        Object[] outParams = new Object[params.length];
        for (int i=0;i<params.length; i++) {
            Object value = params[i];
            Class type = types[i];
            if (value == null) {
                // null can go to any reference parameter but never to a primitive one.
                if (type.isPrimitive()) return null;
            } else {
                if (!isAssignableFrom(type,value.getClass())) {
                    // Numbers from JSON arrive as Integer, Long, Double or Float, so they are
                    // converted here: 3 for a float parameter becomes 3.0f, while 2.5 for an int
                    // parameter has no branch and rejects the candidate.
                    if (type == float.class) {
                        if (value instanceof Integer) value = ((Integer) value).floatValue();
                        else if (value instanceof Long) value = ((Long) value).floatValue();
                        else if (value instanceof Double) value = ((Double) value).floatValue();
                        else return null;
                    } else if (type == double.class) {
                        if (value instanceof Integer) value = ((Integer) value).doubleValue();
                        else if (value instanceof Long) value = ((Long) value).doubleValue();
                        else if (value instanceof Float) value = ((Float) value).doubleValue();
                        else return null;
                    } else if (type == long.class) {
                        if (value instanceof Integer) value = ((Integer) value).longValue();
                        else return null;
                    } else if (type == int.class) {
                        // Converting a Long to int keeps only its low 32 bits.
                        if (value instanceof Long) value = ((Long) value).intValue();
                        else return null;
                    } else if (type == byte.class) {
                        if (value instanceof Integer) value = ((Integer) value).byteValue();
                        else return null;
                    } else if (type == char.class) {
                        // A char can come from a one-character string or from an integer code;
                        // "ab" rejects the candidate.
                        if (value instanceof String) {
                            String sv = (String) value;
                            if (sv.length() == 1) value = sv.charAt(0);
                            else return null;
                        } else if (value instanceof Integer) {
                            value = (char) ((Integer) value).intValue();
                        } else return null;
                    } else if (type.isArray() && value instanceof JSONArray) {
                        JSONArray ja = (JSONArray) value;
                        Class ctype = type.getComponentType();
                        int n = ja.length();
                        // Arrays are built only when the element type accepts strings; each
                        // element becomes its string form through optString, so [1,2] gives
                        // {"1","2"}.
                        if (ctype == Object.class || ctype == String.class || ctype == CharSequence.class) {
                            String[] res = new String[n];
                            for (int t=0;t<n;t++) {
                                res[t] = ja.optString(t);
                            }
                            value = res;
                        } else {
                            Log.i("JSReflect", "Cannot convert JSONArray to array of " + ctype.getName());
                            return null;
                        }
                    } else return null;
                }
            }
            outParams[i] = value;
        }
        return outParams;
    }

    private String makeErrorResult(String msg) {
        JSONObject jeo = new JSONObject();
        try {
            jeo.put("error", msg);
        } catch(Throwable th) {}
        return jeo.toString();
    }

    /**
     * Reports the innermost cause, so an exception thrown inside an invoked method appears under
     * its own name rather than as the InvocationTargetException that wraps it.
     */
    private String makeErrorResult(Throwable e) {
        JSONObject jeo = new JSONObject();
        while (e.getCause() != null) e = e.getCause();
        try {
            jeo.put("error", e.toString());
        } catch(Throwable th) {}
        return jeo.toString();
    }

    @JavascriptInterface
    public String invoke(String id, String name, String args) {
        Log.i("JSReflect", "invoke id=" + id + ", name=" + name + ", args=" + args);
        Object obj = get(id);
        try {

            // args is a JSON array of objects, each {"value":...} or {"id":...}, with an optional
            // "type" naming a Java class or primitive to pick between overloads.
            JSONArray ja = new JSONArray(args);
            int na = ja.length();
            Object[] params = new Object[na];
            Class[] types = new Class[na];
            Object[] outParams = null;
            for (int i = 0;i < na;i ++) {
                JSONObject jo = ja.getJSONObject(i);
                String type = jo.optString("type", null);
                // An unknown type name leaves the hint null, so that argument then matches any
                // parameter type.
                if (type != null) types[i] = getClassForName(type);
                params[i] = valueToObject(jo);
            }
            Method theMethod = null;
            if (obj instanceof Class<?>) {
                Class cls = (Class) obj;
                // The first method in getMethods order whose name, arity, type hints and
                // convertible arguments all fit wins; that order is unspecified, so type hints are
                // needed to tell apart overloads that accept the same arguments.
                Method[] methods = cls.getMethods();
                for (int i=0;i<methods.length; i++) {
                    Method method = methods[i];
                    if (Modifier.isStatic(method.getModifiers())) {
                        if (method.getName().equals(name) && method.getParameterTypes().length == params.length) {
                            Class[] actualTypes = method.getParameterTypes();
                            if (compareTypes(actualTypes, types)) {
                                outParams = convertParams(params, actualTypes);
                                if (outParams != null) {
                                    // We got a method
                                    theMethod = method;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Static methods are invoked with a null receiver.
                obj = null;
            } else {
                Class cls = obj.getClass();
                Method[] methods = cls.getMethods();
                for (int i=0;i<methods.length; i++) {
                    Method method = methods[i];
                    if (method.getName().equals(name) && method.getParameterTypes().length == params.length) {
                        Class[] actualTypes = method.getParameterTypes();
                        if (compareTypes(actualTypes,types)) {
                            outParams = convertParams(params, actualTypes);
                            if (outParams != null) {
                                // We got a method
                                theMethod = method;
                                break;
                            }
                        }
                    }
                }
            }
            if (theMethod == null) {
                return makeErrorResult(new NoSuchMethodException(name));
            }
            final Method finalMethod = theMethod;
            final Object finalObj = obj;
            final Object finalParams[] = outParams;
            // A fresh sentinel for this call; the wait loop below ends once the UI runnable
            // replaces it with the result, or with null on failure.
            final Object dummy = new Object();
            invocationResult = dummy;
            invocationError = null;
            // The reflective call runs on the UI thread; if invoke itself runs on the UI thread,
            // runOnUiThread executes the task at once and the loop below never waits.
            activity.runOnUiThread(new Runnable() {@Override public void run() {
                try {
                    invocationResult = finalMethod.invoke(finalObj, finalParams);
                } catch(Throwable ex) {
                    invocationResult = null;
                    invocationError = ex;
                } finally {
                    // notifyAll sits in finally so the waiting thread is woken even when the call
                    // throws.
                    synchronized (JSReflect.this) {
                        JSReflect.this.notifyAll();
                    }
                }
            }});

            synchronized (this) {
                // Loops past spurious wakeups and interrupts until the runnable has stored a
                // result.
                while (invocationResult == dummy) {
                    try {
                        this.wait();
                    } catch (InterruptedException ex) {}
                }
            }
            if (invocationError != null) {
                return makeErrorResult(invocationError);
            }
            // The return value is encoded like a field read; a void method returns null and so
            // yields {"value":null}.
            JSONObject joResult = makeValue(invocationResult);
            return joResult.toString();

        } catch(Exception ex) {
            throw new Error(ex);
        }
    }

    /**
     * Encodes a Java value for JavaScript: null, strings and boxed primitives become
     * {"value":...}, a Class becomes {"id":name}, which get later resolves as a class name, and
     * anything else becomes {"id":...} for a newly stored entry.
     */
    private JSONObject makeValue(Object value) {
        try {
            JSONObject jo = new JSONObject();
            if (value == null) jo.put("value",JSONObject.NULL);
            else if (value instanceof Class) {
                jo.put("id",((Class)value).getName());
            } else {
                Class cls = value.getClass();
                if (cls == String.class) jo.put("value", value);
                else if (cls == Integer.class) jo.put("value", ((Integer)value).intValue());
                else if (cls == Long.class)    jo.put("value", ((Long)value).longValue());
                else if (cls == Short.class)   jo.put("value", ((Short)value).shortValue());
                else if (cls == Character.class) jo.put("value", ((Character)value).charValue());
                else if (cls == Byte.class)   jo.put("value", ((Byte)value).byteValue());
                else if (cls == Double.class) jo.put("value", ((Double)value).doubleValue());
                else if (cls == Float.class) jo.put("value", ((Float)value).floatValue());
                else if (cls == Boolean.class) jo.put("value", ((Boolean)value).booleanValue());
                else {
                    // Each call stores a new entry, so returning the same object twice gives two
                    // different ids.
                    Info info = createInfo(value);
                    jo.put("id", info.id);
                }
            }
            return jo;
        } catch(JSONException ex) {
            throw new Error(ex);
        }
    }

    /**
     * Decodes an argument: an "id" is resolved through get, otherwise the raw JSON "value" is
     * returned, with JSON null turned into Java null.
     */
    private Object valueToObject(JSONObject jo) {
        try {
            if (jo.has("id")) {
                String id = jo.getString("id");
                return get(id);
            } else {
                Object value = jo.get("value");
                if (value == JSONObject.NULL) return null;
                // A double that a float represents within 1E-6 is passed as a Float, e.g. 0.5
                // becomes 0.5f and 0.1 becomes 0.1f; convertParams turns a Float back into a
                // double when a double parameter needs it.
                if (value instanceof Double) {
                    double dv = (Double) value;
                    float fv = (float)dv;
                    double diff = dv - fv;
                    try {
                        if (Math.abs(diff) < 1E-6) value = fv;
                    } catch (Throwable ex) {} // Do nothing here
                }
                return value;
            }
        } catch(JSONException ex) {
            throw new Error(ex);
        }
    }


    /**
     * Works like invoke but for public constructors of a named class; it runs on the calling
     * thread and reports every failure as {"error":...} while also storing it for getLastError.
     */
    @JavascriptInterface
    public String newInstance(String className, String jsonParams) {
        try {
            Log.i("JSReflect", "newInstance class=" + className + ", params=" + jsonParams);
            // Unlike the id passed to invoke, className here is always a class name and never an
            // object id.
            Class cls = getClassForName(className);
            if (cls == null) return makeErrorResult("Class not found: " + className);
            JSONArray ja = new JSONArray(jsonParams);
            int n = ja.length();
            Object[] params = new Object[n];
            Object[] outParams = null;
            Class[] types = new Class[n];
            for (int i=0; i<n; i++) {
                JSONObject p = ja.getJSONObject(i);
                String type = p.optString("type", null);
                if (type != null) types[i] = getClassForName(type);
                params[i] = valueToObject(p);
            }
            Constructor[] cts = cls.getConstructors();
            Constructor constr = null;
            for (int i=0; i<cts.length;i++) {
                Constructor ct = cts[i];
                Class[] actualTypes = ct.getParameterTypes();
                // Candidates are filtered by arity, type hints and convertible arguments, and the
                // first match in getConstructors order wins.
                if (actualTypes.length == params.length) {
                    if (compareTypes(actualTypes, types)) {
                        outParams = convertParams(params, actualTypes);
                        if (outParams != null) {
                            constr = ct;
                            break;
                        }
                    }
                }
            }
            if (constr == null) {
                return makeErrorResult("No constructor found for given parameters, class=" + className);
            }
            Object obj = constr.newInstance(outParams);
            // The new object is stored under a generated id, so the script receives
            // {"id":"~n:className"}.
            JSONObject joResult = makeValue(obj);
            Log.i("JSReflect", "newInstance result=" + joResult.toString());
            return joResult.toString();
       } catch(Throwable ex) {
            Log.i("JSReflect", "newInstance error=" + ex.toString());
            lastError = ex;
            return makeErrorResult(ex);
        }
    }

    @JavascriptInterface
    public String getLastError() {
        // Returns the text of the last failure stored by newInstance, the only method that sets
        // it, or null if there was none.
        return lastError == null ? null : lastError.toString();
    }
}
