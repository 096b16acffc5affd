/*
 * Fetches the image URL on a background coroutine and exposes the outcome through two LiveData
 * values: the URL on success, the error message on failure.
 */
package com.torderix.xworkerbee_chamcongchung.ui.huongdan

import androidx.lifecycle.MutableLiveData
import com.torderix.xworkerbee_chamcongchung.ResultState
import com.torderix.xworkerbee_chamcongchung.base.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HuongDanViewModel : BaseViewModel() {

    private val imageUrlLiveData = MutableLiveData<String>()
    private val messageLiveData = MutableLiveData<String>()

    fun getImageUrlLiveData(): MutableLiveData<String>{
        return imageUrlLiveData
    }

    fun getMessageLiveData(): MutableLiveData<String>{
        return messageLiveData
    }

    /**
     * Runs on Dispatchers.IO, so results are handed over with postValue, which delivers them on
     * the main thread; result states other than Success and Error post nothing.
     */
    fun fetchHuongDan(){
        CoroutineScope(Dispatchers.IO).launch {
            val result = safeApiCall{
                mApi.fetchHuongDan()
            }

            if (result is ResultState.Success) {
                val chinhSachModel = result.data
                imageUrlLiveData.postValue(chinhSachModel.ketQua)
            } else if (result is ResultState.Error){
                messageLiveData.postValue(result.exception.message)
            }
        }
    }
}
