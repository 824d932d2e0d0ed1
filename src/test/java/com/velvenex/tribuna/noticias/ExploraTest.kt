package com.velvenex.tribuna.noticias

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.velvenex.tribuna.R
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.News
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.modules.fragment.noticias.DetalleNewsFragment
import com.velvenex.tribuna.modules.fragment.noticias.NewsFragment
import com.velvenex.tribuna.modules.fragment.noticias.NoticiasFragment
import com.takwolf.android.hfrecyclerview.HeaderAndFooterRecyclerView
import com.yarolegovich.discretescrollview.DiscreteScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExploraTest : PruebaNoticias() {
    fun desc() = ConstantHelper.listaNews.map { when (it) { is News -> (it.stringIdentifier() ?: "?") + (if (it.isDestacada) "*" else ""); is Post -> "P" + it.identifier; else -> "AD" } }
    fun idle(n: Int) { for (i in 0 until n) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) } }
    fun texts(v: View): String { val sb = StringBuilder(); fun r(x: View) { if (x is TextView && x.visibility == View.VISIBLE) sb.append("[" + (try { x.resources.getResourceEntryName(x.id) } catch (e: Exception) { "-" }) + "=" + x.text.toString().take(40) + "]"); if (x is android.view.ViewGroup) for (i in 0 until x.childCount) r(x.getChildAt(i)) }; r(v); return sb.toString() }
    fun dlg() = ShadowDialog.getShownDialogs().map { d -> texts(d.window!!.decorView) + " showing=" + d.isShowing }
    fun sec(name: String, b: () -> Unit) { try { println("=== $name"); b() } catch (e: Throwable) { println("FAIL $name"); e.printStackTrace(System.out) } }
    @Test
    fun explora() {
        abrir(1)
        val f = actual() as NoticiasFragment
        val rv = f.requireView().findViewById<HeaderAndFooterRecyclerView>(R.id.newsRecycler)
        esperarHasta { ConstantHelper.listaNews.size > 0 }
        idle(30)
        println("LISTA " + desc() + " rv children " + rv.childCount + " h=" + rv.height + " items=" + rv.adapter?.itemCount + " lastpost=" + com.velvenex.tribuna.helpers.rest.RESTHelper.getInstance().listLastPost.size)
        for (i in 0 until rv.childCount) println("ROW " + i + " " + texts(rv.getChildAt(i)))
        sec("scroll end") { rv.scrollToPosition(rv.adapter!!.itemCount - 1); idle(30); println("LISTA2 " + desc() + " items=" + rv.adapter?.itemCount) }
        sec("back top") { rv.scrollToPosition(0); idle(10) }
        var nf: NewsFragment? = null
        var d: DetalleNewsFragment? = null
        sec("open") {
            rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.newsFirstRelativeF).performClick()
            idle(30)
            println("FRAG " + actual() + " dialogs=" + dlg())
            d = actual() as DetalleNewsFragment
            val vp = d!!.requireView().findViewById<ViewPager>(R.id.viewPagerDetalle)
            println("VP current " + vp.currentItem + " frags " + d!!.childFragmentManager.fragments + " seguir=" + texts(d!!.requireView().findViewById(R.id.contentSeguir)) + " vis=" + d!!.requireView().findViewById<View>(R.id.contentSeguir).visibility)
            nf = d!!.childFragmentManager.fragments.filterIsInstance<NewsFragment>().first { it.isMenuVisible }
            println("NF " + texts(nf!!.requireView()))
            for (id in listOf(R.id.contentRelacion, R.id.contentRelacNew, R.id.contentGaleria, R.id.imgPlayVideo, R.id.loadingView, R.id.imgDetalleNew)) println("  vis " + nf!!.resources.getResourceEntryName(id) + "=" + nf!!.requireView().findViewById<View>(id).visibility)
            println("READ " + act.getSharedPreferences(act.packageName, 0).getString("readNews", null))
        }
        sec("comments") {
            nf!!.requireView().findViewById<View>(R.id.imgComment).performClick()
            idle(30)
            val rc = nf!!.requireView().findViewById<RecyclerView>(R.id.recyclerComment)
            println("COMMENTS items=" + rc.adapter?.itemCount + " children=" + rc.childCount + " vis=" + nf!!.requireView().findViewById<View>(R.id.contentComment).visibility + " num=" + nf!!.requireView().findViewById<TextView>(R.id.txtNumComment).text)
            for (i in 0 until rc.childCount) println("C " + texts(rc.getChildAt(i)))
            rc.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.contentLike).performClick(); idle(10)
            rc.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.contentLike).performClick(); idle(10)
            rc.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.contentDislike).performClick(); idle(10)
            for (i in 0 until 2) println("C " + texts(rc.getChildAt(i)))
            println("DIALOGS " + dlg())
            println("DB " + StandInServer.db().getAsJsonObject("comments").getAsJsonArray("n101").take(2))
            nf!!.requireView().findViewById<View>(R.id.floatingAddComment).performClick(); idle(10)
            println("FRAG " + actual())
            val a = actual()!!.requireView()
            a.findViewById<View>(R.id.txtEnviarComment).performClick(); idle(5)
            println("TOAST " + ShadowToast.getTextOfLatestToast())
            a.findViewById<TextView>(R.id.editUsuAddNews).text = "Ana"; a.findViewById<TextView>(R.id.editComAddNews).text = "Hola"
            a.findViewById<View>(R.id.txtEnviarComment).performClick(); idle(20)
            println("AFTER ADD " + actual() + " dialogs=" + dlg().takeLast(1) + " db=" + StandInServer.db().getAsJsonObject("comments").getAsJsonArray("n101").take(1))
            nf!!.requireView().findViewById<View>(R.id.iconBackCommet).performClick(); idle(20)
            println("comment panel vis=" + nf!!.requireView().findViewById<View>(R.id.contentComment).visibility)
        }
        sec("share") {
            val v = nf!!.requireView()
            for (id in listOf(R.id.iconComDet, R.id.imgFacebook, R.id.imgTwitter, R.id.imgWhatapp, R.id.imgPlayVideo)) { v.findViewById<View>(id).performClick(); val i = shadowOf(act).nextStartedActivity; println("SHARE " + v.resources.getResourceEntryName(id) + " -> " + i + " " + i?.extras?.keySet()?.map { k -> k + "=" + i.extras?.get(k) } ) }
        }
        sec("tts") {
            val v = nf!!.requireView()
            v.findViewById<View>(R.id.contentIconPlayDet).performClick(); idle(5)
            val t = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()
            println("TTS " + shadowOf(t).spokenTextList)
            v.findViewById<View>(R.id.contentIconPlayDet).performClick(); idle(5)
            println("TTS2 " + shadowOf(t).spokenTextList + " stopped=" + shadowOf(t).isStopped)
        }
        sec("gallery") {
            val v = nf!!.requireView()
            val g = v.findViewById<RecyclerView>(R.id.recyclerGaleria1)
            println("GAL items=" + g.adapter?.itemCount + " children=" + g.childCount)
            g.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.contentImgAlbum).performClick(); idle(10)
            println("photo vis=" + v.findViewById<View>(R.id.contentPhoto).visibility)
            v.findViewById<View>(R.id.iconBackPhoto).performClick(); idle(10)
            println("photo vis=" + v.findViewById<View>(R.id.contentPhoto).visibility)
        }
        sec("related") {
            val v = nf!!.requireView()
            val g = v.findViewById<RecyclerView>(R.id.recyclerRelaci)
            println("REL items=" + g.adapter?.itemCount + " children=" + g.childCount)
            for (i in 0 until g.childCount) println("R " + texts(g.getChildAt(i)))
        }
        sec("seguir") {
            val vp = d!!.requireView().findViewById<ViewPager>(R.id.viewPagerDetalle)
            nf!!.requireView().findViewById<View>(R.id.scrollView).scrollTo(0, 300); idle(5)
            println("seguir vis=" + d!!.requireView().findViewById<View>(R.id.contentSeguir).visibility + " " + texts(d!!.requireView().findViewById(R.id.contentSeguir)))
            d!!.requireView().findViewById<View>(R.id.contentSeguir).performClick(); idle(10)
            println("VP now " + vp.currentItem)
            vp.currentItem = 4; idle(10)
            println("VP now " + vp.currentItem + " frags " + d!!.childFragmentManager.fragments + " idpos=" + ConstantHelper.idNewsPosition)
        }
        sec("back") {
            val nf2 = d!!.childFragmentManager.fragments.filterIsInstance<NewsFragment>().first { it.isMenuVisible }
            nf2.requireView().findViewById<View>(R.id.iconBackDet).performClick(); idle(10)
            println("BACK " + actual() + " first=" + (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() + " last=" + (rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
        }
        sec("carousel") {
            val ds = f.requireView().findViewById<DiscreteScrollView>(R.id.discreteSeccion)
            println("CAR items=" + ds.adapter?.itemCount)
            ds.smoothScrollToPosition(1); idle(20)
            println("SEC " + desc())
            ds.smoothScrollToPosition(0); idle(20)
            println("SEC0 " + desc())
        }
    }
}
