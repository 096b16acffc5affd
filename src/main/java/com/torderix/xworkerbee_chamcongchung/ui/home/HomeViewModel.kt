/*
 * Fetches attendance data for the home screen and exposes it as LiveData, running each request on
 * a new coroutine in Dispatchers.IO. Most fetch methods only launch a coroutine and hand off to a
 * suspend load function. checkin and checkout instead build a multipart upload themselves, call
 * mApi through safeApiCall, and then switch to the main thread to publish the result. On success,
 * the message is replaced by the local image path and the response goes to that action's own
 * field. On failure, the exception goes to networkErrorExceptionLiveData.
 */
package com.torderix.xworkerbee_chamcongchung.ui.home

import androidx.lifecycle.MutableLiveData
import com.torderix.xworkerbee_chamcongchung.ResultState
import com.torderix.xworkerbee_chamcongchung.base.BaseViewModel
import com.torderix.xworkerbee_chamcongchung.entries.BaseResponse
import com.torderix.xworkerbee_chamcongchung.entries.LocationEntry
import com.torderix.xworkerbee_chamcongchung.models.CaModel
import com.torderix.xworkerbee_chamcongchung.models.CurrentCaModel
import com.torderix.xworkerbee_chamcongchung.models.EmployeeModel
import com.torderix.xworkerbee_chamcongchung.utils.SingleLiveEvent
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class HomeViewModel : BaseViewModel() {
    val messageLiveData = SingleLiveEvent<String>()
    /**
     * checkin and checkout post here when safeApiCall returns ResultState.Error, while
     * loadLocations and loadMomo only log their errors.
     */
    val networkErrorExceptionLiveData = SingleLiveEvent<Exception?>()
    val employeeListLiveData = MutableLiveData<List<EmployeeModel>>()
    val caListLiveData = SingleLiveEvent<List<CaModel>>()
    val locationsLiveData = MutableLiveData<LocationEntry>()
    val employeeLiveData = MutableLiveData<EmployeeModel>()
    val currentCaLiveData = MutableLiveData<CurrentCaModel>()
    val checkinStatusLiveData = SingleLiveEvent<BaseResponse>()
    val checkoutStatusLiveData = SingleLiveEvent<BaseResponse>()

    /**
     * employeeId has a default but employerId does not, so a caller that skips employeeId must
     * name the other argument: fetchEmployeeList(employerId = id) sends "all".
     */
    fun fetchEmployeeList(employeeId: String = "all", employerId: String) {
        // Each call builds its own CoroutineScope, so repeated or concurrent fetches run side by
        // side rather than queueing.
        CoroutineScope(Dispatchers.IO).launch {

            loadEmployeeList(
                employeeId,
                employerId
            )
        }
    }

    fun fetchEmployee(employeeId: String, employerId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            loadEmployee(employeeId, employerId)
        }
    }

    fun fetchCaTrongNgay(employeeId: String = "62508", employerId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            loadCaTrongNgay(employeeId, employerId)
        }
    }

    fun fetchCurrentCa(employeeId: String = "62508", employerId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            loadCurrentCa(employeeId, employerId)
        }
    }

    fun fetchLocations(employeeId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            loadLocations(employeeId)
        }
    }

    fun checkin(employeeId: String, idCa: String, kinhDo: String, vido: String,
                imagePath: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val file = File(imagePath)
            // RequestBody.create with a File does not read the file here; OkHttp streams it only
            // when the request body is written.
            val reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            // The form part is named "Image" and ".png" is appended to the existing name, so
            // "photo.jpg" is uploaded as "photo.jpg.png".
            val image = MultipartBody.Part.createFormData("Image", file.name + ".png", reqFile)

            val employeeIdRB = RequestBody.create(MediaType.parse("multipart/form-data"), employeeId)
            val idCaRB = RequestBody.create(MediaType.parse("multipart/form-data"), idCa)
            val kinhDoRB = RequestBody.create(MediaType.parse("multipart/form-data"), kinhDo)
            val vidoRB = RequestBody.create(MediaType.parse("multipart/form-data"), vido)

            // vidoRB is passed before kinhDoRB, the reverse of this method's parameter order, so
            // the mApi.checkin signature decides which value the server receives in which
            // position.
            val state = safeApiCall { mApi.checkin(employeeIdRB, idCaRB, vidoRB, kinhDoRB, image) }

            withContext(Dispatchers.Main) {
                // Only Success and Error are handled; any other state, such as Loading, posts
                // nothing, so observers see no outcome for that call.
                if (state is ResultState.Success) {
                    // the response carries the local image path back to the observer
                    val data = state.data.apply { message = imagePath }
                    checkinStatusLiveData.postValue(data)
                } else if (state is ResultState.Error) {
                    networkErrorExceptionLiveData.postValue(state.exception)
                }
            }
        }
    }

    /**
     * Mirrors checkin step for step, differing only in calling mApi.checkout and posting success
     * to checkoutStatusLiveData; any change to the upload format must be made in both methods.
     */
    fun checkout(employeeId: String, idCa: String, kinhDo: String, vido: String,
                 imagePath: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val file = File(imagePath)
            val reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val image = MultipartBody.Part.createFormData("Image", file.name + ".png", reqFile)

            val employeeIdRB = RequestBody.create(MediaType.parse("multipart/form-data"), employeeId)
            val idCaRB = RequestBody.create(MediaType.parse("multipart/form-data"), idCa)
            val kinhDoRB = RequestBody.create(MediaType.parse("multipart/form-data"), kinhDo)
            val vidoRB = RequestBody.create(MediaType.parse("multipart/form-data"), vido)

            // The same vido-before-kinhDo argument order as in checkin applies here.
            val state = safeApiCall { mApi.checkout(employeeIdRB, idCaRB, vidoRB, kinhDoRB, image) }

            withContext(Dispatchers.Main) {
                if (state is ResultState.Success) {
                    // the response carries the local image path back to the observer
                    val data = state.data.apply { message = imagePath }
                    checkoutStatusLiveData.postValue(data)
                } else if (state is ResultState.Error) {
                    networkErrorExceptionLiveData.postValue(state.exception)
                }
            }
        }
    }

    /**
     * loadMomo only logs its result, so this call changes none of the LiveData fields.
     */
    fun fetchMomo() {
        CoroutineScope(Dispatchers.IO).launch {
            loadMomo()
        }
    }

    /**
     * Suspends until the request finishes; the result is logged and posted through postLocations.
     */
    suspend fun  loadLocations(employeeId: String) {
        val result = safeApiCall {
            mApi.fetchLocation(employeeId)
        }
        withContext(Dispatchers.Main) {
            when (result) {
                is ResultState.Success -> {
                    // Successful payloads are logged through Timber.e, the same level as failures.
                    Timber.e(result.data.toString())
                }
                is ResultState.Error -> {
                    Timber.e(result.exception.message)
                }
                is ResultState.Loading -> {
                }
            }
            // Runs after the when block for every outcome, including Error and Loading, so
            // filtering by state is left to postLocations.
            postLocations(result)
        }
    }

    /**
     * Being suspend, it can be awaited from another coroutine, whereas fetchMomo returns at once.
     */
    suspend fun  loadMomo() {
        val result = safeApiCall {
            mApi.fetchMomo()
        }
        // Same pattern as loadLocations: the result is logged on the main thread.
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
