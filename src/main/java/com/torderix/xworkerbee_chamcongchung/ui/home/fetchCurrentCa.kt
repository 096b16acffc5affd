/*
 * Fetches the current ca for an employee and employer through safeApiCall, then switches to the
 * main dispatcher and routes the wrapped result to LiveData: success data goes to
 * currentCaLiveData and errors go to networkErrorExceptionLiveData.
 */
package com.torderix.xworkerbee_chamcongchung.ui.home

import com.torderix.xworkerbee_chamcongchung.ResultState
import com.torderix.xworkerbee_chamcongchung.models.CurrentCaModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.fetchCurrentCa(employeeId: String, employerId: String) {
        val result = safeApiCall {
            fetchCurrentCaResult(employeeId,employerId)
        }

        withContext(Dispatchers.Main) {
            this@fetchCurrentCa.handleCurrentCaResult(result)
        }
    }

suspend fun HomeViewModel.fetchCurrentCaResult(employeeId: String, employerId: String) =
    mApi.fetchCurrentCa(employeeId, employerId)

fun HomeViewModel.handleCurrentCaResult(result: ResultState<CurrentCaModel>) {
    // A Loading result is ignored, so observers see nothing until a Success or Error arrives.
    when (result) {
        is ResultState.Success -> currentCaLiveData.postValue(result.data)
        is ResultState.Error -> networkErrorExceptionLiveData.postValue(result.exception)
        is ResultState.Loading -> {}
    }
}
