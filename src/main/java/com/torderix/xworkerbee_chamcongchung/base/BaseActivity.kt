/*
 * Gives subclass activities a blocking loading spinner, an API handle and a full-screen dialog
 * that follows the app-wide network state. setViewNoNetwork must run before showViewDisconnect or
 * hideViewDisconnect, because both use the lateinit dialog and Kotlin throws if it is read before
 * assignment. After that, the observer calls these two methods whenever
 * XepApplication.networkLiveData changes.
 */
package com.torderix.xworkerbee_chamcongchung.base

import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.kaopiz.kprogresshud.KProgressHUD
import com.torderix.xworkerbee_chamcongchung.R
import com.torderix.xworkerbee_chamcongchung.XepApplication
import com.torderix.xworkerbee_chamcongchung.module.Network
import com.torderix.xworkerbee_chamcongchung.services.AppApi

abstract class BaseActivity: AppCompatActivity() {

    private var mProgressLoading: KProgressHUD? = null
    /**
     * Fetched when the activity is constructed and set to null in onDestroy, so callers must
     * handle null afterwards.
     */
    var mApi: AppApi? = Network.getAppApi()

    override fun onDestroy() {
        super.onDestroy()
        mApi = null
    }

    fun showLoading() {
        // Each call creates a new HUD and replaces the reference, so hideLoading only reaches the
        // most recent one.
        mProgressLoading = KProgressHUD.create(this)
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
            // Dismissal is posted one second later on the calling thread's looper, so the spinner
            // stays visible for that extra second.
            Handler().postDelayed( { dismiss() },1000 )
        }
    }

    lateinit var mDialogNetworkDisconnect: NetworkDialog

    open fun hideViewDisconnect() {
        if (!isFinishing) {
            if (mDialogNetworkDisconnect.isShowing) {
                mDialogNetworkDisconnect.dismiss()
            }
        }
    }

    open fun showViewDisconnect() {
        // Not cancellable, so the user cannot close it with back; only an Available state hides
        // it.
        mDialogNetworkDisconnect.setCancelable(false)
        if (!isFinishing) {
            if (!mDialogNetworkDisconnect.isShowing) {
                mDialogNetworkDisconnect.show()
            }
        }
    }

    open fun setViewNoNetwork() {
        val viewNetworkDisconnect = View.inflate(this, R.layout.activity_network, null)
        mDialogNetworkDisconnect = NetworkDialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        mDialogNetworkDisconnect.addContentView(viewNetworkDisconnect,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
        )
        // Bound to this activity's lifecycle, so LiveData delivers updates only while it is
        // started and removes the observer on destroy. On becoming active it also receives the
        // current stored state.
        XepApplication.networkLiveData.observe(this, Observer { state ->
            when (state) {
                is XepApplication.NetworkState.Available -> {
                    hideViewDisconnect()
                }
                is XepApplication.NetworkState.Disconnected -> {
                    showViewDisconnect()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
