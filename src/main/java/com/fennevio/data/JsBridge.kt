/*
 * Writes filter option JSON into its own preferences file unparsed, one string per key.
 */
package com.fennevio.data

import android.content.Context
import androidx.core.content.edit

/** Keeps the series filter options (JSON lists of FilterOption) where the app reads them again. */
class JsBridge private constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * edit applies without blocking, and each call replaces the earlier string under that key.
     */
    fun buildGenres(json: String) = preferences.edit { putString(KEY_GENRES, json) }

    fun buildYears(json: String) = preferences.edit { putString(KEY_YEARS, json) }

    companion object {
        const val PREFERENCES = "js_bridge"
        const val KEY_GENRES = "genres"
        const val KEY_YEARS = "years"

        fun newInstance(context: Context) = JsBridge(context)
    }
}
