/*
 * Handles a tap by running the fragment's location permission check, then starts check-in/checkout
 * or shows a short toast if the location is invalid.
 */
package com.torderix.xworkerbee_chamcongchung.ui.home

import android.view.View
import android.widget.Toast

class CheckLocationClickListener(
    private val fragment: HomeFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.checkLocationPermission {
            // isValidLocation is read when the permission callback runs, not at tap time.
            when (fragment.isValidLocation) {
                true -> fragment.startCheckinCheckout()
                false -> {
                    Toast
                        .makeText(fragment.requireContext(), "Địa điểm không hợp lệ", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }
}
