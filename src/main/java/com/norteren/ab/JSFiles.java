/*
 * Gives JavaScript running in a WebView access to files, app assets, zip archives, file watching
 * and sharing; every public method is a JavascriptInterface entry point that takes string paths
 * and returns primitives or JSON text. Synchronous methods report failure in one of two ways: they
 * return false or null and keep the throwable in lastError, or they rethrow it as an Error. Bulk
 * copy, zip and unzip run on new threads and report completion by firing a named event into the
 * same WebView through WebViewHelper.fireEvent. Bulk copy progress can also be polled through the
 * shared volatile bs fields, and file observers are kept by caller-chosen id so they can be
 * stopped later.
 */
package com.norteren.ab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSFiles {

	private WebView webView;
	private Context context;
	/**
	 * Created by reflection in the constructor; any failure there becomes an Error, so a JSFiles
	 * instance never exists without an asset accessor.
	 */
	private final AssetAccess assets;
	public JSFiles(WebView webView) {
		this.webView = webView;
		context = webView.getContext();
		try {
			// newInstance needs a public no-argument constructor, and the cast needs the loaded
			// class to implement AssetAccess.
			assets  = (AssetAccess) Class.forName("com.norteren.ab.Assets").newInstance();
		} catch (Exception ex) { throw new Error(ex); }
	}
	/**
	 * Most recent throwable caught by the synchronous methods; the shown code never resets it, so
	 * getLastError can report an older failure after a later call succeeds.
	 */
	private Throwable lastError;
	@JavascriptInterface
	public String list(String path) {
		File file = new File(path);
		// File.list returns null when the path is not a readable directory, and that case yields
		// "[]".
		String[] list = file.list();
		JSONArray ja = new JSONArray();
		if (list != null)
			for (int i = 0; i < list.length; i++)
				try {
					// The index i is never negative, so the ignored JSONException path is not
					// expected to run.
					ja.put(i, list[i]);
				} catch (JSONException e) {
				}
		return ja.toString();
	}
	
	@JavascriptInterface
	public String listAssets(String path) {		
		String[] list;
		// Listing errors are logged but not stored in lastError, so JavaScript sees the same "[]"
		// as for an empty or missing folder.
		try { list = assets.list(context, path); }
		catch (IOException ex) {		
			Log.e("JSFiles", "listAssets", ex);
			return "[]";
		}
		if (list == null || list.length == 0) {
			return "[]";
		}
		JSONArray ja = new JSONArray();
		for (int i = 0; i < list.length; i++)
			try {
				ja.put(i, list[i]);
			} catch (JSONException e) {
			}
		return ja.toString();
	}	
	
	@JavascriptInterface
	public boolean exists(String path) {
		File file = new File(path);
		return file.exists();
	}

	@JavascriptInterface
	public String getName(String path) {
		File file = new File(path);
		return file.getName();
	}
	
	@JavascriptInterface
	public boolean isFile(String path) {
		File file = new File(path);
		return file.isFile();
	}	
	@JavascriptInterface
	public boolean isDirectory(String path) {
		File file = new File(path);
		return file.isDirectory();
	}	
	
	@JavascriptInterface
	public boolean canRead(String path) {
		File file = new File(path);
		return file.canRead();
	}
	@JavascriptInterface
	public boolean canWrite(String path) {
		File file = new File(path);
		return file.canWrite();
	}	

	@JavascriptInterface
	public boolean delete(String path) {
		File file = new File(path);
		return file.delete();
	}
	@JavascriptInterface
	public long lastModified(String path) {
		File file = new File(path);
		return file.lastModified();
	}	
	@JavascriptInterface
	public long length(String path) {
		File file = new File(path);
		return file.length();
	}	
	@JavascriptInterface
	public boolean mkdir(String path) {
		File file = new File(path);
		return file.mkdir();
	}
	@JavascriptInterface
	public boolean mkdirs(String path) {
		File file = new File(path);
		return file.mkdirs();
	}	
	@JavascriptInterface
	public boolean rename(String path, String newPath) {
		File file = new File(path);
		return file.renameTo(new File(newPath));
	}
	@JavascriptInterface
	public boolean setLastModified(String path, long date) {
		File file = new File(path);
		return file.setLastModified(date);
	}
	@JavascriptInterface
	public String getLastError() {
		// Throwable.toString gives the class name followed by the message, or null when nothing
		// has failed yet.
		return lastError != null ? lastError.toString() : null;
	}
	
	@JavascriptInterface
	public boolean createNewFile(String path) {
		try {
			// Returns false when the file already exists; an IOException is stored and rethrown as
			// an Error instead of giving false.
			return new File(path).createNewFile();
		} catch (IOException ex) {
			lastError = ex;
		  throw new Error(ex);
		}		
	}
	

	@JavascriptInterface
	public String createTempFile(String prefix, String suffix, String dir) {
		try {
	    // A null dir leaves the choice of folder to File.createTempFile, which also requires the
	    // prefix to be at least three characters long.
	    return File.createTempFile(
			  prefix, suffix, dir == null ? null : new File(dir)
			).toString();			
		} catch (IOException ex) {
			lastError = ex;
		  throw new Error(ex);
		}		
	}
	

	
	@JavascriptInterface
	public boolean copy(String src, String dst) {
		try {
			File srcFile = new File(src);
			File dstFile = new File(dst);
			File dstParent = dstFile.getParentFile();
			// The parent folders are created first so that copying to a new nested path works.
			if (dstParent != null && !dstParent.exists()) dstParent.mkdirs();
			if (srcFile.isDirectory())
				IOUtils.copyFolder(srcFile, dstFile);
			else 
				IOUtils.copyFile(srcFile, dstFile);
		} catch (final Throwable error) {
			lastError = error;
			Log.e("JSFiles", "copy", error);
			return false;
		}
		return true;
	}

	@JavascriptInterface
	public boolean copyAssets(String src, String dst) {
		try {
			File dstFile = new File(dst);
			// A folder is recognised only by a non-empty listing, so an empty asset folder goes to
			// copyAssetFile; that open fails and the method returns false.
			if (isAssetDir(src))
				copyAssetDir(src, dstFile);
			else 
				copyAssetFile(src, dstFile);
		} catch (final Throwable error) {
			lastError = error;
			Log.e("JSFiles", "copyAssets", error);
			return false;
		}
		return true;
	}

@JavascriptInterface
public boolean isAssetDir(String name) {
	try {
		String[] array = assets.list(context, name);		
		if (array == null) {
			Log.i("JSFiles", "assets.list returns null for "+name);
			return false;
		}
		Log.i("JSFiles", "assets.list returns array length="+array.length+" for name="+name);
		// Both an asset file and an empty asset folder list as length 0, so only a non-empty
		// folder gives true.
		return array.length != 0;
	} catch (Throwable error) {
		Log.e("JSFiles", "isAssetDir", error);
	}
	return false;
}

@JavascriptInterface
public boolean isAssetFile(String name) {
	try {
		// Only whether the asset opens is tested; the stream is closed at once without reading
		// from it.
		InputStream is = assets.open(context, name);
		is.close();
		return true;
	} catch (Throwable error) {
		return false;
	}
}

	
	/**
	 * Mirrors the asset tree recursively; for src "www" and child "img" it recurses with "www/img"
	 * into dst/img. Asset paths are joined with "/" whatever the platform separator.
	 */
	private void copyAssetDir(String src, File dst) throws IOException {
		dst.mkdirs();
		String[] names = assets.list(context, src);
		if (names == null) return;
		for (String name : names) {
			String srcName = src + "/" + name;
			File dstFile = new File(dst, name);
			if (isAssetDir(srcName))
				copyAssetDir(src + "/" + name, dstFile);
			else
				copyAssetFile(srcName, dstFile);
		}
	}

	private void copyAssetFile(String src, File dst) throws IOException {
		// The parent is created so a single asset can be copied to a path whose folders do not
		// exist yet.
		dst.getParentFile().mkdirs();
		InputStream is = assets.open(context, src);
		OutputStream os = new FileOutputStream(dst);
		IOUtils.copyStream(is, os);
	}


	@JavascriptInterface
	public boolean copyIntoFolder(String src, String dst) {
		try {
			File srcFile = new File(src);
			File dstFile = new File(dst);
			IOUtils.copyIntoFolder(srcFile, dstFile);
			return true;
		} catch (final Throwable error) {
			lastError = error;
			return false;
		}		
	}	
	

	

	@JavascriptInterface
	public boolean copyUriToFile(String sUri, String dst) {
		try {
			Uri uri = Uri.parse(sUri);
			// ContentResolver opens content, file and android.resource URIs, so this also copies
			// from pickers and other apps' providers.
			InputStream is = context.getContentResolver().openInputStream(uri);
			OutputStream os = new FileOutputStream(dst);
			IOUtils.copyStream(is, os);
			return true;
		} catch (final Throwable error) {
			lastError = error;
			return false;
		}
	}

	/**
	 * Set by cancelCopyInBackground and read by the copy worker between files and between buffers;
	 * volatile makes the change visible to the worker thread.
	 */
	private volatile boolean copyCancelled = false;

	/**
	 * The bs fields are written only by the copy worker and read by getBackgroundStatus. Each
	 * field is volatile, but a status snapshot is not atomic across fields, and they describe one
	 * run at a time.
	 */
	private volatile int bsFilesTotal = 0;
	private volatile int bsFilesCopied = 0;
	private volatile String bsFileName = null;
	private volatile long bsFileSize = 0;
	private volatile long bsFileBytesCopied = 0;
	private volatile long bsTotalBytesCopied = 0;
	private volatile boolean bsFinished = false;
	private volatile Throwable bsError = null;

	@JavascriptInterface
	public String getBackgroundStatus() {
		try {
			// JSONObject.put with a null value removes the key, so "fileName" is absent until the
			// first file starts.
			JSONObject jo = new JSONObject();
			jo.put("finished", bsFinished);
			if (bsError != null) jo.put("error", bsError.toString());
			jo.put("filesTotal", bsFilesTotal);
			jo.put("filesCopied", bsFilesCopied);
			jo.put("fileName", bsFileName);
			jo.put("fileSize", bsFileSize);
			jo.put("fileBytesCopied", bsFileBytesCopied);
			jo.put("totalBytesCopied", bsTotalBytesCopied);
			return jo.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	@JavascriptInterface
	public void copyInBackground(final String json) {
		// Reset before the thread starts so that a poll made right after this call cannot see the
		// previous run's finished flag or error.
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
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				try {
					// Expects an array of objects with "src" and "dst" strings; a parse error or
					// missing key ends the whole run with bsError set.
					JSONArray ja = new JSONArray(json);
					int n = ja.length();
					bsFilesTotal = n;
					bsTotalBytesCopied = 0;
					for (int i = 0; i < n; i++) {
						if (copyCancelled) break;
						JSONObject jo = ja.getJSONObject(i);
						String srcPath = jo.getString("src");
						String dstPath = jo.getString("dst");
						File srcFile = new File(srcPath);
						File dstFile = new File(dstPath);
						File dstParent = dstFile.getParentFile();
						// A directory or missing source stops the remaining batch; files copied
						// before it stay in place.
						if (!srcFile.isFile()) 
							throw new FileNotFoundException("Not an existing file: "+srcFile.toString());
						if (dstParent != null && !dstParent.exists()) {
							dstParent.mkdirs();
							// Passing false for ownerOnly makes the new parent folder readable and
							// writable by everyone, not only the app.
							dstParent.setReadable(true, false);
							dstParent.setWritable(true, false);
						}
						bsFileName = srcFile.getName();
						bsFileSize = srcFile.length();
						bsFileBytesCopied = 0;
						byte[] buffer = new byte[16*1024];
						InputStream is = new FileInputStream(srcFile);
						OutputStream os = new FileOutputStream(dstFile);
						int nb;
						// Cancellation is checked for every 16 KiB chunk, so a large file stops
						// within one buffer; read returns -1 at end of file, which ends the loop.
						while (!copyCancelled && (nb = is.read(buffer)) > 0) {
							os.write(buffer, 0, nb);
							bsFileBytesCopied += nb;
						}
						is.close();
						os.close();
						// A partly written file is deleted and the counters only grow for complete
						// files. With three files and a cancel during the second, filesCopied
						// stays 1, the second destination is removed and the third is never
						// opened.
						if (copyCancelled) 
							dstFile.delete();
						else {
							bsTotalBytesCopied += bsFileBytesCopied;
							bsFilesCopied++;
						}
					}
				} catch (Throwable ex) {
					Log.e("JSFiles", "error", ex);
					bsError = ex;
				}
				// Set on every exit path, including error and cancel, after all counters are
				// final; the event then reports count and any error.
				bsFinished = true;
				try {
					JSONObject res = new JSONObject();
					res.put("count", bsFilesCopied);
					if (bsError != null) res.put("error", bsError.toString());
					WebViewHelper.fireEvent("CopyInBackgroundFinished", res.toString(), webView);
				} catch (Throwable ex) { Log.e("JSFiles", "res error", ex); }
			}
		}).start();

	}
	
	@JavascriptInterface
	public void cancelCopyInBackground() {
		copyCancelled = true;
	}

	@JavascriptInterface
	public String read(String src) {
		InputStream is = null;
		try {
			File file = new File(src);
			long size = file.length();
			// Files over Integer.MAX_VALUE bytes return null without setting lastError.
			if (size > Integer.MAX_VALUE) return null;
			int isize = (int) size;
			is = new FileInputStream(src);
			byte[] buf = new byte[isize];
			// One read call fills the buffer and n is the number of bytes it returned; for an
			// empty file the buffer has length 0, read returns 0, and the result is an empty
			// string.
			int n = is.read(buf);
			return new String(buf, 0, n);
		} catch (final Throwable ex) {
			lastError = ex;
			throw new Error(ex);
		} finally {
			// A return inside finally replaces both the normal result and a thrown Error, so a
			// failed close yields null.
			try { if (is != null) is.close(); } 
			catch (final Throwable ex) {
			lastError = ex;
			return null;
			}
		}
	}
	
	@JavascriptInterface
	public String tail(String src, int readSize) {
		RandomAccessFile raf = null;
		try {
			File file = new File(src);
			long size = file.length();
			// a negative size reads the whole file
			if (readSize > size || readSize < 0) readSize = (int) size;
			raf = new RandomAccessFile(file, "r");
			raf.seek(size - readSize);
			byte[] buf = new byte[readSize];
			int n = raf.read(buf);
			return new String(buf, 0, n);
		} catch (final Throwable ex) {
			lastError = ex;
			throw new Error(ex);
		} finally {
			try { if (raf != null) raf.close(); } 
			catch (final Throwable ex) {
			lastError = ex;
			return null;
			}
		}
	}
	
	@JavascriptInterface
	public String readBase64(String src) {
		InputStream is = null;
		try {
			File file = new File(src);
			long size = file.length();
			if (size > Integer.MAX_VALUE) return null;
			int isize = (int) size;
			is = new FileInputStream(src);
			byte[] buf = new byte[isize];
			is.read(buf);
			// Base64.DEFAULT wraps the output with line breaks every 76 characters, and
			// writeBase64 decodes that same format.
			return Base64.encodeToString(buf, Base64.DEFAULT);
		} catch (final Throwable ex) {
			lastError = ex;
			throw new Error(ex);
		} finally {
			try { if (is != null) is.close(); } 
			catch (final Throwable ex) {
			lastError = ex;
			return null;
			}
		}
	}

	@JavascriptInterface
	public boolean write(String path, String data) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(path);
			// FileOutputStream truncates an existing file first, and getBytes encodes with the
			// platform default charset.
			byte[] buf = data.getBytes();
			os.write(buf);
			return true;
		} catch (final Throwable ex) {
			lastError = ex;
			return false;
		} finally {
			try { if (os != null) os.close(); } 
			catch (final Throwable ex) {
			lastError = ex;
			return false;
			}
		}
	}
	
	@JavascriptInterface
	public boolean writeBase64(String path, String data) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(path);
			byte[] buf = Base64.decode(data, Base64.DEFAULT);
			os.write(buf);
			return true;
		} catch (final Throwable ex) {
			lastError = ex;
			return false;
		} finally {
			try { if (os != null) os.close(); } 
			catch (final Throwable ex) {
			lastError = ex;
			return false;
			}
		}
	}

	@JavascriptInterface
	public boolean append(String path, String data) {
		FileWriter fw = null;
		try {
			// The true flag opens the file in append mode and creates it if it is missing.
			fw = new FileWriter(path, true);
			fw.write(data);
			return true;
		}
		catch (final Throwable ex) {
			lastError = ex;
			return false;
		}
		finally { try { if (fw != null) fw.close(); }
			catch (final Throwable ex) {
			lastError = ex;
			return false;
			}
		}
	}
	
	@JavascriptInterface
	public String readAsset(String src) {
		// Assets are always decoded as UTF-8, while read uses the platform default charset.
		try { return IOUtils.readInputStreamToString(assets.open(context, src), "UTF-8"); }
		catch (Throwable error) {
			lastError = error;
			return null;
		}
	}
	
	@JavascriptInterface
	public String extensionToMimeType(String ext) {
		// Takes the extension without a leading dot, for example "png"; unknown extensions give
		// null.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}
	
	@JavascriptInterface
	public String mimeTypeToExtension(String mimeType) {
		return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
	}
	
	@JavascriptInterface
	public String getExternalFilesDir() {
		File file = webView.getContext().getExternalFilesDir(null);
		return file != null ? file.toString() : null;
	}
	
	@JavascriptInterface
	public String getPublicDir(String type) {
		if (type == null) return null;
		// Maps a type such as "pictures" to the Environment constant DIRECTORY_PICTURES and reads
		// its value by reflection; an unknown name returns null.
		String fieldName = "DIRECTORY_" + type.toUpperCase();
		String dirName;
		try {
			Field field = Class.forName("android.os.Environment").getDeclaredField(fieldName);
			dirName = (String) field.get(null);
		} catch (Throwable error) { return null; }
		return Environment.getExternalStoragePublicDirectory(dirName).toString();
	}
	
	@JavascriptInterface
	public String getExternalDir() {
		return Environment.getExternalStorageDirectory().toString();
	}
	
	@JavascriptInterface
	public String getRootDir() {
		return Environment.getRootDirectory().toString();
	}
	
	@JavascriptInterface
	public String getFilesDir() {
		return webView.getContext().getFilesDir().toString();
	}

	@JavascriptInterface
	public String copyFolder(String src, String dst) {
		// Unlike the other copy methods, this one returns null on success and the error text on
		// failure, and it leaves lastError unchanged.
		try { IOUtils.copyFolder(new File(src), new File(dst)); }
		catch (Throwable error) { return error.toString(); }
		return null;
	}

	@JavascriptInterface
	public String readHex(String file, int pos, int len) {
		StringBuffer sb = new StringBuffer();
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			// Reads up to len bytes from pos; fewer bytes are returned near the end of the file,
			// and at or past the end n is -1, so the loop is skipped and "" is returned.
			raf.seek(pos);
			byte[] buf = new byte[len];
			int n = raf.read(buf);
			for (int i = 0; i < n; i++) {
				int v = buf[i] & 255;  //if converting to int, sign must be killed
				// Each byte becomes two uppercase hex digits: the signed byte -89 masks to 167,
				// 167 >> 4 is 10 giving "A", and 167 & 15 is 7 giving "7".
				sb.append("0123456789ABCDEF".charAt(v >> 4)); 
				sb.append("0123456789ABCDEF".charAt(v & 15));
			}
			return sb.toString();
		} 
		catch (Throwable error) { lastError = error; }
		finally {
			if (raf != null) try { raf.close(); } 
			catch (Throwable error) {	}
		}
		return null;		
	}

	@JavascriptInterface
	public void share(String path, String mimeType) {
		// Sharing needs an Activity; the method returns without any report when the context is not
		// one or FileProvider cannot be found.
		Activity act = Utils.toActivity(webView.getContext());		
		if (act == null) return;
		
	  Class clsFileProvider;
	  // Using reflection means there is no compile-time dependency on androidx; without that
	  // library on the classpath, share does nothing.
	  try { clsFileProvider = Class.forName("androidx.core.content.FileProvider"); }
	  catch (ClassNotFoundException except) { return; }
		Intent intent = new Intent(Intent.ACTION_SEND);
    Uri uri;
		try {
			uri = (Uri) clsFileProvider.getMethod(
			  "getUriForFile", Context.class, String.class, File.class
			).invoke(null, act, act.getPackageName(), new File(path));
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
    if (mimeType == null) {
    	// Derives the type from the text after the last dot, so "/sdcard/a.pdf" gives "pdf" and
    	// then "application/pdf"; without a usable extension the intent falls back to
    	// application/octet-stream.
    	int lastDot = path.lastIndexOf('.');
    	if (lastDot > 0) {
    		String ext = path.substring(lastDot + 1);
    		mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    	}
    }
    intent.setType(mimeType == null ? "application/octet-stream" : mimeType);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
    Intent chooser = Intent.createChooser(intent, null);
    act.startActivity(chooser);
	}
	
	/**
	 * Holding observers here keeps them strongly reachable, which matters because a FileObserver
	 * stops sending events once it is garbage collected.
	 */
	private final HashMap<String,FileObserver> observers = new HashMap<String,FileObserver>();
	
	@JavascriptInterface
	public void startObserver(final String path, final int mask, final String id) {
		FileObserver observer = observers.get(id);
		// A repeated id is ignored, even if it comes with a different path or mask.
		if (observer != null) return;
		observer = new FileObserver(path, mask) {
			@Override
			public void onEvent (final int event, final String eventPath) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("path", path);
					jo.put("eventCode", event);
					jo.put("eventPath", eventPath);
					final String json = jo.toString();
			    WebViewHelper.fireEvent("FileObserver."+id, json, webView);				
				}
				catch (Throwable ex) { Log.e("JSFiles", "error", ex); }
			}
		};
		observers.put(id, observer);
		observer.startWatching();
		Log.i("JSFIles", "Starting observer for path="+path+" and mask="+mask);
	}
	
	@JavascriptInterface
	public void stopObserver(final String id) {
		FileObserver observer = observers.get(id);
		if (observer != null) {
			// Stops watching before removing the entry, so no events arrive for an id that is
			// gone; unknown ids are ignored.
			observer.stopWatching();
			observers.remove(id);
		}		
	}
	
	@JavascriptInterface
	public void unzip(final String zip, final String folder) {
		new Thread(new Runnable() { public void run() {
			String error = null;
			int count = 0;
			try {
				File dstFolder = new File(folder);
				dstFolder.mkdirs();
				// The canonical form resolves ".." segments and symbolic links, so the containment
				// check compares real locations.
				String dstFolderPath = dstFolder.getCanonicalPath();
				// entries must stay inside the destination folder, not just share its name prefix
				String dstFolderPrefix = dstFolderPath.endsWith(File.separator) ? dstFolderPath : dstFolderPath + File.separator;
				ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
				try {
					while (true) {
						ZipEntry ze = zis.getNextEntry();
						Log.i("JSFiles", "zip entry: "+ze);
						if (ze == null) break;
						String name = ze.getName();
						// Reverses the encoding used by zipFolderContent: "__DOT__config/a"
						// becomes ".config/a".
						if (name.startsWith("__DOT__"))
							name = "." + name.substring(7);
						Log.i("JSFiles", "name="+name);
						File file = new File(dstFolder, name);
						String canonicalPath = file.getCanonicalPath();
						// An entry named "../evil.txt" resolves outside the destination folder, so
						// it is logged and skipped rather than written.
						if (canonicalPath.equals(dstFolderPath) || canonicalPath.startsWith(dstFolderPrefix)) {
							if (ze.isDirectory())
								file.mkdirs();
							else {
								file.getParentFile().mkdirs();
								// The same ZipInputStream serves every entry, so it must stay
								// usable for the next getNextEntry call after this copy.
								IOUtils.copyStream(zis, new FileOutputStream(file), false, true);
							}
							// Counts both folders and files that were written, but not skipped
							// entries.
							count++;
						}
						else
							Log.i("JSFiles", "Skipping file because of path mismatch: canonical="+
							  file.getCanonicalPath()+", dst="+dstFolderPath);
					}
				} finally { zis.close(); }
			} catch (Throwable ex) { error = ex.toString(); }
			// The event is fired even after an error, so JavaScript always receives
			// "unzipFinished" with whatever count was reached.
			try {
			  JSONObject jo = new JSONObject();
			  if (error != null) jo.put("error", error);
				jo.put("count", count);
				jo.put("folder", folder);
				jo.put("zip", zip);
		    WebViewHelper.fireEvent("unzipFinished", jo.toString(), webView);
			} catch (Throwable ex) {}
		} } ).start();
	}

	@JavascriptInterface
	public void unzipOne(final String zip, final String what, final String dest, final String event) {
		new Thread(new Runnable() { public void run() {
			String error = null;
			boolean ok = false;
			boolean notFound = false;
			try {
				ZipFile zipFile = new ZipFile(new File(zip));
				try {
					// The entry name must match exactly; no "__DOT__" translation is applied here.
					ZipEntry entry = zipFile.getEntry(what);
					if (entry == null)
						notFound = true;
					else {
						InputStream is = zipFile.getInputStream(entry);
						File dstFile = new File(dest);
						// The parent folders of dest are not created here, unlike in unzip.
						IOUtils.copyStream(is, new FileOutputStream(dstFile), false, true);
						ok = true;
					}
				} finally { zipFile.close(); }
			} catch (Throwable ex) { error = ex.toString(); }
			try {
			  JSONObject jo = new JSONObject();
			  if (ok) jo.put("ok", true);
			  if (notFound) jo.put("notFound", true);
			  if (error != null) jo.put("error", error);
			  jo.put("what", what);
			  jo.put("dest", dest);
			  jo.put("zip", zip);
		    // The caller chooses the event name; "ok" and "notFound" appear only when true, while
		    // "what", "dest" and "zip" are always present.
		    WebViewHelper.fireEvent(event, jo.toString(), webView);
			} catch (Throwable ex) {}
  	} } ).start();
	}

	@JavascriptInterface
	public String unzipText(String zip, String entryName) {
		try {
			ZipFile zipFile = new ZipFile(new File(zip));
			try {
				ZipEntry entry = zipFile.getEntry(entryName);
				if (entry == null) {
					lastError = new FileNotFoundException(entryName);
					return null;
				}
				InputStream is = zipFile.getInputStream(entry);
				return IOUtils.readInputStreamToString(is);
			} finally { zipFile.close(); }
		} catch (Throwable ex) { lastError = ex; return null; }
	}
	
	/**
	 * Walks the folder recursively and adds only files, so empty folders leave no entry. For
	 * folder /sdcard/site, prefixLen is 13, and /sdcard/site/css/a.css is stored as "css/a.css".
	 */
	private void zipFolderContent(File folder, ZipOutputStream zos, int prefixLen) throws IOException {
		File[] files = folder.listFiles();
		if (files == null) return;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory())
				zipFolderContent(file, zos, prefixLen);
			else {
				String name = file.getAbsolutePath().substring(prefixLen);
				// Only a relative name that starts with a dot is encoded, so ".git/config" becomes
				// "__DOT__git/config" while deeper dot names stay as they are.
				if (name.startsWith("."))
					name = "__DOT__" + name.substring(1);
				Log.i("JSFiles", "Zipping " + name);
				InputStream is = new FileInputStream(file);
				try {
					zos.putNextEntry(new ZipEntry(name));
					// The zip stream must remain open after each entry because the following
					// entries and finish still write to it.
					IOUtils.copyStream(is, zos, false, false);
					zos.closeEntry();
				} finally { is.close(); }
			}
		}
	}
	
	@JavascriptInterface
	public void zip(final String folder, final String zip) {
		new Thread(new Runnable() { public void run() {
			String error = null;		
			try {
				File srcFolder = new File(folder);
				ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
				try {
					// The +1 also removes the separator after the folder path, so entry names
					// never begin with "/".
					int prefixLen = srcFolder.getAbsolutePath().length()+1;
					zipFolderContent(srcFolder, zos, prefixLen);
					// finish writes the central directory that closes the archive before the
					// stream itself is closed.
					zos.finish();
				} finally { zos.close(); }
			} catch (Throwable ex) { error = ex.toString(); }
			try {
			  JSONObject jo = new JSONObject();
			  if (error != null) jo.put("error", error);
				jo.put("folder", folder);
				jo.put("zip", zip);
		    // Fired after success or failure; the "error" key appears only when zipping threw.
		    WebViewHelper.fireEvent("zipFinished", jo.toString(), webView);
			} catch (Throwable ex) {}
  	} } ).start();
	}

}
