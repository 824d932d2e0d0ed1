package com.velvenex.tribuna.blogs

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.modules.adapter.BlogsAdapter
import com.velvenex.tribuna.modules.fragment.blogs.BlogsFragment
import com.velvenex.tribuna.servidorDePrueba
import com.yarolegovich.discretescrollview.DiscreteScrollView
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlogsTest {
    private lateinit var act: MainActivity
    private val blogs get() = act.supportFragmentManager.findFragmentById(R.id.contentFragment) as BlogsFragment
    private val lista get() = blogs.requireView().findViewById<RecyclerView>(R.id.newsRecycler)
    private val carrusel get() = blogs.requireView().findViewById<DiscreteScrollView>(R.id.discreteBlog)

    @Before
    fun abrirBlogs() {
        servidorDePrueba()
        val ctx = androidx.test.core.app.ApplicationProvider.getApplicationContext<Context>()
        ctx.getSharedPreferences(ctx.packageName, Context.MODE_PRIVATE).edit().clear().putInt("cabecera", 1)
                .putBoolean("HEADER_ALREADY_PICKED", true).putString("readPost", ",p2").commit()
        act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        act.findViewById<View>(R.id.menuBlogs).performClick()
        esperarHasta { titulos().size == 5 }
    }

    /** Titles of the posts the list holds, laying out each row in turn. */
    private fun titulos(): List<String> = (0 until (lista.adapter?.itemCount ?: 1) - 1).map { fila(it).itemView.findViewById<TextView>(
            if (fila(it) is BlogsAdapter.PostFirstViewHolder) R.id.newsFirstTitulo else R.id.newsTituloP).text.toString() }

    private fun fila(i: Int): RecyclerView.ViewHolder {
        lista.scrollToPosition(i)
        esperarHasta { lista.findViewHolderForAdapterPosition(i) != null }
        return lista.findViewHolderForAdapterPosition(i)!!
    }

    @Test
    fun muestraBloguerosYUltimosPosts() {
        val hoy = LocalDate.now().dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
        println(hoy)
        assertEquals(listOf("Entrada 1", "Entrada 2", "Entrada 3", "Entrada 4", "Entrada 5"), titulos())
    }
}
