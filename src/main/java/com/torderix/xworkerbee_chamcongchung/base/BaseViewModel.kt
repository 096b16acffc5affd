package com.torderix.xworkerbee_chamcongchung.base

import androidx.lifecycle.ViewModel
import com.torderix.xworkerbee_chamcongchung.ResultState
import com.torderix.xworkerbee_chamcongchung.module.Network
import com.torderix.xworkerbee_chamcongchung.services.AppApi
import java.net.SocketTimeoutException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

abstract class BaseViewModel : ViewModel() {
    var mApi: AppApi = Network.getAppApi()

    suspend fun <T : Any> safeApiCall(call: suspend () -> T): ResultState<T> {
        return apiOutput(call)
    }


    /**
     * HttpException and SocketTimeoutException keep their type for callers. Any other Throwable
     * becomes a plain Exception carrying only its message. A cancellation is thrown on, so that the
     * cancelled coroutine stops.
     */
    suspend fun <T : Any> apiOutput(call: suspend () -> T): ResultState<T> {
        return try {
            ResultState.Success(call())
        } catch (e: HttpException) {
            ResultState.Error(e)
        } catch (e: SocketTimeoutException) {
            ResultState.Error(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            ResultState.Error(Exception(e.message))
        }
    }
}
