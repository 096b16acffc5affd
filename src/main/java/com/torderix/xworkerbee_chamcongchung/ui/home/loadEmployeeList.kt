package com.torderix.xworkerbee_chamcongchung.ui.home

import com.torderix.xworkerbee_chamcongchung.ResultState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.loadEmployeeList(employeeId: String,employerId:String) {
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

            // The whole list is posted even when it is empty. Unlike loadEmployee, no message is
            // raised for an empty list.
            if (result is ResultState.Success) {
                employeeListLiveData.postValue(result.data)

            } else if (result is ResultState.Error) {
                // On error, the previously posted list stays in place.
                networkErrorExceptionLiveData.postValue(result.exception)
            }
        }
    }
