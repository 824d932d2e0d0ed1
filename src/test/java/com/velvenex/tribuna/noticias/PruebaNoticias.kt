package com.velvenex.tribuna.noticias

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.servidorDePrueba
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Opens MainActivity on a header, as after the splash, and closes it after each test so its fragments leave the EventBus. */
abstract class PruebaNoticias {
    private var control: ActivityController<MainActivity>? = null
    val act: MainActivity get() = control!!.get()

    fun abrir(cabecera: Int, intent: Intent? = null): MainActivity {
        servidorDePrueba()
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).edit().clear()
                .putInt("cabecera", cabecera).putBoolean("HEADER_ALREADY_PICKED", true).commit()
        control = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return act
    }

    @After
    fun cerrar() {
        control?.pause()?.stop()?.destroy()
    }

    fun actual(): Fragment? = act.supportFragmentManager.findFragmentById(R.id.contentFragment)

    /** The view of the row at [pos] once the list has laid it out. */
    fun RecyclerView.fila(pos: Int): View {
        esperarHasta { scrollToPosition(pos); findViewHolderForAdapterPosition(pos) != null }
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Clicks the only button of the app's modal (retry, or accept). */
    fun Dialog.pulsar() = findViewById<Button>(R.id.btnContactoTribuna).performClick()

    fun ultimoDialogo(): Dialog? = ShadowDialog.getLatestDialog()
}
