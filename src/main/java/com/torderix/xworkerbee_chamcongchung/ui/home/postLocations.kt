/*
 * Forwards a location result to LiveData: Success data goes to locationsLiveData, Error goes to
 * networkErrorExceptionLiveData, and any other state is dropped silently.
 */
package com.torderix.xworkerbee_chamcongchung.ui.home

import com.torderix.xworkerbee_chamcongchung.ResultState
import com.torderix.xworkerbee_chamcongchung.entries.LocationEntry

fun HomeViewModel.postLocations(result: ResultState<LocationEntry>) {
        if (result is ResultState.Success) {
           locationsLiveData.postValue(result.data)
        } else if (result is ResultState.Error) {
            networkErrorExceptionLiveData.postValue(result.exception)
        }
    }
