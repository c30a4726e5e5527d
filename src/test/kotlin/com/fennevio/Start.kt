/*
 * Resolves the activity class from the activity system property, turns the extras property into
 * typed intent extras, runs the activity through setup and lets 1.5 s of wall time pass for
 * asynchronous loads. Output goes to stdout as an indented tree and to a PNG at the png property's
 * path or a default under target.
 */
package com.fennevio

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fennevio.data.model.VideoQuality
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: starts one activity under Robolectric, with the local API and video stand-ins
 * running, prints the visible text of its window and writes a PNG of it (README).
 * Excluded from the plain `mvn test` run; `-Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : WithServers() {
    @Test
    fun start() {
        val name = System.getProperty("activity") ?: error("pass -Dactivity=<class>")
        // A name starting with com. is used as given, any other is prefixed with this file's
        // package; asSubclass throws if the class is not an Activity.
        val cls = Class.forName(if (name.startsWith("com.")) name else "com.fennevio.$name").asSubclass(Activity::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        // -Dextras=key=value,count:int=3,flag:bool=true,id:long=7,qualities:videos=360p|720p (untyped: String)
        System.getProperty("extras").orEmpty().split(',').filter { it.contains('=') }.forEach {
            // Split at the first = only, so values may contain =; items without = were already
            // dropped.
            val (spec, v) = it.split('=', limit = 2)
            // Appending string supplies the default type: count:int gives (count, int), a plain
            // key gives (key, string); unknown types also land in the String branch.
            val (k, type) = (spec.trim().split(':', limit = 2) + "string").let { p -> p[0] to p[1] }
            when (type) {
                "int" -> intent.putExtra(k, v.toInt())
                "long" -> intent.putExtra(k, v.toLong())
                "bool" -> intent.putExtra(k, v.toBoolean())
                "videos" -> intent.putParcelableArrayListExtra(k, ArrayList(v.split('|').map { q -> VideoQuality(q, "${videos.url}episode-$q-60s.wav") }))
                else -> intent.putExtra(k, v)
            }
        }
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        val until = System.currentTimeMillis() + 1_500
        // The condition turns true only after the 1.5 s deadline, so this waits a fixed time
        // rather than for any state.
        waitFor { System.currentTimeMillis() > until }

        val decor = activity.window.decorView
        println("== ${cls.name}${if (activity.isFinishing) " (finished)" else ""}")
        dump(decor, 0)
        // createBitmap rejects a zero width or height, so an unmeasured window prints its text but
        // writes no PNG.
        if (decor.width > 0 && decor.height > 0) {
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            // absoluteFile gives even a bare file name a parent for mkdirs.
            val out = File(System.getProperty("png") ?: "target/screens/${cls.simpleName}.png").absoluteFile
            out.parentFile.mkdirs()
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("PNG: $out")
        }
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        // getResourceEntryName throws for ids not defined in resources, so such views print
        // without #id.
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        if (v is TextView && v.text.isNotEmpty()) println("  ".repeat(depth) + "${v.javaClass.simpleName}${id?.let { "#$it" } ?: ""}: ${v.text}")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
