/*
 * Checks several features on whole MainActivity instances built by Robolectric: the text size
 * chosen in the side menu, the contact dialog, header colours, the weather box and the update
 * prompt. setUp points the app at the test server, resets the static size level to 2, picks header
 * 1 and seeds the municipality list, since all of these live in static or shared state that
 * earlier tests may have changed. Unlike the news tests it does not extend PruebaNoticias, so it
 * drives menus and dialogs with its own private abrir, elegirTamano and tamano. Activities are
 * built and set up here but never closed.
 */
package com.velvenex.tribuna.varios

import android.Manifest
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bilibili.magicasakura.utils.ThemeUtils
import com.velvenex.tribuna.Aplicacion
import com.velvenex.tribuna.GeocoderDePrueba
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.dejarResponder
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.ine.Municipio
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.servidorDePrueba
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Weather, text size, contact, theme colours, update check. */
@RunWith(RobolectricTestRunner::class)
class VariosTest {

    /**
     * Both values are lazy so they read the Robolectric application of the running test. The
     * preferences file is the one named after the package, the same file in which PruebaNoticias
     * stores cabecera.
     */
    private val app: Application by lazy { RuntimeEnvironment.getApplication() }
    private val prefs by lazy { app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE) }

    private lateinit var base: String

    @Before
    fun setUp() {
        // The returned base URL is kept so soloUnaVersionNuevaMuestraElAviso can build the
        // update-check URL from it.
        base = servidorDePrueba()
        // ConstantHelper.tamanoSelect is static and the size tests set it to 1, 3 or 4, so each
        // test starts back at level 2.
        ConstantHelper.tamanoSelect = 2
        prefs.edit().putInt("cabecera", 1).commit()
        // Only Salamanca, with its code, is known. A geocoded town of Madrid, or none, therefore
        // finds no match in sinMunicipioConocidoNoMuestraNada.
        RESTHelper.getInstance().listMunicipios = listOf(Municipio().apply { name = "Salamanca"; codigo = "37274" })
    }

    @Test
    fun elTamanoElegidoCambiaLaPortada() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        esperarHasta { main.findViewById<TextView>(R.id.newsTitulo) != null }
        // Level 4 is the fourth radio button. The same dialog is returned so its close button can
        // be pressed afterwards.
        val dialogo = elegirTamano(main, 4)
        assertEquals(4, ConstantHelper.tamanoSelect)
        // At level 4 the title's size must be exactly calcularSize(4, ts18), in pixels, as both
        // textSize and getDimension give.
        esperarHasta { tamano(main, R.id.newsTitulo, 4, R.dimen.ts18) }
        dialogo.findViewById<View>(R.id.btnCerrarTamano).performClick()
        assertFalse(dialogo.isShowing)
    }

    // A news item (its text and comments), add comment, blogs and My news, each resized while it shows.
    @Test
    fun elTamanoLlegaALasDemasPantallas() {
        // An id extra on the start intent opens news item n101 directly, as a push does, so the
        // item's title is the first thing waited for.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("id", "n101")).setup().get()
        esperarHasta { main.findViewById<TextView>(R.id.txtTituloNew).text.isNotEmpty() }
        main.findViewById<View>(R.id.imgComment).performClick()
        esperarHasta { main.findViewById<TextView>(R.id.txtDescComment) != null }
        elegirTamano(main, 1)
        // From level 1, the title and the comment text must each be resized from their own base
        // dimension.
        esperarHasta { tamano(main, R.id.txtTituloNew, 1, R.dimen.ts25) && tamano(main, R.id.txtDescComment, 1, R.dimen.ts15) }
        main.findViewById<View>(R.id.floatingAddComment).performClick()
        esperarHasta { main.findViewById<TextView>(R.id.textTituAddComment)?.isShown == true }
        elegirTamano(main, 3)
        assertTrue(tamano(main, R.id.textTituAddComment, 3, R.dimen.texto_bold))
        main.findViewById<View>(R.id.menuBlogs).performClick()
        esperarHasta { main.findViewById<TextView>(R.id.newsTituloP)?.isShown == true }
        elegirTamano(main, 4)
        esperarHasta { tamano(main, R.id.newsTituloP, 4, R.dimen.ts18) }
        main.findViewById<View>(R.id.menuMisNoticias).performClick()
        esperarHasta { main.findViewById<TextView>(R.id.textDesMis)?.isShown == true }
        elegirTamano(main, 1)
        assertTrue(tamano(main, R.id.textDesMis, 1, R.dimen.textoDesMis))
    }

    @Test
    fun cadaBotonDeContactoEscribeASuDireccion() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The two buttons are tried in turn, on a new dialog each time, since each click closes
        // it. The contact button goes with the tribuna address, the app button with the app
        // address.
        for ((boton, correo) in listOf(R.id.btnContactoTribuna to R.string.main_mail_tribuna, R.id.btnAppMovil to R.string.main_mail_app)) {
            val dialogo = abrir(main, R.id.menuContacto)
            // The dialog's text is the tribuna address, whichever button is about to be pressed.
            assertEquals(main.getString(R.string.main_mail_tribuna), dialogo.findViewById<TextView>(R.id.textViewContacto).text.toString())
            dialogo.findViewById<View>(boton).performClick()
            val correoIntent = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SENDTO, correoIntent.action)
            assertEquals("mailto:" + main.getString(correo), correoIntent.dataString)
            assertFalse(dialogo.isShowing)
        }
        val dialogo = abrir(main, R.id.menuContacto)
        dialogo.findViewById<View>(R.id.btnCancelarCon).performClick()
        assertFalse(dialogo.isShowing)
    }

    @Test
    fun conCabeceraLaPortadaTomaSuColor() {
        prefs.edit().putInt("cabecera", 2).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        esperarHasta { main.findViewById<TextView>(R.id.iconLeidoF) != null }
        // Header 2 gives colorAvila. The read marker on the front page is a TextView, so its text
        // colour is compared.
        assertEquals(color(R.color.colorAvila), main.findViewById<TextView>(R.id.iconLeidoF).currentTextColor)
    }

    // The three literal colours map to the header's _trans, base and _dark colours; others and the default theme stay.
    @Test
    fun losLiteralesTomanLosColoresDeLaCabecera() {
        val aplicacion = app as Aplicacion
        prefs.edit().putInt("cabecera", 2).commit()
        assertEquals(color(R.color.colorAvila_trans), aplicacion.replaceColor(app, -1712306068))
        assertEquals(color(R.color.colorAvila), aplicacion.replaceColor(app, -298343))
        assertEquals(color(R.color.colorAvila_dark), aplicacion.replaceColor(app, -4696463))
        // A value that is none of the three literals comes back as given.
        assertEquals(0x123456, aplicacion.replaceColor(app, 0x123456))
        prefs.edit().putInt("cabecera", 13).commit()
        // Under header 13 even a literal comes back unchanged.
        assertEquals(-298343, aplicacion.replaceColor(app, -298343))
        // In the stubs, getColorById goes through whatever switchColor was registered and falls
        // back to the resource. This checks that colorPrimaryDark keeps its resource value under
        // header 13.
        assertEquals(color(R.color.colorPrimaryDark), ThemeUtils.getColorById(app, R.color.colorPrimaryDark))
    }

    @Test
    fun muestraElTiempoDeSuMunicipio() {
        val main = enLocalidad("salamanca")
        val temperatura = main.findViewById<TextView>(R.id.txtTiempo)
        esperarHasta { temperatura.text.isNotEmpty() }
        // The seed's forecast: sky 11 at 08 and 12n at 22, 14º at 08 and 23º at 16; other hours take the first.
        val hora = SimpleDateFormat("HH", Locale.US).format(Date())
        assertEquals(if (hora == "16") "23º" else "14º", temperatura.text.toString())
        assertEquals(if (hora == "22") R.drawable.partly_cloud_night else R.drawable.clear_day,
                shadowOf(main.findViewById<ImageView>(R.id.imgTiempo).drawable).createdFromResId)
    }

    @Test
    fun sinMunicipioConocidoNoMuestraNada() {
        // Madrid is geocoded but is not in the list from setUp, and null leaves the geocoder with
        // no town. Both must leave the text empty and the icon without a drawable.
        for (localidad in listOf("Madrid", null)) {
            val main = enLocalidad(localidad)
            assertEquals("", main.findViewById<TextView>(R.id.txtTiempo).text.toString())
            assertNull(main.findViewById<ImageView>(R.id.imgTiempo).drawable)
        }
    }

    // The same version shows nothing; a newer one shows the update prompt.
    @Test
    fun soloUnaVersionNuevaMuestraElAviso() {
        // This activity is built before siren.url is set, so its check must add no dialog; the
        // count of one below depends on that.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Only the second activity is built after this property points at version-next.json on the
        // test server.
        System.setProperty("siren.url", base + "apps/version-next.json")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        esperarHasta { ShadowDialog.getShownDialogs().isNotEmpty() }
        // Lets any late answer of the first check arrive before counting, so a second prompt would
        // show up as a count of two.
        dejarResponder()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertTrue(ShadowDialog.getShownDialogs()[0].isShowing)
    }

    /**
     * Level n clicks the radio button at index n - 1, so level 1 is the first. The dialog itself
     * is returned through also.
     */
    private fun elegirTamano(main: MainActivity, nivel: Int) = abrir(main, R.id.menuTamano).also {
        (it.findViewById<RadioGroup>(R.id.radioTamano).getChildAt(nivel - 1) as RadioButton).performClick()
    }

    /**
     * Uses exact float equality: the view's size in pixels must equal what calcularSize gives for
     * the level and the base dimension in pixels.
     */
    private fun tamano(main: MainActivity, vista: Int, nivel: Int, medida: Int) =
            main.findViewById<TextView>(vista).textSize == ConstantHelper.calcularSize(nivel, main.resources.getDimension(medida))

    private fun abrir(main: MainActivity, menu: Int): Dialog {
        main.findViewById<View>(menu).performClick()
        // The latest dialog is taken right after the click, then waited on until it shows.
        return ShadowDialog.getLatestDialog().also { esperarHasta { it.isShowing } }
    }

    private fun color(id: Int) = ContextCompat.getColor(app, id)

    // Main screen at a last known location whose geocoded town is [localidad] (none when null).
    private fun enLocalidad(localidad: String?): MainActivity {
        // Grants fine location and sets a GPS last known location, so the app can read a position
        // without waiting for a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.96; longitude = -5.66 })
        // The test geocoder's answer is the town; null means it gives none.
        GeocoderDePrueba.localidad = localidad
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
}
