/*
 * Shows the detail of one news item. The item comes in through the fragment arguments, and its
 * full detail is taken from the ConstantHelper cache or requested from RESTHelper. The answers
 * come back through the detalleNewsOK/KO and comentarioOK/KO callbacks, and the first of these
 * hands the item to cargarNewsDetalle. The body HTML is split by paragraph across three web views
 * by cargarWebsViews. Comments load page by page as the comment list scrolls, with
 * paginaComentarios counting the pages. Text size follows ConstantHelper.tamanoSelect at start and
 * TamanoEvent posts afterwards, received only between onStart and onStop, and a TextToSpeech
 * engine lives from setUpViews to onDestroyView.
 */
package com.velvenex.tribuna.modules.fragment.noticias

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdRequest
import com.velvenex.tribuna.GlideApp
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.customviews.ObservableScrollViewCallbacks
import com.velvenex.tribuna.customviews.ScrollState
import com.velvenex.tribuna.customviews.ScrollUtils
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.interfaces.TribunaAlbumListener
import com.velvenex.tribuna.helpers.interfaces.TribunaDetalleNewsListener
import com.velvenex.tribuna.helpers.pojos.tribuna.BackToNews
import com.velvenex.tribuna.helpers.pojos.tribuna.Comentario
import com.velvenex.tribuna.helpers.pojos.tribuna.ComentarioResponse
import com.velvenex.tribuna.helpers.pojos.tribuna.News
import com.velvenex.tribuna.helpers.pojos.tribuna.Relacionada
import com.velvenex.tribuna.helpers.pojos.tribuna.ScrollNews
import com.velvenex.tribuna.helpers.pojos.tribuna.TamanoEvent
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.adapter.AdapterAlbum
import com.velvenex.tribuna.modules.adapter.ComentarioAdapter
import com.velvenex.tribuna.modules.adapter.RelacionadasAdapter
import com.velvenex.tribuna.modules.fragment.BaseFragment

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_news.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the detail callback target for RESTHelper and as the scroll callback target for
 * scrollView. The album callback opens a tapped gallery image in the photo viewer.
 */
class NewsFragment : BaseFragment(), TribunaDetalleNewsListener, ObservableScrollViewCallbacks,
        TribunaAlbumListener {

    /**
     * Created in setUpViews for each view, stopped in onPause and shut down in onDestroyView, so
     * it is only usable while the view exists.
     */
    private var speech: TextToSpeech? = null
    /**
     * Read from the arguments in onCreate. Most listeners dereference it with !!, so they assume
     * the fragment was built through newInstance.
     */
    internal var news: News? = null
    private var transitionName: String? = null
    /**
     * Holds every comment received so far: page 1 replaces it and each later page is appended to
     * it.
     */
    internal var comentarioList: List<Comentario> = ArrayList()
    private var adapterComment: ComentarioAdapter? = null
    internal var adapterAlbum: AdapterAlbum? = null
    internal var adapterAlbum2: AdapterAlbum? = null
    internal var adapterRelacionada: RelacionadasAdapter? = null
    internal val relacionadasList = ArrayList<Relacionada>()

    /**
     * The link passed by every share button; it starts empty.
     */
    internal var urlNews = ""
    /**
     * The last vertical offset reported by onScrollChanged.
     */
    internal var scrollY = 0
    internal var isShowFloating = true
    // Page of comments last asked for; later pages are appended
    private var paginaComentarios = 1

    companion object {
        private const val NEWS_PARAM = "noticia"
        private const val TRAN_PARAM = "transition"

        /**
         * Passing the item through the arguments Bundle lets it survive the framework re-creating
         * the fragment; the News must be Serializable for putSerializable.
         */
        fun newInstance(news: News, transitionName: String): NewsFragment {
            val fragment = NewsFragment()
            val args = Bundle()
            args.putSerializable(NEWS_PARAM, news)
            args.putString(TRAN_PARAM, transitionName)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The cast throws if the Bundle has no News under NEWS_PARAM; with no arguments at
            // all, news stays null and setUpViews does nothing.
            news = arguments!!.getSerializable(NEWS_PARAM) as News
            transitionName = arguments!!.getString(TRAN_PARAM)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views and layout managers are set up before loadData asks for comments, so
        // recyclerComment already has its layout manager when comentarioOK attaches the adapter.
        setUpViews(view)
        setUpClickListeners()
        setUpAds()
        loadData()
    }

    private fun setUpViews(view: View) {
        news?.let {
            // A cached detail is used directly unless the item is a related one; related items are
            // always fetched again, and so are items not yet in the cache.
            if (ConstantHelper.getMapNews(news?.stringIdentifier() ?: "") != null && !it.isRelacionada) {
                ConstantHelper.getMapNews(news?.stringIdentifier() ?: "")?.let { news ->
                    cargarNewsDetalle(news)
                }
            } else {
                // The loading view stays up until detalleNewsOK or detalleNewsKO hides it.
                loadingView.visibility = View.VISIBLE
                RESTHelper.getInstance().getDetalleNoticia(this,
                        cabeceraNoticia(), it.stringIdentifier() ?: "")
            }

            // Applies the stored size without reloading the web views (recargar is false), since
            // the body is only loaded later by the detail runnable.
            cambiarTamano(ConstantHelper.tamanoSelect, false)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (transitionName != null) {
                    // Gives the header image the same transition name as the view it came from, so
                    // the shared element transition can match them.
                    imgDetalleNew.transitionName = transitionName
                }
            }

            scrollView.setTouchInterceptionViewGroup(view.findViewById<ViewGroup>(R.id.fragment_root))
            // From here on, scroll positions come back to this fragment through onScrollChanged.
            scrollView.setScrollViewCallbacks(this)

            // Items opened from a notification hide the activity toolbar and set its current
            // section, with one value for related items and another for the rest.
            if (it.isNotificacion) {
                (act as? MainActivity)?.ocultarToolbar()
                if (it.isRelacionada) {
                    (act as? MainActivity)?.currentSection = 13
                } else {
                    (act as? MainActivity)?.currentSection = 5
                }
            }

            // The related list and the comment list are vertical with dividers; the two galleries
            // below are horizontal, without dividers.
            val llm1 = LinearLayoutManager(act)
            llm1.orientation = RecyclerView.VERTICAL
            recyclerRelaci.layoutManager = llm1
            recyclerRelaci.setHasFixedSize(true)
            val dividerItemDecoration1 = DividerItemDecoration(act!!, DividerItemDecoration.VERTICAL)
            recyclerRelaci.addItemDecoration(dividerItemDecoration1)
            recyclerRelaci.itemAnimator = DefaultItemAnimator()

            val llm2 = LinearLayoutManager(act)
            llm2.orientation = RecyclerView.VERTICAL
            recyclerComment.layoutManager = llm2
            recyclerComment.setHasFixedSize(true)
            val dividerItemDecoration2 = DividerItemDecoration(act!!, DividerItemDecoration.VERTICAL)
            recyclerComment.addItemDecoration(dividerItemDecoration2)
            recyclerComment.itemAnimator = DefaultItemAnimator()

            val llm3 = LinearLayoutManager(act)
            llm3.orientation = RecyclerView.HORIZONTAL
            recyclerGaleria1.layoutManager = llm3
            recyclerGaleria1.setHasFixedSize(true)
            recyclerGaleria1.itemAnimator = DefaultItemAnimator()


            val llm4 = LinearLayoutManager(act)
            llm4.orientation = RecyclerView.HORIZONTAL
            recyclerGaleria2.layoutManager = llm4
            recyclerGaleria2.setHasFixedSize(true)
            recyclerGaleria2.itemAnimator = DefaultItemAnimator()

            // The engine starts up asynchronously, and the Spanish (Spain) locale is set only once
            // the init callback reports a status other than ERROR.
            speech = TextToSpeech(act) { status ->
                if (status != TextToSpeech.ERROR) {
                    speech!!.language = Locale("es", "ES")
                }
            }
            scrollView?.let {
                // Once the layout pass is done, the scroll view is moved back to the top.
                ScrollUtils.addOnGlobalLayoutListener(it) {
                    scrollView.scrollTo(0, 0)
                }
            }
        }
    }

    private fun setUpClickListeners() {
        imgPlayVideo.setOnClickListener(onPlayVideoButtonPressedListener)
        imgTwitter.setOnClickListener(onClickTwitterListener)
        imgFacebook.setOnClickListener(onClickFacebookListener)
        imgWhatapp.setOnClickListener(onClickWhatsappListener)
        iconComDet.setOnClickListener(onClickCompartirListener)
        iconBackDet.setOnClickListener(onClickBackListener)
        contentIconPlayDet.setOnClickListener(onClickPlayListener)
        // Both play icons share one listener, which toggles reading aloud on and off.
        imgPlayContent.setOnClickListener(onClickPlayListener)
        iconBackCommet.setOnClickListener(BackCommentClickListener(this))
        iconBackPhoto.setOnClickListener(BackPhotoClickListener(this))
        imgDetalleNew.setOnClickListener(onClickImgDetalleListener)
    }

    // The header to ask for the detail: the news item's own (a push's site), else the chosen one.
    private fun cabeceraNoticia() = news?.siteId?.takeIf { it > 0 } ?: ConstantHelper.idCabecera

    private fun loadData() {
        news?.let {
            // Always asks for page 1. paginaComentarios is 1 at that point, so comentarioOK
            // replaces the list instead of appending to it.
            RESTHelper.getInstance().getComentarios(this,
                    it.stringIdentifier() ?: "", 1)
        }
    }

    private val onClickImgDetalleListener = View.OnClickListener {
        onClickImgPhotoView()
    }

    override fun onClickImgRecycler(url: String) {
        onClickImgPhotoView(url)
    }

    private fun setUpAds() {
        // Each banner gets its own request, and both requests register the same test device.
        val adRequest = AdRequest.Builder().addTestDevice("0EF9D150EB67030D71A0E6DFCA3D1A98").build()
        adViewInicio.loadAd(adRequest)

        val adRequest2 = AdRequest.Builder().addTestDevice("0EF9D150EB67030D71A0E6DFCA3D1A98").build()
        adViewFinal.loadAd(adRequest2)
    }

    /**
     * Without an argument, this loads the item's first detail image under the site address, which
     * is what the header image tap uses; gallery taps pass their own URL. The image is loaded at
     * original size into photoView, and contentPhoto is then scaled in.
     */
    private fun onClickImgPhotoView(imagen: String? = null) {
        act?.let {
            GlideApp.with(it).load(imagen ?: "https://www.periodico.example" + news!!.firstImageDetailUrl)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .dontAnimate()
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
                            photoView.setImageDrawable(drawable)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {

                        }
                    })

            // Grows contentPhoto vertically from 0.2 to full height over 400 ms. The view is made
            // visible in onAnimationStart, so it never shows before the animation begins.
            val anim = ObjectAnimator.ofFloat(contentPhoto, "scaleY", 0.2f, 1f)
            anim.setDuration(400)

            val animSetXY = AnimatorSet()
            animSetXY.play(anim)
            animSetXY.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    contentPhoto.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animator: Animator) {

                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }
            })

            animSetXY.start()
        }

    }

    override fun onPause() {
        // Speech is stopped whenever the fragment pauses, so it does not keep talking in the
        // background; the engine is released with the view.
        speech?.stop()
        super.onPause()
    }

    /**
     * Stop then shutdown releases the engine. The next onViewCreated builds a new one through
     * setUpViews.
     */
    override fun onDestroyView() {
        speech?.stop()
        speech?.shutdown()
        super.onDestroyView()
    }

    private val onPlayVideoButtonPressedListener = View.OnClickListener {
        news?.let {
            // Opens the video only when both the identifier and the type are non-empty. The link
            // itself is firstVideoUrl, handed to whatever activity handles ACTION_VIEW.
            if (it.firstVideoIdentifier != null && it.firstVideoIdentifier != "" &&
                    it.firstVideoType != null && it.firstVideoType != "") {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(it.firstVideoUrl)
                startActivity(intent)
            }
        }
    }

    private val onClickFacebookListener = View.OnClickListener {
        if (act != null) {
            // Nothing is shared when the item has no title; the same holds for the Twitter and
            // WhatsApp buttons.
            news!!.title?.let { title ->
                ConstantHelper.shareFacebook(act!!, title, urlNews)
            }
        }
    }

    private val onClickTwitterListener = View.OnClickListener {
        if (act != null) {
            news!!.title?.let { title ->
                ConstantHelper.shareTwitter(act!!, title, urlNews, "", "")
            }
        }
    }

    private val onClickWhatsappListener = View.OnClickListener {
        if (act != null) {
            news!!.title?.let { title ->
                news!!.title?.let { mensaje ->
                    ConstantHelper.shareWhatsapp(act!!, title, urlNews, mensaje)
                }
            }
        }
    }

    /**
     * Sends only the link, as plain text, through the system chooser.
     */
    private val onClickCompartirListener = View.OnClickListener {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, urlNews)
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, "Compartir con"))
    }

    private val onClickBackListener = View.OnClickListener {
        // BackToNews is posted before the activity handles back, so subscribers receive it while
        // this fragment is still on top.
        EventBus.getDefault().post(BackToNews())
        act?.onBackPressed()
    }

    /**
     * A toggle. When the engine is speaking, both icons return to play and speech stops; otherwise
     * both show pause and the title is read, then the body with its HTML stripped. QUEUE_FLUSH
     * drops anything still queued, and QUEUE_ADD appends after it. From Lollipop on, a 1000 ms
     * silence sits between title and body.
     */
    private val onClickPlayListener = View.OnClickListener {
        act?.let { activity ->
            speech?.let { tts ->
                if (tts.isSpeaking) {
                    GlideApp.with(activity).load(R.drawable.play).into(imgPlayContent)
                    GlideApp.with(activity).load(R.drawable.play).into(imgPlay)

                    tts.stop()
                } else {
                    GlideApp.with(activity).load(R.drawable.pause).into(imgPlayContent)
                    GlideApp.with(activity).load(R.drawable.pause).into(imgPlay)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tts.speak(news!!.title, TextToSpeech.QUEUE_FLUSH, null, null)
                        tts.playSilentUtterance(1000, TextToSpeech.QUEUE_ADD, null)
                        tts.speak(ConstantHelper.stripHtml(news!!.getText()), TextToSpeech.QUEUE_ADD, null, null)
                    } else {
                        tts.speak(news!!.title, TextToSpeech.QUEUE_FLUSH, null)
                        tts.speak(ConstantHelper.stripHtml(news!!.getText()), TextToSpeech.QUEUE_ADD, null)
                    }
                }
            }
        }
    }

    override fun detalleNewsOK(noticia: News) {
        // The response may arrive after the fragment has been detached; with no activity it is
        // ignored.
        if (act != null) {
            loadingView.visibility = View.GONE
            // The fetched item takes its isRelacionada flag from the item that was opened, before
            // it is cached.
            news?.let { noticia.isRelacionada = it.isRelacionada }

            // Once cached, a later opening of the same non-related item skips the request in
            // setUpViews.
            ConstantHelper.setMapNews(noticia)

            cargarNewsDetalle(noticia)
        }
    }

    override fun detalleNewsKO(error: String) {
        loadingView.visibility = View.GONE
        // The retry repeats the same request with the same header and shows the loading view
        // again.
        val listener = View.OnClickListener {
            loadingView.visibility = View.VISIBLE
            RESTHelper.getInstance().getDetalleNoticia(this,
                    cabeceraNoticia(), news?.stringIdentifier() ?: "")
        }
        ConstantHelper.modalErrorLoad(act, listener)
    }

    /**
     * Example: page 1 brings 10 comments, so the list holds 10; page 2 brings 8 more and is
     * appended, so the list holds 18 and the counter shows 18.
     */
    override fun comentarioOK(comentarios: ComentarioResponse) {
        if (act is MainActivity) {
            comentarioList = if (paginaComentarios > 1) comentarioList + comentarios.comments else comentarios.comments
            if (comentarios.comments.isNotEmpty()) {
                txtNumComment.visibility = View.VISIBLE
                txtNumComment.text = "" + comentarioList.size
            } else {
                txtNumComment.visibility = View.GONE
            }

            // The handler slides the comment panel in; both cases also hide the floating add-comment view.
            imgComment.setOnClickListener {
                ComentarioClickHandler(this, comentarios).onClick(it)
                if (comentarios.comments.isEmpty()) {
                    contentComment.visibility = View.VISIBLE
                    imgViewFloatingAddComent.visibility = View.GONE
                } else {
                    contentComment.visibility = View.VISIBLE
                    imgViewFloatingAddComent.visibility = View.GONE
                }
            }

            // The adapter is built once; later responses only swap its list.
            if (adapterComment != null) {
                adapterComment!!.setList(comentarioList)
            } else {
                adapterComment = ComentarioAdapter(act!!, comentarios.comments.toMutableList())
                recyclerComment.adapter = adapterComment
            }
            if (comentarioList.isNotEmpty()) {
                txtNotComment.visibility = View.GONE
            } else {
                txtNotComment.visibility = View.VISIBLE
            }

            floatingAddComment.setOnClickListener {
                // The item is stored in ConstantHelper before the activity is asked to load
                // another fragment.
                ConstantHelper.setNewsComment(news)
                (act as? MainActivity)?.loadFragment(6)
            }

            // The listeners of the previous response go, so each response leaves one pair.
            recyclerComment.clearOnScrollListeners()
            recyclerComment.addOnScrollListener(CommentScrollListener(this, comentarios))
            recyclerComment.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                // Asks for the next page when the last row, or the one before it, is on screen.
                // Example: 10 items, 4 visible, first visible at 5: 4 + 5 = 9 >= 10 - 1, so a
                // request goes out.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val visibleItemCount = recyclerView.layoutManager!!.childCount
                    val totalItemCount = recyclerView.layoutManager!!.itemCount
                    val firstVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                    if (comentarios.nextPage) {
                        if (visibleItemCount + firstVisibleItem >= totalItemCount - 1) {
                            // Clearing nextPage first stops further scroll events from sending the
                            // same request again. The next response brings its own flag with a
                            // fresh listener.
                            comentarios.nextPage = false
                            // The page number is incremented before the call, so the request and
                            // paginaComentarios agree. A null news throws here instead of sending
                            // an empty identifier.
                            RESTHelper.getInstance().getComentarios(this@NewsFragment,
                                    news?.stringIdentifier() ?: throw NullPointerException(), ++paginaComentarios)
                        }
                    }
                }
            })
        }
    }

    override fun comentarioKO(error: String) {
        val listener = View.OnClickListener {
            // Retries paginaComentarios, which was already incremented when the failed request was
            // sent, so the page that failed is the one asked for again.
            RESTHelper.getInstance().getComentarios(this,
                    news!!.stringIdentifier() ?: "", paginaComentarios)
        }
        ConstantHelper.modalErrorLoad(act, listener)
    }

    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
        this.scrollY = scrollY
        // The largest offset the scroll view can reach: content 3000 px high in a 1200 px view
        // gives maxY 1800.
        val maxY = scrollView.getChildAt(0).height - scrollView.height
        EventBus.getDefault().post(ScrollNews(scrollY, maxY, true))

    }

    /**
     * The interface requires both motion callbacks; this fragment does nothing with them.
     */
    override fun onDownMotionEvent() {}

    override fun onUpOrCancelMotionEvent(scrollState: ScrollState) {}

    /**
     * runOnUiThread keeps the view updates on the main thread whichever thread delivers the news;
     * NewsDetalleRunnable fills the whole detail.
     */
    private fun cargarNewsDetalle(noticia: News) {
        act?.let {
            it.runOnUiThread(NewsDetalleRunnable(it, this, noticia))
        }
    }

    // Spreads the paragraphs of the body over the three web views; returns true when the third
    // one is used, which keeps the related block between the second and the third shown
    internal fun cargarWebsViews(): Boolean {
        // The pattern has no regex metacharacters, so this splits on the literal closing tag.
        // Trailing empty pieces are dropped, and "</p>" is appended back to every piece below,
        // including a last one that had no closing tag. Throws if news is null.
        val splitHtml = news!!.getText().split("</p>".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        // Set to true only in the branch that fills the third web view.
        var hayRel = false

        // Link taps in a web view open an external ACTION_VIEW activity with the URL as data and
        // as the "url" extra. Returning true keeps the web view itself from navigating.
        // webViewDetalles gets a default client further down in place of this one.
        val webViewCliente = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val openUrlIntent = Intent(Intent.ACTION_VIEW)
                openUrlIntent.putExtra("url", url)
                openUrlIntent.data = Uri.parse(url)
                startActivity(openUrlIntent)
                return true
            }
        }

        webViewDet3.webViewClient = webViewCliente
        webViewDet2.webViewClient = webViewCliente
        webViewDetalles.webViewClient = webViewCliente

        webViewDet3.settings.javaScriptEnabled = true
        webViewDet3.settings.javaScriptCanOpenWindowsAutomatically = true
        webViewDet3.settings.setSupportMultipleWindows(true)
        webViewDet3.setHorizontalScrollBarEnabled(false)

        val parteMedio = StringBuilder()
        val parteInicio = StringBuilder()
        val parteFinal = StringBuilder()

        // Example with 9 pieces: 0 and 1 go to the first view, 2 to 5 to the second, and 6 to 8 to
        // the third, and true is returned. With 4 to 6 pieces, the rest after the first two all go
        // to the second view and the related block is hidden. With 3 or fewer, everything goes to
        // the first view, and the opening ad and the related block are hidden.
        if (splitHtml.size > 3) {
            parteInicio.append(splitHtml[0]).append("</p>")
            parteInicio.append(splitHtml[1]).append("</p>")

            if (splitHtml.size > 6) {
                for (x in 2..5) {
                    parteMedio.append(splitHtml[x]).append("</p>")
                }
                for (x in 6 until splitHtml.size) {
                    parteFinal.append(splitHtml[x]).append("</p>")
                }

                webViewDet3.clearFormData()
                // Loading is deferred to a post on the view. The null check skips it if the
                // fragment's view has gone by the time the post runs.
                webViewDet3.post {
                    if (webViewDet3 != null) {
                        var textoContent = parteFinal.toString()
                        textoContent = ConstantHelper.textoNewsFont(textoContent)
                        // With a null base URL, an address starting with "//" has no scheme to
                        // inherit, so the embed link is given one explicitly.
                        textoContent = textoContent.replace("//e.issuu.com/embed.html", "http://e.issuu.com/embed.html")
                        // The null base URL leaves relative links without a site to resolve
                        // against, and the body is read as UTF-8 HTML.
                        webViewDet3.loadDataWithBaseURL(null, textoContent, "text/html", "UTF-8", null)
                    }
                }
                hayRel = true
            } else {
                for (x in 2 until splitHtml.size) {
                    parteMedio.append(splitHtml[x]).append("</p>")
                }
                contentRelacNew.visibility = View.GONE
            }

            webViewDet2.clearFormData()
            webViewDet2.settings.javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets content from plain http load inside a page, as the first view also allows
                // below.
                webViewDet2.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            webViewDet2.post {
                if (webViewDet2 != null) {
                    webViewDet2.loadDataWithBaseURL(null, ConstantHelper.textoNewsFont(parteMedio.toString()), "text/html", "UTF-8", null)
                }
            }

        } else {
            for (x in splitHtml.indices) {
                parteInicio.append(splitHtml[x]).append("</p>")
            }

            contentAdIni.visibility = View.GONE
            contentRelacNew.visibility = View.GONE
        }

        webViewDetalles.clearFormData()
        webViewDetalles.webViewClient = WebViewClient()
        webViewDetalles.settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewDetalles.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        webViewDetalles.post {
            if (webViewDetalles != null) {
                webViewDetalles.loadDataWithBaseURL(null, ConstantHelper.textoNewsFont(parteInicio.toString()), "text/html", "UTF-8", null)
            }
        }

        return hayRel
    }

    override fun onStart() {
        super.onStart()
        // Register and unregister are paired on start and stop. EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, since it changes views. Unlike the first call from setUpViews,
     * it reloads the web views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTamanoEvent(event: TamanoEvent) {
        cambiarTamano(event.idTamano, true)
    }

    /**
     * Each text view gets ConstantHelper.calcularSize(idTamano, base) as a pixel size.
     * getDimension already returns pixels, which is why COMPLEX_UNIT_PX is used.
     */
    private fun cambiarTamano(idTamano: Int, recargar: Boolean) {
        act?.let {
            val dptsMediaS = it.resources.getDimension(R.dimen.ts15)
            val dptsGrandeS = it.resources.getDimension(R.dimen.ts13)
            val dptsExtGrandeS = it.resources.getDimension(R.dimen.ts25)
            val dptsExtGrandeSBold = it.resources.getDimension(R.dimen.ts18)

            txtSeccion.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(idTamano, dptsExtGrandeSBold))

            txtTituloNew.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(idTamano, dptsExtGrandeS))

            txtSumary.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(idTamano, dptsMediaS))

            txtAutorNew.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(idTamano, dptsMediaS))

            txtFechaNew.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(idTamano, dptsGrandeS))

            txtTituDestacadas.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(idTamano, dptsMediaS))

            txtAutorRelMedio.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(idTamano, dptsMediaS))

            txtTituRelMedio.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(idTamano, dptsMediaS))

            txtSubTituRel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(idTamano, dptsMediaS))

            txtTituGaleria.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(idTamano, dptsMediaS))
            txtTituGaleria2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(idTamano, dptsMediaS))

            // The related block is shown only when related items exist; its adapter is built once
            // and then given the new list.
            if (relacionadasList.size > 0) {
                contentRelacion.visibility = View.VISIBLE
                if (adapterRelacionada != null) {
                    adapterRelacionada!!.setList(relacionadasList)
                } else {
                    if (act != null) {
                        adapterRelacionada = RelacionadasAdapter(act!!, relacionadasList)
                    }
                }
                recyclerRelaci.adapter = adapterRelacionada
            }

            // The comment adapter is reattached too, built from a copy of comentarioList if none
            // exists yet.
            if (adapterComment != null) {
                adapterComment!!.setList(comentarioList)
            } else {
                if (act != null) {
                    adapterComment = ComentarioAdapter(act!!, comentarioList.toMutableList())
                }
            }
            recyclerComment.adapter = adapterComment

            news?.let { news ->
                if (news.getText().isNotEmpty()) {
                    // The body is reloaded only on a size change and only when there is text; the
                    // new size is applied through ConstantHelper.textoNewsFont inside
                    // cargarWebsViews.
                    if (recargar) {
                        cargarWebsViews()
                    }
                }
            }
        }
    }
}
