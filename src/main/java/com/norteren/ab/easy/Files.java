/*
 * Exposes file-system, asset, zip and share operations as plain methods that return strings,
 * booleans or JSON text, suited to being called from scripts. Most calls wrap java.io.File
 * directly. Depending on the method, failures are recorded in lastError for getLastError, rethrown
 * as Error, or returned as false or null. Long jobs (background copy, unzip, zip, single-entry
 * unzip) run on new threads and report completion through fireEvent as an app-scoped broadcast,
 * while copyInBackground also publishes progress fields that getBackgroundStatus reads. File
 * observers are held in a map keyed by the caller's id, so startObserver and stopObserver pair up
 * by that id.
 */
package com.norteren.ab.easy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.norteren.ab.AssetAccess;
import com.norteren.ab.IOUtils;
import com.norteren.ab.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Files {
    /**
     * Every asset lookup passes context together with this accessor. Context also supplies the
     * content resolver, the app directories, the activity for sharing and the package name used
     * for broadcasts.
     */
    private final AssetAccess assets;
    private Context context;

    public Files(Context context, AssetAccess assetAccess) {
        this.context = context;
        assets = assetAccess;
    }

    /**
     * Builds a JSON array of bare entry names, not full paths, in whatever order File.list gives
     * them. File.list returns null when the path is not a readable directory, so that case yields
     * "[]".
     */
    public String list(String path) {
        File f = new File(path);
        String[] lst = f.list();
        JSONArray a = new JSONArray();
        if (lst != null)
            for (int i = 0; i < lst.length; i++) {
                try {
                    // Indexes count up from 0, so each put appends in order and the index is never
                    // out of range.
                    a.put(i, lst[i]);
                } catch (JSONException e) { }
            }
        return a.toString();
    }

    /**
     * A null listing, an empty listing and an IOException all produce "[]", so callers cannot tell
     * a missing asset folder from an empty one. Only the exception is logged.
     */
    public String listAssets(String path) {

        try {
            String[] lst = assets.list(context,path);
            if (lst == null || lst.length == 0)
              return "[]";
            else {
                JSONArray a = new JSONArray();
                for (int i = 0; i < lst.length; i++) {
                    try {
                        a.put(i, lst[i]);
                    } catch (JSONException e) { }
                }
                return a.toString();
            }
        } catch (IOException ex) {
            Log.e("JSFiles","listAssets",ex);
            return "[]";
        }
    }

    public boolean exists(String path) {
        return new File(path).exists();
    }

    public String getName(String path) {
        return new File(path).getName();
    }

    /**
     * The dot must come after the last slash and not be the first character. Examples: "a/b.txt"
     * gives "txt"; "dir.v2/file" (dot 3, slash 6) gives ""; ".bashrc" (dot 0) gives ""; "file."
     * gives "".
     */
    public String getExtension(String path) {
        int idxDot = path.lastIndexOf('.');
        int idxSlash = path.lastIndexOf('/');
        if (idxDot>0 && idxDot>idxSlash)
            return path.substring(idxDot+1);
        else
            return "";
    }

    public boolean isFile(String path) {
        return new File(path).isFile();
    }

    public boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    public boolean canRead(String path) {
        return new File(path).canRead();
    }

    public boolean canWrite(String path) {
        return new File(path).canWrite();
    }

    public boolean delete(String path) {
        return new File(path).delete();
    }

    public long lastModified(String path) {
        return new File(path).lastModified();
    }

    public long length(String path) {
        return new File(path).length();
    }

    public boolean mkdir(String path) {
        return new File(path).mkdir();
    }

    public boolean mkdirs(String path) {
        return new File(path).mkdirs();
    }

    public boolean rename(String path, String newPath) {
        return new File(path).renameTo(new File(newPath));
    }

    public boolean setLastModified(String path, long date) {
        return new File(path).setLastModified(date);
    }

    /**
     * Shared by every method that records failures. Each new failure overwrites it, and a
     * successful call never resets it, so it can still describe an earlier failure.
     */
    private Throwable lastError;

    public String getLastError() {
        if (lastError != null) return lastError.toString();
        else return null;
    }

    /**
     * Returns false when the file already exists. An IOException is stored and rethrown as Error,
     * so the caller sees a failure rather than a false.
     */
    public boolean createNewFile(String path) {
        try {
            return new File(path).createNewFile();
        } catch (IOException e) {
            lastError = e;
            throw new Error(e);
        }
    }

    /**
     * A null dir makes File.createTempFile use the default temporary directory. Only IOException
     * is caught here; the IllegalArgumentException thrown for a prefix shorter than three
     * characters passes through unchanged.
     */
    public String createTempFile(String prefix, String suffix, String dir) {
        try {
            return File.createTempFile(prefix, suffix, dir==null?null:new File(dir)).toString();
        } catch (IOException e) {
            lastError = e;
            throw new Error(e);
        }
    }

    /**
     * Creates the destination's parent folders first, then picks a folder or file copy by the
     * source type. Any Throwable is logged, stored and turned into false.
     */
    public boolean copy(String src, String dst) {
        try {
            File srcFile = new File(src);
            File dstFile = new File(dst);
            File dstParent = dstFile.getParentFile();
            // The result of mkdirs is ignored. If the folders cannot be made, the copy itself
            // fails and lands in the catch below.
            if (dstParent != null && ! dstParent.exists()) dstParent.mkdirs();
            if (srcFile.isDirectory())
                IOUtils.copyFolder(srcFile,dstFile);
            else
                IOUtils.copyFile(srcFile,dstFile);
            return true;
        } catch (Throwable e) {
            lastError = e;
            Log.e("JSFiles", "copy", e);
            return false;
        }
    }

    /**
     * Chooses a tree copy or a single-file copy through isAssetDir, which treats only a non-empty
     * listing as a folder. An empty asset folder therefore goes to copyAssetFile, where opening it
     * fails with an IOException. Failures propagate and are not stored in lastError.
     */
    public void copyAssets(String src, String dst) throws IOException {
        File dstFile = new File(dst);

        if (isAssetDir(src)) {
            copyAssetDir(src,dstFile);
        } else {
            copyAssetFile(src,dstFile);
        }
    }

    /**
     * Counts as a directory only when the asset listing has at least one entry. A null listing is
     * logged, and any exception yields false.
     */
    public boolean isAssetDir(String name) {
        try {
            String[] array = assets.list(context,name);
            if (array == null) {
                Log.i("JSFiles", "assets.list returns null for " + name);
                return false;
            } else
                return array.length != 0;
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Probes by opening the asset and closing the stream straight away. Any failure to open means
     * false.
     */
    public boolean isAssetFile(String name) {
        try {
            InputStream s = assets.open(context,name);
            s.close();
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Recurses depth-first. The destination folder is created before listing, so even an empty
     * source still yields a folder. Child asset paths are joined with "/".
     */
    private void copyAssetDir(String src, File dst) throws IOException {
        dst.mkdirs();
        String[] names = assets.list(context,src);
        if (names == null) return;

        for (String name : names) {
            String srcName = src + "/" + name;
            File dstFile = new File(dst, name);
            if (isAssetDir(srcName))
                copyAssetDir(src+"/"+name,dstFile);
            else
                copyAssetFile(srcName,dstFile);
        }
    }

    private void copyAssetFile(String src, File dst) throws IOException {
        // Parent folders are created before the output stream is opened, because FileOutputStream
        // does not create them.
        dst.getParentFile().mkdirs();
        InputStream is = assets.open(context,src);
        OutputStream os = new FileOutputStream(dst);
        IOUtils.copyStream(is,os);
    }

    /**
     * Delegates entirely to IOUtils. Any Throwable is stored in lastError and turned into false
     * without logging.
     */
    public boolean copyIntoFolder(String src, String dst) {
        try {
            File srcFile = new File(src);
            File dstFile = new File(dst);
            IOUtils.copyIntoFolder(srcFile, dstFile);
            return true;
        } catch (Throwable e) {
            lastError = e;
            return false;
        }
    }

    /**
     * The string is parsed as a Uri and opened through the content resolver, so any scheme the
     * resolver can open works. The destination is created or overwritten.
     */
    public boolean copyUriToFile(String sUri, String dst) {
        try {
            Uri uri = Uri.parse(sUri);
            InputStream is = context.getContentResolver().openInputStream(uri);
            OutputStream os = new FileOutputStream(dst);
            IOUtils.copyStream(is,os);
            return true;
        } catch (Throwable e) {
            lastError = e;
            return false;
        }
    }

    /**
     * Volatile because cancelCopyInBackground writes it from the caller's thread while the worker
     * thread polls it in its loops.
     */
    private volatile boolean copyCancelled = false;
    /**
     * Progress fields are written by the copy worker and read by getBackgroundStatus from another
     * thread. copyInBackground resets them before each run, so runs started close together report
     * into the same fields.
     */
    private int bsFilesTotal = 0;
    private int bsFilesCopied = 0;
    private String bsFileName = null;
    private long bsFileSize = 0;
    private long bsFileBytesCopied = 0;
    private long bsTotalBytesCopied = 0;
    private boolean bsFinished = false;
    private Throwable bsError = null;

    /**
     * Produces a snapshot such as
     * {"finished":false,"filesTotal":3,"filesCopied":1,"fileName":"a.bin","fileSize":20000,"fileBytesCopied":16384,"totalBytesCopied":10000}.
     * "error" appears only after a failure. org.json drops a key put with null, so "fileName" is
     * absent until the first file starts.
     */
    public String getBackgroundStatus() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("finished",bsFinished);
            if (bsError!=null)
                jo.put("error",bsError.toString());
            jo.put("filesTotal",bsFilesTotal);
            jo.put("filesCopied",bsFilesCopied);
            jo.put("fileName",bsFileName);
            jo.put("fileSize", bsFileSize);
            jo.put("fileBytesCopied", bsFileBytesCopied);
            jo.put("totalBytesCopied", bsTotalBytesCopied);
            return jo.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * Takes a JSON array of {"src","dst"} objects. State is reset on the calling thread before the
     * worker starts, so a status poll made right after this call already sees the fresh values.
     */
    public void copyInBackground(final String json) {
        copyCancelled = false;
        bsFinished = false;
        bsFilesTotal = 0;
        bsFilesCopied = 0;
        bsFileName = null;
        bsFileSize = 0;
        bsFileBytesCopied = 0;
        bsTotalBytesCopied = 0;
        bsError = null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Lowered priority keeps a long copy from competing with the caller's thread.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                try {
                    JSONArray ja = new JSONArray(json);
                    int n = ja.length();
                    bsFilesTotal = n;
                    bsTotalBytesCopied = 0;
                    // Stops at the first cancelled check. Any exception, including a malformed
                    // entry, leaves the loop and skips all remaining entries.
                    for (int i=0; i<n && ! copyCancelled; i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        String srcPath = jo.getString("src");
                        String dstPath = jo.getString("dst");

                        File srcFile = new File(srcPath);
                        File dstFile = new File(dstPath);
                        File dstParent = dstFile.getParentFile();
                        // Only existing regular files are accepted. A folder or a missing source
                        // aborts the whole batch through the catch below.
                        if (! srcFile.isFile())
                            throw new FileNotFoundException("Not an existing file: " + srcFile.toString());
                        if (dstParent != null && ! dstParent.exists()) {
                            dstParent.mkdirs();
                            // The second argument false grants read and write to everyone, not
                            // just the owner. Only parents created by this run are changed.
                            dstParent.setReadable(true,false);
                            dstParent.setWritable(true,false);
                        }

                        bsFileName = srcFile.getName();
                        bsFileSize = srcFile.length();
                        bsFileBytesCopied = 0;
                        // A 16384-byte buffer means a cancel takes effect within at most one such
                        // chunk of the current file.
                        byte[] buffer = new byte[16384];

                        InputStream is = new FileInputStream(srcFile);
                        OutputStream os = new FileOutputStream(dstFile);

                        while (! copyCancelled) {
                            int nb = is.read(buffer);
                            // read returns -1 at end of file, and 0 only for an empty buffer, so
                            // any value up to zero ends the copy.
                            if (nb <= 0) break;
                            os.write(buffer, 0, nb);
                            bsFileBytesCopied += nb;
                        }
                        is.close();
                        os.close();
                        // A file interrupted by cancel is deleted and counted in neither total.
                        if (copyCancelled)
                            dstFile.delete();
                        else {
                            // Totals grow only after a whole file is copied. For example, files of
                            // 10000 and 20000 bytes give totalBytesCopied 30000 and filesCopied 2.
                            bsTotalBytesCopied += bsFileBytesCopied;
                            bsFilesCopied += 1;
                        }
                    }

                } catch (Throwable ex) {
                    Log.e("JSFiles", "error", ex);
                    bsError = ex;
                }
                // Set after errors and cancels as well, so a poller that sees finished must check
                // "error" to know the outcome.
                bsFinished = true;
                try {
                    JSONObject res = new JSONObject();
                    res.put("count", bsFilesCopied);
                    if (bsError != null)
                        res.put("error", bsError.toString());
                    // The event reports only the count and any error. A cancel adds no flag, so it
                    // shows up only as a count below filesTotal.
                    fireEvent("CopyInBackgroundFinished", res.toString());
                } catch (Throwable ex) {
                    Log.e("JSFiles", "res error", ex);
                }
            }
        }).start();
    }

    /**
     * Only raises the flag. The worker notices it at its next chunk or loop check and then fires
     * its finished event as usual.
     */
    public void cancelCopyInBackground() {
        copyCancelled = true;
    }

    /**
     * Reads the whole file in one call into a buffer sized from length(). Files over
     * Integer.MAX_VALUE bytes return null, and the bytes are decoded with the platform default
     * charset. Failures are stored and rethrown as Error.
     */
    public String read(String src) {
        InputStream is = null;
        try {
            File file = new File(src);
            long size = file.length();
            if (size > Integer.MAX_VALUE)
                return null;

            int isize = (int) size;
            is = new FileInputStream(src);
            byte[] buf = new byte[isize];
            // Only the n bytes this single read delivered are decoded.
            int n = is.read(buf);
            return new String(buf, 0, n);
        } catch (Throwable e) {
            lastError = e;
            throw new Error(e);
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (Throwable e) {
                    lastError = e;
                    // A return inside finally replaces the value from the try block, so a failed
                    // close yields null even after a successful read.
                    return null;
                }
        }
    }

    /**
     * Base64.DEFAULT adds line breaks every 76 output characters plus padding. writeBase64 decodes
     * with the same flag, so it accepts this output.
     */
    public String readBase64(String src) {
        InputStream is = null;
        try {
            File file = new File(src);
            long size = file.length();
            if (size > Integer.MAX_VALUE)
                return null;

            int isize = (int) size;
            is = new FileInputStream(src);
            byte[] buf = new byte[isize];
            is.read(buf);
            return Base64.encodeToString(buf,Base64.DEFAULT);
        } catch (Throwable e) {
            lastError = e;
            throw new Error(e);
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (Throwable e) {
                    lastError = e;
                    return null;
                }
        }
    }

    /**
     * Creates or truncates the file and writes the bytes from getBytes, which uses the platform
     * default charset (UTF-8 on Android).
     */
    public boolean write(String path, String data) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            byte[] buf = data.getBytes();
            os.write(buf);
            return true;
        } catch (Throwable e) {
            lastError = e;
            return false;
        } finally {
            // A failed close turns the result into false even though the bytes were written.
            if (os != null)
                try {
                    os.close();
                } catch (Throwable e) {
                    lastError = e;
                    return false;
                }
        }
    }

    /**
     * The file is opened and truncated before decoding. Invalid Base64 makes decode throw
     * IllegalArgumentException, which returns false and leaves an empty file behind.
     */
    public boolean writeBase64(String path, String data) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            byte[] buf = Base64.decode(data,Base64.DEFAULT);
            os.write(buf);
            return true;
        } catch (Throwable e) {
            lastError = e;
            return false;
        } finally {
            if (os != null)
                try {
                    os.close();
                } catch (Throwable e) {
                    lastError = e;
                    return false;
                }
        }
    }

    /**
     * FileWriter in append mode creates the file if it is missing and adds the text at its end.
     */
    public boolean append(String path, String data) {
        FileWriter fw = null;
        try {
            fw = new FileWriter(path,true);
            fw.write(data);
            return true;
        } catch (Throwable e) {
            lastError = e;
            return false;
        } finally {
            if (fw != null)
                try {
                    fw.close();
                } catch (Throwable e) {
                    lastError = e;
                    return false;
                }
        }
    }


    /**
     * Decodes the asset as UTF-8. Any failure is stored in lastError and yields null.
     */
    public String readAsset(String src) {
        try {
            return IOUtils.readInputStreamToString(assets.open(context,src),"UTF-8");
        } catch (Throwable e) {
            lastError = e;
            return null;
        }
    }

    /**
     * MimeTypeMap expects the extension without its dot and returns null when it does not know it.
     */
    public String extensionToMimeType(String ext) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    /**
     * A path with no extension gives "application/octet-stream", while an unknown extension gives
     * null from the lookup.
     */
    public String getFileMimeType(String path) {
        String ext = getExtension(path);
        if (ext.length()==0) {
            return "application/octet-stream";
        }
        return extensionToMimeType(ext);
    }

    /**
     * Returns the extension without a dot, or null for an unknown MIME type.
     */
    public String mimeTypeToExtension(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    public String getExternalFilesDir() {
        return context.getExternalFilesDir(null).toString();
    }

    /**
     * Maps a type such as "pictures" to the Environment constant DIRECTORY_PICTURES by reflection,
     * so any DIRECTORY_ field can be named at run time. A null type or an unknown name returns
     * null.
     */
    public String getPublicDir(String type) {
        if (type != null) {
            String fieldName = "DIRECTORY_"+type.toUpperCase();
            String dirName;
            try {
                dirName = (String) Class.forName("android.os.Environment")
                        .getDeclaredField(fieldName).get(null);
            } catch (Throwable ex) {
                return null;
            }
            return Environment.getExternalStoragePublicDirectory(dirName).toString();
        } else
            return null;
    }

    public String getExternalDir() {
        return Environment.getExternalStorageDirectory().toString();
    }

    public String getRootDir() {
        return Environment.getRootDirectory().toString();
    }

    public String getFilesDir() {
        return context.getFilesDir().toString();
    }

    /**
     * Uses the opposite convention from copy: null means success, and failure returns the
     * exception text without touching lastError.
     */
    public String copyFolder(String src, String dst) {
        try {
            IOUtils.copyFolder(new File(src),new File(dst));
            return null;
        } catch (Throwable ex) {
            return ex.toString();
        }
    }

    /**
     * Reads up to len bytes from offset pos and renders each as two uppercase hex digits. A pos
     * past the end makes read return -1, so the result is "". A negative len throws while
     * allocating and yields null.
     */
    public String readHex(String file, int pos, int len) {
        StringBuffer sb = new StringBuffer();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file,"r");
            raf.seek(pos);
            byte[] buf = new byte[len];
            int n = raf.read(buf);
            for (int i=0; i<n; i++) {
                // Masking maps signed bytes to 0..255, which keeps v >> 4 from going negative.
                // Example: byte 0xA7 gives v = 167, 167 >> 4 = 10, which is 'A', and 167 & 0xF =
                // 7, which is '7', so the output is "A7".
                int v = buf[i] & 0xFF;
                sb.append("0123456789ABCDEF".charAt(v >> 4));
                sb.append("0123456789ABCDEF".charAt(v & 0xF));
            }
            return sb.toString();
        } catch (Throwable e) {
            lastError = e;
            return null;
        } finally {
            if (raf != null)
                try {
                    raf.close();
                } catch (Throwable ex) {}
        }
    }

    /**
     * Does nothing without an activity. FileProvider is loaded by reflection, so if the class is
     * not present the method returns quietly.
     */
    public void share(String path, String mimeType) {
        Activity act = Utils.toActivity(context);
        if (act!=null) {
            Class clsFileProvider;
            try {
                clsFileProvider = Class.forName("androidx.core.content.FileProvider");
            } catch (ClassNotFoundException ex) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri uri;
            try {
                // The authority passed is the package name, which must match the FileProvider
                // declared in the manifest. Exceptions from getUriForFile, such as a path outside
                // the provider's roots, arrive wrapped in InvocationTargetException and are only
                // logged.
                uri = (Uri) clsFileProvider.getMethod("getUriForFile",
                        new Class[]{Context.class, String.class, File.class})
                        .invoke(null, act, act.getPackageName(), new File(path));
            } catch (NoSuchMethodException ex) {
                Log.e("JSFiles", "share", ex);
                return;
            } catch (IllegalAccessException ex) {
                Log.e("JSFiles", "share", ex);
                return;
            } catch (InvocationTargetException ex) {
                Log.e("JSFiles", "share", ex);
                return;
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            String ext, mtype;
            // This inference checks only the last dot, not the last slash as getExtension does.
            // For example, "dir.v2/file" yields the extension "v2/file", the lookup finds nothing,
            // and the type falls back to application/octet-stream.
            if (mimeType == null) {
                int lastDot = path.lastIndexOf('.');
                if (lastDot > 0) {
                    ext = path.substring(lastDot + 1);
                    mtype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                } else
                    mtype = null;
            } else
                mtype = mimeType;

            intent.setType(mtype==null?"application/octet-stream":mtype);
            // NEW_TASK is set on the inner send intent, and the chooser (with no title) is started
            // from the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooser = Intent.createChooser(intent, null);
            act.startActivity(chooser);
        }
    }

    /**
     * Background results go to the scripts of every component as the app's own "ab.event"
     * broadcast, the way DispatchEvent sends an app-wide event: the name and the JSON as its one
     * argument.
     */
    private void fireEvent(String name, String json) {
        Intent intent = new Intent(Easy.ACTION_EVENT_BROADCAST);
        intent.putExtra("name", name);
        intent.putExtra("data", new String[]{json});
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Holding each FileObserver here keeps it reachable. Android stops delivering events from an
     * observer once it has been garbage collected.
     */
    private final HashMap<String,FileObserver> observers = new HashMap<>();

    public void startObserver(final String path, int mask, final String id) {
        // An id already in use is ignored even if its path or mask differ. Call stopObserver first
        // to replace it.
        if (observers.get(id)!=null) return;
        FileObserver observer = new FileObserver(path, mask) {
            @Override
            public void onEvent(int event, String eventPath) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("path", path);
                    jo.put("eventCode", event);
                    jo.put("eventPath", eventPath);
                    fireEvent("FileObserver." + id, jo.toString());
                } catch (Throwable ex) {
                    Log.e("JSFiles", "error", ex);
                }
            }
        };
        observers.put(id, observer);
        observer.startWatching();
        Log.i("JSFiles","Starting observer for path="+path+" and mask="+mask);
    }

    /**
     * An unknown id is a no-op. Removing the entry frees the id for a new startObserver call.
     */
    public void stopObserver(String id) {
        FileObserver observer = observers.get(id);
        if (observer != null) {
            observer.stopWatching();
            observers.remove(id);
        }
    }

    /**
     * Extracts on a new thread and then fires "unzipFinished" with count, folder, zip and, on
     * failure, error.
     */
    public void unzip(final String zip, final String folder) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                int count = 0;

                try {
                    File dstFolder = new File(folder);
                    dstFolder.mkdirs();
                    // The trailing separator stops a sibling with the same prefix from matching.
                    // With a target of "/x/out", an entry resolving to "/x/out2/f" fails the
                    // startsWith test.
                    String dstFolderPath = dstFolder.getCanonicalPath() + File.separator;
                    ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));

                    try {
                        ZipEntry ze;
                        while ((ze = zis.getNextEntry()) != null) {
                            String name = ze.getName();
                            // Only entry names under the canonical target are honoured.
                            File file = new File(dstFolder, name);

                            // entries that would land outside the target folder are skipped
                            String canonicalPath = file.getCanonicalPath();
                            if (canonicalPath.startsWith(dstFolderPath)) {
                                // Parents are made for every entry because archives may list files
                                // without their folder entries coming first.
                                file.getParentFile().mkdirs();
                                // A directory entry ("d/") is made as a folder, so the files in it
                                // can follow.
                                if (ze.isDirectory()) file.mkdirs();
                                else IOUtils.copyStream(zis, new FileOutputStream(file), false,true);
                                // Both folder and file entries count. Skipped entries do not.
                                count++;
                            }
                        }
                    } finally {
                        zis.close();
                    }

                } catch (Throwable ex) {
                    // Files extracted before the failure stay on disk, and count still reports
                    // them alongside the error.
                    error = ex.toString();
                }

                try {
                    JSONObject jo = new JSONObject();
                    if (error != null)
                        jo.put("error", error);

                    jo.put("count", count);
                    jo.put("folder", folder);
                    jo.put("zip", zip);
                    fireEvent("unzipFinished", jo.toString());

                } catch (Throwable ex) { }
            }
        }).start();
    }

    /**
     * Extracts one entry to dest and fires the caller-chosen event with ok, notFound or error
     * flags. The entry name must match exactly as stored, for example "dir/file.txt". dest's
     * parent folders are not created here.
     */
    public void unzipOne(final String zip, final String what, final String dest, final String event) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                boolean ok = false;
                boolean notFound = false;

                try {
                    ZipFile zipFile = new ZipFile(new File(zip));
                    try {

                        ZipEntry entry = zipFile.getEntry(what);
                        if (entry == null)
                            notFound = true;
                        else {
                            InputStream is = zipFile.getInputStream(entry);
                            File dstFile = new File(dest);
                            IOUtils.copyStream(is, new FileOutputStream(dstFile), false, true);
                            ok = true;
                        }

                    } finally {
                        zipFile.close();
                    }

                } catch (Throwable ex) {
                    error = ex.toString();
                }

                try {
                    JSONObject jo = new JSONObject();
                    if (ok)
                        jo.put("ok", true);
                    if (notFound)
                        jo.put("notFound", true);
                    if (error != null)
                        jo.put("error", error);

                    jo.put("what", what);
                    jo.put("dest", dest);
                    jo.put("zip", zip);
                    fireEvent(event, jo.toString());

                } catch (Throwable ex) { }
            }
        }).start();
    }

    /**
     * Walks the tree recursively and adds only regular files, so empty folders do not appear in
     * the archive. Entry names are the absolute path minus the first prefixLen characters.
     */
    private void zipFolderContent(File folder, ZipOutputStream zos, int prefixLen) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) return;

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory())
                zipFolderContent(file,zos,prefixLen);
            else {
                String name = file.getAbsolutePath().substring(prefixLen);
                Log.i("JSFiles", "Zipping " + name);
                InputStream is = new FileInputStream(file);
                try {
                    zos.putNextEntry(new ZipEntry(name));
                    IOUtils.copyStream(is, zos, false, false);
                    zos.closeEntry();
                } finally {
                    is.close();
                }
            }
        }
    }

    /**
     * Zips on a new thread and fires "zipFinished" with folder, zip and any error, but no count.
     */
    public void zip(final String folder, final String zip) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    File srcFolder = new File(folder);
                    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
                    try {
                        // The +1 skips the separator after the folder. For "/tmp/src" (8
                        // characters), prefixLen is 9, so "/tmp/src/a/b.txt" becomes the entry
                        // "a/b.txt".
                        int prefixLen = srcFolder.getAbsolutePath().length() + 1;
                        zipFolderContent(srcFolder, zos, prefixLen);
                        // finish writes the archive's central directory. Without it, the file
                        // would not be a readable zip.
                        zos.finish();
                    } finally {
                        zos.close();
                    }

                } catch (Throwable ex) {
                    error = ex.toString();
                }

                try {
                    JSONObject jo = new JSONObject();
                    if (error != null)
                        jo.put("error", error);

                    jo.put("folder", folder);
                    jo.put("zip", zip);
                    fireEvent("zipFinished", jo.toString());
                } catch (Throwable ex) { }
            }
        }).start();
    }

}
