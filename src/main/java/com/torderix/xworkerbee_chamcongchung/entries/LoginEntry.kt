/*
 * Gson-mapped login result; idNguoiDung has no SerializedName, so Gson matches a key with that
 * exact name.
 */
package com.torderix.xworkerbee_chamcongchung.entries

import com.google.gson.annotations.SerializedName

data class LoginEntry(
    var idNguoiDung : String = "",
    @SerializedName("MaTaiKhoan") var maTaiKhoan : String = "",
    @SerializedName("TenDoanhNghiep") var tenDoanhNghiep: String = "",
)
