/*
 * Shows one blog post: the Post passed in the arguments fills the header views, its body is split
 * across two WebViews, and its comments fill a list inside a panel that slides in from the side.
 * The full post comes from the shared mapPost cache when it is there. Otherwise RESTHelper fetches
 * it and answers through the TribunaDetallePostListener overrides, which render through
 * cargarPostDetalle. Scroll position goes out as ScrollNews events on EventBus, and text-size
 * changes come in as TamanoEvent between onStart and onStop. A TextToSpeech engine reads the title
 * and the plain-text body aloud; it is stopped on pause and released with the view.
 */
package com.velvenex.tribuna.modules.fragment.blogs

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velvenex.tribuna.GlideApp
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.customviews.ObservableScrollView
import com.velvenex.tribuna.customviews.ObservableScrollViewCallbacks
import com.velvenex.tribuna.customviews.ScrollState
import com.velvenex.tribuna.customviews.ScrollUtils
import com.velvenex.tribuna.helpers.ConstantHelper.Companion.calcularSize
import com.velvenex.tribuna.helpers.ConstantHelper.Companion.fechaNoticias
import com.velvenex.tribuna.helpers.ConstantHelper.Companion.idCabecera
import com.velvenex.tribuna.helpers.ConstantHelper.Companion.mapPost
import com.velvenex.tribuna.helpers.ConstantHelper.Companion.modalErrorLoad
import com.velvenex.tribuna.helpers.ConstantHelper.Companion.postComment
import com.velvenex.tribuna.helpers.ConstantHelper.Companion.setMapPost
import com.velvenex.tribuna.helpers.ConstantHelper.Companion.shareFacebook
import com.velvenex.tribuna.helpers.ConstantHelper.Companion.shareTwitter
import com.velvenex.tribuna.helpers.ConstantHelper.Companion.shareWhatsapp
import com.velvenex.tribuna.helpers.ConstantHelper.Companion.stripHtml
import com.velvenex.tribuna.helpers.ConstantHelper.Companion.tamanoSelect
import com.velvenex.tribuna.helpers.ConstantHelper.Companion.textoNewsFont
import com.velvenex.tribuna.helpers.interfaces.TribunaDetallePostListener
import com.velvenex.tribuna.helpers.pojos.tribuna.BackToNews
import com.velvenex.tribuna.helpers.pojos.tribuna.Blog
import com.velvenex.tribuna.helpers.pojos.tribuna.Comentario
import com.velvenex.tribuna.helpers.pojos.tribuna.ComentarioResponse
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.helpers.pojos.tribuna.ScrollNews
import com.velvenex.tribuna.helpers.pojos.tribuna.TamanoEvent
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.adapter.ComentarioAdapter
import com.velvenex.tribuna.modules.fragment.BaseFragment

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own REST listener and scroll callback, so network results and scroll events arrive
 * directly in the overrides below. Nearly all of them reach views through requireView(), which
 * throws if no view exists, so they depend on arriving while the view is alive.
 */
class PostFragment : BaseFragment(), TribunaDetallePostListener, ObservableScrollViewCallbacks {

    //region Atributos
    private var post: Post? = null
    /**
     * Last vertical offset seen by onScrollChanged. It is reused as the position reported when the
     * comment panel opens or closes.
     */
    private var scrollY = 0
    /**
     * Null until setUpViews creates it. The language is set to Spanish (Spain) only when
     * initialisation did not report ERROR.
     */
    private var speech: TextToSpeech? = null
    /**
     * Latest comments from comentarioOK. cambiarTamano uses it to refill the adapter, and the
     * comment scroll listener checks it before animating the add button.
     */
    private var comentarioList: List<Comentario> = mutableListOf()
    /**
     * Stays empty until a detail Post with a non-null shareUrl is rendered, so the share buttons
     * send an empty URL before that.
     */
    var urlNews: String = ""
    /**
     * Changed only when a scale animation on the add-comment button finishes. It therefore holds
     * the finished state, not one that is still animating.
     */
    var isShowFloating: Boolean = true
    /**
     * Normally created first by cambiarTamano during setUpViews, with the still-empty comment
     * list. Later responses only call setList on it.
     */
    private var adapterComment: ComentarioAdapter? = null
    //endregion

    companion object {

        /**
         * Bundle key shared by newInstance and onCreate.
         */
        private const val POST_PARAM = "noticia"

        /**
         * The Post travels through putSerializable, so it must be Serializable. onCreate reads it
         * back under the same key.
         */
        fun newInstance(post: Post): PostFragment {
            val fragment = PostFragment()
            val bundle = Bundle()
            bundle.putSerializable(POST_PARAM, post)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Arguments are expected to come from newInstance. A bundle without this key fails the
            // non-null cast.
            post = it.getSerializable(POST_PARAM) as Post
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: setUpViews creates the speech engine and the comment adapter before the
        // listeners are set, and before loadData can render a cached post straight away.
        setUpViews(view)
        setUpListeners()
        loadData()
    }

    private fun setUpViews(view: View) {
        act?.let { act ->

            cambiarTamano(tamanoSelect)

            // Links the scroll view to the fragment's root group and registers this fragment for
            // its callbacks. Those callbacks drive onScrollChanged.
            requireView().findViewById<ObservableScrollView>(R.id.scrollView).setTouchInterceptionViewGroup(view.findViewById(R.id.fragment_root) as ViewGroup)
            requireView().findViewById<ObservableScrollView>(R.id.scrollView).setScrollViewCallbacks(this)

            // Comments are laid out vertically with dividers and default item animations.
            // setHasFixedSize tells the RecyclerView that content changes do not resize it.
            val layoutManager = LinearLayoutManager(act)
            layoutManager.orientation = RecyclerView.VERTICAL
            requireView().findViewById<RecyclerView>(R.id.recyclerComment).layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.recyclerComment).setHasFixedSize(true)
            val dividerItemDecoration = DividerItemDecoration(act, DividerItemDecoration.VERTICAL)
            requireView().findViewById<RecyclerView>(R.id.recyclerComment).addItemDecoration(dividerItemDecoration)
            requireView().findViewById<RecyclerView>(R.id.recyclerComment).itemAnimator = DefaultItemAnimator()

            // Initialisation is asynchronous, so the language is set only later in the callback.
            // If play is pressed before then, the engine uses its default language.
            speech = TextToSpeech(act, TextToSpeech.OnInitListener { state ->
                if (state != TextToSpeech.ERROR) {
                    speech?.setLanguage(Locale("es", "ES"))
                }
            })

            // Once the scroll view has been laid out, it is moved back to the top, so the post
            // opens at its start.
            ScrollUtils.addOnGlobalLayoutListener(requireView().findViewById(R.id.scrollView)) {
                requireView().findViewById<ObservableScrollView>(R.id.scrollView)?.scrollTo(0, 0)
            }
        }
    }

    private fun setUpListeners() {

        // Tapping the header image loads the same image at full size into the zoomable PhotoView
        // and scales the photo overlay open. The image may arrive before or after the 400 ms
        // animation ends.
        requireView().findViewById<ImageView>(R.id.imgDetalleNew).setOnClickListener {
            act?.let { act ->
                post?.let { pojo ->

                    GlideApp.with(act)
                            .load("https://www.daily-press.example" + pojo.firstImageDetailUrl)
                            .override(Target.SIZE_ORIGINAL).dontAnimate()
                            .into(object : CustomTarget<Drawable>() {

                                override fun onLoadCleared(placeholder: Drawable?) {

                                }

                                override fun onResourceReady(resource: Drawable,
                                                             transition: Transition<in Drawable>?) {
                                    requireView().findViewById<PhotoView>(R.id.photoView).setImageDrawable(resource)
                                }
                            })

                    // The overlay grows vertically from 20% to full height. It becomes visible
                    // only when the animation starts, so it never shows at full size first.
                    val objectAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.contentPhoto), "scaleY", 0.2f, 1.0f)
                    objectAnimator.duration = 400
                    val objectSet = AnimatorSet()
                    objectSet.play(objectAnimator)

                    objectSet.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {

                        }

                        override fun onAnimationEnd(animation: Animator?) {
                        }

                        override fun onAnimationCancel(animation: Animator?) {

                        }

                        override fun onAnimationStart(animation: Animator?) {
                            requireView().findViewById<ConstraintLayout>(R.id.contentPhoto).visibility = View.VISIBLE
                        }

                    })
                    objectSet.start()

                }
            }
        }

        // The share buttons act only when the post has a title. They send whatever urlNews holds
        // at that moment.
        requireView().findViewById<ImageView>(R.id.imgTwitter).setOnClickListener {
            act?.let { act ->
                post!!.title?.let { title ->
                    shareTwitter(act, title, urlNews, "", "")
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.imgFacebook).setOnClickListener {
            act?.let { act ->
                post!!.title?.let { title ->
                    shareFacebook(act, title, urlNews)
                }
            }
        }

        // BackToNews is posted before the back press, so subscribers hear of it while this screen
        // is still showing.
        requireView().findViewById<ConstraintLayout>(R.id.iconBackDet).setOnClickListener {
            act?.let {
                EventBus.getDefault().post(BackToNews())
                it.onBackPressed()
            }
        }

        // Passes the post title both as the text and as the last argument.
        requireView().findViewById<ImageView>(R.id.imgWhatapp).setOnClickListener {
            act?.let { act ->
                post!!.title?.let { title ->
                    post!!.title?.let { titulo ->
                        shareWhatsapp(act, title, urlNews, titulo)
                    }
                }
            }
        }

        // Opens the system share chooser with only the URL as plain text. The extra act check
        // skips the chooser when the fragment has no activity.
        requireView().findViewById<ConstraintLayout>(R.id.iconComPost).setOnClickListener {
            act?.let {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, urlNews)
                startActivity(Intent.createChooser(sendIntent, "Compartir con"))
            }
        }

        // Slides the comment panel out to the right by the display width over 500 ms, then hides
        // it. It then reports the scroll state again with the flag true. The second value is the
        // content height minus the viewport height, e.g. 3000 − 1800 = 1200 px of scroll range.
        requireView().findViewById<ConstraintLayout>(R.id.iconBackCommet).setOnClickListener {
            (act as? MainActivity)?.let { activity ->
                val objectAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.contentComment), "translationX", 0f, activity.widthDisplay().toFloat())
                objectAnimator.duration = 500
                objectAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        requireView().findViewById<ConstraintLayout>(R.id.contentComment).visibility = View.GONE

                        EventBus.getDefault().post(ScrollNews(
                                scrollY,
                                requireView().findViewById<ObservableScrollView>(R.id.scrollView).getChildAt(0).height - requireView().findViewById<ObservableScrollView>(R.id.scrollView).height,
                                true
                        ))
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }

                })
                objectAnimator.start()
            }
        }

        // Both play controls call the same toggle, so their icons stay in step.
        requireView().findViewById<ConstraintLayout>(R.id.contentIconPlayDet).setOnClickListener {
            playPressed()
        }

        requireView().findViewById<ImageView>(R.id.imgPlayContent).setOnClickListener {
            playPressed()
        }

        // Reverses the opening animation, from full height down to 20%. The overlay is hidden only
        // after the shrink finishes, so it stays visible while it closes.
        requireView().findViewById<ImageView>(R.id.iconBackPhoto).setOnClickListener {
            act?.let {

                val objectAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.contentPhoto), "scaleY", 1.0f, 0.2f)
                objectAnimator.duration = 400
                val objectSet = AnimatorSet()
                objectSet.play(objectAnimator)

                objectSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        requireView().findViewById<ConstraintLayout>(R.id.contentPhoto).visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }

                })
                objectSet.start()
            }
        }
    }

    /**
     * Toggles reading: if the engine is speaking, it stops and both icons show play. Otherwise
     * both icons show pause and the title and body are queued. Nothing happens until the engine
     * and the post both exist.
     */
    private fun playPressed() {
        act?.let { act ->
            speech?.let { speech ->
                post?.let { pojo ->
                    if (speech.isSpeaking) {
                        GlideApp.with(act).load(R.drawable.play).into(requireView().findViewById<ImageView>(R.id.imgPlayContent))
                        GlideApp.with(act).load(R.drawable.play).into(requireView().findViewById<ImageView>(R.id.imgPlay))
                        speech.stop()
                    } else {
                        GlideApp.with(act).load(R.drawable.pause).into(requireView().findViewById<ImageView>(R.id.imgPlayContent))
                        GlideApp.with(act).load(R.drawable.pause).into(requireView().findViewById<ImageView>(R.id.imgPlay))

                        // On API 21 and above, the four-argument speak is used and a 1000 ms
                        // silence is queued between title and body. The older branch queues them
                        // back to back. QUEUE_FLUSH on the title drops anything still queued, and
                        // QUEUE_ADD appends the body after it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            //TTS
                            speech.speak(pojo.title, TextToSpeech.QUEUE_FLUSH, null, null)
                            speech.playSilentUtterance(1000, TextToSpeech.QUEUE_ADD, null)
                            // The body is read as plain text after stripHtml, never as raw HTML.
                            speech.speak(pojo.text?.let { stripHtml(it) }, TextToSpeech.QUEUE_ADD, null, null)
                        } else {
                            //TTS
                            speech.speak(pojo.title, TextToSpeech.QUEUE_FLUSH, null)
                            speech.speak(pojo.text?.let { stripHtml(it) }, TextToSpeech.QUEUE_ADD, null)
                        }
                    }
                }
            }
        }
    }

    /**
     * A post without an identifier loads nothing. Otherwise, a cached detail is rendered at once
     * without a request. Comments are always requested, starting at page 1, on every view
     * creation.
     */
    private fun loadData() {

        post?.identifier?.let {
            if (mapPost[it] != null) {
                cargarPostDetalle(mapPost[it])
            } else {
                RESTHelper.getInstance().getPostDetalle(this, idCabecera, it)
            }
            RESTHelper.getInstance().getCommentsPost(this, it, 1)
        }

        // Both banners use the same builder setup and load independently of the post data.
        val adRequest = AdRequest.Builder()
                .addTestDevice("0EF9D150EB67030D71A0E6DFCA3D1A98")
                .build()
        requireView().findViewById<AdView>(R.id.adViewInicio).loadAd(adRequest)

        val adRequest2 = AdRequest.Builder()
                .addTestDevice("0EF9D150EB67030D71A0E6DFCA3D1A98")
                .build()
        requireView().findViewById<AdView>(R.id.adViewFinal).loadAd(adRequest2)
    }

    /**
     * Speech stops when the fragment leaves the foreground. The engine is shut down only with its
     * view, so the play button speaks again after a resume.
     */
    override fun onPause() {
        speech?.stop()
        super.onPause()
    }

    override fun onDestroyView() {
        speech?.stop()
        // Stopping first ends queued speech before the engine is released. The field keeps the
        // released engine.
        speech?.shutdown()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Registration follows the started state, so a TamanoEvent posted while the screen is
        // stopped is not delivered. The size in tamanoSelect is reapplied only when the view is
        // created again.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * setMapPost is called before rendering. loadData checks mapPost by identifier to skip the
     * request next time.
     */
    override fun detallePostOK(post: Post) {

        setMapPost(post)
        cargarPostDetalle(post)
    }

    /**
     * The error modal's action retries the same detail request for the current post's identifier.
     * The result again arrives in detallePostOK or detallePostKO.
     */
    override fun detallePostKO(error: String) {
        val listener = object : View.OnClickListener {
            override fun onClick(view: View) {
                post?.let { pos ->
                    pos.identifier?.let {
                        RESTHelper.getInstance().getPostDetalle(this@PostFragment, idCabecera, it)
                    }
                }
            }
        }
        modalErrorLoad(act, listener)
    }

    /**
     * The whole update runs only when the comment counter view exists. A response that arrives
     * after the view is gone is ignored.
     */
    override fun comentarioOK(comentarios: ComentarioResponse) {

        if (view?.findViewById<TextView>(R.id.txtNumComment) != null) {
            comentarioList = comentarios.comments

            // The badge shows the size of the received list, e.g. 7 comments shows "7", and it is
            // hidden for an empty list.
            if (comentarios.comments.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.txtNumComment).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txtNumComment).text = comentarios.comments.size.toString()
            } else {
                requireView().findViewById<TextView>(R.id.txtNumComment).visibility = View.GONE
            }

            // The open handler is set again on each response. It slides the panel in from the
            // right over 500 ms and, as soon as the panel appears, reports the scroll state with
            // the flag false.
            requireView().findViewById<ConstraintLayout>(R.id.imgComment).setOnClickListener {
                (act as? MainActivity)?.let { activity ->
                    val objectAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.contentComment), "translationX", activity.widthDisplay().toFloat(), 0f)
                    objectAnimator.duration = 500
                    objectAnimator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {

                        }

                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationStart(animation: Animator?) {
                            requireView().findViewById<ConstraintLayout>(R.id.contentComment).visibility = View.VISIBLE
                            EventBus.getDefault().post(ScrollNews(
                                    scrollY,
                                    requireView().findViewById<ObservableScrollView>(R.id.scrollView).getChildAt(0).height - requireView().findViewById<ObservableScrollView>(R.id.scrollView).height,
                                    false
                            ))
                        }

                    })
                    objectAnimator.start()
                }
            }

            // Because setUpViews already created the adapter, this usually just replaces its list.
            // The creation branch runs only when no adapter exists and the fragment has an
            // activity.
            if (adapterComment != null) {
                adapterComment!!.setList(comentarios.comments)
            } else {
                act?.let {
                    adapterComment = ComentarioAdapter(it, comentarios.comments.toMutableList())
                    requireView().findViewById<RecyclerView>(R.id.recyclerComment).adapter = adapterComment
                }
            }

            // The no-comments text depends on the stored list, which was just set from this
            // response.
            if (comentarioList.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.txtNotComment).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.txtNotComment).visibility = View.VISIBLE
            }

            // The add-comment button shares this post through the shared postComment before asking
            // MainActivity to load fragment 10.
            requireView().findViewById<FloatingActionButton>(R.id.floatingAddComment).setOnClickListener {
                postComment = post
                (act as? MainActivity)?.let { activity ->
                    activity.loadFragment(10)
                }
            }

            requireView().findViewById<RecyclerView>(R.id.recyclerComment).addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // The add button is animated only when there are comments.
                    // canScrollVertically(1) is false at the bottom of the list. Settling there
                    // hides the button, and starting a drag there shows it again.
                    if (comentarioList.isNotEmpty()) {
                        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (isShowFloating) {
                                // Shrinks the button to nothing around its centre over 500 ms. It
                                // is set to GONE only after the animation finishes.
                                val anim = ScaleAnimation(
                                        1f, 0f,
                                        1f, 0f,
                                        Animation.RELATIVE_TO_SELF, .5f,
                                        Animation.RELATIVE_TO_SELF, .5f)
                                // fillAfter keeps the final scale after the animation, so the
                                // button does not flash back to full size before GONE takes
                                // effect.
                                anim.fillAfter = true
                                anim.duration = 500

                                anim.setAnimationListener(object : Animation.AnimationListener {
                                    override fun onAnimationRepeat(animation: Animation?) {

                                    }

                                    override fun onAnimationEnd(animation: Animation?) {
                                        requireView().findViewById<FloatingActionButton>(R.id.floatingAddComment).visibility = View.GONE
                                        isShowFloating = false
                                    }

                                    override fun onAnimationStart(animation: Animation?) {

                                    }
                                })

                                requireView().findViewById<FloatingActionButton>(R.id.floatingAddComment).startAnimation(anim)
                            }
                        } else if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            if (!isShowFloating) {
                                // Grows the button back from zero over 1000 ms. It is made visible
                                // as the animation starts, and the flag is set only at the end.
                                val anim = ScaleAnimation(
                                        0f, 1f,
                                        0f, 1f,
                                        Animation.RELATIVE_TO_SELF, .5f,
                                        Animation.RELATIVE_TO_SELF, .5f)
                                anim.fillAfter = true
                                anim.duration = 1000

                                anim.setAnimationListener(object : Animation.AnimationListener {
                                    override fun onAnimationStart(animation: Animation?) {
                                        requireView().findViewById<FloatingActionButton>(R.id.floatingAddComment).visibility = View.VISIBLE
                                    }

                                    override fun onAnimationRepeat(animation: Animation?) {

                                    }

                                    override fun onAnimationEnd(animation: Animation?) {
                                        isShowFloating = true
                                    }
                                })

                                requireView().findViewById<FloatingActionButton>(R.id.floatingAddComment).startAnimation(anim)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * The retry asks again for page 1 of the comments. It dereferences post, so it needs a post to
     * be present.
     */
    override fun comentarioKO(error: String) {
        val listener = object : View.OnClickListener {
            override fun onClick(view: View) {
                post!!.identifier?.let {
                    RESTHelper.getInstance().getCommentsPost(this@PostFragment, it, 1)
                }
            }
        }
        modalErrorLoad(act, listener)
    }

    /**
     * Keeps the Blog of the post already shown and puts it on the incoming one before replacing
     * the field. The header therefore always uses the earlier Blog: an argument Post with blog B
     * and a detail with blog X or null ends up with B. If no post was shown before, blog becomes
     * null.
     */
    private fun cargarPostDetalle(post: Post?) {

        var blog: Blog? = null

        if (this.post != null) {
            blog = this.post!!.blog
        }

        this.post = post

        post?.let { pojo ->
            pojo.blog = blog
            act?.let { act ->

                act.runOnUiThread {
                    // cargarWebsViews reads this.post, so it must run after the field was replaced
                    // above.
                    cargarWebsViews()
                    if (pojo.shareUrl != null) {
                        urlNews = pojo.shareUrl!!
                    }
                    // The header image is cached on disk and centre-cropped. blog_default is shown
                    // if loading fails.
                    GlideApp.with(act)
                            .load("https://www.daily-press.example" + pojo.firstImageDetailUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .error(R.drawable.blog_default)
                            .into(requireView().findViewById<ImageView>(R.id.imgDetalleNew))

                    requireView().findViewById<TextView>(R.id.txtTituloNew).text = pojo.title

                    pojo.publishAt?.let { date ->
                        requireView().findViewById<TextView>(R.id.txtFechaNew).text = fechaNoticias(date)
                    }

                    // Line breaks are removed so the summary is shown as one run of text.
                    pojo.summary?.let { summar ->
                        requireView().findViewById<TextView>(R.id.txtSumary).text = summar.replace("(\r\n|\n)".toRegex(), "").replace("(\r\n|\n)".toRegex(), "")
                    }

                    pojo.blog?.userFullName?.let { autor ->
                        requireView().findViewById<TextView>(R.id.txtAutorNew).text = autor
                    }

                    pojo.blog?.name?.let { nombre ->
                        requireView().findViewById<TextView>(R.id.txtSeccion).text = nombre
                    }

                    pojo.blog?.dayOfWeek?.let { dia ->
                        requireView().findViewById<TextView>(R.id.txtDiaPost).text = dia
                    }

                    // The author avatar is cropped to a circle. A missing avatar path leaves only
                    // the base address to load.
                    GlideApp.with(act)
                            .load("https://www.daily-press.example" + (pojo.blog?.userAvatar ?: ""))
                            .circleCrop()
                            .into(requireView().findViewById<ImageView>(R.id.imgAvatarUser))
                }
            }

        }
    }

    /**
     * Splits the body at each closing paragraph tag and drops empty trailing pieces. With more
     * than five pieces, pieces 0–3 go to contentView and the rest to contentView2; e.g. 8 pieces
     * gives 4 and 4. With five or fewer, everything goes to contentView and the first ad container
     * is hidden. A closing tag is appended back after every piece.
     */
    fun cargarWebsViews() {
        post?.text?.let {
            val newData = it.split("</p>").dropLastWhile { i -> i.isEmpty() }.toTypedArray()
            val html1 = StringBuilder()
            val html2 = StringBuilder()
            if (newData.size > 5) {
                for (i in 0..3) {
                    html1.append(newData[i])
                    html1.append("</p>")
                }

                for (i in 4 until newData.size) {
                    html2.append(newData[i])
                    html2.append("</p>")
                }

                requireView().findViewById<WebView>(R.id.contentView2).clearFormData()
                requireView().findViewById<WebView>(R.id.contentView2).settings.javaScriptEnabled = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    requireView().findViewById<WebView>(R.id.contentView2).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }

                // Loading is posted to the WebView's message queue, so it runs after the current
                // pass. The body is wrapped by textoNewsFont and loaded as text/html with no
                // encoding given.
                requireView().findViewById<WebView>(R.id.contentView2).post {
                    if (requireView().findViewById<WebView>(R.id.contentView2) != null) {
                        requireView().findViewById<WebView>(R.id.contentView2).loadData(textoNewsFont(html2.toString()), "text/html", null)
                    }
                }

            } else {
                for (i in newData) {
                    html1.append(i)
                    html1.append("</p>")
                }
                requireView().findViewById<ConstraintLayout>(R.id.contentAdIni).visibility = View.GONE
            }

            requireView().findViewById<WebView>(R.id.contentView).clearFormData()
            // A plain WebViewClient makes the top WebView handle navigation itself instead of
            // handing it to another app. contentView2 is not given one.
            requireView().findViewById<WebView>(R.id.contentView).webViewClient = WebViewClient()
            requireView().findViewById<WebView>(R.id.contentView).settings.javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                requireView().findViewById<WebView>(R.id.contentView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            requireView().findViewById<WebView>(R.id.contentView).post {
                if (requireView().findViewById<WebView>(R.id.contentView) != null) {
                    requireView().findViewById<WebView>(R.id.contentView).loadData(textoNewsFont(html1.toString()), "text/html", null)
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so it can resize views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTamanoEvent(tamanoEvent: TamanoEvent) {
        cambiarTamano(tamanoEvent.idTamano)
    }

    /**
     * Base sizes are read in pixels and scaled by calcularSize for the chosen size id. Section and
     * author use the body size, and the day uses the summary size. Afterwards the body is rendered
     * again and the comment list is refilled.
     */
    private fun cambiarTamano(idTamano: Int) {

        act?.let { act ->

            val sumario = act.resources.getDimension(R.dimen.ts15)
            val fecha = act.resources.getDimension(R.dimen.ts12)
            val titulo = act.resources.getDimension(R.dimen.ts25)
            val content = act.resources.getDimension(R.dimen.ts18)

            requireView().findViewById<TextView>(R.id.txtSeccion).setTextSize(TypedValue.COMPLEX_UNIT_PX, calcularSize(idTamano, content))
            requireView().findViewById<TextView>(R.id.txtTituloNew).setTextSize(TypedValue.COMPLEX_UNIT_PX, calcularSize(idTamano, titulo))
            requireView().findViewById<TextView>(R.id.txtSumary).setTextSize(TypedValue.COMPLEX_UNIT_PX, calcularSize(idTamano, sumario))
            requireView().findViewById<TextView>(R.id.txtAutorNew).setTextSize(TypedValue.COMPLEX_UNIT_PX, calcularSize(idTamano, content))
            requireView().findViewById<TextView>(R.id.txtDiaPost).setTextSize(TypedValue.COMPLEX_UNIT_PX, calcularSize(idTamano, sumario))
            requireView().findViewById<TextView>(R.id.txtFechaNew).setTextSize(TypedValue.COMPLEX_UNIT_PX, calcularSize(idTamano, fecha))


            post?.let { pojo ->
                pojo.text?.let {
                    cargarWebsViews()
                }
            }

            // Refills the comments from the stored list. On the first call from setUpViews this
            // creates the adapter with an empty list.
            if (adapterComment != null) {
                adapterComment!!.setList(comentarioList)
            } else {
                adapterComment = ComentarioAdapter(act, comentarioList.toMutableList())
                requireView().findViewById<RecyclerView>(R.id.recyclerComment).adapter = adapterComment
            }

            post?.let { posteo ->
                posteo.text?.let {
                    requireView().findViewById<WebView>(R.id.contentView).clearFormData()
                    requireView().findViewById<WebView>(R.id.contentView).reload()
                    cargarWebsViews()
                    requireView().findViewById<WebView>(R.id.contentView).reload()
                }
            }
        }
    }

    /**
     * Called for every scroll change. It stores the offset and posts it with the scroll range, the
     * child height minus the viewport height; e.g. 4200 − 1900 = 2300. The flag is true here, as
     * when the panel closes. Only opening the panel sends false.
     */
    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {

        this.scrollY = scrollY

        EventBus.getDefault().post(ScrollNews(
                scrollY,
                requireView().findViewById<ObservableScrollView>(R.id.scrollView).getChildAt(0).height - requireView().findViewById<ObservableScrollView>(R.id.scrollView).height,
                true
        ))
    }

    /**
     * No handling is needed for touch down or up; only the scroll offset matters here.
     */
    override fun onDownMotionEvent() {}

    override fun onUpOrCancelMotionEvent(scrollState: ScrollState) {}
}
