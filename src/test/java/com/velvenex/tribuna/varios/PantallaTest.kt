package com.velvenex.tribuna.varios

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bilibili.magicasakura.utils.ThemeUtils
import com.velvenex.tribuna.Aplicacion
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.helpers.ConstantHelper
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
import org.robolectric.shadows.ShadowDialog

/** Issue 13, jobs 19 (text size), 20 (contact) and 21 (theme colours). */
@RunWith(RobolectricTestRunner::class)
class PantallaTest {

    private val app: Application by lazy { RuntimeEnvironment.getApplication() }
    private val prefs by lazy { app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE) }

    @Before
    fun setUp() {
        servidorDePrueba()
        ConstantHelper.tamanoSelect = 2
        prefs.edit().putInt("cabecera", 1).commit()
    }

    @Test
    fun elTamanoElegidoCambiaLaPortada() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val titulo = { main.findViewById<TextView>(R.id.newsTitulo) }
        esperarHasta { titulo() != null }
        val dialogo = abrir(main, R.id.menuTamano)
        (dialogo.findViewById<RadioGroup>(R.id.radioTamano).getChildAt(3) as RadioButton).performClick()
        assertEquals(4, ConstantHelper.tamanoSelect)
        val esperado = ConstantHelper.calcularSize(4, main.resources.getDimension(R.dimen.ts18))
        esperarHasta { titulo()?.textSize == esperado }
        dialogo.findViewById<android.view.View>(R.id.btnCerrarTamano).performClick()
        assertFalse(dialogo.isShowing)
    }

    @Test
    fun cadaBotonDeContactoEscribeASuDireccion() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for ((boton, correo) in listOf(R.id.btnContactoTribuna to R.string.main_mail_tribuna, R.id.btnAppMovil to R.string.main_mail_app)) {
            val dialogo = abrir(main, R.id.menuContacto)
            assertEquals(main.getString(R.string.main_mail_tribuna), dialogo.findViewById<TextView>(R.id.textViewContacto).text.toString())
            dialogo.findViewById<android.view.View>(boton).performClick()
            val correoIntent = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SENDTO, correoIntent.action)
            assertEquals("mailto:" + main.getString(correo), correoIntent.dataString)
            assertFalse(dialogo.isShowing)
        }
        val dialogo = abrir(main, R.id.menuContacto)
        dialogo.findViewById<android.view.View>(R.id.btnCancelarCon).performClick()
        assertFalse(dialogo.isShowing)
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun conCabeceraLaPortadaTomaSuColor() {
        prefs.edit().putInt("cabecera", 2).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        esperarHasta { main.findViewById<TextView>(R.id.iconLeidoF) != null }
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
        assertEquals(0x123456, aplicacion.replaceColor(app, 0x123456))
        prefs.edit().putInt("cabecera", 13).commit()
        assertEquals(-298343, aplicacion.replaceColor(app, -298343))
        assertEquals(color(R.color.colorPrimaryDark), ThemeUtils.getColorById(app, R.color.colorPrimaryDark))
    }

    private fun abrir(main: MainActivity, menu: Int): Dialog {
        main.findViewById<android.view.View>(menu).performClick()
        return ShadowDialog.getLatestDialog().also { esperarHasta { it.isShowing } }
    }

    private fun color(id: Int) = ContextCompat.getColor(app, id)
}
