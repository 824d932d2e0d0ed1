/*
 * Push service that shows each data message as a notification and registers the device's push
 * token with the backend. Each notification takes a running id from shared preferences, used as
 * both notification id and PendingIntent request code, then stores the next id. On a new token,
 * the service sends it with the stored tribuna token and header token through RESTHelper, passing
 * itself as listener. Success writes the tokens back to preferences. Failure re-sends until the
 * attempt counter reaches five. token and cabeceras are kept in fields so the callbacks can reuse
 * them.
 */
package com.velvenex.tribuna.helpers.rest.serviciosFirebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.velvenex.tribuna.Aplicacion
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.interfaces.TribunaRegisterUserListener
import com.velvenex.tribuna.helpers.pojos.tribuna.RegisterFirebase
import com.velvenex.tribuna.helpers.pojos.tribuna.RegisterResponser
import com.velvenex.tribuna.helpers.rest.RESTHelper

class TribunaFirebaseMessagingService : FirebaseMessagingService(), TribunaRegisterUserListener {

    /**
     * Reset in onNewToken and raised in registerUserKO; it limits a registration to five attempts.
     */
    private var contadorIntentos = 0
    private var token = ""
    private var cabeceras = ""

    private val notificationIcon: Int
        get() {
            // API 21 and up use the status-bar drawable; earlier versions use the launcher mipmap.
            val useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            return if (useWhiteIcon) R.drawable.ic_stat_notify else R.mipmap.ic_launcher
        }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data: Map<String, String> = remoteMessage.data

        // Notification-only messages with an empty data map show nothing here.
        if (data.isNotEmpty()) {
            val sharedPreferences = getSharedPreferences(Aplicacion.mInstance?.packageName, Context.MODE_PRIVATE)
            val idNotificacion = sharedPreferences.getInt("id_notificacion", 0)

            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("id", remoteMessage.data["id"])
            intent.putExtra("site_id", remoteMessage.data["site_id"])
            intent.putExtra("first_image_detail_url", remoteMessage.data["first_image_detail_url"])
            intent.putExtra("message", remoteMessage.data["message"])

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // A separate request code for each id keeps an earlier pending notification from being
            // matched and given new extras; FLAG_ONE_SHOT lets each be sent only once.
            val pendingIntent = PendingIntent.getActivity(this, idNotificacion, intent, PendingIntent.FLAG_ONE_SHOT)

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this)
                    .setContentTitle(remoteMessage.data["message"])
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setSmallIcon(notificationIcon)
                    .setContentIntent(pendingIntent)

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(idNotificacion, notificationBuilder.build())

            val editor = sharedPreferences.edit()
            // Stored as id + 1, so messages 0, 1, 2 get distinct notifications instead of
            // replacing one another.
            editor.putInt("id_notificacion", idNotificacion + 1)
            editor.apply()

        }
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)

        token = newToken
        contadorIntentos = 0
        sendRegistrationToServer(newToken)
    }

    private fun sendRegistrationToServer(token : String) {
        val sharedPreferences = getSharedPreferences(Aplicacion.mInstance?.packageName, Context.MODE_PRIVATE)
        // Because a non-null default is given, a missing key yields "NOT_DEFINED" and registration
        // still goes ahead before any tribuna token is stored.
        val tribunaToken = sharedPreferences.getString("token_tribuna", "NOT_DEFINED")
        if (tribunaToken != null) {
            // A missing key gives the default; the elvis turns a null result into "".
            cabeceras = sharedPreferences.getString("token_cabeceras", "000000000000") ?: ""
            val registerFirebase = RegisterFirebase()
            registerFirebase.so = "android"
            registerFirebase.firebaseToken = token
            registerFirebase.tribunaToken = tribunaToken
            registerFirebase.cabeceras = cabeceras

            // The reply arrives in registerUserOK or registerUserKO on this service.
            RESTHelper.instance.regiterUserForPush(this, registerFirebase)
        }
    }

    /**
     * The tribuna token comes from the response; the other two values come from fields set before
     * the request.
     */
    override fun registerUserOK(registerResponser: RegisterResponser) {

        val sharedPreferences = getSharedPreferences(Aplicacion.mInstance?.packageName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("token_tribuna", registerResponser.tribunaToken)
        editor.putString("token_firebase", token)  // Firebase
        editor.putString("token_cabeceras", cabeceras)
        editor.apply()

    }

    override fun registerUserKO(error: String) {

        // Pre-increment: failures 1 to 4 each trigger a re-send and the fifth stops, so there are
        // five attempts in all.
        if (++contadorIntentos<5) {
            sendRegistrationToServer(token)
        }

    }
}
