package com.torderix.xworkerbee_chamcongchung.ui.home

import com.torderix.xworkerbee_chamcongchung.ResultState
import com.torderix.xworkerbee_chamcongchung.utils.SingleLiveEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.loadCaTrongNgay(employeeId: String,employerId:String){
    val apiResult = safeApiCall{mApi.fetchCaTrongNgay(employeeId,employerId)}
    withContext(Dispatchers.Main){
        // The cast throws if caListLiveData is not a SingleLiveEvent; postValue still queues
        // delivery to a later main-thread pass.
        when(apiResult){
            is ResultState.Success->(caListLiveData as SingleLiveEvent<Any?>).postValue(apiResult.data)
            is ResultState.Error->networkErrorExceptionLiveData.postValue(apiResult.exception)
            is ResultState.Loading->{}
        }
    }
}
