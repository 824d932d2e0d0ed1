package com.velvenex.tribuna.noticias

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.tribuna.R
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.Secciones
import com.velvenex.tribuna.modules.adapter.AdapterSecciones
import com.velvenex.tribuna.modules.fragment.noticias.NoticiasFragment
import com.yarolegovich.discretescrollview.DiscreteScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class PortadaTest : PruebaNoticias() {
    private val pagina1 = listOf("n103*", "n101", "n102", "n103", "P:p1", "n104", "n105")
    private val local = listOf("n101", "n102", "n104", "n106")

    private fun carrusel() = portada().requireView().findViewById<DiscreteScrollView>(R.id.discreteSeccion)

    private fun leido(pos: Int) = lista().fila(pos).findViewById<TextView>(R.id.iconLeido).text.toString()

    // From the splash to the header's sections and cover, then more pages and pull to refresh.
    @Test
    fun portadaDeLaCabecera() {
        // n103 is not read because a longer read id contains it.
        abrir(1, splash = true, leidas = ",n1031,n102")
        esperarHasta { contenido() == pagina1 }
        esperarHasta { carrusel().findViewHolderForAdapterPosition(2) != null }
        assertEquals(listOf("Portada", "Local", "Deportes"), (0..2).map {
            carrusel().findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txtSeccion).text.toString()
        })
        assertEquals("El equipo local gana la final", lista().fila(0).findViewById<TextView>(R.id.txtNoticiaDestacada).text)
        assertNotEquals(leido(2), leido(3))
        lista().fila(7)
        esperarHasta { contenido().size > 7 }
        assertEquals(pagina1 + listOf("n106", "AD", "n107"), contenido())
        // The third page is empty: the footer stops loading.
        esperarHasta { (lista().fila(10) as ViewGroup).getChildAt(0).visibility == View.GONE }
        val antes = ConstantHelper.listaNews
        portada().onRefresh()
        esperarHasta { ConstantHelper.listaNews !== antes }
        assertEquals(pagina1, contenido())
    }

    // The server has no sections for header 0: the load fails; once the header is known, retry loads the cover.
    @Test
    fun paginaFallidaMuestraElModalYReintentarLaCarga() {
        abrir(0)
        esperarHasta { ultimoDialogo() != null }
        ConstantHelper.idCabecera = 1
        ultimoDialogo()!!.pulsar()
        esperarHasta { contenido().firstOrNull() == "n103*" }
    }

    // Opening a row cancels the page being loaded, and the list still loads more after it.
    @Test
    fun leerUnaNoticiaNoTerminaLaCargaDeMas() {
        abrir(1)
        esperarHasta { contenido().isNotEmpty() }
        lista().fila(1).findViewById<View>(R.id.newsFirstRelativeF).performClick()
        esperarHasta { actual() !is NoticiasFragment }
        act.onBackPressed()
        esperarHasta { actual() is NoticiasFragment }
        lista().fila(contenido().size)
        esperarHasta { "n107" in contenido() }
    }

    // The carousel, the side menu and a row's section label reach a section; position 0 the cover.
    // The screen is a phone's height, so that the side menu has room for its sections.
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun secciones() {
        abrir(1)
        // The sections come in their own request: the carousel needs them before it can scroll.
        esperarHasta { contenido().isNotEmpty() && carrusel().findViewHolderForAdapterPosition(1) != null }
        carrusel().smoothScrollToPosition(1)
        esperarHasta { contenido() == local }
        val antes = ConstantHelper.listaNews
        portada().onRefresh() // pull to refresh reloads the section shown
        esperarHasta { ConstantHelper.listaNews !== antes }
        assertEquals(local, contenido())
        carrusel().smoothScrollToPosition(0)
        esperarHasta { contenido().firstOrNull() == "n103*" }
        act.findViewById<View>(R.id.btnMenu).performClick()
        act.findViewById<RecyclerView>(R.id.recyclerSecciones).fila(1).findViewById<View>(R.id.contentSeccion).performClick()
        esperarHasta { contenido() == local }
        carrusel().smoothScrollToPosition(0)
        esperarHasta { contenido().firstOrNull() == "n103*" }
        lista().fila(3).findViewById<View>(R.id.txtSeccion).performClick()
        esperarHasta { contenido() == listOf("n103", "n105", "n107") }
        assertEquals(2, carrusel().currentItem)
    }

    // The carousel's adapter keeps its sections when handed back the list it holds, changed.
    @Test
    fun carruselRecibeLaListaQueYaTiene() {
        val lista = mutableListOf(Secciones())
        val adapter = AdapterSecciones(RuntimeEnvironment.getApplication(), lista)
        lista.add(Secciones())
        adapter.setList(lista)
        assertEquals(2, adapter.itemCount)
    }

    // Headers 10 and up show their corner's web page, without sections or a spinner left on.
    @Test
    fun cabeceraDeRinconMuestraSuPaginaWeb() {
        abrir(10)
        val web = portada().requireView().findViewById<WebView>(R.id.rinconesWebView)
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("rincones/netflix"))
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(View.GONE, portada().requireView().findViewById<View>(R.id.loadingView).visibility)
        assertNull(carrusel().adapter)
    }
}
