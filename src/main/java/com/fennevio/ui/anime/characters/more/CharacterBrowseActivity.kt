/*
 * Shows either a staff list or a character list fragment under a toolbar, chosen from intent
 * extras. onPostCreate sets the title, stores the chosen fragment in supportFragment and calls
 * updateUI, which swaps it into the frame.
 */
package com.fennevio.ui.anime.characters.more

import android.os.Bundle
import app.core.ui.anime.characters.more.CharacterListFragment
import app.core.ui.anime.characters.more.StaffListFragment
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.presenter.BasePresenter
import com.fennevio.R
import com.google.android.material.appbar.MaterialToolbar

class CharacterBrowseActivity : BaseActivity() {

    /**
     * Lazy, so the lookup first runs in onCreate after setContentView has inflated the toolbar.
     */
    private val toolbar by lazy {
        findViewById<MaterialToolbar>(R.id.supportToolbar)
    }

    override val presenter: BasePresenter by lazy { BasePresenter.newInstance(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.support_frame_activity)
        setSupportActionBar(toolbar)
    }

    override fun updateUI() {
        with(supportFragment) {
            when (this) {
                // With no fragment chosen nothing is committed; otherwise the fragment's toString
                // becomes its transaction tag.
                null -> return@with
                else -> supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.circularRevealFrameLayout, this, toString())
                    .commit()
            }
        }
    }

    override fun makeRequest() = Unit

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val arguments = intent?.extras
        arguments?.takeIf { it.containsKey("arg_title") }?.run {
            toolbar.title = getString("arg_title")
        }

        // "show_staff" chooses between the staff list and the character list
        supportFragment = when {
            // Missing extras, or no true "show_staff" flag, select the character list; null extras
            // are replaced by an empty Bundle.
            arguments?.getBoolean("show_staff") == true -> StaffListFragment.newInstance(arguments ?: Bundle())
            else -> CharacterListFragment.newInstance(arguments ?: Bundle())
        }
        updateUI()
    }
}
