/*
 * Base for screens that host one SupportFragment: subclasses provide the presenter, assign
 * supportFragment before updateUI shows it, and define makeRequest themselves.
 */
package app.core.ui.base.activity

import androidx.appcompat.app.AppCompatActivity
import io.wax911.support.custom.fragment.SupportFragment
import io.wax911.support.custom.presenter.SupportPresenter

/** A screen that shows one [supportFragment] below its toolbar. */
abstract class BaseActivity : AppCompatActivity() {

    abstract val presenter: SupportPresenter?

    protected var supportFragment: SupportFragment? = null

    /** Shows [supportFragment]. */
    abstract fun updateUI()

    abstract fun makeRequest()
}
