package com.velvenex.tribuna.modules.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.Secciones

/**
 * This has the same shape as AdapterSeccionMenu but has no click handling. Its rows use the
 * item_discreter layout.
 */
class AdapterSecciones(private val ctx: Context, private var listSecciones: MutableList<Secciones>) : RecyclerView.Adapter<AdapterSecciones.MenuHolder>() {

    //Método para agregar los nuevos datos a la lista
    fun setList(listSecciones: List<Secciones>) {
        // Copied before clear(), so the caller may pass the list object already held here.
        val nuevas = listSecciones.toList()
        this.listSecciones.clear()
        this.listSecciones.addAll(nuevas)
        notifyDataSetChanged()

    }

    // Viewholder se encarga de actualizar la información de la UI cada fila del RecycleView
    override fun onBindViewHolder(holder: MenuHolder, position: Int) {
        //Obtengo el valr del ogj de la posición
        val secciones = listSecciones[position]
        // Recycled holders keep their old text size, so the selected size is applied again on
        // every bind.
        holder.cambiarTamano(ctx, ConstantHelper.tamanoSelect)
        //Seteo los textos a los componentes
        holder.txtSeccion.text = secciones.name
    }

    // Este método necesita devolver un objeto MenuHolder con la vista creada y refernciasd
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuHolder {
        //Cargamos el layout item_discreter es el componente que le corresponde a cada celda del RecycleView
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_discreter, parent, false)
        return MenuHolder(view)
    }

    //Obtenemos el tamaño de la lista
    override fun getItemCount(): Int {
        return listSecciones.size
    }

    // Esta clase representa la información en cada fila del RecycleView, obtiene los valores de los componentes.
    class MenuHolder(view: View) : RecyclerView.ViewHolder(view) {
        //Creamos los componentes de la vista
        val txtSeccion: TextView

        /**
         * En este método se van a obtener los dimens para darle el tamaño deseado
         *
         * @param ctx      Necesario para poder obtener los dimen.
         * @param idTamano Tamaño de texto seleccionado.
         */
        fun cambiarTamano(ctx: Context, idTamano: Int) {
            // The dimension is in pixels, so it is passed as COMPLEX_UNIT_PX to stop the text
            // being scaled a second time.
            val tsSeccion = ctx.resources.getDimension(R.dimen.ts15)
            txtSeccion.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tsSeccion))
        }

        //Método constructor
        init {
            //Obtenemos las vistas
            txtSeccion = view.findViewById(R.id.txtSeccion)
        }
    }

}
