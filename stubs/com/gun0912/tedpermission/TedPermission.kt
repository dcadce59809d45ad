// Replacement for TedPermission 2.x (not served here): check() looks the permissions up for real;
// all granted calls onPermissionGranted, else the denied message is shown and onPermissionDenied
// gets the missing ones.
package com.gun0912.tedpermission

import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.content.ContextCompat

interface PermissionListener {
    fun onPermissionGranted()
    fun onPermissionDenied(deniedPermissions: MutableList<String>?)
}

class TedPermission {
    class Builder(private val context: Context) {
        private var listener: PermissionListener? = null
        private var permissions: Array<out String> = emptyArray()
        private var deniedMessage: String? = null

        fun setPermissionListener(listener: PermissionListener) = apply { this.listener = listener }

        fun setPermissions(vararg permissions: String) = apply { this.permissions = permissions }

        fun setDeniedMessage(message: String) = apply { deniedMessage = message }

        /**
         * Ignored here; TedPermission labels its denied dialog's close button with it.
         */
        fun setDeniedCloseButtonText(text: String) = this

        /**
         * Nothing is requested; TedPermission first asks the user for missing permissions.
         */
        fun check() {
            val denied = permissions.filter {
                ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            }
            if (denied.isEmpty()) {
                listener?.onPermissionGranted()
            } else {
                deniedMessage?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
                listener?.onPermissionDenied(denied.toMutableList())
            }
        }
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = Builder(context)
    }
}
