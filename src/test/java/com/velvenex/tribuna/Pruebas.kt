package com.velvenex.tribuna

import android.location.Address
import android.location.Geocoder
import android.os.Looper.getMainLooper
import java.time.Duration
import java.util.Locale
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import standin.server.StandInServer

/** Starts the stand-in server once per JVM, points the app's URL settings at it and puts its data back to the seed. */
fun servidorDePrueba(): String {
    val base = StandInServer.start()
    StandInServer.pointAppAt(base)
    StandInServer.reset()
    return base
}

/** Idles the main looper, its clock too, while Retrofit's threads answer, until [cond] holds or [segundos] pass. */
fun esperarHasta(segundos: Long = 20, cond: () -> Boolean) {
    val fin = System.currentTimeMillis() + segundos * 1000
    while (System.currentTimeMillis() < fin) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        if (cond()) return
        Thread.sleep(20)
    }
    fail("Condition not met within $segundos s")
}

/** Lets requests still on their way come back, for a check that nothing more arrives. */
fun dejarResponder() = repeat(10) { Thread.sleep(50); shadowOf(getMainLooper()).idle() }

/**
 * Geocoder that finds the town a test sets (none when null): Robolectric's keeps its answer per instance, and the
 * app makes its own. Registered for all tests in robolectric.properties.
 */
@Implements(Geocoder::class)
class GeocoderDePrueba {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOfNotNull(localidad?.let { Address(Locale.US).apply { locality = it } })

    companion object {
        var localidad: String? = null
    }
}
