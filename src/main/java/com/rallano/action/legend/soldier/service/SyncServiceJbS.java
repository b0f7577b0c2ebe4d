package com.rallano.action.legend.soldier.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public class SyncServiceJbS extends JobService {

    public static void scheduleSync(Context ctx) {
        ComponentName serviceName = new ComponentName(ctx, SyncServiceJbS.class);
        // Every call uses the same job id, so a new schedule replaces any pending job instead of
        // adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(8888, serviceName);
        builder.setMinimumLatency(1000L);
        builder.setOverrideDeadline(60000L);
        JobScheduler scheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        SyncService.performSync(this);
        // Returning false tells the system the work finished synchronously. onStopJob returning
        // false asks for no retry.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
