/*
 * Parses the configuration JSON with Gson and stores it as flat string entries in its own
 * preferences file, next to the note text and its visibility flag.
 */
package com.fennevio.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.fennevio.data.model.AppConfig
import com.google.gson.Gson

/** Keeps the app configuration and the app note where the app reads them again. */
class JsEngine private constructor(context: Context) {

    val engine = Engine(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE))

    class Engine(private val preferences: SharedPreferences) {

        /** Stores each configuration entry's value under its name. */
        fun extractConfig(json: String) {
            // Gson matches JSON keys to AppConfig's field names as written; a null config or list
            // writes nothing and keeps the stored entries.
            val config = Gson().fromJson(json, AppConfig::class.java)
            preferences.edit {
                // Entries share this file with KEY_NOTE and KEY_NOTE_VISIBLE; among duplicate
                // names the last one wins.
                config?.android_config?.forEach { putString(it.name, it.value) }
            }
        }

        // Null until setNoteMissed has stored a note.
        fun loadNote(): String? = preferences.getString(KEY_NOTE, null)

        fun setNoteMissed(note: String) = preferences.edit { putString(KEY_NOTE, note) }

        fun setNoteVisible(visible: Boolean) = preferences.edit { putBoolean(KEY_NOTE_VISIBLE, visible) }
    }

    companion object {
        const val PREFERENCES = "js_engine"
        const val KEY_NOTE = "app_note"
        const val KEY_NOTE_VISIBLE = "app_note_visible"

        fun newInstance(context: Context) = JsEngine(context)
    }
}
