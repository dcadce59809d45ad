/*
 * Single-method callback, with no arguments and no result, for reporting that something has
 * completed.
 */
package com.galtanix.`fun`.listners

interface OnDownloadCompleteListener {

        fun onDownloadComplete()

}
