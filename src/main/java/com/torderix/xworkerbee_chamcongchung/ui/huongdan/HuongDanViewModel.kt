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

    fun fetchHuongDan(){
        // Runs on the IO dispatcher, so results must be sent with postValue rather than setValue.
        CoroutineScope(Dispatchers.IO).launch {
            val searchResult = safeApiCall{
                mApi.fetchHuongDan()
            }

            if (searchResult is ResultState.Success) {
                val chinhSachModel = searchResult.data
                imageUrlLiveData.postValue(chinhSachModel.ketQua)
            } else if (searchResult is ResultState.Error){
                messageLiveData.postValue(searchResult.exception.message)
            }
        }
    }
}
