package com.torderix.xworkerbee_chamcongchung

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.torderix.xworkerbee_chamcongchung.common.AppSettings
import com.torderix.xworkerbee_chamcongchung.ui.home.HomeFragment
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs each test against a fresh stand-in backend on the port that the pom points the app at,
 * with the device id set and the location and camera permissions granted.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val folder = TemporaryFolder()
    val app: Application = ApplicationProvider.getApplicationContext()
    lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = BackendServer(File("stubs/backend/data.json"), folder.newFolder("photos"))
        backend.start(18089)
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA)
    }

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper, and lets time pass, until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the block on the main screen, opened as the logged-in employer, and closes it. */
    fun withMain(block: (MainActivity) -> Unit) {
        AppSettings.getInstance().apply {
            userId = EMPLOYER_ID
            companyName = COMPANY
            userName = ACCOUNT
        }
        ActivityScenario.launch(MainActivity::class.java).use { it.onActivity(block) }
    }

    fun MainActivity.home() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.fragments.last() as HomeFragment

    /** Types the query into Home's search field and waits for the list that it gives. */
    fun HomeFragment.search(query: String, expected: List<String>) {
        mSearchTv.setText(query)
        waitFor { mEmployeeAdapter.data.map { it.maNhanVien } == expected }
    }

    /** Finds the employee by code and taps the row, then waits for the current shift. */
    fun HomeFragment.select(code: String) {
        waitFor { mDataEmployee.size == 3 }
        search(code, listOf(code))
        waitFor { mEmployeeRv.findViewHolderForAdapterPosition(0) != null }
        mCurrentCaTv.text = ""
        mMessageCheckinCheckoutTv.text = ""
        mEmployeeRv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { mCurrentCaTv.text.isNotEmpty() && mMessageCheckinCheckoutTv.text.isNotEmpty() }
    }

    /** Reports the device at the place, and waits for the location check to give the message. */
    fun HomeFragment.moveTo(latitude: Double, longitude: Double, message: String) {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
            it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        waitFor { mMessageCheckinCheckoutTv.text.toString() == message }
    }

    val valid: String get() = app.getString(R.string.txt_location_status_ok)
    val invalid: String get() = app.getString(R.string.txt_status_location_invalid)

    companion object {
        const val HQ_LATITUDE = 21.0278
        const val HQ_LONGITUDE = 105.8342
        const val EMPLOYER_ID = "1024"
        const val ACCOUNT = "HOANGLONG"
        const val PASSWORD = "hoanglong@2024"
        const val COMPANY = "Công ty TNHH Xây dựng Hoàng Long"
    }
}
