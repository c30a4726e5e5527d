/*
 * Works like the plain profile screen but skips the title step. onCreate sets the frame layout and
 * action bar, onPostCreate wraps the intent extras into a profile fragment, and updateUI adds it
 * to the reveal frame.
 */
package com.fennevio.ui.authintication.profile

import android.os.Bundle
import app.core.ui.account.profile.ProfileFragment
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.presenter.BasePresenter
import com.fennevio.R
import io.wax911.support.custom.widget.SupportToolbar

class ProfileExtActivity : BaseActivity() {

    override val presenter : BasePresenter? by lazy {
        BasePresenter.newInstance(this)
    }
  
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

        // Missing extras become an empty Bundle, so the fragment never receives null arguments.
        supportFragment = ProfileFragment.newInstance(args ?: Bundle())
        updateUI()
    }

    override fun makeRequest() { }

    override fun updateUI() {
        val fragment = supportFragment
        fragment?.let {
            supportFragmentManager
                .beginTransaction().apply {
                    // commit is asynchronous, so the fragment is attached on a later main-thread
                    // pass, not before updateUI returns; the fragment's toString serves as its
                    // tag.
                    add(R.id.circularRevealFrameLayout, it, it.toString())
                    commit()
                }
        }
    }

}
