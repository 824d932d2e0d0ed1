/*
 * Opens a post from header 1's blogs list and checks the detail pager: the fields shown, the read
 * marks kept in the readPost preference, moving between posts, the full-size photo, sharing,
 * speech, text size and comments. post() takes the child fragment whose menu is visible as the
 * page currently shown, and texto reads that page's views, so every check follows the pager.
 * Comments are compared with the test server's data through comentarios, which also shows that a
 * failed send stores nothing.
 */
package com.velvenex.tribuna.blogs

import android.content.Context
import android.content.Intent
import android.speech.tts.TextToSpeech
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velvenex.tribuna.R
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.helpers.pojos.tribuna.ScrollNews
import com.velvenex.tribuna.modules.fragment.blogs.AnadirCommentPostFragment
import com.velvenex.tribuna.modules.fragment.blogs.BlogsFragment
import com.velvenex.tribuna.modules.fragment.blogs.DetalleBlogFragment
import com.velvenex.tribuna.noticias.PruebaNoticias
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import standin.server.StandInServer

/** A post opened from the blogs list: the post pager, the post, its comments and adding one. */
@RunWith(RobolectricTestRunner::class)
class PostsTest : PruebaNoticias() {
    /**
     * Looked up on each use, since the current fragment changes as screens open and close.
     */
    private val pager get() = actual()!!.requireView().findViewById<ViewPager>(R.id.viewPagerDetalle)
    /** The page the post pager shows. */
    private fun post() = (actual() as DetalleBlogFragment).childFragmentManager.fragments.first { it.isMenuVisible }
    private fun texto(id: Int) = post().texto(id)
    /**
     * Ids of read posts as stored; the tests only check membership with contains.
     */
    private fun leidos() = act.getSharedPreferences(act.packageName, Context.MODE_PRIVATE).getString("readPost", "")!!

    /** Opens blogs on header 1 and taps the row of the latest post at [pos]. */
    private fun abrirPost(pos: Int) {
        abrir(1)
        verBlogs()
        // Row 0 is the large row with its own clickable area; the other rows use newsRelativeP.
        lista().fila(pos).findViewById<View>(if (pos == 0) R.id.newsFirstRelative else R.id.newsRelativeP).performClick()
        // Also waits for the title, since the detail page fills in only after its load.
        esperarHasta { actual() is DetalleBlogFragment && texto(R.id.txtTituloNew).isNotEmpty() }
    }

    @Test
    fun abreElPostMarcadoLeidoYVuelveALaLista() {
        // List row 2 is Entrada 3, post p3, from the Monday blog.
        abrirPost(2)
        assertEquals(listOf("Entrada 3", "Crónicas del lunes", "Marta Gil", "Monday", "Resumen de la entrada 3."),
                listOf(R.id.txtTituloNew, R.id.txtSeccion, R.id.txtAutorNew, R.id.txtDiaPost, R.id.txtSumary).map(::texto))
        // Opening a post adds its id to readPost.
        assertTrue(leidos().contains("p3"))
        assertTrue(shadowOf(post().requireView().findViewById<WebView>(R.id.contentView)).lastLoadData.data.contains("Texto de la entrada 3."))
        post().pulsar(R.id.iconBackDet)
        esperarHasta { actual() is BlogsFragment }
        assertEquals(6, lista().adapter!!.itemCount)
        // Opening the post cancelled the page being loaded; the list still loads more after it.
        lista().fila(5)
        // Row 5 is the last one shown; reaching it must ask for the next page again, so the count
        // grows past 6.
        esperarHasta { lista().adapter!!.itemCount > 6 }
    }

    @Test
    fun pasaDePostYSeguirLeyendoVaAlSiguiente() {
        abrirPost(2)
        val seguir = actual()!!.requireView().findViewById<TextView>(R.id.txtTituSeguir)
        // The bar shows the title of the following post: Entrada 4 after Entrada 3.
        assertEquals("Entrada 4", seguir.text)
        // Pager indexes match list rows, so index 3 is Entrada 4 and index 1 is Entrada 2.
        pager.currentItem = 3
        esperarHasta { texto(R.id.txtTituloNew) == "Entrada 4" && seguir.text == "Entrada 5" }
        pager.currentItem = 1
        esperarHasta { texto(R.id.txtTituloNew) == "Entrada 2" }
        // Tapping the bar moves to the next post, here from Entrada 2 to Entrada 3.
        actual()!!.pulsar(R.id.contentSeguir)
        esperarHasta { texto(R.id.txtTituloNew) == "Entrada 3" }
        // Every page shown is marked as read, not only the one opened from the list.
        assertTrue(leidos().contains("p4") && leidos().contains("p2"))
    }

    @Test
    fun imagenACompletaCompartirYEscuchar() {
        abrirPost(2)
        val vista = post().requireView()
        // A tap on the image opens the full-size photo layer.
        vista.findViewById<View>(R.id.imgDetalleNew).performClick()
        esperarHasta { vista.findViewById<View>(R.id.contentPhoto).visibility == View.VISIBLE }
        vista.findViewById<View>(R.id.iconComPost).performClick()
        // Sharing starts a chooser whose wrapped intent carries the post URL: the server base,
        // then post/ and the id.
        val compartido = shadowOf(act).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // start() returns the same base again, because the server is started once per JVM.
        assertEquals(StandInServer.start() + "post/p3", compartido.getStringExtra(Intent.EXTRA_TEXT))
        vista.findViewById<View>(R.id.imgPlayContent).performClick()
        // The speech engine is read from the page's private speech field so its spoken text can be
        // inspected.
        val voz = shadowOf(ReflectionHelpers.getField<TextToSpeech>(post(), "speech"))
        // The title is spoken first, then the body text.
        assertEquals("Entrada 3", voz.spokenTextList.first())
        assertTrue(voz.lastSpokenText.startsWith("Texto de la entrada 3."))
    }

    @Test
    fun escucharTrasPausarYVolverALaPantalla() {
        abrirPost(2)
        // The page goes through pause and resume before play is pressed, and its speech engine
        // must still speak.
        salirYVolver()
        post().pulsar(R.id.imgPlayContent)
        assertEquals("Entrada 3", shadowOf(ReflectionHelpers.getField<TextToSpeech>(post(), "speech")).spokenTextList.firstOrNull())
    }

    @Test
    fun elUnicoPostNoOfreceSeguirLeyendo() {
        // Header 2 has a single latest post, Entrada 7, so there is no next post to offer.
        abrir(2)
        act.findViewById<View>(R.id.menuBlogs).performClick()
        esperarHasta { actual() is BlogsFragment && (lista().adapter?.itemCount ?: 0) > 1 }
        lista().fila(0).findViewById<View>(R.id.newsFirstRelative).performClick()
        esperarHasta { actual() is DetalleBlogFragment && texto(R.id.txtTituloNew) == "Entrada 7" }
        // The post's scroll, past the point where the bar would show.
        EventBus.getDefault().post(ScrollNews(300, 2000, true))
        // Even past the scroll point, the bar stays hidden when there is no next post.
        assertEquals(View.GONE, actual()!!.requireView().findViewById<View>(R.id.contentSeguir).visibility)
    }

    @Test
    fun conMasDeCincoParrafosElTamanoNoRepiteElTexto() {
        // Seven paragraphs, so the split after four leaves three for the second WebView.
        val parrafos = (1..7).map { "<p>Párrafo $it</p>" }
        // Fills the post cache so p3 opens with this text; removeMapaPost in finally clears it so
        // other tests are unaffected.
        ConstantHelper.mapPost["p3"] = Post().apply { identifier = "p3"; title = "Entrada 3"; text = parrafos.joinToString("") }
        try {
            abrirPost(2)
            // After a size change, the first four paragraphs go to contentView and the rest go to
            // contentView2, each wrapped by textoNewsFont.
            elegirTamano(4)
            val web = { id: Int -> shadowOf(post().requireView().findViewById<WebView>(id)) }
            esperarHasta { web(R.id.contentView2).lastLoadData?.data == ConstantHelper.textoNewsFont(parrafos.drop(4).joinToString("")) }
            assertEquals(ConstantHelper.textoNewsFont(parrafos.take(4).joinToString("")), web(R.id.contentView).lastLoadData.data)
            // The base-URL load must not contain paragraph 5 either, so no text appears in both
            // views.
            assertFalse(web(R.id.contentView).lastLoadDataWithBaseURL?.data.orEmpty().contains("Párrafo 5"))
        } finally {
            ConstantHelper.removeMapaPost()
        }
    }

    @Test
    fun comentariosSeValoranYSeAnadeUno() {
        // Row 0 is Entrada 1, post p1, which has two comments on the server.
        abrirPost(0)
        esperarHasta { texto(R.id.txtNumComment) == "2" }
        val vista = post().requireView()
        vista.findViewById<View>(R.id.imgComment).performClick()
        // Comment row 0 matches index 0 of the server's list for p1, so the like and the later
        // check refer to the same comment.
        val fila = vista.findViewById<RecyclerView>(R.id.recyclerComment).fila(0)
        assertEquals("Comentario 7", fila.findViewById<TextView>(R.id.txtDescComment).text)
        fila.findViewById<View>(R.id.contentLike).performClick()
        // A like on row 0 sets that comment's positive_rate on the server to 1.
        esperarHasta { comentarios("p1")[0]["positive_rate"].asString == "1" }

        vista.findViewById<View>(R.id.floatingAddComment).performClick()
        esperarHasta { actual() is AnadirCommentPostFragment }
        val form = actual()!!.requireView()
        val enviar = form.findViewById<View>(R.id.txtEnviarComment)
        // Sending with empty fields only shows a toast and sends nothing.
        enviar.performClick()
        assertEquals(act.getString(R.string.error_insert_user_and_comment), ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.editUsuAddNews).setText("Ana")
        form.findViewById<EditText>(R.id.editComAddNews).setText("Me gusta")
        // With the server down, the send fails with the general error toast and the server still
        // holds 2 comments.
        StandInServer.down(true)
        enviar.performClick()
        esperarHasta { ShadowToast.getTextOfLatestToast() == act.getString(R.string.error_general) }
        StandInServer.down(false)
        assertEquals(2, comentarios("p1").size)
        // The retry succeeds: it returns to the post, puts the new comment first in the server's
        // list and shows a confirmation dialog.
        enviar.performClick()
        esperarHasta { actual() is DetalleBlogFragment }
        assertEquals(listOf("Ana", "Me gusta"), comentarios("p1")[0].let { listOf(it["user"].asString, it["text"].asString) })
        assertEquals(act.getString(R.string.add_comentario), ultimoDialogo()!!.findViewById<TextView>(R.id.textContent).text)
    }
}
