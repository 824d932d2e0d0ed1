/*
 * Shows a swipeable pager of news and post detail pages taken from the shared list in
 * ConstantHelper, plus a "keep reading" banner that previews the next item's title. setUpViews
 * sets the pager adapter and opens it at the saved position. On each page change it records the
 * item as read, saves the position in ConstantHelper.idNewsPosition and passes the neighbours'
 * identifiers to RESTHelper. EventBus handlers, registered only between onStart and onStop,
 * advance the pager, resize the banner text and move or hide the banner as the reader scrolls.
 */
package com.velvenex.tribuna.modules.fragment.noticias

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.ClickNextNews
import com.velvenex.tribuna.helpers.pojos.tribuna.News
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.helpers.pojos.tribuna.ScrollNews
import com.velvenex.tribuna.helpers.pojos.tribuna.TamanoEvent
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.adapter.NewsFragmentAdapter
import com.velvenex.tribuna.modules.fragment.BaseFragment

import kotlinx.android.synthetic.main.fragment_detalle_news.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DetalleNewsFragment : BaseFragment() {
    /**
     * Set to false when the current page has no following News or Post; onScroll then leaves the
     * banner as it is.
     */
    private var isVisibleSeguir = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detalle_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    private fun setUpViews() {
        // Applies the stored text size first, so the banner texts use the chosen size from the
        // first frame.
        cambiarTamano(ConstantHelper.tamanoSelect)
        var transitionName : String? = ""
        arguments?.let {
            transitionName = it.getString("transitionName")
        }
        isVisibleSeguir = true
        // Without an attached activity there are no preferences to record reads into, so setup
        // stops here and the pager gets no adapter.
        val pref : SharedPreferences = act?.run {getSharedPreferences(packageName, Context.MODE_PRIVATE )} ?: return

        // transitionName is null only when arguments exist but lack that key; in that case the
        // pager has no adapter.
        val adapterViewPager = transitionName?.let { NewsFragmentAdapter(childFragmentManager, it) }
        requireView().viewPagerDetalle.adapter = adapterViewPager
        requireView().viewPagerDetalle.addOnPageChangeListener(object:
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            override fun onPageSelected(i: Int) {
                try {
                    // Every item is expected to be a News or a Post; any exception in this block,
                    // such as an index past a list that shrank, is caught and only printed.
                    val news: Any = ConstantHelper.listaNews[i]
                    var siguiente = ""
                    isVisibleSeguir = true
                    // Only a News neighbour supplies an identifier for siguiente; a Post neighbour
                    // shows its title but leaves siguiente empty.
                    if(ConstantHelper.listaNews.size> i+1 && ( ConstantHelper.listaNews[i+1] is News) ){
                        val next =  ConstantHelper.listaNews[i+1] as News
                        siguiente = next.identifier.toString()
                        next.title?.let { cargarSeguirLeyendo(it) }
                    }else if(ConstantHelper.listaNews.size> i+1 && ConstantHelper.listaNews[i+1] is Post){
                        val next =  ConstantHelper.listaNews[i+1] as Post
                        next.title?.let { cargarSeguirLeyendo(it) }
                    }else{
                        // On the last page, or when the next item is neither type, the banner is
                        // hidden and isVisibleSeguir stops onScroll from showing it again.
                        isVisibleSeguir = false
                        requireView().contentSeguir.visibility = View.GONE
                    }

                    var anterior = ""
                    // On page 0 there is no previous item, so anterior stays "".
                    if( i - 1 >= 0 && ConstantHelper.listaNews[i-1] is News ){
                        val prev =  ConstantHelper.listaNews[i-1] as News
                        anterior = prev.stringIdentifier() ?: ""
                    }

                    if(news is News) {
                        val idNews = news.stringIdentifier() ?: ""
                        // Sends the current, next and previous News identifiers to RESTHelper,
                        // with empty strings where a neighbour is missing or is not a News.
                        RESTHelper.getInstance().cancelDetailsCall(idNews, siguiente, anterior )
                        RESTHelper.getInstance().addNewsToRead(pref, news)
                        // Stored so that a recreated fragment reopens on this page.
                        ConstantHelper.idNewsPosition = i
                    } else if(news is Post) {
                        RESTHelper.getInstance().addPostToRead(pref, news)
                        ConstantHelper.idNewsPosition = i
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }


            }
        })
       // Clamps a saved position past the end to the last item. With 5 items, a saved 7 becomes 4;
       // an empty list gives -1.
       var posicionViewpager = ConstantHelper.idNewsPosition
        if(ConstantHelper.listaNews.size <= posicionViewpager){
            posicionViewpager = ConstantHelper.listaNews.size - 1
        }
        requireView().viewPagerDetalle.currentItem = posicionViewpager

        // Fills in the banner title for the starting page here, then hides the banner below until
        // a scroll event shows it.
        if(ConstantHelper.listaNews.size> posicionViewpager+1 && ( ConstantHelper.listaNews[posicionViewpager+1] is News) ){
            val next =  ConstantHelper.listaNews[posicionViewpager+1] as News
            next.title?.let { cargarSeguirLeyendo(it) }
        }else if(ConstantHelper.listaNews.size> posicionViewpager+1 && ConstantHelper.listaNews[posicionViewpager+1] is Post){
            val next =  ConstantHelper.listaNews[posicionViewpager+1] as Post
            next.title?.let { cargarSeguirLeyendo(it) }
        }

        requireView().contentSeguir.setOnClickListener { nextViewPager(null) }
        // The banner starts hidden even when a title was loaded; onScroll shows it once the scroll
        // passes 200 px.
        requireView().contentSeguir.visibility = View.GONE

    }

    /**
     * Always makes the banner visible, so hiding it again depends on later scroll events.
     */
    internal fun cargarSeguirLeyendo(titulo: String){
        requireView().txtTituSeguir.text =  titulo
        requireView().contentSeguir.visibility = View.VISIBLE
    }

    override fun onResume() {
        (act as? MainActivity)?.setCurrentSection(5)
        super.onResume()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        (act as? MainActivity)?.setCurrentSection(5)
    }

    override fun onStart() {
        super.onStart()
        // Registration is tied to onStart and onStop, so the @Subscribe handlers and their
        // requireView calls run only while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun nextViewPager(cliNext: ClickNextNews?) {
        // Moves one page ahead with animation only when a next item exists; on the last page the
        // click or event does nothing.
        if (ConstantHelper.listaNews.size > requireView().viewPagerDetalle.currentItem + 1) {
            requireView().viewPagerDetalle.setCurrentItem(requireView().viewPagerDetalle.currentItem + 1, true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTamanoEvent(tamano : TamanoEvent) {
        cambiarTamano(tamano.idTamano)
    }

    /**
     * Base sizes come from the ts15 and ts12 dimensions in pixels and are scaled by
     * ConstantHelper.calcularSize; setting them as PX avoids applying screen density a second
     * time.
     */
    private fun cambiarTamano(idTamano: Int){
        act?.apply {
            val titulo =  resources.getDimension(R.dimen.ts15)
            val subtitulo =  resources.getDimension(R.dimen.ts12)

            requireView().txtTituSeguir.setTextSize(TypedValue.COMPLEX_UNIT_PX,  ConstantHelper.calcularSize(idTamano,titulo) )
            requireView().txtSubTituSeguir.setTextSize(TypedValue.COMPLEX_UNIT_PX,  ConstantHelper.calcularSize(idTamano,subtitulo) )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScrollView(event : ScrollNews ) {
        // When isVisible is false the banner is hidden, whatever isVisibleSeguir holds.
        if(event.isVisible){
            this.onScroll(event.scrolly, event.maxScroll)
        }else{
            requireView().contentSeguir.visibility = View.GONE
        }
    }

    private fun onScroll(scrollY: Int, maxScroll : Int) {
        if (isVisibleSeguir) {
            if (scrollY > 200) {
                requireView().contentSeguir.visibility = View.VISIBLE
            } else {
                requireView().contentSeguir.visibility = View.GONE
            }

            // Near the top the banner slides in with an offset of 500 - scrollY; at scrollY 300 it
            // sits 200 px lower.
            if (scrollY < 500) {
                requireView().contentSeguir.translationY = (500 - scrollY).toFloat()
            } else {
                // Near the bottom it slides out again. With maxScroll 3000 and a 100 px banner the
                // zone starts above 2700, and at scrollY 2900 the offset is 100 + 200 - 100 = 200
                // px.
                if (scrollY > maxScroll - (200+requireView().contentSeguir.height)) {
                    requireView().contentSeguir.translationY = (requireView().contentSeguir.height + 200 - (maxScroll - scrollY)).toFloat()
                } else {
                    requireView().contentSeguir.translationY = 0.toFloat()
                }
            }
        }
    }

    companion object {
        /**
         * Creates the fragment without arguments, so transitionName keeps its "" default.
         */
        fun newInstance(): DetalleNewsFragment {
            return DetalleNewsFragment()
        }
    }

}
