/*
 * Shows a profile fragment inside the shared frame layout. onCreate sets the layout and makes the
 * toolbar the action bar. onPostCreate then sets the toolbar title from the intent extras, builds
 * the fragment from those extras and calls updateUI, which adds the fragment to the reveal frame.
 */
package com.fennevio.ui.authintication.profile

import android.os.Bundle
import app.core.ui.account.profile.ProfileFragment
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.presenter.BasePresenter
import com.fennevio.R
import io.wax911.support.custom.widget.SupportToolbar

open class ProfileActivity : BaseActivity() {

    override val presenter : BasePresenter? by lazy {
        BasePresenter.newInstance(this)
    }
  
    /**
     * The lookup runs once on first access and its result is cached; onCreate first reads it only
     * after setContentView, so the view is found.
     */
    private val toolbar : SupportToolbar? by lazy {
        findViewById<SupportToolbar?>(R.id.supportToolbar)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.support_frame_activity)
        setSupportActionBar(toolbar)
    }
    
    override fun onPostCreate(bundle: Bundle?) {
        super.onPostCreate(bundle)

        val args = intent?.extras

        args?.let {
            if (args.containsKey("arg_title"))
                toolbar?.title = it.getString("arg_title")
        }

        // args is null when the intent has no extras, and it is passed on unchanged.
        supportFragment = ProfileFragment.newInstance(args)
        updateUI()
    }

    override fun makeRequest() { }

    override fun updateUI() {
        val fragment = supportFragment
        fragment?.let {
            supportFragmentManager
                .beginTransaction().apply {
                    add(R.id.circularRevealFrameLayout, it, it.toString())
                    commit()
                }
        }
    }

}
