/*
 * Gson-mapped response carrying an integer KetQua, which defaults to -1, plus status and message
 * strings.
 */
package com.torderix.xworkerbee_chamcongchung.entries

import com.google.gson.annotations.SerializedName

data class BaseResponse(
    @SerializedName("KetQua") var ketQua : Int = -1,
    var status : String = "",
    var message : String = "",
)
