/*
 * Builds an HTTP request from configured actions and runs it off the main thread. The URL, method,
 * headers, body and timeout are evaluated on the calling thread, then a single-thread executor
 * does the blocking I/O. The outcome is packed into a RequestResult and posted to the live data
 * from getMLD. An observer turns the result into scope variables and runs onSuccess or onFailure
 * on the main thread. With a view model, the observer is attached after setup and bound to the
 * activity's lifecycle; without one, each execute adds an observer that lives forever.
 */
package com.norteren.app.network;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.norteren.ab.IOUtils;
import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;
import com.norteren.app.KeyValue;
import com.norteren.app.List;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpRequest extends AppObject implements Action {

    private Action url;
    private Action method;
    private List headers;
    private Action data;
    private Action timeout;

    private Action onSuccess;
    private Action onFailure;

    public static class RequestResult {
        public byte[] array;
        public String text;
        public String contentType;
        public String mimeType;
        public int code;
        public int contentLength;
        public long lastModified;
        public Throwable exception;
    }

    /**
     * Each instance has its own single worker thread, so its requests run one at a time in
     * submission order.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    public void setup(Easy easy) {
        super.setup(easy);
        if (easy.viewModel != null) {
            MutableLiveData<RequestResult> mld = getMLD();
            // Observing waits until setup is complete, so the handlers and the activity are
            // available when a result arrives.
            easy.runAfterSetup(() -> listenToResult(mld));
        }
    }

    private void listenToResult(MutableLiveData<RequestResult> mld) {
        mld.observe(easy.activity, rr -> {
            if (rr != null) {
                // Clearing the value after taking it stops a re-attached observer, for example
                // after the activity is recreated, from handling the same result twice; the null
                // check skips the cleared value. The value is cleared even when neither handler is
                // set.
                mld.setValue(null);
                if (onSuccess != null || onFailure != null)
                    processResult(rr);
            }
        });
    }

    private void processResult(RequestResult rr) {
        Log.i("HttpRequest", "processResult");
        Scope newScope = makeNewScope();
        newScope.put("contentType", rr.contentType);
        newScope.put("mimeType", rr.mimeType);
        newScope.put("responseCode", rr.code);
        newScope.put("lastModified", rr.lastModified);
        newScope.put("contentLength", rr.contentLength);
        newScope.put("data", rr.array);
        newScope.put("text", rr.text);
        newScope.put("exception", rr.exception);
        newScope.put("result", rr);

        // Failure means an exception or a status of 300 and up. A 404 runs onFailure with
        // responseCode 404 but no exceptionMessage; a 302 also counts as failure; a 204 runs
        // onSuccess.
        if (rr.exception != null || rr.code >= 300) {
            if (onFailure != null) {
                Log.i("HttpRequest", "onFailure");
                if (rr.exception != null) {
                    newScope.put("exceptionMessage", rr.exception.getMessage());
                    newScope.put("errorMessage", rr.exception.getMessage());
                }
                easy.executeOnMainThread(onFailure, newScope);
            }
        } else {
            if (onSuccess != null) {
                Log.i("HttpRequest", "onSuccess");
                easy.executeOnMainThread(onSuccess, newScope);
            }
        }
    }

    private void doRequest(MutableLiveData<RequestResult> mld, URL url,  
                           int timeout, String method, Map<String, String> headers,
                           byte[] data) {
        // This runs on the executor thread, so results are handed back with postValue, not
        // setValue.
        HttpURLConnection http;
        RequestResult result = new RequestResult();
        try {
            URLConnection conn = url.openConnection();
            // A URL that is not HTTP or HTTPS fails this cast. It lands in the catch below and is
            // reported as an exception result.
            http = (HttpURLConnection) conn;
            // One value serves as both the connect timeout and the read timeout.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
        } catch (Throwable ex) {
            // no connection to close yet
            result.exception = ex;
            mld.postValue(result);
            Log.i("HttpRequest", "result posted");
            return;
        }
        try {
            if (method != null) http.setRequestMethod(method);
            // makeHeaders returns null instead of an empty map, so this test mostly guards the
            // null case.
            if (headers != null && !headers.isEmpty()) {
                Iterator<String> hIter = headers.keySet().iterator();
                while (hIter.hasNext()) {
                    String name = hIter.next();
                    String value = headers.get(name);
                    http.setRequestProperty(name, value);
                }
            }
            if (debug()) debug("Connecting");
            // The request body is written after connect, once all headers have been set; a body
            // needs doOutput set before connect.
            if (data != null && data.length != 0) http.setDoOutput(true);
            http.connect();
            if (data != null && data.length != 0) {
                OutputStream os = http.getOutputStream();
                os.write(data);
            }
            result.code = http.getResponseCode();
            // Responses of 300 and up are read from the error stream, so an error body still
            // reaches the handlers.
            InputStream is = new BufferedInputStream((result.code < 300) ? 
                        http.getInputStream() : http.getErrorStream());
            if (debug()) debug("Got input stream");
            result.array = IOUtils.readStream(is);
            result.contentLength = http.getContentLength();
            result.lastModified = http.getLastModified();
            result.contentType = http.getContentType();
            // The media type is the part before any parameters, e.g. "text/html; charset=utf-8"
            // gives "text/html".
            result.mimeType = (result.contentType != null) ? 
                result.contentType.split(";")[0].trim() : null;
            String text = null;
            if (result.mimeType != null &&
                (result.mimeType.startsWith("text/") ||
                 result.mimeType.equals("application/json")) ) {
                // The bytes are decoded with the platform default charset; any charset parameter
                // in the content type is not used.
                result.text = new String(result.array);
            }
            if (debug()) debug("responseCode="+result.code+
                ", contentType="+result.contentType+
                ", data.length="+result.array.length+
                ", contentLength="+result.contentLength+
                ", lastModified="+result.lastModified);
            if (debug() && text != null) {
                if (text.length() > 1000)
                    text = text.substring(0, 1000)+"...";
                debug("text="+text);
            }
        } catch (Throwable ex) {
            try {
                // Reading the response code can itself throw. In that case the second exception
                // replaces the first in the result.
                if (debug()) debug("Failure responseCode="+http.getResponseCode()+
                    ", exception="+ex.toString()+", exceptionMessage="+ex.getMessage());
                result.exception = ex;
            } catch (Throwable ex2) {
                result.exception = ex2;
            }
        } finally {
            // The connection is always disconnected, and the result is posted in the innermost
            // finally. So each request that got past opening the connection posts exactly one
            // result, even if disconnect fails.
            try {
                http.disconnect();
            } catch (Throwable ex) {
                result.exception = ex;
            } finally {
                mld.postValue(result);
                Log.i("HttpRequest", "result posted");
            }
        }
    }

    /**
     * The url action's result is turned into a string and parsed. Null and malformed values both
     * become AppErrors tied to the "url" field.
     */
    private URL makeURL(Scope scope) {
        Object theUrl = executeIfAction(url, scope);
        if (theUrl == null) throw new CommonNode.AppError("The url is null", "url");
        String anUrl = theUrl.toString();
        try {
            return new URL(anUrl);
        } catch (MalformedURLException ex) {
            throw new CommonNode.AppError("Malformed URL: "+anUrl, "url");
        }
    }

    /**
     * Each list entry is cast to KeyValue. Entries whose name or value comes out null are dropped,
     * and an empty map gives null.
     */
    private HashMap<String, String> makeHeaders(Scope scope) {
        Object theHeaders = executeIfAction(headers, scope, true);
        if (theHeaders != null) {
            HashMap<String, String> headerMap = new HashMap<>();
            List hdList = (List)theHeaders;
            int n = hdList.size();
            for (int i=0; i<n; i++) {
                KeyValue kv = (KeyValue)hdList.get(i);
                String theName = kv.getKey(scope);
                String theValue = evalToString(kv.getValue(scope), null, scope);
                if (theName != null && theValue != null)
                    headerMap.put(theName, theValue);
            }
            if (!headerMap.isEmpty()) return headerMap;
        }
        return null;
    }

    /**
     * Any value that is not a byte array is sent as its string form, encoded with the platform
     * default charset. Null means no body.
     */
    private byte[] makeData(Scope scope) {
        Object theData = executeIfAction(data, scope);
        if (theData != null && !(theData instanceof byte[])) 
            theData = theData.toString().getBytes();
        return (byte[])theData;
    }

    /**
     * In milliseconds, shared by all instances; it is used when timeout is unset, zero or
     * negative.
     */
    public static int defaultTimeout = 5000;

    private int makeTimeout(Scope scope) {
        int theTimeout = 0;
        if (timeout != null) theTimeout = evalToInteger(timeout, 0, scope);
        if (theTimeout <= 0) theTimeout = defaultTimeout;
        // Values under 1000 are taken as seconds: 30 becomes 30000 ms, and unset gives 5000 ms. A
        // value of 1000 or more is already in milliseconds.
        if (theTimeout < 1000) theTimeout *= 1000;  // detect seconds
        return theTimeout;
    }

    @Override
    public Object execute(Scope scope) {
        // Everything is evaluated here on the caller's thread, so the background task gets only
        // plain values and never touches the scope.
        URL finalURL = makeURL(scope);
        String theMethod = evalToString(method, null, scope);
        Log.i("HttpRequest", "Method: "+theMethod);
        HashMap<String, String> headerMap = makeHeaders(scope);
        byte []byteData = makeData(scope);
        int finalTimeout = makeTimeout(scope);

        MutableLiveData<RequestResult> mld = getMLD();
        // The request is queued, and execute returns the scope's result straight away without
        // waiting for the response.
        executor.execute(() -> 
            doRequest(mld, finalURL, finalTimeout, 
                    theMethod, headerMap, byteData));

        if (easy.viewModel == null) {
            Log.i("HttpRequest", "No viewModel, observing immediately");
            mld.observeForever(result -> processResult(result));
        }
        return scope.result();
    }
}
