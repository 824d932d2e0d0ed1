package com.velvenex.tribuna.modules.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.tribuna.GlideApp
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.Blog

/**
 * Rows are rebuilt from listBlogs on every bind. Only setList changes what is shown.
 */
class AdapterBlogers(private val ctx: Context, private var listBlogs: MutableList<Blog>) :
        RecyclerView.Adapter<AdapterBlogers.BlogHolder>() {

    //Método para agregar los nuevos datos a la lista
    fun setList(listBlogs: List<Blog>) {
        // If the caller passes the same list object this adapter holds, clear() empties it before
        // addAll and no blogs remain.
        this.listBlogs.clear()
        this.listBlogs.addAll(listBlogs)
        notifyDataSetChanged()

    }

    // Viewholder se encarga de actualizar la información de la UI cada fila del RecycleView
    override fun onBindViewHolder(holder: BlogHolder, position: Int) {
        //Obtengo el valr del ogj de la posición
        val blog = listBlogs[position]
        // The size is reapplied on every bind for two reasons. A recycled holder keeps the
        // previous row's size, and ConstantHelper.tamanoSelect may have changed since then.
        holder.cambiarTamano(ctx, ConstantHelper.tamanoSelect)
        holder.txtDiaSemana.text = blog.dayOfWeek
        holder.txtNomBloger.text = blog.userFullName
        // A null or empty avatar hides the image. Any other value is appended to the site host as
        // a path.
        if (blog.userAvatar != null && blog.userAvatar != "") {
            holder.imgBloger.visibility = View.VISIBLE
            GlideApp.with(ctx)
                    .load("https://www.diario-local.example${blog.userAvatar}")
                    .circleCrop()
                    .into(holder.imgBloger)
        } else {
            // This reset is needed because a recycled holder may come from a row that showed an
            // avatar.
            holder.imgBloger.visibility = View.GONE
        }
    }

    // Este método necesita devolver un objeto BlogHolder con la vista creada y refernciasd
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlogHolder {
        //Cargamos el layout item_discre_blog es el componente que le corresponde a cada celda del RecycleView
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_discre_blog, parent, false)
        return BlogHolder(view)
    }

    //Obtenemos el tamaño de la lista
    override fun getItemCount(): Int {
        return listBlogs.size
    }

    // Esta clase representa la información en cada fila del RecycleView, obtiene los valores de los componentes.
    class BlogHolder //Método constructor
    (view: View) : RecyclerView.ViewHolder(view) {
        //Creamos los componentes de la vista
        val txtNomBloger: TextView = view.findViewById(R.id.txtNomBloger)
        val txtDiaSemana: TextView = view.findViewById(R.id.txtDiaSemana)
        val imgBloger: ImageView = view.findViewById(R.id.imgBloger)

        /**
         * En este método se van a obtener los dimens para darle el tamaño deseado
         *
         * @param ctx      Necesario para poder obtener los dimen.
         * @param idTamano Tamaño de texto seleccionado.
         */
        fun cambiarTamano(ctx: Context, idTamano: Int) {
            // getDimension returns pixels already scaled for density, so the sizes are set with
            // COMPLEX_UNIT_PX to avoid scaling them twice.
            val ts15 = ctx.resources.getDimension(R.dimen.ts15)
            val ts12 = ctx.resources.getDimension(R.dimen.ts12)
            txtNomBloger.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, ts15))
            txtDiaSemana.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, ts12))
        }
    }

}
