/*
 * Sets up the process: installs MultiDex, keeps the application context in a companion field, and
 * each second checks connectivity and posts the result to networkLiveData as a NetworkState.
 */
package com.torderix.xworkerbee_chamcongchung

import android.app.Application
import android.content.Context
import android.os.Handler
import androidx.multidex.MultiDex
import com.torderix.xworkerbee_chamcongchung.utils.NetworkUtil
import com.torderix.xworkerbee_chamcongchung.utils.SingleLiveEvent

class XepApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // context is set before the first poll is posted, because the runnable reads it.
        context = this
        val handler = Handler()
        // Polls the connection state every second and publishes it
        handler.postDelayed(object : Runnable {
            override fun run() {
                val networkState = NetworkUtil.checkNetworkState(context)
                if (networkState) {
                    networkLiveData.postValue(NetworkState.Available)
                } else if (!networkState) {
                    networkLiveData.postValue(NetworkState.Disconnected)
                }
                // Re-posting this runnable keeps the poll running for the life of the process.
                handler.postDelayed(this, 1000)
            }
        }, 1000)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    sealed class NetworkState {
        object Disconnected : NetworkState()
        object Available : NetworkState()
    }

    companion object {
        lateinit var context: Context
        val networkLiveData = SingleLiveEvent<NetworkState>()
    }
}
