/*
 * Tests the camera screen and the check-in and check-out flow on Home. The flow selects an
 * employee, reports a location, takes a photo through CustomCameraActivity and reads the result
 * panel. punch chains these steps: press the button, take the started camera intent, run the
 * camera with capture, hand its result back to the activity, and wait for the panel. Each test
 * starts with a fresh backend from AppTest.
 */
package com.torderix.xworkerbee_chamcongchung

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.torderix.xworkerbee_chamcongchung.activity.CustomCameraActivity
import com.torderix.xworkerbee_chamcongchung.common.AppSettings
import com.torderix.xworkerbee_chamcongchung.ui.home.HomeFragment
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CheckinTest : AppTest() {
    /** Runs the camera screen that the intent opens, presses capture, and returns its result. */
    private fun capture(intent: Intent): Intent {
        // setup() takes the activity through create, start and resume, so its views are ready for
        // the click.
        val camera = Robolectric.buildActivity(CustomCameraActivity::class.java, intent).setup().get()
        camera.findViewById<Button>(R.id.btCapture).performClick()
        // Capture must finish the camera with RESULT_OK and a result intent, which punch then
        // feeds back to the activity.
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        return shadowOf(camera).resultIntent
    }

    private fun HomeFragment.panelText(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun HomeFragment.shown(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

    /** Presses the check-in/out button, takes the photo, and waits for the result panel. */
    private fun MainActivity.punch(home: HomeFragment, expectedRequest: Int): Intent {
        home.mCheckinCheckoutBtn.performClick()
        // Takes the camera intent that the button started, so the test can run that activity
        // itself.
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(CustomCameraActivity::class.java.name, request.intent.component!!.className)
        // A fragment's request code reaches the activity with extra bits above the lower 16, so
        // only those 16 bits are compared.
        assertEquals(expectedRequest, request.requestCode and 0xffff)
        val photo = capture(request.intent)
        // Delivers the photo as the camera's answer, which reaches HomeFragment.onActivityResult
        // and starts the upload.
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, photo)
        waitFor { home.shown(R.id.fragment_cham_cong_cl_dialog) }
        return photo
    }

    @Test
    fun cameraAsksForPermissionsAndSavesACappedUprightPhoto() {
        AppSettings.getInstance().userId = EMPLOYER_ID
        // With the camera permission denied, the activity asks for its permissions as soon as it
        // starts.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val camera = Robolectric.buildActivity(CustomCameraActivity::class.java).setup().get()
        val asked = shadowOf(camera).lastRequestedPermission.requestedPermissions
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE), asked)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Only the camera is granted here; -1 is PERMISSION_DENIED for both storage permissions,
        // and capture still works.
        camera.onRequestPermissionsResult(0, asked, intArrayOf(PackageManager.PERMISSION_GRANTED, -1, -1))
        camera.findViewById<Button>(R.id.btCapture).performClick()
        val photo = File(shadowOf(camera).resultIntent.getStringExtra("IMG_DATA")!!)
        // The photo goes under the app's files directory, in a folder named after the package.
        assertEquals(File(app.filesDir, app.packageName), photo.parentFile)
        // The name is the employer id, then a date and time to the second, then six digits and
        // .jpg.
        assertTrue(photo.name, photo.name.matches(Regex("$EMPLOYER_ID-\\d{4}(-\\d\\d){5}\\.\\d{6}\\.jpg")))
        // inJustDecodeBounds reads only the size, without decoding pixels.
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(photo.path, size)
        // The saved photo is portrait, 360 wide by 480 high.
        assertEquals(360 to 480, size.outWidth to size.outHeight)
    }

    @Test
    fun cameraCloseFinishesWithoutResult() {
        val camera = Robolectric.buildActivity(CustomCameraActivity::class.java).setup().get()
        camera.findViewById<Button>(R.id.btClose).performClick()
        assertTrue(camera.isFinishing)
        // Close finishes without setting a result, so the caller sees RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).resultCode)
    }

    @Test
    fun checkInPostsThePhotoAndAsksForCheckOutAfter() = withMain { activity ->
        val home = activity.home()
        home.select("NV001")
        // Check-in needs a valid location first, so the device is placed at headquarters.
        home.moveTo(HQ_LATITUDE, HQ_LONGITUDE, valid)
        val photo = activity.punch(home, HomeFragment.REQUEST_CHECK_IN_CODE)
        assertTrue(home.shown(R.id.fragment_cham_cong_ll_success))
        assertEquals("Check in thành công", home.panelText(R.id.fragment_cham_cong_tv_check_in_out_status))
        assertTrue(home.panelText(R.id.fragment_cham_cong_check_in_out_time).matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        waitFor { home.requireView().findViewById<ImageView>(R.id.fragment_cham_cong_img_check_in_out).drawable != null }
        // After a successful check-in, the button switches to the check-out picture.
        waitFor { shadowOf(home.mCheckinCheckoutBtn.background).createdFromResId == R.drawable.ic_checkout }
        waitFor {
            // The table's third child holds the selected shift's check-in time once the table
            // reloads.
            val row = home.mTableLayoutCa.getChildAt(2)
            row.findViewById<TextView>(R.id.table_row_content_checkin_tv).text.matches(Regex("\\d\\d:\\d\\d:\\d\\d"))
        }

        // The backend refuses a second check-in of the same shift.
        home.onActivityResult(HomeFragment.REQUEST_CHECK_IN_CODE, Activity.RESULT_OK, photo)
        waitFor { home.shown(R.id.fragment_cham_cong_ll_unsuccess) }
        assertEquals("Check in không thành công", home.panelText(R.id.fragment_cham_cong_tv_check_in_out_status_fail))

        // Closing the failure panel hides the dialog and clears the selected employee.
        home.requireView().findViewById<Button>(R.id.fragment_cham_cong_btn_close_dialog_fail).performClick()
        assertTrue(!home.shown(R.id.fragment_cham_cong_cl_dialog))
        assertNull(home.mCurrentEmployeeModel)
    }

    @Test
    fun checkOutAfterCheckInEndsTheShift() = withMain { activity ->
        val home = activity.home()
        home.select("NV001")
        home.moveTo(HQ_LATITUDE, HQ_LONGITUDE, valid)
        activity.punch(home, HomeFragment.REQUEST_CHECK_IN_CODE)
        home.requireView().findViewById<Button>(R.id.fragment_cham_cong_btn_close_dialog).performClick()
        Thread.sleep(1000) // lets the search see the emptied field before the same query comes again
        home.select("NV001")
        home.moveTo(HQ_LATITUDE, HQ_LONGITUDE, valid)
        // The same employee now gets the check-out request code, because the shift already has a
        // check-in.
        activity.punch(home, HomeFragment.REQUEST_CHECK_OUT_CODE)
        assertEquals("Check out thành công", home.panelText(R.id.fragment_cham_cong_tv_check_in_out_status))
        // After check-out the shift is over, so the button is hidden.
        waitFor { home.mCheckinCheckoutBtn.visibility == View.INVISIBLE }
    }

    @Test
    fun invalidPlaceOpensNoCamera() = withMain { activity ->
        val home = activity.home()
        home.select("NV001")
        // Moving 0.01 degrees of latitude, about 1.1 km north, falls outside the allowed place.
        home.moveTo(HQ_LATITUDE + 0.01, HQ_LONGITUDE, invalid)
        home.mCheckinCheckoutBtn.performClick()
        // The button only shows a toast at an invalid place, and no camera screen starts.
        assertEquals("Địa điểm không hợp lệ", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun unreachableBackendShowsTheNetworkToast() = withMain { activity ->
        val home = activity.home()
        home.select("NV001")
        home.moveTo(HQ_LATITUDE, HQ_LONGITUDE, valid)
        home.mCheckinCheckoutBtn.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        val photo = capture(request.intent)
        // The photo is taken first and the backend stops before the result arrives, so only the
        // upload fails.
        backend.stop()
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, photo)
        waitFor { ShadowToast.getTextOfLatestToast() == "Vui lòng kiểm tra kết nối mạng!" }
    }
}
