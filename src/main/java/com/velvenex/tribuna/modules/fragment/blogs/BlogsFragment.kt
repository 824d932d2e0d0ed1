/*
 * Shows a horizontal carousel of bloggers above a paged, pull-to-refresh list of posts, with
 * banner ads mixed into the list. loadData requests the blogs. blogsDaysOK builds the carousel
 * list, puts an entry built from the last_post strings at index 0, and requests the first page of
 * latest posts. When the carousel settles on an item, index 0 loads latest posts through
 * llamarRestPostLast and any other blog loads its own posts through llamarRestPostBlog. postOK or
 * blogDetalleOK then append the page to postList, which ConstantHelper.listaPost also references,
 * and to the adapter. Paging depends on contadorPage, isLast, blog and numPost, and EventBus
 * events rebuild the list only while the fragment is started.
 */
package com.velvenex.tribuna.modules.fragment.blogs

import android.content.Context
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
import com.joanzapata.iconify.widget.IconTextView
import com.takwolf.android.hfrecyclerview.HeaderAndFooterRecyclerView
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.customviews.LoadMoreFooter
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.interfaces.TribunaBlogsListener
import com.velvenex.tribuna.helpers.interfaces.TribunaPostLastListener
import com.velvenex.tribuna.helpers.pojos.tribuna.BackToNews
import com.velvenex.tribuna.helpers.pojos.tribuna.Blog
import com.velvenex.tribuna.helpers.pojos.tribuna.Blogs
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.helpers.pojos.tribuna.TamanoEvent
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.adapter.AdapterBlogers
import com.velvenex.tribuna.modules.adapter.BlogsAdapter
import com.velvenex.tribuna.modules.fragment.BaseFragment
import com.velvenex.tribuna.modules.listener.ListenerCancelLoadMore
import com.velvenex.tribuna.utils.VelvenexGeneralHelper
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Gets every REST result through the listener interfaces it implements, so RESTHelper calls back
 * into this fragment's OK and KO methods. It also acts as the load-more and cancel listener for
 * the footer and the adapter.
 */
class BlogsFragment : BaseFragment(), TribunaBlogsListener, TribunaPostLastListener,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreFooter.OnLoadMoreListener,
        ListenerCancelLoadMore {

    /**
     * The blog whose posts are shown. It is null while the list shows latest posts. In
     * blogDetalleOK it is attached to every post.
     */
    internal var blog: Blog? = null
    internal var adapter: BlogsAdapter? = null
    internal var adapterBlogers: AdapterBlogers? = null
    /**
     * Ordered list of posts and AdView items behind the adapter. The two llamarRest methods
     * replace it on reset, and postOK and blogDetalleOK append to it with !!, so blogsDaysOK must
     * set it before the first page arrives.
     */
    internal var postList: MutableList<Any>? = null
    /**
     * Running count of posts added since the last reset, used to space ads. It carries across
     * pages, so ad spacing continues from one page into the next.
     */
    private var numPost: Int = 0
    /**
     * Carousel items: the synthetic index 0 entry, then the ordered blogs. Its indexes match
     * carousel adapter positions. It stays null until blogsDaysOK runs, and onRefresh and postOK
     * depend on that.
     */
    private var blogsList: List<Blog>? = null
    private var selectionSpinner: Int = 0
    private var loadMoreFooter: LoadMoreFooter? = null
    /**
     * Page number sent with every post request. It starts at 1, is reset to 1 on a new carousel
     * selection or a refresh, and is incremented by onLoadMore.
     */
    private var contadorPage = 1
    /**
     * Picks the request that onLoadMore sends: true means latest posts, false means the posts of
     * blog.
     */
    private var isLast = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_blogs, container, false)
    }

    /**
     * Se llama justo después de onCreateView
     * @param view Vista
     * @param savedInstanceState Bundle
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Inicio de variables
        setUpViews()
        //Cargar datos
        loadData()
    }

    /**
     * Creación de los elementos de la vista
     */
    private fun setUpViews() {
        // The views are configured only when act is non-null. Otherwise the recycler gets no
        // layout manager and no footer is created.
        val act = act
        if (act != null) {
            val linearLayoutManager = LinearLayoutManager(act)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            requireView().findViewById<HeaderAndFooterRecyclerView>(R.id.newsRecycler).layoutManager = linearLayoutManager
            //Separador
            val dividerDecoration = DividerItemDecoration(act, DividerItemDecoration.VERTICAL)
            requireView().findViewById<HeaderAndFooterRecyclerView>(R.id.newsRecycler).addItemDecoration(dividerDecoration)
            //Inicializar footer
            loadMoreFooter = LoadMoreFooter(act, requireView().findViewById<HeaderAndFooterRecyclerView>(R.id.newsRecycler), this)
            if (loadMoreFooter != null) {
                loadMoreFooter!!.setState(3)
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeResources(R.color.colorPrimary)
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)

            // One item on each side of the centre is laid out offscreen, and a fling above the 500
            // threshold slides to the next item.
            requireView().findViewById<DiscreteScrollView>(R.id.discreteBlog).setOrientation(DSVOrientation.HORIZONTAL)
            requireView().findViewById<DiscreteScrollView>(R.id.discreteBlog).setOffscreenItems(1)
            requireView().findViewById<DiscreteScrollView>(R.id.discreteBlog).setSlideOnFling(true)
            requireView().findViewById<DiscreteScrollView>(R.id.discreteBlog).setSlideOnFlingThreshold(500)


        }
    }

    /**
     * Cargar datos en la vista. Petición REST
     */
    private fun loadData() {
        // The loading view stays visible until a KO callback or a post callback hides it.
        requireView().findViewById<IconTextView>(R.id.loadingView).visibility = View.VISIBLE
        //Llamada a los blogers
        RESTHelper.getInstance().getBlogs(this, ConstantHelper.idCabecera)
    }

    /**
     * Al reanudar el fragmento
     */
    override fun onResume() {
        val act = act
        if (act is MainActivity) {
            // Sets section 7 on the activity before super.onResume runs. cambiarTamano reads this
            // value back through getCurrentSection.
            act.setCurrentSection(7)
        }
        super.onResume()
    }

    /**
     * Cuando carga OK los posts de los usuarios llevando en cada objeto blogs los días
     *
     * @param blogsList List of blogs
     */
    override fun blogsDaysOK(blogsList: List<Blogs>) {
        // Blogs are reordered so that those from the day equal to dayActual, ignoring case, come
        // first and days before it move to the end. Example: days Mon, Tue, Wed with dayActual Tue
        // give [entry, Tue blogs, Wed blogs, Mon blogs]. If no day matches, the original order is
        // kept after the entry. An empty list leaves the view untouched.
        val dayActual = ConstantHelper.dayActual

        val listResult = ArrayList<Blog>()

        if (blogsList.isNotEmpty()) {
            val act = act
            // All list building and view changes run inside runOnUiThread. If act is null, the
            // whole result is dropped.
            act?.runOnUiThread {
                val lastDay = Blog()
                lastDay.name = act.getString(R.string.last_post)
                lastDay.userAvatar = ""
                lastDay.userFullName = act.getString(R.string.last_post)
                lastDay.dayOfWeek = act.getString(R.string.by_date)

                listResult.add(lastDay);

                val listGuardar = ArrayList<Blog>()
                var guardar = false
                //recorro la lista de blogs; los blogs desde el día actual van primero
                for (dia in blogsList) {
                    if (dayActual.equals(dia.day, ignoreCase = true)) {
                        guardar = true
                    }
                    val list = dia.blogs

                    if (list != null) {
                        for (blog in list) {
                            // Each blog is stamped with its day's name, which the carousel's
                            // day-of-week text uses. The index 0 entry gets the by_date string
                            // instead.
                            blog.dayOfWeek = dia.day
                            if (guardar) {
                                listResult.add(blog)
                            } else {
                                listGuardar.add(blog)
                            }
                        }
                    }
                }
                listResult.addAll(listGuardar)

                this@BlogsFragment.blogsList = ArrayList(listResult)
                // A fresh postList is set here so the latest-posts callback can append to it
                // before any reset has run.
                postList = ArrayList()

                val blogsLista = this@BlogsFragment.blogsList
                if (blogsLista != null) {
                    if (adapterBlogers != null) {
                        adapterBlogers!!.setList(blogsLista)
                    } else {
                        // The adapter is created once; a later load reuses it through setList. In
                        // both cases it is reattached to the carousel.
                        adapterBlogers = AdapterBlogers(act, blogsLista.toMutableList())
                    }
                    requireView().findViewById<DiscreteScrollView>(R.id.discreteBlog).adapter = adapterBlogers
                }

                // Text colours mark the centred carousel item: primary colour once it settles,
                // grey while it scrolls or is leaving the centre.
                val scrollStateChangeListener = object : DiscreteScrollView.ScrollStateChangeListener<AdapterBlogers.BlogHolder> {
                    override fun onScrollStart(currentItemHolder: AdapterBlogers.BlogHolder, adapterPosition: Int) {
                        val act = this@BlogsFragment.act
                        if (act != null) {
                            currentItemHolder.txtNomBloger.setTextColor(VelvenexGeneralHelper.getColor(act, R.color.grey_600))
                            currentItemHolder.txtDiaSemana.setTextColor(VelvenexGeneralHelper.getColor(act, R.color.grey_600))
                        }
                    }

                    override fun onScrollEnd(currentItemHolder: AdapterBlogers.BlogHolder, adapterPosition: Int) {
                        // Any settled selection restarts paging at page 1 and shows the loading
                        // view until the first page's callback.
                        contadorPage = 1
                        selectionSpinner = adapterPosition

                        requireView().findViewById<IconTextView>(R.id.loadingView).visibility = View.VISIBLE

                        // A new request is made only for a non-zero position whose identifier
                        // differs from the current blog. Example: settling on index 3 while blog
                        // is null loads blog 3's posts. Settling on index 0, or on the blog
                        // already selected, falls back to latest posts and clears blog.
                        if (adapterPosition != 0 && (
                                        blog == null || blog!!.identifier != this@BlogsFragment.blogsList!![adapterPosition].identifier)) {
                            isLast = false
                            //Llamar a histoticos por día
                            blog = this@BlogsFragment.blogsList!![adapterPosition]
                            //Se cambia el estado del footer para poder luego llamar al mas antiguo
                            if (loadMoreFooter != null) {
                                loadMoreFooter!!.setState(1)
                            }
                            // Passing true clears the adapter, postList and numPost before the
                            // first page of the new source is requested.
                            llamarRestPostBlog(true)
                        } else {
                            //Si es el primero o el mismo blog, llamas últimos
                            isLast = true
                            blog = null
                            //Se cambia el estado del footer para poder luego llamar al mas antiguo
                            if (loadMoreFooter != null) {
                                loadMoreFooter!!.setState(1)
                            }
                            llamarRestPostLast(true)
                        }

                        val act = this@BlogsFragment.act
                        if (act != null) {
                            currentItemHolder.txtNomBloger.setTextColor(VelvenexGeneralHelper.getColor(act, R.color.colorPrimary))
                            currentItemHolder.txtDiaSemana.setTextColor(VelvenexGeneralHelper.getColor(act, R.color.colorPrimary))
                        }
                    }

                    override fun onScroll(position: Float, currentIndex: Int, newIndex: Int,
                                          currentHolder: AdapterBlogers.BlogHolder?, newCurrent: AdapterBlogers.BlogHolder?) {
                        val act = this@BlogsFragment.act
                        if (act != null && currentHolder != null) {
                            currentHolder.txtNomBloger.setTextColor(VelvenexGeneralHelper.getColor(act, R.color.grey_600))
                            currentHolder.txtDiaSemana.setTextColor(VelvenexGeneralHelper.getColor(act, R.color.grey_600))
                        }
                    }
                }
                requireView().findViewById<DiscreteScrollView>(R.id.discreteBlog).addScrollStateChangeListener(scrollStateChangeListener)

                // Scrolling back to index 0 matches the latest-posts request sent below. The post
                // block waits for layout, because the holder at position 0 may not exist until
                // then. If it is missing, the highlight is skipped.
                requireView().findViewById<DiscreteScrollView>(R.id.discreteBlog).smoothScrollToPosition(0)
                requireView().findViewById<DiscreteScrollView>(R.id.discreteBlog).post {
                    val act = this@BlogsFragment.act
                    if (act != null && requireView().findViewById<DiscreteScrollView>(R.id.discreteBlog).getViewHolder(0) != null) {
                        val holder = requireView().findViewById<DiscreteScrollView>(R.id.discreteBlog).getViewHolder(0) as AdapterBlogers.BlogHolder

                        holder.txtNomBloger.setTextColor(VelvenexGeneralHelper.getColor(act, R.color.colorPrimary))
                        (requireView().findViewById<DiscreteScrollView>(R.id.discreteBlog).getViewHolder(0) as AdapterBlogers.BlogHolder).txtDiaSemana.setTextColor(VelvenexGeneralHelper.getColor(act, R.color.colorPrimary))
                    }
                }
                // The first load after the blogs arrive always shows latest posts from page 1.
                isLast = true
                llamarRestPostLast(true)
            }
        }
    }

    override fun blogsDaysKO(error: String) {
        if (act != null) {
            val act = act!!
            act.runOnUiThread {
                requireView().findViewById<IconTextView>(R.id.loadingView).visibility = View.GONE
                // The retry reloads the whole blogs list, which leads back into blogsDaysOK on
                // success.
                ConstantHelper.modalErrorLoad(this@BlogsFragment.act as Context, View.OnClickListener {
                    requireView().findViewById<IconTextView>(R.id.loadingView).visibility = View.VISIBLE
                    RESTHelper.getInstance().getBlogs(this@BlogsFragment, ConstantHelper.idCabecera)
                })
            }
        }
    }

    /**
     * Appends one page of a single blog's posts. Each post gets the selected blog, when there is
     * one, and isLast false, which separates it from latest posts. The list is updated only when
     * act is a MainActivity.
     */
    override fun blogDetalleOK(postList: List<Post>) {
        view?.findViewById<IconTextView>(R.id.loadingView)?.visibility = View.GONE
        val act = act
        if (act is MainActivity) {
            act.runOnUiThread {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                if (loadMoreFooter != null) {
                    // A non-empty page sets footer state 3 (the state cancelLoadMore leaves too). An
                    // empty page sets state 2.
                    if (postList.size > 0) {
                        loadMoreFooter!!.setState(3)
                    } else if (postList.size == 0) {
                        loadMoreFooter!!.setState(2)
                    }
                }

                val list = ArrayList<Any>()
                for (post in postList) {
                    if (blog != null) {
                        post.blog = blog
                    }
                    post.isLast = false


                    //Un anuncio cada 7 posts
                    if (numPost % 7 == 0 && numPost != 0) {
                        list.add(addAdView())
                    }
                    list.add(post)
                    numPost++
                }
                // Both the fragment and ConstantHelper.listaPost end up referencing this same
                // growing list.
                this@BlogsFragment.postList!!.addAll(list)

                ConstantHelper.listaPost = this@BlogsFragment.postList!!


                // Ads are loaded after the recycler's current UI pass. loadAds scans the whole
                // postList.
                requireView().findViewById<HeaderAndFooterRecyclerView>(R.id.newsRecycler).post { this@BlogsFragment.loadAds() }

                if (adapter != null) {
                    adapter!!.addList(list)
                } else {
                    // The adapter is created on the first page only and gets the display width and
                    // the screen height minus the one_hundred dimension. Later pages go through
                    // addList.
                    adapter = BlogsAdapter(act, list, act.widthDisplay(),
                            VelvenexGeneralHelper.getScreenHeight(act) - resources.getDimensionPixelOffset(R.dimen.one_hundred), this@BlogsFragment)
                    requireView().findViewById<HeaderAndFooterRecyclerView>(R.id.newsRecycler).adapter = adapter
                }
            }
        }
    }

    override fun blogDetalleKO(error: String) {
        val act = act
        if (act != null) {
            act.runOnUiThread {
                requireView().findViewById<IconTextView>(R.id.loadingView).visibility = View.GONE
                ConstantHelper.modalErrorLoad(act, View.OnClickListener {
                    requireView().findViewById<IconTextView>(R.id.loadingView).visibility = View.VISIBLE
                    // The retry keeps the current contadorPage and clears the list only when
                    // that is the first page.
                    llamarRestPostBlog(contadorPage == 1)
                })
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means size and close-detail events
        // reach this fragment only while it is started. ThreadMode.MAIN delivers them on the main
        // thread.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTamanoEvent(event: TamanoEvent) {
        cambiarTamano()
    }

    /**
     * When a detail screen closes, the current postList is put back into the adapter and the list
     * jumps to ConstantHelper.idPostPosition. Nothing happens before postList exists or when act
     * is not a MainActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseDetalle(news: BackToNews) {
        val act = act
        if (act is MainActivity) {
            val postList = this.postList
            if (postList != null) {
                if (adapter != null) {
                    adapter!!.setList(postList)
                } else {
                    adapter = BlogsAdapter(act, ArrayList(postList), act.widthDisplay(),
                            VelvenexGeneralHelper.getScreenHeight(act) - resources.getDimensionPixelOffset(R.dimen.one_hundred), this)
                    requireView().findViewById<HeaderAndFooterRecyclerView>(R.id.newsRecycler).adapter = adapter
                }
                requireView().findViewById<HeaderAndFooterRecyclerView>(R.id.newsRecycler).scrollToPosition(ConstantHelper.idPostPosition)
            }
        }
    }

    /**
     * Al recibir un [TamanoEvent] para cambiar el tamaño de los post
     */
    private fun cambiarTamano() {
        val act = act
        if (act is MainActivity) {
            // The list is rebuilt unless the activity reports section 5, and it also refreshes
            // ConstantHelper.listaPost with the current list.
            if (act.getCurrentSection() != 5) {
                val postList = this.postList
                if (postList != null) {
                    ConstantHelper.listaPost = postList
                    if (adapter != null) {
                        adapter!!.setList(postList)
                    } else {
                        adapter = BlogsAdapter(act, ArrayList(postList), act.widthDisplay(),
                                VelvenexGeneralHelper.getScreenHeight(act) - resources.getDimensionPixelOffset(R.dimen.one_hundred), this)
                        requireView().findViewById<HeaderAndFooterRecyclerView>(R.id.newsRecycler).adapter = adapter
                    }
                }
            }
        }
    }

    /**
     * The page counter goes up before the request, so the first load-more after a reset asks for
     * page 2. isLast decides which source continues.
     */
    override fun onLoadMore() {
        contadorPage++

        if (isLast) {
            llamarRestPostLast(false)
        } else {
            llamarRestPostBlog(false)
        }

    }

    /**
     * Stops the refresh spinner and puts the footer back in state 3, the state it has after a
     * non-empty page.
     */
    override fun cancelLoadMore() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        if (loadMoreFooter != null) {
            loadMoreFooter!!.setState(3)
        }
    }

    override fun onRefresh() {
        // Pull-to-refresh always reloads latest posts from page 1, whatever blog is selected. Until
        // the blogs have loaded there is nothing to refresh: their success loads the latest posts.
        if (blogsList == null) return
        contadorPage = 1
        isLast = true
        // The shared post map in ConstantHelper is cleared before the reload.
        ConstantHelper.removeMapaPost()
        llamarRestPostLast(true)
    }

    /**
     * With reset true and an adapter present, clears the shown items, postList and numPost, then
     * reattaches the adapter. With reset false, or before any adapter exists, the page is appended
     * to what is already shown.
     */
    fun llamarRestPostLast(reset: Boolean) {
        //Si el adapter es distinto de null es porque hay algún post en la vista, por lo que se tiene
        //que limpiar previamente
        if (adapter != null && reset) {
            //Reiniciamos la variable de cuantos posts llevamos en la aplicación
            numPost = 0
            adapter!!.clear()
            postList = ArrayList()
            requireView().findViewById<HeaderAndFooterRecyclerView>(R.id.newsRecycler).adapter = adapter
        }
        RESTHelper.getInstance().getPostLast(this, ConstantHelper.idCabecera, contadorPage)
    }

    fun llamarRestPostBlog(reset: Boolean) {
        if (adapter != null && reset) {
            //Reiniciamos la variable de cuantos posts llevamos en la aplicación
            numPost = 0
            adapter!!.clear()
            postList = ArrayList()
            requireView().findViewById<HeaderAndFooterRecyclerView>(R.id.newsRecycler).adapter = adapter
        }
        // No request is sent when no blog with an identifier is selected. In that case no OK or KO
        // callback follows, so the loading view is not hidden by this call.
        if (blog != null && blog!!.identifier != null) {
            RESTHelper.getInstance().getBlogDetalle(this, ConstantHelper.idCabecera, blog!!.identifier!!, contadorPage)
        }
    }

    /**
     * Appends one page of latest posts. Each post is matched to its blog in blogsList by
     * identifier and, when found, is marked isLast true. Both blogsList and postList must be set
     * beforehand, which blogsDaysOK does before its first latest-posts request.
     */
    override fun postOK(postList: List<Post>) {
        view?.findViewById<IconTextView>(R.id.loadingView)?.visibility = View.GONE
        val act = act
        if (act is MainActivity) {
            act.runOnUiThread {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                if (loadMoreFooter != null) {
                    if (postList.size > 0) {
                        loadMoreFooter!!.setState(3)
                    } else if (postList.size == 0) {
                        loadMoreFooter!!.setState(2)
                    }
                }

                val mostrarPantalla = ArrayList<Any>()
                for (ultimoposts in postList) {
                    // Every blog is checked for each post, so a post whose blogIdentifier matches
                    // nothing keeps its blog and isLast unchanged.
                    for (blogs in blogsList!!) {
                        if (blogs.identifier != null && blogs.identifier == ultimoposts.blogIdentifier) {
                            ultimoposts.blog = blogs
                            ultimoposts.isLast = true
                        }
                    }

                    //Un anuncio cada 7 posts
                    if (numPost % 7 == 0 && numPost != 0) {
                        mostrarPantalla.add(addAdView())
                    }
                    mostrarPantalla.add(ultimoposts)
                    numPost++
                }


                this@BlogsFragment.postList!!.addAll(mostrarPantalla)
                ConstantHelper.listaPost = this@BlogsFragment.postList!!


                requireView().findViewById<HeaderAndFooterRecyclerView>(R.id.newsRecycler).post { loadAds() }

                if (adapter != null) {
                    adapter!!.addList(mostrarPantalla)
                } else {
                    if (this@BlogsFragment.act != null) {
                        adapter = BlogsAdapter(act, mostrarPantalla,
                                act.widthDisplay(), VelvenexGeneralHelper.getScreenHeight(this@BlogsFragment.act) - resources.getDimensionPixelOffset(R.dimen.one_hundred),
                                this@BlogsFragment)
                        requireView().findViewById<HeaderAndFooterRecyclerView>(R.id.newsRecycler).adapter = adapter
                    }
                }

            }
        }
    }

    override fun postKO(error: String) {
        val act = act
        if (act != null) {
            act.runOnUiThread {
                requireView().findViewById<IconTextView>(R.id.loadingView).visibility = View.GONE
                // The retry asks for the latest posts at the current page and clears the list only
                // when that page is 1.
                ConstantHelper.modalErrorLoad(act, View.OnClickListener {
                    requireView().findViewById<IconTextView>(R.id.loadingView).visibility = View.VISIBLE
                    //Petición de últimos post
                    llamarRestPostLast(contadorPage == 1)
                })
            }
        }
    }

    /**
     * Creates an unloaded AdView whose ad size is still unset, so loadAds can spot it by its null
     * adSize. It needs act to be non-null.
     */
    fun addAdView(): AdView {
        val adView = AdView(act!!)
        adView.adUnitId = getString(R.string.banner_ad_unit_id)
        return adView
    }

    /**
     * Load the Ads
     */
    fun loadAds() {
        // A null adSize marks an ad that has not been requested yet. Setting LARGE_BANNER before
        // loadAd means each AdView is loaded only once, although this loop runs after every page.
        for (item in postList!!) {
            if (item is AdView && item.adSize == null) {
                item.adSize = AdSize.LARGE_BANNER
                item.loadAd(AdRequest.Builder().build())
            }
        }
    }

    companion object {
        fun newInstance(): BlogsFragment {
            return BlogsFragment()
        }
    }
}
