/*
 * Routes the app's REST traffic through one lazily created singleton. The init block builds
 * Retrofit services for the news site, the AEMET weather API and the INE municipality API. Each
 * public method enqueues an asynchronous call and hands the result to a listener passed in by the
 * caller. List requests keep their last Call in a field so that a later request or cancelCall can
 * cancel it, while detail and comment requests sit in maps keyed by id so a pager can cancel
 * everything outside a window of neighbouring ids. Read news and read posts are stored as
 * comma-joined id strings in SharedPreferences.
 */
package com.velvenex.tribuna.helpers.rest

import android.content.Context
import android.content.SharedPreferences
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velvenex.tribuna.helpers.interfaces.AemetWeatherListener
import com.velvenex.tribuna.helpers.interfaces.IneMunicipiosListener
import com.velvenex.tribuna.helpers.interfaces.TribunaAddCommentListener
import com.velvenex.tribuna.helpers.interfaces.TribunaAddNoticeListener
import com.velvenex.tribuna.helpers.interfaces.TribunaAddUserListener
import com.velvenex.tribuna.helpers.interfaces.TribunaBlogsListener
import com.velvenex.tribuna.helpers.interfaces.TribunaDetalleNewsListener
import com.velvenex.tribuna.helpers.interfaces.TribunaDetallePostListener
import com.velvenex.tribuna.helpers.interfaces.TribunaPortadaListener
import com.velvenex.tribuna.helpers.interfaces.TribunaPostLastListener
import com.velvenex.tribuna.helpers.interfaces.TribunaRegisterUserListener
import com.velvenex.tribuna.helpers.interfaces.TribunaSeccionesListener
import com.velvenex.tribuna.helpers.interfaces.TribunaSubscriptionListener
import com.velvenex.tribuna.helpers.pojos.ine.Municipio
import com.velvenex.tribuna.helpers.pojos.tribuna.AddNoticiaUser
import com.velvenex.tribuna.helpers.pojos.tribuna.AddUser
import com.velvenex.tribuna.helpers.pojos.tribuna.Blog
import com.velvenex.tribuna.helpers.pojos.tribuna.Blogs
import com.velvenex.tribuna.helpers.pojos.tribuna.ComentarioResponse
import com.velvenex.tribuna.helpers.pojos.tribuna.CommentResponse
import com.velvenex.tribuna.helpers.pojos.tribuna.News
import com.velvenex.tribuna.helpers.pojos.tribuna.NewsPortada
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.helpers.pojos.tribuna.PostLast
import com.velvenex.tribuna.helpers.pojos.tribuna.PostResponse
import com.velvenex.tribuna.helpers.pojos.tribuna.RegisterFirebase
import com.velvenex.tribuna.helpers.pojos.tribuna.RegisterResponser
import com.velvenex.tribuna.helpers.pojos.tribuna.UserLogin
import com.velvenex.tribuna.helpers.rest.aemet.AemetEndPointInterface
import com.velvenex.tribuna.helpers.rest.ine.IneEndPointInterface
import com.velvenex.tribuna.helpers.rest.tribuna.TribunaEndPointInterface
import com.twitter.sdk.android.core.TwitterApiClient
import java.io.File
import java.lang.reflect.Type
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The constructor is private, so callers go through getInstance() or instance; the single object's
 * services are built in the init block at the end of the class.
 */
class RESTHelper private constructor() : TwitterApiClient() {
    /**
     * Holds the last front-page call so that getPortada, getNoticiasSeccion and cancelCall(0) can
     * cancel it; the field is replaced by the next request but never cleared.
     */
    private var portadaCall: Call<NewsPortada>? = null
    private var noticiasCall: Call<NewsPortada>? = null
    private var blogsCall: Call<List<Blogs>>? = null
    private var lastPostCall: Call<PostLast>? = null
    private var registerCall: Call<RegisterResponser>? = null
    /**
     * Read once at construction and declared above the init block, so it already holds a value
     * when init builds the Retrofit instances; Retrofit rejects a base URL without a trailing "/",
     * so an override must end with one.
     */
    val tribunaUrl: String = System.getProperty("tribuna.url", "https://www.tribunasalamanca.com/")!!

    /**
     * Searched case-insensitively by getCodigoMunicipio; while this list is empty, every
     * getWeather call ends in weatherKO("-").
     */
    var listMunicipios: List<Municipio> = mutableListOf()
    var listBlogs: List<Blog> = mutableListOf()
    var listLastPost: List<Post> = mutableListOf()

    /**
     * Pending news-detail calls keyed by news id; each callback removes its own entry, and
     * cancelDetailsCall cancels entries in bulk.
     */
    private val datailCalls = hashMapOf<String, Call<News>>()
    /**
     * Keyed by news id only, not by page, so a second page requested while the first is still
     * pending takes over the entry.
     */
    private val commentCalls = hashMapOf<String, Call<ComentarioResponse>>()
    /**
     * Pending post-detail calls keyed by post id, written by getPostDetalle and cancelled in bulk
     * by cancelDetailsPostCall.
     */
    private val datailPostCalls = hashMapOf<String, Call<PostResponse>>()

    /**
     * tipo selects the list call to cancel: 0 front page, 1 section news, 2 blogs, 3 latest posts;
     * any other value is only logged.
     */
    fun cancelCall(tipo: Int) {
        FirebaseCrashlytics.getInstance().log("CANCEL CALL " + tipo)
        when (tipo) {
            0 -> {
                portadaCall?.cancel()
            }
            1 -> {
                noticiasCall?.cancel()
            }
            2 -> {
                blogsCall?.cancel()
            }
            3 -> {
                lastPostCall?.cancel()
            }
        }
    }

    fun getPortada(listener: TribunaPortadaListener, idCabecera: Int, page: Int) {
        // Both list calls are cancelled first, so only one front-page or section load is in flight
        // and an older page cannot deliver after a newer one.
        noticiasCall?.cancel()
        portadaCall?.cancel()
        portadaCall = tribunaService.getPortada(idCabecera, page)
        portadaCall?.enqueue(PortadaCallback(listener))
    }

    fun getNoticiasSeccion(listener: TribunaPortadaListener, idCabecera: Int, idSeccion: String, page: Int) {
        noticiasCall?.cancel()
        portadaCall?.cancel()
        noticiasCall = tribunaService.getNoticiasSeccion(idCabecera, idSeccion, page)
        noticiasCall?.enqueue(NoticiasSeccionCallback(idSeccion, listener))
    }

    fun getSecciones(listener: TribunaSeccionesListener, idCabecera: Int) {
        // Not stored anywhere, so this request cannot be cancelled.
        tribunaService.getSecciones(idCabecera).enqueue(GetSeccionesCallback(listener))
    }

    fun getDetalleNoticia(listener: TribunaDetalleNewsListener, idCabecera: Int, idNews: String) {
        // Requesting the same id again replaces the map entry without cancelling the earlier call;
        // each callback removes the entry only while it still holds its own call.
        datailCalls[idNews] = tribunaService.getNoticiaDetalle(idCabecera, idNews)
        datailCalls[idNews]?.enqueue(object : Callback<News> {
            override fun onFailure(call: Call<News>, t: Throwable) {
                FirebaseCrashlytics.getInstance().log("getDetalleNoticia KO: " + t.localizedMessage)
                // A cancelled call is dropped silently here, while onResponse below reports a
                // cancelled call as detalleNewsKO("-").
                call?.let {
                    if (!it.isCanceled) {
                        listener.detalleNewsKO(t.localizedMessage)
                    }
                }
                if (datailCalls[idNews] === call) datailCalls.remove(idNews)
            }

            override fun onResponse(call: Call<News>, response: Response<News>) {
                // The entry is removed before the listener runs, so a listener that requests the
                // same id again stores a fresh call that this callback will not touch.
                if (datailCalls[idNews] === call) datailCalls.remove(idNews)
                call?.let {
                    if (!it.isCanceled) {
                        FirebaseCrashlytics.getInstance().log("getDetalleNoticia OK: " + idNews + " ")
                        // Picks the outcome in order: a parsed body goes to detalleNewsOK;
                        // otherwise the error body's text (for example from an HTTP 404) goes to
                        // detalleNewsKO; if there is neither, detalleNewsKO gets "".
                        response?.body()?.let {
                            listener.detalleNewsOK(it)
                        } ?: run {
                            response?.errorBody()?.let {
                                listener.detalleNewsKO(it.string())
                            } ?: run {
                                listener.detalleNewsKO("")
                            }
                        }
                    } else {
                        listener.detalleNewsKO("-")
                    }
                }
            }
        })
    }

    /**
     * Cancels every pending detail and comment request except those for the current, next and
     * previous ids. Entries are not removed here; each callback removes its own call's entry.
     */
    fun cancelDetailsCall(idNew: String, nextID: String, prevID: String) {
        // Example: while viewing "5" with neighbours "4" and "6", pending calls for "2", "4" and
        // "9" give cancels for "2" and "9", and "4" keeps loading.
        datailCalls?.keys?.forEach {
            if (it != idNew
                    && it != nextID
                    && it != prevID) {
                datailCalls?.get(it)?.cancel()
            }
        }
        // Comment calls use the same id window because getComentarios keys them by the same news
        // id.
        commentCalls?.keys?.forEach {
            if (it != idNew
                    && it != nextID
                    && it != prevID) {
                commentCalls?.get(it)?.cancel()
            }
        }
    }

    fun getComentarios(listener: TribunaDetalleNewsListener, idNews: String, page: Int) {
        commentCalls[idNews] = tribunaService.getComentNews(idNews, page)
        commentCalls[idNews]?.enqueue(object : Callback<ComentarioResponse> {
            override fun onFailure(call: Call<ComentarioResponse>, t: Throwable) {
                FirebaseCrashlytics.getInstance().log("getComentarios KO: " + t.localizedMessage)
                call?.let {
                    if (!it.isCanceled) {
                        listener.comentarioKO(t.localizedMessage)
                    }
                }
                // The identity check stops an older page's failure from removing the entry that a
                // newer page's call now holds.
                if (commentCalls[idNews] === call) commentCalls.remove(idNews)
            }

            override fun onResponse(call: Call<ComentarioResponse>, response: Response<ComentarioResponse>) {
                if (commentCalls[idNews] === call) commentCalls.remove(idNews)
                call?.let {
                    if (!it.isCanceled) {
                        FirebaseCrashlytics.getInstance().log("getComentarios OK: " + idNews + " page" + page)
                        // Unlike getDetalleNoticia, both "no body and no error body" and a
                        // cancelled call are reported as comentarioKO("-").
                        response?.body()?.let {
                            listener.comentarioOK(it)
                        } ?: run {
                            response?.errorBody()?.let {
                                listener.comentarioKO(it.string())
                            } ?: run {
                                listener.comentarioKO("-")
                            }
                        }
                    } else {
                        listener.comentarioKO("-")
                    }
                }
            }
        })
    }

    fun setAddComment(listener: TribunaAddCommentListener, comment: CommentResponse) {
        tribunaService.setCommentNews(comment).enqueue(SetAddCommentCallback(comment, listener))
    }

    fun getBlogs(listener: TribunaBlogsListener, idCabecera: Int) {
        // Stored so that cancelCall(2) can stop it; unlike getPortada, a new blogs request does
        // not cancel the previous one.
        blogsCall = tribunaService.getBlogsDays(idCabecera)
        blogsCall?.enqueue(BlogsCallback(listener))
    }

    fun getBlogDetalle(listener: TribunaBlogsListener, idCabecera: Int, idBlog: String, page: Int) {
        tribunaService.getBlogPost(idCabecera, idBlog, page).enqueue(BlogDetalleCallback(idBlog, listener))
    }

    fun setLikeComment(url: String) {
        tribunaService.setCommentLike(url).enqueue(SetLikeCommentCallback())
    }

    fun getPostDetalle(listener: TribunaDetallePostListener, idCabecera: Int, idPost: String) {
        // Uses the same per-id scheme as news details, but in a separate map, so
        // cancelDetailsPostCall never touches news-detail calls.
        datailPostCalls[idPost] = tribunaService.getDetallesPost(idCabecera, idPost)
        datailPostCalls[idPost]?.enqueue(PostDetalleCallback(idPost, listener))
    }

    fun cancelDetailsPostCall(idPost: String, nextID: String, prevID: String) {
        datailPostCalls?.keys?.forEach {
            if (it != idPost
                    && it != nextID
                    && it != prevID) {
                datailPostCalls?.get(it)?.cancel()
            }
        }
        // commentCalls is filled only by getComentarios; getCommentsPost enqueues without storing
        // its call, so this loop reaches only calls started by getComentarios.
        commentCalls?.keys?.forEach {
            if (it != idPost
                    && it != nextID
                    && it != prevID) {
                commentCalls?.get(it)?.cancel()
            }
        }
    }

    fun getPostLast(listener: TribunaPostLastListener, idCabecera: Int, page: Int) {
        // Stored for cancelCall(3); a new request does not cancel the previous one.
        lastPostCall = tribunaService.getLastPost(idCabecera, page)
        lastPostCall?.enqueue(PostLastCallback(listener))
    }

    fun getCommentsPost(listener: TribunaDetallePostListener, idPost: String, page: Int) {
        tribunaService.getCommentsPost(idPost, page).enqueue(CommentsPostCallback(idPost, listener))
    }

    fun setAddCommentPost(listener: TribunaAddCommentListener, comment: CommentResponse) {
        tribunaService.setCommentPost(comment).enqueue(SetAddCommentPostCallback(listener))
    }

    fun setUser(listener: TribunaAddUserListener, user: AddUser) {
        tribunaService.setRegistroUser(user).enqueue(SetUserCallback(listener))
    }

    fun getUserLogin(listener: TribunaAddUserListener, user: UserLogin) {
        tribunaService.getLoginUser(user).enqueue(GetUserLoginCallback(user, listener))
    }

    fun setNotica(listener: TribunaAddNoticeListener, notice: AddNoticiaUser, ctx: Context) {
        // Sends a user-submitted item as a multipart request; all seven parts are required, and if
        // any is missing nothing is sent and the listener gets addNoticeKO("").
        var filePart: MultipartBody.Part? = null
        var filenamePart: RequestBody? = null
        // The Uri's path is used as a file system path for the upload body, and the file part is
        // built only when the Uri has a path; the filename falls back to "archivo".
        notice.uri?.let {
            it.path?.let {
                filePart = prepareFilePart("file", File(it), notice.uri!!, ctx)
                val filename = notice.filename ?: "archivo"
                filenamePart = createPartFromString(filename)
            }
        }
        // Each text field becomes a form part only when it is set; a null field leaves its part
        // null and leads to the KO branch below.
        val titlePart = if (notice.title != null) createPartFromString(notice.title!!) else null
        val summaryPart = if (notice.summary != null) createPartFromString(notice.summary!!) else null
        val bodyPart = if (notice.body != null) createPartFromString(notice.body!!) else null
        val tokenPart = if (notice.token != null) createPartFromString(notice.token!!) else null
        val siteIdPart = if (notice.siteId != null) createPartFromString(notice.siteId!!) else null

        if (titlePart != null
                && summaryPart != null
                && bodyPart != null
                && tokenPart != null
                && siteIdPart != null
                && filePart != null
                && filenamePart != null) {
            // filePart and filenamePart are vars captured by the lambda above, so Kotlin cannot
            // smart-cast them after the null check and the !! is needed; this uses
            // tribunaSendNoticeService, the only service built with the configured OkHttpClient.
            tribunaSendNoticeService.setNotice(filePart!!, filenamePart!!, titlePart, summaryPart, bodyPart, tokenPart, siteIdPart).enqueue(SetNoticaCallback(listener))
        } else {
            listener.addNoticeKO("")
        }
    }

    /**
     * Uses MultipartBody.FORM, which is multipart/form-data, as the content type of each
     * plain-text part.
     */
    private fun createPartFromString(descriptionString: String): RequestBody {
        return RequestBody.create(
                MultipartBody.FORM, descriptionString)
    }

    /**
     * The content type is fixed as image/jpg whatever the file holds, and the form-data filename
     * is the File's own name, not the separate filename part; OkHttp reads the file's bytes when
     * the request body is written, not here.
     */
    private fun prepareFilePart(partName: String, file: File, uri: Uri?, ctx: Context): MultipartBody.Part {
        val requestFile = RequestBody.create(
                MediaType.parse("image/jpg"),
                file
        )
        return MultipartBody.Part.createFormData(partName, file.name, requestFile)
    }

    fun regiterUserForPush(listener: TribunaRegisterUserListener, user: RegisterFirebase) {
        // The previous registration is cancelled even if the new one is then skipped for missing
        // fields.
        registerCall?.cancel()
        // Requires tribunaToken, so and cabeceras; if any is null, nothing is sent and the
        // listener is never called, while firebaseToken is passed without a check.
        user?.tribunaToken?.let { token ->
            user?.so?.let { so ->
                user?.cabeceras?.let { cabeceras ->
                    val idDevice = "1"
                    registerCall = tribunaService.registerToken(token, user.firebaseToken, so, cabeceras, idDevice)
                    registerCall?.enqueue(RegisterUserForPushCallback(listener))
                }
            }
        }
    }

    fun subscribeToHeaders(listener: TribunaSubscriptionListener, tokenTribuna: String, cabeceras: String) {
        tribunaService.subscribeToHeaders(tokenTribuna, cabeceras, "1").enqueue(SubscribeToHeadersCallback(listener))
    }

    // Servicios AEMET
    fun getWeather(listener: AemetWeatherListener, latitud: Double, longitud: Double, apiKey: String, ctx: Context) {
        val geocoder = Geocoder(ctx, Locale.getDefault())
        val localidad: String
        try {
            // Asks for one result: a null list gives an empty locality, and an empty list makes
            // get(0) throw, which the catch turns into weatherKO("-").
            val address = geocoder.getFromLocation(latitud, longitud, 1)
            localidad = address?.get(0)?.locality ?: ""
        } catch (ex: Exception) {
            ex.printStackTrace()
            listener.weatherKO("-")
            return
        }
        // An empty or unknown locality finds no municipality and ends in weatherKO("-"); only a
        // matched municipality code reaches AEMET.
        val codigomunicipio = getCodigoMunicipio(localidad)
        codigomunicipio?.let {
            aemetService.getWeather(apiKey, it).enqueue(GetWeatherCallback(listener))
        } ?: run {
            listener.weatherKO("-")
        }
    }

    fun getWeatherMunicipio(listener: AemetWeatherListener, codigoMun: String) {
        aemetService.getDatosMunicipio(codigoMun).enqueue(GetWeatherMunicipioCallback(listener))
    }

    /**
     * Returns the codigo of the first municipality whose name equals nomMun ignoring case, so
     * "MADRID" matches "Madrid" but a name that differs in accents or articles does not; a null
     * name or no match gives null.
     */
    private fun getCodigoMunicipio(nomMun: String?): String? {
        nomMun?.let {
            val municipio = listMunicipios.find { e -> e.name.equals(it, true) }
            return municipio?.codigo
        }
        return null
    }

    // Service INE

    fun getMunicipios(listener: IneMunicipiosListener) {
        ineService.getMunicipios().enqueue(MunicipiosCallback(listener))
    }

    // Read news
    fun addNewsToRead(preferences: SharedPreferences, news: News) {
        // Appends ",id" on each call, so the string starts with a comma and keeps duplicates: two
        // calls for id 12 and one for 34 give ",12,12,34".
        var readNews = preferences.getString("readNews", "") ?: ""
        readNews += "," + news.identifier
        val editor = preferences.edit()
        editor.putString("readNews", readNews)
        editor.apply()
        editor.commit()
    }

    /**
     * Splitting ",12,34" gives "", "12" and "34", and matching is by whole element, so id 1 does
     * not count as read because of 12.
     */
    fun isNewRead(preferences: SharedPreferences, news: News): Boolean {
        // Reading with a null default tells a missing key apart from a stored empty string.
        if (preferences.getString("readNews", null) != null) {
            val readNews = preferences.getString("readNews", "")
            readNews?.let {
                // An identifier counts as read if it is one of the stored ids.
                return (it.split(",").contains(news.identifier.toString()))
            }
        }
        return false
    }

    // Read post
    fun addPostToRead(preferences: SharedPreferences, post: Post) {
        // Same format as the read-news string, kept under a separate "readPost" key.
        var readPosts = preferences.getString("readPost", "") ?: ""
        readPosts += "," + post.identifier
        val editor = preferences.edit()
        editor.putString("readPost", readPosts)
        editor.apply()
        editor.commit()
    }

    fun isPostRead(preferences: SharedPreferences, post: Post): Boolean {
        if (preferences.getString("readPost", null) != null) {
            val readPosts = preferences.getString("readPost", "")
            // Uses the same whole-element match as isNewRead.
            if (readPosts != null && readPosts.split(",").contains(post.identifier.toString())) {
                return true
            }
        }
        return false
    }

    /**
     * Initialising with a null KeyStore makes the factory use the platform's default trusted
     * certificates; returns null if the algorithm or key store is unavailable, and is used only by
     * the pre-API-22 branch of init.
     */
    private fun provideX509TrustManager(): X509TrustManager? {
        try {
            val tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(null as KeyStore?)
            // Take the first TrustManager of the TrustManagerFactory
            val trustManager = tmf.getTrustManagers()[0]
            return trustManager as X509TrustManager
        } catch (e: NoSuchAlgorithmException) {
            return null
        } catch (e: KeyStoreException) {
            return null
        }

    }

    /**
     * The only service built with the OkHttpClient from init; it is used only by setNotica.
     */
    private val tribunaSendNoticeService: TribunaEndPointInterface

    /**
     * Built without .client(), so Retrofit creates its own default OkHttpClient, without the
     * 30-second timeouts or the explicit TLS context.
     */
    private val tribunaService: TribunaEndPointInterface

    private val aemetService: AemetEndPointInterface

    private val ineService: IneEndPointInterface

    companion object {

        /**
         * Created on the first getInstance() call and then kept for the life of the process.
         */
        private var mInstance: RESTHelper? = null

        fun getInstance(): RESTHelper {
            if (mInstance == null) {
                mInstance = RESTHelper()
            }
            return mInstance!!
        }

        // Property form of getInstance() for the callers that read RESTHelper.instance.
        @get:JvmName("instance")
        val instance: RESTHelper get() = getInstance()
    }

    /**
     * Registered for News in init, so every News decoded by these Retrofit converters passes
     * through here; it uses a fresh Gson() instead of jdc, so parsing does not recurse back into
     * this deserializer.
     */
    inner class DeserializerJson : JsonDeserializer<News> {
        @Throws(JsonParseException::class)
        override fun deserialize(je: JsonElement, type: Type, jdc: JsonDeserializationContext): News {
            // Accepts two shapes: fields at the top level, or wrapped as {"news": {...}}; a null
            // identifier after the first parse marks the wrapped shape, and the input must be a
            // JSON object or asJsonObject throws.
            var news = Gson().fromJson(je, News::class.java)
            val json = je.asJsonObject
            if (news.identifier == null) {
                news = Gson().fromJson(json.get("news"), News::class.java)
            }
            // Recuperamos los slugs
            json.get("news")?.let {
                it.asJsonObject.get("_slugs")?.let {
                    val listType = object : TypeToken<List<String>>() {}.type
                    news.slugs = Gson().fromJson(it, listType)
                }
            }
            return news
        }
    }

    init {
        // Servicio para TRIBUNA
        // The base URLs are settings (system properties) whose defaults are the real servers.
        val gson = GsonBuilder()
                .registerTypeAdapter(News::class.java, DeserializerJson())
                .create()

        var client: OkHttpClient
        try {
            // Below LOLLIPOP_MR1 (API 22), the client gets an explicitly created TLS context with
            // the default trust manager and keeps OkHttp's default timeouts; on newer versions
            // only the 30-second timeouts are set.
            client = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, null, null)
                OkHttpClient.Builder()
                        .sslSocketFactory(sslContext.getSocketFactory(), provideX509TrustManager()!!)
                        .build()
            } else {
                OkHttpClient.Builder()
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .build()
            }
        } catch (e: NoSuchAlgorithmException) {
            client = OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .build()
        } catch (e: KeyManagementException) {
            client = OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .build()
        }


        // Same base URL as tribunaService; the only difference is that it carries the client built
        // above.
        val retrofitNotices = Retrofit.Builder()
                .baseUrl(tribunaUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
        tribunaSendNoticeService = retrofitNotices.create(TribunaEndPointInterface::class.java)

        val retrofitTrib = Retrofit.Builder()
                .baseUrl(tribunaUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        tribunaService = retrofitTrib.create(TribunaEndPointInterface::class.java)

        // Servicio para AEMET
        val retrofitAemet = Retrofit.Builder()
                .baseUrl(System.getProperty("aemet.url", "https://opendata.aemet.es/opendata/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        aemetService = retrofitAemet.create(AemetEndPointInterface::class.java)

        // Servicio para INE
        val retrofitIne = Retrofit.Builder()
                .baseUrl(System.getProperty("ine.url", "http://servicios.ine.es/wstempus/js/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        ineService = retrofitIne.create(IneEndPointInterface::class.java)
    }
}
