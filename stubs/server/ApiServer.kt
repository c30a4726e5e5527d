// Stand-in for the app's remote API server, whose host is not known: a small local server that
// answers from its own small data set, computing each answer from the request. Answers are
// wrapped as {"response": ...}; an unknown path or id, or what has no data, gets 404.
package server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange

class ApiServer : LocalServer("/api/") {
    class Person(val name: String, val role: String)

    class Series(
        val id: Long,
        val title: String,
        val year: Int?,
        val genres: List<String>,
        val published: Boolean,
        val characters: List<Person>,
        val staff: List<Person>
    )

    class User(val id: Long, val name: String, val about: String)

    class News(val id: Long, val title: String, val text: String)

    val series = mutableListOf(
        Series(1, "Harbor Lights", 2019, listOf("Drama", "Slice of Life"), true,
            listOf(Person("Mina Aoki", "Main"), Person("Kei Ishida", "Supporting")),
            listOf(Person("Ren Takada", "Director"), Person("Yui Mori", "Music"))),
        Series(2, "Iron Meadow", 2021, listOf("Action", "Drama"), true,
            listOf(Person("Daichi Sano", "Main")),
            listOf(Person("Aya Kudo", "Director"))),
        Series(3, "Quiet Orbit", 2023, listOf("Sci-Fi"), false, emptyList(), emptyList())
    )
    val users = listOf(
        User(1, "fenn", "Watches everything twice."),
        User(2, "kaito", "Mecha first."),
        User(3, "spoilerbot", "Posts endings.")
    )

    /** The signed-in account; sign-in itself is not rebuilt. */
    val accountId = 1L
    val blockedIds = listOf(3L)
    val news = listOf(
        News(1, "Harbor Lights renewed", "A second season of Harbor Lights is in production."),
        News(2, "Iron Meadow wins", "Iron Meadow took the award for best action series.")
    )
    var note: String? = "Welcome to the new season."

    /** The configuration entries, by name; null: no configuration (404). */
    var configuration: Map<String, String>? = mapOf("player" to "exo", "quality" to "720p")

    override fun answer(path: String, exchange: HttpExchange): Pair<Int, ByteArray> {
        val parts = path.split('/')
        val id = parts.getOrNull(1)?.toLongOrNull()
        val response: Any? = when {
            path == "config" -> configuration?.let { entries ->
                mapOf("android_app_note" to note,
                    "android_config" to entries.map { mapOf("name" to it.key, "value" to it.value) })
            }
            path == "series/filters" -> series.takeIf { it.isNotEmpty() }?.let { all ->
                mapOf("anime_genres" to options(all.flatMap { it.genres }),
                    "anime_release_years" to options(all.mapNotNull { it.year?.toString() }))
            }
            path == "series/published" -> series.filter { it.published }
            parts.size == 3 && parts[0] == "series" && parts[2] == "characters" -> series.find { it.id == id }?.characters
            parts.size == 3 && parts[0] == "series" && parts[2] == "staff" -> series.find { it.id == id }?.staff
            path == "user" -> users.find { it.id == accountId }
            path == "user/blocked" -> users.filter { it.id in blockedIds }
            parts.size == 2 && parts[0] == "user" -> users.find { it.id == id }
            parts.size == 2 && parts[0] == "news" -> news.find { it.id == id }
            else -> null
        }
        return if (response == null) 404 to ByteArray(0)
        else 200 to Gson().toJson(mapOf("response" to response)).toByteArray()
    }

    /** Filter options for the distinct labels, in order; none: the list is left out. */
    private fun options(labels: List<String>) = labels.distinct().sorted().takeIf { it.isNotEmpty() }
        ?.let { distinct -> mapOf("data" to distinct.map { mapOf("label" to it, "selected" to false) }) }
}
