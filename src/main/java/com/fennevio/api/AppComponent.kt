/*
 * Lazily builds one Retrofit client per process behind a double-checked singleton, and every
 * endpoint() call draws its proxies from it.
 */
package com.fennevio.api

import android.content.Context
import androidx.core.content.ContextCompat
import com.fennevio.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the app's API client. The base URL is the system property [API_URL] when set, else the
 * string resource api_base_url.
 */
class AppComponent private constructor(context: Context) {

    /**
     * Retrofit requires the base URL to end in a slash; callbacks run on the main thread, which
     * lets ApiListFragment touch views inside them.
     */
    val serviceFactory: Lazy<Retrofit> = lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty(API_URL) ?: context.getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .build()
    }

    companion object {
        const val API_URL = "fennevio.api.url"

        @Volatile
        private var instance: AppComponent? = null

        fun getInstance(context: Context): AppComponent = instance ?: synchronized(this) {
            // The application context is kept so the singleton does not hold an activity.
            instance ?: AppComponent(context.applicationContext).also { instance = it }
        }
    }
}
