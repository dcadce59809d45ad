package com.galtanix.`fun`.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** The activity that hosts this fragment, or null while it is not attached. */
val Fragment.lifecycleActivity: FragmentActivity?
    get() = activity
