/*
 * Reports which of the permissions requested in the manifest the app currently holds, in two
 * forms. check returns script objects: arrays of granted and denied names plus a name-to-boolean
 * map, all built through Easy. checkInJava fills the same three parts as Java collections. Both
 * default to every permission the package requests, as list reads it from the PackageManager.
 * Below API 23 (M) no runtime check is made, so check returns empty arrays and an empty map, and
 * checkInJava returns an empty Result.
 */
package com.norteren.ab.easy;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

public class Permissions {
    private Easy easy;
    public Permissions(Easy easy) {this.easy = easy;}

    public Scriptable check() {
        return check(list());
    }

    /**
     * On API 23 and later, this accepts either a single permission name or a String array. Any
     * other type, including null, raises an Error.
     */
    public Scriptable check(Object perm) {
        CheckResult result = new CheckResult();
        if (easy.androidSdk >= Build.VERSION_CODES.M) {
            String[] perms;
            if (perm instanceof String[]) {
                perms = (String[]) perm;
            }
            else if (perm instanceof String)  {
                perms = new String[]{perm.toString()};
            }
            else throw new Error("Wrong type for parameter in check()");
            Scriptable granted = easy.newArray();
            Scriptable denied = easy.newArray();
            Scriptable all = easy.newObject();
            int grantedCount = 0;
            int deniedCount = 0;
            for (int i = 0; i < perms.length; i++) {
                String p = perms[i];
                if (ContextCompat.checkSelfPermission(easy.context, p) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Each array gets dense indices from its own counter. For example, with three
                    // permissions where only the second is denied, granted holds indices 0 and 1
                    // and denied holds index 0.
                    denied.put(deniedCount++, denied, p);
                    all.put(p, all, false);
                } else {
                    granted.put(grantedCount++, granted, p);
                    all.put(p, all, true);
                }
            }
            result.granted = granted;
            result.denied = denied;
            result.all = all;
        } else {
            result.granted = easy.newArray();
            result.denied = easy.newArray();
            result.all = easy.newObject();
        }
        // The CheckResult holder is passed to easy.toObject, so scripts receive its three fields
        // together.
        return easy.toObject(result);
    }

    public Result checkInJava(String[] allPermissions) {
        // A null argument falls back to every permission the package requests.
        if (allPermissions == null) {
            allPermissions = list();
        }
        Result result = new Result();
        if (easy.androidSdk >= Build.VERSION_CODES.M) {
            for (String p : allPermissions) {
                if (ContextCompat.checkSelfPermission(easy.context, p) !=
                        PackageManager.PERMISSION_GRANTED) {
                    result.denied.add(p);
                    result.all.put(p, false);
                } else {
                    result.granted.add(p);
                    result.all.put(p, true);
                }
            }
        }
        return result;
    }

    public String[] list() {
        try {
            PackageInfo pi = easy.context.getPackageManager().getPackageInfo(easy.context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares no uses-permission entries.
            return pi.requestedPermissions;
        } catch (PackageManager.NameNotFoundException ex) {
            // The checked NameNotFoundException is wrapped in an Error, so callers need no throws
            // clause.
            throw new Error(ex);
        }
    }

    public static class CheckResult {
        public Scriptable granted;
        public Scriptable denied;
        public Scriptable all;
    }

    public static class Result {
        public HashMap<String, Boolean> all = new HashMap<>();
        public ArrayList<String> granted = new ArrayList<>();
        public ArrayList<String> denied = new ArrayList<>();
    }
}
