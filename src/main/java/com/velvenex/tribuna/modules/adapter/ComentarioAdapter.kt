/*
 * Lists comments with author, date, text and like and dislike counts, scaling every text view by
 * the size held in ConstantHelper.tamanoSelect. Tapping the like or the dislike area sends a
 * rating request through RESTHelper, bumps the shown count, records the comment's id and shows a
 * confirmation. A comment whose id is already recorded shows an error dialog instead. Items
 * without an identifier ignore both taps.
 */
package com.velvenex.tribuna.modules.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.Comentario
import com.velvenex.tribuna.helpers.rest.RESTHelper
import kotlinx.android.synthetic.main.listitem_comentario_news.view.*

class ComentarioAdapter(private val ctx: Context,
                        private var comentarioList: MutableList<Comentario>) : RecyclerView.Adapter<ComentarioAdapter.ComentarioHolder>() {

    // Clears and refills the list passed to the constructor rather than replacing it, then redraws
    // every row.
    fun setList(comentarioList: List<Comentario>) {
        this.comentarioList.clear()
        this.comentarioList.addAll(comentarioList)
        notifyDataSetChanged()
    }


    class ComentarioHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtDescComment: TextView = view.txtDescComment
        val txtTituComment: TextView = view.txtTituComment
        val txtFechaComment: TextView = view.txtFechaComment
        val txtNumLike: TextView = view.txtNumLike
        val txtNumDislike: TextView = view.txtNumDislike
        private val txtLike: TextView = view.txtLike
        private val txtDislike: TextView = view.txtDislike
        val contentLike: ConstraintLayout = view.contentLike
        val contentDislike: ConstraintLayout = view.contentDislike


        /**
         * Each size is read from a dimension resource in pixels, passed through
         * ConstantHelper.calcularSize with idTamano, and set as COMPLEX_UNIT_PX so the pixel value
         * is not scaled a second time. Description, counts and both labels share the ts15 base,
         * the date uses ts12 and the title ts20.
         */
        fun cambiarTamano(ctx: Context, idTamano: Int) {
            val textSizeDesc = ctx.resources.getDimension(R.dimen.ts15)
            val textSizeFecha = ctx.resources.getDimension(R.dimen.ts12)
            val textSizeTitle = ctx.resources.getDimension(R.dimen.ts20)

            txtFechaComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textSizeFecha))
            txtDescComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textSizeDesc))
            txtTituComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textSizeTitle))
            txtNumLike.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textSizeDesc))
            txtNumDislike.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textSizeDesc))
            txtLike.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textSizeDesc))
            txtDislike.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textSizeDesc))

        }


    }

    override fun onBindViewHolder(holder: ComentarioHolder, position: Int) {
        val comentario = comentarioList[position]

        // Sizing runs on every bind, so a recycled holder picks up the current tamanoSelect even
        // if it changed after the view was created.
        holder.cambiarTamano(ctx, ConstantHelper.tamanoSelect)
        holder.txtDescComment.text = comentario.text
        holder.txtTituComment.text = comentario.user
        // A null createdAt makes the let yield null, which leaves the date text empty.
        holder.txtFechaComment.text = comentario.createdAt?.let { ConstantHelper.fechaNoticias(it) }

        // Both counts are set on every bind, so a recycled holder shows this comment's; a missing
        // count shows 0.
        holder.txtNumDislike.text = String.format(ctx.getString(R.string.comment_rate), comentario.negativeRate ?: "0")

        holder.txtNumLike.text = String.format(ctx.getString(R.string.comment_rate), comentario.positiveRate ?: "0")

        holder.contentLike.setOnClickListener {
            // The like and dislike handlers check and record ids through the same
            // isIdCommentInListLike and addCommetToListLike calls, so an id recorded by one button
            // is refused by the other as well.
            comentario.identifier?.oIdentifier?.let { idComment ->
                if (!ConstantHelper.isIdCommentInListLike(idComment)) {
                    // True selects the positive rating URL; the dislike handler passes false for
                    // the same id.
                    val urlLikeComment = ConstantHelper.getUrlLikeComment(idComment, true)
                    RESTHelper.instance.setLikeComment(urlLikeComment)

                    // A stored "4" shows 5, and the comentario keeps 5, so a later rebind shows it
                    // too.
                    val currentRate = (comentario.positiveRate ?: "0").toInt()
                    val newRate = currentRate + 1
                    comentario.positiveRate = newRate.toString()
                    holder.txtNumLike.text = String.format(ctx.getString(R.string.comment_rate), newRate)

                    ConstantHelper.addCommetToListLike(idComment)
                    ConstantHelper.mostrarDialogConfirmacion("", "Comentario valorado positivamente.", ctx)
                } else {
                    ConstantHelper.mostrarDialogError("Ups..", "El comentario ya ha sido valorado.", ctx)
                }
            }
        }

        holder.contentDislike.setOnClickListener {
            comentario.identifier?.oIdentifier?.let { idComment ->
                if (!ConstantHelper.isIdCommentInListLike(idComment)) {
                    val urlLikeComment = ConstantHelper.getUrlLikeComment(idComment, false)
                    RESTHelper.instance.setLikeComment(urlLikeComment)

                    // The shown and kept value is the stored negative count plus one: a stored "3"
                    // shows 4.
                    val currentRate = (comentario.negativeRate ?: "0").toInt()
                    val newRate = currentRate + 1
                    comentario.negativeRate = newRate.toString()
                    // Here comment_rate is formatted with an Int, while the bind path passes the
                    // stored String, so the format string has to accept both.
                    holder.txtNumDislike.text = String.format(ctx.getString(R.string.comment_rate), newRate)

                    ConstantHelper.addCommetToListLike(idComment)
                    ConstantHelper.mostrarDialogConfirmacion("", "Comentario valorado negativamente.", ctx)
                } else {
                    ConstantHelper.mostrarDialogError("Ups..", "El comentario ya ha sido valorado.", ctx)
                }
            }
        }
    }

    // Inflated with attachToRoot false because the RecyclerView attaches the item view itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComentarioHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_comentario_news, parent, false)
        return ComentarioHolder(view)
    }

    override fun getItemCount(): Int {
        return comentarioList.size
    }
}
