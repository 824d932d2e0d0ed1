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
import com.velvenex.tribuna.helpers.interfaces.OnClickSecMenu
import com.velvenex.tribuna.helpers.pojos.tribuna.Secciones

/**
 * The listener receives only a row index, so the caller must resolve it against the same list it
 * passed to setList.
 */
class AdapterSeccionMenu(private val ctx: Context, private var listSecciones: MutableList<Secciones>, private val listener: OnClickSecMenu) : RecyclerView.Adapter<AdapterSeccionMenu.MenuHolder>() {

    //Método para agregar los nuevos datos a la lista
    fun setList(listSecciones: List<Secciones>) {
        // Passing the adapter's own list object here empties it, because clear() runs before
        // addAll.
        this.listSecciones.clear()
        this.listSecciones.addAll(listSecciones)
        notifyDataSetChanged()

    }

    // Viewholder se encarga de actualizar la información de la UI cada fila del RecycleView
    override fun onBindViewHolder(holder: MenuHolder, position: Int) {
        //Obtengo el valr del ogj de la posición
        val secciones = listSecciones[position]
        //cambio el tamaño
        holder.cambiarTamano(ctx, ConstantHelper.tamanoSelect)
        //Seteo los textos a los componentes
        holder.txtSeccion.text = secciones.name?.toUpperCase() ?: ""
        // The index is captured at bind time. setList rebinds every row, so after each setList it
        // matches the current list.
        holder.content.setOnClickListener { listener.onClickSeccion(position) }
    }

    // Este método necesita devolver un objeto MenuHolder con la vista creada y refernciasd
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuHolder {
        //Cargamos el layout item_seccion es el componente que le corresponde a cada celda del RecycleView
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_seccion, parent, false)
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
        val content: ConstraintLayout

        /**
         * En este método se van a obtener los dimens para darle el tamaño deseado
         *
         * @param ctx      Necesario para poder obtener los dimen.
         * @param idTamano Tamaño de texto seleccionado.
         */
        fun cambiarTamano(ctx: Context, idTamano: Int) {
            // texto_menu comes back in pixels, hence COMPLEX_UNIT_PX below.
            val tsSeccion = ctx.resources.getDimension(R.dimen.texto_menu)
            txtSeccion.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tsSeccion))
        }

        //Método constructor
        init {
            //Obtenemos las vistas
            txtSeccion = view.findViewById(R.id.txtSeccion)
            content = view.findViewById(R.id.contentSeccion)
        }
    }

}
