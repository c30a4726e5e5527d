/*
 * Checks the two workers that fetch the app configuration and the series filter options against
 * the local API server. Each test gets a synchronous test WorkManager. restoreServer resets the
 * server's note, configuration and series list afterwards, because one server object is shared by
 * every test in the JVM. Workers are started either through App.onCreate, which enqueues them, or
 * directly through run, and results are read back from the two SharedPreferences files the workers
 * write.
 */
package com.fennevio

import android.content.Context
import androidx.work.Configuration
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.fennevio.data.JsBridge
import com.fennevio.data.JsEngine
import com.fennevio.worker.AppConfigWorker
import com.fennevio.worker.FilterOptionsWorker
import com.fennevio.worker.FilterOptionsWorker.FilterOption
import com.google.gson.Gson
import java.net.URI
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class WorkersTest : WithServers() {

    private val app = RuntimeEnvironment.getApplication() as App
    private val engine = app.getSharedPreferences(JsEngine.PREFERENCES, Context.MODE_PRIVATE)
    private val bridge = app.getSharedPreferences(JsBridge.PREFERENCES, Context.MODE_PRIVATE)
    /**
     * A copy taken when JUnit builds the instance for each test, so restoreServer can undo the
     * removals and replacements a test makes to api.series.
     */
    private val series = api.series.toList()

    @Before
    fun testWorkManager() {
        // SynchronousExecutor runs enqueued work on the enqueuing thread, so the work infos are
        // already final when app.onCreate returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @After
    fun restoreServer() {
        api.note = "Welcome to the new season."
        api.configuration = mapOf("player" to "exo", "quality" to "720p")
        api.series.apply { clear(); addAll(series) }
    }

    /**
     * Builds the worker and calls doWork on the test thread without WorkManager, so no tag, state
     * or retry policy is involved and the Result is returned as is.
     */
    private inline fun <reified W : androidx.work.Worker> run(): Result =
        TestWorkerBuilder.from(app, W::class.java, Executors.newSingleThreadExecutor()).build().doWork()

    /**
     * Decodes the JSON array stored under a filter key into FilterOption values, which the
     * assertions compare as lists.
     */
    private fun options(json: String?) = Gson().fromJson(json, Array<FilterOption>::class.java).toList()

    @Test
    fun appStartsBothWorkersWhichStoreConfigAndFilterOptions() {
        app.onCreate()
        val workManager = WorkManager.getInstance(app)
        listOf(AppConfigWorker::class.java, FilterOptionsWorker::class.java).forEach {
            // Each worker's class name serves as its tag, and single() also proves each was
            // enqueued exactly once.
            assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfosByTag(it.name).get().single().state)
        }
        assertEquals("exo", engine.getString("player", null))
        assertEquals("720p", engine.getString("quality", null))
        assertEquals("Welcome to the new season.", engine.getString(JsEngine.KEY_NOTE, null))
        assertTrue(engine.getBoolean(JsEngine.KEY_NOTE_VISIBLE, false))
        // Genres from all three series, de-duplicated and sorted: Drama appears in two series but
        // is stored once, and every option starts unselected.
        assertEquals(listOf("Action", "Drama", "Sci-Fi", "Slice of Life").map { FilterOption(it, false) },
            options(bridge.getString(JsBridge.KEY_GENRES, null)))
        assertEquals(listOf("2019", "2021", "2023").map { FilterOption(it, false) },
            options(bridge.getString(JsBridge.KEY_YEARS, null)))
    }

    @Test
    fun configNoteIsFlaggedOnlyWhenNewAndHiddenWhenBlank() {
        assertEquals(Result.success(), run<AppConfigWorker>())
        // Clearing the flag by hand shows whether a second run with an unchanged note raises it
        // again.
        engine.edit().putBoolean(JsEngine.KEY_NOTE_VISIBLE, false).commit()
        assertEquals(Result.success(), run<AppConfigWorker>())
        assertFalse("the same note leaves the flag", engine.getBoolean(JsEngine.KEY_NOTE_VISIBLE, true))

        api.note = "Servers move tonight."
        run<AppConfigWorker>()
        assertEquals("Servers move tonight.", engine.getString(JsEngine.KEY_NOTE, null))
        assertTrue(engine.getBoolean(JsEngine.KEY_NOTE_VISIBLE, false))

        // A blank note clears the flag but keeps the previous text stored.
        api.note = " "
        run<AppConfigWorker>()
        assertFalse(engine.getBoolean(JsEngine.KEY_NOTE_VISIBLE, true))
        assertEquals("Servers move tonight.", engine.getString(JsEngine.KEY_NOTE, null))
    }

    @Test
    fun configFailsWithoutBodyAndRetriesOnException() {
        // A null configuration makes the server answer 404 with no body, which the worker reports
        // as failure rather than retry.
        api.configuration = null
        assertEquals(Result.failure(), run<AppConfigWorker>())

        // The port is kept so the server returns at the address App already holds, and the finally
        // restarts it even when an assertion fails.
        val port = URI(api.url).port
        api.stop()
        try {
            // With the server down the request throws, and both workers answer that with retry.
            assertEquals(Result.retry(), run<AppConfigWorker>())
            assertEquals(Result.retry(), run<FilterOptionsWorker>())
        } finally {
            api.start(port)
        }
    }

    @Test
    fun filterOptionsSkipOnlyAMissingListAndFailWithoutBody() {
        // Only the 2019 series remains, so the stored years list holds that single option.
        api.series.removeAll { it.year != 2019 }
        assertEquals(Result.success(), run<FilterOptionsWorker>())
        assertEquals(listOf(FilterOption("2019", false)), options(bridge.getString(JsBridge.KEY_YEARS, null)))

        // Drops the year from the remaining series, so the server leaves out anime_release_years;
        // the worker must still succeed, store genres and write no years.
        api.series.replaceAll { ApiServer.Series(it.id, it.title, null, it.genres, it.published, it.characters, it.staff) }
        // Clearing first makes the null below mean nothing was written, not a value left from the
        // previous run.
        bridge.edit().clear().commit()
        assertEquals(Result.success(), run<FilterOptionsWorker>())
        assertNull(bridge.getString(JsBridge.KEY_YEARS, null))
        assertEquals(listOf("Drama", "Slice of Life").map { FilterOption(it, false) }, options(bridge.getString(JsBridge.KEY_GENRES, null)))

        api.series.clear()
        // An empty series list makes the filters path answer 404, which fails the worker.
        assertEquals(Result.failure(), run<FilterOptionsWorker>())
    }
}
