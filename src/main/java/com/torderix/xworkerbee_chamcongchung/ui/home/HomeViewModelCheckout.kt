/*
 * Uploads a checkout photo with employee, shift and coordinate text fields as one multipart
 * request, then publishes the outcome to LiveData. checkout runs the call inside safeApiCall and
 * hands the returned ResultState to handleCheckoutResult on the main dispatcher.
 */
package com.torderix.xworkerbee_chamcongchung.ui.home

import com.torderix.xworkerbee_chamcongchung.ResultState
import com.torderix.xworkerbee_chamcongchung.entries.BaseResponse
import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

suspend fun HomeViewModel.checkout(imagePath: String, employeeId: String, idCa: String,kinhDo:String,vido:String) {
    val imagefile = File(imagePath)
    val requestFile =
        RequestBody.create(MediaType.parse("multipart/form-data"), imagefile)
    // The part is named "Image", and ".png" is appended to the file's own name, so "a.jpg" is sent
    // as "a.jpg.png".
    val body = MultipartBody.Part.createFormData(
        "Image",
        imagefile.name + ".png",
        requestFile
    )
    val _employeeid = RequestBody.create(MediaType.parse("multipart/form-data"), employeeId)
    val _idca = RequestBody.create(MediaType.parse("multipart/form-data"), idCa)
    val _kinhdo = RequestBody.create(MediaType.parse("multipart/form-data"), kinhDo)
    val _vido = RequestBody.create(MediaType.parse("multipart/form-data"), vido)
    val apiResult = safeApiCall {
        mApi.checkout(
            _employeeid,
            _idca,
            _vido,
            _kinhdo,
            body
        )
    }
    // The result is handled only after the request has finished.
    withContext(Dispatchers.Main) {
        handleCheckoutResult(apiResult)
    }
}

fun HomeViewModel.handleCheckoutResult(result: ResultState<BaseResponse>) {
    // Success posts the response body and Error posts the exception, while Loading posts nothing.
    when (result) {
        is ResultState.Success -> checkoutStatusLiveData.postValue(result.data)
        is ResultState.Error -> networkErrorExceptionLiveData.postValue(result.exception)
        is ResultState.Loading -> {}
    }
}
