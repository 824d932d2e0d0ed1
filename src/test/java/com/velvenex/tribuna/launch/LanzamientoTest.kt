/*
 * Runs the launch path under Robolectric: the splash loads towns, blogs and latest posts,
 * registers the device for push with the test server, and then starts either the header picker or
 * the main screen. arrancar drives one splash to the next intent it starts, principal builds
 * MainActivity from an intent and returns its main fragment, and dispositivo reads the device
 * record the server keeps for a token. setUp points the app at the server, resets its data and
 * empties RESTHelper's town list, so each test begins with a fresh load.
 */
package com.velvenex.tribuna.launch

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.firebase.messaging.RemoteMessage
import com.velvenex.tribuna.CabecerasActivity
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.SplashActivity
import com.velvenex.tribuna.dejarResponder
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.helpers.rest.serviciosFirebase.TribunaFirebaseMessagingService
import com.velvenex.tribuna.modules.fragment.noticias.NewsFragment
import com.velvenex.tribuna.modules.fragment.noticias.NoticiasFragment
import com.velvenex.tribuna.servidorDePrueba
import com.yarolegovich.discretescrollview.DiscreteScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.server.StandInServer

/** Launch, header picker, push registration, opening a push. */
@RunWith(RobolectricTestRunner::class)
class LanzamientoTest {

    private val app: Application by lazy { RuntimeEnvironment.getApplication() }
    /**
     * The private preference file named after the package, which is the same file the app reads.
     */
    private val prefs by lazy { app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE) }

    @Before
    fun setUp() {
        servidorDePrueba()
        // RESTHelper is a shared instance that lives across tests, so its town list is emptied
        // here to force a new load.
        RESTHelper.getInstance().listMunicipios = emptyList()
    }

    @Test
    fun primerArranqueGuardaLosMunicipiosYAbreElSelector() {
        // With no header picked yet, the splash leads to CabecerasActivity.
        assertEquals(CabecerasActivity::class.java.name, arrancar().component!!.className)
        // The towns are saved as text in listaMunicipios and kept in RESTHelper, where Salamanca
        // has code 37274.
        assertTrue(prefs.getString("listaMunicipios", "")!!.contains("Salamanca"))
        assertEquals("37274", RESTHelper.getInstance().listMunicipios.first { it.name == "Salamanca" }.codigo)
    }

    @Test
    fun conCabeceraCargaSusBlogsYAbreLaPortada() {
        // Stored towns, even an empty list, together with an already picked header 2, lead the
        // splash to the main screen.
        prefs.edit().putString("listaMunicipios", "[]").putBoolean("HEADER_ALREADY_PICKED", true).putInt("cabecera", 2).commit()
        val intent = arrancar()
        // Header 2's test data has one blog, b3, and one latest post, p7.
        assertEquals(listOf("b3"), RESTHelper.getInstance().listBlogs.map { it.identifier })
        assertEquals(listOf("p7"), RESTHelper.getInstance().listLastPost.map { it.identifier })
        assertTrue(principal(intent) is NoticiasFragment)
    }

    @Test
    fun sinServidorElModalReintentaYSigue() {
        // With the server down the splash shows its error dialog; the button is pressed only after
        // the server is back, so the retry goes through.
        StandInServer.down(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        esperarHasta { ShadowDialog.getLatestDialog()?.isShowing == true }
        StandInServer.down(false)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnContactoTribuna).performClick()
        esperarHasta { shadowOf(splash).nextStartedActivity?.component?.className == CabecerasActivity::class.java.name }
        // The retried load has saved the towns.
        assertTrue(prefs.contains("listaMunicipios"))
    }

    // First pick subscribes the device with the one-hot mask; a later pick from the main screen only changes header.
    @Test
    fun elegirCabeceraSuscribeYMuestraSuPortada() {
        // On a first launch arrancar returns the intent for the picker, which is then built from
        // it; the device token arrives asynchronously, hence the wait.
        val cabeceras = Robolectric.buildActivity(CabecerasActivity::class.java, arrancar()).setup().get()
        esperarHasta { prefs.contains("token_tribuna") }
        val token = prefs.getString("token_tribuna", null)
        // On a first pick there is no close icon.
        assertEquals(View.GONE, cabeceras.findViewById<View>(R.id.iconCloseCabecera).visibility)
        assertEquals("Fiestas de la ciudad en octubre", titularTrasElegir(cabeceras, 2))
        // Header 2 sets the second character of the 14-character mask, both on the server and in
        // token_cabeceras.
        assertEquals("01000000000000", dispositivo(token)["cabeceras"].asString)
        assertEquals("01000000000000", prefs.getString("token_cabeceras", null))

        // The cabecera_cerrar extra opens the picker from the main screen, where it can be closed.
        val cambio = Robolectric.buildActivity(CabecerasActivity::class.java,
                Intent(app, CabecerasActivity::class.java).putExtra("cabecera_cerrar", true)).setup().get()
        assertEquals(View.VISIBLE, cambio.findViewById<View>(R.id.iconCloseCabecera).visibility)
        assertEquals("Abre la nueva biblioteca del barrio", titularTrasElegir(cambio, 1))
        assertEquals(1, prefs.getInt("cabecera", 0))
        // The pick updates cabecera to 1, while the device record on the server keeps
        // 01000000000000.
        assertEquals("01000000000000", dispositivo(token)["cabeceras"].asString)
        cambio.findViewById<View>(R.id.iconCloseCabecera).performClick()
        // The close icon finishes the picker.
        assertTrue(cambio.isFinishing)
    }

    @Test
    fun registraElTokenUnaVezYElServicioRegistraElNuevo() {
        arrancar()
        // Waits on this flag before reading the token and the device record.
        esperarHasta { prefs.getBoolean("tribuna_reset_2019_09_04", false) }
        val token = prefs.getString("token_tribuna", null)
        val dispositivo = dispositivo(token)
        // The device record holds the Firebase token the app saved and so set to android.
        assertEquals(prefs.getString("token_firebase", null), dispositivo["token_firebase"].asString)
        assertEquals("android", dispositivo["so"].asString)

        // An unchanged token is not sent again: the server keeps the mask it had.
        prefs.edit().putString("token_cabeceras", "00100000000000").commit()
        // A second launch with a changed token_cabeceras still leaves the server's mask as it was.
        arrancar()
        // The server still holds the mask from the first registration, made before any header was
        // picked.
        assertEquals("000000000000", dispositivo(token)["cabeceras"].asString)

        // A new Firebase token re-registers the device under the same token_tribuna and now sends
        // the mask stored in token_cabeceras.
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
        // Counts the Crashlytics log lines that begin with this text, one for each send.
        val envios = { ShadowLog.getLogsForTag("FirebaseCrashlytics").count { it.msg.startsWith("regiterUserForPush OK") } }
        esperarHasta { envios() >= 5 }
        // Gives time for any sixth send to appear before asserting exactly 5.
        dejarResponder()
        assertEquals(5, envios())
        // No registration succeeded, so no token was stored.
        assertFalse(prefs.contains("token_tribuna"))
    }

    // The pushed news item is of header 1 while header 2 is chosen.
    @Test
    fun unPushNotificaYAbreSuNoticia() {
        prefs.edit().putInt("cabecera", 2).commit()
        val servicio = Robolectric.buildService(TribunaFirebaseMessagingService::class.java).create().get()
        val avisos = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A message without data posts no notification.
        servicio.onMessageReceived(RemoteMessage(emptyMap()))
        assertEquals(0, avisos.size())
        servicio.onMessageReceived(mensaje("n102", "Presupuesto"))
        servicio.onMessageReceived(mensaje("n101", "Biblioteca"))
        // Notifications are indexed in the order they were posted.
        assertEquals("Presupuesto", avisos.getNotification(0).extras.getString(Notification.EXTRA_TITLE))
        val aviso = avisos.getNotification(1)
        assertEquals("Biblioteca", aviso.extras.getString(Notification.EXTRA_TITLE))

        // The notification's intent opens MainActivity on the NewsFragment for n101, even though
        // header 2 is the one chosen.
        val noticia = principal(shadowOf(aviso.contentIntent).savedIntent) as NewsFragment
        esperarHasta { noticia.requireView().findViewById<TextView>(R.id.txtTituloNew).text.isNotEmpty() }
        assertEquals("Abre la nueva biblioteca del barrio", noticia.requireView().findViewById<TextView>(R.id.txtTituloNew).text.toString())
    }

    private fun arrancar(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Waits until the splash has started its next screen.
        esperarHasta { shadowOf(splash).peekNextStartedActivity() != null }
        // Back from the next screen leaves the app: the splash is gone.
        assertTrue(splash.isFinishing)
        // nextStartedActivity also removes the intent from Robolectric's queue, unlike
        // peekNextStartedActivity.
        return shadowOf(splash).nextStartedActivity
    }

    private fun principal(intent: Intent): Fragment? = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            .supportFragmentManager.findFragmentById(R.id.contentFragment)

    // Brings the card of header [id] to the centre, taps it and returns the first headline of the front page that opens.
    private fun titularTrasElegir(cabeceras: CabecerasActivity, id: Int): String {
        val carrusel = cabeceras.findViewById<DiscreteScrollView>(R.id.discreteScrollView)
        esperarHasta { carrusel.adapter != null }
        // A card's position is its header id minus one.
        carrusel.scrollToPosition(id - 1)
        esperarHasta { carrusel.findViewHolderForAdapterPosition(id - 1) != null }
        carrusel.findViewHolderForAdapterPosition(id - 1)!!.itemView.findViewById<View>(R.id.imageCabecereaCard).performClick()
        assertEquals(id, prefs.getInt("cabecera", 0))
        assertTrue(prefs.getBoolean("HEADER_ALREADY_PICKED", false))
        esperarHasta { shadowOf(cabeceras).peekNextStartedActivity() != null }
        val portada = principal(shadowOf(cabeceras).nextStartedActivity)!!.requireView()
        var titular: TextView? = null
        // Assigning inside the condition keeps the view found on the last check.
        esperarHasta { titular = portada.findViewById(R.id.newsFirstTituloF); titular?.text?.isNotEmpty() == true }
        return titular!!.text.toString()
    }

    /**
     * Data of a push: a news id, site 1, an empty image URL, and the text that becomes the
     * notification title.
     */
    private fun mensaje(id: String, texto: String) = RemoteMessage(mapOf("id" to id, "site_id" to "1",
            "first_image_detail_url" to "", "message" to texto))

    /**
     * Finds the device in the server's devices array whose token_tribuna matches; first throws if
     * there is none.
     */
    private fun dispositivo(token: String?) = StandInServer.db().getAsJsonArray("devices")
            .map { it.asJsonObject }.first { it["token_tribuna"].asString == token }
}
