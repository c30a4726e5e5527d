/*
 * Runs as a background job that fetches the series filter options with a blocking call and passes
 * the genre list and the release-year list to the bridge as separate Gson-made JSON strings. The
 * bridge is created lazily on first use. The result follows the same rules as the configuration
 * job: success when a body arrived, failure when it is null, and retry after any exception, which
 * is also reported to the app's analytics. FilterOption is a small value type whose equality and
 * hash both depend on its label and selected flag.
 */
package com.fennevio.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fennevio.App
import com.fennevio.api.AppComponent
import com.fennevio.api.endpoint.SeriesEndpoint
import com.fennevio.data.JsBridge
import com.google.gson.Gson
import io.wax911.support.extension.logError
import io.wax911.support.util.SupportAnalyticUtil

/**
 * Fetches the series filter options (genres and release years) from the
 * remote interface and passes them on to the [JsBridge].
 */
class FilterOptionsWorker(context: Context, workerParameters: WorkerParameters):
        Worker(context, workerParameters) {

    /**
     * Resolved on first use inside doWork, so a failing lookup is caught below and retried.
     */
    private val component: AppComponent by lazy {
        AppComponent
                .getInstance(applicationContext)
    }

    private val jsBridge: JsBridge by lazy {
        JsBridge.newInstance(applicationContext)
    }

    override fun doWork(): Result {
        try {
            val endpoint = component.serviceFactory.value
                    .create(SeriesEndpoint::class.java)

            val query = endpoint.seriesFilters()
                    .execute()

            // A failed status is logged and leaves the body null, which turns into a failure
            // result below.
            if (!query.isSuccessful)
                query.errorBody().logError()

            val response = query.body()

            if (response != null) {
                // Each list is checked on its own, so missing genres never block the years, and a
                // body that has neither list still counts as success.
                response.response?.anime_genres?.data?.let {
                    val toJson = Gson().toJson(it)
                    jsBridge.buildGenres(toJson)
                }
                response.response?.anime_release_years?.data?.let {
                    val toJson = Gson().toJson(it)
                    jsBridge.buildYears(toJson)
                }
            }

            return when(response) {
                null -> Result.failure()
                else -> Result.success()
            }
        } catch (e: Exception) {
            e.printStackTrace()

            val analyticUtil: SupportAnalyticUtil? = applicationContext?.run {
                (applicationContext as App).analyticUtil
            }
            analyticUtil?.log(
                toString(), e.localizedMessage
            )

            return Result.retry()
        }
    }

    class FilterOption {

        var label: String? = null
        var selected: Boolean = false

        private constructor()

        constructor(label: String?, selected: Boolean) {
            this.label = label
            this.selected = selected
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Requires the exact same runtime class, not just a compatible type.
            if (other == null || javaClass != other.javaClass) return false
            other as FilterOption
            if (selected != other.selected) return false
            if (label != other.label) return false
            return true
        }

        override fun hashCode(): Int {
            // Hash that agrees with equals: a null label with selected true gives 0 * 31 + 1 = 1.
            return (label?.hashCode() ?: 0) * 31 + if (selected) 1 else 0
        }
    }
}
