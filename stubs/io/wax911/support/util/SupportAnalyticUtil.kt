// Stand-in for the io.wax911.support library's analytics, which is not rebuilt: it only logs.
package io.wax911.support.util

import android.util.Log

class SupportAnalyticUtil {
    fun log(tag: String, message: String?) {
        Log.i(tag, message.orEmpty())
    }
}
