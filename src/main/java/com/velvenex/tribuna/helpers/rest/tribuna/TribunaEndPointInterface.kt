package com.velvenex.tribuna.helpers.rest.tribuna

import com.google.gson.JsonObject
import com.velvenex.tribuna.helpers.pojos.tribuna.AddUser
import com.velvenex.tribuna.helpers.pojos.tribuna.BlogResponse
import com.velvenex.tribuna.helpers.pojos.tribuna.Blogs
import com.velvenex.tribuna.helpers.pojos.tribuna.ComentarioResponse
import com.velvenex.tribuna.helpers.pojos.tribuna.CommentResponse
import com.velvenex.tribuna.helpers.pojos.tribuna.News
import com.velvenex.tribuna.helpers.pojos.tribuna.NewsPortada
import com.velvenex.tribuna.helpers.pojos.tribuna.PostLast
import com.velvenex.tribuna.helpers.pojos.tribuna.PostResponse
import com.velvenex.tribuna.helpers.pojos.tribuna.RegisterResponser
import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseComment
import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseSendNotice
import com.velvenex.tribuna.helpers.pojos.tribuna.Secciones
import com.velvenex.tribuna.helpers.pojos.tribuna.UserLogin

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * En esta interfaz declaro los métodos del EndPoint de Retrofit que
 * se utilizarán para conectar con el API de Tribuna.
 */
interface TribunaEndPointInterface {

    /**
     * Every call here asks for JSON, and the paths have no leading slash, so they resolve under
     * the path of the Retrofit base URL.
     */
    @Headers("Accept: application/json")
    @GET("apis/blogs")
    fun getBlogsDays(
            //Id de la cabecera desde onde se realiza la petición
            @Query("site_id") idCabecera: Int
    ): Call<List<Blogs>>

    @Headers("Accept: application/json")
    @GET("apis/secciones")
    fun getSecciones(
            //Id de la cabecera desde onde se realiza la petición
            @Query("site_id") idCabecera: Int
    ): Call<List<Secciones>>

    /**
     * The cover and section listings share the NewsPortada response type. "page" selects which
     * page of results to load.
     */
    @Headers("Accept: application/json")
    @GET("apis/portada")
    fun getPortada(
            //Id de la cabecera desde onde se realiza la petición
            @Query("site_id") idCabecera: Int,
            //Número de pagina a cargar
            @Query("page") page: Int
    ): Call<NewsPortada>

    @Headers("Accept: application/json")
    @GET("apis/seccion")
    fun getNoticiasSeccion(
            //Id de la cabecera desde onde se realiza la petición
            @Query("site_id") idCabecera: Int,
            //id de la sección a consultar
            @Query("id") idSeccion: String,
            //Número de pagina a cargar
            @Query("page") page: Int
    ): Call<NewsPortada>

    @Headers("Accept: application/json")
    @GET("apis/post")
    fun getDetallesPost(
            //Id de la cabecera desde onde se realiza la petición
            @Query("site_id") idCabecera: Int,
            //id del post a consultar
            @Query("id") idPost: String
    ): Call<PostResponse>

    @Headers("Accept: application/json")
    @GET("apis/noticia")
    fun getNoticiaDetalle(
            //Id de la cabecera desde onde se realiza la petición
            @Query("site_id") idCabecera: Int,
            //id de la noticia a consultar
            @Query("id") idNotica: String
    ): Call<News>


    /**
     * This call and getCommentsPost differ only in path. Both return ComentarioResponse, and here
     * "id" carries the news id, not a comment id.
     */
    @Headers("Accept: application/json")
    @GET("apis/noticia_comments")
    fun getComentNews(
            //id de la noticia cuyos comentarios se consultan
            @Query("id") idNews: String,
            //Número de pagina a cargar
            @Query("page") page: Int
    ): Call<ComentarioResponse>

    @Headers("Accept: application/json")
    @GET("apis/post_comments")
    fun getCommentsPost(
            // id del post cuyos comentarios se consultan
            @Query("id") idPost: String,
            // Número de pagina a cargar
            @Query("page") page: Int
    ): Call<ComentarioResponse>

    @Headers("Accept: application/json")
    @POST("apis/add_comment")
    fun setCommentNews(
            //Objeto json con el comentario a enviar para registrar
            @Body comment: CommentResponse?
    ): Call<ResponseComment>

    @Headers("Accept: application/json")
    @POST("apis/post_add_comment")
    fun setCommentPost(
            //Objeto json con el comentario a enviar para registrar
            @Body comment: CommentResponse?
    ): Call<ResponseComment>

    /**
     * The file part has no name in its annotation, so the MultipartBody.Part must carry its own
     * form-data name. Every other field is sent as a plain text part, including site_id, which the
     * GET calls send as an Int.
     */
    @Headers("Accept: application/json")
    @POST("apis/sendJournalistNew")
    @Multipart
    fun setNotice(
            //Archivo adjunto
            @Part file: MultipartBody.Part,
            @Part("filename") filename: RequestBody,
            @Part("title") title: RequestBody,
            @Part("summary") summary: RequestBody,
            @Part("body") body: RequestBody,
            @Part("token") token: RequestBody,
            @Part("site_id") site_id: RequestBody
    ): Call<ResponseSendNotice>

    //Registro en Blogs
    @Headers("Accept: application/json")
    @POST("apis/registerJournalist")
    fun setRegistroUser(
            //Objeto json con los datos del usuario a registrar
            @Body user: AddUser?
    ): Call<ResponseComment>

    /**
     * Login, journalist registration and comment posting all parse their replies into
     * ResponseComment.
     */
    @Headers("Accept: application/json")
    @POST("apis/loginJournalist")
    fun getLoginUser(
            //Objeto json con los datos de acceso del usuario
            @Body user: UserLogin?
    ): Call<ResponseComment>

    /**
     * Both tokens travel in the query string of a GET. force_register and cabeceras are sent as
     * free strings, so their format is set by the caller.
     */
    @Headers("Accept: application/json")
    @GET("apis/register")
    fun registerToken(
            //Token de la cuenta Tribuna
            @Query("token_tribuna") tokenTribuna: String,
            // Token de Firebase
            @Query("token_firebase") tokenFirebase: String,
            // Sistema operativo en el que se esta usando la app
            @Query("so") so: String,
            // Cabeceras a las que se suscribe
            @Query("cabeceras") cabeceras: String,
            // Forzar el registro
            @Query("force_register") forceRegister: String

    ): Call<RegisterResponser>


    @Headers("Accept: application/json")
    @GET("apis/last_post")
    fun getLastPost(
            //Id de la cabecera desde onde se realiza la petición
            @Query("site_id") idCabecera: Int,
            //Número de pagina a cargar
            @Query("page") page: Int
    ): Call<PostLast>

    /**
     * This sends the same token, cabeceras and force_register fields as registerToken, without the
     * Firebase token or OS.
     */
    @Headers("Accept: application/json")
    @GET("apis/subscription")
    fun subscribeToHeaders(
            //Token de la cuenta Tribuna
            @Query("token_tribuna") tokenTribuna: String,
            // Cabeceras a las que se suscribe
            @Query("cabeceras") cabeceras: String,
            // Forzar el registro
            @Query("force_register") forceRegister: String
    ): Call<RegisterResponser>

    /**
     * idBlog may be null. Retrofit then leaves the "id" parameter out of the URL instead of
     * sending an empty value.
     */
    @Headers("Accept: application/json")
    @GET("apis/blog")
    fun getBlogPost(
            //Id de la cabecera desde onde se realiza la petición
            @Query("site_id") idCabecera: Int,
            //id del blog a consultar
            @Query("id") idBlog: String?,
            //Número de pagina a cargar
            @Query("page") page: Int
    ): Call<BlogResponse>

    //Set Like
    @Headers("Accept: application/json")
    @GET
    fun setCommentLike(
            @Url url: String
    ): Call<JsonObject>

}
