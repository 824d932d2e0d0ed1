package com.velvenex.tribuna.noticias

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.SplashActivity
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.News
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.modules.fragment.blogs.BlogsFragment
import com.velvenex.tribuna.modules.fragment.noticias.DetalleNewsFragment
import com.velvenex.tribuna.modules.fragment.noticias.NoticiasFragment
import com.velvenex.tribuna.servidorDePrueba
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer

/** Opens the app on a header and closes what it opened after each test, so old fragments leave the EventBus. */
abstract class PruebaNoticias {
    private val abiertas = mutableListOf<ActivityController<out Activity>>()
    lateinit var act: MainActivity

    fun abrir(cabecera: Int, intent: Intent? = null, splash: Boolean = false, leidas: String? = null) {
        servidorDePrueba()
        ConstantHelper.removeMapaNews()
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).edit().clear().putInt("cabecera", cabecera)
                .putBoolean("HEADER_ALREADY_PICKED", true).putString("readNews", leidas).commit()
        var inicio = intent
        if (splash) {
            val s = Robolectric.buildActivity(SplashActivity::class.java).setup().also { abiertas.add(it) }.get()
            esperarHasta(30) { shadowOf(s).peekNextStartedActivity() != null }
            inicio = shadowOf(s).nextStartedActivity
        }
        act = Robolectric.buildActivity(MainActivity::class.java, inicio).setup().also { abiertas.add(it) }.get()
        shadowOf(act).clearNextStartedActivities()
    }

    /** The intent a push opens the app with. */
    fun push(id: String) = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("id", id)

    // Activities other test classes leave open keep their fragments on the default EventBus, where they
    // would answer this test's events and overwrite the shared lists: each test starts a new default bus.
    @Before
    fun busNuevo() = EventBus::class.java.getDeclaredField("defaultInstance").run { isAccessible = true; set(null, null) }

    @After
    fun cerrar() = abiertas.forEach { it.pause().stop().destroy() }

    /** The user leaves the app for a moment and comes back to it. */
    fun salirYVolver() = abiertas.last().pause().stop().restart().resume()

    fun actual(): Fragment? = act.supportFragmentManager.findFragmentById(R.id.contentFragment)

    fun portada() = actual() as NoticiasFragment

    /** Opens the side menu's entry [menu] and lets its screen show. */
    fun abrirMenu(menu: Int) {
        act.findViewById<View>(menu).performClick()
        shadowOf(getMainLooper()).idle()
    }

    /** The view [id] of the screen shown. */
    fun <T : View> v(id: Int): T = actual()!!.requireView().findViewById(id)

    /** The list of the screen shown: the front page's or the blogs'. */
    fun lista(): RecyclerView = actual()!!.requireView().findViewById(R.id.newsRecycler)

    /** Opens blogs from the side menu and waits for the first page of the latest posts. */
    fun verBlogs() {
        act.findViewById<View>(R.id.menuBlogs).performClick()
        esperarHasta { actual() is BlogsFragment && (lista().adapter?.itemCount ?: 0) > 5 }
    }

    /** The front page's items: news ids (breaking marked *), P:post id, AD. */
    fun contenido() = ConstantHelper.listaNews.map {
        when (it) {
            is News -> it.stringIdentifier() + if (it.isDestacada) "*" else ""
            is Post -> "P:" + it.identifier
            is AdView -> "AD"
            else -> "?"
        }
    }

    /** The page the news pager shows. */
    fun pagina(): Fragment = (actual() as DetalleNewsFragment).childFragmentManager.fragments.firstOrNull { it.isMenuVisible } ?: Fragment()

    fun Fragment.texto(id: Int) = view?.findViewById<TextView>(id)?.text?.toString() ?: ""

    fun Fragment.pulsar(id: Int) = requireView().findViewById<View>(id).performClick()

    /** The view of the row at [pos] once the list has laid it out. */
    fun RecyclerView.fila(pos: Int): View {
        esperarHasta { scrollToPosition(pos); findViewHolderForAdapterPosition(pos) != null }
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** The comments the server keeps for the news item or post [id], newest first. */
    fun comentarios(id: String) = StandInServer.db().getAsJsonObject("comments").getAsJsonArray(id).map { it.asJsonObject }

    fun ultimoDialogo(): Dialog? = ShadowDialog.getLatestDialog()

    /** The message of the app's last modal. */
    fun mensaje() = ultimoDialogo()!!.findViewById<TextView>(R.id.textViewContacto).text.toString()

    /** Clicks the only button of the app's modal (retry, or accept). */
    fun Dialog.pulsar() = findViewById<View>(R.id.btnContactoTribuna).performClick()

    /** Picks text size [nivel] (1 to 4) in the side menu's dialog. */
    fun elegirTamano(nivel: Int) {
        abrirMenu(R.id.menuTamano)
        (ultimoDialogo()!!.findViewById<RadioGroup>(R.id.radioTamano).getChildAt(nivel - 1) as RadioButton).performClick()
    }
}
