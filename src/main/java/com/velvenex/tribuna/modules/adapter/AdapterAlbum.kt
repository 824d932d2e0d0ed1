package com.velvenex.tribuna.modules.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.velvenex.tribuna.GlideApp
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.interfaces.TribunaAlbumListener
import com.velvenex.tribuna.utils.VelvenexGeneralHelper

/**
 * The context must be a MainActivity, or the cast in init throws ClassCastException when the
 * adapter is built.
 */
class AdapterAlbum(private val ctx: Context, private var listImages: MutableList<String>, private val listener: TribunaAlbumListener) : RecyclerView.Adapter<AdapterAlbum.AlbumHolder> () {

    //Definimos las variables, tipos y componentes
    private val width: Int

    //Método constructor
    init {
        val activity = ctx as MainActivity
        // The screen width is read once here. Every cell reuses this value, so a later change in
        // width does not reach the cells.
        width = VelvenexGeneralHelper.getScreenWidth(activity)
    }

    //Método para agregar los nuevos datos a la lista
    fun setList(listImages: List<String>) {
        // If the caller passes the same list object this adapter holds, clear() empties it first
        // and the adapter ends up with no images.
        this.listImages.clear()
        this.listImages.addAll(listImages)
        // This rebinds every cell, which also resets each click listener to the new URL.
        notifyDataSetChanged()
    }

    // Viewholder se encarga de actualizar la información de la UI cada fila del RecycleView
    override fun onBindViewHolder(holder: AlbumHolder, position: Int) {
        //Obtengo el valr del ogj de la posición
        val imagen = listImages[position]
        //Seteamos el ancho de la imagen
        holder.contentImgAlbum.layoutParams.width = width
        //Cargamos la imagen en el componente
        GlideApp.with(ctx).load("https://www.diario-local.example$imagen").diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().into(holder.imgAlbum)
        //Click en la celda
        holder.contentImgAlbum.setOnClickListener { view: View? -> listener.onClickImgRecycler("https://www.diario-local.example$imagen") }
    }

    // Este método necesita devolver un objeto AlbumHolder con la vista creada y refernciasd
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumHolder {
        //Cargamos el layout item_album es el componente que le corresponde a cada celda del RecycleView
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_album, parent, false)
        return AlbumHolder(view)
    }

    //Obtenemos el tamaño de la lista
    override fun getItemCount(): Int {
        return listImages.size
    }

    // Esta clase representa la información en cada fila del RecycleView, obtiene los valores de los componentes.
    class AlbumHolder(view: View) : RecyclerView.ViewHolder(view) {
        //Creamos los componentes de la vista
        val imgAlbum: ImageView
        val contentImgAlbum: ConstraintLayout

        //Método constructor
        init {
            //Obtenemos las vistas
            imgAlbum = view.findViewById(R.id.imgAlbum)
            contentImgAlbum = view.findViewById(R.id.contentImgAlbum)
        }
    }

}
