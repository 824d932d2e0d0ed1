/*
 * Shows the blog posts in ConstantHelper.listaPost as swipeable pages, starting at
 * ConstantHelper.idPostPosition, with a "keep reading" panel that names the next post. setUpViews
 * attaches a page listener. On each selection it refreshes the panel, hands the post to RESTHelper
 * and writes the position back to ConstantHelper.idPostPosition. While started, the fragment is
 * registered on the EventBus. ClickNext, TamanoEvent and ScrollNews events then advance the pager,
 * resize the panel text and slide the panel along with the article scroll.
 */
package com.velvenex.tribuna.modules.fragment.blogs

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.ClickNext
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.helpers.pojos.tribuna.ScrollNews
import com.velvenex.tribuna.helpers.pojos.tribuna.TamanoEvent
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.adapter.BlogsFragmentAdapter
import com.velvenex.tribuna.modules.fragment.BaseFragment

import kotlinx.android.synthetic.main.fragment_detalle_news.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DetalleBlogFragment : BaseFragment() {

    /**
     * Goes false when the selected page has no Post after it. onScroll then skips all its work, so
     * the hidden panel stays hidden.
     */
    private var isVisibleSeguir: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? = inflater.inflate(R.layout.fragment_detalle_news, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }


    //region Mutators

    private fun setUpViews() {
        cambiarTamano(ConstantHelper.tamanoSelect)
        // Read once here and captured by the page listener for every addPostToRead call.
        val preferences = act!!.getSharedPreferences(act!!.packageName, Context.MODE_PRIVATE)
        val adapter = BlogsFragmentAdapter(childFragmentManager)

        viewPagerDetalle.adapter = adapter
        val alCambiarPagina = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                try {
                    // Reset on every selection, so a panel hidden on the last post can show again
                    // after swiping back.
                    isVisibleSeguir = true
                    val actual = ConstantHelper.listaPost[position]
                    var siguiente = ""
                    var postSiguiente: Post? = null
                    // The size check runs first, so position + 1 is never read out of range. With
                    // 5 items at position 4, the else branch hides the panel.
                    if (ConstantHelper.listaPost.size > position + 1 && ConstantHelper.listaPost[position + 1] is Post) {
                        postSiguiente = ConstantHelper.listaPost[position + 1] as Post
                        postSiguiente.title?.let {
                            cargarSeguirLeyendo(it)
                        }
                        siguiente = postSiguiente.identifier.toString()
                    } else {
                        isVisibleSeguir = false
                        contentSeguir.visibility = View.GONE
                    }
                    var anterior = ""
                    if (position - 1 >= 0 && ConstantHelper.listaPost[position - 1] is Post) {
                        val postAnterior = ConstantHelper.listaPost[position - 1] as Post
                        anterior = postAnterior.identifier.toString()
                    }
                    // Non-Post items are skipped here. They are neither passed to RESTHelper nor
                    // stored as idPostPosition.
                    if (actual is Post) {
                        RESTHelper.instance.addPostToRead(preferences, actual)

                        actual.identifier?.let {
                            // Passes the current, next and previous identifiers.
                            // Either neighbour is empty when it is missing or not a Post.
                            RESTHelper.instance.cancelDetailsPostCall(it,siguiente,anterior)
                        }

                        ConstantHelper.idPostPosition = position
                    }
                } catch (e: Exception) {
                    // Any exception in the page update is printed and dropped, so a failed update
                    // does not stop later page changes.
                    e.printStackTrace()
                }
            }
        }
        viewPagerDetalle.addOnPageChangeListener(alCambiarPagina)
        var position = ConstantHelper.idPostPosition
        // Clamps a start index beyond the list. With 3 items and idPostPosition 5, position
        // becomes 2.
        if (ConstantHelper.listaPost.size <= position){
            position = ConstantHelper.listaPost.size - 1
        }
        // Sets the panel for the starting page before the pager shows it.
        if (ConstantHelper.listaPost.size > (position + 1) && ConstantHelper.listaPost[position + 1] is Post) {
            val postSiguiente = ConstantHelper.listaPost[position + 1] as Post
            postSiguiente.title?.let {
                cargarSeguirLeyendo(it)
            }
        }

        // Runs after the listener is attached, so a non-zero start position goes through
        // onPageSelected and is marked read. Setting currentItem to 0 does not fire it, so the
        // first page is selected here.
        viewPagerDetalle.currentItem = position
        if (position == 0) alCambiarPagina.onPageSelected(0)
        // Panel taps reuse the same handler as posted ClickNext events.
        contentSeguir.setOnClickListener { nextViewPager(ClickNext()) }
    }
    //endregion


    //region Helpers Methods
    override fun onResume() {
        (act as? MainActivity)?.setCurrentSection(8)
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so events posted while the fragment is stopped are
        // not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    //Metodo para cargar seguir leyendo de noticia
    private fun cargarSeguirLeyendo(titulo: String) {
        txtTituSeguir.text = titulo
        contentSeguir.visibility = View.VISIBLE
    }

    //endregion

    //region Listener
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun nextViewPager(clickNext: ClickNext) {
        // On the last page this does nothing, so the pager never moves past the end.
        if (ConstantHelper.listaPost.size > (viewPagerDetalle.currentItem + 1)) {
            viewPagerDetalle.setCurrentItem(viewPagerDetalle.currentItem + 1, true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTamanoEvent(event: TamanoEvent) {
        cambiarTamano(event.idTamano)
    }

    /**
     * Needs act set, or nothing changes. Both panel texts take their sizes in pixels from the ts15
     * and ts12 dimensions, scaled by calcularSize. setUpViews calls this with tamanoSelect, so the
     * panel starts at the current size.
     */
    private fun cambiarTamano(idTamano: Int) {
        if (act != null) {
            val defaultTitu = act!!.resources.getDimension(R.dimen.ts15)
            val defaultSub = act!!.resources.getDimension(R.dimen.ts12)
            txtTituSeguir.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, defaultTitu))
            txtSubTituSeguir.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, defaultSub))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScrollView(event: ScrollNews) {
        onScroll(event.scrolly, event.maxScroll)
    }

    //Método que se ejecuta al recibir el scroll de la noticia
    private fun onScroll(scrollY: Int, maxScroll: Int) {
        // The panel appears after 200 px of scroll. Below 500 it is pushed down by 500 - scrollY,
        // so scrollY 300 gives 200. With a height of 100 and maxScroll 2000, it rests at 0 until
        // scrollY passes 1700. After that it sinks by 300 - (2000 - scrollY), reaching 200 at 1900
        // and 300 at 2000.
        if (isVisibleSeguir) {

            if (scrollY > 200) {
                contentSeguir.visibility = View.VISIBLE
            } else {
                contentSeguir.visibility = View.GONE
            }
            if (scrollY < 500) {
                contentSeguir.translationY = (500 - scrollY).toFloat()
            } else {
                if (scrollY > (maxScroll - (contentSeguir.height + 200))) {
                    val currentTranslation = contentSeguir.height + 200
                    contentSeguir.translationY = currentTranslation - (maxScroll - scrollY).toFloat()
                } else {
                    contentSeguir.translationY = 0F
                }
            }
        }
    }
    //endregion


    companion object {
        /**
         * Takes no arguments; the fragment gets its list and starting position from
         * ConstantHelper.
         */
        fun newInstance() = DetalleBlogFragment()
    }
}
