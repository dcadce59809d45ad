// Part of the replacement for RxMediaPicker (not served here): the limits that the pick intent
// carries.
package iam.thevoid.mediapicker.rxmediapicker.metrics

import iam.thevoid.mediapicker.builder.VideoIntentBuilder
import java.util.concurrent.TimeUnit

class Quality(val quality: VideoIntentBuilder.VideoQuality)

class Duration(private val amount: Long, private val unit: TimeUnit) {
    val seconds: Long get() = unit.toSeconds(amount)
}

class MemorySize(private val amount: Long, private val unit: SizeUnit) {
    val bytes: Long get() = amount * unit.bytes
}

enum class SizeUnit(val bytes: Long) { GIGABYTE(1L shl 30) }
