// Stand-in for the io.wax911.support library, which no registry serves: only what the app calls.
package io.wax911.support

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun Context.getCompatColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)
