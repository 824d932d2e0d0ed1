package com.velvenex.tribuna

import android.os.Looper.getMainLooper
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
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
