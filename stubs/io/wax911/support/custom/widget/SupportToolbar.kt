// Stand-in for the io.wax911.support library, which no registry serves: only what the app calls.
package io.wax911.support.custom.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.MaterialToolbar

open class SupportToolbar(context: Context, attrs: AttributeSet?) : MaterialToolbar(context, attrs)
