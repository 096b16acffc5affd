/*
 * Fetches the policy content on a background coroutine and publishes either its ketQua value as
 * the image URL or the failure message.
 */
package com.torderix.xworkerbee_chamcongchung.ui.chinhsach

import androidx.lifecycle.MutableLiveData

import com.torderix.xworkerbee_chamcongchung.ResultState
import com.torderix.xworkerbee_chamcongchung.base.BaseViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChinhSachViewModel : BaseViewModel() {

    val imageUrlLiveData = MutableLiveData<String>()
    val messageLiveData = MutableLiveData<String>()

    fun fetchChinhSach() {

        // Work runs off the main thread, which is why results go out through postValue rather than
        // setValue; ResultState cases other than Success and Error are ignored.
        CoroutineScope(Dispatchers.IO).launch {

            val result = safeApiCall { mApi.fetchChinhSach()  }

            when (result) {


                is ResultState.Success -> {

                    imageUrlLiveData.postValue(result.data.ketQua)
                }

                is ResultState.Error -> {
                    messageLiveData.postValue(result.exception.message)
                }

                else -> {
                }
            }
        }
    }

}
