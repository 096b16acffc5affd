/*
 * Declares the timekeeping service's HTTP endpoints as suspend functions for Retrofit to
 * implement, so callers such as ChinhSachViewModel run them in a coroutine through safeApiCall.
 * Reads pass ids as query parameters, while login, check-in and check-out post multipart forms. A
 * non-success HTTP status surfaces as a thrown exception, not a returned value.
 */
package com.torderix.xworkerbee_chamcongchung.services

import com.torderix.xworkerbee_chamcongchung.entries.BaseResponse
import com.torderix.xworkerbee_chamcongchung.entries.ChinhSachModel
import com.torderix.xworkerbee_chamcongchung.entries.LocationEntry
import com.torderix.xworkerbee_chamcongchung.entries.LoginEntry
import com.torderix.xworkerbee_chamcongchung.models.CaModel
import com.torderix.xworkerbee_chamcongchung.models.CurrentCaModel
import com.torderix.xworkerbee_chamcongchung.models.EmployeeModel

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface AppApi {
    /**
     * Both credentials travel as named parts of a multipart body rather than as query parameters,
     * so they stay out of the URL.
     */
    @Multipart
    @POST("api/ChamCongChung/DangNhap")
    suspend fun login(@Part("MaTaiKhoan") maTaiKhoan: String, @Part("MatKhau") pass: String): LoginEntry

    @GET("api/ChamCongChung/getChinhSach")
    suspend fun fetchChinhSach(): ChinhSachModel

    /**
     * Reuses the policy response type, so the guide comes back in the same shape as the policy
     * content.
     */
    @GET("api/ChamCongChung/getHuongDan")
    suspend fun fetchHuongDan(): ChinhSachModel

    @GET("api/ChamCongChung/getNhanVien")
    suspend fun fetchEmployee(@Query("idNhanVien") employeeId:String, @Query("idNguoiDung") employerId:String): List<EmployeeModel>

    @GET("api/ChamCongChung/getPhanCong")
    suspend fun fetchCurrentCa(@Query("idNhanVien") employeeId:String, @Query("idNguoiDung") employerId:String): CurrentCaModel

    @GET("api/ChamCongChung/getDiaDiem")
    suspend fun fetchLocation(@Query("idNhanVien") employeeId:String): LocationEntry

    @GET("api/ChamCongChung/getChamCongTrongNgay")
    suspend fun fetchCaTrongNgay(@Query("idNhanVien") employeeId:String, @Query("idNguoiDung") employerId:String): List<CaModel>

    /**
     * The image part has no name in its annotation because a MultipartBody.Part must carry its own
     * form-data name; the other four parts are prebuilt RequestBody values so the caller sets
     * their content type.
     */
    @Multipart
    @POST("api/ChamCongChung/Checkin")
    suspend fun checkin(@Part("idNhanVien") employeeId: RequestBody, @Part("idCa") idCa: RequestBody, @Part("ViDo") viDo: RequestBody, @Part("KinhDo") kinhDo: RequestBody, @Part image: MultipartBody.Part) : BaseResponse
    @Multipart
    @POST("api/ChamCongChung/Checkout")
    suspend fun checkout(@Part("idNhanVien") employeeId: RequestBody, @Part("idCa") idCa: RequestBody, @Part("ViDo") viDo: RequestBody, @Part("KinhDo") kinhDo: RequestBody, @Part image: MultipartBody.Part) : BaseResponse

    /**
     * An absolute URL in the annotation makes Retrofit ignore the configured base URL for this
     * call.
     */
    @GET("https://qrtool.vnpay.vn/v1/gen-api?payload=01&merchantCode=0000000000&merchantName=SAMPLESHOP&amount=810000&billNumber=20200515014536&productId&terminalName=SAMPLESHOP&terminalID=SAMPLE&width=300&height=300&imageType=binary&imageFormat=png")
    suspend fun fetchMomo(): Any

}
