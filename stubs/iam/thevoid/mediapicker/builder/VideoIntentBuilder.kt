// Part of the replacement for RxMediaPicker (not served here): the video quality that the pick
// intent asks for.
package iam.thevoid.mediapicker.builder

class VideoIntentBuilder {
    enum class VideoQuality(val value: Int) { LOW(0) }
}
