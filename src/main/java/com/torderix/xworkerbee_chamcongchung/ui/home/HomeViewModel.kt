package com.torderix.xworkerbee_chamcongchung.ui.home

import com.torderix.xworkerbee_chamcongchung.ResultState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class HomeViewModel: ViewModel() {
    /**
     * Suspends until the request finishes; nothing is returned and the result is only logged.
     */
    suspend fun  fetchLocations(employeeId: String) {
        val result = safeApiCall {
            mApi.fetchLocation(employeeId)
        }
        // Only the handling of the result runs on the main thread; the request above runs on
        // whatever dispatcher the caller uses.
        withContext(Dispatchers.Main) {
            when (result) {
                is ResultState.Success -> {
                    Timber.e(result.data.toString())
                }
                is ResultState.Error -> {
                    Timber.e(result.exception.message)
                }
                is ResultState.Loading -> {
                }
            }
        }
    }

    suspend fun  fetchMomo() {
        val result = safeApiCall {
            mApi.fetchMomo()
        }
        // Same pattern as fetchLocations: the result is logged on the main thread.
        withContext(Dispatchers.Main) {
            when (result) {
                is ResultState.Success -> {
                    Timber.e(result.data.toString())
                }
                is ResultState.Error -> {
                    Timber.e(result.exception.message)
                }
                is ResultState.Loading -> {
                }
            }
        }
    }
}
