/*
 * Shows the blocked users fragment in the shared frame layout, in the same order as the profile
 * screens. onCreate sets the layout and action bar. onPostCreate then applies an optional toolbar
 * title from the intent, creates the fragment from the raw extras and adds it through updateUI.
 */
package com.fennevio.ui.authintication.profile.blockedUsers

import android.os.Bundle
import app.core.ui.account.profile.blocked.BlockedUsersFragment
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.presenter.BasePresenter
import com.fennevio.R
import io.wax911.support.custom.widget.SupportToolbar

class BlockedUsersActivity : BaseActivity()
{
    override val presenter: BasePresenter? by lazy {
        BasePresenter.newInstance(this)
    }

    private val toolbar: SupportToolbar? by lazy {
        findViewById<SupportToolbar?>(R.id.supportToolbar)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.support_frame_activity)
        setSupportActionBar(toolbar)
    }

    override fun onPostCreate(bundle: Bundle?) {
        super.onPostCreate(bundle)

        if (intent.hasExtra("arg_title")) {
            this.intent.extras?.let {
                // The as String cast throws if the extra holds null or a non-String value, so
                // callers must put a String under this key.
                toolbar?.title = it["arg_title"] as String
            }
        }

        // Unlike the title step, the extras are passed with no fallback, so the fragment may get
        // null.
        supportFragment = BlockedUsersFragment.newInstance(intent.extras)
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
