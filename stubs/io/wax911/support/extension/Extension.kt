// Stand-in for the io.wax911.support library, which no registry serves: only what the app calls.
package io.wax911.support.extension

import android.util.Log
import okhttp3.ResponseBody

fun ResponseBody?.logError() {
    Log.e("Support", this?.string() ?: "no error body")
}
