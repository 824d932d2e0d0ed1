/*
 * Tests reading news through the PruebaNoticias helpers. A test either starts at the splash and
 * taps a front-page row, or opens n101 directly through push. The first test pages
 * DetalleNewsFragment's ViewPager across news, post and ad items, the keep-reading bar and the way
 * back. The second covers sharing, text-to-speech, the gallery, related news and video on a
 * NewsFragment. The third covers retry after a refused load. Content arrives asynchronously, so
 * nearly every check waits with esperarHasta.
 */
package com.velvenex.tribuna.noticias

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velvenex.tribuna.R
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.modules.fragment.blogs.PostFragment
import com.velvenex.tribuna.modules.fragment.noticias.AdMobFragment
import com.velvenex.tribuna.modules.fragment.noticias.DetalleNewsFragment
import com.velvenex.tribuna.modules.fragment.noticias.NewsFragment
import com.velvenex.tribuna.modules.fragment.noticias.NoticiasFragment
import java.time.Instant
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class NoticiaTest : PruebaNoticias() {
    /**
     * Title of n101, checked in the detail, in the spoken text and after the retry.
     */
    private val titulo = "Abre la nueva biblioteca del barrio"

    /**
     * Casts the current fragment to DetalleNewsFragment, so it works only while the detail is
     * shown.
     */
    private fun visor() = (actual() as DetalleNewsFragment).requireView().findViewById<ViewPager>(R.id.viewPagerDetalle)

    // A row opens the pager on it; its next and previous items, the keep-reading bar, and back.
    @Test
    fun leerDesdeLaPortada() {
        abrir(1, splash = true)
        // Scrolling to row 7 loads the next page, which adds n106, AD and n107 after the first
        // seven items.
        lista().fila(7)
        esperarHasta { "n107" in contenido() }
        // Row 1 is n101, row 0 being the highlighted item, so the pager opens at index 1.
        lista().fila(1).findViewById<View>(R.id.newsFirstRelativeF).performClick()
        esperarHasta { actual() is DetalleNewsFragment && pagina().texto(R.id.txtAutorNew).isNotEmpty() }
        assertEquals(listOf(titulo, "Resumen de abre la nueva biblioteca del barrio.", "Redacción", "Local",
                ConstantHelper.fechaNoticias(Date.from(Instant.parse("2024-05-20T09:00:00Z")))),
                listOf(R.id.txtTituloNew, R.id.txtSumary, R.id.txtAutorNew, R.id.txtSeccion, R.id.txtFechaNew).map { pagina().texto(it) })
        val cuerpo = pagina().requireView().findViewById<WebView>(R.id.webViewDetalles)
        // The body goes through loadDataWithBaseURL as HTML, so the accented letter appears as the
        // entity &aacute;.
        esperarHasta { shadowOf(cuerpo).lastLoadDataWithBaseURL?.data?.contains("Primer p&aacute;rrafo de la noticia n101.") == true }
        // Opening the item adds n101 to the "readNews" preference.
        assertTrue(act.getPreferences()!!.getString("readNews", "")!!.contains("n101"))
        val detalle = actual() as DetalleNewsFragment
        // Scrolling the page by 300 shows the keep-reading bar with the next item's title.
        pagina().requireView().findViewById<View>(R.id.scrollView).scrollTo(0, 300)
        esperarHasta { detalle.requireView().findViewById<View>(R.id.contentSeguir).visibility == View.VISIBLE }
        assertEquals("El pleno aprueba el presupuesto", detalle.texto(R.id.txtTituSeguir))
        detalle.pulsar(R.id.contentSeguir)
        // The bar moves to index 2, n102. The later indices follow the list: 4 is P:p1, a
        // PostFragment; 8 is AD, an AdMobFragment; 7 is n106.
        esperarHasta { visor().currentItem == 2 && pagina() is NewsFragment }
        visor().currentItem = 4
        esperarHasta { pagina() is PostFragment }
        visor().currentItem = 8
        esperarHasta { pagina() is AdMobFragment }
        visor().currentItem = 7
        esperarHasta { pagina().texto(R.id.txtTituloNew) == "Nuevo horario de autobuses" }
        pagina().pulsar(R.id.iconBackDet)
        esperarHasta { actual() is NoticiasFragment }
        val filas = lista().layoutManager as LinearLayoutManager
        // Back returns to the list scrolled so that row 7, the last item viewed, is on screen.
        esperarHasta { 7 in filas.findFirstVisibleItemPosition()..filas.findLastVisibleItemPosition() }
    }

    // The detail's share, its highlighted related item's share, listen after leaving the app and coming back, and
    // gallery; opened again, its related news, one opened alone with its video.
    @Test
    fun detalleCompartirEscucharGaleriaRelacionadasYVideo() {
        // push opens n101 straight into a NewsFragment, with no front page.
        abrir(1, push("n101"))
        val noticia = actual() as NewsFragment
        esperarHasta { noticia.texto(R.id.txtTituloNew) == titulo && noticia.texto(R.id.txtAutorNew).isNotEmpty() }
        noticia.pulsar(R.id.iconComDet)
        // The share icon starts a chooser whose inner intent's text ends with the item's URL.
        val eleccion = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, eleccion.action)
        val url = eleccion.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(url.endsWith("noticia-n101"))
        // Each social icon starts an activity whose data contains that URL.
        for (red in listOf(R.id.imgFacebook, R.id.imgTwitter, R.id.imgWhatapp)) {
            noticia.pulsar(red)
            assertTrue(shadowOf(act).nextStartedActivity.dataString!!.contains("noticia-n101"))
        }
        noticia.pulsar(R.id.iconComRelMedio)
        val relacionada = shadowOf(act).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(relacionada.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("noticia-n102"))
        // Playback is tested after leaving and returning, so speech still works after the app
        // comes back.
        salirYVolver()
        noticia.pulsar(R.id.contentIconPlayDet)
        val voz = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The title is spoken first, then the body as plain text with the accent decoded.
        assertEquals(titulo, voz.spokenTextList[0])
        assertTrue(voz.spokenTextList[1].let { it.startsWith("Primer párrafo de la noticia n101.") && it.endsWith("Cuarto.") })
        val galeria = noticia.requireView().findViewById<RecyclerView>(R.id.recyclerGaleria1)
        galeria.fila(0).findViewById<View>(R.id.contentImgAlbum).performClick()
        val foto = noticia.requireView().findViewById<View>(R.id.contentPhoto)
        esperarHasta { foto.visibility == View.VISIBLE }
        noticia.pulsar(R.id.iconBackPhoto)
        esperarHasta { foto.visibility == View.GONE }
        // Opened again from the front page, the item comes from the cache, with its related news.
        act.onBackPressed()
        esperarHasta { actual() is NoticiasFragment && contenido().isNotEmpty() }
        lista().fila(1).findViewById<View>(R.id.newsFirstRelativeF).performClick()
        esperarHasta { actual() is DetalleNewsFragment && pagina().view != null }
        // The first related row opens n102 as a NewsFragment, and its video button opens the video
        // URL.
        pagina().requireView().findViewById<RecyclerView>(R.id.recyclerRelaci).fila(0).findViewById<View>(R.id.contentRelacionada).performClick()
        esperarHasta { (actual() as? NewsFragment)?.texto(R.id.txtTituloNew) == "El pleno aprueba el presupuesto" }
        esperarHasta { actual()!!.requireView().findViewById<View>(R.id.imgPlayVideo).visibility == View.VISIBLE }
        actual()!!.pulsar(R.id.imgPlayVideo)
        assertEquals("https://video.example/v1", shadowOf(act).nextStartedActivity.dataString)
    }

    // n101 is not a news item of header 2, so the server refuses it; under header 1 retry loads it.
    @Test
    fun detalleFallidoMuestraElModalYReintentarLoCarga() {
        // Under header 2 the server refuses n101 and the error dialog appears; idCabecera is set
        // to 1 before the retry is pressed, so the retry uses the header current at that moment.
        abrir(2, push("n101"))
        esperarHasta { ultimoDialogo() != null }
        ConstantHelper.idCabecera = 1
        ultimoDialogo()!!.pulsar()
        esperarHasta { actual()!!.texto(R.id.txtTituloNew) == titulo }
    }
}
