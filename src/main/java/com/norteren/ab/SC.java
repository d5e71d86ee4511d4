/*
 * Runtime integrity checks that end the process when the installed package does not match expected
 * values. cb schedules a process kill on a Handler five seconds later. sc compares a SHA digest of
 * the package signatures with an expected Base64 string and searches META-INF/CERT.SF for a text
 * fragment. tx searches META-INF/APP_BUIL.RSA for a four-byte value. A mismatch or an error in
 * either check calls cb, so the caller keeps running until the delay ends.
 */
package com.norteren.ab;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SC {

    /**
     * Returns at once. The Runnable is posted to a Handler on the calling thread's Looper, so the
     * caller needs a Looper, and the process is killed 5000 ms later.
     */
    public static void cb(Context context, final String msg) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int id = android.os.Process.myPid();
                android.os.Process.killProcess(id);
            }

        }, 5000);
    }

    // Checks the signature of the APK; the process is killed if the check fails.
    // sigStr - expected signature (base64 encoded)
    // extraStr - a fragment expected in META-INF/CERT.SF
    public static void sc(Context context, String sigStr, String extraStr) {
        try {
            // Equal loaders mean SC was loaded by the same loader as framework classes rather than
            // a separate app loader, and that counts as a failure.
            ClassLoader pmc = android.content.pm.PackageManager.class.getClassLoader();
            ClassLoader scc = SC.class.getClassLoader();
            if (pmc == scc) {
                cb(context, "");
                return;
            }
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // All signatures feed one digest in array order, so a package with several signers
            // yields a single combined hash. Base64 flag 0 is DEFAULT, which appends a newline;
            // trim removes it.
            MessageDigest md = MessageDigest.getInstance("SHA");
            for (Signature signature : packageInfo.signatures) {
                md.update(signature.toByteArray());
            }
            String currentSignature = Base64.encodeToString(md.digest(), 0).trim();
            // A null sigStr skips this comparison. After a mismatch the method still goes on to
            // the zip check, because cb only kills later.
            if ((sigStr != null) && (!sigStr.equals(currentSignature))) {
                cb(context, "");
            }

            boolean good = false;
            // sourceDir is the path of the installed APK.
            ZipFile zip = new ZipFile(packageInfo.applicationInfo.sourceDir);
            try {
                ZipEntry entry = zip.getEntry("META-INF/CERT.SF");
                String data = IOUtils.readInputStreamToString(zip.getInputStream(entry), "UTF-8");
                // The process is killed unless extraStr is found.
                if (data.indexOf(extraStr) > 0) {
                    good = true;
                }
                if (!good) {
                    cb(context, "");
                }
            } catch (Throwable th) { // CERT.SF not readable: fail if any other signature file is present
                for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (name.startsWith("META-INF/") && name.endsWith(".SF")) {
                        cb(context, ""); // kills the process
                        return;
                    }
                }
            }
            finally {
                // Closes the zip on every path through this block, including the return from
                // inside the catch.
                zip.close();
            }
        } catch(Exception ex) {
            // Failures in the package lookup, the digest or opening the zip are logged and treated
            // as a failed check.
            Log.e("SC", "error", ex);
            cb(context, "");
        }
    }

    /**
     * Loads the whole entry into memory, then scans it for value written as four big-endian bytes.
     * If the entry is missing, or anything throws, cb is called.
     */
    public static void tx(Context context, int value) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            boolean good = false;

            ZipFile zip = new ZipFile(packageInfo.applicationInfo.sourceDir);
            ZipEntry entry = zip.getEntry("META-INF/APP_BUIL.RSA");
            if (entry == null) {
                cb(context, "Signature verification error");
                return;
            }

            InputStream is = zip.getInputStream(entry);
            byte buf[] = IOUtils.readStream(is);
            zip.close();

            // big-endian bytes of value
            byte pat[] = new byte[4];
            // Example: value 0x0A0B0C0D gives pat = {0x0A, 0x0B, 0x0C, 0x0D}. Each cast to byte
            // keeps only the low 8 bits of the shifted value.
            pat[3] = (byte) value;
            pat[2] = (byte) (value >> 8);
            pat[1] = (byte) (value >> 16);
            pat[0] = (byte) (value >> 24);

            // Slides a four-byte window along buf and stops at the first position where all four
            // bytes match.
            for (int i = 0; i < buf.length -4; i++) {
                if (buf[i] == pat[0] && buf[i+1] == pat[1]
                        && buf[i+2] == pat[2] && buf[i+3] == pat[3]) {
                    good = true;
                    break;
                }
            }

            if (!good) {
                cb(context, "Signature verification failed");
            }
        } catch(Throwable th) {
            cb(context, "Signature verification error");
        }
    }

}
