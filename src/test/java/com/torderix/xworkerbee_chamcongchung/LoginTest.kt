/*
 * Robolectric tests of LoginActivity: each test launches a fresh activity, fills or clicks its
 * views, then checks the views, clipboard, toasts, dialogs, the AppSettings singleton and the next
 * started activity. Login answers arrive asynchronously, so tests wait with the base class's
 * waitFor and idle before asserting.
 */
package com.torderix.xworkerbee_chamcongchung

import android.content.ClipboardManager
import android.content.Context
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import com.torderix.xworkerbee_chamcongchung.common.AppSettings
import com.torderix.xworkerbee_chamcongchung.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    /**
     * onActivity runs the block on the main thread; use closes the scenario afterwards, which
     * destroys the activity, so every test starts from a new one.
     */
    private fun launch(block: (LoginActivity) -> Unit) {
        ActivityScenario.launch(LoginActivity::class.java).use { it.onActivity(block) }
    }

    /**
     * setText fills the fields directly, without key events, so only the final values reach the
     * activity.
     */
    private fun LoginActivity.type(code: String, password: String) {
        findViewById<EditText>(R.id.etUserCode).setText(code)
        findViewById<EditText>(R.id.etPassword).setText(password)
    }

    @Test
    fun startShowsDeviceIdAndLastAccountCode() {
        // Set before launch, because the activity reads the remembered account code while it
        // builds its views.
        AppSettings.getInstance().userName = ACCOUNT
        launch {
            // The copy test expects this same text on the clipboard.
            assertEquals("a1b2c3", it.findViewById<TextView>(R.id.login_activity_uuid_tv).text.toString())
            assertEquals(ACCOUNT, it.findViewById<EditText>(R.id.etUserCode).text.toString())
        }
    }

    @Test
    fun copyPutsDeviceIdOnClipboard() = launch {
        it.findViewById<Button>(R.id.login_activity_imei_copy_tv).performClick()
        // The !! fails the test if the click put nothing on the clipboard.
        val clip = (it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("imei", clip.description.label)
        assertEquals("a1b2c3", clip.getItemAt(0).text.toString())
        assertEquals(it.getString(R.string.message_copy_done), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loginSavesUserAndOpensMain() = launch {
        it.type(ACCOUNT, PASSWORD)
        it.findViewById<Button>(R.id.btnLogin).performClick()
        // The login request is asynchronous; the activity finishing itself is the sign that it is
        // done and AppSettings is filled.
        waitFor { it.isFinishing }
        val settings = AppSettings.getInstance()
        assertEquals(EMPLOYER_ID, settings.userId)
        assertEquals(COMPANY, settings.companyName)
        assertEquals(ACCOUNT, settings.userName)
        // Matched exactly, so any change to this app string breaks the test.
        assertEquals("Đăng nhập thành công", ShadowToast.getTextOfLatestToast())
        // The !! fails if the started intent has no explicit component.
        assertEquals(MainActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className)
        // After a second of idle time, the latest dialog must be closed; with no dialog ever
        // shown, getLatestDialog gives null and the test fails.
        idle(1000)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun doneOnPasswordWithEmptyFieldAsksToFillIn() = launch {
        it.type(ACCOUNT, "")
        // Simulates the keyboard's Done key on the password field.
        it.findViewById<EditText>(R.id.etPassword).onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Vui lòng điền"))
        // No dialog at all: the empty field is rejected before any request opens one.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun wrongPasswordShowsMessageAndStays() = launch {
        it.type(ACCOUNT, "wrong")
        it.findViewById<Button>(R.id.btnLogin).performClick()
        waitFor { ShadowToast.shownToastCount() > 0 }
        // The error toast must carry the HTTP status 401.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("401"))
        assertFalse(it.isFinishing)
        // Assumes userId is null when the test starts; a failed login must leave it unset.
        assertNull(AppSettings.getInstance().userId)
        idle(1000)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
