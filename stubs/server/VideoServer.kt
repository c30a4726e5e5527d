// Stand-in for the video host, which is not rebuilt: a small local server for the player's links.
// "<name>-<seconds>s.wav" answers a silent PCM WAV of that length; any other name gets 404. It keeps
// each request's path and Cookie header.
package server

import com.sun.net.httpserver.HttpExchange
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList

class VideoServer : LocalServer("/video/") {
    val requests = CopyOnWriteArrayList<Pair<String, String?>>()

    override fun answer(path: String, exchange: HttpExchange): Pair<Int, ByteArray> {
        requests += path to exchange.requestHeaders.getFirst("Cookie")
        val seconds = Regex(".+-(\\d+)s\\.wav").matchEntire(path)?.groupValues?.get(1)?.toInt()
            ?: return 404 to ByteArray(0)
        return 200 to wav(seconds)
    }

    /** Mono 16-bit PCM silence at 8 kHz. */
    private fun wav(seconds: Int): ByteArray {
        val data = seconds * RATE * 2
        return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
            .array()
    }

    private companion object {
        const val RATE = 8000
    }
}
