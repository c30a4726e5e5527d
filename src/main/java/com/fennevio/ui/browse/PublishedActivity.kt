/*
 * Hosts the published fragment in the shared frame layout. The toolbar is bound in onCreate after
 * the layout is set. onPostCreate applies an optional title from the intent extras and creates the
 * fragment with those extras or an empty Bundle, and updateUI then adds it to the reveal frame.
 */
package com.fennevio.ui.browse

import android.os.Bundle
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.presenter.BasePresenter
import app.core.ui.browse.PublishedFragment
import com.fennevio.R
import io.wax911.support.custom.widget.SupportToolbar

class PublishedActivity : BaseActivity()
{
    private val toolbar: SupportToolbar? by lazy {
        findViewById<SupportToolbar>(R.id.supportToolbar)
    }

    override val presenter: BasePresenter? by lazy {
        BasePresenter.newInstance(this)
    }

    override fun onCreate(savedInstance: Bundle?)
    {
        super.onCreate(savedInstance)

        // Set activity layout resource
        setContentView(R.layout.support_frame_activity)
        // Set activity support widget
        setSupportActionBar(toolbar)

    }

    override fun onPostCreate(savedInstance: Bundle?)
    {
        super.onPostCreate(savedInstance)

        val args  = intent?.extras

        // Handle the configuration of the Support Toolbar
        args?.let {
            if (args.containsKey("arg_title"))
                // This runs after setSupportActionBar, so it replaces the title the action bar
                // set; getString yields null for a non-String value.
                toolbar?.title = it.getString("arg_title")
        }

        // Initialize the supported fragment
        supportFragment = PublishedFragment.newInstance(args ?: Bundle())
        updateUI()
    }

    override fun updateUI()
    {
        // The local copy reads the field once, so the null check and the add use the same
        // fragment.
        val supportFragment = supportFragment
        supportFragment?.let {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.circularRevealFrameLayout, it, it.toString())
                commit()
            }
        }
    }

    override fun makeRequest() { }

}
