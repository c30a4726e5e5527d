/*
 * Application entry point: initializes PrefUtil before anything else, then queues the config and
 * filter-options workers on each process start, and owns a lazily built media cache.
 */
package com.fennevio

import android.app.Application
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.fennevio.data.model.PrefUtil
import com.fennevio.worker.AppConfigWorker
import com.fennevio.worker.FilterOptionsWorker
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import io.wax911.support.util.SupportAnalyticUtil
import java.io.File

class App : Application(), Configuration.Provider {

    val analyticUtil = SupportAnalyticUtil()

    /** The player's media cache, shared by every playback. */
    val simpleCache by lazy {
        // SimpleCache locks its directory to a single instance, so it is built here once per
        // process; past 100 MiB, i.e. 104,857,600 bytes, the least recently used spans are
        // evicted.
        SimpleCache(File(cacheDir, "media"), LeastRecentlyUsedCacheEvictor(MEDIA_CACHE_BYTES), ExoDatabaseProvider(this))
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Must precede any PrefUtil.Kwik access, since its preferences field is lateinit.
        PrefUtil.init(this)
        WorkManager.getInstance(this).enqueue(listOf(
            OneTimeWorkRequest.from(AppConfigWorker::class.java),
            OneTimeWorkRequest.from(FilterOptionsWorker::class.java)
        ))
    }

    private companion object {
        const val MEDIA_CACHE_BYTES = 100L * 1024 * 1024
    }
}
