/*
 * Starts each host activity with the given extras, waits until no visible text reads Loading…, and
 * compares the visible texts in depth-first view order with the expected list: toolbar title
 * first, then the fragment's rows or its message. Without arg_title the default app title is
 * expected.
 */
package com.fennevio

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fennevio.ui.anime.characters.more.CharacterBrowseActivity
import com.fennevio.ui.authintication.profile.ProfileActivity
import com.fennevio.ui.authintication.profile.ProfileExtActivity
import com.fennevio.ui.authintication.profile.blockedUsers.BlockedUsersActivity
import com.fennevio.ui.browse.PublishedActivity
import com.fennevio.ui.news.detail.NewsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Each host screen as a user starts it, with its toolbar and the content its fragment loads. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest : WithServers() {

    /**
     * The text expected whenever the fragment's load fails.
     */
    private val failed = "Could not load this page."

    /** The visible texts of the screen started with [extras], once its content has loaded. */
    private fun show(screen: Class<out Activity>, extras: Bundle?): List<String> {
        val intent = Intent(RuntimeEnvironment.getApplication(), screen)
        extras?.let { intent.putExtras(it) }
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        // The condition holds once no visible TextView reads Loading…, i.e. once the load has
        // settled.
        waitFor { texts(activity.window.decorView).none { it == "Loading…" } }
        return texts(activity.window.decorView)
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views are cut with their whole subtree, so the empty-view message drops out once
        // the list has rows.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Only Long and Boolean keep their type; an Int such as 1 instead of 1L would be stored as the
     * string "1", and getLong on it then gives 0, so ids must be Long literals.
     */
    private fun extras(vararg pairs: Pair<String, Any>) = Bundle().apply {
        pairs.forEach { (key, value) ->
            when (value) {
                is Long -> putLong(key, value)
                is Boolean -> putBoolean(key, value)
                else -> putString(key, value.toString())
            }
        }
    }

    @Test
    fun characterBrowseShowsStaffOrCharactersOfTheSeries() {
        // show_staff true is expected to list the staff, false the characters, each as name ·
        // role.
        assertEquals(listOf("Staff", "Ren Takada · Director", "Yui Mori · Music"),
            show(CharacterBrowseActivity::class.java, extras("arg_title" to "Staff", "arg_id" to 1L, "show_staff" to true)))
        assertEquals(listOf("Cast", "Daichi Sano · Main"),
            show(CharacterBrowseActivity::class.java, extras("arg_title" to "Cast", "arg_id" to 2L, "show_staff" to false)))
        // Id 9 is expected to fail; id 3 with no show_staff to give an empty list and the
        // nothing-found message.
        assertEquals(listOf("Cast", failed),
            show(CharacterBrowseActivity::class.java, extras("arg_title" to "Cast", "arg_id" to 9L, "show_staff" to false)))
        assertEquals(listOf("Cast", "Nothing to show."),
            show(CharacterBrowseActivity::class.java, extras("arg_title" to "Cast", "arg_id" to 3L)))
        // With no extras at all the default title shows and the load fails.
        assertEquals(listOf("Fennevio", failed), show(CharacterBrowseActivity::class.java, null))
    }

    @Test
    fun profileShowsTheAccountOrTheUserOfTheExtras() {
        // With no arg_id ProfileActivity shows the signed-in account; arg_title changes only the
        // toolbar.
        assertEquals(listOf("Fennevio", "fenn", "Watches everything twice."), show(ProfileActivity::class.java, null))
        assertEquals(listOf("Me", "fenn", "Watches everything twice."), show(ProfileActivity::class.java, extras("arg_title" to "Me")))
        // ProfileExtActivity with arg_id 2 is expected to show that user, and with 9 to fail.
        assertEquals(listOf("Fennevio", "kaito", "Mecha first."), show(ProfileExtActivity::class.java, extras("arg_id" to 2L)))
        assertEquals(listOf("Fennevio", failed), show(ProfileExtActivity::class.java, extras("arg_id" to 9L)))
    }

    @Test
    fun blockedUsersShowsTheAccountsBlockedUsers() {
        assertEquals(listOf("Blocked", "spoilerbot"), show(BlockedUsersActivity::class.java, extras("arg_title" to "Blocked")))
    }

    @Test
    fun publishedShowsOnlyPublishedSeries() {
        // Rows follow the answer's order, each as title and year.
        assertEquals(listOf("New", "Harbor Lights (2019)", "Iron Meadow (2021)"),
            show(PublishedActivity::class.java, extras("arg_title" to "New")))
    }

    @Test
    fun newsShowsTheArticleOfTheExtras() {
        // Two rows, title then text; id 9 fails.
        assertEquals(listOf("Fennevio", "Iron Meadow wins", "Iron Meadow took the award for best action series."),
            show(NewsActivity::class.java, extras("arg_id" to 2L)))
        assertEquals(listOf("Fennevio", failed), show(NewsActivity::class.java, extras("arg_id" to 9L)))
    }
}
