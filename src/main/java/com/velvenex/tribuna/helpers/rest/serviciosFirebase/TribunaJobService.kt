/*
 * Job service with no work: onStartJob returns false, so nothing keeps running, and onStopJob
 * returns false, so the job isn't retried.
 */
package com.velvenex.tribuna.helpers.rest.serviciosFirebase

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

class TribunaJobService : JobService() {

    override fun onStartJob(jobParameters: JobParameters): Boolean {

        return false
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {

        return false

    }
}
