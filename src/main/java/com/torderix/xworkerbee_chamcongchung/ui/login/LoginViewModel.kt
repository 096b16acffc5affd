/*
 * Sends the account code and password to the login API on an IO coroutine and reports the outcome
 * as one-shot events. Success posts the LoginEntry, and failure posts the exception's message.
 */
package com.torderix.xworkerbee_chamcongchung.ui.login

import androidx.lifecycle.MutableLiveData
import com.torderix.xworkerbee_chamcongchung.ResultState
import com.torderix.xworkerbee_chamcongchung.base.BaseViewModel
import com.torderix.xworkerbee_chamcongchung.entries.LoginEntry
import com.torderix.xworkerbee_chamcongchung.utils.SingleLiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginViewModel : BaseViewModel() {
    /**
     * Each message reaches one observer once, so a screen that subscribes again does not repeat
     * the last error.
     */
    val messageLiveData = SingleLiveEvent<String>()
    val loginResultLiveData = SingleLiveEvent<LoginEntry>()

    fun login(accountCode: String, password: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // An exception without a message posts null to messageLiveData.
            when (val result = safeApiCall { mApi.login(accountCode, password) }) {
                is ResultState.Success -> loginResultLiveData.postValue(result.data)
                is ResultState.Error -> messageLiveData.postValue(result.exception.message)
                is ResultState.Loading -> {}
            }
        }
    }
}
