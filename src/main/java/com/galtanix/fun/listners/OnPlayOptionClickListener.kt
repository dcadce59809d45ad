/*
 * Callback that delivers five independent Boolean option flags together in a single call, so the
 * receiver gets the whole option state at once.
 */
package com.galtanix.`fun`.listners

interface OnPlayOptionClickListener {
    fun onItemClick(isRepeatOn : Boolean,
                    isPercentageOn : Boolean,
                    isDecimalOn : Boolean,
                    isDateOn : Boolean,
                    isLightningOn: Boolean)
}
