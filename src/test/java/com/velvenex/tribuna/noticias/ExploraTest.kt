package com.velvenex.tribuna.noticias

import android.os.Looper
import com.velvenex.tribuna.R
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.News
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.modules.fragment.noticias.NoticiasFragment
import com.takwolf.android.hfrecyclerview.HeaderAndFooterRecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExploraTest : PruebaNoticias() {
    fun desc() = ConstantHelper.listaNews.map { when (it) { is News -> (it.stringIdentifier() ?: "?") + (if (it.isDestacada) "*" else ""); is Post -> "P" + it.identifier; else -> "AD" } }
    @Test
    fun explora() {
        abrir(1)
        val f = actual() as NoticiasFragment
        val rv = f.requireView().findViewById<HeaderAndFooterRecyclerView>(R.id.newsRecycler)
        esperarHasta { ConstantHelper.listaNews.size > 0 }
        for (i in 0 until 30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        println("LISTA " + desc() + " rv children " + rv.childCount + " h=" + rv.height + " items=" + rv.adapter?.itemCount)
    }
}
