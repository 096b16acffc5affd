/*
 * Gives subclass fragments the same loading spinner and API handle as BaseActivity, but clears the
 * handle in onDetach rather than onDestroy.
 */
package com.torderix.xworkerbee_chamcongchung.base

import android.os.Handler
import androidx.fragment.app.Fragment
import com.kaopiz.kprogresshud.KProgressHUD
import com.torderix.xworkerbee_chamcongchung.module.Network
import com.torderix.xworkerbee_chamcongchung.services.AppApi

abstract class BaseFragment: Fragment() {

    private var mProgressLoading: KProgressHUD? = null
    var mApi: AppApi? = Network.getAppApi()

    override fun onDetach() {
        super.onDetach()
        mApi = null
    }

    fun showLoading() {
        // Built on the host activity, which is only available while the fragment is attached.
        mProgressLoading = KProgressHUD.create(this.activity)
        mProgressLoading?.apply {
            setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            setCancellable(false)
            setAnimationSpeed(2)
            setDimAmount(0.5f)
            show()
        }
    }

    fun hideLoading() {
        mProgressLoading?.apply {
            // Waits one second before dismissing, as in BaseActivity.
            Handler().postDelayed( { dismiss() },1000 )
        }
    }
}
