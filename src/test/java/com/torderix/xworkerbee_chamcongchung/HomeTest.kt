/*
 * Tests Home against the backend's three employees. It covers the first load of employees and
 * today's shifts, search by name, login name or code, and row taps. It also covers the selected
 * employee's detail, refreshing, location checks per employee, refused location permission and the
 * QR button.
 */
package com.torderix.xworkerbee_chamcongchung

import android.Manifest
import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torderix.xworkerbee_chamcongchung.ui.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {
    /**
     * Rows without a name cell give null and are dropped, so only shift names remain.
     */
    private val HomeFragment.tableTexts
        get() = (0 until mTableLayoutCa.childCount).map { mTableLayoutCa.getChildAt(it) }
            .mapNotNull { it.findViewById<TextView>(R.id.table_row_content_name_tv)?.text?.toString() }

    @Test
    fun homeListsEmployeesAndTodaysShifts() = withMain { activity ->
        val home = activity.home()
        // The table has five children but, as the next lines show, only one shift name.
        waitFor { home.mDataEmployee.size == 3 && home.mTableLayoutCa.childCount == 5 && home.mCurrentCaTv.text.isNotEmpty() }
        assertEquals(listOf("Nguyễn Thị Lan Anh", "Trần Văn Bình", "Lê Minh Cường"), home.mDataEmployee.map { it.hoTen })
        assertEquals(listOf("Ca cả ngày"), home.tableTexts)
        assertEquals("Ca: Ca cả ngày", home.mCurrentCaTv.text.toString())
        // After a second, the most recent dialog must no longer be showing.
        idle(1000)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.VISIBLE, home.mNoteSearchTv.visibility)
    }

    @Test
    fun searchMatchesNameLoginNameOrCodeIgnoringCase() = withMain { activity ->
        val home = activity.home()
        waitFor { home.mDataEmployee.size == 3 }
        // The login name matches regardless of case.
        home.search("lananh.NGUYEN", listOf("NV001"))
        assertEquals(View.INVISIBLE, home.mNoteSearchTv.visibility)
        home.search("nv002", listOf("NV002"))
        home.search("MINH", listOf("NV003"))
        // An empty query lists no one rather than everyone, and the hint comes back.
        home.search("", emptyList())
        assertEquals(View.VISIBLE, home.mNoteSearchTv.visibility)
        home.search("nv002", listOf("NV002"))
        home.search("no one", emptyList())
        assertEquals(View.VISIBLE, home.mNoteSearchTv.visibility)
    }

    @Test
    fun tappingARowAfterAnInsertPicksTheEmployeeItShows() = withMain { activity ->
        val home = activity.home()
        waitFor { home.mDataEmployee.size == 3 }
        // "NV00" matches all three codes.
        home.search("NV00", listOf("NV001", "NV002", "NV003"))
        waitFor { home.mEmployeeRv.findViewHolderForAdapterPosition(0) != null }
        // Inserting an employee at position 0 moves NV001's row to position 1. The click must use
        // the row's current position and pick NV001.
        home.mEmployeeAdapter.data.add(0, home.mDataEmployee[2])
        home.mEmployeeAdapter.notifyItemInserted(0)
        idle()
        val row = home.mEmployeeRv.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("NV001", row.findViewById<TextView>(R.id.item_employee_ma_nv_tv).text.toString())
        row.performClick()
        assertEquals("NV001", home.mCurrentEmployeeModel!!.maNhanVien)
    }

    @Test
    fun selectingAnEmployeeShowsTheDetailAndItsButton() = withMain { activity ->
        val home = activity.home()
        home.select("NV002")
        // Selecting an employee hides the list and shows the detail panel.
        assertEquals(View.INVISIBLE, home.mEmployeeRv.visibility)
        assertEquals(View.VISIBLE, home.mViewContentEmployeeLayout.visibility)
        assertEquals("Trần Văn Bình", home.mEmployeeNameTv.text.toString())
        assertEquals("binh.tran", home.mEmployeeUsernameTv.text.toString())
        assertEquals("Phòng Kỹ thuật", home.mEmployeeDepartmentTv.text.toString())
        // This employee has two shifts today, unlike the one shift of the first employee.
        waitFor { home.tableTexts == listOf("Ca sáng", "Ca chiều") }

        home.select("NV001")
        assertEquals("Ca: Ca cả ngày", home.mCurrentCaTv.text.toString())
        assertEquals(View.VISIBLE, home.mCheckinCheckoutBtn.visibility)
        // The first employee has not checked in yet, so the button shows the check-in picture.
        assertEquals(R.drawable.ic_checkin, shadowOf(home.mCheckinCheckoutBtn.background).createdFromResId)
    }

    @Test
    fun reloadAndSwipeFetchAgain() = withMain { activity ->
        val home = activity.home()
        home.select("NV001")
        home.mDataEmployee.clear()
        home.swipeRefreshLayout.isRefreshing = true
        // SwipeRefreshLayout keeps its listener in the private field mListener; reflection calls
        // it as a swipe would.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(home.swipeRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { home.mDataEmployee.size == 3 && !home.swipeRefreshLayout.isRefreshing }
        // A swipe refresh keeps the selected employee.
        assertEquals("NV001", home.mCurrentEmployeeModel!!.maNhanVien)

        home.mDataEmployee.clear()
        // The reload button clears the selection, the search text and the shown list, then fetches
        // the employees again.
        home.mReloadBtn.performClick()
        assertNull(home.mCurrentEmployeeModel)
        assertEquals("", home.mSearchTv.text.toString())
        assertTrue(home.mEmployeeAdapter.data.isEmpty())
        assertEquals(View.VISIBLE, home.mNoteSearchTv.visibility)
        assertEquals(View.INVISIBLE, home.mViewContentEmployeeLayout.visibility)
        waitFor { home.mDataEmployee.size == 3 }
    }

    @Test
    fun locationIsCheckedAgainstTheEmployeesPlaces() = withMain { activity ->
        val home = activity.home()
        home.select("NV001")
        // 0.0005 degrees of latitude is about 55 m and is accepted, while 0.002 degrees, about 222
        // m, is refused.
        home.moveTo(HQ_LATITUDE + 0.0005, HQ_LONGITUDE, valid)
        assertTrue(home.isValidLocation)
        home.moveTo(HQ_LATITUDE + 0.002, HQ_LONGITUDE, invalid)
        assertFalse(home.isValidLocation)

        home.select("NV002")
        // The second employee is also accepted at headquarters.
        home.moveTo(HQ_LATITUDE, HQ_LONGITUDE, valid)

        home.select("NV003")
        // The third employee gets the "no position found" message and stays invalid.
        home.moveTo(HQ_LATITUDE, HQ_LONGITUDE, "Không tìm thấy vị trí của bạn!")
        assertFalse(home.isValidLocation)
    }

    @Test
    fun withoutPermissionTheRequestDialogsCancelSaysSo() {
        // Location is refused before launch, so Home opens with the permission request dialog.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        withMain { activity ->
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            idle()
            assertFalse(dialog.isShowing)
            // Cancelling the request dialog leaves the "location not allowed" message on Home.
            assertEquals("Bạn chưa cho phép định vị!", activity.home().mMessageCheckinCheckoutTv.text.toString())
        }
    }

    @Test
    fun qrButtonToastsAndShowsTheLocationStatus() = withMain { activity ->
        val home = activity.home()
        home.mQrCodeBtn.performClick()
        idle()
        assertEquals("Developing", ShadowToast.getTextOfLatestToast())
        // No location has been reported yet, so the status shows the invalid-location text.
        assertEquals(invalid, home.mMessageCheckinCheckoutTv.text.toString())
    }
}
