/*
 * Shows a news feed under a horizontal carousel of sections, where the cover entry is put in front
 * of the list fetched from RESTHelper. Stopping the carousel on an item loads the cover or that
 * section one page at a time. Each REST success callback appends its page to noticiasList, mixing
 * in ad views and, on the cover, blog posts. It then hands only the new items to NewsAdapter and
 * loads any ad view not yet sized. The counters contadorPage, numNoticia and contadorPost keep
 * paging and mixing state from one response to the next, and clearing reloads reset them. Swipe
 * refresh, the load-more footer and EventBus events, delivered between onStart and onStop, start
 * reloads, carousel jumps and adapter rebinds.
 */
package com.velvenex.tribuna.modules.fragment.noticias

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.customviews.LoadMoreFooter
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.interfaces.TribunaPortadaListener
import com.velvenex.tribuna.helpers.interfaces.TribunaSeccionListener
import com.velvenex.tribuna.helpers.interfaces.TribunaSeccionesListener
import com.velvenex.tribuna.helpers.pojos.tribuna.BackToCoverEvent
import com.velvenex.tribuna.helpers.pojos.tribuna.BackToNews
import com.velvenex.tribuna.helpers.pojos.tribuna.ClickSeccion
import com.velvenex.tribuna.helpers.pojos.tribuna.News
import com.velvenex.tribuna.helpers.pojos.tribuna.NewsPortada
import com.velvenex.tribuna.helpers.pojos.tribuna.Secciones
import com.velvenex.tribuna.helpers.pojos.tribuna.TamanoEvent
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.adapter.AdapterSecciones
import com.velvenex.tribuna.modules.adapter.NewsAdapter
import com.velvenex.tribuna.modules.fragment.BaseFragment
import com.velvenex.tribuna.modules.listener.ListenerCancelLoadMore
import com.velvenex.tribuna.utils.VelvenexGeneralHelper
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView

import kotlinx.android.synthetic.main.fragment_noticias.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each listener interface makes this fragment the callback target: RESTHelper reports section,
 * cover and section-news results here, and the footer, the refresh layout and NewsAdapter call
 * back for paging and section clicks.
 */
class NoticiasFragment() : BaseFragment(), TribunaSeccionesListener, TribunaPortadaListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreFooter.OnLoadMoreListener, ListenerCancelLoadMore, TribunaSeccionListener {

    private var adapterSeccion: AdapterSecciones? = null
    private var adapterNews: NewsAdapter? = null
    /**
     * Holds every item of the current feed in display order: News, AdView and blog post objects. A
     * clearing reload replaces it with a new list instead of emptying it.
     */
    private var noticiasList: MutableList<Any>? = ArrayList()
    /**
     * Null until seccionesOK runs. Index 0 is always the cover entry, and carousel positions index
     * straight into this list.
     */
    private var secciones: MutableList<Secciones>? = null
    /**
     * Carousel position to open once sections arrive. 0 loads the cover at once, and any other
     * value is reached by scrolling.
     */
    private var numSeccion = 0
    /**
     * Null while the cover is shown. Otherwise it holds the section whose news is loaded.
     */
    private var seccion: Secciones? = null
    /**
     * Index into RESTHelper.listLastPost of the next blog post to insert. Only the cover's
     * clearing reload resets it, so posts keep going across pages.
     */
    private var contadorPost = 0
    /**
     * Counts the items added since the last clear, the breaking news included. Its value before
     * each item decides where ads and blog posts are inserted.
     */
    private var numNoticia = 0
    private var selectionSpinner = 0
    /**
     * Page to request. It is reset to 1 by a carousel stop and by refresh, and raised by
     * onLoadMore. Breaking news is only added when it is 1.
     */
    private var contadorPage = 1
    private var loadMoreFooter: LoadMoreFooter? = null
    /**
     * True from onRefresh until a response or cancelLoadMore clears it. While it is set,
     * onLoadMore asks for no further page.
     */
    private var isRefreshing = false
    /**
     * Chooses the endpoint for refresh and load-more, and is passed to NewsAdapter as its cover
     * flag.
     */
    private var isPortada = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments numSeccion stays 0, so the cover is shown.
        if (arguments != null) {
            numSeccion = requireArguments().getInt(SECCION_PARAM)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_noticias, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setUpViews must run first so that the layout manager and the footer exist before any
        // response callback uses them.
        setUpViews()
        loadData()
    }

    private fun setUpViews() {
        // If act is null nothing is set up and loadMoreFooter stays null, so every later footer
        // call through ?. is skipped.
        act?.let {
            val llm = LinearLayoutManager(it)
            llm.orientation = LinearLayoutManager.VERTICAL
            requireView().newsRecycler.layoutManager = llm
            val dividerItemDecoration = DividerItemDecoration(it, llm.orientation)
            requireView().newsRecycler.addItemDecoration(dividerItemDecoration)
            loadMoreFooter = LoadMoreFooter(it, requireView().newsRecycler, this)
            // Starts in state 3, the same state set after a page that has news.
            loadMoreFooter?.setState(3)
            requireView().refreshLayout.setColorSchemeResources(R.color.colorPrimary)
            requireView().refreshLayout.setOnRefreshListener(this)

            //Carrusel de secciones
            requireView().discreteSeccion.setOrientation(DSVOrientation.HORIZONTAL)
            // One item is kept laid out beyond each side of the centered one. Flinging may move
            // the carousel by more than one item.
            requireView().discreteSeccion.setOffscreenItems(1)
            requireView().discreteSeccion.setSlideOnFling(true)
            requireView().discreteSeccion.setSlideOnFlingThreshold(500)
        }
    }

    private fun loadData() {
        // Below 10, sections are fetched and the native feed is built. Otherwise only the web view
        // is loaded, secciones stays null, and onLoadMore therefore never requests pages.
        if (ConstantHelper.idCabecera < 10) {
            requireView().loadingView.visibility = View.VISIBLE
            requireView().rinconesWebView.visibility = View.GONE
            RESTHelper.getInstance().getSecciones(this, ConstantHelper.idCabecera)
        } else {
            requireView().rinconesWebView.visibility = View.VISIBLE
            requireView().rinconesWebView.loadUrl(ConstantHelper.rinconUrl)
        }
    }

    /**
     * Marks the activity's current section as 4. A pending shouldLoadCover is cleared before use
     * so the return to the cover happens only once.
     */
    override fun onResume() {
        (act as? MainActivity)?.let {
            it.currentSection = 4
            if (it.shouldLoadCover) {
                it.shouldLoadCover = false
                onBackToCoverEvent(BackToCoverEvent())
            }
        }
        super.onResume()
    }

    fun cancelCalls() {
        // Asks RESTHelper to cancel its calls 0, 1 and 4; which requests these ids name is decided
        // inside RESTHelper.
        RESTHelper.getInstance().cancelCall(0)
        RESTHelper.getInstance().cancelCall(1)
        RESTHelper.getInstance().cancelCall(4)
    }

    /**
     * Builds the carousel on the UI thread. An empty response is handled as a failure through
     * seccionesKO with an empty message.
     */
    override fun seccionesOK(secciones: MutableList<Secciones>) {
        if (secciones.isNotEmpty()) {
            act?.let { activity ->
                activity.runOnUiThread {
                    if (requireView().discreteSeccion != null) {
                        // A new list on every response keeps the cover at index 0. For example, a
                        // response [A with id "x", B with id ""] gives [Portada, A], because
                        // sections with a null or empty root id are dropped.
                        this.secciones = ArrayList()
                        val portada = Secciones()
                        portada.name = activity.getString(R.string.portada)
                        portada.position = -1
                        portada.rootSeccionIdentifier = activity.getString(R.string.portada)
                        this.secciones!!.add(portada)
                        for (seccion in secciones) {
                            if (seccion.rootSectionId() != null && seccion.rootSectionId() != "") {
                                this.secciones!!.add(seccion)
                            }
                        }
                        // An existing adapter gets the new list through setList, and only the
                        // first response creates one. The adapter is attached to the carousel in
                        // both cases.
                        this.secciones?.let { seccions ->
                            adapterSeccion?.setList(seccions) ?: run { adapterSeccion = AdapterSecciones(activity, seccions) }
                            requireView().discreteSeccion.adapter = adapterSeccion
                        }
                        // The carousel reports scrolling to this listener. Only onScrollEnd starts
                        // loads, so a carousel move loads once, when it stops.
                        requireView().discreteSeccion.addScrollStateChangeListener(object : DiscreteScrollView.ScrollStateChangeListener<AdapterSecciones.MenuHolder?> {
                            override fun onScrollStart(currentItemHolder: AdapterSecciones.MenuHolder, adapterPosition: Int) {
                                // Greys out the label of the item being left while the carousel
                                // moves.
                                currentItemHolder.txtSeccion.setTextColor(VelvenexGeneralHelper.getColor(activity, R.color.grey_600))
                            }

                            override fun onScrollEnd(currentItemHolder: AdapterSecciones.MenuHolder, adapterPosition: Int) {
                                // Every stop starts again from page 1 and shows the loading view
                                // before the clearing request below.
                                contadorPage = 1
                                selectionSpinner = adapterPosition
                                requireView().loadingView?.visibility = View.VISIBLE

                                // Position 0 is always the cover entry added in seccionesOK.
                                // Reaching the section already held in `seccion` also reloads the
                                // cover. Any other position stores that section and loads its
                                // first page. The cover lets go of the section it leaves.
                                if (adapterPosition == 0 || seccion != null && seccion!!.rootSectionId() == this@NoticiasFragment.secciones!![adapterPosition].rootSectionId()) {
                                    isPortada = true
                                    seccion = null
                                    // Both branches put the footer in state 1 before the request.
                                    loadMoreFooter?.setState(1)
                                    llamarRestNoticias(true)
                                } else {
                                    isPortada = false
                                    // For example, with [Portada, A, B] and no section held,
                                    // stopping at 2 stores B and loads B's page 1.
                                    seccion = this@NoticiasFragment.secciones!![adapterPosition]
                                    loadMoreFooter?.setState(1)
                                    llamarRestNoticiasSeccion(true)
                                }
                                // The item the carousel stopped on gets the primary color, after
                                // the load has been started.
                                currentItemHolder.txtSeccion.setTextColor(VelvenexGeneralHelper.getColor(activity, R.color.colorPrimary))
                            }

                            override fun onScroll(scrollPosition: Float, currentPosition: Int, newPosition: Int, currentHolder: AdapterSecciones.MenuHolder?, newCurrent: AdapterSecciones.MenuHolder?) {
                                currentHolder?.txtSeccion?.setTextColor(VelvenexGeneralHelper.getColor(activity, R.color.grey_600))
                            }
                        })
                        // At 0 the cover is loaded here directly instead of through onScrollEnd.
                        // The label is colored in a post so that it runs after layout, when holder
                        // 0 exists.
                        if (numSeccion == 0) {
                            requireView().discreteSeccion.smoothScrollToPosition(0)

                            requireView().discreteSeccion.post {
                                val holder = requireView().discreteSeccion.getViewHolder(0)
                                if (holder is AdapterSecciones.MenuHolder) {
                                    holder.txtSeccion?.setTextColor(VelvenexGeneralHelper.getColor(activity, R.color.colorPrimary))
                                }
                            }
                            isPortada = true
                            llamarRestNoticias(true)
                        } else {
                            // Loading for a nonzero start position is left to onScrollEnd once the
                            // carousel stops.
                            requireView().discreteSeccion.smoothScrollToPosition(numSeccion)
                        }
                    }
                }
            }
        } else {
            seccionesKO("")
        }
    }

    /**
     * Hides the loading view and shows the error modal. Its retry makes the same choice as
     * loadData between fetching sections and loading the web view.
     */
    override fun seccionesKO(error: String) {
        act?.let { activity ->
            requireView().loadingView.visibility = View.GONE
            val reload: View.OnClickListener = object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (ConstantHelper.idCabecera < 10) {
                        requireView().rinconesWebView.visibility = View.GONE
                        requireView().loadingView.visibility = View.VISIBLE
                        RESTHelper.getInstance().getSecciones(this@NoticiasFragment, ConstantHelper.idCabecera)
                    } else {
                        requireView().rinconesWebView.visibility = View.VISIBLE
                        requireView().rinconesWebView.loadUrl(ConstantHelper.rinconUrl)
                    }
                }
            }
            ConstantHelper.modalErrorLoad(activity, reload)
        }
    }

    /**
     * Runs only when act is a MainActivity and loadingView exists. The footer is set to state 3 if
     * the page has news, and to state 2 if the list is empty or null, since null counts as size 0.
     */
    override fun portadaOK(noticias: NewsPortada) {
        (act as? MainActivity)?.let { activity ->
            if (requireView().loadingView != null) {
                requireView().loadingView?.visibility = View.GONE
                activity.runOnUiThread {
                    isRefreshing = false
                    requireView().refreshLayout.isRefreshing = false
                    loadMoreFooter?.let { footer ->
                        if (noticias.news?.size ?: 0 > 0) {
                            footer.setState(3)
                        } else if (noticias.news?.size ?: 0 == 0) {
                            footer.setState(2)
                        }
                    }

                    val listAdapter: MutableList<Any> = ArrayList()

                    // Breaking news only goes in front on page 1. It is turned into a highlighted
                    // News item and counts toward numNoticia.
                    if (noticias.breakingnews != null && contadorPage == 1) {
                        val noticia = News()
                        noticia.title = noticias.breakingnews?.plainText
                        noticia.id = noticias.breakingnews?.noticiaIdentifier
                        noticia.colorDestacada = noticias.breakingnews?.color.toString()
                        noticia.isDestacada = true
                        listAdapter.add(noticia)
                        numNoticia++
                    }

                    noticias.news?.let { list ->
                        for (noticia in list) {
                            // An ad every 7 items and a blog post every 4 items
                            if (numNoticia % 7 == 0 && numNoticia != 0) {
                                listAdapter.add(addAdView())
                            }
                            if (numNoticia % 4 == 0 && numNoticia != 0) {
                                // When listLastPost is used up no post is inserted and
                                // contadorPost stays put. Each inserted post first gets the
                                // listBlogs entry whose identifier matches its blogIdentifier.
                                if (RESTHelper.getInstance().listLastPost.size > contadorPost) {
                                    for (blog in RESTHelper.getInstance().listBlogs) {
                                        if (blog.identifier != null && blog.identifier == RESTHelper.getInstance().listLastPost[contadorPost].blogIdentifier) {
                                            RESTHelper.getInstance().listLastPost[contadorPost].blog = blog
                                        }
                                    }
                                    listAdapter.add(RESTHelper.getInstance().listLastPost[contadorPost])
                                    contadorPost++
                                }
                            }
                            listAdapter.add(noticia)
                            numNoticia++
                        }
                    }
                    // noticiasList grows across pages, while only this page's items go to the
                    // adapter below.
                    noticiasList!!.addAll(listAdapter)

                    // This stores the same list reference, not a copy. After a clearing
                    // reload, listaNews points at the old list until the next response arrives.
                    ConstantHelper.listaNews = noticiasList!!

                    // Posted so that ads load after the current UI work. loadAds scans the whole
                    // list but skips ad views already sized.
                    requireView().newsRecycler.post { loadAds() }

                    // An existing adapter appends the page. Otherwise one is created with the
                    // screen height less one_hundred and cover flag true, and attached.
                    adapterNews?.let {
                        it.addList(listAdapter, true)
                    } ?: run {
                        val height = VelvenexGeneralHelper.getScreenHeight(activity) - resources.getDimensionPixelOffset(R.dimen.one_hundred)
                        adapterNews = NewsAdapter(activity, listAdapter, activity.widthDisplay(), height, true, this, this)
                        requireView().newsRecycler.adapter = adapterNews
                    }
                }
            }
        }
    }

    /**
     * Retry asks for the same contadorPage again without clearing, so items already shown stay.
     */
    override fun portadaKO(error: String) {
        act?.let { activity ->
            if (requireView().loadingView != null) {
                requireView().loadingView?.visibility = View.GONE
                val reload: View.OnClickListener = object : View.OnClickListener {
                    override fun onClick(v: View) {
                        requireView().loadingView?.visibility = View.VISIBLE
                        llamarRestNoticias(false)
                    }
                }
                ConstantHelper.modalErrorLoad(activity, reload)
            }
        }
    }

    /**
     * Same flow as portadaOK without breaking news or blog posts: only an ad every 7 items. The
     * loading view is hidden even when act is not a MainActivity.
     */
    override fun noticiasSeccionOK(noticias: NewsPortada) {
        requireView().loadingView?.visibility = View.GONE
        (act as? MainActivity)?.let { activity ->
            activity.runOnUiThread {
                isRefreshing = false
                requireView().refreshLayout.isRefreshing = false
                loadMoreFooter?.let { footer ->
                    if (noticias.news?.size ?: 0 > 0) {
                        footer.setState(3)
                    } else if (noticias.news?.size ?: 0 == 0) {
                        footer.setState(2)
                    }
                }

                val listAdapter = ArrayList<Any>()
                noticias.news?.let { list ->
                    for (noticia in list) {
                        if (numNoticia % 7 == 0 && numNoticia != 0) {
                            listAdapter.add(addAdView())
                        }
                        listAdapter.add(noticia)
                        numNoticia++
                    }
                }
                noticiasList!!.addAll(listAdapter)

                ConstantHelper.listaNews = noticiasList!!
                requireView().newsRecycler.post { loadAds() }
                adapterNews?.let {
                    it.addList(listAdapter, false)
                } ?: run {
                    val height = VelvenexGeneralHelper.getScreenHeight(activity) - resources.getDimensionPixelOffset(R.dimen.one_hundred)
                    adapterNews = NewsAdapter(activity, listAdapter, activity.widthDisplay(), height, false, this, this)
                    requireView().newsRecycler.adapter = adapterNews
                }
            }
        }
    }

    /**
     * Retry asks again for the current section page without clearing.
     */
    override fun noticiasSeccionKO(error: String) {
        act?.let { activity ->
            requireView().loadingView.visibility = View.GONE
            val reload: View.OnClickListener = object : View.OnClickListener {
                override fun onClick(v: View) {
                    requireView().loadingView.visibility = View.VISIBLE
                    llamarRestNoticiasSeccion(false)
                }
            }
            ConstantHelper.modalErrorLoad(activity, reload)
        }
    }

    /**
     * With limpiar true and an adapter present, resets the mixing counters, swaps in a new
     * noticiasList, empties the adapter and attaches it again. contadorPage is left to the caller.
     */
    private fun llamarRestNoticias(limpiar: Boolean) {
        if (adapterNews != null && limpiar) {
            contadorPost = 0
            numNoticia = 0
            noticiasList = ArrayList()
            adapterNews?.clear()
            requireView().newsRecycler.adapter = adapterNews
        }
        RESTHelper.getInstance().getPortada(this, ConstantHelper.idCabecera, contadorPage)
    }

    /**
     * Unlike the cover reload it leaves contadorPost alone. The request is sent only when seccion
     * and its rootSectionId are non-null, otherwise the loading view stays up.
     */
    private fun llamarRestNoticiasSeccion(limpiar: Boolean) {
        if (adapterNews != null && limpiar) {
            numNoticia = 0
            noticiasList = ArrayList()
            adapterNews?.clear()
            requireView().newsRecycler.adapter = adapterNews
        }
        seccion?.let {
            it.rootSectionId()?.let { id ->
                RESTHelper.getInstance().getNoticiasSeccion(this, ConstantHelper.idCabecera, id, contadorPage)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts from start to stop, so the @Subscribe handlers below only receive
        // events while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTamanoEvent(event: TamanoEvent) {
        // Rebinds the adapter to the full list through cambiarTamano.
        cambiarTamano()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBackToCoverEvent(event: BackToCoverEvent) {
        // Acts only while a section is shown. Scrolling to 0 lets onScrollEnd load the cover, and
        // when already on the cover nothing happens.
        if (seccion != null) {
            secciones?.let { seccions ->
                if (seccions.size > 0 && seccions[0].equals(seccion)) return
            }
            requireView().discreteSeccion.smoothScrollToPosition(0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseDetalle(news: BackToNews) {
        (act as? MainActivity)?.let { activity ->
            noticiasList?.let { noticias ->
                adapterNews?.setList(noticias, isPortada) ?: run {
                    adapterNews = NewsAdapter(activity, noticias, activity.widthDisplay(),
                            VelvenexGeneralHelper.getScreenHeight(activity) - resources.getDimensionPixelOffset(R.dimen.one_hundred), isPortada, this, this)
                    requireView().newsRecycler.adapter = adapterNews
                }
                requireView().newsRecycler.scrollToPosition(ConstantHelper.idNewsPosition)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClickSecc(event: ClickSeccion) {
        // event.seccion is used as a carousel position, and the load follows from onScrollEnd.
        requireView().discreteSeccion.smoothScrollToPosition(event.seccion)
    }

    /**
     * Skipped when the activity's current section is 5. It publishes the list again and resets the
     * adapter with every item so that all rows bind again.
     */
    private fun cambiarTamano() {
        (act as? MainActivity)?.let { activity ->
            if (activity.currentSection != 5 && noticiasList != null) {
                ConstantHelper.listaNews = noticiasList!!
                noticiasList?.let { noticias ->
                    adapterNews?.setList(noticias, isPortada) ?: run {
                        adapterNews = NewsAdapter(activity, noticias, activity.widthDisplay(),
                                VelvenexGeneralHelper.getScreenHeight(activity) - resources.getDimensionPixelOffset(R.dimen.one_hundred), isPortada, this, this)
                        requireView().newsRecycler.adapter = adapterNews
                    }
                }
            }
        }
    }

    /**
     * Returns an unsized AdView that needs a non-null act. loadAds later gives it a size and a
     * request once it is in noticiasList.
     */
    private fun addAdView(): AdView {
        val adView = AdView(act!!)
        adView.adUnitId = getString(R.string.banner_ad_unit_id)
        return adView
    }

    /**
     * A null adSize marks an ad view not yet loaded. Each one is therefore sized and sent a
     * request only once, even though every response scans the whole list.
     */
    private fun loadAds() {
        noticiasList?.let {
            for (position in it.indices) {
                if (it[position] is AdView) {
                    (it[position] as AdView).let { adView ->
                        if (adView.adSize == null) {
                            adView.adSize = AdSize.LARGE_BANNER
                            val adRequest = AdRequest.Builder().addTestDevice("0EF9D150EB67030D71A0E6DFCA3D1A98").build()
                            adView.loadAd(adRequest)
                        }
                    }
                }
            }
        }
    }

    /**
     * Refresh requests page 1 of what is shown, the cover or a section, and clears the cached news
     * map first.
     */
    override fun onRefresh() {
        // Raising the flag first keeps onLoadMore from paging while the refresh is pending.
        isRefreshing = true
        contadorPage = 1

        ConstantHelper.removeMapaNews()

        if (isPortada) llamarRestNoticias(true) else llamarRestNoticiasSeccion(true)
    }

    /**
     * Pages only after sections have loaded with at least one entry, and never during a refresh.
     * The page is raised before the request, so after a failure a retry asks for that same page.
     */
    override fun onLoadMore() {
        if (secciones != null && secciones!!.isNotEmpty()) {
            if (!isRefreshing) {
                contadorPage++

                if (isPortada) {
                    llamarRestNoticias(false)
                } else {
                    llamarRestNoticiasSeccion(false)
                }
            }
        }
    }

    /**
     * Ends any refresh and puts the footer back in state 3 without changing the feed.
     */
    override fun cancelLoadMore() {
        isRefreshing = false
        requireView().refreshLayout.isRefreshing = false
        loadMoreFooter?.setState(3)
    }

    companion object {
        /**
         * newInstance stores the starting carousel position under SECCION_PARAM, which onCreate
         * reads back.
         */
        @SuppressWarnings("unused")
        private const val SECCION_PARAM = "seccion"

        @SuppressWarnings("unused")
        fun newInstance(numSeccion: Int): NoticiasFragment {
            val fragment = NoticiasFragment()
            val args = Bundle()
            args.putInt(SECCION_PARAM, numSeccion)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scrolls to the first entry whose rootSectionId matches idSeccion ignoring case, and
     * onScrollEnd then loads it. With no match nothing happens.
     */
    override fun onClickSeccion(idSeccion: String) {
        secciones?.let { seccions ->
            for (i in seccions.indices) {
                if (seccions[i].rootSectionId().equals(idSeccion, ignoreCase = true)) {
                    requireView().discreteSeccion.smoothScrollToPosition(i)
                    break
                }
            }
        }
    }
}
