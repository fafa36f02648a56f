package com.dorvotia.common.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * Fragment.requireView() of the later fragment library, which support 28 lacks.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
