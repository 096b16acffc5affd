package com.torderix.xworkerbee_chamcongchung

import android.content.Context
import android.provider.Settings
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torderix.xworkerbee_chamcongchung.ui.login.LoginActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsLoginFields() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        ActivityScenario.launch(LoginActivity::class.java).onActivity { activity ->
            assertNotNull(activity.findViewById<EditText>(R.id.etUserCode))
            assertNotNull(activity.findViewById<EditText>(R.id.etPassword))
            assertNotNull(activity.findViewById<TextView>(R.id.login_activity_uuid_tv))
        }
    }
}
