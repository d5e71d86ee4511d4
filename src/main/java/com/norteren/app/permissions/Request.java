/*
 * Requests any permissions not yet granted and runs onGranted or onDenied, then onResult. When
 * none are denied, the handlers run at once in the caller's scope. Otherwise a one-shot handler
 * for onRequestPermissionsResult is registered before the system dialog is requested. It runs the
 * handlers later in a child scope holding the request code, permissions and grant results.
 */
package com.norteren.app.permissions;

import android.content.pm.PackageManager;

import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.app.Permissions;

public class Request extends AppObject implements Action {
    private Permissions permissions;
    private Action onGranted,
            onDenied,
            onResult;

    @Override
    public Object execute (final Scope scope) {
        String[] permList = null;
        if (permissions != null) permList = permissions.getList();
        com.norteren.ab.easy.Permissions.Result result =
                easy.permissions.checkInJava(permList);
        scope.put("checkResult", result);
        final Scope s = makeNewScope(scope);
        if(result.denied.size() == 0) {
            easy.execute(onGranted, scope);
            easy.execute(onResult, scope);
        }
        else {
            // Masks the node id to 0..65535 so the request code is never negative; a node id of
            // 0x12345 gives 0x2345.
            final int code = getNodeId() & 0xffff;
            easy.events.addHandler("onRequestPermissionsResult", new Events.Handler() {
                        @Override
                        public Object onEvent(String eventName, Object... params) {
                            int requestCode = (int) params[0];
                            String[] permissions = (String[]) params[1];
                            int[] grantResults = (int[]) params[2];
                            // Results for other requests are ignored, and the handler removes
                            // itself only on a match so it fires once.
                            if (requestCode != code) return null;
                            easy.events.removeHandler("onRequestPermissionsResult", this);
                            s.put("requestCode", requestCode);
                            s.put("permissions", permissions);
                            s.put("grantResults", grantResults);
                            // An empty grantResults array leaves allGranted true and so runs
                            // onGranted.
                            boolean allGranted = true;
                            for(int i = 0; i < grantResults.length; i++) {
                                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                    allGranted = false;
                                    break;
                                }
                            }
                            if(allGranted) easy.execute(onGranted, s);
                            else easy.execute(onDenied, s);
                            easy.execute(onResult, s);
                            return null;
                        }
                    });
            String[] perms = new String[result.denied.size()];
            result.denied.toArray(perms);
            // The handler is added before this call, so a reply cannot arrive with no one
            // listening.
            easy.activity.requestPermissions(perms,  code);
        }
        scope.putResult(result);
        return null;
    }

}
