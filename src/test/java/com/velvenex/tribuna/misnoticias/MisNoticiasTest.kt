/*
 * Drives the citizen-journalist screens in Robolectric against StandInServer, then checks two
 * things: the UI outcome (current fragment, toasts, dialog text, loading overlay) and the records
 * the server kept in its JSON db. setUp grants camera and storage permissions, opens header 1 and
 * starts the server. Each test then opens a menu entry, fills fields with escribir, clicks, and
 * waits with esperarHasta or pausa before reading lista(...) and the app's preferences. The
 * "token" preference links register or login to sending: when it is present, the menu goes
 * straight to AddNoticeFragment. Photos come from elegirFoto, which answers the
 * activity-for-result request the app started.
 */
package com.velvenex.tribuna.misnoticias

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import com.shawnlin.numberpicker.NumberPicker
import com.velvenex.tribuna.R
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.modules.fragment.misNoticias.AddNoticeFragment
import com.velvenex.tribuna.modules.fragment.misNoticias.MisNoticiasFragment
import com.velvenex.tribuna.noticias.PruebaNoticias
import com.yarolegovich.discretescrollview.DiscreteScrollView
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer

/** Citizen journalist register/login, sending a news item, push subscriptions. */
@RunWith(RobolectricTestRunner::class)
class MisNoticiasTest : PruebaNoticias() {

    /**
     * Holds the URL returned by StandInServer.start; only the subscription test uses it, to call
     * apis/register directly.
     */
    private lateinit var base: String
    /**
     * A getter, so each read looks up the preferences file named after the package again and sees
     * values the app committed after the test began.
     */
    private val prefs get() = act.getSharedPreferences(act.packageName, Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        // Granted through the application shadow, so the app's permission checks in the photo flow
        // find both permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        abrir(1)
        base = StandInServer.start()
    }

    /**
     * Takes pairs of view id and text and sets each text on its EditText; fields left out keep
     * their text, which the login test relies on when it rewrites only the password.
     */
    private fun escribir(vararg campos: Pair<Int, String>) = campos.forEach { (id, texto) -> v<EditText>(id).setText(texto) }

    // Lets any request that was sent come back.
    private fun pausa() {
        // The real sleep lets a background request finish, then idleFor runs main-looper work
        // posted within one simulated second; it is used where a test checks that nothing
        // happened, so esperarHasta has no condition to wait for.
        Thread.sleep(400)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Null when there is no dialog or the dialog lacks textViewContacto; the app's error dialogs
     * show their message in that view.
     */
    private fun dialogo() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.textViewContacto)?.text?.toString()

    /**
     * Reads one array of the server db, such as "journalists", "uploads" or "devices", as JSON
     * objects.
     */
    private fun lista(clave: String) = StandInServer.db().getAsJsonArray(clave).map { it.asJsonObject }

    @Test
    fun registroGuardaElTokenYAbreElEnvio() {
        abrirMenu(R.id.menuMisNoticias)
        v<View>(R.id.btnRegistroMis).performClick()
        // nanoTime makes the email unique on each run, so single below finds exactly one
        // journalist even if earlier registrations remain.
        val email = "reg${System.nanoTime()}@example.com"
        escribir(R.id.editEmailMis to email, R.id.editContrasenaMis to "clave1", R.id.editRepetirMis to "clave1",
                R.id.editNombreMis to "Luis", R.id.editDniMis to "11111111H")
        // The picker value 30 must come back from the server record as the string "30".
        v<NumberPicker>(R.id.numPikerMis).value = 30
        v<View>(R.id.btnAddRegistro).performClick()

        esperarHasta { actual() is AddNoticeFragment }
        val periodista = lista("journalists").single { it["email"].asString == email }
        assertEquals("30", periodista["age"].asString)
        // The token saved locally must be the one the server assigned to this journalist.
        assertEquals(periodista["token"].asString, prefs.getString("token", null))
        assertEquals(act.getString(R.string.usuario_correcto), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun registroConDatosMalosMuestraSuDialogoYNoEnvia() {
        abrirMenu(R.id.menuMisNoticias)
        v<View>(R.id.btnRegistroMis).performClick()
        // Each row holds password, repeat, email, DNI and expected error: a 4-char and a 20-char
        // password give error_tamano_contrasena, "clave1"/"clave2" gives error_contrasena, and an
        // empty email or DNI gives error_campos. The rows are List<Any>, hence the casts after
        // destructuring.
        listOf(listOf("1234", "1234", "a@b.es", "1H", R.string.error_tamano_contrasena),
                listOf("x".repeat(20), "x".repeat(20), "a@b.es", "1H", R.string.error_tamano_contrasena),
                listOf("clave1", "clave2", "a@b.es", "1H", R.string.error_contrasena),
                listOf("clave1", "clave1", "", "1H", R.string.error_campos),
                listOf("clave1", "clave1", "a@b.es", "", R.string.error_campos)).forEach { (clave, repetir, email, dni, error) ->
            escribir(R.id.editContrasenaMis to clave as String, R.id.editRepetirMis to repetir as String,
                    R.id.editEmailMis to email as String, R.id.editDniMis to dni as String, R.id.editNombreMis to "Luis")
            v<View>(R.id.btnAddRegistro).performClick()
            assertEquals(act.getString(error as Int), dialogo())
        }
        // After the wait there is still no toast and the screen is unchanged, so none of the five
        // attempts produced a server answer.
        pausa()
        assertEquals(0, ShadowToast.shownToastCount())
        assertTrue(actual() is MisNoticiasFragment)
    }

    @Test
    fun loginSinCampoNoEnviaConClaveMalaAvisaYBienAbreElEnvio() {
        abrirMenu(R.id.menuMisNoticias)
        v<View>(R.id.btnLoginMis).performClick()
        // With an empty password, no toast appears even after pausa.
        escribir(R.id.editEmailLogin to "ana@example.com", R.id.editContrasenaLogin to "")
        v<View>(R.id.btnLoginLogin).performClick()
        pausa()
        assertEquals(0, ShadowToast.shownToastCount())

        escribir(R.id.editContrasenaLogin to "mala1")
        v<View>(R.id.btnLoginLogin).performClick()
        // A wrong password gives error_login and stores no token.
        esperarHasta { ShadowToast.getTextOfLatestToast() == act.getString(R.string.error_login) }
        assertNull(prefs.getString("token", null))

        escribir(R.id.editContrasenaLogin to "clave123")
        v<View>(R.id.btnLoginLogin).performClick()
        esperarHasta { actual() is AddNoticeFragment }
        // The right password opens the send screen and stores the server's token "jt-1".
        assertEquals("jt-1", prefs.getString("token", null))
    }

    // Picks the gallery or the camera in the send screen's chooser and hands back [foto] as the result.
    private fun elegirFoto(boton: Int, foto: ByteArray) {
        v<View>(R.id.imgAddNews).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(boton).performClick()
        shadowOf(getMainLooper()).idle()
        // The started request's intent is handed back to receiveResult, so the result reaches the
        // request code the app used.
        val pedido = shadowOf(act).nextStartedActivityForResult.intent
        val datos = Intent()
        // The camera path reads the file at the EXTRA_OUTPUT Uri the app supplied, so the bytes go
        // there and the result carries no data; the gallery path returns a file Uri under DCIM.
        if (boton == R.id.btnAppMovil) {
            File(pedido.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).writeBytes(foto)
        } else {
            val elegida = File(Environment.getExternalStorageDirectory(), "DCIM/elegida.jpg")
            elegida.parentFile!!.mkdirs()
            elegida.writeBytes(foto)
            datos.data = Uri.fromFile(elegida)
        }
        shadowOf(act).receiveResult(pedido, Activity.RESULT_OK, datos)
    }

    @Test
    fun conTokenMisNoticiasEnviaLaNoticiaConFotoDeLaGaleria() {
        // commit writes synchronously, so the token is stored before the menu checks for it.
        prefs.edit().putString("token", "jt-1").commit()
        abrirMenu(R.id.menuMisNoticias)
        esperarHasta { actual() is AddNoticeFragment }
        // Position 1 of the site scroller is sent as site_id "2"; the camera test, which leaves it
        // at 0, gets "1".
        v<DiscreteScrollView>(R.id.discreteScrollViewAddNews).scrollToPosition(1)
        elegirFoto(R.id.btnContactoTribuna, ByteArray(300) { it.toByte() })
        escribir(R.id.editTituloAddNew to "Título", R.id.editEntradillaAddNew to "Entradilla", R.id.editNoticiaAddNew to "Cuerpo")
        v<View>(R.id.btnEnviarNoticia).performClick()
        // The overlay is visible right after the click, before any answer arrives.
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.contentCargando).visibility)

        esperarHasta { act.findViewById<View>(R.id.contentCargando).visibility == View.GONE }
        val subida = lista("uploads").single()
        // The entradilla is sent as "summary", and the filename is always "imagen noticia".
        assertEquals(listOf("Título", "Entradilla", "Cuerpo", "jt-1", "2", "imagen noticia"),
                listOf("title", "summary", "body", "token", "site_id", "filename").map { subida[it].asString })
        // The server records the photo's byte count, here the 300 bytes picked.
        assertEquals(300, subida.getAsJsonObject("photo")["size"].asInt)
        assertEquals(act.getString(R.string.result_noticia), ShadowToast.getTextOfLatestToast())
    }

    // Opens the send screen with the journalist [token] and picks a gallery photo of [bytes] bytes.
    private fun envioConFoto(token: String, bytes: Int) {
        prefs.edit().putString("token", token).commit()
        abrirMenu(R.id.menuMisNoticias)
        esperarHasta { actual() is AddNoticeFragment }
        // Only the size of the photo matters, so a zero-filled array is enough.
        elegirFoto(R.id.btnContactoTribuna, ByteArray(bytes))
    }

    @Test
    fun envioRechazadoPorElServidorMuestraElError() {
        // The server refuses an unknown token: the app shows the result_noticia_ko dialog and
        // nothing is stored.
        envioConFoto("jt-desconocido", 10)
        escribir(R.id.editTituloAddNew to "Título", R.id.editNoticiaAddNew to "Cuerpo")
        v<View>(R.id.btnEnviarNoticia).performClick()
        esperarHasta { dialogo() == act.getString(R.string.result_noticia_ko) }
        assertTrue(lista("uploads").isEmpty())
    }

    @Test
    fun trasEnviarUnaNoticiaLaSiguienteNoReusaSuFoto() {
        envioConFoto("jt-1", 300)
        // Only one photo is picked for both sends: the second send fails with the ko dialog, so a
        // successful send does not leave its photo for the next one.
        for (titulo in listOf("Primera", "Segunda")) {
            escribir(R.id.editTituloAddNew to titulo, R.id.editNoticiaAddNew to "Cuerpo")
            v<View>(R.id.btnEnviarNoticia).performClick()
            esperarHasta { act.findViewById<View>(R.id.contentCargando).visibility == View.GONE }
        }
        assertEquals(listOf("Primera"), lista("uploads").map { it["title"].asString })
        assertEquals(act.getString(R.string.result_noticia_ko), dialogo())
    }

    @Test
    fun sinTituloOTextoAvisaSinFotoFallaYConLaCamaraSeEnvia() {
        prefs.edit().putString("token", "jt-1").commit()
        abrirMenu(R.id.menuMisNoticias)
        esperarHasta { actual() is AddNoticeFragment }
        for ((titulo, texto) in listOf("" to "Cuerpo", "Título" to "")) {
            escribir(R.id.editTituloAddNew to titulo, R.id.editNoticiaAddNew to texto)
            v<View>(R.id.btnEnviarNoticia).performClick()
            // This is checked right after the click, without waiting, so the empty-field check
            // runs before any request.
            assertEquals(act.getString(R.string.noticia_campos), ShadowToast.getTextOfLatestToast())
        }
        // With title and body but no photo, the send fails with the ko dialog and hides the
        // overlay.
        escribir(R.id.editTituloAddNew to "Título", R.id.editNoticiaAddNew to "Cuerpo")
        v<View>(R.id.btnEnviarNoticia).performClick()
        esperarHasta { dialogo() == act.getString(R.string.result_noticia_ko) }
        assertEquals(View.GONE, act.findViewById<View>(R.id.contentCargando).visibility)
        assertTrue(lista("uploads").isEmpty())

        elegirFoto(R.id.btnAppMovil, ByteArray(120))
        v<View>(R.id.btnEnviarNoticia).performClick()
        esperarHasta { lista("uploads").isNotEmpty() }
        assertEquals("1", lista("uploads").single()["site_id"].asString)
        assertEquals(120, lista("uploads").single().getAsJsonObject("photo")["size"].asInt)
    }

    @Test
    fun suscripcionesPartenDeLasGuardadasYSeGuardanAlAceptarlas() {
        // Registers a device directly, with token_tribuna NOT_DEFINED and cabeceras=0; the
        // server's JSON answer carries the new token_tribuna.
        val token = JsonParser.parseString(URL(base + "apis/register?token_tribuna=NOT_DEFINED&token_firebase=f1&so=android&cabeceras=0")
                .readText()).asJsonObject["token_tribuna"].asString
        // Starts from the saved string "010000000000"; after the two taps and save, both the
        // server and the preferences hold "10000000000000".
        prefs.edit().putString("token_tribuna", token).putString("token_cabeceras", "010000000000").commit()
        abrirMenu(R.id.menuNotificaciones)
        v<View>(R.id.imgNotiSalamanca).performClick()
        v<View>(R.id.imgNotiAvila).performClick()
        v<View>(R.id.btnGuardarNoti).performClick()

        esperarHasta { ShadowToast.getTextOfLatestToast() == act.getString(R.string.suscrito) }
        assertEquals("10000000000000", lista("devices").single { it["token_tribuna"].asString == token }["cabeceras"].asString)
        assertEquals("10000000000000", prefs.getString("token_cabeceras", null))
    }

    @Test
    fun suscripcionRechazadaMuestraElErrorYNoGuarda() {
        // An unknown token_tribuna makes the server refuse: an error_subscrito toast, and
        // token_cabeceras stays unset.
        prefs.edit().putString("token_tribuna", "tt-desconocido").commit()
        abrirMenu(R.id.menuNotificaciones)
        v<View>(R.id.imgNotiSalamanca).performClick()
        v<View>(R.id.btnGuardarNoti).performClick()

        esperarHasta { ShadowToast.getTextOfLatestToast() == act.getString(R.string.error_subscrito) }
        assertNull(prefs.getString("token_cabeceras", null))
    }
}
