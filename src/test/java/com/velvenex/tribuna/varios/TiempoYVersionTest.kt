package com.velvenex.tribuna.varios

import android.Manifest
import android.app.Application
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper.getMainLooper
import android.widget.ImageView
import android.widget.TextView
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.helpers.pojos.ine.Municipio
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.servidorDePrueba
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Issue 13, jobs 18 (weather) and 22 (update check). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GeocoderDePrueba::class])
class TiempoYVersionTest {

    private val app: Application by lazy { RuntimeEnvironment.getApplication() }
    private lateinit var base: String

    @Before
    fun setUp() {
        base = servidorDePrueba()
        RESTHelper.getInstance().listMunicipios = listOf(Municipio().apply { name = "Salamanca"; codigo = "37274" })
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
        for (localidad in listOf("Madrid", null)) {
            val main = enLocalidad(localidad)
            assertEquals("", main.findViewById<TextView>(R.id.txtTiempo).text.toString())
            assertNull(main.findViewById<ImageView>(R.id.imgTiempo).drawable)
        }
    }

    // The same version shows nothing; a newer one shows the update prompt.
    @Test
    fun soloUnaVersionNuevaMuestraElAviso() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        System.setProperty("siren.url", base + "apps/version-next.json")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        esperarHasta { ShadowDialog.getShownDialogs().isNotEmpty() }
        repeat(10) { Thread.sleep(50); shadowOf(getMainLooper()).idle() }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals(true, ShadowDialog.getShownDialogs()[0].isShowing)
    }

    // Main screen at a last known location whose geocoded town is [localidad] (none when null).
    private fun enLocalidad(localidad: String?): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.96; longitude = -5.66 })
        GeocoderDePrueba.localidad = localidad
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
}

/** Geocoder that finds the town the test sets: Robolectric's keeps its answer per instance, and the app makes its own. */
@Implements(Geocoder::class)
class GeocoderDePrueba {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOfNotNull(localidad?.let { Address(Locale.US).apply { locality = it } })

    companion object {
        var localidad: String? = null
    }
}
