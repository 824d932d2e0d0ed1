// Stand-in for Firebase JobDispatcher (firebase-jobdispatcher, not served), a small working
// replacement: the service type the app's job extends; nothing in the app schedules a job.
package com.firebase.jobdispatcher

import android.app.Service
import android.content.Intent
import android.os.IBinder

interface JobParameters

abstract class JobService : Service() {

    abstract fun onStartJob(jobParameters: JobParameters): Boolean

    abstract fun onStopJob(jobParameters: JobParameters): Boolean

    override fun onBind(intent: Intent?): IBinder? = null
}
