package com.fennevio

import o.AppComponent
import org.junit.BeforeClass
import server.ApiServer
import server.VideoServer

/**
 * Starts the local API and video stand-ins once per JVM and points the app's API setting at the
 * API stand-in, before the first App starts its workers.
 */
abstract class WithServers {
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
