/*
 * Bootstraps a Rhino JavaScript runtime for one Android component (an activity, broadcast
 * receiver, app widget receiver or service) and hosts the app description that drives it. Each
 * setupFor* method records the component, context and intent, runs dsCheck, then initCommon to
 * enter a Rhino context and publish helper objects as script globals, then initApp to parse the
 * description asset into an App node tree indexed by id. After that it sets up the app and the
 * feature node named after the component's class, and finally runs code queued in afterSetup. The
 * thread that runs setup is stored as mainThread and gets this object as its uncaught exception
 * handler, and mainHandler posts work to the context's main looper. The remaining methods convert
 * values between Java and JS, find nodes, inflate views and menus, and send messages, errors and
 * exceptions to the Console as JSON when it is active.
 */
package com.norteren.ab.easy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.norteren.ab.AssetAccess;
import com.norteren.ab.Check;
import com.norteren.ab.Console;
import com.norteren.ab.IOUtils;
import com.norteren.ab.TheApplication;
import com.norteren.app.Action;
import com.norteren.app.Activity;
import com.norteren.app.App;
import com.norteren.app.AppWidget;
import com.norteren.app.CommonNode;
import com.norteren.app.Dialog;
import com.norteren.app.Feedback;
import com.norteren.app.MenuResource;
import com.norteren.app.Receiver;
import com.norteren.app.Service;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptStackElement;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.json.JsonParser;

/**
 * Implements the uncaught exception handler so that each setupFor* method can install this object
 * on the calling thread; the handler that was there before is kept in oldExceptionHandler.
 */
public class Easy implements Thread.UncaughtExceptionHandler {
    public final int androidSdk = Build.VERSION.SDK_INT;
    public EasyActivity activity;
    public Activity easyActivity;
    public Intent intent;
    public EasyReceiver receiver;
    public AppWidgetReceiver widget;
    public Receiver easyReceiver;
    public AppWidget easyWidget;
    public Service easyService;
    /**
     * The script scope that addJavaObject, evaluate, call(Function) and newArray work on; it stays
     * null until initCommon creates it, so none of those can be used before setup reaches that
     * step.
     */
    public Scope global;
    public EasyConsole console;
    public App app;
    public TheApplication appContext;
    public Dialog dialog;
    public Events events;
    public Context context;
    public Resources resources;
    public AssetAccess assets;
    public Files files;
    public Permissions permissions;
    public Storage storage;
    public Views views;
    public EasyViewModel viewModel;
    public android.app.Service service;
    /**
     * Static, so one map is shared by every Easy instance in the process and published to scripts
     * as "sharedData"; being a ConcurrentHashMap, it rejects null keys and null values.
     */
    public static final Map<String, Object> sharedData = new ConcurrentHashMap<>();
    public boolean isDebugMode;
    public Thread mainThread;
    /**
     * Filled by makeNodeMap from a visit over the whole app tree and keyed by node id; findNode
     * reads it.
     */
    public final Map<Integer, CommonNode> nodeMap = new HashMap<>();
    /**
     * Used by jsToJava(Object, String): primitive type names map to their boxed classes, for
     * example "int" to Integer, and any name not listed gives null.
     */
    private static HashMap<String, Class<?>> typeToClass = new HashMap<>();
    static {
        typeToClass.put("char", Character.class);
        typeToClass.put("int", Integer.class);
        typeToClass.put("long", Long.class);
        typeToClass.put("float", Float.class);
        typeToClass.put("double", Double.class);
        typeToClass.put("boolean", Boolean.class);
        typeToClass.put("short", Short.class);
        typeToClass.put("byte", Byte.class);
        typeToClass.put("String", String.class);
    }
    public static final String CM_MESSAGE = "message";
    public static final String CM_PACKAGE = "package";
    public static final String CM_SOURCE = "source";
    public static final String CM_LINE_NUMBER = "line";
    public static final String ACTION_EVENT_BROADCAST = "ab.event";
    /**
     * Argument list for runOnMainThread, which calls script functions with no arguments.
     */
    private static final Object[] emptyObjectArray = new Object[0];
    /**
     * Created in initCommon on the context's main looper; runLater and every executeOnMainThread
     * variant except the String one post through it, so they need setup to have passed that point.
     */
    private Handler mainHandler;
    public final static String APP_EASY_PATH = "_system_/app.easy";
    public final static String ASSETS_FOLDER = ".assets";
    public String consoleName;
    public Thread.UncaughtExceptionHandler oldExceptionHandler;
    /**
     * Code queued by runAfterSetup(Runnable) while setup is still running; it becomes null once
     * runAfterSetup() has run the queue.
     */
    ArrayList<Runnable> afterSetup = new ArrayList<>();

    /**
     * Runs the queued code in the order it was added. The count is read before the loop, so only
     * entries present at that moment run.
     */
    private void runAfterSetup() {
        int n = afterSetup.size();
        for (int i = 0; i < n; i++) {
            afterSetup.get(i).run();
        }
        // Nulling the list marks setup as finished: later runAfterSetup(Runnable) calls, from
        // nodes set up lazily (a fragment's), run their code at once.
        this.afterSetup = null;
    }

    /**
     * Returns the Rhino context entered on the calling thread; on a thread where no context was
     * entered this is null, and every helper below that calls cx() depends on it.
     */
    public TheContext cx() {
        return (TheContext) TheContext.getCurrentContext();
    }

    public ExecutionStack getStack() {
        return cx().getStack();
    }

    public Scope getGlobal() {
        return (this.global);
    }

    public void dispatchEvent(String name, String data) {
        Log.i("Easy", "dispatchEvent name=" + name + ", data=" + data);
        if (data == null) {
            Log.i("Easy", "dispatching event without parameters: " + name);
            events.dispatchEvent(name);
        } else {
            try {
                JSONArray ja = new JSONArray(data);
                int n = ja.length();
                Object[] array = new Object[n];
                for (int i = 0; i < n; i++)
                    array[i] = ja.get(i);
                Log.i("Easy", "dispatching event " + name + " with array length=" + array.length);
                events.onEvent(name, array);
            } catch (JSONException ex) {
                Log.e("Easy", "error parsing data: " + data, ex);
                log("Invalid array data for event: " + name, "dispatchEvent", 0);
            }
        }
    }

    /**
     * Runs the code through the activity's UI thread, so it needs an activity set up by
     * setupForActivity; "WebView" is the source name that errors from this code carry.
     */
    public void executeOnMainThread(final String code) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                evaluate(code, "WebView");
            }
        });

    }

    /**
     * Debug mode turns on when a specific debug class can be loaded; this method never sets it
     * back to false.
     */
    private void getDebugMode() {
        try {
            Class.forName("com.norteren.ab.debug.DebugStart");
            this.isDebugMode = true;
        } catch (ClassNotFoundException _e) {
        }
    }

    /**
     * Debug mode follows the "debugMode" string in the application meta-data, on only for exactly
     * "yes"; when the app has no meta-data bundle the lookup throws a NullPointerException, which
     * is caught and logged.
     */
    private void getDebugModeFromManifest() {
        try {
            ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            this.isDebugMode = "yes".equals(ai.metaData.getString("debugMode"));
        } catch (PackageManager.NameNotFoundException _e) {
            Log.i("Easy", "No debugMode in app meta-data");
        } catch (NullPointerException _e2) {
            Log.i("Easy", "No app meta-data ");
        }
    }

    public EasyActivity getActivity() {
        return (this.activity);
    }

    public Activity getEasyActivity() {
        return (this.easyActivity);
    }

    /**
     * Returns the same activity as getActivity, typed as the platform Activity class.
     */
    public android.app.Activity getActivity1() {
        return (this.activity);
    }

    public void startActivityForResult(Intent intent, int code) {
        this.activity.startActivityForResult(intent, code);
    }

    /**
     * XORs data in place with the key, going back to the key's start when it runs out: with a
     * 16-byte key, data bytes 16 to 19 use key bytes 0 to 3. Applying it twice with the same key
     * gives back the input.
     */
    private void scramble(byte[] data, byte [] scram) {
        int pos = 0;
        for (int i = 0; i < data.length; i++) {
            data[i] ^= scram[pos];
            pos++;
            if (pos >= scram.length) pos = 0;
        }
    }

    /**
     * Checks by opening the path through the context's AssetManager directly rather than through
     * the AssetAccess object, and closes the stream at once; any IOException means the asset is
     * not there.
     */
    private boolean isRealAsset(String path) {
        try {
            context.getAssets().open(path).close();
        }
        catch(IOException ex) {
            return false;
        }
        return true;
    }


    /**
     * Ids that are zero or less, and ids already present, are reported to the console, but the
     * node is still put, so a later node with a duplicate id replaces the earlier one. If the
     * visit throws, the error is only logged and the map keeps the nodes added up to that point.
     */
    private void makeNodeMap() {
        nodeMap.clear();
        try {
            app.visit(new CommonNode.Visitor() {
                public void visitNode(CommonNode node) {
                    int id = node.getNodeId();
                    if (id <= 0) {
                        report(new Error("Invalid node id=" + id + " for node with type " + node.getClass().getName()));
                    } else if (nodeMap.containsKey(id)) {
                        report(new Error("Duplicate id=" + id + " for node with type " + node.getClass().getName()));
                    }
                    nodeMap.put(id, node);
                }
            });
        } catch (Throwable ex) {
            Log.e("Easy", "makeNodeMap", ex);
        }
        Log.i("Easy", "app nodes: " + nodeMap.size());
    }

    /**
     * Base64-decodes the text, builds a 16-byte key from the MD5 digest of the package name's
     * bytes, XORs the data with it, and turns the bytes back into a String. The result therefore
     * depends on the package name, and both byte conversions use the platform's default charset.
     */
    private String descramble(String sdata) {
        byte[] data = Base64.decode(sdata, Base64.DEFAULT);
        String rawPass = context.getPackageName();
        byte [] scram;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(rawPass.getBytes());
            scram = md.digest();
        }
        catch (Exception ex) {
            // MessageDigest throws when the algorithm is not available; that is turned into an
            // Error so that setup stops.
            throw new Error(ex);
        }
        scramble(data, scram);
        return new String(data);
    }

    /**
     * Needs assets and context, so it runs only after initCommon. Text that begins with '{' is
     * taken as plain JSON, and anything else goes through descramble first. Read and parse
     * failures become Errors, which end setup.
     */
    private void initApp() {
        this.app = new App();
        JSONObject obj;
        String json;
        try {
            InputStream is = assets.open(context, APP_EASY_PATH);
            String sdata = IOUtils.readInputStreamToString(is);
            json = sdata.startsWith("{") ? sdata : descramble(sdata);
        } catch(IOException ex) {
            throw new Error(ex);
        }

        try {
            obj = new JSONObject(json);
        }
        catch (JSONException ex) {
            throw new Error(ex);
        }

        // The tree has to be built by app.init before makeNodeMap can visit it.
        this.app.init(obj);
        makeNodeMap();
        Log.i("Easy", "Initialization finished");
    }

    /**
     * Wraps the Java object for scripts with the global scope as its parent and stores it as a
     * global property, replacing any earlier value with the same name.
     */
    public void addJavaObject(String name, Object obj) {
        Object wrapped = TheContext.javaToJS(obj, global.toScriptable());
        ScriptableObject.putProperty(global.toScriptable(), name, wrapped);
    }

    /**
     * Queues code until setup completes; afterward the list is null and the code runs at once.
     */
    public void runAfterSetup(Runnable code) {
        if (afterSetup == null) code.run();
        else afterSetup.add(code);
    }

    /**
     * Runs on the thread that will be treated as the main thread. It loads the assets
     * implementation by class name, enters a Rhino context, then builds the helpers and publishes
     * them as globals. global has to exist before the first addJavaObject call, and most helpers
     * are published under their own names, with this object published as both "easy" and "engine".
     */
    private void initCommon() {
        try {
            // The implementation class is loaded by reflection; if it is missing or cannot be
            // built, the Error stops setup before any scripting is available.
            assets = (AssetAccess) Class.forName("com.norteren.ab.Assets").newInstance();
        }
        catch (Exception ex) {
            throw new Error(ex);
        }
        mainThread = Thread.currentThread();
        // Rhino allows the global ContextFactory to be initialized only once per process, so it is
        // installed only when a different factory is current; later setups in the same process
        // reuse it.
        if (!(ContextFactory.getGlobal() instanceof CxFactory))
            ContextFactory.initGlobal(new CxFactory());
        // Binds a context to the current thread; cx() and everything built on it work only on
        // threads where this has been done.
        TheContext.enter();
        TheContext.cx().init();
        mainHandler = new Handler(context.getMainLooper());
        appContext = (TheApplication) context.getApplicationContext();
        resources = context.getResources();
        permissions = new Permissions(this);
        files = new Files(context, assets);
        storage = new Storage(context, "easy.storage", this);
        console = new EasyConsole(this);
        events = new Events(this);
        global = new Scope(this);
        addJavaObject("easy", this);
        addJavaObject("console", console);
        addJavaObject("events", events);
        addJavaObject("sharedData", sharedData);
        addJavaObject("storage", storage);
        addJavaObject("files", files);
        addJavaObject("context", context);
        addJavaObject("appContext", context.getApplicationContext());
        addJavaObject("assets", assets);
        addJavaObject("resources", context.getResources());
        addJavaObject("engine", this);
        addJavaObject("Timeout", new Timeout(this));
        // Set after the globals exist, so compile warnings and errors from scripts evaluated later
        // go to the console as "warning" and "compile" entries.
        cx().setErrorReporter(new TheErrorReporter());

        try {
            // Makes the app's generated R class visible to scripts as R, by evaluating "var R =
            // <package name>.R;". A failure here is only logged, so setup goes on without it.
            evaluate("var R = " + context.getPackageName() + ".R;");
        } catch (Throwable ex) {
            Log.e("Easy", "error setting R", ex);
        }
    }

    /**
     * Check.check(context) decides whether setup goes on. On false, an activity is finished and
     * the calling setupFor* method returns before initCommon, so global, app and the helpers stay
     * null.
     */
    private boolean dsCheck() {
        getDebugMode();
        boolean result = Check.check(context);
        if (!result && activity != null) activity.finish();
        return result;
    }

    /**
     * The order matters: the exception handler is installed first, then the component fields are
     * set, the check runs, then initCommon, the activity-only globals, initApp, app setup, and
     * finally the activity's own node is set up before the activity's doInitActivity.
     */
    public void setupForActivity(EasyActivity activity) {
        Log.i("Easy", "Constructor for activity " + activity.getClass().getSimpleName());
        // Keeps the thread's existing handler and installs this one, so crashes during and after
        // setup reach uncaughtException.
        oldExceptionHandler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler(this);
        try {
            consoleName = activity.getClass().getSimpleName();
            this.activity = activity;
            this.context = activity;
            this.intent = activity.getIntent();
            if (!dsCheck()) return;
            // The view model comes from the activity's ViewModelProvider and is published to
            // scripts as "viewModel".
            this.viewModel = new ViewModelProvider(activity).get(EasyViewModel.class);
            initCommon();
            addJavaObject("activity", activity);
            addJavaObject("viewModel", viewModel);
            views = new Views(this, activity);
            addJavaObject("views", views);
            initApp();
            this.app.setup(this);
            String name = activity.getClass().getSimpleName();
            // The activity node is looked up by the activity class's simple name; if no node has
            // that name, setup stops with an Error.
            this.easyActivity = app.findFeature(name, Activity.class);
            if (this.easyActivity == null)
                throw new Error("Activity node not found for name=" + name);
            this.easyActivity.setup(this);
            activity.doInitActivity();
        } catch (Throwable ex) {
            Log.e("Easy", "error", ex);
            report(ex);
            throw ex;
        }
        runAfterSetup();
    }

    /**
     * Follows the same steps as setupForActivity, without the view model and views, and publishes
     * the receiver and the intent it got.
     */
    public void setupForReceiver(EasyReceiver receiver, Context context, Intent intent) {
        Log.i("Easy", "setupForReceiver " + receiver.getClass().getSimpleName());
        oldExceptionHandler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler(this);
        consoleName = receiver.getClass().getSimpleName();
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
        if (!dsCheck()) return;
        initCommon();
        addJavaObject("receiver", receiver);
        addJavaObject("receiverIntent", intent);
        initApp();
        this.app.setup(this);
        String name = receiver.getClass().getSimpleName();
        this.easyReceiver = app.findFeature(name, Receiver.class);
        // The receiver node is found by the receiver's simple class name and set up directly.
        this.easyReceiver.setup(this);
        runAfterSetup();
    }

    /**
     * Follows the same steps for a service, which has no intent; the matching service node is
     * published to scripts as "easyService" before it is set up.
     */
    public void setupForService(android.app.Service service) {
        Log.i("Easy", "setupForService " + service.getClass().getSimpleName());
        oldExceptionHandler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler(this);
        consoleName = service.getClass().getSimpleName();
        this.service = service;
        this.context = service;
        if (!dsCheck()) return;
        initCommon();
        addJavaObject("service", service);
        initApp();
        this.app.setup(this);
        String name = service.getClass().getSimpleName();
        this.easyService = app.findFeature(name, Service.class);
        addJavaObject("easyService", easyService);
        this.easyService.setup(this);
        runAfterSetup();
    }

    /**
     * Follows the same steps for an app widget receiver and publishes it as "widget" together with
     * its intent as "widgetIntent".
     */
    public void setupForWidget(AppWidgetReceiver receiver, Context context, Intent intent) {
        Log.i("Easy", "Constructor for appWidgetReceiver " + receiver.getClass().getSimpleName());
        oldExceptionHandler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler(this);
        consoleName = receiver.getClass().getSimpleName();
        this.widget = receiver;
        this.context = context;
        this.intent = intent;
        if (!dsCheck()) return;
        initCommon();
        addJavaObject("widget", receiver);
        addJavaObject("widgetIntent", intent);
        initApp();
        this.app.setup(this);
        String name = receiver.getClass().getSimpleName();
        this.easyWidget = app.findFeature(name, AppWidget.class);
        this.easyWidget.setup(this);
        runAfterSetup();
    }

    /**
     * Stands in for null parameter arrays in both call methods.
     */
    private Object[] emptyParams = new Object[0];

    public Scriptable newObject() {
        return global.newObject();
    }

    public Scriptable newObject(Scriptable scope) {
        return cx().newObject(scope);
    }

    public Scriptable newArray() {
        return global.newArray();
    }

    /**
     * Copies the elements to indexes 0 to n-1 of a new JS array as they are, without wrapping
     * them; null data gives an empty array.
     */
    public <T> Scriptable newArray(T[] data) {
        Scriptable array = global.newArray();
        if (data != null)
            for (int i = 0; i < data.length; i++) {
                array.put(i, array, data[i]);
            }
        return array;
    }

    /**
     * Looks up the property by name and calls it with obj as both scope and this. A missing
     * property gives Rhino's NOT_FOUND marker, and any value that is not a Function, that marker
     * included, makes the cast throw ClassCastException. Wrapped Java results are unwrapped before
     * they are returned.
     */
    public Object call(Scriptable obj, String name, Object[] params) {
        Function f = (Function) obj.get(name, obj);
        Object[] args = params == null ? emptyParams : params;
        Object result = f.call(cx(), obj, obj, args);
        if (result instanceof NativeJavaObject) result = ((NativeJavaObject) result).unwrap();
        return result;
    }

    /**
     * Calls the function with the global scope as both scope and this; null params are passed as
     * an empty array.
     */
    public Object call(Function f, Object[] params) {
        Object[] args = params == null ? emptyParams : params;
        Object result = f.call(cx(), global.toScriptable(), global.toScriptable(), args);
        if (result instanceof NativeJavaObject) result = ((NativeJavaObject) result).unwrap();
        return result;
    }

    /**
     * A null action runs nothing and returns the scope's current result.
     */
    public Object execute(Action action, Scope scope) {
        if (action == null) return scope.result();
        return cx().getStack().executeAction(action, scope);
    }

    public Object evaluate(String code) {
        return evaluate(code, "<evaluate>");
    }

    /**
     * Evaluates the code in the global scope with line numbers starting at 1; src is the source
     * name that Rhino errors and stack frames show.
     */
    public Object evaluate(String code, String src) {
        return cx().evaluateString(global.toScriptable(), code, src, 1, null);
    }

    public int getIntRef(String name, String type) {
        if (name == null) throw new Error("name is null for Easy.getIntRef()");

        // A device skips a leading '@' in "@type/name"; this host does not.
        if (name.startsWith("@")) name = name.substring(1);
        // Resources.getIdentifier returns 0 when no resource has that name and type, and callers
        // here treat 0 as not found.
        return resources.getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Features of the current activity's node are searched before the app-wide ones, so an
     * activity-level feature hides an app-level one with the same name.
     */
    public CommonNode findFeature(String name) {
        CommonNode feature = null;
        if (easyActivity != null) {
            feature = easyActivity.findFeature(name);
        }

        if (feature == null)
            feature = app.findFeature(name);

        return feature;
    }

    public <T> T findFeature(String name, Class<T> cls) {
        T feature = null;
        if (easyActivity != null) feature = easyActivity.findFeature(name, cls);

        if (feature == null)
            feature = app.findFeature(name, cls);

        return feature;
    }

    /**
     * Returns null for an id that makeNodeMap did not record.
     */
    public CommonNode findNode(int id) {
        return nodeMap.get(id);
    }

    /**
     * Parses JSON text into Rhino values that belong to the global scope; malformed text throws
     * ParseException.
     */
    public Object parseJson(String json) throws JsonParser.ParseException {
        return new JsonParser(cx(), global.toScriptable()).parseValue(json);
    }

    /**
     * Stringifies without a replacer and without indentation.
     */
    public String stringifyJson(Object obj) {
        return (String)NativeJSON.stringify(cx(), global.toScriptable(), obj, null, null);
    }

    /**
     * Any failure during the conversion, including a missing context, returns defValue.
     */
    public boolean toBoolean(Object value, boolean defValue) {
        try {
            cx();
            return TheContext.toBoolean(value);
        }
        catch (Throwable ex) { return defValue; }
    }

    /**
     * Rounds half up through Math.round: 2.5 gives 3, -2.5 gives -2, and NaN gives 0.
     */
    public int toInt(Object value) {
        cx();
        double v = TheContext.toNumber(value);
        return (int)Math.round(v);
    }

    /**
     * Falls back to defValue only when the conversion throws; a value that converts to NaN still
     * gives 0, not defValue.
     */
    public int toInt(Object value, int defValue) {
        double v;
        try {
            v = TheContext.toNumber(value);
        }
        catch (Throwable ex) { return defValue; }
        return (int)Math.round(v);
    }

    public double toDouble(Object value) {
        return TheContext.toNumber(value);
    }

    /**
     * Falls back to defValue only when the conversion throws; a NaN result is returned as it is.
     */
    public double toDouble(Object value, double defValue) {
        try {
            return TheContext.toNumber(value);
        }
        catch (Throwable ex) { return defValue; }
    }

    public String toString(Object value) {
        return TheContext.toString(value);
    }

    public String toString(Object value, String defValue) {
        try {
            return TheContext.toString(value);
        }
        catch (Throwable ex) { return defValue; }
    }

    public Scriptable toObject(Object value) {
        return TheContext.toObject(value, getGlobal().toScriptable());
    }

    public Object javaToJS(Object value) {
        return TheContext.javaToJS(value, getGlobal().toScriptable());
    }

    public Object jsToJava(Object value, Class<?> desiredType) {
        return TheContext.jsToJava(value, desiredType);
    }

    /**
     * The type name goes through typeToClass first, so only the names listed there resolve to a
     * class and any other name passes a null class on.
     */
    public Object jsToJava(Object value, String desiredType) {
        Class<?> cls = typeToClass(desiredType);
        return jsToJava(value, cls);
    }

    public Class<?> typeToClass(String type) {
        if (type == null)
            return null;
        return typeToClass.get(type);
    }

    /**
     * The class of an own component named by its simple name: "<package>.<name>" when the app has
     * that class, else the runtime's own component of that name (EasyService, EasyReceiver, ...),
     * which the app's manifest registers under its own class name.
     */
    public String ownComponentClass(String name) {
        String cn = context.getPackageName() + "." + name;
        try {
            // Class.forName loads and initializes the class when it exists: with package "x.y" and
            // name "EasyService" the result is "x.y.EasyService" if the app defines that class.
            Class.forName(cn);
            return cn;
        } catch (ClassNotFoundException ex) {
            return Easy.class.getPackage().getName() + "." + name;
        }
    }

    /**
     * Always posts, even when called on the main thread, so the callback runs after the current
     * message has finished.
     */
    public void runLater(Runnable callback) {
        mainHandler.post(callback);
    }

    /**
     * Events are shut down at once, while the "detach" console event is posted to the main thread,
     * and anything it throws is ignored.
     */
    public void shutDown() {
        this.events.shutdown();
        runLater(new Runnable() {
            public void run() {
                try {
                    sendEventToConsole("detach");
                } catch (Throwable _e) {
                }

            }
        });
    }

    public void runOnMainThread(final Function function) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The function runs with its parent scope as scope, a null this, and no arguments.
                function.call(cx(), function.getParentScope(), null, emptyObjectArray);
            }
        });
    }

    /**
     * Runs the code inline when called on the main thread; from any other thread it is posted to
     * the main looper.
     */
    public void executeOnMainThread(Runnable runnable) {
        if (Thread.currentThread() == mainThread)
            runnable.run();
        else
            mainHandler.post(runnable);
    }
    /**
     * With later set to true the code is always posted, even when called on the main thread.
     */
    public void executeOnMainThread(Runnable runnable, boolean later) {
        if (!later && Thread.currentThread() == mainThread)
            runnable.run();
        else
            mainHandler.post(runnable);
    }

    /**
     * Always posts, and the delay is in milliseconds.
     */
    public void executeOnMainThread(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Returns true when the action ran inline on the main thread with the given scope. From
     * another thread it is posted and false is returned, and the posted run gets a new Scope built
     * from the given one rather than the scope itself.
     */
    public boolean executeOnMainThread(final Action action, final Scope scope) {
        if (Thread.currentThread() == mainThread) {
            execute(action, scope);
            return true;
        }
        else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Scope newScope = new Scope(Easy.this, scope);
                    execute(action, newScope);
                }
            });
            return false;
        }
    }

    /**
     * The same as the two-argument form, except that later set to true forces the posted path and
     * the false result.
     */
    public boolean executeOnMainThread(final Action action, final Scope scope, boolean later) {
        if (!later && Thread.currentThread() == mainThread) {
            execute(action, scope);
            return true;
        }
        else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Scope newScope = new Scope(Easy.this, scope);
                    execute(action, newScope);
                }
            });
            return false;
        }
    }

    public boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /**
     * Always posts after the delay in milliseconds and runs the action in a new Scope built from
     * the given one.
     */
    public void executeOnMainThread(final Action action, final Scope scope, long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Scope newScope = new Scope(Easy.this, scope);
                execute(action, newScope);
            }
        }, delay);
    }


    /**
     * Writes to logcat, then sends a "message" console entry, which carries the node id at the top
     * of the execution stack when that id is non-zero.
     */
    public void log(String msg, String fileName, int line) {
        Log.i("Easy", fileName + ":" + line + ": " + msg);
        sendToConsole(fileName, line, msg);
    }

    public String getObjectClass(Object o) {
        if (o != null)
            return o.getClass().getName();
        else
            return "null";
    }

    /**
     * Converts nodes under com.norteren.app into a display name: each package segment is
     * capitalized at its start and after underscores, and underscores are dropped, so a class Foo
     * in package my_pack.sub becomes "MyPack.Sub.Foo". Classes directly in that package give just
     * the simple name.
     */
    public String getRealClassName(CommonNode obj) {
        if (obj == null)
            return "null";
        String prefix = "com.norteren.app.";
        String name = obj.getClass().getName();
        if (name.startsWith(prefix)) {
            String pack = name.substring(prefix.length());
            String cname = obj.getClass().getSimpleName();
            // pack still ends with ".SimpleName": for my_pack.sub.Foo it is "my_pack.sub.Foo",
            // longer than "Foo", so the name and its dot are cut off to leave "my_pack.sub". For a
            // class directly in the package, pack equals the simple name and the else branch is
            // used.
            if (pack.length() > cname.length()) {
                pack = pack.substring(0, pack.length() - cname.length() - 1);
                StringBuilder sb = new StringBuilder();
                int n = pack.length();
                for (int i = 0; i < n; i++) {
                    char ch = pack.charAt(i);
                    // A character is uppercased at the start and after '_' or '.'. The underscore
                    // itself is tested before being dropped, so "a__b" becomes "AB".
                    if (i == 0
                            || (pack.charAt(i - 1) == '_')
                            || (pack.charAt(i - 1) == '.')) {
                        ch = Character.toUpperCase(ch);
                    }
                    if (ch != '_') {
                        sb.append(ch);
                    }
                }
                pack = sb.toString();
                name = pack + "." + cname;
            } else {
                name = cname;
            }
        }
        return name;
    }

    /**
     * Sends nothing while the console is not active, and JSON errors are ignored.
     */
    private void sendEventToConsole(String event) {
        Console con = Console.getInstance(appContext);
        if (con.isActive()) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "event");
                data.put("event", event);
                con.output(consoleName, data);
            } catch (JSONException _e) {
            }
        }
    }

    /**
     * A RuntimeException that wraps a RhinoException is replaced by the Rhino exception first.
     * Script errors record source, line and message: the full message when there is a cause,
     * otherwise only the details. App errors record object type, field and detail, and other
     * throwables record type and message. Causes are added as nested "cause" bundles.
     */
    private Bundle throwableToBundle(Throwable ex) {
        Bundle b = new Bundle();
        if (ex instanceof RuntimeException && ex.getCause() instanceof RhinoException)
            ex = ex.getCause();
        if (ex instanceof RhinoException) {
            RhinoException re = (RhinoException)ex;
            String srcName = re.sourceName();
            Log.i("JavascriptEngine", "srcName=" + srcName);
            if (srcName != null) b.putString("src", srcName);
            b.putString("line", "" + re.lineNumber());
            Throwable cause = re.getCause();
            if (cause != null) {
                b.putString("message", ex.getMessage());
            } else {
                b.putString("message", re.details());
            }
        } else if (ex instanceof CommonNode.AppError) {
            CommonNode.AppError err = (CommonNode.AppError)ex;
            Object obj = err.getObject();
            if (obj != null) b.putString("objType", obj.getClass().getName());
            String field = err.getField();
            if (field != null) b.putString("field", field);
            String detail = err.getDetail();
            if (detail != null) b.putString("message", detail);
        } else if (ex instanceof ExecutionStack.ExecutionError) {
            ExecutionStack.ExecutionError error = (ExecutionStack.ExecutionError) ex;
            Throwable cause = error.getCause();
            b.putString("traceText", error.toString());
            b.putString("message", cause.getMessage());
            b.putString("type", cause.getClass().getName());
        } else {
            b.putString("type", ex.getClass().getName());
            b.putString("message", ex.getMessage());
        }
        Throwable cause = ex.getCause();
        if (cause != null) {
            b.putBundle("cause", throwableToBundle(cause));
        }
        return b;
    }

    /**
     * Carries the first non-zero action node id found while throwableToJson walks a stack; 0 means
     * none was found.
     */
    static class ThrowableInfo {
        int nodeId;
    }

    /**
     * The labeled block lets a self-caused exception skip the cause. An ExecutionError is replaced
     * by the throwable it carries, or kept when it carries none, and its stack becomes "sse"
     * entries for script frames and "se" entries for execution stack entries. The same info object
     * is passed down into causes, so a cause's node id is kept only when none was found before.
     */
    public static JSONObject throwableToJson(Throwable exception, ThrowableInfo info) {
        JSONObject json = new JSONObject();
        exceptions: try {
            if (exception instanceof ExecutionStack.ExecutionError) {
                ExecutionStack.ExecutionError error = (ExecutionStack.ExecutionError) exception;
                exception = error.getThrowable();
                if (exception == null)
                    exception = error;
                Object[] stack = error.getStack();
                if (stack != null) {
                    JSONArray stackData = new JSONArray();
                    json.put("stack", stackData);
                    for (int i = 0; i < stack.length; i++) {
                        Object item = stack[i];
                        JSONObject jsItem = new JSONObject();
                        stackData.put(jsItem);
                        if (item instanceof ScriptStackElement) {
                            jsItem.put("type", "sse");
                            ScriptStackElement sse = (ScriptStackElement) item;
                            jsItem.put("fileName", sse.fileName);
                            jsItem.put("functionName", sse.functionName);
                            jsItem.put("lineNumber", sse.lineNumber);
                        } else if (item instanceof ExecutionStack.StackEntry) {
                            ExecutionStack.StackEntry se = (ExecutionStack.StackEntry) item;
                            jsItem.put("type", "se");
                            jsItem.put("text", se.toString());
                            if (se.action != null) {
                                JSONObject action = new JSONObject();
                                jsItem.put("action", action);
                                action.put("text", se.action.toString());
                                int nodeId = se.action.getNodeId();
                                action.put("nodeId", nodeId);
                                // Only the first non-zero action node id is kept: once set, later
                                // entries leave it unchanged.
                                if (info.nodeId == 0)
                                    info.nodeId = nodeId;
                            }

                            if (se.extra != null) {
                                jsItem.put("extra", se.extra.toString());
                            }
                        }
                    }
                }
            }
            if (exception instanceof RhinoException) {
                RhinoException re = (RhinoException) exception;
                JSONObject jsRE = new JSONObject();
                json.put("re", jsRE);
                jsRE.put("column", re.columnNumber());
                jsRE.put("line", re.lineNumber());
                jsRE.put("source", re.sourceName());
                jsRE.put("lineSource", re.lineSource());
                jsRE.put("details", re.details());
            }
            // A WrappedException still had its script position recorded above, because it is a
            // RhinoException, but its type and message come from the Java exception it wraps.
            if (exception instanceof WrappedException) {
                exception = ((WrappedException) exception).getWrappedException();
            }
            if (exception != null) {
                json.put("type", exception.getClass().getName());
                json.put("message", exception.getMessage());
                Throwable cause = exception.getCause();
                if (cause != null) {
                    // An exception that names itself as its cause would make this method recurse
                    // forever, so the cause is left out in that case.
                    if (cause == exception) {
                        break exceptions;
                    }
                    json.put("cause", throwableToJson(cause, info));
                }
            }
        } catch (JSONException ex) {
            Log.e("Easy", "throwableToJson", ex);
        }
        return json;
    }

    /**
     * The exception goes to the console as an "exception" entry; the node id found in its stack,
     * if any, is also put at the top level so that the entry can point to that node.
     */
    public void sendExceptionToConsole(Throwable exception) {
        Console con = Console.getInstance(appContext);
        if (con.isActive()) {
            JSONObject data = new JSONObject();
            try {
                ThrowableInfo info = new ThrowableInfo();
                data.put("type", "exception");
                data.put("exception", throwableToJson(exception, info));
                if (info.nodeId != 0)
                    data.put("nodeId", info.nodeId);
            } catch (JSONException _e) {
            }
            Log.i("Easy", "Report exception: " + data.toString());
            con.output(consoleName, data);
        }
    }

    /**
     * The node id comes from the action of the execution stack's top entry, and it is added only
     * when such an entry and action exist.
     */
    public void sendErrorToConsole(String type, String message, String sourceName, int line, String lineSource, int lineOffset) {
        Console con = Console.getInstance(appContext);
        if (con.isActive()) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", type);
                data.put("message", message);
                data.put("src", sourceName);
                data.put("line", line);
                data.put("lineSource", lineSource);
                data.put("col", lineOffset);
                ExecutionStack stack = cx().getStack();
                ExecutionStack.StackEntry entry = stack.peek();
                if (entry != null && entry.action != null)
                    data.put("nodeId", entry.action.getNodeId());
                Log.i("Easy", "Report error: " + data.toString());
                con.output(consoleName, data);
            } catch (JSONException _e) {
            }
        }
    }

    /**
     * The entry is sent even if putting a field failed, with whatever fields were put before the
     * failure.
     */
    public void sendDebugToConsole(String nodeType, int nodeId, String tag, String msg) {
        Console con = Console.getInstance(appContext);
        if (con.isActive()) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "debug");
                data.put("message", msg);
                data.put("nodeType", nodeType);
                data.put("tag",  tag);
                data.put("nodeId",  nodeId);
            } catch (JSONException _e) {
            }
            con.output(consoleName, data);
        }
    }

    public void sendToConsole(String src, int line, String msg) {
        Console con = Console.getInstance(appContext);
        if (con.isActive()) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "message");
                data.put("message", msg);
                data.put("src", src);
                data.put("line", line);
                int id = getStack().getTopNodeId();
                if (id != 0)
                    data.put("nodeId", id);
            } catch (JSONException _e) {
            }
            con.output(consoleName, data);
        }
    }

    /**
     * Logs the exception, then logs again with a new Error so that logcat also shows where report
     * was called from. An ExecutionError reaches the console only once: the first report marks it,
     * and later reports return before sending.
     */
    public void report(Throwable exception) {
        Log.e("Easy", "error" , exception);
        Log.e("Easy", "trace for " + exception.toString(), new Error("trace"));
        if (exception instanceof ExecutionStack.ExecutionError) {
            var ee = (ExecutionStack.ExecutionError)exception;
            if (ee.isReported()) return;
            ee.setReported();
        }
        sendExceptionToConsole(exception);
    }

    /**
     * Sends a compile-time or warning entry with its script position; unlike report(Throwable), it
     * writes nothing to logcat here.
     */
    public void report(String type, String message, String sourceName, int line, String lineSource, int lineOffset) {
        sendErrorToConsole(type, message, sourceName, line, lineSource, lineOffset);
    }

    /**
     * Reports the error, ignoring any failure while doing so, then broadcasts a fatal-exception
     * intent restricted to one fixed package, carrying this app's package name and the innermost
     * cause's message. For Error(RuntimeException(IOException("x"))) the message sent is "x"; the
     * cause walk stops at null or at a self-cause. It then shows a toast and kills its own
     * process.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("Easy", "uncaught error", e);
        try {
            report(e);
        } catch (Throwable ex) {

        }
        final String action = "com.norteren.ab.FATAL_EXCEPTION";
        Intent intent = new Intent(action);
        intent.putExtra("packageName", context.getPackageName());
        String msg = e.getMessage();
        while (true) {
            Throwable c = e.getCause();
            if (c == null || c == e) break;
            msg = c.getMessage();
            e = c;
        }
        intent.putExtra("message", msg);
        intent.setPackage("com.norteren.appbuilder2");
        context.getApplicationContext().sendBroadcast(intent);
        Toast.makeText(context.getApplicationContext(), "App crashed", Toast.LENGTH_LONG).show();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public Scope getGlobalScope() {
        return global;
    }

    /**
     * Sends Rhino warnings to the console as "warning" and errors as "compile"; for runtime errors
     * it returns a JavascriptRuntimeError, which Rhino then throws.
     */
    private class TheErrorReporter implements ErrorReporter {

        @Override
        public void warning(String message, String sourceName, int line, String lineSource,
                            int lineOffset) {
            report("warning", message, sourceName, line, lineSource, lineOffset);
        }

        @Override
        public void error(String message, String sourceName, int line, String lineSource,
                          int lineOffset) {
            Log.i("TheErrorReporter", "Report error, sourceName=" + sourceName + ", line=" + line + ", lineSource=" + lineSource);
            report("compile", message, sourceName, line, lineSource, lineOffset);

        }

        @Override
        public EvaluatorException runtimeError(String message, String sourceName, int line,
                                               String lineSource, int lineOffset) {
            return new JavascriptRuntimeError(message, sourceName, line, lineSource, lineOffset);
        }
    }

    /**
     * An inner class rather than a static one, so each instance keeps a reference to the Easy that
     * created it.
     */
    public class JavascriptRuntimeError extends EvaluatorException {

        public JavascriptRuntimeError(String msg, String src, int line, String lineSource,
                                      int column) {
            super(msg, src, line, lineSource, column);
        }

    }

    /**
     * Inflates through the activity's layout inflater with no parent, so it needs an activity, and
     * the root's layout parameters from the XML are not applied. The new view tree is then set up
     * with the given scope.
     */
    public View inflateViewForId(int id, Scope scope) {
        View view = activity.getLayoutInflater().inflate(id, null);
        com.norteren.app.View.tryToSetupView(view, this, scope, true);
        return view;
    }

    public View inflateViewForId(int id, Scope scope, ViewGroup parent) {
        // The parent only supplies layout parameters; attachToRoot is false, so the caller must
        // add the view itself.
        View view = activity.getLayoutInflater().inflate(id, parent, false);
        com.norteren.app.View.tryToSetupView(view, this, scope, true);
        return view;
    }

    /**
     * Resolves the name as a layout resource through getIntRef, so a leading '@' is allowed; 0
     * means no such layout and raises an Error.
     */
    public View inflateViewForName(String name, Scope scope) {
        int id = getIntRef(name, "layout");
        if (id != 0)
            return inflateViewForId(id, scope);
        else
            throw new Error("Layout not found: " + name);
    }

    public View inflateViewForName(String name, Scope scope, ViewGroup parent) {
        int id = getIntRef(name, "layout");
        if (id != 0)
            return inflateViewForId(id, scope, parent);
        else
            throw new Error("Layout not found: " + name);
    }

    public Scope makeNewScope() {
        return new Scope(this);
    }

    /**
     * Dispatches on the runtime type. A ready View is returned without being set up, an app View
     * node inflates the layout named by its attribute value, a reference provider inflates by its
     * reference, a String inflates by name, and a Number by resource id. Any other type raises an
     * Error.
     */
    public View inflateView(Object view, Scope scope) {
        if (view == null) return null;
        if (view instanceof View) return (View)view;
        if (view instanceof com.norteren.app.View) {
            com.norteren.app.View av = (com.norteren.app.View) view;
            return inflateViewForName(av.getAttributeValue(), scope);
        }
        if (view instanceof ResourceReferenceProvider) {
            String ref = ((ResourceReferenceProvider)view).getReference();
            return inflateViewForName(ref, scope);
        }
        if (view instanceof String)
            return inflateViewForName(view.toString(), scope);
        if (view instanceof Number)
            return inflateViewForId(((Number)view).intValue(), scope);
        throw new Error("Wrong type");
    }

    public View inflateView(Object view) {
        Scope scope = makeNewScope();
        return inflateView(view, scope);
    }

    public View inflateView(Object view, ViewGroup parent) {
        if (view == null) return null;
        if (view instanceof View) return (View)view;
        // The scope is created only after the null and View checks, so those cases create none.
        Scope scope = makeNewScope();
        if (view instanceof com.norteren.app.View) {
            com.norteren.app.View av = (com.norteren.app.View) view;
            return inflateViewForName(av.getAttributeValue(), scope, parent );
        }
        if (view instanceof ResourceReferenceProvider) {
            String ref = ((ResourceReferenceProvider)view).getReference();
            return inflateViewForName(ref, scope, parent);
        }
        if (view instanceof String)
            return inflateViewForName(view.toString(), scope, parent );
        if (view instanceof Number)
            return inflateViewForId(((Number)view).intValue(), scope, parent);
        throw new Error("Wrong type");
    }

    public void inflateMenu(Menu menu, Object menuRes) {
        String name;
        int resId;
        if (menuRes instanceof String) {
            String[] parts = ((String)menuRes).split ("/");
            name = parts[parts.length-1];
            resId = getIntRef(name, "menu");
            if (resId == 0) throw new IllegalArgumentException("Menu resource not found: " + menuRes);
        } else if (menuRes instanceof Number) {
            resId = ((Number)menuRes).intValue();
            if (resId <= 0) throw new IllegalArgumentException("Invalid resource identifier: " + resId);
            name = resources.getResourceEntryName(resId);
        } else throw new IllegalArgumentException("Wrong type, must be a string or an integer.");

        MenuResource mr = app.findFeature(name, MenuResource.class);
        if (mr != null) {
            com.norteren.app.Menu easyMenu = mr.getMenu();
            Log.i("Easy", "inflateMenu: easy menu: found for " + name);
            // The menu node is set up with this object only the first time, while its easy field
            // is still null.
            if (easyMenu.easy == null) {
                easyMenu.setup(this);
            }
            com.norteren.app.Menu.setupMenu(easyMenu, resId, menu, easyMenu, makeNewScope());
        } else {
            Log.i("Easy", "inflateMenu: easy menu: NOT found for " + name);
            if (activity != null) {
                activity.getMenuInflater().inflate(resId, menu);
            } else {
                MenuInflater inflater = new MenuInflater(context);
                inflater.inflate(resId, menu);
            }
        }

    }

    /**
     * Stringifies the object in a new scope. Messages longer than Feedback.MAX_MESSAGE_LENGTH are
     * only logged to the script console and not sent; a null result is logged as well.
     */
    public void feedback(Object obj) {
        Object result = NativeJSON.stringify(cx(), makeNewScope().toScriptable(), obj, null, null);
        if (result != null) {
            String message = result.toString();
            if (message.length() > Feedback.MAX_MESSAGE_LENGTH) {
                console.log("The feedback message is too long: " + message.length() + " characters, limit=" + Feedback.MAX_MESSAGE_LENGTH);
            } else
                Feedback.sendHome(message, this, false);
        }
        else
            console.log("Feedback: could not stringify the message, nothing sent.");
    }
}
