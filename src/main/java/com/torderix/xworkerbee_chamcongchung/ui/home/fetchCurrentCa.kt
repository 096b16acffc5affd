package com.torderix.xworkerbee_chamcongchung.ui.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.fetchCurrentCa(employeeId: String, employerId: String) {
        val result = safeApiCall {
            fetchCurrentCaResult(employeeId,employerId)
        }

        // handleCurrentCaResult runs on the main thread, and only after the API call has returned.
        withContext(Dispatchers.Main) {
            this@fetchCurrentCa.handleCurrentCaResult(result)
        }
    }
