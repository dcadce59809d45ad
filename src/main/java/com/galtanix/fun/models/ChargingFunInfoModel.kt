/*
 * Parsed form of the info JSON: a list of categories, each with its contents. Content is mutable
 * and Serializable, so a screen can rewrite its addresses and then pass it to AnimationActivity as
 * an intent extra.
 */
package com.galtanix.`fun`.models

import java.io.Serializable

/**
 * The info JSON: categories, each with the animations it offers.
 */
data class ChargingFunInfoModel(val data: List<Data>) {
    data class Data(val category: String, val contents: List<Content>) {
        /**
         * thumb_ref and video_ref start as storage references and are swapped for local or download
         * URLs once fetched; original_video_ref keeps the reference. Passed to AnimationActivity as
         * the "data" extra.
         */
        data class Content(
            var type: String,
            var id: Int,
            var status: Int,
            var thumb_ref: String,
            var video_ref: String,
            var original_video_ref: String
        ) : Serializable
    }
}
