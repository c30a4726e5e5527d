/*
 * Gives Robolectric tests shared local API and video servers and a way to wait on the main looper.
 * Each server starts lazily on first access, so one instance serves every subclass in the JVM.
 * startServers runs before each test class, starts the API server by reading it, and stores its
 * url under the system property named by AppComponent.API_URL.
 */
package com.fennevio

import android.os.Looper
import com.fennevio.api.AppComponent
import java.time.Duration
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import server.VideoServer

/**
 * Starts the local API and video stand-ins once per JVM and points the app's API setting at the
 * API stand-in, before the first App starts its workers.
 */
abstract class WithServers {

    /** Runs the main looper, with its clock, until [done] or 10 s have passed. */
    fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            // Each pass sleeps 20 ms of real time so background threads can progress, then
            // advances the looper clock 50 ms to run posted and delayed main-thread work; when the
            // deadline passes it simply returns, so the caller must check done itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    companion object {
        val api by lazy { ApiServer().apply { start() } }
        val videos by lazy { VideoServer().apply { start() } }

        @BeforeClass
        @JvmStatic
        fun startServers() {
            System.setProperty(AppComponent.API_URL, api.url)
        }
    }
}
