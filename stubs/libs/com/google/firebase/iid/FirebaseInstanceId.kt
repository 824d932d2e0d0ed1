// Plain stand-in for Firebase instance id (firebase-iid), a push service: the token is made on the
// device once and kept in the app's preferences.
package com.google.firebase.iid

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class FirebaseInstanceId private constructor() {

    val instanceId = Task()

    class InstanceIdResult(val token: String)

    class Task {
        /**
         * Hands the device's token to the listener on the main thread.
         */
        fun addOnSuccessListener(activity: Activity, listener: (InstanceIdResult) -> Unit): Task {
            val preferences = activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
            val token = preferences.getString(KEY, null) ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(KEY, it).apply()
            }
            Handler(Looper.getMainLooper()).post { listener(InstanceIdResult(token)) }
            return this
        }
    }

    companion object {
        private const val KEY = "firebase_instance_id_token"
        private val instance = FirebaseInstanceId()

        fun getInstance() = instance
    }
}
