package com.torderix.xworkerbee_chamcongchung

import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torderix.xworkerbee_chamcongchung.ui.login.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app in its host, Robolectric, against the stand-in backend that runs on its own
 * (see README): the manifest's application and launcher activity, then prints the screen's texts.
 * Run with: mvn test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        println("Application: ${app.javaClass.name}, backend: ${Constrains.BASE_URL}")
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "host-device-01")
        ActivityScenario.launch(LoginActivity::class.java).onActivity { activity ->
            println("Screen: ${activity.javaClass.simpleName}")
            printTexts(activity.window.decorView)
        }
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown) println("  ${view.hint ?: ""} | ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
