/*
 * Adds nothing to SupportPresenter; the private constructor leaves newInstance as the only way to
 * create one.
 */
package app.core.ui.base.presenter

import android.content.Context
import io.wax911.support.custom.presenter.SupportPresenter

class BasePresenter private constructor(context: Context) : SupportPresenter(context) {

    companion object {
        fun newInstance(context: Context) = BasePresenter(context)
    }
}
