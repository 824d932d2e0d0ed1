/*
 * Shows header images in a RecyclerView, each forced to the height and width passed in and loaded
 * with Glide, falling back to the launcher icon on error. The adapter works directly on the list
 * it was given. Taps call selectionLitener with the item's id only when isPortada is true.
 */
package com.velvenex.tribuna.modules.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.tribuna.GlideApp
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.pojos.Cabeceras
import kotlinx.android.synthetic.main.item_cabecera_card.view.*

class CabeceraAdapter(private val ctx: Context,
                      private var cabecerasList: MutableList<Cabeceras>,
                      private val height: Int,
                      private val width: Int,
                      private val isPortada: Boolean,
                      private val selectionLitener: (Int) -> Unit): RecyclerView.Adapter<CabeceraAdapter.CabeceraViewHolder>() {

    // Because the constructor's list is kept rather than copied, the caller's own list object is
    // the one cleared and refilled here.
    fun setList(cabecerasList: List<Cabeceras>){
        this.cabecerasList.clear()
        this.cabecerasList.addAll(cabecerasList)
        notifyDataSetChanged()
    }

    class CabeceraViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val imgCabecera: ImageView = view.imageCabecereaCard
    }

    override fun onBindViewHolder(holder: CabeceraViewHolder, position: Int) {
        val cabecera = cabecerasList[position]

        holder.imgCabecera.layoutParams.height = height
        holder.imgCabecera.layoutParams.width = width

        GlideApp.with(ctx)
                .load(cabecera.image)
                .error(R.mipmap.ic_launcher)
                .into(holder.imgCabecera)

        // The listener is set again on every bind, so a recycled view reports the id of the item
        // now bound to it.
        holder.imgCabecera.setOnClickListener {
            if(isPortada)
                selectionLitener(cabecera.id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CabeceraViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cabecera_card, parent, false)
        return CabeceraViewHolder(view)
    }

    override fun getItemCount(): Int {
        return cabecerasList.size
    }
}
