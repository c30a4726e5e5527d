/*
 * Holds the default shared preferences after init; reading a property before init throws, as the
 * field is lateinit.
 */
package com.fennevio.data.model

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.PreferenceManager

/** The app's stored settings; App hands it the context at start. */
object PrefUtil {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Reads give an empty string when no cookie is stored; writes apply without blocking.
     */
    object Kwik {
        /** The cookie the video host expects with every request. */
        var kwikCookie: String
            get() = preferences.getString("kwik_cookie", null).orEmpty()
            set(value) = preferences.edit { putString("kwik_cookie", value) }
    }
}
