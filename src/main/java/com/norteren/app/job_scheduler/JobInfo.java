/*
 * Builds an Android JobInfo from evaluated settings: id, service class, optional requirements,
 * period and persistence. Only settings that evaluate to non-null reach the Builder, so unset ones
 * keep the platform defaults. Schedule calls build to get the JobInfo it submits.
 */
package com.norteren.app.job_scheduler;

import android.content.ComponentName;
import android.os.Build;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;
import com.norteren.app.List;
import com.norteren.app.StringValue;

public class JobInfo extends AppObject
{
    private Action id;
    private StringValue service;
    private List extras;
    private Action persisted;
    private Action interval;
    private Action flex;
    private Action requiresNetwork;
    private Action requiresBatteryNotLow;
    private Action requiresCharging;
    private Action requiresDeviceIdle;
    private Action requiresStorageNotLow;

    public android.app.job.JobInfo build(Scope scope)
    {
        // Without an id action, the job id is 1.
        int intId = evalToInteger(id, 1, scope);
        String theService = evalToString(service, null, scope);
        if (theService == null || theService.length() == 0)
            throw new CommonNode.AppError("The service is null or empty", "service");
        String pname = easy.context.getPackageName();
        // A bare class name is expanded by easy.ownComponentClass, while one containing a dot is
        // used as is. The component always uses this app's package name.
        if (theService.indexOf('.') < 0) theService = easy.ownComponentClass(theService);
        if (debug()) debug("id="+id+", class="+theService);
        Boolean thePersisted = evalToBoolean(persisted, null, scope);
        Integer theInterval = evalToInteger(interval, null, scope);
        Integer theFlex = evalToInteger(flex, null, scope);
        
        // Unlike the other requirements, requiresNetwork is a string, because it names a network
        // type constant.
        String theNetwork = evalToString(requiresNetwork, null, scope);
        Boolean theBatteryNotLow = evalToBoolean(requiresBatteryNotLow, null, scope);
        Boolean theCharging = evalToBoolean(requiresCharging, null, scope);
        Boolean theDeviceIdle = evalToBoolean(requiresDeviceIdle, null, scope);
        Boolean theStorageNotLow = evalToBoolean(requiresStorageNotLow, null, scope);
        android.app.job.JobInfo.Builder builder = new android.app.job.JobInfo.Builder(intId, 
                new ComponentName(pname, theService));
        if (theNetwork != null)
        {
            // A JobInfo NETWORK_TYPE_ constant, named with or without its prefix, e.g. "ANY".
            String field = theNetwork.startsWith("NETWORK_TYPE_") ? theNetwork : "NETWORK_TYPE_" + theNetwork;
            try
            {
                // An unknown name such as "FAST" makes getField throw, and the failure surfaces as
                // an AppError on requiresNetwork.
                builder.setRequiredNetworkType(android.app.job.JobInfo.class.getField(field).getInt(null));
            }
            catch (Throwable e)
            {
                throw new CommonNode.AppError("Invalid network type: " + theNetwork, "requiresNetwork");
            }
        }
        // The battery and storage requirements are applied only from Android O; on older systems
        // these values are dropped.
        if (theBatteryNotLow != null && easy.androidSdk >= Build.VERSION_CODES.O) builder.setRequiresBatteryNotLow(theBatteryNotLow);
        if (theCharging != null) builder.setRequiresCharging(theCharging);
        if (theDeviceIdle != null) builder.setRequiresDeviceIdle(theDeviceIdle);
        if (theStorageNotLow != null && easy.androidSdk >= Build.VERSION_CODES.O) builder.setRequiresStorageNotLow(theStorageNotLow);
        if (theInterval != null)
        {
            // Interval and flex are seconds multiplied by 1000 into milliseconds, so interval 900
            // becomes 900000 ms. The int product overflows past 2147483 seconds. Flex is used only
            // from Android N, and a flex without an interval is ignored.
            if (theFlex != null && easy.androidSdk >= Build.VERSION_CODES.N)
            {
                if (debug()) debug("Setting interval="+theInterval+" and flex="+theFlex);
                builder.setPeriodic(theInterval*1000, theFlex*1000);
            }
            else
            {
                if (debug()) debug("Setting interval="+theInterval);
                builder.setPeriodic(theInterval*1000);
            }
        }
        if (thePersisted != null)
        {
            if (debug()) debug("Setting persisted="+thePersisted);
            builder.setPersisted(thePersisted);
        }
        return builder.build();
    }
}
