/*
 * Robolectric tests of MainActivity's drawer, menu navigation, logout confirmation and offline
 * dialog, each run on an activity handed over by the base class's withMain. shownFragment reads
 * which destination is on screen, and settleDrawer advances the clock and draws so that an
 * animated drawer close can finish. Tests check side effects through Robolectric shadows:
 * registered location listeners, queued activity starts, the latest alert dialog. The offline test
 * changes the shared ConnectivityManager and puts the original network info back before it ends.
 */
package com.torderix.xworkerbee_chamcongchung

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import com.google.android.material.navigation.NavigationView
import com.torderix.xworkerbee_chamcongchung.common.AppSettings
import com.torderix.xworkerbee_chamcongchung.ui.chinhsach.ChinhSachFragment
import com.torderix.xworkerbee_chamcongchung.ui.home.HomeFragment
import com.torderix.xworkerbee_chamcongchung.ui.huongdan.HuongDanFragment
import com.torderix.xworkerbee_chamcongchung.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo

class MainScreenTest : AppTest() {
    /**
     * The nav host keeps its destinations in its child fragment manager; last() is the fragment
     * added most recently, and it throws if the list is empty.
     */
    private fun MainActivity.shownFragment() =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last()

    /** Draws the screen while time passes, so that the drawer's slide settles. */
    private fun MainActivity.settleDrawer() = repeat(20) {
        // Twenty steps of 50 ms give one second of clock time. DrawerLayout continues its slide in
        // computeScroll, which runs during draw, so without drawing a closing drawer could stay
        // partly open.
        idle(50)
        // A 1x1 bitmap is enough, because only the draw pass matters, not the pixels.
        window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun drawerShowsCompanyAndMenuNavigates() {
        withMain { activity ->
            val navView = activity.findViewById<NavigationView>(R.id.nav_view)
            assertEquals(COMPANY, navView.getHeaderView(0).findViewById<TextView>(R.id.nav_header_tv_fullname).text)
            assertTrue(activity.shownFragment() is HomeFragment)
            val locations = shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            // mapOf keeps insertion order, so Home comes last and the loop ends back on the start
            // screen.
            val destinations = mapOf(R.id.nav_huong_dan to HuongDanFragment::class.java,
                R.id.nav_chinh_sach to ChinhSachFragment::class.java, R.id.nav_home to HomeFragment::class.java)
            destinations.forEach { (id, fragment) ->
                navView.menu.performIdentifierAction(id, 0)
                idle()
                assertEquals(id, activity.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
                assertEquals(fragment, activity.shownFragment().javaClass)
                // Location updates must be registered only while Home is shown: for example, after
                // moving to the guide screen the listener list must be empty, so leaving Home must
                // unregister.
                assertEquals(fragment == HomeFragment::class.java, locations.locationUpdateListeners.isNotEmpty())
            }
        }
    }

    @Test
    fun closeButtonAndBackCloseTheOpenDrawer() {
        withMain { activity ->
            val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
            val navView = activity.findViewById<NavigationView>(R.id.nav_view)
            // animate=false opens the drawer at once; only the close needs settling.
            drawer.openDrawer(Gravity.LEFT, false)
            navView.getHeaderView(0).findViewById<ImageView>(R.id.nav_header_img_close_menu).performClick()
            activity.settleDrawer()
            assertFalse(drawer.isDrawerOpen(Gravity.LEFT))

            drawer.openDrawer(Gravity.LEFT, false)
            // Back with the drawer open must close the drawer rather than finish the activity, as
            // checked below.
            activity.onBackPressed()
            activity.settleDrawer()
            assertFalse(drawer.isDrawerOpen(Gravity.LEFT))
            assertFalse(activity.isFinishing)
        }
    }

    @Test
    fun logoutAsksThenClearsSettingsAndOpensLogin() {
        withMain { activity ->
            shadowOf(activity).clickMenuItem(R.id.action_logout)
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            // Cancel comes first: it must keep the stored login and the activity.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            idle()
            assertFalse(dialog.isShowing)
            assertEquals(EMPLOYER_ID, AppSettings.getInstance().userId)
            assertFalse(activity.isFinishing)

            shadowOf(activity).clickMenuItem(R.id.action_logout)
            (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            // Confirming clears the stored login, then the login screen opens and this activity
            // finishes.
            assertNull(AppSettings.getInstance().userId)
            assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun offlineScreenShowsWhileTheConnectionIsGone() {
        withMain { activity ->
            val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Kept so the connection can be restored and the dialog seen to close.
            val online = manager.activeNetworkInfo
            val connectivity = shadowOf(manager)
            // The test only changes what activeNetworkInfo returns and then lets a second pass, so
            // the activity must notice the change within that second.
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
            idle(1000)
            assertTrue(activity.mDialogNetworkDisconnect.isShowing)
            connectivity.setActiveNetworkInfo(online)
            idle(1000)
            assertFalse(activity.mDialogNetworkDisconnect.isShowing)
        }
    }
}
