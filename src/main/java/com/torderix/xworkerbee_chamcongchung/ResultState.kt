package com.torderix.xworkerbee_chamcongchung

/**
 * The outcome of an API call: its data, the exception that ended it, or still loading.
 */
sealed class ResultState<out T : Any> {
    data class Success<out T : Any>(val data: T) : ResultState<T>()
    data class Error(val exception: Exception) : ResultState<Nothing>()
    object Loading : ResultState<Nothing>()
}
