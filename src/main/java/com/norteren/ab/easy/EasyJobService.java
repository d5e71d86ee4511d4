/*
 * Connects the platform JobService to the app's job scheduler service. onCreate builds and sets up
 * a new Easy for this service. Job start and stop are forwarded to Easy's service object cast to
 * the job scheduler JobService type, and onDestroy shuts Easy down.
 */
package com.norteren.ab.easy;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

public class EasyJobService extends JobService {
    @Override
    public void onCreate() {
        Log.i("EasyJobService", "onCreate, class=" + getClass().getName());
        // Easy has to exist before onStartJob reads easy.easyService; the cast there throws if
        // setup produced a different kind of service object.
        easy = new Easy();
        easy.setupForService(this);
        super.onCreate();
    }

    Easy easy;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i("EasyJobService", "onStartJob params=" + params);
        return ((com.norteren.app.job_scheduler.JobService) easy.easyService).onStartJob(params);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("EasyJobService", "onStopJob params=" + params);
        return ((com.norteren.app.job_scheduler.JobService) easy.easyService).onStopJob(params);
    }

    @Override
    public void onDestroy() {
        easy.shutDown();
        super.onDestroy();
    }
}
