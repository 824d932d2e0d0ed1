/*
 * Binds a list of Relacionada items to rows inflated from item_news_relacionada. Each row shows
 * the title and the formatted author at a size scaled from ConstantHelper.tamanoSelect, and loads
 * the item image with Glide. Tapping a row opens the news item through MainActivity, and the row's
 * icon opens a share chooser. setList replaces the contents of the list given to the constructor
 * in place and redraws every row.
 */
package com.velvenex.tribuna.modules.adapter

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.joanzapata.iconify.widget.IconTextView
import com.velvenex.tribuna.GlideApp
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.Relacionada

/**
 * The adapter keeps the caller's MutableList reference, not a copy, so setList and any outside
 * edits act on the same data. ctx must be a MainActivity, because the row tap casts it to one and
 * the cast throws otherwise.
 */
class RelacionadasAdapter(private val ctx: Context,private val relacionadaList: MutableList<Relacionada>) : RecyclerView.Adapter<RelacionadasAdapter.RelacionadasHolder>() {

    /**
     * Clears the backing list, refills it and notifies a full data change, so every visible row is
     * bound again.
     */
    fun setList(relacionadaList: List<Relacionada>) {
        this.relacionadaList.clear()
        this.relacionadaList.addAll(relacionadaList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RelacionadasHolder, position: Int) {
        val news = this.relacionadaList[position]

        // Size is applied on every bind because holders are recycled, so a reused holder picks up
        // the current ConstantHelper.tamanoSelect.
        holder.cambiarTamano(ctx, ConstantHelper.tamanoSelect)
        holder.tituloRelacionada.text = news.title

        // The item's image path is appended to a fixed host prefix. Glide caches both the source
        // and the transformed image on disk, crops the image to fill the view, and shows
        // ConstantHelper.imgTitulo if loading fails.
        GlideApp.with(this.ctx)
                .load("https://www.noticias-locales.example" + news.image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .error(ConstantHelper.imgTitulo)
                .into(holder.imgNoticia)

        holder.txtAutor.text = news.formattedAuthor()

        // Listeners are set again on each bind and replace those of the item the holder showed
        // before, so a tap always refers to this position's news.
        holder.contentNews.setOnClickListener {
            (ctx as MainActivity).cargarNoticiaRelacionada(news)
        }

        // Shares, as plain text, the string ConstantHelper.getUrlImagen returns for the slug. When
        // slug is null the extra is null, and the chooser still opens.
        holder.iconComRel.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, news.slug?.let { it ->
                ConstantHelper.getUrlImagen(
                    it
                )
            })
            ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.share_with)))
        }



    }


    class RelacionadasHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tituloRelacionada: TextView = view.findViewById(R.id.tituloRelacionada)
        val imgNoticia: ImageView = view.findViewById(R.id.imgRelacionada)
        val contentNews: ConstraintLayout = view.findViewById(R.id.contentRelacionada)
        val txtAutor: TextView = view.findViewById(R.id.txtAutor)
        val iconComRel: IconTextView = view.findViewById(R.id.iconComRel)

        /**
         * Reads the base dimensions ts18 and ts15 in pixels and passes each one with idTamano to
         * ConstantHelper.calcularSize. It applies the results in COMPLEX_UNIT_PX so they are not
         * scaled again as sp.
         */
        fun cambiarTamano(ctx: Context, idTamano: Int) {
            val titulo = ctx.resources.getDimension(R.dimen.ts18)
            val autor = ctx.resources.getDimension(R.dimen.ts15)

            tituloRelacionada.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(
                            idTamano,
                            titulo
                    )
            )
            txtAutor.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(
                            idTamano,
                            autor
                    )
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelacionadasHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. parent is still
        // passed so the layout params from the XML are kept.
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_news_relacionada, parent,
            false
        )

        return RelacionadasHolder(v)
    }

    override fun getItemCount(): Int {
        return relacionadaList.size
    }
}
