/*
 * Track entries; isSelected is mutable so a list can mark the current pick, and url becomes
 * AnimationActivity's musicUrl.
 */
package com.galtanix.`fun`.models

/**
 * The music JSON stored under MusicJson: the tracks MusicDialog lists after "None" and "Original".
 */
data class MusicModel(val data: List<Data>) {
    data class Data(
        var id: Int,
        var duration: Int,
        var title: String,
        var url: String,
        var isSelected: Boolean
    )
}
