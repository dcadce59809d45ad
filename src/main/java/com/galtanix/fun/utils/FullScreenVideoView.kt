/*
 * Sizes itself purely from the parent's measure specs, never from the video.
 */
package com.galtanix.`fun`.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/** A VideoView that fills its parent instead of keeping the video's aspect ratio. */
class FullScreenVideoView(context: Context, attrs: AttributeSet?) : VideoView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getDefaultSize gives the spec's size, or 0 when the spec is unspecified.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
    }
}
