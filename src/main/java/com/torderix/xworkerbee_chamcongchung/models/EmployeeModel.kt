/*
 * Gson target for one employee record. Every field is a string defaulting to empty, so a missing
 * key yields empty text, and idNhanVien binds from its own name.
 */
package com.torderix.xworkerbee_chamcongchung.models

import com.google.gson.annotations.SerializedName

data class EmployeeModel(
    var idNhanVien: String = "",
    @SerializedName("MaNhanVien") var maNhanVien: String = "",
    @SerializedName("TenDangNhap") var tenDangNhap: String = "",
    @SerializedName("HoTen") var hoTen: String = "",
    @SerializedName("AnhDaiDien") var anhDaiDien: String = "",
    @SerializedName("TenPhongBan") var tenPhongBan: String = ""
)
