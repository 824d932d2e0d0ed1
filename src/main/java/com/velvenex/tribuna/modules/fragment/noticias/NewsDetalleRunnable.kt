/*
 * Fills the news detail screen from one News object when run. It stores the object on the fragment
 * and calls cargarWebsViews, whose Boolean result later decides how the related list is shown. It
 * then writes the share URL, header image, text fields, video badge, related news and up to two
 * photo galleries into the fragment's views. Every view is looked up again through requireView,
 * which throws if the fragment has no view, so run must execute while that view exists. Adapters
 * are kept on the fragment and refilled with setList on later runs instead of being rebuilt.
 */
package com.velvenex.tribuna.modules.fragment.noticias

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.joanzapata.iconify.widget.IconTextView
import com.velvenex.tribuna.GlideApp
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.News
import com.velvenex.tribuna.modules.adapter.AdapterAlbum
import com.velvenex.tribuna.modules.adapter.RelacionadasAdapter

internal class NewsDetalleRunnable(
    private val act: Activity,
    private val fragment: NewsFragment,
    private val noticia: News
) : Runnable {

    override fun run() {

        fragment.news = noticia
        // cargarWebsViews runs first, and its result hayRel later decides whether the first
        // related item is dropped from the related list.
        val hayRel = fragment.cargarWebsViews()

         fragment.news?.let {
            // The news URL is built from the last slug
            if(it.slugs !=null) {
                // urlNews is assigned only when slugs is non-null. Otherwise it keeps whatever
                // value it held before.
                fragment.urlNews = ConstantHelper.getUrlImagen(if (it.slugs != null) it.slugs?.get((it.slugs?.size ?: 1) - 1) ?: "" else "")
            }

            // The image path is relative and is joined to the site host. DiskCacheStrategy.ALL
            // keeps both the fetched and the transformed copy on disk. Tied to the fragment, so the
            // listener is not called once its view is gone.
            GlideApp.with(fragment)
                .load("https://www.noticias.example" + it.firstImageDetailUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .listener(object : RequestListener<Drawable> {
                     // On failure, the header image view is hidden so that no empty space is left.
                     override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                         fragment.requireView().findViewById<ImageView>(R.id.imgDetalleNew).visibility = View.GONE
                        // Returning false lets Glide go on with its normal failure handling for
                        // the target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide place the drawable into the ImageView as
                        // usual.
                        return false
                    }

                })
                .into(fragment.requireView().findViewById(R.id.imgDetalleNew))

            fragment.requireView().findViewById<TextView>(R.id.txtTituloNew).text = it.title
            // The author, section and date views keep their previous text whenever the matching
            // field is null.
            it.createdAt?.let { date ->
                fragment.requireView().findViewById<TextView>(R.id.txtFechaNew).text = ConstantHelper.fechaNoticias(date)
            }
            // Every \r\n or \n is removed, which joins the lines. For example, "a\r\nb\nc" becomes
            // "abc".
            it.getSummary().let {summary ->
                fragment.requireView().findViewById<TextView>(R.id.txtSumary).text = summary.replace("(\r\n|\n)".toRegex(),"").replace("(\r\n|\n)".toRegex(),"")
            }

            it.author?.let {author ->
                fragment.requireView().findViewById<TextView>(R.id.txtAutorNew).text = author
            }
            it.seccion?.let {seccion ->
                fragment.requireView().findViewById<TextView>(R.id.txtSeccion).text = seccion
            }

            // The play badge is shown only when both the video identifier and the video type are
            // non-null and non-empty.
            if(it.firstVideoIdentifier != null && it.firstVideoIdentifier != "" &&
                it.firstVideoType != null && it.firstVideoType != ""
            ){
                fragment.requireView().findViewById<ImageView>(R.id.imgPlayVideo).visibility = View.VISIBLE

                // Type "1" selects the YouTube icon and type "2" selects the Vimeo icon. Any other
                // type leaves the badge visible with whatever image it already held.
                if (it.firstVideoType.equals("1",true)) {
                    GlideApp.with(act)
                        .load(R.drawable.youtube_play).centerInside()
                        .into(fragment.requireView().findViewById(R.id.imgPlayVideo))
                }else if (it.firstVideoType.equals("2",true)) {
                    GlideApp.with(act)
                        .load(R.drawable.vimeo_play).centerInside()
                        .into(fragment.requireView().findViewById(R.id.imgPlayVideo))
                }

            }else{
                fragment.requireView().findViewById<ImageView>(R.id.imgPlayVideo).visibility = View.GONE
            }

            if (!it.relacionadas.isNullOrEmpty()) {
                // The first related item fills the mid-article card. Both its share button and its
                // card click act on this item.
                val relacionada = it.relacionadas[0]

                fragment.requireView().findViewById<TextView>(R.id.txtAutorRelMedio).text = relacionada.author
                fragment.requireView().findViewById<TextView>(R.id.txtTituRelMedio).text = relacionada.title

                GlideApp.with(act)
                    .load("https://www.noticias.example" + relacionada.image)
                    .centerCrop()
                    .into(fragment.requireView().findViewById(R.id.imgRelacMedio))

                fragment.requireView().findViewById<IconTextView>(R.id.iconComRelMedio).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The shared text is the URL built from the related item's slug. It is
                        // null when the slug is null.
                        val sendIntent: Intent = Intent(Intent.ACTION_SEND)

                        sendIntent.type = "text/plain"
                        sendIntent.putExtra(Intent.EXTRA_TEXT, relacionada.slug?.let { slug ->
                            ConstantHelper.getUrlImagen(
                                slug
                            )
                        })
                        act.startActivity(Intent.createChooser(sendIntent, "Compartir con"))
                    }
                })

                fragment.requireView().findViewById<ConstraintLayout>(R.id.contentRelacNew).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(p0: View?) {
                        (act as? MainActivity)?.cargarNoticiaRelacionada(relacionada)
                    }
                })

                // Items are appended, and this method never clears relacionadasList.
                fragment.relacionadasList.addAll(it.relacionadas)

                // When hayRel is true and the list has more than one item, the first item is
                // removed and the list is shown; for example, 3 items leave 2. When hayRel is
                // false, any non-empty list is shown whole. When hayRel is true with exactly one
                // item, the section is hidden.
                if(hayRel && fragment.relacionadasList.size > 1){
                    fragment.relacionadasList.removeAt(0)
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.contentRelacion).visibility = View.VISIBLE
                }else if(fragment.relacionadasList.size > 0 && !hayRel){
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.contentRelacion).visibility = View.VISIBLE
                }else{
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.contentRelacion).visibility = View.GONE
                }

                // An existing adapter receives the fragment's list through setList. A new adapter
                // gets a copy made by toMutableList, so later changes to relacionadasList do not
                // reach it.
                if(fragment.adapterRelacionada != null) {
                    fragment.adapterRelacionada!!.setList(fragment.relacionadasList)
                    fragment.requireView().findViewById<RecyclerView>(R.id.recyclerRelaci).adapter = fragment.adapterRelacionada
                }else{
                    fragment.adapterRelacionada = RelacionadasAdapter(act, fragment.relacionadasList.toMutableList())
                    fragment.requireView().findViewById<RecyclerView>(R.id.recyclerRelaci).adapter = fragment.adapterRelacionada
                }
            }else{
                // With no related items, both the mid-article card and the related list are
                // hidden.
                fragment.requireView().findViewById<ConstraintLayout>(R.id.contentRelacNew).visibility = View.GONE
                fragment.requireView().findViewById<ConstraintLayout>(R.id.contentRelacion).visibility = View.GONE
            }

            // Both galleries are hidden first, so galleries left from an earlier article disappear
            // when this one has fewer albums.
            fragment.requireView().findViewById<ConstraintLayout>(R.id.contentGaleria).visibility = View.GONE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.contentGaleria2).visibility = View.GONE

            // The first album fills gallery 1, reusing adapterAlbum when it exists and otherwise
            // creating it over a copy of the images.
            if(!it.albumList.isNullOrEmpty()){
                fragment.requireView().findViewById<ConstraintLayout>(R.id.contentGaleria).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.txtTituGaleria).text = it.albumList[0].title
                if(fragment.adapterAlbum != null) {
                    fragment.adapterAlbum!!.setList(it.albumList[0].images)
                }else{
                    fragment.adapterAlbum = AdapterAlbum(act, it.albumList[0].images.toMutableList(), fragment)
                }
                fragment.requireView().findViewById<RecyclerView>(R.id.recyclerGaleria1).adapter = fragment.adapterAlbum
            }
            // The second album fills gallery 2. Any albums after the second are not shown.
            if(it.albumList.size > 1) {
                fragment.requireView().findViewById<ConstraintLayout>(R.id.contentGaleria2).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.txtTituGaleria2).text = it.albumList[1].title
                if(fragment.adapterAlbum2 != null) {
                    fragment.adapterAlbum2!!.setList(it.albumList[1].images)
                }else{
                    fragment.adapterAlbum2 = AdapterAlbum(act, it.albumList[1].images.toMutableList(), fragment)
                }
                fragment.requireView().findViewById<RecyclerView>(R.id.recyclerGaleria2).adapter = fragment.adapterAlbum2
            }
        }
    }
}
