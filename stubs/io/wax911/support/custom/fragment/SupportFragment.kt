// Stand-in for the io.wax911.support library, which no registry serves: only what the app calls.
package io.wax911.support.custom.fragment

import androidx.fragment.app.Fragment

abstract class SupportFragment : Fragment()
