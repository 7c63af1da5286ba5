// Stands in for the cloud-songs REST server behind OldRestApi: a small HTTP server on loopback
// (the JDK's com.sun.net.httpserver) keeping the songs in memory. Start it and point the app at it:
// System.setProperty(OldRepositoryModule.API_BASE_URL_SETTING, CloudSongsServer().start().url)
package pl.weldevo.pianos.net

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.URLDecoder

class CloudSongsServer(port: Int = 0) {
    private val gson = Gson()
    private val songs = LinkedHashMap<Int, CloudSongBody>()
    /** Song id and instance id of each like; an instance likes a song once. */
    private val likes = HashSet<Pair<Int, String>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Base URL of the API, ending with a slash as Retrofit needs. */
    val url: String get() = "http://127.0.0.1:${server.address.port}$PATH"

    init {
        server.createContext(PATH) { handle(it) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** Stores a new song, as POST users-songs does. */
    @Synchronized
    fun add(draft: UserSongDraftBody): CloudSongBody =
        CloudSongBody(songs.size + 1, draft.name, draft.duration, draft.midiNotes, createdAt = nowSeconds())
            .also { songs[it.id] = it }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery?.split('&')?.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        } ?: emptyMap()
        val id = query["id"]?.toIntOrNull()
        val byLikes = songs.values.sortedByDescending { it.likesCount }
        val body: Any? = when ("${exchange.requestMethod} ${exchange.requestURI.path.removePrefix(PATH)}") {
            "POST users-songs" -> add(gson.fromJson(InputStreamReader(exchange.requestBody), UserSongDraftBody::class.java))
            "POST users-songs/like" -> songs[id]?.let { song ->
                if (likes.add(song.id to query["instance_id"].orEmpty())) songs[song.id] = song.copy(likesCount = song.likesCount + 1)
                songs[song.id]
            }
            "GET users-songs/new" -> songs.values.sortedByDescending { it.createdAt }
            "GET users-songs/hot" -> byLikes.filter { it.createdAt >= nowSeconds() - WEEK_IN_SECONDS }
            "GET users-songs/search" -> page(exchange, byLikes.filter { it.name.contains(query["name"].orEmpty(), true) }, query)
            "GET users-songs" -> page(exchange, byLikes, query)
            "GET users-songs/view" -> songs[id]
            else -> null
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            val bytes = gson.toJson(body).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        exchange.close()
    }

    /** Pages count from 1 ("page", "per-page"); the page count goes in X-Pagination-Page-Count. */
    private fun page(exchange: HttpExchange, list: List<CloudSongBody>, query: Map<String, String>): List<CloudSongBody> {
        val perPage = query["per-page"]?.toIntOrNull() ?: 20
        val page = maxOf(query["page"]?.toIntOrNull() ?: 1, 1)
        exchange.responseHeaders.add("X-Pagination-Page-Count", ((list.size + perPage - 1) / perPage).toString())
        return list.drop((page - 1) * perPage).take(perPage)
    }

    private fun nowSeconds() = System.currentTimeMillis() / 1000

    companion object {
        private const val PATH = "/api/v1/"
        private const val WEEK_IN_SECONDS = 7 * 24 * 60 * 60

        /** Runs the server on the given port (default: any free one) and prints its URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            println(CloudSongsServer(args.firstOrNull()?.toInt() ?: 0).start().url)
        }
    }
}
