/*
 * Shows a front-camera CameraX preview and, when the capture button is tapped, takes a picture,
 * rotates it upright, scales it down to at most 480 px tall, saves it as a JPEG in the app's files
 * folder and returns its path to the caller. The camera is bound in onCreate when permission is
 * already granted; otherwise onStart asks for permissions and onRequestPermissionsResult binds it.
 * bindCamera fills the imageCapture field that the capture listener reads, so taps before binding
 * do nothing.
 */
package com.torderix.xworkerbee_chamcongchung.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.Image
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.Gravity
import android.view.TextureView
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraX
import androidx.camera.core.FlashMode
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureConfig
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.torderix.xworkerbee_chamcongchung.R
import com.torderix.xworkerbee_chamcongchung.common.AppSettings
import com.torderix.xworkerbee_chamcongchung.common.Utils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The only type getOutputMediaFile builds a file for; any other value gives null.
 */
private const val MEDIA_TYPE_IMAGE = 1

class CustomCameraActivity() : AppCompatActivity(), Parcelable {

    private var imageCapture: ImageCapture? = null
    /**
     * Used by both the preview and the capture configuration, so both use the same lens.
     */
    private var lensFacing = CameraX.LensFacing.FRONT
    /**
     * Requested together by requestPermission, though only CAMERA gates binding.
     */
    private val permissions = arrayOf(
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_EXTERNAL_STORAGE
    )

    constructor(parcel: Parcel) : this() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Utils.adjustFontScale(resources.configuration, this)
        setContentView(R.layout.activity_custom_camera)
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            bindCamera()

        //Takes the capture
        findViewById<Button>(R.id.btCapture).setOnClickListener {
            // The safe call skips the tap while imageCapture is still null, before bindCamera has
            // run.
            imageCapture?.takePicture(object:ImageCapture.OnImageCapturedListener(){
                override fun onCaptureSuccess(image: ImageProxy?, rotationDegrees: Int) {
                    //Convert image to bitmap
                    val bitmap = image?.image?.toBitmap()
                    // The bitmap is a decoded copy, so the capture buffer can be released before
                    // the slower rotate, scale and save steps.
                    image?.close()
                    // If the proxy or its Image is null, the bitmap is null and the !! throws
                    // here.
                    val rotated = rotate(bitmap!!, rotationDegrees)
                    val width = rotated.width
                    val height = rotated.height
                    // Keeps the aspect ratio with integer math, for example 1080x1920 becomes
                    // 1080*480/1920 = 270 by 480; images 480 px tall or less are kept as they are.
                    val resized: Bitmap = if (height > 480) {
                        val resizedWidth = width * 480 / height
                        val resizedHeight = 480
                        Bitmap.createScaledBitmap(rotated, resizedWidth, resizedHeight, true)
                    } else rotated
                    //Save the image to a file named with the user id and the current date and time
                    val file = getOutputMediaFile(MEDIA_TYPE_IMAGE)
                    // getOutputMediaFile returns null when the folder cannot be made, and the !!
                    // then throws.
                    val stream = FileOutputStream(file!!)
                    // Quality 20 on the 0 to 100 scale keeps the saved file small.
                    resized.compress(Bitmap.CompressFormat.JPEG, 20, stream)
                    stream.close()

                    // putExtra the image path
                    val intent = Intent()
                    // Callers read the saved path back under this key.
                    intent.putExtra("IMG_DATA", file.path)
                    //Finish the camera activity
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                // The activity stays open, so the user can tap capture again.
                override fun onError(error: ImageCapture.UseCaseError, message: String, exc: Throwable?) {
                    Toast.makeText(this@CustomCameraActivity, "Không thể chụp ảnh", Toast.LENGTH_SHORT).show()
                }
            })
        }
        findViewById<Button>(R.id.btClose).setOnClickListener {
                // No result is set, so the caller receives RESULT_CANCELED.
                finish()
        }

    }

    // Builds the output file for a captured image, or null on failure
    @SuppressLint("SimpleDateFormat")
    internal fun getOutputMediaFile(type: Int): File? {
        try {
            // The folder is named after the package, inside the app's own files folder. It is created
            // only when missing, and a failed mkdirs shows a toast and yields null.
            val mediaStorageDir = File(applicationContext.filesDir, applicationContext.packageName)
            if (!mediaStorageDir.exists())
                if (!mediaStorageDir.mkdirs()) {
                    Log.d(applicationContext.packageName, "failed to create directory")
                    val toast = Toast.makeText(this,
                            "Không thể tạo thư mục để lưu trữ ảnh",
                        Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()

                    return null
                }
            // Pattern S is milliseconds, padded to six digits, for example 123 ms gives 000123.
            val timeStamp = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSSSSS").format(Date())
            var mediaFile: File? = null
            try {
                if (type == MEDIA_TYPE_IMAGE) {
                    // The user id prefix plus the timestamp makes names differ for the same user
                    // from one millisecond to the next.
                    mediaFile = File(mediaStorageDir.path + File.separator + AppSettings.getInstance().getUserId().toString() + "-" + timeStamp + ".jpg")
                }
            } catch (ex: Exception) {
            }

            return mediaFile
        } catch (ex: Exception) {
        }

        return null
    }

    // Rotating a bitmap, returns the result.
    fun rotate(bitmap: Bitmap, degree: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height

        val mtx = Matrix()
        mtx.postRotate(degree.toFloat())

        // A 90 or 270 degree rotation swaps the sides, so 1920x1080 becomes 1080x1920; a 0 degree
        // rotation still returns a new bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true)
    }

    private fun hasNoPermissions() : Boolean{
        // True when any one of the three permissions is missing.
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
    }

    fun requestPermission(){
        // Request code 0 is not checked in the result callback.
        ActivityCompat.requestPermissions(this, permissions, 0)    }

    private fun bindCamera(){
        //Unbind all use cases before binding
        CameraX.unbindAll()

        //Preview Configuration
        val previewConfig = PreviewConfig.Builder()
            .setLensFacing(lensFacing)
            .build()

        val preview = Preview(previewConfig)
        // The TextureView takes each new surface texture the preview produces.
        preview.setOnPreviewOutputUpdateListener {
            val textureView = findViewById<TextureView>(R.id.textureView)
            textureView.surfaceTexture = it.surfaceTexture
        }
        // Configure image capture
        val imageCaptureConfig = ImageCaptureConfig.Builder()
            .apply {
                // Taken from the display at bind time, so rotationDegrees in the capture callback
                // is relative to this orientation.
                setTargetRotation(windowManager.defaultDisplay.rotation)
                setLensFacing(lensFacing)
                setFlashMode(FlashMode.OFF)
            }.build()

        // Attaches the configuration to imageCapture object
        val capture = ImageCapture(imageCaptureConfig)
        imageCapture = capture

        // Binds camera to lifecycle based on the configuration
        CameraX.bindToLifecycle(this, capture, preview)
    }

    // The camera opens only with its permission, so it is bound once that is granted.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Rechecks the camera permission itself instead of reading grantResults, so a partial
        // grant that includes CAMERA still binds.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            bindCamera()
    }

    override fun onStart() {
        super.onStart()

        // onStart runs after onCreate, so on a first launch without permission the request comes
        // after the bind check has already been skipped.
        if(hasNoPermissions())
            requestPermission()

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes a copy of the new configuration, built with the Configuration copy constructor.
        Utils.adjustFontScale(Configuration(newConfig), this)
    }

    /**
     * Nothing is written, so a parceled instance carries no state.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CustomCameraActivity> {
        override fun createFromParcel(parcel: Parcel): CustomCameraActivity {
            // Reads nothing from the parcel and returns a fresh activity object.
            return CustomCameraActivity(parcel)
        }

        override fun newArray(size: Int): Array<CustomCameraActivity?> {
            return arrayOfNulls(size)
        }
    }
}

// Converting a Media.Image to a Bitmap
fun Image.toBitmap(): Bitmap {
    // BitmapFactory decodes encoded data, so this relies on plane 0 holding one complete encoded
    // picture.
    val buffer = planes[0].buffer
    // Rewinding and reading the full capacity takes every byte of the buffer from the start,
    // whatever its current position.
    buffer.rewind()
    val bytes = ByteArray(buffer.capacity())
    buffer.get(bytes)
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
