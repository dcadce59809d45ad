/*
 * Single-method callback with no arguments, for signalling that a rewarded ad has completed.
 */
package com.galtanix.`fun`.listners

interface OnRewardedAdsCompleteListener {
    fun onCompleteListner()
}
