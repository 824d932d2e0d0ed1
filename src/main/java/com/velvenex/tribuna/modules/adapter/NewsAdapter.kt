/*
 * Feeds a RecyclerView from a mixed list of News, Post and AdView objects, choosing one of six row
 * layouts for each item and filling it from that object's fields. getItemViewType looks at the
 * position and the element's type to pick a layout, onCreateViewHolder inflates that layout into
 * the matching holder class, and onBindViewHolder casts the element back and fills the holder.
 * setList, addList and clear change the backing list in place, and each is followed by a full
 * notifyDataSetChanged. A row click stores the position in ConstantHelper.idNewsPosition, cancels
 * two RESTHelper calls and asks the hosting MainActivity to load fragment 5, so the context passed
 * in must be that activity. Text sizes follow ConstantHelper.tamanoSelect and are applied again on
 * every bind.
 */
package com.velvenex.tribuna.modules.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bilibili.magicasakura.utils.ThemeUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.AdView
import com.joanzapata.iconify.widget.IconTextView
import com.velvenex.tribuna.GlideApp
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.interfaces.TribunaSeccionListener
import com.velvenex.tribuna.helpers.pojos.tribuna.News
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.listener.ListenerCancelLoadMore

import java.util.Locale

/**
 * The constructor keeps the newsList reference instead of copying it, so setList, addList and
 * clear also change the caller's list. widthDisplay and maxHeight cap the decoded image size in
 * the wide row, and recyclerHeight sets the height of the first row. isPortada decides whether
 * section labels show. listener is told to stop loading more before any row opens its detail
 * screen, and secListener receives section-label clicks.
 */
class NewsAdapter(private val ctx: Context, private var newsList: MutableList<Any>, private val widthDisplay: Int, private val recyclerHeight: Int, private var isPortada: Boolean, private val listener: ListenerCancelLoadMore,private val secListener: TribunaSeccionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Pixel value of the height_first_news dimension, truncated to Int. It is used with
     * widthDisplay as Glide's override size for the wide row.
     */
    private val maxHeight: Int = this.ctx.resources.getDimension(R.dimen.height_first_news).toInt()
    /**
     * Replaces the contents rather than the reference, so the adapter keeps reading the same list
     * object. isPortada is set before notifyDataSetChanged so the rebind already sees the new
     * value.
     */
    fun setList(newsList: List<Any>, isPortada: Boolean) {
        this.isPortada = isPortada
        this.newsList.clear()
        this.newsList.addAll(newsList)
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows. notifyDataSetChanged rebinds every row, so the new
     * isPortada value also reaches rows that were already shown.
     */
    fun addList(noticiasList: List<Any>, isPortada: Boolean) {
        this.isPortada = isPortada
        this.newsList.addAll(noticiasList)
        notifyDataSetChanged()
    }

    /**
     * Uses the Activity's inflater, so ctx must be an Activity; only the ad row inflates with the
     * parent's context. Every inflate passes attachToRoot false because RecyclerView attaches the
     * row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = (ctx as Activity).layoutInflater
        return when (viewType) {
            TYPE_NEW_WIDTH -> {
                val v = inflater.inflate(R.layout.listitem_news_width, parent, false)
                NewsWidthViewHolder(v)
            }
            TYPE_FIRST_NEW-> {
                val v = inflater.inflate(R.layout.item_first_new, parent, false)
                NewsFirstViewHolder(v)
            }
            TYPE_NEW_DESTACADA -> {
                val v = inflater.inflate(R.layout.item_new_destacada, parent, false)
                NewsDestacadaViewHolder(v)
            }
            TYPE_ADMOB -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.notice_admob_view, parent, false)
                AdMobViewHolder(v)
            }
            TYPE_NEW-> {
                val v = inflater.inflate(R.layout.listitem_news, parent, false)
                NewsViewHolder(v)
            }
            TYPE_POST-> {
                val v = inflater.inflate(R.layout.item_blog_width, parent, false)
                PostViewHolder(v)
            }
            else -> {
                val v = inflater.inflate(R.layout.item_new_destacada, parent, false)
                NewsDestacadaViewHolder(v)
            }
        }
    }

    /**
     * Dispatches on the holder class. Each branch casts newsList[position] back to the type that
     * getItemViewType matched for that layout, so the two methods must agree on which element
     * types map to which holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NewsViewHolder) {
            // Runs on every bind, so a new ConstantHelper.tamanoSelect value reaches recycled rows
            // as well as fresh ones.
            holder.cambiarTamano(ctx,ConstantHelper.tamanoSelect)
            val news = newsList[position] as News

            holder.iconLeido.setTextColor(ThemeUtils
                    .getColorById(ctx, R.color.colorPrimaryDark))

            // Read state comes from the SharedPreferences file named after the package. Both
            // branches set the icon text, so a recycled row never keeps the read state of the item
            // it showed before.
            if(RESTHelper.instance.isNewRead(ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE),news)) {
                    holder.iconLeido.text = ctx.resources
                            .getString(R.string.icon_leido)
            }
            else
            {
                holder.iconLeido.text = ctx.resources
                        .getString(R.string.icon_no_leido)
            }

            // Set back to visible because onLoadFailed below hides the card, and this holder may
            // be reused for an item whose image does load.
            holder.cardView.visibility = View.VISIBLE
            // The URL is a fixed host prefix plus the item's relative image path.
            // DiskCacheStrategy.RESOURCE stores only the decoded, cropped result on disk, not the
            // original download.
            GlideApp.with(ctx)
                    .load("https://www.newsportal.example"+news.firstImageDetailUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .centerCrop()
                    .listener(object: RequestListener<Drawable> {
                        // The card is hidden first; returning false then lets Glide go on with its
                        // default failure handling on the target.
                        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            holder.cardView.visibility = View.GONE
                            return false
                        }

                        // Returning false lets Glide put the drawable into newsImage as usual.
                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
                    .into(holder.newsImage)
            holder.txtAutor.text = news.formattedAuthor()
            // A null title becomes an empty string before it is formatted into the post_title
            // template.
            holder.newsTitulo.text = String.format(ctx.getString(R.string.post_title), news.title ?: "")
            // A null createdAt leaves the text null, which the TextView shows as empty.
            holder.newsFecha.text = news.createdAt?.let { ConstantHelper.fechaNoticias(it) }

            // reading time at 250 words per minute
            val minutesReading = (news.getText().toFloatOrNull() ?: 0f)/250
            // The value from getText() is parsed as a word count, and text that does not parse
            // counts as 0. Above one minute the row shows whole minutes with one apostrophe;
            // otherwise it shows seconds with two. For example, 500 gives 2.0 and "2'", 200 gives
            // 0.8 and "48''", and exactly 250 gives 1.0, which is not above 1, so it shows "60''".
            if(minutesReading>1) {
                holder.newsTime.text = String.format(Locale.getDefault(), "%d'", minutesReading.toInt())
            }
            else
            {
                holder.newsTime.text = String.format(Locale.getDefault(), "%d''", (minutesReading*60).toInt())
            }
            // The click runs in a fixed order: stop further paging, store the position in shared
            // static state, cancel RESTHelper calls 0 and 1, then navigate. The position is the
            // one captured when the row was bound.
            holder.newsConten.setOnClickListener {
                listener.cancelLoadMore()
                ConstantHelper .idNewsPosition = position
                RESTHelper.instance.cancelCall(0)
                RESTHelper.instance.cancelCall(1)
                // transitionName exists only from API 21. The name is built from trans_new_img and
                // the position, so each row's image gets its own shared-element name, and the same
                // string is passed to loadFragmentWithTransaction. Older devices navigate without
                // the transition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.newsImage
                            .transitionName = ctx
                            .resources
                            .getString(R.string.trans_new_img, position)
                    (ctx as MainActivity).loadFragmentWithTransaction(5, holder.newsImage, ctx
                            .resources
                            .getString(R.string.trans_new_img, position))
                } else {
                    (ctx as MainActivity).loadFragment(5)
                }
            }

            // Shares, as plain text through a chooser, the URL that ConstantHelper.getUrlImagen
            // builds from the slug. A null slug leaves the extra null.
            holder.iconComDet.setOnClickListener {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, news.slug?.let { it1 -> ConstantHelper.getUrlImagen(it1) })
                ctx.startActivity(Intent.createChooser(shareIntent, "Compartir con"))
            }

            // The comment count and its icon are hidden in every row type.
            holder.txtNumComment.visibility = View.GONE
            holder.imgComment.visibility = View.GONE


            // A non-empty firstVideoType shows the play badge. "1" and "2" each load a specific
            // drawable; any other value makes the badge visible without loading anything new into
            // it, so it keeps whatever it last showed.
            if(news.firstVideoType!=null && !news.firstVideoType.equals("",ignoreCase = true))
            {
                holder.imgPlayVideo.visibility = View.VISIBLE

                when {
                    news.firstVideoType.equals("1",ignoreCase = true) -> GlideApp.with(ctx)
                                .load(R.drawable.youtube_play)
                                .centerInside()
                                .into(holder.imgPlayVideo)
                    news.firstVideoType.equals("2",ignoreCase = true) -> GlideApp.with(ctx)
                                .load(R.drawable.vimeo_play)
                                .centerInside()
                                .into(holder.imgPlayVideo)
                }

            }
            else
            {
                holder.imgPlayVideo.visibility = View.GONE
            }

            // The section label appears only on the front page. Its click passes
            // rootSeccionIdentifier to secListener and does nothing when that id is null.
            if(isPortada)
            {
                holder.txtSeccion.visibility = View.VISIBLE
                holder.txtSeccion.text = news.seccion
                holder.txtSeccion.setOnClickListener{
                    news.rootSeccionIdentifier?.let { it1 -> secListener.onClickSeccion(it1) }
                }
            }
            else
            {
                holder.txtSeccion.visibility = View.GONE
            }
        }
        else if(holder is NewsDestacadaViewHolder)
        {
            // The featured header row shows only a title on a colored background. It has no read
            // icon, image or share action.
            val news = newsList[position] as News

            holder.cambiarTamano(ctx,ConstantHelper.tamanoSelect)
            // Uses the same click sequence as the other news rows, except that it always navigates
            // without a shared-element transition.
            holder.contentDestacada.setOnClickListener {
                listener.cancelLoadMore()
                ConstantHelper .idNewsPosition = position
                RESTHelper.instance.cancelCall(0)
                RESTHelper.instance.cancelCall(1)
                (ctx as MainActivity).loadFragment(5)
            }

            holder.txtNoticiaDestacada.text = news.title
            // colorDestacada must be a hex color without the leading hash; for example, "FF0000"
            // becomes "#FF0000". Color.parseColor throws IllegalArgumentException on any value it
            // cannot parse.
            holder.contentDestacada.setBackgroundColor(Color.parseColor("#"+news.colorDestacada))
        }
        else if (holder is NewsWidthViewHolder) {

            // The wide row binds the same fields as the regular row. It differs in image sizing
            // and caching, and it carries a second image request.
            holder.cambiarTamano(ctx,ConstantHelper.tamanoSelect)

            val news = newsList[position] as News

            holder.iconLeido.setTextColor(ThemeUtils
                    .getColorById(ctx, R.color.colorPrimaryDark))

            if(RESTHelper.instance.isNewRead(ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE),news)) {
                holder.iconLeido.text = ctx.resources
                        .getString(R.string.icon_leido)
            }
            else
            {
                holder.iconLeido.text = ctx.resources
                        .getString(R.string.icon_no_leido)
            }

            holder.cardView.visibility = View.VISIBLE
            // Unlike the regular row, the decode is capped at widthDisplay by maxHeight pixels.
            // DiskCacheStrategy.ALL keeps both the original download and the transformed image on
            // disk.
            GlideApp.with(ctx)
                    .load("https://www.newsportal.example"+news.firstImageDetailUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(widthDisplay, maxHeight)
                    .centerCrop()
                    .listener(object: RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            holder.cardView.visibility = View.GONE
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
                    .into(holder.newsImage)

            // Calling into() again on the same ImageView makes Glide clear the earlier request on
            // that target. So this request, which has no listener and no centerCrop, is the one
            // that decides what newsImage ends up showing.
            GlideApp.with(ctx)
                    .load("https://www.newsportal.example"+news.firstImageDetailUrl)
                    .override(widthDisplay, maxHeight)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.newsImage)

            holder.txtAutor.text = news.formattedAuthor()
            holder.newsTitulo.text = String.format(ctx.getString(R.string.post_title), news.title ?: "")
            holder.newsFecha.text = news.createdAt?.let { ConstantHelper.fechaNoticias(it) }
            // Same reading-time rule as the regular row: 500 words show "2'", 200 words show
            // "48''".
            val minutesReading = (news.getText().toFloatOrNull() ?: 0f)/250
            if(minutesReading>1) {
                holder.newsTime.text = String.format(Locale.getDefault(), "%d'", minutesReading.toInt())
            }
            else
            {
                holder.newsTime.text = String.format(Locale.getDefault(), "%d''", (minutesReading*60).toInt())
            }
            // Same click sequence and API 21 shared-element branch as the regular row. Like that
            // row, it does not mark the item as read.
            holder.newsConten.setOnClickListener {
                listener.cancelLoadMore()
                ConstantHelper .idNewsPosition = position
                RESTHelper.instance.cancelCall(0)
                RESTHelper.instance.cancelCall(1)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.newsImage
                            .transitionName = ctx
                            .resources
                            .getString(R.string.trans_new_img, position)
                    (ctx as MainActivity).loadFragmentWithTransaction(5, holder.newsImage, ctx
                            .resources
                            .getString(R.string.trans_new_img, position))
                } else {
                    (ctx as MainActivity).loadFragment(5)
                }
            }

            holder.iconComDet.setOnClickListener {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, news.slug?.let { it1 -> ConstantHelper.getUrlImagen(it1) })
                ctx.startActivity(Intent.createChooser(shareIntent, "Compartir con"))
            }

            holder.txtNumComment.visibility = View.GONE
            holder.imgComment.visibility = View.GONE


            // Same badge rule as the regular row: "1" and "2" choose a drawable, and any other
            // non-empty value only makes the badge visible.
            if(news.firstVideoType!=null && !news.firstVideoType.equals("",ignoreCase = true))
            {
                holder.imgPlayVideo.visibility = View.VISIBLE

                when {
                    news.firstVideoType.equals("1",ignoreCase = true) -> GlideApp.with(ctx)
                            .load(R.drawable.youtube_play)
                            .centerInside()
                            .into(holder.imgPlayVideo)
                    news.firstVideoType.equals("2",ignoreCase = true) -> GlideApp.with(ctx)
                            .load(R.drawable.vimeo_play)
                            .centerInside()
                            .into(holder.imgPlayVideo)
                }

            }
            else
            {
                holder.imgPlayVideo.visibility = View.GONE
            }

            // The section label is shown and clickable only on the front page, as in the regular
            // row.
            if(isPortada)
            {
                holder.txtSeccion.visibility = View.VISIBLE
                holder.txtSeccion.text = news.seccion
                holder.txtSeccion.setOnClickListener{
                    news.rootSeccionIdentifier?.let { it1 -> secListener.onClickSeccion(it1) }
                }
            }
            else
            {
                holder.txtSeccion.visibility = View.GONE
            }
        }
        else if (holder is NewsFirstViewHolder) {
            // This holder scales its title from ts25, so the first row's title stays larger than
            // in the other news rows at every size setting.
            holder.cambiarTamano(ctx,ConstantHelper.tamanoSelect)

            val news = newsList[position] as News

            holder.iconLeido.setTextColor(ThemeUtils
                    .getColorById(ctx, R.color.colorPrimaryDark))

            if(RESTHelper.instance.isNewRead(ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE),news)) {
                holder.iconLeido.text = ctx.resources
                        .getString(R.string.icon_leido)
            }
            else
            {
                holder.iconLeido.text = ctx.resources
                        .getString(R.string.icon_no_leido)
            }

            // The row height is three quarters of the RecyclerView height. Multiplying before
            // dividing keeps Int precision: 1200 px gives 3600 / 4 = 900, while 1201 gives 3603 /
            // 4 = 900.
            holder.newsConten.layoutParams.height = recyclerHeight * 3 / 4 // HEIGHT FIRST
            // This row has no card to hide, so a failed load shows ConstantHelper.imgTitulo in the
            // image instead.
            GlideApp.with(ctx)
                    .load("https://www.newsportal.example"+news.firstImageDetailUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(ConstantHelper.imgTitulo)
                    .centerCrop()
                    .into(holder.newsImage)
            holder.newsFecha.text = news.createdAt?.let { ConstantHelper.fechaNoticias(it) }
            holder.newsTitulo.text = String.format(ctx.getString(R.string.post_title), news.title ?: "")
            holder.txtAutor.text = news.formattedAuthor()
            // Same reading-time rule as the other news rows: more than 250 words shows minutes, up
            // to 250 shows seconds.
            val minutesReading = (news.getText().toFloatOrNull() ?: 0f)/250
            if(minutesReading>1) {
                holder.newsTime.text = String.format(Locale.getDefault(), "%d'", minutesReading.toInt())
            }
            else
            {
                holder.newsTime.text = String.format(Locale.getDefault(), "%d''", (minutesReading*60).toInt())
            }

            holder.newsConten.setOnClickListener {
                listener.cancelLoadMore()
                // Only this row and the blog row record the item as read when opened. The regular
                // and wide rows only display the stored state.
                RESTHelper.instance.addNewsToRead(ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE),news)
                ConstantHelper .idNewsPosition = position
                RESTHelper.instance.cancelCall(0)
                RESTHelper.instance.cancelCall(1)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.newsImage.transitionName = ctx.resources
                            .getString(R.string.trans_new_img, position)
                    (ctx as MainActivity).loadFragmentWithTransaction(5, holder.newsImage, ctx
                            .resources
                            .getString(R.string.trans_new_img, position))
                } else {
                    (ctx as MainActivity).loadFragment(5)
                }
            }

            // Shares the same slug-derived URL as the other news rows.
            holder.iconComDet.setOnClickListener {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, news.slug?.let { it1 -> ConstantHelper.getUrlImagen(it1) })
                ctx.startActivity(Intent.createChooser(shareIntent, "Compartir con"))
            }

            holder.txtNumComment.visibility = View.GONE
            holder.imgComment.visibility = View.GONE


            if(news.firstVideoType!=null && !news.firstVideoType.equals("",ignoreCase = true))
            {
                holder.imgPlayVideo.visibility = View.VISIBLE

                when {
                    news.firstVideoType.equals("1",ignoreCase = true) -> GlideApp.with(ctx)
                            .load(R.drawable.youtube_play)
                            .centerInside()
                            .into(holder.imgPlayVideo)
                    news.firstVideoType.equals("2",ignoreCase = true) -> GlideApp.with(ctx)
                            .load(R.drawable.vimeo_play)
                            .centerInside()
                            .into(holder.imgPlayVideo)
                }

            }
            else
            {
                holder.imgPlayVideo.visibility = View.GONE
            }

            // The section label is shown and clickable only on the front page, as in the other
            // news rows.
            if(isPortada)
            {
                holder.txtSeccion.visibility = View.VISIBLE
                holder.txtSeccion.text = news.seccion
                holder.txtSeccion.setOnClickListener{
                    news.rootSeccionIdentifier?.let { it1 -> secListener.onClickSeccion(it1) }
                }
            }
            else
            {
                holder.txtSeccion.visibility = View.GONE
            }
        }else if (holder is AdMobViewHolder) {
            // The list holds ready-made AdView instances. A view can have only one parent, so the
            // ad is first detached from whatever row last showed it. The container is emptied
            // before addView, so it never holds two ads at once.
            val adView = newsList[position] as AdView
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeView(adView)
            }
            holder.adViewContent.removeAllViews()
            holder.adViewContent.addView(adView)
        }
        else if (holder is PostViewHolder) {

            // The blog row resizes its title, date, share icon, author and blog name, but not its
            // time text.
            holder.cambiarTamano(ctx,ConstantHelper.tamanoSelect)

            val post = newsList[position] as Post

            // post.words is divided by 250 and always shown as seconds with two apostrophes. There
            // is no minutes branch like the news rows have.
            val minutesReading = post.words/250
            holder.newsTime.text = String.format(Locale.getDefault(), "%d''", (minutesReading*60).toInt())

            holder.iconLeido.setTextColor(ThemeUtils
                    .getColorById(ctx, R.color.colorPrimaryDark))

            // Posts use their own read-state check, isPostRead, against the same package-named
            // SharedPreferences file.
            if(RESTHelper.instance.isPostRead(ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE),post)) {
                holder.iconLeido.text = ctx.resources
                        .getString(R.string.icon_leido)
            }
            else
            {
                holder.iconLeido.text = ctx.resources
                        .getString(R.string.icon_no_leido)
            }

            holder.cardViewBlog.visibility = View.VISIBLE
            // A failed load falls back to blog_default, so the card is never hidden here. The
            // visibility reset only covers rows recycled from elsewhere.
            GlideApp.with(ctx)
                    .load("https://www.newsportal.example"+post.firstImageDetailUrl)
                    .error(R.drawable.blog_default)
                    .into(holder.newsImage)

            // Loads the blog's avatar, cropped to a circle. If the blog or its avatar path is
            // null, the empty-string fallback leaves only the host prefix as the URL.
            GlideApp.with(ctx)
                    .load("https://www.newsportal.example"+(post.blog?.userAvatar?:""))
                    .circleCrop()
                    .into(holder.imgAutor)
            holder.txtNomBlog.text = (post.blog?.name?:"")
            // A null blog leaves the author text null, which the TextView shows as empty.
            holder.txtAutor.text = post.blog?.formattedAuthor()
            holder.newsTitulo.text = String.format(ctx.getString(R.string.post_title), post.title ?: "")
            // Posts use publishAt and the blog date formatter instead of createdAt and
            // fechaNoticias.
            holder.newsFecha.text = post.publishAt?.let { ConstantHelper.getFechaBlogs(it) }

            // Marks the post as read before the shared click sequence: stop paging, store the
            // position, cancel calls 0 and 1, then navigate.
            holder.newsConten.setOnClickListener {
                listener.cancelLoadMore()
                RESTHelper.instance.addPostToRead(ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE),post)
                ConstantHelper .idNewsPosition = position
                RESTHelper.instance.cancelCall(0)
                RESTHelper.instance.cancelCall(1)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.newsImage
                            .transitionName = ctx
                            .resources
                            .getString(R.string.trans_new_img, position)
                    (ctx as MainActivity).loadFragmentWithTransaction(5, holder.newsImage, ctx
                            .resources
                            .getString(R.string.trans_new_img, position))
                } else {
                    (ctx as MainActivity).loadFragment(5)
                }
            }

            holder.iconComDet.setOnClickListener {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                // Shares the post's own shareUrl instead of a URL built from a slug.
                shareIntent.putExtra(Intent.EXTRA_TEXT, post.shareUrl)
                ctx.startActivity(Intent.createChooser(shareIntent, "Compartir con"))
            }

            holder.txtNumComment.visibility = View.GONE
            holder.imgComment.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return this.newsList.size
    }

    /**
     * Empties the shared list in place. With zero items RecyclerView asks for no view types, so
     * the index 0 cast in getItemViewType is not reached.
     */
    fun clear() {
        this.newsList.clear()
        notifyDataSetChanged()
    }

    /**
     * The checks run in order and the first match wins. Index 0 is cast to News for positions 0
     * and 1, so the list must start with a News; when that item is featured, index 1 must be a
     * News too, because it gets the first-row layout. Example: a featured first item makes
     * position 0 TYPE_NEW_DESTACADA and position 1 TYPE_FIRST_NEW whatever its title; otherwise
     * position 0 alone is TYPE_FIRST_NEW. Later News items with titles over 70 characters get the
     * wide layout, a null title counts as 0, and an unknown element type throws RuntimeException.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            (position == 0) && ((newsList[position] as News).isDestacada)-> TYPE_NEW_DESTACADA
            position == 0 -> TYPE_FIRST_NEW
            position == 1 && (newsList[0] as News).isDestacada -> TYPE_FIRST_NEW
            newsList[position] is AdView -> TYPE_ADMOB
            newsList[position] is News && ((newsList[position] as News).title?.length ?: 0) > 70 -> TYPE_NEW_WIDTH
            newsList[position] is News -> TYPE_NEW
            newsList[position] is Post -> TYPE_POST
            else -> throw RuntimeException("ItemViewType unknown")
        }

    }

    /**
     * Item ids equal positions, so an item's id changes whenever rows are inserted or removed
     * before it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Holds the featured header row: a single title over a background whose color comes from each
     * item.
     */
    class NewsDestacadaViewHolder( itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        val txtNoticiaDestacada: TextView = itemView.findViewById(R.id.txtNoticiaDestacada)
        val contentDestacada:ConstraintLayout=itemView.findViewById(R.id.contentDestacada)

        /**
         * getDimension returns pixels already scaled for density, so the size is set with
         * COMPLEX_UNIT_PX to avoid scaling it twice. calcularSize derives the final size from the
         * selected size id and the base dimension.
         */
        fun cambiarTamano(ctx: Context,idTamano:Int)
        {
            val ts18= ctx.resources.getDimension(R.dimen.ts18)
            val sizeTxtNoticiaDest= ConstantHelper.calcularSize(idTamano,ts18)

            txtNoticiaDestacada.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtNoticiaDest)
        }
    }



    /**
     * Holds view references for the regular news row, looked up once per inflate so binding avoids
     * repeated findViewById calls. The two private icon fields are touched only by cambiarTamano.
     */
    class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val newsTitulo: TextView = itemView.findViewById(R.id.newsTitulo)
        val txtAutor: TextView = itemView.findViewById(R.id.txtAutor)
        val newsImage: ImageView = itemView.findViewById(R.id.newsImage)
        val newsConten: ConstraintLayout = itemView.findViewById(R.id.newsRelative)
        val newsFecha: TextView = itemView.findViewById(R.id.textFechaNews)
        val newsTime: TextView = itemView.findViewById(R.id.textTimeNews)
        private val iconNewsTime: IconTextView = itemView.findViewById(R.id.iconTimeNews)
        private val iconCompartir: IconTextView = itemView.findViewById(R.id.iconCompartir)
        val iconLeido: IconTextView = itemView.findViewById(R.id.iconLeido)
        /**
         * Wraps newsImage. Binding hides it when the image fails to load and makes it visible
         * again on the next bind.
         */
        val cardView: CardView = itemView.findViewById(R.id.cardViewBlog)
        val iconComDet: ConstraintLayout = itemView.findViewById(R.id.iconComNew)
        val txtNumComment: TextView = itemView.findViewById(R.id.txtNumComment)
        val imgComment: ConstraintLayout = itemView.findViewById(R.id.imgComment)
        val imgPlayVideo: ImageView = itemView.findViewById(R.id.imgPlayVideo)
        val txtSeccion:TextView = itemView.findViewById(R.id.txtSeccion)

        /**
         * Scales the title from ts18, the date from ts10, the time, time icon and author from
         * ts15, and the share icon from ts25, all through calcularSize and set in pixels.
         */
        fun cambiarTamano(ctx: Context,idTamano:Int)
        {
            val ts15= ctx.resources.getDimension(R.dimen.ts15)
            val ts25= ctx.resources.getDimension(R.dimen.ts25)
            val ts18= ctx.resources.getDimension(R.dimen.ts18)
            val ts10= ctx.resources.getDimension(R.dimen.ts10)

            val sizeTxtNewsTitulo=  ConstantHelper.calcularSize(idTamano,ts18)
            val sizeTxtNewsFecha=  ConstantHelper.calcularSize(idTamano,ts10)
            val sizeTxtNewsTimeCompartir=  ConstantHelper.calcularSize(idTamano,ts15)
            val sizeIconTimeCompartir=  ConstantHelper.calcularSize(idTamano,ts15)
            val sizeIconCompartir=  ConstantHelper.calcularSize(idTamano,ts25)
            val sizeTxtAutor=  ConstantHelper.calcularSize(idTamano,ts15)

            newsTitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtNewsTitulo)
            newsFecha.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtNewsFecha)
            newsTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtNewsTimeCompartir)
            iconNewsTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeIconTimeCompartir)
            iconCompartir.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeIconCompartir)
            txtAutor.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtAutor)
        }
    }

    /**
     * Has the same fields as NewsViewHolder but looks them up by the W-suffixed ids of
     * listitem_news_width. The bind branches for the two holders differ only in image sizing and
     * caching.
     */
    class NewsWidthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val newsTitulo: TextView = itemView.findViewById(R.id.newsTituloW)
        val txtAutor: TextView = itemView.findViewById(R.id.txtAutorW)
        val newsImage: ImageView = itemView.findViewById(R.id.newsImageW)
        val newsConten: ConstraintLayout = itemView.findViewById(R.id.newsRelativeW)
        val newsFecha: TextView = itemView.findViewById(R.id.textFechaNewsW)
        val newsTime: TextView = itemView.findViewById(R.id.textTimeNewsW)
        private val iconNewsTime: IconTextView = itemView.findViewById(R.id.iconTimeNewsW)
        private val iconCompartir: IconTextView = itemView.findViewById(R.id.iconCompartirW)
        val iconLeido: IconTextView = itemView.findViewById(R.id.iconLeidoW)
        val cardView: CardView = itemView.findViewById(R.id.cardViewNewsW)
        val iconComDet: ConstraintLayout = itemView.findViewById(R.id.iconComDetW)
        val txtNumComment: TextView = itemView.findViewById(R.id.txtNumCommentW)
        val imgComment: ConstraintLayout = itemView.findViewById(R.id.imgCommentW)
        val imgPlayVideo: ImageView = itemView.findViewById(R.id.imgPlayVideoW)
        val txtSeccion:TextView = itemView.findViewById(R.id.txtSeccionW)

        /**
         * Uses the same base dimensions and pixel unit as NewsViewHolder, so a size change affects
         * the regular and wide rows the same way.
         */
        fun cambiarTamano(ctx: Context,idTamano:Int)
        {
            val ts15= ctx.resources.getDimension(R.dimen.ts15)
            val ts25= ctx.resources.getDimension(R.dimen.ts25)
            val ts18= ctx.resources.getDimension(R.dimen.ts18)
            val ts10= ctx.resources.getDimension(R.dimen.ts10)

            val sizeTxtNewsTitulo=  ConstantHelper.calcularSize(idTamano,ts18)
            val sizeTxtNewsFecha=  ConstantHelper.calcularSize(idTamano,ts10)
            val sizeTxtNewsTimeCompartir=  ConstantHelper.calcularSize(idTamano,ts15)
            val sizeIconTimeCompartir=  ConstantHelper.calcularSize(idTamano,ts15)
            val sizeIconCompartir=  ConstantHelper.calcularSize(idTamano,ts25)
            val sizeTxtAutor=  ConstantHelper.calcularSize(idTamano,ts15)

            newsTitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtNewsTitulo)
            newsFecha.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtNewsFecha)
            newsTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtNewsTimeCompartir)
            iconNewsTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeIconTimeCompartir)
            iconCompartir.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeIconCompartir)
            txtAutor.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtAutor)
        }

    }

    /**
     * Holder for the large first row. It has no card wrapper, so an image failure shows an error
     * drawable instead of hiding anything.
     */
    class NewsFirstViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val newsFecha: TextView = itemView.findViewById(R.id.newsFirstFechaF)
        val newsTitulo: TextView = itemView.findViewById(R.id.newsFirstTituloF)
        val newsConten: ConstraintLayout = itemView.findViewById(R.id.newsFirstRelativeF)
        val newsImage: ImageView = itemView.findViewById(R.id.newsFirstImageF)
        val newsTime: TextView = itemView.findViewById(R.id.newsFirstTimeF)
        private val iconNews: IconTextView = itemView.findViewById(R.id.iconTimeFirstNewsF)
        val iconLeido: IconTextView = itemView.findViewById(R.id.iconLeidoF)
        val txtAutor: TextView = itemView.findViewById(R.id.newsFirstAutorF)
        val iconComDet: ConstraintLayout = itemView.findViewById(R.id.iconComFirsNewF)
        private val iconCompartir: IconTextView = itemView.findViewById(R.id.iconCompartirF)
        val txtNumComment: TextView = itemView.findViewById(R.id.txtNumCommentF)
        val imgComment: ConstraintLayout = itemView.findViewById(R.id.imgCommentF)
        val imgPlayVideo: ImageView = itemView.findViewById(R.id.imgPlayVideoF)
        val txtSeccion:TextView = itemView.findViewById(R.id.txtSeccionF)

        /**
         * The title scales from ts25, while the other news rows use ts18. The date, time, time
         * icon and author use the same bases as those rows.
         */
        fun cambiarTamano(ctx: Context,idTamano:Int)
        {
            val ts15= ctx.resources.getDimension(R.dimen.ts15)
            val ts25= ctx.resources.getDimension(R.dimen.ts25)
            val ts10= ctx.resources.getDimension(R.dimen.ts10)

            val sizeTxtNewsTitulo=  ConstantHelper.calcularSize(idTamano,ts25)
            val sizeTxtNewsFecha=  ConstantHelper.calcularSize(idTamano,ts10)
            val sizeTxtNewsTimeCompartir=  ConstantHelper.calcularSize(idTamano,ts15)
            val sizeIconTimeCompartir=  ConstantHelper.calcularSize(idTamano,ts15)
            val sizeIconCompartir=  ConstantHelper.calcularSize(idTamano,ts25)
            val sizeTxtAutor=  ConstantHelper.calcularSize(idTamano,ts15)

            newsTitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtNewsTitulo)
            newsFecha.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtNewsFecha)
            newsTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtNewsTimeCompartir)
            iconNews.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeIconTimeCompartir)
            iconCompartir.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeIconCompartir)
            txtAutor.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtAutor)

        }

    }

    /**
     * Holder for blog posts. It adds the blog name and the author avatar, and it has no play badge
     * or section label.
     */
    class PostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val newsTitulo: TextView = itemView.findViewById(R.id.newsTituloP)
        val txtAutor: TextView = itemView.findViewById(R.id.txtAutorP)
        val newsImage: ImageView = itemView.findViewById(R.id.newsImageP)
        val imgAutor: ImageView = itemView.findViewById(R.id.imgAutorP)
        val newsConten: ConstraintLayout = itemView.findViewById(R.id.newsRelativeP)
        val newsFecha: TextView = itemView.findViewById(R.id.textFechaNewsP)
        private val iconCompartir: IconTextView = itemView.findViewById(R.id.iconCompartirP)
        val iconLeido: IconTextView = itemView.findViewById(R.id.iconLeidoP)
        val txtNomBlog: TextView = itemView.findViewById(R.id.txtNomBlogP)
        val cardViewBlog: CardView = itemView.findViewById(R.id.cardViewBlogP)
        val iconComDet: ConstraintLayout = itemView.findViewById(R.id.iconComDetP)
        val newsTime: TextView = itemView.findViewById(R.id.textTimeNewsP)
        val txtNumComment: TextView = itemView.findViewById(R.id.txtNumCommentP)
        val imgComment: ConstraintLayout = itemView.findViewById(R.id.imgCommentP)

        /**
         * Scales the title, date, share icon, author and blog name; newsTime keeps the size set in
         * its layout. The blog name scales from ts10, the same base as the date.
         */
        fun cambiarTamano(ctx: Context,idTamano:Int)
        {

            val ts15= ctx.resources.getDimension(R.dimen.ts15)
            val ts25= ctx.resources.getDimension(R.dimen.ts25)
            val ts18= ctx.resources.getDimension(R.dimen.ts18)
            val ts10= ctx.resources.getDimension(R.dimen.ts10)

            val sizeTxtNewsTitulo=  ConstantHelper.calcularSize(idTamano,ts18)
            val sizeTxtNewsFecha=  ConstantHelper.calcularSize(idTamano,ts10)
            val sizeIconCompartir=  ConstantHelper.calcularSize(idTamano,ts25)
            val sizeTxtAutor=  ConstantHelper.calcularSize(idTamano,ts15)
            val sizeNomBlog=  ConstantHelper.calcularSize(idTamano,ts10)

            newsTitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtNewsTitulo)
            newsFecha.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtNewsFecha)
            iconCompartir.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeIconCompartir)
            txtAutor.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTxtAutor)
            txtNomBlog.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeNomBlog)

        }
    }

    /**
     * Holds only a container. The AdView itself comes from the list and is moved into it at bind
     * time.
     */
    class AdMobViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adViewContent: RelativeLayout = itemView.findViewById(R.id.contentAdMod)
    }

    /**
     * These values only need to be distinct. Which one a row gets depends on the order of checks
     * in getItemViewType, not on the numbers themselves.
     */
    companion object {
        private const val TYPE_NEW = 0
        private const val TYPE_FIRST_NEW = 2
        private const val TYPE_NEW_WIDTH = 4
        private const val TYPE_ADMOB = 3
        private const val TYPE_POST = 5
        private const val TYPE_NEW_DESTACADA = 6
    }
}
