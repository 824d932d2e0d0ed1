package com.velvenex.tribuna.noticias

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.tribuna.R
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.helpers.pojos.tribuna.Comentario
import com.velvenex.tribuna.modules.adapter.ComentarioAdapter
import com.velvenex.tribuna.modules.fragment.noticias.AnadirCommentFragment
import com.velvenex.tribuna.modules.fragment.noticias.NewsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ComentariosTest : PruebaNoticias() {
    private lateinit var noticia: Fragment

    /** The news item n101 alone, its comments loaded and their panel open. */
    private fun abrirComentarios(): RecyclerView {
        abrir(1, push("n101"))
        noticia = actual() as NewsFragment
        esperarHasta { noticia.texto(R.id.txtNumComment) == "5" }
        noticia.pulsar(R.id.imgComment)
        return noticia.requireView().findViewById(R.id.recyclerComment)
    }

    private fun escribir(usuario: String, texto: String) {
        val anadir = actual() as AnadirCommentFragment
        anadir.requireView().findViewById<TextView>(R.id.editUsuAddNews).text = usuario
        anadir.requireView().findViewById<TextView>(R.id.editComAddNews).text = texto
        anadir.pulsar(R.id.txtEnviarComment)
    }

    // Count and list, more on scrolling down, like and dislike counted by the server, once each.
    @Test
    fun comentariosDeUnaNoticia() {
        val lista = abrirComentarios()
        assertEquals("Comentario 1", lista.fila(0).findViewById<TextView>(R.id.txtDescComment).text)
        lista.fila(4)
        esperarHasta { lista.adapter!!.itemCount == 6 }
        assertEquals("6", noticia.texto(R.id.txtNumComment))
        val primera = lista.fila(0)
        primera.findViewById<View>(R.id.contentLike).performClick()
        assertEquals("7", primera.findViewById<TextView>(R.id.txtNumLike).text)
        assertEquals("Comentario valorado positivamente.", mensaje())
        esperarHasta { comentarios("n101")[0]["positive_rate"].asString == "7" }
        primera.findViewById<View>(R.id.contentDislike).performClick()
        assertEquals("El comentario ya ha sido valorado.", mensaje())
        val segunda = lista.fila(1)
        segunda.findViewById<View>(R.id.contentDislike).performClick()
        assertEquals("1", segunda.findViewById<TextView>(R.id.txtNumDislike).text)
        esperarHasta { comentarios("n101")[1]["negative_rate"].asString == "1" }
        assertEquals("0", comentarios("n101")[0]["negative_rate"].asString)
    }

    // A reused row shows its new comment's counts, zeros too; a comment sent without counts shows 0 and is liked from it.
    @Test
    fun filaReutilizadaYComentarioSinCuentas() {
        abrir(1)
        val sinCuentas = Comentario().apply { identifier = Id().apply { oIdentifier = "c3" } }
        val adapter = ComentarioAdapter(act, mutableListOf(Comentario().apply { positiveRate = "6"; negativeRate = "2" },
                Comentario().apply { positiveRate = "0"; negativeRate = "0" }, sinCuentas))
        val fila = adapter.createViewHolder(FrameLayout(act), 0)
        val cuentas = { listOf(fila.txtNumLike.text.toString(), fila.txtNumDislike.text.toString()) }
        adapter.bindViewHolder(fila, 0)
        adapter.bindViewHolder(fila, 1)
        assertEquals(listOf("0", "0"), cuentas())
        adapter.bindViewHolder(fila, 2)
        assertEquals(listOf("0", "0"), cuentas())
        fila.contentLike.performClick()
        assertEquals(listOf("1", "0"), cuentas())
    }

    /** Opens a news item's comments and, from its add button, the comment form. */
    private fun abrirFormulario() {
        abrirComentarios()
        noticia.pulsar(R.id.floatingAddComment)
        esperarHasta { actual() is AnadirCommentFragment }
    }

    // The detail's add button, the comment sent and kept by the server, the confirmation and back.
    @Test
    fun anadirUnComentario() {
        abrirFormulario()
        escribir("Ana", "Muy buena noticia")
        esperarHasta { actual() is NewsFragment }
        assertEquals("Tu comentario se publicará cuando sea revisado.", mensaje())
        assertEquals(listOf("Ana", "Muy buena noticia"), comentarios("n101")[0].let { listOf(it["user"].asString, it["text"].asString) })
    }

    // An empty field is not sent; a blank user is refused by the server: the general error.
    @Test
    fun comentarioIncompletoORechazadoMuestraSuError() {
        abrirFormulario()
        escribir("Ana", "")
        assertEquals("Escribe tu nombre y tu comentario.", ShadowToast.getTextOfLatestToast())
        escribir(" ", "Hola")
        esperarHasta { ShadowToast.getTextOfLatestToast() == "Ha ocurrido un error. Inténtalo de nuevo." }
        assertEquals(6, comentarios("n101").size)
        assertTrue(actual() is AnadirCommentFragment)
    }
}
