// Stand-in server (not the real services): one small HTTP server on 127.0.0.1 that plays the news API, AEMET, INE,
// the Twitter API and the app-version JSON for runs and tests. It works on data it keeps, seeded from
// stubs/data/seed/*.json (class path /seed/).
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.Base64
import java.util.concurrent.Executors

object StandInServer {
    private const val URL_KEY = "standin.url"
    private const val DB_KEY = "standin.db"
    internal const val DOWN_KEY = "standin.down"

    /**
     * Starts the server once per JVM and returns its base URL. The URL and the running store stay in the system
     * properties, so a second call, also from another Robolectric class loader, reuses them.
     */
    fun start(): String = synchronized(System.getProperties()) {
        System.getProperty(URL_KEY) ?: run {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            val base = "http://127.0.0.1:${server.address.port}/"
            val store = Store(base)
            server.createContext("/") { store.handle(it) }
            server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            server.start()
            System.getProperties()[DB_KEY] = store
            System.setProperty(URL_KEY, base)
            base
        }
    }

    /**
     * Points the app's settings at the server. Retrofit 2.9 delivers callbacks on the main looper,
     * as on a device, only where the VM is named Dalvik, so the name is set too, before Retrofit loads.
     */
    fun pointAppAt(baseUrl: String) {
        System.setProperty("java.vm.name", "Dalvik")
        listOf("tribuna.url", "aemet.url", "ine.url", "twitter.url").forEach { System.setProperty(it, baseUrl) }
        System.setProperty("siren.url", baseUrl + "apps/version.json")
    }

    /** Puts the seed data back. The store is reached through JDK types only, as it may live in another class loader. */
    fun reset() {
        start()
        down(false)
        (System.getProperties()[DB_KEY] as Runnable).run()
    }

    /** While down, every request is answered 503, as from a server that is unavailable. */
    fun down(caido: Boolean) {
        if (caido) System.setProperty(DOWN_KEY, "1") else System.clearProperty(DOWN_KEY)
    }

    /** A copy of all the data the server keeps now. */
    fun db(): JsonObject {
        start()
        return JsonParser.parseString(System.getProperties()[DB_KEY].toString()).asJsonObject
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val base = start()
        println("Stand-in server at $base (set tribuna.url, aemet.url, ine.url, twitter.url to it; siren.url to ${base}apps/version.json)")
        Thread.currentThread().join()
    }
}

private const val PAGE = 5

private class Refused(val code: Int, message: String) : Exception(message)

private fun refuse(code: Int, message: String): Nothing = throw Refused(code, message)

private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
    pairs.forEach { (k, v) ->
        when (v) {
            is JsonElement -> add(k, v)
            is Number -> addProperty(k, v)
            is Boolean -> addProperty(k, v)
            null -> Unit
            else -> addProperty(k, v.toString())
        }
    }
}

private fun List<JsonElement>.toArray() = JsonArray().also { a -> forEach { a.add(it) } }

private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

private fun <T> List<T>.page(page: Int) = drop((page - 1).coerceAtLeast(0) * PAGE).take(PAGE)

private class Store(val base: String) : Runnable {
    private val seed = JsonObject().apply {
        listOf("tribuna", "ine", "aemet", "twitter", "version").forEach { name ->
            val text = StandInServer::class.java.getResource("/seed/$name.json")!!.readText()
            JsonParser.parseString(text).asJsonObject.entrySet().forEach { (k, v) -> add(k, v) }
        }
    }
    var db: JsonObject = seed.deepCopy()

    @Synchronized
    override fun run() {
        db = seed.deepCopy()
    }

    @Synchronized
    override fun toString() = db.toString()

    fun handle(ex: HttpExchange) {
        if (System.getProperty(StandInServer.DOWN_KEY) != null) return ex.sendResponseHeaders(503, -1).also { ex.close() }
        val query = form(ex.requestURI.rawQuery.orEmpty())
        val body = ex.requestBody.readBytes()
        val (code, reply) = try {
            synchronized(this) { 200 to route(ex, ex.requestURI.path.trimStart('/'), query, body) }
        } catch (e: Refused) {
            // Every refusal, on the Twitter routes too, is answered as
            // {"status":"KO","error":...}, while the real Twitter API reports errors as an
            // "errors" array of code and message objects.
            e.code to obj("status" to "KO", "error" to e.message)
        } catch (e: Exception) {
            400 to obj("status" to "KO", "error" to e.toString())
        }
        val bytes = reply.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun list(key: String): List<JsonObject> = db.getAsJsonArray(key).map { it.asJsonObject }

    private fun next(prefix: String): String {
        val n = db.get("seq").asInt + 1
        db.addProperty("seq", n)
        return "$prefix$n"
    }

    private fun route(ex: HttpExchange, path: String, q: Map<String, String>, body: ByteArray): JsonElement {
        val site = q["site_id"]?.toIntOrNull()
        val page = q["page"]?.toIntOrNull() ?: 1
        val json by lazy { if (body.isEmpty()) JsonObject() else JsonParser.parseString(String(body)).asJsonObject }
        return when (path) {
            "apis/secciones" -> list("secciones").filter { it["site_id"].asInt == site }.sortedBy { it["position"].asInt }.toArray()
            "apis/portada" -> news(site).let { obj("breakingnews" to breaking(it), "news" to it.page(page).map(::newsOut).toArray()) }
            "apis/seccion" -> obj("news" to news(site).filter { it.str("root_seccion_id") == q["id"] }.page(page).map(::newsOut).toArray())
            "apis/noticia" -> obj("news" to newsOut(news(site).find { it.str("_id") == q["id"] } ?: refuse(404, "no news")))
            "apis/noticia_comments" -> comments(q["id"], "news", page)
            "apis/post_comments" -> comments(q["id"], "posts", page)
            "apis/add_comment" -> addComment(json, "news")
            "apis/post_add_comment" -> addComment(json, "posts")
            // Every day of the week, also those without blogs: the app orders the days from today's.
            "apis/blogs" -> list("blogs").filter { it["site_id"].asInt == site }.let { blogs ->
                db.getAsJsonArray("days").map { it.asString }.map { day -> obj("day" to day, "blogs" to blogs.filter { it.str("day") == day }.toArray()) }.toArray()
            }
            "apis/blog" -> obj("blog" to posts(site).filter { q["id"] == null || it.str("blog_id_to_s") == q["id"] }.page(page).map(::postOut).toArray())
            "apis/last_post" -> obj("post" to posts(site).page(page).map(::postOut).toArray())
            "apis/post" -> obj("post" to postOut(posts(site).find { it.str("_id") == q["id"] } ?: refuse(404, "no post")))
            "apis/like_comment" -> rate(q["id"], q["like"] == "1")
            "apis/register" -> register(q)
            "apis/subscription" -> subscribe(q)
            "apis/registerJournalist" -> registerJournalist(json)
            "apis/loginJournalist" -> list("journalists").find { it.str("email") == json.str("email") && it.str("password") == json.str("password") }
                ?.let { obj("status" to "OK", "token" to it.str("token")) } ?: refuse(401, "wrong email or password")
            "apis/sendJournalistNew" -> upload(ex, body)
            "ES/VALORES_VARIABLE/19" -> db.getAsJsonArray("towns")
            "1.1/users/show.json" -> twitterUser(q["screen_name"])
            "1.1/statuses/user_timeline.json" -> timeline(q)
            "1.1/friendships/lookup.json" -> (q["screen_name"] ?: "").split(',').map { name ->
                obj("screen_name" to name, "connections" to JsonArray().apply { add(if (follows(token(ex), name)) "following" else "none") })
            }.toArray()
            "1.1/friendships/create.json", "1.1/friendships/destroy.json" -> follow(token(ex), form(String(body))["screen_name"], path.contains("create"))
            else -> when {
                path.startsWith("api/prediccion/especifica/municipio/horaria/") -> forecast(ex, path.substringAfterLast('/'))
                path.startsWith("apps/") -> JsonObject().apply {
                    list("apps").filter { it.str("path") == path }.ifEmpty { refuse(404, "no $path") }
                        .forEach { add(it.str("package"), obj("minVersionName" to it.str("minVersionName"))) }
                }
                path.startsWith("sh/") -> listOfNotNull(db.getAsJsonObject("forecasts")[path.substringAfter("sh/")]).toArray()
                else -> refuse(404, "no route $path")
            }
        }
    }

    // News and posts of one header (all headers when site is null), newest first.
    private fun news(site: Int?) = list("news").filter { site == null || it["site_id"].asInt == site }.sortedByDescending { it.str("created_at") }

    private fun posts(site: Int?) = list("posts").filter { site == null || it["site_id"].asInt == site }.sortedByDescending { it.str("publish_at") }

    private fun breaking(news: List<JsonObject>) = news.find { it.has("breaking_color") }?.let {
        obj("plainText" to it.str("title"), "noticiaIdentifier" to it.str("_id"), "color" to it.str("breaking_color"))
    }

    private fun newsOut(n: JsonObject) = n.deepCopy().apply {
        addProperty("id", n.str("_id"))
        val all = list("news")
        add("relacionadas", (n.getAsJsonArray("related") ?: JsonArray()).mapNotNull { id -> all.find { it["_id"] == id } }.map {
            obj("id" to it.str("_id"), "title" to it.str("title"), "image" to it.str("first_image_detail_url"), "author" to it.str("author"), "slug" to it.str("slug"))
        }.toArray())
        if (!has("albumList")) add("albumList", JsonArray())
    }

    private fun postOut(p: JsonObject) = p.deepCopy().apply {
        add("blog", list("blogs").find { it.str("_id") == p.str("blog_id_to_s") })
        addProperty("url_for_share", "${base}post/${p.str("_id")}")
    }

    // The news or post (key "news" or "posts") that comments belong to must exist.
    private fun requireItem(key: String, id: String?) {
        if (list(key).none { it.str("_id") == id }) refuse(404, "no item $id")
    }

    private fun comments(id: String?, key: String, page: Int): JsonObject {
        requireItem(key, id)
        val all = db.getAsJsonObject("comments").getAsJsonArray(id)?.toList() ?: emptyList()
        return obj("comments" to all.page(page).toArray(), "nextPage" to (all.size > page * PAGE))
    }

    private fun addComment(json: JsonObject, key: String): JsonObject {
        val c = json.getAsJsonObject("comment") ?: refuse(400, "no comment")
        val id = c.str("commentable_id")
        requireItem(key, id)
        if (c.str("user").isNullOrBlank() || c.str("text").isNullOrBlank()) refuse(400, "user and text are needed")
        val comments = db.getAsJsonObject("comments")
        val oid = next("c")
        val stored = obj("_id" to obj("\$oid" to oid), "user" to c.str("user"), "text" to c.str("text"),
            "positive_rate" to "0", "negative_rate" to "0", "created_at" to Instant.ofEpochSecond(Instant.now().epochSecond).toString())
        comments.add(id, JsonArray().apply { add(stored); comments.getAsJsonArray(id)?.let { addAll(it) } })
        return obj("status" to "OK", "id" to oid)
    }

    private fun rate(id: String?, positive: Boolean): JsonObject {
        val c = db.getAsJsonObject("comments").entrySet().flatMap { it.value.asJsonArray.map { e -> e.asJsonObject } }
            .find { it.getAsJsonObject("_id").str("\$oid") == id } ?: refuse(404, "no comment $id")
        val key = if (positive) "positive_rate" else "negative_rate"
        c.addProperty(key, ((c.str(key)?.toIntOrNull() ?: 0) + 1).toString())
        return obj("status" to "OK", "positive_rate" to c.str("positive_rate"), "negative_rate" to c.str("negative_rate"))
    }

    private fun mask(q: Map<String, String>) = q["cabeceras"]?.takeIf { it.isNotEmpty() && it.all { ch -> ch == '0' || ch == '1' } }
        ?: refuse(400, "cabeceras must be a 0/1 mask")

    // A push registration: an unknown token gets a new one; the device's Firebase token and mask are kept.
    private fun device(q: Map<String, String>) = list("devices").find { it.str("token_tribuna") == q["token_tribuna"] }

    private fun tokenReply(device: JsonObject) = obj("status" to "OK", "token_tribuna" to device.str("token_tribuna"))

    private fun register(q: Map<String, String>): JsonObject {
        val firebase = q["token_firebase"]?.takeIf { it.isNotEmpty() } ?: refuse(400, "no token_firebase")
        val cabeceras = mask(q)
        val device = device(q) ?: obj("token_tribuna" to next("tt-")).also { db.getAsJsonArray("devices").add(it) }
        device.addProperty("token_firebase", firebase)
        device.addProperty("so", q["so"])
        device.addProperty("cabeceras", cabeceras)
        return tokenReply(device)
    }

    private fun subscribe(q: Map<String, String>): JsonObject {
        val device = device(q) ?: refuse(404, "unknown token_tribuna")
        device.addProperty("cabeceras", mask(q))
        return tokenReply(device)
    }

    private fun registerJournalist(u: JsonObject): JsonObject {
        val password = u.str("password") ?: ""
        if (listOf("email", "name", "dni").any { u.str(it).isNullOrBlank() }) refuse(400, "email, name and dni are needed")
        if (password.length !in 5..19 || password != u.str("repassword")) refuse(400, "bad password")
        if (list("journalists").any { it.str("email") == u.str("email") }) refuse(409, "email already registered")
        val token = next("jt-")
        db.getAsJsonArray("journalists").add(obj("email" to u.str("email"), "password" to password, "name" to u.str("name"),
            "dni" to u.str("dni"), "age" to u.str("age"), "token" to token))
        return obj("status" to "OK", "token" to token)
    }

    // multipart/form-data: text parts become fields, the file part is kept as the photo.
    private fun upload(ex: HttpExchange, body: ByteArray): JsonObject {
        val boundary = "--" + (ex.requestHeaders.getFirst("Content-Type") ?: "").substringAfter("boundary=", "").trim('"')
        val fields = JsonObject()
        var photo: JsonObject? = null
        String(body, Charsets.ISO_8859_1).split(boundary).drop(1).dropLast(1).forEach { part ->
            val head = part.substringBefore("\r\n\r\n")
            val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName != null) photo = obj("name" to fileName, "type" to Regex("(?i)content-type: *(\\S+)").find(head)?.groupValues?.get(1),
                "size" to data.size, "base64" to Base64.getEncoder().encodeToString(data))
            else fields.addProperty(name, String(data, Charsets.UTF_8))
        }
        val author = list("journalists").find { it.str("token") == fields.str("token") } ?: refuse(401, "unknown journalist token")
        if (photo == null || fields.str("title").isNullOrBlank() || fields.str("site_id")?.toIntOrNull() == null) refuse(400, "title, site_id and a photo are needed")
        val id = next("u")
        fields.addProperty("_id", id)
        fields.addProperty("author", author.str("email"))
        fields.add("photo", photo)
        db.getAsJsonArray("uploads").add(fields)
        return obj("status" to "OK", "id" to id)
    }

    private fun forecast(ex: HttpExchange, code: String): JsonObject {
        if (ex.requestHeaders.getFirst("api_key").isNullOrEmpty()) refuse(401, "no api_key")
        return if (db.getAsJsonObject("forecasts").has(code))
            obj("descripcion" to "exito", "estado" to 200, "datos" to "${base}sh/$code", "metadatos" to "${base}sh/meta")
        else obj("descripcion" to "No hay datos", "estado" to 404)
    }

    private fun twitterUser(name: String?) = list("users").find { it.str("screen_name").equals(name, true) } ?: refuse(404, "user not found")

    // count is taken as given, with no cap of 200 as on the real endpoint, and only screen_name
    // picks the user here, not user_id.
    private fun timeline(q: Map<String, String>): JsonElement {
        val u = twitterUser(q["screen_name"])
        val max = q["max_id"]?.toLongOrNull() ?: Long.MAX_VALUE
        return list("tweets").filter { it["user_id"] == u["id"] && it["id"].asLong <= max }.sortedByDescending { it["id"].asLong }
            .take(q["count"]?.toIntOrNull() ?: 20).map { t ->
                obj("id" to t["id"], "text" to t.str("text"), "created_at" to t.str("created_at"), "user" to u)
            }.toArray()
    }

    // A Twitter user is told apart only by the bearer token of the local session, while the real
    // API's user endpoints, such as friendships/create, need OAuth 1.0a user signing.
    private fun token(ex: HttpExchange) = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: refuse(401, "not signed in")

    private fun isFollow(f: JsonObject, token: String, name: String) = f.str("token") == token && f.str("screen_name").equals(name, true)

    // The lookup route builds its connections from this alone, so it reports only "following" or
    // "none", while the real lookup also gives other states such as "followed_by".
    private fun follows(token: String, name: String) = list("follows").any { isFollow(it, token, name) }

    private fun follow(token: String, name: String?, create: Boolean): JsonObject {
        val u = twitterUser(name)
        val screenName = u.str("screen_name")!!
        val was = follows(token, screenName)
        if (create && !was) db.getAsJsonArray("follows").add(obj("token" to token, "screen_name" to screenName))
        if (!create && was) db.getAsJsonArray("follows").removeAll { isFollow(it.asJsonObject, token, screenName) }
        if (create != was) u.addProperty("followers_count", u["followers_count"].asInt + if (create) 1 else -1)
        return u.deepCopy().apply { addProperty("following", create || was) }
    }

    // A query string or a form body: name=value pairs joined by '&'.
    private fun form(text: String) = text.split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
}
