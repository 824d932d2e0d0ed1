package com.velvenex.tribuna.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.velvenex.tribuna.Aplicacion
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.pojos.Cabeceras
import com.velvenex.tribuna.helpers.pojos.tribuna.News
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.yarolegovich.lovelydialog.LovelyCustomDialog
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Estado compartido entre pantallas (cabecera, tamaño de texto, listas y cachés) y utilidades
 * comunes: fechas, HTML, diálogos y compartir.
 */
class ConstantHelper {

    companion object {
        // Host of the public news pages (placeholder): shared links and the corners' pages.
        private const val URL_WEB = "https://www.noticias.example/"
        private val ES = Locale("es", "ES")

        // Headers by id (1 to 14), which is also the order of the subscription mask: key and image.
        private val claves = listOf("salamanca" to R.drawable.salamanca_full,
                "avila" to R.drawable.avila_full, "valladolid" to R.drawable.valladolid_full,
                "palencia" to R.drawable.palencia_full, "segovia" to R.drawable.segovia_full,
                "leon" to R.drawable.leon_full, "burgos" to R.drawable.burgos_full,
                "soria" to R.drawable.soria_full, "zamora" to R.drawable.zamora_full,
                "netflix" to R.drawable.netflix_full, "hbo" to R.drawable.hbo_full,
                "prime_video" to R.drawable.prime_video_full, "disney" to R.drawable.disney_full,
                "catalogs" to R.drawable.catalogs_full)

        val cabeceras: List<Cabeceras> = claves.mapIndexed { i, c -> Cabeceras(i + 1, c.second) }
        val cabecerasOrden: List<Cabeceras> = cabeceras

        // The chosen header is the "cabecera" preference that SplashActivity and CabecerasActivity keep.
        var idCabecera: Int
            get() = preferencias()?.getInt("cabecera", 0) ?: 0
            set(value) {
                preferencias()?.edit()?.putInt("cabecera", value)?.apply()
            }

        // Text size level: 1 small, 2 normal, 3 large, 4 extra large.
        var tamanoSelect = 2

        var listaNews: MutableList<Any> = ArrayList()
        var listaPost: MutableList<Any> = ArrayList()
        var idNewsPosition = 0
        var idPostPosition = 0
        var postComment: Post? = null
        val mapPost = HashMap<String, Post>()
        private val mapNews = HashMap<String, News>()
        private var noticiaComment: News? = null
        // Ids of the comments already rated, up or down
        private val listLike = ArrayList<String>()

        // The current header's image is the fallback of the news images.
        val imgTitulo: Int
            get() = claves.getOrNull(idCabecera - 1)?.second ?: R.drawable.mini_tribuna

        // Today's weekday, as the blogs' days come: "Monday" ... "Sunday".
        val dayActual: String
            get() = SimpleDateFormat("EEEE", Locale.ENGLISH).format(Date())

        // Twitter name of the current header, without '@' (placeholder names).
        val hastags: String?
            get() = clave()?.let { "ejemplo_$it" }

        // Page shown instead of the news for the corners (ids 10 and up).
        val rinconUrl: String
            get() = URL_WEB + "rincones/" + clave()

        private fun clave() = claves.getOrNull(idCabecera - 1)?.first

        private fun preferencias() = Aplicacion.mInstance?.let {
            it.getSharedPreferences(it.packageName, Context.MODE_PRIVATE)
        }

        // Scales a size in px by the text size level.
        fun calcularSize(idTamano: Int, size: Float): Float = size * (0.7f + 0.15f * idTamano)

        fun fechaNoticias(date: Date): String = SimpleDateFormat("dd/MM/yyyy HH:mm", ES).format(date)

        fun getFechaBlogs(date: Date?): String? = date?.let { SimpleDateFormat("dd/MM/yyyy", ES).format(it) }

        fun stripHtml(html: String): String =
                HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()

        // A whole page for the web views, its font sized by the chosen text size.
        fun textoNewsFont(html: String): String =
                "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                        "<style>body{font-family:sans-serif;margin:0;font-size:" +
                        calcularSize(tamanoSelect, 16f) + "px}img,iframe{max-width:100%;height:auto}" +
                        "</style></head><body>" + html + "</body></html>"

        // Modal error whose button repeats the failed request.
        fun modalErrorLoad(ctx: Context?, retry: View.OnClickListener) {
            mostrarDialog(ctx, "Error", ctx?.getString(R.string.error_general) ?: "", R.color.colorPrimaryDark,
                    "Reintentar", retry)
        }

        fun mostrarDialogError(titulo: String, mensaje: String, ctx: Context?) {
            mostrarDialog(ctx, titulo, mensaje, R.color.colorPrimaryDark, "Aceptar", null)
        }

        fun mostrarDialogConfirmacion(titulo: String, mensaje: String, ctx: Context?) {
            mostrarDialog(ctx, titulo, mensaje, R.color.colorPrimary, "Aceptar", null)
        }

        // Built on item_contacto, as the camera chooser is: title, message and one button.
        private fun mostrarDialog(ctx: Context?, titulo: String, mensaje: String, color: Int,
                                  boton: String, accion: View.OnClickListener?) {
            if (ctx == null) return
            val view = LayoutInflater.from(ctx).inflate(R.layout.item_contacto, null, true)
            view.findViewById<TextView>(R.id.textContent).text = titulo
            view.findViewById<TextView>(R.id.textViewContacto).text = mensaje
            view.findViewById<Button>(R.id.btnContactoTribuna).text = boton
            view.findViewById<View>(R.id.btnAppMovil).visibility = View.GONE
            view.findViewById<View>(R.id.btnCancelarCon).visibility = View.GONE
            val dialog = LovelyCustomDialog(ctx)
            dialog.setView(view)
                    .setTopColorRes(color)
                    .setIcon(R.drawable.mini_tribuna)
                    .setListener(R.id.btnContactoTribuna) {
                        dialog.dismiss()
                        accion?.onClick(it)
                    }
                    .setCancelable(accion == null)
                    .show()
        }

        // Public web address of a news item, from its slug.
        fun getUrlImagen(slug: String): String = URL_WEB + slug

        fun shareTwitter(act: Activity, titulo: String, url: String, hashtags: String, via: String) {
            abrir(act, Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                    .appendQueryParameter("text", titulo).appendQueryParameter("url", url)
                    .appendQueryParameter("hashtags", hashtags).appendQueryParameter("via", via).build())
        }

        fun shareFacebook(act: Activity, titulo: String, url: String) {
            abrir(act, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url)))
        }

        fun shareWhatsapp(act: Activity, titulo: String, url: String, mensaje: String) {
            abrir(act, Uri.parse("https://wa.me/?text=" + Uri.encode("$mensaje $url")))
        }

        private fun abrir(act: Activity, uri: Uri) {
            act.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        // Relative to the news API's base URL: rates a comment up (1) or down (-1).
        fun getUrlLikeComment(idComment: String, positivo: Boolean): String =
                "apis/like_comment?id=" + idComment + "&like=" + (if (positivo) 1 else -1)

        fun isIdCommentInListLike(idComment: String): Boolean = listLike.contains(idComment)

        fun addCommetToListLike(idComment: String) {
            listLike.add(idComment)
        }

        fun getMapNews(id: String): News? = mapNews[id]

        fun setMapNews(news: News) {
            news.stringIdentifier()?.let { mapNews[it] = news }
        }

        fun removeMapaNews() = mapNews.clear()

        fun setMapPost(post: Post) {
            post.identifier?.let { mapPost[it] = post }
        }

        fun removeMapaPost() = mapPost.clear()

        fun setNewsComment(news: News?) {
            noticiaComment = news
        }

        fun getNewsComment(): News? = noticiaComment

        // Facebook page of the current header (placeholder names).
        fun facebookId(): String = "ejemplo." + clave()

        fun facebookUrl(): String = "https://www.facebook.com/" + facebookId()

        fun getUrlImgFacebook(id: String): String = "https://graph.facebook.com/$id/picture?type=large"

        fun getFacebookName(): String = facebookId()

        fun copyFile(src: InputStream, dst: File) {
            dst.parentFile?.mkdirs()
            src.use { input -> FileOutputStream(dst).use { input.copyTo(it) } }
        }
    }
}
