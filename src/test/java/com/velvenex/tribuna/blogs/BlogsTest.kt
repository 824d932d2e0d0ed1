/*
 * Drives the blogs screen under Robolectric against the test server, reading the list rows and the
 * day carousel it shows. Each test starts with abrirBlogs, which marks two posts as read and waits
 * for the latest posts, then checks the row layout, switching lists from the carousel, the error
 * dialog with retry, and calls made while data is still arriving. esperarLista links the steps: no
 * action runs until the previous load has fully settled.
 */
package com.velvenex.tribuna.blogs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.joanzapata.iconify.widget.IconTextView
import com.velvenex.tribuna.R
import com.velvenex.tribuna.dejarResponder
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.modules.fragment.blogs.BlogsFragment
import com.velvenex.tribuna.modules.fragment.noticias.NoticiasFragment
import com.velvenex.tribuna.noticias.PruebaNoticias
import com.yarolegovich.discretescrollview.DiscreteScrollView
import java.time.DayOfWeek
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer

/** Blogs from MainActivity's menu: the bloggers carousel and the lists of posts it chooses. */
@RunWith(RobolectricTestRunner::class)
class BlogsTest : PruebaNoticias() {
    private val blogs get() = actual() as BlogsFragment
    private val carrusel get() = blogs.requireView().findViewById<DiscreteScrollView>(R.id.discreteBlog)
    /**
     * Titles of header 1's latest posts across all pages; Entrada 7 is missing because it is
     * header 2's only post in the test data.
     */
    private val ultimos = listOf(1, 2, 3, 4, 5, 6, 8, 9, 10).map { "Entrada $it" }
    /**
     * Posts of the Monday blogs, which the carousel's Monday entry shows.
     */
    private val delLunes = listOf(1, 3, 5, 8, 9, 10).map { "Entrada $it" }

    /** Opens blogs on header 1 with posts p10 and p2 read, and waits for all pages of the latest posts. */
    private fun abrirBlogs() {
        abrir(1)
        // Written with commit before verBlogs, so the rows built afterwards already treat p10 and
        // p2 as read.
        act.getSharedPreferences(act.packageName, Context.MODE_PRIVATE).edit().putString("readPost", ",p10,p2").commit()
        verBlogs()
        esperarLista(ultimos)
    }

    /**
     * Waits until the list shows [esperados] and its footer loads nothing: the app does not cancel a page that is
     * still on its way when the list changes, so each step waits for the last one as a reader would.
     */
    private fun esperarLista(esperados: List<String>) = esperarHasta {
        // The last adapter row is the footer; the wait ends only once its first child is hidden,
        // which is how the footer shows that nothing is loading.
        titulos() == esperados && (lista().fila(lista().adapter!!.itemCount - 1) as ViewGroup).getChildAt(0).visibility != View.VISIBLE
    }

    /** The titles the list shows, row by row down to its footer (reaching it loads the next page). */
    private fun titulos() = (0 until (lista().adapter?.itemCount ?: 0)).mapNotNull {
        // Large rows use newsFirstTitulo and regular rows use newsTituloP; rows with neither, such
        // as ads and the footer, are dropped by mapNotNull.
        lista().fila(it).run { findViewById<TextView?>(R.id.newsFirstTitulo) ?: findViewById<TextView?>(R.id.newsTituloP) }?.text?.toString()
    }

    /**
     * The first three carousel entries: the latest-posts entry, followed by the weekdays that have
     * blogs.
     */
    private fun dias() = (0..2).map { carrusel.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txtDiaSemana).text.toString() }

    @Test
    fun muestraBloguerosYUltimosPosts() {
        abrirBlogs()
        // The carousel lists days starting from today, so (day − today + 7) % 7 gives the order;
        // for example, on a Tuesday Wednesday scores 1 and Monday scores 6, so Wednesday comes
        // first.
        val desdeHoy = listOf(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY).sortedBy { (it.value - LocalDate.now().dayOfWeek.value + 7) % 7 }
        // Day labels are English and capitalised (MONDAY becomes Monday), and the by_date string
        // comes before them.
        assertEquals(listOf(act.getString(R.string.by_date)) + desdeHoy.map { it.name.lowercase().replaceFirstChar(Char::uppercase) }, dias())
        assertEquals(act.getString(R.string.last_post), carrusel.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.txtNomBloger).text)
        // Row 1 is a regular row for Entrada 2, showing its title, blog name and author.
        val fila = lista().fila(1)
        assertEquals(listOf("Entrada 2", "Deporte y más", "Luis Prado"),
                listOf(R.id.newsTituloP, R.id.txtNomBlogP, R.id.txtAutorP).map { fila.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun filasGrandesCadaCuatroAnuncioCadaSieteYLeidos() {
        abrirBlogs()
        // Each row is fetched with fila before its holder is read; the first five letters of the
        // holder's class name identify the kind of row.
        val tipos = (0..9).map { lista().fila(it); lista().findViewHolderForAdapterPosition(it)!!.javaClass.simpleName.take(5) }
        // Large rows at positions 0, 4 and 8, an ad at 7, and regular rows everywhere else.
        assertEquals(listOf("PostF", "PostV", "PostV", "PostV", "PostF", "PostV", "PostV", "AdMob", "PostF", "PostV"), tipos)
        // The expected icon text is built through an IconTextView, so it matches whatever that
        // view turns the icon string into.
        val marca = { id: Int -> IconTextView(act).apply { setText(id) }.text.toString() }
        // Row 0 is a large row using iconLeido, while rows 1 and 2 use iconLeidoP; only p2 of
        // these is in readPost, so only row 1 shows as read.
        assertEquals(listOf(marca(R.string.icon_no_leido), marca(R.string.icon_leido), marca(R.string.icon_no_leido)),
                (listOf(lista().fila(0).findViewById<TextView>(R.id.iconLeido)) + (1..2).map { lista().fila(it).findViewById<TextView>(R.id.iconLeidoP) })
                        .map { it.text.toString() })
    }

    @Test
    fun carruselEligeLaListaYElRefrescoVuelveAUltimos() {
        abrirBlogs()
        // Monday's carousel position is looked up by its label because it depends on today's
        // weekday.
        val lunes = dias().indexOf("Monday")
        carrusel.scrollToPosition(lunes)
        esperarLista(delLunes)
        // Position 0 is the latest-posts entry.
        carrusel.scrollToPosition(0)
        esperarLista(ultimos)
        carrusel.scrollToPosition(lunes)
        esperarLista(delLunes)
        // A refresh while Monday is shown goes back to the latest posts.
        blogs.onRefresh()
        esperarLista(ultimos)
    }

    @Test
    fun unFalloMuestraElModalYReintentarCarga() {
        abrirBlogs()
        // The server is brought back before the dialog button is pressed, so the retried load
        // succeeds; counting the dialogs beforehand lets the wait notice the new one.
        val reintentar = { accion: () -> Unit ->
            val antes = ShadowDialog.getShownDialogs().size
            StandInServer.down(true)
            accion()
            esperarHasta { ShadowDialog.getShownDialogs().size > antes }
            StandInServer.down(false)
            ultimoDialogo()!!.pulsar()
        }
        reintentar { act.findViewById<View>(R.id.menuBlogs).performClick() }
        esperarLista(ultimos)
        reintentar { carrusel.scrollToPosition(dias().indexOf("Monday")) }
        esperarLista(delLunes)
        // A failed later page keeps the pages already shown.
        reintentar { blogs.onLoadMore() }
        esperarLista(delLunes)
        // A refresh that fails while Monday is shown lands on the latest posts once it is retried.
        reintentar { blogs.onRefresh() }
        esperarLista(ultimos)
        reintentar { blogs.onLoadMore() }
        esperarLista(ultimos)
    }

    @Test
    fun tamanoYRefrescoAntesDeLlegarLosBloguerosNoFallan() {
        abrirBlogs()
        // The dialog count is taken first, so the wait detects the error dialog this click
        // produces.
        val antes = ShadowDialog.getShownDialogs().size
        StandInServer.down(true)
        act.findViewById<View>(R.id.menuBlogs).performClick()
        esperarHasta { ShadowDialog.getShownDialogs().size > antes }
        val error = ultimoDialogo()!!
        StandInServer.down(false)
        // Both the size change and the refresh run before the blogs have arrived; the test passes
        // as long as neither throws.
        elegirTamano(3)
        blogs.onRefresh()
        // Lets the refresh answer before the error dialog is pressed.
        dejarResponder()
        error.pulsar()
        esperarLista(ultimos)
    }

    @Test
    fun salirMientrasLlegaUnaPaginaNoFalla() {
        abrirBlogs()
        // The refresh is still in flight when back is pressed; dejarResponder lets it answer after
        // the screen has gone.
        blogs.onRefresh()
        act.onBackPressed()
        dejarResponder()
        verBlogs()
        carrusel.scrollToPosition(dias().indexOf("Monday"))
        esperarLista(delLunes)
        // The same case with a later page: it answers after back, and the app must still show
        // NoticiasFragment.
        blogs.onLoadMore()
        act.onBackPressed()
        dejarResponder()
        assertTrue(actual() is NoticiasFragment)
    }
}
