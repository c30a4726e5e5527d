/*
 * Runs as a background job that fetches the app configuration with a blocking call, hands it to
 * the engine as a Gson-made JSON string, and updates the stored note and its visibility flag. The
 * service factory and engine are resolved lazily on first use inside doWork. The job succeeds
 * whenever a body came back and fails when none did. Any exception is printed, sent to the app's
 * analytics and answered with a retry, which lets the work manager run the job again later.
 */
package com.fennevio.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fennevio.App
import com.fennevio.api.AppComponent
import com.fennevio.api.endpoint.ConfigurationEndpoint
import com.fennevio.data.JsEngine
import com.google.gson.Gson
import io.wax911.support.extension.logError
import io.wax911.support.util.SupportAnalyticUtil

/**
 * Fetches the application configuration from the remote interface and
 * passes it, together with the app note, on to the [JsEngine].
 */
class AppConfigWorker (
    context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    /**
     * Resolved on first use inside doWork, so a failing lookup is caught below and the work is
     * retried.
     */
    private val component: AppComponent by lazy {
        AppComponent
                .getInstance(applicationContext)
    }

    private val jsEngine: JsEngine by lazy {
        JsEngine.newInstance(applicationContext)
    }

    override fun doWork(): Result {
        try {
            val endpoint = component.serviceFactory.value
                    .create(ConfigurationEndpoint::class.java)

            // execute() blocks, which is acceptable here because a Worker runs doWork off the main
            // thread.
            val query = endpoint.applicationConfiguration.execute()

            // An error status is only logged; Retrofit then yields a null body, so the job ends in
            // failure rather than retry.
            if (!query.isSuccessful)
                query.errorBody().logError()

            val body = query.body()

            if (body != null) {
                val config = body.response

                if (config != null) {
                    val toJson = Gson().toJson(config)
                    // With no engine every engine call below is skipped, yet the job still reports
                    // success.
                    jsEngine.engine?.extractConfig(toJson)
                    jsEngine.apply {
                        config.android_app_note.let {
                            // A changed note is stored and flagged for display,
                            // a missing or blank one hides it
                            if (it != null && it.isNotBlank()) {
                                // Comparing with the stored note keeps a note that has already
                                // been seen from being shown again: stored "A" and fetched "A"
                                // change nothing, while fetched "B" is saved and made visible.
                                if (engine?.loadNote() != it) {
                                    engine?.setNoteMissed(it)
                                    engine?.setNoteVisible(true)
                                }
                            } else {
                                engine?.setNoteVisible(false)
                            }
                        }
                    }
                }
            }

            // Only the presence of a body decides the result, even when its response field is
            // null.
            return when(body) {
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

    /**
     * Mutable holder of a name, a value and a note; callers must use the three-argument
     * constructor, as the empty one is private.
     */
    class ConfigPayload {
        var name: String? = null
        var value: String? = null
        var note: String? = null

        private constructor()

        constructor(name: String?, value: String?, note: String?) {
            this.name = name
            this.value = value
            this.note = note
        }
    }
}
