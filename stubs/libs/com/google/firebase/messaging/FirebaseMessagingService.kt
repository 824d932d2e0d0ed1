// Plain stand-in for Firebase Cloud Messaging (firebase-messaging), a push service: no messages
// arrive by themselves; onNewToken and onMessageReceived are called on the app's subclass.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage(val data: Map<String, String>)
