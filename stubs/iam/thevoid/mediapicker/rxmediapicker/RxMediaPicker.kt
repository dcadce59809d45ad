// Replacement for RxMediaPicker (iam.thevoid.mediapicker, not served here): build() gives an
// Observable (served rxjava2) that starts the system's pick intent through the activity's result
// registry and emits the chosen Uri; UriTransformer.filepath turns it into a readable file path.
package iam.thevoid.mediapicker.rxmediapicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import iam.thevoid.mediapicker.rxmediapicker.metrics.Duration
import iam.thevoid.mediapicker.rxmediapicker.metrics.MemorySize
import iam.thevoid.mediapicker.rxmediapicker.metrics.Quality
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import java.io.File

class RxMediaPicker private constructor(private val activity: ComponentActivity) {
    private val intent = Intent(Intent.ACTION_PICK)

    fun pick(purpose: Purpose.Pick) = apply { intent.data = purpose.collection }

    fun videoQuality(quality: Quality) = apply { intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality.quality.value) }

    fun videoMaxDuration(duration: Duration) = apply { intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, duration.seconds) }

    fun videoMaxSize(size: MemorySize) = apply { intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, size.bytes) }

    fun build(): Observable<Uri> = Observable.create { emitter ->
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = activity.activityResultRegistry.register(
            "RxMediaPicker", ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher.unregister()
            val uri = result.data?.data
            if (result.resultCode == Activity.RESULT_OK && uri != null) emitter.onNext(uri)
            emitter.onComplete()
        }
        launcher.launch(intent)
    }

    companion object {
        @JvmStatic
        fun builder(context: Context) = RxMediaPicker(context as ComponentActivity)
    }
}

object Purpose {
    enum class Pick(val collection: Uri) { VIDEO(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) }
}

object UriTransformer {
    /** A file: Uri gives its own path; any other is copied into the cache and gives the copy's. */
    @JvmStatic
    fun filepath(context: Context) = ObservableTransformer<Uri, String> { upstream ->
        upstream.map { uri ->
            if (uri.scheme == "file") return@map uri.path!!
            val copy = File(context.cacheDir, "picked_" + System.currentTimeMillis())
            context.contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
            copy.path
        }
    }
}
