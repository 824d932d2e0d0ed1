/*
 * Shows a feed of blog posts mixed with ready-made ad views in a RecyclerView, using a compact
 * post row, a larger featured card or an ad slot for each item. getItemViewType picks the kind for
 * each position, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills it from the shared postList. setList, addList and clear change that list and then redraw
 * every row. Post rows show an estimated reading time, the read state, Glide-loaded images, a
 * share chooser and an open action. The open action stores the tapped position in ConstantHelper
 * and asks the hosting MainActivity to load another fragment.
 */
package com.velvenex.tribuna.modules.adapter

import android.content.Context
import android.content.Intent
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
import com.google.android.gms.ads.AdView
import com.joanzapata.iconify.widget.IconTextView
import com.velvenex.tribuna.GlideApp
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.listener.ListenerCancelLoadMore

import java.util.Locale

/**
 * postList holds Post objects and AdView objects side by side, and each element's runtime type
 * decides how it is drawn. widthDisplay and recyclerHeight are pixel sizes used only by the
 * featured card.
 */
class BlogsAdapter(
    private val ctx: Context,
    private var postList: MutableList<Any>,
    private val widthDisplay: Int,
    private val recyclerHeight: Int,
    private val listener: ListenerCancelLoadMore
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This pixel height and widthDisplay are passed together to Glide's override, so featured
     * images are decoded at that fixed size.
     */
    private val maxHeight: Int =
        ctx.resources.getDimension(R.dimen.height_first_news).toInt()

    /**
     * These view-type codes are produced by getItemViewType and read back by onCreateViewHolder.
     */
    companion object {
        private const val TYPE_POST = 1
        private const val TYPE_FIRST_POST = 2
        private const val TYPE_ADMOB = 3
    }

    /**
     * Replaces the contents of the existing mutable list in place rather than swapping the
     * reference, then redraws all rows.
     */
    fun setList(postList: List<Any>) {
        this.postList.clear()
        this.postList.addAll(postList)
        notifyDataSetChanged()
    }

    /**
     * Appends items after the current ones, for example the next page of a load-more request, and
     * redraws every row, not only the new ones.
     */
    fun addList(postList: List<Any>) {
        this.postList.addAll(postList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_POST -> {
                val postView = inflater.inflate(R.layout.item_blog_width, parent, false)
                PostViewHolder(postView)
            }
            TYPE_FIRST_POST -> {
                val view = inflater.inflate(R.layout.item_first_blogs, parent, false)
                PostFirstViewHolder(view)
            }
            else -> {
                val view: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.notice_admob_view,
                        parent, false)
                AdMobViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PostViewHolder) {
            holder.cambiarTamano(this.ctx, ConstantHelper.tamanoSelect)
            // The cast holds because getItemViewType only gives a post view type when the element
            // is not an AdView.
            val post = postList[position] as Post
            // Reading time is the word count divided by 250, shown in seconds with a
            // double-apostrophe suffix: 500 words gives 2, then 120''.
            val time = post.words / 250
            holder.newsTime.text =
                String.format(Locale.getDefault(), "%d''", (time * 60).toInt())
            holder.iconLeido.setTextColor(
                ThemeUtils.getColorById(
                    this.ctx,
                    R.color.colorPrimaryDark
                )
            )
            // Read state is looked up in the app's private SharedPreferences, named after the
            // package, so it persists between launches.
            if (RESTHelper.getInstance().isPostRead(ctx.getSharedPreferences(
                ctx.packageName, Context.MODE_PRIVATE), post)) {
                //modificar imagen icono leido
                holder.iconLeido.text = ctx.resources.getString(R.string.icon_leido)
            } else {
                //modificar imagen icono leido
                holder.iconLeido.text = ctx.resources.getString(R.string.icon_no_leido)
            }
            holder.cardViewBlog.visibility = View.VISIBLE
            // Image paths from the post are relative and get the site host prepended. If loading
            // fails, the blog placeholder drawable is shown.
            GlideApp.with(this.ctx)
                .load("https://www.periodico.example" + post.firstImageDetailUrl)
                .error(R.drawable.blog_default)
                .into(holder.newsImage)
            // A missing avatar adds an empty path, so only the host is requested. circleCrop shows
            // the avatar as a round image.
            GlideApp.with(this.ctx)
                .load("https://www.periodico.example" + (post.blog?.userAvatar ?: ""))
                .circleCrop()
                .into(holder.imgAutor)
            holder.txtNomBlog.text = post.blog?.name

            holder.txtAutor.text = post.blog?.formattedAuthor()
            holder.newsTitulo.text = String.format(ctx.getString(R.string.post_title), post.title ?: "")
            holder.newsFecha.text = if (post.publishAt != null)
                ConstantHelper.getFechaBlogs(post.publishAt)
            else
                null

            // The listener captures the position passed in at bind time. Load-more is stopped and
            // two pending REST calls are cancelled before the fragment switch. The cast means ctx
            // must be a MainActivity.
            holder.newsConten.setOnClickListener {
                listener.cancelLoadMore()
                ConstantHelper.idPostPosition = position
                RESTHelper.getInstance().cancelCall(2)
                RESTHelper.getInstance().cancelCall(3)
                (this.ctx as MainActivity).loadFragment(8)
            }
            holder.iconComDet.setOnClickListener {
                // Shares the post's shareUrl as plain text through the system chooser.
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, post.shareUrl)
                sendIntent.type = "text/plain"
                this.ctx.startActivity(Intent.createChooser(sendIntent, "Compartir con"))
            }
            // Comment count widgets are always hidden for blog posts in both layouts.
            holder.txtNumComment.visibility = View.GONE
            holder.imgComment.visibility = View.GONE

        } else if (holder is PostFirstViewHolder) {
            holder.cambiarTamano(this.ctx, ConstantHelper.tamanoSelect)
            val post = postList[position] as Post
            val time = post.words / 250
            holder.newsTime.text = String.format(Locale.getDefault(), "%d''", (time * 60).toInt())
            holder.iconLeido.setTextColor(
                    ThemeUtils.getColorById(
                            this.ctx,
                            R.color.colorPrimaryDark
                    )
            )
            if (RESTHelper.getInstance().isPostRead(ctx.getSharedPreferences(
                    ctx.packageName, Context.MODE_PRIVATE), post)) {
                //modificar imagen icono leido
                holder.iconLeido.text = ctx.resources.getString(R.string.icon_leido)
            } else {
                //modificar imagen icono leido
                holder.iconLeido.text = ctx.resources.getString(R.string.icon_no_leido)
            }
            // The first row of the list gets a taller card than later featured cards. With
            // recyclerHeight 800, position 0 is 600 px high and positions 4, 8 and so on are 400
            // px.
            if (position == 0) {
                holder.newsConten.layoutParams.height = recyclerHeight * 3 / 4
            } else {
                holder.newsConten.layoutParams.height = recyclerHeight * 2 / 4
            }
            // Unlike the compact row, a failed load here falls back to ConstantHelper.imgTitulo.
            GlideApp.with(this.ctx)
                    .load("https://www.periodico.example" + post.firstImageDetailUrl)
                    .error(ConstantHelper.imgTitulo)
                    .override(widthDisplay, maxHeight)
                    .into(holder.newsImage)

            holder.newsFecha.text = if (post.publishAt != null)
                ConstantHelper.getFechaBlogs(post.publishAt)
            else
                null

            holder.newsTitulo.text = String.format(ctx.getString(R.string.post_title), post.title?: "")
            holder.txtNomBlog.text = post.blog?.name?: ""
            holder.txtAutor.text = post.blog?.formattedAuthor()?: null
            // Unlike the compact row, tapping a featured card also marks the post as read before
            // opening it.
            holder.newsConten.setOnClickListener {
                listener.cancelLoadMore()
                RESTHelper.getInstance().addPostToRead(ctx.getSharedPreferences(
                    ctx.packageName, Context.MODE_PRIVATE), post)
                ConstantHelper.idPostPosition = position
                RESTHelper.getInstance().cancelCall(2)
                RESTHelper.getInstance().cancelCall(3)
                (this.ctx as MainActivity).loadFragment(8)
            }

            holder.iconComDet.setOnClickListener {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, post.shareUrl)
                sendIntent.type = "text/plain"
                this.ctx.startActivity(Intent.createChooser(sendIntent, "Compartir con"))
            }
            holder.txtNumComment.visibility = View.GONE
            holder.imgComment.visibility = View.GONE

        } else if (holder is AdMobViewHolder) {
            // An AdView can have only one parent. It is detached from any earlier container, for
            // example a recycled holder, before being added here, because adding a view that still
            // has a parent throws.
            val mAdView = postList[position] as AdView
            if (mAdView.parent != null) {
                (mAdView.parent as ViewGroup).removeView(mAdView)
            }
            // Clears whatever ad was shown in this recycled holder before adding the new one.
            holder.adViewContent.removeAllViews()
            holder.adViewContent.addView(mAdView)
        }
    }

    override fun getItemCount(): Int {
        return postList.size
    }

    /**
     * An AdView element always wins. Otherwise every fourth position (0, 4, 8 and so on) uses the
     * featured layout. Ads count toward this position, so an ad at index 4 means no featured card
     * there.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            postList[position] is AdView -> TYPE_ADMOB
            (position % 4) == 0 -> TYPE_FIRST_POST
            else -> TYPE_POST
        }
    }

    /**
     * Holder for the compact post row. It caches view lookups so binding does not search the
     * layout again.
     */
    class PostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val newsTitulo: TextView = view.findViewById(R.id.newsTituloP)
        val txtAutor: TextView = view.findViewById(R.id.txtAutorP)
        val newsImage: ImageView = view.findViewById(R.id.newsImageP)
        val imgAutor: ImageView = view.findViewById(R.id.imgAutorP)
        val newsConten: ConstraintLayout = view.findViewById(R.id.newsRelativeP)
        val newsFecha: TextView = view.findViewById(R.id.textFechaNewsP)
        private val iconCompartir: IconTextView = view.findViewById(R.id.iconCompartirP)
        val iconLeido: IconTextView = view.findViewById(R.id.iconLeidoP)
        val txtNomBlog: TextView = view.findViewById(R.id.txtNomBlogP)
        val cardViewBlog: CardView = view.findViewById(R.id.cardViewBlogP)
        val iconComDet: ConstraintLayout = view.findViewById(R.id.iconComDetP)
        val txtNumComment: TextView = view.findViewById(R.id.txtNumCommentP)
        val imgComment: ConstraintLayout = view.findViewById(R.id.imgCommentP)
        val newsTime: TextView = view.findViewById(R.id.textTimeNewsP)


        /**
         * Applies the user's chosen text size. Each base dimension is read in pixels and scaled by
         * ConstantHelper.calcularSize for idTamano, which is why the unit is COMPLEX_UNIT_PX.
         */
        fun cambiarTamano(ctx: Context, idTamano: Int) {
            val ts10Px = ctx.resources.getDimension(R.dimen.ts10)
            val ts15Px = ctx.resources.getDimension(R.dimen.ts15)
            val ts18Px = ctx.resources.getDimension(R.dimen.ts18)
            val ts25Px = ctx.resources.getDimension(R.dimen.ts25)
            newsTitulo.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ConstantHelper.calcularSize(idTamano, ts18Px)
            )
            newsFecha.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ConstantHelper.calcularSize(idTamano, ts10Px)
            )
            iconCompartir.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ConstantHelper.calcularSize(idTamano, ts25Px)
            )
            txtAutor.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ConstantHelper.calcularSize(idTamano, ts15Px)
            )
            txtNomBlog.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ConstantHelper.calcularSize(idTamano, ts10Px)
            )
        }
    }

    /**
     * Holder for the featured card. Its fields mirror PostViewHolder but point at the featured
     * layout's ids.
     */
    class PostFirstViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val newsFecha: TextView = view.findViewById(R.id.newsFirstFecha)
        val newsTitulo: TextView = view.findViewById(R.id.newsFirstTitulo)
        val newsConten: ConstraintLayout = view.findViewById(R.id.newsFirstRelative)
        val newsImage: ImageView = view.findViewById(R.id.newsFirstImage)
        private val iconCompartir: IconTextView = view.findViewById(R.id.iconCompartir)
        val iconLeido: IconTextView = view.findViewById(R.id.iconLeido)
        val txtAutor: TextView = view.findViewById(R.id.newsFirstAutor)
        val txtNomBlog: TextView = view.findViewById(R.id.txtNomBlog)
        val iconComDet: ConstraintLayout = view.findViewById(R.id.iconComFirs)
        val txtNumComment: TextView = view.findViewById(R.id.txtNumComment)
        val imgComment: ConstraintLayout = view.findViewById(R.id.imgComment)
        val newsTime: TextView = view.findViewById(R.id.newsFirstTime)


        /**
         * Same scaling as the compact row, except the title starts from ts25 instead of ts18.
         */
        fun cambiarTamano(ctx: Context, idTamano: Int) {
            val ts10Px = ctx.resources.getDimension(R.dimen.ts10)
            val ts15Px = ctx.resources.getDimension(R.dimen.ts15)
            val ts25Px = ctx.resources.getDimension(R.dimen.ts25)
            newsTitulo.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ConstantHelper.calcularSize(idTamano, ts25Px)
            )
            newsFecha.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ConstantHelper.calcularSize(idTamano, ts10Px)
            )
            iconCompartir.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ConstantHelper.calcularSize(idTamano, ts25Px)
            )
            txtAutor.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ConstantHelper.calcularSize(idTamano, ts15Px)
            )
            txtNomBlog.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ConstantHelper.calcularSize(idTamano, ts10Px)
            )
        }

    }

    /**
     * Holder for the ad slot. The AdView itself is added to adViewContent at bind time.
     */
    class AdMobViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adViewContent: RelativeLayout = view.findViewById(R.id.contentAdMod)
    }

    /**
     * Empties the list and redraws, leaving an empty feed.
     */
    fun clear() {
        postList.clear()
        notifyDataSetChanged()
    }

    /**
     * Item ids equal the adapter position, so an item's id changes whenever items before it are
     * added or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
