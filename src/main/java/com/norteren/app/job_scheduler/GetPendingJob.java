/*
 * Finds the pending JobScheduler job with a given id and stores its JobInfo, or null, as the scope
 * result.
 */
package com.norteren.app.job_scheduler;

import android.app.job.JobScheduler;
import android.content.Context;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class GetPendingJob extends AppObject implements Action
{
    private Action jobId;

    @Override
    public Object execute(Scope scope)
    {
        // The id defaults to 1, as in JobInfo; the result is the scheduled JobInfo, or null.
        int theId = evalToInteger(jobId, 1, scope);
        JobScheduler jobScheduler = (JobScheduler)easy.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        android.app.job.JobInfo result = null;
        // Every pending job is checked against the id. With no match, result stays null.
        for (android.app.job.JobInfo job : jobScheduler.getAllPendingJobs())
            if (job.getId() == theId) result = job;
        if (debug()) debug("jobId=" + theId + ", job=" + result);
        scope.putResult(result);
        return scope.result();
    }
}
