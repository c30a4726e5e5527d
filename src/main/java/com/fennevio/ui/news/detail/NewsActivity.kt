/*
 * Shows one news detail fragment under a toolbar. onCreate inflates the frame layout and sets its
 * toolbar as the action bar. onPostCreate then applies an optional title extra, builds the
 * fragment from the launch intent's extras and calls updateUI, which adds that fragment into the
 * reveal frame. makeRequest is empty.
 */
package com.fennevio.ui.news.detail

import android.os.Bundle
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.presenter.BasePresenter
import app.core.ui.news.detail.NewsFragment
import com.fennevio.R
import io.wax911.support.custom.presenter.SupportPresenter
import io.wax911.support.custom.widget.SupportToolbar
import androidx.fragment.app.FragmentTransaction

class NewsActivity : BaseActivity() {

    private val toolbarLazy = lazy { findViewById<SupportToolbar>(R.id.supportToolbar) }

    private val presenterLazy = lazy {
        BasePresenter.newInstance(this)
    }

    override val presenter: SupportPresenter
        get() = presenterLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.support_frame_activity)
        setSupportActionBar(toolbarLazy.value)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val intentArgs = intent?.extras
        if (intentArgs != null && intentArgs.containsKey("arg_title")) {
            toolbarLazy.value.title = intentArgs.getString("arg_title")
        }
        // A missing extras bundle is replaced by an empty Bundle, so the fragment always gets
        // arguments.
        supportFragment = NewsFragment.newInstance(intentArgs ?: Bundle())

        updateUI()
    }

    override fun makeRequest() {}

    override fun updateUI() {
        if (supportFragment != null) {
            val manager = supportFragmentManager
            val transaction: FragmentTransaction = manager.beginTransaction()
            // The fragment's toString() value serves as its tag.
            transaction.add(R.id.circularRevealFrameLayout, supportFragment!!, supportFragment.toString())
            transaction.commit()
        }
    }
}
