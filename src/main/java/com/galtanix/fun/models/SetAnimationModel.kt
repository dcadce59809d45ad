package com.galtanix.`fun`.models

/**
 * The animation the user set, saved as JSON under SetAnimationModel and shown while charging.
 */
data class SetAnimationModel(
    val category: String,
    val videoURl: String,
    val originalVideoURl: String,
    val isRepeatOn: Boolean,
    val isPercentageOn: Boolean,
    val isDecimalOn: Boolean,
    val isDateOn: Boolean,
    val isLightningOn: Boolean,
    val isCustomMusicSet: Boolean,
    val customMusicUrl: String
)
