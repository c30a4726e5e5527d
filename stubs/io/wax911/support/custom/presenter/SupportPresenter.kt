// Stand-in for the io.wax911.support library, which no registry serves: only what the app calls.
package io.wax911.support.custom.presenter

import android.content.Context

abstract class SupportPresenter(val context: Context)
