package com.norteren.app.job_scheduler;

import android.content.ComponentName;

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
        // The job id defaults to 1 when none is given, so jobs with no id replace one another.
        int intId = evalToInteger(id, 1, scope);
        String theService = evalToString(service, null, scope);
        if (theService == null || theService.length() == 0)
            throw new CommonNode.AppError("The service is null or empty", "service");
        String pname = easy.context.getPackageName();
        // A service name with no dot is made relative to the app package.
        if (theService.indexOf('.') < 0) theService = pname + "." + theService;
        if (debug()) debug("id="+id+", class="+theService);
        Boolean thePersisted = evalToBoolean(persisted, null, scope);
        Integer theInterval = evalToInteger(interval, null, scope);
        Integer theFlex = evalToInteger(flex, null, scope);
        
        // evaluated, but not applied to the builder
        evalToString(requiresNetwork, null, scope);
        evalToBoolean(requiresBatteryNotLow, null, scope);
        evalToBoolean(requiresCharging, null, scope);
        evalToBoolean(requiresDeviceIdle, null, scope);
        evalToBoolean(requiresStorageNotLow, null, scope);
        // The component is always in this app's package, whatever package the service name gives.
        android.app.job.JobInfo.Builder builder = new android.app.job.JobInfo.Builder(intId, 
                new ComponentName(pname, theService));
        if (theInterval != null)
        {
            // Flex is applied only on SDK 24 or later; otherwise, or with no flex, only the
            // interval is set.
            if (theFlex != null && easy.androidSdk >= 24)
            {
                if (debug()) debug("Setting interval="+theInterval+" and flex="+theFlex);
                // Interval and flex are given in seconds and turned into milliseconds, so 900
                // becomes 900000. A very large value overflows int before it is passed on.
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
