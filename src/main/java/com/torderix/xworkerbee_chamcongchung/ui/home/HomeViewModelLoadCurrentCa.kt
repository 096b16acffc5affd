/*
 * Fetches one employee's current shift for the employer and publishes the outcome. Data goes to
 * currentCaLiveData, and an exception goes to the networkErrorExceptionLiveData stream that the
 * other loaders also feed. A Loading result publishes nothing.
 */
package com.torderix.xworkerbee_chamcongchung.ui.home

import com.torderix.xworkerbee_chamcongchung.ResultState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.loadCurrentCa(employeeId: String,employerId:String){
    val apiResult = safeApiCall {  mApi.fetchCurrentCa(employeeId,employerId)}
    withContext(Dispatchers.Main){
        // postValue still queues delivery to a later main-thread pass.
        when(apiResult){
            is ResultState.Success->currentCaLiveData.postValue(apiResult.data)
            is ResultState.Error->networkErrorExceptionLiveData.postValue(apiResult.exception)
            is ResultState.Loading->{}
        }
    }
}
