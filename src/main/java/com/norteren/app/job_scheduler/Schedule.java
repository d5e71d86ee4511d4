/*
 * Builds the configured JobInfo, submits it to the system JobScheduler, and stores the scheduler's
 * int result in the scope. The onSuccess or onFailure action then runs in that same scope, so it
 * can read the result.
 */
package com.norteren.app.job_scheduler;

import android.app.job.JobScheduler;
import android.content.Context;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class Schedule extends AppObject implements Action
{
    private JobInfo job;
    private Action onSuccess;
    private Action onFailure;
    
    @Override
    public Object execute(Scope scope)
    {
        android.app.job.JobInfo theJob = job.build(scope);
        JobScheduler jobScheduler = (JobScheduler)easy.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = jobScheduler.schedule(theJob);
        scope.putResult(result);
        // Any result other than RESULT_SUCCESS takes the failure branch. An error thrown by
        // job.build stops execute before anything is scheduled.
        if (result == JobScheduler.RESULT_SUCCESS)
        {
            if (debug()) debug("Success");
            if (onSuccess != null) executeBoxed("JobScheduler.Schedule.onSuccess", onSuccess, scope);
        }
        else
        {
            if (debug()) debug("Failure");
            if (onFailure != null) executeBoxed("JobScheduler.Schedule.onFailure", onFailure, scope);
        }
        return scope.result();
    }
}
