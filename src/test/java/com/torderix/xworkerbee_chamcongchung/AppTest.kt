package com.torderix.xworkerbee_chamcongchung

import android.Manifest
import android.app.Application
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.torderix.xworkerbee_chamcongchung.common.AppSettings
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
 * with the device id set and the location permissions granted.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val folder = TemporaryFolder()
    val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = BackendServer(File("stubs/backend/data.json"), folder.newFolder("photos"))
        backend.start(18089)
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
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

    companion object {
        const val EMPLOYER_ID = "1024"
        const val ACCOUNT = "HOANGLONG"
        const val PASSWORD = "hoanglong@2024"
        const val COMPANY = "Công ty TNHH Xây dựng Hoàng Long"
    }
}
