/*
 * Hosts a JobScheduler job through two optional script actions. Each callback runs its action in a
 * fresh scope, with the job parameters bound as "params". It returns the scope result when that is
 * a Boolean, otherwise false. A missing action also yields false.
 */
package com.norteren.app.job_scheduler;

import android.app.job.JobParameters;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.Service;

public class JobService extends Service
{
    private Action onStartJob;
    private Action onStopJob;
    
    public boolean onStartJob(JobParameters params)
    {
        if (debug()) debug("onStartJob jobId="+params.getJobId());
        if (onStartJob != null)
        {
            Scope scope = makeNewScope();
            scope.put("params", params);
            executeBoxed("JobService.onStartJob", onStartJob, scope);
            Object result = scope.result();
            // Any non-Boolean result, including null, counts as false. The action must put a
            // Boolean true to tell the system the job's work is still going on.
            boolean ret = (result instanceof Boolean) ? (Boolean)result : false;
            if (debug()) debug("onStartJob returns "+ret);
            return ret;
        }
        if (debug()) debug("onStartJob: no onStartJob field, returning false");
        return false;
    }

    public boolean onStopJob(JobParameters params)
    {
        if (debug()) debug("onStopJob jobId="+params.getJobId());
        if (onStopJob != null)
        {
            Scope scope = makeNewScope();
            scope.put("params", params);
            executeBoxed("JobService.onStopJob", onStopJob, scope);
            Object result = scope.result();
            boolean ret = (result instanceof Boolean) ? (Boolean)result : false;
            if (debug()) debug("onStopJob returns "+ret);
            return ret;
        }
        if (debug()) debug("onStopJob: no onStopJob field, returning false");
        return false;
    }
}
