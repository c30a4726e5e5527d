// Part of the local stand-ins for the app's outside servers (ApiServer, VideoServer): a small HTTP
// server on this machine's loopback, on a port chosen at its start.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

abstract class LocalServer(private val prefix: String) {
    private var http: HttpServer? = null

    /** The address of this server's root, for the app's settings and links. */
    val url: String
        get() = http!!.address.let { "http://${it.hostString}:${it.port}$prefix" }

    /** Starts on [port], or on a free one when it is 0. */
    fun start(port: Int = 0): LocalServer {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext(prefix) { exchange ->
                val (status, body) = answer(exchange.requestURI.path.removePrefix(prefix), exchange)
                exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        return this
    }

    fun stop() {
        http?.stop(0)
    }

    /** The status and body that answer a request for [path], below this server's root. */
    protected abstract fun answer(path: String, exchange: HttpExchange): Pair<Int, ByteArray>
}
