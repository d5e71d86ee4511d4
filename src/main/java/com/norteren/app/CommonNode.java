/*
 * Builds a tree of nodes from JSON and gives the nodes shared helpers for evaluating values.
 * fromJSON reads the "_type" key, resolves it to a class in this package, creates it and calls
 * init. init checks "_id_" and copies every other key into the same-named declared field by
 * reflection, building nested JSON objects into child nodes and linking them to a ParentNode.
 * setup then stores the Easy runtime. The eval helpers read easy, so they need setup to have run:
 * they run a value first if it is an Action, then convert the scope result to a boolean, number,
 * string, color, bitmap, drawable, view or fragment.
 */
package com.norteren.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.IntColorSource;
import com.norteren.ab.easy.ResourceReferenceProvider;
import com.norteren.ab.easy.Scope;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.UniqueTag;

public abstract class CommonNode {
    /**
     * JSON key that names the node's class; initJavaFields skips it because no field receives it.
     */
    public final static String KEY_TYPE = "_type";
    /**
     * Any non-null data given to init must hold this key with a positive integer.
     */
    public final static String KEY_ID = "_id_";
    private static final String packageName = AppObject.class.getPackage().getName();

    /**
     * Maps short type names to value class names before the class is looked up, so "Float"
     * resolves to DoubleValue.
     */
    private static final HashMap<String, String> typeTranslation = new HashMap<String, String>();
    public Easy easy;

    static {
        typeTranslation.put("String", "StringValue");
        typeTranslation.put("Integer", "IntegerValue");
        typeTranslation.put("Boolean", "BooleanValue");
        typeTranslation.put("Float", "DoubleValue");
    }

    /**
     * Stays zero until init runs with data; after that it is always positive.
     */
    private int _id_;

    /**
     * Set by the parent's initField when this node is built from a JSON object nested in that
     * parent.
     */
    private ParentNode _parent_;

    /**
     * Walks up the superclass chain so that private fields declared in any ancestor are found; the
     * search ends at Object, whose superclass is null, and then returns null.
     */
    private Field getField(Class cls, String name) {
        try {
            return cls.getDeclaredField(name);
        } catch (NoSuchFieldException nsfe) {
            Class superclass = cls.getSuperclass();
            if (superclass != null)
                return getField(superclass, name);
            return null;
        }
    }

    /**
     * Holds only the fields that initField actually assigned, keyed by name, so getField(String)
     * throws for a field that was absent from the JSON.
     */
    private HashMap<String, Field> _fields_ = new HashMap<String, Field>();

    public Field getField(String name) {
        Field f = _fields_.get(name);
        if (f == null)
            throw new AppError("No field '" + name + "' in " + getClass().getName());
        return f;
    }

    public Collection<Field> getFields() { return _fields_.values(); }

    public int getNodeId() {
        return _id_;
    }

    public int getIntId() {
        return _id_;
    }

    public void setParent(ParentNode parent) { _parent_ = parent; }

    public ParentNode getParent() { return _parent_; }

    public interface Visitor {
        void visitNode(CommonNode node);
    }

    public void visit(Visitor visitor) { visitor.visitNode(this); }

    /**
     * The class is always looked up in this package, e.g. "String" becomes
     * "com.norteren.app.StringValue".
     */
    public static Class typeToClass(String type) throws ClassNotFoundException {
        String translated = typeTranslation.get(type);
        if (translated != null)
            type = translated;
        // Translation comes before name conversion: "Float" gives com.norteren.app.DoubleValue,
        // and "MyPack.Foo" gives com.norteren.app.my_pack.Foo.
        String clsName = CommonNode.class.getPackage().getName() + "." + convertToJavaName(type);
        return Class.forName(clsName);
    }

    public static CommonNode fromJSON(JSONObject jo) {
        // Passing null as the default makes a missing key come back as null rather than as a
        // string.
        String type = jo.optString(KEY_TYPE, null);
        if (type == null)
            throw new Error("No type in " + jo.toString());
        try {
            Class cls = typeToClass(type);
            // This check makes the cast inside instantiate hold, so a class outside the CommonNode
            // hierarchy is rejected here instead of failing later.
            if (!CommonNode.class.isAssignableFrom(cls))
                throw new Error("The class is not an instance of CommonNode: " + cls.getName() + ", type=" + type);
            return instantiate(cls, jo);
        } catch (ClassNotFoundException notFound) {
            throw new Error("Class not found for type=" + type);
        }
  }

    /**
     * The class needs an accessible no-argument constructor; the reflection exceptions are
     * rethrown wrapped in Error.
     */
    public static CommonNode instantiate(Class<? extends CommonNode> cls, JSONObject value) {
        try {
            CommonNode obj = cls.newInstance();
            // init runs before setup, so easy is still unset while the fields are being filled.
            obj.init(value);
            return obj;
        } catch (IllegalAccessException iae) {
            throw new Error(iae);
        } catch (InstantiationException ie) {
            throw new Error(ie);
        }
    }

    public void init(JSONObject data) {
        if (data != null) {
            if (!data.has(KEY_ID))
                throw new Error("No " + KEY_ID + " field, data:\n" + data);
            // The -1 default covers a value that is not a number; together with the test below it
            // rejects zero, negative and unparsable ids.
            int id = data.optInt(KEY_ID, -1);
            if (id <= 0)
                throw new Error("Invalid " + KEY_ID + "=" + id + ", data:\n" + data);
            _id_ = id;
            // The "_id_" key is processed again in this call: it matches the private _id_ field
            // through the superclass walk, so _id_ also appears in _fields_.
            initJavaFields(data);
        }
        // With null data the id stays zero, and postInit then reports it through easy, which must
        // already be set at that point.
        postInit();
    }

    public void initField(Field field, Object value) {
        // Nested JSON objects are built recursively into nodes, and they get this node as parent
        // only when this node is a ParentNode; any other value, such as a string, number or
        // JSONArray, is stored as it is.
        if (value instanceof JSONObject) {
            value = CommonNode.fromJSON((JSONObject) value);
            if ((this instanceof ParentNode) && (value instanceof CommonNode))
                ((CommonNode) value).setParent((ParentNode) this);
        }
        try {
            // Needed because the fields are usually private and declared in subclasses.
            field.setAccessible(true);
            // A value whose type does not fit the field makes Field.set throw
            // IllegalArgumentException, which is not caught here.
            field.set(this, value);
            // The field is recorded only after the assignment has succeeded.
            _fields_.put(field.getName(), field);
        } catch (IllegalAccessException ile) {
            Class cls = getClass();
            throw new Error("Cannot set field '" + field.getName() + "' in " + cls.getName() + " with a value of type "
                    + (value == null ? "null" : value.getClass().getName()) + ": " + ile.getMessage());
        }
    }

    public void initJavaFields(JSONObject data) {
        Iterator<String> iter = data.keys();
        while (iter.hasNext()) {
            String name = iter.next();
            if (KEY_TYPE.equals(name))
                continue;
            Field field = getField(getClass(), name);
            if (field == null) {
                // The default hook throws, so the continue matters only for a subclass that
                // overrides fieldNotFound to tolerate unknown keys.
                fieldNotFound(data, name);
                continue;
            }

            Object value = data.opt(name);
            initField(field, value);
        }
    }

    /**
     * Overriding this lets a subclass accept JSON keys that have no matching field.
     */
    protected void fieldNotFound(JSONObject data, String name) {
        throw new Error("No field for name '" + name + "' in " + getClass().getName());
    }

    // Turns camel-case package segments into lower case separated by underscores, keeping the class name.
    public static String convertToJavaName(String type) {
        int index = type.lastIndexOf(".");
        // A type with no dot, or with a dot only at index 0, is returned unchanged, for example
        // "StringValue".
        if (index <= 0)
            return type;
        String pack = type.substring(0, index);
        String name = type.substring(index + 1);
        StringBuilder sb = new StringBuilder();
        int n = pack.length();
        for (int i = 0; i < n; i++) {
            char ch = pack.charAt(i);
            if (Character.isUpperCase(ch)) {
                // An upper-case letter gets an underscore only inside a segment: "A.BcDe.X"
                // becomes "a.bc_de.X", and the last segment "X" keeps its case.
                if (i != 0 && pack.charAt(i - 1) != '.')
                    sb.append("_");
                sb.append(Character.toLowerCase(ch));
            } else
                sb.append(ch);
        }
        pack = sb.toString();
        return pack + "." + name;
    }

    public void postInit() {
        // Reaches easy only when the id is not positive.
        if (_id_ <= 0)
            easy.report(new Error("Invalid id: " + _id_ + ", class=" + getClass().getName()));
    }

    public void setup(Easy easy) {
        this.easy = easy;
    }

    public boolean alwaysSetup() { return false; }

    public AppError newError(String msg) {
        return new AppError(msg);
    }

    public AppError newError(Throwable ex) {
        return new AppError(ex);
    }

    /**
     * Treats Rhino's Undefined and NOT_FOUND as undefined; Java null still counts as defined.
     */
    public static boolean isDefined(Object value) {
        if (value instanceof Undefined)
            return false;
        if (value == UniqueTag.NOT_FOUND)
            return false;
        return true;
    }

    /**
     * Covers both Java null and Rhino's NULL_VALUE marker.
     */
    public static boolean isNull(Object value) {
        if (value == null)
            return true;
        if (value == UniqueTag.NULL_VALUE)
            return true;
        return false;
    }

    public Object executeIfAction(Object obj, Scope scope) {
        return executeIfAction(obj, scope, true);
    }

    /**
     * The value is read back from the scope's result, not from the return value of execute; a
     * NativeJavaObject result is unwrapped and written back into the scope. A value that is not an
     * Action, including null, is returned unchanged.
     */
    public Object executeIfAction(Object obj, Scope scope, boolean unwrapResult) {
        if (obj instanceof Action) {
            easy.execute((Action) obj, scope);
            Object result = scope.result();
            if (unwrapResult && result instanceof NativeJavaObject) {
                scope.putResult(((NativeJavaObject) result).unwrap());
            }
            return scope.result();
        } else {
            return obj;
        }
    }

    public <T> T evalToType(Object obj, Class<T> type, Scope scope) {
        Object o = executeIfAction(obj, scope);
        if (o == null)
            return null;
        // A value of an unrelated type yields null, just as a null value does.
        if (type.isAssignableFrom(o.getClass()))
            return (T) o;
        else
            return null;
    }

    public <T> T evalToTypeOrThrow(Object obj, Class<T> type, Scope scope) {
        Object o = executeIfAction(obj, scope);
        // Null counts as a wrong type here, so the return value is never null.
        if (o == null || !type.isAssignableFrom(o.getClass()))
            throw new AppError("Wrong value type: expected " + type.getName() + ", got " + typeOf(o));
        return (T) o;
    }

    /**
     * Only Boolean, BooleanValue, True and False are recognised; null, strings such as "true" and
     * numbers all give defValue.
     */
    public Boolean evalToBoolean(Object obj, Boolean defValue, Scope scope) {
        Object o = executeIfAction(obj, scope);
        if (o instanceof Boolean) {
            return (Boolean) o;
        } else if (o instanceof BooleanValue) {
            return ((BooleanValue) o).getBoolean();
        } else if (o instanceof True) {
            return Boolean.TRUE;
        } else if (o instanceof False) {
            return Boolean.FALSE;
        }
        return defValue;
    }

    public Integer evalToInteger(Object obj, Integer defValue, Scope scope) {
        Object o = executeIfAction(obj, scope);
        if (o instanceof Number) {
            // intValue truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
            return Integer.valueOf(((Number) o).intValue());
        } else if (o instanceof IntegerValue) {
            return Integer.valueOf(((IntegerValue) o).getInt());
        }
        return defValue;
    }

    public Long evalToLong(Object obj, Long defValue, Scope scope) {
        Object o = executeIfAction(obj, scope);
        if (o instanceof Number) {
            return Long.valueOf(((Number) o).longValue());
        } else if (o instanceof IntegerValue) {
            return Long.valueOf(((IntegerValue) o).getInt());
        }
        return defValue;
    }

    public Double evalToDouble(Object obj, Double defValue, Scope scope) {
        Object o = executeIfAction(obj, scope);
        // Number is checked first, so IntegerValue and DoubleValue apply only to wrapped values.
        if (o instanceof Number) {
            return Double.valueOf(((Number) o).doubleValue());
        } else if (o instanceof IntegerValue) {
            return Double.valueOf(((IntegerValue) o).getInt());
        } else if (o instanceof DoubleValue) {
            return Double.valueOf(((DoubleValue) o).getDouble());
        }
        return defValue;
    }

    public String evalToString(Object obj, String defValue, Scope scope) {
        Object o = executeIfAction(obj, scope);
        // Any non-null value goes through toString, so a Double 3.0 becomes "3.0".
        if (o != null)
            return o.toString();
        else
            return defValue;
    }

    public Integer evalToIntColor(Object obj, Integer defValue, Scope scope) {
        Object theColor = executeIfAction(obj, scope);
        int intColor;
        if (theColor instanceof Number) {
            intColor = ((Number) theColor).intValue();
        } else if (theColor instanceof IntColorSource) {
            IntColorSource colorProvider = (IntColorSource) theColor;
            // The color source receives the scope, so its color can depend on scope values.
            intColor = colorProvider.getIntColor(scope);
        } else if (defValue != null)
            intColor = defValue;
        else
            return null;
        return intColor;
    }

    public String evalToResourceReference(Object obj, String defValue, Scope scope) {
        // A provider is read before anything is executed, so a provider that is also an Action is
        // never run.
        if (obj instanceof ResourceReferenceProvider) {
            return ((ResourceReferenceProvider) obj).getReference();
        } else {
            obj = executeIfAction(obj, scope);
            if (obj instanceof ResourceReferenceProvider) {
                return ((ResourceReferenceProvider) obj).getReference();
            } else if (obj instanceof String) {
                return obj.toString();
            } else {
                Log.i("AppObject", "evalToResourceReference, obj type is " + (obj != null ? obj.getClass().getName() : "null"));
            }
        }
        return null;
    }


    /**
     * A resource name is looked up in drawable, then mipmap, then color, with 0 meaning not found;
     * a numeric id is decoded with BitmapFactory, which yields null when the resource cannot be
     * decoded, so that case also gives null.
     */
    public Bitmap evalToBitmap(Object obj, Scope scope) {
        obj = executeIfAction(obj, scope);
        if (obj instanceof ResourceReferenceProvider) {
            obj = ((ResourceReferenceProvider) obj).getReference();
        }
        if (obj instanceof String) {
            int intRef = easy.getIntRef(obj.toString(), "drawable");
            if (intRef == 0)
                intRef = easy.getIntRef(obj.toString(), "mipmap");
            if (intRef == 0)
                intRef = easy.getIntRef(obj.toString(), "color");
            if (intRef == 0)
                return null;
            obj = intRef;
        }

        if (obj instanceof Integer) {
            obj = BitmapFactory.decodeResource(easy.resources, ((Integer) obj).intValue());
        }
        return (obj instanceof Bitmap) ? (Bitmap) obj : null;
    }

    public android.graphics.drawable.Drawable evalToDrawable(Object obj, Scope scope) {

        obj = executeIfAction(obj, scope);
        if (obj instanceof android.graphics.drawable.Drawable)
            return (android.graphics.drawable.Drawable) obj;
        else if (obj instanceof ResourceReference) {
            String ref = ((ResourceReference) obj).getReference();
            int id = easy.getIntRef(ref, "drawable");
            if (id > 0)
                return easy.resources.getDrawable(id);
            else throw new AppError("Resource not found: " + ref);
        } else if (obj instanceof ResourceReferenceProvider) {
            String ref = ((ResourceReferenceProvider) obj).getReference();
            int id = easy.getIntRef(ref, "drawable");
            if (id > 0)
                return easy.resources.getDrawable(id);
            else throw new AppError("Resource not found: " + ref);
        } else if (obj instanceof Integer) {
            int id = (Integer) obj;
            // Zero and negative ids are rejected before Resources is asked for them.
            if (id > 0) {
                return easy.resources.getDrawable(id);
            } else throw new AppError("Resource not found: " + id);
        } else if (obj instanceof Bitmap) {
            return new android.graphics.drawable.BitmapDrawable(easy.resources, (Bitmap) obj);
        } else if (obj instanceof byte[]) {
            byte[] bytes = (byte[]) obj;
            // decodeByteArray gives null for undecodable bytes, and then no drawable is returned.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap == null ? null : new android.graphics.drawable.BitmapDrawable(easy.resources, bitmap);
        }

        return null;

    }

    public android.view.View evalToView(Object obj, Scope scope) {
        Object ref = executeIfAction(obj, scope);
        if (ref == null)
            return null;
        if (ref instanceof android.view.View)
            return (android.view.View) ref;
        // A provider is turned into its reference first; a number is then used directly as the
        // view id, and anything else is converted with toString and looked up as an "id" resource.
        if (ref instanceof ResourceReferenceProvider) {
            ref = ((ResourceReferenceProvider) ref).getReference();
        }
        int intRef;
        if (ref instanceof Number)
            intRef = ((Number) ref).intValue();
        else
            intRef = easy.getIntRef(ref.toString(), "id");
        // Uses easy.activity, so the lookup needs an activity context; findViewById gives null
        // when no view has that id.
        return easy.activity.findViewById(intRef);
    }


    public androidx.fragment.app.Fragment evalToFragment(Object obj, Scope scope) {
        Object value = executeIfAction(obj, scope);
        if (value == null)
            return null;
        if (value instanceof androidx.fragment.app.Fragment) {
            return (androidx.fragment.app.Fragment) value;
        }
        // A Class value is instantiated through its no-argument constructor, so each call returns
        // a new fragment.
        if (value instanceof Class) {
            if (androidx.fragment.app.Fragment.class.isAssignableFrom((Class) value)) {
                try {
                    return (androidx.fragment.app.Fragment) ((Class) value).newInstance();
                } catch (InstantiationException | IllegalAccessException | ClassCastException e) {
                    throw new AppError(e);
                }
            } else
                throw new AppError("Expected a subclass of Fragment, got " + ((Class) value).getName());
        }
        Log.i("CommonNode", "evalToFragment returns null for value " + typeOf(value));
        return null;
    }

    public void ensureInActivity() {
        if (easy.activity == null) {
            throw new AppError("Must be executed in an activity context.");
        }
    }

    public Scope makeNewScope() {
        return new Scope(easy);
    }

    public Scope makeNewScope(Scope parent) {
        return new Scope(easy, parent);
    }

    public String getTraceText() { return easy.getRealClassName(this); }

    /**
     * The entry label stays on easy's stack while the action runs, and the pop in finally keeps
     * the stack balanced when the action throws. When the action is null, the caller's scope must
     * be non-null because its result is cleared and then returned.
     */
    public Object executeBoxed(Object entry, Action action, Scope scope) {
        if (action != null) {
            easy.getStack().push(null, null, entry);
            try {
                if (scope == null)
                    scope = makeNewScope();
                easy.execute(action, scope);
            } finally {
                easy.getStack().pop();
            }
        } else
            scope.putResult(null);
        return scope.result();
    }

    /**
     * Declared as an inner class, so each error records the node that created it through
     * CommonNode.this.
     */
    public class AppError extends Error {
        private Object obj;
        private String detail, field;

        public AppError(String msg) {
            super(msg);
            this.obj = CommonNode.this;
            this.detail = msg;
        }

        public AppError(String msg, String field) {
            super(msg);
            this.obj = CommonNode.this;
            this.field = field;
            this.detail = msg;
        }

        public AppError(Throwable ex) {
            super(ex);
            this.obj = CommonNode.this;
            // detail is null when the cause has no message.
            this.detail = ex.getMessage();
        }

        public AppError(Throwable ex, String field) {
            super(ex);
            this.obj = CommonNode.this;
            this.field = field;
            this.detail = ex.getMessage();
        }

        public Object getObject() {
            return obj;
        }

        public String getField() {
            return field;
        }

        public String getDetail() {
            return detail;
        }
    }

    public static String typeOf(Object obj) {
        if (obj == null)
            return "null";
        return obj.getClass().getName();
    }

}
