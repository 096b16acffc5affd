// Stand-in for the CameraX alpha API (androidx.camera:camera-core 1.0.0-alpha), which no
// registry serves any more: just the members that CustomCameraActivity calls. The camera is a
// device, so there is no preview; a capture hands the listener a JPEG frame that it makes itself,
// and, as a camera, it binds only with the CAMERA permission.
package androidx.camera.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.media.Image
import android.view.Surface
import androidx.lifecycle.LifecycleOwner
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

object CameraX {
    enum class LensFacing { FRONT, BACK }

    internal val bound = mutableSetOf<UseCase>()

    fun unbindAll() = bound.clear()

    // A camera opens only with the CAMERA permission; without it nothing is bound.
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, vararg useCases: UseCase) {
        if ((lifecycleOwner as Context).checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            bound.addAll(useCases)
    }
}

enum class FlashMode { OFF }

abstract class UseCase

// With no preview to show, the lens makes no difference to it.
class PreviewConfig private constructor() {
    class Builder {
        fun setLensFacing(lensFacing: CameraX.LensFacing) = this
        fun build() = PreviewConfig()
    }
}

class Preview(config: PreviewConfig) : UseCase() {
    class PreviewOutput(val surfaceTexture: SurfaceTexture)

    fun interface OnPreviewOutputUpdateListener {
        fun onUpdated(output: PreviewOutput)
    }

    // No camera gives output here, so the listener is kept and never called.
    private var listener: OnPreviewOutputUpdateListener? = null

    fun setOnPreviewOutputUpdateListener(listener: OnPreviewOutputUpdateListener) {
        this.listener = listener
    }
}

class ImageCaptureConfig private constructor(val lensFacing: CameraX.LensFacing, val targetRotation: Int) {
    class Builder {
        private var lensFacing = CameraX.LensFacing.BACK
        private var targetRotation = Surface.ROTATION_0
        fun setLensFacing(lensFacing: CameraX.LensFacing) = apply { this.lensFacing = lensFacing }
        fun setTargetRotation(rotation: Int) = apply { targetRotation = rotation }
        // A made frame has no flash to fire.
        fun setFlashMode(flashMode: FlashMode) = this
        fun build() = ImageCaptureConfig(lensFacing, targetRotation)
    }
}

class ImageCapture(private val config: ImageCaptureConfig) : UseCase() {
    enum class UseCaseError { UNKNOWN_ERROR }

    abstract class OnImageCapturedListener {
        open fun onCaptureSuccess(image: ImageProxy?, rotationDegrees: Int) {}
        open fun onError(error: UseCaseError, message: String, exc: Throwable?) {}
    }

    /**
     * Hands the listener a plain 640x480 JPEG frame, as a sensor mounted sideways gives it, with
     * the rotation that turns it upright for the target rotation.
     */
    fun takePicture(listener: OnImageCapturedListener) {
        if (this !in CameraX.bound) {
            listener.onError(UseCaseError.UNKNOWN_ERROR, "Not bound to a lifecycle", null)
            return
        }
        val frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888)
        frame.eraseColor(Color.DKGRAY)
        val jpeg = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val sensorDegrees = if (config.lensFacing == CameraX.LensFacing.FRONT) 270 else 90
        val rotationDegrees = (sensorDegrees - config.targetRotation * 90 + 360) % 360
        listener.onCaptureSuccess(ImageProxy(JpegImage(jpeg.toByteArray())), rotationDegrees)
    }

    private class JpegImage(jpeg: ByteArray) : Image() {
        private val plane = object : Plane() {
            private val buffer = ByteBuffer.wrap(jpeg)
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = buffer
        }
        private val timestamp = System.nanoTime()

        override fun getFormat() = ImageFormat.JPEG
        override fun getWidth() = FRAME_WIDTH
        override fun getHeight() = FRAME_HEIGHT
        override fun getTimestamp() = timestamp
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> = arrayOf(plane)
        override fun close() {}
    }

    private companion object {
        const val FRAME_WIDTH = 640
        const val FRAME_HEIGHT = 480
    }
}

class ImageProxy(val image: Image?) {
    fun close() = image?.close()
}
