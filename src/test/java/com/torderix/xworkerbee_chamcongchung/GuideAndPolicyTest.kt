/*
 * Tests the guide and policy screens opened from the navigation drawer, and both view models'
 * error messages when the backend is down.
 */
package com.torderix.xworkerbee_chamcongchung

import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.ImageView
import com.google.android.material.navigation.NavigationView
import com.torderix.xworkerbee_chamcongchung.ui.chinhsach.ChinhSachViewModel
import com.torderix.xworkerbee_chamcongchung.ui.huongdan.HuongDanViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GuideAndPolicyTest : AppTest() {
    private fun MainActivity.open(menuItem: Int) {
        // Fires the menu item as a tap would, and idle() then runs the main looper so the screen
        // opens.
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(menuItem, 0)
        idle()
    }

    @Test
    fun guideShowsItsImageAtScreenWidth() = withMain { activity ->
        activity.open(R.id.nav_huong_dan)
        val image = activity.findViewById<ImageView>(R.id.image_huong_dan)
        waitFor { image.drawable != null }
        val screen = DisplayMetrics().also { activity.windowManager.defaultDisplay.getMetrics(it) }
        // The guide picture is 200 x 300.
        assertEquals(screen.widthPixels, image.layoutParams.width)
        // The height keeps the picture's proportions; for example, a 1080-pixel-wide screen gives
        // 1080 * 300 / 200 = 1620.
        assertEquals(screen.widthPixels * 300 / 200, image.layoutParams.height)
    }

    @Test
    fun policyShowsItsImage() = withMain { activity ->
        activity.open(R.id.nav_chinh_sach)
        val image = activity.findViewById<ImageView>(R.id.image_chinh_Sach)
        waitFor { image.drawable != null }
    }

    @Test
    fun unreachableBackendPostsTheErrorMessage() {
        backend.stop()
        // The view models are called directly, with no screen, so only their posted messages are
        // checked.
        val guide = HuongDanViewModel().apply { fetchHuongDan() }
        val policy = ChinhSachViewModel().apply { fetchChinhSach() }
        waitFor { guide.getMessageLiveData().value != null && policy.messageLiveData.value != null }
        // The policy message carries the exception text, which names the unreachable backend host.
        assertTrue(policy.messageLiveData.value!!.contains("127.0.0.1"))
    }
}
