package com.velvenex.tribuna.launch

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper.getMainLooper
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.SplashActivity
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.helpers.rest.serviciosFirebase.TribunaFirebaseMessagingService
import com.velvenex.tribuna.modules.fragment.noticias.NewsFragment
import com.velvenex.tribuna.servidorDePrueba
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.server.StandInServer

/** Issue 8, jobs 3 and 4: push registration and opening a push. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app: Application by lazy { RuntimeEnvironment.getApplication() }
    private val prefs by lazy { app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE) }

    @Before
    fun setUp() {
        servidorDePrueba()
    }

    @Test
    fun registraElTokenUnaVezYElServicioRegistraElNuevo() {
        arrancar()
        esperarHasta { prefs.getBoolean("tribuna_reset_2019_09_04", false) }
        val token = prefs.getString("token_tribuna", null)
        val dispositivo = dispositivo(token)
        assertEquals(prefs.getString("token_firebase", null), dispositivo["token_firebase"].asString)
        assertEquals("android", dispositivo["so"].asString)

        // An unchanged token is not sent again: the server keeps the mask it had.
        prefs.edit().putString("token_cabeceras", "00100000000000").commit()
        arrancar()
        assertEquals("000000000000", dispositivo(token)["cabeceras"].asString)

        Robolectric.buildService(TribunaFirebaseMessagingService::class.java).create().get().onNewToken("firebase-2")
        esperarHasta { prefs.getString("token_firebase", null) == "firebase-2" }
        assertEquals(token, prefs.getString("token_tribuna", null))
        assertEquals("firebase-2", dispositivo(token)["token_firebase"].asString)
        assertEquals("00100000000000", dispositivo(token)["cabeceras"].asString)
    }

    @Test
    fun unRegistroFallidoSeEnviaCincoVecesComoMucho() {
        StandInServer.down(true)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val envios = { ShadowLog.getLogsForTag("FirebaseCrashlytics").count { it.msg.startsWith("regiterUserForPush OK") } }
        esperarHasta { envios() >= 5 }
        repeat(10) { Thread.sleep(50); shadowOf(getMainLooper()).idle() }
        assertEquals(5, envios())
        assertFalse(prefs.contains("token_tribuna"))
    }

    @Test
    fun unPushNotificaYAbreSuNoticia() {
        prefs.edit().putInt("cabecera", 1).commit()
        val servicio = Robolectric.buildService(TribunaFirebaseMessagingService::class.java).create().get()
        val avisos = shadowOf(app.getSystemService(NotificationManager::class.java))
        servicio.onMessageReceived(RemoteMessage(emptyMap()))
        assertEquals(0, avisos.size())
        servicio.onMessageReceived(mensaje("n102", "Presupuesto"))
        servicio.onMessageReceived(mensaje("n101", "Biblioteca"))
        assertEquals("Presupuesto", avisos.getNotification(0).extras.getString(Notification.EXTRA_TITLE))
        val aviso = avisos.getNotification(1)
        assertEquals("Biblioteca", aviso.extras.getString(Notification.EXTRA_TITLE))

        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(aviso.contentIntent).savedIntent).setup().get()
        val noticia = main.supportFragmentManager.findFragmentById(R.id.contentFragment) as NewsFragment
        esperarHasta { noticia.requireView().findViewById<TextView>(R.id.txtTituloNew).text.isNotEmpty() }
        assertEquals("Abre la nueva biblioteca del barrio", noticia.requireView().findViewById<TextView>(R.id.txtTituloNew).text.toString())
    }

    private fun mensaje(id: String, texto: String) = RemoteMessage(mapOf("id" to id, "site_id" to "1",
            "first_image_detail_url" to "", "message" to texto))

    private fun arrancar() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        esperarHasta { shadowOf(splash).nextStartedActivity != null }
    }

    private fun dispositivo(token: String?) = StandInServer.db().getAsJsonArray("devices")
            .map { it.asJsonObject }.first { it["token_tribuna"].asString == token }
}
