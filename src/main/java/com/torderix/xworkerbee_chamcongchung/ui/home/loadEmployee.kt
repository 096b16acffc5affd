/*
 * Looks up an employee for an employer and publishes only the first record of the returned list.
 * An empty list posts a user message instead, errors go to networkErrorExceptionLiveData, and
 * Loading results are dropped.
 */
package com.torderix.xworkerbee_chamcongchung.ui.home

import com.torderix.xworkerbee_chamcongchung.ResultState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.loadEmployee(employeeId: String,employerId:String) {
        // An empty id asks the API for all employees
        var requestedId = "all"
        if(employeeId.isNotEmpty())
        {
            requestedId=employeeId
        }
        val result = safeApiCall {
            mApi.fetchEmployee(requestedId,employerId)
        }
        withContext(Dispatchers.Main) {

            if (result is ResultState.Success) {
                if (result.data.isNotEmpty()) {
                    // Any matches after index 0 are ignored, for example the extra rows an "all"
                    // request returns.
                    employeeLiveData.postValue(result.data[0])

                } else {
                    messageLiveData.postValue(
                        "Không tìm thấy nhân viên này!")
                }

            } else if (result is ResultState.Error) {
                networkErrorExceptionLiveData.postValue(result.exception)
            }
        }
    }
